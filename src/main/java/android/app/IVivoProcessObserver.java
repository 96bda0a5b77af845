/*
 * Defines a Binder interface for process lifecycle callbacks: foreground activity and service
 * changes, process death and process creation. Stub is the receiving side, where onTransact checks
 * the interface token, reads each call's arguments in the same order Proxy writes them and calls
 * the abstract method. Proxy is the sending side, packing arguments into a Parcel and sending it
 * one-way, so callers neither wait for nor receive a reply. asInterface chooses between a
 * same-process object and a Proxy, and Default supplies empty callbacks.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface {
    String DESCRIPTOR = "android.app.IVivoProcessObserver";

    /**
     * The values are distinct powers of two, so ORing them keeps each bit apart: TYPE_ACTIVITY |
     * TYPE_DIE gives 5.
     */
    int TYPE_ACTIVITY = 1;
    int TYPE_SERVICE = 2;
    int TYPE_DIE = 4;
    int TYPE_CREATED = 8;

    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities,
            String processName, String packageName, ComponentName cn) throws RemoteException;

    void onProcessDied(int pid, int uid, String processName, String packageName)
            throws RemoteException;

    void onProcessCreated(int pid, int uid, String processName, String packageName)
            throws RemoteException;

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes,
            String processName, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IVivoProcessObserver {
        /**
         * Proxy and onTransact must use the same code for each call; this numbering, not the
         * declaration order above, is what both sides share.
         */
        static final int TRANSACTION_onForegroundActivitiesChanged = 1;
        static final int TRANSACTION_onForegroundServicesChanged = 2;
        static final int TRANSACTION_onProcessDied = 3;
        static final int TRANSACTION_onProcessCreated = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVivoProcessObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit avoids any parceling; otherwise the remote binder is wrapped in a new
            // Proxy on each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVivoProcessObserver) {
                return (IVivoProcessObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code the stub only writes its descriptor to the reply and reports the
            // transaction handled.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_onForegroundActivitiesChanged:
                        // enforceInterface rejects a parcel whose token is not DESCRIPTOR before
                        // any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the exact order Proxy writes them: pid, uid, a
                        // boolean as an int where nonzero is true, two strings, then a flag of 1
                        // followed by the ComponentName, or 0 for null.
                        onForegroundActivitiesChanged(data.readInt(), data.readInt(), data.readInt() != 0,
                                data.readString(), data.readString(),
                                data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
                        return true;
                    case TRANSACTION_onForegroundServicesChanged:
                        data.enforceInterface(DESCRIPTOR);
                        onForegroundServicesChanged(data.readInt(), data.readInt(), data.readInt(),
                                data.readString(), data.readString());
                        return true;
                    case TRANSACTION_onProcessDied:
                        data.enforceInterface(DESCRIPTOR);
                        onProcessDied(data.readInt(), data.readInt(), data.readString(), data.readString());
                        return true;
                    case TRANSACTION_onProcessCreated:
                        data.enforceInterface(DESCRIPTOR);
                        onProcessCreated(data.readInt(), data.readInt(), data.readString(), data.readString());
                        return true;
                }
                // Codes not handled here fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only one default may ever be set: once one is set any further call throws, even with
         * null, while a first call with null returns false and sets nothing.
         */
        public static boolean setDefaultImpl(IVivoProcessObserver impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVivoProcessObserver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements IVivoProcessObserver {
            /**
             * Shared fallback that every Proxy calls when transact returns false; it is set
             * through setDefaultImpl.
             */
            public static IVivoProcessObserver sDefaultImpl;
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
            public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities,
                    String processName, String packageName, ComponentName cn) throws RemoteException {
                // The pooled parcel is recycled in finally, so it goes back to the pool even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeInt(foregroundActivities ? 1 : 0);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    // A leading 1 or 0 tells onTransact whether a ComponentName follows.
                    if (cn != null) {
                        _data.writeInt(1);
                        cn.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply parcel makes the call return without waiting
                    // for the receiver; a false result passes the same arguments to the default
                    // implementation, if one is set.
                    boolean _status = mRemote.transact(TRANSACTION_onForegroundActivitiesChanged, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onForegroundActivitiesChanged(pid, uid, foregroundActivities,
                                processName, packageName, cn);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessDied(int pid, int uid, String processName, String packageName) throws RemoteException {
                // Uses the same parcel layout as onProcessCreated; only the transaction code tells
                // the two calls apart.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(TRANSACTION_onProcessDied, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcessDied(pid, uid, processName, packageName);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessCreated(int pid, int uid, String processName, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(TRANSACTION_onProcessCreated, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcessCreated(pid, uid, processName, packageName);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onForegroundServicesChanged(int pid, int uid, int serviceTypes,
                    String processName, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    // serviceTypes is sent as a plain int, unlike the 1/0 boolean encoding in
                    // onForegroundActivitiesChanged.
                    _data.writeInt(serviceTypes);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(TRANSACTION_onForegroundServicesChanged, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onForegroundServicesChanged(pid, uid, serviceTypes,
                                processName, packageName);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implementation whose callbacks do nothing and whose asBinder returns null; it can be
     * installed as the fallback through setDefaultImpl.
     */
    class Default implements IVivoProcessObserver {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities,
                String processName, String packageName, ComponentName cn) throws RemoteException {
        }

        @Override
        public void onProcessDied(int pid, int uid, String processName, String packageName) throws RemoteException {
        }

        @Override
        public void onProcessCreated(int pid, int uid, String processName, String packageName) throws RemoteException {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes,
                String processName, String packageName) throws RemoteException {
        }
    }
}
