/*
 * Sets a static flag to true whenever a user-switched or user-background broadcast arrives after
 * registerActions, and logs the action with the current user id. Both actions are treated alike,
 * and unregisterActions stops the listening. The constructor does no work, so registration is a
 * separate step from getInstance.
 */
package com.evmerel.fenvatec.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.UserIdUtil;
import com.evmerel.fenvatec.util.AppConstants;

public class VSUserSwitchedReceiver extends BroadcastReceiver {
    private static VSUserSwitchedReceiver instance = null;
    private static Boolean userSwitched = false;
    private VSUserSwitchedReceiver() {
        
    }

    /**
     * Creates the receiver on first call under the class lock. Nothing registers here, so
     * registerActions must follow.
     */
    public static VSUserSwitchedReceiver getInstance() {
        if (null == instance) {
            synchronized (VSUserSwitchedReceiver.class) {
                instance = new VSUserSwitchedReceiver();
            }
        }
        return instance;
    }

    public void registerActions(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterActions(Context context) {
        try {
            // Android throws when the receiver is not registered, and that exception is logged and
            // ignored here.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.error("Launcher.UserSwitchedReceiver", "unregister broadcast error e: ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.infoWithFlag("Launcher.UserSwitchedReceiver", AppConstants.USER_SWITCH_LOG_FLAG, "action: " + action + ",currentUser=" + UserIdUtil.getCurrentUserId());
        // Set for either action through autoboxing into the static Boolean. Each broadcast only
        // ever sets it to true.
        userSwitched = true;
    }
}
