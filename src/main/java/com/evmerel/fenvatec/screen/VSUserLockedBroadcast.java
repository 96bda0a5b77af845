/*
 * Lazily creates one receiver that listens only for screen-on broadcasts. When the launcher
 * singleton exists and reports an overlay as pending, the receiver clears that flag and asks the
 * environment manager to refresh with true. register and unregister wrap the platform calls and
 * log any exception instead of throwing, so unregistering a receiver that was never registered
 * only produces a log entry.
 */
package com.evmerel.fenvatec.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.util.LogUtils2.Logger;

public class VSUserLockedBroadcast extends BroadcastReceiver {

    private static final String TAG = "Launcher.UserLockedBroadcast";

    private VSUserLockedBroadcast() {
    }

    private static VSUserLockedBroadcast instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VSUserLockedBroadcast getInstance() {
        if (instance == null) {
            synchronized (VSUserLockedBroadcast.class) {
                if (instance == null) {
                    instance = new VSUserLockedBroadcast();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(this, intentFilter);
        }catch (Exception e){
            Logger.logException(TAG, "registerReceiver e : " , e);
        }
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.logException(TAG, "unregister broadcast error e: ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug(TAG, "action = " + action);
        // The launcher null check comes before isOverlayPending, so a screen-on that arrives while
        // no launcher instance exists is only logged.
        if(Intent.ACTION_SCREEN_ON.equals(action)
                && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isOverlayPending()){
            Logger.logInfo(TAG, "onReceive ACTION_SCREEN_ON");
            // The flag is cleared first, so later screen-on events do nothing until something sets
            // the overlay pending again.
            FenvaTecLauncher.getInstance().setOverlayPending(false);
            FenvaTecLauncherEnvironmentManager.getInstance().refreshEnvironment(true);
        }
    }
}
