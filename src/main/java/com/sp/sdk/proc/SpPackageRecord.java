/*
 * Parcelable description of an installed package: its name, flags, uid and the SpProcessRecord
 * entries of its running processes. It is serialized as a version int (1), then name, uid, flags
 * and a typed array of process records. Each nested record carries its own version, because it is
 * parsed by SpProcessRecord's CREATOR.
 */
package com.sp.sdk.proc;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;

import com.sp.sdk.util.ParcelUtils;

import java.util.Locale;

/**
 * 包信息
 */
public class SpPackageRecord implements Parcelable {
    public String pkgName; //包名
    public int pkgFlags; //包flags
    public int uid;
    public SpProcessRecord[] processList;  //包所包含的进程信息

    public SpPackageRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists each process as "[i]:" plus that record's toString on its own line. A null or empty
     * processList yields "No process".
     */
    private String processListToString() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int number = processList != null ? processList.length : 0;
        if (number > 0) {
            for (i = 0; i < number; i++) {
                builder.append("[").append(i).append("]:").append(processList[i]).append("\n");
            }
        }
        else {
            builder.append("No process");
        }
        return builder.toString();

    }

    /**
     * Reads only pkgFlags, so it is false on a default-constructed record whose flags were never
     * set.
     */
    public boolean isPersistent(){
        return (pkgFlags & ApplicationInfo.FLAG_PERSISTENT) != 0;
    }

    public int numOfProcess() {
        return processList == null ? 0 : processList.length;
    }

    /**
     * True when either condition holds. A package running under Process.SYSTEM_UID counts as a
     * system app even when FLAG_SYSTEM is absent from pkgFlags.
     */
    public boolean isSystemApp(){
        boolean isSystem = (uid == Process.SYSTEM_UID);
        isSystem = isSystem || (pkgFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return isSystem;
    }

    /**
     * A version below 1 stops the read and leaves every field at its default. Otherwise the fields
     * are read in exactly the order writeToParcel wrote them.
     */
    public void readFromParcel(Parcel in) {
        int version = in.readInt();
        if (version < 1) {
            return;
        }

        pkgName = ParcelUtils.readString(in);
        uid = in.readInt();
        pkgFlags = in.readInt();
        // Each element is built by SpProcessRecord.CREATOR, so its nested fields, including
        // bindToMe, are read recursively.
        processList = in.createTypedArray(SpProcessRecord.CREATOR);
    }

    @Override
    public String toString() {

        // A null or empty pkgName prints as "null", and the process list follows after a
        // "---processList:" header.
        return String.format(Locale.getDefault(),"pkgName:%s\tuid:%d\tpkgFlags:%d\n" +
                "---processList:\n%s", TextUtils.isEmpty(pkgName)?"null":pkgName, uid, pkgFlags, processListToString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int version = 1;
        out.writeInt(version);

        ParcelUtils.writeString(out, pkgName);
        out.writeInt(uid);
        out.writeInt(pkgFlags);
        // The flags value is handed down so that each nested process record is written with the
        // same flags.
        out.writeTypedArray(processList, flags);
    }

    public static final Creator<SpPackageRecord> CREATOR = new Creator<SpPackageRecord>() {
        @Override
        public SpPackageRecord createFromParcel(Parcel in) {
            return new SpPackageRecord(in);
        }

        @Override
        public SpPackageRecord[] newArray(int size) {
            return new SpPackageRecord[size];
        }
    };

    public SpPackageRecord(Parcel in) {
        readFromParcel(in);
    }
}
