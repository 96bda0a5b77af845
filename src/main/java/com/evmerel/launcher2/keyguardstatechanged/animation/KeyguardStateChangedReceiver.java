/*
 * Keeps launcher and unlock-animation state in step with a keyguard-state broadcast. register and
 * unregister post their work to a background worker and set or clear the registered flag inside
 * that posted work. When the broadcast says the keyguard is showing, onReceive puts the launcher
 * back in the workspace, closes any open user folder, hides XSpace and, unless the
 * unlock-animation service is connected, resets the unlock flags. When it is not showing,
 * unlockRunnable runs on the launcher handler after a delay scaled by the animator scale.
 */
package com.evmerel.launcher2.keyguardstatechanged.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.keyguardstatechanged.service.UnLockAnimService;

import app.launcher.layout.LayoutSwitchManager;
import app.launcher.util.HeavyWorker;
import app.util3.LauncherUtilities;
import anim.UnLockAnimManager;
import iconstyle.VivoAnimationUtils;
import log2.Logger;
import app.fenvatec.XSpaceManager;

public class KeyguardStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "Launcher.KeyguardStateChangedReceiver";

    /**
     * Changes only when a posted runnable runs, so a call still queued is not yet counted.
     */
    public boolean registered = false;

    public void register(final Context context) {
        if (registered) {
            return;
        }
        Logger.d(TAG, "registerReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
                // High priority places this receiver ahead of normal-priority receivers when the
                // broadcast is delivered in order.
                intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                try {
                    // Exported so the broadcast can come from outside this app.
                    context.registerReceiver(KeyguardStateChangedReceiver.this,
                            intentFilter, Context.RECEIVER_EXPORTED);
                } catch (Exception ignored) {
                    Logger.d(TAG, "registerReceiver failed !" + ignored);
                }
            }
        });
    }

    /**
     * Clears the locked flag only once the hide delay has passed, and only if a launcher instance
     * exists then.
     */
    public Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "Keyguard unlock runnable do");
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                UnLockAnimManager.getInstance().setKeyguardLocked(false);
            }
        }
    };

    /**
     * A user folder left open under the lock screen is closed by switching the launcher back to
     * the workspace state.
     */
    public final void resetFolderIcon() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (launcher.isUserFolderOpen()) {
            Logger.d(TAG, "resetFolderIcon setState");
            launcher.setState(Launcher.LauncherState.WORKSPACE,launcher.getCustomLayoutContainer2(),  false, 0, true);
        }
    }

    /**
     * Nothing is posted if the receiver was never registered. An IllegalArgumentException from
     * unregistering is logged, not rethrown.
     */
    public void unregister(final Context context) {
        Logger.d(TAG, "unRegisterReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
        if (registered) {
            HeavyWorker.post2(new Runnable() {
                @Override
                public void run() {
                    registered = false;
                    try {
                        context.unregisterReceiver(KeyguardStateChangedReceiver.this);
                    } catch (IllegalArgumentException ie) {
                        Logger.e(TAG, " unRegisterReceiver ", ie);
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(action)) {
            boolean keyguardLocked = LauncherUtilities.isKeyguardLocked();
            // With no "showing" extra, the broadcast counts as the keyguard being hidden.
            boolean showing = intent.getBooleanExtra("showing",false);
            Logger.d(TAG, "onReceive keyguardLocked:" + keyguardLocked + ",showing:" + showing);
            UnLockAnimManager.getInstance().setKeyguardLockedForAnim(keyguardLocked);

            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            Handler handler = launcher.getHandler();
            if (handler == null) {
                return;
            }
            // Each broadcast cancels a pending unlock, so a show that arrives within the delay
            // keeps the locked state.
            handler.removeCallbacks(unlockRunnable);

            if (showing) {
                // A layout switch in progress is cancelled instead of forcing the workspace state
                // over it.
                if (launcher.isLayoutSwitching()) {
                    LayoutSwitchManager.getInstance().cancelWithDefaultDelay();
                } else {
                    launcher.setState(Launcher.LauncherState.WORKSPACE,
                            null, false, 0, true);
                }
                resetFolderIcon();
                XSpaceManager.getInstance().resetItemsMovingToXSpace();
                XSpaceManager.getInstance().tryHideXSpace();
                // While the service is connected, the lock flags are left unchanged here.
                if (!UnLockAnimService.serviceConnected) {
                    UnLockAnimManager.getInstance().setKeyguardLocked(true);
                    UnLockAnimManager.getInstance().setHasUnlocked(false);
                    UnLockAnimManager.getInstance().setGuideShown(false);
                    UnLockAnimManager.getInstance().setKeyguardLockedState(true);
                } else {
                    Logger.d(TAG, "UnLockAnimService isServiceConnected");
                }
            } else {
                // The cast truncates the scale before the multiply. A scale of 1.5 gives 1 × 600 =
                // 600 ms, 2 gives 1200 ms, and 0.5 gives 0, so the runnable is posted with no
                // delay.
                int delay = (int) VivoAnimationUtils.getInstance().getAnimatorScale() * 600;
                handler.postDelayed(unlockRunnable, delay);
            }
        }
    }
}
