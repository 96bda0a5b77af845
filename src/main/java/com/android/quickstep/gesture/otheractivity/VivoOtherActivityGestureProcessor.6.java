package com.android.quickstep.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceControl;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.DeferFrameUtils;
import com.android.quickstep.utils.EarlyPauseAppUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.WindowCallbacksCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.locate.NewAppTracker;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = VivoOtherActivityGestureProcessor.class.getSimpleName();
    /**
     * 标记是否为手势操作
     */
    private boolean mIsGesture;
    private volatile boolean mDeviceHasDynamicBlurApk;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    // 正在处理的 taskPackageName
    private String mHandledTaskPackageName;
    // 正在处理的 task id
    private int mHandledTaskId;
    private boolean mForceReturnToCenter;
    private boolean mShouldTransformRectForLandscape;
    // 当前 task 的 bounds
    private RectF mCurrentTaskBounds;
    // homeStack 的 bounds
    private RectF mHomeStackBounds;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private SurfaceControl.Transaction transaction;
    private SurfaceControl appWindowSurfaceControl;
    // 应用窗口圆角
    private float mWindowCornerRadius;

    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private IMultiWindowGestureHandler mMultiWindowGestureHandler;
    private Context mContext;
    protected AppWindowSimulator mAppWindowSimulator;
    private boolean mHasBreakAppLaunchAnim;
    private VivoGestureAnimationController mAnimationController;
    private IconController mIconController;
    private TransitionBlurType mTransitionBlurType;
    protected Handler mMainThreadHandler;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    /**
     * 壁纸恢复尺寸动画的默认起始 scale
     */
    private static float WALLPAPER_PREPARE_SCALE = 1.0f;

    /**
     * 滑动手势控制 launcher 的显示或隐藏
     *
     * @param show true 显示 launcher / false 隐藏 launcher
     */
    private void performLauncherAnimation(boolean show) {
        LogUtils.d(TAG, "performLauncherAnimation - show: " + show);
        if (show) {
            VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
        } else {
            VivoLauncherHelper.INSTANCE.get(mContext).hideLauncher();
        }
    }

    /**
     * 手势滑动结束，返回桌面
     */
    private void onGestureEndToHome(RectF startRectF, float velocityX, float velocityY,
                                    float dp, float durationTime, float dpX, float dpY) {
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onAppToHomeStart();
        }

        // Folder and widget icons have no single icon to fly into, so the window returns to the
        // center; a pending snap to a new-app page forces the same.
        mForceReturnToCenter = mIconController.isFolderAndWidgetIcon();
        if (NewAppTracker.getInstance().snapToNewAppPage() != null) {
            mForceReturnToCenter = true;
        }

        // When returning to center the icon is shown right away, since the window will not land on
        // it.
        if (mForceReturnToCenter) {
            mIconController.showOriginalIcon();
        }
        onGestureEndStartAnimation(startRectF, null, velocityX, -1f, velocityY, dp, durationTime, dpX, dpY,
                new HomeAnimationStrategy(mContext, mLauncherInterface, appWindowSurfaceControl, transaction, mClipAnimationHelper, mAnimationController, mHomeStackBounds, mForceReturnToCenter, mIconController, mWindowCornerRadius, this), true, true);
    }

    /**
     * 手势结束后到 recents 界面
     *
     * @param startRectF 应用当前 rect
     */
    private void onGestureEndToRecents(RectF startRectF) {
        updateCurrentGestureState(GestureState.STATE_TO_RECENTS_ANIMATING);
        SwipeSharedState.getInstance().goingToLauncher = true;

        // Default target is the home stack scaled to 60% about its center, for example a 1080x2400
        // stack gives 648x1440; it is replaced by the task's recents bounds, shifted into screen
        // space by the stack offset, when the overview is available.
        RectF targetRectF = new RectF(mHomeStackBounds);
        Utilities.scaleRectFAboutCenter(targetRectF, 0.6f);
        if (mOverviewInterface != null) {
            RectF taskBound = mOverviewInterface.getTaskBoundsInStandardRecents(mHandledTaskId);
            targetRectF.set(taskBound);
            targetRectF.offset(mHomeStackBounds.left, mHomeStackBounds.top);
        }

        VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(true);
        // Early pause is skipped only on U and later when the rect is transformed for landscape;
        // the same decision is captured so onEnd undoes exactly what was set here.
        boolean pauseAdvance = !(FeatureUtils.SDK_AT_LEAST_U && mShouldTransformRectForLandscape);
        if (pauseAdvance) {
            // 提前 pause
            EarlyPauseAppUtils.INSTANCE.get(mContext).setPauseAdvance(mRunningTaskInfo);
        }

        QuickstepFrameDetector frameDetector = QuickstepFrameDetector.obtain();
        final boolean shouldPauseAdvance = pauseAdvance;
        mAnimationController.startAppToRecentsAnim(mOverviewInterface != null && mOverviewInterface.isPageLayout(), startRectF, targetRectF, new VivoGestureAnimationController.GestureAnimationListener() {
            private boolean mHasFinished;
            private boolean mHideAppWindow;
            private AnimatorPlaybackController mOtherTasksAnimController;
            final boolean isGridMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;
            private boolean mSimpleAnim;

            {
                if (mOverviewInterface != null) {
                    // The app window is hidden during the move when there is no neighbouring task
                    // to reveal, when the task is a mini launcher without split screen support, or
                    // when coming from split screen.
                    mHideAppWindow = (mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 0) == null)
                            || ((!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T
                            && TaskUtils.isMiniLauncher(mRunningTaskInfo))
                            || fromSplitScreen());
                    // 跟随手势同时播放非当前 task 的进入过渡动画
                    mOtherTasksAnimController = mOverviewInterface.enterStandardRecents(true, false);
                }

                if (mLauncherInterface != null) {
                    mSimpleAnim = mLauncherInterface.isRecentsAnimationSimple();
                }
            }

            private void finish() {
                LogUtils.i(TAG, "onGestureEndToRecents: mHasFinished=" + mHasFinished);
                // finish may be reached from the post-draw callback, the 80 ms fallback and the
                // direct paths; this flag makes only the first call take effect.
                if (mHasFinished) {
                    return;
                }
                mHasFinished = true;
                finishRecentsAnimationToHome(null, true, 2);
                if (mOverviewInterface != null) {
                    mOverviewInterface.onEnterStandardRecentsCompletely(false);
                }
                ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
                // The flag is cleared on a later main-thread message, so code still running in the
                // current message sees it set to true.
                mMainThreadHandler.post(() -> SwipeSharedState.getInstance().goingToLauncher = false);
            }

            @Override
            public void onStart() {
                LogUtils.i(TAG, "startAppToRecentsAnim - onStart");
                if (FeatureUtils.FEATURE_ENTER_RECENTS_ENABLE_HARDWARELAYER) {
                    RecentsPerformanceManager.getInstance(mContext).setDragLayerHardwareLayerEnabled(true, true);
                }
                frameDetector.beginDetect(QuickstepFrameDetector.AnimType.APP_TO_RECENTS);
            }

            @Override
            public void onUpdate(float currentAlpha, float playFraction, RectF currentRect, float currentScale, float centerX) {
                mCurrentTaskBounds.set(currentRect);
                float taskWindowAlpha = mHideAppWindow ? 0f : 1f;
                applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, taskWindowAlpha, currentAlpha);

                if (mOtherTasksAnimController != null) {
                    float fraction1 = 1f;
                    float fraction2 = 1f;
                    // When start and target share a center, progress is measured by size change;
                    // otherwise by center travel, since a pure scale about the center leaves the
                    // center fixed and would divide by zero.
                    if (targetRectF.centerX() == startRectF.centerX() && targetRectF.centerY() == startRectF.centerY()) {
                        fraction1 = (currentRect.width() - startRectF.width()) / (targetRectF.width() - startRectF.width());
                        fraction2 = (currentRect.height() - startRectF.height()) / (targetRectF.height() - startRectF.height());
                    } else {
                        fraction1 = (currentRect.centerX() - startRectF.centerX()) / (targetRectF.centerX() - startRectF.centerX());
                        fraction2 = (currentRect.centerY() - startRectF.centerY()) / (targetRectF.centerY() - startRectF.centerY());
                    }
                    // A zero denominator (start equal to target on that axis) gives NaN from 0/0;
                    // treating it as 1 makes the other tasks play to their end instead of
                    // freezing.
                    fraction1 = Float.valueOf(fraction1).isNaN() ? 1f : fraction1;
                    fraction2 = Float.valueOf(fraction2).isNaN() ? 1f : fraction2;
                    // The other tasks follow the slower of the two axes, so they never run ahead
                    // of the window; the simple grid animation instead follows the raw play
                    // fraction.
                    float playFraction1 = mSimpleAnim && isGridMode ? playFraction : Math.min(fraction1, fraction2);
                    mOtherTasksAnimController.setPlayFraction(playFraction1);
                }
            }

            @Override
            public void onSuccess() {
                // 成功后进行快照
                screenshotTask();
            }

            @Override
            public void onEnd() {
                LogUtils.i(TAG, "startAppToRecentsAnim - onEnd");
                if (FeatureUtils.FEATURE_ENTER_RECENTS_ENABLE_HARDWARELAYER) {
                    RecentsPerformanceManager.getInstance(mContext).setDragLayerHardwareLayerEnabled(false, true);
                }
                frameDetector.endDetect(mHandledTaskPackageName, QuickstepFrameDetector.AnimType.APP_TO_RECENTS);
                // Undo early pause only when it was set above, keeping set and unset paired.
                if (shouldPauseAdvance) {
                    EarlyPauseAppUtils.INSTANCE.get(mContext).unSetPauseAdvance();
                }
                VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(false);
                //释放cpu boost
                if (FeatureUtils.BOOST_V2) {
                    RecentsPerformanceManager.getInstance(mContext).releaseBoost();
                    if (mLauncherInterface != null) {
                        mLauncherInterface.hideTransitionBlur();
                    }
                } else {
                    if (mLauncherInterface != null) {
                        mLauncherInterface.releaseCPULimitForExitApp();
                        mLauncherInterface.hideTransitionBlur();
                    }
                }
                updateCurrentGestureState(GestureState.STATE_IN_APP);

                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
                if (mIsGesture && Constants.SUPPORT_DYNAMIC_BLUR) {
                    mIconController.showOriginalIconWithAlphaAnima();
                } else {
                    mIconController.showOriginalIcon();
                }
                if (mLauncherInterface != null) {
                    mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
                }
                if (mOverviewInterface != null) {
                    mOverviewInterface.showOrHideTask(true, mHandledTaskId);
                }
                if (mOverviewInterface != null && mOverviewInterface.getRecentsView() != null) {
                    LogUtils.i(TAG, "End to recents: onEnd 222, mDeviceHasDynamicBlurApk=" + mDeviceHasDynamicBlurApk);
                    final View view = mOverviewInterface.getRecentsView();
                    // If attaching the draw callback succeeds, finish waits for the deferred
                    // frames, and the 80 ms post is a fallback in case the view stops drawing; if
                    // attaching fails, finish runs at once.
                    if(new WindowCallbacksCompat(view) {
                        // 推迟若干帧后再结束
                        private int mDeferFrameCount = DeferFrameUtils.getDeferFrameCount(
                                mHandledTaskPackageName, mDeviceHasDynamicBlurApk);
                        @Override
                        public void onPostDraw(Canvas canvas) {
                            // Each remaining deferred frame detaches, reattaches and invalidates
                            // so another draw happens; finish runs on the first draw after the
                            // count reaches zero.
                            if (mDeferFrameCount > 0) {
                                mDeferFrameCount--;
                                detach();
                                attach();
                                view.invalidate();
                            } else {
                                finish();
                                detach();
                            }
                        }
                    }.attach()) {
                            mMainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 80);
                    } else {

                        LogUtils.i(TAG, "End to recents: onEnd 333");
                        finish();
                    }

                } else {
                    LogUtils.i(TAG, "End to recents: onEnd 111");
                    finish();
                }
            }
        });

        performWallpaperToNormalScaleAnim(null, false, false);

        // In landscape-transformed mode the fake gesture bar is left as it is.
        if (!mShouldTransformRectForLandscape) {
            mAnimationController.startFakeGestureBarAlphaAnim(0, 1, false, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                @Override
                public void onUpdate(float value) {
                    applyFakeGestureBarAlpha(value);
                }
            });
        }
    }

    /**
     * 手势结束到悬浮窗
     */
    private void onGestureEndToSmallWindow(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY) {

        if (mRunningTaskInfo != null && mRunningTaskInfo.baseIntent != null) {
            Intent baseIntent = mRunningTaskInfo.baseIntent;
            ComponentName component = baseIntent.getComponent();
            if (component != null) {
                component.getPackageName();
            }
        }
        MultiWindowGestureUtil.getTargetRectFForSmallWindow(mContext, mRunningTaskInfo,
                json -> onGestureEndToSmallWindowReal(startRectF, velocityX, velocityY, dp, durationTime, dpX, dpY, json));
    }

    private void onGestureEndToSmallWindowReal(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY, String json) {

        mIconController.showOriginalIcon();

        // If the JSON cannot be parsed, the end rect stays all zeros and the radius stays 0, and
        // the animation still runs toward that rect.
        RectF endRectF = new RectF(0, 0, 0, 0);
        float windowCornerRadius = 0;
        try {
            JSONObject ret = new JSONObject(json);
            endRectF.left = ret.getInt("left");
            endRectF.top = ret.getInt("top");
            endRectF.right = ret.getInt("right");
            endRectF.bottom = ret.getInt("bottom");
            windowCornerRadius = (float) ret.getDouble("corner");
            LogUtils.d(TAG, "JSONObject :" + ret);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject Error:", e);
        }

        // A negative corner radius from the small-window result is replaced by velocityX.
        windowCornerRadius = (windowCornerRadius < 0) ? velocityX : windowCornerRadius;

        // The end rect is handed to the recents animation wrapper before the animation starts.
        mRecentsAnimationWrapper.setDisableRectF(endRectF);
        onGestureEndStartAnimation(startRectF, endRectF, velocityX, windowCornerRadius, velocityY, dp,
                durationTime, dpX, dpY, new SmallWindowAnimationStrategy(mContext,
                        mRunningTaskInfo, mLauncherInterface, appWindowSurfaceControl, transaction, mRecentsAnimationWrapper,
                        mClipAnimationHelper, mAnimationController, mHomeStackBounds, this), true, false);
    }

    private void onGestureEndToSplitScreen(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY) {
        mIconController.showOriginalIcon();
        RectF endRectF = MultiWindowGestureUtil.getTargetRectFForSplitScreen(mContext, mHomeStackBounds);
        int windowCornerRadius = MultiWindowGestureUtil.getTargetRadius(mContext);

        LogUtils.d(TAG, "start startSplitScreen " + endRectF
                + ", dimensionPixelSize " + windowCornerRadius);

        // The end rect is handed over before the animation and before split screen is started
        // below.
        mRecentsAnimationWrapper.setDisableRectF(endRectF);
        onGestureEndStartAnimation(startRectF, endRectF, velocityX, windowCornerRadius, velocityY, dp,
                durationTime, dpX, dpY, new SplitScreenAnimationStrategy(mContext,
                        mRunningTaskInfo, mLauncherInterface, appWindowSurfaceControl, transaction, mRecentsAnimationWrapper,
                        mClipAnimationHelper, mAnimationController, mHomeStackBounds, this, endRectF), false, false);

        // 开始分屏
        MultiWindowGestureUtil.startSplitScreen(mContext, mRunningTaskInfo, mMainThreadHandler);
    }

    private void prepareGestureBarUI() {
        LogUtils.i(TAG, "prepareGestureBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
        boolean setAlphaViaLaunchAnim = mAnimationController.setRealGestureBarAlphaViaLaunchAnim(mLauncherInterface, 0, null);
        if (setAlphaViaLaunchAnim) {
            LogUtils.i(TAG, "prepareGestureBarUI: set real gesture bar alpha via launch anim.");
        } else {
            // Without a running last-appeared task both bars are hidden; otherwise the real bar
            // fades from 1 to 0 while the fake bar stays hidden.
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "prepareGestureBarUI: isLastAppearedTaskRunning is false");
                applyFakeGestureBarAlpha(0f);
                applyRealGestureBarAlpha(0f);
            } else {
                applyFakeGestureBarAlpha(0f);
                applyRealGestureBarAlpha(1f);
                mAnimationController.startFakeGestureBarAlphaAnim(1f, 0f, true, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float value) {
                        applyRealGestureBarAlpha(value);
                    }
                });
            }
        }
    }

    private void performWallpaperToNormalScaleAnim(Runnable endAction, boolean fromAppLaunch, boolean withAnimation) {
        // Wallpaper invalidation during blur is turned on only for recents-only dynamic blur and
        // turned off again in onEnd under the same condition.
        if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
            mLauncherInterface.enableWallpaperInvalidateDuringBlur(true);
        }
        // 壁纸恢复尺寸动画
        float startScale = WALLPAPER_PREPARE_SCALE;
        // When coming from an app launch, a running wallpaper scale spring that can skip is
        // cancelled, and the new animation starts from the current wallpaper scale so it does not
        // jump to the default.
        if (fromAppLaunch) {
            // mLauncherInterface is dereferenced here without a null check, so callers passing
            // fromAppLaunch as true must have it set.
            AppTransitionAnimInfo appTransitionAnimInfo = mLauncherInterface.getAppLaunchInfo();
            if (appTransitionAnimInfo != null) {
                VivoSpringAnimation wallpaperScaleAnim = appTransitionAnimInfo.wallpaperScaleAnim;
                if (wallpaperScaleAnim != null && wallpaperScaleAnim.canSkipToEnd()) {
                    LogUtils.i(TAG, "performWallpaperToNormalScaleAnim close: appLaunchInfo wallpaperScaleAnim skipToCancel");
                    appTransitionAnimInfo.wallpaperScaleAnim.skipToCancel();
                    startScale = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).getWallpaperScale();
                }
            }
        }
        mAnimationController.startAppToHomeWallpaperScaleAnim(startScale, 1f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float value) {
                applyWallpaperScale(value);
            }

            @Override
            public void onEnd() {
                if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                    mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
                }

                if (endAction != null) {
                    endAction.run();
                }
            }
        }, fromAppLaunch, withAnimation);
    }


}
