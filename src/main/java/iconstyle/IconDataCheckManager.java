/*
 * Runs periodic consistency checks on the launcher's stored and in-memory icon data, reports every
 * mismatch it finds, and can restart the launcher process afterwards. checkOnSchedule is the entry
 * point: when its clock string matches 2_0, 3_0 or 4_0, it may run checkMemory and then posts a
 * daily-flag reset, the two check runnables and a delayed killSelfIfNeeded to HeavyWorker. The
 * checks compare package-manager activities with the model's app items, scan the item and desktop
 * tables for bad profiles, duplicates and out-of-range cells, and check icon views, notification
 * badges and pinned shortcuts. Each serious finding sets the shared shouldKillSelf flag, which
 * killSelfIfNeeded reads later. Two string flags in SpProxy ("true"/"false") and a stored date let
 * each main check complete at most once per date, and all work is gated on the keyguard being
 * locked.
 */
package iconstyle;

import android.content.pm.LauncherApps;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.os.Debug;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import anim.UnLockAnimManager;

import app.badge.NotificationBadgeSwitchManager;

import app.launcher.changed.ChangedManager;

import app.clone.CloneAppManager;

import app.collection.VersionedList;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.compat.LauncherAppsCompat2;

import launcher.config.LauncherConfig;

import dispatch.ReportParam;

import display.status.DisplayStatusAuxiliaryEntity;

import launcher.easytransfer.EasyTransferManager;

import launcher.ffpm.FFPMCollectManager;

import filter.AppFilterManager;

import app.grid.FailureReporter;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import app.launcher.ComponentKey;
import app.launcher.LauncherModel;

import log2.Logger;

import ffpm.NightReporter;

import sysutil.SystemServices;

import app.shortcut.ShortcutLoader;

import app.workspace.table.TableManager;

import app.launcher.util.HeavyWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Its only mutable state is shouldKillSelf, which is written by the check
 * methods and read by killSelfIfNeeded after the posted checks have run.
 */
public final class IconDataCheckManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * object that is only partly built.
     */
    public static volatile IconDataCheckManager instance;
    /**
     * Application context, used for content-resolver queries against the launcher tables and for
     * LauncherModel lookups.
     */
    public Context context;
    /**
     * Set to true by any check that finds a serious problem and never reset by the checks
     * themselves. Only killSelfIfNeeded clears it, right before it kills the process.
     */
    public boolean shouldKillSelf;

    public IconDataCheckManager() {
        shouldKillSelf = false;
        context = LauncherApplication.getInstance();
    }

    /**
     * Lazy double-checked initialisation: the unsynchronised first test avoids taking the class
     * lock on every call once the instance exists.
     */
    public static IconDataCheckManager getInstance() {
        if (instance == null) {
            synchronized (IconDataCheckManager.class) {
                if (instance == null) {
                    instance = new IconDataCheckManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posted by checkOnSchedule after the daily reset runnable. It wraps checkIconMissAndMore in a
     * systrace section so that its duration shows up in traces.
     */
    public Runnable missMoreCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // checkIconMissAndMore sets this flag to "true" only when it gets past its keyguard
            // gate. If the keyguard was unlocked at 2:00, the flag stays "false" and the 3:00 or
            // 4:00 run tries again on the same date.
            if (SpProxy.getIconCheckMissMoreCheck().equals("true")) {
                Logger.d(TAG, "mIconMissAndMoreCheckRunnable missMoreFlag is true , so return");
                return;
            }
            Trace.traceBegin(8, "checkIconMissAndMore");
            checkIconMissAndMore();
            Trace.traceEnd(8);
        }
    };
    /**
     * Same pattern as missMoreCheckRunnable, but for the table scans in checkDataBase. It uses its
     * own flag, so one check finishing does not suppress the other.
     */
    public Runnable databaseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (SpProxy.getIconCheckDatabaseCheck().equals("true")) {
                Logger.d(TAG, "mDataBaseCheckRunnable databaseFlag is true , so return");
                return;
            }
            checkDataBase();
        }
    };

    /**
     * Builds badge-mismatch records for the model's app items and for all app items, then sends
     * both as JSON strings in one report. Any exception is logged and swallowed, so
     * checkIconMissAndMore continues after this call.
     */
    public final void checkNotificationAtNight() {
        try {
            // Reloads the global show-all-badges setting first, so that buildBadgeJson compares
            // each icon against the current switch value and not a stale cached one.
            NotificationBadgeSwitchManager.getInstance().loadShowAllBadgeSetting();
            LauncherModel launcherModel = LauncherModel.getInstance(context);
            VersionedList<AppInfo> isShowBadgeApps = launcherModel.getAppItems();
            JSONArray jsonItemArray = buildBadgeJson(isShowBadgeApps);

            VersionedList<AppInfo> allApps = launcherModel.getAllAppItems();
            JSONArray jsonAllItemArray = buildBadgeJson(allApps);
            // Reports only when at least one list has an entry; a night with no mismatches sends
            // nothing.
            if ((jsonItemArray != null && jsonItemArray.length() > 0)
                    || (jsonAllItemArray != null && jsonAllItemArray.length() > 0)) {
                NightReporter.reportLauncherAndDrawer(jsonItemArray == null ? "" : jsonItemArray.toString(),
                        jsonAllItemArray == null ? "" : jsonAllItemArray.toString());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "checkNotificationAtNight", e);
        }
    }

    /**
     * Runs checkRepeatItems first, then scans every row of the desktop table for container and
     * cell values that cannot be placed on the current grid. Each bad row sets shouldKillSelf and
     * sends one data-error report.
     */
    public void checkDataBase() {
        if (!isCheckAllowed()) {
            Logger.d(TAG, "checkDataBase the keyguard is not locked");
            return;
        }
        Logger.d(TAG, "checkDataBase start=========================");
        checkRepeatItems();
        // Element 0 is the column count and element 1 is the row count, used as exclusive upper
        // bounds below.
        int[] curDefCount = LauncherUtilities.getDefaultLayoutCount();
        int cellCountX = curDefCount[0];
        int cellCountY = curDefCount[1];
        Logger.d(TAG, "checkDataBase cellX:" + cellCountX + ",cellY:" + cellCountY);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Queries the whole table with all columns and no selection, so every desktop row is
            // examined.
            cursor = contentResolver.query(TableManager.getDesktopTable().getUri(), null, null, null, null);
            if (cursor != null) {
                // getColumnIndexOrThrow throws if a column is missing. The catch below logs it and
                // the finally block still closes the cursor.
                final int container = cursor.getColumnIndexOrThrow("container");
                final int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
                final int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                while (cursor.moveToNext()) {
                    int containerTmp = cursor.getInt(container);
                    int cellXTmp = cursor.getInt(cellXIndex);
                    int cellYTmp = cursor.getInt(cellYIndex);
                    // An undefined container is an error on its own. The continue keeps a row from
                    // also being tested (and reported) by the cell-range checks.
                    if (containerTmp == CONTAINER_UNDEFINE) {
                        Logger.d(TAG, " exist error data , container is undefine ");
                        shouldKillSelf = true;
                        reportDataError();
                        continue;
                    }

                    // Only the workspace and hotseat values among negative containers get a range
                    // check; other negative values pass. Example: with 4 columns, cellX 4 is out
                    // of range because valid columns are 0 to 3.
                    if (containerTmp < 0) {
                        if (containerTmp == CONTAINER_WORKSPACE) {
                            if (cellXTmp >= cellCountX || cellYTmp >= cellCountY) {
                                Logger.d(TAG, "CONTAINER_WORKSPACE exist error data , cellXFromC is " + cellXTmp + ",cellYFromC:" + cellYTmp);
                                shouldKillSelf = true;
                                reportDataError();
                                continue;
                            }
                        }
                        if (containerTmp == CONTAINER_HOTSEAT) {
                            // Hotseat columns are bounded by the environment's hotseat maximum,
                            // while rows use the same desktop row count as the workspace.
                            if (cellXTmp >= LauncherEnvironmentManager.getInstance().getHotseatMaxCount() || cellYTmp >= cellCountY) {
                                Logger.d(TAG, "CONTAINER_HOTSEAT exist error data , cellXFromC is " + cellXTmp + ",cellYFromC:" + cellYTmp);
                                shouldKillSelf = true;
                                reportDataError();
                                continue;
                            }
                        }
                    }

                    // Rows with a container of zero or more have only cellX tested, against
                    // ICON_MAX_COL_OR_ROW. Because this test and the negative-container tests
                    // exclude each other, each row reports at most once.
                    if (containerTmp >= 0 && cellXTmp >= ICON_MAX_COL_OR_ROW) {
                        Logger.d(TAG, " exist error data , cellXFromC >= " + ICON_MAX_COL_OR_ROW);
                        shouldKillSelf = true;
                        reportDataError();
                    }
                }
            }
        } catch (Exception e) {
            // A failure part-way through the scan is only logged. Rows already seen keep whatever
            // reports and flag changes they caused.
            Logger.error(TAG, "Exception", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        Logger.d(TAG, "checkDataBase end=========================");
        // Marks the database check done for this date even after an exception, so it is not
        // repeated at 3:00 or 4:00.
        SpProxy.setIconCheckDatabaseCheck("true");
    }

    /**
     * Compares the activities the package manager exposes (main and clone user) with the app items
     * in the launcher model. Entries that exist on only one side are reported as lost or extra,
     * and default activities that cannot be found are reported as missing system apps. After that
     * it checks icon views and badges, marks the check done, and then runs the icon-visibility and
     * shortcut checks.
     */
    public void checkIconMissAndMore() {
        if (!isCheckAllowed()) {
            Logger.d(TAG, "checkIconMissAndMore the keyguard is not locked");
            return;
        }
        Logger.d(TAG, "checkIconMissAndMore start=========================");
        // The four maps are keyed by ComponentName.flattenToShortString(), so matching between the
        // package manager side and the launcher side is by exact component.
        HashMap<String, LauncherActivityInfo> pmsApps = new HashMap<>();
        HashMap<String, LauncherActivityInfo> pmsCloneApps = new HashMap<>();
        HashMap<String, AppInfo> launcherApps = new HashMap<>();
        HashMap<String, AppInfo> launcherCloneApps = new HashMap<>();
        // Starts as the full list of default activities. loadPmsApps removes each one it finds, so
        // whatever is left afterwards is reported as missing.
        ArrayList<ComponentName> checkSysApps = LauncherSpecialConstants.getDefaultAppActivities();
        ArrayList<AppInfo> exceptionApps = new ArrayList<>();
        ArrayList<AppInfo> hideApps = new ArrayList<>();

        // Fetched here only to log its size. loadPmsApps and loadPmsCloneApps each fetch the cache
        // again for their filtering.
        HashMap<String, Integer> hideAppsCache = HideAppsManager.getInstance().getHideAppsCache();
        Logger.d(TAG, "checkIconMissAndMore hideAppPkgs size:" + (hideAppsCache == null ? 0 : hideAppsCache.size()));

        // Both package-manager maps are rebuilt from scratch; their load methods clear the maps
        // first.
        loadPmsApps(pmsApps, checkSysApps);
        loadPmsCloneApps(pmsCloneApps);
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        VersionedList<AppInfo> allAppItems = launcherModel.getAppItems();

        int itemSize = allAppItems.size();
        ItemInfo2 itemInfo = null;
        ComponentName componentName = null;
        // Sorts model items into main and clone maps by item type and ignores every other type.
        // Two items with the same component share one key, so the later one replaces the earlier.
        for (int index = 0; index < itemSize; index++) {
                itemInfo = allAppItems.get(index);
                if (itemInfo == null) {
                    continue;
                }
                componentName = itemInfo.getAttribute().getComponentName();
                if (shouldSkipApp(componentName)) {
                    continue;
                }
                if (itemInfo.getType() == ITEM_TYPE_APPLICATION) {
                    if (componentName != null) {
                        // The cast holds because the list is typed as AppInfo; itemInfo is only
                        // declared as the wider ItemInfo2.
                        launcherApps.put(componentName.flattenToShortString(), (AppInfo) itemInfo);
                    }
                } else if (itemInfo.getType() == ITEM_TYPE_CLONE_APPLICATION) {
                    if (componentName != null) {
                        launcherCloneApps.put(componentName.flattenToShortString(), (AppInfo) itemInfo);
                    }
                }
        }
        // Removes every key present on both sides, leaving a set difference in each map. Example:
        // package manager has A and B, launcher has B and C; afterwards pmsApps holds A (lost) and
        // launcherApps holds C (extra). Iterator.remove is used so that the map can change while
        // it is being iterated.
        if (pmsApps.size() > 0) {
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator;
            for (iterator = pmsApps.entrySet().iterator(); iterator.hasNext();) {
                String packageName = iterator.next().getKey();
                if (launcherApps.containsKey(packageName)) {
                    AppInfo appInfo = launcherApps.get(packageName);
                    Logger.debugDisabled(TAG, "can find in pm and launcher after bind items, package name is: " + appInfo.getPackageName3() + " title:" + appInfo.getTitle());
                    iterator.remove();
                    launcherApps.remove(packageName);
                }
            }
        }
        // Same matching for the clone user, giving lost and extra clone entries.
        if (pmsCloneApps.size() > 0) {
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator;
            for (iterator = pmsCloneApps.entrySet().iterator(); iterator.hasNext();) {
                String packageName = (String) iterator.next().getKey();
                if (launcherCloneApps.containsKey(packageName)) {
                    AppInfo appInfo = launcherCloneApps.get(packageName);
                    Logger.debugDisabled(TAG, "clone app, can find in pm and launcher after bind items, package name is: " + appInfo.getPackageName3() + " title:" + appInfo.getTitle());
                    iterator.remove();
                    launcherCloneApps.remove(packageName);
                }
            }
        }
        // Runs the view check on every non-null model item, including items that shouldSkipApp
        // excluded from the matching above.
        for (int i = 0; i < allAppItems.size(); i++) {
            AppInfo appInfo = allAppItems.get(i);
            if (appInfo != null) {
                checkExceptionIcon(appInfo, exceptionApps);
            }
        }
        // The badge check rides on this run, so it is subject to the same keyguard gate and daily
        // flag.
        checkNotificationAtNight();

        Logger.d(TAG, " pmsApps size is " + pmsApps.size());
        Logger.d(TAG, " pmsCloneApps size is " + pmsCloneApps.size());
        Logger.d(TAG, " launcherApps size is " + launcherApps.size());
        Logger.d(TAG, " launcherCloneApps size is " + launcherCloneApps.size());
        Logger.d(TAG, " checkSysApps size is " + checkSysApps.size());
        Logger.d(TAG, " hideApps size is " + hideApps.size());
        Logger.d(TAG, "exceptionApps size is " + exceptionApps.size());

        // Lost apps, extra apps and icon-view exceptions set shouldKillSelf. Missing default
        // activities are only reported and do not set the flag.
        if (pmsApps.size() > 0 || pmsCloneApps.size() > 0) {
            Logger.d(TAG, "launcher lose apps , apps size is " + pmsApps.size() + ", clone apps size is :" + pmsCloneApps.size());
            collectLoseApps(pmsApps, pmsCloneApps);
            shouldKillSelf = true;
        }
        if (launcherApps.size() > 0 || launcherCloneApps.size() > 0) {
            Logger.d(TAG, "launcher has more apps , apps size is " + launcherApps.size() + ", clone apps size is :" + launcherCloneApps.size());
            collectMoreApps(launcherApps, launcherCloneApps);
            shouldKillSelf = true;
        }
        if (checkSysApps.size() > 0) {
            Logger.d(TAG, "the system lose system apps, apps size is " + checkSysApps.size());
            collectMissSysApps(checkSysApps);
        }
        if (exceptionApps.size() > 0) {
            Logger.d(TAG, "launcher has exception apps, apps size is " + exceptionApps.size());
            shouldKillSelf = true;
        }

        Logger.d(TAG, "checkIconMissAndMore end=========================");
        // The flag is written before the visibility and shortcut checks. A failure in those two
        // cannot cause the comparison above to run again on the same date.
        SpProxy.setIconCheckMissMoreCheck("true");
        try {
            // Wrapped separately so that an exception while building visibility results does not
            // prevent checkShortcuts from running.
            checkIconVisible();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "checkIconVisible", e);
        }
        checkShortcuts();
    }

    /**
     * Groups app and shortcut items into one entity per container-and-screen key and lets each
     * entity build its own result JSON. All non-null results are sent in one report, and nothing
     * is sent when no entity produces a result.
     */
    public final void checkIconVisible() {
        Map<String, DisplayStatusAuxiliaryEntity> map = new HashMap<>();
        // Apps are loaded first, so shortcut items on the same screen are added to the entities
        // the apps created.
        loadLauncherItems(map);
        loadShortcutItems(map);
        if (map.isEmpty()) {
            return;
        }
        DisplayStatusAuxiliaryEntity displayStatusAuxiliaryEntity = null;
        JSONArray jsonArray = null;
        for (Map.Entry<String, DisplayStatusAuxiliaryEntity> entry : map.entrySet()) {
            displayStatusAuxiliaryEntity = entry.getValue();
            if (displayStatusAuxiliaryEntity == null) {
                continue;
            }
            JSONObject finalResult = displayStatusAuxiliaryEntity.buildResultJson();
            if (finalResult != null) {
                // Created lazily; a null array afterwards means that no entity returned a result.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(finalResult);
            }
        }
        if (jsonArray == null) {
            return;
        }
        reportIconsAtNight(jsonArray);
    }

    /**
     * Matches desktop shortcut items against the pinned shortcuts the system holds for the main
     * user and, if there is one, the clone user. Event 1 is reported for desktop items with no
     * pinned counterpart, and event 2 for pinned shortcuts that no desktop item matched. It
     * returns early while the user is locked, so the shortcut queries only run after unlock.
     */
    public final void checkShortcuts() {
        if (!SystemServices.getUserManager().isUserUnlocked()) {
            return;
        }
        VersionedList<ShortcutItemInfo> desktopShortcuts = LauncherModel.getInstance(LauncherApplication.getInstance()).desktopShortcuts;
        // FLAG_MATCH_PINNED with null package, ids and activity asks for every pinned shortcut of
        // the given user.
        List<ShortcutInfoCompat> shortcutInfoCompats = ShortcutLoader.getInstance(LauncherApplication.getInstance()).queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, null, null, null, UserHandleCompat.myUserHandle().getUser());
        // Stays an empty list when there is no clone user, so the clone map below is empty and
        // nothing is reported for the clone side.
        List<ShortcutInfoCompat> shortcutInfoCompatsClone = new ArrayList<>();
        if (CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())) {
            shortcutInfoCompatsClone = ShortcutLoader.getInstance(LauncherApplication.getInstance()).queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, null, null, null, CloneAppManager.getInstance().getCloneUserHandle().getUser());
        }

        // Keyed by shortcut id. If two pinned shortcuts share an id, the later one replaces the
        // earlier.
        HashMap<String, ShortcutInfoCompat> shortcutIdMap = new HashMap<>();
        for (ShortcutInfoCompat item : shortcutInfoCompats) {
            shortcutIdMap.put(item.getId(), item);
        }

        HashMap<String, ShortcutInfoCompat> shortcutIdMapClone = new HashMap<>();
        for (ShortcutInfoCompat item : shortcutInfoCompatsClone) {
            shortcutIdMapClone.put(item.getId(), item);
        }

        Logger.d(TAG, "There are " + desktopShortcuts.size() + " in desktop. " +
                " shortcutInfoCompats: " + shortcutInfoCompats.size() + " and shortcutInfoCompatsClone:" +
                " " + shortcutInfoCompatsClone.size() + " pinned in system. ");
        // The clone handle may be null; the branches below test it before use.
        UserHandleCompat user = UserHandleCompat.myUserHandle();
        UserHandleCompat cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
        for (int i = 0; i < desktopShortcuts.size(); i++) {
            ShortcutItemInfo shortcutItemInfo = desktopShortcuts.get(i);
            if (shortcutItemInfo == null) {
                continue;
            }
            // The shortcut id is read from the item's description field. Items without a
            // description are skipped and never reported in either direction.
            String id = shortcutItemInfo.getDescription();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            // A match consumes the map entry. A second desktop item with the same id and user then
            // finds no entry and falls through to the event-1 report.
            if (user.equals(shortcutItemInfo.getUserHandle()) && shortcutIdMap.containsKey(id)) {
                //数据没问题
                shortcutIdMap.remove(id);
            } else if (cloneUser != null && cloneUser.equals(shortcutItemInfo.getUserHandle()) &&
                    shortcutIdMapClone.containsKey(id)) {
                //数据没问题
                shortcutIdMapClone.remove(id);
            } else {
                //存在已卸载的快捷方式图标在桌面
                FFPMCollectManager.getInstance().reportUserEvent(1,
                        desktopShortcuts.get(i).getPackageName3(),
                        id,
                        desktopShortcuts.get(i).getTitle(),
                        shortcutItemInfo.getUserHandle());
            }

        }
        // Only entries that no desktop item consumed are left in the maps.
        if (!shortcutIdMap.isEmpty() || !shortcutIdMapClone.isEmpty()) {
            //存在未放置到桌面的快捷方式
            Logger.d(TAG, "There are " + shortcutIdMap.size() + " shortcutIdMap: " +
                    " and shortcutIdMapClone: " + shortcutIdMapClone.size() + " left in system.");
            // Entries with a null key or value are skipped instead of being reported.
            for (Map.Entry<String, ShortcutInfoCompat> entry : shortcutIdMap.entrySet()) {
                if (entry.getKey() == null ||
                        entry.getValue() == null) {
                    continue;
                }
                FFPMCollectManager.getInstance().reportUserEvent(2, entry.getValue().getPackage(), entry.getKey(),
                        entry.getValue().getShortLabel(), user);
            }
            // Clone leftovers are reported only when a clone user handle exists, and they are
            // tagged with that handle.
            if (cloneUser != null) {
                for (Map.Entry<String, ShortcutInfoCompat> entry : shortcutIdMapClone.entrySet()) {
                    if (entry.getKey() == null ||
                            entry.getValue() == null) {
                        continue;
                    }
                    FFPMCollectManager.getInstance().reportUserEvent(2, entry.getValue().getPackage(), entry.getKey(),
                            entry.getValue().getShortLabel(), cloneUser);
                }
            }
        }
    }

    /**
     * Scans every row of the item table. It reports application rows whose profile id does not fit
     * their type, and application rows that repeat an earlier row's key. Each finding sets
     * shouldKillSelf and sends one report.
     */
    public final void checkRepeatItems() {
        HashMap<ComponentKey, Integer> folderContentsCount = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TableManager.getItemTable().getUri(), null, null, null, null);

            if (cursor != null) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
                final int profile = cursor.getColumnIndexOrThrow("profileId");
                final int intentIndex = cursor.getColumnIndexOrThrow("intent");
                while (cursor.moveToNext()) {
                    int intType = cursor.getInt(itemTypeIndex);
                    int profileType = cursor.getInt(profile);
                    // Regular application rows must have profile 0 and clone rows must have the
                    // clone user's id; any other value counts as a data error.
                    if (intType == ITEM_TYPE_APPLICATION && profileType != 0) {
                        Logger.d(TAG, " exist error data, profileId is " + profileType);
                        shouldKillSelf = true;
                        reportDataError();
                    } else if (intType == ITEM_TYPE_CLONE_APPLICATION && profileType != CloneAppManager.getInstance().getCloneUserId(context)) {
                        Logger.d(TAG, " exist error data, clone profileId is " + profileType);
                        shouldKillSelf = true;
                        reportDataError();
                    }

                    String intentStr = cursor.getString(intentIndex);
                    // Only regular and clone application rows take part in the duplicate check;
                    // other item types are ignored.
                    if (intType == ITEM_TYPE_APPLICATION || intType == ITEM_TYPE_CLONE_APPLICATION) {
                        boolean addToMap = true;
                        ComponentKey key = new ComponentKey(cursor.getString(intentIndex), intType, cursor.getString(intentIndex), cursor.getInt(profile));
                        // Searches the existing keys with equals in a linear scan instead of a
                        // hash lookup. The cost grows with the square of the number of application
                        // rows.
                        Iterator<ComponentKey> iterator = folderContentsCount.keySet().iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                if (key.equals(iterator.next())) {
                                    addToMap = false;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (addToMap) {
                            // The first occurrence is kept and each later one is reported
                            // separately. Example: three equal rows give two repeat reports.
                            folderContentsCount.put(key, cursor.getInt(idIndex));
                        } else {
                            Logger.d(TAG, " exist repeat data ,  intent is " + intentStr + ",itemType is " + intType);
                            shouldKillSelf = true;
                            reportRepeatData();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
    }

    /**
     * Sends one data-error event with an empty package name and category 5. It is called once per
     * bad row, so several bad rows give several events.
     */
    public final void reportDataError() {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError("", 5, "0");
    }

    /**
     * Reports one category-2 error per lost activity, using the component's package name. The
     * third argument is "0" for main-user entries and "1" for clone entries, the same convention
     * collectMoreApps uses.
     */
    public void collectLoseApps(HashMap<String, LauncherActivityInfo> unExistApps, HashMap<String, LauncherActivityInfo> unExistCloneApps) {
        LauncherActivityInfo info = null;
        if (unExistApps.size() > 0) {
            for (Map.Entry<String, LauncherActivityInfo> e : unExistApps.entrySet()) {
                info = e.getValue();
                if (info != null && info.getComponentName() != null) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError(info.getComponentName().getPackageName(), 2, "0");
                }
            }
        }
        if (unExistCloneApps.size() > 0) {
            for (Map.Entry<String, LauncherActivityInfo> e : unExistCloneApps.entrySet()) {
                info = e.getValue();
                if (info != null && info.getComponentName() != null) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError(info.getComponentName().getPackageName(), 2, "1");
                }
            }
        }
    }

    /**
     * Sends one category-1 report per default activity that was not found, logging its class name
     * as well.
     */
    public void collectMissSysApps(ArrayList<ComponentName> unExistApps) {
        for (ComponentName comp : unExistApps) {
            Logger.d(TAG, "collectMissSysApp componentName:" + comp.getClassName());
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError(comp.getPackageName(), 1, "0");
        }
    }

    /**
     * Reports one category-4 error per extra launcher item, skipping items without a package name.
     * The third argument marks the main user with "0" and the clone user with "1".
     */
    public void collectMoreApps(HashMap<String, AppInfo> unRealApps, HashMap<String, AppInfo> unRealCloneApps) {
        AppInfo info = null;
        if (unRealApps.size() > 0) {
            for (Map.Entry<String, AppInfo> e : unRealApps.entrySet()) {
                info = e.getValue();
                Logger.d(TAG, "collectMoreApp ,launcherApps info:" + info);
                if (info.getPackageName3() != null) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError(info.getPackageName3(), 4, "0");
                }
            }
        }
        if (unRealCloneApps.size() > 0) {
            for (Map.Entry<String, AppInfo> e : unRealCloneApps.entrySet()) {
                info = e.getValue();
                Logger.d(TAG, "collectMoreApp ,launcherCloneApps info:" + info);
                if (info.getPackageName3() != null) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError(info.getPackageName3(), 4, "1");
                }
            }
        }
    }

    /**
     * Sends one repeat-data event (category 6, empty package) for each duplicate row that
     * checkRepeatItems finds.
     */
    public void reportRepeatData() {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppDataError("", 6, "0");
    }

    /**
     * Acts only in the main launcher process, and only when the current time string is exactly
     * 2_0, 3_0 or 4_0, which means minute zero of those hours. Calls in any other minute do
     * nothing.
     */
    public void checkOnSchedule() {
        if (!LauncherApplication.isMainLauncherProcess()) {
            Logger.d(TAG, "is not main process!");
            return;
        }
        String date = getDateOrTime(0);
        String time = getDateOrTime(1);
        Logger.d(TAG, "date:" + date + ", time:" + time);
        if (time.equals("2_0") || time.equals("3_0") || time.equals("4_0")) {
            LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
            boolean iconDataCheckEnable = launcherConfig.isIconDataCheckEnable();
            if (time.equals("2_0")) {
                // The memory check runs only at 2:00 and comes before the enable switch and the
                // other gates, so it also runs when the icon data check is disabled.
                checkMemory();
            }
            // Each gate below skips the whole run while the launcher is busy or in a state the
            // checks do not handle: loading, a disabled change handler, an app downloading, drawer
            // style, or a transfer in progress.
            if (!iconDataCheckEnable) {
                Logger.d(TAG, " the iconDataCheckEnable is false , so return !");
                return;
            }
            if (LauncherEnvironmentManager.getInstance().isLauncherLoading()) {
                Logger.d(TAG, "isLauncherLoading, not check .");
                return;
            }
            if (ChangedManager.getInstance(LauncherApplication.getInstance()).isDisabled()) {
                Logger.d(TAG, "changed handle is disable, not check .");
                return;
            }
            if (AppFilterManager.getInstance(LauncherApplication.getInstance()).hasDownloadingApp()) {
                Logger.d(TAG, "exist download app, not check.");
                return;
            }
            if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                Logger.d(TAG, "launcher is drawer, not check .");
                return;
            }
            if (EasyTransferManager.getInstance().isEasyTransferring()) {
                Logger.d(TAG, "launcher is easyTransfer, not check .");
                return;
            }
            // Resets the daily flags on the first tick of a new date. It is posted before the
            // check runnables so it runs first, assuming post2 keeps posting order.
            HeavyWorker.post2(new Runnable() {
                @Override
                public void run() {
                    // Compares the stored date with today. At 3:00 and 4:00 the date is unchanged,
                    // so the flags keep their value and only checks that did not finish earlier
                    // run again.
                    String lastDate = SpProxy.getIconCheckDate();
                    if (lastDate.equals(date)) {
                        Logger.d(TAG, " the date and sp date is same , so return !");
                        return;
                    }
                    // A new date stores the date and sets both flags to "false", which allows one
                    // complete pass of each check.
                    SpProxy.setIconCheckDate(date);
                    SpProxy.setIconCheckMissMoreCheck("false");
                    SpProxy.setIconCheckDatabaseCheck("false");
                }
            });
            HeavyWorker.post2(missMoreCheckRunnable);
            HeavyWorker.post2(databaseCheckRunnable);
            // Posted with a MAX_TOTAL_DURATION delay after the checks. It kills only if some check
            // set shouldKillSelf and the keyguard is still locked at that moment.
            HeavyWorker.postDelayed2(new Runnable() {
                @Override
                public void run() {
                    killSelfIfNeeded();
                }
            },
            MAX_TOTAL_DURATION);
        }
    }

    /**
     * Reads this process's memory statistics. When total PSS is 1200 MB or more, it sets
     * shouldKillSelf and sends a report with the memory breakdown, the app and widget counts, the
     * widget titles and the launcher style.
     */
    public void checkMemory() {
        if (!isCheckAllowed()) {
            Logger.d(TAG, "doCheckMemory the keyguard is not locked");
            return;
        }
        Logger.d(TAG, "start check memory!");
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        int totalPss = memoryInfo.getTotalPss();
        // Debug.MemoryInfo gives PSS in kilobytes, so dividing by 1024 gives megabytes. Example:
        // 1,300,000 kB gives 1269, which is above the limit, so a report is sent.
        int memoryUsage = totalPss / 1024;
        if (memoryUsage < 1200) {
            return;
        }
        Logger.warn(TAG, "Memory usage is too large: " + totalPss);
        // checkMemory runs synchronously in checkOnSchedule before the checks are posted, so the
        // delayed killSelfIfNeeded also sees this flag.
        shouldKillSelf = true;
        final int totalPrivateClean = memoryInfo.getTotalPrivateClean();
        final int totalPrivateDirty = memoryInfo.getTotalPrivateDirty();
        final int totalSharedClean = memoryInfo.getTotalSharedClean();
        final int totalSharedDirty = memoryInfo.getTotalSharedDirty();
        final int totalSwappablePss = memoryInfo.getTotalSwappablePss();
        String jsonStr = FailureReporter.toJson(ReportParam.of(TOTAL_PSS, totalPss), ReportParam.of(PRIVATE_CLEAN, totalPrivateClean), ReportParam.of(PRIVOATE_DIRTY, totalPrivateDirty), ReportParam.of(SHARED_CLEAN, totalSharedClean), ReportParam.of(SHARED_DIRTY, totalSharedDirty), ReportParam.of(SWAPPABLE_PSS, totalSwappablePss));
        VersionedList<AppInfo> appInfos = LauncherModel.getInstance(context).getAppItems();
        VersionedList<LauncherAppWidgetInfo> widgetInfos = LauncherModel.getInstance(context).getWidgetsList();
        LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
        // -1 marks a null list or config. A widget count of -1 also makes the title loop below run
        // zero times.
        int appInfoCount = appInfos == null ? -1 : appInfos.size();
        int widgetCount = widgetInfos == null ? -1 : widgetInfos.size();
        int launcherStyle = launcherConfig == null ? -1 : launcherConfig.getLauncherStyle();
        // The list starts with a single space and ends each title with a semicolon. Example:
        // titles A and B give " A;B;".
        StringBuilder widgetListStr = new StringBuilder(" ");
        for (int i = 0; i < widgetCount; i++) {
            widgetListStr.append(widgetInfos.get(i).getTitle());
            widgetListStr.append(";");
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|41|1|3431", ReportParam.of(APP_COUNT, appInfoCount), ReportParam.of(WIDGET_COUNT, widgetCount), ReportParam.of(WIDGET_LIST, widgetListStr.toString()), ReportParam.of(LAUNCHER_STYLE, launcherStyle), ReportParam.of(MEMORY_INFO, jsonStr));
    }

    /**
     * Reads Calendar fields 2 (MONTH, counted from 0), 5 (DAY_OF_MONTH), 11 (HOUR_OF_DAY) and 12
     * (MINUTE). Type 0 returns month_day with month plus one; type 1 returns hour_minute; any
     * other type returns an empty string. Values are not zero-padded. Example: 07:05 on 9 March
     * gives "3_9" and "7_5".
     */
    public final String getDateOrTime(int type) {
        String dateOrTime = "";
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(2);
        int month2 = month + 1;
        int date = calendar.get(5);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        if (type != 0) {
            if (type != 1) {
                return dateOrTime;
            }
            return hour + "_" + minute;
        }
        return month2 + "_" + date;
    }

    /**
     * Returns true for a null component, for three special activities and for one excluded
     * package, and logs each skip. Both matching steps and loadPmsApps use this, so skipped
     * entries are left out of the lost and extra comparison.
     */
    public final boolean shouldSkipApp(@Nullable ComponentName componentName) {
        if (componentName == null
                || LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(componentName)
                || LauncherSpecialConstants.interactionActivity.equals(componentName)
                || LauncherSpecialConstants.cameraPacketActivity.equals(componentName)
                || AI_COPILOT_PACKAGE.equals(componentName.getPackageName())) {
            Logger.d(TAG, "launcher do not check this app： " + componentName);
            return true;
        }
        return false;
    }

    /**
     * True while the keyguard is locked. Every check, the memory check and the kill all require
     * this.
     */
    public boolean isCheckAllowed() {
        return UnLockAnimManager.getInstance().isKeyguardLocked();
    }

    /**
     * Clears the flag before killing, so a later call does not kill again without a new finding.
     * If the keyguard is unlocked when this runs, the flag stays set and no kill happens.
     */
    public void killSelfIfNeeded() {
        Logger.d(TAG, "killSelfOrNot shouldKillSelf : " + shouldKillSelf);
        if (shouldKillSelf && isCheckAllowed()) {
            shouldKillSelf = false;
            Logger.d(TAG, "start Check reload launcher." );
            LauncherUtilities.killProcess(android.os.Process.myPid(), "start Check reload launcher.");
        }
    }

    /**
     * Looks up the view that actually sits at the item's stored cell on its workspace screen or in
     * the hotseat. If a view is there and it is not the item's own icon, the item is added to
     * exceptionApps and an event is reported. An empty cell is not treated as an error, and
     * containers other than workspace and hotseat are not checked.
     */
    public final void checkExceptionIcon(AppInfo appInfo, ArrayList<AppInfo> exceptionApps) {
        com.evmerel.launcher2.Launcher launcher = com.evmerel.launcher2.Launcher.getInstance();
        // Returns before any lookup when the launcher UI is not yet available, so the check only
        // runs once the workspace and hotseat exist.
        if (launcher == null || launcher.getWorkspace() == null || appInfo == null || launcher.getHotseat() == null) {
            Logger.d(TAG, "loadExceptionIconApp: launcher or workspace or info or hotseat is null, return!");
            return;
        }
        ItemIcon appViewIcon = appInfo.getItemIcon();
        if (appViewIcon == null) {
            Logger.d(TAG, "loadExceptionIconApp: itemIcon is null, return!");
            return;
        }
        CellLayout layout = null;
        View v = null;
        // The screen id is narrowed to int for getScreenWithId. A screen that is not found gives a
        // null layout and the workspace branch does nothing.
        int screenId = (int) appInfo.getScreenId();
        layout = launcher.getWorkspace().getScreenWithId(screenId);
        CellLayout hotseatLayout = launcher.getHotseat().getContent();

        // getOrderIndex is compared against the container constants here, and getAttributeType and
        // getPriority are used as the cell x and y, matching the keys in the report below.
        if (appInfo.getOrderIndex() == CONTAINER_WORKSPACE) {
            // App precess in desktop
            if (layout != null) {
                v = layout.getViewAt(appInfo.getAttributeType(), appInfo.getPriority());
                if (v != null) {
                    // A reference comparison: a different view object in the item's cell counts as
                    // a mismatch, even if it shows the same app.
                    if (appViewIcon != v) {
                        exceptionApps.add(appInfo);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|30|3|3441", ReportParam.of("info_title", appInfo.getTitle()), ReportParam.of("info_pkg", appInfo.getPackageName3()),
                        ReportParam.of("info_container", String.valueOf(appInfo.getOrderIndex())), ReportParam.of("info_type", appInfo.getType()),
                        ReportParam.of("info_cell_x", appInfo.getAttributeType()), ReportParam.of("info_cell_y", appInfo.getPriority()));
                    }
                }
            }
        } else if (appInfo.getOrderIndex() == CONTAINER_HOTSEAT) {
            // App precess in hotseat
            if (hotseatLayout != null) {
                v = hotseatLayout.getViewAt(appInfo.getAttributeType(), appInfo.getPriority());
                if (v != null) {
                    if (appViewIcon != v) {
                        exceptionApps.add(appInfo);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|30|3|3441", ReportParam.of("info_title", appInfo.getTitle()), ReportParam.of("info_pkg", appInfo.getPackageName3()),
                        ReportParam.of("info_container", String.valueOf(appInfo.getOrderIndex())), ReportParam.of("info_type", appInfo.getType()),
                        ReportParam.of("info_cell_x", appInfo.getAttributeType()), ReportParam.of("info_cell_y", appInfo.getPriority()));
                    }
                }
            }
        }
    }

    /**
     * Clears the map and lists every launchable activity of the main user; a null package means
     * all packages. It drops search activities, icons the smart-show manager hides, apps in the
     * hide list and apps shouldSkipApp excludes. Each remaining activity is added and, if it is a
     * default activity, removed from checkSysApps. A default activity dropped by one of the
     * filters is therefore still reported as missing.
     */
    public final void loadPmsApps(HashMap<String, LauncherActivityInfo> pmsApp, ArrayList<ComponentName> checkSysApps) {
        pmsApp.clear();
        UserHandleCompat userOwner = UserHandleCompat.myUserHandle();
        if (userOwner != null) {
            List<android.content.pm.LauncherActivityInfo> pmsLauncherActivityInfos = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList((String) null, userOwner);
            // get all hide apps
            HashMap<String, Integer> hideAppsCache = HideAppsManager.getInstance().getHideAppsCache();
            if (pmsLauncherActivityInfos != null && !pmsLauncherActivityInfos.isEmpty()) {
                for (int i = 0; i < pmsLauncherActivityInfos.size(); i++) {
                    android.content.pm.LauncherActivityInfo info = pmsLauncherActivityInfos.get(i);
                    ComponentName componentName = info.getComponentName();
                    if (componentName == null) {
                        continue;
                    }
                    if (LauncherSpecialConstants.isSearchActivity(componentName)) {
                        Logger.d(TAG, "This app is Conceal icon.");
                    } else if (SmartShowIconManager.getInstance().shouldHideIcon(context, componentName.getPackageName(), userOwner)) {
                        Logger.d(TAG, "This app is smart icon, but need hide. getPackageName:" + componentName.getPackageName());
                    } else if (hideAppsCache.containsKey(componentName.getPackageName() + ITEM_TYPE_APPLICATION)
                            && hideAppsCache.get(componentName.getPackageName() + ITEM_TYPE_APPLICATION) == ITEM_TYPE_APPLICATION) {
                        Logger.d(TAG, "This app is in hide list, return.");
                    } else if (!shouldSkipApp(componentName)) {
                        pmsApp.put(componentName.flattenToShortString(), info);
                        if (LauncherSpecialConstants.isDefaultAppActivity(componentName)) {
                            checkSysApps.remove(componentName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the map for the clone user the same way, and leaves it empty when there is no clone
     * user. It drops search activities and packages matched by isChromeOrSettings, and uses
     * hide-cache keys with suffix 31. Unlike loadPmsApps, it does not apply the smart-show check
     * or shouldSkipApp.
     */
    public final void loadPmsCloneApps(HashMap<String, LauncherActivityInfo> cloneApps) {
        cloneApps.clear();
        UserHandleCompat userOwner = CloneAppManager.getInstance().getCloneUserHandle();
        if (userOwner != null) {
            List<android.content.pm.LauncherActivityInfo> cloneLauncherActivityInfos = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList((String) null, userOwner);
            HashMap<String, Integer> hideAppsCache = HideAppsManager.getInstance().getHideAppsCache();
            if (cloneLauncherActivityInfos != null && !cloneLauncherActivityInfos.isEmpty()) {
                for (int i = 0; i < cloneLauncherActivityInfos.size(); i++) {
                    android.content.pm.LauncherActivityInfo info = cloneLauncherActivityInfos.get(i);
                    ComponentName componentName = info.getComponentName();
                    if (componentName == null) {
                        continue;
                    }
                    if (LauncherSpecialConstants.isSearchActivity(componentName)
                            || LauncherSpecialConstants.isChromeOrSettings(componentName.getPackageName())) {
                        Logger.d(TAG, "This app is Conceal icon, componentName:" + componentName);
                        continue;
                    }
                    if (hideAppsCache.containsKey(componentName.getPackageName() + ITEM_TYPE_CLONE_APPLICATION)
                            && hideAppsCache.get(componentName.getPackageName() + ITEM_TYPE_CLONE_APPLICATION) == ITEM_TYPE_CLONE_APPLICATION) {
                        Logger.d(TAG, "This clone app is in hide list, return.");
                    } else {
                        cloneApps.put(componentName.flattenToShortString(), info);
                    }
                }
            }
        }
    }

    /**
     * Sends the collected visibility results as one JSON string under the checkIconAtNight tag. A
     * reporting failure is logged and not passed on to the caller.
     */
    public final void reportIconsAtNight(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        try {
            FFPMCollectManager.reportCallerMessage("checkIconAtNight", jsonArray.toString(), "_3");
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "checkIconAtNight", e);
        }
    }

    /**
     * Adds each desktop shortcut to the entity for its container and screen, creating the entity
     * when the key is missing or maps to null. Example: container -100 on screen 3 gives key
     * "-100_3". Nothing is added when either the shortcut list or the app list is null.
     */
    public final void loadShortcutItems(Map<String, DisplayStatusAuxiliaryEntity> map) {
        VersionedList<ShortcutItemInfo> items = LauncherModel.getInstance(context).desktopShortcuts;
        if (items == null) {
            return;
        }
        VersionedList<AppInfo> appItems = LauncherModel.getInstance(context).getAppItems();
        if (appItems == null) {
            return;
        }
        int size = items.size();
        ShortcutItemInfo itemInfo = null;
        for (int i = 0; i < size; i++) {
            itemInfo = items.get(i);
            if (itemInfo == null) {
                continue;
            }
            // Uses the same key format as loadLauncherItems, which makes shortcuts and apps on one
            // screen share a single entity.
            String key = itemInfo.getOrderIndex() + "_" + itemInfo.getScreenId();
            if (map.containsKey(key)) {
                if (map.get(key) != null) {
                    map.get(key).addShortcutInfo(itemInfo);
                } else {
                    // A key that maps to null is replaced by a new entity, so every value in the
                    // map ends up non-null.
                    map.remove(key);
                    DisplayStatusAuxiliaryEntity entity = new DisplayStatusAuxiliaryEntity(itemInfo.getOrderIndex(),
                            itemInfo.getScreenId());
                    entity.addShortcutInfo(itemInfo);
                    map.put(key, entity);
                }
            } else {
                DisplayStatusAuxiliaryEntity entity = new DisplayStatusAuxiliaryEntity(itemInfo.getOrderIndex(),
                        itemInfo.getScreenId());
                entity.addShortcutInfo(itemInfo);
                map.put(key, entity);
            }
        }
    }

    /**
     * Groups app items into one DisplayStatusAuxiliaryEntity per container-and-screen key, in the
     * same way as loadShortcutItems. It runs first in checkIconVisible, so it creates most of the
     * entities.
     */
    public final void loadLauncherItems(Map<String, DisplayStatusAuxiliaryEntity> map) {
        VersionedList<AppInfo> list =
                LauncherModel.getInstance(context).getAppItems();
        if (list == null) {
            return;
        }
        int size = list.size();
        AppInfo appInfo = null;
        for (int i = 0; i < size; i++) {
            appInfo = list.get(i);
            if (appInfo == null) {
                continue;
            }
            // Example: an app in container -101 on screen 0 gets key "-101_0", and every app with
            // that pair lands in the same entity.
            String key = appInfo.getOrderIndex() + "_" + appInfo.getScreenId();
            if (map.containsKey(key)) {
                if (map.get(key) != null) {
                    map.get(key).addAppInfo(appInfo);
                } else {
                    map.remove(key);
                    DisplayStatusAuxiliaryEntity entity = new DisplayStatusAuxiliaryEntity(appInfo.getOrderIndex(),
                            appInfo.getScreenId());
                    entity.addAppInfo(appInfo);
                    map.put(key, entity);
                }
            } else {
                DisplayStatusAuxiliaryEntity entity = new DisplayStatusAuxiliaryEntity(appInfo.getOrderIndex(),
                        appInfo.getScreenId());
                entity.addAppInfo(appInfo);
                map.put(key, entity);
            }
        }
    }

    /**
     * Collects the apps whose badge display does not match the notification badge settings.
     */
    public final JSONArray buildBadgeJson(VersionedList<AppInfo> isShowBadgeApps) {
        // Never returns null. A null input gives an empty array, which checkNotificationAtNight
        // treats as nothing to report.
        JSONArray jsonArray = new JSONArray();
        if (isShowBadgeApps == null) {
            return jsonArray;
        }
        ItemInfo2 itemInfo = null;
        JSONObject jsonObject = null;
        for (int i = 0; i < isShowBadgeApps.size(); i++) {
            itemInfo = isShowBadgeApps.get(i);
            if (itemInfo == null) {
                continue;
            }
            ItemIcon itemIcon = itemInfo.getItemIcon();
            if (itemIcon == null) {
                Logger.d(TAG, "loadExceptionIconApp: itemIcon is null, return!");
                continue;
            }
            // Without a badge view, the count stays 0 and the shown state stays false for the
            // comparison below.
            ItemIcon.BadgeDrawer badgeView = itemIcon.getNotificationBadgeIcon();
            boolean isClone = itemInfo.getType() == ITEM_TYPE_CLONE_APPLICATION;
            boolean tingShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(itemInfo.getPackageName3(), isClone);
            boolean tingShowAllBadge = NotificationBadgeSwitchManager.getInstance().isAllBadgeShown();
            boolean tingShowNotification = false;
            int isShowNotificationGroup = 0;
            if (badgeView != null) {
                isShowNotificationGroup = itemIcon.getNotificationBadgeIcon().getNotificationNum();
                tingShowNotification = itemIcon.getNotificationBadgeIcon().isShow();
            }
            // Negative counts are raised to 0, so they take part in the comparison as "no
            // notifications".
            if (isShowNotificationGroup < 0) {
                isShowNotificationGroup = 0;
            }
            // An item counts as a mismatch in four cases: badges allowed globally and for the app
            // with notifications pending but no badge shown; allowed with none pending but a badge
            // shown; allowed globally but not for the app while a badge is shown; or not allowed
            // globally while a badge is shown. Example: show-all true, app true, count 3, shown
            // false matches the first case.
            boolean needUploadData = ((tingShowAllBadge && tingShowBadge && (isShowNotificationGroup > 0)
                    && !tingShowNotification) || (tingShowAllBadge && tingShowBadge
                    && (isShowNotificationGroup == 0) && tingShowNotification)
                    || (tingShowAllBadge && !tingShowBadge && tingShowNotification)
                    || (!tingShowAllBadge && tingShowNotification));
                if (needUploadData) {
                    // Passes the item's component and current count to the badge manager before
                    // the record is written, so this call still happens when building the JSON
                    // fails.
                    NotificationBadgeManager.handleBadgeChanged(context, itemInfo.getComponent2(), isShowNotificationGroup, isClone);
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put(PKG_NAME, itemInfo.getPackageName3());
                        jsonObject.put(IS_CLONE, isClone);
                        jsonObject.put(TINGSH_ALL, tingShowAllBadge);
                        jsonObject.put(TINGSH, tingShowBadge);
                        jsonObject.put(NUM, isShowNotificationGroup);
                        jsonObject.put(TINGSHNOTIFICATION, tingShowNotification);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // A JSON failure drops only this item's record; the loop goes on with the
                        // remaining items.
                        Logger.errorWithThrowable(TAG, "widgetAlpha json exception appWidgetInfo:" + itemInfo.toString(), e);
                    }
                }

        }
        return jsonArray;
    }

    /**
     * JSON keys for each badge-mismatch record written by buildBadgeJson.
     */
    private static final String PKG_NAME = "packageName";
    private static final String IS_CLONE = "isClone";
    private static final String NUM = "notificationNum";
    private static final String TINGSH = "isShowBadge";
    private static final String TINGSH_ALL = "showAllBadge";
    private static final String TINGSHNOTIFICATION = "isShowNotification";
    /**
     * Delay passed to HeavyWorker.postDelayed2 for the killSelfIfNeeded runnable in
     * checkOnSchedule.
     */
    private static final int MAX_TOTAL_DURATION = 150;
    /**
     * Parameter names for the memory report sent by checkMemory; the six entries from TOTAL_PSS on
     * name the fields of the nested memory JSON.
     */
    private static final String APP_COUNT = "app_count";
    private static final String WIDGET_COUNT = "widget_count";
    private static final String WIDGET_LIST = "widget_list";
    private static final String LAUNCHER_STYLE = "current_launcher_style";
    private static final String TOTAL_PSS = "totalPss";
    private static final String PRIVATE_CLEAN = "privateClean";
    private static final String PRIVOATE_DIRTY = "privateDirty";
    private static final String SHARED_CLEAN = "sharedClean";
    private static final String SHARED_DIRTY = "sharedDirty";
    private static final String SWAPPABLE_PSS = "swappablePss";
    private static final String MEMORY_INFO = "current_memory";

    /**
     * Item types for regular and clone apps. They are also the suffixes of hide-cache keys and the
     * values checked in that cache.
     */
    private static final int ITEM_TYPE_APPLICATION = 30;
    private static final int ITEM_TYPE_CLONE_APPLICATION = 31;
    /**
     * Container values read from the tables and model items. Only the workspace and hotseat values
     * get grid-bound checks, and the undefined value is always an error.
     */
    private static final int CONTAINER_UNDEFINE = -999;
    private static final int CONTAINER_WORKSPACE = -100;
    private static final int CONTAINER_HOTSEAT = -101;
    /**
     * Exclusive upper bound on cellX for rows whose container is zero or more.
     */
    private static final int ICON_MAX_COL_OR_ROW = 288;

    /**
     * Log tag for every message written by this class.
     */
    private static final String TAG ="Launcher.IconDataCheckManager";
    /**
     * Package that shouldSkipApp excludes from all app matching.
     */
    private static final String AI_COPILOT_PACKAGE = "com.vivo.ai.copilot";
}
