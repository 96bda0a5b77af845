/*
 * Carries the rotation of a started activity. obtain always allocates a new instance, and toString
 * feeds log output.
 */
package com.android.quickstep.vivo.doublegesture.bean;

public class StartedAppInfo {
    public final int activityRotation;

    public StartedAppInfo(int rotation) {
        activityRotation = rotation;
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
