/*
 * Names the five outcomes a gesture can end in; CURRENT_APP carries the string "last_app".
 */
package com.android.quickstep.vivo.gesture;

public enum GestureEndTarget {
    HOME("home"),
    RECENTS("recents"),
    PREV_APP("prev_app"),
    CURRENT_APP("last_app"),
    NEXT_APP("next_app");

    public final String name;

    GestureEndTarget(String name) {
        this.name = name;
    }
}
