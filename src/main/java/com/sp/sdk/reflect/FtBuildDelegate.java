package com.sp.sdk.reflect;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The delegation of {@code android.os.FtBuild} class.
 */
public class FtBuildDelegate {

    private static FtBuildDelegate sFtBuildDelegate = null;

    private Method mGetOsName = null;
    private Method mGetOsVersion = null;

    private Class<?> mClazz = null;

    /**
     * Any missing class or method leaves the matching Method null; getOsVersion is not looked up
     * at all when getOsName is missing.
     */
    private FtBuildDelegate() {
        try {
            mClazz = Class.forName("android.os.FtBuild");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            mGetOsName = mClazz.getDeclaredMethod("getOsName");
            mGetOsName.setAccessible(true);
        } catch (NoSuchMethodException e) {
            mGetOsName = null;
            return;
        }
        try {
            mGetOsVersion = mClazz.getDeclaredMethod("getOsVersion");
            mGetOsVersion.setAccessible(true);
        } catch (NoSuchMethodException e) {
            mGetOsVersion = null;
        }
    }

    /**
     * Get the instance of {@link FtBuildDelegate}.
     *
     * @return The singleton {@link FtBuildDelegate}.
     */
    public static synchronized FtBuildDelegate getInstance() {
        if (sFtBuildDelegate == null) {
            sFtBuildDelegate = new FtBuildDelegate();
        }
        return sFtBuildDelegate;
    }

    /**
     * Get OS name.
     *
     * @return OS name, maybe null
     */
    public String getOsName() {
        // Returns null when the method was not found, it returned null, or invocation failed.
        if (mGetOsName != null) {
            try {
                Object obj = mGetOsName.invoke(null);
                if (obj != null) {
                    return (String) obj;
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                SdkLog.d("FtBuild", "Invoke failed!", e);
            }
        }

        return null;
    }

    /**
     * Get OS_VERSION.
     *
     * @return OS_VERSION, maybe null
     */
    public String getOsVersion() {
        if (mGetOsVersion != null) {
            try {
                Object obj = mGetOsVersion.invoke(null);
                if (obj != null) {
                    return (String) obj;
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                SdkLog.d("FtBuild", "Invoke failed!", e);
            }
        }

        return null;
    }

    /**
     * Whether the ROM version is 13 or higher.
     *
     * @return true if it is, otherwise false
     */
    public boolean isRom13OrHigher() {
        String osVersion = getOsVersion();
        if (osVersion != null) {
            // Throws NumberFormatException when the version string is not a plain number. "13.0"
            // gives true, and "12.5" gives false.
            return Float.parseFloat(osVersion) >= 13;
        }
        return false;
    }

}
