package com.vivo.upgradelibrary.common.install.apk.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.core.install.impl.SilentInstaller;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.ApkSignatureUtils;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.upmode.appdialog.TransparentActivity;

import java.io.File;

/**
 * Version lookups of installed packages and the hand-over of a downloaded apk to an installer.
 */
public final class AppVersionUtils {
    private static final String TAG = "AppVersionUtils";

    private AppVersionUtils() {
    }

    /**
     * The host app's own version code, -1 when it cannot be read.
     */
    public static long getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .getLongVersionCode();
        } catch (Exception e) {
            LogUtils.error(TAG, "getLocalVersionCode error " + e);
            return -1;
        }
    }

    /**
     * Version code of an installed package, -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return (int) context.getPackageManager().getPackageInfo(packageName, 0)
                    .getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, packageName + " not installed");
        } catch (Exception e) {
            LogUtils.error(TAG, "getVersionCode error " + e);
        }
        return -1;
    }

    /**
     * Installs a verified download. Only an apk of this package, signed like it and of a higher
     * version is installed; a system uid installs silently, any other caller opens the system
     * installer.
     */
    public static boolean install(Context context, String apkPath, boolean autoInstall,
            boolean supportsSilent) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        if (!ApkSignatureUtils.isApkSafe(context, apkPath)) {
            LogUtils.info(TAG, "install refused, apk not safe: " + apkPath);
            return false;
        }
        if (supportsSilent) {
            return SilentInstaller.install(context, apkPath, context.getPackageName(), autoInstall)
                    == SilentInstaller.RESULT_SUCCESS;
        }
        return TransparentActivity.startInstallActivity(context, apkPath);
    }

    /**
     * Opens the system package installer on the apk. The file uri needs the StrictMode file-uri
     * check turned off.
     */
    public static boolean installApk(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            LogUtils.info(TAG, "installApk file not exists: " + apkPath);
            return false;
        }
        DeviceRegionUtils.disableFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.error(TAG, "installApk error ", e);
            return false;
        }
    }
}
