/*
 * Holds one keyed record that can cross processes as a Parcelable: ids, a timestamp, an enabled
 * flag, a priority, the owning package, extra data and a SyleTiaVTO. Identity rests on id and
 * packageName alone; equals and hashCode ignore every other field, so two records with the same
 * pair match in sets and maps even if their contents differ. writeToParcel and the Parcel
 * constructor share one field order, which must change in both places together.
 */
package com.vivo.assistant.baseapp.superx.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.assistant.vcorentsdk.entity.SyleTiaVTO;

import java.util.Objects;

public class SuperX implements Parcelable {

    public String id;

    public String businessKey;

    public String secondaryKey;

    public long timestamp;

    /**
     * True for objects made with the no-arg constructor; in a Parcel it travels as a byte, 1 for
     * true and 0 for false, and any nonzero byte reads back as true.
     */
    public boolean enabled = true;

    public String packageName;

    public int priority;

    public String extraData;

    public transient SyleTiaVTO syleTiaVTO;

    public SuperX(Parcel in) {
        id = in.readString();
        businessKey = in.readString();
        secondaryKey = in.readString();
        timestamp = in.readLong();
        enabled = in.readByte() != 0;
        priority = in.readInt();
        packageName = in.readString();
        extraData = in.readString();
        // Reads the SyleTiaVTO written last by writeToParcel, so it is carried through a Parcel
        // even though the field is transient.
        syleTiaVTO = in.readParcelable(SyleTiaVTO.class.getClassLoader());
    }

    public SuperX() {
    }

    public static final Creator<SuperX> CREATOR = new Creator<SuperX>() {
        @Override
        public SuperX createFromParcel(Parcel in) {
            return new SuperX(in);
        }

        @Override
        public SuperX[] newArray(int size) {
            return new SuperX[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SuperX superX = (SuperX) o;
        // TextUtils.equals treats two nulls as equal, so records with null ids and the same
        // packageName compare equal.
        return TextUtils.equals(this.id, superX.id) && TextUtils.equals(this.packageName, superX.packageName);
    }

    @Override
    public int hashCode() {

        // Uses the same two fields as equals so that equal records hash alike; Objects.hash
        // accepts nulls.
        return Objects.hash(packageName, id);
    }

    @Override
    public String toString() {
        return "SuperX{" +
                "packageName='" + packageName + '\'' +
                ", id='" + id + '\'' +
                ", businessKey='" + businessKey + '\'' +
                ", priority='" + priority +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(businessKey);
        dest.writeString(secondaryKey);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeString(packageName);
        dest.writeString(extraData);
        dest.writeParcelable(syleTiaVTO, flags);
    }
}
