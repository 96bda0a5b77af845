/*
 * Keeps a single broadcast receiver that sets a process-wide flag once the device user switches or
 * this user goes to the background. `isUserForeground` separately queries `UserManager`.
 * `register` must be called for the flag to ever change.
 */
package com.evmerel.launcher2.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;

import app.util3.LauncherSpecialConstants;

import com.evmerel.launcher2.LauncherApplication;

import compat.reflection.UserUtils;

import log2.Logger;

public final class UserSwitchedReceiver extends BroadcastReceiver {
    public static volatile UserSwitchedReceiver instance;
    /**
     * Once `onReceive` sets this to true, no code here resets it.
     */
    public static Boolean userSwitched = Boolean.FALSE;

    private UserSwitchedReceiver() {
    }

    public static UserSwitchedReceiver getInstance() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (instance == null) {
            synchronized (UserSwitchedReceiver.class) {
                instance = new UserSwitchedReceiver();
            }
        }
        return instance;
    }

    public static boolean isUserSwitched() {
        return userSwitched.booleanValue();
    }

    public static boolean isUserForeground() {
        // Starts as false, so every failure path reports that the user is not in the foreground.
        boolean isForeground = false;
        try {
            Context context = LauncherApplication.getInstance();
            if (context == null) {
                Logger.w("Launcher.UserSwitchedReceiver", "LauncherApplication is null!");
                return false;
            }
            UserManager userManager = (UserManager) context.getSystemService(UserManager.class);
            if (userManager != null) {
                isForeground = userManager.isUserForeground();
            } else {
                Logger.w("Launcher.UserSwitchedReceiver", "UserManager is null!");
            }
            return isForeground;
        } catch (Exception e) {
            Logger.e("Launcher.UserSwitchedReceiver", "error: isUserForeground ", (Throwable) e);
            return isForeground;
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_SWITCHED");
        filter.addAction("android.intent.action.USER_BACKGROUND");
        // Flag 4 is `Context.RECEIVER_NOT_EXPORTED`, so broadcasts from other apps are not
        // delivered to this receiver.
        context.registerReceiver(this, filter, 4);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.wTagged("Launcher.UserSwitchedReceiver", LauncherSpecialConstants.userBusiness, "action: " + action + ",currentUser=" + UserUtils.getCurrentUser());
        // Either action sets the flag, and nothing here distinguishes which one arrived.
        userSwitched = Boolean.TRUE;
    }
}
