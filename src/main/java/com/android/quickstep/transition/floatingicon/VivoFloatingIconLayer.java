/*
 * Implements IFloatingIcon with a no-argument constructor. The update, show and hide methods
 * accept the interface arguments and return without using them.
 */
package com.android.quickstep.transition.floatingicon;

import android.graphics.Bitmap;

import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;

class VivoFloatingIconLayer implements IFloatingIcon {

    public VivoFloatingIconLayer() {

    }

    @Override
    public void update(FloatingIconTransitionInfo info, NotificationBadgeTransitionInfo info2) {

    }

    @Override
    public void show(Bitmap content, Bitmap badge) {

    }

    @Override
    public void hide() {

    }
}
