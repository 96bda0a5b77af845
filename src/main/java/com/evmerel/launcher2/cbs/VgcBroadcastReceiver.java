/*
 * Listens for a resource-update broadcast and, when the SDK reports both a module change for this
 * package and a data-clear request, rebuilds the launcher layout from a file the SDK supplies. The
 * receiver is a lazily created singleton. onReceive checks SDK activation and the restoring flag,
 * then posts one reused RestoreTask to DataWorkerThread. RestoreTask resets the device config and
 * workspace grid, wipes the database, restores the layout, saves drawer sizes, restarts loading
 * and reapplies screen parameters. The restoring flag is shared between the receiver and the task,
 * and on success it is cleared only by a follow-up post to the same worker thread.
 */
package com.evmerel.launcher2.cbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import app.launcher.changed.ChangedManager;
import codes.LayoutInfo;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.vgc.VgcSdkManager;
import launcher.easytransfer.EasyTransferManager;
import app.launcher.DataWorkerThread;
import log2.Logger;
import app.uninstall.UninstallSystemAppManager;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.workspace2.DefaultWorkspaceManager;

import java.io.File;

/**
 * Vgc restoration startup process
 */
public class VgcBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Launcher.VgcBroadcastReceiver";
    /**
     * Set by getInstance; register passes this field rather than the object it is called on, so
     * getInstance must already have run.
     */
    public static VgcBroadcastReceiver instance = null;
    public final LauncherApplication application;
    /**
     * Set at the start of RestoreTask.run and cleared on the failure paths or by the posted
     * completion runnable; onReceive drops broadcasts while it is true.
     */
    public boolean restoring = false;
    /**
     * Created on first need and reused on later schedules, so it keeps the Context, SDK manager
     * and LayoutInfo from that first call.
     */
    public RestoreTask restoreTask;

    public VgcBroadcastReceiver(LauncherApplication context) {
        this.application = context;
    }

    public static VgcBroadcastReceiver getInstance() {
        if (instance == null) {
            synchronized (VgcBroadcastReceiver.class) {
                if (instance == null) {
                    instance = new VgcBroadcastReceiver(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void register(Context launcher) {
        Logger.d(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.CBS_UPDATE_RES");
        // Gives this receiver a higher priority than lower-priority receivers for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        launcher.registerReceiver(instance, filter, Context.RECEIVER_EXPORTED);
    }

    public void scheduleRestoreIfNeeded(final Context context) {
        final LayoutInfo source = new LayoutInfo();
        final VgcSdkManager sdkManager = VgcSdkManager.getInstance();
        final String packageName = context.getPackageName();
        Logger.i(TAG, "isModuleNeedChange:" + sdkManager.isModuleNeedChange(packageName) + ",clearFlag:" + sdkManager.getBool("launcher_need_data_clear", false));
        // Both flags must hold, and launcher_need_data_clear counts as false when unset; for
        // example, a module change without the clear flag posts nothing.
        if (sdkManager.isModuleNeedChange(packageName) && sdkManager.getBool("launcher_need_data_clear", false)) {
            if (restoreTask == null) {
                restoreTask = new RestoreTask(context, sdkManager, source);
            }
            DataWorkerThread.getInstance().post(restoreTask);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d(TAG, "onReceive action:" + action);
        if (null == action) return;
        if ("vivo.intent.action.CBS_UPDATE_RES".equals(action)) {
            if (!VgcSdkManager.isVgcActivated()) {
                return;
            }
            // Stops a second broadcast from posting the task again while a restore is still
            // running.
            if (restoring) {
                return;
            }
            scheduleRestoreIfNeeded(context);
            // Runs on every activated broadcast that passes the restoring check, whether or not a
            // restore was posted.
            UninstallSystemAppManager.getInstance().loadVivoUninstallList();
        }
    }

    public class RestoreTask implements Runnable {
        public final Context context;
        public final VgcSdkManager sdkManager;
        public final LayoutInfo source;

        public RestoreTask(Context context, VgcSdkManager sdkManager, LayoutInfo source) {
            this.context = context;
            this.sdkManager = sdkManager;
            this.source = source;
        }

        @Override
        public void run() {
            restoring = true;
            // A missing file ends the task and clears restoring, so a later broadcast can try
            // again.
            String path = sdkManager.getFile("launcher_file_path", "");
            File databaseFile = new File(path);
            if (!databaseFile.exists()) {
                Logger.e(TAG, "classic file not exist ");
                restoring = false;
                return;
            }
            try {
                //数据重置完毕
                DefaultWorkspaceManager workspaceManager = LauncherEnvironmentManager.getInstance().getFolderModel();
                // The config is cleared and the workspace reloaded before the cell counts are
                // read, so maxNumm reflects the reloaded grid.
                LauncherEnvironmentManager.getInstance().getDeviceConfig().clear();
                workspaceManager.reloadFromTableIndex();

                int[] maxNumm = {workspaceManager.getCellLayoutCellX(), workspaceManager.getCellLayoutCellY()};
                // Saved here with the workspace counts and flag false, and again after a
                // successful restore with the drawer counts and flag true.
                LauncherUtilities.saveLayoutCountForDrawer(LauncherApplication.getInstance(), maxNumm, false);
                // Within this code, the task is only built with a new LayoutInfo, so this branch
                // is always taken.
                if (source != null) {
                    LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
                    if (null != provider) {
                        //重置数据库;
                        EasyTransferManager.getInstance().cleanDatabase(false);

                        //执行打散拷贝;
                        boolean restoreComplete = provider.restoreLayout(source, false);
                        // cleanDatabase(true) runs only after restoreLayout succeeds; a failed
                        // restore goes to the else branch instead.
                        if (restoreComplete) {
                            //清除备份文件;
                            EasyTransferManager.getInstance().cleanDatabase(true);

                            //确定新的抽屉数据;
                            LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
                            // In drawer mode 1 the manager's drawer counts are replaced, so any
                            // reported size becomes {4, 7}.
                            int[] maxNum = {workspaceManager.getDrawerCellLayoutCellX(), workspaceManager.getDrawerCellLayoutCellY()};
                            //工作台转移到抽屉的应用排列为4*7
                            if (manager.getDrawerMode() == 1) {
                                maxNum[0] = 4;
                                maxNum[1] = 7;
                            }
                            LauncherUtilities.saveLayoutCountForDrawer(LauncherApplication.getInstance(), maxNum, true);

                            //启动
                            provider.startLoader(false, false);

                            // Switches state and sends message 3 only when a Launcher exists and
                            // is not already in workspace state.
                            if (Launcher.getInstance() != null && !Launcher.getInstance().isWorkspaceState2()) {
                                Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null);
                                Launcher.getInstance().getHandler().sendEmptyMessage(3);
                            }
                            SpProxy.setFirstLoadVgc(false);
                            ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(0L, "UpdateConfigTask");
                            // Screen params, launcher cell XY and icon params are recomputed in
                            // this order before the current device state is reapplied.
                            manager.updateScreenParams();
                            manager.initLauncherCellXY();
                            manager.initIconCellParams();
                            LauncherEnvironmentManager.getInstance().applyDeviceState(LauncherEnvironmentManager.getInstance().getDeviceConfig().getState());
                            // Queued behind any work already posted to DataWorkerThread;
                            // moduleChangeComplete is called only on this success path.
                            DataWorkerThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    restoring = false;
                                    String packageName = context.getPackageName();
                                    sdkManager.moduleChangeComplete(packageName);
                                }
                            });
                        } else {
                            // The process is killed with its own pid.
                            Logger.w(TAG, "backup faild.");
                            //回拷失败
                            LauncherUtilities.killProcess(Process.myPid(), "applyLayoutFromEasyShareAsync");
                        }
                    } else {
                        restoring = false;
                    }
                } else {
                    Logger.d(TAG, "layoutInfo is null!");
                }
            } catch (Exception e) {
                Logger.logException(TAG, "restore data failed ", e);
                restoring = false;
            }
        }
    }

}
