/*
 * Reads and writes rows of the widget cache table through the application's ContentResolver, keyed
 * by pkgName for single widgets and by appPkgName for the widgets of one host app. Queries run on
 * the caller's thread and turn each cursor row into a WidgetCacheBean. They log and swallow any
 * exception and return whatever was gathered before it. Every write, and the associate-change
 * notification, is handed to DataWorkerThread's loader thread through postTask. A query made right
 * after an *Async call returns may therefore still see the old row.
 */
package widget2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import app.workspace.table.TableManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.launcher.DataWorkerThread;

import app.util3.LauncherUtilities;

import cache.WidgetCacheBean;

public class WidgetsDatabaseManager {
    public final String TAG = "WidgetsDatabaseManager";
    public final ContentResolver resolver;
    public final Uri uri;

    /**
     * The resolver and table URI are taken once here, so LauncherApplication must already have its
     * instance when this object is built.
     */
    public WidgetsDatabaseManager() {
        this.resolver = LauncherApplication.getInstance().getApplicationContext().getContentResolver();
        this.uri = TableManager.getWidgetCacheTable().getContentUri();
    }

    private void deleteWidgetByPkgName(String packageName) {
        // A count of 0 means no row had this pkgName. It is only logged, and the caller is not
        // told.
        int c = resolver.delete(uri, "pkgName = ?", new String[]{packageName});
        if (c == 0) {
            Logger.debug(TAG, "widgets table widgetPkgName info delete fail");
        }
    }

    private void updateActivateTip(int hasTip, String packageName) {
        ContentValues values = new ContentValues();
        // Stored as an int, but cursorToWidgetInfo reads it back as a String, so 1 comes back as
        // "1".
        values.put("activateTip", hasTip);

        int c = resolver.update(uri, values, "pkgName = ?", new String[]{packageName});
        if (c == 0) {
            Logger.debug(TAG, "widgets table activateTip info update fail");
        }
    }

    /**
     * The plugin's previous version goes to oldPluginVersionCode and the host app's previous
     * version goes to oldVersionCode, matching how the query methods fill the bean.
     */
    private void updateOldVersionAndAppOldVersion(String oldVersionCode, String oldAppVersionCode, String ext, String packageName) {
        ContentValues values = new ContentValues();
        values.put("oldPluginVersionCode", oldVersionCode);
        values.put("oldVersionCode", oldAppVersionCode);
        values.put("ext", ext);

        int c = resolver.update(uri, values, "pkgName = ?", new String[]{packageName});
        if (c == 0) {
            Logger.debug(TAG, "widgets table WidgetOldVersionAndAppOldVersion info update fail");
        }
    }

    /**
     * Leaves ext untouched, unlike the variant below that also writes it.
     */
    private void updatePluginVersionAndAppMinVersion(String newVerionCode, String appMinVerionCode, String packageName) {
        ContentValues values = new ContentValues();
        values.put("pluginVersionCode", newVerionCode);
        values.put("appMinVerCode", appMinVerionCode);

        int c = resolver.update(uri, values, "pkgName = ?", new String[]{packageName});
        if (c == 0) {
            Logger.debug(TAG, "widgets table WidgetVersionAndAppMinVersion info update fail");
        }
    }

    private void updatePluginVersionAndAppMinVersionAndExt(String newVerionCode, String appMinVerionCode, String ext, String packageName) {
        ContentValues values = new ContentValues();
        values.put("pluginVersionCode", newVerionCode);
        values.put("appMinVerCode", appMinVerionCode);
        values.put("ext", ext);

        int c = resolver.update(uri, values, "pkgName = ?", new String[]{packageName});
        if (c == 0) {
            Logger.debug(TAG, "widgets table updateWidgetVersionAppMinVersionAndExt info update fail");
        }
    }

    /**
     * The apply runs later on the loader thread. If no launcher provider exists at that moment,
     * the change is dropped without any log.
     */
    public void notifyAssociateChanged(final ContentValues values, final boolean associateOpenEboor) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if(LauncherEnvironmentManager.getInstance().getLauncherProvider() != null) {//兜底
                    LauncherEnvironmentManager.getInstance().getLauncherProvider().applyAssociateChange(
                            values, associateOpenEboor);
                }
            }
        });
    }

    public void deleteWidgetByPkgNameAsync(final String packageName) {
        postTask(() -> deleteWidgetByPkgName(packageName));
    }

    /**
     * Reads the whole table. Rows are keyed by pkgName, so if two rows share a pkgName, the one
     * read last replaces the earlier one in the map.
     */
    public HashMap<String, WidgetCacheBean> queryAllWidgets() {

        HashMap<String, WidgetCacheBean> widgetInfoHashMap = new HashMap<>();

        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, null, null, null, null, null);
            // A null cursor makes this call throw. The catch then logs it and the method returns
            // an empty map, or, for a later failure, the rows read so far.
            if (cursor.moveToFirst()) {
                do {
                    WidgetCacheBean widget = cursorToWidgetInfo(cursor);
                    widgetInfoHashMap.put(widget.mPkgName, widget);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "query widgets table error", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }

        return widgetInfoHashMap;
    }

    /**
     * Copies the current row into ContentValues so that each column is read by name. A column the
     * row lacks yields null, and a numeric column yields its text form. The cursor position is not
     * moved.
     */
    public final WidgetCacheBean cursorToWidgetInfo(Cursor cursor) {

        ContentValues values = new ContentValues();

        DatabaseUtils.cursorRowToContentValues(cursor, values);

        String pkgName = values.getAsString("pkgName");
        String pluginVersionCode = values.getAsString("pluginVersionCode");
        String oldPluginVersionCode = values.getAsString("oldPluginVersionCode");
        String appPkgName = values.getAsString("appPkgName");
        String appMinVerCode = values.getAsString("appMinVerCode");
        String deskMinVerCode = values.getAsString("deskMinVerCode");
        String oldVersionCode = values.getAsString("oldVersionCode");
        String time = values.getAsString("time");
        String activeTip = values.getAsString("activateTip");
        String ext = values.getAsString("ext");

        WidgetCacheBean widgetBean = new WidgetCacheBean();
        widgetBean.mPkgName = pkgName;
        widgetBean.mPluginVersionCode = pluginVersionCode;
        widgetBean.mOldPluginVersionCode = oldPluginVersionCode;
        widgetBean.mAppPkgName = appPkgName;
        widgetBean.mAppMinVerCode = appMinVerCode;
        widgetBean.mDeskMinVerCode = deskMinVerCode;
        widgetBean.mOldVersionCode = oldVersionCode;
        widgetBean.mTime = time;
        widgetBean.mActivateTip = activeTip;
        widgetBean.mExt = ext;

        return widgetBean;
    }

    /**
     * No sort order is passed, so rows come back in the provider's default order. A failed query
     * gives back an empty or partly filled list.
     */
    public ArrayList<WidgetCacheBean> queryWidgetsByAppPkgName(String appPkgname) {

        ArrayList<WidgetCacheBean> widgetArrayList = new ArrayList<>();

        String selection = "appPkgName = ?";

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, selection, new String[]{appPkgname}, null);

            if (cursor.moveToFirst()) {
                do {
                    widgetArrayList.add(cursorToWidgetInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "query widgets table error", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return widgetArrayList;
    }

    /**
     * Runs one query per name and appends the results in the order of the names. A repeated name
     * adds its rows twice, and an empty list makes no query. A failure for one name is logged and
     * the loop goes on to the next one.
     */
    public ArrayList<WidgetCacheBean> queryWidgetsByAppPkgNames(List<String> appPkgnames) {

        ArrayList<WidgetCacheBean> widgetArrayList = new ArrayList<>();
        Cursor cursor = null;

        for (int i = 0; i < appPkgnames.size(); i++) {
            String selection = "appPkgName = ?";

            try {
                cursor = resolver.query(uri, null, selection, new String[]{appPkgnames.get(i)}, null);
                if (cursor.moveToFirst()) {
                    do {
                        widgetArrayList.add(cursorToWidgetInfo(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "query widgets table error", e);
            } finally {
                // Closes this name's cursor before the next iteration reassigns the variable, so
                // only one cursor is open at a time.
                LauncherUtilities.closeQuietly(cursor);
            }
        }
        return widgetArrayList;
    }

    /**
     * Builds the bean the same way cursorToWidgetInfo does. If several rows match, the last one
     * read is returned, and if none match the result is null.
     */
    public WidgetCacheBean queryWidgetByPkgName(String pkgName) {

        WidgetCacheBean widgetBean = null;

        String selection = "pkgName = ?";

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, selection, new String[]{pkgName}, null);

            if (cursor.moveToFirst()) {
                do {

                    ContentValues values = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(cursor, values);

                    String pName = values.getAsString("pkgName");
                    String pluginVersionCode = values.getAsString("pluginVersionCode");
                    // Local names differ from their columns, but each column still lands in the
                    // same bean field that cursorToWidgetInfo uses.
                    String oldVersionCode = values.getAsString("oldPluginVersionCode");
                    String appPName = values.getAsString("appPkgName");
                    String appMinVerCode = values.getAsString("appMinVerCode");
                    String deskMinVerCode = values.getAsString("deskMinVerCode");
                    String appVersionCode = values.getAsString("oldVersionCode");
                    String time = values.getAsString("time");
                    String activeTip = values.getAsString("activateTip");
                    String ext = values.getAsString("ext");

                    widgetBean = new WidgetCacheBean();
                    widgetBean.mPkgName = pName;
                    widgetBean.mPluginVersionCode = pluginVersionCode;
                    widgetBean.mOldPluginVersionCode = oldVersionCode;
                    widgetBean.mAppPkgName = appPName;
                    widgetBean.mAppMinVerCode = appMinVerCode;
                    widgetBean.mDeskMinVerCode = deskMinVerCode;
                    widgetBean.mOldVersionCode = appVersionCode;
                    widgetBean.mTime = time;
                    widgetBean.mActivateTip = activeTip;
                    widgetBean.mExt = ext;

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // a failed read yields no result, not a partly read one
            widgetBean = null;
            Logger.errorWithThrowable(TAG, "query widgets table error", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }

        return widgetBean;
    }

    public final void postTask(final Runnable runnable) {
        // Every write in this class goes through here, so none of them block the caller. Their
        // outcome is visible only through the debug log.
        DataWorkerThread.getInstance().runOnLoaderThread(runnable);
    }

    public void updateActivateTipAsync(final String packageName, final int hasTip) {
        // The arguments are passed to updateActivateTip in the reverse order of this method's
        // parameters.
        postTask(() -> updateActivateTip(hasTip, packageName));
    }

    public void updateOldVersionAndAppOldVersionAsync(final String packageName, String newVerionCode, String appVersionCode, final String ext) {
        // Unlike the three-argument overload below, this one also overwrites ext.
        postTask(() -> updateOldVersionAndAppOldVersion(newVerionCode, appVersionCode, ext, packageName));
    }

    /**
     * Records the versions a package had before an update, leaving its ext column as it is.
     */
    public void updateOldVersionAndAppOldVersionAsync(final String packageName, String oldVersionCode, String oldAppVersionCode) {
        // Built inline rather than through updateOldVersionAndAppOldVersion because that method
        // always writes ext as well.
        postTask(() -> {
            ContentValues values = new ContentValues();
            values.put("oldPluginVersionCode", oldVersionCode);
            values.put("oldVersionCode", oldAppVersionCode);
            int c = resolver.update(uri, values, "pkgName = ?", new String[]{packageName});
            if (c == 0) {
                Logger.debug(TAG, "widgets table WidgetOldVersionAndAppOldVersion info update fail");
            }
        });
    }

    /**
     * Records a plugin's new version, the lowest app version it needs and its ext data.
     */
    public void updatePluginVersionAndAppMinVersionAsync(final String packageName, String newVerionCode, String appMinVersionCode, String ext) {
        // Does exactly what updatePluginVersionAndAppMinVersionAndExtAsync does. Either name can
        // be called.
        postTask(() -> updatePluginVersionAndAppMinVersionAndExt(newVerionCode, appMinVersionCode, ext, packageName));
    }

    public void updatePluginVersionAndAppMinVersionAsync(final String packageName, String newVerionCode, String appVersionCode) {
        // The third argument is written to appMinVerCode, and ext is left as it is.
        postTask(() -> updatePluginVersionAndAppMinVersion(newVerionCode, appVersionCode, packageName));
    }

    public void updatePluginVersionAndAppMinVersionAndExtAsync(final String packageName, String newVerionCode, String appVersionCode, final String ext) {
        // Writes the plugin version, the minimum app version and ext in one update, so all three
        // change together on the loader thread.
        postTask(() -> updatePluginVersionAndAppMinVersionAndExt(newVerionCode, appVersionCode, ext, packageName));
    }
}
