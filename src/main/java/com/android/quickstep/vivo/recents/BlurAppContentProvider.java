/*
 * Serves a read-only snapshot of WhiteListHelper's blur and privacy state as rows of (packageName,
 * type), and turns any update into an immediate change notification. Each path constant selects
 * one switch or list, and /all_info returns all of them in one cursor. The type column holds
 * BlurAppChangedUtils codes, so a reader can tell which source each row came from. Insert, delete
 * and getType store nothing; they echo the URI or return 0.
 */
package com.android.quickstep.vivo.recents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.launcher3.util.LogUtils;

public class BlurAppContentProvider extends ContentProvider {
    private static final String TAG = "BlurAppContentProvider";
    public static final String BLUR_APP_URI_PREFIX = "content://com.evmerel.launcher2.recents.blurapp";
    public static final String RECENTS_BLUR_APP = "/recents_blur_app";
    public static final String PRIVACY_SETTING_SWITCH = "/privacy_setting_switch";
    public static final String DYNAMIC_SETTING_SWITCH = "/dynamic_setting_switch";
    public static final String CLOSED_RECENTS_BLUR_APP = "/closed_recents_blur_app";
    public static final String DYNAMIC_PRIVACY_APP = "/dynamic_privacy_app";
    public static final String SOFTWARE_LOCK_APP = "/software_lock_app";
    public static final String ALL_INFO = "/all_info";
    /**
     * 指示需要立即notify
     */
    private static final int NOTIFY_NO_DELAY = 1 << 15;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return uri.toString();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Neither column is typed. Switch rows put a boolean into packageName, and list rows put a
        // package name there.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"packageName", "type"});
        final String path = uri.getPath();
        LogUtils.d(TAG, "call query" + path);
        WhiteListHelper helper = WhiteListHelper.getInstance(getContext());
        // Settings are refreshed only for paths that return a switch row. List-only queries read
        // whatever WhiteListHelper holds at that moment.
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)
                || PRIVACY_SETTING_SWITCH.equals(path)) {
            helper.updateRecentsSettings();
        }
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)) {
            // Example: a query on /dynamic_setting_switch refreshes settings and returns one row,
            // (current switch value, 103).
            matrixCursor.addRow(new Object[]{helper.getIsDynamicSettingOn(), BlurAppChangedUtils.DYNAMIC_SETTING_SWITCH});
        }
        if (ALL_INFO.equals(path) || PRIVACY_SETTING_SWITCH.equals(path)) {
            matrixCursor.addRow(new Object[]{helper.getIsPrivacySettingOn(), BlurAppChangedUtils.PRIVACY_SETTING_SWITCH});
        }
        if (ALL_INFO.equals(path) || RECENTS_BLUR_APP.equals(path)) {
            // Each list adds one row per entry in its iteration order, and an empty list adds no
            // rows. A path that matches no constant yields a cursor with both columns and no rows.
            helper.getSelfPrivacyList().forEach(k -> matrixCursor.addRow(new Object[]{k, BlurAppChangedUtils.RECENTS_BLUR_APP}));
        }
        if (ALL_INFO.equals(path) || CLOSED_RECENTS_BLUR_APP.equals(path)) {
            helper.getClosedRecentBlurPkgList().forEach(k -> matrixCursor.addRow(new Object[]{k, BlurAppChangedUtils.CLOSED_RECENTS_BLUR_APP}));
        }
        if (ALL_INFO.equals(path) || DYNAMIC_PRIVACY_APP.equals(path)) {
            helper.getmDynamicPrivacyAppList().forEach(k -> matrixCursor.addRow(new Object[]{k, BlurAppChangedUtils.DYNAMIC_PRIVACY_APP}));
        }
        if (ALL_INFO.equals(path) || SOFTWARE_LOCK_APP.equals(path)) {
            helper.getSoftwareLockAppsTempLockList().forEach(k -> matrixCursor.addRow(new Object[]{k, BlurAppChangedUtils.LOCK_APP}));
        }
        LogUtils.d(TAG, "query: " + matrixCursor.getCount());
        return matrixCursor;
    }

    /**
     * Nothing is stored, and 0 rows are reported. The only effect is notifyChange on the same URI
     * with NOTIFY_NO_DELAY, which is how BlurAppChangedUtils signals observers.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // 对数据变更进行立即通知
        getContext().getContentResolver().notifyChange(uri, null, NOTIFY_NO_DELAY);
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
