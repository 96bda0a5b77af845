package com.evmerel.launcher2.sdk.easytransfer.bean;

/**
 * Package name and size of a widget, with an optional owning main package.
 */
public class WidgetInfo {
    private String mPkg;
    private long mSize = 0L;
    private String mMainPkg = null;

    public WidgetInfo(String pkg, long size, String mainPkg) {
        this.mPkg = pkg;
        this.mSize = size;
        this.mMainPkg = mainPkg;
    }

    /**
     * Leaves the main package null, so callers must treat a null main package as "no owner given".
     */
    public WidgetInfo(String pkg, long size) {
        this.mPkg = pkg;
        this.mSize = size;
    }

    /**
     * @return the mMainPkg
     */
    public String getMainPkg() {
        return mMainPkg;
    }

    /**
     * @return the mPkg
     */
    public String getPkg() {
        return mPkg;
    }

    /**
     * @return the mSize
     */
    public long getSize() {
        return mSize;
    }

    /**
     * @param mainPkg the mMainPkg to set
     */
    public void setMainPkg(String mainPkg) {
        this.mMainPkg = mainPkg;
    }

    /**
     * @param pkg the mPkg to set
     */
    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    /**
     * @param size the mSize to set
     */
    public void setSize(long size) {
        this.mSize = size;
    }

}
