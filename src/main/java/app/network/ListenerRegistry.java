package app.network;

/**
 * Register the listener to the NetworkReceiver.
 */
public class ListenerRegistry {

    /**
     * Register the listener to the NetworkReceiver.
     */
    public static boolean register(ConnectivityListener listener) {
        // A null listener returns false without touching the receiver. Otherwise the result is
        // true only if the listener was newly added.
        return listener != null
                && ConnectivityListener.NetworkReceiver.getInstance().addListener(listener);
    }

    /**
     * Unregister the listener to the NetworkReceiver.
     */
    public static boolean unregister(ConnectivityListener listener) {
        // Returns false for null, or when the listener was not registered.
        return listener != null
                && ConnectivityListener.NetworkReceiver.getInstance().removeListener(listener);
    }
}
