/*
 * Defines the remote search service contract and the client-side binder marshalling for it.
 * asInterface turns the binder received on connection into either the local implementation or an
 * OpenSearchServiceProxy. Each proxy method writes the interface token and its arguments into a
 * request parcel, sends it with a fixed transaction code, and reads any remote exception and then
 * the result from the reply. When transact reports the call was not handled and a static default
 * implementation is set, the proxy forwards the call to that implementation instead.
 */
package opensearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method becomes one binder transaction in the proxy, and each declares RemoteException
 * because the call crosses into another process that can fail or die.
 */
public interface OpenSearchService extends IInterface {
    boolean addGlobalSearchData(String str, String str2) throws RemoteException;

    boolean addSearchData(String str, int i, String str2) throws RemoteException;

    boolean addSearchList(String str, int i, List list) throws RemoteException;

    boolean deleteAllSearchData(String str, int i) throws RemoteException;

    void registerCallback(OpenSearchCallback openSearchCallback) throws RemoteException;

    void registerPackage(String str) throws RemoteException;

    void startSearch(String str, String str2, int i, String[] strArr, String[] strArr2, String str3) throws RemoteException;

    void unregisterCallback(OpenSearchCallback openSearchCallback) throws RemoteException;

    void unregisterPackage(String str) throws RemoteException;

    /**
     * Serves here as the holder of the proxy class and the static helpers asInterface and
     * getDefaultImpl.
     */
    public static abstract class OpenSearchServiceStub extends Binder implements OpenSearchService {
        /**
         * Wraps the remote binder given by asInterface and marshals each call; apart from the
         * static sDefaultImpl fallback it keeps no other state.
         */
        public static class OpenSearchServiceProxy implements OpenSearchService {
            /**
             * Fallback implementation used when transact returns false, read through
             * getDefaultImpl.
             */
            public static OpenSearchService sDefaultImpl;
            public IBinder remote;

            public OpenSearchServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // opensearch.OpenSearchService
            public void registerPackage(String packageName) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in finally, so they are
                // returned even when transact or readException throws; every method below follows
                // the same pattern.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side checks, and arguments
                    // must be written in the order it reads them. Codes such as 17 here must equal
                    // the remote side's code for this method, or the call reaches the wrong
                    // handler.
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    // transact returning true means the call went through, and readException then
                    // rethrows any exception the service wrote into the reply. The call is
                    // delegated only when transact returns false and a default implementation
                    // exists.
                    if (this.remote.transact(17, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                    } else {
                        OpenSearchServiceStub.getDefaultImpl().registerPackage(packageName);
                    }
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public void unregisterPackage(String packageName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    // Same layout as registerPackage, sent under code 18.
                    if (this.remote.transact(18, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                    } else {
                        OpenSearchServiceStub.getDefaultImpl().unregisterPackage(packageName);
                    }
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public void registerCallback(OpenSearchCallback openSearchCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                IBinder iBinder = null;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    // A null callback is sent as a null binder; otherwise its binder object is
                    // written so the service can call back into this process.
                    if (openSearchCallback != null) {
                        iBinder = openSearchCallback.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder);
                    if (this.remote.transact(1, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                    } else {
                        OpenSearchServiceStub.getDefaultImpl().registerCallback(openSearchCallback);
                    }
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public void unregisterCallback(OpenSearchCallback openSearchCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                IBinder iBinder = null;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    if (openSearchCallback != null) {
                        iBinder = openSearchCallback.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder);
                    // Uses code 2 and sends the same callback binder that registerCallback sent,
                    // so the service can match and remove it.
                    if (this.remote.transact(2, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                    } else {
                        OpenSearchServiceStub.getDefaultImpl().unregisterCallback(openSearchCallback);
                    }
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public boolean addSearchData(String packageName, int searchType, String searchData) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean z = false;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    // Written in the order package, type, data; the service must read them in that
                    // order.
                    parcel.writeInt(searchType);
                    parcel.writeString(searchData);
                    if (this.remote.transact(9, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                        // The boolean comes back as an int: any nonzero value gives true and 0
                        // gives false. The delete, list and global add methods below decode their
                        // results the same way.
                        if (parcel2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    boolean addSearchData = OpenSearchServiceStub.getDefaultImpl().addSearchData(packageName, searchType, searchData);
                    return addSearchData;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public boolean deleteAllSearchData(String packageName, int searchType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean z = false;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    parcel.writeInt(searchType);
                    // Sends only the package and type, under code 15, and returns the service's
                    // answer about the delete.
                    if (this.remote.transact(15, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                        if (parcel2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    boolean deleteAllSearchData = OpenSearchServiceStub.getDefaultImpl().deleteAllSearchData(packageName, searchType);
                    return deleteAllSearchData;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public boolean addSearchList(String packageName, int searchType, List keywords) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean z = false;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    parcel.writeInt(searchType);
                    // writeList tags each element with its type, so the list must hold values
                    // Parcel can write, such as the Strings OpenSearchClient sends.
                    parcel.writeList(keywords);
                    if (this.remote.transact(13, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                        if (parcel2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    boolean addSearchList = OpenSearchServiceStub.getDefaultImpl().addSearchList(packageName, searchType, keywords);
                    return addSearchList;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public boolean addGlobalSearchData(String packageName, String searchData) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean z = false;
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    parcel.writeString(searchData);
                    // Unlike addSearchData, no type is written; only the package and the encoded
                    // data are sent, under code 8.
                    if (this.remote.transact(8, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                        if (parcel2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    boolean addGlobalSearchData = OpenSearchServiceStub.getDefaultImpl().addGlobalSearchData(packageName, searchData);
                    return addGlobalSearchData;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // opensearch.OpenSearchService
            public void startSearch(String packageName, String keyword, int type, String[] sysApp, String[] thirdApp, String fromType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.globalsearch.openinterface.IOpenSearchService");
                    parcel.writeString(packageName);
                    parcel.writeString(keyword);
                    parcel.writeInt(type);
                    // The two app arrays are written in the order sysApp then thirdApp, followed
                    // by fromType, and the call returns nothing but a possible exception.
                    parcel.writeStringArray(sysApp);
                    parcel.writeStringArray(thirdApp);
                    parcel.writeString(fromType);
                    if (this.remote.transact(6, parcel, parcel2, 0) || OpenSearchServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                    } else {
                        OpenSearchServiceStub.getDefaultImpl().startSearch(packageName, keyword, type, sysApp, thirdApp, fromType);
                    }
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }

        /**
         * Returns the static fallback, which is null unless something assigns sDefaultImpl.
         */
        public static OpenSearchService getDefaultImpl() {
            return OpenSearchServiceProxy.sDefaultImpl;
        }

        /**
         * A null binder gives null, which OpenSearchClient stores as its service. A binder in this
         * process that answers queryLocalInterface with an OpenSearchService is used directly,
         * with no parcels; any other binder gets a new proxy.
         */
        public static OpenSearchService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.globalsearch.openinterface.IOpenSearchService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenSearchService)) {
                return new OpenSearchServiceProxy(iBinder);
            }
            return (OpenSearchService) queryLocalInterface;
        }
    }

}
