/*
 * Stand-in for com.bun.miitmdid.interfaces.IdSupplier, the id supplier of the newer MIIT MSA
 * identifier SDK generation (a native AAR that no registry serves; see
 * com.bun.miitmdid.core.MdidSdkHelper for the older generation).
 */
package com.bun.miitmdid.interfaces;

/**
 * The object the newer SDK hands to its listener with the device's OAID/VAID/AAID.
 */
public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
