/*
 * Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener, the callback of the newer MIIT MSA
 * identifier SDK generation (a native AAR that no registry serves).
 */
package com.bun.miitmdid.interfaces;

/**
 * Receives the id supplier once the SDK has asked the device's identifier service.
 */
public interface IIdentifierListener {

    /**
     * @param isSupport whether the device supports the identifiers
     * @param supplier  the supplier of the ids, or null when none is available
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
