package com.vivo.vcodecommon.cache;

/**
 * A cache file of an earlier day found on disk, with the module id its name carries.
 */
public final class CacheFile {
    private final java.io.File mFile;
    private final String mModuleId;

    public CacheFile(java.io.File file, String moduleId) {
        mFile = file;
        mModuleId = moduleId;
    }

    public java.io.File getFile() {
        return mFile;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    public String toString() {
        return "CacheFile{" + (mFile == null ? null : mFile.getName()) + ", " + mModuleId + "}";
    }
}
