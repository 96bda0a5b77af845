/*
 * Checks a server for a newer implementation APK and installs it into a shared data directory that
 * other app processes load from. init creates two locked file handles, a background handler thread
 * and a connectivity receiver. Each time Wi-Fi is present the receiver schedules a randomly
 * delayed check message, and that message runs checkUpgrade on the thread. checkUpgrade holds the
 * config file lock and throttles through the stored config, then issues the request; its answer
 * drives downloadApk, doDownloadApk, onDownloadSuccess and verify. Most outcomes end in
 * onUpgradeFinish, which reports a status, resets mState and releases the config lock.
 */
package com.vivo.vcode.impl.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.UpgradeConfig;
import com.vivo.vcode.bean.UpgradeInfo;
import com.vivo.vcode.fuse.FuseUtil;
import com.vivo.vcode.impl.upgrade.request.UpgradeRequest;
import com.vivo.vcode.impl.upgrade.request.UpgradeRequestParams;
import com.vivo.vcode.impl.upgrade.download.DownloadListener;
import com.vivo.vcode.impl.upgrade.download.DownloadTask;
import com.vivo.vcodecommon.DelayUtil;
import com.vivo.vcodecommon.Md5Utils;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetListener;
import com.vivo.vcodecommon.net.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class UpgradeManager implements Handler.Callback {
    private static final String TAG = RuleUtil.genTag(UpgradeManager.class);


    /**
     * Set by the request callback in checkUpgrade and read by the download and verify steps that
     * follow it.
     */
    private UpgradeInfo mUpgradeInfo;
    /**
     * Read from the shared config file while its lock is held; its check and success times are
     * written back through writeConfig.
     */
    private UpgradeConfig mConfigInfo;
    private Context mContext;

    private HandlerThread mThread;
    private Handler mHandler;

    private static final int MSG_CHECK_UPGRADE = 1;
    /**
     * 20 minutes, or 1,200,000 ms, the exclusive upper bound for the random delay the receiver
     * picks before a check.
     */
    private static final int DELAY_CHECK_UPGRADE = 1000 * 20 * 60;

    private static final int PERMISSION_SYSTEM = 1;
    private static final int PERMISSION_OTHER = 2;
    private static final int STATE_NONE = 0;
    private static final int STATE_UPGRADING = 1;

    /**
     * Cached result of checkWritePermission: -1 until the first probe, then PERMISSION_SYSTEM or
     * PERMISSION_OTHER for the life of the instance.
     */
    private int mWritePermission = -1;
    /**
     * checkUpgrade flips this with getAndSet, so a second run that finds STATE_UPGRADING stops
     * instead of overlapping the first.
     */
    private AtomicInteger mState = new AtomicInteger(STATE_NONE);

    /**
     * The config lock is taken in checkUpgrade and is normally released only in onUpgradeFinish,
     * so it spans a whole check, download and verify.
     */
    private FileHandle mConfigFile;
    private FileHandle mImplFile;

    private UpgradeReceiver mReceiver;


    private UpgradeManager() {
    }

    /**
     * Also evaluated on every download progress callback, so turning tracking off or fusing
     * mid-download cancels it.
     */
    private boolean canUpgrade() {
        if (!TrackerConfig.isTrackerEnabled()) {
            LogUtil.d(TAG, "can't upgrade tracker not enable");
            return false;
        }
        if (FuseUtil.isFused()) {
            LogUtil.d(TAG, "can't upgrade, is Fused!");
            return false;
        }
        return true;
    }

    /**
     * Only Wi-Fi counts; both scheduling in the receiver and downloading depend on it.
     */
    private boolean checkNetworkOk() {
        return NetworkUtils.isWifi(mContext);
    }

    /**
     * Probes by creating a time-stamped temp file in the shared directory. If the directory is
     * missing, success comes from mkdirs plus chmod 777 instead of file creation. The probe file
     * is deleted in finally either way, and the result is cached, so later calls never probe
     * again.
     */
    private boolean checkWritePermission() {
        if (mWritePermission != -1) {
            return mWritePermission == PERMISSION_SYSTEM;
        }
        boolean success = false;
        File file = new File("/data/bbkcore/vcode/temp" + System.currentTimeMillis());
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                success = parent.mkdirs();
                if (success) {
                    FileUtil.chmod777(parent);
                }
            } else {
                success = file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.i(TAG, mContext.getPackageName() + " create file error " + e.getMessage());
        } finally {
            if (file.exists()) {
                file.delete();
            }
        }
        if (success) {
            mWritePermission = PERMISSION_SYSTEM;
        } else {
            mWritePermission = PERMISSION_OTHER;
        }
        return success;
    }

    private void doDownloadApk() {
        LogUtil.d(TAG, "doDownloadApk");

        if (!canUpgrade() || !checkNetworkOk()) {
            onDownloadFail(5);
            return;
        }
        // The cancelled flag is recomputed on each progress report and handed out through
        // isCancelled; status 0 in onFinish carries the saved APK path, and any other status goes
        // to onDownloadFail.
        DownloadListener downloadListener = new DownloadListener() {

            private boolean cancelled;

            @Override
            public void onFinish(int status, String apk) {
                if (status == 0) {
                    File apkFile = new File(apk);
                    onDownloadSuccess(apkFile);
                } else {
                    onDownloadFail(status);
                }
            }

            @Override
            public void onProgress(long nowDownload, long totalDownload) {
                cancelled = !canUpgrade() || !checkNetworkOk();
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };

        DownloadTask downloadTask;

        try {
            downloadTask =
                    new DownloadTask.DownloadTaskBuilder(mContext, mUpgradeInfo.downloadUrl)
                            .setUpgradeInfo(mUpgradeInfo)
                            .setTargetFilePath(getDownloadTargetFilePath(mUpgradeInfo.downloadUrl))
                            .setListener(downloadListener).build();

            LogUtil.i(TAG, "start download");
            try {
                downloadTask.execute();
            } catch (UpgradeException e) {
                LogUtil.e(TAG, "download failed. ", e);
                // The task's own error code is passed through, so a status of 3 or 5 reaches its
                // own mapping in onDownloadFail.
                onDownloadFail(e.getErrorCode());
            } finally {
                LogUtil.i(TAG, "download end");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "download unexpected error .", e);
            // Any other failure, including a builder error, reports 6, which onDownloadFail turns
            // into 8.
            onDownloadFail(6);
        }
    }

    /**
     * Reuses an existing target file only when both its MD5 and its length match the server info;
     * otherwise the file is deleted and downloaded again. A null URL yields no target and finishes
     * with 4.
     */
    private void downloadApk() {
        LogUtil.d(TAG, "downloadApk app vercode = " + mUpgradeInfo.versionCode + ", app vername = "
                + mUpgradeInfo.versionName + ", download url = " + mUpgradeInfo.downloadUrl);
        File targetFile = getDownloadTargetFile(mUpgradeInfo.downloadUrl);
        if (targetFile == null) {
            onUpgradeFinish(4);
            return;
        }
        if (targetFile.exists()) {
            LogUtil.d(TAG, "targetFile exist!");
            String md5 = Md5Utils.calculateMdFive(targetFile);
            LogUtil.d(TAG, "md5 = " + md5);
            if (mUpgradeInfo.md5.equals(md5) && mUpgradeInfo.fileSize == getDownloadedSize(mUpgradeInfo.downloadUrl)) {
                onDownloadSuccess(targetFile);
                return;
            }
            targetFile.delete();
        }
        doDownloadApk();
    }

    private File getDownloadTargetFile(String url) {
        if (url == null) {
            return null;
        }
        // The name depends only on the URL hash, so the same URL always maps to the same file,
        // which lets downloadApk find an earlier complete download.
        return new File("/data/bbkcore/vcode/" + "vcode-" + Math.abs(url.hashCode()) + ".dlfull");
    }

    private String getDownloadTargetFilePath(String url) {
        File targetFile = getDownloadTargetFile(url);
        return targetFile == null ? null : targetFile.getPath();
    }

    /**
     * Returns 0 for a null URL; otherwise it returns the target file's length, which is 0 when the
     * file does not exist.
     */
    private long getDownloadedSize(String downUrl) {
        if (downUrl == null) {
            return 0;
        }
        File targetFile = getDownloadTargetFile(downUrl);
        return targetFile.length();
    }

    public static UpgradeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Status 3 maps to 2, 5 maps to 7, and any other value, for example 6 from an unexpected
     * exception, maps to 8.
     */
    private void onDownloadFail(int status) {
        // map the download status to the reported upgrade status
        int code;
        if (status == 3) {
            code = 2;
        } else if (status == 5) {
            code = 7;
        } else {
            code = 8;
        }
        onUpgradeFinish(code);
    }

    private void onDownloadSuccess(File apkFile) {
        LogUtil.d(TAG, "onDownloadSuccess");
        // Starts at 9 so that if verify throws, the finally block still reports 9.
        int status = 9;
        try {
            status = verify(apkFile);
            LogUtil.d(TAG, "verify code = " + status);
            if (status == 9) {
                apkFile.delete();
            }
        } finally {
            onUpgradeFinish(status);
        }
    }

    private void onUpgradeFinish(int status) {
        LogUtil.i(TAG, "notify status code = " + status);
        if (NotifyPolicy.shouldNotify(status)) {
            StatusNotifier.notify(status);
        }
        if (status != 10) {
            updateState(STATE_NONE);
        }
        mConfigFile.release();
    }

    /**
     * Makes a single read of at most 1024 bytes, so only that much of the file is ever seen.
     * Returns null for a closed or null channel, for a read of 0 or end of stream, or on
     * IOException.
     */
    private String read(FileChannel channel) {
        if (channel == null || !channel.isOpen()) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocate(1024);
        try {
            int len;
            if ((len = channel.read(buf)) > 0) {
                List<Byte> temp = new ArrayList<>(len + 1);
                ((Buffer) buf).flip();
                while (buf.hasRemaining()) {
                    temp.add(buf.get());
                }
                LogUtil.d(TAG, "read size = " + temp.size());
                byte[] data = new byte[temp.size()];
                for (int i = 0; i < temp.size(); ++i) {
                    data[i] = temp.get(i);
                }
                return new String(data, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private UpgradeConfig readConfig() {
        // Requires the config lock and channel from checkUpgrade; a missing file, empty content or
        // invalid JSON all give null, which callers treat as no stored config.
        if (mConfigFile.getLock() == null || mConfigFile.getChannel() == null) {
            return null;
        }
        if (!mConfigFile.getFile().exists()) {
            return null;
        }
        String str = read(mConfigFile.getChannel());
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONObject jObj;
        UpgradeConfig config = null;
        try {
            jObj = new JSONObject(str);
            config = new UpgradeConfig(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Skips logging and writing when the state is already equal.
     */
    private void updateState(int state) {
        if (mState.get() == state) {
            return;
        }
        LogUtil.i(TAG, "update state from " + mState + " to " + state);
        mState.set(state);
    }

    /**
     * Accepts the APK only if its signing certificate MD5 equals that of a fixed installed
     * package, compared case-insensitively; a missing package or mismatch returns 9. Lock failure
     * returns 11, a failed copy returns 9, and success returns 0.
     */
    private int verify(File apkFile) {
        int code = 9;
        LogUtil.d(TAG, "verify");

        String apkMd5 = PackageUtil.getApkSignatureMd5(mContext, apkFile.getPath());
        String daemonMd5 = PackageUtil.getSignatureMd5(mContext, "com.vivo.daemonService");

        boolean verify = daemonMd5 != null && daemonMd5.equalsIgnoreCase(apkMd5);

        if (!verify) {
            return code;
        }

        mImplFile.acquire(false, true);
        try {
            // retry acquiring the lock on the impl file for about a minute
            long timeout = 1000 * 2;
            long total = 1000 * 60;
            while (mImplFile.getLock() == null) {
                if (total >= 0) {
                    total -= timeout;
                    DelayUtil.delayMs(TAG, (int) timeout);
                    mImplFile.acquire(false, false);
                } else {
                    break;
                }
            }
            // Without the impl lock the shared APK is not overwritten, and the downloaded file is
            // kept.
            if (mImplFile.getLock() == null) {
                code = 11;
                return code;
            }
            File target = new File("/data/bbkcore/vcode/VCodeImpl.apk");
            boolean success = FileUtil.copyFileByChannel(apkFile, target);
            if (!success) {
                return code;
            }
            FileUtil.chmod777(target);
            // the other apps' processes load it; only this app writes it
            target.setWritable(false, false);
            target.setWritable(true, true);
            code = 0;
            // The download is removed only after a successful copy; on failure paths it stays for
            // onDownloadSuccess to delete when the code is 9.
            apkFile.delete();
        } finally {
            if (mImplFile.getLock() != null) {
                mImplFile.release();
            }
        }
        return code;
    }

    /**
     * Writes only while the config lock and an open channel are held; a null config writes an
     * empty string, which readConfig later treats as no config.
     */
    private void writeConfig() {
        if (mConfigFile.getLock() == null || mConfigFile.getChannel() == null) {
            return;
        }

        String str = mConfigInfo == null ? "" : mConfigInfo.toJson();
        FileChannel channel = mConfigFile.getChannel();
        if (channel == null || !channel.isOpen()) {
            return;
        }
        try {
            byte[] data = str.getBytes("UTF-8");
            ByteBuffer buf = ByteBuffer.wrap(data);
            LogUtil.d(TAG,
                    "buf position" + buf.position() + ", limit = " + buf.limit() + ", size = " + data.length);
            // Rewinding and truncating to the new length first means a shorter JSON leaves no
            // trailing bytes of the previous content.
            channel.position(0);
            channel.truncate(data.length);
            channel.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized serialises callers, and mState also blocks a new run while an earlier one has
     * not yet finished. If the network permission or the write probe fails, it reports 1; if the
     * state is busy or the config lock cannot be taken, it reports 10.
     */
    public synchronized void checkUpgrade() {
        if (!canUpgrade()) {
            return;
        }
        if (!PackageUtil.checkBasicNetworkPermission(mContext) || !checkWritePermission()) {
            onUpgradeFinish(1);
            return;
        }
        if (mState.getAndSet(STATE_UPGRADING) != STATE_NONE) {
            onUpgradeFinish(10);
            return;
        }

        mConfigFile.acquire(false, true);
        if (mConfigFile.getLock() == null) {
            updateState(STATE_NONE);
            onUpgradeFinish(10);
            return;
        }

        mConfigInfo = readConfig();

        String str = mConfigInfo == null ? null : mConfigInfo.toJson();
        LogUtil.d(TAG, "config = " + str );

        // When the stored config says it is too soon, the lock is released directly and nothing is
        // reported.
        if (mConfigInfo != null && !mConfigInfo.shouldCheck()) {
            LogUtil.d(TAG, "check upgrade not long ago, don't check again.");
            updateState(STATE_NONE);
            mConfigFile.release();
            return;
        }


        UpgradeRequest request = new UpgradeRequest(mContext, new UpgradeRequestParams(), new NetListener() {
            @Override
            public void onSuccess(Object obj) {
                handleUpgradeInfo((UpgradeInfo) obj);
            }

            @Override
            public void onFailed(int errorCode) {
                LogUtil.i(TAG, "check upgrade fail " + errorCode);
                onUpgradeFinish(5);
            }

            // A null answer or code 300 reports 5, 301 reports 4, and 200 reports 6 without
            // downloading. Any other code records lastSuccessTime and starts downloadApk.
            void handleUpgradeInfo(final UpgradeInfo info) {
                mUpgradeInfo = info;
                int code;
                if (info == null || info.code == 300) {
                    LogUtil.i(TAG, "check upgrade server fail 300");
                    code = 5;
                    onUpgradeFinish(code);
                    return;
                }
                if (info.code == 301) {
                    LogUtil.i(TAG, "check upgrade server fail 301");
                    code = 4;
                    onUpgradeFinish(code);
                    return;
                }
                // Normally already set before the request is sent; this covers the config being
                // null by the time the response arrives.
                if (mConfigInfo == null) {
                    mConfigInfo = new UpgradeConfig();
                    mConfigInfo.lastCheckTime = System.currentTimeMillis();
                }
                mConfigInfo.lastSuccessTime = System.currentTimeMillis();
                writeConfig();
                if (info.code != 200) {
                    downloadApk();
                } else {
                    LogUtil.i(TAG, "check upgrade already latest ");
                    onUpgradeFinish(6);
                }
            }
        });
        LogUtil.i(TAG, "check upgrade begin");
        // The check time is saved before the request is sent, so the throttle applies even when
        // the request later fails.
        if (mConfigInfo == null) {
            mConfigInfo = new UpgradeConfig();
        }
        mConfigInfo.lastCheckTime = System.currentTimeMillis();
        writeConfig();
        request.request();
    }

    /**
     * Stops scheduling by unregistering the receiver, dropping pending check messages and quitting
     * the thread; mHandler itself stays assigned.
     */
    public void deinit() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_UPGRADE) {
            checkUpgrade();
        }
        return true;
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();

        // The handles are created before the permission check, so checkUpgrade and onUpgradeFinish
        // can still use them when init returns early.
        mConfigFile = new FileHandle("/data/bbkcore/vcode/config");
        mImplFile = new FileHandle("/data/bbkcore/vcode/VCodeImpl.apk");

        // Without permission, no thread or receiver exists, so no automatic checks are ever
        // scheduled.
        if (!PackageUtil.checkBasicNetworkPermission(mContext) || !checkWritePermission()) {
            return;
        }

        mThread = new HandlerThread("VCodeUpgradeThread");
        mThread.start();

        mHandler = new Handler(mThread.getLooper(), this);

        IntentFilter filter = new IntentFilter();

        mReceiver = new UpgradeReceiver();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        LogUtil.i(TAG, "registerReceiver");
    }

    /**
     * Each connectivity broadcast replaces any pending check. With Wi-Fi it schedules a new one
     * after nextInt(1,200,000) ms, for example 300,000 ms, which is 5 minutes; without Wi-Fi it
     * only cancels. It reaches mHandler through the singleton, which init sets before registering
     * this receiver.
     */
    private static class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                if (getInstance().checkNetworkOk()) {
                    int delay = new Random().nextInt(DELAY_CHECK_UPGRADE);
                    LogUtil.i(TAG, "schedule upgrade task in " + delay);
                    if (getInstance().mHandler.hasMessages(MSG_CHECK_UPGRADE)) {
                        getInstance().mHandler.removeMessages(MSG_CHECK_UPGRADE);
                    }
                    getInstance().mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, delay);
                } else {
                    LogUtil.i(TAG, "cancel upgrade task");
                    if (getInstance().mHandler.hasMessages(MSG_CHECK_UPGRADE)) {
                        getInstance().mHandler.removeMessages(MSG_CHECK_UPGRADE);
                    }
                }
            }
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static UpgradeManager instance = new UpgradeManager();
    }

}
