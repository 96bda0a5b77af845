/*
 * Schedules a quality-report job with the SmartScheduler while tracking is enabled. Both start and
 * onDayChanged go through addReportJob, which builds the ChargingQualityJob once and keeps it in
 * reportJob. It re-adds that job only when the scheduler no longer holds it, and stop removes it
 * by id.
 */
package app.quality;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.core.ChargingQualityJob;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

import java.util.Locale;

import app.job.TimeUtil;

public class QualityReportJobScheduler implements QualityManager.Scheduler2 {
    public static final String TAG = RuleUtil.genTag(QualityReportJobScheduler.class);

    /**
     * Built on the first add and reused afterwards, so its job id stays the same across days.
     */
    public Job reportJob;

    @Override
    public void start() {
        addReportJob("init");
    }

    @Override
    public void stop() {
        if (reportJob != null) {
            SmartScheduler.getInstance().removeJob(reportJob.getJobId(), true);
        }
    }

    /**
     * Synchronized so that concurrent callers cannot both build a job or add it twice.
     */
    public final synchronized void addReportJob(String from)  {
        if (!ConfigUtils.checkTrackerEnabled()) {
            return;
        }
        if (reportJob == null) {
            ChargingQualityJob chargingQualityJob = new ChargingQualityJob(from);
            Job.JobBuilder jobBuilder = new Job.JobBuilder(chargingQualityJob);
            jobBuilder.setJobName("QualityReportJob");
            jobBuilder.setNetworkType(0);
            jobBuilder.setRequireBatteryNotLow(true);
            jobBuilder.setSensitive(false);
            jobBuilder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);

            // In test mode the window runs from the current hour to the next, e.g. from 14 to 15,
            // so the job can run soon.
            if (TestUtil.isInnerTestMode()) {
                int s = TimeUtil.getHourOfDay(System.currentTimeMillis());
                LogUtil.d(TAG, String.format(Locale.CHINA, "QualityPowerManager setDuration from %d to %d ", s, s+1));
                jobBuilder.setDurationWindow(s, s+1, true);
            } else {
                // Outside test mode the window depends on the process check: 1 to 6 when it
                // passes, 0 to 5 otherwise.
                if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
                    jobBuilder.setDurationWindow(1, 6, true);
                } else {
                    jobBuilder.setDurationWindow(0, 5, true);
                }
            }
            reportJob = jobBuilder.build();
        } else {
            // Skips the add while the job is still queued, so a day change before the job runs
            // adds no duplicate.
            if (SmartScheduler.getInstance().hasJob(reportJob.getJobId())) {
                LogUtil.i(TAG, "tryReport has run, skip by " + from);
                return;
            }
        }
        SmartScheduler.getInstance().addJob(reportJob);
        LogUtil.d(TAG, "add QualityReportJob ");
    }

    @Override
    public void onDayChanged(String which) {
        addReportJob("onAnotherDay");
    }
}
