package ffpm;

import ffpm.event.FfpmEventBuilder;

/**
 * Supplies a subtype code and a fresh event builder preset with that code.
 */
public interface Collector {

    String getEventCode();

    FfpmEventBuilder buildRecord();


}
