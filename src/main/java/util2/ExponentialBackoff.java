/*
 * Reposts one runnable on a handler with growing, jittered delays. start() resets the retry count
 * and posts after baseDelay. Each notifyFailed() raises the count and reposts later, stop()
 * cancels the pending post, and recycle() drops the handler and runnable.
 */
package util2;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class ExponentialBackoff {
    private static final String TAG = "ExponentialBackoff";

    /**
     * 5s
     */
    public static final long defaultBaseDelay = TimeUnit.SECONDS.toMillis(5);

    public static final long fiveMinuteDelay = TimeUnit.MINUTES.toMillis(5);

    public static final long defaultRetryDelay = defaultBaseDelay;

    public static final long oneHourDelay = TimeUnit.MINUTES.toMillis(60);

    public final long baseDelay;

    public final long maxDelay;

    public final int multiplier;

    public final int maxRetries;

    public long delay;

    public int retryCount = 0;

    public Handler handler;

    public Runnable retryRunnable;

    public static ExponentialBackoff create(@NonNull Handler handler, @NonNull Runnable retryRunnable, long maxDelay,
            int maxRetries) {
        return new ExponentialBackoff(defaultBaseDelay, maxDelay, 2, maxRetries, handler, retryRunnable);
    }

    public ExponentialBackoff(long baseDelay, long maxDelay, int multiplier, int maxRetries, @NonNull Handler handler,
            @NonNull Runnable retryRunnable) {
        this.baseDelay = baseDelay;
        this.maxDelay = maxDelay;
        this.multiplier = multiplier;
        this.handler = handler;
        this.retryRunnable = retryRunnable;
        this.maxRetries = maxRetries;
    }

    public boolean isInRange() {
        // With maxRetries 3, counts 0, 1 and 2 are in range, so notifyFailed can run three times
        // before the caller stops retrying.
        VipcLog.debug(TAG, "isInRange: mRetryCounter=" + retryCount + ",mMaximumBackoffs=" + maxRetries);
        // maxRetries of -2 means retry without limit
        boolean inRange = retryCount < maxRetries || maxRetries == -2;
        VipcLog.debug(TAG, "isInRange:" + inRange);
        return inRange;
    }

    public void notifyFailed() {
        retryCount++;
        // With a 5000 ms base and multiplier 2, retry 1 gives 10000, retry 3 gives 40000, and
        // retry 6 gives 320000, which a five-minute maxDelay caps at 300000.
        delay = Math.min(maxDelay, (long) (baseDelay * Math.pow(multiplier, retryCount)));
        // Jitter scales the delay to between half of itself and all of it, so 10000 becomes
        // somewhere from 5000 to 10000 ms.
        delay = (long) (((Math.random() + 1) / 2) * delay);
        VipcLog.debug(TAG, "notifyFailed: delay=" + delay);
        // Removing first keeps at most one retry pending on the handler.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, delay);
    }

    public void recycle() {
        VipcLog.debug(TAG, "recycle");
        if (retryRunnable != null) {
            retryRunnable = null;
        }
        // start, stop and notifyFailed use the handler without a null check, so recycle must be
        // the last call.
        if (handler != null) {
            handler = null;
        }
    }

    public void start() {
        retryCount = 0;
        // The first attempt waits exactly baseDelay, with no jitter.
        delay = baseDelay;
        handler.removeCallbacks(retryRunnable);
        VipcLog.debug(TAG, "start: delay=" + delay);
        handler.postDelayed(retryRunnable, delay);
    }

    public void stop() {
        VipcLog.debug(TAG, "stop");
        retryCount = 0;
        handler.removeCallbacks(retryRunnable);
    }
}
