/*
 * Contract for the buttons below the recents task stack: callers show, hide or animate them,
 * relayout them after size or layout changes, and receive taps through ActionListener as
 * ACTION_LAYOUT_MODE or ACTION_CLEAN.
 */
package com.android.quickstep.recents.actions;

import android.animation.Animator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRecentsBottomActions {
    public static final int ACTION_CLEAN = 1;
    public static final int ACTION_LAYOUT_MODE = 0;

    /**
     * Source-only marker for int parameters that carry one of the ACTION_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    public interface ActionListener {
        void onActionTrigger(int action);
    }

    void dismiss(boolean animate);

    Animator getAnimation(boolean show);

    void onLayoutModeChanged();

    void onTaskMenuShowOrHide(boolean show);

    void relayout();

    void setActionListener(ActionListener listener);

    /**
     * Empty default, so implementers may leave accessibility handling alone.
     */
    default void setActionsImportantForAccessibility(int mode) {
    }

    void show(boolean animate);
}
