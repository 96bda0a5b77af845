/*
 * Ordinal order matters, because it is added to the rotation to form region ids.
 */
package com.android.quickstep.vivo.doublegesture.bean;

public enum TouchableSide {
    BOTTOM,
    LEFT,
    TOP,
    RIGHT
}
