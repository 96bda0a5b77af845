/*
 * Holds the launcher's desktop model in memory and keeps it in step with the item database. Loaded
 * rows come in through initItemsOnLoad and initScreensOnLoad. Later changes come through
 * addInCollectionList, updateInCollection and removeFromCollection, and wrapper methods pass each
 * accepted change on to the ItemDatabaseManager in findAppItem. Each item is filed twice: by its
 * item type number into a type list, and by its container into the workspace list, the hotseat
 * list or the container -107 list. The add, update, remove and clear paths edit the stamped lists
 * under the static collectionLock monitor, while the lookup methods scan the lists without taking
 * it. Widget counts, the deform and interact switches and a key-to-id map sit beside the lists,
 * and the members at the end repeat earlier ones under the names callers use.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.UndefineItemInfoManager;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.launcher.base.ResponsibilityChainManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.launcher.compat.LauncherAppsCompat2;
import dump.ModelDumper;
import launcher.ffpm.FFPMCollectManager;
import log2.Logger;
import app.crypto.SettingsProviderCall;
import launcher.search.SearchShortCutAndWidgetManager;
import app.shortcut.ShortcutKey;
import app.shortcut.ShortcutLoader;
import app.copilot.SuggestWidgetsModel;
import app.suggest.util.OblaLinUtils;
import sysutil.SystemServices;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.workspace.FolderPresenter;
import app.workspace.OriginFolderPresenter;

/**
 * Central in-memory model of launcher items, screens, folders and widgets, kept as one
 * process-wide instance. Every collection is owner-stamped with this model's identity hash, and
 * items carry that owner id too, so membership is checked with item.hasUpdateHashCode(getOwnerId()) rather
 * than by searching lists.
 */
public final class LauncherModel {
    /**
     * Holds the single instance that getInstance creates. It is volatile so that the unlocked
     * first check in getInstance sees a fully built model when another thread published it.
     */
    public static volatile LauncherModel findSystemPackageItem;
    /**
     * Static, so one array is shared by every LauncherModel instance. initOwnerIds hands it to the
     * owner like the instance collections do, and removeFromCollection and clearAllCollections
     * take entries out of it.
     */
    public static final VersionedSparseArray<ItemInfo2> findWidgetsByPackage = new VersionedSparseArray<>();
    /**
     * Static monitor held while the add, update, remove and clear paths change several lists. This
     * keeps one thread's multi-list change from being interleaved with another's. Because it is
     * static, all instances share it.
     */
    public static final Object collectionLock = new Object();
    /**
     * Every item accepted by addInCollectionList, keyed by item id. It is entered even before the
     * location check. addInCollectionList scans it to refuse a second item with the same id, and
     * getAllAppItemList and clearIcons read it.
     */
    public final VersionedSparseArray<ItemInfo2> itemCache = new VersionedSparseArray<>();
    /**
     * Items whose container is -100 or -101. updateInCollection adds or removes the item as its
     * container moves into or out of those two.
     */
    public final VersionedList<ItemInfo2> addAllAppItem = new VersionedList<>();
    /**
     * Shortcut items of type 40 or 41, whatever their container. getWidgetCells returns this list,
     * and findShortcutsByPackage scans it.
     */
    public final VersionedList<ShortcutItemInfo> addFolder = new VersionedList<>();
    /**
     * App items of types 30, 31 and 35. It is the main search list for findMainApp, findDeformItem
     * and checkItemInModel, and getAppItems returns it.
     */
    public final VersionedList<AppInfo> addToCollection = new VersionedList<>();
    /**
     * Only type 31 items. Through the fall-through in the add and update switches, each of them is
     * also in addToCollection. getCloneApps returns it.
     */
    public final VersionedList<AppInfo> addItemToCollection = new VersionedList<>();
    /**
     * Every type 20 widget. hasWidgetForComponent, findWidgetView and bindAllItems read it.
     */
    public final VersionedList<LauncherAppWidgetInfo> bindItem = new VersionedList<>();
    /**
     * Type 20 widgets that OblaLinUtils.isOblaLin accepts. getQueuedWidgets returns it.
     */
    public final VersionedList<LauncherAppWidgetInfo> addScreen = new VersionedList<>();
    /**
     * Widgets that OblaLinUtils.isPreviewWidget accepts. When this list goes from empty to one
     * entry, or back to empty, updateWidgetState is called. getHotseatWidgets returns it.
     */
    public final VersionedList<LauncherAppWidgetInfo> previewWidgets = new VersionedList<>();
    /**
     * Widgets that OblaLinUtils.isSwitchSettingWidget accepts. It has the same empty-to-one and
     * back-to-empty notification as previewWidgets. getWidgetItemCache returns it.
     */
    public final VersionedList<LauncherAppWidgetInfo> changeSwitchSetting = new VersionedList<>();
    /**
     * Items of type 50. Each entry adds one to unbindPackage through
     * checkAndRecordWidgetAddOrRemove. getSpecialItems returns it.
     */
    public final VersionedList<LauncherActivityViewInfo> checkWidgetCount = new VersionedList<>();
    /**
     * Type 10 folders, keyed by item id. removeFolderPresenters clears it.
     */
    public final VersionedSparseArray<FolderInfo> folders = new VersionedSparseArray<>();
    /**
     * Plain list with no owner stamp. getItemsList returns it, and findSystemPackageItem(String)
     * and findItem search it.
     */
    public ArrayList<ItemInfo2> isItemInModel = new ArrayList<>();
    /**
     * Type 36 groups. The key is the value of getChildLimit(), not the item id, so two groups with
     * the same child limit share one slot.
     */
    public final VersionedSparseArray<ComponentGroupInfo> componentItems = new VersionedSparseArray<>();
    /**
     * Every workspace screen in any container. The rank and container lookups scan it in list
     * order, and getWorkspaceScreens returns it.
     */
    public final VersionedList<ScreenInfo> hasWidgetOnDesktop = new VersionedList<>();
    /**
     * Items in container -100, whatever their type. getWorkspaceItemList returns it, and the
     * package and component lookups that take a type-30 check scan it.
     */
    public final VersionedList<ItemInfo2> hasWidgetForPackage = new VersionedList<>();
    /**
     * Items in container -107. An item is in at most one of this list, hotseatItems and
     * hasWidgetForPackage, because updateInCollection removes it from the other two.
     * getPendingAppItems returns it.
     */
    public final VersionedList<ItemInfo2> clear = new VersionedList<>();
    /**
     * Unstamped list, returned as is by getQueuedItems.
     */
    public final ArrayList<ItemInfo2> queuedItems = new ArrayList<>();
    /**
     * App items of types 30, 31 and 35 that sit in container -100. getShortcutItems returns it.
     */
    public final VersionedList<AppInfo> desktopApps = new VersionedList<>();
    /**
     * Shortcut items of type 40 or 41 that sit in container -100.
     */
    public final VersionedList<ShortcutItemInfo> desktopShortcuts = new VersionedList<>();
    /**
     * Type 32 items. When updateInCollection files an item as type 30, 31 or 35, it removes that
     * item from this list.
     */
    public final VersionedList<AppInfo> downloadItems = new VersionedList<>();
    /**
     * Items in container -101. getHotseatItems and getUnknownItems both return this same list.
     */
    public final VersionedList<ItemInfo2> hotseatItems = new VersionedList<>();
    /**
     * Entries filled by setAllAppViewItems and addAllAppItemInfo. initOwnerIds does not hand this
     * list over, and clearAllCollections empties it with a plain clear().
     */
    public final VersionedList<AppInfo> allAppViewItems = new VersionedList<>();
    /**
     * Type 32 items seen by initItemsOnLoad. They are collected even when the item is later
     * refused. getWidgetsInModelList returns it.
     */
    public final ArrayList<AppInfo> allAppBadgeItems = new ArrayList<>();
    /**
     * Returned by getFolderMapList and emptied by clearAllCollections. The folders array is a
     * separate collection.
     */
    public final ArrayList<FolderInfo> allAppFolders = new ArrayList<>();
    /**
     * Loaded items whose container is -999. initItemsOnLoad moves them here out of the load list,
     * and getPendingItemsCopy hands them out.
     */
    public final ArrayList<ItemInfo2> extraItems = new ArrayList<>();
    /**
     * Same value as the cap of 25 that canAddWidget applies to unbindPackage.
     */
    public final int maxWidgetCount = 25;
    /**
     * Count of slide-capable widgets plus type 50 items. checkAndRecordWidgetAddOrRemove raises
     * and lowers it and never lets it fall below 0. initOwnerIds and clearAllCollections reset it
     * to 0.
     */
    public int unbindPackage = 0;
    /**
     * Starts at 1. A value of 0 makes setAllAppViewItems drop the DEFORM_COMPONENT entry.
     * changeDeformAndInteractSwitch sets it for the key pref_show_deform.
     */
    public int deformSwitch = 1;
    /**
     * Starts at 1. A value of 0 makes setAllAppViewItems drop the INTERACT_COMPONENT entry, but
     * only when uninstallable support is off. getDeformSetting returns this value when that
     * support is off.
     */
    public int findComponentInfos = 1;
    /**
     * Concurrent map from a long key to a user. getUserHandles and getUserCache return it, and
     * clearAllCollections empties it.
     */
    public ConcurrentHashMap<Long, UserHandleCompat> findFolderShortcuts = new ConcurrentHashMap<>();
    /**
     * Concurrent map from a string key to an int id. getIdForKey reads it and returns -1 for a
     * missing key.
     */
    public ConcurrentHashMap<String, Integer> findLauncherItems = new ConcurrentHashMap<>();
    /**
     * Filled by recordUpdate with each item's updateInCollection result. refreshWidgetCells writes
     * the items stored with true and then empties the map. It is a plain HashMap, so callers share
     * it without locking.
     */
    public HashMap<ItemInfo2, Boolean> updateResults = new HashMap<>();
    /**
     * Application context, which lives as long as the process.
     */
    public Context context;
    /**
     * Database side of the model. It receives the owner id when it is built, and the add, update,
     * delete and screen wrappers call it only after the in-memory change has been accepted.
     */
    public ItemDatabaseManager findAppItem;

    /**
     * Keeps the application context instead of the caller's context. It builds the database
     * manager with the owner id, and then initOwnerIds hands every stamped collection to that same
     * id.
     */
    public LauncherModel(Context context) {
        this.context = context.getApplicationContext();
        this.findAppItem = new ItemDatabaseManager(this.context, getOwnerId());
        initOwnerIds();
    }

    /**
     * Decides from the APK path alone. The result is true only when sourceDir is not empty and
     * starts with "/system", so "/system/app/X/X.apk" gives true and "/data/app/X/base.apk" gives
     * false. A null info is logged and gives false.
     */
    public static boolean isUpdatedSystemAppByInfo(ApplicationInfo info) {
        if (info == null) {
            Logger.d("Launcher.LauncherModel", "isUpdatedSystemAppByApplicationInfo: pm is null");
            return false;
        }
        String sourceDir = info.sourceDir;
        return !TextUtils.isEmpty(sourceDir) && sourceDir.startsWith("/system");
    }

    /**
     * Returns null in three cases: an empty name, no PackageManager, or an unknown package. The
     * lookup uses flags 0, and checkSlowOperation measures the time from starTime so that a slow
     * package lookup gets logged.
     */
    public static ApplicationInfo getApplicationInfoByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.d("Launcher.LauncherModel", "getApplicationInfoByPackageName: packageName is null or empty");
            return null;
        }
        PackageManager pm = SystemServices.getPackageManager();
        if (pm == null) {
            Logger.d("Launcher.LauncherModel", "getApplicationInfoByPackageName: pm is null");
            return null;
        }
        try {
            long starTime = System.currentTimeMillis();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            Logger.checkSlowOperation(starTime, "getApplicationInfoByPackageName in LauncherModel.");
            return applicationInfo;
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "PackageManager.getApplicationInfo failed for " + packageName);
            }
            return null;
        }
    }

    /**
     * True when the package declares no Application subclass, that is, when
     * ApplicationInfo.className is null or empty. An unknown package gives false.
     */
    public static boolean hasNoClassName(PackageManager pm, String packageName) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            String className = applicationInfo.className;
            Logger.d("Launcher.LauncherModel", "PackageManager.isNollApplicationApp: " + className);
            return TextUtils.isEmpty(className);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "PackageManager.getApplicationInfo failed for " + packageName);
                return false;
            }
            return false;
        }
    }

    /**
     * z stays false unless the lookup succeeds, so an unknown package gives false whether or not
     * debug logging is on. Otherwise the answer is the system flag test below.
     */
    public static boolean isSystemApp(PackageManager pm, String packageName) {
        boolean z = false;
        try {
            long starTime = System.currentTimeMillis();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            Logger.checkSlowOperation(starTime, "getApplicationInfo in LauncherModel isSystemApp.");
            z = isSystemFlagSet(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "PackageManager.getApplicationInfo failed for " + packageName);
                return false;
            }
        }
        return z;
    }

    /**
     * Bit 1 is ApplicationInfo.FLAG_SYSTEM, so flags 0x81 gives true and 0x80 gives false. A null
     * info gives false.
     */
    public static boolean isSystemFlagSet(ApplicationInfo info) {
        if (info == null) {
            return false;
        }
        return (info.flags & 1) != 0;
    }

    /**
     * Bit 128 is ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, set when an update has replaced a
     * preinstalled app. For example, flags 0x81 gives true.
     */
    public static boolean isUpdatedSystemFlagSet(ApplicationInfo info) {
        if (info == null) {
            Logger.d("Launcher.LauncherModel", "isUpdatedSystemAppByApplicationInfo: info is null");
            return false;
        }
        return (info.flags & 128) != 0;
    }

    /**
     * Orders screens by rank ascending, as the sort in getScreenPosition uses it. Ranks 2 and 5
     * give -3, so the rank-2 screen sorts first.
     */
    public static int compareScreenOrder(ScreenInfo screenA, ScreenInfo screenB) {
        return screenA.getRank() - screenB.getRank();
    }

    /**
     * Double-checked locking. The unsynchronized read skips the lock once the instance exists, and
     * the second read inside the lock stops two threads that both saw null from building two
     * models.
     */
    public static LauncherModel getInstance(Context context) {
        if (findSystemPackageItem == null) {
            synchronized (LauncherModel.class) {
                if (findSystemPackageItem == null) {
                    findSystemPackageItem = new LauncherModel(context);
                }
            }
        }
        return findSystemPackageItem;
    }

    /**
     * Passes the package to the database manager, which clears the stored shortcuts of that
     * package. The in-memory lists are left as they are.
     */
    public void clearShortcutsForPackage(String packageName) {
        this.findAppItem.clearAllShortByPackage(packageName);
    }

    /**
     * Returns the model's own screen list, not a copy, so callers see later changes and their own
     * changes reach the model.
     */
    public VersionedList<ScreenInfo> getWorkspaceScreens() {
        return this.hasWidgetOnDesktop;
    }

    /**
     * With "--all" as the first argument, it first prints every addToCollection entry with its
     * title and the package of its component, or an empty string when there is no component. It
     * then always runs ModelDumper. An Exception from the dumper is logged and not passed to the
     * caller.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args.length > 0 && TextUtils.equals(args[0], "--all")) {
            writer.println(prefix + "All apps list: size=" + this.addToCollection.size());
            int size = this.addToCollection.size();
            for (int i = 0; i < size; i++) {
                AppInfo cellInfo = this.addToCollection.get(i);
                if (cellInfo != null) {
                    writer.println(prefix + "   title=\"" + cellInfo.getTitle() + " componentName=" + (cellInfo.getComponent2() == null ? "" : cellInfo.getComponent2().getPackageName()));
                }
            }
        }
        try {
            ModelDumper dumper = new ModelDumper(this);
            dumper.dump(prefix, fd, writer, args);
        } catch (Exception e) {
            Logger.logException("Launcher.LauncherModel", "", e);
        }
    }

    /**
     * Builds a new list of the screens in the given container. Asking for -100 also collects
     * screens in container -999, so screens of -100 and -999 come back together in list order.
     */
    public VersionedList<ScreenInfo> getScreenItems(int container) {
        VersionedList<ScreenInfo> list = new VersionedList<>();
        for (int i = 0; i < this.hasWidgetOnDesktop.size(); i++) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(i);
            if (screen.getContainer() == container) {
                list.add(screen);
            }
            if (container == -100 && screen.getContainer() == -999L) {
                list.add(screen);
            }
        }
        return list;
    }

    /**
     * Searches the singleton's all-apps entries, not a list chosen by this instance. It returns
     * the first entry whose user and component both equal the arguments. A null argument gives
     * null.
     */
    public AppInfo findAppInfo(ComponentName componentName, UserHandleCompat user) {
        if (componentName != null && user != null) {
            LauncherModel model = getInstance(LauncherApplication.getInstance());
            VersionedList<AppInfo> allList = model.getAllAppViewItemList();
            for (int i = 0; i < allList.size(); i++) {
                AppInfo match2 = allList.get(i);
                if (match2 != null && user.equals(match2.getAttribute().getUser()) && componentName.equals(match2.getComponent2())) {
                    return match2;
                }
            }
        }
        return null;
    }

    /**
     * Reads the shortcut list held by SuggestWidgetsModel. None of this model's own collections
     * are involved.
     */
    public VersionedList<ItemInfo2> getAllItems() {
        return SuggestWidgetsModel.getInstance().getShortcuts();
    }

    /**
     * A null class name is replaced by a single space. It then matches only a component whose
     * class name is exactly " ". Package, class and type must all match an entry of
     * allAppViewItems that has an intent.
     */
    public AppInfo findShortcutInfo(String packageName, String className, int type) {
        if (packageName == null) {
            return null;
        }
        String className2 = className == null ? " " : className;
        if (this.allAppViewItems == null || this.allAppViewItems.size() == 0) {
            return null;
        }
        for (int i = 0; i < this.allAppViewItems.size(); i++) {
            AppInfo info = this.allAppViewItems.get(i);
            if (info != null && info.getIntent() != null) {
                ComponentName componentName = info.getIntent().getComponent();
                if (packageName.equals(componentName.getPackageName()) && className2.equals(componentName.getClassName()) && type == info.getType()) {
                    return info;
                }
            }
        }
        return null;
    }

    public VersionedList<LauncherAppWidgetInfo> getHotseatWidgets() {
        return this.previewWidgets;
    }

    /**
     * Returns null when the component is null or there are no groups. It returns an empty list
     * when groups exist but none match. A group matches when containsComponent accepts the
     * component's flattened "package/class" string.
     */
    public ArrayList<ComponentGroupInfo> findComponentGroups(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        if (this.componentItems.size() == 0) {
            return null;
        }
        ArrayList<ComponentGroupInfo> componentGroupInfos = new ArrayList<>();
        for (int i = 0; i < this.componentItems.size(); i++) {
            ComponentGroupInfo info = this.componentItems.valueAt(i);
            if (info != null && info.containsComponent(componentName.flattenToString())) {
                componentGroupInfos.add(info);
            }
        }
        return componentGroupInfos;
    }

    /**
     * Returns the live unstamped list, not a copy.
     */
    public ArrayList<ItemInfo2> getQueuedItems() {
        return this.queuedItems;
    }

    /**
     * Looks inside every folder's contents and keeps the type 30 entries whose component equals
     * the argument. A null component or an empty folder map gives null. Otherwise the result is a
     * new list, which may be empty.
     */
    public ArrayList<ItemInfo2> findFolderShortcutItems(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        if (this.folders.size() == 0) {
            return null;
        }
        ArrayList<ItemInfo2> components = new ArrayList<>();
        for (int i = 0; i < this.folders.size(); i++) {
            FolderInfo folderInfo = this.folders.valueAt(i);
            if (folderInfo != null) {
                VersionedList<ItemInfo2> folderItems = folderInfo.getContents();
                for (int j = 0; j < folderItems.size(); j++) {
                    ItemInfo2 itemToClean = folderItems.get(j);
                    if (itemToClean != null) {
                        ComponentName compName = itemToClean.getComponent2();
                        if (compName != null && componentName.equals(compName) && 30 == itemToClean.getType()) {
                            components.add(itemToClean);
                        }
                    }
                }
            }
        }
        return components;
    }

    /**
     * Returns updateResults itself, the map recordUpdate fills and refreshWidgetCells drains.
     */
    public HashMap<ItemInfo2, Boolean> getItemVisibilityMap() {
        return this.updateResults;
    }

    /**
     * Searches only the container -101 list. It compares each item's intent component, not
     * getComponent2, and keeps type 30 entries. It returns null when the component is null or the
     * list is empty.
     */
    public ArrayList<ItemInfo2> findLauncherItemsFor(ComponentName componentName) {
        ComponentName compName;
        if (componentName == null) {
            return null;
        }
        if (this.hotseatItems.isEmpty()) {
            return null;
        }
        ArrayList<ItemInfo2> components = new ArrayList<>();
        for (int j = 0; j < this.hotseatItems.size(); j++) {
            ItemInfo2 itemToClean = this.hotseatItems.get(j);
            if (itemToClean != null && itemToClean.getIntent() != null && (compName = itemToClean.getIntent().getComponent()) != null && componentName.equals(compName) && 30 == itemToClean.getType()) {
                components.add(itemToClean);
            }
        }
        return components;
    }

    public ConcurrentHashMap<Long, UserHandleCompat> getUserHandles() {
        return this.findFolderShortcuts;
    }

    /**
     * Returns the first type 30 app of the package. For MULTI_ENTRY_PACKAGE, only the entry whose
     * class is MULTI_ENTRY_CLASS qualifies, so other entries of that package are passed over. For
     * every other package, the first package match wins.
     */
    public ItemInfo2 findDeformItem(String launcherPackageName) {
        if (launcherPackageName == null) {
            return null;
        }
        if (this.addToCollection.size() == 0) {
            return null;
        }
        for (int j = 0; j < this.addToCollection.size(); j++) {
            ItemInfo2 itemToClean = this.addToCollection.get(j);
            if (itemToClean != null && itemToClean.getType() == 30 && launcherPackageName.contentEquals(itemToClean.getPackageName3())) {
                if (!LauncherSpecialConstants.MULTI_ENTRY_PACKAGE.contentEquals(itemToClean.getPackageName3()) || (itemToClean.getComponent2() != null && LauncherSpecialConstants.MULTI_ENTRY_CLASS.contentEquals(itemToClean.getComponent2().getClassName()))) {
                    return itemToClean;
                }
            }
        }
        return null;
    }

    /**
     * Number of keys in the key-to-id map.
     */
    public int getIdMapSize() {
        return this.findLauncherItems.size();
    }

    /**
     * Matches the package name against each shortcut's description value, not against its
     * component. The result is null for a null name or when there are no shortcuts, and otherwise
     * a new list that may be empty.
     */
    public ArrayList<ItemInfo2> findShortcutsByPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        if (this.addFolder.size() == 0) {
            return null;
        }
        ArrayList<ItemInfo2> components = new ArrayList<>();
        for (int j = 0; j < this.addFolder.size(); j++) {
            ShortcutItemInfo shortcut = this.addFolder.get(j);
            if (shortcut != null) {
                String from = shortcut.getDescription();
                if (from != null && packageName.equals(from)) {
                    components.add(shortcut);
                }
            }
        }
        return components;
    }

    /**
     * Walks the type 20 widgets for the first one whose provider equals the component. A matching
     * widget without a host view is passed over and the search goes on. The result is null when
     * nothing matches or the list is empty.
     */
    public LauncherAppWidgetView findWidgetView(ComponentName componentName) {
        VersionedList<LauncherAppWidgetInfo> widgetsList = getWidgetsList();
        if (widgetsList != null && widgetsList.size() > 0) {
            for (int j = 0; j < widgetsList.size(); j++) {
                LauncherAppWidgetInfo widgetInfo = widgetsList.get(j);
                if (widgetInfo != null && widgetInfo.getProviderInfo() != null && widgetInfo.getProviderInfo().provider != null && widgetInfo.getProviderInfo().provider.equals(componentName)) {
                    LauncherAppWidgetHostView hostView = widgetInfo.getHostView();
                    if (hostView != null) {
                        return hostView.getLauncherAppWidgetView();
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * First type 30 item in container -100 whose intent component has this package. Entries
     * without an intent or component are skipped.
     */
    public ItemInfo2 findWidgetItemByPackage(String packageName) {
        ComponentName compName;
        if (packageName == null) {
            return null;
        }
        if (this.hasWidgetForPackage.isEmpty()) {
            return null;
        }
        for (int j = 0; j < this.hasWidgetForPackage.size(); j++) {
            ItemInfo2 itemToClean = this.hasWidgetForPackage.get(j);
            if (itemToClean != null && itemToClean.getIntent() != null && (compName = itemToClean.getIntent().getComponent()) != null && packageName.equals(compName.getPackageName()) && 30 == itemToClean.getType()) {
                return itemToClean;
            }
        }
        return null;
    }

    /**
     * Returns desktopApps, the apps of types 30, 31 and 35 in container -100.
     */
    public VersionedList<AppInfo> getShortcutItems() {
        return this.desktopApps;
    }

    /**
     * Every type 30 item in container -100 whose intent component equals the argument. The result
     * is null for a null component or an empty list, and otherwise a new list.
     */
    public ArrayList<ItemInfo2> findWidgetItemsByComponent(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        if (this.hasWidgetForPackage.isEmpty()) {
            return null;
        }
        ArrayList<ItemInfo2> components = new ArrayList<>();
        for (int j = 0; j < this.hasWidgetForPackage.size(); j++) {
            ItemInfo2 itemToClean = this.hasWidgetForPackage.get(j);
            if (itemToClean != null && itemToClean.getIntent() != null) {
                ComponentName compName = itemToClean.getIntent().getComponent();
                if (compName != null && componentName.equals(compName) && 30 == itemToClean.getType()) {
                    components.add(itemToClean);
                }
            }
        }
        return components;
    }

    /**
     * Prefers the screen ranked 0. Next it takes the lowest rank over all containers. For ranks 2
     * and 3, that gives the id of the rank-2 screen. findScreenByRank only looks at containers
     * -100 and -999, so a lowest-ranked screen in another container ends in -1.
     */
    public long getDefaultScreenId() {
        ScreenInfo screen = findScreenByRank(0);
        if (screen != null) {
            return screen.getScreenId();
        }
        ScreenInfo screen2 = findScreenByRank(getMinScreenRank());
        if (screen2 != null) {
            return screen2.getScreenId();
        }
        return -1L;
    }

    /**
     * Returns the list of widgets that isOblaLin accepts.
     */
    public VersionedList<LauncherAppWidgetInfo> getQueuedWidgets() {
        return this.addScreen;
    }

    /**
     * Returns the container -100 list, shared and not copied.
     */
    public VersionedList<ItemInfo2> getWorkspaceItemList() {
        return this.hasWidgetForPackage;
    }

    public VersionedList<AppInfo> getAllAppItems() {
        return this.allAppViewItems;
    }

    /**
     * First screen in list order whose container is -100 or -999 and whose rank matches. Screens
     * in other containers are never returned.
     */
    public ScreenInfo findScreenByRank(int rank) {
        for (int j = 0; j < this.hasWidgetOnDesktop.size(); j++) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(j);
            if ((screen.getContainer() == -100L || screen.getContainer() == -999L) && screen.getRank() == rank) {
                return screen;
            }
        }
        return null;
    }

    /**
     * Returns the type 40 and 41 shortcut list.
     */
    public VersionedList<ShortcutItemInfo> getWidgetCells() {
        return this.addFolder;
    }

    /**
     * Uses Object's identity hash through super.hashCode(). The overridden hashCode below returns
     * 0 for every model, so it cannot serve as an owner id. Callers widen the int to long where
     * the stamp APIs take a long.
     */
    public final int getOwnerId() {
        return super.hashCode();
    }

    /**
     * Logs the size on every call and returns the live list.
     */
    public VersionedList<AppInfo> getAllAppViewItemList() {
        Logger.d("Launcher.LauncherModel", "getAllAppViewItems size:" + this.allAppViewItems.size());
        return this.allAppViewItems;
    }

    // Hands every collection over to this model's owner id.
    public final void initOwnerIds() {
        // The owner id is taken once. Each transferOwner call passes the new owner first and the
        // expected present owner, 0, second, which is the same argument order upgradeToBaseData
        // and setSequence use. The plain ArrayLists and allAppViewItems have no owner and are not
        // handed over.
        long ownerId = getOwnerId();
        this.itemCache.transferOwner(ownerId, 0L);
        this.addAllAppItem.transferOwner(ownerId, 0L);
        this.addFolder.transferOwner(ownerId, 0L);
        this.addToCollection.transferOwner(ownerId, 0L);
        this.addItemToCollection.transferOwner(ownerId, 0L);
        this.bindItem.transferOwner(ownerId, 0L);
        this.addScreen.transferOwner(ownerId, 0L);
        this.previewWidgets.transferOwner(ownerId, 0L);
        this.changeSwitchSetting.transferOwner(ownerId, 0L);
        this.checkWidgetCount.transferOwner(ownerId, 0L);
        this.folders.transferOwner(ownerId, 0L);
        this.hasWidgetOnDesktop.transferOwner(ownerId, 0L);
        this.hasWidgetForPackage.transferOwner(ownerId, 0L);
        this.desktopApps.transferOwner(ownerId, 0L);
        this.desktopShortcuts.transferOwner(ownerId, 0L);
        this.downloadItems.transferOwner(ownerId, 0L);
        this.hotseatItems.transferOwner(ownerId, 0L);
        // The static array is handed to whichever instance runs this, so it follows the most
        // recent model built.
        findWidgetsByPackage.transferOwner(ownerId, 0L);
        this.componentItems.transferOwner(ownerId, 0L);
        this.clear.transferOwner(ownerId, 0L);
        // The widget count restarts at 0 because the collections start out empty.
        this.unbindPackage = 0;
    }

    /**
     * Returns the type 30, 31 and 35 app list.
     */
    public VersionedList<AppInfo> getAppItems() {
        return this.addToCollection;
    }

    /**
     * Files loaded database rows into the collections and edits the caller's lists in place. Rows
     * that are refused are taken out of launcherItems, and their ids are added to notExistItems so
     * the caller can act on them. Nothing happens for a null list or when collections are
     * disabled.
     */
    public void initItemsOnLoad(ArrayList<ItemInfo2> launcherItems, ArrayList<Long> notExistItems) {
        if (launcherItems == null) {
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isCollectionEnabled()) {
            return;
        }
        // When duplicates are allowed, addInCollectionList skips its same-component-and-user test
        // for apps.
        boolean z = LauncherEnvironmentManager.getInstance().isAllowDuplicateApps();
        // Walks from the end, so removing the current item never shifts an entry that is still to
        // be visited.
        for (int i = launcherItems.size() - 1; i >= 0; i--) {
            ItemInfo2 dbItem = launcherItems.get(i);
            if (dbItem != null) {
                // Type 32 rows are collected here before the location and add checks, so a row
                // that is later refused still stays in allAppBadgeItems.
                if (32 == dbItem.getAttribute().getItemType()) {
                    this.allAppBadgeItems.add((AppInfo) dbItem);
                }
                // A row without a location is logged and left in launcherItems. It is not filed
                // and not reported as missing.
                if (dbItem.getLocation() == null) {
                    Logger.d("Launcher.LauncherModel", "initItemOnLoading: dbItem.getItemViewLocation() == null");
                } else if (dbItem.getLocation().getContainer() == -999L) {
                    this.extraItems.add(dbItem);
                    Logger.d("Launcher.LauncherModel", "extra: " + dbItem);
                    launcherItems.remove(dbItem);
                } else if (!addInCollectionList(dbItem, z)) {
                    Logger.w("Launcher.LauncherModel", "Launcher init item error.item:" + dbItem);
                    if (notExistItems != null) {
                        notExistItems.add(Long.valueOf(dbItem.getItemId()));
                    }
                    launcherItems.remove(dbItem);
                } else if (dbItem instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) dbItem;
                    // A widget from SLIDE_WIDGET_PACKAGES with sliding enabled gets its stored app
                    // item updated through attachItem once it has been filed.
                    if (LauncherSpecialConstants.SLIDE_WIDGET_PACKAGES.contains(widget.getPackageName3()) && widget.isSlideEnabled()) {
                        attachItem(dbItem);
                    }
                }
            }
        }
    }

    /**
     * Returns the type 36 groups keyed by child limit.
     */
    public VersionedSparseArray<ComponentGroupInfo> getComponentItems() {
        return this.componentItems;
    }

    /**
     * Stops the running load of the launcher's items; the loader of this model is
     * LauncherLoadManager.
     */
    public void stopLoader() {
        LauncherLoadManager.getInstance(this.context).stopLoader();
    }

    /**
     * Drops the load callbacks registered with LauncherLoadManager, so that a destroyed launcher
     * gets no more load results.
     */
    public void unregisterCallbacks() {
        // clear() empties the manager's whole callback list, so every registered callback goes,
        // not just one launcher's.
        LauncherLoadManager.getInstance(this.context).loadCallbacks.clear();
    }

    /**
     * Same scheme as initItemsOnLoad, applied to screens. It walks backward, and a refused screen
     * has its id added to notExistItems and is taken out of launcherScreens.
     */
    public void initScreensOnLoad(ArrayList<ScreenInfo> launcherScreens, ArrayList<Long> notExistItems) {
        if (launcherScreens == null) {
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isCollectionEnabled()) {
            return;
        }
        for (int i = launcherScreens.size() - 1; i >= 0; i--) {
            ScreenInfo dbScreen = launcherScreens.get(i);
            if (!addScreenToCollection(dbScreen)) {
                if (notExistItems != null) {
                    notExistItems.add(Long.valueOf(dbScreen.getScreenId()));
                }
                launcherScreens.remove(dbScreen);
            }
        }
    }

    /**
     * Returns -1 when the key is absent, so a stored id of -1 cannot be told apart from a missing
     * key. For example, after putIdForKey("a", 7), "a" gives 7 and "b" gives -1.
     */
    public int getIdForKey(String key) {
        Integer i = this.findLauncherItems.containsKey(key) ? this.findLauncherItems.get(key) : null;
        if (i != null) {
            return i.intValue();
        }
        return -1;
    }

    /**
     * Allows another widget while the count is below 25: a count of 24 gives true, and 25 gives
     * false. The component is used only in the log line.
     */
    public boolean canAddWidget(ComponentName componentName) {
        boolean canAdd = this.unbindPackage < 25;
        if (!canAdd) {
            Logger.d("Launcher.LauncherModel", "isAllowedAddWidgetToWorkspaceOrFolder false , mCurrentWidgetCount " + this.unbindPackage + " for " + componentName);
        }
        return canAdd;
    }

    /**
     * Returns every type 20 widget.
     */
    public VersionedList<LauncherAppWidgetInfo> getWidgetsList() {
        return this.bindItem;
    }

    /**
     * Membership is the owner-stamp test alone, so a stamped item counts as present even though no
     * list is searched. A null item gives false.
     */
    public boolean isInCollection(ItemInfo2 item) {
        if (item == null) {
            return false;
        }
        return item.hasUpdateHashCode(getOwnerId());
    }

    /**
     * Searches the singleton's type 31 list for the first entry of the package whose type is 31.
     * When isShortCut is true, AppShortcutInfo entries are skipped. An empty name gives null.
     */
    public AppInfo findCloneApp(String packageName, boolean isShortCut) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        VersionedList<AppInfo> cloneapps = getInstance(this.context).getCloneApps();
        int count = cloneapps.size();
        for (int i = 0; i < count; i++) {
            AppInfo info = cloneapps.get(i);
            if (info != null && (!isShortCut || !(info instanceof AppShortcutInfo))) {
                String componentName = info.getPackageName3();
                if (packageName.equals(componentName) && 31 == info.getType()) {
                    if (Logger.DEBUG) {
                        Logger.d("Launcher.LauncherModel", "package name is " + packageName + ", find clone app is true");
                    }
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A screen is a member when its sequence stamp carries this model's owner id. A null screen
     * gives false.
     */
    public boolean isScreenInCollection(ScreenInfo screen) {
        if (screen == null) {
            return false;
        }
        return screen.isSequence(getOwnerId());
    }

    /**
     * Returns the type 31 list.
     */
    public VersionedList<AppInfo> getCloneApps() {
        return this.addItemToCollection;
    }

    /**
     * Looks only in the type 31 list, so a package with no clone entry gives false even if its
     * regular app is present. A null or empty name gives false.
     */
    public boolean hasAppByPackage(String packName) {
        if (packName != null && packName.length() > 0) {
            for (int i = 0; i < this.addItemToCollection.size(); i++) {
                AppInfo appInfo = this.addItemToCollection.get(i);
                if (appInfo != null && packName.equals(appInfo.getPackageName3())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the list of widgets that isSwitchSettingWidget accepts.
     */
    public VersionedList<LauncherAppWidgetInfo> getWidgetItemCache() {
        return this.changeSwitchSetting;
    }

    /**
     * Reads the screen id from the live workspace view, not from the model. It gives -1 when there
     * is no launcher, no workspace or no current screen.
     */
    public long getCurrentScreenId() {
        Workspace workspace;
        if (Launcher.getInstance() != null && (workspace = Launcher.getInstance().getWorkspace()) != null) {
            CellLayout cellBg = workspace.getCurrentScreen();
            if (cellBg == null) {
                return -1L;
            }
            return cellBg.getScreenId();
        }
        return -1L;
    }

    public int getDeformSwitch() {
        return this.deformSwitch;
    }

    /**
     * Returns the type 32 list.
     */
    public VersionedList<AppInfo> getDownloadItems() {
        return this.downloadItems;
    }

    /**
     * Returns allAppBadgeItems, the type 32 rows collected during load.
     */
    public ArrayList<AppInfo> getWidgetsInModelList() {
        return this.allAppBadgeItems;
    }

    /**
     * Adds an all-apps entry unless one with the same type, component and user is already there.
     * The added entry is made available, stamped with the owner id and saved to the database
     * asynchronously.
     */
    public void addAllAppItemInfo(AppInfo allAppItemInfo) {
        if (allAppItemInfo == null) {
            return;
        }
        boolean isNeedAdd = true;
        for (int indexToAdd = this.allAppViewItems.size() - 1; indexToAdd >= 0; indexToAdd--) {
            AppInfo launcherCellInfoClone = this.allAppViewItems.get(indexToAdd);
            // Existing entries with no component or no user never count as duplicates. The scan
            // stops at the first match.
            if (launcherCellInfoClone != null && launcherCellInfoClone.getComponent2() != null && launcherCellInfoClone.getAttribute().getUser() != null && launcherCellInfoClone.getType() == allAppItemInfo.getType() && launcherCellInfoClone.getComponent2().equals(allAppItemInfo.getComponent2()) && launcherCellInfoClone.getAttribute().getUser().equals(allAppItemInfo.getAttribute().getUser())) {
                isNeedAdd = false;
                break;
            }
        }
        if (isNeedAdd) {
            // An item that already has a database id, or an order index other than -999, is
            // copied. The copy gets its container reset and id -1, so the original keeps its
            // place. For example, id 12 adds a copy with id -1, while id -1 with order index -999
            // adds the object itself.
            if (allAppItemInfo.getItemId() > 0L || allAppItemInfo.getOrderIndex() != -999L) {
                FFPMCollectManager.getInstance().recordAppItem(allAppItemInfo);
                AppInfo addAppItemInfo = new AppInfo(allAppItemInfo);
                addAppItemInfo.resetContainer("addAllAppViewItem");
                addAppItemInfo.initId(-1L);
                allAppItemInfo = addAppItemInfo;
            }
            allAppItemInfo.setAvailable(true);
            // The stamp is moved from 0 to the owner id, so isInCollection is true for the added
            // entry.
            allAppItemInfo.upgradeToBaseData(getOwnerId(), 0L);
            this.allAppViewItems.add(allAppItemInfo);
            this.findAppItem.addItemAttributeAsync(allAppItemInfo);
        }
    }

    /**
     * Returns allAppFolders, not the folders array.
     */
    public ArrayList<FolderInfo> getFolderMapList() {
        return this.allAppFolders;
    }

    public void removeIdForKey(String key) {
        this.findLauncherItems.remove(key);
    }

    /**
     * Goes through the same filing as any other item. The folder is written to the database only
     * after the model accepts it, so a refused folder, such as one with a repeated id or a missing
     * location, is never stored.
     */
    public boolean addFolderInfo(FolderInfo folderInfo) {
        Logger.d("Launcher.LauncherModel", "addFolderToCollection before add mFoldersSize:" + this.folders.size() + " item: " + folderInfo);
        boolean addSucceed = addInCollectionList(folderInfo, LauncherEnvironmentManager.getInstance().isAllowDuplicateApps());
        Logger.d("Launcher.LauncherModel", "addFolderToCollection addSucceed:" + addSucceed + " mFoldersSize: " + this.folders.size());
        if (addSucceed) {
            this.findAppItem.addFolderToDatabaseSafely(folderInfo);
            return true;
        }
        return false;
    }

    /**
     * Smallest rank over the screens of every container, starting from the first screen's rank.
     * Ranks 3, 1 and 2 give 1, and an empty list gives 0.
     */
    public final int getMinScreenRank() {
        if (this.hasWidgetOnDesktop.size() == 0) {
            return 0;
        }
        int index2 = this.hasWidgetOnDesktop.get(0).getRank();
        for (int i = 0; i < this.hasWidgetOnDesktop.size(); i++) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(i);
            if (screen.getRank() < index2) {
                index2 = screen.getRank();
            }
        }
        return index2;
    }

    /**
     * Takes both kinds of folder presenter out of the responsibility chain, marks them not
     * detached and drops the folder views. The folders stay in the array, unlike
     * removeFolderPresenters, which marks them detached and then clears the array.
     */
    public void clearFolderPresenters() {
        int size = this.folders.size();
        for (int i = 0; i < size; i++) {
            FolderInfo folderInfo = this.folders.valueAt(i);
            if (folderInfo != null) {
                if (folderInfo.getFolder() != null && (folderInfo.getFolder().getPresenter() instanceof FolderPresenter)) {
                    FolderPresenter folderPresenter = (FolderPresenter) folderInfo.getFolder().getPresenter();
                    ResponsibilityChainManager.getInstance().removeItem(folderPresenter);
                    folderInfo.getFolder().setPresenterDetached(false);
                }
                if (folderInfo.getOriginFolder() != null && (folderInfo.getOriginFolder().getPresenter() instanceof OriginFolderPresenter)) {
                    OriginFolderPresenter originFolderPresenter = (OriginFolderPresenter) folderInfo.getOriginFolder().getPresenter();
                    ResponsibilityChainManager.getInstance().removeItem(originFolderPresenter);
                    folderInfo.getOriginFolder().setPresenterDetached(false);
                }
                folderInfo.setFolder(null);
                folderInfo.setOriginFolder(null);
            }
        }
    }

    /**
     * Stamps the item and files it into itemCache, addAllAppItem and the lists of its type and
     * container. It returns false for null, an already stamped item, a repeated id, a duplicate
     * app when isothersituation is false, a refused stamp or a missing location. A missing
     * location is found only after the item has been stamped and cached.
     */
    public final boolean addInCollectionList(ItemInfo2 item, boolean isothersituation) {
        Logger.info("Launcher.LauncherModel", "addInCollectionList. item: " + item);
        if (item == null) {
            Logger.w("Launcher.LauncherModel", "501 addInCollectionList item is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        // An item that already carries this owner's stamp is in the model and is not filed twice.
        if (item.hasUpdateHashCode(ownerId)) {
            Logger.w("Launcher.LauncherModel", "501 addInCollectionList item component: " + item.getAttribute().getName() + " is in the collection so return.");
            return false;
        }
        long itemId = item.getItemId();
        // Linear scan over every cached item. It runs before the lock is taken.
        for (int i = 0; i < this.itemCache.size(); i++) {
            ItemInfo2 info = this.itemCache.valueAt(i);
            if (info != null) {
                // The same id filed twice would overwrite one itemCache entry while leaving the
                // other item in the type lists.
                if (itemId == info.getItemId()) {
                    Logger.d("Launcher.LauncherModel", "501 addScreenInCollectionList, add existed item, return!");
                    return false;
                }
                // With duplicates not allowed, two apps with the same component for the same user
                // are refused.
                if (!isothersituation && (info instanceof AppInfo) && (item instanceof AppInfo)) {
                    AppInfo candidate = (AppInfo) info;
                    // A cached app with no user gets one written into it before the comparison:
                    // the clone user for item types 41 and 31, and the current user otherwise.
                    // This changes the cached item itself.
                    if (candidate.getAttribute() != null && candidate.getAttribute().getUser() == null) {
                        if (candidate.getAttribute().getItemType() == 41 || candidate.getAttribute().getItemType() == 31) {
                            candidate.getAttribute().setUser(CloneAppManager.getInstance().getCloneUser());
                        } else {
                            candidate.getAttribute().setUser(UserHandleCompat.myUserHandle());
                        }
                    }
                    // Duplicate means equal component and equal user. The same component under the
                    // current user and under the clone user is therefore accepted twice.
                    if (candidate.getComponent2() != null && candidate.getAttribute().getUser() != null && candidate.getComponent2().equals(((AppInfo) item).getComponent2()) && candidate.getAttribute().getUser().equals(item.getAttribute().getUser())) {
                        Logger.e("Launcher.LauncherModel", "try to add dup app icon, error! ");
                        return false;
                    }
                }
            }
        }
        // A negative id means the item has never been stored. A fresh id is read from the "value"
        // field of the "generate_new_item_id" settings call and set on the item before it is
        // stamped.
        if (itemId < 0L) {
            itemId = SettingsProviderCall.callSettings(this.context.getContentResolver(), "generate_new_item_id").getLong("value");
            item.initId(itemId);
        }
        synchronized (collectionLock) {
            // Moves the stamp from 0 to the owner id. A false return leaves the item out of every
            // list.
            if (!item.upgradeToBaseData(ownerId, 0L)) {
                Logger.w("Launcher.LauncherModel", "501 addInCollectionList item component: " + item.getComponent2() + " owner hashCode is illegal.");
                return false;
            }
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "501 addInCollectionList id : " + itemId + " component:" + item.getComponent2());
            }
            // The item is cached by id before the location check, so an item with no location
            // stays cached and stamped even though false is returned.
            this.itemCache.putWithOwner(item.getItemId(), item, ownerId);
            if (item.getLocation() == null) {
                Logger.d("Launcher.LauncherModel", "addInCollectionList: item.getItemViewLocation() == null");
                return false;
            }
            long container = item.getLocation().getContainer();
            // Containers -100 and -101 both go into addAllAppItem.
            if (container == -100L || container == -101L) {
                this.addAllAppItem.addWithOwner(item, ownerId);
            }
            // Each case files by type and then by container: -100 goes to the workspace list, -101
            // to the hotseat list and -107 to the clear list. Any other container files by type
            // only. Unknown types are stamped and cached only.
            int itemType = item.getAttribute().getItemType();
            switch (itemType) {
                case 10:
                    // Folders are keyed by item id. A folder in a container other than -100, -101
                    // or -107 is kept in the folders array alone.
                    this.folders.putWithOwner(item.getItemId(), (FolderInfo) item, ownerId);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        this.hotseatItems.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                case 20:
                    LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
                    // The contains checks keep a widget from being listed twice in each widget
                    // list.
                    if (!this.bindItem.contains(widget)) {
                        this.bindItem.addWithOwner(widget, getOwnerId());
                    }
                    if (OblaLinUtils.isOblaLin(item) && !this.addScreen.contains(widget)) {
                        this.addScreen.addWithOwner(widget, getOwnerId());
                    }
                    // Because the && chain short-circuits, addWithOwner runs only for a widget not
                    // yet present. updateWidgetState fires only when this add makes the list grow
                    // from zero to one entry.
                    if (OblaLinUtils.isPreviewWidget(item) && !this.previewWidgets.contains(widget) && this.previewWidgets.addWithOwner(widget, getOwnerId()) && this.previewWidgets.size() == 1) {
                        LauncherEnvironmentManager.getInstance().updateWidgetState();
                    }
                    if (OblaLinUtils.isSwitchSettingWidget(widget) && !this.changeSwitchSetting.contains(widget) && this.changeSwitchSetting.addWithOwner(widget, getOwnerId()) && this.changeSwitchSetting.size() == 1) {
                        LauncherEnvironmentManager.getInstance().updateWidgetState();
                    }
                    // Counted after it is filed. Only a widget whose provider supports sliding
                    // raises the count.
                    checkAndRecordWidgetAddOrRemove(item, true);
                    // Widgets are never put in the hotseat list. Only -100 and -107 are filed.
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                case 32:
                    this.downloadItems.addWithOwner((AppInfo) item, ownerId);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        this.hotseatItems.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                case 36:
                    Logger.d("Launcher.LauncherModel", "addInCollectionList compo id = " + item.getItemId() + " item = " + item);
                    // Groups are keyed by getChildLimit(), so a later group with the same child
                    // limit replaces the earlier entry in componentItems.
                    this.componentItems.putWithOwner(((ComponentGroupInfo) item).getChildLimit(), (ComponentGroupInfo) item, ownerId);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        this.hotseatItems.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    // The title is compared with two app string resources. The first match reports
                    // 1, the second reports 2, and neither reports -1. The event is reported with
                    // button value 1 here and 2 on removal.
                    int actionType = LauncherApplication.getInstance().getString(2131886352).contentEquals(item.getTitle()) ? 1 : LauncherApplication.getInstance().getString(2131886354).contentEquals(item.getTitle()) ? 2 : -1;
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("018|011|01|097", false, "bag_type", String.valueOf(actionType), "btn_name", 1, false);
                    return true;
                case 40:
                case 41:
                    // Both shortcut types go into the shortcut list whatever the container. In
                    // container -100 they are also in desktopShortcuts.
                    this.addFolder.addWithOwner((ShortcutItemInfo) item, ownerId);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        this.desktopShortcuts.addWithOwner((ShortcutItemInfo) item, ownerId);
                    } else if (container == -101L) {
                        this.hotseatItems.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                case 50:
                    // Type 50 items are counted toward the widget cap unconditionally. Like
                    // widgets, they are filed only for containers -100 and -107.
                    this.checkWidgetCount.addWithOwner((LauncherActivityViewInfo) item, getOwnerId());
                    checkAndRecordWidgetAddOrRemove(item, true);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                case 31:
                    this.addItemToCollection.addWithOwner((AppInfo) item, ownerId);
                    Logger.d("Launcher.LauncherModel", "addInCollectionList type clone compo id = " + item.getItemId() + " item = " + item);
                    // a clone app is also registered as a regular app below
                case 30:
                case 35:
                    // In container -100 an app is also kept in desktopApps, the list
                    // getShortcutItems returns.
                    this.addToCollection.addWithOwner((AppInfo) item, ownerId);
                    if (container == -100L) {
                        this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        this.desktopApps.addWithOwner((AppInfo) item, ownerId);
                    } else if (container == -101L) {
                        this.hotseatItems.addWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        this.clear.addWithOwner(item, ownerId);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * Compares each folder's item id instead of using the id key, so the result is the first match
     * in array order.
     */
    public FolderInfo getFolderById(long id) {
        for (int i = 0; i < this.folders.size(); i++) {
            FolderInfo folderInfo = this.folders.valueAt(i);
            if (folderInfo != null && folderInfo.getItemId() == id) {
                return folderInfo;
            }
        }
        return null;
    }

    /**
     * Removes a stamped item from every list it can be in, runs the clean-up its class needs and
     * drops the stamp, so the item can be added again. An unstamped item gives false and nothing
     * changes.
     */
    public boolean removeFromCollection(ItemInfo2 item) {
        if (item == null) {
            Logger.w("Launcher.LauncherModel", "503 removeCollectionList item is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        if (!item.hasUpdateHashCode(ownerId)) {
            Logger.w("Launcher.LauncherModel", "503 removeCollectionList item component: " + item.getComponent2() + " is not in the collection so return.");
            return false;
        }
        synchronized (collectionLock) {
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "503 removeCollectionList remove id : " + item.getItemId() + " component:" + item.getComponent2());
            }
            // The general lists are cleared for every item whatever its type. Removing an item
            // that is not in a list is assumed to leave that list as it was.
            this.itemCache.removeWithOwner(item, ownerId);
            this.addAllAppItem.removeWithOwner(item, ownerId);
            this.hasWidgetForPackage.removeWithOwner(item, ownerId);
            this.clear.removeWithOwner(item, ownerId);
            this.hotseatItems.removeWithOwner(item, ownerId);
            findWidgetsByPackage.removeWithOwner(item, ownerId);
            // Lists are chosen by Java class here, while addInCollectionList chooses by item type
            // number. An AppInfo is therefore taken out of all four app lists.
            if (item instanceof AppInfo) {
                this.addToCollection.removeWithOwner((AppInfo) item, ownerId);
                this.addItemToCollection.removeWithOwner((AppInfo) item, ownerId);
                this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                this.downloadItems.removeWithOwner((AppInfo) item, ownerId);
            }
            if (item instanceof ShortcutItemInfo) {
                ShortcutItemInfo shortcutItem = (ShortcutItemInfo) item;
                boolean isRemoveSucceed = this.addFolder.removeWithOwner(shortcutItem, ownerId);
                this.desktopShortcuts.removeWithOwner(shortcutItem, ownerId);
                // Moves the shortcut's stamp from the owner back to 0 before unpinning. The final
                // resetHashCode also runs.
                boolean isUpGradeSuccess = item.upgradeToBaseData(0L, ownerId);
                ShortcutKey shortcutKey = ShortcutKey.fromItem(shortcutItem);
                Logger.info("Launcher.LauncherModel", "unpinShortcut: " + shortcutKey + ", remove: " + isRemoveSucceed + ", upGradeToBaseData: " + isUpGradeSuccess);
                String toastStr;
                if (shortcutItem.getIntent() != null) {
                    // The toast extra is read and then removed, so it affects this one unpin and
                    // no later one. A non-empty value makes unpinShortcut run with its flag set to
                    // true.
                    toastStr = shortcutItem.getIntent().getStringExtra("show_uninstall_toast");
                    shortcutItem.getIntent().removeExtra("show_uninstall_toast");
                } else {
                    toastStr = null;
                }
                // Without a key there is nothing to unpin. A warning is logged, and the search and
                // undefine managers still drop the shortcut.
                if (shortcutKey != null) {
                    ShortcutLoader.getInstance(this.context).unpinShortcut(shortcutKey, !TextUtils.isEmpty(toastStr));
                } else {
                    Logger.warn("Launcher.LauncherModel", " item : " + item + " , do unpinShortcut pinnedShortcut is null !");
                }
                SearchShortCutAndWidgetManager.getInstance().removeShortcut(shortcutItem);
                UndefineItemInfoManager.getInstance().removeUndefineShortcuts(shortcutItem);
            }
            if (item instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
                this.bindItem.removeWithOwner(widget, ownerId);
                if (OblaLinUtils.isOblaLin(widget)) {
                    this.addScreen.removeWithOwner(widget, ownerId);
                }
                // updateWidgetState fires only when this removal empties the preview list. It
                // mirrors the empty-to-one rule on add.
                if (OblaLinUtils.isPreviewWidget(widget) && this.previewWidgets.removeWithOwner(widget, ownerId) && this.previewWidgets.isEmpty()) {
                    LauncherEnvironmentManager.getInstance().updateWidgetState();
                }
                if (OblaLinUtils.isSwitchSettingWidget(widget) && this.changeSwitchSetting.removeWithOwner(widget, ownerId) && this.changeSwitchSetting.isEmpty()) {
                    LauncherEnvironmentManager.getInstance().updateWidgetState();
                }
                // Lowers the count only for a widget flagged as slide-capable when it was added.
                checkAndRecordWidgetAddOrRemove(item, false);
            }
            if (item instanceof LauncherActivityViewInfo) {
                this.checkWidgetCount.removeWithOwner((LauncherActivityViewInfo) item, ownerId);
                checkAndRecordWidgetAddOrRemove(item, false);
            }
            if (item instanceof FolderInfo) {
                this.folders.removeWithOwner((FolderInfo) item, ownerId);
            }
            if (item instanceof ComponentGroupInfo) {
                ComponentGroupInfo componentGroupRootInfo = (ComponentGroupInfo) item;
                this.componentItems.removeWithOwner(componentGroupRootInfo, ownerId);
                // Both child entries 0 and 1 of the group are deleted from storage along with the
                // group's removal from the model.
                componentGroupRootInfo.getChild(0).deleteItem(this.context);
                componentGroupRootInfo.getChild(1).deleteItem(this.context);
                int actionType = LauncherApplication.getInstance().getString(2131886352).equals(item.getTitle()) ? 1 : LauncherApplication.getInstance().getString(2131886354).equals(item.getTitle()) ? 2 : -1;
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("018|011|01|097", false, "bag_type", String.valueOf(actionType), "btn_name", 2, false);
            }
            // Dropping the stamp last makes isInCollection false only after every list has let go
            // of the item.
            item.resetHashCode(ownerId);
            return true;
        }
    }

    /**
     * Files the item and then writes it to the database. Shortcuts also get search indexing and
     * pinning. false means the model refused the item. For a shortcut without an intent, false
     * comes back after the item has already been filed and written.
     */
    public boolean addItemToCollectionInternal(ItemInfo2 item) {
        boolean addSucceed = addInCollectionList(item, LauncherEnvironmentManager.getInstance().isAllowDuplicateApps());
        Logger.d("Launcher.LauncherModel", "addItemToCollection addSucceed: " + addSucceed + " item: " + item);
        if (addSucceed) {
            this.findAppItem.addItemToDatabase(item);
            if (item instanceof ShortcutItemInfo) {
                ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) item;
                Intent intent = shortcutItemInfo.getAttribute().getIntent();
                if (intent == null) {
                    return false;
                }
                String shorcutId = intent.getStringExtra("shortcut_id");
                Set<String> categories = intent.getCategories();
                // A deep shortcut needs a non-empty "shortcut_id" extra and the deep-shortcut
                // category. Only such shortcuts are indexed for search and pinned through
                // ShortcutLoader.
                if (!TextUtils.isEmpty(shorcutId) && categories != null && categories.contains("com.evmerel.launcher2.DEEP_SHORTCUT")) {
                    SearchShortCutAndWidgetManager.getInstance().addShortcut(shortcutItemInfo);
                    ShortcutKey shortcutKey = ShortcutKey.fromItem(shortcutItemInfo);
                    if (shortcutKey != null) {
                        ShortcutLoader.getInstance(this.context).pinShortcut(shortcutKey);
                    } else {
                        Logger.warn("Launcher.LauncherModel", " item : " + item + " , do pinShortcut pinnedShortcut is null !");
                        // No key could be built, so nothing is pinned and the shortcut is reported
                        // with code 3.
                        FFPMCollectManager.getInstance().reportShortcut(3, shortcutItemInfo.getPackageName3(), shortcutItemInfo.getDescription(), shortcutItemInfo.getTitle(), shortcutItemInfo.getUserHandle());
                    }
                } else {
                    // Shortcuts that are not deep shortcuts are reported with code 4 and are not
                    // pinned.
                    FFPMCollectManager.getInstance().reportShortcut(4, shortcutItemInfo.getPackageName3(), shortcutItemInfo.getDescription(), shortcutItemInfo.getTitle(), shortcutItemInfo.getUserHandle());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the type 10 folder array keyed by id.
     */
    public VersionedSparseArray<FolderInfo> getFolderMap() {
        return this.folders;
    }

    /**
     * Takes a stamped screen out of the screen list under the lock. A null or unstamped screen
     * gives false and nothing changes.
     */
    public final boolean removeScreenFromCollection(ScreenInfo screen) {
        if (screen == null) {
            Logger.w("Launcher.LauncherModel", "503 removeWorkspaceScreenFromCollectionList screen is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        if (!screen.isSequence(ownerId)) {
            Logger.w("Launcher.LauncherModel", "503 removeWorkspaceScreenFromCollectionList screen [" + screen.getScreenId() + "," + screen.getRank() + "] is not in the collection so return.");
            return false;
        }
        synchronized (collectionLock) {
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "503 removeWorkspaceScreenFromCollectionList screen  [" + screen.getScreenId() + "," + screen.getRank() + "].");
            }
            this.hasWidgetOnDesktop.removeWithOwner(screen, ownerId);
            return true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LauncherModel.class != obj.getClass()) {
            return false;
        }
        LauncherModel that = (LauncherModel) obj;
        // Compares only the listed collections. The counters, the switches, the maps,
        // allAppViewItems, the context and the database manager do not take part in equality.
        return Objects.equals(this.itemCache, that.itemCache) && Objects.equals(this.addAllAppItem, that.addAllAppItem) && Objects.equals(this.addFolder, that.addFolder) && Objects.equals(this.addToCollection, that.addToCollection) && Objects.equals(this.addItemToCollection, that.addItemToCollection) && Objects.equals(this.bindItem, that.bindItem) && Objects.equals(this.addScreen, that.addScreen) && Objects.equals(this.previewWidgets, that.previewWidgets) && Objects.equals(this.changeSwitchSetting, that.changeSwitchSetting) && Objects.equals(this.checkWidgetCount, that.checkWidgetCount) && Objects.equals(this.folders, that.folders) && Objects.equals(this.isItemInModel, that.isItemInModel) && Objects.equals(this.componentItems, that.componentItems) && Objects.equals(this.hasWidgetOnDesktop, that.hasWidgetOnDesktop) && Objects.equals(this.hasWidgetForPackage, that.hasWidgetForPackage) && Objects.equals(this.clear, that.clear) && Objects.equals(this.queuedItems, that.queuedItems) && Objects.equals(this.desktopApps, that.desktopApps) && Objects.equals(this.desktopShortcuts, that.desktopShortcuts);
    }

    /**
     * Passes the item and key to the database manager. No in-memory list changes.
     */
    public void addItemToTable(ItemInfo2 item, String key) {
        this.findAppItem.addItemToTable(item, key);
    }

    /**
     * The items in the hotseat (container -101).
     */
    public VersionedList<ItemInfo2> getHotseatItems() {
        return this.hotseatItems;
    }

    /**
     * Returns the same list object as getHotseatItems, the container -101 list.
     */
    public VersionedList<ItemInfo2> getUnknownItems() {
        return this.hotseatItems;
    }

    /**
     * Rebuilds allAppViewItems from the given entries. A null or empty input leaves the current
     * list untouched instead of clearing it.
     */
    public void setAllAppViewItems(VersionedList<AppInfo> appViewItems) {
        if (appViewItems == null || appViewItems.isEmpty()) {
            return;
        }
        this.allAppViewItems.clear();
        int total = appViewItems.size();
        for (int i = 0; i < total; i++) {
            AppInfo appViewItem = appViewItems.get(i);
            // Every entry is stamped, including one that the switch tests below then leave out.
            appViewItem.upgradeToBaseData(getOwnerId(), 0L);
            // Unavailable entries skip the switch tests and are always kept.
            if (appViewItem.isAvailable()) {
                boolean isDeformEditMode = this.deformSwitch == 0;
                // With deformSwitch 0, DEFORM_COMPONENT is dropped. With findComponentInfos 0 and
                // no uninstallable support, INTERACT_COMPONENT is dropped. With both switches at
                // 1, every entry is kept.
                boolean isInteractEditMode = this.findComponentInfos == 0 && !LauncherEnvironmentManager.getInstance().isSupportUninstallable();
                if (LauncherSpecialConstants.DEFORM_COMPONENT.equals(appViewItem.getComponent2()) && isDeformEditMode) {
                    Logger.d("Launcher.LauncherModel", "delete deform");
                    continue;
                }
                if (LauncherSpecialConstants.INTERACT_COMPONENT.equals(appViewItem.getComponent2()) && isInteractEditMode) {
                    Logger.d("Launcher.LauncherModel", "delete interact");
                    continue;
                }
            }
            this.allAppViewItems.add(appViewItem);
        }
        Logger.d("Launcher.LauncherModel", "model setAllAppViewItems size:" + this.allAppViewItems.size());
    }

    /**
     * Adds a screen unless it is null, already stamped or shares an id with a listed screen. A
     * screen without an id gets a new one. Unlike items, it is stamped before the id is generated,
     * and both steps happen inside the lock.
     */
    public final boolean addScreenToCollection(ScreenInfo screen) {
        if (screen == null) {
            Logger.w("Launcher.LauncherModel", "501 addScreenInCollectionList screen is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        if (screen.isSequence(ownerId)) {
            Logger.w("Launcher.LauncherModel", "501 addScreenInCollectionList screen [" + screen.getScreenId() + "," + screen.getRank() + "] is in the collection so return.");
            return false;
        }
        for (int j = 0; j < this.hasWidgetOnDesktop.size(); j++) {
            ScreenInfo mScreens = this.hasWidgetOnDesktop.get(j);
            if (mScreens != null && screen.getScreenId() == mScreens.getScreenId()) {
                Logger.d("Launcher.LauncherModel", "501 addScreenInCollectionList, add existed screen, return!");
                return false;
            }
        }
        synchronized (collectionLock) {
            // setSequence moves the stamp from 0 to the owner id. false means the screen's present
            // owner is not 0, so it is refused.
            if (!screen.setSequence(ownerId, 0L)) {
                Logger.w("Launcher.LauncherModel", "501 addScreenInCollectionList screen [" + screen.getScreenId() + "," + screen.getRank() + "] owner hashCode is illegal.");
                return false;
            }
            if (screen.getScreenId() < 0L) {
                // The new id comes from the "value" field of the "generate_new_screen_id" settings
                // call. It is set only while the screen still carries this owner's stamp.
                long screenId = SettingsProviderCall.callSettings(this.context.getContentResolver(), "generate_new_screen_id").getLong("value");
                screen.setIdIfSequence(screenId, ownerId);
            }
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "501 addScreenInCollectionList screen  [" + screen.getScreenId() + "," + screen.getRank() + "].");
            }
            this.hasWidgetOnDesktop.addWithOwner(screen, ownerId);
            return true;
        }
    }

    /**
     * Replaces any id already stored for the key.
     */
    public void putIdForKey(String key, int value) {
        this.findLauncherItems.put(key, Integer.valueOf(value));
    }

    /**
     * The screen is written to the database only when the model accepts it, so a repeated id never
     * produces a second stored row.
     */
    public void addWorkspaceScreen(ScreenInfo screen) {
        if (addScreenToCollection(screen)) {
            this.findAppItem.addWorkspaceScreenToDatabase(screen);
        }
    }

    /**
     * Returns 1 whenever uninstallable support is on. Otherwise it returns the interact switch
     * findComponentInfos, not deformSwitch.
     */
    public int getDeformSetting() {
        if (LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
            return 1;
        }
        return this.findComponentInfos;
    }

    /**
     * Every model hashes to 0, which keeps the equals and hashCode contract for the field-based
     * equals above. Owner ids use getOwnerId instead.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Writes the value to Settings.System and then mirrors it into the matching field. Other keys
     * are written to Settings only. pref_show_up_slide is refused on uninstallable systems, and a
     * null context writes nothing.
     */
    public void changeDeformAndInteractSwitch(String keyName, int linkType) {
        Logger.d("Launcher.LauncherModel", "changeDefomAndInteractSwich, key= " + keyName + "; value= " + linkType);
        if ("pref_show_up_slide".equals(keyName) && LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
            Logger.d("Launcher.LauncherModel", "changeDefomAndInteractSwich: current system is support uninstallable, blocking interactive sp change");
            return;
        }
        if (this.context != null) {
            Settings.System.putInt(this.context.getContentResolver(), keyName, linkType);
            if ("pref_show_deform".equals(keyName)) {
                this.deformSwitch = linkType;
            } else if ("pref_show_up_slide".equals(keyName)) {
                this.findComponentInfos = linkType;
            }
        }
    }

    /**
     * Returns the unstamped list that findSystemPackageItem and findItem search.
     */
    public ArrayList<ItemInfo2> getItemsList() {
        return this.isItemInModel;
    }

    /**
     * Changes only the field. Unlike changeDeformAndInteractSwitch, nothing is written to
     * Settings.
     */
    public void setInteractSwitch(int linkType) {
        this.findComponentInfos = linkType;
    }

    public void setDeformSwitch(int linkType) {
        this.deformSwitch = linkType;
    }

    /**
     * Keeps unbindPackage, the count that canAddWidget caps at 25. Type 50 items always count one.
     * A LauncherAppWidgetInfo counts only when its provider supports sliding, and it is marked so
     * that its removal is subtracted.
     */
    public final void checkAndRecordWidgetAddOrRemove(ItemInfo2 item, boolean isAdd) {
        if (item instanceof LauncherAppWidgetInfo) {
            if (!isAdd) {
                LauncherAppWidgetInfo launcherWidgetInfo = (LauncherAppWidgetInfo) item;
                if (launcherWidgetInfo.isSupportSlideFlag()) {
                    // Only widgets marked slide-capable on add are subtracted. The floor of 0
                    // means removing from a count of 0 leaves 0.
                    this.unbindPackage = Math.max(this.unbindPackage - 1, 0);
                }
            } else {
                LauncherAppWidgetInfo launcherWidgetInfo2 = (LauncherAppWidgetInfo) item;
                // A widget without provider info returns early, is not counted and skips the log
                // line below.
                if (launcherWidgetInfo2.getProviderInfo() == null) {
                    Logger.warn("Launcher.LauncherModel", "checkAndRecordWidgetAddOrRemove,AppWidgetProvierInfo is null,just return.");
                    return;
                } else if (LauncherUtilities.isSlideSupportedProvider(launcherWidgetInfo2.getProviderInfo().provider)) {
                    launcherWidgetInfo2.setSupportsSlide(true);
                    this.unbindPackage++;
                }
            }
        } else if (item instanceof LauncherActivityViewInfo) {
            // Add raises the count by one and remove lowers it by one, floored at 0. For example,
            // 3 becomes 4 on add and 0 stays 0 on remove.
            this.unbindPackage = isAdd ? this.unbindPackage + 1 : Math.max(this.unbindPackage - 1, 0);
        }
        Logger.d("Launcher.LauncherModel", "checkAndRecordWidgetAddOrRemove " + this.unbindPackage + ",max 25 title:" + item.getTitle() + " isAdd:" + isAdd + " callers:" + Debug.getCaller());
    }

    /**
     * Builds a new list holding every value of itemCache, so changes to the returned list do not
     * touch the cache.
     */
    public ArrayList<ItemInfo2> getAllAppItemList() {
        ArrayList<ItemInfo2> items = new ArrayList<>();
        for (int i = 0; i < this.itemCache.size(); i++) {
            items.add(this.itemCache.valueAt(i));
        }
        return items;
    }

    /**
     * pageCount is passed to cleanupScreens as the container whose screens are deleted, and -1
     * deletes all of them. Each given screen then stores itself through add(context).
     */
    public void bindScreens(ArrayList<ScreenInfo> screenInfoData, int pageCount) {
        cleanupScreens(pageCount);
        Iterator<ScreenInfo> it = screenInfoData.iterator();
        while (it.hasNext()) {
            ScreenInfo screenInfo = it.next();
            screenInfo.add(this.context);
        }
    }

    /**
     * Only type 32 attributes are checked. It reports whether the download list has an entry with
     * the same component whose underlying user handle equals the attribute's.
     */
    public boolean checkDownloadItemInModel(ItemAttribute itemAttribute) {
        if (itemAttribute == null) {
            return false;
        }
        Logger.d("Launcher.LauncherModel", "checkDownloadItemInModel item type : " + itemAttribute.getItemType());
        if (itemAttribute.getItemType() != 32) {
            return false;
        }
        LauncherModel model = getInstance(this.context);
        VersionedList<AppInfo> allAppViewItems = model.getDownloadItems();
        int n = allAppViewItems.size();
        Logger.d("Launcher.LauncherModel", "checkDownloadItemInModel current download size : " + n);
        for (int i = 0; i < n; i++) {
            AppInfo appViewItem = allAppViewItems.get(i);
            if (appViewItem != null) {
                ComponentName componentName = itemAttribute.getComponentName();
                UserHandleCompat userHandle = itemAttribute.getUser();
                UserHandleCompat appUserHandle = appViewItem.getAttribute().getUser();
                if (appUserHandle != null && appUserHandle.getUserHandle() != null && componentName.equals(appViewItem.getComponent2()) && appUserHandle.getUserHandle().equals(userHandle.getUserHandle())) {
                    Logger.d("Launcher.LauncherModel", "checkDownloadItemInModel return componentName : " + componentName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the id-keyed cache of every filed item.
     */
    public VersionedSparseArray<ItemInfo2> getItemCache() {
        return this.itemCache;
    }

    /**
     * Writes the item's attributes to the database. The model lists are not touched.
     */
    public void rebindItem(ItemInfo2 item) {
        this.findAppItem.updateItemAttributeInDatabase(item);
    }

    /**
     * Searches addToCollection for an entry with the same component and underlying user handle. A
     * null attribute, user or component gives false.
     */
    public boolean checkItemInModel(ItemAttribute appInfo) {
        if (appInfo == null) {
            return false;
        }
        LauncherModel model = getInstance(this.context);
        VersionedList<AppInfo> allAppItems = model.getAppItems();
        int n = allAppItems.size();
        for (int i = 0; i < n; i++) {
            ItemInfo2 info = allAppItems.get(i);
            if (info == null) {
                Logger.d("Launcher.LauncherModel", "info is null.. ");
            } else {
                ComponentName componentName = appInfo.getComponentName();
                UserHandleCompat userHandle = appInfo.getUser();
                if (userHandle != null && componentName != null && componentName.equals(info.getComponent2()) && info.getAttribute() != null && info.getAttribute().getUser() != null && info.getAttribute().getUser().getUserHandle() != null && info.getAttribute().getUser().getUserHandle().equals(userHandle.getUserHandle())) {
                    Logger.d("Launcher.LauncherModel", "checkItemInModel find app: " + info);
                    return true;
                }
            }
        }
        return false;
    }

    public VersionedList<LauncherActivityViewInfo> getSpecialItems() {
        return this.checkWidgetCount;
    }

    /**
     * Gathers both widget kinds, type 20 widgets first and then type 50 items, and passes them to
     * one database call that updates their icons.
     */
    public void bindAllItems() {
        ArrayList<ItemInfo2> allBindItems = new ArrayList<>();
        VersionedList<LauncherAppWidgetInfo> bindWidgetItems = this.bindItem;
        VersionedList<LauncherActivityViewInfo> oldWidgetItems = this.checkWidgetCount;
        int total = bindWidgetItems.size();
        for (int i = 0; i < total; i++) {
            LauncherAppWidgetInfo widgetItem = bindWidgetItems.get(i);
            allBindItems.add(widgetItem);
        }
        int total2 = oldWidgetItems.size();
        for (int i2 = 0; i2 < total2; i2++) {
            LauncherActivityViewInfo widgetItem2 = oldWidgetItems.get(i2);
            allBindItems.add(widgetItem2);
        }
        this.findAppItem.updateWidgetIconsInDatabase(allBindItems);
    }

    /**
     * A package counts as installed when getPackageInfo returns without NameNotFoundException. An
     * empty name gives false.
     */
    public boolean checkPackageInstall(String packageName) {
        Logger.d("Launcher.LauncherModel", "checkPackageInstall packageName:" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            LauncherApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            Logger.d("Launcher.LauncherModel", packageName + " already installted");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("Launcher.LauncherModel", packageName + " not installted");
            return false;
        }
    }

    /**
     * With no excluded classes and isShortCut false, this returns the first type 30 entry of the
     * package from the lists findMainAppOnScreen picks.
     */
    public AppInfo findMainAppItem(String packageName) {
        AppInfo match = findAppItemWithClass(packageName, new ArrayList<>());
        return match;
    }

    /**
     * Updates the stored app row of the item. Used by initItemsOnLoad for slide-enabled widgets.
     */
    public void attachItem(ItemInfo2 item) {
        this.findAppItem.updateAppItemInDatabase(item);
    }

    /**
     * Looks for a widget or type 50 item with id -1001 whose provider equals the component.
     * Entries with any other id are ignored.
     */
    public boolean hasWidgetForComponent(ComponentName widgetComponent) {
        for (int j = 0; j < this.bindItem.size(); j++) {
            LauncherAppWidgetInfo widgetInfo = this.bindItem.get(j);
            if (widgetInfo != null && widgetInfo.getWidgetId() == -1001 && widgetComponent != null && widgetInfo.getProviderInfo() != null && widgetComponent.equals(widgetInfo.getProviderInfo().provider)) {
                return true;
            }
        }
        for (int j2 = 0; j2 < this.checkWidgetCount.size(); j2++) {
            LauncherActivityViewInfo launcherActivityViewInfo = this.checkWidgetCount.get(j2);
            if (launcherActivityViewInfo != null && launcherActivityViewInfo.getAppWidgetId() == -1001 && widgetComponent != null && widgetComponent.equals(launcherActivityViewInfo.getProviderComponent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always searches for type 30 items, because isShortCut is passed as false.
     */
    public AppInfo findAppItemWithClass(String packageName, List<String> classNames) {
        return findMainAppOnScreen(packageName, classNames, false);
    }

    /**
     * Writes only the items whose recorded update result was true, then empties the map, so each
     * recorded update is written at most once. recordUpdate never stores null, so the unboxing
     * below is safe. Afterwards the default minimum span and the environment's span range are
     * saved.
     */
    public void refreshWidgetCells() {
        for (ItemInfo2 oriItem : this.updateResults.keySet()) {
            if (this.updateResults.get(oriItem).booleanValue()) {
                this.findAppItem.updateItemLocationAndAttribute(oriItem);
            }
        }
        this.updateResults.clear();
        LauncherApplication application = LauncherApplication.getInstance();
        int[] minSpan = LauncherUtilities.getDefaultMinSpan();
        int[] spanRange = {LauncherEnvironmentManager.getInstance().getSpanRangeMin(), LauncherEnvironmentManager.getInstance().getSpanRangeMax()};
        LauncherUtilities.saveMinSpan(application, minSpan);
        LauncherUtilities.saveSpanRange(application, spanRange);
    }

    /**
     * The same -1001 test as hasWidgetForComponent, but matched on the provider's package only.
     */
    public boolean hasWidgetForPackageName(String packageName) {
        for (int j = 0; j < this.bindItem.size(); j++) {
            LauncherAppWidgetInfo widgetInfo = this.bindItem.get(j);
            if (widgetInfo != null && widgetInfo.getProviderInfo() != null && widgetInfo.getProviderInfo().provider != null && widgetInfo.getWidgetId() == -1001 && packageName != null && packageName.equals(widgetInfo.getProviderInfo().provider.getPackageName())) {
                return true;
            }
        }
        for (int j2 = 0; j2 < this.checkWidgetCount.size(); j2++) {
            LauncherActivityViewInfo launcherActivityViewInfo = this.checkWidgetCount.get(j2);
            if (launcherActivityViewInfo != null && launcherActivityViewInfo.getProviderComponent() != null && launcherActivityViewInfo.getAppWidgetId() == -1001 && packageName != null && packageName.equals(launcherActivityViewInfo.getProviderComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // Class names in the given list are skipped when looking for a match.
    public AppInfo findMainAppOnScreen(String packageName, List<String> classNames, boolean isShortCut) {
        // In mode 1 with all-apps style 1, when the launcher is not showing all apps,
        // addToCollection is searched first. The second search then uses addToCollection in modes
        // 0 and 2, and allAppViewItems otherwise. For example, mode 1 with no match in
        // addToCollection falls through to allAppViewItems.
        VersionedList<AppInfo> appViewItems;
        if (packageName == null) {
            return null;
        }
        // A null exclusion list is treated as empty, so no class is excluded.
        if (classNames == null) {
            classNames = new ArrayList<>();
        }
        int mode = LauncherEnvironmentManager.getInstance().getLauncherMode();
        if (mode == 1 && LauncherEnvironmentManager.getInstance().getAllAppsStyle() == 1 && Launcher.getInstance() != null && Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            int count2 = this.addToCollection.size();
            for (int i = 0; i < count2; i++) {
                AppInfo appViewItem = this.addToCollection.get(i);
                // Skips entries of other packages and entries of the wrong type, which is 30
                // normally and 31 when isShortCut is true. When the exclusion list is not empty,
                // it also skips entries with no component or an excluded class.
                if (appViewItem == null || !packageName.equals(appViewItem.getPackageName3()) || (!isShortCut ? appViewItem.getType() != 30 : appViewItem.getType() != 31) || (!classNames.isEmpty() && (appViewItem.getComponent2() == null || classNames.contains(appViewItem.getComponent2().getClassName())))) {
                    continue;
                }
                if (Logger.DEBUG) {
                    Logger.d("Launcher.LauncherModel", "package name is " + packageName + ", find main app is true");
                }
                return appViewItem;
            }
        }
        if (mode != 0 && mode != 2) {
            appViewItems = this.allAppViewItems;
        } else {
            appViewItems = this.addToCollection;
        }
        int count = appViewItems.size();
        for (int i2 = 0; i2 < count; i2++) {
            AppInfo appViewItem2 = appViewItems.get(i2);
            if (appViewItem2 == null || !packageName.equals(appViewItem2.getPackageName3()) || (!isShortCut ? appViewItem2.getType() != 30 : appViewItem2.getType() != 31) || (!classNames.isEmpty() && (appViewItem2.getComponent2() == null || classNames.contains(appViewItem2.getComponent2().getClassName())))) {
                continue;
            }
            if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "package name is " + packageName + ", find main app is true");
            }
            return appViewItem2;
        }
        return null;
    }

    /**
     * Re-files an item that is already stamped after its type or container changed. Each list is
     * brought in line with the item's present container, so a moved item ends up in at most one of
     * the workspace, hotseat and -107 lists. An unstamped item or a negative id gives false and
     * nothing changes.
     */
    public final boolean updateInCollection(ItemInfo2 item) {
        if (item == null) {
            Logger.warnWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "502 updateInCollectionList item is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        if (!item.hasUpdateHashCode(ownerId)) {
            Logger.warnWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "502 updateInCollectionList item component: " + item.getComponent2() + " is not in the collection so return.");
            return false;
        }
        // A negative id means the item has no stored row, so it is not re-filed.
        if (item.getItemId() < 0L) {
            Logger.d("Launcher.LauncherModel", "item in all apps update, do not need to add to collections: " + item);
            return false;
        }
        synchronized (collectionLock) {
            if (Logger.DEBUG) {
                Logger.debugWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "502 updateInCollectionList info : " + item);
            }
            long container = item.getLocation().getContainer();
            // An item missing from itemCache is put back under its id. An existing entry is left
            // in place.
            if (!this.itemCache.containsKey(item.getItemId())) {
                this.itemCache.putWithOwner(item.getItemId(), item, ownerId);
            }
            // addAllAppItem is kept to containers -100 and -101. An item that moves elsewhere is
            // taken out.
            if (container != -100L && container != -101L) {
                this.addAllAppItem.removeWithOwner(item, ownerId);
            } else if (!this.addAllAppItem.contains(item)) {
                this.addAllAppItem.addWithOwner(item, ownerId);
            }
            int itemType = item.getAttribute().getItemType();
            // Each case adds the item to the list of its new container and removes it from the
            // other container lists. Any other container removes it from all of them, for example
            // when an item is moved into a folder.
            switch (itemType) {
                case 10:
                    if (!this.folders.containsKey(item.getItemId())) {
                        this.folders.putWithOwner(item.getItemId(), (FolderInfo) item, ownerId);
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        if (!this.hotseatItems.contains(item)) {
                            this.hotseatItems.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                    } else {
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 20:
                    // A widget is counted only the first time it enters bindItem, so repeated
                    // updates do not raise unbindPackage.
                    if (!this.bindItem.contains((LauncherAppWidgetInfo) item)) {
                        this.bindItem.addWithOwner((LauncherAppWidgetInfo) item, getOwnerId());
                        checkAndRecordWidgetAddOrRemove(item, true);
                    }
                    if (OblaLinUtils.isOblaLin(item) && !this.addScreen.contains((LauncherAppWidgetInfo) item)) {
                        this.addScreen.addWithOwner((LauncherAppWidgetInfo) item, getOwnerId());
                    }
                    // Same empty-to-one notification rule as on add. An update that finds the
                    // widget already listed triggers nothing.
                    if (OblaLinUtils.isPreviewWidget(item) && !this.previewWidgets.contains((LauncherAppWidgetInfo) item) && this.previewWidgets.addWithOwner((LauncherAppWidgetInfo) item, getOwnerId()) && this.previewWidgets.size() == 1) {
                        LauncherEnvironmentManager.getInstance().updateWidgetState();
                    }
                    if (OblaLinUtils.isSwitchSettingWidget(item) && !this.changeSwitchSetting.contains((LauncherAppWidgetInfo) item) && this.changeSwitchSetting.addWithOwner((LauncherAppWidgetInfo) item, getOwnerId()) && this.changeSwitchSetting.size() == 1) {
                        LauncherEnvironmentManager.getInstance().updateWidgetState();
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                    } else {
                        Logger.debugWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "remove item from workspaceItems: " + item);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 32:
                    if (!this.downloadItems.contains((AppInfo) item)) {
                        this.downloadItems.addWithOwner((AppInfo) item, ownerId);
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        if (!this.hotseatItems.contains((AppInfo) item)) {
                            this.hotseatItems.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                        this.hotseatItems.removeWithOwner(item, ownerId);
                    } else {
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 36:
                    // Put again under its current child limit, so a group whose limit changed gets
                    // a second key while the old key is kept.
                    this.componentItems.putWithOwner(((ComponentGroupInfo) item).getChildLimit(), (ComponentGroupInfo) item, ownerId);
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        if (!this.hotseatItems.contains(item)) {
                            this.hotseatItems.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                    } else {
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 40:
                case 41:
                    // A shortcut entering the list for the first time is also indexed for search.
                    // Later updates do not index it again.
                    if (!this.addFolder.contains((ShortcutItemInfo) item)) {
                        this.addFolder.addWithOwner((ShortcutItemInfo) item, ownerId);
                        SearchShortCutAndWidgetManager.getInstance().addShortcut((ShortcutItemInfo) item);
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        if (!this.desktopShortcuts.contains((ShortcutItemInfo) item)) {
                            this.desktopShortcuts.addWithOwner((ShortcutItemInfo) item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        if (!this.hotseatItems.contains(item)) {
                            this.hotseatItems.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopShortcuts.removeWithOwner((ShortcutItemInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopShortcuts.removeWithOwner((ShortcutItemInfo) item, ownerId);
                        this.hotseatItems.removeWithOwner(item, ownerId);
                    } else {
                        Logger.debugWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "remove item from all list: " + item);
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopShortcuts.removeWithOwner((ShortcutItemInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 50:
                    // An item filed as type 50 that is a LauncherAppWidgetInfo is logged as an
                    // error.
                    if (item instanceof LauncherAppWidgetInfo) {
                        Logger.errorWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "502 updateInCollectionList error item =" + item);
                    }
                    // Counted only the first time it enters the type 50 list.
                    if (!this.checkWidgetCount.contains((LauncherActivityViewInfo) item)) {
                        this.checkWidgetCount.addWithOwner((LauncherActivityViewInfo) item, getOwnerId());
                        checkAndRecordWidgetAddOrRemove(item, true);
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                    } else {
                        Logger.debugWithTag("Launcher.LauncherModel", LauncherSpecialConstants.LOG_MODULE, "remove item from workspaceItems: " + item);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    return true;
                case 31:
                    if (!this.addItemToCollection.contains((AppInfo) item)) {
                        this.addItemToCollection.addWithOwner((AppInfo) item, ownerId);
                    }
                    // a clone app is also kept as a regular app below
                case 30:
                case 35:
                    if (!this.addToCollection.contains((AppInfo) item)) {
                        this.addToCollection.addWithOwner((AppInfo) item, ownerId);
                    }
                    if (container == -100L) {
                        if (!this.hasWidgetForPackage.contains(item)) {
                            this.hasWidgetForPackage.addWithOwner(item, ownerId);
                        }
                        if (!this.desktopApps.contains((AppInfo) item)) {
                            this.desktopApps.addWithOwner((AppInfo) item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -101L) {
                        if (!this.hotseatItems.contains(item)) {
                            this.hotseatItems.addWithOwner(item, ownerId);
                        }
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    } else if (container == -107L) {
                        if (!this.clear.contains(item)) {
                            this.clear.addWithOwner(item, ownerId);
                        }
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                    } else {
                        this.hotseatItems.removeWithOwner(item, ownerId);
                        this.hasWidgetForPackage.removeWithOwner(item, ownerId);
                        this.desktopApps.removeWithOwner((AppInfo) item, ownerId);
                        this.clear.removeWithOwner(item, ownerId);
                    }
                    // An item that now has an app type leaves the download list, for example a
                    // type 32 entry updated to type 30.
                    if (this.downloadItems.contains((AppInfo) item)) {
                        this.downloadItems.removeWithOwner((AppInfo) item, ownerId);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * Clears every collection, as clearAllCollections does.
     */
    public void clearModel() {
        clearAllCollections();
    }

    /**
     * Same two-step search as findMainAppOnScreen, without class exclusions, and always for type
     * 30. When isShortCut is true, AppShortcutInfo entries are skipped instead of the type being
     * switched.
     */
    public AppInfo findMainApp(String packageName, boolean isShortCut) {
        VersionedList<AppInfo> appViewItems;
        if (packageName == null) {
            return null;
        }
        int mode = LauncherEnvironmentManager.getInstance().getLauncherMode();
        if (mode == 1 && LauncherEnvironmentManager.getInstance().getAllAppsStyle() == 1 && Launcher.getInstance() != null && Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            int count2 = this.addToCollection.size();
            for (int i2 = 0; i2 < count2; i2++) {
                AppInfo appViewItem2 = this.addToCollection.get(i2);
                if (appViewItem2 != null && (!isShortCut || !(appViewItem2 instanceof AppShortcutInfo)) && packageName.equals(appViewItem2.getPackageName3()) && 30 == appViewItem2.getType()) {
                    if (Logger.DEBUG) {
                        Logger.d("Launcher.LauncherModel", "package name is " + packageName + ", find main app is true");
                    }
                    return appViewItem2;
                }
            }
        }
        if (mode != 0 && mode != 2) {
            appViewItems = this.allAppViewItems;
        } else {
            appViewItems = this.addToCollection;
        }
        int count = appViewItems.size();
        for (int i = 0; i < count; i++) {
            AppInfo appViewItem = appViewItems.get(i);
            if (appViewItem != null && (!isShortCut || !(appViewItem instanceof AppShortcutInfo)) && packageName.equals(appViewItem.getPackageName3()) && 30 == appViewItem.getType()) {
                if (Logger.DEBUG) {
                    Logger.d("Launcher.LauncherModel", "package name is " + packageName + ", find main app is true");
                }
                return appViewItem;
            }
        }
        return null;
    }

    /**
     * The item is written to the database only when the model accepted the update, so an unstamped
     * item or one with a negative id is never written.
     */
    public void updateItemAndBind(ItemInfo2 dbItem) {
        if (updateInCollection(dbItem)) {
            this.findAppItem.updateItemInDatabase(dbItem);
        }
    }

    /**
     * Drops view, preview, presenter and icon references from folders, cached items and all-apps
     * entries so that new ones can be built. The model entries themselves stay.
     */
    public void clearIcons() {
        int size = this.folders.size();
        for (int i = 0; i < size; i++) {
            if (this.folders.valueAt(i) != null) {
                FolderInfo folderInfo = this.folders.valueAt(i);
                if (folderInfo.getFolder() != null && (folderInfo.getFolder().getPresenter() instanceof FolderPresenter)) {
                    FolderPresenter folderPresenter = (FolderPresenter) folderInfo.getFolder().getPresenter();
                    Logger.d("Launcher.LauncherModel", "clearAllItemIcon: " + folderInfo.getTitle());
                    ResponsibilityChainManager.getInstance().removeItem(folderPresenter);
                    folderInfo.getFolder().setPresenterDetached(false);
                    folderInfo.setItemView(null);
                    folderInfo.setPreviewView(null);
                    folderInfo.setFolder(null);
                }
                if (folderInfo.getOriginFolder() != null && (folderInfo.getOriginFolder().getPresenter() instanceof OriginFolderPresenter)) {
                    OriginFolderPresenter originFolderPresenter = (OriginFolderPresenter) folderInfo.getOriginFolder().getPresenter();
                    Logger.d("Launcher.LauncherModel", "clearAllItemIcon origin: " + folderInfo.getTitle());
                    ResponsibilityChainManager.getInstance().removeItem(originFolderPresenter);
                    folderInfo.getOriginFolder().setPresenterDetached(false);
                    folderInfo.setItemView(null);
                    folderInfo.setPreviewView(null);
                    folderInfo.setFolder(null);
                }
            }
        }
        for (int i2 = 0; i2 < this.itemCache.size(); i2++) {
            ItemInfo2 info = this.itemCache.valueAt(i2);
            if (info != null && info.getItemView() != null) {
                // Every cached AppInfo loses its icon, even one with no view.
                info.setItemView(null);
            }
            if (info instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) info;
                appInfo.setAppIcon(null);
            }
        }
        for (int i3 = 0; i3 < this.allAppViewItems.size(); i3++) {
            AppInfo info2 = this.allAppViewItems.get(i3);
            if (info2 != null && info2.getItemView() != null) {
                // In allAppViewItems only entries that have a view lose their icon drawable and
                // view.
                info2.getAttribute().setIconDrawable(null);
                info2.setItemView(null);
            }
        }
    }

    /**
     * Lists the package's launcher activities for the user that have no all-apps entry yet. For
     * activities A and B with A already listed, the result is [B], in HashMap order. A package
     * with no activities gives null.
     */
    public ArrayList<LauncherActivityInfo> getNeedAddAllAppItemInfos(String packageName, UserHandleCompat user) {
        Logger.d("Launcher.LauncherModel", "getNeedAddAllAppItemInfos pkg : " + packageName + ", user: " + user);
        VersionedList<AppInfo> appInfoList = getAllAppViewItemList();
        int total = appInfoList.size();
        ArrayList<LauncherActivityInfo> needToAddInfo = new ArrayList<>();
        List<LauncherActivityInfo> launcherActivityInfoOfUser = LauncherAppsCompat2.getInstance(this.context).getActivityList(packageName, user);
        if (launcherActivityInfoOfUser == null || launcherActivityInfoOfUser.isEmpty()) {
            Logger.d("Launcher.LauncherModel", "getNeedAddAllAppItemInfos return, not need add.");
            return null;
        }
        HashMap<ComponentName, LauncherActivityInfo> infoComponentNameHashMap = new HashMap<>();
        ArrayList<ComponentName> existInfoList = new ArrayList<>();
        for (LauncherActivityInfo launcherActivityInfo : launcherActivityInfoOfUser) {
            infoComponentNameHashMap.put(launcherActivityInfo.getComponentName(), launcherActivityInfo);
            existInfoList.add(launcherActivityInfo.getComponentName());
        }
        for (int i = 0; i < total; i++) {
            AppInfo dbAppinfo = appInfoList.get(i);
            if (dbAppinfo != null && packageName.equals(dbAppinfo.getPackageName3()) && user.equals(dbAppinfo.getAttribute().getUser())) {
                ComponentName componentName = dbAppinfo.getComponent2();
                // Only entries of this package and user that match a current activity cross that
                // activity off the map.
                if (componentName != null && existInfoList.contains(componentName)) {
                    infoComponentNameHashMap.remove(componentName);
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "getNeedAddAllAppItemInfos infoComponentNameHashMap size : " + infoComponentNameHashMap.size());
        if (infoComponentNameHashMap.size() > 0) {
            Iterator<ComponentName> it = infoComponentNameHashMap.keySet().iterator();
            while (it.hasNext()) {
                ComponentName componentName2 = it.next();
                needToAddInfo.add(infoComponentNameHashMap.get(componentName2));
            }
        }
        Logger.d("Launcher.LauncherModel", "getNeedAddAllAppItemInfos size : " + needToAddInfo.size());
        return needToAddInfo;
    }

    /**
     * With isAdd true the item is written at once and the model lists are not touched. Otherwise
     * the model is updated first, and the write happens only if the update is accepted.
     */
    public void bindItemForFlag(ItemInfo2 dbItem, boolean isAdd) {
        if (isAdd) {
            this.findAppItem.updateItemLocationAndAttribute(dbItem);
        } else if (updateInCollection(dbItem)) {
            this.findAppItem.updateItemLocationAndAttribute(dbItem);
        }
    }

    /**
     * Takes folder presenters out of the responsibility chain and marks them detached, then
     * empties the folder array under the owner id. clearAllCollections calls this while holding
     * the lock.
     */
    public void removeFolderPresenters() {
        int size = this.folders.size();
        for (int i = 0; i < size; i++) {
            if (this.folders.valueAt(i) != null) {
                FolderInfo folderInfo = this.folders.valueAt(i);
                if (folderInfo.getFolder() != null && (folderInfo.getFolder().getPresenter() instanceof FolderPresenter)) {
                    FolderPresenter folderPresenter = (FolderPresenter) folderInfo.getFolder().getPresenter();
                    Logger.d("Launcher.LauncherModel", "remove Folder Responsibility: " + folderInfo.getTitle());
                    ResponsibilityChainManager.getInstance().removeItem(folderPresenter);
                    folderInfo.getFolder().setPresenterDetached(true);
                }
                if (folderInfo.getOriginFolder() != null && (folderInfo.getOriginFolder().getPresenter() instanceof OriginFolderPresenter)) {
                    OriginFolderPresenter originFolderPresenter = (OriginFolderPresenter) folderInfo.getOriginFolder().getPresenter();
                    Logger.d("Launcher.LauncherModel", "remove Origin Folder Responsibility: " + folderInfo.getTitle());
                    ResponsibilityChainManager.getInstance().removeItem(originFolderPresenter);
                    folderInfo.getOriginFolder().setPresenterDetached(true);
                }
            }
        }
        int ownerId = getOwnerId();
        this.folders.clearWithOwner(ownerId);
    }

    /**
     * Like getNeedAddAllAppItemInfos, but compared against addToCollection. When duplicates are
     * allowed, the result is an empty list and no lookup is made. A null activity list gives an
     * empty result, and an empty activity list gives null.
     */
    public ArrayList<LauncherActivityInfo> getNeedAddItems(String packageName, UserHandleCompat user) {
        Logger.d("Launcher.LauncherModel", "getNeedAddItemInfos pkg : " + packageName + ", user: " + user);
        VersionedList<AppInfo> allApps = getAppItems();
        int total = allApps.size();
        ArrayList<LauncherActivityInfo> needToAddInfo = new ArrayList<>();
        if (LauncherEnvironmentManager.getInstance().isAllowDuplicateApps()) {
            return needToAddInfo;
        }
        List<LauncherActivityInfo> launcherActivityInfoOfUser = LauncherAppsCompat2.getInstance(this.context).getActivityList(packageName, user);
        if (launcherActivityInfoOfUser != null && launcherActivityInfoOfUser.isEmpty()) {
            Logger.d("Launcher.LauncherModel", "getNeedAddItemInfos return, not need add.");
            return null;
        }
        HashMap<ComponentName, LauncherActivityInfo> infoComponentNameHashMap = new HashMap<>();
        ArrayList<ComponentName> existInfoList = new ArrayList<>();
        if (launcherActivityInfoOfUser != null) {
            for (LauncherActivityInfo launcherActivityInfo : launcherActivityInfoOfUser) {
                infoComponentNameHashMap.put(launcherActivityInfo.getComponentName(), launcherActivityInfo);
                existInfoList.add(launcherActivityInfo.getComponentName());
            }
        }
        for (int i = 0; i < total; i++) {
            AppInfo dbAppinfo = allApps.get(i);
            if (dbAppinfo != null && packageName.equals(dbAppinfo.getPackageName3()) && user.equals(dbAppinfo.getAttribute().getUser())) {
                ComponentName componentName = dbAppinfo.getComponent2();
                if (componentName != null && existInfoList.contains(componentName)) {
                    infoComponentNameHashMap.remove(componentName);
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "getNeedAddItemInfos infoComponentNameHashMap size : " + infoComponentNameHashMap.size());
        if (infoComponentNameHashMap.size() > 0) {
            Iterator<ComponentName> it = infoComponentNameHashMap.keySet().iterator();
            while (it.hasNext()) {
                ComponentName componentName2 = it.next();
                needToAddInfo.add(infoComponentNameHashMap.get(componentName2));
            }
        }
        Logger.d("Launcher.LauncherModel", "getNeedAddItemInfos size : " + needToAddInfo.size());
        return needToAddInfo;
    }

    /**
     * Writes the item through updateAllAppItemDatabase, and the model lists are not touched.
     */
    public void unbindItem(ItemInfo2 item, boolean removeFromModel) {
        this.findAppItem.updateAllAppItemDatabase(item);
    }

    /**
     * Empties only itemCache under the owner id. Every other collection keeps its entries.
     */
    public void removeAllOwnerIds() {
        int ownerId = getOwnerId();
        this.itemCache.clearWithOwner(ownerId);
    }

    /**
     * Picks entries of the package and user in allAppViewItems that should go. These are entries
     * whose component no longer resolves to a launcher activity for the current user, plus all but
     * the last of each repeated entry. The list is a new one, and nothing is removed here.
     */
    public ArrayList<ItemInfo2> getNeedRemoveAllAppItemInfos(String packageName, UserHandleCompat user) {
        Logger.d("Launcher.LauncherModel", "getNeedRemoveAllAppItemInfos pkg:" + packageName + ", user:" + user);
        VersionedList<AppInfo> appInfoList = getAllAppViewItemList();
        int total = appInfoList.size();
        ArrayList<ItemInfo2> needToRemoveInfo = new ArrayList<>();
        ArrayList<AppInfo> sameInfoList = new ArrayList<>();
        ArrayList<AppInfo> duplicateList = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            AppInfo dbAppinfo = appInfoList.get(i);
            if (dbAppinfo != null && packageName.equals(dbAppinfo.getPackageName3()) && user.equals(dbAppinfo.getAttribute().getUser())) {
                ComponentName componentName = dbAppinfo.getComponent2();
                if (componentName != null) {
                    sameInfoList.add(dbAppinfo);
                    PackageManager pm = SystemServices.getPackageManager();
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    // For this one component, resolution uses its own action instead of MAIN with
                    // the LAUNCHER category.
                    if ("com.android.camera/com.android.camera.packet.CameraPacketActivity".equals(dbAppinfo.getComponent2().flattenToString())) {
                        intent.setAction("vivo.intent.component.LAUNCHER");
                    } else {
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                    }
                    List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
                    // No resolving activity means the component is gone, so the entry is marked
                    // for removal once.
                    if ((resolveInfoList == null || resolveInfoList.isEmpty()) && !needToRemoveInfo.contains(dbAppinfo)) {
                        needToRemoveInfo.add(dbAppinfo);
                    }
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "same pkg info size : " + sameInfoList.size());
        if (!sameInfoList.isEmpty() && sameInfoList.size() >= 2) {
            // Each entry that matches a later one in type, user and component is marked, so the
            // last copy survives. For copies A1, A2 and A3, A1 and A2 are marked and A3 is kept.
            for (int m = 0; m < sameInfoList.size() - 1; m++) {
                AppInfo mAppInfo = sameInfoList.get(m);
                for (int n = sameInfoList.size() - 1; n > m; n--) {
                    AppInfo nAppInfo = sameInfoList.get(n);
                    if (mAppInfo.getType() == nAppInfo.getType() && mAppInfo.getAttribute().getUser() != null && mAppInfo.getAttribute().getUser().equals(nAppInfo.getAttribute().getUser()) && mAppInfo.getComponent2() != null && mAppInfo.getComponent2().equals(nAppInfo.getComponent2())) {
                        duplicateList.add(mAppInfo);
                    }
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "removeInfo item size : " + duplicateList.size());
        if (!duplicateList.isEmpty()) {
            Iterator<AppInfo> it = duplicateList.iterator();
            while (it.hasNext()) {
                AppInfo duplicateInfo = it.next();
                if (!needToRemoveInfo.contains(duplicateInfo)) {
                    needToRemoveInfo.add(duplicateInfo);
                }
            }
        }
        return needToRemoveInfo;
    }

    /**
     * Like updateItemAndBind, but the write covers the location and attributes.
     */
    public void updateItemAndRefresh(ItemInfo2 dbItem) {
        if (updateInCollection(dbItem)) {
            this.findAppItem.updateItemLocationAndAttribute(dbItem);
        }
    }

    /**
     * Empties the model under the lock, for example before a reload. Shortcuts and screens have
     * their own stamps put back to 0 by hand before their lists are cleared. The key-to-id map,
     * updateResults, queuedItems, isItemInModel and both switches are kept.
     */
    public void clearAllCollections() {
        synchronized (collectionLock) {
            long ownerId = getOwnerId();
            this.itemCache.clearWithOwner(ownerId);
            this.addAllAppItem.clearWithOwner(ownerId);
            // Shortcut stamps are reset while the list still holds them. After clearWithOwner
            // there would be nothing to iterate.
            for (int i = 0; i < this.addFolder.size(); i++) {
                this.addFolder.get(i).upgradeToBaseData(0L, ownerId);
            }
            this.addFolder.clearWithOwner(ownerId);
            this.addToCollection.clearWithOwner(ownerId);
            this.addItemToCollection.clearWithOwner(ownerId);
            this.bindItem.clearWithOwner(ownerId);
            this.addScreen.clearWithOwner(ownerId);
            this.previewWidgets.clearWithOwner(ownerId);
            this.changeSwitchSetting.clearWithOwner(ownerId);
            this.checkWidgetCount.clearWithOwner(ownerId);
            // Folder presenters are detached and the folder array cleared here, between the widget
            // lists and the screens.
            removeFolderPresenters();
            for (int i = 0; i < this.hasWidgetOnDesktop.size(); i++) {
                ScreenInfo screen = this.hasWidgetOnDesktop.get(i);
                if (screen != null) {
                    screen.setSequence(0L, ownerId);
                }
            }
            this.hasWidgetOnDesktop.clearWithOwner(ownerId);
            this.hasWidgetForPackage.clearWithOwner(ownerId);
            this.desktopApps.clearWithOwner(ownerId);
            this.desktopShortcuts.clearWithOwner(ownerId);
            this.downloadItems.clearWithOwner(ownerId);
            this.hotseatItems.clearWithOwner(ownerId);
            findWidgetsByPackage.clearWithOwner(ownerId);
            this.componentItems.clearWithOwner(ownerId);
            this.clear.clearWithOwner(ownerId);
            this.allAppViewItems.clear();
            this.allAppBadgeItems.clear();
            this.allAppFolders.clear();
            this.extraItems.clear();
            // The widget count returns to 0 to match the now empty widget lists.
            this.unbindPackage = 0;
            this.findFolderShortcuts.clear();
        }
    }

    /**
     * Groups whose keys include the package and whose user matches. The model is not changed.
     */
    public ArrayList<ComponentGroupInfo> getNeedRemoveComponents(String packageName, UserHandleCompat user) {
        VersionedSparseArray<ComponentGroupInfo> componentItems = getComponentItems();
        ArrayList<ComponentGroupInfo> needToRemoveComponents = new ArrayList<>();
        int componentCount = componentItems.size();
        for (int i = 0; i < componentCount; i++) {
            ComponentGroupInfo componentGroupInfo = componentItems.valueAt(i);
            if (componentGroupInfo.containsKey(packageName) && user.equals(componentGroupInfo.getAttribute().getUser())) {
                Logger.d("Launcher.LauncherModel", "getNeedRemoveComponentInfos add componentTitle=" + componentGroupInfo.getTitle() + " compId=" + componentGroupInfo.getChildLimit());
                needToRemoveComponents.add(componentGroupInfo);
            }
        }
        return needToRemoveComponents;
    }

    /**
     * Applies the update now but defers the database write. refreshWidgetCells later writes the
     * items whose result was true.
     */
    public void recordUpdate(ItemInfo2 dbItem) {
        boolean result = updateInCollection(dbItem);
        this.updateResults.put(dbItem, Boolean.valueOf(result));
    }

    // A container of -1 matches every screen.
    public final void cleanupScreens(int container) {
        // Walks from the end. If delete takes the screen out of hasWidgetOnDesktop, the entries
        // still to be visited keep their indexes.
        for (int i = this.hasWidgetOnDesktop.size() - 1; i >= 0; i--) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(i);
            if (screen != null && (container == -1 || container == screen.getContainer())) {
                screen.delete(this.context);
            }
        }
    }

    /**
     * Works like getNeedRemoveAllAppItemInfos over addToCollection, with two differences.
     * Activities are resolved for the given user, and the repeated-entry pass runs only when
     * duplicates are not allowed.
     */
    public ArrayList<ItemInfo2> getDeleteIcons(String packageName, UserHandleCompat user) {
        VersionedList<AppInfo> appInfoList = getAppItems();
        int total = appInfoList.size();
        ArrayList<ItemInfo2> needToRemoveInfo = new ArrayList<>();
        ArrayList<AppInfo> sameInfoList = new ArrayList<>();
        ArrayList<AppInfo> duplicateList = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            AppInfo dbAppinfo = appInfoList.get(i);
            if (dbAppinfo != null && packageName.equals(dbAppinfo.getPackageName3()) && user.equals(dbAppinfo.getAttribute().getUser())) {
                ComponentName componentName = dbAppinfo.getComponent2();
                if (componentName != null) {
                    sameInfoList.add(dbAppinfo);
                    PackageManager pm = SystemServices.getPackageManager();
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    if ("com.android.camera/com.android.camera.packet.CameraPacketActivity".equals(dbAppinfo.getComponent2().flattenToString())) {
                        intent.setAction("vivo.intent.component.LAUNCHER");
                    } else {
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                    }
                    List<ResolveInfo> resolveInfoList = pm.queryIntentActivitiesAsUser(intent, 0, user.getUserHandle());
                    if (resolveInfoList == null || resolveInfoList.isEmpty()) {
                        Logger.d("Launcher.LauncherModel", "package dont exist:" + componentName + " user" + user);
                        if (!needToRemoveInfo.contains(dbAppinfo)) {
                            needToRemoveInfo.add(dbAppinfo);
                        }
                    }
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "same pkg info size : " + sameInfoList.size());
        if (!LauncherEnvironmentManager.getInstance().isAllowDuplicateApps() && !sameInfoList.isEmpty() && sameInfoList.size() >= 2) {
            for (int m = 0; m < sameInfoList.size() - 1; m++) {
                AppInfo mAppInfo = sameInfoList.get(m);
                for (int n = sameInfoList.size() - 1; n > m; n--) {
                    AppInfo nAppInfo = sameInfoList.get(n);
                    if (mAppInfo.getType() == nAppInfo.getType() && mAppInfo.getAttribute().getUser() != null && mAppInfo.getAttribute().getUser().equals(nAppInfo.getAttribute().getUser()) && mAppInfo.getComponent2() != null && mAppInfo.getComponent2().equals(nAppInfo.getComponent2())) {
                        duplicateList.add(mAppInfo);
                    }
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "removeInfo item size : " + duplicateList.size());
        if (!duplicateList.isEmpty()) {
            Iterator<AppInfo> it = duplicateList.iterator();
            while (it.hasNext()) {
                AppInfo duplicateInfo = it.next();
                if (!needToRemoveInfo.contains(duplicateInfo)) {
                    needToRemoveInfo.add(duplicateInfo);
                }
            }
        }
        Logger.d("Launcher.LauncherModel", "deleteIcons item size : " + needToRemoveInfo.size());
        return needToRemoveInfo;
    }

    /**
     * Returns the result of updateWidgetIconInDatabase, which is a database write, not a
     * membership test.
     */
    public boolean isBoundInCollection(ItemInfo2 item) {
        return this.findAppItem.updateWidgetIconInDatabase(item);
    }

    /**
     * Asks the database manager to delete the item's row asynchronously. The model lists are not
     * touched.
     */
    public void notifyItemDeleted(ItemInfo2 item) {
        this.findAppItem.deleteAppItemAsync(item);
    }

    /**
     * The copy is made before clearing, so the caller keeps the items even when delete is true.
     */
    public VersionedList<ItemInfo2> getPendingItemsCopy(boolean delete) {
        VersionedList<ItemInfo2> list = new VersionedList<>(this.extraItems);
        if (delete) {
            this.extraItems.clear();
        }
        return list;
    }

    /**
     * Wraps one screen in a list. A null screen gives false before the list is built.
     */
    public boolean updateWorkspaceScreen(ScreenInfo screen) {
        if (screen == null) {
            Logger.w("Launcher.LauncherModel", "502 updateWorkspaceScreen screen is null so return.");
            return false;
        }
        ArrayList<ScreenInfo> screens = new ArrayList<>();
        screens.add(screen);
        return updateWorkspaceScreens(screens);
    }

    /*
     * ItemInfo is the older item model (ShortcutInfo, ComponentInfo, FunctionAppInfo and
     * AllWidgetIconInfo build on it). The lists and tables of this model are kept for ItemInfo2
     * items only, so an ItemInfo is never filed here and never carries this model's owner stamp.
     * The calls below apply the same membership rule as their ItemInfo2 versions; for an item
     * that is not a member those versions stop with a log, and so do these.
     */

    /**
     * Membership means the item carries this model's owner stamp, as for ItemInfo2.
     */
    public boolean isInCollection(ItemInfo item) {
        if (item == null) {
            return false;
        }
        return item.isInCollection(getOwnerId());
    }

    /**
     * The collections hold ItemInfo2 items only, so the older item is not filed or stamped and
     * false is returned.
     */
    public boolean addItem(ItemInfo item) {
        Logger.w("Launcher.LauncherModel", "501 addItem: " + item + " is not an ItemInfo2, the model does not file it.");
        return false;
    }

    public boolean updateInCollection(ItemInfo item) {
        // Always false, because checkOldItemMember returns false on both of its paths.
        return checkOldItemMember("updateInCollection", item);
    }

    public void deleteFromCollection(ItemInfo item) {
        checkOldItemMember("deleteFromCollection", item);
    }

    public void deleteFromAttribute(ItemInfo item) {
        checkOldItemMember("deleteFromAttribute", item);
    }

    public void updateWidget(ItemInfo item) {
        checkOldItemMember("updateWidget", item);
    }

    public void updateAttributeInDb(ItemInfo item) {
        checkOldItemMember("updateAttributeInDb", item);
    }

    public void updateAllApp(ItemInfo item) {
        checkOldItemMember("updateAllApp", item);
    }

    public void updateLocationInDb(ItemInfo item) {
        checkOldItemMember("updateLocationInDb", item);
    }

    /**
     * The membership check shared by the ItemInfo calls. A member would have to have been filed
     * by this model, which never files an ItemInfo, so the call is logged and refused.
     */
    private boolean checkOldItemMember(String action, ItemInfo item) {
        if (!isInCollection(item)) {
            Logger.w("Launcher.LauncherModel", "502 " + action + " item: " + item + " is not in the collection so return.");
            return false;
        }
        Logger.w("Launcher.LauncherModel", "502 " + action + " item: " + item + " carries the owner stamp but the model keeps ItemInfo2 items only.");
        return false;
    }

    /**
     * The row is deleted from the database only when the model removal succeeded, so an unstamped
     * item is never deleted from storage here.
     */
    public void deleteItemFromCollection(ItemInfo2 dbItem) {
        Logger.d("Launcher.LauncherModel", "deleteItemFromCollection item : " + dbItem);
        boolean removeSucceed = removeFromCollection(dbItem);
        Logger.d("Launcher.LauncherModel", "deleteItemFromCollection removeSucceed : " + removeSucceed);
        if (removeSucceed) {
            this.findAppItem.deleteItemFromDatabase(dbItem);
        }
    }

    public VersionedList<ItemInfo2> getPendingAppItems() {
        return this.clear;
    }

    /**
     * Writes the order of the stamped screens that have ids. The caller's list is copied first, so
     * filtering never changes it. For ids 4, -1 and 7, where 7 is unstamped, only [4] is written
     * and true is returned. If no screen remains, false is returned and nothing is written.
     */
    public boolean updateWorkspaceScreens(ArrayList<ScreenInfo> screens) {
        Logger.d("Launcher.LauncherModel", "updateWorkspaceScreen");
        if (screens == null) {
            Logger.w("Launcher.LauncherModel", "502 updateWorkspaceScreen screens is null so return.");
            return false;
        }
        long ownerId = getOwnerId();
        ArrayList<ScreenInfo> updatedScreens = new ArrayList<>(screens);
        Iterator<ScreenInfo> it = updatedScreens.iterator();
        while (it.hasNext()) {
            ScreenInfo screen = it.next();
            if (screen.getScreenId() < 0L) {
                Logger.w("Launcher.LauncherModel", "502 updateWorkspaceScreen screen [" + screen.getScreenId() + "," + screen.getRank() + "] is illegal.");
                it.remove();
            } else if (!screen.isSequence(ownerId)) {
                Logger.w("Launcher.LauncherModel", "502 updateWorkspaceScreen screen [" + screen.getScreenId() + "," + screen.getRank() + "] is not in the collection so delete it.");
                it.remove();
            } else if (Logger.DEBUG) {
                Logger.d("Launcher.LauncherModel", "502 updateWorkspaceScreen screen  [" + screen.getScreenId() + "," + screen.getRank() + "].");
            }
        }
        if (updatedScreens.size() > 0) {
            this.findAppItem.updateWorkspaceScreenOrder(updatedScreens);
            return true;
        }
        return false;
    }

    /**
     * Passes the item and table name to the database manager. No in-memory list changes.
     */
    public void deleteItemFromTable(ItemInfo2 item, String tableName) {
        this.findAppItem.deleteItemFromTable(item, tableName);
    }

    /**
     * Unlike findScreenByRank, screens of every container are considered, and the first match in
     * list order wins.
     */
    public ScreenInfo findScreenByRankOnly(int rank) {
        for (int j = 0; j < this.hasWidgetOnDesktop.size(); j++) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(j);
            if (screen.getRank() == rank) {
                return screen;
            }
        }
        return null;
    }

    /**
     * Scans from the end and removes only the first match found, then deletes that entry's stored
     * row. A second copy of the same type, component and user stays.
     */
    public void deleteItemsFromAllApps(ItemInfo2 deleteItem) {
        if (deleteItem == null) {
            return;
        }
        Logger.d("Launcher.LauncherModel", "deleteItemsFromAllAppViewItems:" + deleteItem.getTitle());
        int deleteUninstallItemType = deleteItem.getAttribute().getItemType();
        Logger.d("Launcher.LauncherModel", "deleteItemsFromAllAppViewItems: itemType = " + deleteUninstallItemType);
        Logger.d("Launcher.LauncherModel", "deleteItemsFromAllAppViewItems: packageName = " + deleteItem.getPackageName3());
        for (int i = this.allAppViewItems.size() - 1; i >= 0; i--) {
            AppInfo dbAppinfo = this.allAppViewItems.get(i);
            if (dbAppinfo != null && dbAppinfo.getComponent2() != null && dbAppinfo.getAttribute().getUser() != null && dbAppinfo.getComponent2().equals(deleteItem.getComponent2()) && dbAppinfo.getType() == deleteUninstallItemType && dbAppinfo.getAttribute().getUser().equals(deleteItem.getAttribute().getUser())) {
                this.allAppViewItems.removeAt(i);
                dbAppinfo.deleteItem(this.context);
                break;
            }
        }
    }

    /**
     * A null item gives -999. Otherwise the result comes from getScreenPosition, called with the
     * screen id cast to int and the item's order index as the container argument.
     */
    public int getItemPosition(ItemInfo2 item) {
        if (item == null) {
            return -999;
        }
        return getScreenPosition((int) item.getScreenId(), item.getOrderIndex());
    }

    /**
     * The database screen is deleted only when the model removal succeeded.
     */
    public void deleteWorkspaceScreen(ScreenInfo screen) {
        if (removeScreenFromCollection(screen)) {
            this.findAppItem.deleteWorkspaceScreen(screen);
        }
    }

    /**
     * Returns the screen's index among the screens of one container, sorted by rank. For container
     * -100 with screen 5 at rank 2, screen 3 at rank 0 and screen 9 at rank 1, the order is 3, 9,
     * 5, so screen 5 gives 2. Container -999, or an absent screen, gives -1.
     */
    public int getScreenPosition(int screenId, long containerId) {
        ArrayList<ScreenInfo> screens = new ArrayList<>();
        if (containerId == -999L) {
            return -1;
        }
        for (int j = 0; j < this.hasWidgetOnDesktop.size(); j++) {
            ScreenInfo screen = this.hasWidgetOnDesktop.get(j);
            if (screen.getContainer() == containerId) {
                screens.add(screen);
            }
        }
        Collections.sort(screens, (first, second) -> compareScreenOrder(first, second));
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ names the callers use
    // The rest of the launcher asks the model under these names; each is the member above.

    public FolderInfo findFolderById(long id) {
        // Same linear search as getFolderById.
        return getFolderById(id);
    }

    public ArrayList<FolderInfo> getFolderList() {
        return getFolderMapList();
    }

    /**
     * Files the folder and writes it only on success.
     */
    public boolean addFolder(FolderInfo folderInfo) {
        return addFolderInfo(folderInfo);
    }

    public boolean addItemToCollection(ItemInfo2 item) {
        return addItemToCollectionInternal(item);
    }

    /**
     * Removes from the model only. Unlike deleteItemFromCollection, no database row is deleted.
     */
    public boolean removeItem(ItemInfo2 item) {
        return removeFromCollection(item);
    }

    /**
     * Empties every collection through clearModel.
     */
    public void clear() {
        clearModel();
    }

    public boolean hasWidgetForPackage(String packageName) {
        return hasWidgetForPackageName(packageName);
    }

    public boolean hasWidgetOnDesktop(ComponentName widgetComponent) {
        return hasWidgetForComponent(widgetComponent);
    }

    /**
     * Returns type 30 folder contents with the component.
     */
    public ArrayList<ItemInfo2> findFolderShortcuts(ComponentName componentName) {
        return findFolderShortcutItems(componentName);
    }

    /**
     * Searches the container -101 list only.
     */
    public ArrayList<ItemInfo2> findLauncherItems(ComponentName componentName) {
        return findLauncherItemsFor(componentName);
    }

    /**
     * The component's apps on the workspace pages, as an uninstall collects them.
     */
    public ArrayList<ItemInfo2> collectionLock(ComponentName componentName) {
        return findWidgetItemsByComponent(componentName);
    }

    public ArrayList<ComponentGroupInfo> findComponentInfos(ComponentName componentName) {
        return findComponentGroups(componentName);
    }

    /**
     * The first type 30 entry of the package, with no class excluded.
     */
    public AppInfo findMainActivityItem(String packageName) {
        return findMainAppItem(packageName);
    }

    /**
     * Exact package, class and type match in allAppViewItems. A null class matches only the class
     * " ".
     */
    public AppInfo findMainActivityItem(String packageName, String className, int type) {
        return findShortcutInfo(packageName, className, type);
    }

    public AppInfo findAppItem(ComponentName componentName, UserHandleCompat user) {
        return findAppInfo(componentName, user);
    }

    /**
     * Same Settings write and field update as changeDeformAndInteractSwitch, including the block
     * on uninstallable systems.
     */
    public void changeSwitchSetting(String keyName, int linkType) {
        changeDeformAndInteractSwitch(keyName, linkType);
    }

    /**
     * Returns the container -101 list, the same object as getHotseatItems.
     */
    public VersionedList<ItemInfo2> getUndefineItems() {
        return getUnknownItems();
    }

    public VersionedList<ItemInfo2> getWorkspaceItems() {
        return getWorkspaceItemList();
    }

    /**
     * Returns SuggestWidgetsModel's shortcuts, not a model collection.
     */
    public VersionedList<ItemInfo2> getSearchableItems() {
        return getAllItems();
    }

    /**
     * The first item of the package among the model's items, matched on its component's package;
     * null when the package has none.
     */
    public ItemInfo2 findSystemPackageItem(String packageName) {
        if (packageName == null) {
            return null;
        }
        // Searches only the unstamped isItemInModel list, in list order.
        for (ItemInfo2 item : getItemsList()) {
            if (item == null) {
                continue;
            }
            ComponentName component = item.getComponentName();
            if (component != null && packageName.equals(component.getPackageName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item whose component, in short form, equals the identifier and which belongs to the
     * user; null when there is none.
     */
    public ItemInfo2 findItem(String identifier, UserHandleCompat user) {
        if (identifier == null) {
            return null;
        }
        for (ItemInfo2 item : getItemsList()) {
            if (item == null) {
                continue;
            }
            ComponentName component = item.getComponentName();
            // A null user skips the user test, so the first item with the component matches for
            // any user. flattenToShortString writes a class inside its own package in short form,
            // for example "com.example/.Main".
            if (component != null && identifier.equals(component.flattenToShortString())
                    && (user == null || user.equals(item.getUserHandle()))) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<ItemInfo2> getItems() {
        return getItemsList();
    }

    /**
     * Returns the live all-apps list.
     */
    public VersionedList<AppInfo> getAllApps() {
        return getAllAppItems();
    }

    public VersionedList<LauncherAppWidgetInfo> getWidgetItems() {
        return getWidgetsList();
    }

    /**
     * The attribute's component and user must match an entry of addToCollection.
     */
    public boolean isItemInModel(ItemAttribute itemAttribute) {
        return checkItemInModel(itemAttribute);
    }

    /**
     * Same duplicate test and copy-on-stored-id rule as addAllAppItemInfo.
     */
    public void addAllAppItem(AppInfo appInfo) {
        addAllAppItemInfo(appInfo);
    }

    /**
     * Same installed check as checkPackageInstall: a package counts as installed when
     * getPackageInfo finds it.
     */
    public boolean isPaiInstalled(String packageName) {
        return checkPackageInstall(packageName);
    }

    /**
     * Returns the live concurrent user map, which clearAllCollections empties.
     */
    public ConcurrentHashMap<Long, UserHandleCompat> getUserCache() {
        return getUserHandles();
    }
}
