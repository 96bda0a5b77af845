/*
 * Collects the package names of system apps that may be uninstalled. loadSysCustomApps first calls
 * a hidden PackageManager method through reflection and keeps the keys of its map. Only when that
 * method does not exist does it fall back to scanApkFiles over two fixed directories, treating
 * every APK there that parses as removable. Other reflection failures, or an empty map, yield an
 * empty list rather than an exception.
 */
package app.uninstall;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import sysutil.SystemServices;

import log2.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UninstallSystemAppHelper {

    private static final String TAG = "UninstallSystemAppHelper";

    /**
     * 加载所有的自定义包
     *
     * @return 可卸载的自定义应用包名列表
     */
    public static ArrayList<String> loadSysCustomApps() {

        ArrayList<String> customApkList = new ArrayList<>();
        try {
            Class<?> pm = Class.forName("android.content.pm.PackageManager");
            Method method = pm.getMethod("getUninstallSysAppMap");
            // The hidden method is invoked on the system PackageManager instance; only the map
            // keys, the package names, are kept and the values are dropped.
            Map<String, String> appPackageMap = (Map<String, String>) method.invoke(SystemServices.getPackageManager());
            if (appPackageMap != null && appPackageMap.size() > 0) {
                Set<String> keys = appPackageMap.keySet();
                customApkList.addAll(keys);
            } else {
                Logger.d(TAG, "not support uninstall sys app or uninstallable app is none!");
            }
        } catch (ClassNotFoundException e) {
            Logger.dt(TAG, "loadSysCustomApks ClassNotFoundException : ", e);
        } catch (NoSuchMethodException e) {
            Logger.dt(TAG, "loadSysCustomApks NoSuchMethodException : ", e);
            // 找不到getUninstallSysAppMap()接口时，改为扫描自定义应用目录，
            // 目录中的应用都认为是可以被卸载的应用
            customApkList.clear();
            File custAppDir = new File("/system/custom/app");
            File custPrivAppDir = new File("/system/custom/priv-app");
            UninstallSystemAppHelper.scanApkFiles(custAppDir, customApkList);
            UninstallSystemAppHelper.scanApkFiles(custPrivAppDir, customApkList);
        } catch (IllegalAccessException e) {
            Logger.dt(TAG, "loadSysCustomApks IllegalAccessException : ", e);
        } catch (InvocationTargetException e) {
            Logger.dt(TAG, "loadSysCustomApks InvocationTargetException : ", e);
        }
        return customApkList;

    }


    /**
     * 扫描文件夹的包名
     * @param fileDir 文件位置
     * @param customApkList 新包集
     */
    public static void scanApkFiles(File fileDir, ArrayList<String> customApkList) {
        // Recursive: a file is parsed only when its name ends in ".apk" in any letter case, so
        // Foo.APK qualifies; a directory is descended into unless it is hidden.
        if (fileDir.isFile()) {
            String fileName = fileDir.getName();
            if (fileName.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                String apkFilePath = fileDir.getAbsolutePath();
                PackageInfo packageInfo = null;
                PackageManager pm = SystemServices.getPackageManager();
                if (pm != null) {
                    try {
                        // getPackageArchiveInfo gives null for a file that does not parse as a
                        // package, and a throw is logged, so either way the file contributes
                        // nothing.
                        packageInfo = pm.getPackageArchiveInfo(apkFilePath, 0);
                    } catch (Exception e) {
                        Logger.et(TAG, "scanApkFiles apkFilePath:" + apkFilePath, e);
                    }
                }

                // 当获取相应的包信息时，说明该文件包含了一个APK文件的内容，否则，就仅仅是一个普通的文件而已；
                if (packageInfo != null) {
                    customApkList.add(packageInfo.packageName);
                } else {
                    Logger.d(TAG, "scanApkFiles-->packageInfo is null. " + fileName);
                }
            }
        } else {
            // A missing path is neither a file nor a listable directory, so listFiles yields null
            // and the call adds nothing.
            File[] subFiles = fileDir.listFiles();
            if (!fileDir.isHidden() && subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    scanApkFiles(subFile, customApkList);
                }
            }
        }

    }
}
