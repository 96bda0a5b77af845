/*
 * Runs SDK initialization and holds the shared state code that DraveRioManager checks: 3001 before
 * init, 3000 while initializing, 3002 after success and 3003 after failure. init posts the work to
 * the given handler, which must be non-null. doInit reports the outcome through the optional
 * callback. The stored Application is where AppInfoCache and SdkInfoUtils read package data from.
 */
package draverio.sdk;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class SdkDelegate {
    public static volatile SdkDelegate INSTANCE = null;
    public static final AtomicInteger state = new AtomicInteger(3001);
    public static Application application;

    public static SdkDelegate getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkDelegate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkDelegate();
                }
            }
        }
        return INSTANCE;
    }

    public static void init(Application app, Handler handler, ResultCallback callback) {
        handler.post(() -> doInit(app, callback));
    }

    public static void doInit(Application app, ResultCallback callback) {
        // A null application is reported with 3004 and leaves the state unchanged, so init can be
        // called again.
        if (app == null) {
            int code = 3004;
            String msg = SdkInfoUtils.getMessage(code);
            Log.e(LogUtils.tag("DraveRioSDKDelegate"), msg);
            if (callback != null) {
                callback.onResult(code, msg, null);
            }
            return;
        }
        synchronized (SdkDelegate.class) {
            if (state.get() == 3002) {
                int code = 3002;
                String msg = SdkInfoUtils.getMessage(code);
                Log.w(LogUtils.tag("DraveRioSDKDelegate"), msg);
                if (callback != null) {
                    callback.onResult(code, msg, null);
                }
                return;
            }
            // A concurrent or repeated init only reports the current state; the class lock makes
            // this check and the set to 3000 one step.
            if (state.get() == 3000) {
                int code = 3000;
                String msg = SdkInfoUtils.getMessage(code);
                Log.w(LogUtils.tag("DraveRioSDKDelegate"), msg);
                if (callback != null) {
                    callback.onResult(code, msg, null);
                }
                return;
            }
            state.set(3000);
            application = app;
            // A retry after 3003 also reaches this point, but ServiceBridge looks its binder up
            // only once, so the retry sees the same binder.
            ServiceBridge serviceUtils = ServiceBridge.getInstance();
            if (serviceUtils.binder == null) {
                state.set(3003);
                int code = -1;
                String msg = SdkInfoUtils.getMessage(code);
                Log.w(LogUtils.tag("DraveRioSDKDelegate"), msg);
                if (callback != null) {
                    callback.onResult(code, msg, null);
                }
                return;
            }
            // Success reports code 0 with the initialized message.
            state.set(3002);
            if (callback != null) {
                int code = 0;
                String msg = SdkInfoUtils.getMessage(3002);
                callback.onResult(code, msg, null);
            }
        }
    }
}
