/*
 * Reads normal and hidden app lists from the package manager by reflection on its
 * getAllHiddenApplications method, and starts hidden apps through its startHiddenAppActivityAsUser
 * method. Each loader returns an empty list when the reflective lookup or call fails, so the map
 * builders that use them simply get fewer entries. The two map builders merge both lists, keyed
 * either by uid or by a package name with a group suffix.
 */
package app.hide;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.evmerel.launcher2.LauncherApplication;

import app.clone.CloneAppManager;
import app.util3.TraceHelper;
import sysutil.SystemServices;
import log2.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 隐私应用帮助类
 */
public class HideAppsHelper {
    public HideAppsHelper() {
    }

    /**
     * 获取隐藏应用和正常应用集合
     */
    public static HashMap<Integer, String> getUidToPackageMap() {
        // Hidden apps are added second, so a uid present in both lists keeps the hidden app's
        // package name.
        HashMap<Integer, String> packageUidMaps = new HashMap<Integer, String>();
        List<ApplicationInfo> normalApplications = loadNormalApps();
        List<ApplicationInfo> hideApplications = loadHiddenApps();
        for (ApplicationInfo app : normalApplications) {
            packageUidMaps.put(app.uid, app.packageName);
        }

        for (ApplicationInfo app : hideApplications) {
            packageUidMaps.put(app.uid, app.packageName);
        }

        return packageUidMaps;
    }

    /**
     * 获取应用列表
     */
    public static List<ApplicationInfo> loadHiddenApps() {
        List packs = new ArrayList();
        PackageManager pm = SystemServices.getPackageManager();

        try {
            Method method = pm.getClass().getDeclaredMethod("getAllHiddenApplications", new Class[]{Integer.TYPE});
            method.setAccessible(true);
            Method method2 = pm.getClass().getDeclaredMethod("getAllHiddenApplications", new Class[]{Integer.TYPE, Integer.TYPE});
            // The two-argument overload is called with 14 and the application's clone user id, and
            // its unchecked result is returned as is.
            packs = (List)method2.invoke(pm, new Object[]{14, CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance())});
        } catch (Exception e) {
            Logger.e("HideAppsHelper", "loadHideApps exception:", e);
        }

        return (List)packs;
    }

    public static HashMap<String, Integer> getHideAppPackageMap() {
        TraceHelper.instance.beginTraceWithResult("loadHideAppsList");
        HashMap<String, Integer> hideAppPkgs = new HashMap();
        List<ApplicationInfo> normalApplications = loadNormalApps();
        List<ApplicationInfo> hideApplications = loadHiddenApps();
        Iterator defaultIter = normalApplications.iterator();

        while(defaultIter.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)defaultIter.next();
            // The key is the package name with the group number appended as text: pkg becomes
            // pkg30 for normal apps and pkg31 for hidden ones, so one package can appear in both
            // groups.
            hideAppPkgs.put(app.packageName + 30, 30);
        }

        defaultIter = hideApplications.iterator();

        while(defaultIter.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)defaultIter.next();
            hideAppPkgs.put(app.packageName + 31, 31);
        }

        TraceHelper.instance.endTraceInstance();
        Logger.d("HideAppsHelper", "loadHideAppsList hideAppPkgs:" + hideAppPkgs.size());
        return hideAppPkgs;
    }

    /**
     * 从PackageManager获取正常应用
     */
    public static List<ApplicationInfo> loadNormalApps() {
        List packs = new ArrayList();
        PackageManager pm = SystemServices.getPackageManager();

        try {
            Method getHiddensMethod = pm.getClass().getDeclaredMethod("getAllHiddenApplications", new Class[]{Integer.TYPE});
            getHiddensMethod.setAccessible(true);
            // The one-argument overload is called with 14; any failure leaves the list empty.
            packs = (List)getHiddensMethod.invoke(pm, new Object[]{14});
        } catch (Exception e) {
            Logger.e("HideAppsHelper", "loadNormalApps exception:", e);
        }

        return (List)packs;
    }

    /**
     * 启动隐藏应用
     */
    public static void startHideApp(Intent intent, UserHandle user) {
        Logger.d("HideAppsHelper", "startHideApp user:" + user + ", intent: " + intent);
        PackageManager pm = SystemServices.getPackageManager();

        try {
            Method startHiddenAppActivityAsUser = pm.getClass().getDeclaredMethod("startHiddenAppActivityAsUser", new Class[]{Intent.class, UserHandle.class});
            startHiddenAppActivityAsUser.setAccessible(true);
            // Failures in lookup or launch are only logged, and the caller gets no signal that the
            // app did not start.
            startHiddenAppActivityAsUser.invoke(pm, new Object[]{intent, user});
        } catch (Exception e) {
            Logger.e("HideAppsHelper", "startHideApp exception:", e);
        }

    }
}
