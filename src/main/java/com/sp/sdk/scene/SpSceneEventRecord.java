/*
 * Parcelable carrier for one scene event: the caller identity, a major and minor scene id, an
 * enter/exit flag and an optional Bundle. The constructor from fields is used on the sending side.
 * The Parcel constructor rebuilds the record in the receiving process, reading values in the same
 * order writeToParcel writes them.
 */
package com.sp.sdk.scene;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.sp.sdk.SpCallerRecord;

public class SpSceneEventRecord  implements Parcelable {
    public SpCallerRecord caller;
    public int major;
    public int minor;
    public int entry;
    public Bundle extra;
    public SpSceneEventRecord(int uid, int pid, String pkg, int major, int minor, boolean enter,
                              Bundle extra) {
        this.caller = new SpCallerRecord(uid, pid, pkg);
        this.major = major;
        this.minor = minor;
        // The boolean is kept as an int, so enter=true becomes 1 and false becomes 0, and the
        // field travels as a plain int.
        this.entry = enter ? 1 : 0;
        this.extra = extra;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Assumes caller is non-null. Extra prints as "null" when absent.
        return "caller:[" + caller.toString() + "], major: " + major + ", minor: "
                + minor + ", entry: " + entry + ", extra: " + (extra == null ? "null" : extra.toString());
    }

    /**
     * The write order (caller, major, minor, entry, extra) must match the Parcel constructor
     * exactly, or every field after a mismatch is misread.
     */
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedObject records whether caller is null before its contents, which
        // readTypedObject relies on.
        out.writeTypedObject(caller, 0);
        out.writeInt(major);
        out.writeInt(minor);
        out.writeInt(entry);
        out.writeBundle(extra);
    };

    public SpSceneEventRecord(Parcel in) {
        caller = in.readTypedObject(SpCallerRecord.CREATOR);
        major = in.readInt();
        minor = in.readInt();
        entry = in.readInt();
        extra = in.readBundle();
    }

    public static final Creator<SpSceneEventRecord> CREATOR = new Creator<SpSceneEventRecord>() {
        @Override
        public SpSceneEventRecord createFromParcel(Parcel in) {
            return new SpSceneEventRecord(in);
        }

        @Override
        public SpSceneEventRecord[] newArray(int size) {
            return new SpSceneEventRecord[size];
        }
    };
}
