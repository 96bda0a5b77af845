/*
 * Runs a listener on the main thread once a deadline passes, keeping at most one post of itself on
 * its handler. Rescheduling only moves the deadline, and run reposts itself until that deadline is
 * reached.
 */
package app.grid;

import android.os.Handler;
import android.os.Looper;

public class DelayedTask implements Runnable {
    public Handler handler = new Handler(Looper.getMainLooper());
    public long mDeadline;
    public TimeoutListener mListener;
    public boolean mPosted;
    public boolean mStarted;

    public interface TimeoutListener {
        void onTimeout(DelayedTask task);
    }

    public boolean isActive() {
        return this.mStarted;
    }

    public void reset() {
        this.mStarted = false;
        this.mDeadline = 0;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Removes every callback and message on this handler but leaves mStarted and mDeadline, so
     * isActive can still report true.
     */
    public void cancel() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.mPosted = false;
    }

    /**
     * If a post is already pending, only the deadline moves: schedule(1000) at time 0 and
     * schedule(1000) at 500 give one post at 1000, which then waits 500 more.
     */
    public void schedule(long delay) {
        long currentTime = System.currentTimeMillis();
        this.mDeadline = currentTime + delay;
        this.mStarted = true;
        if (!this.mPosted) {
            this.handler.postDelayed(this, this.mDeadline - currentTime);
            this.mPosted = true;
        }
    }

    public void setListener(TimeoutListener listener) {
        this.mListener = listener;
    }

    @Override
    public void run() {
        this.mPosted = false;
        // A deadline of 0, as left by reset, makes a pending run end without calling the listener.
        if (this.mDeadline != 0) {
            long currentTime = System.currentTimeMillis();
            // The deadline may have been moved later since posting; wait for the rest.
            if (this.mDeadline > currentTime) {
                this.handler.postDelayed(this, Math.max(0, this.mDeadline - currentTime));
                this.mPosted = true;
                return;
            }
            this.mStarted = false;
            if (this.mListener != null) {
                this.mListener.onTimeout(this);
            }
        }
    }
    public void setTimeoutListener(TimeoutListener listener) {
        setListener(listener);
    }
}
