package com.evmerel.launcher2;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class of a later SDK and cannot load on SDK 35; in its
 * place this one lets the framework's WallpaperManager run against the host's wallpaper service, which stores
 * nothing. So this one keeps the home-screen bitmap that was set and gives it back, as a device's service does.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerOnSdk35 {
    /**
     * The field is static, so every WallpaperManager shares one image. reset clears it between
     * tests.
     */
    private static Bitmap homeScreenImage;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which, int userId) {
        // Only a set that includes the home screen is kept; a lock-screen-only set leaves the
        // stored image as it was.
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            homeScreenImage = fullImage;
        }
        // Every set reports the same id, 1.
        return 1;
    }

    @Implementation
    protected Bitmap getBitmapAsUser(int userId, boolean hardware) {
        return homeScreenImage;
    }

    @Implementation
    protected Drawable getDrawable(int which) {
        // This is null until a home-screen bitmap is set, as on a device with no image wallpaper.
        return homeScreenImage == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), homeScreenImage);
    }

    /**
     * Robolectric calls this between tests, so one test's wallpaper is never seen by the next.
     */
    @Resetter
    public static void reset() {
        homeScreenImage = null;
    }
}
