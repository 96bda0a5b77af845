/*
 * Defines a Binder IPC contract through which one process reports download and install events to
 * another, each event carrying one DownloadPackageData. A caller turns an IBinder into an
 * ILauncherService with Stub.asInterface. In the same process it gets the Stub subclass itself;
 * otherwise it gets a Proxy that packs each call into a Parcel with the interface token and a
 * transaction code. The receiving Stub's onTransact checks the token, rebuilds the argument and
 * calls the abstract method its subclass implements. Both processes must agree on the transaction
 * codes and on the 1/0 presence flag written before each argument. One static default
 * implementation, shared by all proxies, can take calls the remote side reports as unhandled.
 */
package com.evmerel.appstore.openinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every callback takes one DownloadPackageData, which may be null, and returns nothing, so each
 * call only reports an event; a RemoteException means the binder call itself failed.
 */
public interface ILauncherService extends IInterface {
    /**
     * Proxy writes this token at the start of every request and onTransact checks it with
     * enforceInterface, so both processes must use the same string or every call is rejected.
     */
    String DESCRIPTOR = "com.evmerel.appstore.openinterface.ILauncherService";

    // 包添加
    void onDownloadPackageCreate(DownloadPackageData data) throws RemoteException;

    // 下载包更新
    void onDownloadPackageUpdate(DownloadPackageData data) throws RemoteException;

    // 包删除
    void onDownloadPackageDelete(DownloadPackageData data) throws RemoteException;

    // 开始安装
    void onPackageStartInstall(DownloadPackageData data) throws RemoteException;

    //安装失败
    void onPackageInstallFail(DownloadPackageData data) throws RemoteException;

    //包图标更新
    void onPackageIconUpdate(DownloadPackageData data) throws RemoteException;

    /**
     * Receiving side: a concrete subclass implements the six callbacks and is handed out as the
     * IBinder, and onTransact turns incoming parcels back into calls on it.
     */
    abstract  class Stub extends Binder implements ILauncherService{
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow declaration order: icon
         * update is +1 and create is +0. The sending process must use the same table, or a call
         * lands on the wrong callback.
         */
        static final int TRANSACTION_onDownloadPackageCreate = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPackageIconUpdate = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadPackageUpdate = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDownloadPackageDelete = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onPackageStartInstall = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onPackageInstallFail = (FIRST_CALL_TRANSACTION + 5);
        /**
         * Returns null for a null binder. If the binder was attached in this process under
         * DESCRIPTOR, it returns that object so calls skip parceling. Otherwise it wraps the
         * binder in a new Proxy, so two calls for one remote binder give two proxies sharing one
         * mRemote.
         */
        public static ILauncherService asInterface (android.os.IBinder obj){
            if(obj == null){
                return  null;
            }
            IInterface iInterface = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps an object registered under the same descriptor string but
            // of another type from being returned.
            if((iInterface != null) && (iInterface instanceof ILauncherService)){
                return (ILauncherService) iInterface;
            }
            return new ILauncherService.Stub.Proxy(obj);
        }

        /**
         * Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object when caller and implementation share a process.
         */
        public Stub (){
            this.attachInterface(this,DESCRIPTOR);
        }

        public static ILauncherService getDefaultImpl(){
            return ILauncherService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation. A null argument returns false and leaves
         * the slot empty. Any call made once a default is set throws IllegalStateException, even
         * with the same object. The value lives in Proxy's static field, so it applies to every
         * Proxy of this interface in the process.
         */
        public static boolean setDefaultImpl(ILauncherService impl){
            if(ILauncherService.Stub.Proxy.sDefaultImpl != null){
                throw  new IllegalStateException("setDefaultImpl() called twice");
            } else if(impl != null){
                ILauncherService.Stub.Proxy.sDefaultImpl = impl;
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
            switch (code) {
                // Answers the framework's standard descriptor query with DESCRIPTOR, without a
                // token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDownloadPackageCreate:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData createData;
                    if (data.readInt() != 0) {
                        createData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        createData = null;
                    }
                    onDownloadPackageCreate(createData);
                    // Reached only if the callback returns normally; the proxy's readException
                    // then returns without throwing.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPackageIconUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData iconData;
                    // Same flag-then-parcelable layout as the create case; a flag of 0 delivers
                    // null to onPackageIconUpdate.
                    if (data.readInt() != 0) {
                        iconData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        iconData = null;
                    }
                    onPackageIconUpdate(iconData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadPackageUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData updateData;
                    if (data.readInt() != 0) {
                        updateData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        updateData = null;
                    }
                    onDownloadPackageUpdate(updateData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadPackageDelete:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData deleteData;
                    if (data.readInt() != 0) {
                        deleteData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        deleteData = null;
                    }
                    onDownloadPackageDelete(deleteData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPackageStartInstall:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData startInstallData;
                    if (data.readInt() != 0) {
                        startInstallData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        startInstallData = null;
                    }
                    onPackageStartInstall(startInstallData);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPackageInstallFail:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadPackageData installFailData;
                    if (data.readInt() != 0) {
                        installFailData = DownloadPackageData.CREATOR.createFromParcel(data);
                    } else {
                        installFailData = null;
                    }
                    onPackageInstallFail(installFailData);
                    reply.writeNoException();
                    return true;
                // Unknown codes go to Binder's own onTransact, which handles the framework's
                // built-in codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        /**
         * Sending side: holds the remote binder and turns each interface call into a blocking
         * transaction to it.
         */
        public static class Proxy implements ILauncherService{
            private IBinder mRemote;

            /**
             * Public and static, so one fallback serves every proxy in the process.
             * Stub.setDefaultImpl sets it only once, but assigning the field directly skips that
             * check.
             */
            public static ILauncherService sDefaultImpl;

            public Proxy(android.os.IBinder remote){
                mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDownloadPackageCreate(DownloadPackageData data) throws RemoteException {
                // Both parcels come from the shared pool. The finally block returns them on every
                // path, including the early return to the default implementation and a thrown
                // RemoteException.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 tells onTransact that a DownloadPackageData follows; a 0 stands
                    // for null and nothing further is written.
                    if(data != null){
                        parcel.writeInt(1);
                        data.writeToParcel(parcel,0);
                    }
                    else {
                        parcel.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call that waits for the reply. If the remote
                    // reports the code as unhandled and a default is set, the event goes to the
                    // default locally with the original object. If it is unhandled and no default
                    // is set, execution falls through to readException.
                    if (!mRemote.transact(Stub.TRANSACTION_onDownloadPackageCreate,parcel,reply,0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadPackageCreate(data);
                        return;
                    }
                    // Rethrows any exception the receiving side recorded in the reply; a reply
                    // holding only writeNoException returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDownloadPackageUpdate(DownloadPackageData data) throws RemoteException {
                // Same steps as onDownloadPackageCreate, sent under
                // TRANSACTION_onDownloadPackageUpdate.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);

                    if (data != null)
                    {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onDownloadPackageUpdate, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadPackageUpdate(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDownloadPackageDelete(DownloadPackageData data) throws RemoteException {
                // Same steps as onDownloadPackageCreate, sent under
                // TRANSACTION_onDownloadPackageDelete.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null)
                    {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onDownloadPackageDelete, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadPackageDelete(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPackageStartInstall(DownloadPackageData data) throws RemoteException {
                // Same steps as onDownloadPackageCreate, sent under
                // TRANSACTION_onPackageStartInstall.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null)
                    {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onPackageStartInstall, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPackageStartInstall(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPackageInstallFail(DownloadPackageData data) throws RemoteException {
                // Same steps as onDownloadPackageCreate, sent under
                // TRANSACTION_onPackageInstallFail.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null)
                    {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onPackageInstallFail, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPackageInstallFail(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPackageIconUpdate(DownloadPackageData data) throws RemoteException {
                // Same steps as onDownloadPackageCreate, sent under
                // TRANSACTION_onPackageIconUpdate (FIRST_CALL_TRANSACTION + 1).
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (data != null)
                    {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    else
                    {
                        parcel.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onPackageIconUpdate, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPackageIconUpdate(data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this proxy, so anything passing it on refers to
                // the same remote object.
                return mRemote;
            }
        }

    }

    /**
     * No-op implementation: every callback ignores its argument and asBinder returns null, so it
     * has no binder to send across processes. Because it implements the interface, it can be
     * passed to Stub.setDefaultImpl.
     */
    class Default implements ILauncherService{
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDownloadPackageCreate(DownloadPackageData data) throws RemoteException {
        }

        @Override
        public void onDownloadPackageUpdate(DownloadPackageData data) throws RemoteException {
        }

        @Override
        public void onDownloadPackageDelete(DownloadPackageData data) throws RemoteException {
        }

        @Override
        public void onPackageStartInstall(DownloadPackageData data) throws RemoteException {
        }

        @Override
        public void onPackageInstallFail(DownloadPackageData data) throws RemoteException {
        }

        @Override
        public void onPackageIconUpdate(DownloadPackageData data) throws RemoteException {
        }
    }
}
