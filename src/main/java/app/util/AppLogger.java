package app.util;

import log2.Logger;

/** Logs of the message cache under one tag. */
public final class AppLogger {
    public static final String TAG = "Launcher.MessageCache";

    private AppLogger() {
    }

    public static void error(String msg) {
        // Every message goes out at error level under TAG.
        Logger.error(TAG, msg);
    }
}
