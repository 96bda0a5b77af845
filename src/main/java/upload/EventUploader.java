/*
 * Moves data events to the file upload server, either straight away or through a local cache file
 * plus a database record that is drained later. handleImmediateEvent tries a direct upload and
 * falls back to handleDelayedEvent whenever config, network, schedule or the upload itself fails;
 * handleDelayedEvent saves the data and inserts a record. reportFromDatabase selects a module's
 * eligible records, and uploadRecords sends them one by one, waiting on each DelayUploadCallback.
 * Success ends in reportSingleEvent, which emits a SingleEvent carrying the returned uri.
 * dbBusyModules marks modules whose drain is running, and pendingModules lets an empty database
 * skip the next non-forced drain.
 */
package upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;

import app.cache.util.FileCacheUtil;
import app.cache.util.MapJsonUtil;
import app.filedb.FileDbEntity;
import app.filedb.FileDbProvider;
import app.quality.QualityManager;

import app.network.ConnectivityListener;
import app.network.ListenerRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class EventUploader implements ConnectivityListener {

    public static final String TAG = RuleUtil.genTag(EventUploader.class);
    public final Context context;
    /**
     * Created lazily in getInstance; the constructor registers the instance as a network listener,
     * so it receives onNetworkChanged from then on.
     */
    public static EventUploader instance;
    /**
     * Per-module flag: true means the last non-forced drain found an empty database, so the next
     * non-forced drain for that module is skipped once and resets the flag to false.
     */
    public static final Map<String, Boolean> pendingModules =
            new ConcurrentHashMap<>();
    /**
     * Per-module flag set true while a database drain of that module runs; every return path after
     * it is set clears it through clearBusyFlag.
     */
    public static final Map<String, Boolean> dbBusyModules =
            new ConcurrentHashMap<>();

    public EventUploader() {
        context = TrackerConfigImpl.getInstance().getContext();
        ListenerRegistry.register(this);
    }

    public static EventUploader getInstance() {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 立即上报
     */
    public void handleImmediateEvent(final DataEvent event) {
        final String moduleId = event.getModuleId();
        ModuleConfig.EventConfig uploadConfig = ConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());
        // Each fallback here stores the event with needRetry false, so its record starts at zero
        // retries; only a failed upload attempt stores it with one retry.
        if (uploadConfig == null) {
            LogUtil.e(TAG, "data event config null. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(),
                    1, "module config null");
            getInstance().handleDelayedEvent(event, false);
            return;
        }
        LogUtil.d(TAG, "onFileImmediateEvent moduleId:" + moduleId + "eventID : "
                + event.getEventId() + " eventType: " + uploadConfig.getType());

        if (!ConfigUtils.isNetworkAllowed(context, moduleId, event.getEventId())) {
            LogUtil.e(TAG, "data event immediate network not ok. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(),
                    1, "net not match");
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            getInstance().handleDelayedEvent(event, false);
            return;
        }

        // Uploads directly only when the report schedule is active and reporting is allowed now;
        // otherwise control falls through to the cached path at the end.
        if (EventReportManager.getInstance().isScheduleActive()
                && EventReportManager.getInstance().canReport()) {
            // Asynchronous: success and error arrive later on the upload's callback thread; these
            // paths leave the database busy flag to the database upload.
            UploadClient.uploadFile(moduleId, event.getEventId(), event.getData(), event.getFileName(), new UploadCallback() {
                @Override
                public void onUploadSuccess(String fileUri) {

                    LogUtil.i(TAG, "imme file upload success ");
                    // An invalid uri counts as a failed attempt, so the event is cached with one
                    // retry already recorded.
                    if (!RuleUtil.isLegalFileUri(fileUri)) {
                        LogUtil.e(TAG, "onUpload response uri invalid " + fileUri);
                        EventUploader.getInstance().handleDelayedEvent(event, true);
                        return;
                    }
                    PCConnUtil.eventReport(event.getRid(),
                            2, null);
                    // No database record is written on success; the event is reported straight
                    // away with the returned uri.
                    forwardReportEvent(moduleId, event, fileUri);
                }

                @Override
                public void onUploadError(int errorCode) {
                    LogUtil.e(TAG, "imme file upload fail. immediate -> delay");
                    EventUploader.getInstance().handleDelayedEvent(event, true);
                    //埋点
                    //上报失败，埋点日志
                    PCConnUtil.eventReport(event.getRid(),
                            1, "upload fail");
                    QualityManager.getInstance().onUploadFailed(moduleId, 1);
                }
            });
            return;
        }
        LogUtil.i(TAG, "trace imm break by power saving");
        PCConnUtil.eventReport(event.getRid(),
                1, "screen off");
        getInstance().handleDelayedEvent(event, false);
    }

    /**
     * 延迟上报 ,需重试
     */
    public void handleDelayedEvent(DataEvent event, boolean needRetry) {
        // Without free storage the event is dropped and counted as discarded instead of being
        // cached.
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            QualityManager.getInstance().onDiscardWithReason(event.getModuleId(), 1, event.getEventId());
            return;
        }
        String fileName = FileCacheUtil.getFutureFileName(event.getModuleId(), event.getFileName());
        String cacheFileName = FileCacheUtil.saveFile(event.getModuleId(), event.getData(), fileName, event.getEventId());
        // An empty return from saveFile stops before the insert, so no record is written for data
        // that was not cached.
        if (TextUtils.isEmpty(cacheFileName)) {
            LogUtil.e(TAG, "onFileDelayEvent copy file fail.");
            return;
        }

        // needRetry sets the record's starting retry count (true gives 1, false gives 0), which
        // uploadRecords later compares with the module's retry limit.
        FileDbEntity record = buildEventRecord(event, null, needRetry ? 1 : 0, fileName);
        FileDbProvider.getInstance().insert(record);
    }

    public void removeModuleRecords(String moduleId) {
        FileDbProvider.getInstance().clear(moduleId);
    }

    /**
     * Builds a database record for the event, passing its rid to the constructor when it is not
     * empty, and computes a random upload delay in milliseconds.
     */
    public final FileDbEntity buildEventRecord(@NonNull DataEvent event, String uri, int retryTimes, String fileName) {
        FileDbEntity entity;
        if (TextUtils.isEmpty(event.getRid())) {
            entity = new FileDbEntity();
        } else {
            entity = new FileDbEntity(event.getRid());
        }
        entity.setModuleId(event.getModuleId());
        entity.setFileId(fileName);
        entity.setEventId(event.getEventId());
        entity.setEventTime(event.getStartTime());
        entity.setUrl(uri);
        entity.setRetryTimes(retryTimes);
        Map<String, String> params = event.getParams();
        entity.setParams(params);
        int delay = 0;

        ModuleConfig.EventConfig uploadConfig = ConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());
        //尝试从params中获取设置的时间，最大12小时
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                delay = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        //如果config有配置，就用config
        if (uploadConfig != null && uploadConfig.getRandomDelay() > 0) {
            delay = uploadConfig.getRandomDelay();
        }
        // Clamped to 0..12 hours, then turned into a random delay in [0, hours × 3,600,000) ms,
        // which fits an int even at 12 hours. Example: param "5" with no config gives
        // nextInt(18,000,000); config 20 clamps to 12 and gives nextInt(43,200,000); -3 becomes 0
        // and skips the random step.
        if (delay < 0) {
            delay = 0;
        } else if (delay > 12) {
            delay = 12;
        }
        //小时为单位
        if (delay > 0) {
            Random x = new Random();
            delay = x.nextInt(delay * 3600 * 1000);
        }
        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + delay);
        entity.setDelayTime(delay);
        return entity;
    }

    /**
     * 立即上报 文件上传
     */
    public final void forwardReportEvent(String moduleId, @NonNull DataEvent event, @NonNull String uri) {
        // Called after a successful immediate upload: the record built here carries the uri and
        // zero retries, and it is reported without being inserted into the database.
        String fileName = FileCacheUtil.getFutureFileName(event.getModuleId(), event.getFileName());
        FileDbEntity record = buildEventRecord(event, uri, 0, fileName);
        reportSingleEvent(record);
        QualityManager.getInstance().onUploadSuccess(moduleId,
                1, new String[]{event.getEventId()});
    }

    /**
     * 逐个上传缓存文件，并等待每次上传结果
     */
    public final void uploadRecords(String moduleId, List<FileDbEntity> list, int retryNum) {
        // The schedule, power-saving and report checks repeat before every record, so a state
        // change mid-drain stops the rest of the batch and releases the busy flag.
        for (FileDbEntity record : list) {
            if (EventReportManager.getInstance().isPowerSavingActive() ||
                    !EventReportManager.getInstance().isScheduleActive() ||
                    !EventReportManager.getInstance().canReport()) {
                LogUtil.i(TAG, "file report break by power saving");
                clearBusyFlag(moduleId);
                return;
            }
            String sourceFileName = record.getFileId();
            String filePath = FileCacheUtil.getModuleDir() + "/" + sourceFileName;
            LogUtil.d(TAG, "upload filePath = " + filePath);
            File currentFile = new File(filePath);
            // A record that already has a uri was uploaded before; only its cache file is deleted
            // here, and the record itself is left as it is.
            if (!TextUtils.isEmpty(record.getUrl())) {
                LogUtil.d(TAG, "has upload before, delete file! " + filePath);
                FileUtil.deleteFile(currentFile);
                continue;
            }
            // A missing or unreadable cache file cannot be retried, so its record is deleted and
            // counted as discarded.
            if (!currentFile.exists()) {
                LogUtil.d(TAG, "file no exists, filePath = " + filePath);
                QualityManager.getInstance().onDiscardCount(moduleId, 51);
                QualityManager.getInstance().onDiscardWithReason(moduleId, 5,
                        record.getEventId());
                FileDbProvider.getInstance().delete(record);
                continue;
            }
            if (!currentFile.canRead()) {
                LogUtil.d(TAG, "file can no read filePath = " + filePath);
                QualityManager.getInstance().onDiscardCount(moduleId, 52);
                QualityManager.getInstance().onDiscardWithReason(moduleId, 5,
                        record.getEventId());
                FileDbProvider.getInstance().delete(record);
                continue;
            }
            // Retries are counted by the callbacks; with retryNum 3, a record at 3 retries is
            // still attempted and one at 4 is discarded along with its file.
            if (record.getRetryTimes() > retryNum) {
                LogUtil.i(TAG, "file upload too many retries = " + record.getRetryTimes());
                QualityManager.getInstance().onDiscardWithReason(moduleId, 6,
                        record.getEventId());
                FileUtil.deleteFile(currentFile);
                FileDbProvider.getInstance().delete(record);
                continue;
            }
            byte[] data = FileUtil.readFileData(currentFile);
            // Unreadable data skips the record without changing it, so it stays for a later drain.
            if (data == null) {
                LogUtil.i(TAG, "readFileData null, skip!");
                continue;
            }
            // Each record gets its own callback, which signals completion on itself.
            UploadCallback callback = new DelayUploadCallback(record);
            UploadClient.uploadFile(moduleId, record.getEventId(), data, FileCacheUtil.parseFileName(record.getFileId()), callback);
            try {
                synchronized (callback) {
                    // Blocks until the callback notifies or 16 s pass; after a timeout the loop
                    // moves on while that upload may still finish and update its own record.
                    callback.wait(16000L);
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "wait error " + e.getMessage());
            }
        }
        // Reached once every record has been tried, including records whose wait timed out.
        clearBusyFlag(moduleId);
    }

    /**
     * Finishes a delayed upload: deletes the cache file, counts the success, emits the event with
     * the uri the callback set, then deletes the database row.
     */
    public final void reportRecord(final String moduleId, @NonNull FileDbEntity record) {
        deleteRecordFile(record);
        QualityManager.getInstance().onUploadSuccess(moduleId,
                1, new String[]{record.getEventId()});
        reportSingleEvent(record);
        FileDbProvider.getInstance().delete(record);
    }

    public final void reportSingleEvent(FileDbEntity record) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "report single id = " + record.getId() + ", uri = " + record.getUrl());
        }
        // The record's params gain the record id and uri before the event is built; null params
        // start from an empty map.
        Map<String, String> params = record.getParams();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("__vcode_fid", String.valueOf(record.getId()));
        params.put("uriId", record.getUrl());
        SingleEvent event = new SingleEvent(record.getModuleId(), record.getEventId(), record.getEventTime(),
                0L, params);
        event.setRid(record.getRid());
        TrackerImpl.getInstance().onSingleEvent(event);
    }

    public final void deleteRecordFile(FileDbEntity record) {
        String sourceFileName = record.getFileId();
        String filePath = FileCacheUtil.getModuleDir() + "/" + sourceFileName;
        LogUtil.d(TAG, "deleteFile filePath = " + filePath);
        FileUtil.deleteFile(new File(filePath));
    }

    public final void clearBusyFlag(String moduleId) {
        dbBusyModules.put(moduleId, false);
    }

    /**
     * notWaitTrigger true forces a drain: it ignores the pending flag and the 30% size threshold.
     */
    public void reportFromDatabase(String moduleId, boolean notWaitTrigger) {
        LogUtil.i(TAG, "reportFileDataFromDB moduleId: " + moduleId);
        // A non-forced call consumes a pending true flag and returns, so exactly one drain is
        // skipped.
        if (!notWaitTrigger) {
            if (MapJsonUtil.getOrDefault(pendingModules, moduleId, false)) {
                pendingModules.put(moduleId, false);
                return;
            }
        }

        //正在上报数据库数据的模块不再重复上报
        if (MapJsonUtil.getOrDefault(dbBusyModules, moduleId, false)) {
            LogUtil.i(TAG, "reportFileDataFromDB db is busy");
            return;
        }

        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (!ConfigUtils.canReportConfig(moduleConfig)) {
            return;
        }

        // The busy flag is set before the query, so a later call for the same module returns at
        // the check above; each return below clears it again.
        dbBusyModules.put(moduleId, true);
        List<FileDbEntity> list = FileDbProvider.getInstance().query(moduleId);
        if (list == null || list.isEmpty()) {
            LogUtil.d(TAG, "doReportFileDataFromDB db is empty");
            // Only an existing pending entry is set true, under the pendingModules lock shared
            // with the clear in onNetworkChanged.
            if (!notWaitTrigger) {
                synchronized (pendingModules) {
                    if (pendingModules.get(moduleId) != null) {
                        //数据库为空时，把已有的模块标记设为true
                        pendingModules.put(moduleId, true);
                    }
                }
            }
            clearBusyFlag(moduleId);
            return;
        }

        LogUtil.d(TAG, "doReportFileDataFromDB list size: " + list.size());
        List<FileDbEntity> result = new ArrayList<>();
        // Keeps only records whose event has posting switched on and whose network rule allows
        // sending now; the others stay in the database unchanged.
        for (FileDbEntity entity : list) {
            String eventId = entity.getEventId();
            ModuleConfig.EventConfig uploadConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
            if (uploadConfig == null || !uploadConfig.isPostSwitchOn()) {
                LogUtil.i(TAG, "event config is null or no enabled, eventId: " + eventId);
                continue;
            }
            if (!ConfigUtils.isNetworkAllowed(context, moduleId, eventId)) {
                QualityManager.getInstance().onUploadFailed(moduleId, 2);
                continue;
            }
            result.add(entity);

        }
        if (result.size() == 0) {
            clearBusyFlag(moduleId);
            return;
        }
        LogUtil.d(TAG, "forceUpload: " + notWaitTrigger);
        // Non-forced drains wait for enough eligible records. Example: with triggerUpSize 7 the
        // threshold is (int) 2.1 = 2, so a single record waits and two are uploaded.
        if (!notWaitTrigger && result.size() < (int)(moduleConfig.getModule().getTriggerUpSize() * 0.3)) {
            LogUtil.i(TAG, "get db list size smaller than 0.30 of trigger size!");
            clearBusyFlag(moduleId);
            return;
        }
        uploadRecords(moduleId, result, moduleConfig.getModule().getFileRetry());
    }

    /**
     * Callback for one cached record; every outcome ends by notifying the monitor uploadRecords
     * waits on, so the loop moves on without waiting out the 16 s.
     */
    public class DelayUploadCallback implements UploadCallback {
        public FileDbEntity record;

        public DelayUploadCallback(FileDbEntity record) {
            this.record = record;
        }

        @Override
        public void onUploadSuccess(String fileUri) {
            LogUtil.i(TAG, "delay file upload success ");
            try {
                // An invalid uri is handled like an upload error: the retry count grows and the
                // row is updated, not removed.
                if (!RuleUtil.isLegalFileUri(fileUri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid " + fileUri);
                    //更新本地文件retry次数 +1
                    record.setRetryTimes(record.getRetryTimes() + 1);
                    FileDbProvider.getInstance().update(record);
                    //埋点
                    QualityManager.getInstance().onUploadFailed(record.getModuleId(),
                            1);
                    return;
                }
                // The uri must be set before reportRecord so that the emitted event carries it.
                record.setUrl(fileUri);
                PCConnUtil.eventReport(record.getRid(),
                        2, null);
                reportRecord(record.getModuleId(), record);
            } finally {
                try {
                    synchronized (this) {
                        notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }

        @Override
        public void onUploadError(int errorCode) {
            LogUtil.i(TAG, "delay file upload fail error code = " + errorCode);
            try {
                //更新本地文件retry次数 +1
                record.setRetryTimes(record.getRetryTimes() + 1);
                PCConnUtil.eventReport(record.getRid(),
                        1, "upload fail");
                FileDbProvider.getInstance().update(record);
                //埋点
                QualityManager.getInstance().onUploadFailed(record.getModuleId(),
                        1);
            } finally {
                try {
                    synchronized (this) {
                        notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }
    }

    /**
     * 切换到Wifi时清空待上报模块标记
     */
    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        // Only a switch to Wi-Fi clears the pending flags, so the next non-forced drain of every
        // module runs normally.
        String netType = "network_type";
        if (bundle.getInt(netType) == ConnectivityManager.TYPE_WIFI) {
            synchronized (pendingModules) {
                pendingModules.clear();
            }
        }
    }
}
