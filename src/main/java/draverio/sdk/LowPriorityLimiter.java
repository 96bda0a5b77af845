package draverio.sdk;

/**
 * Rate limit of low-priority requests: at least 5 calls per second, more on devices with more
 * CPUs.
 */
public final class LowPriorityLimiter extends RateLimiter {

    public static final int maxPermits9 = Math.max(5, CpuInfoUtils.cpuCount);

    public LowPriorityLimiter() {
        super(maxPermits9);
    }
}
