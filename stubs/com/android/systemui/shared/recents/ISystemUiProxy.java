/*
 * Stand-in for com.android.systemui.shared.recents.ISystemUiProxy, the binder interface of
 * SystemUI (another app, served by no registry) that the launcher calls. The launcher's
 * SystemUiProxy looks each SystemUI call up by name, so that it works with several SystemUI
 * releases; this stand-in carries SystemUI's binder and declares no calls of its own, so those
 * look-ups report the call as unavailable.
 */
package com.android.systemui.shared.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISystemUiProxy extends IInterface {

    String DESCRIPTOR = "com.android.systemui.shared.recents.ISystemUiProxy";

    abstract class Stub extends Binder implements ISystemUiProxy {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when SystemUI runs in this process, else a proxy over the binder;
         * null for a null binder.
         */
        public static ISystemUiProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISystemUiProxy) {
                return (ISystemUiProxy) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISystemUiProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
