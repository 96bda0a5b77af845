package com.android.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app icon of a row in the recents privacy and app-lock lists. The lists load icons in the
 * background and tag the view with the package it waits for, so that a recycled row does not show
 * an icon that arrives late for its previous app.
 */
public class IconImageView extends ImageView {

    /**
     * These mirror ImageView's three constructors, so the view can be built in code or inflated
     * from layout XML, with or without a default style.
     */
    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
