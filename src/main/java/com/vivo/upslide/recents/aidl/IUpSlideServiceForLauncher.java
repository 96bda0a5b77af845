package com.vivo.upslide.recents.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.List;

import aidl.BinderCall;

/**
 * Remote interface of the up-slide service that the launcher calls: gesture bar state, recents
 * visibility and the launcher's callback registration.
 */
public interface IUpSlideServiceForLauncher extends IInterface {

    /**
     * callback may be null; the proxy then sends a null binder.
     */
    void registerLauncherService(ILauncherServiceForRecents callback) throws RemoteException;

    void onTaskRemoved(int state) throws RemoteException;

    float getSlideProgress() throws RemoteException;

    void onHomeReturned() throws RemoteException;

    void setInteractive(boolean interactive) throws RemoteException;

    void alphaGestureBar(float alpha) throws RemoteException;

    void onSlideStart() throws RemoteException;

    void setGestureBarVisible(boolean visible) throws RemoteException;

    void onRecentsShown() throws RemoteException;

    void onMotionEvent(MotionEvent event, int position) throws RemoteException;

    void onOverviewShown() throws RemoteException;

    void onRecentsHidden() throws RemoteException;

    void setSlideEnabled(boolean enabled) throws RemoteException;

    void onAnimationEnd() throws RemoteException;

    void onTaskSelected(int modeState) throws RemoteException;

    Bundle sendExtras(int flag, Bundle extras) throws RemoteException;

    void onPackageChanged(String activityName, int fromSlice) throws RemoteException;

    boolean canSlideTo(int flag) throws RemoteException;

    List<String> getSelfPrivacyPkgnames() throws RemoteException;

    boolean isGestureActive() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IUpSlideServiceForLauncher {
        private static final String DESCRIPTOR = "com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher";

        /** The service side (the up-slide app's) answers asInterface with itself in its own process. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in this process return this
            // object, so calls skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service lives in this process, else a Proxy that marshals
         * each call to the remote binder; null for a null binder.
         */
        public static IUpSlideServiceForLauncher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns an object only when the binder lives in this process and was attached with
            // the same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUpSlideServiceForLauncher) {
                return (IUpSlideServiceForLauncher) iin;
            }
            // A remote binder is wrapped, and every call is then marshalled through it.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Transaction codes, in the order the methods are declared. */
        static final int TRANSACTION_registerLauncherService = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The service side uses the same numbers; inserting or reordering a method shifts every
         * later code and calls the wrong method remotely.
         */
        static final int TRANSACTION_onTaskRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSlideProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onHomeReturned = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setInteractive = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_alphaGestureBar = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onSlideStart = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setGestureBarVisible = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onRecentsShown = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onMotionEvent = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onOverviewShown = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onRecentsHidden = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setSlideEnabled = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onAnimationEnd = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onTaskSelected = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_sendExtras = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onPackageChanged = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_canSlideTo = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getSelfPrivacyPkgnames = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_isGestureActive = IBinder.FIRST_CALL_TRANSACTION + 19;

        /**
         * Each method writes its arguments in exactly the order the service reads them; changing
         * that order corrupts every later field.
         */
        private static class Proxy implements IUpSlideServiceForLauncher {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerLauncherService(ILauncherServiceForRecents callback) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // A null callback is written as a null binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                BinderCall.send(mRemote, TRANSACTION_registerLauncherService, data);
            }

            @Override
            public void onTaskRemoved(int state) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(state);
                BinderCall.send(mRemote, TRANSACTION_onTaskRemoved, data);
            }

            @Override
            public float getSlideProgress() throws RemoteException {
                return BinderCall.send(mRemote, TRANSACTION_getSlideProgress, BinderCall.obtain(DESCRIPTOR),
                        Parcel::readFloat);
            }

            @Override
            public void onHomeReturned() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onHomeReturned, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void setInteractive(boolean interactive) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // Booleans travel as an int, 1 for true and 0 for false.
                data.writeInt(interactive ? 1 : 0);
                BinderCall.send(mRemote, TRANSACTION_setInteractive, data);
            }

            @Override
            public void alphaGestureBar(float alpha) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeFloat(alpha);
                BinderCall.send(mRemote, TRANSACTION_alphaGestureBar, data);
            }

            @Override
            public void onSlideStart() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onSlideStart, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void setGestureBarVisible(boolean visible) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(visible ? 1 : 0);
                BinderCall.send(mRemote, TRANSACTION_setGestureBarVisible, data);
            }

            @Override
            public void onRecentsShown() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onRecentsShown, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onMotionEvent(MotionEvent event, int position) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // A leading int marks presence: 1 followed by the event, or 0 alone for a null
                // event, so the reader knows whether to unparcel one.
                if (event != null) {
                    data.writeInt(1);
                    event.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // position follows in both cases, after the event when there is one.
                data.writeInt(position);
                BinderCall.send(mRemote, TRANSACTION_onMotionEvent, data);
            }

            @Override
            public void onOverviewShown() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onOverviewShown, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onRecentsHidden() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onRecentsHidden, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void setSlideEnabled(boolean enabled) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(enabled ? 1 : 0);
                BinderCall.send(mRemote, TRANSACTION_setSlideEnabled, data);
            }

            @Override
            public void onAnimationEnd() throws RemoteException {
                BinderCall.send(mRemote, TRANSACTION_onAnimationEnd, BinderCall.obtain(DESCRIPTOR));
            }

            @Override
            public void onTaskSelected(int modeState) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(modeState);
                BinderCall.send(mRemote, TRANSACTION_onTaskSelected, data);
            }

            @Override
            public Bundle sendExtras(int flag, Bundle extras) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(flag);
                data.writeBundle(extras);
                // The reply Bundle is read with this proxy's class loader, so its values unparcel
                // against the classes that loader can see.
                return BinderCall.send(mRemote, TRANSACTION_sendExtras, data,
                        reply -> reply.readBundle(getClass().getClassLoader()));
            }

            @Override
            public void onPackageChanged(String activityName, int fromSlice) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                // activityName may be null; writeString writes a null marker for it.
                data.writeString(activityName);
                data.writeInt(fromSlice);
                BinderCall.send(mRemote, TRANSACTION_onPackageChanged, data);
            }

            @Override
            public boolean canSlideTo(int flag) throws RemoteException {
                Parcel data = BinderCall.obtain(DESCRIPTOR);
                data.writeInt(flag);
                return BinderCall.send(mRemote, TRANSACTION_canSlideTo, data, BinderCall.BOOLEAN);
            }

            @Override
            public List<String> getSelfPrivacyPkgnames() throws RemoteException {
                // createStringArrayList returns null when the service wrote a null list.
                return BinderCall.send(mRemote, TRANSACTION_getSelfPrivacyPkgnames, BinderCall.obtain(DESCRIPTOR),
                        Parcel::createStringArrayList);
            }

            @Override
            public boolean isGestureActive() throws RemoteException {
                return BinderCall.send(mRemote, TRANSACTION_isGestureActive, BinderCall.obtain(DESCRIPTOR),
                        BinderCall.BOOLEAN);
            }
        }
    }
}
