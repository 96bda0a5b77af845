/*
 * A rate limiter whose capacity is the device CPU count, but never below 5.
 */
package app.limit;

import draverio.sdk.CpuInfoUtils;
import draverio.sdk.RateLimiter;

public class FixedCapacityBuffer extends RateLimiter {
    public static final int MIN_CAPACITY = Math.max(5, CpuInfoUtils.cpuCount);

    public FixedCapacityBuffer() {
        super(MIN_CAPACITY);
    }
}
