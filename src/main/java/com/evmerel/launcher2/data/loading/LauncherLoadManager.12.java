package com.evmerel.launcher2.data.loading;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import androidx.collection.LongSparseArray;

import app.launcher.base.ResponsibilityChainManager;
import app.collection.IterableSparseArray;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemIntentInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import component.ComponentRecord;
import app.iconcache.IconCache;
import app.launcher.layout.LayoutSwitchManager;
import app.launcher.debug.LauncherLoadDataCollection;
import app.launcher.debug.LoadTimeRecord;
import log2.LoadTimer;
import log2.Logger;
import message.HotseatMessage;
import launcher.message.LauncherMessage;
import message.OverflowMessage;
import launcher.message.WidgetMessage;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import packages.PackageRecord;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.workspace.table.TableManager;
import app.theme.ThemeUtils;
import app.util3.LocaleIndexer;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import widget.WidgetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 加载管理类
 */
public final class LauncherLoadManager {
    public LoaderTask loaderTask;
    public volatile boolean loaderRunning;
    public volatile boolean stopped;
    public DrawLatch firstScreenLatch;
    public ViewOnDrawExecutor viewOnDrawExecutor;
    public boolean bindPending;
    public LoadEndListener loadEndListener;
    public volatile Uri pendingUri;
    public boolean workspaceLoaded;
    public boolean hotseatLoaded;
    public boolean allAppsLoaded;
    public final Object lock = new Object();
    public volatile boolean firstLoad = true;
    public volatile boolean loadFinished = false;
    public volatile boolean loadCancelled = false;
    public volatile boolean workspaceBound = false;
    public HashMap<ComponentName, ComponentRecord> componentRecords = new HashMap<>();
    public HashMap<ComponentName, ComponentRecord> pendingComponentRecords = new HashMap<>();
    public LauncherLoadDataCollection loadDataCollection = new LauncherLoadDataCollection();
    public Runnable pendingRunnable = null;
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> mainActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> cloneActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> workActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> hiddenActivityInfos = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> removedActivityInfos = new ConcurrentHashMap<>();
    public HashMap<String, String> classNameMap = new HashMap<>();
    public volatile boolean dbUpgraded = false;
    public final ArrayList<ItemInfo2> workspaceItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> hotseatItems = new ArrayList<>();
    public final ArrayList<ItemInfo2> allAppItems = new ArrayList<>();
    public final LongSparseArray<ScreenInfo> screenInfos = new LongSparseArray<>();
    public final ArrayList<ItemInfo2> tempItems = new ArrayList<>();
    public final IterableSparseArray<WidgetItem> widgetItems = new IterableSparseArray<>();
    public final ArrayList<ComponentName> updatedComponents = new ArrayList<>();
    public final ArrayList<ComponentName> removedComponents = new ArrayList<>();
    public ArrayList<FolderInfo> folderInfos = new ArrayList<>();
    public ConcurrentHashMap<String, PackageRecord> packageRecords = new ConcurrentHashMap<>();
    public Context context;

    /**
     * 加载停止监听
     */
    public interface LoadEndListener {
        void onEnd();
    }

    public class LoaderTask {
        public boolean fbeLoading = false;
        public boolean firstScreenBound;
        public boolean isAllAppsLoaded;
        public boolean dbLoaded;
        public Locale locale;

        public final void bindOtherScreensDirectly(VersionedList<ItemInfo2> otherItems, boolean isFirstScreenDrawn,
                long loadingStartTime, int cellScreenNums) {
            // Other screens are bound without waiting for a latch; the first screen is marked
            // drawn up front so later steps treat the first screen as done.
            LauncherLoadManager.beginDirectBind(LauncherLoadManager.this, isFirstScreenDrawn, loadingStartTime, true);
            LauncherLoadManager.markFirstScreenDrawn(LauncherLoadManager.this, true);
            if (otherItems != null) {
                // A copy of the items is handed over, so later changes to this list do not reach
                // the widget refresh.
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList<>(otherItems.getItems()));
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAndFolderInOrder firstScreenDrawn bindOthers");
            // Any previous on-draw executor is finished before it is replaced, so its queued tasks
            // do not stay attached next to the new one.
            if (LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this) != null) {
                LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).finish();
            }
            LauncherLoadManager.setWorkspaceLoader(LauncherLoadManager.this,
                    new ViewOnDrawExecutor("directlyOtherBind", 2, true, false));
            TraceHelper.INSTANCE.beginTraceWithResult("directlyBind_otherScreen:" + cellScreenNums);
            checkStopped();
            initItems(otherItems);
            // The first-screen timing is recorded once; if the normal path already finished it,
            // this branch is skipped so the earlier time is kept.
            if (!LoadTimeRecord.firstScreenFinished) {
                LoadTimeRecord.setFirstScreenReady(true, "before bindworkspace other");
                LoadTimeRecord.finishFirstScreen(System.currentTimeMillis(), "before bindworkspace other");
            }
            LauncherLoadManager.bindRemainingItems(LauncherLoadManager.this,
                    "updateAndFolderInOrder-other-screen-normal", otherItems, false);
            TraceHelper.INSTANCE.endTraceInstance();
            // Both tasks are queued on the new executor in this order: remaining screens are bound
            // first and released afterwards. They run only after the executor is attached to the
            // launcher on the UI thread below.
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this)
                    .execute(() -> bindRemainingScreens(isFirstScreenDrawn, loadingStartTime));
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).execute(() -> releaseRemainingScreens());
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly attachTo viewOnDrawExecutor");
                        TraceHelper.INSTANCE.beginTraceWithResult("attachTo-directlyOtherBind");
                        LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this)
                                .attachToLauncher(Launcher.getInstance());
                        TraceHelper.INSTANCE.endTraceInstance();
                    }
                });
            }
        }

        public void bindWorkspaceQuick(String traceName, boolean boundQuickly, boolean animationEnabled) {
            bindWorkspaceWithFlag(traceName, boundQuickly, animationEnabled, false);
        }

        public final void bindAppAndFolderTogether(VersionedList<ItemInfo2> otherItems,
                boolean isFirstScreenDrawn,
                long loadingStartTime) {
            LauncherLoadManager.beginDirectBind(LauncherLoadManager.this, isFirstScreenDrawn, loadingStartTime, false);
            // The latch starts at 1 and only the posted UI task releases it; when there is no
            // launcher or handler, nothing is posted and the await below simply runs out its 5000
            // ms timeout.
            DrawLatch firstScreenFolders = new DrawLatch(1);
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether");
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.updateBindState(LauncherLoadManager.this, true, isFirstScreenDrawn, true,
                                loadingStartTime);
                        firstScreenFolders.forceEndCountDown("updateAppAndFolderTogether-p1");
                    }
                });
            }
            // 等待第一屏的数据刷到界面上后再继续
            try {
                // Block the loader thread until the posted first-screen task counts the latch
                // down, but give up after 5000 ms so a missing or never-run UI handler cannot hang
                // loading; the extra one-frame sleep lets that frame be drawn before more items
                // are pushed.
                firstScreenFolders.await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether firstScreenFolders exception:" + e);
            }
            LauncherLoadManager.markFirstScreenDrawn(LauncherLoadManager.this, true);
            if (otherItems != null) {
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList<>(otherItems.getItems()));
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether others");
            LauncherLoadManager.bindRemainingItems(LauncherLoadManager.this,
                    "bindWorkspaceDirectly-other-screen-normal", otherItems, false);
            DrawLatch latchOther = new DrawLatch(1);

            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.updateBindState(LauncherLoadManager.this, true, isFirstScreenDrawn, false,
                                loadingStartTime);
                        Launcher.getInstance().getWorkspace().setAnimationEnabled(false);
                        latchOther.forceEndCountDown("updateAppAndFolderTogether-p2");
                    }
                });
            }
            try {
                // Same wait as for the first screen: at most 5000 ms for the UI task, then one
                // frame, so the loader is only finished after the remaining screens have had a
                // chance to draw.
                latchOther.await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether awaitFirstScreenDraw exception:" + e);
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly updateAppAndFolderTogether going to finish");

            // Finishing runs on the data worker thread, after both UI phases, so the finished
            // flag, the release of loaded data and the next load step come after binding rather
            // than racing it.
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (LocaleIndexer.getInstance().isLocaleChanged()) {
                        LauncherEnvironmentManager.getInstance().getLoadManager().doAvailableForFBEOnDrawFinished();
                    }
                    // The finished flag is set before finishLoader and releaseAll, and the next
                    // load step is invoked last.
                    LoaderTask.setLoaderFinished(LauncherLoadManager.getLoaderTask(LauncherLoadManager.this), true);
                    LoaderTask.finishLoader(LauncherLoadManager.getLoaderTask(LauncherLoadManager.this));
                    LauncherLoadManager.this.releaseAll();
                    LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
                }
            });
        }

        public void bindWorkspaceWithFlag(String traceName, boolean boundQuickly, boolean animationEnabled,
                boolean firstScreenBind) {
            bindWorkspaceWithListener(traceName, boundQuickly, animationEnabled, firstScreenBind, null);
        }

        // 数据库中记录的类名不可用时, 改用同一包名下另一个可用的组件
        public final ComponentName updateAppToNewClassName(ItemInfo2 item,
                ConcurrentHashMap<ComponentName, LauncherActivityInfo> map,
                ArrayList<ComponentName> list) {
            if (item != null && list != null && map != null) {
                long itemId = item.getId();
                ItemIntentInfo intentInfo = item.getIntentInfo();
                ComponentName component = intentInfo.getComponentName();
                if (component != null && itemId >= 0L) {
                    String packageName = component.getPackageName();
                    String className = component.getClassName();
                    if (packageName != null && className != null) {
                        PackageManager packageManager = SystemServices.getPackageManager();
                        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
                        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
                        try {
                            // 2 即 COMPONENT_ENABLED_STATE_DISABLED
                            if (packageManager.getApplicationEnabledSetting(packageName) != 2) {
                                for (ComponentName candidate : map.keySet()) {
                                    // The first component of the same package not already in the
                                    // list is taken, and it is added to the list so two items
                                    // never get the same replacement. Which one is first depends
                                    // on the map's iteration order.
                                    if (packageName.equals(candidate.getPackageName()) && !list.contains(candidate)) {
                                        Logger.i("Launcher.LoaderTask",
                                                "update class name in db component is " + candidate
                                                + " updated infoComponent is " + component, true);
                                        ContentValues values = new ContentValues();
                                        // The stored intent is rewritten as the flattened
                                        // component name, and the notification count is reset to 0
                                        // in the same update.
                                        values.put("intent", candidate.flattenToString());
                                        values.put("notificationNum", Integer.valueOf(0));
                                        contentResolver.update(environmentManager.getItemUri(item.getId()), values,
                                                null, null);
                                        intentInfo.setComponentName(candidate.clone(), 0L);
                                        list.add(candidate);
                                        return candidate;
                                    }
                                }
                            }
                            return null;
                        } catch (IllegalArgumentException e) {
                            Logger.d("Launcher.LoaderTask", "updateAppToNewClassName package is not in PM");
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        public void bindWorkspaceWithListener(String traceName, boolean boundQuickly, boolean animationEnabled,
                boolean firstScreenBind, WidgetMessage.VirtualDisplayListener listener) {
            long start = LoadTimer.logStart("bindWorkspace " + traceName);
            Logger.d("Launcher.LoaderTask", "bindWorkspace-" + traceName + ",isLayoutSwitch:"
                            + boundQuickly + ",isFolderSwitch:"
                            + animationEnabled + ",firstScreenBind:" + firstScreenBind
                            + ",mBindWorkspaceItemListSize:" + LauncherLoadManager.this.workspaceItems.size());
            LauncherModel launcherModel = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));

            // When the folder mode changed, folder items are relocated; otherwise, outside folder
            // switching, folder items are collected, and for "other-screen" passes the removed
            // folder items are moved back into the workspace list and the holding list is cleared.
            if (LauncherLoadManager.this.isFolderModeChanged()) {
                LauncherLoadManager.relocateFolderItems(LauncherLoadManager.this, launcherModel, false, traceName);
            } else {
                if (!animationEnabled) {
                    LauncherLoadManager.collectFolderItems(LauncherLoadManager.this, launcherModel);
                    if (traceName.startsWith("other-screen")) {
                        for (int i = 0; i < LauncherLoadManager.getRemovedFolderItems(LauncherLoadManager.this).size(); i++) {
                            LauncherLoadManager manager = LauncherLoadManager.this;
                            manager.workspaceItems.add(
                                    (ItemInfo2) LauncherLoadManager.getRemovedFolderItems(manager).get(i));
                        }
                        LauncherLoadManager.getRemovedFolderItems(LauncherLoadManager.this).clear();
                    }
                }
            }

            // An empty workspace list is sent as nothing. The layout-switch or folder-switch path
            // then rebinds from the model instead.
            VersionedList<ItemInfo2> bindItems = LauncherLoadManager.this.workspaceItems.isEmpty()
                    ? null : new VersionedList<>(LauncherLoadManager.this.workspaceItems);
            if (bindItems != null) {
                WidgetMessage msg = new WidgetMessage(0, LauncherMessage.Target2.WORKSPACE);
                msg.setData(null, bindItems);
                msg.setTraceName("bindWorkspace normal");
                msg.setFirstScreenBind(firstScreenBind);
                if (traceName.startsWith("other-screen")) {
                    msg.setOtherScreen(true);
                    msg.setTraceName("bindWorkspace normal_other");
                }
                if (listener != null) {
                    msg.setListener(listener);
                }
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            } else {
                if (boundQuickly) {
                    bindWorkspaceForLayoutSwitch();
                } else if (animationEnabled) {
                    LauncherLoadManager.relocateFolderItems(LauncherLoadManager.this, launcherModel, true, traceName);

                    WidgetMessage msg = new WidgetMessage(0, LauncherMessage.Target2.ALL);
                    msg.setData(launcherModel.getWorkspaceScreens(), launcherModel.getWorkspaceItemList());
                    msg.setTraceName("bindWorkspace folderSwitch");
                    msg.setFolderSwitch(true);
                    ResponsibilityChainManager.getInstance().sendRequest(msg);
                }
            }

            Logger.d("Launcher.LoaderTask", "Bind Workspace Hotseat has download item : "
                    + LauncherLoadManager.isUserUnlocked(LauncherLoadManager.this)
                    + ";mBindHotseatItemList size " + LauncherLoadManager.this.hotseatItems.size());
            // The hotseat is sent from the hotseat list or, in the other branch, from the overflow
            // list. It is only sent when that list has items or the model holds no unknown items,
            // so a partly known state does not replace the hotseat with an empty list.
            if (!LauncherLoadManager.isUserUnlocked(LauncherLoadManager.this)) {
                if (!LauncherLoadManager.this.hotseatItems.isEmpty()
                        || LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this))
                        .getUnknownItems().size() == 0) {
                    VersionedList<ItemInfo2> _bindHotseatItems = new VersionedList<>(LauncherLoadManager.this.hotseatItems);
                    HotseatMessage hotseatMsg = new HotseatMessage(1, LauncherMessage.Target2.HOTSEAT);
                    hotseatMsg.setItems(_bindHotseatItems);
                    hotseatMsg.setFirstScreenBind(firstScreenBind);
                    ResponsibilityChainManager.getInstance().sendRequest(hotseatMsg);
                }
            } else {
                Logger.d("Launcher.LoaderTask", "Bind Workspace Hotseat bind temp data : "
                        + LauncherLoadManager.getOverflowItems(LauncherLoadManager.this).size());
                if (!LauncherLoadManager.getOverflowItems(LauncherLoadManager.this).isEmpty()
                        || LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this))
                        .getUnknownItems().size() == 0) {
                    VersionedList<ItemInfo2> _bindHotseatItems =
                            new VersionedList<>(LauncherLoadManager.getOverflowItems(LauncherLoadManager.this));
                    HotseatMessage hotseatMsg = new HotseatMessage(1, LauncherMessage.Target2.HOTSEAT);
                    hotseatMsg.setItems(_bindHotseatItems);
                    hotseatMsg.setFirstScreenBind(firstScreenBind);
                    ResponsibilityChainManager.getInstance().sendRequest(hotseatMsg);
                }
            }

            Logger.d("Launcher.LoaderTask", "Bind Workspace OverFlow mBindOverFlowItemList size "
                    + LauncherLoadManager.this.allAppItems.size());
            if (!LauncherLoadManager.this.allAppItems.isEmpty()) {
                VersionedList<ItemInfo2> _bindOverflowItemList = new VersionedList<>(LauncherLoadManager.this.allAppItems);
                OverflowMessage overFiowMsg = new OverflowMessage(4, LauncherMessage.Target2.OVERFLOW);
                overFiowMsg.setItems(_bindOverflowItemList);
                ResponsibilityChainManager.getInstance().sendRequest(overFiowMsg);
            }

            Handler handler = ResponsibilityChainManager.getInstance().getHandler();
            // After a layout switch, folder icons are re-checked for drops and icons are updated
            // on the chain handler. Only items whose order index is -101 get the icon update.
            if (boundQuickly) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VersionedSparseArray<FolderInfo> aChildFolderMap = launcherModel.getFolderMap();
                        for (int i = 0; i < aChildFolderMap.size(); i++) {
                            FolderInfo childFolderInfo = aChildFolderMap.valueAt(i);
                            if (childFolderInfo != null && childFolderInfo.getItemIcon() instanceof FolderIcon) {
                                childFolderInfo.clearListeners();
                                ((FolderIcon) childFolderInfo.getItemIcon())
                                        .canAcceptDrop(childFolderInfo, childFolderInfo.getAttribute());
                                for (int j = 0; j < childFolderInfo.getContents().size(); j++) {
                                    ItemInfo2 itemInFolder = (ItemInfo2) childFolderInfo.getContents().get(j);
                                    LayoutSwitchManager.getInstance().updateIcon(itemInFolder);
                                }
                            }
                        }
                        VersionedSparseArray<ItemInfo2> aOrderMap = launcherModel.getItemCache();
                        for (int k = 0, size = aOrderMap.size(); k < size; k++) {
                            ItemInfo2 orderItemInfo = aOrderMap.valueAt(k);
                            if (orderItemInfo == null) {
                                continue;
                            }
                            if (orderItemInfo.getOrderIndex() == -101L) {
                                LayoutSwitchManager.getInstance().updateIcon(orderItemInfo);
                            }
                        }
                    }
                });
            } else {
                handler.post(() -> releaseFolderIcons(launcherModel));
            }

            // Only outside first-screen binding and before the application is initialised does
            // this pass advance the bind state and the next load step itself.
            if (!LauncherApplication.getInstance().inited &&
                    !firstScreenBind) {
                LauncherLoadManager.updateBindState(LauncherLoadManager.this, false, false, false, -1L);
                LauncherLoadManager.invokeLoadStep(LauncherLoadManager.this);
            }
            LoadTimer.logEnd("Bind Workspace " + traceName, start);
        }

        /**
         * Only one pending update task exists at a time: a queued earlier one is cancelled and
         * replaced before the new one is queued on the loader thread.
         */
        public final void updateDbItems() {
            if (LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this) != null) {
                DataWorkerThread.getInstance().cancelCallback(LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this));
                LauncherLoadManager.setPendingRunnable(LauncherLoadManager.this, null);
            }
            LauncherLoadManager.setPendingRunnable(LauncherLoadManager.this, new Runnable() {
                @Override
                public void run() {
                    long uidStart = LoadTimer.logStart("updateDbItem");
                    LauncherEnvironmentManager.getInstance().setUpdatingDb(true);
                    TraceHelper.INSTANCE.beginTraceWithResult("updateDbItem");
                    boolean languageChanged = LocaleIndexer.getInstance().isLocaleChanged();
                    boolean featureChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
                    boolean densityDpiChanged = LauncherEnvironmentManager.getInstance().isDensityDpiChanged();
                    boolean redrawThirdAppChange = LauncherEnvironmentManager.getInstance().isRedrawThirdApp();
                    boolean isIconInDbDirty = LauncherEnvironmentManager.getInstance().isIconInDbDirty();
                    // A database rewrite is forced when density or theme changed or system apps
                    // are ready; language alone does not force it.
                    boolean needForceUpdateDatabase = densityDpiChanged || featureChanged
                            || LauncherLoadManager.isSystemAppsReady(LauncherLoadManager.this);
                    Logger.d("Launcher.LoaderTask", "updateDbItem isLanguageChanged:" + languageChanged + ",isThemeChanged:"
                                    + featureChanged + ",isDensityDpiChanged:"
                                    + densityDpiChanged + ",isNeedForceUpdateDatabase:"
                                    + LauncherLoadManager.isSystemAppsReady(LauncherLoadManager.this)
                                    + ",isRedrawThirdAppChange:" + redrawThirdAppChange
                                    + ", isIconInDbDirty:" + isIconInDbDirty);
                    if (densityDpiChanged || featureChanged) {
                        IconCache.getInstance().flattenIconCacheBitmaps();
                    }
                    if (LauncherEnvironmentManager.getInstance().needUpdateIconDb()) {
                        LauncherModel launcherModel =
                                LauncherModel.getInstance(LauncherApplication.getInstance());
                        VersionedSparseArray<ItemInfo2> itemsIdMap = launcherModel.getItemCache();
                        for (int i = 0; i < itemsIdMap.size(); i++) {
                            // The loop stops early once the pending runnable is cleared, so a
                            // cancelled update ends its trace and leaves the changed flags set for
                            // the next run.
                            if (LauncherLoadManager.this.getPendingUpdateRunnable() == null) {
                                TraceHelper.INSTANCE.endTraceInstance();
                                return;
                            }
                            ItemInfo2 info = itemsIdMap.valueAt(i);
                            if (info != null) {
                                // Only items of type 30 are unbound.
                                if (info.getType() == 30) {
                                    launcherModel.unbindItem(info, needForceUpdateDatabase);
                                }
                            }
                        }
                        Logger.d("Launcher.LoaderTask", "updateDbItem update end");
                        // The saved language, theme, pixel width and redraw count are written, and
                        // the change flags are reset, only after every item has been processed, so
                        // an interrupted pass is repeated.
                        LocaleIndexer.getInstance().saveLastLanguage(LoaderTask.getLocale(LoaderTask.this));
                        SpProxy
                                .setLastThemeId(ThemeUtils.getThemeId(),
                                        TableManager.getCurrentWorkspaceTable().getTableName());
                        TraceHelper.INSTANCE.beginTraceWithResult("setThemeChange(false)");
                        LauncherEnvironmentManager.getInstance().setThemeChange(false);
                        TraceHelper.INSTANCE.endTraceInstance();
                        LauncherEnvironmentManager.getInstance().setDensityDpiChanged(false);
                        SpProxy.setIconInDbDirty(false);
                        SpProxy.setLastScreenPixel(LauncherEnvironmentManager.getInstance().getScreenWidth(),
                                TableManager.getCurrentWorkspaceTable().getTableName());
                        LauncherEnvironmentManager.getInstance().setRedrawThirdApp(false);
                        LauncherLoadManager.this.setReloadPending(false);
                        SpProxy
                                .setLastRedrawApp(LauncherEnvironmentManager.getInstance().getRedrawAppCount(),
                                        TableManager.getCurrentWorkspaceTable().getTableName());
                        LauncherEnvironmentManager.getInstance().setIconStyleChanged(false);
                    }
                    // The updating flag is cleared even when no icon database update was needed,
                    // but not on the early return above.
                    LauncherEnvironmentManager.getInstance().setUpdatingDb(false);
                    TraceHelper.INSTANCE.endTraceInstance();
                    LoadTimer.logEnd("updateDbItem", uidStart);
                }
            });
            DataWorkerThread.getInstance().runOnLoaderThread(LauncherLoadManager.getPendingRunnable(LauncherLoadManager.this));
        }
    }
}
