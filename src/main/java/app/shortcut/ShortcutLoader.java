/*
 * Wraps the platform LauncherApps shortcut API for the launcher: it queries, pins, unpins, starts
 * and draws pinned, dynamic and manifest shortcuts, and turns them into launcher item records. A
 * lazily created singleton owns one LauncherApps handle. It records in lastCallSucceeded whether
 * the latest call through that handle worked, and containsShortcut reads this flag to tell an
 * empty result from a failed query. recoverShortcuts runs on the data worker thread: it gathers
 * shortcut keys from the stored tables of the other desktops and from the in-memory model, unpins
 * pinned shortcuts that are used nowhere, and sends those missing from the current desktop to
 * bindLostShortcuts. When a shortcut fails to start, the failure is reported and a toast is built
 * off the main thread, then shown on the launcher's handler.
 */
package app.shortcut;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import app.launcher.base.ResponsibilityChainManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import ffpm.FfpmStartActivityCollector;
import compat.reflection.UserUtils;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.deform.DoubleDesktopManager;
import app.uninstall2.AppExecutors;
import launcher.ffpm.FFPMCollectManager;
import app.launcher.debug.DataItem;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import app.grid.FailureReporter;
import sysutil.SystemServices;
import app.workspace.table.DbTable;
import app.workspace.table.LocationTable2;
import app.workspace.table.TableManager;
import libcore.io.IoUtils;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 快捷方式加载类
 */
public final class ShortcutLoader {
    private static final String TAG = "DeepShortcutManager";

    /**
     * Written once under instanceLock and read without the lock in getInstance; volatile makes
     * sure a thread that sees a non-null value also sees a fully constructed object.
     */
    public static volatile ShortcutLoader instance;
    public Context context;
    public static final Object instanceLock = new Object();

    public ShortcutLoader(Context context) {
        this.context = context;
    }

    /**
     * Gets instance.
     */
    public static ShortcutLoader getInstance(Context context) {
        // Double-checked locking: the outer check avoids taking the lock on every call, and the
        // inner check stops two threads that both saw null from building two loaders.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    // The application context is stored instead of the caller's, so the
                    // process-wide singleton never keeps a single activity or view context alive.
                    instance = new ShortcutLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Fetched once when the loader is constructed and shared by every query, pin, unpin, icon and
     * start call below; recoverShortcuts asks the application for its own handle instead.
     */
    public final LauncherApps launcherApps = SystemServices.getLauncherApps();

    // Whether the most recent call to LauncherApps shortcut APIs was successful.
    public boolean lastCallSucceeded;

    /**
     * Callers pass keys mapped to null for shortcuts that could not be resolved; only the non-null
     * entries are bound, so an all-null map sends nothing.
     */
    public final void bindLostShortcuts(HashMap<ShortcutKey,
            ShortcutItemInfo> lostShortcutInfos) {
        VersionedList<ItemInfo2> losedInfoList = new VersionedList<>();
        for (ShortcutKey shortcutKey : lostShortcutInfos.keySet()) {
            if (lostShortcutInfos.get(shortcutKey) != null) {
                losedInfoList.add(lostShortcutInfos.get(shortcutKey));
            }
        }
        Logger.debug(TAG, "bindLosedShortcuts: size= " + losedInfoList.size());

        // The message goes through the responsibility chain only when at least one item survived,
        // so an empty recovery produces no broadcast.
        if (!losedInfoList.isEmpty()) {
            WidgetMessage widgetMessage = new WidgetMessage(
                    2, LauncherMessage.Target.ALL);
            widgetMessage.setItems(null, losedInfoList, false);
            widgetMessage.setSource("bindLosedShortcuts");
            ResponsibilityChainManager.getInstance().sendRequest(widgetMessage);
        }
    }

    /**
     * 判断传入的ShortcutItemInfo是否存在
     *
     *
     * @param item 判断的ShortcutItemInfo
     *
     * @return whether the shortcut is still pinned, or true if the query failed
     */
    public boolean containsShortcut(ShortcutItemInfo item, UserHandle userHandle) {
        // A begin/end trace pair wraps the query, so every return path below closes the trace
        // before it leaves.
        TraceHelper.INSTANCE.beginTraceWithResult("containsId");
        // Only pinned shortcuts are asked for, so a shortcut that still exists but is no longer
        // pinned counts as missing.
        List<ShortcutInfoCompat> list = queryPackageShortcuts(item.getPackageName(), userHandle);
        Logger.debug(TAG, "ShortcutInfoCompat list size= " + list.size());
        // queryShortcuts returns an empty list both when the package has no pinned shortcuts and
        // when the call threw, and only lastCallSucceeded tells the two apart; an empty list from
        // a successful call means the item is gone.
        if (list.isEmpty() && lastCallSucceeded) {
            // Although "list" is empty, lastCallSucceeded shows the result will be the updated one.
            TraceHelper.INSTANCE.endTraceInstance();
            return false;
        }
        Logger.warn(TAG, item + " mWasLastCallSuccess= " + lastCallSucceeded);
        // For example, a SecurityException during the query leaves the list empty and the flag
        // false, and the item is then reported as present so that it is not removed on a transient
        // failure.
        if (!lastCallSucceeded) {
            // We can't trust an empty list of shortcut IDs in this case.
            TraceHelper.INSTANCE.endTraceInstance();
            return true;
        }

        // Ids are compared as strings against the item's stored shortcut id; a match anywhere in
        // the package's pinned list counts as present.
        if (!getShortcutIds(list).contains(item.getShortcutId())) {
            Logger.debug(TAG, "shortcut not pinned: " + item);
            TraceHelper.INSTANCE.endTraceInstance();
            return false;
        }
        TraceHelper.INSTANCE.endTraceInstance();
        return true;
    }

    /**
     * Converts an android.content.pm.ShortcutInfo to a ShortcutItemInfo
     * that is not placed in any container.
     *
     * @param shortcutInfo An android.content.pm.ShortcutInfo.
     *
     * @return The converted ShortcutItemInfo.
     */
    public ShortcutItemInfo toItemInfo(ShortcutInfo shortcutInfo) {
        // The result carries no position; only the user, type, intent, title and component are
        // filled in, and the container is set to -100.
        ShortcutItemInfo itemInfo = new ShortcutItemInfo();
        ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat(shortcutInfo);
        ItemAttribute shortcutItemAttribute = itemInfo.getAttribute();

        // Every converted item records the shortcut's own user, so clone-user shortcuts keep the
        // clone user's handle in their attribute.
        shortcutItemAttribute.setUser(UserHandleCompat.fromUserHandle(shortcutInfoCompat.getUserHandle()));
        // Item type 41 marks a shortcut of the clone user, 40 a normal one.
        if (CloneAppManager.getInstance().getCloneUserHandle() != null
                && CloneAppManager.getInstance().getCloneUserHandle().getUserHandle() != null
                && shortcutInfoCompat.getUserHandle().equals(CloneAppManager.getInstance().getCloneUserHandle().getUserHandle())) {
            // All three checks must pass, so when no clone user exists every shortcut falls to
            // type 40; queryModelShortcutKeys and queryTableShortcutKeys both read back exactly
            // these two types.
            shortcutItemAttribute.setItemType(41);
        } else {
            shortcutItemAttribute.setItemType(40);
        }

        // The component stored below comes from this intent, so title, intent and component all
        // describe the same shortcut.
        Intent mainIntent = shortcutInfoCompat.createDeepShortcutIntent();
        shortcutItemAttribute.setIntent(mainIntent);
        CharSequence ttlCharSequence = shortcutInfoCompat.getShortLabel();
        // The short label is used unless it is null or empty; for example, a shortcut with short
        // label "" and long label "Compose" gets the title "Compose".
        shortcutItemAttribute.setTitle(TextUtils.isEmpty(ttlCharSequence)
                ? shortcutInfoCompat.getLongLabel() : ttlCharSequence);
        shortcutItemAttribute.setComponentName(mainIntent.getComponent());

        itemInfo.setContainer(-100L);

        return itemInfo;
    }

    /**
     * Keeps the order of the input and keeps duplicates; the returned ArrayList is mutable, which
     * pinShortcut and unpinShortcut rely on when they add or remove an id.
     */
    public final List<String> getShortcutIds(List<ShortcutInfoCompat> shortcutInfoCompats) {
        List<String> list = new ArrayList<>(shortcutInfoCompats.size());
        for (ShortcutInfoCompat shortcutInfoCompat : shortcutInfoCompats) {
            list.add(shortcutInfoCompat.getId());
        }
        return list;
    }

    /**
     * Collects the shortcut keys stored in every listed workspace table except the one the current
     * desktop uses, so the set describes the other desktops only.
     */
    public final HashSet<ShortcutKey> getAllExistShortcutKeys() {
        ArrayList<String> arrayList = new ArrayList<>();
        HashSet<ShortcutKey> result = new HashSet<>();
        // The order of these five entries matters: positions 0 to 2 are the tables picked for
        // desktop index 0 and positions 3 and 4 those for desktop index 1, and the removal below
        // picks its entry by position.
        arrayList.add(TableManager.findWorkspaceTable(0, 0).getTableName());
        arrayList.add(TableManager.findWorkspaceTable(1, 0).getTableName());
        arrayList.add(TableManager.findWorkspaceTable(2, 2).getTableName());
        arrayList.add(TableManager.findWorkspaceTable(0, 1).getTableName());
        arrayList.add(TableManager.findWorkspaceTable(1, 1).getTableName());
        // Drop the table of the current desktop so that only the other desktops are queried.
        int currentDeskIndex = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        int currentTableIndex = LauncherEnvironmentManager.getInstance().getWorkspaceTableIndex();
        // For desktop 1 the table index is shifted past the first three entries; for example,
        // table index 1 on desktop 1 removes position 4, which is the table for (1, 1), while
        // table index 2 on desktop 0 removes position 2, which is (2, 2).
        if (currentDeskIndex == 1) {
            currentTableIndex += 3;
            // remove(int) removes by position, not by name, and throws IndexOutOfBoundsException
            // when the shifted index is 5 or more.
            arrayList.remove(currentTableIndex);
            Logger.debug(TAG, "getAllExistShortcutKey: removing explore table");
        } else {
            arrayList.remove(currentTableIndex);
            Logger.debug(TAG, "getAllExistShortcutKey: removing default table "
                    + currentTableIndex);
        }
        // A key that appears in several tables is kept once because the result is a HashSet.
        for (String tableName : arrayList) {
            result.addAll(queryTableShortcutKeys(tableName));
        }
        return result;
    }

    /**
     * Gets shortcut icon.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public Drawable getShortcutIcon(ShortcutInfoCompat shortcutInfo, int iconDpi) {
        // The caller gets null whenever the platform call throws, and lastCallSucceeded is cleared
        // so later checks see that failure.
        try {
            Drawable shortcutIconDrawable = launcherApps
                .getShortcutIconDrawable(shortcutInfo.getShortcutInfo(), iconDpi);
            lastCallSucceeded = true;
            return shortcutIconDrawable;
        } catch (SecurityException | IllegalStateException e) {
            Logger.errorWithThrowable(TAG, "Failed to get shortcut icon", e);
        }

        lastCallSucceeded = false;
        return null;
    }

    /**
     * Finds the pinned shortcut with the given id in the given package.
     */
    public ShortcutInfoCompat findShortcut(String packageName, String shortcutId) {
        // A null or empty package name or id returns null at once, without calling LauncherApps.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(shortcutId)) {
            return null;
        }
        // Only the current user's pinned shortcuts are searched, so a clone-user shortcut with the
        // same package and id is never found here.
        List<ShortcutInfoCompat> list = queryPackageShortcuts(packageName,
                UserHandleCompat.getMyUser().getUserHandle());
        for (ShortcutInfoCompat shortcutInfo2 : list) {
            // Matches on the id of the wrapped platform ShortcutInfo; entries with no wrapped info
            // are skipped instead of throwing.
            if (shortcutInfo2 != null && shortcutInfo2.getShortcutInfo() != null
                    && shortcutInfo2.getShortcutInfo().getId().equals(shortcutId)) {
                return shortcutInfo2;
            }
        }
        return null;
    }

    /**
     * Adds the given shortcut to the pinned shortcuts of its package.
     *
     *
     * @param key The ShortcutKey to be added to pinned shortcut.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void pinShortcut(ShortcutKey key) {
        // On devices without pin support the call does nothing, and lastCallSucceeded keeps its
        // earlier value.
        if (!LauncherUtilities.FeatureSupport.isShortcutPinSupported()) {
            return;
        }
        // The key stores the shortcut id in its class-name slot, so getClassName returns the id to
        // pin.
        String packageName = key.componentName.getPackageName();
        String id = key.getClassName();
        UserHandle user = key.user.getUserHandle();

        // LauncherApps.pinShortcuts replaces the package's whole pinned set instead of adding to
        // it, so the current pinned ids are read first and the new one is appended; for example,
        // pinned [a, b] plus c is sent as [a, b, c].
        List<String> ids = getShortcutIds(queryPackageShortcuts(packageName, user));
        ids.add(id);
        try {
            launcherApps.pinShortcuts(packageName, ids, user);
            lastCallSucceeded = true;
        } catch (SecurityException | IllegalStateException e) {
            lastCallSucceeded = false;
            Logger.warnWithThrowable(TAG, "Failed to pin shortcut", e);
            // Only failures are reported to the collector, with event code 5, the package, the id
            // and the key's user.
            FFPMCollectManager.getInstance().reportUserEvent(5, packageName, id, "", key.user);
        }
    }

    /**
     * Runs a query against LauncherApps's ShortcutQuery API.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public final List<ShortcutInfoCompat> queryShortcuts(int flag, String packageName,
            ComponentName componentName, List<String> shortcutIds,
            UserHandle userHandle) {
        // Both stay null unless the platform call returns a list, which decides between the
        // empty-list return and the converted list below.
        List<ShortcutInfo> shortcutInfos = null;
        List<ShortcutInfoCompat> shortcutInfoCompats = null;

        LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
        shortcutQuery.setQueryFlags(flag);
        // With no package name the query is not narrowed at all, and the activity and id filters
        // are skipped as well; when a package is given, a null activity or id list leaves that
        // filter off.
        if (packageName != null) {
            shortcutQuery.setPackage(packageName);
            shortcutQuery.setActivity(componentName);
            shortcutQuery.setShortcutIds(shortcutIds);
        }

        try {
            // A SecurityException or IllegalStateException leaves shortcutInfos null, and the
            // method then returns an empty list, the same as a package with no matching shortcuts;
            // lastCallSucceeded is the only sign of the difference.
            shortcutInfos = launcherApps.getShortcuts(shortcutQuery, userHandle);
            lastCallSucceeded = true;
        } catch (SecurityException | IllegalStateException e) {
            Logger.errorWithThrowable(TAG, "Failed to query for shortcuts", e);
            lastCallSucceeded = false;
        }
        if (shortcutInfos == null) {
            // The empty list returned here is immutable, so callers must not add to it;
            // getShortcutIds copies into a new list before pin and unpin change it.
            return Collections.emptyList();
        }

        // Each platform ShortcutInfo is wrapped one to one and in the order returned.
        shortcutInfoCompats = new ArrayList<>(shortcutInfos.size());
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat(shortcutInfo);
            shortcutInfoCompats.add(shortcutInfoCompat);
        }
        return shortcutInfoCompats;
    }

    /**
     * Returns the shortcuts of the given package and user that are tagged
     * {@link LauncherApps.ShortcutQuery#FLAG_MATCH_PINNED}.
     */
    public List<ShortcutInfoCompat> queryPackageShortcuts(String packageName, UserHandle userHandle) {
        // Only pinned shortcuts of the package are matched, with no activity or id filter.
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, packageName,
        null, null, userHandle);
    }

    /**
     * Queries for the shortcuts of the given activity tagged with
     * {@link LauncherApps.ShortcutQuery#FLAG_MATCH_DYNAMIC} or
     * {@link LauncherApps.ShortcutQuery#FLAG_MATCH_MANIFEST}.
     *
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public List<ShortcutInfoCompat> queryActivityShortcuts(ComponentName componentName,
            UserHandle userHandle) {
        // Dynamic and manifest shortcuts are combined with a bitwise OR, and the query is narrowed
        // to the given activity inside its package.
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST, componentName.getPackageName(),
        componentName, null, userHandle);
    }

    /**
     * Queries for the dynamic and manifest shortcuts of the given package and user.
     */
    public List<ShortcutInfoCompat> queryAllPackageShortcuts(String packageName, UserHandle userHandle) {
        // Unlike queryActivityShortcuts, no activity is given, so dynamic and manifest shortcuts
        // of every activity in the package are returned.
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST, packageName,
                null, null, userHandle);
    }

    /**
     * Builds keys from the in-memory model's item list, so unlike getAllExistShortcutKeys it
     * reflects what is currently loaded rather than what is stored in the tables.
     */
    public final HashSet<ShortcutKey> queryModelShortcutKeys() {
        Logger.debug(TAG, "queryShortcutFromModel");
        HashSet<ShortcutKey> result = new HashSet<>();
        LauncherModel mModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        List<ItemInfo2> infos = mModel.getAllAppItemList();
        for (ItemInfo2 item : infos) {
            // Both the class check and the type check must hold; only the normal (40) and clone
            // (41) shortcut types set by toItemInfo are collected.
            if (item instanceof ShortcutItemInfo) {
                // check CLONE
                if (item.getItemType() == 40
                        || item.getItemType() == 41) {
                    ShortcutKey itemKey = ShortcutKey.fromItem((ShortcutItemInfo) item);
                    result.add(itemKey);
                }
            }
        }
        return result;
    }

    /**
     * Reads the stored shortcut rows of one table by name; a name that resolves to anything other
     * than a LocationTable2 gives an empty set.
     */
    public final HashSet<ShortcutKey> queryTableShortcutKeys(String tableName) {
        Logger.debug(TAG, "queryShortcutFromTable: tableName = " + tableName);
        HashSet<ShortcutKey> result = new HashSet<>();
        DbTable table = TableManager.findTableByName(tableName);
        if (table instanceof LocationTable2) {
            Uri locationUri = table.getUri();

            ContentResolver cr = LauncherApplication.getInstance().getContentResolver();

            ArrayList<DataItem> dataItems = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The two placeholders are bound to item types 40 and 41, so only normal and clone
                // shortcut rows come back from the provider.
                String selection = "itemType in (?,?)";
                String[] selectionArray = new String[]{String.valueOf(40),
                        String.valueOf(41)};

                cursor = cr.query(locationUri, null, selection, selectionArray, null);
                // A null cursor from the provider simply ends the loop; rows that
                // readLocationValues rejects are left out.
                while (null != cursor && cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    DataItem dataItem = new DataItem();
                    if (dataItem.readLocationValues(contentValues)) {
                        dataItems.add(dataItem);
                    }
                }

                if (!dataItems.isEmpty()) {
                    for (DataItem dataItem : dataItems) {
                        // Rows without a stored intent string cannot form a key and are skipped.
                        if (dataItem == null || dataItem.getIntent() == null) {
                            continue;
                        }
                        int userId = dataItem.getProfileId();
                        // A malformed intent string throws URISyntaxException, which ends the
                        // whole loop in the catch below, so keys added before that row are still
                        // returned and later rows are lost.
                        Intent intent = Intent.parseUri(dataItem.getIntent(), 0);
                        // Clone rows take the clone user's id in place of the stored profile id,
                        // so their keys match the user handle of clone-user pinned shortcuts.
                        if (dataItem.getItemType() == 41) {
                            userId = CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance());
                        }
                        UserHandle userHandle = UserUtils.userHandleOf(userId);
                        if (intent != null) {
                            result.add(ShortcutKey.fromIntent(intent, userHandle));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, " getDBItemList," + "there has an " + "Exception:", e);
            } finally {
                // The cursor is closed on every path, including a failed or interrupted read.
                IoUtils.closeQuietly(cursor);
            }
        }
        return result;
    }

    /**
     * Unpin shortcut.
     *
     * @param showTip Determine whether to show toast.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void unpinShortcut(ShortcutKey key, boolean showTip) {
        // The Throwable is passed only so the log records the caller's stack; nothing is thrown.
        Logger.debugWithThrowable(TAG, "unpinShortcut key= " + key, new Throwable());
        if (!LauncherUtilities.FeatureSupport.isShortcutPinSupported()) {
            return;
        }

        String packageName = key.componentName.getPackageName();
        String id = key.getClassName();
        UserHandle user = key.user.getUserHandle();

        // Because pinShortcuts replaces the whole set, unpinning means re-sending the current
        // pinned ids without this one; for example, pinned [a, b, c] minus b is sent as [a, c],
        // and an id that is not pinned leaves the set unchanged.
        List<String> ids = getShortcutIds(queryPackageShortcuts(packageName, user));
        ids.remove(id);
        try {
            launcherApps.pinShortcuts(packageName, ids, user);
            lastCallSucceeded = true;
            // The toast only appears after the platform call succeeded and only when the caller
            // asked for it; recoverShortcuts passes false.
            if (showTip) {
                Toast.makeText(context, context.getResources().getString(
                        R.string.shortcut_unpinned), Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException | IllegalStateException e) {
            lastCallSucceeded = false;
            Logger.warnWithThrowable(TAG, "Failed to unpin shortcut", e);
        }
    }

    /**
     * Recovers shortcuts: keys that exist on other desktops but not on the current one are collected,
     * pinned shortcuts that exist on no desktop are unpinned, and the remaining pinned shortcuts
     * matching the collected keys are bound to the current desktop.
     */
    public void recoverShortcuts() {
        // Everything below runs on the data worker thread, so the LauncherApps queries and the
        // content-provider reads in the helpers stay off the calling thread.
        Runnable recoverTask = new Runnable() {
            @Override
            public void run() {
                List<ShortcutInfo> pinnedShortcuts = null;
                List<ShortcutInfo> pinnedShortcutsClone = null;
                try {
                    // A handle is fetched from the application here instead of using the
                    // launcherApps field; a null handle ends recovery with nothing done.
                    LauncherApps launcherApps = LauncherApplication.getInstance()
                            .getSystemService(LauncherApps.class);
                    if (launcherApps == null) {
                        Logger.debug(TAG, "recoverShortcut: launcherApps is null");
                        return;
                    }
                    try {
                        // Pinned shortcuts of the current user are queried first; when this
                        // succeeds and the clone query below throws, recovery goes on with the
                        // current user's list alone.
                        pinnedShortcuts = launcherApps.getShortcuts(
                                new LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED),
                                UserHandleCompat.getMyUser().getUserHandle());

                        // Pinned shortcuts of the clone user
                        if (CloneAppManager.getInstance().getCloneUserHandle() != null
                                && CloneAppManager.getInstance().getCloneUserHandle().getUserHandle() != null) {
                            pinnedShortcutsClone = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery()
                                            .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED),
                                    CloneAppManager.getInstance().getCloneUserHandle().getUserHandle());
                        }
                    } catch (SecurityException | IllegalStateException e) {
                        Logger.errorWithThrowable(TAG, "recoverShortcut: Failed to query for shortcuts", e);
                        pinnedShortcutsClone = null;
                    }
                    // A null list here means the first query failed, and recovery stops before any
                    // shortcut is unpinned.
                    if (pinnedShortcuts == null) {
                        Logger.debug(TAG, "recoverShortcut: pinnedShortcuts is null");
                        return;
                    }
                    // The two key sets come from different sources: the stored tables of the other
                    // desktops, and the model loaded for the current desktop.
                    HashSet<ShortcutKey> otherDeskShortcuts = getAllExistShortcutKeys();
                    HashSet<ShortcutKey> currentDeskShortcuts = queryModelShortcutKeys();
                    Logger.debug(TAG, "pinnedShortcuts size= " + pinnedShortcuts.size()
                            + "; currentDeskShortcut size= " + currentDeskShortcuts.size()
                            + "; otherDeskShortcut size= " + otherDeskShortcuts.size());
                    HashMap<ShortcutKey, ShortcutItemInfo> otherPinnedShortcuts = new HashMap<>();
                    HashMap<ShortcutKey, ShortcutInfo> currentPinnedShortcuts = new HashMap<>();
                    // Keys placed on another desktop but missing from the current one become
                    // candidates for recovery; each starts with a null value until a pinned
                    // shortcut is found for it below.
                    for (ShortcutKey shortcutKey : otherDeskShortcuts) {
                        if (!currentDeskShortcuts.contains(shortcutKey)) {
                            otherPinnedShortcuts.put(shortcutKey, null);
                        }
                    }
                    for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
                        if (shortcutInfo != null) {
                            ShortcutKey shortcutKey = new ShortcutKey(shortcutInfo.getPackage(),
                                    UserHandleCompat.fromUserHandle(shortcutInfo.getUserHandle()),
                                    shortcutInfo.getId());
                            // A pinned shortcut that is on neither desktop is unpinned; every
                            // other pinned shortcut is kept by key so that candidates can be
                            // matched to it.
                            if (!otherDeskShortcuts.contains(shortcutKey)
                                    && !currentDeskShortcuts.contains(shortcutKey)) {
                                // 如果都不存在,应该unpin
                                Logger.debug(TAG, "unpinUnusedShortcut: unpin pkg = " + shortcutInfo.getPackage()
                                        + ",shortcutId = " + shortcutInfo.getId());
                                // Each unpin call overwrites lastCallSucceeded, so the flag
                                // reflects only the last unpin when the loop ends.
                                unpinShortcut(shortcutKey, false);
                            } else {
                                currentPinnedShortcuts.put(shortcutKey, shortcutInfo);
                            }
                        }
                    }

                    if (pinnedShortcutsClone != null) {
                        Logger.debug(TAG, "recoverShortcut: pinnedShortcutsClone.size = "
                                + pinnedShortcutsClone.size());
                        // Clone-user pinned shortcuts follow the same keep-or-unpin rule; their
                        // keys carry the clone user's handle, which matches the keys
                        // queryTableShortcutKeys builds for type 41 rows.
                        for (ShortcutInfo shortcutInfo : pinnedShortcutsClone) {
                            if (shortcutInfo != null) {
                                ShortcutKey shortcutKey = new ShortcutKey(shortcutInfo.getPackage(),
                                        UserHandleCompat.fromUserHandle(shortcutInfo.getUserHandle()),
                                        shortcutInfo.getId());
                                if (!otherDeskShortcuts.contains(shortcutKey)
                                        && !currentDeskShortcuts.contains(shortcutKey)) {
                                    Logger.debug(TAG, "unpinUnusedShortcut: unpin pkg = " + shortcutInfo.getPackage()
                                            + ",shortcutId = " + shortcutInfo.getId());
                                    unpinShortcut(shortcutKey, false);
                                } else {
                                    currentPinnedShortcuts.put(shortcutKey, shortcutInfo);
                                }
                            }
                        }
                    } else {
                        Logger.debug(TAG, "recoverShortcut: pinnedShortcutsClone is null");
                    }

                    // Replacing the value of a key that is already present is not a structural
                    // change, so putting while iterating keySet is allowed; candidates with no
                    // pinned shortcut keep their null value and are dropped in bindLostShortcuts.
                    for (ShortcutKey shortcutKey : otherPinnedShortcuts.keySet()) {
                        if (currentPinnedShortcuts.containsKey(shortcutKey)) {
                            ShortcutItemInfo info = toItemInfo(currentPinnedShortcuts.get(shortcutKey));
                            otherPinnedShortcuts.put(shortcutKey, info);
                        }
                    }
                    bindLostShortcuts(otherPinnedShortcuts);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "recoverShortcut error", e);

                }
            }
        };
        // The task is posted and this method returns at once; any exception inside is caught and
        // logged within the task.
        DataWorkerThread.getInstance().post(recoverTask);
    }

    /**
     * 当startShortcut的时候出现Exception，提示用户无效图标
     *
     *
     * @param packageName 包名
     * @param shortcutId  ID
     */
    public void showShortcutUnavailable(String packageName, String shortcutId) {
        // Runs on a background executor because findShortcut makes a LauncherApps query; the
        // toasts are then posted to the launcher's handler.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getInstance();
                ShortcutInfoCompat shortcutInfo = findShortcut(packageName, shortcutId);
                // With no launcher instance nothing is shown, although the lookup above has
                // already run.
                if (launcher != null) {
                    // Only system apps can show their own disabled message, and only when the
                    // shortcut is still pinned and has one; every other case shows the generic
                    // text.
                    if (LauncherUtilities.isSystemApp(packageName)) {
                        if (shortcutInfo != null && shortcutInfo.getShortcutInfo() != null &&
                                shortcutInfo.getDisabledMessage() != null) {
                            final CharSequence msg = shortcutInfo.getDisabledMessage();
                            launcher.getHandler().post(() -> showToast(msg));
                        } else {
                            // The method reference points at the private helper of this anonymous
                            // Runnable, not at a method of ShortcutLoader.
                            launcher.getHandler().post(this::showDefaultToast);
                        }
                    } else {
                        launcher.getHandler().post(this::showDefaultToast);
                    }
                }
            }

            private void showToast(CharSequence msg) {
                // The message is turned into a String, so any styling the disabled message carries
                // is not shown.
                Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT)
                        .show();
            }

            private void showDefaultToast() {
                Toast.makeText(context,
                    context
                        .getResources().getString(R.string.shortcut_uninstalled),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts a shortcut by delegating to LauncherApps's startShortcut API.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void startShortcut(String packageName, String id, Rect sourceBounds,
            Bundle startActivityOptions, UserHandle user) {
        // The three catch blocks below do the same steps: log, clear lastCallSucceeded, report
        // whether the user is the clone user, clear the clicked item, and show the unavailable
        // toast.
        try {
            launcherApps.startShortcut(packageName, id, sourceBounds,
                    startActivityOptions, user);
            lastCallSucceeded = true;
        } catch (SecurityException | IllegalStateException e) {
            Logger.errorWithThrowable("DeepShortcutManager",
                    "Failed to start shortcut: " + id, e);
            lastCallSucceeded = false;

            // A shortcut counts as a clone shortcut only when a clone user exists and the target
            // user's id equals that clone user's id.
            boolean isCloneShortcut =
                    CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())
                            && (UserUtils.getIdentifier(user) == CloneAppManager.getInstance()
                            .getCloneUserId(LauncherApplication.getInstance()));
            String stackTrace = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithFlag(stackTrace, "shortcut_start_error", packageName,
                    id, isCloneShortcut);
            FFPMCollectManager.getInstance().reportIconClickFailureClone(
                    stackTrace,"shortcut_start_error", packageName, id, isCloneShortcut);
            // The clicked item is cleared so the start collector holds no item for a start that
            // did not happen.
            FfpmStartActivityCollector.setClickedItemInfo(null);

            showShortcutUnavailable(packageName, id);

        } catch (ActivityNotFoundException | NullPointerException e) {
            Logger.errorWithThrowable("DeepShortcutManager",
                    "Failed to start shortcut: " + id, e);
            lastCallSucceeded = false;

            boolean isCloneApp =
                    CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())
                            && (UserUtils.getIdentifier(user) == CloneAppManager.getInstance()
                            .getCloneUserId(LauncherApplication.getInstance()));
            String stackTrace = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithFlag(stackTrace, "shortcut_start_error", packageName,
                    id, isCloneApp);
            FFPMCollectManager.getInstance().reportIconClickFailureClone(
                    stackTrace,"shortcut_start_error", packageName, id, isCloneApp);
            FfpmStartActivityCollector.setClickedItemInfo(null);
            showShortcutUnavailable(packageName, id);

        } catch (IllegalArgumentException e) {
            Logger.errorWithThrowable("DeepShortcutManager",
                    "Failed to start shortcut: " + id, e);
            lastCallSucceeded = false;

            boolean isCloneApp =
                    CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())
                            && (UserUtils.getIdentifier(user) == CloneAppManager.getInstance()
                            .getCloneUserId(LauncherApplication.getInstance()));
            String stackTrace = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithFlag(stackTrace, "shortcut_start_error", packageName,
                    id, isCloneApp);
            FFPMCollectManager.getInstance().reportIconClickFailureClone(
                    stackTrace,"shortcut_start_error", packageName, id, isCloneApp);
            FfpmStartActivityCollector.setClickedItemInfo(null);
            showShortcutUnavailable(packageName, id);
        }
    }

}
