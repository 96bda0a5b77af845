package com.android.quickstep.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Surface;

import com.android.quickstep.vivo.VivoDisplayHelper;
import com.evmerel.launcher2.LauncherApplication;

/**
 * Maps between the coordinates of a window shown in one display rotation and those of the home
 * screen in another.
 */
public final class RotateUtil {

    private RotateUtil() {
    }

    /**
     * Adds to the matrix the mapping from a window drawn in windowRotation to the home screen
     * drawn in homeRotation.
     */
    public static void applyWindowToHomeRotation(Matrix matrix, int homeRotation,
            int windowRotation) {
        // Adding 4 keeps the difference non-negative before the %. Example: window 0 and home 3
        // give (0 - 3 + 4) % 4 = 1, ROTATION_90.
        int delta = (windowRotation - homeRotation + 4) % 4;
        if (delta == Surface.ROTATION_0) {
            return;
        }
        // The display size in the window's rotation.
        VivoDisplayHelper displayHelper = VivoDisplayHelper.get(LauncherApplication.getInstance());
        Point realSize = displayHelper.getRealSize();
        // The real size is measured in the current display rotation. Its sides are swapped when
        // the current and window rotations differ in parity.
        boolean currentSwapped = displayHelper.getDisplayRotaion() % 2 != 0;
        boolean windowSwapped = windowRotation % 2 != 0;
        float width = currentSwapped == windowSwapped ? realSize.x : realSize.y;
        float height = currentSwapped == windowSwapped ? realSize.y : realSize.x;
        switch (delta) {
            case Surface.ROTATION_90:
                matrix.postRotate(270);
                // Rotating by 270 maps x to -x on the y axis, so content spans -width to 0. Moving
                // it by the width brings it back to 0 to width.
                matrix.postTranslate(0, width);
                break;
            case Surface.ROTATION_180:
                matrix.postRotate(180);
                // Rotating by 180 negates both axes, so shifting by width and height brings the
                // content back on screen.
                matrix.postTranslate(width, height);
                break;
            case Surface.ROTATION_270:
                matrix.postRotate(90);
                // Rotating by 90 maps y to -y on the x axis. Moving it by the height brings that
                // back to 0 to height.
                matrix.postTranslate(height, 0);
                break;
        }
    }
}
