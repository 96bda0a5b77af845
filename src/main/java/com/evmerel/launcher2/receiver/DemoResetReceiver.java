/*
 * Handles a demo reset broadcast. When the launcher is in demo mode, it takes the demo config from
 * the intent and, on LightThread rather than the receiver's thread, marks a demo reset in
 * progress. It then resets launcher preferences, stores the config, sets the system default
 * desktop type to 0 and kills its own process.
 */
package com.evmerel.launcher2.receiver;

import app.launcher.util.LightThread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;

public class DemoResetReceiver extends BroadcastReceiver {
    public final String tag = "DemoResetReceiver";

    /**
     * Order matters: the flag, preferences and config are written before the process is killed. A
     * failed settings write is only logged and does not stop the kill.
     */
    private void loadDefaultDesktop(String config) {
        LauncherEnvironmentManager.getInstance().setDemoResetting(true);
        SpProxy.resetLauncherPrefsOnDemoMode();
        SpProxy.setKeyDemoLauncherConfig(config);
        try {
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "default_desktop_type", 0);
        }
        catch (Exception exception) {
            Logger.e("DemoResetReceiver", "loadDefaultDesktop put exception e : ", exception);
        }
        LauncherUtilities.killProcess(android.os.Process.myPid(), "display device reset");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("DemoResetReceiver", "receive demo reset broadcast");
        // Outside demo mode the broadcast is ignored. The extra may be null and is passed on as
        // is.
        if (LauncherEnvironmentManager.getInstance().isDemoMode()) {
            String demoConfig = intent.getStringExtra("demo_launcher_config");
            Logger.d("DemoResetReceiver", "is Demo path:" + demoConfig);
            LightThread.getInstance().post(() -> this.loadDefaultDesktop(demoConfig));
        }
    }
}
