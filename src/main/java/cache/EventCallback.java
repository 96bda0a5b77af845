package cache;

/**
 * Receiver of one kind of vipc event, registered by type in VipcManager.
 */
public interface EventCallback {
    void onEvent(Object eventData);

    /**
     * Handlers hand their parsed result in under this name; it is the same event.
     */
    default void onResult(Object result) {
        // Implementers need only onEvent; results passed as onResult end up there too.
        onEvent(result);
    }
}
