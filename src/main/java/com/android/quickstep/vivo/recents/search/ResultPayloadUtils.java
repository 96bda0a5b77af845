/*
 * Converts a ResultPayload to and from a byte array through a pooled Parcel. marshall writes the
 * payload with flags 0, and the generic unmarshall rebuilds an object with the caller's
 * Parcelable.Creator.
 */
package com.android.quickstep.vivo.recents.search;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultPayloadUtils {

    public static byte[] marshall(ResultPayload resultPayload) {
        if (resultPayload == null) return null;
        Parcel parcel = Parcel.obtain();
        resultPayload.writeToParcel(parcel, 0);
        byte[] byArray = parcel.marshall();
        parcel.recycle();
        return byArray;
    }

    private static Parcel unmarshall(byte[] byArray) {
        Parcel parcel = Parcel.obtain();
        // byArray must not be null, because its length is read here.
        parcel.unmarshall(byArray, 0, byArray.length);
        // Unmarshalling leaves the read position at the end of the data, so it is rewound to 0
        // before the creator reads.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static <T> T unmarshall(byte[] byArray, Parcelable.Creator<T> creator) {
        Parcel parcel = ResultPayloadUtils.unmarshall(byArray);
        T t = creator.createFromParcel(parcel);
        parcel.recycle();
        return t;
    }
}
