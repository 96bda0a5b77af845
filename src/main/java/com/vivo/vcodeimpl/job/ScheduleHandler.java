/*
 * Moves job completion onto the handler that HandlerScheduler keeps under the name
 * "ScheduleHandler". sendRescheduleMessage packs a job id and reschedule flag into message 106.
 * The handler looks up the pending JobStatus, notifies it, passes it to
 * SmartScheduler.onJobFinished, then unbinds it. bindCallback and unbindCallback attach and clear
 * a status's platform start callback and extra.
 */
package com.vivo.vcodeimpl.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodeimpl.core.HandlerScheduler;

import app.job.JobStartCallback;

@RequiresApi(api = 21)
public class ScheduleHandler {
    public ScheduleHandler() {
        HandlerScheduler.getInstance().ensureHandler("ScheduleHandler", 2, new Handler.Callback() {
            public boolean handleMessage(Message message) {
                if (message.what == 106) {
                    Bundle data = message.getData();
                    ScheduleHandler.this.rescheduleJob(data.getInt("job_id", -1), data.getBoolean("rescheduler", false));
                }
                return true;
            }
        });
    }

    /**
     * If HandlerScheduler returns no message, the request is dropped without notice.
     */
    public void sendRescheduleMessage(int i, boolean z) {
        Message message = HandlerScheduler.getInstance().obtainMessageWhat("ScheduleHandler", 106);
        if (message != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("job_id", i);
            bundle.putBoolean("rescheduler", z);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    public void bindCallback(@NonNull JobStatus jobStatus, @NonNull JobStartCallback jobStartCallback, Object obj) {
        jobStatus.setService(jobStartCallback);
        jobStatus.setExtra(obj);
    }

    public void unbindCallback(@NonNull JobStatus jobStatus) {
        jobStatus.setService((JobStartCallback) null);
        jobStatus.setExtra((Object) null);
    }

    /**
     * Ids with no pending status are ignored. Unbinding comes last, so the start callback and
     * extra stay attached while notifyJobFinished and onJobFinished run.
     */
    private void rescheduleJob(int i, boolean z) {
        JobStatus jobStatus = SmartScheduler.getInstance().getJobStatus(i);
        if (jobStatus != null) {
            jobStatus.notifyJobFinished(z);
            SmartScheduler.getInstance().onJobFinished(jobStatus);
            unbindCallback(jobStatus);
        }
    }
}
