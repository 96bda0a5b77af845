/*
 * Installs an upgrade APK by relaying the request through a short-lived activity.
 * startInstallActivity puts the APK path into an intent extra and starts this activity. onCreate
 * reads the path back, passes it to AppVersionUtils.installApk, and then finishes.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.install.apk.version.AppVersionUtils;
import com.vivo.upgradelibrary.common.log.LogUtils;

/**
 * 透明Activity，用于处理升级安装包路径。
 */
public class TransparentActivity extends Activity {

    /**
     * Returns false if the context is null, the path is empty, or startActivity throws. True only
     * means the start request was accepted, not that the install ran.
     */
    public static boolean startInstallActivity(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            LogUtils.log("TransparentActivity", "startInstallActivity param null,return!");
            return false;
        }
        Intent intent = new Intent(context, TransparentActivity.class);
        // Needed because the caller's context may not be an Activity, and Android requires a new
        // task to start an activity from any other context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("upgrade_apk_path", apkPath);
        try {
            context.startActivity(intent);
            LogUtils.log("TransparentActivity", "startInstallActivity success ,return true");
            return true;
        } catch (Exception e) {
            LogUtils.logError("TransparentActivity", "error", e);
        }
        LogUtils.log("TransparentActivity", "startInstallActivity failed ,return false");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("TransparentActivity", "onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            String upgradeApkPath = "";
            try {
                // If reading the extra throws, the path stays empty and the install step below is
                // skipped.
                upgradeApkPath = intent.getStringExtra("upgrade_apk_path");
            } catch (Exception e) {
                LogUtils.logError("TransparentActivity", "intent error ", e);
            }
            if (!TextUtils.isEmpty(upgradeApkPath)) {
                AppVersionUtils.installApk(this, upgradeApkPath);
            }
            // Finishes whether or not an install was started. A null intent leaves the activity
            // open.
            finish();
        }
    }
}
