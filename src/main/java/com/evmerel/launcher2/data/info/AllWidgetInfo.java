/*
 * Holds one entry for a widget list: the AppWidgetProviderInfo plus the owning package, level,
 * state, version, download time and several display flags. Both constructors take the component
 * name from the provider info and the group key from the package name. Everything else is plain
 * getters and setters, with no validation and no setter updating any other field.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

public class AllWidgetInfo {

    private String mGroupKey;//用来判断组件是不是一组的
    private int mGroupId = -1; // 记录是否在一个组里
    private long mDownloadTime;//组件下载时间
    private String mPackageNameApp;//应用包名
    private int mLevel;//组件等级
    /**
     * Stays -1 when the shorter constructor is used, because only the longer constructor assigns
     * it.
     */
    private long version = -1L;
    private AppWidgetProviderInfo mInfo;
    /**
     * Starts as an empty string rather than null, so getTitle returns a non-null value unless
     * setTitle is given null.
     */
    private String mTitle = "";
    private int mState;

    private ComponentName mComponentName;

    private boolean isActiveTip;//是否有新的角标表示

    private boolean mHomePage = false;//是否是首页的组件
    private boolean mBuildIn = false;//是否是内置的组件，默认是false

    /**
     * Dereferences info.provider, so a null info throws NullPointerException here. The group key
     * starts as the package name, so widgets from the same package share a key until setGroupKey
     * changes it.
     */
    public AllWidgetInfo(String packageName, int level, int state, long version,
                         long downloadTime, AppWidgetProviderInfo info, boolean isActive) {
        this.mDownloadTime = downloadTime;
        this.mPackageNameApp = packageName;
        this.mLevel = level;
        this.version = version;
        this.mInfo = info;
        this.mState = state;
        this.isActiveTip = isActive;
        mComponentName = info.provider;
        mGroupKey = packageName;
    }

    /**
     * Works like the longer constructor but leaves version at -1 and mState at its default of 0.
     */
    public AllWidgetInfo(String packageName, int level, long downloadTime,
                         AppWidgetProviderInfo info, boolean isActive) {
        this.mDownloadTime = downloadTime;
        this.mPackageNameApp = packageName;
        this.mLevel = level;
        this.mInfo = info;
        this.isActiveTip = isActive;
        mComponentName = info.provider;
        mGroupKey = packageName;
    }

    public boolean getActiveTip() {
        return isActiveTip;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getGroupKey() {
        return mGroupKey;
    }

    public AppWidgetProviderInfo getInfo() {
        return mInfo;
    }

    public int getLevel() {
        return mLevel;
    }


    public String getPackageNameApp() {
        return mPackageNameApp;
    }

    /**
     * Reads the provider from mInfo rather than from mComponentName, so after setInfo or
     * setComponentName the two can differ. flattenToString yields the package/class form of the
     * component.
     */
    public String getProvider() {
        return mInfo.provider.flattenToString();
    }

    public int getState() {
        return mState;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getVersion() {
        return version;
    }

    public boolean isBuildIn() {
        return mBuildIn;
    }

    public boolean isHomePage() {
        return mHomePage;
    }

    public void setActiveTip(boolean activeTip) {
        isActiveTip = activeTip;
    }

    public void setBuildIn(boolean buildIn) {
        mBuildIn = buildIn;
    }

    public void setComponentName(ComponentName componentName) {
        mComponentName = componentName;
    }

    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupKey(String groupKey) {
        this.mGroupKey = groupKey;
    }

    public void setHomePage(boolean homePage) {
        this.mHomePage = homePage;
    }

    /**
     * Does not refresh mComponentName, which keeps the provider taken at construction or the last
     * value passed to setComponentName.
     */
    public void setInfo(AppWidgetProviderInfo info) {
        this.mInfo = info;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.mPackageNameApp = packageNameApp;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
