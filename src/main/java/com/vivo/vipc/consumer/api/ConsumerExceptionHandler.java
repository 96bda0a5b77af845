package com.vivo.vipc.consumer.api;

/** Told about a consumer's abnormal load, such as too many live-data fetches pending. */
public interface ConsumerExceptionHandler {
    /**
     * pendingFetches is the count of fetches still pending when this is called.
     */
    void tooHeavyFetch(int pendingFetches);
}
