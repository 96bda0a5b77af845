package com.evmerel.launcher2.style;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import app.deform.DoubleDesktopManager;
import app.launcher.style.PelsaLiaWallpaperManager;
import app.util3.SpProxy;
import app.wallpaper.behavior.WallpaperStateProvider;
import log2.Logger;

/**
 * The desktop style as the deformer panels change it: the style of the second desktop, the switch
 * between the two desktops, and the live wallpaper the wallpaper panel shows (its service name and
 * the behaviour animation it ships).
 */
public final class DesktopStyleManager {
    private static final String TAG = "Launcher.DesktopStyleManager";
    /** Drawable a behaviour wallpaper package ships for the deformer preview. */
    private static final String BEHAVIOR_ANIMATION = "behavior_animation";
    private static volatile DesktopStyleManager instance;

    private final Context context;
    private String wallpaperService;

    private DesktopStyleManager(Context context) {
        // The application context is held when there is one, so the singleton does not keep an
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Read once here; reload reads it again.
        readWallpaper();
    }

    public static DesktopStyleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DesktopStyleManager.class) {
                if (instance == null) {
                    instance = new DesktopStyleManager(context);
                }
            }
        }
        return instance;
    }

    private void readWallpaper() {
        // getWallpaperInfo is null for a still wallpaper, which leaves the service name null.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        wallpaperService = info != null ? info.getServiceName() : null;
    }

    /** Reads the live wallpaper and its behaviour state again, when the deformer opens. */
    public void reload() {
        readWallpaper();
        // Also replaces the wallpaper config of PelsaLiaWallpaperManager with the provider's
        // current state.
        PelsaLiaWallpaperManager.getInstance().wallpaperConfig = WallpaperStateProvider.getInstance().getCurrentState(null);
    }

    /** Service class of the live wallpaper ("pkg.LiveWallpaperService"), null for a still one. */
    public String getWallpaperPackage() {
        return wallpaperService;
    }

    public String getCurrentWallpaperName() {
        // The same service name that getWallpaperPackage returns.
        return wallpaperService;
    }

    /** The wallpaper package's behaviour animation, or null when it ships none. */
    public AnimationDrawable getBehaviorAnimation(Context context) {
        // Uses the context passed in, not the held one. A null or empty package returns null.
        String pkg = WallpaperStateProvider.getInstance().getLiveWallpaperPackage(context);
        if (pkg == null || pkg.isEmpty()) {
            return null;
        }
        try {
            // Throws NameNotFoundException when the package is not installed; that is logged and
            // null is returned.
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            // 0 when the package has no drawable of that name.
            int id = res.getIdentifier(BEHAVIOR_ANIMATION, "drawable", pkg);
            if (id != 0) {
                Drawable drawable = res.getDrawable(id, null);
                // A drawable of any other type gives null.
                if (drawable instanceof AnimationDrawable) {
                    return (AnimationDrawable) drawable;
                }
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Logger.e(TAG, "getBehaviorAnimation " + pkg, e);
        }
        return null;
    }

    /** Gives the second desktop {@code style} and turns the double desktop on. */
    public void applyDesktopStyle(int style) {
        SpProxy.setNameDesktopStyle2(style);
        // A count of 2 turns the double desktop on.
        DoubleDesktopManager.getInstance().setDesktopCount(2);
    }

    /** Same as {@link #applyDesktopStyle}, from a desktop item of the double desktop panel. */
    public void applyDeskStyle(int style) {
        applyDesktopStyle(style);
    }

    /** Switches the launcher to desktop {@code after} when it differs from {@code before}. */
    public void applyStyleChange(int before, int after) {
        // Only equality of the two indexes matters; the same index switches nothing.
        if (before == after) {
            return;
        }
        // Desktop 0 takes the first style and any other index takes the second.
        int type = after == 0 ? SpProxy.getNameDesktopStyle(0) : SpProxy.getNameDesktopStyle2(1);
        DoubleDesktopManager.getInstance().switchDesktop(type, true, "deformer");
    }
}
