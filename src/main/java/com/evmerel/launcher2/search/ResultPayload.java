/*
 * Carries an intent plus string, intent and integer extras across processes as a Parcelable.
 * writeToParcel writes the intent and then the three maps, and the Parcel constructor reads them
 * back in that same order.
 */
package com.evmerel.launcher2.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ResultPayload implements Parcelable {

    public final Intent intent;

    public HashMap<String, String> stringExtras = new HashMap<String, String>();
    public HashMap<String, Intent> intentExtras = new HashMap<String, Intent>();
    public HashMap<String, Integer> intValues = new HashMap<String, Integer>();

    public ResultPayload(Parcel in) {
        this.intent = in.readParcelable(ResultPayload.class.getClassLoader());
        // The maps are read only when bytes remain after the intent, so a parcel holding just the
        // intent still loads and leaves the three maps empty.
        if (in.dataPosition() < in.dataSize()) {
            stringExtras = in.readHashMap(HashMap.class.getClassLoader());
            intentExtras = in.readHashMap(HashMap.class.getClassLoader());
            intValues = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(intent, flags);
        out.writeMap(stringExtras);
        out.writeMap(intentExtras);
        out.writeMap(intValues);
    }

    public static final Creator<ResultPayload> CREATOR = new Creator<ResultPayload>() {

        @Override
        public ResultPayload createFromParcel(Parcel source) {
            return new ResultPayload(source);
        }

        @Override
        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };
}
