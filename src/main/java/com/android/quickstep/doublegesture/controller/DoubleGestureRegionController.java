package com.android.quickstep.doublegesture.controller;

import android.graphics.Point;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.doublegesture.bean.MultiTouchRegions;
import com.android.quickstep.doublegesture.bean.TouchRegion;
import com.android.quickstep.doublegesture.bean.TouchableSide;

import java.util.Arrays;

/**
 * Keeps the touch regions along the screen edges, sized for the current display rotation.
 */
public class DoubleGestureRegionController {
    private final static String TAG = "DG.DoubleGestureRegionController";

    private Point mScreenSize;
    private int mTouchSize;
    private MultiTouchRegions mMultiTouchRegions;

    public DoubleGestureRegionController(int regionSize, Point screenSize) {
        mTouchSize = regionSize;
        mScreenSize = screenSize;
        mMultiTouchRegions = new MultiTouchRegions();
    }

    private int screenHeight(int rotation) {
        // Rotations 1 and 3 swap the natural axes, so height comes from the x size there.
        return (rotation == 0 || rotation == 2) ? mScreenSize.y : mScreenSize.x;
    }

    private int screenWidth(int rotation) {
        return (rotation == 0 || rotation == 2) ? mScreenSize.x : mScreenSize.y;
    }

    /**
     * Maps a side relative to the display to an absolute slot, for example TOP (ordinal 1) at
     * rotation 3 gives (1 + 3) % 4 = 0. This relies on TouchableSide declaring its four constants
     * in rotation order.
     */
    private static int sideToRotation(TouchableSide side, int baseRotation) {
        return (side.ordinal() + baseRotation) % 4;
    }

    /**
     * Get enable touchable region id
     * @param x the x of the touch point
     * @param y the y of the touch point
     * @return the touch region at the point(x, y).
     */
    public TouchRegion getTouchRegionId(float x, float y) {
        return mMultiTouchRegions.getTouchRegion(x, y);
    }

    public void reset() {
        mMultiTouchRegions.setEmpty();
    }

    /**
     * Setup multi-touch regions on screen side
     * rotation: the display is being rotation
     * sides: the valid sides, it is relative side base on the rotation
     */
    public void setupTouchableRegions(int rotation, TouchableSide... sides) {
        // Regions from the previous rotation are cleared first, so sides that are not passed this
        // time stop taking touches.
        mMultiTouchRegions.setEmpty();
        int w = screenWidth(rotation);
        int h = screenHeight(rotation);
        for (TouchableSide side : sides) {
            int targetRotation = sideToRotation(side, rotation);
            switch (side) {
                case LEFT:
                    mMultiTouchRegions.setRegion(targetRotation, 0, 0, mTouchSize, h);
                    break;
                case TOP:
                    mMultiTouchRegions.setRegion(targetRotation, 0, 0, w, mTouchSize);
                    break;
                case RIGHT:
                    // Strips are mTouchSize thick and span the full rotated edge, for example on a
                    // 1080 x 2400 screen at rotation 0 with size 40, RIGHT covers x 1040 to 1080
                    // and y 0 to 2400.
                    mMultiTouchRegions.setRegion(targetRotation, w - mTouchSize, 0, w, h);
                    break;
                case BOTTOM:
                    mMultiTouchRegions.setRegion(targetRotation, 0, h - mTouchSize, w, h);
                    break;
            }
        }
        LogUtils.d(TAG, "setupTouchableRegions: " + rotation + ", sides: " + Arrays.toString(sides));
        mMultiTouchRegions.dump();
    }
}
