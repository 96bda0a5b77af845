/*
 * Where a gesture applies: an app, recents, home, a small window or split screen.
 */
package com.android.quickstep.gesture.otheractivity;

public enum GestureArea {
    APP,
    RECENTS,
    HOME,
    SMALL_WINDOW,
    SPLIT_SCREEN,
}
