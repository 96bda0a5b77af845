package app.fenvatec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BinderCall;

/**
 * Callback the launcher registers with the virtual system service; the service calls it to drive the
 * launcher's side of the enter and exit animations and when its own state was reset after an error.
 */
public interface ClientCallback extends IInterface {
    /**
     * Every stub call checks this string through enforceInterface, and every proxy call passes it
     * to BinderCall.obtain. It must equal the service side's string, or each call is rejected.
     */
    String DESCRIPTOR = "com.vivo.privacylauncher.fenvatec.ClientCallback";

    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Reordering or inserting a
     * method shifts codes that the other side still uses.
     */
    int TRANSACTION_onPlayAnimStep3 = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_onStartIconScaleAnim = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onResetStateWhenException = IBinder.FIRST_CALL_TRANSACTION + 2;

    void onPlayAnimStep3() throws RemoteException;

    void onStartIconScaleAnim() throws RemoteException;

    void onResetStateWhenException() throws RemoteException;

    /** Local side: receives the calls and hands them to the methods above. */
    abstract class Stub extends Binder implements ClientCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a proxy otherwise.
         */
        public static ClientCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder in this process is used directly and skips parceling. A binder that answers
            // this descriptor with another interface type still gets a proxy.
            if (local instanceof ClientCallback) {
                return (ClientCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The platform's descriptor query is answered before any code is checked, and it needs
            // no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onPlayAnimStep3: {
                    // enforceInterface throws SecurityException when the parcel was written for
                    // another descriptor, so a mismatched caller never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    onPlayAnimStep3();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartIconScaleAnim: {
                    data.enforceInterface(DESCRIPTOR);
                    onStartIconScaleAnim();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResetStateWhenException: {
                    data.enforceInterface(DESCRIPTOR);
                    onResetStateWhenException();
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder, which handles the platform's own codes and returns
                // false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote side: writes each call into a parcel and sends it over the binder. */
        private static class Proxy implements ClientCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPlayAnimStep3() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_onPlayAnimStep3, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onStartIconScaleAnim() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_onStartIconScaleAnim, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onResetStateWhenException() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_onResetStateWhenException, BinderCall.obtain(DESCRIPTOR));
            }
        }
    }
}
