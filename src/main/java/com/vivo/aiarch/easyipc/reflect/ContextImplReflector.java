/*
 * Reaches hidden members of android.app.ContextImpl by reflection. The static getImpl turns a
 * Context into its ContextImpl. The instance methods then read mPackageInfo and mMainThread, or
 * call getActivityToken and getOuterContext, on the wrapped context. Each call resolves the class
 * and member anew, logs a reflection failure and returns null.
 */
package com.vivo.aiarch.easyipc.reflect;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.content.Context;
import android.os.IBinder;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射Context 相关类
 */
public class ContextImplReflector {

    /**
     * Must be a ContextImpl, such as a result of getImpl, since every member below is looked up on
     * that class and applied to this object.
     */
    private final Context context;

    public ContextImplReflector(Context context) {
        this.context = context;
    }


    /**
     * 获取ContextImpl
     */
    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static Context getImpl(Context context){
        try {
            // getImpl is static, so it is invoked with a null receiver and the context as its only
            // argument; null comes back when the class or method cannot be reached.
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Method getImpl = contextImpl.getDeclaredMethod("getImpl", Context.class);
            getImpl.setAccessible(true);
            return (Context) getImpl.invoke(null, context);
        }catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e){
            EasyIpcLog.error("ReflectContextImpl getImpl error : ", e);
            return null;
        }
    }

    /**
     * 获取mPackageInfo属性对应的值
     */
    @SuppressLint("PrivateApi")
    public Object getLoadedApk(){
        try {
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Field loadedApk = contextImpl.getDeclaredField("mPackageInfo");
            loadedApk.setAccessible(true);
            // Field.get on an object that is not a ContextImpl throws IllegalArgumentException,
            // which is not among the caught exceptions and so reaches the caller.
            return loadedApk.get(context);
        }catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException e){
            EasyIpcLog.error("ReflectContextImpl getLoadedApk error : ", e);
            return null;
        }
    }

    /**
     * 获取Token
     */
    @SuppressLint("DiscouragedPrivateApi")
    public IBinder getActivityToken(){
        try {
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Method token = contextImpl.getDeclaredMethod("getActivityToken");
            token.setAccessible(true);
            // A null result can mean either that getActivityToken returned null or that reflection
            // failed, and callers cannot tell the two apart.
            return (IBinder) token.invoke(context);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error("ReflectContextImpl getActivityToken error : ", e);
            return null;
        }
    }

    /**
     * 获取outerContext
     */
    @SuppressLint("PrivateApi")
    public Context getOuterContext(){
        try {
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Method getOuterContext = contextImpl.getDeclaredMethod("getOuterContext");
            getOuterContext.setAccessible(true);
            return (Context) getOuterContext.invoke(context);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e){
            EasyIpcLog.error("ReflectContextImpl getOuterContext error : ", e);
            return null;
        }
    }

    /**
     * 获取MainThread
     */
    @SuppressLint("PrivateApi")
    public ActivityThread getMainThread(){
        try {
            Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            Field mainThread = contextImpl.getDeclaredField("mMainThread");
            mainThread.setAccessible(true);
            // Field reads cannot throw InvocationTargetException, so only the lookup and access
            // failures are caught here.
            return (ActivityThread) mainThread.get(context);
        } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException e){
            EasyIpcLog.error("ReflectContextImpl getMainThread error : ", e);
            return null;
        }
    }

}
