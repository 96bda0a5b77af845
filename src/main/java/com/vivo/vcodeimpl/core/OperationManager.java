/*
 * Buffers single and trace events in two static lists and writes each list to its store in one
 * batch. A flush happens either as soon as a list reaches singleBatchSize or after
 * batchIntervalSeconds, through a handler message. The add methods count operation starts for
 * quality stats, strip the operation-type parameter, build the stored record and append it under
 * the list's lock. Flushes run on IoThreadPool: they copy and clear the list under the same lock,
 * then insert the copy outside it. After each flush request, processes other than the AIE main
 * process also schedule a report for every loaded module.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.cache.util.EventParamUtil;
import app.cache.util.ParamUtil;
import app.quality.QualityManager;
import app.tracker.report.SingleEventReporter;
import app.tracker.report.SingleEventUtil;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.desen.DesenManager;
import singledb.SingleRecord;
import trace.TraceEventStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 单条与链路事件管理，缓存后批量插入到数据库。
 */
public class OperationManager {

    private static final String TAG = RuleUtil.genTag(OperationManager.class);
    private static final List<SingleRecord> singleEvents = new ArrayList<SingleRecord>();
    private static final List<TraceDbEntity> traceEvents = new ArrayList<TraceDbEntity>();


    private static int singleBatchSize = 100;
    /**
     * 60 seconds normally and 10 in test mode; this is only the starting value, and setBatchLimits
     * replaces it.
     */
    private static final int CHECK_INTERVAL_SECONDS = TestUtil.isTestMode() ? 10 : 60;
    private static int batchIntervalSeconds = CHECK_INTERVAL_SECONDS;
    private static final String SCHEDULER_TAG = "OperationManager";

    /**
     * Clears what is pending on the handler registered under this tag, then posts message 3, which
     * the constructor's callback turns into a flush of both lists; with 60 seconds the message is
     * due 60000 ms later.
     */
    private void scheduleFlush() {
        HandlerScheduler.getInstance().removeCallbacksAndMessages2(SCHEDULER_TAG, 1, null);
        HandlerScheduler.getInstance().sendWhatDelayedDefault(SCHEDULER_TAG, 3, (long) batchIntervalSeconds * 1000L);
    }

    private OperationManager() {
        // Every message, whatever its what value, goes to runFlushType; values other than 1, 2 or
        // 3 flush nothing but still trigger the report scheduling there.
        HandlerScheduler.getInstance().ensureHandler(SCHEDULER_TAG, 1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    runFlushType(msg.what);
                }
                return true;
            }
        });
    }



    public static class InstanceHolder {
        private static final OperationManager INSTANCE = new OperationManager();
        public static OperationManager get() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static OperationManager getInstance() {
        return InstanceHolder.get();
    }

    private void flushSingleEvents() {
        List<SingleRecord> unmodifiable;
        // Copying and clearing under the lock lets adders keep appending while the database insert
        // runs without holding it.
        synchronized (singleEvents) {
            if (singleEvents.size() == 0) {
                return;
            }
            ArrayList<SingleRecord> list =  new ArrayList<>(singleEvents);
            singleEvents.clear();
            unmodifiable = list;
        }
        if (ParamUtil.isCollectionEmpty(unmodifiable)) {
            LogUtil.i(TAG, "singleEvents is empty ");
            return;
        }
        // When storage is short, every event in the copied batch is reported with code 3 and
        // counted as one discard, and the batch is not put back, so those events are lost.
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!ParamUtil.isCollectionEmpty(unmodifiable)) {
                for (BaseDbEntity entity : unmodifiable) {
                    PCConnUtil.eventReport(entity.getRid(), 3, "no left space");
                    QualityManager.getInstance().onDiscardCount(entity.getModuleId(), 1);
                }
                return;
            }
        }

        LogUtil.i(TAG, "bulkStorageSingle  count is "+unmodifiable.size());
        SingleEventReporter.getInstance().insertEvents(unmodifiable);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Takes effect at the next add or schedule and has no range check: a count of 0 or less makes
     * every add flush at once, and 0 seconds posts the flush with no delay.
     */
    public void setBatchLimits(int second, int count) {
        singleBatchSize = count;
        batchIntervalSeconds = second;
    }

    private void runFlushType(int type) {

        // The copy-and-clear happens only inside this task, so if the pool discards it the events
        // stay buffered until the next flush.
        IoThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1:
                        flushSingleEvents();
                        return;

                    case 2:
                        flushTraces();
                        return;

                    case 3:
                        LogUtil.d(getTag(), "DelayRunnable batch running");
                        flushSingleEvents();
                        flushTraces();
                }
            }
        });


        // Runs on the caller's thread for every type, right after the flush is handed off, so
        // reports can be scheduled before the flush has finished.
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            List<String> list = ModuleIdManager.getLoadedModuleIds();
            if (!ParamUtil.isCollectionEmpty(list)) {
                for (String moduleId : list) {
                    EventReportManager.getInstance().scheduleReport(moduleId);
                }
            }
        }
    }

    private void flushTraces() {
        List<TraceDbEntity> unmodifiable;
        synchronized (traceEvents) {
            if (traceEvents.size() == 0) {
                return;
            }
            ArrayList<TraceDbEntity> list = new ArrayList<>(traceEvents);
            traceEvents.clear();
            unmodifiable = list;
        }
        if (ParamUtil.isCollectionEmpty(unmodifiable)) {
            LogUtil.i(TAG, "trace entities is empty ");
            return;
        }
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!ParamUtil.isCollectionEmpty(unmodifiable)) {
                for (BaseDbEntity entity : unmodifiable) {
                    PCConnUtil.eventReport(entity.getRid(),
                            3, "no left space");
                    QualityManager.getInstance().onDiscardCount(entity.getModuleId(), 1);
                }
                return;
            }
        }

        LogUtil.i(TAG, "bulkStorageTrace count is "+unmodifiable.size());
        TraceEventStore.getInstance().insertEvents(unmodifiable);
    }

    /**
     * Events with an empty module id are dropped without any log.
     */
    public void addTraceEvent(TraceEvent event) {
        String moduleId = event.getModuleId();
        if (!TextUtils.isEmpty(moduleId)) {
            if (isOperationStart(event.getParams())) {
                QualityManager.getInstance().onFsCum(moduleId);
                if (isSameDay(event.getStartTime())) {
                    QualityManager.getInstance().onFsTd(moduleId);
                }
            }
            // Must come after isOperationStart, which reads the same key, and before the entity is
            // built.
            removeOperationType(event.getParams());
            TraceDbEntity entity = TraceEventStore.getInstance().buildEntity(event);

            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.d(TAG,"addTrace :"+event.toString()+ " --- "+traceEvents.size());
            }

            synchronized (traceEvents) {
                traceEvents.add(entity);
            }
            EventParamUtil.handleTimeExc(event.getParams(), entity);

            // The size is read outside the lock. With the default 100, the add that brings the
            // list to 100 flushes traces at once, and any smaller count only reschedules the
            // delayed flush of both lists.
            if (traceEvents.size() >= singleBatchSize) {
                // 达到批量阈值，立即落库
                runFlushType(2);
            } else {
                // 延迟flush
                scheduleFlush();
            }
        }
    }

    /**
     * True only for a non-empty map whose vcode_operation_type is exactly "1"; a null or empty
     * map, a missing key or any other value gives false.
     */
    public boolean isOperationStart(Map<String, String> params) {
        boolean operationStart = false;
        if (params != null && !params.isEmpty()) {
            String type = params.get("vcode_operation_type");
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            operationStart = "1".equals(type);
        }
        return operationStart;
    }

    /**
     * Uses the same key as isOperationStart, but both "1" and "2" count here.
     */
    public boolean isBatchOperation(Map<String, String> params) {
        boolean batchOperation = false;
        if (params != null && !params.isEmpty()) {
            String type = params.get("vcode_operation_type");
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            batchOperation = "2".equals(type) || "1".equals(type);
            if (batchOperation && TestUtil.isInnerTestMode()) {
                LogUtil.d(TAG, " event is batch");
            }
        }
        return batchOperation;
    }

    private void removeOperationType(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            params.remove("vcode_operation_type");
        }
    }



    public void addSingleEvent(SingleEvent event) {
        String moduleId = event.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        // An empty event id is reported under the event's rid with code 3, and the event is not
        // buffered.
        if (TextUtils.isEmpty(event.getEventId()) || TextUtils.isEmpty(event.getModuleId())) {
            LogUtil.e(TAG, "db entity invalid!!!");
            PCConnUtil.eventReport(event.getRid(),
                    3, "db entity invalid!!!");
            return;
        }
        if (isOperationStart(event.getParams())) {
            QualityManager.getInstance().onFsCum(moduleId);
            if (isSameDay(event.getStartTime())) {
                QualityManager.getInstance().onFsTd(moduleId);
            }
        }
        removeOperationType(event.getParams());

        // Runs before buildRecord, so the record sees any change this makes to the event.
        DesenManager.getInstance().deSensitization(event);

        SingleRecord record = SingleEventUtil.buildRecord(event);
        synchronized (singleEvents) {
            singleEvents.add(record);
        }

        EventParamUtil.handleTimeExc(event.getParams(), record);

        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "addSingle :"+event.toString() + " --- "+ singleEvents.size());
        }
        if (singleEvents.size() >= singleBatchSize) {
            // 达到批量阈值，立即落库
            runFlushType(1);
        } else {
            // 延迟flush
            scheduleFlush();
        }
    }

    /**
     * Compares calendar dates as yyyy-MM-dd strings in the device's default time zone, so 23:59
     * yesterday and 00:01 today differ; a start of 0 or below counts as not today.
     */
    private boolean isSameDay(long start) {
        if (start <= 0) {
            return false;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String today = sdf.format(new Date(System.currentTimeMillis()));
            Date startDa = new Date(start);
            String startStr = sdf.format(startDa);
            return today.equals(startStr);
        } catch (Exception exception) {
            LogUtil.e(TAG, "today is error ", exception);
        }
        return false;
    }

    /**
     * Data events are only counted through onFsCum, with no operation-type check, and nothing is
     * buffered.
     */
    public void onDataEvent(DataEvent event) {
        if (!TextUtils.isEmpty(event.getModuleId())) {
            QualityManager.getInstance().onFsCum(event.getModuleId());
        }

    }
}
