/*
 * Areas of a swipe that calculateTopGestureArea picks and the handler acts on.
 */
package com.android.quickstep.gesture.otheractivity;

public enum MultiWindowGestureArea {
    NO_ICON,SHOW_ICON_BACKGROUND,SHOW_ICON_CONTENT,SMALL_WINDOW_CHECKED,SPLIT_SCREEN_CHECKED,HOME;

}
