/*
 * Carries the badge's per-frame bounds, its 0-255 alpha, and the flag that enables it.
 */
package com.android.quickstep.transition.notifbadgetransition;

import android.graphics.RectF;

/**
 * Transit info of notification badge
 */
public class NotificationBadgeTransitionInfo {
    public RectF bounds = new RectF();
    public int alpha;
    public boolean notificationBadgeEnable;

    public NotificationBadgeTransitionInfo() {

    }

    /**
     * Clears only bounds; alpha and the enabled flag keep their values.
     */
    public NotificationBadgeTransitionInfo reset() {
        bounds.setEmpty();
        return this;
    }
}
