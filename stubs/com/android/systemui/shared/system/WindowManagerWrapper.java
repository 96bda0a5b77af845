/*
 * Stand-in for com.android.systemui.shared.system.WindowManagerWrapper from the device maker's
 * version of the platform's recents library (served by no registry): window manager calls
 * through the framework's window manager service. Key interception during remote animations is a
 * call of the device's own framework; here it is logged.
 */
package com.android.systemui.shared.system;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationRunner;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

public class WindowManagerWrapper {

    private static final String TAG = "WindowManagerWrapper";

    public static final int TRANSIT_WALLPAPER_OPEN = WindowManager.TRANSIT_OLD_WALLPAPER_OPEN;
    public static final int TRANSIT_WALLPAPER_CLOSE = WindowManager.TRANSIT_OLD_WALLPAPER_CLOSE;

    private static final WindowManagerWrapper sInstance = new WindowManagerWrapper();

    public static WindowManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * A screenshot of the wallpaper, or null when there is none.
     */
    public Bitmap screenshotWallpaper() {
        try {
            return WindowManagerGlobal.getWindowManagerService().screenshotWallpaper();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to screenshot wallpaper", e);
            return null;
        }
    }

    /**
     * Asks the window manager to settle the display's orientation after the visible windows
     * changed. The framework here settles it by itself on each change, so the request is only
     * logged.
     */
    public void updateOrientation() {
        Log.d(TAG, "updateOrientation");
    }

    /**
     * Whether key events go to the remote animation's runner while it runs.
     */
    public void setInterceptKeyEventEnabled(boolean enabled, IRemoteAnimationRunner runner) {
        Log.d(TAG, "setInterceptKeyEventEnabled, enabled = " + enabled + ", runner = " + runner);
    }
}
