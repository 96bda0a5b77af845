/*
 * One-shot watchdog: timeout() sets the wait length, watch() starts a task on the calculate
 * scheduler that waits on a lock, and reached() wakes it. The callback's timeout() runs only if
 * reached() has not been called by the time the wait ends; an interrupt goes to error() instead.
 */
package com.vivo.vipc.databus.request;

import androidx.annotation.NonNull;

import com.vivo.vipc.databus.BusConfig;

import util2.VipcLog;

public class Timeout {

    private final String TAG = "AsyncCallImp";

    /**
     * Written only under the lock; once true, watch() neither waits nor reports a timeout.
     */
    private boolean hasReached = false;
    private long timeoutNanos;
    private Object lock = new Object();

    public void reached() {
        synchronized (lock) {
            hasReached = true;
            lock.notify();
        }
    }

    public Timeout timeout(long timeout) {
        // Zero is accepted and, passed to Object.wait, means waiting until reached() is called.
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0: " + timeout);
        this.timeoutNanos = timeout;
        return this;
    }

    /**
     * timeout() should be called before this, otherwise the wait length is 0 and the task waits
     * until reached().
     */
    public void watch(@NonNull final CallBack callBack) {
        BusConfig.getScheduler().calculate().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (!hasReached) {
                            lock.wait(timeoutNanos);
                        }
                    } catch (InterruptedException e) {
                        VipcLog.error(TAG, "begin--- InterruptedException= " + e);
                        // After an interrupt only error() is called, never timeout().
                        callBack.error(e);
                        return;
                    }
                }
                // Read outside the lock. If reached() is called before watch() starts waiting, the
                // wait is skipped and this flag then suppresses the timeout callback.
                if (hasReached) {
                    return;
                }
                callBack.timeout();
            }
        });
    }

    public interface CallBack {
        void error(Exception e);

        void timeout();
    }

}
