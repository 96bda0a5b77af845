/*
 * Holds configuration values keyed by a group id, with a package name, title resource, app
 * package, level, class list, home-page flag and home component. Constructors form two telescoping
 * chains: each longer one calls the next shorter one and then sets only its extra field. The
 * declared defaults (level 1, home page false, class list null) therefore survive whenever a chain
 * stops early. After construction only the home component and title resource can change, through
 * their setters.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

import java.util.List;

public class WidgetConfigInfo {
    /**
     * Stays null unless one of the two longest constructors supplies it. The list passed in is
     * stored and returned by reference without copying, so the caller and this object share it.
     */
    private List<String> mClassList = null;
    private String mAppPkg;
    private int mGroupId;
    /**
     * Defaults to 1 and keeps that value unless a constructor taking a level argument is used.
     */
    private int mLevel = 1;
    private String mPkgName;
    private String mTitleRes;
    private ComponentName mHomeComp;

    /**
     * Defaults to false, so every constructor outside the home-page chain reports false from
     * isHomePage.
     */
    private boolean mHomePage = false;

    /**
     * Root of every chain; all fields other than the group id keep their declared defaults, so
     * strings and the component read as null.
     */
    public WidgetConfigInfo(int groupId) {
        this.mGroupId = groupId;
    }

    public WidgetConfigInfo(int groupId, String pkgName) {
        this(groupId);
        this.mPkgName = pkgName;
    }

    public WidgetConfigInfo(int groupId, String pkgName, String titleRes) {
        this(groupId, pkgName);
        this.mTitleRes = titleRes;
    }

    public WidgetConfigInfo(int groupId, String pkgName, String titleRes, String appPkg) {
        this(groupId, pkgName, titleRes);
        this.mAppPkg = appPkg;
    }

    public WidgetConfigInfo(int groupId, String pkgName, String titleRes, String appPkg, int level) {
        this(groupId, pkgName, titleRes, appPkg);
        this.mLevel = level;
    }

    public WidgetConfigInfo(int groupId, String pkgName, String titleRes, String appPkg,
            int level, List<String> classList) {
        this(groupId, pkgName, titleRes, appPkg, level);
        this.mClassList = classList;
    }

    /**
     * Root of the home-page chain; constructors outside it leave mHomeComp null unless setHomeComp
     * is called later.
     */
    public WidgetConfigInfo(int groupId, String pkgName, boolean homePage, ComponentName homeComp) {
        this(groupId, pkgName);
        this.mHomePage = homePage;
        this.mHomeComp = homeComp;
    }

    public WidgetConfigInfo(int groupId, String pkgName, boolean homePage, ComponentName homeComp, String titleRes) {
        this(groupId, pkgName, homePage, homeComp);
        this.mTitleRes = titleRes;
    }

    public WidgetConfigInfo(int groupId, String pkgName, boolean homePage, ComponentName homeComp, String titleRes, String appPkg) {
        this(groupId, pkgName, homePage, homeComp, titleRes);
        this.mAppPkg = appPkg;
    }

    public WidgetConfigInfo(int groupId, String pkgName, boolean homePage, ComponentName homeComp, String titleRes, String appPkg, int level) {
        this(groupId, pkgName, homePage, homeComp, titleRes, appPkg);
        this.mLevel = level;
    }

    public WidgetConfigInfo(int groupId, String pkgName, boolean homePage, ComponentName homeComp, String titleRes, String appPkg, int level, List<String> classList) {
        this(groupId, pkgName, homePage, homeComp, titleRes, appPkg, level);
        this.mClassList = classList;
    }

    public String getAppPkg() {
        return mAppPkg;
    }

    public List<String> getClassList() {
        return mClassList;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public ComponentName getHomeComp() {
        return mHomeComp;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getTitleRes() {
        return mTitleRes;
    }

    public boolean isHomePage() {
        return mHomePage;
    }

    public void setHomeComp(ComponentName homeComp) {
        this.mHomeComp = homeComp;
    }

    public void setTitleRes(String titleRes) {
        this.mTitleRes = titleRes;
    }
}
