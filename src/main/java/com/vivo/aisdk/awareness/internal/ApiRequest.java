/*
 * Mutable holder for one API call: request id, type, payload, caller identity (app id, package,
 * pid) and optional timing. Fields read by other classes are public and assigned directly, while
 * the private accessors are reachable only inside this class. When the global SDK holder has stats
 * enabled, construction starts an ApiStat clock, so timing is measured from the moment the request
 * object is created.
 */
package com.vivo.aisdk.awareness.internal;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.model.ApiStat;

public final class ApiRequest {
    public int reqId;
    public int type;
    /**
     * The converters cast this to String and parse it as JSON.
     */
    public Object data;
    private String version;
    public String appId;
    public String pkgName;
    public int pid;
    private String extras;
    /**
     * Null unless stats were enabled at construction.
     */
    public ApiStat apiStat;

    public ApiRequest() {
        // Checked once per request, so changing the flag later does not add or remove stats for
        // requests already built.
        if (SdkGlobalHolder.getInstance().isApiStatEnable()) {
            apiStat = new ApiStat();
            apiStat.setStart();
        }
    }

    private ApiStat getApiStat() {
        return apiStat;
    }

    private int getReqId() {
        return reqId;
    }

    private int getType() {
        return type;
    }

    private String getVersion() {
        return version;
    }

    private String getAppId() {
        return appId;
    }

    private String getPkgName() {
        return pkgName;
    }

    private int getPid() {
        return pid;
    }

    private String getExtras() {
        return extras;
    }

    private Object getData() {
        return data;
    }

    @Override
    public final String toString() {
        // A null data prints as an empty string, while null string fields print as null.
        return "ApiRequest{" +
                "reqId=" + reqId +
                ", type=" + type +
                ", version='" + version + '\'' +
                ", appId='" + appId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", pid=" + pid +
                ", extras='" + extras + '\'' +
                ", data=" + (data != null ? data.toString() : "") +
                '}';
    }

    private void setReqId(int reqId) {
        this.reqId = reqId;
    }

    private void setType(int type) {
        this.type = type;
    }

    private void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    private void setExtras(String extras) {
        this.extras = extras;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setPid(int pid) {
        this.pid = pid;
    }

    private void setData(Object data) {
        this.data = data;
    }
}
