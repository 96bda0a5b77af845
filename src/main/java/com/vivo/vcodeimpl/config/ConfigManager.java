/*
 * Keeps per-module tracking configuration in memory and in ConfigSPManager storage, and decides
 * when to fetch fresh configuration. Report, config and upload endpoints are built once at class
 * load from the device region, and overseas each host can be overridden by a stored value.
 * initConfig and requestConfig pass a module through shouldRequestConfig, which applies a retry
 * backoff, a version check and a refresh interval. scheduleConfigRequest then syncs at once or
 * posts a randomly delayed task, deduplicated per storage key, and syncConfig sends the request
 * only while reporting is allowed. putConfigEntry resets the backoff, stamps the update time, and
 * applies and persists a given config.
 */
package com.vivo.vcodeimpl.config;

import android.app.AlarmManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

import app.tracker.util.TrackerConstants;
import crypto.EncryptUtil;
import debug.DebugLogger;
import app.quality.QualityManager;
import app.config.ConfigSPManager;
import app.cache.util.MapJsonUtil;
import app.cache.util.ParamUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {

    private static final String TAG = RuleUtil.genTag("ConfigManager");

    /**
     * Endpoint URLs are filled by initUrls and read through the static getters; each stays null
     * while its host resolves to null.
     */
    private static String fnkConfigUrl = null;
    private static String configUrl = null;
    private static String allFnkConfigUrl = null;
    private static String odReportUrl = null;
    private static String orReportUrl = null;
    private static String pdReportUrl = null;
    private static String prReportUrl = null;
    private static String fileUploadUrl = null;

    /**
     * Backoff steps in minutes, indexed by retry count: count 0 waits 3 minutes, count 3 waits 30,
     * and any count of 7 or more waits 360.
     */
    private static final int retryIntervals[] = {3, 5, 10, 30, 60, 120, 240, 360};

    /**
     * Static and keyed by resolveStorageId, so scheduleConfigRequest posts no second delayed
     * request for a key while one is pending; syncConfig removes the entry when the task runs.
     */
    private static final Map<String, DelayRunnable> pendingRequests = new ConcurrentHashMap();

    // 缓存的config列表
    private Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap();
    /**
     * Time each config last passed through cacheConfig, used to evict the least recently cached
     * entry once more than 30 are held.
     */
    private Map<String, Long> configAccessTimes = new ConcurrentHashMap();

    // 配置刷新时间
    private Map<String, Long> updateTimes = new ConcurrentHashMap();
    // 应用同步时间
    private Map<String, Long> syncTimes = new ConcurrentHashMap();
    /**
     * Keyed by storage id and used as the index into retryIntervals; putConfigEntry and the
     * up-to-date branch of shouldRequestConfig reset it to 0.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap();
    /**
     * Write-through cache of the stored PTime value, written by setSyncTime and read by
     * getFetchTime.
     */
    private Map<String, Long> fetchTimes = new ConcurrentHashMap<>();
    /**
     * Write-through cache of the stored CTime value, written by setFetchTime and read by
     * getHashTime.
     */
    private Map<String, Long> configHashTimes = new ConcurrentHashMap<>();
    /**
     * Write-through cache of the stored UpdatePTime value, written by markSynced and read by
     * getNotifyTime.
     */
    private Map<String, Long> notifyTimes = new ConcurrentHashMap<>();
    /**
     * Write-through cache of the stored UpdateCTime value, written by markNotified and read by
     * getSyncTime.
     */
    private Map<String, Long> syncNotifyTimes = new ConcurrentHashMap<>();
    /**
     * Memo for isMemoryAvailable; a check time of 0 forces a real check on the first call.
     */
    private long lastMemoryCheckTime = 0;
    private boolean memoryAvailable = true;

    static {
        // Endpoints are resolved when the class first loads, before any instance can be requested.
        initUrls();
    }

    public static String getTag() {
        return TAG;
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static String getFnkConfigUrl() {
        return fnkConfigUrl;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static String getAllFnkConfigUrl() {
        return allFnkConfigUrl;
    }

    public static String getOdReportUrl() {
        return odReportUrl;
    }

    public static String getOrReportUrl() {
        return orReportUrl;
    }

    public static String getPdReportUrl() {
        return pdReportUrl;
    }

    public static String getPrReportUrl() {
        return prReportUrl;
    }

    public static String getFileUploadUrl() {
        return fileUploadUrl;
    }

    /**
     * Overseas, a region code picks the default hosts, and each host may then be replaced by a
     * stored override. At home, fixed hosts are used. URLs are then built as https plus host plus
     * a fixed path. The method is public, so calling it again recomputes the URLs.
     */
    public static void initUrls() {
        String traceDelayHost = null;
        String traceImdHost = null;
        String configHost = null;
        String singleDelayHost = null;
        String singleImdHost = null;
        String fileHost = null;
        String fnkConfigHost = null;

        if (SystemUtil.isOversea()) {
            String region = SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            // In inner test mode the region may be replaced by a test country code before the
            // switch runs.
            if (TestUtil.isInnerTestMode()) {
                region = SystemUtil.getTestCountryCode(region);
            }

            String traceDelayDefaultHost = null;
            String traceImdDefaultHost = null;
            String singleDelayDefaultHost = null;
            String singleImdDefaultHost = null;
            String configDefaultHost = null;
            String fnkConfigDefaultHost = null;

            // All codes in one case group share one host set. A region that matches no case leaves
            // every default null, so only stored overrides can supply hosts.
            switch (region) {
                case "AD":
                case "AL":
                case "AT":
                case "BA":
                case "BE":
                case "BG":
                case "CH":
                case "CY":
                case "CZ":
                case "DE":
                case "DK":
                case "EE":
                case "ES":
                case "FI":
                case "FR":
                case "GR":
                case "HR":
                case "HU":
                case "IE":
                case "IS":
                case "IT":
                case "LI":
                case "LT":
                case "LU":
                case "LV":
                case "MC":
                case "ME":
                case "MK":
                case "MT":
                case "NL":
                case "NO":
                case "PL":
                case "PT":
                case "RO":
                case "RS":
                case "SE":
                case "SI":
                case "SK":
                case "EEA":
                    configDefaultHost = "eu-api.global-stats.example";
                    traceImdDefaultHost = "eu-or.global-stats.example";
                    traceDelayDefaultHost = "eu-od.global-stats.example";
                    fnkConfigDefaultHost = configDefaultHost;
                    singleImdDefaultHost = traceImdDefaultHost;
                    singleDelayDefaultHost = traceDelayDefaultHost;
                    break;
                case "UK":
                    traceDelayDefaultHost = "uk-od.global-stats.example";
                    traceImdDefaultHost = "uk-or.global-stats.example";
                    singleDelayDefaultHost = "uk-od.global-stats.example";
                    singleImdDefaultHost = "uk-or.global-stats.example";
                    configDefaultHost = "uk-api.global-stats.example";
                    fnkConfigDefaultHost = "uk-api.global-stats.example";
                    break;
                case "TW":
                case "HK":
                case "MO":
                case "MY":
                case "TH":
                case "MM":
                case "KH":
                case "VN":
                case "LA":
                case "SG":
                case "PH":
                case "BN":
                case "ID":
                case "TL":
                case "PSA":
                    traceDelayDefaultHost = "asia-od.global-stats.example";
                    traceImdDefaultHost = "asia-or.global-stats.example";
                    singleDelayDefaultHost = "asia-od.global-stats.example";
                    singleImdDefaultHost = "asia-or.global-stats.example";
                    configDefaultHost = "asia-api.global-stats.example";
                    fnkConfigDefaultHost = configDefaultHost;
                    break;
                case "AU":
                    traceDelayDefaultHost = "au-od.global-stats.example";
                    traceImdDefaultHost = "au-or.global-stats.example";
                    singleDelayDefaultHost = "au-od.global-stats.example";
                    singleImdDefaultHost = "au-or.global-stats.example";
                    configDefaultHost = "au-api.global-stats.example";
                    fnkConfigDefaultHost = configDefaultHost;
                    break;
                case "CL":
                    traceDelayDefaultHost = "cl-od.global-stats.example";
                    traceImdDefaultHost = "cl-or.global-stats.example";
                    singleDelayDefaultHost = "cl-od.global-stats.example";
                    singleImdDefaultHost = "cl-or.global-stats.example";
                    configDefaultHost = "cl-api.global-stats.example";
                    fnkConfigDefaultHost = configDefaultHost;
                    break;
                case "CO":
                    traceDelayDefaultHost = "co-od.global-stats.example";
                    traceImdDefaultHost = "co-or.global-stats.example";
                    singleDelayDefaultHost = "co-od.global-stats.example";
                    singleImdDefaultHost = "co-or.global-stats.example";
                    configDefaultHost = "co-api.global-stats.example";
                    fnkConfigDefaultHost = "co-api.global-stats.example";
                    break;
                case "IN":
                    traceDelayDefaultHost = "in-od.global-stats.example";
                    traceImdDefaultHost = "in-or.global-stats.example";
                    singleDelayDefaultHost = "in-od.global-stats.example";
                    singleImdDefaultHost = "in-or.global-stats.example";
                    configDefaultHost = "in-api.global-stats.example";
                    fnkConfigDefaultHost = "in-api.global-stats.example";
                    break;
                case "KZ":
                    traceDelayDefaultHost = "kz-od.global-stats.example";
                    traceImdDefaultHost = "kz-or.global-stats.example";
                    singleDelayDefaultHost = "kz-od.global-stats.example";
                    singleImdDefaultHost = "kz-or.global-stats.example";
                    configDefaultHost = "kz-api.global-stats.example";
                    fnkConfigDefaultHost = "kz-api.global-stats.example";
                    break;
                case "RU":
                    traceDelayDefaultHost = "ru-od.global-stats.example";
                    traceImdDefaultHost = "ru-or.global-stats.example";
                    singleDelayDefaultHost = "ru-od.global-stats.example";
                    singleImdDefaultHost = "ru-or.global-stats.example";
                    configDefaultHost = "ru-api.global-stats.example";
                    fnkConfigDefaultHost = "ru-api.global-stats.example";
                    break;
                case "TR":
                    traceDelayDefaultHost = "tr-od.global-stats.example";
                    traceImdDefaultHost = "tr-or.global-stats.example";
                    singleDelayDefaultHost = "tr-od.global-stats.example";
                    singleImdDefaultHost = "tr-or.global-stats.example";
                    configDefaultHost = "tr-api.global-stats.example";
                    fnkConfigDefaultHost = "tr-api.global-stats.example";
                    break;
                case "MA":
                    traceDelayDefaultHost = "de-od.global-stats.example";
                    traceImdDefaultHost = "de-or.global-stats.example";
                    singleDelayDefaultHost = "de-od.global-stats.example";
                    singleImdDefaultHost = "de-or.global-stats.example";
                    configDefaultHost = "de-api.global-stats.example";
                    fnkConfigDefaultHost = "de-api.global-stats.example";
                    break;
            }
            // Each lookup falls back to the region default. The config and fnk hosts read the same
            // key, so one override moves both. The file host uses the config key's default but has
            // its own override key.
            traceDelayHost = DeviceUtils.getInstance().getString("com.vivo.vcode_trace_delay_key", traceDelayDefaultHost, "com.vivo.vcodeimpl");
            traceImdHost = DeviceUtils.getInstance().getString("com.vivo.vcode_trace_imd_key", traceImdDefaultHost,"com.vivo.vcodeimpl");
            singleDelayHost = DeviceUtils.getInstance().getString("com.vivo.vcode_single_delay_key", singleDelayDefaultHost, "com.vivo.vcodeimpl");
            singleImdHost = DeviceUtils.getInstance().getString("com.vivo.vcode_single_imd_key", singleImdDefaultHost, "com.vivo.vcodeimpl");
            configHost = DeviceUtils.getInstance().getString("com.vivo.vcode_config_key", configDefaultHost, "com.vivo.vcodeimpl");
            fnkConfigHost = DeviceUtils.getInstance().getString("com.vivo.vcode_config_key", fnkConfigDefaultHost, "com.vivo.vcodeimpl");
            fileHost = DeviceUtils.getInstance().getString("com.vivo.vcode_file_key", configDefaultHost, "com.vivo.vcodeimpl");
        } else {
            // Non-overseas devices use one fixed host set, and the file and fnk hosts reuse the
            // config host.
            traceImdHost = "or.cn-stats.example";
            traceDelayHost = "od.cn-stats.example";
            configHost = "api.cn-stats.example";
            singleDelayHost = "od.cn-stats.example";
            singleImdHost = "or.cn-stats.example";
            fileHost = configHost;
            fnkConfigHost = configHost;
        }
        // A URL is assigned only when its host is non-null, so a null host leaves that URL with
        // its previous value, which is null before any run.
        if (traceDelayHost != null) {
            pdReportUrl = StringUtil.concat("https://", traceDelayHost, "/api/v1/data/reportpd");
        }
        if (traceImdHost != null) {
            prReportUrl = StringUtil.concat("https://", traceImdHost, "/api/v1/data/reportpr");
        }
        if (singleDelayHost != null) {
            odReportUrl = StringUtil.concat("https://", singleDelayHost, "/api/v1/data/reportod");
        }
        if (singleImdHost != null) {
            orReportUrl = StringUtil.concat("https://", singleImdHost, "/api/v1/data/reportor");
        }
        if (configHost != null) {
            configUrl = StringUtil.concat("https://", configHost, "/api/v1/rule/get.do");
        }
        if (fnkConfigHost != null) {
            allFnkConfigUrl = StringUtil.concat("https://", fnkConfigHost, "/api/v1/rule/getAllFNK.do");
        }
        // Overseas, the fnk URL is the same as the config URL; otherwise it points to a dedicated
        // host with the same path.
        if (SystemUtil.isOversea()) {
            fnkConfigUrl = configUrl;
        } else {
            fnkConfigUrl = StringUtil.concat("https://", "api-fnk.cn-stats.example", "/api/v1/rule/get.do");
        }
        if (fileHost != null) {
            fileUploadUrl = StringUtil.concat("https://", fileHost, "/api/v1/file/upload");
        }
    }

    /**
     * A module that is already cached is skipped, so repeated calls do not re-request.
     */
    public void initConfig(ModuleInfo moduleInfo) {
        if (moduleConfigs.containsKey(moduleInfo.getModuleId())) {
            return;
        }
        final String moduleId = moduleInfo.getModuleId();
        long refreshTime = getUpdateTime(moduleId);
        LogUtil.d(TAG, "initConfig: "
                + " updateTime= " + refreshTime);
        // A stored update time of 0 means the module was never refreshed, so the request is made
        // immediately instead of after a random delay.
        if (refreshTime == 0) {
            requestConfig(moduleInfo, true);
        } else if (ModuleIdManager.isSpecialModuleId(moduleId)) {
            requestConfig(moduleInfo, false);
        } else {
            // A stored copy is applied first so the module works before the server answers. If the
            // update time exists but the copy is missing, the request is made at once.
            ModuleConfig moduleConfig = ConfigSPManager.loadModuleConfig(moduleId);
            if (moduleConfig == null) {
                requestConfig(moduleInfo, true);
            } else {
                updateConfig(moduleConfig);
                requestConfig(moduleInfo, false);
            }
        }
    }

    /**
     * shouldRequestConfig measures the refresh interval from this stamp, and getUpdateTime then
     * returns it from memory.
     */
    public void markConfigUpdated(String moduleId) {
        long l = System.currentTimeMillis();
        LogUtil.d(TAG, moduleId + " --- refreshTime:" + l);
        updateTimes.put(moduleId, l);
        ConfigSPManager.markUpdateTime(moduleId);
    }

    /**
     * getSyncTime reads back the same timestamp.
     */
    public void markNotified(String moduleId) {
        long l = System.currentTimeMillis();
        ConfigSPManager.putUpdateCTime(moduleId, l);
        syncNotifyTimes.put(moduleId, l);
    }

    /**
     * getNotifyTime reads back the same timestamp.
     */
    public void markSynced(String moduleId) {
        long l = System.currentTimeMillis();
        ConfigSPManager.putUpdatePTime(moduleId, l);
        notifyTimes.put(moduleId, l);
    }
    /**
     * Registers the named handler that scheduleConfigRequest later posts delayed requests to.
     */
    private ConfigManager() {
        HandlerScheduler.getInstance().ensureHandler("ConfigManager", 3, null);
    }

    /**
     * Static entry point used by scheduleConfigRequest and DelayRunnable to run the private
     * syncConfig.
     */
    public static void requestConfigSync(ConfigManager manager, ModuleInfo moduleInfo) {
        manager.syncConfig(moduleInfo);
    }

    /**
     * Runs only when the incoming config's encryption type differs from the global one. It
     * switches the global type, then re-saves the other cached configs through ConfigSPManager.
     */
    private void updateEncryptedConfigs(@NonNull ModuleConfig updateConfig) {
        if (EncryptUtil.getEncryptType() == updateConfig.getModule().getEncryptType()) {
            return;
        }
        LogUtil.i(TAG, "encrypt update");
        EncryptUtil.setEncryptType(updateConfig.getModule().getEncryptType());
        if (ParamUtil.isMapEmpty(moduleConfigs)) {
            return;
        }
        for (Map.Entry<String, ModuleConfig> entry : moduleConfigs.entrySet()) {
            String moduleId = entry.getKey();
            // The updating module itself is skipped here; on the putConfigEntry path it is saved
            // right after updateConfig returns.
            if (TextUtils.isEmpty(moduleId) || moduleId.equals(updateConfig.getModuleId())) {
                continue;
            }
            ModuleConfig config = entry.getValue();
            // Only active configs are re-saved; inactive ones keep their stored form.
            if (config.isActive()) {
                if (TestUtil.isTestMode()) {
                    LogUtil.i(TAG, "encrypt update " + updateConfig.getModuleId());
                }
                ConfigSPManager.saveModuleConfig(config.getModuleId(), config);
            }
        }
    }

    /**
     * A storage key with no recorded failures counts as 0, which gives the first 3-minute step.
     */
    private int getRetryCount(String storageKey) {
        return MapJsonUtil.getOrDefault(retryCounts, storageKey, 0);
    }

    /**
     * Adds a random 0 to 59 minutes to the configured hours so modules do not refresh together.
     * For example, 24 hours plus a random 30 gives 1,800,000 + 86,400,000 = 88,200,000 ms.
     */
    private long getConfigInterval(String moduleId) {
        ModuleConfig config = moduleConfigs.get(moduleId);
        //在0到60分钟之间随机选择一个延迟时间
        long minutes = new Random().nextInt(60) * 60 * 1000;
        // With no cached config, TrackerConstants.randomOffset is used as the hour count instead.
        if (config == null) {
            return minutes + TrackerConstants.randomOffset * 3600000L;
        }
        return minutes + config.getModule().getConfigIntervalHours() * 3600000L;
    }

    // AIE主进程中，分组类型的模块使用分组码作为存储键
    private String resolveStorageId(String moduleId) {
        // Outside the AIE main process every module keys its own state. Inside it, group types 1
        // to 3 share one key per group code, so members of a group share the backoff, the sync
        // time and one pending request.
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return moduleId;
        }
        int moduleType = ModuleIdManager.getModuleType(moduleId);
        if (moduleType == 1 || moduleType == 2 || moduleType == 3) {
            return ModuleIdManager.getGroupTypeCode(moduleId, moduleType);
        }
        if (moduleType == 4 || moduleType == 5) {
            return moduleId;
        }
        // Any other type maps to the single key "unknown", so all such modules share one state.
        return "unknown";
    }

    /**
     * The first read loads the stored value and memoizes it, even when it is 0. Later reads use
     * only the map, so changes must go through markConfigUpdated to stay in step.
     */
    public long getUpdateTime(String moduleId) {
        long time = 0L;
        if (updateTimes.containsKey(moduleId)) {
            time = updateTimes.get(moduleId);
        } else {
            time = ConfigSPManager.getUpdateTime(moduleId);
            updateTimes.put(moduleId, time);
        }
        return time;
    }

    /**
     * Returns null only for an unregistered module. Otherwise it tries memory, then storage, then
     * builds a default with the module's version and cached event configs. Every result goes
     * through cacheConfig, which also refreshes its access time.
     */
    public ModuleConfig getModuleConfig(String moduleId) {
        ModuleInfo info = ModuleIdManager.getModuleInfo(moduleId);
        if (info == null) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.w(TAG, moduleId + " get the moduleInfo == null");
            } else {
                LogUtil.w(TAG, "moduleInfo == null");
            }
            return null;
        }
        ModuleConfig config = moduleConfigs.get(moduleId);
        if (config == null) {
            config = ConfigSPManager.loadModuleConfig(moduleId);
        }
        if (config == null) {
            config = new ModuleConfig(moduleId);
            config.setModuleVersion(info.getVersionCode());
            config.setEventConfigs(EventConfigCache.getEventConfigs(moduleId));
        }
        cacheConfig(config);
        return config;
    }

    public long getSyncTime(String moduleId) {
        long time = 0;
        if (syncNotifyTimes.containsKey(moduleId)) {
            time = syncNotifyTimes.get(moduleId);
        } else {
            time = ConfigSPManager.getUpdateCTime(moduleId);
            syncNotifyTimes.put(moduleId, time);
        }
        return time;
    }

    public long getNotifyTime(String moduleId) {
        long time = 0;
        if (notifyTimes.containsKey(moduleId)) {
            time = notifyTimes.get(moduleId);
        } else {
            time = ConfigSPManager.getUpdatePTime(moduleId);
            notifyTimes.put(moduleId, time);
        }
        return time;
    }

    /**
     * A time above 0 means at least one refresh has been recorded for this module.
     */
    public boolean hasUpdateTime(String moduleId) {
        return getUpdateTime(moduleId) > 0;
    }

    /**
     * Converts a retry count to milliseconds. For example, index 2 gives 10 × 60,000 = 600,000 ms,
     * and index 9 is clamped to 7, giving 21,600,000 ms.
     */
    public long getRetryDelay(int index) {
        try {
            if (index >= retryIntervals.length) {
                index = retryIntervals.length - 1;
            }
            return 60 * 1000L * retryIntervals[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(TAG, "index is " + index, e);
            return 60 * 1000L * retryIntervals[retryIntervals.length - 1];
        }

    }

    /**
     * Queries memory at most once an hour, and Math.abs makes a clock moved backwards also trigger
     * a check. Memory counts as available above 100 MiB, that is 104,857,600 bytes.
     */
    public boolean isMemoryAvailable() {
        long tempTime = System.currentTimeMillis();
        if (Math.abs(tempTime - lastMemoryCheckTime) > AlarmManager.INTERVAL_HOUR) {
            long availableMem = SystemUtil.getAvailableMemorySize();
            // A reading of 0 returns true without recording the check time, so the next call
            // queries again.
            if (availableMem == 0) {
                return true;
            }
            lastMemoryCheckTime = tempTime;
            memoryAvailable = availableMem > 100 * 1024 * 1024;
        }
        return memoryAvailable;
    }

    /**
     * Null is ignored. Adding or refreshing a config stamps its access time.
     */
    public void cacheConfig(ModuleConfig moduleConfig) {
        if (moduleConfig == null) {
            return;
        }

        moduleConfigs.put(moduleConfig.getModuleId(), moduleConfig);
        configAccessTimes.put(moduleConfig.getModuleId(), System.currentTimeMillis());

        // When the 31st config is added, the entries are sorted by access time and only the oldest
        // one is removed, which brings the cache back to 30.
        if (moduleConfigs.size() > 30) {
            List<Map.Entry<String, Long>> unuseModuleIds = new ArrayList<>(configAccessTimes.entrySet());
            Collections.sort(unuseModuleIds, new Comparator<Map.Entry<String, Long>>() {
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    return (o1.getValue()).compareTo(o2.getValue());
                }
            });
            String removeModuleId = unuseModuleIds.get(0).getKey();
            moduleConfigs.remove(removeModuleId);
            configAccessTimes.remove(removeModuleId);
        }
    }

    /**
     * Special module ids are never applied. A module needs registered info or a group code,
     * otherwise nothing is cached.
     */
    public void updateConfig(@NonNull ModuleConfig moduleConfig) {
        if (ModuleIdManager.isSpecialModuleId(moduleConfig.getModuleId())) {
            return;
        }
        LogUtil.i(TAG, "updateConfig " + moduleConfig.getModuleId());
        int moduleType = ModuleIdManager.getModuleType(moduleConfig.getModuleId());
        ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleConfig.getModuleId());
        String groupCode = ModuleIdManager.getGroupTypeCode(moduleConfig.getModuleId(), moduleType);
        if (moduleInfo == null && TextUtils.isEmpty(groupCode)) {
            return;
        }

        cacheConfig(moduleConfig);

        // Types 4 and 5 drive the global power-saving flag: a power switch of "0" turns power
        // saving on.
        if (moduleType == 4 || moduleType == 5) {
            EventReportManager.getInstance().setPowerSaving("0".equals(moduleConfig.getModule().getPowerSwitch()));
        }

        // Only a type-4 config of the module itself sets the quality switch, where anything but
        // "0" enables it, and can change the encryption type.
        if (moduleType == 4) {
            boolean registered = ModuleIdManager.isSelfModule(moduleConfig.getModuleId());
            if (registered) {
                QualityManager.getInstance().setEnabled(!"0".equals(moduleConfig.getModule().getQualitySwitch()));
                updateEncryptedConfigs(moduleConfig);
            }
        }
    }

    /**
     * The pending entry is removed first, so a new delayed request can be scheduled even when this
     * sync returns early.
     */
    private void syncConfig(ModuleInfo moduleInfo) {
        String keyId = resolveStorageId(moduleInfo.getModuleId());
        pendingRequests.remove(keyId);
        long ms = System.currentTimeMillis();
        DebugLogger.i(TAG, "sync from server !!!! "
                + moduleInfo.getModuleId() + " time = " + ms);
        // No request is made while scheduling is inactive, power saving is on, or reporting is
        // blocked, and syncTimes is left unchanged in that case.
        if (!EventReportManager.getInstance().isScheduleActive() || EventReportManager.getInstance().isPowerSavingActive()
                || !EventReportManager.getInstance().canReport()) {
            LogUtil.i(TAG, "config break by screen off");
            return;
        }
        if (!ConfigUtils.canRequestConfig(moduleInfo.getModuleId())) {
            return;
        }
        // Stamped before the request, so the backoff in shouldRequestConfig counts from this
        // attempt whatever the outcome.
        syncTimes.put(keyId, System.currentTimeMillis());
        ConfigRequest.requestConfig(moduleInfo);
    }

    /**
     * Returns null for types 4 and 0 and for groups with no members. Otherwise it returns one
     * config per non-null member id.
     */
    public List<ModuleConfig> getModuleConfigs(String groupId) {

        int moduleType = ModuleIdManager.getModuleType(groupId);
        if (moduleType == 4 || moduleType == 0) {
            return null;
        }

        List<String> moduleIds = ModuleIdManager.getGroupMembers(groupId);
        if (moduleIds == null
                || moduleIds.size() == 0) {
            return null;
        }

        // The local list is the result and shadows the cache field, which is reached through
        // this.moduleConfigs.
        List<ModuleConfig> moduleConfigs = new ArrayList<>();

        for (String id : moduleIds) {
            if (id == null) {
                continue;
            }
            ModuleConfig config = this.moduleConfigs.get(id);
            if (config == null) {
                config = ConfigSPManager.loadModuleConfig(id);
            }
            // Defaults built here get a null version, unlike getModuleConfig, which copies the
            // registered version code.
            if (config == null) {
                config = new ModuleConfig(id);
                config.setModuleVersion(null);
                config.setEventConfigs(EventConfigCache.getEventConfigs(id));
            }
            cacheConfig(config);
            moduleConfigs.add(config);
        }
        return moduleConfigs;
    }

    /**
     * Each failure moves the key to the next, longer backoff step.
     */
    public void incrementRetryCount(String keyId) {
        retryCounts.put(keyId, MapJsonUtil.getOrDefault(retryCounts, keyId, 0) + 1);
    }

    /**
     * Memoized like getUpdateTime; setSyncTime is the matching writer.
     */
    public long getFetchTime(String moduleId) {
        long time = 0L;
        if (fetchTimes.containsKey(moduleId)) {
            time = fetchTimes.get(moduleId);
        } else {
            time = ConfigSPManager.getPTime(moduleId);
            fetchTimes.put(moduleId, time);
        }
        return time;
    }

    /**
     * Requests with isNow true run synchronously on the caller's thread. Delayed ones are posted
     * to the handler registered in the constructor.
     */
    public void scheduleConfigRequest(ModuleInfo moduleInfo, boolean isNow) {
        if (isNow) {
            DebugLogger.debug(TAG, moduleInfo.getModuleId() + " request immediately");
            ConfigManager.requestConfigSync(ConfigManager.this, moduleInfo);
        } else {
            String moduleId = resolveStorageId(moduleInfo.getModuleId());
            // A request already pending for this storage key absorbs the new one, even when it
            // came from another member of the same group.
            if (pendingRequests.containsKey(moduleId)) {
                DebugLogger.debug(TAG, moduleInfo.getModuleId() + " requesting return");
            } else {
                DelayRunnable runnable = new DelayRunnable(moduleInfo);
                long delay;
                if (TestUtil.isInnerTestMode()) {
                    delay = 10000L;
                } else {
                    // Outside inner test mode the delay is random from 0 to 599,999 ms, which
                    // spreads requests over up to ten minutes.
                    delay = new Random().nextInt(600000);
                }
                DebugLogger.debug(TAG, moduleInfo.getModuleId() + " request delay:" + delay);
                HandlerScheduler.getInstance().postDelayedTask("ConfigManager", runnable,
                        delay);
                pendingRequests.put(moduleId, runnable);
            }
        }
    }

    /**
     * Builds or loads the module config as getModuleConfig does, so unknown event ids depend on
     * ModuleConfig.getEventConfig.
     */
    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig moduleConfig = getModuleConfig(moduleId);
        return moduleConfig != null ? moduleConfig.getEventConfig(eventId) : null;
    }

    /**
     * Synchronized so the gate check and the pending-map update in scheduleConfigRequest are not
     * interleaved by two callers of this method.
     */
    public synchronized void requestConfig(ModuleInfo moduleInfo, boolean isNow) {
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            DebugLogger.i(TAG, "moduleId is not legal");
            return;
        }
        if (shouldRequestConfig(moduleInfo)) {
            scheduleConfigRequest(moduleInfo, isNow);
        }
    }

    /**
     * The checks run in order: the permission check, then the backoff, a config being present, and
     * the version. If the version matches, the interval and the stored timestamps decide. A
     * differing version always returns true once the backoff has passed.
     */
    private boolean shouldRequestConfig(ModuleInfo moduleInfo) {
        if (!ConfigUtils.canRequestConfig(moduleInfo.getModuleId())) {
            return false;
        }
        String moduleId = moduleInfo.getModuleId();
        String keyId = resolveStorageId(moduleId);
        long tempTime = System.currentTimeMillis();
        Long lastSyncTime = syncTimes.get(keyId);
        // A key that was never synced counts from 0, so the gap is huge and passes. For example,
        // with retry count 1 (5 minutes = 300,000 ms), a sync 180,000 ms ago returns false.
        long splitTime = Math.abs(tempTime - (lastSyncTime == null ? 0 : lastSyncTime.longValue()));
        long retryTime = getRetryDelay(getRetryCount(keyId));
        StringBuffer sb = new StringBuffer(moduleId);
        sb.append(" check config ")
                .append(" spilt time:").append(splitTime)
                .append("; retry time:").append(retryTime).append(";");
        if (splitTime <= retryTime) {
            DebugLogger.i(TAG, sb.toString() + " return false");
            return false;
        }
        // This also caches the config as a side effect.
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            sb.append("module config id null! do not request!").append(";");
            DebugLogger.i(TAG, sb.toString() + " return false");
            return false;
        }
        long lastModifyTime = getUpdateTime(moduleId);
        long spTime = Math.abs(tempTime - lastModifyTime);
        long timeInterval = getConfigInterval(moduleId);
        sb.append("lastRefreshTime:").append(lastModifyTime)
                .append("; configInterval:").append(timeInterval)
                .append("; spTime:").append(spTime)
                .append("; versioncode:").append(moduleInfo.getVersionCode())
                .append("; modulever:").append(moduleConfig.getModuleVersion());
        if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getModuleVersion())) {
            if (spTime <= timeInterval) {
                DebugLogger.i(TAG, sb.toString() + " return false");
                return false;
            }
            // A config with no load or report time yet is always fetched once its interval has
            // passed.
            if (0 == moduleConfig.getLastLoadTime() || 0 == moduleConfig.getLastReportTime()) {
                DebugLogger.i(TAG, sb.toString() + " time zero return true");
                return true;
            }
            // If both config times match the stored hash and fetch times, and both the sync and
            // notify stamps are under 24 hours (86,400,000 ms) old, the config counts as current.
            // The update time is then re-stamped, so the next check waits a full interval.
            if (moduleConfig.getLastLoadTime() == getHashTime(moduleId)
                    && moduleConfig.getLastReportTime() == getFetchTime(moduleId)
                    && Math.abs(getSyncTime(moduleId) - System.currentTimeMillis())
                    < 86400000L
                    && Math.abs(getNotifyTime(moduleId)
                    - System.currentTimeMillis()) < 86400000L) {
                DebugLogger.i(TAG, sb.toString() + " time interval , reset , return false");
                retryCounts.put(keyId, 0);
                markConfigUpdated(moduleId);
                return false;
            }
        }
        DebugLogger.i(TAG, sb.toString() + " return true");
        return true;
    }

    /**
     * Writes the stored PTime value that getFetchTime reads back.
     */
    public void setSyncTime(String moduleId, long time) {
        ConfigSPManager.putPTime(moduleId, time);
        fetchTimes.put(moduleId, time);
    }

    /**
     * Memoized like getUpdateTime; setFetchTime is the matching writer.
     */
    public long getHashTime(String moduleId) {
        long time = 0L;
        if (configHashTimes.containsKey(moduleId)) {
            time = configHashTimes.get(moduleId);
        } else {
            time = ConfigSPManager.getCTime(moduleId);
            configHashTimes.put(moduleId, time);
        }
        return time;
    }

    /**
     * Collects non-empty module names from cached configs only, and returns null rather than an
     * empty list when there are none.
     */
    public List<String> getModuleNames() {
        if (moduleConfigs.size() == 0) {
            return null;
        }
        List<String> moduleNames = new ArrayList(moduleConfigs.size());
        Set<String> moduleIds = moduleConfigs.keySet();
        for (String moduleId : moduleIds) {
            ModuleConfig config = moduleConfigs.get(moduleId);
            if (config == null) {
                continue;
            }
            String name = config.getModule().getModuleName();
            if (!TextUtils.isEmpty(name)) {
                moduleNames.add(name);
            }
        }
        if (moduleNames.size() == 0) {
            return null;
        }
        return moduleNames;
    }

    /**
     * Writes the stored CTime value that getHashTime reads back.
     */
    public void setFetchTime(String moduleId, long time) {
        ConfigSPManager.putCTime(moduleId, time);
        configHashTimes.put(moduleId, time);
    }

    // 更新配置
    public void putConfigEntry(@NonNull String moduleId, @Nullable ModuleConfig config) {
        // The backoff reset and update stamp happen even for a null or force-update config. Only
        // applying and saving are skipped in that case.
        String keyId = resolveStorageId(moduleId);
        retryCounts.put(keyId, 0);
        markConfigUpdated(moduleId);
        if (config == null || config.isForceUpdate()) {
            return;
        }
        updateConfig(config);

        // Saved after updateConfig, so when updateConfig changes the encryption type this config
        // is stored under the new one.
        ConfigSPManager.saveModuleConfig(moduleId, config);
    }

    /**
     * Holder idiom: the instance is created when this class is first initialized, and class
     * initialization guarantees a single construction.
     */
    public static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();

        public static ConfigManager getInstance() {
            return instance;
        }
    }

    /**
     * Posted by scheduleConfigRequest for delayed requests and removed from pendingRequests when
     * syncConfig runs.
     */
    public static class DelayRunnable implements Runnable {
        private final ModuleInfo info;

        private DelayRunnable(ModuleInfo moduleInfo) {
            info = moduleInfo;
        }

        @Override
        public void run() {
            // The sync is handed to the thread pool, so the handler thread only dispatches and
            // does not run the request itself.
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "update config DelayRunnable running:" + info.getModuleId());
                    ConfigManager.requestConfigSync(ConfigManager.getInstance(), DelayRunnable.this.info);
                }
            });
        }
    }
}
