/*
 * Holds one application's data for the outgoing side of a transfer: the path of its APK file and
 * the component that identifies it. Both are set and read through plain accessors.
 */
package com.evmerel.launcher2.sdk.easytransfer.bean;

import android.content.ComponentName;

/**
 * 迁移功能迁出时应用数据
 * 
 */
public class TranslateApkBean {

    // 应用程序apk文件路径
    private String mSourceDir;

    // 包名和类名
    private ComponentName mComponentName;

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getSourceDir() {
        return mSourceDir;
    }

    public void setComponentName(ComponentName componentName) {
        this.mComponentName = componentName;
    }

    public void setSourceDir(String sourceDir) {
        this.mSourceDir = sourceDir;
    }

    @Override
    public String toString() {
        // Unset fields still appear in the output, printed as null.
        return "TranslateApkBean{" +
                "mSourceDir='" + mSourceDir + '\'' +
                ", mComponentName=" + mComponentName +
                '}';
    }
}
