/*
 * Handles any broadcast it receives by calling initAsync on the IconServiceManager for the
 * receiving context, whatever the intent's action is. It then posts a task on the current thread's
 * Handler to run seven seconds later.
 */
package com.evmerel.launcher2.serviceicon;

import app.icon.download.IconServiceManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class IconLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        IconServiceManager.getInstance(context).initAsync();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 7 * 1000L);
    }
}
