/*
 * Connects the SDK to the AI engine's mixed bridge service over EasyIpc. It fetches an
 * IMixBridgeServer proxy when first needed, opens a bridge that carries a callback client, and
 * then subscribes, unsubscribes or queries with BridgeRequest objects. Each request method turns
 * the outcome into a ResponseResult, and mapRespCode translates HTTP-like engine codes into the
 * SDK's 81xxx codes. Requests that subscribed successfully are cached by callback id, so a repeat
 * registration skips IPC. The proxy, the connected flag and the cache are all reset when the IPC
 * link drops. Asynchronous results come back through the bridge client and are passed on through
 * AwarenessClient.
 */
package com.vivo.aisdk.awareness.ipc;

import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aiarch.easyipc.core.channel.IpcListener;
import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aiengine.abilityhub.BridgeResponse;
import com.vivo.aiengine.abilityhub.IBridgeClient;
import com.vivo.aiengine.abilityhub.IMixBridgeServer;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.dispatch.AwarenessClient;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接AI引擎连接器实现
 */
public final class AwarenessMixBridgeConn implements AwarenessConnector {

    private static final String TAG = "AwarenessMixBridgeConn";
    private static final String AI_ENGINE_PACKAGE = "com.vivo.aiengine";

    /**
     * Proxy to the engine, fetched through EasyIpc.getService by whichever entry point first finds
     * it null. Disconnect sets it back to null, so the next call fetches a fresh proxy.
     */
    IMixBridgeServer bridgeServer;
    /**
     * Callback object handed to the engine in createBridge; the engine delivers asynchronous and
     * subscribed results to it.
     */
    private final IBridgeClient bridgeClient;
    // 本地缓存的注册的请求集合
    final SparseArray<BridgeRequest> requestCache = new SparseArray<>();
    /**
     * Serializes register, unregister, unregisterAll and disconnect handling, so the cache and
     * connection state are never seen half-reset.
     */
    final Object bridgeLock = new Object();
    /**
     * Set to true only after the engine answered createBridge with code 200. Clearing it on
     * disconnect makes the next call create the bridge again.
     */
    AtomicBoolean bridgeConnected = new AtomicBoolean(false);

    /**
     * Guarded by its own monitor and iterated while that monitor is held. A listener must not add
     * or remove listeners from inside its own callback, because that would modify the list during
     * iteration.
     */
    final ArrayList<IPCConnListener> connListeners = new ArrayList<>(2);

    /**
     * The IPC listener is registered first and the bridge client is built afterwards. If EasyIpc
     * registration fails, the error is only logged and construction still finishes, but
     * disconnects will then not reset any state.
     */
    public AwarenessMixBridgeConn() {

        try {
            EasyIpc.addIpcListener(AI_ENGINE_PACKAGE, new IpcListener() {
                @Override
                public void onIpcConnected(String packageName, Class<? extends IpcService> clazz) {
                    LogUtils.i(TAG, "onIpcConnected pkgName : " + packageName + ", class : " + clazz);
                    synchronized (connListeners) {
                        for (IPCConnListener listener : connListeners) {
                            listener.onServiceConnected(packageName);
                        }
                    }
                }

                @Override
                public void onIpcDisconnected(String packageName, Class<? extends IpcService> clazz) {
                    LogUtils.e(TAG, "onIpcDisconnected msg : " + packageName + ", class : " + clazz);

                    // Resetting under bridgeLock means register and unregister wait until the
                    // reset is complete. Clearing the cache makes later register calls resend
                    // every request instead of answering "all events in cache".
                    synchronized (bridgeLock) {
                        bridgeServer = null;
                        bridgeConnected.set(false);
                        synchronized (requestCache) {
                            requestCache.clear();
                        }

                        // AwarenessClient is told of the disconnect before destroyBridge tries to
                        // reach the engine. Since bridgeServer was just cleared, destroyBridge
                        // fetches a new proxy.
                        AwarenessClient.SingletonHolder.get().onDisconnected();
                        // 销毁bridge
                        destroyBridge();
                    }
                    // Connection listeners are notified only after bridgeLock has been released.
                    synchronized (connListeners) {
                        for (IPCConnListener listener : connListeners) {
                            listener.onServiceDisconnected(packageName);
                        }
                    }
                }
            });
        } catch (ExceptionInInitializerError e) {
            LogUtils.e(TAG, "EasyIpc.addIpcListener error = " + e.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "EasyIpc.addIpcListener exception = " + e.toString());
        }
        // Copies the engine response into a ResponseResult, with callbackId becoming bizId.
        // mapRespCode then overwrites both code and message, so the engine's respMsg is replaced.
        // For example, respCode 404 ends up as code 81003 with the "not support this ability"
        // message.
        bridgeClient = new IBridgeClient() {
            @Override
            public void onCallback(BridgeResponse response) {
                LogUtils.d(TAG, "bridge onCallback response = " + response);

                // A null response is dropped without notifying anyone.
                if (response != null) {
                    ResponseResult result = new ResponseResult();

                    result.setCode(response.getRespCode());
                    result.setMsg(response.getRespMsg());
                    result.setResponseId(response.getResponseId());
                    result.setBizId(response.getCallbackId());
                    result.setData(response.getPayload());
                    LogUtils.d(TAG, "get a response " + result.toString());
                    mapRespCode(response.getRespCode(), result);
                    // The same result object is passed to both the listener and the event channel
                    // of AwarenessClient.
                    AwarenessClient.SingletonHolder.get().notifyListeners(result);
                    AwarenessClient.SingletonHolder.get().notifyEvent(result);
                }
            }
        };
    }

    /**
     * Returns a new list of the requests whose callback id is not cached, keeping their order;
     * source must not be null. Cache ids {7} and source ids [7, 9] give [9]. Two requests with the
     * same new id are both kept, because the cache is only read here.
     */
    private ArrayList<BridgeRequest> filterUncached(ArrayList<BridgeRequest> source) {
        synchronized (requestCache) {
            ArrayList<BridgeRequest> target = new ArrayList<>();
            for (BridgeRequest req : source) {
                if (requestCache.get(req.getCallbackId()) == null) {
                    target.add(req);
                }
            }
            return target;
        }
    }

    /**
     * A null list is ignored. Entries are keyed by callback id, so a later request with the same
     * id replaces the earlier one.
     */
    private void cacheRequests(ArrayList<BridgeRequest> requests) {
        if (requests == null) {
            return;
        }
        synchronized (requestCache) {
            for (BridgeRequest bridgeRequest : requests) {
                requestCache.put(bridgeRequest.getCallbackId(), bridgeRequest);
            }
        }
    }

    /**
     * Removes entries by callback id; a null list is ignored, and ids that are not cached are
     * skipped silently.
     */
    private void uncacheRequests(ArrayList<BridgeRequest> requests) {
        if (requests == null) {
            return;
        }
        synchronized (requestCache) {
            for (BridgeRequest bridgeRequest : requests) {
                requestCache.remove(bridgeRequest.getCallbackId());
            }
        }
    }

    /**
     * Synchronized on this, not on bridgeLock; callers already hold bridgeLock when they call it.
     * It does nothing while connected. Otherwise it sends package name and pid to the engine, and
     * only response code 200 sets the flag. A missing proxy, a null response or an exception
     * leaves ret at -1, so the result is false.
     */
    private synchronized boolean createBridge() {
        if (!bridgeConnected.get()) {
            if (bridgeServer == null) {
                bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
            }
            int ret = -1;
            if (bridgeServer != null) {
                try {
                    BridgeResponse bridgeResponse = bridgeServer.createBridge(bridgeClient,
                            SdkGlobalHolder.getInstance().getPackageName(),
                            SdkGlobalHolder.getInstance().getPid());
                    if (bridgeResponse != null) {
                        ret = bridgeResponse.getRespCode();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "createBridgetClient e = " + e.toString());
                }
            }
            LogUtils.i(TAG, "createBridgetClient ret = " + ret);
            if (ret == 200) {
                bridgeConnected.set(true);
            } else {
                bridgeConnected.set(false);
            }
        }
        return bridgeConnected.get();
    }

    /**
     * Always makes the remote call, whatever the value of bridgeConnected. The result is only
     * logged and does not change bridgeConnected or bridgeServer.
     */
    public synchronized void destroyBridge() {
        if (bridgeServer == null) {
            bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
        }
        int ret = -1;
        if (bridgeServer != null) {
            try {
                BridgeResponse resp = bridgeServer.destroyBridge(
                        SdkGlobalHolder.getInstance().getPackageName(),
                        SdkGlobalHolder.getInstance().getPid());
                if (resp != null) {
                    ret = resp.getRespCode();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "destoryEventBridgeClient e = " + e.toString());
            }
        }
        LogUtils.i(TAG, "destoryEventBridgeClient ret = " + ret);
    }

    /**
     * Null is ignored, but duplicates are allowed. A listener added twice receives every event
     * twice, and removeConnListener removes one occurrence.
     */
    @Override
    public void addConnListener(IPCConnListener listener) {
        if (listener != null) {
            synchronized (connListeners) {
                connListeners.add(listener);
            }
        }
    }

    @Override
    public void removeConnListener(IPCConnListener listener) {
        if (listener != null) {
            synchronized (connListeners) {
                connListeners.remove(listener);
            }
        }
    }

    /**
     * Order: validate, drop cached requests, get the proxy, make sure the bridge exists,
     * subscribe, then cache on success. Every result carries type 6003.
     */
    @Override
    public ResponseResult register(ArrayList<BridgeRequest> requests) {
        synchronized (bridgeLock) {
            ResponseResult result = new ResponseResult();
            // A null or empty list fails with 81001 and makes no IPC call.
            if (requests == null || requests.isEmpty()) {
                result.setCode(81001);
                result.setMsg("params error, register request is null");
                result.setType(6003);
                return result;
            }
            // 去cache
            ArrayList<BridgeRequest> filteredRequests = filterUncached(requests);
            // When every callback id is already cached, the call reports success without
            // contacting the engine.
            if (filteredRequests.isEmpty()) {
                LogUtils.i(TAG, "all events in cache");
                result.setCode(200);
                result.setMsg("all events in cache");
                result.setType(6003);
                return result;
            }
            if (bridgeServer == null) {
                bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
            }
            // -1 means "no answer"; it stays -1 when the proxy is missing, the response is null or
            // subscribe throws.
            int respCode = -1;
            if (bridgeServer != null) {
                //create bridget
                if (!createBridge()) {
                    // Bridge creation failed, so nothing is sent and nothing is cached.
                    result.setCode(81000);
                    result.setMsg("create bridget client ipc error");
                    result.setType(6003);
                    return result;
                }
                try {
                    for (BridgeRequest request : filteredRequests) {
                        LogUtils.i(TAG, "register req = " + request.getPayload() +
                                " bizId = " + request.getCallbackId() + " reqId = " + request.getRequestId());
                    }
                    // Only the uncached requests are sent, so requests that are already cached are
                    // not subscribed twice.
                    BridgeResponse response = bridgeServer.subscribe(filteredRequests);
                    if (response != null) {
                        respCode = response.getRespCode();
                    }
                    LogUtils.i(TAG, "register event ret = " + respCode);
                    // Caching only after code 200 means a failed subscription is sent again on the
                    // next register call.
                    if (respCode == 200) {
                        cacheRequests(filteredRequests);
                        // subscribe success
                        if (!TextUtils.isEmpty(response.getRespMsg())) {
                            // The engine's message is preferred; "success" is used only when it is
                            // empty.
                            result.setMsg(response.getRespMsg());
                        } else {
                            result.setMsg("success");
                        }
                        result.setResponseId(response.getResponseId());
                        result.setBizId(response.getCallbackId());
                        result.setData(response.getPayload());
                        result.setCode(200);
                        result.setType(6003);
                        return result;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "register e = " + e.toString());
                }
            }
            // A null response gives respCode -1, which here becomes 81000 "register ipc error".
            if (respCode == -1) {
                result.setCode(81000);
                result.setMsg("register ipc error");
                result.setType(6003);
                return result;
            }
            // Any other engine code is translated; for example, 419 becomes 81006.
            mapRespCode(respCode, result);
            result.setType(6003);
            return result;
        }
    }

    /**
     * Same flow as register, but with type 6004, and the whole list is sent because nothing is
     * filtered.
     */
    @Override
    public ResponseResult unregister(ArrayList<BridgeRequest> requests) {
        synchronized (bridgeLock) {
            ResponseResult result = new ResponseResult();
            if (requests == null || requests.isEmpty()) {
                result.setCode(81001);
                result.setMsg("params error, unregister request is null");
                result.setType(6004);
                return result;
            }
            // Cache entries are removed before the IPC call and stay removed even if unsubscribe
            // fails. A later register therefore resends those requests.
            synchronized (requestCache) {
                // 移除缓存
                for (BridgeRequest req : requests) {
                    requestCache.remove(req.getCallbackId());
                }
            }
            if (bridgeServer == null) {
                bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
            }
            int ret = -1;
            if (bridgeServer != null) {
                if (!createBridge()) {
                    result.setCode(81000);
                    result.setMsg("create bridget client ipc error");
                    result.setType(6003);
                    return result;
                }
                try {
                    for (BridgeRequest request : requests) {
                        LogUtils.i(TAG, "unregister req = " + request.getPayload() +
                                " bizId = " + request.getCallbackId() + " reqId = " + request.getRequestId());
                    }
                    // The full list is sent, including ids that were never cached.
                    BridgeResponse resp = bridgeServer.unsubscribe(requests);
                    if (resp != null) {
                        ret = resp.getRespCode();
                    }
                    LogUtils.i(TAG, "unRegister event ret = " + ret);
                    if (ret == 200) {
                        // unregister success
                        result.setCode(200);
                        if (!TextUtils.isEmpty(resp.getRespMsg())) {
                            result.setMsg(resp.getRespMsg());
                        } else {
                            result.setMsg("ipc unregister event success");
                        }
                        result.setResponseId(resp.getResponseId());
                        result.setBizId(resp.getCallbackId());
                        result.setData(resp.getPayload());
                        result.setType(6004);
                        return result;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "unregister e = " + e.toString());
                }
            }

            ResponseResult resp = new ResponseResult();
            // -1 covers a missing proxy, a null response or an exception before any code was read.
            if (ret == -1) {
                resp.setCode(81000);
                resp.setMsg("unregister ipc error");
                resp.setType(6004);
                return resp;
            }
            mapRespCode(ret, resp);
            resp.setType(6004);
            return resp;
        }
    }

    /**
     * Drops all cached requests whatever packageName and pid are given, then asks the engine to
     * drop the subscriptions for that package and pid. Results carry type 6005.
     */
    @Override
    public ResponseResult unregisterAll(String packageName, int pid) {
        synchronized (bridgeLock) {
            ResponseResult result = new ResponseResult();
            synchronized (requestCache) {
                // 清空缓存
                requestCache.clear();
                LogUtils.i(TAG, "clear cache register event map");
            }
            if (bridgeServer == null) {
                bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
            }
            int ret = -1;
            if (bridgeServer != null) {
                if (!createBridge()) {
                    result.setCode(81000);
                    result.setMsg("create bridget client ipc error");
                    result.setType(6003);
                    return result;
                }
                try {

                    // Passes the caller's package name and pid, not the SdkGlobalHolder values
                    // that createBridge uses.
                    BridgeResponse resp = bridgeServer.unsubscribeAll(packageName, pid);
                    if (resp != null) {
                        ret = resp.getRespCode();
                    }
                    LogUtils.i(TAG, "unRegister All events ret = " + ret + " pkg = " + packageName + " pid = " + pid);
                    if (ret == 200) {
                        // unregister success
                        result.setCode(200);
                        if (!TextUtils.isEmpty(resp.getRespMsg())) {
                            result.setMsg(resp.getRespMsg());
                        } else {
                            result.setMsg("ipc unRegisterAll success");
                        }
                        result.setResponseId(resp.getResponseId());
                        result.setBizId(resp.getCallbackId());
                        result.setData(resp.getPayload());
                        result.setType(6005);
                        return result;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "unregister e = " + e.toString());
                }
            }

            // No code was obtained, so the result is 81000; any other code goes through
            // mapRespCode.
            if (ret == -1) {
                result.setCode(81000);
                result.setMsg("unregisterAll ipc error");
                result.setType(6005);
                return result;
            }
            mapRespCode(ret, result);
            result.setType(6005);
            return result;
        }
    }

    /**
     * Runs without bridgeLock and does not call createBridge, because the answer returns directly
     * from querySync. Type 6001 is set first so that every return path carries it.
     */
    @Override
    public ResponseResult requestSync(BridgeRequest data) {

        ResponseResult result = new ResponseResult();
        result.setType(6001);
        if (data == null) {
            result.setCode(81001);
            result.setMsg("params error, requestSync request is null");
            return result;
        }
        // Pre-filled from the request so that failures still identify it; on a response, both
        // values are overwritten from it.
        result.setResponseId(data.getRequestId());
        result.setBizId(data.getCallbackId());

        if (bridgeServer == null) {
            bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
        }
        if (bridgeServer != null) {

            try {
                LogUtils.i(TAG, "requestSync req = " + data.getPayload() +
                        " bizId = " + data.getCallbackId() + " reqId = " + data.getRequestId());
                BridgeResponse resp = bridgeServer.querySync(data);
                if (resp != null) {
                    // Unlike onCallback, the mapped message comes first and a non-empty engine
                    // message then replaces it. Code 200 with an empty respMsg gives "success".
                    mapRespCode(resp.getRespCode(), result);
                    result.setResponseId(resp.getResponseId());
                    if (!TextUtils.isEmpty(resp.getRespMsg())) {
                        result.setMsg(resp.getRespMsg());
                    }
                    result.setBizId(resp.getCallbackId());
                    result.setData(resp.getPayload());

                } else {
                    // A null response is reported as 81005, separately from the IPC failure code
                    // 81000.
                    result.setCode(81005);
                    result.setMsg("requestSync response is null");
                    LogUtils.e(TAG, "requestSync response is null");
                }
                return result;
            } catch (Exception e) {
                LogUtils.e(TAG, "requestSync error req = " + data.toString() + " e = " + e);
            }
        }

        // Reached only when no proxy could be fetched or querySync threw.
        result.setCode(81000);
        result.setMsg("requestSync ipc error ");

        return result;
    }

    /**
     * Creates the bridge first because the reply arrives later through bridgeClient.onCallback. It
     * returns 200 once queryAsync returns, without reading any result from it. bizId is not set.
     */
    @Override
    public ResponseResult requestAsync(BridgeRequest data) {
        ResponseResult result = new ResponseResult();
        result.setType(6002);
        if (data == null) {
            result.setCode(81001);
            result.setMsg("params error, requestSync request is null");
            return result;
        }
        result.setResponseId(data.getRequestId());
        if (bridgeServer == null) {
            bridgeServer = EasyIpc.getService(AI_ENGINE_PACKAGE, IMixBridgeServer.class);
        }
        if (bridgeServer != null) {
            if (!createBridge()) {
                result.setCode(81000);
                result.setMsg("create bridget client ipc error");
                result.setType(6002);
                return result;
            }
            try {
                LogUtils.i(TAG, "requestAsync req = " + data.getPayload() +
                        " bizId = " + data.getCallbackId() + " reqId = " + data.getRequestId());
                //ability hub async不需要callback
                bridgeServer.queryAsync(data);
                result.setCode(200);
                result.setMsg("send async msg end");

                return result;
            } catch (Exception e) {
                LogUtils.e(TAG, "requestAsync error req = " + data.toString() + "，" + " e = " + e);
                // The exception message goes into the result with code 81000.
                result.setCode(81000);
                result.setMsg("error,e = " + e.getMessage());
                return result;
            }
        } else {
            // ipc 未连接成功
            result.setCode(81000);
            // No proxy could be fetched, so nothing was sent.
            result.setMsg("mIMixBridgeServer is null");
        }

        return result;
    }

    /**
     * Translates engine codes: 200 becomes 200 with "success", 400 becomes 81001, 401 and 405
     * become 81004, 404 becomes 81003, 419 becomes 81006, and any other code becomes 81007.
     * Failure messages include the original code, so 500 gives "remote server error, code = 500".
     * A null result is ignored.
     */
    public static void mapRespCode(int code, ResponseResult result) {
        if (result == null) {
            return;
        }
        if (code == 200) {
            // 请求结果成功
            result.setCode(200);
            result.setMsg("success");
            return;
        }
        // 错误码
        if (code == 400) {
            result.setCode(81001);
            result.setMsg("params error, service bad request code = " + code);
        } else if (code == 401 || code == 405) {
            result.setCode(81004);
            result.setMsg("remote server error, unauthorized code = " + code);
        } else if (code == 404) {
            result.setCode(81003);
            result.setMsg("remote server error, not support this ability code = " + code);
        } else if(code == 419){
            result.setCode(81006);
            result.setMsg("request too much , limited code = " + code);
        }else {
            result.setCode(81007);
            result.setMsg("remote server error, code = " + code);
        }
        // Only failures are logged; the 200 branch returns before reaching this line.
        LogUtils.e(TAG, "handleResponseCode " + " code = " + result.getCode() + ",message " + " = " + result.getMsg());
    }
}
