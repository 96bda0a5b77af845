package com.evmerel.launcher2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root frame of the launcher layout; the drag layer and the launcher's screens live in it.
 */
public class LauncherFrameLayout extends FrameLayout {

    /**
     * Three constructors let the frame be built in code or inflated from XML, with or without a
     * default style attribute.
     */
    public LauncherFrameLayout(Context context) {
        super(context);
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
