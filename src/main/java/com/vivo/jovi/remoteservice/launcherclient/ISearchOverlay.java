/*
 * Defines the calls a client makes on a remote search overlay: scrolling, progress, pause and
 * resume, showing the overlay, mode and callback registration. Stub.asInterface turns an IBinder
 * into an ISearchOverlay, either as the in-process object or wrapped in Proxy. Each Proxy method
 * writes the interface token and its arguments into a pooled Parcel, sends it under its
 * TRANSACTION_ code and recycles the parcel. Every call except getProgress is one-way and gets no
 * reply. If transact returns false and a default implementation is set, the call is repeated on
 * that implementation.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearchOverlay extends IInterface {
    abstract class Stub extends Binder implements ISearchOverlay {
        /**
         * Returns null for a null binder. A binder from the same process that attached this
         * interface is returned as is, so its calls skip parceling. Any other binder is wrapped in
         * a new Proxy.
         */
        public static ISearchOverlay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under DESCRIPTOR that does not implement ISearchOverlay is
            // wrapped like a remote one instead of cast, which avoids a ClassCastException.
            if (iInterface == null || !(iInterface instanceof ISearchOverlay)) {
                return new Proxy(obj);
            }
            return (ISearchOverlay) iInterface;
        }

        /**
         * Fallback that each Proxy method uses when transact returns false; it stays null unless
         * Proxy.sDefaultImpl has been assigned.
         */
        public static ISearchOverlay getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements ISearchOverlay {
            /**
             * Static, so assigning it changes the fallback for every proxy at once.
             */
            public static ISearchOverlay sDefaultImpl;
            /**
             * The binder every call is sent through; asBinder hands it back so the proxy itself
             * can be passed over binder.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startScroll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply parcel means the caller does not wait for the
                    // remote method and never sees its result.
                    boolean _status = mRemote.transact(TRANSACTION_startScroll, _data, null, FLAG_ONEWAY);
                    // A false status is retried on the default implementation when one is set.
                    // Otherwise it is dropped without any error reaching the caller.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startScroll();
                        return;
                    }
                } finally {
                    // Returns the parcel to the pool on every path, including the early return
                    // after the fallback and any exception from transact.
                    _data.recycle();
                }
            }

            @Override
            public void scrollBy(float dx, float dy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The writes must stay in the order the receiver reads them, dx before dy;
                    // swapping them would swap the values remotely.
                    _data.writeFloat(dx);
                    _data.writeFloat(dy);
                    boolean _status = mRemote.transact(TRANSACTION_scrollBy, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().scrollBy(dx, dy);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void scrollTo(float dx, float dy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same two-float layout as scrollBy; only the transaction code differs.
                    _data.writeFloat(dx);
                    _data.writeFloat(dy);
                    boolean _status = mRemote.transact(TRANSACTION_scrollTo, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().scrollTo(dx, dy);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void endScroll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_endScroll, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().endScroll();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setProgress(float progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(progress);
                    boolean _status = mRemote.transact(TRANSACTION_setProgress, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setProgress(progress);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onPause, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPause();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onResume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onResume, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onResume();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void showOverlay(WindowLayoutParams attrs, ISearchOverlayCallback callback, int xOff) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading int tells the receiver whether attrs follows: 1 is followed by the
                    // parcelled params, and 0 alone stands for null.
                    if (attrs != null) {
                        _data.writeInt(1);
                        attrs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback travels as its binder so the remote side can call back into
                    // this process; a null callback becomes a null binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // xOff comes last, so the receiver reaches it only after handling the attrs
                    // flag and the binder.
                    _data.writeInt(xOff);
                    boolean _status = mRemote.transact(TRANSACTION_showOverlay, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().showOverlay(attrs, callback, xOff);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(ISearchOverlayCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null cb is sent as a null binder; nothing rejects it on this side.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(cb);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ISearchOverlayCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(cb);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(TRANSACTION_setMode, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setMode(mode);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public float getProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The only two-way call: flags 0 makes transact block until the remote returns
                    // and fills _reply.
                    boolean _status = mRemote.transact(TRANSACTION_getProgress, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // On fallback the default implementation's value is returned and _reply is
                        // never read.
                        return getDefaultImpl().getProgress();
                    }
                    // Rethrows any exception the remote side recorded in the reply before the
                    // float is read, so a remote failure surfaces here.
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    // Both pooled parcels are released on every path, including when readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


        /**
         * Written as the token at the start of every call and used to look up a local
         * implementation, so it must match the receiver exactly.
         */
        private static final String DESCRIPTOR = "com.vivo.jovi.remoteservice.launcherclient.ISearchOverlay";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset. For example, endScroll is 1 + 2
         * = 3, because FIRST_CALL_TRANSACTION is 1. The receiver picks a method by this number, so
         * an offset can change only together with the receiver.
         */
        static final int TRANSACTION_endScroll = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getProgress = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_onResume = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_scrollBy = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_scrollTo = (IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_setProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_showOverlay = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_startScroll = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    void endScroll() throws RemoteException;

    /**
     * The only method with a result; Proxy makes it a blocking call.
     */
    float getProgress() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void registerCallback(ISearchOverlayCallback iSearchOverlayCallback) throws RemoteException;

    void scrollBy(float f, float f2) throws RemoteException;

    void scrollTo(float f, float f2) throws RemoteException;

    void setMode(int i) throws RemoteException;

    void setProgress(float f) throws RemoteException;

    void showOverlay(WindowLayoutParams windowLayoutParams, ISearchOverlayCallback iSearchOverlayCallback, int i) throws RemoteException;

    void startScroll() throws RemoteException;

    void unregisterCallback(ISearchOverlayCallback iSearchOverlayCallback) throws RemoteException;
}
