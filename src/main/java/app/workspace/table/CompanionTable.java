package app.workspace.table;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.easytransfer.chunk.ProgressCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import log2.Logger;

/**
 * A table that belongs to one desktop layout: the widget type says which desktop (0 January,
 * 1 February, 2 simple), the table style whether it holds the desktop (0) or the drawer (1), and
 * the base name is the key of its rows in backups and its preconfig XML tag.
 */
public abstract class CompanionTable extends DbTable {
    private static final String TAG = "Launcher.CompanionTable";

    /** Highest screen id seen while the table's screens were read from the config. */
    public long maxScreenId = -1;

    /** Companion tables build their schema in onCreate, which by default runs createTable. */
    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
        // DbTable.create reaches subclasses through here, so they override onCreate or
        // createTable.
        onCreate(context, db, ifNotExists);
    }

    public void onCreate(Context context, SQLiteDatabase db, boolean ifNotExists) {
        createTable(db, ifNotExists);
    }

    /** The schema of a table without columns of its own is empty. */
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
    }

    /** Loading a companion table reads its favorites, or its screens, from the preconfig. */
    @Override
    public int load(Context context, SQLiteDatabase db, boolean updateDb) {
        // load runs loadFavorites and then initFromConfig; a subclass can override any of the
        // three.
        return loadFavorites(context, db, updateDb);
    }

    public int loadFavorites(Context context, SQLiteDatabase db, boolean updateDb) {
        return initFromConfig(context, db, updateDb);
    }

    /** A table without a config of its own adds no rows. */
    public int initFromConfig(Context context, SQLiteDatabase db, boolean updateDb) {
        return 0;
    }

    /** Writes the table into a backup under its key; returns -1 on failure. */
    public int loadLocationJson(ContentResolver resolver, ProgressCallBack callback, int total, int count, JSONObject root) {
        return loadScreenTableJson(resolver, callback, total, count, root);
    }

    public int loadScreenTableJson(ContentResolver resolver, ProgressCallBack callback, int total, int count, JSONObject root) {
        try {
            // Rows go in _id order, and put replaces any earlier value under the same key.
            root.put(getTableKey(), queryToJsonArray(resolver, true));
            return 0;
        } catch (JSONException e) {
            Logger.error(TAG, "loadScreenTableJson " + getTableName() + " failed: " + e);
            return -1;
        }
    }

    public abstract String getBaseName();

    public abstract int getWidgetType();

    public abstract int getTableStyle();

    public abstract int getDefaultValue();

    public String getSystemConfigPath() {
        return "/system/etc/launcher/" + getBaseName() + ".xml";
    }

    public String getOemConfigPath() {
        return "/oem/etc/launcher/" + getBaseName() + ".xml";
    }

    /** The OEM config replaces the system one when the device carries it. */
    public String getPreconfigPath() {
        String oem = getOemConfigPath();
        // The OEM file is checked on every call, so a file added or removed later changes the
        // result.
        return oem != null && new File(oem).exists() ? oem : getSystemConfigPath();
    }

    public String getDefaultPath() {
        return getSystemConfigPath();
    }

    public String getJsonKey() {
        return getBaseName();
    }

    public String getFolderJsonKey() {
        return getBaseName() + "_folder";
    }

    public String getTableKey() {
        return getBaseName();
    }

    public int getTableId() {
        return getTableStyle();
    }

    /** Items of the January desktop (0) are mirrored to the other visible desktops; others not. */
    public int getSyncMode() {
        return getWidgetType() == 0 ? 0 : 1;
    }

    /** The table's rows as JSON objects, one per row, columns by name. */
    public JSONArray queryToJsonArray(ContentResolver resolver, boolean ordered) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = query(resolver, ordered);
            // A null cursor gives an empty array, not a failure.
            if (cursor == null) {
                return array;
            }
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    // Blob columns are left out, since getString can't read them.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        continue;
                    }
                    // Values are stored as strings, numbers included. A null value puts no key, so
                    // that column is absent from the row.
                    row.put(columns[i], cursor.getString(i));
                }
                array.put(row);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "queryToJsonArray " + getTableName() + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }
}
