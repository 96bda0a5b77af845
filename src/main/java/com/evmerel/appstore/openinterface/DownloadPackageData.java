package com.evmerel.appstore.openinterface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app the app store is downloading or installing, as it reports it to the launcher: package,
 * titles, icon, version, status and progress.
 */
public class DownloadPackageData implements Parcelable {
    /**
     * Parcelable needs this static CREATOR to rebuild the object on the receiving side.
     */
    public static final Creator<DownloadPackageData> CREATOR = new Creator<DownloadPackageData>() {
        @Override
        public DownloadPackageData createFromParcel(Parcel in) {
            return new DownloadPackageData(in);
        }

        @Override
        public DownloadPackageData[] newArray(int size) {
            return new DownloadPackageData[size];
        }
    };

    public String mPackageName;
    public String mTitle;
    public String mOrginalTitle;
    public String mIconPath;
    public String mIconUrl;
    public int mVersion;
    public int mStatus;
    public int mProgress;

    public DownloadPackageData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; change both together.
     */
    protected DownloadPackageData(Parcel in) {
        this.mPackageName = in.readString();
        this.mTitle = in.readString();
        this.mOrginalTitle = in.readString();
        this.mIconPath = in.readString();
        this.mIconUrl = in.readString();
        this.mVersion = in.readInt();
        this.mStatus = in.readInt();
        this.mProgress = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPackageName);
        dest.writeString(this.mTitle);
        dest.writeString(this.mOrginalTitle);
        dest.writeString(this.mIconPath);
        dest.writeString(this.mIconUrl);
        dest.writeInt(this.mVersion);
        dest.writeInt(this.mStatus);
        dest.writeInt(this.mProgress);
    }

    @Override
    public String toString() {
        return "DownloadPackageData{packageName=" + mPackageName + ", title=" + mTitle + ", status=" + mStatus
                + ", progress=" + mProgress + "}";
    }
}
