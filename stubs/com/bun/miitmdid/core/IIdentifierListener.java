package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Stand-in for the MIIT MSA identifier SDK's result listener (see MdidSdkHelper).
 */
public interface IIdentifierListener {

    /**
     * @param isSupport whether the device offers the identifiers
     * @param supplier the identifiers, when supported
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
