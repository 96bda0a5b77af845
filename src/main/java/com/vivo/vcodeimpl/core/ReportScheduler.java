/*
 * Schedules uploads on the "VCodeScheduler" handler: one start-up report for all loaded modules,
 * one after the network switches to Wi-Fi, an optional quick report 30 s out, and per-module
 * delayed reports started by startDelay. Pending per-module tasks are kept in a static map guarded
 * by a lock, so a module's new delayed report can replace its old one. The screen state, when
 * screen monitoring is enabled, is exposed through isScreenOn, and delayed tasks consult it at run
 * time to skip uploads while the screen is off.
 */
package com.vivo.vcodeimpl.core;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import debug.DebugLogger;
import app.network.ConnectivityListener;
import app.network.ListenerRegistry;

class ReportScheduler implements ConnectivityListener, UploadScheduler {

    private static final String TAG = RuleUtil.genTag(ReportScheduler.class);

    /**
     * Static, so it is shared by every ReportScheduler instance, including the ones setPowerSaving
     * creates. It maps a module id to the single delayed task posted for that module.
     */
    private static final Map<String, DelayedReportRunnable> delayedTasks = new ConcurrentHashMap<>();

    // 初始化延时上报时长，测试模式下为随机 20-30s，正常模式为随机 20-200s
    private static final long initReportDelay = new Random().nextInt(TestUtil.isInnerTestMode() ? 10 * 1000 : 180 * 1000) + 20 * 1000;
    // 切换到WiFi后的上报延时，正常模式为随机 20-200s
    private static final long wifiReportDelay = new Random().nextInt(!TestUtil.isInnerTestMode() ? 180 * 1000 : 10 * 1000) + 20 * 1000;

    private final DeviceStateMonitor screenMonitor;
    private final DeviceStateMonitor.Listener screenListener;
    /**
     * Each runner is a separate object, so each can be removed from the handler on its own. The
     * tag only changes the log line.
     */
    private final ReportRunner backgroundReporter;
    private final ReportRunner initReporter;
    // wifi网络变化的上报任务
    private final ReportRunner netAvailableReporter;

    // 屏幕亮屏置为短延时,锁屏改为长时上报
    private boolean screenOn = true;

    /**
     * Makes the check, removal, post and map update in startDelayInternal and cancelDelay happen
     * as one step per call.
     */
    private final ReentrantLock lock = new ReentrantLock();

    public ReportScheduler() {
        // Every post and remove in this class uses this same handler name.
        HandlerScheduler.getInstance().ensureHandler("VCodeScheduler", 3, null);
        backgroundReporter = new ReportRunner("backgroundReporter");
        initReporter = new ReportRunner("initReporter");
        netAvailableReporter = new ReportRunner("netAvailableRepoter");
        if (TrackerConfigImpl.getInstance().isScreenEnabled()) {
            screenMonitor = new DeviceStateMonitor();
            screenOn = screenMonitor.screenOn;
            screenListener = new DeviceStateMonitor.Listener() {
                @Override
                public void onScreenStateChanged(boolean screenOn) {
                    ReportScheduler.this.screenOn = screenOn;
                }

                @Override
                public void onChargingChanged(boolean isCharging) {

                }

                @Override
                public void onBatteryLevelChanged(int level) {

                }
            };
            screenMonitor.addListener(screenListener);
        } else {
            screenMonitor = null;
            screenListener = null;
        }
        // Registers for network callbacks; release is the matching unregister.
        ListenerRegistry.register(this);
    }

    public static class ReportRunner implements Runnable {

        private final String tag;

        private ReportRunner(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "ReportRunner start " + tag);
            // Clears only the map of per-module delayed tasks. This method does not remove any
            // runnables already posted to the handler.
            delayedTasks.clear();
            final List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
            if (moduleIds == null) {
                return;
            }

            // Module ids are read on the handler thread, but the reporting itself runs on the IO
            // pool.
            IoThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 被卸载的模块ids
                    List<String> uninstallModuleIds = ModuleIdManager.getUninstalledModuleIds();
                    // 循环需要上报的模块ids
                    for (String moduleId : moduleIds) {
                        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
                        // A module is skipped when its id is empty, when it has no config, or when
                        // its config's isEnabled() returns true.
                        if (TextUtils.isEmpty(moduleId) || config == null || config.isEnabled()) {
                            // 模块id为空、没有配置或该模块管理是关闭的
                            continue;
                        }
                        LogUtil.d(TAG, "schedule " + moduleId + " task！");
                        EventReporter.getInstance().reportEvent(moduleId);
                        if (uninstallModuleIds != null && uninstallModuleIds.size() > 0) {
                            // Loaded modules are removed from the uninstalled list so that each
                            // one is reported at most once in this pass.
                            uninstallModuleIds.remove(moduleId);
                        }
                    }
                    // 对剩余的卸载模块触发一次上报
                    if (uninstallModuleIds != null && uninstallModuleIds.size() > 0) {
                        for (String uninstallModuleId : uninstallModuleIds) {
                            // An uninstalled module is reported only if its module info can still
                            // be found and its config passes the same check used above.
                            if (ModuleIdManager.findModuleInfo(uninstallModuleId) == null) {
                                continue;
                            }
                            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(uninstallModuleId);
                            if (TextUtils.isEmpty(uninstallModuleId) || config == null || config.isEnabled()) {
                                // 模块id为空、没有配置或该模块管理是关闭的
                                continue;
                            }
                            LogUtil.d(TAG, "schedule uninstall " + uninstallModuleId + " task！");
                            EventReporter.getInstance().reportEvent(uninstallModuleId);
                        }
                    }
                }
            });
        }
    }

    public static class DelayedReportRunnable implements Runnable {

        private final String moduleId;

        private DelayedReportRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            // 当前是否允许上报
            LogUtil.d(TAG, "DelayRunnable running");
            // The check runs when the task fires, not when it is posted, so a screen turned off
            // during the delay cancels the upload.
            if (!EventReportManager.getInstance().isScheduleActive() || !EventReportManager.getInstance().canReport()) {
                LogUtil.i(TAG, "sigle report break by power saving or eip");
                return;
            }
            EventReporter.getInstance().reportEvent(moduleId);
        }
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        int networkType = bundle.getInt("network_type");
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            // The pending Wi-Fi report is removed before a new one is posted, so repeated switches
            // to Wi-Fi within the delay restart the timer instead of queuing several reports.
            HandlerScheduler.getInstance().removeRunnable("VCodeScheduler", netAvailableReporter);
            HandlerScheduler.getInstance().postDelayedTask("VCodeScheduler", netAvailableReporter, wifiReportDelay);
            LogUtil.i(TAG, "on connectivity changed to wifi. " + wifiReportDelay + " millisecond later will report");
        }
    }

    @Override
    public void release() {
        // 移除调度队列中的任务
        startHandler();
        // Screen monitoring can be disabled, so both the monitor and the listener may be null.
        if (screenMonitor != null && screenListener != null) {
            screenMonitor.removeListener(screenListener);
        }

        ListenerRegistry.unregister(this);
    }

    @Override
    public void startReportJob() {
        // The task is posted after initReportDelay, for example 20,000 + nextInt(180,000) ms in
        // normal mode.
        HandlerScheduler.getInstance().postDelayedTask("VCodeScheduler", initReporter, initReportDelay);
    }

    @Override
    public void cancelDelay(String moduleId) {
        lock.lock();
        try {
            // Removes both the handler runnable and the map entry. Calling this for a module with
            // no pending task does nothing.
            if (delayedTasks.containsKey(moduleId)) {
                HandlerScheduler.getInstance().removeRunnable("VCodeScheduler", delayedTasks.get(moduleId));
                // 移除该上报任务
                delayedTasks.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void startDelay(final String moduleId, final String eventId, final boolean removeLast) {
        startDelayInternal(moduleId, eventId, removeLast);
    }

    private void startDelayInternal(String moduleId, String evnetId, boolean removeLast) {
        StringBuilder sb = new StringBuilder();
        try {
            // lock() is called inside the try block, while the finally block always unlocks.
            lock.lock();
            // 同一模块已有延时任务时，按需移除上一条定时上报的延时任务
            if (delayedTasks.containsKey(moduleId)) {
                // With removeLast true, the old task is cancelled and replaced. With it false, the
                // existing task wins and this call returns.
                if (removeLast) {
                    sb.append("remove last delay runnable:").append(moduleId).append("; ");
                    HandlerScheduler.getInstance().removeRunnable("VCodeScheduler", delayedTasks.get(moduleId));
                    delayedTasks.remove(moduleId);
                } else {
                    return;
                }
            }
            // 判断是否允许上报，安全起见，如果模块没配置，默认是不进行上报的
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            // A module is not scheduled when it has no config or when its config's isEnabled()
            // returns true.
            if (moduleConfig == null || moduleConfig.isEnabled()) {
                // 该模块不允许上报或者没有配置
                DebugLogger.warn(TAG, "module forbid or config empty " + moduleId);
                return;
            }

            sb.append("startDelay: ").append(moduleId).append("; ");

            // 需要把相关TAG任务添加到集合中,一旦有重复,将移除
            DelayedReportRunnable delayedRunnable = new DelayedReportRunnable(moduleId);
            long delayTime = 0;
            // 事件配置了随机延时时，额外增加0-10分钟的随机延时
            ModuleConfig.EventConfig eventConfig;
            // Only events whose config has a positive random delay get up to 10 minutes of jitter.
            // For example, a jitter of 123,456 ms with a report delay of 5 minutes gives 300,000 +
            // 123,456 = 423,456 ms.
            if (evnetId != null && (eventConfig = moduleConfig.getEventConfig(evnetId)) != null &&
                    eventConfig.getRandomDelay() > 0) {
                delayTime = new Random().nextInt(600000);
            }
            if (TestUtil.isInnerTestMode()) {
                // Test mode replaces the whole delay, jitter included, with a fixed 10 s.
                delayTime = TimeUnit.SECONDS.toMillis(10);
            } else {
                delayTime += TimeUnit.MINUTES.toMillis(moduleConfig.getModule().getReportDelay());
            }
            sb.append(" report delay time = ").append(delayTime).append("; ");
            DebugLogger.debug(TAG, sb.toString());

            // The task is recorded in the map before it is posted, so cancelDelay or a later
            // startDelay can always find it.
            delayedTasks.put(moduleId, delayedRunnable);
            HandlerScheduler.getInstance().postDelayedTask("VCodeScheduler", delayedRunnable, delayTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void scheduleQuickReport() {
        // Posting does not remove an earlier backgroundReporter post first, so
        // cancelBackgroundReport is the way to drop a pending one.
        HandlerScheduler.getInstance().postDelayedTask("VCodeScheduler", backgroundReporter, 30000);
    }

    public void cancelBackgroundReport() {
        HandlerScheduler.getInstance().removeRunnable("VCodeScheduler", backgroundReporter);
    }

    public void startHandler() {
        // Clears the work queued on the shared handler name, so release drops every task this
        // class posted, including per-module delays.
        HandlerScheduler.getInstance().removeCallbacksAndMessages2("VCodeScheduler", 3, null);
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static Map getDelayedTasks() {
        return delayedTasks;
    }

    public static String getTag() {
        return TAG;
    }

}
