package eventtrigger;

/**
 * Told of each event the tracker records, so first-launch events can be reported once.
 */
public interface EventTriggerListener {
    void onEventTriggered(String eventId);

    /**
     * The tracker calls this name; it is the same notification.
     */
    default void onEventTrigger(String eventId) {
        // Forwards, so implementers only need onEventTriggered.
        onEventTriggered(eventId);
    }
}
