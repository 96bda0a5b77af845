/*
 * Looks up a configuration list from a content provider. It queries the given URI with three
 * selection arguments, scans the rows for the one whose identifier column is "ProhibitedMenus",
 * and parses that row's blob through XmlFileUtils.readXmlData into a list of strings. Null is
 * returned when nothing matches or anything fails.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.util.LogUtils;

import java.util.List;
import com.android.quickstep.recents.utils.XmlFileUtils;

/**
 * Blocklist utility methods.
 */
public class BlackSwitchersUtils {

    public static final String DATABASE_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";
    public static final String MODULE_NAME = "ControlCentre";
    public static final String ENGINE_VERSION = "1.0.0";
    public static final String CONFIG_TYPE = "1";
    public static final String LOCAL_PRIVACY_MENUS_FILE_NAME = "com.vivo.upslide_PravacyMenusList.xml";
    private static final String TAG = "SwitcherBlackListUtils";

    public static List<String> getConfig(Context context, String uri, String cc, String
            moduleName, String engineVersion) {
        List<String> prohibitedMenusList = null;
        String fileId;
        String fileVersion;
        byte[] fileContent;
        ContentResolver cr = context.getContentResolver();

        // The three strings go in only as selection arguments with a null selection, so how they
        // filter rows is decided by the provider.
        String conditionString[] = {cc, moduleName, engineVersion};
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse(uri), null, null, conditionString, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // moveToFirst runs before the count check; an empty cursor returns null here, and
                // the finally block still closes it.
                if (cursor.getCount() <= 0) {
                    LogUtils.i(TAG, "getConfig >>> no data!");
                    return null;
                }
                while (!cursor.isAfterLast()) {
                    fileId = cursor.getString(cursor.getColumnIndex("id"));
                    String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                    fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                    fileContent = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                    LogUtils.d(TAG, "getConfig >>> fileId = " + fileId + " fileVersion = " + fileVersion + " " +
                            "targetIdentifier = " + identifier);

                    // The first row with this identifier wins and the loop stops, so later rows
                    // are never read.
                    if ("ProhibitedMenus".equals(identifier)) {
                        prohibitedMenusList = XmlFileUtils.readXmlData(fileContent);
                        break;
                    }
                    cursor.moveToNext();
                }
            } else {
                LogUtils.i(TAG, "getConfig >>> Cursor is null!");
            }

            // Still null if the cursor was null or no row carried the wanted identifier.
            return prohibitedMenusList;
        } catch (Exception e) {
            LogUtils.e(TAG, "getConfig >>> Error!");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
