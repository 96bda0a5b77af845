/*
 * Wraps an OnTaskListener so that each of its four callbacks is posted to a handler on the main
 * looper instead of running on the caller's thread. Every method checks the wrapped listener for
 * null before posting, so a wrapper around null drops every event, and each posted Runnable
 * reaches the listener through getListener when it runs.
 */
package com.evmerel.cloud.sdk.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * callback on main thread.
 */
public class MainThreadTaskListener implements OnTaskListener {
    /**
     * Bound to the main looper when the wrapper is built; events posted from one thread run in the
     * order they were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTaskListener mListener;

    public MainThreadTaskListener(OnTaskListener listener) {
        mListener = listener;
    }

    public static OnTaskListener getListener(MainThreadTaskListener listener) {
        return listener.mListener;
    }

    @Override
    public void onStart() {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getListener(MainThreadTaskListener.this).onStart();
                }
            });
        }
    }

    @Override
    public void onFailure(final int error) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // error is final so the Runnable can capture it; the call runs later, after
                    // onFailure has returned.
                    getListener(MainThreadTaskListener.this).onFailure(error);
                }
            });
        }
    }

    @Override
    public void onProgress(final int progress) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getListener(MainThreadTaskListener.this).onProgress(progress);
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getListener(MainThreadTaskListener.this).onSuccess();
                }
            });
        }
    }
}
