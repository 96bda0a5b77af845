/*
 * Binds a fixed id to one RectF that is created once and updated in place, so anyone holding
 * region sees later bound changes.
 */
package com.android.quickstep.vivo.doublegesture.bean;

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
     * A null rectangle empties the bounds instead of failing; an empty region contains no point.
     */
    public void set(RectF r) {
        if (r == null) {
            region.setEmpty();
        } else {
            region.set(r);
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
