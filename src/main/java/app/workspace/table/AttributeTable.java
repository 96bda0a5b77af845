/*
 * Defines the attribute table, which holds per-app launcher attributes, and fills it from the
 * default workspace configuration. onCreateTable builds the current schema, while
 * createTableForUser builds the legacy schema without service_icon_time; both use the context's
 * default profile as the profileId default. loadFavoritesByConfig takes the classic favorites from
 * DefaultWorkspaceManager and keeps those whose app is launchable for the current user. For each
 * one it derives the install, click and classification columns and inserts the row, all inside one
 * transaction. The load runs only during a backup or after the workspace manager has loaded.
 */
package app.workspace.table;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.provider.interf.AttributeColumn;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.launcher.compat.LauncherAppsCompat2;
import app.util3.LauncherSpecialConstants;
import app.workspace2.DefaultWorkspaceManager;
import app.workspace2.ItemInfo2;
import foldername.FolderNameManager;
import log2.LoadTimer;
import log2.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AttributeTable extends WidgetTable implements AttributeColumn {
    /**
     * profileId is concatenated into the DDL as the column default, so each table carries its own
     * default profile. installType defaults to -1, the same value written below for packages
     * outside the favorite package list.
     */
    public final void createTable(SQLiteDatabase db, long profileId, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? " IF NOT EXISTS " : "") + getTableName() + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "intent TEXT,"
                + "itemType INTEGER,"
                + "title TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0,"
                + "restored INTEGER NOT NULL DEFAULT 0,"
                + "profileId INTEGER DEFAULT " + profileId + ","
                + "rank INTEGER NOT NULL DEFAULT 0,"
                + "options INTEGER NOT NULL DEFAULT 0,"
                + "notificationNum INTEGER NOT NULL DEFAULT 0,"
                + "hideNotification INTEGER NOT NULL DEFAULT 0,"
                + "shortcutPermission INTEGER NOT NULL DEFAULT 0,"
                + "unclickedFlag INTEGER NOT NULL DEFAULT 0,"
                + "installType INTEGER NOT NULL DEFAULT -1,"
                + "appClassfication TEXT,"
                + "appIndicate INTEGER NOT NULL DEFAULT 0,"
                + "service_icon_time INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    /**
     * Differs from createTable only by lacking service_icon_time, so any write that sets that
     * column fails against a table built here.
     */
    public final void createLegacyTable(SQLiteDatabase db, long profileId, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? " IF NOT EXISTS " : "") + getTableName() + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "intent TEXT,"
                + "itemType INTEGER,"
                + "title TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0,"
                + "restored INTEGER NOT NULL DEFAULT 0,"
                + "profileId INTEGER DEFAULT " + profileId + ","
                + "rank INTEGER NOT NULL DEFAULT 0,"
                + "options INTEGER NOT NULL DEFAULT 0,"
                + "notificationNum INTEGER NOT NULL DEFAULT 0,"
                + "hideNotification INTEGER NOT NULL DEFAULT 0,"
                + "shortcutPermission INTEGER NOT NULL DEFAULT 0,"
                + "unclickedFlag INTEGER NOT NULL DEFAULT 0,"
                + "installType INTEGER NOT NULL DEFAULT -1,"
                + "appClassfication TEXT,"
                + "appIndicate INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    /**
     * Unlike onCreateTable, this builds the legacy schema.
     */
    public void createTableForUser(Context context, SQLiteDatabase db, boolean ifNotExists) {
        long userProfileId = getDefaultProfileId(context);
        createLegacyTable(db, userProfileId, ifNotExists);
    }

    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
        long userProfileId = getDefaultProfileId(context);
        createTable(db, userProfileId, ifNotExists);
    }

    @Override
    public String getTableName() {
        return "attribute";
    }

    // Column names are the values of the String constants declared in AttributeColumn.
    public Set<String> getColumnNames() {
        // A new set is built on each call, so the emptiness check always passes and the reflection
        // runs every time.
        Set<String> mColumnNames = new HashSet<>();
        if (mColumnNames.isEmpty()) {
            try {
                Field[] localDefaultWorkspaceDatas = AttributeColumn.class.getFields();
                int length = localDefaultWorkspaceDatas.length;
                for (int i = 0; i < length; i++) {
                    // Interface fields are static, so the instance argument is ignored; a
                    // non-String constant throws ClassCastException and ends the loop early.
                    mColumnNames.add((String) localDefaultWorkspaceDatas[i].get(this));
                }
            } catch (Exception e) {
                Logger.d("AttributeTable", e.toString());
            }
        }
        return mColumnNames;
    }

    @Override
    public int loadDefaultData(Context context, SQLiteDatabase db, boolean isBackup) {
        return loadFavoritesByConfig(context, db, isBackup);
    }

    /**
     * Returns the number of favorites inserted, or -1 when the load is not allowed, no launchable
     * apps are found, or an exception aborts it.
     */
    public final int loadFavoritesByConfig(Context context, SQLiteDatabase db, boolean isBackup) {
        DefaultWorkspaceManager workspaceManager = LauncherEnvironmentManager.getInstance().getDefaultWorkspaceManager();
        Logger.d("AttributeTable", "load favorites by config , isBackup : " + isBackup);
        if (isBackup || workspaceManager.getLoaded()) {
            long time = LoadTimer.begin("loadFavoritesByConfig");
            maxItemId = 5;
            int result = -1;
            // All inserts share one transaction that commits only if setTransactionSuccessful is
            // reached, so an empty app list or an exception leaves the table unchanged.
            db.beginTransaction();
            try {
                // Template launcher intent handed to insertFavorite for every row.
                Intent emptyIntent = new Intent("android.intent.action.MAIN", (Uri) null);
                emptyIntent.addCategory("android.intent.category.LAUNCHER");
                ContentValues values = new ContentValues();
                List<LauncherActivityInfo> preloadApps = null;
                LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
                // Lists launchable activities of all packages for the current user; a failure is
                // logged and then handled like an empty list.
                try {
                    preloadApps = launcherAppsCompat.getActivityList((String) null, UserHandleCompat.getMyUser());
                } catch (Exception e) {
                    Logger.e("AttributeTable", "user may install too many apps", e);
                }
                if (preloadApps == null || preloadApps.isEmpty()) {
                    Logger.e("AttributeTable", "apps is empty!");
                } else {
                    ArrayList<ItemInfo2> workspaceItems = workspaceManager.getClassicFavorites();
                    Logger.d("AttributeTable", "--------------favorites size: " + workspaceItems.size());
                    ArrayList<String> addedPackageNameList = workspaceManager.getFavoritePackages();
                    int addItemCount = 0;
                    // Only items labelled favorite are written; items with other labels reach no
                    // insert.
                    for (int i = 0; i < workspaceItems.size(); i++) {
                        ItemInfo2 item = workspaceItems.get(i);
                        long screenId = item.getScreen();
                        boolean exist = false;
                        // values is reused across items, so it is cleared to keep one favorite's
                        // columns out of the next row.
                        values.clear();
                        if ("favorite".equals(item.getTypeLabel())) {
                            // A favorite whose app is not among the launchable activities hits the
                            // continue below, which also skips the running-total log.
                            boolean isAvailable = isFavoriteAvailable(context, item, preloadApps);
                            Logger.d("AttributeTable", "isFavoriteAvailable: " + isAvailable);
                            if (isAvailable) {
                                values.put("shortcutPermission", Integer.valueOf(item.getSequence()));
                                String packageName = item.getPackageName();
                                // Linear membership test; a null list leaves exist false. A null
                                // package name throws here and the whole load rolls back.
                                if (addedPackageNameList != null) {
                                    Iterator<String> it = addedPackageNameList.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        } else if (packageName.equals(it.next())) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                }
                                if (exist) {
                                    values.put("installType", 1);
                                } else {
                                    values.put("installType", -1);
                                }
                                // Listed packages: 2 when placed on a screen, 1 otherwise; others 0
                                int unclickedFlag = 0;
                                if (screenId < 0 && exist) {
                                    unclickedFlag = 1;
                                } else if (screenId >= 0 && exist) {
                                    unclickedFlag = 2;
                                }
                                values.put("unclickedFlag", Integer.valueOf(unclickedFlag));
                                // Unlisted and restricted packages get NONE; listed ones take
                                // FolderNameManager's classification. Example: a listed package
                                // with no known classification is stored as EX.
                                if (!exist || LauncherSpecialConstants.restrictedPackages.contains(packageName)) {
                                    values.put("appClassfication", "NONE");
                                } else {
                                    String classification = FolderNameManager.getInstance().getClassification(packageName);
                                    if (classification != null) {
                                        values.put("appClassfication", classification);
                                    } else {
                                        values.put("appClassfication", "EX");
                                    }
                                }
                                // Only a positive return from insertFavorite counts as an added
                                // item.
                                boolean isAdd = insertFavorite(db, values, item, emptyIntent, getTableName(), isBackup) > 0;
                                Logger.d("AttributeTable", "favorite: " + item + " add " + isAdd);
                                if (isAdd) {
                                    addItemCount++;
                                }
                            } else {
                                continue;
                            }
                        }
                        // Logs the running total after each item rather than once after the loop.
                        if (Logger.isLoggable) {
                            Logger.d("AttributeTable", "init workspace end total add Items:" + addItemCount);
                        }
                    }
                    // Reached only when the app list was non-empty and nothing threw; result
                    // becomes the inserted count, which may be 0.
                    db.setTransactionSuccessful();
                    result = addItemCount;
                }
            } catch (Exception e2) {
                if (Logger.isLoggable) {
                    Logger.e("AttributeTable", "Got exception parsing favorites.", e2);
                }
                if (Launcher.getLauncher() != null) {
                    Logger.d("AttributeTable", "init workspace exception setException true");
                    Launcher.getLauncher().exceptionFirstLoad = true;
                }
            } finally {
                // Always ends the transaction, committing only if it was marked successful, and
                // closes the timing span.
                db.endTransaction();
                LoadTimer.end("loadFavoritesByConfig", time);
            }
            return result;
        }
        // Reached when neither backup mode nor a loaded workspace manager allows the load.
        Logger.d("AttributeTable", "loadFavoritesByConfig fail.");
        return -1;
    }
}
