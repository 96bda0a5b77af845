/*
 * Dock cell layout for the explore screen that adds no behaviour to VSHotseatCellLayout; the
 * shorter constructors fill in 0 for defStyle and then for countXY before reaching the
 * four-argument super constructor.
 */
package com.evmerel.fenvatec.exploredesktop.ui.hotseat;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.fenvatec.ui.hotseat.VSHotseatCellLayout;

public class VSExploreHotseatCellLayout extends VSHotseatCellLayout {
    public VSExploreHotseatCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSExploreHotseatCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSExploreHotseatCellLayout(Context context, AttributeSet attrs, int defStyle, int countXY) {
        super(context, attrs, defStyle, countXY);
    }
}
