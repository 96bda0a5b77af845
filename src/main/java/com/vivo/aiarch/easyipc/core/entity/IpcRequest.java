package com.vivo.aiarch.easyipc.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.aiarch.easyipc.core.method.MethodInfo;

/**
 * One call sent to the remote IpcService: the service, the method, the arguments and the calling
 * client. A @CallBack argument travels as a {@link CallbackId}.
 */
public class IpcRequest implements Parcelable {

    public static final Creator<IpcRequest> CREATOR = new Creator<IpcRequest>() {
        @Override
        public IpcRequest createFromParcel(Parcel in) {
            return new IpcRequest(in);
        }

        @Override
        public IpcRequest[] newArray(int size) {
            return new IpcRequest[size];
        }
    };

    private final ServiceInfo mServiceInfo;
    private final MethodInfo mMethodInfo;
    private final Object[] mArgs;
    /**
     * Package and pid make up the server's client key, "pkg:pid".
     */
    private final String mClientPkg;
    private final int mClientPid;

    public IpcRequest(ServiceInfo serviceInfo, MethodInfo methodInfo, Object[] args,
                      String clientPkg, int clientPid) {
        mServiceInfo = serviceInfo;
        mMethodInfo = methodInfo;
        mArgs = args;
        mClientPkg = clientPkg;
        mClientPid = clientPid;
    }

    private IpcRequest(Parcel in) {
        // Reads follow writeToParcel's order: service info, method info, args, package, pid.
        ClassLoader loader = IpcRequest.class.getClassLoader();
        mServiceInfo = in.readParcelable(loader);
        mMethodInfo = in.readParcelable(loader);
        // Argument classes must be visible to this class's loader. A CallbackId comes back as a
        // CallbackId.
        mArgs = in.readArray(loader);
        mClientPkg = in.readString();
        mClientPid = in.readInt();
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    public MethodInfo getMethodInfo() {
        return mMethodInfo;
    }

    public Object[] getArgs() {
        // The same array, not a copy. The server replaces its CallbackId entries in place.
        return mArgs;
    }

    public String getClientPkg() {
        return mClientPkg;
    }

    public int getClientPid() {
        return mClientPid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mServiceInfo, flags);
        dest.writeParcelable(mMethodInfo, flags);
        dest.writeArray(mArgs);
        dest.writeString(mClientPkg);
        dest.writeInt(mClientPid);
    }

    @Override
    public String toString() {
        return "IpcRequest{" + mMethodInfo + ", client=" + mClientPkg + ":" + mClientPid + "}";
    }

    /**
     * Stands for a callback object that stays in the client; the id is its key in the client's
     * ActivityViewManager.
     */
    public static class CallbackId implements Parcelable {

        public static final Creator<CallbackId> CREATOR = new Creator<CallbackId>() {
            @Override
            public CallbackId createFromParcel(Parcel in) {
                return new CallbackId(in.readLong());
            }

            @Override
            public CallbackId[] newArray(int size) {
                return new CallbackId[size];
            }
        };

        /**
         * Only this id crosses processes. The callback object stays in the client.
         */
        private final long mId;

        public CallbackId(long id) {
            mId = id;
        }

        public long getId() {
            return mId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
        }
    }
}
