/*
 * Holds the tracker's process-wide configuration flags and runs the SDK start-up sequence. The
 * constructor publishes the instance through a static field so that other classes, such as
 * TrackerImpl, can read the flags through getInstance(). It also resolves this app's module id
 * once. init sets up process type, configuration, module ids, crypto, day tracking and the
 * reporting core in a fixed order, and initByComponent validates and registers further modules
 * afterwards. Setters write volatile flags that the getters read back, and several of them also
 * forward the change to other managers.
 */
package com.vivo.vcodeimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.cache.util.EventInfoHelper;
import app.quality.QualityManager;
import firstlaunch.EventIdsCallback;
import firstlaunch.FirstLaunchTracker;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.config.ConfigImmediate;
import com.vivo.vcodeimpl.config.ConfigLoader;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.OperationManager;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.exception.VCodeUncaughtExceptionHandler;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;

import crypto.EncryptUtil;
import app.date.AnotherDayManager;
import status.AieStatusBinder;
import lanlelor.LanleLorMonitor;

import java.util.ArrayList;

@Keep
public final class TrackerConfigImpl implements ITrackerConfig {
  private static final String TAG = RuleUtil.genTag(TrackerConfigImpl.class);

  /**
   * Holds the most recently constructed instance and stays null until a constructor runs, so every
   * caller of getInstance depends on construction having happened first.
   */
  @SuppressLint("StaticFieldLeak")
  private static TrackerConfigImpl sInstance;
  private final Context mContext;
  private final String mModuleId;
  private volatile boolean mTrackerEnabled = true;
  private volatile boolean mUseEip = false;
  private volatile boolean mPowerSavingEnabled = false;
  private volatile boolean mScreenEnabled = false;
  private volatile boolean mActivityDurationAutoStat = false;
  /**
   * Defaults to 30 s (30 * 1000 ms); setSessionTimeoutMillis stores whatever value it is given,
   * with no range check.
   */
  private long mSessionTimeoutMillis = 30 * 1000L;
  private final EventIdsCallback mFirstLaunchConfigListener;
  /**
   * Holds the same list reference passed to setFirstLaunchEvent, not a copy; it stays null until a
   * non-empty list is set.
   */
  private ArrayList<String> mFirstLaunchEvent;
  public TrackerConfigImpl(Context context) {
    sInstance = this;
    mContext = context;
    // The module id is read from this app's meta-data once, here; it is null if the entry is
    // missing or illegal.
    mModuleId = ModuleUtil.getMyModuleId(context);
    mFirstLaunchConfigListener = FirstLaunchTracker.getInstance();
  }

  /**
   * Tests bit number power of n by shifting it down and checking the remainder. For n = 2, power 0
   * gives 2 % 2 = 0 (false) and power 1 gives 1 % 2 = 1 (true). For a negative shifted value the
   * remainder is -1 or 0, so every bit reads as false.
   */
  private boolean result(int n, final int power) {
    return ((n >> power) % 2 == 1);
  }

  public static TrackerConfigImpl getInstance() {
    return sInstance;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public ArrayList<String> getFirstLaunchEvent() {
    return mFirstLaunchEvent;
  }

  public String getModuleId() {
    return mModuleId;
  }

  @Override
  public long getSessionTimeoutMillis() {
    return mSessionTimeoutMillis;
  }

  /**
   * Process detection runs first. AIE packages keep the original behaviour only in their main
   * process, and other apps go through checkProcess. Configuration is loaded next, before any
   * later step runs.
   */
  @Override
  public void init(long appKey, long appId, Context context) {
    TraceUtil.begin(TAG, "init");

    long time01 = System.currentTimeMillis();

    // 设置进程类型
    if (SystemUtil.isAIEPackage(context)) {
      SystemUtil.setUseOriginal(SystemUtil.isAIEMainProcess(context)); // aie保持原有逻辑
    } else {
      SystemUtil.checkProcess(context);
    }

    // 加载相关配置
    ConfigLoader.getInstance().load(context, true);

    // The crash handler is installed only outside test mode and only when the original behaviour
    // is not in use.
    if (!TestUtil.isTestMode() && !SystemUtil.isUseOriginal()) {
      VCodeUncaughtExceptionHandler.getInstance().init();
    }

    // moduleId
    long time0 = System.currentTimeMillis();
    // Module ids are initialised, and this step is timed, before the reporting core starts at
    // EventReportManager.init further down.
    ModuleIdManager.init();
    LogUtil.i(TAG, "moduleId init cost = " + (System.currentTimeMillis() - time0));

    FuseManager.getInstance().init();

    EncryptUtil.init();

    AnotherDayManager.getSharedInstance().init();
    VCodeUncaughtExceptionHandler.getInstance().registerAnotherDayListener();

    EventInfoHelper.init(appKey, appId);

    // If setUseEip(true) ran before init, the observer is registered here as well; setUseEip
    // itself registers or unregisters the observer whenever it is called.
    if (mUseEip) {
      LanleLorMonitor.getInstance().registerObserver();
    }

    long time1 = System.currentTimeMillis();
    EventReportManager.getInstance().init();
    LogUtil.i(TAG, "core init cost = " + (System.currentTimeMillis() - time1));

    DurationEvent.getInstance().init();

    QualityManager.getInstance().init();

    AieStatusBinder.getInstance().start();

    LogUtil.i(TAG, "init cost = " + (System.currentTimeMillis() - time01));

    // The immediate-config receivers are registered after the total init cost has been logged, so
    // their time is not included in it.
    ConfigImmediate.getInstance().registerImmeReceivers(context);

    TraceUtil.end(TAG, "init");
  }

  /**
   * Registers an extra module with the reporting core only when the record is non-null, has a
   * legal id and a non-empty version code, is not type 2 (no-net), and its id is not already among
   * the loaded ids. Each rejection is logged and returns without any effect.
   */
  @Override
  public void initByComponent(ModuleInfo moduleInfo) {
    if (moduleInfo == null) {
      LogUtil.e(TAG, "VCode core init module error! moduleInfo invalid!");
      return;
    }

    if (!RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
      LogUtil.e(TAG, "VCode core init module error! moduleInfo invalid!");
      return;
    }

    if (TextUtils.isEmpty(moduleInfo.getVersionCode())) {
      LogUtil.e(TAG, "VCode core init module error! moduleInfo invalid!");
      return;
    }

    if (moduleInfo.getType() == 2) {
      LogUtil.e(TAG, "vcode sdk not support no-net sdk yet!");
      return;
    }

    if (ModuleIdManager.getLoadedModuleIds() != null
        && ModuleIdManager.getLoadedModuleIds().contains(moduleInfo.getModuleId())) {
      LogUtil.i(TAG, "module " + moduleInfo.getModuleId() + " has init before!");
      return;
    }
    EventReportManager.getInstance().initModule(moduleInfo);
  }

  /**
   * Automatic duration stats report as enabled only while the tracker itself is enabled, whatever
   * setActivityDurationAutoStat last set.
   */
  @Override
  public boolean isActivityDurationAutoStatEnabled() {
    return mActivityDurationAutoStat && mTrackerEnabled;
  }

  @Override
  public boolean isFused() {
    return FuseManager.getInstance().isFusing();
  }

  @Override
  public boolean isPowerSavingEnabled() {
    if (mPowerSavingEnabled) {
      LogUtil.d(TAG, "isPowerSavingEnabled:true");
    }
    return mPowerSavingEnabled;
  }

  @Override
  public boolean isScreenEnabled() {
    if (mScreenEnabled) {
      LogUtil.d(TAG, "mScreenEnabled:true");
    }
    return mScreenEnabled;
  }

  @Override
  public boolean isTrackerEnabled() {
    if (!mTrackerEnabled) {
      LogUtil.d(TAG, "isTrackerEnabled:false");
    }
    return mTrackerEnabled;
  }

  public boolean isUseEip() {
    return mUseEip;
  }

  @Override
  public void setActivityDurationAutoStat(boolean enable) {
    mActivityDurationAutoStat = enable;
  }

  @Override
  public void setBatchParam(int batchNeedToReport, int maxLogLength) {
    OperationManager.getInstance().setBatchLimits(batchNeedToReport, maxLogLength);
  }

  @Override
  public void setCustomIdentifier(String userId, String pn_openId, String openTag,
      String sn, String imei, String androidId, String oaId, String vaId, String offId) {

  }

  /**
   * A null or empty list is rejected and the previous list is kept. Otherwise the first-launch
   * tracker is notified before the list is stored.
   */
  @Override
  public void setFirstLaunchEvent(ArrayList<String> eventIds) {
    if (eventIds == null || eventIds.size() <= 0) {
      LogUtil.w(TAG, "setFirstLaunchEvent invalid params");
      return;
    }
    if (mFirstLaunchConfigListener != null) {
      mFirstLaunchConfigListener.onEventIdsReceived(eventIds);
    }
    mFirstLaunchEvent = eventIds;
  }

  /**
   * Only true has an effect; passing false never clears an overseas setting made earlier.
   */
  @Override
  public void setOverSea(boolean isOversea) {
    if (isOversea) {
      SystemUtil.setOverSea();
    }
  }

  /**
   * Bit 0 of flag drives screen tracking and bit 1 drives power saving, so flag 3 enables both and
   * flag 2 enables only power saving. See result for how negative flags behave.
   */
  @Override
  public void setPowerModule(int flag) {
    mScreenEnabled = result(flag, 0);
    mPowerSavingEnabled = result(flag, 1);
  }

  @Override
  public void setSessionTimeoutMillis(long millis) {
    this.mSessionTimeoutMillis = millis;
  }

  @Override
  public void setTrackerEnable(boolean enable) {
    this.mTrackerEnabled = enable;
  }

  /**
   * The observer is registered or unregistered at once, so the change takes effect whether or not
   * init has run.
   */
  @Override
  public void setUseEip(boolean isUseEip) {
    this.mUseEip = isUseEip;
    if (this.mUseEip) {
      LanleLorMonitor.getInstance().registerObserver();
    } else {
      LanleLorMonitor.getInstance().unregisterObserver();
    }
  }
}
