/*
 * Base for job backends that schedule, start, stop and remove jobs described by JobStatus, and
 * that dispatch a job's scheduled callback according to its callback policy. The constructor runs
 * init() and then restore(), so a subclass does its setup before its own constructor body runs.
 * Any field a subclass assigns in init() must therefore have no field initializer, or that
 * initializer would overwrite it afterwards. callOnJobScheduledByPolicy is the shared start path,
 * and its result tells the caller whether the job is still running after the call returns.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.IoThreadPool;

import java.util.Locale;

@RequiresApi(api = 21)
public abstract class JobManager {
    private final Context context;

    public abstract boolean scheduleJob(@NonNull JobStatus jobStatus);

    public abstract boolean stopJob(@NonNull JobStatus jobStatus);

    public abstract void init();

    public abstract void restore();

    public abstract void release();

    public abstract boolean startJob(@NonNull JobStatus jobStatus);

    public abstract boolean removeJob(int i);

    public JobManager(Context context) {
        this.context = context;
        init();
        restore();
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns false when there is no job or no scheduled callback. Sync runs the callback on the
     * calling thread and returns false. BuiltInAsyncThread queues it on IoThreadPool, which
     * finishes the job itself afterwards. Both custom policies run it inline and leave finishing
     * to later code. BuiltInAsyncProcess never calls the callback and finishes the job at once.
     */
    public boolean callOnJobScheduledByPolicy(@NonNull final JobStatus jobStatus) {
        final Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }
        final SmartScheduler.JobCallback scheduledCallback = job.getScheduledCallback();
        if (scheduledCallback == null) {
            return false;
        }
        Job.CallbackPolicy callbackPolicy = job.getCallbackPolicy();
        switch (callbackPolicy) {
            case Sync:
                invokeCallbackOnScheduled(jobStatus, job, scheduledCallback);
                return false;
            case BuiltInAsyncThread:
                LogUtil.d("JobManager", String.format(Locale.CHINA, "callOnJobScheduledByPolicy:job#%d, %s, BuiltInAsyncThread", new Object[]{Integer.valueOf(job.getJobId()), job.getJobName()}));
                IoThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("JobManager", String.format(Locale.CHINA, "callOnJobScheduledByPolicy:job#%d, %s, runInBackground", new Object[]{Integer.valueOf(job.getJobId()), job.getJobName()}));
                        JobManager.this.invokeCallbackOnScheduled(jobStatus, job, scheduledCallback);
                        SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                    }
                });
                break;
            case CustomAsyncThread:
            case CustomAsyncProcess:
                invokeCallbackOnScheduled(jobStatus, job, scheduledCallback);
                break;
            case BuiltInAsyncProcess:
                SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                return false;
            default:
                return false;
        }
        // true keeps the job running until it is finished later
        return true;
    }

    /**
     * Records thread info on the status before calling out, and returns false whenever the
     * callback completes. On any throwable it reports the failure to SmartScheduler and rethrows
     * it wrapped, so in the pooled case the finishJob call after it is not reached.
     */
    private boolean invokeCallbackOnScheduled(@NonNull JobStatus jobStatus, @NonNull Job job, @NonNull SmartScheduler.JobCallback jobCallback) {
        try {
            jobStatus.captureThreadInfo();
            jobCallback.onJobScheduled(getContext(), job);
            LogUtil.d("JobManager", String.format("Call onJobScheduled: %s", new Object[]{job.getJobName()}));
            return false;
        } catch (Throwable th) {
            LogUtil.e("JobManager", String.format(Locale.CHINA, "Error occurs when start job#%d", new Object[]{Integer.valueOf(job.getJobId())}), th);
            SmartScheduler.getInstance().onJobFailed(jobStatus, th);
            throw new RuntimeException(String.format("Error occurs when calling onJobScheduled(): #%d, %s", new Object[]{Integer.valueOf(job.getJobId()), job.getJobName()}), th);
        }
    }
}
