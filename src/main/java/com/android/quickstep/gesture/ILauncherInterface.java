/*
 * Declares everything the gesture code needs from the launcher: queries about launcher state,
 * page, visibility and icon radius; callbacks for the start and end of app, home and recents
 * transitions; per-state scale, pivot and alpha controls; transition blur and wallpaper controls;
 * and performance boost requests. An implementation is stored with
 * ServiceHolder.holdLauncherService and read back with provideLauncherService, so gesture code
 * only talks to this interface.
 */
package com.android.quickstep.gesture;

import android.view.SurfaceControl;

import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;

/**
 * 与Launcher交互的接口
 */
public interface ILauncherInterface {

    /**
     * Launcher state codes. The known states occupy 0 to 3, so -1 is left free to mean the state
     * could not be determined.
     */
    int LAUNCHER_STATE_UNKNOWN = -1;
    //相当于NORMAL和WORKSPACE_SPRING_LOADED
    int LAUNCHER_STATE_NORMAL = 0;
    //FOLDER
    int LAUNCHER_STATE_FOLDER = 1;
    int LAUNCHER_STATE_EDIT = 2;
    //相当于OVERVIEW.getId()
    int LAUNCHER_STATE_ALL_APPS = 3;

    /**
     * 已配置图标圆角的图标形状
     */
    int DEFAULT_SQUARE = 3;
    /**
     * Icon shape codes share the same int space as the state codes. For example, 3 is both
     * LAUNCHER_STATE_ALL_APPS and DEFAULT_SQUARE, so a bare int only has meaning next to the
     * method that takes it.
     */
    int HORIZONTAL_RECTANGLE = 4;
    int VERTICAL_RECTANGLE = 5;
    int BIGGER_SQUARE = 6;
    int WIDGET = 0;

    /**
     * 启动动画前初始化模糊
     */
    void showTransitionBlur();

    int getLauncherPageIndex();

    void notifyRecentsAnimationFinished(boolean finishedToApp);

    void onStartAppToHomeAnim();

    void onEndAppToHomeAnim();

    void onBackToHomeFinished();

    void onRecentsToHomeFinished();

    void onCancelRecentsAnimationRunnableCalled();

    /**
     * 进入最近任务动画完成
     */
    void endAppLaunchRecentsAnimationIfNeeded();

    void endAppExitAnim();

    void recoverToNormalState(boolean reset);

    void scaleLauncher(int state, float scale);

    void pivotLauncher(int state, float x, float y);

    void alphaLauncher(int state, float alpha);

    void alphaGestureBar(float alpha);

    void setPropagateBackPressureClientComposition(boolean enable, String reason);

    /**
     * Pairs with getTransitionBlurClarity as the setter and getter of a single float.
     */
    void setTransitionBlurClarity(float clarity);

    float getTransitionBlurClarity();

    void enableWallpaperInvalidateDuringBlur(boolean enable);

    /**
     * 苹果动画退出应用不旋转关闭动画
     */
    void setAppCloseAnimInfo(AppTransitionAnimInfo appResourceId);

    AppTransitionAnimInfo getAppLaunchInfo();

    void hideTransitionBlur();

    /**
     * Overload of hideTransitionBlur that also takes a color int.
     */
    void hideTransitionBlur(int color);

    void reflectSetMotionBlur(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl,
                              boolean isShowing);

    boolean isLauncherInMultiWindowMode();

    void hideInputMethod();

    boolean isInDynamicBlurBlackList(String mTopApp);

    void runTaskAfterLauncherDisplayChanged(Runnable runnable);

    int getLauncherState();

    boolean isLauncherVisible();

    void dismissShowingDialog();

    void manualHandleDynamicClock();

    void isForbidClipChildrenPropertyForWorkplace(boolean forbid);

    /**
     * 已配置图标圆角，为0时未配置图标圆角，
     */
    float getIconRadius(float defaultRadius);

    void setUiThreadModeEnable();

    void setWallpaperScale(float scale);

    void boost(int duration, boolean scene);

    void releaseCPULimitPerformance();

    void releaseCPULimitForExitApp();

    void boostSF(int state);

    void clearClickIconCache(String s);

    boolean isRecentsAnimationSimple();

    boolean supportWallpaperScale();

    boolean supportLauncherScale();

    boolean isLauncherScaleAnimRunning();

    void endLauncherOpenOrCloseAnim(boolean launchFromIcon);

    /**
     * Callback registered through setOnOriginalIconOffsetListener, which receives an x and a y
     * offset as floats.
     */
    interface OnOriginalIconOffsetListener {
        void onOriginalIconOffset(float offsetX, float offsetY);
    }

    void setOnOriginalIconOffsetListener(OnOriginalIconOffsetListener listener);
}
