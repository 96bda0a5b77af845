package com.vivo.vipc.databus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import util2.VipcLog;

/** Turns a Parcelable into bytes for a storage and back, through the class's CREATOR. */
public class ParcelHelp {
    private static final String TAG = "ParcelHelp";

    public static byte[] parcelData(Parcelable parcelable) {
        if (parcelable == null) {
            // Null in gives null out.
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // marshall copies the bytes out before the parcel goes back to the pool.
            return parcel.marshall();
        } finally {
            // Recycled in finally, so a failing writeToParcel still returns the parcel.
            parcel.recycle();
        }
    }

    /** The object the bytes hold, or null when they cannot be read as that class. */
    public static <T extends Parcelable> T getParcelable(Class<T> clz, byte[] data) {
        if (clz == null || data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end; rewinding lets createFromParcel read from
            // the start.
            parcel.setDataPosition(0);
            // getField finds only a public CREATOR. A failure to look it up, read it, cast it or
            // build the object is logged and gives null.
            Field field = clz.getField("CREATOR");
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) field.get(null);
            return clz.cast(creator.createFromParcel(parcel));
        } catch (Exception e) {
            VipcLog.error(TAG, "getParcelable " + clz.getName() + " failed: " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
