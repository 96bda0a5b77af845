/*
 * Drives a fake status bar overlay while a quick-switch gesture moves from the current app to a
 * neighbouring task. triggerSystemBarAnimIfNeeded picks the neighbour's index offset from the end
 * target and layout direction, reads that task's bar appearance and orientation from its
 * thumbnail, and, unless it is landscape, posts mFakeStatusBarAlphaAnimation on the main looper
 * 300 ms later. That runnable fades the overlay alpha from 0 to 1 and sets
 * mStartFakeStatusBarAnimation. While that flag is set, updateStatusBarPosition scales and moves
 * the fake bar surface to follow the task rect. changeFakeStatusBarAnimation and the finish
 * methods fade out, end or reset it through the shared flags and alpha.
 */
package com.android.quickstep.gesture.otheractivity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

class QuickSwitchSystemBarController {
    private static final String TAG = "QuickSwitchSystemBarController";
    private static final boolean DEBUG = false;
    private Handler mMainThreadHandler;
    private RectF mTmpRect;
    private Context mContext;
    private boolean mStartFakeStatusBarAnimation;
    private boolean mInAppToAppAnimation;
    /**
     * Latest alpha reported by the fade animation's onUpdate; updateStatusBarPosition passes it to
     * the surface on each call, so the overlay only becomes visible as the fade advances.
     */
    private float mCurrentFakeStatusBarAlpha;
    /**
     * Bar appearance read from the target task's thumbnail; if no thumbnail data is found it keeps
     * its previous value, 0 at construction.
     */
    private int mSystemUIAppearance;
    /**
     * Offset from the current task view to the target one, -1 or +1, kept between calls so
     * updateStatusBarPosition looks up the same task view that triggerSystemBarAnimIfNeeded
     * inspected.
     */
    private int mTaskViewIndexDelta;
    /**
     * Set when the target changes mid-animation; it switches updateStatusBarPosition to its
     * mTmpRect branch and is what finishFakeStatusBarAnimForBreakAnim checks.
     */
    private boolean mBreakFakeStatusBartAnimation;
    private VivoGestureAnimationController mAnimationController;
    private final Runnable mFakeStatusBarAlphaAnimation;
    /**
     * Reused buffer for getLocationOnScreen, so positioning a frame allocates no new array.
     */
    private int[] mTaskViewLocation;

    public QuickSwitchSystemBarController(Context context, VivoGestureAnimationController gestureAnimationController) {
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
        this.mTmpRect = new RectF();
        this.mStartFakeStatusBarAnimation = false;
        this.mCurrentFakeStatusBarAlpha = 0.0f;
        this.mSystemUIAppearance = 0;
        this.mFakeStatusBarAlphaAnimation = () -> {
            LogUtils.d(TAG, "mStartStatusBarAnimation: start status bar animation");
            // Alpha is reset before the flag is raised so the first positioning pass draws the
            // overlay fully transparent instead of with a stale value.
            mCurrentFakeStatusBarAlpha = 0.0f;
            mStartFakeStatusBarAnimation = true;
            mInAppToAppAnimation = true;
            // Any fade still running from an earlier switch is ended first, so only one alpha
            // animation writes mCurrentFakeStatusBarAlpha.
            mAnimationController.endFakeStatusBarAlphaAnim();
            mAnimationController.startFakeStatusBarAlphaAnim(0.0f, 1.0f, false,
                    new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {

                        @Override
                        public void onUpdate(float statusBarAlpha) {
                            mCurrentFakeStatusBarAlpha = statusBarAlpha;
                        }

                    });
            // An appearance of 0 leaves the status bar colour unchanged.
            if (mSystemUIAppearance != 0) {
                VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get((context));
                launcherHelper.updateStatusBarColor(mSystemUIAppearance);
            }
        };
        this.mInAppToAppAnimation = false;
        this.mTaskViewIndexDelta = 0;
        this.mBreakFakeStatusBartAnimation = false;
        this.mTaskViewLocation = new int[]{0, 0};
        this.mContext = context;
        this.mAnimationController = gestureAnimationController;
    }

    /**
     * 取消模拟状态栏动画的执行，仅限于异步线程还来不及执行停止操作而取消操作
     */
    public void cancelTriggerSystemBarAnim() {
        LogUtils.d(TAG, "cancelRealStatusBarAnimation");
        // Once the runnable has run, the flag is true and removing the callback would do nothing;
        // the running fade has to be stopped through the finish methods instead.
        if (!mStartFakeStatusBarAnimation) {
            LogUtils.d(TAG, "remove mStatusBarMoveAnimation");
            mMainThreadHandler.removeCallbacks(mFakeStatusBarAlphaAnimation);
        }
    }


    private void finishFakeStatusBarAnimInternal(RecentsAnimationWrapper recentsAnimationWrapper,
            VivoClipAnimationHelper vivoClipAnimationHelper,
            SyncRtSurfaceTransactionApplierCompat syncRtSurfaceTransactionApplierCompat) {
        // Clears every flag and the alpha, then ends the animation. The order matters: the
        // applyRect call below gets the alpha that has just been reset to 0.
        this.mStartFakeStatusBarAnimation = false;
        this.mBreakFakeStatusBartAnimation = false;
        this.mCurrentFakeStatusBarAlpha = 0.0f;
        this.mInAppToAppAnimation = false;
        if (this.mAnimationController != null) {
            this.mAnimationController.endFakeStatusBarAlphaAnim();
        }
        if (recentsAnimationWrapper != null && recentsAnimationWrapper.targetSet != null) {
            // Scale 1, offset 0 and alpha 0 put the fake bar surface back to its identity
            // transform and hide it.
            vivoClipAnimationHelper.applyRect(recentsAnimationWrapper.targetSet.getFakeStatusBarTarget(),
                    1.0f, 1.0f, 0.0f,
                    0.0f, this.mCurrentFakeStatusBarAlpha, syncRtSurfaceTransactionApplierCompat);
        }
    }
    /**
     * 快速滑动转场鼠尾扇轨迹动画过程中改变了起点要取消鼠尾扇动画
     */
    public void changeFakeStatusBarAnimation() {
        if (mStartFakeStatusBarAnimation) {
            LogUtils.i(TAG, "changeFakeStatusBarAnimation");
            // Marks the break so updateStatusBarPosition stops tracking the task view and
            // finishFakeStatusBarAnimForBreakAnim can later reset everything.
            mBreakFakeStatusBartAnimation = true;
            VivoGestureAnimationController gestureAnimationController =
                    this.mAnimationController;
            if (gestureAnimationController != null) {
                VivoSpringAnimation statusBarAlphaAnim =
                        gestureAnimationController.getFakeStatusBarAlphaAnim();
                if (statusBarAlphaAnim != null && statusBarAlphaAnim.isRunning()) {
                    // The running spring is sent back to 0 instead of being cancelled, so the
                    // overlay fades out through onUpdate. Doubling stiffness, for example 200 to
                    // 400, makes that fade-out faster.
                    statusBarAlphaAnim.animateToFinalPosition(0.0f);
                    statusBarAlphaAnim.getSpring().setStiffness(
                            statusBarAlphaAnim.getSpring().getStiffness() * 2.0f);
                }
            }
        }
    }
    /**
     * 多任务转场动画完成，结束模拟状态栏动画
     */
    public void finishFakeStatusBarAnim(RecentsAnimationWrapper recentsAnimationWrapper,
            VivoClipAnimationHelper vivoClipAnimationHelper,
            SyncRtSurfaceTransactionApplierCompat syncRtSurfaceTransactionApplierCompat) {
        // Does nothing unless the fade was actually started, so calling it after
        // cancelTriggerSystemBarAnim or a second time is harmless.
        if (this.mStartFakeStatusBarAnimation) {
            LogUtils.i(TAG, "finishFakeStatusBarAnim");
            finishFakeStatusBarAnimInternal(
                    recentsAnimationWrapper, vivoClipAnimationHelper, syncRtSurfaceTransactionApplierCompat);
        }
    }
    /**
     * 窗口动画结束后，快速结束模拟状态栏
     *
     * @param endCallback 结束后执行的回调
     */
    public void finishFakeStatusBarAnimAfterWindowAnim(Runnable endCallback) {
        LogUtils.i(TAG, "finishFakeStatusBarAnimAfterWindowAnim");
        if (this.mStartFakeStatusBarAnimation) {
            // Only the running flag is cleared here; the break flag, alpha and surface are left as
            // they are, and endCallback runs only if the animation had started.
            this.mStartFakeStatusBarAnimation = false;
            if (this.mAnimationController != null) {
                this.mAnimationController.endFakeStatusBarAlphaAnim();
            }
            if (endCallback != null) {
                endCallback.run();
            }
        }
    }
/**
     * 改变快速滑动或其他Task起点时，快速结束模拟状态栏
     */
    public void finishFakeStatusBarAnimForBreakAnim(
            RecentsAnimationWrapper recentsAnimationWrapper,
            VivoClipAnimationHelper vivoClipAnimationHelper,
            SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
        // Acts only after changeFakeStatusBarAnimation has flagged a break; otherwise the overlay
        // keeps running.
        if (this.mBreakFakeStatusBartAnimation) {
            finishFakeStatusBarAnimInternal(
                    recentsAnimationWrapper, vivoClipAnimationHelper, syncTransactionApplier);
        }
    }

    /**
     * 是否正在运行快速滑动时的状态栏动画
     */
    public boolean isQuickSwitchSystemBarAnimationRunning() {
        return this.mStartFakeStatusBarAnimation;
    }

    /**
     * 触发状态栏蒙层动画
     */
    public void triggerSystemBarAnimIfNeeded(GestureEndTarget endTarget) {
        IOverviewInterface overviewInterface = ServiceHolder.provideOverviewService();
        if (overviewInterface == null) {
            return;
        }
        boolean isRtl = Utilities.isRtl(this.mContext.getResources());
        // In right-to-left layouts the neighbours are mirrored: PREV_APP is -1 in left-to-right
        // and +1 in right-to-left, and NEXT_APP is the opposite. Any other target keeps the
        // previous delta.
        if (endTarget == GestureEndTarget.PREV_APP) {
            if (!isRtl) {
                this.mTaskViewIndexDelta = -1;
            } else {
                this.mTaskViewIndexDelta = 1;
            }
        } else if (endTarget == GestureEndTarget.NEXT_APP) {
            if (!isRtl) {
                this.mTaskViewIndexDelta = 1;
            } else {
                this.mTaskViewIndexDelta = -1;
            }
        }
        // Stays ORIENTATION_UNDEFINED when the thumbnail data is missing, so the animation is
        // still posted in that case.
        int taskViewOrientation = Configuration.ORIENTATION_UNDEFINED;
        TaskView taskView = overviewInterface.getNearByTaskView(this.mTaskViewIndexDelta);

        if (taskView == null || taskView.getThumbnail() == null ||
                taskView.getThumbnail().getThumbnailData() == null) {
            LogUtils.i(TAG, "onGestureEndToApp: taskView info is null");
        } else {
            this.mSystemUIAppearance = taskView.getThumbnail().getThumbnailData().mVivoBarAppearance;
            taskViewOrientation = taskView.getThumbnail().getThumbnailData().orientation;
            LogUtils.i(TAG, "onGestureEndToApp: statusBarColor = " +
                    this.mSystemUIAppearance + ", taskViewOrientation = " + taskViewOrientation);
        }
        // A landscape target gets no overlay, and nothing is posted that would later need
        // cancelling.
        if (taskViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏情况下直接取消/不回调
            LogUtils.i(TAG, "onGestureEndToApp: taskViewOrientation is landscape");
            return;
        }
        LogUtils.i(TAG, "onGestureEndToApp: post status bar animation. taskViewIndex: " +
                this.mTaskViewIndexDelta);
        // The 300 ms delay leaves a window in which cancelTriggerSystemBarAnim can still drop the
        // runnable before the fade starts.
        this.mMainThreadHandler.postDelayed(this.mFakeStatusBarAlphaAnimation, 300L);
    }

    /**
     * 动态改变状态栏蒙层的位置
     */
    public void updateStatusBarPosition(RectF taskRect, RecentsAnimationWrapper recentsAnimationWrapper,
                                        VivoClipAnimationHelper vivoClipAnimationHelper,
                                        SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
        // Runs only while the fade is active; the checks that follow each return early, so the
        // surface is left untouched whenever any input is missing.
        if (!this.mStartFakeStatusBarAnimation) {
            return;
        }
        IOverviewInterface overviewInterface = ServiceHolder.provideOverviewService();
        if (overviewInterface == null) {
            LogUtils.d(TAG, "updateStatusBar mOverviewInterface == null");
            return;
        }
        if (this.mAnimationController.getAppToAppAnim() == null) {
            LogUtils.d(TAG, "updateStatusBar: mAnimationController.getAppToAppAnim() is null ");
            return;
        }
        RectF targetRect = this.mAnimationController.getAppToAppAnim().getTargetRect();
        if (targetRect == null || taskRect == null) {
            LogUtils.d(TAG, "updateStatusBar: targetRect is null: " + (targetRect == null));
            return;
        }
        float taskRectheight = taskRect.bottom - taskRect.top;
        float taskRectWidth = taskRect.right - taskRect.left;
        float rectWidth = targetRect.right - targetRect.left;
        float rectHeight = targetRect.bottom - targetRect.top;
        // Guards the divisions below: a zero target size would give infinite or NaN scales.
        if (rectWidth == 0.0f || rectHeight == 0.0f) {
            LogUtils.d(TAG, "updateStatusBar targetWidth = " + rectWidth + ", targetHeight = " + rectHeight);
            return;
        }

        View taskView = overviewInterface.getNearByTaskView(this.mTaskViewIndexDelta);
        if (taskView == null) {
            LogUtils.d(TAG, "updateStatusBar taskView == null");
            return;
        }
        taskView.getLocationOnScreen(this.mTaskViewLocation);
        float statusBarTargetScaleX = 1.0f;
        float statusBarTargetScaleY = 1.0f;
        float left = 0.0f;
        float top = 0.0f;
        // Normal tracking: for a task rect of 540x1200 against a target rect of 1080x2400 the
        // scales are 0.5 and 0.5. Left comes from the task view's screen x, and top is the gap
        // between the two rects' tops.
        if (!this.mBreakFakeStatusBartAnimation) {
            left = this.mTaskViewLocation[0];
            top = taskRect.top - targetRect.top;
            statusBarTargetScaleX = taskRectWidth / rectWidth;
            statusBarTargetScaleY = taskRectheight / rectHeight;
        } else if (this.mTmpRect != null) {
            left = this.mTmpRect.left;
            top = this.mTmpRect.top;
            statusBarTargetScaleX = this.mTmpRect.width() / rectWidth;
            statusBarTargetScaleY = this.mTmpRect.height() / rectHeight;
        } else {
            LogUtils.d(TAG, "mTmpRect == null  ");
        }

        if (recentsAnimationWrapper != null && recentsAnimationWrapper.targetSet != null) {
            vivoClipAnimationHelper.applyRect(recentsAnimationWrapper.targetSet.getFakeStatusBarTarget(),
                    statusBarTargetScaleX, statusBarTargetScaleY, left, top,
                    this.mCurrentFakeStatusBarAlpha, syncTransactionApplier);
        } else {
            LogUtils.i(TAG, "updateStatusBar: mRecentsAnimationWrapper == null " + (recentsAnimationWrapper == null));
        }
    }
}
