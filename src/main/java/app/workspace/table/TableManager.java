/*
 * Keeps one static registry of launcher database table objects and sends schema and data work to
 * them by kind and by two integer keys, the table style and the widget type. Most operations walk
 * the shared tables set and filter entries with instanceof checks against CompanionTable,
 * LocationTable2, ScreenTable, WidgetTable or AttributeTable, and by those keys. They then call
 * create, load, dropTable or loadLocationJson on each match. The current workspace and hotseat
 * lookups read the mode, style and widget type from LauncherEnvironmentManager on every call,
 * while counting, syncing and visibility filtering also depend on the desktop count from
 * DoubleDesktopManager. The find and getCurrent lookups fall back to a fixed field, whereas
 * findCompanionTable and findTableByName return null when nothing matches; since tables is a
 * HashSet, when several entries match, the one returned depends on its iteration order.
 */
package app.workspace.table;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.deform.DoubleDesktopManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TableManager {
    public static FavoritesTable desktopStyleTable = new FavoritesTable();
    public static FavoritesDrawerTable folderTable = new FavoritesDrawerTable();
    public static ScreensTable itemTable = new ScreensTable();
    public static ScreensDrawerTable containerTable = new ScreensDrawerTable();
    public static PreconfigTable fallbackTable = new PreconfigTable();
    public static AttributeTable drawerTable = new AttributeTable();
    public static JanScreenTable defaultHotseatTable = new JanScreenTable();
    public static DrawerPreconfigTable janWorkspaceTable = new DrawerPreconfigTable();
    public static JanDrawerScreenTable janDrawerTable = new JanDrawerScreenTable();
    public static FebPreconfigTable widgetsTable = new FebPreconfigTable();
    public static ExtraDrawerPreconfigTable layoutTable = new ExtraDrawerPreconfigTable();
    public static FebScreenTable shortcutCacheTable = new FebScreenTable();
    public static FebDrawerScreenTable favoriteTable = new FebDrawerScreenTable();
    public static WidgetCacheTable widgetCacheTable = new WidgetCacheTable();
    public static DesktopStyleTable statTable = new DesktopStyleTable();
    public static LocationTable defaultJanTable = new LocationTable();
    public static SimpleScreenTable defaultJanHotseatTable = new SimpleScreenTable();
    /**
     * Registry walked by every iterating method below; it is public and mutable, so entries added
     * or removed elsewhere change what those methods see.
     */
    public static HashSet<DbTable> tables = new HashSet<>();

    // The favorites and screens tables above are only reached through their getters, not through this set.
    static {
        // Runs after the field initializers above, so each field already holds a table instance
        // when it is added here.
        tables.add(fallbackTable);
        tables.add(drawerTable);
        tables.add(defaultHotseatTable);
        tables.add(janDrawerTable);
        tables.add(janWorkspaceTable);
        tables.add(widgetsTable);
        tables.add(layoutTable);
        tables.add(shortcutCacheTable);
        tables.add(favoriteTable);
        tables.add(widgetCacheTable);
        tables.add(statTable);
        tables.add(defaultJanTable);
        tables.add(defaultJanHotseatTable);
    }

    /** The registry is static; this one instance lets callers reach it through an object. */
    public static final TableManager INSTANCE = new TableManager();

    /**
     * Returns the same object on every call; only getScreenPixel needs it, the rest of the class
     * is static.
     */
    public static TableManager getInstance() {
        return INSTANCE;
    }

    /** Key of the screen whose last pixel size is remembered: the current workspace table. */
    public String getScreenPixel() {
        // Resolved afresh on each call, so the key changes as soon as simple mode or the current
        // style or widget type changes.
        return getCurrentWorkspaceTable().getTableName();
    }

    /**
     * Returns a new list each call, so adding or removing entries in it leaves the registry
     * unchanged; the table objects themselves are shared.
     */
    public static List<DbTable> getAllTables() {
        return new ArrayList<>(tables);
    }

    /**
     * Follows the environment on every call rather than returning a stored table; getDesktopTable
     * behaves the same.
     */
    public static LocationTable2 getWorkspaceTable() {
        return getCurrentWorkspaceTable();
    }

    public static LocationTable2 getDesktopTable() {
        return getCurrentWorkspaceTable();
    }

    public static AttributeTable getDrawerTable() {
        return drawerTable;
    }

    public static LocationTable2 getJanWorkspaceTable() {
        return janWorkspaceTable;
    }

    /**
     * The table returned here is also the fallback of findWorkspaceTable and
     * getCurrentWorkspaceTable.
     */
    public static LocationTable2 getDefaultWorkspaceTable() {
        PreconfigTable preconfigTable = fallbackTable;
        return preconfigTable;
    }

    public static ScreenTable getJanDrawerTable() {
        JanDrawerScreenTable janDrawerScreenTable = janDrawerTable;
        return janDrawerScreenTable;
    }

    /**
     * This table is the fallback of getCurrentHotseatTable, whereas findHotseatTable falls back to
     * janDrawerTable instead.
     */
    public static ScreenTable getHotseatTable() {
        JanScreenTable janScreenTable = defaultHotseatTable;
        return janScreenTable;
    }

    /**
     * Returns a LocationTable2 whose table style equals i and whose widget type equals i2, or
     * fallbackTable when none does; the upgrade methods pass the current desktop index as i2. For
     * example findWorkspaceTable(1, 0) yields a registered style-1, type-0 table if one exists.
     */
    public static LocationTable2 findWorkspaceTable(int i, int i2) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof LocationTable2) {
                LocationTable2 locationTable2 = (LocationTable2) next;
                if (locationTable2.getTableStyle() == i && locationTable2.getWidgetType() == i2) {
                    return locationTable2;
                }
            }
        }
        return fallbackTable;
    }

    /**
     * Same search as findWorkspaceTable but over ScreenTable entries, falling back to
     * janDrawerTable.
     */
    public static ScreenTable findHotseatTable(int i, int i2) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof ScreenTable) {
                ScreenTable screenTable = (ScreenTable) next;
                if (screenTable.getTableStyle() == i && screenTable.getWidgetType() == i2) {
                    return screenTable;
                }
            }
        }
        return janDrawerTable;
    }

    /**
     * Builds a new list of every CompanionTable in the registry, in set iteration order.
     */
    public static List<CompanionTable> getLayoutTables() {
        ArrayList<CompanionTable> arrayList = new ArrayList<>();
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                arrayList.add((CompanionTable) next);
            }
        }
        return arrayList;
    }

    /**
     * With more than one desktop, the item counts of all companion tables are summed; with one,
     * only widget types 0 and 2 count. Example: types 0, 1 and 2 holding 5, 3 and 2 items give 10
     * with two desktops and 7 with one.
     */
    public static int countItems() {
        boolean z = DoubleDesktopManager.getInstance().getDesktopCount() > 1;
        int i = 0;
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                if (z) {
                    i += next.getItemCount();
                } else {
                    CompanionTable companionTable = (CompanionTable) next;
                    if (companionTable.getWidgetType() == 0 || companionTable.getWidgetType() == 2) {
                        i += next.getItemCount();
                    }
                }
            }
        }
        return i;
    }

    public static WidgetCacheTable getWidgetCacheTable() {
        return widgetCacheTable;
    }

    /**
     * Each table decides for itself through needsRecreate; tables outside the set, such as the
     * four reached only through getters, are never checked.
     */
    public static void recreateTables(SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next.needsRecreate(sQLiteDatabase)) {
                next.recreate(sQLiteDatabase);
            }
        }
    }

    /**
     * With z false the fixed drawerTable, defaultHotseatTable and fallbackTable are used; with z
     * true the style-0 hotseat and workspace tables for the current desktop index are looked up
     * instead. In both branches drawerTable loads first, hotseat screens are added before the
     * workspace load, and only the workspace load result is returned.
     */
    public static int upgradeWorkspaceTables(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        if (!z) {
            drawerTable.load(context, sQLiteDatabase, false);
            defaultHotseatTable.addScreensFromConfig(sQLiteDatabase);
            return fallbackTable.load(context, sQLiteDatabase, false);
        }
        drawerTable.load(context, sQLiteDatabase, true);
        findHotseatTable(0, DoubleDesktopManager.getInstance().getCurrentDesktopIndex()).addScreensFromConfig(sQLiteDatabase);
        return findWorkspaceTable(0, DoubleDesktopManager.getInstance().getCurrentDesktopIndex()).load(context, sQLiteDatabase, true);
    }

    /**
     * Loads every companion table of widget type 1, passing z through; their load results are not
     * returned.
     */
    public static void upgradeDrawerTables(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                CompanionTable companionTable = (CompanionTable) next;
                if (companionTable.getWidgetType() == 1) {
                    companionTable.load(context, sQLiteDatabase, z);
                }
            }
        }
    }

    /**
     * Mirrors upgradeWorkspaceTables for style 1, but calls loadFavorites instead of load and
     * leaves drawerTable alone.
     */
    public static int upgradeJanTables(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        if (!z) {
            janDrawerTable.addScreensFromConfig(sQLiteDatabase);
            return janWorkspaceTable.loadFavorites(context, sQLiteDatabase, false);
        }
        findHotseatTable(1, DoubleDesktopManager.getInstance().getCurrentDesktopIndex()).addScreensFromConfig(sQLiteDatabase);
        return findWorkspaceTable(1, DoubleDesktopManager.getInstance().getCurrentDesktopIndex()).loadFavorites(context, sQLiteDatabase, true);
    }

    /**
     * Loads every companion table of widget type 2, passing z through.
     */
    public static void upgradeHotseatTables(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                CompanionTable companionTable = (CompanionTable) next;
                if (companionTable.getWidgetType() == 2) {
                    companionTable.load(context, sQLiteDatabase, z);
                }
            }
        }
    }

    /**
     * Only loads when z is false; with z true nothing is read or written and -1 is returned.
     */
    public static int upgradeWidgetCacheTable(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        if (!z) {
            return widgetCacheTable.load(context, sQLiteDatabase, false);
        }
        return -1;
    }

    public static void updateStatTable(SQLiteDatabase sQLiteDatabase) {
        statTable.updateDesktopTable(sQLiteDatabase);
    }

    /**
     * Both tables are cleared in one transaction; an exception skips setTransactionSuccessful, so
     * endTransaction rolls both back, and the error is only logged, never rethrown.
     */
    public static void clearJanTables(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.beginTransaction();
        try {
            Logger.d("Launcher.TableManager", "clearJanDrawerTable");
            janWorkspaceTable.clearTable(sQLiteDatabase);
            janDrawerTable.clearTable(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("Launcher.TableManager", "clearJanDrawerTable", e);
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * An exception is logged rather than rethrown, and endTransaction in finally then rolls the
     * clear back.
     */
    public static void clearWidgetCacheTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.beginTransaction();
        try {
            Logger.d("Launcher.TableManager", "clearWidgetCacheTable");
            widgetCacheTable.clearTable(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("Launcher.TableManager", "clearWidgetCacheTable", e);
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Built directly with SQL rather than through a DbTable; IF NOT EXISTS makes repeated calls a
     * no-op once the table exists.
     */
    public static void createDesktopStyleTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS desktopStyle (_id INTEGER PRIMARY KEY AUTOINCREMENT,currentDesktop INTEGER );");
    }

    /**
     * Creates each companion table of widget type 1, passing true as the flag.
     */
    public static void createDrawerTables(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if ((next instanceof CompanionTable) && ((CompanionTable) next).getWidgetType() == 1) {
                next.create(context, sQLiteDatabase, true);
            }
        }
    }

    /**
     * Creates every WidgetTable entry and every companion table of widget type 0.
     */
    public static void createWorkspaceTables(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof WidgetTable) {
                next.create(context, sQLiteDatabase, true);
            }
            if ((next instanceof CompanionTable) && ((CompanionTable) next).getWidgetType() == 0) {
                next.create(context, sQLiteDatabase, true);
            }
        }
    }

    public static void createFavoriteTables(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            // AttributeTable entries go through createTableForUser instead of create, while type-0
            // companion tables are created as in createWorkspaceTables.
            if (next instanceof AttributeTable) {
                ((AttributeTable) next).createTableForUser(context, sQLiteDatabase, true);
            }
            if ((next instanceof CompanionTable) && ((CompanionTable) next).getWidgetType() == 0) {
                next.create(context, sQLiteDatabase, true);
            }
        }
    }

    /**
     * Only companion tables that have both widget type 0 and table style 1 are created.
     */
    public static void createFirstScreenTables(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                CompanionTable companionTable = (CompanionTable) next;
                if (companionTable.getWidgetType() == 0 && companionTable.getTableStyle() == 1) {
                    next.create(context, sQLiteDatabase, true);
                }
            }
        }
    }

    /**
     * Creates each companion table of widget type 2.
     */
    public static void createSimpleTables(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if ((next instanceof CompanionTable) && ((CompanionTable) next).getWidgetType() == 2) {
                next.create(context, sQLiteDatabase, true);
            }
        }
    }

    /**
     * Matches by equals against the widgetCacheTable field, so the table is created only while it
     * is still in the set.
     */
    public static void createWidgetCacheTable(Context context, SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next.equals(widgetCacheTable)) {
                next.create(context, sQLiteDatabase, true);
            }
        }
    }

    /**
     * Drops every registered table; the four tables kept outside the set are left in place.
     */
    public static void dropAllTables(SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            next.dropTable(sQLiteDatabase);
        }
    }

    /**
     * Each dropped table's name is logged after its drop.
     */
    public static void dropDrawerTables(SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if ((next instanceof CompanionTable) && ((CompanionTable) next).getWidgetType() == 1) {
                next.dropTable(sQLiteDatabase);
                Logger.d("Launcher.TableManager", "delete " + next.getTableName());
            }
        }
    }

    /**
     * For each widget-type-0 companion table, drops it and then passes it to its counterpart's
     * syncWithCompanion, the counterpart having the same style and default value but another
     * widget type; when no counterpart exists only the drop happens.
     */
    public static void dropTablesWithCompanions(SQLiteDatabase sQLiteDatabase) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                CompanionTable companionTable = (CompanionTable) next;
                if (companionTable.getWidgetType() == 0) {
                    next.dropTable(sQLiteDatabase);
                    DbTable findCompanionTable = findCompanionTable(companionTable);
                    if (findCompanionTable != null) {
                        Logger.d("Launcher.TableManager", "compatriotTable:" + findCompanionTable.getTableName() + " table:" + next.getTableName());
                        findCompanionTable.syncWithCompanion(sQLiteDatabase, companionTable);
                    }
                }
            }
        }
    }

    /**
     * A counterpart must be of the same kind (ScreenTable with ScreenTable, LocationTable2 with
     * LocationTable2), share table style and default value, and differ in widget type; the
     * differing type keeps the argument from matching itself. Example: a style-0 LocationTable2 of
     * type 0 pairs with a style-0 LocationTable2 of type 1 that has the same default value.
     */
    public static CompanionTable findCompanionTable(CompanionTable companionTable) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof ScreenTable) {
                ScreenTable screenTable = (ScreenTable) next;
                if (companionTable instanceof ScreenTable) {
                    ScreenTable screenTable2 = (ScreenTable) companionTable;
                    if (screenTable.getTableStyle() == screenTable2.getTableStyle() && screenTable.getDefaultValue() == screenTable2.getDefaultValue() && screenTable.getWidgetType() != companionTable.getWidgetType()) {
                        return screenTable;
                    }
                }
            }
            if (next instanceof LocationTable2) {
                LocationTable2 locationTable2 = (LocationTable2) next;
                if (companionTable instanceof LocationTable2) {
                    LocationTable2 locationTable22 = (LocationTable2) companionTable;
                    if (locationTable2.getTableStyle() == locationTable22.getTableStyle() && locationTable2.getDefaultValue() == locationTable22.getDefaultValue() && locationTable2.getWidgetType() != companionTable.getWidgetType()) {
                        return locationTable2;
                    }
                }
            }
        }
        return null;
    }

    /**
     * With more than one desktop every companion table loads from jSONObject, and the first -1
     * stops the loop and returns -1, leaving later tables unloaded. With one desktop, type-0
     * failures abort the same way, type-2 failures are only logged and type-1 tables are skipped.
     * Otherwise 0 is returned.
     */
    public static int syncTables(ContentResolver contentResolver, ProgressCallBack progressCallBack, int i, int i2, JSONObject jSONObject) {
        boolean z = DoubleDesktopManager.getInstance().getDesktopCount() > 1;
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof CompanionTable) {
                CompanionTable companionTable = (CompanionTable) next;
                if (z) {
                    if (companionTable.loadLocationJson(contentResolver, progressCallBack, i, i2, jSONObject) == -1) {
                        return -1;
                    }
                    continue;
                }
                if (companionTable.getWidgetType() == 0 && companionTable.loadLocationJson(contentResolver, progressCallBack, i, i2, jSONObject) == -1) {
                    return -1;
                }
                // A failing simple table is only logged and does not abort the sync.
                if (companionTable.getWidgetType() == 2 && companionTable.loadLocationJson(contentResolver, progressCallBack, i, i2, jSONObject) == -1) {
                    Logger.w("Launcher.TableManager", "simple table result = -1");
                }
            }
        }
        return 0;
    }

    /**
     * Returns a new set holding the LocationTable2 and AttributeTable entries.
     */
    public static HashSet<DbTable> getDrawerTableSet() {
        HashSet<DbTable> hashSet = new HashSet<>();
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if ((next instanceof LocationTable2) || (next instanceof AttributeTable)) {
                hashSet.add(next);
            }
        }
        return hashSet;
    }

    /**
     * Builds a new list of the LocationTable2 entries on each call.
     */
    public static List<DbTable> getWorkspaceTables() {
        ArrayList<DbTable> arrayList = new ArrayList<>();
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof LocationTable2) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Builds a new list of the ScreenTable entries, so the result is empty rather than null when
     * none exist.
     */
    @NonNull
    public static List<DbTable> getWidgetTables() {
        ArrayList<DbTable> arrayList = new ArrayList<>();
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof ScreenTable) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Keeps only style-0 workspace tables; with exactly one desktop they must also match the
     * current widget type, and with any other count, zero included, all style-0 tables pass.
     * Example: one desktop with current type 1 keeps only the style-0, type-1 table.
     */
    public static List<DbTable> getVisibleWorkspaceTables() {
        ArrayList<DbTable> arrayList = new ArrayList<>();
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof LocationTable2) {
                CompanionTable companionTable = (LocationTable2) next;
                if (companionTable.getTableStyle() == 0) {
                    if (DoubleDesktopManager.getInstance().getDesktopCount() == 1) {
                        if (companionTable.getWidgetType() == LauncherEnvironmentManager.getInstance().getCurrentWidgetType()) {
                            arrayList.add(next);
                        }
                    } else {
                        arrayList.add(next);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Simple mode takes precedence over style and type and yields defaultJanTable; otherwise the
     * environment's style and widget type are matched, falling back to fallbackTable.
     */
    public static LocationTable2 getCurrentWorkspaceTable() {
        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return defaultJanTable;
        }
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof LocationTable2) {
                LocationTable2 locationTable2 = (LocationTable2) next;
                if (locationTable2.getTableStyle() == LauncherEnvironmentManager.getInstance().getCurrentTableStyle() && locationTable2.getWidgetType() == LauncherEnvironmentManager.getInstance().getCurrentWidgetType()) {
                    return locationTable2;
                }
            }
        }
        return fallbackTable;
    }

    /**
     * Same selection as getCurrentWorkspaceTable over ScreenTable entries, with
     * defaultJanHotseatTable in simple mode and defaultHotseatTable as fallback.
     */
    public static ScreenTable getCurrentHotseatTable() {
        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return defaultJanHotseatTable;
        }
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next instanceof ScreenTable) {
                ScreenTable screenTable = (ScreenTable) next;
                if (screenTable.getTableStyle() == LauncherEnvironmentManager.getInstance().getCurrentTableStyle() && screenTable.getWidgetType() == LauncherEnvironmentManager.getInstance().getCurrentWidgetType()) {
                    return screenTable;
                }
            }
        }
        return defaultHotseatTable;
    }

    /**
     * Exact, case-sensitive name match over registered entries only; returns null when nothing
     * matches.
     */
    public static DbTable findTableByName(String str) {
        Iterator<DbTable> it = tables.iterator();
        while (it.hasNext()) {
            DbTable next = it.next();
            if (next.getTableName().equals(str)) {
                return next;
            }
        }
        return null;
    }

    /**
     * These four getters return tables kept outside the registry, so none of the iterating methods
     * above reach them.
     */
    public static FavoritesDrawerTable getFolderTable() {
        return folderTable;
    }

    public static FavoritesTable getDesktopStyleTable() {
        return desktopStyleTable;
    }

    public static ScreensDrawerTable getContainerTable() {
        return containerTable;
    }

    public static ScreensTable getItemTable() {
        return itemTable;
    }
}
