/*
 * Cell layout variant that adds no behavior of its own: each shorter constructor fills the missing
 * defStyle and resId with 0 and chains to the four-argument constructor, which passes everything
 * to HotseatCellLayout.
 */
package com.evmerel.launcher2.exploredesktop.ui.hotseat;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;

public class ExploreHotseatCellLayout extends HotseatCellLayout {
    public ExploreHotseatCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreHotseatCellLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ExploreHotseatCellLayout(Context context, AttributeSet attrs,
                                    int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
    }
}
