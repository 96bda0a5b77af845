package draverio.sdk;

/**
 * Rate limit of configuration requests: at least 5 calls per second, more on devices with more
 * CPUs.
 */
public final class ConfigLimiter extends RateLimiter {

    public static final int maxPermits8 = Math.max(5, CpuInfoUtils.cpuCount);

    public ConfigLimiter() {
        super(maxPermits8);
    }
}
