package appstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import log2.Logger;

/**
 * Loads the icon of an app that the app store is downloading from the icon URL the store gives.
 * Called on the loader thread: it waits for the image.
 */
public final class AppIconLoader {
    private static final String TAG = "Launcher.AppIconLoader";

    private AppIconLoader() {
    }

    /** The icon at the URL, or null when there is no URL or it cannot be loaded. */
    public static Bitmap loadIcon(Context context, String iconUrl) {
        // Null and empty URLs both skip the request.
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        try {
            // get() blocks until Glide finishes, so this must not run on the main thread. The
            // application context keeps the request from being tied to an activity.
            return Glide.with(context.getApplicationContext()).asBitmap().load(iconUrl).submit().get();
        } catch (Exception e) {
            Logger.e(TAG, "loadIcon failed: " + iconUrl, e);
            return null;
        }
    }
}
