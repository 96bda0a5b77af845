/*
 * Reads a privacy app list from a content provider of configuration files and parses it into a
 * list of strings. getConfig queries the given URI, walks the returned rows and hands the file
 * content blob of the first row whose identifier is PrivacyApplications to
 * XmlFileUtils.readXmlData. The public constants hold a provider URI and the module, type and
 * engine version strings in the form getConfig takes.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.util.LogUtils;

import java.util.List;

public final class PrivacyAppsUtils {
    private static final String TAG = "PrivacyAppsUtils";

    public static final String DATABASE_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";

    public static final String LOCAL_PRIVACY_APPS_FILE_NAME = "com.vivo.upslide_PravacyAppList.xml";

    public static final String MODULE_NAME = "ControlCentre";
    public static final String CONFIG_TYPE = "1";
    public static final String ENGINE_VERSION = "1.0.0";

    /**
     * Returns null when the cursor is null or empty, when no row has the wanted identifier, or
     * when anything throws; a non-null cursor is closed in every case.
     */
    public static List<String> getConfig(Context context, String dbUri, String moduleName, String configType, String engineVersion) {
        List<String> apps = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            String[] selectionArgs = new String[]{moduleName, configType, engineVersion};
            // The three values are passed only as selection arguments with no selection string, so
            // how they filter rows is left to the provider.
            cursor = contentResolver.query(Uri.parse(dbUri), null, null, selectionArgs, null);

            if (cursor != null) {
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {

                        String fileId = cursor.getString(cursor.getColumnIndex("id"));
                        String targetIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));
                        String fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                        byte[] content = cursor.getBlob(cursor.getColumnIndex("filecontent"));

                        LogUtils.d(TAG, "getConfig >>> fileId = " + fileId + " fileVersion = " + fileVersion + " targetIdentifier = " + targetIdentifier);

                        // Only the first matching row is parsed and the loop stops there; rows
                        // before it are only logged.
                        if ("PrivacyApplications".equals(targetIdentifier)) {
                            apps = XmlFileUtils.readXmlData(content);
                            break;
                        }
                    }

                } else {
                    LogUtils.i(TAG, "getConfig >>> no data!");
                }
            } else {
                LogUtils.i(TAG, "getConfig >>> Cursor is null!");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "getConfig >>> Error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return apps;
    }
}
