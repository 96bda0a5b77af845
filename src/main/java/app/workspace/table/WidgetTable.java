package app.workspace.table;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.os.UserManager;

import app.workspace2.ItemInfo2;

import java.util.List;

import log2.Logger;

/**
 * A table of item attributes keyed by item id: favorites read from the default workspace config
 * are written into it with ids from maxItemId.
 */
public abstract class WidgetTable extends DbTable {
    private static final String TAG = "Launcher.WidgetTable";

    /** Highest attribute id handed out; a config load resets it before seeding. */
    public long maxItemId = -1;

    @Override
    public int load(Context context, SQLiteDatabase db, boolean isBackup) {
        return loadDefaultData(context, db, isBackup);
    }

    /** Seeds the table from the default workspace; a table without defaults adds no rows. */
    public int loadDefaultData(Context context, SQLiteDatabase db, boolean isBackup) {
        return 0;
    }

    /** Serial number of the device owner's profile, the profile the default favorites belong to. */
    public long getDefaultProfileId(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        // Without a UserManager the profile id is 0.
        return userManager == null ? 0 : userManager.getSerialNumberForUser(Process.myUserHandle());
    }

    @Override
    public long generateNewItemId() {
        // This counter is maxItemId, not DbTable.maxId. insertItem raises only maxId, so rows
        // inserted that way don't move these ids.
        if (maxItemId < 0) {
            maxItemId = queryMaxId();
        }
        maxItemId++;
        return maxItemId;
    }

    /** A new attribute id. */
    public long getId() {
        return generateNewItemId();
    }

    /** A favorite can be added when its activity is among the launchable apps. */
    public boolean isFavoriteAvailable(Context context, ItemInfo2 item, List<LauncherActivityInfo> apps) {
        // A favorite missing its package or class is never available; matching uses ComponentName
        // equality.
        ComponentName component = item.getPackageName() == null || item.getClassName() == null
                ? null : new ComponentName(item.getPackageName(), item.getClassName());
        if (component == null || apps == null) {
            return false;
        }
        for (LauncherActivityInfo app : apps) {
            if (component.equals(app.getComponentName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one favorite's attribute row: the launch intent of its component, its title and type,
     * under a new id (its place is the location table's). Returns the row id, or -1 when the insert failed.
     */
    public long insertFavorite(SQLiteDatabase db, ContentValues values, ItemInfo2 item, Intent baseIntent,
            String tableName, boolean isBackup) {
        ComponentName component = item.getPackageName() == null || item.getClassName() == null
                ? null : new ComponentName(item.getPackageName(), item.getClassName());
        if (component == null) {
            return -1;
        }
        // The copy leaves baseIntent unchanged for the next favorite.
        Intent intent = new Intent(baseIntent);
        intent.setComponent(component);
        // setFlags replaces any flags the base intent carried.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The id is used up even when the insert fails, so ids can skip.
        long id = generateNewItemId();
        // The caller's values are filled in place, and these four keys overwrite any earlier
        // values.
        values.put("_id", id);
        values.put("intent", intent.toUri(0));
        values.put("title", item.getTitle());
        values.put("itemType", item.getItemType());
        // The row goes into tableName as given, not into getTableName().
        long row = db.insert(tableName, null, values);
        if (row < 0) {
            Logger.error(TAG, "insertFavorite failed for " + component + ", backup:" + isBackup);
        }
        return row;
    }
}
