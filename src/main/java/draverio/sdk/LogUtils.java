package draverio.sdk;

import android.util.Log;

/**
 * All SDK log tags share the _V_DraveRioSDK- prefix.
 */
public abstract class LogUtils {
    public static String tag(String simpleName) {
        return StringUtils.concat("_V_DraveRioSDK-", simpleName);
    }

    public static void logError(String simpleName, Exception e) {
        Log.e(tag(simpleName), Log.getStackTraceString(e));
    }
}
