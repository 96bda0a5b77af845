package app.job;

import com.vivo.vcodeimpl.job.JobStatus;

public interface JobStartCallback
{
    /**
     * Decides whether a job is accepted, given its status and the caller's doExecute flag.
     */
    boolean accept(JobStatus status, boolean doExecute);
}
