/*
 * Carries the intent that opens a settings page, together with extra strings, extra intents and
 * integer counts, and moves them through a Parcel. writeToParcel writes the intent and then the
 * three maps in a fixed order. The Parcel constructor reads them back in that same order, so the
 * two must change together. CREATOR lets the platform rebuild instances from a parcel.
 */
package com.evmerel.launcher2.search.settingssearch;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 启动"设置"指定页的载体
 */
public class ResultPayload implements Parcelable {
    public final Intent intent;//启动"设置"指定页的intent

    public HashMap<String, String> stringExtras = new HashMap<>();//启动intent要带的额外的string对象
    public HashMap<String, Intent> intentMap = new HashMap<>();//启动intent要带的额外的intent对象
    public HashMap<String, Integer> intCounts = new HashMap<>();
    public static final Creator<ResultPayload> CREATOR = new Creator<ResultPayload>() {
        public ResultPayload createFromParcel(Parcel parcel) {
            return new ResultPayload(parcel);
        }

        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };

    /**
     * The maps are stored as passed, with no copy, so a null argument replaces the empty default.
     * Parcel writes a null map as a marker and readHashMap returns null for it, so a null map
     * survives a round trip.
     */
    public ResultPayload(Intent intent, HashMap<String, String> stringExtras, HashMap<String, Intent> intentMap, HashMap<String, Integer> intCounts) {
        this.intent = intent;
        this.stringExtras = stringExtras;
        this.intentMap = intentMap;
        this.intCounts = intCounts;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeParcelable(this.intent, flag);
        parcel.writeMap(this.stringExtras);
        parcel.writeMap(this.intentMap);
        parcel.writeMap(this.intCounts);
    }

    public ResultPayload(Parcel parcel) {
        // The other two maps keep their empty field defaults, so a parcel that holds only the
        // intent yields three empty maps.
        this.intCounts = new HashMap<>();
        this.intent = (Intent) parcel.readParcelable(ResultPayload.class.getClassLoader());
        // The maps are read only if data remains after the intent, so a parcel that ends after
        // the intent is accepted.
        if (parcel.dataPosition() < parcel.dataSize()) {
            this.stringExtras = (HashMap) parcel.readHashMap(HashMap.class.getClassLoader());
            this.intentMap = (HashMap) parcel.readHashMap(HashMap.class.getClassLoader());
            this.intCounts = (HashMap) parcel.readHashMap(HashMap.class.getClassLoader());
        }
    }
}
