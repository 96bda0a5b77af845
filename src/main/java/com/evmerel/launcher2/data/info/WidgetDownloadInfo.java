/*
 * Records version, install and timing data for a package, along with an associated app package and
 * a list of LauncherAppWidgetProviderInfo entries. Unknown values use sentinels: -1 for the
 * version code, installed version and app version, and empty strings for names and title.
 * getCompareVer compares the installed version against the version code. Set the installed version
 * through setInstallVersion before calling getCompareVer, because the constructors never set it.
 */
package com.evmerel.launcher2.data.info;

import java.util.ArrayList;
import java.util.List;

public class WidgetDownloadInfo {
    private String mVersionName = "";
    private long mVersionCode = -1;
    private long mInstallVersion = -1;
    private String mPackageName = "";
    private String mTitle = "";
    private long mDownloadTime = 0;
    private String mPackageNameApp = null;
    private long mAppVersion = -1;
    /**
     * Starts true, while activateTip starts false; neither constructor changes them.
     */
    private boolean isInstall = true;
    private boolean activateTip = false;

    public boolean getActivateTip() {
        return activateTip;
    }
    /**
     * Starts as an empty list. setProviderInfo replaces the reference instead of copying it, and
     * getProviderInfo returns the live list.
     */
    private List<LauncherAppWidgetProviderInfo> mInfos = new ArrayList<LauncherAppWidgetProviderInfo>();

    public WidgetDownloadInfo() {
    }

    /**
     * Version name, title and installed version keep their defaults here, so getCompareVer
     * compares against -1 until setInstallVersion is called.
     */
    public WidgetDownloadInfo(String packageName, long versionCode,
            String packageNameApp, long appVersion, long downloadTime) {
        mVersionCode = versionCode;
        mPackageName = packageName;
        mAppVersion = appVersion;
        mDownloadTime = downloadTime;
        mPackageNameApp = packageNameApp;
    }

    public long getAppVersion() {
        return mAppVersion;
    }

    /**
     * True only when the installed version is strictly below the version code. For example,
     * installed 3 with code 5 gives true, and equal values give false. With the installed version
     * still at -1, any version code of 0 or more gives true.
     */
    public boolean getCompareVer() {
        if (mInstallVersion < mVersionCode) {
            return true;
        } else {
            return false;
        }
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public long getInstallVersion() {
        return mInstallVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPackageNameApp() {
        return mPackageNameApp;
    }

    public List<LauncherAppWidgetProviderInfo> getProviderInfo() {
        return mInfos;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setActivateTip(boolean activateTip) {
        this.activateTip = activateTip;
    }

    public void setAppVersion(long appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
    }

    public void setInstall(boolean install) {
        this.isInstall = install;
    }

    public void setInstallVersion(long installVersion) {
        this.mInstallVersion = installVersion;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.mPackageNameApp = packageNameApp;
    }

    public void setProviderInfo(List<LauncherAppWidgetProviderInfo> mLaunchers) {
        this.mInfos = mLaunchers;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setVersionCode(long versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

}
