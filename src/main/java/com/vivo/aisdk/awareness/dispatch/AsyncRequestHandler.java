/*
 * Runs asynchronous awareness requests on a single HandlerThread and delivers each result once.
 * MSG_START submits an AsyncReqTask to a thread pool, records the request in a SparseArray keyed
 * by request id, and schedules a MSG_TIMEOUT. The task posts MSG_END itself only for failures and
 * non-200 codes; onAsyncMsgCallBack, the ResponseListener method, also queues MSG_END. Whichever
 * of MSG_END or MSG_TIMEOUT finds the id first completes the request and posts the callback to
 * SdkGlobalHolder's main handler, which then queues MSG_RELEASE. Every message kind is handled on
 * the request thread, and that thread fixes their order.
 */
package com.vivo.aisdk.awareness.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.awareness.api.AwarenessAsyncRequest;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.convert.EventRequestConverter;
import com.vivo.aisdk.awareness.internal.ApiRequest;
import com.vivo.aisdk.awareness.utils.thread.DefaultThreadCachePool;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.support.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Description: 通过handler 分发和处理请求
 */
public final class AsyncRequestHandler implements Handler.Callback, AwarenessClient.ResponseListener {


    private static final String TAG = "AwarenessAsyncReqHandler";

    private static final int MSG_START = 1;
    private static final int MSG_TIMEOUT = 2;
    private static final int MSG_END = 3;
    private static final int MSG_RELEASE = 4;

    /**
     * Shared by all instances; AsyncReqTask reaches it through getHub() and sends its IPC call
     * through its ipc field.
     */
    private static final AwarenessClient hub = AwarenessClient.SingletonHolder.get();
    /**
     * Holds each request from MSG_START until the first MSG_END, MSG_TIMEOUT or MSG_RELEASE for
     * its id; every access is inside a block synchronized on this map.
     */
    private final SparseArray<AwarenessAsyncRequest> pendingRequests = new SparseArray<>();
    private HandlerThread requestThread = new HandlerThread("Awareness-RequestThread");

    /**
     * Public so that AwarenessFrame can post MSG_START directly; it is set once in the constructor
     * and bound to requestThread's looper.
     */
    public Handler handler;


    /**
     * The thread has to be started before getLooper(), which waits for a live thread's looper to
     * exist, so the handler is always built on a running thread; the instance then adds itself to
     * the hub's listener list while holding that list's lock.
     */
    public AsyncRequestHandler() {
        requestThread.start();
        handler = new Handler(requestThread.getLooper(), this);
        synchronized (hub.listeners) {
            hub.listeners.add(this);
        }
    }

    public static AwarenessClient getHub() {
        return hub;
    }

    /**
     * Lets the anonymous main-handler runnables reach this instance's handler.
     */
    public static Handler getHandler(AsyncRequestHandler requestHandler) {
        return requestHandler.handler;
    }

    /**
     * 开始处理异步请求，将任务转发给子线程
     */
    private void sendRequest(final AwarenessAsyncRequest request) {
        // Queues the same MSG_START that AwarenessFrame.asyncRequest posts on its own.
        if (request != null && handler != null) {
            LogUtils.i(TAG, "handle req id = " + request.getReqId());
            handler.obtainMessage(MSG_START, request).sendToTarget();
        }
    }

    @Override

    public final void onAsyncMsgCallBack(ResponseResult result) {
        // Only queues the result, so any thread may call this; the lookup and delivery happen in
        // MSG_END on the request thread.
        if (result != null && handler != null) {
            LogUtils.i(TAG, "onAsyncMsgCallBack response id = " + result.getResponseId());
            handler.obtainMessage(MSG_END, result).sendToTarget();
        }
    }


    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Whichever of end or timeout arrives first delivers the result and removes the entry
            // from the map, so a late second message for the same id finds nothing.
            case MSG_END:
                if (msg.obj instanceof ResponseResult) {
                    final ResponseResult response = (ResponseResult) msg.obj;
                    synchronized (pendingRequests) {
                        // AsyncReqTask copies the request's reqId into each response it builds,
                        // which is what lets this lookup find the entry.
                        final AwarenessAsyncRequest asyncRequest = pendingRequests.get(response.getResponseId());
                        if (asyncRequest != null) {
                            pendingRequests.remove(response.getResponseId());
                            // onResult and end run on the request thread before the callback is
                            // posted, and the ApiStat is attached so the callback sees it with the
                            // response.
                            asyncRequest.onResult(response);
                            asyncRequest.end();
                            if (asyncRequest.getApiRequest() != null) {
                                response.setApiStat(asyncRequest.getApiRequest().apiStat);
                            }
                            // The caller's callback runs on the main handler, not on the request
                            // thread; any exception it throws is only logged.
                            SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (asyncRequest.getCallBack() != null) {
                                            asyncRequest.getCallBack().onCallBack(response);
                                            // The entry was already removed on the request
                                            // thread, so this release is a harmless repeat.
                                            if (getHandler(AsyncRequestHandler.this) != null) {
                                                getHandler(AsyncRequestHandler.this).obtainMessage(MSG_RELEASE, asyncRequest.getReqId()).sendToTarget();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "main thread callback error " + e);

                                    }
                                }
                            });

                        } else {
                            LogUtils.w(TAG, "MSG_END receive msg , but async req not in list " + response.toSimpleString());
                        }

                    }
                }
                break;
            // The delayed message scheduled in MSG_START; it does anything only if the id is still
            // pending when it arrives.
            case MSG_TIMEOUT:
                if (msg.obj instanceof Integer) {
                    final int reqId = (int) msg.obj;
                    synchronized (pendingRequests) {
                        final AwarenessAsyncRequest asyncRequest = pendingRequests.get(reqId);
                        if (asyncRequest != null) {
                            pendingRequests.remove(reqId);

                            // A synthetic response carries the request's api type, code 81002 and
                            // the request id, so the callback can match it like a real one;
                            // onTimeOut runs before onResult and end.
                            final ResponseResult responseResult = new ResponseResult();
                            responseResult.setType(asyncRequest.getApiType());
                            responseResult.setCode(81002);
                            responseResult.setResponseId(reqId);
                            responseResult.setMsg("request timeout, time=" + asyncRequest.getTimeOut());
                            asyncRequest.onTimeOut();
                            asyncRequest.onResult(responseResult);
                            asyncRequest.end();
                            if (asyncRequest.getApiRequest() != null) {
                                responseResult.setApiStat(asyncRequest.getApiRequest().apiStat);
                            }
                            SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (asyncRequest.getCallBack() != null) {
                                            asyncRequest.getCallBack().onCallBack(responseResult);
                                            if (getHandler(AsyncRequestHandler.this) != null) {
                                                getHandler(AsyncRequestHandler.this).obtainMessage(MSG_RELEASE, asyncRequest.getReqId()).sendToTarget();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "main thread callback error " + e);

                                    }
                                }
                            });

                        } else {
                            LogUtils.d(TAG, "MSG_TIMEOUT receive msg , but async req not in list id = " + reqId);
                        }

                    }
                }
                break;
            // This case and MSG_END both run on the request thread, so a MSG_END posted quickly by
            // the submitted task is handled only after this case returns and the put below has
            // been done.
            case MSG_START:
                if (msg.obj instanceof AwarenessAsyncRequest) {
                    try {
                        final AwarenessAsyncRequest request = (AwarenessAsyncRequest) msg.obj;
                        request.start();
                        // The task receives this handler so it can post MSG_END for failures.
                        AsyncReqTask asyncReqTask = new AsyncReqTask(request.getApiRequest(), handler);
                        FutureTask task = new FutureTask<>(asyncReqTask);
                        DefaultThreadCachePool.getInstance().submit(task);
                        // Attached only after submit, so the task may already be running at this
                        // point.
                        request.setAsyncTask(task);
                        synchronized (pendingRequests) {
                            pendingRequests.put(request.getReqId(), request);
                            Message timeoutMsg = new Message();
                            timeoutMsg.what = AsyncRequestHandler.MSG_TIMEOUT;
                            timeoutMsg.obj = request.getReqId();
                            // The timer starts here, after submission, so the wait counts from
                            // this point. For example, a timeout of 5000 fires about 5 s later
                            // unless MSG_END removes the entry first.
                            handler.sendMessageDelayed(timeoutMsg, request.getTimeOut());
                        }
                    } catch (Exception e) {
                        // An exception here is only logged; the request is then not tracked, no
                        // timeout is armed and no callback follows.
                        LogUtils.e(TAG, "msg start error " + e);
                    }
                }

                break;
            // SparseArray.remove on a missing key changes nothing, so the release queued after
            // each callback needs no prior check.
            case MSG_RELEASE:
                if (msg.obj instanceof Integer) {
                    int reqId = (int) msg.obj;
                    synchronized (pendingRequests) {
                        pendingRequests.remove(reqId);
                        LogUtils.d(TAG, "MSG_RELEASE receive msg , not in list id = " + reqId);
                    }
                }
                break;
            default:
                break;

        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }


    /**
     * Runs the IPC call for one 6002 request on a pool thread; it works only once, because execute
     * clears both fields in finally.
     */
    public static final class AsyncReqTask implements Callable {

        private ApiRequest apiRequest;
        private Handler handler;

        public AsyncReqTask(ApiRequest request, Handler handler) {
            this.apiRequest = request;
            this.handler = handler;

        }

        @Override
        public final Object call() throws Exception {
            return execute();
        }

        private ResponseResult execute() throws Exception {
            ResponseResult response = null;
            try {
                // An interrupted thread or a null request skips all work and returns null without
                // posting MSG_END, so only the timeout can end that request.
                if (apiRequest != null && !Thread.currentThread().isInterrupted()) {
                    // Any other api type is only logged; the method then falls through to return
                    // null, again with no end message.
                    if (6002 != this.apiRequest.type) {
                        LogUtils.w(TAG, "ASyncReqTask not support this api type req = " + this.apiRequest.toString());
                    } else {
                        AwarenessClient client = getHub();
                        ApiRequest request = apiRequest;
                        if (request != null) {
                            BridgeRequest bridgeRequest = EventRequestConverter.covertSyncReqData(request);
                            ApiStat apiStat = request.apiStat;
                            if (apiStat != null) {
                                // Marks the local IPC start on the request's ApiStat just before
                                // requestSync is called.
                                apiStat.setLocalIpcStart();
                            }
                            if (bridgeRequest != null) {
                                response = client.ipc.requestSync(bridgeRequest);
                            } else {
                                // A failed conversion becomes a code 81001 response; because that
                                // code is not 200, it is posted as MSG_END below.
                                response = new ResponseResult();
                                response.setType(6002);
                                response.setResponseId(request.reqId);
                                response.setCode(81001);
                                response.setMsg("params error, requestSync request is null");
                            }
                        }
                        // A null IPC result becomes a code 81000 response and is posted at once.
                        if (response == null) {
                            response = new ResponseResult();
                            response.setResponseId(apiRequest.reqId);
                            response.setType(apiRequest.type);
                            response.setCode(81000);
                            response.setMsg("unexception error, result is null");
                            if (handler != null) {
                                handler.obtainMessage(MSG_END, response).sendToTarget();
                            }
                        } else {
                            // Only non-200 responses are posted here; a 200 response goes back to
                            // the FutureTask with no end message, so that request finishes through
                            // onAsyncMsgCallBack or, failing that, the timeout.
                            if (response.getCode() != 200) {
                                if (handler != null) {
                                    handler.obtainMessage(MSG_END, response).sendToTarget();
                                }
                            }
                        }
                        return response;
                    }
                }

            } catch (Exception e) {
                // Exceptions become code 81000 with the exception message; apiRequest is still set
                // here because the finally block runs after this catch.
                LogUtils.e(TAG, "AsyncReqTask exception e = " + e);
                response = new ResponseResult();
                response.setResponseId(apiRequest.reqId);
                response.setType(apiRequest.type);
                response.setCode(81000);
                response.setMsg("AsyncReqTask error " + e.getMessage());
                if (handler != null) {
                    handler.obtainMessage(MSG_END, response).sendToTarget();
                }
            } finally {
                // Clearing both references lets the request and the handler be collected while the
                // FutureTask is still held, and makes any later call return null at once.
                apiRequest = null;
                handler = null;
            }
            LogUtils.i(TAG, "AsyncReqTask return null");
            return response;
        }
    }

}
