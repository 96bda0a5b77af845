/*
 * Carries a map of integer keys to colour name strings, plus a Bundle of extras, through a Parcel.
 * writeToParcel writes the map and then the bundle, and the Parcel constructor reads them back in
 * that same order, so both sides must change together.
 */
package com.evmerel.fenvatec.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 窗口组件颜色参数
 */
public final class VSWidgetColorParams implements Parcelable {
    private HashMap<Integer, String> colorNames;

    private Bundle extras;

    /**
     * Declared on the raw Creator type, so the interface methods return Object and only forward to
     * the typed readFromParcel and createArray helpers.
     */
    public static final Creator<VSWidgetColorParams> CREATOR = new Creator() {
        public VSWidgetColorParams readFromParcel(Parcel in) {
            return new VSWidgetColorParams(in);
        }

        public VSWidgetColorParams[] createArray(int size) {
            return new VSWidgetColorParams[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    protected VSWidgetColorParams(Parcel in) {
        colorNames = in.readHashMap(HashMap.class.getClassLoader());
        extras = in.readBundle(Bundle.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(colorNames);
        dest.writeBundle(extras);
    }
}
