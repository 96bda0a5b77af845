/*
 * Singleton that ServiceBridge uses to obtain the draverio service binder; the reflected
 * getService method is cached after the first lookup.
 */
package draverio.sdk;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the hidden ServiceManager by reflection to look up the draverio service.
 */
public final class ServiceManagerDelegate {

    public static volatile ServiceManagerDelegate INSTANCE = null;
    public Method getServiceMethod;

    public static ServiceManagerDelegate getInstance() {
        if (INSTANCE == null) {
            synchronized (ServiceManagerDelegate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceManagerDelegate();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null when reflection fails or the lookup finds no service, which ends SDK init in
     * state 3003.
     */
    public final IBinder getBinder() {
        try {
            if (getServiceMethod == null) {
                getServiceMethod = Class.forName("android.os.ServiceManager")
                        .getMethod("getService", String.class);
                getServiceMethod.setAccessible(true);
            }
            // getService is static, hence the null receiver.
            return (IBinder) getServiceMethod.invoke(null, "draverio");
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | IllegalAccessException e) {
            LogUtils.logError("ServiceManagerDelegate", e);
            return null;
        }
    }
}
