/*
 * Fetches a list of privacy package names from a content provider of config rows. The query is
 * narrowed by module, engine version and config type. The code walks the rows until one has the
 * identifier "PrivacyApplications", then hands that row's file-content blob to
 * XmlFileUtils.readXmlData for parsing. It returns null when the cursor is null, the result is
 * empty, no row matches, or any step throws, and it closes the cursor on every path.
 */
package com.android.quickstep.recents.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.util.LogUtils;

import log2.Logger;

import java.util.List;

public final class PrivacyAppsUtils {
    private static final String TAG = "PrivacyAppsUtils";
    public static final String DATABASE_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";
    public static final String ENGINE_VERSION = "1.0.0";
    public static final String CONFIG_TYPE = "1";
    public static final String MODULE_NAME = "ControlCentre";
    public static final String LOCAL_PRIVACY_APPS_FILE_NAME = "com.vivo.upslide_PravacyAppList.xml";

    /**
     * The provider URI and the three filter values come from the caller. The result is the list
     * parsed from the first matching row only.
     */
    public static List<String> getConfig(Context context, String dbUri, String module, String engineVersion, String mConfigType) {
        Cursor cursor = null;
        String id = "";
        String identifier = "";
        String fileVersion = "";
        byte[] content = null;
        List<String> resultPrivacyPackageName = null;
        ContentResolver resolver = context.getContentResolver();
        // The order module, engine version, config type is the order in which the provider
        // receives them. They are passed as selection arguments while the selection string itself
        // is null.
        String[] selectionArgs = new String[]{
                module, engineVersion, mConfigType
        };
        try {
            cursor = resolver.query(Uri.parse(dbUri), null, null, selectionArgs, null);
            if (cursor == null) {
                LogUtils.i(TAG, "getConfig >>> Cursor is null!");
                return null;
            }
            // Positions on the first row before the count check, so the while loop starts at row 0
            // whenever rows exist.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    // Column indexes are looked up again for each row. A missing column yields -1,
                    // and the guards below then skip reading it.
                    int idColumn = cursor.getColumnIndex("id");
                    int identifierColumn = cursor.getColumnIndex("identifier");
                    int fileVersionColumn = cursor.getColumnIndex("fileversion");
                    int contentColumn = cursor.getColumnIndex("filecontent");
                    if (idColumn > -1) {
                        id = cursor.getString(idColumn);
                    }
                    if (identifierColumn > -1) {
                        identifier = cursor.getString(identifierColumn);
                    }
                    if (fileVersionColumn > -1) {
                        fileVersion = cursor.getString(fileVersionColumn);
                    }
                    if (contentColumn > -1) {
                        content = cursor.getBlob(contentColumn);
                    }
                    LogUtils.d(TAG, "getConfig >>> fileId = " + id
                            + " fileVersion = " + fileVersion
                            + " targetIdentifier = " + identifier);
                    // The first row whose identifier matches wins. The break leaves any later rows
                    // unread and skips moveToNext.
                    if ("PrivacyApplications".equals(identifier)) {
                        resultPrivacyPackageName = XmlFileUtils.readXmlData(content);
                        break;
                    }
                    cursor.moveToNext();
                }
            } else {
                LogUtils.i(TAG, "getConfig >>> no data!");
                return null;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getConfig >>> Error!", e);
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "cursor.close", e);
                }
            }
        }
        // Stays null when rows existed but none carried the matching identifier.
        return resultPrivacyPackageName;
    }

}
