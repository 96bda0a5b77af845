/*
 * Builds "10015_15" records for the collect manager and reports icon material errors under that
 * subtype through FFPMCollectManager instead of its own builder.
 */
package ffpm;

import android.text.TextUtils;

import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;

import java.util.HashMap;
import java.util.Map;

public class FfpmSpec15 implements Collector {

    public String eventCode = "10015_15";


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

    /**
     * 图标素材异常上报
     *
     * @param reason 异常原因
     * @param tag    异常标签
     * @param info   当前图标信息
     *
     */
    public static void reportIconError(String reason, int tag, String info) {
        // Both reason and info must be non-empty or nothing is sent; tag is passed as is as the
        // second argument of collectBySubType.
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(info)) {
            return;
        }

        Map<Integer,String> extras = new HashMap<>();
        extras.put(1, "reason:"+reason);
        extras.put(2, "currentIcon:"+info);
        FFPMCollectManager.getInstance().collectBySubType("10015_15",
                tag, extras);
    }
}
