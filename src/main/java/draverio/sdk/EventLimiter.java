/*
 * Rate limiter allowing max(5, CPU count) * 7 calls per second.
 */
package draverio.sdk;

public final class EventLimiter extends RateLimiter {

    public static final int maxPermits3 = Math.max(5, CpuInfoUtils.cpuCount) * 7;

    public EventLimiter() {
        super(maxPermits3);
    }
}
