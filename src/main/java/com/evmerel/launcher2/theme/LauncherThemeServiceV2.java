package com.evmerel.launcher2.theme;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;

import launcher.aidl.LauncherAbility;
import launcher.aidl.LauncherCallback;
import log2.Logger;

/**
 * Service the theme app binds to (interface com.evmerel.theme.launcher.ILauncherAbility). The
 * theme app registers a callback that the launcher tells when a theme has been applied and its
 * first screen drawn.
 */
public class LauncherThemeServiceV2 extends Service {
    private static final String TAG = "Launcher.LauncherThemeServiceV2";
    /**
     * Static so refreshTheme can reach it without a service instance; each registration replaces
     * the previous callback.
     */
    private static volatile LauncherCallback sThemeCallback;
    private static volatile String sThemePackage;
    private static volatile String sThemeId;
    /**
     * Changed together with sCellSize under the lock on sLayoutBounds, so the two are never seen
     * half updated.
     */
    private static final Rect sLayoutBounds = new Rect();
    private static final Rect sCellSize = new Rect();

    /**
     * Stub methods run on binder threads, hence the volatile fields and the lock.
     */
    private final LauncherAbility.LauncherAbilityStub binder = new LauncherAbility.LauncherAbilityStub() {
        @Override
        public boolean registerCallback(LauncherCallback callback) {
            setThemeCallback(callback);
            // Registration always reports success.
            return true;
        }

        @Override
        public void setLauncherInfo(String s1, String s2) {
            sThemePackage = s1;
            sThemeId = s2;
            Logger.info(TAG, "setLauncherInfo " + s1 + ", " + s2);
        }

        @Override
        public void reset() {
            sThemePackage = null;
            sThemeId = null;
            synchronized (sLayoutBounds) {
                sLayoutBounds.setEmpty();
                sCellSize.setEmpty();
            }
        }

        @Override
        public void setLayoutBounds(int lx, int ly, int sx, int sy, int aw, int ah) {
            synchronized (sLayoutBounds) {
                // Stored as left, top, right, bottom in argument order; sCellSize keeps only aw as
                // width and ah as height from the origin.
                sLayoutBounds.set(lx, ly, sx, sy);
                sCellSize.set(0, 0, aw, ah);
            }
        }
    };

    public static LauncherCallback getThemeCallback() {
        return sThemeCallback;
    }

    public static void setThemeCallback(LauncherCallback callback) {
        sThemeCallback = callback;
    }

    /** Tells the theme app that the launcher has reloaded with the applied theme. */
    public static void refreshTheme() {
        // Read once, so a callback replaced between the check and the call is not half used.
        LauncherCallback callback = sThemeCallback;
        if (callback == null) {
            return;
        }
        try {
            // A RemoteException (for example, the theme app's process has gone) is only logged,
            // and the callback stays registered.
            callback.notifyDone();
        } catch (RemoteException e) {
            Logger.w(TAG, "refreshTheme exception:" + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
