/*
 * Parcelable carrying the intent to launch for a search result, plus three per-key maps: class
 * names, intents and integer statuses. ResultPayloadUtils.marshall turns it into bytes for the
 * payload cursor column. The private Parcel constructor, reached through CREATOR, restores it. The
 * read order must mirror writeToParcel: the intent first, then class names, intents and statuses.
 */
package com.android.quickstep.recents.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class ResultPayload implements Parcelable {

    public static final Creator<ResultPayload> CREATOR =
            new Creator<ResultPayload>() {
                @Override
                public ResultPayload createFromParcel(Parcel source) {
                    return new ResultPayload(source);
                }

                @Override
                public ResultPayload[] newArray(int size) {
                    return new ResultPayload[size];
                }
            };
    /**
     * The maps start empty, so the one- and two-argument constructors leave the unset maps
     * non-null. The longer constructors replace them with whatever is passed, including null.
     */
    public HashMap<String, Integer> mKeyStatus = new HashMap<>();

    public HashMap<String, String> mKeyClassNames = new HashMap<>();
    public HashMap<String, Intent> mKeyIntents = new HashMap<>();

    protected final Intent mIntent;

    /**
     * Reads the intent, then reads the three maps in write order while unread bytes remain. A
     * parcel holding only an intent skips the loop and keeps the empty defaults; a parcel written
     * by writeToParcel reaches its end after one pass.
     */
    private ResultPayload(Parcel in) {
        mIntent = in.readParcelable(ResultPayload.class.getClassLoader());
        while (in.dataPosition() < in.dataSize()) {
            mKeyClassNames = in.readHashMap(HashMap.class.getClassLoader());
            mKeyIntents = in.readHashMap(HashMap.class.getClassLoader());
            mKeyStatus = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    public ResultPayload(Intent mIntent) {
        this.mIntent = mIntent;
    }

    public ResultPayload(Intent mIntent, HashMap<String, String> key2ClassNames) {
        this.mIntent = mIntent;
        mKeyClassNames = key2ClassNames;
    }

    public ResultPayload(Intent mIntent, HashMap<String, String> key2ClassNames,
                         HashMap<String, Intent> key2Intents,
                         HashMap<String, Integer> key2Status) {
        this.mIntent = mIntent;
        mKeyClassNames = key2ClassNames;
        mKeyIntents = key2Intents;
        mKeyStatus = key2Status;
    }

    /**
     * Always INTENT; this class never reports the inline or saved-query kinds.
     */
    @PayloadType
    public int getType() {
        return PayloadType.INTENT;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public HashMap<String, String> getKeyClassNames() {
        return mKeyClassNames;
    }

    public HashMap<String, Intent> getKeyIntent() {
        return mKeyIntents;
    }

    public HashMap<String, Integer> getKeyStatus() {
        return mKeyStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the order the Parcel constructor reads in, so adding a field means
        // changing both.
        dest.writeParcelable(mIntent, flags);
        dest.writeMap(mKeyClassNames);
        dest.writeMap(mKeyIntents);
        dest.writeMap(mKeyStatus);
    }

    /**
     * Source-retention int constants for annotating int values; nothing checks values against them
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayloadType {
        int INTENT = 0;
        int INLINE_SLIDER = 1;
        int INLINE_SWITCH = 2;
        int INLINE_LIST = 3;
        int SAVED_QUERY = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsSource {
        int UNKNOWN = 0;
        int SYSTEM = 1;
        int SECURE = 2;
        int GLOBAL = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Availability {
        int AVAILABLE = 0;
        int DISABLED_DEPENDENT_SETTING = 1;
        int DISABLED_UNSUPPORTED = 2;
        int RESOURCE_CONTENTION = 3;
        int DISABLED_DEPENDENT_APP = 4;
        int INTENT_ONLY = 5;
        int DISABLED_FOR_USER = 6;
    }
}
