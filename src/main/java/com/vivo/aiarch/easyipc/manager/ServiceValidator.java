package com.vivo.aiarch.easyipc.manager;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.annotation.EasyInterface;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;

import java.lang.reflect.Method;

/**
 * Checks that a class can be called through EasyIpc: an interface marked @EasyInterface whose
 * methods all declare EasyIpcException, since a failed call throws it.
 */
public class ServiceValidator {

    private ServiceValidator() {
    }

    public static void validate(@NonNull Class<?> clazz) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException(clazz.getName() + " is not an interface");
        }
        if (!clazz.isAnnotationPresent(EasyInterface.class)) {
            throw new IllegalArgumentException(clazz.getName() + " is not annotated with @EasyInterface");
        }
        // getMethods includes methods inherited from super-interfaces, so those must declare it
        // too.
        for (Method method : clazz.getMethods()) {
            boolean declared = false;
            for (Class<?> type : method.getExceptionTypes()) {
                // Passes when the declared type is EasyIpcException or a supertype of it such as
                // Exception or Throwable. A subclass of EasyIpcException does not pass.
                if (type.isAssignableFrom(EasyIpcException.class)) {
                    declared = true;
                    break;
                }
            }
            if (!declared) {
                throw new IllegalArgumentException(clazz.getName() + "." + method.getName()
                        + " must declare EasyIpcException");
            }
        }
    }
}
