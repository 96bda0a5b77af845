/*
 * Gathers per-module reporting quality counters in memory, saves them to cache files, and later
 * reports the previous cache files as single events. The counters cover event triggers, discards,
 * upload, config, crypt, parameter and upgrade failures, thread counts and network traffic. Each
 * counter method folds special module ids into the app's own module, updates a QualityInfo or
 * DiscardDetailInfo under lock, then calls scheduleSave, which queues at most one delayed
 * MSG_WHAT_FLUSH per module on the "QualityManager" handler. handleMessage2 writes that module
 * through flushCaches and saveQualityInfo, and routes MSG_WHAT_REPORT to onQualityEvent, which
 * reads previous files on IoThreadPool and passes them to TrackerImpl. init must run first to
 * install the handler callback, the scheduler and the kill and day listeners.
 */
package app.quality;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.tencent.mmkv.MMKV;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheFile;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.cache.MMKVCacheImpl;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.core.IoThreadPool;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;
import com.vivo.vcodeimpl.event.alert.AlertReporter;
import com.vivo.vcodeimpl.event.alert.AlertReporterImpl;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

import app.date.AnotherDayManager;
import app.filedb.FileDbProvider;
import killprocess.ProcessKillHandler;
import singledb.SingleDb;
import app.cache.util.ParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上报质量管理器
 */
public class QualityManager implements AnotherDayListener, INetworkTraffic, IKillProcess {

    /**
     * Counts one discard of the given type with no detail text, through the same path as
     * onDiscardDetail with a count of 1.
     */
    public void onDiscardCount(String moduleId, int discardType) {
        onDiscardDetail(moduleId, discardType, 1L, null);
    }

    /**
     * Drives when quality reports happen. init picks QualityReportJobScheduler when power saving
     * is enabled and RandomDelayReporter otherwise. setEnabled, onKillProcess and onAnotherDay
     * start it, stop it or pass it the new day.
     */
    public interface Scheduler2 {
        void start();
        void stop();
        void onDayChanged(String day);
    }

    public static final String TAG = RuleUtil.genTag(QualityManager.class);
    /**
     * Message code for a delayed save; msg.obj carries the module id to flush, and a null id makes
     * flushCaches write every module.
     */
    private static final int MSG_WHAT_FLUSH = 101;

    /**
     * Message code for a report pass; msg.obj carries the reason string, replaced by "unknown" in
     * handleMessage2 when it is null.
     */
    private static final int MSG_WHAT_REPORT = 102;
    public static QualityManager instance;
    /**
     * Guards the four maps below and every change to a QualityInfo or DiscardDetailInfo taken from
     * them; delayFlushModuleIdList is guarded by its own monitor instead.
     */
    public final Object lock = new Object();
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AlertReporter alertReporter = new AlertReporterImpl();
    public Scheduler2 scheduler;
    /**
     * Live counters per module id, filled lazily by getQualityInfo from the cache file; 30 is only
     * the initial capacity, so the map grows with the number of modules.
     */
    public Map<String, QualityInfo> qualityInfoMap = new ArrayMap<>(30);
    public Map<String, DiscardDetailInfo> discardInfoMap = new ArrayMap<>(30);
    /**
     * Cache handles per module, capped at 30 entries. With more active modules the least recently
     * used handle is evicted while its counters stay in qualityInfoMap, and saveQualityInfo
     * creates a new handle on the next flush.
     */
    public LruCache<String, ICache<QualityInfo>> qualityCacheMap = new LruCache<>(30);
    public LruCache<String, ICache<DiscardDetailInfo>> discardCacheMap = new LruCache<>(30);

    /**
     * volatile so a change from setEnabled is seen by all threads without taking lock; every
     * counter, save and report entry point returns early while it is false.
     */
    public volatile boolean enabled = true;

    /**
     * 已有待处理保存消息的模块ID
     */
    public final List<String> delayFlushModuleIdList = new ArrayList<>();
    /**
     * Flush delay: 10 s in inner test mode, otherwise 60 s, raised by the constructor to 10
     * minutes for AIE packages outside test mode. It is static, so the value in place when
     * scheduleSave runs applies to every module.
     */
    public static long delayMs = TestUtil.isInnerTestMode() ? 10 * 1000L : 60 * 1000L;

    /**
     * Only adjusts delayMs; when the tracker config has no context yet, the field's default stays
     * in effect.
     */
    public QualityManager() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (context != null && !TestUtil.isInnerTestMode()) {
            delayMs = SystemUtil.isAIEPackage(context) ? 10 * 60 * 1000L : delayMs;
        }
    }

    /**
     * Creates the single instance lazily under the class monitor; later calls return that same
     * object.
     */
    public static QualityManager getInstance() {
        if (instance == null) {
            synchronized (QualityManager.class) {
                if (instance == null) {
                    instance = new QualityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only on a real change. Disabling stops the scheduler, empties the pending-save list and
     * removes queued report messages. Queued flush messages stay, but flushCaches returns at once
     * while disabled. Re-enabling restarts the scheduler only if init has already created one.
     */
    public void setEnabled(boolean enable) {
        if (this.enabled != enable) {
            LogUtil.i(TAG, " quality change " + enable);
            this.enabled = enable;
            if (!this.enabled) {
                if (scheduler != null) {
                    scheduler.stop();
                }
                synchronized (delayFlushModuleIdList) {
                    delayFlushModuleIdList.clear();
                }
                HandlerScheduler.getInstance().removeMessagesWhat("QualityManager", MSG_WHAT_REPORT);
            } else if (scheduler != null) {
                scheduler.start();
            }
        }
    }

    /**
     * Makes sure the named handler exists and forwards every message to handleMessage2, marking it
     * handled. The scheduler is started only if reporting is enabled. The initialized flag is set
     * only after both listener registrations.
     */
    public void init() {
        HandlerScheduler.getInstance().ensureHandler("QualityManager",
                2, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        QualityManager.this.handleMessage2(msg);
                        return true;
                    }
                });
        // The scheduler type is chosen once here; a later change of the power saving setting does
        // not replace it until init runs again.
        if (TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
            scheduler = new QualityReportJobScheduler();
        } else {
            scheduler = new RandomDelayReporter();
        }
        if (enabled) {
            scheduler.start();
        }
        // Registers this object so that process kill and day change reach onKillProcess and
        // onAnotherDay.
        ProcessKillHandler.getInstance().register(this);
        AnotherDayManager.getSharedInstance().registerListener(this);
        initialized.set(true);
        LogUtil.d(TAG, "QualityManager inited");
    }

    /**
     * Before init there is no scheduler, so nothing is flushed. Otherwise it removes the pending
     * flush messages and writes every module synchronously with flushCaches(null), so counts
     * gathered since the last delayed flush reach the cache before the process goes away.
     */
    @Override
    public void onKillProcess() {
        if (scheduler == null) {
            return;
        }
        scheduler.stop();
        synchronized (delayFlushModuleIdList) {
            delayFlushModuleIdList.clear();
        }
        HandlerScheduler.getInstance().removeMessagesWhat("QualityManager", MSG_WHAT_FLUSH);
        flushCaches(null);
    }

    /**
     * Notifies CacheUtil first, then removes pending flush ids and messages, then tells the
     * scheduler about the day if enabled. Finally it drops every in-memory counter and cache
     * handle under lock. The next update for a module therefore goes through createQualityCache or
     * createDiscardCache again and starts from whatever those caches read.
     */
    @Override
    public void onAnotherDay(String day) {
        CacheUtil.onDayChanged();
        synchronized (delayFlushModuleIdList) {
            delayFlushModuleIdList.clear();
        }
        HandlerScheduler.getInstance().removeMessagesWhat("QualityManager", 2,
                MSG_WHAT_FLUSH);
        if (enabled) {
            scheduler.onDayChanged(day);
        }
        synchronized (lock) {
            if (qualityCacheMap != null && qualityCacheMap.size() > 0) {
                qualityCacheMap.evictAll();
            }
            if (qualityInfoMap != null && qualityInfoMap.size() > 0) {
                qualityInfoMap.clear();
            }
            if (discardInfoMap != null && discardInfoMap.size() > 0) {
                discardInfoMap.clear();
            }
            if (discardCacheMap != null && discardCacheMap.size() > 0) {
                discardCacheMap.evictAll();
            }
        }
        // Diagnostic only; the sizes are read outside lock and may already have changed.
        if (TestUtil.isInnerTestMode()) {
            LogUtil.i(TAG, " update day "
                    + ", mCacheMap size : " + qualityCacheMap.size()
                    + " mQualityInfoMap size : " + qualityInfoMap.size()
                    + " mDisCardInfoMap size : " + discardInfoMap.size()
                    + " mDiscardCacheMap size : " + discardCacheMap.size());
        }
    }

    /**
     * Traffic reported without a module id is charged to the first loaded module. Nothing is
     * recorded while no module has loaded.
     */
    @Override
    public void onTrafficUsed(long usedBytes, int type, boolean isWifi) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", usedBytes,
                ", type:", type,
                ", isWifi:", isWifi));
        String selfModuleId = ModuleIdManager.getFirstLoadedModuleId();
        if (selfModuleId == null) {
            return;
        }
        onTrafficUsedFor(selfModuleId, usedBytes, type, isWifi);
    }

    /**
     * Increments the module's trigger count and adds eventInfo to the detail map under discard
     * type 101 in the same locked step, then schedules one delayed save.
     */
    public void onEventTrigger(String moduleId, String eventInfo) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onEventTriggerIncrease();
            DiscardDetailInfo discardInfo = getDiscardDetailInfo(moduleId);
            discardInfo.onIncrease(101, new String[]{eventInfo});
        }
        scheduleSave(moduleId);
    }

    /**
     * Adds one to the thread counter of the resolved module and schedules a save.
     */
    public void onThreadCountIncrease2(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        // The counter is updated under lock on every thread, so it cannot run while a worker
        // holds lock inside another update or a flush.
        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.onThreadCountIncrease();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.onThreadCountIncrease();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Applies QualityInfo.onFsCum to the resolved module under lock and schedules a save.
     */
    public void onFsCum(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsCum moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onFsCum();
        }
        scheduleSave(moduleId);
    }

    /**
     * Applies QualityInfo.onFsTd to the resolved module under lock and schedules a save.
     */
    public void onFsTd(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsTd moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onFsTd();
        }
        scheduleSave(moduleId);
    }

    /**
     * Marks the resolved module's QualityInfo through stopVCode and schedules a save;
     * onReStartVCode is the counterpart.
     */
    public void onStopVCode(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.stopVCode();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.stopVCode();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Marks the resolved module's QualityInfo through reStartVCode and schedules a save.
     */
    public void onReStartVCode(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.reStartVCode();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = getQualityInfo(moduleId);
                qualityInfo.reStartVCode();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * The count equals the number of params, so three params add 3. A null array throws here,
     * before the enabled check.
     */
    public void onDiscardWithParams(String moduleId, int discardType, String[] params) {
        onDiscardDetail(moduleId, discardType, params.length, params);
    }

    /**
     * Wraps the single reason in an array and counts it once.
     */
    public void onDiscardWithReason(String moduleId, int discardType, String reason) {
        onDiscardDetail(moduleId, discardType, 1L, new String[]{reason});
    }

    /**
     * Adds count without any detail text, so only the QualityInfo counter changes.
     */
    public void onDiscard(String moduleId, int discardType, long count) {
        onDiscardDetail(moduleId, discardType, count, null);
    }

    /**
     * Adds count to the discard type in QualityInfo. Detail text is kept only when that increase
     * was accepted, reason is non-empty and the detail store is not over its size limit, so counts
     * keep growing after detail storage fills. Example: two params under type 7 add 2 to type 7
     * and, with room left, both strings.
     */
    public void onDiscardDetail(String moduleId, int discardType, long count, String[] reason) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isDiscardInc = qualityInfo.getDiscardInfo().onIncrease(discardType, count);
            if (isDiscardInc && (reason != null && reason.length > 0)) {
                DiscardDetailInfo info = getDiscardDetailInfo(moduleId);
                boolean sizeOver = info.sizeOver();
                if (!sizeOver) {
                    info.onIncrease(discardType, reason);
                }
            }
        }
        scheduleSave(moduleId);
    }

    public void onUploadFailed(String moduleId, int errorCode) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        // A rejected error code returns from inside the synchronized block, which releases lock
        // and skips scheduleSave because nothing changed.
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isUploadFailure = qualityInfo.getUploadFailureInfo().onIncrease(errorCode, 1L);
            if (!isUploadFailure) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Adds sum to the running upload-success total, for example 40 plus 10 gives 50. It also
     * records triggerEvents under discard type 102.
     */
    public void onUploadSuccess(String moduleId, int sum, String[] triggerEvents) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            int sum1 = qualityInfo.getUploadSuccessSum();
            qualityInfo.setUploadSuccessSum(sum1 + sum);
            DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
            discardDetailInfo.onIncrease(102, triggerEvents);
        }
        scheduleSave(moduleId);
    }

    /**
     * Counts an outcome of the self upgrade (success or the step that failed) for this app's own
     * module, since the upgrade runs for the app as a whole.
     */
    public void onUpgradeFailed(int errorCode) {
        if (!enabled) {
            return;
        }
        // The upgrade counter always belongs to the app's own module id; if that is not known yet,
        // nothing is recorded.
        String moduleId = ModuleIdManager.getSelfModuleId();
        if (moduleId == null) {
            return;
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getUpgradeFailureInfo().onIncrease(errorCode, 1L)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * This method has no RuleUtil.isLegalModuleId check. A null id therefore updates a detached
     * QualityInfo from getQualityInfo, and the save it schedules carries a null id, which
     * flushCaches treats as "write every module".
     */
    public void onConfigFailed(String moduleId, int errorCode) {
        if (!enabled) {
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isConfigFailure = qualityInfo.getConfigFailureInfo().onIncrease(errorCode, 1L);
            if (!isConfigFailure) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Same flow as onConfigFailed, counting the code in the module failure counter; a rejected
     * code schedules nothing.
     */
    public void onModuleFailure(String moduleId, int errorCode) {
        if (!enabled) {
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isModuleFailure = qualityInfo.getModuleFailureInfo().onIncrease(errorCode, 1L);
            if (!isModuleFailure) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Traffic is counted for the resolved module and also for the app's own module when they
     * differ. Example: 500 bytes for module A with self module S add 500 to A and 500 to S, and
     * each is checked against its own limits.
     */
    public void onTrafficUsedFor(String moduleId, long usedBytes, int type, boolean isWifi) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed moduleId ", moduleId,
                " usedBytes:", usedBytes,
                ", type:", type,
                ", isWifi:", isWifi));
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;
        }
        String appModuleId;
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            appModuleId = ModuleIdManager.getSelfModuleId();
        } else {
            appModuleId = moduleId;
        }
        // Both records happen under one lock hold, so no flush can write one module's share
        // without the other.
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(appModuleId);
            recordTraffic(appModuleId, qualityInfo, usedBytes, type, isWifi);
            String selfModuleId = ModuleIdManager.getSelfModuleId();
            if (selfModuleId != null && !TextUtils.equals(appModuleId, selfModuleId)) {
                recordTraffic(selfModuleId, getQualityInfo(selfModuleId), usedBytes, type, isWifi);
            }
        }
    }

    /**
     * Picks the Wi-Fi or mobile counter and the matching limits from ConfigUtils. Only an accepted
     * increase can raise an alert or schedule a save. The caller must hold lock, because the
     * counter and the alert reason are shared state.
     */
    public final void recordTraffic(String moduleId, QualityInfo qualityInfo, long usedBytes, int type, boolean isWifi) {
        if (!enabled) {
            return;
        }
        NetworkUsedInfo infoImpl;
        long maxBytes;
        long maxFileBytes;
        if (isWifi) {
            infoImpl = qualityInfo.getWifiUsed();
            maxBytes = ConfigUtils.getWifiMaxBytes(moduleId);
            maxFileBytes = ConfigUtils.getWifiMaxFBytes(moduleId);
        } else {
            infoImpl = qualityInfo.getDataUsed();
            maxBytes = ConfigUtils.getMobileMaxBytes(moduleId);
            maxFileBytes = ConfigUtils.getMobileMaxFBytes(moduleId);
        }
        boolean isTraffic = infoImpl.onIncrease(type, usedBytes);
        if (!isTraffic) {
            return;
        }
        long traffic = infoImpl.getTotal();
        long fileTraffic = infoImpl.getFile();
        {
            // Whole traffic is checked before file traffic, so one call raises at most one alert.
            // Example on Wi-Fi: a total of 5,000,000 bytes against a limit of 4,000,000 sets
            // reason 1 and reports. Below that limit, file bytes at or above the file limit set
            // reason 3; on mobile the reasons are 0 and 2.
            if (traffic >= maxBytes) {
                // 全流量告警
                qualityInfo.setAlertReason(isWifi ? 1 : 0);
                alertReporter.report(qualityInfo, moduleId);
            } else if (fileTraffic >= maxFileBytes) {
                // 文件流量告警
                qualityInfo.setAlertReason(isWifi ? 3 : 2);
                alertReporter.report(qualityInfo, moduleId);

            }

        }
        // Every accepted increase schedules a save, whether or not an alert was sent.
        scheduleSave(moduleId);
    }

    /**
     * Counts the error code for the resolved module; a rejected code returns without scheduling a
     * save.
     */
    public void onCryptFailed(String moduleId, int errorCode) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;
        }
        String qualityModuleId = moduleId;
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            qualityModuleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(qualityModuleId);
            boolean isCryptFailure = qualityInfo.getCryptFailureInfo().onIncrease(errorCode, 1L);
            if (!isCryptFailure) {
                return;
            }
        }
        scheduleSave(qualityModuleId);
    }


    /**
     * The count is the number of entries in the list, and the entries go into the detail store
     * under type 19 while it has room. A null list throws at the log call.
     */
    public void onParamFailed(String moduleId, int errorCode, List<String> moduleIdAndConfigIdAndNames) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, "onParamFailed = " + moduleIdAndConfigIdAndNames.size());
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isParamFailure = qualityInfo.getParamFailureInfo().onIncrease(errorCode, moduleIdAndConfigIdAndNames.size());
            if (!isParamFailure) {
                return;
            }
            DiscardDetailInfo info = getDiscardDetailInfo(moduleId);
            boolean sizeOver = info.sizeOver();
            if (!sizeOver) {
                info.onIncrease(19, moduleIdAndConfigIdAndNames.toArray(new String[0]));
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Same as onParamFailed, but takes a names array whose length is the count, and stores the
     * names under type 20.
     */
    public void onParamFailedNames(String moduleId, int errorCode, String[] paramNames) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            moduleId = ModuleIdManager.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            boolean isParamFailure = qualityInfo.getParamFailureInfo().onIncrease(errorCode, paramNames.length);
            if (!isParamFailure) {
                return;
            }
            DiscardDetailInfo info = getDiscardDetailInfo(moduleId);
            boolean sizeOver = info.sizeOver();
            if (!sizeOver) {
                info.onIncrease(20, paramNames);
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * The caller must hold lock. A null id gets a fresh object that is never stored, so changes to
     * it are lost. Otherwise the first access per module reads the saved counters through
     * createQualityCache, or starts from zero, and caches both the handle and the object for later
     * calls.
     */
    public final QualityInfo getQualityInfo(String moduleId) {
        if (moduleId == null) {
            return new QualityInfo();
        }
        if (qualityInfoMap == null) {
            qualityInfoMap = new ArrayMap<>();
        }
        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo != null) {
            return qualityInfo;
        }
        ICache<QualityInfo> cache = createQualityCache(moduleId);
        // createQualityCache may return null for AIE packages whose MMKV path is empty; the
        // counters then start from zero in memory.
        qualityInfo = cache != null ? cache.read() : null;
        if (qualityInfo == null) {
            qualityInfo = new QualityInfo();
        }
        if (qualityCacheMap == null) {
            qualityCacheMap = new LruCache<>(30);
        }
        if (cache != null) {
            qualityCacheMap.put(moduleId, cache);
        }
        qualityInfoMap.put(moduleId, qualityInfo);
        return qualityInfo;
    }

    /**
     * Same lazy loading as getQualityInfo, but any exception, including a failed read, is logged
     * and answered with a detached empty object. Increments made on that object are not kept.
     */
    public final DiscardDetailInfo getDiscardDetailInfo(String moduleId) {
        try {
            if (moduleId == null) {
                return new DiscardDetailInfo();
            }
            if (discardInfoMap == null) {
                discardInfoMap = new ArrayMap<>();
            }
            DiscardDetailInfo discardInfo = discardInfoMap.get(moduleId);
            if (discardInfo != null) {
                return discardInfo;
            }
            ICache<DiscardDetailInfo> cache = createDiscardCache(moduleId);
            discardInfo = cache.read();
            if (discardInfo == null) {
                discardInfo = new DiscardDetailInfo();
            }
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            discardCacheMap.put(moduleId, cache);
            discardInfoMap.put(moduleId, discardInfo);
            return discardInfo;
        } catch (Exception e) {
            LogUtil.e(TAG, "discard error ", e);
        }
        return new DiscardDetailInfo();
    }

    /**
     * The pending list keeps one flush per module. Example: three onFsTd calls for module m within
     * delayMs queue one message, and the later two return at the contains check. The id leaves the
     * list only after handleMessage2 has finished the flush.
     */
    public final void scheduleSave(String moduleId) {
        if (!enabled) {
            return;
        }
        synchronized (delayFlushModuleIdList) {
            if (delayFlushModuleIdList.contains(moduleId)) {
                return;
            }
            delayFlushModuleIdList.add(moduleId);
        }
        Message msg = HandlerScheduler.getInstance().obtainCommonMessage(
                "QualityManager");
        if (msg == null) {
            LogUtil.d(TAG," msg null , no delay save ");
            return;
        }
        msg.what = MSG_WHAT_FLUSH;
        msg.obj = moduleId;
        HandlerScheduler.getInstance().sendMessageDelayedCommon(
                "QualityManager", msg, delayMs);
    }

    /**
     * Holds lock for the whole write, so no counter update runs between reading and saving. A null
     * id walks every module currently in qualityInfoMap.
     */
    public final void flushCaches(String moduleId) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            if (moduleId != null) {
                saveQualityInfo(moduleId);
                return;
            }
            Set<String> moduleIdSet = qualityInfoMap.keySet();
            for (String module : moduleIdSet) {
                saveQualityInfo(module);
            }
        }
    }

    /**
     * The caller holds lock. Nothing is written for an empty id or for a module with no counters
     * in memory. A missing handle, for example after LRU eviction, is created again, and if that
     * returns null the save is skipped.
     */
    public final void saveQualityInfo(String moduleId) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo == null) {
            return;
        }
        ICache<QualityInfo> cache = qualityCacheMap.get(moduleId);
        if (cache == null) {
            cache = createQualityCache(moduleId);
            if (cache == null) {
                return;
            }
            if (qualityCacheMap == null) {
                qualityCacheMap = new LruCache<>(30);
            }
            qualityCacheMap.put(moduleId, cache);
        }
        // The app's own module id is stamped only on other modules' records; the own module's
        // record keeps whatever appModuleId it already had.
        qualityInfo.setModuleId(moduleId);
        String selfModuleId = ModuleIdManager.getSelfModuleId();
        if (selfModuleId != null && !TextUtils.equals(moduleId, selfModuleId)) {
            qualityInfo.setAppModuleId(selfModuleId);
        }
        // Storage size and config limits are captured at save time and written with the counters,
        // so a later report from this file carries the limits in force when it was saved.
        qualityInfo.setCurrentStorageSum(getStorageSum(moduleId));
        qualityInfo.setDelayUploadTime(ConfigUtils.getPostDelay(moduleId));
        qualityInfo.setTriggerUploadSize(ConfigUtils.getPcqLimit(moduleId));
        qualityInfo.setSaveNumThreshold(ConfigUtils.getLcqTimeout(moduleId));
        qualityInfo.setFrequent(ConfigUtils.getReportFrequency(moduleId));
        qualityInfo.setDataThreshold(ConfigUtils.getMobileMaxBytes(moduleId));
        qualityInfo.setWifiThreshold(ConfigUtils.getWifiMaxBytes(moduleId));
        qualityInfo.setFileDataThreshold(ConfigUtils.getMobileMaxFBytes(moduleId));
        qualityInfo.setFileWifiThreshold(ConfigUtils.getWifiMaxFBytes(moduleId));
        cache.write(qualityInfo);

        // Discard details are written after the quality record, and only if a detail object was
        // loaded or created for this module since the last day change.
        DiscardDetailInfo discardDetailInfo = discardInfoMap.get(moduleId);
        if (discardDetailInfo == null) {
            return;
        }
        ICache<DiscardDetailInfo> discardCache = discardCacheMap.get(moduleId);
        if (discardCache == null) {
            discardCache = createDiscardCache(moduleId);
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            discardCacheMap.put(moduleId, discardCache);
        }
        discardCache.write(discardDetailInfo);
    }

    /**
     * Adds the storage sizes reported by the trace, single and file databases for the module.
     */
    public final long getStorageSum(String moduleId) {
        long releaseDBSize = TraceDbManager.getInstance().getStorageSize(moduleId);
        long crashDBSize = SingleDb.getInstance().getStorageSize(moduleId);
        long dbSize = FileDbProvider.getInstance().getStorageSize(moduleId);
        return releaseDBSize + crashDBSize + dbSize;
    }

    /**
     * For AIE packages it resolves an MMKV path: an empty path gives null, and a valid MMKV file
     * gives an MMKV-backed cache. Any other case, including an invalid MMKV file, falls through to
     * a plain file cache from CacheUtil.getCurrentFile.
     */
    public final ICache<QualityInfo> createQualityCache(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String fullFileName = qualityCacheName(moduleId);
        if (SystemUtil.isAIEPackage(context)) {
            String mmkvFileAbsPath = CacheUtil.getFullName(context,fullFileName,CacheUtil.getRuleExcludeToday());
            if (TextUtils.isEmpty(mmkvFileAbsPath)) {
                return null;
            }
            if (MMKV.isFileValid(mmkvFileAbsPath)) {
                ICache<QualityInfo> qualityCache = new MMKVCacheImpl<>(QualityInfo.class, mmkvFileAbsPath);
                return qualityCache;
            }
        }
        File file = CacheUtil.getCurrentFile(context, fullFileName,CacheUtil.getRuleExcludeToday());
        ICache<QualityInfo> qualityCache = new CacheImpl<>(QualityInfo.class, file);
        return qualityCache;
    }

    /**
     * Same selection as createQualityCache, for the discard detail record.
     */
    public final ICache<DiscardDetailInfo> createDiscardCache(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String fullFileName = discardCacheName(moduleId);
        if (SystemUtil.isAIEPackage(context)) {
            String mmkvFileAbsPath = CacheUtil.getFullName(context,fullFileName,CacheUtil.getRuleExcludeToday());
            if (TextUtils.isEmpty(mmkvFileAbsPath)) {
                return null;
            }
            if (MMKV.isFileValid(mmkvFileAbsPath)) {
                ICache<DiscardDetailInfo> qualityCache = new MMKVCacheImpl<>(DiscardDetailInfo.class, mmkvFileAbsPath);
                return qualityCache;
            }
        }
        File file = CacheUtil.getCurrentFile(context, fullFileName,CacheUtil.getRuleExcludeToday());
        ICache<DiscardDetailInfo> qualityCache = new CacheImpl<>(DiscardDetailInfo.class, file);
        return qualityCache;
    }

    /**
     * Cache name is the module id plus "_quality", for example "A1_quality" for module A1.
     */
    public final String qualityCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "quality");
    }

    /**
     * Cache name is the module id plus "_discard", for example "A1_discard".
     */
    public final String discardCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "discard");
    }

    /**
     * Runs on the handler thread. Any Throwable is caught and logged, so a failing flush or report
     * does not escape to the handler's thread.
     */
    public void handleMessage2(Message msg) {
        try {
            switch (msg.what) {
                case MSG_WHAT_FLUSH: {
                    String moduleId = (String) msg.obj;
                    flushCaches(moduleId);
                    synchronized (delayFlushModuleIdList) {
                        // Removing the id only after the flush means scheduleSave calls that
                        // arrive during the flush return early instead of queueing a second
                        // message.
                        delayFlushModuleIdList.remove(moduleId);
                    }
                }
                break;
                case MSG_WHAT_REPORT: {
                    String reason = (String) msg.obj;
                    synchronized (lock) {
                        // Called while holding lock, but the file reads that onQualityEvent starts
                        // run later on IoThreadPool and do not take lock.
                        onQualityEvent(reason != null ? reason : "unknown");
                    }
                }
                break;
                default:
                    LogUtil.e(TAG, "forever reach");
                    break;
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "report error ", t);
        }
    }

    /**
     * On Android the main thread's thread id equals the process id, so this is true only on the
     * main thread.
     */
    public final boolean isMainThread() {
        return android.os.Process.myPid() == android.os.Process.myTid();
    }

    /**
     * Synchronized on this object, not on lock, which keeps two report passes from posting at the
     * same moment. It only posts the quality and discard readers as separate IoThreadPool tasks,
     * so the trace section measures the posting, not the reading.
     */
    public synchronized void onQualityEvent(final String reason) {
        if (!enabled) {
            return;
        }
        if (!EventReportManager.getInstance().canReport()) {
            LogUtil.i(TAG, "quality stop ,eip not open");
            return;
        }
        TraceUtil.begin(TAG, "QualityEvent " + reason);
        IoThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportPreviousQuality(reason);
            }
        });
        IoThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportPreviousDiscard(reason);
            }
        });
        TraceUtil.end(TAG, "QualityEvent " + reason);
    }

    /**
     * Reports the previous plain quality files first, then on AIE devices the MMKV ones. The
     * running count is carried into the second pass, so the 10000-file cap covers both lists
     * together.
     */
    public final void reportPreviousQuality(String reason) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String process = SystemUtil.getPatternName(context);
        List<CacheFile> previousFiles = CacheUtil.getPreviousFile(context, "quality", process, false);
        int reportCount = 0;
        boolean isReported = false;
        boolean aieDevice = SystemUtil.isAIEPackage(context);
        // An empty plain list is logged only on non-AIE devices, since AIE devices still go on to
        // the MMKV list.
        if (previousFiles == null || previousFiles.size()==0) {
            if (!aieDevice) {
                LogUtil.e(TAG, "QualityEvent end caused by no previous files" + reason);
            }
        } else {
            reportCount = reportQualityFiles(reason, previousFiles, reportCount,isReported);
        }
        if(aieDevice){
            // The last argument selects the MMKV list; a null list ends the pass without reporting
            // it.
            List<CacheFile> previousFilesM = CacheUtil.getPreviousFile(context,"quality",SystemUtil.getPatternName(context),true);
            if(previousFilesM == null){
                LogUtil.e(TAG, "QualityEvent end caused by no previous_m files" + reason);
                return;
            }
            reportQualityFiles(reason, previousFilesM, reportCount,true);
        }
    }

    /**
     * Same two-pass flow as reportPreviousQuality, applied to the discard files.
     */
    public final void reportPreviousDiscard(String reason) {
        boolean isReported = false;
        Context context = TrackerConfigImpl.getInstance().getContext();
        List<CacheFile> previousFiles = CacheUtil.getPreviousFile(context, "discard", SystemUtil.getPatternName(context), false);
        int reportCount = 0;
        boolean aieDevice = SystemUtil.isAIEPackage(context);
        if (previousFiles == null || previousFiles.size()==0) {
            if (!aieDevice) {
                LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous files" + reason);
            }
        } else {
            reportCount = reportDiscardFiles(reason, previousFiles, reportCount,isReported);
        }

        if (!aieDevice) {
            return;
        }
        List<CacheFile> previousFilesM = CacheUtil.getPreviousFile(context, "discard", SystemUtil.getPatternName(context), true);
        if(previousFilesM == null){
            LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous_m files" + reason);
            return;
        }
        reportDiscardFiles(reason, previousFilesM, reportCount,true);
    }

    /**
     * Walks the files in order and stops at once when power saving becomes active, leaving the
     * rest for a later pass. Each non-null file raises the count, and from the 10001st on, files
     * are cleared without being read. Example: with 10005 files, the last five are deleted unread.
     */
    public final int reportDiscardFiles(String reason, List<CacheFile> previousFiles, int reportCount,boolean fromMMKV) {
        for (CacheFile f : previousFiles) {
            if (EventReportManager.getInstance().isPowerSavingActive()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                break;
            }
            File cacheFile = f.getFile();
            if (cacheFile == null) {
                continue;
            }
            reportCount++;
            boolean reachCount = reportCount > 10000;
            LogUtil.i(TAG, StringUtil.concat("Process:", cacheFile.getAbsolutePath(),
                    " dis reachThreshold:", reachCount));
            ICache<DiscardDetailInfo> originCache = createDiscardCacheFor(cacheFile,fromMMKV);
            if (!reachCount) {
                // Disabling in the middle of a pass returns before clearing the current file, so
                // it remains for a later pass.
                if (!enabled) {
                    return reportCount;
                }
                DiscardDetailInfo discardDetailInfo = originCache.read();
                if (discardDetailInfo == null) {
                    LogUtil.w(TAG, "Read disInfo is null" + reason + " remove");
                } else {
                    Map<String, String> vcodeParams = new HashMap<>();

                    // Builds up to four params: trigger sums under "ts", upload sums under "uss",
                    // parameter failures under "lsp", and the remaining discard data under "d".
                    String trigger = JsonUtil.map2jsonStr(discardDetailInfo.getEventTriggerSum());
                    if (!TextUtils.isEmpty(trigger)) {
                        vcodeParams.put("ts", trigger);
                    }
                    String store = JsonUtil.map2jsonStr(discardDetailInfo.getUploadSuccessSum());
                    if (!TextUtils.isEmpty(store)) {
                        vcodeParams.put("uss", store);
                    }
                    putParamFailures(vcodeParams, discardDetailInfo.getParams());
                    // clear
                    discardDetailInfo.setEventTriggerSum(null);
                    discardDetailInfo.setUploadSuccessSum(null);
                    discardDetailInfo.setParams(null);
                    // The three maps were nulled just before, so "d" holds only the remaining
                    // discard data and does not repeat ts, uss or lsp.
                    String discard = JsonUtil.discardDetailInfo2json(discardDetailInfo);
                    if (!TextUtils.isEmpty(discard)) {
                        vcodeParams.put("d", discard);
                    }

                    if (vcodeParams.size() != 0) {
                        String moduleId = f.getModuleId();
                        if (TextUtils.isEmpty(moduleId) || ModuleIdManager.findModuleInfo(moduleId) == null) {
                            LogUtil.i(TAG, moduleId + " is not process or not load, continue");
                            // This continue skips originCache.clear, so a file whose module is
                            // unknown or not loaded stays on disk for a later pass.
                            continue;
                        }
                        String eventId = CommonEventUtil.getDiscardEventId(moduleId);

                        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
                        // A missing module config still lets the event through. Only a known
                        // config that lacks the discard event drops it, and that file is then
                        // cleared.
                        if (config != null && config.getEventConfig(eventId) == null) {
                            LogUtil.i(TAG, moduleId + " discard config null, remove");
                        } else {
                            long now = System.currentTimeMillis();
                            vcodeParams.put("vcode_operation_type", "2");
                            SingleEvent singleEvent = new SingleEvent(moduleId, eventId, now, 0L, vcodeParams);
                            TrackerImpl.getInstance().onSingleEvent(singleEvent);
                        }
                    } else {
                        LogUtil.w(TAG, "params size is zero, skip" + reason);
                    }

                }
            }
            // Cleared on every path that reaches here: sent, null read, dropped by config, empty
            // params or over the cap.
            originCache.clear();
        }
        return reportCount;
    }


    /**
     * An MMKV cache is opened by the file's name only, while a plain cache gets the File itself.
     */
    public final ICache<DiscardDetailInfo> createDiscardCacheFor(File file, boolean fromMMKV) {
        if(fromMMKV){
            return new MMKVCacheImpl<>(DiscardDetailInfo.class, file.getName());
        }
        return new CacheImpl<>(DiscardDetailInfo.class, file);
    }

    /**
     * Same loop, cap, power saving stop and clearing rules as reportDiscardFiles. The quality
     * record is flattened by JsonUtil.quality2map and the reason is added, and a record that
     * flattens to nothing is cleared without being sent.
     */
    public final int reportQualityFiles(String reason, List<CacheFile> previousFiles, int reportCount,boolean fromMMKV) {
        for (CacheFile f : previousFiles) {
            if (EventReportManager.getInstance().isPowerSavingActive()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                break;
            }
            File cacheFile = f.getFile();
            if (cacheFile == null) {
                continue;
            }
            reportCount++;
            boolean reachCount = reportCount > 10000;
            LogUtil.i(TAG, StringUtil.concat("Process:", cacheFile.getAbsolutePath(),
                    " reachThreshold:", reachCount));

            ICache<QualityInfo> originCache = createQualityCacheFor(cacheFile,fromMMKV);
            if (!reachCount) {
                if (!enabled) {
                    return reportCount;
                }
                QualityInfo qInfo = originCache.read();
                if (qInfo == null) {
                    LogUtil.i(TAG, "Read qInfo is null" + reason + " remove");
                } else {
                    Map<String, String> stringstringMap = JsonUtil.quality2map(qInfo);
                    if (stringstringMap != null && stringstringMap.size() != 0) {
                        stringstringMap.put("reason", reason);
                        String moduleId = f.getModuleId();
                        if (TextUtils.isEmpty(moduleId) || ModuleIdManager.findModuleInfo(moduleId) == null) {
                            LogUtil.i(TAG, moduleId + " is not process or not load, continue");
                            continue;
                        }
                        String eventId = CommonEventUtil.getQualityEventId(moduleId);

                        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
                        if (config != null && config.getEventConfig(eventId) == null) {
                            LogUtil.i(TAG, moduleId + " quality config null, remove");
                        } else {
                            long now = System.currentTimeMillis();
                            stringstringMap.put("vcode_operation_type", "2");
                            SingleEvent singleEvent = new SingleEvent(moduleId, eventId, now, 0L, stringstringMap);
                            TrackerImpl.getInstance().onSingleEvent(singleEvent);
                        }
                    } else {
                        LogUtil.w(TAG, "params size is zero, skip" + reason);
                    }
                }
            }
            originCache.clear();
        }
        return reportCount;
    }

    /**
     * As in createDiscardCacheFor, the MMKV cache is named by the file's name and the plain cache
     * wraps the File.
     */
    public final ICache<QualityInfo> createQualityCacheFor(File file,boolean fromMMKV){
        if(fromMMKV){
            return new MMKVCacheImpl<>(QualityInfo.class,file.getName());
        }
        return new CacheImpl<>(QualityInfo.class,file);
    }

    /**
     * Turns the parameter failure map into a list under "lsp". Keys are split on "&" into at most
     * four parts. Example: "a&b&c" gives three fields plus the count, and "a&b&c&d&e" gives a, b,
     * c and "d&e". Keys with fewer than three parts are skipped.
     */
    public final void putParamFailures(Map<String, String> vcodeParams, Map<String, Long> disCard) {
        if (disCard != null && disCard.size() > 0) {
            List<ParamFailureDetailInfo> infos = new ArrayList<>();

            for (Object disStatus : disCard.keySet()) {
                if (!(disStatus instanceof String)) {
                    LogUtil.e(TAG, " discard type error ,no String");
                    continue;
                }
                String logName = (String) disStatus;
                if (TextUtils.isEmpty(logName)) {
                    continue;
                }
                String[] split = logName.split("&", 4);
                if (split.length == 3) {
                    ParamFailureDetailInfo detailInfo = new ParamFailureDetailInfo(split[0],
                            split[1], split[2], ParamUtil.getLong(disCard, logName));
                    infos.add(detailInfo);
                }
                if (split.length == 4) {
                    ParamFailureDetailInfo detailInfo = new ParamFailureDetailInfo(split[0],
                            split[1], split[2], split[3], ParamUtil.getLong(disCard, logName));
                    infos.add(detailInfo);
                }
            }
            // "lsp" is set whenever the source map is non-empty, even if every key was skipped and
            // the list is empty.
            vcodeParams.put("lsp", JsonUtil.paramFailureDetailInfo2json(infos));
        }
    }

}
