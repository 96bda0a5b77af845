/*
 * Loads and caches the icon, title and accessibility description shown for each recents task,
 * keyed by task key in the LRU cache inherited from TaskKeyCache. updateIconInBackground is the
 * entry point: it runs the lookup on the background executor, and when the result is handled it
 * copies that result into the Task and invokes the caller's callback. Single tasks go through
 * getCacheEntry, which tries the cache first. On a miss it builds the entry from the task
 * description, the activity info or the package manager, with a per-user default icon as the last
 * fallback. Pair tasks build one combined entry from their members' entries, joining titles and
 * overlaying icons through PairTaskInfoProvider.
 */
package com.android.quickstep.recents.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.compat.UserHandleCompat;
import com.android.quickstep.recents.Recents;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.CancellableTask;
import com.android.quickstep.utils.TraceUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.android.systemui.shared.system.TaskDescriptionCompat;

import app.clone.CloneAppManager;
import icon.IconProcessUtil;
import compat.reflection.IconRedrawReflection;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TaskIconCache extends TaskKeyCache<TaskIconCache.TaskCacheEntry> {
    private static final String TAG = "TaskIconCache";

    private static final boolean DEBUG = Recents.LOG_DEBUG;

    private final AccessibilityManager mAccessibilityManager;
    private final Context mContext;
    /**
     * Default icons per user id, filled lazily; access is guarded by synchronizing on the array
     * itself because lookups run on worker threads.
     */
    private final SparseArray<Drawable> mDefaultIcons = new SparseArray<>();
    private final ActivityInfoCache mActivityInfoCache;
    private final Executor mBgExecutor;

    /**
     * Edge length in pixels to which every produced icon is resized; it is read once from
     * resources at construction.
     */
    private int mTaskIconSize;

    public TaskIconCache(Context context, int cacheSize, ActivityInfoCache activityInfoCache,
                         Executor bgExecutor) {
        super(TAG, cacheSize);

        mContext = context;
        mBgExecutor = bgExecutor;
        mAccessibilityManager = context.getSystemService(AccessibilityManager.class);
        mActivityInfoCache = activityInfoCache;

        mTaskIconSize = context.getResources().getDimensionPixelSize(R.dimen.task_thumbnail_icon_size);
    }

    /**
     * Gets the cache entry for the specified Task.
     */
    @WorkerThread
    private TaskCacheEntry getCacheEntry(Task task) {
        TaskCacheEntry entry;

        // Multi and hybrid tasks use the key-checking lookup getAndInvalidateIfModified, while
        // other tasks use the plain get; either way, a hit returns without reloading anything.
        if (task.ext.isMultiTask() || task.ext.isHybridTask()) {
            entry = getAndInvalidateIfModified(task.key);
        } else {
            entry = get(task.key);
        }

        if (entry != null) {
            return entry;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "getCacheEntry - task: " + task.key);
        }

        ActivityManager.TaskDescription td = task.taskDescription;
        Task.TaskKey taskKey = task.key;
        entry = new TaskCacheEntry();

        entry.title = getTaskTitle(task, td, taskKey);
        entry.icon = getTaskIcon(task, td, taskKey);
        // The badged content description needs an extra activity lookup, so it is built only while
        // accessibility is enabled; otherwise it stays the empty string from TaskCacheEntry.
        if (mAccessibilityManager.isEnabled()) {
            ActivityInfo activityInfo = PackageManagerWrapper.getInstance()
                    .getActivityInfo(taskKey.getComponent(), taskKey.userId);
            if (activityInfo != null) {
                entry.contentDescription = ActivityManagerWrapper.getInstance()
                        .getBadgedContentDescription(activityInfo, task.key.userId,
                                task.taskDescription);
            }
        }

        // The entry is stored even when its title or icon came from a fallback, so later lookups
        // for this key hit the cache.
        put(task.key, entry);

        return entry;
    }

    /**
     * Returns the default icon (not badged per user) for unknown task packages.
     */
    @WorkerThread
    private Drawable getDefaultIcon(int userId) {
        // The first call for a user loads the system default app icon at the display density;
        // later calls return that same Drawable instance.
        synchronized (mDefaultIcons) {
            if (mDefaultIcons.get(userId) == null) {
                final Resources resources = Resources.getSystem();
                Drawable drawable = resources.getDrawableForDensity(com.android.internal.R.mipmap.sym_def_app_icon,
                        resources.getDisplayMetrics().densityDpi, null /* theme */);

                mDefaultIcons.put(userId, drawable);
            }
            return mDefaultIcons.get(userId);
        }
    }

    private Drawable getHybridTaskIcon(Task task) {
        // Returns the hybrid's own icon when present. Otherwise it calls replayceTaskIconAndName
        // and returns appIcon only if that call reports success. Null tells the caller to fall
        // back to the task description bitmap.
        MiniProgrammerUtils.Hybrid hybid = MiniProgrammerUtils.getHybrid(task);
        if (hybid != null && !TextUtils.isEmpty(hybid.appID)) {
            if (hybid.appIcon != null) {
                return hybid.appIcon;

            } else {
                boolean replayceTaskDesc = MiniProgrammerUtils.getInstance(mContext).replayceTaskIconAndName(hybid);
                if (replayceTaskDesc) {
                    return hybid.appIcon;
                }
            }
        }
        return null;
    }

    private String getHybridTaskTitle(Task task) {
        // Follows the same decision as getHybridTaskIcon, including the gate on appIcon, but
        // returns appName.
        MiniProgrammerUtils.Hybrid hybid = MiniProgrammerUtils.getHybrid(task);
        if (hybid != null && !TextUtils.isEmpty(hybid.appID)) {
            if (hybid.appIcon != null) {
                return hybid.appName;

            } else {
                boolean replayceTaskDesc = MiniProgrammerUtils.getInstance(mContext)
                        .replayceTaskIconAndName(hybid);
                if (replayceTaskDesc) {
                    return hybid.appName;
                }
            }
        }
        return null;
    }

    private TaskCacheEntry getPairTaskCacheEntry(Task pairTask) {
        // The pair's own key is checked first, so on a hit the member entries are not rebuilt.
        TaskCacheEntry entry = getAndInvalidateIfModified(pairTask.key);
        if (entry != null) {
            if (DEBUG) {
                LogUtils.d(TAG, "getCacheEntry - task: " + pairTask.key + " hit, return ");
            }
            return entry;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "getCacheEntry - task: " + pairTask.key);
        }
        final ArrayList<Task> mPairTasks = pairTask.key.pairTasks;
        // One slot per member task; smart-window members are skipped and leave their slot null,
        // which PairTaskInfoProvider filters out.
        TaskCacheEntry[] entrys = new TaskCacheEntry[mPairTasks.size()];

        RecentsUtils.forAll(mPairTasks, (idx, task) -> {
            if (!TaskUtils.isSmartWindow(task.key)) {
                // Each member's entry is built and cached under its own key through getCacheEntry,
                // so a later lookup of that member alone can hit the cache.
                entrys[idx] = getCacheEntry(task);
            }
        });

        entry = new TaskCacheEntry();
        entry.title = PairTaskInfoProvider.getTitle(mContext, entrys);
        entry.icon = PairTaskInfoProvider.getIcon(mContext, entrys, mTaskIconSize);

        // The combined entry is cached under the pair key, separately from the member entries.
        put(pairTask.key, entry);
        return entry;
    }

    private Drawable getTaskIcon(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        // Any exception while resolving the icon is logged and treated like a null icon, so both
        // failure paths end in the per-user default icon.
        try {
            Drawable icon = getTaskIconWrapped(task, td, key);
            if (icon != null) {
                return icon;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getTaskIcon exception: " + e);
        }
        return getDefaultIcon(key.userId);
    }

    private Drawable getTaskIconWrapped(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        // Sources are tried in order: the hybrid icon (hybrid tasks only), the task description
        // bitmap, the cached activity info icon, then the application icon looked up by package
        // name.
        Drawable icon;
        if (task.ext.isHybridTask()) {
            //多任务中的小程序任务
            icon = getHybridTaskIcon(task);
            if (icon == null) {
                Bitmap bm = TaskDescriptionCompat.getIcon(td, key.userId);
                icon = (bm != null) ? new CopyableBitmapDrawable(mContext.getResources(), bm) : null;
            }
        } else {
            Bitmap bm = TaskDescriptionCompat.getIcon(td, key.userId);
            icon = (bm != null) ? new CopyableBitmapDrawable(mContext.getResources(), bm) : null;
        }
        if (icon == null) {
            PackageItemInfo info = mActivityInfoCache.getAndUpdateActivityInfo(key);
            if (info != null) {
                icon = info.loadIcon(mContext.getPackageManager());
            } else {
                try {
                    PackageManager pkM = mContext.getPackageManager();
                    icon = pkM.getApplicationIcon(key.getPackageName());
                } catch (Exception e) {
                    LogUtils.e(TAG, "getTaskIconWrapped:info is null,use getApplicationIcon Exception:" + e);
                }
            }
        }
        if (icon != null) {
            // A task under the clone user id gets a double-app bitmap, and any other user gets its
            // user-badged icon redrawn. Both results are resized to mTaskIconSize square, and
            // multi tasks pass a null package name to the redraw.
            int cUserId = CloneAppManager.getInstance().getCloneUserId(mContext);

            if (cUserId == key.userId) {
                icon = new BitmapDrawable(mContext.getResources(), BitmapUtils.resizeBitmap(
                        IconRedrawReflection.createDoubleAppBitmap(mContext, icon, (task.ext.isMultiTask() ? null :
                                key.getPackageName()),
                                null, false), mTaskIconSize, mTaskIconSize));

            } else {
                icon = new CopyableBitmapDrawable(mContext.getResources(), BitmapUtils.resizeBitmap(
                        IconProcessUtil.redrawIcon(mContext, (task.ext.isMultiTask() ? null :
                                        key.getPackageName()), null,
                                mContext.getPackageManager().getUserBadgedIcon(icon, UserHandleCompat.of(key.userId))),
                        mTaskIconSize, mTaskIconSize));
            }
            return icon;
        }
        // Null here only when every source came back empty; getTaskIcon then substitutes the
        // default icon.
        return icon;
    }

    private String getTaskTitle(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        // Title order: hybrid title first, then the task description label. If no activity info is
        // found, the application label is used, or the empty string when that lookup throws.
        // Otherwise the activity label is badged for the task's user.
        if (task.ext.isHybridTask()) {
            //多任务中的小程序任务
            String title = getHybridTaskTitle(task);
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        if (td != null && !TextUtils.isEmpty(td.getLabel())) {
            return td.getLabel();
        }

        UserHandle userHandle = UserHandleCompat.of(key.userId);
        PackageItemInfo info = mActivityInfoCache.getAndUpdateActivityInfo(key);
        if (info == null) {
            LogUtils.e(TAG, "Failed to get title for task " + key);
            try {
                PackageManager pkM = mContext.getPackageManager();
                ApplicationInfo appInfo
                        = pkM.getApplicationInfo(key.getPackageName(), key.userId);
                return pkM.getApplicationLabel(appInfo).toString();

            } catch (Exception e) {
                LogUtils.e(TAG, "getTaskTitle:info is null,use getApplicationLabel Exception:" + e);
                return "";
            }

        } else {
            PackageManager pkM = mContext.getPackageManager();
            CharSequence label = pkM.getUserBadgedLabel(info.loadLabel(pkM), userHandle);
            return label != null ? label.toString() : "";
        }
    }

    public void clear() {
        evictAll();
    }

    public void onTaskRemoved(Task.TaskKey taskKey) {
        remove(taskKey);
    }

    public void removeCacheByPackageName(String packageName) {
        // Evicts every entry whose key's package name equals packageName, logging each removal;
        // TextUtils.equals also treats two null names as equal.
        mCache.removeAll(new Predicate<Task.TaskKey>() {
            @Override
            public boolean test(Task.TaskKey key) {
                boolean needRemove = TextUtils.equals(key.getPackageName(), packageName);
                if (needRemove) {
                    LogUtils.d(TAG, "remove cache: " + packageName);
                }
                return needRemove;
            }
        });
    }

    /**
     * Asynchronously updates the entry in the cache for the specified Task.
     */
    public @UiThread
    CancellableTask updateIconInBackground(Task task, Consumer<Task> callback) {
        // An already loaded icon short-circuits: the callback runs synchronously on the calling
        // thread and null is returned, so callers must allow for having no task to cancel.
        if (task.icon != null) {
            callback.accept(task);
            return null;
        }

        CancellableTask cancellableTask = new CancellableTask<TaskCacheEntry>() {
            @Override
            public TaskCacheEntry getResultOnBg() {
                try {
                    TraceUtils.begin("TaskIconCache#getEntry");
                    android.os.Process.setThreadPriority(1);

                    // Pair tasks are resolved as one combined entry; all other tasks go through
                    // getCacheEntry.
                    if (TaskUtils.isPairTask(task)) {
                        return getPairTaskCacheEntry(task);

                    } else {
                        return getCacheEntry(task);
                    }
                } finally {
                    TraceUtils.end();
                }
            }

            @Override
            public void handleResult(TaskCacheEntry result) {
                // The Task's icon, title and description are written only here, after the
                // background lookup, and the caller is notified afterwards.
                task.icon = result.icon;
                task.title = result.title;
                task.titleDescription = result.contentDescription;
                callback.accept(task);
            }
        };
        // The same task object is returned so the caller keeps a handle for cancelling it.
        mBgExecutor.execute(cancellableTask);
        return cancellableTask;
    }

    public static class PairTaskInfoProvider {

        private static final String TITLE_SPLIT = "/";
        //图标缩放比例
        private static final float ICON_SCALE = 0.67f;

        private PairTaskInfoProvider() {
        }

        public static String getTitle(Context context, TaskCacheEntry[] entrys) {
            // Joins non-null member titles with "/"; for example, titles A and B give "A/B", and
            // with no entries the result is the empty string.
            return Arrays.stream(entrys)
                    .filter(v -> v != null)
                    .map(v -> v.title)
                    .collect(Collectors.joining(TITLE_SPLIT));
        }

        public static Drawable getIcon(Context context, TaskCacheEntry[] entrys, int taskIconSize) {
            // Returns null when no member has an entry, and the first valid member's icon when
            // only some do; the icons are overlaid only when every slot is filled.
            TaskCacheEntry[] validEntries = Arrays.stream(entrys)
                    .filter(v -> v != null)
                    .toArray(s -> new TaskCacheEntry[s]);
            if (validEntries.length == 0) {
                return null;
            }

            if (validEntries.length > 0 && validEntries.length != entrys.length) {
                return validEntries[0].icon;
            }

            // Worked example for taskIconSize 100: the canvas is scaled by 0.67, so each icon
            // drawn at 100x100 covers about 67 px. Member i is shifted by i times (40.2, 46.9) in
            // scaled units, about (26.9, 31.4) px per step, which stacks the icons diagonally.
            Bitmap combinedBitmap = Bitmap.createBitmap(taskIconSize, taskIconSize,
                    Bitmap.Config.ARGB_8888);
            float cellW = taskIconSize * ICON_SCALE * 0.6f;
            float cellH = taskIconSize * ICON_SCALE * 0.7f;
            for (int i = 0; i < entrys.length; i++) {
                // A fresh Canvas per member keeps the scale and translation from accumulating
                // across iterations.
                Canvas canvas = new Canvas(combinedBitmap);
                canvas.scale(ICON_SCALE, ICON_SCALE);
                canvas.translate(i * cellW, i * cellH);
                // The bounds are set on the member's cached Drawable itself before it is drawn.
                entrys[i].icon.setBounds(0, 0, taskIconSize, taskIconSize);
                entrys[i].icon.draw(canvas);
            }

            return new BitmapDrawable(context.getResources(), combinedBitmap);
        }

    }

    /**
     * The cache entry for each Task containing its icon, title and content description.
     */
    public static class TaskCacheEntry {
        public Drawable icon;

        //多任务或分屏任务这里会组装多个标题组合
        public String title;
        /**
         * Defaults to empty, so entries built while accessibility is off still carry a non-null
         * description.
         */
        public String contentDescription = "";

        @Override
        public String toString() {
            return "TaskIconCacheEntry{" +
                    "icon=" + icon +
                    ", title='" + title + '\'' +
                    ", contentDescription='" + contentDescription + '\'' +
                    '}';
        }
    }
}
