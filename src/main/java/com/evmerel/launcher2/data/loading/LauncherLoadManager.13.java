package com.evmerel.launcher2.data.loading;

import app.badge.BadgeInfo;
import app.collection.VersionedList;
import app.grid.FailureReporter;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.debug.LauncherLoadDataCollection;
import app.split.ItemPartitioner;
import app.suggest.widget.SugWidgetRefreshControl;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;
import app.util3.ViewOnDrawExecutor;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Handler;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.message.LauncherMessage;
import launcher.message.OverflowMessage;
import launcher.message.WidgetMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import log2.LoadTimer;
import log2.Logger;

import widget.WidgetCacheBean;

/**
 * 加载工作区 Item Item加载管理类
 */
public final class LauncherLoadManager {

    public static volatile LauncherLoadManager instance;
    public final Object lock = new Object();
    public volatile boolean isLoading;
    public ConcurrentHashMap<String, WidgetCacheBean> dynamicIconMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> allActivities2 =
            new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> systemActivities =
            new ConcurrentHashMap<>();
    public ConcurrentHashMap<ComponentName, LauncherActivityInfo> disabledActivityInfos =
            new ConcurrentHashMap<>();
    public HashMap<String, String> mPackageAliases = new HashMap<>();
    public volatile boolean appListReady;
    public boolean bindPaused;
    public HashMap<ComponentName, BadgeInfo> componentInfoMap =
            new HashMap<ComponentName, BadgeInfo>();
    public HashMap<ComponentName, BadgeInfo> appCacheBackup =
            new HashMap<ComponentName, BadgeInfo>();
    public LoadEndListener loadEndListener;
    public LoaderTask loaderTask;
    public volatile boolean allAppFinishLoading = false;
    public volatile boolean folderSwitching = false;
    public volatile boolean dataLoaded = false;
    public boolean bindPending;
    public ViewOnDrawExecutor appWidgetInfoHelper;
    public DrawLatch bindTask;
    public volatile boolean canLoad = true;
    public final ArrayList<ComponentName> appComponents = new ArrayList<ComponentName>();
    public LauncherLoadDataCollection dataCache =
            new LauncherLoadDataCollection();

    public final HashMap<String, ItemInfo2> itemsByKey =
            new HashMap<>();
    public Context context;
    public boolean isFirstLoad;
    public boolean isFbeAvailable = false;
    public VersionedList<ItemInfo2> itemList =
            new VersionedList<>();
    public volatile Uri favoritesUri;

    public class LoaderTask {
        public boolean fbeLoading = false;
        public boolean firstScreenBound;
        public boolean dbLoaded;
        public boolean stopped;
        public Locale locale;

        public final void bindWorkspaceDirectly() {
            // Lets check Launcher and its workspace not null
            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                    && Launcher.getInstance().getHandler() != null) {
                LauncherLoadManager.setLoading(LauncherLoadManager.this, true);

                LauncherModel model = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly bindScreens modelScreensSize:"
                        + model.getWorkspaceScreens().size());

                // The stopped flag is read under the task's monitor, the same one checkStopped
                // synchronizes on.
                synchronized (this) {

                    // If stopped then return
                    if (stopped) {
                        VersionedList dbScreens = LauncherModel.getInstance(
                                LauncherLoadManager.getContext(LauncherLoadManager.this)).getWorkspaceScreens();
                        Logger.e("Launcher.LoaderTask", "bindWorkspaceDirectly mDBScreens" + dbScreens.isEmpty());
                        // An empty screen list after a stop means nothing can be bound, so the
                        // process is killed 50 ms later instead of continuing with no screens.
                        if (dbScreens.isEmpty()) {
                            FailureReporter.reportLauncherLoadingError(" ", "launcher_load_db_screen_empty");
                            AppExecutors.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    LauncherUtilities.killProcess(android.os.Process.myPid(), "bindWorkspaceDirectly Screen Data error");
                                }
                            }, 50);
                        }
                        // Returns without binding anything when stopped, whether or not the kill
                        // was scheduled.
                        return;
                    }
                }

                bindWorkspaceScreen(true);
                VersionedList<ItemInfo2> mWorkspaceItems = model.getWorkspaceItemList();
                final VersionedList<ItemInfo2> firstScreenItems = new VersionedList<>();
                final VersionedList<ItemInfo2> otherScreenItems = new VersionedList<>();
                final VersionedList<ItemInfo2> hotseatItems = model.getHotseatItems();

                long currentScreenid = model.getDefaultScreenId();
                ItemPartitioner.partitionItems(currentScreenid, mWorkspaceItems, firstScreenItems, otherScreenItems);
                final int firstScreenItemsCount = firstScreenItems.size();
                final int otherScreenItemsCount = otherScreenItems.size();
                final boolean isThemeChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
                final int hotseatItemsCount = hotseatItems.size();
                // The name says "wait" but the value comes from canBindNow; true selects the
                // ordered path that binds other screens separately, false binds apps and folders
                // together.
                final boolean shouldWaitForOtherScreens = canBindNow(isThemeChanged);
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly workspaceItems--->" + mWorkspaceItems.size()
                        + ",firstScreenId:" + currentScreenid
                        + ",firstScreenItemsCount:" + firstScreenItemsCount
                        + ",otherScreenItemsCount:" + otherScreenItemsCount
                        + ",hotseatItemsCount:" + hotseatItemsCount
                        + ",isThemeChange:" + isThemeChanged
                        + ",shouldWait:" + shouldWaitForOtherScreens);
                TraceHelper.instance.beginTraceWithResult("directlyBind_firstScreen:" + firstScreenItemsCount);
                checkStopped();
                // Bind items first screen
                List<ItemInfo2> listFirstItems = new ArrayList<>(firstScreenItems.getList());
                listFirstItems.addAll(hotseatItems.getList());
                // create new drawtask
                LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(listFirstItems, true));
                // Titles are refreshed before binding so a locale change shows in the first drawn
                // frame; hotseat titles are refreshed separately just before the hotseat binds.
                updateItemTitles(firstScreenItems);
                SugWidgetRefreshControl.getInstance().refreshDataInLoading(new ArrayList[]{
                        new ArrayList<>(firstScreenItems.getList()), new ArrayList<>(hotseatItems.getList())});
                LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceDirectly-first-screen-normal", firstScreenItems, true);
                TraceHelper.instance.endTraceInstance();

                for (int i = 0; i < hotseatItemsCount; i++) {
                    Logger.i("Launcher.LoaderTask", "bindWorkspaceDirectly hotseat item= " + hotseatItems.get(i));
                }
                // Bind hotseat items
                TraceHelper.instance.beginTraceWithResult("directlyBind_Hotseat:" + hotseatItemsCount);
                checkStopped();
                updateItemTitles(hotseatItems);
                LauncherLoadManager.bindHotseat(LauncherLoadManager.this, hotseatItems, true);
                TraceHelper.instance.endTraceInstance();
                // The loading dialog is dismissed on the UI handler only after a locale change,
                // and only once first-screen and hotseat binds have been issued.
                if (LocaleIndexer.getInstance().isLocaleChanged() && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TraceHelper.instance.beginTraceWithResult("dismissLoadingDialog");
                            Launcher.getInstance().dismissLoadingDialog();
                            TraceHelper.instance.endTraceInstance();
                        }
                    });
                }
                Logger.d("Launcher.LoaderTask", "bindWorkspaceDirectly OverFlow mBindOverFlowItemList size " + model.getPendingAppItems().size());
                // Pending app items are copied into a new list before being handed to the overflow
                // message, so later changes to the model's pending list do not touch the message.
                if (!model.getPendingAppItems().isEmpty()) {
                    // set item list of overflow
                    VersionedList<ItemInfo2> overflowItems = new VersionedList<>(model.getPendingAppItems());
                    OverflowMessage m = new OverflowMessage(4, LauncherMessage.Target2.OVERFLOW);
                    m.setItems(overflowItems);
                    ResponsibilityChainManager.getInstance().sendRequest(m);
                }

                if (shouldWaitForOtherScreens) {
                    bindOtherScreensDirectly(otherScreenItems, isThemeChanged, currentScreenid, otherScreenItemsCount);
                } else {
                    bindAppAndFolderTogether(otherScreenItems, isThemeChanged, currentScreenid);
                }
            }
        }

        // Refresh the titles of the items and of the items inside folders
        public void updateItemTitles(VersionedList<ItemInfo2> items) {
            if (LocaleIndexer.getInstance().isLocaleChanged()) {
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo2 item = items.get(i);
                    if (item != null) {
                        item.updateTitle();
                    }
                    if (item instanceof FolderInfo) {
                        VersionedList<ItemInfo2> folderItems = ((FolderInfo) item).getContents();
                        for (int j = 0; j < folderItems.size(); j++) {
                            ItemInfo2 folderItem = folderItems.get(j);
                            if (folderItem != null) {
                                folderItem.updateTitle();
                            }
                        }
                    }
                }
            }
        }

        public final void bindWorkspaceForLayoutSwitch() {

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitch start");

            LauncherModel model = LauncherModel.getInstance(LauncherLoadManager.getContext(LauncherLoadManager.this));

            bindWorkspaceScreen(true);

            VersionedList<ItemInfo2> mWorkspaceItems = model.getWorkspaceItemList();
            final VersionedList<ItemInfo2> firstScreenItems = new VersionedList<>();
            final VersionedList<ItemInfo2> otherScreenItems = new VersionedList<>();
            final VersionedList<ItemInfo2> hotseatItems = model.getHotseatItems();

            // Layout switch partitions around the current screen, unlike bindWorkspaceDirectly,
            // which uses the default screen.
            long currentScreenId = model.getCurrentScreenId();
            ItemPartitioner.partitionItems(currentScreenId, mWorkspaceItems, firstScreenItems, otherScreenItems);
            final int firstScreenItemsCount = firstScreenItems.size();
            final int otherScreenItemsCount = otherScreenItems.size();
            final int hotseatItemsCount = hotseatItems.size();
            final boolean shouldWaitForOtherScreens = Launcher.getInstance() != null
                    && Launcher.getInstance().hasBeenResumed();

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitch currentScreenId:" + currentScreenId
                    + ",workspaceItemsSize:" + mWorkspaceItems.size()
                    + ",firstScreenItemsCount:" + firstScreenItemsCount
                    + ",otherScreenItemsCount:" + otherScreenItemsCount
                    + ",hotseatItemsCount:" + hotseatItemsCount
                    + ",shouldWait:" + shouldWaitForOtherScreens);
            // Re-evaluates the same condition as shouldWaitForOtherScreens; if the launcher was
            // resumed, binding goes in order with a draw wait, otherwise all stages are bound
            // together.
            if (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed()) {
                bindLayoutSwitchInOrder(firstScreenItems, otherScreenItems, hotseatItems, currentScreenId);
            } else {
                bindLayoutSwitchTogether(firstScreenItems, otherScreenItems, hotseatItems, currentScreenId);
            }
        }

        // Kills the process when the loader has been stopped
        public final synchronized void checkStopped() {
            Logger.d("Launcher.LoaderTask", "mStopped: " + stopped);
            if (stopped) {
                Logger.d("Launcher.LoaderTask", "Loader stopped");
                LauncherUtilities.killProcess(android.os.Process.myPid(), "Loader stopped");
            }
        }

        public final void bindLayoutSwitchInOrder(final VersionedList<ItemInfo2> firstScreenItems,
                                                  final VersionedList<ItemInfo2> otherScreenItems,
                                                  final VersionedList<ItemInfo2> hotseatItems, long firstScreenId) {
            int firstScreenItemsCount = firstScreenItems.size();
            int otherScreenItemsCount = otherScreenItems.size();
            int hotseatItemsCount = hotseatItems.size();
            // The synced list holds first-screen items and hotseat items, matching what must draw
            // before other screens bind.
            ArrayList<ItemInfo2> firstItems = new ArrayList<>(firstScreenItems.getList());
            firstItems.addAll(hotseatItems.getList());
            syncFirstScreenItems(firstItems);
            // Bind first screen normal item
            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_firstScreen:" + firstScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this,
                    "bindWorkspaceForLayoutSwitchInOrder-first-screen-normal_layout_switch", firstScreenItems, true);
            TraceHelper.instance.endTraceInstance();

            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_Hotseat:" + hotseatItemsCount);
            checkStopped();
            LauncherLoadManager.bindHotseat(LauncherLoadManager.this, hotseatItems, true);
            TraceHelper.instance.endTraceInstance();

            // Blocks until the first screen has drawn so other screens never compete with the
            // first frame.
            awaitFirstScreenEnd();
            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchInOrder " + "firstScreenDrawn bindOthers");

            // A previous workspace loader is finished before a new one is made, so two executors
            // never run deferred work at once.
            if (LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this) != null) {
                LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).finish();
            }

            LauncherLoadManager.setWorkspaceLoader(LauncherLoadManager.this, new ViewOnDrawExecutor("otherBind", 2, true, false));
            TraceHelper.instance.beginTraceWithResult("layoutSwitchInOrder_otherScreen:" + otherScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchInOrder-other-screen-normal", otherScreenItems, false);
            TraceHelper.instance.endTraceInstance();

            final Launcher launcher = Launcher.getInstance();
            // Deferred work is queued on the executor before the executor is attached to the
            // launcher, so it is already present when attachment triggers it.
            LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).execute(() -> runDeferredBind(firstScreenId, launcher));

            // Attachment is posted to the UI handler; with no launcher or handler the executor is
            // never attached.
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchInOrder " + "other attachTo viewOnDrawExecutor");
                        TraceHelper.instance.beginTraceWithResult("attachTo(Launcher.getLauncher())");
                        LauncherLoadManager.getWorkspaceLoader(LauncherLoadManager.this).attachToLauncher(launcher);
                        TraceHelper.instance.endTraceInstance();
                    }
                });
            }
        }


        public final void bindLayoutSwitchTogether(final VersionedList<ItemInfo2> firstScreenItems,
                                                   final VersionedList<ItemInfo2> otherScreenItems, final VersionedList<ItemInfo2> hotseatItems, final long screenId) {

            // Without a launcher nothing is bound, since both stages post their completion to its
            // handler.
            if (Launcher.getInstance() == null) {
                Logger.e("Launcher.LoaderTask", "launcher is null !");
                return;
            }

            final int firstScreenItemsCount = firstScreenItems.size();
            final int otherScreenItemsCount = otherScreenItems.size();
            final int hotseatItemsCount = hotseatItems.size();
            LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(1));
            // Bind first screen normal item
            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_firstScreen:" + firstScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchTogether-first-screen-normal_layout_switch", firstScreenItems, true);
            TraceHelper.instance.endTraceInstance();

            // Bind hotseat items
            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_Hotseat:" + hotseatItemsCount);
            checkStopped();
            LauncherLoadManager.bindHotseat(LauncherLoadManager.this, hotseatItems, true);
            TraceHelper.instance.endTraceInstance();
            final Launcher launcher = Launcher.getInstance();
            // Handler stays null when the launcher or its handler is missing; then neither stage
            // posts, and each await runs until its 5000 ms timeout.
            Handler handler = null;
            if (launcher != null) {
                handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LauncherLoadManager.bindStage(LauncherLoadManager.this, true, false, true, screenId);
                            // Counts down the latch from the UI thread after the first stage,
                            // releasing the await below.
                            LauncherLoadManager.getLoadTask(LauncherLoadManager.this).forceEndCountDown("bindWorkspaceForLayoutSwitchTogether-p1");
                        }
                    });
                }
            }

            try {
                // Waits at most 5000 ms for the posted first-stage bind to count the latch down; a
                // timeout is not detected here, so binding of other screens proceeds anyway after
                // one extra frame.
                LauncherLoadManager.getLoadTask(LauncherLoadManager.this).await(5000L, TimeUnit.MILLISECONDS);
                // Sleeps one display frame so the first screen has a chance to draw before the
                // other screens are bound on this thread.
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchTogether firstScreenFolders exception:" + e);
            }

            Logger.d("Launcher.LoaderTask", "bindWorkspaceForLayoutSwitchTogether firstScreenDrawn bindOthers");

            TraceHelper.instance.beginTraceWithResult("layoutSwitchTogether_otherScreen:" + otherScreenItemsCount);
            checkStopped();
            LauncherLoadManager.bindItems(LauncherLoadManager.this, "bindWorkspaceForLayoutSwitchTogether-other-screen-normal", otherScreenItems, false);
            TraceHelper.instance.endTraceInstance();
            // A fresh DrawLatch(1) is needed because the first one was already counted down by the
            // p1 runnable; reusing it would make the second await return at once.
            LauncherLoadManager.setBindTask(LauncherLoadManager.this, new DrawLatch(1));
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherLoadManager.bindStage(LauncherLoadManager.this, true, false, false, screenId);
                        // The workspace is unpaused only after the second stage, so it stays
                        // paused while other screens are bound.
                        if (launcher.getWorkspace() != null) {
                            launcher.getWorkspace().setPaused(false);
                        }
                        LauncherLoadManager.getLoadTask(LauncherLoadManager.this).forceEndCountDown("bindWorkspaceForLayoutSwitchTogether-p2");
                    }
                });

            }
            try {
                // Same 5000 ms bound as the first stage; an InterruptedException or any other
                // exception is only logged, never rethrown.
                LauncherLoadManager.getLoadTask(LauncherLoadManager.this).await(5000L, TimeUnit.MILLISECONDS);
                Thread.sleep(DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
            } catch (Exception e) {
                Logger.e("Launcher.LoaderTask", "updateAppAndFolderTogether awaitFirstScreenDraw exception:" + e);
            }

        }


        /**
         * useModel chooses the source of the screens: true takes them from the model and queues
         * the message normally; false takes the cached DB screens and puts the message at the
         * front of the chain. Either way the list is copied first.
         */
        public final void bindWorkspaceScreen(boolean useModel) {
            TraceHelper.instance.beginTraceWithResult("bindWorkspaceScreen_" + useModel);
            final long t = LoadTimer.logStart("bindWorkspaceScreen");
            VersionedList workspaceScreens;
            if (useModel) {
                workspaceScreens = new VersionedList<>(LauncherModel.getInstance(
                        LauncherLoadManager.getContext(LauncherLoadManager.this)).getWorkspaceScreens());
            } else {
                workspaceScreens = new VersionedList<>(LauncherLoadManager.this.dataCache.getDbScreens());
            }
            Logger.d("Launcher.LoaderTask", "bindWorkspaceScreen" + "..." + "size:" + workspaceScreens.size());
            // An empty screen list sends no message, so the workspace keeps whatever screens it
            // had.
            if (!workspaceScreens.isEmpty()) {
                WidgetMessage message = new WidgetMessage(0, LauncherMessage.Target2.WORKSPACE);
                message.setItems(workspaceScreens, null);
                message.setNeedRefresh(true);
                message.setTag("bindWorkspaceScreen");
                if (useModel) {
                    ResponsibilityChainManager.getInstance().sendRequest(message);
                } else {
                    ResponsibilityChainManager.getInstance().sendRequestAtFront(message);
                }
            }

            LoadTimer.logEnd("bindWorkspaceScreen", t);
            TraceHelper.instance.endTraceInstance();
        }


    }

}
