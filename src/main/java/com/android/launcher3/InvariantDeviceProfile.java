package com.android.launcher3;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;

/**
 * The launcher's screen figures that do not depend on orientation: one profile for each
 * orientation, and the wallpaper size. They are read again when the display's size or density
 * changes, and the listeners are told.
 */
public class InvariantDeviceProfile {

    private static final String TAG = "InvariantDeviceProfile";

    public static final MainThreadInitializedObject<InvariantDeviceProfile> INSTANCE =
            new MainThreadInitializedObject<>(InvariantDeviceProfile::new);

    public static final int CHANGE_FLAG_GRID = 1 << 0;
    public static final int CHANGE_FLAG_ICON_PARAMS = 1 << 1;

    /** Size the wallpaper is asked to have. */
    public Point defaultWallpaperSize;

    public DeviceProfile landscapeProfile;
    public DeviceProfile portraitProfile;

    private int mDensityDpi;
    private final ArrayList<OnIDPChangeListener> mChangeListeners = new ArrayList<>();

    private InvariantDeviceProfile(Context context) {
        initGrid(context);
        // The callbacks are never unregistered; they hold this object and the context for the
        // context's life.
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                onConfigChanged(context);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private void initGrid(Context context) {
        DefaultDisplay.Info displayInfo = DefaultDisplay.INSTANCE.get(context).getInfo();
        // Saved so that onConfigChanged can tell a density change.
        mDensityDpi = context.getResources().getConfiguration().densityDpi;

        // The real size, bars included: the launcher lays itself out below them.
        int smallSide = Math.min(displayInfo.realSize.x, displayInfo.realSize.y);
        int largeSide = Math.max(displayInfo.realSize.x, displayInfo.realSize.y);

        // Both orientations are built whatever the current one is: landscape width is the long
        // side, portrait width the short one.
        landscapeProfile = new DeviceProfile(context, this, largeSide, smallSide, false);
        portraitProfile = new DeviceProfile(context, this, smallSide, largeSide, false);

        // For example, a 1080x1920 phone asks for 2160x1920, while on a 1080x2400 one the long
        // side wins at 2400x2400. A large tablet with a 2560 long side gets 2560x2560.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 720) {
            // Large tablets: the wallpaper is a square of the long side, so it fills the screen
            // in both orientations.
            defaultWallpaperSize = new Point(largeSide, largeSide);
        } else {
            // Phones: twice the short side wide, so the wallpaper can scroll with the pages.
            defaultWallpaperSize = new Point(Math.max(smallSide * 2, largeSide), largeSide);
        }
        LogUtils.d(TAG, "initGrid, display " + displayInfo.realSize + ", wallpaper "
                + defaultWallpaperSize);
    }

    private void onConfigChanged(Context context) {
        // Read before initGrid replaces the profiles.
        int oldWidth = portraitProfile.widthPx;
        int oldHeight = portraitProfile.heightPx;
        int oldDensity = mDensityDpi;
        // The profiles are rebuilt on every configuration change, even unrelated ones, and the new
        // ones have isMultiWindowMode false.
        initGrid(context);

        int changeFlags = 0;
        // Comparing portrait alone suffices, since both profiles come from the same two sides.
        if (oldWidth != portraitProfile.widthPx || oldHeight != portraitProfile.heightPx) {
            changeFlags |= CHANGE_FLAG_GRID;
        }
        if (oldDensity != mDensityDpi) {
            changeFlags |= CHANGE_FLAG_ICON_PARAMS;
        }
        // Listeners hear only size or density changes.
        if (changeFlags != 0) {
            LogUtils.i(TAG, "onConfigChanged, changeFlags = " + changeFlags);
            // Iterates a copy, so listeners may add or remove themselves during the call.
            for (OnIDPChangeListener listener : new ArrayList<>(mChangeListeners)) {
                listener.onIdpChanged(changeFlags, this);
            }
        }
    }

    public void addOnChangeListener(OnIDPChangeListener listener) {
        // Duplicates are allowed: a listener added twice is told twice.
        mChangeListeners.add(listener);
    }

    public void removeOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * The profile for the context's current orientation.
     */
    public DeviceProfile getDeviceProfile(Context context) {
        // Any orientation other than landscape, undefined included, gets the portrait profile.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? landscapeProfile : portraitProfile;
    }

    public interface OnIDPChangeListener {

        void onIdpChanged(int changeFlags, InvariantDeviceProfile profile);
    }
}
