package com.android.quickstep.recents.model;

import static android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.KeyguardManagerCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The recents model: the list of recent tasks the platform reports, with their icons and
 * thumbnails, shared by the recents views of the launcher and of the stand-alone recents activity.
 */
public class RecentsModel extends TaskStackChangeListener {
    private static final String TAG = "RecentsModel";
    // The number of task icons kept in memory.
    private static final int ICON_CACHE_SIZE = 30;

    public static final MainThreadInitializedObject<RecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(RecentsModel::new);

    private final List<TaskVisualsChangeListener> mThumbnailChangeListeners = new ArrayList<>();
    private final Context mContext;
    private final RecentTasksList mTaskList;
    private final ActivityInfoCache mActivityInfoCache;
    private final TaskIconCache mIconCache;
    private final TaskThumbnailCache mThumbnailCache;

    private RecentsModel(Context context) {
        mContext = context;
        mActivityInfoCache = new ActivityInfoCache();
        mIconCache = new TaskIconCache(context, ICON_CACHE_SIZE, mActivityInfoCache,
                TouchInteractionService.BACKGROUND_EXECUTOR);
        mThumbnailCache = new TaskThumbnailCache();
        mTaskList = new RecentTasksList(context, Executors.MAIN_EXECUTOR,
                new KeyguardManagerCompat(context), ActivityManagerWrapper.getInstance(),
                WhiteListHelper.getInstance(context), VivoUpdateMonitor.getInstance(context),
                mIconCache);
        // Registered once, in the constructor, so snapshot changes reach the listeners below;
        // nothing here unregisters it.
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
    }

    public TaskIconCache getIconCache() {
        return mIconCache;
    }

    public TaskThumbnailCache getThumbnailCache() {
        return mThumbnailCache;
    }

    /**
     * The activity info of the task's component, from the cache shared with the icon cache.
     */
    public ActivityInfo getAndUpdateActivityInfo(Task.TaskKey key) {
        return mActivityInfoCache.getAndUpdateActivityInfo(key);
    }

    /**
     * Fetches the recent tasks: the callback gets, on the main thread, all tasks and the tasks left
     * after the recents filters.
     *
     * @return the change id of the list that is returned
     */
    public int getTasks(BiConsumer<ArrayList<Task>, ArrayList<Task>> callback) {
        // Keep the returned id and check it with isTaskListValid before using a result, so a list
        // that was invalidated meanwhile is not shown.
        return mTaskList.getTasks(false, callback);
    }

    /**
     * @return whether the list with the given change id is still the current one.
     */
    public boolean isTaskListValid(int changeId) {
        return mTaskList.isTaskListValid(changeId);
    }

    public void invalidateTasks() {
        mTaskList.invalidateTasks();
    }

    /**
     * The recents list switched between its layouts: the list is loaded again for the new one.
     */
    public void onRecentsLayoutModeChanged() {
        LogUtils.d(TAG, "onRecentsLayoutModeChanged");
        // Only marks the list stale; the next getTasks loads it again.
        mTaskList.invalidateTasks();
    }

    public void onFreeFormModeChanged() {
        mTaskList.onFreeFormModeChanged();
    }

    public void onSoftwareLockAppsStateChanged() {
        mTaskList.onSoftwareLockAppsStateChanged();
    }

    public void onMiraCastStateChanged(boolean isOn) {
        mTaskList.onMiraCastStateChanged(isOn);
    }

    /**
     * A package was changed or removed: its icons and activity infos are loaded again.
     */
    public void onPackageChanged(String packageName) {
        // Both caches are emptied before the listeners are told, so a listener that reloads icons
        // right away gets fresh ones and not the cached ones.
        mIconCache.removeCacheByPackageName(packageName);
        mActivityInfoCache.removeByPackageName(packageName);
        // Only this process's user is reported, so listeners hear of the package for that user
        // alone, even when another user's entries were dropped too.
        UserHandle user = Process.myUserHandle();
        // Walks backwards so a listener that removes itself in the callback does not make the loop
        // skip the next one.
        for (int i = mThumbnailChangeListeners.size() - 1; i >= 0; i--) {
            mThumbnailChangeListeners.get(i).onTaskIconChanged(packageName, user);
        }
    }

    public void clearIconCache() {
        mIconCache.clear();
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
        // Every listener that shows the task returns it, so each of their task objects gets the
        // new snapshot; listeners returning null are skipped.
        for (int i = mThumbnailChangeListeners.size() - 1; i >= 0; i--) {
            Task task = mThumbnailChangeListeners.get(i).onTaskThumbnailChanged(taskId, snapshot);
            if (task != null) {
                task.thumbnail = snapshot;
            }
        }
    }

    public void onTrimMemory(int level) {
        // Turning visibility off tells the high resolution callbacks only when loading was on.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // The recents list is not shown any more.
            mThumbnailCache.getHighResLoadingState().setVisible(false);
        }
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // Clear everything once we reach a low-mem situation
            mIconCache.clear();
        }
    }

    public void addThumbnailChangeListener(TaskVisualsChangeListener listener) {
        // Nothing stops duplicates: a listener added twice is told twice, and one remove takes out
        // only one copy.
        mThumbnailChangeListeners.add(listener);
    }

    public void removeThumbnailChangeListener(TaskVisualsChangeListener listener) {
        mThumbnailChangeListeners.remove(listener);
    }

    /**
     * Told when the thumbnail or the icon of a task changes.
     */
    public interface TaskVisualsChangeListener {

        /**
         * @return the task whose thumbnail changed, if the listener shows it, else null
         */
        Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData);

        /**
         * The icons of the package for the user changed.
         */
        void onTaskIconChanged(String pkg, UserHandle user);
    }
}
