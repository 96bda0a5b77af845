package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.PathInterpolator;

import app.launcher.style.PelsaLiaWallpaperManager;

/**
 * Interpolators of the deformer panels, and the checks that tell which kind of behaviour
 * wallpaper is current. The checks read the behaviour state that PelsaLiaWallpaperManager keeps
 * for the live wallpaper: the plain behaviour wallpapers count steps, the mountain one is the
 * stone wallpaper, and the four page types of the iqoo behaviour wallpaper are the energy,
 * volume, screen and virtual step wallpapers.
 */
public final class DeformInterpolators {
    /** Seek bar progress moving to a hot position. */
    public static final PathInterpolator progressInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /** Same curve, for the virtual step seek bar. */
    public static final PathInterpolator PROGRESS = progressInterpolator;
    /** Scrolling the target text from one label to the next. */
    public static final PathInterpolator SCROLL_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    private DeformInterpolators() {
    }

    /**
     * Fetched on every call, so each check follows the manager's current state.
     */
    private static PelsaLiaWallpaperManager wallpapers() {
        return PelsaLiaWallpaperManager.getInstance();
    }

    /** A step counting behaviour wallpaper (plain, nex, city or skylight). */
    public static boolean isBehaviorWallpaper(Context context) {
        PelsaLiaWallpaperManager manager = wallpapers();
        return manager.isBehaviorBaseWallpaper() || manager.isNexWallpaper() || manager.isCityWallpaper()
                || manager.isSkylightWallpaper();
    }

    /** The mountain wallpaper, whose stones grow with the steps walked. */
    public static boolean isStoneWallpaper(Context context) {
        return wallpapers().isMountainWallpaper();
    }

    public static boolean isEnergyWallpaper(Context context) {
        // Page type one of the iqoo behaviour wallpaper.
        return wallpapers().isTypeOneWallpaper();
    }

    public static boolean isVolumeWallpaper(Context context) {
        // Page type two.
        return wallpapers().isTypeTwoWallpaper();
    }

    public static boolean isScreenWallpaper(Context context) {
        // Page type three.
        return wallpapers().isTypeThreeWallpaper();
    }

    public static boolean isVirtualStepWallpaper(Context context) {
        // Page type four.
        return wallpapers().isTypeFourWallpaper();
    }

    /** Wallpaper styles can be chosen only while the deformer live wallpaper is set. */
    public static boolean isStyleSupported() {
        return wallpapers().isVivoDeformerWallpaper();
    }

    /**
     * Newer behaviour wallpapers publish their settings in the system setting
     * {@link BehaviorHelper#BEHAVIOR_KEY}; older ones only through their own provider.
     */
    public static boolean isSupportBehaviorProvider(Context context) {
        // An empty value counts as unset, the same as a missing setting.
        return !TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), BehaviorHelper.BEHAVIOR_KEY));
    }
}
