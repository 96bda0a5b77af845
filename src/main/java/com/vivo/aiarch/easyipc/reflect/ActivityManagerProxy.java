/*
 * Calls the hidden bindService overloads of an IActivityManager by reflection. One process-wide
 * instance wraps the manager passed to the first getInstance call. bindService targets the
 * overload with a callingPackage argument and bindServiceLegacy the one without it, and both
 * report any reflection failure as a RemoteException.
 */
package com.vivo.aiarch.easyipc.reflect;

import android.annotation.SuppressLint;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.app.IServiceConnection;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射ActivityManager类
 */
public class ActivityManagerProxy {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ActivityManagerProxy instance;
    private final IActivityManager activityManager;

    private ActivityManagerProxy(IActivityManager manager) {
        this.activityManager = manager;
    }

    /**
     * The manager argument is used only when the instance is first created; later calls return
     * that instance and ignore their argument.
     */
    public static ActivityManagerProxy getInstance(IActivityManager manager) {
        if (instance == null) {
            synchronized (ActivityManagerProxy.class) {
                if (instance == null) {
                    instance = new ActivityManagerProxy(manager);
                }
            }
        }
        return instance;
    }


    /**
     * IActivityManager 中定义的带callingPackage参数的bindService方法
     */
    @SuppressLint("DiscouragedPrivateApi")
    public int bindService(IApplicationThread caller, IBinder token, Intent service,
                           String resolvedType, IServiceConnection connection, int flags, String callingPackage,
                           int userId) throws RemoteException {
        try {
            // The method is looked up on every call by its exact eight parameter types; when the
            // running platform lacks this signature, the NoSuchMethodException becomes a
            // RemoteException.
            Method m = IActivityManager.class.getDeclaredMethod("bindService",
                    IApplicationThread.class, IBinder.class, Intent.class,
                    String.class, IServiceConnection.class, int.class
                    , String.class, int.class);
            m.setAccessible(true);
            return (int) m.invoke(activityManager, caller, token, service, resolvedType, connection
                    , flags, callingPackage, userId);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            // Only the message of the reflective exception is carried over, not the exception
            // itself as a cause.
            throw new RemoteException(e.getMessage());
        }

    }

    /**
     * IActivityManager 中定义的不带callingPackage参数的bindService方法
     */
    public int bindServiceLegacy(IApplicationThread caller, IBinder token, Intent
                                 service, String resolvedType, IServiceConnection connection, int flags, int
                                 userId) throws RemoteException {
        try {
            // Same lookup with seven parameters, with no callingPackage between flags and userId.
            Method m = IActivityManager.class.getDeclaredMethod("bindService",
                    IApplicationThread.class, IBinder.class, Intent.class,
                    String.class, IServiceConnection.class, int.class
                    , int.class);
            m.setAccessible(true);
            return (int) m.invoke(activityManager, caller, token, service, resolvedType, connection
                    , flags, userId);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            throw new RemoteException(e.getMessage());
        }
    }

}
