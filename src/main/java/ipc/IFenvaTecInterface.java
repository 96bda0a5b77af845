/*
 * Client side of a Binder service with four calls. asInterface turns an IBinder into either the
 * in-process implementation or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a pooled Parcel, sends it with a fixed transaction code, and then reads the
 * reply. If transact returns false and a static default implementation has been set, the call goes
 * to that implementation instead. Both Parcels are recycled in a finally block, so they go back to
 * the pool even when the remote side throws.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import keyguard.KeyguardStateChanged;

/**
 * Transaction codes are 1 registerClient, 2 isEnabled, 4 getFenvaTecBinder and 5 setEnabled.
 * They must match the remote implementation.
 */
public interface IFenvaTecInterface extends IInterface {

    boolean isEnabled() throws RemoteException;

    KeyguardStateChanged getFenvaTecBinder() throws RemoteException;

    void registerClient(IClientInterface client) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements IFenvaTecInterface{

        /**
         * Returns the static fallback held in Proxy, which stays null until something assigns it.
         */
        public static IFenvaTecInterface getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static IFenvaTecInterface asInterface(IBinder obj) {
            // A null binder gives a null interface, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // The lookup is non-null only when the binder lives in this process and was attached
            // under this descriptor; its methods are then called directly, with no parceling.
            IInterface iin = obj.queryLocalInterface("com.vivo.privacylauncher.IFenvaTecInterface");
            if (((iin != null) && (iin instanceof IFenvaTecInterface))) {
                return ((IFenvaTecInterface) iin);
            }
            // Otherwise every call is marshalled through transact on the remote binder.
            return new Proxy(obj);
        }

        public static class Proxy implements IFenvaTecInterface {

            /**
             * Binder that every transaction is sent to; asBinder returns it.
             */
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            /**
             * Fallback used only when transact returns false; it is shared by all Proxy instances.
             */
            public static IFenvaTecInterface defaultImpl;

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.vivo.privacylauncher.IFenvaTecInterface");
                    // Code 2 must match the remote side's handler for isEnabled.
                    boolean _status = remote.transact(2, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isEnabled();
                    }
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    _reply.readException();
                    // The remote boolean arrives as an int: 1 gives true, 0 gives false, and any
                    // nonzero value counts as true.
                    _result = _reply.readInt()!=0;
                } finally {
                    // The finally block also runs on the early return to the default
                    // implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public KeyguardStateChanged getFenvaTecBinder() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                KeyguardStateChanged _result;
                try {
                    _data.writeInterfaceToken("com.vivo.privacylauncher.IFenvaTecInterface");
                    // Code 4 is not used by any other method here.
                    boolean _status = remote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getFenvaTecBinder();
                    }
                    _reply.readException();
                    // The returned strong binder is wrapped by that type's own asInterface.
                    _result = KeyguardStateChanged.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerClient(IClientInterface client) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.privacylauncher.IFenvaTecInterface");
                    // A null client is sent as a null binder rather than being rejected here.
                    _data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
                    // Code 1 must match the remote handler for registerClient.
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerClient(client);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.privacylauncher.IFenvaTecInterface");
                    // Encodes the flag as 1 or 0, the same convention that isEnabled decodes.
                    _data.writeInt(enabled?1:0);
                    // Code 5 must match the remote handler for setEnabled.
                    boolean _status = remote.transact(5, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabled(enabled);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
