/*
 * Collects everything an in-flight app transition uses in public fields filled by its owner: the
 * window spring, the recents controller, launcher, wallpaper, blur and bar spring animations, the
 * animation targets and the home bounds. A taker first asks canBreak, which needs every wrapped
 * app target valid plus a running window animation, a controller and at least one app. It then
 * calls endAllAnim to stop whatever is still running before driving the window through the compat
 * wrappers.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.graphics.Rect;
import android.view.IRecentsAnimationController;
import android.view.RemoteAnimationTarget;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.data.info.SortChangeAdapter;

import java.util.Arrays;

/**
 * 程序退至后台或是切换前台的动画所需的所有数据和时序信息封装。
 * 用于动画被中断时，对动画进行快速的接管。
 */
public class AppTransitionAnimInfo {
    private static final String TAG = "AppTransitionAnimInfo";

    public String packageName;
    public String activityName;
    public int userId;

    public RectFSpringAnim appWindowAnim;

    public IRecentsAnimationController controller;

    public SpringAnimation launcherAlphaAnim;
    public SpringAnimation launcherScaleXAnim;
    public SpringAnimation launcherScaleYAnim;
    public SpringAnimation wallpaperScaleAnim;
    public SpringAnimation dynamicBlurClarityAnim;

    public SpringAnimation realStatusBarAlphaAnim;
    public SpringAnimation realGestureBarAlphaAnim;
    public SpringAnimation fakeStatusBarAlphaAnim;
    public SpringAnimation fakeGestureBarAlphaAnim;

    public SortChangeAdapter itemInfo;
    public RemoteAnimationTarget[] apps;
    public RemoteAnimationTarget[] wallpapers;

    public Rect homeContentInsets;
    public Rect minimizedHomeBounds;

    public Runnable onRecentsAnimTakeOverAction;

    /**
     * Null entries are skipped, and f() is called only when g() reports true, so the method can be
     * applied to every animation field unconditionally.
     */
    private void endSpringAnim(SpringAnimation anim) {
        if (anim != null && anim.g()) {
            anim.f();
        }
    }

    /**
     * 判断此时的动画是否可以被中断。
     */
    public boolean canBreak() {
        RemoteAnimationTargetCompat[] targets = getAppsCompat();
        for (RemoteAnimationTargetCompat target :
              targets) {
            // One invalid target is enough to refuse, and the method returns before the state log
            // below is written.
            if (!target.isValid()) {
                LogUtils.i(TAG, "app is not valid, may be released.");
                return false;
            }
        }
        LogUtils.i(TAG, "canBreak appWindowAnim: " + appWindowAnim
                                      + ", appWindowAnim.isRunning()"
                                      + (appWindowAnim != null && appWindowAnim.isRunning())
                                      + ", controller: " + controller
                                      + ", apps: " + Arrays.deepToString(apps));
        // For example, a running window animation with a controller but an empty apps array still
        // cannot be taken over.
        return appWindowAnim != null && appWindowAnim.isRunning() && controller != null
                      && apps != null && apps.length > 0;
    }

    /**
     * 当跳转动画被接管时，需要结束全部动画。
     */
    public void endAllAnim() {
        LogUtils.i(TAG, "endAllAnim");
        // The window animation is ended first, then each spring in a fixed order; fields that were
        // never set are skipped.
        if (appWindowAnim != null) {
            appWindowAnim.end();
        }
        endSpringAnim(launcherScaleXAnim);
        endSpringAnim(launcherScaleYAnim);
        endSpringAnim(launcherAlphaAnim);
        endSpringAnim(wallpaperScaleAnim);
        endSpringAnim(dynamicBlurClarityAnim);
        endSpringAnim(realStatusBarAlphaAnim);
        endSpringAnim(fakeStatusBarAlphaAnim);
        endSpringAnim(realGestureBarAlphaAnim);
        endSpringAnim(fakeGestureBarAlphaAnim);
    }

    public RemoteAnimationTargetCompat[] getAppsCompat() {
        return RemoteAnimationTargetCompat.wrap(apps);
    }

    public RecentsAnimationControllerCompat getControllerCompat() {
        // A new wrapper around the same controller is created on every call.
        return new RecentsAnimationControllerCompat(controller);
    }

    public RemoteAnimationTargetCompat[] getWallpapersCompat() {
        // Unlike getAppsCompat, a null wallpaper array is returned as null instead of being
        // wrapped.
        return wallpapers == null
           ? null
           : RemoteAnimationTargetCompat.wrap(wallpapers);
    }

    public boolean isWallpaperAnimRunning() {
        // False when no wallpaper spring was set; otherwise the result of its c().
        return wallpaperScaleAnim != null && wallpaperScaleAnim.c();
    }

    @Override
    public String toString() {
        // The arrays are concatenated directly, so apps and wallpapers print as type and identity
        // hash rather than as the contents shown in canBreak's log.
        return "packageName=" + packageName +
            ", activityName=" + activityName +
            ", userId=" + userId +
            ", appWindowAnim=" + appWindowAnim +
            ", controller=" + controller +
            ", apps=" + apps +
            ", wallpapers=" + wallpapers +
            ", homeContentInsets=" + homeContentInsets +
            ", minimizedHomeBounds=" + minimizedHomeBounds;
    }
}
