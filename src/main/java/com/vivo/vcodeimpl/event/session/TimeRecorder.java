package com.vivo.vcodeimpl.event.session;

import androidx.annotation.Keep;

/**
 * One point in time read from the three clocks: wall clock (systemTime), uptime and elapsed
 * real time. 0 means not recorded.
 */
@Keep
public class TimeRecorder {
    private long mSystemTime;
    private long mUpTime;
    private long mElapsedRealTime;

    public long getSystemTime() {
        return mSystemTime;
    }

    public void setSystemTime(long systemTime) {
        mSystemTime = systemTime;
    }

    public long getUpTime() {
        return mUpTime;
    }

    public void setUpTime(long upTime) {
        mUpTime = upTime;
    }

    public long getElapsedRealTime() {
        return mElapsedRealTime;
    }

    public void setElapsedRealTime(long elapsedRealTime) {
        mElapsedRealTime = elapsedRealTime;
    }

    /**
     * Copies all three clocks into a new object, so changing the copy leaves this one as it was.
     * Every field is a primitive, so a field copy is complete.
     */
    public TimeRecorder deepClone() {
        TimeRecorder copy = new TimeRecorder();
        copy.mSystemTime = mSystemTime;
        copy.mUpTime = mUpTime;
        copy.mElapsedRealTime = mElapsedRealTime;
        return copy;
    }
}
