/*
 * Runs awareness API calls on a cached thread pool and waits for each one up to the request's own
 * timeout, turning a timeout or any other failure into an error result. handleSyncRequest lets at
 * most two requests proceed at a time, wraps a SyncReqTask in a FutureTask and blocks on it.
 * SyncReqTask dispatches on the request type to the AwarenessClient singleton: register,
 * unregister, unregisterAll or a blocking IPC request.
 */
package com.vivo.aisdk.awareness.dispatch;

import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aisdk.awareness.api.AwarenessSynRequest;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.convert.EventRequestConverter;
import com.vivo.aisdk.awareness.internal.ApiRequest;
import com.vivo.aisdk.awareness.internal.CommApiCallBack;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.support.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handles sync requests on a worker pool, bounded by the request timeout
 */

public final class AwarenessSynReqHandler {
    /**
     * Two permits: a third concurrent caller blocks in acquire, and that wait is not counted
     * against its timeout, which starts only at mTask.get.
     */
    private final Semaphore semaphore = new Semaphore(2);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private static final String TAG = "AwarenessSynReqHandler";

    /**
     * Returns null for a null request. On success the task's result, possibly null, goes to
     * request.onResult and is returned; onResult is not called on failure. A timeout gives code
     * 81002 and any other exception gives 81000, both carrying the request's id and api type. The
     * permit is returned in finally.
     */
    public final ResponseResult handleSyncRequest(AwarenessSynRequest request) {
        if (request == null) {
            return null;
        }
        request.start();
        ResponseResult result = null;
        FutureTask mTask = null;
        try {
            this.semaphore.acquire();

            SyncReqTask reqTask = new SyncReqTask(request.getApiRequest(), (CommApiCallBack) request.getCallBack());

            // Wrapping in a FutureTask keeps a handle that the timeout path can cancel.
            mTask = new FutureTask(reqTask);
            this.executor.submit(mTask);

            result = (ResponseResult) mTask.get(
                    request.getTimeOut(), TimeUnit.MILLISECONDS);

            request.onResult(result);
        } catch (Exception e) {
            LogUtils.e(TAG, "handleSyncReq e = " + e.toString());
            if (mTask != null) {
                // Cancelling interrupts the worker, but SyncReqTask checks the interrupt flag only
                // before it dispatches.
                mTask.cancel(true);
            }
            result = new ResponseResult();
            result.setResponseId(request.getReqId());
            result.setType(request.getApiType());
            if (e instanceof TimeoutException) {
                result.setCode(81002);
                result.setMsg("request time out, time = " + request.getTimeOut());
            } else {
                result.setCode(81000);
                result.setMsg("unexception error, e =" + e.toString());
            }
        } finally {
            this.semaphore.release();
        }
        request.end();
        return result;
    }


    /**
     * Holds the request and callback weakly. call returns null if the request has been collected
     * or the thread is already interrupted when it runs, and also for any type it does not handle.
     */
    public static final class SyncReqTask implements Callable {
        private final WeakReference<ApiRequest> requestRef;
        private final WeakReference<CommApiCallBack<ResponseResult>> callbackRef;

        public SyncReqTask(ApiRequest request, CommApiCallBack<ResponseResult> callBack) {
            requestRef = new WeakReference<>(request);
            callbackRef = new WeakReference<>(callBack);
        }

        public Object call() throws Exception {
            ApiRequest request = requestRef.get();
            CommApiCallBack<ResponseResult> callBack = callbackRef.get();
            if ((request != null) && !Thread.currentThread().isInterrupted()) {
                // Type 6003 registers; with a null callback AwarenessClient.register returns null.
                if (6003 == request.type) {
                    return AwarenessClient.SingletonHolder.get().register(request, callBack);
                }
                // Type 6004 repeats AwarenessClient's private unregister inline. It removes the
                // callback locally, sends an IPC unregister only for ids left with no callback,
                // and answers locally with 200 when all ids are still shared or with 81000 when
                // none were registered. A null callback returns null before anything is converted.
                if (6004 == request.type) {
                    AwarenessClient instance = AwarenessClient.SingletonHolder.get();
                    if (callBack == null) {
                        return null;
                    }
                    LogUtils.d("AwarenessClient", "unregister request = " + request.toString());
                    ArrayList<BridgeRequest> bridgeRequests = EventRequestConverter.covertRegisterReqData(request);

                    ArrayList<BridgeRequest> newRemoveRequests =
                            instance.collectUnregisterRequests(bridgeRequests, callBack);

                    ResponseResult response;

                    if (newRemoveRequests != null) {
                        if (!newRemoveRequests.isEmpty()) {
                            ApiStat apiStat = request.apiStat;
                            if (apiStat != null) {
                                apiStat.setLocalIpcStart();
                            }

                            response = instance.ipc.unregister(newRemoveRequests);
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
                        LogUtils.e("AwarenessClient", "newRemoveRequests is null");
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

                // Type 6005 clears every local callback and asks the server to drop this package
                // and pid.
                if (6005 == request.type) {
                    return AwarenessClient.SingletonHolder.get().unregisterAll(request);
                }
                // Type 6001 makes a blocking IPC request through the connector's requestSync, with
                // ApiStat stamped around the call and attached to the response.
                if (6001 == request.type) {
                    AwarenessClient instance2 = AwarenessClient.SingletonHolder.get();

                    BridgeRequest bridgeRequest = EventRequestConverter.covertSyncReqData(request);

                    ApiStat apiStat = request.apiStat;
                    if (apiStat != null) {
                        apiStat.setLocalIpcStart();
                    }

                    ResponseResult response = instance2.ipc.requestSync(bridgeRequest);

                    ApiStat apiStat3 = request.apiStat;
                    if (apiStat3 != null) {
                        apiStat3.setLocalIpcEnd();
                    }

                    ApiStat apiStat4 = request.apiStat;
                    if (apiStat4 != null) {
                        response.setApiStat(apiStat4); //设置Api状态
                    }
                    return response;
                }
                // Any other type falls through to the null return below.
                LogUtils.w(TAG, "SyncReqTask not support this api type req = " + request.toString());
            }
            LogUtils.d(TAG, "SyncReqTask return null");
            return null;
        }
    }
}
