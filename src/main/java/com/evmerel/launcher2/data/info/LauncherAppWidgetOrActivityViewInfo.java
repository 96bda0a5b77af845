/*
 * Holds layout and state values for a custom widget or activity view item in memory. Each field is
 * only stored and read through a matching getter and setter, with no checks and no derived values.
 * Nothing links the fields to each other, so callers must keep related values consistent
 * themselves, such as a clip flag and its clip size.
 */
package com.evmerel.launcher2.data.info;

/**
 * Object representing a launcher appwidget/activityView info in memory
 * 一些自定义的Widget
 */
public class LauncherAppWidgetOrActivityViewInfo {

    /**
     * Protected, so subclasses can read and write the package and class names directly;
     * getPackname and setPackname are the public way to reach mPackageName.
     */
    protected String mPackageName;
    protected String mClassName;
    private long mId;
    private int mClipSize;
    private int mClipSizeY;
    private int mRealWidth;
    private int mRealHeight;
    private int mTranslationX;
    private int mTranslationY;
    /**
     * mScale has no initializer, so until setScale runs it reads 0f rather than an identity scale
     * of 1.
     */
    private float mScale;
    private float mRadius;
    private int mStandardPadding;
    private int mSpanX;
    private int mSpanY;
    private boolean mIsLoading;
    /**
     * These three flags are package-private and start false, so other classes in this package can
     * change them without going through the setters.
     */
    boolean mIsClipSizeX = false;
    boolean mIsClipSizeY = false;
    boolean mIsInFolder = false;
    private boolean isSupportedAdapterLayout = false;

    public boolean isSupportedAdapterLayout() {
        return isSupportedAdapterLayout;
    }

    public void setSupportedAdapterLayout(boolean isSupportedAdapterLayout) {
        this.isSupportedAdapterLayout = isSupportedAdapterLayout;
    }

    /**
     * Leaves every field at its Java default: numbers 0, flags false and names null, so
     * getPackname and getClassName return null until set.
     */
    public LauncherAppWidgetOrActivityViewInfo() {

    }

    public boolean getIsClipSizeX() {
        return mIsClipSizeX;
    }

    public void setIsClipSizeX(boolean mIsClipSizeX) {
        this.mIsClipSizeX = mIsClipSizeX;
    }


    public boolean getIsClipSizeY() {
        return mIsClipSizeY;
    }

    public void setIsClipSizeY(boolean mIsClipSizeY) {
        this.mIsClipSizeY = mIsClipSizeY;
    }

    public boolean isIsLoading() {
        return mIsLoading;
    }

    public void setIsLoading(boolean loading) {
        mIsLoading = loading;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getPackname() {
        return mPackageName;
    }

    public void setPackname(String packname) {
        this.mPackageName = packname;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public boolean isIsInFolder() {
        return mIsInFolder;
    }

    public void setIsInFolder(boolean isInFolder) {
        this.mIsInFolder = isInFolder;
    }

    /**
     * Returns mClipSize, which is stored apart from mClipSizeY; no setter here reads or changes
     * getIsClipSizeX or getIsClipSizeY, so a size can be set while its flag stays false.
     */
    public int getClipSize() {
        return mClipSize;
    }

    public void setClipSize(int clipSize) {
        this.mClipSize = clipSize;
    }

    public int getClipSizeY() {
        return mClipSizeY;
    }

    public void setClipSizeY(int clipSize) {
        this.mClipSizeY = clipSize;
    }

    public int getRealWidth() {
        return mRealWidth;
    }

    public void setRealWidth(int width) {
        this.mRealWidth = width;
    }

    public int getRealHeight() {
        return mRealHeight;
    }

    public void setRealHeight(int height) {
        this.mRealHeight = height;
    }

    public int getTranslationX() {
        return mTranslationX;
    }

    public void setTranslationX(int translationX) {
        this.mTranslationX = translationX;
    }

    public int getTranslationY() {
        return mTranslationY;
    }

    public void setTranslationY(int translationY) {
        this.mTranslationY = translationY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public int getStandardPadding() {
        return this.mStandardPadding;
    }

    public void setStandardPadding(int mStandardPadding) {
        this.mStandardPadding = mStandardPadding;
    }

    /**
     * Spans are stored as given; zero or negative values are accepted without complaint.
     */
    public int getSpanX() {
        return mSpanX;
    }

    public void setSpanX(int mSpanX) {
        this.mSpanX = mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public void setSpanY(int mSpanY) {
        this.mSpanY = mSpanY;
    }
}
