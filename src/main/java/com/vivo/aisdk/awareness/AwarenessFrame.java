/*
 * Exposes the awareness calls as one frame: each method checks its input, builds a request with an
 * id from CommonUtils.generateId() and a fixed api type, and hands it on. The synchronous calls
 * (6001, 6003, 6004, 6005) return whatever the SyncRequestHub singleton's execute() returns.
 * asyncRequest instead posts a 6002 request to the request thread of that hub's
 * AsyncRequestHandler, and the result reaches the callback later. IPC connection listeners are
 * passed through to the AwarenessClient singleton's ipc object.
 */
package com.vivo.aisdk.awareness;

import android.text.TextUtils;

import com.vivo.aisdk.awareness.api.AwarenessAsyncRequest;
import com.vivo.aisdk.awareness.api.AwarenessSynRequest;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.dispatch.AsyncRequestHandler;
import com.vivo.aisdk.awareness.dispatch.AwarenessClient;
import com.vivo.aisdk.awareness.dispatch.SyncRequestHub;
import com.vivo.aisdk.awareness.internal.CommApiCallBack;
import com.vivo.aisdk.awareness.ipc.IPCConnListener;
import com.vivo.aisdk.awareness.utils.CommonUtils;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.LogUtils;

public class AwarenessFrame implements IFrame {
    private static final String TAG = "AwarenessFrame";

    /**
     * This class tracks nothing, so there is nothing to clear here; pending async requests are
     * held in AsyncRequestHandler.
     */
    @Override
    public void clearTasks() {

    }

    /**
     * Returns null without sending anything when params is null or empty; otherwise the result
     * comes straight from execute() on the calling thread.
     */
    public ResponseResult syncRequest(String params) {
        if (TextUtils.isEmpty(params)) {
            LogUtils.e("syncRequest", "params is null");
            return null;
        }

        AwarenessSynRequest synRequest = new AwarenessSynRequest.Builder()
                .reqId(CommonUtils.generateId()).apiType(6001).data(params).build();

        return SyncRequestHub.Holder.getInstance().execute(synRequest);
    }


    public void asyncRequest(String params, int timeOut, CommApiCallBack<ResponseResult> callBack) {

        // A null callback ends the call with only a log, because an async result has no other way
        // back to the caller.
        if (callBack == null) {
            LogUtils.e("asyncRequest", "callBack is null");
            return;
        }
        // Empty params are answered at once on the caller's thread with type 6002 and code 81001,
        // and nothing is queued.
        if (TextUtils.isEmpty(params)) {
            ResponseResult responseResult = new ResponseResult();
            responseResult.setType(6002);
            responseResult.setCode(81001);
            responseResult.setMsg("params is null");
            callBack.onCallBack(responseResult);
            return;
        }
        AwarenessAsyncRequest asyncRequest = new AwarenessAsyncRequest.Builder()
                .reqId(CommonUtils.generateId()).apiType(6002)
                .withCallBack(callBack).timeout(timeOut).data(params).build();

        // hand the request over to the async handler's thread
        AsyncRequestHandler asyncHandler = SyncRequestHub.Holder.getInstance().asyncHandler;
        // What 1 is AsyncRequestHandler's MSG_START, which submits the task and arms the timeout;
        // if the handler is null nothing is posted and the callback is never invoked.
        if (asyncRequest != null && asyncHandler.handler != null) {
            LogUtils.i("AwarenessAsyncReqHandler", "handle req id = " + asyncRequest.getReqId());
            asyncHandler.handler.obtainMessage(1, asyncRequest).sendToTarget();
        }
    }


    /**
     * Both intent and callback are required; the callback travels inside the request, while the
     * return value comes directly from execute().
     */
    public ResponseResult register(final String intent, final CommApiCallBack<ResponseResult> callBack) {
        if (TextUtils.isEmpty(intent) || callBack == null) {
            LogUtils.e("register", "params or callBack is null");
            return null;
        }

        AwarenessSynRequest registerRequest = new AwarenessSynRequest.Builder()
                .reqId(CommonUtils.generateId())
                .apiType(6003)
                .data(intent).withCallBack(callBack).build();

        return SyncRequestHub.Holder.getInstance().execute(registerRequest);
    }

    public ResponseResult unRegister(final String id, final CommApiCallBack<ResponseResult> callBack) {
        // Unlike register, only null is rejected here, so an empty id is still sent.
        if (id == null || callBack == null) {
            LogUtils.e("unRegister", "params or callBack is null");
            return null;
        }

        AwarenessSynRequest unRegisterRequest = new AwarenessSynRequest.Builder()
                .reqId(CommonUtils.generateId())
                .apiType(6004)
                .data(id).withCallBack(callBack).build();

        return SyncRequestHub.Holder.getInstance().execute(unRegisterRequest);
    }

    /**
     * Sends only the api type, with no data and no callback.
     */
    public ResponseResult unRegisterAll() {
        LogUtils.i(TAG, "unRegisterAll");
        AwarenessSynRequest requestHelper = new AwarenessSynRequest.Builder()
                .reqId(CommonUtils.generateId())
                .apiType(6005)
                .build();
        return SyncRequestHub.Holder.getInstance().execute(requestHelper);
    }

    public void addIpcConnListener(IPCConnListener listener) {
        if (listener != null) {
            AwarenessClient.SingletonHolder.get().ipc.addConnListener(listener);
        }
    }

    public void removeIpcConnListener(IPCConnListener listener) {
        if (listener != null) {
            AwarenessClient.SingletonHolder.get().ipc.removeConnListener(listener);
        }
    }

}
