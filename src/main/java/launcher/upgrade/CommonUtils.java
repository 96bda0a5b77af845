/*
 * Static device and package queries used by the upgrade flow: default-home lookup and setting,
 * battery level and charging state, network and screen state, external storage path and free
 * space, this app's version, a top-activity check, and starting activities without throwing. Many
 * helpers catch exceptions or check for null and return a fallback (empty string, -1, 0, false or
 * MEDIA_REMOVED) instead of failing. setDefaultHome uses isDefaultHome in a delayed task to repeat
 * the preference when this launcher was the target. AutoUpgradeManager relies on these helpers for
 * its network, screen and default-home checks.
 */
package launcher.upgrade;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.android.systemui.shared.system.ReflectionsForCompat;
import com.evmerel.launcher2.LauncherApplication;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import sysutil.SystemServices;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import log2.Logger;

public class CommonUtils {

    /**
     * Null or empty input returns false. getDefaultHomePackageName returns "" when nothing
     * resolves, and an empty name never reaches that comparison.
     */
    public static boolean isDefaultHome(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return packageName.equals(getDefaultHomePackageName());
    }

    public static String getDefaultHomePackageName() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.HOME");

        // When several home apps exist and none is preferred, resolveActivity returns the system
        // chooser activity, so the returned package is the chooser's rather than any home app's.
        ResolveInfo resolveInfo = SystemServices.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            Logger.debug("Launcher.CommonUtils", "getDefaultHomePackageName: resolveInfo is null");
            return "";
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null) {
            Logger.debug("Launcher.CommonUtils", "getDefaultHomePackageName: activityInfo is null");
            return "";
        }
        return activityInfo.packageName;
    }

    public static int getBatteryLevel(Context context) {
        int batteryLevel = -1;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Context applicationContext = context.getApplicationContext();
        // With a null receiver, registerReceiver only returns the current sticky battery broadcast
        // and registers nothing, so there is nothing to unregister.
        Intent batteryIntent = applicationContext.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
        if (null == batteryIntent) {
            return batteryLevel;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Scales level to a percent of scale. Example: level 45 with scale 50 gives 90. A missing
        // level extra gives 0, and a missing intent gives -1.
        batteryLevel = (level * 100 / scale);

        return batteryLevel;
    }

    public static String getSdcardPath() {
        File file = android.os.Environment.getExternalStorageDirectory();
        String filePath = file.getAbsolutePath();
        return filePath;
    }

    /**
     * Returns a value in the inclusive range low to high, or low when high is not above low.
     * Example: 10 and 20 give nextInt(11) + 10, so 10 through 20. A span wider than
     * Integer.MAX_VALUE overflows high - low + 1, and nextInt then throws.
     */
    public static int randomIntFast(int low, int high) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Random random = new Random(elapsedRealtime);
        if (high <= low) {
            return low;
        }
        return random.nextInt(high - low + 1) + low;
    }

    /**
     * Same inclusive range and same low-return rule as randomIntFast, but seeded from the high 64
     * bits of a random UUID.
     */
    public static int randomIntSecure(int low, int high) {
        long uuidHigh = UUID.randomUUID().getMostSignificantBits();
        Random random = new Random(uuidHigh);
        if (high <= low) {
            return low;
        }
        return random.nextInt(high - low + 1) + low;
    }

    public static long getSdcardAvailableSize() {
        try {
            StatFs statFs = new StatFs(getSdcardPath());
            long blockSize = statFs.getBlockSize();
            // Forty blocks are held back from the free count. Example: 4096-byte blocks with 1000
            // available give 960 × 4096 = 3,932,160. Fewer than 40 free blocks give a negative
            // size. Any exception gives -1.
            long availableBlocks = statFs.getAvailableBlocks() - 40;
            Logger.debug("Launcher.CommonUtils", "getSdcardAvailableSize: BlockSize: " + blockSize + "kb,"
                    + "safe memory: " + blockSize * 40 + "kb");
            long sdcardSize = blockSize * availableBlocks;
            return sdcardSize;
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.CommonUtils", "There occured an error in getSdcardAvailableSize", e);
            return -1L;
        }
    }

    /**
     * Used to get launcher's versionCode.
     */
    public static int getVersionCode() {
        Context context = LauncherApplication.getInstance();
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if (packInfo != null) {
                versionCode = packInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.CommonUtils", "", e);
        }
        return versionCode;
    }

    /**
     * Used to get launcher's version.
     *
     * @param isCode for the versionCode or versionName.
     */
    public static String getVersion(boolean isCode) {
        String version = "";
        Context context = LauncherApplication.getInstance();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if (packInfo != null) {
                // With isCode true the code is appended to "", so 520 becomes "520". With isCode
                // false the versionName is returned, which can be null when the package does not
                // set one.
                if (isCode) {
                    version += packInfo.versionCode;
                } else {
                    version = packInfo.versionName;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.CommonUtils", "", e);
        }
        return version;
    }

    public static String getVolumeState(Context context, String path) {
        String state = Environment.MEDIA_REMOVED;
        StorageManager sm = (StorageManager) context.getApplicationContext().getSystemService(
                Context.STORAGE_SERVICE);
        try {
            // Calls a hidden StorageManager method by reflection. Any exception from that call
            // leaves MEDIA_REMOVED.
            state = (String) ReflectUtils.invokeMethod(sm, "getVolumeState", path);
        } catch (Exception e) {
            state = Environment.MEDIA_REMOVED;
        }
        return state;
    }

    // Checks whether the given activity class is the top activity of the focused task.
    public static boolean isActivityTop(Class clazz) {
        if (clazz == null) {
            Logger.warn("Launcher.CommonUtils", "isActivityTop, but class == null");
            return false;
        }
        try {
            ComponentName componentName = null;
            // Picks the root-task or the stack reflection path by platform support. Both paths
            // return false when no focused info is available.
            if (LauncherUtilities.supportsRootTask()) {
                Object taskInfo = ReflectionsForCompat.getFocusedRootTaskInfo(ActivityManager.getService());
                 if (taskInfo == null) {
                     return false;
                 }
                 componentName =ReflectionsForCompat.getRootTaskTopActivity(taskInfo);
            }else{
                Object stackInfo = ReflectionsForCompat.getFocusedStackInfo(ActivityManager.getService());
                if (stackInfo == null) {
                    return false;
                }
                componentName = ReflectionsForCompat.getStackTopActivity(stackInfo);
            }
            if (componentName == null) {
                return false;
            }
            String topClassName = componentName.getClassName();
            // Compares fully qualified names, so a class with the same simple name in another
            // package does not match. Any exception also ends in false.
            if (topClassName != null && topClassName.equals(clazz.getName())) {
                return true;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.CommonUtils", "", e);
        }
        return false;
    }

    public static boolean isCharging(Context context) {
        boolean isCharging = false;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Context applicationContext = context.getApplicationContext();
        Intent batteryIntent = applicationContext.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
        if (null == batteryIntent) {
            return isCharging;
        }

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, as does an actively charging one.
        isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

        return isCharging;
    }

    public static boolean isBatterySufficient(Context context, int batteryLowLimit) {
        int batteryLevel = getBatteryLevel(context);
        // Sufficient when above the limit, or above 20 percent while charging. Example with limit
        // 30: level 25 charging gives true, level 25 not charging gives false. Level -1 from a
        // missing battery intent gives false.
        boolean batterySufficient = (batteryLevel > batteryLowLimit) || (batteryLevel > 20 && isCharging(context));
        return batterySufficient;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;

        Context applicationContext = context.getApplicationContext();
        ConnectivityManager connMgr = (ConnectivityManager) applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // Only the CONNECTED state counts; a network that is still connecting reports
                // false.
                isNetworkConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
            }
        }

        return isNetworkConnected;
    }

    public static boolean isScreenOff(Context context) {
        return !isScreenOn(context);
    }

    public static boolean isScreenOn(Context context) {
        // Uses PowerManager.isInteractive, and isScreenOff returns its negation.
        boolean isScreenOn = ((PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE)).isInteractive();
        return isScreenOn;
    }

    // The volume state is queried, but the result is always reported as mounted.
    public static boolean checkSdcardMounted(Context context) {
        String sdPath = CommonUtils.getSdcardPath();
        CommonUtils.getVolumeState(context, sdPath);
        return true;
    }

    /**
     * Clears preferred activities for every installed home app, then registers the given component
     * as the preferred handler for MAIN with DEFAULT and HOME. After 100 ms it checks the result
     * and notifies another app.
     */
    public static void setDefaultHome(Context context, ComponentName default_home_component) {
        final PackageManager packageManager = context.getPackageManager();
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.DEFAULT");
        homeIntent.addCategory("android.intent.category.HOME");

        List<ResolveInfo> homeApps = packageManager.queryIntentActivities(homeIntent, PackageManager.GET_INTENT_FILTERS);
        int homeAppsSize = homeApps.size();
        final ComponentName[] componentNames = new ComponentName[homeAppsSize];
        Logger.debug("Launcher.CommonUtils", "size: " + homeAppsSize);



        for (int i = 0; i < homeAppsSize; i++) {
            ResolveInfo ri = homeApps.get(i);
            ActivityInfo ai = ri.activityInfo;
            // Clearing every home package first stops an earlier preferred home from overriding
            // the new preference.
            packageManager.clearPackagePreferredActivities(ai.packageName);
            componentNames[i] = new ComponentName(ai.packageName, ai.name);
            Logger.debug("Launcher.CommonUtils", "Home Launcher : " + ai.packageName);
        }

        final IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addCategory("android.intent.category.HOME");

        // componentNames lists every queried home activity, so the preference covers the full set
        // the platform would otherwise offer in its chooser.
        packageManager.addPreferredActivity(
                filter, IntentFilter.MATCH_CATEGORY_EMPTY, componentNames, default_home_component);

        Logger.debug("Launcher.CommonUtils", "set default home : " + default_home_component);

        final ComponentName component = default_home_component;
        AppExecutors.schedule(new Runnable() {

            @Override
            public void run() {
               // The preference is retried once, and only when the target belongs to this
               // launcher's package and the context's package is still not the resolved default
               // home.
               if(LauncherConstants.launcherComponent.getPackageName().equals(component.getPackageName()) ){
                    if (!isDefaultHome(context.getPackageName())) {
                        Logger.debug("Launcher.CommonUtils", "set default home failed!");
                        packageManager.addPreferredActivity(filter,
                                IntentFilter.MATCH_CATEGORY_EMPTY, componentNames,
                                component);
                    }
                }
                // notify permission app.
                Intent intent = new Intent("vivo.intent.action.update_defaultapp");
                intent.setPackage("com.vivo.permissionmanager");
                intent.putExtra("type", 1);
                intent.putExtra("packageName", component.getPackageName());
                intent.putExtra("activityName", component.getClassName());
                // The broadcast goes to a single package and names a receiver permission, so only
                // a receiver in that package holding the permission gets it. It is sent whether or
                // not the retry happened.
                context
                        .sendBroadcast(intent,
                                "com.vivo.permissionmanager.activity.defaultapp.set");
            }
        }, 100);
    }

    /**
     * Returns true only when startActivity returned without throwing. A null context or intent
     * returns false.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.debug("Launcher.CommonUtils", "startActivitySafety failed,context==null||intent==null");
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CommonUtils", "startActivitySafety failed,e.getMessage() = ", e);
        }
        return false;
    }

    public static void startDefaultLauncher(Context context) {
        try {
            // 启动默认launcher
            Intent intentTmp = new Intent("android.intent.action.MAIN");
            intentTmp.addCategory("android.intent.category.HOME");
            // FLAG_ACTIVITY_NEW_TASK is needed because callers pass a non-activity context, such
            // as the application context from AutoUpgradeManager.
            intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intentTmp);
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.CommonUtils", "startDefaultLauncher e : ", e);
        }
    }
}
