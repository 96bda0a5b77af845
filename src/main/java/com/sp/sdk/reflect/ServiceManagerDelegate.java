/*
 * Reaches the hidden android.os.ServiceManager class through reflection to fetch system service
 * binders by name. One shared instance loads the class once. Its getService and checkService
 * Method objects are looked up on first use and cached. Both lookups return null when the class is
 * missing or any reflection step fails, and log the binder they obtain.
 */
package com.sp.sdk.reflect;

import android.os.IBinder;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A utility class which helper you can get any system service.
 */
public class ServiceManagerDelegate {

    private static final String TAG = "ServiceManagerDelegate";

    /**
     * Stays null if the class could not be loaded; both lookups then log an error and return null.
     */
    private Class<?> mSmClass;
    private Method mGetService;
    private Method mCheckService;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServiceManagerDelegate sServiceManagerDelegate;

    private ServiceManagerDelegate() {
        try {
            mSmClass = Class.forName("android.os.ServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ServiceManagerDelegate getInstance() {
        if (sServiceManagerDelegate == null) {
            synchronized (ServiceManagerDelegate.class) {
                if (sServiceManagerDelegate == null) {
                    sServiceManagerDelegate = new ServiceManagerDelegate();
                }
            }
        }
        return sServiceManagerDelegate;
    }

    public IBinder checkService(String name) {
        try {
            if (mSmClass != null) {
                if (mCheckService == null) {
                    // Cached after the first successful lookup; a NoSuchMethodException is caught
                    // below and null is returned.
                    mCheckService = mSmClass.getMethod("checkService", String.class);
                    mCheckService.setAccessible(true);
                }
                // A null receiver because the method is static; a non-IBinder result would throw
                // ClassCastException, which is not among the caught types.
                IBinder service = (IBinder) mCheckService.invoke(null, name);
                SdkLog.i(TAG, "mCheckService : " + name + "=" + service);
                return service;
            } else {
                SdkLog.e(TAG, "mCheckService but ServiceManager class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public IBinder getService(String name) {
        try {
            if (mSmClass != null) {
                if (mGetService == null) {
                    // Same lazy caching as checkService, but for the getService method.
                    mGetService = mSmClass.getMethod("getService", String.class);
                    mGetService.setAccessible(true);
                }
                IBinder service = (IBinder) mGetService.invoke(null, name);
                SdkLog.i(TAG, "getService : " + name + "=" + service);
                return service;
            } else {
                SdkLog.e(TAG, "getService but ServiceManager class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
