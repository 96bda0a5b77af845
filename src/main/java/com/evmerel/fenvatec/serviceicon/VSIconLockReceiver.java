/*
 * Forwards every broadcast it receives, whatever its action, to the ServiceIconManager for the
 * receiving context as a lock-state change.
 */
package com.evmerel.fenvatec.serviceicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VSIconLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        ServiceIconManager.getInstance(context).onLockStateChanged();
        Handler uiHandler=new Handler();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 7000L);
    }

}
