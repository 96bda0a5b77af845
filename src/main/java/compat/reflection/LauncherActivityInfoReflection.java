/*
 * Builds a LauncherActivityInfo straight from an ActivityInfo and a user by calling the class's
 * non-public (Context, ActivityInfo, UserHandle) constructor.
 */
package compat.reflection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import java.lang.reflect.Constructor;

import log2.Logger;

public class LauncherActivityInfoReflection {
    /**
     * INSTANCE
     * @param context Context
     * @param li ActivityInfo
     * @param user UserHandle
     * @return LauncherActivityInfo
     */
    public static LauncherActivityInfo newLauncherActivityInfo(Context context, ActivityInfo li, UserHandle user) {
        LauncherActivityInfo launcherActivityInfo = null;
        try {
            Class aClass = LauncherActivityInfo.class;
            @SuppressLint("DiscouragedPrivateApi") Constructor method = aClass.getDeclaredConstructor(Context.class
                    , ActivityInfo.class, UserHandle.class);
            // setAccessible is needed because the constructor is not public; any failure,
            // including a platform without this constructor signature, is logged and returns null.
            method.setAccessible(true);
            launcherActivityInfo = (LauncherActivityInfo) method.newInstance(context, li, user);
        } catch (Exception e) {
            Logger.errorWithThrowable("LauncherActivityInfoReflection", "INSTANCE", e);
        }
        return launcherActivityInfo;
    }
}
