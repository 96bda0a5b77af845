/*
 * Keeps the launcher's widget page data: an in-memory map of available widget entries per
 * component, the list of widget items shown on the page, weakly cached preview bitmaps, and the
 * plugin cache rows held in the database. Building the model starts a background pass that parses
 * each cached plugin row's ext JSON into the component map and then notifies WidgetPackageManager.
 * Upgrade results later run through updateWidgetStates or updateWidgetStatesByCache, which rewrite
 * each widget's state from off-sale and forbidden lists, keep the map in step, and return the
 * re-serialized ext. buildRequestJson turns installed apps and cached plugins into the upgrade
 * request JSON.
 */
package widget2;

import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Trace;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.AppInfoItem;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import request.AppParams;
import request.PluginParams;
import request.RequestParams;

import device.DeviceUtils;

import app.update.model.AppUpgradeInfo2;
import app.update.model.PluginManifest;

import app.layout.metrics.CellLayoutDescription;

import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;

import cache.WidgetCacheBean;
import app.collection.VersionedList;
import launcher.upgrade.CommonUtils;
import app.util.JsonUtil;
import log2.Logger;
import app.launcher.LauncherModel;
import overlay.MirafenOverlay;
import app.launcher.util.HeavyWorker;

/**
 * 负责插件页数据管理
 */
public final class WidgetsModel {
    private static final String TAG = "WidgetsModel";
    /**
     * Lazily created singleton; volatile so the double-checked creation in getInstance publishes a
     * fully built instance to other threads.
     */
    public static volatile WidgetsModel INSTANCE = null;
    /**
     * Parameters of the most recent upgrade request, replaced wholesale at the end of each
     * buildRequestJson call.
     */
    public final CopyOnWriteArrayList<AppParams> appParams = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<PluginParams> pluginParams = new CopyOnWriteArrayList<>();
    /**
     * Widgets keyed by plugin package plus class name; only entries whose state is 0 are put here,
     * and entries turned off-sale or forbidden are removed again.
     */
    public final ConcurrentHashMap<ComponentName, PluginManifest.WidgetInfo> widgetInfos = new ConcurrentHashMap<>();
    /**
     * Items shown on the widget page, kept sorted by WidgetOrderComparator on each add; a plain
     * ArrayList, so removals elsewhere work on copies while iterating.
     */
    public final List<AppInfoItem> launcherWidgets = new ArrayList<>();
    public final WidgetsDatabaseManager widgetDao = new WidgetsDatabaseManager();
    /**
     * Preview bitmaps shared by all instances; weak references let decoded bitmaps be reclaimed,
     * in which case loadBitmap decodes them again from disk.
     */
    public static final ArrayMap<ComponentName, WeakReference<Bitmap>> bitmapCache
            = new ArrayMap<>();
    /**
     * The extension map is filled asynchronously, so right after construction widgetInfos may
     * still be empty and lookups such as hasWidgetInfo return false until the background pass
     * ends.
     */
    public WidgetsModel() {
        initWidgetExtInfo();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check stops two racing threads from both creating one.
     */
    public static WidgetsModel getInstance() {
        if (INSTANCE == null) {
            synchronized (LauncherModel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WidgetsModel();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null rather than a placeholder when no preview is found.
     */
    public static Bitmap getBitmap(ComponentName componentName) {
        return loadBitmap(true, componentName);
    }

    /**
     * Resolves a preview in three steps: the weak cache, then a scan of the package's folder in
     * the widget download directory, then, only when nullable is false, a 1x1 transparent
     * placeholder. The result is always a fresh mutable ARGB_8888 copy, so callers may draw on it
     * without altering the cached bitmap. A null componentName skips the lookup and yields null or
     * the placeholder.
     */
    public static Bitmap loadBitmap(boolean nullable, ComponentName componentName) {
        Bitmap resultBitmap = null;
        if (componentName != null) {
            WeakReference<Bitmap> bitmapCacheRef = (WeakReference<Bitmap>) bitmapCache.get(componentName);
            // A reference whose bitmap has been collected counts as a miss and falls through to
            // the disk scan.
            if ((bitmapCacheRef != null) && (bitmapCacheRef.get() != null)) {
                resultBitmap = (Bitmap) bitmapCacheRef.get();
            } else {
                File widgetsDir = new File("/data/bbkcore/download/widget/" + componentName.getPackageName());
                if (widgetsDir.exists() && widgetsDir.isDirectory()) {
                    File[] childFiles = widgetsDir.listFiles();
                    if (childFiles != null) {
                        for (File file : childFiles) {
                            // Matches by file-name prefix, so for class com.a.Clock a file named
                            // com.a.ClockLarge.png also matches; the first match in listing order
                            // wins, and File.listFiles guarantees no order.
                            if (file != null && file.isFile() && file.getName().startsWith(componentName.getClassName())) {
                                resultBitmap = BitmapUtils.decodeFileTraced(file.getAbsolutePath(), "WidgetsModelPreview");
                                if (resultBitmap != null) {
                                    WeakReference<Bitmap> weakRef = new WeakReference<>(resultBitmap);
                                    // Only successfully decoded bitmaps are cached; a failed
                                    // decode still ends the scan at this file.
                                    bitmapCache.put(componentName, weakRef);
                                }
                                // Stops after the first matching file, even when its decode
                                // returned null.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With nullable set, a missing bitmap stays null; otherwise a 1x1 bitmap is made so the
        // caller always receives something drawable.
        if (resultBitmap != null || nullable) {
        } else {
            Logger.warn(TAG, "resultBitmap = null , nullable =" + nullable);
            resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (resultBitmap != null) {
            Bitmap tempBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            return tempBitmap;
        } else {
            return resultBitmap;
        }
    }

    /**
     * 通过主应用包名在数据库中通过appPkgName匹配
     *
     * @param appPkgName 主应用包名
     * @return 该应用对应的第一个插件包名，没有时返回空字符串
     */
    public String getPkgName(String appPkgName) {
        // 先读取数据库中的值
        WidgetsModel pluginsModel = WidgetsModel.getInstance();
        // Runs a database query on the calling thread; the query helper is marked @WorkerThread.
        ArrayList<WidgetCacheBean> widgetCacheBeans = pluginsModel.getWidgetCachesByPkg(appPkgName);
        // When an app has several plugins, only the first row returned by the query is used.
        if (widgetCacheBeans.size() != 0 && widgetCacheBeans.get(0) != null) {
            return widgetCacheBeans.get(0).mPkgName;
        }
        return "";
    }

    /**
     * Builds provider info in two ways. The fast path uses widgetInfos, whose entries all have
     * state 0, and returns null if the minimum size strings cannot be parsed. The fallback reads
     * the plugin's cache row from the database and searches its ext JSON by class name without
     * filtering on state. It returns null when nothing matches.
     */
    public LauncherAppWidgetProviderInfo getWidgetProviderInfo(ComponentName componentName) {
        LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = null;
        PluginManifest.WidgetInfo widgetInfo = widgetInfos.get(componentName);
        if (widgetInfo != null) {
            // Host app package is looked up through the plugin cache; it is an empty string when
            // no row or no app package exists.
            String appPkgName = getAppPkgName(componentName.getPackageName());
            int[] minSize = getWidgetMinWidthAndHeight(componentName);
            if (minSize != null) {
                int minWidth = minSize[0];
                int minHeight = minSize[1];
                launcherAppWidgetProviderInfo = new LauncherAppWidgetProviderInfo(componentName, widgetInfo.mWidgetName, widgetInfo.mState, widgetInfo.mType, widgetInfo.mDescription, minWidth, minHeight, appPkgName);
                Logger.debug(TAG, "从数据库封装LauncherAppWidgetProviderInfo成功：" + widgetInfo.mWidgetName);
            }
        } else {
            PluginManifest extInfoBean = null;
            WidgetsModel pluginsModel = WidgetsModel.getInstance();
            // A missing row makes the field access below throw inside the try, so the failure is
            // logged and the method returns null.
            WidgetCacheBean widgetCacheBean = pluginsModel.getWidgetCache(componentName.getPackageName());
            try {
                extInfoBean = JsonUtil.fromJson(widgetCacheBean.mExt, PluginManifest.class);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getWidgetProviderInfo" + " extInfoBean", e);
            }
            if (extInfoBean != null && extInfoBean.mInfos != null) {
                List<PluginManifest.WidgetInfo> widgetInfo2List = extInfoBean.mInfos;
                for (PluginManifest.WidgetInfo widgetInfo2 : widgetInfo2List) {
                    // If the ext list names the same class more than once, the loop keeps going
                    // and the last match wins.
                    if (widgetInfo2 != null && !TextUtils.isEmpty(widgetInfo2.mClassName) && TextUtils.equals(widgetInfo2.mClassName, componentName.getClassName())) {
                        // Sizes stay 0 when either value fails to parse, unlike the fast path,
                        // which returns null in that case.
                        int minWidth = 0;
                        int minHeight = 0;
                        try {
                            // Manifest sizes are in dp and are turned into pixels for the current
                            // display, e.g. 110 dp at density 2.0 gives 220 px.
                            minWidth = CellLayoutDescription.dpToPx(LauncherApplication.getContext(),
                                    Integer.parseInt(widgetInfo2.mMinWidth));
                            minHeight = CellLayoutDescription.dpToPx(LauncherApplication.getContext(),
                                    Integer.parseInt(widgetInfo2.mMinHeight));
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "getWidgetProviderInfo" + " minWidthOrHeight", e);
                        }
                        launcherAppWidgetProviderInfo = new LauncherAppWidgetProviderInfo(componentName, widgetInfo2.mWidgetName, widgetInfo2.mState, widgetInfo2.mType, widgetInfo2.mDescription, minWidth, minHeight, widgetCacheBean.mAppPkgName);
                    }
                }
            }
        }
        return launcherAppWidgetProviderInfo;
    }

    /**
     * Runs on the heavy worker so the JSON parsing of every cached row stays off the calling
     * thread; reads the loader's in-memory widget map rather than querying the database.
     */
    public final void initWidgetExtInfo() {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                // Begin and end calls must stay paired around the whole pass so the trace section
                // closes.
                Trace.traceBegin(8L, "initWidgetExtInfo");
                Map<String, WidgetCacheBean> widgetCacheMap = LauncherLoadManager.getInstance(LauncherApplication.getContext()).widgetInfoMap;
                Collection<WidgetCacheBean> values = widgetCacheMap.values();
                for (WidgetCacheBean widgetCacheBean : values) {
                    // Rows lacking an app package, plugin package or ext JSON are skipped
                    // entirely.
                    if (widgetCacheBean != null && !TextUtils.isEmpty(widgetCacheBean.mAppPkgName) && !TextUtils.isEmpty(widgetCacheBean.mPkgName) && !TextUtils.isEmpty(widgetCacheBean.mExt)) {
                        PluginManifest extBean = null;
                        try {
                            extBean = JsonUtil.fromJson(widgetCacheBean.mExt, PluginManifest.class);
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "initWidgetExtInfo", e);
                        }
                        if (extBean != null && extBean.mInfos != null) {
                            List<PluginManifest.WidgetInfo> widgetInfo2List = extBean.mInfos;
                            for (PluginManifest.WidgetInfo widgetInfo2 : widgetInfo2List) {
                                // Only widgets with an explicit state of 0 enter the map; a null
                                // state is treated as unavailable.
                                if (widgetInfo2 != null && !TextUtils.isEmpty(widgetInfo2.mClassName) && widgetInfo2.mState != null && widgetInfo2.mState == 0) {
                                    ComponentName componentName = new ComponentName(widgetCacheBean.mPkgName, widgetInfo2.mClassName);
                                    widgetInfos.put(componentName, widgetInfo2);
                                }
                            }
                        }
                    }
                }
                Logger.warn(TAG, "widget拓展数据更新完成");
                // Notified only after the whole map is filled, so the listener sees the complete
                // set.
                WidgetPackageManager.getInstance().onWidgetExtInfoLoaded();
                Trace.traceEnd(8L);
            }
        });
    }

    public boolean hasWidgetInfo(@NonNull ComponentName componentName) {
        return widgetInfos.containsKey(componentName);
    }

    public boolean hasAppPkgName(@NonNull String pkgName) {
        return !TextUtils.isEmpty(getAppPkgName(pkgName));
    }

    /**
     * Returns true exactly when the component has an entry in widgetInfos; null returns false.
     */
    public boolean isNotInstalledWidget(ComponentName componentName) {
        if (componentName == null || !widgetInfos.containsKey(componentName)) {
            return false;
        }
        Logger.debug(TAG, "isNotInstalledWidget" + componentName.getClassName());
        return true;
    }

    /**
     * Hands out the live list itself, not a copy, so callers see later changes.
     */
    public List<AppInfoItem> getLauncherWidgets() {
        return launcherWidgets;
    }

    public int getLauncherWidgetCount() {
        return launcherWidgets.size();
    }

    public void removeLauncherWidget(AppInfoItem widget) {
        launcherWidgets.remove(widget);
    }

    public List<AppInfoItem> getWidgetList() {
        return launcherWidgets;
    }

    /**
     * Removing the entry hides the widget from lookups; the overlay's remote client, when
     * connected, is told the new state, such as 1 or 2 from the upgrade lists.
     */
    public void removeNotInstalledWidget(ComponentName componentName, Integer state) {
        widgetInfos.remove(componentName);
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().widgetStateChange(componentName, state);
            Logger.debug(TAG, "notificationWidgetStateChange state: " + state + " componentName: " + componentName);
        }
    }

    /**
     * Returns {widthPx, heightPx} from the entry's dp strings, or null if the component is not in
     * widgetInfos or either value fails to parse.
     */
    public int[] getWidgetMinWidthAndHeight(ComponentName componentName) {
        int minWidth = 0;
        int minHeight = 0;
        PluginManifest.WidgetInfo widgetInfo2 = WidgetsModel.getInstance().getWidgetInfo(componentName);
        if (widgetInfo2 != null) {
            try {
                minWidth = CellLayoutDescription.dpToPx(LauncherApplication.getContext(),
                        Integer.parseInt(widgetInfo2.mMinWidth));
                minHeight = CellLayoutDescription.dpToPx(LauncherApplication.getContext(),
                        Integer.parseInt(widgetInfo2.mMinHeight));
                return new int[]{minWidth, minHeight};
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getNotInstalledWidgetWidthAndHeight", e);
            }
        }
        return null;
    }

    /**
     * Keeps only page items whose intent URI equals one of the given strings; an empty list clears
     * the page. Example: items with URIs a, b, c and packages [a, c] leave a and c. Iterating over
     * a copy lets removeLauncherWidget change the live list without breaking the loop.
     */
    public void removeLauncherWidgets(List<String> packages) {
        if (packages.size() == 0) {
            WidgetsModel.getInstance().clearLauncherWidgets();
            return;
        }
        List<AppInfoItem> widgetInFolderLists = new ArrayList<>(launcherWidgets);
        for (AppInfoItem widget : widgetInFolderLists) {
            boolean isInstalled = false;
            for (String pkg : packages) {
                // The loop goes on after a match; that only repeats the same true result.
                if (widget.getIntentUri().equals(pkg)) {
                    isInstalled = true;
                }
            }
            if (!isInstalled) {
                Logger.debug(TAG, "removeLauncherWidgetList title==" + widget.getLabel());
                removeLauncherWidget(widget);
            }
        }
        widgetInFolderLists.clear();
    }

    /**
     * Matches by data URI and removes only the first matching item, then stops.
     */
    public void removeLauncherWidgetByPkg(String pkg) {
        List<AppInfoItem> widgetInFolderLists = new ArrayList<>(launcherWidgets);
        for (int i = 0; i < widgetInFolderLists.size(); i++) {
            AppInfoItem widget = widgetInFolderLists.get(i);
            if (pkg.equals(widget.getDataUri())) {
                removeLauncherWidget(widget);
                break;
            }
        }
        widgetInFolderLists.clear();
    }

    /**
     * Finds the first page item whose data URI equals the package and whose item type equals
     * versionCode, then stores the APK size in megabytes via setRank. The file name joins the
     * version and suffix, so version 12 reads 12widget.apk; a missing file records 0.
     */
    public void updateWidgetApkSize(int versionCode, String packageName) {
        for (AppInfoItem widget : launcherWidgets) {
            if (TextUtils.equals(packageName, widget.getDataUri()) && widget.getItemType() == versionCode) {
                long size;
                File file = new File("/data/bbkcore/download/widget/" + packageName + "/" + versionCode + "widget.apk");
                if (file.exists()) {
                    size = file.length();
                } else {
                    size = 0;
                }
                widget.setRank(LauncherUtilities.bytesToMb(size));
                break;
            }
        }
    }

    /**
     * The boolean is stored as 1 or 0 in the activate-tip column, asynchronously.
     */
    public void updatePkgState(String pkgName, boolean isActivate) {
        widgetDao.updateActivateTipAsync(pkgName,
                isActivate ? 1 : 0);
    }

    public void updatePlugin(String pkgName,
                             String appVersionCode, String pluginVersionCode,
                             String ext) {
        widgetDao.updatePluginVersionAndAppMinVersionAndExtAsync(pkgName,
                appVersionCode, pluginVersionCode,
                ext);
    }

    public void updateAppVersion(String appPkgName, String appVersionCode,
                                 String minVersionCode) {
        widgetDao.updateOldVersionAndAppOldVersionAsync(appPkgName,
                appVersionCode, minVersionCode);
    }

    public void updatePluginVersion(String pluginPkgName, String pluginVersionCode,
                                    String minVersionCode, String ext) {
        widgetDao.updatePluginVersionAndAppMinVersionAsync(pluginPkgName,
                pluginVersionCode, minVersionCode, ext);
    }

    /**
     * True when any page item for this plugin package carries an item type different from key;
     * false when none match or all agree.
     */
    public boolean hasVersionMismatch(String pluginPkgName, Integer key) {
        for (AppInfoItem widget : launcherWidgets) {
            if (pluginPkgName.equals(widget.getDataUri()) && !key.equals(widget.getItemType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorting after each add keeps the list ordered by timestamp, newest first, in O(n log n) per
     * insertion.
     */
    public void addLauncherWidget(AppInfoItem widget) {
        launcherWidgets.add(widget);
        launcherWidgets.sort(new WidgetOrderComparator());
    }

    public void clearLauncherWidgets() {
        launcherWidgets.clear();
    }

    /**
     * Writes through the DAO first, then mirrors the row into the loader's in-memory map keyed by
     * plugin package, so later reads of that map see it without a database load.
     */
    public void saveWidgetCache(ContentValues cv) {
        widgetDao.notifyAssociateChanged(cv, true);
        Map<String, WidgetCacheBean> widgetsCache = LauncherLoadManager.getInstance(LauncherApplication.getContext()).widgetInfoMap;
        if (widgetsCache != null) {
            WidgetCacheBean widgetCacheBean = toWidgetCache(cv);
            widgetsCache.put(widgetCacheBean.mPkgName, widgetCacheBean);
        }
    }

    /**
     * Only the database side is touched here; the loader's in-memory map is left as it is.
     */
    public void insertWidgetCache(ContentValues cv, boolean insert) {
        widgetDao.notifyAssociateChanged(cv, insert);
    }

    /**
     * Collects the host app package of every loaded widget, or an empty string when none is
     * cached, and prunes page items whose intent URI is not among them. With no loaded widgets the
     * list is empty, and removeLauncherWidgets then clears the page entirely.
     */
    public void refreshNotInstalledWidgets() {
        VersionedList<LauncherAppWidgetInfo> loadedWidgets = LauncherModel.getInstance(LauncherApplication.getContext()).getWidgetsList();
        List<String> appInstalledList = new ArrayList<>();
        if (loadedWidgets.size() != 0) {
            for (int j = 0; j < loadedWidgets.size(); j++) {
                appInstalledList.add(WidgetsModel.getInstance().getAppPkgName(loadedWidgets.get(j).getPackageName3()));
            }
        }
        WidgetsModel.getInstance().removeLauncherWidgets(appInstalledList);
    }

    /**
     * 通过插件包名删除插件缓存
     *
     * @param pluginPkgName 插件包名
     */
    public void deleteWidgetCache(String pluginPkgName) {
        widgetDao.deleteWidgetByPkgNameAsync(pluginPkgName);
    }

    /**
     * 重置状态位
     */
    public String resetWidgetStates(WidgetCacheBean widgetCacheBean) {
        if (widgetCacheBean == null) {
            Logger.error(TAG, "ext data is null or widgetCacheBean is null");
            return "";
        }
        if (widgetCacheBean.mExt != null) {
            String ext = widgetCacheBean.mExt;
            PluginManifest extBean = JsonUtil.fromJson(ext, PluginManifest.class);
            List<PluginManifest.WidgetInfo> infos = extBean.mInfos;
            if (infos != null && infos.size() > 0) {
                for (PluginManifest.WidgetInfo info : extBean.mInfos) {
                    info.mState = 0;
                }
            }
            String newExt = JsonUtil.toJson(extBean);
            return newExt;
        }
        return null;
    }

    /**
     * 目前只位停售名单和禁用名单
     */
    public String updateWidgetStates(AppUpgradeInfo2 appUpgradeInfo) {
        if (appUpgradeInfo == null) {
            Logger.error(TAG, "ext data is null");
            return "";
        }
        AppUpgradeInfo2.CurrentState currentState = appUpgradeInfo.mCurState;
        if (appUpgradeInfo.mExt != null) {
            String ext = appUpgradeInfo.mExt;
            PluginManifest extBean = JsonUtil.fromJson(ext, PluginManifest.class);
            List<PluginManifest.WidgetInfo> infos = extBean.mInfos;

            if (infos != null && infos.size() > 0) {
                // The state holder is read only when the parsed ext has widgets.
                List<String> offSaleWidgets = currentState.mOffSaleWidgets;
                List<String> forbiddenWidgets = currentState.mForbiddenWidgets;
                for (PluginManifest.WidgetInfo info2 : extBean.mInfos) {
                    String clsName = info2.mClassName;
                    info2.mState = 0;
                    if (offSaleWidgets != null && offSaleWidgets.size() > 0) {
                        if (offSaleWidgets.contains(clsName)) {
                            info2.mState = 1;
                            removeNotInstalledWidget(new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName), info2.mState);
                        }
                    }
                    if (forbiddenWidgets != null && forbiddenWidgets.size() > 0) {
                        if (forbiddenWidgets.contains(clsName)) {
                            info2.mState = 2;
                            removeNotInstalledWidget(new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName), info2.mState);
                        }
                    }
                    if (info2.mState != null && info2.mState == 0) {
                        ComponentName componentName = new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName);
                        widgetInfos.put(componentName, info2);
                    }
                }
            }
            String newExt = JsonUtil.toJson(extBean);
            return newExt;
        }
        return null;
    }

    /**
     * 目前只位停售名单和禁用名单
     */
    public String updateWidgetStatesByCache(AppUpgradeInfo2 appUpgradeInfo, WidgetCacheBean widgetCacheBean) {
        if (widgetCacheBean == null || appUpgradeInfo == null) {
            Logger.error(TAG, "ext data is null or widgetCacheBean is null");
            return "";
        }
        AppUpgradeInfo2.CurrentState currentState = appUpgradeInfo.mCurState;
        if (widgetCacheBean.mExt != null) {
            String ext = widgetCacheBean.mExt;
            PluginManifest extBean = JsonUtil.fromJson(ext, PluginManifest.class);
            List<PluginManifest.WidgetInfo> infos = extBean.mInfos;

            if (infos != null && infos.size() > 0) {
                List<String> offSaleWidgets = currentState.mOffSaleWidgets;
                List<String> forbiddenWidgets = currentState.mForbiddenWidgets;
                for (PluginManifest.WidgetInfo info2 : extBean.mInfos) {
                    String clsName = info2.mClassName;
                    if (!TextUtils.isEmpty(appUpgradeInfo.mExt)) {
                        if ((offSaleWidgets != null && offSaleWidgets.size() > 0) || (forbiddenWidgets != null && forbiddenWidgets.size() > 0)) {
                            info2.mState = 0;
                        }
                    }
                    if (offSaleWidgets != null && offSaleWidgets.size() > 0) {
                        if (offSaleWidgets.contains(clsName)) {
                            info2.mState = 1;
                            removeNotInstalledWidget(new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName), info2.mState);
                        }
                    }
                    if (forbiddenWidgets != null && forbiddenWidgets.size() > 0) {
                        if (forbiddenWidgets.contains(clsName)) {
                            info2.mState = 2;
                            removeNotInstalledWidget(new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName), info2.mState);
                        }
                    }
                    // Widgets kept at state 0 are re-added, so a widget dropped from both lists
                    // becomes available again.
                    if (info2.mState != null && info2.mState == 0) {
                        ComponentName componentName = new ComponentName(appUpgradeInfo.mPkgName, info2.mClassName);
                        widgetInfos.put(componentName, info2);
                    }
                }
            }
            String newExt = JsonUtil.toJson(extBean);
            return newExt;
        }
        return null;
    }

    /**
     * 在执行的时候保证在工作线程
     */
    @WorkerThread
    public HashMap<String, WidgetCacheBean> getWidgetCacheMap() {
        HashMap<String, WidgetCacheBean> widgetsCache = widgetDao.queryAllWidgets();
        return widgetsCache;
    }

    /**
     * 通过插件包名获取应用包名
     */
    public String getAppPkgName(String pluginPkgName) {
        String appPkgName = "";
        WidgetCacheBean widgetCacheBean = getWidgetCache(pluginPkgName);
        if (widgetCacheBean != null && !TextUtils.isEmpty(widgetCacheBean.mAppPkgName)) {
            appPkgName = widgetCacheBean.mAppPkgName;
        }
        return appPkgName;
    }

    /**
     * 通过应用pkg查询插件缓存 在执行的时候保证在工作线程
     */
    @WorkerThread
    public ArrayList<WidgetCacheBean> getWidgetCachesByPkg(String appPkgName) {
        ArrayList<WidgetCacheBean> widgetCaches = widgetDao.queryWidgetsByAppPkgName(appPkgName);
        return widgetCaches;
    }

    /**
     * 通过多个应用pkg查询插件缓存 在执行的时候保证在工作线程
     */
    @WorkerThread
    public ArrayList<WidgetCacheBean> getWidgetCachesByPkgs(List<String> appPkgNames) {
        ArrayList<WidgetCacheBean> widgetCaches = widgetDao.queryWidgetsByAppPkgNames(appPkgNames);
        return widgetCaches;
    }

    /**
     * 通过插件pkg查找插件缓存，在执行的时候保证在工作线程
     */
    @WorkerThread
    public WidgetCacheBean getWidgetCache(String pluginPkgName) {
        WidgetCacheBean widgetCaches = widgetDao.queryWidgetByPkgName(pluginPkgName);
        return widgetCaches;
    }

    /**
     * 进行参数拼装
     *
     * @param appPkgNames      系统中所有支持插件化应用的包名，在进行插件版本升级检查时使用
     * @param widgetCacheBeans 已经安装过的哪些插件缓存数据，在进行插件版本更新时用
     * @param imei             为空时改用vaid
     * @return 用于插件化更新接口的JSON
     */
    public String buildRequestJson(List<String> appPkgNames,
                                   List<WidgetCacheBean> widgetCacheBeans, String imei
    ) {
        CopyOnWriteArrayList<AppParams> appParams = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<PluginParams> pluginParams = new CopyOnWriteArrayList<>();

        if (widgetCacheBeans == null || widgetCacheBeans.size() == 0) {
            if (appPkgNames != null && appPkgNames.size() > 0) {
                for (String appPkgName : appPkgNames) {
                    AppParams app = new AppParams();
                    app.mPluginParams = pluginParams;
                    app.mAppPkgName = appPkgName;
                    app.mAppVersionCode = Integer.parseInt(LauncherUtilities.getVersionCode(appPkgName));
                    app.mDeskVersionCode = Integer.parseInt(LauncherUtilities.getVersionCode(LauncherApplication.getInstance().getPackageName()));
                    appParams.add(app);
                }
            }
        } else {
            if (widgetCacheBeans != null && widgetCacheBeans.size() > 0) {
                // This branch assumes appPkgNames is non-null, since only widgetCacheBeans is
                // checked before looping.
                for (String appPkgName : appPkgNames) {
                    pluginParams = new CopyOnWriteArrayList<>();
                    for (WidgetCacheBean cacheBean : widgetCacheBeans) {
                        if (appPkgName.equals(cacheBean.mAppPkgName)) {
                            // A cached row with no plugin package ends the scan for this app, so
                            // later rows for the same app are not added.
                            if (cacheBean.mPkgName == null) {
                                break;
                            } else {
                                PluginParams plugin = new PluginParams();
                                String packageName = cacheBean.mPkgName;
                                plugin.mPluginPkgName = packageName;
                                // Trimmed because the stored package name may carry whitespace
                                // that would break the installed-version lookup.
                                String versionName = LauncherUtilities.getVersionCode(packageName.trim());
                                plugin.mPluginVersionCode = Integer.parseInt(versionName);
                                pluginParams.add(plugin);
                            }
                        }
                    }
                    AppParams app = new AppParams();
                    app.mPluginParams = pluginParams;
                    app.mAppPkgName = appPkgName;
                    app.mAppVersionCode = Integer.parseInt(LauncherUtilities.getVersionCode(appPkgName));
                    app.mDeskVersionCode = Integer.parseInt(LauncherUtilities.getVersionCode(LauncherApplication.getInstance().getPackageName()));
                    appParams.add(app);
                }
            }
        }

        RequestParams request = new RequestParams();
        request.mAppParams = appParams;
        request.mAn = Build.VERSION.RELEASE;
        request.mAv = String.valueOf(Build.VERSION.SDK_INT);
        // Device identity is either the IMEI or, when it is null or empty, the VAID; never both.
        if (imei != null && !imei.isEmpty()) {
            request.mImei = imei;
        } else {
            request.mVaid = DeviceUtils.getVaid();
        }
        request.mModel = LauncherEnvironmentManager.getInstance().getDeviceConfig().getModel();
        request.mSupNfc = LauncherEnvironmentManager.getInstance().getDeviceConfig().getSupNfc();
        // Cleared before adding, so the fields describe only this request, not an accumulation of
        // earlier ones.
        this.pluginParams.clear();
        this.appParams.clear();
        this.pluginParams.addAll(pluginParams);
        this.appParams.addAll(appParams);
        String requestJson = JsonUtil.toJson(request);
        Logger.debug(TAG, "request JSON == " + requestJson);
        return requestJson;
    }

    /**
     * Copies each known column into a new bean; a key absent from the values leaves that field
     * null.
     */
    public final WidgetCacheBean toWidgetCache(ContentValues cv) {
        String pkgName = cv.getAsString("pkgName");
        String pluginVersionCode = cv.getAsString("pluginVersionCode");
        String oldPluginVersionCode = cv.getAsString("oldPluginVersionCode");
        String appPkgName = cv.getAsString("appPkgName");
        String appMinVerCode = cv.getAsString("appMinVerCode");
        String deskMinVerCode = cv.getAsString("deskMinVerCode");
        String oldVersionCode = cv.getAsString("oldVersionCode");
        String time = cv.getAsString("time");
        String activateTip = cv.getAsString("activateTip");
        String ext = cv.getAsString("ext");
        WidgetCacheBean widgetCacheBean = new WidgetCacheBean();
        widgetCacheBean.mPkgName = pkgName;
        widgetCacheBean.mPluginVersionCode = pluginVersionCode;
        widgetCacheBean.mOldPluginVersionCode = oldPluginVersionCode;
        widgetCacheBean.mAppPkgName = appPkgName;
        widgetCacheBean.mAppMinVerCode = appMinVerCode;
        widgetCacheBean.mDeskMinVerCode = deskMinVerCode;
        widgetCacheBean.mOldVersionCode = oldVersionCode;
        widgetCacheBean.mTime = time;
        widgetCacheBean.mActivateTip = activateTip;
        widgetCacheBean.mExt = ext;
        return widgetCacheBean;
    }

    public PluginManifest.WidgetInfo getWidgetInfo(ComponentName componentName) {
        return widgetInfos.get(componentName);
    }

    /**
     * 插件页顺序比较器
     */
    public static class WidgetOrderComparator implements Comparator<AppInfoItem> {
        @Override
        public int compare(AppInfoItem o1, AppInfoItem o2) {
            if (o1.getTimestamp() <= o2.getTimestamp()) {
                return 1;
            }
            return -1;
        }
    }
}
