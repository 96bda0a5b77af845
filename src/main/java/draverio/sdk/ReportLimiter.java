/*
 * Rate limiter allowing max(5, CPU count) calls per second.
 */
package draverio.sdk;

public final class ReportLimiter extends RateLimiter {

    public static final int maxPermits2 = Math.max(5, CpuInfoUtils.cpuCount);

    public ReportLimiter() {
        super(maxPermits2);
    }
}
