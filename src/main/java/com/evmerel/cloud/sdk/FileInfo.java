/*
 * Parcelable description of one file in a backup: id, name, size, MD5, local path, cloud path,
 * restore path and a bound uid. BBKCloudService checks the name and path, fills in size and MD5
 * during backup checks, and restoreFile writes an incoming stream to the restore path.
 */
package com.evmerel.cloud.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
    private int mBindUid;
    private String mFileCloudPath;
    private String mFileId;
    /**
     * Set by BBKCloudService from the file's content during backup checks.
     */
    private String mFileMD5;
    /**
     * Must contain a dot followed by at least one character to pass backup checks.
     */
    private String mFileName;
    /**
     * Source file; backup checks require it to exist as a regular file.
     */
    private String mFilePath;
    /**
     * Byte length, taken from the file on disk during backup checks.
     */
    private long mFileSize;
    /**
     * Destination that restoreFile opens for writing.
     */
    private String mRestorePath;

    public FileInfo() {
    }

    public int describeContents() {
        return 0;
    }

    public int getBindUid() {
        return this.mBindUid;
    }

    public String getFileCloudPath() {
        return this.mFileCloudPath;
    }

    public String getFileId() {
        return this.mFileId;
    }

    public String getFileMD5() {
        return this.mFileMD5;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public long getFileSize() {
        return this.mFileSize;
    }

    public String getRestorePath() {
        return this.mRestorePath;
    }

    /**
     * Reads in exactly writeToParcel's order: fileId, fileName, fileSize, fileMD5, filePath,
     * fileCloudPath, restorePath, bindUid.
     */
    public void readFromParcel(Parcel src) {
        this.mFileId = src.readString();
        this.mFileName = src.readString();
        this.mFileSize = src.readLong();
        this.mFileMD5 = src.readString();
        this.mFilePath = src.readString();
        this.mFileCloudPath = src.readString();
        this.mRestorePath = src.readString();
        this.mBindUid = src.readInt();
    }

    public void setBindUid(int bindUid) {
        this.mBindUid = bindUid;
    }

    public void setFileCloudPath(String fileCloudPath) {
        this.mFileCloudPath = fileCloudPath;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public void setFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setRestorePath(String mRestorePath) {
        this.mRestorePath = mRestorePath;
    }

    /**
     * Prints every field, including the paths, and wraps the int uid in quotes.
     */
    public String toString() {
        return "FileInfo{mFileId='" + this.mFileId + '\'' + ", mFileName='" + this.mFileName + '\'' + ", mFileSize=" + this.mFileSize + ", mFileMD5='" + this.mFileMD5 + '\'' + ", mFilePath='" + this.mFilePath + '\'' + ", mFileCloudPath='" + this.mFileCloudPath + '\'' + ", mRestorePath='" + this.mRestorePath + '\'' + ", mBindUid='" + this.mBindUid + '\'' + '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFileId);
        dest.writeString(this.mFileName);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.mFileMD5);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mFileCloudPath);
        dest.writeString(this.mRestorePath);
        dest.writeInt(this.mBindUid);
    }

    /**
     * Delegates to readFromParcel so that the read order is defined in one place.
     */
    public FileInfo(Parcel in) {
        readFromParcel(in);
    }
}
