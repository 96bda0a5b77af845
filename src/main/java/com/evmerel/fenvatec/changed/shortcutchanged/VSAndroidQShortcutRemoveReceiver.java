/*
 * Handles the launcher's shortcut-remove broadcast by queueing work on ChangeQueue, and ignores
 * other actions apart from logging them. That work builds an AppChangeEvent of type 7 carrying the
 * shortcut's target intent and the current user, then passes it to AppChangeDispatcher.
 */
package com.evmerel.fenvatec.changed.shortcutchanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.ChangeQueue;
import com.evmerel.fenvatec.changed.event.AppChangeEvent;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.util.log.Logger;

public class VSAndroidQShortcutRemoveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Logger.log("Launcher.AndroidQShortcutRemoveReceiver", "action:" + action);
        if ("com.evmerel.launcher2.SHORTCUT_REMOVE".equals(action)) {
            // The runnable captures context and intent and runs whenever ChangeQueue executes it,
            // not inside onReceive.
            final Runnable processInstallShortcut = new Runnable() {
                @Override
                public void run() {
                    try {
                        // 7：移除快捷方式事件
                        final AppChangeEvent appChangeEvent = new AppChangeEvent(7);
                        // If the broadcast lacks EXTRA_SHORTCUT_INTENT, getParcelableExtra returns
                        // null and the event carries a null intent.
                        appChangeEvent.setIntent((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
                        appChangeEvent.setUserHandle(VSUserHandleCompat.createCurrent());
                        AppChangeDispatcher.getInstance(context).dispatch(appChangeEvent);
                    } catch (Exception e) {
                        Logger.warn("Launcher.AndroidQShortcutRemoveReceiver", "happened exception e = ", e);
                    }
                }
            };
            ChangeQueue.getInstance().post(processInstallShortcut);
        }
    }
}
