/*
 * Runs launcher health checks and scheduled icon downloads from a single shared receiver.
 * registerTimeReceiver subscribes the shared instance to minute ticks and date changes. Each tick
 * runs the scheduled icon-data check and, when service icons are enabled, posts downloadCheckTask
 * to the data worker thread; a date change refreshes the widget container. When checkTask runs, it
 * first requires checkPreconditions to pass, then uses the bit flags returned by the check config
 * to choose a memory and item check, an icon diagnosis, or both. The private constructor creates
 * the config, data checker and helper once, and both tasks share them.
 */
package com.evmerel.launcher2.sdk.ffpmcollect.runtimecheck;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.launcher.changed.ChangedManager;
import app.check.CheckControlManager;
import check.CheckHelper;
import app.check.DataCheckManager;
import filter.AppFilterManager;
import app.icon.download.IconServiceManager;
import iconstyle.IconDataCheckManager;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import sysutil.SystemServices;
import app.util3.SpProxy;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;

import log2.Logger;

import java.util.ArrayList;

public final class RuntimeCheckManager extends BroadcastReceiver {
    private static final String TAG = "Launcher.RuntimeCheckManager";

    /**
     * Filled in lazily by getInstance; registerTimeReceiver registers only this object and skips
     * registration while it is still null.
     */
    public static RuntimeCheckManager instance = null;

    public Context context = null;
    public CheckControlManager config = null;
    public DataCheckManager dataChecker = null;
    public CheckHelper helper = null;
    /**
     * Guards against registering twice; nothing in this class sets it back to false.
     */
    public boolean registered = false;

    public ArrayList<String> items = null;
    public boolean iconDownloading = false;

    public Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (!checkPreconditions()) {
                Logger.d(TAG, "Can not check.");
                return;
            } else {
                Logger.d(TAG, "start check .");
            }

            // Bit 1 asks for the memory and item check and bit 2 for the icon diagnosis; for
            // example 3 runs both and 0 runs neither.
            int parameter = config.runCheck();
            Logger.d(TAG, "parameter: " + parameter);

            if ((parameter & 1) > 0) {
                Logger.d(TAG, "check data 1.");
                dataChecker.startMemoryAndItemCheck();
                SpProxy.setItemDataCheck("true");
            }
            if ((parameter & 2) > 0) {
                Logger.d(TAG, "check data 2.");
                // The icon diagnosis runs only while the keyguard is locked; when unlocked, the
                // config is told the diagnosis did not run.
                if (!isLocked()) {
                    config.onDiagnoseResult(false);
                } else {
                    dataChecker.startIconDiagnose();
                    config.onDiagnoseResult(true);
                    dataChecker.reportDiagnoseData();
                    // A found icon issue triggers a full launcher reload with every loader flag
                    // false.
                    if (dataChecker.hasIconIssue()) {
                        Logger.d(TAG, "start Check reload launcher.");
                        LauncherLoadManager.getInstance(LauncherApplication.getInstance())
                                .startLoaderWithFlags(false, false, false, false, false);
                    }
                    SpProxy.setItemDataDiagnose("true");
                }
            }

            Logger.d(TAG, "check over .");
        }
    };

    public Runnable downloadCheckTask = new Runnable() {
        @Override
        public void run() {
            int result = config.checkDownloadWindow();
            Logger.d(TAG, "start check download, result " + result);
            // Any result other than 1 means no download is scheduled on this pass.
            if (result != 1) {
                return;
            }

            final int delay = config.getDelay();
            // The delay is in seconds; for example a delay of 30 posts the download 30000
            // milliseconds later on the same worker thread.
            DataWorkerThread.getInstance().postDelayed(() -> downloadIcons(), delay * 1000);
        }

        private void downloadIcons() {
            NetworkStateListener netListener = NetworkStateListener.getInstance();
            IconServiceManager iconManager = IconServiceManager.getInstance(LauncherApplication.getInstance());
            final boolean netWifi = netListener.getNetworkType() == NetworkStateListener.NetworkType.NETWORK_WIFI;

            // Both a Wi-Fi network and isAllowTrigger are required; the log names only Wi-Fi, but
            // it also appears when isAllowTrigger is false.
            if (netWifi && iconManager.isAllowTrigger()) {
                // 开始下载之前保存时间
                config.saveCurrentDate();
                iconManager.downloadAllIconBatch();
            } else {
                Logger.d(TAG, "Wifi not connected, cancel download icon.");
            }
        }
    };

    private RuntimeCheckManager() {
        context = LauncherApplication.getInstance();
        config = new CheckControlManager();
        dataChecker = new DataCheckManager();
        helper = new CheckHelper();
        items = new ArrayList<String>();
    }

    /**
     * Creates the instance on the first call, checking again inside a lock on the class before
     * constructing it.
     */
    public static RuntimeCheckManager getInstance() {
        if (instance == null) {
            synchronized (RuntimeCheckManager.class) {
                if (instance == null) {
                    instance = new RuntimeCheckManager();
                }
            }
        }

        return instance;
    }

    public final boolean checkPreconditions() {
        // 桌面已销毁，不检测
        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "launcher activity is null, not check .");
            return false;
        }

        // 当前正在加载，不检测
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.d(TAG, "launcher is loading, not check .");
            return false;
        }
        // changed处理被禁用时，不检测
        boolean changedDisable = ChangedManager.getInstance(Launcher.getInstance()).isDisabled();
        Logger.d(TAG, "changed handle changedDisable : " + changedDisable);
        if (changedDisable) {
            Logger.d(TAG, "changed handle is disable, not check .");
            return false;
        }
        // 抽屉模式，不检测
        if (LauncherEnvironmentManager.getInstance().isDrawerMode()) {
            Logger.d(TAG, "launcher is drawer, not check .");
            return false;
        }
        // 桌面数据信息不足，不检测
        int appItemNumber = LauncherModel.getInstance(context).getAppItems().getCount();
        // The threshold is strict: 19 app items stop the check, while 20 let it continue.
        if (appItemNumber < 20) {
            Logger.d(TAG, "data is not ready, not check.");
            return false;
        }
        // 存在下载中的应用，不检测
        if (AppFilterManager.getInstance(context).hasDownloadingApp()) {
            Logger.d(TAG, "exist download app, not check.");
            return false;
        }

        return true;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void startIconDownload() {
        Logger.d(TAG, "iconDownload is called");
        iconDownloading = true;
        // Any pending downloadCheckTask is cancelled before a new one is posted.
        DataWorkerThread.getInstance().cancelCallback(downloadCheckTask);
        DataWorkerThread.getInstance().post(downloadCheckTask);
    }

    public boolean isLocked() {
        KeyguardManager keyguardManager = SystemServices.getKeyguardManager();
        // Returns false when the keyguard service is unavailable, so the icon diagnosis is skipped
        // in that case.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public void registerTimeReceiver() {
        if (!registered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                RuntimeCheckManager receiver = RuntimeCheckManager.instance;
                if (receiver != null) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                }
                registered = true;
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException leaves registered false, so a later call tries
                // again.
                Logger.w(TAG, "registReceiver e: ", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // ACTION_TIME_TICK arrives once a minute, so the scheduled check and the download attempt
        // run at most that often from here.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            IconDataCheckManager.getInstance().checkOnSchedule();

            if (IconServiceManager.getInstance(context).isServiceIconEnabled()) {
                // 定时检查是否可以下载图标
                startIconDownload();
            }
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            // The widget container is refreshed only if both the launcher activity and its widget
            // view exist.
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getAllWidgetContainerView() != null) {
                launcher.getAllWidgetContainerView().refresh();
            }
        }
    }
}
