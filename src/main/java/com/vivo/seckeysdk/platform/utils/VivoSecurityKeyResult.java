/*
 * Parcelable result with a status, flags, an error code, a message and two byte arrays, read and
 * written field by field in one fixed order.
 */
package com.vivo.seckeysdk.platform.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VivoSecurityKeyResult implements Parcelable {

    /**
     * Raw Creator whose createFromParcel and newArray delegate to the typed helpers, so they
     * return VivoSecurityKeyResult objects despite the Object signatures.
     */
    public static final Creator<VivoSecurityKeyResult> CREATOR = new Creator() {
        public VivoSecurityKeyResult newFromParcel(Parcel source) {
            return new VivoSecurityKeyResult(source);
        }
        public VivoSecurityKeyResult[] newArrayOf(int size) {
            return new VivoSecurityKeyResult[size];
        }
        public Object createFromParcel(Parcel source) {
            return this.newFromParcel(source);
        }
        public Object[] newArray(int size) {
            return this.newArrayOf(size);
        }
    };
    public final int status;
    public final byte[] signature;
    public final int flags;
    public final String message;
    public final byte[] payload;
    public final int errorCode;

    /**
     * Reads in the order writeToParcel writes: status, signature, flags, message, payload,
     * errorCode. Reordering either side misaligns every later field.
     */
    public VivoSecurityKeyResult(Parcel source) {
        this.status = source.readInt();
        this.signature = source.createByteArray();
        this.flags = source.readInt();
        this.message = source.readString();
        this.payload = source.createByteArray();
        this.errorCode = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int writeFlags) {
        // A null dest writes nothing instead of throwing.
        if (dest != null) {
            dest.writeInt(this.status);
            dest.writeByteArray(this.signature);
            dest.writeInt(this.flags);
            dest.writeString(this.message);
            dest.writeByteArray(this.payload);
            dest.writeInt(this.errorCode);
        }
    }
}
