/*
 * Defines the callback interface through which an overlay process reports back to the launcher
 * side, and the receiving Stub that turns incoming transactions into calls on it. A subclass of
 * Stub implements the methods, and its constructor registers it under the descriptor, so the
 * binder passed to ILauncherOverlay.attachWindow leads here. onTransact checks the interface
 * token, reads arguments in the order the sender wrote them, calls the matching method and writes
 * a reply header, followed by the value for the four getters.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Only getCount and the three list getters return data; for every other method the reply carries
 * just the no-exception header.
 */
public interface ILauncherOverlayCallback extends IInterface {
    int getCount() throws RemoteException;

    List<ComponentName> getActivities() throws RemoteException;

    List<ComponentName> getComponents() throws RemoteException;

    List<String> getPackages() throws RemoteException;

    void onAlphaChanged(int alpha) throws RemoteException;

    void onBegin() throws RemoteException;

    void onCancel() throws RemoteException;

    void onDelay(int delay) throws RemoteException;

    void onEnd() throws RemoteException;

    void onFinish() throws RemoteException;

    void onHeightChanged(int height) throws RemoteException;

    void onHide() throws RemoteException;

    void onIndexSelected(int index) throws RemoteException;

    void onOffsetChanged(float offset) throws RemoteException;

    void onPayload(Bundle bundle) throws RemoteException;

    void onRangeChanged(int start, int end) throws RemoteException;

    void onReady() throws RemoteException;

    void onResult(int resultCode, Bundle bundle) throws RemoteException;

    void onScrollStart() throws RemoteException;

    void onShow() throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    void onSwitch(int index) throws RemoteException;

    void onTitleChanged(String title) throws RemoteException;

    public static abstract class Stub extends Binder implements ILauncherOverlayCallback {

        /**
         * attachInterface makes queryLocalInterface on this binder return this object, so a caller
         * in the same process can use it directly instead of going through parcels.
         */
        public Stub() {
            attachInterface(this, "com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, which is what a caller sends with writeStrongBinder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by codes 13 and 23, the two that decode an optional bundle.
            Bundle bundle;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the token at the start of
                    // data is not this descriptor, so a parcel meant for another interface never
                    // reaches a method.
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onOffsetChanged(data.readFloat());
                    // Written only after the method returns, so the sender's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onIndexSelected(data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onSwitch(data.readInt());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onBegin();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onDelay(data.readInt());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onTitleChanged(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onScrollStart();
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onAlphaChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onEnd();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onFinish();
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onCancel();
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    // A 0 marks a null bundle; after a 1 the bundle's contents follow and are
                    // rebuilt with Bundle.CREATOR.
                    if (data.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    onPayload(bundle);
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    // The value is computed first, then the header, then the int: the order in
                    // which the sender's readException and readInt consume them.
                    int count = getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case 15:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    // Java evaluates arguments left to right, so the first int read becomes start
                    // and the second becomes end.
                    onRangeChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onHide();
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    List<String> packages = getPackages();
                    reply.writeNoException();
                    // writeStringList writes a null list as length -1, which createStringArrayList
                    // on the sending side reads back as null.
                    reply.writeStringList(packages);
                    return true;
                case 18:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    List<ComponentName> activities = getActivities();
                    reply.writeNoException();
                    // writeTypedList writes each ComponentName behind a presence marker, the
                    // layout that createTypedArrayList(ComponentName.CREATOR) expects.
                    reply.writeTypedList(activities);
                    return true;
                case 19:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    List<ComponentName> components = getComponents();
                    reply.writeNoException();
                    reply.writeTypedList(components);
                    return true;
                case 20:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onHeightChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 21:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onShow();
                    reply.writeNoException();
                    return true;
                case 22:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    onReady();
                    reply.writeNoException();
                    return true;
                case 23:
                    data.enforceInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    // resultCode is read before the bundle block because the sender writes it
                    // first; swapping the reads would take it for the presence int.
                    int resultCode = data.readInt();
                    if (data.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    onResult(resultCode, bundle);
                    reply.writeNoException();
                    return true;
                // This code is IBinder.INTERFACE_TRANSACTION; it carries no token to check and is
                // answered with the descriptor alone.
                case 1598968902:
                    reply.writeString("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlayCallback");
                    return true;
                default:
                    // Any code not listed falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
