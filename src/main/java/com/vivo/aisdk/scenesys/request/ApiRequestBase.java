/*
 * Holds the fixed parameters of one service request (the raw data string, API type, timeout in
 * milliseconds and priority) plus a mutable cancel flag. Subclasses supply onResponse;
 * SceneApiRequest builds an anonymous one that forwards each response to its own handling.
 */
package com.vivo.aisdk.scenesys.request;

public abstract class ApiRequestBase implements ApiResponseListener {

    private String data;

    private String apiType;

    private long timeout;

    private int priority;

    /**
     * Starts false; SceneApiRequest.setCancel sets it, so the object handed to the service side
     * carries the cancellation too.
     */
    private boolean cancel;

    public ApiRequestBase(String data, String apiType, long timeout, int priority) {
        this.data = data;
        this.apiType = apiType;
        this.timeout = timeout;
        this.priority = priority;
        this.cancel = false;
    }

    public String getApiType() {
        return apiType;
    }

    public String getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    public void setCancel(boolean val) {
        this.cancel = val;
    }
}
