/*
 * Moves the recents privacy settings and the list of self-privacy packages between devices through
 * the easy-transfer data chunk interface. In mode 4, onInit reads the two flags from the
 * privacy_settings preferences and the package list from WhiteListHelper, and a single following
 * onRead packs them into one byte array. In mode 5, onInit keeps the context, and onWrite unpacks
 * such an array and stores the flags. It then drops packages that have no launcher activity on
 * this device and saves the rest. onBackup and onRestore only report start and finish.
 */
package com.android.quickstep.easytransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BlurBackupRestoreDataChunk extends DataBackupRestore {
    private static final String TAG = "BlurBackupRestoreDataChunk";

    private int mMode;
    private Context mContext;
    private boolean mIsPrivacySettingOn = true;
    private boolean mIsDynamicSettingOn = true;
    /**
     * Filled only in mode 4; while it is null, onRead returns -1.
     */
    private List<String> mSelfPrivacyList;
    /**
     * Set by mode 4 of onInit and cleared by onRead, so each such init allows only one successful
     * read.
     */
    private boolean mReaded;

    private static final byte ON = (byte) 1;
    private static final byte OFF = (byte) 0;
    /**
     * Third byte that marks the newer layout; onWrite treats any other value there as the older
     * layout, which has just two flag bytes.
     */
    private static final byte RECENT_APP_HIDE_NEW_STYLE_FLAG = (byte) 2;
    
    @Override
    public String getInfo(int flags) {
        return "";
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        LogUtils.d(TAG, "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        // Start and finish are reported back to back with 0 and no work in between.
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onClose() {
        LogUtils.d(TAG, "onClose");
        super.onClose();
    }

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils.d(TAG, "onInit() called with: mode = [" + mode + "]");
        mMode = mode;
        switch (mode) {
            // Modes 0 to 3 are accepted with no setup; any mode outside 0 to 5 makes onInit return
            // false.
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                LogUtils.d(TAG, "onInit======DataBackupRestore.MODE_GET_DAT");
                if (context == null) {
                    LogUtils.e(TAG, "context == null");
                    return false;
                }
                // Both flags default to on when their keys were never stored.
                SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_settings", 0);
                mIsPrivacySettingOn = sharedPreferences.getBoolean("recent_privacy_setting", true);
                mIsDynamicSettingOn = sharedPreferences.getBoolean("recent_dynamic_privacy_setting", true);
                LogUtils.d(TAG, "isPrivacySettingOn " + mIsPrivacySettingOn + ";isDynamicSettingOn " + mIsDynamicSettingOn);
                WhiteListHelper instance = WhiteListHelper.getInstance(context);
                mSelfPrivacyList = instance.getSelfPrivacyPkgnamesFromSharedPrefs();
                int listSize = mSelfPrivacyList.size();
                for (int i=0; i<listSize; i++) {
                    LogUtils.d(TAG, mSelfPrivacyList.get(i));
                }
                mReaded = true;
                break;
            case 5:
                // Only mode 5 stores the context; without it, onWrite logs and returns early.
                mContext = context;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public int onRead(byte[] bytes) {
        int totalLength = 0;
        LogUtils.d(TAG, "onRead");
        if (!mReaded) {
            return -1;
        }
        if (mSelfPrivacyList == null) {
            LogUtils.e(TAG, "onRead() mSelfPrivacyList == null");
            return -1;
        }
        // Layout: [privacy flag][dynamic flag][new style flag][package list string]
        byte[] string = mSelfPrivacyList.toString().getBytes(StandardCharsets.UTF_8);
        // Example: a two-package list whose text is "[a, b]" gives 6 string bytes, so total is 9
        // bytes: two flags, the marker, then the text.
        byte[] total = new byte[2 + 1 + string.length];
        total[0] = mIsPrivacySettingOn ? ON : OFF;
        total[1] = mIsDynamicSettingOn ? ON : OFF;
        if (total.length > 2) {
            total[2] = RECENT_APP_HIDE_NEW_STYLE_FLAG;
            LogUtils.d(TAG, " total[2] = " + total[2]);
        }
        System.arraycopy(string, 0, total, 2 + 1, string.length);
        InputStream source = new ByteArrayInputStream(total);
        try {
            // read copies at most bytes.length bytes, so with a 5-byte buffer only the first 5 of
            // those 9 reach the caller, and the return value is that count.
            int length = source.read(bytes);
            totalLength += length;
        } catch (IOException e) {
            LogUtils.e(TAG, "SDK read from module failed:" + e);
        }
        // Clearing the flag makes any further onRead return -1 until mode 4 of onInit runs again.
        mReaded = false;
        LogUtils.d(TAG, "onRead: length = " + totalLength);
        return totalLength;
    }

    @Override
    public void onReadFinish(int total) {
        super.onReadFinish(total);
        LogUtils.d(TAG, "onReadFinish() called with: code = [" + total + "]");
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        LogUtils.d(TAG, "onRestore() called with: progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        LogUtils.d(TAG, "onWrite() called with: bytes = [" + bytes + "], off = [" + off + "], len = [" + len + "]");
        if (mContext == null) {
            LogUtils.e(TAG, "onWrite  mContext == null");
            return;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("privacy_settings", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        ByteArrayOutputStream destination = new ByteArrayOutputStream();
        try {
            // Only the off and len slice of the bytes array is written.
            destination.write(bytes, off, len);
            destination.flush();
            byte[] tmpBytes = destination.toByteArray();
            // Fewer than two bytes cannot hold both flags, so nothing is stored.
            if (tmpBytes.length < 2) {
                LogUtils.e(TAG, "onWrite =====  tmpBytes.length < 2 字节数组小于2");
                return;
            }
            boolean privacySetting = tmpBytes[0] == ON;
            boolean dynamicPrivacySetting = tmpBytes[1] == ON;
            int total = 2;
            if (tmpBytes.length > 2) {
                // Without the marker, byte 2 is the first byte of the list text. In that older
                // layout, privacy off with dynamic on is stored as both off.
                boolean isNewVersion = tmpBytes[2] == RECENT_APP_HIDE_NEW_STYLE_FLAG;
                if (!isNewVersion && !privacySetting && dynamicPrivacySetting) {
                    dynamicPrivacySetting = false;
                }
                if (isNewVersion) {
                    // Example: the new layout 1, 0, 2 followed by "[a]" gives privacy on and
                    // dynamic off, with the text starting at index 3. The old layout 0, 1 followed
                    // by "[a]" gives both off, with the text starting at index 2.
                    total = 2 + 1;
                }
                LogUtils.d(TAG, "onWrite tmpBytes[2] = " + tmpBytes[2] + ", privacySetting = " + privacySetting + ", dynamicPrivacySetting = " + dynamicPrivacySetting);
            }
            // The flags are saved before the list is parsed, so they stay stored even if the list
            // turns out empty or parsing throws.
            edit.putBoolean("recent_privacy_setting", privacySetting);
            edit.putBoolean("recent_dynamic_privacy_setting", dynamicPrivacySetting);
            edit.apply();
            String string = new String(tmpBytes, total, tmpBytes.length - total, StandardCharsets.UTF_8);
            // "[]" has only two characters, so an empty list stops here without passing any list
            // to WhiteListHelper.
            if (string.length() < 3) {
                LogUtils.e(TAG, "onWrite =====  total.length() < 3 字符串数组为空");
                return;
            }
            // Strip the surrounding brackets of the list string
            string = string.substring(1, string.length() - 1);
            LogUtils.d(TAG, "onWrite ========self privacy app list" + string);
            PackageManager packageManager = mContext.getPackageManager();

            final Intent mainIntent = new Intent("android.intent.action.MAIN",
                    null);
            // Only packages with a launcher activity count as installed, so apps without one are
            // dropped from the restored list.
            mainIntent.addCategory("android.intent.category.LAUNCHER");

            List<ResolveInfo> results = packageManager.queryIntentActivities(
                    mainIntent, 0);

            HashSet<String> installedAppPackageNames = new HashSet<String>();
            for (ResolveInfo info : results) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo == null) {
                    continue;
                }
                String packageName = activityInfo.packageName;
                if (packageName == null) {
                    continue;
                }

                installedAppPackageNames.add(packageName);
            }

            List<String> selfPrivacyAppList = new ArrayList<String>();

            // The text is split on the comma and space between list items; a name with no exact
            // match in the installed set is skipped.
            String[] selfPrivacyApps = string.split(", ");
            for (String selfApp : selfPrivacyApps) {
                if (installedAppPackageNames.contains(selfApp)) {
                    selfPrivacyAppList.add(selfApp);
                }
            }

            WhiteListHelper instance = WhiteListHelper.getInstance(mContext);
            // The filtered list may be empty when none of the transferred packages are installed
            // here.
            instance.saveSelfPrivacyPkgnames(selfPrivacyAppList);
        } catch (Exception e) {
            // Any exception, including one from the package query, is only logged.
            LogUtils.e(TAG, "SDK write to module failed:" + e);
        }
    }

    @Override
    public void onWriteFinish(int total) {
        super.onWriteFinish(total);
        LogUtils.d(TAG, "onWriteFinish() called with: code = [" + total + "]");
    }

    @Override
    public boolean setInfo(int flags, String location) {
        return true;
    }
}
