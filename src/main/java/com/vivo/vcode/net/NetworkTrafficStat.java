/*
 * Reports network traffic use without blocking the caller. onTrafficUsed queues a task on the
 * background executor and returns at once. When the task runs, it looks up the INetworkTraffic
 * service and forwards the three values; if the service is absent, the report is logged and
 * dropped.
 */
package com.vivo.vcode.net;

import androidx.annotation.Keep;

import tracker2.BackgroundExecutor;

import tracker.TrackerServices;

import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

@Keep
public final class NetworkTrafficStat {
    private static final String TAG = RuleUtil.genTag(NetworkTrafficStat.class);

    /**
     * 使用流量
     *
     * @param usedBytes 流量的大小
     */
    public static void onTrafficUsed(final long usedBytes, final int type, final boolean isShell) {
        // The parameters are final so the anonymous Runnable can capture them.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The service is looked up when the task runs, not when onTrafficUsed is called.
                INetworkTraffic networkTraffic = TrackerServices.getNetworkTraffic();
                if (networkTraffic != null) {
                    LogUtil.d(TAG, StringUtil.concat(new Object[]{"onTrafficUsed ", "usedBytes:", usedBytes,
                            ", type:", type,
                            ", isWifi:", isShell}));
                    networkTraffic.onTrafficUsed(usedBytes, type, isShell);
                } else {
                    LogUtil.e(TAG, "onTrafficUsed networkTraffic is null");
                }
            }
        });
    }
}
