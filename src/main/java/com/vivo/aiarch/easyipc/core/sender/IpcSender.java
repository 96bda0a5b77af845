package com.vivo.aiarch.easyipc.core.sender;

import android.os.Process;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aiarch.easyipc.annotation.CallBack;
import com.vivo.aiarch.easyipc.core.channel.ActivityViewManager;
import com.vivo.aiarch.easyipc.core.channel.IpcChannel;
import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiarch.easyipc.core.entity.IpcRequest;
import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.entity.ServiceInfo;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.session.ServiceMonitor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Sends one call of a remote interface over the channel: binds the service when the binding was
 * lost, turns @CallBack arguments into callback ids and builds the request.
 */
public class IpcSender {

    private final String mProcessName;
    private final Class<? extends IpcService> mServiceClz;
    private final int mType;
    private final MethodInfo mMethodInfo;

    IpcSender(@NonNull String processName, @NonNull Class<? extends IpcService> serviceClz, int type,
              @NonNull MethodInfo methodInfo) {
        mProcessName = processName;
        mServiceClz = serviceClz;
        mType = type;
        mMethodInfo = methodInfo;
    }

    /**
     * @param method the called method, null for the type 0 check of getService
     * @return the remote answer, null for a one-way call
     */
    public IpcResponse invoke(Method method, Object... args) throws EasyIpcException {
        IpcChannel channel = IpcChannel.getInstance();
        if (!channel.isServiceAlive(mProcessName, mServiceClz)
                && !channel.bind(mProcessName, mServiceClz)) {
            throw new EasyIpcException(IpcResponse.CODE_SERVICE_UNAVAILABLE, "Service Unavailable: bind " + mProcessName + " failed");
        }
        ServiceMonitor.getInstance().watch(mProcessName, mServiceClz);

        Object[] sendArgs = args == null ? null : args.clone();
        if (method != null && sendArgs != null && replaceCallbacks(method, sendArgs)) {
            channel.registerClient(mProcessName, mServiceClz);
            channel.sendListenerIds(mProcessName, mServiceClz, ActivityViewManager.getCallbackIds());
        }
        IpcRequest request = new IpcRequest(new ServiceInfo(mProcessName, mServiceClz), mMethodInfo,
                sendArgs, EasyIpc.getApplication().getPackageName(), Process.myPid());
        return channel.send(mProcessName, mServiceClz, request);
    }

    /**
     * Replaces each non-null @CallBack argument with its id; true when there was one.
     */
    private static boolean replaceCallbacks(Method method, Object[] args) {
        boolean found = false;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length && i < annotations.length; i++) {
            if (args[i] == null) {
                continue;
            }
            for (Annotation a : annotations[i]) {
                if (a instanceof CallBack) {
                    args[i] = new IpcRequest.CallbackId(ActivityViewManager.registerCallback(args[i]));
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "IpcSender{" + mProcessName + "/" + mServiceClz.getSimpleName() + ", type=" + mType
                + ", " + mMethodInfo + "}";
    }
}
