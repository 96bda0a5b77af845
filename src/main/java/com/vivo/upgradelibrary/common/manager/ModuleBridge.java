package com.vivo.upgradelibrary.common.manager;

import android.app.Application;
import android.content.Context;

import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.common.interfaces.ICountryCode;
import com.vivo.upgradelibrary.common.interfaces.IIdentifierInter;
import com.vivo.upgradelibrary.common.interfaces.OnInstallCallback;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.api.ParamsCipher;
import com.vivo.upgradelibrary.common.manager.api.DeviceInfoProvider;
import com.vivo.upgradelibrary.common.manager.api.UrlProvider;
import com.vivo.upgradelibrary.common.manager.api.StatsListener;
import com.vivo.upgradelibrary.common.manager.api.TextProcessor;
import com.vivo.upgradelibrary.common.ui.UiCallback;
import com.vivo.upgradelibrary.common.upgrade.BaseUpgrade;
import com.vivo.upgradelibrary.common.upgrade.UpgradeHost;
import com.vivo.upgradelibrary.common.install.InstallController;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 模块的上下文和依赖集合
 *
 */
public final class ModuleBridge {

  private Application context;
  private String appKey;

  private OnInstallCallback installCallback;
  private IIdentifierInter identifier;
  private UiCallback taskCallback;
  private UrlProvider urlProvider;
  private InstallController dialogListener;
  private UpgradeHost deviceInfo;
  private TextProcessor textProcessor;
  private Class<? extends DeviceInfoProvider> reporterClass;
  private Class<? extends UpdateHandler<AppUpdateInfo>> updateHandlerClass;
  private Class<? extends AppUpdateInfo> infoClass;

  private HashMap<Integer, Class<? extends BaseUpgrade>> moduleClasses;
  private ICountryCode countryCode;
  private int version;
  private String appId;
  private StatsListener statsProvider;
  private ParamsCipher cipher;

  private ModuleBridge() {
  }

  /**
   * Process-wide singleton that holds the host app's context and the pluggable collaborators the
   * library calls into.
   */
  public static ModuleBridge getInstance() {
    return ModuleBridgeHolder.getInstance();
  }

  /**
   * @description 更新信息实体类
   */
  public final void setInfoClass(Class<? extends AppUpdateInfo> clazz) {
    infoClass = clazz;
  }

  /**
   * @description 设备信息上报
   */
  public final void setReporterClass(Class<? extends DeviceInfoProvider> clazz) {
    reporterClass = clazz;
  }

  /**
   * @description 升级关联app
   */
  public final boolean initialize(Application application) {
    context = application;

    // Package info must load first, because path building later reads the package name and source
    // dir from it.
    final PackageInfoManager packageInfoHolder = PackageInfoManager.PackageInfoHolder.getInstance();
    boolean isLoad = packageInfoHolder.loadPackageInfo(application);
    if (!isLoad) {
      return false;
    }

    PathManager.PathManagerHolder.getInstance().setContext(application);
    SystemUtils.updateTalkBackState(application);
    return true;
  }

  public final void setAppKey(String str) {
    appKey = str;
  }

  /**
   * @description 安装回调
   */
  public final void setInstallCallback(OnInstallCallback c) {
    installCallback = c;
  }

  /**
   * A newly set callback is dismissed at once, so it starts with nothing shown.
   */
  public final void setTaskCallback(UiCallback c) {
    taskCallback = c;
    if (taskCallback != null) {
      taskCallback.dismiss();
    }

  }

  public final void setUrlProvider(UrlProvider c) {
    urlProvider = c;
  }

  /**
   * @param identifier
   * @description 标识提供器
   */
  public final void setIdentifier(IIdentifierInter identifier) {
    // A null identifier becomes an EmptyIdentifier, so getIdentifier never returns null after this
    // setter has run.
    if (identifier == null) {
      this.identifier = new EmptyIdentifier(this);
    } else {
      this.identifier = identifier;
    }
  }

  /**
   * @description 设备信息
   */
  public final void setDeviceInfo(UpgradeHost info) {
    // A null argument is ignored and the previous device info is kept.
    if (info != null) {
      deviceInfo = info;
    }
  }

  /**
   * @description 文本加解密
   */
  public final void setTextProcessor(TextProcessor processor) {
    textProcessor = processor;
  }

  /**
   * @param clazz type must be {@link BaseUpgrade}
   * @description 升级模块设置
   */
  public final void setModuleClasses(HashMap<Integer, Class<? extends BaseUpgrade>> clazz) {
    moduleClasses = clazz;
  }

  /**
   * @description 国家码提供者
   */
  public final void setCountryCode(ICountryCode c) {
    countryCode = c;
  }

  /**
   * The version stays 0 until this is called.
   */
  public final void setDefaultVersion() {
    version = 10000420;
  }

  /**
   * @return the library's version
   * @description get the version
   */
  public final int getVersion() {
    return version;
  }

  /**
   * @description 产品id
   */
  public final void setAppId(String appId1) {
    appId = appId1;
  }

  public final void setCipher(ParamsCipher cipher) {
    this.cipher = cipher;
  }

  public static final class ModuleBridgeHolder {
    private static ModuleBridge instance = new ModuleBridge();

    public static ModuleBridge getInstance() {
      return instance;
    }
  }

  /**
   * @description application
   */
  public final Context getContext() {
    // Prefers the application context when one exists, falling back to the stored object, which
    // may be null before initialize.
    if (context != null && context.getApplicationContext() != null) {
      return context.getApplicationContext();
    }
    return context;
  }

  public final OnInstallCallback getInstallCallback() {
    return installCallback;
  }

  /**
   * @description device identifiers.
   */
  public final IIdentifierInter getIdentifier() {
    return identifier;
  }

  /**
   * @description get the callback.
   */
  public final UiCallback getTaskCallback() {
    // Created lazily, so callers always get a non-null callback even when none was set.
    if (taskCallback == null) {
      taskCallback = new NoopTaskCallback(this);
    }
    return taskCallback;
  }

  public final UrlProvider getUrlProvider() {
    return urlProvider;
  }

  /**
   * @description the url the upgrade query is sent to
   */
  public final String getUpgradeUrl() {
    // Without a URL provider, the result is an empty string instead of null.
    return urlProvider == null ? "" : urlProvider.getUpgradeUrl(context);
  }

  /**
   * @return the url the statistics reports are sent to
   */
  public final String getReportUrl() {
    return urlProvider == null ? "" : urlProvider.getReportUrl(context);
  }

  /**
   * @description get the device info
   */
  public final UpgradeHost getDeviceInfo() {
    return deviceInfo;
  }

  /**
   * @return the text processor
   * @description get the text processor
   */
  public final TextProcessor getTextProcessor() {
    // Created lazily; the fallback returns empty strings for every operation.
    if (textProcessor == null) {
      textProcessor = new EmptyTextProcessor(this);
    }
    return textProcessor;
  }

  /**
   * @return the update handler instance
   * @description init the update handler
   */
  public final UpdateHandler<AppUpdateInfo> createUpdateHandler() {
    UpdateHandler<AppUpdateInfo> handler = null;
    try {
      Constructor<? extends UpdateHandler<AppUpdateInfo>> constructor =
          updateHandlerClass.getDeclaredConstructor();
      handler = constructor.newInstance();
    } catch (Throwable e) {
      LogUtils.error("ModuleBridgeManager", "Exception:" + e, e);
    }
    return handler;
  }

  /**
   * @return the install controller
   * @description get the install controller
   */
  public final InstallController getDialogListener() {
    return dialogListener;
  }

  /**
   * @return the reporter instance
   * @description init the reporter
   */
  public final DeviceInfoProvider createReporter() {
    DeviceInfoProvider provider = null;
    try {
      Constructor<? extends DeviceInfoProvider> constructor =
          reporterClass.getDeclaredConstructor();
      provider = constructor.newInstance();
    } catch (Throwable e) {
      LogUtils.error("ModuleBridgeManager", "Exception:" + e, e);
      provider = new NoopReporter(this);
    }
    return provider;
  }

  /**
   * @param dialog - install controller
   * @description set the install controller
   */
  public final void setDialogListener(InstallController dialog) {
    dialogListener = dialog;
  }

  /**
   * @return the update result info instance
   * @description init update result info
   */
  public final AppUpdateInfo createUpdateInfo() {
    AppUpdateInfo info = null;
    try {
      Constructor<? extends AppUpdateInfo> constructor = infoClass.getDeclaredConstructor();
      info = constructor.newInstance();
    } catch (Throwable e) {
      LogUtils.error("ModuleBridgeManager", "Exception:" + e, e);
    }
    return info;
  }

  /**
   * @param clazz the update handler class
   * @description set the update handler class
   */
  public final void setUpdateHandlerClass(Class<? extends UpdateHandler<AppUpdateInfo>> clazz) {
    updateHandlerClass = clazz;
  }

  /**
   * @return the modules class
   * @description get the modules
   */
  public final HashMap<Integer, Class<? extends BaseUpgrade>> getModuleClasses() {
    return moduleClasses;
  }

  /**
   * @return the country code
   * @description get the country code
   */
  public final ICountryCode getCountryCode() {
    return countryCode;
  }

  /**
   * @return the product id
   * @description get the app id
   */
  public final String getAppId() {
    return appId;
  }

  /**
   * @return the stats listener
   * @description get stats listener
   */
  public final StatsListener getStatsProvider() {
    // Created lazily so the getter never returns null.
    if (statsProvider == null) {
      statsProvider = new NoopStatsListener(this);
    }
    return statsProvider;
  }

  public final ParamsCipher getCipher() {
    return cipher;
  }
}
