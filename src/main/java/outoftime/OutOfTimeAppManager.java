/*
 * Tracks which apps and widgets have run past their usage time limit, and dims or restores their
 * launcher icons and widget views to match. Change notifications from OutOfTimeAppObserver store
 * the newest list, then a runnable on HeavyWorker, delayed one second, compares it with
 * outOfTimeApps or outOfTimeWidgets. That comparison queues UI runnables in pendingTasks through
 * queueDarkStatus, queueWidgetDarkStatus, cancelDarkStatus and refreshFolders. postPendingTasks
 * then drains the queue on the Launcher's handler, and setStopped(true) pauses the draining. While
 * the workspace is loading, a notification only sets a pending flag, which onResumeRefresh later
 * turns into a scheduled update.
 */
package outoftime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Trace;
import android.text.TextUtils;

import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import allapps.controller.AllAppSuggestionsManager;

import app.collection.VersionedSparseArray;

import app.launcher.LauncherModel;

import app.launcher.util.HeavyWorker;

import app.util3.TraceHelper;

import sysutil.SystemServices;

import log2.Logger;

import app.outoftime.AppListHelper;
import app.outoftime.AppWidgetPair;
import app.outoftime.OutOfTimeAppObserver;

/**
 * 管理加载过时限制时长的应用列表
 */
public final class OutOfTimeAppManager {
    /**
     * Created in registerObservers and handed to the observer; they stay null until that method
     * runs.
     */
    public OutOfTimeAppObserver.AppListCallback appListener = null;
    public OutOfTimeAppObserver.WidgetListCallback widgetListener = null;
    public OutOfTimeAppObserver observer = null;

    /**
     * Newest app list from the observer, replaced by each notification and read later by
     * appUpdateRunnable. It is volatile because it is written in the callback and read on the
     * HeavyWorker thread.
     */
    public volatile List<String> notifiedApps = new ArrayList<>();

    /**
     * Newest widget list from the observer; it is replaced and read the same way as notifiedApps.
     */
    public volatile List<AppWidgetPair> notifiedWidgets = new ArrayList<>();

    /**
     * 存放超过时间限制，被锁定的app列表
     */
    public final CopyOnWriteArrayList<String> outOfTimeApps = new CopyOnWriteArrayList<>();
    /**
     * 存放超过时间限制，被锁定的widgets列表
     */
    public final CopyOnWriteArrayList<AppWidgetPair> outOfTimeWidgets = new CopyOnWriteArrayList<>();

    /**
     * Set when an app notification arrives during workspace loading, so onResumeRefresh knows to
     * schedule appUpdateRunnable. appUpdateRunnable clears it when it runs.
     */
    public volatile boolean appUpdatePending = false;

    /**
     * Counterpart of appUpdatePending for widget notifications and widgetUpdateRunnable.
     */
    public volatile boolean widgetUpdatePending = false;

    /**
     * Read once in the constructor from the other package's metadata. When false, queueDarkStatus
     * queues no widget dimming, and isAppOutOfTime answers false for widget queries.
     */
    public boolean useWidgetTimeManager = false;

    /**
     * Returns the shared instance, created the first time InstanceHolder is loaded.
     */
    public static OutOfTimeAppManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static final OutOfTimeAppManager INSTANCE = new OutOfTimeAppManager();
    }

    /**
     * The flag is read here only, so metadata changed later is not seen until a new instance is
     * made.
     */
    public OutOfTimeAppManager() {
        useWidgetTimeManager = readWidgetUseTimeFlag();
    }

    /**
     * Debounced app update. It clears the pending flag first, then applies whatever notifiedApps
     * holds when it runs, so several notifications within the delay lead to one update with the
     * newest list.
     */
    public Runnable appUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debugDisabled("OutOfTimeAppManager", "OutOfTimeDBObserver apps: " + notifiedApps);
            setAppUpdatePending(false);
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "outOfTimeChange");
            updateOutOfTimeApps(notifiedApps);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    };

    /**
     * Widget counterpart of appUpdateRunnable, applying notifiedWidgets through
     * updateOutOfTimeWidgets.
     */
    public Runnable widgetUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debugDisabled("OutOfTimeAppManager", "OutOfTimeDBObserver widgets: " + notifiedWidgets);
            setWidgetUpdatePending(false);
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "outOfTimeChange");
            updateOutOfTimeWidgets(notifiedWidgets);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    };

    /**
     * UI work queued by the dark-status and folder methods. It is concurrent because tasks are
     * added on worker threads and drained on the Launcher handler.
     */
    public ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Not volatile; it is written by setStopped and read inside runPendingTasks.
     */
    public boolean isStopped = false;

    /**
     * Polls and runs tasks one at a time until the queue is empty. If stopped partway, the task
     * already taken is appended back at the tail, so it runs after any tasks still queued once
     * draining resumes.
     */
    private void runPendingTasks() {
        Runnable task = pendingTasks.poll();
        while (task != null) {
            if (isStopped) {
                Logger.debug("OutOfTimeAppManager", "mIsStop, so executeUpdateTask return ");
                pendingTasks.add(task);
                return;
            }
            task.run();
            task = pendingTasks.poll();
        }
    }

    /**
     * 加载过时限制时长的应用列表
     *
     * @param context context
     */
    public void registerObservers(Context context) {
        // Stores the list first, so a deferred update still sees the newest data. Removing the
        // callback before posting again restarts the one-second delay: three notifications 300 ms
        // apart cause a single run, about one second after the last one.
        appListener = new OutOfTimeAppObserver.AppListCallback() {
            @Override
            public void onAppListLoaded(List<String> list) {
                notifiedApps = list;
                // During workspace loading nothing is scheduled; only the pending flag is set, and
                // onResumeRefresh picks it up.
                if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceLoading()) {
                    Logger.debugDisabled("OutOfTimeAppManager",
                            "OutOfTimeDBObserver,  launcher is onStop apps: " + list);
                    setAppUpdatePending(true);
                    return;
                }
                HeavyWorker.removeCallbacks(appUpdateRunnable);
                Logger.debugDisabled("OutOfTimeAppManager", "postDelayed mUpdateOutOfApps");
                HeavyWorker.postDelayed2(appUpdateRunnable, 1000L);
            }
        };
        // Same debounce and deferral as appListener, applied to widget lists.
        widgetListener = new OutOfTimeAppObserver.WidgetListCallback() {
            @Override
            public void onWidgetListLoaded(List<AppWidgetPair> list) {
                notifiedWidgets = list;
                if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceLoading()) {
                    Logger.debugDisabled("OutOfTimeAppManager",
                            "OutOfTimeDBObserver,  launcher is onStop widgets: " + list);
                    setWidgetUpdatePending(true);
                    return;
                }
                HeavyWorker.removeCallbacks(widgetUpdateRunnable);
                Logger.debugDisabled("OutOfTimeAppManager", "postDelayed mUpdateOutOfWidgets");
                HeavyWorker.postDelayed2(widgetUpdateRunnable, 1000L);
            }
        };

        // Both callbacks must exist before the observer is built, because they are passed to its
        // constructor.
        observer = new OutOfTimeAppObserver(context, appListener, widgetListener);
        observer.refreshObservers();
    }

    /**
     * Marks whether appUpdateRunnable still has to run; the listener sets it and the runnable
     * clears it.
     */
    public void setAppUpdatePending(boolean needUpdate) {
        appUpdatePending = needUpdate;
    }

    /**
     * Queues dimming for every cached item that belongs to the given packages. Items typed 32, 10,
     * 20 or 21 are handled only when they are LauncherAppWidgetInfo and useWidgetTimeManager is
     * on; all other items are handled only when fromWidgetChanged is false. The dim work runs
     * later from pendingTasks, and each matched item with a non-negative order index adds that
     * index to folderIds for refreshFolders.
     */
    public final void queueDarkStatus(List<String> packageNames, final HashSet<Long> folderIds, final boolean fromWidgetChanged) {
        Logger.debug("OutOfTimeAppManager", "setDarkStatus list = " + packageNames + ";fromWidgetChanged "
                + fromWidgetChanged);
        // Null or empty input returns before the trace section opens, so begin and end stay
        // paired.
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setDarkStatus_" + (fromWidgetChanged ? "widget" : "app"));
        List<ItemInfo2> successItems = new ArrayList<>();
        for (final String packageName : packageNames) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Each item is compared with the whole item cache, so the work grows with the number
            // of packages times the cache size.
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
            final VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
            for (int i = 0; i < itemCache.size(); i++) {
                final ItemInfo2 item = itemCache.valueAt(i);
                if (item.getType() == 32 || item.getType() == 10
                        || item.getType() == 20
                        || item.getType() == 21) {
                    if (useWidgetTimeManager && packageName.equals(item.getPackageName3()) && item instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
                        // The widget host view is read when the task runs, not now, because the
                        // view may be bound by then; a null view is skipped.
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debugDisabled("OutOfTimeAppManager",
                                        "setDarkStatus widget: " + widget.getTitle() + "; " + widget.getHostView());
                                if (widget.getHostView() != null) {
                                    widget.getHostView().setDarkStatus(true, packageName);
                                }
                            }
                        });
                        // getOrderIndex values of zero or more are collected and later compared
                        // against folder item ids in refreshFolders.
                        if (widget.getOrderIndex() >= 0) {
                            folderIds.add(widget.getOrderIndex());
                        }
                        successItems.add(widget);
                    }
                } else {
                    if (!fromWidgetChanged && packageName.equals(item.getPackageName3())) {
                        // App icons are rebound instead of changing a flag directly, so bindInfo
                        // works out the dimmed look itself, presumably from isAppOutOfTime because
                        // outOfTimeApps is updated before the task runs. The suggestion refresh is
                        // given the package name so suggested entries update as well.
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debugDisabled("OutOfTimeAppManager", "setDarkStatus app: " + item.getTitle());
                                if (item.getIconView() != null) {
                                    item.getIconView().bindInfo(item);
                                }
                                if (item.getItemIcon() != null) {
                                    item.getItemIcon().bindInfo(item);
                                }
                                AllAppSuggestionsManager.getInstance().refreshContainActualSuggestion(packageName);
                            }
                        });
                        if (item.getOrderIndex() >= 0) {
                            folderIds.add(item.getOrderIndex());
                        }
                        successItems.add(item);
                    }
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Widget-only form of queueDarkStatus. It matches cached widgets by widgetPkgName and tags
     * each dimmed host view with appPkgName. Unlike queueDarkStatus, it does not check
     * useWidgetTimeManager and does not treat type 10 as a widget.
     */
    public final void queueWidgetDarkStatus(List<AppWidgetPair> widgets, final HashSet<Long> folderIds) {
        Logger.debug("OutOfTimeAppManager", "setDarkStatusOnlyWidget list = " + widgets);
        if (widgets == null || widgets.isEmpty()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setDarkStatus_widget");
        for (AppWidgetPair wg : widgets) {
            if (wg == null) {
                return;
            }
            // The pair is split here: appPkgName is the tag passed to setDarkStatus, and
            // widgetPkgName is compared with each item's package.
            final String widgetTag = wg.appPkgName;
            final String packageName = wg.widgetPkgName;
            if (packageName == null) {
                return;
            }
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
            final VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
            for (int i = 0; i < itemCache.size(); i++) {
                final ItemInfo2 item = itemCache.valueAt(i);
                if (item.getType() == 32 || item.getType() == 20
                        || item.getType() == 21) {
                    if (packageName.equals(item.getPackageName3()) && item instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debugDisabled("OutOfTimeAppManager",
                                        "setDarkStatus widget: " + widget.getTitle() + "; " + widget.getHostView());
                                if (widget.getHostView() != null) {
                                    widget.getHostView().setDarkStatus(true, widgetTag);
                                }
                            }
                        });
                        if (widget.getOrderIndex() >= 0) {
                            folderIds.add(widget.getOrderIndex());
                        }
                    }
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * When resuming, queued tasks are posted before the flag is cleared. They run on the Launcher
     * handler afterwards, so they find isStopped already false when that handler runs them after
     * this call returns.
     */
    public void setStopped(boolean mStop) {
        if (!mStop) {
            postPendingTasks();
        }
        isStopped = mStop;
    }

    /**
     * Queues one icon refresh for each folder whose item id is in folderIds. The folder's view
     * chain is checked again when the task runs, because the folder, its view or its icon may be
     * gone or not yet built by then.
     */
    public final void refreshFolders(HashSet<Long> folderIds) {
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        final VersionedSparseArray<FolderInfo> mFolderMap = launcherModel.getFolderMap();
        for (int i = 0; i < mFolderMap.size(); i++) {
            final FolderInfo folder = mFolderMap.valueAt(i);
            if (folder != null && folderIds.contains(folder.getItemId())) {
                Logger.debugDisabled("OutOfTimeAppManager", "update folder: " + folder.getTitle());
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        if (folder != null && folder.getFolder() != null && folder.getFolder().getFolderIcon() != null) {
                            FolderIcon folderIcon = folder.getFolder().getFolderIcon();
                            folderIcon.updateItemIcon(folder, folder.getAttribute(), true, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks whether widgetUpdateRunnable still has to run; it is cleared when that runnable
     * starts.
     */
    public void setWidgetUpdatePending(boolean needUpdate) {
        widgetUpdatePending = needUpdate;
    }

    /**
     * 启动应用时长控制
     *
     * @param mContext   上下文
     * @param packageName 应用包名
     */
    public void startAppTimeControlActivity(final Context mContext, final String packageName, final String widgetPackageName, final CharSequence widgetName, final int mWidgetForbidType) {
        // The activity is started from UI_BOOST_EXECUTOR, not on the caller's thread. Any failure,
        // for example the target package not being installed, is logged and swallowed.
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent mIntent = new Intent();
                    mIntent.setComponent(new ComponentName("com.vivo.familycare.local",
                            "com.vivo.familycare.local.view.AppTimeControlActivity"));
                    // The package extra is left out when the name is empty, while the widget
                    // extras are always sent; a null widget name becomes an empty string.
                    if (!TextUtils.isEmpty(packageName)) {
                        mIntent.putExtra("packagename", packageName);
                    }
                    mIntent.putExtra("widgetPackageName", widgetPackageName);
                    mIntent.putExtra("widgetName", null == widgetName ? "" : widgetName.toString());
                    mIntent.putExtra("widgetForbidType", mWidgetForbidType);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an
                    // Activity.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    Logger.debug("OutOfTimeAppManager", "startAppTimeControlActivity for " + packageName + "; " + widgetPackageName + "; " + widgetName + "; " + mWidgetForbidType);
                } catch (Exception e) {
                    Logger.debugWithThrowable("OutOfTimeAppManager", "startAppTimeControlActivity error " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Mirror of queueDarkStatus that removes dimming. Empty package names are skipped with
     * continue, and widget matches do not depend on useWidgetTimeManager. With fromWidgetChanged
     * true, only widget items are touched, so a widget list change never rebinds app icons.
     */
    public void cancelDarkStatus(List<String> packageNames, final HashSet<Long> folderIds, final boolean fromWidgetChanged) {
        Logger.debug("OutOfTimeAppManager", "cancelDarkStatus list = " + packageNames + ";fromWidgetChanged "
                + fromWidgetChanged);
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "cancelDarkStatus_" + (fromWidgetChanged ? "widget" : "app"));
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        List<ItemInfo2> itemList = new ArrayList<>();
        for (final String packageName : packageNames) {
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            final VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
            for (int i = 0; i < itemCache.size(); i++) {
                final ItemInfo2 item = itemCache.valueAt(i);
                if (item.getType() == 32 || item.getType() == 10
                        || item.getType() == 20
                        || item.getType() == 21) {
                    if (packageName.equals(item.getPackageName3()) && item instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debugDisabled("OutOfTimeAppManager", "cancel widget: " + widget.getTitle());
                                if (widget.getHostView() != null) {
                                    // A null tag goes with the false state, clearing whatever tag
                                    // the dimming call set.
                                    widget.getHostView().setDarkStatus(false, null);
                                }
                            }
                        });
                        if (widget.getOrderIndex() >= 0) {
                            folderIds.add(widget.getOrderIndex());
                        }
                        itemList.add(widget);
                    }
                } else {
                    if (!fromWidgetChanged && packageName.equals(item.getPackageName3())) {
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debugDisabled("OutOfTimeAppManager", "cancel app: " + item.getTitle());
                                if (item.getIconView() != null) {
                                    // The refresh cause is marked before bindInfo so the icon view
                                    // can treat this rebind as an out-of-time change.
                                    item.getIconView().setRefreshCauseByOutOfTimeChanged(true);
                                    item.getIconView().bindInfo(item);
                                }
                                if (item.getItemIcon() != null) {
                                    item.getItemIcon().setRefreshCauseByOutOfTimeChanged(true);
                                    item.getItemIcon().bindInfo(item);
                                }
                            }
                        });
                        if (item.getOrderIndex() >= 0) {
                            folderIds.add(item.getOrderIndex());
                        }
                        itemList.add(item);
                    }
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * 判断当前应用是否在时间限制列表中
     *
     * @param packageName 应用包名
     * @param widget      true表示是小部件
     * @return true在列表中 false不在列表中
     */
    public boolean isAppOutOfTime(String packageName, boolean widget) {
        // Null or empty names are never out of time. When widget time management is off, widget
        // queries are always false even if the package is listed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (!useWidgetTimeManager && widget) {
            return false;
        }

        // 应用是否在超时列表中
        if (outOfTimeApps.contains(packageName)) {
            return true;
        }

        boolean outTime = false;
        // 小部件是否在超时列表中
        for (int index = 0; index < outOfTimeWidgets.size(); index++) {
            AppWidgetPair info = outOfTimeWidgets.get(index);
            if (info != null && packageName.equals(info.widgetPkgName)) {
                outTime = true;
                break;
            }
        }
        return outTime;
    }

    /**
     * 判断当前应用是否在时间限制列表中
     *
     * @param packageName 应用包名
     * @return true在列表中 false不在列表中
     */
    public boolean containsOutOfTimeApp(final String packageName) {
        // 应用是否在超时列表中
        return outOfTimeApps.contains(packageName);
    }

    /**
     * Does nothing when the queue is empty or when no Launcher or handler exists; in those cases
     * tasks stay queued until a later call. The drain itself runs on the handler's thread.
     */
    public final void postPendingTasks() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Handler handler = launcher.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(() -> runPendingTasks());
    }

    /**
     * 获取应用itemInfo
     *
     * @param packageName 包名
     */
    public ItemInfo2 getAppInfo(String packageName) {
        if (Launcher.getInstance() != null) {
            return LauncherModel.getInstance(Launcher.getInstance()).findMainAppItem(packageName);
        }
        return null;
    }

    /**
     * 将小部件包名转为小部件名
     *
     * @param packageName 小部件包名
     * @return 小部件名
     */
    public String getDisplayName(String packageName) {
        Logger.debug("OutOfTimeAppManager", "apps " + outOfTimeApps);
        Logger.debug("OutOfTimeAppManager", "widgets " + outOfTimeWidgets);
        if (TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        for (int i = 0; i < outOfTimeWidgets.size(); i++) {
            AppWidgetPair info = outOfTimeWidgets.get(i);
            if (info != null && packageName.equals(info.widgetPkgName)) {
                return info.appPkgName;
            }
        }
        return packageName;
    }

    /**
     * 获取超出限制时长的应用包名列表
     * @return 应用包名列表
     */
    public List<String> getOutOfTimeApps() {
        List<String> result = new ArrayList<>();

        result.addAll(outOfTimeApps);
        return result;
    }

    /**
     * Builds the label with the fixed value 30 and the wallpaper's white-background state; null or
     * empty names are returned unchanged.
     */
    public CharSequence getEllipsizedLabel(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            LauncherApplication application = LauncherApplication.getInstance();
            boolean whiteBackgroundState = LauncherWallpaperManager.getInstance().isWhiteBackgroundState();
            return AppListHelper.buildLabel(application, packageName, 30, whiteBackgroundState);
        }
        return packageName;
    }

    /**
     * 刷新加载过时限制时长的应用列表
     *
     * @param list app DB 后返回的list
     */
    public final void updateOutOfTimeApps(List<String> list) {
        boolean isAppChanged = false;
        final HashSet<Long> folderIds = new HashSet<>();
        // An empty or null list while nothing is stored means no change at all, so no tasks and no
        // drawer refresh happen.
        if ((list == null || list.isEmpty()) && outOfTimeApps.isEmpty()) {
            return;
        }

        // 第一次获取
        if (list != null && !list.isEmpty()) {
            if (outOfTimeApps.isEmpty()) {
                // Dim tasks are queued before the list is filled. They run later from the handler,
                // and by then outOfTimeApps already holds the new names.
                queueDarkStatus(list, folderIds, false);
                outOfTimeApps.addAll(list);
                isAppChanged = !list.isEmpty();
            } else {
                // 第二次获取，比较与老数据相比的差异
                List<String> addList = new ArrayList<>();
                List<String> removeList = new ArrayList<>();
                for (String packageName : list) {
                    if (TextUtils.isEmpty(packageName)) {
                        Logger.warn("OutOfTimeAppManager", "find empty packageName in outOfTimeApps");
                        continue;
                    }
                    if (outOfTimeApps.contains(packageName)) {
                        continue;
                    }
                    Logger.debugDisabled("OutOfTimeAppManager", "find new app out of time: " + packageName);
                    addList.add(packageName);
                    isAppChanged = true;
                }

                for (String packageName : outOfTimeApps) {
                    if (TextUtils.isEmpty(packageName)) {
                        Logger.warn("OutOfTimeAppManager", "find empty packageName in mOutOfTimeApps");
                        continue;
                    }
                    if (list.contains(packageName)) {
                        continue;
                    }
                    Logger.debugDisabled("OutOfTimeAppManager", "find old app cancel out of time: " + packageName);
                    removeList.add(packageName);
                    isAppChanged = true;
                }
                // The stored list is changed before the tasks are queued, so rebinding icons sees
                // the new state when the tasks run.
                outOfTimeApps.addAll(addList);
                outOfTimeApps.removeAll(removeList);
                queueDarkStatus(addList, folderIds, false);
                cancelDarkStatus(removeList, folderIds, false);
            }
        } else {
            // The names are copied before the list is cleared, because cancelDarkStatus needs to
            // know what was dimmed.
            List<String> mCopyPackageNames = new ArrayList<>();
            mCopyPackageNames.addAll(outOfTimeApps);
            isAppChanged = !outOfTimeApps.isEmpty();
            outOfTimeApps.clear();
            cancelDarkStatus(mCopyPackageNames, folderIds, false);
            Logger.debugDisabled("OutOfTimeAppManager", "clear outOfTimeApps");
        }
        Logger.debugDisabled("OutOfTimeAppManager", "isAppChanged: " + isAppChanged + ", folder update folderIds = "
                + folderIds);
        // Folder refreshes are queued before postPendingTasks, so they are drained in the same
        // batch as the icon tasks.
        if (!folderIds.isEmpty()) {
            refreshFolders(folderIds);
        }
        postPendingTasks();
        // The app drawer's icon rounding is refreshed only in drawer mode and only when the set
        // actually changed; each link in the view chain is checked for null first.
        if (LauncherEnvironmentManager.getInstance().isDrawerMode() && isAppChanged) {
            Launcher launcher = Launcher.getInstance();
            if (null != launcher && null != launcher.getDrawerContainer()
                    && null != launcher.getDrawerContainer().getAppContainerView()
                    && null != launcher.getDrawerContainer().getAppContainerView().getPresenter()) {
                ((AllAppsPresenter)launcher.getDrawerContainer().getAppContainerView().getPresenter()).handleIconRoundUpdate(
                        launcher, false);
            }
        }
    }

    /**
     * 刷新加载过时限制时长的应用列表
     *
     * @param list db 后返回的list
     */
    public final void updateOutOfTimeWidgets(List<AppWidgetPair> list) {
        boolean isWidgetChanged = false;
        final HashSet<Long> folderIds = new HashSet<>();
        if ((list == null || list.isEmpty()) && outOfTimeWidgets.isEmpty()) {
            return;
        }
        // 第一次获取
        if (list != null && !list.isEmpty()) {
            if (outOfTimeWidgets.isEmpty()) {
                queueWidgetDarkStatus(list, folderIds);
                outOfTimeWidgets.addAll(list);
                // The change flag is taken from outOfTimeWidgets after addAll, which is non-empty
                // here because list was non-empty.
                isWidgetChanged = !outOfTimeWidgets.isEmpty();
            } else {
                // 第二次获取，比较与老数据相比的差异
                List<AppWidgetPair> addList = new ArrayList<>();
                List<AppWidgetPair> removeList = new ArrayList<>();
                for (AppWidgetPair widget : list) {
                    // Null pairs or pairs without widgetPkgName are skipped in both directions of
                    // the comparison, so they are never added or removed here.
                    if (widget == null || widget.widgetPkgName == null) {
                        Logger.warn("OutOfTimeAppManager", "find empty packageName in outOfTimeWidgets");
                        continue;
                    }
                    if (outOfTimeWidgets.contains(widget)) {
                        continue;
                    }
                    Logger.debugDisabled("OutOfTimeAppManager", "find new widget out of time: " + widget);
                    addList.add(widget);
                    isWidgetChanged = true;
                }

                for (AppWidgetPair widget : outOfTimeWidgets) {
                    if (widget == null || widget.widgetPkgName == null) {
                        Logger.warn("OutOfTimeAppManager", "find empty packageName in outOfTimeWidgets");
                        continue;
                    }
                    if (list.contains(widget)) {
                        continue;
                    }
                    Logger.debugDisabled("OutOfTimeAppManager", "find old widget cancel out of time: " + widget);
                    removeList.add(widget);
                    isWidgetChanged = true;
                }
                outOfTimeWidgets.addAll(addList);
                outOfTimeWidgets.removeAll(removeList);
                queueWidgetDarkStatus(addList, folderIds);
                List<String> removPkg = new ArrayList<>();
                for (int i = 0; i < removeList.size(); i++) {
                    AppWidgetPair widget = removeList.get(i);
                    if (widget != null) {
                        removPkg.add(widget.widgetPkgName);
                    }
                }
                cancelDarkStatus(removPkg, folderIds, true);
            }
        } else {
            List<AppWidgetPair> mCopyPackageNames = new ArrayList<>();
            mCopyPackageNames.addAll(outOfTimeWidgets);
            isWidgetChanged = !outOfTimeWidgets.isEmpty();
            outOfTimeWidgets.clear();
            List<String> removPkg = new ArrayList<>();
            for (int i = 0; i < mCopyPackageNames.size(); i++) {
                AppWidgetPair widget = mCopyPackageNames.get(i);
                if (widget != null) {
                    removPkg.add(widget.widgetPkgName);
                }
            }
            cancelDarkStatus(removPkg, folderIds, true);
            Logger.debugDisabled("OutOfTimeAppManager", "clear outOfTimeWidgets");
        }
        // This drain comes before refreshFolders, so folder tasks queued below wait in
        // pendingTasks until the next postPendingTasks call, for example from onResumeRefresh or
        // setStopped(false).
        postPendingTasks();
        Logger.debugDisabled("OutOfTimeAppManager", "isWidgetChanged: " + isWidgetChanged + ", folder update folderIds = "
                + folderIds);
        if (!folderIds.isEmpty()) {
            refreshFolders(folderIds);
        }
    }

    /**
     * True while an app notification that came in during workspace loading is still waiting to be
     * applied.
     */
    public boolean isAppUpdatePending() {
        return appUpdatePending;
    }

    /**
     * Reads a boolean from the manifest metadata of a fixed package. A missing package, missing
     * metadata or any exception gives false.
     */
    public boolean readWidgetUseTimeFlag() {
        boolean enable = false;
        try {
            ApplicationInfo applicationInfo = SystemServices.getPackageManager().getApplicationInfo("com.vivo.familycare.local",
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null)
                enable = applicationInfo.metaData.getBoolean("com.vivo.familycare.local.widget_use_time_manager",
                        false);
        } catch (Exception ignored) {
        }
        return enable;
    }

    /**
     * True while a deferred widget notification is still waiting to be applied.
     */
    public boolean isWidgetUpdatePending() {
        return widgetUpdatePending;
    }

    /**
     * onResume时，用于判断是否刷新应用icon角标更新
     */
    public void onResumeRefresh() {
        // Pending updates are scheduled again with the same one-second debounce, and tasks left
        // over from earlier updates are posted right away.
        Logger.debug("OutOfTimeAppManager", "onResumeAppIconRoundUpdate isAppIconRoundUpdate:" + isAppUpdatePending());
        if (isAppUpdatePending()) {
            HeavyWorker.removeCallbacks(appUpdateRunnable);
            HeavyWorker.postDelayed2(appUpdateRunnable, 1000L);
        }
        if (isWidgetUpdatePending()) {
            HeavyWorker.removeCallbacks(widgetUpdateRunnable);
            HeavyWorker.postDelayed2(widgetUpdateRunnable, 1000L);
        }
        postPendingTasks();
    }

    /**
     * 从数据库中获取已锁定的widget列表
     */
    public void loadFromDatabase(Context context) {
        TraceHelper.INSTANCE.beginTraceWithResult("queryOutOfTimeAppList");
        List<String> outOfTimeAppList = AppListHelper.queryOutOfTimePackages(context);
        if (outOfTimeAppList != null) {
            Logger.debug("OutOfTimeAppManager", "init apps size : " + outOfTimeAppList.size());
            outOfTimeApps.addAll(outOfTimeAppList);
        } else {
            outOfTimeApps.clear();
        }

        List<AppWidgetPair> outOfTimeWidgetList = AppListHelper.queryOutOfTimeWidgets(context);
        if (outOfTimeWidgetList != null) {
            Logger.debug("OutOfTimeAppManager", "init widgets size : " + outOfTimeWidgetList.size());
            outOfTimeWidgets.addAll(outOfTimeWidgetList);
        } else {
            outOfTimeWidgets.clear();
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }
}
