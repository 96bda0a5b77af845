/*
 * Supplies the "10032_27" record: each buildRecord call returns a new builder for event 10032 with
 * the global search version, type 5 and flow 1.
 */
package ffpm;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

public class FfpmSpec27 implements  Collector {

 public FfpmSpec27(){

 }
     public String eventCode = "10032_27";


  public String getEventCode(){
      return eventCode;
    }

    @Override
    public FfpmEventBuilder buildRecord() {


        FfpmEventBuilder record =   new FfpmEventBuilder(10032,
                FFPMCollectManager.globalSearchVersion, 5,
                1);
        record.setSubType(eventCode);
        return record;
  }
}
