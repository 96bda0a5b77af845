/*
 * Queries device-policy owners and admins through reflection and answers two launcher questions:
 * whether a package owns a device-policy component, and whether a home-screen item may be moved.
 * isDeviceAdminPackage reads the component list held by PolicyStateChangeReceiver and does not
 * call getActiveAdmins. isMovable overrides the item's own rule when free layout is enabled.
 */
package compat.reflection;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.lang.reflect.Method;
import java.util.List;

import log2.Logger;

public class DevicePolicyManagerReflection {
    /**
     * getDeviceOwnerComponentOnAnyUser
     * @param manager DevicePolicyManager
     * @return ComponentName
     */
    public static ComponentName getDeviceOwnerComponentOnAnyUser(
            DevicePolicyManager manager) {
        // null means either that there is no owner or that reflection failed; callers can't tell
        // which.
        ComponentName componentName = null;
        try {
            Class aClass = Class.forName("android.app.admin.DevicePolicyManager");
            Method method = aClass.getMethod("getDeviceOwnerComponentOnAnyUser");
            componentName = (ComponentName) method.invoke(manager);
        } catch (Exception e) {
            Logger.errorWithThrowable("DevicePolicyManagerReflection",
                    "getDeviceOwnerComponentOnAnyUser", e);
        }
        return componentName;
    }

    /**
     * getProfileOwner
     * @param manager DevicePolicyManager
     * @return ComponentName
     */
    public static ComponentName getProfileOwner(DevicePolicyManager manager) {
        ComponentName componentName = null;
        try {
            Class aClass = Class.forName("android.app.admin.DevicePolicyManager");
            Method method = aClass.getMethod("getProfileOwner");
            componentName = (ComponentName) method.invoke(manager);
        } catch (Exception e) {
            Logger.errorWithThrowable("DevicePolicyManagerReflection", "getProfileOwner", e);
        }
        return componentName;
    }

    /**
     * getActiveAdmins
     * @param manager DevicePolicyManager
     * @return List<ComponentName>
     */
    public static List<ComponentName> getActiveAdmins(DevicePolicyManager manager) {
        // Unlike the other lookups, failures here are logged at debug level; null is returned on
        // failure and also whenever the call itself returns null.
        try {
            Class aClass = Class.forName("android.app.admin.DevicePolicyManager");
            Method method = aClass.getMethod("getActiveAdmins");
            return (List<ComponentName>) method.invoke(manager);
        } catch (Exception e) {
            Logger.debugWithThrowable("DevicePolicyManagerReflection", "getActiveAdmins", e);
        }
        return null;
    }

    /**
     * isDeviceAdminPackage
     * @param packageName String
     * @return boolean
     */
    public static boolean isDeviceAdminPackage(String packageName) {
        boolean isDeviceAdminPackage = false;
        // A null or empty package name is never an admin package; otherwise the first component
        // whose package name matches ends the scan with true.
        if (packageName != null && !packageName.isEmpty()) {
            PolicyStateChangeReceiver showAppsChangeReceiver = PolicyStateChangeReceiver.getInstance();
            List<ComponentName> list = showAppsChangeReceiver.getDevicePolicyComponents();
            if (list != null) {
                for (ComponentName componentName : list) {
                    if (packageName.equals(componentName.getPackageName())) {
                        isDeviceAdminPackage = true;
                        break;
                    }
                }
            }
        }
        return isDeviceAdminPackage;
    }

    /**
     * 判断该app是否可移动
     * @param info 信息
     * @return 可移动true,不可移动false
     */
    public static boolean isMovable(ItemInfo2 info) {
        // With free layout on, unlocked apps and every folder are movable whatever the item's own
        // flag says; locked apps and other item types fall through to info.isMovable().
        if (LauncherEnvironmentManager.getInstance().isFreeLayoutEnabled()) {
            if (info instanceof AppInfo && !((AppInfo) info).isLocked()) {
                return true;
            } else if (info instanceof FolderInfo) {
                return true;
            }
        }
        // Outside free layout, and for locked apps or non-folder items, the item's own rule
        // decides; info must not be null.
        return info.isMovable();
    }
}
