/*
 * On each scheduled run, decides on an I/O thread whether to flush stored events for loaded
 * modules and for modules listed as uninstalled. The run first reads the own module's config into
 * the moduleConfig field, which the rate and busy-window helpers then read. Nothing is flushed
 * while EventReportManager reports power saving as active. Inside a screen-on or charging busy
 * window the flush happens only with the configured probability; outside both windows it always
 * happens.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.tracker.report.SingleEventReporter;
import app.job.TimeUtil;
import trace.TraceEventStore;
import upload.EventUploader;

@RequiresApi(21)
class ReportJob implements SmartScheduler.JobCallback {

    /**
     * Set by each run on the pool thread and read by checkRateForType, isScreenOnBusy and
     * isChargingBusy during that same run.
     */
    private ModuleConfig moduleConfig;

    private static final Random RANDOM = new Random();


    public ReportJob() {

    }

    @Override
    public boolean onJobStop(Job job) {
        return false;
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        // All work moves to IoThreadPool, so onJobScheduled returns at once.
        IoThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String moduleId = ModuleIdManager.getSelfModuleId();
                moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (moduleConfig == null) {
                    LogUtil.w("JobVCodeReport",
                            "VCode Report Job Skip Reason ModuleConfig is Null");
                    return;
                }
                final EventReportManager instance = EventReportManager.getInstance();
                if (!instance.isPowerSavingActive()) {
                    // type 1 = screen on, type 2 = charging
                    if (isScreenOnBusy()) {
                        if (checkRateForType(1)) {
                            applyPowerSaving();
                        }
                    } else if (isChargingBusy()) {
                        if (checkRateForType(2)) {
                            applyPowerSaving();
                        }
                    } else {
                        applyPowerSaving();
                    }
                }
            }
        });
    }

    /**
     * Flushes each loaded module through three reporters, then handles uninstalled ids that were
     * not among the loaded ones. In both loops, ids that are empty, have no config, or whose
     * config returns true from isEnabled() are passed over.
     */
    private void applyPowerSaving() {
        final List<String> moduleList = ModuleIdManager.getLoadedModuleIds();
        if (moduleList.isEmpty()) {
            return;
        }
        final List<String> uninstallModules = ModuleIdManager.getUninstalledModuleIds();
        for (String module : moduleList) {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(module);
            if (TextUtils.isEmpty(module)
                    || moduleConfig == null || moduleConfig.isEnabled()) {
                continue;
            }
            LogUtil.d("JobVCodeReport", "power saving schedule " + module + " task!");
            // 串行执行
            SingleEventReporter.getInstance().reportFromDb(module, true);
            EventUploader.getInstance().reportFromDatabase(module, true);
            TraceEventStore.getInstance().reportFromDb(module, true);
            if (uninstallModules != null
                    && uninstallModules.size() > 0) {
                // Removing each handled id from the list returned by ModuleIdManager leaves only
                // uninstalled ids without a loaded counterpart for the second loop.
                uninstallModules.remove(module);
            }
        }
        if (uninstallModules != null
                && uninstallModules.size() > 0) {
            for (String mi : uninstallModules) {
                ModuleInfo moduleInfo = ModuleIdManager.findModuleInfo(mi);
                // Only ids that ModuleIdManager can still resolve to a ModuleInfo are reported.
                if (moduleInfo != null) {
                    ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(mi);
                    if (TextUtils.isEmpty(mi)
                            || moduleConfig == null || moduleConfig.isEnabled()) {
                        continue;
                    }
                    LogUtil.d("JobVCodeReport", "power saving schedule uninstall " + mi + " task！");
                    EventReporter.getInstance()
                            .reportEvent(mi);
                }
            }
        }
    }

    /**
     * Returns true with a probability of rate percent. Example: rate 30 gives a target of (100 -
     * 30) / 100 * 10000 = 7000. nextInt(10000) exceeds that for 2999 of its 10000 values, about 30
     * percent. Rate 100, or any other type, always passes.
     */
    private boolean checkRateForType(int type) {
        int rate;
        switch (type) {
            case 2:
                rate = moduleConfig.getModule().getChargingReportRate();
                break;
            case 1:
                rate = moduleConfig.getModule().getScreenOnReportRate();
                break;
            default:
                rate = 100;
                break;
        }
        if (100 == rate) {
            return true;
        }
        final int target = (int) ((100 - rate)
                / 100.0D * 10000.0D);
        final int randomRate = RANDOM.nextInt(10000);
        LogUtil.d("JobVCodeReport",
                String.format(Locale.CHINA,
                        "Report Rate %d Random %d ", target, randomRate));
        return randomRate > target;
    }

    private boolean isScreenOnBusy() {
        long curMs = System.currentTimeMillis();
        final int start = moduleConfig.getModule().getScreenOnBusyStart();
        final int end = moduleConfig.getModule().getScreenOnBusyEnd();
        LogUtil.d("JobVCodeReport",
                String.format(Locale.CHINA, "screen on busy time form %d to %d", start, end));
        return isInBusyWindow(curMs, start, end);
    }

    private boolean isChargingBusy() {
        long curMs = System.currentTimeMillis();
        final int start = moduleConfig.getModule().getChargingBusyStart();
        final int end = moduleConfig.getModule().getChargingBusyEnd();
        LogUtil.d("JobVCodeReport",
                String.format(Locale.CHINA, "charging busy time form %d to %d", start, end));
        return isInBusyWindow(curMs, start, end);
    }

    /**
     * Windows are whole hours, begin inclusive and end exclusive: 9 to 18 covers hours 9 through
     * 17. Begin 22 with end 6 wraps past midnight and covers hours 22, 23 and 0 through 5. Equal
     * begin and end take the wrapping branch and match every hour.
     */
    public static boolean isInBusyWindow(long mills, int begin, int end) {
        int curHour = TimeUtil.getHourOfDay(mills);
        boolean result = true;
        if (begin < end) {
            result = curHour >= begin && curHour < end;
        } else {
            result = (curHour >= begin && curHour < 24) ||
                    (curHour >= 0 && curHour < end);
        }
        return result;
    }
}
