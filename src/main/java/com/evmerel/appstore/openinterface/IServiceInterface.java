/*
 * Defines the Binder IPC contract a client process uses to ask another process to register or drop
 * a callback, open an app's detail view, start a download, run a search, or query a package's
 * status. Stub.asInterface hands callers either the local implementation or a Proxy. The Proxy
 * writes the interface token and the arguments into a Parcel and sends a blocking transaction. The
 * receiving Stub's onTransact checks the token, reads the arguments back in the same order and
 * calls its subclass. Callbacks travel as binder references, and PackageData as a parcelable
 * preceded by a presence flag. No method returns a value: a reply carries only a success marker or
 * an exception.
 */
package com.evmerel.appstore.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceInterface extends IInterface {
    /**
     * Proxy writes this token into each request and onTransact checks it with enforceInterface, so
     * both processes must use the same string.
     */
    String DESCRIPTOR = "com.evmerel.appstore.openinterface.IServiceInterface";

    // 注册客户端上报
    void registerClientCallBack(IClientInterface callBack) throws RemoteException;

    // 注销客户端上报
    void unRegisterClientCallBack(IClientInterface callBack) throws RemoteException;

    // 跳转商店app详情
    void goAppDetail(PackageData packageData) throws RemoteException;

    // 下载应用
    void downloadApp(PackageData packageData) throws RemoteException;

    // 搜索应用
    void searchApp(int start, String src, String key) throws RemoteException;

    // 查询包状态
    void queryPackageStatus(PackageData packageData) throws RemoteException;
    /**
     * Receiving side: a subclass implements the six requests, and onTransact decodes incoming
     * parcels into calls on it.
     */
    abstract class Stub extends Binder implements IServiceInterface{

        /**
         * Codes here follow declaration order from FIRST_CALL_TRANSACTION. Both processes must
         * share this table, or a request runs the wrong method.
         */
        static final int TRANSACTION_registerClientCallBack = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unRegisterClientCallBack = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_goAppDetail = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_downloadApp = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_searchApp = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_queryPackageStatus = (FIRST_CALL_TRANSACTION + 5);

        /**
         * Returns null for a null binder, the local object itself when it was attached in this
         * process under DESCRIPTOR, and otherwise a new Proxy wrapping the binder.
         */
        public  static IServiceInterface asInterface (android.os.IBinder obj){
            if(obj == null){
                return  null;
            }
            android.os.IInterface iInterface = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if((iInterface != null) && (iInterface instanceof IServiceInterface)){
                return  (IServiceInterface) iInterface;
            }
            return new IServiceInterface.Stub.Proxy(obj);
        }

        /**
         * Attaching under DESCRIPTOR lets queryLocalInterface in asInterface return this object
         * directly to callers in the same process.
         */
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);
        }

        public static IServiceInterface getDefaultImpl(){
            return IServiceInterface.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Stores the first non-null implementation in Proxy's static field, shared by all proxies.
         * A null argument returns false and changes nothing, and a second call throws
         * IllegalStateException.
         */
        public static boolean setDefaultImpl(IServiceInterface impl){
            if(IServiceInterface.Stub.Proxy.sDefaultImpl != null){
                throw new IllegalStateException("setDefaultImpl() called twice");
            }else if(impl != null){
                IServiceInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return  false;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerClientCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder reference from readStrongBinder and is
                    // wrapped with IClientInterface.Stub.asInterface before the implementation
                    // sees it.
                    registerClientCallBack(IClientInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterClientCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterClientCallBack(IClientInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_goAppDetail:
                    data.enforceInterface(DESCRIPTOR);
                    PackageData detailData;
                    // A non-zero flag means a PackageData follows and is rebuilt through CREATOR;
                    // zero passes null to goAppDetail.
                    if(data.readInt() != 0){
                        detailData = PackageData.CREATOR.createFromParcel(data);
                    }else {
                        detailData = null;
                    }
                    goAppDetail(detailData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_downloadApp:
                    data.enforceInterface(DESCRIPTOR);
                    PackageData downloadData;

                    if(data.readInt() != 0){
                        downloadData = PackageData.CREATOR.createFromParcel(data);
                    } else {
                        downloadData = null;
                    }
                    downloadApp(downloadData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_searchApp:
                    data.enforceInterface(DESCRIPTOR);
                    int start;
                    String src;
                    String key;
                    // Reads one int and then two strings, the order Proxy.searchApp writes them. A
                    // string the sender wrote as null reads back as null.
                    start = data.readInt();
                    src = data.readString();
                    key = data.readString();
                    searchApp(start, src, key);
                    reply.writeNoException();
                    return true;


                case TRANSACTION_queryPackageStatus:
                    data.enforceInterface(DESCRIPTOR);
                    PackageData statusData;
                    if (data.readInt() != 0)
                    {
                        // Same flag rule as goAppDetail; a zero flag makes queryPackageStatus
                        // receive null.
                        statusData = PackageData.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        statusData = null;
                    }
                    queryPackageStatus(statusData);
                    reply.writeNoException();
                    return true;


                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        /**
         * Sending side: every method sends one blocking transaction to mRemote, and falls back to
         * the static default only when the remote reports the code as unhandled.
         */
        public static class Proxy implements IServiceInterface{
            private IBinder mRemote;
            /**
             * Public and static: one fallback for all proxies in the process, normally set once
             * through Stub.setDefaultImpl.
             */
            public static IServiceInterface sDefaultImpl;
            public Proxy(android.os.IBinder remote){
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerClientCallBack(IClientInterface callBack) throws RemoteException {
                // Pooled parcels are recycled in finally on every path, including the early return
                // and a thrown RemoteException.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the receiver can call back into this process;
                    // a null callback is sent as a null binder.
                    parcel.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);

                    // If the remote reports the code as unhandled and a default is set,
                    // registration goes to the default with the original callback; otherwise
                    // readException runs.
                    if (!mRemote.transact(TRANSACTION_registerClientCallBack, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerClientCallBack(callBack);
                        return;
                    }
                    // Rethrows an exception recorded by the receiving side; otherwise returns
                    // normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void unRegisterClientCallBack(IClientInterface callBack) throws RemoteException {
                // Same steps as registerClientCallBack, under
                // TRANSACTION_unRegisterClientCallBack.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeStrongBinder((callBack != null) ?  callBack.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_unRegisterClientCallBack, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unRegisterClientCallBack(callBack);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void goAppDetail(PackageData packageData) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A 1 followed by the parcelable, or a lone 0 for null, matching the flag read
                    // in onTransact.
                    if (packageData != null)
                    {
                        parcel.writeInt(1);
                        packageData.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    // Falls back to the default implementation only when the code is reported
                    // unhandled and a default is set.
                    if (!mRemote.transact(TRANSACTION_goAppDetail, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().goAppDetail(packageData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void downloadApp(PackageData packageData) throws RemoteException {
                // Same flag-then-parcelable steps as goAppDetail, under TRANSACTION_downloadApp.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (packageData != null)
                    {
                        parcel.writeInt(1);
                        packageData.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_downloadApp, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().downloadApp(packageData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void searchApp(int src, String key, String data) throws RemoteException {
                // Writes the first argument as the int and the other two as strings, in the
                // positions onTransact reads as start, src and key.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(src);
                    parcel.writeString(key);
                    parcel.writeString(data);
                    if (!mRemote.transact(TRANSACTION_searchApp, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().searchApp(src, key, data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void queryPackageStatus(PackageData packageData) throws RemoteException {
                // Same flag-then-parcelable steps as goAppDetail, under
                // TRANSACTION_queryPackageStatus.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (packageData != null)
                    {
                        parcel.writeInt(1);
                        packageData.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_queryPackageStatus, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().queryPackageStatus(packageData);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every request is ignored and asBinder returns null. Because it
     * implements the interface, it can be passed to Stub.setDefaultImpl.
     */
    class Default implements IServiceInterface{
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void registerClientCallBack(IClientInterface callBack) throws RemoteException {
        }

        @Override
        public void unRegisterClientCallBack(IClientInterface callBack) throws RemoteException {
        }

        @Override
        public void goAppDetail(PackageData packageData) throws RemoteException {
        }

        @Override
        public void downloadApp(PackageData packageData) throws RemoteException {
        }

        @Override
        public void searchApp(int start, String src, String key) throws RemoteException {
        }

        @Override
        public void queryPackageStatus(PackageData packageData) throws RemoteException {
        }
    }
}
