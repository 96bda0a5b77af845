package com.vivo.vipc.databus.interfaces;

/** The data a request or response carries, as the bytes put into the storage. */
public interface Body {
    /**
     * StringBody gives UTF-8 bytes and ParcelBody a marshalled Parcel; both throw on a null value.
     */
    byte[] data();
}
