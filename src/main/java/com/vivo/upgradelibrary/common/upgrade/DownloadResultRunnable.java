/*
 * Carries one download result to an OnDownloadListener. NoUiUpgradeManager posts it to the main
 * looper, so onApkDownload runs there with the stored code and path.
 */
package com.vivo.upgradelibrary.common.upgrade;

import com.vivo.upgrade.library.callback.OnDownloadListener;

final class DownloadResultRunnable implements Runnable {

  final int code;
  final OnDownloadListener listener;
  final String filePath;
  final NoUiUpgradeManager owner;

  public DownloadResultRunnable(NoUiUpgradeManager owner,
      OnDownloadListener listener, int code, String filePath) {
    this.owner = owner;
    this.listener = listener;
    this.code = code;
    this.filePath = filePath;
  }

  @Override
  public final void run() {
    listener.onApkDownload(code, filePath);
  }
}
