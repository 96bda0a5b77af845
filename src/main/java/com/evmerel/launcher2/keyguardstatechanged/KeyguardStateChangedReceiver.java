/*
 * Mirrors a keyguard state broadcast into KeyguardStateManager. When the keyguard shows, the
 * showing flag is set at once and UpgradeOpenManager is refreshed. If the unlock animation is
 * supported, enabled and not already running, the enter-launcher state also switches between 0 and
 * 4 depending on whether the lock is secure, and the same value is written to a system setting on
 * a background thread. When the keyguard hides, the false flag is applied later through a Runnable
 * posted on the Launcher's handler, and every new broadcast cancels that pending Runnable first.
 * The registered flag makes repeated register or unregister calls act only once.
 */
package com.evmerel.launcher2.keyguardstatechanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.iconProcess.IconProcessConfig;
import com.evmerel.launcher2.keyguardstatechanged.state.KeyguardStateManager;
import com.evmerel.launcher2.upgradeopen.UpgradeOpenManager;
import com.evmerel.launcher2.util.thread.BackgroundTaskHelper;
import com.evmerel.launcher2.util.log.LogUtil2;
import com.evmerel.launcher2.util.CommonUtil;

/**
 * Keyguard锁屏状态监听广播
 * @Desc Keyguard state listener
 */
public class KeyguardStateChangedReceiver extends BroadcastReceiver {
    /**
     * Set before the platform call and cleared before unregistering, so a failed unregister still
     * leaves the receiver marked as not registered.
     */
    private boolean registered = false;

    /**
     * A single instance is kept so that removeCallbacks in onReceive can cancel a pending unlock
     * update. The Launcher is checked again because the Runnable runs after a delay.
     */
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil2.debug("Launcher.KeyguardStateChangedReceiver", "Keyguard unlock runnable do");
            if (Launcher.getLauncher() != null) {
                KeyguardStateManager.getInstance().setKeyguardShowing(false);
            }
        }
    };

    /**
     * 注册广播
     * @Desc register broadcast
     */
    public void registerReceiver(Context ctx) {
        // Prevents registering the same receiver twice with the platform.
        if (!registered) {
            LogUtil2.debug("Launcher.KeyguardStateChangedReceiver",
                    "registerReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            ctx.registerReceiver(this, intentFilter);
        }
    }

    /**
     * 注销广播
     * @Desc unregister broadcast
     */
    public void unregisterReceiver(Context ctx) {
        LogUtil2.debug("Launcher.KeyguardStateChangedReceiver",
                "unRegisterReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
        // IllegalArgumentException is what the platform throws when the receiver is not registered
        // with this context. It is only logged, and only in debug builds.
        if (registered) {
            registered = false;
            try {
                ctx.unregisterReceiver(this);
            } catch (IllegalArgumentException ie) {
                if (LogUtil2.DEBUG) {
                    LogUtil2.logException("Launcher.KeyguardStateChangedReceiver",
                            " unRegisterReceiver ", ie);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent &&
                "com.vivo.action.KEYGUARD_STATE_CHANGED".equals(intent.getAction())) {
            try {
                // A broadcast without the extra counts as unlocked and takes the delayed path.
                boolean showing = intent.getBooleanExtra("showing", false);
                LogUtil2.debug("Launcher.KeyguardStateChangedReceiver", "onReceive showing:" + showing);

                // With no Launcher, the whole broadcast is ignored and the state does not change.
                if (Launcher.getLauncher() != null) {
                    // Cancels an unlock update still queued from an earlier broadcast, so locking
                    // again right after unlocking cannot later flip the state back to not showing.
                    Launcher.getLauncher().getHandler().removeCallbacks(unlockRunnable);
                    // Locking takes effect immediately, but unlocking waits for the integer part
                    // of the animation scale times 600 ms. For example, a scale of 1.0 gives 600
                    // ms, 1.5 also gives 600 ms, and 0.5 truncates to 0, so the update posts with
                    // no delay.
                    if (showing) {
                        //锁屏animation到launcher方案
                        if (CommonUtil.isKeyguardAnimationSupported() &&
                                LauncherEnvironmentManager.getInstance().getConfig().isUnlockAnimationEnabled() &&
                                !KeyguardStateManager.getInstance().isInUnlockAnimation()) {
                            LogUtil2.debug("Launcher.KeyguardStateChangedReceiver",
                                    "current is secure lock : " + CommonUtil.isSecureLock());
                            // A non-secure lock moves the state from 0 to 4, and a secure lock
                            // moves it from 4 back to 0. Any other state value is left as it is.
                            if (!CommonUtil.isSecureLock()) {
                                if (KeyguardStateManager.getInstance().getEnterLauncherState() == 0) {

                                    KeyguardStateManager.getInstance().setEnterLauncherState(4);

                                    // The system setting is written off the calling thread. A
                                    // failed write is only logged, and the in-memory state set
                                    // above stays changed.
                                    BackgroundTaskHelper.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                                        "unlock_enter_launcher_animation", 4);
                                            } catch (IllegalArgumentException e) {
                                                LogUtil2.debug("Launcher.KeyguardStateChangedReceiver",
                                                        "onReceive IllegalArgumentException=" + e.toString());
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Resets the state only if it was the value set by the non-secure
                                // branch.
                                if (KeyguardStateManager.getInstance().getEnterLauncherState() == 4) {

                                    KeyguardStateManager.getInstance().setEnterLauncherState(0);
                                    BackgroundTaskHelper.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                                        "unlock_enter_launcher_animation", 0);
                                            } catch (IllegalArgumentException e) {
                                                LogUtil2.debug("Launcher.KeyguardStateChangedReceiver",
                                                        "onReceive IllegalArgumentException=" + e.toString());
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // On this path showing is always true.
                        KeyguardStateManager.getInstance().setKeyguardShowing(showing);
                        UpgradeOpenManager.getInstance().refresh();
                    } else {
                        //解锁后稍延迟更新锁屏状态
                        Launcher.getLauncher().getHandler().postDelayed(unlockRunnable,
                                ((int)IconProcessConfig.getInstance().getAnimationScale()) * 600);
                    }
                }
            } catch (Exception e) {
                // Catches anything thrown while handling the broadcast, so a failure is only
                // logged.
                LogUtil2.error("Launcher.KeyguardStateChangedReceiver",
                        "onReceive exception e : " + e);
            }
        }
    }
}
