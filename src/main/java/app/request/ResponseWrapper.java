/*
 * Pairs a ResponseData with the caller's id and name. RequestFactory.buildResponseResult fills in
 * the response and the id, but leaves the name null.
 */
package app.request;

import com.vivo.assistant.vcorewdsdk.entity.ResponseData;

public class ResponseWrapper
{
    public ResponseData response;
    public String callerId;
    public String callerName;

    public String getCallerName() {
        return callerName;
    }

    public ResponseData getResponse() {
        return response;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setResponse(ResponseData response) {
        this.response = response;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }
}
