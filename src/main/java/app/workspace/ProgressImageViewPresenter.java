/*
 * Drives a download dialog for one widget package and reports download progress to it and to
 * TalkBack. The constructor registers with WidgetPackageManager as a download UI listener;
 * onCreate unregisters and onPause registers again, with attached preventing double registration
 * or removal. onResume cancels a plug download in progress, or else checks the download type and
 * network to report, dismiss, call onDialogShown, or start a manual download. showMessage and
 * showCode receive updates for any package, ignore other packages, and post their view changes to
 * the launcher's handler.
 */
package app.workspace;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.contract.LifecycleCallbacks;
import app.launcher.contract.NotificationSink;
import app.launcher.contract.TextDialogSink;
import app.net.OkHttpHelper;
import app.util3.LauncherUtilities;
import log2.Logger;

public class ProgressImageViewPresenter implements NotificationSink, LifecycleCallbacks {
    /**
     * Written only inside the runnable that showMessage posts; onResume reads it to choose between
     * cancelling and the download checks.
     */
    public boolean plugDownloading = false;
    public String widgetPackageName;
    public TextDialogSink progressView;
    /**
     * True while registered as a download UI listener; the constructor registers and sets it.
     */
    public boolean attached = false;

    public ProgressImageViewPresenter(String widgetPackageName, TextDialogSink progressView) {
        this.widgetPackageName = widgetPackageName;
        this.progressView = progressView;

        attached = true;
        WidgetPackageManager.getInstance().registerWidgetDownloadUiListener(this);
    }

    @Override
    public void onDestroy() {
        // A non-null package triggers manualWidgetDownload when this callback runs.
        if (widgetPackageName != null) {
            WidgetPackageManager.getInstance().manualWidgetDownload(widgetPackageName);
        }
    }


    @Override
    public void onCreate() {
        Logger.debug("ProgressImageViewPresenter", "onDetach:" + attached);
        // Unregisters only when currently registered, so a repeated call does nothing.
        if (this.attached) {
            this.attached = false;
            WidgetPackageManager.getInstance().unregisterWidgetDownloadUiListener(this);
        }
    }

    @Override
    public void onResume() {
        Logger.debug("ProgressImageViewPresenter", "ProgressImageViewPresenter: " + "mWidgetPkgName = " + widgetPackageName
                + ",mIsPlugDownloading = " + plugDownloading);

        // Without a package name there is nothing to cancel or start.
        if (null == widgetPackageName) {
            return;
        }

        Context context = LauncherApplication.getInstance();
        // A plug download in progress is cancelled through OkHttpHelper and announced, and the
        // download-type check is skipped.
        if (plugDownloading) {
            OkHttpHelper.getInstance().cancelWidgetDownload(widgetPackageName);
            TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(2131887377),
                    ",", context.getString(2131887448, context.getString(2131887298))));
        } else {
            int downloadType = WidgetPackageManager.getInstance().getDownloadType(widgetPackageName);
            // types 1 to 3 count as a download in progress
            if (downloadType == 1
                    || downloadType == 2
                    || downloadType == 3) {
                Logger.warn("ProgressImageViewPresenter", "handleDownloadIconClick :" + widgetPackageName + " is downloading, type = " + downloadType);
                // For a type in that range the manager shows the download state and an
                // announcement is sent. The method then returns without starting a second
                // download.
                WidgetPackageManager.getInstance().notifyShowDownloadState(widgetPackageName, true);
                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(2131887395),
                        ",", context.getString(2131887448, context.getString(2131887375))));
                return;
            }
            // With no network the dialog is dismissed and no download starts.
            if (NetworkStateListener.getInstance().getNetworkType() == NetworkStateListener.NetworkType.NETWORK_NONE) {
                progressView.dismissDialog();
            } else {
                NetworkStateListener.NetworkType netType = NetworkStateListener.getInstance().getNetworkType();
                // On mobile data, when needsWidgetRefresh is true, onDialogShown is called instead
                // of downloading. Any other connected case downloads at once and announces it.
                if (netType == NetworkStateListener.NetworkType.NETWORK_MOBILE && LauncherUtilities.needsWidgetRefresh()) {
                    progressView.onDialogShown();
                } else {
                    WidgetPackageManager.getInstance().manualWidgetDownload(widgetPackageName);
                    TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(2131887395),
                            ",", context.getString(2131887448, context.getString(2131887375))));
                }
            }
        }
    }

    @Override
    public void onPause() {
        Logger.debug("ProgressImageViewPresenter", "onAttached:" + attached);
        if (!this.attached) {
            this.attached = true;
            WidgetPackageManager.getInstance().registerWidgetDownloadUiListener(this);
        }
    }

    @Override
    public void showMessage(String widgetPkgName, boolean isPlugDownloading) {
        // TextUtils.equals accepts nulls. The update is posted to the launcher handler so
        // both fields change together on that thread.
        if (TextUtils.equals(this.widgetPackageName, widgetPkgName)) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    plugDownloading = isPlugDownloading;
                    progressView.setCancelable(plugDownloading);
                }
            });
        }
    }

    @Override
    public void showCode(int type, String widgetPkgName, int progress) {
        Logger.debug("ProgressImageViewPresenter", "onDownloadStateChanged : " + "type  " +
                type + ", widgetPkgName = " + widgetPkgName + ", progress = " + progress + ", mWidgetPkgName =" + " " + widgetPackageName);
        // TextUtils.equals treats two nulls as equal, so a presenter with a null package also
        // reacts to updates with a null package.
        if (!TextUtils.equals(widgetPkgName, widgetPackageName)) {
            return;
        }
        // Without a Launcher there is no handler to post to, so the update is dropped.
        if (Launcher.getInstance() == null) {
            Logger.debug("ProgressImageViewPresenter", "launcher is null, so return!");
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                LauncherApplication.getInstance().getString(2131887045);
                Resources resource = LauncherApplication.getInstance().getResources();

                String secondTalkBackText;
                String firstTalkBackText;
                // Each type selects a first and a second string. Types 1 and 2 share strings, and
                // type 3 passes null as the second. Type 4 also dismisses the dialog and sends an
                // extra announcement. Type 6 and any unlisted type use type 4's strings without
                // its extra actions.
                switch (type) {
                    case 1:
                    case 2:
                        firstTalkBackText = resource.getString(2131887546);
                        secondTalkBackText = resource.getString(2131887375);
                        break;
                    case 3:
                        firstTalkBackText = resource.getString(2131887549);
                        secondTalkBackText = null;
                        break;
                    case 4:
                        progressView.dismissDialog();
                        firstTalkBackText = resource.getString(2131887922);
                        secondTalkBackText = resource.getString(2131887395);
                        TalkBackManager.getInstance().sendAnnouncement(resource.getString(2131887522));
                        break;
                    case 5:
                        firstTalkBackText = resource.getString(2131887550);
                        secondTalkBackText = resource.getString(2131887298);
                        break;
                    case 7:
                        firstTalkBackText = resource.getString(2131887553);
                        secondTalkBackText = resource.getString(2131887298);
                        break;
                    default:
                        firstTalkBackText = resource.getString(2131887922);
                        secondTalkBackText = resource.getString(2131887395);
                        break;
                }

                // The first string is set as the message and passed again with the second to
                // setTitleAndMessage; progress goes to setIcon unchanged.
                progressView.setMessage(firstTalkBackText);
                progressView.setTitleAndMessage(firstTalkBackText, secondTalkBackText);
                progressView.setIcon(progress);
            }
        });
    }
}
