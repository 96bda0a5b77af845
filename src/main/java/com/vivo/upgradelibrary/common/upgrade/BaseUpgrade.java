/*
 * Shared core of an upgrade run for one package. The constructor copies settings out of an
 * UpgradeBuilder. startUpgrade raises the registry's high limit for the package to 70, then either
 * asks the subclass to prepare a download or checks an already downloaded file through
 * Md5CheckCallback. startDownload queues a retrying task keyed by package name with this object as
 * progress and result listener. State changes reach the state callback on the main thread through
 * UpgradeStateRunnable. Several install and download steps are empty overridable hooks, and
 * prepareUpgrade from UpgradeHost is left to subclasses.
 */
package com.vivo.upgradelibrary.common.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.download.BaseDownloadTask;
import com.vivo.upgradelibrary.common.download.DownloadListener;
import com.vivo.upgradelibrary.common.download.DownloadManager;
import com.vivo.upgradelibrary.common.download.DownloadTask;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.upmode.UpGradeState;
import com.vivo.upgradelibrary.upmode.UpgradeStateCallBack;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public abstract class BaseUpgrade implements BaseDownloadTask.ProgressListener, DownloadListener,
    UpgradeHost {

  protected Context context;
  protected AppUpdateInfo appUpdateInfo;
  protected String packageName;
  private int level;
  private OnUpgradeButtonOnClickListener buttonListener;
  protected OnExitApplicationCallback exitCallback;
  private UpgradeStateCallBack stateCallback;
  /**
   * Bound to the main looper, so posted state callbacks run on the UI thread whatever thread
   * reports the state.
   */
  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  protected OnDownloadListener downloadListener;
  protected String tag;

  public static final long DEFAULT_ANNOUNCE_TIME_INTERVAL = 2 * 1000;
  // 正常检查更新
  public static final int LEVEL_NORMAL_UPGRADE = 1;
  // 静默下载后通知栏提示更新
  public static final int LEVEL_SLIENT_DOWNLOAD_AND_NOTIFY_UPGRADE = 2;
  // 强制升级
  public static final int LEVEL_FORCE_UPGRADE = 3;
  // 位置状态
  public static final int LEVEL_NONE = 0xFFFFFFFF;
  // 后台下载成功后自动退出应用并安装
  public static final int LEVEL_SLIENT_DOWNLOAD_AND_EXIT_UPGRADE = 7;
  // 后台下载成功后自动静默安装
  public static final int LEVEL_SLIENT_DOWNLOAD_AND_SLIENT_UPGRADE = 8;
  // 后台下载成功后自动静默安装
  public static final int LEVEL_SILENT_UPGRADE_IN_INTERNAL = 9;
  // wifi 环境强制升级
  public static final int LEVEL_WIFI_FORCE_UPGRADE = 6;
  // 没有UI 界面
  public static final int LEVEL_NO_UI = 100;
  public static final int LEVEL_HAND_UPGRADE = 5;

  /**
   * Reads each setting through the builder's static accessors. packageName comes from the update
   * info when that names a package; otherwise it comes from PackageInfoManager, so null info or an
   * empty name falls back to the host's package.
   */
  public BaseUpgrade(UpgradeBuilder builder) {
    LogUtils.debug("BaseUpgrade", "BaseUpgrade constructor");

    this.context = UpgradeBuilder.getContext(builder);
    this.appUpdateInfo = UpgradeBuilder.getAppUpdateInfo(builder);
    this.level = UpgradeBuilder.getLevel(builder);
    this.buttonListener = UpgradeBuilder.getButtonListener(builder);
    this.exitCallback = UpgradeBuilder.getExitCallback(builder);
    this.stateCallback = UpgradeBuilder.getStateCallback(builder);
    this.downloadListener = UpgradeBuilder.getDownloadListener(builder);
    this.tag = UpgradeBuilder.getTag(builder);
    if ((null != this.appUpdateInfo) && !TextUtils
        .isEmpty(this.appUpdateInfo.getPkgName())) {
      this.packageName = this.appUpdateInfo.getPkgName();
    } else {
      this.packageName = PackageInfoManager.getInstance().getPackageName();
    }
  }

  /**
   * Collects constructor input. Only the update info, download listener and tag have setters here;
   * tag starts as "" and showDialog as true.
   */
  public static class UpgradeBuilder {

    private Context context;
    private AppUpdateInfo appUpdateInfo;
    private int level;
    private OnUpgradeButtonOnClickListener buttonListener;
    private OnExitApplicationCallback exitCallback;
    private UpgradeStateCallBack stateCallback;
    private OnDownloadListener downloadListener;
    private String tag;
    private boolean showDialog = true;

    /**
     * Returned by the instance getLevel and fixed at LEVEL_NO_UI (100), which is the key
     * UpgradeFactory uses to choose the class.
     */
    private int defaultLevel = BaseUpgrade.LEVEL_NO_UI;

    public UpgradeBuilder(Context context) {
      this.context = context;
      this.tag = "";
    }

    public static Context getContext(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.context;
    }

    public static AppUpdateInfo getAppUpdateInfo(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.appUpdateInfo;
    }

    /**
     * Reads the level field, unlike the instance getLevel, which returns defaultLevel.
     */
    public static int getLevel(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.level;
    }

    public static OnUpgradeButtonOnClickListener getButtonListener(
        UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.buttonListener;
    }

    public static OnExitApplicationCallback getExitCallback(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.exitCallback;
    }

    public static UpgradeStateCallBack getStateCallback(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.stateCallback;
    }

    public static OnDownloadListener getDownloadListener(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.downloadListener;
    }

    public static String getTag(UpgradeBuilder upgradeBuilder) {
      return upgradeBuilder.tag;
    }

    public final UpgradeBuilder setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
      this.appUpdateInfo = appUpdateInfo;
      return this;
    }

    public final int getLevel() {
      return defaultLevel;
    }

    public final UpgradeBuilder setDownloadListener(
        OnDownloadListener onDownloadListener) {
      this.downloadListener = onDownloadListener;
      return this;
    }

    public final UpgradeBuilder setTag(String tag) {
      this.tag = tag;
      return this;
    }
  }

  @Override
  public AppUpdateInfo getAppupdateInfo() {
    return this.appUpdateInfo;
  }


  /**
   * Builds a retrying download for the current update info; moveToBackground sets the silent flag
   * and tag becomes the manual source. The task is filed under packageName, the same key
   * cancelDownload uses.
   */
  public final void startDownload(boolean moveToBackground, String tag) {
    BaseDownloadTask task = new BaseDownloadTask.Builder(new DownloadTask())
        .setUpdateInfo(appUpdateInfo)
        .setProgressListener(this)
        .setSilent(moveToBackground)
        .setListener(this)
        .enableRetry()
        .setManualSource(tag)
        .build();
    DownloadManager.getInstance().addTask(packageName, task);
  }


  public void cancelDownload() {
    DownloadManager.getInstance().cancelTask(packageName);
  }

  /**
   * Gate checked first by startUpgrade; returning false from an override stops the upgrade before
   * the registry limit is changed.
   */
  public boolean checkCanContinueUpgrade() {
    return true;
  }

  /**
   * This and the other empty methods below do nothing here; subclasses override the ones their
   * mode needs.
   */
  public void switchDownloadToBack() {

  }

  public void dealNoneNetWorkBeforeDownload() {

  }

  public void download(boolean flag) {

  }

  /**
   * Turns the stored update info from a patch update into a full package update through
   * PathManager.
   */
  public void setComplateModeDownload() {
    PathManager manager = PathManager.getInstance();
    manager.convertPatchToApk(appUpdateInfo);
  }

  public void startUpgrade() {
    if (!checkCanContinueUpgrade()) {
      return;
    }
    // A null update info ends the run quietly, with no state callback.
    if (null == appUpdateInfo) {
      return;
    }
    // 检测结束，升级开始，此时不可升级，限制提升到70
    ConfigRegistry registry = ConfigRegistry.getInstance();
    registry.setHighLimit(packageName, 70);

    // 判断文件是否已经下载，若下载，验证下hash，根据情况安装,失败则重新下载
    PathManager manager = PathManager.getInstance();
    // With no file, prepareUpgrade(false) starts a fresh download. With a file, its hash is
    // checked and Md5CheckCallback either prepares a new download or passes the hash to
    // dealDownloadFileExist.
    if (!manager.isFileDownloaded(packageName)) {
      LogUtils.info("BaseUpgrade", "startUpgrade,file do not exists");
      // 准备开始下载
      prepareUpgrade(false);
    } else {
      // 校验下载apk 的mad5
      PathManager.getInstance()
          .checkDownloadedFile(packageName, appUpdateInfo, new Md5CheckCallback(this));
    }
  }

  public void installByorder(String filePath) {

  }

  public void dealDownloadFileExist(String md5) {

  }

  public void installWhenFileExist(String filePath) {

  }

  public void installAfterDownload(String filePath) {

  }

  public void stopUpgrade() {
    LogUtils.info("BaseUpgrade", "stopUpgrade");
    // 合成终止，允许检测，允许升级
    ConfigRegistry registry = ConfigRegistry.getInstance();
    // Undoes the setEnabled(false) lock that NoUiUpgradeManager sets before starting, then cancels
    // the download queued under packageName.
    registry.setEnabled(packageName, true);
    cancelDownload();
  }

  public OnUpgradeButtonOnClickListener getOnUpgradeButtonOnClickListener() {
    return this.buttonListener;
  }

  public OnExitApplicationCallback getExitApplicationCallback() {
    return this.exitCallback;
  }

  /**
   * Dropped when no state callback was given; otherwise the state is delivered later on the main
   * thread, not during this call.
   */
  public void callBackUpgradeState(UpGradeState state) {
    if (null != stateCallback) {
      mainHandler.post(new UpgradeStateRunnable(this, state));
    }
  }

  public int getUpgradeLevel() {
    return 0;
  }

  /**
   * Static accessor that lets UpgradeStateRunnable read the private callback field.
   */
  public static UpgradeStateCallBack getStateCallback(BaseUpgrade upgrade) {
    return upgrade.stateCallback;
  }
}
