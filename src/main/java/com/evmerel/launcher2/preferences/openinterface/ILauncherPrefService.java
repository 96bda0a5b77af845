/*
 * Defines a binder interface through which another process reads and writes per-component boolean
 * preferences, fetches a preference snapshot and a layout string, and registers package names.
 * Stub is the service side: it dispatches incoming transaction codes to the abstract methods.
 * Proxy is the client side: it writes arguments into a Parcel in a fixed order, sends them
 * synchronously, and reads back a status word and then the result. Both sides must agree on the
 * descriptor, the transaction numbers and the argument order. Default returns false or null from
 * every method.
 */
package com.evmerel.launcher2.preferences.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILauncherPrefService extends IInterface {
    /**
     * Every Proxy call writes this string as the interface token, and each Stub case checks it
     * with enforceInterface, so both processes must carry the identical value; attachInterface and
     * queryLocalInterface also use it as the lookup key.
     */
    String DESCRIPTOR = "com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService";

    abstract class Stub extends Binder implements ILauncherPrefService {
        /**
         * Proxy passes these numbers as literals 1 to 5 rather than through the constants, so a
         * renumbering must change both Proxy and the switch in onTransact.
         */
        static final int TRANSACTION_getLayoutCountParam = 5;
        static final int TRANSACTION_getSearchSharedPref = 3;
        static final int TRANSACTION_getValueByKey = 1;
        static final int TRANSACTION_setPackageNames = 4;
        static final int TRANSACTION_setValueByKey = 2;

        /**
         * Client-side marshaller; transact is called with flags 0, so each call blocks until the
         * service writes its reply.
         */
        public static class Proxy implements ILauncherPrefService {
            /**
             * Process-wide fallback used only when transact reports the code was not handled; it
             * is assigned once through Stub.setDefaultImpl.
             */
            public static ILauncherPrefService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ILauncherPrefService.DESCRIPTOR;
            }

            /**
             * Writes token, three strings and the flag as an int (true becomes 1); a nonzero int
             * in the reply decodes back to true.
             */
            public boolean getValueByKey(String packageName, String className, String key, boolean defaultValue) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherPrefService.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeString(key);
                    data.writeInt(defaultValue ? 1 : 0);
                    // The fallback is taken only when transact returns false and a default
                    // implementation was installed; otherwise the reply is read as normal.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getValueByKey(packageName, className, key, defaultValue);
                    }
                    // The service writes a status word before the result, so readException must
                    // run first; it rethrows any exception the service recorded.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The binder is written before the strings because the Stub's case 2 reads it with
             * readStrongBinder before reading anything else.
             */
            public boolean setValueByKey(IBinder binder, String packageName, String className, String key, boolean value) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherPrefService.DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeString(key);
                    data.writeInt(value ? 1 : 0);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setValueByKey(binder, packageName, className, key, value);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The returned string is whatever the service wrote and can be null, since readString
             * yields null for a written null.
             */
            public String getSearchSharedPref(String packageName, String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherPrefService.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSearchSharedPref(packageName, className);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The list goes out with writeStringList and is read back on the service side with
             * createStringArrayList, so the two calls must stay paired.
             */
            public boolean setPackageNames(String packageName, String className, List<String> packageNames, int flags) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherPrefService.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeStringList(packageNames);
                    data.writeInt(flags);
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setPackageNames(packageName, className, packageNames, flags);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as getSearchSharedPref: token, two strings, then a status word and one
             * string in the reply.
             */
            public String getLayoutCountParam(String packageName, String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherPrefService.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLayoutCountParam(packageName, className);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered with the descriptor before any enforceInterface check, so it
            // needs no interface token in the data.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Arguments are read in the same order the Proxy wrote them; Java evaluates call
            // arguments left to right, so the first readString fills the first parameter.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    boolean valueByKey = getValueByKey(data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                    // writeNoException precedes the result so that the Proxy's readException
                    // followed by readInt lines up with this layout.
                    reply.writeNoException();
                    reply.writeInt(valueByKey ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean setValueResult = setValueByKey(data.readStrongBinder(), data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(setValueResult ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String searchSharedPref = getSearchSharedPref(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(searchSharedPref);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    boolean packageNames = setPackageNames(data.readString(), data.readString(), data.createStringArrayList(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(packageNames ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String layoutCountParam = getLayoutCountParam(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(layoutCountParam);
                    return true;
                default:
                    // Codes outside 1 to 5 go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A null binder gives null; a binder living in this process returns its attached Stub
         * directly, with no marshalling; any other binder is wrapped in a new Proxy.
         */
        public static ILauncherPrefService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ILauncherPrefService)) {
                return new Proxy(binder);
            }
            return (ILauncherPrefService) localInterface;
        }

        /**
         * A second install throws even when the argument would be null, but passing null while
         * nothing is set returns false and leaves the slot free.
         */
        public static boolean setDefaultImpl(ILauncherPrefService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ILauncherPrefService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Attaching itself lets queryLocalInterface in asInterface return this object to callers
         * in the same process.
         */
        public Stub() {
            attachInterface(this, ILauncherPrefService.DESCRIPTOR);
        }

        @Override
        // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }

    String getLayoutCountParam(String packageName, String className) throws RemoteException;

    String getSearchSharedPref(String packageName, String className) throws RemoteException;

    boolean getValueByKey(String packageName, String className, String key, boolean defaultValue) throws RemoteException;

    boolean setPackageNames(String packageName, String className, List<String> packageNames, int flags) throws RemoteException;

    boolean setValueByKey(IBinder binder, String packageName, String className, String key, boolean value) throws RemoteException;

    /**
     * No-op implementation: boolean methods return false and string methods return null, with no
     * binder behind it.
     */
    public static class Default implements ILauncherPrefService {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean getValueByKey(String packageName, String className, String key, boolean defaultValue) throws RemoteException {
            return false;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean setValueByKey(IBinder binder, String packageName, String className, String key, boolean value) throws RemoteException {
            return false;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public String getSearchSharedPref(String packageName, String className) throws RemoteException {
            return null;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean setPackageNames(String packageName, String className, List<String> packageNames, int flags) throws RemoteException {
            return false;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public String getLayoutCountParam(String packageName, String className) throws RemoteException {
            return null;
        }
    }
}
