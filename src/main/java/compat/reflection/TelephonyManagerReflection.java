/*
 * Reads the SIM operator name for a given phone slot id through the hidden
 * TelephonyManager.getSimOperatorNameForPhone(int).
 */
package compat.reflection;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * 反射 TelephonyManager
 */
public class TelephonyManagerReflection {
    /**
     * getSimOperatorNameForPhone
     * @param manager TelephonyManager
     * @param phoneId 唯一标识
     * @return String
     */
    public static String getSimOperatorNameForPhone(TelephonyManager manager, int phoneId) {
        // An empty string marks failure; a null returned by the call replaces it and is logged and
        // returned as is.
        String simOperatorName = "";
        try {
            Class<?> telephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method method = telephonyManager.getMethod("getSimOperatorNameForPhone", int.class);
            simOperatorName = (String) method.invoke(manager, phoneId);
            // This debug log runs only when the lookup and the call did not throw.
            Logger.debug("Launcher.TelephonyManager", "getSimOperatorNameForPhone pro: "  + simOperatorName);
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.TelephonyManager", "getSimOperatorNameForPhone", e);
        }
        return simOperatorName;
    }
}
