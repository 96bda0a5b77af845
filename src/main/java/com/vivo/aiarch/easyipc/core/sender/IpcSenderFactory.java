package com.vivo.aiarch.easyipc.core.sender;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;

public class IpcSenderFactory {

    private IpcSenderFactory() {
    }

    /**
     * Every call makes a new sender; senders are never cached or shared.
     */
    public static IpcSender create(@NonNull String processName, @NonNull Class<? extends IpcService> serviceClz,
                                   int type, @NonNull MethodInfo methodInfo) {
        return new IpcSender(processName, serviceClz, type, methodInfo);
    }
}
