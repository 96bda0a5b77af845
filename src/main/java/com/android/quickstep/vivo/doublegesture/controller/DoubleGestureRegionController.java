/*
 * Builds edge touch strips of a fixed thickness for a given rotation and reports which strip a
 * point falls in. setupTouchableRegions clears the regions and rebuilds them from the screen size
 * rotated to that frame. reset empties them, so no point matches until the next setup.
 */
package com.android.quickstep.vivo.doublegesture.controller;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_180;

import android.graphics.Point;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.doublegesture.bean.MultiTouchRegions;
import com.android.quickstep.vivo.doublegesture.bean.TouchRegion;
import com.android.quickstep.vivo.doublegesture.bean.TouchableSide;

import java.util.Arrays;

public class DoubleGestureRegionController {
    private static final String TAG = "DG.DoubleGestureRegionController";

    private MultiTouchRegions mMultiTouchRegions;
    private int mTouchSize;
    private Point mScreenSize;

    public DoubleGestureRegionController(int touchSize, Point screenSize) {
        mTouchSize = touchSize;
        mScreenSize = screenSize;
        mMultiTouchRegions = new MultiTouchRegions();
    }

    /**
     * At rotation 0 or 180 the height is the stored y; at 90 or 270 x and y swap, so a 1080x2400
     * size gives a height of 1080.
     */
    private int screenHeight(int vivoRotation) {
        final int navOrientation = vivoRotation;
        return navOrientation == ROTATION_0 || navOrientation == ROTATION_180
                ? mScreenSize.y : mScreenSize.x;
    }

    /**
     * Mirror of screenHeight: a 1080x2400 size at rotation 90 gives a width of 2400.
     */
    private int screenWidth(int vivoRotation) {
        final int navOrientation = vivoRotation;
        return navOrientation == ROTATION_0 || navOrientation == ROTATION_180
                ? mScreenSize.x : mScreenSize.y;
    }

    /**
     * Adds the side ordinal to the rotation modulo 4; for example, LEFT (1) at rotation 3 gives id
     * 0. Within one call, distinct sides always get distinct ids.
     */
    private static int sideToRotation(TouchableSide side, int vivoRoatation) {
        int sideRotation;
        sideRotation = (side.ordinal() + vivoRoatation) % 4;
        return sideRotation;
    }

    public TouchRegion getTouchRegionId(float x, float y) {
        return mMultiTouchRegions.getTouchRegion(x, y);
    }

    public void reset() {
        mMultiTouchRegions.setEmpty();
    }

    /**
     * Coordinates are in the rotated frame. TOP and BOTTOM span the full width and LEFT and RIGHT
     * the full height, each mTouchSize thick; with a size of 60 and a width of 2400, RIGHT covers
     * 2340 to 2400. A repeated side just rewrites the same id.
     */
    public void setupTouchableRegions(int vivoRotation, TouchableSide... touchableSides) {
        mMultiTouchRegions.setEmpty();
        final int screenWidth = screenWidth(vivoRotation);
        final int screenHeight = screenHeight(vivoRotation);
        for (TouchableSide touchableSide : touchableSides) {
            int regionIndex = sideToRotation(touchableSide, vivoRotation);
            switch (touchableSide) {
                case TOP:
                    mMultiTouchRegions.setRegion(regionIndex, 0, 0, screenWidth, mTouchSize);
                    break;
                case RIGHT:
                    mMultiTouchRegions.setRegion(regionIndex,
                            screenWidth - mTouchSize, 0, screenWidth, screenHeight);
                    break;
                case BOTTOM:
                    mMultiTouchRegions.setRegion(regionIndex,
                            0, screenHeight - mTouchSize, screenWidth, screenHeight);
                    break;
                case LEFT:
                    mMultiTouchRegions.setRegion(regionIndex, 0, 0, mTouchSize, screenHeight);
                    break;
            }
        }
        LogUtils.d(TAG, "setupTouchableRegions: " + vivoRotation + ", sides: " + Arrays.toString(touchableSides));
        mMultiTouchRegions.dump();
    }
}
