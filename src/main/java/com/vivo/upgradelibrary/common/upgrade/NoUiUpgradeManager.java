/*
 * Starts a download without UI for a package whose update info is already cached, once a series of
 * checks has passed in a fixed order. The first failing check reports its code and stops the run,
 * and codes reach the listener through DownloadResultRunnable on the main looper. When every check
 * passes, the package is locked in ConfigRegistry and an upgrade is built by UpgradeFactory and
 * started. The listener goes to that upgrade's builder, and nothing is reported here on success.
 */
package com.vivo.upgradelibrary.common.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.chain.app.AppRequestManager;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 升级模块
 */
public final class NoUiUpgradeManager {

  private Handler mainHandler = new Handler(Looper.getMainLooper());

  public static final class NoUiUpgradeManagerHolder {
    private static NoUiUpgradeManager instance = new NoUiUpgradeManager();

    public static NoUiUpgradeManager getInstance() {
      return instance;
    }
  }

  public static NoUiUpgradeManager getInstance() {
    return NoUiUpgradeManagerHolder.getInstance();
  }

  private NoUiUpgradeManager() {

  }

  /**
   * 不显示UI，开始下载
   *
   * @param appPackageName appPackageName
   * @param listener 下载回调接口
   * @param isComplete 为false时将补丁更新改为全量更新
   * @param isSilent 是否是静默
   */
  public final void startNoUiDownload(String appPackageName,
      OnDownloadListener listener,
      boolean isComplete,
      boolean isSilent) {
    LogUtils.info("NoUiUpgradeManager", "doDownloadProgress");
    // Codes in check order: 1 empty name, 2 no network, 3 missing network permission or
    // unreachable external storage, 10 unusable path, 4 no cached info, 5 query in progress, 6
    // registry default of 50, and 10 again if no upgrade could be created.
    if (TextUtils.isEmpty(appPackageName)) {
      notifyDownloadResult(listener, 1, null);
      return;
    }

    Context context = ModuleBridge.getInstance().getContext();
    boolean hasNet = NetworkUtils.isNetworkConnected(context);
    if (!hasNet) {
      notifyDownloadResult(listener, 2, null);
      return;
    }

    if (!DeviceRegionUtils.hasBasicNetworkPermission()) {
      notifyDownloadResult(listener, 3, null);
      return;
    }
    PathManager pathManager = PathManager.getInstance();
    // An external path is rejected unless external storage can be accessed.
    if (pathManager.isPathExternal() && !DeviceRegionUtils.canAccessExternalStorage()) {
      notifyDownloadResult(listener, 3, null);
      return;
    }
    if (!pathManager.isPathUsable()) {
      notifyDownloadResult(listener, 10, null);
      return;
    }

    AppRequestManager appInfo = AppRequestManager.getInstance();
    AppUpdateInfo updateInfo = appInfo.getAppInfoCache().get(appPackageName);
    if (null == updateInfo) {
      notifyDownloadResult(listener, 4, null);
      return;
    }
    // This conversion runs before the query and registry checks, so the info stays converted even
    // when code 5 or 6 is then reported.
    if (!isComplete) {
      // 把服务端传递回来的补丁更新状态改为全量更新
      pathManager.convertPatchToApk(updateInfo);
    }

    if (appInfo.isQueryRunning()) {
      notifyDownloadResult(listener, 5, null);
      return;
    }
    ConfigRegistry configRegistry = ConfigRegistry.getInstance();
    if ((configRegistry.getDefaultValue(appPackageName) == 50)) {
      notifyDownloadResult(listener, 6, null);
      return;
    }

    // 开始下载

    // 设置app合成状态锁，禁止检测
    configRegistry.setEnabled(appPackageName, false);

    // The tag is "1" for a silent request and "0" otherwise. The builder's level stays
    // LEVEL_NO_UI, so the factory picks the class registered under 100.
    BaseUpgrade.UpgradeBuilder builder = new BaseUpgrade.UpgradeBuilder(
        ModuleBridge.getInstance().getContext());
    builder.setDownloadListener(listener)
        .setAppUpdateInfo(updateInfo)
        .setTag(isSilent ? "1" : "0");
    // The module class map only matters on the factory's first creation.
    UpgradeFactory upgradeFactory = UpgradeFactory
        .getInstance(ModuleBridge.getInstance().getModuleClasses());
    BaseUpgrade upgrade = upgradeFactory.createUpgrade(builder);
    // Registered as the current upgrade; a null upgrade keeps the earlier one.
    ModuleBridge.getInstance().setDeviceInfo(upgrade);
    if (upgrade != null) {
      upgrade.startUpgrade();
    } else {
      // Releases the lock taken above, since no upgrade exists to release it through stopUpgrade.
      configRegistry.setEnabled(appPackageName, true);
      notifyDownloadResult(listener, 10, null);
    }
  }


  /**
   * Always logs the result, then does nothing for a null listener; otherwise the callback runs
   * later on the main thread.
   */
  private void notifyDownloadResult(OnDownloadListener listener,
      int code, String filePath) {
    LogUtils.info("NoUiUpgradeManager", "download result, code: "
        + code + ", filePath:" + filePath);
    if (null == listener) {
      return;
    }
    mainHandler.post(new DownloadResultRunnable(this, listener, code, filePath));
  }
}
