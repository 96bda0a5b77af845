/*
 * Downloads an update file over HTTP on a worker thread, then checks it and either verifies its
 * SHA-256 result or applies it as a patch against the installed APK. run() calls canDownload(),
 * then prepare(), which builds the signed request parameters and a query-free URL before calling
 * download(). download() opens the connection, follows at most four redirects, and passes 200 and
 * 206 responses to transferData(), which writes a temp file and copies it to the target. Outcomes
 * go to onStateChanged as DownloadState objects, and progress and result callbacks are posted to a
 * main-thread Handler. The nested Builder fills in the files, size, URL and package name from the
 * update info, so build() has to run before run().
 */
package com.vivo.upgradelibrary.common.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.bean.PatchInfo;
import com.vivo.upgradelibrary.common.install.InstallController;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.manager.api.UrlProvider;
import com.vivo.upgradelibrary.common.net.BaseParamsBuilder;
import com.vivo.upgradelibrary.common.net.HttpHelper;
import com.vivo.upgradelibrary.common.net.IpRequest;
import com.vivo.upgradelibrary.common.patch.PatchManager;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * =========================================================================================================
 * 下载任务基类，继承自 BaseParamsBuilder 并实现 Runnable / TaskStateListener 接口。
 * 负责 HTTP 下载、断点续传、重定向处理、文件大小校验、增量补丁合成以及在主线程中回调下载状态。
 *
 * 下载流程概览：
 *   canDownload() → prepare() → download() → transferData() → applyPatch()
 * =========================================================================================================
 */
public abstract class BaseDownloadTask extends BaseParamsBuilder implements TaskStateListener, Runnable {
    /**
     * Result listener that the posted runnables read. In this class it is only read and written
     * through the static getListener and setListener accessors, which the Builder uses.
     */
    private DownloadListener listener;
    /**
     * Set by Builder.setProgressListener.
     */
    protected ProgressListener progressListener;

    /** 网络状态检测 */
    protected NetworkChangeMonitor networkMonitor;
    /** 下载地址（可能带查询参数） */
    String downloadUrl;
    /**
     * Query-free address set in prepare(). Each redirect replaces it, so a relative Location
     * header is resolved against the latest hop rather than the first one.
     */
    private URL url;
    /** 附加到请求中的签名参数 */
    private String signedParams;
    /** 更新信息对象，包含下载地址、文件名、版本号等元数据 */
    AppUpdateInfo updateInfo;
    /** 下载中的临时文件 */
    File tempFile;
    /** 下载完成后的目标文件 */
    File targetFile;
    /**
     * Filled in build() from the dialog listener that ModuleBridge supplies.
     */
    InstallController installController;
    /** 主线程 Handler，用于将回调切换到主线程执行 */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to false. disableNotification() and setSilent() on the Builder write it, and
     * whichever is called last wins.
     */
    protected boolean showNotification;
    /** 最近一次网络异常 */
    protected Exception lastException;
    /**
     * Volatile so that the read loop in transferData, running on the worker thread, sees a cancel
     * made from another thread before its next read.
     */
    private volatile boolean cancelled;
    /**
     * Checked before every read in transferData. A pause ends the transfer without a state
     * callback and keeps the temp file for a later resume.
     */
    volatile boolean paused;
    /** 手动下载来源标识 */
    protected String manualSource;
    protected String pkgName;
    /**
     * Only stops a download in canDownload when the DownloadManager also has no tasks left.
     */
    private boolean cancelRequested;
    /** 已处理的重定向次数 */
    private int redirectCount;
    /** 下载文件总字节数 */
    private long totalSize;
    /** 网络失败后是否等待网络恢复自动重试 */
    protected boolean retryEnabled;

    /** 去掉 URL 中的查询参数，解析失败时返回空串 */
    private static String stripQueryParams(String str) {
        try {
            int colon = str.indexOf(":");
            int queryIdx = str.indexOf("?", colon);
            if (queryIdx > 0) {
                return str.substring(0, queryIdx);
            }
            return str;
        } catch (Exception e) {
            LogUtils.error("BaseDownload", "get no params url parse error", e);
        }
        // Reached only when parsing throws, for example on a null string. prepare() then fails
        // building a URL from the empty string and reports a MalformedURLException.
        return "";
    }

    /** 设置总字节数 */
    public static long setTotalSize(BaseDownloadTask downloadTask, long value) {
        downloadTask.totalSize = value;
        return value;
    }

    /** 获取总字节数 */
    public static long getTotalSize(BaseDownloadTask downloadTask) {
        return downloadTask.totalSize;
    }

    /**
     * Opens the connection and loops once for each redirect hop. Any exception is mapped to a
     * DownloadState, and the connection is always disconnected in finally.
     */
    private void download() {
        LogUtils.debug("BaseDownload", "innerDownload durl : " + url);
        HttpURLConnection urlConnection = null;
        try {
            // A directory at the temp path is removed so that the path can be created as a file.
            if (tempFile.isDirectory()) {
                PathManager.getInstance().deleteDirectory(tempFile.getAbsolutePath());
            }
            // 检查文件是否存在
            long current = 0L;
            // current becomes the resume offset. It is 0 for a new file and the existing length
            // for a partial file.
            if (!tempFile.exists()) {
                // 不存在就先创建
                PathManager.getInstance();
                PathManager.createFileIfMissing(tempFile);
            } else {
                // 存在则获取当前文件大小
                current = tempFile.length();
            }
            // Reports the starting fraction, for example 3 MB already held out of 10 MB gives 0.3.
            // When reached through run(), canDownload has already rejected a totalSize of 0.
            notifyProgress((float) current / (float) this.totalSize);

            while (true) {
                // After four redirects the method returns from inside try, so finally still
                // disconnects, but no state is passed to onStateChanged.
                if (redirectCount >= 4) {
                    return;
                }

                // Only the first hop sends a POST with the signed parameters. Only the redirected
                // branch below adds a Range header.
                if (redirectCount == 0) {
                    // 首次请求携带签名参数；域名解析失败时改用 IP 列表重试
                    try {
                        urlConnection = HttpHelper.openPost(url, signedParams, null);
                    } catch (UnknownHostException e2) {
                        // The IP fallback is tried only on an unknown host and only when
                        // ModuleBridge supplies a URL provider.
                        UrlProvider urlProvider = ModuleBridge.getInstance().getUrlProvider();
                        if (urlProvider == null) {
                            throw e2;
                        }

                        // Server addresses from the provider. Each is tried by IpRequest with the
                        // same signed parameters.
                        List<String> ipAddressList = urlProvider.getServerUrls();
                        // With no URL provider or no address list, the original UnknownHostException is
                        // rethrown and handled like any other IO failure.
                        if (ipAddressList == null || ipAddressList.isEmpty()) {
                            throw e2;
                        }

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }

                        // Retries against the address list using the query-free form of the
                        // original downloadUrl, not the current url, together with the same signed
                        // parameters.
                        urlConnection = IpRequest.requestWithIpFallback(ipAddressList, stripQueryParams(downloadUrl), signedParams);
                        // When no address answers, the original UnknownHostException is thrown and
                        // ends up in the IOException handler.
                        if (urlConnection == null) {
                            throw e2;
                        }
                    }
                } else {
                    // 重定向后直接打开连接
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // 设置连接超时时间
                    urlConnection.setConnectTimeout(45000);
                    // 设置读取数据超时时间
                    urlConnection.setReadTimeout(45000);
                    // Asks only for the bytes not yet held. For example, with current = 1048576
                    // the header is "bytes=1048576-", and the server should answer 206.
                    if (current > 0L) {
                        urlConnection.addRequestProperty("Range", "bytes=" + current + "-");
                        LogUtils.debug("BaseDownload", "continue download " + tempFile + " current bytes is " + current);
                    }
                }

                // 不自动重定向
                urlConnection.setInstanceFollowRedirects(false);
                // Redirects are not followed automatically, so 3xx codes reach the switch, where
                // the hop can be counted and its Location read.
                int responseCode = urlConnection.getResponseCode();
                LogUtils.debug("BaseDownload", "get ResponseCode " + responseCode + " content Length" + urlConnection.getContentLength() + " mRedirectionCount " + redirectCount);
                switch (responseCode) {
                    // A full body is written from the start of the temp file (append = false).
                    case 200:
                        // 传输数据
                        transferData(urlConnection, false);
                        break;
                    // A partial body is appended to the temp file after the bytes already held.
                    case 206:
                        // 传输数据
                        transferData(urlConnection, true);
                        break;
                    // Location may be relative. new URL(url, location) resolves it against the
                    // current hop, and continue re-enters the loop without the signed POST.
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        // 获取重定向的地址
                        String location = urlConnection.getHeaderField("Location");
                        url = new URL(url, location);
                        // 重定向次数自增
                        redirectCount ++;
                        continue;
                    // The server rejected the Range. The temp file is deleted so that the next
                    // attempt starts from byte 0.
                    case 416:// 当前range访问异常 则重新下载
                        LogUtils.debug("BaseDownload", urlConnection.getResponseMessage() + ", delete temp file.");
                        tempFile.delete();
                        onStateChanged(new DownloadState(1, 10, "http range error"));
                        break;
                    default:
                        // 其他情况 下载失败
                        onStateChanged(new DownloadState(1, 10, "default http response code " + responseCode));
                        break;
                }
                // Every code except a redirect leaves the loop after one pass.
                break;
            }
        } catch (FileNotFoundException e3) {
            // FileNotFoundException and SocketException are IOException subclasses, so their
            // handlers must come before the general IOException one to be reached.
            LogUtils.error("BaseDownload", "Exception:" + e3);
            onStateChanged(new DownloadState(3, 8, "Exception:" + e3));
        } catch (SocketException e4) {
            LogUtils.error("BaseDownload", "Exception:" + e4);
            // Only socket failures and IO failures other than a full disk store lastException.
            lastException = e4;
            onStateChanged(new DownloadState(2, 2, "Exception:" + e4));
        } catch (IOException e5) {
            LogUtils.error("BaseDownload", "Exception:" + e5);
            // 磁盘空间不足时上报磁盘异常
            if (!TextUtils.isEmpty(e5.getMessage()) && e5.getMessage().contains("ENOSPC")) {
                onStateChanged(new DownloadState(3, 7, "Exception:" + e5));
            } else {
                lastException = e5;
                onStateChanged(new DownloadState(2, 8, "Exception:" + e5));
            }
        } catch (Exception e) {
            // Catches anything else, such as a null connection or runtime errors, and reports it
            // with the same codes used for a malformed URL.
            LogUtils.error("BaseDownload", "Exception:" + e);
            onStateChanged(new DownloadState(4, 10, "Exception:" + e));
        } finally {
            // Runs on every exit path, including the early return at the redirect limit.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /** 上报下载结果 */
    public final void reportError(DownloadState state) {
        // Sends the state code as a string, with the message, to the task callback's upgrade
        // dialog for this package and update.
        ModuleBridge.getInstance().getTaskCallback().showUpgradeDialogWithOptions(this.pkgName, this.updateInfo, false, String.valueOf(state.getCode()), state.getMessage());
    }

    /**
     * 下载任务线程入口。先检查 canDownload()，若允许则调用 prepare() 开始下载流程。
     * 最后调用 onStop()。
     */
    @Override
    public void run() {
        // A rejected check skips the download, but onStop still runs, so the thread always ends
        // through the same path.
        if (canDownload()) {
            prepare();
        }
        // 线程结束
        onStop();
    }

    public static DownloadListener getListener(BaseDownloadTask downloadTask) {
        return downloadTask.listener;
    }

    /**
     * 任务预处理：清理文件、解析下载 URL 的查询参数并生成请求参数，
     * 然后调用 {@link #download()} 发起 HTTP 请求。
     */
    public void prepare() {
        // Runs on the worker thread after canDownload has passed. Any failure to build the URL
        // ends here without a network request.
        DeviceRegionUtils.logUpdateInfo(updateInfo);

        // 清理过期文件
        PathManager.getInstance().cleanPurgeableFiles(tempFile);

        ConfigRegistry.getInstance().setDefaultValue(pkgName, 50);
        try {
            Map<String, String> durlParams = parseQueryParams(this.downloadUrl);
            // The manual source is added only when it is non-empty. It overwrites any "manual" key
            // that came from the URL.
            if (TextUtils.isEmpty(this.manualSource) == false) {
                durlParams.put("manual", this.manualSource);
            }
            this.signedParams = buildParams(this.updateInfo, durlParams);
            // The connection uses the URL without its query, because the parameters already travel
            // in signedParams.
            this.url = new URL(stripQueryParams(this.downloadUrl));
        } catch (MalformedURLException e) {
            LogUtils.error("BaseDownload", "Exception:" + e);
            onStateChanged(new DownloadState(4, 10, "Exception:" + e));
            return;
        }
        // Reset so that each prepare() starts with the signed first-hop POST and a full budget of
        // four redirects.
        redirectCount = 0;
        this.download();
    }

    public static DownloadListener setListener(BaseDownloadTask downloadTask, DownloadListener downloadListener) {
        downloadTask.listener = downloadListener;
        return downloadListener;
    }

    /**
     * 设置 cancelRequested 标志。
     */
    public static boolean setCancelRequested(BaseDownloadTask downloadTask, boolean value) {
        downloadTask.cancelRequested = value;
        return value;
    }

    @Override
    public final Map<String, String> buildBaseParams(AppUpdateInfo updateInfo) {
        // Adds to the parent's base parameters. elapsedtime is milliseconds since boot, and nt is
        // the current network type name.
        Map<String, String> buildBaseParams = super.buildBaseParams(updateInfo);
        buildBaseParams.put("origin", Integer.toString(2));
        buildBaseParams.put("locale", Locale.getDefault().getLanguage());
        buildBaseParams.put("country", Locale.getDefault().getCountry());
        buildBaseParams.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        buildBaseParams.put("nt", NetworkUtils.getNetworkTypeName(ModuleBridge.getInstance().getContext()));
        // Reads the task's own updateInfo, not the argument, to decide whether to add
        // patchFullInfo.
        if (this.updateInfo != null && !TextUtils.isEmpty(this.updateInfo.patch)) {
            buildBaseParams.put("patchFullInfo", this.updateInfo.patch);
        }
        return buildBaseParams;
    }

    public final void notifyStarted() {
        // Posts to the main looper, so the prepare callback runs on the UI thread whatever thread
        // calls it.
        this.handler.post(new PrepareDownloadRunnable(this));
    }

    public final void postDelayedError(DownloadState state) {
        // 延迟6秒后再回调出去
        this.handler.postDelayed(new DownloadFailedCheckRunnable(this, state), 6000L);
    }

    /**
     * 从 URL 查询串中提取 key=value 键值对。
     *
     * @param rawUrl 原始下载 URL
     * @return 不可为 null 的 String-String Map
     */
    private static Map<String, String> parseQueryParams(String rawUrl) {
        // Never returns null. A null or empty URL gives an empty map, and a parse error is logged
        // and returns whatever was collected before it.
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(rawUrl)) {
            return params;
        }

        try {
            Uri uri = Uri.parse(rawUrl);
            // Entries with an empty name are skipped. For a repeated name, Uri.getQueryParameter
            // returns the first value.
            for (String name : uri.getQueryParameterNames()) {
                if (TextUtils.isEmpty(name) == false) {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
        } catch (Exception e) {
            LogUtils.error("BaseDownload", "uri parse error", e);
        }

        return params;
    }


    /**
     * Sets the flag that transferData polls, removes the task from DownloadManager, reports an
     * event when updateInfo is set, and sends a state only when cancelFlag is true.
     */
    public void cancel(boolean cancelFlag) {
        LogUtils.info("BaseDownload", "cancel download");
        this.cancelled = true;
        // 移除任务
        DownloadManager.InstanceHolder.get().removeTask(this.pkgName);
        // 上报一次取消
        if (this.updateInfo != null) {
            ModuleBridge.getInstance().getTaskCallback().reportEvent(
                    this.pkgName,
                    "12",
                    String.valueOf(this.updateInfo.vercode),
                    String.valueOf(this.updateInfo.level),
                    DeviceRegionUtils.getPatchType(this.updateInfo),
                    String.valueOf(this.updateInfo.originalLevel),
                    null);
        }
        // 再回调出去
        if (cancelFlag) {
            onStateChanged(new DownloadState(5, 9, "cancel download"));
        }
    }

    /**
     * 设置取消标志；运行中的任务在下一次检查时停止。
     */
    public final void setCancelled(boolean cancelled) {
        // A running transfer stops before its next read. A task that has not started is rejected
        // by canDownload.
        this.cancelled = cancelled;
    }

    /**
     * 在下载前检查是否可以继续。
     *
     * @return true 允许下载，false 阻止
     */
    public boolean canDownload() {
        // The checks run in order: explicit cancel, requested cancel, no tasks at all, zero size,
        // missing files, then an already complete target. Each rejection except the bare no-tasks
        // case reports a state.
        if (cancelled) {
            onStateChanged(new DownloadState(5, 9, "cancel download"));
            return false;
        }
        // 请求过取消且管理器中已无任务时停止下载
        if (cancelRequested && !DownloadManager.InstanceHolder.get().hasTasks()) {
            LogUtils.debug("BaseDownload", "someone called CancleDownload ,so stop");
            onStateChanged(new DownloadState(5, 9, "cancel download,stop"));
            return false;
        }

        // When the manager holds no tasks, the task stops without any state callback.
        if (!DownloadManager.InstanceHolder.get().hasTasks()) {
            return false;
        }

        // Priority 10 is Android's background thread priority, which keeps the download thread
        // below the UI thread.
        Process.setThreadPriority(10);
        // A zero size would make every progress fraction meaningless, so it is rejected before any
        // request.
        if (this.totalSize == 0) {
            onStateChanged(new DownloadState(4, 10, "total download is 0"));
            return false;
        }

        if (tempFile == null || targetFile == null) {
            onStateChanged(new DownloadState(4, 10, "unknown error"));
            return false;
        }
        // A full-size target that is a patch is deleted and downloaded again. A full-size target
        // of any other kind is reported as success without a request.
        if (targetFile.exists() && targetFile.length() == this.totalSize) {
            if (targetFile.getName().endsWith(".patch")) {
                // 补丁文件已存在则删除后重新下载
                PathManager.getInstance().deleteFile(targetFile.getAbsolutePath());
                LogUtils.debug("BaseDownload", "patch file is exits,delete and go on");
                return true;
            }
            onStateChanged(new DownloadState(0, 0, "success"));
            return false;
        }

        return true;
    }

    /**
     * 处理下载结果（成功或失败），并在主线程中回调。
     */
    public final void handleResult(DownloadState state) {
        // Code 21 comes from a failed patch in transferData. For the listed update levels on a
        // Wi-Fi transport the state is marked as cancelled. updateInfo must be non-null here.
        if(state!=null&&state.getCode()==21){
            int patchCode = updateInfo.level;
            if((patchCode==9||patchCode==8||patchCode==7||patchCode==2)&&NetworkUtils.hasWifiTransport(ModuleBridge.getInstance().getContext())){
                state.markAsCancelled();
            }
        }
        // 切换到主线程执行回调
        this.handler.post(new DownloadFailedRunnable(this, state));
    }

    /** 将响应数据写入临时文件，完成后拷贝到目标文件并校验 */
    private void transferData(HttpURLConnection connection, boolean isResume) throws IOException {
        // Streams the body into the temp file, then copies it to the target. It checks the size
        // and either applies the patch or checks the hash, and reports the result.
        LogUtils.debug("BaseDownload", "start transferData " + isResume);
        InputStream is = null;
        OutputStream fos = null;
        try {
            is = connection.getInputStream();
            // Opening without append truncates the file, so for a 200 response the length read
            // just below is 0. For a 206 response it is the bytes already held.
            fos = new FileOutputStream(this.tempFile, isResume);

            // Reading the length after the stream is opened is what makes totalReceived correct in
            // both modes. Swapping these two lines would overcount a 200 response on a leftover
            // file.
            long totalReceived = this.tempFile.length();
            notifyProgress((float) totalReceived / (float) this.totalSize);
            byte[] buffer = new byte[8192];

            // Progress is sent about 800 times per file. For example, 83,886,080 / 800 = 104,857
            // bytes per step, while a 1 MB file gives 1310 bytes, which is raised to 2048.
            int stepSize = (int) (this.totalSize / 800);
            // 每累计写入 stepSize 字节通知一次进度，最少 2048 字节
            if (stepSize < 2048) {
                stepSize = 2048;
            }
            int chunkBytes = 0;

            LogUtils.debug("BaseDownload", "pid: " + Process.myTid() + " writefile start");

            while(true) {
                // Cancel and pause are checked only between reads, so a blocking read finishes
                // before either takes effect. Both leave without a state callback.
                if (this.cancelled) {
                    LogUtils.debug("BaseDownload", "pid: " + Process.myTid() + " download cancel");
                    break;
                }

                if (this.paused) {
                    LogUtils.debug("BaseDownload", "pid: " + Process.myTid() + " download paused");
                    break;
                }

                int bytesRead = is.read(buffer);
                // At end of stream the temp file is copied to the target and deleted before any
                // check, so a failed check leaves no partial file to resume from.
                if (bytesRead == -1) {
                    // 没有数据可以读了
                    LogUtils.debug("BaseDownload", "pid: " + Process.myTid() + " writefile end");
                    // 进行目标文件的拷贝
                    PathManager.copyFile(this.tempFile, targetFile);
                    this.tempFile.delete();
                    // 校验目标文件
                    if (targetFile.exists()) {
                        // The target must exactly match the expected size from the update info
                        // before any patch or hash step.
                        if (targetFile.length() == this.totalSize) {
                            if (this.updateInfo != null && !TextUtils.isEmpty(this.updateInfo.patch)) {
                                LogUtils.debug("BaseDownload", "patch mode");
                                // 开始合成
                                int result = this.applyPatch(targetFile.getAbsolutePath(), this.updateInfo);
                                // Only a patch result of 0 counts as success. Any other value is
                                // reported with code 21 and the number in the message, for example
                                // "patch error-2".
                                if (result == 0) {
                                    // 只有等于0的情况下才认为合成成功
                                    onStateChanged(new DownloadState(0, 0, "success"));
                                } else {
                                    onStateChanged(new DownloadState(21, 11, "patch error" + result));
                                }

                                // The dialog tip is shown with the patch result whether the patch
                                // succeeded or failed.
                                ModuleBridge.getInstance().getTaskCallback().showUpgradeDialogWithTip(this.pkgName, this.updateInfo, String.valueOf(result));
                            } else {
                                LogUtils.debug("BaseDownload", "apk mode");
                                // 进行完整性校验
                                PathManager.getInstance();
                                // An empty result means the check failed. The target is then
                                // deleted so that canDownload cannot later treat it as a finished
                                // download.
                                String fileHash = PathManager.computeFileSha256(this.updateInfo, targetFile.getAbsolutePath());
                                if (TextUtils.isEmpty(fileHash)) {
                                    PathManager.getInstance().deleteFile(targetFile.getAbsolutePath());
                                    onStateChanged(new DownloadState(23, 10, "file hash is error"));
                                } else {
                                    onStateChanged(new DownloadState(0, 0, "success"));
                                }
                            }
                        } else {
                            // A size mismatch keeps the target file but reports code 23.
                            onStateChanged(new DownloadState(23, 10, "file size is error"));
                        }
                    } else {
                        onStateChanged(new DownloadState(4, 10, "target file not exist"));
                    }
                    break;
                } else {
                    // 进行文件的写入流程
                    fos.write(buffer, 0, bytesRead);
                    totalReceived += bytesRead;
                    chunkBytes += bytesRead;
                    // Sends progress when a step's worth of bytes has built up or the expected
                    // total is reached, so the last chunk is always reported.
                    if (chunkBytes >= stepSize || totalReceived >= this.totalSize) {
                        // When cancelled, progress is skipped and the loop goes back to the top,
                        // where the cancel check breaks out.
                        if (this.cancelled) {
                            continue;
                        }

                        // chunkBytes is reset only when progress was actually sent, so with a zero
                        // size it keeps growing.
                        if (this.totalSize != 0L) {
                            // 进行以totalSize 为基础的进度回调
                            notifyProgress((float) totalReceived / (float) this.totalSize);
                            chunkBytes = 0;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Both streams are closed before a failure is rethrown to download(), which maps it to
            // a state. The success path closes them below.
            DeviceRegionUtils.closeQuietly(is);
            DeviceRegionUtils.closeQuietly(fos);
            throw th;
        }

        DeviceRegionUtils.closeQuietly(is);
        DeviceRegionUtils.closeQuietly(fos);
    }


    /** 在主线程中回调文件路径 */
    public void notifyMessage(String filePath) {
        // Passes the file path to DownloadSuccessRunnable on the main thread.
        this.handler.post(new DownloadSuccessRunnable(this, filePath));
    }

    /**
     * 上报结果后在主线程中执行结束回调。
     */
    public final void finish(DownloadState state) {
        // Reports to the dialog callback first, then posts the end callback to the main thread.
        reportError(state);
        this.handler.post(new DownloadCancelRunnable(this));
    }

    public void notifyProgress(float progress) {
        // Posts one runnable per call, which is why transferData limits calls to about 800 per
        // file.
        this.handler.post(new ProgressUpdateRunnable(this, progress));
    }

    /**
     * 进行补丁合并 直接合成目标文件
     */
    private int applyPatch(String patchFilePath, AppUpdateInfo mAppUpdateINfo) {
        // Combines the installed APK with the downloaded patch into a new file for this package.
        // It returns the patcher's code, -2 when the new file fails the hash check, or -1 when an
        // exception occurs.
        LogUtils.debug("BaseDownload", "start patchWithChannel ");
        int result = -1;
        try {
            String apkPath = PackageInfoManager.getInstance().getSourceDir();
            String apkPathNew = PathManager.getInstance().buildFileName(this.pkgName, false);
            // 构造请求参数
            PatchInfo patchInfo = new PatchInfo();
            patchInfo.setOldPath(apkPath);
            patchInfo.setNewPath(apkPathNew);
            patchInfo.setPatchPath(patchFilePath);

            // 进行合并结果的判断
            result = PatchManager.getInstance().getPatcher().applyPatch(patchInfo);
            LogUtils.debug("BaseDownload", "patchWithChannel result：" + result);
            // A successful patch is still checked. When the check fails, the produced file is
            // deleted and the result becomes -2.
            if (result == 0) {
                LogUtils.debug("BaseDownload", "patchWithChannel error");
                // 进行完整性校验
                PathManager.getInstance();
                String computeFileMD5 = PathManager.computeFileSha256(mAppUpdateINfo, apkPathNew);
                if (TextUtils.isEmpty(computeFileMD5)) {
                    PathManager.getInstance().deleteFile(apkPathNew);
                    result = -2;
                }
            }
        } catch (Exception e) {
            LogUtils.error("BaseDownload", "patchWithChannel error", e);
        }

        LogUtils.debug("BaseDownload", "patchWithChannel : resultcode " + result);
        // The patch file is removed whatever the result, so a later canDownload never finds a
        // stale full-size patch.
        PathManager.getInstance().deleteFile(patchFilePath);
        return result;
    }

    // -------------------------------------------------------------------------
    // Builder — 通过流式 API 构建 BaseDownloadTask 实例
    // -------------------------------------------------------------------------

    /**
     * BaseDownloadTask 的构建器。
     * <p>
     * 用法示例：
     * <pre>
     *   new Builder(task)
     *       .setUpdateInfo(info)
     *       .setListener(listener)
     *       .setProgressListener(progressListener)
     *       .setCancelRequested(false)
     *       .disableNotification()
     *       .setManualSource(source)
     *       .build();
     * </pre>
     */
    public static final class Builder {
        /**
         * The task being configured. Each setter writes to it directly and build() returns the
         * same instance.
         */
        BaseDownloadTask download;

        public Builder(BaseDownloadTask task) {
            this.download = task;
        }

        /**
         * 关联更新信息。目标文件、临时文件、文件大小和下载 URL 在 build() 中推导：
         * 	<li>targetFile = PathManager.getFileByName(filename)</li>
         * 	<li>tempFile   = PathManager.getPreDownloadFile(durl + filename)</li>
         * 	<li>totalSize  = updateInfo.getRealSize()</li>
         */
        public final Builder setUpdateInfo(AppUpdateInfo updateInfo) {
            // Only stores the info. The fields derived from it are filled in build(), so build()
            // must be called after this.
            this.download.updateInfo = updateInfo;
            return this;
        }

        /**
         * Without update info only the package name is set. totalSize then stays 0, and
         * canDownload rejects the task with "total download is 0".
         */
        public final BaseDownloadTask build() {
            if (this.download.updateInfo != null) {
                this.download.targetFile = PathManager.getInstance().getFileByName(this.download.updateInfo.filename);
                // The temp file name comes from the download URL plus the file name, so a resumed
                // download only picks up data saved for the same URL and file.
                this.download.tempFile = PathManager.getInstance().getPreDownloadFile(this.download.updateInfo.durl + this.download.updateInfo.filename);
                long totalSize = 0;
                // 设置文件的大小
                if (this.download.updateInfo.getRealSize() > 0) {
                    totalSize = this.download.updateInfo.getRealSize();
                } else {
                    totalSize = 0;
                }

                BaseDownloadTask.setTotalSize(this.download, totalSize);

                this.download.downloadUrl = this.download.updateInfo.durl;
                this.download.installController = ModuleBridge.getInstance().getDialogListener();
                // Uses the update's package name when it is present, otherwise the host app's own
                // package.
                this.download.pkgName = TextUtils.isEmpty(this.download.updateInfo.getPkgName())?PackageInfoManager.getInstance().getPackageName():this.download.updateInfo.getPkgName();
            } else {
                this.download.pkgName = PackageInfoManager.getInstance().getPackageName();
            }
            return this.download;
        }

        /**
         * 设置下载结果监听器。
         */
        public final Builder setListener(DownloadListener listener) {
            // Goes through the static accessor because the listener field is private to the outer
            // class.
            BaseDownloadTask.setListener(this.download, listener);
            return this;
        }

        /**
         * 设置进度监听器。
         */
        public final Builder setProgressListener(ProgressListener progressListener) {
            // Stores the listener that receives progress updates.
            this.download.progressListener = progressListener;
            return this;
        }

        /**
         * 设置是否请求取消下载。
         */
        public final Builder setCancelRequested(boolean cancelRequested) {
            // Only takes effect in canDownload, and only when the manager has no tasks left.
            BaseDownloadTask.setCancelRequested(this.download, cancelRequested);
            return this;
        }

        /**
         * 将 showNotification 置为 false。
         */
        public final Builder disableNotification() {
            // Same effect as setSilent(true).
            this.download.showNotification = false;
            return this;
        }

        /**
         * 设置手动下载来源标识，作为 manual 参数附加到请求中。
         */
        public final Builder setManualSource(String manualSource) {
            // Sent as the "manual" request parameter by prepare() when non-empty.
            this.download.manualSource = manualSource;
            return this;
        }

        /**
         * 后台静默下载时不显示通知。
         */
        public final Builder setSilent(boolean silent) {
            // setSilent(true) sets showNotification to false and setSilent(false) sets it to true.
            // It overrides an earlier disableNotification().
            this.download.showNotification = !silent;
            return this;
        }

        /**
         * 网络失败后等待网络恢复自动重试。
         */
        public final Builder enableRetry() {
            // Only sets the flag. There is no way to clear it through the Builder.
            this.download.retryEnabled = true;
            return this;
        }

        }

    /**
     * 下载进度回调。
     */
    public interface ProgressListener {
        /**
         * @param progress  下载进度
         * @param completed 是否已下载完成
         */
        void onProgressUpdate(float progress, boolean completed);

    }
    }
