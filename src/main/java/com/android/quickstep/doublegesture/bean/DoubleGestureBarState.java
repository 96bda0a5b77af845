/*
 * Three-valued state of the double gesture bar, with UNKNOWN beside disabled and enabled.
 */
package com.android.quickstep.doublegesture.bean;

public enum DoubleGestureBarState {
    UNKNOWN, DISABLED, ENABLED
}
