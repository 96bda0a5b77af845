package consumerimpl;

import com.vivo.vipc.consumer.api.ConsumerExceptionHandler;

import util2.VipcLog;

/**
 * The handler a consumer gets when it sets none of its own: it writes the abnormal load to the
 * log, so the consumer keeps running.
 */
public class DefaultConsumerExceptionHandler implements ConsumerExceptionHandler {
    private static final String TAG = "ConsumerExceptionHandler";

    @Override
    public void tooHeavyFetch(int pendingFetches) {
        // Only logs at warn level and never throws.
        VipcLog.warn(TAG, "too many live data fetches pending: " + pendingFetches);
    }
}
