package com.evmerel.launcher2.data.loading;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import launcher.message.WidgetMessage;
import launcher.message.LauncherMessage;
import badge.BadgeInfo;
import app.launcher.debug.CommonAttribute;
import app.launcher.LauncherModel;
import app.launcher.AllAppLoadingThread;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.clone.CloneAppManager;
import app.crypto.SettingsProviderCall;
import app.grid.GridOccupancy;
import app.workspace.CellPresenter;
import app.workspace.WidgetDetailBasePresenter;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.collection.IterableSparseArray;
import app.util3.TraceHelper;
import app.util3.LauncherUtilities;
import app.util3.LauncherSpecialConstants;
import compat.reflection.UserUtils;
import log2.Logger;
import log2.LoadTimer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LauncherLoadManager {
    private static final String TAG = "Launcher.LauncherLoadManager";

    public final Object lock = new Object();
    public LoaderTask loaderTask;

    public static volatile LauncherLoadManager instance = null;
    public Context context;
    public volatile boolean canLoad = true;
    public volatile boolean isLoading;
    public volatile boolean allAppFinishLoading = false;
    public volatile boolean appListReady;
    public boolean bindPending;
    public boolean bindPaused;
    public LoadEndListener loadEndListener;

    public static int sLoadCounter;

    public HashMap<ComponentName, BadgeInfo> componentInfoMap = new HashMap();
    public HashMap<ComponentName, BadgeInfo> appCacheBackup = new HashMap();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities = new ConcurrentHashMap<>();
    public HashMap<String, Integer> hiddenAppFlags = new HashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities =
                                                     new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos =
            new ConcurrentHashMap<>();

    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();

    public final IterableSparseArray<GridOccupancy> componentIconCache = new IterableSparseArray<>();
    public final HashMap<String, CommonAttribute> appInfoCache2 = new HashMap<String, CommonAttribute>();

    public VersionedList<ItemInfo2> itemList = new VersionedList<>();

    /**
     * Rebuilds both badge maps from scratch. The maps are cleared before the query, so if the
     * query fails or returns nothing, both stay empty rather than keeping stale counts.
     */
    public void loadBadgeNumbers() {
        String desc = "readBadgeNumber";
        long start = LoadTimer.logStart(desc);
        Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
        String tableName1 = "isQuickApp";
        componentInfoMap.clear();
        appCacheBackup.clear();
        Cursor c = null;
        try {
            c = LauncherApplication.getInstance().getContentResolver().query(uri, null,
                    tableName1 + "=? ", new String[] { String.valueOf(0) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        final int packageNameIndex = c.getColumnIndex("pkg");
                        final int classNameIndex = c.getColumnIndex("class");
                        final int userIdIndex = c.getColumnIndex("userId");
                        final int notificationNumIndex = c.getColumnIndex("num");
                        final String packageName = c.getString(packageNameIndex);
                        final String className = c.getString(classNameIndex);
                        final int userId = c.getInt(userIdIndex);
                        final int alertFlag = c.getInt(notificationNumIndex);
                        // Rows with an empty package or class are dropped, because a ComponentName
                        // key cannot be built from them.
                        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                            BadgeInfo badgeInfo = new BadgeInfo();
                            badgeInfo.setPackageName(packageName);
                            badgeInfo.setNotificationNum(alertFlag);
                            // User id 0 goes into componentInfoMap and user id 999 goes into
                            // appCacheBackup. Rows for any other user id are read and then
                            // ignored. A repeated component for the same user overwrites the
                            // earlier entry.
                            if (userId == 0) {
                                badgeInfo.setHideNotification(false);
                                ComponentName componentName = new ComponentName(packageName, className);
                                componentInfoMap.put(componentName, badgeInfo);
                            } else if (userId == 999){
                                badgeInfo.setHideNotification(false);
                                ComponentName componentName = new ComponentName(packageName, className);
                                appCacheBackup.put(componentName, badgeInfo);
                            }
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, desc + " error", e);
        } finally {
            LauncherUtilities.closeQuietly(c);
            LoadTimer.logEnd(desc, start);
        }
    }

    /**
     * 将workspace中的图标信息封装成绑定消息发送出去
     *
     * @param loadAgent    标记当前时机
     * @param workspaceItems     所有信息
     * @param bindPriority 绑定优先级
     */
    public final void bindWorkspaceItems(String loadAgent, final VersionedList<ItemInfo2> workspaceItems, boolean bindPriority) {
        // The timer is always closed, so a null or empty list still logs a timing entry but sends
        // no bind message.
        String sysName = "bindWorkspaceItems:" + loadAgent;
        // 记录绑定的开始时间
        long startBindTime = LoadTimer.logStart("bindWorkspaceItems:" + loadAgent);
        if (workspaceItems != null && !workspaceItems.isEmpty()) {
            // 创建一条需要绑定的消息
            WidgetMessage bindMsg = new WidgetMessage(0, LauncherMessage.Target2.WORKSPACE);
            bindMsg.setItems(null, workspaceItems);
            bindMsg.setTag(loadAgent);
            bindMsg.setFlag(bindPriority);
            // Any agent beginning with "other-screen" marks the message as a non-first-screen
            // bind, and the tag is kept equal to the agent.
            if (loadAgent.startsWith("other-screen")) {
                bindMsg.setOtherScreen(true);
                bindMsg.setTag(loadAgent);
            }

            // 绑定workspace的信息
            ResponsibilityChainManager.getInstance().sendRequest(bindMsg);
        }

        LoadTimer.logEnd(sysName, startBindTime);
    }

    /**
     * Caches notification-related columns for rows whose itemType is 30 or 31. The cache is
     * cleared first, so a failed query leaves it empty.
     */
    public final void initAppNotificationInfo() {
        appInfoCache2.clear();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(LauncherEnvironmentManager.getInstance().getFavoritesUri(),
                    new String[] {"intent",
                            "itemType",
                            "notificationNum", "unclickedFlag",
                            "shortcutPermission", "installType",
                            "appClassfication", "appIndicate"},
                    "itemType" + "=? or " + "itemType" + "=?",
                    new String[]{String.valueOf(30),
                            String.valueOf(31)}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    CommonAttribute item = new CommonAttribute();
                    item.readFromValues(values);
                    // The key is the item type followed by the component string, so one component
                    // can appear once as type 30 and once as type 31. Duplicate rows keep only the
                    // last one read.
                    String key = item.getItemType() + item.getComponentName().toString();
                    appInfoCache2.put(key, item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "initAppNotificationInfo exception", e);
        } finally {
            LauncherUtilities.closeQuietly(c);
        }
    }

    /**
     * Converts every folder back to the origin layout. Movable items get a 1x1 span, screen 0, and
     * a rank equal to their index in the sorted contents. Non-movable items are pushed out to
     * container -100 with cell (-1, -1). Folders left with no items are deleted, and folders left
     * with one item are replaced by that item.
     */
    public final void changeToOriginFolderMode(LauncherModel model, boolean alreadyBound, String loadAgent) {
        VersionedSparseArray<FolderInfo> folderInfos;
        long firstScreenId;
        Launcher launcher;
        ArrayList<FolderInfo> folderInfoList = new ArrayList<>();
        boolean hasFolderInHotseat = false;

        // The "check-folders-finish" agent never converts anything. The hotseat is not rebound
        // either.
        if (Objects.equals(loadAgent, "check-folders-finish")) {
            Logger.e(TAG, "changeToOriginFolderMode check-folders-finish so return");
            return;
        }

        // The folders are copied into a list first, so deleting folders inside the loop does not
        // disturb the iteration over the model's map.
        folderInfos = model.getFolderMap();
        for (int i = 0; i < folderInfos.size(); i++) {
            folderInfoList.add(folderInfos.valueAt(i));
        }
        firstScreenId = model.getDefaultScreenId();
        Logger.d(TAG, "changeToOriginFolderMode firstScreenId : " + firstScreenId + " ,bindName: " + loadAgent);
        launcher = Launcher.getInstance();
        Logger.d(TAG, "folderInfos.size: " + folderInfos.size());
        for (int i = 0; i < folderInfoList.size(); i++) {
            FolderInfo folderInfo = folderInfoList.get(i);
            if (folderInfo == null) {
                Logger.w(TAG, "changeToOriginFolderMode : folderInfo is null !");
                continue;
            }
            long screenId = folderInfo.getScreenId();
            int folderInfoCount = folderInfo.getContentCount();
            Logger.d(TAG, "changeToOriginFolderMode: screenId = " + screenId + ", folderInfoCount = " + folderInfoCount +
                    ", folderInfo = " + folderInfo.toString());
            // On other-screen binds, folders on the default screen are skipped, because the
            // first-screen pass handles them. Any bind-download-app agent skips every folder.
            if (loadAgent.startsWith("other-screen") && screenId == firstScreenId) {
                Logger.d(TAG, "other-screen firstScreenId");
                continue;
            }
            if (loadAgent.startsWith("bind-download-app")) {
                Logger.d(TAG, "other-screen firstScreenId");
                continue;
            }
                // 释放文件夹页面中各CellLayout的presenter
                if (folderInfo.getFolder() != null && folderInfo.getFolder().getFolderPagedView() != null) {
                    ViewGroup container = folderInfo.getFolder().getFolderPagedView();
                    for (int j = 0; j < container.getChildCount(); j++) {
                        if (container.getChildAt(j) instanceof CellLayout) {
                            CellLayout child = (CellLayout) container.getChildAt(j);
                            if (child != null && child.getPresenter() != null && child.getPresenter() instanceof CellPresenter) {
                                ((CellPresenter) child.getPresenter()).release();
                            }
                        }
                    }
                }

                // An order index of -101 marks a hotseat folder. Any such folder causes
                // bindHotseatLayout to be told the hotseat holds a folder.
                if (folderInfo.getOrderIndex() == -101) {
                    hasFolderInHotseat = true;
                }
                // 按照所在屏及格子位置排序
                folderInfo.getContents().sort(new Comparator<ItemInfo2>() {
                    @Override
                    public int compare(ItemInfo2 info1, ItemInfo2 info2) {
                        if (info1 == null || info2 == null) {
                            return 0;
                        }
                        int screenPos1 = folderInfo.findPositionById(info1.getScreenId());
                        int screenPos2 = folderInfo.findPositionById(info2.getScreenId());
                        if (screenPos1 == -1 || screenPos2 == -1) {
                            return 0;
                        }
                        return (screenPos1 * 4 * 4 +
                                info1.getPriority() * 4 + info1.getAttributeType()) -
                                (screenPos2 * 4 * 4 +
                                        info2.getPriority() * 4 + info2.getAttributeType());
                    }
                });
                // Old page infos are recycled and cleared before items are relocated, so no page
                // still refers to the views being dropped.
                VersionedList<ScreenInfo2> infos = folderInfo.getCellInfos();
                if (infos != null) {
                    for (int j = 0; j < infos.size(); j++) {
                        ScreenInfo2 info = infos.get(j);
                        info.recycle(launcher);
                    }
                    infos.clear();
                }
                VersionedList<ItemInfo2> tempRemoveInfo = new VersionedList<>();
                // The loop is bounded by the count read before sorting. Removals are deferred to
                // tempRemoveInfo, so that indexes stay valid while iterating.
                for (int k = 0; k < folderInfoCount; k++) {
                    ItemInfo2 info = folderInfo.getContents().get(k);
                    if (info == null) {
                        Logger.w(TAG, "changeToOriginFolderMode info is null : k = " + k + "folderInfo = "
                                + folderInfo.toString());
                        continue;
                    }
                    // Previews and icon views are cleared so that the items are re-created by the
                    // next bind instead of keeping views from the old folder layout.
                    info.clearPreview();
                    info.setIconView(null);
                    Logger.d(TAG, "changeToOriginFolderMode title = " + info.getTitle() + ", getInfoVewPresenter() = "
                            + info.getItemView());

                    if (info.isMovable()) {
                        ItemLocation location = info.getLocation().clone();
                        ItemAttribute itemAttribute = info.getAttribute().clone();
                        location.setSpan(1, 1);
                        location.setScreen(0);
                        itemAttribute.setRank(k);
                        info.updateLocationAndAttribute(context, location, itemAttribute);
                    } else {
                        tempRemoveInfo.add(info);
                        ItemLocation location = info.getLocation().clone();
                        location.setContainer(-100L);
                        location.setCellPosition(-1, -1);
                        info.updateLocationInModel(context, location);
                    }
                }
                for (int p = 0; p < tempRemoveInfo.size(); p++) {
                    Logger.d(TAG, "changeToOriginFolderMode : removeInfoTitle "
                            + (tempRemoveInfo.get(p) == null ? "" : tempRemoveInfo.get(p).getTitle()));
                    folderInfo.getContents().remove(tempRemoveInfo.get(p));
                }

                // remove folder if has 0 or 1 element
                if (alreadyBound) {
                    if (tempRemoveInfo.size() == folderInfoCount) {
                        Logger.d(TAG, "deleteSelfFromCollection : " + folderInfo.getTitle());
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                    }
                    if (tempRemoveInfo.size() == folderInfoCount - 1) {
                        Logger.d(TAG, "replace folder: " + folderInfo.getTitle());
                        replaceFolderWithFinalItem(folderInfo, false);
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                    }
                } else {
                    // When views are not yet bound, the evicted items are appended to
                    // workspaceItems so the coming bind places them. Dropped folders are also
                    // taken out of the pending workspace and hotseat lists.
                    workspaceItems.addAll(tempRemoveInfo.getItems());
                    if (tempRemoveInfo.size() == folderInfoCount) {
                        Logger.d(TAG, "deleteSelfFromCollection : " + folderInfo.getTitle());
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                        workspaceItems.remove(folderInfo);
                        hotseatItems.remove(folderInfo);
                    }
                    if (tempRemoveInfo.size() == folderInfoCount - 1) {
                        Logger.d(TAG, "replace folder: " + folderInfo.getTitle());
                        replaceFolderWithFinalItem(folderInfo, true);
                        folderInfo.deleteItem(launcher);
                        folderInfo.removeFolderListener(folderInfo.getFolder());
                        workspaceItems.remove(folderInfo);
                        hotseatItems.remove(folderInfo);
                    }
                }
                // Both folder views are detached, so the next bind builds fresh ones for the new
                // mode.
                folderInfo.setFolder(null);
                folderInfo.setOriginFolder(null);
                Logger.d(TAG, "changeToOriginFolderMode : tempRemoveInfo size = " + tempRemoveInfo.size()
                        + ", hasFolderInHotseat = " + hasFolderInHotseat);
            }
        bindHotseatLayout(hasFolderInHotseat, model);
    }

    /**
     * The CTS user's activities replace disabledActivityInfos immediately on the caller's thread.
     * The all-app map is replaced later on the all-app loading thread. Nothing changes when there
     * is no CTS user.
     */
    public void loadCtsSystemAppItems() {
        TraceHelper.instance.beginTraceWithResult("readCtsSystemAppItem");
        UserHandleCompat ctsUser = CtsUserManager.getInstance().getCtsUser();
        Logger.d(TAG, "readCtsSystemAppItem " + " ctsUser:" + ctsUser);
        if (ctsUser != null) {
            final ConcurrentHashMap<ComponentName, LauncherActivityInfo> cts = readSystemAppItems(ctsUser, false);
            disabledActivityInfos.clear();
            disabledActivityInfos.putAll(cts);
            AllAppLoadingThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LauncherLoadManager.getAllAppInfos(LauncherLoadManager.this).clear();
                    LauncherLoadManager.getAllAppInfos(LauncherLoadManager.this).putAll(cts);
                }
            });
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Converts every folder to the paged widget layout. The same agent rules as the origin
     * conversion apply: "check-folders-finish" returns at once, other-screen skips the default
     * screen, and bind-download-app skips all folders.
     */
    public final void changeToWidgetFolderMode(LauncherModel model, String loadAgent) {
        VersionedSparseArray<FolderInfo> folderInfos;
        long firstScreenId;
        int itemCount;
        boolean hasFolderInHotseat = false;
        ScreenInfo2 newScreenInfo = null;
        Launcher launcher;
        long screenId;
        FolderInfo folderInfo;

        if (Objects.equals(loadAgent, "check-folders-finish")) {
            Logger.e(TAG, "changeToWidgetFolderMode check-folders-finish so return");
            return;
        }
        folderInfos = model.getFolderMap();
        firstScreenId = model.getDefaultScreenId();
        Logger.d(TAG, "changeToWidgetFolderMode : firstScreenId = " + firstScreenId + " ,bindName = " + loadAgent
                + ", folderInfos size =  " + folderInfos.size());
        launcher = Launcher.getInstance();

        for (int i = 0; i < folderInfos.size(); i++) {
            folderInfo = folderInfos.valueAt(i);
            if (folderInfo == null) {
                Logger.w(TAG, "changeToWidgetFolderMode : folderInfo is null !");
                continue;
            }
            screenId = folderInfo.getScreenId();
            itemCount = folderInfo.getContentCount();
            Logger.d(TAG, "changeToWidgetFolderMode : screenId = " + screenId + ", itemCount = " + itemCount
                    + ", folderInfo = " + folderInfo.toString());
            if (loadAgent.startsWith("other-screen") && screenId == firstScreenId) {
                continue;
            }
            if (loadAgent.startsWith("bind-download-app")) {
                continue;
            }

            // 释放原始文件夹页面中各CellLayout的presenter
            if (folderInfo.getOriginFolder() != null && folderInfo.getOriginFolder().getOriginFolderPagedView() != null) {
                ViewGroup container = folderInfo.getOriginFolder().getOriginFolderPagedView();
                for (int j = 0; j < container.getChildCount(); j++) {
                    if (container.getChildAt(j) instanceof CellLayout) {
                        CellLayout child = (CellLayout) container.getChildAt(j);
                        if (child != null && child.getPresenter() != null &&
                                child.getPresenter() instanceof WidgetDetailBasePresenter) {
                            ((WidgetDetailBasePresenter) child.getPresenter()).release();
                        }
                    }
                }
            }
            VersionedList<ScreenInfo2> infos = folderInfo.getCellInfos();
            if (infos != null) {
                for (int j = 0; j < infos.size(); j++) {
                    ScreenInfo2 info = infos.get(j);
                    info.recycle(launcher);
                }
                infos.clear();
            }
            folderInfo.setOriginFolder(null);
            folderInfo.setFolder(null);
            if (folderInfo.getOrderIndex() == -101) {
                hasFolderInHotseat = true;
            }
            for (int j = 0; j < itemCount; j++) {
                // 每16个图标新建一屏
                if (j % 16 == 0) {
                    newScreenInfo = new ScreenInfo2();
                    Bundle result = SettingsProviderCall.callSettings(context.getContentResolver(), "generate_new_screen_id");
                    newScreenInfo.setScreenId(result.getLong("value"));
                    // The page rank is j / 16. For example, item 21 lands on rank 1.
                    newScreenInfo.setRank(j / 16);
                    newScreenInfo.setContainerId(folderInfo.getItemId());

                    folderInfo.getCellInfos().add(newScreenInfo);
                    newScreenInfo.saveToModel(context);
                }

                ItemInfo2 info = folderInfo.getContents().get(j);
                if (info == null) {
                    Logger.w(TAG, "changeToWidgetFolderMode info is null : k = " + j + "folderInfo = "
                            + folderInfo.toString());
                    continue;
                }
                info.clearPreview();
                info.setIconView(null);
                ItemLocation location = info.getLocation().clone();
                location.setSpan(1, 1);
                // The column is j % 4 and the row is (j / 4) % 4. For example, item 21 goes to
                // page 1, column 1, row 1. Every item is forced to a 1x1 span.
                location.setCellPosition(j % 4, (j / 4 % 4));
                location.setScreen(newScreenInfo.getScreenId());
                location.setContainer(newScreenInfo.getContainerId());
                info.updateLocationInModel(context, location);
            }
        }
        bindHotseatLayout(hasFolderInHotseat, model);
    }

    /**
     * 加载系统克隆应用
     */
    public final void loadSystemAppCloneItems() {
        long startReadSysCloneApp = LoadTimer.logStart("readSystemAppCloneItem");
        final ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneItems = new ConcurrentHashMap<>();


        // The clone map is emptied even when multi-user is off, so callers then see no clone apps.
        systemActivities.clear();
        if (!UserUtils.isMultiUserEnabled()) {
            return;
        }
        // 获取分身用户信息
        UserHandleCompat cloneHandle = CloneAppManager.getInstance().getCloneUserHandle();
        StringBuilder componentNames = new StringBuilder();

        if (cloneHandle != null) {
            // 获取分身App集合
            final List<LauncherActivityInfo> allCloneApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                    .getActivityList(null, cloneHandle);
            if (allCloneApps != null && !allCloneApps.isEmpty()) {
                for (int i = 0; i < allCloneApps.size(); i++) {
                    LauncherActivityInfo systemAppInfo = allCloneApps.get(i);
                    ComponentName componentName = systemAppInfo.getComponentName();
                    if (null != componentName) {
                        // Search activities and packages matched by isChromeOrSettings are never
                        // listed under the clone user.
                        if (LauncherSpecialConstants.isSearchActivity(componentName)
                                || LauncherSpecialConstants.isChromeOrSettings(componentName.getPackageName())) {
                            Logger.d(TAG, "This app is Conceal icon, componentName:"
                                    + componentName);
                            continue;
                        }
                        Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.launchLoadBusiness + "readSystemAppCloneItem", componentNames, componentName.toString(),
                                false);
                        // An app is hidden when the flag stored under its package name plus "31"
                        // equals 31.
                        Integer alert = hiddenAppFlags.get(componentName.getPackageName() + "31");
                        if (alert != null && alert == 31) {
                            Logger.d(TAG, "This clone app is in hide list, return.");
                        } else {
                            systemActivities.put(componentName, systemAppInfo);
                            cloneItems.put(componentName, systemAppInfo);
                        }
                    }
                }
                // Pending app infos are replaced on the all-app loading thread only when the clone
                // user returned at least one activity. An empty result leaves them as they were.
                AllAppLoadingThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.getPendingAppInfos(LauncherLoadManager.this).clear();
                        LauncherLoadManager.getPendingAppInfos(LauncherLoadManager.this).putAll(cloneItems);
                    }
                });
            }
        }

        Logger.appendToBufferWithTag(TAG, LauncherSpecialConstants.launchLoadBusiness + "readSystemAppCloneItem", componentNames, "", true);
        Logger.dTagged(TAG, LauncherSpecialConstants.userBusiness, "readSystemAppCloneItem cloneSystemAppSize:" + systemActivities.size());
        LoadTimer.logEnd("readSystemAppCloneItem", startReadSysCloneApp);
    }

    public interface LoadEndListener {
        void onEnd();
    }

    public class LoaderTask {
        public boolean dbLoaded;
        public boolean firstScreenBound;
        public boolean isAllAppsLoaded;

        public boolean fbeLoading = false;
        public Locale locale;

        public LoaderTask(boolean firstScreenBound, boolean dbLoaded) {
            this.firstScreenBound = firstScreenBound;
            this.dbLoaded = dbLoaded;
            this.isAllAppsLoaded = false;
            // Falls back to the device default locale when the application has none.
            this.locale = LauncherApplication.getInstance().getLocale() == null ? Locale.getDefault() :
                    LauncherApplication.getInstance().getLocale();

        }

        /**
         * Only folders whose icon is a FolderIcon lose their listeners. Null entries and other
         * icons are left alone.
         */
        public static void releaseFolderIcons(LauncherModel model) {
            VersionedSparseArray<FolderInfo> folderInfos = model.getFolderMap();
            for (int i = 0; i < folderInfos.size(); i++) {
                FolderInfo itemInfo = folderInfos.valueAt(i);
                if (itemInfo != null && itemInfo.getItemIcon() instanceof FolderIcon) {
                    itemInfo.clearListeners();
                }
            }
        }
    }

    public class UserUnLockedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TraceHelper.instance.beginTraceWithResult("onReceive_ACTION_USER_UNLOCKED");
            Logger.d(TAG,"UserUnLockedBroadcast action:" + action);
            if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
                Launcher launcherActivity = Launcher.getInstance();
                // In debug mode, the loading dialog is dismissed after sLoadCounter ms, and the
                // unlock handling runs 1000 ms after that, so the dialog is gone first. Without a
                // handler, neither step runs.
                if (LauncherApplication.debugFlag && launcherActivity != null) {
                    Handler handler = launcherActivity.getHandler();
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "fbe dismissLoadingDialog");
                                launcherActivity.dismissLoadingDialog();
                            }
                        }, sLoadCounter);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.onUserUnlocked();
                                LauncherLoadManager.handleUserUnlocked(LauncherLoadManager.this);
                            }
                        }, sLoadCounter + 1000);
                    }
                }else {
                    // Outside debug mode, unlock handling always runs, even when there is no
                    // Launcher activity.
                    if (launcherActivity != null) {
                        launcherActivity.onUserUnlocked();
                    }
                    LauncherLoadManager.handleUserUnlocked(LauncherLoadManager.this);
                }
            }
            TraceHelper.instance.endTraceInstance();
        }
    }

    /**
     * Lets loading wait until first-screen items have drawn, or until a timeout.
     */
    public static class DrawLatch {

        public final List<ItemInfo2> pendingItems = new ArrayList<>();
        public final CountDownLatch latch;

        public DrawLatch(int count) {
            pendingItems.clear();
            latch = new CountDownLatch(count);
        }

        /**
         * 构造首屏等待项
         *
         * @param firstScreenItems 首屏信息
         * @param firstFolder 是否额外等待文件夹
         */
        public DrawLatch(List<ItemInfo2> firstScreenItems, final boolean firstFolder) {
            pendingItems.clear();
            //application item and widget item
            for (ItemInfo2 itemInfo : firstScreenItems) {
                // The latch waits on app items with a negative order index and on widgets for
                // which isExternalLocal() is true. It waits for one more count when a folder must
                // also finish. For example, 3 apps, 1 widget and a folder give a count of 5.
                if (itemInfo instanceof AppInfo && itemInfo.getOrderIndex() < 0) {
                    pendingItems.add(itemInfo);
                }
                if (itemInfo instanceof WidgetInfo3 && ((WidgetInfo3) itemInfo).isExternalLocal()) {
                    pendingItems.add(itemInfo);
                }
            }
            Logger.d(TAG, "LoadCountDownLatch firstScreenSize:" + pendingItems.size() + ",shouldWaitFolder:" + firstFolder);
            latch = new CountDownLatch(pendingItems.size() + (firstFolder ? 1 : 0));
        }

        /**
         * Returns either when the count reaches zero or when the timeout passes. An interrupt is
         * logged and swallowed, so callers cannot tell a timeout from completion.
         */
        public void await(long timeout, TimeUnit unit) {
            if (latch == null) {
                return;
            }
            try {
                latch.await(timeout, unit);
            } catch (InterruptedException ex) {
                Logger.e(TAG, "LoadCountDownLatch await exception:" + ex);
            }
        }

        /**
         * Every call lowers the count, even for an item not in pendingItems, such as the folder's
         * extra count.
         */
        public void countDown(ItemInfo2 itemInfo) {
            if (latch != null) {
                latch.countDown();
            }
            pendingItems.remove(itemInfo);
        }

        /**
         * Drains whatever count is left, so any waiter is released at once. At zero, this does
         * nothing.
         */
        public void forceEndCountDown(final String caller) {
            if (latch == null) {
                return;
            }
            final long leftCount = latch.getCount();
            Logger.d(TAG, "forceEndCountDown leftCount:" + leftCount + ",caller:" + caller);
            if (leftCount > 0) {
                for (int index = 0; index < leftCount; index++) {
                    latch.countDown();
                }
            }
        }

        public long getLeftCount() {
            return latch != null ? latch.getCount() : 0;
        }

        public boolean contains(ItemInfo2 itemInfo) {
            return pendingItems.contains(itemInfo);
        }
    }
}
