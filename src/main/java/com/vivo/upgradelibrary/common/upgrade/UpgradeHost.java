package com.vivo.upgradelibrary.common.upgrade;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public interface UpgradeHost {
  /**
   * 返回AppUpdateInfo实例
   *
   * @return AppUpdateInfo
   */
  AppUpdateInfo getAppupdateInfo();

  /**
   * 准备升级 下载或者 直接安装
   *
   * @param isFileExists 文件是否存在，用来决定是否重新下载还是直接安装
   */
  void prepareUpgrade(boolean isFileExists);
}
