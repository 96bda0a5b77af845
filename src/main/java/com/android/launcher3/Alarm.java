package com.android.launcher3;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread: {@link #setAlarm} (re)arms it, {@link #cancelAlarm}
 * disarms it, and the listener hears when it goes off.
 */
public class Alarm implements Runnable {

    // Uptime at which the alarm goes off.
    private long mAlarmTriggerTime;

    // Whether a callback is posted to the handler.
    private boolean mWaitingForCallback;

    private final Handler mHandler;
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending = false;

    public Alarm() {
        // The callback and the listener always run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /**
     * Sets the alarm to go off in the given time, replacing the earlier time if it was set.
     */
    public void setAlarm(long millisecondsInFuture) {
        long currentTime = SystemClock.uptimeMillis();
        mAlarmPending = true;
        long oldTriggerTime = mAlarmTriggerTime;
        mAlarmTriggerTime = currentTime + millisecondsInFuture;

        // A callback posted for a later time than the new one is replaced.
        if (mWaitingForCallback && oldTriggerTime > mAlarmTriggerTime) {
            mHandler.removeCallbacks(this);
            mWaitingForCallback = false;
        }
        if (!mWaitingForCallback) {
            mHandler.postDelayed(this, mAlarmTriggerTime - currentTime);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        mAlarmPending = false;
        // removeCallbacks(this) drops any pending post of this alarm.
        mHandler.removeCallbacks(this);
        mWaitingForCallback = false;
    }

    @Override
    public void run() {
        // Cleared first, so a setAlarm made from the listener posts anew.
        mWaitingForCallback = false;
        // After cancelAlarm the callback does nothing.
        if (mAlarmPending) {
            long currentTime = SystemClock.uptimeMillis();
            if (mAlarmTriggerTime > currentTime) {
                // The alarm was moved later: wait again.
                mHandler.postDelayed(this, Math.max(0, mAlarmTriggerTime - currentTime));
                mWaitingForCallback = true;
            } else {
                // Cleared before the listener runs, so the listener can arm the alarm again.
                mAlarmPending = false;
                if (mAlarmListener != null) {
                    mAlarmListener.onAlarm(this);
                }
            }
        }
    }

    public interface OnAlarmListener {
        void onAlarm(Alarm alarm);
    }
}
