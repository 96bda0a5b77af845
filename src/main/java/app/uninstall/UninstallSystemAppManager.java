/*
 * Decides whether the launcher may offer uninstall for an app. It combines whitelist-manager
 * lists, a feature switch, a system property and two sources of removable system packages. The
 * singleton's constructor reads the property, loads the custom list from UninstallSystemAppHelper
 * only when the property is set, and always loads the list from PackageManagerReflection.
 * canUninstallApp is the main entry; it applies its rules in a fixed order in which every deny
 * rule is checked before any allow rule.
 */
package app.uninstall;

import android.text.TextUtils;

import app.util3.LauncherUtilities;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import compat.reflection.DevicePolicyManagerReflection;
import compat.reflection.PackageManagerReflection;

import sysutil.SystemPropertiesUtils;

import launcher.config.LauncherConfig;

import log2.Logger;

import whitelist.WhiteListMap;

import java.util.ArrayList;
import java.util.List;

public final class UninstallSystemAppManager {

    private static final String TAG = "UninstallSystemAppManager";

    /**
     * Sdk版本函数判断开关
     */
    public boolean supportUninstallSysApp = false;

    /**
     * 卸载列表(feature配置)
     */
    public ArrayList<String> uninstallList = new ArrayList<>();

    /**
     * vivo可卸载应用列表
     */
    public static List<String> vivoUninstallList = new ArrayList<>();

    /**
     * 单例
     */
    public volatile static UninstallSystemAppManager instance;

    public final String switchKey = "switch";

    public final String sysAppSwitchKey = "sysAppUninstallSwitch";

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads once it is published.
     */
    public static UninstallSystemAppManager getInstance() {
        if (instance == null) {
            synchronized (UninstallSystemAppManager.class) {
                if (instance == null) {
                    instance = new UninstallSystemAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     */
    public UninstallSystemAppManager() {
        // 读取系统属性判断是否支持卸载系统应用
        supportUninstallSysApp = SystemPropertiesUtils.get("ro.vivo.uninstall", "no").equals("yes");
        Logger.d(TAG, "support uninstall system app : " + supportUninstallSysApp);
        // The custom list stays empty unless the property equals "yes", because initUninstallList
        // is skipped otherwise.
        if (supportUninstallSysApp) {
            initUninstallList();
        }
        loadVivoUninstallList();
    }

    /**
     * 加载vivo可卸载系统应用
     */
    public void loadVivoUninstallList() {
        List<String> versionUninstallList = PackageManagerReflection
                .getUninstalledSystemApps(LauncherApplication.getInstance().getPackageManager());
        // The result is assigned even when it is null, so the static list can be null until the
        // membership check below reloads it.
        vivoUninstallList = versionUninstallList;
        if (versionUninstallList != null) {
            for (String uninstall : versionUninstallList) {
                Logger.d(TAG, "vivoUninstallSystemList:" + uninstall);
            }
        }
    }

    /**
     * 检查应用是否在黑名单中
     * @param packageName 包名
     * @return true:在卸载列表中，false:不在卸载列表中
     */
    public boolean isInUninstallList(String packageName) {
        boolean isInBlackList = false;
        // When whitelist checking is skipped, membership always reports false, so this list blocks
        // nothing.
        if (!LauncherEnvironmentManager.getInstance().isWhiteListCheckSkipped()) {
            WhiteListMap map = LauncherEnvironmentManager.getInstance().getWhiteListManager().findWhiteListItem("isUninstallList");
            if (map != null) {
                isInBlackList = map.containsKey(packageName);
            }
        }
        return isInBlackList;
    }

    /**
     * 检查应用是否在禁止卸载的黑名单中
     * @param packageName 包名
     * @return true:在禁用列表中，false:不在禁用列表中
     */
    public boolean isInDisableUninstallList(String packageName) {
        boolean isInDisableList = false;
        if (!LauncherEnvironmentManager.getInstance().isWhiteListCheckSkipped()) {
            WhiteListMap disableListWhiteListMap = LauncherEnvironmentManager.getInstance().getWhiteListManager()
                    .findWhiteListItem("disableUninstallList");
            if (disableListWhiteListMap != null) {
                isInDisableList = disableListWhiteListMap.containsKey(packageName);
            }
        }

        return isInDisableList;
    }

    /**
     * 自定义应用是否允许卸载
     *
     * @param packageName 包名
     * @return true:可卸载,false:不可卸载
     */
    public boolean isUninstallableSysApp(String packageName) {
        // Both the property and the feature switch must be on before the custom list is consulted.
        if (!supportUninstallSysApp || !isUninstallSwitchOn()) {
            return false;
        }

        return uninstallList != null && uninstallList.contains(packageName);
    }

    /**
     * 检查卸载系统应用名单Feature状态,配置值为"false"时为关
     *
     * @return true:开， false:关
     */

    public boolean isUninstallSwitchOn() {
        // The switch counts as on unless its entry exists and its value is exactly "false"; a
        // missing entry, a missing key or any other value such as "off" leaves it on.
        boolean isSwitchOff = false;
        WhiteListMap map = LauncherEnvironmentManager.getInstance().getWhiteListManager().findWhiteListItem(sysAppSwitchKey);
        if (map != null) {
            String value = map.getValue(switchKey);
            isSwitchOff = "false".equals(value);
        }
        return !isSwitchOff;
    }


    /**
     * 检查应用是否可以卸载
     *
     * @param packageName 包名
     * @param iteminfo    应用条目信息
     * @return true：可以卸载 false:不可以卸载
     */
    public boolean canUninstallApp(String packageName, ItemInfo2 iteminfo) {
        if (packageName == null) {
            return false;
        }
        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
        // In demo mode, demo packages are protected; which prefix applies depends on the
        // environment's demo-package setting.
        if (environmentManager.isDemoMode()) {
            if (environmentManager.useVivoDemoPackage()) {
                if (packageName.startsWith("com.vivo.newfeaturedemo.")) {
                    return false;
                }
            } else {
                if (packageName.startsWith("com.android.newfeaturedemo.")) {
                    return false;
                }
            }
        }

        // 如果在禁止卸载的列表中,则不能卸载
        if (isInDisableUninstallList(packageName)) {
            return false;
        }

        // 如果存在Whitelist数据中，则不能卸载
        if (isInUninstallList(packageName)) {
            return false;
        }

        // 如果是设备管理应用则不能卸载
        if (DevicePolicyManagerReflection.isDeviceAdminPackage(iteminfo.getPackageName3())) {
            return false;
        }

        // 非系统应用可以卸载
        boolean isSystemApp = iteminfo.getAttribute().isSystemApp() || LauncherUtilities.isSystemApp(packageName);
        if (!isSystemApp) {
            return true;
        }

        // 已被禁用的系统应用可以卸载
        if (isSystemApp && LauncherConfig.isSysAppDisabled(packageName)) {
            return true;
        }

        boolean canUninstall = false;
        // 支持卸载系统应用且Feature开关打开时，才检查自定义卸载名单
        if (supportUninstallSysApp && isUninstallSwitchOn()) {
            // 系统应用需再判断是否在应用卸载自定义名单中
            if (isSystemApp) {
                canUninstall = uninstallList.contains(packageName);
            }
        }

        // Membership in the list from getUninstalledSystemApps grants uninstall even when the
        // custom-list step left false.
        if (isSystemApp && isInVivoUninstallList(packageName)) {
            canUninstall = true;
            Logger.d(TAG, "vivoUninstallSysApps true packageName:" + packageName);
        }
        return canUninstall;
    }

    /**
     * 检查应用是否在vivo可卸载列表中
     *
     * @param packageName 包名
     * @return true:在卸载列表中，false:不在卸载列表中
     */
    public boolean isInVivoUninstallList(String packageName) {
        // A null list triggers a reload on each call; an empty or null package name always answers
        // false.
        if (vivoUninstallList == null) {
            loadVivoUninstallList();
        }
        return !TextUtils.isEmpty(packageName) && vivoUninstallList != null && vivoUninstallList.contains(packageName);
    }

    /**
     * 根据Sdk版本获取可卸载自定义应用名单
     */
    public final void initUninstallList() {
        // Replaces the list as a whole; loadSysCustomApps always returns a list and never null, so
        // the size log cannot fail.
        uninstallList = UninstallSystemAppHelper.loadSysCustomApps();
        Logger.d(TAG, "uninstall list size : " + uninstallList.size());
    }
}
