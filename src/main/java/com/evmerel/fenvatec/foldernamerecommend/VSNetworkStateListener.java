/*
 * Tracks connectivity and keeps a queue of package names whose classification still has to be
 * looked up, then resolves them in batches on one background handler thread. A connectivity
 * broadcast either triggers an immediate refresh on that thread or, when the launcher is missing
 * or stopped, only sets a flag that refreshIfPending later consumes. A refresh recomputes the
 * network state with a ping check and posts callbacks to the launcher's handler. If the network is
 * usable, it also classifies the queued apps, at most once per five seconds. ClassifyTask gets
 * values from the local cache or a remote request, then posts a runnable that writes them into the
 * matching item's bind options and removes resolved packages from the queue.
 */
package com.evmerel.fenvatec.foldernamerecommend;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.appdownload.DownloadInfoManager;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.list.ItemList;
import com.evmerel.fenvatec.data.info.AppInfo;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.util.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VSNetworkStateListener extends BroadcastReceiver {
    private static final String TAG = "Launcher.NetworkStateListener";
    /**
     * Single worker thread for network checks and classification. The queue edits posted by
     * addAppToQueue and the classify tasks run on it one after another.
     */
    static final HandlerThread sHandlerThread = new HandlerThread("network-access");
    static final Handler sHandler;
    private static VSNetworkStateListener sInstance = null;
    private Context mContext;
    private ArrayList<NetworkStateCallback> mCallbacks;
    /**
     * Elapsed-realtime milliseconds when the last network-change batch started. It starts at 0, so
     * the first batch is held back only if the device booted less than five seconds earlier.
     */
    private long mLastUpdateTime;
    /**
     * Set by onReceive when it cannot notify right away; refreshIfPending clears it after posting
     * a refresh.
     */
    private boolean mNeedsRefresh;
    private boolean mNetworkAvailable;
    /**
     * Apps waiting for classification. addToQueue and addAppToQueue keep at most one entry per
     * package name.
     */
    private ArrayList<PendingApp> mQueue;
    private NetworkType mState;

    static {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Runs the whole refresh on sHandler, because updateNetworkState blocks on a ping process and
     * must stay off the caller's thread.
     */
    private void notifyNetworkChange() {
        LogUtils2.Logger.d(TAG, "notifyNetworkChange");
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                long now;
                ArrayList<PendingApp> queue;
                updateNetworkState();
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher != null) {
                    // Callbacks are delivered on the launcher's own handler. If there is no
                    // launcher instance they are skipped, but the queue below is still processed.
                    launcher.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<NetworkStateCallback> it = mCallbacks.iterator();
                            while (it.hasNext()) {
                                NetworkStateCallback callback = it.next();
                                if (callback != null) {
                                    callback.onNetworkStateChanged(mState, mNetworkAvailable);
                                }
                            }
                        }
                    });
                }
                now = SystemClock.elapsedRealtime();
                LogUtils2.Logger.d(TAG, "NetworkChange - > mState : " + mState + ", mNetworkAvailable = " + mNetworkAvailable);
                // Works on a snapshot so that later queue edits do not change this batch.
                queue = new ArrayList<>(getQueue());
                LogUtils2.Logger.d(TAG, "NetworkChange - > queue size = " + queue.size());
                if (mNetworkAvailable && queue.size() > 0) {
                    // Throttle example: if the last batch started at 10000 ms and now is 13000 ms,
                    // the gap is 3000, which is not above 5000. The batch is skipped and the apps
                    // stay queued for a later change.
                    if (now - mLastUpdateTime > 5 * 1000) {
                        mLastUpdateTime = SystemClock.elapsedRealtime();
                        // Runs inline rather than posting, since this code already runs on
                        // sHandler. Type 2 first resolves apps from the cache and then asks the
                        // server for the rest.
                        new ClassifyTask(2, queue).run();
                    }
                }
            }
        });
    }

    private void setClassification(String pkgName, String classfication) {
    }

    private VSNetworkStateListener() {
        this.mNeedsRefresh = false;
        this.mQueue = new ArrayList<>();
        this.mLastUpdateTime = 0;
        this.mCallbacks = new ArrayList<>();
        this.mState = NetworkType.NETWORK_NONE;
        this.mNetworkAvailable = false;
        this.mContext = LauncherApplication.getAppContext();
    }

    /**
     * Lazily creates the shared instance on first use. The constructor takes the application
     * context, so no caller context is held.
     */
    public static VSNetworkStateListener getInstance() {
        if (sInstance == null) {
            synchronized (VSNetworkStateListener.class) {
                if (sInstance == null) {
                    sInstance = new VSNetworkStateListener();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears the flag right after posting, so a second call with no new broadcast in between does
     * nothing.
     */
    public void refreshIfPending(Context context) {
        if (this.mNeedsRefresh) {
            notifyNetworkChange();
            this.mNeedsRefresh = false;
        }
    }

    /**
     * Duplicates are not filtered, so a callback added twice is called twice per change.
     */
    public void addCallback(NetworkStateCallback callback) {
        this.mCallbacks.add(callback);
    }

    /**
     * Skips the app if an entry with the same package name already exists. The existing entry,
     * with its count, is kept. An app whose query failed is therefore not queued twice.
     */
    public void addToQueue(PendingApp app) {
        Iterator<PendingApp> it = this.mQueue.iterator();
        while (it.hasNext()) {
            if (app.getPackageName().equals(((PendingApp) it.next()).getPackageName())) {
                return;
            }
        }
        this.mQueue.add(app);
    }

    /**
     * Same duplicate check as addToQueue, but posted to sHandler, so it runs after any classify
     * task already waiting there.
     */
    public void addAppToQueue(String packageName) {
        final String pkgName = packageName;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<PendingApp> it = mQueue.iterator();
                while (it.hasNext()) {
                    if (pkgName.equals(((PendingApp) it.next()).getPackageName())) {
                        return;
                    }
                }
                mQueue.add(new PendingApp(pkgName));
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered throws; that is caught and logged. The
     * callbacks are cleared either way.
     */
    public void unregister() {
        if (this.mContext == null) {
            return;
        }
        try {
            this.mContext.unregisterReceiver(this);
            LogUtils2.Logger.d(TAG, "unregisterReceiver success !");
        } catch (Exception e) {
            LogUtils2.Logger.d(TAG, "unregisterReceiver failed !", e);
        }
        this.mCallbacks.clear();
    }

    /**
     * Removes only the first entry that matches. It returns straight after the remove, so the
     * iterator is not advanced over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeFromQueue(String packageName) {
        Iterator<PendingApp> it = mQueue.iterator();
        while (it.hasNext()) {
            PendingApp app = (PendingApp) it.next();
            if (packageName.equals(app.getPackageName())) {
                mQueue.remove(app);
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy. Callers that hand it to a task copy it first, as
     * notifyNetworkChange and onLoadFinished do.
     */
    public ArrayList<PendingApp> getQueue() {
        return this.mQueue;
    }

    /**
     * Uses the availability from the last updateNetworkState call. When that is false, the app is
     * only queued; otherwise a one-app type 1 task is posted, which skips the cache and asks the
     * server directly.
     */
    public void onStartInstall(String packageName) {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isRestrictedMode()) {
            if (!this.mNetworkAvailable) {
                addAppToQueue(packageName);
                LogUtils2.Logger.d(TAG, "onStartInstall, network is unavailable. return! " + packageName);
                return;
            }
            LogUtils2.Logger.d(TAG, "onStartInstall, " + packageName);
            ArrayList<PendingApp> apps = new ArrayList<>();
            apps.add(new PendingApp(packageName));
            sHandler.post(new ClassifyTask(1, apps));
        }
    }

    /**
     * Walks backwards so that removing an entry does not shift an unvisited one into the current
     * index. Entries with a count of 6 or more are dropped.
     */
    public void clearCountsOutItems() {
        for (int i = this.mQueue.size() - 1; i >= 0; i--) {
            PendingApp app = (PendingApp) this.mQueue.get(i);
            if (app.getCount() > 5) {
                LogUtils2.Logger.d(TAG, "clearCountsOutItems, app " + app.getPackageName() + " counts out, remove it from queue!");
                this.mQueue.remove(app);
            }
        }
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE. A connected network of
     * any other type keeps NETWORK_NONE but can still count as available. Both fields are
     * overwritten on every call, so a disconnect gives NETWORK_NONE and false.
     */
    public void updateNetworkState() {
        NetworkType networkType = NetworkType.NETWORK_NONE;
        boolean networkAvailable = false;
        NetworkInfo activeNetwork = ((ConnectivityManager) this.mContext.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            networkType = NetworkType.NETWORK_NONE;
        } else {
            if (activeNetwork.getType() == 1) {
                networkType = NetworkType.NETWORK_WIFI;
            } else if (activeNetwork.getType() == 0) {
                networkType = NetworkType.NETWORK_MOBILE;
            }
            // A connected network only counts as available if a ping succeeds
            int ret = -1;
            try {
                // waitFor blocks until the ping process exits, and ping exits with 0 when replies
                // came back. If exec or waitFor throws, ret stays -1 and the network is treated as
                // unavailable.
                ret = Runtime.getRuntime().exec("ping -c 3 www.baidu.com").waitFor();
                LogUtils2.Logger.e(TAG, "Process ret = " + ret);
            } catch (Exception e) {
                LogUtils2.Logger.e(TAG, "updateNetworkState exception=", e);
            }
            if (activeNetwork.isAvailable() && ret == 0) {
                networkAvailable = true;
            }
        }
        this.mNetworkAvailable = networkAvailable;
        this.mState = networkType;
    }

    /**
     * Posts a type 3 task for the whole queue. That type resolves apps only from the system-app
     * list and the local cache and returns before any server request.
     */
    public void onLoadFinished() {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isRestrictedMode()) {
            ArrayList<PendingApp> apps = new ArrayList<>(getQueue());
            if (apps.size() > 0) {
                LogUtils2.Logger.d(TAG, "onLoadFinished, size : " + apps.size());
                sHandler.post(new ClassifyTask(3, apps));
            }
        }
    }

    public NetworkType getState() {
        return this.mState;
    }

    /**
     * Any action other than a connectivity change, or a missing or stopped launcher, only marks a
     * refresh as pending. In restricted mode broadcasts are ignored entirely.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isRestrictedMode()) {
            String action = intent.getAction();
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            LogUtils2.Logger.d(TAG, "onReceive action=" + action + ", launcher = " + launcher + ", isStop = " + (launcher != null ? launcher.isStopped() : false));
            if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(action) || launcher == null || launcher.isStopped()) {
                this.mNeedsRefresh = true;
            } else {
                notifyNetworkChange();
            }
        }
    }

    public enum NetworkType {
        NETWORK_NONE,
        NETWORK_WIFI,
        NETWORK_MOBILE
    }

    public interface NetworkStateCallback {
        void onNetworkStateChanged(NetworkType networkType, boolean available);
    }

    /**
     * A queued package with a counter starting at 0. clearCountsOutItems drops the entry once the
     * counter goes above 5.
     */
    public class PendingApp {
        private int count = 0;
        private String packageName;

        public PendingApp(String pkgName) {
            this.packageName = pkgName;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public int getCount() {
            return this.count;
        }

        public void increaseCount() {
            this.count++;
        }
    }

    /**
     * One classification run over a list of apps. The callers shown use type 1 for install, 2 for
     * a network change and 3 for load finished; applyResults also handles type 0 for download
     * records.
     */
    private class ClassifyTask implements Runnable {
        private HashMap<String, String> mClassifications;
        private ArrayList<PendingApp> mApps;
        private int mType;

        public ClassifyTask(int type, ArrayList<PendingApp> apps) {
            this.mClassifications = new HashMap<>();
            this.mType = type;
            // Copies the list so that later edits to the caller's list do not affect this task.
            this.mApps = new ArrayList(apps);
        }

        /**
         * Fills results with package-to-classification pairs and returns true if any were found.
         * For types 2 and 3, system apps get NONE and cached apps get their cached value, and both
         * are dropped from the server query. Example, type 2 with 4 apps: 1 system, 1 cached, 2
         * unknown. Results get 2 entries and the return is already true, so the request covers 2
         * apps and parseResult's return is ignored. With type 3 the method returns before the
         * request.
         */
        private boolean queryClassifications(ArrayList<PendingApp> apps, HashMap<String, String> results) {
            boolean unknownChanged = false;
            ClassificationCache cache = ClassificationCache.getInstance();
            ArrayList<PendingApp> querys = new ArrayList<>(apps);
            if (!(this.mType == 0 || this.mType == 1)) {
                int current = querys.size();
                Iterator<PendingApp> iterator = querys.iterator();
                while (iterator.hasNext()) {
                    PendingApp app = (PendingApp) iterator.next();
                    if (app != null) {
                        String pkgName = app.getPackageName();
                        String value;
                        if (cache.getSystemApp(pkgName) != null) {
                            value = "NONE";
                            results.put(pkgName, value);
                            iterator.remove();
                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "get system app : " + pkgName + " classfication : " + value);
                        } else {
                            value = cache.getCachedClassification(pkgName);
                            if (value != null) {
                                results.put(pkgName, value);
                                iterator.remove();
                                LogUtils2.Logger.d(VSNetworkStateListener.TAG, "get classfication from local cache. app : " + pkgName + ", classfication : " + value);
                            }
                        }
                    } else {
                        LogUtils2.Logger.w(VSNetworkStateListener.TAG, "doQuery app is null,return.");
                    }
                }
                if (current != querys.size()) {
                    unknownChanged = true;
                }
                if (querys.size() == 0) {
                    return unknownChanged;
                }
                if (this.mType == 3) {
                    return unknownChanged;
                }
            }
            // Reached by types 0 and 1 with the full list, or by type 2 with the apps the cache
            // did not resolve.
            if (querys.size() > 0) {
                String result = FolderNameRecommender.requestClassifications(FolderNameRecommender.buildRequest(querys));
                if (unknownChanged) {
                    FolderNameRecommender.parseResult(result, results);
                } else {
                    unknownChanged = FolderNameRecommender.parseResult(result, results);
                }
            }
            return unknownChanged;
        }

        @Override
        public void run() {
            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "mType = " + this.mType);
            int size = this.mApps.size();
            // Apps are queried in batches of at most 30
            if (size <= 30) {
                HashMap<String, String> results = new HashMap<>();
                // A single batch when there are at most 30 apps. The query fills results, and
                // applyResults then receives the whole batch, including apps that got no value.
                applyResults(this.mApps, results, queryClassifications(new ArrayList(this.mApps), results));
            } else {
                // Example: 65 apps give factor 2 and remains 5, so the batches cover indices 0 to
                // 29, 30 to 59 and 60 to 64.
                int factor = size / 30;
                int remains = size % 30;
                for (int i = 0; i < factor; i++) {
                    ArrayList<PendingApp> apps = new ArrayList<>();
                    HashMap<String, String> results = new HashMap<>();
                    for (int j = i * 30; j < (i + 1) * 30; j++) {
                        apps.add(this.mApps.get(j));
                    }
                    applyResults(apps, results, queryClassifications(apps, results));
                }
                if (remains != 0) {
                    ArrayList<PendingApp> apps = new ArrayList<>();
                    HashMap<String, String> results = new HashMap<>();
                    for (int i = factor * 30; i < size; i++) {
                        apps.add(this.mApps.get(i));
                    }
                    applyResults(apps, results, queryClassifications(apps, results));
                    apps.clear();
                }
            }
            // The update runnables posted by applyResults run on sHandler after this method
            // returns. Their removeFromQueue calls therefore happen after this cleanup.
            VSNetworkStateListener.this.clearCountsOutItems();
        }

        /**
         * isSuccess is the return of queryClassifications. On success, an update runnable for the
         * task type is built and posted to sHandler. On failure, types 0 and 1 put the batch back
         * on the queue through addToQueue, and types 2 and 3 only log, so their entries stay
         * queued.
         */
        private void applyResults(final ArrayList<PendingApp> list, final HashMap<String, String> map, boolean isSuccess) {
            mContext.getContentResolver();
            new ContentValues();
            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "updateAppClassfication, success : " + isSuccess + ", result size : " + map.size());
            Runnable task = null;
            switch (this.mType) {
                case 0:
                    if (isSuccess) {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                Iterator<PendingApp> it = list.iterator();
                                while (it.hasNext()) {
                                    PendingApp obj = (PendingApp) it.next();
                                    if (obj == null) {
                                        LogUtils2.Logger.w(VSNetworkStateListener.TAG, "TYPE_DOWNLOAD obj is null ,return.");
                                    } else {
                                        String realValue = (String) map.get(obj.getPackageName());
                                        DownloadInfo downloadInfo = DownloadInfoManager.getInstance(mContext).findDownloadInfo(obj.getPackageName());
                                        // Only download records whose classification is exactly EX
                                        // are updated; others are logged and left alone. A package
                                        // with no result is written as NONE.
                                        if (downloadInfo == null || !"EX".equals(downloadInfo.getAppClassification())) {
                                            String msg = downloadInfo == null ? "downloadInfo is null." : "downloadInfo's appClassfication is " + downloadInfo.getAppClassification();
                                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, msg);
                                        } else {
                                            if (realValue == null) {
                                                realValue = "NONE";
                                            }
                                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "downloadInfo realValue = " + realValue);
                                            setClassification(obj.getPackageName(), realValue);
                                            // Edits a copy of the record's options and passes it
                                            // to updateBindOptions.
                                            BindOptions options = downloadInfo.getBindOptions().copy();
                                            options.setAppClassification(realValue);
                                            // Only records with a real id are updated and removed
                                            // from the queue. A record with id -1 stays queued.
                                            if (downloadInfo.getId() != -1) {
                                                LogUtils2.Logger.d(VSNetworkStateListener.TAG, "update classfication, download info : " + downloadInfo.toString());
                                                removeFromQueue(downloadInfo.getPackageName());
                                                downloadInfo.updateBindOptions(mContext, options);
                                            } else {
                                                LogUtils2.Logger.d(VSNetworkStateListener.TAG, "downloadInfo not in database");
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        break;
                    } else {
                        Iterator<PendingApp> it = list.iterator();
                        while (it.hasNext()) {
                            addToQueue((PendingApp) it.next());
                        }
                        LogUtils2.Logger.d(VSNetworkStateListener.TAG, "downloadInfo, query failed.");
                        break;
                    }
                case 1:
                    if (isSuccess) {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                Iterator<PendingApp> it = list.iterator();
                                while (it.hasNext()) {
                                    PendingApp obj = (PendingApp) it.next();
                                    ItemInfo findInfo;
                                    if (obj == null) {
                                        LogUtils2.Logger.w(VSNetworkStateListener.TAG, "TYPE_INSTALL obj is null ,return.");
                                    } else {
                                        String realValue = (String) map.get(obj.getPackageName());
                                        ItemList<ItemInfo> pendingApps = AppDataManager.getInstance(mContext).getItems();
                                        findInfo = null;
                                        ItemInfo item;
                                        // Takes the first app or download item whose package name
                                        // matches; other item types are ignored.
                                        for (int i = 0; i < pendingApps.size(); i++) {
                                            item = pendingApps.get(i);
                                            if ((item instanceof AppInfo) || (item instanceof DownloadInfo)) {
                                                if (obj.getPackageName() != null && obj.getPackageName().equals(item.getPackageName())) {
                                                    findInfo = item;
                                                    break;
                                                }
                                            }
                                        }
                                        // Same rule as type 0: only an item currently marked EX
                                        // receives the new value, and a missing result becomes
                                        // NONE.
                                        if (findInfo == null || !"EX".equals(findInfo.getAppClassification())) {
                                            String msg = findInfo == null ? "findInfo is null." : "Install, findInfo appClassfication is " + findInfo.getAppClassification();
                                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, msg);
                                        } else {
                                            if (realValue == null) {
                                                realValue = "NONE";
                                            }
                                            setClassification(obj.getPackageName(), realValue);
                                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "findInfo realValue = " + realValue);
                                            BindOptions options = findInfo.getBindOptions().copy();
                                            options.setAppClassification(realValue);
                                            LogUtils2.Logger.d(VSNetworkStateListener.TAG, "Install, update appClassfication, app info : " + findInfo.toString());
                                            removeFromQueue(findInfo.getPackageName());
                                            findInfo.updateBindOptions(mContext, options);
                                        }
                                    }
                                }
                            }
                        };
                        break;
                    } else {
                        Iterator<PendingApp> it2 = list.iterator();
                        while (it2.hasNext()) {
                            addToQueue((PendingApp) it2.next());
                        }
                        LogUtils2.Logger.d(VSNetworkStateListener.TAG, "Install, query failed.");
                        break;
                    }
                case 2:
                case 3:
                    if (isSuccess) {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                ItemInfo findInfo;
                                Iterator<PendingApp> it = list.iterator();
                                while (it.hasNext()) {
                                    PendingApp obj = (PendingApp) it.next();
                                    if (obj == null) {
                                        LogUtils2.Logger.w(VSNetworkStateListener.TAG, "TYPE_NETOWRK_CONNECT obj is null ,return.");
                                    } else {
                                        String realValue = (String) map.get(obj.getPackageName());
                                        ItemList<ItemInfo> pendingApps = AppDataManager.getInstance(mContext).getItems();
                                        findInfo = null;
                                        ItemInfo item;
                                        // There is no break here, so every matching app or
                                        // download item is handled inside the loop. findInfo is
                                        // reset to null after each one so that the next item is
                                        // checked fresh.
                                        for (int i = 0; i < pendingApps.size(); i++) {
                                            item = pendingApps.get(i);
                                            if ((item instanceof AppInfo) || (item instanceof DownloadInfo)) {
                                                if (obj.getPackageName() != null && obj.getPackageName().equals(item.getPackageName())) {
                                                    findInfo = item;
                                                }
                                            }
                                            if (findInfo != null) {
                                                String infoClassfication = findInfo.getAppClassification();
                                                String newValue = "NONE";
                                                // Only items with an empty, NONE or EX
                                                // classification are looked at. Any other value is
                                                // kept as it is.
                                                if (TextUtils.isEmpty(infoClassfication) || infoClassfication.equals("NONE") || infoClassfication.equals("EX")) {
                                                    LogUtils2.Logger.d(VSNetworkStateListener.TAG, "Connect, findInfo ->" + findInfo.toString());
                                                    // Passing all four checks means the item holds NONE
                                                    // and the result is either missing or also NONE, so
                                                    // nothing is written. EX, empty values, or a
                                                    // different result fall through to the update.
                                                    if (!"EX".equals(infoClassfication)
                                                            && (realValue == null || realValue.equals(infoClassfication))
                                                            && infoClassfication != null
                                                            && !TextUtils.isEmpty(infoClassfication)) {
                                                        LogUtils2.Logger.d(VSNetworkStateListener.TAG, "Connect, no need to update classfication.");
                                                    } else {
                                                        // A result is written and the app dequeued. Type 2
                                                        // with no result writes NONE and dequeues. Type 3
                                                        // with no result writes EX and leaves the app
                                                        // queued, so a later network-change batch can
                                                        // resolve it. Example: type 3, empty classification,
                                                        // nothing cached, so EX is written.
                                                        if (realValue != null) {
                                                            removeFromQueue(findInfo.getPackageName());
                                                            newValue = realValue;
                                                        } else if (ClassifyTask.this.mType == 2) {
                                                            removeFromQueue(findInfo.getPackageName());
                                                        } else {
                                                            if (ClassifyTask.this.mType == 3 && findInfo.getAppClassification() != null) {
                                                                TextUtils.isEmpty(findInfo.getAppClassification());
                                                            }
                                                            newValue = "EX";
                                                        }
                                                        BindOptions options = findInfo.getBindOptions().copy();
                                                        options.setAppClassification(newValue);
                                                        findInfo.updateBindOptions(mContext, options);
                                                    }
                                                    findInfo = null;
                                                } else {
                                                    LogUtils2.Logger.d(VSNetworkStateListener.TAG, "has exact classify, no need to update.");
                                                    findInfo = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        break;
                    } else {
                        LogUtils2.Logger.d(VSNetworkStateListener.TAG, "Connect, query failed.");
                        break;
                    }
                default:
                    LogUtils2.Logger.d(VSNetworkStateListener.TAG, "updateAppClassfication - >unknown type.");
                    break;
            }
            if (task != null) {
                // Posting puts the update behind the task already running on the same thread,
                // rather than running it in the middle of the batch loop.
                sHandler.post(task);
            }
        }
    }
}
