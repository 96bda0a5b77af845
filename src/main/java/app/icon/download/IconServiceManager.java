/*
 * Keeps a package-to-icon-time cache for drawer items and sends batched requests for newer icons
 * plus one resource apk request. The constructor wires a NetworkTask around a DealRequestHandler
 * that shares the change-data sink and request store. initAsync must run before batches can send:
 * it loads the cache from the drawer table, sets initFinished and creates the download
 * directories. downloadAllIconBatch checks network, a one-minute throttle, the switch and
 * initFinished, then splits the cache into batches of 50 and enqueues them. The PreferenceStore
 * methods let other code update the cache, the drawer rows, the timestamp and the local files; the
 * whitelist and network listeners re-read the switch or cancel queued work.
 */
package app.icon.download;

import app.launcher.util.WidgetLoader;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;

import app.stats.PreferenceStore;
import app.stats.RequestStore;
import app.stats.SwitchStateSink;

import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import app.lormera.AppChangedManager;
import app.launcher.style.PelsaLiaManager;
import push.PushManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.theme.ThemeUtils;
import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import app.util3.SystemPropertyUtils;
import app.workspace.table.TableManager;
import launcher.upgrade.CommonUtils;
import log2.Logger;
import app.cache.util.EventInfoHelper;
import sysutil.SystemServices;
import whitelist.WhiteListMap;

import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;
import com.evmerel.launcher2.foldernamerecommend.FlowWarningManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.serviceicon.entry.ApkRequestParams;
import com.evmerel.launcher2.serviceicon.entry.IconRequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;

/**
 * Acts as the preference store for the request handler and listens to network and whitelist
 * changes; getInstance shares one instance.
 */
public final class IconServiceManager implements PreferenceStore,
        NetworkStateListener.NetworkChangeListener, WhiteListManager.WhiteListListener {

    /**
     * Set by getInstance; the constructor is public, so other instances are still possible.
     */
    public static IconServiceManager instance;
    public final String SERVICE_KEY = "iconService";
    public final String SWITCH_KEY = "switch";
    /**
     * Decided by initSwitchValue; downloadAllIconBatch returns early while it is false.
     */
    public boolean switchOn = false;
    public Context context;
    /**
     * Volatile because updateIconByPackage writes it on a background thread while getLong and the
     * batch runnable read it; it becomes true only after a query that returned rows.
     */
    public volatile boolean initFinished = false;
    public long timestamp;
    /**
     * 0 picks test hosts, 1 picks pre-release hosts, any other value picks production hosts; only
     * mode 2 reads the switch from system properties.
     */
    public int switchMode = 2;
    /**
     * Concurrent because it is written from executor threads and iterated by the batch runnable;
     * the values are icon times, and 0 means no known icon.
     */
    public ConcurrentHashMap<String, Long> iconTimeCache;
    public RequestStore serviceHelper;
    public NetworkTask downloader;
    public SwitchStateSink cacheManager;
    /**
     * Packages never sent in icon requests; isIgnoredPackage also excludes packages without a
     * default icon png.
     */
    public Set<String> ignoredPackages = new HashSet<>();
    /**
     * Becomes true only when the push registration callback reports code 0.
     */
    public boolean canPush;
    public String iconMode = "vivo";
    public String marketName;
    public String resolutionRatio = "1080";
    public String deviceId;
    // 上次拉取图标的时间
    public long lastExecuteTime = -1;
    public static final MediaType JSON_TYPE =
        MediaType.parse("application/json; charset=UTF-8");

    public IconServiceManager(Context context) {
        // Holds the application context, so the long-lived instance keeps no reference to an
        // activity.
        this.context = context.getApplicationContext();
        iconTimeCache = new ConcurrentHashMap<>();
        // Held under the interface type, but onNetworkChanged casts it back to
        // IconDownloadController.
        serviceHelper = new IconDownloadController();
        cacheManager = ChangedManager.getInstance(this.context).getChangedDataManager();
        // The cast requires the change manager to return an AppChangedManager; any other type
        // throws ClassCastException here.
        downloader = new NetworkTask(new DealRequestHandler(this,
            (AppChangedManager) cacheManager, serviceHelper));

        // Registers under SERVICE_KEY, so onItemChanged fires when that whitelist entry changes.
        if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null) {
            LauncherEnvironmentManager.getInstance().getWhiteListManager()
                .registerListener(SERVICE_KEY, this);
        }

        initFinished = false;
        ignoredPackages.add("com.android.dialer");
        ignoredPackages.add("com.android.mms");
        ignoredPackages.add("com.vivo.Tips");
        ignoredPackages.add("com.vivo.gallery");
        ignoredPackages.add("com.android.filemanager");
        ignoredPackages.add("com.android.notes");
        ignoredPackages.add("com.android.BBKClock");
        ignoredPackages.add("com.evmerel.calendar");
        ignoredPackages.add("com.vivo.weather");
        ignoredPackages.add("com.android.camera");

        marketName = SystemPropertyUtils.get("ro.vivo.market.name", "unknown");
        // Removes all whitespace, for example "A B" becomes "AB", so the name can go into request
        // bodies as one token.
        marketName = marketName.replaceAll("\\s+", "");
        iconMode = getIconModeName();
        resolutionRatio = getScreenResolution();
        // Restores the saved apk timestamp, so the apk request reports the last known version
        // after a restart.
        timestamp = SpProxy.getSimpleResApkTimestamp();

        Logger.debug("Launcher.IconConfigManager", "mIconMode "
            + iconMode + ";mIconResolutionRatio " + resolutionRatio);
    }

    /**
     * Uses double-checked locking; the context of the first call creates the instance, and later
     * contexts are ignored.
     */
    public static IconServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IconServiceManager.class) {
                if (instance == null) {
                    instance = new IconServiceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void setCanPush(int code) {
        // Any nonzero code leaves canPush false, so initPush registers again on the next batch.
        canPush = code == 0;
    }

    /**
     * Walks directories recursively but tests only file paths, matching by substring of the full
     * absolute path. For example, "com.a" matches both ".../icons/com.a.png" and
     * ".../icons/com.ab.png". A missing path or an empty directory gives an empty list.
     */
    public final List<String> findAllPaths(String fileName, String filePath) {
        List<String> mFilesPath = new ArrayList();
        File file = new File(filePath);

        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    File[] children = files;
                    int count = files.length;

                    for (int pos = 0; pos < count; ++pos) {
                        File fileIndex = children[pos];
                        if (fileIndex.isDirectory()) {
                            mFilesPath.addAll(this.findAllPaths(fileName, fileIndex.getAbsolutePath()));
                        } else if (fileIndex.getAbsolutePath().contains(fileName)) {
                            mFilesPath.add(fileIndex.getAbsolutePath());
                        }
                    }
                }
            } else if (file.getAbsolutePath().contains(fileName)) {
                mFilesPath.add(file.getAbsolutePath());
            }
        } else {
            Logger.debug("Launcher.IconConfigManager", "findAllPath.." + filePath + " is not exist.");
        }
        return mFilesPath;
    }

    /**
     * Type 1 is the apk folder, type 0 is the current style folder, and any other type is the
     * download root.
     */
    public String getDownloadRootPath(int type) {
        if (type == 1) {
            return "/data/bbkcore/download/simpleResApk/";
        }
        if (type == 0) {
            return "/data/bbkcore/download/" + ThemeUtils.getStyleNamePath();
        }
        return "/data/bbkcore/download/";
    }

    /**
     * Type 0 selects the desk host; any other type selects the notes host.
     */
    public String getServerHost(int type) {
        // 模式=0,打开网址测试域名
        if (switchMode == 0) {
            return type == 0 ? "desk-test.example" : "notes-test.example";
        }
        // 模式=1,打开网址联调域名
        else if (switchMode == 1) {
            return type == 0 ? "desk-pre.example" : "notes-pre.example";
        }
        // 模式不等于0,1都是正式域名
        else {
            return type == 0 ? "desk.example" : "notes.example";
        }
    }

    /**
     * Appends the style number right after the style path, for example style 1 gives
     * "<root><stylePath>1/icons/". It creates the root and this folder when they are missing.
     */
    public String getIconDirPath(int style) {
        File downloadPath = new File("/data/bbkcore/download/");
        if (!downloadPath.exists()) {
            initDownloadPath();
        }
        // 获取风格路径
        String stylePath = "/data/bbkcore/download/" + ThemeUtils.getStyleNamePath();
        final String path = stylePath + style + "/icons/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public String getIconModeName() {
        return LauncherEnvironmentManager.getInstance().isIqooSeries()
            ? "iqoo" : "vivo";
    }

    /**
     * Reads only the style-1 icon file. When it is missing, any file under the style root whose
     * path contains the package name is deleted, and 0 is returned so the request asks for a fresh
     * icon.
     */
    public long getLocalIconTime(String packageName) {
        String stylePath = "/data/bbkcore/download/" + ThemeUtils.getStyleNamePath();
        String path = stylePath + "1/icons/"
            + packageName + ".png";
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.lastModified();
        } else {
            // 删除图标的缓存
            deleteLocalIcon(packageName, 2);
            return 0;
        }
    }

    /**
     * Takes the largest of the environment width and every supported mode's physical width, then
     * buckets it. For example, 1080 gives "1080" and 1200 gives "1440".
     */
    public String getScreenResolution() {
        DisplayManager displayManager = SystemServices.getDisplayManager();
        int physicalWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();

        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            Display.Mode[] displayMode = display.getSupportedModes();
            if (displayMode != null) {
                for (Display.Mode mode : displayMode) {
                    if (mode.getPhysicalWidth() > physicalWidth) {
                        physicalWidth = mode.getPhysicalWidth();
                    }
                }
            }
        }
        if (physicalWidth <= 720) {
            return "720";
        }
        if (physicalWidth <= 1080) {
            return "1080";
        }
        return "1440";
    }

    /**
     * Clears the cache and initFinished first, so getLong returns 0 during the reload. Each row's
     * stored time is used when nonzero; otherwise the local file time is used. With no rows or an
     * exception, initFinished stays false and batches are refused. A row whose intent has no "/"
     * unflattens to null, throws, and the catch ends the loop.
     */
    public final void updateIconByPackage() {
        iconTimeCache.clear();
        initFinished = false;
        String[] selection = {String.valueOf(30)};
        // 查询intent，service_icon_time字段
        String[] columns = new String[]{"intent", "service_icon_time"};
        try (Cursor c = context.getContentResolver().query(
            TableManager.getDrawerTable().getUri(), columns, " itemType = ?",
            selection, null)) {
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    ComponentName componentName = ComponentName.unflattenFromString(c.getString(0));
                    long lastUpdateTime = c.getLong(1);
                    iconTimeCache.put(componentName.getPackageName(), lastUpdateTime != 0
                        ? lastUpdateTime : getLocalIconTime(componentName.getPackageName()));
                }
                initFinished = true;
            } else {
                Logger.debug("Launcher.IconConfigManager", "no apps in attribute");
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("Launcher.IconConfigManager", "updateIconByPackage exception:", e);
        }
    }

    /**
     * Runs off the calling thread; the device id is fetched before the cache load, and the
     * directories are created last.
     */
    public void initAsync() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                deviceId = EventInfoHelper.getDeviceId();
                updateIconByPackage();
                //保证下载路径存在
                initDownloadPath();
            }
        });
    }

    /**
     * Creates the root, the current style folder, the icons folders for styles 1 to 4 and the apk
     * folder. It then starts a recursive chmod 755 on the root without waiting for it; a failed
     * start is only logged.
     */
    public void initDownloadPath() {
        File file = new File("/data/bbkcore/download/");
        if (!file.exists()) {
            boolean result = file.mkdir();
            Logger.debug("Launcher.IconConfigManager", "initDownloadPath mkdir download result = " + result);
        }

        File stylePath =
            new File("/data/bbkcore/download/" + ThemeUtils.getStyleNamePath());
        if (!stylePath.exists()) {
            stylePath.mkdirs();
        }

        // 处理4种风格的相关文件夹
        for (int index = 1; index <= 4; index++) {
            // File joins the child to the parent even with the leading slash, giving
            // "<style>/1/icons".
            File iconsPath = new File(stylePath.getAbsolutePath(), "/" +
                index + "/icons");
            if (!iconsPath.exists()) {
                boolean result = iconsPath.mkdirs();
                Logger.debug("Launcher.IconConfigManager", "initDownloadPath mkdir download/style/" +
                    index + ", result = " + result);
            }
        }

        File filePath = new File("/data/bbkcore/download/simpleResApk/");
        if (!filePath.exists()) {
            boolean result = filePath.mkdirs();
            Logger.debug("Launcher.IconConfigManager", "initDownloadPath mkdir download/simpleResApk/, result = " + result);
        }

        Runtime runtime = Runtime.getRuntime();
        String[] cmd = {"sh", "-c", "chmod -R 755 " + file.getAbsolutePath()};
        try {
            runtime.exec(cmd);
        } catch (IOException e) {
            Logger.debugWithThrowable("Launcher.IconConfigManager", "getFilePath = e = ", e);
        }
    }

    /**
     * True while icon files are being downloaded; the download controller clears it when its
     * last task is done.
     */
    public volatile boolean iconsDownloading = false;

    /**
     * Logs the old and new value before the field changes.
     */
    public void onDownloadingChanged(boolean downloading) {
        Logger.debug("Launcher.IconConfigManager", "onDownloadingChanged " + iconsDownloading + " -> " + downloading);
        iconsDownloading = downloading;
    }

    /**
     * Registers only while canPush is false; setCanPush receives the result code.
     */
    public void initPush() {
        Logger.debug("Launcher.IconConfigManager", "initPush, mIsCanPush = " + canPush);
        // 初始化push
        if (!canPush) {
            PushManager.getInstance(LauncherApplication.getInstance()).register(this::setCanPush);
        }
    }

    /**
     * In mode 2 the whitelist value is overwritten, and switchOn is true only when the framework
     * property is "on" and the launcher property is 1. In modes 0 and 1, switchOn always ends up
     * true.
     */
    public void initSwitchValue() {
        WhiteListManager whiteListManager = LauncherEnvironmentManager.getInstance().getWhiteListManager();
        // No null check on the manager here, unlike the constructor.
        WhiteListMap whiteListMap = whiteListManager.findWhiteListItem(SERVICE_KEY);
        if (whiteListMap != null) {
            switchOn = "true".equals(whiteListMap.getValue(SWITCH_KEY));
        }

        //图标开关
        if (switchMode == 2) {
            boolean launcherSwitchOn = SystemPropertyUtils.getInt(
                "persist.vivo.onlineIcon.launcherSwitch", 0) == 1;
            switchOn = "on".equals(SystemPropertyUtils.get(
                "persist.sys.onlineIcon.frameworkSwitch", "off"))
                && launcherSwitchOn;
            Logger.debug("Launcher.IconConfigManager", "initSwitchValue, launcherSwitchOn " +
                launcherSwitchOn);
        }

        if (!switchOn && switchMode != 2) {
            switchOn = true;
        }
        Logger.debug("Launcher.IconConfigManager", "icon service switch is : " + switchOn);
    }

    /**
     * Allowed when the launcher exists and its workspace is not loading; during loading, only
     * while charging; never without a launcher.
     */
    public boolean isAllowTrigger() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            if (!launcher.isWorkspaceLoading()) {
                return true;
            }
            boolean isCharging = CommonUtils.isCharging(LauncherApplication.getInstance());
            Logger.debug("Launcher.IconConfigManager", "isAllowTrigger, isCharging " + isCharging);
            return isCharging;
        }
        return false;
    }

    public boolean isServiceIconEnabled() {
        return switchOn;
    }

    public boolean isIgnoredPackage( String packageName) {
        return ignoredPackages.contains(packageName)
            || !ThemeUtils.hasDefaultIconPng(packageName);
    }

    /**
     * Notifies regardless of isSucceed.
     */
    public void onRelatedUpdate(boolean isSucceed) {
        PelsaLiaManager.getInstance().notifyIconRadiusChanged(true, "notifyRelatedUpdate");
    }

    /**
     * Opening flushes the sink and reports (1,1), but only when the sink exists. Closing reports
     * (1,0) and clears the saved apk timestamp through setCount(2).
     */
    public void onSwitchChanged(boolean isOpen) {
        if (isOpen) {
            if (cacheManager != null) {
                cacheManager.flush();
                NetworkTask.reportResult(1, 1);
            }
        } else {
            NetworkTask.reportResult(1, 0);
            setCount(2);
        }
    }

    /**
     * Closing routes through putInt with 2, which deletes the package's local icon files and
     * stores time 0 in the cache and the drawer table.
     */
    public void onIconChanged(boolean isOpen, String packageName, boolean isDynamicIcon) {
        if (isOpen) {
            if (cacheManager != null) {
                cacheManager.setSwitch(packageName, isDynamicIcon);
            }
        } else {
            putInt(packageName, 2);
        }
    }

    /**
     * Adds only type-30 packages not yet cached, such as items loaded after updateIconByPackage.
     * Existing entries keep their times, and new ones take the local file time. The environment
     * flag chooses which model collection is scanned.
     */
    public final void refreshIconCache() {
        Set<String> addPackage = new HashSet<>();
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        if (LauncherEnvironmentManager.getInstance().isUseAppInfoModel()) {
            VersionedList<AppInfo> appInfos = model.getAllAppViewItemList();
            for (int index = 0; index < appInfos.size(); index++) {
                AppInfo appInfo = appInfos.get(index);
                if (appInfo != null && appInfo.getType() == 30
                    && !iconTimeCache.containsKey(appInfo.getPackageName())) {
                    addPackage.add(appInfo.getPackageName());
                }
            }
        } else {
            VersionedSparseArray<ItemInfo2> itemInfos = model.getItemCache();
            for (int index = 0; index < itemInfos.size(); index++) {
                ItemInfo2 itemInfo = itemInfos.valueAt(index);
                if (itemInfo != null && itemInfo.getType() == 30
                    && !iconTimeCache.containsKey(itemInfo.getPackageName())) {
                    addPackage.add(itemInfo.getPackageName());
                }
            }
        }
        Logger.debug("Launcher.IconConfigManager",
            "refreshIconCache add size " + addPackage.size());
        if (addPackage.size() > 0) {
            for (String pkg : addPackage) {
                iconTimeCache.put(pkg, getLocalIconTime(pkg));
            }
        }
    }

    /**
     * Local icon files are always deleted first. Value 0 removes the entry, 1 caches 0 without
     * touching the database, and 2 caches 0 and writes 0 to the drawer table; any other value only
     * deletes files.
     */
    @Override
    public void putInt(String key, int value) {
        deleteLocalIcon(key, value);
        if (iconTimeCache != null) {
            if (value == 0) {
                iconTimeCache.remove(key);
            } else if (value == 1) {
                iconTimeCache.put(key, 0L);
            } else if (value == 2) {
                putLong(key, 0);
            }
        }
    }

    @Override
    public long getTimeStamp() {
        return timestamp;
    }

    /**
     * The cache updates at once and the database write runs later on the pool. The LIKE pattern
     * %key% updates every row whose intent contains the key, so "com.a" also hits "com.ab".
     */
    @Override
    public void putLong(String key, long value) {
        iconTimeCache.put(key, value);
        Executors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("service_icon_time", value);
                    String selection = "intent like ?";
                    String[] selectionArgs = {"%" + key + "%"};
                    context.getContentResolver().update(TableManager.getDrawerTable().getUri(),
                        values, selection, selectionArgs);
                } catch (Exception e) {
                    Logger.errorWithThrowable("Launcher.IconConfigManager", "updatePackage err:", e);
                }
            }
        });
    }

    @Override
    public void setTimeStamp(long time) {
        // Updates both memory and preferences, so the constructor restores this value later.
        timestamp = time;
        SpProxy.setSimpleResApkTimestamp(time);
    }

    /**
     * Flag 1 deletes the apk files and zeroes only the in-memory timestamp, leaving the saved one.
     * Flag 2 zeroes both and keeps the files. Other flags do nothing.
     */
    @Override
    public void setCount(int flag) {
        if (flag == 1) {
            // 删除本地apk
            deleteLocalApk("SimpleIconThemeRes.apk", flag);
            // 将apk时间戳设置为0
            timestamp = 0;
        } else if (flag == 2) {
            // 将apk时间戳设置为0
            setTimeStamp(0);
        }
    }

    @Override
    public void onNetworkChanged(NetworkStateListener.NetworkType type, boolean isAvailable) {
        Logger.debug("Launcher.IconConfigManager", "onChange state = " + type + ", available = " + isAvailable);
        if (type != NetworkStateListener.NetworkType.NETWORK_WIFI) {
            downloader.cancelAll();
            ((IconDownloadController) serviceHelper).clearTasks();
        }
    }

    /**
     * Returns 0 before init finishes and for packages that aren't cached, so callers can't tell
     * these cases apart.
     */
    @Override
    public long getLong(String key) {
        if (!initFinished) {
            Logger.warn("Launcher.IconConfigManager", "init not finish");
            return 0;
        }
        return iconTimeCache.get(key) != null ? iconTimeCache.get(key) : 0;
    }

    @Override
    public void onItemChanged(WhiteListMap whiteListMap) {
        Logger.debug("Launcher.IconConfigManager", "onChanged");
        initSwitchValue();
    }

    /**
     * Records the time only on success, so calls inside the window don't extend it. For example,
     * with last=100000, a call at 150000 gives a gap of 50000, which is not more than 60000, so it
     * returns false; a call at 160001 passes.
     */
    public boolean canExecute() {
        long curTime = SystemClock.uptimeMillis();
        long targetInterval = 1 * 60 * 1000;
        if (curTime - lastExecuteTime > targetInterval) {
            lastExecuteTime = curTime;
        } else {
            Logger.info2("Launcher.IconConfigManager", "canExecute false, less than 1 min");
            return false;
        }
        return true;
    }

    /**
     * Searches only the apk folder with substring matching; results of delete are not checked.
     */
    public void deleteLocalApk(String fileName, int type) {
        List<String> apkList = findAllPaths(fileName, getDownloadRootPath(1));
        Logger.debug("Launcher.IconConfigManager", "deleteLocalApkFile fileName:" + fileName + ";type "
            + type + ";size " + apkList.size());
        for (String path : apkList) {
            // 保留widget相关文件
            if (path.contains("/data/bbkcore/download/widget/")) {
                continue;
            }
            File apkFile = new File(path);
            if (apkFile.exists()) {
                apkFile.delete();
            }
        }
    }

    /**
     * Searches the whole current style folder, so every style's copy of the package icon is
     * removed; it logs only when something was found.
     */
    public void deleteLocalIcon(String pkgName, int type) {
        List<String> iconPaths = findAllPaths(pkgName, getDownloadRootPath(0));
        if (!iconPaths.isEmpty()) {
            Logger.debug("Launcher.IconConfigManager",
                "deleteLocalIconFile pkgName:" + pkgName + ";type "
                    + type + ";size " + iconPaths.size());
        }

        for (String path : iconPaths) {
            // 保留widget相关文件
            if (path.contains("/data/bbkcore/download/widget/")) {
                continue;
            }
            File iconFile = new File(path);
            if (iconFile.exists()) {
                iconFile.delete();
            }
        }
    }

    /**
     * Network and throttle are checked on the caller's thread, so the one-minute slot is used even
     * when later checks in the runnable return early.
     */
    public void downloadAllIconBatch() {
        if (!LauncherEnvironmentManager.getInstance().isNetworkUsable()) {
            Logger.debug("Launcher.IconConfigManager", "downloadAllIconBatch failed, unable use network,return");
            return;
        }

        if (!canExecute()) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                WidgetLoader.getInstance().setPendingVisibleRunnable(null);
                WidgetLoader.getInstance().setPendingResumeRunnable(null);
                if (FlowWarningManager.getInstance().shouldShowFlowWarning()) {
                    Logger.debug("Launcher.IconConfigManager",
                        "downloadAllIconBatch failed,flow warning, return");
                    return;
                }
                if (!switchOn) {
                    Logger.debug("Launcher.IconConfigManager",
                        "downloadAllIconBatch failed, service icon enable false");
                    return;
                }
                if (!initFinished) {
                    Logger.debug("Launcher.IconConfigManager",
                        "downloadAllIconBatch failed, mInitFinish = " + initFinished);
                    return;
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = EventInfoHelper.getDeviceId();
                }

                // Retries push registration on each batch until a callback reports success.
                initPush();
                // 刷新缓存
                refreshIconCache();
                // 一批发送50个
                int batchNum = 50;
                // Counts ignored packages too. For example, 120 entries give 120 % 50 = 20 and 120
                // / 50 + 1 = 3 batches.
                int batchTotal = iconTimeCache.size();
                int managerNum = batchTotal % batchNum;
                int requestBatch = batchTotal / batchNum + (managerNum != 0 ? 1 : 0);
                // 基础化请求体数据
                IconRequestParams[] iconRequestParams = new IconRequestParams[requestBatch];
                for (int index = 0; index < requestBatch; index++) {
                    iconRequestParams[index] = new IconRequestParams();
                    iconRequestParams[index].mModel = iconMode;
                    iconRequestParams[index].mResolutionRatio = resolutionRatio;
                    // The app number is fixed at "1" whatever the batch size.
                    iconRequestParams[index].mAppNum = "1";
                    iconRequestParams[index].mDeviceId = deviceId;
                    iconRequestParams[index].mMarketName = marketName;
                }
                int index = 0;
                // 对请求体数据塞入对应包名的数据
                for (Map.Entry<String, Long> pkg : iconTimeCache.entrySet()) {
                    // 过滤掉忽略的包
                    if (isIgnoredPackage(pkg.getKey())) {
                        continue;
                    }
                    IconRequestParams.PkgTimestamp pkgTimestamp = new IconRequestParams.PkgTimestamp();
                    pkgTimestamp.mPkgName = pkg.getKey();
                    pkgTimestamp.mTimeStamp = pkg.getValue();
                    // Skipped packages don't advance index, so batches fill in order: entries 0–49
                    // go to batch 0, 50–99 to batch 1. With 120 entries and 30 ignored, batch 2
                    // stays empty.
                    iconRequestParams[index++ / batchNum].mDataArrayList
                        .add(pkgTimestamp);
                }
                //批量请求接口
                for (int i = 0; i < requestBatch; i++) {
                    // Empty batches, which come from ignored packages, are not sent.
                    if (iconRequestParams[i].mDataArrayList != null
                        && iconRequestParams[i].mDataArrayList.size() != 0) {
                        Logger.debug("Launcher.IconConfigManager",
                            "downloadAllIconBatch, request pkg size " +
                                iconRequestParams[i].mDataArrayList.size());
                        downloader.enqueue(iconRequestParams[i]);
                    }
                }

                // 拉取simpleThemeApk的请求
                ApkRequestParams apkRequestParams = new ApkRequestParams();
                ApkRequestParams.ApkTag apkTag = new ApkRequestParams.ApkTag();
                apkTag.mTag = "Launcher_icon_Service";
                apkTag.mTimeStamp = timestamp;
                apkRequestParams.mData = apkTag;
                downloader.enqueue(apkRequestParams);
            }
        });
    }

}
