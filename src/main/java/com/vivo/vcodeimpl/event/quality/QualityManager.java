/*
 * Collects per-module quality statistics, keeps them in memory, saves them to per-module cache
 * files, and later sends the saved files as tracker events. The statistics cover traffic use,
 * config, upload, crypt, upgrade and parameter failures, discards, and triggered and uploaded
 * event ids. Callers on any thread update counters under mLock through getInfoLocked or
 * getDisCardInfoLocked, then call delaySaveData. delaySaveData queues a write on ReportHandler,
 * which runs on the EventThreadHolder looper and saves after one minute, or at once on
 * onKillProcess. init must follow construction: it loads each module's files, schedules a randomly
 * delayed report, registers for config and date callbacks and replays config reasons recorded
 * earlier. A report reads the files from CacheUtil.getPreviousFile, sends each as a SingleEvent
 * through TrackerImpl and clears it, all within a 3 s budget.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.interf.upgrade.IUpgradeFail;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.common.ConfigListenerManager;
import com.vivo.vcodeimpl.common.mapping.builder.QualityMapBuilder;
import com.vivo.vcodeimpl.db.report.ReportDbHelper;
import com.vivo.vcodeimpl.db.cache.CacheDbHelper;
import com.vivo.vcodeimpl.db.event.EventDbHelper;
import com.vivo.vcodeimpl.event.EventThreadHolder;
import com.vivo.vcodeimpl.event.alert.AlertTrigger;
import com.vivo.vcodeimpl.event.alert.AlertTriggerImpl;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.bean.ConfigFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.CryptFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.event.quality.bean.UpgradeFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.UploadFailureInfo;
import com.vivo.vcodeimpl.json.JsonSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 质量监控模块管理类
 */
@Keep
public class QualityManager implements IKillProcess, INetworkTraffic, IUpgradeFail, AnotherDayListener {
    /**
     * 涉及文件锁
     */
    private final Object mLock = new Object();
    /**
     * 是否已经进行初始化
     */
    private final AtomicBoolean mHasInit = new AtomicBoolean(false);
    /**
     * 存放配置请求失败原因
     */
    private Map<String, List<String>> mReqConfigReason;
    /**
     * 上传线程
     */
    private final ReportHandler mHandler;
    /**
     * 更新Map缓存
     */
    private static final int WHAT_UPDATE_CACHE = 0;
    /**
     * 重试上传
     */
    private static final int WHAT_RETRY_REPORT = 1;
    /**
     * 质量监控文件名字
     */
    private static final String FILE_NAME = "quality";
    /**
     * 无效事件id文件名称
     */
    private static final String DISCARD_FILE_NAME = "discard";
    /**
     * 保存质量数据缓存
     */
    private Map<String, ICache<QualityInfo>> mCacheMap;
    /**
     * 无效事件缓存
     */
    private Map<String, ICache<DiscardDetailInfo>> mDiscardCacheMap;
    /**
     * 通知质量数据
     */
    private Map<String, QualityInfo> mQualityInfoMap;
    /**
     * 无效事件详情
     */
    private Map<String, DiscardDetailInfo> mDisCardInfoMap;
    /**
     * Fires a traffic alert from updateTrafficLocked when a module's network total or file total
     * reaches its configured threshold.
     */
    private AlertTrigger mTrigger;
    private static final String TAG = RuleUtil.genTag(QualityManager.class);
    /**
     * Joins module id and file kind into cache file names, for example "m1" plus "_" plus
     * "quality" gives "m1_quality". The report methods cut at the first separator to recover the
     * module id.
     */
    private static final String SEPARATOR = "_";
    /**
     * 延迟刷新数据时长
     */
    private static final long DELAY_FLUSH = 1000 * 60;
    /**
     * 上报随机延迟时间上限
     */
    private static final int DELAY_REPORT_TIME_BOUND = 1000 * 60 * 60 * 5;
    /**
     * 未完成时补充上报的延迟时间
     */
    private static final long DELAY_INIT_REPORT = 1000 * 60 * 30;
    /**
     * 质量监控上传本数阈值，超过部分丢弃
     */
    private static final int SAVE_QUALITY_MAX = 10000;
    /**
     * 上传最大用时
     * 超过这个时间按照未完成处理
     */
    private static final int SAVE_QUALITY_TIME = 3000;
    /**
     * 质量监控运行参数Key
     */
    private static final String PARAM_TS = "ts";
    /**
     * Map keys used only by reportDiscard: the serialized triggered sums, parameter failure list,
     * upload success sums and the remaining detail object.
     */
    private static final String PARAM_LSP = "lsp";
    private static final String PARAM_USS = "uss";
    private static final String PARAM_D = "d";
    /**
     * Set by the constructor, so the most recently constructed instance is the one returned. It
     * stays null until a QualityManager is created.
     */
    private static QualityManager sInstance;

    /**
     * Creates the handler on the shared event looper, so every delayed save and report runs on
     * that one thread. The maps start empty and are filled lazily or by init.
     */
    public QualityManager() {
        sInstance = this;
        this.mHandler = new ReportHandler(EventThreadHolder.getInstance().getLooper());
        mCacheMap = new ArrayMap<>();
        mDiscardCacheMap = new ArrayMap<>();
        mQualityInfoMap = new ArrayMap<>();
        mDisCardInfoMap = new ArrayMap<>();
        mTrigger = new AlertTriggerImpl();
    }

    /**
     * 获取质量监控管理类的单例
     */
    public static QualityManager getInstance() {
        // May return null if no instance has been constructed yet; callers get no lazy creation
        // here.
        return sInstance;
    }

    /**
     * 立即保存质量监控数据
     *
     * @param moduleId 模块Id
     */
    private void immediatelySaveData(String moduleId) {
        // Holding mLock for the whole loop keeps counter updates from other threads from changing
        // the maps while they are written out.
        synchronized (mLock) {
            // A non-null id saves only that module; a null id, as sent by onKillProcess, saves
            // every module present in mQualityInfoMap.
            if (moduleId != null) {
                immediatelySaveDataLocked(moduleId);
                return;
            }
            for (String key : mQualityInfoMap.keySet()) {
                immediatelySaveDataLocked(key);
            }
        }
    }

    /**
     * 立即保存质量监控数据
     *
     * @param moduleId 模块Id
     */
    private void immediatelySaveDataLocked(String moduleId) {
        // 判空
        if (TextUtils.isEmpty(moduleId)) {
            // An empty id has no cache file, so there is nothing to write.
            return;
        }
        // 获取之前的值
        QualityInfo qualityInfo = mQualityInfoMap.get(moduleId);
        ICache<QualityInfo> cache = mCacheMap.get(moduleId);
        // Both the info and its cache must have been registered by getInfoLocked or
        // updateCacheFile. A module known only in memory without a cache is skipped rather than
        // written to an unknown file.
        if (qualityInfo == null || cache == null) {
            return;
        }
        qualityInfo.setModuleId(moduleId);
        // The app module id is stamped only for a different module, so the app module's own record
        // carries no self reference.
        String appModuleId = ModuleManager.getAppModuleId();
        if (appModuleId != null && !TextUtils.equals(moduleId, appModuleId)) {
            qualityInfo.setAppModuleId(appModuleId);
        }
        // 更新模块存储大小
        qualityInfo.setCurrentStorageSum(getCurrentStorageSum(moduleId));
        // 更新模块配置
        qualityInfo.setDelayUploadTime(ModuleConfig.getDelayUploadTime(moduleId));
        // Snapshots the module's current config values into the record at save time, so the saved
        // file reflects the configuration in force when it was last written, not when the counts
        // started.
        qualityInfo.setTriggerUploadSize(ModuleConfig.getTriggerUploadSize(moduleId));
        qualityInfo.setSaveNumThreshold(ModuleConfig.getSaveNumThreshold(moduleId));
        qualityInfo.setFrequent(ModuleConfig.getFrequent(moduleId));
        qualityInfo.setDataThreshold(ModuleConfig.getDataThreshold(moduleId));
        qualityInfo.setWifiThreshold(ModuleConfig.getWifiThreshold(moduleId));
        qualityInfo.setFileDataThreshold(ModuleConfig.getFileDataThreshold(moduleId));
        qualityInfo.setFileWifiThreshold(ModuleConfig.getFileWifiThreshold(moduleId));
        cache.write(qualityInfo);
        // The discard details are written after the quality record and only when both the detail
        // object and its cache exist. A module with no detail activity still gets its quality file
        // saved.
        DiscardDetailInfo discardInfo = mDisCardInfoMap.get(moduleId);
        ICache<DiscardDetailInfo> discardCache = mDiscardCacheMap.get(moduleId);
        if (discardInfo == null || discardCache == null) {
            return;
        }
        discardCache.write(discardInfo);
    }

    /**
     * 延迟保存质量监控数据
     *
     * @param moduleId 模块Id
     */
    private void delaySaveData(String moduleId) {
        // Coalesces saves: while a save for this module is pending, further updates only change
        // memory and ride along with that one write. Android Handler matches the obj argument by
        // reference, so the same String instance is what makes a repeat call a duplicate.
        if (!mHandler.hasMessages(WHAT_UPDATE_CACHE, moduleId)) {
            Message message = mHandler.obtainMessage();
            message.what = WHAT_UPDATE_CACHE;
            message.obj = moduleId;
            mHandler.sendMessageDelayed(message, DELAY_FLUSH);
        }
    }

    /**
     * 获取模块的文件缓存文件名
     */
    private String getCacheFileName(String moduleId) {
        // Name is passed to CacheUtil.getCurrentFile for writing; reportQuality later looks up
        // FILE_NAME through CacheUtil.getPreviousFile.
        return StringUtil.concat(moduleId, SEPARATOR, FILE_NAME);
    }

    /**
     * 获取模块的无效事件缓存文件名
     */
    private String getDiscardCacheFileName(String moduleId) {
        // Same naming scheme as getCacheFileName, with DISCARD_FILE_NAME as the suffix.
        return StringUtil.concat(moduleId, SEPARATOR, DISCARD_FILE_NAME);
    }

    /**
     * 获取模块已存储的存储大小
     *
     * @param moduleId 模块Id
     * @return 模块已存储的存储大小
     */
    private long getCurrentStorageSum(String moduleId) {
        // Sums the sizes reported by the three database helpers for this module, so the saved
        // figure covers all three stores.
        return EventDbHelper.getInstance().getStorageSize(moduleId) + CacheDbHelper.getInstance().getStorageSize(moduleId)
                + ReportDbHelper.getInstance().getStorageSize(moduleId);
    }

    /**
     * Returns the in-memory record, loading it from the module's current cache file on first use.
     * Caller must hold mLock.
     */
    private QualityInfo getInfoLocked(String moduleId) {
        if (moduleId == null) {
            // A null id gets a throwaway record that is not put in either map, so counts added to
            // it are never saved.
            return new QualityInfo();
        }
        // Guards against a null map, although the constructor already creates it.
        if (mQualityInfoMap == null) {
            mQualityInfoMap = new ArrayMap<>();
        }
        // 读缓存，根据模块名字存储文件。
        QualityInfo result = mQualityInfoMap.get(moduleId);
        if (result != null) {
            return result;
        }
        // On a cache miss the file is read once; an empty or unreadable file yields a fresh
        // record. The cache is registered together with the info so immediatelySaveDataLocked can
        // find both later.
        ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class,
                CacheUtil.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getCacheFileName(moduleId)));
        QualityInfo info = cache.read();
        if (info == null) {
            info = new QualityInfo();
        }
        if (mCacheMap == null) {
            mCacheMap = new ArrayMap<>();
        }
        mCacheMap.put(moduleId, cache);
        mQualityInfoMap.put(moduleId, info);
        return info;
    }

    /**
     * Same lazy load as getInfoLocked, but for discard details and their separate cache file.
     * Caller must hold mLock.
     */
    private DiscardDetailInfo getDisCardInfoLocked(String moduleId) {
        if (mDisCardInfoMap == null) {
            mDisCardInfoMap = new ArrayMap<>();
        }
        // 从内存中获取
        DiscardDetailInfo result = mDisCardInfoMap.get(moduleId);
        // Reuses the existing object, so repeated calls accumulate into one detail record per
        // module.
        if (result != null) {
            return result;
        }
        // Reads the module's current discard file; a null read starts a new empty detail record.
        ICache<DiscardDetailInfo> cache = new CacheImpl<>(DiscardDetailInfo.class,
                CacheUtil.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getDiscardCacheFileName(moduleId)));
        DiscardDetailInfo info = cache.read();
        if (info == null) {
            info = new DiscardDetailInfo();
        }
        // 保存到内存中
        mDiscardCacheMap.put(moduleId, cache);
        mDisCardInfoMap.put(moduleId, info);
        return info;
    }

    /**
     * 初始化
     */
    public void init() {
        // 更新缓存文件
        updateCacheFile();
        // 尝试一次上传
        tryReport("init", new Random().nextInt(DELAY_REPORT_TIME_BOUND));
        // 注册监听
        ConfigListenerManager.getInstance().register(this);
        // 注册时间变化监听
        DateChangeManager.getInstance().register(this);
        // 记录在quality初始化前配置失败的原因
        recordConfigReason();
        // Set last, so onConfigReason calls made while init is running still buffer their reasons
        // in mReqConfigReason.
        mHasInit.set(true);
        // The report delay above is drawn uniformly from 0 up to 5 hours, for example 7,200,000 ms
        // gives a first report two hours after init.
        LogUtil.d(TAG, "QualityManager init");
    }

    /**
     * Replays config failure reasons buffered in mReqConfigReason by onConfigReason before init.
     * It snapshots the map under mLock, then records each module's reasons and schedules its save.
     */
    private void recordConfigReason() {
        Map<String, List<String>> reasons;
        synchronized (mLock) {
            if (mReqConfigReason == null) {
                return;
            }
            // Copies the map so the loop below can run without holding mLock across modules and
            // their save scheduling.
            reasons = new ArrayMap<>(mReqConfigReason);
        }
        for (String moduleId : reasons.keySet()) {
            List<String> reasonList = reasons.get(moduleId);
            if (reasonList == null) {
                continue;
            }
            // The lock is taken per module because getInfoLocked may load a cache file and mutates
            // the shared maps.
            synchronized (mLock) {
                for (String reason : reasonList) {
                    getInfoLocked(moduleId).getConfigFailureInfo().recordReason(reason);
                }
            }
            // Called outside the lock; delaySaveData only posts a handler message.
            delaySaveData(moduleId);
        }
    }

    /**
     * 更新缓存文件
     */
    private void updateCacheFile() {
        // 不管是否存在，都需要缓存起来，方便快速读取
        List<String> moduleList = ModuleManager.getModuleIds();
        // No known modules means nothing is preloaded; getInfoLocked will still load modules
        // lazily when they report.
        if (moduleList == null || moduleList.size() == 0) {
            return;
        }
        // Works on a copy of the module list so changes made elsewhere while iterating cannot
        // disturb this loop.
        List<String> ids = Collections.unmodifiableList(new ArrayList<>(moduleList));
        for (String moduleId : ids) {
            if (TextUtils.isEmpty(moduleId)) {
                continue;
            }
            QualityInfo info;
            // Files are read outside mLock, so disk I/O for many modules does not block counter
            // updates.
            ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class, CacheUtil.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getCacheFileName(moduleId)));
            info = cache.read();
            if (info == null) {
                info = new QualityInfo();
            }
            DiscardDetailInfo disCardInfo;
            ICache<DiscardDetailInfo> disCardCache = new CacheImpl<>(DiscardDetailInfo.class, CacheUtil.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getDiscardCacheFileName(moduleId)));
            disCardInfo = disCardCache.read();
            if (disCardInfo == null) {
                disCardInfo = new DiscardDetailInfo();
            }
            // Puts all four entries at once under the lock. Any entry already present for the
            // module is replaced by what its current file holds, which is how onAnotherDay rebinds
            // each module to the file CacheUtil.getCurrentFile now returns.
            synchronized (mLock) {
                mCacheMap.put(moduleId, cache);
                mQualityInfoMap.put(moduleId, info);
                mDisCardInfoMap.put(moduleId, disCardInfo);
                mDiscardCacheMap.put(moduleId, disCardCache);
            }
        }
    }

    /**
     * 尝试开始上报
     *
     * @param reason 上报原因
     */
    private void tryReport(String reason, long delay) {
        // Schedules a WHAT_RETRY_REPORT after delay milliseconds unless reporting is disabled in
        // ModuleConfig or one is already pending.
        LogUtil.d(TAG, StringUtil.concat(reason, " delay ", delay, " ms"));
        if (!ModuleConfig.isQualityReportEnabled()) {
            return;
        }
        // Only one report can be queued. A later caller with a shorter delay is skipped, not
        // rescheduled. The supplement call from reportQuality works because the running message
        // has already left the queue.
        if (!mHandler.hasMessages(WHAT_RETRY_REPORT)) {
            LogUtil.i(TAG, "ready to tryReport by " + reason);
            Message msg = Message.obtain();
            msg.what = WHAT_RETRY_REPORT;
            msg.obj = reason;
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            LogUtil.i(TAG, "tryReport has run, skip by " + reason);
        }
    }

    /**
     * @param reason 上传原因
     */
    private boolean reportQuality(String reason, long time) {
        // 上报质量监控数据
        File[] previousFile = CacheUtil.getPreviousFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME);
        // No previous files counts as done, so the discard pass still runs.
        if (previousFile == null) {
            LogUtil.e(TAG, "QualityEvent end caused by no previous files" + reason);
            return true;
        }
        // 上传本数阈值
        int reportFileCount = 0;
        for (File file : previousFile) {
            if (file == null) {
                continue;
            }
            boolean reachThreshold = false;
            // Counts non-null files. From the 10,001st file on, files are cleared without being
            // read, which caps a single pass at 10,000 uploads.
            reportFileCount++;
            // 如果达到上传本数阈值，不上传，仅删除
            if (reportFileCount > SAVE_QUALITY_MAX) {
                reachThreshold = true;
            }
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " reachThreshold:", reachThreshold));
            // 不论是否达到上传本数阈值，都需要进行删除
            ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class, file);
            if (!reachThreshold) {
                QualityInfo data = cache.read();
                // An unreadable file is skipped before clear and before the time check, so it
                // stays on disk and is tried again next report.
                if (data == null) {
                    LogUtil.w(TAG, "Read qInfo is null" + reason);
                    continue;
                }
                // The builder flattens the record and each registered nested info type into string
                // key/value pairs for the event.
                QualityMapBuilder<QualityInfo> qualityMapBuilder = new QualityMapBuilder<>(QualityInfo.class);
                // 根据数据不同，转换map
                Map<String, String> params = qualityMapBuilder
                        .register(CryptFailureInfo.class)
                        .register(UploadFailureInfo.class)
                        .register(DiscardInfo.class)
                        .register(NetworkUsedInfo.class)
                        .register(ConfigFailureInfo.class)
                        .register(UpgradeFailureInfo.class)
                        .register(ParamFailureInfo.class)
                        .register(DiscardDetailInfo.class)
                        .build()
                        .toMap(data);
                // An empty map sends nothing, but the file is still cleared below.
                if (params == null || params.size() == 0) {
                    LogUtil.w(TAG, "params size is zero, skip" + reason);
                } else {
                    params.put("reason", reason);
                    String fileName = file.getName();
                    // Recovers the module id from the file name prefix before the first "_", for
                    // example "m1_quality" gives "m1". The quality event id for that module comes
                    // from CommonEventUtil.
                    String moduleId = fileName.substring(0, fileName.indexOf(SEPARATOR));
                    String eventId = CommonEventUtil.getQualityEventId(moduleId);
                    long timeInterval = System.currentTimeMillis();
                    // The event is stamped with the send time rather than the time the data was
                    // collected.
                    SingleEvent qualityEvent = new SingleEvent(moduleId, eventId, timeInterval, 0L, params);
                    TrackerImpl.getInstance().onSingleEvent(qualityEvent);
                }
            }
            // 删除内容
            cache.clear();
            // 防止删除内容运行过长
            if (System.currentTimeMillis() - time > SAVE_QUALITY_TIME) {
                // The budget is measured from the start time shared with reportDiscard. After 3000
                // ms the rest is left on disk and another report is scheduled 30 minutes later.
                tryReport("supplement", DELAY_INIT_REPORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends discard detail files like reportQuality, but only when NetworkUtils reports network
     * type 1. It draws on the same start time, so it gets whatever remains of the 3000 ms budget.
     */
    private void reportDiscard(String reason, long time) {
        // 当前wifi网络再启动上传无效事件详情
        if (NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext()) != 1) {
            // Returns without clearing anything, so the detail files wait for a later report on a
            // matching network.
            return;
        }
        // 上报无效事件详情
        File[] previousDisFile = CacheUtil.getPreviousFile(TrackerConfigImpl.getInstance().getContext(), DISCARD_FILE_NAME);
        if (previousDisFile == null) {
            LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous files" + reason);
            return;
        }
        int reportDiscardCount = 0;
        for (File file : previousDisFile) {
            // 判空
            if (file == null) {
                continue;
            }
            // 满足，不上传，仅删除
            boolean reachThreshold = false;
            // Same 10,000-file cap as reportQuality: later files are cleared unread.
            reportDiscardCount++;
            if (reportDiscardCount > SAVE_QUALITY_MAX) {
                reachThreshold = true;
            }
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " dis reachThreshold:", reachThreshold));
            // 满足，不上传，仅删除
            ICache<DiscardDetailInfo> cache = new CacheImpl<>(DiscardDetailInfo.class, file);
            if (!reachThreshold) {
                // 读取event和uploadSuccess
                DiscardDetailInfo disCardInfo = cache.read();
                if (disCardInfo == null) {
                    LogUtil.w(TAG, "Read disInfo is null" + reason);
                    // As in reportQuality, an unreadable file is skipped without clearing it.
                    continue;
                }
                Map<String, String> params = new HashMap<>();
                // Pulls the two sum fields and the parameter failures out into their own keys,
                // then nulls them on the object so the "d" JSON holds only the remaining fields.
                // The object is discarded afterwards with the file.
                params.put(PARAM_TS, JsonSerializer.toJson(disCardInfo.getEventTriggerSum()));
                params.put(PARAM_USS, JsonSerializer.toJson(disCardInfo.getUploadSuccessSum()));
                addFailParam(disCardInfo, params);
                disCardInfo.setEventTriggerSum(null);
                disCardInfo.setUploadSuccessSum(null);
                disCardInfo.setParams(null);
                params.put(PARAM_D, JsonSerializer.toJson(disCardInfo));
                // The map already has at least the ts, uss and d entries at this point.
                if (params.size() == 0) {
                    LogUtil.w(TAG, "params size is zero, skip" + reason);
                } else {
                    String fileName = file.getName();
                    // Module id comes from the file name prefix, as in reportQuality, but the
                    // event id is the module's discard event id.
                    String moduleId = fileName.substring(0, fileName.indexOf(SEPARATOR));
                    String moduleDisId = CommonEventUtil.getDiscardEventId(moduleId);
                    long disTimeInterval = System.currentTimeMillis();
                    SingleEvent disEvent = new SingleEvent(moduleId, moduleDisId, disTimeInterval, 0L, params);
                    TrackerImpl.getInstance().onSingleEvent(disEvent);
                }
            }
            // 删除内容
            cache.clear();
            // 防止删除内容运行过长
            if (System.currentTimeMillis() - time > SAVE_QUALITY_TIME) {
                // Same time budget rule as reportQuality: stop and queue a supplement report in 30
                // minutes.
                tryReport("supplement", DELAY_INIT_REPORT);
                return;
            }
        }
    }

    /**
     * Turns parameter failure counts into a JSON list under PARAM_LSP. Each key must have the form
     * "eventId&eventParam&ruleParam" and its value is the count.
     */
    private void addFailParam(DiscardDetailInfo info, Map<String, String> params) {
        Map<String, Long> infoMap = info.getParams();
        if (infoMap == null || infoMap.size() <= 0) {
            return;
        }
        List<ParamFailureDetailInfo> paramList = new ArrayList<>();
        for (Map.Entry<String, Long> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // The split limit of 3 keeps any further "&" in the last part, for example "e1&p1&r&x"
            // gives "e1", "p1", "r&x". A key with only one "&" yields two parts and is skipped.
            String[] keyStrings = key.split("&", 3);
            if (keyStrings.length != 3) {
                continue;
            }
            String eventId = keyStrings[0];
            String eventParam = keyStrings[1];
            String ruleParam = keyStrings[2];
            long value = entry.getValue().longValue();
            ParamFailureDetailInfo paramInfo = new ParamFailureDetailInfo(eventId, eventParam, ruleParam, value);
            paramList.add(paramInfo);
        }
        // The key is added only when at least one well-formed entry exists, so the event omits it
        // rather than sending an empty list.
        if (paramList.size() > 0) {
            String paramFailStr = JsonSerializer.toJson(paramList);
            // 放到有效数据
            params.put(PARAM_LSP, paramFailStr);
        }
    }

    /**
     * 准备上报，需要区分来源
     *
     * @param reason 上报的原因
     */
    private void startReportLocked(String reason) {
        // Runs on the handler thread while holding mLock (see ReportHandler), so every counter
        // update waits until the report finishes.
        TraceUtil.begin(TAG, "QualityEvent " + reason);
        long time = System.currentTimeMillis();
        // Discard details are sent only when the quality pass finished inside the budget.
        // Otherwise the queued supplement report retries both passes.
        if (reportQuality(reason, time)) {
            reportDiscard(reason, time);
        }
        TraceUtil.end(TAG, "QualityEvent " + reason);
    }

    /**
     * Rebinds every module to its current cache files, then queues a report with a fresh random
     * delay under 5 hours. tryReport skips it if a report is already pending.
     */
    @Override
    public void onAnotherDay(String oldDate) {
        // 更新缓存文件
        updateCacheFile();
        long delayTime = new Random().nextInt(DELAY_REPORT_TIME_BOUND);
        tryReport("onAnotherDay " + oldDate, delayTime);
    }

    /**
     * Charges traffic to whichever module ModuleManager reports as current; with no current module
     * the bytes are dropped.
     */
    @Override
    public void onTrafficUsed(long bytes, int type, boolean isWifi) {
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", bytes, ", type:", type, ", isWifi:", isWifi));
        String moduleId = ModuleManager.getCurrentModuleId();
        if (moduleId == null) {
            return;
        }
        onTrafficUsed(moduleId, bytes, type, isWifi);
    }

    /**
     * 通知模块网络流量变化
     *
     * @param moduleId 模块Id
     * @param bytes    流量值
     * @param type     流量使用类型
     * @param isWifi   是否是wifi
     */
    public void onTrafficUsed(String moduleId, long bytes, int type, boolean isWifi) {
        // Invalid ids are ignored; app sub-modules are charged to the app module.
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed moduleId ", moduleId, " usedBytes:", bytes, ", type:", type, ", isWifi:", isWifi));
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            // 统计网络流量
            String curModuleId = moduleId;
            // Counts the traffic for the module itself and also for the app module when the two
            // differ. For example, bytes used by a separate module "m3" in app "app" are added to
            // both records, while a sub-module already mapped to "app" is counted once.
            updateTrafficLocked(curModuleId, getInfoLocked(curModuleId), bytes, type, isWifi);
            String appModuleId = ModuleManager.getAppModuleId();
            if (appModuleId != null && !TextUtils.equals(curModuleId, appModuleId)) {
                updateTrafficLocked(appModuleId, getInfoLocked(appModuleId), bytes, type, isWifi);
            }
        }
    }

    /**
     * Adds bytes to the Wi-Fi or mobile-data bucket and checks that bucket against its thresholds.
     * Caller must hold mLock.
     */
    private void updateTrafficLocked(String moduleId, QualityInfo qInfo, long bytes, int type, boolean isWifi) {
        NetworkUsedInfo networkUsedInfo;
        long threshold;
        long fileThreshold;
        if (isWifi) {
            networkUsedInfo = qInfo.getWifiUsed();
            threshold = ModuleConfig.getWifiThreshold(moduleId);
            fileThreshold = ModuleConfig.getFileWifiThreshold(moduleId);
        } else {
            networkUsedInfo = qInfo.getDataUsed();
            threshold = ModuleConfig.getDataThreshold(moduleId);
            fileThreshold = ModuleConfig.getFileDataThreshold(moduleId);
        }
        // Alerts and saves only when onIncrease reports that the counts changed.
        if (networkUsedInfo.onIncrease(type, bytes)) {
            // 如果达到一定字节阈值，通知
            long total = networkUsedInfo.getTotal();
            // The total threshold is checked first; the file threshold is tried only when the
            // total is below its limit. Alert reasons are 1 or 0 for the total and 3 or 2 for the
            // file total, the first of each pair for Wi-Fi. For example, with a threshold of 1000
            // and a total of 1200 on Wi-Fi the reason is 1.
            if (total >= threshold) {
                qInfo.setAlertReason(isWifi ? 1 : 0);
                mTrigger.trigger(qInfo, moduleId);
            } else {
                long fileTotal = networkUsedInfo.getFile();
                if (fileTotal >= fileThreshold) {
                    qInfo.setAlertReason(isWifi ? 3 : 2);
                    mTrigger.trigger(qInfo, moduleId);
                }
            }
            delaySaveData(moduleId);
        }
    }

    /**
     * Drops every pending delayed save and writes all modules at once on this thread, so no counts
     * are lost when the process is killed.
     */
    @Override
    public void onKillProcess() {
        // 立即落盘
        mHandler.removeMessages(WHAT_UPDATE_CACHE);
        immediatelySaveData(null);
    }

    /**
     * Counts an upgrade failure with code opt against the current module. No id check or
     * sub-module mapping is done here, unlike the other counters.
     */
    @Override
    public void onUpgradeFailed(int opt) {
        String currentModuleId;
        synchronized (mLock) {
            currentModuleId = ModuleManager.getCurrentModuleId();
            if (currentModuleId == null) {
                return;
            }
            QualityInfo qInfo = getInfoLocked(currentModuleId);
            if (qInfo.getUpgradeFailureInfo().onIncrease(opt, 1)) {
                delaySaveData(currentModuleId);
            }
        }
    }

    /**
     * 通知配置完成
     *
     * @param moduleId 模块Id
     * @param opt      错误码
     */
    public void onConfigFinish(String moduleId, int opt) {
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            if (qInfo.getConfigFailureInfo().onIncrease(opt, 1)) {
                delaySaveData(moduleId);
            }
        }
    }

    /**
     * 通知配置原因
     */
    public void onConfigReason(String moduleId, int opt) {
        synchronized (mLock) {
            if (!mHasInit.get()) {
                if (mReqConfigReason == null) {
                    mReqConfigReason = new ArrayMap<>();
                }
                List<String> reasonList = mReqConfigReason.get(moduleId);
                if (reasonList == null) {
                    // A new list is put back into the map below, so the first reason for a module
                    // creates its entry.
                    reasonList = new ArrayList<>();
                }
                reasonList.add(String.valueOf(opt));
                mReqConfigReason.put(moduleId, reasonList);
            }
            getInfoLocked(moduleId).getConfigFailureInfo().recordReason(String.valueOf(opt));
        }
        delaySaveData(moduleId);
    }

    /**
     * 对模块的上传数据错误进行统计
     *
     * @param moduleId 模块Id
     * @param opt      错误码
     */
    public void onUploadFailed(String moduleId, int opt) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            if (qInfo.getUploadFailureInfo().onIncrease(opt, 1)) {
                delaySaveData(moduleId);
            }
        }
    }

    /**
     * 对模块的数据加密错误进行统计
     *
     * @param moduleId 模块Id
     * @param opt      错误码
     */
    public void onCryptFailed(String moduleId, int opt) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            if (qInfo.getCryptFailureInfo().onIncrease(opt, 1)) {
                delaySaveData(moduleId);
            }
        }
    }

    /**
     * 上传完成，删除数据，统计无效数据
     *
     * @param moduleId 模块Id
     * @param opt      状态码
     */
    public void onDiscard(String moduleId, int opt) {
        onDiscard(moduleId, opt, 1);
    }

    /**
     * 上传完成，删除数据
     *
     * @param moduleId 模块Id
     * @param opt      状态码
     * @param value    数量
     */
    public void onDiscard(String moduleId, int opt, long value) {
        onDiscard(moduleId, opt, value, null);
    }

    /**
     * 上报上传详情
     *
     * @param moduleId 模块Id
     * @param opt      状态码
     * @param value    数量
     * @param details  详情
     */
    public void onDiscard(String moduleId, int opt, long value, String[] details) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            if (qInfo.getDiscardInfo().onIncrease(opt, value)) {
                if (details != null && details.length > 0) {
                    DiscardDetailInfo disInfo = getDisCardInfoLocked(moduleId);
                    if (!disInfo.sizeOver()) {
                        disInfo.onIncrease(opt, details);
                    }
                }
            }
        }
        delaySaveData(moduleId);
    }

    /**
     * 上报上传详情
     *
     * @param moduleId 模块Id
     * @param opt      状态码
     * @param detail   详情
     */
    public void onDiscard(String moduleId, int opt, String detail) {
        // A single detail counts as one discard.
        onDiscard(moduleId, opt, 1, new String[]{detail});
    }

    /**
     * 上报上传详情
     *
     * @param moduleId 模块Id
     * @param opt      状态码
     * @param details  详情
     */
    public void onDiscard(String moduleId, int opt, String[] details) {
        // The discard count equals the number of details, for example three details add 3.
        onDiscard(moduleId, opt, details.length, details);
    }

    /**
     * 通知模块保存事件
     *
     * @param moduleId 模块Id
     * @param eventId  事件Id
     */
    public void onEventTrigger(String moduleId, String eventId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            qInfo.onEventTriggerIncrease();
            DiscardDetailInfo disCardInfo = getDisCardInfoLocked(moduleId);
            disCardInfo.onIncrease(101, new String[]{eventId});
            delaySaveData(moduleId);
        }
    }

    /**
     * 请求线程数量统计
     *
     * @param moduleId 模块Id
     */
    public void onThreadCount(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            qInfo.onThreadCountIncrease();
            delaySaveData(moduleId);
        }
    }

    /**
     * 上传成功统计
     *
     * @param moduleId  模块Id
     * @param num       成功数量
     * @param eventSqls 事件Id列表
     */
    public void onUploadSuccess(String moduleId, int num, String[] eventSqls) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            qInfo.setUploadSuccessSum(qInfo.getUploadSuccessSum() + num);
            DiscardDetailInfo disCardInfo = getDisCardInfoLocked(moduleId);
            disCardInfo.onIncrease(102, eventSqls);
            delaySaveData(moduleId);
        }
    }

    /**
     * Counts parameter failures by code opt, one per entry in eventSqls. The entries go into the
     * detail record under code 19 unless it is full, and a save is queued only when the count
     * changed.
     */
    public void onParamFailed(String moduleId, int opt, List<String> eventSqls) {
        LogUtil.d(TAG, "onParamFailed = " + eventSqls.size());
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleManager.isAppSubModule(moduleId)) {
            moduleId = ModuleManager.getAppModuleId();
        }
        synchronized (mLock) {
            QualityInfo qInfo = getInfoLocked(moduleId);
            if (qInfo.getParamFailureInfo().onIncrease(opt, eventSqls.size())) {
                DiscardDetailInfo disCardInfo = getDisCardInfoLocked(moduleId);
                if (!disCardInfo.sizeOver()) {
                    disCardInfo.onIncrease(19, eventSqls.toArray(new String[0]));
                }
                delaySaveData(moduleId);
            }
        }
    }

    /**
     * Runs saves and reports on the event looper passed in by the constructor, so file writes and
     * report passes are serialized on one thread.
     */
    private class ReportHandler extends Handler {

        private ReportHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handles the two message kinds queued by delaySaveData and tryReport. Any exception is
         * passed to JavaExceptionHandler instead of being thrown, so the looper thread keeps
         * running.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // obj is the module id, or null when every module should be saved.
                    case WHAT_UPDATE_CACHE:
                        // 保存质量监控数据
                        String moduleId = (String) msg.obj;
                        immediatelySaveData(moduleId);
                        break;
                    case WHAT_RETRY_REPORT:
                        String reason = (String) msg.obj;
                        synchronized (mLock) {
                            // Takes mLock so the report pass cannot interleave with counter
                            // updates or saves. A null reason is sent as "unknown".
                            startReportLocked(reason == null ? "unknown" : reason);
                        }
                        break;
                    default:
                        LogUtil.e(TAG, "forever reach");
                        break;
                }
            } catch (Throwable t) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), t, false);
            }
        }

    }

}
