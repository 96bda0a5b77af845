/*
 * Computes UI scale values from the display and the launcher environment, and resizes bitmaps by a
 * factor. The class is used as a lazily created shared instance. getScreenScale reads display
 * metrics once, caches them until reset, and derives a two-decimal ratio from the smaller screen
 * side in dp. getScale caches a density ratio, but it and getFixedScale both return 1.0, so
 * scaleBitmap hands back its input unchanged. The isScreen checks compare the environment's pixel
 * width, and for one of them also its height, against fixed values.
 */
package app.launcher.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import sysutil.SystemServices;

public final class ScreenScaler {
    private DisplayMetrics metrics = null;
    /**
     * -1 means not computed yet; getScale fills it in once and then reuses it.
     */
    private float scaleFactor = -1;
    private Resources resources;

    private static volatile ScreenScaler instance;

    /**
     * Double-checked locking on the volatile field, so only the first callers take the lock and at
     * most one instance is stored.
     */
    public static ScreenScaler getInstance() {
        if (instance == null) {
            synchronized (ScreenScaler.class) {
                if (instance == null) {
                    instance = new ScreenScaler();
                }
            }
        }
        return instance;
    }

    /**
     * Needs LauncherApplication.getInstance() to be set already, or resolving resources fails
     * here.
     */
    public ScreenScaler() {
        this.resources = LauncherApplication.getInstance().getResources();
    }

    /**
     * Only the cached display metrics are cleared, so the next getScreenScale re-reads them; the
     * cached scaleFactor is kept.
     */
    public void reset() {
        metrics = null;
    }

    public float getScale() {
        if (this.scaleFactor == -1.0f) {
            // The resource holds ten times the base density, e.g. 30 gives 3.0; with the large
            // density base the value is replaced by 2.75.
            float density = this.resources.getInteger(R.integer.ui_config_relative_density) / 10.0f;
            if (LauncherEnvironmentManager.getInstance().usesLargeDensityBase()) {
                density = 2.75f;
            }
            this.scaleFactor = this.resources.getDisplayMetrics().density / density;
        }
        // the computed factor is cached, but the scale is fixed at 1
        return 1.0f;
    }

    public float getFixedScale(boolean z) {
        return 1.0f;
    }

    /**
     * With z true the result is the short side in dp divided by the base (392 or 360); with z
     * false it is the inverse.
     */
    public float getScreenScale(boolean z) {
        if (this.metrics == null) {
            this.metrics = new DisplayMetrics();
            SystemServices.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        }
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        float f = this.metrics.density;
        float f2 = screenHeight / f;
        float f3 = screenWidth / f;
        // Keeps the shorter side, so rotating the screen gives the same result.
        if (f3 < f2) {
            f2 = f3;
        }
        // Example: 1080x2400 at density 3.0 gives 360 and 800 dp; min is 360, so z true with base
        // 360 gives 1.0. A short side of 411.43 dp gives 1.1428, rounded to 1.14.
        return ((float) Math.round((z ? LauncherEnvironmentManager.getInstance().usesLargeDensityBase() ? f2 / 392.0f : f2 / 360.0f : LauncherEnvironmentManager.getInstance().usesLargeDensityBase() ? 392.0f / f2 : 360.0f / f2) * 100.0f)) / 100.0f;
    }

    public boolean isScreen1080() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth() == 1080;
    }

    public boolean isScreen1260() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth() == 1260;
    }

    public boolean isScreen1440() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth() == 1440;
    }

    public boolean isScreen1080x2520() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth() == 1080 && LauncherEnvironmentManager.getInstance().getScreenHeight() == 2520;
    }

    public boolean isScreen720() {
        return LauncherEnvironmentManager.getInstance().getScreenWidth() == 720;
    }

    public boolean isTablet() {
        return false;
    }

    public boolean isUnscaled() {
        return getScale() == 1.0f;
    }

    public Bitmap scaleBitmap(Bitmap bitmap) {
        return scaleBitmapWith(bitmap, getScale());
    }

    /**
     * Returns the input unchanged for null, for a factor of exactly 1, and for factors outside (0,
     * 20].
     */
    public final Bitmap scaleBitmapWith(Bitmap bitmap, float f) {
        if (f != 1.0f && !(f <= 0.0f) && !(f > 20.0f) && bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // An axis under 20 px is only scaled when shrinking below 0.9; e.g. a 16x40 bitmap at
            // 1.5 keeps width 16 and grows to height 60.
            float f1 = (bitmap.getWidth() >= 20 || f < 0.9f) ? f : 1.0f;
            float f2 = (bitmap.getHeight() >= 20 || f < 0.9f) ? f : 1.0f;
            Matrix matrix = new Matrix();
            matrix.postScale(f1, f2);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }
}
