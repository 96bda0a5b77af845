/*
 * Singleton receiver for the platform's close-system-dialogs broadcast, created lazily with
 * double-checked locking on a volatile field. registerHomeKeyReceiver subscribes it on a given
 * context, and unregisterHomeKeyReceiver removes it. Its onReceive only logs the intent, and only
 * when debug logging is on.
 */
package com.evmerel.fenvatec.homekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.fenvatec.util.LogUtils2.Logger;

public class VSHomeKeyManager extends BroadcastReceiver {

    private static volatile VSHomeKeyManager instance;

    public static VSHomeKeyManager getInstance() {
        if (instance == null) {
            synchronized (VSHomeKeyManager.class) {
                if (instance == null) {
                    instance = new VSHomeKeyManager();
                }
            }
        }
        return instance;
    }

    public void registerHomeKeyReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Registers the shared instance rather than this, and does nothing if getInstance has
        // never run; a registration failure is only logged.
        if (instance != null) {
            try {
                context.registerReceiver(instance, filter);
            } catch (Exception e) {
                Logger.warn("Launcher.HomeKeyManager", "register exception.");
            }
        }
    }

    public void unregisterHomeKeyReceiver(Context context) {
        if (instance != null) {
            try {
                context.unregisterReceiver(instance);
                Logger.info("Launcher.HomeKeyManager", "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.warn("Launcher.HomeKeyManager", "unregistReceiver failed.");
            }
        } else {
            Logger.info("Launcher.HomeKeyManager", "unregistReceiver failed because sInstance is null", true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.debugEnabled) {
            Logger.debug("Launcher.HomeKeyManager", "...onReceive intent: " + intent);
        }
    }

}
