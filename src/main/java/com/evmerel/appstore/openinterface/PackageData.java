package com.evmerel.appstore.openinterface;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * An app as the launcher hands it to the app store to show its details, download it or ask its
 * status: ids, package, title, icon, rating, version, download address and size, and extra
 * parameters for the store.
 */
public class PackageData implements Parcelable {
    public static final Creator<PackageData> CREATOR = new Creator<PackageData>() {
        @Override
        public PackageData createFromParcel(Parcel in) {
            return new PackageData(in);
        }

        @Override
        public PackageData[] newArray(int size) {
            return new PackageData[size];
        }
    };

    public long mId;
    public String mPackageName;
    public String mTitleZh;
    public String mIconUrl;
    public float mScore;
    public int mVersionCode;
    public String mVersionName;
    public String mDownloadUrl;
    public long mTotalSize;
    public int mOffical;
    public String mTarget;
    public int mIsUpdate;
    public int mOriginId;
    public String mModuleId;
    /**
     * Must not be null when the object is written, since writeToParcel reads its size.
     */
    public HashMap<String, String> mThirdParams = new HashMap<>();

    public PackageData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, ending with the count and then the key and
     * value pairs; change both together.
     */
    protected PackageData(Parcel in) {
        this.mId = in.readLong();
        this.mPackageName = in.readString();
        this.mTitleZh = in.readString();
        this.mIconUrl = in.readString();
        this.mScore = in.readFloat();
        this.mVersionCode = in.readInt();
        this.mVersionName = in.readString();
        this.mDownloadUrl = in.readString();
        this.mTotalSize = in.readLong();
        this.mOffical = in.readInt();
        this.mTarget = in.readString();
        this.mIsUpdate = in.readInt();
        this.mOriginId = in.readInt();
        this.mModuleId = in.readString();
        // A count of zero or less reads no pairs. A repeated key keeps its last value.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            this.mThirdParams.put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mTitleZh);
        dest.writeString(this.mIconUrl);
        dest.writeFloat(this.mScore);
        dest.writeInt(this.mVersionCode);
        dest.writeString(this.mVersionName);
        dest.writeString(this.mDownloadUrl);
        dest.writeLong(this.mTotalSize);
        dest.writeInt(this.mOffical);
        dest.writeString(this.mTarget);
        dest.writeInt(this.mIsUpdate);
        dest.writeInt(this.mOriginId);
        dest.writeString(this.mModuleId);
        // Pairs follow HashMap iteration order, which the reader does not depend on. A null key or
        // value is written and read back as null.
        dest.writeInt(this.mThirdParams.size());
        for (HashMap.Entry<String, String> entry : this.mThirdParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public String toString() {
        return "PackageData{id=" + mId + ", packageName=" + mPackageName + ", title=" + mTitleZh + "}";
    }
}
