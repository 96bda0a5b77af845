/*
 * Holds one badge's settings as public mutable fields and lets them be written to and rebuilt from
 * a Parcel. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * because Parcel data is read back by position, not by name. Boxed fields can be null and travel
 * through writeSerializable, so an unset value stays null after a round trip.
 */
package com.torviria.widget.vbadgedrawable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.XmlRes;

import java.util.Locale;

public final class VBadgeState implements Parcelable {
    @XmlRes
    public int xmlRes;
    /**
     * The boxed color fields may hold null, and the parcel round trip keeps that null rather than
     * turning it into 0.
     */
    @ColorInt
    public Integer backgroundColor;
    @ColorInt
    public Integer textColor;
    // Not written to the parcel.
    public float scale = 1.0F;
    /**
     * Starts at 255, the fully opaque end of Android's 0 to 255 alpha range; nothing in this class
     * clamps it.
     */
    public int alpha = 255;
    public boolean widePadding = false;
    public int layoutWidth = -2;
    public int layoutHeight = -2;
    public Locale locale;
    public Integer maxCharacterCount;
    public Boolean visible = Boolean.TRUE;

    @Dimension(unit = Dimension.PX)
    public Integer horizontalOffset;
    @Dimension(unit = Dimension.PX)
    public Integer horizontalOffsetWithText;
    @Dimension(unit = Dimension.PX)
    public Integer verticalOffset;
    @Dimension(unit = Dimension.PX)
    public Integer verticalOffsetWithText;
    @Dimension(unit = Dimension.PX)
    public Integer inset;
    @Dimension(unit = Dimension.PX)
    public Integer textInsetDp;

    public float cornerRadius;
    public float withTextCornerRadius;
    public float textInset;
    public float insetLength;
    public float maxCharacterWidth;

    public VBadgeState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Each write here has a read at the same position in VBadgeState(Parcel); swapping two
        // writes, say alpha and layoutWidth, would load each value into the other field when read
        // back.
        dest.writeInt(this.xmlRes);
        dest.writeSerializable(this.backgroundColor);
        dest.writeSerializable(this.textColor);
        dest.writeInt(this.alpha);
        dest.writeInt(this.layoutWidth);
        dest.writeInt(this.layoutHeight);

        dest.writeSerializable(this.maxCharacterCount);
        dest.writeSerializable(this.horizontalOffset);
        dest.writeSerializable(this.horizontalOffsetWithText);
        dest.writeSerializable(this.verticalOffset);
        dest.writeSerializable(this.verticalOffsetWithText);
        dest.writeSerializable(this.inset);
        dest.writeSerializable(this.textInsetDp);
        dest.writeSerializable(this.visible);
        dest.writeSerializable(this.locale);
        // widePadding is a primitive, so it is boxed to a Boolean here and unboxed when read back,
        // and it is never null.
        dest.writeSerializable(this.widePadding);
        dest.writeFloat(this.cornerRadius);
        dest.writeFloat(this.withTextCornerRadius);
        dest.writeFloat(this.textInset);
        dest.writeFloat(this.insetLength);
        dest.writeFloat(this.maxCharacterWidth);
    }

    /**
     * Android finds this field by its name, so it must stay public, static and called CREATOR.
     */
    public static final Parcelable.Creator<VBadgeState> CREATOR =
            new Parcelable.Creator<VBadgeState>() {
                @NonNull
                @Override
                public VBadgeState createFromParcel(@NonNull Parcel in) {
                    return new VBadgeState(in);
                }

                @NonNull
                @Override
                public VBadgeState[] newArray(int size) {
                    return new VBadgeState[size];
                }
            };

    /**
     * Fields this constructor does not read keep their declared initializers, so scale comes back
     * as 1.0 whatever it was when written.
     */
    public VBadgeState(@NonNull Parcel in) {
        this.xmlRes = in.readInt();
        this.backgroundColor = (Integer) in.readSerializable();
        this.textColor = (Integer) in.readSerializable();
        this.alpha = in.readInt();
        this.layoutWidth = in.readInt();
        this.layoutHeight = in.readInt();
        this.maxCharacterCount = (Integer) in.readSerializable();
        this.horizontalOffset = (Integer) in.readSerializable();
        this.horizontalOffsetWithText = (Integer) in.readSerializable();
        this.verticalOffset = (Integer) in.readSerializable();
        this.verticalOffsetWithText = (Integer) in.readSerializable();
        this.inset = (Integer) in.readSerializable();
        this.textInsetDp = (Integer) in.readSerializable();
        // A null visible that was written earlier is read back as null, since the field is a
        // Boolean object.
        this.visible = (Boolean) in.readSerializable();
        this.locale = (Locale) in.readSerializable();
        this.widePadding = (Boolean) in.readSerializable();
        this.cornerRadius = in.readFloat();
        this.withTextCornerRadius = in.readFloat();
        this.textInset = in.readFloat();
        this.insetLength = in.readFloat();
        this.maxCharacterWidth = in.readFloat();
    }
}
