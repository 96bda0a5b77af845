/*
 * Zones that calculateTopGestureArea sorts a bottom-edge swipe into.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

public enum MultiWindowGestureArea {
    NO_ICON, SHOW_ICON_BACKGROUND, SHOW_ICON_CONTENT, SMALL_WINDOW_CHECKED, SPLIT_SCREEN_CHECKED, HOME
}
