/*
 * Provides the receiving side of a Binder callback that reports progress as an int and a result as
 * a Uri; subclasses of Stub implement the two methods, and onTransact unmarshals incoming calls
 * into them.
 */
package app.transfer;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageProgress extends IInterface {
    void reportProgress(int progress) throws RemoteException;

    void reportUri(Uri uri) throws RemoteException;

    public static abstract class Stub extends Binder implements IPackageProgress {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, "com.evmerel.launcher2.transfer.pack.IPackageProgress");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    // Code 1 carries one int for reportProgress, and code 2 carries a presence
                    // flag followed by the Uri for reportUri. The interface query code answers
                    // with the descriptor, and any other code goes to Binder's default handling.
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("com.evmerel.launcher2.transfer.pack.IPackageProgress");
                    return true;
                }
                data.enforceInterface("com.evmerel.launcher2.transfer.pack.IPackageProgress");
                // A flag of 0 delivers null; any other value means a Uri follows in the parcel.
                reportUri(data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.evmerel.launcher2.transfer.pack.IPackageProgress");
            reportProgress(data.readInt());
            reply.writeNoException();
            return true;
        }
    }
}
