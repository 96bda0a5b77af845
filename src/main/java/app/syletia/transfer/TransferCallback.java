/*
 * Binder interface through which a transfer's outcome arrives as an action code and a Response.
 * Stub unpacks incoming calls into onTransferResult, and DefaultTransferCallback ignores them.
 */
package app.syletia.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.vipc.databus.request.Response;

public interface TransferCallback extends IInterface {

    void onTransferResult(int action, Response response) throws RemoteException;


    /**
     * Binder-side stub that unmarshals incoming transactions and dispatches them to {@link #onTransferResult}.
     */
    abstract class Stub extends Binder implements TransferCallback {

        public Stub() {
            // Registers this object under the descriptor, so a lookup in the same process gets
            // this object rather than a proxy.
            attachInterface(this, "com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction 1 checks the descriptor and reads the action int, then a presence flag;
            // a nonzero flag means a Response follows in the parcel, and zero gives null.
            if (code == 1) {
                data.enforceInterface("com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
                int action = data.readInt();
                Response response;
                if (data.readInt() != 0) {
                    response = Response.CREATOR.createFromParcel(data);
                } else {
                    response = null;
                }
                this.onTransferResult(action, response);
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                // Answers the standard Binder descriptor query with the same descriptor string
                // used above.
                reply.writeString("com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation that has no binder and ignores every result.
     */
    class DefaultTransferCallback implements TransferCallback {

        public DefaultTransferCallback() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onTransferResult(int action, Response response) throws RemoteException {
        }
    }
}
