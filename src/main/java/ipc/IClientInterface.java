/*
 * Receives three privacy callbacks from another process over Binder. Subclasses of Stub implement
 * the three methods, and onTransact maps each incoming transaction code to one of them. The
 * constructor attaches the Stub under its interface descriptor, so a lookup in the same process
 * gets the object itself. Before dispatching, each numbered call checks the caller's interface
 * token, then writes an empty reply that carries no exception.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientInterface extends IInterface {
    void onPrivacyHidden() throws RemoteException;

    void onPrivacyShown() throws RemoteException;

    void onPrivacyReady() throws RemoteException;

    abstract class Stub extends Binder implements IClientInterface {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same descriptor the
                // constructor attaches.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.privacylauncher.IClientInterface");
                    return true;
                // The codes follow this switch, not the declaration order: 1 is shown, 2 is hidden
                // and 3 is ready.
                case 1: {
                    data.enforceInterface("com.vivo.privacylauncher.IClientInterface");
                    onPrivacyShown();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.privacylauncher.IClientInterface");
                    onPrivacyHidden();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.vivo.privacylauncher.IClientInterface");
                    onPrivacyReady();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            this.attachInterface(this, "com.vivo.privacylauncher.IClientInterface");
        }
    }
}
