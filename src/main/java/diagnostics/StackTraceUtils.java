package diagnostics;

import android.util.Log;

/**
 * Stack traces as text for failure reports.
 */
public class StackTraceUtils {

    public static String getStackTraceString(Throwable throwable) {
        // The platform call returns an empty string for a null throwable.
        return Log.getStackTraceString(throwable);
    }
}
