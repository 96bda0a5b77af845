package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the system's smart multi-window (small window) service, as the launcher
 * calls it: enable or leave the small window, tell it which package is on top or gone, ask where a
 * component would open, and register the blur and recents-gesture callbacks.
 */
public interface SmartMultiWindowUtil extends IInterface {

    String DESCRIPTOR = "com.vivo.smartmultiwindow.SmartMultiWindowUtil";

    void removePackage(String pkg) throws RemoteException;

    void setTopPackage(String pkg) throws RemoteException;

    void exitSmartMultiWindow() throws RemoteException;

    void enableSmartMultiWindow() throws RemoteException;

    boolean isMultiWindowEnabled() throws RemoteException;

    /**
     * The bounds a small window would open with, for the "component_name" and "mirror_type" in
     * the bundle, as the string form of a rect.
     */
    String getLaunchInfo(Bundle info) throws RemoteException;

    void registerBlurCallback(SmartMultiWindowBlurCallback callback) throws RemoteException;

    void registerRecentsCallback(RecentsGestureMultiWindowCallback callback) throws RemoteException;

    void clearCallbacks() throws RemoteException;

    abstract class Stub extends Binder implements SmartMultiWindowUtil {

        /**
         * Wire contract with the service: each code is FIRST_CALL_TRANSACTION plus a fixed offset,
         * and the proxy and stub must agree. Adding a method at the end keeps the earlier codes.
         */
        static final int TRANSACTION_removePackage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setTopPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_exitSmartMultiWindow = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_enableSmartMultiWindow = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isMultiWindowEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getLaunchInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerBlurCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerRecentsCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_clearCallbacks = IBinder.FIRST_CALL_TRANSACTION + 8;

        /**
         * Attaching lets asInterface return this object directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object is used as is, and a remote one is wrapped in a
         * Proxy.
         */
        public static SmartMultiWindowUtil asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SmartMultiWindowUtil) {
                return (SmartMultiWindowUtil) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check, as the system sends it
            // without one.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder untouched, so no interface token is demanded of
            // them.
            if (code < TRANSACTION_removePackage || code > TRANSACTION_clearCallbacks) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel carrying another interface's token before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_removePackage:
                    removePackage(data.readString());
                    break;
                case TRANSACTION_setTopPackage:
                    setTopPackage(data.readString());
                    break;
                case TRANSACTION_exitSmartMultiWindow:
                    exitSmartMultiWindow();
                    break;
                case TRANSACTION_enableSmartMultiWindow:
                    enableSmartMultiWindow();
                    break;
                case TRANSACTION_isMultiWindowEnabled: {
                    boolean result = isMultiWindowEnabled();
                    reply.writeNoException();
                    // The boolean is sent as an int, 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLaunchInfo: {
                    // A leading 0 means a null bundle, and 1 means a bundle follows. This mirrors
                    // what the proxy writes.
                    Bundle info = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    String result = getLaunchInfo(info);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_registerBlurCallback:
                    // asInterface turns a null binder into a null callback.
                    registerBlurCallback(SmartMultiWindowBlurCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerRecentsCallback:
                    registerRecentsCallback(RecentsGestureMultiWindowCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // The range check above leaves only TRANSACTION_clearCallbacks for this branch.
                default:
                    clearCallbacks();
                    break;
            }
            // Methods without a result all end here with an empty success reply.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements SmartMultiWindowUtil {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token and the argument, makes the call and checks the reply for an
             * exception; the reply is handed back for a result, or null when none is wanted.
             */
            private Parcel call(int code, Object arg, boolean wantReply) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is written in the layout the stub reads. A null argument still
                    // writes its placeholder, chosen by the call code.
                    if (arg instanceof String) {
                        data.writeString((String) arg);
                    } else if (arg instanceof Bundle) {
                        data.writeInt(1);
                        ((Bundle) arg).writeToParcel(data, 0);
                    } else if (arg instanceof IInterface) {
                        data.writeStrongBinder(((IInterface) arg).asBinder());
                    } else if (code == TRANSACTION_getLaunchInfo) {
                        data.writeInt(0);
                    } else if (code == TRANSACTION_registerBlurCallback
                            || code == TRANSACTION_registerRecentsCallback) {
                        // A null callback is sent as a null binder, which the stub turns into a
                        // null callback.
                        data.writeStrongBinder(null);
                    } else if (code == TRANSACTION_removePackage || code == TRANSACTION_setTopPackage) {
                        // A null package name is written explicitly, so the stub's readString
                        // finds a null string.
                        data.writeString(null);
                    }
                    mRemote.transact(code, data, reply, 0);
                    // A remote exception recorded in the reply is rethrown here on the calling
                    // side.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                // The caller owns the returned reply and must recycle it.
                if (wantReply) {
                    return reply;
                }
                reply.recycle();
                return null;
            }

            @Override
            public void removePackage(String pkg) throws RemoteException {
                call(TRANSACTION_removePackage, pkg, false);
            }

            @Override
            public void setTopPackage(String pkg) throws RemoteException {
                call(TRANSACTION_setTopPackage, pkg, false);
            }

            @Override
            public void exitSmartMultiWindow() throws RemoteException {
                call(TRANSACTION_exitSmartMultiWindow, null, false);
            }

            @Override
            public void enableSmartMultiWindow() throws RemoteException {
                call(TRANSACTION_enableSmartMultiWindow, null, false);
            }

            @Override
            public boolean isMultiWindowEnabled() throws RemoteException {
                // The reply comes back positioned after the exception header, at the result.
                Parcel reply = call(TRANSACTION_isMultiWindowEnabled, null, true);
                try {
                    // Any nonzero int counts as true, matching the stub's 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getLaunchInfo(Bundle info) throws RemoteException {
                Parcel reply = call(TRANSACTION_getLaunchInfo, info, true);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerBlurCallback(SmartMultiWindowBlurCallback callback) throws RemoteException {
                call(TRANSACTION_registerBlurCallback, callback, false);
            }

            @Override
            public void registerRecentsCallback(RecentsGestureMultiWindowCallback callback) throws RemoteException {
                call(TRANSACTION_registerRecentsCallback, callback, false);
            }

            @Override
            public void clearCallbacks() throws RemoteException {
                call(TRANSACTION_clearCallbacks, null, false);
            }
        }
    }
}
