/*
 * Schedules and runs three background jobs through the platform JobScheduler, all aimed at this
 * service and told apart by job id. Job 1000 runs hourly and rebinds the launcher model's items.
 * Job 1001 is a one-shot download job that fires at a stored random offset within each six-hour
 * window and schedules its own next run each time it starts. Job 1002 runs daily and starts the
 * explore-more download. startListening schedules all three while the static flag is false, and
 * onDestroy clears the flag so a later call schedules them again.
 */
package com.evmerel.launcher2.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.launcher.LauncherModel;
import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import sysutil.SystemServices;
import launcher.upgrade.CommonUtils;
import log2.Logger;
import explore.ExploreMoreDownloader;
import app.widget2.WidgetLoadRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LauncherJobService extends JobService {

    private static final String TAG = "LauncherJobService";

    /**
     * 每个任务之间的间隔时间(秒)
     */
    protected static final int INTERVAL_TIME_SECONDS = 6 * 60 * 60;

    /**
     * Guards startListening so its three schedule calls run only while this is false; volatile
     * makes a write on one thread visible to reads on others.
     */
    public static volatile boolean scheduled;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        scheduled = false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d(TAG, "onStartJob " + (params != null ? params.getJobId() : "params is null"));
        // A null params has no job id to dispatch on, so no work is started.
        if (params == null) {
            return false;
        }

        switch (params.getJobId()) {
            case 1000:
                // With no resumed launcher there is nothing to rebind, so the job is finished at
                // once with no retry and the hourly period brings it back.
                if (Launcher.getInstance() == null || !Launcher.getInstance().hasBeenResumed()) {
                    jobFinished(params, false);
                    return true;
                }
                handleIconCacheJob(params);
                // Returning true keeps the job open until the runnable in handleIconCacheJob calls
                // jobFinished on its worker thread.
                return true;
            case 1001:
                // Job 1001 is one-shot, so its next run is scheduled here, a full interval (21,600
                // s = 21,600,000 ms) later. Minimum latency equals the deadline, pinning the
                // window to one point, and the offset from getDownloadDelay is not recomputed.
                ComponentName componentName = new ComponentName(LauncherApplication.getInstance(), LauncherJobService.class);
                JobInfo downloadSchedule = new JobInfo.Builder(1001, componentName).
                        setMinimumLatency(INTERVAL_TIME_SECONDS * 1000L).setOverrideDeadline(INTERVAL_TIME_SECONDS * 1000L).
                        setPersisted(false).setRequiresCharging(false).
                        setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setRequiresDeviceIdle(false).build();
                int result = SystemServices.getJobScheduler().schedule(downloadSchedule);
                Logger.d(TAG, "onStartJob: downloadSchedule = " + result);
                handleDownloadJob(params);
                return true;
            case 1002:
                handleExploreMoreJob(params);
                return true;
            default:
                break;
        }
        // Unknown job ids return false, telling the scheduler that no work is in progress.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d(TAG, "onStopJob " + (params != null ? params.getJobId() : "params is null"));
        // Returning false asks the scheduler not to reschedule a job stopped before it finished.
        return false;
    }

    /**
     * 启动所有定时任务，只调度一次
     */
    public static void startListening() {
        if (!scheduled) {
            startWidgetIconCacheListening();
            startWidgetDownloadListening();
            startWidgetExploreMoreListening();
        }
        scheduled = true;
    }

    public static void startWidgetDownloadListening() {
        // The delay is multiplied in int arithmetic. While the stored offset lies within one
        // interval the delay is at most 21,600 s, and 21,600,000 ms fits in an int.
        int delaySeconds = getDownloadDelay();
        ComponentName componentName = new ComponentName(LauncherApplication.getInstance(), LauncherJobService.class);
        JobInfo downloadSchedule = new JobInfo.Builder(1001, componentName).
                setMinimumLatency(delaySeconds * 1000).setOverrideDeadline(delaySeconds * 1000).
                setPersisted(false).setRequiresCharging(false).
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setRequiresDeviceIdle(false).build();
        int result = SystemServices.getJobScheduler().schedule(downloadSchedule);
        Logger.d(TAG, "startWidgetDownloadListening result = " + result + ", delayTime = " + delaySeconds);
    }

    public static void startWidgetExploreMoreListening() {
        ComponentName componentName = new ComponentName(LauncherApplication.getInstance(), LauncherJobService.class);
        // 86,400,000 ms is a 24-hour period. The 30 s exponential backoff applies only when a run
        // asks for a retry, and every handler here finishes with false.
        JobInfo exploreMoreSchedule = new JobInfo.Builder(1002, componentName).
                setPeriodic(86400000L).setBackoffCriteria(TimeUnit.SECONDS.toMillis(30), JobInfo.BACKOFF_POLICY_EXPONENTIAL).
                setPersisted(false).setRequiresCharging(false).
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setRequiresDeviceIdle(false).build();
        int result = SystemServices.getJobScheduler().schedule(exploreMoreSchedule);
        Logger.d(TAG, "startWidgetExploreMoreListening result = " + result);
    }

    /**
     * 返回距下一个下载时间点的延迟时间
     * @return 延迟时间(秒)
     */
    public static int getDownloadDelay() {
        // -1 is the default returned when no offset has been stored yet.
        int oldDelayDownloadTime = SpProxy.getSpWidgetDownloadTime(-1);
        Logger.d(TAG, "getDownloadDelayTime time = " + oldDelayDownloadTime);
        if (oldDelayDownloadTime < 0) {
            // The first call picks a random offset in seconds within one interval and stores it,
            // so every later call aims at the same slot in each six-hour window.
            oldDelayDownloadTime = CommonUtils.randomIntFast(0, INTERVAL_TIME_SECONDS);
            SpProxy.setSpWidgetDownloadTime(oldDelayDownloadTime);
        }
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field (0–11). Twelve hours is exactly two intervals, so the
        // remainder below gives the same position a 24-hour clock would.
        int hh = cal.get(Calendar.HOUR);
        int mm = cal.get(Calendar.MINUTE);
        int ss = cal.get(Calendar.SECOND);
        // Seconds elapsed since the start of the current six-hour window; for example, 3:30:00
        // gives 12600.
        int deltaSeconds = (hh * 60 * 60 + mm * 60 + ss) % (INTERVAL_TIME_SECONDS);
        //设置的时间还没到，直接倒计时
        if (deltaSeconds <= oldDelayDownloadTime) {
            // Example: offset 7200 at 1:00:00 (delta 3600) waits 3600 seconds.
            return oldDelayDownloadTime - deltaSeconds;
        }

        // The slot has already passed in this window, so the wait runs to the slot in the next
        // one: offset 7200 at 3:30:00 (delta 12600) gives 7200 + (21600 − 12600) = 16200.
        return oldDelayDownloadTime + (INTERVAL_TIME_SECONDS - deltaSeconds);
    }

    public static void startWidgetIconCacheListening() {
        ComponentName componentName = new ComponentName(LauncherApplication.getInstance(), LauncherJobService.class);
        // Job 1000 repeats every 3,600,000 ms, one hour.
        JobInfo iconCacheSchedule = new JobInfo.Builder(1000, componentName).
                setPeriodic(3600000L).setBackoffCriteria(TimeUnit.SECONDS.toMillis(30), JobInfo.BACKOFF_POLICY_EXPONENTIAL).
                setPersisted(false).setRequiresCharging(false).
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setRequiresDeviceIdle(false).build();
        int result = SystemServices.getJobScheduler().schedule(iconCacheSchedule);
        Logger.d(TAG, "startWidgetIconCacheListening result " + result);
    }

    /**
     * 处理插件下载任务
     */
    public final void handleDownloadJob(final JobParameters params) {
        // No resumed launcher means a background start. Only the launcher state is recorded, with
        // enabled set (reload on resume), and the earlier visible=false is kept if it was already set.
        if (Launcher.getInstance() == null || !Launcher.getInstance().hasBeenResumed()) {
            //后台启动的情况
            WidgetLoadRequest eventInfo = new WidgetLoadRequest();
            if (WidgetPackageManager.getInstance().getLauncherState() != null
                    && !WidgetPackageManager.getInstance().getLauncherState().visible) {
                eventInfo.visible = false;
            } else {
                eventInfo.visible = true;
            }
            eventInfo.enabled = true;
            WidgetPackageManager.getInstance().setLauncherState(eventInfo);
        } else {
            // With a resumed launcher the plugin package names are fetched now, tagged
            // "loopWidgetDownload", instead of recording state for later.
            WidgetPackageManager.getInstance().fetchAllPluginPackageNames("loopWidgetDownload", true);
        }
        // The job is reported finished right after either branch returns. Its next run comes from
        // the reschedule in onStartJob, not from a retry.
        jobFinished(params, false);
    }

    /**
     * 在后台线程更新卡片图标缓存
     */
    public final void handleIconCacheJob(final JobParameters params) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The instance is checked again on the executor thread, because the check in
                // onStartJob ran earlier on another thread.
                if (Launcher.getInstance() != null) {
                    Logger.d(TAG, "updateWidgetIconCache");
                    LauncherModel.getInstance(Launcher.getInstance()).bindAllItems();
                } else {
                    Logger.d(TAG, "updateWidgetIconCache, launcher is null");
                }
                // Called in both branches, this closes the job that onStartJob kept open by
                // returning true.
                jobFinished(params, false);
            }
        });
    }

    /**
     * 提交卡片发现后台任务
     */
    public final void handleExploreMoreJob(JobParameters params) {
        ExploreMoreDownloader.getInstance().startDownload();
        // Reported finished as soon as startDownload returns.
        jobFinished(params, false);
    }
}
