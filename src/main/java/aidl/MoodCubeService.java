package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the mood cube (the theme panel app, com.vivo.pelsalia) that the launcher binds to.
 * Transaction codes follow the declaration order from FIRST_CALL_TRANSACTION, as the AIDL tool
 * numbers them; codes and descriptor must match the service side.
 */
public interface MoodCubeService extends IInterface {
    /**
     * Must equal the service's descriptor, or every call fails the token check.
     */
    String DESCRIPTOR = "com.vivo.pelsalia.MoodCubeService";

    /**
     * The codes follow declaration order; inserting or reordering a method breaks agreement with
     * the service side.
     */
    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_setDesktopInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_openSystemPanel = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_onLauncherResumed = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_onWeatherAppInstalled = IBinder.FIRST_CALL_TRANSACTION + 6;

    /**
     * The callback travels as its binder; the receiver wraps it back with
     * MoodCubeCallback.Stub.asInterface.
     */
    void registerCallback(MoodCubeCallback callback) throws RemoteException;

    void open(int entrance) throws RemoteException;

    /**
     * The boolean goes as an int, 1 or 0, before the index.
     */
    void setDesktopInfo(boolean hasDoubleDesktop, int desktopIndex) throws RemoteException;

    void openSystemPanel() throws RemoteException;

    void close() throws RemoteException;

    void onLauncherResumed() throws RemoteException;

    void onWeatherAppInstalled() throws RemoteException;

    /** Local side: receives the calls and hands them to the methods above. */
    abstract class Stub extends Binder implements MoodCubeService {
        public Stub() {
            // Lets asInterface return this object itself within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a proxy otherwise.
         */
        public static MoodCubeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In-process calls then go straight to the object without parcels.
            if (local instanceof MoodCubeService) {
                return (MoodCubeService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback, and a callback from this process comes
                    // back as its own Stub.
                    MoodCubeCallback _arg0 = MoodCubeCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    open(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDesktopInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true.
                    boolean _arg0 = data.readInt() != 0;
                    int _arg1 = data.readInt();
                    setDesktopInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openSystemPanel: {
                    data.enforceInterface(DESCRIPTOR);
                    openSystemPanel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLauncherResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    onLauncherResumed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWeatherAppInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    onWeatherAppInstalled();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote side: writes each call into a parcel and sends it over the binder. */
        private static class Proxy implements MoodCubeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(MoodCubeCallback callback) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                // A null callback is written as a null binder rather than failing.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                BinderCall.send(remote, TRANSACTION_registerCallback, _data);
            }

            @Override
            public void open(int entrance) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(entrance);
                BinderCall.send(remote, TRANSACTION_open, _data);
            }

            @Override
            public void setDesktopInfo(boolean hasDoubleDesktop, int desktopIndex) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(hasDoubleDesktop ? 1 : 0);
                _data.writeInt(desktopIndex);
                BinderCall.send(remote, TRANSACTION_setDesktopInfo, _data);
            }

            @Override
            public void openSystemPanel() throws RemoteException {
                // No arguments: the parcel holds only the interface token.
                BinderCall.send(remote, TRANSACTION_openSystemPanel, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void close() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_close, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onLauncherResumed() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_onLauncherResumed, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onWeatherAppInstalled() throws RemoteException {
                BinderCall.send(remote, TRANSACTION_onWeatherAppInstalled, BinderCall.obtain(DESCRIPTOR));
            }
        }
    }
}
