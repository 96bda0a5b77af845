/*
 * Forwards every IRecentsBottomActions call to a CombinedRecentsBottomActions built for the same
 * RecentsView, logging show, dismiss, getAnimation and relayout on the way. Callers hold only this
 * controller, so the concrete implementation is chosen in one place.
 */
package com.android.quickstep.recents.actions;

import android.animation.Animator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.views.RecentsView;

/**
 * setActionsImportantForAccessibility is not overridden, so calls to it on the controller hit the
 * interface's empty default and never reach the delegate.
 */
public class RecentsBottomActionsController implements IRecentsBottomActions {
    private static final String TAG = "RecentsBottomActionsController";
    /**
     * Assigned once in the constructor and never replaced, so it is non-null for the controller's
     * whole life.
     */
    private IRecentsBottomActions mBottomActions;

    public RecentsBottomActionsController(RecentsView rv) {
        mBottomActions = new CombinedRecentsBottomActions(rv);
    }

    @Override
    public void dismiss(boolean animate) {
        LogUtils.d(TAG, "dismiss - anim: " + animate);
        mBottomActions.dismiss(animate);
    }

    @Override
    public Animator getAnimation(boolean show) {
        LogUtils.d(TAG, "getAnimation - show: " + show);
        return mBottomActions.getAnimation(show);
    }

    @Override
    public void onLayoutModeChanged() {
        mBottomActions.onLayoutModeChanged();
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        mBottomActions.onTaskMenuShowOrHide(show);
    }

    @Override
    public void relayout() {
        LogUtils.d(TAG, "relayout");
        mBottomActions.relayout();
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mBottomActions.setActionListener(listener);
    }

    @Override
    public void show(boolean animate) {
        LogUtils.d(TAG, "show - anim: " + animate);
        mBottomActions.show(animate);
    }
}
