/*
 * Thin helpers over android.os.Trace that emit sections under the view trace tag. TraceTag pairs
 * each section name with a numeric id and an enabled flag. The id serves as the cookie for async
 * sections, so overlapping sections with the same name stay distinct. The tag-based methods return
 * without tracing when the flag is false. begin and end nest as a stack on the calling thread,
 * while asyncBegin and asyncEnd are matched by name and id.
 */
package com.android.quickstep.utils;

import android.os.Trace;

import androidx.annotation.MainThread;

import com.android.launcher3.util.LogUtils;

import java.util.function.Supplier;

/** Utilities for tracing */
public class TraceUtils {

    public static enum TraceTag {
        APP_TO_HOME_ANIMATION(101, "animator:App To Home"),
        APP_TO_RECENTS_ANIMATION(102, "animator:App To Recents"),
        LAUNCHER_TO_RECENTS_ANIMATION(103, "animator:Launcher To Recents"),
        TASK_LAUNCH_ANIMATION(104, "animator:Task Launch"),
        EXIT_RECENTS_ANIMATION(105, "animator:Exit Recents"),
        APP_TO_SMALL_WINDOW_ANIMATION(106, "animator:App To SmallWindow"),
        APP_TO_SPLIT_SCREEN_ANIMATION(107, "animator:App To SplitScreen"),
        APP_TO_APP_ANIMATION(108, "animator:App To APP"),
        BLUR_BACKGROUND(109, "animator:Blur Background"),

        // for drag animation. begin from 111.
        GESTURE_DRAG_WINDOW(111, "window_animator: Gesture Drag Window"),
        RECENTS_VIEW_DRAG(112, "view_animator: Recents Drag"),
        RECENTS_VIEW_SCROLL(113, "view_animator: Recents Scroll"),
        RECENTS_ANIMTION_START(114, "window_animator:Recents Animation Start"),

        // fine-grained animation trace tags, disabled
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

        // for recents and launcher
        SNAPSHOT_LAUNCHER(500, "getLauncherSnapshot"),
        LOAD_RECENTS_LIST(501, "loadTasksInBackground"),
        LOAD_RECENTS_LIST_CALLBACK(502, "loadTasksInBackground-callback"),
        BLUR_THREAD(503, "blur"),
        ;

        /**
         * Section label shown in the trace; it is separate from Enum.name(), which still returns
         * the constant's identifier.
         */
        public final String name;
        public final int id;
        /**
         * When false, every tag-based method skips tracing; the 200-range tags are created
         * disabled.
         */
        public final boolean enabled;

        TraceTag(int id, String name) {
            this(id, name, true);
        }

        TraceTag(int id, String name, boolean enabled) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
        }
    }

    private TraceUtils() {
    }

    /**
     * Opens a section named by reason only when LogUtils.sDebug is set, and the finally block
     * closes it even if action throws, so begin and end stay balanced.
     */
    @MainThread
    public static<T> T allowIpcs(String reason, Supplier<T> action) {
        if (LogUtils.sDebug) {
            begin(reason);
        }
        try {
            return action.get();
        } finally {
            if (LogUtils.sDebug) {
                end();
            }
        }
    }

    public static void asyncBegin(TraceTag tag) {
        if (!tag.enabled) return;
        Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }

    public static void asyncEnd(TraceTag tag) {
        if (!tag.enabled) return;
        Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }

    public static void begin(TraceTag tag) {
        if (!tag.enabled) return;
        begin(tag.name);
    }

    /**
     * end() closes the innermost open section on this thread rather than one tied to tag, so calls
     * must nest; the same enabled check as in begin keeps a disabled tag from closing another open
     * section.
     */
    public static void end(TraceTag tag) {
        if (!tag.enabled) return;
        end();
    }

    /**
     * Emits a zero-length section that serves as a point marker in the trace.
     */
    public static void once(String name) {
        begin(name);
        end();
    }

    public static void begin(String name) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, name);
    }

    public static void end() {
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }
}
