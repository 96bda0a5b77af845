package ffpm;

import ffpm.event.FfpmEventBuilder;

/**
 * Supplies a subtype code and a fresh event builder preset with that code.
 */
public interface Collector {

    String getEventCode();

    FfpmEventBuilder buildRecord();

    /**
     * The collect manager asks for the builder and the code under these names.
     */
    default FfpmEventBuilder createEvent() {
        return buildRecord();
    }

    default String getSubType() {
        return getEventCode();
    }

}
