package com.vivo.analytics.core.params;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.core.params.identifier.MsaCallback;

/**
 * Passes the MSA id SDK's listener call on to a MsaCallback.
 */
public final class MsaCallbackAdapter implements IIdentifierListener {
    private final MsaCallback callback;

    public MsaCallbackAdapter(MsaCallback callback) {
        this.callback = callback;
    }

    /**
     * The name keeps the MSA SDK's capitalised spelling so it overrides the listener method; a
     * null callback drops the result.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (callback != null) {
            callback.onResult(isSupport, supplier);
        }
    }
}
