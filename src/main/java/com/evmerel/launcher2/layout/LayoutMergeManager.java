/*
 * Applies a layout XML received through the easy-share broadcast to the launcher database.
 * onReceive forwards the intent to applyLayoutFromIntent, which resolves the file path, may copy
 * the model's cached items into its list, and posts the rest to the data worker thread. There the
 * file is parsed in one of two ways. A "new phone" layout is merged with the current layout from
 * buildCurrentLayout, and its workspace items are placed after existing ones by rankAppLocation.
 * Any other layout is parsed plainly on desktop index 0. Loading runs between a database backup
 * and its restore: success refreshes layout state, applies a desktop mode and restarts the loader,
 * while failure restores the backup and kills the process.
 */
package com.evmerel.launcher2.layout;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import launcher.appflag.AppActivateFlagManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.collection.VersionedSparseArray;
import app.crypto.IntArrayConstants;
import app.deform.DoubleDesktopManager;
import codes.LayoutInfo;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.layout.LayoutFileParser;
import app.workspace.table.CompanionTable;
import app.workspace.table.TableManager;
import launcher.easytransfer.EasyTransferManager;
import app.util3.LauncherUtilities;
import app.launcher.util.HeavyWorker;
import app.workspace2.DefaultWorkspaceManager;
import app.workspace2.ItemInfo2;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * application layout merging operation entry
 */
public class LayoutMergeManager extends BroadcastReceiver {

    /**
     * Orders items by ascending getMode(); rankAppLocation stores a screen/row/column key in the
     * mode, so this sort puts items in reading order.
     */
    public Comparator<ItemInfo2> comparator;
    /**
     * Shared parser used for both the new-phone check and the two parse variants.
     */
    public LayoutFileParser layoutCache;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance with
     * its comparator set.
     */
    public static volatile LayoutMergeManager instance;

    private LayoutMergeManager() {
        comparator = new Comparator<ItemInfo2>() {
            @Override
            public int compare(ItemInfo2 object1, ItemInfo2 object2) {
                if (object1.getMode() > object2.getMode()) {
                    return 1;
                } else if (object1.getMode() < object2.getMode()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
        layoutCache = new LayoutFileParser();
    }

    /**
     * The second null check inside the lock keeps two racing callers from each creating an
     * instance.
     */
    public static LayoutMergeManager getInstance() {
        if (instance == null) {
            synchronized (LayoutMergeManager.class) {
                if (instance == null) {
                    instance = new LayoutMergeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The path comes from the desktop_file_path extra, falling back to the data URI's path. If
     * both are empty, or reading the URI throws, the method returns before any flag or model state
     * changes.
     */
    public final void applyLayoutFromIntent(Intent intent) {
        String filePath = intent.getStringExtra("desktop_file_path");
        if (TextUtils.isEmpty(filePath)) {
            try {
                Uri layoutFileUri = intent.getData();
                Logger.debug("Launcher.LayoutFileParser", "layout uri is " + layoutFileUri);
                if (layoutFileUri == null) {
                    Logger.debug("Launcher.LayoutFileParser", "filePath is null and layoutFileUri is null");
                    return;
                }
                filePath = layoutFileUri.getPath();
            } catch (Exception e) {
                Logger.debugWithThrowable("Launcher.LayoutFileParser", "applyLayoutFromEasyShareAsync ", e);
                filePath = "";
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            Logger.debug("Launcher.LayoutFileParser", "filePath is null!");
            return;
        }

        // The restoring flag is raised before any parsing; in this class it is lowered again only
        // in the null-layout branch below.
        EasyTransferManager.getInstance().setRestoringFlag(true);
        // Read once on this thread and kept final so the worker runnable sees the same branch
        // choice.
        final boolean useNewPhoneLayout = layoutCache.readUseNewPhoneLayout(filePath);
        Logger.debug("Launcher.LayoutFileParser", "useNewPhoneLayout: " + useNewPhoneLayout);
        if (useNewPhoneLayout && !EasyTransferManager.getInstance().isSkipRestore()) {
            EasyTransferManager.getInstance().setSkipRestore(false);
            // Clears the model's items list and refills it with every cached item; an item that
            // throws is logged and skipped, and the rest are still copied.
            VersionedSparseArray<com.evmerel.launcher2.data.info.ItemInfo2> allItems =
                    LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();
            for (int i = 0; i < allItems.size(); i++) {
                try {
                    com.evmerel.launcher2.data.info.ItemInfo2 info = allItems.valueAt(i);
                    Logger.debug("Launcher.LayoutFileParser", "  item: " + info.toString());
                    LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().add(info);
                } catch (Exception e) {
                    Logger.warnWithThrowable("Launcher.LayoutFileParser", "applyLayoutFromEasyShareAsync exception: ", e);
                }
            }
        }

        // Final copy of the resolved path for capture by the runnable.
        final String path = filePath;
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("Launcher.LayoutFileParser", "layout file path is " + path);
                ArrayList<ItemInfo2> appDataList = new ArrayList<>();
                // The current layout is read from the database tables before parsing; only the
                // new-phone branch passes it to the parser.
                LayoutInfo oldLayout = buildCurrentLayout();
                LayoutInfo layoutInfo = null;
                boolean widgetHostIdChanged = false;
               // New-phone layouts target the current desktop index. Otherwise the index is forced
               // to 0, and widgetHostIdChanged records whether the current index was not 0.
               if (useNewPhoneLayout) {
                   DoubleDesktopManager.getInstance().setEasyTransferDesktop(
                           DoubleDesktopManager.getInstance().getCurrentDesktopIndex());
                   layoutInfo = layoutCache.parseLayoutWithData(path, true, appDataList, oldLayout, useNewPhoneLayout);
                } else {
                   widgetHostIdChanged = DoubleDesktopManager.getInstance().getCurrentDesktopIndex() != 0;
                    DoubleDesktopManager.getInstance().setEasyTransferDesktop(0);
                    layoutInfo = layoutCache.parseLayout(path, true);
                }
                LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
                if (useNewPhoneLayout) {
                    if (layoutInfo != null) {
                        // Workspace favorites are sorted by mode before rankAppLocation places
                        // them.
                        Collections.sort(layoutInfo.getWorkspaceFavorites(), comparator);
                        // Grid limits as {columns, rows}; for example, a 4-by-6 grid gives {4, 6}.
                        int[] maxCellSize = new int[]{environmentManager.getCellCountX(),
                                environmentManager.getCellCountY()};
                        rankAppLocation(maxCellSize, layoutInfo);
                    }
                    // appDataList is only handed to the parser in the new-phone branch and is
                    // emptied once parsing is done.
                    appDataList.clear();
                }
                // Emptied in both branches, which discards the snapshot copied on the caller's
                // thread.
                LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();
                EasyTransferManager easyTransferManager = EasyTransferManager.getInstance();
                if (layoutInfo != null) {
                    layoutInfo.logFavorites();
                    LauncherApplication app = LauncherApplication.getInstance();
                    layoutInfo.repairFavoriteComponents(app);

                    DefaultWorkspaceManager defaultWorkspaceManager = LauncherEnvironmentManager.getInstance()
                            .getFolderModel();
                    // Read before setFirstLoad(false) further down, so it reflects the state
                    // before this apply.
                    boolean firstStart = LauncherEnvironmentManager.getInstance().isFirstLoad();
                    Logger.debug("Launcher.LayoutFileParser", "applyLayoutFromEasyShareAsync firstLoad=" + firstStart);
                    if (firstStart) {
                        defaultWorkspaceManager.reloadFromTableIndex();
                    }
                    defaultWorkspaceManager.updateLayoutInfo(layoutInfo, false);

                    LauncherProvider launcherProvider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
                    // Backup, flag collection, then clean: if loadLayout fails, the else branch
                    // can restore the backup.
                    easyTransferManager.backupDatabase();
                    AppActivateFlagManager.getInstance().collectActivateFlags(app);
                    easyTransferManager.cleanDatabase(false);
                    if (launcherProvider != null && launcherProvider.loadLayout(layoutInfo, false)) {
                        Logger.debug("Launcher.LayoutFileParser", "applyLayoutFromEasyShareAsync, "
                                + "load classic favorites success!");
                        if (firstStart) {
                            // The database refresh happens only when this apply ran on a first
                            // load.
                            launcherProvider.refreshDatabase(false, true);
                        }
                        easyTransferManager.deleteBackupDb();
                        // The state switch is posted to the Launcher's handler instead of being
                        // called from this worker thread, and message 3 is sent to the same
                        // handler.
                        if (Launcher.getInstance() != null && !Launcher.getInstance().isWorkspaceState2() &&
                                Launcher.getInstance().getHandler() != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Launcher.getInstance().switchToState(
                                            Launcher.LauncherState.WORKSPACE, null);
                                }
                            });

                            Launcher.getInstance().getHandler().sendEmptyMessage(3);
                        }

                        environmentManager.setFirstLoad(false);
                        ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(
                                0L, "applyLayoutFromEasyShareAsync");
                        environmentManager.resetLayoutState();
                        environmentManager.initLauncherCellXY();
                        environmentManager.initIconCellParams();
                        environmentManager.updateLayoutState(true,
                                LauncherEnvironmentManager.getInstance().getCurrentOrigin());
                        // A new-phone layout in drawer style skips applyDesktopMode, the widget
                        // manager teardown and the loader restart.
                        if (useNewPhoneLayout && LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                            Logger.debug("Launcher.LayoutFileParser", "no need to load data in drawer style.");
                        } else {
                            // New-phone layouts reapply the current desktop mode. Classic layouts
                            // force mode 0, and a nonzero previous mode also marks the widget host
                            // as changed.
                            if (useNewPhoneLayout) {
                                int currentDesktopMode = LauncherEnvironmentManager
                                        .getInstance().getCurrentDesktopMode();
                                LauncherEnvironmentManager.getInstance().applyDesktopMode(
                                        currentDesktopMode, false, false, true);
                            } else {
                               int currentMode = LauncherEnvironmentManager
                                        .getInstance().getCurrentDesktopMode();
                                if (currentMode != 0) {
                                    widgetHostIdChanged = true;
                                }
                                LauncherEnvironmentManager.getInstance().applyDesktopMode(
                                        0,false,false,true);
                            }

                            // Final copy for capture, combining the desktop-index check on the
                            // worker with the mode check above.
                            final boolean hostIdChanged = widgetHostIdChanged;
                            // When the host changed and both a Launcher and its widget manager
                            // exist, the manager is destroyed before the loader restarts.
                            ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (hostIdChanged) {
                                        Logger.debug("Launcher.LayoutFileParser", "widgetHostIdChanged launcherAppWidgetManager "
                                                + "destroySelf.");
                                        Launcher launcher = Launcher.getInstance();
                                        if (launcher != null) {
                                            LauncherAppWidgetManager appWidgetManager =
                                                    launcher.getLauncherAppWidgetManager();
                                            if (appWidgetManager != null) {
                                                appWidgetManager.destroySelf(launcher);
                                            }
                                        }
                                    }

                                    LauncherLoadManager.getInstance(LauncherApplication.getInstance()).
                                            restartLoader(true, false);
                                }
                            });
                        }

                    } else {
                        Logger.debug("Launcher.LayoutFileParser", "Share launcher layout failed, need restore! ");
                        // Restores the database from the backup taken before cleanDatabase, then
                        // ends the process.
                        easyTransferManager.restoreDatabase();
                        LauncherUtilities.killProcess(Process.myPid(), "applyLayoutFromEasyShareAsync");
                    }
                } else {
                    Logger.debug("Launcher.LayoutFileParser", "layoutInfo is null!");
                    // Reached when parsing yields nothing; the database is untouched because the
                    // backup and clean happen only after a successful parse.
                    EasyTransferManager.getInstance().setRestoringFlag(false);
                }
            }
        });
    }

    /**
     * get the current layout
     *
     * @return LayoutInfo
     */
    public LayoutInfo buildCurrentLayout() {
        // syncTables fills a JSONObject keyed by table name. The favorite count is
        // TableManager.countItems() plus the array length of each layout table present; for
        // example, 30 plus tables of 10 and 5 gives 45. Screens come from the hotseat table
        // located by the first entries of the two index arrays.
        LayoutInfo current = null;
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        int totalFavoritteSize = TableManager.countItems();
        try {
            //read the content from the table
            JSONObject tempsFavoritesObject = new JSONObject();
            TableManager.syncTables(resolver, null, totalFavoritteSize, 2,
                    tempsFavoritesObject);
            List<CompanionTable> layoutTables = TableManager.getLayoutTables();

            // A table whose entry cannot be read is skipped, so only readable arrays add to the
            // count.
            for (int i = 0; i < layoutTables.size(); i++) {
                try {
                    String tableName = layoutTables.get(i).getTableName();
                    if (tempsFavoritesObject.has(tableName)) {
                        JSONArray tempArray = tempsFavoritesObject.getJSONArray(tableName);
                        totalFavoritteSize += tempArray.length();
                    }
                } catch (Exception e) {
                    // skip tables that cannot be read
                }
            }
            String homeTableName = "";
            int[] layoutIds = IntArrayConstants.alternateIndexes;
            int[] desks = IntArrayConstants.defaultIndexes;
            int defaultLayout = LauncherEnvironmentManager.getInstance().getDeskStyle();
            // The LayoutInfo exists only from this point, so an exception raised earlier makes the
            // method return null.
            current = new LayoutInfo(desks[0], defaultLayout,
                    totalFavoritteSize, null);
            CompanionTable homeTable = TableManager.findHotseatTable(layoutIds[0], desks[0]);
            homeTableName = homeTable.getTableName();

            if (tempsFavoritesObject.has(homeTableName)) {
                JSONArray tempArray = tempsFavoritesObject.getJSONArray(homeTableName);

                for (int m = 0; m < tempArray.length(); m++) {
                    JSONObject jsonFavorite = (JSONObject) tempArray.get(m);
                    // Each row of the home table becomes a ScreenInfo(_id, screen_order). A
                    // container value that is not an Integer makes the cast throw, and the outer
                    // catch then keeps only the screens added before it.
                    int id = jsonFavorite.getInt("_id");
                    int order = jsonFavorite.getInt("screen_order");
                    ScreenInfo screenInfo = new ScreenInfo(id, order);
                    if (jsonFavorite.has("screen_container")) {
                        Object container = jsonFavorite.get("screen_container");
                        screenInfo.setContainer((int)container);
                    }
                    current.addScreen(screenInfo);
                }
            }
        } catch (Exception ex) {
            // return whatever has been built so far
        }
        // Returns null if construction was never reached, otherwise whatever screens were added
        // before any exception.
        return current;
    }

    /**
     * Places the workspace favorites after the last occupied desktop cell (container -100). It
     * fills a row left to right, wraps to column 0 of the next row, and moves to a new screen at
     * (0,0) after the bottom-right cell. Each placed item is moved into the favorites list with a
     * ScreenInfo, and the workspace and folder lists are emptied at the end.
     */
    public final void rankAppLocation(int[] maxCellSize, LayoutInfo info) {
        int maxColumn = maxCellSize[0];
        int maxRow = maxCellSize[1];
        List<ItemInfo2> temporaryAppData = new ArrayList<>();
        LongSparseArray<Integer>  allScreen = new LongSparseArray<>();
        ArrayList<Integer> tempSort = new ArrayList<>();
        // newOrder starts at the largest screen order stored in the database, or 0 if none, and is
        // incremented whenever placement moves to a new screen.
        LauncherLoadManager.loadScreenOrderFromDb(allScreen);
        for (int i = 0; i < allScreen.size(); i++) {
            tempSort.add(allScreen.valueAt(i));
        }
        java.util.Collections.sort(tempSort);
        int newOrder = 0;
        if (tempSort.size() > 0) {
            newOrder = tempSort.get(tempSort.size() - 1);
        }

        long lastScreen = 0;
        int lastY = 0;
        int lastX = 0;
        try {
            for (int i = 0; i < info.getFavorites().size(); i++) {
                ItemInfo2 item = info.getFavorites().get(i);
                if (item.getContainer() == -100) {
                    long screen = item.getScreen();
                    int screenTemp = new Long(screen).intValue();
                    // Sort key is screen*100 + y*10 + x; for example, screen 2, x 3, y 1 gives
                    // 213, which orders items by screen, then row, then column while x and y stay
                    // below 10.
                    int rank = item.getY() * 10 + item.getX();
                    item.setMode(screenTemp * 100 + rank);
                    temporaryAppData.add(item);
                }
            }

            Collections.sort(temporaryAppData, comparator);

            for (int i = 0; i < temporaryAppData.size() ; i++) {
                // Only the last item in sorted order sets the starting cell; earlier iterations do
                // nothing.
                if (i == temporaryAppData.size() - 1) {
                    lastScreen = temporaryAppData.get(i).getScreen();
                    lastX = temporaryAppData.get(i).getX();
                    lastY = temporaryAppData.get(i).getY();
                    // A multi-cell item moves the last cell to its right or bottom edge, clamped
                    // to the grid. With 4 columns, x 2 and spanX 2 gives 2+2=4 ≤ 4, so lastX is 3;
                    // spanX 3 gives 5 > 4, so lastX is also clamped to 3.
                    if (temporaryAppData.get(i).getSpanX() > 1) {
                        if (temporaryAppData.get(i).getX()
                                + temporaryAppData.get(i).getSpanX() <= maxColumn) {
                            lastX = temporaryAppData.get(i).getX()
                                    + temporaryAppData.get(i).getSpanX() - 1;
                        } else {
                            lastX = maxColumn - 1;
                        }
                    }
                    if (temporaryAppData.get(i).getSpanY() > 1) {
                        if (temporaryAppData.get(i).getY()
                                + temporaryAppData.get(i).getSpanY() <= maxRow) {
                            lastY = temporaryAppData.get(i).getY()
                                    + temporaryAppData.get(i).getSpanY() - 1;
                        } else {
                            lastY = maxRow - 1;
                        }
                    }
                    Logger.debug("Launcher.LayoutFileParser", "lastScreen: "
                            + lastScreen + " lastX: " + lastX + " lastY: " + lastY);
                }
            }
        } catch (Exception ex) {
            Logger.warnWithThrowable("Launcher.LayoutFileParser", "temporaryAppData data exception: ", ex);
        }
        for (int i = 0; i < info.getWorkspaceFavorites().size(); i++) {
            ItemInfo2 favorite = info.getWorkspaceFavorites().get(i);
            // Items of type 20 are skipped and do not move the cursor or get added to the
            // favorites list.
            if (favorite.getItemType() == 20) {
                // items of type 20 are not placed
                continue;
            }
            // Screen before this placement, compared after placing to detect a move to a new
            // screen.
            long previousScreen = lastScreen;
            //place the first app right after the last occupied cell
            if (i == 0) {
                // Off the last row, the cursor moves one column right or wraps to column 0 of the
                // next row. On a 4-by-6 grid, a last cell of (3,2) wraps to (0,3).
                if (lastY < maxRow - 1) {
                    if (lastX < maxColumn - 1) {
                        lastX = lastX + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(lastX);
                        favorite.setY(lastY);
                    } else {
                        lastY = lastY + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(0);
                        favorite.setY(lastY);
                        lastX = 0;
                    }
                } else if (lastX >= maxColumn - 1) {
                    lastScreen = lastScreen + 1;
                    favorite.setScreen(lastScreen);
                    favorite.setX(0);
                    favorite.setY(0);
                    lastX = 0;
                    lastY = 0;
                } else {
                    lastX = lastX + 1;
                    favorite.setScreen(lastScreen);
                    favorite.setX(lastX);
                    favorite.setY(lastY);
                }
            }
            //search spare position
            if (i > 0) {
                // A cursor already past the grid only logs, and the item keeps its parsed position
                // but is still added below.
                if (lastX > maxColumn || lastY > maxRow) {
                    Logger.debug("Launcher.LayoutFileParser",
                            "location error. favorite.getTitle(): "
                                    + favorite.getTitle()
                                    + ", lastScreen: " + lastScreen + ", "
                                    + " lastX: " + lastX + ", "
                                    + " lastY: " + lastY);
                } else if (lastY < maxRow - 1) {
                    if (lastX < maxColumn - 1) {
                        lastX = lastX + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(lastX);
                        favorite.setY(lastY);
                    } else {
                        lastY = lastY + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(0);
                        favorite.setY(lastY);
                        lastX = 0;
                    }
                } else {
                    // On the last row, the cursor moves one column right, or after the last column
                    // moves to (0,0) of the next screen.
                    if (lastX < maxColumn - 1) {
                        lastX = lastX + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(lastX);
                        favorite.setY(lastY);
                    } else {
                        lastScreen = lastScreen + 1;
                        favorite.setScreen(lastScreen);
                        favorite.setX(0);
                        favorite.setY(0);
                        lastX = 0;
                        lastY = 0;
                    }
                }
            }
            Logger.debug("Launcher.LayoutFileParser", "search location favorite: " + favorite.toString());
            // newOrder advances only when this item started a new screen, so items on the same
            // screen share one order.
            if (lastScreen > previousScreen) {
                newOrder++;
            }
            // A ScreenInfo with desktop container -100 is added for every placed item.
            ScreenInfo screenItem = new ScreenInfo(Integer.parseInt(
                    String.valueOf(lastScreen)), newOrder);
            screenItem.setContainer(-100L);
            info.addScreen(screenItem);
            info.addFavorite(favorite);
        }
        Logger.debug("Launcher.LayoutFileParser",
                "rankAppLocation. info.getFavotires().size(): "
                        + info.getFavorites().size());
        for (int i = 0; i < info.getFavorites().size(); i++) {
            Logger.debug("Launcher.LayoutFileParser", "rankAppLocation. favorite: "
                    + info.getFavorites().get(i).toString());
        }
        // The workspace and folder lists are emptied, leaving the placed items only in the
        // favorites list.
        info.getWorkspaceFavorites().clear();
        info.getFolderFavorites().clear();
    }
    /**
     * Register the easy share broadcast
     *
     * @param context the context
     */
    public void registerEasyShareReceiver(final Context context) {
        // Registration is posted through HeavyWorker.post2 rather than done on the caller's
        // thread.
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.intent.action.LOAD_FAVORITES_FROM_EASY_SHARE");
                    intentFilter.addDataType("text/xml");
                    // Only intents with the text/xml type match, and senders must hold
                    // WRITE_SECURE_SETTINGS; RECEIVER_EXPORTED allows broadcasts from other apps.
                    context.registerReceiver(LayoutMergeManager.this, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    Logger.debug("Launcher.LayoutFileParser", "register easy share broadcast failed!");
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.isLoggable) {
            Logger.debug("Launcher.LayoutFileParser", "receive action " + action);
        }
        // Other actions are logged when logging is enabled and otherwise ignored.
        if ("android.intent.action.LOAD_FAVORITES_FROM_EASY_SHARE".equals(action)){
            applyLayoutFromIntent(intent);
        }
    }
}
