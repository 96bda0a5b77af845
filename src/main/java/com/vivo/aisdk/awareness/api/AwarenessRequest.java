package com.vivo.aisdk.awareness.api;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.awareness.internal.ApiRequest;
import com.vivo.aisdk.awareness.internal.CommApiCallBack;
import com.vivo.aisdk.model.ApiStat;

/**
 * What the sync and the async awareness requests share: the ApiRequest sent to the engine (filled
 * with this app's id, package and pid), the caller's callback, the timeout and the life-cycle
 * marks start, end and time-out that go into the request's ApiStat.
 */
public abstract class AwarenessRequest {

    /**
     * Used when the builder was given no timeout or one that is not positive.
     */
    public static final int DEFAULT_TIMEOUT = 5000;

    private final ApiRequest apiRequest;
    private final CommApiCallBack<ResponseResult> callBack;
    private final int timeOut;
    /**
     * Volatile so a flag written on one thread is seen by readers on another thread without
     * locking.
     */
    private volatile boolean timedOut;
    private volatile boolean finished;
    private ResponseResult result;

    protected AwarenessRequest(Builder<?> builder) {
        // A new ApiRequest for each request. The app id, package and pid are read from
        // SdkGlobalHolder once, here, and not refreshed later.
        apiRequest = new ApiRequest();
        apiRequest.reqId = builder.reqId;
        apiRequest.type = builder.apiType;
        apiRequest.data = builder.data;
        SdkGlobalHolder holder = SdkGlobalHolder.getInstance();
        apiRequest.appId = holder.getAppId();
        apiRequest.pkgName = holder.getPackageName();
        apiRequest.pid = holder.getPid();
        // The ApiStat may be absent, so every use of it in this class checks for null first.
        if (apiRequest.apiStat != null) {
            apiRequest.apiStat.setApiType(builder.apiType);
        }
        callBack = builder.callBack;
        // timeout(0) or timeout(-1) gives 5000; timeout(3000) keeps 3000.
        timeOut = builder.timeOut > 0 ? builder.timeOut : DEFAULT_TIMEOUT;
    }

    public ApiRequest getApiRequest() {
        return apiRequest;
    }

    public int getReqId() {
        return apiRequest.reqId;
    }

    public int getApiType() {
        return apiRequest.type;
    }

    public CommApiCallBack<ResponseResult> getCallBack() {
        return callBack;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public boolean isFinished() {
        return finished;
    }

    public ResponseResult getResult() {
        return result;
    }

    /**
     * Clears finished so that a request started again reads as running, then stamps the local
     * start.
     */
    public void start() {
        finished = false;
        ApiStat stat = apiRequest.apiStat;
        if (stat != null) {
            stat.setLocalStart();
        }
    }

    public void onResult(ResponseResult response) {
        result = response;
    }

    public void onTimeOut() {
        timedOut = true;
    }

    /**
     * Marks the request finished before it stamps both the local end and the end in the stat.
     */
    public void end() {
        finished = true;
        ApiStat stat = apiRequest.apiStat;
        if (stat != null) {
            stat.setLocalEnd();
            stat.setEnd();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + apiRequest + ", timeOut=" + timeOut + "}";
    }

    /**
     * The cast is sound because B is bound to the concrete builder. Chained setters keep that
     * type, so new AwarenessSynRequest.Builder().reqId(1).build() compiles.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        int reqId;
        int apiType;
        String data;
        int timeOut;
        CommApiCallBack<ResponseResult> callBack;

        public B reqId(int reqId) {
            this.reqId = reqId;
            return (B) this;
        }

        public B apiType(int apiType) {
            this.apiType = apiType;
            return (B) this;
        }

        public B data(String data) {
            this.data = data;
            return (B) this;
        }

        public B timeout(int timeOut) {
            this.timeOut = timeOut;
            return (B) this;
        }

        public B withCallBack(CommApiCallBack<ResponseResult> callBack) {
            this.callBack = callBack;
            return (B) this;
        }
    }
}
