package com.vivo.appstore.installserver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an ApkInfo in the order ApkInfo.writeToParcel writes it: the path first, the MD5 second.
 */
final class ApkInfoCreator implements Parcelable.Creator<ApkInfo> {

    @Override
    public ApkInfo createFromParcel(Parcel source) {
        ApkInfo apkInfo = new ApkInfo();
        // The read order must match ApkInfo.writeToParcel; swapping these lines would swap the
        // path and the MD5.
        apkInfo.setApkPath(source.readString());
        apkInfo.setApkMd5(source.readString());
        return apkInfo;
    }

    @Override
    public ApkInfo[] newArray(int size) {
        // Entries start null, as Parcelable.Creator expects.
        return new ApkInfo[size];
    }
}
