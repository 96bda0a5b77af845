/*
 * Keeps a powerSavingNow flag up to date from the charging, screen and battery callbacks it
 * receives as its own listener, and uses it to decide whether delayed uploads may run. It
 * schedules two kinds of upload: a periodic SmartScheduler job and per-module delayed tasks posted
 * on a named handler. Delayed tasks are kept in delayedTasks by module id, and every change to
 * that map goes through lock, so checking, replacing and adding happen as one step. When a delayed
 * task fires, it removes its own entry and asks EventReporter to report the module, unless
 * shouldSkipReport says to wait for WiFi.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;
import debug.DebugLogger;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 省电调度器：
 * 1、定时上报任务，以及按模块配置的延时上报；省电模式下非WiFi网络跳过延时上报
 * 2、省电模式：
 * 2.1 充电：关闭省电
 * 2.2 未充电：关闭屏幕则开启省电
 * 2.3 未充电且电量低于配置阈值（默认20）：开启省电
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PowerSavingScheduler extends DeviceStateMonitor implements UploadScheduler, DeviceStateMonitor.Listener {
    private static final String TAG = RuleUtil.genTag(PowerSavingScheduler.class);

    /**
     * Used to pick reportDelayMillis once when the class loads, shared by all instances: 20000
     * plus a value below 180000, so 20 to just under 200 seconds, or 20 to 30 seconds in inner
     * test mode.
     */
    private static final Random random = new Random();
    // 20-200秒之间
    private static final long reportDelayMillis = random.nextInt(TestUtil.isInnerTestMode() ? 10000 : 180000) + 20000;
    private static final Map<String, DelayedReportTask> delayedTasks = new ConcurrentHashMap<>();
    private Job reportJob;
    private volatile boolean powerSavingNow = false;
    private ModuleConfig moduleConfig;
    private final ReentrantLock lock = new ReentrantLock();

    public PowerSavingScheduler() {
        HandlerScheduler.getInstance().ensureHandler("VCodePowerSavingScheduler", 3, null);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Also stores the looked-up config in moduleConfig, and falls back to 20 when the module has
     * no config.
     */
    private int getBatteryThreshold() {
        String moduleId = ModuleIdManager.getSelfModuleId();
        moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            return 20;
        }
        return moduleConfig.getModule().getLowBatteryLevel();
    }

    @Override
    public void startReportJob() {
        // Runs only once per instance, because reportJob stays set after the first call.
        if (reportJob == null) {
            // 初始数据确认
            if (charging) {
                powerSavingNow = false;
            } else {
                // When not charging, power saving is on if the screen is off or the battery is
                // below the threshold; for example, level 15 against 20 with the screen on gives
                // true.
                powerSavingNow = !screenOn || batteryLevel < getBatteryThreshold();
            }
            ReportJob target = new ReportJob();
            addListener(this);

            final Job.JobBuilder builder = new Job.JobBuilder(target);
            builder.setJobName("ReprotJob");
            builder.setNetworkType(1);
            builder.setRequireBatteryNotLow(true);
            builder.setSensitive(false);
            // Runs every 30 minutes after an initial wait of reportDelayMillis, or every 15
            // minutes with no initial wait in inner test mode.
            builder.setPeriodic(TestUtil.isInnerTestMode() ? 900000L : 1800000L, // 30m
                    TestUtil.isInnerTestMode() ? 0L : reportDelayMillis);
            reportJob = builder.build();
            builder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            SmartScheduler.getInstance().addJob(reportJob);

            LogUtil.d(TAG, "add ReprotJob");
        }
    }

    @Override
    public void release() {
        super.release();
        if (reportJob != null) {
            SmartScheduler.getInstance().removeJob(reportJob.getJobId(), true);
        }
        HandlerScheduler.getInstance().removeCallbacksAndMessages2("VCodePowerSavingScheduler", 3, null);
        removeListener(this);
    }

    /**
     * Power saving blocks uploads only on non-WiFi networks; on WiFi, reports go ahead.
     */
    public boolean shouldSkipReport() {
        return powerSavingNow && !NetworkUtils.isWifi();
    }

    /**
     * Only a change to charging is handled; unplugging leaves the flag as it is until the next
     * screen or battery callback.
     */
    @Override
    public void onChargingChanged(boolean charging) {
        // 充电：关闭省电
        if (charging) {
            LogUtil.d(TAG, "charging mPowerSavingNow false");
            powerSavingNow = false;
        }
    }

    /**
     * 按模块配置启动延时上报任务。
     *
     * @param moduleId 模块id
     * @param eventId  事件id，可为空
     * @param force    已有延时任务时是否替换
     */
    @Override
    public void startDelay(String moduleId, String eventId, boolean force) {
        // In the AIE main process nothing is scheduled.
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        lock.lock();
        try {
            // Without force, an existing task is kept and its timer is not restarted; with force,
            // it is taken off the handler and replaced below.
            if (delayedTasks.containsKey(moduleId)) {
                if (force) {
                    sb.append("remove last delay runnable:").append(moduleId).append("; ");
                    HandlerScheduler.getInstance().removeRunnable("VCodePowerSavingScheduler", delayedTasks.get(moduleId));
                    delayedTasks.remove(moduleId);
                } else {
                    return;
                }
            }
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (moduleConfig == null || moduleConfig.isEnabled()) {
                DebugLogger.warn(TAG, "module forbid or config empty " + moduleId);
                return;
            }
            sb.append("startDelay: ").append(moduleId).append("; ");
            DelayedReportTask task = new DelayedReportTask(moduleId);
            // 计算实际延时时长。
            long random = 0;
            if (eventId != null) {
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(eventId);
                if (eventConfig != null) {
                    // A positive random delay on the event adds a jitter below 600000 ms, which is
                    // ten minutes.
                    if (eventConfig.getRandomDelay() > 0) {
                        random = new Random().nextInt(600000);
                    }
                }
            }
            long delayMillis;
            if (TestUtil.isInnerTestMode()) {
                delayMillis = reportDelayMillis;
            } else {
                // For example, 5 minutes with no jitter gives 300000 ms, and up to 899999 ms with
                // jitter; inner test mode ignores both the module setting and the jitter.
                delayMillis = moduleConfig.getModule().getReportDelayMinutes() * 60000L + random;
            }
            sb.append(" report delay time = ").append(delayMillis).append("; ");
            DebugLogger.debug(TAG, sb.toString());
            delayedTasks.put(moduleId, task);
            HandlerScheduler.getInstance().postDelayedTask("VCodePowerSavingScheduler", task, delayMillis);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void cancelDelay(String moduleId) {
        lock.lock();
        try {
            if (delayedTasks.containsKey(moduleId)) {
                HandlerScheduler.getInstance().removeRunnable("VCodePowerSavingScheduler", delayedTasks.get(moduleId));
                delayedTasks.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void onScreenStateChanged(boolean on) {
        // With the screen on, the flag depends on charging and battery level; with the screen off,
        // power saving turns on unless charging.
        if (on) {
            if (charging) {
                powerSavingNow = false;
                LogUtil.d(TAG, "screen on and charging mPowerSavingNow false");
            } else {
                powerSavingNow = batteryLevel < getBatteryThreshold();
                LogUtil.d(TAG, "screen on and not charging mPowerSavingNow define by battery | "+powerSavingNow);
            }
        } else {
            if (charging) {
                powerSavingNow = false;
                LogUtil.d(TAG, "screen off and charging mPowerSavingNow false");
            } else {
                powerSavingNow = true;
                LogUtil.d(TAG, "screen off and not charging mPowerSavingNow true");
            }
        }
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        // While charging, level changes leave the flag unchanged.
        if (!charging) {
            powerSavingNow = !screenOn || level < getBatteryThreshold();
            LogUtil.d(TAG, "not charging mPowerSavingNow define by battery | "+powerSavingNow);
        }
    }

    /**
     * Checks power saving when it runs, not when it is scheduled, and removes its own entry from
     * delayedTasks when it runs.
     */
    public class DelayedReportTask implements Runnable {
        private final String moduleId;

        @Override
        public void run() {
            lock.lock();
            try {
                // The identity check keeps a task that a forced startDelay replaced from removing
                // its successor's entry.
                if (delayedTasks.get(moduleId) == this) {
                    delayedTasks.remove(moduleId);
                }
            } finally {
                lock.unlock();
            }
            // A skipped report is not posted again here; the module waits for the next startDelay
            // or the periodic job.
            if (!shouldSkipReport()) {
                LogUtil.d(getTag(), "powersaving false execute DelayRunnable");

                EventReporter.getInstance().reportEvent(moduleId);
            } else {
                LogUtil.i(getTag(), "powersaving true skip DelayRunnable");
            }
        }

        private DelayedReportTask (final String moduleId) {
            this.moduleId = moduleId;
        }
    }

}
