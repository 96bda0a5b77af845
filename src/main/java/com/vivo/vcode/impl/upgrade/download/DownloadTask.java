package com.vivo.vcode.impl.upgrade.download;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.UpgradeInfo;
import com.vivo.vcode.impl.upgrade.UpgradeException;
import com.vivo.vcodecommon.Md5Utils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the VCodeImpl apk to the target file on the calling thread.
 * Status codes: 0 done, 3 the file cannot be written (no space), 4 the server or the network
 * failed, 5 cancelled by the listener, 9 the file does not match the upgrade info.
 */
public class DownloadTask {
    private static final String TAG = RuleUtil.genTag(DownloadTask.class);
    private static final int TIMEOUT = 15 * 1000;

    private final Context mContext;
    private final String mUrl;
    private final UpgradeInfo mUpgradeInfo;
    private final String mTargetFilePath;
    private final DownloadListener mListener;

    private DownloadTask(DownloadTaskBuilder builder) {
        mContext = builder.mContext;
        mUrl = builder.mUrl;
        mUpgradeInfo = builder.mUpgradeInfo;
        mTargetFilePath = builder.mTargetFilePath;
        mListener = builder.mListener;
    }

    /**
     * @throws UpgradeException with status 3 or 4 when the download cannot go on
     */
    public void execute() throws UpgradeException {
        // Statuses 3 and 4 leave by exception; onFinish is called only with 0, 5 or 9.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mTargetFilePath)) {
            throw new UpgradeException(4, "no url or target file");
        }
        File target = new File(mTargetFilePath);
        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new UpgradeException(4, "response code " + code);
            }
            // getContentLengthLong is -1 when the server sends no length; the upgrade info's size
            // then stands in for the space check and progress.
            long total = conn.getContentLengthLong();
            if (total <= 0 && mUpgradeInfo != null) {
                total = mUpgradeInfo.fileSize;
            }
            File parent = target.getParentFile();
            // The space check runs only with a known size; without one, a full disk shows up as a
            // write IOException and is reported as 4.
            if (parent != null && total > 0 && parent.getUsableSpace() < total) {
                throw new UpgradeException(3, "no left space for " + total);
            }
            input = conn.getInputStream();
            try {
                output = new FileOutputStream(target);
            } catch (IOException e) {
                throw new UpgradeException(3, "can't write " + target + ": " + e.getMessage());
            }
            byte[] buffer = new byte[8192];
            long now = 0;
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                now += len;
                if (mListener != null) {
                    mListener.onProgress(now, total);
                    // Checked after each chunk of up to 8192 bytes, so at most one chunk is
                    // written after cancellation is requested.
                    if (mListener.isCancelled()) {
                        LogUtil.i(TAG, "download cancelled at " + now);
                        // The output is closed and nulled first, so the finally block does not
                        // close it again and the partial file is gone before onFinish(5).
                        IoUtil.closeQuietly(output);
                        output = null;
                        target.delete();
                        finish(5);
                        // Returning skips verification; finally still closes the input and
                        // disconnects.
                        return;
                    }
                }
            }
        } catch (IOException e) {
            throw new UpgradeException(4, "download error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(input);
            IoUtil.closeQuietly(output);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs after finally has closed the output, so the length and MD5 cover every written
        // byte.
        finish(matches(target) ? 0 : 9);
    }

    /**
     * The size and MD5 given by the upgrade info must both match.
     */
    private boolean matches(File file) {
        // Without upgrade info nothing can be checked, so the file counts as a mismatch (9).
        if (mUpgradeInfo == null) {
            return false;
        }
        // A size of 0 or less skips the length check; the MD5 is compared in every case.
        if (mUpgradeInfo.fileSize > 0 && file.length() != mUpgradeInfo.fileSize) {
            LogUtil.w(TAG, "size mismatch " + file.length() + " != " + mUpgradeInfo.fileSize);
            return false;
        }
        String md5 = Md5Utils.calculateMdFive(file);
        // A null MD5 on either side fails the match; case is ignored.
        return md5 != null && md5.equalsIgnoreCase(mUpgradeInfo.md5);
    }

    private void finish(int status) {
        if (mListener != null) {
            mListener.onFinish(status, mTargetFilePath);
        }
    }

    public static class DownloadTaskBuilder {
        private final Context mContext;
        private final String mUrl;
        private UpgradeInfo mUpgradeInfo;
        private String mTargetFilePath;
        private DownloadListener mListener;

        public DownloadTaskBuilder(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        public DownloadTaskBuilder setUpgradeInfo(UpgradeInfo upgradeInfo) {
            mUpgradeInfo = upgradeInfo;
            return this;
        }

        public DownloadTaskBuilder setTargetFilePath(String targetFilePath) {
            mTargetFilePath = targetFilePath;
            return this;
        }

        public DownloadTaskBuilder setListener(DownloadListener listener) {
            mListener = listener;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
