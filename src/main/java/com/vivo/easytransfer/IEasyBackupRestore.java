package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * What an EasyTransferService serves to the phone-to-phone transfer app: information exchange,
 * backup and restore (plain, asynchronous, encrypted), the data stream in both directions and cancel.
 */
public interface IEasyBackupRestore extends IInterface {

    abstract class Stub extends Binder implements IEasyBackupRestore {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";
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

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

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

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    boolean _result = this.setInfo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = this.getInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_backup: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.backup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_backupAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.backupAsync(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_backupAsyncWithEncrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    boolean _result = this.backupAsyncWithEncrypt(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_restore: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.restore(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_restoreAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.restoreAsync(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_restoreAsyncWithEncrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    IEasyBackupRestoreProgressCallBack _arg0 = IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    boolean _result = this.restoreAsyncWithEncrypt(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getData: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0 = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    IEasyBackupRestoreObserver _arg1 = IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.getData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setData: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0 = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    IEasyBackupRestoreObserver _arg1 = IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.setData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(commandCode);
                    data.writeString(commandParam);
                    mRemote.transact(TRANSACTION_setInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getInfo(int commandCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(commandCode);
                    mRemote.transact(TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean backup(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_backup, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_backupAsync, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    data.writeInt(encryptFlag);
                    mRemote.transact(TRANSACTION_backupAsyncWithEncrypt, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean restore(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_restore, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    mRemote.transact(TRANSACTION_restoreAsync, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    data.writeInt(encryptFlag);
                    mRemote.transact(TRANSACTION_restoreAsyncWithEncrypt, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (descriptor != null) {
                        data.writeInt(1);
                        descriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_getData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setData(ParcelFileDescriptor descriptor, IEasyBackupRestoreObserver callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (descriptor != null) {
                        data.writeInt(1);
                        descriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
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
