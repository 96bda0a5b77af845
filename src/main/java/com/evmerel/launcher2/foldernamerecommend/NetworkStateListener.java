/*
 * Tracks connectivity and, when the network is reachable, asks a remote service to classify apps
 * by package name, writing each result into the item's attribute for folder naming. Connectivity
 * broadcasts reach onReceive, which either defers them through mNetworkChangePending or calls
 * notifyNetworkChange. That call re-probes the network on the single sWorker thread, notifies
 * listeners on the launcher's handler, and runs a QueryTask over the retry queue. Packages that
 * could not be classified wait in mNetworkAppQueue for a later pass. QueryTask splits apps into
 * batches, checks local caches first for some query types, and then posts the model updates back
 * to sWorker.
 */
package com.evmerel.launcher2.foldernamerecommend;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.othersettings.launcherwidgets.LauncherWidgetUpgradeManager;

import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import filter.AppFilterManager;
import app.launcher.LauncherModel;
import dispatch.ReportParam;
import foldername.FolderNameManager;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton receiver. Its state is read from the main thread but written mostly from tasks posted
 * to sWorker, so most of the work is serialized on that one thread.
 */
public final class NetworkStateListener extends BroadcastReceiver {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile NetworkStateListener sInstance;
    /**
     * Last probed network type. It is set only by updateNetworkState and read by listeners and
     * isWifiConnected.
     */
    private NetworkType state;
    private final Context mContext;
    /**
     * True only when the last probe found a connected, available network and the ping exited with
     * 0. It gates onStartInstall and the query in notifyNetworkChange.
     */
    private boolean mNetworkAvailable;
    /**
     * Retry queue of packages still waiting for a classification. addToQueue and enqueueApp keep
     * at most one entry per package name.
     */
    private final ArrayList<AppQueueItem> mNetworkAppQueue;
    private final ArrayList<NetworkChangeListener> mListeners;
    /**
     * A single background looper shared by every instance and task, so network probes, queries and
     * model updates run one at a time in posting order.
     */
    public static final HandlerThread WORKER_THREAD = new HandlerThread("network-access");
    /**
     * Set when a broadcast arrives while the launcher is missing or still loading.
     * flushPendingChange replays it later, and isWifiConnected reads the live type while it is
     * set.
     */
    public boolean mNetworkChangePending = false;

    public static final Handler sWorker;

    static {
        WORKER_THREAD.start();
        // The thread is started in the static block before the Handler is built, because the
        // Handler needs the looper that start creates.
        sWorker = new Handler(WORKER_THREAD.getLooper());
    }

    /**
     * Time of the last network-change query, in elapsedRealtime milliseconds. It throttles queries
     * in notifyNetworkChange to one per 5000 ms.
     */
    private long lastRequestTime = 0;

    /**
     * Callback for network changes. It is invoked on the launcher's handler with the freshly
     * probed type and availability.
     */
    public interface NetworkChangeListener {
        void onNetworkChanged(NetworkType type, boolean available);
    }

    private NetworkStateListener() {
        mNetworkChangePending = false;
        mNetworkAppQueue = new ArrayList<>();
        mListeners = new ArrayList<>();
        state = NetworkType.NETWORK_NONE;
        mNetworkAvailable = false;
        // The application context is used instead of a caller's context, so the singleton does not
        // hold on to an activity.
        mContext = LauncherApplication.getInstance();
    }

    public static NetworkStateListener getInstance() {
        if (sInstance == null) {
            synchronized (NetworkStateListener.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStateListener();
                }
            }
        }
        return sInstance;
    }

    /**
     * Listeners are only ever removed all at once, by unregister. Adding the same listener twice
     * makes it fire twice.
     */
    public void addListener(NetworkChangeListener listener) {
        mListeners.add(listener);
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        mNetworkAvailable = networkAvailable;
    }

    public void setNetworkChangePending(boolean networkChangePending) {
        mNetworkChangePending = networkChangePending;
    }

    /**
     * Starts listening for connectivity changes; unregister() stops it.
     */
    public void register() {
        if (mContext == null) {
            return;
        }
        // Registers without export flags. registerReceiver is the other way in and passes
        // RECEIVER_EXPORTED.
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        if (mContext == null) {
            return;
        }
        try {
            // unregisterReceiver throws if this receiver is not registered. The catch turns that
            // case into a warning, and cleanup still runs.
            mContext.unregisterReceiver(this);
            Logger.d("Launcher.NetworkStateListener", "unregisterReceiver success !");
        } catch (Exception e) {
            Logger.warn("Launcher.NetworkStateListener", "unregisterReceiver failed !");
        }
        // Drops every pending sWorker task, including queries and model updates posted by other
        // features on this shared handler.
        cancelTasks();
        mListeners.clear();
    }

    /**
     * Finds the first all-apps entry whose package matches and applies a cloned attribute with the
     * new classification. The clone keeps the live attribute unchanged until updateFromAllApp
     * applies it. A package with no entry changes nothing.
     */
    private void updateItemClassification(String pkgName, String appClassification) {
        VersionedList<AppInfo> apps = LauncherModel.getInstance(mContext).getAllAppItems();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo info = apps.get(i);
            if (info == null) {
                continue;
            }
            if (info.getPackageName3().equals(pkgName)) {
                ItemAttribute itemInfo = info.getAttribute().clone();
                itemInfo.setAppClassification(appClassification);
                info.updateFromAllApp(mContext, itemInfo);
                break;
            }
        }
    }

    /**
     * Blocking probe meant for sWorker. It classifies the active network as Wi-Fi, mobile or none,
     * then pings a fixed host. Returns without touching state when internet use is not permitted,
     * so state and mNetworkAvailable keep their old values.
     */
    public void updateNetworkState() {
        if (!LauncherEnvironmentManager.getInstance().isInternetPermitted()) {
            Logger.d("Launcher.NetworkStateListener", "updateNetworkState return");
            return;
        }

        // -1 stands for "ping never finished". Only an exit code of 0 counts as reachable.
        int processResult = -1;
        NetworkType type = NetworkType.NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.NETWORK_WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = NetworkType.NETWORK_MOBILE;
            }

            // the network only counts as available when a ping succeeds
            Process p = null;
            Runtime runtime = Runtime.getRuntime();
            try {
                // Runs the ping as an external process. waitFor blocks this thread until all three
                // echo requests finish or fail, which delays every other sWorker task meanwhile.
                p = runtime.exec("ping -c 3 www.baidu.com");
                processResult = p.waitFor();
                Logger.info("Launcher.NetworkStateListener", "Process ret = " + processResult);
            } catch (Exception e) {
                Logger.error("Launcher.NetworkStateListener", "updateNetworkState exception=", e);
            }
            // Example: connected Wi-Fi with ping exit 1 gives state WIFI but mNetworkAvailable
            // false. Any exec failure leaves processResult at -1 and also gives false.
            mNetworkAvailable = ni.isAvailable() && processResult == 0;
        } else {
            mNetworkAvailable = false;
        }

        // Other active network types, such as Ethernet, leave type at NETWORK_NONE even while
        // connected.
        state = type;
    }

    /**
     * Deduplicates by package name and keeps the existing entry, so its retry count is preserved.
     * It runs inside QueryTask updates on sWorker.
     */
    public void addToQueue(AppQueueItem app) {
        for (AppQueueItem item : mNetworkAppQueue) {
            if (app.getPackageName().equals(item.getPackageName())) {
                return;
            }
        }
        mNetworkAppQueue.add(app);
    }

    /**
     * Same dedup as addToQueue, but posted to sWorker so the queue is changed only on the worker
     * thread when called from elsewhere.
     */
    public void enqueueApp(final String packageName) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                for (AppQueueItem item : mNetworkAppQueue) {
                    if (packageName.equals(item.getPackageName())) {
                        return;
                    }
                }
                mNetworkAppQueue.add(new NetworkStateListener.AppQueueItem(packageName));
            }
        });
    }

    /**
     * Walks backwards so removals do not shift indices still to be visited. Items whose count
     * exceeds 5 are dropped from the queue. It runs at the end of each QueryTask.
     */
    public void removeExceededItems() {
        // remove items if counts out
        for (int i = mNetworkAppQueue.size() - 1; i >= 0; i--) {
            AppQueueItem item = mNetworkAppQueue.get(i);
            if (item.getCount() > 5) {
                Logger.d("Launcher.NetworkStateListener", "clearCountsOutItems, app " + item.getPackageName() + " counts out, remove it from queue!");
                mNetworkAppQueue.remove(item);
            }
        }
    }

    public void cancelTasks() {
        sWorker.removeCallbacksAndMessages(null);
    }

    /**
     * When isDirectUpdateEnabled is true, the result is replaced by the all-apps entry with the
     * same package. If no entry matches, the passed item is returned unchanged. When the flag is
     * false, findInfo is returned as given.
     */
    private ItemInfo2 findItemByApp(AppQueueItem app, ItemInfo2 findInfo) {
        boolean isTablet = LauncherEnvironmentManager.getInstance().isDirectUpdateEnabled();
        if (isTablet) {
            VersionedList<AppInfo> apps = LauncherModel.getInstance(mContext).getAllAppItems();
            for (int i = 0; i < apps.size(); i++) {
                AppInfo info = apps.get(i);
                if (info == null)
                    continue;
                if (app.getPackageName().equals(info.getPackageName3())) {
                    findInfo = info;
                    break;
                }
            }
        }
        return findInfo;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // While the network is blocked, broadcasts are ignored entirely and not marked pending.
        if (LauncherEnvironmentManager.getInstance().isNetworkBlocked()) {
            return;
        }
        String action = intent.getAction();
        Launcher launcher = Launcher.getInstance();

        Logger.d("Launcher.NetworkStateListener", "onReceive action=" + action + ", launcher = " + launcher + ", isStop = " + (launcher != null && launcher.isWorkspaceLoading()));
        // Runs for every broadcast that is not blocked, before the action is checked.
        LauncherWidgetUpgradeManager.getInstance().setWifiOnly(true);
        // Any other action, no launcher, or a workspace still loading only marks the change as
        // pending. flushPendingChange replays it once the launcher is ready.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || launcher == null || launcher.isWorkspaceLoading()) {
            mNetworkChangePending = true;
            return;
        }
        notifyNetworkChange();
    }

    /**
     * Reads the live connection type without pinging and without updating state. isWifiConnected
     * uses it when state may be stale.
     */
    public NetworkType getCurrentNetworkType() {
        NetworkType type = NetworkType.NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.NETWORK_WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = NetworkType.NETWORK_MOBILE;
            }
        }
        return type;
    }

    /**
     * Returns the live list, not a copy. Callers that iterate it off sWorker copy it first, as
     * notifyNetworkChange and postQueryTask do.
     */
    public ArrayList<AppQueueItem> getQueue() {
        return mNetworkAppQueue;
    }

    public NetworkType getNetworkType() {
        return state;
    }

    public boolean isAvailable() {
        return mNetworkAvailable;
    }

    public boolean isWifiConnected() {
        // While a change is pending, state has not been refreshed yet, so the live type is read
        // instead.
        return mNetworkChangePending ? getCurrentNetworkType() == NetworkType.NETWORK_WIFI : state == NetworkType.NETWORK_WIFI;

    }

    /**
     * Probes the network, tells listeners, then retries queued packages with query type 2. All of
     * this runs on sWorker.
     */
    public final void notifyNetworkChange() {
        Logger.d("Launcher.NetworkStateListener", "notifyNetworkChange");
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                // The probe runs first, so the listeners and the queue check below both see fresh
                // state.
                NetworkStateListener.this.updateNetworkState();
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    // Listeners run on the launcher's handler, not on sWorker. With no launcher
                    // instance they are skipped for this change.
                    launcher.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (NetworkChangeListener listener : mListeners) {
                                if (listener != null) {
                                    listener.onNetworkChanged(state, mNetworkAvailable);
                                }
                            }
                        }
                    });
                }

                long requestDuration = SystemClock.elapsedRealtime();
                Logger.d("Launcher.NetworkStateListener", "NetworkChange - > mState : " + state + ", mNetworkAvailable = " + mNetworkAvailable);
                // Snapshot of the queue, so later queue edits during the query do not affect this
                // pass.
                ArrayList<NetworkStateListener.AppQueueItem> queue = new ArrayList<>(getQueue());
                Logger.d("Launcher.NetworkStateListener", "NetworkChange - > queue size = " + queue.size());
                // Example: with lastRequestTime 0, a change at elapsedRealtime 3000 does not
                // query. A change at 12000 queries and sets the time, so another change at 15000
                // is skipped.
                if (mNetworkAvailable && queue.size() > 0 && requestDuration - lastRequestTime > 5000) {
                    lastRequestTime = SystemClock.elapsedRealtime();
                    QueryTask task = new QueryTask(2, queue);
                    // Called directly on sWorker instead of posted, so the query runs inside this
                    // task. Its model updates are posted and run afterwards.
                    task.run();
                }
            }
        });

    }

    /**
     * Replays one deferred broadcast and clears the flag. The flag is cleared right after posting,
     * so isWifiConnected stops using the live type before the posted probe has run.
     */
    public void flushPendingChange(Context ctx) {
        if (mNetworkChangePending) {
            notifyNetworkChange();
            mNetworkChangePending = false;
        }
    }

    /**
     * Classifies a single newly installing package with query type 1. When the network is down,
     * the package is only queued for a later network change.
     */
    public void onStartInstall(String packageName) {
        if (LauncherEnvironmentManager.getInstance().isNetworkBlocked()) {
            return;
        }
        if (!mNetworkAvailable) {
            // Availability comes from the last probe, not a fresh one, so a stale false still
            // queues the package.
            enqueueApp(packageName);
            Logger.d("Launcher.NetworkStateListener", "onStartInstall, network is unavailable. return! " + packageName);
            return;
        }
        Logger.d("Launcher.NetworkStateListener", "onStartInstall, " + packageName);
        ArrayList<NetworkStateListener.AppQueueItem> apps = new ArrayList<>();
        apps.add(new NetworkStateListener.AppQueueItem(packageName));
        QueryTask task = new QueryTask(1, apps);

        //如果显示流量提示框，则不查询服务端分类
        FlowWarningManager manager = FlowWarningManager.getInstance();
        // The task was already built but is dropped here. The package is not queued either.
        if (manager.shouldShowFlowWarning()) {
            Logger.d("Launcher.NetworkStateListener", "onStartInstall: flow warning, return");
            return;
        }
        sWorker.post(task);
    }

    /**
     * Retries the whole queue with a caller-chosen query type. An empty queue does nothing. The
     * snapshot is taken on sWorker, after earlier posted queue edits have run.
     */
    public void postQueryTask(final int queryType) {
        if (LauncherEnvironmentManager.getInstance().isNetworkBlocked()) {
            return;
        }
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetworkStateListener.AppQueueItem> queue = new ArrayList<>(getQueue());
                if (queue.size() > 0) {
                    Logger.d("Launcher.NetworkStateListener", "postQueryTask, size : " + queue.size() + "; queryType= " + queryType);
                    QueryTask task = new QueryTask(queryType, queue);
                    task.run();
                }
            }
        });
    }

    /**
     * Exported registration. Registration failures are logged instead of propagated.
     */
    public void registerReceiver() {
        if (mContext == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            Logger.d("Launcher.NetworkStateListener", "registerReceiver success !");
        } catch (Exception e) {
            Logger.severe("Launcher.NetworkStateListener", "registerReceiver failed !");
        }
    }


    /**
     * Removes the first entry with this package. The break ends the loop right after the removal,
     * so the for-each iterator is not advanced over the changed list.
     */
    public void removeFromQueue(String packageName) {
        for (AppQueueItem item : mNetworkAppQueue) {
            if (packageName.equals(item.getPackageName())) {
                mNetworkAppQueue.remove(item);
                break;
            }
        }
    }

    /**
     * 网络状态
     */
    public enum NetworkType {
        NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE
    }


    /**
     * Classifies a fixed list of apps. Type 0 updates entries known to AppFilterManager, type 1
     * updates newly installed items, and types 2 to 4 update every matching workspace item. Types
     * 0 and 1 skip the local caches and always go to the network. Type 3 never goes online.
     */
    public class QueryTask implements Runnable {
        private int type;
        public HashMap<String, String> classifications;
        public ArrayList<AppQueueItem> apps;

        public QueryTask(int type, ArrayList<AppQueueItem> apps) {
            this.classifications = new HashMap();
            this.type = type;
            // Copies the list, so later changes to the caller's list or the queue do not affect
            // this task.
            this.apps = new ArrayList<>(apps);
        }

        /**
         * Fills classifications with package-to-class pairs and returns whether anything was
         * resolved. Items resolved locally are removed from a copy before the network request, so
         * only unresolved packages are requested.
         */
        public final boolean queryClassifications(ArrayList<AppQueueItem> apps, HashMap<String, String> classifications) {
            if (!LauncherEnvironmentManager.getInstance().isInternetPermitted()) {
                Logger.d("Launcher.NetworkStateListener", "user do not allow launcher internet");
                return false;
            }
            boolean querySuccess = false;
            FolderNameManager manager = FolderNameManager.getInstance();
            ArrayList<NetworkStateListener.AppQueueItem> requestApps = new ArrayList<>(apps);
            String applicationClassfication;
            String packageName;
            String appClassfication;
            // The local-cache step runs only for types other than 0 and 1.
            if (this.type != 0 && this.type != 1) {
                int savedNums = requestApps.size();

                for (Iterator i = requestApps.iterator(); i.hasNext(); ) {
                    AppQueueItem app = (AppQueueItem) i.next();

                    if (app == null) {
                        Logger.notice("Launcher.NetworkStateListener", "doQuery app is null,return.");
                        continue;
                    }

                    packageName = app.getPackageName();
                    // Packages known to this manager's app title table are recorded as "NONE" and
                    // need no server query.
                    applicationClassfication = manager.getVivoAppsTitle(packageName);
                    if (applicationClassfication != null) {
                        classifications.put(packageName, "NONE");
                        i.remove();
                        Logger.d("Launcher.NetworkStateListener", "get system app : " + packageName + " classfication : " + "NONE");
                        continue;
                    }

                    appClassfication = manager.getClassification(packageName);
                    if (appClassfication != null) {
                        classifications.put(packageName, appClassfication);
                        i.remove();
                        Logger.d("Launcher.NetworkStateListener", "get classfication from local cache. app : " + packageName + ", classfication : " + appClassfication);
                    }
                }
                // Example: 10 apps with 3 resolved locally leaves 7 to request, and the result is
                // true even if the network request then fails.
                querySuccess = savedNums != requestApps.size();
                if (requestApps.size() == 0) {
                    return querySuccess;
                }
                // Type 3 uses only local data, so the remaining apps stay unresolved.
                if (this.type == 3) {
                    return querySuccess;
                }
            }

            if (requestApps.size() > 0) {
                // packageName is reused here to hold the request URL built from the remaining
                // apps.
                packageName = AccessNetworkUtils.buildPackageInfoUrl(requestApps);
                String response = AccessNetworkUtils.httpGet(packageName);
                // Off Wi-Fi, the response length in characters is reported as the traffic spent on
                // this request.
                if (packageName != null && !NetworkStateListener.getInstance().isWifiConnected()) {
                    int flowSize = response.length();
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|11|5|3431", ReportParam.of("folder_name_recommend_flow", flowSize));
                }

                // Once something was resolved locally, the parse result cannot turn success back
                // to false. It still adds whatever it parses to the map.
                if (querySuccess) {
                    AccessNetworkUtils.parsePackageTypes(response, classifications);
                } else {
                    querySuccess = AccessNetworkUtils.parsePackageTypes(response, classifications);
                }
            }

            return querySuccess;
        }

        /**
         * Applies the results according to type. Successful updates are posted to sWorker, so they
         * run after the current task, while failures for types 0 and 1 put the apps back on the
         * queue right away. The apps and map are captured by the posted task and must not be
         * reused by the caller.
         */
        public final void updateClassifications(final ArrayList<AppQueueItem> apps, final HashMap<String, String> classifications, boolean success) {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();

            Logger.d("Launcher.NetworkStateListener", "updateAppClassfication, success : " + success + ", result size : " + classifications.size());
            // 0 handles entries known to AppFilterManager, 1 handles installs, and 2 to 4 handle
            // network-driven retries.
            switch (type) {
                case 0:
                    if (success) {
                        Runnable downloadTask = new Runnable() {
                            @Override
                            public void run() {
                                for (Iterator i = apps.iterator(); i.hasNext(); ) {
                                    AppQueueItem app = (AppQueueItem) i.next();
                                    if (app == null) {
                                        Logger.notice("Launcher.NetworkStateListener", "TYPE_DOWNLOAD obj is null ,return.");
                                        continue;
                                    }
                                    String packageName = app.getPackageName();
                                    String appClassfication = classifications.get(packageName);

                                    AppFilterManager manager = AppFilterManager.getInstance(mContext);
                                    ItemInfo2 info = manager.getInfo(packageName);
                                    // Only entries whose attribute is "EX" are updated. A package
                                    // missing from the results is written as "NONE".
                                    if (info != null && "EX".equals(info.getAttributeName())) {
                                        String realValue = appClassfication == null ? "NONE" : appClassfication;

                                        Logger.d("Launcher.NetworkStateListener", "downloadInfo realValue = " + realValue);
                                        ItemAttribute itemInfo = info.getAttribute().clone();
                                        itemInfo.setAppClassification(realValue);

                                        // An item id of -1 means the entry was never stored, so it
                                        // is left alone and stays queued.
                                        if (info.getItemId() != -1L) {
                                            Logger.d("Launcher.NetworkStateListener", "update classfication, download info : " + info.toString());
                                            removeFromQueue(info.getPackageName3());
                                            info.updateAttributeInModel(mContext, itemInfo);
                                        } else {
                                            Logger.d("Launcher.NetworkStateListener", "downloadInfo not in database");
                                        }
                                    } else {
                                        if (info == null) {
                                            Logger.d("Launcher.NetworkStateListener", "downloadInfo is null.");
                                        } else {
                                            Logger.d("Launcher.NetworkStateListener", "downloadInfo's appClassfication is " + info.getAttributeName());
                                        }
                                    }
                                }
                            }
                        };
                        sWorker.post(downloadTask);
                    } else {
                        // On failure, each app goes back on the queue. addToQueue keeps existing
                        // entries, so no duplicates appear.
                        Iterator i = apps.iterator();

                        while (i.hasNext()) {
                            AppQueueItem app = (AppQueueItem) i.next();
                            addToQueue(app);
                        }

                        Logger.d("Launcher.NetworkStateListener", "downloadInfo, query failed.");
                    }
                    break;
                case 1:
                    if (success) {
                        Runnable installTask = new Runnable() {
                            @Override
                            public void run() {

                                for (Iterator i = apps.iterator(); i.hasNext(); ) {
                                    AppQueueItem app = (AppQueueItem) i.next();
                                    if (app == null) {
                                        Logger.notice("Launcher.NetworkStateListener", "TYPE_INSTALL obj is null ,return.");
                                        continue;
                                    }
                                    String packageName = app.getPackageName();
                                    String appClassfication = classifications.get(packageName);
                                    ItemInfo2 findInfo = null;
                                    VersionedSparseArray<ItemInfo2> models = LauncherModel.getInstance(mContext).getItemCache();
                                    int j = 0;

                                    // Linear scan of the item cache for the first shortcut or app
                                    // with this package. Finishing the scan without a match means
                                    // no item was found.
                                    while (j < models.size()) {
                                        findInfo = models.valueAt(j);
                                        if ((findInfo instanceof ShortcutItemInfo || findInfo instanceof AppInfo) && app.getPackageName() != null && app.getPackageName().equals(findInfo.getPackageName3())) {
                                            break;
                                        }
                                        j++;
                                    }
                                    // Clears the last item visited, which otherwise would be a
                                    // non-matching item left over from the scan.
                                    if (j >= models.size()) {
                                        findInfo = null;
                                    }
                                    findInfo = findItemByApp(app, findInfo);
                                    // Updates only items whose attribute is "EX" or empty. Items
                                    // that already hold a classification are kept.
                                    if (findInfo != null && ("EX".equals(findInfo.getAttributeName()) || TextUtils.isEmpty(findInfo.getAttributeName()))) {
                                        String realValue = appClassfication == null ? "NONE" : appClassfication;

                                        Logger.d("Launcher.NetworkStateListener", "findInfo realValue = " + realValue);
                                        ItemAttribute itemInfo = findInfo.getAttribute().clone();
                                        itemInfo.setAppClassification(realValue);
                                        removeFromQueue(findInfo.getPackageName3());
                                        // In this mode the all-apps entry found by findItemByApp
                                        // is updated and the drawer is refreshed from this thread.
                                        // Otherwise the model item is updated in place.
                                        if (LauncherEnvironmentManager.getInstance().isDirectUpdateEnabled()) {
                                            findInfo.updateFromAllApp(mContext, itemInfo);
                                            if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null) {
                                                Launcher.getInstance().getDrawerContainer().refresh();
                                            }
                                        } else {
                                            findInfo.updateAttributeInModel(mContext, itemInfo);
                                        }
                                        Logger.d("Launcher.NetworkStateListener", "Install, update appClassfication, app info : " + findInfo.toString());
                                    } else {
                                        if (findInfo == null) {
                                            Logger.d("Launcher.NetworkStateListener", "findInfo is null.");
                                        } else {
                                            Logger.d("Launcher.NetworkStateListener", "Install, findInfo appClassfication is " + findInfo.getAttributeName());
                                        }
                                    }
                                }
                            }
                        };
                        sWorker.post(installTask);
                    } else {
                        Iterator i = apps.iterator();

                        while (i.hasNext()) {
                            AppQueueItem app = (AppQueueItem) i.next();
                            addToQueue(app);
                        }

                        Logger.d("Launcher.NetworkStateListener", "Install, query failed.");
                    }
                    break;
                // Types 2, 3 and 4 share this branch. On failure nothing is re-queued, because
                // these apps already came from the queue.
                case 2:
                case 3:
                case 4:
                    if (success) {
                        Runnable connectTask = new Runnable() {
                            @Override
                            public void run() {

                                for (Iterator i = apps.iterator(); i.hasNext(); ) {
                                    AppQueueItem app = (AppQueueItem) i.next();
                                    if (app == null) {
                                        Logger.notice("Launcher.NetworkStateListener", "TYPE_NETOWRK_CONNECT obj is null ,return.");
                                        continue;
                                    }
                                    String packageName = app.getPackageName();
                                    String appClassfication = classifications.get(packageName);

                                    VersionedSparseArray<ItemInfo2> models = LauncherModel.getInstance(mContext).getItemCache();
                                    // every matching item of the app is updated
                                    for (int j = 0; j < models.size(); j++) {
                                        ItemInfo2 item = models.valueAt(j);
                                        if (!((item instanceof ShortcutItemInfo || item instanceof AppInfo) && app.getPackageName() != null && app.getPackageName().equals(item.getPackageName3()))) {
                                            continue;
                                        }
                                        ItemInfo2 findInfo = item;

                                        String attrName = findInfo.getAttributeName();
                                        // Items that already hold a real class are left alone.
                                        // Only empty, "NONE" and "EX" attributes are candidates.
                                        if (!TextUtils.isEmpty(attrName) && !attrName.equals("NONE") && !attrName.equals("EX")) {
                                            Logger.d("Launcher.NetworkStateListener", "has exact classify, no need to update.");
                                            continue;
                                        }

                                        Logger.d("Launcher.NetworkStateListener", "Connect, findInfo ->" + findInfo.toString() + "; targetClassfication= " + appClassfication + "; sourceClassfication= " + attrName);
                                        // Example: attribute "NONE" with a new class "GAME" is
                                        // updated to "GAME". Attribute "NONE" with no new class is
                                        // left unchanged. An "EX" or empty attribute is always
                                        // rewritten.
                                        if ("EX".equals(attrName) || (appClassfication != null && !appClassfication.equals(attrName)) ||
                                                attrName == null || TextUtils.isEmpty(attrName)) {

                                            // A found class is written and the package leaves the
                                            // queue. With no class, type 2 writes "NONE" and
                                            // dequeues, while types 3 and 4 write "EX" and keep
                                            // the package queued for a later network query.
                                            String realValue = "NONE";
                                            if (appClassfication != null) {
                                                realValue = appClassfication;
                                                removeFromQueue(findInfo.getPackageName3());
                                            } else if (type == 2) {
                                                removeFromQueue(findInfo.getPackageName3());
                                            } else if (type == 3 || type == 4) {
                                                if (findInfo.getAttributeName() != null && !TextUtils.isEmpty(findInfo.getAttributeName())) {
                                                    realValue = findInfo.getAttributeName();
                                                }
                                                realValue = "EX";
                                            }

                                            ItemAttribute itemInfo = findInfo.getAttribute().clone();
                                            itemInfo.setAppClassification(realValue);
                                            findInfo.updateAttributeInModel(mContext, itemInfo);
                                            // Type 4 also pushes the value into the all-apps entry
                                            // and, after the loop, refreshes the drawer on the
                                            // launcher's handler.
                                            if (type == 4) {
                                                updateItemClassification(findInfo.getPackageName3(), realValue);
                                            }

                                        } else {
                                            Logger.d("Launcher.NetworkStateListener", "Connect, no need to update classfication.");
                                        }
                                    }
                                }

                                Logger.d("Launcher.NetworkStateListener", "mType= " + type);
                                if (type == 4) {
                                    final Launcher launcher = Launcher.getInstance();
                                    if (launcher != null && launcher.getHandler() != null) {
                                        // The drawer refresh is posted to the launcher's handler
                                        // instead of running on sWorker.
                                        launcher.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (launcher.getDrawerContainer() != null) {
                                                    launcher.getDrawerContainer().refresh();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        };

                        sWorker.post(connectTask);
                    } else {
                        Logger.d("Launcher.NetworkStateListener", "Connect, query failed.");
                    }
                    break;
                default:
                    Logger.d("Launcher.NetworkStateListener", "updateAppClassfication - >unknown type.");
            }

        }

        @Override
        public void run() {
            if (!LauncherEnvironmentManager.getInstance().isInternetPermitted()) {
                Logger.d("Launcher.NetworkStateListener", "user do not allow launcher internet");
                return;
            }
            Logger.d("Launcher.NetworkStateListener", "mType = " + type);
            int appSize = apps.size();
            // apps are queried in batches of at most 30
            int perLimitedNum = 30;
            if (appSize <= perLimitedNum) {
                HashMap<String, String> classificationsMap = new HashMap<>();

                // The list is copied because queryClassifications removes locally resolved items
                // from its own copy. The uncopied apps are then used for the update.
                boolean querySuccess = queryClassifications(new ArrayList<>(apps), classificationsMap);
                updateClassifications(apps, classificationsMap, querySuccess);
            } else {
                // Example: 65 apps gives loop 2 and res 5, so the batches are indices 0–29, 30–59
                // and then 60–64.
                int loop = appSize / perLimitedNum;
                int res = appSize % perLimitedNum;
                for (int i = 0; i < loop; i++) {
                    ArrayList<AppQueueItem> applicationItems = new ArrayList<>();
                    HashMap<String, String> classificationMap = new HashMap<>();
                    int start = i * perLimitedNum;
                    for (int j = start; j < (i + 1) * perLimitedNum; j++) {
                        applicationItems.add(apps.get(j));
                    }
                    boolean querySuccess = queryClassifications(applicationItems, classificationMap);
                    updateClassifications(applicationItems, classificationMap, querySuccess);

                }

                if (res != 0) {
                    ArrayList<AppQueueItem> applicationItems = new ArrayList<>();
                    HashMap<String, String> classificationMap = new HashMap<>();
                    for (int i = loop * perLimitedNum; i < appSize; i++) {
                        applicationItems.add(apps.get(i));
                    }
                    boolean querySuccess = queryClassifications(applicationItems, classificationMap);
                    updateClassifications(applicationItems, classificationMap, querySuccess);
                    applicationItems.clear();
                }
            }

            // Runs after every batch. Queue removals done by updates posted in this run happen
            // later on sWorker.
            removeExceededItems();
        }
    }

    /**
     * A queued package and its retry count. removeExceededItems drops the entry once the count
     * exceeds 5.
     */
    public class AppQueueItem {
        public String packageName;
        public int count;

        public AppQueueItem(String packageName) {
            count = 0;
            this.packageName = packageName;
        }

        public void incrementCount() {
            ++count;
        }

        public int getCount() {
            return count;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
