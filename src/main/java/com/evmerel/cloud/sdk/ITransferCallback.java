package com.evmerel.cloud.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * The cloud app's listener for one restored file: progress in bytes, then success or failure.
 */
public interface ITransferCallback extends IInterface {

    abstract class Stub extends Binder implements ITransferCallback {
        private static final String DESCRIPTOR = "com.evmerel.cloud.sdk.ITransferCallback";
        /**
         * Indexes shared with the cloud app; append new calls rather than renumber.
         */
        static final int TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFail = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransferCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITransferCallback) {
                return (ITransferCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Every call starts with a presence flag for the file info, which may be null.
                    FileInfo fileInfo = data.readInt() != 0 ? FileInfo.CREATOR.createFromParcel(data) : null;
                    this.onSuccess(fileInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    FileInfo fileInfo = data.readInt() != 0 ? FileInfo.CREATOR.createFromParcel(data) : null;
                    // The message follows the file info, as call appends it.
                    String message = data.readString();
                    this.onFail(fileInfo, message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    FileInfo fileInfo = data.readInt() != 0 ? FileInfo.CREATOR.createFromParcel(data) : null;
                    // Read as a long to match writeLong; reading an int here would misread the
                    // rest of the data.
                    long progress = data.readLong();
                    this.onProgress(fileInfo, progress);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ITransferCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the file info flag and object, then appends the extra's bytes as the trailing
             * arguments. The layout is flag, file info, then message or progress, as onTransact
             * reads it.
             */
            private void call(int code, FileInfo fileInfo, Parcel extra) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                if (fileInfo != null) {
                    data.writeInt(1);
                    fileInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                if (extra != null) {
                    // Copies the extra from offset 0 to its full size, so the extra must hold only
                    // the trailing arguments and nothing else.
                    data.appendFrom(extra, 0, extra.dataSize());
                }
                BinderCall.send(mRemote, code, data);
            }

            @Override
            public void onSuccess(FileInfo fileInfo) throws RemoteException {
                // No trailing arguments, so no extra parcel.
                call(TRANSACTION_onSuccess, fileInfo, null);
            }

            @Override
            public void onFail(FileInfo fileInfo, String message) throws RemoteException {
                // The extra is recycled in finally even when the call throws, since call has
                // already copied its bytes.
                Parcel extra = Parcel.obtain();
                try {
                    extra.writeString(message);
                    call(TRANSACTION_onFail, fileInfo, extra);
                } finally {
                    extra.recycle();
                }
            }

            @Override
            public void onProgress(FileInfo fileInfo, long progress) throws RemoteException {
                Parcel extra = Parcel.obtain();
                try {
                    extra.writeLong(progress);
                    call(TRANSACTION_onProgress, fileInfo, extra);
                } finally {
                    extra.recycle();
                }
            }
        }
    }

    void onSuccess(FileInfo fileInfo) throws RemoteException;

    void onFail(FileInfo fileInfo, String message) throws RemoteException;

    void onProgress(FileInfo fileInfo, long progress) throws RemoteException;
}
