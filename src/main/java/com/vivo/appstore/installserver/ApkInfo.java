/*
 * Holds an APK file's path and its MD5 value and carries them between processes as a Parcelable.
 */
package com.vivo.appstore.installserver;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkInfo implements Parcelable {
    private String apkPath;
    private String apkMd5;

    /**
     * @return 文件存放路径
     */
    public final String getApkPath() {
        return apkPath;
    }

    /**
     * 设置APK路径
     *
     * @param apkPath apk存放路径
     */
    public final void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * Apk文件的MD5值
     *
     * @param apkMd5 Apk的MD5值
     */
    public final void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public static final Creator CREATOR = new ApkInfoCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ApkInfo==>");
        sb.append(" mApkPath: " + apkPath);
        sb.append(" mApkMd5: " + apkMd5);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is written before the MD5, so the reading side must read the two strings in
        // this order.
        dest.writeString(apkPath);
        dest.writeString(apkMd5);
    }
}
