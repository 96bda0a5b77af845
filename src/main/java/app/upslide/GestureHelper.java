/*
 * Declares a cross-process Binder interface of eleven calls: four one-way setters or
 * notifications, six blocking void calls, and getState, which returns an int. Stub is the
 * receiving side: onTransact maps each numeric code to a method and unpacks arguments from the
 * Parcel in the same order Proxy packs them. Proxy is the calling side: it writes a token and the
 * arguments, then sends them through the remote IBinder. asInterface chooses between the local
 * object and a Proxy. Proxy redirects a call to a shared static default implementation when the
 * receiver reports that it did not handle a code.
 */
package app.upslide;

import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;

/**
 * Each method may throw RemoteException, which a proxied call raises when the Binder transport
 * fails, for example when the remote process has died.
 */
public interface GestureHelper extends android.os.IInterface {
    void setDirection(int param) throws android.os.RemoteException;

    void setTouchEnabled(boolean flag) throws android.os.RemoteException;

    void setLayoutMode(int param) throws android.os.RemoteException;

    int getState() throws android.os.RemoteException;

    void setVisible(boolean flag) throws android.os.RemoteException;

    /**
     * Sent one-way. The proxy does not wait, and exceptions on the receiving side never reach the
     * caller.
     */
    void updateBadges(java.util.List<NotificationBadgeItem> badgeItems, boolean isAll, boolean isError) throws android.os.RemoteException;

    /**
     * The handle may be null. It travels behind a presence flag and arrives as null.
     */
    void launchForUser(java.lang.String pkg, android.os.UserHandle handle) throws android.os.RemoteException;

    void setSlideScale(float param) throws android.os.RemoteException;

    void setEnvironment(com.evmerel.launcher2.environment.LauncherEnvironmentManager manager) throws android.os.RemoteException;

    void onShow() throws android.os.RemoteException;

    void onHide() throws android.os.RemoteException;

    /**
     * Receiving side. A concrete subclass supplies the eleven methods, and the Binder framework
     * calls onTransact on a binder thread for each incoming call.
     */
    public static abstract class Stub extends android.os.Binder implements GestureHelper {
        /**
         * Interface token. It is written first into every call parcel and checked by
         * enforceInterface, so both processes must use the identical string or their calls are
         * rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.upslide.recents.aidl.IUpSlide";

        /**
         * Returns null for a null binder. If the binder lives in this process, it returns that
         * object directly, so calls skip parceling. Otherwise it wraps the binder in a Proxy.
         */
        public static GestureHelper asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // The lookup succeeds only because the Stub constructor registered the object with
            // attachInterface under this same descriptor.
            android.os.IInterface iin = (binder.queryLocalInterface(DESCRIPTOR));
            if (((iin != null) && (iin instanceof GestureHelper))) {
                return ((GestureHelper) iin);
            }
            return new GestureHelper.Stub.Proxy(binder);
        }

        /**
         * This is the fallback that Proxy uses when transact returns false. It stays null unless
         * something assigns Proxy.defaultImpl.
         */
        public static GestureHelper getDefaultImpl() {
            return GestureHelper.Stub.Proxy.defaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            // A Stub is its own binder, so passing asBinder to another process exposes this
            // object.
            return this;
        }

        /**
         * Each case reads arguments in exactly the order and encoding Proxy wrote them, so
         * changing one side without the other misreads the parcel. The literal case numbers equal
         * the TRANSACTION_ constants because FIRST_CALL_TRANSACTION is 1. For example, onShow is 1
         * + 0 = 1 and getState is 1 + 9 = 10.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION is the framework's descriptor query, and the else branch
            // answers it by writing the token.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1: {
                        // Throws SecurityException before any argument is read if the parcel's
                        // token does not match DESCRIPTOR.
                        data.enforceInterface(descriptor);
                        onShow();
                        // Writing the no-exception header lets Proxy's readException return
                        // normally. Every two-way case needs this step.
                        reply.writeNoException();
                        return true;
                    }
                    case 2: {
                        data.enforceInterface(descriptor);
                        float _arg0;
                        _arg0 = data.readFloat();
                        setSlideScale(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case 3: {
                        data.enforceInterface(descriptor);
                        onHide();
                        reply.writeNoException();
                        return true;
                    }
                    case 4: {
                        data.enforceInterface(descriptor);
                        java.util.List<NotificationBadgeItem> _arg1;
                        // Rebuilds the list through the item CREATOR. A list that writeTypedList
                        // wrote as null comes back as null.
                        _arg1 = data.createTypedArrayList(NotificationBadgeItem.CREATOR);
                        boolean _arg2;
                        // Booleans travel as ints, and any nonzero value reads as true. Proxy
                        // writes 1 or 0.
                        _arg2 = (0 != data.readInt());
                        boolean _arg3;
                        _arg3 = (0 != data.readInt());
                        updateBadges(_arg1, _arg2, _arg3);
                        // One-way call, so nothing is written to reply. The caller passed
                        // FLAG_ONEWAY and never reads a reply.
                        return true;
                    }
                    case 5: {
                        data.enforceInterface(descriptor);
                        int _arg1;
                        _arg1 = data.readInt();
                        // One-way like case 4: the int is read and applied, and no reply follows.
                        setLayoutMode(_arg1);
                        return true;
                    }
                    case 6: {
                        data.enforceInterface(descriptor);
                        com.evmerel.launcher2.environment.LauncherEnvironmentManager _arg0;
                        // Leading int flag: 1 means a LauncherEnvironmentManager follows, 0 means
                        // null. This mirrors Proxy.setEnvironment.
                        if ((0 != data.readInt())) {
                            _arg0 = com.evmerel.launcher2.environment.LauncherEnvironmentManager.CREATOR.createFromParcel(data);
                        } else {
                            _arg0 = null;
                        }
                        setEnvironment(_arg0);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface(descriptor);
                        boolean _arg0;
                        _arg0 = (0 != data.readInt());
                        setVisible(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case 8: {
                        data.enforceInterface(descriptor);
                        java.lang.String _arg0;
                        _arg0 = data.readString();
                        android.os.UserHandle _arg1;
                        // The package string is read first. The UserHandle then uses the same 1/0
                        // presence flag as case 6.
                        if ((0 != data.readInt())) {
                            _arg1 = android.os.UserHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg1 = null;
                        }
                        launchForUser(_arg0, _arg1);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface(descriptor);
                        int _arg0;
                        _arg0 = data.readInt();
                        setDirection(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case 10: {
                        data.enforceInterface(descriptor);
                        // The result is written after the no-exception header, which is the order
                        // Proxy.getState reads them.
                        int _result = getState();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 11: {
                        data.enforceInterface(descriptor);
                        boolean _arg0;
                        _arg0 = (0 != data.readInt());
                        setTouchEnabled(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    default: {
                        // Unknown codes go to Binder's default handling, which returns false for
                        // them. A Proxy that sees false then tries the default implementation.
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        /**
         * Caller-side implementation bound to a remote IBinder. Each method packs the token and
         * its arguments into a pooled Parcel and calls transact with its own code.
         */
        public static class Proxy implements GestureHelper {
            /**
             * Static, so every Proxy instance shares it. It is consulted only when transact
             * returns false.
             */
            public static GestureHelper defaultImpl;
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this object, so the interface can be passed on or
                // wrapped again by asInterface.
                return remote;
            }

            @Override
            public void onShow() throws android.os.RemoteException {
                final int TRANSACTION_onShow = Stub.TRANSACTION_onShow;
                // Parcels come from a pool and are recycled in finally, so a thrown
                // RemoteException does not skip recycling. A parcel must not be touched after
                // recycle.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call: the thread waits until the remote
                    // onShow returns and _reply is filled.
                    boolean _status = remote.transact(TRANSACTION_onShow, _data, _reply, 0);
                    // transact returns false when the receiver did not handle the code. Only then,
                    // and only when a default implementation is set, does the call run locally
                    // instead.
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().onShow();
                            return;
                        }
                    }
                    // Rethrows an exception that the receiving side recorded in the reply. It
                    // returns quietly after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHide() throws android.os.RemoteException {
                final int TRANSACTION_onHide = Stub.TRANSACTION_onHide;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call like onShow. The reply carries only the exception header.
                    boolean _status = remote.transact(TRANSACTION_onHide, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().onHide();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void launchForUser(java.lang.String pkg, android.os.UserHandle handle) throws android.os.RemoteException {
                final int TRANSACTION_launchForUser = Stub.TRANSACTION_launchForUser;
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string goes first and the UserHandle flag second, which is the order
                    // case 8 reads them.
                    _data.writeString(pkg);
                    if ((handle != null)) {
                        // Presence flag 1 followed by the handle's own fields. A 0 by itself
                        // encodes null.
                        _data.writeInt(1);
                        handle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply makes transact return once the call is
                    // dispatched. The caller neither waits for the receiver nor sees its
                    // exceptions.
                    boolean _status = remote.transact(TRANSACTION_launchForUser, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().launchForUser(pkg, handle);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateBadges(java.util.List<NotificationBadgeItem> badgeItems, boolean isAll, boolean isError) throws android.os.RemoteException {
                final int TRANSACTION_updateBadges = Stub.TRANSACTION_updateBadges;
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList records the size, or -1 for a null list, then each item's
                    // fields. This matches createTypedArrayList in case 4.
                    _data.writeTypedList(badgeItems);
                    // Booleans are encoded as 1 or 0, and the two flags are written in parameter
                    // order.
                    _data.writeInt(((isAll) ? (1) : (0)));
                    _data.writeInt(((isError) ? (1) : (0)));
                    boolean _status = remote.transact(TRANSACTION_updateBadges, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().updateBadges(badgeItems, isAll, isError);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws android.os.RemoteException {
                // getState is the only call whose reply carries data beyond the exception header.
                final int TRANSACTION_getState = Stub.TRANSACTION_getState;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getState, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            // The fallback's value is returned directly and bypasses the reply
                            // parcel.
                            return GestureHelper.Stub.getDefaultImpl().getState();
                        }
                    }
                    _reply.readException();
                    // readException must come before readInt because the receiver wrote the
                    // exception header ahead of the result.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setLayoutMode(int param) throws android.os.RemoteException {
                final int TRANSACTION_setLayoutMode = Stub.TRANSACTION_setLayoutMode;
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    // One-way, like launchForUser: no reply parcel is obtained, and there is
                    // nothing to recycle beyond _data.
                    boolean _status = remote.transact(TRANSACTION_setLayoutMode, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setLayoutMode(param);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setEnvironment(com.evmerel.launcher2.environment.LauncherEnvironmentManager manager) throws android.os.RemoteException {
                final int TRANSACTION_setEnvironment = Stub.TRANSACTION_setEnvironment;
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 presence flag as launchForUser. Case 6 reads the flag before
                    // deciding whether to call createFromParcel.
                    if ((manager != null)) {
                        _data.writeInt(1);
                        manager.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_setEnvironment, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setEnvironment(manager);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setVisible(boolean visible) throws android.os.RemoteException {
                final int TRANSACTION_setVisible = Stub.TRANSACTION_setVisible;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((visible) ? (1) : (0)));
                    // Blocking call. The receiver has applied the flag by the time readException
                    // returns.
                    boolean _status = remote.transact(TRANSACTION_setVisible, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setVisible(visible);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSlideScale(float param) throws android.os.RemoteException {
                final int TRANSACTION_setSlideScale = Stub.TRANSACTION_setSlideScale;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeFloat pairs with readFloat in case 2. Changing either to another type
                    // would misread the value.
                    _data.writeFloat(param);
                    boolean _status = remote.transact(TRANSACTION_setSlideScale, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setSlideScale(param);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDirection(int param) throws android.os.RemoteException {
                final int TRANSACTION_setDirection = Stub.TRANSACTION_setDirection;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two-way, so the caller returns only after the receiver has handled the
                    // direction int in case 9.
                    _data.writeInt(param);
                    boolean _status = remote.transact(TRANSACTION_setDirection, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setDirection(param);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTouchEnabled(boolean flag) throws android.os.RemoteException {
                final int TRANSACTION_setTouchEnabled = Stub.TRANSACTION_setTouchEnabled;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0 and read as nonzero-is-true in case 11.
                    _data.writeInt(((flag) ? (1) : (0)));
                    boolean _status = remote.transact(TRANSACTION_setTouchEnabled, _data, _reply, 0);
                    if (!_status) {
                        if (GestureHelper.Stub.getDefaultImpl() != null) {
                            GestureHelper.Stub.getDefaultImpl().setTouchEnabled(flag);
                            return;
                        }
                    }
                    // Surfaces any exception raised by the receiver's setTouchEnabled in the
                    // caller's thread.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so they run from 1 to 11 and
         * match the literal cases in onTransact. Renumbering one means changing its case and
         * rebuilding both processes together.
         */
        static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_launchForUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onHide = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onShow = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setDirection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setEnvironment = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setLayoutMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setSlideScale = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setTouchEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setVisible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_updateBadges = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
    }
}
