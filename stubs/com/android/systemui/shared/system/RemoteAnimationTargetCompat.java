/*
 * Stand-in for com.android.systemui.shared.system.RemoteAnimationTargetCompat from the
 * platform's recents library (served by no registry), with the device maker's additions (the
 * target's component, user and app uid). It copies the fields of the framework's
 * RemoteAnimationTarget that the launcher reads.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.RemoteAnimationTarget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteAnimationTargetCompat {

    /** The framework's target this one was made from. */
    public final RemoteAnimationTarget app;

    public final int taskId;
    public final int mode;
    public final int prefixOrderIndex;
    public final SurfaceControlCompat leash;
    public final Point position;
    public final Rect sourceContainerBounds;
    public final Rect contentInsets;
    public int activityType;
    public final ActivityManager.RunningTaskInfo taskInfo;
    public final WindowConfiguration windowConfiguration;
    public final int windowType;

    /** The top activity's component, flattened ("pkg/cls"), or null without a task. */
    public final String compentName;
    public final int userId;
    /** The app's uid; filled only by {@link #wrapForAppUid}, else -1. */
    public int appUid = -1;

    public RemoteAnimationTargetCompat(RemoteAnimationTarget app) {
        this.app = app;
        taskId = app.taskId;
        mode = app.mode;
        prefixOrderIndex = app.prefixOrderIndex;
        leash = new SurfaceControlCompat(app.leash);
        position = app.position;
        sourceContainerBounds = app.sourceContainerBounds;
        contentInsets = app.contentInsets;
        windowConfiguration = app.windowConfiguration;
        activityType = app.windowConfiguration.getActivityType();
        taskInfo = app.taskInfo;
        windowType = app.windowType;

        ComponentName top = taskInfo != null ? taskInfo.topActivity : null;
        compentName = top != null ? top.flattenToString() : null;
        userId = taskInfo != null ? taskInfo.userId : 0;
    }

    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] apps) {
        final int length = apps != null ? apps.length : 0;
        final RemoteAnimationTargetCompat[] appsCompat = new RemoteAnimationTargetCompat[length];
        for (int i = 0; i < length; i++) {
            appsCompat[i] = new RemoteAnimationTargetCompat(apps[i]);
        }
        return appsCompat;
    }

    /**
     * Wraps the targets and the extra targets after them, in one array.
     */
    public static RemoteAnimationTargetCompat[] wrap2(RemoteAnimationTarget[] apps,
            List<RemoteAnimationTarget> extendApps) {
        ArrayList<RemoteAnimationTargetCompat> all = new ArrayList<>();
        if (apps != null) {
            for (RemoteAnimationTarget app : apps) {
                all.add(new RemoteAnimationTargetCompat(app));
            }
        }
        if (extendApps != null) {
            for (RemoteAnimationTarget app : extendApps) {
                all.add(new RemoteAnimationTargetCompat(app));
            }
        }
        return all.toArray(new RemoteAnimationTargetCompat[0]);
    }

    /**
     * Wraps the targets and fills in each one's app uid from its task's top activity.
     */
    public static RemoteAnimationTargetCompat[] wrapForAppUid(RemoteAnimationTarget[] apps) {
        RemoteAnimationTargetCompat[] appsCompat = wrap(apps);
        for (RemoteAnimationTargetCompat target : appsCompat) {
            if (target.taskInfo != null && target.taskInfo.topActivityInfo != null
                    && target.taskInfo.topActivityInfo.applicationInfo != null) {
                target.appUid = target.taskInfo.topActivityInfo.applicationInfo.uid;
            }
        }
        return appsCompat;
    }

    /**
     * The framework's targets of the given wrappers.
     */
    public static RemoteAnimationTarget[] flat(RemoteAnimationTargetCompat[] appsCompat) {
        final int length = appsCompat != null ? appsCompat.length : 0;
        final RemoteAnimationTarget[] apps = new RemoteAnimationTarget[length];
        for (int i = 0; i < length; i++) {
            apps[i] = appsCompat[i].app;
        }
        return apps;
    }

    /**
     * Changes the mode of a framework target (before it is wrapped).
     */
    public static void setTargetMode(RemoteAnimationTarget target, int mode) {
        // The field is final in the framework's class; the device's framework sets it in place.
        try {
            Field field = RemoteAnimationTarget.class.getDeclaredField("mode");
            field.setAccessible(true);
            field.setInt(target, mode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot set the target's mode", e);
        }
    }

    /**
     * Whether the target's surface is still there.
     */
    public boolean isValid() {
        return !leash.isReleased();
    }

    /**
     * Releases the target's surface.
     */
    public void release() {
        if (leash.mSurfaceControl != null) {
            leash.mSurfaceControl.release();
        }
    }

    @Override
    public String toString() {
        return "RemoteAnimationTargetCompat{taskId=" + taskId + ", mode=" + mode
                + ", activityType=" + activityType + ", component=" + compentName
                + ", userId=" + userId + ", appUid=" + appUid + "}";
    }
}
