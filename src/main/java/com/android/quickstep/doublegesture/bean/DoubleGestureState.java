/*
 * Phases of the double gesture flow around opening a landscape app and switching apps.
 */
package com.android.quickstep.doublegesture.bean;

public enum DoubleGestureState {
    RESET,
    LANDSCAPE_APP_OPENING,
    LANDSCAPE_APP_OPENED,
    SWITCHING_APP,
    SWITCH_APP_ROTATED
}
