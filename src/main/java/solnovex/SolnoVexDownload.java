/*
 * Mirrors download and install events for a package onto the matching SolnoVexAppInfo entry of one
 * SolnoVexModel, then notifies the listeners attached to that entry. Each handler finds the item
 * by package name across the folder, top and recommend lists. It ignores unknown packages and
 * items of type 1, and copies the event's status (and, for create and update, its progress) onto
 * the item. Listener calls are posted through mainHandler. setFolderInfo must be called before any
 * event can match an item.
 */
package solnovex;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.data.info.AppInfo;

import app.remote.SolnoVexAppInfo;
import app.remote.SolnoVexModel;

import log2.Logger;

public class SolnoVexDownload {
    /**
     * Lists searched by findItemByPackage; while this is null, every event handler returns without
     * effect.
     */
    public SolnoVexModel folderInfo;

    /**
     * Bound to the main looper, so posted listener calls and the deferred item updates run on the
     * UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 安装失败
     */
    private void dispatchInstallFail(SolnoVexAppInfo appInfo) {
        notifyItemChanged(appInfo);
    }

    /**
     * Searches folder apps, then top apps, then recommend apps, and returns the first entry whose
     * package name equals pkgName, so a package in several lists resolves to its folder entry.
     * Returns null for a null or empty name, a null model or no match; null entries inside a list
     * are skipped.
     */
    public final SolnoVexAppInfo findItemByPackage(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return null;
        }
        if (folderInfo != null && folderInfo.getFolderApps() != null
                && folderInfo.getFolderApps().size() > 0) {
            for (SolnoVexAppInfo appInfo : folderInfo.getFolderApps()) {
                if (appInfo != null && pkgName.equals(appInfo.getPackageName())) {
                    return appInfo;
                }
            }
        }
        if (folderInfo != null && folderInfo.getTopApps() != null
                && folderInfo.getTopApps().size() > 0) {
            for (SolnoVexAppInfo appInfo : folderInfo.getTopApps()) {
                if (appInfo != null && pkgName.equals(appInfo.getPackageName())) {
                    return appInfo;
                }
            }
        }
        if (folderInfo != null && folderInfo.getRecommendApps() != null
                && folderInfo.getRecommendApps().size() > 0) {
            for (SolnoVexAppInfo appInfo : folderInfo.getRecommendApps()) {
                if (appInfo != null && pkgName.equals(appInfo.getPackageName())) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * Calls onItemChanged on every non-null listener in the array from appInfo.getScreenshots(),
     * in array order and on the calling thread; a null array means nothing is notified.
     */
    public final void notifyItemChanged(SolnoVexAppInfo appInfo) {
        ItemChangeListener[] screenshots = appInfo.getScreenshots();
        if (screenshots != null) {
            for (int j = 0; j < screenshots.length; j++) {
                ItemChangeListener listener = screenshots[j];
                if (listener != null) {
                    listener.onItemChanged(appInfo);
                }
            }
        }
    }

    /**
     * 创建任务
     */
    private void dispatchCreate(SolnoVexAppInfo appInfo) {
        notifyItemChanged(appInfo);
    }

    /**
     * 删除任务
     */
    private void dispatchDelete(SolnoVexAppInfo appInfo) {
        notifyItemChanged(appInfo);
    }

    /**
     * 安装成功
     */
    private void dispatchInstallSuccess(SolnoVexAppInfo appInfo) {
        notifyItemChanged(appInfo);
    }

    /**
     * 开始安装
     */
    private void dispatchStartInstall(SolnoVexAppInfo appInfo) {
        notifyItemChanged(appInfo);
    }


    public void onDownloadPackageCreate(DownloadPackageData downloadPackageData) {
        SolnoVexAppInfo appInfo = findItemByPackage(downloadPackageData.mPackageName);
        if (appInfo == null) {
            return;
        }
        // Type 1 items are ignored by every event handler here, as are packages not found in the
        // model.
        if (appInfo.getType() == 1) {
            return;
        }

        // Clamps progress into 0..100: for example -5 becomes 0, 130 becomes 100 and 42 stays 42.
        int percent = downloadPackageData.mProgress;
        if (percent <= 0) {
            percent = 0;
        } else if (percent >= 100) {
            percent = 100;
        }
        // Progress and status are written on the calling thread; only the listener notification is
        // posted to the main thread.
        appInfo.setProgress(percent);
        int status = downloadPackageData.mStatus;
        appInfo.setStatus(status);
        Logger.d("SolnoVex.SolnoVexDownload", "onDownloadPackageCreate status="
                + status);
        mainHandler.post(() -> dispatchCreate(appInfo));
    }

    public void onDownloadPackageDelete(DownloadPackageData downloadPackageData) {
        SolnoVexAppInfo appInfo = findItemByPackage(downloadPackageData.mPackageName);
        if (appInfo == null) {
            return;
        }
        if (appInfo.getType() == 1) {
            return;
        }

        int status = downloadPackageData.mStatus;
        int progress = downloadPackageData.mProgress;
        // Unlike the create handler, this one changes the fields on the main thread and keeps the
        // raw progress without clamping.
        mainHandler.post(() -> {
            appInfo.setStatus(status);
            appInfo.setProgress(progress);
        });
        Logger.d("SolnoVex.SolnoVexDownload", "onDownloadPackageDelete status=" + status);
        // Posted 100 ms after the field update on the same handler, so listeners already see the
        // new status and progress when notified.
        mainHandler.postDelayed(() -> dispatchDelete(appInfo), 100);
    }

    public void onDownloadPackageStart(DownloadPackageData downloadPackageData) {
    }

    public void onPackageInstallFail(DownloadPackageData downloadPackageData) {

        SolnoVexAppInfo appInfo = findItemByPackage(downloadPackageData.mPackageName);
        if (appInfo == null) {
            return;
        }
        if (appInfo.getType() == 1) {
            return;
        }
        // Only status changes here; progress keeps its last value.
        int status = downloadPackageData.mStatus;
        appInfo.setStatus(status);
        Logger.d("SolnoVex.SolnoVexDownload", "onPackageInstallFail status=" + status);
        mainHandler.post(() -> dispatchInstallFail(appInfo));
    }

    public void onPackageStartInstall(DownloadPackageData downloadPackageData) {
        SolnoVexAppInfo appInfo = findItemByPackage(downloadPackageData.mPackageName);
        if (appInfo == null) {
            return;
        }
        if (appInfo.getType() == 1) {
            return;
        }
        // As with an install failure, progress is left untouched.
        int status = downloadPackageData.mStatus;
        appInfo.setStatus(status);
        Logger.d("SolnoVex.SolnoVexDownload", "onPackageStartInstall status=" + status);
        mainHandler.post(() -> dispatchStartInstall(appInfo));
    }


    public void onDownloadPackageUpdate(DownloadPackageData downloadPackageData) {
        // Runs the lookup, the 0..100 clamp, the field writes and the notification together in one
        // main-thread task, so the model lists are read there rather than on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = downloadPackageData.mPackageName;
                SolnoVexAppInfo appInfo = findItemByPackage(packageName);
                if (appInfo == null) {
                    return;
                }
                if (appInfo.getType() == 1) {
                    return;
                }

                int percent = downloadPackageData.mProgress;
                if (percent <= 0) {
                    percent = 0;
                } else if (percent >= 100) {
                    percent = 100;
                }
                appInfo.setProgress(percent);
                int status = downloadPackageData.mStatus;
                appInfo.setStatus(status);
                Logger.d("SolnoVex.SolnoVexDownload", "onDownloadPackageUpdate status=" + status);
                notifyItemChanged(appInfo);
            }
        });
    }

    /**
     * Finds the item by the installed app's package name, marks it with status 4 and the launch
     * component cn, then posts the listener notification.
     */
    public void onInstallSuccess(AppInfo appInfo, ComponentName cn) {
        SolnoVexAppInfo liveAppInfo = findItemByPackage(appInfo.getPackageName3());
        if (liveAppInfo == null) {
            return;
        }
        if (liveAppInfo.getType() == 1) {
            return;
        }
        liveAppInfo.setStatus(4);
        Logger.d("SolnoVex.SolnoVexDownload", "onInstallSuccess status=4");
        liveAppInfo.setComponent(cn);
        liveAppInfo.getStatusTitle();
        mainHandler.post(() -> dispatchInstallSuccess(liveAppInfo));

    }

    /**
     * Replaces the model searched by every later event; items of a previous model stop matching.
     */
    public void setFolderInfo(SolnoVexModel folderInfo) {
        this.folderInfo = folderInfo;
    }
}
