package com.vivo.aisdk.awareness.ipc;

import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aisdk.awareness.api.ResponseResult;

import java.util.ArrayList;

/**
 * The connection to the AI engine's bridge service that AwarenessClient talks through:
 * AwarenessConnection for engines before version 24000, AwarenessMixBridgeConn for newer ones.
 * Each call answers with a ResponseResult whose code is 200 on success.
 */
public interface AwarenessConnector {

    void addConnListener(IPCConnListener listener);

    void removeConnListener(IPCConnListener listener);

    /**
     * The whole list goes in one call and gets one ResponseResult back.
     */
    ResponseResult register(ArrayList<BridgeRequest> requests);

    ResponseResult unregister(ArrayList<BridgeRequest> requests);

    /**
     * Drops every registration of one process, keyed by package name and pid.
     */
    ResponseResult unregisterAll(String packageName, int pid);

    ResponseResult requestAsync(BridgeRequest request);

    ResponseResult requestSync(BridgeRequest request);
}
