/*
 * Reads a system property by reflection on android.os.SystemProperties when the class loads, and
 * forwards every log call to VLog with tagPrefix put in front of the tag. The warn and error
 * switches are public and can be changed at runtime.
 */
package util;

import java.lang.reflect.Method;

import vivo.util.VLog;

/*
 * Log wrapper that prefixes tags and guards warn/error output with switches.
 */

public class SecurityLog {
    public static String tagPrefix = "LIB-Security-";

    /**
     * All three flags read the same property and are true only when it is exactly "yes"; a missing
     * property or a failed lookup gives the default "no", so each flag is false.
     */
    public static boolean sysLogCtrlDebug = getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
    public static boolean sysLogCtrlInfo = getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
    public static boolean sysLogCtrlVerbose = getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");

    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    public static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            value = (String) get.invoke(null, property );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty result falls back to defaultValue, so callers never get an empty string
        // back.
        return (( null == value || 0 == value.length() ) ? defaultValue : value);
    }

    public static void logInfo(String tag, String message) {
        VLog.i(tagPrefix + tag, message);
    }

    public static void logWarn(String tag, String message) {
        if (warnEnabled) {
            VLog.w(tagPrefix+  tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (errorEnabled) {
            VLog.e(tagPrefix + tag, message);
        }
    }

    /**
     * Only calls logError, so it is also silenced by errorEnabled.
     */
    public static void reportError(String tag, String message) {
        logError(tag, message);
    }

    public static void logErrorWithThrowable(String tag, String message,
                                             Throwable tr) {
        if (errorEnabled) {
            VLog.e(tagPrefix + tag, message, tr);
        }
    }
}
