/*
 * Carries one capsule item (type, text, color, icon, time and click intent) across process
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor share one field order, so
 * adding a field means inserting it at the same position in both. The CREATOR rebuilds instances
 * through the Parcel constructor, and SyleTiaVTO nests one element in its own parcel.
 */
package com.vivo.assistant.vcorentsdk.entity;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public final class CapsuleElement implements Parcelable {
    public static final Parcelable.Creator<CapsuleElement> CREATOR = new Parcelable.Creator<CapsuleElement>() {
        @Override
        public CapsuleElement createFromParcel(Parcel parcel) {
            return new CapsuleElement(parcel);
        }

        @Override
        public CapsuleElement[] newArray(int i) {
            return new CapsuleElement[i];
        }
    };
    public PendingIntent clickIntent;
    public long time;

    /**
     * This starting value survives only through the no-argument constructor; the Parcel
     * constructor always replaces it with the written int.
     */
    public int color = -16777216;
    public Icon icon;
    public int type = -1;
    public String text;

    public CapsuleElement() {
    }

    @Override
    public int describeContents() {
        // 0 flags no file-descriptor contents for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeString(this.text);
        parcel.writeInt(this.color);
        // writeParcelable records the concrete class name or a null marker, so a null icon or
        // intent comes back as null.
        parcel.writeParcelable(this.icon, i);
        parcel.writeLong(this.time);
        parcel.writeParcelable(this.clickIntent, i);
    }

    public CapsuleElement(Parcel parcel) {
        this.type = parcel.readInt();
        this.text = parcel.readString();
        this.color = parcel.readInt();
        // The Icon class loader lets the platform find the CREATOR named by the recorded class.
        this.icon = (Icon) parcel.readParcelable(Icon.class.getClassLoader());
        this.time = parcel.readLong();
        this.clickIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
    }
}
