/*
 * Listens for badge-count and package-data-cleared broadcasts and turns them into badge updates on
 * launcher icons. One receiver object is created by registerReceiver and kept in a static field
 * until unregisterReceiver runs. onReceive reads the intent extras and posts work to
 * RequestChangedExecutor. That work builds a NotificationBadgeItem through buildItem and enqueues
 * a BadgeUpdateTask on the model change manager. When an app's data is cleared, its badges drop to
 * zero and its shortcuts are marked and sent per container through the responsibility chain.
 * vPushClearBadge goes the other way, asking a content provider to clear a displayed badge.
 */
package com.evmerel.launcher2.changed.notificationbadge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.badge.BadgeUpdateTask;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.launcher.changed.RequestChangedExecutor;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.launcher.compat.LauncherAppsCompat2;
import calendar.icon.DynamicIconBase;
import app.util3.LauncherSpecialConstants;
import app.launcher.LauncherModel;
import app.launcher.SingleAppMultiActivityManager;
import log2.Logger;
import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;
import compat.reflection.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver is its own manager; the private constructor means the only object is the one
 * registerReceiver creates.
 */
public final class NotificationBadgeManager extends BroadcastReceiver {
    private static final String TAG = "Launcher.NotificationBadgeManager";
    /**
     * onReceive matches these names exactly, so clearing data of one of these packages never
     * resets badges or shortcuts.
     */
    public static final String[] whiteListPackages = new String[] {"com.android.mms",
            "com.android.dialer", "com.android.settings"};
    /**
     * Non-null only between registerReceiver and unregisterReceiver, and it doubles as the
     * registered flag, so repeated register calls register only once.
     */
    public static NotificationBadgeManager instance;

    private NotificationBadgeManager() {
    }

    /**
     * Delegates straight to buildItem; both posted runnables build their items through here.
     */
    public static NotificationBadgeItem createItem(Context context, ComponentName component,
                                                   boolean isCloneApp, int num) {
        return buildItem(context, component, isCloneApp, num);
    }

    /**
     * Returns null when either argument is null, so callers must check. Clone apps get type 2 and
     * a handle for the clone user id; others get type 1 and the current user. Example: num 5 for a
     * non-clone component gives an item of type 1, count 5, current user. The count is stored as
     * given, because the callers clamp it.
     */
    public static NotificationBadgeItem buildItem(Context context, ComponentName component,
                                                  boolean isCloneApp, int num) {
        if (component == null || context == null) {
            return null;
        }
        NotificationBadgeItem item = new NotificationBadgeItem();
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        item.setComponentName(component);
        item.setNotificationNum(num);
        UserHandleCompat user;
        if (isCloneApp) {
            item.setAppType(2);
            final int cloneAppUserID = cloneAppManager.getCloneUserId(context);
            user = cloneAppManager.toUserHandleCompat(cloneAppUserID);
        } else {
            item.setAppType(1);
            user = UserHandleCompat.getMyUser();
        }

        item.setUser(user);
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "notificationBadgeItem: " + item);
        return item;
    }

    /**
     * Runs in two phases: badge counts for every launchable activity of the package are set to 0,
     * then the package's shortcuts are grouped by container and sent on as messages.
     */
    public static void handleAppDataCleared(Context context, String packageName,
                                            boolean isCloneApp) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "context is null OR clone app update badge.");
            return;
        }
        Logger.debug(TAG, "handleAppDataCleared pkg:" + packageName);
        // Activities are looked up under the current user only, so clone resets below reuse these
        // same component names.
        final UserHandleCompat cachedMyUser = UserHandleCompat.getMyUser();
        final List<LauncherActivityInfo> infos =
                LauncherAppsCompat2.getInstance(context).getActivityList(
                        packageName, cachedMyUser);
        if (infos != null && !infos.isEmpty()) {
            for (LauncherActivityInfo info : infos) {
                if (!isCloneApp) {
                    NotificationBadgeManager.handleBadgeChanged(context, info.getComponentName(), 0, false);
                }
                // Checked per activity regardless of isCloneApp, so the clone copy's badge is also
                // zeroed whenever the package has a clone enabled.
                if (CloneAppManager.getInstance().isCloneAppEnabled(context, packageName)) {
                    NotificationBadgeManager.handleBadgeChanged(context, info.getComponentName(), 0, true);
                }
            }
        }

        LauncherModel model = LauncherModel.getInstance(context);
        // This list is read before clearShortcutsForPackage is called, and the loop below works on
        // this reference.
        VersionedList allAppShortcuts = model.getWidgetCells();
        model.clearShortcutsForPackage(packageName);

        // With nothing to scan, no container messages are sent.
        if (allAppShortcuts.isEmpty()) {
            Logger.debug(TAG, "allAppShortcuts is empty");
            return;
        }
        ArrayList<ItemInfo2> shortcutsWorkspace = new ArrayList<>();
        ArrayList<ItemInfo2> shortcutsHotseat = new ArrayList<>();
        ArrayList<ItemInfo2> shortcutsInFolder = new ArrayList<>();
        Logger.debug(TAG, "allAppShortcuts: " + allAppShortcuts.size());
        // Each entry is cast to ShortcutItemInfo. Matching entries are grouped by order index:
        // -100 goes to the workspace group, -101 to hotseat, and 0 or more to folder. They are
        // given state 1; any other index is only logged and left unchanged.
        for (int i = 0, size = allAppShortcuts.size(); i < size; ++i) {
            ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) allAppShortcuts.get(i);
            if (shortcutItemInfo != null) {
                ComponentName componentName = shortcutItemInfo.getComponent2();
                if (componentName != null && packageName.equals(componentName.getPackageName())) {
                    if (shortcutItemInfo.getOrderIndex() == -100L) {
                        shortcutsWorkspace.add(shortcutItemInfo);
                        shortcutItemInfo.setState(1);
                    } else if (shortcutItemInfo.getOrderIndex() == -101L) {
                        shortcutsHotseat.add(shortcutItemInfo);
                        shortcutItemInfo.setState(1);
                    } else if (shortcutItemInfo.getOrderIndex() >= 0L) {
                        shortcutsInFolder.add(shortcutItemInfo);
                        shortcutItemInfo.setState(1);
                    } else {
                        Logger.debug(TAG, "shortcut container is undefine!");
                    }
                } else {
                    Logger.debug(TAG, "componentName is null: " + shortcutItemInfo.getTitle());
                }
            }
        }

        // One message with code 23 goes out per non-empty group, so there are at most three
        // requests. Two workspace shortcuts plus one in a folder produce two messages.
        if (!shortcutsWorkspace.isEmpty()) {
            AppListMessage message = new AppListMessage(23,
                    LauncherMessage.Target.WORKSPACE);
            message.setList(shortcutsWorkspace);
            ResponsibilityChainManager.getInstance().sendRequest(message);
        }
        if (!shortcutsHotseat.isEmpty()) {
            AppListMessage message = new AppListMessage(23,
                    LauncherMessage.Target.HOTSEAT);
            message.setList(shortcutsHotseat);
            ResponsibilityChainManager.getInstance().sendRequest(message);
        }
        if (!shortcutsInFolder.isEmpty()) {
            AppListMessage message = new AppListMessage(23,
                    LauncherMessage.Target.FOLDER);
            message.setList(shortcutsInFolder);
            ResponsibilityChainManager.getInstance().sendRequest(message);
        }
    }

    /**
     * Enqueues a type 3 task carrying no items. If the model change manager is null, nothing is
     * enqueued and nothing is reported.
     */
    public static void handleClearAllBadge(Context context) {
        Logger.debug(TAG, "handleClearAllNotificationBadge");
        BadgeUpdateTask updateTask = new BadgeUpdateTask(3);
        if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
            ChangedManager.getInstance(context).getModelChangeManager().enqueue(updateTask);
        }
    }

    /**
     * Arguments are checked on the caller's thread. Building and enqueuing happen later on
     * RequestChangedExecutor, so the method returns before any badge changes.
     */
    public static void handleBadgeChanged(final Context context, final ComponentName component,
                                          final int notificationNum, final boolean isCloneApp) {
        Logger.debug(TAG, "handleNotificationBadgeChanged");
        if (null == context || null == component) {
            Logger.warn(TAG, "context is null OR clone app update badge.");
            return;
        }
        RequestChangedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int num = notificationNum;
                // A negative count such as -3 becomes 0, so the item never carries a negative
                // badge.
                if (num < 0) {
                    num = 0;
                }
                // Logs the original argument, not the clamped value.
                if (Logger.debugEnabled) {
                    Logger.debug(TAG, "onReceive: component =" + component
                            + ", notificationNum=" + notificationNum
                            + ", isCloneApp : " + isCloneApp);
                }
                BadgeUpdateTask updateTask = new BadgeUpdateTask(1);
                NotificationBadgeItem item = createItem(context, component, isCloneApp, num);
                ArrayList<NotificationBadgeItem> updateList = new ArrayList<NotificationBadgeItem>();
                // The update is dropped when there is no item or no model change manager; there is
                // no retry.
                if (item != null) {
                    updateList.add(item);
                    updateTask.setBadgeItems(updateList);
                    if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
                        ChangedManager.getInstance(context).getModelChangeManager().enqueue(updateTask);
                    }
                }
            }
        });
    }

    /**
     * Same posted flow as handleBadgeChanged, including the clamp and the null checks; onReceive
     * uses this one for the count broadcast, and it differs only in its tagged logging.
     */
    public static void handleBadgeChangedVPush(final Context context, final ComponentName component,
                                               final int notificationNum, final boolean isCloneApp) {
        if (null == context || null == component) {
            Logger.warnTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                    "Receive context is null OR clone app update badge.");
            return;
        }
        RequestChangedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int num = notificationNum;
                if (num < 0) {
                    num = 0;
                }
                if (Logger.debugEnabled) {
                    Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                            "onReceive V: component =" + component
                            + ", notificationNum=" + notificationNum
                            + ", isCloneApp : " + isCloneApp);
                }
                Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                        "update badgeNum with no VPush");
                BadgeUpdateTask updateTask = new BadgeUpdateTask(1);
                NotificationBadgeItem item = createItem(context, component, isCloneApp, num);
                ArrayList<NotificationBadgeItem> updateList = new ArrayList<NotificationBadgeItem>();
                if (item != null) {
                    updateList.add(item);
                    updateTask.setBadgeItems(updateList);
                    if (ChangedManager.getInstance(context).getModelChangeManager() != null) {
                        ChangedManager.getInstance(context).getModelChangeManager().enqueue(updateTask);
                    }
                }
            }
        });
    }

    /**
     * Uses the application object instead of a caller's context, so it can be called from
     * anywhere. It does nothing while the model change manager is null.
     */
    public static void refreshBadgeState() {
        if (ChangedManager.getInstance(
                LauncherApplication.getInstance()).getModelChangeManager() != null) {
            ChangedManager.getInstance(
                    LauncherApplication.getInstance()).getModelChangeManager().onResumeUpdateAppsBadge();
        }
    }

    /**
     * Registers the single object for two filters. The count action is accepted only from senders
     * holding the given permission. The data-cleared action needs the package scheme, or those
     * broadcasts would not match. Both are exported so other apps can deliver them.
     */
    public static void registerReceiver(Context context) {
        if (instance == null) {
            Logger.debug(TAG, "registerReceiver");
            instance = new NotificationBadgeManager();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("abe.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            context.registerReceiver(instance, intentFilter,
                    "com.vivo.abe.permission.launcher.notification.num", null,
                    Context.RECEIVER_EXPORTED);
            IntentFilter dmIntent = new IntentFilter();
            dmIntent.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
            dmIntent.addDataScheme("package");
            context.registerReceiver(instance, dmIntent, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * One unregisterReceiver call removes both filters. An IllegalArgumentException, raised if
     * this context never registered the receiver, is logged. The field is cleared either way, so a
     * later registerReceiver registers afresh.
     */
    public static void unregisterReceiver(Context context) {
        if (instance == null) {
            return;
        }
        try {
            Logger.debug(TAG, "unRegisterReceiver");
            context.unregisterReceiver(instance);
        } catch (IllegalArgumentException ex) {
            Logger.debugWithThrowable(TAG, " unRegisterReceiver ", ex);
        }
        instance = null;
    }

    /**
     * Clears the displayed badge number in abe.
     *
     * @param pkgName package name
     * @param isCloneApp is cloneApp
     */
    public static void vPushClearBadge(String pkgName, boolean isCloneApp) {
        // An empty or null name returns without contacting the provider.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
        Bundle bundle = new Bundle();
        // The clone user id is used for clone apps and the current user id otherwise. It travels
        // in the bundle next to the package name.
        int userId = 0;
        if (isCloneApp) {
            userId = CloneAppManager.getInstance()
                    .getCloneUserId(LauncherApplication.getInstance());
        } else {
            userId = UserUtils.getMyUserId();
        }
        bundle.putString("package", pkgName);
        bundle.putInt("userId", userId);
        // The unstable client is released by try-with-resources. If the provider is absent, the
        // client is null, result stays 0 and is logged as a failure. Only 1000 counts as success;
        // any exception from the call is logged and swallowed.
        try (ContentProviderClient client = LauncherApplication.getInstance()
                .getContentResolver().acquireUnstableContentProviderClient(uri)) {
            int result = 0;
            if (client != null) {
                Bundle resultBundle = client.call("clear_displaying_badge", null, bundle);
                result = resultBundle.getInt("result");
            }
            if (result != 1000) {
                Logger.debug(TAG, "vPushClearBadge: call failed, result = " + result);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "vPushClearBadge: exception ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults keep the logging and empty checks below working when extras cannot be read.
        String packageName = "";
        String className = "";
        final String action = intent.getAction();
        Logger.debug(TAG, "NotificationBadgeManager：onReceive --" + action);
        // Runs before the action is dispatched, so the extras read below come from the intent as
        // this call leaves it.
        SingleAppMultiActivityManager.getInstance().replaceDialerInIntent(intent);

        if ("abe.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)) {
            boolean clearbadge = false;
            int badgenumber = 0;
            String shortcutId = "";
            int userId = 0;
            // An exception stops at the failing extra and later fields keep their defaults. For
            // example, clearbadge stays false and userId stays 0.
            try {
                packageName = intent.getStringExtra("package");
                className = intent.getStringExtra("class");
                badgenumber = intent.getIntExtra("badgenumber", 0);
                shortcutId = intent.getStringExtra("shortcutId");
                clearbadge = intent.getBooleanExtra("clearbadge", false);
                userId = intent.getIntExtra("userId", 0);
            } catch (IllegalArgumentException e) {
                if (Logger.debugEnabled) {
                    Logger.errorWithThrowable(TAG, "error", e);
                }
            } catch (NullPointerException e) {
                if (Logger.debugEnabled) {
                    Logger.errorWithThrowable(TAG, "NullPointerException error", e);
                }
            }
            // A true clearbadge wins over everything else; the package, class and count are
            // ignored.
            if (clearbadge) {
                handleClearAllBadge(context);
                Logger.debug(TAG, "clear all badge");
                return;
            }
            Logger.debug(TAG, " packageName " + packageName + " className " + className);
            // Both names are needed to build a ComponentName. TextUtils.isEmpty treats a missing
            // extra (null) the same as an empty string.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                Logger.debug(TAG, "packageName or className is null");
                return;
            } else {
                String targetPackage = packageName;
                // With isTogether on, a badge for com.android.phone is shown on the contacts
                // package; the class name is kept as sent.
                if (SingleAppMultiActivityManager.getInstance().isTogether() &&
                        "com.android.phone".equals(packageName)) {
                    targetPackage = "com.android.contacts";
                }
                // Trimming drops surrounding whitespace, so padded extras still name the same
                // component.
                ComponentName component =
                        new ComponentName(targetPackage.trim(), className.trim());
                // Clamped here for the log, and again inside the posted runnable.
                int num = badgenumber < 0 ? 0 : badgenumber;

                Logger.infoTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "onReceive: component=" + component
                        + ",originPkg:" + packageName
                        + ", notificationNum=" + num
                        + ", is clone intent," + (userId == 999)
                        + "  update launcher and scene db");
                // Only userId 999 is treated as a clone. Any other value, including the default 0,
                // updates the main-user icon.
                handleBadgeChangedVPush(context, component, num, userId == 999);
            }
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            // The package name is the scheme-specific part of the package URI; for example,
            // "package:com.example.app" yields "com.example.app".
            Uri data = intent.getData();
            packageName = data.getSchemeSpecificPart();
            // Same redirect as the count path, so clearing the phone package's data resets the
            // contacts entry instead.
            if (SingleAppMultiActivityManager.getInstance().isTogether() &&
                    "com.android.phone".equals(packageName)) {
                packageName = "com.android.contacts";
            }
            if (Logger.debugEnabled) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                        "Intent.ACTION_PACKAGE_DATA_CLEARED packageName = " + packageName
                        + ":" + data.getSchemeSpecificPart());
            }
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // Data of a dynamic icon source was cleared: refresh that icon
            ComponentName compName = DynamicIconBase.DYNAMIC_ICON_COMPONENT;
            // This refresh runs before the white-list check, so it happens even for listed
            // packages. Both matches refresh the dynamic icon component's own package.
            if (compName.getPackageName().equals(packageName) ||
                    "com.vivo.weather.provider".equals(packageName)) {
                DynamicIconUpdateManager.getInstance().updateDynamicWeatherIconEx(context, compName.getPackageName());
            }

            // Packages in the white list are skipped
            for (int i = 0; i < whiteListPackages.length; i++) {
                // The comparison is exact and case-sensitive, and a match returns before any badge
                // or shortcut reset.
                if (packageName.equals(whiteListPackages[i])) {
                    if (Logger.debugEnabled) {
                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                "package " + packageName + " is in white list");
                    }
                    return;
                }
            }
            // Passing false means main-user badges are always reset; clone badges are still reset
            // inside when the package has a clone enabled.
            handleAppDataCleared(context, packageName, false);
        }
    }
}
