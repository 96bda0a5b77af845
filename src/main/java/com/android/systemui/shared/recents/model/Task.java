/*
 * Stand-in for com.android.systemui.shared.recents.model.Task from the platform's recents library
 * (served by no registry), with the device maker's additions (the launcher-side extra state in
 * {@link #ext}, split-screen pairs, the property callback). One recent task: its key, how it
 * looks in recents, and whether it may be docked or is locked. It holds the launcher's own
 * TaskExt and split bounds, so it is built with the launcher's sources rather than under stubs/.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.android.launcher3.util.SplitConfigurationOptions;
import com.android.quickstep.recents.model.TaskExt;

import java.util.ArrayList;
import java.util.Objects;

public class Task {

    public static final String TAG = "Task";

    /**
     * What identifies a task, used as its key in the caches.
     */
    public static class TaskKey {

        public final int id;
        public final int windowingMode;
        public final Intent baseIntent;
        public final int userId;
        /**
         * Not final and not part of equals or the hash, so it can change while the key sits in a
         * hash map.
         */
        public long lastActiveTime;
        public final int displayId;
        public final ComponentName sourceComponent;
        /** The task's top activity when the key was made; null for keys made from values. */
        public final ComponentName topActivity;

        /** The two tasks of a split-screen pair shown as one entry; null otherwise. */
        public ArrayList<Task> pairTasks;

        private int mHashCode;

        public TaskKey(TaskInfo t) {
            ComponentName sourceComponent = t.origActivity != null
                    // Activity alias if there is one
                    ? t.origActivity
                    // The real activity if there is no alias (or the target if there is one)
                    : t.realActivity;
            this.id = t.taskId;
            this.windowingMode = t.configuration.windowConfiguration.getWindowingMode();
            this.baseIntent = t.baseIntent;
            this.sourceComponent = sourceComponent;
            this.userId = t.userId;
            this.lastActiveTime = t.lastActiveTime;
            this.displayId = t.displayId;
            this.topActivity = t.topActivity;
            // Runs after every field is set, since the hash reads id, windowing mode and user.
            updateHashCode();
        }

        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent,
                int userId, long lastActiveTime) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = intent;
            this.sourceComponent = sourceComponent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
            // A key made from values has display 0 and no top activity.
            this.displayId = 0;
            this.topActivity = null;
            updateHashCode();
        }

        public ComponentName getComponent() {
            // Null when the base intent names no component. The base intent must not be null here
            // or in getPackageName.
            return this.baseIntent.getComponent();
        }

        public String getPackageName() {
            if (this.baseIntent.getComponent() != null) {
                return this.baseIntent.getComponent().getPackageName();
            }
            // The intent's own package, which may be null when it names neither.
            return this.baseIntent.getPackage();
        }

        @Override
        public boolean equals(Object o) {
            // Only id, windowing mode and user count. Two keys of one task with different active
            // times, intents or pairs are equal.
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey otherKey = (TaskKey) o;
            return id == otherKey.id && windowingMode == otherKey.windowingMode
                    && userId == otherKey.userId;
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }

        @Override
        public String toString() {
            return "id=" + id + " windowingMode=" + windowingMode + " user=" + userId
                    + " lastActiveTime=" + lastActiveTime;
        }

        /**
         * Built only from final fields, so it is computed once per constructor and never goes
         * stale.
         */
        private void updateHashCode() {
            mHashCode = Objects.hash(id, windowingMode, userId);
        }
    }

    /**
     * Told when one of the device's task properties that recents draws changes.
     */
    public interface VivoPropertiesCallback {
        void onBlurThumbnailChange(boolean isBlur);

        void onMiracastChange(boolean isMirroring);

        void onLockedChange(boolean isLocked);
    }

    /**
     * Facts of the task's last snapshot: its size and insets when it was taken.
     */
    public static class LastSnapshotData {
        public final Point taskSize = new Point();
        public final Rect contentInsets = new Rect();

        /**
         * Null cutout insets empty the insets, so values from an earlier snapshot are not kept.
         */
        void set(TaskInfo rawTask) {
            Rect bounds = rawTask.configuration.windowConfiguration.getBounds();
            taskSize.set(bounds.width(), bounds.height());
            if (rawTask.displayCutoutInsets != null) {
                contentInsets.set(rawTask.displayCutoutInsets);
            } else {
                contentInsets.setEmpty();
            }
        }
    }

    public TaskKey key;

    /** The launcher-side extra state: flags and affinity. */
    public final TaskExt ext = new TaskExt();

    public ThumbnailData thumbnail;
    public Drawable icon;
    public String title;
    public String titleDescription;
    public int colorPrimary;
    public int colorBackground;

    /** Whether the task may go into split screen. */
    public boolean isDockable;
    public boolean isLocked;

    /** Set for tasks of quick apps (hybrid "mini programs"). */
    public boolean isHybridTask;

    public ActivityManager.TaskDescription taskDescription;
    public ComponentName topActivity;
    public ArrayList<IBinder> launchCookies = new ArrayList<>();

    /** The bounds of a split pair's two tasks; null for a single task. */
    public SplitConfigurationOptions.StagedSplitBounds stagedSplitBounds;

    public LastSnapshotData lastSnapshotData = new LastSnapshotData();

    /**
     * The key stays null until it is assigned; equals, hashCode and the pair getters read it.
     */
    public Task() {
    }

    public Task(TaskKey key) {
        this.key = key;
        // With this constructor taskDescription is never null.
        this.taskDescription = new ActivityManager.TaskDescription();
    }

    public Task(TaskKey key, int colorPrimary, int colorBackground, boolean isDockable,
            boolean isLocked, ActivityManager.TaskDescription taskDescription,
            ComponentName topActivity, ArrayList<IBinder> launchCookies) {
        this.key = key;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.taskDescription = taskDescription;
        this.isDockable = isDockable;
        this.isLocked = isLocked;
        this.topActivity = topActivity;
        // The list is held as given, not copied.
        this.launchCookies = launchCookies;
    }

    /**
     * A task built from the system's task info.
     */
    public static Task from(TaskKey taskKey, TaskInfo taskInfo, boolean isLocked) {
        ActivityManager.TaskDescription td = taskInfo.taskDescription;
        // Without a task description both colors are transparent and taskDescription stays null.
        // Dockable follows supportsMultiWindow.
        return new Task(taskKey,
                td != null ? td.getPrimaryColor() : Color.TRANSPARENT,
                td != null ? td.getBackgroundColor() : Color.TRANSPARENT,
                taskInfo.supportsMultiWindow, isLocked, td, taskInfo.topActivity,
                taskInfo.launchCookies);
    }

    /**
     * One entry for a split-screen pair: the first task's key and looks, the pair's bounds, and
     * both tasks in the key.
     */
    public static Task createPairTask(Task task1, Task task2,
            SplitConfigurationOptions.StagedSplitBounds splitBounds) {
        // The pair is dockable or locked only when both tasks are. It shares task1's key object,
        // so the pair equals task1, and the pairTasks set below is seen through task1.key as well.
        Task pair = new Task(task1.key, task1.colorPrimary, task1.colorBackground,
                task1.isDockable && task2.isDockable, task1.isLocked && task2.isLocked,
                task1.taskDescription, task1.topActivity, task1.launchCookies);
        pair.icon = task1.icon;
        pair.title = task1.title;
        pair.titleDescription = task1.titleDescription;
        pair.stagedSplitBounds = splitBounds;
        // A new list replaces any pair set on this key before.
        pair.key.pairTasks = new ArrayList<>();
        pair.key.pairTasks.add(task1);
        pair.key.pairTasks.add(task2);
        return pair;
    }

    /**
     * The tasks of a split pair that the device's framework reports as one recent task. This
     * framework reports split pairs as grouped tasks instead, so the list is empty.
     */
    public static ArrayList<ActivityManager.RecentTaskInfo> getPairRecentTaskInfo(
            ActivityManager.RecentTaskInfo info) {
        return new ArrayList<>();
    }

    /**
     * The first task of a split pair, or null for a single task.
     */
    public Task task1() {
        return key.pairTasks != null && key.pairTasks.size() > 0 ? key.pairTasks.get(0) : null;
    }

    /**
     * The second task of a split pair, or null for a single task.
     */
    public Task task2() {
        return key.pairTasks != null && key.pairTasks.size() > 1 ? key.pairTasks.get(1) : null;
    }

    public void setLastSnapshotData(TaskInfo rawTask) {
        lastSnapshotData.set(rawTask);
    }

    /**
     * The component the task was started with.
     */
    public ComponentName getBaseComponent() {
        // Null when the base intent names no component.
        return key.baseIntent.getComponent();
    }

    public String getTopActivityName() {
        return topActivity != null ? topActivity.getClassName() : null;
    }

    public String getTopActivityPackageName() {
        // Falls back to the base intent's package when there is no top activity.
        return topActivity != null ? topActivity.getPackageName() : key.getPackageName();
    }

    /**
     * Reads the lock flag in ext, not the isLocked field the constructors set.
     */
    public boolean isLocked() {
        return ext.isVivoLocked();
    }

    public void setLocked(boolean locked) {
        ext.setIsVivoLocked(locked);
    }

    public void setBlurThumbnail(boolean blur) {
        ext.setIsBlurTask(blur);
    }

    public boolean isMirroring() {
        return ext.isMirroring();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Task)) {
            return false;
        }
        // Check that the id matches
        Task t = (Task) o;
        // Title, icon, thumbnail and ext play no part, so entries that differ only in those are
        // equal.
        return key.equals(t.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "[" + key.toString() + "] " + title + " " + ext;
    }
}
