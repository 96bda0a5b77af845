package com.evmerel.launcher2.quadetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.quadetix.QuadeTixManager;
import log2.Logger;

/**
 * Closes the global drawer when the system closes its dialogs (the home or recents key,
 * ACTION_CLOSE_SYSTEM_DIALOGS); QuadeTixManager registers it while the drawer exists.
 */
public class KeyEventReceiver extends BroadcastReceiver {
    private static final String TAG = "QuadeTix.KeyEventReceiver";
    private static final String EXTRA_REASON = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // The reason may be null. That counts as not the home key, so the drawer animates away.
        String reason = intent.getStringExtra(EXTRA_REASON);
        QuadeTixManager manager = QuadeTixManager.getInstance();
        Logger.d(TAG, "close system dialogs, reason:" + reason + ", showing:" + manager.isShowing());
        // The drawer is dismissed only while it shows; otherwise the broadcast is just logged.
        if (manager.isShowing()) {
            // The home key closes at once; any other reason lets the drawer animate away.
            manager.dismissQuadeTix(!"homekey".equals(reason));
        }
    }
}
