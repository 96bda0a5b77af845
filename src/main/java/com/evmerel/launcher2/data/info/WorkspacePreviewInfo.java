/*
 * Preview entry with its own index and screen id. getScreenId is overridden to return the local
 * screenId field, which defaults to -1 and is written by setCreationTime.
 */
package com.evmerel.launcher2.data.info;

public class WorkspacePreviewInfo extends ItemInfo2 {
    public int index;
    public long screenId = -1;

    @Override
    public long getScreenId() {
        return this.screenId;
    }

    public void setCreationTime(long screenId) {
        this.screenId = screenId;
    }

    public int getIndex() {
        return this.index;
    }

    public String describe() {
        return "WorkspacePreviewInfo{mIndex=" + this.index + ", mScreenId=" + this.screenId + '}';
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
