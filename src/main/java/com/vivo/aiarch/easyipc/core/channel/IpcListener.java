package com.vivo.aiarch.easyipc.core.channel;

/**
 * Told on the main thread when the connection to a remote IpcService opens or drops.
 */
public interface IpcListener {

    /**
     * Both calls name the process and the IpcService subclass whose connection changed.
     */
    void onIpcConnected(String processName, Class<? extends IpcService> serviceClz);

    void onIpcDisconnected(String processName, Class<? extends IpcService> serviceClz);
}
