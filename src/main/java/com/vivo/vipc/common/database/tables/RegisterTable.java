package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import util2.VipcLog;

/**
 * RegisterTable
 */
public final class RegisterTable implements BaseColumns {
    /**
     * Log tag for every message this class writes through VipcLog.
     */
    private static final String TAG = "RegisterTable";

    /**
     * Table name used in both the creation SQL and the URIs built here.
     */
    public static final String TABLE_NAME = "register";

    /**
     * Source Type column for producer and consumer.
     */
    public static final String SOURCE_TYPE = "source_type";
    /**
     * Package column for pkgName.
     */
    public static final String PKG_NAME = "pkg_name";
    /**
     * Version column for versionCode.
     */
    public static final String VERSION_CODE = "version_code";
    /**
     * Version name column for versionName.
     */
    public static final String VERSION_NAME = "version_name";
    /**
     * Module path column.
     */
    public static final String MODULE_PATH = "module_path";
    /**
     * Nuwa layout file path.
     */
    public static final String NUWA_LAYOUT_FILE_PATH = "nuwa_layout_file_path";
    /**
     * The flag column for waking up the client.
     */
    public static final String WAKE_UP_FLAG = "wake_up_flag";
    /**
     * The sdk version module support.
     */
    public static final String SDK_VERSION = "sdk_version";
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
     * SQL to create the table.
     */
    public static final String CREATION_SQL_STATEMENT = "CREATE TABLE "
            + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SOURCE_TYPE
            + " INTEGER DEFAULT -1,"
            + PKG_NAME
            + " TEXT DEFAULT '',"
            + VERSION_CODE
            + " INTEGER DEFAULT -1,"
            + VERSION_NAME
            + " TEXT DEFAULT '',"
            + MODULE_PATH
            + " TEXT NOT NULL,"
            + NUWA_LAYOUT_FILE_PATH
            + " TEXT DEFAULT '',"
            + WAKE_UP_FLAG
            + " INTEGER DEFAULT 0,"
            + SDK_VERSION
            + " TEXT DEFAULT '',"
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
            + " TEXT DEFAULT ''"
            + ");";

    /**
     * ENCRYPT_COLUMNS
     */
    public static final List<String> ENCRYPT_COLUMNS = new ArrayList<>();

    static {
        // Only these three text columns are listed for encryption; PKG_NAME and MODULE_PATH stay
        // out of the list, so they remain usable in plain selections.
        ENCRYPT_COLUMNS.add(VERSION_NAME);
        ENCRYPT_COLUMNS.add(NUWA_LAYOUT_FILE_PATH);
        ENCRYPT_COLUMNS.add(SDK_VERSION);
    }

    /**
     * Values for SOURCE_TYPE; -1 also matches the column's SQL default, so rows inserted without a
     * source type read back as unknown.
     */
    public static final int SOURCE_TYPE_UNKNOWN = -1;
    public static final int SOURCE_TYPE_PRODUCER = 0;
    public static final int SOURCE_TYPE_CONSUMER = 1;


    /**
     * Marks source type values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    /**
     * Same -1 as the SQL default for VERSION_CODE, so invalid and defaulted versions cannot be
     * told apart.
     */
    public static final int INVALID_VERSION = -1;
    public static final int DEFAULT_VERSION = -1;

    public static final int INVALID_RESERVED_INT = -1;
    public static final int DEFAULT_RESERVED_INT = -1;

    /**
     * Matches the SQL default of 0 for WAKE_UP_FLAG, meaning no flag bit set.
     */
    public static final int DEFAULT_WAKE_UP_FLAG = 0;

    public static final int DEFAULT_SOURCE_TYPE = SOURCE_TYPE_UNKNOWN;

    /**
     * Marks wake up flag values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WakeUpFlag {
    }

    /**
     * The flags are distinct powers of two, so they can be combined with bitwise OR in one
     * WAKE_UP_FLAG value, e.g. 1 | 4 = 5.
     */
    public static final int WAKE_UP_FLAG_CONTENT_OBSERVER = 1; //the flag for wake up producer to set observer
    public static final int WAKE_UP_FLAG_BROADCAST = 2; //the flag for wake up consumer from producer to scan
    public static final int WAKE_UP_FLAG_START = 4;  //the flag for wake up consumer from producer mark
    public static final String NUWA_LAYOUT_DIR_PATH = "/data/bbkcore";
    public static final String NUWA_ASSET_DIR_PATH = "vipc";

    //default wake up flag for consumer and producer
    public static final int DEFAULT_CONSUMER_WAKE_UP_FLAG = WAKE_UP_FLAG_CONTENT_OBSERVER;
    /**
     * Producers default to no wake-up bits, while consumers default to the content observer flag.
     */
    public static final int DEFAULT_PRODUCER_WAKE_UP_FLAG = 0;
    /**
     * register table URI
     */
    public static Uri sTableUri;

    /**
     * register table arg value STRING: source_type
     * For query
     */

    public static final String ARG_SOURCE_TYPE = "arg_source_type";
    /**
     * register table arg value STRING: pkg_name
     */

    public static final String ARG_PKG_NAME = "arg_pkg_name";
    /**
     * Suggested projection.
     */
    public static final ProjectionMap SUGGESTED_PROJECTION = ProjectionMap.builder().add(_ID)
            .add(SOURCE_TYPE)
            .add(PKG_NAME)
            .add(VERSION_CODE)
            .add(VERSION_NAME)
            .add(MODULE_PATH)
            .add(NUWA_LAYOUT_FILE_PATH)
            .add(WAKE_UP_FLAG)
            .add(SDK_VERSION)
            .build();
    /**
     * Full projection.
     */
    public static final ProjectionMap FULL_PROJECTION = ProjectionMap.builder().add(_ID)
            .add(SOURCE_TYPE)
            .add(PKG_NAME)
            .add(VERSION_CODE)
            .add(VERSION_NAME)
            .add(MODULE_PATH)
            .add(NUWA_LAYOUT_FILE_PATH)
            .add(WAKE_UP_FLAG)
            .add(SDK_VERSION)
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
            .build();

    /**
     * Build the URI to invoke this table according to authority.
     *
     * @param authorityPrefix authority
     * @return URI of table
     */
    public static Uri buildTabUri(String authorityPrefix) {
        // An empty prefix is logged and rejected instead of producing an authority of just
        // ".vipc".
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
     * Get URI to operate table.
     *
     * @return the URI
     */
    public static Uri getTableUri() {
        // Cached after the first call and not synchronized; because the field is public, an
        // externally assigned value is returned as is.
        if (sTableUri != null) {
            VipcLog.d(TAG, "getTableUri: sTableUri=" + sTableUri);
            return sTableUri;
        }
        // Authority is checked before the URI is built and cached.
        VipcDbConstants.validateAuthority();
        sTableUri = Uri.parse("content://" + VipcDbConstants.sAuthority + "/" + TABLE_NAME);
        VipcLog.d(TAG, "getTableUri: sTableUri parsed=" + sTableUri);
        return sTableUri;
    }

}
