/*
 * Base class for the SDK's limiters. Each tryAcquire stores its elapsed-realtime timestamp in a
 * bounded queue, so rejected calls also count and keep the limit in force while calls continue.
 */
package draverio.sdk;

import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class RateLimiter {
    public final int maxPermits;
    public final LinkedBlockingQueue timestamps;
    public final long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(1000);

    public RateLimiter(int maxPermits) {
        this.maxPermits = maxPermits;
        // Bounded at five times maxPermits; once full, add throws, the call goes unrecorded and
        // still sees 3005.
        this.timestamps = new LinkedBlockingQueue(maxPermits * 5);
    }

    // Records this call and returns 3005 when more than maxPermits calls fell within the last second.
    public final int tryAcquire() {
        long currentTime = SystemClock.elapsedRealtimeNanos();
        while (!timestamps.isEmpty()) {
            Long peekTime = (Long) timestamps.peek();
            // Drops stamps older than one second as well as any stamp later than now.
            if (peekTime == null
                    || currentTime - peekTime > timeoutNanos
                    || currentTime - peekTime < 0) {
                timestamps.poll();
            } else {
                break;
            }
        }
        try {
            timestamps.add(currentTime);
        } catch (Exception e) {
            // queue is full
        }
        return timestamps.size() > maxPermits ? 3005 : 0;
    }
}
