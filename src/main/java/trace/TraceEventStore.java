/*
 * Stores trace entities in the local database and sends them, either one at a time right away or
 * in batches read back from the database, then deletes or keeps them depending on the upload
 * result. Entities pass through buildTraceEntity or saveTraceEntity, which size-check them, and
 * reportImmediately or uploadTraceFromDb send them through ListReporter. Per-module state sits in
 * three static maps: reportingModules stops a second database pass from starting while one runs,
 * pendingCounts counts batches still waiting for a callback, and blockedModules lets one
 * non-immediate pass be skipped. Results also feed QualityManager counters and the config refresh
 * in applyConfigFromResponse.
 */
package trace;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.util.CounterUtil;
import app.cache.util.EventInfoHelper;
import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;
import app.network.ConnectivityListener;
import app.network.ListenerRegistry;
import app.config.ConfigSPManager;
import app.quality.QualityManager;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;

import http.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 写入，读取，删除，发送
 */
public final class TraceEventStore implements ConnectivityListener {
    public static final String tag = RuleUtil.genTag(TraceEventStore.class);

    /**
     * True while a database upload pass for the module is running; set under lock in
     * uploadTraceFromDb and set back to false only by decrementPendingCount when the module's
     * pending count reaches zero.
     */
    public static final Map<String, Boolean> reportingModules = new ConcurrentHashMap<>();

    /**
     * A true entry makes the next non-immediate uploadTraceFromDb call reset it to false and
     * return without uploading; an empty database read marks it true only if the module already
     * has an entry, and onNetworkChanged can clear the whole map.
     */
    public static final Map<String, Boolean> blockedModules = new ConcurrentHashMap<>();
    public final Context context;
    /**
     * Guards both singleton creation and the check-and-set of reportingModules, so two calls for
     * one module cannot both see the flag as false.
     */
    public static final Object lock = new Object();
    /**
     * Batches sent by uploadTraceList and not yet answered, per module; each batch is counted up
     * once before sending and down once in either callback.
     */
    public static final Map<String, Integer> pendingCounts = new HashMap<>();

    /**
     * Called before every size check, so the size compared against 20480 is the one seen after
     * setup.
     */
    public TraceEntityHelper entityPreparer;

    public static TraceEventStore instance;

    /**
     * Registers itself for network changes at construction, so blocked flags can be cleared as
     * soon as the instance exists.
     */
    public TraceEventStore() {
        this.context = TrackerConfigImpl.getInstance().getContext();
        entityPreparer = new TraceEntityHelper();
        ListenerRegistry.register(this);
    }

    /**
     * Double-checked creation on the shared lock object; later calls return the same instance.
     */
    public static TraceEventStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TraceEventStore();
                }
            }
        }
        return instance;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Returns null when the event is missing, exceeds 20480 bytes after setup, or lacks an event
     * or module id; the size check runs first, so an oversize event with empty ids is counted as
     * an oversize discard.
     */
    public TraceDbEntity buildTraceEntity(TraceEvent event){
        if(event == null){
            return null;
        }
        TraceDbEntity traceEntity = EventReportManager.buildTraceDbEntity(event);
        entityPreparer.setup(traceEntity);
        // 20480 is the 20k-byte limit named in the log text; oversize events are counted as
        // discards with reason 2 and never reach the database.
        if (traceEntity.getSize() > 20480L) {
                LogUtil.e(tag, "params length limit 20k bytes, event is oversize "
                    + traceEntity.getEventId());
                PCConnUtil.eventReport(event.getRid(),
                    3, "params length limit 20k bytes, event is oversize");
                QualityManager.getInstance()
                    .onDiscardCount(event.getModuleId(), 2);
                return null;
        }
        if (TextUtils.isEmpty(event.getEventId()) || TextUtils.isEmpty(event.getModuleId())) {
            LogUtil.e(tag, "db entity invalid!!!");
            PCConnUtil.eventReport(event.getRid(),
                3, "db entity invalid!!!");
            return null;
        }

        return traceEntity;
    }

    /**
     * Persists one entity for the delayed batch path, dropping it with a quality record when
     * storage is low or when it exceeds 20480 bytes after setup.
     */
    public void saveTraceEntity(TraceDbEntity traceEntity) {
        String moduleId = traceEntity.getModuleId();
        // sdcard 需要先判空
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(tag, "sdcard no enough space");
            PCConnUtil.eventReport(traceEntity.getRid(),
                3, "no left space");
            QualityManager.getInstance().onDiscardWithReason(moduleId,
                1, traceEntity.getEventId());
            return;
        }

        entityPreparer.setup(traceEntity);
        LogUtil.i(tag, "entity data size:" + traceEntity.getSize());
        if (traceEntity.getSize() > 20480L) {
            LogUtil.e(tag, "params length limit 20k bytes, event is oversize "
                + traceEntity.getEventId());
            PCConnUtil.eventReport(traceEntity.getRid(),
                3, "params length limit 20k bytes, event is oversize");
            QualityManager.getInstance()
                .onDiscardWithReason(moduleId, 2, traceEntity.getEventId());

            return;
        }
        TraceDbManager.getInstance().insert(traceEntity);
    }

    // TODO: REVIEW 该方法参数未使用
    public void resetEntityPreparer(String moduleId) {
        // The new helper is used by every later setup call, for all modules alike.
        entityPreparer = new TraceEntityHelper();
    }

    /**
     * Translates an upload error code into a QualityManager failure reason, e.g. code 300 becomes
     * reason 9 and any unlisted code becomes reason 5.
     */
    public final void recordUploadStatus(String moduleId, int code, String msg) {
        switch (code) {
            case 1:
                QualityManager.getInstance()
                        .onUploadFailed(moduleId, 1);
                break;
            case 300:
                QualityManager.getInstance()
                        .onUploadFailed(moduleId, 9);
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
            default:
                QualityManager.getInstance().onUploadFailed(moduleId, 5);
                break;
        }
    }

    /**
     * Sends one batch and keeps pendingCounts balanced: the count goes up here and comes down in
     * onResult through removeUploadedEntities or in onError through discardModuleTraces. If
     * ListReporter rejects the parameters it calls onError with code 6, which still decrements the
     * count and records failure reason 8.
     */
    public final void uploadTraceList(final String moduleId,
        String url, final List<TraceDbEntity> entities,
        VersionInfo version, boolean isCompress, boolean isEncrypt) {
        CounterUtil.increment(pendingCounts, moduleId);

        LogUtil.d(tag, "reportTraceDataList");
        ListReporter.reportEntityList(url, moduleId, entities, version, new Callback2<JSONObject>() {
            @Override
            public void onResult(JSONObject resultJson) {
                // The success record gets one event id per uploaded entity, in list order.
                String[] eventIds = new String[entities.size()];
                for(int i = 0; i < entities.size(); i++){
                    eventIds[i] = entities.get(i).getEventId();
                }
                LogUtil.i(tag, "delay trace upload success");
                QualityManager.getInstance().onUploadSuccess(moduleId, entities.size(), eventIds);
                // Deletes the sent rows and releases this batch's pending count; a failed batch
                // stays in the database, because onError deletes nothing.
                getInstance().removeUploadedEntities(moduleId, entities);
                applyConfigFromResponse(resultJson, moduleId);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogUtil.i(tag, "delay trace upload fail " + errorMsg);
                discardModuleTraces(moduleId);
                recordUploadStatus(moduleId, code, errorMsg);
            }
        }, isCompress, isEncrypt);
    }
    /**
     * Reads all stored entities of a module and uploads them in batches; isImmediate bypasses the
     * blocked flag and the minimum-count rule. Every exit after reportingModules is set either
     * sends at least one batch, whose callbacks release the flag, or calls discardModuleTraces.
     */
    public void uploadTraceFromDb(String moduleId, boolean isImmediate) {
        LogUtil.d(tag, "uploadTraceFromDb: " + moduleId);
        // A blocked module costs one skipped pass: the flag is cleared here, so the following call
        // goes ahead.
        if (!isImmediate && MapJsonUtil.getOrDefault(blockedModules, moduleId, false)) {
            blockedModules.put(moduleId, false);
            return;
        }

        ModuleConfig config;
        // The config checks sit inside the lock, so the reporting flag is set only once the pass
        // is sure to run.
        synchronized (lock) {
            if (MapJsonUtil.getOrDefault(reportingModules, moduleId, false)) {
                LogUtil.i(tag, moduleId + " isReporting!");
                return;
            }

            if (!ConfigUtils.canReportModule(moduleId)) {
                return;
            }

            config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.i(tag, "report trace delay, config is null!");
                return;
            }

            reportingModules.put(moduleId, true);
        }

        List<TraceDbEntity> dbTraceList = TraceDbManager.getInstance().query(moduleId);
        if (dbTraceList == null || dbTraceList.size() <= 0) {
            LogUtil.i(tag, "get trace db list is empty!");
            if (!isImmediate) {
                // Only a module already present in the map is marked; a module without an entry
                // stays unblocked.
                synchronized (blockedModules) {
                    Boolean sp = blockedModules.get(moduleId);
                    if (sp != null) {
                        blockedModules.put(moduleId, true);
                    }
                }
            }
            discardModuleTraces(moduleId);
            return;
        }

        List<TraceDbEntity> traceFilledList = new ArrayList<>();
        List<TraceDbEntity> traceTmp = new ArrayList<>();
        // Entities whose event config is missing or has posting off stay in the database
        // untouched; those refused by network rules also stay but are counted as failure reason 2.
        for (int i = 0; i < dbTraceList.size(); i++) {
            TraceDbEntity dbEntity = dbTraceList.get(i);
            String eventId = dbEntity.getEventId();
            ModuleConfig.EventConfig eventConfig = config.getEventConfig(eventId);
            if (eventConfig == null || !eventConfig.isPostSwitchOn()) {
                LogUtil.w(tag, "event config is null or no enabled, eventId: " + eventId);
                continue;
            }
            if (!ConfigUtils.isNetworkAllowed(context, moduleId, eventId)) {
                QualityManager.getInstance().onUploadFailed(moduleId, 2);
                continue;
            }

            traceTmp.add(dbEntity);
        }
        LogUtil.d(tag, "trace db list size: " + dbTraceList.size()
            + " trace tmp list size: " + traceTmp.size());
        if (traceTmp.size() == 0) {
            discardModuleTraces(moduleId);
            return;
        }

        // Compares the full database count, not the filtered one, with a tenth of the trigger size
        // truncated to int: a trigger size of 100 needs at least 10 stored rows, while a trigger
        // size of 9 gives 0 and never skips.
        if (!isImmediate
            && dbTraceList.size() < (int) (config.getModule().getTriggerUpSize() * 0.1)) {
            LogUtil.i(tag, "get db list size smaller than 0.1 of trigger size!");
            discardModuleTraces(moduleId);
            return;
        }

        // Batch state: version is the VersionInfo shared by the open batch, tmpSize its summed
        // size, and the two flags turn true once any entity in the batch requires them and stay
        // true until it is sent; needDelete records that at least one batch went out.
        boolean verCodeError = false;
        long tmpSize = 0;
        VersionInfo version = null;
        VersionInfo versionInfo;
        boolean needDelete = false;
        boolean isCompress = false;
        boolean isEncrypt = false;
        // 版本信息变化或数据量达到上限时分批上传
        for (int i = 0; i < traceTmp.size(); i++) {
            // Re-checked before each entity, so a pass stops midway once power saving starts or
            // scheduling or reporting is off; batches already sent are not recalled.
            if (EventReportManager.getInstance().isPowerSavingActive()
                || !EventReportManager.getInstance().isScheduleActive()
                || !EventReportManager.getInstance().canReport()) {
                LogUtil.i(tag, "trace report break by power saving");
                discardModuleTraces(moduleId);
                return;
            }

            TraceDbEntity entity = traceTmp.get(i);

            // An entity with missing or unparsable version info gets null and joins whatever batch
            // is open.
            try {
                String info = entity.getVersionInfo();
                if (info != null) {
                    versionInfo = JsonUtil.json2versionInfo(info);
                } else {
                    versionInfo = null;
                }
            } catch (Exception e) {
                LogUtil.e(tag, "parse version info error " + e);
                versionInfo = null;
            }

            // The first non-null version seen becomes the batch's version.
            if (version == null) {
                version = versionInfo;
            }

            // An entity with a different version is not added to the batch; verCodeError then
            // forces the batch built so far to be sent below.
            if (versionInfo != null && !versionInfo.equals(version)) {
                verCodeError = true;
            } else {
                if (!entity.isSetup()) {
                    entityPreparer.setup(entity);
                }

                traceFilledList.add(entity);

                if (!isCompress) {
                    ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                    if (eventConfig != null) {
                        isCompress = ParamUtil.isValueAtLeast(config.getModule().getSecurity(),
                            eventConfig.getSecurity());
                    }
                }

                if (!isEncrypt) {
                    ModuleConfig.EventConfig eventConfig = config.getEventConfig(entity.getEventId());
                    if (eventConfig != null) {
                        isEncrypt = ParamUtil.isValueAtLeast("1", eventConfig.getSecurity());
                    }
                }

                long size = entity.getSize();
                // Without a stored size, the length of the entity's JSON text is counted instead.
                if (size == 0) {
                    size = JsonUtil.traceDbEntity2json(entity).length();
                }

                tmpSize += size;
            }

            // The entity that made ConfigUtils.isOverSizeLimit accept the running total is already
            // in the list, so it goes out with this batch and counting restarts from zero.
            if (ConfigUtils.isOverSizeLimit(((int) tmpSize)) || verCodeError) {
                // A batch whose entities carry no version info uses the module's current version
                // from EventInfoHelper.
                if (version == null) {
                    version = EventInfoHelper.getVersionInfo(moduleId);
                }

                // A copy is sent because traceFilledList is cleared right after, while the
                // callbacks still read the list they were given.
                ArrayList arrayList = new ArrayList(traceFilledList);
                LogUtil.i(tag, "upload filled data count = :" + traceFilledList.size());
                uploadTraceList(moduleId, config.getModule().getTraceDelayUrl(),
                        arrayList, new VersionInfo(version), isCompress, isEncrypt);
                traceFilledList.clear();

                tmpSize = 0;
                isCompress = false;
                isEncrypt = false;
                // The next batch starts from the version of the entity just read, which may be
                // null until a later entity supplies one.
                version = versionInfo;
                needDelete = true;
            }
        }

        // Entities left over below the size limit go out as a final batch.
        if (traceFilledList.size() > 0) {
            if (version == null) {
                version = EventInfoHelper.getVersionInfo(moduleId);
            }

            List<TraceDbEntity> traceDbEntities = new ArrayList<>(traceFilledList);
            LogUtil.i(tag, "upload append data count: " + traceFilledList.size());
            uploadTraceList(moduleId, config.getModule().getTraceDelayUrl(),
                traceDbEntities, new VersionInfo(version), isCompress, isEncrypt);
            traceFilledList.clear();
            needDelete = true;
        }

        traceTmp.clear();
        // With no batch sent no callback will arrive, so the pending count is decremented here,
        // letting decrementPendingCount clear the reporting flag.
        if (!needDelete) {
            discardModuleTraces(moduleId);
        }
    }

    public void deleteModuleTraces(String moduleId) {
        TraceDbManager.getInstance().clear(moduleId);
    }

    /**
     * A list that ParamUtil.isCollectionEmpty judges empty writes nothing.
     */
    public void saveTraceEntities(List<TraceDbEntity> entities) {
        if (ParamUtil.isCollectionEmpty(entities)) {
            return;
        }

        TraceDbManager.getInstance().insertBatch(entities);
    }

    /**
     * Reads data.cfgUpTime, ptime and ctime from the upload response, each 0 when absent, and acts
     * on a value only when it is positive and differs from or is newer than the local one.
     */
    public final void applyConfigFromResponse(JSONObject response, String moduleId) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }

        long cfgUpTime = data.optLong("cfgUpTime", 0);
        long ptime = data.optLong("ptime", 0);
        long ctime = data.optLong("ctime", 0);
        if (ptime > 0) {
            long fetchTime = ConfigManager.getInstance().getFetchTime(moduleId);
            // Stored only when a local fetch time exists and differs: local 100 with ptime 120
            // stores 120, while local 0 stores nothing.
            if (fetchTime != 0 && fetchTime != ptime) {
                ConfigSPManager.putPTime(moduleId, ptime);
            }
        }

        if (ctime > 0) {
            long hashTime = ConfigManager.getInstance().getHashTime(moduleId);
            if (hashTime != 0 && hashTime != ctime) {
                ConfigSPManager.putCTime(moduleId, ctime);
            }
        }

        // A server update time later than the local one schedules a config request for the module,
        // if its ModuleInfo is known.
        if (cfgUpTime > ConfigManager.getInstance().getUpdateTime(moduleId)) {
            ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
            if (moduleInfo != null) {
                ConfigManager.getInstance().scheduleConfigRequest(moduleInfo, false);
            }
        }
    }

    /**
     * Returns true only when the database reports at least one row removed; a single entity goes
     * through delete, longer lists through deleteBatch, and null or empty lists return false.
     */
    public final boolean deleteTraceEntities(String moduleId, List<TraceDbEntity> traceList) {
        if (traceList != null && traceList.size() != 0) {
            if (traceList.size() == 1) {
                if (TraceDbManager.getInstance().delete(traceList.get(0)) > 0) {
                    return true;
                }

                return false;
            }

            if (TraceDbManager.getInstance().deleteBatch(moduleId, traceList) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends one entity at once. Oversize entities are dropped; when reporting is switched off, the
     * network is not allowed, config is missing or scheduling cannot report, the entity is stored
     * for the delayed path instead. A failed upload also stores it, while success schedules a
     * report for the module.
     */
    public void reportImmediately(TraceDbEntity traceEntity) {
        entityPreparer.setup(traceEntity);

        String moduleId = traceEntity.getModuleId();
        if (traceEntity.getSize() > 20480L) {
            LogUtil.e(tag, "params length limit 20k bytes, event is oversize "
                + traceEntity.getEventId());

            PCConnUtil.eventReport(traceEntity.getRid(),
                4, "params length limit 20k bytes, event is oversize");
            QualityManager.getInstance()
                .onDiscardWithReason(moduleId, 2,
                    traceEntity.getEventId());
            return;
        }

        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (!ConfigUtils.canReportConfig(config)) {
            LogUtil.d(tag, "module report switch close! immediate -> delay "
                + traceEntity.getEventId());
            // Goes through saveTraceEntity, so the storage check applies here too; the fallbacks
            // below insert directly.
            getInstance().saveTraceEntity(traceEntity);
            PCConnUtil.eventReport(traceEntity.getRid(),
                1, "report switch close");
            return;
        }

        if (!ConfigUtils.isNetworkAllowed(context, moduleId, traceEntity.getEventId())) {
            TraceDbManager.getInstance().insert(traceEntity);
            PCConnUtil.eventReport(traceEntity.getRid(),
                1, "net no match");
            QualityManager.getInstance()
                .onUploadFailed(moduleId, 2);
            return;
        }

        final List<TraceDbEntity> traceList = new ArrayList<>(1);
        traceList.add(traceEntity);
        if (config == null) {
            LogUtil.e(tag, "trace imme event -> delay. config is null");
            PCConnUtil.eventReport(traceEntity.getRid(), 1, "config is null");
            TraceDbManager.getInstance().insert(traceEntity);
            return;
        }
        if (!EventReportManager.getInstance().isScheduleActive()
            || !EventReportManager.getInstance().canReport()) {
            LogUtil.i(tag, "trace imm break by screen off or eip");
            PCConnUtil.eventReport(traceEntity.getRid(), 1, "screen off");
            TraceDbManager.getInstance().insert(traceEntity);
            return;
        }
        ModuleConfig.EventConfig eventConfig =
            ConfigManager.getInstance().getEventConfig(moduleId, traceEntity.getEventId());

        // config is non-null here because of the check above; both flags are false when the event
        // has no config.
        boolean isCompress = eventConfig != null && ParamUtil.isValueAtLeast(config.getModule().getSecurity(),
            eventConfig.getSecurity());
        boolean isEncrypt = eventConfig != null && ParamUtil.isValueAtLeast("1", eventConfig.getSecurity());

        ListReporter.reportEntityList(config.getModule().getTraceImdUrl(),
            moduleId,
            traceList,
            EventInfoHelper.getVersionInfo(moduleId),
            new Callback2<JSONObject>() {
                @Override
                public void onResult(JSONObject resultJson) {
                    LogUtil.i(tag, "immediate trace event upload success");
                    PCConnUtil.eventReport(traceEntity.getRid(), 2, null);
                    QualityManager.getInstance()
                        .onUploadSuccess(moduleId, traceList.size(),
                            new String[]{traceEntity.getEventId()});
                    EventReportManager.getInstance().scheduleReport(moduleId);
                    applyConfigFromResponse(resultJson, moduleId);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    LogUtil.i(tag, "immediate trace event upload fail " + traceEntity.getEventId()
                        + ", " + errorMsg);
                    PCConnUtil.eventReport(traceEntity.getRid(), 1, "upload fail");
                    TraceDbManager.getInstance().insert(traceEntity);
                    recordUploadStatus(moduleId, code, errorMsg);
                }
            },
            isCompress,
            isEncrypt);
    }

    /**
     * Marks the entities as delivered, deletes them, releases the batch's pending count, and asks
     * for another pass only if the deletion removed rows; an empty list still releases the count
     * through discardModuleTraces.
     */
    public final void removeUploadedEntities(String moduleId, List<TraceDbEntity> entities) {
        if (entities == null || entities.size() <= 0) {
            LogUtil.e(tag, "has no trace event to delete");
            discardModuleTraces(moduleId);
            return;
        }

        PCConnUtil.onSuccess(entities, 2, null);
        boolean result = deleteTraceEntities(moduleId, entities);
        decrementPendingCount(moduleId);
        if (result) {
            // uploadPendingTraces starts a new database upload only when no other batch of the
            // module is still awaiting its callback.
            uploadPendingTraces(moduleId);
        }
    }

    /**
     * Releases one pending count without deleting anything; used on upload errors and early exits
     * of a pass.
     */
    public final void discardModuleTraces(String moduleId) {
        decrementPendingCount(moduleId);
    }

    /**
     * With two batches sent the count is 2; the first callback leaves 1 and the flag stays true,
     * the second brings it to 0 and lets the next uploadTraceFromDb call run.
     */
    public final void decrementPendingCount(String moduleId) {
        CounterUtil.decrement(pendingCounts, moduleId);
        if (CounterUtil.getCount(pendingCounts, moduleId) == 0) {
            reportingModules.put(moduleId, false);
        }
    }

    public final void uploadPendingTraces(String moduleId) {
        if (CounterUtil.getCount(pendingCounts, moduleId) == 0) {
            LogUtil.i(tag, "uploadTrace");
            TraceDbManager.getInstance().upload(moduleId);
        }
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        // Network type 1 lifts every block, so the next non-immediate pass runs.
        if (bundle.getInt("network_type") == 1) {
            synchronized (blockedModules) {
                blockedModules.clear();
            }
        }
    }

    // The names the reporters and the dao call these under.

    public TraceDbEntity buildEntity(TraceEvent event) {
        return buildTraceEntity(event);
    }

    public void onTraceEvent(TraceDbEntity traceEntity) {
        saveTraceEntity(traceEntity);
    }

    public void insertEvents(List<TraceDbEntity> entities) {
        saveTraceEntities(entities);
    }

    public void reportImmediate(TraceDbEntity traceEntity) {
        reportImmediately(traceEntity);
    }

    public void reportFromDb(String moduleId, boolean isImmediate) {
        uploadTraceFromDb(moduleId, isImmediate);
    }

    /**
     * Same as reportFromDb; both names run uploadTraceFromDb.
     */
    public void upload(String moduleId, boolean isImmediate) {
        uploadTraceFromDb(moduleId, isImmediate);
    }

    public void processPending(String moduleId) {
        uploadPendingTraces(moduleId);
    }

    public void clearModule(String moduleId) {
        deleteModuleTraces(moduleId);
    }
}
