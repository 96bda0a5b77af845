package client;

import android.content.Context;

import app.ipc.client.ConfigWrapper;

/**
 * Start and end of the launcher's VIPC client: while it runs, the listener registered at init
 * receives the assistant service's responses.
 */
public final class ClientLifecycle {
    private static volatile Context sContext;
    private static volatile ClientListener sListener;

    private ClientLifecycle() {
    }

    /**
     * Starts the client with the listener that receives responses. A later init replaces the
     * listener.
     */
    public static void init(Context context, ClientListener listener) {
        // A null context leaves the earlier state, listener included, unchanged.
        if (context == null) {
            return;
        }
        // Keeping the application context stops the static field from holding an activity.
        sContext = context.getApplicationContext();
        sListener = listener;
    }

    /**
     * Ends the client; no response reaches the old listener afterwards.
     */
    public static void release(Context context) {
        // The context argument is not used; release always ends the client.
        sListener = null;
        sContext = null;
    }

    /**
     * A VIPC type is served only while the client runs: the bus is set up and a listener is
     * registered.
     */
    public static boolean isSupported(int type) {
        // The type is not checked, so every type gets the same answer.
        return sContext != null && sListener != null && ConfigWrapper.initialized.get();
    }
}
