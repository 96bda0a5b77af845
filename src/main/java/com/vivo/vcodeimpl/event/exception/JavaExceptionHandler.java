/*
 * Records Java exceptions as deduplicated stack-trace records, persists them to a file cache and
 * later reports each record as a tracker event. handle builds a record and, under the shared lock
 * mLock, merges it into the in-memory list mInfo, which is loaded lazily from the cache. Writes to
 * disk happen at once or through a coalesced delayed flush. All scheduled work (flush, periodic
 * report, one-shot legacy report) runs as messages on the event thread's looper, and a
 * process-kill callback writes mInfo before the process ends. Reporting clears both the cache and
 * mInfo, so each record is sent once per report cycle.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.data.report.ReportTimeStore;
import com.vivo.vcodeimpl.event.EventThreadManager;

import app.quality.QualityManager;
import killprocess.ProcessKillHandler;

import java.util.Map;
import java.util.Random;

public class JavaExceptionHandler implements IKillProcess, IExceptionHandler {
    /**
     * Message codes handled by MessageHandler; reportDelayed and the flush scheduling use them to
     * check for an already pending message.
     */
    private static final int WHAT_FLUSH = 1;
    private static final int WHAT_LEGACY_REPORT = 2;
    private static final int WHAT_REPORT = 0;
    private static final String TAG = RuleUtil.genTag(JavaExceptionHandler.class);
    private static final long PERIOD_FLUSH_DELAY = 50 * 1000;
    /**
     * First report delay is randomized: 100000 to 101999 ms in inner test mode, otherwise 30000 to
     * 49999 ms.
     */
    private static final long INIT_REPORT_DELAY = TestUtil.isInnerTestMode() ? 100000 + new Random().nextInt(2000)
            : 30000 + new Random().nextInt(20000);
    /**
     * Used both to reschedule the periodic report and as the minimum gap between two non-legacy
     * reports.
     */
    private static final long PERIOD_REPORT_DELAY = TestUtil.isInnerTestMode() ? 10 * 1000 : 3600 * 1000;
    /**
     * Upper bound on distinct records; once reached, only counts of existing records still grow.
     */
    private static final long SAVE_STACK_TRACE_MAX = 2000;
    private static final String FILE_NAME = "excep";
    private static JavaExceptionHandler sInstance;
    /**
     * Guards mInfo and the cache across the event thread and whichever thread calls handle or
     * onKillProcess.
     */
    private static final Object mLock = new Object();
    private final Handler mHandler;
    private ExceptionEventInfos mInfo;
    private ICache<ExceptionEventInfos> mCache;


    private void flush() {
        try {
            synchronized (mLock) {
                getCache().write(mInfo);
            }
        } catch (Throwable t) {
            // A failed write is recorded as an exception itself; handle only logs its own
            // failures, so this cannot recurse.
            handle(Thread.currentThread(), t, false);
        }
    }

    /**
     * Lazily creates the cache over the non-legacy file (flag false); startReport's legacy path
     * opens the same name with flag true. The unlocked first check skips the lock once the cache
     * exists.
     */
    private ICache<ExceptionEventInfos> getCache() {
        if (mCache != null) {
            return mCache;
        }
        final Context context;
        synchronized (mLock) {
            if (mCache == null) {
                context = TrackerConfigImpl.getInstance().getContext();
                LogUtil.i(TAG, StringUtil.concat("getCache begin context:", context, ", name:", FILE_NAME));
                mCache = new CacheImpl<>(ExceptionEventInfos.class,
                        CacheUtil.getFile(context, FILE_NAME, false));
                LogUtil.i(TAG, StringUtil.concat("getCache end context:", context, ", name:", FILE_NAME));
            }
            return mCache;
        }
    }

    /**
     * Returns the most recently constructed handler, or null if none has been constructed yet.
     */
    public static JavaExceptionHandler getInstance() {
        return sInstance;
    }

    public JavaExceptionHandler() {
        sInstance = this;
        // Binding to the event thread's looper makes every flush and report run on that single
        // thread.
        mHandler = new MessageHandler(EventThreadManager.getInstance().getLooper());
    }

    /**
     * Schedules only while the tracker is enabled and no message with the same code is pending, so
     * repeated calls never stack timers; if the tracker is disabled when the periodic report
     * fires, the cycle stops.
     */
    private void reportDelayed(int what, long delay) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            if (!mHandler.hasMessages(what)) {
                mHandler.sendEmptyMessageDelayed(what, delay);
            }
        }
    }

    // 收集堆栈逻辑
    private void saveStackTraceLocked(ExceptionEventInfo item, boolean immediately) {

        // Caller must hold mLock. Records are matched by full hash; a match only increments the
        // stored record's number and the new item is dropped.
        String fullHash = item.getFullHash();
        boolean hasLarge = false;
        if (mInfo == null) {
            mInfo = getCache().read();
            // With nothing cached yet, the item becomes the first record and is written at once
            // whatever immediately says.
            if (mInfo == null) {
                mInfo = new ExceptionEventInfos();
                mInfo.getInfoList().add(item);
                getCache().write(mInfo);
                return;
            }
        }
        int size = mInfo.getInfoList().size();
        LogUtil.d(TAG, "current st size: " + size);
        if (size >= SAVE_STACK_TRACE_MAX) {
            LogUtil.w(TAG, "saveStackTraceLocked size so large, only add number for same record, else discard");
            hasLarge = true;
        }

        //查找同样的堆栈
        int i = 0;
        for (; i < size; i++) {
            ExceptionEventInfo record = mInfo.getInfoList().get(i);
            if (record == null) {
                continue;
            }
            String recordHashKey = record.getFullHash();
            if (fullHash.equals(recordHashKey)) {
                record.setNumber(record.getNumber() + 1);
                break;
            }
        }

        // The loop ran to the end without a match, so this is a new stack trace; e.g. with 2000
        // stored records it is discarded and counted as a quality discard, with 1999 it is
        // appended.
        if (i == size) {
            if (hasLarge) {
                LogUtil.w(TAG, "saveStackTraceLocked size has reached threshold, discard the differences");
                // discard type 4: the stack-trace record limit was reached
                QualityManager.getInstance().onDiscard(ModuleIdManager.getSelfModuleId(), 4, 1L);
                return;
            } else {
                mInfo.getInfoList().add(item);
            }
        }

        if (immediately) {
            getCache().write(mInfo);
        } else {
            // Non-urgent saves share one pending flush 50 s later; further saves in that window
            // only change mInfo in memory.
            if (!mHandler.hasMessages(WHAT_FLUSH)) {
                mHandler.sendEmptyMessageDelayed(WHAT_FLUSH, PERIOD_FLUSH_DELAY);
            }
        }
    }

    private class MessageHandler extends Handler {

        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REPORT:
                    startReport(false);
                    // Re-arming after each run turns the single initial message into an hourly
                    // cycle (10 s in inner test mode).
                    reportDelayed(WHAT_REPORT, PERIOD_REPORT_DELAY);
                    break;
                case WHAT_LEGACY_REPORT:
                    // The legacy report is one-shot: it drains the older file once and is not
                    // rescheduled.
                    startReport(true);
                    break;
                case WHAT_FLUSH:
                    flush();
                    break;
                default:
                    LogUtil.e(TAG, "Don't reach forever");
            }
        }
    }

    public void init() {
        // Posted directly rather than through reportDelayed, so the first reports are queued even
        // if the tracker is disabled at this point.
        mHandler.sendEmptyMessageDelayed(WHAT_REPORT, INIT_REPORT_DELAY);
        mHandler.sendEmptyMessageDelayed(WHAT_LEGACY_REPORT, INIT_REPORT_DELAY);

        // Registering lets onKillProcess persist records that are still waiting for a delayed
        // flush.
        ProcessKillHandler.getInstance().register(this);
    }

    private void startReport(boolean legacy) {
        try {
            if (!legacy) {
                // A last report time of 0 means none was recorded. Math.abs also throttles when
                // the clock moved backwards; e.g. a last report 20 minutes ago with a one-hour
                // period is skipped.
                long lastReport = ReportTimeStore.reportTime.get();
                if (lastReport != 0 && (Math.abs(System.currentTimeMillis() - lastReport)
                        < PERIOD_REPORT_DELAY)) {
                    LogUtil.i(TAG, "skip ReportRunnable, last:" + lastReport);
                    return;
                }
            }
            synchronized (mLock) {
                ICache<ExceptionEventInfos> cache = null;
                ExceptionEventInfos localInfo;
                if (legacy) {
                    cache = new CacheImpl<>(ExceptionEventInfos.class,
                            CacheUtil.getFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME, true));
                    localInfo = cache.read();
                    if (localInfo == null) {
                        // An empty legacy file ends the call without touching the report time.
                        return;
                    }
                } else {
                    if (mInfo == null) {
                        mInfo = getCache().read();
                    }
                    localInfo = mInfo;
                }
                if (localInfo != null) {
                    for (int i = 0; i < localInfo.getInfoList().size(); i++) {
                        ExceptionEventInfo record = localInfo.getInfoList().get(i);
                        if (record == null) {
                            continue;
                        }
                        // Each record is sent as its own event, stamped with the current time
                        // rather than the time the exception happened.
                        Map<String, String> data = JsonUtil.toMap(record);
                        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
                        String eventId = CommonEventUtil.getExceptionEventId(moduleId);
                        long curTime = System.currentTimeMillis();
                        SingleEvent event = new SingleEvent(moduleId, eventId, curTime, 0, data);
                        TrackerImpl.getInstance().onSingleEvent(event);
                        LogUtil.d(TAG, "start to track exception");
                    }
                    if (legacy) {
                        cache.clear();
                    } else {
                        // Clearing the cache and replacing mInfo together keeps memory and disk in
                        // step, so the same records are not reported again.
                        getCache().clear();
                        mInfo = new ExceptionEventInfos();
                    }
                }
            }
            if (!legacy) {
                // Also set when no records existed, so the next non-legacy report waits a full
                // period either way.
                ReportTimeStore.reportTime.set(System.currentTimeMillis());
            }
        } catch (Throwable t) {
            handle(Thread.currentThread(), t, false);
        }
    }

    @Override
    public void handle(Thread thread, Throwable throwable, boolean immediately) {
        if (thread == null || throwable == null) {
            return;
        }
        try {
            TraceUtil.begin(TAG, "handle st");
            TraceUtil.begin(TAG, "make ExceptionEventInfo");
            // The record stores the full stack trace text; dedupe later relies on the record's
            // full hash.
            final String throwableStr = ExceptionInfoUtil.getStackTrace(throwable);
            final String exName = ExceptionInfoUtil.getExceptionName(throwable);
            // Stored as 1 for foreground, 0 otherwise.
            final boolean isForeground = PackageUtil.isForeground(TrackerConfigImpl.getInstance().getContext());
            final ExceptionEventInfo item = new ExceptionEventInfo(
                    2,
                    isForeground ? 1 : 0,
                    thread.getName(),
                    exName,
                    throwableStr);
            TraceUtil.end(TAG, "make ExceptionEventInfo");
            synchronized (mLock) {
                saveStackTraceLocked(item, immediately);
            }
        } catch (Throwable t) {
            // Failures here are only logged, never routed back into handle.
            LogUtil.e(TAG, ">>> Fatal:", t);
        } finally {
            TraceUtil.end(TAG, "handle st");
        }
    }

    @Override
    public void onKillProcess() {
        // The pending flush is dropped because the synchronous write below already persists the
        // same mInfo.
        mHandler.removeMessages(WHAT_FLUSH);
        synchronized (mLock) {
            getCache().write(mInfo);
        }
    }
}
