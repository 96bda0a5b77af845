package com.evmerel.cloud.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * What a module's BBKCloudService serves to the cloud app: client registration, the module's
 * backup data and files, restoring data and files, and the progress of the cloud app's job.
 */
public interface BBKCloudInterface extends IInterface {

    /**
     * Server side, which runs in the module. It turns each incoming transaction code into a call
     * on the methods below. The transaction codes and argument order must match what the cloud app
     * sends.
     */
    abstract class Stub extends Binder implements BBKCloudInterface {
        /**
         * enforceInterface checks every call against this string and throws SecurityException on a
         * mismatch, so both sides must use exactly this value.
         */
        private static final String DESCRIPTOR = "com.evmerel.cloud.sdk.BBKCloudInterface";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed index shared with the cloud app. New
         * calls go at the end, because renumbering would route existing calls to the wrong method.
         */
        static final int TRANSACTION_registClient = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregistClient = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_backUpFile = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_backUpData = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onFailure = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onStart = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_restoreData = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_restoreFile = FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local object is returned and called directly without parceling.
         * Otherwise calls go through a Proxy.
         */
        public static BBKCloudInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BBKCloudInterface) {
                return (BBKCloudInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes a 1 and then the value, or a 0 for null. The reader checks the int before reading
         * the object. With PARCELABLE_WRITE_RETURN_VALUE, a ParcelFileDescriptor is closed in this
         * process once it has been written.
         */
        private static void writeResult(Parcel reply, android.os.Parcelable value) {
            if (value != null) {
                reply.writeInt(1);
                value.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query that Binder uses to tell which interface a remote
                // object serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registClient:
                    data.enforceInterface(DESCRIPTOR);
                    this.registClient(data.readStrongBinder());
                    // The reply holds the exception header first and then any result, and the
                    // Proxy reads them in that order.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregistClient:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregistClient(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_backUpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor result = this.backUpFile(data.readString());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_backUpData: {
                    data.enforceInterface(DESCRIPTOR);
                    BBKCloudResult result = this.backUpData();
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy writes them: job id, error code, message.
                    int jobId = data.readInt();
                    int errCode = data.readInt();
                    this.onFailure(jobId, errCode, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    // The job id is read before the progress, as the Proxy writes them.
                    int jobId = data.readInt();
                    this.onProgress(jobId, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_restoreData: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag means the caller sent no data info, and restoreData gets null.
                    CloudDataInfo dataInfo = data.readInt() != 0 ? CloudDataInfo.CREATOR.createFromParcel(data) : null;
                    BBKCloudResult result = this.restoreData(dataInfo);
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_restoreFile: {
                    data.enforceInterface(DESCRIPTOR);
                    FileInfo fileInfo = data.readInt() != 0 ? FileInfo.CREATOR.createFromParcel(data) : null;
                    // Read in the Proxy's order: file info, then descriptor, then listener binder.
                    // A null binder gives a null listener.
                    ParcelFileDescriptor pfd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    ITransferCallback listener = ITransferCallback.Stub.asInterface(data.readStrongBinder());
                    this.restoreFile(fileInfo, pfd, listener);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements BBKCloudInterface {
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
             * The 1/0 presence flag matches the readInt() != 0 checks in onTransact. Flags 0 leave
             * a ParcelFileDescriptor open in the caller after writing.
             */
            private static void writeArg(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void registClient(IBinder token) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(token);
                BinderCall.send(mRemote, TRANSACTION_registClient, data);
            }

            @Override
            public void unregistClient(IBinder token) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(token);
                BinderCall.send(mRemote, TRANSACTION_unregistClient, data);
            }

            @Override
            public ParcelFileDescriptor backUpFile(String filePath) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeString(filePath);
                return BinderCall.send(mRemote, TRANSACTION_backUpFile, data,
                        BinderCall.parcelable(ParcelFileDescriptor.CREATOR));
            }

            @Override
            public BBKCloudResult backUpData() throws RemoteException {
                return BinderCall.send(mRemote, TRANSACTION_backUpData, BinderCall.obtain(DESCRIPTOR),
                        BinderCall.parcelable(BBKCloudResult.CREATOR));
            }

            @Override
            public void onSuccess(int jobId) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(jobId);
                BinderCall.send(mRemote, TRANSACTION_onSuccess, data);
            }

            @Override
            public void onFailure(int jobId, int errCode, String message) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(jobId);
                data.writeInt(errCode);
                data.writeString(message);
                BinderCall.send(mRemote, TRANSACTION_onFailure, data);
            }

            @Override
            public void onProgress(int jobId, int progress) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(jobId);
                data.writeInt(progress);
                BinderCall.send(mRemote, TRANSACTION_onProgress, data);
            }

            @Override
            public void onStart(int jobId) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(jobId);
                BinderCall.send(mRemote, TRANSACTION_onStart, data);
            }

            @Override
            public BBKCloudResult restoreData(CloudDataInfo dataInfo) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                writeArg(data, dataInfo);
                return BinderCall.send(mRemote, TRANSACTION_restoreData, data,
                        BinderCall.parcelable(BBKCloudResult.CREATOR));
            }

            @Override
            public void restoreFile(FileInfo fileInfo, ParcelFileDescriptor pfd, ITransferCallback listener) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                writeArg(data, fileInfo);
                writeArg(data, pfd);
                // A null listener is sent as a null binder, which the Stub reads back as null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCall.send(mRemote, TRANSACTION_restoreFile, data);
            }
        }
    }

    void registClient(IBinder token) throws RemoteException;

    void unregistClient(IBinder token) throws RemoteException;

    ParcelFileDescriptor backUpFile(String filePath) throws RemoteException;

    BBKCloudResult backUpData() throws RemoteException;

    void onSuccess(int jobId) throws RemoteException;

    void onFailure(int jobId, int errCode, String message) throws RemoteException;

    void onProgress(int jobId, int progress) throws RemoteException;

    void onStart(int jobId) throws RemoteException;

    BBKCloudResult restoreData(CloudDataInfo dataInfo) throws RemoteException;

    void restoreFile(FileInfo fileInfo, ParcelFileDescriptor pfd, ITransferCallback listener) throws RemoteException;
}
