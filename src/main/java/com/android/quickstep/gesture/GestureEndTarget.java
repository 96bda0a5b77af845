package com.android.quickstep.gesture;

/**
 * Represents the target of the gesture.
 */
public enum GestureEndTarget {

    /**
     * Declaration order fixes ordinal(), so reordering changes any ordinal-based comparison or
     * storage.
     */
    HOME("home"), RECENTS("recents"), PREV_APP("prev_app"), //前一任务
    CURRENT_APP("last_app"), NEXT_APP("next_app"), //下一任务
    SMALL_WINDOW("small_window"), //小窗手势上滑进入小窗
    SPLIT_SCREEN("split_screen"); //分屏

    /**
     * The label is independent of the constant name, so CURRENT_APP reports as "last_app";
     * anything matching on this string must use the label.
     */
    public final String name;

    GestureEndTarget(String name) {
        this.name = name;
    }
}
