/*
 * Static helpers for app widget providers. They find installed providers by component name or by
 * package, match a provider name against info objects and widget views, classify providers into
 * types 1, 2 or 3, size widgets and turn preview images into bitmaps. Package data from installed
 * packages or APK files is read into PluginConfig records: getWidgetInfoByPackage,
 * getWidgetInfoByPkgFile and getInstalledWidgetHostPackages all pass their PackageInfo through
 * buildWidgetHostInfo. expandAppPaths and buildPathsInDir turn directories into APK paths, and
 * loadPackageFileInfos parses APKs found under directories. The class holds no mutable state; its
 * only fields are constant component names and the log tag.
 */
package app.util3;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.update.model.PluginConfig;
import app.uninstall2.AppExecutors;
import sysutil.SystemServices;
import log2.Logger;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.PackageFileInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.settings.othersettings.internalwidgets.InternalWidgetPreferenceFragment;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class AppWidgetUtils {
    /**
     * Fixed provider component names. The first three are the set that isWidgetComponent tests
     * against.
     */
    public static final ComponentName widget2x2Provider
            = new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget2x2Provider");
    public static final ComponentName widget4x2Provider
            = new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget4x2Provider");
    public static final ComponentName widget4x4Provider
            = new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget4x4Provider");
    public static final ComponentName atomicAppWidget22
            = new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget22");
    public static final ComponentName atomicAppWidget42
            = new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget42");
    public static final ComponentName oblaLinProvider
            = new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.oblalin.OblaLinProvider");
    public static final ComponentName copilotWidgetProvider
            = new ComponentName("com.vivo.launchercopilot", "com.vivo.launchercopilot.CopilotWidgetProvider");
    private static final String TAG = "AppwidgetUtils";

    /**
     * Compares the version code that LauncherUtilities reports for that package with the threshold
     * 830.
     */
    public static boolean isSinaNewsVersionSupported() {
        int version = LauncherUtilities.getPackageVersion(LauncherApplication.getInstance(), "com.sina.news");
        return version >= 830;
    }

    /**
     * Pixel width of a widget spanning widthInCells: the cells, plus the gaps between them, minus
     * the difference between the start and end offsets for the current motion setting. With cells
     * of 200, a gap of 20, 3 cells and offsets of 30 and 10, the width is 600 + 40 - 20 = 620.
     */
    public static int getWidgetSpacing(int widthInCells, boolean isPort){
        boolean isReducedMotion = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        int startPadding = LauncherConfig.getInstance().getStartOffset(isPort, isReducedMotion);
        int endPadding = LauncherConfig.getInstance().getEndOffset(isPort, isReducedMotion);
        int cellWidth = isPort ? LauncherEnvironmentManager.getInstance().getPortraitCellWidth() :
                LauncherEnvironmentManager.getInstance().getLandscapeCellWidth();
        int cellSpacing = isPort ? LauncherEnvironmentManager.getInstance().getPortraitGap() :
                LauncherEnvironmentManager.getInstance().getLandscapeGap();
        return cellWidth * widthInCells
                + cellSpacing * (widthInCells - 1)
                - Math.abs(startPadding - endPadding)
                + 0;
    }

    /**
     * 判断描述对象是否描述具有给定的组件名称标识componentName的Widget.
     */
    // ----------- 对函数参数的约定 ----------------
    // 可以直接判断的类型有：
    // LauncherAppWidgetInfo, AppWidgetProviderInfo, LauncherAppWidgetProviderInfo,
    // ComponentName,
    // View{LauncherAppWidgetView}.
    // ---------------------------------------
    public static boolean matchesProvider(Object obj, ComponentName componentName) {
        // Null input matches nothing.
        if (obj == null || componentName == null) {
            return false;
        }

        // The name stays null for an unrecognised type or a view with no provider info, and
        // equals(null) is false, so those cases return false.
        ComponentName otherComponentName = null;
        if (obj instanceof LauncherAppWidgetInfo) {
            otherComponentName = ((LauncherAppWidgetInfo) obj).getProvider();
        } else if (obj instanceof AppWidgetProviderInfo) {
            otherComponentName = ((AppWidgetProviderInfo) obj).provider;
        } else if (obj instanceof ComponentName) {
            otherComponentName = (ComponentName) obj;
        } else if (obj instanceof LauncherAppWidgetView) {
            AppWidgetProviderInfo providerInfo = ((LauncherAppWidgetView) obj).getAppWidgetInfo();
            if (providerInfo != null) {
                otherComponentName = providerInfo.provider;
            }
        } else if (obj instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView widgetHostView = (LauncherAppWidgetHostView) obj;
            // Matching uses the wrapped host view held in mAppWidgetHostView; the outer view's own provider info is
            // not checked.
            AppWidgetHostView actualWidgetHostView = widgetHostView.mAppWidgetHostView;
            if (actualWidgetHostView != null) {
                AppWidgetProviderInfo providerInfo = actualWidgetHostView.getAppWidgetInfo();
                if (providerInfo != null) {
                    otherComponentName = providerInfo.provider;
                }
            }
        }

        // ComponentName.equals compares both the package and the class name.
        return (componentName.equals(otherComponentName));
    }

    /**
     * Builds one path per name in widgetApkPaths under dir, without checking that the files exist.
     */
    public static ArrayList<String> buildPathsInDir(String dir) {
        ArrayList<String> result = new ArrayList<>();
        for (String name : LauncherSpecialConstants.widgetApkPaths) {
            result.add(dir + File.separator + name);
        }
        return result;
    }

    /**
     * Draws the source bitmap scaled into a new transparent ARGB_8888 bitmap, inset by expandSize
     * on each side. For 200x100 with expandSize 10, the image fills (10,10)-(190,90). If drawing
     * throws, the blank or partly drawn bitmap is still returned.
     */
    public static Bitmap createAdapterPreview(@NonNull Bitmap bitmap,
                                              @IntRange(from = 1) final int newWidth,
                                              @IntRange(from = 1) final int newHeight,
                                              @IntRange(from = 0) final int expandSize) {
        Bitmap bitmapWithMargin = Bitmap.createBitmap(
                        newWidth,
                        newHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithMargin);
        FilteredBitmapDrawable drawable = new FilteredBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
        drawable.setBounds(new Rect(expandSize, expandSize,
                newWidth - expandSize, newHeight - expandSize));

        try {
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getAdapterPreview", e);
        }
        return bitmapWithMargin;
    }

    /**
     * 查找指定组件的的AppWidgetProviderInfo; 当然需要保证这个Widget的确是已经安装了.
     *
     * @return 如果在已安装的小部件中查找一致的组件, 则返回代表它的AppWidgetProviderInfo; 否则返回null.
     */
    public static AppWidgetProviderInfo findInstalledProvider(Context context, ComponentName componentName) {
        // Rejects incomplete names before querying the system, so the loop below never compares
        // against a partial name.
        if (context == null || componentName == null
                || (componentName.getClassName() == null) || (componentName.getPackageName() == null)) {
            return null;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
        if (providers == null) {
            return null;
        }

        // Linear scan over every installed provider; the first provider with an equal component
        // name is returned.
        for (AppWidgetProviderInfo provider : providers) {
            if (componentName.equals(provider.provider)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Unlike findInstalledProvider, this asks only for the named package's providers for the
     * current user, so fewer entries are scanned.
     */
    public static AppWidgetProviderInfo findProviderForUser(@NonNull ComponentName providerName) {
        if (providerName == null) {
            return null;
        }

        String pkg = providerName.getPackageName();
        List<AppWidgetProviderInfo> providers = SystemServices.getAppWidgetManager()
                .getInstalledProvidersForPackage(pkg, UserHandleCompat.getMyUser().getUserHandle());
        for (AppWidgetProviderInfo provider : providers) {
            if (providerName.equals(provider.provider)) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Empty or null package names return an empty immutable list without calling the system
     * service.
     */
    public static List<AppWidgetProviderInfo> getProvidersForPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Collections.emptyList();
        }
        return SystemServices.getAppWidgetManager().getInstalledProvidersForPackage(packageName, null);
    }

    /**
     * Expands a list of paths in order. Paths under the first prefix are replaced by the entries
     * of their apps.list file, and paths under the second prefix by the fixed APK names from
     * buildPathsInDir. Other paths pass through unchanged. Null entries are skipped, and a missing
     * directory contributes nothing.
     */
    public static ArrayList<String> expandAppPaths(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            if (path.startsWith("/data/vivo-apps")) {
                File file = new File(path);
                if (file.exists()) {
                    ArrayList<String> apps = parseAppsList(new File(path
                            + File.separator + "apps.list"), path);
                    result.addAll(apps);
                }
            } else if (path.startsWith("/data/preload")) {
                File file = new File(path);
                if (file.exists()) {
                    result.addAll(AppWidgetUtils.buildPathsInDir(path));
                }
            } else {
                result.add(path);
            }
        }
        return result;
    }

    /**
     * Reads the host package name from the package's application metadata. The result is null when
     * the package is not found, has no metadata or lacks the key; lookup errors are logged, not
     * thrown.
     */
    public static String getHostPackageName(String packageName) {
        PackageManager pm = SystemServices.getPackageManager();
        String hostPkg = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
            Bundle meta = appInfo.metaData;
            if (null != meta) {
                hostPkg = meta.getString("host_application_package_name", null);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getHostPkgNameByWidgetPkgName", e);
        }
        return hostPkg;
    }


    /**
     * Scans every installed package, with disabled components and receivers included. Only
     * packages for which buildWidgetHostInfo yields a config are kept, keyed by package name.
     * needProviders is true, so packages without widget receivers are dropped.
     */
    public static Map<String, PluginConfig> getInstalledWidgetHostPackages() {
        Logger.debug(TAG, "getInstallWidgetHostPkgInfo");
        Map<String, PluginConfig> result = new HashMap<>();
        PackageManager pm = SystemServices.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(PackageManager.GET_META_DATA
                | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_RECEIVERS);
        for (PackageInfo info : pkgList) {
            PluginConfig pluginConfig = buildWidgetHostInfo(pm, info, true);
            if (pluginConfig != null) {
                result.put(pluginConfig.mPackage, pluginConfig);
            }
        }
        Logger.debug(TAG, "getInstallWidgetHostPkgInfo: size = " + result.size());
        return result;
    }

    // 1: origin widget, 2: widget UI version 2 or later, 3: not supported
    public static int getWidgetType(ComponentName componentName) {
        // The origin check runs first, so a component that passes both checks is type 1.
        int widgetType = 3;
        if (LauncherUtilities.isOriginWidgetSupported(componentName)) {
            widgetType = 1;
        } else if (LauncherUtilities.isWidgetUiVersionAtLeast(componentName, 2.0F)) {
            widgetType = 2;
        }
        return widgetType;
    }

    /**
     * Same classification, but origin support is decided from the options bundle alone and the
     * version check also consults the bundle.
     */
    public static int getWidgetTypeForOptions(ComponentName componentName, Bundle options) {
        int widgetType = 3;
        if (LauncherUtilities.isOriginWidgetBundleSupported(options)) {
            widgetType = 1;
        } else if (LauncherUtilities.isWidgetUiVersionAtLeastWithBundle(componentName,
                2.0F, options)) {
            widgetType = 2;
        }
        return widgetType;
    }

    /**
     * Collects APKs under the existing directories in dirs. If widgets is null, every APK is
     * parsed now. Otherwise only APKs whose lower-cased file name appears in widgets (also
     * lower-cased) are parsed now; the rest are parsed on a background executor and passed to the
     * fragment's addWidgets. For example, with widgets ["Clock.APK"], /d/clock.apk is returned and
     * /d/x.apk is delivered later.
     */
    public static ArrayList<PackageFileInfo> loadPackageFileInfos(ArrayList<String> dirs,
            ArrayList<String> widgets, WeakReference<InternalWidgetPreferenceFragment> dataCallback) {
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> widgetInfo = new ArrayList<String>();
        boolean isFilter = false;
        if (widgets != null) {
            isFilter = true;
        }

        // collect apks from given dirs
        for (String path : dirs) {
            File dir = new File(path);
            if (!dir.exists()) {
                continue;
            }
            LauncherUtilities.collectApkFiles(dir, files);
        }

        // to lower case
        if (isFilter) {
            for (String str : widgets) {
                // Both sides are lower-cased with the same default locale, so the name match below
                // ignores case consistently.
                widgetInfo.add(str.toLowerCase(Locale.getDefault()));
            }
        }

        ArrayList<PackageFileInfo> result = new ArrayList<PackageFileInfo>();
        // filter apks
        TreeSet<String> widgetInfoSet = new TreeSet<String>(widgetInfo);
        ArrayList<String> filterList = new ArrayList<String>();
        for (String file : files) {
            File apkFile = new File(file);
            String apkName = apkFile.getName().toLowerCase(Locale.getDefault());
            if (isFilter && !widgetInfoSet.contains(apkName)) {
                filterList.add(file);
                continue;
            }

            PackageInfo packageInfo = getPackageInfoFromFile(file);
            if (packageInfo != null) {
                result.add(new PackageFileInfo(file, packageInfo.packageName, packageInfo));
            }
        }
        Logger.debug(TAG, "getPackageFileInfoByFiles: size = " + result.size());

        // do filter
        final WeakReference<InternalWidgetPreferenceFragment> fragmentRef = dataCallback;
        // The deferred parse runs only when filtering and a callback reference was given.
        // Otherwise unmatched files are dropped. The task still runs when nothing was left
        // unmatched, and then adds an empty list.
        if (isFilter && fragmentRef != null) {
            final ArrayList<String> unmatchedFiles = filterList;
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // The weak reference keeps the background task from holding on to the
                    // fragment; if the fragment has been collected, the results are discarded.
                    InternalWidgetPreferenceFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }

                    ArrayList<PackageFileInfo> other = new ArrayList<PackageFileInfo>();
                    for (String file : unmatchedFiles) {
                        PackageInfo packageInfo = getPackageInfoFromFile(file);
                        if (packageInfo != null) {
                            other.add(new PackageFileInfo(file, packageInfo.packageName, packageInfo));
                        }
                    }
                    fragment.addWidgets(other);
                }
            });
        }

        return result;
    }

    /**
     * Returns null when the PackageManager is unavailable, when parsing throws (logged), or when
     * the archive cannot be parsed.
     */
    public static PackageInfo getPackageInfoFromFile(String filePath) {
        PackageInfo packageInfo = null;
        PackageManager pm = SystemServices.getPackageManager();
        if (pm != null) {
            try {
                packageInfo = pm.getPackageArchiveInfo(filePath,
                        PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS
                                | PackageManager.GET_RECEIVERS);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG,
                        "getPackageInfoByPkgFile path:" + filePath, e);
            }
        }
        return packageInfo;
    }

    /**
     * Tries the preview image at the screen density first and falls back to the provider's icon.
     * Returns null if neither loads.
     */
    public static Bitmap getPreviewBitmap(@NonNull Context context, AppWidgetProviderInfo providerInfo) {
        if (providerInfo == null || providerInfo.providerInfo == null) {
            return null;
        }

        Resources res = context.getResources();
        Drawable previewDrawable = null;
        try {
            previewDrawable = providerInfo.loadPreviewImage(context, res.getDisplayMetrics().densityDpi);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getPreViewBitmap, loadPreviewImage error:", e);
        }
        if (previewDrawable == null) {
            previewDrawable = providerInfo.providerInfo.loadIcon(context.getPackageManager());
        }

        if (previewDrawable != null) {
            return  BitmapUtils.drawableToBitmap(previewDrawable);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the component is not an installed provider, because getPreviewBitmap
     * rejects a null info.
     */
    public static Bitmap getPreviewBitmapByName(@NonNull Context context, @NonNull ComponentName componentName) {
        AppWidgetProviderInfo providerInfo = AppWidgetUtils.findInstalledProvider(context, componentName);
        return getPreviewBitmap(context, providerInfo);
    }

    public static PluginConfig getWidgetInfoByPackage(String pkgName) {
        PackageManager pm = SystemServices.getPackageManager();
        PackageInfo pluginPackageInfo = null;
        try {
            pluginPackageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_RECEIVERS
                    | PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup pluginPackageInfo stays null, and buildWidgetHostInfo then
            // returns null.
            Logger.errorWithThrowable(TAG, "getWidgetInfoByPackage NameNotFoundException : ", e);
        }

        return buildWidgetHostInfo(pm, pluginPackageInfo, true);
    }

    /**
     * needProviders is false here, so the config comes from the archive's metadata alone, with an
     * empty provider list.
     */
    public static PluginConfig getWidgetInfoByPkgFile(String pkgFile) {
        PackageManager pm = SystemServices.getPackageManager();
        PackageInfo packageInfo = null;
        if (pm != null) {
            try {
                packageInfo = pm.getPackageArchiveInfo(pkgFile,
                        PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS
                                | PackageManager.GET_RECEIVERS);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG,
                        "getWidgetInfoBeanByPkgFile path:" + pkgFile, e);
            }
        }
        return buildWidgetHostInfo(pm, packageInfo, false);
    }

    /**
     * Builds a PluginConfig only when the package's metadata names a non-empty host package and a
     * host version code of at least 0; getInt returns -1 when the version key is absent. With
     * needProviders, each receiver declaring widget provider metadata becomes a ProviderInfo, and
     * the result is null if there are none.
     */
    public static PluginConfig buildWidgetHostInfo(PackageManager pm, PackageInfo pkgInfo, boolean needProviders) {
        if (pkgInfo == null || pkgInfo.applicationInfo == null
                || pkgInfo.applicationInfo.metaData == null) {
            return null;
        }
        String vappName = pkgInfo.packageName;
        String hostPkg = pkgInfo.applicationInfo.metaData.getString("host_application_package_name");
        if (TextUtils.isEmpty(hostPkg)) {
            return null;
        }
        int hostVersion = pkgInfo.applicationInfo.metaData.getInt(
                "host_application_version_code", -1);
        if (hostVersion < 0) {
            return null;
        }
        PluginConfig bean = new PluginConfig();
        bean.mPackage = vappName;
        bean.mAppPackage = hostPkg;
        bean.mAppMinVersion = hostVersion;
        bean.mSdkVersion = 1;
        bean.mProvider = new ArrayList<PluginConfig.ProviderInfo>();
        Logger.debug(TAG, "getWidgetInfoBeanByPkgInfo hostPkg = "
                + hostPkg + ", hostVersion = " + hostVersion);
        if (!needProviders) {
            return bean;
        }
        if (null == pkgInfo.receivers) {
            // Without receivers the provider list is still empty, so this branch returns null.
            return (bean.mProvider.size() <= 0) ? null : bean;
        }

        for (ActivityInfo receiver : pkgInfo.receivers) {
            if (receiver == null || receiver.metaData == null) {
                continue;
            }
            // Only receivers carrying the standard app widget provider metadata, a resource
            // reference read with -1 as the default, are treated as widgets.
            int metaInt = receiver.metaData.getInt("android.appwidget.provider", -1);
            if (metaInt < 0) {
                continue;
            }
            PluginConfig.ProviderInfo widgetInfo = new PluginConfig.ProviderInfo();
            try {
                // If the package's resources cannot be loaded, this receiver is skipped instead of
                // the whole package failing.
                Resources resource = pm.getResourcesForApplication(pkgInfo.packageName);
                widgetInfo.mClassName = receiver.name;
                // The description is an optional string resource id in the receiver's metadata.
                int desId = receiver.metaData.getInt("vivo.widget.description", -1);
                if (desId != -1) {
                    widgetInfo.mDescription = resource.getString(desId);
                }
                widgetInfo.mWidgetName = receiver.loadLabel(pm).toString();

                // Minimum sizes come from the system's provider entry with the same class name and
                // are converted from pixels to dp. If no entry matches, the sizes keep their
                // defaults; if several match, the last one wins.
                List<AppWidgetProviderInfo> providers =
                        getProvidersForPackage(pkgInfo.packageName);
                for (AppWidgetProviderInfo providerInfo : providers) {
                    ComponentName componentName = providerInfo.provider;
                    if (componentName != null
                            && componentName.getClassName().equals(receiver.name)) {
                        widgetInfo.mMinHeight = DensityUtils.pxToDp(LauncherApplication.getInstance(),
                                providerInfo.minHeight);
                        widgetInfo.mMinWidth = DensityUtils.pxToDp(LauncherApplication.getInstance(),
                                providerInfo.minWidth);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable(TAG, "getWidgetInfoBeanByPkgInfo NameNotFoundException : ", e);
                continue;
            }
            bean.mProvider.add(widgetInfo);
        }

        return (bean.mProvider.size() <= 0) ? null : bean;
    }

    /**
     * A launcher-specific info object supplies its own category; any other info is classified from
     * its component name.
     */
    public static int getWidgetTypeOf(AppWidgetProviderInfo providerInfo) {
        if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
            return ((LauncherAppWidgetProviderInfo) providerInfo).getCategory();
        } else {
            return getWidgetType(providerInfo.provider);
        }
    }

    /**
     * True when any installed provider has this exact component name. Null, or an empty provider
     * list, gives false.
     */
    public static boolean isWidgetInstalled(Context context, ComponentName widgetComponent) {
        if (widgetComponent == null) {
            return false;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> providerInfoList = appWidgetManager.getInstalledProviders();
        if (providerInfoList == null || providerInfoList.size() <= 0) {
            return false;
        }

        for (AppWidgetProviderInfo providerInfo : providerInfoList) {
            if (widgetComponent.equals(providerInfo.provider)) {

                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedWidget(AppWidgetProviderInfo providerInfo) {
        // Type 3 is the unsupported value from getWidgetType.
        return getWidgetTypeOf(providerInfo) != 3;
    }

    /**
     * Special when the provider's package is in the preinstalled set or its full component name is
     * in a fixed set.
     */
    public static boolean isSpecialWidget(AppWidgetProviderInfo providerInfo) {
        if (providerInfo == null || providerInfo.provider == null) {
            return false;
        }
        return LauncherSpecialConstants.preinstalledPackages.contains(
                providerInfo.provider.getPackageName())
                || LauncherSpecialConstants.mapAlipayWidgets.contains(providerInfo.provider);
    }

    /**
     * Defaults to true when the package is missing, has no metadata or lacks the key, so only an
     * explicit false in the metadata turns linked uninstall off.
     */
    public static boolean isLinkUninstall(String packageName) {
        PackageManager pm = SystemServices.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info == null || info.applicationInfo == null || info.applicationInfo.metaData == null) {
                return true;
            }
            return info.applicationInfo.metaData.getBoolean("app_widget_link_uninstall", true);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "isLinkUninstall NameNotFoundException : ", e);
            return true;
        }
    }

    /**
     * True when obj matches any of the first three provider constants.
     */
    public static boolean isWidgetComponent(Object obj) {
        return matchesProvider(obj, widget2x2Provider)
                || matchesProvider(obj, widget4x2Provider)
                || matchesProvider(obj, widget4x4Provider);
    }

    /**
     * Each line's first space-separated token is joined to path, so "clock.apk 12" under /p yields
     * /p/clock.apk. On a read error, the paths collected so far are returned and the error is
     * logged.
     */
    public static ArrayList<String> parseAppsList(File file, String path) {
        ArrayList<String> apps = new ArrayList<>();
        if (!file.exists()) {
            return apps;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            while (line != null) {
                String[] lines = line.split(" ");
                if (lines.length > 0) {
                    apps.add(path + File.separator + lines[0]);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            Logger.warn(TAG, "parseAppsListToPath exception");
        }
        return apps;
    }
}
