/*
 * Carries a float scale and an int rotation together as plain public fields.
 */
package com.android.quickstep.recents.views;

public class TaskLayoutInfo {

    public float scaleRFull;
    public int layoutRotation;
}
