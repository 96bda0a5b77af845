/*
 * Runs the app's self-upgrade on top of an upgrade client library: it checks for a newer version,
 * downloads and installs the APK, and shows progress in a dialog or a notification. There are two
 * paths. In the user path, checkUpgradeByUser feeds userCheckListener, the dialog buttons start a
 * download whose events reach downloadListenerByUser, and install results go to
 * userInstallListener. In the automatic path, checkUpgradeOnLaunch or the network and retry
 * runnables feed autoCheckListener, autoDownloadListener and installListener, and none of these
 * open the dialog. Persistent status and level values are read and written through
 * SelfUpgradeUtils, mostly on the HeavyWorker handler, while dialog and toast changes go through
 * mainHandler. The singleton's mutable fields are shared by every callback: the copied
 * upgradeInfo, the two dialog references, downloadInterrupted and the last notified progress.
 */
package launcher.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.upgradeopen.SelfUpgradeInfo;
import com.vivo.identifier.IdentifierManager;
import com.vivo.upgrade.library.VivoUpgradeClient;
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgradelibrary.common.bean.Identifier;

import dialog.VDialog;
import log2.Logger;
import app.util3.SpProxy;
import dispatch.ReportParam;
import launcher.upgrade.AutoUpgradeManager.UpgradeType;
import launcher.upgrade.UpgradeDialog.DownloadState;
import app.launcher.util.HeavyWorker;

import java.lang.ref.WeakReference;

/**
 * A lazily created singleton. The constructor initialises the upgrade client only when the
 * environment reports self-upgrade support, and several entry points repeat that check so they do
 * nothing otherwise.
 */
public class UpgradeSdkManager {

    // 本地更新弹窗，无网时，弹到主线程的信息
    private static final int UPGRADE_DIALOG_SHOW = 1;

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    public static volatile UpgradeSdkManager instance;


    // 升级框所属界面的弱引用
    public WeakReference<Context> parentContextRef = null;

    // 保存传入的UpgradeCheckCallback
    public WeakReference<UpgradeCheckCallback> checkCallbackRef;
    // upgrade dialog
    public VDialog upgradeDialog;
    /**
     * A wrapper whose DownloadState decides what each button does. upgradeDialog holds the VDialog
     * it produces, and the two are replaced together in checkUpgradeByUser and userCheckListener.
     */
    public UpgradeDialog vivoUpgradeDialog;
    // upgrade info
    public AppUpgradeInfo upgradeInfo = null;
    // 之前下载任务是否被打断
    public boolean downloadInterrupted = false;
    // 上次下载百分比进度
    public float lastProgress = 0;
    /**
     * Together with lastProgress, this remembers the last state and progress sent to the
     * notification so that updateDownloadProgress can skip near-duplicate updates.
     */
    public UpgradeType lastDownloadState;
    /**
     * Identifier handed to the client in initUpgradeClient. getGaidLimited always answers false,
     * and the VAID is read again from IdentifierManager with the application context on every
     * call.
     */
    public Identifier identifier = new Identifier() {
        @Override
        public boolean getGaidLimited() {
            return false;
        }

        @Override
        public String getVaid() {
            return IdentifierManager.getVAID(getContext());
        }
    };
    /**
     * Bound to the main looper so dialog work is done on the UI thread. It only reacts to
     * UPGRADE_DIALOG_SHOW, which checkUpgradeByUser sends when the device is offline and
     * isRecoryDialog is true.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is ignored when no VDialog has been stored, since there would be nothing
            // to show.
            if (msg.what == UPGRADE_DIALOG_SHOW && null != getUpgradeDialog()) {
                // The text is filled only if an earlier check left a copied upgradeInfo. The state
                // is set to DOWNLOADING_FAILED either way, so the update button then retries the
                // download through updateClickListener.
                if (null != upgradeInfo) {
                    vivoUpgradeDialog.setVersion(upgradeInfo.getNewVerName());
                    vivoUpgradeDialog.setSize(upgradeInfo.getApkSize());
                    vivoUpgradeDialog.setDescription(upgradeInfo.getUpdateContent());
                }
                vivoUpgradeDialog.setState(DownloadState.DOWNLOADING_FAILED);
                getUpgradeDialog().show();
            }

        }
    };

    // 接收网络改变而产生的变化
    public Runnable netChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the HeavyWorker thread, posted by onNetworkChanged. A change that leaves the
            // device offline does nothing.
            if (!CommonUtils.isNetworkConnected(getContext())) {
                return;
            }
            // If a fresh check is due, it runs the launch check; otherwise it looks at the stored
            // upgrade info to decide whether to continue a download.
            if (SelfUpgradeUtils.shouldSelfCheck(getContext())) {
                getInstance().checkUpgradeOnLaunch();
            } else {
                SelfUpgradeInfo infoFill = SelfUpgradeUtils.getSelfUpgradeInfo(getContext());
                if (infoFill == null) {
                    return;
                }
                // Only stored status 201 starts an automatic download here; every other status,
                // and missing info, returns without work.
                if (infoFill.getApkStatus() != 201) {
                    return;
                }
                // No background download is started while the user-facing dialog is showing, so
                // the two paths do not both drive a download.
                if (getUpgradeDialog() != null && getUpgradeDialog().isShowing()) {
                    Logger.debug(TAG, "mNetChangedRunnable,but mUpgradeDialog isShowing,dont autoDownload!");
                    return;
                }
                // Force levels pass network type 3 and all others pass 1. Both use
                // autoDownloadListener, so a successful download ends in a background install.
                if (SelfUpgradeUtils.isForceLevel(infoFill.getLevel())) {
                    SelfUpgradeUtils.downloadApk(getContext(), 3, autoDownloadListener, true);
                } else {
                    SelfUpgradeUtils.downloadApk(getContext(), 1, autoDownloadListener, true);
                }

            }
        }
    };

    /**
     * Posted by scheduleTryInstall. It installs in the background only when the stored level
     * counts as a retry level and the stored status is 200, the value both download listeners
     * write after a successful download.
     */
    public Runnable tryInstallRunnable = new Runnable() {
        @Override
        public void run() {
            SelfUpgradeInfo selfUpgradeInfo = SelfUpgradeUtils.getSelfUpgradeInfo(getContext());
            Logger.debug(TAG, "mTryInstallBackgroundRunnable...selfUpgradeInfo = " + selfUpgradeInfo);
            if (selfUpgradeInfo == null) {
                return;
            }
            int retryLevel = selfUpgradeInfo.getLevel();
            if (SelfUpgradeUtils.isRetryStatus(retryLevel) && selfUpgradeInfo.getApkStatus() == 200) {
                SelfUpgradeUtils.installSelfUpgrade(getContext(), installListener, 101, true);
            }
        }
    };

    public UpgradeSdkManager() {
        if (LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported()) {
            initUpgradeClient();
        }
    }

    /**
     * Double-checked locking. The outer read avoids taking the lock once the instance exists, and
     * the inner read stops two threads that both saw null from each creating an instance.
     */
    public static UpgradeSdkManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeSdkManager.class) {
                if (instance == null) {
                    instance = new UpgradeSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each level predicate matches exactly one code. A level that matches none of them, such as 4,
     * gets no action in autoCheckListener's level branches or in handleDownloadedUpgrade's install
     * branch.
     */
    public static boolean isForceAnyNetworkLevel(int level) {
        return level == 3;
    }

    public static boolean isForceWifiLevel(int level) {
        return level == 6;
    }

    public static boolean isSilentLevel(int level) {
        return level == 1;
    }

    public static boolean isDownloadNowLevel(int level) {
        return level == 2;
    }

    public static boolean isInstallNowLevel(int level) {
        return level == 7;
    }

    public static boolean isNormalUpdateLevel(int level) {
        return level == 8;
    }

    public final boolean isDebugMode() {
        return true;
    }

    // 保存一份升级信息的副本
    public final void copyUpgradeInfo(AppUpgradeInfo appUpgradeInfo) {
        // Builds a new object holding only the six fields read later and stores it in upgradeInfo.
        // The dialog clicks, mainHandler, download reporting and autoDownloadListener read this
        // copy. Every caller here checks for null before calling.
        AppUpgradeInfo info = new AppUpgradeInfo();
        info.setNewVerName(appUpgradeInfo.getNewVerName());
        info.setNewVerCode(appUpgradeInfo.getNewVerCode());

        info.setLevel(appUpgradeInfo.getLevel());
        info.setPackageName(appUpgradeInfo.getPackageName());
        info.setUpdateContent(appUpgradeInfo.getUpdateContent());
        info.setApkSize(appUpgradeInfo.getApkSize());

        upgradeInfo = info;
    }

    /**
     * The order matters: updateDownloadProgress only posts while downloadInterrupted is true, so
     * clearing the flag first would drop the cancel notification.
     */
    public final void cancelDownloadTask() {
        if (!LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported()) {
            return;
        }
        VivoUpgradeClient.cancelDownload();
        updateDownloadProgress(0, UpgradeType.DOWNLOADING_CANCEL);
        downloadInterrupted = false;
    }

    /**
     * Work runs on the HeavyWorker thread. Only stored statuses 100 and 202 resume, and the
     * network type comes from the stored level.
     */
    public void resumeDownloadIfNeeded() {
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeInfo selfUpgradeInfo = SelfUpgradeUtils.getSelfUpgradeInfo(getContext());
                if (selfUpgradeInfo == null) {
                    return;
                }
                int status = selfUpgradeInfo.getApkStatus();
                if (status == 100 || status == 202) {
                    SelfUpgradeUtils.downloadApk(getContext(),
                            SelfUpgradeUtils.getDownloadNetType(selfUpgradeInfo.getLevel()),
                            autoDownloadListener, false);
                }
            }
        });
    }

    /**
     * removeCallbacks runs before post so repeated calls leave at most one pending run in the
     * queue; onNetworkChanged does the same. A run that has already started is not affected.
     */
    public void scheduleTryInstall() {
        HeavyWorker.getHandler().removeCallbacks(tryInstallRunnable);
        HeavyWorker.getHandler().post(tryInstallRunnable);
    }

    public void onNetworkChanged() {
        HeavyWorker.getHandler().removeCallbacks(netChangedRunnable);
        HeavyWorker.getHandler().post(netChangedRunnable);
    }

    /**
     * The notification is used only while downloadInterrupted is true. That flag is set when the
     * user sends a download to the background or when the parent activity stops during a download.
     */
    public final void updateDownloadProgress(float progress, UpgradeType type) {
        if (!downloadInterrupted) {
            return;
        }

        // Posts on the first call, on any state change, or when progress has risen by at least
        // 0.03 since the last post. For example, with last 0.10 in DOWNLOADING, 0.12 is skipped
        // and 0.15 is posted. A drop in progress within the same state is also skipped.
        if (lastDownloadState == null || lastDownloadState != type
                || !(progress - lastProgress < 0.03)) {
            AutoUpgradeManager.getInstance().showDownloadNotification(progress, type);
            lastProgress = progress;
            lastDownloadState = type;
        }
    }

    /**
     * Only checkType 0 is handled, and it is routed to checkUpgradeByUser. A null context or any
     * other type returns without work.
     */
    public void checkSelfUpdate(Context context, int checkType,
                                UpgradeCheckCallback callback, boolean isRecoryDialog) {
        Logger.debug(TAG, "check self update start.., checkType = " + checkType);
        if (context == null) {
            return;
        }
        if (checkType == 0) {
            Logger.debug(TAG, "start check upgrade, CHECK_UPDATE_LAUNCH");
            checkUpgradeByUser(context, callback, isRecoryDialog);
        }
    }

    /**
     * The automatic check runs only when this app's package equals the default home package. The
     * check time is stored before the client is asked, and the result goes to autoCheckListener.
     */
    public void checkUpgradeOnLaunch() {
        if (!LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported()) {
            return;
        }
        String contextPackageName = getContext().getPackageName();
        String defaultHomePackageName = CommonUtils.getDefaultHomePackageName();
        if (contextPackageName != null && contextPackageName.equals(defaultHomePackageName)) {
            Logger.debug(TAG, "vivo Launcher begin auto check upgrade");
            SpProxy.setSelfUpgradeLastCheckTime(System.currentTimeMillis());
            VivoUpgradeClient.checkUpgrade(autoCheckListener);
        } else {
            Logger.debug(TAG, "vivo Launcher not default Launcher,not allow auto check upgrade!");
        }
    }

    /**
     * Replaces any earlier dialog with a fresh one before the asynchronous check, so
     * userCheckListener fills the dialog that belongs to this request. Weak references let a
     * finished activity or callback be garbage-collected.
     */
    public final void checkUpgradeByUser(Context context, UpgradeCheckCallback callback,
                                    boolean isRecoryDialog) {
        if (!LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported()) {
            return;
        }
        // The previous VDialog is closed before its reference is overwritten; otherwise it would
        // stay on screen with nothing pointing at it.
        dismissDialogSafely(this.upgradeDialog, "checkUpgradeByUser");
        setVivoUpgradeDialog(new UpgradeDialog(context));
        setUpgradeDialog(vivoUpgradeDialog.getDialog());
        parentContextRef = new WeakReference<Context>(context);
        checkCallbackRef = new WeakReference<UpgradeCheckCallback>(callback);
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 判断网络状态，如果没有网络，通过UPGRADE_DIALOG_SHOW的通知，在主线程显示升级框
                if (CommonUtils.isNetworkConnected(getContext())) {
                    // onCheckReady is posted to the main thread, so it may run after checkUpgrade
                    // has already been called on the worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCheckReady();
                            }
                        }
                    });
                    VivoUpgradeClient.checkUpgrade(userCheckListener);
                } else {
                    Logger.debug(TAG, "isTryRecoryUpgradeDialog..." + isRecoryDialog);
                    // When offline, isRecoryDialog chooses between reopening the dialog in its
                    // failed state through UPGRADE_DIALOG_SHOW and showing a short toast.
                    if (isRecoryDialog) {
                        Message upgradeDialogShow = Message.obtain();
                        upgradeDialogShow.what = UPGRADE_DIALOG_SHOW;
                        mainHandler.sendMessage(upgradeDialogShow);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),
                                        getContext().getResources().getText(
                                                2131887018), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Cancels the upgrade alarms on the HeavyWorker thread. It is called when a check reports that
     * the installed version is the newest.
     */
    public final void clearUpgradeNotification() {
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeUtils.cancelAllAlarms(getContext());
            }
        });
    }

    /**
     * Handles the result of a user-started check. If the dialog wrapper has been cleared, the
     * result is dropped before any callback runs.
     */
    public OnCheckUpgradeListener userCheckListener = new OnCheckUpgradeListener() {
        @Override
        public void onCheckUpgrade(int code, AppUpgradeInfo appUpgradeInfo) {
            UpgradeCheckCallback checkStartCallback = null;
            if (vivoUpgradeDialog == null) {
                Logger.debug(TAG, "mVivoUpgradeDialog is null");
                return;
            }

            if (null != checkCallbackRef) {
                checkStartCallback = checkCallbackRef.get();
            }
            // onCheckStart is called for every result that gets past the dialog check, including
            // error codes.
            if (null != checkStartCallback) {
                checkStartCallback.onCheckStart();
            }
            Logger.debug(TAG, "onCheckUpgradeByUser code: " + code
                    + ", upgrade info: " + appUpgradeInfo);
            Thread th = Thread.currentThread();
            // Null info produces the same toast as the offline case and leaves upgradeInfo
            // unchanged.
            if (appUpgradeInfo == null) {
                Toast.makeText(getContext(),
                        getContext().getResources().getText(2131887018), Toast.LENGTH_SHORT).show();
                return;
            }
            copyUpgradeInfo(appUpgradeInfo);
            // setUpdateAvailable is only ever called with true, and only when the offered version
            // code is higher than the installed one.
            if (appUpgradeInfo.getNewVerCode() > CommonUtils.getVersionCode()) {
                if (checkStartCallback != null) {
                    checkStartCallback.setUpdateAvailable(true);
                }
            }
            // The dialog text is filled before the switch so every branch that shows the dialog
            // already has its version, size and description.
            vivoUpgradeDialog.setTitle(appUpgradeInfo.getPackageName());
            vivoUpgradeDialog.setVersion(appUpgradeInfo.getNewVerName());
            vivoUpgradeDialog.setDescription(appUpgradeInfo.getUpdateContent());
            vivoUpgradeDialog.setSize(appUpgradeInfo.getApkSize());
            switch (code) {
                /** 检查更新成功，有新版本信息 */
                case 0:
                // Code 8 is handled like 0. Status 100 is stored asynchronously and the dialog
                // opens in NORMAL state, so the button starts a download.
                case 8:
                    updateUpgradeStatusAsync(appUpgradeInfo, 100);
                    int upgradeLevel = appUpgradeInfo.getLevel();
                    Logger.debug(TAG, "upgrade check success..." + "upgradeLevel = " + upgradeLevel);
                    // upgradeDialog is refreshed from getDialog after createDialog, so later show
                    // and dismiss calls act on the dialog that carries these listeners.
                    vivoUpgradeDialog.createDialog(updateClickListener, dismissClickListener);
                    setUpgradeDialog(vivoUpgradeDialog.getDialog());
                    vivoUpgradeDialog.setState(DownloadState.NORMAL);
                    showUpgradeDialogSafely(getUpgradeDialog());
                    break;
                // An APK that is already downloaded stores status 200 and opens in DOWNLOADED
                // state, so the button installs instead of downloading.
                case 7:
                    Logger.debug(TAG, "upgrade downloaded");
                    vivoUpgradeDialog.createDialog(updateClickListener, dismissClickListener);
                    setUpgradeDialog(vivoUpgradeDialog.getDialog());
                    updateUpgradeStatusAsync(appUpgradeInfo, 200);
                    vivoUpgradeDialog.setState(DownloadState.DOWNLOADED);
                    showUpgradeDialogSafely(getUpgradeDialog());
                    break;
                // A download already in progress only switches the dialog to DOWNLOADING; unlike
                // codes 0, 8 and 7, no status is stored.
                case 6:
                    Logger.debug(TAG, "upgrade downloading.");
                    vivoUpgradeDialog.createDialog(updateClickListener, dismissClickListener);
                    setUpgradeDialog(vivoUpgradeDialog.getDialog());
                    showDownloadingDialog(appUpgradeInfo);
                    break;
                /** 检查更新成功，但是没有新版本信息 */
                case 2:
                    Logger.debug(TAG, "current is newest version.");
                    Toast.makeText(getContext(),
                            getContext().getResources().getText(2131886199),
                            Toast.LENGTH_SHORT).show();
                    // Besides the toast, pending upgrade alarms are cleared when the installed
                    // version is already the newest.
                    clearUpgradeNotification();
                    break;
                case 5:
                    Logger.debug(TAG, "upgrade checking.");
                    break;
                /** 检查结果失败的情况-网络错误 */
                case 3:
                    Logger.debug(TAG, "network error.");
                    Toast.makeText(getContext(), getContext().getResources().getText(2131887018), Toast.LENGTH_SHORT).show();
                    break;
                case 1://request检查更新传值失败
                    Logger.debug(TAG, "parameter error.");
                    break;
                // Code 4 falls through into default; it is only logged.
                case 4:
                    Logger.debug(TAG, "no INTERNET or ACCESS_NETWORK_STATE permission.");
                default:
                    break;

            }
        }

    };

    public VDialog getUpgradeDialog() {
        return upgradeDialog;
    }

    /**
     * Always the application context, so toasts and startActivity do not depend on the activity
     * held in parentContextRef.
     */
    public final Context getContext() {
        return LauncherApplication.getInstance().getApplicationContext();
    }

    /**
     * What the positive button does depends on the dialog's state. The NORMAL and
     * DOWNLOADING_FAILED branches read upgradeInfo, which is set whenever userCheckListener
     * receives non-null info.
     */
    public View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DownloadState buttonState = getVivoUpgradeDialog().getState();
            switch (buttonState) {
                case NORMAL:
                    Logger.debug(TAG, "onclick update now...");
                    startDownloadIfSpaceAvailable(upgradeInfo.getLevel());
                    break;
                case DOWNLOADING_FAILED:
                    Logger.debug(TAG, "onclick retry download now...");
                    startDownloadIfSpaceAvailable(upgradeInfo.getLevel());
                    break;
                case DOWNLOADED:
                    Logger.debug(TAG, "onclick install now...");
                    // The install is posted to the worker thread and the dialog is closed at once,
                    // without waiting for the install result.
                    HeavyWorker.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SelfUpgradeUtils.installSelfUpgrade(getContext(), userInstallListener, 102, false);
                        }
                    });
                    dismissDialogSafely(getUpgradeDialog(), "click install");
                    break;
                // Hides the dialog but sets downloadInterrupted, so later progress from
                // downloadListenerByUser appears as a notification.
                case DOWNLOADING:
                    Logger.debug(TAG, "onclick background download now..");
                    dismissDialogSafely(getUpgradeDialog(), "click background update");
                    downloadInterrupted = true;
                    break;
                // Opens a storage-cleaning screen. Because getContext is not an activity,
                // startActivity needs FLAG_ACTIVITY_NEW_TASK.
                case CANNOT_DOWNLOAD_NO_STORAGE:
                    // 跳转到空间清理界面
                    Intent intent = new Intent("com.iqoo.secure.action.SPACE_MANAGER");
                    intent.setPackage("com.iqoo.secure");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The negative button cancels the client download only in the DOWNLOADING and
     * DOWNLOADING_FAILED states; the other states just close the dialog. It calls dismiss directly
     * rather than through dismissDialogSafely.
     */
    public View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadState buttonState = getVivoUpgradeDialog().getState();
            switch (buttonState) {
                case NORMAL:
                    getUpgradeDialog().dismiss();
                    break;
                case DOWNLOADING_FAILED:
                    cancelDownloadTask();    //清除下载任务
                    getUpgradeDialog().dismiss();
                    break;
                case DOWNLOADED:
                    getUpgradeDialog().dismiss();
                    break;
                case DOWNLOADING:
                    cancelDownloadTask();    //清除下载任务
                    getUpgradeDialog().dismiss();
                    break;
                case CANNOT_DOWNLOAD_NO_STORAGE:
                    getUpgradeDialog().dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    // The names the settings screens use for the two dialogs.

    public VDialog getUpgradeDialogInstance() {
        return getUpgradeDialog();
    }

    /**
     * These aliases forward to the accessors below. The two setters store only the wrapper, so the
     * matching VDialog has to be set separately through setUpgradeDialog.
     */
    public UpgradeDialog getSdkDialogInstance() {
        return getVivoUpgradeDialog();
    }

    public void setSdkDialog(UpgradeDialog dialog) {
        setVivoUpgradeDialog(dialog);
    }

    public void setSdkUpgradeDialog(UpgradeDialog dialog) {
        setVivoUpgradeDialog(dialog);
    }

    /**
     * Each replacement is logged, which makes the dialog swaps in the check flow traceable.
     */
    public void setUpgradeDialog(VDialog dialog) {
        Logger.debug(TAG, "mUpgradeDialog= " + dialog);
        upgradeDialog = dialog;
    }

    public UpgradeDialog getVivoUpgradeDialog() {
        return vivoUpgradeDialog;
    }

    public void setVivoUpgradeDialog(UpgradeDialog dialog) {
        Logger.debug(TAG, "mVivoUpgradeDialog= " + dialog);
        this.vivoUpgradeDialog = dialog;
    }

    public OnDownloadListener downloadListenerByUser = new OnDownloadListener() {
        // This lastProgress belongs to the listener and tracks dialog updates; it is separate from
        // the outer field that throttles the notification.
        public float lastProgress = 0;

        @Override
        public void onProgress(float progress) {
            // Skips changes smaller than 0.01 from the last applied value. For example, after
            // 0.40, a value of 0.405 is dropped and 0.42 is applied. A missing dialog also drops
            // the update without advancing lastProgress.
            if (Math.abs(progress - lastProgress) < 0.01) {
                return;
            }
            if (null == vivoUpgradeDialog) {
                return;
            }
            Logger.info2(TAG, "download progress: " + progress);
            vivoUpgradeDialog.setProgress(progress);
            // Progress is also forwarded to the notification, which only appears if
            // downloadInterrupted is set.
            updateDownloadProgress(progress, UpgradeType.DOWNLOADING);
            lastProgress = progress;
        }

        @Override
        public void onApkDownload(int code, String filePath) {
            Logger.info2(TAG, "onApkDownload code: " + code + ", filePath: "
                    + filePath);
            switch (code) {
                /** 下载成功 */
                case 0:
                    Logger.info2(TAG, "onApkDownload CODE_SUCCESS");
                    // 上报数据
                    if (upgradeInfo != null) {
                        // Download type 0 marks the user path, while autoDownloadListener passes
                        // 1. reportDownloadData sends only when Wi-Fi is not connected.
                        reportDownloadData(upgradeInfo.getPackageName(), 0, upgradeInfo.getApkSize());
                    }

                    // The notification is moved to DOWNLOADED before the install is queued.
                    updateDownloadProgress(0, UpgradeType.DOWNLOADED);
                    HeavyWorker.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Status 200 is stored before the install starts, so if the install
                            // does not finish, tryInstallRunnable can still find a downloaded APK.
                            SelfUpgradeUtils.setApkStatus(getContext(), 200);
                            SelfUpgradeUtils.installSelfUpgrade(getContext(), userInstallListener, 102, false);
                        }
                    });
                    // The dialog closes as soon as the install is posted, without waiting for
                    // userInstallListener.
                    dismissDialogSafely(upgradeDialog, "mDownloadListenerByUser,CODE_SUCCESS");
                    break;
                case 1:
                    Logger.info2(TAG, "onApkDownload CODE_PARAM_ERROR");
                    break;
                case 7:
                    Logger.info2(TAG, "onApkDownload CODE_DISK_NOT_ENOUGH");
                    break;
                case 8:
                    Logger.info2(TAG, "onApkDownload CODE_IO_EXCEPTION");
                    // An IO error, like a network failure under code 2, puts the dialog into
                    // DOWNLOADING_FAILED and shows it again so the user can retry.
                    if (null != vivoUpgradeDialog) {
                        vivoUpgradeDialog.setState(DownloadState.DOWNLOADING_FAILED);
                        //重要！！:设置升级页面状态为下载失败
                        showUpgradeDialogSafely(getUpgradeDialog());
                        updateDownloadProgress(0, UpgradeType.DOWNLOADING_FAILED);    //失败了
                    }
                    break;
                case 9:
                    Logger.info2(TAG, "onApkDownload CODE_CANCELED");
                    updateDownloadProgress(0, UpgradeType.DOWNLOADING_CANCEL);
                    break;
                case 2:
                    Logger.info2(TAG, "onApkDownload CODE_NETWORK_FAILED");
                    if (null != vivoUpgradeDialog) {
                        vivoUpgradeDialog.setState(DownloadState.DOWNLOADING_FAILED);
                        //重要！！:设置升级页面状态为下载失败
                        showUpgradeDialogSafely(getUpgradeDialog());
                        updateDownloadProgress(0, UpgradeType.DOWNLOADING_FAILED);    //失败了
                    }
                    break;
                case 3:
                    Logger.info2(TAG, "onApkDownload CODE_NO_PERMISSION");
                    break;
                // An unknown result stores status 202, one of the two statuses that
                // resumeDownloadIfNeeded picks up again.
                case 10:
                    Logger.info2(TAG, "onApkDownload CODE_UNKNOWN");
                    HeavyWorker.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SelfUpgradeUtils.setApkStatus(getContext(), 202);
                        }
                    });
                    break;
                case 6:
                    Logger.info2(TAG, "onApkDownload CODE_DOWNLOADING");
                    // 下载中
                    if (null != vivoUpgradeDialog) {
                        // The dialog is shown again in DOWNLOADING state when the client reports
                        // that a download is already running.
                        vivoUpgradeDialog.setState(DownloadState.DOWNLOADING);    //设置升级页面状态为下载中
                        showUpgradeDialogSafely(getUpgradeDialog());
                    }
                    break;
                case 4:
                    Logger.info2(TAG, "onApkDownload CODE_UPGRADE_INFO_EMPTY");
                    break;
                // Code 5 falls through into default; it is only logged.
                case 5:
                    Logger.info2(TAG, "onApkDownload CODE_CHECK_UPGRADING");
                default:
                    break;
            }
        }

    };

    /**
     * On the worker thread: when offline, a toast is shown; when no storage is free, the dialog
     * switches to CANNOT_DOWNLOAD_NO_STORAGE so its button opens the cleaning screen; otherwise
     * the download restarts with network type 3.
     */
    public final void startDownloadIfSpaceAvailable(final int level) {
        if (!LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported()) {
            return;
        }
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isNetworkConnected(getContext())) {
                    // Any positive available size passes this check.
                    if (CommonUtils.getSdcardAvailableSize() > 0) {
                        // Any running download is cancelled first, then resumed with
                        // downloadListenerByUser attached, so the dialog receives the progress.
                        VivoUpgradeClient.cancelDownload();
                        SelfUpgradeUtils.resumeDownload(getContext(),
                                3, downloadListenerByUser, true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dialog state changes are posted back to the main thread. The
                                // guard checks upgradeDialog but writes to the wrapper.
                                if (null != getUpgradeDialog()) {
                                    vivoUpgradeDialog.setState(DownloadState.DOWNLOADING);
                                }
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != getUpgradeDialog()) {
                                    vivoUpgradeDialog.setState(DownloadState.CANNOT_DOWNLOAD_NO_STORAGE);
                                }
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getContext().getResources().getText(2131887018), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                }
            }
        });

    }

    /**
     * A null dialog is a no-op. An exception thrown by dismiss, for example when the dialog's
     * window is gone, is logged and not rethrown.
     */
    public final void dismissDialogSafely(VDialog dialog, String msg) {
        Logger.debug(TAG, "dismissUpgradeDialogSafty..." + "msg=" + msg);
        if (null == dialog) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "dismissUpgradeDialogSafty,Exception." + "msg = ", e);
        }
    }


    /**
     * Same contract as dismissDialogSafely: null is ignored and an exception thrown by show is
     * only logged.
     */
    public final void showUpgradeDialogSafely(VDialog dialog) {
        if (null == dialog) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "showUpgradeDialogSafty,Exception." + "msg = ", e);
        }
    }

    /**
     * Returns early when the stopping activity is not the one that opened the dialog, including
     * when the weak reference has been cleared. If no reference was ever recorded, it goes on.
     */
    public void onParentActivityStop(Context context) {
        if (parentContextRef != null && parentContextRef.get() != context) {
            Logger.debug(TAG, "onUpgradeDialogParentActivityOnStop,but context not match!");
            return;
        }
        if (null != getUpgradeDialog() && vivoUpgradeDialog != null) {
            DownloadState state = vivoUpgradeDialog.getState();
            // A download still in progress is marked as interrupted so its progress moves to the
            // notification once the dialog is closed.
            if (state == DownloadState.DOWNLOADING) {
                downloadInterrupted = true;
            }
        }
        dismissDialogSafely(getUpgradeDialog(), "onUpgradeDialogParentActivityOnStop");
    }

    /**
     * Registers the application and the identifier with the client, then applies isDebugMode. It
     * runs once, from the constructor, when self-upgrade is supported.
     */
    public void initUpgradeClient() {
        Logger.info2(TAG, "initUpgradeSDKManager");
        VivoUpgradeClient.init(LauncherApplication.getInstance(), identifier);
        VivoUpgradeClient.setDebugMode(isDebugMode());
    }

    /**
     * 检查时已下载完成的处理
     */
    public final void handleDownloadedUpgrade(final AppUpgradeInfo appUpgradeInfo) {
        // Status 200 is stored before deciding anything, so a later tryInstallRunnable or resume
        // sees the downloaded state whichever branch runs.
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (appUpgradeInfo == null) {
                    Logger.warn(TAG, "dealCodeDownLoadedWhenCheckUpgradeSync," +
                            "but appUpgradeInfo==null!");
                    return;
                }
                int level = appUpgradeInfo.getLevel();
                Logger.debug(TAG, "dealCodeDownLoadedWhenCheckUpgradeSync..."
                        + "level = " + level);
                SelfUpgradeUtils.saveInfoAndSetStatus(getContext(), appUpgradeInfo, 200);
                // An immediate install needs all of these: a level that is not silent,
                // download-now or a force level; config 1 equal to 1; and no low-power mode. Even
                // then only levels 7 and 8 install. For example, level 2 goes to the reminder
                // branch, and level 7 with config on installs.
                if ((!isSilentLevel(level) && !isDownloadNowLevel(level)
                        && !isForceAnyNetworkLevel(level) && !isForceWifiLevel(level)
                        && (SpProxy.getSelfUpgradeConfig(1) == 1))
                        && (!SelfUpgradeUtils.isLowPowerMode(getContext()))) {
                    if (isInstallNowLevel(level)) {
                        SelfUpgradeUtils.installSelfUpgrade(getContext(), installListener, 101, true);
                    } else if (isNormalUpdateLevel(level)) {
                        SelfUpgradeUtils.installSelfUpgrade(getContext(), installListener, 101, true);
                    }
                } else {
                    // The reminder is shown only when AutoUpgradeManager allows it, and the stored
                    // info is updated after it is shown.
                    if (AutoUpgradeManager.getInstance().shouldDisplayNotification(appUpgradeInfo)) {
                        AutoUpgradeManager.getInstance().showRemindNotification(appUpgradeInfo.getNewVerName());
                        SelfUpgradeUtils.updateInfoAfterNotify(getContext());
                    }
                }
            }
        });
    }

    /**
     * 检查时正在下载的处理
     */
    public final void handleDownloadingUpgrade(final AppUpgradeInfo appUpgradeInfo) {
        // Continues the download with autoDownloadListener and then stores the level the check
        // reported.
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeUtils.tryDownload(getContext(), appUpgradeInfo, autoDownloadListener);
                SelfUpgradeUtils.updateLevel(getContext(), appUpgradeInfo);
            }
        });
    }

    /**
     * Like the any-network variant below, this only stores status 100 and may post a reminder
     * through startNormalUpgrade; it does not download.
     */
    public final void forceUpgradeInWifiInstance(AppUpgradeInfo appUpgradeInfo) {
        Logger.debug(TAG, "ForceUpgradeInWif is not suitable for launcher ," +
                "so do it as normal Upgrade!");
        startNormalUpgrade(appUpgradeInfo);
    }

    public final void forceUpgradeInAnyNetworkInstance(AppUpgradeInfo appUpgradeInfo) {
        Logger.debug(TAG, "ForceUpgradeInAnyNetwork is not suitable for launcher ," +
                "so do it as normal Upgrade!");
        startNormalUpgrade(appUpgradeInfo);
    }

    /**
     * 自动检查升级监听
     */
    public OnCheckUpgradeListener autoCheckListener = new OnCheckUpgradeListener() {

        @Override
        public void onCheckUpgrade(int code, final AppUpgradeInfo appUpgradeInfo) {
            Logger.debug(TAG, "onCheckUpgrade code: " + code
                    + ", upgrade info: " + appUpgradeInfo);
            if (appUpgradeInfo == null) {
                return;
            }
            // The snapshot is taken before the switch so autoDownloadListener's success branch can
            // read this check's level.
            copyUpgradeInfo(appUpgradeInfo);
            switch (code) {
                /** 检查更新成功 */
                case 0:
                case 8:
                    int upgradeLevel = appUpgradeInfo.getLevel();
                    Logger.debug(TAG, "upgrade check success..." + "upgradeLevel = " + upgradeLevel);
                    // A silent level, config 1 not equal to 1, or low-power mode only produces the
                    // reminder. Otherwise levels 2, 7 and 8 download in the background. For
                    // example, level 2 with config on and normal power calls
                    // startDownloadWithListener.
                    if (isSilentLevel(upgradeLevel) || SpProxy.getSelfUpgradeConfig(1) != 1 || SelfUpgradeUtils.isLowPowerMode(getContext())) {
                        startNormalUpgrade(appUpgradeInfo);
                    } else if (isDownloadNowLevel(upgradeLevel) || isInstallNowLevel(upgradeLevel)) {
                        startDownloadWithListener(appUpgradeInfo, autoDownloadListener);
                    } else if (isNormalUpdateLevel(upgradeLevel)) {
                        startDownloadWithListener(appUpgradeInfo, autoDownloadListener);
                    } else if (isForceWifiLevel(upgradeLevel)) {
                        forceUpgradeInWifiInstance(appUpgradeInfo);
                    } else if (isForceAnyNetworkLevel(upgradeLevel)) {
                        forceUpgradeInAnyNetworkInstance(appUpgradeInfo);
                    }
                    break;
                /** 检查更新成功，但是没有新版本信息 */
                case 2:
                    Logger.debug(TAG, "current is newest version.");
                    clearUpgradeNotification();
                    break;
                case 5:
                    Logger.debug(TAG, "upgrade checking.");
                    break;
                /** 检查结果失败的情况-网络错误 */
                case 3:
                    Logger.debug(TAG, "network error.");
                    break;
                case 6:
                    Logger.debug(TAG, "upgrade downloading.");
                    // The client reports that a download is already running, so it continues in
                    // the background instead of starting over.
                    handleDownloadingUpgrade(appUpgradeInfo);
                    break;
                case 7:
                    Logger.debug(TAG, "upgrade downloaded");
                    handleDownloadedUpgrade(appUpgradeInfo);
                    break;
                case 1://request检查更新传值失败
                    Logger.debug(TAG, "parameter error.");
                    break;
                case 4:
                    Logger.debug(TAG, "no INTERNET or ACCESS_NETWORK_STATE permission.");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the info and the given status on the worker thread; the call returns before the write
     * is made.
     */
    public final void updateUpgradeStatusAsync(final AppUpgradeInfo appUpgradeInfo, final int statusCode) {
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeUtils.saveInfoAndSetStatus(getContext(),
                        appUpgradeInfo, statusCode);
            }
        });
    }

    /**
     * Listener for background downloads. Progress is only logged after a change of at least 0.01,
     * and no dialog or notification is updated.
     */
    public OnDownloadListener autoDownloadListener = new OnDownloadListener() {
        public float lastProgress = 0;

        @Override
        public void onProgress(float progress) {
            if (Math.abs(progress - lastProgress) < 0.01) {
                return;
            }
            Logger.info2(TAG, "download progress: " + progress);
            lastProgress = progress;
        }

        @Override
        public void onApkDownload(int code, String filePath) {
            Logger.info2(TAG, "onApkDownload code: " + code + ", filePath: "
                    + filePath);
            switch (code) {
                /** 下载成功 */
                case 0:
                    Logger.info2(TAG, "onApkDownload CODE_SUCCESS");
                    // 上报数据
                    if (upgradeInfo != null) {
                        // Download type 1 marks the automatic path in the report.
                        reportDownloadData(upgradeInfo.getPackageName(), 1, upgradeInfo.getApkSize());
                    }

                    HeavyWorker.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A reminder is shown only for the download-now level. Every
                            // successful background download then stores status 200 and starts a
                            // background install with installListener.
                            if (upgradeInfo != null && isDownloadNowLevel(upgradeInfo.getLevel())) {
                                if (AutoUpgradeManager.getInstance().shouldDisplayNotification(upgradeInfo)) {
                                    AutoUpgradeManager.getInstance().showRemindNotification(upgradeInfo.getNewVerName());
                                    SelfUpgradeUtils.updateInfoAfterNotify(getContext());
                                }
                            }
                            SelfUpgradeUtils.setApkStatus(getContext(), 200);
                            SelfUpgradeUtils.installSelfUpgrade(getContext(), installListener, 101, true);
                        }
                    });
                    break;
                case 1:
                    Logger.info2(TAG, "onApkDownload CODE_PARAM_ERROR");
                    break;
                case 7:
                    Logger.info2(TAG, "onApkDownload CODE_DISK_NOT_ENOUGH");
                    break;
                case 8:
                    Logger.info2(TAG, "onApkDownload CODE_IO_EXCEPTION");
                    break;
                case 9:
                    Logger.info2(TAG, "onApkDownload CODE_CANCELED");
                    break;
                case 2:
                    Logger.info2(TAG, "onApkDownload CODE_NETWORK_FAILED");
                    break;
                case 3:
                    Logger.info2(TAG, "onApkDownload CODE_NO_PERMISSION");
                    break;
                case 10:
                    Logger.info2(TAG, "onApkDownload CODE_UNKNOWN");
                    HeavyWorker.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SelfUpgradeUtils.setApkStatus(getContext(), 202);
                        }
                    });
                    break;
                case 6:
                    Logger.info2(TAG, "onApkDownload CODE_DOWNLOADING");
                    break;
                case 4:
                    Logger.info2(TAG, "onApkDownload CODE_UPGRADE_INFO_EMPTY");
                    break;
                case 5:
                    Logger.info2(TAG, "onApkDownload CODE_CHECK_UPGRADING");
                default:
                    break;
            }
        }

    };

    /**
     * Sends the event only when Wi-Fi is not connected, with the APK size as the flow value.
     */
    public void reportDownloadData(String packageName, int downloadType, int flow) {
        if (!NetworkStateListener.getInstance().isWifiConnected()) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                    "097|34|1|3431",
                    ReportParam.ofInt("upgrade_download_type", downloadType),
                    ReportParam.ofString("upgrade_download_package_name", packageName),
                    ReportParam.ofInt("upgrade_flow", flow)
            );
        }
    }

    /**
     * Stores status 100 on the worker thread and shows a reminder notification if
     * AutoUpgradeManager allows it; no download starts.
     */
    public final void startNormalUpgrade(final AppUpgradeInfo info) {
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeUtils.saveInfoAndSetStatus(getContext(), info, 100);
                if (AutoUpgradeManager.getInstance().shouldDisplayNotification(info)) {
                    AutoUpgradeManager.getInstance().showRemindNotification(info.getNewVerName());
                    SelfUpgradeUtils.updateInfoAfterNotify(getContext());
                }
            }
        });
    }

    /**
     * Only changes the dialog state and shows it; it expects vivoUpgradeDialog to be set and
     * stores no status.
     */
    public final void showDownloadingDialog(AppUpgradeInfo appUpgradeInfo) {
        this.vivoUpgradeDialog.setState(DownloadState.DOWNLOADING);
        showUpgradeDialogSafely(getUpgradeDialog());
    }

    /**
     * Stores status 100 before downloading. Force levels pass network type 3 and return early;
     * every other level passes 1.
     */
    public final void startDownloadWithListener(final AppUpgradeInfo info, final OnDownloadListener listener) {
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    return;
                }
                SelfUpgradeUtils.saveInfoAndSetStatus(getContext(), info, 100);
                int level = info.getLevel();
                if (SelfUpgradeUtils.isForceLevel(level)) {
                    SelfUpgradeUtils.downloadApk(getContext(), 3,
                            listener, true);
                    return;
                }
                SelfUpgradeUtils.downloadApk(getContext(), 1, listener, true);
            }
        });
    }


    //install
    public OnInstallListener installListener = new OnInstallListener() {

        // On success, the upgrade is recorded as not user-driven, strategy 1 and status 300 are
        // stored, and alarms are cancelled. On failure, only strategy 0 is stored, so the stored
        // status stays 200 for a later retry.
        @Override
        public void onInstall(String pkgName, boolean success) {
            Logger.debug(TAG, "mInstallListener, onInstall, pacakge:" + pkgName
                    + (success ? " success." : " failed."));
            if (success) {
                SpProxy.setSelfUpgradeLastIsByUser(false);
                SpProxy.setSelfUpgradeStrategy(1);
                SelfUpgradeUtils.setApkStatus(getContext(), 300);
                SelfUpgradeUtils.cancelAllAlarms(getContext());
            } else {
                SpProxy.setSelfUpgradeStrategy(0);
            }
        }
    };

    public OnInstallListener userInstallListener = new OnInstallListener() {

        // On success, the upgrade is recorded as user-driven and status 300 is stored; a failure
        // changes no stored state.
        @Override
        public void onInstall(String pkgName, boolean success) {
            Logger.debug(TAG, "mInstallListenerByUser, onInstall, pacakge:"
                    + pkgName + (success ? " success." : " failed."));
            if (success) {
                SpProxy.setSelfUpgradeLastIsByUser(true);
                SelfUpgradeUtils.setApkStatus(getContext(),
                        300);
            }
        }
    };

    /**
     * A final field set to a constant expression is a constant variable, so the listeners declared
     * above can use it.
     */
    private final String TAG = "Launcher.UpgradeSDKManager";

    /**
     * Callback for a user check. onCheckReady runs on the main thread once an online check is
     * about to start, onCheckStart runs when any result with a live dialog arrives, and
     * setUpdateAvailable(true) follows only when a higher version code is offered.
     */
    public interface UpgradeCheckCallback {
        void setUpdateAvailable(boolean mIsNeedUpdateNow);

        void onCheckReady();

        void onCheckStart();
    }
}
