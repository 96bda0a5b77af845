package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * Asked by the smart multi-window service whether the launcher's recents gesture can animate the
 * change into a small window, and told when the freeform window has been shown.
 */
public interface RecentsGestureMultiWindowCallback extends IInterface {

    String DESCRIPTOR = "com.vivo.smartmultiwindow.RecentsGestureMultiWindowCallback";

    boolean isSupportTransitionAnim() throws RemoteException;

    void notifyFreeformShowed() throws RemoteException;

    abstract class Stub extends Binder implements RecentsGestureMultiWindowCallback {

        /**
         * These codes are the wire contract with the service, and both sides must number the
         * methods the same way.
         */
        static final int TRANSACTION_isSupportTransitionAnim = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyFreeformShowed = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Attaching lets asInterface in the same process return this object directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object is returned as is, and only a remote one is
         * wrapped in a Proxy.
         */
        public static RecentsGestureMultiWindowCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RecentsGestureMultiWindowCallback) {
                return (RecentsGestureMultiWindowCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The system's descriptor query, answered without checking the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isSupportTransitionAnim: {
                    // Rejects a parcel whose token is not this interface before any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isSupportTransitionAnim();
                    reply.writeNoException();
                    // The boolean is sent as an int, 1 or 0, which the proxy reads back.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyFreeformShowed:
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyFreeformShowed();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RecentsGestureMultiWindowCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isSupportTransitionAnim() throws RemoteException {
                // Sends only the interface token, since this call takes no arguments.
                return BinderCall.send(mRemote, TRANSACTION_isSupportTransitionAnim, BinderCall.obtain(DESCRIPTOR),
                        BinderCall.BOOLEAN);
            }

            @Override
            public void notifyFreeformShowed() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_notifyFreeformShowed, BinderCall.obtain(DESCRIPTOR));
            }
        }
    }
}
