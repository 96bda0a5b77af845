package com.evmerel.cloud.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a backup or restore call to the cloud app: result 0 for success and 1 for
 * failure, a message on failure, and the module's data as the body of a backup.
 */
public class BBKCloudResult implements Parcelable {
    public static final Creator<BBKCloudResult> CREATOR = new Creator<BBKCloudResult>() {
        @Override
        public BBKCloudResult createFromParcel(Parcel in) {
            return new BBKCloudResult(in);
        }

        @Override
        public BBKCloudResult[] newArray(int size) {
            return new BBKCloudResult[size];
        }
    };

    /**
     * A new instance has result 0 and so reports success until setResult changes it.
     */
    private int mResult;
    private String mMsg;
    private CloudDataInfo mBody;

    public BBKCloudResult() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: result, message, body.
     */
    protected BBKCloudResult(Parcel in) {
        this.mResult = in.readInt();
        this.mMsg = in.readString();
        // The body may be null. CloudDataInfo's class loader is needed to find the class that
        // writeParcelable named.
        this.mBody = in.readParcelable(CloudDataInfo.class.getClassLoader());
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        this.mResult = result;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public CloudDataInfo getBody() {
        return mBody;
    }

    public void setBody(CloudDataInfo body) {
        this.mBody = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mResult);
        dest.writeString(this.mMsg);
        // The flags are passed on, so when this is sent as a return value the body gets the same
        // flags.
        dest.writeParcelable(this.mBody, flags);
    }

    @Override
    public String toString() {
        return "BBKCloudResult{result=" + mResult + ", msg='" + mMsg + "', body=" + mBody + "}";
    }
}
