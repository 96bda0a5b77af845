/*
 * Shows, hides or refreshes launcher icons for chosen packages, driven by two broadcasts,
 * per-package Settings.Secure values and manifest metadata flags. onReceive routes each broadcast
 * to showSmartIcon, refreshIconState or showIconOnce. These do their work on BackgroundExecutor2
 * and end in showIconToWorkspace, hideIconFromWorkspace or updateIconInWorkspace. Each of those
 * packs the package's current-user launcher activities into an AppChangeEvent and sends it through
 * AppChangeDispatcher. The secure keys built by getShowSettingKey, plus the wallet key, hold the
 * shared state between calls. registerReceiver should be called on the singleton before any
 * broadcast can arrive, and unregisterReceiver drops the singleton.
 */
package com.evmerel.fenvatec.smartshowicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.event.AppChangeEvent;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.compat.launcherapps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.util.system.InputMethodUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the broadcast receiver and the holder of the icon-visibility rules. A single
 * instance is kept so the receiver that is registered is the same one that is later unregistered.
 */
public class VSSmartShowIconManager extends BroadcastReceiver {
    public static final ComponentName desktopFolderNewAppActivity = new ComponentName("com.vivo.appstore",
            "com.vivo.appstore.desktopfolder.DesktopFolderNewAppActivity");
    public static final ComponentName desktopFolderNewGameActivity = new ComponentName("com.vivo.appstore",
            "com.vivo.appstore.desktopfolder.DesktopFolderNewGameActivity");
    /**
     * Set lazily by getInstance and cleared by unregisterReceiver, so a later getInstance call
     * builds a fresh object.
     */
    private static VSSmartShowIconManager instance = null;

    private VSSmartShowIconManager() {
    }

    /**
     * Checks the field outside the lock and again inside it, so the instance is created only when
     * it is still null once the lock is held.
     */
    public static VSSmartShowIconManager getInstance() {
        if (instance == null) {
            synchronized (VSSmartShowIconManager.class) {
                if (instance == null) {
                    instance = new VSSmartShowIconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the secure-settings key for a package or class name by lowercasing it, swapping every
     * dot for an underscore and appending "_show". For example, "com.vivo.health" becomes
     * "com_vivo_health_show". A null or empty input gives an empty key.
     */
    public static String getShowSettingKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.toLowerCase(Locale.ENGLISH).replaceAll("\\.", "_") + "_show";
    }

    public static void putSecureInt(Context context, String str, int i) {
        Settings.Secure.putInt(context.getContentResolver(), str, i);
    }

    /**
     * Shows an icon at most once per key. The key must read 0, and an absent key or a failed read
     * also gives 0. It is then set to 1 before the show, so repeated broadcasts skip the show. The
     * check and the write run on the background executor.
     */
    private void showIconOnce(final Context context, final String str, final String str2) {
        BackgroundExecutor2.execute(new Runnable() {
            public void run() {
                if (str2 != null && str != null && VSSmartShowIconManager.getSecureInt(context, str) == 0) {
                    VSSmartShowIconManager.putSecureInt(context, str, 1);
                    VSSmartShowIconManager.this.showIconToWorkspace(context, str2);
                }
            }
        });
    }

    /**
     * Enables the component, then records 1 under the key made from its class name. Both steps sit
     * in one try block, so a failure in either returns false after logging, and it also returns
     * false straight away if any argument is null.
     */
    public static boolean enableSmartShowComponent(Context context, PackageManager packageManager, ComponentName componentName) {
        if (context == null || packageManager == null || componentName == null) {
            return false;
        }
        try {
            packageManager.setComponentEnabledSetting(componentName, 1, 1);
            putSecureInt(context, getShowSettingKey(componentName.getClassName()), 1);
            return true;
        } catch (Exception e) {
            Logger.e("Launcher.SmartShowIconManager", "enableActivityComponent failed.", e);
            return false;
        }
    }

    /**
     * Returns true only when the context is non-null, the name is non-empty and a value other than
     * -1 is stored under its show key. Because -1 is the read default, an absent key counts as no
     * setting.
     */
    public static boolean hasSmartShowSetting(Context context, String str) {
        boolean z = true;
        if (!(context == null || TextUtils.isEmpty(str) || getSmartShowValue(context, getShowSettingKey(str)) == -1)) {
            z = false;
        }
        return !z;
    }

    /**
     * Looks up the package's launcher activities and checks only the first match for the
     * smart-icon metadata flag. Any later activities in the same package are ignored.
     */
    public static boolean isSmartShowApp(LauncherActivityInfo launcherActivityInfo) {
        if (launcherActivityInfo == null) {
            return false;
        }
        PackageManager packageManager = InputMethodUtils.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(launcherActivityInfo.getComponentName().getPackageName());
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 786560);
        if (queryIntentActivities == null || queryIntentActivities.isEmpty()) {
            return false;
        }
        return hasSmartIconFlag(queryIntentActivities.get(0));
    }

    /**
     * Anything other than 2 counts as enabled. A lookup that throws leaves i at 0, so an error
     * also reports the component as enabled.
     */
    public static boolean isComponentEnabled(PackageManager packageManager, ComponentName componentName) {
        int i = 0;
        if (packageManager == null || componentName == null) {
            return false;
        }
        try {
            i = packageManager.getComponentEnabledSetting(componentName);
        } catch (Exception e) {
            Logger.e("Launcher.SmartShowIconManager", "error", e);
        }
        Logger.d("Launcher.SmartShowIconManager", "cn: " + componentName + "appState: " + i);
        return i != 2;
    }

    /**
     * Needs activity metadata that holds the flag set to true. A missing bundle, a missing key or
     * a false value all give false.
     */
    private static boolean hasSmartIconFlag(ResolveInfo resolveInfo) {
        return !(resolveInfo == null || resolveInfo.activityInfo.metaData == null || !resolveInfo.activityInfo.metaData.getBoolean("vivo.launcher.suport.smarticon"));
    }

    /**
     * Handles a broadcast that names one activity. It does nothing when the package has no
     * launcher activities for the current user. If the component is enabled and one of those
     * activities matches the class name, the package icon is shown and 1 is stored under the
     * class-name key. If the component is disabled, an update event is sent and 0 is stored.
     */
    private void showSmartIcon(final Context context, final String str, final String str2) {
        Logger.d("Launcher.SmartShowIconManager", "willDoShowIconToWorkspace: " + str + ", className: " + str2);
        if (context == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        BackgroundExecutor2.getHandler().post(new Runnable() {
            public void run() {
                List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(str, VSUserHandleCompat.createCurrent());
                if (list != null && !list.isEmpty()) {
                    boolean isComponentEnabled = VSSmartShowIconManager.isComponentEnabled(InputMethodUtils.getPackageManager(), new ComponentName(str, str2));
                    Logger.d("Launcher.SmartShowIconManager", "enable: " + isComponentEnabled);
                    if (isComponentEnabled) {
                        Iterator<LauncherActivityInfo> it = list.iterator();
                        while (it.hasNext()) {
                            if (str2.equals(it.next().getComponentName().getClassName())) {
                                VSSmartShowIconManager.this.showIconToWorkspace(context, str);
                                VSSmartShowIconManager.putSecureInt(context, VSSmartShowIconManager.getShowSettingKey(str2), 1);
                                return;
                            }
                        }
                        // An enabled component whose class is not among the launcher activities
                        // causes no event and no settings write.
                        return;
                    }
                    VSSmartShowIconManager.this.updateIconInWorkspace(context, str);
                    VSSmartShowIconManager.putSecureInt(context, VSSmartShowIconManager.getShowSettingKey(str2), 0);
                }
            }
        });
    }

    /**
     * Returns false once the package's show key already holds 0 or 1, so the manifest is read only
     * while that key is unset. Otherwise it reads "is_show_icon" from the application metadata and
     * stores that value under the key in the background. It returns true, meaning hide, unless the
     * value is 1. For example, metadata of 0 stores 0 and returns true, and the next call then
     * reads 0 and returns false.
     */
    public static boolean needHideIcon(Context context, LauncherActivityInfo launcherActivityInfo) {
        if (launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || launcherActivityInfo.getComponentName().getPackageName() == null) {
            return false;
        }
        final String packageName = launcherActivityInfo.getComponentName().getPackageName();
        final String showSettingKey = getShowSettingKey(packageName);
        int i = Settings.Secure.getInt(context.getContentResolver(), showSettingKey, -1);
        if (i == 0 || i == 1) {
            return false;
        }
        final int i2;
        try {
            // A package with no application metadata makes getInt throw on the null bundle. The
            // catch below then returns false, the same as for a missing package.
            final Bundle bundle = context.getPackageManager().getApplicationInfo(packageName, 128).metaData;
            i2 = bundle.getInt("is_show_icon");
            Logger.d("Launcher.SmartShowIconManager", "needHideIcon isShowIcon : " + i2 + " ,packageName : " + packageName);
            // Copied into a final local so the background task can capture it.
            final Context context2 = context;
            BackgroundExecutor2.execute(new Runnable() {
                public void run() {
                    VSSmartShowIconManager.getInstance();
                    VSSmartShowIconManager.putSecureInt(context2, showSettingKey, i2);
                }
            });
        } catch (Exception e) {
            if (Logger.debug) {
                Logger.e("Launcher.SmartShowIconManager", "get app info from package, catch NameNotFoundException");
            }
            return false;
        }
        return i2 != 1;
    }

    /**
     * Does nothing while the launcher instance is absent. The app store package is sent event code
     * 2, which the log calls an update, while every other package gets code 1.
     */
    private void showIconToWorkspace(Context context, String str) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(str, VSUserHandleCompat.createCurrent());
        AppChangeEvent appChangeEvent = new AppChangeEvent(1);
        if ("com.vivo.appstore".equals(str)) {
            Logger.d("Launcher.SmartShowIconManager", "showIconToWorkspace: OP_APPCHANGED_UPDATE");
            appChangeEvent = new AppChangeEvent(2);
        }
        appChangeEvent.setPackageName(str);
        appChangeEvent.setUser(VSUserHandleCompat.createCurrent());
        for (LauncherActivityInfo info : list) {
            appChangeEvent.addActivityInfo(info);
        }
        AppChangeDispatcher.getInstance(context).dispatch(appChangeEvent);
    }

    /**
     * Needs the environment's smart-icon switch to be on. The app store package must also be
     * installed with its smart-icon metadata set to true, and the indoor scene package's flag must
     * pass as well. A missing app store package, or one without metadata, makes the result false.
     */
    public static boolean isSmartShowSupported(Context context) {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isSmartShowIconAvailable()) {
            return false;
        }
        if (context == null) {
            return false;
        }
        boolean z;
        Bundle bundle;
        // The indoor scene check counts as supported when that package is absent.
        boolean z2 = true;
        try {
            ApplicationInfo applicationInfo = InputMethodUtils.getPackageManager().getApplicationInfo("com.vivo.appstore", 128);
            if (applicationInfo == null || applicationInfo.metaData == null) {
                z = false;
            } else {
                bundle = applicationInfo.metaData;
                z = bundle.getBoolean("vivo.launcher.suport.smarticon");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("Launcher.SmartShowIconManager", "support", e);
            z = false;
        }
        Logger.d("Launcher.SmartShowIconManager", "support: " + z);
        try {
            ApplicationInfo applicationInfo2 = InputMethodUtils.getPackageManager().getApplicationInfo("com.evmerel.scene.indoor", 128);
            // When the indoor package is installed but has no metadata, its check fails, unlike
            // when the package is absent.
            if (applicationInfo2 == null || applicationInfo2.metaData == null) {
                z2 = false;
            } else {
                bundle = applicationInfo2.metaData;
                z2 = bundle.getBoolean("vivo.launcher.suport.smarticon.appstore");
            }
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.d("Launcher.SmartShowIconManager", "support", e2);
        }
        Logger.d("Launcher.SmartShowIconManager", "indoorSupport: " + z2);
        if (z2 && z) {
            return true;
        }
        return false;
    }

    /**
     * Sends event code 3 carrying all current-user launcher activities of the package, and does so
     * only while the launcher instance exists.
     */
    private void hideIconFromWorkspace(Context context, String str) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(str, VSUserHandleCompat.createCurrent());
        AppChangeEvent appChangeEvent = new AppChangeEvent(3);
        appChangeEvent.setPackageName(str);
        appChangeEvent.setUser(VSUserHandleCompat.createCurrent());
        for (LauncherActivityInfo info : list) {
            appChangeEvent.addActivityInfo(info);
        }
        AppChangeDispatcher.getInstance(context).dispatch(appChangeEvent);
    }

    /**
     * Always uses event code 2, whatever the package, unlike showIconToWorkspace, which picks that
     * code only for the app store.
     */
    private void updateIconInWorkspace(Context context, String str) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(str, VSUserHandleCompat.createCurrent());
        AppChangeEvent appChangeEvent = new AppChangeEvent(2);
        appChangeEvent.setPackageName(str);
        appChangeEvent.setUser(VSUserHandleCompat.createCurrent());
        for (LauncherActivityInfo info : list) {
            appChangeEvent.addActivityInfo(info);
        }
        Logger.d("Launcher.SmartShowIconManager", "updateIcon: OP_APPCHANGED_UPDATE");
        AppChangeDispatcher.getInstance(context).dispatch(appChangeEvent);
    }

    /**
     * Re-evaluates a package that was named without an activity. It acts only when the package has
     * exactly one launcher activity, and then hides the icon when shouldShowIcon returns true and
     * shows it otherwise. A package with several activities is left as it is.
     */
    private void refreshIconState(final Context context, final String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        BackgroundExecutor2.getHandler().post(new Runnable() {
            public void run() {
                List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(str, VSUserHandleCompat.createCurrent());
                if (list != null && !list.isEmpty()) {
                    if (list.size() == 1) {
                        boolean shouldShowIcon = VSSmartShowIconManager.this.shouldShowIcon(context, list.get(0));
                        Logger.d("Launcher.SmartShowIconManager", "needHideIcon: " + shouldShowIcon);
                        if (shouldShowIcon) {
                            VSSmartShowIconManager.this.hideIconFromWorkspace(context, str);
                            return;
                        } else {
                            VSSmartShowIconManager.this.showIconToWorkspace(context, str);
                            return;
                        }
                    }
                    list.size();
                }
            }
        });
    }

    /**
     * Reads with a default of 0, and a read that throws also yields 0, so callers cannot tell an
     * absent key from a stored 0 or from an error.
     */
    private static int getSecureInt(Context context, String str) {
        int i = 0;
        try {
            i = Settings.Secure.getInt(context.getContentResolver(), str, 0);
        } catch (Exception e) {
            Logger.i("Launcher.SmartShowIconManager", "get wallet icon value exception.");
        }
        return i;
    }

    /**
     * Uses -1 both as the default and on exception, so -1 marks a key that is absent or
     * unreadable.
     */
    private static int getSmartShowValue(Context context, String str) {
        int i = -1;
        try {
            i = Settings.Secure.getInt(context.getContentResolver(), str, -1);
            Logger.i("Launcher.SmartShowIconManager", "key: " + str + ", value: " + i);
        } catch (Exception e) {
            Logger.i("Launcher.SmartShowIconManager", "get appstore icon value exception.");
        }
        return i;
    }

    /**
     * Registers the singleton, not necessarily this object, for both actions at priority 1000.
     * Only senders holding WRITE_SECURE_SETTINGS are accepted, and any registration failure is
     * swallowed.
     */
    public void registerReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("launcher.action.SMART_SHOW_ICON_SHOW");
            intentFilter.addAction("launcher.action.WALLET_ICON_SHOW");
            intentFilter.setPriority(1000);
            context.registerReceiver(instance, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null,
                    Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
        }
    }

    public boolean isVivoHomeComponent(ComponentName componentName) {
        return componentName != null && "com.vivo.vhome".equals(componentName.getPackageName());
    }

    /**
     * For the health package, a true result from needHideIcon returns true at once. Otherwise only
     * smart-show apps or components of the vhome package are considered, and the result is true
     * only when their package show key holds exactly 0. An absent key reads -1 and gives false.
     * refreshIconState hides the icon when this returns true.
     */
    public boolean shouldShowIcon(Context context, LauncherActivityInfo launcherActivityInfo) {
        boolean z = false;
        if (context == null || launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || TextUtils.isEmpty(launcherActivityInfo.getComponentName().getPackageName())) {
            return false;
        }
        if ("com.vivo.health".equals(launcherActivityInfo.getComponentName().getPackageName()) && needHideIcon(context, launcherActivityInfo)) {
            return true;
        }
        if (!isSmartShowApp(launcherActivityInfo) && !isVivoHomeComponent(launcherActivityInfo.getComponentName())) {
            return false;
        }
        String showSettingKey = getShowSettingKey(launcherActivityInfo.getComponentName().getPackageName());
        int i = Settings.Secure.getInt(context.getContentResolver(), showSettingKey, -1);
        Logger.d("Launcher.SmartShowIconManager", showSettingKey + " : " + i);
        if (i == 0) {
            z = true;
        }
        return z;
    }

    /**
     * Returns false once the wallet key already reads 1. Otherwise, metadata "is_show_icon" equal
     * to 1 stores 1 in the background and returns false, and any other value returns true. A
     * missing package or missing metadata lands in the catch and returns false.
     */
    public boolean shouldShowWalletIcon(String str, final Context context) {
        if (getSecureInt(context, "wallet_icon_show_default") == 1) {
            return false;
        }
        try {
            if (InputMethodUtils.getPackageManager().getApplicationInfo(str, 128).metaData.getInt("is_show_icon") == 1) {
                BackgroundExecutor2.execute(new Runnable() {
                    public void run() {
                        VSSmartShowIconManager.putSecureInt(context, "wallet_icon_show_default", 1);
                    }
                });
                return false;
            }
            return true;
        } catch (Exception e) {
            if (Logger.debug) {
                Logger.e("TAG", "get wallet app info from package, catch NameNotFoundException");
            }
            return false;
        }
    }

    /**
     * Clears the singleton after unregistering it, so the next getInstance creates a new,
     * unregistered object. If unregistering throws, the field keeps its old value.
     */
    public void unregisterReceiver(Context context) {
        try {
            if (instance != null) {
                context.unregisterReceiver(instance);
                instance = null;
            }
        } catch (Exception e) {
            Logger.w("Launcher.SmartShowIconManager", "unRegistReceiver e : ", e);
        }
    }

    /**
     * A smart-show broadcast without an activity name is sent to refreshIconState, and one with a
     * name goes to showSmartIcon. A wallet broadcast shows the wallet package once, guarded by the
     * wallet key. Null inputs and unknown actions are ignored.
     */
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            String stringExtra;
            String stringExtra2;
            if ("launcher.action.SMART_SHOW_ICON_SHOW".equals(action)) {
                try {
                    stringExtra = intent.getStringExtra("packageName");
                    stringExtra2 = intent.getStringExtra("activityName");
                    Logger.d("Launcher.SmartShowIconManager", "onReceive packageName : " + stringExtra + ", className :" + stringExtra2);
                    if (TextUtils.isEmpty(stringExtra2)) {
                        refreshIconState(context, stringExtra);
                    } else {
                        showSmartIcon(context, stringExtra, stringExtra2);
                    }
                } catch (Exception e) {
                    Logger.i("Launcher.SmartShowIconManager", "Show icon exception.");
                }
            } else if ("launcher.action.WALLET_ICON_SHOW".equals(action)) {
                Logger.d("Launcher.SmartShowIconManager", "will add wallet icon to desktop.");
                showIconOnce(context, "wallet_icon_show_default", "com.vivo.wallet");
            }
        }
    }
}
