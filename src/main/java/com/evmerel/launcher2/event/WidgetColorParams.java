/*
 * Carries a map from integer color values to names, plus an extras Bundle, across a Parcel.
 * writeToParcel writes the map and then the bundle, and the Parcel constructor reads them back in
 * that same order. CREATOR rebuilds instances through that constructor.
 */
package com.evmerel.launcher2.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * widget参数事件类
 */
public final class WidgetColorParams implements Parcelable {
    /**
     * 颜色值与子category名称对应Map
     */
    public HashMap<Integer, String> colorMap;
    /**
     * 其他参数,扩展属性
     */
    public Bundle extras;

    /**
     * 构造函数
     *
     * @param map              参数
     * @param intentExtraBunde 其他参数
     */
    public WidgetColorParams(HashMap<Integer, String> map, Bundle intentExtraBunde) {
        colorMap = map;
        extras = intentExtraBunde;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入序列化
     *
     * @param dest  参数
     * @param flags 参数
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (map, then bundle) must match the read order in
        // WidgetColorParams(Parcel); swapping either side makes each read pick up the other
        // field's data.
        dest.writeMap(colorMap);
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<WidgetColorParams> CREATOR
            = new Parcelable.Creator<WidgetColorParams>() {
        @Override
        public WidgetColorParams createFromParcel(Parcel in) {
            return new WidgetColorParams(in);
        }

        @Override
        public WidgetColorParams[] newArray(int size) {
            return new WidgetColorParams[size];
        }
    };

    /**
     * Used by CREATOR to rebuild an instance from a Parcel filled by writeToParcel.
     */
    public WidgetColorParams(Parcel in) {
        colorMap = in.readHashMap(HashMap.class.getClassLoader());
        extras = in.readBundle(Bundle.class.getClassLoader());
    }
}
