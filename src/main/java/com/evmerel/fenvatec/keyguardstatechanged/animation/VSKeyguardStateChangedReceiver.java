/*
 * Follows keyguard show and hide broadcasts to drive the launcher's unlock handling. When the
 * keyguard shows, it records that in UnlockAnimManager and returns the launcher to its workspace
 * state. When the keyguard hides, it posts unlockRunnable on the launcher's handler after a delay
 * scaled by the animation duration scale. The runnable skips the unlock helper after a fingerprint
 * unlock or when the launcher is not the top activity. It then clears the fingerprint flag that
 * VSFingerprintUnlockStateChangedReceiver sets.
 */
package com.evmerel.fenvatec.keyguardstatechanged.animation;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evmerel.launcher2.helper.LauncherHelper;
import com.evmerel.launcher2.util.system.ActivityManagerProxy;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchManager;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.xspace.XSpaceManager;

import java.util.List;

/**
 * 负责监听com.vivo.action.KEYGUARD_STATE_CHANGED广播,完成解锁动画控制
 */

public class VSKeyguardStateChangedReceiver extends BroadcastReceiver {

    private boolean registered = false;

    /**
     * Closes an open user folder by moving to workspace state with that folder passed in; with no
     * launcher or no folder state it does nothing.
     */
    private void resetFolderIcon() {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }

        //当处于文件夹状态，重置文件夹
        if (FenvaTecLauncher.getInstance().isUserFolderState()) {
            Logger.debug("Launcher.KeyguardStateChangedReceiver", "resetFolderIcon setState");
            FenvaTecLauncher.getInstance().setState(FenvaTecLauncher.LauncherState2.WORKSPACE,
                    FenvaTecLauncher.getInstance().getOpenFolder(), false, 0, true);
        }
    }

    //判断Launcher是否位于前台
    private boolean isLauncherTopActivity(FenvaTecLauncher launcher) {
        // Stays false when the task list is empty, has no top activity, or the query throws.
        boolean isFront = false;

        try {

            final List<ActivityManager.RunningTaskInfo> appTask = ActivityManagerProxy.getActivityManager().getRunningTasks(1);

            if (appTask != null && !appTask.isEmpty()) {
                ComponentName topActivity = appTask.get(0).topActivity;
                if (topActivity != null) {
                    // Compares the launcher's runtime class name with the top activity's class
                    // name, so any other activity on top gives false.
                    isFront = launcher.getClass().getName().equals(topActivity.getClassName());
                }
            }

        } catch (Exception e) {
            Logger.exception("Launcher.KeyguardStateChangedReceiver", e.toString());
        }

        return isFront;
    }

    public void registerKeyguardReceiver(Context context) {
        // The flag blocks a second registration from this instance, as in the fingerprint
        // receiver.
        if (!this.registered) {
            Logger.debug("Launcher.KeyguardStateChangedReceiver", "registerReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
            this.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            context.registerReceiver(this, filter);
        }
    }

    public void unregisterKeyguardReceiver(Context context) {
        Logger.debug("Launcher.KeyguardStateChangedReceiver", "unRegisterReceiver: com.vivo.action.KEYGUARD_STATE_CHANGED");
        if (this.registered) {
            this.registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                if (Logger.debugEnabled) {
                    Logger.debug("Launcher.KeyguardStateChangedReceiver", " unRegisterReceiver ", e);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(action)) {
            // The lock state is read from the device rather than from the intent, and it is stored
            // even when no launcher exists.
            boolean keyguardLocked = DeviceUtils2.isKeyguardLocked();
            Logger.debug("Launcher.KeyguardStateChangedReceiver", "onReceive: keyguardLocked = " + keyguardLocked);
            UnlockAnimManager.getInstance().setKeyguardLocked(keyguardLocked);
            boolean showing = intent.getBooleanExtra("showing", false);
            final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    // Removing any pending runnable first means a show arriving within the delay
                    // after a hide cancels that unlock handling, and repeated hides leave only one
                    // pending run.
                    handler.removeCallbacks(this.unlockRunnable);
                    if (showing) {
                        UnlockAnimManager.getInstance().setKeyguardShowing(true);
                        UnlockAnimManager.getInstance().setAnimPlaying(false);

                        // Layout-switch mode is exited through its own manager; in any other state
                        // the launcher is set to workspace with no folder.
                        if (FenvaTecLauncher.getInstance().isLayoutSwitchState()) {
                            LayoutSwitchManager.getInstance().exitLayoutSwitch();
                        } else {
                            FenvaTecLauncher.getInstance().setState(FenvaTecLauncher.LauncherState2.WORKSPACE,
                                    null, false, 0, true);
                        }

                        resetFolderIcon();
                        XSpaceManager.getInstance().onScreenLocked();
                    } else {
                        // The cast applies to the scale before the multiplication, so a scale of
                        // 1.0 or 1.5 gives 600 ms and 0.5 gives 0 ms.
                        int delayTime = (int) IconProcessManager.getInstance().getDurationScale() * 600;
                        handler.postDelayed(this.unlockRunnable, delayTime);
                    }
                }
            }
        }
    }

    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Launcher.KeyguardStateChangedReceiver", "Keyguard unlock runnable do");
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null) {
                UnlockAnimManager.getInstance().setKeyguardShowing(false);
                FenvaTecLauncherEnvironmentManager environmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
                // The fingerprint flag is read before it is cleared below, so a fingerprint unlock
                // suppresses the unlock helper for this run only.
                if (!environmentManager.isFingerprintUnlocked() && isLauncherTopActivity(launcher)) {
                    LauncherHelper.handleUnlock(launcher, 123);
                }

                if (environmentManager.isFingerprintUnlocked()) {
                    environmentManager.setFingerprintUnlocked(false);
                }
            }
        }
    };
}
