/*
 * Listens for a broadcast that switches a setting on or off for one of two known app components
 * and passes the result to ShakeDeleteController. register creates one shared receiver per
 * process, and later calls do nothing. onReceive reads the component names and switch value from
 * the intent. It ignores empty names and unknown components, then either enables the component or
 * disables it.
 */
package com.evmerel.fenvatec.changed.swichchanged;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.ShakeDeleteController;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.log.Logger;

public class VSInteractSwichManager extends BroadcastReceiver {
    private static final String TAG = "InteractSwitchManager";
    private static VSInteractSwichManager instance;

    private VSInteractSwichManager() {}

    public static void register(Context context) {
        Logger.debug(TAG, "registerReceiver");
        // The static instance keeps registration to a single time, using the context from the
        // first call.
        if (null == instance) {
            instance = new VSInteractSwichManager();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("launcher.action.CHANGE_INTERACT_SWITCH");
            // Only broadcasts from senders holding WRITE_SECURE_SETTINGS are delivered to this
            // receiver.
            context.registerReceiver(instance, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive");
        String action = intent.getAction();
        if ("launcher.action.CHANGE_INTERACT_SWITCH".equals(action)) {
            // 1：开关打开
            int isOpen = 1;
            String packageName = "";
            String className = "";
            try {
                packageName = intent.getStringExtra("packageName");
                className = intent.getStringExtra("className");
                isOpen = intent.getIntExtra("switch_value", 1);

            } catch (Exception e) {
                if (Logger.isDebug) {
                    Logger.error(TAG, "error", e);
                }
            }

            // Missing or empty names end handling here with only a debug log.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                packageName = packageName.trim();
                className = className.trim();
                ComponentName mComponentName = new ComponentName(packageName, className);
                Logger.debug(TAG, "onReceive component= " + mComponentName + "; isOpen= " + isOpen);
                boolean isDeleteEnable = false;
                final ShakeDeleteController shakeDeleteController = new ShakeDeleteController(LauncherApplication.getInstance());
                // Only the two constant components are acted on, and any other returns with no
                // change. For example, switch_value 1 enables, while 0 or any other number such as
                // 2 disables.
                if (AppConstants.COMPONENT_FIRST.equals(mComponentName)) {
                    isDeleteEnable = 1 == isOpen;
                    // Later calls receive the shared constant object rather than the one built
                    // from the intent.
                    mComponentName = AppConstants.COMPONENT_FIRST;
                } else if (AppConstants.COMPONENT_SECOND.equals(mComponentName)) {
                    isDeleteEnable = 1 == isOpen;
                    mComponentName = AppConstants.COMPONENT_SECOND;
                } else {
                    return;
                }
                if (isDeleteEnable) {
                    shakeDeleteController.enable(mComponentName);
                } else {
                    shakeDeleteController.setEnabled(mComponentName, isDeleteEnable);
                }
            } else {
                Logger.debug(TAG, "packageName or className is null");
                return;
            }
        }
    }
}
