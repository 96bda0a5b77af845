package com.vivo.vcode.impl.upgrade.download;

/**
 * Progress and end of one apk download.
 */
public interface DownloadListener {

    /**
     * @param status 0 when the apk was written to apk; otherwise a DownloadTask status code
     * @param apk    the downloaded file's path
     */
    void onFinish(int status, String apk);

    /**
     * totalDownload is 0 or less when neither the response nor the upgrade info gave a size.
     */
    void onProgress(long nowDownload, long totalDownload);

    /**
     * Asked between chunks; true stops the download.
     */
    boolean isCancelled();
}
