/*
 * Rewrites widget rows of the launcher's workspace database so that the widgets shown match the
 * installed providers and the current theme style. replaceWidgets takes the provider-rule path:
 * each widget of type 20 or 21 goes through replaceWidget and replaceWidgetGeneralImp, which queue
 * old and new items in removeInfos and addInfos; replaceWidgets then applies both queues to the
 * table and to the in-memory list. replaceWidgetsIfNeeded takes the theme path through
 * handleThemeStyle, replaceThemeWidgets, findReplacedWidgets and executeReplace, queuing in
 * willRemoveItems and willAddItems. Both paths claim cells in a shared per-screen GridOccupancy
 * map, which replaceWidgets clears when it finishes. The constructor must run initDefaultWidget
 * before loadReplaceRules, because parsing the general lists reads the default widget.
 */
package launcher.widget.replace;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.util.Xml;

import app.collection.IterableSparseArray;
import app.crypto.SettingsProviderCall;
import app.grid.GridOccupancy;
import app.grid.RegionPointUtil;
import app.launcher.LauncherModel;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.util3.AppWidgetUtils;
import app.util3.CommonUtils2;
import app.util3.SpProxy;
import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log2.Logger;

import org.xmlpull.v1.XmlPullParser;

public final class ReplacedWidgetManager {
    private static final String TAG = "ReplacedWidgetManager";
    /**
     * Written once under the class lock in getInstance; volatile makes the fully built instance
     * visible to threads that read it outside the lock.
     */
    public static volatile ReplacedWidgetManager sInstance;
    public static ComponentName yingClockWidget = new ComponentName("com.vivo.doubletimezoneclock","com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderYing");

    public static ComponentName defaultClockWidget = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget");

    public static ComponentName defaultClockWidgetAlt = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget");
    public static ComponentName musicWidget3x1 = new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicWidgetWidgetProvider3x1");

    public static final ArrayList<LauncherAppWidgetInfo> widgetItems = new ArrayList();

    /**
     * Package names whose host widget ids cleanRedundantAppWidgets and deleteLeakWidgets look at;
     * ids bound to providers in any other package are never touched by them.
     */
    public static final List<String> replacedPackages = new ArrayList();

    static {
        replacedPackages.add("com.vivo.doubletimezoneclock");
        replacedPackages.add("com.vivo.puresearch");
    }

    /**
     * The application instance, not an activity, so the manager can outlive any single screen.
     */
    public Context context;
    public ComponentName defaultComponent;
    /**
     * checkSpaceOccupied returns false while this is null, and replaceThemeWidgets only sets
     * hasPendingReplace and tries extra space when it is set.
     */
    public LauncherModel widgetHelper;
    /**
     * Stays null when the rules asset cannot be opened, which makes replaceThemeWidgets do
     * nothing; after a parse error it keeps the rules completed before the error.
     */
    public ArrayList<ReplacedWidgetInfo> replaceRules = null;
    /**
     * Set by replaceThemeWidgets when a matched widget is smaller than its replacement needs;
     * replaceWidgetsIfNeeded resets it to false once the replacement pass is over.
     */
    public boolean hasPendingReplace = false;
    /**
     * Width and height in cells of the default widget; set only when defaultComponent is non-null,
     * and used for every widget entry inside a general list.
     */
    public int[] defaultSpans;
    public ComponentName themeProvider = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProvider");
    /**
     * Holds the value from ThemeUtils.getThemeId cached by replaceWidgetsIfNeeded; starts at -1
     * and is only logged here.
     */
    public long themeId = -1;
    public ComponentName pureSearchWidget = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderPureSearch");
    public ComponentName yingSearchWidget = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderYingSearch");
    /**
     * Filled by executeReplace and drained by replaceThemeWidgets, which deletes these rows and
     * then clears the list; null checks at both ends recreate or skip it.
     */
    public List<ItemInfo2> willRemoveItems = new ArrayList();
    /**
     * Filled by executeReplace with freshly bound widgets and drained by replaceThemeWidgets,
     * which inserts each one and then clears the list.
     */
    public List<ItemInfo2> willAddItems = new ArrayList();
    /**
     * Queues of the provider-rule path: replaceWidgetGeneralImp appends to these two lists and
     * replaceWidgets applies and clears them, so they are empty between calls.
     */
    public ArrayList<ItemInfo2> removeInfos = new ArrayList();
    public ArrayList<ItemInfo2> addInfos = new ArrayList();

    public ReplacedWidgetManager(ComponentName defaultWidget) {
        this.context = LauncherApplication.getInstance();
        this.widgetHelper = LauncherModel.getInstance(this.context);
        // Must precede loadReplaceRules: the parser copies defaultComponent and defaultSpans into
        // every widget entry of a general list, and with a null component it reads the XML values
        // instead.
        this.initDefaultWidget(defaultWidget, this.context);
        this.loadReplaceRules(this.context);
    }

    /**
     * 收集数据库中doubletimezoneclock或puresearch的widget，
     * 宿主中属于这些包、但不在收集结果里的widget id会被直接删除。
     */
    public static void cleanRedundantAppWidgets(ArrayList<ItemInfo2> dbAppList) {
        Logger.info2(TAG, "checkAndcleanRedundantAppwidgets " + (dbAppList == null ? "dbAppList==null" : "dbAppList.size() = " + dbAppList.size()));
        // Despite its name, this list holds the widgets to keep: deleteLeakWidgets deletes every
        // host id of a replacedPackages provider that is not found here.
        ArrayList<LauncherAppWidgetInfo> needLeakDeleteWidgets = new ArrayList<LauncherAppWidgetInfo>();
        for (ItemInfo2 info : dbAppList) {
            int type = info.getType();
            long id = info.getItemId();
            // Items of any other type never enter the keep list, so a host id held only by such an
            // item is deleted later if its provider belongs to replacedPackages.
            if (type != 20 && type != 21) {
                continue;
            }

            try {
                if (info instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                    AppWidgetProviderInfo appWidgetProvierInfo = widgetInfo.getProviderInfo();
                    // A widget whose provider info or provider is missing is not kept; it only
                    // gets a debug log. Widgets from other packages are skipped through the
                    // continue without logging.
                    if (appWidgetProvierInfo != null && appWidgetProvierInfo.provider != null) {
                        if (replacedPackages.contains(appWidgetProvierInfo.provider.getPackageName())) {
                            needLeakDeleteWidgets.add(widgetInfo);
                        }
                        continue;
                    }
                    Logger.debug(TAG, "appWidgetProvierInfo = null || appWidgetProvierInfo.provider != null,id = " + id);
                }
            }catch (Exception e) {
                Logger.warnWithThrowable(TAG, "checkAndTryReplaceWidget exception.... e = ", e);
            }
        }

        deleteLeakWidgets(needLeakDeleteWidgets);
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two racing threads from
     * each building an instance. The default widget comes from the launcher config and may be
     * null, which disables the theme path in replaceWidgetsIfNeeded.
     */
    public static ReplacedWidgetManager getInstance() {
        if (sInstance == null) {
            synchronized(ReplacedWidgetManager.class) {
                if (sInstance == null) {
                    ComponentName defaultWidget = LauncherEnvironmentManager.getInstance().getLauncherConfig().getDefaultWidget();
                    sInstance = new ReplacedWidgetManager(defaultWidget);
                }
            }
        }

        return sInstance;
    }

    /**
     * Linear scan by widget id. A null list gives false for every id, so deleteLeakWidgets then
     * removes every host id whose provider is in replacedPackages.
     */
    public static boolean containsWidgetId(int appWidgetId, ArrayList<LauncherAppWidgetInfo> needLeakDeletedWidgets) {
        if (needLeakDeletedWidgets == null) {
            return false;
        } else {
            Iterator iterator = needLeakDeletedWidgets.iterator();

            while(iterator.hasNext()) {
                LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) iterator.next();
                if (widget.getWidgetId() == appWidgetId) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Compares the host's allocated ids with the keep list. Example: the host holds ids 5, 7 and
     * 9, ids 5 and 9 belong to providers in replacedPackages, and the keep list holds id 5; then
     * only id 9 is deleted. Nothing happens when no Launcher instance or host is available, or
     * when the host reports no ids.
     */
    public static void deleteLeakWidgets(ArrayList<LauncherAppWidgetInfo> needLeakDeletedWidgets) {
        AppWidgetHost appWidgetHost = null;
        int[] appWidgetIds = null;
        if (Launcher.getInstance() != null && Launcher.getInstance().getLauncherAppWidgetManager() != null) {
            appWidgetHost = Launcher.getInstance().getLauncherAppWidgetManager().getAppWidgetHost();
            appWidgetIds = appWidgetHost.getAppWidgetIds();
        }

        if (appWidgetHost == null) {
            Logger.warn(TAG, "appWidgetHost==null,return!");
        } else {
            if (appWidgetIds != null && appWidgetIds.length != 0) {
                AppWidgetProviderInfo appWidgetInfo = null;
                int appWidgetId = -1;

                for (int i = 0; i < appWidgetIds.length; i++) {
                    try {
                        appWidgetId = appWidgetIds[i];
                        // Reset on every pass so that, when getAppWidgetInfo throws, the previous
                        // id's provider info is not reused; the id is then skipped by the null
                        // check below.
                        appWidgetInfo = null;
                        appWidgetInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(appWidgetId);
                    } catch (Exception e) {
                    }

                    if (appWidgetInfo != null && appWidgetInfo.provider != null) {
                        if (replacedPackages.contains(appWidgetInfo.provider.getPackageName())) {
                            if (!containsWidgetId(appWidgetId, needLeakDeletedWidgets)) {
                                appWidgetHost.deleteAppWidgetId(appWidgetId);
                                Logger.debug(TAG, "deleteLeakWidget AppWidgetId = " + appWidgetId);
                            }
                        }
                    }
                }

            } else {
                Logger.info2(TAG, "appWidgetHost getAppWidgetIds length = 0,return!");
            }
        }
    }

    /**
     * Inserts one item into the current workspace table. An item with a negative id first receives
     * a new id from the settings provider call "generate_new_item_id", read from the "value" key
     * of the returned bundle. A null item is ignored.
     */
    public final void addItemToDatabase(ItemInfo2 item) {
        if (null == item) {
            return;
        }
        if(item.getItemId() < 0){
            long id = SettingsProviderCall.callSettings(this.context.getContentResolver(), "generate_new_item_id").getLong("value");
            item.initId(id);
        }
        ContentValues values = new ContentValues();
        // fillValues may emit keys the current table lacks. Example: values {_id, title, extra}
        // and columns {title} leave {_id, title}; "_id" is always kept so the row stores the
        // item's own id.
        item.fillValues(this.context, values, true);
        Set<String> keySet = values.keySet();
        Set<String> columnNames = TableManager.getCurrentWorkspaceTable().getColumnNames();
        List<String> removeKeys = new ArrayList();
        Iterator keyIterator = keySet.iterator();

        while (keyIterator.hasNext()) {
            String colKey = (String) keyIterator.next();
            if (!columnNames.contains(colKey) && !"_id".equals(colKey)) {
                removeKeys.add(colKey);
            }
        }

        // Keys are removed in a second loop so the key set is not modified while it is being
        // iterated.
        for (int i = 0; i < removeKeys.size(); i++) {
            values.remove(removeKeys.get(i));
        }

        this.context.getContentResolver().insert(TableManager.getCurrentWorkspaceTable().getContentUri(), values);
        Logger.debug(TAG, "addItemToDatabase insert done,item = " + item);
    }

    // 检测桌面布局中可替换的widget，
    // 收集到removeInfos,addInfos后，
    // 从数据表删除旧的widget并插入新的widget。

    public void replaceWidgets(ArrayList<ItemInfo2> dbAppList) {
        Logger.debug(TAG, "checkAndTryReplaceWidget start....dbAppList.size = " + dbAppList.size());
        // Both queues are cleared first so that nothing queued by an earlier call is applied in
        // this pass.
        this.removeInfos.clear();
        this.addInfos.clear();
        Iterator itemIterator = dbAppList.listIterator();

        while (itemIterator.hasNext()) {
            ItemInfo2 info = (ItemInfo2) itemIterator.next();
            int type = info.getType();
            info.getItemId();

            // Only LauncherAppWidgetInfo items of type 20 or 21 are considered. An exception for one item is
            // logged, and the loop moves on to the next item.
            if (!(info instanceof LauncherAppWidgetInfo) || type != 20 && type != 21) {
                continue;
            }

            try {
                LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) info;
                this.replaceWidget(item, dbAppList);
            } catch (Exception e) {
                Logger.warnWithThrowable(TAG, "checkAndTryReplaceWidget exception.... e = ", e);
            }
        }

        Logger.debug(TAG, "checkAndTryReplaceWidget end....mRemoveInfos.size = " + this.removeInfos.size() + ";mAddInfos.size() = " + this.addInfos.size());
        // The in-memory list is updated before the database, so callers holding dbAppList see the
        // replacements even though the table writes come afterwards.
        dbAppList.removeAll(this.removeInfos);
        dbAppList.addAll(this.addInfos);
        ArrayList<Long> needRemoveIdList = new ArrayList();
        Iterator removeIterator = this.removeInfos.iterator();

        while (removeIterator.hasNext()) {
            ItemInfo2 itemIn = (ItemInfo2) removeIterator.next();
            needRemoveIdList.add(itemIn.getItemId());
        }

        // Removed rows are deleted from the workspace table only, never the hotseat table, in one
        // delete built from their ids.
        this.removeUselessItems(needRemoveIdList, false);
        Iterator addIterator = this.addInfos.iterator();

        while (addIterator.hasNext()) {
            ItemInfo2 out = (ItemInfo2) addIterator.next();
            // New widgets are inserted one at a time; addItemToDatabase gives any item with a
            // negative id a fresh id before writing it.
            this.addItemToDatabase(out);
        }
        //将数据更新完毕后，清理之前的mRemoveInfos 和 mAddInfos
        this.removeInfos.clear();
        this.addInfos.clear();
        // Clears the per-screen occupancy grids that checkCellsFree filled during this pass, so
        // the next pass starts with every cell free.
        LauncherLoadManager.getInstance(this.context).getComponentIconCache().clear();
        Logger.debug(TAG, "checkAndTryReplaceWidget end....dbAppList.size = " + dbAppList.size());
    }

    /**
     * Returns true exactly when a usable rule exists for the widget's provider and at least one of
     * the rule's replacement providers is installed; in that case replaceWidgetGeneralImp queues
     * the replacement. The rule is looked up through the singleton returned by getInstance.
     */
    public boolean replaceWidget(LauncherAppWidgetInfo widgetInfo, ArrayList<ItemInfo2> dbAppList) {
        ComponentName widgetcomponent = widgetInfo.getProvider();
        ReplaceWidgetsRuleConfig.ReplaceRule replaceRule = getInstance().getBestReplaceRule(this.context, widgetcomponent);
        Logger.debug(TAG, "checkAndTryReplaceWidget,,,widgetcomponent = " + widgetcomponent + ";replaceRule = " + replaceRule);
        List<AppWidgetProviderInfo> replaceToWidgetInfos = new ArrayList();
        boolean isCanExecuteReplaceWidget = false;
        if (null != replaceRule) {
            List<ComponentName> replaceToWidgets = replaceRule.getReplacementWidgets();
            Iterator replaceToIterator = replaceToWidgets.iterator();

            // Replacement providers that are not installed are dropped, so a rule whose targets
            // are all missing replaces nothing.
            while (replaceToIterator.hasNext()) {
                ComponentName replaceToWidget = (ComponentName) replaceToIterator.next();
                AppWidgetProviderInfo appWidgetInfo = AppWidgetUtils.findInstalledProvider(
                        this.context, replaceToWidget);
                if (appWidgetInfo != null) {
                    replaceToWidgetInfos.add(appWidgetInfo);
                }
            }

            int[] cellXY = new int[]{0, 0};
            cellXY[0] = widgetInfo.getLocation().getSpanX();
            cellXY[1] = widgetInfo.getLocation().getSpanY();
            if (replaceToWidgetInfos.size() > 0) {

                // A single resizable replacement is tested against the old widget's width and
                // height one by one. Example: replacement span 2x2 in an old 4x2 slot fits, so
                // cellXY switches from the old span to the old cell.
                if (replaceToWidgetInfos.size() == 1 &&
                        replaceToWidgetInfos.get(0).resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                    //直接比较横向格子数X和纵向格子数Y，而不比较面积
                    int[] spanXY = RegionPointUtil.getSpan(replaceToWidgetInfos.get(0));
                    if (spanXY[0] <= cellXY[0] && spanXY[1] <= cellXY[1]) {
                        cellXY[0] = widgetInfo.getLocation().getCellX();
                        cellXY[1] = widgetInfo.getLocation().getCellY();
                    }
                } else {
                    int[] minspanXY;
                    int horizontalSpanCount = 0;
                    int verticalSpanCount = 0;
                    // Several replacements stack vertically: the height is the sum of their
                    // minimum heights and the width is the widest one. Example: minimum spans
                    // (4,1) and (2,2) give (4,3).
                    for (AppWidgetProviderInfo item : replaceToWidgetInfos) {
                        minspanXY = RegionPointUtil.getMinSpan(item);
                        verticalSpanCount += minspanXY[1];
                        horizontalSpanCount = Math.max(horizontalSpanCount, minspanXY[0]);
                    }
                    int spanXY[] = new int[]{horizontalSpanCount, verticalSpanCount};
                    cellXY[0] = widgetInfo.getLocation().getCellX();
                    cellXY[1] = widgetInfo.getLocation().getCellY();
                    Logger.debug(TAG, "cellXY=(" + cellXY[0] + "," + cellXY[1] + ") replacedToWidgetSpanXYCount = (" + spanXY[0] + "," + spanXY[1] + "),isCanExecuteReplaceWidget = true");
                }
                isCanExecuteReplaceWidget = true;
            }
        }


        if (isCanExecuteReplaceWidget) {
            this.replaceWidgetGeneralImp(this.context, widgetInfo, replaceToWidgetInfos, dbAppList);
        }
        return isCanExecuteReplaceWidget;
    }

    /**
     * Claims a spanX by spanY region at cellXY on the given screen. The screen's grid is created
     * on first use with one extra column and row, so a 4x6 workspace gets GridOccupancy(5,7).
     * Returns false and leaves the grid unchanged when any cell is already taken, so claiming the
     * same region twice fails the second time.
     */
    public boolean markCellsOccupied(int cellXY[], int spanX, int spanY, long currentScreen) {
        int x = cellXY[0];
        int y = cellXY[1];
        boolean find = false;
        int intCellX = LauncherEnvironmentManager.getInstance().getCellCountX();
        int intCellY = LauncherEnvironmentManager.getInstance().getCellCountY();

        IterableSparseArray<GridOccupancy> occupyList = LauncherLoadManager.getInstance(this.context).getComponentIconCache();
        if (!occupyList.hasKey(currentScreen)) {
            occupyList.put(currentScreen, new GridOccupancy(intCellX + 1, intCellY + 1));
        }
        GridOccupancy occupied = occupyList.get(currentScreen);

        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
            Logger.debug(TAG, "markcells....");
            occupied.markCells(x, y, spanX, spanY,true);
            find = true;
        } else {
            Logger.warn(TAG, "Warning loading appwidget ( " + currentScreen + ":" + x + "," + x + "," + spanX + "," + spanY + ") already occupied");
        }
        return find;
    }

    /**
     * 检测一个占用空间，如果没有占用就占位
     *
     * @param requredSpanY  需要的纵向格子数
     */
    public boolean checkSpaceOccupied(int cellXY[], int spanX, int spanY, long currentScreen, int requredSpanY) {
        Logger.debug(TAG, "checkSpaceOccupied...spanX = " + spanX + ";spanY = " + spanY + ";requredSpanY");
        int x = cellXY[0];
        int y = cellXY[1];
        boolean find = false;
        if (this.widgetHelper == null) {
            return false;
        }
        int intCellX = LauncherEnvironmentManager.getInstance().getCellCountX();
        int intCellY = LauncherEnvironmentManager.getInstance().getCellCountY();

        IterableSparseArray<GridOccupancy> occupyList = LauncherLoadManager.getInstance(this.context).getComponentIconCache();
        if (!occupyList.hasKey(currentScreen)) {
            occupyList.put(currentScreen, new GridOccupancy(intCellX + 1, intCellY + 1));
        }
        GridOccupancy occupied = occupyList.get(currentScreen);

        // Tests the columns to the right of the widget, then columns 0 up to x, over the widget's
        // own rows. Example: 4 columns with x = 0 and spanX = 2 test columns 2 to 3 on the right
        // and a zero-width area on the left.
        boolean horizontalFree = occupied.isRegionVacant(x + spanX, y, intCellX - (x + spanX), spanY);
        if (horizontalFree) {
            horizontalFree = occupied.isRegionVacant(0, y, x, spanY);
        }

        // The grown widget must still end inside the screen. Example: y = 3 and requredSpanY = 3
        // on a 6-row screen give 6 <= 6, so the check passes; y = 4 fails.
        if (y + requredSpanY <= intCellY) {
            find = horizontalFree;
        }
        //所需纵向格子数大于自身spanY时，再检测下方多出的区域
        if (requredSpanY > spanY && find) {
            find = occupied.isRegionVacant(x, y + spanY, spanX, requredSpanY - spanY);
        }
        // 检测合格后，将横向的空位和竖向的空位全部占用
        if (find) {
            occupied.markArea(0, y, x, spanY + y, true);
            occupied.markArea(x, y, intCellX, spanY + y, true);
            occupied.markArea(x, y, spanX, requredSpanY, true);
        }
        return find;
    }

    /**
     * For each rule and each accepted group of matched widgets, deletes the group's host ids and
     * queues its items in willRemoveItems, then binds the target widgets for curThemeStyle and
     * queues them in willAddItems. Nothing is written to the database here; replaceThemeWidgets
     * does that afterwards.
     */
    public final void executeReplace(String curThemeStyle, HashMap<ReplacedWidgetInfo, SparseArray<ArrayList<LauncherAppWidgetInfo>>> needReplacedWidgets) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this.context.getApplicationContext());
        Iterator entryIterator = needReplacedWidgets.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<ReplacedWidgetInfo, SparseArray<ArrayList<LauncherAppWidgetInfo>>> entry = (Map.Entry) entryIterator.next();
            ReplacedWidgetInfo rInfo = (ReplacedWidgetInfo) entry.getKey();
            if (null == rInfo) {
                Logger.debug(TAG, "executeReplace,rInfo == null,continue");
            } else {
                rInfo.logWidgets();
                SparseArray<ArrayList<LauncherAppWidgetInfo>> matchedWidgets = (SparseArray) entry.getValue();
                int count = matchedWidgets.size();
                Logger.debug(TAG, "\n-------------------------");

                ArrayList<WidgetInfo> tmpWidgets;
                Launcher launcher = Launcher.getInstance();
                for (int i = 0; i < count; ++i) {
                    ArrayList<LauncherAppWidgetInfo> wInfos = matchedWidgets.valueAt(i);
                    Logger.debug(TAG, "\n index = " + i);
                    int size = wInfos.size();
                    int lastIndexCurLayoutPosition = -1;
                    long longCurLayoutScreen = -1;
                    long container = -1;

                    int lastIndexCurLayoutType = -1;
                    int lastIndexCurLayoutOrder = -1;

                    for (int j = 0; j < size; ++j) {
                        LauncherAppWidgetInfo indexWidgetInfo = wInfos.get(j);
                        //取第一个widget的屏幕、位置和container，作为新widget的摆放依据
                        if (j == 0) {
                            longCurLayoutScreen = indexWidgetInfo.getLocation().getScreenId();
                            lastIndexCurLayoutType = indexWidgetInfo.getAttributeType();
                            lastIndexCurLayoutPosition = indexWidgetInfo.getPriority();
                            container = indexWidgetInfo.getOrderIndex();
                        }

                        int widgetId = indexWidgetInfo.getWidgetId();
                        if (launcher != null && launcher.getLauncherAppWidgetManager() != null &&launcher.getLauncherAppWidgetManager().getAppWidgetHost() != null && widgetId > -1) {
                            launcher.getLauncherAppWidgetManager().getAppWidgetHost().deleteAppWidgetId(widgetId);
                        }
                        Logger.debug(TAG, "remove widget info = " + indexWidgetInfo);
                        if (null == willRemoveItems) {
                            willRemoveItems = new ArrayList();
                        }
                        willRemoveItems.add(indexWidgetInfo);
                    }
                    if ("general".equals(curThemeStyle)) {
                        tmpWidgets = rInfo.getGeneralWidgets();
                    } else {
                        // Any style other than "general" or "third" ends the whole method at this
                        // point; widgets already queued in willRemoveItems stay queued.
                        if (!"third".equals(curThemeStyle)) {
                            return;
                        }
                        tmpWidgets = rInfo.getThirdThemeWidgets();
                    }
                    if (tmpWidgets != null) {
                        int totalSize = tmpWidgets.size();
                        for (int j = 0; j < totalSize; j++) {
                            WidgetInfo widgetInfo2 = tmpWidgets.get(j);
                            LauncherAppWidgetInfo widgetInfo3 = null;
                            if (launcher != null && launcher.getLauncherAppWidgetManager() != null && launcher.getLauncherAppWidgetManager().getAppWidgetHost() != null) {
                                int widgetId = launcher.getLauncherAppWidgetManager().getAppWidgetHost().allocateAppWidgetId();
                                ComponentName componentName = new ComponentName(widgetInfo2.packageName, widgetInfo2.className);
                                // The result of bindAppWidgetIdIfAllowed is not checked; a refused
                                // bind shows up as a null provider info on the next line, and that
                                // target is then skipped with an error log.
                                manager.bindAppWidgetIdIfAllowed(widgetId, componentName);
                                AppWidgetProviderInfo appWidget = manager.getAppWidgetInfo(widgetId);
                                if (appWidget == null) {
                                    Logger.error(TAG, "can not get AppWidgetProviderInfo from AppWidgetManager through id: " + widgetId);
                                } else {
                                    widgetInfo3 = new LauncherAppWidgetInfo(widgetId, componentName, false, appWidget);
                                    widgetInfo3.getAttribute().setTitle(appWidget.label);
                                    widgetInfo3.getLocation().setScreenId(longCurLayoutScreen);
                                    widgetInfo3.setCellX(lastIndexCurLayoutType);
                                    //根据大小规格覆盖修改SpanX，SpanY
                                    int[] spans = RegionPointUtil.getSpanForSizeOverride(appWidget, widgetInfo3.getWidgetSize());
                                    widgetInfo2.spanX = spans[0];
                                    widgetInfo2.spanY = spans[1];
                                    // The row is the group's first row plus the heights of every
                                    // earlier target. Example: first row 1 and earlier heights 2
                                    // and 1 put the third target (j = 2) at row 4.
                                    lastIndexCurLayoutOrder = lastIndexCurLayoutPosition;
                                    for (int x = j - 1; x >= 0; --x) {
                                        lastIndexCurLayoutOrder += tmpWidgets.get(x).spanY;
                                    }
                                    widgetInfo3.setCellY(lastIndexCurLayoutOrder);
                                    widgetInfo3.setSpanX(widgetInfo2.spanX);
                                    widgetInfo3.setSpanY(widgetInfo2.spanY);
                                    int[] ri = RegionPointUtil.getSpan(appWidget);
                                    widgetInfo3.setMinSpanX(ri[0]);
                                    widgetInfo3.setMinSpanY(ri[1]);
                                    // Only containers -100 and -101 are accepted; a widget with
                                    // any other container is built and bound but never queued.
                                    if (container == -100 || container == -101) {
                                        //写入正确的container
                                        widgetInfo3.setContainer(container);
                                        Logger.debug(TAG, "add widget info = " + widgetInfo3);
                                        if (null == willAddItems) {
                                            willAddItems = new ArrayList();
                                        }
                                        willAddItems.add(widgetInfo3);
                                    } else {
                                        Logger.error(TAG, "Widget's container is " + container + ", ignoring!");
                                    }
                                }
                            } else {
                                // Without a host no id can be allocated, so the method stops
                                // entirely and later rules and groups are not processed.
                                Logger.warn(TAG, "Replace widget occur error.");
                                return;
                            }
                        }
                    }
                }

                if (Logger.isLoggable) {
                    Logger.debug(TAG, "-------------------------\n");
                }
            }
        }
    }

    // 为每个源widget收集桌面上provider相同的widget，
    // 任一源widget在桌面上不存在时返回false。
    public final boolean findReplacedWidgets(ArrayList<WidgetInfo> sourceWidgetInfo, ArrayList<LauncherAppWidgetInfo> desktopItems, HashMap<WidgetInfo, ArrayList<LauncherAppWidgetInfo>> needReplacedWidgets) {
        // 循环遍历需要替换的每一个
        if (sourceWidgetInfo == null) {
            return false;
        } else {
            Iterator sourceIterator = sourceWidgetInfo.iterator();

            while (sourceIterator.hasNext()) {
                WidgetInfo widgetInfo2 = (WidgetInfo) sourceIterator.next();
                ArrayList<LauncherAppWidgetInfo> replacedWidgetInfos = new ArrayList();
                needReplacedWidgets.put(widgetInfo2, replacedWidgetInfos);
                ComponentName componentName =new ComponentName(widgetInfo2.packageName, widgetInfo2.className);
                int desktopCount = desktopItems.size();
                boolean isFind = false;

                Logger.debug(TAG, "findReplacedWidget compName = " + componentName);
                //遍历桌面上的widget
                for (int index = 0; index < desktopCount; ++index) {
                    LauncherAppWidgetInfo wInfo = desktopItems.get(index);

                    if (componentName.equals(wInfo.getProvider())) {
                        Logger.debug(TAG, "findReplacedWidget--> add provider = " + componentName);
                        Logger.debug(TAG, "findReplacedWidget--> screen = " + wInfo.getScreenId()
                                + "; position(" + wInfo.getAttributeType()
                                + ", " + wInfo.getPriority() + ")");
                        replacedWidgetInfos.add(wInfo);
                        isFind = true;
                    }
                }
                if (!isFind) {
                    if (Logger.isLoggable) {
                        Logger.warn(TAG,"widget : " + componentName + " not exist in the worksapce!");
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 需要被替换的widget均未安装、且替换后的widget均已安装时，规则才可用；
     * 从可用的规则中选出一条返回。
     */
    public ReplaceWidgetsRuleConfig.ReplaceRule getBestReplaceRule(Context context, ComponentName cn) {
        ReplaceWidgetsRuleConfig.ReplaceRule bestRule = null;

        try {
            List<ComponentName> objList = new ArrayList();
            objList.add(cn);
            List ruleList = ReplaceWidgetsRuleConfig.getMatchedReplaceRules(objList);
            if (ruleList == null) {
                return null;
            }

            List<ReplaceWidgetsRuleConfig.ReplaceRule> usefulRules = new ArrayList();
            Iterator ruleIterator = ruleList.iterator();

            while (ruleIterator.hasNext()) {
                ReplaceWidgetsRuleConfig.ReplaceRule rule = (ReplaceWidgetsRuleConfig.ReplaceRule) ruleIterator.next();
                boolean rulePassed = true;
                List<ComponentName> needReplaceWidgets = rule.getNeedReplacedWidgets();
                List<ComponentName> replaceWidgets = rule.getReplacementWidgets();
                Iterator needReplaceIterator = needReplaceWidgets.iterator();

                while (needReplaceIterator.hasNext()) {
                    ComponentName widget = (ComponentName) needReplaceIterator.next();
                    if (AppWidgetUtils.isWidgetInstalled(context, widget)) {
                        rulePassed = false;
                        break;
                    }
                }

                if (rulePassed) {
                    Iterator replaceIterator = replaceWidgets.iterator();

                    while (replaceIterator.hasNext()) {
                        ComponentName widget = (ComponentName) replaceIterator.next();
                        if (!AppWidgetUtils.isWidgetInstalled(context, widget)) {
                            rulePassed = false;
                            break;
                        }
                    }
                }

                if (rulePassed) {
                    usefulRules.add(rule);
                }
            }

            if (usefulRules.size() > 0) {
                bestRule = ReplaceWidgetsRuleConfig.pickLowestOrderRule(usefulRules);
            }

            return bestRule;
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "getBestReplaceRuleGeneralImp Exception = ", e);
            return null;
        }
    }

    /**
     * Returns the live list itself, so callers see later changes; null when the rules asset could
     * not be read.
     */
    public ArrayList<ReplacedWidgetInfo> getReplaceRules() {
        return this.replaceRules;
    }

    /**
     * Sets defaultComponent and measures its span from the first installed provider equal to it.
     * When it is not installed, the span falls back to 4x2 for themeProvider and 4x3 for any other
     * component. A null argument leaves defaultComponent null and defaultSpans unset.
     */
    public final void initDefaultWidget(ComponentName defaultWidget, Context context) {
        if (defaultWidget != null) {
            this.defaultComponent = defaultWidget;
            Logger.debug(TAG, "initDefaultWidgetCom--> " + this.defaultComponent.toString());
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> infos = widgetManager.getInstalledProviders();
            boolean success = false;
            Iterator providerIterator = infos.iterator();

            while (providerIterator.hasNext()) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) providerIterator.next();
                if (info.provider.equals(this.defaultComponent)) {
                    this.defaultSpans = RegionPointUtil.getSpan(info);
                    success = true;
                    break;
                }
            }

            if (!success) {
                if (this.defaultComponent.equals(this.themeProvider)) {
                    this.defaultSpans = new int[]{4, 2};
                } else {
                    this.defaultSpans = new int[]{4, 3};
                }
            }
        } else {
            Logger.debug(TAG, "get default widget failed.");
            this.defaultComponent = null;
        }

    }

    /**
     * Returns true without touching any grid for a null item or a container other than -100 or
     * -101. For those two containers it tries to claim the item's cells, so a true result also
     * means the cells are now taken.
     */
    public boolean checkCellsFree(LauncherAppWidgetInfo item) {
        if (item == null) {
            return true;
        } else {
            if (item.getOrderIndex() == -100 || item.getOrderIndex() == -101) {
                int cellXY[] = new int[]{item.getAttributeType(), item.getPriority()};
                boolean result = markCellsOccupied(cellXY, item.getSpanX(), item.getSpanY(), item.getScreenId());
                return result;
            }

            return true;
        }
    }

    /**
     * Reports a change when the style differs from the stored last style, read with "general" as
     * the argument. When amdThemeBroadcastRecv is true the new style is not stored, so later calls
     * keep reporting the change. A null style gives false.
     */
    public final boolean handleThemeStyle(String curThemeStyle, boolean amdThemeBroadcastRecv) {
        if (curThemeStyle == null) {
            return false;
        } else {
            boolean needReplace = false;
            if(!SpProxy.getLastThemeStyle("general").equals(curThemeStyle)) {
                needReplace = true;
                if(!amdThemeBroadcastRecv) {
                    SpProxy.setLastThemeStyle(curThemeStyle);
                }
            }

            return needReplace;
        }
    }

    public final void loadReplaceRules(Context context) {
        InputStream inputstream = null;

        try {
            // A missing asset leaves replaceRules null and skips parsing; the exception is logged
            // only when logging is enabled.
            inputstream = context.getAssets().open("com.evmerel.launcher2_replaceWidgetList.xml");
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.warnWithThrowable(TAG, "can not get replace widgets list file from Launcher assert!!", e);
            }

            return;
        }

        try {
            // The list is created before parsing, so a parse error keeps the rules completed up to
            // that point.
            this.replaceRules = new ArrayList();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputstream, "utf-8");
            int state = parser.getEventType();
            boolean sInThirdWidgetList = false;
            boolean sInGeneralWidgetList = false;
            WidgetInfo currenWidgetInfo = null;

            // A placeholder rule, so fields that appear before any replaceWidget start tag have
            // somewhere to go; it is only added to the list at a replaceWidget end tag.
            ReplacedWidgetInfo info = new ReplacedWidgetInfo();
            String tagName;
            // XmlPullParser event codes: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
            // nextText reads an element's text and leaves the parser on its end tag, so the
            // parser.next() at the end of the loop moves past that end tag.
            while (state != 1) {
                tagName = parser.getName();
                if ("replaceWidget".equals(tagName)) {
                    if (state == 2) {
                        info = new ReplacedWidgetInfo();
                    } else if (state == 3) {
                        // Each finished rule is sorted before it is stored; the ordering itself is
                        // defined by ReplacedWidgetInfo.
                        info.sortWidgets();
                        this.replaceRules.add(info);
                    }

                } else if ("totalSpanX".equals(tagName)) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text, which ends
                    // parsing through the catch below and keeps the earlier rules.
                    info.setSpanX(Integer.valueOf(parser.nextText()));
                } else if ("totalSpanY".equals(tagName)) {
                    info.setSpanY(Integer.valueOf(parser.nextText()));
                } else if ("third".equals(tagName)) {
                    if (state == 2) {
                        sInThirdWidgetList = true;
                    } else if (state == 3) {
                        sInThirdWidgetList = false;
                    }

                } else if ("general".equals(tagName)) {
                    if (state == 2) {
                        sInGeneralWidgetList = true;
                    } else if (state == 3) {
                        sInGeneralWidgetList = false;
                    }

                } else if ("widget".equals(tagName)) {
                    if (state == 2) {
                        currenWidgetInfo = new WidgetInfo();
                    } else if (state == 3) {
                        // A widget outside both a third and a general list is logged and dropped
                        // at its end tag.
                        if (sInThirdWidgetList) {
                            info.addThirdThemeWidget((WidgetInfo) currenWidgetInfo);
                        } else if (sInGeneralWidgetList) {
                            info.addGeneralWidget((WidgetInfo) currenWidgetInfo);
                        } else if (Logger.isLoggable) {
                            Logger.warn(TAG, "unknow tag : ");
                        }
                    }

                } else {
                    //general列表中的widget使用默认widget的包名、类名和spanX，spanY
                    if ("order".equals(tagName)) {
                        // Field tags are ignored while no widget element has been opened yet.
                        if (currenWidgetInfo != null) {
                            currenWidgetInfo.order = Integer.valueOf(parser.nextText());
                        }
                    } else if ("packageName".equals(tagName)) {
                        // Inside a general list with a default widget set, the XML text is not
                        // read and the default widget's package, class and span are used. Example:
                        // with a 4x2 default widget, every general entry gets spanX 4 and spanY 2.
                        if (!sInGeneralWidgetList || this.defaultComponent == null || currenWidgetInfo == null) {
                            if (currenWidgetInfo != null) {
                                currenWidgetInfo.packageName = parser.nextText();
                            }
                        } else {
                            currenWidgetInfo.packageName = this.defaultComponent.getPackageName();
                        }
                    } else if ("className".equals(tagName)) {
                        if (!sInGeneralWidgetList || this.defaultComponent == null || currenWidgetInfo == null) {
                            if (currenWidgetInfo != null) {
                                currenWidgetInfo.className = parser.nextText();
                            }
                        } else {
                            currenWidgetInfo.className = this.defaultComponent.getClassName();
                        }
                    } else if ("spanX".equals(tagName)) {
                        if (!sInGeneralWidgetList || this.defaultComponent == null || currenWidgetInfo == null) {
                            if (currenWidgetInfo != null) {
                                currenWidgetInfo.spanX = Integer.valueOf(parser.nextText());
                            }
                        } else {
                            currenWidgetInfo.spanX = this.defaultSpans[0];
                        }
                    } else if ("spanY".equals(tagName)) {
                        if (!sInGeneralWidgetList || this.defaultComponent == null || currenWidgetInfo == null) {
                            if (currenWidgetInfo != null) {
                                currenWidgetInfo.spanY = Integer.valueOf(parser.nextText());
                            }
                        } else {
                            currenWidgetInfo.spanY = this.defaultSpans[1];
                        }
                    }
                }

                state = parser.next();
            }

        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.warnWithThrowable(TAG, "parser replaced widgets list error : ", e);
            }
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception e) {
                    if (Logger.isLoggable) {
                        Logger.warnWithThrowable(TAG, "parser replaced widgets list can not close input : ", e);
                    }
                }
            }
        }

    }

    /**
     * Deletes the rows whose _id is in the list, in one call, from the hotseat table when
     * isHotseat is true and from the workspace table otherwise. A null or empty list does nothing.
     */
    public final void removeUselessItems(ArrayList<Long> removeIdList, boolean isHotseat) {
        if (removeIdList != null && !removeIdList.isEmpty()) {
            ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
            Uri uri = (isHotseat ? TableManager.getCurrentHotseatTable() : TableManager.getCurrentWorkspaceTable()).getContentUri();
            if (removeIdList.size() > 0) {
                String whereClause = CommonUtils2.toInClause("_id", removeIdList);
                Logger.debug(TAG, "removeUselessItems sql:" + whereClause);
                resolver.delete(uri, whereClause, null);
            }
        }
    }

    /**
     * Finds workspace widgets that belong to the other theme style and swaps them for this style's
     * widgets from each rule. Switching to "general" replaces third-theme widgets with general
     * ones, and switching to "third" does the reverse. Deletions are written before insertions,
     * and both the table and dbAppList are updated.
     */
    public final void replaceThemeWidgets(String curThemeStyle, ArrayList<ItemInfo2> dbAppList) {
        ArrayList<ReplacedWidgetInfo> rules = this.getReplaceRules();
        if (rules != null) {
            if (dbAppList != null) {
                // Every widget item counts here, whatever its type; without any widget the method
                // returns before touching anything.
                ArrayList<LauncherAppWidgetInfo> desktopItems = new ArrayList();
                Iterator itemIterator = dbAppList.iterator();

                while (itemIterator.hasNext()) {
                    ItemInfo2 item = (ItemInfo2) itemIterator.next();
                    if (item instanceof LauncherAppWidgetInfo) {
                        desktopItems.add((LauncherAppWidgetInfo) item);
                    }
                }

                if (desktopItems.size() <= 0) {
                    return;
                }

                HashMap<ReplacedWidgetInfo, SparseArray<ArrayList<LauncherAppWidgetInfo>>> needReplacedWidgets = new HashMap();
                Iterator ruleIterator = rules.iterator();

                while (ruleIterator.hasNext()) {
                    ReplacedWidgetInfo rInfo = (ReplacedWidgetInfo) ruleIterator.next();
                    ArrayList<WidgetInfo> sourceWidgetInfo = null;
                    ArrayList<WidgetInfo> replaceToWidgetInfo = null;
                    if ("general".equals(curThemeStyle)) {
                        sourceWidgetInfo = rInfo.getThirdThemeWidgets();
                        replaceToWidgetInfo = rInfo.getGeneralWidgets();
                    } else {
                        if (!"third".equals(curThemeStyle)) {
                            if (Logger.isLoggable) {
                                Logger.warn(TAG, "UNKNOW themeStyle : " + curThemeStyle);
                            }

                            // An unknown style stops the method before any replacement is queued.
                            return;
                        }

                        sourceWidgetInfo = rInfo.getGeneralWidgets();
                        replaceToWidgetInfo = rInfo.getThirdThemeWidgets();
                    }

                    int requredSpaceY = 0;
                    int requredSpaceX = 0;

                    WidgetInfo info;
                    // The update clause runs after each body, so every target counts. The target
                    // list needs the widest target's width and the sum of the heights. Example:
                    // targets 4x2 and 4x1 need 4 columns and 3 rows.
                    for (Iterator replaceToIterator = replaceToWidgetInfo.iterator(); replaceToIterator.hasNext(); requredSpaceX = Math.max(requredSpaceX, info.spanX)) {
                        info = (WidgetInfo) replaceToIterator.next();
                        Logger.debug(TAG, "replacing widget info : " + info.toString());
                        requredSpaceY += info.spanY;
                    }
                    Logger.debug(TAG, "replaceThemeWidgets-->requiredSpanY = " + requredSpaceY + "; requiredSpanX = " + requredSpaceX);

                    HashMap<WidgetInfo, ArrayList<LauncherAppWidgetInfo>> remain = new HashMap();
                    // A rule whose source widgets are not all on the workspace is skipped, and
                    // the next rule in the list is tried.
                    if (!this.findReplacedWidgets(sourceWidgetInfo, desktopItems, remain)) {
                        Logger.debug(TAG, "Not found replaceable widgets from workspace.");
                        continue;
                    }

                    int count = sourceWidgetInfo.size();
                    // Workspace matches of the first source widget act as anchors; each anchor
                    // starts its own group in wInfos, and only complete groups are replaced.
                    WidgetInfo wInfo = sourceWidgetInfo.get(0);
                    Logger.debug(TAG, "replaceThemeWidgets-->wInfo = " + wInfo.toString());
                    ArrayList<LauncherAppWidgetInfo> replacedWidgethList = (ArrayList) remain.get(wInfo);

                    if (replacedWidgethList != null) {
                        int size = replacedWidgethList.size();
                        SparseArray<ArrayList<LauncherAppWidgetInfo>> replacedWidgets = new SparseArray();

                        for (int i = 0; i < size; ++i) {
                            ArrayList<LauncherAppWidgetInfo> wInfos = new ArrayList();
                            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) replacedWidgethList.get(i);
                            wInfos.add(widgetInfo);
                            long screen = widgetInfo.getLocation().getScreenId();
                            int position[] = new int[]{widgetInfo.getAttributeType(), widgetInfo.getPriority()};
                            int spanX = widgetInfo.getSpanX();
                            int spanY = widgetInfo.getSpanY();

                            // With one source widget, an anchor at least as large as the targets
                            // is accepted as it stands. Otherwise it must grow downward through
                            // checkSpaceOccupied; on success its cellX is set to 0, and on failure
                            // it is removed, which leaves the group incomplete. Example: a 4x2
                            // anchor needing 3 rows also needs the row below it free.
                            if (count == 1) {
                                if (spanX >= requredSpaceX && spanY >= requredSpaceY) {
                                    Logger.debug(TAG, "Found replaceable widget. screen = " + screen + ", position (" + position[0] + ", " + position[1] + ")");
                                } else {

                                    if (this.widgetHelper != null && !this.hasPendingReplace) {
                                        this.hasPendingReplace = true;
                                    }

                                    if (this.widgetHelper != null && this.checkSpaceOccupied(position, spanX, spanY, screen, requredSpaceY)) {
                                        if (position[0] != 0) {
                                            ((LauncherAppWidgetInfo) wInfos.get(0)).setCellX(0);
                                        }

                                    } else {
                                        wInfos.remove(widgetInfo);
                                    }

                                }
                            } else if (count > 1) {
                                // Each later source widget is matched against the anchor, not
                                // against the previously added widget. A neighbour must be on the
                                // same screen and column and start directly under the anchor.
                                // Example: an anchor at row 1 with height 2 needs a neighbour at
                                // row 3.
                                for (int k = 1; k < count; k++) {
                                    WidgetInfo tmpWidgetInfo2 = sourceWidgetInfo.get(k);
                                    ArrayList<LauncherAppWidgetInfo> tmpWidgethList = (ArrayList) remain.get(tmpWidgetInfo2);
                                    if (tmpWidgethList != null) {
                                        Iterator<LauncherAppWidgetInfo> neighbourIterator = tmpWidgethList.iterator();

                                        while (neighbourIterator.hasNext()) {
                                            LauncherAppWidgetInfo tmpWidgetInfo = (LauncherAppWidgetInfo) neighbourIterator.next();
                                            long tmpScreen = tmpWidgetInfo.getLocation().getScreenId();
                                            int tmpCellX = tmpWidgetInfo.getAttributeType();
                                            int tmpCellY = tmpWidgetInfo.getPriority();
                                            tmpWidgetInfo.getSpanX();
                                            int tmpSpanY = tmpWidgetInfo.getSpanY();

                                            // 同一屏幕、同一列且紧贴在下方的widget
                                            boolean isNeighbour = tmpScreen == screen && position[1] + spanY == tmpCellY && position[0] == tmpCellX;
                                            if (isNeighbour) {
                                                int[] cellXY = new int[]{position[0], position[1]};
                                                Logger.debug(TAG, "Find two neighbour widgets. screen = " + screen + ", position (" + cellXY[0] + ", " + cellXY[1] + ")");
                                                int totalSpanY = spanY + tmpSpanY;
                                                // needMoreSpace is true when the two widgets
                                                // together are shorter than the targets. Example:
                                                // heights 1 and 1 against 3 required rows. Then the
                                                // pair's region must be claimed through
                                                // markCellsOccupied before the neighbour joins the
                                                // group; a failed claim leaves the group short.
                                                boolean needMoreSpace = totalSpanY < requredSpaceY;

                                                if (!this.hasPendingReplace && needMoreSpace && this.widgetHelper != null) {
                                                    this.hasPendingReplace = true;
                                                }

                                                // When the anchor is wider than the targets, the
                                                // anchor's cellX is set to 1.
                                                if (spanX > requredSpaceX) {
                                                    ((LauncherAppWidgetInfo) wInfos.get(0)).setCellX(1);
                                                }
                                                if (needMoreSpace && markCellsOccupied(cellXY, spanX, totalSpanY, screen)) {
                                                    if (cellXY[1] != position[1]) {
                                                        Logger.debug(TAG, "modify widget's cellY to replace widget.(" + cellXY[0] + ", " + cellXY[1] + ")");
                                                        LauncherAppWidgetInfo w = (LauncherAppWidgetInfo) wInfos.get(0);
                                                        wInfos.clear();
                                                        w.setCellY(cellXY[1]);
                                                        wInfos.add(w);
                                                    }

                                                    wInfos.add(tmpWidgetInfo);
                                                    break;
                                                }

                                                if (!needMoreSpace) {
                                                    wInfos.add(tmpWidgetInfo);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // wInfos的数量与源widget数量一致时，才可以替换
                            if (wInfos.size() == count) {
                                replacedWidgets.put(i, wInfos);
                                if (!needReplacedWidgets.containsValue(replacedWidgets)) {
                                    needReplacedWidgets.put(rInfo, replacedWidgets);
                                }
                            }
                        }
                    }
                }

                // Queues removals and additions for every accepted group; the database is changed
                // only by the two steps below.
                this.executeReplace(curThemeStyle, needReplacedWidgets);

                ArrayList needRemoveIdList;
                //先删除被替换的widget
                needRemoveIdList = new ArrayList();
                if (this.willRemoveItems != null) {
                    Logger.debug(TAG, "mWillRemoveItemBecauseReplace.size = " + this.willRemoveItems.size());
                    Iterator removeIterator = this.willRemoveItems.iterator();

                    while (removeIterator.hasNext()) {
                        ItemInfo2 item = (ItemInfo2) removeIterator.next();
                        needRemoveIdList.add(item.getItemId());
                        dbAppList.remove(item);
                    }

                    this.removeUselessItems(needRemoveIdList, false);
                    needRemoveIdList.clear();
                    this.willRemoveItems.clear();
                } else {
                    Logger.debug(TAG, "mWillRemoveItemBecauseReplace == null");
                }

                // 再插入新增的widget
                if (this.willAddItems != null) {
                    Logger.debug(TAG, "mWillAddItemBecauseReplace.size = " + this.willAddItems.size());
                    Iterator addIterator = this.willAddItems.iterator();

                    while (addIterator.hasNext()) {
                        ItemInfo2 item = (ItemInfo2) addIterator.next();
                        this.addItemToDatabase(item);
                        dbAppList.add(item);
                    }

                    this.willAddItems.clear();
                } else {
                    Logger.debug(TAG, "mWillAddItemBecauseReplace == null");
                }

                needReplacedWidgets.clear();
            }
        }
    }

    // 用替换规则中的widget替换数据库中的widget，结果记入removeInfos和addInfos
    public final void replaceWidgetGeneralImp(Context context, LauncherAppWidgetInfo infoInDb, List<AppWidgetProviderInfo> providerInfo, ArrayList<ItemInfo2> allWorkspaceDbItems) {
        try {
            Logger.debug(TAG, "replaceWidgetGeneralImp,provider = " + providerInfo);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName oldWidget = infoInDb.getProvider();
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getAppWidgetHost() != null) {
                int[] LocationXY = new int[]{0, 0};
                if (providerInfo == null || providerInfo.size() <= 0) {
                    Logger.debug(TAG, "replaceWidgetGeneralImp, replaceToWidgetInfos is null.");
                    return;
                }
                List<LauncherAppWidgetInfo> widgetInfos = new ArrayList();

                AppWidgetProviderInfo widgetProviderInfo;
                LauncherAppWidgetInfo widgetInfo;
                int parseToX;

                //只有一个可调整大小的widget时，沿用原widget的位置和大小
                if (providerInfo.size() == 1 && providerInfo.get(0).resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                    widgetProviderInfo = ((AppWidgetProviderInfo) providerInfo.get(0));
                    int canAllocateWidgetId = launcher.getAppWidgetHost().allocateAppWidgetId();
                    appWidgetManager.bindAppWidgetIdIfAllowed(canAllocateWidgetId, widgetProviderInfo.provider);
                    AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(canAllocateWidgetId);
                    widgetInfo = new LauncherAppWidgetInfo(canAllocateWidgetId, appWidget.provider, false, appWidget);
                    widgetInfo.getAttribute().setTitle(appWidget.label);
                    widgetInfo.getAttribute().setAppWidgetId(canAllocateWidgetId);
                    widgetInfo.setScreenId(infoInDb.getScreenId());

                    //沿用被替换widget的SpanX,SpanY
                    int insurSpanXY[] = new int[]{infoInDb.getLocation().getSpanX(), infoInDb.getLocation().getSpanY()};
                    widgetInfo.setSpanX(insurSpanXY[0]);
                    widgetInfo.setSpanY(insurSpanXY[1]);
                    //获取其最小SpanX,SpanY
                    int spans[] = RegionPointUtil.getSpan(appWidget);
                    widgetInfo.setMinSpanX(spans[0]);
                    widgetInfo.setMinSpanY(spans[1]);
                    widgetInfo.setCellX(infoInDb.getAttributeType());
                    // The old widget's row carries over as the row of the replacement.
                    widgetInfo.setCellY(infoInDb.getPriority());


                    widgetInfo.setContainer(infoInDb.getOrderIndex());
                    //判定该位置是否可用，如果不可用，则重置container
                    if (!checkCellsFree(widgetInfo)) {
                        Logger.debug(TAG, "container is set to undefine, screen is:" + widgetInfo.getLocation().getScreenId() + " cellX is: " + widgetInfo.getAttributeType() + " cellY is: " + widgetInfo.getPriority());
                        widgetInfo.resetContainer("replaceWidgetGeneralImp-1");
                    }

                    Logger.debug(TAG, "replaceToLauncherAppWidgetInfos.add" + widgetInfo);
                    widgetInfos.add(widgetInfo);
                    //有多个widget时，从原位置起纵向依次排列
                } else {
                    // Several replacements, or one that cannot be resized, each take their minimum
                    // span and are stacked downward from the old row. widgetSizeFactor collects
                    // the heights already placed. Example: old row 1 and minimum heights 1 and 2
                    // place the widgets at rows 1 and 2.
                    int widgetSizeFactor = 0;
                    Iterator<AppWidgetProviderInfo> provideIterator = providerInfo.iterator();

                    while (provideIterator.hasNext()) {
                        widgetProviderInfo = provideIterator.next();
                        parseToX = launcher.getAppWidgetHost().allocateAppWidgetId();
                        appWidgetManager.bindAppWidgetIdIfAllowed(parseToX, widgetProviderInfo.provider);
                        AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(parseToX);
                        widgetInfo = new LauncherAppWidgetInfo(parseToX, appWidget.provider, false, appWidget);
                        widgetInfo.getAttribute().setTitle(appWidget.label);
                        widgetInfo.getAttribute().setAppWidgetId(parseToX);
                        widgetInfo.getLocation().setScreenId(infoInDb.getScreenId());

                        int minSpans[] = RegionPointUtil.getMinSpan(appWidget);
                        widgetInfo.setSpanX(minSpans[0]);
                        widgetInfo.setSpanY(minSpans[1]);

                        int spans[] = RegionPointUtil.getSpan(appWidget);
                        widgetInfo.setMinSpanX(spans[0]);
                        widgetInfo.setMinSpanY(spans[1]);
                        //原widget在第0列且宽度小于4时水平居中，否则放在第0列
                        LocationXY[0] = (infoInDb.getAttributeType() != 0 || minSpans[0] >= 4) ? 0 : (LauncherEnvironmentManager.getInstance().getCellCountX() - minSpans[0]) / 2;
                        LocationXY[1] = infoInDb.getPriority() + widgetSizeFactor;
                        widgetInfo.setCellX(LocationXY[0]);
                        widgetInfo.setCellY(LocationXY[1]);
                        widgetSizeFactor += minSpans[1];
                        widgetInfo.setContainer(infoInDb.getOrderIndex());
                        if (!checkCellsFree(widgetInfo)) {
                            Logger.debug(TAG, "container is set to undefine, screen is:" + widgetInfo.getLocation().getScreenId() + " cellX is: " + widgetInfo.getAttributeType() + " cellY is: " + widgetInfo.getPriority());
                            widgetInfo.resetContainer("replaceWidgetGeneralImp-2");
                        }
                        Logger.debug(TAG, "replaceToLauncherAppWidgetInfos.add" + widgetInfo);
                        widgetInfos.add(widgetInfo);
                    }
                }

                widgetInfo = new LauncherAppWidgetInfo(infoInDb.getWidgetId(), oldWidget, false, null);
                widgetInfo.initId(infoInDb.getItemId());
                widgetInfo.setScreenId(infoInDb.getScreenId());
                widgetInfo.setCellX(infoInDb.getAttributeType());
                widgetInfo.setCellY(infoInDb.getPriority());
                widgetInfo.setSpanX(infoInDb.getSpanX());
                widgetInfo.setSpanY(infoInDb.getSpanY());
                // The original object from the database list is queued, so replaceWidgets can
                // remove that same object from dbAppList and delete its row by id. Its host id is
                // released right away.
                this.removeInfos.add(infoInDb);
                launcher.getAppWidgetHost().deleteAppWidgetId(infoInDb.getWidgetId());
                Iterator resultIterator = widgetInfos.iterator();

                while (resultIterator.hasNext()) {
                    LauncherAppWidgetInfo wiInfo = (LauncherAppWidgetInfo) resultIterator.next();
                    Logger.debug(TAG, "resultItems.add appWidgetInfo = " + wiInfo);
                    this.addInfos.add(wiInfo);
                }

            } else {
                Logger.debug(TAG, "ReplacedOldWidgetYingSearch, launcher is null.");
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "Desktop items loading interrupted:", e);
        }

    }

    /**
     * 主题风格变化时，替换图标布局中的widget
     */
    public void replaceWidgetsIfNeeded(ArrayList<ItemInfo2> dbAppList, boolean amdThemeBroadcastRecv) {
        long startTime = System.currentTimeMillis();
        this.themeId = ThemeUtils.getThemeId();
        String curThemeStyle;
        if (ThemeUtils.isKnownThemeVersion()) {
            curThemeStyle = "general";
        } else {
            curThemeStyle = "third";
        }
        Logger.warn(TAG, "aaaaaa.............");
        Logger.warn(TAG, ".............curThemeStyle = " + curThemeStyle + ";mDefaultWidgetPro = " + (this.defaultComponent == null ? "" : this.defaultComponent.getClassName()));
        boolean needReplace = handleThemeStyle(curThemeStyle, amdThemeBroadcastRecv);
        if (needReplace && this.defaultComponent != null) {
            this.replaceThemeWidgets(curThemeStyle, dbAppList);
            // Cleared after each replacement pass, so the flag set by replaceThemeWidgets never
            // carries into the next pass.
            this.hasPendingReplace = false;
            if (Logger.isLoggable) {
                Logger.debug(TAG, " replace widget cost time = " + (System.currentTimeMillis() - startTime));
            }
        } else {
            Logger.debug(TAG, "Don't match replace conditions. mCurrentThemeId = " + this.themeId);
            Logger.debug(TAG, ".............curThemeStyle = " + curThemeStyle + ";mDefaultWidgetPro = " + (this.defaultComponent == null?"":this.defaultComponent.getClassName()));
        }

    }
}
