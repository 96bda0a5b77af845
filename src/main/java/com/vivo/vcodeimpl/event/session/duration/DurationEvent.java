/*
 * Collects time spans from begin and end calls into a list of DurationInfo records held in memory,
 * copies that list to a cache file, and later turns each closed record into a SingleEvent handed
 * to TrackerImpl. Every change to the list goes through mLock. Work is deferred to a handler keyed
 * by THREAD_TAG using three message codes: 103 reports the in-memory list, 104 writes the cache
 * file, and 105 reports records read from a second, legacy cache file. A begin that comes within
 * the session timeout of the previous end reopens that record instead of adding one, and a
 * trailing record with no end is carried over across reports.
 */
package com.vivo.vcodeimpl.event.session.duration;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.event.session.TimeRecorder;

import killprocess.ProcessKillHandler;

import session.SessionTimeoutChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 通过 begin 和 end 记录一段时长（end-begin），缓存到本地文件，
 * 并在延迟后以 {@link SingleEvent} 的形式上报。
 */
@Keep
public final class DurationEvent implements IKillProcess {

    //  延迟，首次上报时间
    private static final int DELAY_REPORT_INIT = TestUtil.isInnerTestMode()
            ? new Random().nextInt(2000) + 10 * 1000
            : new Random().nextInt(20 * 1000) + 30 * 1000;
    // 主动更新 Cache 的超时时间
    private static final int DELAY_UPDATE_CACHE = 3 * 1000;

    // 上报 version 值
    private static final String CURRENT_VERSION = "1";

    // log
    private static final String TAG = RuleUtil.genTag(DurationEvent.class);
    /**
     * HandlerScheduler identifies this class's handler and all of its pending messages by this
     * tag.
     */
    private static final String THREAD_TAG = "DurationEvent";

    // 上报 version 的 key
    private static final String KEY_VERSION = "v";

    /**
     * Backed by the "dur" file opened with flag false; the legacy path in tryReportLocked opens
     * the same name with flag true.
     */
    private final ICache<DurationInfos> mCache;
    /**
     * Guards mInfos and its list, which begin, end, flush and the report path all read or change.
     */
    private final Object mLock = new Object();

    private static final String FILE_NAME = "dur";

    private DurationEvent() {
        mCache = new CacheImpl<>(DurationInfos.class,
                CacheUtil.getFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME,
                        false));
        // Loading the stored list first lets records written to the file earlier be extended or
        // reported, instead of starting from an empty list.
        mInfos = mCache.read();
        if (null == mInfos) {
            mInfos = new DurationInfos();
        }

        // The callback runs on the handler's own thread, so reports and file writes never run on
        // the caller of begin or end.
        HandlerScheduler.getInstance().ensureHandler(THREAD_TAG, 2, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 103: // 尝试上报
                        synchronized (mLock) {
                            try {
                                // Any throwable from reporting is logged here rather than escaping
                                // the handler callback.
                                tryReportLocked(false);
                            } catch (Throwable e) {
                                LogUtil.e(TAG, "report error ", e);
                            }
                        }
                        break;
                    case 104: // 写入缓存
                        // flush takes mLock itself, so this case does not wrap it.
                        flush();
                        break;
                    case 105: // 上报遗留缓存
                        // Reads only the legacy file and leaves mInfos untouched.
                        tryReportLocked(true);
                        break;
                    default:
                        LogUtil.w(TAG, "can't reach forever");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 单例持有者。
     */
    public static class InstanceHolder {
        /**
         * Built the first time the holder class is loaded, so the constructor's file read and
         * handler setup happen on first getInstance.
         */
        private static final DurationEvent instance = new DurationEvent();

        public static DurationEvent getInstance() {
            return instance;
        }
    }

    public static DurationEvent getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The last element may be an open record whose end system time is still 0, meaning begin was
     * called without a matching end yet.
     */
    private DurationInfos mInfos;

    public void begin(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent begin:", systemTime, ", upTime:", upTime));
        // A zero in either argument is rejected, because 0 in a stored begin marks it invalid in
        // end and 0 in a stored end marks the record as still open.
        if (0 == systemTime || 0 == upTime) {
            LogUtil.e(TAG, "DurationEvent begin invalid params");
            return;
        }
        synchronized (mLock) {
            int size = mInfos.getInfoList().size();
            if (size > 0) {
                DurationInfo last = mInfos.getInfoList().get(size - 1);
                // When the new begin falls within the session timeout of the last end, the last
                // record is reused, so the gap between them is not counted and no new event is
                // created.
                if (!SessionTimeoutChecker.isTimedOut(systemTime, last.getEnd().getSystemTime())) {
                    // Only the begin upTime is moved, so the next end adds just the new span while
                    // the record keeps its first begin system time as the event time.
                    last.getBegin().setUpTime(upTime);
                    // The report scheduled by the previous end is cancelled so the resumed session
                    // is not reported while it is still growing.
                    removeReport();
                    return;
                }
            }
            DurationInfo info = new DurationInfo();
            TimeRecorder tr = info.getBegin();
            tr.setSystemTime(systemTime);
            tr.setUpTime(upTime);
            mInfos.getInfoList().add(info);
        }
    }

    public synchronized void end(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent end:", systemTime, ", upTime:", upTime));
        synchronized (mLock) {
            int size = mInfos.getInfoList().size();
            // An end without any recorded begin is dropped.
            if (size < 1) {
                LogUtil.e(TAG, "DurationEvent: no begin, ignore the end");
                return;
            }
            DurationInfo info = mInfos.getInfoList().get(size - 1);
            TimeRecorder begin = info.getBegin(); // 获取到 begin
            // A begin holding zeros cannot give a duration, so the record is removed rather than
            // kept open.
            if (begin.getSystemTime() == 0 || begin.getUpTime() == 0) {
                mInfos.getInfoList().remove(info);
                LogUtil.e(TAG, "DurationEvent: invalid begin, ignore the end");
                return;
            }

            // An end upTime not later than the begin upTime means the clock values do not match,
            // so the record is discarded instead of adding zero or a negative amount.
            if (upTime <= begin.getUpTime()) {
                mInfos.getInfoList().remove(info);
                LogUtil.e(TAG, "DurationEvent: upTime end < begin");
                return;
            }

            TimeRecorder end = info.getEnd();
            end.setSystemTime(systemTime);
            end.setUpTime(upTime);

            // The span comes from upTime alone, for example begin upTime 5000 and end upTime 8000
            // add 3000 ms; system time is used only for the timeout check and as the event time.
            info.addDuration(upTime - begin.getUpTime());

            // The file write is delayed and coalesced; the report is then queued one second after
            // the session timeout, so a begin arriving within the timeout can still cancel it and
            // extend this record.
            updateCache();

            // 延迟上报
            reportDelayed(103, TrackerConfigImpl.getInstance()
                    .getSessionTimeoutMillis() + 1000);
        }
    }

    public void init() {
        // The startup delay is random, between 30000 and 49999 ms normally or 10000 to 11999 ms in
        // inner test mode.
        reportDelayed(103, DELAY_REPORT_INIT);
        // 同时上报遗留缓存文件中的数据
        reportDelayed(105, DELAY_REPORT_INIT);
        ProcessKillHandler.getInstance().register(this);
        LogUtil.d(TAG, "DurationEvent init");
    }

    @Override
    public void onKillProcess() {
        // Any pending delayed write is dropped and the list is written at once, so changes from
        // the last three seconds reach the file before the process ends.
        HandlerScheduler.getInstance().removeMessagesWhat(THREAD_TAG, 104);
        flush();
    }

    /**
     * 将本地内存中的缓存对象写入到 file 文件中。
     */
    private void flush() {
        synchronized (mLock) {
            try {
                mCache.write(mInfos);
            } catch (Throwable e) {
                LogUtil.e(TAG, "report error ", e);
            }
        }
    }


    private void updateCache() {
        // At most one write is pending at a time; several ends within three seconds produce a
        // single write of the latest list.
        if (!HandlerScheduler.getInstance().hasCommonMessage(THREAD_TAG, 104)) {
            HandlerScheduler.getInstance().sendWhatDelayedCommon(THREAD_TAG, 104, DELAY_UPDATE_CACHE);
        }
    }

    /**
     * 取消待执行的上报
     */
    private void removeReport() {
        // Cancelling is conditional, so calling this with nothing pending does nothing.
        if (HandlerScheduler.getInstance().hasCommonMessage(THREAD_TAG, 103)) {
            HandlerScheduler.getInstance().removeMessagesWhat(THREAD_TAG, 103);
        }
    }

    private void reportDelayed(int msgType, long msDelay) {
        // When tracking is disabled nothing is scheduled.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }

        // An already-pending message of the same type keeps its original delay and is not pushed
        // back.
        if (!HandlerScheduler.getInstance().hasCommonMessage(THREAD_TAG, msgType)) {
            HandlerScheduler.getInstance().sendWhatDelayedCommon(THREAD_TAG, msgType, msDelay);
        }
    }

    /**
     * With legacy true the records come from the flag-true cache file; otherwise they come from
     * mInfos, which the handler case 103 reads while holding mLock.
     */
    private void tryReportLocked(boolean legacy) {
        LogUtil.d(TAG, "DurationEvent tryRtLocked start");
        List<DurationInfo> infoList;
        DurationInfo last = null;
        ICache<DurationInfos> cache = null;
        if (legacy) {// 支持遗留下来就日志处理
            cache = new CacheImpl<>(DurationInfos.class, CacheUtil.getFile(
                    TrackerConfigImpl.getInstance().getContext(),
                    FILE_NAME, true));
            DurationInfos duration = cache.read();
            if (duration == null) {
                LogUtil.i(TAG, "Legacy DurationEvent tryRtLocked empty");
                return;
            }
            infoList = duration.getInfoList();
        } else {
            infoList = mInfos.getInfoList();
        }

        int count = infoList.size();
        if (count < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked empty");
            return;
        }

        DurationInfo info = infoList.get(count - 1);
        int truth = count;
        // A trailing record with no end system time is still open, so it is copied before the list
        // is cleared and left out of this report.
        if (info.getEnd().getSystemTime() == 0) { // 上一次的结束为0，则记录这次的
            last = info.deepClone();
            // For example, three records with the last one open give truth 2, so two events are
            // sent and the open record is kept.
            truth--;
        }

        if (truth < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked session empty");
            return;
        }

        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String eventId = CommonEventUtil.getDurationEventId(moduleId);

        Map<String, String> values = new HashMap<>(1);
        // The same map instance is passed to every SingleEvent built in the loop below.
        values.put(KEY_VERSION, CURRENT_VERSION);

        for (int i = 0; i < truth; i++) {
            DurationInfo item = infoList.get(i);
            // Each event carries the begin system time of its record and the total accumulated
            // duration.
            long sysTime = item.getBegin().getSystemTime();
            long duration = item.getDuration();
            LogUtil.d(TAG, "tryRtLocked process onSingleEvent");
            SingleEvent singleEvent = new SingleEvent(
                    moduleId, eventId, sysTime, duration, values);
            TrackerImpl.getInstance().onSingleEvent(singleEvent);
        }

        // In the live path the list ends with either nothing or the copied open record, and the
        // write that follows puts that state in the file.
        infoList.clear();
        if (!legacy) {
            if (last != null) {
                infoList.add(last);
            }
            updateCache();
        } else {
            // The legacy file is emptied after sending; an open record found there is not carried
            // over.
            cache.clear();
        }
        LogUtil.d(TAG, "tryRtLocked end");
    }
}
