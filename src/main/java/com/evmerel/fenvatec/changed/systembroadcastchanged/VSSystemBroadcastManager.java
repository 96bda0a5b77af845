/*
 * Listens for locale, font configuration, font size and shutdown broadcasts on the application
 * context and reacts to each one inside the launcher's own process. The constructor registers the
 * receiver, so the first call to getInstance is what starts the listening. A locale, font-config
 * or font-size change kills the current process through DeviceUtils2.killProcess. A shutdown
 * broadcast is handed to ShutdownUtil.onShutdown.
 */
package com.evmerel.fenvatec.changed.systembroadcastchanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.ShutdownUtil;

public class VSSystemBroadcastManager extends BroadcastReceiver {
    private static VSSystemBroadcastManager instance = null;

    private Context appContext;

    private VSSystemBroadcastManager() {
        appContext = LauncherApplication.getAppContext();
        registerActions(appContext);
    }

    /**
     * Double-checked lazy creation under the class lock. Because the constructor registers the
     * receiver, this guard keeps the receiver from being registered more than once through
     * getInstance.
     */
    public static VSSystemBroadcastManager getInstance() {
        if (null == instance) {
            synchronized (VSSystemBroadcastManager.class) {
                if (null == instance) {
                    instance = new VSSystemBroadcastManager();
                }
            }
        }
        return instance;
    }

    public void registerActions(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        intentFilter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        intentFilter.addAction("com.android.settings.font_size_changed");
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.DEBUG) {
            Logger.info("SystemBroadcastManager", "...onReceive intent: " + intent);
        }
        String action = intent.getAction();
        // Broadcasts without an action give nothing to dispatch on, so they are dropped.
        if (action == null) {
            return;
        }
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // The process is killed by its own pid, and the string is passed along as a reason
            // label.
            DeviceUtils2.killProcess(android.os.Process.myPid(), "SystemBroadcastManager Intent.ACTION_LOCALE_CHANGED");
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            ShutdownUtil.onShutdown();
        }
        
        // This check sits outside the if/else chain above. The locale and shutdown actions never
        // equal these strings, so at most one branch runs per broadcast. TextUtils.equals compares
        // content and accepts null.
        if (TextUtils.equals("android.intent.action.FONT_CONFIG_CHANGED", action)
                || TextUtils.equals("com.android.settings.font_size_changed", action)) {
            DeviceUtils2.killProcess(android.os.Process.myPid(), "SystemBroadcastManager " + action);
        }
    }

}
