/*
 * Treats the system close-system-dialogs broadcast as a home key press for the launcher.
 * getInstance lazily creates the one receiver, register subscribes it to that action, and
 * onReceive first updates the hotseat and the split-screen blur. Then, when the device config
 * allows home clicks and the workspace is translated, it either calls hideMirafen or animates the
 * custom layout container to page 1.
 */
package com.evmerel.launcher2.homekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

import app.launcher.config.NavBarManager;

import log2.Logger;

import overlay.OverlayHandle;

public class HomeKeyManager extends BroadcastReceiver {
    private static final String TAG = "Launcher.HomeKeyManager";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    public static volatile HomeKeyManager instance;

    private HomeKeyManager() {
    }

    /**
     * Return HomeKeyManager instance.
     *
     * @return HomeKeyManager instance
     */
    public static HomeKeyManager getInstance() {
        if (null == instance) {
            synchronized (HomeKeyManager.class) {
                // The second check under the lock stops two threads that both saw null from
                // creating two receivers.
                if (null == instance) {
                    instance = new HomeKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Register board cast receiver.
     *
     * @param context App Context
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registers the shared instance rather than this. RECEIVER_EXPORTED lets broadcasts sent
        // from outside the app reach it, and any registration exception is only logged.
        if (null != instance) {
            try {
                context.registerReceiver(instance, filter, Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Logger.w(TAG, "register exception.");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.isLoggable) {
            Logger.d(TAG, "...onReceive intent: " + intent);
        }
        // These two steps run before the support check and the null-intent check, so they happen
        // on every broadcast.
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().sendMessageOne();
        }
        ScreenSplitHelper.get(context).checkDismissSplitBlur();
        if (!LauncherEnvironmentManager.getInstance().getDeviceConfig().isHomeClickSupported()) {
            Logger.d(TAG, "onReceive not SupportHomeClick");
            return;
        }
        if (null == intent) {
            return;
        } else {
            if (null != GlobalWidgets.getInstance() && GlobalWidgets.getInstance().isOpened()) {
                GlobalWidgets.getInstance().resetValues();
            }
            Launcher launcher = Launcher.getInstance();
            if (null != launcher){
                Logger.d(TAG, "launcher.isPaused: " + launcher.isDragEnabled() + ",isOnHib:" + launcher.isWorkspaceTranslated());
            }
            if (launcher != null && launcher.getCustomLayoutContainer() != null && launcher.isWorkspaceTranslated()) {
                // With drag enabled, hideMirafen runs unless the overlay flag is set. Otherwise
                // the page animation needs the overlay flag clear and at least one of these: nav
                // keys on, the no-animation strategy, or home animation disabled.
                if (launcher.isDragEnabled()) {
                    if (!OverlayHandle.isOverlayFlagSet()) {
                        launcher.getCustomLayoutContainer().hideMirafen();
                    }
                } else if (!OverlayHandle.isOverlayFlagSet() &&
                        (NavBarManager.getInstance().isNavKeyOn()
                                || BackHomeAnimationHelper.getInstance(launcher).isNoAnimationStrategy()
                                || !LauncherEnvironmentManager.getInstance().getDeviceConfig().isHomeAnimEnabled())) {
                    launcher.getCustomLayoutContainer().onMovingBegin();
                    launcher.getCustomLayoutContainer().animateToPage(1, 200, false);
                }
            }
        }
    }
}
