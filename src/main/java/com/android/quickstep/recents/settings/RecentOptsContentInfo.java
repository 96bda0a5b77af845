/*
 * Describes one app in the recents options list: package, uid, display label, the label's pinyin,
 * icon and dual-app flag. setAppInfo fills these from an ActivityInfo, reading the label from
 * AppLabelCache and loading it from PackageManager only on a miss. Identity is package plus uid,
 * so entries for the same package with different uids are unequal.
 */
package com.android.quickstep.recents.settings;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.text.Collator;
import java.util.Objects;

import app.util3.AlphabetUtils;

/**
 * 应用信息类
 */
public class RecentOptsContentInfo {
    private String mPinYin = null;
    private Bitmap mAppIcon = null;
    private String mAppLabel = null;
    private String mAppPkg = null;
    private int mUid;
    private boolean mIsDual = false;
    private ActivityInfo mActivityInfo = null;

    /**
     * Trims the string, then removes the first character while the whole string still collates
     * before "0" under the default Collator. The result is the first suffix that sorts at or after
     * "0", or empty.
     */
    private String getCleanString(String data) {
        data = data.trim();
        while (data != null && data.length() > 0 && Collator.getInstance().compare(data, "0") < 0) {
            data = data.substring(1);
        }
        return data;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RecentOptsContentInfo info = (RecentOptsContentInfo) object;
        // Label, icon and pinyin are ignored here; hashCode uses the same two fields so the two
        // stay consistent.
        return mUid == info.mUid && Objects.equals(mAppPkg, info.mAppPkg);
    }

    public ActivityInfo getActivityInfo() {
        return mActivityInfo;
    }

    public Bitmap getAppIcon() {
        return mAppIcon;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public String getAppPkg() {
        return mAppPkg;
    }

    public String getPinYin() {
        return mPinYin;
    }

    public int getUid() {
        return mUid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAppPkg, mUid);
    }

    public boolean isDual() {
        return mIsDual;
    }

    /**
     * Only the icon is dropped; the label, package and uid stay usable.
     */
    public void releaseResouce() {
        mAppIcon = null;
    }

    public void setAppInfo(ActivityInfo activityInfo, boolean isDual, PackageManager pm,
            UserHandle userHandle) {
        mActivityInfo = activityInfo;
        mAppPkg = activityInfo.packageName;
        mUid = activityInfo.applicationInfo.uid;
        // The shared cache holds the cleaned base label. The dual badge is added afterwards, so
        // the badged form is never stored in it.
        mAppLabel = AppLabelCache.getInstance().getAppLabel(mAppPkg);
        if (mAppLabel == null) {
            mAppLabel = getCleanString(activityInfo.applicationInfo.loadLabel(pm).toString());
            AppLabelCache.getInstance().addAppLabel(mAppPkg, mAppLabel);
        }
        if (isDual) {
            mAppLabel = pm.getUserBadgedLabel(mAppLabel, userHandle).toString();
        }
        // Pinyin comes from the final label, badge included for dual apps.
        mPinYin = AlphabetUtils.getPinYin(mAppLabel);
        mIsDual = isDual;
    }
}
