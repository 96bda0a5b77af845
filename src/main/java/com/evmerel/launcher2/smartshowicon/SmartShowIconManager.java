/*
 * Decides whether the launcher icons of a fixed set of packages appear on the workspace, and
 * applies each decision by sending a LauncherAppRequest to ChangedManager. Decisions come in two
 * ways: broadcasts handled in onReceive, and queries such as shouldHideIcon and needHideIcon. Both
 * read integers in Settings.Secure, keyed by getSmartShowKey or by configured keys; -1 means unset
 * in most keys, 0 means hide and 1 means show. When no setting exists, package-manager state fills
 * in: component enabled flags and manifest meta-data. Several checks write the result back so
 * later reads agree. A separate path turns app-store shortcuts on the workspace into the icons of
 * two app-store activities, enabling those components and unpinning the old shortcut.
 */
package com.evmerel.launcher2.smartshowicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.launcher.changed.ChangedManager;
import app.collection.VersionedSparseArray;
import app.launcher.compat.LauncherAppsCompat2;
import app.uninstall2.AppExecutors;
import icon.IconProcessUtil;
import log2.Logger;
import app.launcher.LauncherModel;
import app.lormera.LauncherAppRequest;
import sysutil.SystemServices;
import app.shortcut.ShortcutKey;
import app.shortcut.ShortcutLoader;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.launcher.util.HeavyWorker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class SmartShowIconManager extends BroadcastReceiver {
    /**
     * Broadcast action naming a package, and optionally an activity, whose icon should be shown,
     * updated or removed.
     */
    private static final String ACTION_SMART_SHOW_ICON_SHOW = "launcher.action.SMART_SHOW_ICON_SHOW";

    /**
     * Broadcast action that adds the wallet icon once, through showWalletIcon.
     */
    private static final String ACTION_WALLET_ICON_SHOW = "launcher.action.WALLET_ICON_SHOW";
    /**
     * Boolean meta-data key read from the app-store application in isAppStoreSupportSmartIcon and
     * from a package's first launcher activity in hasSmartIconMetaData.
     */
    private static final String APPSTORE_SUPPORT_SMART_ICON = "vivo.launcher.suport.smarticon";
    /**
     * Boolean meta-data key read from a second package in isIndoorSupportSmartIcon; both meta-data
     * checks must pass for isSmartIconSupported.
     */
    private static final String INDOOR_SUPPORT_SMART_ICON = "vivo.launcher.suport.smarticon.appstore";
    private static final String APP_STORE_PACKAGE_NAME = "com.vivo.appstore";
    private static final String APP_STORE_APP_CLASS_NAME = "com.vivo.appstore.desktopfolder.DesktopFolderNewAppActivity";
    private static final String APP_STORE_GAME_CLASS_NAME = "com.vivo.appstore.desktopfolder.DesktopFolderNewGameActivity";

    /**
     * Enabled by replaceAppStoreShortcutInfo for shortcuts described as app_id; its class name
     * also forms a settings key through getSmartShowKey.
     */
    public static final ComponentName appStoreAppActivity = new ComponentName(APP_STORE_PACKAGE_NAME, APP_STORE_APP_CLASS_NAME);
    /**
     * Game counterpart of appStoreAppActivity, used for shortcuts described as game_id.
     */
    public static final ComponentName appStoreGameActivity = new ComponentName(APP_STORE_PACKAGE_NAME, APP_STORE_GAME_CLASS_NAME);


    /**
     * Allowlist checked by isSmartShowPackage; onReceive ignores other packages, and needHideIcon
     * never hides them through a stored setting.
     */
    public static final String[] smartShowPackages = new String[]{
            "com.vivo.vhome",
            "com.vivo.wallet",
            "com.vivo.health",
            "com.vivo.simplelauncher"
    };

    /**
     * Filled lazily by getInstance. registerReceiver registers this field rather than the object
     * it is called on, so getInstance must have run first.
     */
    public static SmartShowIconManager instance;
    private static final String TAG = "Launcher.SmartShowIconManager";

    private SmartShowIconManager() {
    }

    /**
     * Double-checked locking, so concurrent first calls still create only one receiver.
     */
    public static SmartShowIconManager getInstance() {
        if (instance == null) {
            synchronized (SmartShowIconManager.class) {
                if (instance == null) {
                    instance = new SmartShowIconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any failure in registration is swallowed, which leaves the receiver unregistered without a
     * log entry.
     */
    public void registerReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_SMART_SHOW_ICON_SHOW);
            intentFilter.addAction(ACTION_WALLET_ICON_SHOW);

            // For ordered broadcasts, priority 1000 puts this receiver ahead of receivers with
            // lower priority.
            intentFilter.setPriority(1000);
            // The permission argument means only senders holding WRITE_SECURE_SETTINGS can deliver
            // these actions; RECEIVER_EXPORTED lets broadcasts from other apps arrive.
            context.registerReceiver(instance, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null,
                    Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_SMART_SHOW_ICON_SHOW.equals(action)) {
            try {
                String packageName = intent.getStringExtra("packageName");
                // 指定要显示的activity
                String className = intent.getStringExtra("activityName");
                Logger.d(TAG, "onReceive packageName : " + packageName + ", className :" + className);
                // A null or unknown packageName fails the allowlist test, so the broadcast is
                // ignored.
                if (!isSmartShowPackage(packageName)) {
                    return;
                }
                // Without an activity extra, the whole package is shown or removed; with one, that
                // single component's enabled state decides.
                if (TextUtils.isEmpty(className)) {
                    showOrHideIcon(context, packageName);
                } else {
                    showIconForActivity(context, packageName, className);
                }
            } catch (Exception e) {
                Logger.w(TAG, "Show icon exception.");
            }
        } else if (ACTION_WALLET_ICON_SHOW.equals(action)) {
            Logger.d(TAG, "will add wallet icon to desktop.");
            // The extras are ignored; the key and package are fixed, and showWalletIcon acts only
            // while that key is still 0.
            showWalletIcon(context, "wallet_icon_show_default", "com.vivo.wallet");
        }
    }

    /**
     * 判断简洁版桌面图标是否需要隐藏
     * @return 是否隐藏
     */
    public final boolean isSimpleLauncherNeedHide() {
        // The device check comes first and overrides every package-state rule below.
        if (LauncherUtilities.isPD2031Device()) {
            Logger.d(TAG, "isSimpleLauncherNeedHide: current Y series or PD2031, showing simple launcher icon");
            return false;
        }

        final ApplicationInfo applicationInfo = LauncherModel.getApplicationInfoByPackageName("com.vivo.simplelauncher");
        // Non-system installs keep their icon.
        if (!LauncherModel.isSystemFlagSet(applicationInfo)) {
            //如果不是系统应用，显示图标
            Logger.d(TAG, "isSimpleLauncherNeedHide: not system app, showing simple launcher icon");
            return false;
        }

        // For a system app carrying the updated-system flag, the icon stays only if the attribute
        // database already lists the package.
        if (LauncherModel.isUpdatedSystemFlagSet(applicationInfo)) {
            final boolean containsPackageName = LauncherUtilities.isDbContainsPackageName("com.vivo.simplelauncher");
            Logger.d(TAG, "isSimpleLauncherNeedHide: has simple launcher in attribute database = " + containsPackageName);
            //如果在db中存在，则不能隐藏此图标
            return !containsPackageName;
        }

        // Reached only for a system app without the updated-system flag; the result of
        // isUpdatedSystemAppByInfo then picks show or hide.
        if (!LauncherModel.isUpdatedSystemAppByInfo(applicationInfo)) {
            //说明此应用是/data下面的真实应用，需要显示图标
            Logger.d(TAG, "isSimpleLauncherNeedHide: app in /data sector, showing simple launcher icon");
            return false;
        } else {
            //不是系统更新应用，隐藏图标
            Logger.d(TAG, "isSimpleLauncherNeedHide: is not updated system app, hiding simple launcher icon");
            return true;
        }
    }

    // 按指定组件是否启用来显示或更新图标，并记录该组件的显示标志
    public final void showIconForActivity(final Context context, String packageName, final String className) {
        Logger.d(TAG, "willDoShowIconToWorkspace: " + packageName + ", className: " + className);
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }
        final String pkgName = packageName;
        // Package queries and settings writes run on AppExecutors, so this method returns before
        // the icon changes.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
                List<LauncherActivityInfo> activityList = launcherAppsCompat.getActivityList(pkgName, UserHandleCompat.getMyUser());
                if (activityList == null || activityList.isEmpty()) {
                    return;
                }
                // Every state other than COMPONENT_ENABLED_STATE_DISABLED counts as enabled; see
                // isComponentEnabled.
                final boolean enable = isComponentEnabled(SystemServices.getPackageManager(), new ComponentName(pkgName, className));
                Logger.d(TAG, "enable: " + enable);
                // For example, a class com.example.Main gives the key com_example_main_show.
                final String smartShowKey = getSmartShowKey(className);
                if (enable) {
                    // If the component is enabled but not among the launcher activities, neither a
                    // request nor a settings write happens.
                    for (LauncherActivityInfo info : activityList) {
                        if (className.equals(info.getComponentName().getClassName())) {
                            SmartShowIconManager.dispatchShowIcon(SmartShowIconManager.this, context, pkgName);
                            putSecureInt(context, smartShowKey, 1);
                            return;
                        }
                    }
                } else {
                    // A disabled component gets an update request rather than a removal, and its
                    // key records 0. hasAppStoreIconSetting and replaceAppStoreShortcutIcon later
                    // read that key for the app-store classes.
                    SmartShowIconManager.dispatchUpdateIcon(SmartShowIconManager.this, context, pkgName);
                    putSecureInt(context, smartShowKey, 0);
                }
            }
        });
    }

    /**
     * Static forwarder to the instance method; dispatchRemoveIcon and dispatchUpdateIcon follow
     * the same pattern.
     */
    public static void dispatchShowIcon(SmartShowIconManager manager, Context context, String packageName) {
        manager.showIconToWorkspace(context, packageName);
    }

    /**
     * No exception handling here, so a failed write propagates to the caller.
     */
    public static void putSecureInt(Context context, String key, int value) {
        Settings.Secure.putInt(context.getContentResolver(), key, value);
    }

    public final void showOrHideIcon(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Runs in the background like showIconForActivity; the decision comes from needHideIcon
        // for the package's only launcher activity.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
                List<LauncherActivityInfo> activityList = launcherAppsCompat.getActivityList(packageName, UserHandleCompat.getMyUser());
                if (activityList == null || activityList.isEmpty()) {
                    return;
                }
                // Only single-activity packages are acted on; packages with several launcher
                // activities are left as they are.
                if (activityList.size() == 1) {
                    boolean hide = needHideIcon(context, activityList.get(0));
                    Logger.d(TAG, "needHideIcon: " + hide);
                    if (hide) {
                        dispatchRemoveIcon(SmartShowIconManager.this, context, packageName);
                    } else {
                        dispatchShowIcon(SmartShowIconManager.this, context, packageName);
                    }
                } else if (activityList.size() > 1) {
                    // 多组件时暂不处理
                }
            }
        });
    }

    /**
     * Whether the package shows an icon on the desktop: it has a launcher activity that
     * needHideIcon keeps. Reads the package manager, so call it off the main thread.
     */
    public boolean isIconShown(String packageName, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<LauncherActivityInfo> activityList = LauncherAppsCompat2.getInstance(context)
                .getActivityList(packageName, UserHandleCompat.getMyUser());
        if (activityList == null || activityList.isEmpty()) {
            return false;
        }
        // True as soon as any launcher activity is kept. needHideIcon may write the setting of the
        // isSimpleLauncherPackage package as a side effect of this query.
        for (LauncherActivityInfo info : activityList) {
            if (!needHideIcon(context, info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null component yields false.
     */
    public boolean isVhomeComponent(ComponentName cn) {
        if (cn != null && "com.vivo.vhome".equals(cn.getPackageName())) {
            return true;
        }
        return false;
    }

    public final boolean isSimpleLauncherPackage(String packageName) {
        return "com.vivo.simplelauncher".equals(packageName);
    }

    /**
     * Locale.ENGLISH keeps the lowercasing independent of the device locale, and the escaped regex
     * replaces only literal dots. Null or empty input gives an empty key.
     */
    public static String getSmartShowKey(String className) {
        if (TextUtils.isEmpty(className)) {
            return "";
        }
        return className.toLowerCase(Locale.ENGLISH).replaceAll("\\.", "_") + "_show";
    }

    /**
     * Returns -1 both when the key is unset and when the read throws, so callers cannot tell the
     * two apart.
     */
    public static int getSmartShowValue(Context context, String key) {
        int value = -1;
        try {
            value = Settings.Secure.getInt(context.getContentResolver(), key, -1);
            Logger.w(TAG, "key: " + key + ", value: " + value);
        } catch (Exception e) {
            Logger.w(TAG, "get appstore icon value exception.");
        }
        return value;
    }

    public static void dispatchRemoveIcon(SmartShowIconManager manager, Context context, String packageName) {
        manager.removeIconFromWorkspace(context, packageName);
    }

    /**
     * Unlike getSmartShowValue, an unset key reads as 0 here.
     */
    public static int getShowIconValue(Context context, String key) {
        return getWalletIconValue(context, key);
    }

    /**
     * The checks run in a fixed order and the first match wins: fullscreen rule, the
     * isSimpleLauncherPackage rule, project check, allowlist and meta-data, then the stored
     * per-package value.
     */
    public boolean needHideIcon(Context context, LauncherActivityInfo info) {
        if (context == null) {
            return false;
        }
        if (info == null) {
            return false;
        }
        if (info.getComponentName() == null || TextUtils.isEmpty(info.getComponentName().getPackageName())) {
            return false;
        }
        // Fullscreen activities are hidden whenever the environment enables that rule, even for
        // packages outside the allowlist.
        if (LauncherEnvironmentManager.getInstance().isHideFullscreenActivityEnabled()
                && LauncherSpecialConstants.isFullscreenActivity(info.getComponentName())) {
            return true;
        }
        // 简洁版桌面：按设置值或系统应用状态决定是否隐藏，并同步设置值
        if (isSimpleLauncherPackage(info.getComponentName().getPackageName())) {
            // This key comes from the package name, not from an activity class, so it is separate
            // from the keys written by showIconForActivity.
            final String smartShowKeySimpleLauncher = getSmartShowKey("com.vivo.simplelauncher");
            int visible = Settings.Secure.getInt(LauncherApplication.getInstance().getContentResolver(), smartShowKeySimpleLauncher, -1);
            Logger.d(TAG, "simpleLauncher: " + smartShowKeySimpleLauncher + " : " + visible);
            boolean needHideSimpleLauncher;
            // A stored 1 always shows; -1 or 0 falls back to isSimpleLauncherNeedHide.
            if (visible == 1) {
                needHideSimpleLauncher = false;
            } else {
                needHideSimpleLauncher = isSimpleLauncherNeedHide();
            }

            // Writes back only on change. Example: visible -1 with a hide result stores 0; visible
            // 0 with a show result stores 1; visible 1 writes nothing.
            if (needHideSimpleLauncher && visible != 0) {
                Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), smartShowKeySimpleLauncher, 0);
            } else if (!needHideSimpleLauncher && visible != 1) {
                Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), smartShowKeySimpleLauncher, 1);
            }
            Logger.d(TAG, "needHideSimpleLauncher: needHideSimpleLauncher = " + needHideSimpleLauncher);
            return needHideSimpleLauncher;
        }

        if (LauncherUtilities.isFirstRom13Project()) {
            return false;
        }
        // vivo健康不使用智能图标，直接显示
        if ("com.vivo.health".equals(info.getComponentName().getPackageName())) {
            return false;
        }

        if (!isSmartShowPackage(info.getComponentName().getPackageName())) {
            return false;
        }
        // vhome独立，用另外的逻辑处理
        if (!isPackageSmartIconSupported(info) && !isVhomeComponent(info.getComponentName())) {
            return false;
        }
        String key = getSmartShowKey(info.getComponentName().getPackageName());
        int hideIcon = Settings.Secure.getInt(context.getContentResolver(), key, -1);
        Logger.d(TAG, key + " : " + hideIcon);
        // Only an explicit 0 hides; an unset key reads as -1 and the icon stays.
        return hideIcon == 0;
    }

    // vivo钱包的显示逻辑，从settings中读取
    // 若没有读到，需要去读取information中的meta-data，为值1，显示
    public final boolean needHideIconFromMetaData(final Context context, final String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        if (!isSmartShowPackage(packageName)) {
            return false;
        }

        // The config maps each whitelisted package to its own settings key; packages without an
        // entry are never hidden here.
        final HashMap<String, String> whiteList = LauncherEnvironmentManager.getInstance().getIconShowConfig().getIconShowKeyMap();
        if (whiteList == null || !whiteList.containsKey(packageName)) {
            return false;
        }

        final String wallet = whiteList.get(packageName);
        // An unset key reads as 0, so it falls through to the manifest check.
        int showDefault = getWalletIconValue(context, wallet);
        if (showDefault == 1) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = SystemServices.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Missing meta-data counts as 0, which leads to hiding.
            int isShowIcon = applicationInfo.metaData == null ? 0 : applicationInfo.metaData.getInt("is_show_icon");
            Logger.d(TAG, "needHideIcon isShowIcon : " + isShowIcon);
            if (isShowIcon == 1) {
                // The settings write is posted to HeavyWorker, so this call returns false before
                // the key becomes 1; later calls then return at the showDefault check.
                HeavyWorker.post2(new Runnable() {
                    @Override
                    public void run() {
                        putSecureInt(context, wallet, 1);
                    }
                });
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.isLoggable) {
                Logger.i(TAG, "get wallet app info from package, catch NameNotFoundException");
            }
        }
        return false;
    }

    public final boolean isSmartShowPackage(String packageName) {
        // Null is not in the array, so it yields false.
        return Arrays.asList(smartShowPackages).contains(packageName);
    }

    public static boolean isPackageSmartIconSupported(LauncherActivityInfo info) {
        if (info == null) {
            return false;
        }
        PackageManager pm = SystemServices.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(info.getComponentName().getPackageName());
        // Matching both direct-boot-aware and direct-boot-unaware activities makes the result
        // independent of whether the user is unlocked.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent,
                PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                        | PackageManager.GET_META_DATA);

        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            // Only the first resolved launcher activity's meta-data is checked.
            return hasSmartIconMetaData(resolveInfos.get(0));
        }
        return false;
    }

    public static boolean hasSmartIconMetaData(ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            return false;
        }
        // getBoolean returns false for a missing key, so an absent entry means no support.
        if (resolveInfo.activityInfo.metaData != null
                && resolveInfo.activityInfo.metaData.getBoolean(APPSTORE_SUPPORT_SMART_ICON)) {
            return true;
        }
        return false;
    }

    public static boolean isSmartShowIconSet(Context context, String key) {
        // -1 is the unset marker of getSmartShowValue, so any stored 0 or 1 counts as set.
        return context != null && !TextUtils.isEmpty(key) && getSmartShowValue(context, key) != -1;
    }

    public static boolean isComponentEnabled(PackageManager packageManager, ComponentName componentName) {
        if (packageManager == null || componentName == null) {
            return false;
        }
        // 0 equals COMPONENT_ENABLED_STATE_DEFAULT, so a failed query leaves the component treated
        // as enabled.
        int appState = 0;
        try {
            appState = packageManager.getComponentEnabledSetting(componentName);
        }catch (Exception e) {
            Logger.w(TAG, "error", e);
        }
        Logger.d(TAG, "cn: " + componentName + "appState: " + appState);
        // DEFAULT, ENABLED and the user-disabled states all return true; only the plain DISABLED
        // state returns false.
        if (appState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return true;
        } else {
            return false;
        }
    }

    public final void showIconToWorkspace(Context context, String packageName) {
        // With no Launcher instance, nothing is requested.
        if (Launcher.getInstance() == null) {
            return;
        }
        Trace.traceBegin(8L, "showIconToWorkspace_" + packageName);
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
        List<LauncherActivityInfo> appinfos = launcherAppsCompat.getActivityList(packageName, UserHandleCompat.getMyUser());
        // The app-store package gets request code 2 instead of 1; the log names 2 as an update.
        LauncherAppRequest launcherAppRequest = new LauncherAppRequest(1);
        if (APP_STORE_PACKAGE_NAME.equals(packageName)) {
            Logger.d(TAG, "showIconToWorkspace: OP_APPCHANGED_UPDATE");
            launcherAppRequest = new LauncherAppRequest(2);
        }
        launcherAppRequest.setPackageName(packageName);
        launcherAppRequest.setUser(UserHandleCompat.getMyUser());
        for (LauncherActivityInfo info : appinfos) {
            launcherAppRequest.addActivity(info);
        }
        Trace.traceEnd(8L);
        // The trace section covers only building the request, not its handling by ChangedManager.
        ChangedManager.getInstance(context).handleChangedRequest(launcherAppRequest);
    }

    public final void removeIconFromWorkspace(Context context, String packageName) {
        if (Launcher.getInstance() == null) {
            return;
        }
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
        List<LauncherActivityInfo> appinfos = launcherAppsCompat.getActivityList(packageName, UserHandleCompat.getMyUser());
        // Removal uses request code 3 and lists every current launcher activity of the package.
        LauncherAppRequest launcherAppRequest = new LauncherAppRequest(3);
        launcherAppRequest.setPackageName(packageName);
        launcherAppRequest.setUser(UserHandleCompat.getMyUser());
        for (LauncherActivityInfo info : appinfos) {
            launcherAppRequest.addActivity(info);
        }
        ChangedManager.getInstance(context).handleChangedRequest(launcherAppRequest);
    }

    public static boolean hasAppStoreIconSetting(Context context) {
        final String appActivityKey = SmartShowIconManager.getSmartShowKey(APP_STORE_APP_CLASS_NAME);
        final String gameActivityKey = SmartShowIconManager.getSmartShowKey(APP_STORE_GAME_CLASS_NAME);
        // True if either app-store activity key holds any value other than -1.
        return SmartShowIconManager.getSmartShowValue(context, appActivityKey) != -1
                || SmartShowIconManager.getSmartShowValue(context, gameActivityKey) != -1;
    }

    // 把桌面上应用商店的快捷方式替换为应用商店的独立图标
    public void replaceAppStoreShortcutIcon(final Context context) {
        // Replacement needs the environment flag and both meta-data checks of
        // isSmartIconSupported.
        if (!isSmartIconSupported(context)) {
            return;
        }
        Logger.d(TAG, "replaceAppStoreShortcutIcon");
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        final String appActivityKey = getSmartShowKey(APP_STORE_APP_CLASS_NAME);
        // Once either activity key is set, the conversion counts as done and no rescan happens.
        if (SmartShowIconManager.getSmartShowValue(launcherApplication, appActivityKey) != -1) {
            return;
        }

        final String gameActivityKey = getSmartShowKey(APP_STORE_GAME_CLASS_NAME);
        if (SmartShowIconManager.getSmartShowValue(launcherApplication, gameActivityKey) != -1) {
            return;
        }
        final LauncherModel launcherModel = LauncherModel.getInstance(context);
        if (launcherModel == null) {
            return;
        }
        VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
        boolean hasFindAppStoreShortcut = false;
        for (int i = 0; i < itemCache.size(); i++) {
            ItemInfo2 item = itemCache.valueAt(i);
            // Only items of type 40 whose component belongs to the app-store package are
            // considered; the cast below relies on such items being ShortcutItemInfo.
            if (item.getType() == 40
                    && item.getComponent2() != null
                    && APP_STORE_PACKAGE_NAME.equals(item.getComponent2().getPackageName())
            ) {
                ShortcutItemInfo ci = (ShortcutItemInfo)item;
                // Shortcuts whose description is neither app_id nor game_id are left alone.
                if (isReplaceableShortcut(ci)) {
                    replaceAppStoreShortcutInfo(launcherApplication, ci);
                    hasFindAppStoreShortcut = true;
                }
            }
        }

        // resetAppStoreIconValue writes 0 to both keys. hasAppStoreIconSetting then returns true,
        // and shouldHideIcon stops calling this method.
        if (!hasFindAppStoreShortcut) { // 无快捷方式时，重置应用商店图标的标志
            resetAppStoreIconValue(context);
        }
    }

    public boolean isReplaceableShortcut(ShortcutItemInfo shortcutItemInfo) {
        return shortcutItemInfo != null && ("app_id".equals(shortcutItemInfo.getDescription())
                || "game_id".equals(shortcutItemInfo.getDescription()));
    }

    public void replaceAppStoreShortcutInfo(Context context, ShortcutItemInfo ci) {
        // Shortcuts without a package are skipped before any component is enabled.
        if (context == null || ci == null || TextUtils.isEmpty(ci.getPackageName3())) {
            return;
        }
        if (!isSmartIconSupported(context)) {
            Logger.w(TAG, "isAppStoreSupportSmartIcon false ");
            return;
        }
        Logger.i(TAG, "replaceAppStoreShortcutInfo: " + ci.getDescription());
        if ("app_id".equals(ci.getDescription())) {
            // enableComponent also stores 1 under the activity's key before the lookup. If the
            // activity is then not listed, the shortcut stays, but the key already marks the
            // conversion as done.
            if (!enableComponent(context, SystemServices.getPackageManager(), appStoreAppActivity)) {
                Logger.e(TAG, "enable app failed.");
                return;
            }
            LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
            List<LauncherActivityInfo> launcherActivityInfos = launcherAppsCompat.getActivityList(APP_STORE_PACKAGE_NAME, UserHandleCompat.getMyUser());
            if (launcherActivityInfos == null || launcherActivityInfos.isEmpty()) {
                return;
            }
            for (LauncherActivityInfo launcherActivityInfo : launcherActivityInfos) {
                Logger.d(TAG, "getClassName: " + launcherActivityInfo.getComponentName().getClassName());
                if (APP_STORE_APP_CLASS_NAME.equals(launcherActivityInfo.getComponentName().getClassName())) {
                    replaceAppStoreShortcut(context, ci, launcherActivityInfo);
                    return;
                }
            }
        } else if ("game_id".equals(ci.getDescription())) {
            // Same steps as the app_id branch, using the game activity.
            if (!enableComponent(context, SystemServices.getPackageManager(), appStoreGameActivity)) {
                Logger.e(TAG, "enable app failed.");
                return;
            }
            LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
            List<LauncherActivityInfo> launcherActivityInfos = launcherAppsCompat.getActivityList(APP_STORE_PACKAGE_NAME, UserHandleCompat.getMyUser());
            if (launcherActivityInfos == null || launcherActivityInfos.isEmpty()) {
                return;
            }
            for (LauncherActivityInfo launcherActivityInfo : launcherActivityInfos) {
                Logger.d(TAG, "getClassName: " + launcherActivityInfo.getComponentName().getClassName());
                if (APP_STORE_GAME_CLASS_NAME.equals(launcherActivityInfo.getComponentName().getClassName())) {
                    replaceAppStoreShortcut(context, ci, launcherActivityInfo);
                    return;
                }
            }
        } else {
            Logger.d(TAG, "other shortcut, igore");
        }
    }

    public final void replaceAppStoreShortcut(Context context, ShortcutItemInfo ci, LauncherActivityInfo launcherActivityInfo) {
        Logger.d(TAG, "replaceAppStoreShortcut: " + ci);
        Logger.d(TAG, "activityInfo: " + launcherActivityInfo.getComponentName());

        // The key is read from the shortcut before its attribute is replaced below, so it still
        // refers to the shortcut being removed.
        ShortcutKey key = ShortcutKey.fromItem(ci);

        // The clone is edited, and the model receives it only through updateAttributeInModel.
        ItemAttribute attribute = ci.getAttribute().clone();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(launcherActivityInfo.getComponentName());
        // These are the usual launcher flags, so tapping the icon reuses an existing task of the
        // activity rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        attribute.setIntent(intent);
        attribute.setTitle(launcherActivityInfo.getLabel());
        // Density 0 asks for the icon at the default density; IconProcessUtil then redraws it for
        // this component.
        Drawable drawable = launcherActivityInfo.getIcon(0);
        attribute.setIconBitmap2(IconProcessUtil.redrawIcon(context, launcherActivityInfo.getComponentName().getPackageName(),
                launcherActivityInfo.getComponentName().getClassName(), drawable));
        // The item type changes to 30 together with the new intent, title and icon.
        attribute.setItemType(30);
        attribute.setLoaded(true);
        ci.updateAttributeInModel(context, attribute);
        if (key != null) {
            // The pinned shortcut is unpinned only after the model entry points at the activity.
            ShortcutLoader.getInstance(context).unpinShortcut(key, false);
        } else {
            Logger.e(TAG, "pinnedShortcut is null, return");
        }
    }

    public static boolean enableComponent(Context context, PackageManager pm, ComponentName activity) {
        if (context == null || pm == null || activity == null ) {
            return false;
        }
        try {
            // DONT_KILL_APP changes the component's state without stopping the package's running
            // process.
            pm.setComponentEnabledSetting(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            // The key records 1 only after setComponentEnabledSetting succeeds; any exception
            // returns false and nothing is written.
            putSecureInt(context, getSmartShowKey(activity.getClassName()), 1);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "enableActivityComponent failed.", e);
            return false;
        }
    }

    public static boolean isSmartIconSupported(Context context) {
        // The environment flag is checked first, so no package lookups happen while it is off.
        if (!LauncherEnvironmentManager.getInstance().isSmartIconEnabled()) {
            return false;
        }
        if (context == null) {
            return false;
        }
        boolean support = isAppStoreSupportSmartIcon();
        boolean indoorSupport = isIndoorSupportSmartIcon();
        return support && indoorSupport;
    }

    private static boolean isAppStoreSupportSmartIcon() {
        boolean support = false;
        try {
            ApplicationInfo applicationInfo = SystemServices.getPackageManager()
                    .getApplicationInfo(APP_STORE_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                support = applicationInfo.metaData.getBoolean(APPSTORE_SUPPORT_SMART_ICON);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app-store package is missing, support stays false.
            Logger.e(TAG, "support", e);
        }
        Logger.d(TAG, "support: " + support);
        return support;
    }

    private static boolean isIndoorSupportSmartIcon() {
        boolean indoorSupport = false;
        try {
            ApplicationInfo applicationInfo = SystemServices.getPackageManager()
                    .getApplicationInfo("com.evmerel.scene.indoor", PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                indoorSupport = applicationInfo.metaData.getBoolean(INDOOR_SUPPORT_SMART_ICON);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "support", e);
            // Unlike the app-store check, a missing package here counts as support.
            indoorSupport = true;
        }
        Logger.d(TAG, "indoorSupport: " + indoorSupport);
        return indoorSupport;
    }

    public void resetAppStoreIconValue(Context context) {
        if (context == null) {
            return;
        }
        if (!isSmartIconSupported(context)) {
            return;
        }
        // Writes 0 only when neither key is set, so an existing 1 from enableComponent is never
        // overwritten.
        if (!isSmartShowIconSet(context, getSmartShowKey(APP_STORE_APP_CLASS_NAME))
                && !isSmartShowIconSet(context, getSmartShowKey(APP_STORE_GAME_CLASS_NAME))) {
            putSecureInt(context, getSmartShowKey(APP_STORE_APP_CLASS_NAME), 0);
            putSecureInt(context, getSmartShowKey(APP_STORE_GAME_CLASS_NAME), 0);
        }
    }

    public final void updateIcon(Context context, String packageName) {
        if (Launcher.getInstance() == null) {
            return;
        }
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
        List<LauncherActivityInfo> appinfos = launcherAppsCompat.getActivityList(packageName, UserHandleCompat.getMyUser());
        // Request code 2, the same one showIconToWorkspace uses for the app-store package.
        LauncherAppRequest launcherAppRequest = new LauncherAppRequest(2);
        launcherAppRequest.setPackageName(packageName);
        launcherAppRequest.setUser(UserHandleCompat.getMyUser());
        for (LauncherActivityInfo info: appinfos) {
            launcherAppRequest.addActivity(info);
        }
        Logger.d(TAG, "updateIcon: OP_APPCHANGED_UPDATE");
        ChangedManager.getInstance(context).handleChangedRequest(launcherAppRequest);
    }

    public static void dispatchUpdateIcon(SmartShowIconManager manager, Context context, String packageName) {
        manager.updateIcon(context, packageName);
    }

    public static int getWalletIconValue(Context context, String key) {
        int value = 0;
        try {
            // Default 0 differs from getSmartShowValue's -1, so unset and hidden read the same
            // here.
            value = Settings.Secure.getInt(context.getContentResolver(), key, 0);
        } catch (Exception e) {
            Logger.w(TAG, "get wallet icon value exception.");
        }
        return value;
    }

    public final void showWalletIcon(final Context context, final String settingKey, final String packageName) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                if (packageName != null && settingKey != null) {
                    // The key is written before the show request, so repeated broadcasts add the
                    // icon only once; a stored 1 skips both steps.
                    if (getShowIconValue(context, settingKey) == 0) {
                        putSecureInt(context, settingKey, 1);
                        dispatchShowIcon(SmartShowIconManager.this, context, packageName);
                    }
                }
            }
        });
    }

    public boolean needHideWalletIcon(String packageName, final Context context) {
        // A stored 1 always shows; otherwise the manifest decides.
        int showDefault = getWalletIconValue(context, "wallet_icon_show_default");
        if (showDefault == 1) {
            return false;
        }
        boolean needHide = true;
        try {
            ApplicationInfo applicationInfo = SystemServices.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Null meta-data throws here; the catch below then keeps the icon.
            int isShowIcon = applicationInfo.metaData.getInt("is_show_icon");
            if (isShowIcon == 1) {
                // As in needHideIconFromMetaData, the write is posted and this call returns before
                // it lands.
                HeavyWorker.post2(new Runnable() {
                    @Override
                    public void run() {
                        putSecureInt(context, "wallet_icon_show_default", 1);
                    }
                });
                needHide = false;
            }
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.i("TAG", "get wallet app info from package, catch NameNotFoundException");
            }
            // A missing package or a failed read shows the icon rather than hiding it.
            needHide = false;
        }
        return needHide;
    }

    public boolean shouldHideIcon(Context context, String packageName, UserHandleCompat user) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // On these projects only the isSimpleLauncherPackage package can still be hidden.
        if (LauncherUtilities.isFirstRom13Project() &&
                !"com.vivo.simplelauncher".equals(packageName)) {
            return false;
        }

        if ("com.vivo.health".equals(packageName)) {
            return false;
        }

        // The whitelist and meta-data check runs before needHideIcon, so it alone can hide a
        // whitelisted package.
        if (needHideIconFromMetaData(context, packageName)) {
            return true;
        }
        // A null user falls back to the current user for the activity lookup.
        if (user == null) {
            user = UserHandleCompat.getMyUser();
        }

        // The first query for the app store, before any activity key exists, converts the
        // app-store shortcuts and keeps the icon.
        if (APP_STORE_PACKAGE_NAME.equals(packageName) && !hasAppStoreIconSetting(context)) {
            replaceAppStoreShortcutIcon(context);
            return false;
        }
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
        List<LauncherActivityInfo> activityList = null;
        try {
            activityList = launcherAppsCompat.getActivityList(packageName, user);
        } catch (Exception ex) {
            Logger.w(TAG, "needHideIcon e: ", ex);
        }
        if (activityList == null || activityList.isEmpty()) {
            return false;
        }
        // Only the package's first launcher activity decides the result.
        LauncherActivityInfo info = activityList.get(0);
        return needHideIcon(context, info);
    }
}
