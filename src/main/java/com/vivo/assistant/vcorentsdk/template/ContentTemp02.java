package com.vivo.assistant.vcorentsdk.template;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Second content template: one line of text. It is parcelled field by field, in the same order
 * in writeToParcel and the Parcel constructor.
 */
public final class ContentTemp02 implements ContentTemp {
    public static final Parcelable.Creator<ContentTemp02> CREATOR = new Parcelable.Creator<ContentTemp02>() {
        @Override
        public ContentTemp02 createFromParcel(Parcel parcel) {
            return new ContentTemp02(parcel);
        }

        @Override
        public ContentTemp02[] newArray(int i) {
            return new ContentTemp02[i];
        }
    };
    public String content;

    /**
     * Reads the one string writeToParcel writes. A field added to one side must be added to the
     * other at the same place.
     */
    public ContentTemp02(Parcel parcel) {
        this.content = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // content may be null. writeString carries null, and readString returns it as null.
        parcel.writeString(this.content);
    }

    public String getContent() {
        return this.content;
    }
}
