/*
 * Credits traffic used under a key to QualityManager, passing true when the network type is 1 and
 * false when it is 0, while other types are logged and dropped.
 */
package app.quality;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;

public class TrafficCounter {
    public static final String TAG = RuleUtil.genTag(TrafficCounter.class);

    public static void countTraffic(String key, long trafficUsed, int os) {
        // The type is read at call time, so traffic is charged to whichever network is active when
        // it is counted.
        int netType = NetworkUtils.getNetWorkType();
        if (netType == 1) {
            QualityManager.getInstance().onTrafficUsedFor(key, trafficUsed, os, true);
        } else if (netType == 0) {
            QualityManager.getInstance().onTrafficUsedFor(key, trafficUsed, os, false);
        } else {
            LogUtil.w(TAG, "countTraffic ignore, netType: " + netType);
        }
    }
}
