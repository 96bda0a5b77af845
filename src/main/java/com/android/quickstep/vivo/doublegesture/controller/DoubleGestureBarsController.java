/*
 * Tells the window alpha controller which side gesture bars to disable. It packs the left and
 * right flags into one int and caches the last states sent, so a repeated request makes no call.
 * Both states start unset; disableGestureBar treats unset as not disabled, and enableGestureBars
 * treats it as a change.
 */
package com.android.quickstep.vivo.doublegesture.controller;

import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureBarState.DISABLED;
import static com.android.quickstep.vivo.doublegesture.bean.DoubleGestureBarState.ENABLED;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureBarState;
import com.evmerel.launcher2.upslide.WindowAlphaController;

public class DoubleGestureBarsController {
    private static final String TAG = "DG.BarsController";

    private static final int ENABLE = 0;
    private static final int DISABLE = 1;

    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;

    private WindowAlphaController mUpSlideServiceManager;
    private DoubleGestureBarState mLeftBarState;
    private DoubleGestureBarState mRightBarState;

    public DoubleGestureBarsController() {
        mUpSlideServiceManager = WindowAlphaController.getInstance();
    }

    /**
     * Bit 0 is the left edge and bit 1 the right, each set when disabled: left only gives 1, right
     * only gives 2, both give 3 and neither gives 0.
     */
    private static int state(boolean disableLeft, boolean disableRight) {
        int state = ENABLE;
        state |= (disableLeft ? DISABLE : ENABLE) << EDGE_LEFT;
        state |= (disableRight ? DISABLE : ENABLE) << EDGE_RIGHT;
        return state;
    }

    /**
     * Returns early when the cached states already match. Because an unset state counts as not
     * disabled, a first call of (false, false) sends nothing.
     */
    public void disableGestureBar(boolean disableLeft, boolean disableRight) {
        LogUtils.d(TAG, "disableGestureBar - leftDisable: " + disableLeft + ", rightDisable: " + disableRight);
        if ((mLeftBarState == DISABLED) == disableLeft
                && (mRightBarState == DISABLED) == disableRight) {
            return;
        }
        mLeftBarState = (disableLeft ? DISABLED : ENABLED);
        mRightBarState = (disableRight ? DISABLED : ENABLED);
        mUpSlideServiceManager.setGestureBarsState(state(disableLeft, disableRight));

    }

    /**
     * Sends 0 unless both states are already ENABLED, so a call from the unset start state does
     * reach the controller.
     */
    public void enableGestureBars() {

        if (mLeftBarState == ENABLED
                && mRightBarState == ENABLED) {
            return;
        }
        mLeftBarState = (ENABLED);
        mRightBarState = (ENABLED);
        mUpSlideServiceManager.setGestureBarsState(state(false, false));

    }
}
