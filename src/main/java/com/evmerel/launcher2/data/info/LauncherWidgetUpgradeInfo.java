/*
 * Carries the display and download details of one widget update for the launcher. The only
 * constructor fills every field at once and converts the two raw sizes through
 * DataSizeUtil.convertSize. After construction, the setters overwrite single fields with no
 * checks. The size setters take an already converted double, so a raw value passed to them is
 * stored without conversion and its unit no longer matches the one set by the constructor.
 */
package com.evmerel.launcher2.data.info;

import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.util.DataSizeUtil;

/**
 * Upgrade info of a widget
 */
public class LauncherWidgetUpgradeInfo {
    private static final String TAG = "LauncherWidgetUpgradeInfo";
    // App名称
    private String mWidgetTitle = "";
    // 更新后版本号
    private int mWidgetNewVersionCode;
    // 当前版本号
    private String mWidgetCurVersionName;
    // 更新后版本名称
    private String mWidgetNewVersionName;
    //刷新时间
    private long mCheckWidgetTime;
    // 桌面小部件大小
    private double mWidgetSize;
    // 桌面小部件icon
    private Drawable mWidgetIcon;
    // app包名
    private String mAppPackageName;
    // 插件包名
    private String mWidgetPackageName;
    // 下载时获取的downloadSize
    private double mDownloadSize;
    // 下载地址
    private String mDownloadUrl;
    // 附件地址
    private String mAttachmentUrl;

    /**
     * Parameters are not in field order: plugPackageName becomes the widget package name,
     * downloadAddress the download URL and adInfoId the attachment URL. checkTime and the version
     * values are stored exactly as given.
     */
    public LauncherWidgetUpgradeInfo(Drawable widgetIcon, String widgetTitle,
            int widgetNewVersionCode, String widgetCurVersionName,
            String widgetNewVersionName, String appPackageName, String plugPackageName,
            long checkTime, String downloadAddress, String adInfoId, Integer plugDownSize,
            long plugSize) {
        mWidgetNewVersionCode = widgetNewVersionCode;
        mWidgetIcon = widgetIcon;
        mWidgetTitle = widgetTitle;
        mWidgetCurVersionName = widgetCurVersionName;
        mWidgetNewVersionName = widgetNewVersionName;
        mAppPackageName = appPackageName;
        mWidgetPackageName = plugPackageName;
        mCheckWidgetTime = checkTime;
        // app自定义下载地址
        mDownloadUrl = downloadAddress;
        // The adInfoId argument is kept as the attachment URL and read back by getAttachmentUrl.
        mAttachmentUrl = adInfoId;
        // download size in plug
        // plugDownSize is a boxed Integer and is unboxed here, so passing null throws
        // NullPointerException during construction. The value is widened to long before
        // conversion, so it is at most Integer.MAX_VALUE.
        mDownloadSize = DataSizeUtil.convertSize((long) plugDownSize.intValue());
        // plugSize is a primitive long, so unlike plugDownSize it cannot be null and is passed at
        // its full range. Both sizes go through the same converter, so getDownloadSize and
        // getWidgetSize share one unit.
        mWidgetSize = DataSizeUtil.convertSize(plugSize);
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public String getAttachmentUrl() {
        return mAttachmentUrl;
    }

    public long getCheckWidgetTime() {
        return mCheckWidgetTime;
    }

    public double getDownloadSize() {
        return mDownloadSize;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getWidgetCurVersionName() {
        return mWidgetCurVersionName;
    }

    public Drawable getWidgetIcon() {
        return mWidgetIcon;
    }

    public int getWidgetNewVersionCode() {
        return mWidgetNewVersionCode;
    }

    public String getWidgetNewVersionName() {
        return mWidgetNewVersionName;
    }

    public String getWidgetPackageName() {
        return mWidgetPackageName;
    }

    public double getWidgetSize() {
        return mWidgetSize;
    }

    public String getWidgetTitle() {
        return mWidgetTitle;
    }

    public void setAppPackageName(String packageName) {
        this.mAppPackageName = packageName;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.mAttachmentUrl = attachmentUrl;
    }

    public void setCheckWidgetTime(long checkWidgetTime) {
        this.mCheckWidgetTime = checkWidgetTime;
    }

    /**
     * Stores the value as is; unlike the constructor it does not call DataSizeUtil.convertSize, so
     * pass an already converted value to keep it comparable with getWidgetSize.
     */
    public void setDownloadSize(double downloadSize) {
        this.mDownloadSize = downloadSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }


    public void setWidgetCurVersionName(String widgetCurVersionName) {
        this.mWidgetCurVersionName = widgetCurVersionName;
    }

    public void setWidgetIcon(Drawable widgetIcon) {
        this.mWidgetIcon = widgetIcon;
    }

    public void setWidgetNewVersionCode(int widgetNewVersionCode) {
        this.mWidgetNewVersionCode = widgetNewVersionCode;
    }

    public void setWidgetNewVersionName(String widgetNewVersionName) {
        this.mWidgetNewVersionName = widgetNewVersionName;
    }

    public void setWidgetPackageName(String widgetPackageName) {
        this.mWidgetPackageName = widgetPackageName;
    }

    /**
     * Same as setDownloadSize: no conversion, the double is stored unchanged.
     */
    public void setWidgetSize(double widgetSize) {
        this.mWidgetSize = widgetSize;
    }

    public void setWidgetTitle(String widgetTitle) {
        this.mWidgetTitle = widgetTitle;
    }
}
