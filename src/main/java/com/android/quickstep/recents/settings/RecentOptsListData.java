/*
 * Wraps one RecentOptsContentInfo as an item of the options list; the info is set only in the
 * constructor and returned as is.
 */
package com.android.quickstep.recents.settings;

/**
 * 应用信息项类。
 */
public class RecentOptsListData {
    private RecentOptsContentInfo mRecentOptsContentInfo;

    public RecentOptsListData(RecentOptsContentInfo info) {
        mRecentOptsContentInfo = info;
    }

    public RecentOptsContentInfo getContentInfo() {
        return mRecentOptsContentInfo;
    }
}
