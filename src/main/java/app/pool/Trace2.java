package app.pool;

/**
 * Trace hooks; every call is a no-op.
 */
public final class Trace2 {
    /**
     * Arguments are ignored; calls have no side effect.
     */
    public static void logEvent(String eventTag) {
    }

    public static void logEventWithValue(String eventTag,Object value) {
    }

    public static void logEventWithValues(String eventTag, Object value1, Object value2, Object value3) {
    }

    public static void reset() {
    }
}
