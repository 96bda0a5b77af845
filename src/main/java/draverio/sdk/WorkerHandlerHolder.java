package draverio.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Owns the DraveRioSDKThread looper; the thread is started before its looper is read.
 */
public final class WorkerHandlerHolder {
    public static volatile WorkerHandlerHolder INSTANCE = null;
    public final Handler handler;

    public WorkerHandlerHolder() {
        HandlerThread workerThread = new HandlerThread("DraveRioSDKThread");
        workerThread.start();
        Looper looper = workerThread.getLooper();
        this.handler = new Handler(looper);
    }
}
