/*
 * Defines a binder interface for keyguard and screen events. A Stub is extended by the receiving
 * side, and a Proxy is used by callers. Stub.asInterface returns the local object within the same
 * process or wraps a remote IBinder in a Proxy. Each Proxy method writes the descriptor token and
 * its arguments into a Parcel and transacts with a fixed code. The remote Stub's onTransact checks
 * the token, reads the arguments in the same order and calls the matching method.
 */
package keyguard;

public interface KeyguardStateChanged extends android.os.IInterface {
    void onKeyguardShown() throws android.os.RemoteException;

    void onKeyguardDismissed() throws android.os.RemoteException;

    void onScreenOff() throws android.os.RemoteException;

    void onScreenOn() throws android.os.RemoteException;

    void onUserPresent() throws android.os.RemoteException;

    void onStateChanged(String state, int type) throws android.os.RemoteException;

    /**
     * On the receiving side, a subclass implements the six methods, and onTransact turns incoming
     * codes back into those calls.
     */
    abstract class Stub extends android.os.Binder implements KeyguardStateChanged {
        /**
         * Every Proxy call writes this string as its interface token, and enforceInterface checks
         * it. On a mismatch the stub rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.evmerel.launcher2.keyguardstatechanged.IKeyguardStateChanged";
        /**
         * Codes 1 to 6 each name one method. Proxy and stub must agree on every value, or a call
         * lands on the wrong method.
         */
        static final int TRANSACTION_onKeyguardDismissed = 2;
        static final int TRANSACTION_onKeyguardShown = 1;
        static final int TRANSACTION_onScreenOff = 3;
        static final int TRANSACTION_onScreenOn = 4;
        static final int TRANSACTION_onStateChanged = 6;
        static final int TRANSACTION_onUserPresent = 5;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this object return the
            // stub itself, which asInterface relies on for same-process calls.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a KeyguardStateChanged interface,
         * generating a proxy if needed.
         */
        public static KeyguardStateChanged asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so its methods are called
            // directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)
                    && (iin instanceof KeyguardStateChanged))) {
                return ((KeyguardStateChanged) iin);
            }
            return new Proxy(obj);
        }

        /**
         * Returns the fallback that Proxy calls use when transact returns false. It is null until
         * something assigns Proxy.sDefault.
         */
        public static KeyguardStateChanged getDefaultImpl() {
            return Proxy.sDefault;
        }

        /**
         * The stub is itself the Binder handed to other processes.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,
                android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onKeyguardShown: {
                    // The caller's token is checked before anything else; the same check opens
                    // every case below.
                    data.enforceInterface(descriptor);
                    this.onKeyguardShown();
                    // Writes an empty exception header so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onKeyguardDismissed: {
                    data.enforceInterface(descriptor);
                    this.onKeyguardDismissed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScreenOff: {
                    data.enforceInterface(descriptor);
                    this.onScreenOff();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScreenOn: {
                    data.enforceInterface(descriptor);
                    this.onScreenOn();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUserPresent: {
                    data.enforceInterface(descriptor);
                    this.onUserPresent();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // Reads the string and then the int, matching the order in which
                    // Proxy.onStateChanged writes them.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onStateChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * On the calling side, wraps a remote binder and turns each method into a blocking
         * transaction.
         */
        public static class Proxy implements KeyguardStateChanged {
            /**
             * Shared by all Proxy instances. Assign it to give calls a fallback when the remote
             * binder does not handle a code.
             */
            public static KeyguardStateChanged sDefault;
            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this object.
             */
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onKeyguardShown() throws android.os.RemoteException {
                // Parcels come from a pool. They are returned in the finally block even when
                // transact throws or the fallback returns early.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call two-way: it blocks until the remote onTransact
                    // finishes and the reply is filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onKeyguardShown, _data, _reply, 0);
                    // transact returns false when the remote side does not handle the code. In
                    // that case the default implementation, if set, runs instead and the reply is
                    // never read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onKeyguardShown();
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onKeyguardDismissed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same sequence as onKeyguardShown, but with code 2.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onKeyguardDismissed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onKeyguardDismissed();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onScreenOff() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3 reaches onScreenOff in the remote stub.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onScreenOff, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onScreenOff();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onScreenOn() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 4 reaches onScreenOn in the remote stub.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onScreenOn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onScreenOn();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUserPresent() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 5 reaches onUserPresent in the remote stub.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUserPresent, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUserPresent();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(String state, int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // State and then type are written after the token, in the order the stub reads
                    // them back.
                    _data.writeString(state);
                    _data.writeInt(type);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the original arguments, not the parcel.
                        getDefaultImpl().onStateChanged(state, type);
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
