package aidl;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the launcher registers with MoodCubeService; the mood cube calls it when its panel opens
 * or closes and when icon style, title, color or desktop settings change there. Transaction codes
 * follow the declaration order from FIRST_CALL_TRANSACTION.
 */
public interface MoodCubeCallback extends IInterface {
    /**
     * Must equal the descriptor the other side uses, or every call fails the token check.
     */
    String DESCRIPTOR = "com.vivo.pelsalia.MoodCubeCallback";

    /**
     * These numbers are the wire protocol: inserting or reordering a method shifts every later
     * code and the two sides no longer agree.
     */
    int TRANSACTION_onMoodStateChange = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_forceReloadLauncher = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onItemIconTitleChange = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_onThemeForIconChange = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_onIconChange = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_onCommandPelsaLiaToLauncher = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_onPelsaLiaInitCompleted = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_onSimpleColorChange = IBinder.FIRST_CALL_TRANSACTION + 7;

    /**
     * Booleans travel as an int, 1 or 0.
     */
    void onMoodStateChange(boolean isMoodState) throws RemoteException;

    void forceReloadLauncher(boolean changeDesktop) throws RemoteException;

    void onItemIconTitleChange(int isShowItemIconTitle, int oldIconTitle) throws RemoteException;

    /**
     * Six ints, new values then old, written and read in exactly this order.
     */
    void onThemeForIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException;

    void onIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException;

    /**
     * The Bundle may be null; a flag int written before it tells the receiver which.
     */
    void onCommandPelsaLiaToLauncher(String actionStr, Bundle data) throws RemoteException;

    void onPelsaLiaInitCompleted() throws RemoteException;

    void onSimpleColorChange(int coefficient, int preAbsorbMode) throws RemoteException;

    /** Local side: receives the calls and hands them to the methods above. */
    abstract class Stub extends Binder implements MoodCubeCallback {
        public Stub() {
            // Lets queryLocalInterface find this object, so asInterface returns it directly within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a proxy otherwise.
         */
        public static MoodCubeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In-process calls then go straight to the object without parcels, on the caller's
            // thread.
            if (local instanceof MoodCubeCallback) {
                return (MoodCubeCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onMoodStateChange: {
                    // Throws SecurityException when the token does not match, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true, matching the proxy's 1 or 0.
                    boolean _arg0 = data.readInt() != 0;
                    onMoodStateChange(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceReloadLauncher: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    forceReloadLauncher(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onItemIconTitleChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    onItemIconTitleChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onThemeForIconChange:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the six reads take style, radius,
                    // size, then the old values, in the order the proxy wrote them.
                    onThemeForIconChange(data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onIconChange:
                    data.enforceInterface(DESCRIPTOR);
                    onIconChange(data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCommandPelsaLiaToLauncher: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A flag of 0 gives a null Bundle; otherwise the Bundle follows the flag.
                    Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onCommandPelsaLiaToLauncher(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPelsaLiaInitCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    onPelsaLiaInitCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSimpleColorChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    onSimpleColorChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which covers the system
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote side: writes each call into a parcel and sends it over the binder. */
        private static class Proxy implements MoodCubeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder itself, so this callback can be passed on or registered as a
                // binder.
                return remote;
            }

            /**
             * Each proxy call blocks until the other side's method returns, and rethrows its
             * exception.
             */
            @Override
            public void onMoodStateChange(boolean isMoodState) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(isMoodState ? 1 : 0);
                BinderCall.send(remote, TRANSACTION_onMoodStateChange, _data);
            }

            @Override
            public void forceReloadLauncher(boolean changeDesktop) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(changeDesktop ? 1 : 0);
                BinderCall.send(remote, TRANSACTION_forceReloadLauncher, _data);
            }

            @Override
            public void onItemIconTitleChange(int isShowItemIconTitle, int oldIconTitle) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                // Written in the order the stub reads them; swapping two writes swaps the values
                // received.
                _data.writeInt(isShowItemIconTitle);
                _data.writeInt(oldIconTitle);
                BinderCall.send(remote, TRANSACTION_onItemIconTitleChange, _data);
            }

            @Override
            public void onThemeForIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(style);
                _data.writeInt(radius);
                _data.writeInt(size);
                _data.writeInt(oldStyle);
                _data.writeInt(oldRadius);
                _data.writeInt(oldSize);
                BinderCall.send(remote, TRANSACTION_onThemeForIconChange, _data);
            }

            @Override
            public void onIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(style);
                _data.writeInt(radius);
                _data.writeInt(size);
                _data.writeInt(oldStyle);
                _data.writeInt(oldRadius);
                _data.writeInt(oldSize);
                BinderCall.send(remote, TRANSACTION_onIconChange, _data);
            }

            @Override
            public void onCommandPelsaLiaToLauncher(String actionStr, Bundle data) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(actionStr);
                // The flag goes first, then the Bundle's contents, as the stub expects.
                if (data != null) {
                    _data.writeInt(1);
                    data.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                BinderCall.send(remote, TRANSACTION_onCommandPelsaLiaToLauncher, _data);
            }

            @Override
            public void onPelsaLiaInitCompleted() throws RemoteException {
                // No arguments: the parcel holds only the interface token.
                BinderCall.send(remote, TRANSACTION_onPelsaLiaInitCompleted, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onSimpleColorChange(int coefficient, int preAbsorbMode) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(coefficient);
                _data.writeInt(preAbsorbMode);
                BinderCall.send(remote, TRANSACTION_onSimpleColorChange, _data);
            }
        }
    }
}
