/*
 * Routes the outcome of a downloaded-file hash check back into a BaseUpgrade. An empty result
 * means the check failed, and the upgrade prepares a new download with prepareUpgrade(false); a
 * non-empty hash goes to dealDownloadFileExist.
 */
package com.vivo.upgradelibrary.common.upgrade;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.Sha256Task;

/**
 * md5检查回调
 */
final class Md5CheckCallback implements Sha256Task.OnResultListener {

  final boolean upgradeOnFail;
  final BaseUpgrade upgrade;

  public Md5CheckCallback(BaseUpgrade upgrade) {
    this.upgrade = upgrade;
    this.upgradeOnFail = false;
  }

  @Override
  public final void onResult(String md5) {
    if (TextUtils.isEmpty(md5)) {
      LogUtils.info("BaseUpgrade", "doCheckBeforeDownload onMd5TaskCheckOver md5 is wrong");
      upgrade.prepareUpgrade(upgradeOnFail);
    } else {
      LogUtils.info("BaseUpgrade", "doCheckBeforeDownload onMd5TaskCheckOver md5 is right");
      upgrade.dealDownloadFileExist(md5);
    }
  }

}
