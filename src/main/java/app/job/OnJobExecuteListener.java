/*
 * Callback interface for job lifecycle events: added, started, stopped, failed with its throwable,
 * cancelled and finished, each given the job status.
 */
package app.job;

import androidx.annotation.NonNull;

import com.vivo.vcodeimpl.job.JobStatus;

public interface OnJobExecuteListener {
    void onJobAdded(@NonNull JobStatus job);
    void onJobStarted(@NonNull JobStatus job);
    void onJobStopped(@NonNull JobStatus job);
    void onJobFailed(@NonNull JobStatus job, Throwable e);
    void onJobCancelled(@NonNull JobStatus job);
    void onJobFinished(@NonNull JobStatus job);
}
