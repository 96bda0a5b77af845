/*
 * Stand-in for com.android.systemui.shared.system.InputMonitorCompat from the platform's recents
 * library (served by no registry): a gesture input monitor on a display, through the framework's
 * InputManagerGlobal.
 */
package com.android.systemui.shared.system;

import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.Choreographer;
import android.view.InputMonitor;

public class InputMonitorCompat {

    private final InputMonitor mInputMonitor;

    /**
     * Monitors the display's touches under the given name.
     */
    public InputMonitorCompat(String name, int displayId) {
        mInputMonitor = InputManagerGlobal.getInstance().monitorGestureInput(name, displayId);
    }

    /**
     * Takes the current pointers away from the windows they went to.
     */
    public void pilferPointers() {
        mInputMonitor.pilferPointers();
    }

    public void dispose() {
        mInputMonitor.dispose();
    }

    /**
     * A receiver of the monitor's events on the given looper.
     */
    public InputChannelCompat.InputEventReceiver getInputReceiver(Looper looper,
            Choreographer choreographer, InputChannelCompat.InputEventListener listener) {
        return new InputChannelCompat.InputEventReceiver(mInputMonitor.getInputChannel(), looper,
                choreographer, listener);
    }
}
