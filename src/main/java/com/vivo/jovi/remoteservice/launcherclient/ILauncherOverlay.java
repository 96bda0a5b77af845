/*
 * Defines the Binder interface a launcher uses to drive an overlay living in another process,
 * together with the client-side proxy that turns each call into a parcel transaction.
 * Stub.asInterface takes the service's IBinder and returns either the in-process implementation or
 * a new Proxy wrapping it. Every Proxy method writes the interface token, then its arguments in a
 * fixed order, then transacts under its own integer code. Methods with no return value are one-way
 * (flag 1, no reply parcel), while the list getters block for a reply and read an exception header
 * before the list. When transact returns false, a Proxy repeats the call on the shared static
 * defaultImpl if one is set, so the receiver must read each code's arguments in exactly the order
 * written here.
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
 * Each method is tied to the receiver by the transaction code its Proxy method sends, not by its
 * position in this declaration; the codes run from 1 to 46 in an order unrelated to the order
 * below.
 */
public interface ILauncherOverlay extends IInterface {
    /**
     * The Proxy sends these under code 4 as a presence int plus the params, then the callback's
     * binder, then the two ints in the order given here; the Proxy names the last two flags and
     * height.
     */
    void attachWindow(WindowLayoutParams params, ILauncherOverlayCallback callback, int type, int duration) throws RemoteException;

    void endScroll() throws RemoteException;

    /**
     * Two-way, like the other list getters: the caller blocks until the remote replies or the call
     * fails.
     */
    List<String> getPackageNames() throws RemoteException;

    List<ComponentName> getShortcuts() throws RemoteException;

    List<ComponentName> getTopActivities() throws RemoteException;

    void hide() throws RemoteException;

    void launchComponent(ComponentName componentName, int flags) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onExtrasUpdated(Bundle extras) throws RemoteException;

    void onPageChanged(int page) throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void onSizeChanged(int offsetX, int offsetY) throws RemoteException;

    void onTouchMove(int action, float x, float y) throws RemoteException;

    void openComponent(ComponentName componentName, Bundle extras) throws RemoteException;

    void reset() throws RemoteException;

    void setAlpha(float alpha) throws RemoteException;

    void setExtras(int type, Bundle extras) throws RemoteException;

    void setInteractive(boolean interactive) throws RemoteException;

    void setOverlayOffset(int x, int y, int flags) throws RemoteException;

    void setOverlayState(int state) throws RemoteException;

    void setProgress(float progress) throws RemoteException;

    void setScrollEnabled(boolean enabled) throws RemoteException;

    void setWorkspaceState(int state) throws RemoteException;

    // The calls of the mirafen overlay service (codes 28 onwards, one-way unless they return a list).

    /** Detaches the overlay from the launcher window; true while the launcher only changes its configuration. */
    void windowDetached(boolean isChangingConfigurations) throws RemoteException;

    /** Shows the overlay panel. */
    void showOverlay() throws RemoteException;

    /** Opens the overlay panel on request of another app; options 1 opens it with animation. */
    void openOverlay(int options) throws RemoteException;

    /** Hides the overlay view; wantShow 1 when the caller wants it shown again afterwards. */
    void hideOverlayView(int wantShow) throws RemoteException;

    /** A touch of the launcher's scroll towards the overlay: the motion action, the x position and the x velocity. */
    void onScrollEvent(int scrollState, float deltaX, float velocityX) throws RemoteException;

    /** The alpha of the launcher window. */
    void onWindowAlphaChange(float alpha) throws RemoteException;

    /** The scale of the launcher window. */
    void onWindowScaleChange(float scale) throws RemoteException;

    /** The launcher's navigation bar color. */
    void setNavigationBarColor(int type, int color) throws RemoteException;

    /** The launcher's navigation and status bar colors. */
    void setSystemBarColors(int type, int navigationBarColor, int statusBarColor) throws RemoteException;

    /** The status bar style the wallpaper asks for. */
    void setCurrentStatusBarColorStyle(int style) throws RemoteException;

    /** The launcher's state of the overlay switch icon (key "showswitch"). */
    void updateSwitchIcon(Bundle extras) throws RemoteException;

    /** A state change of one of the overlay's widgets. */
    void notifyWidgetState(int widgetIndex, Bundle extras) throws RemoteException;

    /** The widget store was closed. */
    void notifyWidgetStoreClose() throws RemoteException;

    /** The result of a widget download. */
    void notifyWidgetsDownloadResult(boolean success) throws RemoteException;

    /** A state change of the widget with the given component. */
    void widgetStateChange(ComponentName componentName, int widgetState) throws RemoteException;

    /** Adds the widget to the overlay. */
    void addWidget(ComponentName componentName, Bundle extras) throws RemoteException;

    /** The widgets the overlay holds; null when the remote wrote none. */
    List<ComponentName> getAddedWidgets() throws RemoteException;

    /** The packages of the overlay's custom-view widgets; null when the remote wrote none. */
    List<String> getCustomViewWidgetPkgList() throws RemoteException;

    /** The widgets the overlay does not accept; null when the remote wrote none. */
    List<ComponentName> getWidgetBlackList() throws RemoteException;

    /**
     * Abstract, so the ILauncherOverlay methods themselves come from subclasses; it holds the
     * client Proxy, the asInterface factory and the lookup of the shared fallback.
     */
    public static abstract class Stub extends Binder implements ILauncherOverlay {

        /**
         * Forwards every interface call across the binder held in remote; apart from that field it
         * keeps no per-instance state.
         */
        public static class Proxy implements ILauncherOverlay {
            /**
             * The binder every transaction of this proxy goes to; it is public and not final, so
             * assigning it redirects all later calls of this proxy.
             */
            public IBinder remote;
            /**
             * Fallback shared by all proxies in the process: a method calls it only when transact
             * returns false. While it is null, a one-way call whose transact returns false does
             * nothing further.
             */
            public static ILauncherOverlay defaultImpl;

            /**
             * Wraps the binder as given, without checks; asInterface is the usual way in and only
             * passes non-null binders.
             */
            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so handing this proxy to another binder call sends
                // the original remote object rather than a new one.
                return this.remote;
            }

            @Override
            public void onSizeChanged(int offsetX, int offsetY) throws RemoteException {
                // Code 1, one-way: the token, then offsetX and offsetY as two ints in that order.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeInt(offsetX);
                    data.writeInt(offsetY);
                    // Flag 1 makes the call one-way with no reply parcel. Only when transact
                    // reports false and a default implementation exists is the same call repeated
                    // locally, with the same arguments.
                    if (!this.remote.transact(1, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSizeChanged(offsetX, offsetY);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException; the parcel must not be used after this.
                    data.recycle();
                }
            }

            @Override
            public void onScroll(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Written as a float, so the receiver must use readFloat at this position;
                    // reading an int here would misread the value bits.
                    data.writeFloat(progress);
                    if (!this.remote.transact(2, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScroll(progress);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void endScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 3 carries only the interface token, which the receiver still needs
                    // before it accepts the call.
                    if (!this.remote.transact(3, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().endScroll();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void attachWindow(WindowLayoutParams layoutParams, ILauncherOverlayCallback overlayCallback, int flags, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Stays null when no callback is passed; writeStrongBinder then writes a null
                // binder, which the remote reads back as no callback.
                IBinder callbackBinder = null;
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // A leading 1 or 0 tells the reader whether the layout params follow. For null
                    // only the 0 is written, so the next field on the wire is the callback binder.
                    if (layoutParams != null) {
                        data.writeInt(1);
                        // Flag 0 writes the params as a plain argument value, not as a return
                        // value.
                        layoutParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (overlayCallback != null) {
                        callbackBinder = overlayCallback.asBinder();
                    }
                    // The callback crosses as a binder. If it is an ILauncherOverlayCallback.Stub,
                    // its asBinder is the stub itself, so the remote's calls on it arrive in that
                    // stub's onTransact in this process.
                    data.writeStrongBinder(callbackBinder);
                    // Only order matters on the wire: flags first, then height, each as an int,
                    // after the callback binder.
                    data.writeInt(flags);
                    data.writeInt(height);
                    // Code 4; the fallback receives the original objects, not copies read back
                    // from the parcel.
                    if (!this.remote.transact(4, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().attachWindow(layoutParams, overlayCallback, flags, height);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setScrollEnabled(boolean enabled) throws RemoteException {
                // The boolean travels as an int: value starts at 0 and becomes 1 only when enabled
                // is true, so the receiver sees exactly 0 or 1.
                int value = 0;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    if (enabled) {
                        value = 1;
                    }
                    data.writeInt(value);
                    // Code 5, one-way.
                    if (!this.remote.transact(5, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setScrollEnabled(enabled);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setOverlayState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeInt(state);
                    // Code 6: one int, the state as given, with no range check on this side.
                    if (!this.remote.transact(6, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setOverlayState(state);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 7, token only.
                    if (!this.remote.transact(7, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPause();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 8, token only.
                    if (!this.remote.transact(8, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResume();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setWorkspaceState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeInt(state);
                    // Code 9: a single int, with the same layout as setOverlayState but a
                    // different code, so the two must not be swapped.
                    if (!this.remote.transact(9, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setWorkspaceState(state);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setOverlayOffset(int x, int y, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Three ints in the order x, y, flags, sent under code 10; the receiver reads
                    // them back in the same order.
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeInt(flags);
                    if (!this.remote.transact(10, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setOverlayOffset(x, y, flags);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setAlpha(float alpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeFloat(alpha);
                    // Code 11: one float, passed through unchanged with no clamping on this side.
                    if (!this.remote.transact(11, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlpha(alpha);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setProgress(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeFloat(progress);
                    // Code 12: one float, the same layout as setAlpha under its own code.
                    if (!this.remote.transact(12, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setProgress(progress);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onExtrasUpdated(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Presence-int convention: 1 followed by the bundle's contents, or a lone 0
                    // for null, so the receiver can rebuild null exactly.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 15, one-way.
                    if (!this.remote.transact(15, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onExtrasUpdated(extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPageChanged(int page) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeInt(page);
                    // Code 16: the page as one int.
                    if (!this.remote.transact(16, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPageChanged(page);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void openComponent(ComponentName componentName, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Each nullable argument gets its own presence int. A null component with a
                    // non-null bundle is written as 0, then 1, then the bundle's contents.
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 17, one-way; the fallback gets the component and bundle objects
                    // themselves.
                    if (!this.remote.transact(17, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().openComponent(componentName, extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void launchComponent(ComponentName componentName, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // flags follows the component block and is written even for a null component,
                    // giving the layout 0, flags in that case.
                    data.writeInt(flags);
                    // Code 18, one-way.
                    if (!this.remote.transact(18, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().launchComponent(componentName, flags);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public List<String> getPackageNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                // A two-way call needs a reply parcel; it is recycled together with data in
                // finally.
                Parcel reply = Parcel.obtain();
                List<String> result;
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    List<String> packageNames;
                    // Flag 0 blocks until the remote replies under code 19. The reply is read
                    // unless transact returned false while a default exists; in that case the
                    // default's list is returned instead.
                    if (this.remote.transact(19, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception the remote recorded in the reply
                        // header, so it must come before the list is read.
                        reply.readException();
                        // createStringArrayList returns null when the remote wrote a null list, so
                        // callers must handle null as well as an empty list.
                        packageNames = reply.createStringArrayList();
                    } else {
                        packageNames = Stub.getDefaultImpl().getPackageNames();
                    }
                    result = packageNames;
                    return result;
                } finally {
                    // reply is recycled before data; both are recycled on every path, including
                    // when readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ComponentName> getShortcuts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ComponentName> result;
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    List<ComponentName> shortcuts;
                    // Code 20, two-way, with the same reply handling as getPackageNames.
                    if (this.remote.transact(20, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // ComponentName.CREATOR rebuilds each entry from the reply; a null list
                        // written by the remote comes back as null.
                        shortcuts = reply.createTypedArrayList(ComponentName.CREATOR);
                    } else {
                        shortcuts = Stub.getDefaultImpl().getShortcuts();
                    }
                    result = shortcuts;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setInteractive(boolean interactive) throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    if (interactive) {
                        value = 1;
                    }
                    // Same 0 or 1 encoding as setScrollEnabled.
                    data.writeInt(value);
                    // Code 21, one-way.
                    if (!this.remote.transact(21, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setInteractive(interactive);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void hide() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 22, token only.
                    if (!this.remote.transact(22, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().hide();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public List<ComponentName> getTopActivities() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ComponentName> result;
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    List<ComponentName> activities;
                    // Code 23, two-way; a default is consulted only when transact returns false.
                    if (this.remote.transact(23, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Entries come back in the order the remote wrote them.
                        activities = reply.createTypedArrayList(ComponentName.CREATOR);
                    } else {
                        activities = Stub.getDefaultImpl().getTopActivities();
                    }
                    result = activities;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setExtras(int type, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // type goes before the bundle block, so the layout is type, the presence int,
                    // then the bundle contents if any.
                    data.writeInt(type);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 27, even though the method sits between codes 23 and 24 here; the
                    // receiver goes by the number alone.
                    if (!this.remote.transact(27, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setExtras(type, extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTouchMove(int action, float x, float y) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // One int and two floats, in the order action, x, y.
                    data.writeInt(action);
                    data.writeFloat(x);
                    data.writeFloat(y);
                    // Code 24, one-way.
                    if (!this.remote.transact(24, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTouchMove(action, x, y);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 25, token only.
                    if (!this.remote.transact(25, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reset();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDestroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 26, token only; being one-way, it returns before the remote has handled
                    // it.
                    if (!this.remote.transact(26, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDestroy();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void windowDetached(boolean isChangingConfigurations) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Inline 1 or 0 for the boolean, the same encoding setScrollEnabled builds
                    // step by step.
                    data.writeInt(isChangingConfigurations ? 1 : 0);
                    // Code 28, the first code after those used by the methods above.
                    if (!this.remote.transact(28, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().windowDetached(isChangingConfigurations);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void showOverlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 29, token only.
                    if (!this.remote.transact(29, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().showOverlay();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void openOverlay(int options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // options is sent as a raw int, so any value reaches the remote unchanged.
                    data.writeInt(options);
                    // Code 30, one-way.
                    if (!this.remote.transact(30, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().openOverlay(options);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void hideOverlayView(int wantShow) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // wantShow is an int rather than a boolean, so values other than 0 and 1 also
                    // pass through.
                    data.writeInt(wantShow);
                    // Code 31, one-way.
                    if (!this.remote.transact(31, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().hideOverlayView(wantShow);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onScrollEvent(int scrollState, float deltaX, float velocityX) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // An int then two floats, the same layout as onTouchMove, sent under code 32.
                    data.writeInt(scrollState);
                    data.writeFloat(deltaX);
                    data.writeFloat(velocityX);
                    if (!this.remote.transact(32, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScrollEvent(scrollState, deltaX, velocityX);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onWindowAlphaChange(float alpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeFloat(alpha);
                    // Code 33: one float.
                    if (!this.remote.transact(33, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onWindowAlphaChange(alpha);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onWindowScaleChange(float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeFloat(scale);
                    // Code 34: one float, the same layout as code 33, so only the code tells the
                    // two apart.
                    if (!this.remote.transact(34, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onWindowScaleChange(scale);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setNavigationBarColor(int type, int color) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // type then color, both ints; the color int travels exactly as given.
                    data.writeInt(type);
                    data.writeInt(color);
                    // Code 35, one-way.
                    if (!this.remote.transact(35, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setNavigationBarColor(type, color);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setSystemBarColors(int type, int navigationBarColor, int statusBarColor) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Three ints in the order type, navigation bar color, status bar color; the
                    // receiver must read them in the same order.
                    data.writeInt(type);
                    data.writeInt(navigationBarColor);
                    data.writeInt(statusBarColor);
                    // Code 36, one-way.
                    if (!this.remote.transact(36, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setSystemBarColors(type, navigationBarColor, statusBarColor);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setCurrentStatusBarColorStyle(int style) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    data.writeInt(style);
                    // Code 37: the style as a single int.
                    if (!this.remote.transact(37, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCurrentStatusBarColorStyle(style);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updateSwitchIcon(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Same presence-int convention as onExtrasUpdated, so a null bundle arrives as
                    // null.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 38, one-way.
                    if (!this.remote.transact(38, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateSwitchIcon(extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void notifyWidgetState(int widgetIndex, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // The index is written before the bundle block, giving index, presence int,
                    // then the bundle if any.
                    data.writeInt(widgetIndex);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 39, one-way.
                    if (!this.remote.transact(39, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyWidgetState(widgetIndex, extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void notifyWidgetStoreClose() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 40, token only.
                    if (!this.remote.transact(40, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyWidgetStoreClose();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void notifyWidgetsDownloadResult(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // 1 for true, 0 for false.
                    data.writeInt(success ? 1 : 0);
                    // Code 41, one-way.
                    if (!this.remote.transact(41, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyWidgetsDownloadResult(success);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void widgetStateChange(ComponentName componentName, int widgetState) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // The component block comes first, then the state int, which is written even
                    // when the component is null.
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(widgetState);
                    // Code 42, one-way.
                    if (!this.remote.transact(42, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().widgetStateChange(componentName, widgetState);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void addWidget(ComponentName componentName, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Two independent presence blocks, as in openComponent: a null component with
                    // a bundle is written as 0, 1, bundle.
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 43, one-way.
                    if (!this.remote.transact(43, data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addWidget(componentName, extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public List<ComponentName> getAddedWidgets() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 44, two-way; the reply is read on the same condition as in
                    // getPackageNames.
                    if (this.remote.transact(44, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(ComponentName.CREATOR);
                    }
                    // Reached only when transact returned false and a default exists; the reply
                    // parcel goes unused then.
                    return Stub.getDefaultImpl().getAddedWidgets();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getCustomViewWidgetPkgList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 45, two-way, returning a string list.
                    if (this.remote.transact(45, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A null list from the remote comes back as null rather than empty.
                        return reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getCustomViewWidgetPkgList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ComponentName> getWidgetBlackList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
                    // Code 46, two-way, the highest code this proxy sends.
                    if (this.remote.transact(46, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(ComponentName.CREATOR);
                    }
                    return Stub.getDefaultImpl().getWidgetBlackList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Turns a raw binder into an ILauncherOverlay. A null binder gives null; a binder whose
         * local interface under this descriptor is already an ILauncherOverlay is returned as that
         * object, so calls stay in-process without parcels; any other binder is wrapped in a new
         * Proxy.
         */
        public static ILauncherOverlay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process that was
            // attached under the same descriptor string; for a binder from another process it is
            // null.
            IInterface iin = obj.queryLocalInterface("com.vivo.jovi.remoteservice.launcherclient.ILauncherOverlay");
            // The instanceof check keeps a local object attached under this descriptor but not
            // implementing the interface from being cast; such a binder is proxied instead.
            if (iin == null || !(iin instanceof ILauncherOverlay)) {
                // Each call creates a fresh Proxy; a caller that wants one shared instance should
                // keep the result.
                return new Proxy(obj);
            }
            return (ILauncherOverlay) iin;
        }

        /**
         * Every proxy method reads this on each call, so a default set here applies to all later
         * calls of all proxies.
         */
        public static ILauncherOverlay getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
