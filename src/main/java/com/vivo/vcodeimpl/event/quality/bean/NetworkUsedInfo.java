package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Traffic used on one network kind (mobile data or wifi), in bytes: the total and its share per
 * request type.
 */
@Keep
public class NetworkUsedInfo implements IIncrementation {
    private long mModule;
    /**
     * This is the sum of the six per-type counters only while they change through onIncrease. The
     * setters can set either side alone.
     */
    private long mTotal;
    private long mFile;
    private long mUpload;
    private long mConfig;
    private long mHotfix;
    private long mOthers;

    /**
     * Adds the bytes to the total and to the counter of the request type: 0 event upload, 1
     * config, 2 hotfix, 3 others, 4 file upload, 5 module list. Other types count nowhere.
     */
    @Override
    public boolean onIncrease(int type, long delta) {
        switch (type) {
            case 0:
                mUpload += delta;
                break;
            case 1:
                mConfig += delta;
                break;
            case 2:
                mHotfix += delta;
                break;
            case 3:
                mOthers += delta;
                break;
            case 4:
                mFile += delta;
                break;
            case 5:
                mModule += delta;
                break;
            default:
                // Returns before the total is touched, so an unknown type adds to neither the
                // total nor any share.
                return false;
        }
        // Added after the switch so every accepted type counts once in the total: types 0 and 4
        // with 100 bytes each leave mTotal at 200.
        mTotal += delta;
        return true;
    }

    public long getModule() {
        return mModule;
    }

    public void setModule(long module) {
        mModule = module;
    }

    public long getTotal() {
        return mTotal;
    }

    /**
     * Sets the total alone; the per-type counters are not adjusted to match.
     */
    public void setTotal(long total) {
        mTotal = total;
    }

    public long getFile() {
        return mFile;
    }

    public void setFile(long file) {
        mFile = file;
    }

    public long getUpload() {
        return mUpload;
    }

    public void setUpload(long upload) {
        mUpload = upload;
    }

    public long getConfig() {
        return mConfig;
    }

    public void setConfig(long config) {
        mConfig = config;
    }

    public long getHotfix() {
        return mHotfix;
    }

    public void setHotfix(long hotfix) {
        mHotfix = hotfix;
    }

    public long getOthers() {
        return mOthers;
    }

    public void setOthers(long others) {
        mOthers = others;
    }
}
