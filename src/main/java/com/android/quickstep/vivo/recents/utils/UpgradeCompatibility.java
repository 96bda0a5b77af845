/*
 * Copies speed-up whitelist rows (package name, process name, app type) from one content provider
 * to another, and can clear the source provider. moveDatabasesIfNeeded reads every source row and
 * passes it to insertToSpeedUpWhiteListDatabase, which writes it to the destination URI.
 * deleteOldData removes source rows one id at a time. The Context is the only shared state, and it
 * supplies the ContentResolver. No call order is enforced, so running deleteOldData before
 * moveDatabasesIfNeeded leaves nothing to copy.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.android.launcher3.util.LogUtils;

public class UpgradeCompatibility {
    private static final String TAG = "UpgradeCompatibility";

    private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
    /**
     * Source URI, read by both moveDatabasesIfNeeded and deleteOldData.
     */
    public static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI_6_0 = Uri
            .parse("content://" + AUTHORITY + "/speedupwhitelist");
    private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI_7_0 = Uri
            .parse("content://com.vivo.upslide.speedup.provider/speedupwhitelist");
    /**
     * These column names serve both the source query and the destination insert, so rows copy
     * column for column.
     */
    private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
    private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
    private static final String SPEED_UP_DB_APP_TYPE = "app_type";
    private Context mContext;

    public UpgradeCompatibility(Context context) {
        mContext = context;
    }

    /**
     * Returns true when the provider's insert hands back a row URI and false when it returns null.
     * Resolver exceptions are not caught here and reach the caller's catch block.
     */
    private boolean insertToSpeedUpWhiteListDatabase(String pkgName, String procName, int appType) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        boolean appExists = false;

        values.put(SPEED_UP_DB_PKG_NAME, pkgName);
        values.put(SPEED_UP_DB_PROCESS_NAME, procName);
        values.put(SPEED_UP_DB_APP_TYPE, appType);

        if (contentResolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI_7_0, values) != null) {
            appExists = true;
        }

        LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> pkgName = " + pkgName + ", success = " + appExists);
        return appExists;
    }

    /**
     * Queries only the _ID column and issues one delete per id. Any failure prints the stack trace
     * and ends the loop, leaving later rows in place. The cursor is closed in every case.
     */
    public void deleteOldData() {
        Cursor cursor = null;
        ContentResolver contentResolver = mContext.getContentResolver();

        try {
            cursor = contentResolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0,
                    new String[]{BaseColumns._ID},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0,
                            BaseColumns._ID + "=?",
                            new String[]{id + ""});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void moveDatabasesIfNeeded() {
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            String[] projection = new String[]{
                    "pkgname", "proname", "app_type"};

            // A null selection and sort order mean every row is copied, in the provider's default
            // order.
            cursor = contentResolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws.
                    // The catch below logs that and ends the copy.
                    insertToSpeedUpWhiteListDatabase(
                            cursor.getString(cursor.getColumnIndex(SPEED_UP_DB_PKG_NAME)),
                            cursor.getString(cursor.getColumnIndex(SPEED_UP_DB_PROCESS_NAME)),
                            cursor.getInt(cursor.getColumnIndex(SPEED_UP_DB_APP_TYPE)));
                }
            } else {
                LogUtils.i(TAG, "moveDatabasesIfNeeded >> cursor is null.");
            }
        } catch (Exception e) {
            // Rows copied before the failure stay in the destination.
            LogUtils.i(TAG, "moveDatabasesIfNeeded >> Occurs an error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
