/*
 * Wraps one scene system call: the Builder collects API type, data, callback, timeout, priority
 * and an optional JsonConverter, and the constructor creates the ApiRequestBase that is actually
 * sent, whose responses flow back into onApiResponse. onApiResponse maps a response to a code,
 * message and result object, and callback funnels every outcome through one finish step that
 * informs the listener and records tracking timing before the user callback is posted to the main
 * handler. The isFinished and isCancel flags are checked so that a second outcome, such as a
 * timeout after a real reply, is dropped.
 */
package com.vivo.aisdk.scenesys.request;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.datatrack.DataTrackParams;
import com.vivo.aisdk.datatrack.DataTrackerHelper;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.scenesys.converter.JsonConverter;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SceneSystem 接口调用的请求类
 */
public class SceneApiRequest {
    private static final String TAG = "SceneApiRequest";

    /**
     * -1 means not set; getAisdkApiType then derives the value from the string API type.
     */
    private int mAisdkApiType = -1;

    private String mData;

    private String mApiType;

    private AISdkApiCallback mCallback;

    private ApiRequestBase mRequest;

    private long mTimeout;

    private int mPriority;

    private IListener mListener;

    private JsonConverter mDataParser;

    /**
     * Set by notifyFinish; once true, later responses only finish nothing and are not delivered.
     */
    private boolean isFinished;

    private boolean isCancel;

    /**
     * The start time is taken at construction and the end time in notifyFinish, so the tracked
     * duration includes queueing and dispatch, not only service time.
     */
    private final DataTrackParams.ApiRequestTrackEventParams mTrackParams;

    private SceneApiRequest(Builder builder) {
        this.mCallback = builder.callback;
        this.mData = builder.data;
        this.mApiType = builder.apiType;
        this.mAisdkApiType = builder.aisdkApiType;
        this.mTimeout = builder.timeout;
        this.mPriority = builder.priority;
        this.mDataParser = builder.dataParser;

        // Anonymous subclass that routes responses from the service side back into this object's
        // onApiResponse.
        this.mRequest = new ApiRequestBase(mData, mApiType, mTimeout, mPriority) {
            @Override
            public void onResponse(ApiResponse response) {
                onApiResponse(response);
            }
        };

        this.mTrackParams = new DataTrackParams.ApiRequestTrackEventParams();
        this.mTrackParams.setDataApiCode(mApiType);
        this.mTrackParams.setApiType(getAisdkApiType());
        this.mTrackParams.setStartTime(System.currentTimeMillis());
    }

    /**
     * Outcome mapping: a null response gives 80102, a non-200 code is passed through with the
     * service message as both message and result, and 200 requires data that parses as a JSON
     * object.
     */
    public void onApiResponse(ApiResponse response) {
        LogUtils.d("onApiResponse " + response);

        if (response == null) {
            callback(80102, "service response null", mApiType, null);
            return;
        }

        if (response.getCode() != 200) {
            callback(response.getCode(), response.getMsg(), mApiType, response.getMsg());
        } else {
            try {
                JSONObject obj = new JSONObject(response.getData());
                // With a converter, a null conversion result becomes error 80102 instead of a
                // success with no data; without one the raw JSONObject is delivered.
                if (mDataParser != null) {
                    Object parseData = mDataParser.convert(obj);
                    if (parseData == null) {
                        callback(
                                80102,
                                "service response parseData result null",
                                mApiType, null);
                    } else {
                        callback(response.getCode(), "success", mApiType, parseData);
                    }


                } else {
                    callback(response.getCode(), "success", mApiType, obj);
                }
            } catch (JSONException e) {
                LogUtils.i(TAG, "onResponse, parse data error " + e.getMessage());
                callback(80000,
                        "unexcepted data parse error, " + e.getMessage(), mApiType, null);
            }
        }
    }

    public int getAisdkApiType() {
        // Built without aisdkApiType, the value is recomputed from mApiType through
        // SceneHelper.resolveCode on every call, including the tracking setup in the constructor.
        if (mAisdkApiType == -1) {
            return SceneHelper.resolveCode(mApiType);
        }
        return mAisdkApiType;
    }

    public String getApiType() {
        return mApiType;
    }

    public ApiRequestBase getRequest() {
        return mRequest;
    }

    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Marks both this wrapper and the sent ApiRequestBase; a result already posted to the main
     * handler is still suppressed because run re-checks isCancel.
     */
    public void setCancel() {
        isCancel = true;

        mRequest.setCancel(true);
    }

    public void setListener(IListener listener) {
        this.mListener = listener;
    }

    /**
     * The error code is recorded before the continue check, so it is tracked even for a dropped
     * outcome; when cancelled or finished, the request is finished once if not already and nothing
     * is posted, otherwise it finishes now, before posting, so a later timeout finds isFinished
     * set.
     */
    private void callback(final int code, final String message, String apiType,
                          final Object object) {
        if (code != 200) {
            mTrackParams.setErrorCode(code);
        }

        if (!canContinue()) {
            if (!isFinished) {
                notifyFinish();
            }
            return;
        } else {
            notifyFinish();
        }

        LogUtils.d(TAG, "notifyErrorCallback api = " + apiType + ", code = " + code);

        // The user callback always runs on the SDK main handler's thread, not on the thread that
        // produced the result.
        SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Catches cancellation between posting and running; the notifyFinish guard is
                // normally already satisfied because callback finished before posting.
                if (isCancel) {
                    LogUtils.i(TAG, "isCancel is true, stop");
                    if (!isFinished) {
                        notifyFinish();
                    }
                    return;
                }
                // The fourth argument is always null here; the result travels in the last
                // argument.
                mCallback.onAiResult(code, message, getAisdkApiType(), null, object);
            }
        });
    }

    private boolean canContinue() {
        if (isCancel) {
            LogUtils.i(TAG, "isCancel is true, stop");
            return false;
        }

        if (isFinished) {
            LogUtils.i(TAG, "is finished, stop");
            return false;
        }

        return true;
    }

    /**
     * Each caller checks isFinished first, so along these paths the listener and tracker are told
     * once per request.
     */
    private void notifyFinish() {
        isFinished = true;

        if (mListener != null) {
            mListener.onFinished(this);
        }

        mTrackParams.setEndTime(System.currentTimeMillis());
        DataTrackerHelper.trackApiRequestEvent(mTrackParams.getMapParams());

    }

    /**
     * Implemented by ApiRequestDispatcher to drop the timeout message of a finished request.
     */
    public interface IListener {
        void onFinished(SceneApiRequest request);
    }

    public static class Builder {

        /**
         * 10 * 1000 ms, so a request built without timeout() times out 10 seconds after it is
         * dispatched.
         */
        private static final long DEFAULT_TIMEOUT = 10 * 1000;

        private String apiType;

        private String data;

        private AISdkApiCallback callback;

        private long timeout = DEFAULT_TIMEOUT;

        private int priority;

        private int aisdkApiType = -1;

        private JsonConverter dataParser;

        public Builder() {
        }

        public Builder aisdkApiType(int val) {
            aisdkApiType = val;
            return this;
        }

        public Builder apiType(String val) {
            apiType = val;
            return this;
        }

        /**
         * Only the callback is mandatory; apiType and data may stay null and are passed on
         * unchecked.
         */
        public SceneApiRequest build() {
            if (callback == null) {
                throw new IllegalUseException("callback should not be null!!");
            }
            return new SceneApiRequest(this);
        }

        public Builder callback(AISdkApiCallback val) {
            callback = val;
            return this;
        }

        public Builder data(String val) {
            data = val;
            return this;
        }

        public Builder dataParser(JsonConverter val) {
            dataParser = val;
            return this;
        }

        public Builder priority(int val) {
            priority = val;
            return this;
        }

        public Builder timeout(long val) {
            timeout = val;
            return this;
        }
    }
}
