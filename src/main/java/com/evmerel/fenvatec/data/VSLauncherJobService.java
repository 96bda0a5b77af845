/*
 * Runs as a JobScheduler service that acts on two job ids and logs its lifecycle. Job 1000 calls
 * an empty prepare step and reports itself done at once. Job 1001 schedules a new job with the
 * same id to run after TIME_OF_CHECK_DOWNLOAD, then ends the current run, so each run sets up the
 * next one. Any other id, or null params, is ignored.
 */
package com.evmerel.fenvatec.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.system.InputMethodUtils;

public class VSLauncherJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("LauncherJobService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("LauncherJobService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log("LauncherJobService", "onStartJob " + (params == null ?
                "params is null" : params.getJobId()));
        if (params != null) {
            switch (params.getJobId()) {
                case 1000:
                    prepareJob(params);
                    // Returning false reports job 1000 finished at once, since the prepare step
                    // runs synchronously and leaves no work pending.
                    return false;
                case 1001:
                    ComponentName componentName = new ComponentName(LauncherApplication.getAppContext(), VSLauncherJobService.class);
                    // Minimum latency and override deadline are equal at 6*60*60*1000 = 21,600,000
                    // ms, so the job becomes due six hours out and no charging, idle or network
                    // constraint can hold it back. Because it is not persisted, it does not
                    // survive a reboot.
                    JobInfo jobInfo = new JobInfo.Builder(1001, componentName)
                            .setMinimumLatency(TIME_OF_CHECK_DOWNLOAD)
                            .setOverrideDeadline(TIME_OF_CHECK_DOWNLOAD)
                            .setPersisted(false)
                            .setRequiresCharging(false)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                            .setRequiresDeviceIdle(false)
                            .build();
                    // The schedule result is only logged, so a failed schedule is not retried here
                    // and the repeating chain stops.
                    int result = InputMethodUtils.getJobScheduler().schedule(jobInfo);
                    Logger.log("LauncherJobService", "onStartJob: downloadSchedule = " + result);
                    // jobFinished is called with needsReschedule false, so the system does not
                    // retry this run, and the next run comes only from the job scheduled above.
                    finishJob(params);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private void prepareJob(JobParameters params) {
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log("LauncherJobService", "onStopJob " + (params == null ?
                "params is null" : params.getJobId()));
        // Returning false asks the system not to reschedule a job it stops.
        return false;
    }

    private void finishJob(JobParameters params) {
        jobFinished(params, false);
    }

    //每隔6小时执行一次
    private static final long TIME_OF_CHECK_DOWNLOAD = 6 * 60 * 60 * 1000;

}
