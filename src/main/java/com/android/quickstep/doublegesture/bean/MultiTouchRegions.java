/*
 * Keeps touch rectangles keyed by region id and finds which one a point falls in. Setting an id
 * again reuses its region and resizes it, and setEmpty drops all regions.
 */
package com.android.quickstep.doublegesture.bean;

import android.util.SparseArray;

import com.android.launcher3.util.LogUtils;

public class MultiTouchRegions {
    private static final String TAG = "DG.MultiTouchRegions";
    private SparseArray<TouchRegion> mTouchRegions = new SparseArray<>();

    public MultiTouchRegions() {
    }

    private TouchRegion getOrCreate(int regionId) {
        TouchRegion region = mTouchRegions.get(regionId);
        if (region == null) {
            region = new TouchRegion(regionId);
            mTouchRegions.put(regionId, region);
        }
        return region;
    }

    public void dump() {
        for (int i = 0; i < mTouchRegions.size(); i++) {
            LogUtils.d(TAG, "" + mTouchRegions.valueAt(i));
        }
    }

    /**
     * Regions are checked in ascending id order, since SparseArray keeps its keys sorted, so where
     * regions overlap the lowest id wins; returns null when no region holds the point.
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
        TouchRegion region = getOrCreate(regionId);
        region.set(left, top, right, bottom);
    }
}
