/*
 * Screen edges that can be touchable: bottom, left, top and right.
 */
package com.android.quickstep.doublegesture.bean;

public enum TouchableSide {
    BOTTOM, LEFT, TOP, RIGHT
}
