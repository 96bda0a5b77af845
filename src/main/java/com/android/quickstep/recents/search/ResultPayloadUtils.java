/*
 * Converts a ResultPayload to and from raw bytes through a pooled Parcel, so the payload can
 * travel as a blob in a cursor column.
 */
package com.android.quickstep.recents.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果Payload处理工具类·
 */
public class ResultPayloadUtils {

    /**
     * A null payload gives null; otherwise the bytes are copied out before the parcel goes back to
     * the pool.
     */
    public static byte[] marshall(ResultPayload payload) {
        if (payload == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel, 0 /* flags */);
        final byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static <T> T unmarshall(byte[] marshalled, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(marshalled);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    private static Parcel unmarshall(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Rewinds to the first byte after unmarshall, so the creator reads from the start instead
        // of from the end of the data.
        parcel.setDataPosition(0);
        return parcel;
    }
}
