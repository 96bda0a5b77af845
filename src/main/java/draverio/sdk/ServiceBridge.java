/*
 * Sends SDK requests to the draverio system service over Binder. The service binder is looked up
 * once, when the singleton is built, and a null binder makes SdkDelegate end init in 3003.
 */
package draverio.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class ServiceBridge {
    public static volatile ServiceBridge INSTANCE = null;
    public final IBinder binder;

    public ServiceBridge() {
        this.binder = ServiceManagerDelegate.getInstance().getBinder();
    }

    public static ServiceBridge getInstance() {
        if (INSTANCE == null) {
            synchronized (ServiceBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceBridge();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Writes the code, the type and the stamped bundle, makes blocking transaction 1 and returns
     * the service's int reply; the result is -2 when there is no binder, or when the transaction
     * fails or throws.
     */
    public final int sendRequest(int code, int type, Bundle bundle) {
        if (binder == null) {
            return -2;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(code);
            data.writeInt(type);
            // Adds isWill false, the version fields and pkgName to the caller's bundle.
            SdkInfoUtils.fillBundle(bundle, false);
            data.writeBundle(bundle);
            boolean transact = binder.transact(1, data, reply, 0);
            if (transact) {
                return reply.readInt();
            }
        } catch (Exception e) {
            LogUtils.logError("DraveRioServiceUtils", e);
        } finally {
            try {
                data.recycle();
                reply.recycle();
            } catch (Exception e) {
                LogUtils.logError("DraveRioServiceUtils", e);
            }
        }
        return -2;
    }
}
