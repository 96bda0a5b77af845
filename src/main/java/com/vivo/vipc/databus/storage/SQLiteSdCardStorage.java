/*
 * Keeps byte arrays in a SQLite table whose file lives in the app's internal files directory under
 * "vipc". Rows are keyed by authority, schema and key joined with underscores. While the helper is
 * being built, getDbPath moves any database from an external-storage "vipc" folder into internal
 * storage and deletes that folder. put appends a row without replacing earlier ones. take returns
 * the data of the matching row the cursor yields last, then purges rows stamped before the current
 * UTC day. putComplex, takeComplex and call are not supported and return false or an empty Bundle.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;

import com.vivo.vipc.databus.BusConfig;

import java.io.File;

import util2.VipcLog;

public class SQLiteSdCardStorage extends SQLiteOpenHelper implements Storage {

    private final static String TAG = "SQLiteSdCardStorage";
    /**
     * With version 1 and an empty onUpgrade, any schema change would need both updated together.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_DIRECTORY = "vipc";//目录名
    private static final String DATABASE_NAME = "SQLiteSdCardStorage" + ".db";//数据库名

    private static final String TABLE_NAME = "SqliteStorage";
    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _TIME = "timestamp";
    /**
     * The timestamp column defaults to SQLite's CURRENT_TIMESTAMP, UTC text in the form
     * "YYYY-MM-DD HH:MM:SS", which the purge in take compares as a string.
     */
    public static final String CREATION_SQL_STATEMENT =
            "CREATE TABLE "+TABLE_NAME+" ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    "," + _KEY + " TEXT NOT NULL" +
                    "," + _DATA   + " BLOB" +
                    "," + _TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    ");";

    private static volatile SQLiteSdCardStorage mInstance = null;
    /**
     * Pooled connections idle for 30 seconds are closed and reopened on next use.
     */
    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30 * 1000;//30秒

    /**
     * getDbPath runs before the helper exists, and its full path is passed where the helper takes
     * a database name. Any error from setting the idle timeout is only logged, so construction
     * still succeeds.
     */
    private SQLiteSdCardStorage() {
        super(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()), null, DATABASE_VERSION);
        VipcLog.debug(TAG, "DatabaseHelper.constructor idle conn time out set");
        //设置连接空闲超时时间，释放连接
        try{
            setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
        } catch (Throwable throwable) {
            VipcLog.error(TAG, "SQLiteSdCardStorage init exception " + throwable.getMessage());
        }

    }

    // 递归删除文件或文件夹
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        } else if(!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Migration runs on every construction but only acts while the external copy exists. The
     * renamed file then counts as the database and skips creation, while an absent or failed
     * rename leaves a new empty file. Errors are logged and the internal path is returned
     * regardless.
     */
    private static String getDbPath(Context context) {
        File oldFile = new File(Environment.getExternalStorageDirectory(), DATABASE_DIRECTORY);
        File oldDbFile = new File(oldFile, DATABASE_NAME);//在sd卡下的位置
        File file = new File(context.getFilesDir(), DATABASE_DIRECTORY);//内部储存中
        File dbFile = new File(file,DATABASE_NAME);

        VipcLog.debug(TAG, "createFile path= " + dbFile.getAbsolutePath() + ", oldDbFile=" + oldDbFile);
        //判断文件夹是否存在,如果不存在则创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            boolean rename = false;
            if(oldDbFile.exists()) {
                rename = oldDbFile.renameTo(dbFile);//将老的db文件改名转移到内部储存中
                VipcLog.debug(TAG, "createFile rename ret= " + rename);
            }
            if(oldFile.exists()) {
                deleteFile(oldFile);//删除原文件夹
            }
            //判断文件是否存在,不存在则创建文件
            if (!rename && !dbFile.exists()) {
                boolean ret = dbFile.createNewFile();
                VipcLog.debug(TAG, "createFile create ret= " + ret);
            }
        } catch (Throwable throwable) {
            VipcLog.error(TAG, "createFile exception " + throwable.getMessage());
        }
        return  dbFile.getAbsolutePath();
    }

    public static SQLiteSdCardStorage getInstance() {
        if(mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteSdCardStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new SQLiteSdCardStorage();
        }
        return mInstance;
    }

    /**
     * Any query failure leaves the count at 0, so take then skips the purge.
     */
    private boolean hasOverdueData(SQLiteDatabase db) {
        long count = 0;
        try{
            // date('now') yields only today's UTC date, "YYYY-MM-DD". A timestamp from an earlier
            // day sorts below it, and one from today sorts above because it extends the same
            // prefix, so only rows older than today match.
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, _TIME + " < date('now')", null);
        } catch (Exception e) {
            VipcLog.error(TAG, "hasOverdueData exception " + e.getMessage());
        }
        VipcLog.debug(TAG, "hasOverdueData: count=" + count );
        return count > 0;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Bundle call(String method, Bundle extras) {
        return new Bundle();
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "put id=" + id);
        ContentValues values = new ContentValues();
        values.put(_KEY, id);
        values.put(_DATA, data);

        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.error(TAG, "put getWritableDatabase exception " + e.getMessage());
        }
        if(db == null) {
            VipcLog.error(TAG, "put database=null");
            return false;
        }
        // insert returns the new row id, or -1 on failure, so any positive id means success.
        return db.insert(TABLE_NAME, null, values)>0;
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle complexData) {
        VipcLog.error(TAG, "putComplex not support authority=" + authority + ", schema=" + schema + ", key=" + key);
        return false;
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        // The id must be built exactly as in put, or no row will match.
        String id = authority + "_" + schema + "_" + key;
        VipcLog.debug(TAG, "take id=" + id);
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.error(TAG, "take getWritableDatabase exception " + e.getMessage());
        }
        if(db == null) {
            VipcLog.error(TAG,"take database=null");
            return null;
        }
        Cursor cursor = null;
        try{
            cursor = db.query(TABLE_NAME, new String[]{_KEY,_DATA},
                    "key = ?", new String[]{id}, null, null, null);
        } catch (Exception e) {
            VipcLog.error(TAG, "take query exception " + e.getMessage());
        }
        if(cursor != null) {
            byte[] data = null;
            // Repeated puts leave several rows for one key; only the value in the cursor's last
            // row survives the loop.
            while (cursor.moveToNext()) {
                data = cursor.getBlob(cursor.getColumnIndex(_DATA));
            }
            try {
                cursor.close();
            } catch (SQLiteException e) {
                VipcLog.error(TAG, "take cursor.close exception " + e.getMessage());
            }
            //take的时候删除率先判断是否有超时数据，没有则不需要删除
            if (hasOverdueData(db)) {
                try{
                    //遍历清理超时数据
                    int delete = db.delete(TABLE_NAME, _TIME +" < date('now')", null);
                    VipcLog.debug(TAG, "take delete count=" + delete);
                } catch (SQLiteException e) {
                    VipcLog.error(TAG, "take delete exception " + e.getMessage());
                }
            }
            return data;
        } else {
            VipcLog.error(TAG,"take cursor=null");
        }
        return null;
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        return new Bundle();
    }
}
