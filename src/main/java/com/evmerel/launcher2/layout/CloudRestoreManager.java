/*
 * Receives the cloud restore broadcast and, on the main thread, checks for a layout file at a
 * fixed path, then hands parsing and database replacement to the data worker thread. The singleton
 * holds one reusable task and an isRestoring flag. onReceive checks the flag, run() sets it, and
 * sendResultBroadcast clears it, so further broadcasts are ignored until a result is reported. A
 * successful provider load removes the database backup, reports success, deletes the cloud files,
 * recomputes layout state and restarts the loader. A failed load restores the backup and kills the
 * process.
 */
package com.evmerel.launcher2.layout;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.appflag.AppActivateFlagManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import codes.LayoutInfo;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.layout.LayoutFileParser;
import launcher.easytransfer.EasyTransferManager;
import app.util3.LauncherUtilities;
import app.launcher.util.HeavyWorker;
import app.workspace2.DefaultWorkspaceManager;

import java.io.File;

/**
 * 云数据迁移广播
 */
public final class CloudRestoreManager extends BroadcastReceiver {

    // 防止重复执行迁移
    public boolean isRestoring = false;
    // 主线程执行的云迁移任务
    public CloudRestoreTask cloudRestoreTask;
    /**
     * Parser reused by every task run to read the cloud XML into a LayoutInfo.
     */
    public LayoutFileParser layoutCache;
    /**
     * Application context captured at construction and handed to the task, which uses it to send
     * the result broadcast.
     */
    public LauncherApplication application;
    /**
     * Bound to the main looper, so the task's file check and flag setting run on the main thread
     * whichever thread posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile CloudRestoreManager instance;

    private CloudRestoreManager() {
        application = LauncherApplication.getInstance();
        layoutCache = new LayoutFileParser();
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static CloudRestoreManager getInstance() {
        if (instance == null) {
            synchronized (CloudRestoreManager.class) {
                if (instance == null) {
                    instance = new CloudRestoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * 云数据迁移广播注册
     *
     * @param context the context
     */
    public void registerReceiver(final Context context) {
        // Registration is posted through HeavyWorker.post2 instead of being done inline on the
        // caller's thread.
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.evmerel.cloud.restore_launcher");
                    // Only intents carrying the text/xml MIME type match; addDataType can throw
                    // MalformedMimeTypeException, which the catch below only logs.
                    intentFilter.addDataType("text/xml");
                    // The system delivers only from senders holding WRITE_SECURE_SETTINGS;
                    // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
                    context.registerReceiver(CloudRestoreManager.this, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
                } catch (Exception e) {
                    Logger.debug("CloudRestoreManager", "register cloud broadcast failed!");
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("CloudRestoreManager", "...CloudRestoreManager onReceive intent: " + intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if ("com.evmerel.cloud.restore_launcher".equals(action)) {
            // Drops the broadcast while a restore is in progress; the flag stays set until
            // sendResultBroadcast runs.
            if (isRestoring) return;

            // 在主线程执行云迁移任务
            if (cloudRestoreTask == null) {
                // Created once and reused; run() resets its step counter each time.
                cloudRestoreTask = new CloudRestoreTask(application);
            }
            handler.post(cloudRestoreTask);
        }
    }

    @SuppressLint("SdCardPath")
    public class CloudRestoreTask implements Runnable {

        //记录步骤
        public int step;
        //是否打印日志
        public boolean verbose = true;
        // 云数据文件路径
        private static final String CLOUD_JSON_PATH = "/mnt/sdcard/cloud/cloud_json.xml";
        // 备份数据库路径
        private static final String LAUNCHER_DATABASE_BACKUP = "/data/data/com.evmerel.launcher2/launcher.db";

        public Context context;
        public Object lock = new Object();

        public CloudRestoreTask(Context context) {
            this.context = context;
        }

        /**
         * 判断云数据文件是否存在，不存在或者为空，返回false
         *
         * @return boolean
         */
        public final boolean hasCloudFile() {
            // A zero-length file counts as missing, so an empty file is reported as a failure
            // instead of being parsed.
            File file = new File(CLOUD_JSON_PATH);
            return file.exists() && file.length() > 0;
        }

        /**
         * 删除云数据文件和备份文件
         */
        public final void deleteCloudFiles() {
            if (verbose) Logger.debug("CloudRestoreManager", "deleteCloudFileAndBackup start.");
            // Removes both the database copy and the cloud XML; the results of delete() are
            // ignored.
            File backup = new File(LAUNCHER_DATABASE_BACKUP);
            if (backup.exists()) {
                backup.delete();
            }
            File cloudFile = new File(CLOUD_JSON_PATH);
            if (cloudFile.exists()) {
                cloudFile.delete();
            }
            if (verbose) Logger.debug("CloudRestoreManager", "deleteCloudFileAndBackup end -- success.");
        }

        /**
         * 通知云服务迁移结果
         *
         * @param isSuccess 是否成功
         */
        public final void sendResultBroadcast(boolean isSuccess) {
            if (isSuccess) {
                if (Logger.isLoggable) {
                    // step++ numbers the log lines in order across run() and this method.
                    Logger.debug("CloudRestoreManager", "step" + (step++) + ": restore from cloud is success,now notify the cloudservice.");
                }
            } else {
                if (Logger.isLoggable) {
                    Logger.warn("CloudRestoreManager", "step" + (step++) + ": restore from cloud is failed,now notify the cloudservice.");
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.evmerel.cloud.restore_launcher_done");
            intent.putExtra("isSuccess", isSuccess);
            // setPackage limits delivery of the result broadcast to the cloud service package.
            intent.setPackage("com.evmerel.cloud");
            context.sendBroadcast(intent);
            // Clearing the flag here lets the next restore broadcast through; the success,
            // missing-file and parse-failure paths all pass through this method.
            isRestoring = false;
        }

        @Override
        public void run() {
            // 设置云数据迁移标志位
            isRestoring = true;
            // Restarts step numbering for this run's log lines.
            step = 1;
            // 判断云数据文件是否存在
            Logger.debug("CloudRestoreManager", "step" + (step++) + ": Check the cloud file.");
            if (!hasCloudFile()) {
                sendResultBroadcast(false);
                return;
            }
            // 解析文件，应用布局
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("CloudRestoreManager", "layout file path is " + CLOUD_JSON_PATH);
                    // Parsing happens on the data worker thread, off the main thread that ran the
                    // file check.
                    LayoutInfo layoutInfo = layoutCache.parseLayout(CLOUD_JSON_PATH, false);

                    EasyTransferManager easyTransferManager = EasyTransferManager.getInstance();
                    if (layoutInfo != null) {
                        layoutInfo.logFavorites();
                        LauncherApplication app = LauncherApplication.getInstance();
                        layoutInfo.repairFavoriteComponents(app);

                        DefaultWorkspaceManager defaultWorkspaceManager = LauncherEnvironmentManager.getInstance().getFolderModel();
                        defaultWorkspaceManager.updateLayoutInfo(layoutInfo, false);

                        LauncherProvider launcherProvider = LauncherEnvironmentManager.getInstance().getLauncherProvider();

                        // Backup comes before cleanDatabase so the else branch can roll back with
                        // restoreDatabase if loadLayout fails; activation flags are collected
                        // between the two.
                        easyTransferManager.backupDatabase();
                        AppActivateFlagManager.getInstance().collectActivateFlags(app);
                        easyTransferManager.cleanDatabase(false);

                        if (launcherProvider != null && launcherProvider.loadLayout(layoutInfo, false)) {
                            // The backup is discarded only after loadLayout reports success.
                            easyTransferManager.deleteBackupDb();
                            sendResultBroadcast(true);
                            deleteCloudFiles();
                            // Switches to the workspace state only when a Launcher instance exists
                            // and is not already in it, then sends message 3 to its handler.
                            if (Launcher.getInstance() != null && !Launcher.getInstance().isWorkspaceState2()) {
                                Launcher.getInstance().switchToState(Launcher.LauncherState.WORKSPACE, null);
                                Launcher.getInstance().getHandler().sendEmptyMessage(3);
                            }
                            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
                            environmentManager.setFirstLoad(false);
                            ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(
                                    0L, "CloudRestoreTask");
                            // The layout state is reset and the cell grid and icon parameters are
                            // recomputed before updateLayoutState uses the current origin.
                            environmentManager.resetLayoutState();
                            environmentManager.initLauncherCellXY();
                            environmentManager.initIconCellParams();
                            environmentManager.updateLayoutState(true,
                                    LauncherEnvironmentManager.getInstance().getCurrentOrigin());

                            // The loader restart is posted to this handler so that it follows the
                            // state recalculation above.
                            ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 在工作线程里重新加载数据
                                    LauncherLoadManager.getInstance(LauncherApplication
                                            .getInstance()).restartLoader(true, false);
                                }
                            });
                        } else {
                            Logger.debug("CloudRestoreManager", "Share launcher layout failed, need restore! ");
                            // On this path the database is put back from the backup and the
                            // process ends without sending a result broadcast.
                            easyTransferManager.restoreDatabase();
                            LauncherUtilities.killProcess(Process.myPid(), "applyLayoutFromEasyShareAsync");
                        }
                    } else {
                        Logger.debug("CloudRestoreManager", "layoutInfo is null!");
                        // Reports failure, which also clears isRestoring.
                        sendResultBroadcast(false);
                    }
                }
            });
        }
    }
}
