/*
 * Parcelable value holding a native process's uid, pid, process name and package name. It is
 * written with a leading version int (always 1) followed by the fields. readFromParcel reads back
 * in the same order, so the field order must change in both methods together.
 */
package com.sp.sdk.proc;

import android.os.Parcel;
import android.os.Parcelable;

import com.sp.sdk.util.ParcelUtils;

/**
 * Native进程信息
 */
public class SpNativeProcessRecord implements Parcelable {

    public int uid;
    public int pid;
    public String procName;    //进程名字
    public String pkgName;  //进程所属包名

    public SpNativeProcessRecord() {}

    /**
     * If the version read is below 1, nothing further is consumed and all fields keep their
     * defaults (0 and null).
     */
    private void readFromParcel(Parcel in) {
        int version = in.readInt();
        if (version < 1) {
            return;
        }

        uid = in.readInt();
        pid = in.readInt();
        // Strings go through ParcelUtils on both sides, so reads and writes stay paired only while
        // both use the same helper.
        procName = ParcelUtils.readString(in);
        pkgName = ParcelUtils.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Produces one tab-separated line ending in a newline, for example "uid: 1000\tpid: 42\tname:
     * foo pkgName:bar\n" for uid 1000, pid 42, procName foo and pkgName bar.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("uid: ");  //进程Uid
        builder.append(uid);
        builder.append("\t");
        builder.append("pid: ");  //进程id
        builder.append(pid);
        builder.append("\t");
        builder.append("name: ");  //进程名
        builder.append(procName);
        builder.append(" pkgName:");  //包名
        builder.append(pkgName);
        builder.append("\n");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The version goes first so readFromParcel can check it before reading any field.
        int version = 1;
        out.writeInt(version);

        out.writeInt(uid);
        out.writeInt(pid);
        ParcelUtils.writeString(out, procName);
        ParcelUtils.writeString(out, pkgName);
    }

    /**
     * Parcel reconstruction goes through the Parcel constructor, which delegates to
     * readFromParcel.
     */
    public static final Creator<SpNativeProcessRecord> CREATOR = new Creator<SpNativeProcessRecord>() {
        @Override
        public SpNativeProcessRecord createFromParcel(Parcel in) {
            return new SpNativeProcessRecord(in);
        }

        @Override
        public SpNativeProcessRecord[] newArray(int size) {
            return new SpNativeProcessRecord[size];
        }
    };

    public SpNativeProcessRecord(Parcel in) {
        readFromParcel(in);
    }

    public SpNativeProcessRecord(int uid, int pid, String procName, String pkgName) {
        this.uid = uid;
        this.pid = pid;
        this.procName = procName;
        this.pkgName = pkgName;
    }
}
