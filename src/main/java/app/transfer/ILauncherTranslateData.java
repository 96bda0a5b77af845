/*
 * Defines a Binder interface for moving launcher restore data between processes, with a Stub that
 * resolves an IBinder into an implementation and a Proxy that marshals each call. Each Proxy
 * method obtains two Parcels and writes the interface descriptor and any arguments. It then
 * transacts with a fixed code (1 registerCallback, 2 write, 3 start, 4 cancel, 5 getDataSize, 6
 * writeFinish, 7 notifyFinish), reads any remote exception from the reply, and recycles both
 * Parcels in finally. When transact returns false and a static default implementation is set, the
 * call goes to that implementation instead.
 */
package app.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherTranslateData extends IInterface {
    void cancel() throws RemoteException;

    long getDataSize() throws RemoteException;

    void registerCallback(IPackageProgress callback) throws RemoteException;

    void start() throws RemoteException;

    void write(byte[] data, int offset, int size) throws RemoteException;

    /**
     * The launcher has written all restored data through write(); the service may apply it.
     */
    void writeFinish() throws RemoteException;

    /**
     * The restored package is installed and the layout loaded; the service may finish its restore.
     */
    void notifyFinish() throws RemoteException;

    public static abstract class Stub extends Binder implements ILauncherTranslateData {
        public Stub() {
        }

        /**
         * Returns null for a null binder. When the binder holds a local object of this interface,
         * that object is returned and calls skip marshalling; otherwise the binder is wrapped in a
         * new Proxy that sends transactions.
         */
        public static ILauncherTranslateData asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(
                    "com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
            if (localInterface == null || !(localInterface instanceof ILauncherTranslateData)) {
                return new Proxy(obj);
            }
            return (ILauncherTranslateData) localInterface;
        }

        public static ILauncherTranslateData getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static class Proxy implements ILauncherTranslateData {
            /**
             * Static and shared by every Proxy: the fallback used when transact reports that the
             * remote did not handle a code. Null means there is no fallback.
             */
            public static ILauncherTranslateData defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public long getDataSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    if (!this.remote.transact(
                            5, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // Returning from inside try still runs finally, so both Parcels are
                        // recycled on the fallback path too.
                        return Stub.getDefaultImpl().getDataSize();
                    }
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    // Sends code 4 with no arguments; even this void call reads the reply's
                    // exception status, so an exception written by the remote side is thrown here.
                    if (!this.remote.transact(4, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancel();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    // Same pattern as cancel, with code 3.
                    if (!this.remote.transact(3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void writeFinish() throws RemoteException {
                transactNoArgs(6);
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void notifyFinish() throws RemoteException {
                transactNoArgs(7);
            }

            /**
             * Sends a call without arguments: 6 writeFinish, 7 notifyFinish, numbered after the
             * five calls above. A remote that does not handle the code falls back to defaultImpl.
             */
            private void transactNoArgs(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    if (!this.remote.transact(code, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // Only codes 6 and 7 are passed in, so any code other than 6 maps to
                        // notifyFinish.
                        if (code == 6) {
                            Stub.getDefaultImpl().writeFinish();
                        } else {
                            Stub.getDefaultImpl().notifyFinish();
                        }
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so the object can be handed
                // back to asInterface or passed in another transaction.
                return this.remote;
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void registerCallback(IPackageProgress callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder binder = null;
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    // A null callback is sent as a null binder. Otherwise the callback's binder is
                    // written, so the other process can call reportProgress and reportUri back
                    // through it.
                    _data.writeStrongBinder(binder);
                    if (!this.remote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(callback);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
            public void write(byte[] data, int offset, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.launcher2.transfer.pack.ILauncherTranslateData");
                    // writeByteArray sends the whole array with its length, and offset and size
                    // follow as separate ints, so the receiver gets the full buffer and must apply
                    // the slice itself. For an 8192-byte array with offset 0 and size 100, all
                    // 8192 bytes cross the binder.
                    _data.writeByteArray(data);
                    _data.writeInt(offset);
                    _data.writeInt(size);
                    if (!this.remote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().write(data, offset, size);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
