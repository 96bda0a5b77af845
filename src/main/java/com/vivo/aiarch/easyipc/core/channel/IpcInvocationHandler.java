package com.vivo.aiarch.easyipc.core.channel;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;
import com.vivo.aiarch.easyipc.core.sender.IpcSenderFactory;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind each proxy of getService: every interface call becomes a type 1 request for the remote
 * object the MethodInfo names. A failed answer throws EasyIpcException with the remote code.
 */
public class IpcInvocationHandler implements InvocationHandler {

    private final String mProcessName;
    private final Class<? extends IpcService> mServiceClz;
    private final MethodInfo mMethodInfo;

    public IpcInvocationHandler(@NonNull String processName, @NonNull Class<? extends IpcService> serviceClz,
                                @NonNull MethodInfo methodInfo) {
        mProcessName = processName;
        mServiceClz = serviceClz;
        mMethodInfo = methodInfo;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods stay local: equals is identity, hashCode is identity-based, and toString
        // names the process and MethodInfo.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "EasyIpcProxy{" + mProcessName + ", " + mMethodInfo + "}";
            }
        }
        // The handler's MethodInfo is turned into one for this method, and a new sender is made
        // for every call.
        MethodInfo info = mMethodInfo.forMethod(method);
        IpcResponse response = IpcSenderFactory.create(mProcessName, mServiceClz, MethodInfo.TYPE_INVOKE, info)
                .invoke(method, args);
        EasyIpcLog.debug("invoke " + info + " -> " + response);
        // A null response reaches the caller as null, with no exception.
        if (response == null) {
            return null;
        }
        // Any code other than CODE_SUCCESS throws with the remote code and message. The result is
        // returned only on success.
        if (!response.isSuccess()) {
            throw new EasyIpcException(response.getCode(), response.getMessage());
        }
        return response.getResult();
    }
}
