/*
 * Holds one process's protection settings (package, process, uid, three protect levels, a timeout
 * in minutes and optional pull-up data) and carries them across a Parcel. Identity for equals and
 * hashCode is only uid, package name and process name, so two records with different levels count
 * as the same. Construction and parcel reads both stamp lastTime with the current uptime, and
 * getReTime counts down the timeout from that stamp.
 */
package com.sp.sdk.protect;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.sp.sdk.util.ParcelUtils;

import java.util.Objects;

/**
 * A protection record.
 */
public class SpProtectRecord implements Parcelable {

    /**
     * Written first by writeToParcel; readFromParcel reads the fields only when this value is at
     * least 1.
     */
    private static final int PARCELABLE_VERSION = 1;

    public String pkgName;

    public String procName;

    public int uid;

    public int memoryProtectLevel;

    public int speedUpProtectLevel;

    public int pemProtectLevel;

    /**
     * Unit : minute
     */
    public int timeout;

    /**
     * Uptime in milliseconds when this object was built or read from a parcel; it is never
     * parcelled.
     */
    private long lastTime;

    /**
     * Whether this application should be pulled up, also see {@link #pullLevel}.
     */
    public int pullUp;

    /**
     * The level at which this application will be pulled up.
     */
    public int pullLevel;

    /**
     * The pulled up component class.
     */
    public String cls;

    /**
     * The pulled up component action.
     */
    public String action;

    public Bundle extra;

    public SpProtectRecord(Parcel source) {
        readFromParcel(source);
    }

    public SpProtectRecord(String pkgName, String procName, int uid, int memoryProtectLevel,
      int speedUpProtectLevel, int pemProtectLevel, int timeout, Bundle extra) {
        super();

        this.pkgName = pkgName;
        this.procName = procName;
        this.uid = uid;
        this.memoryProtectLevel = memoryProtectLevel;
        this.speedUpProtectLevel = speedUpProtectLevel;
        this.pemProtectLevel = pemProtectLevel;
        // Values at or below 0, or at or above 720 (12 hours), become 720; for example 0 gives
        // 720, 30 stays 30 and 800 gives 720.
        this.timeout = (timeout <= 0 || timeout >= 12 * 60) ? 12 * 60 : timeout;
        this.lastTime = SystemClock.uptimeMillis();
        // This constructor sets no pull-up: pullUp 0, pullLevel 2, and no class or action.
        this.pullUp = 0;
        this.pullLevel = 2;
        this.cls = null;
        this.action = null;
        this.extra = extra;
    }

    public SpProtectRecord(String pkgName, String procName, int uid, int memoryProtectLevel,
      int speedUpProtectLevel, int pemProtectLevel, int timeout, int pullUp, int pullLevel,
      String cls, String action, Bundle extra) {
        super();

        this.pkgName = pkgName;
        this.procName = procName;
        this.uid = uid;
        this.memoryProtectLevel = memoryProtectLevel;
        this.speedUpProtectLevel = speedUpProtectLevel;
        this.pemProtectLevel = pemProtectLevel;
        // Same clamp as the shorter constructor, so a requested timeout of 900 is stored as 720.
        this.timeout = (timeout <= 0 || timeout >= 12 * 60) ? 12 * 60 : timeout;
        this.lastTime = SystemClock.uptimeMillis();
        this.pullUp = pullUp;
        this.pullLevel = pullLevel;
        this.cls = cls;
        this.action = action;
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only uid, pkgName and procName; Objects.equals lets either name be null.
        if (o != null && o instanceof SpProtectRecord) {
            SpProtectRecord r = (SpProtectRecord) o;
            return this.uid == r.uid && Objects.equals(pkgName, r.pkgName) &&
              Objects.equals(this.procName, r.procName);
        }
        return false;
    }

    public int getReTime() {
        // Integer division truncates the elapsed minutes; with timeout 30 and 95000 ms elapsed,
        // 95000/1000/60 = 1, giving 29. The result goes negative once elapsed time passes the
        // timeout. uptimeMillis does not advance in deep sleep.
        int res = timeout - (int) ((SystemClock.uptimeMillis() - lastTime) / 1000 / 60);
        return res;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal records hash alike.
        return Objects.hash(pkgName, procName, uid);
    }

    /**
     * lastTime is not parcelled, so a record read here takes lastTime from the uptime at which it
     * is read and getReTime measures from then. An unknown version below 1 leaves every field at
     * its default.
     */
    public void readFromParcel(Parcel in) {
        int version = in.readInt();
        if (version >= 1) {
            this.pkgName = ParcelUtils.readString(in);
            this.procName = ParcelUtils.readString(in);
            this.uid = in.readInt();
            this.memoryProtectLevel = in.readInt();
            this.speedUpProtectLevel = in.readInt();
            this.pemProtectLevel = in.readInt();
            // Taken from the parcel as is, without the constructors' 12-hour clamp.
            this.timeout = in.readInt();
            this.lastTime = SystemClock.uptimeMillis();
            this.pullUp = in.readInt();
            this.pullLevel = in.readInt();
            this.cls = ParcelUtils.readString(in);
            this.action = ParcelUtils.readString(in);
            this.extra = in.readBundle();
        }
    }

    @Override
    public String toString() {
        return "pkgName: " + pkgName + ", " +
          "procName: " + procName + ", " +
          "uid: " + uid + ", " +
          "memoryProtectLevel: " + memoryProtectLevel + ", " +
          "speedUpProtectLevel: " + speedUpProtectLevel + ", " +
          "pemProtectLevel: " + pemProtectLevel + ", " +
          "timeout: " + timeout + ", " +
          "pullUp: " + (pullUp != 0) + ", " +
          "pullUp level: " + pullLevel + ", " +
          "class: " + cls + ", " +
          "action: " + action + ", " +
          "extra: " + (extra != null ? extra.toString() : "");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel exactly; lastTime is left out, and the reader
        // re-stamps it.
        dest.writeInt(PARCELABLE_VERSION);
        ParcelUtils.writeString(dest, this.pkgName);
        ParcelUtils.writeString(dest, this.procName);
        dest.writeInt(this.uid);
        dest.writeInt(this.memoryProtectLevel);
        dest.writeInt(this.speedUpProtectLevel);
        dest.writeInt(this.pemProtectLevel);
        dest.writeInt(this.timeout);
        dest.writeInt(this.pullUp);
        dest.writeInt(this.pullLevel);
        ParcelUtils.writeString(dest, this.cls);
        ParcelUtils.writeString(dest, this.action);
        dest.writeBundle(this.extra);
    }

    /**
     * Builds each record through the Parcel constructor, so every unparcelled record gets a fresh
     * lastTime.
     */
    public static final Parcelable.Creator<SpProtectRecord> CREATOR =
      new Parcelable.Creator<SpProtectRecord>() {
          @Override
          public SpProtectRecord createFromParcel(Parcel source) {
              return new SpProtectRecord(source);
          }

          @Override
          public SpProtectRecord[] newArray(int size) {
              return new SpProtectRecord[size];
          }
      };

}
