package com.evmerel.launcher2.xspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import app.fenvatec.XSpaceManager;
import log2.Logger;

/**
 * Unbinds the launcher from the XSpace service of the privacy launcher when that app is stopped,
 * cleared, replaced or removed, so that the launcher holds no binding to a service that is gone.
 * ChangedManager registers it with the other change receivers.
 */
public class UnBindXspaceServiceReceiver extends BroadcastReceiver {
    private static final String TAG = "UnBindXspaceServiceReceiver";
    /** The app that serves the XSpace service (see XSpaceManager). */
    private static final String XSPACE_PACKAGE = "com.vivo.privacylauncher";

    /**
     * The one registered instance; non-null means registered. It is read and written only under
     * the class lock.
     */
    private static UnBindXspaceServiceReceiver receiver;

    public static synchronized void register(Context context) {
        // A second register does nothing, so the receiver is never registered twice.
        if (receiver != null || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry "package:<name>" data. Without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        receiver = new UnBindXspaceServiceReceiver();
        // Registered on the application context so it outlives the caller. Unregister uses the
        // same context, as it must.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(Context context) {
        if (receiver == null || context == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "unregister: " + e.getMessage());
        }
        receiver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For "package:x" the scheme-specific part is x. A broadcast without data gives null,
        // which never matches.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (!TextUtils.equals(packageName, XSPACE_PACKAGE)) {
            return;
        }
        Logger.d(TAG, "onReceive action=" + intent.getAction());
        // Every one of the four actions unbinds. None of them leaves the service usable.
        XSpaceManager.getInstance().unBindRemoteService();
    }
}
