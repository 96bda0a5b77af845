/*
 * Builds "10015_34" records and reports whether the launcher and the app drawer are in night mode,
 * as numbered extras sent through FFPMCollectManager.
 */
package ffpm;

import android.text.TextUtils;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

import java.util.HashMap;
import java.util.Map;

public class NightReporter implements Collector {
    public NightReporter(){

    }
    public String eventCode = "10015_34";


    @Override
    public FfpmEventBuilder buildRecord() {
        FfpmEventBuilder record = new FfpmEventBuilder(10015,
                FFPMCollectManager.appVersion, 1,
                1);
        record.setSubType(eventCode);
        return record;
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }

    public  static void reportLauncherAndDrawer(String launcherIsNight,String drawerIsNight){
        // Returns only when both values are empty; otherwise each non-empty value gets its own
        // key, so ("true", "") sends only {1: "launcher:true"}.
        if(TextUtils.isEmpty( launcherIsNight )&& TextUtils.isEmpty(drawerIsNight)){
            return ;
        }
        Map<Integer, String> extras = new HashMap<>();
        if(!TextUtils.isEmpty(launcherIsNight)){
            extras.put(1,"launcher:"+launcherIsNight);
        }

        if(!TextUtils.isEmpty(drawerIsNight)){
            extras.put(2,"drawer:"+drawerIsNight);
        }

        FFPMCollectManager.getInstance().collectBySubType("10015_34",
                1,
                extras);
    }


}
