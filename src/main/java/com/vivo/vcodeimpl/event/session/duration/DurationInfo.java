package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.session.TimeRecorder;

/**
 * One session of app use: when it began, when it ended, and the time in use it adds up.
 */
@Keep
public class DurationInfo {
    /**
     * Final and built here, so getBegin and getEnd never return null. Callers fill them through
     * the setters of the returned object.
     */
    private final TimeRecorder mBegin = new TimeRecorder();
    private final TimeRecorder mEnd = new TimeRecorder();
    private long mDuration;

    public TimeRecorder getBegin() {
        return mBegin;
    }

    public TimeRecorder getEnd() {
        return mEnd;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Adds one stretch of use, for a session that resumed before it timed out.
     */
    public void addDuration(long duration) {
        // Adds to the stored sum, while setDuration replaces it: 3000 then addDuration(2000) gives
        // 5000.
        mDuration += duration;
    }

    public DurationInfo deepClone() {
        DurationInfo copy = new DurationInfo();
        copy.mDuration = mDuration;
        copyTo(mBegin, copy.mBegin);
        copyTo(mEnd, copy.mEnd);
        return copy;
    }

    private static void copyTo(TimeRecorder from, TimeRecorder to) {
        to.setSystemTime(from.getSystemTime());
        to.setUpTime(from.getUpTime());
        to.setElapsedRealTime(from.getElapsedRealTime());
    }
}
