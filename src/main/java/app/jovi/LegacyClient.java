/*
 * Starts the version, state and screen-state helpers once per process, passing each the bus
 * application context and the same listener.
 */
package app.jovi;

import android.content.Context;

import com.vivo.vipc.databus.BusConfig;

public class LegacyClient {

    public static volatile boolean initialized;

    /**
     * Synchronized together with the initialized check, so concurrent first calls run the helpers
     * only once. The flag is set only after all three return, so an exception in one leaves it
     * false and a later call retries all three.
     */
    public static synchronized void initAll(LegacyListener listener) {
        if (initialized) {
            return;
        }
        initVersionSupport(BusConfig.getApplicationContext(), listener);
        initStateHelper(BusConfig.getApplicationContext(), listener);
        initExtension(BusConfig.getApplicationContext(), listener);
        initialized = true;
    }

    public static void initStateHelper(Context context, LegacyListener listener) {
        JoviStateHelper.initState(context, listener);
    }

    public static void initExtension(Context context, LegacyListener listener) {
        ScreenStateMonitor.init(context, listener);
    }

    public static void initVersionSupport(Context context, LegacyListener listener) {
        JoviVersionHelper.initVersion(context, listener);
    }
}
