/*
 * Rate limiter allowing max(5, CPU count) calls per second.
 */
package draverio.sdk;

public final class RequestLimiter extends RateLimiter {

    public static final int maxPermits6 = Math.max(5, CpuInfoUtils.cpuCount);

    public RequestLimiter() {
        super(maxPermits6);
    }
}
