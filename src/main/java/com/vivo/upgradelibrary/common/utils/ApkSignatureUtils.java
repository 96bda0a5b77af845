/*
 * Decides whether a downloaded apk may replace the running app: the archive must carry the same
 * package name, a strictly higher version code and matching signers. isApkSafe reads the archive
 * and the installed package through PackageManager and hands both signing records to
 * hasSameSigners. Any failure, including an exception, yields false.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.install.apk.version.AppVersionUtils;
import com.vivo.upgradelibrary.common.log.LogUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 文件安全处理
 */
public final class ApkSignatureUtils {
    /**
     * 验证本地的更新包是否安全：包名与当前应用一致、签名一致且版本号更高
     */
    public static boolean isApkSafe(Context context, String apkFilePath) {
        if (null == context) {
            return false;
        }
        PackageInfo localPackageInfo = null;
        try {
            localPackageInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (localPackageInfo == null) {
                LogUtils.info("ApkSignatureUtils", "isApkSafe error : localPackageInfo is null !!");
                return false;
            }
            // Strict comparison: with installed version 120, an archive at 121 passes and one at
            // 120 fails.
            long versionCode = localPackageInfo.getLongVersionCode();
            String packageName = localPackageInfo.packageName;
            String realPackageName = context.getPackageName();
            long currentVersionCode = AppVersionUtils.getLocalVersionCode(context);
            if (TextUtils.isEmpty(realPackageName)) {
                return false;
            }
            //包名一致、签名一致且版本更高
            if (realPackageName.equals(packageName) && versionCode > currentVersionCode
                    && hasSameSigners(context, localPackageInfo)) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.error("ApkSignatureUtils", "isApkSafe", e);
        }
        return false;
    }

    private static boolean hasSameSigners(Context context, PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException {
        PackageInfo installedInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNING_CERTIFICATES);
        SigningInfo installed = installedInfo.signingInfo;
        SigningInfo archive = archiveInfo.signingInfo;
        // Missing signing data on either side fails the check.
        if (installed == null || archive == null) {
            return false;
        }
        Signature[] installedSigners = installed.getApkContentsSigners();
        if (installedSigners == null || installedSigners.length == 0) {
            return false;
        }
        // For multi-signer archives both signer sets must be equal, with order ignored and
        // duplicates collapsed in the sets.
        if (archive.hasMultipleSigners()) {
            Signature[] archiveSigners = archive.getApkContentsSigners();
            return archiveSigners != null && new HashSet<>(Arrays.asList(archiveSigners))
                    .equals(new HashSet<>(Arrays.asList(installedSigners)));
        }
        // A single-signer archive passes when the installed app has exactly one signer and that
        // signer appears in the archive's certificate history, which lets a rotated key still
        // match.
        Signature[] history = archive.getSigningCertificateHistory();
        return installedSigners.length == 1 && history != null
                && Arrays.asList(history).contains(installedSigners[0]);
    }
}
