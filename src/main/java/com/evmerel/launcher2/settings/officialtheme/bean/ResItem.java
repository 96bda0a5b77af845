/*
 * Describes one resource entry as a mutable record. Most fields are public and are read or written
 * directly, and a few private ones have accessors. A Gson annotation sends mExtra through a custom
 * adapter. toLongString turns almost every field into one line of text.
 */
package com.evmerel.launcher2.settings.officialtheme.bean;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util3.GsonUtils;

public class ResItem {
    /**
     * One shared instance built with default values. Its fields are public and can be changed, so
     * any change made through it is seen by every holder of this reference.
     */
    public static final ResItem EMPTY_ITEM = new ResItem();

    /**
     * Gson converts this field through the adapter class named here instead of its built-in string
     * handling.
     */
    @JsonAdapter(GsonUtils.StringTypeToken.class)
    public String mExtra;
    public String mFileSize;
    public long mShelfTime;
    public String mServiceName;

    public ArrayList<String> mPreviewList;

    private int mDownloadingStatusCode;

    /**
     * Starts at 1 rather than the int default of 0, so a new item, EMPTY_ITEM included, shows
     * downloadState=1.
     */
    private int mDownloadState = 1; //默认下载状态
    public long mDownloadTime;
    public String mDownloadUrl; //下载链接
    public int mEdition = 0; //版本号
    public String mFilePath;//本地存储路径
    public String mName;//主题名称
    public int mProgress = 0;//下载进度

    public String mResId; //主题id
    public String mThumbPath;//本地缩略图路径
    /**
     * Starts at -1, so a value of 0 here is different from "never set".
     */
    public int mCategory = -1;//分类
    public String mPackageId;//资源包id
    public boolean mBookingDownload = false;//预约状态
    public boolean mIsInnerRes = false;//是否来自联网或者内置
    public int mBehaviorType = 0;
    /**
     * Also starts at -1 instead of 0.
     */
    public int mInnerId = -1; //内置资源id
    public String mPackageName;//包名
    private boolean mLiveApplyLock = false;
    private boolean mHasNewEdition;//是否有新版本
    private String backgroundColor;
    public String mExtraThumbnail;

    /**
     * Created as soon as the object is built, so a newly constructed item returns an empty list
     * rather than null.
     */
    private List<ResItem> mRelatedResItems = new ArrayList<>();

    /**
     * Returns the stored list itself, so items a caller adds or removes change this ResItem.
     */
    public List<ResItem> getRelatedResItems() {
        return mRelatedResItems;
    }

    public boolean isLiveApplyLock() {
        return mLiveApplyLock;
    }

    public void setLiveApplyLock(boolean liveApplyLock) {
        this.mLiveApplyLock = liveApplyLock;
    }

    /**
     * Covers every field except the related-items list. Null strings print as 'null', and a null
     * preview list prints as null.
     */
    public String toLongString() {
        return "ResItem{" +
                "extra='" + mExtra + '\'' +
                ", previewList=" + mPreviewList +
                ", downloadState=" + mDownloadState +
                ", downloadUrl='" + mDownloadUrl + '\'' +
                ", edition=" + mEdition +
                ", filePath='" + mFilePath + '\'' +
                ", fileSize='" + mFileSize + '\'' +
                ", name='" + mName + '\'' +
                ", progress=" + mProgress +
                ", resId='" + mResId + '\'' +
                ", thumbPath='" + mThumbPath + '\'' +
                ", category=" + mCategory +
                ", packageId='" + mPackageId + '\'' +
                ", bookingDownload=" + mBookingDownload +
                ", mIsInnerRes=" + mIsInnerRes +
                ", behaviortype=" + mBehaviorType +
                ", innerId=" + mInnerId +
                ", shelfTime=" + mShelfTime +
                ", packageName='" + mPackageName + '\'' +
                ", serviceName='" + mServiceName + '\'' +
                ", downloadTime=" + mDownloadTime +
                ", hasNewEdition=" + mHasNewEdition +
                ", downloadingStatusCode=" + mDownloadingStatusCode +
                ", liveApplyLock=" + mLiveApplyLock+
                ", backgroundColor='" + backgroundColor + '\'' +
                ", extraThumbnail='" + mExtraThumbnail + '\'' +
                '}';
    }
}
