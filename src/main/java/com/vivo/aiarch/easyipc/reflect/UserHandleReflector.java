/*
 * Reads a UserHandle's identifier by calling its getIdentifier method through reflection,
 * returning -10000 when reflection fails.
 */
package com.vivo.aiarch.easyipc.reflect;

import android.os.UserHandle;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射UserHandle类
 */
public class UserHandleReflector {

    /**
     * Returned when the identifier cannot be read
     */
    private static final int INVALID_USER_ID = -10000;
    private final UserHandle userHandle;

    public UserHandleReflector(UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    /**
     * Returns the user's identifier.
     *
     * @return The user's identifier, -10000 is invalid
     */
    public int getIdentifier() {
        try {
            Method m = UserHandle.class.getDeclaredMethod("getIdentifier");
            m.setAccessible(true);
            return (int) m.invoke(userHandle);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error("ReflectUserHandle getIdentifier error : ", e);
            // A fixed sentinel lets callers tell a failed read from a real identifier without
            // handling an exception.
            return INVALID_USER_ID;
        }
    }

}
