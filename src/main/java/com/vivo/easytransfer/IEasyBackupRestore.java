package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * What an EasyTransferService serves to the phone-to-phone transfer app: information exchange,
 * backup and restore (plain, asynchronous, encrypted), the data stream in both directions and cancel.
 */
public interface IEasyBackupRestore extends IInterface {

    /**
     * Service side. Each call is unpacked from the Parcel in the order the Proxy writes it, and
     * the result goes into the reply.
     */
    abstract class Stub extends Binder implements IEasyBackupRestore {
        /**
         * Checked by enforceInterface before any argument is read. Both ends of the binder must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 10 and must equal those at the other end.
         * Inserting or renumbering one sends every later call to the wrong method.
         */
        static final int TRANSACTION_setInfo = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getInfo = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_backup = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_backupAsync = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_backupAsyncWithEncrypt = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_restore = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_restoreAsync = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_restoreAsyncWithEncrypt = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getData = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setData = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_cancel = FIRST_CALL_TRANSACTION + 10;

        /**
         * This lets queryLocalInterface find this object, so asInterface in the same process
         * returns it directly instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process gives the object itself. Any other
         * binder is wrapped in a Proxy that marshals each call.
         */
        public static IEasyBackupRestore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEasyBackupRestore) {
                return (IEasyBackupRestore) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Writes a call's boolean answer after the no-exception mark; true, the call is handled. */
        private static boolean answer(Parcel reply, boolean result) {
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * A null binder gives a null callback, so implementations must accept callBack == null.
         */
        private static IEasyBackupRestoreProgressCallBack readCallBack(Parcel data) {
            return IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
        }

        /**
         * A null binder gives a null observer, so getData and setData must accept it.
         */
        private static IEasyBackupRestoreObserver readObserver(Parcel data) {
            return IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder());
        }

        /** A descriptor written as a flag, then the descriptor when the flag is non-zero. */
        private static ParcelFileDescriptor readDescriptor(Parcel data) {
            // Matches getData and setData in the Proxy, which write 1 and the descriptor, or 0
            // alone. A null descriptor reaches the implementation as null.
            return data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Java evaluates arguments left to right. So in calls like backupAsyncWithEncrypt the
            // callback binder is read before the int, the same order the Proxy writes them.
            switch (code) {
                // Answered without enforceInterface, so any caller can ask the binder which
                // interface it serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setInfo:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.setInfo(data.readInt(), data.readString()));
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = this.getInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_backup:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.backup(readCallBack(data)));
                case TRANSACTION_backupAsync:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.backupAsync(readCallBack(data)));
                case TRANSACTION_backupAsyncWithEncrypt:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback comes before encryptFlag, and the int is passed on unchanged.
                    return answer(reply, this.backupAsyncWithEncrypt(readCallBack(data), data.readInt()));
                case TRANSACTION_restore:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.restore(readCallBack(data)));
                case TRANSACTION_restoreAsync:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.restoreAsync(readCallBack(data)));
                case TRANSACTION_restoreAsyncWithEncrypt:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.restoreAsyncWithEncrypt(readCallBack(data), data.readInt()));
                case TRANSACTION_getData:
                    data.enforceInterface(DESCRIPTOR);
                    // The descriptor flag and descriptor come first, then the observer, as the
                    // Proxy writes them.
                    return answer(reply, this.getData(readDescriptor(data), readObserver(data)));
                case TRANSACTION_setData:
                    data.enforceInterface(DESCRIPTOR);
                    return answer(reply, this.setData(readDescriptor(data), readObserver(data)));
                // cancel returns nothing, so the reply holds only the no-exception mark.
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder, which handles the platform's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Each method writes its arguments in the order Stub reads them. Changing one
         * side alone misreads every argument after the change.
         */
        public static class Proxy implements IEasyBackupRestore {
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

            @Override
            public boolean setInfo(int commandCode, String commandParam) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // commandCode goes before commandParam, the order Stub reads them.
                data.writeInt(commandCode);
                data.writeString(commandParam);
                return BinderCall.send(mRemote, TRANSACTION_setInfo, data, BinderCall.BOOLEAN);
            }

            @Override
            public String getInfo(int commandCode) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(commandCode);
                return BinderCall.send(mRemote, TRANSACTION_getInfo, data, Parcel::readString);
            }

            @Override
            public boolean backup(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // A null callback is sent as a null binder, and Stub turns it back into null.
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_backup, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_backupAsync, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                // encryptFlag follows the callback binder. Stub reads it second.
                data.writeInt(encryptFlag);
                return BinderCall.send(mRemote, TRANSACTION_backupAsyncWithEncrypt, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean restore(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_restore, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_restoreAsync, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                data.writeInt(encryptFlag);
                return BinderCall.send(mRemote, TRANSACTION_restoreAsyncWithEncrypt, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean getData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // Writes flag 1 then the descriptor, or flag 0 alone. Stub's readDescriptor reads
                // the flag first to know which.
                if (descriptor != null) {
                    data.writeInt(1);
                    descriptor.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_getData, data, BinderCall.BOOLEAN);
            }

            @Override
            public boolean setData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                if (descriptor != null) {
                    data.writeInt(1);
                    descriptor.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // The observer goes after the descriptor. Stub reads it in that place.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return BinderCall.send(mRemote, TRANSACTION_setData, data, BinderCall.BOOLEAN);
            }

            @Override
            public void cancel() throws RemoteException {
                // cancel has no arguments, so only the descriptor is sent.
                BinderCall.send(mRemote, TRANSACTION_cancel, BinderCall.obtain(DESCRIPTOR));
            }
        }
    }

    boolean setInfo(int commandCode, String commandParam) throws RemoteException;

    String getInfo(int commandCode) throws RemoteException;

    boolean backup(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException;

    boolean restore(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException;

    boolean getData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException;

    boolean setData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException;

    void cancel() throws RemoteException;
}
