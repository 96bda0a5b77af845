/*
 * Turns the touch events of one swipe into button states for MultiWindowGestureUiHelper and, once
 * the gesture is paused, into an end target. The constructor fixes the support flag for the top
 * task and gives the shared MultiGestureCalculator the screen size in the orientation touches
 * arrive in. handleTouchEvent classifies each event and updates the UI, and up or cancel finishes
 * it and runs hideBlurIfNeed. setIsPaused gates the checked states and the end target, and a
 * started app-to-app animation switches the feature off for the rest of the handler's life.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.views.TransitionBlurView;

public class MultiWindowGestureHandler implements IMultiWindowGestureHandler{

    protected static final boolean DEBUG = false;
    private static final String TAG = "MultiWindowGestureHandler";
    /**
     * Holds the zone of the last handled event while supported. It starts as NO_ICON and is read
     * by calculateGestureEndTarget and shouldShowBlurView.
     */
    private MultiWindowGestureArea mMultiWindowGestureArea = MultiWindowGestureArea.NO_ICON;
    private MultiWindowGestureArea mPreMultiWindowGestureArea;
    private MultiGestureCalculator mMultiGestureCalculator;
    private MultiWindowGestureUiHelper mUiHelper;
    /**
     * Set only through setIsPaused. Checked zones are neither shown nor turned into end targets
     * while it is false.
     */
    private boolean mGestureIsPaused;

    private Context mContext;
    private int mMultiWindowGestureFlag;

    public MultiWindowGestureHandler(Context context, ActivityManager.RunningTaskInfo topActivity) {
        mContext = context;
        mMultiGestureCalculator = MultiGestureCalculator.getInstance(context);
        mMultiWindowGestureFlag = MultiGestureCalculator.getMultiWindowGestureFlag(mContext, topActivity);
        mUiHelper = MultiWindowGestureUiHelper.getInstance(mContext);
        int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        int touchRotation = DoubleGestureManager.getInstance().getTouchRotation();
        LogUtils.i(TAG, "MultiWindowGestureHandler displayRotation = " + displayRotaion + ", touchRotation = " + touchRotation);
        // A touch rotation of -1 falls back to the display rotation.
        if (touchRotation == -1) {
            touchRotation = displayRotaion;
        }
        mUiHelper.setMultiWindowGestureFlag(mMultiWindowGestureFlag, touchRotation);
        Point realSize = VivoDisplayHelper.get(mContext).getRealSize();
        float width;
        float height;
        // When the two rotations differ, the real size is swapped so the calculator matches the
        // touch coordinates. For example, 1080x2400 becomes width 2400 and height 1080, which the
        // calculator then treats as landscape.
        if (touchRotation == -1 || touchRotation == displayRotaion) {
            width = realSize.x;
            height = realSize.y;
        } else {
            width = realSize.y;
            height = realSize.x;
        }
        updateHomeBounds(width, height);
    }

    /**
     * Returns early when there is no blur view, when it is not visible, or when flag 256 is not
     * showing. If other flags are showing as well, only flag 256 is hidden, at once. Otherwise
     * animateBlurView runs for flag 256 from the rect start clarity (0f without dynamic blur) and
     * 1f, and its callback hides the flag.
     */
    private void hideBlurIfNeed() {
        LogUtils.d(TAG, "hideBlurIfNeed: ");
        boolean stateEnable = Constants.SUPPORT_DYNAMIC_BLUR;
        TransitionBlurView transitionBlurView =
                VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();

        if (transitionBlurView == null) {
            LogUtils.d(TAG, "hideBlurIfNeed: blurView == null");
            return;
        }

        if (transitionBlurView.getVisibility() != View.VISIBLE) {
            LogUtils.d(TAG, "hideBlurIfNeed don't need show , return");
            return;
        }

        if (!transitionBlurView.isFlagShowing(256)) {
            LogUtils.d(TAG, "hideBlurIfNeed flag don't contain FLAG_START_MULTI_WINDOW");
            return;
        }

        if (!transitionBlurView.containOnlyFlag(256)) {
            LogUtils.d(TAG, "hideBlurIfNeed: TransitionBlurView contain other flag");
            transitionBlurView.hide(256);
            return;
        }

        transitionBlurView.animateBlurView(256, stateEnable
                ? SelriLioProvider.get(mContext).getRectStartBlurClarity()
                : 0f, 1f, 400, Interpolators.BACK_BLUR, () -> {
            if (transitionBlurView != null) {
                transitionBlurView.hide(256);
            }
        }).start();
        LogUtils.d(TAG, "hideBlurIfNeed: real start");
    }

    /**
     * Replaces the caller's target only while paused and supported, using the zone from the last
     * handled event.
     */
    @Override
    public GestureEndTarget calculateGestureEndTarget(GestureEndTarget gestureEndTarget){
        if (mGestureIsPaused && supportMultiWindowGesture()) {
            return mMultiGestureCalculator
                    .calculateGestureEndTarget(mMultiWindowGestureArea, gestureEndTarget);
        }
        return gestureEndTarget;
    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
        if (supportMultiWindowGesture()) {
            mMultiWindowGestureArea =
                    mMultiGestureCalculator.calculateTopGestureArea(event, mMultiWindowGestureFlag);
            ButtonScaleInfo buttonScaleInfo = mMultiGestureCalculator.calculateButtonScale(event);
            // On down only NO_ICON changes the UI; other zones wait for the first move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mMultiWindowGestureArea == MultiWindowGestureArea.NO_ICON) {
                    mUiHelper.setNoShowButtonStatus();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                switch (mMultiWindowGestureArea) {
                    case NO_ICON:
                        mUiHelper.setNoShowButtonStatus();
                        break;
                    case SHOW_ICON_BACKGROUND:
                        mUiHelper.setShowBackgroundStatus();
                        break;
                    case SHOW_ICON_CONTENT:
                    case HOME:
                        mUiHelper.setShowBackgroundAndIconStatus();
                        break;
                    // Checked zones change the UI only while paused, so before the pause the
                    // buttons keep their previous state.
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
                    default:
                        break;
                }
                // Scales follow the finger only in zones with unchecked visible buttons; NO_ICON
                // and the checked zones keep the last scale.
                if (mMultiWindowGestureArea != MultiWindowGestureArea.NO_ICON
                        && mMultiWindowGestureArea != MultiWindowGestureArea.SMALL_WINDOW_CHECKED
                        && mMultiWindowGestureArea != MultiWindowGestureArea.SPLIT_SCREEN_CHECKED
                        && event.getAction() == MotionEvent.ACTION_MOVE) {
                    mUiHelper.updateBtnScale(buttonScaleInfo);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mUiHelper.setFinishStatus();
                hideBlurIfNeed();
            }
            mPreMultiWindowGestureArea = mMultiWindowGestureArea;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mUiHelper.setFinishStatus();
            hideBlurIfNeed();
        }
    }

    /**
     * A true value clears the flag for good, so supportMultiWindowGesture stays false afterwards;
     * false changes nothing.
     */
    @Override
    public void isAppToAppAnimationRunning(boolean mStarted) {
        if (mStarted) {
            mMultiWindowGestureFlag = MultiGestureCalculator.NOT_SUPPORT_MULTI_WINDOW_GESTURE;
        }
    }

    @Override
    public void setIsPaused(boolean paused) {
        mGestureIsPaused = paused;
    }

    /**
     * True only for zones above half the screen height: HOME and the two checked zones.
     */
    public boolean shouldShowBlurView(){
        LogUtils.d(TAG, "shouldShowBlurView: " + mMultiWindowGestureArea);
        return supportMultiWindowGesture()
                && (mMultiWindowGestureArea == MultiWindowGestureArea.HOME
                || mMultiWindowGestureArea == MultiWindowGestureArea.SMALL_WINDOW_CHECKED
                || mMultiWindowGestureArea == MultiWindowGestureArea.SPLIT_SCREEN_CHECKED);
    }

    @Override
    public void showBlurIfNeed(float endAlpha) {
        LogUtils.d(TAG, "showBlurIfNeed: ");
        if (shouldShowBlurView()) {
            TransitionBlurView transitionBlurView =
                    VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
            // Nothing happens when the blur view is missing or flag 256 already shows. An endAlpha
            // of 1f, or a view that is already visible, shows the flag at once; otherwise
            // animateBlurView runs from 1f to endAlpha.
            if (transitionBlurView == null || transitionBlurView.isFlagShowing(256)) {
                LogUtils.d(TAG, "showBlurIfNeed: " + transitionBlurView);
                if (transitionBlurView != null) {
                    LogUtils.d(TAG, "showBlurIfNeed: isFlagShowing" + transitionBlurView.isFlagShowing(256));
                }
                return;
            }
            if (1f == endAlpha || transitionBlurView.getVisibility() == View.VISIBLE) {
                transitionBlurView.show(256);
            } else {
                transitionBlurView.animateBlurView(256,1f,
                        endAlpha, 400, Interpolators.ENTER_BACKSTAGE, null).start();
            }
        }
    }

    public boolean supportMultiWindowGesture() {
        return mMultiWindowGestureFlag != MultiGestureCalculator.NOT_SUPPORT_MULTI_WINDOW_GESTURE;
    }

    /**
     * Changes the shared calculator instance, so the new bounds apply to every handler.
     */
    @Override
    public void updateHomeBounds(float width, float height) {
        mMultiGestureCalculator.updateHomeBounds(width, height);
    }
}
