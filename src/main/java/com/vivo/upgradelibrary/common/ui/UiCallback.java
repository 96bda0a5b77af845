/*
 * Declares the screen-facing hooks the upgrade flow calls: reporting events with ids, mode, type,
 * error code and version, running work through runOnUi, showing upgrade, download and message
 * dialogs in several argument forms, and dismissing them.
 */
package com.vivo.upgradelibrary.common.ui;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;

public interface UiCallback {

  /**
   * mapParams carries extra key-value pairs beyond the fixed fields.
   */
  void reportEvent(String categoryId, String eventId, String mode, String type, String errorCode,
      String appVersion, Map<String, String> mapParams);

  void runOnUi(Runnable runnable);

  void showDownloadDialog(String path, AppUpdateInfo appUpdateInfo, String path2,
      String versionCode);

  void showMessage(String path, String description);

  void showUpgradeDialog(String appPath, AppUpdateInfo appUpdateInfo);

  void showUpgradeDialogWithTip(String appPath, AppUpdateInfo appUpdateInfo, String tips);

  void showUpgradeDialogWithTips(String path, AppUpdateInfo path2, String tips,
      String versionCode);

  void showUpgradeDialogWithOptions(String path, AppUpdateInfo path2, boolean versionCode,
      String tips, String description);

  void showMessageWithTitle(String path, String title, String description);

  void dismiss();
}
