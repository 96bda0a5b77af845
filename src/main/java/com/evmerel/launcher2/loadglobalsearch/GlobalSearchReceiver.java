/*
 * Listens for the global search app's activity-started broadcast and, when it carries the expected
 * origin extra, returns the launcher to its workspace state. Callers register and unregister one
 * lazily created shared instance through the context they pass in.
 */
package com.evmerel.launcher2.loadglobalsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.launcher2.Launcher;
import app.launcher.layout.LayoutSwitchManager;
import log2.Logger;

/**
 * 接受全局搜索的广播
 */
public class GlobalSearchReceiver extends BroadcastReceiver {

    private static GlobalSearchReceiver INSTANCE = null;

    private GlobalSearchReceiver() {
    }

    public static GlobalSearchReceiver getInstance() {
        if (null == INSTANCE) {
            synchronized (GlobalSearchReceiver.class) {
                INSTANCE = new GlobalSearchReceiver();
            }
        }
        return INSTANCE;
    }

    /**
     * 注册广播监听
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.globalsearch.ACTION_ACTIVITY_STARTED");
        // the broadcast comes from the global search app, another app
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * 解绑广播监听
     */
    public void unregister(Context context) {
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered;
        // it is logged instead of propagated, so a second unregister only logs a warning.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.warnWithThrowable("Launcher.GlobalSearchReceiver", "unregister broadcast error e: ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        String cfrom = intent.getStringExtra("cfrom");
        Logger.info("Launcher.GlobalSearchReceiver", "onReceive global search : " + action);
        // Both the action and the cfrom extra must match; any other broadcast is only logged.
        if ("com.vivo.globalsearch.ACTION_ACTIVITY_STARTED".equals(action) && "GlobalSearch".equals(cfrom)) {
            // A layout switch in progress is cancelled before the state changes.
            if (Launcher.getLauncher().isLayoutSwitching()) { //切换布局
                LayoutSwitchManager.getInstance().cancelWithDefaultDelay();
            }
            // From MENU_FOLDER the launcher is moved to MENU first and then to WORKSPACE on the
            // next line, instead of jumping straight to WORKSPACE.
            if (Launcher.getLauncher().getCurrentState() == Launcher.LauncherState.MENU_FOLDER) {
                Launcher.getLauncher().setState(Launcher.LauncherState.MENU, null);
            }
            Launcher.getLauncher().setState(Launcher.LauncherState.WORKSPACE, null);
        }
    }
}
