/*
 * A LinearLayout that reports no overlapping rendering. When its alpha is below 1, Android can
 * then apply the alpha to each child directly instead of first drawing the group into an offscreen
 * buffer.
 */
package com.android.quickstep.vivo.recents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphaOptimizeLinearLayout extends LinearLayout {
    public AlphaOptimizeLinearLayout(Context context) {
        super(context);
    }

    public AlphaOptimizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaOptimizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlphaOptimizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false draws correctly only while children do not overlap; overlapping children
     * would show through each other at partial alpha.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
