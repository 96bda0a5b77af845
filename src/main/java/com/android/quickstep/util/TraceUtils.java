/*
 * Wraps android.os.Trace under the view trace tag. Each TraceTag entry carries an id, a section
 * name and an enabled switch, and the tag-taking methods do nothing for a disabled tag. Async
 * begin and end use the tag's id as the cookie, so a begin pairs with the end of the same tag on
 * any thread. Sync sections nest per thread, so each begin needs a matching end on that thread.
 */
package com.android.quickstep.util;

import android.os.Trace;

public class TraceUtils {

    private TraceUtils() {}

    public static void asyncBegin(TraceTag tag) {
        if(!tag.enabled) {
            return;
        }
        Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }

    public static void asyncEnd(TraceTag tag) {
        if(!tag.enabled) {
            return;
        }
        Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }

    public static void begin(TraceTag tag) {
        if(!tag.enabled) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, tag.name);
    }

    /**
     * The string form and the no-argument end have no enabled check, so they must be paired with
     * each other.
     */
    public static void begin(String section) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, section);
    }

    public static void end() {
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * A disabled tag skips the end just as begin(tag) skipped the begin, which keeps sync sections
     * balanced. No name is passed because a sync end closes the innermost open section.
     */
    public static void end(TraceTag tag) {
        if(!tag.enabled) {
            return;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public enum TraceTag {
        APP_TO_HOME_ANIMATION(101, "animator:App To Home"),
        APP_TO_RECENTS_ANIMATION(102, "animator:App To Recents"),
        LAUNCHER_TO_RECENTS_ANIMATION(103, "animator:Launcher To Recents"),
        TASK_LAUNCH_ANIMATION(104, "animator:Task Launch"),
        EXIT_RECENTS_ANIMATION(105, "animator:Exit Recents"),
        APP_TO_SMALL_WINDOW_ANIMATION(106, "animator:App To SmallWindow"),
        APP_TO_SPLIT_SCREEN_ANIMATION(107, "animator:App To SplitScreen"),
        APP_TO_APP_ANIMATION(108, "animator:App To APP"),
        BLUR_BACKGROUND(109, "animator:Blur Background"),
        GESTURE_DRAG_WINDOW(111, "window_animator: Gesture Drag Window"),
        RECENTS_VIEW_DRAG(112, "view_animator: Recents Drag"),
        RECENTS_VIEW_SCROLL(113, "view_animator: Recents Scroll"),
        RECENTS_ANIMTION_START(114, "window_animator:Recents Animation Start"),

        /**
         * Tags constructed with false are disabled, so every tag-based trace call with them is
         * skipped.
         */
        APP_TO_HOME_LAUNCHER_ALPHA_ANIMATION(201, "animator:Launcher Alpha", false),
        APP_TO_HOME_WALLPAPER_ANIMATION(202, "animator:Wallpaper Scale", false),
        APP_TO_HOME_LAUNCHER_SCALE_ANIMATION(203, "animator:Launcher Scale", false),
        APP_TO_HOME_BLUR_ANIMATION(204, "animator:Blur", false),
        FAKE_GESTUREBAR_ANIMATION(205, "animator:Fake GestureBar", false),
        REAL_GESTUREBAR_ANIMATION(206, "animator:Real GestureBar", false),
        FAKE_STATUSBAR_ANIMATION(207, "animator:Fake StatusBar", false),
        REAL_STATUSBAR_ANIMATION(208, "animator:Real StatusBar", false),
        TRACK_ANIMATION(209, "animator:Track", false),
        BREAK_ANIMATION(210, "animator:Break", false),

        SNAPSHOT_LAUNCHER(500, "getLauncherSnapshot"),
        LOAD_RECENTS_LIST(501, "loadTasksInBackground"),
        LOAD_RECENTS_LIST_CALLBACK(502, "loadTasksInBackground-callback"),
        BLUR_THREAD(503, "blur");



        public final int id;
        public final String name;
        public final boolean enabled;

        /**
         * The two-argument form enables the tag.
         */
        TraceTag(int id, String name) {
            this(id, name, true);
        }

        TraceTag(int id, String name, boolean enabled) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
        }
    }
}
