/*
 * Exposes the hidden Debug.getCallers overloads by reflection to describe the code that called the
 * current method. Both methods return the platform's caller description, or log a reflection
 * failure and return null.
 */
package com.vivo.aiarch.easyipc.reflect;

import android.annotation.SuppressLint;
import android.os.Debug;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射 Debug 相关的代码
 */
public class DebugReflector {

    @SuppressLint("DiscouragedPrivateApi")
    public static String getCallers(final int depth){
        try {
            Class<Debug> debug = Debug.class;
            // The static method is invoked with a null receiver, and the lookup is repeated on
            // every call.
            Method getCallers = debug.getDeclaredMethod("getCallers", int.class);
            getCallers.setAccessible(true);
            return (String) getCallers.invoke(null, depth);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error("ReflectDebug getCallers error : ", e);
            return null;
        }
    }

    /**
     * Returns a slice from the stack of the calling thread's execution
     * state.
     */
    @SuppressLint({"DiscouragedPrivateApi", "SoonBlockedPrivateApi"})
    public static String getCallersInRange(final int start, final int end) {
        try {
            Class<Debug> debug = Debug.class;
            // The two-int overload; IntentReflector calls it with 2 and 3 to name the code that
            // passed an implicit intent.
            Method getCallers = debug.getDeclaredMethod("getCallers", int.class, int.class);
            getCallers.setAccessible(true);
            return (String) getCallers.invoke(null, start, end);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error("ReflectDebug getCallers error : ", e);
            return null;
        }
    }
}
