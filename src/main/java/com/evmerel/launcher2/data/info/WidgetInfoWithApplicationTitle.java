/*
 * Models one entry in a widget listing: a title and its pinyin, one or more package names, and the
 * AppWidgetProviderInfo list grouped under it, plus state such as version, download time,
 * activation tip, exposure and group id. An instance is built by one of the constructors and then
 * filled in through setters; copy() gives it fresh set and list containers that hold the same
 * elements. setDownloadTime can expire the activation tip and report each package to WidgetsModel.
 * getWidgetInfoApplicationIcon resolves an icon through PackageManager, falling back step by step
 * until it reaches the launcher's default icon resource.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import log2.Logger;
import app.util3.AppWidgetUtils;
import icon.IconProcessUtil;
import sysutil.SystemServices;
import com.evmerel.launcher2.util.graphics.BitmapUtils;
import widget2.WidgetsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Groups one or more widget providers under an application title; equality compares content, and
 * hashCode is built from fields that equality compares.
 */
public class WidgetInfoWithApplicationTitle {
    private static final String TAG = "WidgetInfoWithApplicationTitle";
    /**
     * Every constructor and copy() add to or replace this set; the third constructor and
     * setPackageName store the caller's set itself, so later changes to that set show up here.
     */
    private HashSet<String> mPackageName = new HashSet<String>();
    /**
     * No constructor sets this, so it stays null until setAppPkg; equals, hashCode and the icon
     * lookup all read it.
     */
    private String mAppPkg;
    private String mClassName;
    private ComponentName mComponentName;
    private CharSequence mApplicationTitle;
    private String mApplicationTitlePinyin;
    private List<AppWidgetProviderInfo> mAppWidgetProviderInfoList = new ArrayList<AppWidgetProviderInfo>();
    private Bitmap mIcon;

    private LauncherAppWidgetInfo mHomePageWidgetInfo = null;

    private boolean isBuildIn = false;
    private String mDescription = null;

    /**
     * -1 until setVer or setDownloadTime is called.
     */
    private long mVersion = -1;
    private long mDownloadTime = -1;
    /**
     * Starts at 3 and is only read back through getLevel or carried over by copy().
     */
    private int mLevel = 3;
    private boolean mActivateTip = false;
    private boolean mIsExposure = false;
    private boolean mIsExploreMore = false;
    private String mUrl = null;
    private int mGroupId = -1;

    /**
     * Only carried over by copy(); nothing else here reads it.
     */
    private String mGroupKey = "";

    public WidgetInfoWithApplicationTitle() {
    }

    /**
     * Single-provider form: the package set gets the component's package and the class name is
     * kept, so componentName must not be null.
     */
    public WidgetInfoWithApplicationTitle(ComponentName componentName, List<AppWidgetProviderInfo> list,
                                          Bitmap Icon, CharSequence applicationTitle, String applicationTitlePinyin, String description) {
        mComponentName = componentName;
        mPackageName.add(mComponentName.getPackageName());
        mClassName = componentName.getClassName();
        mAppWidgetProviderInfoList = list;
        mApplicationTitle = applicationTitle;
        mApplicationTitlePinyin = applicationTitlePinyin;
        isBuildIn = false;
        mDescription = description;
    }

    /**
     * Package-only form: no component and a null class name.
     */
    public WidgetInfoWithApplicationTitle(String appPkg, List<AppWidgetProviderInfo> list,
                                          Bitmap Icon, CharSequence applicationTitle, String applicationTitlePinyin) {
        mPackageName.add(appPkg);
        mClassName = null;
        mAppWidgetProviderInfoList = list;
        mApplicationTitle = applicationTitle;
        mApplicationTitlePinyin = applicationTitlePinyin;
        isBuildIn = false;
    }

    public WidgetInfoWithApplicationTitle(HashSet<String> packageNameSet, List<AppWidgetProviderInfo> list,
                                          Bitmap Icon, CharSequence applicationTitle, String applicationTitlePinyin) {
        mPackageName = packageNameSet;
        mClassName = null;
        mAppWidgetProviderInfoList = list;
        mApplicationTitle = applicationTitle;
        mApplicationTitlePinyin = applicationTitlePinyin;
        isBuildIn = false;
    }

    public List<AppWidgetProviderInfo> getAppWidgetProviderInfoList() {
        return mAppWidgetProviderInfoList;
    }

    public int getCount() {
        return mAppWidgetProviderInfoList == null ? 0 : mAppWidgetProviderInfoList.size();
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public CharSequence getApplicationTitle() {
        return mApplicationTitle;
    }

    public String getApplicationTitlePinyin() {
        return mApplicationTitlePinyin;
    }

    public String getClassName() {
        return mClassName;
    }

    /**
     * Returns a new list so callers cannot change the set; the order follows HashSet iteration and
     * is not fixed.
     */
    public List<String> getPackageName() {
        return new ArrayList<String>(mPackageName);
    }

    public String getAppPkg() {
        return mAppPkg;
    }

    public void setActivateTip(boolean activateTip, String caller) {
        Logger.d(TAG, "setActivateTip mActivateTip =" + activateTip + ", caller =" + caller);
        this.mActivateTip = activateTip;
    }

    public boolean isActivateTip() {
        return mActivateTip;
    }

    public long getVer() {
        return mVersion;
    }

    public void setVer(long ver) {
        this.mVersion = ver;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public boolean isBuildIn() {
        return isBuildIn;
    }

    public void setBuildIn(boolean isBuildIn) {
        this.isBuildIn = isBuildIn;
    }

    /**
     * The expiry check runs after the new time is stored, so it measures the age of this download.
     */
    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
        if (mActivateTip && hasOverWeekTime()) {
            setActivateTip(false, "setDownloadTime");
            // Each grouped package is reported to WidgetsModel, not just the first one.
            Iterator it = mPackageName.iterator();
            while (it.hasNext()) {
                WidgetsModel.getInstance().updatePkgState((String) it.next(), false);
            }
        }
    }

    /**
     * True when at least one week has passed since mDownloadTime; if the time was never set (-1),
     * the difference is the whole current epoch time, so the result is true.
     */
    private boolean hasOverWeekTime() {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long time = currentTime - mDownloadTime;
        // 1000*60*60*24*7 = 604,800,000 ms, which still fits in int arithmetic before it is
        // widened to long.
        long date = 1000 * 60 * 60 * 24 * 7;
        if (time >= date) {
            result = true;
        }
        Logger.d(TAG, "hasOverWeekTime result" + result);
        return result;
    }


    public boolean isExposure() {
        return mIsExposure;
    }

    public void setExposure(boolean exposure) {
        this.mIsExposure = exposure;
    }

    public boolean isExploreMore() {
        return mIsExploreMore;
    }

    public void setExploreMore(boolean isExploreMore) {
        this.mIsExploreMore = isExploreMore;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setPackageName(HashSet<String> packageName) {
        this.mPackageName = packageName;
    }

    public void setAppPkg(String appPkg) {
        this.mAppPkg = appPkg;
    }

    public void setApplicationTitle(CharSequence title) {
        this.mApplicationTitle = title;
    }

    public void setApplicationTitlePinyin(String titlePinyin) {
        this.mApplicationTitlePinyin = titlePinyin;
    }

    public void setAppWidgetProviderInfoList(List<AppWidgetProviderInfo> list) {
        this.mAppWidgetProviderInfoList = list;
    }

    public void setHomePageWidgetInfo(LauncherAppWidgetInfo info) {
        this.mHomePageWidgetInfo = info;
    }

    public LauncherAppWidgetInfo getHomePageWidgetInfo() {
        return mHomePageWidgetInfo;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Download time, level, description, exposure, group id, url and icon are not compared, so
        // items that differ only in those count as equal.
        if (obj instanceof WidgetInfoWithApplicationTitle) {
            WidgetInfoWithApplicationTitle item = (WidgetInfoWithApplicationTitle) obj;
            if (mActivateTip != item.isActivateTip()) {
                return false;
            }
            if (!TextUtils.equals(mApplicationTitle, item.getApplicationTitle())) {
                return false;
            }
            // Two null package names match; null against non-null does not.
            if (mAppPkg != null && item.getAppPkg() != null) {
                if (!mAppPkg.equals(item.getAppPkg())) {
                    return false;
                }
            } else if (mAppPkg != null || item.getAppPkg() != null) {
                return false;
            }
            if (mVersion != item.getVer()) {
                return false;
            }
            List<AppWidgetProviderInfo> list = item.getAppWidgetProviderInfoList();
            // The size check plus containsAll in both directions ignores order, so [A, B] matches
            // [B, A].
            if (mAppWidgetProviderInfoList != null && list != null) {
                if (mAppWidgetProviderInfoList.size() != list.size()) {
                    return false;
                }
                if (!mAppWidgetProviderInfoList.containsAll(list)
                        || !list.containsAll(mAppWidgetProviderInfoList)) {
                    return false;
                }
            } else if (mAppWidgetProviderInfoList != null || list != null) {
                return false;
            }
            LauncherAppWidgetInfo homePageWidgetInfo = item.getHomePageWidgetInfo();
            if (mHomePageWidgetInfo != null && homePageWidgetInfo != null) {
                // Home page widgets are compared by their toString() text rather than by equals().
                String infoStr = mHomePageWidgetInfo.toString();
                String homeInfoStr = homePageWidgetInfo.toString();
                return infoStr.equals(homeInfoStr);
            } else if (mHomePageWidgetInfo != null || homePageWidgetInfo != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The fields are combined with the usual 31 multiplier; the provider list adds only its
        // size, so equal lists give equal hashes whatever their order.
        int result = mActivateTip ? 1 : 0;
        result = 31 * result + (mApplicationTitle == null ? 0 : mApplicationTitle.toString().hashCode());
        result = 31 * result + (mAppPkg == null ? 0 : mAppPkg.hashCode());
        // Folds the high 32 bits of the version into the low 32 bits.
        result = 31 * result + (int) (mVersion ^ (mVersion >>> 32));
        result = 31 * result + getCount();
        return result;
    }

    /**
     * The package set and provider list are new containers filled from the source, so adding or
     * removing entries on the copy leaves the original alone; the elements themselves, the bitmap
     * and the home page info are shared.
     */
    public static WidgetInfoWithApplicationTitle copy(WidgetInfoWithApplicationTitle info) {
        WidgetInfoWithApplicationTitle widgetInfo = new WidgetInfoWithApplicationTitle();
        widgetInfo.mComponentName = info.mComponentName;
        widgetInfo.mPackageName.addAll(info.mPackageName);
        widgetInfo.mClassName = info.mClassName;
        widgetInfo.mAppPkg = info.mAppPkg;
        widgetInfo.mApplicationTitle = info.mApplicationTitle;
        widgetInfo.mApplicationTitlePinyin = info.mApplicationTitlePinyin;
        widgetInfo.mAppWidgetProviderInfoList.addAll(info.mAppWidgetProviderInfoList);
        widgetInfo.mIcon = info.mIcon;
        widgetInfo.mHomePageWidgetInfo = info.mHomePageWidgetInfo;
        widgetInfo.isBuildIn = info.isBuildIn;
        widgetInfo.mDescription = info.mDescription;
        widgetInfo.mVersion = info.mVersion;
        widgetInfo.mDownloadTime = info.mDownloadTime;
        widgetInfo.mLevel = info.mLevel;
        widgetInfo.mActivateTip = info.mActivateTip;
        widgetInfo.mIsExposure = info.mIsExposure;
        widgetInfo.mIsExploreMore = info.mIsExploreMore;
        widgetInfo.mUrl = info.mUrl;
        widgetInfo.mGroupId = info.mGroupId;
        widgetInfo.mGroupKey = info.mGroupKey;

        return widgetInfo;
    }

    public Bitmap getWidgetInfoApplicationIcon() {
        Bitmap destBitmap = null;
        PackageManager packageManager = null;
        try {
            packageManager = SystemServices.getPackageManager();
            Drawable drawable = null;
            // Only the first provider is checked; its own icon is used when it is one of the two
            // AppWidgetUtils atomic components and declares a nonzero icon resource.
            if (((mAppWidgetProviderInfoList.get(0) != null && AppWidgetUtils.atomicAppWidget22
                    .equals(mAppWidgetProviderInfoList.get(0).provider))
                    || AppWidgetUtils.atomicAppWidget42.equals(mAppWidgetProviderInfoList.get(0).provider))
                    && mAppWidgetProviderInfoList.get(0).icon != 0) {
                drawable = packageManager.getDrawable(
                        mAppWidgetProviderInfoList.get(0).provider.getPackageName(),
                        mAppWidgetProviderInfoList.get(0).icon, null);
            }
            // This runs even when a provider icon was found, so a missing mAppPkg throws here and
            // the catch below drops to the home page fallback.
            ApplicationInfo info = packageManager.getApplicationInfo(
                    getAppPkg(),
                    PackageManager.GET_META_DATA);

            if (drawable == null) {
                //如果开关控件的icon包里没有图标，就使用跳转对应应用的图标
                drawable = info.loadIcon(packageManager);
            }
            // An exception anywhere above, such as an empty provider list or an unknown package,
            // is logged and leaves destBitmap null.
            destBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getContext(), drawable);
        } catch (Exception e) {
            Logger.e(TAG, "exception:", e);
        }

        // Second attempt uses the package of the home page widget's provider; a null home page
        // info throws inside this try and is logged.
        if (destBitmap == null) {
            try {
                String packageName = getHomePageWidgetInfo().getProviderInfo().provider.getPackageName();
                Drawable drawable;
                ApplicationInfo info1 = packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA);
                drawable = info1.loadIcon(packageManager);

                destBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getContext(), drawable);
            } catch (Exception e2) {
                Logger.e(TAG, "exception1:", e2);
            }

        }

        // Last fallback is the launcher's default_icon drawable, redrawn the same way as the other
        // icons.
        if (destBitmap == null) {
            Drawable db = LauncherApplication.getContext().getResources().getDrawable(R.drawable.default_icon, null);
            destBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getContext(), db);
        }
        return destBitmap;
    }
}
