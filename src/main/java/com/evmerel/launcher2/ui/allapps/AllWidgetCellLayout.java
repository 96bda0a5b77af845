/*
 * CellLayout subclass whose two constructors both pass 0 and false to the five-argument CellLayout
 * constructor.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.ui.CellLayout;

public class AllWidgetCellLayout extends CellLayout {

    public AllWidgetCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllWidgetCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0, false);
    }
}
