package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MIIT mobile-security-alliance (MSA) identifier SDK's IdSupplier, the object
 * the SDK hands to its listener with the device's OAID/VAID/AAID/UDID. The SDK ships as a native
 * AAR that no registry serves; see com.bun.miitmdid.core.MdidSdkHelper.
 */
public interface IdSupplier {

    boolean isSupported();

    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();

    /** Releases the connection to the identifier service. */
    void shutDown();
}
