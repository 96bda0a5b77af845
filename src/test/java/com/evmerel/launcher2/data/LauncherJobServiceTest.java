package com.evmerel.launcher2.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher books its widget jobs; the scheduler runs the download job with the home screen in the background. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobServiceTest {
    private static JobScheduler scheduler() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    @Test
    public void theDownloadJobBooksItsNextRunAndLeavesTheDownloadForTheLauncher() {
        LauncherJobService.scheduled = false;
        LauncherJobService.startListening();
        assertEquals(3600000L, scheduler().getPendingJob(1000).getIntervalMillis());
        assertEquals(86400000L, scheduler().getPendingJob(1002).getIntervalMillis());
        assertTrue(scheduler().getPendingJob(1001).getMinLatencyMillis() <= 6 * 3600 * 1000L);
        scheduler().cancel(1001);

        LauncherJobService service = Robolectric.buildService(LauncherJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, 1001, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        JobInfo next = scheduler().getPendingJob(1001);
        assertEquals(6 * 3600 * 1000L, next.getMinLatencyMillis());
        assertTrue(WidgetPackageManager.getInstance().getLauncherState().enabled);
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
