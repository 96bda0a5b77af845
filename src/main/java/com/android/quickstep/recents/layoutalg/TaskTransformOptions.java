/*
 * Carries per-frame inputs such as scroll, gesture scale, vertical offset and corner progress into
 * a card transform calculation. Both obtain methods reset and return one shared static instance,
 * so every call hands back the same object.
 */
package com.android.quickstep.recents.layoutalg;

/**
 * 给每张卡片计算显示参数时需要考虑的外部因素
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TaskTransformOptions {

    // Single pooled instance. A caller that keeps a reference across another obtain call will see
    // its fields reset or overwritten.
    private static final TaskTransformOptions POOL_THE_ONE = new TaskTransformOptions();

    // Resets every field first and then sets only scroll, so the other fields go back to their
    // zero or false defaults.
    public static TaskTransformOptions obtain(float scroll) {
        TaskTransformOptions options = obtain();
        options.scroll = scroll;
        return options;
    }

    public static TaskTransformOptions obtain() {
        TaskTransformOptions options = POOL_THE_ONE;
        options.reset();
        return options;
    }

    // Sets all six fields back to 0 or false; obtain relies on this so values from a previous use
    // do not leak in.
    public void reset() {
        scroll = 0;
        gestureScale = 0;
        verticalOffset = 0;
        isGesturing = false;
        fromLauncher = false;
        cornerProgress = 0;
    }

    //当前的滚动值（默认值为0，竖向时为垂直的滚动值，横向时为水平的滚动值）
    public float scroll;
    //正方形缩放的动画值
    public float gestureScale;
    //卡片Y轴方向的偏移动画（竖向布局时用）
    public float verticalOffset;
    //是正在进行手势？
    public boolean isGesturing;
    //是from launcher？横向布局时有两个边位，处理方式有区别
    public boolean fromLauncher;
    //圆角变换的进度
    public float cornerProgress;

    @Override
    public String toString() {
        return "TaskTransformOptions{" +
                "scroll=" + scroll +
                ", gestureScale=" + gestureScale +
                ", verticalOffset=" + verticalOffset +
                ", isGesturing=" + isGesturing +
                ", fromLauncher=" + fromLauncher +
                ", cornerProgress=" + cornerProgress +
                '}';
    }
}
