/*
 * Stores byte arrays under a composite key in one SQLite table and sends each request either to
 * the local database or to another process through a content provider call. put and take first
 * check whether the authority contains this package's name. If it does, they read or write the
 * table directly; otherwise they pack the arguments into a Bundle and call the provider at the
 * authority's URI. On the serving side, call unpacks those Bundles and runs the same local insert
 * and query, so both ends must agree on method names and Bundle keys. One lazily created instance
 * holds the helper and the application context, and every local read also prunes rows written
 * before the current day.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import java.io.File;
import java.io.IOException;

import util2.VipcLog;

/**
 * SQLiteStorage 基于SQLite的Storage实现
 */
public class SQLiteStorage extends SQLiteOpenHelper implements Storage {

    private static final String TAG = "SQLiteStorage";

    private static final String DATABASE_DIRECTORY = "vipc";
    private static final String DATABASE_NAME = "SQLiteStorage.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Idle pooled connections are closed after 30 * 1000 = 30000 ms.
     */
    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30 * 1000;

    private static final String TABLE_NAME = "SQLiteStorage";
    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _TIME = "timestamp";

    /**
     * _id autoincrements, so rows keep insertion order. key is not unique, so repeated puts of one
     * key add rows instead of replacing them. timestamp defaults to the insert time as UTC text,
     * which the overdue check compares as a string.
     */
    private static final String CREATION_SQL_STATEMENT = "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + _KEY + " TEXT NOT NULL," + _DATA + " BLOB," + _TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";

    /**
     * Method names passed through ContentProviderClient.call and matched by the switch in call;
     * the sender and receiver must use the same strings.
     */
    private static final String PUT = "put";
    private static final String TAKE = "take";
    /**
     * Bundle keys for requests and replies; _KEY and _DATA are also used as Bundle keys alongside
     * their role as column names.
     */
    private static final String _AUTHORITY = "authority";
    private static final String _SCHEMA = "schema";
    private static final String _RESULT = "result";
    private static final String _EXTRA = "extra";

    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed helper.
     */
    private static volatile SQLiteStorage mInstance;
    private Context mContext;

    /**
     * 获取存储数据库文件位置, 在此处进行数据库文件生成
     *
     * @param context 上下文
     * @return 数据库文件的绝对路径
     */
    private static String getDbPath(Context context) {

        // Resolves to <filesDir>/vipc/SQLiteStorage.db. The absolute path is handed to
        // SQLiteOpenHelper as the database name, so the file lives outside the default databases
        // directory.
        File dir = new File(context.getFilesDir(), DATABASE_DIRECTORY);
        File file = new File(dir, DATABASE_NAME);
        VipcLog.debug(TAG, "createFile path=" + file.getAbsolutePath());
        // The directory has to exist before createNewFile, which otherwise throws IOException.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            // Failure is only logged; the path is still returned, and whether the database can
            // open is decided later.
            VipcLog.error(TAG, "createFile exception " + e.getMessage());
        }

        return file.getAbsolutePath();
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param path 文件路径
     * @param version 版本号
     */
    private SQLiteStorage(Context context, String path, int version) {
        // Nothing is opened here; SQLiteOpenHelper opens the file and runs onCreate on the first
        // getWritableDatabase call.
        super(context, path, null, DATABASE_VERSION);
        mContext = context;

        VipcLog.debug(TAG, "DatabaseHelper.constructor idle conn time out set");

        // Throwable is caught so that a platform without this method does not fail construction.
        try {
            setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
        } catch (Throwable throwable) {
            VipcLog.error(TAG, "SQLiteSdCardStorage init exception " + throwable.getMessage());
        }

    }

    /**
     * 获取SQLiteStorage实例
     *
     * @return SQLiteStorage实例
     */
    public static SQLiteStorage getInstance() {
        // Fast path with no locking once the instance has been published.
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteStorage.class) {
            // The second check inside the lock stops two racing threads from both building a
            // helper.
            if (mInstance != null) {
                return mInstance;
            }
            // NOTE: 获取数据存储文件, 在此处创建数据库文件
            mInstance = new SQLiteStorage(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()), DATABASE_VERSION);
        }
        return mInstance;
    }

    /**
     * 判断数据表中是否存在过期数据
     * @return 是否含有数据失效数据
     */
    private boolean hasOverdueData(SQLiteDatabase database) {
        // Stays 0 if the query throws, so the method reports no overdue rows and no delete
        // follows.
        long count = 0;
        try {
            // NOTE: 当前日期
            final String where = _TIME + " < date('now')";
            // String comparison: a stamp from today, such as today's date plus a time, sorts after
            // today's bare date, so only rows from earlier UTC days are counted.
            count = DatabaseUtils.queryNumEntries(database, TABLE_NAME, where, null);
        } catch (Exception ex) {
            VipcLog.error(TAG, "hasOverdueData exception " + ex.getMessage());
        }

        VipcLog.debug(TAG, "hasOverdueData count=" + count);

        return count > 0;
    }

    /**
     * 使用ContentProvider 保存数据
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @param data data属性, 数据保持原始格式
     * @return 远端返回的结果; 未获取到client、返回为空或调用出现异常时为false
     */
    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        // id only feeds the log here; the receiving side builds its own id from the three separate
        // fields.
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "insertByProvider id=" + id);
        final Uri uri = BusUtil.getUriWithUserID(authority, "SQLite");
        ContentProviderClient client = null;
        try {
            // NOTE: 获取远端进程的ContentProvider
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "insertByProvider client=null");
                return false;
            }
            // NOTE: 调用远端call 方法
            final Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, key);
            extras.putByteArray(_DATA, data);

            // On the receiving side, call in this class answers PUT with a Bundle holding _RESULT.
            final Bundle bundle = client.call(PUT, "SQLite", extras);
            if (bundle == null) {
                VipcLog.error(TAG, "insertByProvider bundle=null");
                return false;
            }
            // getBoolean returns false when _RESULT is absent, for example in the empty Bundle
            // that call returns for an unknown method.
            final boolean result = bundle.getBoolean(_RESULT);

            VipcLog.debug(TAG, "insertByProvider result=" + result);

            return result;
        } catch (Exception ex) {
            VipcLog.error(TAG, "insertByProvider authority=" + authority + ", schema=" + schema + ", exception=" + ex.getMessage(), ex);
            return false;
        } catch (UnsatisfiedLinkError error) {
            VipcLog.error(TAG, "insertByProvider authority=" + authority + ", schema=" + schema + ", error=" + error);
            return false;
        } finally {
            // The client is released on every path, including the early returns inside try.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception ex) {
                    VipcLog.error(TAG, "insertByProvider client.release exception " + ex.getMessage());
                }
            }
        }
    }

    /**
     * 使用SQLite直接写入数据
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @param data data属性, 数据保持原始格式
     * @return true: 数据存储完成, false: 数据未存储完成或者存储异常
     */
    private boolean insertBySqlite(String authority, String schema, String key, byte[] data) {
        // Composite row key, e.g. authority "a.b", schema "s" and key "k" give "a.b_s_k";
        // takeBySqlite must build it the same way to find the row.
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "insertBySqlite id=" + id);

        final ContentValues contentValues = new ContentValues();
        // Only key and data are set; _id and timestamp take their column defaults.
        contentValues.put(_KEY, id);
        contentValues.put(_DATA, data);

        SQLiteDatabase database = null;
        try {
            // NOTE: 获取可写SQLiteDatabase
            database = getWritableDatabase();
        } catch (SQLiteException ex) {
            VipcLog.error(TAG, "insertBySqlite getWritableDatabase exception " + ex.getMessage());
        }
        if (database == null) {
            VipcLog.error(TAG, "insertBySqlite database=null");
            return false;
        }
        // NOTE: 直接进行数据表写入, 读取时取最后一条匹配记录
        return database.insert(TABLE_NAME, null, contentValues) > 0;
    }

    /**
     * 使用ContentProvider 保存数据, 暂时未支持
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @param bundle data属性, 数据使用Bundle存储
     * @return 始终为false
     */
    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle bundle) {
        // The id is built only for the log line; the Bundle is ignored.
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "insertComplexByProvider not support for " + id);
        return false;
    }

    /**
     * 使用SQLite直接写入数据,暂时未支持
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @param bundle data属性, 数据使用Bundle存储
     * @return 始终为false
     */
    private boolean insertComplexBySqlite(String authority, String schema, String key, Bundle bundle) {
        // Same as the provider variant: logs the id and ignores the Bundle.
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "insertComplexBySqlite not support for " + id);
        return false;
    }

    /**
     * 判断authority是否是自身包名
     *
     * @param authority authority
     * @return authority是否是自身包名
     */
    private boolean isSelf(String authority) {
        final String pkgName = BusUtil.pkgName();
        VipcLog.debug(TAG, "isSelf authority=" + authority + ", current pkgName=" + pkgName);
        // NOTE: 判断包名
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // Substring match, e.g. package "a.b" matches authority "a.b.provider" as well as any
        // other authority that contains "a.b".
        return authority.contains(pkgName);
    }

    /**
     * 使用ContentProvider 读取数据
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @return 返回对应的数据, 暂时返回二进制原数据
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        byte[] data = null;
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "takeByProvider id=" + id);

        final Uri uri = BusUtil.getUriWithUserID(authority, "SQLite");
        ContentProviderClient client = null;
        try {
            // NOTE: 获取远端进程的ContentProvider
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.error(TAG, "takeByProvider client=null");
                return null;
            }
            // NOTE: 调用远端call 方法
            final Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, key);
            final Bundle bundle = client.call(TAKE, "SQLite", extras);
            if (bundle == null) {
                VipcLog.error(TAG, "takeByProvider bundle=null");
                return null;
            }
            // Stays null on every failure path, so the caller cannot tell a missing row from a
            // failed call.
            data = bundle.getByteArray(_DATA);
        } catch (Exception ex) {
            VipcLog.error(TAG, "takeByProvider authority=" + authority + ", schema=" + schema + ", exception=" + ex.getMessage(), ex);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.error(TAG, "takeByProvider authority=" + authority + ", schema=" + schema + ", error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception ex) {
                    VipcLog.error(TAG, "takeByProvider client.release exception " + ex.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * 使用SQLite 读取数据
     * @param authority authority属性, 用于确定目标应用报名
     * @param schema schema属性, 用于确定目标数据表的名称
     * @param key key属性, 用于确定目标数据行的key
     * @return 返回对应的数据, 暂时返回二进制原数据
     */
    private byte[] takeBySqlite(String authority, String schema, String key) {
        final String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "takeBySqlite id=" + id);

        // NOTE: 获取SQLiteDatabase
        SQLiteDatabase database = null;
        try {
            // NOTE: 获取可写SQLiteDatabase
            database = getWritableDatabase();
        } catch (SQLiteException ex) {
            VipcLog.error(TAG, "takeBySqlite getWritableDatabase exception " + ex.getMessage());
        }
        if (database == null) {
            VipcLog.error(TAG, "takeBySqlite database=null");
            return null;
        }

        // NOTE: 进行数据库查询
        final String[] selectionArgs = {id};
        final String selection = _KEY + " = ?";
        Cursor cursor = null;
        try {
            // The id is a bound argument rather than part of the SQL text. No ORDER BY is given,
            // so the last-row rule depends on the order the query returns rows.
            cursor = database.query(TABLE_NAME, new String[]{_KEY, _DATA}, selection, selectionArgs, null, null, null);
        } catch (Exception ex) {
            VipcLog.error(TAG, "takeBySqlite query exception " + ex.getMessage());
        }
        if (cursor == null) {
            VipcLog.error(TAG, "takeBySqlite cursor=null");
            return null;
        }

        byte[] data = null;
        // NOTE: 获取当前cursor的指定数据, 多条记录时取最后一条
        while (cursor.moveToNext()) {
            data = cursor.getBlob(cursor.getColumnIndex(_DATA));
        }
        // NOTE: 关闭cursor
        try {
            // The cursor is closed whether or not a row matched, before any delete runs.
            cursor.close();
        } catch (SQLiteException ex) {
            VipcLog.error(TAG, "takeBySqlite cursor.close exception " + ex.getMessage());
        }
        // NOTE: 判断是否需要删除存在时间过期的数据
        final boolean overdue = hasOverdueData(database);
        if (overdue) {
            try {
                // NOTE: 当前日期
                final String whereClause = _TIME + " < date('now')";
                // Deletes every overdue row in the table, not only rows for this id.
                final int count = database.delete(TABLE_NAME, whereClause, null);
                VipcLog.debug(TAG, "takeBySqlite delete count=" + count);
            } catch (SQLiteException ex) {
                VipcLog.error(TAG, "takeBySqlite delete exception " + ex.getMessage());
            }
        }
        return data;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        // The local path writes this process's own database; any other authority is forwarded to
        // that app's provider.
        boolean isSelf = isSelf(authority);
        if (isSelf) {
            return insertBySqlite(authority, schema, key, data);
        }
        return insertByProvider(authority, schema, key, data);
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        // Reads follow the same routing as put, so a value must be taken through the same
        // authority it was stored under.
        boolean isSelf = isSelf(authority);
        if (isSelf) {
            return takeBySqlite(authority, schema, key);
        }
        return takeByProvider(authority, schema, key);
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle bundle) {
        // Both branches return false, so complex values are never stored.
        boolean isSelf = isSelf(authority);
        if (isSelf) {
            return insertComplexBySqlite(authority, schema, key, bundle);
        }
        return insertComplexByProvider(authority, schema, key, bundle);
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        // Always null, whatever the arguments.
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database has no schema version yet, that is, on first open of the
        // file.
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 处理远端通过ContentProvider转发的put/take请求, 直接读写本地数据库
     *
     * @param method 执行的操作
     * @param extras Bundle携带的用来辅助进行操作的参数
     * @return 操作结果
     */
    @Override
    public Bundle call(String method, Bundle extras) {
        VipcLog.debug(TAG, "call " + method);

        // Any method other than PUT or TAKE falls through to an empty Bundle.
        switch (method) {
            case PUT:
                String authority = extras.getString(_AUTHORITY);
                String schema = extras.getString(_SCHEMA);
                String key = extras.getString(_KEY);
                byte[] data = extras.getByteArray(_DATA);

                // Uses the caller's authority, schema and key, so the stored id matches the one a
                // local put with the same arguments would build.
                boolean result = insertBySqlite(authority, schema, key, data);
                Bundle bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                return bundle;
            case TAKE:
                authority = extras.getString(_AUTHORITY);
                schema = extras.getString(_SCHEMA);
                key = extras.getString(_KEY);

                data = takeBySqlite(authority, schema, key);
                bundle = new Bundle();
                // A null result stores a null value, which takeByProvider reads back as null.
                bundle.putByteArray(_DATA, data);
                return bundle;
            default:
                break;
        }

        return new Bundle();
    }
}
