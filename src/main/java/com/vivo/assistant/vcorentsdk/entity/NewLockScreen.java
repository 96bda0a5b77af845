package com.vivo.assistant.vcorentsdk.entity;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a capsule card shows on the lock screen: an icon and a line of text. It travels inside
 * SyleTiaVTO and is parcelled field by field, in the same order both ways.
 */
public final class NewLockScreen implements Parcelable {
    public static final Parcelable.Creator<NewLockScreen> CREATOR = new Parcelable.Creator<NewLockScreen>() {
        @Override
        public NewLockScreen createFromParcel(Parcel parcel) {
            return new NewLockScreen(parcel);
        }

        @Override
        public NewLockScreen[] newArray(int i) {
            return new NewLockScreen[i];
        }
    };
    public Icon icon;
    public String content;

    /**
     * Reads icon, then content, the order writeToParcel writes them. Reordering only one side
     * shifts every later field.
     */
    public NewLockScreen(Parcel parcel) {
        // A null icon written by writeParcelable comes back as null.
        this.icon = (Icon) parcel.readParcelable(Icon.class.getClassLoader());
        this.content = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.icon, i);
        parcel.writeString(this.content);
    }
}
