package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import log2.Logger;

/**
 * Reads the behaviour settings of the live wallpaper: the newer wallpapers keep them in a system
 * setting as "key:id,...;", older ones answer from their own "&lt;package&gt;.settings.BehaviorProvider".
 */
public final class BehaviorHelper {
    private static final String TAG = "Launcher.BehaviorHelper";
    /** System setting holding the behaviour of the current wallpaper. */
    public static final String BEHAVIOR_KEY = "behavior_wallpaper_setting";

    private BehaviorHelper() {
    }

    /** The system setting {@code key}, or the empty string when it is unset. */
    public static String getStringValue(Context context, String key) {
        String value = Settings.System.getString(context.getContentResolver(), key);
        // An unset setting reads the same as an empty one, so callers can compare or split the
        // result without a null check.
        return value == null ? "" : value;
    }

    /**
     * The first column of the first row the provider with this authority returns, or -1 when the
     * provider is missing or empty.
     */
    public static int getIntValue(Context context, String authority) {
        Uri uri = Uri.parse("content://" + authority);
        // try-with-resources closes the cursor on every path, the early return included.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only column 0 of the first row is read. A stored -1 looks the same to callers as
                // a missing provider.
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // Exceptions from the provider, such as a SecurityException, are logged and end in -1.
            Logger.e(TAG, "getIntValue " + authority, e);
        }
        return -1;
    }
}
