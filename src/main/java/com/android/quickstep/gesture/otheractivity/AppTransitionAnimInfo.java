/*
 * Holds per-app state for a transition to home or to recents. That state covers the remote
 * animation targets and controller, the app identity, and the spring animations for the window,
 * launcher, wallpaper, blur, status bar and gesture bar. Two static leash-validity flags are
 * shared by all instances. setLeashIsValid writes sAsyncBreakStatus at once on the calling thread,
 * then on the main thread sets both flags and finishes or re-times the remote animation result
 * queue. canBreak and canQuickOpen require every wrapped app target to be valid, sAsyncBreakStatus
 * set, a controller and a non-empty apps array. endAllAnim jumps the animations to their end, and
 * the Compat getters wrap the raw targets.
 */
package com.android.quickstep.gesture.otheractivity;

import android.graphics.Rect;
import android.os.Debug;
import android.view.IRecentsAnimationController;
import android.view.RemoteAnimationTarget;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;

import launcher.transition.RemoteAnimResultQueue;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description: 应用的相关信息和动画
 */
public class AppTransitionAnimInfo {
    private static final String TAG = "AppTransitionAnimInfo";

    /**
     * {@link android.view.RemoteAnimationTarget#leash}是否有效，在主线程中更新
     */
    public static boolean sLeashIsValid;

    /**
     * {@link android.view.RemoteAnimationTarget#leash}是否有效
     * 相较于{@link #sLeashIsValid}，该状态提前更新
     */
    public static volatile boolean sAsyncBreakStatus;

    /**
     * 打开进桌面时的应用进桌面的缩放弹簧动画
     */
    public RectFSpringAnim appWindowAnim;

    /**
     * 打开进桌面时的桌面缩放动画-X轴
     */
    public VivoSpringAnimation launcherScaleXAnim;

    /**
     * 打开进桌面时的桌面缩放动画-Y轴
     */
    public VivoSpringAnimation launcherScaleYAnim;

    /**
     * 打开进桌面时的桌面透明度动画
     */
    public VivoSpringAnimation launcherAlphaAnim;

    /**
     * 打开进桌面时的壁纸缩放动画
     */
    public VivoSpringAnimation wallpaperScaleAnim;

    /**
     * 打开进桌面时的模糊动画。
     */
    public VivoSpringAnimation dynamicBlurClarityAnim;

    /**
     * 打开进桌面过程中，状态栏真实动画进度
     */
    public VivoSpringAnimation realStatusBarAlphaAnim;

    /**
     * 打开进桌面过程中，状态栏fake动画进度
     */
    public VivoSpringAnimation fakeStatusBarAlphaAnim;

    /**
     * 打开进桌面过程中，手势条真实动画进度
     */
    public VivoSpringAnimation realGestureBarAlphaAnim;

    /**
     * 打开进桌面过程中，手势条fake动画进度
     */
    public VivoSpringAnimation fakeGestureBarAlphaAnim;

    /**
     * 应用的包名
     */
    public String packageName;

    /**
     * 应用的Activity名称
     */
    public String activityName;

    /**
     * 应用的userId
     */
    public int userId;

    /**
     * 打开进Overview动画过程中应用的{@link IRecentsAnimationController}
     */
    public IRecentsAnimationController controller;

    /**
     * 打开进Overview动画过程中的应用{@link android.view.RemoteAnimationTarget}列表
     */
    public RemoteAnimationTarget[] apps;

    /**
     * Extra targets combined with apps by getAppsCompat2.
     */
    public ArrayList<RemoteAnimationTarget> extendAppsList;

    /**
     * 打开进Overview动画时，应用对应的壁纸{@link android.view.RemoteAnimationTarget}列表。
     */
    public RemoteAnimationTarget[] wallpapers;

    /**
     * 打开进Overview过程中接管动画成功时的回调方法。
     */
    public Runnable onRecentsAnimTakeOverAction;

    /**
     * 打开进桌面动画时的桌面{@link ItemInfo2}
     */
    public ItemInfo2 itemInfo;

    /**
     * Within this class it is read only by toString.
     */
    public Rect homeContentInsets;

    /**
     * Within this class it is read only by toString.
     */
    public Rect minimizedHomeBounds;

    @Override
    public String toString() {
        // Only appWindowAnim of the animations is included; canBreak and canQuickOpen log the
        // target contents with Arrays.deepToString.
        return "packageName=" + packageName
                + ", activityName=" + activityName
                + ", userId=" + userId
                + ", appWindowAnim=" + appWindowAnim
                + ", controller=" + controller
                + ", apps=" + apps
                + ", wallpapers=" + wallpapers
                + ", homeContentInsets=" + homeContentInsets
                + ", minimizedHomeBounds=" + minimizedHomeBounds;
    }

    public boolean isWallpaperAnimRunning() {
        // False when the wallpaper animation was never created.
        return wallpaperScaleAnim != null && wallpaperScaleAnim.isRunning();
    }

    public RecentsAnimationControllerCompat getControllerCompat() {
        // A new wrapper around the current controller is built on each call.
        return new RecentsAnimationControllerCompat(controller);
    }

    public RemoteAnimationTargetCompat[] getAppsCompat() {
        return RemoteAnimationTargetCompat.wrap(apps);
    }

    public RemoteAnimationTargetCompat[] getAppsCompat2() {
        // Unlike getAppsCompat, this also wraps the targets in extendAppsList.
        return RemoteAnimationTargetCompat.wrap2(apps,extendAppsList);
    }

    public RemoteAnimationTargetCompat[] getWallpapersCompat() {
        // Returns null rather than an empty array when no wallpaper targets were set.
        if (wallpapers == null) {
            return null;
        } else {
            return RemoteAnimationTargetCompat.wrap(wallpapers);
        }
    }

    /**
     * 设置leash是否有效，{@link #sAsyncBreakStatus}立即更新，其余状态在主线程中更新
     */
    public static void setLeashIsValid(boolean leashIsValid) {
        // Debug.getCallers(4) records which callers changed the validity, for tracing.
        LogUtils.i(TAG, "setLeashIsValid leashIsValid: " + leashIsValid + Debug.getCallers(4));
        // The immediate write lets break checks on any thread see the new value before the posted
        // task runs.
        sAsyncBreakStatus = leashIsValid;
        Executors.MAIN_EXECUTOR.execute(() -> {
            LogUtils.i(TAG, "real setLeashIsValid leashIsValid: " + leashIsValid);
            sLeashIsValid = leashIsValid;
            // Rewriting it here keeps both flags equal once the main thread catches up.
            sAsyncBreakStatus = leashIsValid;
            // An invalid leash finishes the next queued remote animation result; a valid one
            // resets the queue's timeout.
            if (!leashIsValid) {
                RemoteAnimResultQueue.INSTANCE.get(LauncherApplication.getInstance()).finishNext();
            } else {
                RemoteAnimResultQueue.INSTANCE.get(LauncherApplication.getInstance()).resetTimeout();
            }
        });
    }

    public boolean canBreak() {
        // Any invalid wrapped target makes the result false before the flags are consulted.
        RemoteAnimationTargetCompat[] apps = getAppsCompat();
        for (RemoteAnimationTargetCompat app : apps) {
            if (!app.isValid()) {
                LogUtils.w(TAG, "app is not valid, may be released. 1");
                return false;
            }
        }
        LogUtils.i(TAG, "canBreak sLeashIsValid: " + sLeashIsValid + ", sAsyncBreakStatus: " + sAsyncBreakStatus + ", controller: " + controller
                + ", apps: " + Arrays.deepToString(this.apps));
        // Uses sAsyncBreakStatus, not sLeashIsValid, so a change seen on the calling thread counts
        // even before the main-thread task runs.
        return sAsyncBreakStatus && controller != null &&
                this.apps != null && this.apps.length > 0;
    }

    /**
     * 对于应用侧接管导致leash变的Invalid，判定为Quick Open条件不足
     */
    public boolean canQuickOpen() {
        RemoteAnimationTargetCompat[] apps = getAppsCompat();
        for (RemoteAnimationTargetCompat app : apps) {
            if (!app.isValid()) {
                LogUtils.w(TAG, "app is not valid, may be released. 2");
                return false;
            }
        }
        // The quick-open feature constant gates the result on top of the same checks as canBreak.
        final boolean supportQuickOpenApp = Constants.SUPPORT_QUICK_OPEN_APP;
        LogUtils.i(TAG, "canQuickOpen sLeashIsValid: " + sLeashIsValid
                + ", sAsyncBreakStatus: " + sAsyncBreakStatus
                + ", controller: " + controller
                + ", apps: " + Arrays.deepToString(this.apps)
                + ", supportQuickOpenApp: " + supportQuickOpenApp);
        return supportQuickOpenApp && sAsyncBreakStatus && controller != null &&
                this.apps != null && this.apps.length > 0;
    }

    /**
     * appWindowAnim is ended directly; each spring animation is skipped to its end only when it
     * reports it can be, and null ones are ignored.
     */
    public void endAllAnim() {
        LogUtils.i(TAG, "endAllAnim");
        if (appWindowAnim != null) {
            appWindowAnim.end();
        }

        // These fields share the declared type of the others, so the call resolves to the overload
        // taking that type; all nine calls get the same null and canSkipToEnd check.
        endSpringAnim(launcherScaleXAnim);
        endSpringAnim(launcherScaleYAnim);
        endSpringAnim(launcherAlphaAnim);
        endVivoSpringAnim(wallpaperScaleAnim);
        endVivoSpringAnim(dynamicBlurClarityAnim);
        endVivoSpringAnim(realStatusBarAlphaAnim);
        endVivoSpringAnim(fakeStatusBarAlphaAnim);
        endVivoSpringAnim(realGestureBarAlphaAnim);
        endVivoSpringAnim(fakeGestureBarAlphaAnim);
    }

    /**
     * Does nothing for a null animation or one that reports it cannot skip to its end.
     */
    private void endSpringAnim(SpringAnimation anim) {
        if (anim != null && anim.canSkipToEnd()) {
            anim.skipToEnd();
        }
    }

    private void endSpringAnim(VivoSpringAnimation anim) {
        if (anim != null && anim.canSkipToEnd()) {
            anim.skipToEnd();
        }
    }

    private void endVivoSpringAnim(VivoSpringAnimation anim) {
        if (anim != null && anim.canSkipToEnd()) {
            anim.skipToEnd();
        }
    }
}
