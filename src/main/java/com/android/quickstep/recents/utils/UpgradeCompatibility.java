/*
 * Migrates speed-up white list rows from an older content provider to a newer one through the
 * context's ContentResolver, and can then delete the rows left in the older provider.
 * moveDatabasesIfNeeded reads the package, process and app-type columns and inserts each row
 * separately into the new URI. deleteOldData removes the old rows one id at a time. The copy must
 * run before deleteOldData, because deleting first leaves nothing to move. Both methods catch
 * exceptions, so a failure ends the current pass early without reaching the caller, and the cursor
 * is closed in finally either way.
 */
package com.android.quickstep.recents.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.util.LogUtils;

public class UpgradeCompatibility {
    public static final Uri
            SPEED_UP_WHITE_LIST_CONTENT_URI_6_0 = Uri.parse("content://com.iqoo.secure.provider.secureprovider/speedupwhitelist");
    private static final String TAG = "UpgradeCompatibility";
    private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
    private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
    private static final String SPEED_UP_DB_APP_TYPE = "app_type";
    private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI_7_0 = Uri.parse("content://com.vivo.upslide.speedup.provider/speedupwhitelist");
    private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
    private Context mContext;

    public UpgradeCompatibility(Context context) {
        mContext = context;
    }

    private boolean insertToSpeedUpWhiteListDatabase(String pkgName, String proName, int appType) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        values.put(SPEED_UP_DB_PKG_NAME, pkgName);
        values.put(SPEED_UP_DB_PROCESS_NAME, proName);
        values.put(SPEED_UP_DB_APP_TYPE, appType);
        // insert returns the new row's URI, so null is read as a failed insert. The caller ignores
        // the result and carries on with the next row.
        boolean success = contentResolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI_7_0, values) != null;
        LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> pkgName = " + pkgName + ", success = " + success);
        return success;
    }

    /**
     * delete old speed up database
     */
    public void deleteOldData() {
        Context context = mContext;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"_id"};
            // Only the _id column is needed, since rows are deleted by id.
            cursor = resolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, columns, null, null, null);
            if (cursor != null) {
                String where = "_id=?";
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(0);
                    String[] whereArgs = new String[]{"" + id};
                    // Each row is deleted while the cursor is still open. An exception here stops
                    // the loop and leaves the remaining rows in place.
                    resolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, where, whereArgs);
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

    /**
     * Copies the entries of the old speed up white list into the new provider.
     */
    public void moveDatabasesIfNeeded() {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            String[] columns = new String[]{SPEED_UP_DB_PKG_NAME, SPEED_UP_DB_PROCESS_NAME, SPEED_UP_DB_APP_TYPE};
            cursor = contentResolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, columns, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a column the old provider lacks; such a field
                    // keeps its default of an empty string or 0 instead of failing the row.
                    int pkgNameColumn = cursor.getColumnIndex(SPEED_UP_DB_PKG_NAME);
                    int proNameColumn = cursor.getColumnIndex(SPEED_UP_DB_PROCESS_NAME);
                    int appTypeColumn = cursor.getColumnIndex(SPEED_UP_DB_APP_TYPE);

                    String pkgName = "";
                    String proName = "";
                    int appType = 0;

                    if (pkgNameColumn > -1) {
                        pkgName = cursor.getString(pkgNameColumn);
                    }
                    if (proNameColumn > -1) {
                        proName = cursor.getString(proNameColumn);
                    }

                    if (appTypeColumn > -1) {
                        appType = cursor.getInt(appTypeColumn);
                    }
                    insertToSpeedUpWhiteListDatabase(pkgName, proName, appType);
                }
            } else {
                LogUtils.i(TAG, "moveDatabasesIfNeeded >> cursor is null.");
            }
        } catch (Exception e) {
            // Any exception stops the copy; rows already inserted stay in the new provider.
            LogUtils.i(TAG, "moveDatabasesIfNeeded >> Occurs an error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
