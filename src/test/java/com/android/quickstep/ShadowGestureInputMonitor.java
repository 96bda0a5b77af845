package com.android.quickstep;

import android.hardware.input.InputManagerGlobal;
import android.view.IInputMonitorHost;
import android.view.InputChannel;
import android.view.InputMonitor;
import android.view.SurfaceControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/**
 * The input manager as the system gives it to SystemUI's overview service: a gesture monitor for
 * a display (the host's input manager gives none). Its channel carries no events; touches on the
 * gesture bar need a device.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowGestureInputMonitor extends ShadowInputManagerGlobal {
    /**
     * Each call gets a fresh monitor whose channel is never fed.
     */
    @Implementation
    protected InputMonitor monitorGestureInput(String name, int displayId) {
        return new InputMonitor(new InputChannel(), new IInputMonitorHost.Stub() {
            // Pilfering and disposing do nothing, so the service's calls on the monitor neither
            // fail nor take effect.
            @Override
            public void pilferPointers() {
            }

            @Override
            public void dispose() {
            }
        }, new SurfaceControl());
    }
}
