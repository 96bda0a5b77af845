/*
 * Pairs a window rect with a TaskLayoutState as a key whose equality and hash depend only on those
 * two fields. obtain() refills and returns one shared static instance holding the caller's
 * objects, while the copying constructors build an independent key from a new Rect and a new
 * TaskLayoutState.
 */
package com.android.quickstep.recents.layoutalg;

import android.graphics.Rect;

import java.util.Objects;

public class TaskLayoutKey {
    private TaskLayoutState layoutState;
    private Rect windowRect;

    private static final TaskLayoutKey KEY = new TaskLayoutKey();

    public TaskLayoutKey() {
    }

    /**
     * Every call overwrites the same instance, so a key returned earlier changes too. A key meant
     * to outlive the next call must be made with new TaskLayoutKey(key).
     */
    public static TaskLayoutKey obtain(Rect windowRect, TaskLayoutState layoutState) {
        KEY.windowRect = windowRect;
        KEY.layoutState = layoutState;
        return KEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            TaskLayoutKey that = (TaskLayoutKey) o;
            return this.windowRect.equals(that.windowRect)
                    && this.layoutState.equals(that.layoutState);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(windowRect, layoutState);
    }

    public TaskLayoutKey(TaskLayoutKey key) {
        this(key.windowRect, key.layoutState);
    }

    public TaskLayoutKey(Rect rect, TaskLayoutState state) {
        this.windowRect = new Rect(rect);
        this.layoutState = new TaskLayoutState(state);
    }
}
