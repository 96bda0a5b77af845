/*
 * Fills the location_simple table (style 2, widget type 2) inside one database transaction, using
 * workspace items from the home manager's location config. loadFavorites walks the same item list
 * three times. The first pass adds user folders, the second adds components, and the third adds
 * favorites, shortcuts, function icons and app widgets. Each item counts once its add helper
 * reports success. The method returns that count. It returns -1 when the config or the launchable
 * app list is missing, or when an exception rolls the work back. Before loading, the inherited
 * maxScreenId counter is set to 5.
 */
package app.workspace.table;

import android.appwidget.AppWidgetHost;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import app.launcher.compat.LauncherAppsCompat2;
import home.HomeManager;
import sysutil.SystemServices;
import app.workspace2.ItemInfo2;
import log2.LoadTimer;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * MarIconInfo
 */

public class LocationTable extends LocationTable2 {
    @Override
    public String getBaseName() {
        return "marIconInfo";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getTableStyle() {
        return 2;
    }

    @Override
    public int getDefaultValue() {
        return 0;
    }

    /**
     * The preconfig XML path on the system partition; getOemConfigPath returns the matching path
     * on the OEM partition.
     */
    @Override
    public String getSystemConfigPath() {
        return "/system/etc/launcher/simple_preconfig.xml";
    }

    @Override
    public String getOemConfigPath() {
        return "/oem/etc/launcher/simple_preconfig.xml";
    }


    /**
     * The return value is the number of items added. -1 means nothing was committed: either an
     * early check failed or an exception caused the transaction to roll back.
     */
    @Override
    public int loadFavorites(Context context, SQLiteDatabase db, boolean useFolderModel) {
        long startTime = LoadTimer.logStart("loadLocationFromConfig: " + useFolderModel);
        int originCount = 0;
        final HomeManager homeManager = LauncherEnvironmentManager
                .getInstance().getHomeManager();
        // A location config is required only when the folder model is off. This return happens
        // before beginTransaction, so no endTransaction is needed.
        if (!useFolderModel && !homeManager.hasLocationConfig()) {
            return -1;
        }
        // Resets the inherited screen id counter to 5 before any item is added.
        maxScreenId = 5;

        db.beginTransaction();
        try {
            Intent mainIntent;
            ContentValues values;
            PackageManager packageManager;
            List<LauncherActivityInfo> apps = null;

            // This ACTION_MAIN / CATEGORY_LAUNCHER intent is built once and passed to addApp for
            // every favorite.
            mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // One ContentValues is shared by all three passes. Each item clears it before filling
            // in container, screen, cell and rank.
            values = new ContentValues();

            packageManager = SystemServices.getPackageManager();
            final LauncherAppsCompat2 launcherAppsCompat =
                    LauncherAppsCompat2.getInstance(context);
            // A failed activity query is only logged. apps stays null, and the check below then
            // aborts.
            try {
                apps = launcherAppsCompat.getActivityList(null, UserHandleCompat.getMyUser());
            } catch (Exception e) {
                Logger.errorWithThrowable("LocationSimpleTable", "loadLocationFromConfig user may install too many apps", e);
            }

            // Returning here skips setTransactionSuccessful, so endTransaction in the finally
            // block rolls back the transaction, which is still empty.
            if (apps == null || apps.isEmpty()) {
                Logger.error("LocationSimpleTable", "loadLocationFromConfig apps is empty!");
                return -1;
            }

            ArrayList<ItemInfo2> itemList = homeManager.getLocationItems();

            // One AppWidgetHost is built with the launcher's host id and shared by every appwidget
            // item in the third pass.
            int hostId = LauncherEnvironmentManager.getInstance().getAppWidgetHostId(true);
            Logger.debug("LocationSimpleTable", "loadLocationFromConfig : current widgetHostID = "
                    + hostId + ", tableName: " + getTableName() + ", tableStyle: " + getTableStyle());
            AppWidgetHost appWidgetHost = new AppWidgetHost(context, hostId);

            // 优先添加文件夹组件
            for (int i = 0; i < itemList.size(); i++) {
                ItemInfo2 item =  itemList.get(i);
                values.clear();
                values.put("container", item.getContainer());
                values.put("screen", item.getScreen());
                values.put("cellX", item.getX());
                values.put("cellY", item.getY());
                // A span of zero or less falls back to 1; for example, spanX 0 is stored as 1.
                // Only this folder pass writes span columns and folderColorIndex, which is taken
                // from the item's flags.
                int spanX = item.getSpanX() > 0 ? item.getSpanX() : 1;
                values.put("spanX", spanX);
                int spanY = item.getSpanY() > 0 ? item.getSpanY() : 1;
                values.put("spanY", spanY);
                values.put("rank", item.getRank());
                values.put("folderColorIndex", item.getFlags());
                // 优先添加userFolder
                if ("userfolder".equals(item.getTypeLabel())) {
                    boolean add = addUserFolder(context, db, values, item, getTableName());
                    Logger.debug("LocationSimpleTable", "userfolder: " + item + " add " + add);
                    if (add) {
                        originCount++;
                    }
                }
            }

            // The second pass adds only items labelled component. Their rows carry position and
            // rank but no span columns.
            for (int i = 0; i < itemList.size(); i++) {
                ItemInfo2 item =  itemList.get(i);
                values.clear();
                values.put("container", item.getContainer());
                values.put("screen", item.getScreen());
                values.put("cellX", item.getX());
                values.put("cellY", item.getY());
                values.put("rank", item.getRank());
                if ("component".equals(item.getTypeLabel())) {
                    boolean add = addComponent(context, db, values, item, getTableName());
                    Logger.debug("LocationSimpleTable", "component: " + item + " add " + add);
                    if (add) {
                        originCount++;
                    }
                }
            }

            // The third pass dispatches on the type label. Items with a null label are skipped,
            // and userfolder or component labels reach default and add nothing here.
            for (int i = 0; i < itemList.size(); i++) {
                ItemInfo2 item =  itemList.get(i);
                values.clear();
                values.put("container", item.getContainer());
                values.put("screen", item.getScreen());
                values.put("cellX", item.getX());
                values.put("cellY", item.getY());
                values.put("rank", item.getRank());
                String typeLabel = item.getTypeLabel();
                if (typeLabel == null) {
                    continue;
                }
                boolean add = false;
                switch (typeLabel) {
                    case "favorite":
                        // A favorite is added only if its app is in the launcher activity list
                        // fetched above. addApp counts as success when it returns a positive
                        // value.
                        if (isAppInstalled(context, item, apps)) {
                            add = addApp(context, db, values, item, mainIntent, getTableName(), useFolderModel) > 0;
                        }
                        break;
                    case "shortcut":
                        // A failing shortcut add is logged and treated as not added, so the
                        // exception never reaches the outer catch and the other items are still
                        // committed.
                        try {
                            // With the folder model on, the shortcut comes from
                            // addShortcutFromEasyShare; otherwise it comes from addMetaFavorite.
                            if (useFolderModel) {
                                add = addShortcutFromEasyShare(context, db, packageManager, values, item, getTableName()) > 0;
                            } else {
                                add = addMetaFavorite(context, db, packageManager, values, item, getTableName()) > 0;
                            }
                        } catch (Exception e) {
                            Logger.errorWithCallers("LocationSimpleTable",
                                    item + " addShortcut error: "+ e);
                        }
                        break;
                    case "function":
                        add = addFunctionIcon(context, db, values, item, getTableName());
                        break;
                    case "appwidget":
                        add = addWidgetFromConfig(context, db, values, packageManager, appWidgetHost, item, getTableName(), useFolderModel);
                        break;
                    default:
                        break;
                }
                if (add) {
                    originCount++;
                }
                Logger.debug("LocationSimpleTable"
                        , "favorite: " + item + " add " + add);
            }

            // 如果加载正常 则设置事务成功
            db.setTransactionSuccessful();
            if (Logger.isLoggable){
                Logger.debug("LocationSimpleTable", "loadLocationFromConfig init workspace end total add Items:" + originCount);
            }
            return originCount;
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable("LocationSimpleTable", "Got exception parsing favorites.", e);
            }
            // Any exception here discards every row added so far. If a Launcher instance exists,
            // its exceptionFirstLoad flag is set.
            if (Launcher.getInstance() != null) {
                Logger.debug("LocationSimpleTable", "loadLocationFromConfig init workspace exception setException true");
                Launcher.getInstance().exceptionFirstLoad = true;
            }
            return -1;
        } finally {
            // Runs on every path, including the early return for an empty app list. Changes are
            // committed only if setTransactionSuccessful was reached.
            db.endTransaction();
            LoadTimer.logEnd("loadLocationFromConfig", startTime);
        }
    }

    @Override
    public String getTableName() {
        return "location_simple";
    }
}
