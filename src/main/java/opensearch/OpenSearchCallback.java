package opensearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the global search service calls back with search results; the client passes
 * its stub to OpenSearchService.registerCallback.
 */
public interface OpenSearchCallback extends IInterface {
    void onSearchServerComplete(boolean success, String keyword, String triggerPackageName, String resType, String result, int errorCode) throws RemoteException;

    void onSearchComplete(boolean success, String keyword, String triggerPackageName, String targetPackage, String result, int errorCode) throws RemoteException;

    void onPackageSearchResult(boolean success, String keyword, String triggerPackageName, String result, int errorCode) throws RemoteException;

    void onModuleSearchResult(boolean success, String keyword, int moduleType, String result, int errorCode) throws RemoteException;

    void onSearchCompleteByType(boolean success, String keyword, String triggerPackageName, int moduleType, String result, int errorCode) throws RemoteException;

    /**
     * Binder base for the callback; the service's transactions are unpacked in onTransact and
     * handed to the methods above, in declaration order from code 1.
     */
    public static abstract class OpenSearchCallbackStub extends Binder implements OpenSearchCallback {
        /**
         * Must equal the token the caller writes. Otherwise enforceInterface rejects every
         * transaction.
         */
        public static final String DESCRIPTOR = "com.vivo.globalsearch.openinterface.IOpenSearchCallback";

        public OpenSearchCallbackStub() {
            // Lets queryLocalInterface return this object itself to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query every binder answers.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Values are read in the order the caller writes them: the flag as an int, then
                // the strings, then the error code last. Reordering parameters shifts every value.
                case 1: {
                    // Throws a SecurityException when the interface token does not match.
                    data.enforceInterface(DESCRIPTOR);
                    onSearchServerComplete(data.readInt() != 0, data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onSearchComplete(data.readInt() != 0, data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    onPackageSearchResult(data.readInt() != 0, data.readString(), data.readString(),
                            data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Here moduleType is the third value, between the keyword and the result.
                    onModuleSearchResult(data.readInt() != 0, data.readString(), data.readInt(),
                            data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    onSearchCompleteByType(data.readInt() != 0, data.readString(), data.readString(),
                            data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 5 go to Binder, which handles the system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
