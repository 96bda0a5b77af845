/*
 * Schedules a quality report as a delayed handler message rather than a scheduler job. start and
 * onDayChanged each pick a random delay, or 30 s in test mode, and pass it to tryReport. tryReport
 * posts message 102 on the common QualityManager handler unless one is already pending.
 */
package app.quality;

import android.os.Message;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.core.HandlerScheduler;

import java.util.Random;

public class RandomDelayReporter implements QualityManager.Scheduler2 {
    public static final String TAG = RuleUtil.genTag(RandomDelayReporter.class);

    @Override
    public void start() {
        Random r = new Random();
        long delay;
        if (TestUtil.isInnerTestMode()) {
            delay = 30000;
        } else {
            // Uniform in [0, 18,000,000) ms, which is any point within the next five hours.
            delay = r.nextInt(1000 * 60 * 60 * 5);
        }
        tryReport("init", delay);
    }

    /**
     * Does nothing, so a message already posted stays queued.
     */
    @Override
    public void stop() {

    }

    /**
     * Logs before checking the tracker switch, so calls are logged even when nothing is posted;
     * the caller's label travels in the message's obj field.
     */
    public final void tryReport(String from, long delay) {
        LogUtil.d(TAG, StringUtil.concat(from, " delay ", delay, " ms"));
        if (!ConfigUtils.checkTrackerEnabled()) {
            return;
        }
        // Only one pending report message is queued at a time.
        if (!HandlerScheduler.getInstance().hasCommonMessage("QualityManager", 102)) {
            LogUtil.i(TAG, "ready to tryReport by " + from);
            Message m = Message.obtain();
            m.what = 102;
            m.obj = from;
            HandlerScheduler.getInstance().sendMessageDelayedCommon("QualityManager", m, delay);
        } else {
            LogUtil.i(TAG, "tryReport has run, skip by " + from);
        }
    }

    @Override
    public void onDayChanged(String which) {
        Random r = new Random();
        long delay;
        if (TestUtil.isInnerTestMode()) {
            delay = 30000;
        } else {
            delay = r.nextInt(1000 * 60 * 60 * 5);
        }

        tryReport("onAnotherDay "+ which, delay);
    }
}
