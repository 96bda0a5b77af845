/*
 * Wraps one RecentOptsContentInfo as a list item, set once in the constructor and read back
 * through getContentInfo.
 */
package com.android.quickstep.vivo.recents.settings;

public class RecentOptsListData {
    private RecentOptsContentInfo mRecentOptsContentInfo;

    public RecentOptsListData(RecentOptsContentInfo recentOptsContentInfo) {
        this.mRecentOptsContentInfo = recentOptsContentInfo;
    }

    public RecentOptsContentInfo getContentInfo() {
        return this.mRecentOptsContentInfo;
    }
}
