/*
 * Supplies the "10015_1" record: each buildRecord call returns a new builder for event 10015 with
 * the app version, type 1, flow 1 and eventCode as subtype.
 */
package ffpm;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

public class FfpmSpec1 implements Collector {

    public String eventCode = "10015_1";

    @Override
    public FfpmEventBuilder buildRecord() {
        FfpmEventBuilder  record =   new FfpmEventBuilder(
                10015,
                FFPMCollectManager.appVersion,
                1,
                1);
        record.setSubType(eventCode);
        return record;
    }
    @Override
    public String getEventCode() {
       return eventCode;
    }
}
