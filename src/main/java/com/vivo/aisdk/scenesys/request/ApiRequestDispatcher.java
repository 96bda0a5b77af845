/*
 * Runs scene API requests on one dedicated worker thread: sendRequest queues a send message and,
 * when the request has a non-zero timeout, a delayed timeout message for the same request object.
 * The send message hands the request's ApiRequestBase to SceneServiceClient; the timeout message
 * removes a not-yet-run send and delivers a timeout response. When a request finishes it calls
 * back onFinished, which cancels its pending timeout, and SceneApiRequest's finish check drops
 * whichever outcome arrives second.
 */
package com.vivo.aisdk.scenesys.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

/**
 * 该类负责接收 SceneApiRequest
 * 负责请求的分发、超时处理
 */
public class ApiRequestDispatcher implements Handler.Callback, SceneApiRequest.IListener {
    private static final int MSG_SEND_REQUEST = 1;
    private static final int MSG_TIMEOUT = 2;

    /**
     * Started in the private constructor and not stopped anywhere in this class, so all requests
     * share this single looper and are handled in posting order.
     */
    private HandlerThread workerThread = new HandlerThread("Scene-RequestThread");

    private Handler handler;

    public static ApiRequestDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    private ApiRequestDispatcher() {
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), this);
    }

    public void sendRequest(SceneApiRequest request) {
        // The listener is set before the messages are posted, so a request that finishes quickly
        // can still clear its own timeout message.
        request.setListener(this);

        Message msg = handler.obtainMessage();
        msg.obj = request;
        msg.what = MSG_SEND_REQUEST;
        msg.sendToTarget();

        // A timeout of 0 disables the timeout message; with the builder default of 10000 ms the
        // timeout fires 10 seconds after sending unless onFinished removed it first.
        if (request.getTimeout() != 0) {
            Message msg2 = handler.obtainMessage();
            msg2.obj = request;
            msg2.what = MSG_TIMEOUT;

            // 请求结束前超时时间到了会给用户回调超时
            handler.sendMessageDelayed(msg2, request.getTimeout());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_SEND_REQUEST: {
                SceneApiRequest apiRequest = (SceneApiRequest) msg.obj;
                SceneServiceClient.getInstance().asyncRequest(apiRequest.getRequest());
            }
            break;

            case MSG_TIMEOUT: {
                SceneApiRequest apiRequest = (SceneApiRequest) msg.obj;
                // Matching by the request object drops only this request's send, so a request that
                // timed out while still queued never reaches the service.
                if (handler.hasMessages(MSG_SEND_REQUEST, apiRequest)) {
                    handler.removeMessages(MSG_SEND_REQUEST, apiRequest);
                }

                ApiResponse result = new ApiResponse();
                result.setApiType(apiRequest.getApiType());
                result.setCode(80005);
                result.setMsg("request timeout, time=" + apiRequest.getTimeout());

                apiRequest.onApiResponse(result);
            }
            break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onFinished(SceneApiRequest request) {
        if (handler.hasMessages(MSG_TIMEOUT, request)) {
            handler.removeMessages(MSG_TIMEOUT, request);
        }
    }


    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        private static ApiRequestDispatcher INSTANCE = new ApiRequestDispatcher();

        public static ApiRequestDispatcher getInstance() {
            return INSTANCE;
        }

        private SingletonHolder() {
        }
    }
}
