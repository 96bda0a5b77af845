/*
 * Describes one app shown in the recents settings list: its ActivityInfo, package, uid, label,
 * icon and whether it is the dual copy. setAppInfo fills these in, taking the label from
 * AppLabelCache when one is present and otherwise loading it, stripping leading characters and
 * caching it. The cache is emptied first whenever the locale tag differs from the stored one.
 * Equality and hashing use only label and package.
 */
package com.android.quickstep.vivo.recents.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.text.Collator;
import java.util.Objects;

public class RecentOptsContentInfo {
    private Bitmap mAppIcon = null;
    private String mAppLabel = null;
    private String mAppPkg = null;
    private int mUid;
    private boolean mIsDual = false;
    private ActivityInfo mActivityInfo = null;

    // Drops leading characters that collate before "0"
    private String getCleanString(String string) {
        String string2;
        // Trims once, then drops the first character while the rest collates below "0", stopping
        // at the first string that does not or at the empty string; a label made only of such
        // characters comes back as "".
        for (string2 = string.trim(); string2 != null && string2.length() > 0 && Collator.getInstance().compare(string2, "0") < 0; string2 = string2.substring(1)) {
        }
        return string2;
    }

    /**
     * Uid, icon and the dual flag are ignored, so a dual entry differs from the plain one only
     * through its badged label.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        RecentOptsContentInfo recentOptsContentInfo = (RecentOptsContentInfo)object;
        return Objects.equals(this.mAppLabel, recentOptsContentInfo.mAppLabel) && Objects.equals(this.mAppPkg, recentOptsContentInfo.mAppPkg);
    }

    public ActivityInfo getActivityInfo() {
        return this.mActivityInfo;
    }

    public Bitmap getAppIcon() {
        return this.mAppIcon;
    }

    public String getAppLabel() {
        return this.mAppLabel;
    }

    public String getAppPkg() {
        return this.mAppPkg;
    }

    public int getUid() {
        return this.mUid;
    }

    public int hashCode() {
        return Objects.hash(this.mAppLabel, this.mAppPkg);
    }

    public boolean isDual() {
        return this.mIsDual;
    }

    public void releaseResouce() {
        this.mAppIcon = null;
    }

    public void setAppInfo(Context context, ActivityInfo activityInfo, boolean bl, PackageManager packageManager, UserHandle userHandle) {
        this.mActivityInfo = activityInfo;
        this.mAppPkg = activityInfo.packageName;
        this.mUid = activityInfo.applicationInfo.uid;
        String string = context.getResources().getConfiguration().locale.toLanguageTag();
        if (string != AppLabelCache.getInstance().getLanguageTag()) {
            AppLabelCache.getInstance().setLanguageTag(string);
            AppLabelCache.getInstance().removeAllAppLabels();
        }
        // The cache is keyed by package alone, so a dual entry and the main one share the same
        // unbadged label.
        this.mAppLabel = AppLabelCache.getInstance().getAppLabel(this.mAppPkg);
        if (this.mAppLabel == null) {
            this.mAppLabel = this.getCleanString(activityInfo.loadLabel(packageManager).toString());
            AppLabelCache.getInstance().addAppLabel(this.mAppPkg, this.mAppLabel);
        }
        // The user badge is applied after caching, so the cache keeps the plain label and only
        // this entry gets the badged text.
        if (bl) {
            CharSequence charSequence = packageManager.getUserBadgedLabel(this.mAppLabel, userHandle);
            this.mAppLabel = charSequence.toString();
        }
        this.mIsDual = bl;
    }
}
