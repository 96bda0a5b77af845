/*
 * Maintains the widgets table, one row per plugin package keyed by the unique pkgName column,
 * holding version codes, an activation flag and a JSON manifest of the package's widgets in ext.
 * load rebuilds rows from the plugin configs returned by the environment's folder model. Each
 * config becomes a PluginManifest, is serialized, and goes to saveData, which updates the row for
 * a known package or inserts a new one. hasPackage both reports whether a row exists and stores
 * its ext in cachedExt, which saveData then compares with the new ext through compareInfos.
 */
package app.workspace.table;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerel.launcher2.data.provider.interf.WidgetsColumn;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import app.update.model.PluginConfig;
import app.update.model.PluginManifest;
import app.util.JsonUtil;
import app.util3.AppWidgetUtils;
import app.util3.LauncherUtilities;
import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetCacheTable extends DbTable implements WidgetsColumn {
    /**
     * Last ext read by hasPackage; it keeps its previous value when a lookup finds no row and is
     * shared by all calls on this instance.
     */
    public String cachedExt = null;

    /**
     * Upserts by pkgName. With z true, an existing row gets activateTip 1 only when the widget
     * count in ext changed, and a new row always gets activateTip 1 with both old version codes
     * set to "0"; with z false activateTip stays as the caller gave it, or for a new row the
     * column default 0. Errors are logged and swallowed.
     */
    public void saveData(SQLiteDatabase sQLiteDatabase, ContentValues contentValues, boolean z) {
        try {
            String asString = (String) contentValues.get("pkgName");
            // hasPackage must run before compareInfos, because it refreshes cachedExt for this
            // package.
            if (hasPackage(sQLiteDatabase, asString)) {
                if (z && compareInfos((String) contentValues.get("ext"), this.cachedExt) == 1) {
                    contentValues.put("activateTip", 1);
                }
                int update = sQLiteDatabase.update(getTableName(), contentValues, "pkgName=?", new String[]{asString});
                if (update < 1) {
                    Logger.d("WidgetCacheTable", "update fail value : " + update);
                }
            } else {
                if (z) {
                    contentValues.put("activateTip", 1);
                    contentValues.put("oldPluginVersionCode", "0");
                    contentValues.put("oldVersionCode", "0");
                }
                long insert = sQLiteDatabase.insert(getTableName(), null, contentValues);
                if (insert == -1) {
                    Logger.d("WidgetCacheTable", "insert fail value : " + insert);
                }
            }
        } catch (Exception e) {
            Logger.e("WidgetCacheTable", "add data to widgets cache error", e);
        }
    }

    @Override
    public String getTableName() {
        return "widgets";
    }

    // Also remembers the stored "ext" value of the matching row in cachedExt.
    public final boolean hasPackage(SQLiteDatabase sQLiteDatabase, String str) {
        // A query error leaves the result false, so saveData would then try an insert; pkgName is
        // unique, so at most one row sets cachedExt.
        boolean z = false;
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.rawQuery("select * from widgets where pkgName=? ", new String[]{str});
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("ext");
                if (columnIndex > -1) {
                    this.cachedExt = cursor.getString(columnIndex);
                }
                z = true;
            }
        } catch (Exception e) {
            Logger.e("WidgetCacheTable", "check package name exist error", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return z;
    }

    /**
     * Returns 1 only when both strings parse, both have widget lists and the list sizes differ;
     * equal sizes, a null list or a parse error give 0. Example: a new manifest with 3 widgets
     * against a cached one with 2 gives 1, while renaming one widget with the count unchanged
     * gives 0.
     */
    public final int compareInfos(String str, String str2) {
        try {
            PluginManifest pluginManifest = (PluginManifest) JsonUtil.fromJson(str, PluginManifest.class);
            PluginManifest pluginManifest2 = (PluginManifest) JsonUtil.fromJson(str2, PluginManifest.class);
            if (pluginManifest != null && pluginManifest2 != null) {
                List<PluginManifest.WidgetInfo> list = pluginManifest.mInfos;
                List<PluginManifest.WidgetInfo> list2 = pluginManifest2.mInfos;
                if (list != null && list2 != null && list.size() != list2.size()) {
                    return 1;
                }
            }
        } catch (Exception e) {
            Logger.e("WidgetCacheTable", "Json parse fail", e);
        }
        return 0;
    }

    /**
     * Each PluginConfig becomes one row: null provider entries are skipped, every widget starts
     * with state 0, and its type comes from AppWidgetUtils for the component built from the plugin
     * package and the provider class. pluginVersionCode and oldPluginVersionCode both get the
     * version code LauncherUtilities reports for the plugin package, while oldVersionCode and
     * appMinVerCode both get mAppMinVersion. Rows are saved with z false, so activateTip is not
     * raised here.
     */
    public final void loadFromDownloadFile(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        ArrayList<PluginConfig> configs = LauncherEnvironmentManager.getInstance().getFolderModel().getWidgets();
        Logger.d("WidgetCacheTable", "loadWidgetTableFromDownloadFile: size = " + configs.size());
        Iterator<PluginConfig> it = configs.iterator();
        while (it.hasNext()) {
            PluginConfig next = it.next();
            String str = next.mAppPackage;
            String str2 = next.mPackage;
            PluginManifest pluginManifest = new PluginManifest();
            pluginManifest.mPackageName = str2;
            pluginManifest.mVersionCode = next.mAppMinVersion;
            pluginManifest.mSdkVersion = next.mSdkVersion;
            pluginManifest.mInfos = new ArrayList<>();
            Iterator<PluginConfig.ProviderInfo> it2 = next.getProvider().iterator();
            while (it2.hasNext()) {
                PluginConfig.ProviderInfo next2 = it2.next();
                PluginManifest.WidgetInfo widgetInfo2 = new PluginManifest.WidgetInfo();
                if (next2 != null) {
                    widgetInfo2.mClassName = next2.mClassName;
                    widgetInfo2.mWidgetName = next2.mWidgetName;
                    widgetInfo2.mDescription = next2.mDescription;
                    widgetInfo2.mMinHeight = String.valueOf(next2.mMinHeight);
                    widgetInfo2.mMinWidth = String.valueOf(next2.mMinWidth);
                    widgetInfo2.mState = 0;
                    widgetInfo2.mType = AppWidgetUtils.getWidgetType(new ComponentName(str2, next2.mClassName));
                    pluginManifest.mInfos.add(widgetInfo2);
                }
            }
            int packageVersionCode = LauncherUtilities.getPackageVersionCode(str2);
            ContentValues contentValues = new ContentValues();
            contentValues.put("appPkgName", str);
            // time holds the moment of saving in epoch milliseconds, stored as text.
            contentValues.put("time", String.valueOf(System.currentTimeMillis()));
            contentValues.put("pkgName", str2);
            contentValues.put("pluginVersionCode", Integer.valueOf(packageVersionCode));
            contentValues.put("oldVersionCode", Integer.valueOf(next.mAppMinVersion));
            contentValues.put("oldPluginVersionCode", Integer.valueOf(packageVersionCode));
            contentValues.put("appMinVerCode", Integer.valueOf(next.mAppMinVersion));
            contentValues.put("deskMinVerCode", (Integer) 110000010);
            contentValues.put("ext", JsonUtil.toJson(pluginManifest));
            saveData(sQLiteDatabase, contentValues, false);
        }
    }

    /**
     * Returns 0 whenever loadFromDownloadFile completes, since per-row save errors are only
     * logged.
     */
    @Override
    public int load(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        loadFromDownloadFile(context, sQLiteDatabase, z);
        return 0;
    }

    /**
     * With z true IF NOT EXISTS is added and an existing table is kept; with z false the statement
     * fails if the table exists. Version codes are TEXT columns, so SQLite's type affinity stores
     * the integers saved above as text.
     */
    public final void createTable(SQLiteDatabase sQLiteDatabase, boolean z) {
        sQLiteDatabase.execSQL("CREATE TABLE " + (z ? " IF NOT EXISTS " : "") + getTableName() + " (_id INTEGER PRIMARY KEY,pkgName TEXT NOT NULL UNIQUE,pluginVersionCode TEXT,oldPluginVersionCode TEXT,time TEXT,appPkgName TEXT,appMinVerCode TEXT,oldVersionCode TEXT,deskMinVerCode TEXT,activateTip INTEGER NOT NULL DEFAULT 0,ext TEXT,modified INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public void create(Context context, SQLiteDatabase sQLiteDatabase, boolean z) {
        createTable(sQLiteDatabase, z);
    }
}
