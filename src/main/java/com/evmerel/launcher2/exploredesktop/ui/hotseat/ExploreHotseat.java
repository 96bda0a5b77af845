/*
 * Hotseat subclass that adds no behavior of its own; both constructors pass their arguments
 * unchanged to Hotseat.
 */
package com.evmerel.launcher2.exploredesktop.ui.hotseat;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.ui.hotseat.Hotseat;

public class ExploreHotseat extends Hotseat {
    public ExploreHotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExploreHotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
