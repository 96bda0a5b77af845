/*
 * Stand-in for vivo.app.themeicon.IIconColorChangeCallback, the binder callback of the device
 * maker's theme icon service (in its framework; served by no registry), written out as AIDL
 * would generate it.
 */
package vivo.app.themeicon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIconColorChangeCallback extends IInterface {

    String DESCRIPTOR = "vivo.app.themeicon.IIconColorChangeCallback";

    void onIconColorChanged(int type, int backColor, int foreColor, int mainColor,
            boolean isBackColorBright, boolean isMonoStyle) throws RemoteException;

    abstract class Stub extends Binder implements IIconColorChangeCallback {

        static final int TRANSACTION_onIconColorChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onIconColorChanged) {
                data.enforceInterface(DESCRIPTOR);
                onIconColorChanged(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                        data.readInt() != 0, data.readInt() != 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
