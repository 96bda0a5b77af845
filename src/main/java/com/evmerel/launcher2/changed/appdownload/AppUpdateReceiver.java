/*
 * Accepts one update-status broadcast action, reads the package name and integer status from its
 * extras, and forwards the pair to AppUpdateTracker.updateStatus.
 */
package com.evmerel.launcher2.changed.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appupdate.AppUpdateTracker;
import log2.Logger;

/**
 * Receives app update status broadcasts and passes them on.
 * 应用包状态监听回调
 */
public class AppUpdateReceiver extends BroadcastReceiver {

    public final String TAG = "AppUpdateReceiver";

    public final String updatingAction =  "com.vivo.intent.action.UPDATING_PACKAGES_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(updatingAction)) {
            String pkgName = intent.getStringExtra("updating_pkg");
            // Here -1 stands for a missing status extra. A broadcast without a package name, or
            // without a status, is logged and then dropped; for example, an absent status reads as
            // -1 and nothing is forwarded.
            int status = intent.getIntExtra("updating_status", -1);
            Logger.d(TAG, "pkgName:" + pkgName + " status:" + status);
            if (pkgName != null && status != -1) {
                AppUpdateTracker.getInstance().updateStatus(pkgName, status);
            }

        }
    }
}
