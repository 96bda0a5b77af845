/*
 * Describes an APK file on disk by reading its label and icon straight from the archive. The
 * constructor stores the path, package name and PackageInfo. Only when that PackageInfo is
 * non-null does it copy versionName and run loadDetails. loadDetails checks whether the package is
 * already installed and parses the archive with the system PackageManager. It then opens the
 * file's own resources through a separate AssetManager and fills label and icon from the archive's
 * ApplicationInfo. The getters return the fields as loadDetails left them, and setInstalled lets
 * callers override the installed flag afterwards.
 */
package com.evmerel.launcher2.data.info;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;

import app.util3.CopyableBitmapDrawable;
import compat.reflection.IconRedrawReflection;
import log2.Logger;
import sysutil.SystemServices;

public class PackageFileInfo {
    public Drawable icon;
    /**
     * Starts empty rather than null, and stays empty if loadDetails returns early or the archive
     * cannot be read.
     */
    public String label = "";
    public String filePath;
    public String packageName;
    public String versionName;
    public PackageInfo packageInfo;

    /**
     * Set true by loadDetails only when the package is found among installed apps; a failed lookup
     * leaves the current value as it is.
     */
    public boolean installed = false;

    public PackageFileInfo(String filePath, String packageName, PackageInfo packageInfo) {
        this.filePath = filePath;
        this.packageName = packageName;
        this.packageInfo = packageInfo;
        // Without a PackageInfo nothing is loaded: versionName stays null, label stays empty and
        // icon stays null.
        if (packageInfo != null) {
            this.versionName = packageInfo.versionName;
            loadDetails();
        }
    }

    public final void loadDetails() {
        String appLabel = "";
        PackageManager pm = SystemServices.getPackageManager2();
        // A missing PackageManager ends loading before any lookup, so installed, label and icon
        // keep their current values.
        if (pm == null)  {
            return;
        }
        try {
            // Used only as an existence test: the result is discarded, and reaching the next line
            // means the package is installed. NameNotFoundException is logged and treated as not
            // installed.
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("PackageFileInfo", "", e);
        }
        PackageInfo packageArchiveInfo = null;
        try {
            // Parses the archive itself, apart from the install check. Any failure is logged and
            // leaves packageArchiveInfo null, which skips label and icon loading below while the
            // AssetManager is still closed in the finally block.
            packageArchiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            Logger.errorWithThrowable("PackageFileInfo", "getApplicationDetail mFilePath:" + filePath, e);
        }
        final Resources resources = LauncherApplication.getInstance().getResources();
        // A dedicated AssetManager pointed at the APK lets the archive's own string and drawable
        // resource ids be resolved. The app's display metrics and configuration are reused, so
        // texts and drawables follow the current screen and locale.
        AssetManager assetManager = new AssetManager();
        assetManager.addAssetPath(filePath);
        Resources res = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
        try {
            if (packageArchiveInfo != null) {
                try {
                    final ApplicationInfo appInfo = packageArchiveInfo.applicationInfo;
                    if (appInfo != null) {
                        // Label fallback order is the localized labelRes string, then
                        // nonLocalizedLabel, then the package name; e.g. labelRes 0 with
                        // nonLocalizedLabel null yields the package name.
                        if (appInfo.labelRes != 0) {
                            appLabel = res.getText(appInfo.labelRes).toString();
                        }
                        if (TextUtils.isEmpty(appLabel)) {
                            if (appInfo.nonLocalizedLabel != null) {
                                appLabel = appInfo.nonLocalizedLabel.toString();
                            } else {
                                appLabel = appInfo.packageName;
                            }
                        }
                        label = appLabel;
                        if (appInfo.icon != 0) {
                            final Drawable oldIcon = res.getDrawable(appInfo.icon);
                            if (oldIcon != null) {
                                // The archive drawable is redrawn into a bitmap. The bitmap is
                                // then wrapped with the app's own resources, not res, so the icon
                                // does not depend on res once the AssetManager is closed.
                                final Bitmap bitmap = IconRedrawReflection.createIconBitmap(
                                        LauncherApplication.getInstance(), null, null, oldIcon, true);
                                if (bitmap != null) {
                                    icon = new CopyableBitmapDrawable(resources, bitmap);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the label or icon is logged, and values already
                    // assigned, such as label, are kept.
                    Logger.errorWithThrowable("PackageFileInfo", "getApplicationName exception ", e);
                }
            }
        } finally {
            // Runs on every path once the archive resources are set up, including when
            // packageArchiveInfo is null or reading throws.
            assetManager.close();
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
