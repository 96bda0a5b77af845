/*
 * Home gesture area. The base class detects the swipe with a fixed 45 degree split, and
 * performFunction then decides how to go home from System UI state captured in the constructor.
 * The flags and IME visibility are read once, so the decision reflects the state when the consumer
 * was created, not when the swipe ends. performFunction may collapse the control center, only log,
 * or inject a home navigation, and always triggers the home gesture bar animation.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUIServiceManager;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.vivo.NavigationEventInjectHelper;

import launcher.upslide.UpSlideServiceManager;

/**
 * Input consumer for quickstep which allows sending the home intent.
 */
public class HomeOnlyInputConsumer extends CommonInputConsumer {

    private static final String TAG = "HomeOnlyInputConsumer";
    private static final int MIN_DISTANCE_DP = 40;

    // The index of home area
    private static final int HOME_KEY_INDEX = 1;

    private boolean mScreenPinningWhenDown = false;
    private boolean mIsStatusBarExpand = false;
    private boolean mIsImeVisibility;
    private boolean mIsControlCenterExpanded = false;
    private SystemUIServiceManager mSystemUIServiceManager;


    public HomeOnlyInputConsumer(Context context, int sysuiStateFlags,
            boolean isImeVisibility, int direction) {
        this(context, /*isTwoPanels*/ false,
                sysuiStateFlags, isImeVisibility, direction);
    }

    public HomeOnlyInputConsumer(Context context,
            boolean isTwoPanels, int sysuiStateFlags, boolean isImeVisibility, int direction) {
        super(context, HOME_KEY_INDEX, direction);
        mContext = context;
        mIsImeVisibility = isImeVisibility;
        // Flag value 1 sets the pinning flag, 4 the status-bar flag and 0x800 the control-center
        // flag; other bits are ignored.
        mScreenPinningWhenDown = (sysuiStateFlags & 1) != 0;
        mIsStatusBarExpand = (sysuiStateFlags & 4) != 0;
        mIsControlCenterExpanded = (sysuiStateFlags & 0x800) != 0;
        mSystemUIServiceManager = SystemUIServiceManager.INSTANCE.get(context);
    }

    @Override
    public int getType() {
        return 512;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction "
                + " ,mScreenPinningWhenDown = " + mScreenPinningWhenDown
                + " ,mIsControlCenterExpanded = " + mIsControlCenterExpanded
                + " ,mIsImeVisibility = " + mIsImeVisibility
                + " ,mIsStatusBarExpand = " + mIsStatusBarExpand);
        // Pinning is handled first and does not stop the branches below.
        if (mScreenPinningWhenDown && mSystemUIServiceManager != null) {
            mSystemUIServiceManager.handleScreenPinningForHome();
        }

        // Example: with only flag 4 set and the IME visible, shouldSendHomeEvent is true and the
        // control center is collapsed, so home is injected. With flag 4 and no IME, the next
        // branch only logs.
        if (shouldSendHomeEvent()) {
            if (!mIsControlCenterExpanded) {
                NavigationEventInjectHelper.getInstance(mContext).goHome();
            } else if (mSystemUIServiceManager != null) {
                mSystemUIServiceManager.setVivoQSCenterWindowExpand(false);
            } else {
                NavigationEventInjectHelper.getInstance(mContext).goHome();
            }
        } else if (CustomManager.getInstance(mContext).isHomeForbid()
                || mScreenPinningWhenDown || mIsStatusBarExpand) {
            LogUtils.i(TAG, "performFunction-2");
        } else {
            NavigationEventInjectHelper.getInstance(mContext).goHome();
        }
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("home", HOME_KEY_INDEX);
    }

    /**
     * if control center expanded or status bar expanded with ime visibility. send home event
     */
    public boolean shouldSendHomeEvent() {
        return mIsControlCenterExpanded || (mIsStatusBarExpand && mIsImeVisibility);
    }

    @Override
    public void updateSwipeAngle(int direction) {
        mHorizontalSwipeAngle = HORIZONTAL_SWIPE_ANGLE;
    }
}
