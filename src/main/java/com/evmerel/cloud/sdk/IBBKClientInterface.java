package com.evmerel.cloud.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The cloud app's client service that the SDK binds for a backup or restore. The SDK only holds
 * the connection; the work goes through the cloud app, which calls back into BBKCloudInterface.
 */
public interface IBBKClientInterface extends IInterface {

    /**
     * No onTransact override and no methods. Binder's default still answers the descriptor query,
     * because attachInterface registered this object with DESCRIPTOR.
     */
    abstract class Stub extends Binder implements IBBKClientInterface {
        private static final String DESCRIPTOR = "com.evmerel.cloud.sdk.IBBKClientInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local object is returned. Otherwise a Proxy wraps the cloud
         * app's binder.
         */
        public static IBBKClientInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBBKClientInterface) {
                return (IBBKClientInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IBBKClientInterface {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the local constant without a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
