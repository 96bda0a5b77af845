package com.vivo.aiarch.easyipc.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an IpcRequest: code 0 and the method's result, or an error code and message.
 */
public class IpcResponse implements Parcelable {

    /**
     * Wire values shared by both processes, so they must not be renumbered. isSuccess is true only
     * for 0.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_REMOTE_EXCEPTION = 1;
    public static final int CODE_SERVICE_UNAVAILABLE = 2;
    public static final int CODE_INTERCEPTED = 3;
    public static final int CODE_NOT_FOUND = 4;

    public static final Creator<IpcResponse> CREATOR = new Creator<IpcResponse>() {
        @Override
        public IpcResponse createFromParcel(Parcel in) {
            return new IpcResponse(in);
        }

        @Override
        public IpcResponse[] newArray(int size) {
            return new IpcResponse[size];
        }
    };

    private final int mCode;
    private final String mMessage;
    private final Object mResult;

    public IpcResponse(int code, String message, Object result) {
        mCode = code;
        mMessage = message;
        mResult = result;
    }

    private IpcResponse(Parcel in) {
        mCode = in.readInt();
        mMessage = in.readString();
        // The result travels through writeValue and readValue, so it must be a type Parcel
        // supports. Otherwise writing throws.
        mResult = in.readValue(IpcResponse.class.getClassLoader());
    }

    public static IpcResponse success(Object result) {
        // A success always carries the message "success".
        return new IpcResponse(CODE_SUCCESS, "success", result);
    }

    public static IpcResponse error(int code, String message) {
        // An error never carries a result, so getResult is null.
        return new IpcResponse(code, message, null);
    }

    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getResult() {
        return mResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeString(mMessage);
        dest.writeValue(mResult);
    }

    @Override
    public String toString() {
        return "IpcResponse{code=" + mCode + ", message=" + mMessage + ", result=" + mResult + "}";
    }
}
