package app.fenvatec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import keyguard.KeyguardStateChanged;

/**
 * Binder interface of the virtual system (VS assistant) service the launcher binds to with the action
 * com.vivo.privacylauncher.fenvatec.LauncherXSpaceService. Transaction codes follow the declaration
 * order from FIRST_CALL_TRANSACTION; codes and descriptor must match the service side.
 */
public interface VirtualSystemInterface extends IInterface {
    String DESCRIPTOR = "com.vivo.privacylauncher.fenvatec.VirtualSystemInterface";

    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_setRecentsActivityShowing = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getKeyguardState = IBinder.FIRST_CALL_TRANSACTION + 3;

    void registerCallback(ClientCallback callback) throws RemoteException;

    boolean isRunning() throws RemoteException;

    void setRecentsActivityShowing(boolean showing) throws RemoteException;

    KeyguardStateChanged getKeyguardState() throws RemoteException;

    /** Local side: receives the calls and hands them to the methods above. */
    abstract class Stub extends Binder implements VirtualSystemInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a proxy otherwise.
         */
        public static VirtualSystemInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VirtualSystemInterface) {
                return (VirtualSystemInterface) local;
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
                    ClientCallback _arg0 = ClientCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRecentsActivityShowing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setRecentsActivityShowing(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getKeyguardState: {
                    data.enforceInterface(DESCRIPTOR);
                    KeyguardStateChanged _result = getKeyguardState();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote side: writes each call into a parcel and sends it over the binder. */
        private static class Proxy implements VirtualSystemInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(ClientCallback callback) throws RemoteException {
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
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRecentsActivityShowing(boolean showing) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(showing ? 1 : 0);
                    remote.transact(TRANSACTION_setRecentsActivityShowing, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public KeyguardStateChanged getKeyguardState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getKeyguardState, _data, _reply, 0);
                    _reply.readException();
                    return KeyguardStateChanged.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
