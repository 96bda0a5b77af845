/*
 * Wraps an opaque Parcelable pin request and reads its shortcut through reflection, so no
 * compile-time type for the request is needed. Parceling writes only the wrapped object. CREATOR
 * reads it back and wraps it again.
 */
package com.evmerel.fenvatec.changed.shortcutchanged;

import android.content.pm.ShortcutInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class VSPinItemRequestCompat implements Parcelable {

    private final Parcelable pinRequest;

    public VSPinItemRequestCompat(Parcelable pinRequest) {
        this.pinRequest = pinRequest;
    }

    private Object invokeGetter(String getterName) {
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones, and any reflection failure, including a missing method, is rethrown
            // as an unchecked RuntimeException.
            return pinRequest.getClass().getDeclaredMethod(getterName).invoke(pinRequest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ShortcutInfo getShortcutInfo() {
        return (ShortcutInfo) invokeGetter("getShortcutInfo");
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors needing special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pinRequest, flags);
    }

    public static final Parcelable.Creator<VSPinItemRequestCompat> CREATOR
            = new Parcelable.Creator<VSPinItemRequestCompat>() {

        @Override
        public VSPinItemRequestCompat createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public VSPinItemRequestCompat[] newArray(int size) {
            return createArray(size);
        }

        public VSPinItemRequestCompat readFromParcel(Parcel source) {
            // A null class loader makes the Parcel use its default loader to rebuild the wrapped
            // object.
            Parcelable pinRequest = source.readParcelable(null);
            return new VSPinItemRequestCompat(pinRequest);
        }

        public VSPinItemRequestCompat[] createArray(int size) {
            return new VSPinItemRequestCompat[size];
        }
    };
}
