package compat;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * Reads the current wallpaper as a bitmap through WallpaperManager's hidden getBitmap(), falling
 * back to drawing its drawable.
 */
public class WallpaperReflection {
    private static final String TAG = "WallpaperReflection";

    public static Bitmap loadWallpaperBitmap(WallpaperManager wallpaperManager) {
        if (wallpaperManager == null) {
            return null;
        }
        try {
            // Found by reflection because getBitmap is hidden. A missing method or a failed invoke
            // falls through to the drawable path.
            Method getBitmap = WallpaperManager.class.getMethod("getBitmap");
            Object bitmap = getBitmap.invoke(wallpaperManager);
            // A null or non-Bitmap result also falls through.
            if (bitmap instanceof Bitmap) {
                return (Bitmap) bitmap;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getBitmap unavailable: " + e);
        }
        try {
            Drawable drawable = wallpaperManager.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // Returns the drawable's own bitmap, not a copy.
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Drawables with no intrinsic size, such as a plain colour, report -1 and end in null.
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught here; any other failure reaches the caller.
            Logger.errorWithThrowable(TAG, "no permission to read the wallpaper", e);
        }
        return null;
    }
}
