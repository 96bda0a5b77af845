/*
 * Gesture-bar consumer for the control center: its action plays the control_center bar animation.
 * Each motion event is first handled by CommonInputConsumer, then passed with mDirection to
 * UpSlideServiceManager, unless the consumer reports itself disabled.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;

import launcher.upslide.UpSlideServiceManager;

public class ShortcutCenterInputConsumer extends CommonInputConsumer {

    private static final String TAG = "ShortcutCenterInputConsumer";

    public ShortcutCenterInputConsumer(Context context, int keyAreaIndex, int direction) {
        super(context, keyAreaIndex, direction);
    }

    @Override
    public int getType() {
        return 65536;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation(
                "control_center", mKeyAreaIndex);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        super.onMotionEvent(ev);
        // Checked after the superclass call, so it reflects any state that call just changed for
        // this event.
        if (isDisabled()) {
            return;
        }

        UpSlideServiceManager.getInstance()
                .dispatchMotionEvent(ev, mDirection);
    }
}
