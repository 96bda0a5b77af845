package com.vivo.upgradelibrary.common.bean;

import java.io.File;

/**
 * What a patcher needs to build the new APK: the installed APK (oldPath), the downloaded patch,
 * and where the new APK goes. The temporary and output folders default to the new APK's folder.
 */
public class PatchInfo {
    private String mOldPath;
    private String mPatchPath;
    private String mNewPath;
    private String mTempDir;
    private String mOutputDir;

    public String getOldPath() {
        return mOldPath;
    }

    public void setOldPath(String oldPath) {
        mOldPath = oldPath;
    }

    public String getPatchPath() {
        return mPatchPath;
    }

    public void setPatchPath(String patchPath) {
        mPatchPath = patchPath;
    }

    public String getNewPath() {
        return mNewPath;
    }

    public void setNewPath(String newPath) {
        mNewPath = newPath;
    }

    public String getTempDir() {
        // An unset temp folder falls back to the new APK's folder: a new path of /a/b/new.apk
        // gives /a/b.
        return mTempDir != null ? mTempDir : getNewDir();
    }

    public void setTempDir(String tempDir) {
        mTempDir = tempDir;
    }

    public String getOutputDir() {
        return mOutputDir != null ? mOutputDir : getNewDir();
    }

    public void setOutputDir(String outputDir) {
        mOutputDir = outputDir;
    }

    /**
     * Null when no new path is set or it is a bare file name with no parent folder.
     */
    private String getNewDir() {
        if (mNewPath == null) {
            return null;
        }
        File parent = new File(mNewPath).getParentFile();
        return parent == null ? null : parent.getAbsolutePath();
    }

    @Override
    public String toString() {
        // The temp and output folders are left out.
        return "PatchInfo{old=" + mOldPath + ", patch=" + mPatchPath + ", new=" + mNewPath + "}";
    }
}
