package com.android.launcher3.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.URISyntaxException;

import app.launcher.debug.DataItem;

/**
 * Package manager queries used while the launcher loads its items, chiefly for safe mode, where
 * only items of non-system apps are flagged.
 */
public class PackageManagerHelper {

    private static final String TAG = "PackageManagerHelper";

    private final Context mContext;
    private final PackageManager mPm;

    public PackageManagerHelper(Context context) {
        mContext = context;
        mPm = context.getPackageManager();
    }

    /**
     * Whether the device was started in safe mode.
     */
    public boolean isSafeMode() {
        return mPm.isSafeMode();
    }

    /**
     * The package info of the app that holds the given widget provider, or null when it is not
     * installed.
     */
    public PackageInfo getPackageInfoForWidget(ComponentName provider) {
        // A null provider returns null without logging.
        if (provider == null) {
            return null;
        }
        try {
            // Flags 0 ask for basic package info only; this is used just to test whether the
            // package is installed.
            return mPm.getPackageInfo(provider.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "getPackageInfoForWidget, not installed: " + provider);
            return null;
        }
    }

    /**
     * Whether the package is a system app (updated system apps count as system).
     */
    public boolean isSystemApp(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }
        // Either flag counts, so a system app that has been updated is still a system app.
        return (packageInfo.applicationInfo.flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Parses an intent saved in the launcher's database; null when the text is no intent.
     */
    public Intent parseIntent(String intentUri) {
        // Null or empty text gives null without logging.
        if (TextUtils.isEmpty(intentUri)) {
            return null;
        }
        try {
            // Flags 0 read the text as an intent: URI.
            return Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
            LogUtils.w(TAG, "parseIntent, bad intent: " + intentUri);
            return null;
        }
    }

    /**
     * Whether the database item's intent names an installed app that is not a system app.
     */
    public boolean isValidNonSystemApp(DataItem item) {
        if (item == null) {
            return false;
        }
        // A null item, missing or unparsable intent, unknown package or system app all give false.
        return isValidNonSystemAppShortcut(parseIntent(item.getIntent()));
    }

    /**
     * Whether the intent's package is installed and is not a system app.
     */
    public boolean isValidNonSystemAppShortcut(Intent intent) {
        String packageName = getPackageName(intent);
        if (packageName == null) {
            return false;
        }
        try {
            PackageInfo info = mPm.getPackageInfo(packageName, 0);
            return !isSystemApp(info);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not valid.
            return false;
        }
    }

    /**
     * The component's package wins over the intent's own package. When neither is set, the result
     * is null.
     */
    private static String getPackageName(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return cn.getPackageName();
        }
        return intent.getPackage();
    }
}
