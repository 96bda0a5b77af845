package com.android.quickstep.utils;

import android.content.Context;
import android.os.IBinder;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

import launcher.config.LauncherConfig;

/**
 * Reaches system services through their hidden binder interfaces, and checks the device's system
 * packages.
 */
public final class PackageHelper {
    private static final String TAG = "PackageHelper";

    private PackageHelper() {
    }

    /**
     * @return whether the device has the system blur server, which the dynamic blur needs.
     */
    public static boolean isSupportDynamicBlur(Context context) {
        return LauncherConfig.hasSystemBlurServer(context);
    }

    /**
     * @return the binder of the named system service, or null.
     */
    public static IBinder getRemoteService(String name) {
        try {
            // ServiceManager is a hidden platform class, so it is looked up by name. Any
            // reflection failure, such as a missing class or method, lands in the catch and gives
            // null.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            // getService is static, hence the null receiver.
            return (IBinder) getService.invoke(null, name);
        } catch (Exception e) {
            LogUtils.w(TAG, "getRemoteService " + name + ": " + e);
            return null;
        }
    }

    /**
     * @return the proxy of the named AIDL interface for the binder (its Stub.asInterface), or null.
     */
    public static Object getLocalInterface(String interfaceName, IBinder binder) {
        try {
            // AIDL generates Stub as a nested class, so its binary name is the interface name plus
            // "$Stub".
            Class<?> stub = Class.forName(interfaceName + "$Stub");
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            // Any failure, including a missing Stub class, is logged and gives null rather than
            // throwing.
            return asInterface.invoke(null, binder);
        } catch (Exception e) {
            LogUtils.w(TAG, "getLocalInterface " + interfaceName + ": " + e);
            return null;
        }
    }
}
