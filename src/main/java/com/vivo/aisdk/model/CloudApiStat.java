/*
 * Holds the durations of one network call's phases as ints set by whoever observes the call. The
 * phases are DNS, connect, secure connect, and the request and response headers and bodies. The
 * class exports them as JSON or a readable string. ApiStat reads callStart and, when total is
 * still 0 at the end of the call, fills total with the time elapsed since callStart.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.support.LogUtils;

import org.json.JSONObject;

public class CloudApiStat {
    String apiName;
    int total;
    int dns;
    int connect;
    int secureConnect;
    int requestHeaders;
    int requestBody;
    int responseHeaders;
    int responseBody;
    /**
     * Wall-clock start of the call in milliseconds; 0 means unset, and ApiStat.setEnd then leaves
     * total alone. It is not exported by convert2JSON or toString.
     */
    long callStart;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDns() {
        return dns;
    }

    public void setDns(int dns) {
        this.dns = dns;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public int getSecureConnect() {
        return secureConnect;
    }

    public void setSecureConnect(int secureConnect) {
        this.secureConnect = secureConnect;
    }

    public int getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(int requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public int getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(int requestBody) {
        this.requestBody = requestBody;
    }

    public int getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(int responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public int getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(int responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * Writes apiName and the eight durations; a null apiName leaves that key out, because
     * org.json's put removes a mapping whose value is null. Any exception is logged and the
     * partial object is returned.
     */
    public JSONObject convert2JSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiName", getApiName());
            jsonObject.put("total", getTotal());
            jsonObject.put("dns", getDns());
            jsonObject.put("connect", getConnect());
            jsonObject.put("secureConnect", getSecureConnect());
            jsonObject.put("requestHeaders", getRequestHeaders());
            jsonObject.put("requestBody", getRequestBody());
            jsonObject.put("responseHeaders", getResponseHeaders());
            jsonObject.put("responseBody", getResponseBody());

        } catch (Exception e) {
            LogUtils.e("CloudApiStat convert2JSON exception:" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Serializes through convert2JSON, so it carries the same fields and omissions.
     */
    public String toJsonString() {
        JSONObject jsonObject = convert2JSON();
        return jsonObject.toString();
    }

    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    @Override
    public String toString() {
        // Unlike the JSON, a null apiName shows here as the text null.
        return "{" +
                "apiName=" + apiName +
                ", total=" + total +
                ", dns=" + dns +
                ", connect=" + connect +
                ", secureConnect=" + secureConnect +
                ", requestHeaders=" + requestHeaders +
                ", requestBody=" + requestBody +
                ", responseHeaders=" + responseHeaders +
                ", responseBody=" + responseBody +
                '}';
    }
}
