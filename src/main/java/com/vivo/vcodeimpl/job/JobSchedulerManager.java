/*
 * Backs jobs with Android's JobScheduler. Each job becomes a JobInfo aimed at VCodeJobService
 * under the job's id, carrying the job's constraints plus extras naming its callback class, policy
 * and initial delay. On construction, init() fetches the scheduler and restore() re-registers this
 * package's persisted jobs into SmartScheduler. When the platform starts a job, startJob resolves
 * the callback and dispatches it by policy. For a periodic job that first ran after its initial
 * delay, startJob then registers the ongoing periodic schedule. Callbacks come from the job itself
 * or, failing that, from reflection on the stored class name.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.List;
import java.util.Locale;

import app.job.JobProcessFilter;

@RequiresApi(api = 21)
public class JobSchedulerManager extends JobManager {
    // set in init(), which runs from the super constructor
    private ComponentName component;
    private JobScheduler jobScheduler;

    /**
     * Only periodic jobs are rescheduled here. By this point startJob has cleared the delayed
     * flag, so scheduleJob registers the real periodic JobInfo.
     */
    private void scheduleNextPeriodic(@NonNull JobStatus jobStatus) {
        if (jobStatus.getJob() != null && jobStatus.getJob().isPeriodic()) {
            LogUtil.i("VCodeJobManager", String.format(Locale.CHINA, "Schedule for the next non-first periodic job#%d", new Object[]{Integer.valueOf(jobStatus.getJobId())}));
            scheduleJob(jobStatus);
        }
    }

    public JobSchedulerManager(Context context) {
        super(context);
    }

    /**
     * A periodic job still flagged as delayed is first registered as a one-shot with its initial
     * delay. Otherwise a periodic job uses setPeriodic(interval, flex), and a one-shot job uses
     * its interval as minimum latency. Returns true only when schedule() reports 1
     * (RESULT_SUCCESS). A missing scheduler or component, or an IllegalArgumentException from the
     * platform, counts as 0.
     */
    @Override
    @RequiresApi(api = 21)
    public boolean scheduleJob(@NonNull JobStatus jobStatus) {
        int schedule;
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }
        if (this.jobScheduler == null || this.component == null) {
            schedule = 0;
        } else {
            JobInfo.Builder builder = new JobInfo.Builder(job.getJobId(), this.component).setRequiresDeviceIdle(job.isRequireDeviceIdle()).setRequiredNetworkType(job.getNetworkType()).setRequiresCharging(job.isRequireCharging()).setPersisted(job.isPersisted());
            builder.setRequiresBatteryNotLow(job.isRequireBatteryNotLow());
            builder.setRequiresStorageNotLow(job.isRequireStorageNotLow());
            if (job.isPeriodic()) {
                if (jobStatus.delayed) {
                    builder.setMinimumLatency(job.getInitialDelayMillis());
                } else {
                    builder.setPeriodic(job.getIntervalMillis(), job.getFlexMillis());
                }
            } else {
                builder.setMinimumLatency(job.getIntervalMillis());
            }
            PersistableBundle persistableBundle;
            if (job.getExtras() != null) {
                persistableBundle = job.getExtras();
            } else {
                persistableBundle = new PersistableBundle();
            }
            // These keys travel with the JobInfo, so the platform record holds the callback class
            // name, policy ordinal and initial delay. The first key is 1 for any periodic job and
            // 0 otherwise, and the job name is added only when non-empty.
            persistableBundle.putInt("smc_first_periodic_job", job.isPeriodic() ? 1 : 0);
            persistableBundle.putString("smc_cb_class_name", job.getCallbackClassName());
            persistableBundle.putInt("smc_callback_policy", job.getCallbackPolicy().ordinal());
            persistableBundle.putLong("smc_initial_delay", job.getInitialDelayMillis());
            if (!TextUtils.isEmpty(job.getJobName())) {
                persistableBundle.putString("smc_job_name", job.getJobName());
            }
            builder.setExtras(persistableBundle);
            JobInfo jobInfo = builder.build();
            // Cancelling first drops any earlier JobInfo under the same id before the new one is
            // submitted.
            this.jobScheduler.cancel(job.getJobId());
            try {
                schedule = this.jobScheduler.schedule(jobInfo);
            } catch (IllegalArgumentException e) {
                LogUtil.e("VCodeJobManager", " schedule error", e);
                schedule = 0;
            }
        }
        LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "result: %d, addJob: %s", new Object[]{Integer.valueOf(schedule), job}));
        if (schedule == 1) {
            return true;
        }
        return false;
    }

    /**
     * Runs from the JobManager constructor, before this class's constructor body. If
     * getSystemService yields no scheduler, scheduleJob, restore and removeJob all do nothing.
     */
    @Override
    public void init() {
        this.component = new ComponentName(getContext(), VCodeJobService.class);
        this.jobScheduler = (JobScheduler) getContext().getSystemService("jobscheduler");
        LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "onInit, %s, %s", new Object[]{this.component, this.jobScheduler}));
    }

    /**
     * Rebuilds pending jobs after the process starts. A JobInfo becomes a Job only if its service
     * belongs to this package (compared case-insensitively), JobProcessFilter accepts it for this
     * process, and it is persisted. Each such Job gets a resolved callback and goes into
     * SmartScheduler's pending list. A null or empty pending list is only logged.
     */
    @Override
    public void restore() {
        if (this.jobScheduler == null) {
            LogUtil.d("VCodeJobManager", "onRestore fail ,job scheduler error");
            return;
        }
        List<JobInfo> allPendingJobs = this.jobScheduler.getAllPendingJobs();
        if (allPendingJobs == null || allPendingJobs.size() == 0) {
            LogUtil.d("VCodeJobManager", "onRestore fail ,job scheduler error");
            return;
        }
        for (JobInfo jobInfo : allPendingJobs) {
            if (jobInfo.getService() != null && getContext().getPackageName().equalsIgnoreCase(jobInfo.getService().getPackageName())) {
                boolean forThisProcess = JobProcessFilter.shouldRestore(jobInfo.getId());
                LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "restorePersistedJobs:jobInfo = %d, forThisProcess = %b", new Object[]{Integer.valueOf(jobInfo.getId()), Boolean.valueOf(forThisProcess)}));
                if (forThisProcess && jobInfo.isPersisted()) {
                    Job job = new Job(jobInfo);
                    job.setScheduledCallback(getCallbackFromJob(job));
                    SmartScheduler.getInstance().putJobStatus(job);
                    LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "restorePersistedJobs:job = %d", new Object[]{Integer.valueOf(job.getJobId())}));
                }
            }
        }
        LogUtil.d("VCodeJobManager", String.format("onRestore, %s, %s", new Object[]{this.component, this.jobScheduler}));
    }

    @Override
    public void release() {
    }

    /**
     * Returns false when no callback can be resolved. Otherwise returns the callback's onJobStop
     * answer, and a throwing callback is reported as a failure and yields false.
     */
    @Override
    public boolean stopJob(@NonNull JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }
        SmartScheduler.JobCallback callbackFromJob = getCallbackFromJob(job);
        if (callbackFromJob == null) {
            return false;
        }
        try {
            return callbackFromJob.onJobStop(job);
        } catch (Throwable th) {
            LogUtil.e("VCodeJobManager", String.format(Locale.CHINA, "Error occurs when stop job#%d", new Object[]{Integer.valueOf(job.getJobId())}), th);
            SmartScheduler.getInstance().onJobFailed(jobStatus, th);
            return false;
        }
    }

    /**
     * Requires a resolvable callback, then dispatches by policy. A delayed periodic job is
     * re-registered after dispatch as a true periodic job. For example, a 5 minute delay with a 1
     * hour interval gives one run at 5 minutes, then setPeriodic(1 hour, flex).
     */
    @Override
    public boolean startJob(@NonNull JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }
        LogUtil.d("VCodeJobManager", String.format("onStartJob: %s", new Object[]{job}));
        if (getCallbackFromJob(job) == null) {
            return false;
        }
        boolean callOnJobScheduledByPolicy = callOnJobScheduledByPolicy(jobStatus);
        if (jobStatus.delayed) {
            jobStatus.delayed = false;
            scheduleNextPeriodic(jobStatus);
        }
        return callOnJobScheduledByPolicy;
    }

    /**
     * Returns true whenever a scheduler exists, whether or not a job with that id was registered.
     */
    @Override
    public boolean removeJob(int i) {
        JobScheduler scheduler = this.jobScheduler;
        if (scheduler == null) {
            return false;
        }
        scheduler.cancel(i);
        LogUtil.i("VCodeJobManager", String.format(Locale.CHINA, "Job#%d is removed.", new Object[]{Integer.valueOf(i)}));
        return true;
    }

    /**
     * Prefers the callback object already on the job, and returns null when there is none and the
     * class name is empty. Otherwise it loads the named class and, if it implements JobCallback,
     * builds a fresh instance through its no-argument constructor; if not, or if reflection fails,
     * it returns null. The instance is not stored on the job, so each call reflects again; restore
     * stores it itself.
     */
    private SmartScheduler.JobCallback getCallbackFromJob(@NonNull Job job) {
        SmartScheduler.JobCallback scheduledCallback = job.getScheduledCallback();
        if (scheduledCallback != null || TextUtils.isEmpty(job.getCallbackClassName())) {
            return scheduledCallback;
        }
        LogUtil.d("VCodeJobManager", String.format("getCallbackFromJob: reflecting from  %s", new Object[]{job.getCallbackClassName()}));
        try {
            Class<SmartScheduler.JobCallback> callbackType = SmartScheduler.JobCallback.class;
            Class<?> callbackClass = Class.forName(job.getCallbackClassName());
            return callbackType.isAssignableFrom(callbackClass) ? (SmartScheduler.JobCallback) callbackClass.newInstance() : scheduledCallback;
        } catch (ClassNotFoundException e) {
            LogUtil.e("VCodeJobManager", "Reflecting class failed: ", e);
        } catch (IllegalAccessException e2) {
            LogUtil.e("VCodeJobManager", "Reflecting class failed:", e2);
        } catch (InstantiationException e3) {
            LogUtil.e("VCodeJobManager", "Reflecting class failed:", e3);
        }
        return scheduledCallback;
    }
}
