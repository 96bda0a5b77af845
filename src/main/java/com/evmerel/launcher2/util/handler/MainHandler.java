package com.evmerel.launcher2.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread.
 */
public class MainHandler extends Handler {

    public MainHandler() {
        // Bound to the main looper whatever thread constructs it, so posted work always runs on
        // the UI thread.
        super(Looper.getMainLooper());
    }
}
