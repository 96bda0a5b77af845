/*
 * Drives the multi-window gesture for one swipe. Each touch is turned into an area and button
 * scales by the shared calculator and passed to the UI helper as a state, and a blur view is shown
 * or hidden under its own flag. The constructor fixes the gesture flag for the task and sets the
 * calculator's bounds. While the flag is zero, including after an app-to-app animation clears it,
 * only the finish state and blur hiding still run on up or cancel. Selecting small window or split
 * screen, on move and as the end target, needs the paused state set through setIsPaused.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.views.TransitionBlurView;

public class MultiWindowGestureHandler implements IMultiWindowGestureHandler {

    protected static final boolean DEBUG = false;
    private static final String TAG = "MultiWindowGestureHandler";
    /**
     * Flag under which this class shows and hides the blur view, kept apart from any other flags
     * the view carries.
     */
    private static final int FLAG_START_MULTI_WINDOW = 256;
    private Context mContext;
    /**
     * Last area computed from a touch; it starts at NO_ICON and is read by the end-target and blur
     * checks.
     */
    private MultiWindowGestureArea mMultiWindowGestureArea = MultiWindowGestureArea.NO_ICON;
    private MultiWindowGestureArea mPreMultiWindowGestureArea;
    private int mMultiWindowGestureFlag;
    /**
     * Checked areas only take effect while this is true.
     */
    private boolean mGestureIsPaused;
    private MultiWindowGestureUiHelper mUiHelper;
    private MultiGestureCalculator mMultiGestureCalculator;

    /**
     * The touch rotation wins unless it is -1. When it differs from the display rotation, the real
     * display size is swapped so the bounds match the touch coordinates; a 1080x2400 display then
     * gives bounds of 2400x1080.
     */
    public MultiWindowGestureHandler(Context context, ActivityManager.RunningTaskInfo recentTaskInfo) {
        mContext = context;
        mMultiGestureCalculator = MultiGestureCalculator.getInstance(context);
        mMultiWindowGestureFlag = MultiGestureCalculator.getMultiWindowGestureFlag(mContext, recentTaskInfo);
        mUiHelper = MultiWindowGestureUiHelper.getInstance(mContext);
        int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        int touchDisplayRotaion = DoubleGestureManager.getInstance().getTouchRotation();
        LogUtils.i(TAG, "MultiWindowGestureHandler displayRotation = " + displayRotaion + ", touchRotation = " + touchDisplayRotaion);
        int rotation = touchDisplayRotaion != -1 ? touchDisplayRotaion : displayRotaion;
        mUiHelper.setMultiWindowGestureFlag(mMultiWindowGestureFlag, rotation);
        Point point = VivoDisplayHelper.get(mContext).getRealSize();
        if (touchDisplayRotaion == -1 || touchDisplayRotaion == displayRotaion) {
            updateHomeBounds(point.x, point.y);
        } else {
            updateHomeBounds(point.y, point.x);
        }
    }

    /**
     * Acts only when the blur is visible and showing this class's flag. If other flags are showing
     * too, it just drops this flag without animating, so their blur stays. Otherwise it animates
     * between a start value and 1 over 400 ms and hides the flag when the animation ends.
     */
    private void hideBlurIfNeed() {
        LogUtils.d(TAG, "hideBlurIfNeed: ");
        boolean isSupportDynamic = Constants.SUPPORT_DYNAMIC_BLUR;
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (blurView == null) {
            LogUtils.d(TAG, "hideBlurIfNeed: blurView == null");
            return;
        }
        if (blurView.getVisibility() != View.VISIBLE) {
            LogUtils.d(TAG, "hideBlurIfNeed don't need show , return");
            return;
        }
        if (!blurView.isFlagShowing(FLAG_START_MULTI_WINDOW)) {
            LogUtils.d(TAG, "hideBlurIfNeed flag don't contain FLAG_START_MULTI_WINDOW");
            return;
        }

        if (!blurView.containOnlyFlag(FLAG_START_MULTI_WINDOW)) {
            LogUtils.d(TAG, "hideBlurIfNeed: TransitionBlurView contain other flag");
            blurView.hide(FLAG_START_MULTI_WINDOW);
            return;
        }
        // The start value is the provider's start clarity with dynamic blur, otherwise 0.
        float originValue = isSupportDynamic ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0;
        blurView.animateBlurView(
                FLAG_START_MULTI_WINDOW,
                originValue,
                1f,
                400L,
                Interpolators.BACK_BLUR,
                () -> {
                    if (blurView != null) {
                        blurView.hide(FLAG_START_MULTI_WINDOW);
                    }
                }
        ).start();
        LogUtils.d(TAG, "hideBlurIfNeed: real start");

    }

    /**
     * Overrides the target only while paused and supported, by mapping the last computed area.
     */
    @Override
    public GestureEndTarget calculateGestureEndTarget(GestureEndTarget target) {
        if (mGestureIsPaused && supportMultiWindowGesture()) {
            return mMultiGestureCalculator.calculateGestureEndTarget(mMultiWindowGestureArea, target);
        }
        return target;
    }

    @Override
    public void handleTouchEvent(MotionEvent motionEvent) {
        if (!supportMultiWindowGesture()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                mUiHelper.setFinishStatus();
                hideBlurIfNeed();
            }
            return;
        }
        mMultiWindowGestureArea = mMultiGestureCalculator.calculateTopGestureArea(motionEvent, mMultiWindowGestureFlag);
        ButtonScaleInfo info = mMultiGestureCalculator.calculateButtonScale(motionEvent);

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // On down, only NO_ICON changes the UI; other areas wait for the first move.
            if (mMultiWindowGestureArea == MultiWindowGestureArea.NO_ICON) {
                mUiHelper.setNoShowButtonStatus();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // HOME uses the same state as SHOW_ICON_CONTENT; checked areas set nothing unless the
            // gesture is paused.
            switch (mMultiWindowGestureArea) {
                case NO_ICON:
                    mUiHelper.setNoShowButtonStatus();
                    break;
                case SHOW_ICON_BACKGROUND:
                    mUiHelper.setShowBackgroundStatus();
                    break;
                case HOME:
                case SHOW_ICON_CONTENT:
                    mUiHelper.setShowBackgroundAndIconStatus();
                    break;
                case SMALL_WINDOW_CHECKED:
                    if (mGestureIsPaused) {
                        mUiHelper.setSmallWindowCheckedStatus();
                    }
                    break;
                case SPLIT_SCREEN_CHECKED:
                    if (mGestureIsPaused) {
                        mUiHelper.setSplitScreenCheckedStatus();
                    }
                    break;
            }
            // Scales are applied only in areas where buttons show without a selection.
            if (mMultiWindowGestureArea != MultiWindowGestureArea.NO_ICON
                    && mMultiWindowGestureArea != MultiWindowGestureArea.SMALL_WINDOW_CHECKED
                    && mMultiWindowGestureArea != MultiWindowGestureArea.SPLIT_SCREEN_CHECKED
                    && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mUiHelper.updateBtnScale(info);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            mUiHelper.setFinishStatus();
            hideBlurIfNeed();
        }
        mPreMultiWindowGestureArea = mMultiWindowGestureArea;
    }

    @Override
    public void isAppToAppAnimationRunning(boolean isAppToAppAnimationRunning) {
        if (isAppToAppAnimationRunning) {
            mMultiWindowGestureFlag = MultiGestureCalculator.NOT_SUPPORT_MULTI_WINDOW_GESTURE;
        }

    }

    @Override
    public void onAnimationEnd() {
        mUiHelper.onAnimationEnd();
    }

    @Override
    public void onAppToHomeStart() {
        mUiHelper.onAppToHomeStart();
    }

    @Override
    public void onGestureStarted() {
        mUiHelper.onGestureStarted();
    }

    @Override
    public void setIsPaused(boolean isPaused) {
        mGestureIsPaused = isPaused;
    }

    /**
     * True only for a supported gesture whose last area is above half the screen: HOME or a
     * checked area.
     */
    public boolean shouldShowBlurView() {
        LogUtils.d(TAG, "shouldShowBlurView: " + mMultiWindowGestureArea);
        if (!supportMultiWindowGesture()) {
            return false;
        }
        return mMultiWindowGestureArea == MultiWindowGestureArea.HOME ||
                mMultiWindowGestureArea == MultiWindowGestureArea.SMALL_WINDOW_CHECKED ||
                mMultiWindowGestureArea == MultiWindowGestureArea.SPLIT_SCREEN_CHECKED;
    }

    @Override
    public void showBlurIfNeed(float targetAlpha) {
        LogUtils.d(TAG, "showBlurIfNeed: ");
        if (!shouldShowBlurView()) {
            return;
        }
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (blurView != null && !blurView.isFlagShowing(FLAG_START_MULTI_WINDOW)) {
            if (1.0f != targetAlpha && blurView.getVisibility() != View.VISIBLE) {
                blurView.animateBlurView(
                        FLAG_START_MULTI_WINDOW,
                        1.0f,
                        targetAlpha,
                        400L,
                        Interpolators.ENTER_BACKSTAGE,
                        null
                ).start();
            } else {
                blurView.show(FLAG_START_MULTI_WINDOW);
            }
        } else {
            LogUtils.d(TAG, "showBlurIfNeed: " + blurView);
            if (blurView != null) {
                LogUtils.d(TAG, "showBlurIfNeed: isFlagShowing" + blurView.isFlagShowing(FLAG_START_MULTI_WINDOW));
            }
        }
    }

    @Override
    public void updateHomeBounds(float width, float height) {
        mMultiGestureCalculator.updateHomeBounds(width, height);
    }

    /**
     * Any non-zero flag counts, so a task that allows just one of the two gestures still gets full
     * touch handling.
     */
    public boolean supportMultiWindowGesture() {
        return mMultiWindowGestureFlag != MultiGestureCalculator.NOT_SUPPORT_MULTI_WINDOW_GESTURE;
    }
}
