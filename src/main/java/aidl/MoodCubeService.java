package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the mood cube (the theme panel app, com.vivo.pelsalia) that the launcher binds to.
 * Transaction codes follow the declaration order from FIRST_CALL_TRANSACTION, as the AIDL tool
 * numbers them; codes and descriptor must match the service side.
 */
public interface MoodCubeService extends IInterface {
    String DESCRIPTOR = "com.vivo.pelsalia.MoodCubeService";

    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_setDesktopInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_openSystemPanel = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_onLauncherResumed = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_onWeatherAppInstalled = IBinder.FIRST_CALL_TRANSACTION + 6;

    void registerCallback(MoodCubeCallback callback) throws RemoteException;

    void open(int entrance) throws RemoteException;

    void setDesktopInfo(boolean hasDoubleDesktop, int desktopIndex) throws RemoteException;

    void openSystemPanel() throws RemoteException;

    void close() throws RemoteException;

    void onLauncherResumed() throws RemoteException;

    void onWeatherAppInstalled() throws RemoteException;

    /** Local side: receives the calls and hands them to the methods above. */
    abstract class Stub extends Binder implements MoodCubeService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a proxy otherwise.
         */
        public static MoodCubeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MoodCubeService) {
                return (MoodCubeService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    MoodCubeCallback _arg0 = MoodCubeCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    open(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDesktopInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    int _arg1 = data.readInt();
                    setDesktopInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openSystemPanel: {
                    data.enforceInterface(DESCRIPTOR);
                    openSystemPanel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLauncherResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    onLauncherResumed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWeatherAppInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    onWeatherAppInstalled();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote side: writes each call into a parcel and sends it over the binder. */
        private static class Proxy implements MoodCubeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(MoodCubeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void open(int entrance) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(entrance);
                    remote.transact(TRANSACTION_open, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDesktopInfo(boolean hasDoubleDesktop, int desktopIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(hasDoubleDesktop ? 1 : 0);
                    _data.writeInt(desktopIndex);
                    remote.transact(TRANSACTION_setDesktopInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openSystemPanel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_openSystemPanel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLauncherResumed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onLauncherResumed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onWeatherAppInstalled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onWeatherAppInstalled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
