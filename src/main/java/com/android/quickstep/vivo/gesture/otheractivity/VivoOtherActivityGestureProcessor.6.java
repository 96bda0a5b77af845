/*
 * Turns the end of a swipe that starts in a running app into animated transitions to recents, to
 * the home screen or into another task, and prepares and resets the gesture bar, status bar,
 * launcher and wallpaper around them. onGestureEndToRecents computes a target rectangle and starts
 * an animation whose listener moves the simulated app window, drives the other recents tasks in
 * step with it, and then waits a few drawn frames of the recents view before finishing once. The
 * mHandledTask fields filled by resolveRunningTaskInfo are shared by the launcher preparation,
 * which hides that app icon, and the recents end, which shows it again. The SwipeSharedState
 * goingToLauncher flag is set at the start of a transition and cleared on the main thread after it
 * finishes.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.FrozenNotifier;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.WindowCallbacksCompat;

// Drives the gesture-driven transitions from a running app back to the launcher, to recents or
// to another task, and the UI preparation and reset that go with them.
public class VivoOtherActivityGestureProcessor implements
    SwipeAnimationTargetSet.SwipeAnimationListener, IOtherActivityGestureProcessor {

  public static String TAG = "VivoOtherActivityGestureProcessor";

  /**
   * Clarity given to the transition blur when prepareLauncherUI shows an all-screen dynamic blur.
   */
  private static float DYNAMIC_BLUR_PREPARE_CLARITY;

  /**
   * Wallpaper scale set by prepareWallpaperUI, and the start value of the fallback wallpaper
   * animation back to 1.0.
   */
  private static float WALLPAPER_PREPARE_SCALE = 1.1f;

  private Context mContext;

  protected ActivityManager.RunningTaskInfo mRunningTaskInfo;

  protected IOverviewInterface mOverviewInterface;
  protected ILauncherInterface mLauncherInterface;

  protected Handler mMainThreadHandler;

  private VivoGestureAnimationController mAnimationController;
  /**
   * Read in the recents onEnd callback to choose 4 rather than 2 deferred frames before finishing.
   */
  private volatile boolean mDeviceHasDynamicBlurApk;

  private QuickSwitchSystemBarController mQuickSwitchSystemBarController;

  protected AppWindowSimulator mAppWindowSimulator;

  /**
   * Only its origin and size are used: as the default recents target and as the offset for the
   * overview task bounds.
   */
  private RectF mHomeStackBounds = new RectF();

  private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;

  /**
   * Stays -1 until resolveRunningTaskInfo copies the running task id.
   */
  private int mHandledTaskId = -1;

  private String mHandledTaskPackageName;
  private String mHandledTaskActivityName;
  private int mHandledTaskUserId;
  /**
   * The temp triple starts equal to the handled triple; prepareLauncherUI hides the temp app icon
   * instead once the package names differ.
   */
  private String mTempHandledTaskPackageName;
  private String mTempHandledTaskActivityName;
  private int mTempHandledTaskUserId;

  /**
   * Rewritten on every animation frame and passed to applyCurrentTaskBounds.
   */
  private RectF mCurrentTaskBounds = new RectF();
  private float mWindowCornerRadius;
  private boolean mIsGesture;
  private boolean mShouldTransformRectForLandscape;
  private boolean mForceReturnToCenter;

  private boolean mHasBreakAppLaunchAnim;
  private boolean mHasRecoverLauncherUIToHome;
  /**
   * True while prepareLauncherUI waits for the recents view to draw; cleared after two deferred
   * frames or after 50 ms, whichever comes first.
   */
  private boolean mBlockWaitDrawing;

  /**
   * animateEndRect is where the window sits when the gesture ends and becomes the start rectangle
   * of the app-to-recents animation.
   */
  private void onGestureEndToRecents(RectF animateEndRect) {
    updateCurrentGestureState(GestureState.STATE_TO_RECENTS_ANIMATING);

    SwipeSharedState swipeSharedState = SwipeSharedState.getInstance();
    swipeSharedState.goingToLauncher = true;

    // Default target is the home stack bounds scaled to 60% about its centre, e.g. 1080x2340 at
    // origin becomes 648x1404 with left 216 and top 468.
    RectF overviewRect = new RectF(mHomeStackBounds);
    Utilities.scaleRectFAboutCenter(overviewRect, 0.6f);

    if (mOverviewInterface != null) {
      // The overview reports the task rectangle in recents coordinates, so it is shifted by the
      // home stack origin to match the window space.
      overviewRect.set(mOverviewInterface.getTaskBoundsInStandardRecents(mHandledTaskId));
      overviewRect.offset(mHomeStackBounds.left, mHomeStackBounds.top);
    }

    RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, true);
    VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(true);
    final RectF startRectF = animateEndRect;
    final RectF targetRectF = overviewRect;
    boolean isPageLayout = mOverviewInterface != null && mOverviewInterface.isPageLayout();
    mAnimationController.startAppToRecentsAnim(isPageLayout, startRectF, targetRectF,
        new VivoGestureAnimationController.GestureAnimationListener() {

      // Evaluated once when the listener is created, so a layout mode change during the animation
      // is not seen.
      final boolean isGridMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;
      private boolean mHideAppWindow;
      private AnimatorPlaybackController mOtherTasksAnimController;
      private boolean mHasFinished;
      private boolean mSimpleAnim;

      {
        // Runs when the listener is built, before the animation starts; the app window is hidden
        // when no nearby task is found at offset 0, for a mini launcher without the split screen
        // flag, or when coming from split screen.
        if (mOverviewInterface != null) {
          mHideAppWindow = mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId,
              0) == null || (
              !VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isMiniLauncher(
                  mRunningTaskInfo)) || fromSplitScreen();
          // The returned controller plays the animation of the other tasks; its fraction is driven
          // from onUpdate rather than by time.
          mOtherTasksAnimController = mOverviewInterface.enterStandardRecents(true, false);
        }
        if (mLauncherInterface != null) {
          mSimpleAnim = mLauncherInterface.isRecentsAnimationSimple();
        }
      }

      @Override
      public void onStart() {
        LogUtils.d(TAG, "AppToRecentsAnim - onStart");
        RecentsPerformanceManager.INSTANCE.get(mContext).onAppToRecentsStart();
      }

      @Override
      public void onUpdate(float mappedProgress, float mappedCorner, RectF currentRect,
          float minScale, float alpha) {
        mCurrentTaskBounds.set(currentRect);
        // Alpha 0 keeps the simulated window invisible while it still follows currentRect.
        float appAlpha = mHideAppWindow ? 0f : 1f;
        applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, appAlpha, mappedProgress);
        if (mOtherTasksAnimController != null) {
          float multiplierX;
          float multiplierY;
          // With equal centres progress is measured from size change, otherwise from centre
          // movement; e.g. start centreX 540, target 300, current 420 gives (420-540)/(300-540) =
          // 0.5.
          if (targetRectF.centerX() == startRectF.centerX() && targetRectF.centerY()
              == startRectF.centerY()) {
            multiplierX =
                (currentRect.width() - startRectF.width()) / (targetRectF.width() - startRectF
                    .width());
            multiplierY = (currentRect.height() - startRectF.height()) / (targetRectF.height()
                - startRectF.height());
          } else {
            multiplierX = (currentRect.centerX() - startRectF.centerX()) / (targetRectF.centerX()
                - startRectF.centerX());
            multiplierY = (currentRect.centerY() - startRectF.centerY()) / (targetRectF.centerY()
                - startRectF.centerY());
          }
          // A 0/0 division, such as an axis that neither moves nor resizes, gives NaN and is
          // treated as finished at 1.
          if (Float.valueOf(multiplierX).isNaN()) {
            multiplierX = 1f;
          }
          if (Float.valueOf(multiplierY).isNaN()) {
            multiplierY = 1f;
          }
          float safeClamp;
          // The smaller of the two axis fractions leads, so the other tasks follow the slower
          // axis; only a simple animation in grid mode uses mappedCorner instead.
          if (!mSimpleAnim || !isGridMode) {
            safeClamp = Math.min(multiplierX, multiplierY);
          } else {
            safeClamp = mappedCorner;
          }
          mOtherTasksAnimController.setPlayFraction(safeClamp);
        }
      }

      @Override
      public void onEnd() {
        LogUtils.d(TAG, "AppToRecentsAnim - onEnd");
        RecentsPerformanceManager.INSTANCE.get(mContext).onAppToRecentsEnd();
        VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(false);
        if (mLauncherInterface != null) {
          mLauncherInterface.releaseCPULimitPerformance();
          mLauncherInterface.hideTransitionBlur();
        }
        // The gesture state returns to in-app before the delayed finish runs.
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        if (mAppWindowSimulator != null) {
          mAppWindowSimulator.hide();
        }
        if (mLauncherInterface != null) {
          mLauncherInterface.showAppIcon(mHandledTaskPackageName, mHandledTaskActivityName,
              mHandledTaskUserId);
        }
        if (mOverviewInterface != null) {
          mOverviewInterface.showOrHideTask(true, mHandledTaskId);
        }
        // Without a recents view there are no frames to wait for, so the animation finishes at
        // once.
        if (mOverviewInterface == null || mOverviewInterface.getRecentsView() == null) {
          LogUtils.i(TAG, "End to recents: onEnd 111");
          finish();
          return;
        }
        LogUtils.i(TAG, "End to recents: onEnd 222, mDeviceHasDynamicBlurApk="
            + mDeviceHasDynamicBlurApk);
        final View view = mOverviewInterface.getRecentsView();
        // Finish only after the recents view has drawn a few more frames.
        boolean attached = new WindowCallbacksCompat(view) {
          // Each onPostDraw with a count left detaches and reattaches the callback and invalidates
          // the view, forcing one more frame before finish runs.
          private int mDeferFrameCount = mDeviceHasDynamicBlurApk ? 4 : 2;

          @Override
          public void onPostDraw(Canvas canvas) {
            if (mDeferFrameCount > 0) {
              mDeferFrameCount--;
              detach();
              attach();
              view.invalidate();
              return;
            }
            finish();
            detach();
          }
        }.attach();
        // The 80 ms post finishes even if the frames never arrive; whichever caller comes second
        // is ignored through mHasFinished.
        if (attached) {
          mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              finish();
            }
          }, 80L);
          return;
        }
        LogUtils.i(TAG, "End to recents: onEnd 333");
        // Reached when attach returns false, so nothing would ever call finish from a draw.
        finish();
      }

      @Override
      public void onSuccess() {
        screenshotTask();
      }

      // Called from onPostDraw, the 80 ms fallback and the direct paths; mHasFinished makes only
      // the first call take effect.
      private void finish() {
        LogUtils.i(TAG, "onGestureEndToRecents: mHasFinished=" + mHasFinished);
        if (mHasFinished) {
          return;
        }
        mHasFinished = true;
        finishRecentsAnimationToHome(null, true, 2);
        if (mOverviewInterface != null) {
          mOverviewInterface.onEnterStandardRecentsCompletely(false);
        }
        ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
        // Posted rather than set directly, so the flag is cleared only after the current
        // main-thread message completes.
        mMainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            SwipeSharedState.getInstance().goingToLauncher = false;
          }
        });
      }
    });

    // The wallpaper returns to normal scale alongside the recents animation, with no end action.
    performWallpaperToNormalScaleAnim(null, false);

    // The fake gesture bar fades in from 0 to 1 only when the rectangles are not transformed for
    // landscape.
    if (!mShouldTransformRectForLandscape) {
      mAnimationController.startFakeGestureBarAlphaAnim(0f, 1f,
          new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float alpha) {
              applyFakeGestureBarAlpha(alpha);
            }
          });
    }
  }

  /**
   * The launch-animation path is tried first and, when it accepts the request, replaces the local
   * animation from WALLPAPER_PREPARE_SCALE to 1.0; both paths turn wallpaper invalidation off and
   * run endAction when done, and invalidation is turned on only for the recents dynamic blur type.
   */
  private void performWallpaperToNormalScaleAnim(final Runnable endAction, boolean noDelay) {
    if (mLauncherInterface != null && mTransitionBlurType
        == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
      mLauncherInterface.enableWallpaperInvalidateDuringBlur(true);
    }
    if (mAnimationController.setWallpaperScaleViaLaunchAnim(mLauncherInterface,
        1.0f, new Runnable() {
          @Override
          public void run() {
            if (mLauncherInterface != null
                && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
              mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
            }
            if (endAction != null) {
              endAction.run();
            }
          }
        })) {
      LogUtils.i(TAG, "onGestureEndToHome: set wallpaper scale via launch anim.");
    } else {
      mAnimationController.startAppToHomeWallpaperScaleAnim(WALLPAPER_PREPARE_SCALE,
          1.0f,
          new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onEnd() {
              if (mLauncherInterface != null && mTransitionBlurType
                  == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
              }
              if (endAction != null) {
                endAction.run();
              }
            }

            @Override
            public void onUpdate(float scale) {
              applyWallpaperScale(scale);
            }
          }, noDelay);
    }
  }

  /**
   * If the launch animation cannot take the bar, both bars are hidden when the last appeared task
   * is not running; otherwise the real bar starts at 1 and the fake bar animator fades it to 0
   * through its updates.
   */
  private void prepareGestureBarUI() {
    LogUtils.i(TAG, "prepareGestureBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
    if (mAnimationController.setRealGestureBarAlphaViaLaunchAnim(mLauncherInterface, 0f, null)) {
      LogUtils.i(TAG, "prepareGestureBarUI: set real gesture bar alpha via launch anim.");
      return;
    }
    if (!isLastAppearedTaskRunning()) {
      LogUtils.i(TAG, "prepareGestureBarUI: isLastAppearedTaskRunning is false");
      applyFakeGestureBarAlpha(0f);
      applyRealGestureBarAlpha(0f);
    } else {
      applyFakeGestureBarAlpha(0f);
      applyRealGestureBarAlpha(1f);
      mAnimationController.startFakeGestureBarAlphaAnim(1f, 0f,
          new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float alpha) {
              applyRealGestureBarAlpha(alpha);
            }
          });
    }
  }

  private void prepareStatusBarUI() {
    LogUtils.i(TAG, "prepareStatusBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
    if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(mLauncherInterface, 0f, null)) {
      LogUtils.i(TAG, "prepareStatusBarUI: set real status bar alpha via launch anim.");
      return;
    }
    // While the quick switch bar animation runs, the bar alphas are left as they are.
    if (mQuickSwitchSystemBarController.isQuickSwitchSystemBarAnimationRunning()) {
      LogUtils.i(TAG, "prepareStatusBarUI: mStartRealStatusBarAnimation is true");
    } else if (!isLastAppearedTaskRunning()) {
      LogUtils.i(TAG, "prepareStatusBarUI: isLastAppearedTaskRunning is false");
      applyRealStatusBarAlpha(0f);
      applyFakeStatusBarAlpha(0f);
    } else {
      applyFakeStatusBarAlpha(0f);
      applyRealStatusBarAlpha(1f);
      mAnimationController.startRealStatusBarAlphaAnim(1f, 0f,
          new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float alpha) {
              applyRealStatusBarAlpha(alpha);
            }
          });
    }
  }

  private void prepareLauncherUI() {
    LogUtils.i(TAG, "prepareLauncherUI");
    if (mLauncherInterface != null) {
      // Only in this launcher state does the method block on drawing; every other state clears the
      // block at once.
      if (mLauncherInterface.getLauncherState() == 3) {
        final View view = mOverviewInterface.getRecentsView();
        mBlockWaitDrawing = true;
        LogUtils.i(TAG, "Wait for launcher drawing.");
        // Keep blocking until the recents view has drawn a couple of frames.
        new WindowCallbacksCompat(view) {
          private int mDeferFrameCount = 2;

          @Override
          public void onPostDraw(Canvas canvas) {
            if (mDeferFrameCount > 0) {
              mDeferFrameCount--;
              detach();
              attach();
              view.invalidate();
              return;
            }
            mBlockWaitDrawing = false;
            LogUtils.i(TAG, "Launcher has drawn.");
            detach();
          }
        }.attach();
        // Clears the block after 50 ms even if the recents view has not drawn its two extra
        // frames.
        mMainThreadHandler.postDelayed(() -> mBlockWaitDrawing = false, 50L);
      } else {
        mBlockWaitDrawing = false;
      }
      mLauncherInterface.recoverToNormalState(mIsGesture);
      // For an all-screen dynamic blur the blur is shown at the prepared clarity and the colour
      // lock is taken before the launcher is made visible.
      if (mTransitionBlurType.isAllScreenDynamicBlur()) {
        mLauncherInterface.showTransitionBlur();
        setDynamicBlurClarity(DYNAMIC_BLUR_PREPARE_CLARITY);
        DynamicBlurHelper.get(mContext).acquireColorLock();
      }
      // Launcher starts fully opaque but scaled to 95%, the starting point for the following
      // transition.
      setLauncherAlpha(1f);
      setLauncherScale(0.95f);
      // The app icon is hidden only for a real gesture that is not forced back to the centre; the
      // recents onEnd shows the handled triple again.
      if (mIsGesture && !mForceReturnToCenter) {
        String tag;
        StringBuilder sb;
        Object obj;
        // A null handled package, or one equal to the temp package, uses the handled triple; e.g.
        // handled package A and temp package B hides B's icon.
        if (mHandledTaskPackageName == null || mHandledTaskPackageName.equals(
            mTempHandledTaskPackageName)) {
          mLauncherInterface.hideAppIcon(mHandledTaskPackageName, mHandledTaskActivityName,
              mHandledTaskUserId);
          tag = TAG;
          sb = new StringBuilder();
          sb.append("hideAppIcon: mHandledTaskPackageName=");
          obj = mHandledTaskPackageName;
        } else {
          mLauncherInterface.hideAppIcon(mTempHandledTaskPackageName, mTempHandledTaskActivityName,
              mTempHandledTaskUserId);
          tag = TAG;
          sb = new StringBuilder();
          sb.append("hideAppIcon: mTempHandledTaskPackageName=");
          obj = mTempHandledTaskPackageName;
        }
        sb.append(obj);
        LogUtils.i(tag, sb.toString());
      }
    }
  }

  private void prepareWallpaperUI() {
    LogUtils.i(TAG, "prepareWallpaperUI");
    setWallpaperScale(WALLPAPER_PREPARE_SCALE);
  }

  /**
   * The task is launched only after the recents animation has finished toward home, then the
   * launcher UI and gesture state are restored.
   */
  private void reallyLaunchTaskToFenvaTec(final int taskIdToLaunch) {
    LogUtils.i(TAG, "reallyLaunchTaskToFenvaTec");
    finishRecentsAnimationToHome(new Runnable() {
      @Override
      public void run() {
        // The launch result is not used; the callback does nothing.
        mOverviewInterface.launchTask(taskIdToLaunch, false, true, result -> {});
        recoverLauncherUI();
        updateCurrentGestureState(GestureState.STATE_IN_APP);
      }
    }, true, 1);
  }

  /**
   * The gesture bar is shown and the recents animation finished back into the app;
   * recoverLauncherUI runs right away, not in the completion runnable.
   */
  private void resetForAppLaunched() {
    LogUtils.i(TAG, "resetForAppLaunched");
    showGestureBarSmoothly();
    finishRecentsAnimationToApp(new Runnable() {
      @Override
      public void run() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        if (mAppWindowSimulator != null) {
          mAppWindowSimulator.hide();
        }
      }
    }, 1);
    recoverLauncherUI();
  }

  /**
   * The SurfaceFlinger notice runs on the background executor so the main thread is not held by
   * it.
   */
  private void resetForToHomeFinished() {
    updateCurrentGestureState(GestureState.STATE_IN_APP);
    TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        FrozenNotifier.notifySF(mRunningTaskInfo, false);
      }
    });
    finishRecentsNoDisplayActivityIfNeeded();
    // goingToLauncher is cleared 80 ms later, matching the recents path delay.
    mMainThreadHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        SwipeSharedState.getInstance().goingToLauncher = false;
      }
    }, 80L);
    // Records that the launcher UI has already been returned to home for this gesture.
    mHasRecoverLauncherUIToHome = true;
  }

  /**
   * Fills the fields read by prepareLauncherUI and the recents end callbacks; a null component
   * leaves the previous names but still updates the task id and user id.
   */
  private void resolveRunningTaskInfo() {
    mHandledTaskId = mRunningTaskInfo.taskId;
    ComponentName componentName = mRunningTaskInfo.baseIntent.getComponent();
    if (componentName != null) {
      mHandledTaskPackageName = mTempHandledTaskPackageName = componentName.getPackageName();
      mHandledTaskActivityName = mTempHandledTaskActivityName = componentName.getClassName();
    }
    mHandledTaskUserId = mTempHandledTaskUserId = mRunningTaskInfo.userId;
  }
}
