/*
 * Carries freeform-window notifications across a Binder boundary as one-way calls. The nested
 * proxy packs each callback's arguments into a Parcel under a numbered transaction code. The
 * stub's onTransact unpacks them in the same order and calls the matching method on the receiving
 * implementation. asInterface chooses between the two: it hands back the local object when the
 * Binder lives in the same process and a proxy otherwise. A process-wide default implementation,
 * set at most once, gets the call when a remote transact returns false. Proxy and stub must agree
 * on every code and on the write order of each argument.
 */
package android.view;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns void, so no result comes back to the caller; getMaxVivoFreeformNum delivers
 * a number to the receiver rather than fetching one.
 */
public interface IVivoFreeformCallback extends IInterface {
    /**
     * Written as the interface token by every proxy call and checked by enforceInterface in
     * onTransact. The proxies repeat the same literal instead of using this field, so both must
     * change together.
     */
    String DESCRIPTOR = "android.view.IVivoFreeformCallback";

    void getMaxVivoFreeformNum(int maxNum) throws RemoteException;

    void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws RemoteException;

    void onMovableIconShowOrHideDescriptions(boolean enabled) throws RemoteException;

    void onVivoFreeformAdded(boolean enabled) throws RemoteException;

    void onVivoFreeformFocusChanged(int freeformNum) throws RemoteException;

    void onVivoFreeformMinimized(ComponentName componentName, int freeformNum, int freeformNum2) throws RemoteException;

    void onVivoFreeformRemoved(boolean enabled) throws RemoteException;

    void onVivoFreeformUnMinimized(int freeformNum) throws RemoteException;

    public static abstract class FreeformCallbackStub extends Binder implements IVivoFreeformCallback {
        /**
         * Codes 1 to 8 must match the literals the proxy passes to transact and the case labels in
         * onTransact. Neither place refers to these constants, so renumbering in one place alone
         * breaks dispatch.
         */
        static final int TRANSACTION_getMaxVivoFreeformNum = 3;
        static final int TRANSACTION_notifyVivoFreeFormMinimizeStatus = 7;
        static final int TRANSACTION_onMovableIconShowOrHideDescriptions = 6;
        static final int TRANSACTION_onVivoFreeformAdded = 4;
        static final int TRANSACTION_onVivoFreeformFocusChanged = 8;
        static final int TRANSACTION_onVivoFreeformMinimized = 1;
        static final int TRANSACTION_onVivoFreeformRemoved = 5;
        static final int TRANSACTION_onVivoFreeformUnMinimized = 2;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when caller and stub share a process.
         */
        public FreeformCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVivoFreeformCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null binder has already yielded null. If the local lookup returns an
            // IVivoFreeformCallback, that object is returned and calls skip parceling entirely.
            // Any other result, including a local object of another type, is wrapped in a new
            // proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IVivoFreeformCallback)) {
                return new FreeformCallbackProxy(binder);
            }
            return (IVivoFreeformCallback) localInterface;
        }

        /**
         * Only the first non-null argument is stored. After one success, a second call throws
         * IllegalStateException. Passing null returns false and leaves the slot empty, so a later
         * call can still set it.
         */
        public static boolean setDefaultImpl(IVivoFreeformCallback iVivoFreeformCallback) {
            if (FreeformCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iVivoFreeformCallback == null) {
                return false;
            }
            FreeformCallbackProxy.defaultImpl = iVivoFreeformCallback;
            return true;
        }

        public static IVivoFreeformCallback getDefaultImpl() {
            return FreeformCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This reserved code asks for the interface name. It is answered by writing DESCRIPTOR
            // into the reply, without checking any token.
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            // Shared by the three boolean cases; each reads one int and treats any non-zero value
            // as true, matching the 1 or 0 the proxy writes.
            boolean enabled = false;
            switch (i) {
                case 1:
                    // enforceInterface throws if the sender's token differs from DESCRIPTOR. The
                    // arguments are then read left to right: a presence flag, the ComponentName
                    // only when that flag is non-zero, and then the two ints. A null name on the
                    // sending side arrives here as null.
                    parcel.enforceInterface(DESCRIPTOR);
                    onVivoFreeformMinimized(parcel.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(parcel) : null, parcel.readInt(), parcel.readInt());
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    onVivoFreeformUnMinimized(parcel.readInt());
                    return true;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    getMaxVivoFreeformNum(parcel.readInt());
                    return true;
                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    if (parcel.readInt() != 0) {
                        enabled = true;
                    }
                    onVivoFreeformAdded(enabled);
                    return true;
                case 5:
                    parcel.enforceInterface(DESCRIPTOR);
                    if (parcel.readInt() != 0) {
                        enabled = true;
                    }
                    onVivoFreeformRemoved(enabled);
                    return true;
                case 6:
                    parcel.enforceInterface(DESCRIPTOR);
                    if (parcel.readInt() != 0) {
                        enabled = true;
                    }
                    onMovableIconShowOrHideDescriptions(enabled);
                    return true;
                case 7:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Same presence-flag scheme as case 1: a flag of 0 gives null, and no Bundle
                    // bytes are consumed.
                    notifyVivoFreeFormMinimizeStatus(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 8:
                    parcel.enforceInterface(DESCRIPTOR);
                    onVivoFreeformFocusChanged(parcel.readInt());
                    return true;
                default:
                    // Unknown codes go to Binder's default handling; no case writes to the reply,
                    // since every proxy call is one-way.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        public static class FreeformCallbackProxy implements IVivoFreeformCallback {
            /**
             * Static, so one fallback serves every proxy in the process; only setDefaultImpl
             * assigns it.
             */
            public static IVivoFreeformCallback defaultImpl;
            /**
             * Every call is sent through this binder, and asBinder hands it out.
             */
            public IBinder mRemote;

            public FreeformCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onVivoFreeformMinimized(ComponentName componentName, int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    // The token must come first, because the stub's enforceInterface reads it
                    // before any argument.
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    // The 1 or 0 written before the object lets a null name cross; the stub reads
                    // this flag to decide whether to build a ComponentName.
                    if (componentName != null) {
                        parcelObtain.writeInt(1);
                        componentName.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    // Flag 1 makes the transaction one-way, and no reply parcel is passed, so the
                    // caller does not wait for the receiver. Only when transact returns false and
                    // a default is set is the same call repeated on the default in this process;
                    // otherwise nothing more happens.
                    if (this.mRemote.transact(1, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onVivoFreeformMinimized(componentName, i, i2);
                    }
                } finally {
                    // Recycling in finally returns the pooled Parcel even when writing or transact
                    // throws.
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onVivoFreeformUnMinimized(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    // One int under code 2, read back by case 2.
                    parcelObtain.writeInt(i);
                    if (this.mRemote.transact(2, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onVivoFreeformUnMinimized(i);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void getMaxVivoFreeformNum(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    parcelObtain.writeInt(i);
                    if (this.mRemote.transact(3, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().getMaxVivoFreeformNum(i);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onVivoFreeformAdded(boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    // The boolean travels as 1 or 0; case 4 turns any non-zero int back into true.
                    parcelObtain.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(4, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onVivoFreeformAdded(z);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onVivoFreeformRemoved(boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    parcelObtain.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(5, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onVivoFreeformRemoved(z);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onMovableIconShowOrHideDescriptions(boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    parcelObtain.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(6, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onMovableIconShowOrHideDescriptions(z);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    // A null Bundle is sent as a lone 0, so the stub passes null without reading a
                    // Bundle.
                    if (bundle != null) {
                        parcelObtain.writeInt(1);
                        bundle.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    if (this.mRemote.transact(7, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().notifyVivoFreeFormMinimizeStatus(bundle);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onVivoFreeformFocusChanged(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("android.view.IVivoFreeformCallback");
                    // One int under code 8, which case 8 hands to onVivoFreeformFocusChanged.
                    parcelObtain.writeInt(i);
                    if (this.mRemote.transact(8, parcelObtain, null, 1) || FreeformCallbackStub.getDefaultImpl() == null) {
                    } else {
                        FreeformCallbackStub.getDefaultImpl().onVivoFreeformFocusChanged(i);
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }
        }
    }
}
