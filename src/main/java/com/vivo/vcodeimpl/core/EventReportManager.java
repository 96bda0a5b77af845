/*
 * Routes each incoming data, single and trace event to a storage and upload path chosen by
 * getReportType from the module and event configuration. Type 1 stores the event for later upload
 * and asks the scheduler for a per-module delayed report, type 2 hands it to EventReporter for
 * immediate reporting, and -1 drops it. One scheduler field is shared by all of these paths and
 * can be swapped at runtime between ReportScheduler and PowerSavingScheduler by setPowerSaving.
 * Callers are expected to call init once after getInstance so that the self module is registered
 * and the report job is started.
 */
package com.vivo.vcodeimpl.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.job.SmartScheduler;

import java.util.List;
import java.util.Map;
import java.util.Random;

import app.config.ConfigSPManager;
import app.cache.util.EventInfoHelper;
import app.cache.util.EventParamUtil;
import app.cache.util.MapJsonUtil;
import app.quality.QualityManager;
import lanlelor.LanleLorMonitor;
import app.tracker.report.SingleEventReporter;
import trace.TraceEventStore;
import upload.EventUploader;

/**
 * 日志事件上报管理类（单例）
 * 根据模块和事件配置决定事件的保存与上报方式，
 * 并管理上报调度器：普通调度 {@link ReportScheduler} 或省电调度 {@link PowerSavingScheduler}
 */
public final class EventReportManager {

    private static final String TAG = RuleUtil.genTag(EventReportManager.class);

    /**
     * Not final because setPowerSaving replaces it at runtime. isPowerSavingActive,
     * isScheduleActive and the quick-report methods all branch on its concrete type at the moment
     * they are called.
     */
    private UploadScheduler scheduler;

    /**
     * Fetched once in the constructor; every store and report call in this class goes through this
     * same instance.
     */
    private final EventReporter eventStore;

    private final boolean initialized;

    /**
     * Runs once, when SingletonHolder is first loaded. It only picks the scheduler type from the
     * tracker config; the scheduler's job is not started until init reaches startupModule.
     */
    private EventReportManager() {
        initialized = true;
        eventStore = EventReporter.getInstance();

        if (TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
            scheduler = new PowerSavingScheduler();
        } else {
            scheduler = new ReportScheduler();
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors let the anonymous Runnable in scheduleModuleTasks read the fields of
     * the enclosing instance.
     */
    public static EventReporter getEventStore(EventReportManager eventReportManager) {
        return eventReportManager.eventStore;
    }

    public static UploadScheduler getScheduler(EventReportManager eventReportManager) {
        return eventReportManager.scheduler;
    }

    public static EventReportManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Copies the trace event into a database row and computes its random upload delay in
     * milliseconds. The event time is stamped at build time, so it can differ from the event's
     * start time.
     */
    public static TraceDbEntity buildTraceDbEntity(TraceEvent traceEvent) {
        TraceDbEntity dbEntity;
        if (TextUtils.isEmpty(traceEvent.getRid())) {
            // rid为空时不传入rid
            dbEntity = new TraceDbEntity();
        } else {
            dbEntity = new TraceDbEntity(traceEvent.getRid());
        }
        dbEntity.setModuleId(traceEvent.getModuleId());
        dbEntity.setEventId(traceEvent.getEventId());
        dbEntity.setstartTime(traceEvent.getStartTime());
        dbEntity.setEventTime(System.currentTimeMillis());
        dbEntity.setParams(traceEvent.getParams());
        dbEntity.setPierceParams(traceEvent.getPierceParams());
        //调用时长计算方法
        EventParamUtil.handleTimeExc(traceEvent.getParams(), dbEntity);

        Map<String, String> params = traceEvent.getParams();
        dbEntity.setVersionInfo(EventInfoHelper.getJsonVersionInfo(traceEvent.getModuleId()));
        // The row's delay comes from the event's "_vcode_regular_report" parameter, read as a
        // number of hours. An event config with a positive random delay replaces that value, and a
        // value that fails to parse leaves it at 0.
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(traceEvent.getModuleId(), traceEvent.getEventId());
        int delayTime = 0;
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                delayTime = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        // 优先使用云控配置
        if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
            delayTime = eventConfig.getRandomDelay();
        }
        // Clamps the hours to the range 0..12. A parameter of 20 becomes 12, and -3 becomes 0,
        // which disables the delay.
        if (delayTime < 0) {
            delayTime = 0;
        } else if (delayTime > 12) {
            // 最多延时12小时
            delayTime = 12;
        }
        // 在延时小时数内随机取毫秒数
        if (delayTime > 0) {
            // Picks a uniform delay below the hour limit. For example, 3 hours gives
            // nextInt(10800000), so the delay is between 0 and 10,799,999 ms. The maximum of 12
            // hours is 43,200,000 ms, which still fits in an int.
            delayTime = new Random().nextInt(delayTime * 3600 * 1000);
        }
        LogUtil.d(TAG, "set " + traceEvent.getEventId() + " delay " + delayTime);

        dbEntity.setDelayTime(delayTime);

        return dbEntity;
    }

    /**
     * Order matters here: SmartScheduler is initialised and old configs are cleared before the
     * self module's config and database are set up and the first report job is posted.
     */
    public void init() {
        SmartScheduler.getInstance().init();

        ConfigSPManager.clearOldConfigs();

        startupModule();
        LogUtil.i(TAG, "init: complete");
    }

    private void startupModule() {
        ModuleInfo selfModuleInfo = ModuleIdManager.getSelfModule();
        if (selfModuleInfo != null) {
            // 在moduleIds管理类中记录该模块
            this.initModule(selfModuleInfo);
        }
        // The report job is started even when no self module is found.
        scheduler.startReportJob();
    }

    /**
     * Only the power-saving scheduler can report that reports should be skipped; with a
     * ReportScheduler, or no scheduler, this is always false.
     */
    public boolean isPowerSavingActive() {
        if (null == scheduler) {
            return false;
        }

        return scheduler instanceof PowerSavingScheduler
                && ((PowerSavingScheduler) scheduler).shouldSkipReport();
    }

    /**
     * This is false only when the active scheduler is a ReportScheduler and it has recorded the
     * screen as off. DelayedReportRunnable checks it at run time before uploading.
     */
    public boolean isScheduleActive() {
        return scheduler == null || !(scheduler instanceof ReportScheduler) || ((ReportScheduler) scheduler).isScreenOn();
    }

    public boolean canReport() {
        // eip开关开启时，需要先检查开关状态
        if (TrackerConfigImpl.getInstance().isUseEip()) {
            // When EIP is configured, reporting follows the monitor's current switch state;
            // otherwise reporting is always allowed.
            return LanleLorMonitor.getInstance().isEnabled();
        }
        return true;
    }

    public void scheduleModuleTasks() {
        // Runs on the IO pool so that iterating and reporting every loaded module does not block
        // the caller.
        IoThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
                String tag = getTag();
                // 循环需要上报的模块ids
                for (String moduleId : moduleIds) {
                    LogUtil.d(tag, "schedule " + moduleId + " task！");
                    // The module's pending delayed report is cancelled before reporting now, so
                    // the same module is not reported again later by that task.
                    getScheduler(EventReportManager.this).cancelDelay(moduleId);
                    getEventStore(EventReportManager.this).reportEvent(moduleId);
                }
            }
        });
    }

    /**
     * Pending events are handed to the reporter first, then the scheduler stops posting work, and
     * SmartScheduler is reset last.
     */
    public void shutdown() {
        eventStore.reportPending();
        scheduler.release();
        // 重置smartScheduler
        SmartScheduler.getInstance().shutdown();
    }

    public void triggerQuickReport() {
        // Quick reports exist only for ReportScheduler; with the power-saving scheduler this call
        // does nothing.
        if (scheduler instanceof ReportScheduler) {
            ((ReportScheduler) scheduler).scheduleQuickReport();
        }
    }

    public void cancelQuickReport() {
        if (scheduler instanceof ReportScheduler) {
            ((ReportScheduler) scheduler).cancelBackgroundReport();
        }
    }

    /**
     * Both register and unregister are null-guarded, and they do not change which scheduler type
     * is in use.
     */
    public void registerScheduler() {
        if (scheduler != null) {
            scheduler.startReportJob();
            LogUtil.i(TAG, " register scheduler");
        }
    }

    public void unregisterScheduler() {
        if (scheduler != null) {
            scheduler.release();
            LogUtil.i(TAG, " unregister scheduler");
        }
    }

    public void scheduleReport(String moduleId) {
        // Passes removeLast as false, so if the module already has a pending delayed report, that
        // report keeps its original time and no new one is added.
        scheduler.startDelay(moduleId, null, false);
    }

    private void storeEvent(final DataEvent dataEvent) {
        eventStore.reportDataImmediate(dataEvent);
    }

    /**
     * Swaps the scheduler type at runtime. Turning power saving on is ignored unless the tracker
     * config enables it, and each branch only acts when the current scheduler is of the other
     * type.
     */
    public void setPowerSaving(boolean active) {
        if (active) {
            // enabled powersaving from config
            if (!TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
                return;
            }
            if (scheduler instanceof ReportScheduler) {
                // The old scheduler is released before it is replaced, so its handler tasks and
                // listeners do not keep running next to the new one.
                scheduler.release();
                scheduler = new PowerSavingScheduler();
                scheduler.startReportJob();
            }
        } else {
            if (scheduler instanceof PowerSavingScheduler) {
                scheduler.release();
                scheduler = new ReportScheduler();
                scheduler.startReportJob();
                LogUtil.w(TAG, "server force powerSaving off");
            }
        }
    }

    /**
     * 在该接口中进行数据库初始化
     *
     * @param moduleId 模块id
     */
    public void initDb(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "is invalid moduleId, not init db");
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            LogUtil.w(TAG, "is init module, do not create db " + moduleId);
            return;
        }
        LogUtil.d(TAG, "init Db " + moduleId);
        // Clears the module's stored single events, trace events and upload records. initModule
        // therefore resets this data each time a module is registered.
        SingleEventReporter.getInstance().clearModule(moduleId);
        TraceEventStore.getInstance().clearModule(moduleId);
        EventUploader.getInstance().removeModuleRecords(moduleId);
    }

    /**
     * 外部模块信息注册后，需要进行数据库、配置的初始化工作
     *
     * @param moduleInfo 模块入参信息{@link ModuleInfo}
     */
    public void initModule(ModuleInfo moduleInfo) {
        LogUtil.d(TAG, "initModule: " + moduleInfo.getModuleId());
        // The module is recorded and its config is initialised before initDb, which relies on the
        // module-id checks.
        ModuleIdManager.addModule(moduleInfo);
        ConfigManager.getInstance().initConfig(moduleInfo);
        initDb(moduleInfo.getModuleId());
    }

    public void onDataEvent(@NonNull ModuleInfo info, DataEvent dataEvent) {
        // A report type of 3 from getReportType matches no case here and is only logged, the same
        // as any other unsupported value.
        int reportType = getReportType(info, dataEvent.getModuleId(), dataEvent.getEventId());
        if (reportType == -1) {
            // data event will not do special
        } else {
            switch (reportType) {
                case 1:
                    saveDataEvent(dataEvent);
                    break;
                case 2:
                    storeEvent(dataEvent);
                    break;
                default:
                    LogUtil.w(TAG, "onDataEvent not support reportType " + reportType);
                    break;
            }
        }
    }

    private void saveDataEvent(DataEvent event) {
        // Writes the event for later upload and then restarts the module's delayed report, so a
        // burst of events leads to one report after the last event.
        eventStore.reportFileDelayed(event);
        scheduler.startDelay(event.getModuleId(), event.getEventId(), true);
    }

    public void onSingleEvent(@NonNull ModuleInfo info, SingleEvent singleEvent) {
        int reportType = getReportType(info, singleEvent.getModuleId(), singleEvent.getEventId());
        if (reportType == -1) {
            // 当前模块关闭或者事件被关闭时不记录也不写入，直接跳过
        } else {
            switch (reportType) {
                case 1:
                    // 在保存事件之前进行埋点参数校验
                    if (ConfigUtils.isOverSizeLimit(MapJsonUtil.getMapByteSize(singleEvent.getParams()))) {
                        LogUtil.e(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                        // 记录丢弃数量
                        QualityManager.getInstance().onDiscardWithReason(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                        return;
                    }
                    EventParamUtil.addCommonParams(singleEvent);
                    // Events marked as batch operations go to OperationManager instead, so this
                    // method does not schedule a report for them.
                    if (OperationManager.getInstance().isBatchOperation(singleEvent.getParams())) {
                        OperationManager.getInstance().addSingleEvent(singleEvent);
                    } else {
                        eventStore.reportSingleDelayed(singleEvent);
                        // 保存数据后发起一次延时上报
                        scheduler.startDelay(singleEvent.getModuleId(), singleEvent.getEventId(), true);
                    }
                    break;
                case 2:
                    // 在保存事件之前进行埋点参数校验
                    if (ConfigUtils.isOverSizeLimit(MapJsonUtil.getMapByteSize(singleEvent.getParams()))) {
                        LogUtil.e(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                        // 记录丢弃数量
                        QualityManager.getInstance().onDiscardWithReason(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                        return;
                    }
                    EventParamUtil.addCommonParams(singleEvent);
                    // An immediate-type event is handed over without touching the scheduler.
                    eventStore.reportSingleImmediate(singleEvent);
                    break;
                default:
                    LogUtil.w(TAG, "onSingleEvent not support reportType " + reportType);
                    break;
            }
        }
    }

    public void onTraceEvent(@NonNull ModuleInfo info, TraceEvent traceEvent) {
        int reportType = getReportType(info, traceEvent.getModuleId(), traceEvent.getEventId());
        if (reportType == -1) {
            // trace event will not do special
        } else {
            switch (reportType) {
                case 1:
                    // Common trace parameters are added before the entity is built, because
                    // buildTraceDbEntity copies the event's parameters and reads the delay key
                    // from them.
                    EventParamUtil.addCommonTraceParams(traceEvent);
                    TraceDbEntity entity = buildTraceDbEntity(traceEvent);
                    // In the batch case the raw event goes to OperationManager, and the entity
                    // built above is used only on the non-batch path.
                    if (OperationManager.getInstance().isBatchOperation(traceEvent.getParams())) {
                        OperationManager.getInstance().addTraceEvent(traceEvent);
                    } else {
                        eventStore.reportTraceDelayed(entity);
                        // 保存数据后发起一次延时上报
                        scheduler.startDelay(entity.getModuleId(), entity.getEventId(), true);
                    }
                    break;
                case 2:
                    EventParamUtil.addCommonTraceParams(traceEvent);
                    TraceDbEntity traceDbEntity = buildTraceDbEntity(traceEvent);
                    eventStore.reportTraceImmediate(traceDbEntity);
                    break;
                default:
                    LogUtil.w(TAG, "onTraceEvent not support reportType " + reportType);
                    break;
            }
        }
    }

    /**
     * 通过对埋点数据进行有效性校验，返回所在的存储策略类型
     *
     * @param moduleInfo 模块埋点数据信息配置
     * @param moduleId   模块id
     * @param eventId    事件id
     * @return 上报类型，-1 表示丢弃该事件
     */
    private int getReportType(@NonNull ModuleInfo moduleInfo, @NonNull String moduleId, @NonNull String eventId) {
        // Decides the report type: 1 means store delayed, 2 means report immediately, 3 means the
        // post switch is off but the sync switch is on, and -1 means drop. A config request is
        // issued on every call, with notInit telling ConfigManager whether the module has never
        // been updated.
        boolean notInit = !ConfigManager.getInstance().hasUpdateTime(moduleId);
        ConfigManager.getInstance().requestConfig(moduleInfo, notInit);
        if (notInit) {
            // 当前该模块从未更新过配置，事件按延时方式保存
            LogUtil.i(TAG, "never updated config before, do save event as delay");
            return 1;
        }
        // 获取模块配置，配置存在时才继续进行下一步检验
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "getReportType config is null, abandon!");
        } else {
            ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
            if (eventConfig == null) {
                LogUtil.w(TAG, "eventConfig is null. eventId = " + eventId);
                // A missing event config is kept only when the module's version differs from the
                // configured version. Otherwise it is dropped with discard reason 11.
                if (!TextUtils.equals(moduleConfig.getModuleVersion(), moduleInfo.getVersionCode())) {
                    // 配置版本与模块版本不同时可能是新事件，按延时方式保存
                    LogUtil.i(TAG, "may be new event, do save event as delay");
                    return 1;
                }
                QualityManager.getInstance().onDiscardWithReason(moduleId, 11, eventId);
                return -1;
            } else {
                if (!eventConfig.isPostSwitchOn()) {
                    // 当前事件postSwitch关闭
                    LogUtil.i(TAG, "event postSwitch close. eventId = " + eventId);
                    // Discard reason 12 is recorded whether the result is 3 or -1.
                    QualityManager.getInstance().onDiscardWithReason(moduleId, 12, eventId);
                    if (eventConfig.isSynSwitchOn()) {
                        return 3;
                    }
                    return -1;
                }
                // An event that passes every check is stored delayed if its post type is one, and
                // reported immediately otherwise.
                return eventConfig.isPostTypeOne() ? 1 : 2;
            }
        }

        // Reached only when the module config is null; in that case no discard reason is recorded.
        return -1;
    }

    /**
     * The instance is created when this holder class is first loaded, that is, on the first
     * getInstance call, and the JVM's class initialisation makes that creation happen once.
     */
    public static class SingletonHolder {
        private static final EventReportManager INSTANCE = new EventReportManager();

        public static EventReportManager getInstance() {
            return INSTANCE;
        }
    }
}
