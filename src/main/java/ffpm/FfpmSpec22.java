/*
 * Supplies the "10015_22" record: each buildRecord call returns a new builder for event 10015 with
 * the app version, type 4 and flow 1.
 */
package ffpm;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

public class FfpmSpec22 implements Collector{


    public String eventCode = "10015_22";


    @Override
    public FfpmEventBuilder buildRecord() {
        FfpmEventBuilder record  = new FfpmEventBuilder(10015,
                FFPMCollectManager.appVersion, 4,
                1);
        record.setSubType(eventCode);
        return record;
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }
}
