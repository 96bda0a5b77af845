package com.vivo.aiarch.easyipc.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.aiarch.easyipc.core.channel.IpcService;

/**
 * The IpcService class a request is sent to, and the process (package) that runs it.
 */
public class ServiceInfo implements Parcelable {

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    private final String mProcessName;
    private final String mServiceClassName;
    /**
     * Not final. Only the name crosses processes, and the receiving side looks the class up the
     * first time it is asked for.
     */
    private Class<? extends IpcService> mServiceClass;

    public ServiceInfo(String processName, Class<? extends IpcService> serviceClass) {
        mProcessName = processName;
        mServiceClass = serviceClass;
        // A null serviceClass throws NullPointerException here.
        mServiceClassName = serviceClass.getName();
    }

    private ServiceInfo(Parcel in) {
        mProcessName = in.readString();
        mServiceClassName = in.readString();
    }

    public String getProcessName() {
        return mProcessName;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends IpcService> getServiceClass() {
        if (mServiceClass == null) {
            try {
                // false: the lookup does not initialize the class.
                mServiceClass = (Class<? extends IpcService>) Class.forName(mServiceClassName, false,
                        ServiceInfo.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // An unknown name falls back to IpcService and is not cached, so every call looks
                // it up again.
                return IpcService.class;
            }
        }
        return mServiceClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProcessName);
        dest.writeString(mServiceClassName);
    }
}
