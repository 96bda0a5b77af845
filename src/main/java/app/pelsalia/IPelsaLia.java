/*
 * Client side of a binder interface: a caller turns an IBinder into an IPelsaLia with asInterface,
 * and each method call is then marshalled into a Parcel and sent as a numbered transaction.
 * PelsaLiaProxy writes the interface descriptor first and the arguments after it, in the order the
 * receiving side must read them, then calls transact and waits for the reply. If the remote side
 * reports the code as unhandled and a default implementation has been stored in sDefaultImpl, the
 * same call is repeated on that object instead. registerCallback hands over an IPelsaLiaCallback
 * binder so the other process can call back into this one.
 */
package app.pelsalia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPelsaLia extends IInterface {

    void setMoodState(boolean enable, int barId) throws RemoteException;

    void registerCallback(IPelsaLiaCallback callback) throws RemoteException;

    void stopMood() throws RemoteException;

    void startMood() throws RemoteException;

    void resetMood() throws RemoteException;

    void setMoodLevel(int level) throws RemoteException;

    void refreshMood() throws RemoteException;

    public static abstract class PelsaLiaStub extends Binder implements IPelsaLia {
        public PelsaLiaStub() {

        }

        /**
         * Returns null for a null binder. If the binder holds a local object registered under the
         * descriptor that implements IPelsaLia, that object is returned directly, so same-process
         * calls skip marshalling. Otherwise the binder is wrapped in a new PelsaLiaProxy on every
         * call.
         */
        public static IPelsaLia asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.vivo.pelsalia.IPelsaLia");
            if (iin != null && iin instanceof IPelsaLia) {
                return (IPelsaLia) iin;
            }
            return new PelsaLiaProxy(binder);
        }

        /**
         * Fallback shared by every proxy method; it stays null until some code assigns
         * PelsaLiaProxy.sDefaultImpl.
         */
        public static IPelsaLia getDefaultImpl() {
            return PelsaLiaProxy.sDefaultImpl;
        }

        public static class PelsaLiaProxy implements IPelsaLia {

            /**
             * Static, so one fallback serves all proxies; it is consulted only when transact
             * returns false.
             */
            public static IPelsaLia sDefaultImpl;

            /**
             * Handle to the remote object that every transaction goes through; asBinder returns it
             * as well.
             */
            public IBinder remote;

            @Override
            public void registerCallback(IPelsaLiaCallback callback) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block
                // even when transact or readException throws, so neither may be used after the
                // method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // A null callback is sent as a null binder rather than being rejected.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Transaction code 1 with flags 0, so the call blocks until the reply parcel
                    // is filled.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // On success, or when no default exists, readException rethrows any exception
                    // the remote side wrote into the reply. Only a false status with a default set
                    // delegates locally, and the reply is then left unread.
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public PelsaLiaProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void startMood() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // Code 6; no arguments follow the descriptor.
                    boolean _status = this.remote.transact(6, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().startMood();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopMood() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // Code 5, same pattern as startMood.
                    boolean _status = this.remote.transact(5, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().stopMood();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetMood() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // Code 7.
                    boolean _status = this.remote.transact(7, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().resetMood();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMoodLevel(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // level is the single int argument after the descriptor, sent on code 8.
                    _data.writeInt(level);
                    boolean _status = this.remote.transact(8, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().setMoodLevel(level);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshMood() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // Code 3.
                    boolean _status = this.remote.transact(3, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().refreshMood();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMoodState(boolean enable, int barId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.pelsalia.IPelsaLia");
                    // Booleans travel as ints, true as 1 and false as 0, followed by barId. For
                    // example, setMoodState(true, 4) sends 1 then 4 on code 2, and the receiver
                    // must read them in that order.
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeInt(barId);
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (_status || PelsaLiaStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PelsaLiaStub.getDefaultImpl().setMoodState(enable, barId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
