/*
 * Mirrors the per-app notification badge switches that SystemUI keeps in a desktop icon content
 * provider, and applies them to launcher icons. loadBadgeSwitchMap reads every provider row into
 * three maps: uid to a "pkg/true|false" state, package to main-user uid, and package to clone uid.
 * onChange keeps those maps current when provider rows or the show-all setting change, and
 * applyBadgeSwitch records a local change and forwards it to SystemUI. Per-package changes reach
 * icons as badge items queued on the model change manager. The global show-all flag decides
 * whether badges are shown or hidden across workspace, all-apps and suggestion items.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.LauncherActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.quickstep.SystemUiProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList.AdapterItem;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import app.launcher.changed.RequestChangedExecutor;
import app.launcher.compat.LauncherAppsCompat2;
import app.uninstall2.AppExecutors;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.workspace.IconItemPresenter;
import allapps.controller.AllAppSuggestionsManager;
import compat.reflection.UserUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton content observer that delivers both provider changes and the show-all setting to the
 * same onChange. The maps are filled by loadBadgeSwitchMap and onChange, and read by
 * applyBadgeSwitch, isBadgeOn, isShowBadge and getAppNotificationState2.
 */
public final class NotificationBadgeSwitchManager extends ContentObserver {
    private static final String TAG = "Launcher.NotificationBadgeSwitchManager";
    /**
     * Provider table that is queried on load and observed together with its descendants. Its rows
     * carry the uid, pkg and isOn columns named below.
     */
    public static final Uri DESKTOP_ICON_URI =
            Uri.parse("content://com.android.systemui.desktopiconprovider/desktopIcon");
    /**
     * Column names used in every projection. isOn is read as a string and counts as on only when
     * it equals "true".
     */
    private static final String PKG_KEY = "pkg";
    private static final String UID_KEY = "uid";
    private static final String ISON_KEY = "isOn";
    /**
     * Consulted by onChange only when a query on the changed URI returns no rows. That case is
     * treated as a deletion notification.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String AUTHORITY = "com.android.systemui.desktopiconprovider";
    private static final int DELETE_ITEM_CODE = 1;
    private static final int DELETE_TABLE_CODE = 2;
    public static final String SHOW_ALL_DESKTOP_ICON =
            "show_all_desktop_icon";

    static {
        // Both codes are registered for the same "desktopIcon" path under one authority.
        uriMatcher.addURI(AUTHORITY, "desktopIcon", DELETE_ITEM_CODE);
        uriMatcher.addURI(AUTHORITY, "desktopIcon", DELETE_TABLE_CODE);
    }

    /**
     * Used as the default when the show-all setting is absent, so badges are shown unless the
     * setting holds a value other than 1.
     */
    private final static int ON = 1;
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object.
     */
    public static volatile NotificationBadgeSwitchManager instance;
    public Context context;
    /**
     * Guards the three maps during bulk loading, observer updates and clearing. applyBadgeSwitch,
     * isBadgeOn and isShowBadge touch the maps without taking it.
     */
    public final Object lock = new Object();
    // key-uid, value-{pkg/state}
    public ArrayMap<Integer, String> badgeStateByUid = new ArrayMap<>();
    // key-pkg, value-uid
    public ArrayMap<String, Integer> uidByPkg = new ArrayMap<>();
    // key-pkg, value-uid, only clone app
    public ArrayMap<String, Integer> cloneUidByPkg = new ArrayMap<>();
    /**
     * Global flag that starts true until loadShowAllBadgeSetting or a setting change in onChange
     * reads the system setting. Both show and hide paths consult it.
     */
    public static boolean showAllBadge = true;
    /**
     * Stays true until loadShowAllBadgeSetting has run once. Setting it back through
     * setPendingLoad(true) makes the next call reload the setting and the maps.
     */
    public volatile boolean pendingLoad = true;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold an activity.
     * ContentObserver delivers onChange on the given handler.
     */
    public NotificationBadgeSwitchManager(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    public static boolean isShowAllBadge() {
        return showAllBadge;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls this, so that
     * first call must come from a thread that has a Looper.
     */
    public static NotificationBadgeSwitchManager getInstance() {
        if (instance == null) {
            synchronized (NotificationBadgeSwitchManager.class) {
                if (instance == null) {
                    instance = new NotificationBadgeSwitchManager(LauncherApplication.getInstance(),
                            new Handler());
                }
            }
        }

        return instance;
    }

    public static boolean isAllBadgeShown() {
        return showAllBadge;
    }

    /**
     * Chooses the SystemUI proxy call by environment level. The package and uid are passed through
     * unchanged.
     */
    public static void setBadgeEnabledOnSystemUi(String pkg, Integer uid, boolean enable) {
        if (LauncherEnvironmentManager.getInstance().getAndroidLevel() >= 2) {
            SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance())
                    .setBadgeEnabledForAndroidT(pkg, uid, enable);

        } else {
            SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance())
                    .setBadgeEnabled(pkg, uid, enable);
        }
    }

    /**
     * 应用角标开关设置
     * @param pkg 包名
     * @param isCloneApp 是否克隆app
     * @param isOn true-开,false-关
     */
    public void applyBadgeSwitch(String pkg, boolean isCloneApp, boolean isOn) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        try {
            // Starts from the main-user uid and replaces it with the clone uid when isCloneApp is
            // set. A package that never appeared in the provider has no uid, so the switch is
            // ignored.
            Integer uid = uidByPkg.get(pkg);
            if (isCloneApp) {
                uid = cloneUidByPkg.get(pkg);
            }
            if (uid == null) {
                return;
            }
            UserHandleCompat user = UserHandleCompat.getMyUser();
            // A clone request needs both multi-user support and an existing clone user. Without a
            // clone user it stops before any map or SystemUI change.
            if (UserUtils.isMultiUserSupported() && isCloneApp) {
                if (CloneAppManager.getInstance().hasCloneUser(context)) {
                    user = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle(
                            CloneAppManager.getInstance().getCloneUserId(context)));
                } else {
                    Logger.errorTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "clone user isnot exist， ignore it!");
                    return;
                }
            } else {
                // Without multi-user support the request is handled as a main-user app for the
                // badge items. The uid, however, still came from the clone map.
                if (!UserUtils.isMultiUserSupported() && isCloneApp) {
                    isCloneApp = false;
                }
            }

            // Builds the state format that isShowBadge later splits on "/". For example, pkg
            // "com.example.mail" with isOn false gives "com.example.mail/false".
            String pkgIsOnStr = pkg + "/" + String.valueOf(isOn);
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "pkg: " + pkg + ", user: " + user + ", pkgIsOnStr: " + pkgIsOnStr);
            // The local map is updated before SystemUI is told, so isShowBadge returns the new
            // state right away.
            badgeStateByUid.put(uid, pkgIsOnStr);
            pushPackageBadges(pkg, user, isCloneApp, isOn);

            // The SystemUI call runs on AppExecutors rather than the caller's thread. The lambda
            // needs an effectively final copy of uid.
            Integer finalUid = uid;
            AppExecutors.execute(() -> {
                setBadgeEnabledOnSystemUi(pkg, finalUid, isOn);
            });
        } catch (Exception e) {
            // Any failure is logged and swallowed. The map entry written above may stay even if a
            // later step threw.
            Logger.errorWithThrowable(TAG, "isShowBadge Exception:", e);
        }
    }

    /**
     * Refreshes visible badges from current counts without re-deriving per-package switches on the
     * loader thread.
     */
    public void showAllBadges() {
        showBadgesForAllItems(false);
    }

    public void showBadgesForAllItems(boolean needRequset) {
        Logger.debug(TAG, "showAllBadges");
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        // Gathers workspace cache items, drawer items and suggestion items into one list. Only
        // items from the suggestion view are checked against the list with contains before being
        // added, so the other sources may add duplicates.
        List<ItemInfo2> appInfo = new ArrayList<>();
        VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
        int size1 = itemCache.size();
        for (int i = 0; i < size1; i++) {
            appInfo.add(itemCache.valueAt(i));
        }

        if (LauncherEnvironmentManager.getInstance().isAppDrawerEnabled()) {
            VersionedList<AppInfo> allAppItems = launcherModel.getAllAppViewItemList();
            int allAppSize = allAppItems.size();
            for (int i = 0; i < allAppSize; i++) {
                appInfo.add(allAppItems.get(i));
            }

            // From suggestions, only items of type 30 or 31 are badged.
            if (LauncherEnvironmentManager.getInstance().isSuggestionEnabled()) {
                VersionedList<AppInfo> allSuggestionApps =
                        AllAppSuggestionsManager.getInstance().getAllSuggestionItems();
                for (int i = 0; i < allSuggestionApps.size(); i++) {
                    AppInfo dataInfoBean = allSuggestionApps.get(i);
                    if (dataInfoBean != null
                            && (dataInfoBean.getType() == 30
                            || dataInfoBean.getType() == 31)) {
                        appInfo.add(dataInfoBean);
                    }
                }
                AllAppSuggestionsView allApplicationSuggestionView =
                        AllAppSuggestionsManager.getInstance().getAllAppSuggestionsView();
                if (allApplicationSuggestionView != null) {
                    List<AdapterItem> currentList =
                            allApplicationSuggestionView.getCurrentInfoList();
                    for (AdapterItem adapterItem : currentList) {
                        if (adapterItem != null) {
                            ItemInfo2 app = adapterItem.getAppInfo();
                            if (app != null && !appInfo.contains(app)
                                    && (app.getType() == 30
                                    || app.getType() == 31)) {
                                appInfo.add(app);
                            }
                        }
                    }
                }
            }
        }
        // The loader-thread Runnable below reuses both size and appInfo, so the list must not
        // change after this point.
        int size = appInfo.size();
        Logger.debug(TAG, "appInfo size " + size);
        for (int i = 0; i < size; i++) {
            ItemInfo2 dataInfoBean = appInfo.get(i);
            if (dataInfoBean != null) {
                ItemAttribute dataInfoAttr = dataInfoBean.getAttribute();
                // Refreshes the folder-click icon description and the parent folder badge before
                // this item's own badge is decided.
                updateItemBadgeNum(dataInfoBean, dataInfoAttr);

                // A folder badge is shown only when its count is positive, show-all is on and the
                // icon exists. Items with a zero count are not hidden here.
                if (dataInfoBean instanceof FolderInfo) {
                    Logger.debugRateLimited(TAG, "showAllBadges folder num: " + dataInfoBean.getAttribute().getNotificationNum());
                    if (dataInfoBean.getAttribute().getNotificationNum() > 0 && isAllBadgeShown()
                                   && dataInfoBean.getItemIcon() != null) {
                        dataInfoBean.getItemIcon().showNotificationBadge2(
                                dataInfoBean.getAttribute().getNotificationNum(), needRequset);
                    }
               } else if (dataInfoBean instanceof AppInfo) {
                    AppInfo appInfoBean = (AppInfo) dataInfoBean;
                    Logger.debugRateLimited(TAG, "showAllBadges app icon num: " + appInfoBean.getAttribute().getNotificationNum());
                    if (dataInfoBean.getAttribute().getNotificationNum() > 0
                            && appInfoBean.hasNotificationPermission() && isAllBadgeShown()
                                   && dataInfoBean.getItemIcon() != null) {
                        dataInfoBean.getItemIcon().showNotificationBadge2(
                                appInfoBean.getAttribute().getNotificationNum(), needRequset);
                    }
                }
            }
        }
        // With needRequset, per-package switch states are re-applied off the UI thread. A badge
        // item is pushed for every app item in the collected list.
        if (needRequset) {
            DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
                @Override
                public void run() {
                    TraceHelper.instance.beginTraceWithResult("showAllBadges_refreshAfterLoad");
                    // Activity lists are fetched once per user and then filtered per package in
                    // pushBadgesForPackageName, instead of querying per package.
                    UserHandleCompat user = UserHandleCompat.getMyUser();
                    List<LauncherActivityInfo> allApps =
                            LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                                    .getActivityList(null, user);
                    UserHandleCompat cloneUser =
                            CloneAppManager.getInstance().getCloneUserHandle();
                    // Stays empty when there is no clone user, so clone-group items dispatch
                    // nothing.
                    List<LauncherActivityInfo> cloneAllApps = new ArrayList<>();
                    if (cloneUser != null) {
                        cloneAllApps =
                                LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                                        .getActivityList(null, cloneUser);
                    }
                    Logger.debug(TAG, "showAllBadges allApps:"
                            + (allApps != null ? allApps.size() : -1) + ",cloneAllApps:"
                            + (cloneAllApps != null ? cloneAllApps.size() : -1) );
                    for (int i = 0; i < size; i++) {
                        ItemInfo2 dataInfoBean = appInfo.get(i);
                        if (dataInfoBean != null && dataInfoBean instanceof AppInfo) {
                            AppInfo appInfoBean = (AppInfo) dataInfoBean;
                            // isAppGroup acts as the clone flag, both for the switch lookup and
                            // for choosing which activity list to filter.
                            boolean isShowBadge = isShowBadge(appInfoBean.getPackageName3(),
                                    appInfoBean.isAppGroup());
                            if (appInfoBean.isAppGroup()) {
                                dispatchPackageBadges(NotificationBadgeSwitchManager.this,
                                        appInfoBean.getPackageName3(), true, isShowBadge, cloneAllApps);
                            } else {
                                dispatchPackageBadges(NotificationBadgeSwitchManager.this,
                                        appInfoBean.getPackageName3(), false, isShowBadge, allApps);
                            }
                        }
                    }

                    TraceHelper.instance.endTraceInstance();
                }
            });
        }
    }

    /**
     * Refreshes the badge-related decorations around one item. It updates the folder-click icon
     * description with the item's count, and asks the item's parent folder icon to refresh its own
     * badge.
     */
    private void updateItemBadgeNum(ItemInfo2 item, ItemAttribute attr) {
        if (item == null || attr == null) {
            return;
        }

        LauncherListener view = item.getPreviewView();
        if (view instanceof IconItemPresenter) {
            IconItemPresenter iconItemPresenter = (IconItemPresenter) view;
            if (iconItemPresenter.getIcon2() instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon originFolderClickIcon = (OriginFolderClickIcon)iconItemPresenter.getIcon2();
                originFolderClickIcon.refreshDescription(attr.getNotificationNum());
            }
        }

        ItemIcon itemIcon = item.getItemIcon();
        // A positive container value is looked up as a folder id. The refresh is posted to the
        // folder icon, so it runs after this call returns.
        if (itemIcon != null && itemIcon.getItemContainer() > 0) {
            FolderInfo folderInfo = LauncherModel.getInstance(context).findFolderById(itemIcon.getItemContainer());
            if (folderInfo != null) {
                OriginFolder originFolder = folderInfo.getOriginFolder();
                if (originFolder != null) {
                    final OriginFolderIcon originFolderIcon = originFolder.getOriginFolderIcon();
                    if (originFolderIcon != null) {
                        originFolderIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                originFolderIcon.refreshNotificationBadge();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Unregisters the static instance and clears the maps under the lock. pendingLoad is not
     * reset, so loadShowAllBadgeSetting will not refill the maps until setPendingLoad(true) is
     * called.
     */
    public void unregisterAndClear() {
        Logger.debug(TAG, "unregister and clear data.");
        context.getContentResolver().unregisterContentObserver(instance);
        synchronized (lock) {
            badgeStateByUid.clear();
            uidByPkg.clear();
            cloneUidByPkg.clear();
        }
    }

    /**
     * Queries the launchable activities of pkg for the given user and builds one badge item per
     * activity. Nothing is queued when the package has no activities. The task is dropped when no
     * model change manager exists.
     */
    private void pushPackageBadges(String pkg, UserHandleCompat user, boolean isCloneApp, boolean isOn) {
        List<LauncherActivityInfo> list =
                LauncherAppsCompat2.getInstance(context).getActivityList(pkg, user);
        if (list == null || list.isEmpty()) {
            return;
        }
        BadgeUpdateTask task = new BadgeUpdateTask(2);
        ArrayList<NotificationBadgeItem> updateList = new ArrayList<>();
        for (LauncherActivityInfo info : list) {
            NotificationBadgeItem notificationBadgeItem =
                    createBadgeItem(info.getComponentName(), isCloneApp, isOn);
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "notificationBadgeItem:" + notificationBadgeItem);
            if (notificationBadgeItem != null) {
                updateList.add(notificationBadgeItem);
            }
        }
        task.setBadgeItems(updateList);
        if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
            ChangedManager.getInstance(context).getModelChangeManager().enqueue(task);
        }
    }

    /**
     * Like pushPackageBadges, but filters a list fetched earlier by package name instead of
     * querying. If the list is non-empty but holds no activity of pkg, a task with an empty item
     * list is still enqueued.
     */
    private void pushBadgesForPackageName(String pkg, boolean isCloneApp, boolean isOn, List<LauncherActivityInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        BadgeUpdateTask task = new BadgeUpdateTask(2);
        ArrayList<NotificationBadgeItem> updateList = new ArrayList<>();
        for (LauncherActivityInfo info : list) {
            ComponentName componentName = info.getComponentName();
            if (componentName != null && componentName.getPackageName().equals(pkg)) {
                NotificationBadgeItem notificationBadgeItem =
                        createBadgeItem(componentName, isCloneApp, isOn);
                Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "notificationBadgeItem:" + notificationBadgeItem);
                if (notificationBadgeItem != null) {
                    updateList.add(notificationBadgeItem);
                }
            }
        }
        task.setBadgeItems(updateList);
        if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
            ChangedManager.getInstance(context).getModelChangeManager().enqueue(task);
        }

    }


    /**
     * Pushes a switched-off badge item for every activity of every package known in either uid
     * map. Clone packages are queried as the main user, but their items are built for the clone
     * user. A task is enqueued only when at least one item was built.
     */
    private void pushAllBadges() {
        UserHandleCompat user = UserHandleCompat.getMyUser();
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(context);
        BadgeUpdateTask task = new BadgeUpdateTask(2);
        ArrayList<NotificationBadgeItem> updateList = new ArrayList<>();

        for (String pkg : uidByPkg.keySet()) {
            List<LauncherActivityInfo> list = launcherApps.getActivityList(pkg, user);
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (LauncherActivityInfo info : list) {
                NotificationBadgeItem notificationBadgeItem = createBadgeItem(info.getComponentName(), false, false);
                if (notificationBadgeItem != null) {
                    updateList.add(notificationBadgeItem);
                }
            }
        }
        for (String pkg : cloneUidByPkg.keySet()) {
            List<LauncherActivityInfo> list = launcherApps.getActivityList(pkg, user);
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (LauncherActivityInfo info : list) {
                NotificationBadgeItem notificationBadgeItem = createBadgeItem(info.getComponentName(), true, false);
                if (notificationBadgeItem != null) {
                    updateList.add(notificationBadgeItem);
                }
            }
        }
        if (!updateList.isEmpty()) {
            task.setBadgeItems(updateList);
            if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
                ChangedManager.getInstance(context).getModelChangeManager().enqueue(task);
            }
        }

    }

    /**
     * Returns -10 for an empty package, an unknown uid or any exception. Otherwise it returns the
     * value reported by SystemUI, so callers cannot tell the three failure cases apart.
     */
    public int getAppNotificationState2(String pkg, boolean isCloneApp) {
        if (TextUtils.isEmpty(pkg)) {
            return -10;
        }
        int mAppNotificationState = -10;
        try {
            Integer uid = uidByPkg.get(pkg);
            if (isCloneApp) {
                uid = cloneUidByPkg.get(pkg);
            }
            if (uid == null) {
                Logger.debug(TAG, "getAppNotificationState packageName:" + pkg
                        + " uid == null:");
                return mAppNotificationState;
            }

            // SystemUI reads the package under "pkgName" and the uid under "uid".
            Bundle mParams = new Bundle();
            mParams.putString("pkgName", pkg);
            mParams.putInt("uid", uid);
            if (LauncherEnvironmentManager.getInstance().getAndroidLevel() >= 2) {
                 mAppNotificationState =
                        SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance())
                                .getAppNotificationStateForAndroidT(mParams);
            } else {
                mAppNotificationState = SystemUiProxy.INSTANCE.get(LauncherApplication.getInstance())
                        .getAppNotificationState(mParams);
            }

            Logger.debug(TAG, "getAppNotificationState packageName:" + pkg
                    + " mAppNotificationState:" + mAppNotificationState);
            return mAppNotificationState;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isShowBadge Exception:", e);
            return -10;
        }
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange, uri);
        if (uri == null) {
            return;
        }
        String uriStr = uri.toString();

        if (uriStr == null) {
            return;
        }
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "onChange uriStr : " + uriStr);

        // Matched by substring on the URI string, because the setting URI and the provider URI
        // share this observer.
        if (uriStr.contains(SHOW_ALL_DESKTOP_ICON)) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    boolean mShowAllBadge = (Settings.System.getInt(
                            context.getContentResolver(), SHOW_ALL_DESKTOP_ICON, ON) == ON);

                    Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "showAllBadge:" + mShowAllBadge);
                    // Icons are refreshed only when the stored flag actually flips, so repeated
                    // notifications with the same value do nothing.
                    if (isShowAllBadge() != mShowAllBadge) {
                        setShowAllBadge(mShowAllBadge);
                        // If no Launcher or handler exists, the flag is still updated but no icons
                        // are refreshed until a later show or hide call.
                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().getHandler() != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mShowAllBadge == false) {
                                        hideAllBadgesFor(NotificationBadgeSwitchManager.this);
                                    } else {
                                        showAllBadges();
                                    }

                                }
                            });
                        }
                    }
                }
            });

        } else {
            // Provider rows are processed on RequestChangedExecutor under the lock. This
            // serializes the work with loadBadgeSwitchMap and unregisterAndClear.
            RequestChangedExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (getLock(NotificationBadgeSwitchManager.this)) {
                        // These are declared outside the row loop, so a row missing a column keeps
                        // the previous row's value for it.
                        String pkg = "";
                        boolean isOn = false;
                        int uid = 0;

                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(uri,
                                    new String[]{UID_KEY, PKG_KEY, ISON_KEY},
                                    null, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    do {
                                        int uidIndex = cursor.getColumnIndex(UID_KEY);
                                        int pkgIndex = cursor.getColumnIndex(PKG_KEY);
                                        int isOnIndex = cursor.getColumnIndex(ISON_KEY);
                                        if (uidIndex > -1) {
                                            uid = cursor.getInt(uidIndex);
                                        }
                                        if (pkgIndex > -1) {
                                            pkg = cursor.getString(pkgIndex);
                                        }
                                        if (isOnIndex > -1) {
                                            isOn = "true".equals(cursor.getString(isOnIndex)) ? true : false;
                                        }
                                        // Inside do-while, continue still goes to moveToNext, so a
                                        // blank row is skipped without ending the loop.
                                        if (LauncherUtilities.isBlank(pkg)) {
                                            continue;
                                        }
                                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "onChange , uid:" + uid
                                                + ", pkg:" + pkg + ",isOn:" + isOn);

                                        UserHandleCompat user = UserHandleCompat.getMyUser();
                                        // A uid divided by Android's per-user range of 100000
                                        // gives its user id. For example, 1010123 / 100000 = 10,
                                        // which marks a clone app, while 10123 / 100000 = 0, which
                                        // marks the main user.
                                        boolean isCloneApp = uid / 100000 > 0 ? true : false;
                                        if (UserUtils.isMultiUserSupported() && isCloneApp) {
                                            // The clone uid is stored before checking that the
                                            // clone user exists, so the mapping is kept even when
                                            // the row is then skipped.
                                            getCloneUidMap(NotificationBadgeSwitchManager.this).put(pkg, uid);
                                            if (CloneAppManager.getInstance().hasCloneUser(context)) {
                                                user = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle(
                                                        CloneAppManager.getInstance().getCloneUserId(context)));
                                            } else {
                                                Logger.errorTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                                        "clone user isnot exist， ignore it!");
                                                continue;
                                            }
                                        } else {
                                            if (!UserUtils.isMultiUserSupported() && isCloneApp) {
                                                isCloneApp = false;
                                            }
                                            getUidMap(NotificationBadgeSwitchManager.this).put(pkg, uid);
                                        }

                                        String pkgIsOnStr = pkg + "/" + String.valueOf(isOn);
                                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "pkg: " + pkg + ", user: " + user
                                                + ", pkgIsOnStr: " + pkgIsOnStr);
                                        // Pushes only when the stored state differs. For example,
                                        // a stored "com.example.mail/true" with a row where isOn
                                        // is false gives "com.example.mail/false", which is then
                                        // stored and pushed.
                                        if (getBadgeStateMap(NotificationBadgeSwitchManager.this).get(uid) == null
                                                || !getBadgeStateMap(NotificationBadgeSwitchManager.this).get(uid).equals(pkgIsOnStr)) {
                                            getBadgeStateMap(NotificationBadgeSwitchManager.this).put(uid, pkgIsOnStr);
                                            updateBadgeForPackage(NotificationBadgeSwitchManager.this, pkg, user, isCloneApp, isOn);
                                        }
                                    } while (cursor.moveToNext());
                                } else {
                                    // A query with no rows is taken to mean that rows were
                                    // deleted, and the matcher code on the URI picks the response.
                                    int result = getUriMatcher().match(uri);
                                    switch (result) {
                                        case DELETE_ITEM_CODE:
                                            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "onChange-->delete one item");
                                            break;

                                        case DELETE_TABLE_CODE:
                                            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                                    "onChange-->SystemUi clear desktopIcon table!");
                                            // Runs before the maps are cleared, because
                                            // pushAllBadges walks the uid maps to find which
                                            // packages to switch off.
                                            refreshAllBadges(NotificationBadgeSwitchManager.this);
                                            getBadgeStateMap(NotificationBadgeSwitchManager.this).clear();
                                            getCloneUidMap(NotificationBadgeSwitchManager.this).clear();
                                            getUidMap(NotificationBadgeSwitchManager.this).clear();
                                            break;

                                        default:
                                            Logger.warnTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                                    "onChange-->unknown uri : " + uri.toString());
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures are logged at debug level. The finally block closes the
                            // cursor on every path.
                            Logger.debugWithThrowable(TAG, e.getMessage(), e);
                        } finally {
                            LauncherUtilities.closeQuietly(cursor);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null component, and every caller skips null. Clone items are bound to the
     * clone user id and get app type 2. Other items use the current user and app type 1.
     */
    private NotificationBadgeItem createBadgeItem(ComponentName component, boolean isCloneApp, boolean isOn) {
        if (component == null) {
            return null;
        }
        NotificationBadgeItem notificationBadgeItem = new NotificationBadgeItem();
        CloneAppManager cam = CloneAppManager.getInstance();
        notificationBadgeItem.setComponentName(component);
        notificationBadgeItem.setSwitchOn(isOn);
        UserHandleCompat user;
        if (isCloneApp) {
            notificationBadgeItem.setAppType(2);
            user = cam.toUserHandleCompat(cam.getCloneUserId(context));
        } else {
            notificationBadgeItem.setAppType(1);
            user = UserHandleCompat.getMyUser();
        }
        notificationBadgeItem.setUser(user);
        return notificationBadgeItem;
    }

    /**
     * Collects the same sources, with the same type filter and suggestion-view deduplication, as
     * showBadgesForAllItems. It then hides each item's badge decorations, whatever its count.
     */
    private void hideAllBadges() {
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        List<ItemInfo2> appInfo = new ArrayList<>();
        VersionedSparseArray<ItemInfo2> itemCache = launcherModel.getItemCache();
        int size1 = itemCache.size();
        for (int i = 0; i < size1; i++) {
            appInfo.add(itemCache.valueAt(i));
        }

        if (LauncherEnvironmentManager.getInstance().isAppDrawerEnabled()) {
            VersionedList<AppInfo> allAppItems = launcherModel.getAllAppViewItemList();
            int allAppSize = allAppItems.size();
            for (int i = 0; i < allAppSize; i++) {
                appInfo.add(allAppItems.get(i));
            }

            if (LauncherEnvironmentManager.getInstance().isSuggestionEnabled()) {
                VersionedList<AppInfo> allSuggestionApps =
                        AllAppSuggestionsManager.getInstance().getAllSuggestionItems();
                for (int i = 0; i < allSuggestionApps.size(); i++) {
                    AppInfo dataInfoBean = allSuggestionApps.get(i);
                    if (dataInfoBean != null
                            && (dataInfoBean.getType() == 30
                            || dataInfoBean.getType() == 31)) {
                        appInfo.add(dataInfoBean);
                    }
                }
                AllAppSuggestionsView allApplicationSuggestionView =
                        AllAppSuggestionsManager.getInstance().getAllAppSuggestionsView();
                if (allApplicationSuggestionView != null) {
                    List<AdapterItem> currentList =
                            allApplicationSuggestionView.getCurrentInfoList();
                    for (AdapterItem adapterItem : currentList) {
                        if (adapterItem != null) {
                            ItemInfo2 app = adapterItem.getAppInfo();
                            if (app != null && !appInfo.contains(app)
                                    && (app.getType() == 30
                                    || app.getType() == 31)) {
                                appInfo.add(app);
                            }
                        }
                    }
                }
            }
        }
        int size = appInfo.size();
        Logger.debug(TAG, "hideAllBadges appInfo size " + size);
        for (int i = 0; i < size; i++) {
            ItemInfo2 dataInfoBean = appInfo.get(i);
            if (dataInfoBean != null) {
                hideItemBadge(dataInfoBean);
                // The count is only passed into the reason string given to hideTitleAlpha.
                if (dataInfoBean.getItemIcon() != null) {
                    dataInfoBean.getItemIcon().hideTitleAlpha(false,
                            "hideAllBadges, num: " + dataInfoBean.getAttribute().getNotificationNum());
                }
            }
        }
    }

    /**
     * Counterpart of updateItemBadgeNum that hides instead of refreshing: it hides the
     * folder-click icon morph and, on the folder icon's queue, the parent folder morph and
     * preview.
     */
    private void hideItemBadge(ItemInfo2 item) {
        LauncherListener view = item.getPreviewView();
        if (view instanceof IconItemPresenter) {
            IconItemPresenter iconItemPresenter = (IconItemPresenter) item.getPreviewView();
            if (iconItemPresenter.getIcon2() instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon originFolderClickIcon = (OriginFolderClickIcon) iconItemPresenter.getIcon2();
                originFolderClickIcon.setMorphVisible(false);
            }

        }

        ItemIcon itemIcon = item.getItemIcon();
        if (itemIcon != null && itemIcon.getItemContainer() > 0) {
            FolderInfo folderInfo = LauncherModel.getInstance(context).findFolderById(itemIcon.getItemContainer());
            if (folderInfo != null) {
                OriginFolder originFolder = folderInfo.getOriginFolder();
                if (originFolder != null) {
                    final OriginFolderIcon originFolderIcon = originFolder.getOriginFolderIcon();
                    if (originFolderIcon != null) {
                        originFolderIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                originFolderIcon.setMorphVisible(false);
                                originFolderIcon.getContainerForIconInFolder().getOriginFolderPreview().setPreviewVisible(false);
                            }
                        });
                    }
                }
            }
        }
    }

    public void setPendingLoad(boolean pending) {
        pendingLoad = pending;
    }

    /**
     * Runs its body only while pendingLoad is set. It reads the show-all setting, defaulting to
     * on, and then fills the maps. pendingLoad is cleared even if loading failed, because
     * loadBadgeSwitchMap catches its own exceptions.
     */
    public void loadShowAllBadgeSetting() {
        if (pendingLoad) {
            showAllBadge = (Settings.System.getInt(
                    context.getContentResolver(), SHOW_ALL_DESKTOP_ICON, ON) == ON);
            Logger.debug(TAG, "mShowAllBadge:" + showAllBadge);
            loadBadgeSwitchMap();
            pendingLoad = false;
        }
    }

    /**
     * 判断应用角标是否被存储过，该角标只要存储过，不管是开还是关，都算开启状态
     */
    public boolean isBadgeOn(String pkg, boolean isCloneApp) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        Integer uid = null;
        if (isCloneApp) {
            uid = cloneUidByPkg.get(pkg);

        } else {
            uid = uidByPkg.get(pkg);
        }

        if (uid == null) {
            return false;
        }

        if (TextUtils.isEmpty(badgeStateByUid.get(uid))) {
            return false;
        }

        return true;
    }

    /**
     * True only when a uid is known for the package and its stored state is exactly "pkg/true" for
     * this same package. Unknown packages, missing states, mismatched prefixes and exceptions all
     * give false.
     */
    public boolean isShowBadge(String pkg, boolean isCloneApp) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean isShowBadge = false;
        try {
            Integer uid = uidByPkg.get(pkg);
            if (isCloneApp) {
                uid = cloneUidByPkg.get(pkg);
            }
            if (uid == null) {
                return false;
            }

            String pkgIsOnStr = badgeStateByUid.get(uid);
            if (!TextUtils.isEmpty(pkgIsOnStr)) {
                String[] strs = pkgIsOnStr.split("/");
                // For example, "com.example.mail/true" splits into "com.example.mail" and "true".
                // A state stored for a different package under the same uid fails the prefix
                // check.
                if (strs.length == 2 && pkg.equals(strs[0])) {
                    isShowBadge = "true".equals(strs[1]) ? true : false;
                }
            }
            // Logging is skipped while the environment is loading, when this is called for many
            // icons in a row.
            if (!LauncherEnvironmentManager.getInstance().isLoading()) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                        pkg + ", isShowBadge uid:" + uid + " pkgIsOnStr:" + pkgIsOnStr
                        + ", isCloneApp: " + isCloneApp + ", isShowBadge: " + isShowBadge);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isShowBadge Exception:", e);
        }
        return isShowBadge;
    }

    /*
     * 需要放在子线程，不能放在主线程, 防止阻塞ui
     */
    public void loadBadgeSwitchMap() {
        // Merges provider rows into the maps without clearing them first, so entries no longer in
        // the provider stay until unregisterAndClear or a table-clear notification.
        synchronized (lock) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "loadBadgeSwitchMap");
            String pkg = "";
            boolean isOn = false;
            int uid = 0;
            Cursor cursor = null;
            boolean isMultiUser = UserUtils.isMultiUserSupported();
            // Per-row log lines are buffered here and flushed once after the loop, instead of
            // logging each row.
            StringBuilder builder = new StringBuilder();
            try {
                cursor = context.getContentResolver().query(DESKTOP_ICON_URI,
                        new String[]{UID_KEY, PKG_KEY, ISON_KEY}, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int uidIndex = cursor.getColumnIndex(UID_KEY);
                        int pkgIndex = cursor.getColumnIndex(PKG_KEY);
                        int isOnIndex = cursor.getColumnIndex(ISON_KEY);
                        if (uidIndex > -1) {
                            uid = cursor.getInt(uidIndex);
                        }
                        if (pkgIndex > -1) {
                            pkg = cursor.getString(pkgIndex);
                        }
                        if (isOnIndex > -1) {
                            isOn = "true".equals(cursor.getString(isOnIndex)) ? true : false;

                        }
                        if (TextUtils.isEmpty(pkg)) {
                            continue;
                        }
                        String pkgIsOnStr = pkg + "/" + String.valueOf(isOn);
                        Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.badgeNumBusiness, builder, "pkgIsOnStr:" + pkgIsOnStr
                                + "::" + pkg + " uid:" + uid, false);
                        // The uid state is stored before the clone check. A clone row with no
                        // clone user therefore keeps a state but gets no package mapping, and
                        // lookups by package fail.
                        badgeStateByUid.put(uid, pkgIsOnStr);
                        // Uses the same per-user split as onChange: any uid of 100000 or more is
                        // treated as a clone app.
                        boolean isCloneApp = uid / 100000 > 0 ? true : false;
                        if (isMultiUser && isCloneApp) {
                            // 单独存储克隆应用的角标值
                            if (CloneAppManager.getInstance().hasCloneUser(context)) {
                                cloneUidByPkg.put(pkg, uid);
                            } else {
                                Logger.errorTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                        "isCloneApp is true, but clone user does not exist!");
                            }
                        } else {
                            uidByPkg.put(pkg, uid);
                        }
                    } while (cursor.moveToNext());
                    Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.badgeNumBusiness, builder, "", true);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
            } finally {
                LauncherUtilities.closeQuietly(cursor);
            }
        }
    }

    /**
     * Registers the static instance rather than this, so it only has effect once getInstance has
     * created one. Both URIs are observed with descendants, and onChange tells them apart by the
     * URI string.
     */
    public void registerObservers() {
        try {
            context.getContentResolver()
                    .registerContentObserver(DESKTOP_ICON_URI, true, instance);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(SHOW_ALL_DESKTOP_ICON), true, instance);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "registerContentObserver exception:", e);
        }
    }

    /**
     * Returns its argument so that callers can use the assignment inline.
     */
    public static boolean setShowAllBadge(boolean isShow) {
        NotificationBadgeSwitchManager.showAllBadge = isShow;
        return isShow;
    }

    /**
     * Static accessors that the anonymous Runnables in onChange and showBadgesForAllItems use to
     * reach instance state and private methods. The maps are returned as raw ArrayMap, so the puts
     * made through them are unchecked.
     */
    public static Object getLock(NotificationBadgeSwitchManager instance) {
        return instance.lock;
    }

    public static ArrayMap getCloneUidMap(NotificationBadgeSwitchManager instance) {
        return instance.cloneUidByPkg;
    }

    public static ArrayMap getUidMap(NotificationBadgeSwitchManager instance) {
        return instance.uidByPkg;
    }

    public static ArrayMap getBadgeStateMap(NotificationBadgeSwitchManager instance) {
        return instance.badgeStateByUid;
    }

    /**
     * Hides badges on the given instance, whatever the show-all flag is.
     */
    public static void hideAllBadgesFor(NotificationBadgeSwitchManager notificationBadgeSwitchManager) {
        notificationBadgeSwitchManager.hideAllBadges();
    }

    public static void updateBadgeForPackage(NotificationBadgeSwitchManager instance,
            String pkg, UserHandleCompat user, boolean isCloneApp, boolean isOn) {
        instance.pushPackageBadges(pkg, user, isCloneApp, isOn);
    }

    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    /**
     * onChange calls this before clearing the maps, so that the packages still known can be
     * switched off.
     */
    public static void refreshAllBadges(NotificationBadgeSwitchManager instance) {
        instance.pushAllBadges();
    }

    /**
     * The list is taken raw and is expected to hold LauncherActivityInfo entries fetched for the
     * user that matches isCloneApp.
     */
    public static void dispatchPackageBadges(NotificationBadgeSwitchManager instance,
            String pkg, boolean isCloneApp, boolean isOn, List list) {
        instance.pushBadgesForPackageName(pkg, isCloneApp, isOn, list);
    }

}
