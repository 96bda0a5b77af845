package com.vivo.vipc.databus.interfaces;

import androidx.annotation.NonNull;

import com.vivo.vipc.databus.request.Response;

/** A request that waits for its response, not on the UI thread. */
public interface SyncCall {
    /**
     * Never returns null, even on failure or timeout.
     */
    @NonNull
    Response await();

    @NonNull
    Response await(long timeout);
}
