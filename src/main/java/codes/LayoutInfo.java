/*
 * Builds a launcher layout from transferred backup data. Screen records, desktop and hotseat
 * entries and folder contents arrive as JSON arrays and cached item maps, and become ScreenInfo
 * and ItemInfo2 objects held in this instance's public lists. readFromJson works in one of two
 * ways. It either copies entries into favorites as they stand, registering screens and widgets on
 * the way. Or it goes through loadLayout and layoutFavorites, which load the existing items and
 * screens, read the user's launcher activities, filter the incoming entries in parseFavorites and
 * place the survivors after the last occupied desktop cell in assignLocations. Every step mutates
 * the same shared lists, so the call order matters. readDeskStyle and repairFavoriteComponents
 * separately read the launcher's own tables and re-point favorites whose activity class is no
 * longer a launcher entry.
 */
package codes;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.debug.DataItem;
import app.launcher.SingleAppMultiActivityManager;
import app.cloud.LauncherCloudManager;
import app.crypto.SettingsProviderCall;
import app.util3.CommonUtils2;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.workspace.table.TableManager;
import app.workspace2.ItemInfo2;
import launcher.easytransfer.EasyTransferManager;
import log2.Logger;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one layout under construction. Its lists are public and the getters hand back
 * the same objects, so callers see and mutate the live state rather than copies.
 */
public class LayoutInfo {

    /**
     * the map of screenId and order.
     */
    public HashMap<Integer, Integer> screenIdOrderMap = new HashMap();

    /**
     * The info list of all screens.
     */
    public HashSet<ScreenInfo> screens = new HashSet();

    /**
     * The info list of all Favorites.
     */
    public ArrayList<ItemInfo2> favorites = new ArrayList();

    /**
     * The info list of the workspace Favorites.
     */
    public ArrayList<ItemInfo2> workspaceFavorites = new ArrayList();

    public ArrayList<ItemInfo2> pendingFavorites = new ArrayList();

    /**
     * The info list of the folder Favorites.
     */
    public ArrayList<ItemInfo2> folderFavorites = new ArrayList();

    /**
     * The deskstyle items read from the database.
     */
    public LongSparseArray<DataItem> deskItems = new LongSparseArray();

    /**
     * loadDeskItems clears this map and then swaps in the classic item cache when tableStyle is 0.
     * Each entry of that cache becomes a favorite.
     */
    public LongSparseArray<DataItem> deskItemsById = new LongSparseArray<>();
    /**
     * Drawer counterpart of deskItemsById. loadDeskItems swaps in the drawer item cache for any
     * tableStyle other than 0.
     */
    public LongSparseArray<DataItem>deskItemsByIdAlt = new LongSparseArray<>();
    /**
     * All launcher activities of the current user.
     */
    public List<LauncherActivityInfo> allApps = new ArrayList<>();

    /**
     * Largest folderIdRaw seen by addFavorite, starting from -1. It is only ever raised, never
     * lowered, and reflects both loaded and newly placed items.
     */
    public long maxId = -1;
    /**
     * Compare the items by their position order.
     */
    public Comparator<ItemInfo2> rankComparator = new Comparator<ItemInfo2>() {
        @Override
        public int compare(final ItemInfo2 imOne, final ItemInfo2 imTwo) {
            // Sorts ascending by the mode key. parseFavorites and assignLocations set mode to
            // screen * 100 + y * 10 + x, so this orders items by screen, then row, then column.
            return Integer.compare(imOne.getMode(), imTwo.getMode());
        }
    };

    /**
     * Style code that selects the classic (0) or drawer source in loadDeskItems, the tables in
     * readFromJson, and the tableStyle passed on by loadLayout.
     */
    public int tableStyle;
    /**
     * Table number used with tableStyle to pick the hotseat and workspace tables in readFromJson.
     * It is also stored on widget favorites whose appWidgetId is positive.
     */
    public int tableNum;
    /**
     * Total count sent with every progress report. The current count is supplied by the callers of
     * the callback, not by this field.
     */
    public int progressTotal;
    /**
     * Optional. When it is null, no progress is reported, and in readFromJson the running count is
     * not advanced either.
     */
    public ProgressCallBack progressCallback;

    public LayoutInfo() {
    }

    /**
     * The default constructor leaves all four values at 0 or null, so readFromJson would then use
     * style 0, table 0 and report no progress.
     */
    public LayoutInfo(int tableStyle, int tableNum, int progressTotal, ProgressCallBack progressCallback) {
        this.tableStyle = tableStyle;
        this.tableNum = tableNum;
        this.progressTotal = progressTotal;
        this.progressCallback = progressCallback;
    }

    /**
     * Works in two phases. It first collects type-30 favorites whose component either does not
     * resolve or is not among the package's launcher activities. It then re-points favorites of
     * each such package to launcher activities that no favorite uses yet. Only className is
     * changed; intent and package stay as they were.
     */
    public void repairFavoriteComponents(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ItemInfo2> unInstalledFavorites = new ArrayList<>();
        for (ItemInfo2 favorite : favorites) {
            String pkg = favorite.getPackageName();
            String clz = favorite.getClassName();
            // Only type-30 entries with a non-empty package and class are checked; every other
            // favorite is left alone.
            boolean isComponentItem = (favorite.getItemType() == 30);
            boolean hasPackageAndClassName = pkg != null && clz != null && !pkg.isEmpty() && !clz.isEmpty();
            if (!hasPackageAndClassName || !isComponentItem) {
                continue;
            }
            ComponentName component = new ComponentName(pkg, clz);
            try {
                // Resolving the activity is not enough. The class must also appear in the
                // package's CATEGORY_LAUNCHER activities, otherwise the favorite still counts as
                // needing repair.
                packageManager.getActivityInfo(component, 0);
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(pkg);
                List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
                boolean hasInstalled = false;
                for (ResolveInfo info : apps) {
                    if (component.getClassName().equals(info.activityInfo.name)) {
                        hasInstalled = true;
                        break;
                    }
                }
                if (!hasInstalled) {
                    unInstalledFavorites.add(favorite);
                }
            } catch (PackageManager.NameNotFoundException e) {
                unInstalledFavorites.add(favorite);
            }
        }
        Logger.debug(TAG, "unInstalledFavorites is " + unInstalledFavorites);
        // hasFolder gathers every type-30 favorite already grouped by package. When a second
        // broken favorite of the same package comes up, it is skipped, so each package is repaired
        // once.
        List<ItemInfo2> hasFolder = new ArrayList<ItemInfo2>();
        List<ItemInfo2> favoriteWithsamePackage = new ArrayList<ItemInfo2>();
        for (int j = 0; j < unInstalledFavorites.size(); j++) {
            ItemInfo2 favorite = unInstalledFavorites.get(j);
            if (hasFolder.contains(favorite)) {
                continue;
            }
            String pkg = favorite.getPackageName();
            // The list is reused for each package, so clearing it here keeps favorites from an
            // earlier package out of this pairing.
            favoriteWithsamePackage.clear();
            // Find the favorite that has the same package name .
            for (int i = 0; i < favorites.size(); i++) {
                ItemInfo2 fav = favorites.get(i);
                boolean isCmp = (fav.getItemType() == 30);
                if (pkg.equals(fav.getPackageName()) && isCmp) {
                    favoriteWithsamePackage.add(fav);
                    hasFolder.add(fav);
                }
            }
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(pkg);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
            Logger.debug(TAG, "launcherActivities is " + apps);
            // Removes pairs that already match by class name, so only unused activities and
            // unmatched favorites remain. Example: favorites with .Old and .Main, and activities
            // .Main and .New; .Main pairs off and is removed, leaving [.Old] and [.New].
            for (Iterator<ResolveInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
                ResolveInfo app = iterator.next();
                for (Iterator<ItemInfo2> favIterator = favoriteWithsamePackage.iterator(); favIterator.hasNext(); ) {
                    ItemInfo2 fav = favIterator.next();
                    if (app.activityInfo.name.equals(fav.getClassName())) {
                        iterator.remove();
                        favIterator.remove();
                        break;
                    }
                }
            }
            // Remaining activities are handed out by index. Continuing the example, .Old becomes
            // .New. If there are more favorites than leftover activities, the extra favorites keep
            // their old class; if there are more activities, the extra activities are ignored.
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo app = apps.get(i);
                if (apps.size() > i && favoriteWithsamePackage.size() > i) {
                    ItemInfo2 fav = favoriteWithsamePackage.get(i);
                    Logger.debug(TAG, "adapter class name old class is " + fav.getClassName() + " new class name is "
                            + app.activityInfo.name);
                    fav.setClassName(app.activityInfo.name);
                }
            }
        }

    }


    /**
     * Null is ignored. Every non-null item is appended, even if an equal one is already present,
     * so duplicates are possible.
     */
    public void addFavorite(ItemInfo2 favorite) {

        if (favorite != null) {
            favorites.add(favorite);
            // Example: with maxId 12, adding an item whose folderIdRaw is 30 sets maxId to 30;
            // adding one with 7 afterwards leaves it at 30.
            maxId = favorite.getFolderIdRaw() > maxId ? favorite.getFolderIdRaw() : maxId;
        }
    }


    public void addFolderFavorite(ItemInfo2 favorite) {
        folderFavorites.add(favorite);
    }


    /**
     * Any value other than 0 reads the drawer array. A failure in any entry, such as a missing
     * key, a non-Integer value or a null array, is logged and stops the loop, so later screens are
     * not added.
     */
    public final void loadScreens(int style) {
        JSONArray screenKey;
        if (style == 0) {
            screenKey = EasyTransferManager.getInstance().getClassicJsonArray();
        } else {
            screenKey = EasyTransferManager.getInstance().getDrawerJsonArray();
        }

        try {
            for (int i = 0; i < screenKey.length(); i++) {
                JSONObject jsonObject = (JSONObject) (screenKey.get(i));
                // The raw get plus the Integer cast throws when the value is stored as another
                // type, for example a Long or a String. Unlike getInt, it does no conversion.
                int id = (Integer) jsonObject.get("_id");
                int order = (Integer) jsonObject.get("screen_order");

                ScreenInfo info = new ScreenInfo(id, order);
                if (jsonObject.has("screen_container")) {
                    int container = (Integer) jsonObject.get("screen_container");
                    info.setContainer(container);
                }
                addScreen(info);
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }

    }

    /**
     * Screens are deduplicated by screen id with a linear scan. The first ScreenInfo registered
     * for an id wins, and the order and container of later ones with the same id are dropped.
     */
    public void addScreen(ScreenInfo screen) {
        if (screen == null) {
            return;
        }
        for (ScreenInfo info : screens) {
            if (info.getScreenId() == screen.getScreenId()) {
                return;
            }
        }
        screens.add(screen);
    }

    public void addWorkspaceFavorite(ItemInfo2 favorite) {
        workspaceFavorites.add(favorite);
    }

    /**
     * check out if the package is exist in the phone.
     *
     * @param packagename the name of package.
     * @param tableStyle  Table Style.
     * @return true - app exist in the phone, false - app not exist.
     */
    public boolean hasVisiblePackage(String packagename, int tableStyle) {
        Logger.debug(TAG, "checkPhoneApp. check all app in system.");
        // Hidden apps are looked up by package name with the text "30" appended. An entry blocks
        // the app only when its stored value is also 30.
        HashMap<String, Integer> hideAppsCache = HideAppsManager.getInstance().getHideAppsCache();
        // allApps is filled in layoutFavorites. Before that runs, or when the user has no
        // activities, every package counts as not visible.
        if (allApps == null || allApps.isEmpty()) {
            return false;
        }
        for (int i = 0; i < allApps.size(); i++) {
            Logger.infoAndRecord(TAG, "allApp.size() = " + allApps.size(), true);
            LauncherActivityInfo info = allApps.get(i);
            ComponentName cmp = info.getComponentName();
            // Activities are skipped when they are search activities, when smart-show hiding
            // applies, or when they are in the hide cache. Only an activity that passes all three
            // checks can make its package visible.
            if (cmp == null) {
                continue;
            }
            // check if concealed
            if (LauncherSpecialConstants.isSearchActivity(cmp)) {
                Logger.debug(TAG, "This app is Conceal icon.");
                continue;
            }
            if (SmartShowIconManager.getInstance().needHideIcon(LauncherApplication.getInstance(), info)) {
                Logger.debug(TAG, "This app is smart icon, but need hide.");
                continue;
            }
            if (hideAppsCache.containsKey(cmp.getPackageName() + "30")) {
                int itemType = hideAppsCache.get(cmp.getPackageName() + "30");
                if (itemType == 30) {
                    Logger.debug(TAG, "This app is in hide list, return.");
                    continue;
                }
            }
            String pkg = cmp.getPackageName();
            // A null packagename never matches, so the whole list is scanned and false returned.
            // tableStyle is only used in the log line.
            if (packagename != null && packagename.equals(pkg)) {
                Logger.debug(TAG, "STYLE. packageName: " + packagename + ", mTableStyle: " + tableStyle);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless logging is enabled, which avoids building a string for every favorite.
     */
    public void logFavorites() {
        if (!Logger.isLoggable) {
            return;
        }
        Logger.debug(TAG, "mScreenIdOrderMap is " + screenIdOrderMap);
        Logger.debug(TAG, "mFavoriteProvider size " + favorites.size());
        for (ItemInfo2 favorite : favorites) {
            Logger.debug(TAG, "favorite is " + favorite);
        }
    }

    /**
     * Linear scan in key order that returns the first item with the same type and intent text.
     * intent must not be null, because equals is called on it.
     */
    public final DataItem findDeskItem(int itemType, String intent) {
        int size = deskItems.size();
        for (int i = 0; i < size; i++) {
            DataItem item = deskItems.valueAt(i);
            if (item.getItemType() == itemType && intent.equals(item.getIntent())) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<ItemInfo2> getFolderFavorites() {
        return this.folderFavorites;
    }

    public ArrayList<ItemInfo2> getFavorites() {
        return this.favorites;
    }

    public long getMaxId() {
        return this.maxId;
    }

    /**
     * Rebuilds favorites from the transfer cache for the given style and then loads that style's
     * screens. The stateCode, tableNum and extraDesktop arguments only appear in the log line
     * here.
     */
    public final void loadDeskItems(int stateCode, int tableStyle,int tableNum,int extraDesktop) {
        Logger.debug(this.TAG, "currentStyle: " + stateCode + "  mTableStyle==" + tableStyle + "  tableNum==" + tableNum);
        // Both maps are cleared before the reference of one of them is replaced. The other keeps
        // its cleared contents.
        deskItemsById.clear();
        deskItemsByIdAlt.clear();
        if (tableStyle ==0) {
            // The field now refers to the cache map itself. Whether it is a copy depends on
            // EasyTransferManager.
            this.deskItemsById = EasyTransferManager.getInstance().getClassicItemCacheMap();
            if (this.deskItemsById == null || this.deskItemsById.size() <= 0) {
            } else {
                for (int i = 0; i < this.deskItemsById.size(); i++) {
                    long itemId = this.deskItemsById.keyAt(i);
                    try {
                        DataItem dataItem = this.deskItemsById.get(itemId);
                        if (dataItem != null) {
                            ItemInfo2 favorite = new ItemInfo2();
                            // Copies id, title, type, position, span, modified time and shortcut
                            // permission from the cached item. The permission value goes into
                            // sequence and the modified value into timestamp.
                            favorite.setFolderIdRaw(dataItem.getId());
                            favorite.setTitle(dataItem.getTitle());
                            favorite.setItemType(dataItem.getItemType());
                            String intent = this.deskItemsById.get(itemId).getIntent();
                            if (intent != null) {
                                // unflattenFromString returns null for text without a '/'. In that
                                // case intent, class and package are left unset on the favorite.
                                ComponentName componentName = ComponentName.unflattenFromString(intent);
                                if (componentName != null) {
                                    favorite.setIntent(componentName.flattenToString());
                                    favorite.setClassName(componentName.getClassName());
                                    favorite.setPackageName(componentName.getPackageName());
                                }
                            }
                            favorite.setScreen(dataItem.getScreen());
                            favorite.setContainer(dataItem.getContainer());
                            favorite.setX(dataItem.getCellX());
                            favorite.setY(dataItem.getCellY());
                            favorite.setSpanX(dataItem.getSpanX());
                            favorite.setSpanY(dataItem.getSpanY());
                            favorite.setTimestamp(dataItem.getModified());
                            favorite.setSequence(dataItem.getShortcutPermission());
                            Logger.debug(this.TAG, "getNewAppData. data favorite: " + favorite.toString());
                            // Each entry goes through addFavorite, so maxId ends up as the largest
                            // cached item id. An exception in one entry is logged, and the loop
                            // continues with the next key.
                            addFavorite(favorite);
                        }
                    } catch (Exception e) {
                        Logger.warnWithThrowable(this.TAG, "favorite data exception1: ", e);
                    }
                }
            }
        } else {
            // Same conversion as the classic branch, except that it reads the drawer cache.
            this.deskItemsByIdAlt = EasyTransferManager.getInstance().getDrawerItemCacheMap();
            if (this.deskItemsByIdAlt == null || this.deskItemsByIdAlt.size() <= 0) {
            } else {
                for (int i = 0; i < this.deskItemsByIdAlt.size(); i++) {
                    long itemId = this.deskItemsByIdAlt.keyAt(i);
                    try {
                        DataItem dataItem = this.deskItemsByIdAlt.get(itemId);
                        if (dataItem != null) {
                            ItemInfo2 favorite = new ItemInfo2();
                            favorite.setFolderIdRaw(dataItem.getId());
                            favorite.setTitle(dataItem.getTitle());
                            favorite.setItemType(dataItem.getItemType());
                            String intent = this.deskItemsByIdAlt.get(itemId).getIntent();
                            if (intent != null) {
                                ComponentName componentName = ComponentName.unflattenFromString(intent);
                                if (componentName != null) {
                                    favorite.setIntent(componentName.flattenToString());
                                    favorite.setClassName(componentName.getClassName());
                                    favorite.setPackageName(componentName.getPackageName());
                                }
                            }
                            favorite.setScreen(dataItem.getScreen());
                            favorite.setContainer(dataItem.getContainer());
                            favorite.setX(dataItem.getCellX());
                            favorite.setY(dataItem.getCellY());
                            favorite.setSpanX(dataItem.getSpanX());
                            favorite.setSpanY(dataItem.getSpanY());
                            favorite.setTimestamp(dataItem.getModified());
                            favorite.setSequence(dataItem.getShortcutPermission());
                            Logger.debug(this.TAG, "getNewAppData. data favorite: " + favorite.toString());
                            addFavorite(favorite);
                        }
                    } catch (Exception e) {
                        Logger.warnWithThrowable(this.TAG, "favorite data exception2: ", e);
                    }
                }
            }
        }

        // Screens are loaded for the same style as the items, so the screen ids that the favorites
        // refer to are registered alongside them.
        loadScreens(tableStyle);
    }

    /**
     * Does nothing beyond clearing the two lists when appArray is null. classicWorkspace holds the
     * grid size, with index 0 as columns and index 1 as rows.
     */
    public void layoutFavorites(JSONObject jsonObject, JSONArray appArray, int i,
                                int[] classicWorkspace,int stateCode,int tableStyle,int tableNum,HashMap<String,Integer> snifters,int extraDesktop) {
        workspaceFavorites.clear();
        folderFavorites.clear();
        int mTableColumn = classicWorkspace[0];
        int mTableRow = classicWorkspace[1];
        if (appArray != null) {
            // The order is required: existing items must be in favorites before parseFavorites
            // compares incoming entries against them, and assignLocations takes the last occupied
            // cell from them.
            loadDeskItems(stateCode,tableStyle,tableNum,extraDesktop);

            ArrayList<ItemInfo2> favorites = getFavorites();
            UserHandleCompat user = UserHandleCompat.getMyUser();
            if (user != null) {
                LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
                // Must happen before parseFavorites, because hasVisiblePackage reads allApps. If
                // getMyUser returns null, allApps keeps whatever it held before.
                allApps = launcherAppsCompat.getActivityList(null, user);
            }
            parseFavorites(appArray, favorites, i, snifters,tableStyle);
            // Incoming desktop and hotseat entries are sorted by their mode key, so they are
            // placed in their original screen, row and column order.
            Collections.sort(getWorkspaceFavorites(), rankComparator);
            assignLocations(mTableColumn, mTableRow);
        }
    }

    public ArrayList<ItemInfo2> getWorkspaceFavorites() {
        return this.workspaceFavorites;
    }

    public HashSet<ScreenInfo> getScreens() {
        return this.screens;
    }

    public HashMap<Integer, Integer> getScreenIdOrderMap() {
        return this.screenIdOrderMap;
    }

    public int getTableNum() {
        return this.tableNum;
    }

    public int getTableStyle() {
        return this.tableStyle;
    }

    public boolean isTableStyleOne() {
        if (this.tableStyle == 1) {
            return true;
        }
        return false;
    }

    /**
     * Picks the grid dimensions by currentStyle: 0 uses classicWorkspace and anything else uses
     * classicDataModel. currentStyle is passed on as stateCode, while the tableStyle field, not
     * currentStyle, decides the cache and screens.
     */
    public final void loadLayout(JSONObject jsonObject, JSONArray appArray, int i,
                            int[] classicWorkspace, int[] classicDataModel, int currentStyle,
                            int tableNum,HashMap<String,Integer> snifters,int extraDesktop) {
        if (currentStyle == 0) {
            layoutFavorites(jsonObject, appArray, i, classicWorkspace,currentStyle,tableStyle,tableNum,snifters,extraDesktop);
        } else {
            layoutFavorites(jsonObject, appArray, i, classicDataModel,currentStyle,tableStyle,tableNum,snifters,extraDesktop);
        }
    }

    /**
     * Parse the favorite from JSONArray, one processor by one processor.
     *
     * @param appArray  Source of data.
     * @param favorites Store the favorite after parsing.
     * @param i         Start value of the progress count.
     * @param snifters  Sequence of each package name.
     * @param tableStyle Table style used to check the packages.
     */
    public void parseFavorites(JSONArray appArray, ArrayList<ItemInfo2> favorites, int i, HashMap<String, Integer> snifters,
                                            int tableStyle) {

        // Each JSON entry is parsed inside its own try block. A bad entry is logged and skipped,
        // and no progress is reported for it, because the catch comes before the report.
        for (int j = 0; j < appArray.length(); j++) {
            ItemInfo2 favorite = new ItemInfo2();
            try {
                JSONObject jsonObjectTemp = (JSONObject) (appArray.get(j));
                ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
                // Every entry uses up a fresh id from the settings provider, even if the entry is
                // later dropped as a duplicate or as invisible.
                Bundle bundle = SettingsProviderCall.callSettings(resolver, "generate_new_item_id");
                long newItemId = bundle.getLong("value");
                favorite.setFolderIdRaw(newItemId);

                // The JSON _id is kept in id so the second pass can link folder entries, whose
                // container holds this _id, to their parent.
                long id = jsonObjectTemp.getInt("_id");
                favorite.setTitle(jsonObjectTemp.getString("title"));
                int rawItemType = jsonObjectTemp.getInt("itemType");
                // Item types are converted to the codes this class compares against, such as 10,
                // 20 and 30, before any check.
                int itemType = CodeConverter.toPublicCode(rawItemType);
                favorite.setItemType(itemType);
                // The variable holds the whole intent text, not just a package.
                String packageName = jsonObjectTemp.getString("intent");
                // Map the intents of some activities to their replacements.
                if (packageName != null) {
                    // At most one rewrite applies. The second and third are inverse mappings,
                    // chosen by isTogether(), so the intent ends up in the form the current
                    // setting uses.
                    if (packageName.equals("com.evmerel.launcher2/com.evmerel.launcher2.DeformerActivity")) {
                        packageName = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity";
                    } else if (!SingleAppMultiActivityManager.getInstance().isTogether()
                            && packageName.equals("com.android.contacts/com.android.dialer.TwelveKeyDialer")) {
                        packageName = "com.android.dialer/com.android.dialer.TwelveKeyDialer";
                    } else if (SingleAppMultiActivityManager.getInstance().isTogether()
                            && packageName.equals("com.android.dialer/com.android.dialer.TwelveKeyDialer")) {
                        packageName = "com.android.contacts/com.android.dialer.TwelveKeyDialer";
                    }
                }
                favorite.setIntent(packageName);
                favorite.setContainer(jsonObjectTemp.getInt("container"));
                favorite.setSpanX(jsonObjectTemp.getInt("spanX"));
                favorite.setSpanY(jsonObjectTemp.getInt("spanY"));
                favorite.setScreen(jsonObjectTemp.getInt("screen"));
                int screen = Integer.parseInt(String.valueOf(favorite.getScreen()));
                favorite.setX(jsonObjectTemp.getInt("cellX"));
                favorite.setY(jsonObjectTemp.getInt("cellY"));

                // Without a rank, folder entries (container 0 or above) get their column as rank.
                // Example: cellX 2 gives rank 2. Other entries without a rank keep their default.
                if (jsonObjectTemp.has("rank")) {
                    favorite.setRank(jsonObjectTemp.getInt("rank"));
                } else if (favorite.getContainer() >= 0) {
                    favorite.setRank(favorite.getX());
                }
                // The component is parsed from the original JSON intent, not the rewritten one, so
                // the sequence lookup uses the package from before the rewrite.
                ComponentName componentName = ComponentName.unflattenFromString(jsonObjectTemp.getString("intent"));
                if (componentName != null && componentName.getPackageName() != null && favorite.getItemType() == 30
                        && snifters.get(componentName.getPackageName()) != null) {
                    favorite.setSequence(snifters.get(componentName.getPackageName()));
                }
                int currentType = favorite.getItemType();
                boolean isAppExists = false;
                if (favorite.getContainer() == -100) {
                    favorite.setId(id);
                    // Example: screen 2, cellY 3, cellX 1 gives mode 231.
                    favorite.setMode(screen * 100 + favorite.getY() * 10 + favorite.getX() * 1);
                    for (int m = 0; m < favorites.size(); m++) {
                        String pkgName = favorites.get(m).getPackageName();
                        String clsName = favorites.get(m).getClassName();
                        //get the localized title for icon
                        String title = LauncherUtilities.getLocalizedTitle(favorites.get(m).getTitle().toString());
                        // Any match against any existing favorite marks the entry as present.
                        // Matches are a type of 20, an equal localized title, the same package, or
                        // the entry's package equal to the fixed string. With no existing
                        // favorites the loop never runs, so even a type-20 entry counts as new.
                        if (currentType == 20 || title.equals(favorite.getTitle())
                                || pkgName != null && pkgName.equals(favorite.getPackageName())
                                || "com.evmerel.launcher2".equals(favorite.getPackageName())) {
                            isAppExists = true;
                            break;
                        }
                    }
                    // Type-10 entries skip the visibility check. All other entries need a visible
                    // launcher activity in allApps. Either way, the entry is dropped if it already
                    // exists.
                    if ((currentType == 10 || hasVisiblePackage(favorite.getPackageName(), tableStyle)) && !isAppExists) {
                        Logger.debug(TAG, "workspace favorite: " + favorite.toString());
                        addWorkspaceFavorite(favorite);
                    }
                } else if (favorite.getContainer() == -101) {
                    // Entries in container -101 are keyed from 2828, so they sort after desktop
                    // keys of screens 0 to 27. Example: cellY 0, cellX 3 gives mode 2831.
                    favorite.setMode(2828 + favorite.getY() * 10 + favorite.getX() * 1);
                    favorite.setId(id);
                    for (int m = 0; m < favorites.size(); m++) {
                        String pkgName = favorites.get(m).getPackageName();
                        String clsName = favorites.get(m).getClassName();
                        //get the localized title for icon
                        String title = LauncherUtilities.getLocalizedTitle(favorites.get(m).getTitle().toString());
                        if (title.equals(favorite.getTitle())
                                || pkgName != null && pkgName.equals(favorite.getPackageName())) {
                            isAppExists = true;
                            break;
                        }
                    }
                    if ((currentType == 10 || hasVisiblePackage(favorite.getPackageName(), tableStyle)) && !isAppExists) {
                        Logger.debug(TAG, "hotseat favorite: " + favorite.toString());
                        addWorkspaceFavorite(favorite);
                    }
                } else if (favorite.getContainer() >= 0) {
                    // Folder entries are compared by package only; titles are not checked here.
                    for (int m = 0; m < favorites.size(); m++) {
                        String pkgName = favorites.get(m).getPackageName();
                        String clsName = favorites.get(m).getClassName();
                        if (pkgName != null && pkgName.equals(favorite.getPackageName())) {
                            isAppExists = true;
                            break;
                        }
                    }
                    if ((currentType == 10 || hasVisiblePackage(favorite.getPackageName(), tableStyle)) && !isAppExists) {
                        Logger.debug(TAG, "folder favorite: " + favorite.toString());
                        addFolderFavorite(favorite);
                    }
                }
                // The count passed in is reported first and then advanced. Example: i of 5 reports
                // 5, then 6, and so on. The increment is local, so the caller's count is not
                // advanced.
                int progress = i++;
                if (progressCallback != null) {
                    progressCallback.onProgressCount(this.progressTotal, progress);
                }
            } catch (Exception e) {
                Logger.warnWithThrowable(TAG, "parsing data exception: ", e);
            }
        }


        // Links folder contents to their parent. Each type-10 workspace entry adopts the folder
        // entries whose container equals its JSON _id. Those entries get the parent's new id as
        // container and are added to favorites.
        for (int k = 0; k < getWorkspaceFavorites().size(); k++) {
            ItemInfo2 oldFavorite = getWorkspaceFavorites().get(k);
            if (oldFavorite.getItemType() == 10) {
                boolean isFind = false;
                for (int l = 0; l < getFolderFavorites().size(); l++) {
                    ItemInfo2 favorite = getFolderFavorites().get(l);
                    if (favorite.getContainer() == oldFavorite.getId()) {
                        Logger.debug(TAG, "getFavoriteFolder favorite: " + favorite.toString()
                                + " oldFavorite: " + oldFavorite.toString());
                        favorite.setContainer(oldFavorite.getFolderIdRaw());
                        addFavorite(favorite);
                        isFind = true;
                    }
                    // Checked only when the last folder entry is reached. If no folder entries
                    // exist at all, this never runs and the parent entry stays in the list.
                    if (l == getFolderFavorites().size() - 1 && !isFind) {
                        getWorkspaceFavorites().remove(k);
                        Logger.debug(TAG, "getFavoriteFolder remove favorite: " + oldFavorite.toString());
                    }
                }
            }
        }
    }

    /**
     * Appends the new workspace entries after the last occupied desktop cell, cell by cell and
     * then screen by screen. It registers each screen it uses and adds every placed entry to
     * favorites. Entries of type 20 are neither placed nor added.
     */
    public final void assignLocations(int columns, int rows) {
        LongSparseArray<Integer> orders = new LongSparseArray<Integer>();
        List<Integer> orderList = new ArrayList<Integer>();
        // The highest stored screen order becomes the base, so new screens receive the orders that
        // follow it. With no stored screens the base is 0.
        LauncherLoadManager.loadScreenOrderFromDb(orders);
        for (int m = 0; m < orders.size(); m++) {
            orderList.add(orders.valueAt(m));
        }
        Collections.sort(orderList);
        int originalOrder = 0;
        if (orderList.size() > 0) {
            originalOrder = orderList.get(orderList.size() - 1);
        }
        int lastX = 0;
        int lastY = 0;
        long lastScreen = 0;
        try {
            ArrayList<ItemInfo2> temporaryAppData = new ArrayList<ItemInfo2>();
            for (int i = 0; i < getFavorites().size(); i++) {
                ItemInfo2 favorite = getFavorites().get(i);
                // Only existing container -100 items are considered, and their mode is recomputed
                // from their current position so the sort finds the last cell.
                if (favorite.getContainer() == -100) {
                    long screen = favorite.getScreen();
                    favorite.setMode(new Long(screen).intValue() * 100 + favorite.getY() * 10 + favorite.getX());
                    temporaryAppData.add(favorite);
                    Logger.debug(TAG, "rankAppLocation. favorite: " + favorite);
                }
            }
            Collections.sort(temporaryAppData, rankComparator);
            for (int i = 0; i < temporaryAppData.size(); i++) {
                // Only the last item after sorting sets lastScreen, lastX and lastY. With no
                // desktop items all three stay 0, so the first new entry lands at column 1 of row
                // 0 on screen 0.
                if (i == temporaryAppData.size() - 1) {
                    lastScreen = temporaryAppData.get(i).getScreen();
                    lastX = temporaryAppData.get(i).getX();
                    lastY = temporaryAppData.get(i).getY();
                    // A multi-cell item moves the last cell to its right or bottom edge, clamped
                    // to the grid. Example: 4 columns, x 2 and spanX 3 gives 5, which is more than
                    // 4, so lastX becomes 3; x 1 and spanX 2 gives lastX 2.
                    if (temporaryAppData.get(i).getSpanX() > 1) {
                        if (temporaryAppData.get(i).getX() + temporaryAppData.get(i).getSpanX() > columns) {
                            lastX = columns - 1;
                        } else {
                            lastX = temporaryAppData.get(i).getX() + temporaryAppData.get(i).getSpanX() - 1;
                        }
                    }
                    if (temporaryAppData.get(i).getSpanY() > 1) {
                        if (temporaryAppData.get(i).getY() + temporaryAppData.get(i).getSpanY() > rows) {
                            lastY = rows - 1;
                        } else {
                            lastY = temporaryAppData.get(i).getY() + temporaryAppData.get(i).getSpanY() - 1;
                        }
                    }
                    Logger.debug(TAG, "lastScreen: " + lastScreen + " lastX: " + lastX + " lastY: " + lastY + " layoutCountX:"
                            + columns + " layoutCountY:" + rows + "  temporaryAppData.get(i)=="
                            + temporaryAppData.get(i).toString());
                }
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "temporaryAppData data exception: ", e);
        }
        long originalScreen = lastScreen;
        for (int i = 0; i < getWorkspaceFavorites().size(); i++) {
            ItemInfo2 favorite = getWorkspaceFavorites().get(i);

            // The first entry and later entries use the same stepping. Later entries are stepped
            // only while lastX and lastY are within the grid bounds; otherwise only a log line is
            // written.
            if (favorite.getItemType() != 20) {
                if (i == 0) {
                    // Steps one cell to the right, wraps to the next row, and after the last cell
                    // of the last row moves to cell (0,0) of a new screen. Example with 4 columns
                    // and 5 rows: a last cell of (3,4) sends the next entry to screen +1 at (0,0).
                    if (lastY < rows - 1) {
                        if (lastX < columns - 1) {
                            lastX += 1;
                            favorite.setScreen(lastScreen);
                            favorite.setX(lastX);
                            favorite.setY(lastY);
                        } else {
                            lastY += 1;
                            lastX = 0;
                            favorite.setScreen(lastScreen);
                            favorite.setX(lastX);
                            favorite.setY(lastY);
                        }
                    } else {
                        if (lastX < columns - 1) {
                            lastX += 1;
                            favorite.setScreen(lastScreen);
                            favorite.setX(lastX);
                            favorite.setY(lastY);
                        } else {
                            lastScreen += 1;
                            lastX = 0;
                            lastY = 0;
                            favorite.setScreen(lastScreen);
                            favorite.setX(lastX);
                            favorite.setY(lastY);
                        }
                    }
                }
                if (i > 0) {
                    if (lastX <= columns && lastY <= rows) {
                        if (lastY < rows - 1) {
                            if (lastX < columns - 1) {
                                lastX += 1;
                                favorite.setScreen(lastScreen);
                                favorite.setX(lastX);
                                favorite.setY(lastY);
                            } else {
                                lastY += 1;
                                lastX = 0;
                                favorite.setScreen(lastScreen);
                                favorite.setX(lastX);
                                favorite.setY(lastY);
                            }
                        } else {
                            if (lastX < columns - 1) {
                                lastX += 1;
                                favorite.setScreen(lastScreen);
                                favorite.setX(lastX);
                                favorite.setY(lastY);
                            } else {
                                lastScreen += 1;
                                lastX = 0;
                                lastY = 0;
                                favorite.setScreen(lastScreen);
                                favorite.setX(lastX);
                                favorite.setY(lastY);
                            }
                        }
                    } else {
                        Logger.debug(TAG, "location error. favorite.getTitle(): " + favorite.getTitle()
                                + ", lastScreen: " + lastScreen + ",  lastX: " + lastX + ",  lastY: " + lastY);
                    }
                }
                Logger.debug(TAG, "search location lastScreen: " + lastScreen + ", orignalScreen: "
                        + originalScreen + ", favorite: " + favorite.toString());
                // Each move to a new screen raises the order by one. Example: a base order of 3
                // gives the first new screen order 4 and the next one order 5.
                if (lastScreen > originalScreen) {
                    originalOrder = originalOrder+1;
                    originalScreen = lastScreen;
                }
                // A record is built for every placed entry, but addScreen keeps only the first per
                // id, so an existing screen keeps its earlier order.
                ScreenInfo screenInfo = new ScreenInfo(Integer.parseInt(String.valueOf(lastScreen)),
                        originalOrder);
                screenInfo.setContainer(-100L);
                addScreen(screenInfo);
                // Placed entries join favorites, which raises maxId with their folderIdRaw.
                addFavorite(favorite);
            }
        }
    }


    /**
     * Fills deskItems from the workspace table for the x, y grid, keyed by item id. It then
     * enriches matching items with attributes from drawer rows of types 30 to 32.
     */
    public void readDeskStyle(Context context, int x, int y) {
        deskItems.clear();
        Cursor drawCursor = null;
        Cursor workspaceCursor = null;
        Uri drawer = TableManager.getDrawerTable().getUri();
        Uri workProvider = TableManager.findWorkspaceTable(x,y).getUri();
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        try {
            workspaceCursor = contentResolver.query(workProvider, null, null, null, null);
            // A skipped row keeps the item of the previous row.
            DataItem dbItem = null;
            while (workspaceCursor != null && workspaceCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(workspaceCursor, values);
                // A row with a null itemType throws a NullPointerException when unboxed. This ends
                // both reads through the catch below.
                int itemType = values.getAsInteger("itemType");
                switch (itemType) {
                    case 10:
                    case 36:
                    case 20:
                    case 21:
                    case 30:
                    case 31:
                    case 32:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        dbItem = new DataItem();
                        // Rows whose location values fail to read are dropped. A row with an
                        // unlisted type leaves dbItem unchanged, so the previous row's item is
                        // appended again under its own id.
                        if (!dbItem.readLocationValues(values)) {
                            dbItem = null;
                        }
                        break;
                    default:
                        Logger.debug(TAG, "find illegal item.");
                        break;
                }
                if (dbItem != null) {
                    Logger.debug(TAG, "readFromDeskStyle dbItem: " + dbItem.getTitle());
                    deskItems.append(dbItem.getId(), dbItem);
                }
            }
            // The drawer pass runs only after the workspace pass, because it looks up items that
            // the workspace pass stored.
            drawCursor = contentResolver.query(drawer, null, null, null, null);
            while (drawCursor != null && drawCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(drawCursor, values);
                int itemType = values.getAsInteger("itemType");
                String intent = values.getAsString("intent");
                switch (itemType) {
                    case 30:
                    case 31:
                    case 32:
                        // Matching is by type and intent text. A drawer row with a null intent
                        // throws inside findDeskItem, which ends the reading.
                        DataItem drawerItem = findDeskItem(itemType, intent);
                        if (drawerItem == null) {
                            // Drawer rows with no workspace counterpart are skipped without
                            // logging.
                            continue;
                        } else if (!drawerItem.readAttributes(values)) {
                            Logger.debug(TAG, "find the illegal item.");
                        }
                        Logger.debug(TAG, "readFromDeskStyle dbItem: " + drawerItem.getTitle());
                        break;
                    default:
                        Logger.debug(TAG, "find illegal item.");
                        break;
                }
            }
        } catch (NullPointerException e) {
            Logger.errorWithThrowable(TAG, " readFromDeskStyle,there has an Exception:", e);
        } finally {
            CommonUtils2.closeQuietly(workspaceCursor);
            CommonUtils2.closeQuietly(drawCursor);
        }
    }


    /**
     * Without newInfo, it reads hotseat and folder screen records, then copies the workspace
     * entries into favorites with their JSON ids and positions. With newInfo, it hands the
     * workspace array to loadLayout for filtering and placement. The return value is newInfo, or
     * true once the hotseat array was read, but false whenever the workspace key is missing or an
     * exception occurs.
     */
    public boolean readFromJson(JSONObject jsonObject, int i, int[] classicWorkspace, int[] classicDataModel,
                                int[] workSpace28, int[] workSpace210, boolean newInfo, int currentStyle,
                                int tableNum, HashMap<String,Integer> snifters,int extraDesktop) {
        boolean result = newInfo;
        // The keys come from the tableStyle and tableNum fields. The tableNum argument only
        // appears in logging.
        String shortcultKey = TableManager.findHotseatTable(tableStyle,this.tableNum).getJsonKey();
        String folderKey = TableManager.findHotseatTable(tableStyle,this.tableNum).getFolderJsonKey();
        String appkey = TableManager.findWorkspaceTable(tableStyle,this.tableNum).getJsonKey();
        try {
            if (!newInfo) {
                if (jsonObject.has(shortcultKey)) {
                    JSONArray shortcutArray = jsonObject.getJSONArray(shortcultKey);
                    for (int j = 0; j < shortcutArray.length(); j++) {
                        JSONObject jsonObjectTemp = (JSONObject) (shortcutArray.get(j));
                        // Only screen records are read from these arrays; their items are not
                        // turned into favorites here.
                        readScreenFromJson(jsonObjectTemp);
                        if (progressCallback != null) {
                            progressCallback.onProgressCount(progressTotal, i);
                            // The count advances only when a callback is present.
                            i++;
                        }
                    }
                    if (jsonObject.has(folderKey)) {
                        JSONArray folderArray = jsonObject.getJSONArray(folderKey);
                        for (int j = 0; j < folderArray.length(); j++) {
                            JSONObject jsonObjectTemp = (JSONObject) (folderArray.get(j));
                            readScreenFromJson(jsonObjectTemp);
                        }
                    }
                    // The folder array is read only when the hotseat key is present.
                    result = true;
                }
            }
            if (jsonObject.has(appkey)) {
                JSONArray appArray = jsonObject.getJSONArray(appkey);
                Logger.debug(TAG, "currentStyle: " + currentStyle + ", mTableStyle: " + tableStyle + ", newInfo: " + newInfo + ", tableNum: " + tableNum);
                if (newInfo) {
                    if(extraDesktop == 0){
                        loadLayout(jsonObject, appArray, i, classicWorkspace,
                                classicDataModel, currentStyle,tableNum,snifters,extraDesktop);
                    }else{
                        loadLayout(jsonObject, appArray, i, classicWorkspace,
                                classicDataModel, currentStyle,tableNum,snifters,extraDesktop);
                    }
                } else {
                    for (int j = 0; j < appArray.length(); j++) {
                        JSONObject jsonObjectTemp = (JSONObject) (appArray.get(j));
                        ItemInfo2 favorite = new ItemInfo2();
                        // In this copy mode the JSON _id is used directly as the item id, with no
                        // new id generated.
                        favorite.setFolderIdRaw(jsonObjectTemp.getInt("_id"));
                        favorite.setTitle(jsonObjectTemp.getString("title"));
                        favorite.setItemType(CodeConverter.toPublicCode(jsonObjectTemp.getInt("itemType")));
                        ComponentName cameraCmp = null;
                        String packageName = jsonObjectTemp.getString("intent");
                        if (packageName != null) {
                            // For these item types the intent is split on ';' to find a
                            // "component=" part. Only the first part that matches the fixed
                            // activity constant leads to a rewrite.
                            if (favorite.getItemType() == 40
                                    || favorite.getItemType() == 41
                                    || favorite.getItemType() == 42
                                    || favorite.getItemType() == 64
                                    || favorite.getItemType() == 62) {
                                String[] intentarrays = packageName.split(";");
                                if (intentarrays.length > 0) {
                                    for (String intentelem : intentarrays) {
                                        if (intentelem.startsWith("component=")) {
                                            String[] component = intentelem.split("=");
                                            if (component.length > 1) {
                                                ComponentName cameraCmpTemp = ComponentName.unflattenFromString(component[1]);
                                                // The rewrite is a plain text replace on the whole
                                                // intent. cameraCmp is then parsed from the full
                                                // rewritten text, which skips the fallback parse
                                                // further down.
                                                if (LauncherSpecialConstants.cameraPacketActivity.equals(cameraCmpTemp)) {
                                                    packageName = packageName.replace("com.android.camera/.packet.CameraPacketActivity",
                                                            "com.android.camera/.packet.CameraPacketShortcutActivity");
                                                    cameraCmp = ComponentName.unflattenFromString(packageName);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (packageName.equals("com.evmerel.launcher2/com.evmerel.launcher2.DeformerActivity")) {
                                packageName = "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity";
                            } else if (!SingleAppMultiActivityManager.getInstance().isTogether()
                                    && packageName.equals("com.android.contacts/com.android.dialer.TwelveKeyDialer")) {
                                packageName = "com.android.dialer/com.android.dialer.TwelveKeyDialer";
                            } else if (SingleAppMultiActivityManager.getInstance().isTogether()
                                    && packageName.equals("com.android.dialer/com.android.dialer.TwelveKeyDialer")) {
                                packageName = "com.android.contacts/com.android.dialer.TwelveKeyDialer";
                            }
                        }
                        favorite.setIntent(packageName);
                        favorite.setScreen(jsonObjectTemp.getInt("screen"));
                        favorite.setContainer(jsonObjectTemp.getInt("container"));
                        favorite.setX(jsonObjectTemp.getInt("cellX"));
                        favorite.setY(jsonObjectTemp.getInt("cellY"));
                        favorite.setSpanX(jsonObjectTemp.getInt("spanX"));
                        favorite.setSpanY(jsonObjectTemp.getInt("spanY"));
                        if (jsonObjectTemp.has("rank")) {
                            favorite.setRank(jsonObjectTemp.getInt("rank"));
                        } else if (favorite.getContainer() >= 0) {
                            // Folder entries without a rank get x + y * 3. Example: x 2 and y 1
                            // give rank 5.
                            favorite.setRank(favorite.getX() + (favorite.getY() * 3));
                        }
                        if (jsonObjectTemp.has("componentId")) {
                            favorite.setComponentId(jsonObjectTemp.getInt("componentId"));
                        }
                        if (cameraCmp != null) {
                            Logger.info2(TAG, "readFromJson. replace bubblet shortcut."
                                    + "componentName " + cameraCmp + " intent " + packageName);
                        } else {
                            // Without a rewrite, the component comes from the original JSON
                            // intent, as in parseFavorites.
                            cameraCmp = ComponentName.unflattenFromString(jsonObjectTemp.getString("intent"));
                        }

                        if (cameraCmp != null && cameraCmp.getPackageName() != null
                                && favorite.getItemType() == 30
                                && snifters.get(cameraCmp.getPackageName()) != null) {
                            favorite.setSequence(snifters.get(cameraCmp.getPackageName()));
                        }
                        if (jsonObjectTemp.has("appWidgetProvider")) {
                            favorite.setUniqueKey(jsonObjectTemp.getString("appWidgetProvider"));
                        }
                        Logger.debug(TAG, "mTableNum " + this.tableNum + " extra_destop 1 " + favorite.getUniqueKey() + " screen " + favorite.getScreen());

                        // appWidgetId is stored as visibility, and the style as stateCode. Only
                        // positive values also record tableNum as the state and queue the favorite
                        // on a widget list.
                        if (jsonObjectTemp.has("appWidgetId")) {
                            int visibility = jsonObjectTemp.getInt("appWidgetId");
                            favorite.setVisibility(visibility);
                            favorite.setStateCode(tableStyle);

                            if (visibility > 0) {
                                favorite.setState(this.tableNum);
                                // During a cloud restore the favorite goes to the cloud manager's
                                // list; otherwise it goes to the transfer manager's widget list.
                                if(LauncherCloudManager.getInstance().isRestoring()){
                                    LauncherCloudManager.getInstance().getLayoutList().add(favorite);
                                }else{
                                    EasyTransferManager.getInstance().getWidgetList().add(favorite);
                                }
                            }
                        }
                        if (jsonObjectTemp.has("folderColorIndex")) {
                            favorite.setFlags(jsonObjectTemp.getInt("folderColorIndex"));
                        }
                        addFavorite(favorite);
                        if (progressCallback != null) {
                            progressCallback.onProgressCount(progressTotal, i);
                            i++;
                        }
                    }
                }
                // Reached only when the workspace key exists, so reading the hotseat array alone
                // still ends in false.
                return result;
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }
        return false;
    }

    /**
     * Registers one screen record through addScreen, so a duplicate id is ignored. A missing _id
     * or screen_order throws to the caller.
     */
    public final void readScreenFromJson(JSONObject obj) throws JSONException {
        int id = obj.getInt("_id");
        int order = obj.getInt("screen_order");
        ScreenInfo info = new ScreenInfo(id, order);
        if (obj.has("screen_container")) {
            info.setContainer((Integer) obj.get("screen_container"));
        } else {
            Logger.debug(TAG, "readScreenFromJsonObject noContainer:" + id + ",screenOrder:" + order);
            // Records without a container are treated as container -100.
            info.setContainer(-100L);
        }
        addScreen(info);
    }

    private static final String TAG = "Launcher.LayoutInfo";
}
