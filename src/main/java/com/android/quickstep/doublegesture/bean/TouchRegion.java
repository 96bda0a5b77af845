/*
 * One rectangle tagged with a region id, used to hit-test touch points.
 */
package com.android.quickstep.doublegesture.bean;

import android.graphics.RectF;

public class TouchRegion {
    public final int regionId;
    public final RectF region;

    public TouchRegion(int regionId) {
        this.regionId = regionId;
        this.region = new RectF();
    }

    public boolean contains(float x, float y) {
        return region.contains(x, y);
    }

    public void set(float left, float top, float right, float bottom) {
        region.set(left, top, right, bottom);
    }

    /**
     * A null rectangle empties the region, and an empty RectF contains no point, so the region can
     * then never be hit.
     */
    public void set(RectF newRect) {
        if (newRect == null) {
            region.setEmpty();
        } else {
            region.set(newRect);
        }
    }

    public void setEmpty() {
        region.setEmpty();
    }

    @Override
    public String toString() {
        return "TouchRegion{" +
                "regionId=" + regionId +
                ", region=" + region +
                '}';
    }
}
