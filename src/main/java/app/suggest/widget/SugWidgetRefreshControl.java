/*
 * Decides when the launcher asks the suggestion engine for new app and service suggestions, and
 * keeps the layout snapshot each request is built from. Screens register their items through
 * addCellLayoutMap, and folders and sub-widgets through their own refresh methods.
 * requestRefreshWithExtras turns the registered sets into a RequestData on a single-thread
 * scheduled executor and sends it either to the primary copilot widget or over VipcManager.
 * Passive requests from the engine are queued by onAieRequestReceived and replayed by
 * refreshPassiveRequests, throttled by lastPassiveRefreshTime. While the launcher loads,
 * refreshDataInLoading fills separate caches under loadingLock, which requestLoadRefresh sends
 * once the loading widget list drains.
 */
package app.suggest.widget;

import app.launcher.contract.CellGridView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.google.gson.Gson;
import com.vivo.assistant.vcorewdsdk.entity.RequestData;

import app.clone.CloneAppManager;
import app.workspace.OriginFolderPresenter;
import app.suggest.SuggestAnimManager;
import app.suggest.util.OblaLinUtils;
import app.suggest.util.RequestResultRecorder;
import app.servicecard.ServiceItemInfo;
import app.util3.TraceHelper;
import app.copilot.SuggestWidgetsModel;
import app.copilot.ShortcutServiceInfo;
import app.layout2.Changeable;
import app.layout2.LayoutObserver;
import app.request.StatusResult;
import app.collection.VersionedList;
import vipc.VipcManager;
import dispatch.SuggestReport;
import dispatch.SugWidgetReporter;
import anim.UnLockAnimManager;
import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Used as a process-wide singleton through getInstance. Its maps are keyed by the CellGridView of
 * each screen or folder page, and a layout's entries stay until removeCellLayout, release or
 * resetAll clears them.
 */
public class SugWidgetRefreshControl {
    private static final String TAG = "SugWidgetRefreshControl";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile SugWidgetRefreshControl instance;
    /**
     * Marks a refresh that was held back. It is set when a type 0 passive request arrives before
     * unlock, cleared by every requestRefreshWithExtras call, and consumed by
     * checkIfNeedForceRefresh.
     */
    public static volatile boolean needForceRefresh = false;
    /**
     * Set by the launcher once the suggestion engine can be reached (VIPC ready and, in copilot
     * mode, the copilot widget communicating); refresh requests are sent only while it is set.
     */
    public static volatile boolean enabled = false;
    /**
     * A single worker thread, so at most one request build runs at a time. release shuts it down
     * and sets it to null, and both request methods recreate it on demand.
     */
    public static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Items shown on each registered layout. The request builder reads a shallow copy of this map,
     * so the inner sets are shared. addCellLayoutMap and removeCellLayout write it while holding
     * the instance monitor.
     */
    public HashMap<CellGridView, HashSet<ItemInfo2>> cellLayoutMap = new HashMap<>();
    /**
     * Items that feed the suggestion widgets themselves. setSuggestionInfos replaces the contents
     * wholesale, and they are sent as the first argument of buildNewListRequest.
     */
    public HashSet<ItemInfo2> suggestionInfos = new HashSet<>();
    /**
     * Folders per layout whose presenters currently carry the LayoutObserver. refreshFolderInfo
     * keeps observer registration in step with this map.
     */
    public HashMap<CellGridView, HashSet<FolderInfo>> folderInfoMap = new HashMap<>();
    /**
     * Sub-widget infos per layout, compared by isSameSubWidgetInfos and replaced by
     * refreshSubLauncherWidgetInfo.
     */
    public HashMap<CellGridView, HashSet<LauncherAppWidgetInfo>> subWidgetInfoMap = new HashMap<>();
    /**
     * Queued passive requests. refreshPassiveRequests acts on at most one of them and then empties
     * the whole list.
     */
    public ArrayList<PassiveRequestTask> passiveRequestTasks = new ArrayList<>();
    /**
     * Changeable views per layout, taken from suggestion or copilot widgets in addCellLayoutMap.
     */
    public HashMap<CellGridView, HashSet<Changeable>> passiveRequestObservers = new HashMap<>();
    /**
     * Holds whatever setNotSuggestionItemInfo last stored; resetAll clears it to null.
     */
    public ItemInfo2 notSuggestionItem = null;
    /**
     * Wall-clock time in ms of the last passive refresh that reached requestRefresh. Zero means
     * none, and it is reset to zero if the clock is found to have gone backwards.
     */
    public long lastPassiveRefreshTime = 0;
    /**
     * When true, the next requestRefreshWithExtras schedules with no delay instead of 1000 ms, and
     * that call sets it back to false.
     */
    public boolean temporarySolution = false;
    public CopyOnWriteArrayList<ItemInfo2> appChangeInfos = new CopyOnWriteArrayList<>();
    //桌面加载主屏时用于存储主屏中获取的widget和应用信息
    public HashMap<Long, HashSet<ItemInfo2>> loadingScreenInfos = new HashMap<>();
    //待处理的appinfo
    public HashSet<ItemInfo2> pendingInfos = new HashSet<>();
    /**
     * Widgets with isExternalLocal seen during loading. When removeAppWidgetInfoInLoading empties
     * this list, the load-time request goes out.
     */
    public VersionedList<LauncherAppWidgetInfo> loadingWidgetInfos = new VersionedList<>();
    //保护加载阶段缓存数据的锁
    public static final Object loadingLock = new Object();

    /**
     * One passive request from the engine. time is the arrival time in ms, reserveTime is how long
     * in ms it stays worth acting on, and type is the priority code passed to
     * getPassiveRefreshInterval.
     */
    public static class PassiveRequestTask {
        public long time;
        public long reserveTime;
        public int type;

        public long getTime() {
            return time;
        }

        public long getReserveTime() {
            return reserveTime;
        }

        public int getType() {
            return type;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setReserveTime(long reserveTime) {
            this.reserveTime = reserveTime;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Double-checked locking. The unsynchronized first check keeps the common path lock-free, and
     * the second check inside the class lock stops two threads from both creating an instance.
     */
    public static SugWidgetRefreshControl getInstance() {
        if (instance == null) {
            synchronized (SugWidgetRefreshControl.class) {
                if (instance == null) {
                    instance = new SugWidgetRefreshControl();
                }
            }
        }
        return instance;
    }

    /**
     * Queues a passive request unless one was acted on too recently for its type. For type 0 it
     * then refreshes at once if the device is unlocked, or otherwise leaves needForceRefresh set
     * for checkIfNeedForceRefresh. Example: a type 1 request 3000 ms after the last passive
     * refresh gives 3000 > 5000 false, so it is dropped; at 6000 ms it is queued. Types 0, -1 and
     * -2 have interval -1, so any non-negative gap admits them.
     */
    public void onAieRequestReceived(int requestType, long reserveTime) {
        long activeTime = System.currentTimeMillis();
        Logger.d(TAG, "onReceiveAieRequest: type = " + requestType + ", reserveTime = "
                + reserveTime + "; lastPassiveRefreshTime = " + lastPassiveRefreshTime
                + "; activeTime = " + activeTime);
        // A clock set back would make the gap negative and block every request; resetting to zero
        // lets the next one pass.
        if (activeTime < lastPassiveRefreshTime) {
            lastPassiveRefreshTime = 0;
        }
        long passiveRefreshInterval = getPassiveRefreshInterval(requestType);
        if (activeTime - lastPassiveRefreshTime > passiveRefreshInterval) {
            PassiveRequestTask passiveRequestTask = new PassiveRequestTask();
            passiveRequestTask.setTime(System.currentTimeMillis());
            passiveRequestTask.setType(requestType);
            passiveRequestTask.setReserveTime(reserveTime);
            passiveRequestTasks.add(passiveRequestTask);
        } else {
            return;
        }
        // Only type 0 triggers an immediate refresh here; other queued types wait until
        // refreshPassiveRequests runs.
        if (requestType == 0) {
            boolean unLocked = UnLockAnimManager.getInstance().hasUnlocked();
            if (unLocked) {
                Logger.d(TAG, "onReceiveAieRequest: high priority request received, doing refresh");
                refreshPassiveRequests();
            } else {
                Logger.d(TAG,
                        "onReceiveAieRequest: high priority request received, current keyguard locked, setting mark");
                needForceRefresh = true;
            }
        } else {
            // Scans the registered observers for any view with pending changes, stopping at the
            // first one found.
            Iterator<Map.Entry<CellGridView, HashSet<Changeable>>> iterator =
                    passiveRequestObservers.entrySet().iterator();
            boolean hasChanges = false;
            while (iterator.hasNext()) {
                Map.Entry<CellGridView, HashSet<Changeable>> entry = iterator.next();
                HashSet<Changeable> value = entry.getValue();
                for (Changeable changeable : value) {
                    if (changeable != null && changeable.hasChanges()) {
                        hasChanges = true;
                        break;
                    }
                }
                if (hasChanges) {
                    break;
                }
            }
            if (hasChanges) {
                return;
            }
        }
    }

    /**
     * Walks a copy of the queue in arrival order and sends a single refresh for the first task
     * still valid; every task, valid or not, is dropped afterwards. A task is valid if its type is
     * 0 or -2, if isNoOblaLinShown returned true, or if its age is within both its reserveTime and
     * 30 minutes (1800000 ms). Example: a type 1 task with reserveTime 60000 queued 90000 ms ago
     * is skipped as expired.
     */
    public void refreshPassiveRequests() {
        Logger.d(TAG, "passiveRequestRefresh , mPassiveRequestTasks size = "
                + passiveRequestTasks.size());
        if (passiveRequestTasks.isEmpty()) {
            return;
        }
        long activeTime = System.currentTimeMillis();
        boolean isNoOblaLinShown = false;
        // The loop works on a copy so that additions made during it do not disturb iteration; the
        // clear() at the end still removes them.
        ArrayList<PassiveRequestTask> copy = new ArrayList<>(passiveRequestTasks);
        for (PassiveRequestTask passiveRequestTask : copy) {
            if (passiveRequestTask == null) {
                Logger.e(TAG, "passiveRequestRefresh: passiveRequestTask is null");
                continue;
            }
            long time = activeTime - passiveRequestTask.getTime();
            // isNoOblaLinShown is only checked for type -1 tasks. Once it is true it stays
            // true for the rest of the loop.
            if (passiveRequestTask.getType() == -1) {
                isNoOblaLinShown = OblaLinUtils.isNoOblaLinShown();
            }
            Logger.d(TAG,
                    "activeTime = " + activeTime + "; time = " + time + " ,type = " + passiveRequestTask.getType() + " ,needAssistantStartupRefresh = " + isNoOblaLinShown);

            if ((time > passiveRequestTask.getReserveTime()
                    || time > 1800000L)
                    && passiveRequestTask.getType() != 0
                    && !isNoOblaLinShown
                    && passiveRequestTask.getType() != -2) {
                continue;
            }
            // These cases ask for the zero-delay schedule in requestRefreshWithExtras.
            if (isNoOblaLinShown || passiveRequestTask.getType() == -2) {
                setTemporarySolution(true);
            }
            // Stamped before the call, so the throttle in onAieRequestReceived counts from this
            // attempt even when requestRefresh returns early on one of its checks.
            lastPassiveRefreshTime = activeTime;
            requestRefresh();
            break;
        }
        passiveRequestTasks.clear();
    }

    /**
     * Builds the load-time cache from the item lists of the screens being loaded. Only screens
     * holding an isExternalLocal widget are tracked. Items with order index -100 on those screens
     * go into loadingScreenInfos, and folders are expanded into their first children. Items with
     * order index -101 go to pendingInfos whatever their screen.
     */
    public void refreshDataInLoading(ArrayList<ItemInfo2>... infoLists) {
        synchronized (loadingLock) {
            TraceHelper.instance.beginTraceWithResult("refreshDataInLoading");
            ArrayList<ItemInfo2> infos = new ArrayList<>();
            // All lists are merged first so that a folder's children are found even when they come
            // in a different list from the folder.
            for (ArrayList<ItemInfo2> itemInfo2s : infoLists) {
                infos.addAll(itemInfo2s);
            }
            ArrayList<Long> remoteWidgetScreenIds = new ArrayList<>();
            ArrayList<FolderInfo> folderInfos = new ArrayList<>();
            for (ItemInfo2 info : infos) {
                if (info instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) info).isExternalLocal()) {
                    remoteWidgetScreenIds.add(info.getScreenId());
                    loadingWidgetInfos.add((LauncherAppWidgetInfo) info);
                }
            }
            for (Long id : remoteWidgetScreenIds) {
                // Each tracked screen starts from an empty set, replacing any set an earlier call
                // stored for the same screen id.
                loadingScreenInfos.put(id, new HashSet<ItemInfo2>());
            }
            for (ItemInfo2 info : infos) {
                if (info.getOrderIndex() == -100L) {
                    long screenId = info.getScreenId();
                    HashSet<ItemInfo2> infoHashSet = loadingScreenInfos.get(screenId);
                    // The contains check limits additions to screens tracked in this call, even if
                    // an earlier call left a set for the screen.
                    if (infoHashSet != null && remoteWidgetScreenIds.contains(screenId)) {
                        // Folders are set aside so that their children, not the folder itself, are
                        // added below.
                        if (info instanceof FolderInfo) {
                            folderInfos.add((FolderInfo) info);
                        } else {
                            infoHashSet.add(info);
                        }
                    }
                } else if (info.getOrderIndex() == -101L) {
                    pendingInfos.add(info);
                }
            }
            Logger.d(TAG, "folderInfo= " + folderInfos.size());
            for (FolderInfo folderInfo : folderInfos) {
                if (folderInfo == null) {
                    continue;
                }
                long folderInfoId = folderInfo.getItemId();
                long screenId = folderInfo.getScreenId();
                // Children are the merged items whose order index equals the folder's item id.
                ArrayList<ItemInfo2> folderContents = getFolderContents(folderInfoId, infos);
                HashSet<ItemInfo2> infoHashSet = loadingScreenInfos.get(screenId);
                int maxChildrenCount = 0;
                // How many children are added depends on the folder's span. A 2x2 folder takes
                // ranks 0 to 8 when it has exactly 9 children and ranks 0 to 7 otherwise. A 2x1 or
                // 1x2 folder takes ranks 0 to 2 with exactly 3 children and ranks 0 to 1
                // otherwise. Any other span adds none. Example: a 2x2 folder with 12 children adds
                // those ranked 0 to 7.
                if ((folderInfo.getSpanX() == 2) && (folderInfo.getSpanY() == 2)) {
                    maxChildrenCount = 9;
                    if (folderContents.size() != 9) {
                        maxChildrenCount = 8;
                    }
                } else {
                    if ((folderInfo.getSpanX() == 2 && folderInfo.getSpanY() == 1)
                            || (folderInfo.getSpanX() == 1 && folderInfo.getSpanY() == 2)) {
                        maxChildrenCount = folderContents.size() == 3 ? 3 : 2;
                    }
                }
                for (int i = 0; i < folderContents.size(); i++) {
                    ItemInfo2 itemInfo2 = folderContents.get(i);
                    // Rank is compared against maxChildrenCount, so only children below that
                    // position are added to the screen's set.
                    if (itemInfo2 != null && itemInfo2.getAttribute().getRank() < maxChildrenCount) {
                        infoHashSet.add(itemInfo2);
                    }
                }
            }
            TraceHelper.instance.endTraceInstance();
        }
    }

    /**
     * Replaces the folder set stored for a layout and moves LayoutObserver registrations to match.
     * Folders new to the layout get the observer added to their OriginFolderPresenter, folders no
     * longer present have it removed, and folders in both keep theirs untouched. A null or empty
     * set removes the layout's entry, which is how removeCellLayout uses it.
     */
    public void refreshFolderInfo(CellGridView cellLayout, HashSet<FolderInfo> widgetInfos) {
        HashSet<FolderInfo> oldSet = folderInfoMap.get(cellLayout);
        HashSet<FolderInfo> sameSet = new HashSet<>();
        if (widgetInfos != null) {
            Iterator<FolderInfo> iterator = widgetInfos.iterator();
            while (iterator.hasNext()) {
                FolderInfo folderInfo = iterator.next();
                if (oldSet != null && oldSet.contains(folderInfo)) {
                    sameSet.add(folderInfo);
                } else if (folderInfo.getOriginFolder() != null
                        && folderInfo.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                    ((OriginFolderPresenter) folderInfo.getOriginFolder().getPresenter())
                            .addObserver(LayoutObserver.getInstance());
                }
            }
        }
        if (oldSet != null) {
            // oldSet is the stored set itself, so this edit changes the map entry, which is
            // discarded just below.
            oldSet.removeAll(sameSet);
            for (FolderInfo info : oldSet) {
                if (info.getOriginFolder() != null
                        && info.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                    ((OriginFolderPresenter) info.getOriginFolder().getPresenter())
                            .removeObserver(LayoutObserver.getInstance());
                }
            }
        }
        Logger.d(TAG, "refreshFolderInfo: size= " + (widgetInfos == null ? null : widgetInfos.size()));
        folderInfoMap.remove(cellLayout);
        if (widgetInfos != null && !widgetInfos.isEmpty()) {
            folderInfoMap.put(cellLayout, widgetInfos);
        }
    }

    /**
     * Refreshes only when copilot is available and the primary widget view exists; otherwise it
     * returns without a request.
     */
    public void refreshForLauncherCopilot() {
        if (!OblaLinUtils.isCopilotAvailable()) {
            return;
        }
        LauncherAppWidgetView copilotWidgetView =
                SuggestWidgetsModel.getInstance().getPrimaryWidgetView();
        Logger.d(TAG, "refreshForLauncherCopilot: copilotWidgetView is null = " + (copilotWidgetView == null));
        if (copilotWidgetView != null) {
            requestRefresh();
        }
    }

    /**
     * Copies into the existing set rather than keeping the caller's set, so later changes to the
     * argument do not reach this field; a null argument throws from addAll.
     */
    public void setSuggestionInfos(HashSet<ItemInfo2> suggestionInfos) {
        this.suggestionInfos.clear();
        this.suggestionInfos.addAll(suggestionInfos);
    }

    /**
     * Sends the load-time request built from loadingScreenInfos and pendingInfos. Both are
     * snapshotted under loadingLock so the background task does not read the live caches; the map
     * copy is shallow, so the per-screen sets are still shared. The task is scheduled with no
     * delay, after clearing any task still waiting on the executor.
     */
    public void requestLoadRefresh() {
        final HashMap<Long, HashSet<ItemInfo2>> screens = new HashMap<>();
        final HashSet<ItemInfo2> pending = new HashSet<>();
        synchronized (loadingLock) {
            // Nothing is sent unless refreshDataInLoading tracked at least one screen.
            if (loadingScreenInfos.isEmpty()) {
                Logger.d(TAG, "mCellLayoutMapInLoading is empty");
                return;
            }
            Iterator<Map.Entry<Long, HashSet<ItemInfo2>>> iterator = loadingScreenInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, HashSet<ItemInfo2>> next = iterator.next();
                if (next != null && next.getValue() != null) {
                    Logger.v(TAG,
                            " requestRefresh:  Screen Id = " + next.getKey() + "; value size = " + next.getValue().size());
                }
            }
            screens.putAll(loadingScreenInfos);
            pending.addAll(pendingInfos);
        }
        final Map<String, Object> extraOut;
        // When isServiceSupported is false the request carries needService = 2; otherwise the
        // extras stay null.
        if (!LauncherEnvironmentManager.getInstance().isServiceSupported()) {
            extraOut = new HashMap<>();
            extraOut.put("needService", 2);
        } else {
            extraOut = null;
        }

        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(1);
        }

        if (scheduledExecutor instanceof ScheduledThreadPoolExecutor) {
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) scheduledExecutor;
            // Dropping queued tasks means only the newest request waits to run; a task that is
            // already running is not stopped.
            if (executor.getQueue() != null && executor.getQueue().size() > 0) {
                executor.getQueue().clear();
            }
            Runnable runnable = new Runnable() {
                public void run() {
                    OblaLinUtils.ensureAiEngineInit();
                    LauncherAppWidgetView widget = SuggestWidgetsModel.getInstance().getPrimaryWidgetView();
                    // The copilot route is chosen when the task runs, not when it is scheduled, so
                    // a widget that appears or goes during the wait decides the route.
                    boolean useLauncherCopilot = (widget != null) && OblaLinUtils.isCopilotAvailable();

                    RequestData allAppRequestData = OblaLinUtils.buildRequestWithLongKeys(pending, screens, extraOut, useLauncherCopilot);
                    // Copilot route: the request is sent as JSON to the primary widget under
                    // business key request_load, and the method returns whatever the switch state.
                    // A non-zero switch state first updates the OblaLin UI.
                    if (useLauncherCopilot) {
                        if (LauncherEnvironmentManager.getInstance().getSuggestionSwitchState() != 0) {
                            OblaLinUtils.updateAllOblaLinUiState();
                        }
                        Logger.d(TAG, "requestRefresh isTemporarySolution");
                        String requestString = new Gson().toJson(allAppRequestData);
                        Bundle params = new Bundle();
                        params.putString("ai_widget_rd", requestString);
                        params.putString("request_business_key", "request_load");
                        widget.callAiWidget(601, params);
                        return;
                    }
                    // Without copilot, a non-zero switch state only updates the UI and no request
                    // is sent.
                    if (LauncherEnvironmentManager.getInstance().getSuggestionSwitchState() != 0) {
                        OblaLinUtils.updateAllOblaLinUiState();
                        return;
                    }
                    StatusResult result = VipcManager.getInstance().invoke(
                            1,
                            "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST",
                            allAppRequestData);
                    Logger.d(TAG, "requestRefresh#run: request result: code = "
                            + result.getCode() + " ,requestId = " + result.getMessage());
                    // Only a zero code has its message, logged as the request id, recorded with
                    // the sent data.
                    if (result.getCode() == 0) {
                        RequestResultRecorder.getInstance().recordResult(result.getMessage(), allAppRequestData);
                    }
                    // The result is reported only when a secondary widget view exists.
                    if (SuggestWidgetsModel.getInstance().getSecondaryWidgetView() != null) {
                        Logger.d(TAG, "SugWidget != null, reportSendRequest");
                        SugWidgetReporter.getInstance().reportRequestResult(
                                SugWidgetReporter.getLastPathSegment(
                                        "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST"),
                                result.getMessage(), result.getCode());
                    }
                }
            };
            scheduledExecutor.schedule(runnable, 0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Replaces a layout's sub-widget set. A null or empty set removes the entry, which makes
     * isSameSubWidgetInfos return false for that layout.
     */
    public void refreshSubLauncherWidgetInfo(CellGridView cellLayout, HashSet<LauncherAppWidgetInfo> widgetInfos) {
        Logger.d(TAG, "refreshSubLauncherWidgetInfo:");
        subWidgetInfoMap.remove(cellLayout);
        if (widgetInfos != null && !widgetInfos.isEmpty()) {
            Logger.d(TAG, "refreshSubLauncherWidgetInfo: size= " + widgetInfos.size());
            subWidgetInfoMap.put(cellLayout, widgetInfos);
        }
    }

    /**
     * put replaces any observers registered earlier for the same layout.
     */
    public void registerPassiveRequestObserver(CellGridView cellLayout, HashSet<Changeable> observers) {
        Logger.d(TAG, "registerPassiveRequestObserver");
        passiveRequestObservers.put(cellLayout, observers);
    }

    /**
     * Clears the layout state, suggestion items and loading caches, and shuts down the executor,
     * which the next request recreates. passiveRequestTasks, notSuggestionItem and the enabled
     * flag are left as they are; resetAll clears the first two.
     */
    public void release() {
        Logger.d(TAG, "release: ");
        synchronized (this) {
            cellLayoutMap.clear();
        }
        suggestionInfos.clear();
        folderInfoMap.clear();
        subWidgetInfoMap.clear();
        // Nulling the field after shutdown lets both request methods build a new executor instead
        // of scheduling on a stopped one, which would throw RejectedExecutionException.
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
        appChangeInfos.clear();
        if (passiveRequestObservers != null) {
            passiveRequestObservers.clear();
        }
        clearLoadingCaches();
    }

    /**
     * Full reset: release plus the passive queue and the not-suggested item.
     */
    public void resetAll() {
        release();
        passiveRequestTasks.clear();
        passiveRequestObservers.clear();
        setNotSuggestionItemInfo(null);
    }

    /**
     * Drops the loading widget with this widget id (the last match if there are several) and sends
     * the load-time request once no loading widget is left. Example: with widgets 5 and 7 loading,
     * removing 5 leaves one and sends nothing; removing 7 then empties the list and calls
     * requestLoadRefresh. If the list is already empty, the request goes out anyway.
     */
    public void removeAppWidgetInfoInLoading(int appWidgetId) {

        LauncherAppWidgetInfo widgetInfo3 = null;
        for (int i = 0; i < loadingWidgetInfos.size(); i++) {
            LauncherAppWidgetInfo info3 = loadingWidgetInfos.get(i);
            if (info3 != null && info3.getWidgetId() == appWidgetId) {
                widgetInfo3 = info3;
            }
        }
        if (widgetInfo3 != null) {
            loadingWidgetInfos.remove(widgetInfo3);
        }
        Logger.d(TAG, "removeAppWidgetInfoInLoading size= " + loadingWidgetInfos.size());
        if (loadingWidgetInfos.isEmpty()) {
            requestLoadRefresh();
        }
    }

    /**
     * Forgets a layout. The follow-up clean-up runs only if the layout was registered, so a second
     * call does nothing beyond the lookup.
     */
    public void removeCellLayout(CellGridView cellLayout) {
        Logger.d(TAG, "removeCellLayout: " + cellLayout);
        HashSet<ItemInfo2> hashSet;
        synchronized (this) {
            hashSet = cellLayoutMap.get(cellLayout);
            cellLayoutMap.remove(cellLayout);
        }
        if (hashSet == null) {
            return;
        }
        // Passing null to refreshFolderInfo removes the LayoutObserver from every folder stored
        // for the layout before dropping its entry.
        unregisterPassiveRequestObserver(cellLayout);
        refreshFolderInfo(cellLayout, null);
        refreshSubLauncherWidgetInfo(cellLayout, new HashSet<LauncherAppWidgetInfo>());
    }

    public void requestRefresh() {
        requestRefreshWithExtras(null);
    }

    /**
     * Schedules a normal refresh from the registered layouts. It returns without scheduling when
     * disabled, when no layout is registered, or while the launcher loads. A request scheduled
     * within 1000 ms of another replaces it, because the queue is cleared first. Example: calls at
     * 0, 300 and 600 ms leave one task, which runs at 1600 ms.
     */
    public void requestRefreshWithExtras(Map<String, Object> extraOut) {
        Logger.dt(TAG, "requestRefresh: ");
        // Cleared before the checks, so a held-back force refresh is consumed even if this call
        // then sends nothing.
        needForceRefresh = false;
        if (!enabled) {
            Logger.d(TAG, "refresh control not enabled");
            return;
        }
        if (cellLayoutMap.isEmpty()) {
            Logger.d(TAG, "mCellLayoutMap is empty");
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.d(TAG, "Launcher is Loading !");
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isServiceSupported()) {
            // A map supplied by the caller gets needService written into it directly.
            if (extraOut == null) {
                extraOut = new HashMap<>();
            }
            extraOut.put("needService", 2);
        }
        Iterator<Map.Entry<CellGridView, HashSet<ItemInfo2>>> iterator = cellLayoutMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<CellGridView, HashSet<ItemInfo2>> next = iterator.next();
            if (next != null && next.getValue() != null) {
                CellGridView value = next.getKey();
                if (value instanceof CellLayout) {
                    Logger.v(TAG,
                            " requestRefresh:  cellLayout= " + value + "; is In Folder = " + ((CellLayout) value).isFolderLayout() + "; value size = " + next.getValue().size());
                }
            }
        }
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(1);
        }

        if (scheduledExecutor instanceof ScheduledThreadPoolExecutor) {
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) scheduledExecutor;
            if (executor.getQueue() != null && executor.getQueue().size() > 0) {
                executor.getQueue().clear();
            }
            final Map<String, Object> extras = extraOut;
            Runnable runnable = new Runnable() {
                public void run() {
                    OblaLinUtils.ensureAiEngineInit();
                    LauncherAppWidgetView widget =
                            SuggestWidgetsModel.getInstance().getPrimaryWidgetView();
                    boolean useLauncherCopilot =
                            (widget != null) && OblaLinUtils.isCopilotAvailable();

                    // Built when the task runs, so it reflects suggestionInfos and the layout map
                    // at that moment rather than at scheduling.
                    RequestData allAppRequestData = OblaLinUtils.buildNewListRequest(
                            suggestionInfos,
                            getCellLayoutMapCopy(), extras, useLauncherCopilot);
                    if (useLauncherCopilot) {
                        if (LauncherEnvironmentManager.getInstance().getSuggestionSwitchState() != 0) {
                            OblaLinUtils.updateAllOblaLinUiState();
                        }
                        Logger.d(TAG, "requestRefresh isTemporarySolution");
                        String requestString = new Gson().toJson(allAppRequestData);
                        Bundle params = new Bundle();
                        params.putString("ai_widget_rd", requestString);
                        // Same copilot route as requestLoadRefresh, but with business key
                        // request_normal.
                        params.putString("request_business_key", "request_normal");
                        widget.callAiWidget(601, params);
                        return;
                    }
                    if (LauncherEnvironmentManager.getInstance().getSuggestionSwitchState() != 0) {
                        OblaLinUtils.updateAllOblaLinUiState();
                        return;
                    }

                    // The call runs on the executor thread, so waiting for its StatusResult does
                    // not hold up the thread that asked for the refresh.
                    StatusResult result = VipcManager.getInstance().invoke(
                            1,
                            "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST",
                            allAppRequestData);
                    Logger.d(TAG, "requestRefresh#run: request result: code = "
                            + result.getCode() + " ,requestId = " + result.getMessage());
                    if (result.getCode() == 0) {
                        RequestResultRecorder.getInstance().recordResult(result.getMessage(), allAppRequestData);
                    }
                    if (SuggestWidgetsModel.getInstance().getSecondaryWidgetView() != null) {
                        Logger.d(TAG, "SugWidget != null, reportSendRequest");
                        SugWidgetReporter.getInstance().reportRequestResult(
                                SugWidgetReporter.getLastPathSegment(
                                        "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_REQUEST"),
                                result.getMessage(), result.getCode());
                    }
                }
            };
            // isTemporarySolution picks zero delay for this one scheduling only; the flag is reset
            // right after.
            scheduledExecutor.schedule(runnable, isTemporarySolution() ? 0 : 1000, TimeUnit.MILLISECONDS);
            setTemporarySolution(false);
        }
    }

    public void setNotSuggestionItemInfo(ItemInfo2 itemInfo2) {
        Logger.d(TAG, "setNotSuggestionItemInfo= " + itemInfo2);
        this.notSuggestionItem = itemInfo2;
    }

    public void setTemporarySolution(boolean temporarySolution) {
        this.temporarySolution = temporarySolution;
    }

    public void unregisterPassiveRequestObserver(CellGridView cellLayout) {
        Logger.d(TAG, "unregisterPassiveRequestOnserver");
        passiveRequestObservers.remove(cellLayout);
    }

    /**
     * Registers the items shown on a layout and rebuilds its passive observers from scratch. Each
     * widget among them whose host view holds a view passing isSuggestOrCopilot contributes its AI
     * widget view. A layout with no such widget still gets an empty observer set.
     */
    public void addCellLayoutMap(CellGridView cellLayout, HashSet<ItemInfo2> infoSet) {
        Logger.d(TAG, "addCellLayoutMap: " + cellLayout + "; infos= " + infoSet);
        synchronized (this) {
            cellLayoutMap.put(cellLayout, infoSet);
        }
        HashSet<Changeable> observers = new HashSet<>();
        for (ItemInfo2 itemInfo : infoSet) {
            if (itemInfo instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) itemInfo;
                if (widgetInfo.getHostView() != null && widgetInfo.getHostView().getLauncherAppWidgetView() != null) {
                    LauncherAppWidgetView widget = widgetInfo.getHostView().getLauncherAppWidgetView();
                    if (OblaLinUtils.isSuggestOrCopilot(widget)) {
                        observers.add(widget.getAiWidgetView());
                    }
                }
            }
        }
        registerPassiveRequestObserver(cellLayout, observers);
    }

    /**
     * On a removal, drops every entry in appChangeInfos whose package matches, so isAppChangeInfo
     * stops reporting them. It returns early when no layout is registered or when the package name
     * or user is null; the clone-user result is only logged.
     */
    public void appChangeRequestRefresh(String packageName, UserHandleCompat user, boolean isAdd) {
        if (cellLayoutMap.isEmpty()) {
            return;
        }
        if (packageName == null || user == null) {
            Logger.e(TAG, "appChangeRequestRefresh failed! changePackageName= " + packageName + "; user= " + user);
            return;
        }
        if (!isAdd && !appChangeInfos.isEmpty()) {
            ArrayList<ItemInfo2> arrayList2 = new ArrayList<>(appChangeInfos);
            for (ItemInfo2 itemInfo2 : arrayList2) {
                if (itemInfo2 != null && packageName.equals(itemInfo2.getPackageName3())) {
                    Logger.v(TAG,
                            "appChangeRequestRefresh: fromLauncherAppChangeRequestRefresh has Refreshed!  changePackageName= " + packageName);
                    appChangeInfos.remove(itemInfo2);
                }
            }
        }
        boolean cloneUser = CloneAppManager.getInstance()
                .isCloneUser(LauncherApplication.getInstance(), user);
        Logger.d(TAG,
                "appChangeRequestRefresh: " + packageName + "; isAdd= " + isAdd + ": user= " + user + "; isCloneApp= " + cloneUser);
    }

    /**
     * Runs the refresh that onAieRequestReceived held back while the keyguard was locked; the mark
     * is cleared before the call.
     */
    public void checkIfNeedForceRefresh() {
        if (needForceRefresh) {
            Logger.d(TAG, "checkIfNeedForceRefresh: request refresh");
            needForceRefresh = false;
            requestRefresh();
        }
    }

    /**
     * Takes loadingLock, the same lock refreshDataInLoading and requestLoadRefresh hold, so a
     * clear cannot interleave with a fill or a snapshot.
     */
    public void clearLoadingCaches() {
        synchronized (loadingLock) {
            loadingWidgetInfos.clear();
            loadingScreenInfos.clear();
            pendingInfos.clear();
        }
    }

    public void clearSuggestionInfos() {
        suggestionInfos.clear();
    }

    /**
     * Removes each item from the set of the workspace layout at its screen id or, if that layout
     * is not registered, from suggestionInfos. For removals it also replaces appChangeInfos with
     * these items and passes them to handleUninstall. Nothing happens when no layout is registered
     * or the list is null or empty.
     */
    public void batchAppChangeRequestRefresh(ArrayList<ItemInfo2> itemInfos, boolean isAdd) {
        Logger.d(TAG,
                "batchAppChangeRequestRefresh, itemInfos size = " + (itemInfos == null ? null : itemInfos.size()) + "; isAdd= " + isAdd);
        if (cellLayoutMap.isEmpty() || itemInfos == null || itemInfos.isEmpty()) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        synchronized (this) {
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    for (ItemInfo2 itemInfo2 : itemInfos) {
                        if (itemInfo2 != null) {
                            CellLayout cellLayout = workspace.getCellLayoutByScreenId(itemInfo2.getScreenId());
                            if (cellLayoutMap.containsKey(cellLayout)) {
                                HashSet<ItemInfo2> infoSet = cellLayoutMap.get(cellLayout);
                                if (infoSet != null) {
                                    infoSet.remove(itemInfo2);
                                }
                            } else if (suggestionInfos.contains(itemInfo2)) {
                                suggestionInfos.remove(itemInfo2);
                            }
                        }
                    }
                }
            }
        }
        if (!isAdd) {
            appChangeInfos.clear();
            appChangeInfos.addAll(itemInfos);
            OblaLinUtils.handleUninstall(itemInfos);
        }
    }

    /**
     * Shallow copy: the map is new, but each value set is the same object as in cellLayoutMap.
     */
    public HashMap<CellGridView, HashSet<ItemInfo2>> getCellLayoutMapCopy() {
        return new HashMap<>(cellLayoutMap);
    }

    /**
     * A linear scan over the given items, matching on an order index equal to the folder's item
     * id; null entries are skipped.
     */
    public ArrayList<ItemInfo2> getFolderContents(long folderInfoId, ArrayList<ItemInfo2> pending) {
        ArrayList<ItemInfo2> arrayList = new ArrayList<ItemInfo2>();
        for (ItemInfo2 info : pending) {
            if (info != null) {
                if (info.getOrderIndex() == folderInfoId) {
                    arrayList.add(info);
                }
            }
        }
        Logger.d(TAG, "getFolderContents= " + arrayList.size());
        return arrayList;
    }

    public HashSet<ItemInfo2> getSuggestionInfos() {
        return suggestionInfos;
    }

    public ItemInfo2 getNotSuggestionItem() {
        return notSuggestionItem;
    }

    /**
     * Minimum gap in ms between passive refreshes for each type: 5000 for type 1, 10000 for any
     * type without a case, and -1 for types -1, 0 and -2, which any non-negative gap exceeds.
     */
    public long getPassiveRefreshInterval(int type) {
        long interval;
        switch (type) {
            case -1:
                interval = -1;
                break;
            case 0:
                interval = -1;
                break;
            case 1:
                interval = 5000;
                break;
            case -2:
                interval = -1;
                break;
            default:
                interval = 10000;
                break;
        }
        return interval;
    }

    /**
     * Returns false when the layout has no entry, even if infos is empty or null.
     */
    public boolean isSameCellLayoutInfos(CellGridView cellLayout, HashSet<ItemInfo2> infos) {
        HashSet<ItemInfo2> infoSet = cellLayoutMap.get(cellLayout);
        if (infoSet == null) {
            return false;
        }
        return infoSet.equals(infos);
    }

    public boolean hasCellLayout(CellGridView cellLayout) {
        return cellLayoutMap.containsKey(cellLayout);
    }

    public boolean isSameFolderInfos(CellGridView cellLayout, HashSet<FolderInfo> infos) {
        HashSet<FolderInfo> folderInfos = folderInfoMap.get(cellLayout);
        if (folderInfos == null) {
            return false;
        }
        return folderInfos.equals(infos);
    }

    /**
     * Uses set equality, so order does not matter and a null argument gives false.
     */
    public boolean isSameSuggestionInfos(HashSet<ItemInfo2> infos) {
        HashSet<ItemInfo2> suggestionInfos = this.suggestionInfos;
        if (suggestionInfos == null) {
            return false;
        }
        return suggestionInfos.equals(infos);
    }

    public boolean isAppChangeInfo(ItemInfo2 itemInfo) {
        return appChangeInfos.contains(itemInfo);
    }

    public boolean isTemporarySolution() {
        return temporarySolution;
    }

    public boolean isSameSubWidgetInfos(CellGridView cellLayout, HashSet<LauncherAppWidgetInfo> infos) {
        HashSet<LauncherAppWidgetInfo> infoSet = subWidgetInfoMap.get(cellLayout);
        if (infoSet == null) {
            return false;
        }
        return infoSet.equals(infos);
    }

    /**
     * True if any registered layout is a CellLayout that is not a folder page; folder layouts and
     * other CellGridView kinds do not count.
     */
    public boolean hasUnfinishedCellLayout() {
        synchronized (this) {
            for (Map.Entry<CellGridView, HashSet<ItemInfo2>> entry : cellLayoutMap.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    Logger.d(TAG, " requestRefresh = " + entry.getKey() + "; value size = " + entry.getValue().size());
                    CellGridView key = entry.getKey();
                    if (key instanceof CellLayout && !((CellLayout) key).isFolderLayout()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Shows the not-suggested confirmation for an item shown by a widget. The text and the
     * switchType sent with reports depend on the item: a ShortcutServiceInfo gives 2 when
     * isPersonalSwitch and 1 otherwise, a ServiceItemInfo gives 2 when isDefaultSwitchType and 1
     * otherwise, and any other item gives 3, with its package name as the service id. Copilot
     * providers get the copilot wording.
     */
    public void onClickNotSuggestion(final ItemInfo2 widgetInfo, final ItemInfo2 itemInfo) {
        Logger.d(TAG, "onClickNotSuggestion widgetinfo = " + widgetInfo + "; appInfo= " + itemInfo);
        final Launcher launcher = Launcher.getInstance();
        // Nothing is shown unless the launcher is running and the widget info is a
        // LauncherAppWidgetInfo.
        if (launcher != null && !launcher.isFinishing() && widgetInfo instanceof LauncherAppWidgetInfo) {
            Resources resources = launcher.getResources();
            boolean hasCopilot = OblaLinUtils.isCopilotProvider(widgetInfo);
            boolean isServiceShortcut = itemInfo instanceof ShortcutServiceInfo;
            String title;
            String content;
            final String switchType;
            String serviceId;
            if (isServiceShortcut) {
                ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
                serviceId = shortcutServiceInfo.getServiceId();
                if (shortcutServiceInfo.isPersonalSwitch()) {
                    title = resources.getString(R.string.not_recommend_shortcut_title);
                    content = hasCopilot ? resources.getString(R.string.not_recommend_copilot_service, shortcutServiceInfo.getServiceTitle()) :
                            resources.getString(R.string.not_recommend_service_content, shortcutServiceInfo.getServiceTitle());
                    switchType = "2";
                } else {
                    title = resources.getString(R.string.not_recommend_shortcut_title);
                    content = hasCopilot ? resources.getString(R.string.block_copilot_service_content, shortcutServiceInfo.getServiceTitle()) :
                            resources.getString(R.string.not_recommend_copilot_content, shortcutServiceInfo.getServiceTitle());
                    switchType = "1";
                }
            } else {
                if (itemInfo instanceof ServiceItemInfo) {
                    ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo;
                    serviceId = serviceItemInfo.getServiceId();
                    if (serviceItemInfo.isDefaultSwitchType()) {
                        switchType = "2";
                        title = resources.getString(R.string.not_recommend_shortcut_title);
                        content = hasCopilot ? resources.getString(R.string.not_recommend_copilot_service, serviceItemInfo.getTitle3()) :
                                resources.getString(R.string.not_recommend_service_content, serviceItemInfo.getTitle3());
                    } else {
                        switchType = "1";
                        title = resources.getString(R.string.not_recommend_shortcut_title);
                        content = hasCopilot ?
                                resources.getString(R.string.block_copilot_service_content, serviceItemInfo.getTitle3()) :
                                resources.getString(R.string.not_recommend_copilot_content, serviceItemInfo.getTitle3());
                    }
                    
                } else {
                    title = resources.getString(R.string.not_recommend_block_service_content);
                    switchType = "3";
                    serviceId = itemInfo.getPackageName3();
                    content = hasCopilot ? resources.getString(R.string.block_copilot_service_content, itemInfo.getTitle()) :
                            resources.getString(R.string.not_recommend_copilot_content, itemInfo.getTitle());
                }
            }

            final String finalServiceId = serviceId;
            VDialog dialog = new DialogBuilder(launcher, -3)
                    .setTitle(title).setMessage(content)
                    .setPositiveButton(resources.getString(R.string.folder_rename_ok),
                            (dialog1, which1) -> handleNotSuggestionClick(launcher,
                                    itemInfo, hasCopilot, switchType, finalServiceId, dialog1, which1))
                    .setNegativeButton(resources.getString(R.string.folder_rename_cancel),
                            (dialog1, which1) -> onNotSuggestionCancel(
                                    hasCopilot, switchType, finalServiceId, itemInfo, dialog1, which1))
                    .create();
            // addShowingDialog and this dismiss listener keep the launcher's record of open
            // dialogs in step with this dialog's life.
            dialog.setOnDismissListener(launcher::removeShowingDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            // The buttons do not close the dialog on their own; handleNotSuggestionClick and
            // onNotSuggestionCancel each call dismiss first.
            dialog.setAutoDismiss(false);
            launcher.addShowingDialog(dialog);
            dialog.show();
            // Only copilot providers report the show event, using the same switch type and service
            // id later sent with the button report.
            if (hasCopilot) {
                SuggestReport.getInstance().reportServerEvent(switchType, serviceId);
            }
        }
    }

    /**
     * Confirm handler: it dismisses the dialog, sends the dislike after 200 ms on the launcher's
     * handler, and reports button 1. With copilot available, the current request plus a block list
     * holding this item goes to the primary widget under business key request_dislike; otherwise
     * handleItemDislike handles it. Without a launcher handler no dislike is sent, but the report
     * still goes out.
     */
    void handleNotSuggestionClick(Launcher launcher, ItemInfo2 itemInfo, boolean hasCopilot,
                                          String switchType, String finalServiceId, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (launcher.getHandler() != null) {
            launcher.getHandler().postDelayed(new Runnable() {
                public void run() {
                    LauncherAppWidgetView widget = SuggestWidgetsModel.getInstance().getPrimaryWidgetView();
                    if (widget != null && OblaLinUtils.isCopilotAvailable()) {
                        Logger.d(TAG, "onClickNotSuggestion isTemporarySolution");
                        SugWidgetRefreshControl instance = SugWidgetRefreshControl.getInstance();
                        HashSet<ItemInfo2> suggestionInfos = instance.getSuggestionInfos();
                        SugWidgetRefreshControl instance2 = SugWidgetRefreshControl.getInstance();
                        HashMap<CellGridView, HashSet<ItemInfo2>> cellLayoutMapCopy = instance2.getCellLayoutMapCopy();
                        RequestData allAppRequestData = OblaLinUtils.buildRequest(suggestionInfos, cellLayoutMapCopy, true);
                        ArrayList<ItemInfo2> arrayList = new ArrayList<>();
                        arrayList.add(itemInfo);
                        RequestData fillBlockList = OblaLinUtils.fillBlockList(allAppRequestData, arrayList, true);
                        String json = new Gson().toJson(fillBlockList);
                        Bundle params = new Bundle();
                        params.putString("ai_widget_rd", json);
                        params.putString("request_business_key", "request_dislike");
                        widget.callAiWidget(601, params);
                    } else {
                        OblaLinUtils.handleItemDislike(itemInfo);
                    }
                }
            }, 200);
        }
        if (hasCopilot) {
            SuggestReport.getInstance().reportButtonClick(switchType, finalServiceId, 1);
        } else {
            SugWidgetReporter.getInstance().reportWidgetButton(itemInfo, 1);
        }
    }

    /**
     * Cancel handler: dismisses and reports button 0 through the same reporter the confirm path
     * would use.
     */
    public static void onNotSuggestionCancel(
            boolean hasCopilot, String switchType, String finalServiceId,
            ItemInfo2 itemInfo, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (hasCopilot) {
            SuggestReport.getInstance().reportButtonClick(switchType, finalServiceId, 0);
        } else {
            SugWidgetReporter.getInstance().reportWidgetButton(itemInfo, 0);
        }
    }

    /**
     * Opens the suggestion settings screen through an intent limited to one package and action,
     * started via startActivitySafely.
     */
    public void openSuggestionSettings() {
        Logger.d(TAG, "onClickSetting");
        Intent intent = new Intent();
        intent.setPackage("com.vivo.aiengine");
        intent.setAction("com.vivo.aiengine.action.APP_SUGG_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OblaLinUtils.startActivitySafely(intent);
    }

    /**
     * Alias for requestRefresh with no extras.
     */
    public void refresh() {
        requestRefresh();
    }

    /**
     * A card is held in its highlight, with its other items dimmed, while one of its items shows
     * a popup (SuggestAnimManager's pending card); it fades back when the popup goes.
     */
    public boolean isAnimating() {
        return SuggestAnimManager.getInstance().getPendingWidget() != null;
    }

    /**
     * Writes the static flag, so it changes the shared state read by checkIfNeedForceRefresh and
     * cleared by requestRefreshWithExtras.
     */
    public void setNeedForceRefresh(boolean force) {
        needForceRefresh = force;
    }

    public void setForceRefresh(boolean force) {
        needForceRefresh = force;
    }

    /**
     * The flag is static, so the value applies to every caller of requestRefreshWithExtras.
     */
    public void setEnabled(boolean enabled) {
        Logger.d(TAG, "setEnabled: " + enabled);
        SugWidgetRefreshControl.enabled = enabled;
    }

    /**
     * Starts watching the hotseat layout, so that its changes reach this control through
     * LayoutObserver.
     */
    public void register() {
        LayoutObserver.getInstance().startMonitoring();
    }
}
