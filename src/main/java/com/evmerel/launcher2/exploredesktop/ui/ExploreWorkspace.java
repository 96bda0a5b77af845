package com.evmerel.launcher2.exploredesktop.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.ui.Workspace;

/**
 * Workspace subclass that adds no behaviour of its own; the two-argument constructor forwards to
 * Workspace with a defStyle of 0.
 */
public class ExploreWorkspace extends Workspace {

    public ExploreWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
