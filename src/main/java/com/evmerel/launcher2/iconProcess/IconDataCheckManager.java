/*
 * Runs a nightly self-check of the launcher's app icons and its favorites database, driven by the
 * minute time-tick broadcast. On ticks at 2:00, 3:00 and 4:00 it queues background tasks that
 * reset the per-day flags when the date has changed, run the icon comparison and the database
 * scan, and then try to kill the process. Both checks run only while the keyguard is locked; each
 * records a "true" flag in shared preferences when it finishes, so it runs at most once per day.
 * Any problem found is reported through the data-report helper and sets needKillProcess, which the
 * delayed kill task reads.
 */
package com.evmerel.launcher2.iconProcess;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.os.Process;

import com.evmerel.launcher2.LauncherApplication;
import app.clone.CloneAppManager;
import com.evmerel.launcher2.data.ItemKey;
import com.evmerel.launcher2.data.ItemRepository;
import com.evmerel.launcher2.data.info.AppItemInfo;
import com.evmerel.launcher2.data.list.ItemList;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.launcherapps.LauncherAppsHelper;
import com.evmerel.launcher2.environment.compat.user.UserProfile;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.util.AppUtil;
import com.evmerel.launcher2.util.CommonUtil;
import com.evmerel.launcher2.util.PrefsUtil;
import com.evmerel.launcher2.util.device.DeviceStateUtil;
import com.evmerel.launcher2.util.log.LogUtil2;
import com.evmerel.launcher2.util.task.BackgroundTaskHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton broadcast receiver; the registered instance is sInstance, so getInstance must be
 * called before registerTimeReceiver for the receiver to be registered.
 */
public class IconDataCheckManager extends BroadcastReceiver {
    private static final String TAG = "Launcher.IconDataCheckManager";

    /**
     * Lazily created in getInstance; also the object that registerTimeReceiver and
     * unregisterTimeReceiver pass to the context.
     */
    static IconDataCheckManager sInstance;

    /**
     * Preference key holding the "month_day" string of the last day the flags were reset; compared
     * with getDateOrTime(0).
     */
    private String dateKey = "iconcheckdate";
    /**
     * Preference key whose value "true" means the icon miss/more check already finished today;
     * reset to "false" on a new day.
     */
    private String missMoreCheckKey = "iconcheckmissmorecheck";
    /**
     * Preference key whose value "true" means the database scan already finished today.
     */
    private String databaseCheckKey = "iconcheckdatabasecheck";

    /**
     * Set by either check when it finds missing, extra, duplicate or inconsistent data; read and
     * cleared by killSelfIfNeeded. It is plain instance state shared by the background tasks.
     */
    private boolean needKillProcess = false;

    /**
     * Background task for the icon check; skips the work when today's flag is already "true". An
     * absent preference reads as "NULL", which is not "true", so the check runs.
     */
    private Runnable missMoreCheckRunnable = new Runnable() {
        @Override
        public void run() {
            String missMoreFlag = getPrefValue(missMoreCheckKey);
            if (missMoreFlag.equals("true")) {
                LogUtil2.debug(TAG, "mIconMissAndMoreCheckRunnable missMoreFlag is true , so return");
                return;
            }
            checkIconMissAndMore();
        }
    };

    /**
     * Background task for the database scan, gated by its own daily flag in the same way as the
     * icon check.
     */
    private Runnable databaseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            String databaseFlag = getPrefValue(databaseCheckKey);
            if (databaseFlag.equals("true")) {
                LogUtil2.debug(TAG, "mDataBaseCheckRunnable databaseFlag is true , so return");
                return;
            }
            checkDataBase();
        }
    };

    private Context context;
    private final SharedPreferences prefs;
    /**
     * Uses the application context rather than a caller's context, so the singleton holds no
     * activity reference.
     */
    public IconDataCheckManager() {
        context = LauncherApplication.getAppContext();
        prefs = PrefsUtil.getSharedPreferences(context);
    }
    /**
     * Builds "month_day" for type 0 and "hour_minute" for type 1 from the current local time,
     * without zero padding; any other type gives "". Example: 7 March at 02:00 gives "3_7" and
     * "2_0".
     */
    private String getDateOrTime(int type) {
        String showData = "";
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to get January as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        switch (type) {
            case 0:
                showData = month + "_" + day;
                break;
            case 1:
                showData = hour + "_" + minute;
                break;
        }
        return showData;
    }

    /**
     * Fills the given map with the launchable activities of the clone user profile, keyed by
     * flattened short component name. The map is cleared first, and it stays empty when there is
     * no clone profile.
     */
    private void collectCloneApps(HashMap<String, LauncherActivityInfo> launcherCloneApps) {
        launcherCloneApps.clear();
        UserProfile cloneUserProfile = CloneAppManager.getInstance().getCloneUserProfile();
        if (cloneUserProfile != null) {
            LauncherAppsHelper launcherAppsHelper = LauncherAppsHelper.getInstance(LauncherApplication
                    .getAppContext());
            List<LauncherActivityInfo> infos = launcherAppsHelper.getActivityList(null,
                    cloneUserProfile);
            HashMap<String, Integer> hideAppPkgs = HideAppsManager.getInstance().getHideAppPkgs();

            if (infos != null && !infos.isEmpty()) {
                for (int i = 0; i < infos.size(); i++) {
                    LauncherActivityInfo info = infos.get(i);
                    ComponentName componentName = info.getComponentName();
                    // Hidden clone apps are looked up under the package name with 31 appended, and
                    // skipped only when the stored flag is also 31.
                    if (hideAppPkgs.containsKey(componentName.getPackageName() + 31)) {
                        int flag = hideAppPkgs.get(componentName.getPackageName() + 31);

                        if (flag == 31) {
                            LogUtil2.debug(TAG, "This clone app is in hide list, return.");
                            continue;
                        }
                    }

                    // The key format matches the one checkIconMissAndMore uses for launcher items,
                    // which is what lets the two maps be compared by key.
                    launcherCloneApps.put(componentName.flattenToShortString(), info);
                }
            }
        }
    }

    /**
     * Fills launcherApps with the launchable activities of the current user, skipping smart icons
     * that must stay hidden and apps in the hide list. As a side effect it removes every found
     * activity that AppUtil marks as a checked system app from mCheckingSysApps, so what remains
     * in that list afterwards is the set of checked system apps that are not launchable.
     */
    private void collectSystemApps(
            HashMap<String, LauncherActivityInfo> launcherApps,
            ArrayList<ComponentName> mCheckingSysApps) {
        launcherApps.clear();
        UserProfile userProfile = UserProfile.myUserProfile();
        if (userProfile != null) {
            LauncherAppsHelper launcherAppsHelper = LauncherAppsHelper.getInstance(LauncherApplication
                    .getAppContext());
            List<LauncherActivityInfo> appActivities = launcherAppsHelper.getActivityList(null,
                    userProfile);
            HashMap<String, Integer> hideAppPkgs = HideAppsManager.getInstance().getHideAppPkgs();

            if (appActivities != null && !appActivities.isEmpty()) {
                for (int i = 0; i < appActivities.size(); i++) {
                    LauncherActivityInfo info = appActivities.get(i);
                    ComponentName componentName = info.getComponentName();
                    if (componentName == null) {
                        continue;
                    }
                    if (SmartShowIconManager.getInstance().shouldHideSmartIcon(context, componentName.getPackageName(),
                            userProfile)) {
                        LogUtil2.debug(TAG, "This app is smart icon, but need hide.");
                        continue;
                    }
                    // Main-profile hidden apps use the suffix 30, mirroring the 31 suffix used for
                    // clone apps.
                    if (hideAppPkgs.containsKey(componentName.getPackageName() + 30)) {
                        int flag = hideAppPkgs.get(componentName.getPackageName() + 30);

                        if (flag == 30) {
                            LogUtil2.debug(TAG, "This app is in hide list, return.");
                            continue;
                        }
                    }

                    launcherApps.put(componentName.flattenToShortString(), info);
                    // Removal happens only for apps actually present, so the caller's list shrinks
                    // to the missing ones.
                    if (AppUtil.isCheckSysApp(componentName)) {
                        mCheckingSysApps.remove(componentName);
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two threads from each creating
     * one.
     */
    public static IconDataCheckManager getInstance() {
        if (sInstance == null) {
            synchronized (IconDataCheckManager.class) {
                if (sInstance == null) {
                    sInstance = new IconDataCheckManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Called every minute but acts only at exactly 2:00, 3:00 or 4:00 and only when the feature
     * config enables icon data checks. Because each check leaves its flag unset when the keyguard
     * is unlocked, a check skipped at 2:00 is retried at 3:00 and 4:00.
     */
    private void checkOnTimeTick() {
        final String date = getDateOrTime(0);
        String time = getDateOrTime(1);
        LogUtil2.debug(TAG, "date:" + date + ", time:" + time);
        // The time strings are unpadded, so "2_0" is what getDateOrTime produces at 02:00; a
        // padded form such as "02_00" would never match.
        if (!(time.equals("2_0") || time.equals("3_0") || time.equals("4_0"))) {
            return;
        }

        if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isIconDataCheckEnable()) {
            LogUtil2.debug(TAG, " the iconDataCheckEnable is false , so return !");
            return;
        }
        //日期不一样，重置检测标记为false
        BackgroundTaskHelper.execute(new Runnable() {
            @Override
            public void run() {
                String dateFromsharedPrf = getPrefValue(dateKey);
                if (dateFromsharedPrf.equals(date)) {
                    LogUtil2.debug(TAG, " the date and sp date is same , so return !");
                    return;
                }
                setCheckFlags(date, "false", "false");
            }
        });
        //missMoreFlag为false，则执行miss more检测
        BackgroundTaskHelper.execute(missMoreCheckRunnable);
        BackgroundTaskHelper.execute(databaseCheckRunnable);
        // The kill attempt is scheduled 50 ms later and acts only if needKillProcess is set by the
        // time it runs.
        BackgroundTaskHelper.executeDelayed(new Runnable() {
            @Override
            public void run() {
                killSelfIfNeeded();
            }
        }, 50L);
    }

    private void reportDataBaseError() {
        // Reports with an empty package name and code 5, the code used for every inconsistency
        // found by the database scan except duplicates.
        VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData("" , 5 , "0");
    }

    /**
     * Returns the string "NULL" when the key was never written, so callers can compare with equals
     * without a null check.
     */
    public String getPrefValue(String key) {
        return prefs.getString(key, "NULL");
    }

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered at run time, which is why
     * registration is done here in code. A failed registration is logged instead of thrown.
     */
    public void registerTimeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            if (sInstance != null) {
                context.registerReceiver(sInstance, filter);
            }
        } catch (IllegalArgumentException e) {
            LogUtil2.error(TAG, "registReceiver e: " + e);
        }
    }

    /**
     * Null arguments leave the matching preference unchanged, so each check can set only its own
     * flag. commit writes synchronously on the calling thread, which here is a background task.
     */
    public void setCheckFlags(String data, String missMoreFlag, String databaseFlag) {
        SharedPreferences.Editor editor = prefs.edit();
        if (data != null) {
            editor.putString(dateKey, data);
        }
        if (missMoreFlag != null) {
            editor.putString(missMoreCheckKey, missMoreFlag);
        }
        if (databaseFlag != null) {
            editor.putString(databaseCheckKey, databaseFlag);
        }
        editor.commit();
    }

    /**
     * 上报丢失的系统应用
     */
    public void reportMissSysApps(ArrayList<ComponentName> lostSysApps) {
        // Sends one report with code 1 per component left in the list, using its package name.
        for (ComponentName componentName : lostSysApps) {
            LogUtil2.debug(TAG, "collectMissSysApp componentName:" + componentName.getClassName());
            VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData(componentName.getPackageName() ,1 , "0");
        }
    }

    /**
     * 上报丢失的应用
     */
    public void reportLostApps(HashMap<String, LauncherActivityInfo> pmLostItems,
            HashMap<String, LauncherActivityInfo> pmLostCloneItems) {
        // Main-profile entries are reported with code 2 and "0", clone-profile entries with code 2
        // and "1"; entries with no info or component are skipped.
        if (pmLostItems.size() > 0) {
            for (Map.Entry<String, LauncherActivityInfo> entry : pmLostItems.entrySet()) {
                LauncherActivityInfo info = entry.getValue();
                if (info != null && info.getComponentName() != null) {
                    VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData(
                            info.getComponentName().getPackageName() , 2 , "0");
                }
            }
        }
        if (pmLostCloneItems.size() > 0) {
            for (Map.Entry<String, LauncherActivityInfo> entry : pmLostCloneItems.entrySet()) {
                LauncherActivityInfo info = entry.getValue();
                if (info != null && info.getComponentName() != null) {
                    VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData(
                            info.getComponentName().getPackageName() , 2 , "1");
                }
            }
        }
    }

    /**
     * An IllegalArgumentException, thrown when the receiver is not registered, is caught and
     * logged.
     */
    public void unregisterTimeReceiver() {
        if (sInstance != null) {
            try {
                context.unregisterReceiver(sInstance);
                LogUtil2.info(TAG, "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                LogUtil2.error(TAG, "unregistReceiver failed.");
            }
        } else {
            LogUtil2.info(TAG, "unregistReceiver failed because mInstance is null", true);
        }
    }

    /**
     * 上报桌面多的图标
     */
    public void reportMoreApps(HashMap<String, AppItemInfo> cachePMLauncherApps,
            HashMap<String, AppItemInfo> cachePMLauncherCloneApps) {
        // Reports launcher icons that have no matching launchable activity with code 4, using "0"
        // for main-profile and "1" for clone items; items without a package name are skipped.
        if (cachePMLauncherApps.size() > 0) {
            for (Map.Entry<String, AppItemInfo> packageNames : cachePMLauncherApps.entrySet()) {
                AppItemInfo info = packageNames.getValue();
                LogUtil2.debug(TAG, "collectMoreApp ,launcherApps info:" + info);
                if (info.getPackageName() != null) {
                    VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData(info.getPackageName() , 4, "0");
                }
            }
        }
        if (cachePMLauncherCloneApps.size() > 0) {
            for (Map.Entry<String, AppItemInfo> packageNames : cachePMLauncherCloneApps
                    .entrySet()) {
                AppItemInfo info = packageNames.getValue();
                LogUtil2.debug(TAG, "collectMoreApp ,launcherCloneApps info:" + info);
                if (info.getPackageName() != null) {
                    VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData(info.getPackageName() , 4, "1");
                }
            }
        }
    }

    /**
     * Compares launchable activities from the package manager with the app items the launcher
     * holds, per profile, by component key. Matching keys are removed from both sides, so
     * leftovers on the package-manager side are apps the launcher lacks and leftovers on the
     * launcher side are extra icons. Example: package manager A, B and launcher B, C leave A as
     * lost and C as extra. Either case sets needKillProcess.
     */
    public void checkIconMissAndMore() {
        // Returning here leaves the daily flag unset, so the check can run on a later qualifying
        // tick.
        if (!isKeyguardLocked2()) {
            LogUtil2.debug(TAG, "checkIconMissAndMore the keyguard is not locked");
            return;
        }
        LogUtil2.debug(TAG, "checkIconMissAndMore start=========================");
        HashMap<String, LauncherActivityInfo> cachePmAllApps = new HashMap<>();//pms存的全部应用
        HashMap<String, LauncherActivityInfo> cachePmAllCloneApps = new HashMap<>();//pms存的全部分身应用
        HashMap<String, AppItemInfo> cacheLauncherAllApps = new HashMap<>();//桌面的全部应用
        HashMap<String, AppItemInfo> cacheLauncherAllCloneApps = new HashMap<>();//桌面的全部分身应用
        // Starts as the full list of system apps to check; collectSystemApps removes the ones it
        // finds.
        ArrayList<ComponentName> checkSysApps = AppUtil.getCheckSysApps();
        ArrayList<ComponentName> hideApps = new ArrayList<ComponentName>();
        HashMap<String, Integer> hideAppPkgs = HideAppsManager.getInstance().getHideAppPkgs();
        LogUtil2.debug(TAG,
                "checkIconMissAndMore hideAppPkgs size:" + (hideAppPkgs == null ? 0 : hideAppPkgs.size()));

        collectSystemApps(cachePmAllApps, checkSysApps);
        collectCloneApps(cachePmAllCloneApps);
        //收集桌面上的图标
        ItemList<AppItemInfo> itemInfos = ItemRepository.getInstance(context).getAllAppItems();
        int appItemCount = itemInfos.size();

        // Item type 30 holds main-profile apps and 31 clone apps, matching the suffixes used by
        // the hide list; other item types are not compared.
        for (int i = 0; i < appItemCount; i++) {
            AppItemInfo itemInfo = itemInfos.get(i);
            if (itemInfo != null) {
                ComponentName componentName = itemInfo.getLaunchInfo().getComponentName();
                if (itemInfo.getItemType() == 30) {
                    if (componentName != null) {
                        cacheLauncherAllApps.put(componentName.flattenToShortString(), itemInfo);
                    }
                } else if (itemInfo.getItemType() == 31) {
                    if (componentName != null) {
                        cacheLauncherAllCloneApps.put(componentName.flattenToShortString(), itemInfo);
                    }

                }
            }
        }

        //将pms存的应用和launcher存的应用去比较
        if (cachePmAllApps.size() > 0) {
            // Removal goes through the iterator so the map can be changed while it is being walked
            // without a ConcurrentModificationException.
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator = cachePmAllApps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LauncherActivityInfo> entry = iterator.next();
                String key = entry.getKey();
                //如果能在launcher存的应用能找到，则删除
                if (cacheLauncherAllApps.containsKey(key)) {
                    AppItemInfo appItemInfo = cacheLauncherAllApps.get(key);
                    LogUtil2.info(TAG, "can find in pm and launcher after bind items, package name is: " + appItemInfo.getPackageName()+ " title:" + appItemInfo.getTitle(), true);
                    iterator.remove();
                    // Removing the key from the launcher map too is what leaves only the extra
                    // launcher icons behind after the loop.
                    cacheLauncherAllApps.remove(key);
                }
            }
        }

        if (cachePmAllCloneApps.size() > 0) {
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator = cachePmAllCloneApps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LauncherActivityInfo> entry = iterator.next();
                String key = entry.getKey();
                //如果能在launcher存的应用能找到，则删除
                if (cacheLauncherAllCloneApps.containsKey(key)) {
                    AppItemInfo appItemInfo = cacheLauncherAllCloneApps.get(key);
                    LogUtil2.info(TAG, "clone app, can find in pm and launcher after bind items, package name is: "
                            + appItemInfo.getPackageName()+ " title:" + appItemInfo.getTitle(), true);
                    iterator.remove();
                    cacheLauncherAllCloneApps.remove(key);
                }
            }
        }

        LogUtil2.debug(TAG, " pmsApps size is " + cachePmAllApps.size());
        LogUtil2.debug(TAG, " pmsCloneApps size is " + cachePmAllCloneApps.size());
        LogUtil2.debug(TAG, " launcherApps size is " + cacheLauncherAllApps.size());
        LogUtil2.debug(TAG, " launcherCloneApps size is " + cacheLauncherAllCloneApps.size());
        LogUtil2.debug(TAG, " checkSysApps size is " + checkSysApps.size());
        LogUtil2.debug(TAG, " hideApps size is " + hideApps.size());

        //桌面图标丢失
        if (cachePmAllApps.size() > 0 || cachePmAllCloneApps.size() > 0) {
            LogUtil2.debug(TAG, "launcher lose apps , apps size is " + cachePmAllApps.size() +
                    ", clone apps size is :" + cachePmAllCloneApps.size());
            reportLostApps(cachePmAllApps, cachePmAllCloneApps);
            needKillProcess = true;
        }

        //桌面上有更多
        if (cacheLauncherAllApps.size() > 0 || cacheLauncherAllCloneApps.size() > 0) {
            LogUtil2.debug(TAG, "launcher has more apps , apps size is " + cacheLauncherAllApps.size()
                    + ", clone apps size is :" + cacheLauncherAllCloneApps.size());
            reportMoreApps(cacheLauncherAllApps, cacheLauncherAllCloneApps);
            needKillProcess = true;
        }

        //系统应用丢失
        if (checkSysApps.size() > 0) {
            LogUtil2.debug(TAG, "the system lose system apps, apps size is " + checkSysApps.size());
            reportMissSysApps(checkSysApps);
        }
        LogUtil2.debug(TAG, "checkIconMissAndMore end=========================");
        // Marks the icon check as done for today, whatever was found.
        setCheckFlags(null, "true", null);
    }


    /**
     * Scans every row of the favorites table and validates it: profile id against item type,
     * duplicate app entries, an undefined container, and cell coordinates against the grid size.
     * Each fault is reported and sets needKillProcess. Any exception during the scan is logged,
     * and the daily flag is still set to "true" afterwards.
     */
    public void checkDataBase() {
        if (!isKeyguardLocked2()) {
            LogUtil2.debug(TAG, "checkDataBase the keyguard is not locked");
            return;
        }
        LogUtil2.debug(TAG, "checkDataBase start=========================");

        // Grid width and height, used as exclusive upper bounds for workspace cells.
        int[] cellXY = CommonUtil.getCellCounts(context);
        Integer maxCellX = cellXY[0];
        Integer maxCellY = cellXY[1];
        LogUtil2.debug(TAG, "checkDataBase cellX:" + maxCellX + ",cellY:" + maxCellY);
        Cursor c = null;
        final ContentResolver cr = context.getContentResolver();
        HashMap<ItemKey, Integer> allItemsUnique = new HashMap<>();
        ItemKey itemKey;
        try {
            c = cr.query(LauncherEnvironmentManager.getInstance().getFavoritesUri(),
                    null, null, null, null);

            if (c != null) {
                // getColumnIndexOrThrow throws when a column is missing; that exception is caught
                // below and ends the scan.
                final int idIndex = c.getColumnIndexOrThrow("_id");
                final int intentIndex = c.getColumnIndexOrThrow("intent");
                final int containerIndex =
                        c.getColumnIndexOrThrow("container");
                final int itemTypeIndex =
                        c.getColumnIndexOrThrow("itemType");
                int cellXIndex = c.getColumnIndexOrThrow("cellX");
                int cellYIndex = c.getColumnIndexOrThrow("cellY");
                int profileIdIndex = c.getColumnIndexOrThrow("profileId");
                itemKey = null;
                while (c.moveToNext()) {
                    final int id = c.getInt(idIndex);
                    int itemType = c.getInt(itemTypeIndex);
                    int profileId = c.getInt(profileIdIndex);
                    // Main-profile apps (type 30) must carry profile id 0 and clone apps (type 31)
                    // must carry the clone user id; a mismatch is reported but the row is still
                    // checked further.
                    switch (itemType) {
                        case 30:
                            if (profileId != 0) {
                                LogUtil2.debug(TAG, " exist error data, profileId is " + profileId);
                                needKillProcess = true;
                                reportDataBaseError();
                            }
                            break;
                        case 31:
                            if (profileId != CloneAppManager.getInstance().getCloneUserId(context)) {
                                LogUtil2.debug(TAG, " exist error data, clone profileId is " + profileId);
                                needKillProcess = true;
                                reportDataBaseError();
                            }
                            break;
                    }

                    final String intent = c.getString(intentIndex);
                    if ((itemType == 30
                            || itemType == 31)) {
                        // The key is built from the intent string, item type and profile id; two
                        // rows with an equal key count as a duplicate.
                        itemKey = new ItemKey(c.getString(intentIndex), itemType,
                                c.getString(intentIndex),c.getInt(profileIdIndex));
                        boolean findKey = false;
                        Iterator<ItemKey> itemKeySet = allItemsUnique.keySet().iterator();
                        while (itemKeySet.hasNext()) {
                            ItemKey key = itemKeySet.next();
                            if (itemKey.equals(key)) {
                                findKey = true;
                                break;
                            }
                        }

                        //开始判断主键(itemType+intentUri)是否重复
                       if (findKey) {
                           LogUtil2.debug(TAG, " exist repeat data , id is " + id + ", intent is " + intent +
                                   ",itemType is " + itemType);
                           needKillProcess = true;
                           reportRepeatData();
                           continue;
                       } else {
                           allItemsUnique.put(itemKey, c.getInt(idIndex));
                       }
                    }
                    int containerFromC = c.getInt(containerIndex);
                    int cellXFromC = c.getInt(cellXIndex);
                    int cellYFromC = c.getInt(cellYIndex);
                    // Per the log text, -999 is an undefined container; such a row is reported and
                    // skips the remaining checks.
                    if (containerFromC == -999) {
                        LogUtil2.debug(TAG, " exist error data , container is undefine ");
                        needKillProcess = true;
                        reportDataBaseError();
                        continue;
                    }

                    if (containerFromC < 0) {

                        // Per the log text, -100 is the workspace: a cell at or beyond the grid
                        // width or height is out of range. Example: with a 4 by 6 grid, cellX 4 is
                        // rejected and cellX 3 is accepted.
                        if (containerFromC == -100 &&
                                (cellXFromC >= maxCellX || cellYFromC >= maxCellY)) {
                            LogUtil2.debug(TAG, "CONTAINER_WORKSPACE exist error data , cellXFromC is "
                                    + cellXFromC + ",cellYFromC:"+ cellYFromC);
                            needKillProcess = true;
                            reportDataBaseError();
                            continue;
                        }
                        // Per the log text, -101 is the hotseat, bounded here by a fixed width of
                        // 5 and the grid height.
                        if (containerFromC == -101 &&
                                (cellXFromC >= 5 || cellYFromC >= maxCellY)) {
                            LogUtil2.debug(TAG, "CONTAINER_HOTSEAT exist error data , cellXFromC is "
                                    + cellXFromC + ",cellYFromC:"+ cellYFromC);
                            needKillProcess = true;
                            reportDataBaseError();
                            continue;
                        }
                    }

                    // Rows with a non-negative container are only checked for cellX of 99 or more.
                    if (containerFromC >= 0) {

                        if (cellXFromC >= 99) {
                            LogUtil2.debug(TAG, " exist error data , cellXFromC >= 99");
                            needKillProcess = true;
                            reportDataBaseError();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil2.logException(TAG, "Exception", ex);
        } finally {
            // Runs on every path, including exceptions and a null cursor.
            CommonUtil.closeQuietly(c);
        }
        LogUtil2.debug(TAG, "checkDataBase end=========================");
        // Marks the database scan as done for today even when the scan ended on an exception.
        setCheckFlags(null, null, "true");
    }

    public void reportRepeatData() {
        // Reports with an empty package name and code 6, used only for duplicate rows.
        VivoDataReportHelper.getInstance(LauncherApplication.getAppContext()).reportIconData("" , 6, "0");
    }

    /**
     * Kills the launcher's own process only when a check found a problem and the keyguard is still
     * locked. The flag is cleared before the kill.
     */
    public void killSelfIfNeeded() {
        if (!needKillProcess || !isKeyguardLocked2()) {
            return;
        }
        needKillProcess = false;
        CommonUtil.killProcess(Process.myPid(), "killSelOrNot");
    }

    public boolean isKeyguardLocked2() {
        // Reads the lock state from the KeyguardManager; both checks and the kill step depend on
        // it being true.
        return DeviceStateUtil.getKeyguardManager().isKeyguardLocked();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The time-tick action is the only one acted on; other actions are ignored.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            checkOnTimeTick();
        }
    }
}
