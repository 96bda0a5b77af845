/*
 * Holds the reporting switch and a two-thread scheduled executor that report tasks run on. enabled
 * starts false, and both post methods silently drop a runnable while it is false, so updateEnabled
 * must run before anything is posted. The two report methods do nothing here; ReportImpl overrides
 * them to build tasks and post them through postNow or postDelayed.
 */
package com.vivo.upgradelibrary.normal.report;

import com.vivo.upgradelibrary.OverseaReport;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.net.BaseParamsBuilder;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReportBase extends BaseParamsBuilder {
    /**
     * Written by updateEnabled on the caller's thread and read by tasks on executor threads;
     * volatile makes a change visible to tasks already queued.
     */
    protected volatile boolean enabled = false;
    protected volatile boolean initialized = false;
    /**
     * Created lazily by whichever post method runs first, and shared by both methods after that.
     */
    ScheduledThreadPoolExecutor executor;

    public void reportImmediate(String packageName, String origin, String targetVerCode, String level, String install, String originLevel, Map<String, String> extras) {
    }

    public void reportDelayed(String packageName, String origin, String targetVerCode, String level, String install, String originLevel, Map<String, String> extras) {
    }

    public final void updateEnabled() {
        // reporting is switched off overseas unless explicitly allowed
        if (!DeviceRegionUtils.isOverseas() || OverseaReport.isReportOverSea()) {
            this.enabled = true;
            return;
        }
        LogUtils.info("ReportBase", "it's overSea environment and close report");
        this.enabled = false;
    }

    public final void postDelayed(Runnable runnable) {
        if (this.enabled) {
            if (this.executor == null) {
                // At most two threads. Core threads may exit after 60 idle seconds, so an idle
                // reporter ends up holding no threads.
                this.executor = new ScheduledThreadPoolExecutor(2);
                this.executor.setMaximumPoolSize(2);
                this.executor.setKeepAliveTime(60, TimeUnit.SECONDS);
                this.executor.allowCoreThreadTimeOut(true);
                this.executor.allowCoreThreadTimeOut(true);
            }
            // Every delayed report waits a fixed 30 seconds, whatever the network state is when it
            // finally runs.
            this.executor.schedule(runnable, 30, TimeUnit.SECONDS);
        }
    }

    public final void postNow(Runnable runnable) {
        if (this.enabled) {
            if (this.executor == null) {
                this.executor = new ScheduledThreadPoolExecutor(2);
                this.executor.setMaximumPoolSize(2);
                this.executor.setKeepAliveTime(60, TimeUnit.SECONDS);
                this.executor.allowCoreThreadTimeOut(true);
                this.executor.allowCoreThreadTimeOut(true);
            }
            this.executor.execute(runnable);
        }
    }
}
