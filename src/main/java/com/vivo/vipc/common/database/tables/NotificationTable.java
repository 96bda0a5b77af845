package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import java.util.ArrayList;
import java.util.List;

import util2.VipcLog;

/**
 * The Notification Table class
 */
public final class NotificationTable implements BaseColumns {
    /**
     * Log tag for every message this class writes through VipcLog.
     */
    private static final String TAG = "NotificationTable";

    /**
     * Table name used in the creation SQL and as the last path segment of every table URI built
     * here, so renaming it changes both the schema and the URIs at once.
     */
    public static final String TABLE_NAME = "notification";

    /**
     * The producerPkgName.
     */
    public static final String PRODUCER_PKG_NAME = "producer_pkg_name";
    /**
     * The module info.
     */
    public static final String MODULE_PATH = "module_path";
    /**
     * The notification id.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * the nuwa json content
     */
    public static final String NUWA_JSON_CONTENT = "nuwa_json_content";
    /**
     * The deep link.
     */
    public static final String DEEP_LINK = "deep_link";
    /**
     * The priority.
     */
    public static final String PRIORITY = "priority";
    /**
     * The create time.
     */
    public static final String CREATED_TIME = "created_time";
    /**
     * The updated time.
     */
    public static final String UPDATED_TIME = "updated_time";
    /**
     * The expired time.
     */
    public static final String EXPIRED_TIME = "expired_time";
    /**
     * The reserved int0 for adding extended ability.
     */
    public static final String RESERVED_INT0 = "reserved_int0";
    /**
     * The reserved int1 for adding extended ability.
     */
    public static final String RESERVED_INT1 = "reserved_int1";
    /**
     * The reserved int2 for adding extended ability.
     */
    public static final String RESERVED_INT2 = "reserved_int2";
    /**
     * The reserved int3 for adding extended ability.
     */
    public static final String RESERVED_INT3 = "reserved_int3";
    /**
     * The reserved int4 for adding extended ability.
     */
    public static final String RESERVED_INT4 = "reserved_int4";
    /**
     * The blob data for adding extended ability.
     */
    public static final String BLOB_DATA = "blob_data";
    /**
     * The reserved text0 for adding extended ability.
     */
    public static final String RESERVED_TEXT0 = "reserved_txt0";
    /**
     * The reserved text1 for adding extended ability.
     */
    public static final String RESERVED_TEXT1 = "reserved_txt1";
    /**
     * The reserved text2 for adding extended ability.
     */
    public static final String RESERVED_TEXT2 = "reserved_txt2";
    /**
     * The reserved text3 for adding extended ability.
     */
    public static final String RESERVED_TEXT3 = "reserved_txt3";
    /**
     * The reserved text4 for adding extended ability.
     */
    public static final String RESERVED_TEXT4 = "reserved_txt4";
    /**
     * The reserved text5 for adding extended ability.
     */
    public static final String RESERVED_TEXT5 = "reserved_txt5";
    /**
     * The reserved text6 for adding extended ability.
     */
    public static final String RESERVED_TEXT6 = "reserved_txt6";
    /**
     * The reserved text7 for adding extended ability.
     */
    public static final String RESERVED_TEXT7 = "reserved_txt7";
    /**
     * The reserved text8 for adding extended ability.
     */
    public static final String RESERVED_TEXT8 = "reserved_txt8";
    /**
     * The reserved text9 for adding extended ability.
     */
    public static final String RESERVED_TEXT9 = "reserved_txt9";
    /**
     * The reserved text10 for adding extended ability.
     */
    public static final String RESERVED_TEXT10 = "reserved_txt10";
    /**
     * The reserved text11 for adding extended ability.
     */
    public static final String RESERVED_TEXT11 = "reserved_txt11";
    /**
     * The reserved text12 for adding extended ability.
     */
    public static final String RESERVED_TEXT12 = "reserved_txt12";
    /**
     * The reserved text13 for adding extended ability.
     */
    public static final String RESERVED_TEXT13 = "reserved_txt13";
    /**
     * The reserved text14 for adding extended ability.
     */
    public static final String RESERVED_TEXT14 = "reserved_txt14";
    /**
     * The reserved text15 for adding extended ability.
     */
    public static final String RESERVED_TEXT15 = "reserved_txt15";
    /**
     * The reserved text16 for adding extended ability.
     */
    public static final String RESERVED_TEXT16 = "reserved_txt16";
    /**
     * The reserved text17 for adding extended ability.
     */
    public static final String RESERVED_TEXT17 = "reserved_txt17";
    /**
     * The reserved text18 for adding extended ability.
     */
    public static final String RESERVED_TEXT18 = "reserved_txt18";
    /**
     * The reserved text19 for adding extended ability.
     */
    public static final String RESERVED_TEXT19 = "reserved_txt19";

    /**
     * The type of notification.
     */
    public static final String TYPE = "type";


    /**
     * Column order here must stay in step with the projections below. PRODUCER_PKG_NAME and
     * MODULE_PATH are NOT NULL with no default, so an insert that omits either fails. Integer
     * columns default to -1, which matches the DEFAULT_* and INVALID_* constants, and TYPE
     * defaults to 0, which is TYPE_NORMAL.
     */
    public static final String CREATION_SQL_STATEMENT = "CREATE TABLE "
            + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + PRODUCER_PKG_NAME
            + " TEXT NOT NULL,"
            + MODULE_PATH
            + " TEXT NOT NULL,"
            + NOTIFICATION_ID
            + " TEXT DEFAULT '',"
            + NUWA_JSON_CONTENT
            + " TEXT DEFAULT '',"
            + DEEP_LINK
            + " TEXT DEFAULT '',"
            + PRIORITY
            + " INTEGER DEFAULT -1,"
            + TYPE
            + " INTEGER NOT NULL DEFAULT 0,"
            + CREATED_TIME
            + " INTEGER DEFAULT -1,"
            + UPDATED_TIME
            + " INTEGER DEFAULT -1,"
            + EXPIRED_TIME
            + " INTEGER DEFAULT -1,"
            + RESERVED_INT0
            + " INTEGER DEFAULT -1,"
            + RESERVED_INT1
            + " INTEGER DEFAULT -1,"
            + RESERVED_INT2
            + " INTEGER DEFAULT -1,"
            + RESERVED_INT3
            + " INTEGER DEFAULT -1,"
            + RESERVED_INT4
            + " INTEGER DEFAULT -1,"
            + BLOB_DATA
            + " BLOB ,"
            + RESERVED_TEXT0
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT1
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT2
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT3
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT4
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT5
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT6
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT7
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT8
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT9
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT10
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT11
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT12
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT13
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT14
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT15
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT16
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT17
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT18
            + " TEXT DEFAULT '',"
            + RESERVED_TEXT19
            + " TEXT DEFAULT ''"
            + ");";

    /**
     * Names of the text columns listed for encryption. The integer, time, blob, type, package and
     * module path columns are absent, so they are never listed here. The list is mutable and
     * public, so any caller can change it for the whole process.
     */
    public static final List<String> ENCRYPT_COLUMNS = new ArrayList<>();

    static {
        // Filled once in the static initializer. Adding a text column to the schema without adding
        // it here leaves that column out of the list.
        ENCRYPT_COLUMNS.add(NOTIFICATION_ID);
        ENCRYPT_COLUMNS.add(NUWA_JSON_CONTENT);
        ENCRYPT_COLUMNS.add(DEEP_LINK);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT0);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT1);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT2);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT3);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT4);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT5);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT6);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT7);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT8);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT9);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT10);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT11);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT12);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT13);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT14);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT15);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT16);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT17);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT18);
        ENCRYPT_COLUMNS.add(RESERVED_TEXT19);
    }

    /**
     * Values for the TYPE column. TYPE_NORMAL is also the column default in the creation SQL.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LIVE_DATA = 1;
    public static final int TYPE_LIVE_DATA_FETCH = 2;

    /**
     * Argument keys and trigger action values passed alongside table operations; they are plain
     * strings, so both sides must use these exact constants.
     */
    public static final String ARG_TRIGGER_ACTION = "arg_trigger_action";
    public static final String ARG_LIVE_DATA_TAG = "arg_livedata_action";
    public static final String ARG_LIVE_DATA_FETCH_ID = "fetchId";
    public static final String ARG_MODULE_PATH = "arg_module_path";
    public static final String ARG_QUERY_LIMIT = "query_limit";
    public static final String ARG_TRIGGER_ACTION_INSERT = "insert";
    public static final String ARG_TRIGGER_ACTION_DELETE = "delete";
    public static final String ARG_TRIGGER_ACTION_UPDATE = "update";

    /**
     * Invalid and default share -1, so a stored -1 cannot tell whether a value was never set or
     * was set to the default.
     */
    public static final int INVALID_PRIORITY = -1;
    public static final int DEFAULT_PRIORITY = -1;

    /**
     * Same -1 as the SQL default for the time columns; EXPIRED_TIME_PERSIST uses -2 so it stays
     * distinct from this value.
     */
    public static final int INVALID_TIME = -1;
    public static final int DEFAULT_TIME = -1;

    public static final int DEFAULT_TYPE = TYPE_NORMAL;

    /**
     * Matches the -1 SQL default of reserved_int0 to reserved_int4.
     */
    public static final int INVALID_RESERVED_INT = -1;
    public static final int DEFAULT_RESERVED_INT = -1;

    /**
     * The Default order
     */
    public static final String DEFAULT_ORDER = EXPIRED_TIME + ","
            + PRIORITY + " ASC" + ","
            + UPDATED_TIME + " DESC";

    /**
     * The URI.
     */
    public static Uri sTableUri;

    /**
     * The produce default expired_time value define.
     */
    public static final int EXPIRED_TIME_PERSIST = -2;


    /**
     * Suggested projection.
     */
    public static final ProjectionMap SUGGESTED_PROJECTION = ProjectionMap.builder()
            .add(_ID)
            .add(PRODUCER_PKG_NAME)
            .add(MODULE_PATH)
            .add(NOTIFICATION_ID)
            .add(NUWA_JSON_CONTENT)
            .add(DEEP_LINK)
            .add(PRIORITY)
            .add(CREATED_TIME)
            .add(UPDATED_TIME)
            .add(EXPIRED_TIME)
            .build();

    /**
     * Full projection.
     */
    public static final ProjectionMap FULL_PROJECTION = ProjectionMap.builder().add(_ID)
            .add(PRODUCER_PKG_NAME)
            .add(MODULE_PATH)
            .add(NOTIFICATION_ID)
            .add(NUWA_JSON_CONTENT)
            .add(DEEP_LINK)
            .add(PRIORITY)
            .add(CREATED_TIME)
            .add(UPDATED_TIME)
            .add(EXPIRED_TIME)
            .add(RESERVED_INT0)
            .add(RESERVED_INT1)
            .add(RESERVED_INT2)
            .add(RESERVED_INT3)
            .add(RESERVED_INT4)
            .add(RESERVED_TEXT0)
            .add(RESERVED_TEXT1)
            .add(RESERVED_TEXT2)
            .add(RESERVED_TEXT3)
            .add(RESERVED_TEXT4)
            .add(RESERVED_TEXT5)
            .add(RESERVED_TEXT6)
            .add(RESERVED_TEXT7)
            .add(RESERVED_TEXT8)
            .add(RESERVED_TEXT9)
            .add(RESERVED_TEXT10)
            .add(RESERVED_TEXT11)
            .add(RESERVED_TEXT12)
            .add(RESERVED_TEXT13)
            .add(RESERVED_TEXT14)
            .add(RESERVED_TEXT15)
            .add(RESERVED_TEXT16)
            .add(RESERVED_TEXT17)
            .add(RESERVED_TEXT18)
            .add(RESERVED_TEXT19)
            .add(BLOB_DATA)
            .add(TYPE)
            .build();

    /**
     * Full projection without blob data and type.
     */
    public static final ProjectionMap FULL_PROJECTION_OLD = ProjectionMap.builder()
            .add(_ID)
            .add(PRODUCER_PKG_NAME)
            .add(MODULE_PATH)
            .add(NOTIFICATION_ID)
            .add(NUWA_JSON_CONTENT)
            .add(DEEP_LINK)
            .add(PRIORITY)
            .add(CREATED_TIME)
            .add(UPDATED_TIME)
            .add(EXPIRED_TIME)
            .add(RESERVED_INT0)
            .add(RESERVED_INT1)
            .add(RESERVED_INT2)
            .add(RESERVED_INT3)
            .add(RESERVED_INT4)
            .add(RESERVED_TEXT0)
            .add(RESERVED_TEXT1)
            .add(RESERVED_TEXT2)
            .add(RESERVED_TEXT3)
            .add(RESERVED_TEXT4)
            .add(RESERVED_TEXT5)
            .add(RESERVED_TEXT6)
            .add(RESERVED_TEXT7)
            .add(RESERVED_TEXT8)
            .add(RESERVED_TEXT9)
            .add(RESERVED_TEXT10)
            .add(RESERVED_TEXT11)
            .add(RESERVED_TEXT12)
            .add(RESERVED_TEXT13)
            .add(RESERVED_TEXT14)
            .add(RESERVED_TEXT15)
            .add(RESERVED_TEXT16)
            .add(RESERVED_TEXT17)
            .add(RESERVED_TEXT18)
            .add(RESERVED_TEXT19)
            .build();

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private NotificationTable() {
    }

    /**
     * Build the module file uri according to authority.
     *
     * @param authorityPrefix authorityPrefix
     * @param modulePath      modulePath
     * @return URI of table with module path
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String authorityPrefix, String modulePath) {
        // Only the path segments of modulePath are kept; a scheme or authority in it is dropped.
        // For example "a/b/c" appends three segments. No empty check, so buildTabUri throws for an
        // empty prefix before any segment is added.
        VipcLog.d(TAG, "buildNotifyUriWithModulePathSegments: modulePath=" + modulePath);
        Uri uri = Uri.parse(modulePath);
        Uri.Builder builder = buildTabUri(authorityPrefix).buildUpon();
        for (String path : uri.getPathSegments()) {
            builder.appendPath(path);
        }
        return builder;
    }

    /**
     * Build the module file uri on the default table URI.
     *
     * @param modulePath modulePath
     * @return URI of table with module path
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String modulePath) {
        // Unlike the prefix overload, an empty modulePath returns null instead of a builder, so
        // callers must check for null.
        VipcLog.d(TAG, "buildNotifyUriWithModulePathSegments: modulePath=" + modulePath);
        if (TextUtils.isEmpty(modulePath)) {
            return null;
        }
        Uri uri = Uri.parse(modulePath);
        // Uses the cached default table URI, which may need the configured authority to be valid.
        Uri.Builder builder = getTableUri().buildUpon();
        for (String path : uri.getPathSegments()) {
            builder.appendPath(path);
        }
        return builder;
    }

    /**
     * Build the table URI according to authority.
     *
     * @param authorityPrefix authorityPrefix
     * @return URI of table
     */
    public static Uri buildTabUri(String authorityPrefix) {
        // An empty prefix would give a URI with no usable authority, so it is logged and rejected.
        if (TextUtils.isEmpty(authorityPrefix)) {
            IllegalArgumentException runtimeException = new IllegalArgumentException("invalid authority prefix");
            VipcLog.e(TAG, "invalid authorityPrefix", runtimeException);
            throw runtimeException;
        }
        Uri uri = Uri.parse("content://" + authorityPrefix + ".vipc/" + TABLE_NAME);
        VipcLog.d(TAG, "buildTabUri: result=" + uri);
        return uri;
    }

    /**
     * Return the normal URI to operate the table.
     *
     * @return URI of table
     */
    public static Uri getTableUri() {
        // Returns the cached URI; unsynchronized, so concurrent first calls may each parse and
        // assign, giving equal URIs.
        if (sTableUri != null) {
            VipcLog.d(TAG, "getTableUri: sTableUri=" + sTableUri);
            return sTableUri;
        }
        // Authority is checked before sAuthority is used, so no URI with an invalid authority is
        // cached.
        VipcDbConstants.validateAuthority();
        sTableUri = Uri.parse("content://" + VipcDbConstants.sAuthority + "/" + TABLE_NAME);
        VipcLog.d(TAG, "getTableUri: sTableUri parsed=" + sTableUri);
        return sTableUri;
    }

    /**
     * Build the table URI with notification id according to authority.
     *
     * @param authorityPrefix authority
     * @param id              notification id
     * @return URI of table with notification id
     */
    public static Uri buildTabUri(String authorityPrefix, long id) {
        if (TextUtils.isEmpty(authorityPrefix)) {
            IllegalArgumentException runtimeException = new IllegalArgumentException("invalid authority prefix");
            VipcLog.e(TAG, "invalid authorityPrefix", runtimeException);
            throw runtimeException;
        }
        Uri uri = Uri.parse("content://" + authorityPrefix + ".vipc/" + TABLE_NAME + "/" + id);
        VipcLog.d(TAG, "buildTabUri: result=" + uri);
        return uri;
    }
}
