/*
 * Declares a Binder interface through which a client can register a LauncherCallback, pass two
 * strings, reset, and send six integer layout values. LauncherAbilityStub is the receiving side: a
 * concrete subclass implements the four methods, and onTransact checks the interface token, then
 * maps each transaction code to one of them. Callers must use the same transaction codes and write
 * arguments in the order onTransact reads them, because nothing in the parcel labels the values.
 */
package launcher.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 桌面能力的 AIDL 接口
 */
public interface LauncherAbility extends IInterface {

    boolean registerCallback(LauncherCallback callback) throws RemoteException;

    void setLauncherInfo(String s1, String s2) throws RemoteException;

    void reset() throws RemoteException;

    void setLayoutBounds(int lx, int ly, int sx, int sy, int aw, int ah) throws RemoteException;

    // 继承 Binder 并实现 LauncherAbility 接口的服务端抽象类
    public static abstract class LauncherAbilityStub extends Binder implements LauncherAbility {

        // 接口描述符及各方法对应的事务码
        private static final String DESCRIPTOR = "com.evmerel.theme.launcher.ILauncherAbility";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides. A caller
         * built with different numbering reaches a different method, or falls through to Binder.
         */
        static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setLayoutBounds = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setLauncherInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);

        // 将自身作为该接口的本地实现绑定到 Binder
        public LauncherAbilityStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        // LauncherAbilityStub 本身就是一个 Binder，因此直接 return this
        @Override
        public IBinder asBinder() {
            return this;
        }

        // 根据不同的事务码调用不同的接口方法，并将结果写入 reply 中
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query without an interface token check, so a
                // peer can learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setLauncherInfo: {
                    // 校验调用方写入的接口描述符
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.setLauncherInfo(_arg0, _arg1);
                    // 没有返回值，只写入无异常标记
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLayoutBounds: {
                    data.enforceInterface(DESCRIPTOR);
                    // The six ints are read in parameter order (lx, ly, sx, sy, aw, ah). A caller
                    // that writes them in another order passes swapped values with no error.
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    int _arg5;
                    _arg5 = data.readInt();
                    this.setLayoutBounds(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    LauncherCallback _arg0;
                    // A null binder yields a null callback. A binder from the same process comes
                    // back as the local object; any other binder comes back as a
                    // LauncherCallbackProxy.
                    _arg0 = LauncherCallback.LauncherCallbackStub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    // The boolean goes over the wire as an int, 1 for true and 0 for false,
                    // written after the no-exception header that the caller reads first.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
            }
            // Any other code is passed to Binder, which handles the system-defined codes and
            // returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
