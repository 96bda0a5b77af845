/*
 * Drives a fake status bar layer during a quick switch between apps. When a gesture ends on the
 * previous or next app, it schedules a delayed fade-in. While the fade runs, it positions and
 * scales the layer to follow the animating app window, and then it stops the fade.
 * triggerSystemBarAnimIfNeeded reads the neighbouring task's thumbnail data and posts the fade-in
 * on the main looper, and cancelTriggerSystemBarAnim can withdraw it before it runs.
 * updateStatusBarPosition pushes the current transform and alpha to the fake status bar surface.
 * The shared flags mStartFakeStatusBarAnimation and mBreakFakeStatusBartAnimation decide which
 * finish and position paths take effect.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

class QuickSwitchSystemBarController {
    private static final String TAG = "QuickSwitchSystemBarController";
    private static final boolean DEBUG = false;

    private Context mContext;
    /**
     * Bound to the main looper, so the delayed fade-in and its removal both go through the main
     * thread queue, whichever thread calls trigger or cancel.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Geometry source for the interrupted path of updateStatusBarPosition: its left and top become
     * the translation, and its size divided by the target size gives the scale.
     */
    private RectF mTmpRect = new RectF();

    private boolean mStartFakeStatusBarAnimation = false;
    /**
     * Latest alpha written by the spring listener, rising from 0 to 1; updateStatusBarPosition
     * applies it to the fake status bar surface on each call.
     */
    private float mCurrentFakeStatusBarAlpha = 0f;
    /**
     * Bar appearance read from the neighbouring task's thumbnail; zero means the runnable skips
     * the color update. It keeps its last value when later thumbnail data is missing.
     */
    private int mSystemUIAppearance = 0;

    private VivoGestureAnimationController mAnimationController;

    // true while the app-to-app fake status bar animation is running
    private boolean mInAppToAppAnimation = false;

    // task view index delta, used to get target taskview to get the target view status bar color
    private int mTaskViewIndexDelta = 0;

    // set when the fake status bar animation is interrupted
    private boolean mBreakFakeStatusBartAnimation = false;

    /**
     * Reused out-array for getLocationOnScreen, holding the target task view's screen x and then
     * y.
     */
    private int[] mTaskViewLocation = {0, 0};

    /**
     * Runs on the main thread 300 ms after the trigger. It sets the started flag before the spring
     * begins, so cancel no longer removes it and the update and finish paths become active. Ending
     * any previous alpha spring first stops two springs from writing mCurrentFakeStatusBarAlpha at
     * once.
     */
    private final Runnable mFakeStatusBarAlphaAnimation = () -> {

        LogUtils.d(TAG, "mStartStatusBarAnimation: start status bar animation");
        mCurrentFakeStatusBarAlpha = 0f;
        mStartFakeStatusBarAnimation = true;
        mInAppToAppAnimation = true;
        mAnimationController.endFakeStatusBarAlphaAnim();
        mAnimationController.startFakeStatusBarAlphaAnim(0.f, 1.0f,
                new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float percentage) {
                        mCurrentFakeStatusBarAlpha = percentage;
                    }
                });

        if (mSystemUIAppearance != 0) {
            VivoLauncherHelper.INSTANCE.get(mContext).updateStatusBarColor(mSystemUIAppearance);
        }
    };

    public QuickSwitchSystemBarController(Context context,
                                          VivoGestureAnimationController controller) {
        mContext = context;
        mAnimationController = controller;
    }

    /**
     * Shared reset for both finish paths. It clears every flag and the alpha first, then applies
     * an identity transform (scale 1, no translation) with the alpha now 0, so the fake bar is
     * left invisible at its natural position. The surface step is skipped when the wrapper or its
     * target set is null.
     */
    private void finishFakeStatusBarAnimInternal(RecentsAnimationWrapper recentsAnimationWrapper,
                                                 VivoClipAnimationHelper clipAnimationHelper,
                                                 SyncRtSurfaceTransactionApplierCompat applier) {
        mStartFakeStatusBarAnimation = false;
        mBreakFakeStatusBartAnimation = false;
        mCurrentFakeStatusBarAlpha = 0;
        mInAppToAppAnimation = false;

        if (mAnimationController != null) {
            mAnimationController.endFakeStatusBarAlphaAnim();
        }
        if (recentsAnimationWrapper != null && recentsAnimationWrapper.targetSet != null) {
            clipAnimationHelper.applyRect(recentsAnimationWrapper.targetSet.getFakeStatusBarTarget(),
                    1.0f, 1.0f, 0, 0, mCurrentFakeStatusBarAlpha, applier);
        }
    }

    /**
     * Once the runnable has run, removing it has no effect, so a started fade must be ended
     * through one of the finish methods instead.
     */
    public void cancelTriggerSystemBarAnim() {
        LogUtils.d(TAG, "cancelRealStatusBarAnimation");
        // only remove the pending animation if it has not started yet
        if (!mStartFakeStatusBarAnimation) {
            LogUtils.d(TAG, "remove mStatusBarMoveAnimation");
            mMainThreadHandler.removeCallbacks(mFakeStatusBarAlphaAnimation);
        }
    }

    /**
     * Only acts on a running fade. The break flag switches updateStatusBarPosition to the mTmpRect
     * geometry and enables finishFakeStatusBarAnimForBreakAnim. The spring itself is adjusted only
     * when the controller returns one and the check on it passes.
     */
    public void changeFakeStatusBarAnimation() {
        if (mStartFakeStatusBarAnimation) {
            LogUtils.i(TAG, "changeFakeStatusBarAnimation");
            mBreakFakeStatusBartAnimation = true;
            if (null != mAnimationController) {
                SpringAnimation fakeStatusBarAlphaAnim = mAnimationController.getFakeStatusBarAlphaAnim();
                if (fakeStatusBarAlphaAnim != null && fakeStatusBarAlphaAnim.c()) {
                    fakeStatusBarAlphaAnim.h(0f);
                    SpringForce animatorEnd = fakeStatusBarAlphaAnim.e();
                    animatorEnd.a(2 * animatorEnd.a());
                }
            }
        }
    }

    public void finishFakeStatusBarAnim(RecentsAnimationWrapper recentsAnimationWrapper,
                                        VivoClipAnimationHelper clipAnimationHelper,
                                        SyncRtSurfaceTransactionApplierCompat applier) {
        if (mStartFakeStatusBarAnimation) {
            LogUtils.i(TAG, "finishFakeStatusBarAnim");

            finishFakeStatusBarAnimInternal(recentsAnimationWrapper, clipAnimationHelper, applier);
        }
    }

    /**
     * Unlike finishFakeStatusBarAnim, this clears only the started flag and ends the spring; the
     * break flag, alpha and surface are left untouched. finishRunnable runs only if the fade had
     * started; otherwise the call just logs.
     */
    public void finishFakeStatusBarAnimAfterWindowAnim(Runnable finishRunnable) {
        LogUtils.i(TAG, "finishFakeStatusBarAnimAfterWindowAnim");

        if (mStartFakeStatusBarAnimation) {
            mStartFakeStatusBarAnimation = false;

            if (mAnimationController != null) {
                mAnimationController.endFakeStatusBarAlphaAnim();
            }

            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    /**
     * Only acts after changeFakeStatusBarAnimation has set the break flag; otherwise the
     * interrupted fade keeps running.
     */
    public void finishFakeStatusBarAnimForBreakAnim(
            RecentsAnimationWrapper recentsAnimationWrapper,
            VivoClipAnimationHelper clipAnimationHelper,
            SyncRtSurfaceTransactionApplierCompat applier) {
        if (mBreakFakeStatusBartAnimation) {
            finishFakeStatusBarAnimInternal(recentsAnimationWrapper, clipAnimationHelper, applier);
        }
    }


    public boolean isQuickSwitchSystemBarAnimationRunning() {
        return mStartFakeStatusBarAnimation;
    }

    public void triggerSystemBarAnimIfNeeded(final GestureEndTarget gesture) {
        IOverviewInterface overviewInterface = ServiceHolder.provideOverviewService();
        // Without the overview service, no neighbour can be looked up, so nothing is scheduled and
        // the previous delta is kept.
        if (overviewInterface == null) {
            return;
        }

        boolean isRtl = Utilities.isRtl(mContext.getResources());
        // Maps the gesture direction to a neighbour offset, mirrored for RTL. For example,
        // PREV_APP gives -1 left-to-right and +1 right-to-left. Any other target keeps the delta
        // from the previous call.
        if (gesture == GestureEndTarget.PREV_APP) {
            mTaskViewIndexDelta = isRtl ? 1 : -1;
        } else if (gesture == GestureEndTarget.NEXT_APP) {
            mTaskViewIndexDelta = isRtl ? -1 : 1;
        }

        final int taskViewOrientation;
        TaskView taskView = overviewInterface.getNearByTaskView(mTaskViewIndexDelta);
        String logOnTriggerSystemBarAnim;

        // When the neighbour's thumbnail data is unavailable, orientation is taken as 0, so the
        // fade is still posted and mSystemUIAppearance keeps its earlier value.
        if (taskView == null || taskView.getThumbnail() == null
                || taskView.getThumbnail().getThumbnailData() == null) {
            taskViewOrientation = 0;
            logOnTriggerSystemBarAnim = "onGestureEndToApp: taskView info is null";
        } else {
            ThumbnailData thumbnailData = taskView.getThumbnail().getThumbnailData();
            mSystemUIAppearance = thumbnailData.mVivoBarAppearance;
            taskViewOrientation = thumbnailData.orientation;
            logOnTriggerSystemBarAnim = "onGestureEndToApp: statusBarColor = " + mSystemUIAppearance
                    + ", taskViewOrientation = " + taskViewOrientation;
        }

        LogUtils.i(TAG, logOnTriggerSystemBarAnim);

        // A landscape target gets no fake status bar, and nothing is posted.
        if (taskViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.i(TAG, "onGestureEndToApp: taskViewOrientation is landscape");
            return;
        }

        LogUtils.i(TAG, "onGestureEndToApp: post status bar animation. taskViewIndex: "
                + mTaskViewIndexDelta);

        // post the fake status bar animation with a delay
        mMainThreadHandler.postDelayed(mFakeStatusBarAlphaAnimation, 300);
    }

    public void updateStatusBarPosition(RectF appRectF,
                                        RecentsAnimationWrapper recentsAnimationWrapper,
                                        VivoClipAnimationHelper clipAnimationHelper,
                                        SyncRtSurfaceTransactionApplierCompat applier) {
        // Does nothing until the delayed runnable has started the fade, so calls made during the
        // 300 ms delay are ignored.
        if (!mStartFakeStatusBarAnimation) {
            return;
        }

        IOverviewInterface overviewInterface = ServiceHolder.provideOverviewService();
        if (overviewInterface == null) {
            LogUtils.d(TAG, "updateStatusBar mOverviewInterface == null");
            return;
        }

        if (mAnimationController.getAppToAppAnim() == null) {
            LogUtils.d(TAG, "updateStatusBar: mAnimationController.getAppToAppAnim() is null ");
            return;
        }

        RectF targetRectF = mAnimationController.getAppToAppAnim().getTargetRect();
        if (targetRectF == null || appRectF == null) {
            LogUtils.d(TAG, "updateStatusBar: targetRect is null: " + (targetRectF == null));
            return;
        }

        // Scale and translation map the fake bar from the target rect onto the current app rect.
        // For example, a 1080x2340 target at top 0 and a 540x1170 app rect at top 100 give scaleX
        // = scaleY = 0.5 and transY = 100.
        float appRectWidth = appRectF.right - appRectF.left;
        float appRectHeight = appRectF.bottom - appRectF.top;
        float targetRectWidth = targetRectF.right - targetRectF.left;
        float targetRectHeight = targetRectF.bottom - targetRectF.top;
        // Guards the divisions below, where a zero width or height would give an infinite or NaN
        // scale.
        if (targetRectWidth == 0 || targetRectHeight == 0) {
            LogUtils.d(TAG, "updateStatusBar targetWidth = " + targetRectWidth + ", targetHeight = " + targetRectHeight);
            return;
        }

        // The same delta chosen at trigger time selects the task view, so the fake bar tracks the
        // app being switched to.
        TaskView taskView = overviewInterface.getNearByTaskView(mTaskViewIndexDelta);
        if (taskView == null) {
            LogUtils.d(TAG, "updateStatusBar taskView == null");
            return;
        }

        taskView.getLocationOnScreen(mTaskViewLocation);
        float scaleX;
        float scaleY;
        float transX;
        float transY;
        if (!mBreakFakeStatusBartAnimation) {
            // Horizontal position comes from the task view's on-screen x rather than from
            // appRectF.left.
            transX = mTaskViewLocation[0];
            transY = appRectF.top - targetRectF.top;
            scaleX = appRectWidth / targetRectWidth;
            scaleY = appRectHeight / targetRectHeight;
        } else {
            if (mTmpRect == null) {
                LogUtils.d(TAG, "mTmpRect == null  ");
                scaleX = scaleY = 1.0f;
                transX = transY = 0;
            } else {
                transX = mTmpRect.left;
                transY = mTmpRect.top;
                scaleX = mTmpRect.width() / targetRectWidth;
                scaleY = mTmpRect.height() / targetRectHeight;
            }
        }

        // Without a target set there is no fake status bar surface to move, so the computed
        // transform is dropped and only logged.
        if (recentsAnimationWrapper != null && recentsAnimationWrapper.targetSet != null) {
            clipAnimationHelper.applyRect(recentsAnimationWrapper.targetSet.getFakeStatusBarTarget(),
                    scaleX, scaleY, transX, transY, mCurrentFakeStatusBarAlpha, applier);
        } else {
            LogUtils.i(TAG, "updateStatusBar: mRecentsAnimationWrapper == null " + (recentsAnimationWrapper == null));
        }
    }
}
