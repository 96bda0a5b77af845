/*
 * Receives broadcasts that switch a process-wide test flag on or off, showing a toast for each
 * change and logging the flag after every broadcast.
 */
package com.evmerel.launcher2.sdk.ffpmcollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evmerel.launcher2.R;

import log2.Logger;

public class FFPMTestManager extends BroadcastReceiver {
    /**
     * Static, so a value set through any receiver instance is seen across the process.
     */
    public static boolean testEnabled = false;
    public boolean initialized = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vivo.intent.action.ffpm.test.enable".equals(action)) {
            testEnabled = true;
            Toast.makeText(context, R.string.ffpm_test_tips_des_enable, Toast.LENGTH_LONG).show();
        } else if ("vivo.intent.action.ffpm.test.disable".equals(action)) {
            testEnabled = false;
            Toast.makeText(context, R.string.ffpm_test_tips_des_disable, Toast.LENGTH_LONG).show();
        }
        // Runs for every action, so an unrecognised action leaves the flag unchanged but still
        // logs it.
        Logger.d("Launcher.FFPMTestManager", "sTESTFFPM : " + testEnabled);
    }
}
