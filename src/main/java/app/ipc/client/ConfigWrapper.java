/*
 * Sets up the vipc data bus and then starts one of two client paths picked by an integer type.
 * Type 1 hands the listener to the legacy client, type 2 to the client lifecycle, and any other
 * value sets up only the bus. The initialized flag makes repeat calls log a warning and skip the
 * bus setup.
 */
package app.ipc.client;

import android.content.Context;

import com.vivo.vipc.databus.BusConfig;

import listener.Listener;
import app.jovi.LegacyClient;
import app.jovi.LegacyListener;
import client.ClientListener;
import client.ClientLifecycle;
import log3.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigWrapper {
    public static volatile AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context, Listener listener, int initType) {
        initBus(context);
        if (initType == 1) {
            // The listener is cast to the type the chosen path expects, so a listener of another
            // type throws ClassCastException here.
            LegacyClient.initAll((LegacyListener) listener);
        } else if (initType != 2) {
        } else {
            ClientLifecycle.init(context, (ClientListener) listener);
        }
    }

    public static void initBus(Context context) {
        if (initialized.get()) {
            Logger.warn("ConfigWrapper", "vipc3 has init");
            return;
        }
        // Registers memory and mmkv storage with memory as the default, and passes the application
        // context rather than the caller's context.
        BusConfig.init(context.getApplicationContext(), new BusConfig.Builder().supportStorage("memory", "mmkv").defaultStorage("memory"));
        initialized.set(true);
    }
}
