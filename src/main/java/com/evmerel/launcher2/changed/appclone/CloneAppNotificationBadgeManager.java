/*
 * Registers one receiver for package-data-cleared broadcasts sent to the clone user and turns each
 * such broadcast into a badge reset through NotificationBadgeManager.handleAppDataCleared. The
 * static instance and registered flag are shared by register, unregister and isRegistered. A
 * failed registration resets both, so a later register call tries again. Each received package
 * name is checked for emptiness and against NotificationBadgeManager.whiteListPackages before it
 * is forwarded.
 */
package com.evmerel.launcher2.changed.appclone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.text.TextUtils;

import app.clone.CloneAppManager;
import app.launcher.SingleAppMultiActivityManager;
import app.util3.LauncherSpecialConstants;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import compat.reflection.ContextReflection;
import compat.reflection.UserUtils;
import log2.Logger;

/**
 * 应用分身的角标广播接收器
 */
public class CloneAppNotificationBadgeManager extends BroadcastReceiver {

    private static final String TAG = "Launcher.CloneAppNotificationBadgeManager";
    public static volatile boolean registered = false;
    public static CloneAppNotificationBadgeManager instance = null;

    private CloneAppNotificationBadgeManager() {
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * 注册接收器,进行分身用户的监听操作
     */
    public static void register(Context context) {
        // Register does nothing while an instance exists, so repeated calls do not register twice;
        // unregister clears the instance so that registering is possible again.
        if (instance == null) {
            instance = new CloneAppNotificationBadgeManager();
            CloneAppManager cloneAppManager = CloneAppManager.getInstance();
            IntentFilter filter = new IntentFilter();
            // 监听应用数据清理广播，用于清除未读数的监听
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            // The data-cleared broadcast carries the package as a URI with the package scheme, and
            // an IntentFilter without a data scheme matches only intents that carry no data, so
            // this line is needed for the filter to match at all.
            filter.addDataScheme("package");

            int cloneUserId = cloneAppManager.getCloneUserId(context);
            // When there is no clone user, no receiver is registered and the static state is
            // reset.
            if (cloneUserId != UserUtils.getInvalidUserId()) {
                UserHandle user = UserUtils.getUserHandle(cloneUserId);
                            try {
                                // The receiver is registered for the clone user's handle rather
                                // than through context.registerReceiver, so it gets the broadcasts
                                // sent to that user.
                                ContextReflection.registerReceiverAsUser(context, instance, user, filter, null, null, Context.RECEIVER_EXPORTED);
                                registered = true;
                                Logger.logWithFlag(TAG, "registerReceiverAsUser succeed." + user, true);
                            } catch(Exception e) {
                                Logger.logError(TAG, "registerReceiverAsUser failed! e", e);
                                instance = null;
                                registered = false;
                            }
            } else {
                Logger.logErrorWithFlag(TAG, "registerReceiverAsUser failed!", true);
                instance = null;
                registered = false;
            }
        }
    }

    public static void unregister(Context context) {
        if (instance == null) {
            return;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is only logged, and the instance is cleared either way.
            context.unregisterReceiver(instance);
        } catch (IllegalArgumentException e) {
            Logger.logException(TAG, " unRegisterReceiver ", e);
        }
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logBusiness(TAG, LauncherSpecialConstants.badgeNumBusiness, "action: " + intent.getAction());
        String action = intent.getAction();
        // The intent is passed to replaceDialerInIntent before its action is handled.
        SingleAppMultiActivityManager.getInstance().replaceDialerInIntent(intent);

        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            // For a URI such as package:com.example.app, the scheme-specific part is just
            // com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Logger.isLoggable) {
                Logger.logBusiness(TAG, LauncherSpecialConstants.badgeNumBusiness, "Intent.ACTION_PACKAGE_DATA_CLEARED packageName = " + packageName);
            }
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // 白名单中的包不处理
            for (int i = 0; i < NotificationBadgeManager.whiteListPackages.length; i++) {
                if (packageName.equals(NotificationBadgeManager.whiteListPackages[i])) {
                    if (Logger.isLoggable) {
                        Logger.logBusiness(TAG, LauncherSpecialConstants.badgeNumBusiness, "package " + packageName + " is in white list");
                    }
                    return;
                }
            }
            // Only non-empty package names that are not in the whitelist reach this call.
            NotificationBadgeManager.handleAppDataCleared(context, packageName, true);
            return;
        }
    }
}
