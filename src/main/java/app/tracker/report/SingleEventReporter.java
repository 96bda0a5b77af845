/*
 * Stores single tracking events in a local database and uploads them, either at once or later in
 * batches grouped by version info. onSingleEvent and reportImmediate take events in, and the
 * immediate path falls back to onSingleEvent whenever config, network, schedule or the upload
 * itself refuses. reportFromDb reads a module's stored records, filters them, splits them into
 * batches and hands each batch to uploadSingleList. The callbacks of uploadSingleList delete
 * uploaded rows, apply server config hints and may start the next database upload. Per-module busy
 * flags and in-flight counters, both changed under lock, stop a new database pass for a module
 * until its count of pending batches drops to zero.
 */
package app.tracker.report;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.desen.DesenManager;

import http.Callback2;

import app.network.ConnectivityListener;
import app.network.ListenerRegistry;

import app.quality.QualityManager;
import app.cache.util.CounterUtil;
import app.cache.util.EventInfoHelper;
import app.cache.util.EventParamUtil;
import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;
import singledb.SingleDb;
import singledb.SingleRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SingleEventReporter implements ConnectivityListener {
    /**
     * Per-module skip marker for non-forced reportFromDb calls: a true value makes the next such
     * call reset it to false and return without reading the database. An empty-database pass sets
     * it to true only for modules that already have an entry, and onNetworkChanged clears every
     * entry.
     */
    public static final Map<String, Boolean> reportingModules = new ConcurrentHashMap<>();
    public static final String tag = RuleUtil.genTag(SingleEventReporter.class);

    /**
     * Created lazily by getInstance; the check outside the lock avoids locking once the instance
     * exists, and the second check inside stops two racing threads from each building one.
     */
    public static SingleEventReporter instance = null;
    /**
     * Guards singleton creation, the busy check-and-set in reportFromDb, and every read or change
     * of pendingCounts.
     */
    public static final Object lock = new Object();
    /**
     * True while a module's database pass is in flight; set in reportFromDb and set back to false
     * by decrementAndRelease when the module's counter reads zero.
     */
    public static final Map<String, Boolean> busyModules = new ConcurrentHashMap<>();
    /**
     * Number of batch uploads started by uploadSingleList and not yet finished, per module; a
     * plain HashMap, so the shown code only touches it inside synchronized(lock).
     */
    public static final Map<String, Integer> pendingCounts = new HashMap<>();
    public final Context context;

    /**
     * Takes the context from the tracker config and registers for network changes, so building the
     * singleton also subscribes it to onNetworkChanged.
     */
    public SingleEventReporter() {
        this.context = TrackerConfigImpl.getInstance().getContext();
        ListenerRegistry.register(this);
    }

    public static SingleEventReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SingleEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Delayed path: checks storage, strips sensitive data, turns the event into a record and
     * inserts it, and reportFromDb sends the row later.
     */
    public void onSingleEvent(SingleEvent singleEvent) {
        String moduleId = singleEvent.getModuleId();
        // When storage is short the event is dropped, counted as a discard with reason 1 and
        // reported with status 3.
        if (!com.vivo.vcodeimpl.config.ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(tag, "sdcard no enough space");
            QualityManager.getInstance().onDiscardWithReason(moduleId, 1, singleEvent.getEventId());
            PCConnUtil.eventReport(singleEvent.getRid(), 3, "no left space");
            return;
        }
        // Runs before buildRecord, so the JSON stored in the record is built from the event after
        // this step.
        DesenManager.getInstance().deSensitization(singleEvent);
        SingleRecord singleRecord = SingleEventUtil.buildRecord(singleEvent);
        if (singleRecord == null) {
            PCConnUtil.eventReport(singleEvent.getRid(), 3, "event null");
        } else {
            Map<String,String> params = singleEvent.getParams();
            EventParamUtil.handleTimeExc(params, singleRecord);
            SingleDb.getInstance().insert(singleRecord);
        }
    }

    public void clearModule(String moduleId) {
        SingleDb.getInstance().clear(moduleId);
    }

    /**
     * Reads every stored record for a module and uploads the ones allowed now, in batches that
     * share one version and stay under the size limit. Setting interimForced bypasses both the
     * reportingModules marker and the 10% trigger threshold.
     */
    public void reportFromDb(String moduleId, boolean interimForced) {
        LogUtil.i(tag, "reportSingleDataFromDB moduleId: " + moduleId);
        if (!interimForced) {
            // A true marker means the previous pass found nothing, so this call only resets the
            // marker and returns. For example, after an empty pass the marker is true, this call
            // returns at once and the call after it runs normally.
            boolean schedulePending = MapJsonUtil.getOrDefault(reportingModules, moduleId, false);
            if (schedulePending) {
                reportingModules.put(moduleId, false);
                return;
            }
        }

        ModuleConfig config;
        ModuleConfig.EventConfig eventConfig;
        // The busy check and the put below share one lock, so two threads cannot both start a pass
        // for the same module; a config that may not report returns without setting the flag.
        synchronized (lock) {
            Map<String, Boolean> busyModules = SingleEventReporter.busyModules;
            Boolean isBusy = MapJsonUtil.getOrDefault(busyModules, moduleId, false);
            if (isBusy) {
                LogUtil.i(tag, "reportSingleDataFromDB: db is busy");
                return;
            }

            config = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getModuleConfig(moduleId);
            if (!ConfigUtils.canReportConfig(config)) {
                return;
            }
            busyModules.put(moduleId, true);
        }
        // From here on, every return either goes through finishModule or leaves the release to
        // upload callbacks; otherwise the busy flag stays true and later passes stop at the busy
        // check.
        List<SingleRecord> records = SingleDb.getInstance().query(moduleId);
        if ((records == null) || (records.size() <= 0)) {
            LogUtil.i(tag, "get single db list is empty!");
            if (!interimForced) {
                // Locks the map itself so this read-then-write does not interleave with
                // onNetworkChanged clearing it; only modules with an existing entry get marked.
                synchronized (reportingModules) {
                    Boolean schedulePending = reportingModules.get(moduleId);
                    if (schedulePending != null) {
                        reportingModules.put(moduleId, true);
                    }
                }
            }
            this.finishModule(moduleId);
            return;
        }

        List<SingleRecord> validREcord = new ArrayList<>();
        // Keeps records whose event config exists with the post switch on and whose network rule
        // allows sending now; each network refusal is counted as upload failure 2.
        for (int j = 0; j < records.size(); j++) {
            SingleRecord record = records.get(j);
            String eventId = record.getEventId();
            eventConfig = config.getEventConfig(eventId);
            if ((eventConfig == null) || (!eventConfig.isPostSwitchOn())) {
                continue;
            }
            boolean isReportAllowed = ConfigUtils.isNetworkAllowed(context, moduleId, eventId);
            if (!isReportAllowed) {
                QualityManager.getInstance().onUploadFailed(moduleId, 2);
                continue;
            }
            validREcord.add(record);
        }

        LogUtil.d(tag, "single db list size: " + records.size() + " tmp list size: " + validREcord.size());
        if (validREcord.size() == 0) {
            this.finishModule(moduleId);
            return;
        }

        // The threshold uses the count of all queried records, not just the valid ones. With
        // trigger size 50 the limit is (int)(50 * 0.1) = 5, so 4 stored records wait and 5 go out.
        // A trigger size under 10 gives a limit of 0, so any non-empty list passes.
        boolean isSingleReportTriggered = interimForced || (!(records.size() < (int) ((config.getModule().getTriggerUpSize()) * 0.1)));
        if (!isSingleReportTriggered) {
            LogUtil.i(tag, "get db list size smaller than 0.1 of trigger size!");
            this.finishModule(moduleId);
            return;
        }
        List<SingleRecord> validEvents = new ArrayList<>();
        // curVersion is the version of the batch being filled and starts as the module's current
        // version; lastVersion is the version parsed from the record in hand.
        VersionInfo lastVersion = null;
        VersionInfo curVersion = EventInfoHelper.getVersionInfo(moduleId);
        int totalSize = 0;
        boolean hasSent = false;
        boolean hasEncryptedEvent = false;
        boolean needCheckData = false;
        for (int i = 0; i < validREcord.size(); i++) {
            // Checked before each record, so power saving or a stopped schedule halts the pass
            // midway; batches already handed off still finish through their callbacks.
            boolean status = EventReportManager.getInstance().isPowerSavingActive() || !EventReportManager.getInstance().isScheduleActive() || !EventReportManager.getInstance().canReport();
            if (status) {
                LogUtil.i(tag, "sigle report break by power saving or eip");
                this.finishModule(moduleId);
                return;
            }
            SingleRecord record = validREcord.get(i);
            lastVersion = parseVersionInfo(record);
            // With no current version, the first record's version becomes the batch version.
            if (curVersion == null) {
                curVersion = lastVersion;
            }

            // a record with another version starts a new batch
            boolean versionChanged = true;
            // A record with no stored version joins whatever batch is open.
            if (lastVersion == null || lastVersion.equals(curVersion)) {
                validEvents.add(record);
                // Once any record in the batch sets one of these flags, the flag stays set until
                // the batch is flushed.
                if (!hasEncryptedEvent) {
                    eventConfig = config.getEventConfig(record.getEventId());
                    if (eventConfig != null) {
                        hasEncryptedEvent = ParamUtil.isValueAtLeast(config.getModule().getSecurity(), eventConfig.getSecurity());
                    }
                }
                if (!needCheckData) {
                    eventConfig = config.getEventConfig(record.getEventId());
                    if (eventConfig != null) {
                        needCheckData = !eventConfig.isCheckFlag();
                    }
                }
                long recordSize = record.getSize();
                // A stored size of 0 falls back to the byte length of the stored JSON.
                if (recordSize == 0) {
                    recordSize = record.getPackageName().getBytes().length;
                }
                totalSize += recordSize;
                versionChanged = false;
            }

            // Flushes when the running size passes the limit or the record's version differs. For
            // versions A, A, B, the first two records go out as one batch and B opens the next.
            if (ConfigUtils.isOverSizeLimit(totalSize) || versionChanged) {
                if (curVersion == null) {
                    curVersion = EventInfoHelper.getVersionInfo(moduleId);
                }

                // The batch is copied because validEvents is cleared and reused right after, while
                // the upload and its callbacks keep reading the list they were given.
                List<SingleRecord> recordsCopy = new ArrayList<>(validEvents);
                LogUtil.i(tag, "upload filled data count = :" + validEvents.size());
                uploadSingleList(moduleId, config.getModule().getSingleDelayUrl(), recordsCopy, new VersionInfo(curVersion),
                        hasEncryptedEvent, needCheckData);
                validEvents.clear();

                hasEncryptedEvent = false;
                needCheckData = false;
                // The record that changed the version starts the new batch, and its flags are
                // taken fresh from its own event config.
                if (versionChanged) {
                    validEvents.add(record);
                    eventConfig = config.getEventConfig(record.getEventId());
                    if (eventConfig != null) {
                        hasEncryptedEvent = ParamUtil.isValueAtLeast(config.getModule().getSecurity(), eventConfig.getSecurity());
                        needCheckData = !eventConfig.isCheckFlag();
                    }
                }
                // The batch version moves to the version just seen, so later records are compared
                // against it.
                curVersion = lastVersion;
                hasSent = true;
                totalSize = 0;
            }
        }

        // Uploads whatever is left after the loop, falling back to the module's current version
        // when no batch version was found.
        if (validEvents.size() > 0) {
            VersionInfo versionInfo = curVersion;
            if (versionInfo == null) {
                versionInfo = EventInfoHelper.getVersionInfo(moduleId);
            }
            List<SingleRecord> singleRecordList = new ArrayList<>(validEvents);
            LogUtil.i(tag, "upload append data count: " + validEvents.size());
            uploadSingleList(moduleId, config.getModule().getSingleDelayUrl(), singleRecordList, new VersionInfo(versionInfo),
                    hasEncryptedEvent, needCheckData);
            validEvents.clear();
            hasSent = true;
        }
        validREcord.clear();
        // If no batch was handed off, no callback will release the module, so it is released here.
        if (!hasSent) {
            finishModule(moduleId);
        }
    }

    /**
     * Tries to send one event right away. Each refusal stores the event through onSingleEvent and
     * reports status 1 with the reason; the refusals are a missing module or event config, a
     * closed report switch, a disallowed network or an inactive schedule.
     */
    public void reportImmediate(SingleEvent event) {
        String moduleId = event.getModuleId();
        ModuleConfig config = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "single imme -> delay. config is null " + event.getEventId());
            SingleEventReporter.getInstance().onSingleEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "module config null");
            return;
        }
        ModuleConfig.EventConfig eventConfig = config.getEventConfig(event.getEventId());
        if (eventConfig == null) {
            LogUtil.d(tag, "single event config null! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().onSingleEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "event config null");
            return;
        }

        LogUtil.d(tag, "onSingleImmediateEvent moduleId:" + moduleId + "eventID : " + event.getEventId() + " netType: " + eventConfig.getNetType());
        boolean isSwitchOpen = ConfigUtils.canReportConfig(config);
        if (!isSwitchOpen) {
            LogUtil.d(tag, "module report switch close! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().onSingleEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "report switch close");
            return;
        }

        boolean isNetAllowed = ConfigUtils.isNetworkAllowed(context, moduleId, event.getEventId());
        if (!isNetAllowed) {
            LogUtil.d(tag, "event network not match! immediate -> delay " + event.getEventId());
            SingleEventReporter.getInstance().onSingleEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "net no match");
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            return;
        }

        // Applied here only for the one-event upload; the fallbacks above pass the event to
        // onSingleEvent, which runs its own desensitizing.
        DesenManager.getInstance().deSensitization(event);
        SingleRecord singleRecord = SingleEventUtil.buildRecord(event);
        if (singleRecord == null) {
            PCConnUtil.eventReport(event.getRid(), 3, "event is null");
            return;
        }
        boolean canReport = EventReportManager.getInstance().isScheduleActive() && EventReportManager.getInstance().canReport();
        if (canReport) {
            boolean needSecurity = ParamUtil.isValueAtLeast(config.getModule()
                    .getSecurity(), eventConfig.getSecurity());
            boolean noDataCheck = !eventConfig.isCheckFlag();
            List<SingleRecord> singleRecordList = new ArrayList<>(1);
            singleRecordList.add(singleRecord);
            // This path does not touch pendingCounts or busyModules, so it can run while a
            // database pass for the same module is busy.
            SingleEventUtil.startUpload(moduleId, singleRecordList,
                    config.getModule().getSingleImdUrl(), EventInfoHelper.getVersionInfo(moduleId),
                    new Callback2<JSONObject>() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            LogUtil.i(tag, "immediate single upload success");
                            PCConnUtil.eventReport(event.getRid(), 2, null);
                            QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{singleRecord.getEventId()});
                            // After success, a report is scheduled for the module and the server
                            // response may update config through applyModuleConfig.
                            EventReportManager.getInstance().scheduleReport(moduleId);
                            SingleEventReporter.callConfigUpdate(SingleEventReporter.this, jsonObject, moduleId);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.i(tag, "imme single upload fail immediate -> delay " + event.getEventId() + ", " + msg);
                            PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
                            // On failure the event is stored for delayed upload and the error code
                            // becomes a quality failure through reportFailureCode.
                            SingleEventReporter.getInstance().onSingleEvent(event);
                            SingleEventReporter.callFailure(SingleEventReporter.this, moduleId, code);
                        }
                    },
                    needSecurity, noDataCheck);
        } else {
            // fallback to delay mechanism(write to db)
            LogUtil.i(tag, "single imm break by screen off or eip");
            SingleEventReporter.getInstance().onSingleEvent(event);
            PCConnUtil.eventReport(event.getRid(), 1, "screen off");
        }
    }

    /**
     * An empty list returns before the database is touched.
     */
    public void insertEvents(List<SingleRecord> events) {
        if (ParamUtil.isCollectionEmpty(events)) {
            return;
        }
        SingleDb.getInstance().insertBatch(events);
    }

    /**
     * Ends one unit of a module's pass; the busy flag clears only once the counter reads zero.
     */
    public final void finishModule(String moduleId) {
        this.decrementAndRelease(moduleId);
    }

    /**
     * Returns null when the record has no version JSON or the JSON fails to parse; reportFromDb
     * then adds the record to the open batch.
     */
    public final VersionInfo parseVersionInfo(SingleRecord record) {
        try {
            String versionInfoJson = record.getVersionInfo();
            if (versionInfoJson != null) {
                return JsonUtil.json2versionInfo(versionInfoJson);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "parse version info error " + e);
        }
        return null;
    }

    /**
     * Counts the batch as in flight before starting it, so the module stays busy until it is
     * decremented. onResult decrements through deleteUploadedEvents and onError through
     * callFinish. The last two flags are passed on to startUpload in the same order.
     */
    public final void uploadSingleList(String moduleId, String appId, List<SingleRecord> records,
                                  VersionInfo versionInfo, boolean compress, boolean encrypt) {
        synchronized (lock) {
            CounterUtil.increment(pendingCounts, moduleId);
        }
        LogUtil.d(tag, "reportSingleDataList");
        SingleEventUtil.startUpload(moduleId, records, appId, versionInfo, new Callback2<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                String[] eventIDs = new String[records.size()];
                for (int j = 0; j < records.size(); j++) {
                    eventIDs[j] = records.get(j).getEventId();
                }
                LogUtil.i(tag, "delay single upload success");
                QualityManager.getInstance().onUploadSuccess(moduleId, records.size(), eventIDs);
                // Rows are deleted only after a success; on error they stay in the database for a
                // later pass.
                callDelete(SingleEventReporter.getInstance(), moduleId, records);
                SingleEventReporter.callConfigUpdate(SingleEventReporter.this, jsonObject, moduleId);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i(tag, "delay single upload fail " + msg);
                SingleEventReporter.callFailure(SingleEventReporter.this, moduleId, code);
                SingleEventReporter.callFinish(SingleEventReporter.this, moduleId);
            }
        }, compress, encrypt);
    }

    /**
     * Reads server hints from the response's data object; a missing object returns at once, and
     * missing numeric fields read as 0 and skip their steps.
     */
    public final void applyModuleConfig(JSONObject response, String moduleId) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }

        long serverModuleCfgVersion = data.optLong("cfgUpTime", 0);
        long serverPTime = data.optLong("ptime", 0);
        long serverCTime = data.optLong("ctime", 0);

        if (serverPTime > 0) {
            long fetchedPTime = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getFetchTime(moduleId);
            long lastVersion = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getNotifyTime(moduleId);
            // Updates when nothing was fetched yet, the server value differs, or the notify time
            // is more than 60 s (60 * 1000 ms) old. For example, the same ptime with a notify time
            // 30 s ago leaves config unchanged.
            if (fetchedPTime == 0 || serverPTime != fetchedPTime || System.currentTimeMillis() - lastVersion > 60 * 1000) {
                com.vivo.vcodeimpl.config.ConfigManager.getInstance().setSyncTime(moduleId, serverPTime);
                com.vivo.vcodeimpl.config.ConfigManager.getInstance().markSynced(moduleId);
            }
        }

        if (serverCTime > 0) {
            long fetchedCTime = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getHashTime(moduleId);
            long lastVersion = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getSyncTime(moduleId);
            // Same rule for ctime, compared against the hash time and aged by the sync time.
            if (fetchedCTime == 0 || serverCTime != fetchedCTime || System.currentTimeMillis() - lastVersion > 60 * 1000) {
                com.vivo.vcodeimpl.config.ConfigManager.getInstance().setFetchTime(moduleId, serverCTime);
                com.vivo.vcodeimpl.config.ConfigManager.getInstance().markNotified(moduleId);
            }
        }

        long currentVersion = com.vivo.vcodeimpl.config.ConfigManager.getInstance().getUpdateTime(moduleId);
        // A server cfgUpTime newer than the stored update time schedules a config request, but
        // only for modules whose module info is known.
        if(serverModuleCfgVersion> currentVersion) {
            ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
            if(moduleInfo != null) {
                com.vivo.vcodeimpl.config.ConfigManager.getInstance().scheduleConfigRequest(moduleInfo, false);
            }
        }
    }

    /**
     * One record uses a single-row delete and more use a batch delete; the result is true when at
     * least one row was removed, and false for null or empty input.
     */
    public final boolean deleteEvents(String moduleId, List<SingleRecord> dataList) {
        boolean deleteSuccess = false;
        if ((dataList == null) || (dataList.size() == 0)) {
            return false;
        }
        if (dataList.size() == 1) {
            SingleRecord deleteRecord = dataList.get(0);
            int res = SingleDb.getInstance().delete(deleteRecord);
            deleteSuccess = res > 0 ? true : false;
            return deleteSuccess;
        }
        int res = SingleDb.getInstance().deleteBatch(moduleId, dataList);
        deleteSuccess = res > 0 ? true : false;
        return deleteSuccess;
    }

    /**
     * Maps an upload error code to a quality failure reason. For example, 6, which startUpload
     * sends for illegal parameters, becomes 8, and any unlisted code becomes 5.
     */
    public final void reportFailureCode(String moduleId, int reason) {
        switch (reason) {
            case 1:
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
                break;
            case 300:
                QualityManager.getInstance().onUploadFailed(moduleId, 9);
                break;
            case 5:
                QualityManager.getInstance().onUploadFailed(moduleId, 7);
                break;
            case 6:
                QualityManager.getInstance().onUploadFailed(moduleId, 8);
                break;
            case 7:
                QualityManager.getInstance().onUploadFailed(moduleId, 6);
                break;
            default: {
                QualityManager.getInstance().onUploadFailed(moduleId, 5);
                break;
            }
        }
    }

    /**
     * Static forwarders used by the anonymous upload callbacks; each one calls the matching
     * instance method on the given reporter.
     */
    public static void callFailure(SingleEventReporter instance, String moduleId, int errorCode) {
        instance.reportFailureCode(moduleId, errorCode);
    }

    public static void callFinish(SingleEventReporter instance, String moduleId) {
        instance.finishModule(moduleId);
    }

    public static void callDelete(SingleEventReporter instance, String moduleId, List<SingleRecord> eventList) {
        instance.deleteUploadedEvents(moduleId, eventList);
    }

    public static void callConfigUpdate(SingleEventReporter instance, JSONObject jsonObject, String moduleId) {
        instance.applyModuleConfig(jsonObject, moduleId);
    }

    /**
     * Success path of a batch: reports the records, deletes them, releases the counter and, if
     * rows were removed, tries the next database upload. An empty list only releases the counter.
     */
    public final void deleteUploadedEvents(String moduleId, List<SingleRecord> eventList) {
        if ((eventList == null) || eventList.size() <= 0) {
            LogUtil.e(tag, "has no single event to delete");
            finishModule(moduleId);
            return;
        }
        PCConnUtil.onSuccess(eventList, 2, null);

        boolean deleteSucc = deleteEvents(moduleId, eventList);
        // Decrementing before uploadIfIdle lets the last batch to finish see a count of zero and
        // start the next round.
        decrementAndRelease(moduleId);
        if (deleteSucc) {
            uploadIfIdle(moduleId);
        }
    }

    /**
     * Starts a new database upload only when no batch of the module is still in flight, so with
     * overlapping batches only a finish that leaves the count at zero triggers it.
     */
    public final void uploadIfIdle(String moduleId) {
        synchronized (lock) {
            if (CounterUtil.getCount(pendingCounts, moduleId) != 0) {
                return;
            }
        }
        LogUtil.i(tag, "uploadSingle");
        SingleDb.getInstance().upload(moduleId);
    }

    /**
     * The decrement and the zero check share the lock with the increment in uploadSingleList, so
     * the busy flag clears only when no counted batch is still pending.
     */
    public final void decrementAndRelease(String moduleId) {
        synchronized (lock) {
            CounterUtil.decrement(pendingCounts, moduleId);
            if (CounterUtil.getCount(pendingCounts, moduleId) == 0) {
                busyModules.put(moduleId, false);
            }
        }
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        // Only network type 1 clears the markers, so after it every module's next non-forced
        // reportFromDb runs instead of being skipped.
        int type = bundle.getInt("network_type");
        if ((type != 1)) {
            return;
        }
        synchronized (reportingModules) {
            reportingModules.clear();
        }
    }
}
