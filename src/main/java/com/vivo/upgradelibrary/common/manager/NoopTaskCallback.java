/*
 * Do-nothing UI callback that ModuleBridge.getTaskCallback creates and caches when no callback was
 * set. Callers can then show dialogs, show messages and report events without checking for null.
 * Every method ignores its arguments, so nothing is shown and no event is recorded.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.common.ui.UiCallback;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;

final class NoopTaskCallback implements UiCallback {
  final ModuleBridge owner;

  public NoopTaskCallback(ModuleBridge owner) {
    this.owner = owner;
  }

  /**
   * The runnable is dropped, not executed, so code that waits for it to run will see nothing
   * happen.
   */
  @Override
  public final void runOnUi(Runnable runnable) {
  }

  @Override
  public final void showUpgradeDialog(String api, AppUpdateInfo info) {
  }

  @Override public final void showUpgradeDialogWithTip(String api, AppUpdateInfo info,
      String tip) {
  }

  @Override public final void showUpgradeDialogWithTips(String api, AppUpdateInfo info,
      String tip1, String tip2) {
  }

  @Override public final void showUpgradeDialogWithOptions(String api, AppUpdateInfo info,
      boolean history, String positive, String negative) {
  }

  @Override public final void showDownloadDialog(String api, AppUpdateInfo info,
      String positive, String negative) {
  }

  @Override public final void showMessage(String api, String msg) {
  }

  @Override public final void showMessageWithTitle(String api, String title, String msg) {
  }

  @Override
  public final void dismiss() {
  }

  @Override
  public final void reportEvent(String eventId, String event, String eventType, String eventCode,
      String eventValue, String userId, Map<String, String> params) {
  }
}
