package com.vivo.aiarch.easyipc.core.entity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client registered with a remote IpcService: its package, pid and the binder through which the
 * remote side calls the client's callbacks.
 */
public class ClientInfo implements Parcelable {

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: binder, package name, pid.
            return new ClientInfo(in.readStrongBinder(), in.readString(), in.readInt());
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    /**
     * Lives in the client's process. The server builds callback proxies that transact on it.
     */
    private final IBinder mCallbackBinder;
    private final String mPkgName;
    private final int mPid;

    public ClientInfo(IBinder callbackBinder, String pkgName, int pid) {
        mCallbackBinder = callbackBinder;
        mPkgName = pkgName;
        mPid = pid;
    }

    public IBinder getCallbackBinder() {
        return mCallbackBinder;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getPid() {
        return mPid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match CREATOR.
        dest.writeStrongBinder(mCallbackBinder);
        dest.writeString(mPkgName);
        dest.writeInt(mPid);
    }
}
