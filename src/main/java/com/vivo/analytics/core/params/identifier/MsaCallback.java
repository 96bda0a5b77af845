package com.vivo.analytics.core.params.identifier;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Receives the MSA id SDK's answer.
 */
public interface MsaCallback {
    /**
     * Called with the MSA SDK's support flag and its id supplier.
     */
    void onResult(boolean supported, IdSupplier supplier);
}
