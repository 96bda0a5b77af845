package com.android.quickstep.utils;

import com.android.launcher3.util.LogUtils;

/**
 * Runs a task on an executor thread and logs, instead of throwing, what it fails with, so that one
 * failing task does not end the thread.
 */
public class SafeRunnable implements Runnable {
    private static final String TAG = "SafeRunnable";

    private final Runnable mRunnable;

    public SafeRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
        try {
            mRunnable.run();
        } catch (Exception e) {
            LogUtils.e(TAG, "run failed: " + e);
        }
    }
}
