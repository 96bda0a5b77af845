/*
 * Tracks the run of one Job: a lifecycle state from JobStatusInfo, elapsedRealtime timestamps for
 * start, stop and finish, the thread and process it ran in, a weakly held JobStartCallback and an
 * untyped extra. The mark methods move the state and stamp the time, and getElapsedDuration turns
 * the stamps into a run length. notifyJobFinished sends completion back through the callback;
 * VCodeJobService expects the extra to hold the system JobParameters.
 */
package com.vivo.vcodeimpl.job;

import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import app.job.JobStartCallback;

import java.lang.ref.WeakReference;
import java.util.Locale;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobStatus {
    private final Job job;
    private JobStatusInfo status;
    private WeakReference<JobStartCallback> serviceRef;
    /**
     * Set when a periodic job has a positive initial delay; public and mutable, so other code may
     * clear it.
     */
    public boolean delayed = false; // 初始化延迟
    private String threadName;
    private String processName;
    private Object extra;
    private long startElapsedTime;
    private long stopElapsedTime;
    private long finishElapsedTime;

    public JobStatus(@NonNull Job job) {
        this.job = job;
        this.status = JobStatusInfo.Pending;
        if (job.isPeriodic() && job.getInitialDelayMillis() > 0) {
            delayed = true;
        }
    }

    /**
     * 获取Job
     * @return {@link Job}
     */
    public Job getJob() {
        return job;
    }

    /**
     * Only Finished and Stopped give a length; for example a start at 1000 and a finish at 4500
     * give 3500 ms. Error returns 0 even though markError stamps a stop time.
     */
    public long getElapsedDuration() {
        switch (status) {
            case Finished:
                return finishElapsedTime - startElapsedTime;
            case Stopped:
                return stopElapsedTime - startElapsedTime;
            default:
                return 0L;
        }
    }

    public int getJobId() {
        return job.getJobId();
    }

    /**
     * 获取关联的 Service
     * @return {@link JobStartCallback}，未设置或已回收时为 null
     */
    public JobStartCallback getService() {
        if (serviceRef != null) {
            return serviceRef.get();
        }
        return null;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * 标记错误状态
     */
    public void markError() {
        this.status = JobStatusInfo.Error;
        this.stopElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * 标记完成状态
     */
    public long markFinished() {
        // The finish time is stamped before the state changes, so the length returned comes from
        // this call's time.
        this.finishElapsedTime = SystemClock.elapsedRealtime();

        status = JobStatusInfo.Finished;
        // If markStarted was never called, the start time is 0 and the result is the full
        // elapsedRealtime value.
        return getElapsedDuration();
    }

    /**
     * 捕获线程和进程信息
     */
    public void captureThreadInfo() {
        threadName = Thread.currentThread().getName();
        processName = ProcessUtil.myProcessName();
    }

    /**
     * 标记开始执行
     */
    public void markStarted() {
        this.startElapsedTime = SystemClock.elapsedRealtime();
        this.status = JobStatusInfo.Started;
    }

    /**
     * 标记停止
     */
    public void markStopped() {
        this.stopElapsedTime = SystemClock.elapsedRealtime();
        this.status = JobStatusInfo.Stopped;
    }


    public void setService(JobStartCallback scheduleService) {
        LogUtil.d("JobStatus", String.format(Locale.CHINA,
                "job#%d-%d, setScheduleService: %s", getJobId(),
                hashCode(), scheduleService));
        if (scheduleService != null) {
            serviceRef = new WeakReference<>(scheduleService);
        } else {
            // Passing null clears the existing reference so getService returns null, but keeps the
            // reference object.
            if (serviceRef != null) {
                serviceRef.clear();
            }
        }
    }

    /**
     * 外部通知 Job 完成
     * @param needsToReSchedule 是否需要重新调度
     */
    public void notifyJobFinished(boolean needsToReSchedule) {
        final JobStartCallback jobService = getService();
        LogUtil.d("JobStatus", String.format(Locale.CHINA,
                "notifyJobFinished: job#%d - %d, jobService=%s, needsToReschedule=%b",
                job.getJobId(), job.hashCode(), jobService, needsToReSchedule));
        // If no service was set or it has been collected, completion is only logged.
        if (jobService != null) {
            jobService.notifyJobFinished(this, needsToReSchedule);
        }
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Job 的状态机
     */
    public enum JobStatusInfo {
        Pending,    // 等待启动
        Started,    // 已执行
        Stopped,    // 被停止
        Finished,   // 已完成，正常流程
        Error       // 运行异常
    }
}
