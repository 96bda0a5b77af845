/*
 * Read-only content provider that reports recents privacy and blur settings from WhiteListHelper
 * as rows of package name and type code. The URI path picks which switches and package lists are
 * returned, and /all_info returns all of them. update stores nothing and only notifies observers
 * of the URI, while insert and delete leave no trace.
 */
package com.android.quickstep.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;

public class BlurAppContentProvider extends ContentProvider {

    private static final String TAG = "BlurAppContentProvider";

    /**
     * Passed as the flags argument of notifyChange in update; the WrongConstant suppression there
     * covers it.
     */
    private static final int NOTIFY_NO_DELAY = 1 << 15;

    public static final String DYNAMIC_SETTING_SWITCH = "/dynamic_setting_switch";
    public static final String PRIVACY_SETTING_SWITCH = "/privacy_setting_switch";
    public static final String RECENTS_BLUR_APP = "/recents_blur_app";
    public static final String ALL_INFO = "/all_info";
    public static final String CLOSED_RECENTS_BLUR_APP = "/closed_recents_blur_app";
    public static final String DYNAMIC_PRIVACY_APP = "/dynamic_privacy_app";
    public static final String SOFTWARE_LOCK_APP = "/software_lock_app";

    /**
     * Content URI base; clients append one of the path constants above.
     */
    public static final String BLUR_APP_URI_PREFIX = "content://com.evmerel.launcher2.recents.blurapp";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        // The packageName column also holds the boolean switch values; the type code tells rows
        // apart: 102 and 103 for switches, 101, 104, 105 and 106 for the package lists.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"packageName", "type"});
        // Paths are matched exactly, so an unknown or null path returns an empty cursor that still
        // has both columns.
        String path = uri.getPath();
        LogUtils.d(TAG, "call query" + path);
        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(getContext());
        // Settings are refreshed only for paths that return a switch row, so the list-only paths
        // read whatever WhiteListHelper already holds.
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)
                || PRIVACY_SETTING_SWITCH.equals(path)) {
            whiteListHelper.updateRecentsSettings();
        }
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)) {
            // Example: /all_info returns the dynamic switch (103), the privacy switch (102), then
            // the rows for 101, 104, 105 and 106 in that order; /recents_blur_app returns only the
            // 101 rows.
            matrixCursor.addRow(new Object[]{whiteListHelper.getIsDynamicSettingOn(), 103});
        }
        if (ALL_INFO.equals(path) || PRIVACY_SETTING_SWITCH.equals(path)) {
            matrixCursor.addRow(new Object[]{whiteListHelper.getIsPrivacySettingOn(), 102});
        }

        if (ALL_INFO.equals(path) || RECENTS_BLUR_APP.equals(path)) {
            whiteListHelper.getSelfPrivacyList().forEach(pkg -> {
                matrixCursor.addRow(new Object[]{pkg, 101});
            });
        }

        if (ALL_INFO.equals(path) || CLOSED_RECENTS_BLUR_APP.equals(path)) {
            whiteListHelper.getClosedRecentBlurPkgList().forEach(pkg -> {
                matrixCursor.addRow(new Object[]{pkg, 104});
            });
        }

        if (ALL_INFO.equals(path) || DYNAMIC_PRIVACY_APP.equals(path)) {
            whiteListHelper.getmDynamicPrivacyAppList().forEach(pkg -> {
                matrixCursor.addRow(new Object[]{pkg, 105});
            });
        }

        if (ALL_INFO.equals(path) || SOFTWARE_LOCK_APP.equals(path)) {
            whiteListHelper.getSoftwareLockAppsTempLockList().forEach(pkg -> {
                matrixCursor.addRow(new Object[]{pkg, 106});
            });
        }

        LogUtils.d(TAG, "query: " + matrixCursor.getCount());
        return matrixCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the full URI string as the type, not a MIME type.
        return uri.toString();
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Nothing is stored; the given URI is handed back unchanged.
        return uri;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        // Writes nothing and reports 0 rows changed; the call only wakes observers registered on
        // this URI.
        getContext().getContentResolver().notifyChange(uri, null,  NOTIFY_NO_DELAY);
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }
}
