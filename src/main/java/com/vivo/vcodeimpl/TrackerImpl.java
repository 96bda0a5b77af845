/*
 * Receives tracking calls from the public API and routes them into the reporting core. The three
 * event handlers share one pipeline. Each first checks that reporting is open and resolves the
 * event's ModuleInfo through ModuleIdManager. It then records the trigger for quality stats and
 * the first-launch listener and mirrors the event to PCConnUtil, and passes it to
 * EventReportManager only if isOk2Call allows it. Lifecycle callbacks toggle quick reporting and
 * activity duration, while account and kill callbacks forward to their own trackers; those
 * callbacks read flags from TrackerConfigImpl.getInstance(), which must already have been
 * constructed.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.Keep;

import firstlaunch.FirstLaunchTracker;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.OperationManager;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;

import java.util.Map;

import ae.AccountEventTracker;
import app.quality.QualityManager;
import app.logging.FrequencyLimiter;
import killprocess.ProcessKillHandler;
import debug.DebugLogger;
import eventtrigger.EventTriggerListener;

@Keep
public final class TrackerImpl implements ITracker {
  private static final String TAG = RuleUtil.genTag(TrackerImpl.class);

  /**
   * Holds the most recently constructed instance and stays null until the constructor runs.
   */
  private static TrackerImpl sInstance;
  /**
   * The first-launch tracker singleton, which is told the id of every event that passes module
   * lookup.
   */
  private final EventTriggerListener mEventTriggerListener;

  public TrackerImpl() {
    sInstance = this;
    mEventTriggerListener = FirstLaunchTracker.getInstance();
  }

  public static TrackerImpl getInstance() {
    return sInstance;
  }

  /**
   * Last check before an event reaches EventReportManager. It rejects a module whose type is 0 or
   * that has no config. The frequency check runs only for events that are neither batch operations
   * nor quality events, so checkAndRecord is never called for those and they use none of the
   * module's quota. A negative result discards the event and records it with QualityManager under
   * reason 7.
   */
  private static boolean isOk2Call(String moduleId, String eventId, Map<String, String> dataMap) {
    if (ModuleIdManager.getModuleType(moduleId) == 0) {
      LogUtil.e(TAG, "illegal moduleId, plz check your meta-data!");
      return false;
    }

    ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
    if (moduleConfig == null) {
      LogUtil.e(TAG, "isOk2Call config is NULL!");
      return false;
    }

    // limit frequency
    if (!OperationManager.getInstance().isBatchOperation(dataMap)
        && !CommonEventUtil.isQualityEvent(eventId)
        && FrequencyLimiter.getInstance().checkAndRecord(moduleId,
        moduleConfig.getModule().getFrequencyLimit()) < 0) {
      LogUtil.e(TAG, "apiCall, " + moduleId + " too frequently, return");

      QualityManager.getInstance().onDiscardWithReason(moduleId, 7, eventId);
      return false;
    }

    return true;
  }

  /**
   * Forwards straight to the core's scheduling of per-module report tasks, without checking
   * whether tracking is enabled.
   */
  @Override
  public void manualReport() {
    EventReportManager.getInstance().scheduleModuleTasks();
  }

  @Override
  public void onAccountSignIn(String accountId, int provide,
      long timeUs, long offsetTimeUs, long offsetWallUs) {
    // Sign-in is forwarded only while tracking is enabled, and sign-out below follows the same
    // rule.
    if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      AccountEventTracker.getInstance().onAccountBegin(accountId, provide, timeUs);
    }
  }

  @Override
  public void onAccountSignOut(long timeUs, long offsetTimeUs, long offsetWallUs) {
    if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      AccountEventTracker.getInstance().onAccountEnd(timeUs);
    }
  }

  /**
   * Data events can take a batch path. When the params mark a batch operation, the event goes to
   * OperationManager and skips isOk2Call entirely, so neither the config check nor the frequency
   * limit applies to it.
   */
  @Override
  public void onDataEvent(DataEvent event) {
    DebugLogger.log(TAG, "onFileEvent in " + event.getEventId());
    // Returns before module lookup and before any trigger is recorded when the core reports that
    // it cannot accept events.
    if (!EventReportManager.getInstance().canReport()) {
      DebugLogger.log(TAG, " eip is not open ");
      return;
    }

    // A null result drops the event after logging; the extra diagnostic that includes the
    // main-process flag is logged only in inner test mode.
    ModuleInfo moduleInfo = ModuleIdManager.findModuleInfo(event.getModuleId());
    if (null == moduleInfo) {
      if (TestUtil.isInnerTestMode()) {
        LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main "
            + SystemUtil.isAIEMainProcess(
            TrackerConfigImpl.getInstance().getContext()));
      }
      LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data!"
          + " plz make sure you call init() first!");
      return;
    }

    // Quality stats, the first-launch listener and the PC mirror all see the event before
    // isOk2Call runs, so they also count events that the frequency limit later rejects.
    QualityManager.getInstance().onEventTrigger(event.getModuleId(), event.getEventId());

    if (mEventTriggerListener != null) {
      mEventTriggerListener.onEventTrigger(event.getEventId());
    }

    PCConnUtil.dataReport(event, 0, null);

    if (OperationManager.getInstance().isBatchOperation(event.getParams())) {
      OperationManager.getInstance().onDataEvent(event);
    } else {
      if (isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
        EventReportManager.getInstance().onDataEvent(moduleInfo, event);
      }
    }
  }

  /**
   * Shuts the core down without checking whether tracking is enabled.
   */
  @Override
  public void onExit() {
    EventReportManager.getInstance().shutdown();
  }

  @Override
  public void onKillProcess() {
    // Kill handling is skipped entirely while tracking is disabled.
    if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      LogUtil.d(TAG, "onKillProcess");
      ProcessKillHandler.getInstance().onKillProcess();
    }
  }

  /**
   * Pausing requests a quick report and, when automatic duration stats are on, ends the current
   * duration with the given timestamps. A disabled tracker or a null context returns before either
   * step. onResume mirrors this by cancelling the quick report and beginning a duration.
   */
  @Override
  public void onPause(Context context, long timeUs, long offsetTimeUs) {
    if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      return;
    }

    if (null == context) {
      return;
    }

    EventReportManager.getInstance().triggerQuickReport();

    // duration
    if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
      DurationEvent.getInstance().end(timeUs, offsetTimeUs);
    }
  }

  @Override
  public void onResume(Context context, long timeUs, long offsetTimeUs) {
    if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      return;
    }

    if (null == context) {
      return;
    }

    EventReportManager.getInstance().cancelQuickReport();

    // duration
    if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
      DurationEvent.getInstance().begin(timeUs, offsetTimeUs);
    }
  }

  /**
   * Same pipeline as onDataEvent but with no batch path, so every event from a registered module
   * goes through isOk2Call before it reaches the core.
   */
  @Override
  public void onSingleEvent(SingleEvent event) {
    DebugLogger.log(TAG, "onSingleEvent in " + event.getEventId());
    if (!EventReportManager.getInstance().canReport()) {
      DebugLogger.log(TAG, " eip is not open ");
      return;
    }

    ModuleInfo moduleInfo = ModuleIdManager.findModuleInfo(event.getModuleId());
    if (null == moduleInfo) {
      if (TestUtil.isInnerTestMode()) {
        LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main "
            + SystemUtil.isAIEMainProcess(
            TrackerConfigImpl.getInstance().getContext()));
      }
      LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data!"
          + " plz make sure you call init() first!");
      return;
    }

    QualityManager.getInstance().onEventTrigger(event.getModuleId(), event.getEventId());

    if (mEventTriggerListener != null) {
      mEventTriggerListener.onEventTrigger(event.getEventId());
    }

    PCConnUtil.singleReport(event, 0, null);

    if (isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
      EventReportManager.getInstance().onSingleEvent(moduleInfo, event);
    }
  }

  /**
   * Trace events follow the onSingleEvent pipeline and are mirrored through
   * PCConnUtil.traceReport.
   */
  @Override
  public void onTraceEvent(TraceEvent event) {
    DebugLogger.log(TAG, "onTraceEvent in " + event.getEventId());
    if (!EventReportManager.getInstance().canReport()) {
      DebugLogger.log(TAG, " eip is not open ");
      return;
    }

    ModuleInfo moduleInfo = ModuleIdManager.findModuleInfo(event.getModuleId());
    if (null == moduleInfo) {
      if (TestUtil.isInnerTestMode()) {
        LogUtil.e(TAG, " moduleId " + event.getModuleId() + " invalid and is main "
            + SystemUtil.isAIEMainProcess(
            TrackerConfigImpl.getInstance().getContext()));
      }
      LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data!"
          + " plz make sure you call init() first!");
      return;
    }

    QualityManager.getInstance().onEventTrigger(event.getModuleId(), event.getEventId());

    if (mEventTriggerListener != null) {
      mEventTriggerListener.onEventTrigger(event.getEventId());
    }

    PCConnUtil.traceReport(event, 0, null);

    if (isOk2Call(event.getModuleId(), event.getEventId(), event.getParams())) {
      EventReportManager.getInstance().onTraceEvent(moduleInfo, event);
    }
  }

  @Override
  public void setUserTag(String tag) {

  }

  /**
   * The ComponentName overloads behave like the Context ones, with the null check applied to the
   * activity name instead of the context.
   */
  @Override
  public void onPause(ComponentName activityName, long timeUs, long offsetTimeUs) {
    if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      return;
    }

    if (null == activityName) {
      return;
    }

    EventReportManager.getInstance().triggerQuickReport();

    // duration
    if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
      DurationEvent.getInstance().end(timeUs, offsetTimeUs);
    }
  }

  @Override
  public void onResume(ComponentName activityName, long timeUs, long offsetTimeUs) {
    if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      return;
    }

    if (null == activityName) {
      return;
    }

    EventReportManager.getInstance().cancelQuickReport();

    // duration
    if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
      DurationEvent.getInstance().begin(timeUs, offsetTimeUs);
    }
  }
}
