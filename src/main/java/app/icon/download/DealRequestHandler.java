package app.icon.download;

import app.launcher.util.WidgetLoader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.stats.PreferenceStore;
import app.stats.RequestMeta;
import app.stats.RequestStore;
import app.stats.SwitchStateSink;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.serviceicon.entry.ApkResponseData;
import com.evmerel.launcher2.serviceicon.entry.IconResponseData;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import log2.Logger;
import okhttp3.Call;
import okhttp3.Response;
import app.crypto2.EncryptUtils;
import launcher.ffpm.FFPMCollectManager;

/**
 * Process the request response result
 */
public class DealRequestHandler {
    private static final String TAG = "DealRequestHandler";

    /**
     * Timestamp preference store
     */
    public PreferenceStore timestampStore;

    /**
     * Switch status preference storage
     */
    public SwitchStateSink iconStore;

    /**
     * Download manager
     */
    public RequestStore downloadManager;

    /**
     * Request response result processing constructor
     * @param timestampStore Timestamp storage
     * @param iconStore Switch Status Storage
     * @param downloadManager Download Manager
     */
    public DealRequestHandler(@NonNull PreferenceStore timestampStore,
                              @NonNull SwitchStateSink iconStore,
                              @NonNull RequestStore downloadManager) {
        this.timestampStore = timestampStore;
        this.iconStore = iconStore;
        this.downloadManager = downloadManager;
    }

    /**
     * Decide whether the data needs to be updated. Icons are compared by package name,
     * the apk by its stored timestamp; a newer timestamp means an update is needed.
     * @param item  request data
     * @return true if the data needs to be updated
     */
    public boolean shouldUpdate(RequestMeta item) {
        boolean should = false;
        if (item == null) {
            return should;
        }
        // Type 0 (icon) compares against a timestamp kept per package name. Type 1 (apk) compares
        // against one shared timestamp. Any other type never updates.
        if (item.getRequestType() == 0) {
            //Icon: update if the obtained timestamp is newer than the stored one for this package
            should = timestampStore.getLong(item.getPkgName()) < item.getTimeStamp();
        } else if (item.getRequestType() == 1){
            //Apk: update only if the stored timestamp is older than the obtained one
            if (timestampStore.getTimeStamp() < item.getTimeStamp()) {
                should = true;
            }
        }
        return should;
    }

    /**
     * Processing failure results
     * @param type Request type
     * @param request request object
     * @param error error information
     */
    public void handleFailure(int type, Call request, IOException error) {
        Logger.info2(TAG, "dealFailure, " + "type " + type + ", " + (request != null ? request.request() : "call is null")
                + "," + "error " + error);
        if (error != null) {
            // Socket, timeout and unknown-host errors are treated as connectivity noise and are
            // only logged. Any other IOException is reported with code -1000.
            if (!(error instanceof SocketException) && !(error instanceof SocketTimeoutException) && !(error instanceof UnknownHostException)) {
                FFPMCollectManager.getInstance().reportCode(type, -1000, error.getMessage());

            }
        }
    }

    /**
     * Whether the current Launcher is activated
     * @return Launcher whether it is activated
     */
    public boolean isLauncherActive() {
        // Downloads run immediately only after the Launcher exists and has finished loading the
        // workspace. Otherwise they are deferred.
        Launcher launcher = Launcher.getInstance();
        //Has initialized Launcher && is not in the loading state
        return launcher != null && !launcher.isWorkspaceLoading();
    }

    /**
     * Processing apk request results
     * @param response response results
     * @return Analytical results
     */
    public ApkResponseData parseApkResponse(Response response) {
        try {
            if (response == null) {
                // A null response, a failed HTTP status, a non-zero server code and a thrown
                // exception all report result (1, 0) and return null. A successful parse with
                // empty data returns null without reporting a result.
                NetworkTask.reportResult(1, 0);
                FFPMCollectManager.getInstance().reportType(1, "parseApkData error");
                Logger.debug(TAG, "parseApkData error. response is null");
                return null;
            }
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                // An empty body falls through to the final return null without any report, unlike
                // the other failure paths.
                if (!TextUtils.isEmpty(responseStr)) {
                    //Data is placed in Data, needs to be decrypted and parsed.
                    ApkResponseData responseData = ApkResponseData.parseFromJson(EncryptUtils.decryptString(responseStr));
                    if (responseData != null && responseData.mCode == 0) {
                        if (responseData.mData == null || responseData.mData.isEmpty()) {
                            Logger.debug(TAG, "parseApkData success but data is empty");
                            return null;
                        }
                        return responseData;
                    } else {
                        if (responseData != null) {
                            FFPMCollectManager.getInstance().reportCode(1, responseData.mCode, responseData.mMessage);
                        }
                        NetworkTask.reportResult(1, 0);
                        Logger.warn(TAG, "parseApkData fail, is null or code != 0");
                    }
                }
            } else {
                NetworkTask.reportResult(1, 0);
                FFPMCollectManager.getInstance().reportCode(1, response.code(), response.message());
                Logger.debug(TAG, "apk response is not successful! code=" + response.code());
            }
        } catch (Exception e) {
            NetworkTask.reportResult(1, 0);
            FFPMCollectManager.getInstance().reportType(1, "parseApkData error");
            Logger.debugWithThrowable(TAG, "parseApkData error. ex=", e);
        }
        return null;
    }

    /**
     * Processing icon request results
     * @param response response results
     * @return Parsing results
     */
    public IconResponseData parseIconResponse(Response response) {
        try {
            // There is no null check here, unlike parseApkResponse. A null response throws a
            // NullPointerException, which is caught below and reported as a failure.
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    IconResponseData iconResp = IconResponseData.parseFromJson(EncryptUtils.decryptString(responseStr));
                    if (iconResp != null && iconResp.mCode == 0) {
                        if (iconResp.data == null || iconResp.data.size() == 0) {
                            Logger.warn(TAG, "parseIconData success but data is empty.");
                            return null;
                        }
                        return iconResp;
                    } else {
                        if (iconResp != null) {
                            FFPMCollectManager.getInstance().reportCode(0, iconResp.mCode, iconResp.mMessage);
                        }
                        NetworkTask.reportResult(0, 0);
                        Logger.warn(TAG, "parseIconData response fail, is null or code != 0");
                    }
                }
            } else {
                NetworkTask.reportResult(0, 0);
                FFPMCollectManager.getInstance().reportCode(0, response.code(), response.message());
                Logger.debug(TAG, "icon response is not successful! code=" + response.code());
            }
        } catch (Exception e) {
            // Unlike the apk parser, the catch block here does not report a type to
            // FFPMCollectManager.
            NetworkTask.reportResult(0, 0);
            Logger.debugWithThrowable(TAG, "parseIconData failed, ex=", e);
        }
        return null;
    }

    /**
     * Processing Apk Response Data
     * @param responseData The results returned by the query interface
     */
    public void updateApkData(final ApkResponseData responseData) {
        // The data is checked again here even though the parsers return null for empty data,
        // because this method may receive data from other callers.
        if(responseData.mData == null || responseData.mData.isEmpty()){
            FFPMCollectManager.getInstance().reportType(1, responseData.mMessage);
            Logger.warn(TAG, "updateApkData params is empty,pls check");
            NetworkTask.reportResult(1, 0);
            return;
        }
        // Only the first entry of mData is used; any further entries in the list are ignored.
        final ApkResponseData.ApkResponseItem item = responseData.mData.get(0);
        final String domain = responseData.mRedirect;
        String path = item.mUrl;
        //1. Apk response normal, there is data and get the download link
        if ("-1".equals(path)) {
            //1.1 A path of -1 means the resource has been taken off the shelf
            Logger.warn(TAG, "updateApkData, the resource off the shelf");
            // A removed resource only sets the count to 1 and returns, so no timestamp is stored
            // and no download record is deleted for it.
            timestampStore.setCount(1);
            return;
        }
        boolean allowDownload = isLauncherActive();
        boolean needDownload = shouldUpdate(item);
        Logger.warn(TAG, "updateApkData, domain " + domain + ";path " + path + ";isAllowDownload " + allowDownload);
        if (needDownload) {
            final Runnable apkRunnable = new Runnable() {
                @Override
                public void run() {
                    // The timestamp is stored when the task runs, not when the response arrives. A
                    // deferred task therefore leaves the old timestamp in place, and a later
                    // response with the same version is still seen as newer.
                    timestampStore.setTimeStamp(item.mVersion);
                    // The record is looked up from responseData again inside the task rather than
                    // from item. Both refer to the same first entry.
                    downloadManager.deleteRecord(
                            downloadManager.queryRecord(domain, responseData.mData.get(0)));
                }
            };
            if (allowDownload) {
                //Launcher is active: clear any pending task and run now
                WidgetLoader.getInstance().setPendingVisibleRunnable(null);
                apkRunnable.run();
            } else {
                //Launcher is not active: keep the task pending
                WidgetLoader.getInstance().setPendingVisibleRunnable(apkRunnable);
            }
        } else {
            Logger.info2(TAG, "updateApkData, the timestamp is old, " +
                    item.mVersion);
        }
    }

    /**
     * Processing Icon response data
     * @param responseData response data
     */
    public void updateIconData(final IconResponseData responseData) {
        final ArrayList<IconResponseData.IconPackageData> iconDataList = responseData.data;
        final String prefix = responseData.mIconPrefix;
        final String appNum = responseData.mAppNum;
        if (iconDataList == null || iconDataList.size() == 0) {
            FFPMCollectManager.getInstance().reportType(0, responseData.mMessage);
            NetworkTask.reportResult(0, 0);
            Logger.warn(TAG, "updateIconData params is empty,pls check");
            return;
        }
        // The last entry's package name is compared with each item. Together with appNum "1", a
        // match marks that item's switch state as equal.
        IconResponseData.IconPackageData lastItem = iconDataList.get(iconDataList.size() - 1);
        String lastPackageName = lastItem.mPkgName;
        Logger.info2(TAG, "updateIconData prefix = " + prefix + ", responseData.appNum = " + appNum + ",lastPackageName:" + lastItem);
        final StringBuilder offIconLog = new StringBuilder("updateIconData, the resource off the shelf pkg list:[");
        final StringBuilder notDownLoadReason = new StringBuilder("updateIconData, not needDownload:[");
        ArrayList<IconResponseData.IconPackageData> downloadPendList = new ArrayList<>();
        boolean allRemoved = true;
        int removeCountId = 0;
        int notUpdateLogCount = 0;
        boolean allOld = true;

        for (IconResponseData.IconPackageData item : iconDataList) {
            if (item == null) {
                continue;
            }
            boolean isAppNumEqual = false;
            // Only removed items (id -1) use this flag. It is computed for every item anyway.
            if (!TextUtils.isEmpty(lastPackageName) && lastPackageName.equals(item.mPkgName) && "1".equals(appNum)) {
                isAppNumEqual = true;
            }
            // A removed icon gets the int 1 under its package name. This is stored separately from
            // the long timestamp written under the same key.
            if (item.mId == -1) {
                //Id -1 means the icon is taken off: record it and update its switch state
                removeCountId++;
                // Entries are separated by commas, and every 10th entry starts a new line instead.
                // For example, entries 2 to 9 are preceded by ',' and entry 10 by a newline.
                if (removeCountId > 1) {
                    if (removeCountId % 10 == 0) {
                        //Break the log line every 10 entries
                        offIconLog.append('\n');
                    } else {
                        offIconLog.append(',');
                    }
                }
                offIconLog.append(item.mPkgName);
                timestampStore.putInt(item.mPkgName, 1);
                iconStore.updateSwitch(item.mPkgName, isAppNumEqual);
            } else {
                // Any item that is not removed clears allRemoved, even if it is later skipped as
                // old.
                allRemoved = false;
                //1. Judge the timestamp, the timestamp is small, do not update
                boolean shouldUpdate = shouldUpdate(item);
                if (!shouldUpdate) {
                    notUpdateLogCount++;
                    notDownLoadReason.append(item.mPkgName).append("( the timestamp is old," +
                        item.mVersion + ")");
                    if (notUpdateLogCount % 10 == 0) {
                        //Break the log line every 10 entries
                        notDownLoadReason.append('\n');
                    } else {
                        notDownLoadReason.append(' ');
                    }
                    // Items that are old or already recorded are skipped before allOld is cleared.
                    // So allOld stays true only when every non-removed item was skipped at one of
                    // these two checks.
                    continue;
                }
                //2. If downloadManager already has a record, it will not be updated.
                if (downloadManager.hasRecord(item.mPkgName)) {
                    notUpdateLogCount++;
                    notDownLoadReason.append(item.mPkgName).append("(isDownloading)");
                    if (notUpdateLogCount % 10 == 0) {
                        //Break the log line every 10 entries
                        notDownLoadReason.append('\n');
                    } else {
                        notDownLoadReason.append(' ');
                    }
                    continue;
                }
                // allOld is cleared before the empty-icon check, so items with no icon content
                // still count as not old.
                allOld = false;

                //3. Skip items without icon content
                if (item.isEmpty()) {
                    notUpdateLogCount++;
                    notDownLoadReason.append(item.mPkgName).append("(main_icon and alt_icon is empty)");
                    if (notUpdateLogCount % 10 == 0) {
                        //Break the log line every 10 entries
                        notDownLoadReason.append('\n');
                    } else {
                        notDownLoadReason.append(' ');
                    }
                    continue;
                }
                //4. Eventually triggered by download
                downloadPendList.add(item);
            }
        }
        // This is a final alias so that the anonymous Runnable can capture the list.
        final ArrayList<IconResponseData.IconPackageData> downloadList = downloadPendList;
        boolean allowDownload = isLauncherActive();
        if (!downloadList.isEmpty()) {
            final Runnable iconRunnable = new Runnable() {
                @Override
                public void run() {
                    for (IconResponseData.IconPackageData data : downloadList) {
                        if (data != null) {
                            // The timestamp for each package is written only when the task runs,
                            // so shouldUpdate keeps returning true until a deferred task has run.
                            timestampStore.putLong(data.mPkgName, data.mVersion);
                            downloadManager.saveRecords(
                                downloadManager.queryRecords(responseData.mIconPrefix, data),
                                data.mPkgName,
                                "0".equals(appNum),
                                true);
                        }
                    }
                }
            };
            if (allowDownload) {
                //Launcher is active: clear any pending task and run now
                WidgetLoader.getInstance().setPendingResumeRunnable(null);
                iconRunnable.run();
            } else {
                Logger.warn(TAG, "updateIconData, isAllowDownload false, current launcher is stop");
                //Launcher is not active: keep the task pending
                WidgetLoader.getInstance().setPendingResumeRunnable(iconRunnable);
            }
        }
        // The log brackets are closed after the download decision. Both lists are logged even when
        // they are empty.
        offIconLog.append("]");
        notDownLoadReason.append("]");
        Logger.debug(TAG, offIconLog.toString());
        Logger.debug(TAG, notDownLoadReason.toString());
        // allRemoved is also true when every entry is null, since null items are skipped without
        // clearing it.
        if (allRemoved) {
            Logger.info2(TAG, "updateIconData, all icon take off, so return");
        } else if (allOld) {
            Logger.info2(TAG, "updateIconData, all icon are old, so return");
        }
    }
}
