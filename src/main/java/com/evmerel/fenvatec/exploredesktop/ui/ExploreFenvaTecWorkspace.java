/*
 * Workspace used by the explore screen; it adds no behaviour of its own and hands every argument
 * to FenvaTecWorkspace, with the two-argument constructor supplying a default style of 0.
 */
package com.evmerel.fenvatec.exploredesktop.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.fenvatec.ui.FenvaTecWorkspace;

/**
 * 探索界面的工作区
 */
public class ExploreFenvaTecWorkspace extends FenvaTecWorkspace {
    public ExploreFenvaTecWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreFenvaTecWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
