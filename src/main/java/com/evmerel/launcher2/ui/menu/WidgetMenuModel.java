/*
 * Builds the data shown in the launcher's widget picker by combining widget providers installed on
 * the device, including one other user profile, with widget plug-ins downloaded to a local
 * directory and described by cached manifests. loadAllWidgets drives the main path.
 * loadInstalledWidgets and loadUninstalledWidgets each give one WidgetItemInfo per provider, and a
 * merge keeps one record per provider. Records are then tagged from built-in config, grouped by
 * type and then by title, and each title group becomes a WidgetInfo2 through buildWidgetGroup. The
 * singleton holds state shared across calls, and providerTags is rebuilt by every installed scan
 * and then read for span and size work. loadComponentLibraryWidgets filters groups that were
 * already built, using lists from the overlay's remote client, so it depends on an earlier
 * installed scan having filled providerTags.
 */
package com.evmerel.launcher2.ui.menu;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfoBase;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.WidgetItemInfo;
import com.evmerel.launcher2.data.info.WidgetProviderHolder;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerAdapterOS2;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;

import cache.WidgetCacheBean;
import app.clone.CloneAppManager;
import app.launcher.compat.LauncherAppsCompat2;
import explore.ExploreMoreDownloader;
import app.grid.FailureReporter;
import app.grid.RegionPointUtil;
import log2.Logger;
import overlay.MirafenOverlay;
import profile.UserProfileRepository;
import compat.reflection.UserUtils;
import sysutil.SystemServices;
import app.suggest.util.OblaLinUtils;
import app.update.model.PluginManifest;
import app.util.JsonUtil;
import app.util3.AlphabetUtils;
import app.util3.AppWidgetUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.widget.PendingAddWidgetInfo;
import widget2.WidgetsModel;
import launcher.state.UpgradeState;
import app.crypto.XmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class WidgetMenuModel {
    private static final String TAG = "Launcher.WidgetMenuModel";
    private static final String PACKAGE_THEME = "com.evmerel.theme";
    private static final String BBK_LAUNCHER_PACKAGE_NAME = "com.evmerel.launcher2";
    /**
     * The explore-more entry and the theme entry both use the largest int as their widget id.
     * Groups built by buildWidgetGroup instead carry their highest sort order in that slot.
     */
    private static final int EXPLORE_MORE_WIDGET_ID = Integer.MAX_VALUE;
    private static final int VIVO_THEME_WIDGET_ID = Integer.MAX_VALUE;
    private static final String MIRAFEN_PACKAGE = "com.vivo.mirafen";
    private static final String MIRAFEN_POP_WIDGET_VERSION_KEY = "mirafen.widgetcard.popability.version";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to an
     * object that is only partly constructed. The field is also public, so code outside
     * getInstance can read it directly.
     */
    public static volatile WidgetMenuModel instance;

    /**
     * Holds a single path. buildExploreMoreWidget overwrites it with the first image it finds in
     * the explore-more download directory.
     */
    public String previewPath;

    public List<WidgetInfo2> widgets = new ArrayList<>();

    /**
     * The time and date providers, and the clock provider below, are accepted as UI widgets by
     * isUiWidgetAllowed before the installed list is checked, so they count even before any scan
     * has run.
     */
    public ComponentName timeWidgetProvider = new ComponentName(
            "com.vivo.timerwidget",
            "com.vivo.timerwidget.timewidget.TimeWidgetProvider");
    public ComponentName dateWidgetProvider = new ComponentName(
            "com.vivo.timerwidget",
            "com.vivo.timerwidget.datewidget.DateWidgetProvider");
    public ComponentName clockWidgetProvider = new ComponentName(
            "com.vivo.doubletimezoneclock",
            "com.vivo.doubletimezoneclock.SimpleLauncherClockWeatherWidgetProvider"
    );
    /**
     * Maps each downloaded provider to the preview file that decoded successfully in
     * loadUninstalledWidgets. No method here removes entries, so paths from earlier loads stay in
     * the map.
     */
    public HashMap<ComponentName, String> previewPaths = new HashMap<>();

    /**
     * Holds the size tag of each installed provider, parsed from its metadata by
     * loadInstalledWidgets, which clears the whole map first. buildWidgetGroup, applyWidgetMinSize
     * and loadComponentLibraryWidgets read it, so a provider that is only downloaded, or was
     * missing from the last scan, gets null. ConcurrentHashMap rejects null keys and values, so
     * every put needs a non-null tag.
     */
    public final Map<ComponentName, String> providerTags = new ConcurrentHashMap<>();

    // key: label + packageName value: ComponentName
    public HashMap<String, ComponentName> labelProviders = new HashMap<>();

    // 已安装的UI组件窗口小部件列表
    public CopyOnWriteArrayList<ComponentName> uiWidgetProviders = new CopyOnWriteArrayList<>();

    /**
     * Holds entries for providers flagged as new. loadAllWidgets appends to it,
     * replaceComponentWidget swaps matching entries, and removeComponentWidget drops them.
     */
    public List<WidgetProviderHolder> componentWidgets = new ArrayList<>();

    /**
     * setRecentProviders replaces the contents as a whole. Because the list is copy-on-write,
     * isRecentProvider and hasRecentPackage iterate over a snapshot even if a replacement happens
     * at the same moment.
     */
    public CopyOnWriteArrayList<ComponentName> recentProviders = new CopyOnWriteArrayList<>();

    /**
     * Keeps its last value when parseMiraFenMetaData fails, and is 0 before the first successful
     * read.
     */
    public int mirafenPopVersion = 0; //hiboard版本

    /**
     * The unsynchronized first check keeps later calls free of locking. The second check inside
     * the lock stops two threads that both saw null from creating two separate instances.
     */
    public static WidgetMenuModel getInstance() {
        if (null == instance) {
            synchronized (WidgetMenuModel.class) {
                if (null == instance) {
                    instance = new WidgetMenuModel();
                }
            }
        }
        return instance;
    }

    public void setRecentProviders(final List<ComponentName> pRecentProviders) {
        recentProviders.clear();
        // A null argument simply leaves the list empty, so null means there are no recent
        // providers.
        if (null != pRecentProviders) { //some times pRecentProviders is null
            recentProviders.addAll(pRecentProviders);
        }
    }

    public void removeComponentWidget(final WidgetProviderHolder widget) {
        // Matches by WidgetProviderHolder equality. If nothing matches, the list is left
        // unchanged.
        componentWidgets.remove(widget);
    }

    /**
     * 负一屏正在下载的小部件
     */
    public final CopyOnWriteArrayList<ComponentName> mirafenDownloadingWidgets = new CopyOnWriteArrayList<>();

    /**
     * 记录负一屏正在下载的小部件，null 表示没有
     */
    public void setMirafenDownloadingWidgets(final List<ComponentName> widgets) {
        // The list is cleared before copying, so it reflects only the latest call, and passing
        // null empties it.
        mirafenDownloadingWidgets.clear();
        if (widgets != null) {
            mirafenDownloadingWidgets.addAll(widgets);
        }
    }

    public List<ComponentName> getMirafenDownloadingWidgets() {
        // Returns the live list, not a copy. Its copy-on-write iterators still let a caller finish
        // walking the snapshot it started with, even if the list is replaced during that walk.
        return mirafenDownloadingWidgets;
    }

    /**
     * 小部件是否已添加到负一屏
     */
    public boolean containsComponent(final ComponentName provider) {
        if (provider == null) {
            return false;
        }
        // Each link can be missing: there may be no overlay instance or no remote client. Any
        // missing link answers false rather than throwing.
        final MirafenOverlay overlay = MirafenOverlay.getInstance();
        final MirafenOverlayClient client = overlay == null ? null : overlay.getRemoteClient();
        if (client == null) {
            return false;
        }
        // Null means the overlay is disconnected or does not support widgets.
        final List<ComponentName> added = client.getAddedWidgets();
        // ComponentName equality is used here, so both the package and the class must match.
        return added != null && added.contains(provider);
    }

    /**
     * 负一屏是否正在下载该包的小部件
     */
    public boolean containsPackage(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // Only package names are compared, so any downloading widget from the package counts,
        // whatever its class. Null entries are skipped.
        for (ComponentName component : mirafenDownloadingWidgets) {
            if (component != null && pkgName.equals(component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 负一屏应用变化后重新读取其小部件版本，并刷新小部件列表
     */
    public void reloadMirafenWidgets() {
        // The version is read before the container is notified, so anything triggered by the
        // notification already sees the new mirafenPopVersion. Without a launcher or container,
        // only the version is updated.
        parseMiraFenMetaData();
        final com.evmerel.launcher2.Launcher launcher = com.evmerel.launcher2.Launcher.getInstance();
        if (launcher != null && launcher.getAllWidgetContainerView() != null) {
            launcher.getAllWidgetContainerView().notifyWidgetChanged(500, 3, MIRAFEN_PACKAGE);
        }
    }

    public void setPreviewPath(final String path) {
        previewPath = path;
    }

    public void replaceComponentWidget(final WidgetProviderHolder widget) {
        // Walks a snapshot of the list so that removals from componentWidgets do not disturb the
        // loop. Each holder whose provider equals the new holder's provider is removed, and the
        // new holder is appended at the end. With no match, nothing is added. Every holder's
        // provider info must be non-null for the comparison to run.
        final ArrayList<WidgetProviderHolder> holderList = new ArrayList<>(componentWidgets);
        for (final WidgetProviderHolder holder : holderList) {
            if (holder.getProviderInfo().provider.equals(widget.getProviderInfo().provider)) {
                componentWidgets.remove(holder);
                componentWidgets.add(widget);
            }
        }
    }

    // 未安装且没有预览图的小部件，重新获取预览图并更新最小宽高
    public final void applyWidgetMinSize(final List<WidgetItemInfo> appWidgetList,
                                         final WidgetInfo2 widget) {
        // A null or empty list returns at once. Only items whose provider info is the launcher's
        // own type are considered, which is what loadUninstalledWidgets creates.
        if (appWidgetList != null && appWidgetList.size() > 0) {
            for (int i = 0; i < appWidgetList.size(); i++) {
                final WidgetItemInfo curWidget = appWidgetList.get(i);
                if (null != curWidget
                        && curWidget.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
                    final LauncherAppWidgetProviderInfo launWidgetInfo =
                            (LauncherAppWidgetProviderInfo) curWidget.getProviderInfo();
                    // Acts only on providers that are not installed and still have no preview
                    // bitmap. For these, the min width and height are overwritten with values from
                    // WidgetsModel instead of the manifest's.
                    if (WidgetsModel.getInstance().isNotInstalledWidget(launWidgetInfo.provider)
                            && launWidgetInfo.getPreviewBitmap() == null) {
                        WidgetsModel.getBitmap(launWidgetInfo.getProvider());
                        final int[] minWidthHeight =
                                WidgetsModel.getInstance()
                                        .getWidgetMinWidthAndHeight(launWidgetInfo.provider);
                        // A null result from WidgetsModel leaves the item's sizes unchanged and
                        // skips the span update.
                        if (minWidthHeight != null) {
                            curWidget.getProviderInfo().minWidth = minWidthHeight[0];
                            curWidget.getProviderInfo().minHeight = minWidthHeight[1];
                            // Only the member whose provider matches the group's binding also
                            // moves the binding's cell position. It uses the new min sizes and the
                            // size tag from providerTags, which is null for providers missing from
                            // the last installed scan. Other members only get their min sizes
                            // updated.
                            if (launWidgetInfo.provider != null
                                    && widget.getBinding() != null
                                    && launWidgetInfo.provider
                                    .equals(widget.getBinding().getProvider())) {
                                final int[] spans = RegionPointUtil.getSpanForSizeString(
                                        curWidget.getProviderInfo(),
                                        minWidthHeight[0], minWidthHeight[1],
                                        providerTags.get(curWidget.getProvider()));
                                // spans[0] is treated as the horizontal cell count and spans[1] as
                                // the vertical one, the same order that the 2x2 and width-4 check
                                // in loadComponentLibraryWidgets uses.
                                widget.getBinding().setCellPosition(spans[0], spans[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    // 超过7天后清除标记
    public void resetStaleFlags(final String key) {
        // The key can be a host package or a widget class name, and each flag is tested
        // separately. A flag is cleared only if it is set and its own timestamp is at least seven
        // days old. The host flag is timed by the widget time, and the class flag by the detail
        // time. loadAllWidgets writes both timestamps when it raises the flags.
        if (SpProxy.isHostPackageNameSet(key)) {
            if (isDownloadStale(key)) {
                SpProxy.setHostPackageNameFlag(key, false);
            }
        }
        if (SpProxy.isWidgetClassName(key)) {
            if (isStateStale(key)) {
                SpProxy.setWidgetClassNameFlag(key, false);
            }
        }
    }

    public HashMap<ComponentName, String> getPreviewPaths() {
        return previewPaths;
    }

    public final WidgetInfo2 buildExploreMoreWidget() {
        // Returns null unless the downloader is ready, has a URL, and its directory holds at least
        // one image that decodes. Each failed check logs a warning, except the readiness check and
        // the decode check.
        if (!ExploreMoreDownloader.getInstance().isReady()) {
            return null;
        }

        final String url = ExploreMoreDownloader.getInstance().getUrl();
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "The url is null!");
            return null;
        }

        //判断文件是否已下载
        final File dir = new File("/data/bbkcore/download/widget/exploreMore");
        if (!dir.exists() || !dir.isDirectory()) {
            Logger.warn(TAG, "Download file is not exists!");
            return null;
        }

        final File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                // The extension match ignores case: png, jpg, jpeg and bmp are accepted, after
                // lower-casing with the default locale.
                return name.toLowerCase(Locale.getDefault()).endsWith(".png")
                        || name.toLowerCase(Locale.getDefault()).endsWith(".jpg")
                        || name.toLowerCase(Locale.getDefault()).endsWith(".jpeg")
                        || name.toLowerCase(Locale.getDefault()).endsWith(".bmp");
            }
        });

        if (files == null || files.length <= 0) {
            Logger.warn(TAG, "THe exploreMorePreview is null!");
            return null;
        }

        // File.listFiles gives no defined order. When several images are present, which one
        // becomes the preview depends on the file system.
        final String imagePath = files[0].getAbsolutePath();
        // The bitmap is decoded only to prove the file can be read. The entry keeps the path,
        // through setPreviewPath, and not the bitmap.
        final Bitmap previewBitmap = BitmapUtils.decodeFileScaled(imagePath, "ExploreMoreInfo");
        if (previewBitmap == null) {
            return null;
        }

        final WidgetInfo2 widget = new WidgetInfo2();
        final CharSequence title =
                LauncherApplication.getInstance().getResources().getString(
                        R.string.explore_more);
        final String subtitle = AlphabetUtils.getSortKey(title.toString());
        widget.setTitle(title);
        widget.setSubtitle(subtitle);
        widget.setPinned(true);
        widget.setDisplayMode(1);
        // The URL is carried in the class-name slot. The provider info created below is empty and
        // holds no component.
        widget.setClassName(url);
        final LauncherAppWidgetProviderInfo info = new LauncherAppWidgetProviderInfo();

        //存放预览图路径
        setPreviewPath(imagePath);
        final LauncherAppWidgetInfo binding = new LauncherAppWidgetInfo();
        binding.setProviderInfo(info);
        widget.setBinding(binding);
        widget.setLoaded(true);
        widget.setWidgetId(EXPLORE_MORE_WIDGET_ID);

        return widget;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public int getMirafenPopVersion() {
        return mirafenPopVersion;
    }

    public int getRecentCount() {
        return recentProviders.size();
    }

    public HashMap<String, ComponentName> getLabelProviders() {
        return labelProviders;
    }

    /**
     * Joins the label and the package with no separator. For example, label "Clock" and package
     * "com.a" give "Clockcom.a", and a null label yields "nullcom.a". Returns "" when the info or
     * its provider is null. loadAllWidgets uses this key to fill labelProviders for selected
     * members.
     */
    public String buildLabelKey(final AppWidgetProviderInfo pInfo) {
        if (null != pInfo && null != pInfo.provider) {
            return pInfo.label + pInfo.provider.getPackageName();
        }
        return "";
    }

    /**
     * Collapses one title group of WidgetItemInfo records into a single WidgetInfo2. The group's
     * providers are sorted by the size-aware comparator. A binding is built for the selected
     * member, or for the first sorted member if none is selected. A subtitle is resolved through a
     * chain of fallbacks, and the aggregates found across members are stored on the result. A null
     * return means the group had no members.
     */
    public final WidgetInfo2 buildWidgetGroup(final Map.Entry<String, List<WidgetItemInfo>> value) {
        String packageName = value.getKey();
        HashSet<String> pkgNames = new HashSet<>();
        List<AppWidgetProviderInfo> appWidgetProviders = new ArrayList<>();
        Map<ComponentName, String> sizeStrs = new HashMap<>();
        long widgetDownloadTime = 0;
        int sortOrder = -1; //取最大的排序值
        boolean previewable = false;
        boolean isDisableWidget = false;
        AppWidgetProviderInfo mappingProviderInfo = null;
        String widgetSubtitle = "";
        // Aggregates over all members. The largest id becomes the download time and the largest
        // sort order becomes the widget id: ids 100 and 250 with sort orders 3 and 5 give download
        // time 250 and widget id 5. The previewable and disabled flags are OR-ed.
        for (WidgetItemInfo widgetInfo : value.getValue()) {
            widgetDownloadTime = Math.max(widgetDownloadTime, widgetInfo.getId()); //下载时间
            sortOrder = Math.max(sortOrder, widgetInfo.getSortOrder());
            // Overwritten on every pass, so packageName ends as the label of the last member.
            // After the loop, the map key is used only in the debug log.
            packageName = widgetInfo.getLabel();
            appWidgetProviders.add(widgetInfo.getProviderInfo());

            previewable |= widgetInfo.isPreviewable();
            isDisableWidget |= widgetInfo.isDisabled(); //只要含预占就预占

            // Every member must have a provider, or this line throws. The package set collects
            // each distinct provider package in the group.
            pkgNames.add(widgetInfo.getProviderInfo().provider.getPackageName()); //加入widget原子包名
            if (widgetInfo.isSelected()) {
                // When several members are selected, the last one in list order wins.
                mappingProviderInfo = widgetInfo.getProviderInfo();
            }

            // 设定小部件元数据获取的subtitle,最后一个生效
            if (!TextUtils.isEmpty(widgetInfo.getSubtitle())) {
                widgetSubtitle = widgetInfo.getSubtitle();
            }
            if (widgetInfo.getProvider() != null) {
                // Feeds the comparator below. Members without a provider are left out of this map.
                sizeStrs.put(widgetInfo.getProvider(),
                        LauncherAppWidgetInfo.getWidgetSizeFromProvider(widgetInfo.getProvider()));
            }
        }

        // An empty member list returns null here. Each caller in this class skips null groups.
        if (appWidgetProviders.isEmpty()) {
            return null;
        }

        //对单个小部件进行排序
        Collections.sort(appWidgetProviders,
                new AllWidgetRecyclerAdapterOS2.WidgetProviderComparator(sizeStrs));

        // This check runs after sorting, so the fallback is the comparator's first provider and
        // not the first member in list order.
        if (mappingProviderInfo == null) {
            mappingProviderInfo = appWidgetProviders.get(0); //都为null时，设置第一个
        }

        String subtitle = widgetSubtitle;
        // 如果元数据里面没有提供app所属应用名称，尝试通过LauncherApps获取
        if (TextUtils.isEmpty(subtitle)
                && null != LauncherApplication.getInstance() && !TextUtils.isEmpty(packageName)) {
            // This lookup is used only when no member gave a subtitle. It takes the label of the
            // package's first launcher activity for the current user.
            final LauncherAppsCompat2 manager =
                    LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
            if (null != manager) {
                List<LauncherActivityInfo> launchWidgets = manager.getActivityList(packageName,
                        UserHandleCompat.getMyUser());
                if (null != launchWidgets && launchWidgets.size() > 0
                        && null != launchWidgets.get(0).getLabel()) {
                    subtitle = launchWidgets.get(0).getLabel().toString();
                }
            }
        }

        // The application lookup runs even when a subtitle is already known. In that case its
        // result is not used, and a failure is only logged.
        try {
            final ApplicationInfo info = SystemServices.getPackageManager()
                    .getApplicationInfo(packageName,
                            1 << 7);//1 << 7 : PackageManager.GET_META_DATA
            if (TextUtils.isEmpty(subtitle)) {
                subtitle =
                        LauncherApplication.getInstance().getPackageManager()
                                .getApplicationLabel(info)
                                .toString();
            }
        } catch (final Exception e) {
            Logger.errorWithThrowable(TAG, "exception1:", e);
            //兜底逻辑
            if (TextUtils.isEmpty(subtitle)) {
                // This is the last resort: the first provider's label after sorting.
                subtitle = appWidgetProviders.get(0).label;
            }
        }

        // The sort key is derived from the final subtitle, so groups sort by the localized app
        // name when one was found.
        final String subtitleKey = AlphabetUtils.getSortKey(subtitle); //利用本地化标题返回获取正确的sort key
        Logger.debugDisabled(TAG, "getWidgetInfoWithApplicationTitle: " + subtitle
                + " pkgName:" + value.getKey());

        WidgetInfo2 widget = new WidgetInfo2(pkgNames, appWidgetProviders, null, subtitle,
                subtitleKey);

        final PendingAddWidgetInfo pendingInfo = new PendingAddWidgetInfo(mappingProviderInfo,
                null, null);
        final LauncherAppWidgetInfo binding = new LauncherAppWidgetInfo();
        binding.setProviderInfo(mappingProviderInfo);
        // The size tag comes from providerTags, so it is null when the mapped provider was not in
        // the last installed scan.
        binding.setWidgetSize(providerTags.get(mappingProviderInfo.provider));
        binding.applyFrom(binding, pendingInfo);
        if (!isDisableWidget) { //手动设置title, 未预占的
            binding.setCustomTitle(subtitle);
        }

        widget.setBinding(binding);
        widget.setPackageName(packageName);
        // The loaded flag copies the disabled aggregate: a group with any disabled member is
        // marked loaded. loadComponentLibraryWidgets keeps a copy that has no providers left only
        // when this flag is set.
        widget.setLoaded(isDisableWidget);
        // The widget id slot holds the group's highest sort order, which is -1 only when no member
        // reported a higher one.
        widget.setWidgetId(sortOrder);
        widget.setActivateTip(previewable,
                "getWidgetInfoWithApplicationTitle_" + widget.getLayoutType()); //解析预览开关
        widget.setDownloadTime(widgetDownloadTime);

        return widget;
    }


    // launcher代码中构造的vivo theme小部件
    public final WidgetInfo2 buildVivoThemeWidget() {

        //获取vivo theme Widget
        int appWidgetSupport = -1;
        // The theme entry is offered only when the theme package is installed and its metadata
        // gives theme_support_widget a value of 1 or more. A missing package, missing metadata or
        // missing key leaves -1 or 0, because Bundle.getInt returns 0 for an absent key, and the
        // method then returns null.
        try {
            ApplicationInfo app =
                    SystemServices.getPackageManager()
                            .getApplicationInfo(PACKAGE_THEME,
                                    PackageManager.GET_META_DATA);
            if (app != null && null != app.metaData) {
                appWidgetSupport = app.metaData.getInt("theme_support_widget");
            }
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.warnWithThrowable(TAG, "getVivoThemeInfo exception", e);
        }

        if (appWidgetSupport < 1) {
            return null;
        }

        // The bundled preview is decoded only to confirm it loads. If decoding fails, no entry is
        // produced.
        final Bitmap previewBitmap =
                BitmapUtils.decodeResourceTraced(LauncherApplication.getInstance().getResources(),
                        R.drawable.vivo_theme_preview, "WidgetMenuModel VivoThemeInfo");
        if (previewBitmap == null) {
            return null;
        }

        final WidgetInfo2 widget = new WidgetInfo2();
        final CharSequence title = LauncherApplication.getInstance().getResources()
                .getString(R.string.multifunctional_gadget); //使用字符串资源
        final String subtitle = AlphabetUtils.getSortKey(title.toString());
        widget.setTitle(title);
        widget.setSubtitle(subtitle);
        // Unlike the explore-more entry, this one is marked expanded and not loaded. Its provider
        // info is flagged as the theme rather than carrying a URL.
        widget.setExpanded(true);
        widget.setDisplayMode(1);

        final LauncherAppWidgetProviderInfo info = new LauncherAppWidgetProviderInfo();
        info.setVivoTheme(true);
        final LauncherAppWidgetInfo binding = new LauncherAppWidgetInfo();
        binding.setProviderInfo(info);
        widget.setBinding(binding);
        widget.setLoaded(false);
        widget.setWidgetId(VIVO_THEME_WIDGET_ID);

        return widget;
    }

    public List<WidgetProviderHolder> getComponentWidgets() {
        return componentWidgets;
    }

    /**
     * 小部件尺寸标签集合
     */
    public Map<ComponentName, String> getProviderTags() {
        return providerTags;
    }

    /**
     * Seven days is 7*24*60*60*1000 = 604,800,000 ms. This fits in an int, so the product is
     * computed without overflow before it is widened for the long comparison. The test is >=, so a
     * flag written at time t is already stale at t + 604,800,000.
     */
    public final boolean isDownloadStale(final String key) {
        final long download = SpProxy.getWidgetTime(key);
        final long curTime = System.currentTimeMillis();
        return (curTime - download) >= (7 * 24 * 60 * 60 * 1000);
    }

    /**
     * Applies the same seven-day rule as isDownloadStale, timed from the per-class detail
     * timestamp that loadAllWidgets writes.
     */
    public final boolean isStateStale(final String key) {
        final long download = SpProxy.getWidgetDetailTime(key);
        final long curTime = System.currentTimeMillis();
        return (curTime - download) >= (7 * 24 * 60 * 60 * 1000);
    }

    public boolean isRecentProvider(final ComponentName provider) {
        // Requires an exact ComponentName match. hasRecentPackage matches on the package alone.
        if (recentProviders.contains(provider)) {
            return true;
        }
        return false;
    }

    public boolean hasRecentPackage(final String pkgName) {
        // A null or empty pkgName returns false. Null entries and entries with empty package names
        // are skipped.
        if (recentProviders.size() > 0 && !TextUtils.isEmpty(pkgName)) {
            for (ComponentName component : recentProviders) {
                if (component != null) {
                    String packageName = component.getPackageName();
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(pkgName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isUiWidget(final ComponentName provider) {
        // Allows the lazy scan, so the first call while the UI list is empty can run a full
        // installed scan.
        return isUiWidgetAllowed(provider, true);
    }

    /**
     * When nextInstall is true and the UI list is empty, this runs loadInstalledWidgets, which
     * also clears and rebuilds providerTags. A plain query can therefore change size tags that
     * other methods read. If a scan finds no UI widgets, the list stays empty and the next such
     * call scans again.
     */
    public boolean isUiWidgetAllowed(final ComponentName provider, boolean nextInstall) {
        if (provider == null) {
            return false;
        }

        if (provider.equals(timeWidgetProvider) || provider.equals(dateWidgetProvider)
                || isClockWidget(provider)) {
            return true;
        }

        if (nextInstall) {
            if (uiWidgetProviders.size() == 0) {
                loadInstalledWidgets(LauncherApplication.getInstance());
            }
        }

        if (uiWidgetProviders.contains(provider)) {
            return true;
        }

        return false;
    }

    /**
     * 是否是双时钟小部件
     */
    public boolean isClockWidget(final ComponentName provider) {
        if (provider == null) {
            return false;
        }
        // Only the one clock provider field counts. Other double-clock providers in
        // LauncherSpecialConstants are not matched here.
        return provider.equals(clockWidgetProvider);
    }

    /**
     * 过滤窗口小部件
     *
     * @param uiWidgets   小部件视图数据
     * @param moreWidgets 更多小部件视图数据
     */
    public void loadComponentLibraryWidgets(final List<WidgetInfo2> uiWidgets,
            final List<WidgetInfo2> moreWidgets) {
        List<String> hList = null; //为null过滤, 含界面实体view的的包名列表
        List<ComponentName> bList = null; //为null过滤, 小部件黑名单
        // Both filter lists come from the overlay's remote client. When the client or the instance
        // is unavailable, they become empty lists. An empty list turns the package rule off and
        // makes the blacklist match nothing, so nothing is removed by either rule.
        MirafenOverlay instance = MirafenOverlay.getInstance();
        if (instance != null) {
            MirafenOverlayClient client = instance.getRemoteClient();
            if (client != null) {
                hList = client.getCustomViewWidgetPkgList();
                bList = client.getWidgetBlackList();
            } else {
                Logger.debug(TAG, "loadComponentLibraryWidgetsGlobal: client is null");
            }
        } else {
            Logger.debug(TAG, "loadComponentLibraryWidgetsGlobal: instance is null");
        }
        if (hList == null) {
            hList = new ArrayList<>();
        }
        if (bList == null) {
            bList = new ArrayList<>();
        }
        // Read once before the loop, so every widget in this pass is judged by the same setting.
        final boolean isMirafenSupportDownload =
                LauncherEnvironmentManager.getInstance().isMirafenSupportDownload();

        Logger.debug(TAG, "loadComponentLibraryWidgetsGlobal hList:"
                + hList.size() + ",bList:" + bList.size() + " ,isMirafenSupportDownload :"
                + isMirafenSupportDownload);

        //遍历原子类小部件
        for (WidgetInfo2 widget : uiWidgets) {
            // Removals go to the copy's provider list, while the loop reads the original widget's
            // list. A provider that fails several rules is removed again, and List.remove then
            // finds nothing more to remove.
            final WidgetInfo2 res = WidgetInfo2.copy(widget); //生成一个副本

            for (AppWidgetProviderInfo appWidgetInfo : widget.getProviders()) {
                //只保留2 * 2和宽为4的小部件
                if (!UpgradeState.getInstance().isPending()) {
                    final int[] spans =
                            RegionPointUtil.getSpanForSizeOverride(appWidgetInfo,
                                    providerTags.get(appWidgetInfo.provider));
                    // Keeps 2x2 and any widget four cells wide. Spans {2,2} and {4,1} stay; {2,1}
                    // and {3,2} are removed. A provider with no tag passes null to the span
                    // computation.
                    if (!(spans[0] == 2 && spans[1] == 2) && spans[0] != 4) {
                        res.getProviders().remove(appWidgetInfo);
                    }
                }
                final String pkgName = appWidgetInfo.provider.getPackageName();
                //不在界面实体view包名列表中的则移除
                if (hList.size() != 0) {
                    if (!hList.contains(pkgName)
                            && LauncherSpecialConstants.widgetPackageSet.contains(pkgName)) {
                        Logger.debug(TAG,
                                "loadComponentLibraryWidgetsGlobal exclude widgets = " + pkgName);
                        res.getProviders().remove(appWidgetInfo);
                    }
                }

                //没有挂在pinList的不显示
                if (appWidgetInfo instanceof LauncherAppWidgetProviderInfo) {
                    final LauncherAppWidgetProviderInfo info =
                            (LauncherAppWidgetProviderInfo) appWidgetInfo;
                    // Unpinned providers are hidden only when the mirafen cannot download widgets.
                    if (!info.isPinned() && !isMirafenSupportDownload) {
                        res.getProviders().remove(appWidgetInfo);
                    }
                }

                // 剔除双时钟小部件
                if (LauncherSpecialConstants.doubleClockWidgets.contains(appWidgetInfo.provider)) {
                    res.getProviders().remove(appWidgetInfo);
                }
                // 通过远程服务获取的黑名单
                if (bList.contains(appWidgetInfo.provider)) {
                    res.getProviders().remove(appWidgetInfo);
                }

                // 判断是否打开推荐广告开关
                if (!LauncherEnvironmentManager.getInstance().isOblaLinEnabled()
                        && OblaLinUtils
                        .isOblaLinProvider(appWidgetInfo.provider)) {
                    res.getProviders().remove(appWidgetInfo);
                }
            }

            // If filtering removed the provider the binding pointed to, a new binding is built on
            // the first remaining provider. Otherwise the copy keeps the binding it already had.
            if (res.getProviders().size() > 0) {
                final AppWidgetProviderInfo cInfo = res.getBinding().getProviderInfo();
                if (!res.getProviders().contains(cInfo)) {
                    final PendingAddWidgetInfo pendingInfo = new PendingAddWidgetInfo(
                            res.getProviders().get(0), null, null);
                    final LauncherAppWidgetInfo binding = new LauncherAppWidgetInfo();
                    binding.setProviderInfo(res.getProviders().get(0));
                    binding.applyFrom(binding, pendingInfo);
                    res.setBinding(binding);
                }
                moreWidgets.add(res);
            } else {
                // A copy left with no providers is still added when it is marked loaded.
                // buildWidgetGroup sets that mark for groups that contain a disabled member.
                if (res.isLoaded()) {
                    moreWidgets.add(res);
                }
            }
        }
    }

    /**
     * 加载全部小部件到数据集合中
     *
     * @param context		activity
     * @param allWidgets	原子分类小部件数据集合
     * @param moreWidgets	更多分类小部件（资源文件小部件）数据集合
     */
    public void loadAllWidgets(final Context context,
                               final List<WidgetInfo2> allWidgets,
                               final List<WidgetInfo2> moreWidgets) {

        // In drawer layout style, downloaded plug-ins are skipped entirely, so only installed
        // providers feed the lists.
        final boolean cutScreenMode = LauncherLoadManager.getInstance(context).isDrawerLayoutStyle();

        //获取已安装窗口小部件集合
        final Map<ComponentName, WidgetItemInfo> installInfos = loadInstalledWidgets(context);
        final List<WidgetItemInfo> downloadInfos =
                cutScreenMode ? new ArrayList<WidgetItemInfo>() : loadUninstalledWidgets(context);

        // 合并下载的和安装的数据
        final List<WidgetItemInfo> appWidgetList = new ArrayList<>();
        // Each downloaded item is merged as follows. If it is not installed, it is kept and marked
        // unpinned. If the installed copy has a smaller update time, the download is kept and
        // marked pinned; for example, installed 10 against downloaded 20 picks the download.
        // Otherwise, if the download's count is 0, a new item joins the download's label, type, id
        // and preview flag with the installed provider info. If the count is non-zero, neither is
        // added.
        for (WidgetItemInfo widgetItem : downloadInfos) {
            // 比较两者的更新时间。本地的不小于下载的取安装版本，否则取下载版本
            final WidgetItemInfo widget = installInfos.get(widgetItem.getProvider());
            if (null == widget) {
                if (widgetItem.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
                    ((LauncherAppWidgetProviderInfo) widgetItem.getProviderInfo()).setPinned(false);
                }
                appWidgetList.add(widgetItem);
            } else {
                if (widget.getUpdateTime() < widgetItem.getUpdateTime()) {
                    if (widgetItem.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
                        ((LauncherAppWidgetProviderInfo) widgetItem.getProviderInfo())
                                .setPinned(true);
                    }
                    appWidgetList.add(widgetItem);
                } else if (widgetItem.getCount() == 0) {
                    final WidgetItemInfo installWidgetItem =
                            new WidgetItemInfo(widgetItem.getLabel(), widgetItem.getType(),
                                    widgetItem.getId(), widget.getProviderInfo(),
                                    widgetItem.isPreviewable());
                    appWidgetList.add(installWidgetItem);
                }
                // Every matched installed entry is removed here, so the addAll below appends only
                // installed providers that had no download, in scan order.
                installInfos.remove(widgetItem.getProvider());
            }
        }
        appWidgetList.addAll(installInfos.values());

        final HashMap<String, ItemInfoBase> appInfos =
                launcher.config.LauncherConfig.getInstance().getBuildInWidgetConfigs();

        //时钟的样式信息
        final ItemInfoBase timeAppInfo = appInfos.get("com.vivo.timerwidget");
        // These are the time-widget defaults used when the built-in config has no entry for that
        // package. The config's item type replaces both values, and a non-empty icon path then
        // replaces the group name.
        int wType = 5;
        String subTitle = String.valueOf(5); //时钟分组名称
        if (timeAppInfo != null) {
            wType = timeAppInfo.getItemType();
            subTitle = String.valueOf(wType);
            if (!TextUtils.isEmpty(timeAppInfo.getIconPath())) {
                subTitle = timeAppInfo.getIconPath();
            }
        }

        // Rebuilt on each load, so selections from an earlier load do not carry over.
        if (labelProviders.size() != 0) {
            labelProviders.clear();
        }

        for (WidgetItemInfo widgetItem : appWidgetList) {
            // Items labelled with this launcher's own package take their provider's package as the
            // label instead.
            if (BBK_LAUNCHER_PACKAGE_NAME.equals(widgetItem.getLabel())) {
                widgetItem.setLabel(widgetItem.getProvider().getPackageName());
            }
            // Providers on the default-selected list become the selected member of their group,
            // and their label key is recorded.
            if (widgetItem.getProviderInfo() != null
                    && LauncherSpecialConstants.defaultSelectedProviders
                    .contains(widgetItem.getProviderInfo().provider)) {
                widgetItem.setSelected(true);
                labelProviders.put(buildLabelKey(widgetItem.getProviderInfo()),
                        widgetItem.getProvider());
            }
            // For providers on the new-flag list, stale flags are cleared first. If the class-name
            // flag is then off, any matching holder in componentWidgets is replaced by a new
            // holder created with false.
            if (LauncherSpecialConstants.newFlagProviders.contains(widgetItem.getProvider())) {
                final String className = widgetItem.getProvider().getClassName();
                resetStaleFlags(className);
                if (!SpProxy.isWidgetClassName(className)) {
                    replaceComponentWidget(
                            new WidgetProviderHolder(widgetItem.getWidgetInfo(), false));
                }
            }
            final ItemInfoBase appInfo = appInfos.get(widgetItem.getProvider().getPackageName());
            // A config with a null app-name list applies to every class in its package; otherwise
            // it applies only to the listed class names. Matching items are marked configured and
            // take the config's item type as their sort order. The continue then skips the
            // package-type rule below.
            if (appInfo != null && (appInfo.getAppNames() == null
                    || appInfo.getAppNames().contains(widgetItem.getProvider().getClassName()))) {
                // Double-clock providers are forced to type 1 with the time-widget values computed
                // above. The sort order set here is replaced by the config's item type at the end
                // of the branch. Other items are changed only when they are not type 3, and they
                // take their type from the config's spanX.
                if (LauncherSpecialConstants.doubleClockWidgets.contains(widgetItem.getProvider())) {
                    widgetItem.setSortOrder(wType);
                    widgetItem.setSortKey(subTitle);
                    widgetItem.setType(1);
                    if (!TextUtils.isEmpty(appInfo.getIconPath())) {
                        widgetItem.setLabel(appInfo.getIconPath());
                    }
                } else if (widgetItem.getType() != 3) {
                    widgetItem.setSortKey(String.valueOf(appInfo.getItemType()));
                    widgetItem.setType(appInfo.getSpanX());
                    widgetItem.setSubtitle(appInfo.getIconUri());
                    if (!TextUtils.isEmpty(appInfo.getIconPath())) {
                        widgetItem.setLabel(appInfo.getIconPath());
                        widgetItem.setSortKey(appInfo.getIconPath());
                    }
                }
                // A system app whose configured component is this very provider makes it the
                // selected member, unless the item is type 3.
                if (appInfo.isSystemApp() && widgetItem.getType() != 3
                        && widgetItem.getProvider().equals(appInfo.getComponentName())) {
                    widgetItem.setSelected(true);
                    labelProviders.put(buildLabelKey(widgetItem.getProviderInfo()),
                            widgetItem.getProvider());
                }
                widgetItem.setConfigured(true);
                widgetItem.setSortOrder(appInfo.getItemType());
                continue;
            }
            // Unconfigured items from these packages are set to type 3, which puts them in the
            // classic list and so into moreWidgets.
            if (widgetItem.getProvider() != null && LauncherSpecialConstants.qiyiPackages
                    .contains(widgetItem.getProvider().getPackageName())) {
                widgetItem.setType(3);
            }
        }

        // 按类型分组
        final List<WidgetItemInfo> originWidgetList = new ArrayList<>();
        final List<WidgetItemInfo> originWidgetUIList = new ArrayList<>();
        final List<WidgetItemInfo> classicWidgetList = new ArrayList<>();
        // Type decides the lists. Type 1 goes to both the origin list and the UI list, type 2 only
        // to the UI list, and type 3 to the classic list. Any other type is dropped. A type-1
        // title therefore yields two groups: one with display mode 1 and one with display mode 2.
        final Map<Integer, List<WidgetItemInfo>> typeGroups =
                appWidgetList.stream().collect(Collectors.groupingBy(WidgetItemInfo::getType));
        for (Map.Entry<Integer, List<WidgetItemInfo>> entry : typeGroups.entrySet()) {
            if (entry.getKey() == 1) {
                originWidgetList.addAll(entry.getValue());
                originWidgetUIList.addAll(entry.getValue());
            } else if (entry.getKey() == 2) {
                originWidgetUIList.addAll(entry.getValue());
            } else if (entry.getKey() == 3) {
                classicWidgetList.addAll(entry.getValue());
            }
        }

        Logger.debug(TAG, "originWidgetList size: " + originWidgetList.size()
                + ", originWidgetUI size:" + originWidgetUIList.size()
                + ", classicWidget size:" + classicWidgetList.size());

        final Map<String, List<WidgetItemInfo>> originWidgetMap =
                originWidgetList.stream().collect(Collectors.groupingBy(WidgetItemInfo::getTitle));
        final Map<String, List<WidgetItemInfo>> originWidgetUIMap =
                originWidgetUIList.stream().collect(Collectors.groupingBy(WidgetItemInfo::getTitle));
        final Map<String, List<WidgetItemInfo>> classicWidgetMap =
                classicWidgetList.stream().collect(Collectors.groupingBy(WidgetItemInfo::getTitle));
        final Map<String, ?> hiddenApps = HideAppsManager.getInstance().getHideAppsCache();

        for (Map.Entry<String, List<WidgetItemInfo>> entry : originWidgetMap.entrySet()) {
            // A group is skipped when the hidden-app cache has a key made of the title followed by
            // "30". For example, title "com.a" checks the key "com.a30". Classic groups are not
            // checked this way.
            if (hiddenApps.containsKey(entry.getKey() + "30")) {
                Logger.debug(TAG, "originWidgetMap :" + entry.getKey() + " has been hided!");
                continue;
            }
            final WidgetInfo2 widget = buildWidgetGroup(entry);
            if (widget == null) {
                Logger.warn(TAG, "originWidgetMap ---------- info = null :" + entry.getKey());
                continue;
            }
            // Only mode-1 groups get their min sizes and spans adjusted.
            applyWidgetMinSize(entry.getValue(), widget);
            widget.setDisplayMode(1);
            final String hostPkg = widget.getPackageName2();
            if (LauncherSpecialConstants.newFlagHostPackages.contains(hostPkg)) {
                resetStaleFlags(hostPkg);
                widget.setNewlyAdded2(SpProxy.isHostPackageNameSet(hostPkg));
            }
            // A download time of Long.MAX_VALUE is larger than any real timestamp stored on the
            // other groups.
            if (LauncherSpecialConstants.topSortedHostPackages.contains(hostPkg)) {
                widget.setDownloadTime(Long.MAX_VALUE);
            }
            allWidgets.add(widget);
        }

        // The explore-more and theme entries are appended after the mode-1 groups and before the
        // mode-2 groups. Each is left out when its builder returns null.
        final WidgetInfo2 exploreMoreWidget = buildExploreMoreWidget();
        if (exploreMoreWidget != null) {
            allWidgets.add(exploreMoreWidget);
        }
        final WidgetInfo2 vivoThemeWidget = buildVivoThemeWidget();
        if (vivoThemeWidget != null) {
            allWidgets.add(vivoThemeWidget);
        }

        for (Map.Entry<String, List<WidgetItemInfo>> entry : originWidgetUIMap.entrySet()) {
            if (hiddenApps.containsKey(entry.getKey() + "30")) {
                Logger.debug(TAG, "originWidgetUIMap :" + entry.getKey() + " has been hided!");
                continue;
            }
            final WidgetInfo2 widget = buildWidgetGroup(entry);
            if (widget == null) {
                Logger.warn(TAG, "originWidgetUIMap ---------- info = null :" + entry.getKey());
                continue;
            }
            widget.setDisplayMode(2);
            if (LauncherSpecialConstants.newFlagHostPackages.contains(widget.getPackageName2())) {
                resetStaleFlags(widget.getPackageName2());
                widget.setNewlyAdded2(SpProxy.isHostPackageNameSet(widget.getPackageName2()));
            }
            allWidgets.add(widget);
        }

        for (Map.Entry<String, List<WidgetItemInfo>> entry : classicWidgetMap.entrySet()) {
            Logger.debugDisabled(TAG, "classicWidgetMap :" + entry.getKey());
            final WidgetInfo2 widget = buildWidgetGroup(entry);
            if (widget == null) {
                Logger.warn(TAG, "originWidgetUIMap ---------- info = null :" + entry.getKey());
                continue;
            }
            widget.setDisplayMode(3);
            moreWidgets.add(widget);
        }

        // When moreWidgets has any entries, including ones the caller passed in, an empty
        // WidgetInfo2 is appended to allWidgets.
        if (moreWidgets.size() > 0) {
            allWidgets.add(new WidgetInfo2());
        }

        // 标记新小部件
        final boolean showAllNew = SpProxy.shouldShowAllNewWidgets();
        for (WidgetInfo2 widget : allWidgets) {
            final String hostPkg = widget.getPackageName2();
            if (LauncherSpecialConstants.newFlagHostPackages.contains(hostPkg)
                    && (showAllNew || SpProxy.isNewWidgetHost(hostPkg))) {
                // For each flagged provider of a marked host, the class-name flag and its
                // timestamp are written and a holder created with true is appended to
                // componentWidgets. For layout type 2, the host's own new flag is cleared.
                for (AppWidgetProviderInfo appWidgetInfo : widget.getProviders()) {
                    if (LauncherSpecialConstants.newFlagProviders.contains(appWidgetInfo.provider)) {
                        final String className = appWidgetInfo.provider.getClassName();
                        final long currentTimeMillis = System.currentTimeMillis();
                        SpProxy.setWidgetClassNameFlag(className, true);
                        SpProxy.setWidgetDetailTime(className, currentTimeMillis);
                        final WidgetProviderHolder holder =
                                new WidgetProviderHolder(appWidgetInfo, true);
                        componentWidgets.add(holder);
                        if (widget.getLayoutType() == 2) {
                            SpProxy.setNewWidgetHost(hostPkg, false);
                        }
                    }
                }
                // The host flag and its timestamp are written here. resetStaleFlags clears them
                // again once they are seven days old.
                widget.setNewlyAdded2(true);
                SpProxy.setHostPackageNameFlag(hostPkg, true);
                SpProxy.setWidgetTime(hostPkg, System.currentTimeMillis());
                SpProxy.setShowAllNewWidgets(false);
            }
        }

        Logger.debug(TAG, "loadComponentLibraryWidgetsOS2: allWidgets size = " + allWidgets.size()
                + ", moreWidgets size = " + moreWidgets.size());
    }

    /**
     * 获取其他用户可用的小部件
     */
    public List<AppWidgetProviderInfo> loadOtherUserWidgets(final Context context) {
        // Returns the providers of the first profile that is neither the current user nor the
        // clone user, and only when user support is on. A profile whose query throws is logged and
        // the next one is tried. With no profile that qualifies, the result is null, which
        // loadInstalledWidgets checks for.
        final List<UserHandleCompat> profiles =
                UserProfileRepository.getInstance(context).getUserHandles();
        for (final UserHandleCompat userHandle : profiles) {
            Logger.debug(TAG, "user:  " + userHandle.getUserHandle());
            //非当前用户、非分身用户
            if (!userHandle.getUserHandle().equals(UserHandleCompat.getMyUser().getUserHandle())
                    && !userHandle.equals(CloneAppManager.getInstance().getCloneUserHandle())
                    && UserUtils.isUserSupported()) {
                try {
                    final AppWidgetManager mAppWidgetManager =
                            AppWidgetManager.getInstance(context.getApplicationContext());
                    return mAppWidgetManager.getInstalledProvidersForProfile(
                            userHandle.getUserHandle());
                } catch (final Exception e) {
                    Logger.errorWithThrowable(TAG, "loadCtsWidgets exception = ",
                            e);
                }
            }
        }

        return null;
    }

    /**
     * 获取缓存在WidgetCacheBean里面的小部件集合（来自于下载目录中的插件）
     */
    public List<WidgetItemInfo> loadUninstalledWidgets(final Context context) {
        final List<WidgetItemInfo> result = new ArrayList<>();

        // Entries come from WidgetsModel's cache of downloaded plug-ins. One entry can yield
        // several items, one for each widget in its manifest.
        final Collection<WidgetCacheBean> widgetCacheList =
                WidgetsModel.getInstance().getWidgetCacheMap().values();

        Logger.debug(TAG,
                "loadUnInstallProviderInfoList-------Start:" + widgetCacheList.size());

        for (WidgetCacheBean widgetCache : widgetCacheList) {
            final String pkgName = widgetCache.mPkgName;
            final String appPkgName = widgetCache.mAppPkgName;
            final String bbkVerionCodeRaw = widgetCache.mPluginVersionCode;
            final long bbkVerionCode;
            final long lastUpdateTime;
            // A null or non-numeric mTime, or a non-numeric version, skips only this entry.
            try {
                // A null version becomes 0. A non-numeric version or time skips the entry through
                // the continue below.
                bbkVerionCode =
                        bbkVerionCodeRaw != null ? Long.parseLong(bbkVerionCodeRaw) : 0;
                lastUpdateTime = Long.parseLong(widgetCache.mTime);
            } catch (final NumberFormatException e) {
                Logger.warnWithThrowable(TAG, "invalid widget cache entry: " + pkgName, e);
                continue;
            }
            // Only the exact string "1" turns the activate tip on.
            final boolean canActivateTip = "1".equals(widgetCache.mActivateTip);
            //当前版本号小于下载版本号就加载下载数据
            final long curVersionCode = LauncherUtilities.getPackageVersionCode(pkgName);

            // The labelled loop runs at most once. The early breaks skip the rest of the entry,
            // and the break at the end stops a second pass.
            amend:
            for (; ; ) {
                // The directory path is built from the package and the version; for example,
                // package p at version 12 reads /data/bbkcore/download/widget/p/12.
                final String widgetRoot =
                        "/data/bbkcore/download/widget/" + pkgName + "/" + bbkVerionCode;
                final File widgetDir = new File(widgetRoot);
                //文件夹是否存在
                if (!widgetDir.exists() || !widgetDir.isDirectory()) {
                    break;
                }

                //获取文件夹下是否加载了相应的预览图
                final File[] previews = widgetDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String name) {
                        return name.toLowerCase(Locale.getDefault()).endsWith(".png")
                                || name.toLowerCase(Locale.getDefault())
                                .endsWith(".jpg")
                                || name.toLowerCase(Locale.getDefault())
                                .endsWith(".jpeg")
                                || name.toLowerCase(Locale.getDefault()).endsWith(".bmp");
                    }
                });

                if (previews == null || previews.length <= 0) {
                    Logger.debug(TAG, "previews is null!");
                    break;
                }

                final String stringExt = widgetCache.mExt;
                final float density = LauncherApplication
                        .getInstance().getResources().getDisplayMetrics().density;

                try {
                    // Any exception while parsing the manifest or building its items is reported
                    // by the catch below. It ends this entry's manifest, and items added before
                    // the failure stay in the result.
                    final PluginManifest manifest =
                            JsonUtil.fromJson(stringExt, PluginManifest.class);
                    for (final PluginManifest.WidgetInfo info : manifest.mInfos) {
                        final String className = info.mClassName;
                        // A non-zero state marks a widget as offsale or forbidden. It still stays
                        // listed when the installed version is older than the download, or when
                        // the component is currently enabled; otherwise it is skipped.
                        if (info.mState != 0) {
                            Logger.warn(TAG,
                                    "widget is offsale or forbbiden: pkgName = " + pkgName
                                            + ", className:" + info.mClassName);
                            if (curVersionCode < bbkVerionCode
                                    || WidgetPackageManager.getInstance()
                                    .isComponentEnabled(
                                            new ComponentName(pkgName, className))) {
                                //归入到已经下架的小部件里面
                            } else {
                                continue; //去掉下架的插件
                            }
                        }

                        final ComponentName provider =
                                new ComponentName(pkgName, className);
                        final String label = info.mWidgetName;
                        final int state = info.mState;
                        final int type = info.mType;
                        final String description = info.mDescription;
                        //小部件宽度和高度是dp单位，需要转换为像素
                        final int minWidth =
                                (int) (Integer.parseInt(info.mMinWidth) * density);
                        final int minHeight =
                                (int) (Integer.parseInt(info.mMinHeight) * density);

                        final AppWidgetProviderInfo appWidgetInfo =
                                new LauncherAppWidgetProviderInfo(provider, label, state,
                                        type, bbkVerionCode, description, minWidth,
                                        minHeight, appPkgName);

                        //获取预览图
                        boolean previewLost = true;
                        // Preview files are matched by their name without the last extension; for
                        // example, com.a.ClockProvider.png matches class com.a.ClockProvider. A
                        // match that fails to decode is skipped. Each match that decodes
                        // overwrites the stored preview path.
                        for (final File file : previews) {
                            final String fileName = file.getName().substring(0,
                                    file.getName().lastIndexOf("."));
                            if (className.equals(fileName)) {
                                //预览图也有可能是缺失的所以需要验证是否存在
                                final Bitmap previewBitmap =
                                        BitmapUtils.decodeFileScaled(file.getPath(),
                                                "loadProviderInfo_" + pkgName);
                                if (previewBitmap == null) {
                                    continue;
                                }
                                getPreviewPaths()
                                        .put(appWidgetInfo.provider, file.getPath());
                                Logger.debug(TAG, "setPreviewBitmap: " + fileName);
                                previewLost = false;
                            }
                        }

                        // Only widgets with at least one decodable preview are returned.
                        if (!previewLost) {
                            result.add(new WidgetItemInfo(appPkgName, info.mType, info.mState,
                                    bbkVerionCode, lastUpdateTime, appWidgetInfo, canActivateTip));
                        }
                    }
                } catch (final Exception e) {
                    Logger.warnWithThrowable(TAG, "loadDownloadPoviderInfoList exception",
                            e);
                    FailureReporter.reportWidgetListLoadError(
                            FailureReporter.stackTraceToString(e),
                            "load_download_provider_lists_err");
                }

                break amend;
            }
        }

        Logger.debug(TAG,
                "loadUnInstallPoviderInfoList end: result size = " + result.size());

        return result;
    }

    /**
     * 获取已安装的窗口小部件信息（来自于getInstalledProviders及其他用户的getInstalledProvidersForProfile）
     * @return 已安装的窗口小部件信息容器
     */
    public Map<ComponentName, WidgetItemInfo> loadInstalledWidgets(final Context context) {
        // LinkedHashMap keeps the order in which providers arrived, so the leftovers appended in
        // loadAllWidgets follow scan order.
        final Map<ComponentName, WidgetItemInfo> installInfos = new LinkedHashMap<>();
        List<AppWidgetProviderInfo> providerList = new ArrayList<>();
        // If the query throws, the failure is reported and the list stays empty, so only
        // other-user providers, if any, are processed.
        try {
            if (LauncherEnvironmentManager.getInstance().supportsFullProviderList()) {
                providerList = AppWidgetManager.getInstance(context.getApplicationContext())
                        .getInstalledProviders(17);
            } else {
                providerList = AppWidgetManager.getInstance(context.getApplicationContext())
                        .getInstalledProviders();
            }

            Logger.debug(TAG, "loadProviderInfoList size = " + providerList.size());

        } catch (final Exception e) {
            FailureReporter.reportWidgetListLoadError(
                    FailureReporter.stackTraceToString(e),
                    "load_install_provider_lists_err");
            Logger.debugWithThrowable(TAG, "loadComponentLibraryWidgets exception = ", e);
        }

        //获取其他用户加载的小部件
        final List<AppWidgetProviderInfo> otherUserWidgebts =
                loadOtherUserWidgets(context);

        if (otherUserWidgebts != null) {
            Logger.debug(TAG, "size--" + otherUserWidgebts.size());
            providerList.addAll(otherUserWidgebts);
        }

        // Cleared before the loop, so tags from an earlier scan disappear, even for providers that
        // this scan skips.
        providerTags.clear(); //清理相应的tag标签

        final StringBuilder sb = new StringBuilder();

        final List<ComponentName> uiWidgetList = new ArrayList<>();
        for (AppWidgetProviderInfo widget : providerList) {
            if (null == widget || null == widget.provider) {
                Logger.warn(TAG, "widget is null or provider = null!");
                continue;
            }

            final Bundle metaData =
                    LauncherUtilities.getWidgetMetaData(widget.provider);
            // Providers whose metadata disables the origin widget are dropped before any other
            // check.
            if (LauncherUtilities.isOriginWidgetDisabled(metaData)) {
                continue;
            }

            //本地屏蔽新浪小部件
            if ("com.sina.news.vivo.widget".equals(widget.provider.getPackageName()) &&
                    !AppWidgetUtils.isSinaNewsVersionSupported()) {
                Logger.warn(TAG, "Sina news origin widget should not be displayed!");
                continue;
            }
            //不显示主题引擎小部件
            if ("com.vivo.effectengine".equals(widget.provider.getPackageName())) {
                Logger.debug(TAG,"vivo theme engine widget not show");
                continue;
            }

            if (AppWidgetUtils.oblaLinProvider.equals(widget.provider)
                    && !LauncherEnvironmentManager.getInstance().canOblaLinShow(false)) {
                Logger.debug(TAG,
                        "loadInstallProviderInfoList: " +
                                "not in system user or coupling app not supported, skip suggest widget");
                continue;
            }

            //获取原子小部件版本号
            final long version =
                    LauncherUtilities.getPackageVersionCode(widget.provider.getPackageName());
            String hostPkg = AppWidgetUtils.getHostPackageName(widget.provider.getPackageName());
            int level = AppWidgetUtils.getWidgetTypeForOptions(widget.provider, metaData);
            Logger.debugDisabled(TAG, "level = :" + level + ", provider:"
                    + widget.provider + ", hostPkg: " + hostPkg);
            // Log text is batched. It is flushed once it grows past 500 characters, just before
            // the next provider is appended.
            if (sb.length() > 500) {
                Logger.debugDisabled(TAG, sb.toString());
                sb.setLength(0);
            }
            sb.append("{level = :");
            sb.append(level);
            sb.append(", provider:");
            sb.append(widget.provider);
            sb.append(", hostPkg: ");
            sb.append(hostPkg);
            sb.append("};");

            // Levels 1 and 2 count as UI widgets, and level 1 is then stored as 2. Map providers
            // are forced to 1 whatever their level. So level 1 is stored as 2, and a map provider
            // at level 3 is stored as 1 but is not added to the UI list.
            if (level == 2 || level == 1) {
                uiWidgetList.add(widget.provider);
            }

            if (level == 1) {
                level = 2;
            }

            if (LauncherSpecialConstants.mapWidgetProviders.contains(widget.provider)) {
                level = 1;
            }

            // The size tag is stored for every provider kept by the filters above. It must be
            // non-null, because providerTags is a ConcurrentHashMap.
            providerTags.put(widget.provider, LauncherAppWidgetInfo.parseWidgetSize(metaData)); //添加widget标签
            // A provider without a host package is keyed under its own package, so it forms its
            // own title group later.
            hostPkg = hostPkg == null ? widget.provider.getPackageName() : hostPkg;
            installInfos.put(widget.provider, new WidgetItemInfo(hostPkg,
                    level, 0, version, 0, widget, false));
        }

        // The UI list is replaced only when this scan found UI widgets. An empty result keeps the
        // previous list.
        if (uiWidgetList.size() > 0) {
            uiWidgetProviders.clear();
            uiWidgetProviders.addAll(uiWidgetList);
        }

        Logger.debug(TAG, "installInfos size : "
                + installInfos.size() + ", uiWidgetInfo size : " + uiWidgetList.size());

        return installInfos; //返回已经加载的widget信息
    }

    /**
     * A reduced path that uses only installed providers, keeps type-3 items, groups them by title
     * and adds each group to moreWidgets with display mode 2. It also runs a full installed scan,
     * so it rebuilds providerTags and possibly uiWidgetProviders.
     */
    public void loadSimpleWidgets(final Context context,
                                  final List<WidgetInfo2> moreWidgets) {
        final Map<ComponentName, WidgetItemInfo> installInfos = loadInstalledWidgets(context);

        ArrayList<WidgetItemInfo> widgets = new ArrayList<>(installInfos.values());
        // Uses an empty title when the context has no resources.
        String doubleClockWidgetTiltle =
                context.getResources() == null ? ""
                        : context.getResources().getString(R.string.installer_clock);

        for (WidgetItemInfo wInfo : widgets) {
            if (BBK_LAUNCHER_PACKAGE_NAME.equals(wInfo.getLabel())) {
                wInfo.setLabel(wInfo.getProvider().getPackageName());
            }
            if ("com.vivo.doubletimezoneclock".equals(wInfo.getLabel())) {
                wInfo.setSubtitle(doubleClockWidgetTiltle);
            }

            // These packages are set to type 2 here, unlike the type 3 they get in loadAllWidgets,
            // which keeps them out of the type-3 list used below.
            if ((wInfo.getProvider() != null) && LauncherSpecialConstants.qiyiPackages
                    .contains(wInfo.getProvider().getPackageName())) {
                wInfo.setType(2);
            }
        }
        List<WidgetItemInfo> originWidgetList = new ArrayList<>();
        Map<Integer, List<WidgetItemInfo>> wGroups =
                widgets.stream().collect(Collectors.groupingBy(WidgetItemInfo::getType));
        for (Map.Entry<Integer, List<WidgetItemInfo>> entry : wGroups.entrySet()) {
            if (entry.getKey() == 3) {
                originWidgetList.addAll(entry.getValue());
            }
        }

        Logger.debug(TAG,
                "loadSimple, classicWidget size:" + originWidgetList.size());

        Map<String, List<WidgetItemInfo>> classicWidgetMap =
                originWidgetList.stream()
                        .collect(Collectors.groupingBy(WidgetItemInfo::getTitle));

        for (Map.Entry<String, List<WidgetItemInfo>> value : classicWidgetMap.entrySet()) {
            Logger.debugDisabled(TAG, "loadSimple classicWidgetMap :" + value.getKey());
            WidgetInfo2 info = buildWidgetGroup(value);
            if (info == null) {
                Logger.warn(TAG, "loadSimple originWidgetUIMap ---------- info = null :"
                        + value.getKey());
                continue;
            }
            info.setDisplayMode(2);
            moreWidgets.add(info);
        }
        Logger.debug(TAG, "loadSimple, moreWidgets size = " + moreWidgets.size());
    }

    /**
     * Bundle.getInt returns 0 for a missing key. So metadata without the version key sets the
     * version to 0, while missing metadata leaves the old value.
     */
    public void parseMiraFenMetaData() {
        PackageManager pm = SystemServices.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(MIRAFEN_PACKAGE, PackageManager.GET_META_DATA);
            // A package without metadata throws NullPointerException here, which is caught.
            // mirafenPopVersion then keeps its previous value.
            mirafenPopVersion = app.metaData.getInt(MIRAFEN_POP_WIDGET_VERSION_KEY);
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "parseMiraFenMeteData error " + e.getMessage());
        }
    }


    /**
     * Expects input of the form "package/class". Any text after a second slash is ignored. Input
     * with nothing after the first slash, or with no slash at all, throws
     * ArrayIndexOutOfBoundsException, which nothing here catches.
     */
    public AppWidgetProviderInfo loadDownloadedWidgetInfo(String data) {
        String[] widgetInfo = data.split("/");
        String pkgName = widgetInfo[0];
        String className = widgetInfo[1];
        // Unlike loadUninstalledWidgets, this reads the package directory itself, not a versioned
        // subdirectory.
        String widgetRoot = "/data/bbkcore/download/widget/" + pkgName;
        File widgetDir = new File(widgetRoot);

        if (!widgetDir.isDirectory()) {
            Logger.debug(TAG, widgetDir.getName() + " is not directory!");
            return null;
        }

        File[] widget = widgetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String s) {
                return s.endsWith("xml");
            }
        });

        // Exactly one file whose name ends in xml must be present. None, or more than one, returns
        // null.
        if (widget == null || widget.length != 1) {
            Logger.debug(TAG, "widgetInfo is empty!");
            return null;
        }

        File widgetSettingsFile = widget[0];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(widgetSettingsFile);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(stream, null);
            int eventType = parser.getEventType();
            String hostPackageName = "";
            String widgetName = "";
            // Reads events until the end of the document. The widget element's attributes must
            // appear before the matching provider element, because they are read as they arrive
            // and the provider branch returns at once.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT)
                    break;
                eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // A later widget element overwrites the host package and app package read so
                    // far.
                    if ("widget".equals(tagName)) {
                        hostPackageName = XmlUtilities.readAttribute(parser,
                                null, "pkg", "");
                        widgetName = XmlUtilities.readAttribute(parser,
                                null, "appPkg", "");
                    } else if ("provider".equals(tagName)) {
                        final String className1 = XmlUtilities.readAttribute(
                                parser, null, "className", "");
                        // Only the provider whose className equals the requested class is built.
                        // The first match returns at once, and the finally block still closes the
                        // stream.
                        if (className1.equals(className)) {
                            final String label = XmlUtilities.readAttribute(parser,
                                    null, "title", (String) null);
                            final String description = XmlUtilities.readAttribute(parser,
                                    null, "desc", (String) null);
                            final int type1 = XmlUtilities.readAttribute(parser,
                                    null, "type", 1);
                            final int status = XmlUtilities.readAttribute(parser,
                                    null, "status", 0);
                            float savedSize = LauncherApplication.getInstance()
                                    .getResources().getDisplayMetrics().density;
                            // Width and height are dp values scaled by display density; for
                            // example, width 146 at density 3.0 gives 438 pixels. A missing
                            // attribute gives 0.
                            final int minWidth =
                                    (int) (XmlUtilities.readAttribute(parser,
                                            null, "width", 0) * savedSize);
                            final int minHeight =
                                    (int) (XmlUtilities.readAttribute(parser,
                                            null, "height", 0) * savedSize);
                            Logger.debug(TAG, "parserXml: appWidget success!");
                            // The component's package comes from the widget element's pkg
                            // attribute. It stays empty when no widget element came before this
                            // provider.
                            return new LauncherAppWidgetProviderInfo(
                                    new ComponentName(hostPackageName, className1),
                                    label, status, type1, description,
                                    minWidth, minHeight, widgetName);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // IO and parser errors are logged and fall through to the null return, as does a file
            // with no matching provider.
            Logger.error(TAG, "parserXml IOException: " + e.getMessage());
        } catch (XmlPullParserException e) {
            Logger.errorWithThrowable(TAG, "parser settings file fail!", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "", e);
                }
            }
        }

        return null;
    }

}
