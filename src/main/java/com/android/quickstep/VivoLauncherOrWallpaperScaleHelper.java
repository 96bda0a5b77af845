package com.android.quickstep;

import android.content.Context;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;

/**
 * Keeps the scale the launcher and the wallpaper are drawn at now, which several animations drive
 * in turn (gestures, app open and close), so that each new animation starts where the last one
 * left off; and stops the launcher scale animations that would fight a new one.
 */
public class VivoLauncherOrWallpaperScaleHelper {
    private static final String TAG = "VivoLauncherOrWallpaperScaleHelper";

    /**
     * The constructor ignores its context, so no context is kept alive by this object.
     */
    public static final MainThreadInitializedObject<VivoLauncherOrWallpaperScaleHelper> INSTANCE =
            new MainThreadInitializedObject<>(VivoLauncherOrWallpaperScaleHelper::new);

    // Written from the main thread and from the animation thread.
    private volatile float mLauncherScale = 1f;
    /**
     * 1f means unscaled; both scales start there until an animation sets them.
     */
    private volatile float mWallpaperScale = 1f;
    /**
     * Only the last animation handed in is kept; a new one replaces the old without cancelling it.
     */
    private volatile VivoSpringAnimation mAppToHomeLauncherScaleAnimX;

    public VivoLauncherOrWallpaperScaleHelper(Context context) {
    }

    public float getLauncherScale() {
        return mLauncherScale;
    }

    public void setLauncherScale(float scale) {
        mLauncherScale = scale;
    }

    public float getWallpaperScale() {
        return mWallpaperScale;
    }

    public void setWallpaperScale(float scale) {
        mWallpaperScale = scale;
    }

    /**
     * Takes the launcher scale animation of the app-to-home gesture.
     */
    public void setAppToHomeLauncherScaleAnimX(VivoSpringAnimation anim) {
        mAppToHomeLauncherScaleAnimX = anim;
    }

    public void cancelAppToHomeLauncherScaleAnim(String reason) {
        cancelAnim(mAppToHomeLauncherScaleAnimX, reason);
    }

    /**
     * Stops the launcher scale animations of the current app launch, leaving the launcher at its
     * present scale.
     */
    public void cancelLauncherScaleAnim(String reason) {
        // With no launcher service or no app launch in progress, nothing is cancelled.
        ILauncherInterface launcher = ServiceHolder.provideLauncherService();
        AppTransitionAnimInfo launchInfo = launcher != null ? launcher.getAppLaunchInfo() : null;
        if (launchInfo != null) {
            cancelAnim(launchInfo.launcherScaleXAnim, reason);
            cancelAnim(launchInfo.launcherScaleYAnim, reason);
        }
    }

    /**
     * An animation may only be cancelled on the thread it runs on; from another thread the cancel
     * is posted there.
     */
    private static void cancelAnim(VivoSpringAnimation anim, String reason) {
        // Null or stopped animations are skipped without a log.
        if (anim == null || !anim.isRunning()) {
            return;
        }
        LogUtils.d(TAG, "cancel launcher scale anim: " + reason);
        // The error code names the thread the cancel must run on; any other code cancels on the
        // calling thread.
        VivoDynamicAnimation.AnimExceptionCode code = anim.getAnimThreadErrCode();
        if (code == VivoDynamicAnimation.AnimExceptionCode.MAIN_THREAD_EXCEPTION) {
            Executors.MAIN_EXECUTOR.execute(anim::cancel);
        } else if (code == VivoDynamicAnimation.AnimExceptionCode.ANIM_ASYNC_THREAD_EXCEPTION) {
            Executors.ANIM_ASYNC_EXECUTOR.execute(anim::cancel);
        } else {
            anim.cancel();
        }
    }
}
