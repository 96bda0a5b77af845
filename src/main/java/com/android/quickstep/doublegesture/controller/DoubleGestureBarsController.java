/*
 * Keeps cached enabled or disabled states for the left and right side gesture bars and pushes
 * changes to UpSlideServiceManager as a two-bit mask. Both public methods compare the request with
 * the cached states first and skip the service call when nothing would change.
 */
package com.android.quickstep.doublegesture.controller;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.doublegesture.bean.DoubleGestureBarState;

import launcher.upslide.UpSlideServiceManager;

public class DoubleGestureBarsController {
    private static final String TAG = "DG.BarsController";

    private static final int EDGE_LEFT  = 0;
    private static final int EDGE_RIGHT = 1;

    private static final int ENABLE  = 0;
    private static final int DISABLE = 1;

    private DoubleGestureBarState mLeftBarState;
    private DoubleGestureBarState mRightBarState;

    private UpSlideServiceManager mUpSlideServiceManager;

    public DoubleGestureBarsController() {
        mUpSlideServiceManager = UpSlideServiceManager.getInstance();
    }

    public void disableGestureBar(boolean leftDisable, boolean rightDisable) {
        LogUtils.d(TAG, "disableGestureBar - leftDisable: " + leftDisable + ", rightDisable: " + rightDisable);
        // Equality chains left to right, so each half reads (cached state is DISABLED) ==
        // requested flag; the method returns only when both bars already match the request.
        if (mLeftBarState == DoubleGestureBarState.DISABLED  == leftDisable &&
            mRightBarState == DoubleGestureBarState.DISABLED == rightDisable) {
            return;
        }
        mLeftBarState = leftDisable ? DoubleGestureBarState.DISABLED : DoubleGestureBarState.ENABLED;
        mRightBarState = rightDisable ? DoubleGestureBarState.DISABLED : DoubleGestureBarState.ENABLED;
        mUpSlideServiceManager.setSideGestureBarEnabled(state(leftDisable, rightDisable));
    }

    public void enableGestureBars() {
        if (mLeftBarState == DoubleGestureBarState.ENABLED && mRightBarState == DoubleGestureBarState.ENABLED) {
            return;
        }
        mLeftBarState = DoubleGestureBarState.ENABLED;
        mRightBarState = DoubleGestureBarState.ENABLED;
        mUpSlideServiceManager.setSideGestureBarEnabled(state(false, false));
    }

    /**
     * Bit 0 is the left bar and bit 1 the right bar, each set when that bar is disabled: left only
     * gives 1, right only gives 2, both give 3, neither gives 0.
     */
    private static int state(boolean leftDisable, boolean rightDisable) {
        int state = ENABLE;
        state |= (leftDisable  ? DISABLE : ENABLE) << 0; // left
        state |= (rightDisable ? DISABLE : ENABLE) << 1; // right
        return state;
    }
}
