/*
 * Defines a one-method callback, notifyDone, that can be delivered across processes.
 * LauncherCallbackStub receives it through onTransact. asInterface turns a raw IBinder into either
 * the local object or a LauncherCallbackProxy, and the proxy sends the call as a blocking
 * transaction. When the remote side reports the code as unhandled, the proxy falls back to a
 * process-wide default implementation, provided one has been assigned.
 */
package launcher.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LauncherCallback extends IInterface {

    // 继承 Binder 并实现 LauncherCallback 接口的抽象类
    abstract static class LauncherCallbackStub extends Binder implements LauncherCallback {

        private static final String DESCRIPTOR = "com.evmerel.theme.launcher.ILauncherCallback";
        static final int TRANSACTION_notifyDone = (IBinder.FIRST_CALL_TRANSACTION + 0);

        // 将自身作为该接口的本地实现绑定到 Binder
        public LauncherCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        // 根据事务码调用接口方法，并将结果写入 reply 中
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyDone: {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyDone();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        // 将 IBinder 转换为 LauncherCallback，非本地对象时包装为代理
        public static LauncherCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the stub itself only when it lives in this process and
            // was attached with the same descriptor. In that case the call skips parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LauncherCallback))) {
                return ((LauncherCallback) iin);
            }
            return new LauncherCallbackProxy(obj);
        }

        // 通过远端 IBinder 发起调用的代理
        public static class LauncherCallbackProxy implements LauncherCallback {
            public IBinder mRemote;

            public LauncherCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyDone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call: the calling thread waits until the other
                    // side has filled the reply.
                    boolean _status = mRemote.transact(TRANSACTION_notifyDone, _data, _reply, 0);
                    // transact returns false when the remote onTransact did not handle the code.
                    // Only in that case, and only if sDefaultImpl is set, is the call redirected
                    // to the local default.
                    if ((!_status && getDefaultImpl() != null)) {
                        getDefaultImpl().notifyDone();
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply; on success it
                    // just consumes the no-exception header.
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool and are returned here on every path,
                    // including the early return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Shared by all proxies and null until something assigns it; getDefaultImpl reads it
             * for the fallback above.
             */
            public static LauncherCallback sDefaultImpl;
        }

        public static LauncherCallback getDefaultImpl() {
            return LauncherCallbackProxy.sDefaultImpl;
        }
    }

    public void notifyDone() throws RemoteException;
}
