/*
 * Receives result transactions from the service. Transaction code 1 carries an event id and a
 * bundle, which are passed on the SDK worker thread to the callback registered for that id.
 */
package draverio.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultBinder extends Binder {

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            SdkDelegate.getInstance();
            boolean init = SdkDelegate.state.get() == 3002;
            // Before init completes, the transaction is acknowledged but dropped.
            if (!init) {
                return true;
            }
            // The id and bundle are read now, on the binder thread, because the parcel cannot be
            // used after onTransact returns.
            final int eventId = data.readInt();
            Bundle bundle = new Bundle();
            bundle.readFromParcel(data);
            if (WorkerHandlerHolder.INSTANCE == null) {
                synchronized (WorkerHandlerHolder.class) {
                    if (WorkerHandlerHolder.INSTANCE == null) {
                        WorkerHandlerHolder.INSTANCE = new WorkerHandlerHolder();
                    }
                }
            }
            WorkerHandlerHolder.INSTANCE.handler.post(() -> {
                synchronized (CallbackRegistry.class) {
                    // With no callback for the id, the result is discarded; a callback gets the
                    // event id as its code and a null message.
                    ResultCallback callback = (ResultCallback) CallbackRegistry.callbacks.get(eventId);
                    if (callback == null) {
                        return;
                    }
                    try {
                        callback.onResult(eventId, null, bundle);
                    } catch (Exception e) {
                        // callback errors are ignored
                    }
                }
            });
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
