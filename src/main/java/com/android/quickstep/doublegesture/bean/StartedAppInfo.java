/*
 * Immutable record of the rotation a started activity runs in; obtain builds a new instance on
 * every call.
 */
package com.android.quickstep.doublegesture.bean;

public class StartedAppInfo {
    public final int activityRotation;

    public StartedAppInfo(int rotation) {
        this.activityRotation = rotation;
    }

    public static StartedAppInfo obtain(int rotation) {
        return new StartedAppInfo(rotation);
    }

    @Override
    public String toString() {
        return "StartedAppInfo{" +
                "activityRotation=" + activityRotation +
                '}';
    }
}
