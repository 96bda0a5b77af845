package com.evmerel.launcher2.sdk.easytransfer.bean;

/**
 * Carries a single running total of launcher migration data in bytes-like units; a new instance
 * starts at zero.
 */
public class TranslateDataSizeInfo {

    private long mDataTotalSize;// 桌面迁移数据总大小

    public TranslateDataSizeInfo() {
        mDataTotalSize = 0;
    }

    // getter and setter start //

    /**
     * @return the mDataTotalSize
     */
    public long getData_total_size() {
        return mDataTotalSize;
    }

    /**
     * @param mData_total_size the mDataTotalSize to set
     */
    public void setData_total_size(long mData_total_size) {
        // Overwrites the total rather than adding to it, so callers that accumulate must sum
        // first.
        this.mDataTotalSize = mData_total_size;
    }

    // getter and setter end //

}
