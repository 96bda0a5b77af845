/*
 * Drives icon and icon-theme APK downloads and tracks when each package's icon batch is finished.
 * queryRecords turns server icon data into download records. saveRecords registers an
 * IconDownloadProgress in downloadTasks and posts one DownloadTask per record to the widget
 * loader's handler. Each download's result comes back through onDownloadResult, which decides when
 * a package is done. The APK path is separate: queryRecord builds the APK record, and deleteRecord
 * downloads it asynchronously and reports through onDownloadApkResult. downloadTasks is the state
 * shared between scheduling and the HTTP callbacks.
 */
package app.icon.download;

import app.launcher.util.WidgetLoader;
import app.stats.RecordItem;
import app.stats.RequestMeta;
import app.stats.RequestStore;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.serviceicon.entry.ApkResponseData;
import com.evmerel.launcher2.serviceicon.entry.IconDownloadInfo;
import com.evmerel.launcher2.serviceicon.entry.IconDownloadProgress;
import com.evmerel.launcher2.serviceicon.entry.IconResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.FileUtil2;
import app.util3.LauncherUtilities;
import launcher.ffpm.FFPMCollectManager;
import log2.Logger;
import app.http.OkHttpManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class IconDownloadController implements RequestStore {

    /**
     * Keyed by package name. Values count the files expected (expectedCount), the ones that succeeded
     * (successCount) and the ones that failed (failCount). Download callbacks reach this map from
     * outside the handler thread, hence the concurrent map.
     */
    public ConcurrentHashMap<String, IconDownloadProgress> downloadTasks = new ConcurrentHashMap<>();

    /**
     * Static bridge so IconDownloadCallback computes the same temp path this controller builds for
     * a record; it delegates to buildIconTempPath.
     */
    public static String resolveIconTempPath(IconDownloadController controller, RecordItem iconInfo, String pkgName) {
        return controller.buildIconTempPath(iconInfo, pkgName);
    }

    @Override
    public boolean hasRecord(String pkg) {
        // True while the package has an unfinished batch: saveRecords adds the entry, and it is
        // removed when onDownloadResult has seen every result or when clearTasks runs.
        return downloadTasks != null && downloadTasks.containsKey(pkg);
    }

    /**
     * Schedules one download per record and returns true, or reports a failed batch and returns
     * false when the array is null or empty. A new progress entry replaces any earlier one for the
     * same package.
     */
    @WorkerThread
    @Override
    public boolean saveRecords(RecordItem[] iconInfo, String pkgName, boolean changed, boolean testMode) {

        if (iconInfo != null && iconInfo.length > 0) {
            long startTime = System.currentTimeMillis();
            Logger.info2("Launcher.DownloadFileTask", "startTime= " + startTime +",packageName:" + pkgName);
            // expectedCount is the record count, so with 3 records the batch ends on the third
            // call to onDownloadResult for this package.
            IconDownloadProgress progress = new IconDownloadProgress(iconInfo.length, 0, 0, testMode);
            // Registered before any task is posted, so even a task that runs at once finds its
            // progress entry when it reports.
            downloadTasks.put(pkgName, progress);

            boolean first = true;
            for (RecordItem item : iconInfo) {
                // postDelayed measures each delay from now, so the delays do not add up: with 3
                // records the first runs at 0 ms and the other two both run about 300 ms later.
                long delayTime = first ? 0 : 300;
                WidgetLoader.getInstance().getHandler().postDelayed(new DownloadTask(this, item, pkgName, changed, testMode, startTime), delayTime);
                first = false;
            }
            return true;
        }

        // An empty batch is reported with reportResult(0, 0), the same call made when a batch ends
        // with failures; no progress entry is created.
        NetworkTask.reportResult(0, 0);
        Logger.info2("Launcher.DownloadFileTask", "downloadFiles error, deskIcons is empty, pkg " + pkgName);

        return false;
    }

    /**
     * Builds the icon-theme APK record from an ApkResponseItem, or returns null for any other meta
     * type or for an empty URL.
     */
    @Override
    public RecordItem queryRecord(String pkgName, RequestMeta meta)  {

        if (!(meta instanceof ApkResponseData.ApkResponseItem)) {
            Logger.warn("Launcher.DownloadFileTask", "parseApkData error, data param is null, pls check.");
            return null;
        }

        ApkResponseData.ApkResponseItem data = (ApkResponseData.ApkResponseItem) meta;

        if (TextUtils.isEmpty(data.mUrl)) {
            Logger.warn("Launcher.DownloadFileTask", "parseApkData error,  apk download url is empty, pls check.");
            return null;
        }
        // pkgName acts as the URL prefix here and the item's URL is appended to it. The file name
        // matches what getApkTempPath writes to once ".temp" is stripped.
        String url = pkgName + data.mUrl;
        return new IconDownloadInfo(url, "SimpleIconThemeRes.apk", -1, data.mMD5);
    }

    /**
     * Downloads the APK described by the record. The method returns false whether or not a
     * download starts; the real outcome arrives later through onDownloadApkResult on OkHttp's
     * callback thread.
     */
    @Override
    public boolean deleteRecord(RecordItem iconInfo) {
        if (iconInfo != null) {
            long startTime = System.currentTimeMillis();
            Logger.info2("Launcher.DownloadFileTask", "downloadAPK startTime= " + startTime);
            // The download URL is read from the record's getExtra().
            String url = iconInfo.getExtra();
            Request request = new Request.Builder().url(url).build();
            Call call = OkHttpManager.getInstance().getClient().newCall(request);

            // enqueue returns at once; exactly one of the two callbacks below runs later.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.warnWithThrowable("Launcher.DownloadFileTask", "downloadAPK failed: url is " + call.request(), e);
                    onDownloadApkResult(false, "download failed," + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    // This path always ends in ".temp", so after a hash match the rename branch is
                    // the one taken.
                    String downloadFile = getApkTempPath();
                    try {
                        byte[] buf = new byte[2048];
                        int len;
                        is = response.body().byteStream();
                        response.body().contentLength();
                        File file = new File(downloadFile);
                        fos = new FileOutputStream(file);
                        FileUtil2.grantFullAccess(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();

                        String sha256 = LauncherUtilities.sha256Of(file);
                        // The file is accepted only when the record's getValue() equals the
                        // SHA-256 of what was written; a null value is treated as a mismatch.
                        if (iconInfo.getValue() != null && iconInfo.getValue().equals(sha256)) {
                            Logger.debug("Launcher.DownloadFileTask", "downloadAPK equal success with sha256");
                            if (downloadFile.endsWith(".temp")) {
                                // Dropping ".temp" gives the final SimpleIconThemeRes.apk path in
                                // the same directory.
                                String newdownloadFile = downloadFile.substring(0, downloadFile.length() - 5);
                                boolean result = new File(downloadFile).renameTo(new File(newdownloadFile));
                                Logger.info2("Launcher.DownloadFileTask", "downloadAPK end, totalTime=" + (System.currentTimeMillis()
                                        - startTime) + ", result " + result + "," + newdownloadFile);
                                onDownloadApkResult(result, response.message());
                            } else {
                                Logger.info2("Launcher.DownloadFileTask", "downloadAPK failed by name not end with .temp");
                            }
                        } else {
                            Logger.info2("Launcher.DownloadFileTask", "downloadAPK failed by sha256 not equal, totalTime=" + (System
                                    .currentTimeMillis() - startTime));
                            onDownloadApkResult(false, "downloadAPK failed,sha256 not equal");
                        }
                    } catch (Exception e) {
                        Logger.infoWithThrowable("Launcher.DownloadFileTask", "downloadAPK failed. e = ", e);
                        onDownloadApkResult(false, "download failed," + e);
                    } finally {
                        LauncherUtilities.closeQuietly(is);
                        LauncherUtilities.closeQuietly(fos);
                    }
                }
            });
        } else {
            // A null record is reported with reportResult(1, 0), and no download starts.
            NetworkTask.reportResult(1, 0);
            Logger.info2("Launcher.DownloadFileTask", "downloadAPK error, apk is empty");
        }
        return false;
    }

    /**
     * Converts an IconPackageData into one record per icon file, or returns null on any bad input.
     * Each style entry can yield up to four files: a default icon plus 1X2, 2X1 and 2X2 variants,
     * which is why the list capacity is size * 4. A single bad path or name discards the whole
     * result instead of returning a partial list.
     */
    @Override
    public RecordItem[] queryRecords(String iconBaseUrl, RequestMeta meta) {

        if (!(meta instanceof IconResponseData.IconPackageData)) {
            Logger.warn("Launcher.DownloadFileTask", "parseIconData error, data param is null, pls check.");
            FFPMCollectManager.getInstance().reportType(0, "icon download data is not iconResponseData");
            return null;
        }

        IconResponseData.IconPackageData data = (IconResponseData.IconPackageData) meta;
        ArrayList<IconResponseData.IconStyleParams> iconStyleParamsList = data.mVivoIconType;
        // The mIQooIconType list replaces the default list only when the icon mode name equals the
        // literal checked here.
        if ("iqoo".equals(IconServiceManager.getInstance(LauncherApplication.getInstance()).getIconModeName())) {
            iconStyleParamsList = data.mIQooIconType;
        }

        if (iconStyleParamsList == null) {
            FFPMCollectManager.getInstance().reportType(0, "icon download icon type is null");
            return null;
        }

        if (iconStyleParamsList.isEmpty()) {
            FFPMCollectManager.getInstance().reportType(0, "icon download iconStyleParamsList is null");
            return null;
        }

        boolean fail = false;
        ArrayList<IconDownloadInfo> iconDownloadInfoList = new ArrayList<IconDownloadInfo>(iconStyleParamsList.size() * 4);
        try {
            for(IconResponseData.IconStyleParams info : iconStyleParamsList) {
                // Null entries are skipped without failing. If every entry is null or has no
                // paths, a zero-length array is returned, which saveRecords then rejects as empty.
                if (info == null) {
                    continue;
                }

                String fileName = null;
                // A non-numeric index throws NumberFormatException, which the catch below turns
                // into a failed parse.
                int styleIndex = Integer.parseInt(info.mIconStyleIndex);

                if (info.mDefaultIconStylePath != null) {
                    String iconUrl = iconBaseUrl + info.mDefaultIconStylePath;
                    String sha256 = info.mDefaultIconSHA256;
                    int nameIndex = info.mDefaultIconStylePath.lastIndexOf('/');
                    // The file name is the text after the last '/'. A path with no '/' (nameIndex
                    // -1), or one ending in '/' (e.g. "icons/", nameIndex 5, length 6), has no
                    // usable name and fails the parse.
                    if (nameIndex >= 0 && (nameIndex + 1) < info.mDefaultIconStylePath.length()) {
                        fileName = info.mDefaultIconStylePath.substring(nameIndex + 1);
                        // This is a substring test rather than an exact match: "x/com.a.b_1.png"
                        // passes for package com.a.b.
                        if (!fileName.contains(data.mPkgName)) {
                            Logger.warn("Launcher.DownloadFileTask",
                                    String.format("parseIconData failed for download file, fileName(%s) is not %s", fileName,data.mPkgName));
                            FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file name params error  " + fileName + "  " + data.mPkgName);
                            fail = true;
                            // break only leaves the loop; fail then makes the method return null.
                            break;
                        }

                        iconDownloadInfoList.add(new IconDownloadInfo(iconUrl, fileName, styleIndex, sha256));
                    } else {
                        Logger.warn("Launcher.DownloadFileTask",
                                String.format("parseIconData failed for download file, file path params error, %s ", info.mDefaultIconStylePath));
                        FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file path params error  " + info.mDefaultIconStylePath);
                        fail = true;
                        break;
                    }
                }

                // Each of the three morph variants repeats the default path's name extraction and
                // checks, carries its own SHA-256 and shares the entry's styleIndex.
                if (info.mMorphIconStyle != null && info.mMorphIconStyle.m1X2IconStylePath != null) {
                    String iconUrl = iconBaseUrl + info.mMorphIconStyle.m1X2IconStylePath;
                    String sha256 = info.mMorphIconStyle.m1X2IconStyleSHA256;
                    int nameIndex = info.mMorphIconStyle.m1X2IconStylePath.lastIndexOf('/');
                    if (nameIndex >= 0 && (nameIndex + 1) < info.mMorphIconStyle.m1X2IconStylePath.length()) {
                        fileName = info.mMorphIconStyle.m1X2IconStylePath.substring(nameIndex + 1);
                        if (!fileName.contains(data.mPkgName)) {
                            Logger.warn("Launcher.DownloadFileTask",
                                    String.format("parseIconData failed for download file, fileName(%s) is not %s", fileName, data.mPkgName));
                            FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file name params error  " + fileName + "  " + data.mPkgName);
                            fail = true;
                            break;
                        }

                        iconDownloadInfoList.add(new IconDownloadInfo(iconUrl, fileName, styleIndex, sha256));
                    } else {
                        Logger.warn("Launcher.DownloadFileTask",
                                String.format("parseIconData failed for download file, file path params error, %s ", info.mMorphIconStyle.m1X2IconStylePath));
                        FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file path params error  " + info.mMorphIconStyle.m1X2IconStylePath);
                        fail = true;
                        break;
                    }
                }

                if (info.mMorphIconStyle != null && info.mMorphIconStyle.m2X1IconStylePath != null) {
                    String iconUrl = iconBaseUrl + info.mMorphIconStyle.m2X1IconStylePath;
                    String sha256 = info.mMorphIconStyle.m2X1IconStyleSHA256;
                    int nameIndex = info.mMorphIconStyle.m2X1IconStylePath.lastIndexOf('/');
                    if (nameIndex >= 0 && (nameIndex + 1) < info.mMorphIconStyle.m2X1IconStylePath.length()) {
                        fileName = info.mMorphIconStyle.m2X1IconStylePath.substring(nameIndex + 1);
                        if (!fileName.contains(data.mPkgName)) {
                            Logger.warn("Launcher.DownloadFileTask",
                                    String.format("parseIconData failed for download file, fileName(%s) is not %s", fileName, data.mPkgName));
                            FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file name params error  " + fileName + "  " + data.mPkgName);
                            fail = true;
                            break;
                        }

                        iconDownloadInfoList.add(new IconDownloadInfo(iconUrl, fileName, styleIndex, sha256));
                    } else {
                        FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file path params error  " + info.mMorphIconStyle.m2X1IconStylePath);
                        Logger.warn("Launcher.DownloadFileTask",
                                String.format("parseIconData failed for download file, file path params error, %s ", info.mMorphIconStyle.m2X1IconStylePath));
                        fail = true;
                        break;
                    }
                }

                if (info.mMorphIconStyle != null && info.mMorphIconStyle.m2X2IconStylePath != null) {
                    String iconUrl = iconBaseUrl + info.mMorphIconStyle.m2X2IconStylePath;
                    String sha256 = info.mMorphIconStyle.m2X2IconStyleSHA256;
                    int nameIndex = info.mMorphIconStyle.m2X2IconStylePath.lastIndexOf('/');
                    if (nameIndex >= 0 && (nameIndex + 1) < info.mMorphIconStyle.m2X2IconStylePath.length()) {
                        fileName = info.mMorphIconStyle.m2X2IconStylePath.substring(nameIndex + 1);
                        if (!fileName.contains(data.mPkgName)) {
                            FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file name params error  " + fileName + "  " + data.mPkgName);
                            Logger.warn("Launcher.DownloadFileTask",
                                    String.format("parseIconData failed for download file, fileName(%s) is not %s", fileName, data.mPkgName));
                            fail = true;
                            break;
                        }

                        iconDownloadInfoList.add(new IconDownloadInfo(iconUrl, fileName, styleIndex, sha256));
                    } else {
                        FFPMCollectManager.getInstance().reportType(0, "parseIconData failed file path params error  " + info.mMorphIconStyle.m2X2IconStylePath);
                        Logger.warn("Launcher.DownloadFileTask",
                                String.format("parseIconData failed for download file, file path params error, %s ", info.mMorphIconStyle.m2X2IconStylePath));
                        fail = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Covers parse errors and null fields, for example a null data.mPkgName, since
            // String.contains(null) throws.
            FFPMCollectManager.getInstance().reportType(0, "parseIconData failed:  " + e);
            Logger.debug("Launcher.DownloadFileTask", "parseIconData failed, " + e + " for " + data.mPkgName);
            fail = true;
        }

        if (fail) {
            return null;
        }

        IconDownloadInfo[] iconDownloadInfo = new IconDownloadInfo[iconDownloadInfoList.size()];
        iconDownloadInfoList.toArray(iconDownloadInfo);
        Logger.warn("Launcher.DownloadFileTask", "parseIconData success for download " + data.mPkgName + ", size = " + iconDownloadInfo.length);
        return iconDownloadInfo;
    }

    /**
     * Removing entries means later results for those packages are ignored, because
     * onDownloadResult acts only on packages it still finds in the map.
     */
    public void clearTasks() {
        if (downloadTasks != null) {
            downloadTasks.clear();
        }
    }

    public String getApkTempPath() {
        // After a verified download this ".temp" file is renamed to SimpleIconThemeRes.apk, the
        // name given in queryRecord.
        String path = IconServiceManager.getInstance(LauncherApplication.getInstance()).getDownloadRootPath(1) + "SimpleIconThemeRes.apk.temp";
        Logger.debug("Launcher.DownloadFileTask", "*** download file is " + path);
        return path;
    }

    public final String buildIconTempPath(@NonNull RecordItem iconInfo, String pkgName) {

        // Built from the directory for the record's type, then its key, then ".temp";
        // IconDownloadCallback drops the suffix once the hash matches.
        String path = IconServiceManager.getInstance(LauncherApplication.getInstance()).getIconDirPath(iconInfo .getType()) + iconInfo.getKey() + ".temp";
        Logger.debug("Launcher.DownloadFileTask", "*** download file is " + path);
        return path;
    }

    public void onDownloadApkResult(boolean result, String message) {
        Logger.debug("Launcher.DownloadFileTask",
                "onDownloadApkResult " + result + " by " + message);
        // The switch listener is told the outcome in both cases; only failures are also reported
        // with code -100.
        IconServiceManager.getInstance(LauncherApplication.getInstance()).onSwitchChanged(result);
        if (!result) {
            FFPMCollectManager.getInstance().reportCode(1, -100, message);
        }
    }

    public void onDownloadResult(String pkgName, boolean result, String message, boolean changed, boolean testMode) {
        // A missing entry means the batch was cleared or has already finished, so the result is
        // dropped.
        IconDownloadProgress progress = downloadTasks.get(pkgName);
        if (progress != null) {
            if(result) {
                // These increments on a shared IconDownloadProgress are not atomic. Completion depends on
                // every report being counted exactly once.
                progress.successCount++;
            } else {
                progress.failCount++;
            }

            // 最后一个图标下载完成
            if (progress.expectedCount == progress.successCount) {
                IconServiceManager.getInstance(LauncherApplication.getInstance()).onIconChanged(true, pkgName, testMode);
                NetworkTask.reportResult(0, 1);
                downloadTasks.remove(pkgName);
                if (downloadTasks.isEmpty()) {
                    // Downloading is reported as stopped only when no other package still has a
                    // batch in progress.
                    IconServiceManager.getInstance(LauncherApplication.getInstance()).onDownloadingChanged(false);
                }
                Logger.debug("Launcher.DownloadFileTask",
                        "onDownloadResult success for " + pkgName + ", all downloadTask done finish "+ downloadTasks.isEmpty() );
            } else if (progress.expectedCount == (progress.successCount + progress.failCount)) {
                // 所有图标下载已结束，但存在失败
                IconServiceManager.getInstance(LauncherApplication.getInstance()).onIconChanged(false, pkgName, testMode);
                downloadTasks.remove(pkgName);
                if (downloadTasks.isEmpty()) {
                    IconServiceManager.getInstance(LauncherApplication.getInstance()).onDownloadingChanged(false);
                }
                NetworkTask.reportResult(0, 0);
                // message is the one passed with the last result, which need not be the one that
                // failed.
                FFPMCollectManager.getInstance().reportCode(0, -100, message);
                Logger.error("Launcher.DownloadFileTask",
                        "onDownloadResult failed for " + pkgName + " by " + message + ", all downloadTask done finish "+ downloadTasks.isEmpty());
            }
        }
    }
}
