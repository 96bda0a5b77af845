/*
 * Keeps one static registry of tracking modules for the process. The registry holds the host's own
 * module, the modules registered at runtime, cached local module descriptors, pending F/N/K ID
 * lists fetched from a server, a module-to-group map, and compat and uninstalled ID lists read
 * from assets. init() fills this state from package metadata, ModuleSPManager preferences and
 * asset JSON, and loads most of it only when SystemUtil.isAIEMainProcess is true. findModuleInfo
 * is the lookup entry: it returns a registered module, or resolveModuleInfo turns a cached
 * descriptor or pending ID into one, possibly starting a throttled server request whose callback
 * appends and persists new pending IDs. A package broadcast receiver keeps the cached list and the
 * persisted module JSON in line with installs and removals.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.bean.CompatModulesId;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.event.alert.FuseManager;

import app.tracker.util.TrackerConstants;
import debug.DebugLogger;
import http.Callback2;
import app.config.ModuleSPManager;
import app.quality.QualityManager;
import moduleconfig.ModuleInfoRequest;
import app.cache.util.EventInfoHelper;
import app.cache.util.ParamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态id管理器
 *
 */
public class ModuleIdManager {

    /**
     * Built once from the simple class name; the anonymous request callback reaches it through
     * getTag().
     */
    private static final String TAG = RuleUtil.genTag(ModuleIdManager.class.getSimpleName());

    // ========== 锁对象 ==========
    private static final Object LOCK = new Object();

    // ========== 模块缓存与索引 ==========
    private static final List<ModuleInfo> mCachedModuleInfos = new ArrayList<>();
    /**
     * Each pending list is locked on its own monitor, is filled from preferences and from server
     * responses, and loses an ID when resolveModuleInfo first resolves it.
     */
    private static final List<String> mFwModuleIds = new ArrayList<>(); // F开头模块id列表
    private static final List<String> mNtModuleIds = new ArrayList<>(); // N开头模块id列表
    private static final List<String> mKnModuleIds = new ArrayList<>(); // K开头模块id列表

    // ========== 模块分组映射 ==========
    private static final Map<String, String> mGroupMap = new ConcurrentHashMap<>();

    // ========== 兼容模块ID ==========
    private static CompatModulesId mCompatModules;

    // ========== 已卸载模块ID列表 ==========
    private static final List<String> mUninstalledIds = Collections.synchronizedList(new ArrayList<String>());

    // ========== 已添加的模块信息 ==========
    private static final Map<String, ModuleInfo> mModuleInfoMap = new ConcurrentHashMap<>();

    // ========== 当前模块信息与加载状态 ==========
    private static ModuleInfo mSelfModuleInfo;
    /**
     * Keeps the order of registration with no repeats, because addModule checks contains first;
     * index 0 is the fallback answer of getFirstLoadedModuleId.
     */
    private static final List<String> mLoadedModuleIds = new ArrayList<>(1);

    // ========== 请求与检查状态 ==========
    private static int mRequestCount = 0;
    /**
     * Time at which shouldRequestModule last approved a request; it lives in memory only, so each
     * new process starts at 0 and passes the retry check at once.
     */
    private static long mLastRequestTime = 0;
    /**
     * Time of the last successful fetch; 0 means it has not yet been read from preferences, and
     * loadLastCheckTime fills it lazily.
     */
    private static long mLastCheckTime = 0;

    /**
     * Uses the same numbering that getModuleType gives to ID prefixes, so an unregistered legal ID
     * starting with F yields 3 there and "F" here.
     */
    public static String typeToPrefix(int type) {
        switch (type) {
            case 1:
                return "K";
            case 2:
                return "N";
            case 3:
                return "F";
            case 4:
                return "A";
            case 5:
                return "S";
            default:
                return "unknown";
        }
    }

    /**
     * Returns the live list, not a copy; a caller that changes it must synchronize on the returned
     * list, as the request callback does.
     */
    public static List getNtModuleIds() {
        return mNtModuleIds;
    }

    public static List getKnModuleIds() {
        return mKnModuleIds;
    }

    public static String getTag() {
        return TAG;
    }

    public static ModuleInfo getSelfModuleInfo() {
        return mSelfModuleInfo;
    }

    /**
     * Returns the count before the increment; the request callback calls it only to advance the
     * failure count.
     */
    public static int nextRequestIndex() {
        return mRequestCount++;
    }

    public static String getSelfModuleId() {
        if (mSelfModuleInfo == null) {
            return null;
        }
        return mSelfModuleInfo.getModuleId();
    }

    /**
     * 获取自身模块信息。
     */
    public static ModuleInfo getSelfModule() {
        return mSelfModuleInfo;
    }

    /**
     * 获取首个已加载的模块ID。
     */
    public static String getFirstLoadedModuleId() {
        // The own module takes priority; otherwise the earliest registered ID is read under LOCK,
        // and null comes back when nothing is registered.
        if (mSelfModuleInfo != null) {
            return mSelfModuleInfo.getModuleId();
        } else {
            synchronized (LOCK) {
                List<String> ids = mLoadedModuleIds;
                if (ids.size() > 0) {
                    return ids.get(0);
                }
            }
            return null;
        }
    }

    /**
     * 获取已加载模块ID列表。
     */
    public static List<String> getLoadedModuleIds() {
        synchronized (LOCK) {
            List<String> ids = mLoadedModuleIds;
            // Copies under LOCK and then wraps the copy, so later addModule calls never show
            // through the returned list and callers cannot change it.
            return Collections.unmodifiableList(new ArrayList<>(ids));
        }
    }

    /**
     * 获取已卸载模块ID列表。
     */
    public static List<String> getUninstalledModuleIds() {
        // Returns a fresh copy, or null rather than an empty list when uninstall.json supplied no
        // IDs.
        List<String> uninstalledIds = mUninstalledIds;
        if (uninstalledIds != null) {
            int size = uninstalledIds.size();
            if (size > 0) {
                List<String> list = new ArrayList<>();
                list.addAll(uninstalledIds);
                return list;
            }
        }
        return null;
    }

    /**
     * 初始化模块管理器。
     */
    public static void init() {
        // restoreModuleState runs first and sets mSelfModuleInfo; the two asset loaders that
        // follow only read their own files.
        restoreModuleState();
        loadCompatModuleIds();
        loadUninstalledIds();
        LogUtil.d(TAG, "ModuleIdManager init");
    }

    /**
     * 恢复模块本地状态。
     */
    private static void restoreModuleState() {
        Context context = TrackerConfigImpl.getInstance().getContext();

        // 回填自身模块，然后再从文件中获取所有模块id
        loadSelfModuleId();
        if (mSelfModuleInfo != null && SystemUtil.isAIEMainProcess(context)) {
            loadModuleList(context);
            loadModuleIdLists(context);
            loadGroupMap(context);
        }
    }

    /**
     * F、N、K 模块id列表是否均为空
     */
    public static boolean hasNoPendingModules() {
        // Reads the three sizes without taking the lists' locks, so the answer can already be
        // stale when a concurrent callback is appending.
        return mNtModuleIds.size() == 0 && mFwModuleIds.size() == 0 && mKnModuleIds.size() == 0;
    }

    /**
     * Takes the same monitor as the request callback and loadModuleIdLists, so a removal cannot
     * interleave with their addAll; it returns true only when the ID was present, and it removes
     * just one occurrence.
     */
    private static boolean removePendingId(List<String> list, String moduleId) {
        synchronized (list) {
            return list.remove(moduleId);
        }
    }

    private static void loadCompatModuleIds() {
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        // readAssetText returns null on an IOException, such as a missing asset, so the emptiness
        // check covers both a missing file and an empty one.
        String content = readAssetText("logsystemids.json");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // A parse failure is logged and leaves mCompatModules as it was, null after a first
            // failure.
            mCompatModules = JsonUtil.json2compatModulesId(content);
            LogUtil.i(TAG, "compat moduleIds = " + mCompatModules);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse compat modules id error " + e);
        }
    }

    /**
     * 获取自身的 moduleId 并赋值到变量中
     */
    private static void loadSelfModuleId() {
        String tag = TAG;
        LogUtil.d(tag, "loadSelfModuleId");

        Context context = TrackerConfigImpl.getInstance().getContext();
        ModuleInfo moduleInfo = ModuleUtil.getMyModuleInfo(context);
        LogUtil.d(tag, "moduleInfo = " + moduleInfo);
        // Missing metadata or an illegal ID leaves mSelfModuleInfo null, which makes
        // restoreModuleState skip all of its loading.
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            LogUtil.i(tag, "has no module meta-data!!!");
            return;
        }

        mSelfModuleInfo = moduleInfo;
        // Registering the own module puts it into mModuleInfoMap and makes it the first loaded ID.
        addModule(mSelfModuleInfo);
        LogUtil.d(tag, "load self module success! " + moduleInfo);
    }

    private static void loadUninstalledIds() {
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        String content = readAssetText("uninstall.json");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // uninstall.json is parsed with the same schema as the compat file; only its f, n and
            // k lists are used.
            CompatModulesId compatModulesId = JsonUtil.json2compatModulesId(content);
            List<String> fIds = null;
            List<String> nIds = null;
            List<String> kIds = null;
            if (compatModulesId != null) {
                fIds = compatModulesId.getfCompat();
                nIds = compatModulesId.getnCompat();
                kIds = compatModulesId.getkCompat();
            }
            if (fIds != null && fIds.size() > 0) {
                if (mUninstalledIds != null) {
                    mUninstalledIds.addAll(fIds);
                }
            }
            if (nIds != null && nIds.size() > 0) {
                if (mUninstalledIds != null) {
                    mUninstalledIds.addAll(nIds);
                }

            }
            if (kIds != null && kIds.size() > 0) {
                if (mUninstalledIds != null) {
                    mUninstalledIds.addAll(kIds);
                }

            }

            LogUtil.i(TAG, "Uninstall moduleIds = " + mUninstalledIds);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse uninstall modules id error " + e);
        }

    }

    /**
     * 向服务端请求模块id列表
     */
    private static void requestModuleInfo() {
        // Requires a non-null mSelfModuleInfo; every caller reaches this method only after
        // shouldRequestModule returned true, and that method returns false while it is null.
        LogUtil.d(TAG, "request module:" + mSelfModuleInfo.getModuleId());
        ModuleInfoRequest request = new ModuleInfoRequest(mSelfModuleInfo.getModuleId(), new Callback2<Map<String, List<String>>>() {
            @Override
            public void onResult(Map<String, List<String>> moduleIdsMap) {
                Context context = TrackerConfigImpl.getInstance().getContext();

                // 把请求后返回的值，若不为空，添加到对应的模块id列表中
                List<String> fIds = moduleIdsMap.get("fids");
                List<String> nIds = moduleIdsMap.get("nids");
                List<String> kIds = moduleIdsMap.get("kids");

                if (fIds != null && fIds.size() > 0) {
                    synchronized (getFwModuleIds()) {
                        // Appends without removing duplicates and then persists the whole list
                        // while still holding its lock, so the stored JSON matches memory; an ID
                        // returned twice is stored twice, and removePendingId takes out one copy
                        // per call.
                        getFwModuleIds().addAll(fIds);
                        ModuleSPManager.getInstance().setFModuleInfo(context, JsonUtil.strList2json(getFwModuleIds()));
                    }
                }
                if (nIds != null && nIds.size() > 0) {
                    synchronized (getNtModuleIds()) {
                        getNtModuleIds().addAll(nIds);
                        ModuleSPManager.getInstance().setNModuleInfo(context, JsonUtil.strList2json(getNtModuleIds()));
                    }
                }
                if (kIds != null && kIds.size() > 0) {
                    synchronized (getKnModuleIds()) {
                        getKnModuleIds().addAll(kIds);
                        ModuleSPManager.getInstance().setKModuleInfo(context, JsonUtil.strList2json(getKnModuleIds()));
                    }
                }
                // 请求成功记录本次时间，用于时间间隔有效性判断
                recordCheckTime(context);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.w(getTag(), getSelfModuleInfo().getModuleId() + " get module fail " + code + ", " + msg);
                // Raising the failure count makes the next shouldRequestModule look up
                // getRetryDelay with the next index.
                nextRequestIndex();
                // 按错误码上报模块获取失败原因
                switch (code) {
                    case 1:
                        QualityManager.getInstance().onModuleFailure(getSelfModuleInfo().getModuleId(), 5);
                        break;
                    case 400:
                        QualityManager.getInstance().onModuleFailure(getSelfModuleInfo().getModuleId(), 2);
                        break;
                    case 500:
                        QualityManager.getInstance().onModuleFailure(getSelfModuleInfo().getModuleId(), 1);
                        break;
                    case 501:
                        QualityManager.getInstance().onModuleFailure(getSelfModuleInfo().getModuleId(), 7);
                        break;
                    default:
                        QualityManager.getInstance().onModuleFailure(getSelfModuleInfo().getModuleId(), 6);
                        break;
                }
            }
        });
        request.send();
    }

    public static void saveGroupMap() {
        try {
            Context context = TrackerConfigImpl.getInstance().getContext();

            // The map becomes one JSON object, for example {"A1":"K"} for a single entry; any
            // exception is logged and nothing is stored.
            JSONObject jsonObject = new JSONObject(mGroupMap);
            String module = jsonObject.toString();
            ModuleSPManager.getInstance().setModuleGroup(context, module);
        } catch (Exception e) {
            LogUtil.e(TAG, "group error", e);
        }
    }

    public static List getFwModuleIds() {
        return mFwModuleIds;
    }

    /**
     * 加载上次检查时间
     * @param context
     * @return
     */
    private static long loadLastCheckTime(Context context) {
        // Preferences are read on first use; when they also hold 0, the read repeats on each call
        // until saveCheckTime stores a real time.
        if (mLastCheckTime == 0) {
            mLastCheckTime = ModuleSPManager.getInstance().getLastUpdateTime(context);
        }
        return mLastCheckTime;
    }

    public static ModuleInfo getModuleInfo(String moduleId) {
        if (moduleId == null) {
            return null;
        }
        // ConcurrentHashMap throws on a null key, so a null ID is answered with null here.
        return mModuleInfoMap.get(moduleId);
    }

    private static void loadGroupMap(Context context) {
        String moduleGroup = ModuleSPManager.getInstance().getModuleGroup(context);
        if (TextUtils.isEmpty(moduleGroup)) {
            return;
        }
        try {
            // Entries with an empty key or value are skipped; if a JSONException occurs partway
            // through, the entries already put stay in the map.
            JSONObject jsonObject = new JSONObject(moduleGroup);
            int length = jsonObject.length();
            if (length <= 0) {
                return;
            }

            // Uses the same monitor as getGroupMembers, so its iteration over the map does not run
            // while a restore is filling it.
            synchronized (mGroupMap) {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    mGroupMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, " group error ", e);
        }
    }

    /**
     * A registered module is returned directly; otherwise resolveModuleInfo tries to create one,
     * and null comes back outside the main process or when the ID is unknown.
     */
    public static ModuleInfo findModuleInfo(String moduleId) {
        synchronized (LOCK) {
            ModuleInfo moduleInfo = mModuleInfoMap.get(moduleId);
            if (moduleInfo == null) {
                moduleInfo = resolveModuleInfo(moduleId);
            }
            return moduleInfo;
        }
    }

    /**
     * 判断该id是否为自身id
     * @param moduleId
     * @return
     */
    public static boolean isSelfModule(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return false;
        }

        // When no own module is set, equals(null) makes this false.
        String selfModuleId = getSelfModuleId();
        return moduleId.equals(selfModuleId);
    }

    /**
     * Tries three sources in order: the cached descriptors, then default templates when no pending
     * lists exist, then the pending F, N and K lists.
     */
    private static ModuleInfo resolveModuleInfo(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        boolean isAIEMainProcess = SystemUtil.isAIEMainProcess(context);
        if (!isAIEMainProcess) {
            return null;
        }

        LogUtil.i(TAG, "aie may init module , maybe manually add moduleInfo " + moduleId);
        ModuleInfo moduleInfo = null;
        List<ModuleInfo> cached = mCachedModuleInfos;
        // A cached hit is removed from the cache and handed to EventReportManager.initModule; this
        // method does not call addModule for it.
        if (cached != null && cached.size() > 0) {
            synchronized (cached) {
                Iterator<ModuleInfo> it = cached.iterator();
                while (it.hasNext()) {
                    ModuleInfo temp = it.next();
                    if (temp != null && moduleId.equals(temp.getModuleId())) {
                        moduleInfo = temp;
                        it.remove();
                        EventReportManager.getInstance().initModule(moduleInfo);
                        return moduleInfo;
                    }
                }
            }
        }


        // With all pending lists empty, a server request may be started, but a default module is
        // still built now from the ID's type; for example, an unregistered ID starting with F gets
        // type 3 and the FW template, while types 4, 5 and 0 leave the result null.
        if (hasNoPendingModules()) {
            boolean moduleEnable = shouldRequestModule(context, moduleId);
            if (moduleEnable) {
                requestModuleInfo();
            }

            int type = getModuleType(moduleId);
            switch (type) {
                case 3:
                    moduleInfo = ModuleUtil.getFWInitModuleInfo();
                    break;
                case 2:
                    moduleInfo = ModuleUtil.getNTInitModuleInfo();
                    break;
                case 1:
                    moduleInfo = ModuleUtil.getKNInitModuleInfo();
                    break;
            }
            // This branch registers the new module through addModule and creates its database with
            // initDb; the pending-list branch below only calls initModule.
            if (moduleInfo != null) {
                moduleInfo.setModuleId(moduleId);
                addModule(moduleInfo);
                LogUtil.d(TAG, moduleInfo.getModuleId() + " is not null , init");
                EventReportManager.getInstance().initDb(moduleId);
            }
        } else {

            // The list that holds the ID chooses the template, checked F first, then N, then K;
            // the ID's prefix plays no part on this path.
            if (removePendingId(mFwModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getFWInitModuleInfo();
            } else if (removePendingId(mNtModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getNTInitModuleInfo();

            } else if (removePendingId(mKnModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getKNInitModuleInfo();
            }

            if (moduleInfo != null) {
                moduleInfo.setModuleId(moduleId);
                EventReportManager.getInstance().initModule(moduleInfo);
            } else {
                boolean mayLoadNewModule = shouldRequestModule(context, moduleId);
                if (mayLoadNewModule) {
                    requestModuleInfo();
                }
            }
        }


        return moduleInfo;
    }

    /**
     * 记录本次请求时间，用于判断请求时间间隔有效性
     *
     * @param context
     */
    public static void recordCheckTime(Context context) {
        saveCheckTime(context);
    }

    /**
     * 获取系统软件版本，若与已保存的版本不同则更新
     *
     * @param context
     */
    private static boolean isSoftwareVersionChanged(Context context) {
        // Returns true whenever the current or the stored version is empty or "unknown". The
        // stored version is written whenever the current one is known and reads as changed.
        boolean isVersionChanged = true;
        String softwareVersion = SystemUtil.getSoftwareVersion();
        if (!TextUtils.isEmpty(softwareVersion) && !"unknown".equals(softwareVersion)) {
            String oldSoftwareVersion = ModuleSPManager.getInstance().getSoftVersion(context);
            if (!TextUtils.isEmpty(oldSoftwareVersion) && !"unknown".equals(oldSoftwareVersion)) {
                // For example, with a current version of B and a stored version of A, this returns
                // true and stores B; the next call then returns false.
                isVersionChanged = !softwareVersion.equals(oldSoftwareVersion);
            }
            if (isVersionChanged) {
                ModuleSPManager.getInstance().setSoftVersion(context, softwareVersion);
            }
        } else {
            isVersionChanged = true;
        }

        return isVersionChanged;
    }

    /**
     * The persisted JSON is reused only when the software version is unchanged and memory
     * optimization is on; in every other case the local scan runs. The package receiver is
     * registered only in memory-optimization mode, where it keeps that JSON current for the next
     * start.
     */
    public static void loadModuleList(Context context) {
        if (!isSoftwareVersionChanged(context)) {
            // 是否开启内存优化
            if (SystemUtil.isMemoryOptimization(context)) {
                String moduleJson = ModuleSPManager.getInstance().getModuleInfo(context);
                if (!TextUtils.isEmpty(moduleJson)) {
                    List<ModuleInfo> cachedModules = JsonUtil.json2moduleArray(moduleJson);
                    if (cachedModules != null && cachedModules.size() != 0) {
                        registerPackageReceiver(context);
                        if (cachedModules.size() > 0) {
                            // 缓存模块信息
                            List<ModuleInfo> cached = mCachedModuleInfos;
                            synchronized (cached) {
                                cached.addAll(cachedModules);
                            }
                        }
                        // Returning here skips the full local scan; when the persisted list is
                        // empty or cannot be parsed, control falls through to the scan.
                        return;
                    }
                }
            }
        }

        // 加载本地所有模块信息
        List<ModuleInfo> moduleList = ModuleUtil.loadNoNetModuleList(context);
        // 是否开启内存优化
        if (moduleList != null && moduleList.size() != 0) {
            boolean memoryOptimization = SystemUtil.isMemoryOptimization(context);
            if (memoryOptimization) {
                String moduleJson = JsonUtil.moduleArray2json(moduleList);
                ModuleSPManager.getInstance().setModuleInfo(context, moduleJson);
                registerPackageReceiver(context);
            }
        }
        // The cache is filled in both modes; resolveModuleInfo consumes it on lookup.
        if (moduleList != null && moduleList.size() > 0) {
            // 缓存模块信息
            List<ModuleInfo> cached = mCachedModuleInfos;
            synchronized (cached) {
                cached.addAll(moduleList);
            }
        }
    }

    /**
     * Each call registers a new receiver instance; the scheme filter "package" matches the package
     * URIs these broadcasts carry.
     */
    private static void registerPackageReceiver(Context context) {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // API levels above 33 need an explicit export flag for receivers registered at runtime;
        // package broadcasts come from the system, so this receiver is exported.
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(new PackageReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new PackageReceiver(), intentFilter);
        }
    }

    /**
     * Null infos and illegal IDs are ignored; the ID is appended once under LOCK, while the map
     * put outside the lock replaces any earlier info for the same ID.
     */
    public static void addModule(ModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        String tag = TAG;
        LogUtil.d(tag, " addModule " + moduleInfo);
        String moduleId = moduleInfo.getModuleId();
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.d(tag, "add module, illegal moduleId " + moduleId);
            return;
        }

        synchronized (LOCK) {
            List<String> moduleIds = mLoadedModuleIds;
            if (!moduleIds.contains(moduleId)) {
                moduleIds.add(moduleId);
            }
        }
        mModuleInfoMap.put(moduleId, moduleInfo);
    }

    /**
     * Returns every ID whose group equals the given ID's group, the ID itself included; for {A to
     * g1, B to g1, C to g2}, "A" gives A and B in map iteration order. It returns null when the
     * map is empty or the ID has no group.
     */
    public static List<String> getGroupMembers(String moduleId) {
        Map<String, String> groupMap = mGroupMap;
        if (groupMap != null && groupMap.size() > 0) {
            List<String> list = new ArrayList<>();
            String owner = groupMap.get(moduleId);
            if (TextUtils.isEmpty(owner)) {
                return null;
            }
            synchronized (groupMap) {
                for (Map.Entry<String, String> entry : groupMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (value.equals(owner)) {
                        list.add(key);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 加载SharePreference中的moduleId列表
     */
    public static void loadModuleIdLists(Context context) {
        // The three lists are appended to whatever the pending lists already hold, so loading
        // twice duplicates their entries.
        String fModuleInfo = ModuleSPManager.getInstance().getFModuleInfo(context);
        String nModuleInfo = ModuleSPManager.getInstance().getNModuleInfo(context);
        String kModuleInfo = ModuleSPManager.getInstance().getKModuleInfo(context);

        if (!TextUtils.isEmpty(fModuleInfo)) {
            List<String> fModuleIds = JsonUtil.json2strArray(fModuleInfo);
            if (fModuleIds != null && fModuleIds.size() != 0) {
                List<String> list = mFwModuleIds;
                synchronized (list) {
                    list.addAll(fModuleIds);
                }
            }
        }
        if (!TextUtils.isEmpty(nModuleInfo)) {
            List<String> nModuleIds = JsonUtil.json2strArray(nModuleInfo);
            if (nModuleIds != null && nModuleIds.size() != 0) {
                List<String> list = mNtModuleIds;
                synchronized (list) {
                    list.addAll(nModuleIds);
                }
            }
        }
        if (!TextUtils.isEmpty(kModuleInfo)) {
            List<String> kModuleIds = JsonUtil.json2strArray(kModuleInfo);
            if (kModuleIds != null && kModuleIds.size() != 0) {
                List<String> list = mKnModuleIds;
                synchronized (list) {
                    list.addAll(kModuleIds);
                }
            }
        }

        // A request is considered only when nothing was persisted; mSelfModuleInfo is non-null
        // here because restoreModuleState calls this only after that check.
        if (hasNoPendingModules()) {
            boolean moduleEnable = shouldRequestModule(context, mSelfModuleInfo.getModuleId());
            if (moduleEnable) {
                requestModuleInfo();
            }
        }
    }

    private static String readAssetText(String fileName) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // Lines are re-joined with \n and the final separator is dropped, so "a\r\nb" becomes
            // "a\nb"; an empty asset gives "", and an IOException gives null.
            inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            if (builder.length() != 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, "load assets file error " + e);
            return null;
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(reader);
        }
    }

    /**
     * 判断是否为特殊ID
     *
     * @param id 模块ID
     * @return true表示是特殊ID，false表示非特殊ID
     */
    public static boolean isSpecialModuleId(String id) {
        // Matches only these three exact strings.
        return "F-----1".equals(id) || "K-----1".equals(id) || "N-----1".equals(id);
    }

    /**
     * 检测是否需要向服务端拉取模块信息
     *
     * @param context  上下文
     * @param moduleId 待检查的模块ID
     * @return true表示需要拉取，false表示不需要拉取
     */
    private static boolean shouldRequestModule(Context context, String moduleId) {
        // Checks run in order: network, fusing state of the ID, tracker enabled, retry backoff,
        // own module present, then version and interval. An approval also stamps mLastRequestTime,
        // so a second call right after one that returned true fails the backoff check.
        if (!NetworkUtils.isAvailable()) {
            DebugLogger.i(TAG, "network unavailable, can not request module");
            return false;
        }
        if (!TextUtils.isEmpty(moduleId) && FuseManager.getInstance().isFusing(moduleId)) {
            DebugLogger.i(TAG, moduleId + " is fusing, can not request module");
            return false;
        }

        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            DebugLogger.i(TAG, "tracker not enable, can not request module");
            return false;
        }

        if (!NetworkUtils.isAvailable()) {
            DebugLogger.i(TAG, "network unavailable, can not request module");
            return false;
        }

        // Math.abs keeps the elapsed time positive if the clock moves backwards; while
        // mLastRequestTime is 0 the elapsed time is huge and this check passes.
        long moduleRetryTime = ConfigManager.getInstance().getRetryDelay(mRequestCount);
        long moduleCheckTime = Math.abs(System.currentTimeMillis() - mLastRequestTime);
        if (moduleCheckTime <= moduleRetryTime) {
            DebugLogger.d(TAG, StringUtil.concat("module check time ", moduleCheckTime, " and retryTime ", moduleRetryTime));
            return false;
        }
        if (mSelfModuleInfo == null) {
            return false;
        }
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(mSelfModuleInfo.getModuleId());
        // 延时随机数（分钟）-> 毫秒值
        long randomMs = new Random().nextInt(60) * 60 * 1000L;
        long checkTimeMs;
        if (config != null) {
            checkTimeMs = randomMs + config.getModule().getCheckIntervalHours() * 60 * 60 * 1000L;
        } else {
            // 小时转毫秒
            checkTimeMs = randomMs + TrackerConstants.randomOffset * 60 * 60 * 1000L;
        }

        long lastCheckTimeMs = Math.abs(System.currentTimeMillis() - loadLastCheckTime(context));
        // 版本未变且未超过检查间隔时不请求
        if (TextUtils.equals(mSelfModuleInfo.getVersionCode(), config != null ? config.getModuleVersion() : null) && lastCheckTimeMs <= checkTimeMs) {
            DebugLogger.d(TAG, StringUtil.concat("module check spTime ", lastCheckTimeMs, " and configInterval ", checkTimeMs));
            return false;
        }

        // Stamped before the request is sent, so the retry backoff counts from the approval, not
        // from the response.
        mLastRequestTime = System.currentTimeMillis();
        return true;
    }

    /**
     * A registered type is mapped first (3 to 3, 4 to 2, 5 to 1); any other registered type falls
     * through to the first letter of the ID (A 4, F 3, K 1, N 2, S 5). After that come the compat
     * layer and a nonzero StringUtil.parse2Int result, which gives 4, and 0 means invalid; for
     * example, a registered type 4 and an unregistered ID starting with N both give 2.
     */
    public static int getModuleType(String moduleId) {
        ModuleInfo moduleInfo = getModuleInfo(moduleId);
        if (moduleInfo != null) {
            int type = moduleInfo.getType();
            if (type == 3) {
                return 3;
            } else if (type == 4) {
                return 2;
            } else if (type == 5) {
                return 1;
            }
        }

        if (RuleUtil.isLegalModuleId(moduleId)) {
            char c = moduleId.charAt(0);
            if (c == 'A') {
                return 4;
            } else if (c == 'F') {
                return 3;
            } else if (c == 'K') {
                return 1;
            } else if (c == 'N') {
                return 2;
            } else if (c == 'S') {
                return 5;
            } else {
                int layer = getCompatLayer(moduleId);
                if (layer != 0) {
                    return layer;
                }

                int appOrWt = StringUtil.parse2Int(moduleId, 0);
                if (appOrWt != 0) {
                    return 4;
                }
            }
        }

        LogUtil.e(TAG, StringUtil.concat("invalid module id: ", moduleId));
        return 0;
    }

    /**
     * 从本地模块列表和内存模块列表中删除指定模块
     *
     * @param list     模块列表
     * @param moduleId 待删除的模块ID
     */
    public static void removeModuleFromLists(List<ModuleInfo> list, String moduleId) {
        // Removes only the first matching entry from the given list and then the first match from
        // the cache, so an ID stored twice keeps one copy in each.
        if (list == null || TextUtils.isEmpty(moduleId)) {
            return;
        }

        int size = list.size();
        if (size == 0) {
            return;
        }

        for (Iterator<ModuleInfo> it = list.iterator(); it.hasNext(); ) {
            ModuleInfo moduleInfo = it.next();
            if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleId())) {
                continue;
            }
            if (moduleInfo.getModuleId().equals(moduleId)) {
                it.remove();
                break;
            }
        }

        List<ModuleInfo> cached = mCachedModuleInfos;
        if (cached != null && cached.size() > 0) {
            synchronized (cached) {
                for (Iterator<ModuleInfo> it = cached.iterator(); it.hasNext(); ) {
                    ModuleInfo moduleInfo = it.next();
                    if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleId())) {
                        continue;
                    }
                    if (moduleInfo.getModuleId().equals(moduleId)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 保存检查时间
     *
     * @param context
     */
    private static void saveCheckTime(Context context) {
        // Memory and preferences are updated together, so loadLastCheckTime and later processes
        // see the same value.
        mLastCheckTime = System.currentTimeMillis();
        ModuleSPManager.getInstance().setLastUpdateTime(context, mLastCheckTime);
    }

    /**
     * 追加新分组
     *
     * @param groupMap
     */
    public synchronized static void putGroupMap(Map<String, String> groupMap) {
        if (groupMap == null || groupMap.size() <= 0) {
            return;
        }
        mGroupMap.putAll(groupMap);
    }

    /**
     * 根据模块ID获取所属分组类型编码，groupMap中的K、N、F，或原始type默认值
     *
     * @param moduleId 模块ID
     * @param type     模块默认类型
     * @return groupFlag
     */
    public static String getGroupTypeCode(String moduleId, int type) {
        // The type only matters while the map is empty: ("x", 1) gives "K" then, but once the map
        // holds any entry, an ID missing from it gives "unknown" whatever the type.
        Map<String, String> groupMap = mGroupMap;
        if (groupMap == null || groupMap.size() <= 0) {
            if (type == 1) {
                return "K";
            } else if (type == 2) {
                return "N";
            } else if (type == 3) {
                return "F";
            }
        } else {
            String s = groupMap.get(moduleId);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return "unknown";
    }

    /**
     * Returns 0 when no compat data was loaded; getModuleType treats 0 as no match and goes on to
     * the numeric check.
     */
    private static int getCompatLayer(String id) {
        CompatModulesId compatModules = mCompatModules;
        if (compatModules == null) {
            return 0;
        }
        return compatModules.getLayer(id);
    }

    /**
     * Handles broadcasts only after some module was registered; the "package:" scheme is stripped
     * to get the name, so "package:com.example.app" becomes "com.example.app". The persisted list
     * is read, edited and written back.
     */
    public static void onPackageChanged(String dataString, String action) {
        LogUtil.d(TAG, " action : " + action + " , name : " + dataString);
        if (TextUtils.isEmpty(dataString) || TextUtils.isEmpty(action)) {
            return;
        }

        // 尚未加载任何模块时不处理
        if (ParamUtil.isMapEmpty(mModuleInfoMap)) {
            return;
        }

        String pkgName = dataString.replace("package:", "");
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Context context = TrackerConfigImpl.getInstance().getContext();
        String json = ModuleSPManager.getInstance().getModuleInfo(context);
        List<ModuleInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = JsonUtil.json2moduleArray(json);
        }
        if (list == null) {
            list = new ArrayList<>();
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                ModuleInfo moduleInfo = ModuleUtil.getModuleInfo(context, pkgName);
                // Only infos whose ModuleInfo type is 2 are taken; the old entry for the same ID
                // is removed first, so a replaced package ends up once in the persisted list and
                // once in the cache.
                if (moduleInfo == null || 2 != moduleInfo.getType()) {
                    return;
                }
                removeModuleFromLists(list, moduleInfo.getModuleId());
                list.add(moduleInfo);
                List<ModuleInfo> cached = mCachedModuleInfos;
                synchronized (cached) {
                    cached.add(moduleInfo);
                }
                EventInfoHelper.onModuleAdded(moduleInfo);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // The package is looked up in the persisted list; removal clears the registry map
                // and loaded IDs but does not add the ID to mUninstalledIds.
                String moduleId = findModuleIdByPkg(list, pkgName);
                if (TextUtils.isEmpty(moduleId)) {
                    return;
                }
                mModuleInfoMap.remove(moduleId);
                removeModuleFromLists(list, moduleId);
                mLoadedModuleIds.remove(moduleId);
                break;
        }

        // 模块列表为空时不保存
        if (ParamUtil.isCollectionEmpty(list)) {
            return;
        }
        String moduleJson = JsonUtil.moduleArray2json(list);
        ModuleSPManager.getInstance().setModuleInfo(context, moduleJson);
    }

    /**
     * Returns the module ID of the first entry with an equal package name, or null for empty input
     * or no match.
     */
    private static String findModuleIdByPkg(List<ModuleInfo> list, String pkg) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            ModuleInfo moduleInfo = list.get(i);
            if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getPkgName())) {
                continue;
            }
            if (moduleInfo.getPkgName().equals(pkg)) {
                return moduleInfo.getModuleId();
            }
        }
        return null;
    }

    /**
     * Its constructor is private, so only registerPackageReceiver creates instances.
     */
    public static class PackageReceiver extends BroadcastReceiver {

        private PackageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Registered without a handler, onReceive runs on the main thread, so onPackageChanged
            // and its preference reads and writes run there too.
            String dataString = intent.getDataString();
            String action = intent.getAction();
            ModuleIdManager.onPackageChanged(dataString, action);
        }
    }
}
