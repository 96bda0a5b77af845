/*
 * Holds the static event-id-to-callback map that ResultBinder reads, and limits calls to max(5,
 * CPU count) * 5 per second.
 */
package draverio.sdk;

import android.util.SparseArray;

public final class CallbackRegistry extends RateLimiter {

    public static final int maxCallbacks = Math.max(5, CpuInfoUtils.cpuCount) * 5;
    public static final SparseArray callbacks = new SparseArray();
    public final ResultBinder binder = new ResultBinder();

    public CallbackRegistry() {
        super(maxCallbacks);
    }
}
