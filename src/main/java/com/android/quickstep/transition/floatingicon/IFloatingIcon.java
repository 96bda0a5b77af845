/*
 * Contract for a floating icon surface that is shown with an icon bitmap and an optional badge
 * bitmap, repositioned through transition info, and hidden again. The showing flags, with a helper
 * that renders a flag set as readable text, describe the cases in which such an icon is displayed.
 */
package com.android.quickstep.transition.floatingicon;

import android.graphics.Bitmap;

import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;

import java.util.StringJoiner;

public interface IFloatingIcon {

    /**
     * Each flag occupies its own bit, so several can be OR-ed into one int.
     */
    int SHOWING_FLAG_HOME_SWIPE_EXIT = 0x1;
    int SHOWING_FLAG_LAUNCHER_OPEN_APP = 0x1 << 1;
    int SHOWING_FLAG_DIRECTLY_EXIT = 0x1 << 2;
    int SHOWING_FLAG_APP_LAUNCH_BREAK = 0x1 << 3;

    void update(FloatingIconTransitionInfo floatingIconTransitionInfo,
                NotificationBadgeTransitionInfo notificationBadgeTransitionInfo);

    void show(Bitmap content, Bitmap badgeContent);

    void hide();

    /**
     * Empty names are still joined, so every result has three separators; for example, 0x5 yields
     * "home_swipe_exit||directly_exit|" and 0 yields "|||".
     */
    static String flagToName(int flag) {
        StringJoiner stringJoiner = new StringJoiner("|");
        stringJoiner.add((flag & SHOWING_FLAG_HOME_SWIPE_EXIT) != 0 ? "home_swipe_exit" : "");
        stringJoiner.add((flag & SHOWING_FLAG_LAUNCHER_OPEN_APP) != 0 ? "launcher_open_app" : "");
        stringJoiner.add((flag & SHOWING_FLAG_DIRECTLY_EXIT) != 0 ? "directly_exit" : "");
        stringJoiner.add((flag & SHOWING_FLAG_APP_LAUNCH_BREAK) != 0 ? "app_launch_break" : "");
        return stringJoiner.toString();
    }
}
