/*
 * Despite the class name, it listens only for screen-on. On each screen-on it enables the virtual
 * display in ActivityViewManager. If a drag is also in progress, it unlocks interaction on the
 * Launcher and reports screen-on to LauncherEnvironmentManager. notifyUserUnlocked removes the
 * receiver once the first load has finished.
 */
package com.evmerel.launcher2.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.ActivityViewManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

/**
 * 接收一些系统广播
 */
public final class UserLockedBroadcast extends BroadcastReceiver {
    private static final String TAG = "Launcher.UserLockedBroadcast";

    /**
     * volatile keeps the double-checked locking in getInstance from publishing a half-built
     * instance.
     */
    public static volatile UserLockedBroadcast sInstance = null;

    private UserLockedBroadcast() {

    }

    public static UserLockedBroadcast getInstance() {
        if (null == sInstance) {
            synchronized (UserLockedBroadcast.class) {
                if (null == sInstance) {
                    sInstance = new UserLockedBroadcast();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers this object directly, unlike receivers that register a static instance. Failures,
     * including a second registration, are only logged.
     */
    public void register(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);

            context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "registerReceiver e : ", e);
        }
    }

    /**
     * Exceptions, such as the one thrown when the receiver was never registered, are logged and
     * swallowed, so notifyUserUnlocked can be called more than once.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "unregister broadcast error e: ", e);
        }
    }

    /**
     * The first load, for which this receiver was registered, has finished with the user unlocked:
     * the receiver is no longer needed.
     */
    public void notifyUserUnlocked(Context context) {
        Logger.debug(TAG, "notifyUserUnlocked");
        unregister(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "action = " + action);
        // Runs on every screen-on, whether or not a drag is active.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            ActivityViewManager.getInstance().setVirtualDisplay(true);
        }
        // The interaction lock is cleared only if a drag is in progress when the screen comes back
        // on.
        if (Intent.ACTION_SCREEN_ON.equals(action)
                && Launcher.getInstance() != null && Launcher.getInstance().isDragging()) {
            Logger.warn(TAG, "onReceive ACTION_SCREEN_ON");
            Launcher mContext = Launcher.getInstance();
            mContext.setInteractionLocked(false);
            LauncherEnvironmentManager.getInstance().notifyScreenOn(true);
        }
    }

}
