/*
 * Runs the shared swipe detection on every event, like the control center consumer. Unless the key
 * area is disabled, it forwards the event with mDirection to the window alpha controller.
 * performFunction reports a "control_center" gesture for the key area.
 */
package com.android.quickstep.vivo.consumers;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.window.WindowAlphaController;

/**
 * Input consumer for shortcut center
 */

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
        WindowAlphaController.getInstance().onGestureFunction("control_center", this.mKeyAreaIndex);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        super.onMotionEvent(ev);
        if (isDisabled()) {
            return;
        }
        // Forwarding happens after super.onMotionEvent, so performFunction may already have run
        // for this same event.
        WindowAlphaController.getInstance().onMotionEvent(ev, mDirection);
    }
}
