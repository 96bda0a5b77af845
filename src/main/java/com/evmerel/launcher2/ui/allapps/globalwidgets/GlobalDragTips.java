/*
 * A plain TextView subclass for the drag hint, with only the two inflation constructors; the lint
 * suppression allows extending the framework TextView.
 */
package com.evmerel.launcher2.ui.allapps.globalwidgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class GlobalDragTips extends TextView {
    public GlobalDragTips(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GlobalDragTips(Context context, AttributeSet attr, int inf) {
        super(context, attr, inf);
    }
}
