/*
 * Stand-in for com.android.systemui.shared.system.SurfaceControlCompat from the platform's
 * recents library (SystemUI's shared lib, served by no registry): a holder of a SurfaceControl,
 * and a screenshot of the default display through the platform's ScreenCapture.
 */
package com.android.systemui.shared.system;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.SurfaceControl;
import android.window.ScreenCapture;

public class SurfaceControlCompat {

    final SurfaceControl mSurfaceControl;

    public SurfaceControlCompat(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }

    /**
     * Whether the surface is gone (released or never made valid).
     */
    public boolean isReleased() {
        return mSurfaceControl == null || !mSurfaceControl.isValid();
    }

    /**
     * A screenshot of the default display scaled to the given size, or null when the platform
     * gives none.
     */
    public static Bitmap screenshot(int width, int height) {
        IBinder displayToken = getInternalDisplayToken();
        if (displayToken == null) {
            return null;
        }
        ScreenCapture.DisplayCaptureArgs args =
                new ScreenCapture.DisplayCaptureArgs.Builder(displayToken)
                        .setSourceCrop(new Rect())
                        .setSize(width, height)
                        .build();
        ScreenCapture.ScreenshotHardwareBuffer buffer = ScreenCapture.captureDisplay(args);
        return buffer == null ? null : buffer.asBitmap();
    }

    /**
     * The default display's token, as the platform's screenshot helper takes it
     * (SurfaceControl.getInternalDisplayToken); null where the host has none.
     */
    private static IBinder getInternalDisplayToken() {
        try {
            return (IBinder) SurfaceControl.class.getMethod("getInternalDisplayToken").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
