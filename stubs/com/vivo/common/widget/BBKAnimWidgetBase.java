/*
 * Stand-in for com.vivo.common.widget.BBKAnimWidgetBase, the base view of the device maker's
 * animated home screen widgets (in its framework; served by no registry). Widgets of this
 * platform are never of this type; the launcher only looks for it among a widget's views.
 */
package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BBKAnimWidgetBase extends FrameLayout {

    public BBKAnimWidgetBase(Context context) {
        super(context);
    }

    public BBKAnimWidgetBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
