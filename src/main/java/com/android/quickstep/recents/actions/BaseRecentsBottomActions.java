/*
 * Base for bottom-action implementations: the constructor takes the context from the given
 * RecentsView and keeps the view, and subclasses read the stored listener when an action is
 * tapped.
 */
package com.android.quickstep.recents.actions;

import android.content.Context;

import com.android.quickstep.views.RecentsView;

public abstract class BaseRecentsBottomActions implements IRecentsBottomActions {
    /**
     * Fade durations in milliseconds for hiding and for showing the actions.
     */
    public static final int ANIM_DURATION_DISMISS = 150;
    public static final int ANIM_DURATION_SHOW = 300;
    protected ActionListener mActionListener;
    protected Context mContext;
    protected RecentsView mRecentsView;

    public BaseRecentsBottomActions(RecentsView rv) {
        mContext = rv.getContext();
        mRecentsView = rv;
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }
}
