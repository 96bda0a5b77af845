/*
 * Carries one response (ids, version, type, business id, payload data, message, code) across
 * processes as a Parcelable, with an optional ApiStat attached locally. writeToParcel and the
 * Parcel constructor must keep the same field order, and the CREATOR rebuilds instances through
 * that constructor. The ApiStat is not parceled, so a result read back from a Parcel has a null
 * ApiStat until setApiStat is called.
 */
package com.vivo.aisdk.awareness.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.aisdk.model.ApiStat;

public class ResponseResult implements Parcelable {

    private int responseId;
    private String ver;
    private int type;
    private int bizId;
    private String data;
    private String msg;
    private int code;
    /**
     * Held only in memory: writeToParcel skips it, so it is lost across a Parcel round trip.
     */
    private ApiStat mApiStat;

    public ResponseResult() {

    }

    /**
     * Same as toString but leaves out data, so the payload does not reach the output; a null
     * ApiStat prints as null.
     */
    public String toSimpleString() {
        return "ResponseResult{" +
                "responseId=" + responseId +
                ", ver='" + ver + '\'' +
                ", type=" + type +
                ", bizId=" + bizId +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", mApiStat=" + (mApiStat == null ? null : mApiStat.toString()) +
                '}';
    }
    @Override
    public String toString() {
        return "ResponseResult{" +
                "responseId=" + responseId +
                ", ver='" + ver + '\'' +
                ", type=" + type +
                ", bizId=" + bizId +
                ", data='" + data + '\'' +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", mApiStat=" + (mApiStat == null ? null : mApiStat.toString()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.responseId);
        dest.writeString(this.ver);
        dest.writeInt(this.type);
        dest.writeInt(this.bizId);
        dest.writeString(this.data);
        dest.writeString(this.msg);
        dest.writeInt(this.code);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; mApiStat stays null.
     */
    public ResponseResult(Parcel in) {
        this.responseId = in.readInt();
        this.ver = in.readString();
        this.type = in.readInt();
        this.bizId = in.readInt();
        this.data = in.readString();
        this.msg = in.readString();
        this.code = in.readInt();
    }

    public ApiStat getApiStat() {
        return mApiStat;
    }

    public void setApiStat(ApiStat apiStat) {
        mApiStat = apiStat;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ResponseResult> CREATOR = new Parcelable.Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel source) {
            return new ResponseResult(source);
        }

        @Override
        public ResponseResult[] newArray(int size) {
            return new ResponseResult[size];
        }
    };

    public int getResponseId() {
        return responseId;
    }

    public void setResponseId(int responseId) {
        this.responseId = responseId;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
