package com.android.quickstep.utils;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;
import static android.view.WindowManager.LayoutParams.TYPE_NAVIGATION_BAR;
import static android.view.WindowManager.LayoutParams.TYPE_STATUS_BAR;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

import java.util.ArrayList;

/**
 * The window targets of one remote or recents animation. {@link #apps} holds the app windows that
 * play the animation (those in {@link #targetMode}, home excluded); {@link #unfilteredApps} holds
 * every target the system passed. Targets without a task (task id -1) are the system bar and
 * wallpaper layers. As in launcher.transition.RemoteTargetSelector their mode tells them apart:
 * 3 (closing) is a real bar, 4 (changing) the fake bar that stands in for it, 5 and 6 the
 * wallpaper; the window type tells the status bar from the gesture (navigation) bar.
 */
public class RemoteAnimationTargetSet {
    /**
     * These mode values apply only to targets without a task (task id -1).
     */
    private static final int MODE_REAL_BAR = 3;
    private static final int MODE_FAKE_BAR = 4;
    private static final int MODE_WALLPAPER_OPENING = 5;
    private static final int MODE_WALLPAPER_CLOSING = 6;

    public final RemoteAnimationTargetCompat[] unfilteredApps;
    public final RemoteAnimationTargetCompat[] apps;
    public final RemoteAnimationTargetCompat[] wallpapers;
    public final int targetMode;

    private boolean mIsRemoteAnimation;
    /**
     * Appliers whose frames may still use the target surfaces; release waits for each of them in
     * turn.
     */
    private final ArrayList<SyncRtSurfaceTransactionApplierCompat> mDependentTransactionAppliers =
            new ArrayList<>();

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] apps, int targetMode) {
        this(apps, new RemoteAnimationTargetCompat[0], targetMode);
    }

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, int targetMode) {
        ArrayList<RemoteAnimationTargetCompat> filteredApps = new ArrayList<>();
        if (apps != null) {
            for (RemoteAnimationTargetCompat target : apps) {
                // Task id -1 marks the bar and wallpaper layers. Home is left out, so only the
                // animating app windows remain.
                if (target.taskId != -1 && target.mode == targetMode
                        && target.activityType != ACTIVITY_TYPE_HOME) {
                    filteredApps.add(target);
                }
            }
        }
        // A null array becomes an empty one, so every lookup below can loop without a null check.
        this.unfilteredApps = apps == null ? new RemoteAnimationTargetCompat[0] : apps;
        this.apps = filteredApps.toArray(new RemoteAnimationTargetCompat[filteredApps.size()]);
        this.wallpapers = wallpapers == null ? new RemoteAnimationTargetCompat[0] : wallpapers;
        this.targetMode = targetMode;
    }

    /**
     * @return the target of the given task, or null when the task takes no part.
     */
    public RemoteAnimationTargetCompat findTask(int taskId) {
        // Searches every target in any mode, so a task not animating in targetMode is still found.
        // The first match wins.
        for (RemoteAnimationTargetCompat target : unfilteredApps) {
            if (target.taskId == taskId) {
                return target;
            }
        }
        return null;
    }

    /**
     * @return the target of the given task while it shows in split screen, or null.
     */
    public RemoteAnimationTargetCompat findSplitScreenTask(int taskId) {
        // A target in multi-window mode is preferred. Failing that, any target of the task is
        // returned, so this is null only when findTask is.
        for (RemoteAnimationTargetCompat target : unfilteredApps) {
            if (target.taskId == taskId && target.windowConfiguration != null
                    && target.windowConfiguration.getWindowingMode()
                    == WINDOWING_MODE_MULTI_WINDOW) {
                return target;
            }
        }
        return findTask(taskId);
    }

    /**
     * @return the first task target of the given ones that is in this set's mode and is not home,
     * or null.
     */
    public RemoteAnimationTargetCompat findFirstStandardTarget(
            RemoteAnimationTargetCompat[] targets) {
        if (targets == null) {
            return null;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            // The same test as the constructor's filter, applied to the targets passed in.
            if (target.taskId != -1 && target.mode == targetMode
                    && target.activityType != ACTIVITY_TYPE_HOME) {
                return target;
            }
        }
        return null;
    }

    private RemoteAnimationTargetCompat findNonTaskTarget(int mode) {
        for (RemoteAnimationTargetCompat target : unfilteredApps) {
            if (target.taskId == -1 && target.mode == mode) {
                return target;
            }
        }
        return null;
    }

    private RemoteAnimationTargetCompat findBarTarget(int mode, int windowType) {
        for (RemoteAnimationTargetCompat target : unfilteredApps) {
            // When both bars share a mode, the window type tells the status bar from the
            // navigation bar.
            if (target.taskId == -1 && target.mode == mode && target.windowType == windowType) {
                return target;
            }
        }
        return null;
    }

    public RemoteAnimationTargetCompat getRealGestureBarTarget() {
        return findBarTarget(MODE_REAL_BAR, TYPE_NAVIGATION_BAR);
    }

    public RemoteAnimationTargetCompat getFakeGestureBarTarget() {
        return findBarTarget(MODE_FAKE_BAR, TYPE_NAVIGATION_BAR);
    }

    public RemoteAnimationTargetCompat getRealStatusBarTarget() {
        return findBarTarget(MODE_REAL_BAR, TYPE_STATUS_BAR);
    }

    public RemoteAnimationTargetCompat getFakeStatusBarTarget() {
        return findBarTarget(MODE_FAKE_BAR, TYPE_STATUS_BAR);
    }

    /**
     * @return the wallpaper layer: the first passed wallpaper, else a wallpaper target among the
     * app targets, or null.
     */
    public RemoteAnimationTargetCompat getWallpaperTarget() {
        // Passed wallpapers win. Among the app targets, an opening wallpaper is preferred to a
        // closing one.
        if (wallpapers.length > 0) {
            return wallpapers[0];
        }
        RemoteAnimationTargetCompat target = findNonTaskTarget(MODE_WALLPAPER_OPENING);
        return target != null ? target : findNonTaskTarget(MODE_WALLPAPER_CLOSING);
    }

    public boolean isRemoteAnimation() {
        return mIsRemoteAnimation;
    }

    public void setIsRemoteAnimation(boolean isRemoteAnimation) {
        mIsRemoteAnimation = isRemoteAnimation;
    }

    /**
     * Keeps the targets' surfaces alive until the given applier has applied its pending frames.
     */
    public void addDependentTransactionApplier(SyncRtSurfaceTransactionApplierCompat applier) {
        mDependentTransactionAppliers.add(applier);
    }

    /**
     * Releases the surfaces of all targets, after the dependent appliers have applied their last
     * frames.
     */
    public void release() {
        // With no appliers left, the surfaces of all targets are released, including those
        // filtered out of apps.
        if (mDependentTransactionAppliers.isEmpty()) {
            for (RemoteAnimationTargetCompat target : unfilteredApps) {
                target.release();
            }
            for (RemoteAnimationTargetCompat target : wallpapers) {
                target.release();
            }
            return;
        }
        // Appliers are waited for one at a time: after each one applies, release runs again and
        // takes the next. Example: with two appliers, the surfaces go only after the second has
        // applied.
        SyncRtSurfaceTransactionApplierCompat applier = mDependentTransactionAppliers.remove(0);
        applier.addAfterApplyCallback(this::release);
    }
}
