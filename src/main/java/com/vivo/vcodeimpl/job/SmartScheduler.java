/*
 * Central registry for this process's jobs: pending JobStatus objects keyed by job id, and
 * JobManagers keyed by job type. addJob replaces any job with the same id and schedules through
 * the manager. Platform start and stop events enter through handleJobStart and handleJobStop,
 * which skip ids that JobProcessFilter assigns to another process. Finishing is posted through
 * ScheduleHandler, which calls onJobFinished to drop one-shot jobs. Each lifecycle step (added,
 * started, stopped, failed, finished) is reported to the OnJobExecuteListener set, and pendingJobs
 * is changed only while holding this instance's lock.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.HashSet;

import app.job.JobProcessFilter;
import app.job.JobStartCallback;
import app.job.OnJobExecuteListener;

@RequiresApi(api = 21)
public class SmartScheduler {
    /**
     * Created when the class initializes, so TrackerConfigImpl must already hold a context.
     * Otherwise the constructor leaves the context, collections and handler null.
     */
    private static final SmartScheduler instance = new SmartScheduler();
    private Context context;
    private boolean inited;
    /**
     * Keyed by job type; init() registers only type 1.
     */
    private SparseArray<JobManager> jobManagers;
    private final HashSet<OnJobExecuteListener> listeners = new HashSet<>(5);
    private ScheduleHandler scheduleHandler;
    /**
     * Jobs known to this process, keyed by job id, either added through addJob or restored from
     * the platform.
     */
    private SparseArray<JobStatus> pendingJobs;

    public interface JobCallback {
        void onJobScheduled(Context context, Job job);

        boolean onJobStop(Job job);
    }

    private SmartScheduler() {
        if (!(TrackerConfigImpl.getInstance() == null || TrackerConfigImpl.getInstance().getContext() == null)) {
            this.context = TrackerConfigImpl.getInstance().getContext();
            this.pendingJobs = new SparseArray<>();
            this.jobManagers = new SparseArray<>();
            this.scheduleHandler = new ScheduleHandler();
        }
    }

    public static SmartScheduler getInstance() {
        return instance;
    }

    /**
     * Clears pending jobs and releases each manager but leaves them registered; a later init()
     * puts a new manager under type 1.
     */
    public synchronized void shutdown() {
        if (!this.inited) {
            LogUtil.w("SmartScheduler", "Not inited yet!!");
            return;
        }
        this.inited = false;
        this.pendingJobs.clear();
        for (int i = 0; i < this.jobManagers.size(); i++) {
            JobManager jobManager = this.jobManagers.valueAt(i);
            if (jobManager != null) {
                jobManager.release();
            }
        }
    }

    /**
     * Constructing JobSchedulerManager restores persisted jobs through putJobStatus, which
     * re-enters this monitor on the same thread. Must run before addJob, which otherwise finds no
     * manager.
     */
    public synchronized void init() {
        if (!this.inited) {
            this.jobManagers.put(1, new JobSchedulerManager(this.context));
            this.inited = true;
            return;
        }
        LogUtil.w("SmartScheduler", "Inited, ignore!!");
    }

    public JobStatus getJobStatus(int i) {
        return this.pendingJobs.get(i);
    }

    /**
     * Returns false for jobs that belong to another process. Even when no manager is found, the
     * status is marked stopped, listeners are told and the callback is unbound. The entry stays in
     * pendingJobs.
     */
    public boolean handleJobStop(int i) {
        LogUtil.d("SmartScheduler", hashCode() + "-onStopJob:" + i);
        if (!JobProcessFilter.isForThisProcess(i)) {
            LogUtil.w("SmartScheduler", "Skip to handleJobStop:" + i + ", it is not for this process.");
            return false;
        }
        boolean z = false;
        JobStatus jobStatus = getJobStatus(i);
        if (jobStatus != null) {
            Job job = jobStatus.getJob();
            if (job != null) {
                JobManager jobManager = getJobManager(job);
                if (jobManager != null) {
                    z = jobManager.stopJob(jobStatus);
                }
                finishJobStatus(jobStatus);
                this.scheduleHandler.unbindCallback(jobStatus);
            }
        }
        return z;
    }

    public void finishJob(int i) {
        notifyJobFinished(i, false);
    }

    public boolean cancelJob(int i) {
        return removeJob(i, true);
    }

    public Job getJob(int i) {
        if (!hasJob(i)) {
            return null;
        }
        synchronized (this) {
            Job findJob = findJob(i);
            return findJob;
        }
    }

    private Job findJob(int i) {
        JobStatus jobStatus = this.pendingJobs.get(i);
        if (jobStatus != null) {
            return jobStatus.getJob();
        }
        return null;
    }

    /**
     * With z true, the job's manager also cancels it with the platform. The pending entry is
     * removed before the manager lookup, so with no manager the method returns false yet the job
     * is already gone from pendingJobs.
     */
    public boolean removeJob(int i, boolean z) {
        synchronized (this) {
            Job job = getJob(i);
            if (job == null) {
                return false;
            }
            if (this.pendingJobs != null) {
                this.pendingJobs.remove(i);
                if (z) {
                    JobManager jobManager = this.jobManagers.get(job.getJobType());
                    if (jobManager == null) {
                        LogUtil.e("SmartScheduler", "No JobManager to process job removing.");
                        return false;
                    }
                    jobManager.removeJob(i);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Replaces any status already stored under the id with a fresh JobStatus wrapping the job.
     */
    public void putJobStatus(@NonNull Job job) {
        synchronized (this) {
            if (this.pendingJobs != null) {
                this.pendingJobs.put(job.getJobId(), new JobStatus(job));
            }
        }
    }

    public boolean hasJob(int i) {
        boolean z;
        synchronized (this) {
            z = this.pendingJobs.indexOfKey(i) >= 0;
        }
        return z;
    }

    /**
     * The try wraps the whole loop, so a listener that throws stops the remaining listeners from
     * being notified.
     */
    private void finishJobStatus(@NonNull JobStatus jobStatus) {
        jobStatus.markStopped();
        if (this.listeners != null) {
            try {
                for (OnJobExecuteListener listener : this.listeners) {
                    listener.onJobStopped(jobStatus);
                }
            } catch (Exception e) {
                LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", e);
            }
        }
    }

    /**
     * Rejects a null job, an id of zero or less, or a job without a callback. Any job with the
     * same id is removed and cancelled first. The new status reaches onJobAdded listeners and
     * pendingJobs only if the manager scheduled it.
     */
    public boolean addJob(@NonNull Job job) {
        if (job == null || job.getJobId() <= 0 || !job.hasCallback()) {
            return false;
        }
        JobManager jobManager = this.jobManagers.get(job.getJobType());
        if (jobManager == null) {
            LogUtil.e("SmartScheduler", "No JobManager to process job adding.");
            return false;
        }
        cancelJob(job.getJobId());
        JobStatus jobStatus = new JobStatus(job);
        boolean scheduleJob = jobManager.scheduleJob(jobStatus);
        if (scheduleJob) {
            synchronized (this) {
                for (OnJobExecuteListener listener : this.listeners) {
                    listener.onJobAdded(jobStatus);
                }
                this.pendingJobs.put(job.getJobId(), jobStatus);
            }
        }
        return scheduleJob;
    }

    public JobManager getJobManager(Job job) {
        SparseArray<JobManager> sparseArray;
        if (job == null || (sparseArray = this.jobManagers) == null) {
            return null;
        }
        return sparseArray.get(job.getJobType());
    }

    private void onJobStart(@NonNull JobStatus jobStatus) {
        jobStatus.markStarted();
        try {
            for (OnJobExecuteListener listener : this.listeners) {
                listener.onJobStarted(jobStatus);
            }
        } catch (Exception e) {
            LogUtil.e("SmartScheduler", "onJobStart Callback of OnJobExecuteListener is failed.", e);
        }
    }

    /**
     * Completion is asynchronous: it is handled later on ScheduleHandler's handler, not on the
     * calling thread.
     */
    public void notifyJobFinished(int i, boolean z) {
        LogUtil.d("SmartScheduler", "notifyJobFinished: " + i);
        this.scheduleHandler.sendRescheduleMessage(i, z);
    }

    /**
     * Listeners see the start before the manager is consulted, and the platform callback is bound
     * before startJob so the running job can reach it. If the start returns false (callback
     * already done, no manager, or nothing to run), the job is finished at once and unbound. A
     * true result means the job runs on until finishJob or notifyJobFinished arrives.
     */
    public boolean handleJobStart(int i, @NonNull JobStartCallback jobStartCallback, Object obj) {
        if (!JobProcessFilter.isForThisProcess(i)) {
            LogUtil.w("SmartScheduler", "Skip to handleJobStart:" + i + ", it is not for this process.");
            return false;
        }
        JobStatus jobStatus = getJobStatus(i);
        if (jobStatus != null) {
            Job job = jobStatus.getJob();
            if (job != null) {
                onJobStart(jobStatus);
                JobManager jobManager = getJobManager(job);
                boolean z = false;
                if (jobManager != null) {
                    this.scheduleHandler.bindCallback(jobStatus, jobStartCallback, obj);
                    z = jobManager.startJob(jobStatus);
                }
                if (!z) {
                    onJobFinished(jobStatus);
                    this.scheduleHandler.unbindCallback(jobStatus);
                }
                return z;
            }
        }
        LogUtil.e("SmartScheduler", "Failed to handleJobStart:" + i + ", jobStatus is not found in the pending list.");
        return false;
    }

    public void onJobFailed(@NonNull JobStatus jobStatus, Throwable th) {
        jobStatus.markError();
        try {
            for (OnJobExecuteListener listener : this.listeners) {
                listener.onJobFailed(jobStatus, th);
            }
        } catch (Exception e) {
            LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", e);
        }
    }

    /**
     * Non-periodic jobs leave pendingJobs here, but the platform is asked to cancel only for job
     * type 2. For example, a type 1 one-shot job is dropped from the list with no cancel call,
     * while a periodic job stays pending for its next run.
     */
    public void onJobFinished(@NonNull JobStatus jobStatus) {
        jobStatus.markFinished();
        Job job = jobStatus.getJob();
        if (job != null && !job.isPeriodic()) {
            removeJob(jobStatus.getJobId(), job.getJobType() == 2);
        }
        try {
            for (OnJobExecuteListener listener : this.listeners) {
                listener.onJobFinished(jobStatus);
            }
        } catch (Exception e) {
            LogUtil.e("SmartScheduler", "onJobFinished Callback of OnJobExecuteListener is failed.", e);
        }
    }
}
