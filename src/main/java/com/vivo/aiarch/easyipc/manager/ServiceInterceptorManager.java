package com.vivo.aiarch.easyipc.manager;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.IServiceInterceptor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The interceptors asked before this process serves a request.
 */
public class ServiceInterceptorManager {

    private static final ServiceInterceptorManager INSTANCE = new ServiceInterceptorManager();

    /**
     * Copy-on-write lets intercept iterate without a lock while interceptors are added or removed.
     * Each pass sees a snapshot.
     */
    private final CopyOnWriteArrayList<IServiceInterceptor> mInterceptors = new CopyOnWriteArrayList<>();

    public static ServiceInterceptorManager getInstance() {
        return INSTANCE;
    }

    private ServiceInterceptorManager() {
    }

    public void addInterceptor(@NonNull IServiceInterceptor interceptor) {
        // An interceptor equal to one already present is not added a second time.
        mInterceptors.addIfAbsent(interceptor);
    }

    public void removeInterceptor(@NonNull IServiceInterceptor interceptor) {
        mInterceptors.remove(interceptor);
    }

    /**
     * True when one of the interceptors refuses the request.
     */
    public boolean intercept(String clientPackage, int clientPid, Class<?> interfaceClass, String methodName) {
        // Asked in the order they were added; the first refusal stops the rest. With no
        // interceptors nothing is refused.
        for (IServiceInterceptor interceptor : mInterceptors) {
            if (interceptor.intercept(clientPackage, clientPid, interfaceClass, methodName)) {
                return true;
            }
        }
        return false;
    }
}
