/*
 * Converts rectangles and touch events between landscape and portrait coordinates for quarter-turn
 * rotations. The rotation-based bounds helpers return shared static rectangles, and the next call
 * in the same direction overwrites them. The other helpers load a row-major array into one shared
 * Matrix, reset it first, add a translation and apply it in place.
 */
package com.android.quickstep.gesture.util;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.Surface;

public class OrientationHandler {

    private static RectF sTmpRectFForP2L = new RectF();
    private static RectF sTmpRectFForL2P = new RectF();

    /**
     * Returns null for null input and the input itself unless the rotation is 1 or 3; otherwise it
     * returns sTmpRectFForL2P. Example for rotation 1 with displayWidth 1080: (100, 200, 300, 400)
     * becomes (1080-400, 100, 1080-200, 300), which is (680, 100, 880, 300).
     */
    public static RectF transformBoundsFromL2P(int rotationWatcherRotation,
            RectF resultBounds,
            float displayWidth, float displayHeight) {
        if (resultBounds == null) {
            return null;
        }

        if (rotationWatcherRotation == 1) {
            sTmpRectFForL2P.left = displayWidth - resultBounds.bottom;
            sTmpRectFForL2P.top = resultBounds.left;
            sTmpRectFForL2P.right = displayWidth - resultBounds.top;
            sTmpRectFForL2P.bottom = resultBounds.right;
            return sTmpRectFForL2P;
        } else if (rotationWatcherRotation == 3) {
            sTmpRectFForL2P.left = resultBounds.top;
            sTmpRectFForL2P.top = displayHeight - resultBounds.right;
            sTmpRectFForL2P.right = resultBounds.bottom;
            sTmpRectFForL2P.bottom = displayHeight - resultBounds.left;
            return sTmpRectFForL2P;
        }

        return resultBounds;
    }

    /**
     * Undoes transformBoundsFromL2P when displayHeight here equals the displayWidth given there.
     * With rotation 1 and a value of 1080, (680, 100, 880, 300) turns back into (100, 200, 300,
     * 400).
     */
    public static RectF transformBoundsFromP2L(int rotationWatcherRotation,
            RectF resultBounds,
            float displayWidth, float displayHeight) {
        if (resultBounds == null) {
            return null;
        }

        if (rotationWatcherRotation == 1) {
            sTmpRectFForP2L.left = resultBounds.top;
            sTmpRectFForP2L.top = displayHeight - resultBounds.right;
            sTmpRectFForP2L.right = resultBounds.bottom;
            sTmpRectFForP2L.bottom = displayHeight - resultBounds.left;
            return sTmpRectFForP2L;
        } else if (rotationWatcherRotation == 3) {
            sTmpRectFForP2L.left = displayWidth - resultBounds.bottom;
            sTmpRectFForP2L.top = resultBounds.left;
            sTmpRectFForP2L.right = displayWidth - resultBounds.top;
            sTmpRectFForP2L.bottom = resultBounds.right;
            return sTmpRectFForP2L;
        }

        return resultBounds;
    }

    //L2P
    private static final Matrix MATRIX = new Matrix();
    /**
     * Gives x' = -y and y' = x. With the translation by displayWidth this becomes x' =
     * displayWidth - y, which is the rotation-1 mapping of transformBoundsFromL2P.
     */
    private static final float[] MATRIX_FOR_ROTATION_90 = {
            0.0f, -1.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };
    private static final float[] MATRIX_FOR_ROTATION_270 = {
            0.0f, 1.0f, 0.0f,
            -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    /**
     * Only Surface.ROTATION_270 selects the 270 values, and every other rotation, 0 included,
     * takes the 90 branch. With displayWidth 1080, a touch at (100, 200) becomes (880, 100).
     */
    public static void transformMotionEventFromL2P(MotionEvent event, int rotationWatcherRotation,
            int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        if (rotationWatcherRotation == Surface.ROTATION_270) {//3
            matrix.setValues(MATRIX_FOR_ROTATION_270);
            matrix.postTranslate(0, displayHeight);
        } else {
            matrix.setValues(MATRIX_FOR_ROTATION_90);
            matrix.postTranslate(displayWidth, 0);
        }
        event.transform(matrix);
    }

    //P2L
    private static final float[] MATRIX_FOR_ROTATION_0_TO_90 = {
            0.0f, 1.0f, 0.0f,
            -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };
    /**
     * Holds the same values as MATRIX_FOR_ROTATION_90, and the 0-to-90 array equals
     * MATRIX_FOR_ROTATION_270.
     */
    private static final float[] MATRIX_FOR_ROTATION_0_TO_270 = {
            0.0f, -1.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    /**
     * Rotates only at rotation 0, mapping (x, y) to (displayHeight - y, x); for example, (100,
     * 200) becomes (2200, 100) with displayHeight 2400. For any other rotation the reset identity
     * matrix leaves the event unchanged.
     */
    public static void transformMotionEventFromP2L270(MotionEvent event, int rotationWatcher,
            int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        if (rotationWatcher == 0) {
            matrix.setValues(MATRIX_FOR_ROTATION_0_TO_270);
            matrix.postTranslate(displayHeight, 0.0F);
        }

        event.transform(matrix);
    }

    public static void transformMotionEventFromP2L90(MotionEvent event, int rotationWatcher,
            int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        if (rotationWatcher == 0) {
            matrix.setValues(MATRIX_FOR_ROTATION_0_TO_90);
            matrix.postTranslate(0, displayWidth);
        }

        event.transform(matrix);
    }

    /**
     * Maps resultBounds in place. Only fromAngle 0 with destAngle 1 or 3 rotates, using the same
     * translations as the 90 and 270 event helpers; every other pair leaves the rectangle
     * unchanged.
     */
    public static void transformBoundsFromP2L(int fromAngle, int destAngle, RectF resultBounds,
            float displayWidth, float displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        if (fromAngle == 0) {
            if (destAngle == 1) {
                matrix.setValues(MATRIX_FOR_ROTATION_0_TO_90);
                matrix.postTranslate(0, displayWidth);
            } else if (destAngle == 3) {
                matrix.setValues(MATRIX_FOR_ROTATION_0_TO_270);
                matrix.postTranslate(displayHeight, 0);
            }
        }
        matrix.mapRect(resultBounds);
    }
}
