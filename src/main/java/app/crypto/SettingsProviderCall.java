/*
 * Sends named method calls to the launcher provider's settings URI through ContentResolver.call
 * and hands back the provider's reply Bundle.
 */
package app.crypto;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.evmerel.launcher2.data.provider.LauncherProvider;

public final class SettingsProviderCall {
    /**
     * Built from the provider authority, so calls resolve to that provider.
     */
    public static final Uri settingsUri = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/settings");

    public static Bundle callSettings(ContentResolver cr, String method) {
        // Passes no string argument and no extras.
        return callSettingsExtended(cr, method, null, null);
    }

    public static Bundle callSettingsExtended(ContentResolver cr, String method, String arg, Bundle bundle) {
        return cr.call(settingsUri, method, arg, bundle);
    }
}
