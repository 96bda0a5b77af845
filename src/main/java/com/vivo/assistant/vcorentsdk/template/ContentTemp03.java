package com.vivo.assistant.vcorentsdk.template;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Third content template: an icon, a line of text and a message in the bottom right corner. It is
 * parcelled field by field, in the same order in writeToParcel and the Parcel constructor.
 */
public final class ContentTemp03 implements ContentTemp {
    public static final Parcelable.Creator<ContentTemp03> CREATOR = new Parcelable.Creator<ContentTemp03>() {
        @Override
        public ContentTemp03 createFromParcel(Parcel parcel) {
            return new ContentTemp03(parcel);
        }

        @Override
        public ContentTemp03[] newArray(int i) {
            return new ContentTemp03[i];
        }
    };
    public Icon icon;
    public String content;
    public String rightBottomMsg;

    /**
     * Reads icon, content, rightBottomMsg, matching writeToParcel. The two strings share a type,
     * so swapping them on one side raises no error; each text just shows in the other's place.
     */
    public ContentTemp03(Parcel parcel) {
        // A null icon written by writeParcelable comes back as null.
        this.icon = (Icon) parcel.readParcelable(Icon.class.getClassLoader());
        this.content = parcel.readString();
        this.rightBottomMsg = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write flags i are handed on to the Icon unchanged.
        parcel.writeParcelable(this.icon, i);
        parcel.writeString(this.content);
        parcel.writeString(this.rightBottomMsg);
    }

    public Icon getIcon() {
        return this.icon;
    }

    public String getContent() {
        return this.content;
    }

    public String getRightBottomMsg() {
        return this.rightBottomMsg;
    }
}
