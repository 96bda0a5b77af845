/*
 * Rate limiter allowing max(5, CPU count) calls per second.
 */
package draverio.sdk;

public final class ResourceLimiter extends RateLimiter {

    public static final int maxPermits4 = Math.max(5, CpuInfoUtils.cpuCount);

    public ResourceLimiter() {
        super(maxPermits4);
    }
}
