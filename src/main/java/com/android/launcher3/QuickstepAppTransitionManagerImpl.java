/*
 * Declares an abstract app-transition manager whose launch-option queries yield null and whose
 * adaptive-icon support hinges on a runtime permission check. The constructor ignores its context
 * and calls registerRemoteAnimations only when a Launcher instance exists, and that method only
 * logs. The two-argument getActivityLaunchOptions forwards to the three-argument one with
 * useLaunchingTask set to true. supportsAdaptiveIconAnimation forwards to
 * hasControlRemoteAppTransitionPermission, which consults the Launcher singleton's own permission
 * state.
 */
package com.android.launcher3;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.android.systemui.shared.system.QuickStepContract;
import com.evmerel.launcher2.Launcher;

import log2.Logger;

@TargetApi(Build.VERSION_CODES.O)
public abstract class QuickstepAppTransitionManagerImpl extends LauncherAppTransitionManager {

    private static final String TAG = "QuickstepTransition";
    /**
     * Permission name passed to checkSelfPermission in hasControlRemoteAppTransitionPermission.
     */
    private static final String CONTROL_REMOTE_APP_TRANSITION_PERMISSION =
            "android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS";

    public static final float ALL_APPS_PROGRESS_OFF_SCREEN = 1.3059858f;

    protected static final int CONTENT_ALPHA_DURATION = 217;
    protected static final int CONTENT_TRANSLATION_DURATION = 350;

    private static final long APP_LAUNCH_DURATION = 450;
    private static final long APP_LAUNCH_ALPHA_DURATION = 50;
    private static final long APP_LAUNCH_DOWN_DURATION = 360;
    private static final long APP_LAUNCH_ALPHA_DOWN_DURATION = 40;

    private static final long CROP_DURATION = 375;
    private static final long RADIUS_DURATION = 375;

    private static final float APP_LAUNCH_DOWN_DUR_SCALE_FACTOR = 0.8f;

    private static final long APP_LAUNCH_ALPHA_START_DELAY = 25;
    private static final long APP_LAUNCH_CURVED_DURATION = 250;
    private static final long APP_LAUNCH_DOWN_CURVED_DURATION = 200;

    private static final int LAUNCHER_RESUME_START_DELAY = 100;

    private static final int CLOSING_TRANSITION_DURATION_MS = 250;

    public static final int RECENTS_LAUNCH_DURATION = 336;

    // Status bar transition timing.
    public static final int STATUS_BAR_TRANSITION_PRE_DELAY = 96;
    public static final int STATUS_BAR_TRANSITION_DURATION = 120;

    public QuickstepAppTransitionManagerImpl(Context context) {
        super();
        // With no Launcher instance yet, construction completes without registering anything.
        if (Launcher.getInstance() != null) {
            registerRemoteAnimations(Launcher.getInstance());
        }
    }

    private void registerRemoteAnimations(Launcher launcher) {
        Logger.debug(TAG, "registerRemoteAnimations");
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View v, boolean useLaunchingTask,
            boolean useDrawingRect) {
        // Every view and flag combination returns null, so callers of either overload receive no
        // options.
        return null;
    }

    /**
     * @see #supportsAdaptiveIconAnimation()
     */
    public boolean hasControlRemoteAppTransitionPermission(boolean ignoreDisabled) {
        // The disabled switch is honoured only when ignoreDisabled is true; with false, a disabled
        // state still falls through to the permission check.
        if (QuickStepContract.isRemoteAppTransitionDisabled() && ignoreDisabled) {
            return false;
        }

        // No Launcher instance means the permission cannot be checked, so the answer is false.
        Context app = Launcher.getInstance();
        if (app == null) {
            return false;
        }

        return app.checkSelfPermission(CONTROL_REMOTE_APP_TRANSITION_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean supportsAdaptiveIconAnimation() {
        // Passes true so that disabled remote transitions report no adaptive-icon support.
        return hasControlRemoteAppTransitionPermission(true);
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View v, boolean useDrawingRect) {
        // The launching task is always requested, so the result equals the three-argument overload
        // with useLaunchingTask true.
        return getActivityLaunchOptions(v, true, useDrawingRect);
    }
}
