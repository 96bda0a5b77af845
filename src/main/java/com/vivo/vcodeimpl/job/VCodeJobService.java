/*
 * System job service that forwards start and stop of scheduled jobs to SmartScheduler, passing
 * itself and the JobParameters, and ends a job through jobFinished when a JobStatus reports
 * completion.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import app.job.JobStartCallback;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VCodeJobService extends JobService  implements JobStartCallback {
    @Override
    public boolean notifyJobFinished(@NonNull JobStatus jobStatus, boolean needsToReschedule) {
        LogUtil.i("VCodeJobService","notifyJobFinished:" +jobStatus.getJobId());
        Job job = jobStatus.getJob();
        // The JobParameters must be stored in the status extra; without them jobFinished cannot be
        // called, so false is returned.
        if (!(jobStatus.getExtra() instanceof JobParameters)) {
            return false;
        }
        JobParameters jobParameters = (JobParameters) jobStatus.getExtra();
        if (jobParameters != null) {
            jobFinished(jobParameters, needsToReschedule);
            return true;
        } else {
            LogUtil.w("VCodeJobService",hashCode() + ", jobParameters is not found when notifyJobFinished:" + job.getJobId());
            return false;
        }
    }
    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false tells the system no work is running, so the job ends when tracker config
        // or context is missing.
        if(TrackerConfigImpl.getInstance() == null || TrackerConfigImpl.getInstance().getContext() == null){
            return false;
        }
        int jobId = params.getJobId();
        // The scheduler's result decides whether the system keeps the job running until
        // jobFinished is called.
        return SmartScheduler.getInstance().handleJobStart(jobId, this, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        // The result tells the system whether to reschedule the stopped job.
        return SmartScheduler.getInstance().handleJobStop(jobId);
    }

}
