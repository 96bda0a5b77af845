/*
 * Contract through which the gesture code reaches the launcher. It covers floating icon views and
 * app icons for open and close animations, scaling, pivoting and fading the whole launcher,
 * wallpaper scaling, transition blur, performance boosts and end-of-animation callbacks. It
 * declares only abstract methods and int constants, so every implementation must supply each
 * method.
 */
package com.android.quickstep.vivo.gesture;

import android.graphics.RectF;
import android.util.Pair;
import android.view.SurfaceControl;

import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.gesture.otheractivity.AppTransitionAnimInfo;

public interface ILauncherInterface {

    /**
     * Launcher state codes; unknown is -1, below the 0 to 3 range of the known states.
     */
    int LAUNCHER_STATE_UNKNOWN = -1;
    int LAUNCHER_STATE_NORMAL = 0;
    int LAUNCHER_STATE_FOLDER = 1;
    int LAUNCHER_STATE_EDIT = 2;
    int LAUNCHER_STATE_ALL_APPS = 3;

    /**
     * Callback registered through setOnOriginalIconOffsetListener; it receives an x and y offset
     * as floats.
     */
    interface OnOriginalIconOffsetListener {
        void onOriginalIconOffset(float offsetX, float offsetY);
    }

    void setAppCloseAnimInfo(AppTransitionAnimInfo info);

    AppTransitionAnimInfo getAppLaunchInfo();

    /**
     * Package name, activity name and user id together identify an icon, here and in hideAppIcon
     * and showAppIcon; this call returns a RectF.
     */
    RectF showFloatingIconView(String packageName, String activityName, int userId);

    void hideFloatingIconView(boolean zoomProgressing);

    void clearClickWidgetView();

    void hideAppIcon(String packageName, String activityName, int userId);

    void showAppIcon(String packageName, String activityName, int userId);

    int getFloatingIconViewMorphState();

    boolean isWidthRatioIcon();

    float getIconRadius(float position);

    void releaseCPULimitPerformance();

    void boost(int timeout);

    void setOnOriginalIconOffsetListener(OnOriginalIconOffsetListener listener);

    void setShapeIconStartRatio(float startRatio);

    boolean isUseIconShapeParams();

    /**
     * Takes no argument; its counterpart getForceReturnHomeCenter reads a boolean.
     */
    void setShouldForceReturnHomeCenter();

    boolean getForceReturnHomeCenter();

    boolean isLauncherVisible();

    boolean isLauncherInMultiWindowMode();

    /**
     * These three calls take an int launcherState first, the same kind of value as the
     * LAUNCHER_STATE_* constants and getLauncherState.
     */
    void scaleLauncher(int launcherState, float pivotScale);

    void pivotLauncher(int launcherState, float pivotX, float pivotY);

    void alphaLauncher(int launcherState, float alpha);

    void recoverToNormalState(boolean animate);

    void setWallpaperScale(float pivotScale);

    void setPropagateBackPressureClientComposition(boolean enable, String tag);

    void alphaGestureBar(float progress);

    /**
     * 应用退出动画结束后的处理
     */
    void endAppExitAnim();

    void showTransitionBlur();

    void hideTransitionBlur();

    void hideInputMethod();

    void reflectSetMotionBlur(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, boolean enable);

    boolean supportWallpaperScale();

    float getTransitionBlurClarity();

    void setTransitionBlurClarity(float clarity);

    void enableWallpaperInvalidateDuringBlur(boolean enable);

    boolean isRecentsAnimationSimple();

    Pair<String[], Boolean> getRealAppInfo(SwipeAnimationTargetSet backAnimationTargets);

    void manualHandleDynamicClock();

    float updateCurrentTaskBounds(float alpha, RectF rectF, float screenWidthPx, float screenHeightPx, float taskAlignStartX, boolean runAnimation, boolean openAnimation, boolean isRecentsAnimation);

    int getLauncherState();

    int getLauncherPageIndex();

    boolean isInDynamicBlurBlackList(String packageName);

    void dismissShowingDialog();

    void onBackToHomeFinished();

    void onRecentsToHomeFinished();

    void endAppLaunchRecentsAnimationIfNeeded();

    // 手势级别单独定义
    int WIDGET = 0;

    /**
     * The codes jump from 0 to 3, so 1 and 2 are not used in this set.
     */
    int DEFAULT_SQUARE = 3;

    int HORIZONTAL_RECTANGLE = 4;

    int VERTICAL_RECTANGLE = 5;

    int BIGGER_SQUARE = 6;
}
