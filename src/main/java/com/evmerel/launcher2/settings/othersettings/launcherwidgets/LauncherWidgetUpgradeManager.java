/*
 * Drives a batch upgrade of launcher widgets and listens for the broadcast that reports an install
 * result. A single shared instance loads the pending widget list from WidgetsModel and registers
 * itself as a receiver. classifyWidgets rebuilds the active and waiting queues from each widget's
 * current download type, then startUpgrade queues the rest. At most two widgets download at once
 * through WidgetPackageManager, and pollNext starts the next waiting one whenever a slot frees.
 * When a broadcast names a listed package, the widget is reported and removed from the model, the
 * adapter and listener are told, and a toast appears once none remain.
 */
package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfoItem;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.net.OkHttpHelper;
import app.callback.StateListener;
import app.toast.ToastUtil;
import app.util3.SpProxy;
import dispatch.ReportParam;
import log2.Logger;
import widget2.WidgetsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LauncherWidgetUpgradeManager extends BroadcastReceiver {
    private static final String TAG = "LauncherWidgetUpgradeManager";

    /**
     * Set lazily by getInstance and set back to null by unregisterReceiver or by a failed
     * registration, so the next getInstance call builds a fresh manager with empty queues.
     */
    public static LauncherWidgetUpgradeManager instance = null;

    /**
     * Widgets currently downloading; enqueue keeps this list to two entries, but classifyWidgets
     * adds every widget of download type 2 without that limit.
     */
    public LinkedList<AppInfoItem> activeInfos = new LinkedList<>();
    /**
     * Widgets waiting for a free download slot, taken in first-in first-out order by pollNext.
     */
    public LinkedList<AppInfoItem> waitingInfos = new LinkedList<>();
    public LauncherWidgetUpgradeAdapter adapter = null;
    public StateListener listener;
    /**
     * Replaced only by loadAndRegister; onReceive removes installed widgets from the model, not
     * from this list.
     */
    public List<AppInfoItem> widgetInfos = new ArrayList<>();
    /**
     * Read only by reportUpdateResult, where it makes a successful result report network type 3.
     */
    public boolean wifiOnly = false;
    public boolean receiverRegistered = false;

    public final Context appContext;

    public static LauncherWidgetUpgradeManager getInstance() {
        // Double-checked locking on the class object, so concurrent first calls create a single
        // manager.
        if (instance == null) {
            synchronized (LauncherWidgetUpgradeManager.class) {
                if (instance == null) {
                    instance = new LauncherWidgetUpgradeManager();
                }
            }
        }
        return instance;
    }

    private LauncherWidgetUpgradeManager() {
        appContext = LauncherApplication.getInstance();
    }


    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /**
     * Must run before classifyWidgets and startUpgrade, which both iterate widgetInfos.
     */
    public void loadAndRegister() {
        widgetInfos = WidgetsModel.getInstance().getLauncherWidgets();
        registerReceiver(appContext);
    }

    /**
     * Adds to the queues without clearing them first, so calling it twice lists the same widget
     * twice; widgets of any other download type go into neither queue.
     */
    public void classifyWidgets() {
        int status;
        for (AppInfoItem info : widgetInfos) {
            status = WidgetPackageManager.getInstance().getDownloadType(info.getDataUri());
            if (status == 2) {
                activeInfos.add(info);
            } else if (status == 7) {
                waitingInfos.add(info);
            }
        }
    }

    public void unregister() {
        unregisterReceiver(appContext);
    }

    public void startUpgrade() {
        // Widgets already waiting are queued again below, so the old waiting queue is dropped
        // first and none is queued twice.
        waitingInfos.clear();
        // Example: with widgets A, B and C and only A active, the copy drops A, and B and C are
        // enqueued; B fills the second slot and starts, while C waits.
        List<AppInfoItem> downloadAppList = new ArrayList<>(widgetInfos);
        if (activeInfos.size() != 0) {
            for (int i = 0; i < activeInfos.size(); i++) {
                AppInfoItem appInfo = activeInfos.get(i);
                downloadAppList.remove(appInfo);
                Logger.d(TAG, "remove info title=" + appInfo.getLabel());
                // An active widget whose download type is no longer 2 is started again and marked
                // as upgrading; one still at type 2 is left running.
                if (WidgetPackageManager.getInstance().getDownloadType(appInfo.getDataUri()) != 2) {
                    WidgetPackageManager.getInstance().manualWidgetDownload(appInfo.getDataUri());
                    WidgetPackageManager.getInstance().setUpgrading(appInfo.getDataUri(), true);
                }
            }
            for (AppInfoItem info : downloadAppList) {
                enqueue(info);
            }
            reportAllWidgetDownload(downloadAppList);
            downloadAppList.clear();
        } else {
            // With nothing active, every listed widget goes through enqueue, so the first two
            // start and the rest wait.
            for (AppInfoItem info: widgetInfos) {
                enqueue(info);
            }
            reportAllWidgetDownload(widgetInfos);
        }
    }

    public void enqueue(AppInfoItem info) {
        // At most two widgets install at once; the rest wait in the queue.
        if (activeInfos.size() < 2) {
            activeInfos.add(info);
            installWidget(info);
        } else {
            waitingInfos.add(info);
        }
        // Runs over the whole waiting list on every call, so earlier queued widgets whose type is
        // not 7 are notified with state 7 and progress -1 as well.
        for (AppInfoItem appInfoItem : waitingInfos) {
            if (WidgetPackageManager.getInstance().getDownloadType(appInfoItem.getDataUri()) != 7) {
                WidgetPackageManager.getInstance().setUpgrading(info.getDataUri(), true);
                WidgetPackageManager.getInstance().notifyDownloadState(7,
                appInfoItem.getDataUri(), -1);
            }
        }
    }

    /**
     * Starts the download through WidgetPackageManager and flags the widget as upgrading; a null
     * item is ignored.
     */
    public void installWidget(AppInfoItem info) {
        if (info == null) {
            return;
        }
        WidgetPackageManager.getInstance().manualWidgetDownload(info.getDataUri());
        WidgetPackageManager.getInstance().setUpgrading(info.getDataUri(), true);
    }

    /**
     * Sets download state 0 for each waiting widget and empties both queues before calling
     * cancelAll2, so a later pollNext finds nothing to start.
     */
    public void cancelWaiting() {
        for (AppInfoItem info : waitingInfos) {
            WidgetPackageManager.getInstance().notifyDownloadState(0,
                    info.getDataUri(), -1);
        }
        clearQueues();
        OkHttpHelper.getInstance().cancelAll2();
    }

    public void clearQueues() {
        activeInfos.clear();
        waitingInfos.clear();
    }

    public void clearAdapter() {
        adapter = null;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Removes the oldest active entry, whichever widget finished, then moves the oldest waiting
     * widget into the freed slot and starts it. Example: with A and B active and C waiting, the
     * lists end as B, C active and nothing waiting.
     */
    public void pollNext() {
        activeInfos.poll();
        if (waitingInfos.size() != 0) {
            AppInfoItem info = waitingInfos.poll();
            activeInfos.add(info);
            installWidget(info);
        }
    }

    public void setAdapterAndListener(LauncherWidgetUpgradeAdapter adapter, StateListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * Forwards to the listener only while one is set; after clearListener this does nothing.
     */
    public void notifyProgress(boolean installing, int progress) {
        if (listener != null) {
            listener.onVisibilityChanged(installing, progress);
        }
    }

    public void notifyFinished() {
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * receiverRegistered stops a second registration. On failure the shared instance is cleared so
     * that a later getInstance builds a new one. RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts sent from within the app.
     */
    public final void registerReceiver(Context context) {
        if (instance == null) {
            instance = new LauncherWidgetUpgradeManager();
        }
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.widget.install");
        try {
            context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        } catch (Exception e) {
            Logger.d(TAG, "uninstall: " + "registerReceiver failed !" + e);
            instance = null;
        }
        Logger.d(TAG, "registerReceiver");
    }

    /**
     * Returns early when no instance exists. An IllegalArgumentException, which Android throws for
     * a receiver that is not registered, is only logged.
     */
    public final void unregisterReceiver(Context context) {
        if (instance == null) {
            return;
        }
        try {
            context.unregisterReceiver(instance);
            receiverRegistered = false;
        } catch (IllegalArgumentException e) {
            if (Logger.DEBUG) {
                Logger.logException(TAG, "unRegisterReceiver ", e);
            }
        }
        Logger.d(TAG, "unRegisterReceiver");
        // Clearing the shared instance also drops its queues, adapter and listener, since the next
        // getInstance returns a new object.
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.w(TAG, "intent == null,return!");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            Logger.w(TAG, "action null");
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.w(TAG, "bundle null");
            return;
        }

        // The status extra is read but never used further, so every matching broadcast counts as a
        // success.
        String pkgName = extras.getString(PackageInstaller.EXTRA_PACKAGE_NAME);
        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
        if (!action.equals("com.vivo.widget.install")) {
            return;
        }
        // The broadcast's package name is matched against each widget's data URI, which the
        // reporting code also sends as the package field.
        if (pkgName == null || widgetInfos.size() == 0) {
            return;
        }
        // Only the first matching widget is handled before the loop breaks.
        for (AppInfoItem info : widgetInfos) {
            if (pkgName.equals(info.getDataUri())) {
                reportUpdateResult(info, true);
                WidgetsModel.getInstance().removeLauncherWidget(info);
                Logger.d(TAG, "upgrade finished" + info.getDataUri());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Once the model holds no launcher widgets, shows the all-updated toast, calls
                // onShow and clears the stored download counts.
                if (WidgetsModel.getInstance().getLauncherWidgetCount() == 0) {
                    ToastUtil.showToast(appContext, R.string.all_widget_updated);
                    if (listener != null) {
                        listener.onShow();
                    }
                    SpProxy.clearWidgetDownloadCount();
                }
                break;
            }
        }
    }

    /**
     * Iterates over a copy so that removing from waitingInfos does not disturb the loop; only the
     * first match is removed, and uri must not be null.
     */
    public void removeWaiting(String uri) {
        List<AppInfoItem> copyWaitingInfos = new LinkedList<>(waitingInfos);
        for (AppInfoItem info : copyWaitingInfos) {
            if (uri.equals(info.getDataUri())) {
                waitingInfos.remove(info);
                break;
            }
        }
        copyWaitingInfos.clear();
    }

    /**
     * Builds one JSON object per widget holding its name, package and version, and sends them all
     * as a single string in one event. Because a HashSet holds them, their order in that string
     * need not match the list. Any failure while building or reporting is logged and dropped.
     */
    public void reportAllWidgetDownload(List<AppInfoItem> list) {
        Set<JSONObject> appList = new HashSet<>();
        try {
            for (AppInfoItem info : list) {
                JSONObject appInfo = new JSONObject();
                appInfo.put("con_name", info.getLabel());
                appInfo.put("mod_pkg", info.getDataUri());  //包名
                appInfo.put("version", info.getClassName());
                appList.add(appInfo);
            }
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                    "097|46|2|10", ReportParam.of("applist", String.valueOf(appList)));
        } catch (Exception e) {
            Logger.e(TAG, "reportAllWidgetDownload", e);
        }
    }

    public void reportUpdateResult(AppInfoItem info, boolean updateResult) {
        // Network type: a success with wifiOnly set reports 3; otherwise 2 when Wi-Fi is not
        // connected, else 1. Example: a success with wifiOnly false and Wi-Fi connected reports 1.
        int result = updateResult ? 1 : 0;
        boolean isNetWorkAvailable = NetworkStateListener.getInstance().isWifiConnected();
        int networkType;
        if (result == 1) {
            if (wifiOnly) {
                networkType = 3;
            } else if (!isNetWorkAvailable) {
                networkType = 2;
            } else {
                networkType = 1;
            }
        } else {
            if (!isNetWorkAvailable) {
                networkType = 2;
            } else {
                networkType = 1;
            }
        }
        // Reports the stored download count for this widget plus one; the new value is not written
        // back here.
        int downloadCount = SpProxy.getWidgetDownloadCount(info.getDataUri());
        downloadCount = downloadCount + 1;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                "097|47|3|128",
                ReportParam.of("con_name", info.getLabel()),
                ReportParam.of("mod_pkg", info.getDataUri()),
                ReportParam.of("recent_version", info.getPackageName()),
                ReportParam.of("target_version", info.getClassName()),
                ReportParam.of("update_pv", downloadCount),
                ReportParam.of("network_type", networkType),
                ReportParam.of("update_result", result));
    }
}
