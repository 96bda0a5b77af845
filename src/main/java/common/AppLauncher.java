package common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import log3.Logger;

/**
 * Starts an app's launch activity on behalf of a request.
 */
public final class AppLauncher {

    /** Extra carrying the id of the request that started the app. */
    public static final String EXTRA_REQUEST_ID = "request_id";

    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /**
     * Starts the launch activity of the package in a new task, passing the request id along.
     *
     * @return false when the package has no launch activity or the start fails
     */
    public static boolean launch(Context context, String packageName, String requestId) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.debug(TAG, "no launch intent for " + packageName);
            return false;
        }
        // Required because the context may not be an activity, e.g. the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null request id adds no extra at all.
        if (requestId != null) {
            intent.putExtra(EXTRA_REQUEST_ID, requestId);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.error(TAG, "launch " + packageName + " failed: " + e);
            return false;
        }
    }
}
