/*
 * Stand-in for vivo.app.vivofreeform.IVivoFreeformCallback, the callback the device maker's
 * free-form (small window) manager calls on Android 14 and later (in its framework; served by no
 * registry). Written like an AIDL interface: Stub is the binder the launcher registers, and it
 * unpacks incoming calls into the methods below. The task info of a state change is the maker's
 * own type, which the launcher does not read, so it arrives as null.
 */
package vivo.app.vivofreeform;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVivoFreeformCallback extends IInterface {

    String DESCRIPTOR = "vivo.app.vivofreeform.IVivoFreeformCallback";

    void onVivoFreeformAdded(boolean isNeedAdjust, int displayId) throws RemoteException;

    void onVivoFreeformRemoved(boolean isNeedAdjust, int displayId) throws RemoteException;

    void onMovableIconShowOrHideDescriptions(boolean isShow) throws RemoteException;

    void getMaxVivoFreeformNum(int num) throws RemoteException;

    void onVivoFreeformMinimized(ComponentName componentName, int flag, int displayId) throws RemoteException;

    void onVivoFreeformUnMinimized(int taskId) throws RemoteException;

    void onVivoFreeformFocusChanged(int taskId) throws RemoteException;

    void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws RemoteException;

    void onVivoFreeformStateChanged(int state, VivoFreeformTaskInfo taskInfo) throws RemoteException;

    void onVivoFreeformPersistenceMapChanged(List<Bundle> list) throws RemoteException;

    abstract class Stub extends Binder implements IVivoFreeformCallback {

        static final int TRANSACTION_onVivoFreeformAdded = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onVivoFreeformRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onMovableIconShowOrHideDescriptions = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getMaxVivoFreeformNum = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onVivoFreeformMinimized = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onVivoFreeformUnMinimized = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onVivoFreeformFocusChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_notifyVivoFreeFormMinimizeStatus = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onVivoFreeformStateChanged = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onVivoFreeformPersistenceMapChanged = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onVivoFreeformAdded || code > TRANSACTION_onVivoFreeformPersistenceMapChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onVivoFreeformAdded:
                    onVivoFreeformAdded(data.readInt() != 0, data.readInt());
                    break;
                case TRANSACTION_onVivoFreeformRemoved:
                    onVivoFreeformRemoved(data.readInt() != 0, data.readInt());
                    break;
                case TRANSACTION_onMovableIconShowOrHideDescriptions:
                    onMovableIconShowOrHideDescriptions(data.readInt() != 0);
                    break;
                case TRANSACTION_getMaxVivoFreeformNum:
                    getMaxVivoFreeformNum(data.readInt());
                    break;
                case TRANSACTION_onVivoFreeformMinimized:
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    onVivoFreeformMinimized(component, data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onVivoFreeformUnMinimized:
                    onVivoFreeformUnMinimized(data.readInt());
                    break;
                case TRANSACTION_onVivoFreeformFocusChanged:
                    onVivoFreeformFocusChanged(data.readInt());
                    break;
                case TRANSACTION_notifyVivoFreeFormMinimizeStatus:
                    notifyVivoFreeFormMinimizeStatus(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onVivoFreeformStateChanged:
                    onVivoFreeformStateChanged(data.readInt(), null);
                    break;
                default:
                    onVivoFreeformPersistenceMapChanged(data.createTypedArrayList(Bundle.CREATOR));
                    break;
            }
            return true;
        }
    }
}
