/*
 * Keeps one app-wide receiver. Building it registers the receiver for locale-change broadcasts
 * with the application context, and it also asks the layout-merge and cloud-restore managers to
 * register their own receivers. When the locale changes, it kills the current process. Nothing is
 * registered until getInstance is first called.
 */
package com.evmerel.launcher2.changed.systembroadcastchanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.layout.CloudRestoreManager;
import com.evmerel.launcher2.layout.LayoutMergeManager;
import com.evmerel.launcher2.util.DeviceUtils;
import app.util3.TraceHelper;
import log2.Logger;

public class SystemBroadcastManager extends BroadcastReceiver {

    /**
     * Created lazily by getInstance, and creating it is what registers all the receivers.
     */
    private static SystemBroadcastManager instance;

    private Context context;

    private SystemBroadcastManager() {
        context = LauncherApplication.getAppContext();
        registerReceiver(context);
    }

    public static SystemBroadcastManager getInstance() {
        // The trace section covers the lookup, including the first-time construction and
        // registration.
        TraceHelper.TRACE.beginSection("SystemBroadcastManager");
        if (instance == null) {
            synchronized (SystemBroadcastManager.class) {
                if (instance == null) {
                    instance = new SystemBroadcastManager();
                }
            }
        }
        TraceHelper.TRACE.endSection();
        return instance;
    }


    /**
     * The constructor calls this with the application context. It registers this object for the
     * locale action only, then leaves the other registrations to the two managers.
     */
    public void registerReceiver(Context context) {

        IntentFilter localeIntentFilter = new IntentFilter();
        localeIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(this, localeIntentFilter);

        LayoutMergeManager.getInstance().registerEasyShareReceiver(context);

        CloudRestoreManager.getInstance().registerReceiver(context);

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.DEBUG) Logger.info("SystemBroadcastManager", "...onReceive intent: " + intent);
        String action = intent.getAction();

        // A broadcast without an action is ignored.
        if (action == null) {
            return;
        }

        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // Ends this process so nothing loaded under the old locale stays in use. The string
            // passed along states why the process was killed.
            DeviceUtils.killProcess(Process.myPid(),"SystemBroadcastManager Intent.ACTION_LOCALE_CHANGED");
        }

    }


}
