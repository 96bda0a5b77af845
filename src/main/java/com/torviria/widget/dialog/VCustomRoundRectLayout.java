package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import dialog.DialogUtils;

/** The dialog's panel, its corners rounded to the system corner level, at most the given level. */
public class VCustomRoundRectLayout extends LinearLayout {
    /**
     * Default cap on the corner level. The outline reads it each time it is rebuilt.
     */
    private int maxFilletLevel = 3;

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline spans the view's current size and is asked for again when that size
                // changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        DialogUtils.getCornerRadius(getContext(), maxFilletLevel));
            }
        });
        // Without clipping to the outline, children would paint over the rounded corners.
        setClipToOutline(true);
    }

    public void setMaxFilletLevel(int maxFilletLevel) {
        this.maxFilletLevel = maxFilletLevel;
        // The platform caches the outline, so a new level shows only once the outline is
        // invalidated.
        invalidateOutline();
    }

    /** Takes a configuration change: the corner radius may follow a new system level. */
    public void e(Configuration newConfig) {
        // The radius is read from the context on every outline request, so invalidating is enough
        // to pick up a new system level.
        invalidateOutline();
    }
}
