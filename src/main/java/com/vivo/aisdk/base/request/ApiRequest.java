/*
 * Base for asynchronous SDK requests: every instance handles its messages on one shared background
 * thread and hands results to a response Handler. start() queues an optional timeout message and a
 * start message, and handleMessage then runs doWork or onTimeout on that thread. Each notify
 * method checks that the request can continue. It then calls the callback directly when the
 * response handler uses the request thread's looper, or posts it otherwise, and finally calls
 * notifyFinish. notifyFinish runs once, drops pending messages and tells the finish listener,
 * while subclasses supply doWork, onTimeout, onFinish and notifyRequestCancel.
 */
package com.vivo.aisdk.base.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.response.JsonApiResponse;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;
import java.util.UUID;

public abstract class ApiRequest implements Handler.Callback {
    protected static final int MSG_BASE = 0;
    /**
     * MSG_START is 2 and MSG_TIMEOUT is 1; both reach handleMessage through mRequestHandler.
     */
    protected static final int MSG_START = 0 + 2;
    /**
     * One looper thread serves all requests, so messages from different requests run one at a time
     * in queue order.
     */
    protected static final HandlerThread mRequestThread = new HandlerThread("AISdk-RequestThread");
    protected static final int MSG_TIMEOUT = 0 + 1;
    protected int mApiType;
    protected AISdkApiCallback mCallback;
    /**
     * Set only by notifyFinish; once true, checkContinue refuses further callbacks.
     */
    protected boolean mHasFinish;
    protected boolean mIsCancel = false;
    protected Map<String, Object> mMultiParams;
    protected Map<String, String> mParams;
    protected Handler mRequestHandler;
    protected Handler mResponseHandler;
    protected long mTimeout;
    protected String mRequestId;
    protected String mLogTag;
    protected ApiStat mApiStat;
    protected IRequestFinish mFinishListener;

    static {
        // Started in the static initializer so the looper exists before any constructor asks for
        // it.
        mRequestThread.start();
    }

    protected long startTime;

    public ApiRequest(ApiRequestBuilder builder) {
        this.mApiType = builder.mApiType;
        this.mResponseHandler = ((ApiRequestBuilder) builder).mResponseHandler;
        this.mCallback = ((ApiRequestBuilder) builder).mCallback;
        // Binds this request as the callback of a handler on the shared thread, so its MSG_START
        // and MSG_TIMEOUT messages reach handleMessage.
        this.mRequestHandler = new Handler(mRequestThread.getLooper(), this);
        this.mTimeout = ((ApiRequestBuilder) builder).mTimeout;
        this.mParams = ((ApiRequestBuilder) builder).mParams;
        this.mMultiParams = ((ApiRequestBuilder) builder).mMultiParams;
        // The request id comes from mParams first, then from mMultiParams, under the key
        // "requestId".
        if (this.mParams != null && this.mParams.containsKey("requestId")) {
            this.mRequestId = (String) this.mParams.get("requestId");
        } else if (this.mMultiParams != null && this.mMultiParams.containsKey("requestId")) {
            this.mRequestId = (String) this.mMultiParams.get("requestId");
        }

        // A missing or empty id falls back to a random UUID, so every request carries one.
        if (this.mRequestId == null || TextUtils.isEmpty(this.mRequestId)) {
            this.mRequestId = UUID.randomUUID().toString();
        }

        LogUtils.d(this.mLogTag, "request Timeout = " + this.mTimeout);
        // The tag is the runtime subclass's simple name.
        this.mLogTag = this.getClass().getSimpleName();
        // Statistics are kept only when enabled globally; otherwise mApiStat stays null and
        // handleApiStatEnd returns null.
        if (SdkGlobalHolder.getInstance().isApiStatEnable()) {
            this.mApiStat = new ApiStat();
            this.mApiStat.setApiType(this.mApiType);
            this.mApiStat.setStart();
        }

        this.startTime = System.currentTimeMillis();
    }

    /**
     * Gate used before every step and callback. A cancelled request or one without a callback is
     * finished here and rejected; an already finished one is rejected without finishing again.
     */
    public boolean checkContinue() {
        if (this.isCancel()) {
            LogUtils.d(this.mLogTag, "the request has been cancel, return!");
            this.notifyFinish();
            return false;
        } else if (this.mCallback == null) {
            LogUtils.d(this.mLogTag, "callback is null, return!");
            this.notifyFinish();
            return false;
        } else if (this.mHasFinish) {
            LogUtils.d(this.mLogTag, "the request has finished, return!");
            return false;
        } else {
            return true;
        }
    }

    public abstract void doWork() throws Exception;

    /**
     * Replaces any pending timeout with one due mTimeout plus 10 seconds from now; with the
     * default 10000 ms timeout, the new deadline is 20000 ms away.
     */
    public void extendTimeout() {
        if (this.checkContinue()) {
            this.mRequestHandler.removeMessages(MSG_TIMEOUT);
            this.mRequestHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, this.mTimeout + 10000L);
            LogUtils.d("try to extend timeout");
        }

    }

    public int getApiType() {
        return this.mApiType;
    }

    public AISdkApiCallback getCallback() {
        return this.mCallback;
    }

    public Map<String, Object> getMultiParams() {
        return this.mMultiParams;
    }

    public Map<String, String> getParams() {
        return this.mParams;
    }

    public String getRequestId() {
        return this.mRequestId;
    }

    /**
     * Marks the end time on the statistics when present and returns them, possibly null.
     */
    public ApiStat handleApiStatEnd() {
        if (this.mApiStat != null) {
            this.mApiStat.setEnd();
        }

        return this.mApiStat;
    }

    /**
     * Always returns true so the message counts as handled; any exception from doWork or onTimeout
     * becomes error 10000 through notifyErrorCallback.
     */
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    this.onTimeout();
                    break;
                case MSG_START:
                    // Checked again here because the request may have been cancelled or finished
                    // between start() and the handling of this message.
                    if (!this.checkContinue()) {
                        break;
                    }

                    this.doWork();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(this.mLogTag, "unexpected error = ", e);
            this.notifyErrorCallback(10000, "unexcepted Exception:" + e.toString());
        }
        return true;
    }

    public boolean isCancel() {
        return this.mIsCancel;
    }

    public void notifyErrorCallback(final int errCode, final String message) {
        if (this.checkContinue()) {
            // The same looper means this already runs on the response thread, so the callback is
            // called directly; this path uses the overload without the request id.
            if (this.mResponseHandler.getLooper() == this.mRequestHandler.getLooper()) {
                this.mCallback.onAiResult(errCode, message, this.mApiType, this.handleApiStatEnd());
                this.notifyFinish();
            } else {
                LogUtils.i(this.mLogTag, "notifyErrorCallback api = " + this.mApiType + ", requestId = " +
                        this.mRequestId + ", errCode = " + errCode + ", message = " + message);
                // The posted runnable checks again, since the request may finish or be cancelled
                // before it runs.
                this.mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (checkContinue()) {
                            mCallback.onAiResult(errCode, message, mApiType, handleApiStatEnd(), mRequestId);
                            notifyFinish();
                        }


                    }
                });
            }

        }
    }

    /**
     * The flag makes onFinish and the listener run at most once. A null token removes every
     * pending message on mRequestHandler, including the timeout, so a finished request cannot time
     * out later.
     */
    public void notifyFinish() {
        if (!this.mHasFinish) {
            this.mHasFinish = true;
            this.onFinish();
            this.mRequestHandler.removeCallbacksAndMessages((Object) null);
            if (this.mFinishListener != null) {
                this.mFinishListener.onFinish(this);
            }
        }
    }

    public abstract void notifyRequestCancel();

    public void notifySuccessCallback(final Bitmap response) {
        LogUtils.d(this.mLogTag, "notifySuccessCallback api = " + this.mApiType);
        if (this.checkContinue()) {
            // mRequestThread's looper is the one mRequestHandler uses, so this test matches the
            // one in notifyErrorCallback.
            if (this.mResponseHandler.getLooper() == mRequestThread.getLooper()) {
                this.mCallback.onAiResult(200, "success", this.mApiType, this.handleApiStatEnd(), response);
                this.notifyFinish();
            } else {
                LogUtils.d(this.mLogTag, "notifySuccessCallback api = " + this.mApiType);
                this.mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (checkContinue()) {
                            mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), response);
                            notifyFinish();
                        }


                    }
                });
            }

        }
    }

    public void notifySuccessCallback(final String s) {
        if (this.checkContinue()) {
            // The string becomes the body of a JsonApiResponse carrying the request id, and the
            // callback receives its toString() form.
            final JsonApiResponse response = new JsonApiResponse();
            response.setRequestId(this.mRequestId);
            response.setBody(s);
            if (this.mResponseHandler.getLooper() == mRequestThread.getLooper()) {
                this.mCallback.onAiResult(200, "success", this.mApiType, this.handleApiStatEnd(), response.toString());
                this.notifyFinish();
            } else {
                LogUtils.d(this.mLogTag, "notifySuccessCallback api = " + this.mApiType);
                this.mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (checkContinue()) {
                            mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), response.toString());
                            notifyFinish();
                        }


                    }
                });
            }

        }
    }

    public void notifySuccessCallback(final byte[] response) {
        if (this.checkContinue()) {
            if (this.mResponseHandler.getLooper() == mRequestThread.getLooper()) {
                // The array is wrapped in a one-element Object[] before being passed.
                this.mCallback.onAiResult(200, "success", this.mApiType, this.handleApiStatEnd(), new Object[]{response});
                this.notifyFinish();
            } else {
                LogUtils.d(this.mLogTag, "notifySuccessCallback api = " + this.mApiType);
                this.mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (checkContinue()) {
                            mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), new Object[]{response});
                            notifyFinish();
                        }


                    }
                });
            }

        }
    }

    /**
     * Unlike the String overload above, this delivers s as is, without the JsonApiResponse wrapper
     * or the request id.
     */
    public void notifySuccessCallbackNoRequestId(final String s) {
        if (this.checkContinue()) {
            if (this.mResponseHandler.getLooper() == mRequestThread.getLooper()) {
                this.mCallback.onAiResult(200, "success", this.mApiType, this.handleApiStatEnd(), s);
                this.notifyFinish();
            } else {
                LogUtils.d(this.mLogTag, "notifySuccessCallback api = " + this.mApiType);
                this.mResponseHandler.post(new Runnable() {
                    public void run() {
                        if (checkContinue()) {
                            mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), s);
                            notifyFinish();
                        }


                    }
                });
            }

        }
    }

    public abstract  void onFinish();

    public abstract  void onTimeout();

    /**
     * Only sets the flag and calls the subclass hook; the request is finished on the next
     * checkContinue call.
     */
    public void setCancel() {
        this.mIsCancel = true;
        this.notifyRequestCancel();
    }

    public void setFinishListener(IRequestFinish listener) {
        this.mFinishListener = listener;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public void start() {
        try {
            if (this.checkContinue()) {
                // The timeout is queued only for a positive value; requests made through
                // ApiRequestBuilder.build() always have one, since it substitutes the default for
                // zero or less.
                if (this.mTimeout > 0L) {
                    this.mRequestHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, this.mTimeout);
                }
                this.mRequestHandler.sendEmptyMessage(MSG_START);
            }
        } catch (AISdkInnerException e) {
            this.notifyErrorCallback(11000, e.toString());
        } catch (Exception e) {
            LogUtils.e(this.mLogTag, "request start unexcepted error: " + e);
            this.notifyErrorCallback(10000, "unexcepted error," + e.toString());
        }

    }

    /**
     * Set through setFinishListener and called once from notifyFinish with the finished request.
     */
    public interface IRequestFinish {
        void onFinish(ApiRequest request);
    }
}
