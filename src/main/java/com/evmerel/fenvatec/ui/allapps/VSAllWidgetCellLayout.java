/*
 * Cell layout for widgets on the all-apps screen; both constructors end in VSCellLayout's
 * four-argument constructor with a trailing 0 and add nothing else.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.fenvatec.ui.VSCellLayout;

/**
 * VS：全部应用界面 Widget 的CellLayout
 */

public class VSAllWidgetCellLayout extends VSCellLayout {

    public VSAllWidgetCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAllWidgetCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }
}
