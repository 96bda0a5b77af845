/*
 * Sends awareness requests from the SDK to the com.vivo.aiengine service over IPC, and keeps a
 * table of the callbacks registered for server events, keyed by callback id. One instance is
 * shared through SingletonHolder; it initialises EasyIpc first and then picks its connector from
 * the installed aiengine version code. register converts an ApiRequest into BridgeRequests, sends
 * them, and records the callback under each id only when the server answers 200.
 * collectUnregisterRequests removes a callback and returns only the requests whose id has no
 * callback left, so the server is asked to drop an event only when nobody locally still wants it.
 * notifyEvent posts incoming results to the callbacks for their bizId, and lock guards every
 * access to the table.
 */
package com.vivo.aisdk.awareness.dispatch;

import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.convert.EventRequestConverter;
import com.vivo.aisdk.awareness.internal.ApiRequest;
import com.vivo.aisdk.awareness.internal.CommApiCallBack;
import com.vivo.aisdk.awareness.ipc.AwarenessConnection;
import com.vivo.aisdk.awareness.ipc.AwarenessConnector;
import com.vivo.aisdk.awareness.ipc.AwarenessMixBridgeConn;
import com.vivo.aisdk.awareness.ipc.IPCConnListener;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;
import com.vivo.aisdk.support.SystemPropertiesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 发送awareness请求到服务端
 */
public final class AwarenessClient {
    private static final String TAG = "AwarenessClient";
    private static final String AIENGINE_PACKAGE = "com.vivo.aiengine";
    /**
     * Chosen once in the constructor; public so SyncReqTask can call unregister and requestSync on
     * it directly.
     */
    public final AwarenessConnector ipc; //连接管理器
    /**
     * Monitor for the callbacks table only; listeners is guarded by synchronizing on the list
     * itself.
     */
    private final Object lock;
    /**
     * Callback id (bizId) to the distinct callbacks subscribed to it; collectUnregisterRequests
     * deletes an id as soon as its set becomes empty.
     */
    private final SparseArray<HashSet<CommApiCallBack<ResponseResult>>> callbacks;
    final ArrayList<ResponseListener> listeners;  //service response listener

    private AwarenessClient() {
        this.lock = new Object();
        this.listeners = new ArrayList<>(2);
        // EasyIpc must be initialised before a connector is built on top of it.
        initEasyIpc();

        int versionCode = PackageUtils.getVersionCode(SdkGlobalHolder.getInstance().getContext(), AIENGINE_PACKAGE);
        // A version code below 24000 selects AwarenessConnection; 24000 or anything higher selects
        // AwarenessMixBridgeConn.
        this.ipc = (versionCode < 24000) ? new AwarenessConnection() : new AwarenessMixBridgeConn();

        this.callbacks = new SparseArray<>(); //存储callback
    }

    private static AwarenessClient getInstance() {
        return SingletonHolder.get();
    }

    private static void doNothing() {
    }

    /**
     * Logging is enabled only when persist.aisdk.easyipc.debug is exactly "true"; an unset
     * property yields the default "unknow", which leaves logging off.
     */
    private static void initEasyIpc(){
        LogUtils.i(TAG, "EasyIpc.init");
        EasyIpc.init(SdkGlobalHolder.getInstance().getApplication()); //easyIpc init

        boolean enableLog = TextUtils.equals("true",
                SystemPropertiesUtils.getSystemProperty("persist.aisdk.easyipc.debug",
                        "unknow"));

        EasyIpc.setLogSwitch(enableLog);
    }

    /**
     * Returns null for a null request or callback, without touching the IPC link. A conversion
     * that yields null or no BridgeRequests produces a local 81001 "register params illegal"
     * result instead of an IPC call. When an ApiStat is present it is stamped before and after the
     * IPC call and attached to whichever result is returned.
     */
    public final ResponseResult register(ApiRequest request, CommApiCallBack<ResponseResult> callback) {
        if ((request == null) || (callback == null)) {
            return null;
        }
        ArrayList<BridgeRequest> bridgeRequests = EventRequestConverter.covertRegisterReqData(request);
        final ResponseResult response;

        if ((bridgeRequests != null) && !bridgeRequests.isEmpty()) {
            ApiStat apiStat = request.apiStat;
            if (apiStat != null) {
                apiStat.setLocalIpcStart();
            }

            response = this.ipc.register(bridgeRequests);
            ApiStat apiStat2 = request.apiStat;
            if (apiStat2 != null) {
                apiStat2.setLocalIpcEnd();
            }

            // Callbacks are recorded only after the server accepts with 200, so a rejected
            // registration leaves no entry that notifyEvent could deliver to.
            if (response.getCode() == 200) {
                ArrayList<Integer> bizIds = EventRequestConverter.getCallbackIds(bridgeRequests);
                if ((bizIds != null)) {
                    addCallbacks(bizIds, callback);
                }
            }
        } else {
            LogUtils.e(TAG, "bridgeRequests is null");
            response = new ResponseResult();
            response.setResponseId(request.reqId);
            response.setCode(81001);
            response.setMsg("register params illegal");
            response.setType(6003);
        }
        ApiStat apiStat3 = request.apiStat;
        if (apiStat3 != null) {
            response.setApiStat(apiStat3);
        }
        return response;
    }

    /**
     * Removes the callback from every id it covers and sends an IPC unregister only for ids that
     * end up with no callback. Outcomes: some ids freed gives the server's response; ids found but
     * still shared gives a local 200; conversion empty or no id registered at all gives 81000.
     */
    private ResponseResult unregister(ApiRequest request,
                                      CommApiCallBack<ResponseResult> callback) {
        if ((request == null) || (callback == null)) {
            return null;
        }
        LogUtils.d(TAG, "unregister request = " + request.toString());
        ArrayList<BridgeRequest> bridgeRequests = EventRequestConverter.covertRegisterReqData(request);

        ArrayList<BridgeRequest> newRemoveRequests =
                collectUnregisterRequests(bridgeRequests, callback);

        ResponseResult response;

        if (newRemoveRequests != null) {
            if (!newRemoveRequests.isEmpty()) {
                ApiStat apiStat = request.apiStat;
                if (apiStat != null) {
                    apiStat.setLocalIpcStart();
                }

                response = this.ipc.unregister(newRemoveRequests);
                ApiStat apiStat2 = request.apiStat;

                if (apiStat2 != null) {
                    apiStat2.setLocalIpcEnd();
                }
            } else {
                response = new ResponseResult();
                response.setResponseId(request.reqId);
                response.setCode(200);
                response.setMsg("callback unregister event success");
                response.setType(6004);
            }
        } else {
            LogUtils.e(TAG, "newRemoveRequests is null");
            response = new ResponseResult();
            response.setResponseId(request.reqId);
            response.setCode(81000);
            response.setMsg("callback not register event success yet");
            response.setType(6004);
        }

        ApiStat apiStat3 = request.apiStat;
        if (apiStat3 != null) {
            response.setApiStat(apiStat3);
        }
        return response;
    }

    /**
     * Converts the request and hands it to the connector's requestAsync; a null conversion yields
     * a local 81001 result. The ApiStat start is stamped before either branch.
     */
    private ResponseResult requestSync(ApiRequest request) {
        if (request == null) {
            return null;
        }
        BridgeRequest bridgeRequest = EventRequestConverter.covertSyncReqData(request);
        ResponseResult response;

        ApiStat apiStat = request.apiStat;

        if (apiStat != null) {
            apiStat.setLocalIpcStart();
        }

        if (bridgeRequest != null) {
            response = this.ipc.requestAsync(bridgeRequest);
        } else {
            response = new ResponseResult();
            response.setType(6002);
            response.setResponseId(request.reqId);
            response.setCode(81001);
            response.setMsg("params error, requestSync request is null");
        }
        return response;
    }

    /**
     * Sends the converted request through the connector's blocking requestSync, stamping ApiStat
     * before and after the call and attaching it to the connector's result.
     */
    private ResponseResult request(ApiRequest request) {
        //如果request是null，返回null
        if (request == null) {
            return null;
        }

        BridgeRequest bridgeRequest = EventRequestConverter.covertSyncReqData(request);

        ApiStat apiStat = request.apiStat;
        if (apiStat != null) {
            apiStat.setLocalIpcStart();
        }

        ResponseResult response = this.ipc.requestSync(bridgeRequest);
        ApiStat apiStat2 = request.apiStat;
        if (apiStat2 != null) {
            apiStat2.setLocalIpcEnd();
        }

        ApiStat apiStat3 = request.apiStat;
        if (apiStat3 != null) {
            response.setApiStat(apiStat3); //设置Api状态
        }

        return response;

    }

    /**
     * The local table is cleared before the server is asked to drop every registration for this
     * package and pid. From that point on, arriving events find no callback, whatever the server
     * answers.
     */
    public final ResponseResult unregisterAll(ApiRequest request) {
        if (request == null) {
            return null;
        }
        synchronized (this.lock) {
            LogUtils.i(TAG, "unRegisterAll clear all observers first ");
            //清空所有已注册的回调
            this.callbacks.clear();
        }
        ApiStat apiStat = request.apiStat;
        if (apiStat != null) {
            apiStat.setLocalIpcStart();
        }
        ResponseResult response = this.ipc.unregisterAll(request.pkgName, request.pid);

        ApiStat apiStat2 = request.apiStat;
        if (apiStat2 != null) {
            apiStat2.setLocalIpcEnd();
        }
        ApiStat apiStat3 = request.apiStat;
        if (apiStat3 != null) {
            response.setApiStat(apiStat3);
        }
        if (response.getCode() == 200) {
            LogUtils.i(TAG, "unRegisterAll success");
        }
        return response;
    }

    /**
     * Adds the callback to each id's set, creating the set on first use. The identity scan skips a
     * callback that is already present. For example, registering the same callback twice for id 5
     * leaves one entry, so notifyEvent calls it once.
     */
    private void addCallbacks(ArrayList<Integer> bizIds,
                              CommApiCallBack<ResponseResult> callback) {
        if ((bizIds == null) || (callback == null)) {
            return;
        }
        synchronized (this.lock) {
            for (Iterator iterator = bizIds.iterator(); iterator.hasNext(); ) {
                Integer bizId = (Integer) iterator.next();
                int id = bizId;
                HashSet set = this.callbacks.get(id);
                if (set == null) {
                    set = new HashSet();
                    set.add(callback);
                    this.callbacks.put(id, set);
                    LogUtils.d(TAG, "add new callback to list" + " and id = " + id
                            + " callBack = " + callback);
                } else {
                    boolean exist = false;
                    for (Iterator iterator2 = set.iterator(); iterator2.hasNext(); ) {
                        Object obj = iterator2.next();
                        if (obj == callback) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        LogUtils.d(TAG, "exist callback, no need to add " + " id= " + id
                                + " callBack =" + callback);
                    } else {
                        set.add(callback);
                        LogUtils.d(TAG, "add new callback to list" + " and id = " + id
                                + " callBack = " + callback);
                    }
                }
            }
        }
    }

    private void removeConnListener(IPCConnListener listener) {
        if (listener != null) {
            this.ipc.removeConnListener(listener);
        }
    }

    /**
     * Calls each ResponseListener on the calling thread while holding the list's monitor, so
     * addListener and removeListener wait until delivery finishes.
     */
    public final void notifyListeners(ResponseResult response) {
        synchronized (this.listeners) {
            for (ResponseListener l : this.listeners) {
                l.onAsyncMsgCallBack(response);
            }
        }
    }

    /**
     * Results with empty data are dropped with an error log. Otherwise the callbacks registered
     * under the result's bizId are found, the type is set to 6006, and each callback is posted to
     * the main handler. The callbacks therefore run on the main thread after lock is released.
     * Exceptions raised while reading the result are logged, not thrown.
     */
    public final void notifyEvent(final ResponseResult result) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(result.getData())) {
                try {
                    int bizId = result.getBizId();
                    HashSet<CommApiCallBack<ResponseResult>> Lcallbacks = callbacks.get(bizId);

                    if (Lcallbacks != null && !Lcallbacks.isEmpty()) {
                        result.setType(6006);

                        for (final CommApiCallBack callBack : Lcallbacks) {
                            SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {
                                public void run() {
                                    callBack.onCallBack(result);
                                }
                            });
                        }
                    } else {
                        LogUtils.w(TAG, "notifyEvent can not any callback result = " + result.toString());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onNotifyEvent error " + "result = " + result.toString() + "e = " + e.toString());
                }
            } else {
                LogUtils.e(TAG, "onNotifyEvent result data is empty");
            }
        }
    }

    private void removeListener(ResponseListener l) {
        if (l != null) {
            synchronized (this.listeners) {
                this.listeners.remove(l);
            }
        }
    }

    /**
     * For each request whose callback id has a set, removes this callback by identity; if the set
     * then empties, the id is deleted and the request is kept for the server. Returns null for
     * null or empty input or when no id had a set, and an empty list when the ids found still have
     * other callbacks. Example: id 7 holds {A, B}; removing A leaves {B} and returns nothing for
     * 7, and removing B afterwards returns 7's request.
     */
    public final ArrayList<BridgeRequest> collectUnregisterRequests(ArrayList<BridgeRequest> requests,
                                                                    CommApiCallBack<ResponseResult> callback) {
        if ((requests == null) || (callback == null) || requests.isEmpty()) {
            return null;
        }
        synchronized (this.lock) {
            ArrayList<BridgeRequest> needUnRegisterRequests = null;

            for (BridgeRequest req : requests) {
                HashSet set = this.callbacks.get(req.getCallbackId());

                if (set != null) {
                    if (needUnRegisterRequests == null) {
                        needUnRegisterRequests = new ArrayList();
                    }
                    for (Iterator iterator2 = set.iterator(); iterator2.hasNext(); ) {
                        CommApiCallBack callBack = (CommApiCallBack) iterator2.next();
                        if (callBack == callback) {
                            iterator2.remove();
                        }
                    }
                    if (set.isEmpty()) {
                        needUnRegisterRequests.add(req);
                        this.callbacks.remove(req.getCallbackId());
                        LogUtils.i(TAG, "not callBack subscribe bizId = " + req.getCallbackId()
                                + " need to unRegister req = " + req.getPayload());
                    } else {
                        LogUtils.i(TAG, "have callBacks subscribe this bizId = " + req.getCallbackId()
                                + " not unRegister req = " + req.getPayload());
                    }
                }
            }
            return needUnRegisterRequests;
        }
    }

    /**
     * Drops every callback when the IPC link goes down; no earlier callback receives events until
     * it is registered again.
     */
    public final void onDisconnected() {
        LogUtils.i(TAG, "disConnected destroyAllEvent");
        synchronized (this.lock) {
            this.callbacks.clear();
        }
    }

    private void addConnListener(IPCConnListener listener) {
        if (listener != null) {
            this.ipc.addConnListener(listener);
        }
    }

    private void addListener(ResponseListener l) {
        synchronized (this.listeners) {
            this.listeners.add(l);
        }
    }

    //monitor response
    public interface ResponseListener {
        void onAsyncMsgCallBack(ResponseResult response);
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialised, which the JVM does
     * once and under its own locking, so get() returns the same client every time.
     */
    public static final class SingletonHolder {
        private static final AwarenessClient INSTANCE = new AwarenessClient();

        public static AwarenessClient get() {
            return INSTANCE;
        }

        private SingletonHolder() {
        }
    }
}
