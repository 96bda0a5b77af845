/*
 * Caches whether the installed assistant package reports a high enough support code in its
 * manifest metadata, and tells the LegacyListener when that cached value changes. initVersion
 * stores the listener, seeds the flag with querySupport and registers packageReceiver. The
 * receiver reacts only to add, replace and remove broadcasts for that one package, and re-queries
 * the metadata each time. The listener and flag are static and shared across the process.
 */
package app.jovi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import log3.Logger;

public class JoviVersionHelper {

    public static LegacyListener listener;

    /**
     * Volatile because the receiver rewrites it while other code reads it through isSupported.
     */
    public static volatile boolean supported;

    public static BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) return;
            Uri data = intent.getData();
            // The package name is the scheme-specific part of the package: data URI. A missing URI
            // compares as the empty string and the broadcast is dropped.
            if (!TextUtils.equals(data != null ? data.getSchemeSpecificPart() : "", "com.vivo.assistant")) {
                return;
            }
            Logger.debug("JoviVersionSupport", String.format("action:%s", action));
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                case Intent.ACTION_PACKAGE_REMOVED:
                    Logger.info("JoviVersionSupport", "onReceive original=" + isSupported());
                    // After a removal, getApplicationInfo throws, so querySupport returns false. A
                    // previously supported state is then reported as changed.
                    boolean currentVal = checkSupport(context);
                    if (currentVal != isSupported()) {
                        setSupported(currentVal);
                        if (getListener() != null) {
                            getListener().onVersionChanged();
                        }
                    }
                default:
                    break;
            }
        }
    };

    public static boolean isSupported() {
        return supported;
    }

    public static boolean setSupported(boolean supported) {
        return JoviVersionHelper.supported = supported;
    }

    public static boolean checkSupport(Context context) {
        return querySupport(context);
    }

    public static LegacyListener getListener() {
        return listener;
    }

    public static void initVersion(Context context, LegacyListener listener) {
        JoviVersionHelper.listener = listener;
        supported = querySupport(context);
        registerPackageReceiver(context);
    }

    public static void registerPackageReceiver(@NonNull Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, intentFilter);
    }

    public static boolean querySupport(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // A missing package throws, and metaData is null when the manifest declares no
            // meta-data. The catch turns both cases into false.
            int code = packageManager.getApplicationInfo("com.vivo.assistant",
                    PackageManager.GET_META_DATA)
                    .metaData
                    .getInt("vivo.assistant.support.syletia.code");
            Logger.debug("JoviVersionSupport", "queryVersionSupport value=" + code);
            // A code of 2 or more counts as supported. An absent key reads as 0 and gives false.
            return code >= 2;
        } catch (Exception e) {
            Logger.error("JoviVersionSupport", "queryVersionSupport exception=" + e.getMessage());
        }
        return false;
    }
}
