/*
 * Builds an AppInfo from a PackageManager ApplicationInfo. It sets the title, a MAIN/LAUNCHER
 * intent, an icon bitmap and a shortcut permission. When isClone is true it then swaps in the
 * clone user handle, clone icon and clone title from CloneAppManager. The package name and a
 * pinyin form of the final title are kept in this class's own fields, and getPackageName returns
 * the stored field.
 */
package com.evmerel.launcher2.data.info;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.LauncherApplication;
import app.clone.CloneAppManager;
import launcher.shortcut.ShortcutAuthority;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import app.util3.PinyinUtils;
import com.evmerel.launcher2.util.graphics.BitmapUtils;
import log2.Logger;
import sysutil.SystemServices;

public class HideAppInfo extends AppInfo {
    public static final String TAG = HideAppInfo.class.getSimpleName();
    /**
     * Backs the overridden getPackageName; it stays null if the ApplicationInfo had no package
     * name.
     */
    private String mPackageName;
    private String mPinYin;

    public HideAppInfo(ApplicationInfo applicationInfo, boolean isClone) {
        super(false, isClone);
        createInfo(applicationInfo, isClone);
    }

    private void createInfo(ApplicationInfo applicationInfo, boolean isClone) {
        getItemViewAttribute().setTitle(applicationInfo.loadLabel(SystemServices.getPackageManager()));
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(270532608);
        // The intent names the package, and a specific class only when the ApplicationInfo gives
        // one.
        if (applicationInfo.packageName != null) {
            intent.setPackage(applicationInfo.packageName);
            if (applicationInfo.className != null) {
                intent.setClassName(applicationInfo.packageName, applicationInfo.className);
            }
        }
        getItemViewAttribute().setIntent(intent);
        getItemViewAttribute().setTitle(applicationInfo.loadLabel(SystemServices.getPackageManager()));
        Drawable loadIcon = applicationInfo.loadIcon(SystemServices.getPackageManager());
        // The icon bitmap is built from the drawable loaded from the package manager, keyed by
        // package and class.
        Bitmap bitmap = BitmapUtils.createIconBitmap(LauncherApplication.getContext(), applicationInfo.packageName, applicationInfo.className, loadIcon);
        Logger.d(TAG, "getIconDrawable drom cache , gexploreWorkspaceIcon.hideapp::entry.drawable:" + (loadIcon != null ? Integer.valueOf(loadIcon.getIntrinsicWidth()) : "null") + ":entry.drawable:" + (loadIcon != null ? Integer.valueOf(loadIcon.getIntrinsicHeight()) : "null") + ":entry.icon:" + (loadIcon != null ? Integer.valueOf(bitmap.getWidth()) : "null") + ":entry.icon:" + (loadIcon != null ? Integer.valueOf(bitmap.getHeight()) : "null"));
        getItemViewAttribute().setIconBitmap(bitmap, true);
        getItemViewAttribute().setShortcutPermission(ShortcutAuthority.getInstance().getPermission(applicationInfo.packageName));
        // For a clone, the intent gets clone extras. The icon and title set above are replaced by
        // the CloneAppManager versions. If there is no clone user handle, null is passed as the
        // user.
        if (isClone) {
            CloneAppManager.getInstance().putCloneExtras(intent);
            UserHandleCompat userHandle = CloneAppManager.getInstance().getCloneUserHandle();
            getItemViewAttribute().setUser(userHandle);
            PackageManager packageManager = SystemServices.getPackageManager();
            Bitmap cloneBitmap = CloneAppManager.getCloneAppIconFromPackageManager(LauncherApplication.getContext(), packageManager, applicationInfo.packageName, applicationInfo.className, loadIcon, userHandle != null ? userHandle.getUserHandle() : null);
            getItemViewAttribute().setIconBitmap(cloneBitmap, true);
            getItemViewAttribute().setTitle(CloneAppManager.getInstance().getCloneTitle((CharSequence) getItemViewAttribute().getTitle().toString()));
        }
        // Pinyin is computed last, so it reflects the clone title when one was applied.
        setPinYin(PinyinUtils.getPinYin(getItemViewAttribute().getTitle().toString()));
        setPackageName(applicationInfo.packageName);
    }

    @Override
    public String getPackageName() {
        return this.mPackageName;
    }

    public String getPinYin() {
        return this.mPinYin;
    }

    public void setPackageName(String str) {
        this.mPackageName = str;
    }

    public void setPinYin(String str) {
        this.mPinYin = str;
    }
}
