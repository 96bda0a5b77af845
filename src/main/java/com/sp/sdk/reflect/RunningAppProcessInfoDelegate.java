/*
 * Reads the flags, lastActivityTime and processState fields of
 * ActivityManager.RunningAppProcessInfo through reflection. Each Field object is looked up on
 * first use and kept in a public static field for later calls. The read itself goes through
 * ReflectUtils.
 */
package com.sp.sdk.reflect;

import android.app.ActivityManager;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.Field;

/**
 * Operation utilities to get the {@link ActivityManager.RunningAppProcessInfo} parameters.
 */
public class RunningAppProcessInfoDelegate {

    /**
     * Public and static, so every caller shares these cached lookups; each stays null until its
     * lookup succeeds.
     */
    public static Field fieldFlags = null;
    public static Field fieldLastActivityTime = null;
    public static Field fieldProcessState = null;

    public static int getFlags(ActivityManager.RunningAppProcessInfo info) {
        // A failed lookup is logged and leaves the field null, so the next call tries the lookup
        // again.
        if (fieldFlags == null) {
            try {
                fieldFlags = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
            } catch (NoSuchFieldException e) {
                SdkLog.e("get ActivityManager.RunningAppProcessInfo.flags failed!", e);
            }
        }

        return ReflectUtils.getIntField(fieldFlags, info);
    }

    /**
     * Same lazy lookup as getFlags, but the value is read as a long.
     */
    public static long getLastActivityTime(ActivityManager.RunningAppProcessInfo info) {
        if (fieldLastActivityTime == null) {
            try {
                fieldLastActivityTime = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("lastActivityTime");
            } catch (NoSuchFieldException e) {
                SdkLog.e("get ActivityManager.RunningAppProcessInfo.lastActivityTime failed!", e);
            }
        }

        return ReflectUtils.getLongField(fieldLastActivityTime, info);
    }

    public static int getProcessState(ActivityManager.RunningAppProcessInfo info) {
        if (fieldProcessState == null) {
            try {
                fieldProcessState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (NoSuchFieldException e) {
                SdkLog.e("get ActivityManager.RunningAppProcessInfo.processState failed!", e);
            }
        }

        return ReflectUtils.getIntField(fieldProcessState, info);
    }

}
