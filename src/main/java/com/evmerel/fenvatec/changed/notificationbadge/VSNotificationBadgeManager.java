/*
 * Turns badge-count broadcasts, package-data-cleared broadcasts and clear-all requests into badge
 * updates for the launcher. A count update is deferred through ChangeQueue's post; when it runs,
 * updateNotificationBadge first tries to push the count to an external content provider. Only if
 * that push fails does it build a VSNotificationBadgeItem and enqueue it, wrapped in a
 * BadgeUpdateRequest, on the change queue held by AppChangeDispatcher. notifyBadgeChanged takes
 * the same path but skips the provider push, and clearing a package's data resets every launcher
 * activity of that package to zero. The class keeps no state of its own beyond a static package
 * list; all shared state lives in the singletons it calls.
 */
package com.evmerel.fenvatec.changed.notificationbadge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.ChangeQueue;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconType;
import com.evmerel.fenvatec.changed.dynamicicon.VSDynamicIconUpdateManager;
import com.evmerel.fenvatec.data.dispatch.DataManager;
import com.evmerel.fenvatec.data.dispatch.event.ArrangeEvent;
import com.evmerel.fenvatec.data.dispatch.event.ItemsEvent;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.compat.launcherapps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.user.UserIdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle the notification badges.
 */
public class VSNotificationBadgeManager extends BroadcastReceiver {

    /**
     * Packages here keep their badges when their data is cleared: onReceive returns before
     * onPackageDataCleared on an exact, case-sensitive name match.
     */
    public static final String[] whiteListPackages = {
            "com.android.mms",
            "com.android.dialer",
            "com.android.settings" };

    private VSNotificationBadgeManager() {
    }

    /**
     * Flush the pending badge changes.
     */
    public static void refreshAllBadges() {
        // AppChangeDispatcher may hand back no change queue, so the flush runs only when one is
        // present; the queue is looked up again for the call itself.
        if (AppChangeDispatcher.from(LauncherApplication.getInstance()).getChangeQueue() != null) {
            AppChangeDispatcher.from(LauncherApplication.getInstance()).getChangeQueue().flush();
        }
    }

    /**
     * Clear all notificaion badges.
     *
     * @param context
     *             the context
     */
    public static void clearAllNotificationBadges(Context context) {
        Logger.debug("Launcher.NotificationBadgeManager", "handleClearAllNotificationBadge");
        // Unlike the per-item requests below, which are built with 1, this request carries no
        // items.
        BadgeUpdateRequest request = new BadgeUpdateRequest(3);
        // With no change queue the clear request is dropped without any log.
        if (AppChangeDispatcher.from(context).getChangeQueue() != null) {
            AppChangeDispatcher.from(context).getChangeQueue().enqueue(request);
        }
    }
    /**
     * Update the notification badge for an item in launcher.
     *
     * @param context        the context
     * @param component      the component
     * @param notificationNum the number to show
     * @param isCloneApp     clone app
     */
    public static void updateNotificationBadge(final Context context,
                                               final ComponentName component,
                                               final int notificationNum,
                                               final boolean isCloneApp) {
        // Nothing is posted for a null context or component; the call only logs and returns.
        if (context == null || component == null) {
            Logger.notice("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY,
                    "Receive context is null OR clone app update badge.");
            return;
        } else {
            // The work is deferred to a runnable on ChangeQueue, so the provider call and the
            // enqueue happen when that runnable runs, not during this method.
            ChangeQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Negative counts are clamped, e.g. -5 becomes 0; the log below still prints
                    // the unclamped notificationNum.
                    int num = notificationNum;
                    if (num < 0) {
                        num = 0;
                    }
                    if (Logger.enabled)
                    Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY,
                            "onReceive V: component =" + component + ", notificationNum=" + notificationNum + ", isCloneApp : " + isCloneApp);

                    // A successful provider push ends the work here, so no local item is enqueued;
                    // the local path runs only when pushBadgeToProvider returns false, that is
                    // when no client is available or the call throws.
                    if (!VSNotificationBadgeManager.pushBadgeToProvider(
                            context, component.getPackageName(), component.getClassName(), num, isCloneApp)) {
                        Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "update badgeNum with no VPush");
                        BadgeUpdateRequest request = new BadgeUpdateRequest(1);
                        // createBadgeItem returns null only for a null context or component, and
                        // both were checked before posting.
                        VSNotificationBadgeItem item = createBadgeItem(context, component, isCloneApp, num);
                        ArrayList<VSNotificationBadgeItem> changedItems =
                                new ArrayList<VSNotificationBadgeItem>();
                        if (item != null) {
                            changedItems.add(item);
                            request.addItems(changedItems);
                            // If the dispatcher has no change queue, the built request is dropped.
                            if (AppChangeDispatcher.from(context).getChangeQueue() != null) {
                                request.addItems(changedItems);
                                AppChangeDispatcher.from(context).getChangeQueue().enqueue(request);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the badge to zero for each launcher activity of the package in the current user, and
     * also for its clone copy when the package has one. Each reset goes through
     * updateNotificationBadge and posts its own runnable, so a package with two launcher
     * activities and a clone yields four posted updates.
     */
    public static void onPackageDataCleared(Context context,
                                     String packageName,
                                     boolean isCloneApp) {
        if (context == null
                || TextUtils.isEmpty(packageName)) {
            Logger.warning("Launcher.NotificationBadgeManager", "context is null OR clone app update badge.");
            return;
        } else {
            Logger.debug("Launcher.NotificationBadgeManager",
                    "handleAppDataCleared pkg:" + packageName);

            // Update the badge of the package when it is cleared
            VSUserHandleCompat user = VSUserHandleCompat.createCurrent();
            // Activities are listed for the current user only; a null or empty list means no badge
            // is reset.
            List<LauncherActivityInfo> activities =
                    LauncherAppsCompat2.from(context).getActivityList(packageName, user);
            if (activities != null && !activities.isEmpty()) {
                for (LauncherActivityInfo info : activities) {
                    updateNotificationBadge(context, info.getComponentName(), 0, false);
                    // The clone check is repeated for each activity, and the clone reset reuses
                    // the same component with isCloneApp set.
                    if (AppCloneIconHelper.getInstance().hasCloneApp(context, packageName)) {
                        updateNotificationBadge(context, info.getComponentName(), 0, true);
                    }
                }
            }

            ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
            ArrayList<ItemInfo> hotseatItems = new ArrayList<ItemInfo>();
            ArrayList<ItemInfo> folderItems = new ArrayList<ItemInfo>();
            if (!workspaceItems.isEmpty()) {
                ItemsEvent notifyEvent = new ItemsEvent(23,
                        ArrangeEvent.EventSource.WORKSPACE);
                notifyEvent.setItems(workspaceItems);
                DataManager.getInstance().dispatch(notifyEvent);
            }

            if (!hotseatItems.isEmpty()) {
                ItemsEvent notifyEvent = new ItemsEvent(23,
                        ArrangeEvent.EventSource.HOTSEAT);
                notifyEvent.setItems(hotseatItems);
                DataManager.getInstance().dispatch(notifyEvent);
            }

            if (!folderItems.isEmpty()) {
                ItemsEvent notifyEvent = new ItemsEvent(23,
                        ArrangeEvent.EventSource.FOLDER);
                notifyEvent.setItems(folderItems);
                DataManager.getInstance().dispatch(notifyEvent);
            }

        }
    }

    /**
     * Sends the count to an external provider through call("change_badge") with package, class,
     * badgenumber and userId. It returns true as soon as the call returns without throwing,
     * whatever the reply holds, and false when no client is obtained or any exception occurs.
     */
    public static boolean pushBadgeToProvider(Context context, String pkgName, String clsName, int num, boolean isCloneApp) {
        ContentProviderClient client = null;
        boolean success = false;
        try {
            Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
            // An unstable client is used, so the death of the provider's process does not bring
            // down this process.
            client = LauncherApplication.getInstance().getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                Bundle bundle = new Bundle();
                bundle.putString("package", pkgName);
                bundle.putString("class", clsName);
                bundle.putInt("badgenumber", num);
                // Clone apps are addressed by the clone user's id; all other apps are addressed by
                // the current user's id.
                int userId = isCloneApp ? AppCloneIconHelper.getInstance().getCloneUserId(context)
                        : UserIdUtil.getCurrentUserId();
                bundle.putInt("userId", userId);
                Bundle rBundle = client.call("change_badge", null, bundle);
                // The reply's result is only logged and does not affect the return value.
                if (rBundle != null && rBundle.containsKey("result")) {
                    Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "resultCode= " + rBundle.get("result"));
                }
                Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "client call success , isCloneApp " + isCloneApp + " , userId " + userId);
                success = true;
            } else {
                Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "client is null ");
            }

        } catch (Exception e) {
            Logger.error("Launcher.NotificationBadgeManager", "VPushChange", e);
        } finally {
            if (client != null) {
                // The client is released in finally, so it is also freed when the call throws;
                // from API 24 close() is used, and release() before that.
                if (Build.VERSION.SDK_INT >= 24) {
                    client.close();
                } else {
                    client.release();
                }
            }
        }
        return success;
    }


    /**
     * Builds the local badge item: app type 2 with the clone user's handle for clone apps, and
     * type 1 with the current user otherwise. Type, component and user are the fields isSameItem
     * compares, so the same component in the main and clone spaces gives two distinct items.
     */
    private static VSNotificationBadgeItem createBadgeItem(Context context, ComponentName component, boolean isCloneApp, int num) {
        if (component == null || context == null) {
            return null;
        }

        VSNotificationBadgeItem notificationBadgeItem = new VSNotificationBadgeItem();
        AppCloneIconHelper cloneHelper = AppCloneIconHelper.getInstance();

        notificationBadgeItem.setComponent(component);
        notificationBadgeItem.setNotificationNum(num);
        VSUserHandleCompat userHandle = null;
        if (isCloneApp) {
            notificationBadgeItem.setAppType(2);
            // The clone handle is resolved from the clone user id rather than from the current
            // user.
            userHandle = cloneHelper.getCloneUserHandle(cloneHelper.getCloneUserId(context));
        } else {
            notificationBadgeItem.setAppType(1);
            userHandle = VSUserHandleCompat.createCurrent();
        }
        notificationBadgeItem.setUser(userHandle);

        Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "notificationBadgeItem: " + notificationBadgeItem);
        return notificationBadgeItem;
    }

    /**
     * Notify launcher there is updated notification.
     *
     * @param context               the user context
     * @param component             the notification component
     * @param notificationNum       the notification number
     * @param isCloneApp            clone app
     */
    public static void notifyBadgeChanged(final Context context,
                                          final ComponentName component,
                                          final int notificationNum,
                                          final boolean isCloneApp) {
        Logger.debug("Launcher.NotificationBadgeManager", "handleNotificationBadgeChanged");
        if (context == null || component == null) {
                Logger.warning("Launcher.NotificationBadgeManager", "context is null OR clone app update badge.");
                return;
        } else {
            // Same deferred path as updateNotificationBadge, but without the provider push: the
            // count is always enqueued locally. The provider's call uses this method, so counts
            // arriving through the provider are not sent back out to it.
            ChangeQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    int num = notificationNum;
                    // Clamped as in updateNotificationBadge, e.g. -3 becomes 0.
                    if (num < 0) {
                        num = 0;
                    }
                    if (Logger.enabled)
                    Logger.debug("Launcher.NotificationBadgeManager",
                            "onReceive: component =" + component + ", notificationNum=" + notificationNum + ", isCloneApp : " + isCloneApp);
                    BadgeUpdateRequest request = new BadgeUpdateRequest(1);

                    VSNotificationBadgeItem item = createBadgeItem(context, component, isCloneApp, num);

                    ArrayList<VSNotificationBadgeItem> items = new ArrayList<>();
                    if (item != null) {
                        items.add(item);
                        request.addItems(items);
                        // With no change queue the request is dropped after the item is built.
                        if (AppChangeDispatcher.from(context).getChangeQueue() != null) {
                            request.addItems(items);
                            AppChangeDispatcher.from(context).getChangeQueue().enqueue(request);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // Three groups of actions are handled: two badge-count broadcasts that carry their data
        // under different extra keys, package data cleared, and clear all notifications; any other
        // action is ignored.
        String action = intent.getAction();
        if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)
                || "android.intent.action.BADGE_COUNT_UPDATE".equals(action)) {
            ComponentName component = null;
            String packageName = "";
            String className = "";
            int notificationNum = 0;
            // The extras are read inside try, so if a read throws IllegalArgumentException or
            // NullPointerException the fields keep the values read so far, and any that are still
            // empty end at the check below.
            try {
                if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)) {
                    packageName = intent.getStringExtra("packageName");
                    className = intent.getStringExtra("className");
                    notificationNum = intent.getIntExtra("notificationNum", 0);
                } else if ("android.intent.action.BADGE_COUNT_UPDATE".equals(action)) {
                    packageName = intent.getStringExtra("badge_count_package_name");
                    className = intent.getStringExtra("badge_count_class_name");
                    notificationNum = intent.getIntExtra("badge_count", 0);
                } else {
                    Logger.warn("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "UNKNOW action: " + action);
                }
            } catch (IllegalArgumentException error) {
                if (Logger.enabled)
                Logger.error("Launcher.NotificationBadgeManager", "error", error);
            } catch (NullPointerException error) {
                if (Logger.enabled)
                Logger.error("Launcher.NotificationBadgeManager", "NullPointerException error", error);
            }
            // A null or empty package or class name drops the broadcast with only a debug log.
            if (TextUtils.isEmpty(packageName)
                    || TextUtils.isEmpty(className)) {
                Logger.debug("Launcher.NotificationBadgeManager", "packageName or className is null");
                return;
            }
            // Surrounding whitespace is removed before the component is built, e.g. " com.a "
            // becomes "com.a".
            packageName = packageName.trim();
            className = className.trim();
            component = new ComponentName(packageName, className);
            // Negative counts become 0, e.g. -1 becomes 0.
            notificationNum = notificationNum < 0 ? 0 : notificationNum;
            Logger.debug("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "onReceive: component=" + component + ", notificationNum="
                    + notificationNum + ", "
                    + "is clone intent, false，  update launcher and scene db");
            // Broadcast counts always go to the main user's copy, never the clone.
            updateNotificationBadge(mContext, component, notificationNum,
                    false);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            Uri uri = intent.getData();
            // For a package: URI the scheme-specific part is the bare package name, e.g.
            // "package:com.a" gives "com.a".
            String packageName = uri.getSchemeSpecificPart();
            if (Logger.enabled)
               Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY, "Intent.ACTION_PACKAGE_DATA_CLEARED" + " packageName = " + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Clearing the weather app or the weather provider package refreshes the weather
            // dynamic icon; this runs before the whitelist check and does not stop the badge reset
            // below.
            if (DynamicIconType.WEATHER.getPackageName().equals(packageName)
                    || "com.vivo.weather.provider".equals(packageName)) {
                VSDynamicIconUpdateManager.getInstance().updateDynamicIcon(mContext,
                        DynamicIconType.WEATHER.getPackageName());
            }
            // whiteListPackages should not clear badge when package data clear.
            for (int i = 0; i < whiteListPackages.length; i++) {
                // A whitelisted package returns here, so neither its main nor its clone badges are
                // reset.
                if (packageName.equals(whiteListPackages[i])) {
                    if (Logger.enabled)
                    Logger.info("Launcher.NotificationBadgeManager", AppConstants.LOG_CATEGORY,
                        "package " + packageName + " is in white list");
                    return;
                }
            }
            onPackageDataCleared(mContext, packageName, false);
        } else if ("vivo.action.CLEAR_ALL_NOTIFICATIONS".equals(action)) {
            // The clear-all request is enqueued directly, with no deferral through ChangeQueue.
            clearAllNotificationBadges(mContext);
        }
    }
}
