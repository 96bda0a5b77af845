/*
 * Compares the launcher activities that the package manager reports for each user profile against
 * the app icons held in the launcher model. It looks for missing icons, extra icons and default
 * system activities the system did not report. startCheck drives one pass: initRecords resets the
 * shared maps, collectPmsAppRecords and collectLauncherApps fill them with matching key formats,
 * the two match methods strip every key found on both sides, and reportStatus turns the leftovers
 * into an IconDiagnoseInfo. Non-clone entries are keyed by flattened component plus user id, clone
 * entries by flattened component alone. The public fields are rebuilt on each pass, so they hold
 * results only after startCheck returns.
 */
package launcher.diagnose;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.ffpmcollect.runtimecheck.RuntimeCheckManager;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;

import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.diagnose.DiagnoseData;
import app.diagnose.IconDiagnoseInfo;
import app.hide.HideAppsHelper;
import app.launcher.LauncherModel;
import app.launcher.compat.LauncherAppsCompat2;
import profile.UserProfileRepository;
import app.util3.LauncherSpecialConstants;
import compat.reflection.UserUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IconDiagnoseChecker {
    private static final String TAG = "Launcher.IconDiagnoseChecker";
    /**
     * Activities from every non-clone profile, keyed by flattened component plus user id; after
     * matching, only those with no launcher icon remain.
     */
    public HashMap<String, LauncherActivityInfo> pmsApps;
    /**
     * Clone-profile activities keyed by flattened component only; after matching, only those
     * without a clone icon remain.
     */
    public HashMap<String, LauncherActivityInfo> clonePmsApps;
    /**
     * Launcher items of type 30, keyed the same way as pmsApps so the keys line up; after
     * matching, only icons with no package manager entry remain.
     */
    public HashMap<String, AppInfo> launcherApps;
    /**
     * Launcher items of type 31, keyed like clonePmsApps; whatever is left after matching counts
     * as extra clone icons.
     */
    public HashMap<String, AppInfo> cloneLauncherApps;
    /**
     * Starts as the default app activities and loses each one found in collectPmsApps, so whatever
     * is left was not reported by the package manager.
     */
    public ArrayList<ComponentName> systemApps;
    public IconDiagnoseInfo statusRecord = new IconDiagnoseInfo();
    /**
     * Set only by reportStatus when missing or extra icons remain; a leftover system activity on
     * its own does not set it.
     */
    public boolean issueFound = false;
    /**
     * Clone profile handle, looked up in initRecords only while unset and then kept across passes.
     */
    public UserHandleCompat cloneUser;
    /**
     * Package name plus user id for every collected activity, checked against the runtime check
     * items to decide whether the pass is skipped.
     */
    public ArrayList<String> pkgKeys;

    /**
     * 匹配pm和launcher中的应用，可能得到的结果：<br>
     * 1.pms中存在，launcher中没有，说明是launcher缺少图标；<br>
     * 2.resolve中不存在，launcher中存在，说明存在多余的图标。<br>
     */
    public final void matchBoundApps() {
        Logger.debug(TAG, "checkAppStatus mPmsApps size : " + pmsApps.size());
        Logger.debug(TAG, "checkAppStatus mLauncherApps size : " + launcherApps.size());

        if (pmsApps.size() > 0) {
            // Iterator.remove lets entries be dropped while the map is being walked without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator = pmsApps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LauncherActivityInfo> entry = iterator.next();
                String key = entry.getKey();
                // A key present on both sides means the icon is shown correctly, so it leaves both
                // maps; for example com.a/.Main0 in both maps leaves neither, while com.b/.Main0
                // found only in pmsApps stays as a missing icon.
                if (launcherApps.containsKey(key)) {
                    AppInfo appInfo = launcherApps.get(key);
                    Logger.debugAndRecord(TAG, "can find in pm and launcher after bind items, package name is: "
                            + appInfo.getPackageName3() + " title:" + appInfo.getTitle(), true);
                    iterator.remove();
                    launcherApps.remove(key);
                }
            }
        }

        Logger.debug(TAG, "checkAppStatus over mPmsApps size : " + pmsApps.size());
        Logger.debug(TAG, "checkAppStatus over mLauncherApps size : " + launcherApps.size());
    }

    public final void matchCloneBoundApps() {
        // Same removal as matchBoundApps, but for the clone maps, whose keys carry no user id.
        if (clonePmsApps.size() > 0) {
            Iterator<Map.Entry<String, LauncherActivityInfo>> iterator = clonePmsApps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LauncherActivityInfo> entry = iterator.next();
                String key = entry.getKey();
                if (cloneLauncherApps.containsKey(key)) {
                    AppInfo appInfo = cloneLauncherApps.get(key);
                    Logger.debugAndRecord(TAG, "clone app, can find in pm and launcher after bind items, package name is: "
                            + appInfo.getPackageName3() + " title:" + appInfo.getTitle(), true);
                    iterator.remove();
                    cloneLauncherApps.remove(key);
                }
            }
        }
    }

    /**
     * 启动检测。
     */
    public void startCheck() {
        // Cleared first so that a pass which returns early does not report an issue left over from
        // an earlier run.
        issueFound = false;
        checkIconMissAndMore();
    }

    public final void checkIconMissAndMore() {
        Logger.debug(TAG, "checkIconMissAndMore: start=========================");
        // Must run first: it replaces every map and the key list, so the collectors would
        // otherwise add to stale or null collections.
        initRecords();
        // Without a clone user the whole check is abandoned, so no launcher data is collected and
        // no status is reported.
        if (cloneUser == null) {
            Logger.debug(TAG, "checkIconMissAndMore: end for clone user is null=========================");
            return;
        }
        collectPmsAppRecords();

        ArrayList<String> list = RuntimeCheckManager.getInstance().getItems();
        Logger.debug(TAG, "remove size : " + list.size());
        for (int i = 0; i < list.size(); i++) {
            Logger.debug(TAG, "remove pkg list : " + list.get(i));
        }

        // If any collected package and user pair is listed by the runtime check manager, the pass
        // stops before launcher data is gathered, and statusRecord is left untouched.
        for (String pkgDn : pkgKeys) {
            if (RuntimeCheckManager.getInstance().getItems() != null &&
                    RuntimeCheckManager.getInstance().getItems().contains(pkgDn)) {
                Logger.debug(TAG, "Not need check.");
                return;
            }
        }

        // Launcher apps are collected only after the skip test, and matching must come before
        // reporting because reportStatus reads only the leftovers.
        collectLauncherApps();
        matchBoundApps();
        matchCloneBoundApps();
        logStatusCounts();
        reportStatus();
        Logger.debug(TAG, "checkIconMissAndMore: end=========================");
    }

    /**
     * 上报检测结果。
     */
    public final void reportStatus() {
        // Gathers the package names of the leftovers on each side; the user id is ignored because
        // only component package names are compared.
        ArrayList<String> pmsPkgs = new ArrayList<>();
        String pmsPkg;
        if (pmsApps.size() > 0) {
            Iterator<Map.Entry<String, LauncherActivityInfo>> pmsApp = pmsApps.entrySet().iterator();
            while (pmsApp.hasNext()) {
                LauncherActivityInfo info = pmsApp.next().getValue();
                if (info.getComponentName() != null
                        && info.getComponentName().getPackageName() != null) {
                    pmsPkg = info.getComponentName().getPackageName();
                    pmsPkgs.add(pmsPkg);
                }
            }
        }

        ArrayList<String> launcherPkgs = new ArrayList<>();
        String launcherPkg;
        if (launcherApps.size() > 0) {
            Iterator<Map.Entry<String, AppInfo>> launcherApp = launcherApps.entrySet().iterator();
            while (launcherApp.hasNext()) {
                AppInfo info = launcherApp.next().getValue();
                if (info.getComponent2() != null
                        && info.getComponent2().getPackageName() != null) {
                    launcherPkg = info.getComponent2().getPackageName();
                    launcherPkgs.add(launcherPkg);
                }
            }
        }

        // If any package is left over on both sides, for example one activity of com.a missing
        // while another activity of com.a has an extra icon, the method returns and nothing is
        // recorded, not even system apps.
        for (String appPkg : pmsPkgs) {
            for (String item : launcherPkgs) {
                if (item.equals(appPkg)) {
                    Logger.debug(TAG, "exist data, return.");
                    return;
                }
            }
        }
        // Leftover activities with no icon are recorded as missing apps; the clone leftovers are
        // handed over through setSysActivityInfos.
        if (pmsApps.size() > 0 || clonePmsApps.size() > 0) {
            Logger.debug(TAG, "launcher lose apps , apps size is " +
                    pmsApps.size() + ", clone apps size is :" + clonePmsApps.size());
            issueFound = true;
            statusRecord.setMissApp();
            statusRecord.setActivityInfos(pmsApps);
            statusRecord.setSysActivityInfos(clonePmsApps);
        }

        // Leftover icons with no activity are recorded as extra apps, and the clone ones are
        // passed through setHiddenItems.
        if (launcherApps.size() > 0 || cloneLauncherApps.size() > 0) {
            Logger.debug(TAG, "launcher has more apps , apps size is " +
                    launcherApps.size() + ", clone apps size is :" + cloneLauncherApps.size());
            issueFound = true;
            statusRecord.setMoreApp();
            statusRecord.setItems(launcherApps);
            statusRecord.setHiddenItems(cloneLauncherApps);
        }

        // Default activities never seen in collectPmsApps are reported as missing system apps,
        // without changing issueFound.
        if (systemApps.size() > 0) {
            Logger.debug(TAG, "the system lose system apps, apps size is " + systemApps.size());
            statusRecord.setMissSysApp();
            statusRecord.setComponentList(systemApps);
        }
    }

    /**
     * 获取设备的图标存在不一致的问题
     *
     * @return 是否存在图标问题
     */
    public boolean getIssueFound() {
        return issueFound;
    }

    /**
     * 通过PMS获取应用记录。
     */
    public final void collectPmsAppRecords() {
        LauncherApplication application = LauncherApplication.getInstance();
        // Both collectors look up a key made of package name plus item type and require the stored
        // value to equal that same type.
        HashMap<String, Integer> hideAppMap = HideAppsHelper.getHideAppPackageMap();
        Logger.debug(TAG, "getPmsAppsRecord: hideAppPkgs size:" + ((hideAppMap == null) ? 0 : hideAppMap.size()));
        // Non-clone profiles are collected before the clone profile, and both add to pkgKeys.
        collectPmsApps(application, hideAppMap);
        collectCloneAppRecords(application, hideAppMap);
        Logger.debug(TAG, "pms app size : " + pmsApps.size() +
                ", clone app size : " + clonePmsApps.size());
    }

    /**
     * Returns the same statusRecord that reportStatus fills, which holds results only after
     * startCheck.
     */
    public DiagnoseData getStatusRecord() {
        return statusRecord;
    }

    public final void collectCloneAppRecords(Context context, HashMap<String, Integer> hideAppMap) {
        // Only the clone profile's launcher activities are read here.
        List<LauncherActivityInfo> launcherActivityInfo = LauncherAppsCompat2.getInstance(
                LauncherApplication.getInstance()).getActivityList(null, cloneUser);
        if (launcherActivityInfo == null) {
            return;
        }

        if (launcherActivityInfo.isEmpty()) {
            Logger.debug(TAG, "launcherActivityInfo is Empty.");
            return;
        }

        Logger.debug(TAG, "getCloneAppRecord launcherActivityInfo.size() ： "
                + launcherActivityInfo.size());
        for (int i = 0; i < launcherActivityInfo.size(); i++) {
            LauncherActivityInfo appActivity = launcherActivityInfo.get(i);
            ComponentName componentName = appActivity.getComponentName();
            if (componentName == null) {
                continue;
            }
            // Unlike collectPmsApps, the clone scan also skips packages matched by
            // isChromeOrSettings.
            if (LauncherSpecialConstants.isSearchActivity(componentName)
                    || LauncherSpecialConstants.isChromeOrSettings(componentName.getPackageName())) {
                Logger.debug(TAG, "This app is Conceal icon.");
                continue;
            }

            if (SmartShowIconManager.getInstance().
                    shouldHideIcon(context, componentName.getPackageName(), cloneUser)) {
                Logger.debug(TAG, "This app is smart icon, but need hide.");
                continue;
            }

            // Item type 31 marks clone entries here, the same type that collectLauncherApps files
            // under cloneLauncherApps.
            if (hideAppMap.containsKey(componentName.getPackageName() + "31")
                    && hideAppMap.get(componentName.getPackageName() + "31") == 31) {
                Logger.debug(TAG, "This app is in hide list, return."
                        + componentName.getPackageName() + ", itemType : 31");
                continue;
            }

            // Keyed without a user id to match cloneLauncherApps, while pkgKeys still gets the
            // clone user's id appended.
            clonePmsApps.put(componentName.flattenToShortString(), appActivity);
            int userType = UserUtils.getIdentifier(cloneUser.getUserHandle());
            pkgKeys.add(componentName.getPackageName() + userType);
        }
    }

    /**
     * 收集Launcher中的应用数据。
     */
    public final void collectLauncherApps() {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedList<AppInfo> appItems = model.getAppItems();
        final int N = appItems.size();
        for (int i = 0; i < N; i++) {
            AppInfo info = appItems.get(i);
            if (info == null) {
                continue;
            }
            // Items without a component cannot be keyed, so they are skipped.
            ComponentName componentName = info.getComponent2();
            if (componentName == null) {
                continue;
            }
            // Type 30 items mirror the non-clone activities and get the user id suffix, type 31
            // items go to the clone map, and all other types are ignored.
            if (info.getType() == 30) {
                // collectPmsApps excludes the same two activities, so neither side reports them.
                if (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(componentName)
                        || LauncherSpecialConstants.interactionActivity.equals(componentName)) {
                    Logger.debug(TAG, "Deformer or interactive package, continue ");
                    continue;
                }

                // Falls back to UserUtils.getUserId() when the item carries no user, so such an
                // item is keyed as if it belonged to that user.
                int userType = UserUtils.getUserId();
                if (info.getAttribute().getUser() != null) {
                    userType = UserUtils.getIdentifier(info.getAttribute().getUser().getUserHandle());
                }
                launcherApps.put(componentName.flattenToShortString() + userType, info);
            } else if (info.getType() == 31) {
                cloneLauncherApps.put(componentName.flattenToShortString(), info);
            }
        }
    }

    public final void logStatusCounts() {
        Logger.debug(TAG, "getStatusRecord: start get status record");
        Logger.debug(TAG, " pmsApps size is " + pmsApps.size());
        Logger.debug(TAG, " pmsCloneApps size is " + clonePmsApps.size());
        Logger.debug(TAG, " launcherApps size is " + launcherApps.size());
        Logger.debug(TAG, " launcherCloneApps size is " + cloneLauncherApps.size());
        Logger.debug(TAG, " checkSysApps size is " + systemApps.size());
    }

    public final void collectPmsApps(Context context, HashMap<String, Integer> hideAppMap) {
        // Each profile is queried in turn; the activity list is fetched before the clone test, so
        // the clone profile's list is read and then discarded.
        List<UserHandleCompat> userHandles =
                UserProfileRepository.getInstance(context).getUserProfiles();
        for (UserHandleCompat userHandle : userHandles) {
            List<LauncherActivityInfo> launcherActivityInfo = LauncherAppsCompat2.getInstance(
                    LauncherApplication.getInstance()).getActivityList(null, userHandle);
            if (userHandle.equals(cloneUser)) {
                Logger.debug(TAG, "getPms system app, This is clone user,return.");
                continue;
            }

            if (launcherActivityInfo == null) {
                continue;
            }

            if (launcherActivityInfo.isEmpty()) {
                Logger.debug(TAG, "launcherActivityInfo is Empty.");
                continue;
            }

            // Appended to every key from this profile; for example com.a/.Main with id 10 becomes
            // com.a/.Main10.
            int userType = UserUtils.getIdentifier(userHandle.getUserHandle());
            Logger.debug(TAG, "launcherActivityInfo.size() ： "
                    + launcherActivityInfo.size());
            for (int i = 0; i < launcherActivityInfo.size(); i++) {
                LauncherActivityInfo appActivity = launcherActivityInfo.get(i);
                ComponentName componentName = appActivity.getComponentName();
                if (componentName == null) {
                    continue;
                }

                if (LauncherSpecialConstants.isSearchActivity(componentName)) {
                    Logger.debug(TAG, "This app is Conceal icon.");
                    continue;
                }

                if (SmartShowIconManager.getInstance().
                        shouldHideIcon(context, componentName.getPackageName(), userHandle)) {
                    Logger.debug(TAG, "This app is smart icon, but need hide.");
                    continue;
                }

                Logger.debug(TAG, "getPmsAppsRecord itemType : " + 30);
                // Hidden non-clone apps are stored under package name plus 30, with 30 as the
                // value.
                if (hideAppMap.containsKey(componentName.getPackageName() + "30")
                        && hideAppMap.get(componentName.getPackageName() + "30") == 30) {
                    Logger.debug(TAG, "This app is in hide list, return."
                            + componentName.getPackageName() + ", itemType : 30");
                    continue;
                }

                if (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(componentName)
                        || LauncherSpecialConstants.interactionActivity.equals(componentName)) {
                    Logger.debug(TAG, "Deformer or interactive package, continue ");
                    continue;
                }

                if (!userHandle.equals(cloneUser)) {
                    pmsApps.put(componentName.flattenToShortString() + userType, appActivity);
                    pkgKeys.add(componentName.getPackageName() + userType);
                    // A default activity that is present is removed from systemApps, leaving only
                    // the absent ones.
                    if (LauncherSpecialConstants.isDefaultAppActivity(componentName)) {
                        systemApps.remove(componentName);
                    }
                }
            }
        }
    }

    public final void initRecords() {
        pmsApps = new HashMap<>();
        clonePmsApps = new HashMap<>();
        launcherApps = new HashMap<>();
        cloneLauncherApps = new HashMap<>();
        // Reloaded on each pass because collectPmsApps removes entries from this list.
        systemApps = LauncherSpecialConstants.getDefaultAppActivities();
        // Looked up only while unset, so a clone user found once is reused by later passes.
        if (cloneUser == null) {
            cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
        }
        pkgKeys = new ArrayList<>();
    }
}
