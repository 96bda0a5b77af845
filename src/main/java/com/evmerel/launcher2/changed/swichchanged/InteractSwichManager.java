/*
 * Listens for the launcher's interact-switch broadcast and turns one of two fixed launcher
 * components on or off. register creates a single static receiver and registers it; unregister
 * removes it and clears the static field so a later register can run again. Each broadcast names a
 * component through package and class extras plus a switch value, and onReceive passes a matching
 * component to AppRemoveManager to install or uninstall it.
 */
package com.evmerel.launcher2.changed.swichchanged;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.uninstall2.AppRemoveManager;
import app.util3.LauncherSpecialConstants;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

public final class InteractSwichManager extends BroadcastReceiver {
    public static InteractSwichManager instance;

    private InteractSwichManager() {
    }

    public static void register(Context context) {
        Logger.d("InteractSwitchManager", "registerReceiver");
        // A second call while already registered does nothing, so the receiver is never registered
        // twice.
        if (instance == null) {
            instance = new InteractSwichManager();
            IntentFilter filter = new IntentFilter();
            filter.addAction("launcher.action.CHANGE_INTERACT_SWITCH");
            // Flag value 2 is Context.RECEIVER_EXPORTED, so other apps may send, but the
            // permission argument limits senders to those holding WRITE_SECURE_SETTINGS; the null
            // handler runs onReceive on the main thread.
            context.registerReceiver(instance, filter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, 2);
        }
    }

    public static void unregister(Context context) {
        if (instance == null) {
            return;
        }
        try {
            context.unregisterReceiver(instance);
        } catch (Exception e) {
            Logger.error("InteractSwitchManager", " unRegisterReceiver ", e);
        }
        // Cleared even when unregistering threw, so the next register call builds and registers a
        // fresh receiver.
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // extras read before a failure are kept; the switch value then falls back to 1
        String packageName = "";
        String componentClassName = "";
        Logger.d("InteractSwitchManager", "onReceive");
        if ("launcher.action.CHANGE_INTERACT_SWITCH".equals(intent.getAction())) {
            int isOpen = 1;
            try {
                packageName = intent.getStringExtra("packageName");
                componentClassName = intent.getStringExtra("className");
                // A missing switch_value counts as 1, which leads to an install below.
                isOpen = intent.getIntExtra("switch_value", 1);
            } catch (Exception e) {
                if (Logger.isLoggable) {
                    Logger.e("InteractSwitchManager", "error", e);
                }
            }
            // Either extra missing or empty ends handling with no change.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(componentClassName)) {
                Logger.d("InteractSwitchManager", "packageName or className is null");
                return;
            }
            String packageName2 = packageName.trim();
            // Trimming lets extras padded with spaces, such as " pkg ", still equal the constant
            // components below.
            ComponentName component = new ComponentName(packageName2, componentClassName.trim());
            Logger.d("InteractSwitchManager", "onReceive component= " + component + "; isOpen= " + isOpen);
            // Built per broadcast from the application instance rather than the receiver's
            // context.
            AppRemoveManager appRemoveManager = new AppRemoveManager(LauncherApplication.getInstance());
            // When the system supports uninstallable, this component is never toggled here;
            // otherwise exactly 1 installs and any other value, such as 0 or 5, uninstalls.
            if (LauncherSpecialConstants.interactionActivity.equals(component)) {
                if (LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
                    Logger.d("InteractSwitchManager", "onReceive: current system is support uninstallable, blocking interactive broadcast");
                } else if (isOpen == 1) {
                    appRemoveManager.installComponent(LauncherSpecialConstants.interactionActivity);
                } else {
                    appRemoveManager.uninstallComponent(LauncherSpecialConstants.interactionActivity, false);
                }
            } else if (LauncherSpecialConstants.pelsaLiaEmptyActivity.equals(component)) {
                // Same rule without the environment check; components matching neither constant
                // are ignored.
                if (isOpen == 1) {
                    appRemoveManager.installComponent(LauncherSpecialConstants.pelsaLiaEmptyActivity);
                } else {
                    appRemoveManager.uninstallComponent(LauncherSpecialConstants.pelsaLiaEmptyActivity, false);
                }
            }
        }
    }
}
