/*
 * Receives download lifecycle callbacks from another process through a bound ILauncherService
 * binder and turns them into launcher-side download operations. onBind hands out one stub, and
 * each of its callbacks only wraps its work in a Runnable posted to ChangeQueue, so the binder
 * call returns at once and every check runs later inside the task. Each task looks up the
 * package's DownloadInfo in the DownloadInfoManager set up in onCreate. It then builds a
 * DownloadOperation whose message initDownloadMessage fills, and hands it to a DownloadLoadTask
 * (create, icon update) or to AppChangeDispatcher (update, install start, install failure,
 * delete). Create must come first for a package: in this class it is the only path that adds a
 * DownloadInfo and caches the original title that later paths reuse.
 */
package com.evmerel.fenvatec.changed.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.appstore.openinterface.ILauncherService;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.ChangeQueue;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.DownloadMessage;
import com.evmerel.fenvatec.serviceicon.ServiceIconManager;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import java.util.HashMap;

/**
 * 下载应用与Launcher通信的借口，即IPC接口
 */
public class VSDownloadPackageService extends Service {
    /**
     * Null until onCreate assigns it; every posted task returns early while it is still null.
     */
    private DownloadInfoManager downloadPackageManager = null;
    /**
     * Both titles are loaded from resources in onCreate; a data title equal to
     * downloadWaitingTitle, ignoring case, is shown as downloadWaitingReplaceTitle instead.
     */
    private String downloadWaitingTitle;
    private String downloadWaitingReplaceTitle;
    /**
     * Maps package name to original title; written when a message with status 1 is initialised and
     * read for every later message of that package.
     */
    private HashMap<String, String> originalTitles = new HashMap<String, String>();
    // 实现LauncherService接口对象存根
    private ILauncherService.Stub launcherServiceStub = new ILauncherService.Stub() {

        @Override
        public void onDownloadPackageCreate(final DownloadPackageData data) {
            // The callback only posts this task, so data is captured as a final parameter and all
            // checks happen when ChangeQueue runs it.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageCreate -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }
                    // shouldHandle is checked before the package name is read, so a rejected
                    // packet with a null name returns without the null-name error log.
                    if (!downloadPackageManager.shouldHandle(data)) {
                        return;
                    }

                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }
                    // A package already present in the launcher model gets no download entry.
                    if (downloadPackageManager.isExistInModel(packageName)) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is exist in launcher model.");
                        return;
                    }
                    if (null == FenvaTecLauncher.getInstance()) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageCreate -- launcher activity is null.");
                        return;
                    }
                    // An existing DownloadInfo means create already ran for this package, so a
                    // repeated create is ignored rather than registering a second entry.
                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    if (null == info) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageCreate info is null");
                    } else {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageCreate info is not null, return.");
                        return;
                    }

                    info = createInfo(packageName);
                    // Registering the info before initDownloadMessage runs lets that method find
                    // it through getDownloadInfo and store the original title on it.
                    downloadPackageManager.addDownloadInfo(info);
                    DownloadOperation op = new DownloadOperation(1);
                    op.setDownloadInfo(info);
                    DownloadMessage msg;
                    msg = op.getMessage();
                    // Status 1 must be set before initDownloadMessage, which checks for it to
                    // cache the original title; that method later overwrites the status with
                    // data.mStatus.
                    msg.setStatus(1);
                    initDownloadMessage(data, msg);

                    // The create path runs a DownloadLoadTask rather than dispatching through
                    // AppChangeDispatcher, then tells ServiceIconManager about the new package.
                    DownloadLoadTask downloadLoadTask = new DownloadLoadTask(getApplicationContext(), op);
                    downloadLoadTask.execute();
                    ServiceIconManager.getInstance(LauncherApplication.getInstance()).notifyDownloadCreated(packageName);
                }
            };
            ChangeQueue.getInstance().post(task);
        }

        // Returns null for a null package name; the create task has already rejected that case, so
        // from there it always yields a fresh DownloadInfo.
        private DownloadInfo createInfo(String packageName) {
            DownloadInfo info = null;

            // 仅在包名不为空时创建新的DownloadInfo，否则返回null
            if (null != packageName) {
                info = new DownloadInfo(true, false);
            }

            return info;
        }

        @Override
        public void onDownloadPackageUpdate(final DownloadPackageData data) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageUpdate -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }

                    // Unlike every other callback here, update does not consult shouldHandle, so
                    // any package that already has a DownloadInfo is updated.
                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }

                    if (null == FenvaTecLauncher.getInstance()) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageUpdate -- launcher activity is null.");
                        return;
                    }

                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    // While the launcher activity is stopped, an update whose status equals the
                    // stored one is dropped, e.g. stored status 3 and data.mStatus 3; while it is
                    // running, every update goes through even with an unchanged status.
                    if (null != FenvaTecLauncher.getInstance() && FenvaTecLauncher.getInstance().isStopped() && null != info
                            && data.mStatus == info.getStatus()) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageUpdate -- state is same, not need update.");
                        return;
                    }

                    if (null != info) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageUpdate info progress = " + info.getProgress()
                                + ", data.mProgress = " + data.mProgress);
                        LogUtils2.Logger.debug(
                                "DownloadPackageService",
                                "onDownloadPackageUpdate data title = " + data.mTitle + ", info. getTtile = "
                                        + info.getTitle());
                        // The operation and message start with code 3; only the message status is
                        // later replaced by data.mStatus inside initDownloadMessage.
                        DownloadOperation op = new DownloadOperation(3);
                        op.setDownloadInfo(info);
                        DownloadMessage msg = op.getMessage();
                        msg.setStatus(3);
                        initDownloadMessage(data, msg);

                        AppChangeDispatcher.getInstance(getApplicationContext()).dispatch(op);
                    } else {
                        LogUtils2.Logger.error("DownloadPackageService", "package not exist in the download apps list ! packageName = "
                                + packageName);
                    }
                }

            };
            ChangeQueue.getInstance().post(task);
        }

        @Override
        public void onDownloadPackageDelete(final DownloadPackageData data) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageDelete -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }
                    if (!downloadPackageManager.shouldHandle(data)) {
                        return;
                    }

                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }

                    // Delete skips initDownloadMessage, so the message carries only status 4 and
                    // the package name, with no title or progress.
                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    if (null != info) {
                        DownloadOperation op = new DownloadOperation(4);
                        op.setDownloadInfo(info);
                        DownloadMessage msg = op.getMessage();
                        msg.setStatus(4);
                        msg.setPackageName(packageName);

                        AppChangeDispatcher.getInstance(getApplicationContext()).dispatch(op);
                        // The entry is removed only after dispatch returns, so it stays registered
                        // for the whole dispatch call; afterwards a new create for the same
                        // package is no longer blocked by the existing-info check.
                        downloadPackageManager.removeDownloadInfo(info);
                    } else {
                        LogUtils2.Logger.error("DownloadPackageService", "onDownloadPackageDelete package not exist in the download apps list ! packageName = "
                                + packageName);
                    }
                }
            };
            ChangeQueue.getInstance().post(task);
        }

        @Override
        public void onPackageIconUpdate(final DownloadPackageData data) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    LogUtils2.Logger.debug("DownloadPackageService", "onPackageIconUpdate -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }
                    if (!downloadPackageManager.shouldHandle(data)) {
                        return;
                    }

                    if (null == FenvaTecLauncher.getInstance()) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onPackageIconUpdate -- launcher activity is null or activity is stop. ");
                        return;
                    }

                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }

                    String iconPath = data.mIconPath;
                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    // Both a registered DownloadInfo and a non-null icon path are required; a
                    // missing icon path is logged with the same not-in-list message as a missing
                    // info.
                    if (info != null && iconPath != null) {
                        DownloadOperation op = new DownloadOperation(2);
                        op.setDownloadInfo(info);
                        DownloadMessage msg = op.getMessage();
                        msg.setStatus(2);
                        initDownloadMessage(data, msg);
                        DownloadLoadTask downloadLoadTask = new DownloadLoadTask(getApplicationContext(), op);
                        downloadLoadTask.execute();
                    } else {
                        LogUtils2.Logger.error("DownloadPackageService", "onPackageIconUpdate package not exist in the download apps list ! packageName = "
                                + packageName);

                    }
                }
            };
            ChangeQueue.getInstance().post(task);

        }

        @Override
        public void onPackageStartInstall(final DownloadPackageData data) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    LogUtils2.Logger.info("DownloadPackageService", "onPackageStartInstall -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }

                    if (!downloadPackageManager.shouldHandle(data)) {
                        return;
                    }

                    if (null == FenvaTecLauncher.getInstance()) {
                        LogUtils2.Logger.debug("DownloadPackageService", "onDownloadPackageUpdate -- launcher activity is null or activity is stop.");
                        return;
                    }

                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }

                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    if (null != info) {
                        DownloadOperation op = new DownloadOperation(5);
                        op.setDownloadInfo(info);
                        DownloadMessage msg = op.getMessage();
                        msg.setStatus(5);
                        initDownloadMessage(data, msg);
                        // Progress is forced to 100 after initDownloadMessage, overriding the
                        // value it clamped from data.mProgress; swapping these two calls would
                        // lose the override.
                        msg.setProgress(100);

                        AppChangeDispatcher.getInstance(getApplicationContext()).dispatch(op);
                    } else {
                        LogUtils2.Logger.error("DownloadPackageService", "onPackageStartInstall package not exist in the download apps list ! packageName = "
                                + packageName);
                    }
                }
            };
            ChangeQueue.getInstance().post(task);
        }

        @Override
        public void onPackageInstallFail(final DownloadPackageData data) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    LogUtils2.Logger.debug("DownloadPackageService", "onPackageInstallFail -- data = " + data);
                    if (null == downloadPackageManager) {
                        LogUtils2.Logger.error("DownloadPackageService", "DownloadPackageManager is null!!");
                        return;
                    }

                    if (!downloadPackageManager.shouldHandle(data)) {
                        return;
                    }

                    String packageName = data.mPackageName;
                    if (null == packageName) {
                        LogUtils2.Logger.error("DownloadPackageService", "packageName is null");
                        return;
                    }

                    DownloadInfo info = downloadPackageManager.getDownloadInfo(packageName);
                    if (null != info) {

                        // Install failure keeps the progress that initDownloadMessage derives from
                        // the data.
                        DownloadOperation op = new DownloadOperation(6);
                        op.setDownloadInfo(info);

                        DownloadMessage msg = op.getMessage();
                        msg.setStatus(6);
                        initDownloadMessage(data, msg);
                        AppChangeDispatcher.getInstance(getApplicationContext()).dispatch(op);

                    } else {
                        LogUtils2.Logger.error("DownloadPackageService", "onPackageInstallFail package not exist in the download apps list ! packageName = "
                                + packageName);
                    }
                }
            };
            ChangeQueue.getInstance().post(task);
        }

        // Copies the callback data into msg: original title, progress, version, status, title and
        // icon URL, using the cached original title and the package-name lookup as fallbacks;
        // returns without changes when either argument is null.
        private void initDownloadMessage(DownloadPackageData data, DownloadMessage msg) {
            if (data == null || msg == null) {
                return;
            }
            String packageName = data.mPackageName;
            String title = data.mTitle;
            String originalTitle = data.mOrginalTitle;
            // 创建时记录原始标题，之后的消息从缓存中取
            if (msg.getStatus() == 1) {
                originalTitle = data.mOrginalTitle;
                originalTitles.put(packageName, data.mOrginalTitle);
            } else {
                // A package whose create was never handled has no cache entry, so originalTitle is
                // null here and the DownloadInfo keeps its stored original title.
                originalTitle = originalTitles.get(packageName);
            }

            int progress = data.mProgress;
            DownloadInfo downloadInfo = downloadPackageManager.getDownloadInfo(packageName);
            if (!TextUtils.isEmpty(originalTitle) && downloadInfo != null) {
                downloadInfo.setOriginalTitle(originalTitle);
            }

            // For data status 2 or 4, progress becomes 100 whatever mProgress says; the
            // setStatus(data.mStatus) further down runs after setStatusAndProgress, so the message
            // ends with the data's own status.
            if (data.mStatus == 2
                    || data.mStatus == 4) {
                progress = 100;
                msg.setStatusAndProgress(getApplicationContext(), 2, 100);
            } else {
                // Other statuses clamp progress into 0..100: mProgress -5 becomes 0, 130 becomes
                // 100 and 42 stays 42.
                if (progress <= 0) {
                    progress = 0;
                } else if (progress >= 100) {
                    progress = 100;
                }
            }
            String iconFile = data.mIconPath;
            String iconUrl = data.mIconUrl;
            int version = data.mVersion;
            msg.setOriginalTitle(originalTitle);
            msg.setProgress(progress);
            msg.setVersion(version);
            msg.setStatus(data.mStatus);
            // The lookup result decides which title source wins: when it is non-null and the data
            // title is non-empty, neither branch below sets a title, so msg keeps whatever title
            // it already had.
            CharSequence titleByPackageNameWhenExist
                    = DeviceUtils2.getTitleByPackageName(getApplicationContext(), packageName);
            LogUtils2.Logger.debug("DownloadPackageService", "initDownloadMessage titleByPackageNameWhenExist : " + titleByPackageNameWhenExist
                    + ", title:" + title + ", orgTitle:" + originalTitle + ", packageName : " + packageName);

            // Example: lookup is null and the data title matches the download_waiting string in
            // another letter case, so the replace string is set as the title.
            if (titleByPackageNameWhenExist == null && !"".equals(title) && title != null) {
                //按包名查不到标题时使用下载数据的标题
                if (title.equalsIgnoreCase(downloadWaitingTitle)) {
                    title = downloadWaitingReplaceTitle;
                }
                msg.setTitle(title);
            }

            // With an empty data title, the stored original title is preferred over the lookup
            // result; if both are missing, no title is set.
            if (TextUtils.isEmpty(title)) {
                if (downloadInfo != null) {
                    LogUtils2.Logger.info("DownloadPackageService", "download original title : " + downloadInfo.getOriginalTitle());
                }
                //没有标题就用downloadinfo保存的
                if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getOriginalTitle())) {
                    msg.setTitle(downloadInfo.getOriginalTitle());
                    //否则使用按包名查到的标题
                } else if (titleByPackageNameWhenExist != null) {
                    msg.setTitle(titleByPackageNameWhenExist.toString());
                }
            }

            // The icon URL is copied only when an icon path is present, though the path itself is
            // not put on the message.
            if (iconFile != null) {
                msg.setIconUrl(iconUrl);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onBind, so these fields are set before any client can
        // reach the stub.
        downloadPackageManager = DownloadInfoManager.getInstance(getApplicationContext());
        downloadWaitingTitle = getResources().getString(R.string.download_waiting);
        downloadWaitingReplaceTitle = getResources().getString(R.string.download_waiting_replace);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start behaviour; all of this service's work arrives through the bound
        // stub.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub instance, so all clients share one set of callbacks and
        // the same originalTitles cache.
        return launcherServiceStub;
    }
}
