/*
 * Keeps rectangular touch regions keyed by an integer id and finds which region holds a point.
 * setRegion creates a region on first use and afterwards only rewrites its bounds, and setEmpty
 * drops every region.
 */
package com.android.quickstep.vivo.doublegesture.bean;

import android.util.SparseArray;

import com.android.launcher3.util.LogUtils;

public class MultiTouchRegions {
    private static final String TAG = "DG.MultiTouchRegions";

    private SparseArray<TouchRegion> mTouchRegions = new SparseArray<>();

    private TouchRegion getOrCreate(int regionId) {
        TouchRegion touchRegion = mTouchRegions.get(regionId);
        if (touchRegion == null) {
            touchRegion = new TouchRegion(regionId);
            mTouchRegions.put(regionId, touchRegion);
        }
        return touchRegion;
    }

    public void dump() {
        for (int i = 0; i < mTouchRegions.size(); i++) {
            LogUtils.d(TAG, mTouchRegions.valueAt(i) + "");
        }
    }

    /**
     * Logs every region on each call. It then returns the first region, in ascending id order,
     * that contains the point, or null if none does, so overlapping regions resolve to the lower
     * id.
     */
    public TouchRegion getTouchRegion(float x, float y) {
        dump();

        for (int i = 0; i < mTouchRegions.size(); i++) {
            if (mTouchRegions.valueAt(i).contains(x, y)) {
                return mTouchRegions.valueAt(i);
            }
        }
        return null;
    }

    public void setEmpty() {
        mTouchRegions.clear();
    }

    public void setRegion(int regionId, float left, float top, float right, float bottom) {
        getOrCreate(regionId).set(left, top, right, bottom);
    }
}
