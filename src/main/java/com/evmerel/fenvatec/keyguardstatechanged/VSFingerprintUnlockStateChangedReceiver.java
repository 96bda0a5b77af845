/*
 * Listens for a fingerprint-authorized broadcast. When the broadcast reports a successful
 * fingerprint of type 4, it sets the environment manager's fingerprint-unlocked flag. The
 * registered field makes register and unregister idempotent for this instance. The flag is never
 * cleared here; the unlock runnable in VSKeyguardStateChangedReceiver reads it and resets it.
 */
package com.evmerel.fenvatec.keyguardstatechanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.util.LogUtils2.Logger;

/**
 * 用于收听指纹解锁广播
 */
public class VSFingerprintUnlockStateChangedReceiver extends BroadcastReceiver {

    private boolean registered = false;

    public void registerFingerprintReceiver(Context context) {
        // A second call while registered does nothing, so this method never registers the receiver
        // twice.
        if (!this.registered) {
            Logger.debug("Launcher.VSFingerprintUnlockStateChangedReceiver", "registerReceiver: com.vivo.fingerprint.action_authorized");
            this.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.vivo.fingerprint.action_authorized");
            context.registerReceiver(this, filter);
        }
    }

    public void unregisterFingerprintReceiver(Context context) {
        Logger.debug("Launcher.VSFingerprintUnlockStateChangedReceiver", "unRegisterReceiver: com.vivo.fingerprint.action_authorized");
        // The flag is cleared before unregistering, and an IllegalArgumentException from a context
        // that does not hold this receiver is swallowed.
        if (this.registered) {
            this.registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                if (Logger.debugEnabled) {
                    Logger.debug("Launcher.VSFingerprintUnlockStateChangedReceiver", " unRegisterReceiver ", e);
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
        if ("com.vivo.fingerprint.action_authorized".equals(action)) {
            try {
                boolean isFingerprintSuccess = intent.getBooleanExtra("isFingerprintSuccess", false);
                int fingerprintType = intent.getIntExtra("fingerprintType", -1);
                Logger.debug("Launcher.VSFingerprintUnlockStateChangedReceiver", "isFingerprintSuccess " + isFingerprintSuccess + " fingerprintType " + fingerprintType);

                // Both conditions are needed: a success with type -1 (extra missing) or any other
                // type leaves the flag unchanged, and a failure never sets it to false.
                if (isFingerprintSuccess && fingerprintType == 4) {
                    FenvaTecLauncherEnvironmentManager.getInstance().setFingerprintUnlocked(true);
                }
            } catch (Exception e) {
                Logger.exception("Launcher.VSFingerprintUnlockStateChangedReceiver", e.toString());
            }
        }

    }
}
