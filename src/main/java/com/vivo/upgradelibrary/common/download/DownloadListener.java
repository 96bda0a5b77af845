/*
 * Callbacks a download task sends to its owner for preparation progress, success with a file path,
 * cancellation and failure.
 */
package com.vivo.upgradelibrary.common.download;

public interface DownloadListener {
    void onDownloadSuccess(String filePath);

    void onDownloadCancel();

    void prepareDownload(float progress);

    void onDownloadFailed(DownloadState state);
}
