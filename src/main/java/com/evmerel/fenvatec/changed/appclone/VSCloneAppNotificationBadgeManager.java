/*
 * A broadcast receiver that tracks badge counts for apps running as the clone user. register()
 * creates the single instance and registers it as that user for two badge-count actions. Each
 * broadcast's action-specific extras are turned into a component and a count that is clamped at
 * zero, then passed to VSNotificationBadgeManager with the clone flag set. A package-data-cleared
 * branch forwards the package to the same manager unless it is whitelisted.
 */
package com.evmerel.fenvatec.changed.appclone;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.text.TextUtils;

import com.evmerel.fenvatec.changed.notificationbadge.VSNotificationBadgeManager;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.user.ReceiverUtils;
import com.evmerel.fenvatec.util.user.UserIdUtil;

public class VSCloneAppNotificationBadgeManager extends BroadcastReceiver {

    /**
     * Set true only after registration succeeds, and reset on every failure path.
     */
    private static volatile boolean registered = false;
    private static VSCloneAppNotificationBadgeManager instance;

    private VSCloneAppNotificationBadgeManager() {
    }

    /**
     * 注册VSCloneAppNotificationBadgeManager
     */
    public static void register(Context context) {
        // A non-null instance means registration succeeded, so repeat calls do nothing; both
        // failure paths reset it to null so a later call can retry.
        if (instance == null) {
            instance = new VSCloneAppNotificationBadgeManager();
            AppCloneIconHelper appCloneIconHelper = AppCloneIconHelper.getInstance();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intentFilter.addAction("android.intent.action.BADGE_COUNT_UPDATE");
            //register broadcast receiver
            int cloneUserId = appCloneIconHelper.getCloneUserId(context);
            // Without a clone user there is nothing to register for.
            if (cloneUserId != AppCloneIconHelper.INVALID_USER_ID) {
                UserHandle cloneUserHandle = UserIdUtil.getUserHandle(cloneUserId);
                try {
                    // Registers for the clone user's broadcasts with no permission and no handler.
                    ReceiverUtils.registerReceiverAsUser(context, instance, cloneUserHandle, intentFilter, null, null);
                    registered = true;
                    Logger.info("Launcher.CloneAppNotificationBadgeManager", "registerReceiverAsUser succeed.", true);
                } catch (Exception e) {
                    Logger.error("Launcher.CloneAppNotificationBadgeManager", "registerReceiverAsUser failed! e", e);
                    instance = null;
                    registered = false;
                }
            } else {
                Logger.warn("Launcher.CloneAppNotificationBadgeManager", "registerReceiverAsUser failed!", true);
                instance = null;
                registered = false;
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        Logger.info("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "action: " + intentAction);

        if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intentAction) || "android.intent.action.BADGE_COUNT_UPDATE".equals(intentAction)) {
            int badgeCount = 0;
            String packageName = "";
            String className = "";
            try {
                // The two actions carry the same data under different extra keys.
                if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intentAction)) {
                    packageName = intent.getStringExtra("packageName");
                    className = intent.getStringExtra("className");
                    badgeCount = intent.getIntExtra("notificationNum", 0);
                } else if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intentAction)) {
                    packageName = intent.getStringExtra("badge_count_package_name");
                    className = intent.getStringExtra("badge_count_class_name");
                    badgeCount = intent.getIntExtra("badge_count", 0);
                } else {
                    Logger.verbose("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "UNKNOW action: " + intentAction);
                }
            } catch (IllegalArgumentException e) {
                if (Logger.DEBUG) {
                    Logger.error("Launcher.CloneAppNotificationBadgeManager", "error", e);
                }
            }
            // Also catches null names when an extra is missing.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return;
            }
            // Trimmed so stray whitespace does not produce a different component.
            packageName = packageName.trim();
            className = className.trim();
            ComponentName component = new ComponentName(packageName, className);
            // A negative count such as -3 is stored as 0.
            if (badgeCount < 0) {
                badgeCount = 0;
            }

            if (Logger.DEBUG) {
                Logger.info("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "onReceive: component=" + component + ", notificationNum=" + badgeCount + ", is clone intent:" + true);
            }
            //update launcher and scene db
            if (Logger.DEBUG) {
                Logger.info("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "update launcher and scene db");
            }
            // true marks the update as coming from the clone user.
            VSNotificationBadgeManager.updateNotificationBadge(context, component, badgeCount, true);
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intentAction)) {
            // The package name is the scheme-specific part of the data URI, e.g. "package:com.x"
            // gives "com.x".
            String pkgName = intent.getData().getSchemeSpecificPart();
            if (Logger.DEBUG) {
                Logger.info("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "Intent.ACTION_PACKAGE_DATA_CLEARED packageName = " + pkgName);
            }
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // packages in the white list are skipped
            int interception_count = 0;
            // Any match in the whitelist ends handling, so its badge data is kept.
            for (; interception_count < VSNotificationBadgeManager.whiteListPackages.length; interception_count++) {
                if (pkgName.equals(VSNotificationBadgeManager.whiteListPackages[interception_count])) {
                    if (Logger.DEBUG) {
                        Logger.info("Launcher.CloneAppNotificationBadgeManager", AppConstants.TAG_API, "package " + pkgName + " is in white list");
                    }
                    return;
                }
            }
            // Passes the clone flag so only clone-user badge data is affected.
            VSNotificationBadgeManager.onPackageDataCleared(context, pkgName, true);
        }
    }
}
