/*
 * Builds and exports one launcher location table in SQLite: it creates the schema, fills it from
 * the default workspace config or from a restore, and serialises its rows to JSON for backup.
 * loadFavoritesByConfig is the main path. Inside one transaction it walks the config items three
 * times: user folders first, then components, then favorites, widgets, shortcuts and function
 * icons. Each pass goes through an add* helper that fills a shared ContentValues already seeded
 * with position fields and inserts one row. Shortcut helpers resolve their intent through
 * PackageManager and fall back to isSystemApp and getSingleSystemActivityInfo when no single
 * target is preferred. queryFavoritesToJson reads the table back through a ContentResolver, and
 * the getter pairs near the end delegate to each other.
 */
package app.workspace.table;

import android.content.pm.ApplicationInfo;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.provider.interf.LocationTableColumn;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import codes.CodeConverter;
import app.launcher.compat.LauncherAppsCompat2;
import launcher.easytransfer.EasyTransferManager;
import launcher.ffpm.FFPMCollectManager;
import icon.IconProcessUtil;
import log2.LoadTimer;
import log2.Logger;
import app.grid.FailureReporter;
import app.shortcut.ShortcutKey;
import app.shortcut.ShortcutLoader;
import sysutil.SystemServices;
import compat.reflection.UserUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import launcher.widget.replace.ReplacedWidgetManager;
import app.workspace2.DefaultWorkspaceManager;
import app.workspace2.ItemInfo2;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for one location table; the table name, key and URI, insertItem, generateNewItemId
 * and maxId are inherited, and the style and mode values come from the getter pairs near the end.
 */
public abstract class LocationTable2 extends CompanionTable implements LocationTableColumn {

    /**
     * Cache of column names, empty until getColumnNames fills it by reflection; it is public and
     * mutable, so anything added to it from outside also stops the refill.
     */
    public Set<String> columnNames = new HashSet<String>();

    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
        // Creation is only the CREATE TABLE statement built in createLocationTable; the context is
        // not needed for it.
        createLocationTable(db, ifNotExists);
    }

    @Override
    public int loadFavorites(Context context, SQLiteDatabase db, boolean updateDb) {
        // Config loading and restore share one path; updateDb selects the restore behaviour inside
        // loadFavoritesByConfig, and false means a first load from the loaded config model.
        return loadFavoritesByConfig(context, db, updateDb);
    }

    @Override
    public int loadLocationJson(ContentResolver cr, ProgressCallBack backup, int total, int count, JSONObject jsonObject) {
        boolean result;
        // Maps the boolean result to 0 on success and -1 on failure; total and count only feed
        // progress reports, and count is passed by value, so the caller's counter is not advanced.
        result = queryFavoritesToJson(cr, backup, total, count, jsonObject);
        if (!result) {
            Logger.d("LocationTable", "loadLocationTableJson error");
            return -1;
        }
        return 0;
    }

    /**
     * Writes one app row and returns its _id, or -1 when the item type is 35, when the insert
     * fails, or when the lookup throws before an id is found. As a side effect the caller's intent
     * gets this component and launch flags.
     */
    public long addApp(Context context, SQLiteDatabase db, ContentValues values, ItemInfo2 itemInfo,
                       Intent intent, String tableName, boolean needCheckInit) {
        // Item type 35 is rejected before anything is written to values or intent.
        if (itemInfo.getItemType() == 35) {
            return -1;
        }
        ComponentName componentName = new ComponentName(itemInfo.getPackageName(), itemInfo.getClassName());
        String title = itemInfo.getTitle();
        long itemType;
        // Only item type 31 is kept; any other type is stored as 30, and the same value is used
        // for the duplicate lookup below.
        if (itemInfo.getItemType() == 31) {
            itemType = 31;
        } else {
            itemType = 30;
        }
        Logger.d("LocationTable", "PkgName :" + itemInfo.getPackageName() + ", ClassName :" + itemInfo.getClassName()
                + ", itemType :" + itemType + ", style" + getTableStyle() + ", needCheckInit :" + needCheckInit);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The intent column holds only the flattened component, for example "com.example/.Main"
        // for class com.example.Main; the flags set on the intent object are not stored.
        values.put("intent", componentName.flattenToString());
        values.put("title", title);
        values.put("itemType", itemType);
        // Spans larger than 2 in either direction are not accepted: for example spanX 3 with spanY
        // 1 fails the test, and the row is stored as 1x1.
        if (itemInfo.getSpanX() <= 2 && itemInfo.getSpanY() <= 2) {
            values.put("spanX", itemInfo.getSpanX());
            values.put("spanY", itemInfo.getSpanY());
        } else {
            Logger.error("LocationTable", "add app span error  " + itemInfo.getPackageName());
            values.put("spanX", 1);
            values.put("spanY", 1);
        }
        values.put("container", itemInfo.getContainer());

        long _id;
        // With needCheckInit and table style 1, the row is inserted as new without a duplicate
        // lookup; in every other case a row with the same intent and type is reused if present.
        if (needCheckInit && getTableStyle() == 1) {
            _id = generateNewItemId();
            values.put("_id", _id);
            if (insertItem(db, null, values) < 0) {
                _id = -1;
            }
        } else {
            String[] selectionArgs = {componentName.flattenToString(), String.valueOf(itemType)};
            _id = -1;
            Cursor cursor = null;
            try {
                // The lookup uses the flattened component and the chosen type, matching exactly
                // what this method writes to the intent and itemType columns.
                cursor = db.query(tableName, null, "intent=? AND itemType=?", selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    // already stored: reuse its id and update the row
                    cursor.moveToFirst();
                    // values carries no _id in this branch, so the update keeps the existing row's
                    // id while overwriting its title, spans and container.
                    _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    int update = db.update(tableName, values, "intent=?",
                            new String[]{componentName.flattenToString()});
                    Logger.i("LocationTable", "load favorite application " + componentName.flattenToShortString()
                            + ", it is already in database, so do update; Result is " + update + " id is " + _id);
                } else {
                    _id = generateNewItemId();
                    values.put("_id", _id);
                    if (insertItem(db, null, values) < 0) {
                        _id = -1;
                    }
                }
                Logger.d("LocationTable", "add " + _id);
            } catch (Exception e) {
                // An exception is only logged; _id keeps whatever value it had reached, which is
                // -1 if it came from the query itself.
                Logger.e("LocationTable", "addAppShortcut e : ", e);
            } finally {
                // The cursor is closed on every path, including after an exception.
                LauncherUtilities.closeQuietly(cursor);
            }
        }
        Logger.d("LocationTable", "addApp: " + intent);
        return _id;
    }

    /**
     * Set parameters for appWidget
     */
    public final boolean allocateAppWidget(Context context,
                                      SQLiteDatabase db,
                                      AppWidgetHost appWidgetHost,
                                      ContentValues values,
                                      ComponentName cn,
                                      int spanX, int spanY, Bundle extra) {
        // Builds the widget row from cn and the spans, inserts it with appWidgetId -1000, and
        // then, when extra is not empty, sends a configure broadcast to cn carrying the extras and
        // that same id.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());

        boolean allocatedAppWidgets = false;
        try {
            // A locked user only produces a log line; the row is still written.
            if(!SystemServices.isUserUnlocked()){
                Logger.d("LocationTable","user is locked");
            }
            // The title is the provider's short class name, for example ".Clock" for
            // com.example/com.example.Clock.
            values.put("title", cn.getShortClassName());
            values.put("intent", cn.flattenToString());
            values.put("itemType", 20);
            values.put("spanX", spanX);
            values.put("spanY", spanY);

            values.put("appWidgetId", -1000);
            long itemId = generateNewItemId();
            values.put("_id", itemId);

            values.put("appWidgetProvider", cn.flattenToString());
            insertItem(db, null, values);

            // The flag becomes true once insertItem returns, whatever it returns; only a
            // RuntimeException before this point leaves it false.
            allocatedAppWidgets = true;

            // The configure broadcast is sent only when the config supplied extras for this
            // widget, and it is addressed to cn alone.
            if (extra != null && !extra.isEmpty()) {
                Intent intent = new Intent("com.evmerel.backlauncher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
                intent.setComponent(cn);
                intent.putExtras(extra);

                intent.putExtra("appWidgetId", -1000);
                context.sendBroadcast(intent);
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught here; they are logged, and the method returns
            // false unless the insert had already completed.
            Logger.logException("LocationTable", "Problem allocating appWidgetId", e);
        }

        Logger.i("LocationTable", "allocatedAppWidgets: " + allocatedAppWidgets);

        return allocatedAppWidgets;
    }

    /**
     * Adds a widget from a config item and returns whether a row was allocated. It returns false
     * when no component can be formed, or when the receiver cannot be found even under the
     * canonical package name and no replace rule exists. In every other case it defers to
     * allocateAppWidget.
     */
    public boolean addWidgetFromConfig(Context context, SQLiteDatabase db, ContentValues values,
                             PackageManager pm, AppWidgetHost appWidgetHost, ItemInfo2 itemInfo, String tableName, boolean needCheckInit) {
        boolean hasPackage = true;
        String pkg = itemInfo.getPackageName();
        String cn = itemInfo.getClassName();
        ComponentName com = null;
        // For item type 50 the component comes from the unique key: for example
        // "com.example/.Clock" unflattens to package com.example and class com.example.Clock. A
        // null or malformed key ends the attempt.
        if (itemInfo.getItemType() == 50) {
            String uniqueKey = itemInfo.getUniqueKey();
            com = uniqueKey != null ? ComponentName.unflattenFromString(uniqueKey) : null;
            if (com != null) {
                cn = com.getClassName();
                if (cn == null) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (pkg == null || cn == null) {
                return false;
            }
            com = new ComponentName(pkg, cn);
        }

        boolean packagIsShown = false;// whether a replace rule exists for this widget
        // The replace-rule check runs only when needCheckInit is set; a failure inside it is
        // logged and leaves the flag false.
        if (needCheckInit) {
            try {
                if (ReplacedWidgetManager.getInstance().getBestReplaceRule(context, com) != null) {
                    packagIsShown = true;
                }
            } catch (Exception e) {
                Logger.logWarning("LocationTable", "addAppWidget,getBestReplaceRule excepiton = ", e);
            }
        }

        try {
            // Only whether this lookup throws matters; the returned receiver info is discarded.
            pm.getReceiverInfo(com, 786464);
        } catch (Exception e) {
            // The retry maps the package of the component looked up, which for type 50 is the
            // unique key's package rather than itemInfo's.
            String[] packages = pm.currentToCanonicalPackageNames(new String[]{com.getPackageName()});
            com = new ComponentName(packages[0], cn);
            try {
                // If the canonical name also fails, hasPackage becomes false while com keeps the
                // canonical form, and that form is what allocateAppWidget receives when a replace
                // rule lets the item through.
                pm.getReceiverInfo(com, 786464);
            } catch (Exception e1) {
                hasPackage = false;
            }
        }
        Logger.d("LocationTable", "hasPackage:" + hasPackage);
        // Either an installed receiver or a replace rule is enough, so a missing package that has
        // a rule still gets a row.
        if (!hasPackage && !packagIsShown) {
            return false;
        }
        // Spans pass through from the config without the 2x2 limit that app rows get.
        return allocateAppWidget(context, db, appWidgetHost, values, com, itemInfo.getSpanX(), itemInfo.getSpanY(),
                itemInfo.getExtras());
    }

    public boolean addComponent(Context context, SQLiteDatabase db, ContentValues values,
                                ItemInfo2 itemInfo, String tableName) {
        // Inserts a component row of type 36 with a freshly generated id. The title comes from
        // resolveResourceName and componentId is copied from the config item.
        long componentId = generateNewItemId();
        values.put("_id", componentId);

        String titleStr = LauncherUtilities.resolveResourceName(context, itemInfo.getTitle());
        Logger.d("LocationTable", "addComponent titleStr=" + titleStr);
        values.put("itemType", 36);
        values.put("title", titleStr);
        values.put("spanX", itemInfo.getSpanX());
        values.put("spanY", itemInfo.getSpanY());
        values.put("componentId", itemInfo.getComponentId());
        // The insert result is kept only for the log line; the method reports true in every case,
        // so the caller counts the item.
        componentId = insertItem(db, null, values);
        if (Logger.DEBUG) Logger.d("LocationTable", "addComponent, component id is " + componentId);
        return true;
    }

    public boolean addFunctionIcon(Context context, SQLiteDatabase db, ContentValues values,
                                   ItemInfo2 itemInfo, String tableName) {
        // Inserts a function icon row of type 43 whose intent is the flattened component built
        // from the item's package and class names; the span is fixed at 1x1 whatever the config
        // says.
        long functionIconId = generateNewItemId();
        values.put("_id", functionIconId);

        ComponentName componentName = new ComponentName(
                itemInfo.getPackageName(), itemInfo.getClassName());
        String titleStr = LauncherUtilities.resolveResourceName(context, itemInfo.getTitle());

        values.put("intent", componentName.flattenToString());
        values.put("itemType", 43);
        values.put("title", titleStr);
        values.put("spanX", 1);
        values.put("spanY", 1);

        functionIconId = insertItem(db, null, values);

        if (Logger.DEBUG)
            Logger.d("LocationTable", "addFunctionIcon, addFunctionIcon id is " + functionIconId);
        return true;
    }

    public void createLocationTable(SQLiteDatabase db, boolean ifNotExists) {
        // Creates the table under getTableName; with ifNotExists the IF NOT EXISTS clause is
        // added, so an existing table is kept instead of the statement failing.
        Logger.d("LocationTable", "addNewTableToDb location tableName:"+getTableName());
        // Columns declared NOT NULL DEFAULT may be left out of ContentValues: a row inserted
        // without appWidgetId gets -1, while rank, folderColorIndex, modified, componentId and
        // app_version get 0.
        String sql = "CREATE TABLE " + (ifNotExists ? " IF NOT EXISTS " : "") + getTableName()
                + " (_id INTEGER PRIMARY KEY,intent TEXT,title TEXT,container INTEGER,screen INTEGER,cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,rank INTEGER NOT NULL DEFAULT 0,appWidgetColor TEXT,folderColorIndex INTEGER NOT NULL DEFAULT 0,iconPackage TEXT,iconResource TEXT,icon BLOB,appWidgetId INTEGER NOT NULL DEFAULT -1,appWidgetProvider TEXT,modified INTEGER NOT NULL DEFAULT 0,componentId INTEGER NOT NULL DEFAULT 0,app_version INTEGER NOT NULL DEFAULT 0);";
        db.execSQL(sql);
    }

    public long addMetaFavorite(Context context,
                             SQLiteDatabase db,
                             PackageManager packageManager,
                             ContentValues values,
                             ItemInfo2 itemInfo2,
                             String tableName) {
        // Get intent from shortcutInfo.
        Intent intent;
        // Adds a shortcut row of type 40 from the config's shortcut intent and returns the new
        // _id, or -1 on any rejection; the target package must also have a launch intent.
        String uri = null;
        try {
            uri = itemInfo2.getShortcutIntent();
            // An empty or missing URI ends the attempt before parsing; a malformed one is caught
            // below and also gives -1.
            if (TextUtils.isEmpty(uri)) {
                return -1;
            }
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Logger.logException("LocationTable", "Unable to add meta-favorite: " + uri,
                    e);
            return -1;
        }

        // Check for a best matching target activity.
        ResolveInfo best = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // When nothing is preferred, the only system activity among the matches is used instead;
        // several system matches or none rejects the item.
        boolean systemApp = isSystemApp(best, matches);
        if (systemApp) {
            best = getSingleSystemActivityInfo(matches, packageManager);
            if (best == null) {
                Logger.w("LocationTable", "No preference or single system activity found for "
                        + intent.toString());
                return -1;
            }
        }
        ActivityInfo info = best.activityInfo;
        Intent intent2 = packageManager.getLaunchIntentForPackage(
                info.packageName);
        String title = info.loadLabel(packageManager).toString();
        // The launch intent only gates the item: without one the method returns -1, but the stored
        // intent is still the parsed one with launch flags added.
        if (intent2 == null) {
            return -1;
        }
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        long _id = generateNewItemId();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put("intent", intent.toUri(0));
        values.put("itemType", 40);
        if (itemInfo2.getSpanX() <= 2 && itemInfo2.getSpanY() <= 2) {
            values.put("spanX", itemInfo2.getSpanX());
            values.put("spanY", itemInfo2.getSpanY());
        } else {
            Logger.error("LocationTable", "add app span error  "
                    + itemInfo2.getPackageName());
            values.put("spanX", 1);
            values.put("spanY", 1);
        }
        values.put("_id", _id);
        // icon and title are taken from the launcher's own resources
        Resources resources = (context.getResources());
        // The item's label names the icon resource and its title names the label resource;
        // getIdentifier returns 0 for an unknown name, and a 0 for either rejects the item.
        String resNameIcon = DbTable.getResourceName(context, itemInfo2.getLabel());
        String resNameLabel = DbTable.getResourceName(context, itemInfo2.getTitle());
        int idIcon = resources.getIdentifier(resNameIcon, null, null);
        int idLable = resources.getIdentifier(resNameLabel, null, null);
        if (idIcon == 0 || idLable == 0) {
            return -1;
        }
        title = resources.getString(idLable);
        Context applicationContext = LauncherApplication.getInstance();
        // The drawable is loaded from the application's resources, converted to a bitmap and
        // flattened to bytes for the icon BLOB column.
        Drawable drawable = applicationContext.getResources().getDrawable(idIcon, null);
        values.put("icon", BitmapUtils.
                flattenBitmap(IconProcessUtil.drawableToBitmap(drawable)));

        values.put("title", title);

        // A negative insert result becomes -1; otherwise the id generated earlier is returned.
        long insertResult = insertItem(db, null, values);
        if (insertResult < 0) {
            return -1;
        }

        return _id;
    }

    public long addShortcutFromEasyShare(Context context,
                             SQLiteDatabase db,
                             PackageManager packageManager,
                             ContentValues values,
                             ItemInfo2 itemInfo2,
                             String tableName) {
        // Restores a shortcut row of type 40 from a transferred item and returns its _id or -1.
        // Unlike addMetaFavorite, it requires the shortcut to exist for the current user in
        // ShortcutLoader, and it takes the icon from that shortcut and the title from the item.
        Logger.d("LocationTable", "addShortcutFromEasyShare: " + itemInfo2);
        // Items in container -111 are not placed: their shortcut is unpinned through
        // addShortcutFromUri, and -1 is returned.
        if (itemInfo2.getContainer() == -111L) {
            Logger.w("LocationTable", "addShortcut: container is -111, skip and delete");
            addShortcutFromUri(itemInfo2);
            return -1;
        }

        Intent intent;
        String uri = null;
        try {
            uri = itemInfo2.getShortcutIntent();
            if (TextUtils.isEmpty(uri)) {
                Logger.d("LocationTable", "addShortcut: uri is empty ");
                return -1;
            }
            intent = Intent.parseUri(uri, 0);
            // fixHybridIntent may move the transferred app extra into shortcut_id, which the
            // lookup further down reads.
            intent = fixHybridIntent(intent);
        } catch (URISyntaxException e) {
            Logger.d("LocationTable", "addShortcut: Unable to add meta-favorite: " + uri + "exception: " + e);
            return -1;
        }
        // Check for a best matching target activity.
        ResolveInfo best = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Same preferred-target rule as addMetaFavorite; here the resolved activity only decides
        // whether the item goes on, and it is not stored.
        boolean systemApp = isSystemApp(best, matches);
        if (systemApp) {
            best = getSingleSystemActivityInfo(matches, packageManager);
            if (best == null) {
                Logger.d("LocationTable", "addShortcut: No preference or single system activity found for " + intent.toString());
                return -1;
            }
        }

        long _id = generateNewItemId();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put("intent", intent.toUri(0));
        values.put("itemType", 40);
        if (itemInfo2.getSpanX() <= 2 && itemInfo2.getSpanY() <= 2) {
            values.put("spanX", itemInfo2.getSpanX());
            values.put("spanY", itemInfo2.getSpanY());
        } else {
            Logger.d("LocationTable", "addShortcut: add app span error  " + itemInfo2.getPackageName());
            values.put("spanX", 1);
            values.put("spanY", 1);
        }
        values.put("_id", _id);
        ShortcutInfoCompat compat = null;
        // The shortcut is matched by the intent's package and its shortcut_id extra; if either is
        // empty, findShortcutInfo returns null and the item is rejected.
        String shortcutId = intent.getStringExtra("shortcut_id");
        String pkg = intent.getPackage();
        compat = findShortcutInfo(pkg, shortcutId);
        if (compat == null) {
            Logger.d("LocationTable", "addShortcut: compat is null, shortcut pkg=" + pkg + " , id = " + shortcutId + " not created");
            return -1;
        }
        Drawable drawable = null;
        if (pkg != null && shortcutId != null) {
            drawable = loadShortcutIcon(compat);
        }
        // A null drawable only leaves the icon column unset; the row is still inserted with the
        // item's title.
        if (drawable != null) {
            byte[] icon = BitmapUtils.flattenBitmap(IconProcessUtil.drawableToBitmap(drawable));
            values.put("icon", icon);
        } else {
            Logger.d("LocationTable", "addShortcut: can not create shortcut icon");
        }
        values.put("title", itemInfo2.getTitle());

        long insertResult = insertItem(db, null, values);
        if (insertResult < 0) {
            return -1;
        }
        return _id;
    }

    public boolean addUserFolder(Context context, SQLiteDatabase db, ContentValues values,
                                ItemInfo2 itemInfo, String tableName) {
        // Uses the config's folder id as _id rather than a generated one, and stores the folder as
        // type 10 with a resource-resolved title.
        values.put("_id", itemInfo.getFolderId());

        String titleStr = LauncherUtilities.resolveResourceName(context, itemInfo.getTitle());
        values.put("itemType", 10);
        values.put("title", titleStr);

        // The insert result is kept only for the debug log; true is returned either way, so the
        // caller counts the folder.
        long userFolderId = insertItem(db, null, values);
        if (Logger.DEBUG) Logger.d("LocationTable", "addUserFolder, userfolder id is " + userFolderId);
        return true;
    }

    public Set<String> getColumnNames() {
        // Fills the set once, from each public field of LocationTableColumn read as a String, and
        // returns the same set object afterwards. Reflection errors are swallowed, so a partial
        // set may be returned; while the set stays empty, each call tries again.
        if (columnNames.isEmpty()) {
            try {
                Class<?> clazz = LocationTableColumn.class;
                Field[] fields = clazz.getFields();
                for (Field field : fields) {
                    columnNames.add((String) field.get(this));
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return columnNames;
    }

    public final Drawable loadShortcutIcon(ShortcutInfoCompat info) {
        // Returns null for a null wrapper or one without a platform ShortcutInfo; otherwise it
        // asks LauncherApps for the icon at the launcher's density bucket.
        Drawable shortcutIconDrawable = null;
        ShortcutInfo origInfo;
        if (info != null && info.getShortcutInfo() != null) {
            origInfo = info.getShortcutInfo();
            shortcutIconDrawable = SystemServices.getLauncherApps().getShortcutIconDrawable(origInfo,
                    LauncherEnvironmentManager.getDpiBucket());
        }
        return shortcutIconDrawable;
    }

    public final ShortcutInfoCompat findShortcutInfo(String pkg, String shortcutId) {
        // Scans the package's shortcuts for the current user and returns the first whose id equals
        // shortcutId, or null when pkg or the id is empty or nothing matches.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(shortcutId)) {
            return null;
        }
        Context context = LauncherApplication.getInstance();
        List<ShortcutInfoCompat> compats = ShortcutLoader.getInstance(context).queryPackageShortcuts(pkg,
                UserHandleCompat.getMyUser().getUser());
        for (ShortcutInfoCompat compat : compats) {
            if (compat != null && compat.getShortcutInfo() != null
                    && compat.getShortcutInfo().getId().equals(shortcutId)) {
                return compat;
            }
        }
        return null;
    }

    public int loadFavoritesByConfig(Context context, SQLiteDatabase db, boolean updateDb) {
        // Fills the table from the config and returns the number of items whose add call
        // succeeded, or -1. It returns -1 at once when this is not an update and the config model
        // is not loaded, and -1 when no launcher activities are found. It also returns -1 after
        // any exception, which additionally reports analytics and locks launcher interaction.
        long startTime = LoadTimer.logStart("loadFavoritesByConfig: " + updateDb);
        // The early return below happens only when updateDb is false, so the flag it leaves set,
        // skipping the finally block, is already false.
        EasyTransferManager.getInstance().setUpdatingFlag(updateDb);
        final LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        final DefaultWorkspaceManager fm = lem.getFolderModel();
        if (!updateDb && !fm.getLoaded()) {
            return -1;
        }

        // Resets the inherited maxId field to 5 before any row is generated.
        maxId = 5L;

        // All inserts share this transaction and commit only if setTransactionSuccessful is
        // reached, so an empty activity list or any exception leaves the table unchanged.
        db.beginTransaction();
        try {
            // Add all component one by one
            int matchCount = 0;

            List<LauncherActivityInfo> allActivityList = null;
            // This single intent object is handed to addApp, which overwrites its component and
            // flags for each favorite in turn.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            final ContentValues values = new ContentValues();
            final PackageManager pm = SystemServices.getPackageManager();

            LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
            try {
                // A failure while listing activities is only logged; the null list then takes the
                // "apps is empty" branch.
                allActivityList = launcherAppsCompat.getActivityList(null, UserHandleCompat.getMyUser());
            } catch (Exception e) {
                Logger.logException("LocationTable", "user may install too many apps", e);
            }

            if (allActivityList != null && !allActivityList.isEmpty()) {
                AppWidgetHost mAppWidgetHost;

                // Table style 0 reads the classic favorites, and any other style reads the drawer
                // favorites.
                ArrayList<ItemInfo2> items = getTableStyle() == 0 ?
                        fm.getClassicFavorites() : fm.getDrawerFavorites();

                int widgetHostID = LauncherEnvironmentManager.getInstance().getWidgetHostId(false);
                Logger.d("LocationTable",
                        "loadLocationFromConfig : current widgetHostID = " + widgetHostID
                                + ", tableName: " + getTableName() + ", tableStyle: " + getTableStyle());
                // The host is created only to be passed on to addWidgetFromConfig.
                mAppWidgetHost = new AppWidgetHost(context, widgetHostID);

                // first add user folders
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo2 itemInfo2 = items.get(i);
                    values.clear();
                    // Each pass clears and reseeds the shared values with the position fields, so
                    // no column from a previous item leaks into the next row.
                    values.put("container", itemInfo2.getContainer());
                    values.put("screen", itemInfo2.getScreen());
                    values.put("cellX", itemInfo2.getX());
                    values.put("cellY", itemInfo2.getY());
                    // Non-positive spans are stored as 1: spanX 0 becomes 1, while spanX 3 stays
                    // 3.
                    values.put("spanX", itemInfo2.getSpanX() <= 0 ? 1 : itemInfo2.getSpanX());
                    values.put("spanY", itemInfo2.getSpanY() <= 0 ? 1 : itemInfo2.getSpanY());
                    values.put("rank", itemInfo2.getRank());
                    // The item's flags become the folder color index of the row.
                    values.put("folderColorIndex", itemInfo2.getFlags());
                    if ("userfolder".equals(itemInfo2.getTypeLabel())) {
                        boolean addRst = addUserFolder(context, db, values, itemInfo2, getTableName());
                        Logger.d("LocationTable", "userfolder: " + itemInfo2 + " add " + addRst);
                        if (addRst) {
                            matchCount++;
                        }
                    }
                }

                // then add components
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo2 itemInfo2 = items.get(i);
                    values.clear();
                    // Spans are not seeded in this pass or the next: addComponent copies them from
                    // the item, and the later add methods set their own.
                    values.put("container", itemInfo2.getContainer());
                    values.put("screen", itemInfo2.getScreen());
                    values.put("cellX", itemInfo2.getX());
                    values.put("cellY", itemInfo2.getY());
                    values.put("rank", itemInfo2.getRank());

                    if ("component".equals(itemInfo2.getTypeLabel())) {
                        boolean addRst = addComponent(context, db, values, itemInfo2, getTableName());
                        Logger.d("LocationTable",
                                "component: " + itemInfo2 + " add " + addRst);
                        if (addRst) {
                            matchCount++;
                        }
                    }
                }

                // The last pass handles the remaining labels; userfolder, component and unknown
                // labels fall to default and add nothing, and a null label is skipped.
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo2 itemInfo2 = items.get(i);
                    values.clear();
                    values.put("container", itemInfo2.getContainer());
                    values.put("screen", itemInfo2.getScreen());
                    values.put("cellX", itemInfo2.getX());
                    values.put("cellY", itemInfo2.getY());
                    values.put("rank", itemInfo2.getRank());
                    String type = itemInfo2.getTypeLabel();
                    if (type == null) {
                        continue;
                    }
                    boolean addRst = false;

                    switch (type) {
                        case "favorite":
                            // A favorite is added only when its component is among the launcher
                            // activities and addApp returns a positive id; addApp's needCheckInit
                            // is updateDb.
                            addRst = addComponentFromItem(context, itemInfo2, allActivityList)
                                    && addApp(context, db, values, itemInfo2, intent, getTableName(), updateDb) > 0;
                            break;
                        case "appwidget": {
                            boolean needCheckInit = updateDb;
                            addRst = addWidgetFromConfig(context, db, values, pm, mAppWidgetHost,
                                    itemInfo2, getTableName(), needCheckInit);
                            break;
                        }
                        case "shortcut": {
                            try {
                                // Updates restore shortcuts through the transfer path, while first
                                // loads build them from launcher resources; an exception from
                                // either fails only this item.
                                if (updateDb) {
                                    addRst = addShortcutFromEasyShare(context, db, pm, values, itemInfo2, getTableName()) > 0;
                                } else {
                                    addRst = addMetaFavorite(context, db, pm, values, itemInfo2, getTableName()) > 0;
                                }
                            } catch (Exception e) {
                                Logger.printError("LocationTable", itemInfo2 + " addShortcut error: " + e);
                            }
                            break;
                        }
                        case "function": {
                            addRst = addFunctionIcon(context, db, values, itemInfo2, getTableName());
                            break;
                        }
                        default:
                            break;
                    }
                    if (addRst) {
                        matchCount++;
                    }
                    Logger.d("LocationTable", "favorite: " + itemInfo2 + " add " + addRst);
                }
                // Reached only after all three passes, so the returned matchCount covers folders,
                // components and the remaining items together.
                db.setTransactionSuccessful();
                if (Logger.DEBUG) {
                    Logger.d("LocationTable", "init workspace end total add Items:" + matchCount);
                }
                return matchCount;
            } else {
                Logger.error("LocationTable", "apps is empty!");
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logException("LocationTable", "Got exception parsing favorites.", e);
            }
            // The exception string is recorded and sent with the source (easy_transfer,
            // cloud_restore or load_config) under key 1, the table name under key 2 and the trace
            // under key 3.
            String expstr = FailureReporter.getExceptionString(e);
            FailureReporter.record(expstr);
            Map<Integer, String> AnalyticsParma = new HashMap<>();
            if (updateDb) {
                boolean isEasyTransputState = EasyTransferManager.getInstance().isEasyTransferring();
                if (isEasyTransputState) {
                    AnalyticsParma.put(1, "easy_transfer");
                } else {
                    AnalyticsParma.put(1, "cloud_restore");
                }
            } else {
                AnalyticsParma.put(1, "load_config");
            }
            AnalyticsParma.put(2, getTableName());
            AnalyticsParma.put(3, expstr);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 4, AnalyticsParma);
            if (Launcher.getInstance() != null) {
                Logger.d("LocationTable", "init workspace exception setException true");
                // Interaction is locked only when a Launcher instance already exists.
                Launcher.getInstance().setInteractionLocked(true);
            }
        } finally {
            // The updating flag is cleared and the transaction ended on every path that got past
            // the early return.
            EasyTransferManager.getInstance().setUpdatingFlag(false);
            db.endTransaction();
            LoadTimer.logEnd("loadFavoritesByConfig", startTime);
        }
        return -1;
    }

    /*---------------location table json key value impl-----------------start*/

    public final boolean queryFavoritesToJson(ContentResolver cr, ProgressCallBack backup, int total, int count, JSONObject jsonObject) {
        // Reads all rows ordered by itemType through the resolver and puts them, as an array of
        // objects, under getTableKey in jsonObject. A null cursor returns true and adds no key;
        // any exception returns false after reporting analytics.
        Cursor c = null;

        try {
            JSONArray locationTableJsonArray = new JSONArray();
            c = cr.query(getTableUri(), null, null, null, "itemType");

            if (c == null) {
                return true;
            }

            // getColumnIndexOrThrow turns a missing column into an exception, which ends the
            // export as a failure.
            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            final int containerIndex = c.getColumnIndexOrThrow("container");
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
            final int screenIndex = c.getColumnIndexOrThrow("screen");
            final int cellXIndex = c.getColumnIndexOrThrow("cellX");
            final int cellYIndex = c.getColumnIndexOrThrow("cellY");
            final int spanXIndex = c.getColumnIndexOrThrow("spanX");
            final int spanYIndex = c.getColumnIndexOrThrow("spanY");
            final int rankIndex = c.getColumnIndexOrThrow("rank");
            final int componentId = c.getColumnIndexOrThrow("componentId");

            final int APPWIDGET_PROVIDER = c.getColumnIndexOrThrow("appWidgetProvider");
            final int APPWIDGET_ID = c.getColumnIndexOrThrow("appWidgetId");

            final int folderColorIndex = c.getColumnIndexOrThrow("folderColorIndex");

            while (c.moveToNext()) {
                String intent = c.getString(intentIndex);

                JSONObject locationJsonObj = new JSONObject();
                int screen = c.getInt(screenIndex);
                int container = c.getInt(containerIndex);
                int cellX = c.getInt(cellXIndex);
                int cellY = c.getInt(cellYIndex);
                int spanX = c.getInt(spanXIndex);
                int spanY = c.getInt(spanYIndex);
                // Rows with an invalid position are dropped, for example cellX -1, spanY 0, a
                // negative screen or container -999.
                if (screen < 0
                        || container == -999
                        || cellX < 0 || cellY < 0 || spanX < 1 || spanY < 1) {
                    Logger.d("LocationTable", "loadFavoritesDatabaseItem items data has errors: intent: "
                            + intent + ", screen: " + screen + ",container: " + container + ", cellX: " + cellX + ", cellY: "
                            + cellY + ", spanX: " + spanX + ", spanY: " + spanY);
                    continue;
                }
                String provider = c.getString(APPWIDGET_PROVIDER);
                // Widget rows whose provider name contains one fixed package string are left out
                // of the export.
                if (provider != null && provider.contains("com.vivo.effectengine")) {
                    Logger.d("LocationTable", "vivo theme widgetProvider = " + provider);
                    continue;
                }
                locationJsonObj.put("_id", c.getInt(idIndex));
                locationJsonObj.put("title", c.getString(titleIndex) == null ? "" : c.getString(titleIndex));// 对于一些没有title值的，设为空字符串
                locationJsonObj.put("intent", intent != null ? intent : "");
                locationJsonObj.put("screen", screen);
                locationJsonObj.put("container", container);
                locationJsonObj.put("cellX", cellX);
                locationJsonObj.put("cellY", cellY);
                locationJsonObj.put("spanX", spanX);
                locationJsonObj.put("spanY", spanY);
                locationJsonObj.put("rank", c.getInt(rankIndex));
                locationJsonObj.put("componentId", c.getInt(componentId));
                // itemType is exported as the code converted by CodeConverter, not as the stored
                // value.
                locationJsonObj.put("itemType", CodeConverter.toInternalCode(c.getInt(itemTypeIndex)));
                locationJsonObj.put("appWidgetProvider", provider);
                locationJsonObj.put("appWidgetId", c.getInt(APPWIDGET_ID));
                locationJsonObj.put("folderColorIndex", c.getInt(folderColorIndex));

                locationTableJsonArray.put(locationJsonObj);

                if (backup != null) {
                    // count is post-incremented, so the first kept row reports the starting count;
                    // dropped rows report nothing.
                    backup.onProgressCount(total, count++);
                }
            }

            jsonObject.put(getTableKey(), locationTableJsonArray);
            Logger.d("LocationTable", locationTableJsonArray.toString());

            return true;
        } catch (Exception e) {
            Logger.logException("LocationTable", "loadFavoritesDatabaseItem items loading interrupted:", e);
            String expstr = FailureReporter.getExceptionString(e);
            FailureReporter.record(expstr);
            Map<Integer, String> AnalyticsParma = new HashMap<>();
            // With a progress callback the failure is labelled easy_transfer, and without one
            // cloud_restore.
            if (backup != null) {
                AnalyticsParma.put(1, "easy_transfer");
            } else {
                AnalyticsParma.put(1, "cloud_restore");
            }
            AnalyticsParma.put(2, getTableName());
            AnalyticsParma.put(3, expstr);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 3, AnalyticsParma);
        } finally {
            LauncherUtilities.closeQuietly(c);
        }
        return false;
    }


    public final Intent fixHybridIntent(Intent intent) {
        // Acts only when the intent's package and its component's package both equal one fixed
        // package. Then, if shortcut_id is empty and EXTRA_APP is set, the three transfer extras
        // are removed and EXTRA_APP's value becomes shortcut_id. The same intent object is changed
        // and returned, and a null intent comes back as null.
        if (intent != null && !TextUtils.isEmpty(intent.getPackage())
                && intent.getComponent() != null
                && !TextUtils.isEmpty(intent.getComponent().getPackageName())
                && "com.vivo.hybrid".equals(intent.getPackage())
                && "com.vivo.hybrid".equals(intent.getComponent().getPackageName())) {
            // EXTRA_APP is read before removeEasyShareExtras clears it, so its value survives the
            // removal.
            String easyShareExtra = intent.getStringExtra("EXTRA_APP");
            String shareShortcutId = intent.getStringExtra("shortcut_id");
            if (TextUtils.isEmpty(shareShortcutId) && !TextUtils.isEmpty(easyShareExtra)) {
                intent = removeEasyShareExtras(intent);
                intent.putExtra("shortcut_id", easyShareExtra);
            }
        }
        return intent;

    }

    public final Intent removeEasyShareExtras(Intent intent) {
        // Removes the three transfer extras in place and returns the same intent; null passes
        // through unchanged.
        if (intent != null) {
            intent.removeExtra("EXTRA_APP");
            intent.removeExtra("EXTRA_MODE");
            intent.removeExtra("EXTRA_SOURCE");
        }
        return intent;
    }

    public final void addShortcutFromUri(ItemInfo2 itemInfo2) {
        // Unpins the shortcut named by the item's intent for the current user. A locked user, an
        // empty URI or any exception ends the method with only a log line.
        if (!SystemServices.isUserUnlocked()) {
            Logger.w("LocationTable", "isUserUnlocked false");
            return;
        }
        String uri = null;
        try {
            uri = itemInfo2.getShortcutIntent();
            if (TextUtils.isEmpty(uri)) {
                Logger.d("LocationTable", "addShortcut: uri is empty ");
                return;
            }
            Intent intent = Intent.parseUri(uri, 0);
            intent = fixHybridIntent(intent);
            ShortcutLoader.getInstance(LauncherApplication.getInstance()).unpinShortcut(
                    ShortcutKey.fromIntent(intent, UserUtils.getUserHandle(UserUtils.getCurrentUserId())), false);
        } catch (Exception e) {
            Logger.printError("LocationTable", "addShortcut: Unable to add meta-favorite: " + uri + "exception: " + e);
            return;
        }
    }

    /*---------------location table json key value impl-----------------end*/

    public String getTableAlias() {
        // The alias is the table name itself.
        return getTableName();
    }

    public String getTableTag() {
        // The tag is the icon-info tag, which by default resolves to getBaseName through the pair
        // below.
        return getIconInfoTag();
    }

    // The preconfig tables name the companion-table keys by what they load: the load mode is the
    // desktop (widget type), the drawer mode the table style, the screen mode the default value
    // and the icon-info tag the base name. Each concrete table overrides one of the two sets.

    public int getLoadMode() {
        return getWidgetType();
    }

    public int getDrawerMode() {
        return getTableStyle();
    }

    public int getScreenMode() {
        return getDefaultValue();
    }

    public String getIconInfoTag() {
        return getBaseName();
    }

    @Override
    public int getWidgetType() {
        // Delegates to getLoadMode, which by default delegates back here, so each pair needs one
        // side overridden or the call recurses without end.
        return getLoadMode();
    }

    @Override
    public int getTableStyle() {
        return getDrawerMode();
    }

    @Override
    public int getDefaultValue() {
        return getScreenMode();
    }

    @Override
    public String getBaseName() {
        return getIconInfoTag();
    }

    /**
     * The intent has no single preferred target: nothing resolves it, or it resolves to the
     * system's chooser instead of one of the matching activities.
     */
    public boolean isSystemApp(ResolveInfo best, List<ResolveInfo> matches) {
        // No resolved activity counts as having no preferred target.
        if (best == null || best.activityInfo == null) {
            return true;
        }
        // A null match list with a resolved activity counts as a preferred target.
        if (matches == null) {
            return false;
        }
        for (ResolveInfo match : matches) {
            // A match needs both the package and the activity name to be equal; an activity from
            // another package with the same class name does not count.
            if (match.activityInfo != null
                    && match.activityInfo.packageName.equals(best.activityInfo.packageName)
                    && match.activityInfo.name.equals(best.activityInfo.name)) {
                return false;
            }
        }
        return true;
    }

    /** The only system app among the matches, or null when there is none or more than one. */
    public ResolveInfo getSingleSystemActivityInfo(List<ResolveInfo> matches, PackageManager packageManager) {
        // For example, matches A (system) and B (not system) give A, while two system matches give
        // null as soon as the second one is seen.
        ResolveInfo single = null;
        if (matches == null) {
            return null;
        }
        for (ResolveInfo match : matches) {
            try {
                // A package that cannot be looked up aborts the whole search with null instead of
                // skipping that match.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(match.activityInfo.packageName, 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (single != null) {
                        return null;
                    }
                    single = match;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("LocationTable", "Unable to get info about resolve results " + e);
                return null;
            }
        }
        return single;
    }

    public boolean isAppInstalled(Context context, ItemInfo2 itemInfo2, List<LauncherActivityInfo> activities) {
        // Same check as addComponentFromItem under another name; no row is written.
        return addComponentFromItem(context, itemInfo2, activities);
    }

    /** A favorite of the config is added only when its activity is installed. */
    public boolean addComponentFromItem(Context context, ItemInfo2 itemInfo2, List<LauncherActivityInfo> activities) {
        // Only checks, despite its name: a missing package or class name, or a null activity list,
        // gives false. Otherwise the component must equal one listed activity's ComponentName by
        // both package and class.
        ComponentName component = itemInfo2.getPackageName() == null || itemInfo2.getClassName() == null
                ? null : new ComponentName(itemInfo2.getPackageName(), itemInfo2.getClassName());
        if (component == null || activities == null) {
            return false;
        }
        for (LauncherActivityInfo activity : activities) {
            if (component.equals(activity.getComponentName())) {
                return true;
            }
        }
        Logger.d("LocationTable", "addComponentFromItem not installed: " + component);
        return false;
    }
}
