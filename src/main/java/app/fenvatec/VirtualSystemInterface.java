package app.fenvatec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

import keyguard.KeyguardStateChanged;

/**
 * Binder interface of the virtual system (VS assistant) service the launcher binds to with the action
 * com.vivo.privacylauncher.fenvatec.LauncherXSpaceService. Transaction codes follow the declaration
 * order from FIRST_CALL_TRANSACTION; codes and descriptor must match the service side.
 */
public interface VirtualSystemInterface extends IInterface {
    String DESCRIPTOR = "com.vivo.privacylauncher.fenvatec.VirtualSystemInterface";

    /**
     * getKeyguardState is last at +3. A new method goes after it so existing codes keep their
     * meaning.
     */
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
                    // A null binder in the parcel becomes a null callback, and registerCallback
                    // receives it as is.
                    ClientCallback _arg0 = ClientCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isRunning();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, the same encoding the proxy writes for
                    // setRecentsActivityShowing.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRecentsActivityShowing: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true.
                    boolean _arg0 = data.readInt() != 0;
                    setRecentsActivityShowing(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getKeyguardState: {
                    data.enforceInterface(DESCRIPTOR);
                    KeyguardStateChanged _result = getKeyguardState();
                    reply.writeNoException();
                    // The state goes back as a binder, so the caller reaches the live object and
                    // not a copy. A null result is written as a null binder.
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
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                // A null callback is sent as a null binder, and the stub then passes null on.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                BinderCall.send(remote, TRANSACTION_registerCallback, _data);
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return BinderCall.send(remote, TRANSACTION_isRunning, BinderCall.obtain(DESCRIPTOR),
                        BinderCall.BOOLEAN);
            }

            @Override
            public void setRecentsActivityShowing(boolean showing) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(showing ? 1 : 0);
                BinderCall.send(remote, TRANSACTION_setRecentsActivityShowing, _data);
            }

            @Override
            public KeyguardStateChanged getKeyguardState() throws RemoteException {
                // The reply holds a binder (see the stub side), so it is turned back into an
                // interface object, either local or a proxy.
                return BinderCall.send(remote, TRANSACTION_getKeyguardState, BinderCall.obtain(DESCRIPTOR),
                        _reply -> KeyguardStateChanged.Stub.asInterface(_reply.readStrongBinder()));
            }
        }
    }
}
