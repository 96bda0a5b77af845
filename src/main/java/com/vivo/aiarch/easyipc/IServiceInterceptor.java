package com.vivo.aiarch.easyipc;

/**
 * Sees each request that reaches this process's IpcService before it is served. Returning true
 * refuses the request.
 */
public interface IServiceInterceptor {

    /**
     * clientPackage and clientPid identify the caller; methodName is the called method.
     */
    boolean intercept(String clientPackage, int clientPid, Class<?> interfaceClass, String methodName);
}
