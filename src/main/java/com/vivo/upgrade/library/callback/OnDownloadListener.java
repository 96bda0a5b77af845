package com.vivo.upgrade.library.callback;

/**
 * 下载进度与结果回调
 */
public interface OnDownloadListener {

    /**
     * @param progress 下载进度
     */
    void onProgress(float progress);

    /**
     * @param code 下载结果码，0 表示成功
     * @param filePath 下载完成的安装包路径
     */
    void onApkDownload(int code, String filePath);
}
