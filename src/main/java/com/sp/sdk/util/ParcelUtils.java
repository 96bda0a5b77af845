package com.sp.sdk.util;

import android.os.Parcel;

/**
 * Strings across the super-power service's binder, written and read the same way on both sides
 * (null allowed).
 */
public class ParcelUtils {

    /**
     * Writer and reader must stay paired so both sides agree on the parcel layout.
     */
    public static void writeString(Parcel parcel, String value) {
        parcel.writeString(value);
    }

    public static String readString(Parcel parcel) {
        return parcel.readString();
    }
}
