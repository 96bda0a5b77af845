/*
 * Receiving side for calls coming back from the service. PelsaLiaCallbackStub is a Binder that
 * unpacks each incoming transaction by its code and forwards the arguments to the matching
 * abstract method, which a subclass in this process implements. The asBinder result of an instance
 * is what IPelsaLia.registerCallback sends across.
 */
package app.pelsalia;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface implemented in this process and passed to IPelsaLia.registerCallback, after
 * which the service calls back through it.
 */
public interface IPelsaLiaCallback extends IInterface {

    void onEventReported(String event, Bundle extras) throws RemoteException;

    void onSceneChanged(int scene, int state) throws RemoteException;

    void onPowerChanged(boolean powered) throws RemoteException;

    void onMoodRecognized(boolean recognized) throws RemoteException;

    void onSizeChanged(int width, int height) throws RemoteException;

    void onColorsUpdated(int color1, int color2, int color3, int color4, int color5, int color6) throws RemoteException;

    void onColorsChanged(int color1, int color2, int color3, int color4, int color5, int color6) throws RemoteException;

    void onMoodStarted() throws RemoteException;

    public static abstract class PelsaLiaCallbackStub extends Binder implements IPelsaLiaCallback {

        public PelsaLiaCallbackStub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly to callers in the same process.
            attachInterface(this, "com.vivo.pelsalia.IPelsaLiaCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query; it is answered with the
            // descriptor string and returns true without checking any token.
            if (code != INTERFACE_TRANSACTION) {
                // Shared default for the two boolean cases; it stays false unless the int read
                // from the parcel is non-zero.
                boolean _arg0 = false;
                switch (code) {
                    case 1:
                        // enforceInterface checks the token the sender wrote first and throws if
                        // it differs, so no callback runs for a foreign interface.
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        onMoodStarted();
                        // writeNoException marks the reply as successful, so the caller's
                        // readException returns normally.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        // Java evaluates arguments left to right, so the six ints map to color1
                        // through color6 in the order they were sent.
                        onColorsUpdated(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        // The string comes first, then an int flag. A non-zero flag means a Bundle
                        // follows in the same parcel; zero gives null extras.
                        onEventReported(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        onSizeChanged(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        // Any non-zero int counts as true; for example, 2 gives true.
                        onPowerChanged(data.readInt() != 0 ? true : _arg0);
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        if (data.readInt() != 0) {
                            _arg0 = true;
                        }
                        onMoodRecognized(_arg0);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        onColorsChanged(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.vivo.pelsalia.IPelsaLiaCallback");
                        onSceneChanged(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes outside 1 to 8 go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.vivo.pelsalia.IPelsaLiaCallback");
                return true;
            }
        }
    }
}
