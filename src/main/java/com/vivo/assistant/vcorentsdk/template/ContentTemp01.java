/*
 * A ContentTemp implementation holding an icon, title, subtitle, description, extra text, color,
 * badge icon and click intent, moved through a Parcel. Its writeToParcel and Parcel constructor
 * share the order icon, title, subtitle, desc, extra, color, badge icon, click intent; SyleTiaVTO
 * embeds it as its contentTemp and restores it through this CREATOR.
 */
package com.vivo.assistant.vcorentsdk.template;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public final class ContentTemp01 implements ContentTemp {
    public static final Parcelable.Creator<ContentTemp01> CREATOR = new Parcelable.Creator<ContentTemp01>() {
        @Override
        public ContentTemp01 createFromParcel(Parcel parcel) {
            return new ContentTemp01(parcel);
        }

        @Override
        public ContentTemp01[] newArray(int i) {
            return new ContentTemp01[i];
        }
    };
    public PendingIntent clickIntent;
    public String desc;
    public String extra;

    /**
     * Only the Parcel constructor is declared, so every instance takes color from the parcel and
     * this starting value is replaced at construction.
     */
    public int color = -16777216;
    public Icon icon;

    public String subtitle;
    public String title;
    public Icon badgeIcon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the constructor exactly; the two Icon values sit in first and seventh
        // position.
        parcel.writeParcelable(this.icon, i);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.desc);
        parcel.writeString(this.extra);
        parcel.writeInt(this.color);
        parcel.writeParcelable(this.badgeIcon, i);
        parcel.writeParcelable(this.clickIntent, i);
    }

    public ContentTemp01(Parcel parcel) {
        this.icon = (Icon) parcel.readParcelable(Icon.class.getClassLoader());
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.desc = parcel.readString();
        this.extra = parcel.readString();
        this.color = parcel.readInt();
        // Icon and badge have the same type, so swapping this read with the first one would
        // exchange them without any error.
        this.badgeIcon = (Icon) parcel.readParcelable(Icon.class.getClassLoader());
        this.clickIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Icon getBadgeIcon() {
        return this.badgeIcon;
    }
}
