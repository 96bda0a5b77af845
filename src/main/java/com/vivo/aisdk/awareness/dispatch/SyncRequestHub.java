package com.vivo.aisdk.awareness.dispatch;

import com.vivo.aisdk.awareness.api.AwarenessSynRequest;
import com.vivo.aisdk.awareness.api.ResponseResult;

/**
 * Where AwarenessFrame hands its requests: sync ones run through AwarenessSynReqHandler, async
 * ones go onto the asyncHandler's thread.
 */
public final class SyncRequestHub {

    public final AsyncRequestHandler asyncHandler;
    private final AwarenessSynReqHandler syncHandler;

    /**
     * Private; the single instance lives in Holder.
     */
    private SyncRequestHub() {
        syncHandler = new AwarenessSynReqHandler();
        asyncHandler = new AsyncRequestHandler();
    }

    /**
     * The caller's thread is held until the sync handler returns its result.
     */
    public ResponseResult execute(AwarenessSynRequest request) {
        return syncHandler.handleSyncRequest(request);
    }

    /**
     * Holder is initialised on the first getInstance(), so the hub and both handlers are made
     * lazily and once, under the JVM's class-init lock.
     */
    public static final class Holder {
        private static final SyncRequestHub INSTANCE = new SyncRequestHub();

        public static SyncRequestHub getInstance() {
            return INSTANCE;
        }

        private Holder() {
        }
    }
}
