/*
 * Connects the SDK to the bridge server in the com.vivo.aiengine package over EasyIpc, and
 * converts the server's replies into ResponseResult objects. The constructor registers a
 * connection listener and builds the callback client. The IBridgeServer proxy is fetched lazily by
 * whichever call needs it first. Register, unregister and unregisterAll run under a shared lock
 * and keep a cache keyed by callback id, so requests already accepted are not sent again. Async
 * replies come back through the bridge client and are fanned out via AwarenessClient. A disconnect
 * drops the proxy, the client flag and the cache, so the next call rebuilds all of them.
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
import com.vivo.aiengine.abilityhub.IBridgeServer;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.dispatch.AwarenessClient;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AwarenessConnection implements AwarenessConnector {
    private static final String A_ENGINE_PKG = "com.vivo.aiengine";
    private static final String TAG = "AwarenessConn";
    /**
     * Registered requests keyed by callback id. Entries are added only after the server accepts a
     * register with 200. They are removed by unregister and wiped by unregisterAll and by a
     * disconnect.
     */
    final SparseArray<BridgeRequest> requestCache = new SparseArray<>();
    /**
     * Monitor shared by register, unregister, unregisterAll and the disconnect handler, so cache
     * and proxy resets cannot interleave with a registration in flight. requestAsync and
     * requestSync do not take it.
     */
    final Object lock = new Object();
    /**
     * Connection listeners, guarded by their own monitor rather than by lock, so notifying them
     * never waits on an IPC call.
     */
    final ArrayList<IPCConnListener> listeners = new ArrayList<>(2);
    /**
     * True only after createBridgeClient returned 200; reset on disconnect so the client is
     * created again on the next call.
     */
    AtomicBoolean clientCreated = new AtomicBoolean(false);
    /**
     * Lazily fetched proxy; it stays null while EasyIpc.getService returns null, and is nulled on
     * disconnect to force a fresh lookup.
     */
    IBridgeServer bridgeServer;
    /**
     * Handed to the server in ensureBridgeClient; the server calls it back with results of async
     * requests and registered events.
     */
    private final IBridgeClient bridgeClient;

    public AwarenessConnection() {
        try {
            // Failures here are only logged and the object is still built, in which case connect
            // and disconnect events never reach the listeners or reset the state.
            EasyIpc.addIpcListener(A_ENGINE_PKG, new IpcListener() {

                @Override
                public final void onIpcConnected(String pkg, Class<? extends IpcService> service) {
                    LogUtils.i(AwarenessConnection.TAG, "onIpcConnected pkgName : " + pkg + ", class : " + service);
                    synchronized (listeners) {
                        for (IPCConnListener listener : AwarenessConnection.this.listeners) {
                            listener.onServiceConnected(pkg);
                        }
                    }
                }

                @Override
                public final void onIpcDisconnected(String pkg, Class<? extends IpcService> service) {
                    LogUtils.e(AwarenessConnection.TAG, "onIpcDisconnected msg : " + pkg + ", class : " + service);
                    // Reset order matters: dropping the proxy and the flag makes the next call
                    // look up the service and create the client again. Clearing the cache makes
                    // the next register resend every event instead of treating them as still
                    // registered.
                    synchronized (lock) {
                        bridgeServer = null;
                        clientCreated.set(false);
                        synchronized (requestCache) {
                            requestCache.clear();
                        }
                        AwarenessClient.SingletonHolder.get().onDisconnected();
                        // Runs after bridgeServer was nulled, so destroyBridgeClient looks the
                        // service up again; if none is available it just logs -1.
                        destroyBridgeClient();
                    }
                    // Listeners are told about the disconnect only after the state reset above has
                    // finished and lock is released.
                    synchronized (listeners) {
                        for (IPCConnListener listener : AwarenessConnection.this.listeners) {
                            listener.onServiceDisconnected(pkg);
                        }
                    }
                }
            });
        } catch (ExceptionInInitializerError e) {
            LogUtils.e(TAG, "EasyIpc.addIpcListener error = " + e.toString());
        } catch (Exception e2) {
            LogUtils.e(TAG, "EasyIpc.addIpcListener exception = " + e2.toString());
        }
        // Converts each async BridgeResponse into a ResponseResult, with the callback id as bizId.
        // handleResponseCode then overwrites the raw code and message, e.g. respCode 419 becomes
        // code 81006 with message "request too much , limited code = 419". Null responses are
        // ignored.
        bridgeClient = new IBridgeClient() {
            @Override
            public final void onCallback(BridgeResponse response) {
                LogUtils.d(AwarenessConnection.TAG, "bridge onCallback response = " + response);
                if (response != null) {
                    ResponseResult res = new ResponseResult();
                    res.setCode(response.getRespCode());
                    res.setMsg(response.getRespMsg());
                    res.setResponseId(response.getResponseId());
                    res.setBizId(response.getCallbackId());
                    res.setData(response.getPayload());
                    LogUtils.d(AwarenessConnection.TAG, "get a response " + res.toString());
                    AwarenessConnection.handleResponseCode(response.getRespCode(), res);
                    AwarenessClient.SingletonHolder.get().notifyListeners(res);
                    AwarenessClient.SingletonHolder.get().notifyEvent(res);
                }
            }
        };
    }

    /**
     * Returns the requests whose callback id is not cached, e.g. ids [5, 7] with 5 cached gives
     * [7]. The cache is not updated while looping, so two requests with the same new id are both
     * kept.
     */
    private ArrayList<BridgeRequest> filterNewRequests(ArrayList<BridgeRequest> appRequests) {
        synchronized (requestCache) {
            ArrayList<BridgeRequest> newRequests = new ArrayList();
            Iterator it = appRequests.iterator();
            while (it.hasNext()) {
                BridgeRequest aRequest = (BridgeRequest) it.next();
                if (requestCache.get(aRequest.getCallbackId()) == null) {
                    newRequests.add(aRequest);
                }
            }
            return newRequests;
        }
    }

    /**
     * put replaces any cached request with the same callback id; a null list is ignored.
     */
    private void cacheRequests(ArrayList<BridgeRequest> requests) {
        if (requests == null) {
            return;
        }
        synchronized (requestCache) {
            Iterator it = requests.iterator();
            while (it.hasNext()) {
                BridgeRequest aRequest = (BridgeRequest) it.next();
                requestCache.put(aRequest.getCallbackId(), aRequest);
            }
        }
    }

    /**
     * Removes cached entries by callback id; ids not in the cache are skipped by
     * SparseArray.remove, and a null list is ignored.
     */
    private void uncacheRequests(ArrayList<BridgeRequest> requests) {
        if (requests == null) {
            return;
        }
        synchronized (requestCache) {
            Iterator it = requests.iterator();
            while (it.hasNext()) {
                requestCache.remove(((BridgeRequest) it.next()).getCallbackId());
            }
        }
    }

    /**
     * Synchronized on this, the same monitor as ensureBridgeClient, so creation and destruction do
     * not overlap. The logged code stays -1 when no proxy is available or the call throws.
     * clientCreated is left unchanged here.
     */
    public final synchronized void destroyBridgeClient() {
        int code = -1;
        if (bridgeServer == null) {
            bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
        }
        if (bridgeServer != null) {
            try {
                code = bridgeServer.destroyBridgeClient(SdkGlobalHolder.getInstance().getPackageName(), SdkGlobalHolder.getInstance().getPid());
            } catch (Exception e) {
                LogUtils.e(TAG, "destoryEventBridgeClient e = " + e.toString());
            }
        }
        LogUtils.i(TAG, "destoryEventBridgeClient ret = " + code);
    }

    /**
     * Null is ignored; ArrayList.remove drops only the first matching entry if a listener was
     * added twice.
     */
    @Override
    public final void removeConnListener(IPCConnListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Null is ignored; duplicates are not checked, so a listener added twice is notified twice.
     */
    @Override
    public final void addConnListener(IPCConnListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Only calls the server while clientCreated is false, so a created client is reused. Any code
     * other than 200, including -1 from a missing proxy or an exception, leaves the flag false so
     * the next call retries. Returns the flag.
     */
    private synchronized boolean ensureBridgeClient() {
        int code = -1;
        if (!clientCreated.get()) {
            if (bridgeServer == null) {
                bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
            }
            if (bridgeServer != null) {
                try {
                    code = bridgeServer.createBridgeClient(bridgeClient, SdkGlobalHolder.getInstance().getPackageName(), SdkGlobalHolder.getInstance().getPid());
                } catch (Exception e) {
                    LogUtils.e(TAG, "createBridgetClient e = " + e.toString());
                }
            }
            LogUtils.i(TAG, "createBridgetClient ret = " + code);
            if (code == 200) {
                clientCreated.set(true);
            } else {
                clientCreated.set(false);
            }
        }
        return clientCreated.get();
    }

    @Override
    public final ResponseResult register(ArrayList<BridgeRequest> request) {
        synchronized (lock) {
            int code = -1;
            ResponseResult res = new ResponseResult();
            if (request == null || request.isEmpty()) {
                res.setCode(81001);
                res.setMsg("params error, register request is null");
                res.setType(6003);
            } else {
                // Only uncached requests go to the server, so repeating a register for events
                // already accepted costs no IPC.
                ArrayList<BridgeRequest> newRequests = filterNewRequests(request);
                if (newRequests.isEmpty()) {
                    LogUtils.i(TAG, "all events in cache");
                    res.setCode(200);
                    res.setMsg("all events in cache");
                    res.setType(6003);
                } else {
                    if (bridgeServer == null) {
                        bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
                    }
                    if (bridgeServer != null) {
                        if (ensureBridgeClient()) {
                            try {
                                Iterator it = newRequests.iterator();
                                while (it.hasNext()) {
                                    BridgeRequest req = (BridgeRequest) it.next();
                                    LogUtils.i(TAG, "register req = " + req.getPayload() + " bizId = " + req.getCallbackId() + " reqId = " + req.getRequestId());
                                }
                                code = bridgeServer.register(newRequests);
                                LogUtils.i(TAG, "register event ret = " + code);
                                if (code == 200) {
                                    // Caching happens only after a 200, so requests the server
                                    // rejected are sent again on the next register.
                                    cacheRequests(newRequests);
                                    res.setCode(200);
                                    res.setMsg("success");
                                    res.setType(6003);
                                    return res;
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "register e = " + e.toString());
                            }
                        } else {
                            res.setCode(81000);
                            res.setMsg("create bridget client ipc error");
                            res.setType(6003);
                            return res;
                        }
                    }
                    if (code == -1) {
                        res.setCode(81000);
                        res.setMsg("register ipc error");
                        res.setType(6003);
                    } else {
                        handleResponseCode(code, res);
                        res.setType(6003);
                    }
                }
            }
            return res;
        }
    }

    @Override
    public final ResponseResult unregister(ArrayList<BridgeRequest> request) {
        synchronized (lock) {
            int code = -1;
            ResponseResult res = new ResponseResult();
            if (request == null || request.isEmpty()) {
                res.setCode(81001);
                res.setMsg("params error, unregister request is null");
                res.setType(6004);
            } else {
                // The cache entries are removed before the IPC call and are not restored if it
                // fails, so a later register of the same ids is sent to the server again.
                synchronized (requestCache) {
                    Iterator it = request.iterator();
                    while (it.hasNext()) {
                        requestCache.remove(((BridgeRequest) it.next()).getCallbackId());
                    }
                }
                if (bridgeServer == null) {
                    bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
                }
                if (bridgeServer != null) {
                    if (ensureBridgeClient()) {
                        try {
                            Iterator it2 = request.iterator();
                            while (it2.hasNext()) {
                                BridgeRequest req = (BridgeRequest) it2.next();
                                LogUtils.i(TAG, "unregister req = " + req.getPayload() + " bizId = " + req.getCallbackId() + " reqId = " + req.getRequestId());
                            }
                            // The full input list is sent, not only the ids that were cached.
                            code = bridgeServer.unregister(request);
                            LogUtils.i(TAG, "unRegister event ret = " + code);
                            if (code == 200) {
                                res.setCode(200);
                                res.setMsg("ipc unregister event success");
                                res.setType(6004);
                                return res;
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "unregister e = " + e.toString());
                        }
                    } else {
                        res.setCode(81000);
                        res.setMsg("create bridget client ipc error");
                        res.setType(6003);
                        return res;
                    }
                }
                ResponseResult resRegister = new ResponseResult();
                if (code == -1) {
                    resRegister.setCode(81000);
                    resRegister.setMsg("unregister ipc error");
                    resRegister.setType(6004);
                } else {
                    handleResponseCode(code, resRegister);
                    resRegister.setType(6004);
                }
                res = resRegister;
            }
            return res;
        }
    }

    @Override
    public final ResponseResult unregisterAll(String packageName, int pid) {
        synchronized (lock) {
            int code = -1;
            ResponseResult res = new ResponseResult();
            synchronized (requestCache) {
                requestCache.clear();
                LogUtils.i(TAG, "clear cache register event map");
            }
            if (bridgeServer == null) {
                bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
            }
            if (bridgeServer != null) {
                if (ensureBridgeClient()) {
                    try {
                        code = bridgeServer.unregisterAll(packageName, pid);
                        LogUtils.i(TAG, "unRegister All events ret = " + code + " pkg = " + packageName + " pid = " + pid);
                        if (code == 200) {
                            res.setCode(200);
                            res.setMsg("ipc unRegisterAll success");
                            res.setType(6005);
                            return res;
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "unregister e = " + e.toString());
                    }
                } else {
                    res.setCode(81000);
                    res.setMsg("create bridget client ipc error");
                    res.setType(6003);
                    return res;
                }
            }
            // code is still -1 when no proxy was found or unregisterAll threw, otherwise it holds
            // the server's non-200 reply.
            if (code == -1) {
                res.setCode(81000);
                res.setMsg("unregisterAll ipc error");
                res.setType(6005);
            } else {
                handleResponseCode(code, res);
                res.setType(6005);
            }
            return res;
        }
    }

    @Override
    public final ResponseResult requestAsync(BridgeRequest request) {
        ResponseResult res = new ResponseResult();
        res.setType(6002);
        if (request == null) {
            res.setCode(81001);
            res.setMsg("params error, requestSync request is null");
        } else {
            res.setResponseId(request.getRequestId());
            if (bridgeServer == null) {
                bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
            }
            if (bridgeServer != null) {
                if (ensureBridgeClient()) {
                    try {
                        LogUtils.i(TAG, "requestAsync req = " + request.getPayload() + " bizId = " + request.getCallbackId() + " reqId = " + request.getRequestId());
                        bridgeServer.requestAsync(request);
                        res.setCode(200);
                        res.setMsg("send async msg end");
                        return res;
                    } catch (Exception e) {
                        // Unlike register, an exception here returns at once with 81000 and the
                        // exception's message.
                        LogUtils.e(TAG, "requestAsync error req = " + request.toString() + "， e = " + e);
                        res.setCode(81000);
                        res.setMsg("error,e = " + e.getMessage());
                        return res;
                    }
                }
                // Reached when ensureBridgeClient returned false.
                res.setCode(81000);
                res.setMsg("create bridget client ipc error");
                res.setType(6002);
                return res;
            }
            res.setCode(81000);
            res.setMsg("mIBridgeServer is null");
        }
        return res;
    }

    @Override
    public final ResponseResult requestSync(BridgeRequest request) {
        ResponseResult res = new ResponseResult();
        res.setType(6001);
        if (request == null) {
            res.setCode(81001);
            res.setMsg("params error, requestSync request is null");
        } else {
            res.setResponseId(request.getRequestId());
            res.setBizId(request.getCallbackId());
            if (bridgeServer == null) {
                bridgeServer = (IBridgeServer) EasyIpc.getService(A_ENGINE_PKG, IBridgeServer.class);
            }
            if (bridgeServer != null) {
                try {
                    LogUtils.i(TAG, "requestSync req = " + request.getPayload() + " bizId = " + request.getCallbackId() + " reqId = " + request.getRequestId());
                    BridgeResponse response = bridgeServer.requestSync(request);
                    if (response != null) {
                        // The mapped message is kept unless the server sent a non-empty one, e.g.
                        // respCode 400 with an empty message gives 81001 "params error, service
                        // bad request code = 400".
                        handleResponseCode(response.getRespCode(), res);
                        res.setResponseId(response.getResponseId());
                        if (!TextUtils.isEmpty(response.getRespMsg())) {
                            res.setMsg(response.getRespMsg());
                        }
                        res.setBizId(response.getCallbackId());
                        res.setData(response.getPayload());
                    } else {
                        res.setCode(81005);
                        res.setMsg("requestSync response is null");
                        LogUtils.w(TAG, "requestSync response is null");
                    }
                    // Returns for both a real reply and the 81005 null-reply case; only an
                    // exception falls through to 81000.
                    return res;
                } catch (Exception e) {
                    LogUtils.e(TAG, "requestSync error req = " + request.toString() + " e = " + e);
                }
            }
            res.setCode(81000);
            res.setMsg("requestSync ipc error ");
        }
        return res;
    }

    // Maps the bridge service's status code onto the SDK result code and message.
    public static void handleResponseCode(int code, ResponseResult result) {
        // Does nothing for a null result. Mapping: 200 to 200, 400 to 81001, 401 and 405 to 81004,
        // 404 to 81003, 419 to 81006, and any other code, including -1, to 81007. Only non-200
        // outcomes are logged.
        String format;
        if (result != null) {
            if (code == 200) {
                result.setCode(200);
                result.setMsg("success");
                return;
            } else {
                if (code == 400) {
                    result.setCode(81001);
                    format = "params error, service bad request code = " + code;
                } else if (code != 401) {
                    if (code != 405) {
                        if (code == 404) {
                            result.setCode(81003);
                            format = "remote server error, not support this ability code = " + code;
                        } else if (code == 419) {
                            result.setCode(81006);
                            format = "request too much , limited code = " + code;
                        } else {
                            result.setCode(81007);
                            format = "remote server error, code = " + code;
                        }
                    } else {
                        result.setCode(81004);
                        format = "remote server error, unauthorized code = " + code;
                    }
                } else {
                    result.setCode(81004);
                    format = "remote server error, unauthorized code = " + code;
                }
                result.setMsg(format);
            }
            LogUtils.e(TAG, "handleResponseCode  code = " + result.getCode() + ",message = " + result.getMsg());
        }
    }
}
