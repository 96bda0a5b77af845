/*
 * Calls hidden PackageManager methods by reflection for update state, per-user uid, install,
 * uninstall and data about custom system apps. Each method resolves the class and method again on
 * every call, logs any failure and returns a fallback: an empty list, false or 0, or nothing for
 * the two delete calls. Some fallbacks look the same as real results, so callers can't always tell
 * a failure from a genuine answer.
 */
package compat.reflection;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import log2.Logger;

public class PackageManagerReflection {
    /**
     * getUpdatingPackages
     */
    public static List<String> getUpdatingPackages(PackageManager manager) {
        // Starts as an empty list, so a failed call returns empty rather than null; a null
        // returned by the invoked method is still passed through.
        List<String> updatingPackages = new ArrayList<>();
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("getUpdatingPackages");
            updatingPackages = (List<String>) method.invoke(manager);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "getUpdatingPackages", e);
        }
        return updatingPackages;
    }

    /**
     * isPackageUpdating
     */
    public static boolean isPackageUpdating(PackageManager manager, String packageName) {
        boolean packageUpdating = false;
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("isPackageUpdating", String.class);
            // Casting the result to boolean unboxes it; a null result throws, is caught, and
            // leaves false.
            packageUpdating = (boolean) method.invoke(manager, packageName);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "getUpdatingPackages", e);
        }
        return packageUpdating;
    }

    /**
     * getPackageUidAsUser
     */
    public static int getPackageUidAsUser(PackageManager manager,  String packageName, int userId) {
        // Returns 0 on failure; 0 is also a real uid, so a zero result proves neither success nor
        // failure.
        int packageUid = 0;
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("getPackageUidAsUser", String.class, int.class);
            packageUid = (int) method.invoke(manager, packageName, userId);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "getPackageUidAsUser", e);
        }
        return packageUid;
    }

    /**
     * deletePackage
     */
    public static void deletePackage(PackageManager manager, String packageName,
                                     IPackageDeleteObserver observer, int flag) {
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);
            // The outcome of a successful call arrives through observer; when the lookup fails,
            // the observer is not called and only the log records it.
            method.invoke(manager, packageName, observer, flag);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "deletePackage", e);
        }
    }

    /**
     * installExistingPackageAsUser
     */
    public static int installExistingPackageAsUser(PackageManager manager, String packageName, int userId) {
        // The result code starts at 0 and is returned unchanged on failure; the meaning of any
        // other code comes from the platform.
        int resultCode = 0;
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("installExistingPackageAsUser", String.class, int.class);
            resultCode = (int) method.invoke(manager, packageName, userId);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "installExistingPackageAsUser", e);
        }
        return resultCode;
    }

    /**
     * 获取已卸载的系统应用列表
     */
    public static List<String> getUninstalledSystemApps(PackageManager manager) {
        // Empty list on failure, so "no uninstalled system apps" and "call unavailable" look the
        // same to callers.
        List<String> uninstalledSysApps = new ArrayList<String>();
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            Method method = aClass.getMethod("getVivoUninstallSysApps");
            uninstalledSysApps = (List<String>)method.invoke(manager);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "getVivoUninstallSysApps",e);
        }
        return uninstalledSysApps;
    }

    /**
     * deletePackageAsUser
     */
    public static void deletePackageAsUser(PackageManager manager, String packageName,
                                           IPackageDeleteObserver observer, int flags, int userId) {
        try {
            Class aClass = Class.forName("android.content.pm.PackageManager");
            // The four-argument overload adds the target userId after flags.
            Method method = aClass.getMethod("deletePackageAsUser",
                    String.class, IPackageDeleteObserver.class, int.class, int.class);
            method.invoke(manager, packageName, observer, flags, userId);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "deletePackageAsUser", e);
        }
    }

    /**
     * 获取自定义系统应用安装标志值，失败时默认值为 1 << 29
     * @return int
     */
    public static int getInstallCustomSystemFlag() {
        // Fallback when the field can't be read: 1 << 29 = 536870912, the value with only bit 29
        // set.
        int defaultValue = 1 << 29;
        int resultConstants = defaultValue;
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageManager");
            Field field = aClass.getDeclaredField("INSTALL_FROM_VIVO_CUSTOM_SYS_APP");
            // The field is static, so the object passed to get has no effect; any failure,
            // including a missing field, keeps the default.
            resultConstants = (Integer) field.get(aClass);
        }  catch (Exception e) {
            Logger.errorWithThrowable("PackageManagerReflection", "getInstallCustomSystemFlag",e);
        }
        return resultConstants;
    }
}
