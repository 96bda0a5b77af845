package app.job;

import com.vivo.vcodeimpl.job.JobStatus;

public interface JobStartCallback
{
    /**
     * The job has finished; needsToReschedule asks for it to run again. Returns whether the
     * service knew the job.
     */
    boolean notifyJobFinished(JobStatus status, boolean needsToReschedule);
}
