/*
 * Carries the two file paths for an application received in a transfer, one for its data and one
 * for its APK; both are null until set.
 */
package com.evmerel.launcher2.sdk.easytransfer.bean;

/**
 * 迁移功能迁入时的文件数据
 * 
 */
public class TranslateFileInfo {

    // 应用程序data文件路径
    private String mDataFilePath;

    // 应用程序apk文件路径
    private String mApkFilePath;

    public String getApkFilePath() {
        return mApkFilePath;
    }

    public String getDataFilePath() {
        return mDataFilePath;
    }

    public void setApkFilePath(String apkFilePath) {
        this.mApkFilePath = apkFilePath;
    }

    public void setDataFilePath(String dataFilePath) {
        this.mDataFilePath = dataFilePath;
    }

}
