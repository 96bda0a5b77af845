package com.vivo.identifier;

import android.content.Context;

/**
 * Stand-in for the device maker's identifier client library (com.vivo.identifier), which reads
 * the OAID/VAID/AAID/GUID that the phone's system identifier service hands out. That service is
 * part of the maker's system image and no registry serves the library, so off such a device the
 * service is absent: isSupported answers false and every id is null, which is what the library
 * gives on a device without the service. Callers (the tracker, the upgrade SDK, the launcher's
 * request params) already treat a null id as "not available".
 */
public final class IdentifierManager {

    private IdentifierManager() {
    }

    /** Whether the system identifier service is present and enabled. */
    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }

    public static String getGUID(Context context) {
        return null;
    }
}
