package com.vivo.aisdk.awareness.api;

/**
 * A request answered on the calling thread: sync query (6001), register (6003), unregister (6004)
 * and unregister all (6005).
 */
public class AwarenessSynRequest extends AwarenessRequest {

    /**
     * Private, so instances come only from Builder.build().
     */
    private AwarenessSynRequest(Builder builder) {
        super(builder);
    }

    /**
     * Binds B to itself, so every inherited setter returns this Builder and build() stays
     * reachable.
     */
    public static class Builder extends AwarenessRequest.Builder<Builder> {
        public AwarenessSynRequest build() {
            return new AwarenessSynRequest(this);
        }
    }
}
