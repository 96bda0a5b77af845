package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the device maker's framework class com.vivo.common.widget.BBKAnimWidgetBase, the
 * base view of animated widgets, which only the maker's system image carries. The launcher only
 * finds these views inside widget content and calls their methods by reflection, so a plain
 * FrameLayout with the framework's constructors is enough.
 */
public class BBKAnimWidgetBase extends FrameLayout {

    public BBKAnimWidgetBase(Context context) {
        super(context);
    }

    public BBKAnimWidgetBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBKAnimWidgetBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
