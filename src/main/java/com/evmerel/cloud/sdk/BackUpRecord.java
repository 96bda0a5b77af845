/*
 * Parcelable record of one backup's metadata (data id, version code and name, backup time, model
 * and an id), sent across binder as a flat sequence of fields.
 */
package com.evmerel.cloud.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BackUpRecord implements Parcelable {
    public static final Creator<BackUpRecord> CREATOR = new Creator<BackUpRecord>() {
        public BackUpRecord createFromParcel(Parcel source) {
            return new BackUpRecord(source);
        }

        public BackUpRecord[] newArray(int size) {
            return new BackUpRecord[size];
        }
    };
    private long mBackUpTime;
    private String mDataId;
    private String mEmmcId;
    private String mModel;
    private int mVersion;
    private String mVersionName;

    public BackUpRecord() {
    }

    public int describeContents() {
        return 0;
    }

    public long getBackUpTime() {
        return this.mBackUpTime;
    }

    public String getDataId() {
        return this.mDataId;
    }

    public String getEmmcId() {
        return this.mEmmcId;
    }

    public String getModel() {
        return this.mModel;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public void setBackUpTime(long backUpTime) {
        this.mBackUpTime = backUpTime;
    }

    public void setDataId(String dataId) {
        this.mDataId = dataId;
    }

    public void setEmmcId(String mEmmcId) {
        this.mEmmcId = mEmmcId;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    /**
     * Field order is the wire format: dataId, version, versionName, backUpTime, model, emmcId. The
     * Parcel constructor reads the same order, so a change here needs the same change there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDataId);
        dest.writeInt(this.mVersion);
        dest.writeString(this.mVersionName);
        dest.writeLong(this.mBackUpTime);
        dest.writeString(this.mModel);
        dest.writeString(this.mEmmcId);
    }

    /**
     * Parcel values carry no names, so reading in any other order than writeToParcel would misread
     * every later field.
     */
    public BackUpRecord(Parcel in) {
        this.mDataId = in.readString();
        this.mVersion = in.readInt();
        this.mVersionName = in.readString();
        this.mBackUpTime = in.readLong();
        this.mModel = in.readString();
        this.mEmmcId = in.readString();
    }
}
