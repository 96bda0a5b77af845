/*
 * Adds forwarding on top of the shared swipe detection. Every motion event first goes through the
 * base detector. When the gesture bar for this key area is not disabled, the event is also passed
 * with mDirection to the SystemUI service manager. performFunction only reports a "control_center"
 * gesture to the window alpha controller.
 */
package com.android.quickstep.vivo.consumers;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUIServiceManager;
import com.evmerel.launcher2.window.WindowAlphaController;

/**
 * Input consumer that forwards gestures to the control center.
 */
public class ControlCenterInputConsumer extends CommonInputConsumer {

    private static final String TAG = "ControlCenterInputConsumer";
    private SystemUIServiceManager mSystemUIServiceManager;

    public ControlCenterInputConsumer(Context context, int keyAreaIndex, int direction) {
        super(context, keyAreaIndex, direction);
        mSystemUIServiceManager = SystemUIServiceManager.INSTANCE.get(mContext);
    }

    @Override
    public int getType() {
        return 32768;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        WindowAlphaController.getInstance().onGestureFunction("control_center", this.mKeyAreaIndex);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        super.onMotionEvent(ev);
        if (isDisabled()) {
            return;
        }
        // With a null manager, events are simply not forwarded.
        if (mSystemUIServiceManager != null) {
            mSystemUIServiceManager.onMotionEvent(ev, mDirection);
        }
    }
}
