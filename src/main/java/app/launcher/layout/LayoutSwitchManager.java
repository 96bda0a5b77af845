/*
 * Runs the home-screen grid switch: entering switch mode from a launch intent, checking whether
 * all items fit a chosen column and row count, applying that count, or cancelling back to the
 * default. The switch UI records its choice through setCurrentCount and setScreenIndexes.
 * onClickApply then rewrites screens and item locations from the temporary cell, screen and span
 * values held in each ItemLocation. cancelLayoutSwitch instead schedules a reset of every page to
 * the default counts. Both paths end in startLoaderAndExitLayoutSwitch, which reloads the model,
 * returns to the WORKSPACE state and posts removal of empty pages onto the main handler.
 */
package app.launcher.layout;

import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.contract.LauncherPanel;
import app.collection.VersionedList;
import app.grid.CellLayout2;
import app.grid.RegionPointUtil;
import launcher.appflag.AppActivateFlagManager;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import effect.EffectManager;
import iconstyle.IconStyleUtil;
import iconstyle.VivoAnimationUtils;
import log2.Logger;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LayoutSwitchManager {
    private static final String TAG = "Launcher.LayoutSwitchManager";
    /**
     * Created lazily by getInstance with double-checked locking; the field is volatile so another
     * thread never sees a partly built instance.
     */
    public static volatile LayoutSwitchManager instance;
    /**
     * Pending cancel task, kept so the next cancelLayoutSwitch can remove it from the launcher
     * handler before posting a new one.
     */
    public Runnable cancelAnimRunnable;
    public LauncherModel mModel = null;
    /**
     * Column and row counts chosen in the switch UI, with -1 meaning nothing chosen yet; cancel
     * and apply compare them with the default layout count to decide whether any relayout is
     * needed.
     */
    public int mCurrentCountX = -1;
    public int mCurrentCountY = -1;
    /**
     * Delay in ms before the cancel task runs: cancelWithDefaultDelay sets 100 and
     * cancelAndOpenSettings 400, while a direct cancelLayoutSwitch call reuses whichever value was
     * set last.
     */
    public int mCancelDelayTime = 100;
    /**
     * Page positions added during the switch; onClickApply turns each one into a workspace child
     * index whose screen it writes to the database.
     */
    public ArrayList<Integer> mScreenIndexes = new ArrayList<>();

    public LayoutSwitchManager() {
        mModel = LauncherModel.getInstance(LauncherApplication.getInstance());
    }

    public static LayoutSwitchManager getInstance() {
        if (instance == null) {
            synchronized (LayoutSwitchManager.class) {
                if (instance == null) {
                    instance = new LayoutSwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the launcher settings activity by action and default category, then replaces the
     * transition with a thumb animation centred at half the screen width and height. It does
     * nothing while no Launcher instance exists.
     */
    public void openLayoutSettings() {
        if (Launcher.getInstance() != null) {
            Launcher launcher = Launcher.getInstance();
            Intent intent = new Intent();
            intent.setFlags(268468224);
            intent.setAction("com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY");
            intent.addCategory("android.intent.category.DEFAULT");
            launcher.startActivity(intent);
            int width = LauncherEnvironmentManager.getInstance().getScreenWidth();
            int height = LauncherEnvironmentManager.getInstance().getScreenHeight();
            VivoAnimationUtils.getInstance().overridePendingAppTransitionThumb(null, null, width / 2, height / 2, true, false);
        }
    }

    public void cancelWithDefaultDelay() {
        this.mCancelDelayTime = 100;
        cancelLayoutSwitch(false);
    }

    /**
     * Restores the default grid. It copies every widget's stored span into its temporary span and
     * builds a task that resets the pages and reloads. That task is posted only if the chosen
     * counts differ from the default. Otherwise the launcher simply returns to WORKSPACE.
     */
    public void cancelLayoutSwitch(boolean animCancel) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getHandler() == null) {
            Logger.d(TAG, "cancel mLauncher is null");
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutType(String.valueOf(0));
        // Removing any earlier cancel task first leaves at most one queued, however often cancel
        // is called.
        launcher.getHandler().removeCallbacks(this.cancelAnimRunnable);
        final int[] defaultLayoutCounts = LauncherUtilities.getDefaultLayoutCount();
        Logger.d(TAG, "cancel-anim = " + animCancel + ",array[0]:" + defaultLayoutCounts[0] + ",array[1]:" + defaultLayoutCounts[1] + ",mCurrentCountX:" + this.mCurrentCountX + ",mCurrentCountY:" + this.mCurrentCountY + ",mCancelDelayTime:" + this.mCancelDelayTime);
        VersionedList<LauncherAppWidgetInfo> widgets = this.mModel.getWidgetsList();
        // Sets each widget's temporary span back to its stored span, so a later read of the
        // temporary span returns the stored one.
        for (int i = 0; i < widgets.size(); i++) {
            LauncherAppWidgetInfo widget = widgets.get(i);
            int x = widget.getSpanX();
            int y = widget.getSpanY();
            widget.getLocation().setTempSpanX(x);
            widget.getLocation().setTempSpanY(y);
        }
        cancelAnimRunnable = new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() == null) {
                    return;
                }
                ViewGroup workspace = Launcher.getInstance().getWorkspace();
                if (workspace == null) {
                    return;
                }
                Logger.d(LayoutSwitchManager.TAG, "cancel-anim ---start---");
                // Every workspace child is cast to CellLayout. removeAllViewsInLayout clears the
                // item views without requesting a layout pass, since the reload below rebinds
                // them.
                for (int i2 = 0; i2 < workspace.getChildCount(); i2++) {
                    CellLayout cellLayout = (CellLayout) workspace.getChildAt(i2);
                    if (cellLayout != null) {
                        cellLayout.setCellCounts(defaultLayoutCounts[0], defaultLayoutCounts[1]);
                        ShortcutAndWidgetContainer container = cellLayout.getShortcutAndWidgetContainer();
                        if (container != null) {
                            container.removeAllViewsInLayout();
                        }
                    }
                }
                // Environment cells and the saved count are both set to the default before the
                // reload, so the loader binds items into a default-sized grid; immediate=true
                // skips the state-change delay.
                LauncherEnvironmentManager.getInstance().updateWorkspaceLayoutCells(defaultLayoutCounts[0], defaultLayoutCounts[1]);
                LauncherUtilities.saveLayoutCount(defaultLayoutCounts[0], defaultLayoutCounts[1]);
                LayoutSwitchManager.this.startLoaderAndExitLayoutSwitch(true);
                Logger.d(LayoutSwitchManager.TAG, "cancel-anim end");
            }
        };
        // Example: default 4x6 and chosen 5x6 differ, so the reload is posted after
        // mCancelDelayTime. With nothing chosen, the counts are -1 and never equal the default, so
        // a reload is posted as well. Only an exact match takes the plain state change.
        if (defaultLayoutCounts[0] != this.mCurrentCountX || defaultLayoutCounts[1] != this.mCurrentCountY) {
            launcher.getHandler().postDelayed(this.cancelAnimRunnable, this.mCancelDelayTime);
        } else {
            Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null, false, 0, false);
        }
    }

    /**
     * The settings activity is started synchronously here, so it opens before the reload posted
     * with the 400 ms delay runs.
     */
    public void cancelAndOpenSettings() {
        this.mCancelDelayTime = 400;
        cancelLayoutSwitch(false);
        openLayoutSettings();
    }

    /**
     * Returns true when the intent is null or is a switch intent and switch mode has been entered.
     * Returns false when no launcher exists or the intent is not a switch intent; in that case any
     * switch in progress is cancelled first.
     */
    public boolean changeLayoutIfNeed(Intent intent) {
        if (intent == null) {
            Logger.d(TAG, "changeLayoutIfNeed intent is null");
            return true;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "changeLayoutIfNeed launcher is null");
            return false;
        }
        Logger.d(TAG, "getLayoutSwitchFlag:" + isLayoutSwitchIntent(intent) + ",isLayoutSwitchState:" + launcher.isLayoutSwitching());
        if (!isLayoutSwitchIntent(intent)) {
            if (launcher.isLayoutSwitching()) {
                cancelLayoutSwitch(true);
            }
            return false;
        }
        // Closes an open folder panel, makes the icon view visible and closes the drawer, so no
        // overlay remains over the pages being switched.
        if (launcher.isUserFolderOpen()) {
            LauncherPanel panel = launcher.getCustomLayoutContainer2();
            if (panel != null) {
                panel.close(false);
            }
        }
        if (launcher.getIconView() != null) {
            launcher.getIconView().setVisibility(0);
        }
        if (launcher.isAllAppsState() && launcher.getDrawerContainer() != null) {
            launcher.getDrawerContainer().closeDrawer(false, false, false);
        }
        // Passing through WORKSPACE first means LAYOUT_SWITCH is always entered from the plain
        // workspace state.
        launcher.setState(Launcher.LauncherState.WORKSPACE, null, true, 0, false);
        // hideMirafen is called on the custom container only while the workspace is translated.
        if (Launcher.getInstance().getCustomLayoutContainer() != null && Launcher.getInstance().isWorkspaceTranslated()) {
            Launcher.getInstance().getCustomLayoutContainer().hideMirafen();
        }
        Logger.d(TAG, "changeLayoutIfNeed enterLayoutSwitchMode");
        launcher.setState(Launcher.LauncherState.LAYOUT_SWITCH, null, false, 0, false);
        return true;
    }

    /**
     * Reports whether the workspace items, with widget spans recomputed for countX by countY, need
     * at most 27 pages. Each distinct screen counts once, plus one more when its cells exceed the
     * grid area.
     */
    public boolean canFitGrid(int countX, int countY) {
        VersionedList<ItemInfo2> workspaceItems = this.mModel.getWorkspaceItemList();
        // Widgets are added to a new list rather than to the model's list. A widget already
        // present among the workspace items is skipped so its area is not counted twice.
        VersionedList<ItemInfo2> items = new VersionedList<>(workspaceItems);
        VersionedList<LauncherAppWidgetInfo> widgetList = this.mModel.getWidgetsList();
        for (int i = 0; i < widgetList.size(); i++) {
            if (!items.contains(widgetList.get(i))) {
                items.add(widgetList.get(i));
            }
        }
        HashMap<Long, Integer> screenAreaMap = computeCellUsage(items, countX, countY);
        int availablePageItems = screenAreaMap.keySet().size();
        int screenArea = countX * countY;
        // A screen whose items need more cells than the grid holds counts as an extra page
        for (Map.Entry<Long, Integer> entry : screenAreaMap.entrySet()) {
            Logger.d(TAG, "key:" + entry.getKey() + ",value:" + entry.getValue());
            if (entry.getValue().intValue() > screenArea) {
                availablePageItems++;
            }
        }
        // Example: on a 4x5 grid (20 cells), screens using 18 and 23 cells give 2 screens plus 1
        // overflow, so 3 pages, and the grid fits.
        return availablePageItems <= 27;
    }

    public final boolean isLayoutSwitchIntent(Intent intent) {
        // A missing extra reads as false.
        return intent.getBooleanExtra("extra_layout_switch", false);
    }

    /**
     * Sums span area per screen id. Only items with order index -100 and a screen other than -1
     * are counted, so the result has no entry for screens without such items.
     */
    public HashMap<Long, Integer> computeCellUsage(VersionedList<ItemInfo2> items, int countX, int countY) {
        HashMap<Long, Integer> screenAreaMap = new HashMap<>();
        screenAreaMap.clear();
        for (int i = 0; i < items.size(); i++) {
            ItemInfo2 info = items.get(i);
            if (info.getOrderIndex() == -100L) {
                long screen = info.getLocation().getScreen();
                if (screen != -1L) {
                    int type = info.getType();
                    int width = info.getSpanX();
                    int height = info.getSpanY();
                    // For type 20 widgets the span is recalculated for the target grid. If either
                    // returned value is -1, the stored span is kept.
                    if (type == 20 && (info instanceof LauncherAppWidgetInfo)) {
                        LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) info;
                        int appWidgetId = widget.getAttribute().getAppWidgetId();
                        AppWidgetProviderInfo providerInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(appWidgetId);
                        int[] widgetSize = RegionPointUtil.getWidgetSpanForGrid(Launcher.getInstance(), providerInfo, countX, countY);
                        if (widgetSize[0] != -1 && widgetSize[1] != -1) {
                            width = widgetSize[0];
                            height = widgetSize[1];
                        }
                    }
                    int area = width * height;
                    // Example: a 4x2 widget and two 1x1 icons on screen 3 give the entry 3 -> 10.
                    if (screenAreaMap.keySet().contains(Long.valueOf(screen))) {
                        int oldArea = screenAreaMap.get(Long.valueOf(screen)).intValue();
                        screenAreaMap.put(Long.valueOf(screen), Integer.valueOf(oldArea + area));
                    } else {
                        screenAreaMap.put(Long.valueOf(screen), Integer.valueOf(area));
                    }
                }
            }
        }
        return screenAreaMap;
    }

    /**
     * Commits the chosen grid. It saves new screens, gives every page the new counts, clones and
     * updates each screen's info with its rank, and moves every workspace item to its temporary
     * location. Widget spans are recomputed and clamped to the grid. Finally it updates the effect
     * and environment settings and reloads.
     */
    public void onClickApply() {
        Logger.d(TAG, "onClickApply......");
        Context context = LauncherApplication.getInstance();
        TraceHelper.instance.beginTraceWithResult("onClickApply");
        // The data report and the accessibility announcement of the chosen counts happen before
        // the null check, so they are sent even when the method returns early.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportLayoutType(this.mCurrentCountX + "X" + this.mCurrentCountY);
        TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(2131887289), ",", Integer.valueOf(this.mCurrentCountX), "x", Integer.valueOf(this.mCurrentCountY)));
        if (this.mModel == null || Launcher.getInstance() == null) {
            Logger.e(TAG, "onClickApply launcher or mModel is null");
            return;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        if (workspace.getPresenter() != null) {
            workspace.getPresenter().refreshLayout();
        }
        int[] defaultLayoutCount = LauncherUtilities.getDefaultLayoutCount();
        Logger.d(TAG, "onClickWhenNotBackup mCurrentCountX:" + this.mCurrentCountX + ",mCurrentCountY:" + this.mCurrentCountY + ",oldArray[0]:" + defaultLayoutCount[0] + ",oldArray[1]:" + defaultLayoutCount[1]);
        // Nothing to apply when the chosen counts equal the default or were never set. The
        // launcher just returns to the workspace and the counts reset to -1.
        if ((defaultLayoutCount[0] == this.mCurrentCountX && defaultLayoutCount[1] == this.mCurrentCountY) || (this.mCurrentCountX == -1 && this.mCurrentCountY == -1)) {
            Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
            resetCurrentCount();
            return;
        }
        // j counts screens already saved, shifting later indexes past them. Example: indexes [0,
        // 2] with both pages present give child orders 1 and 2+1+1=4.
        int j = 0;
        for (int i = 0; i < this.mScreenIndexes.size(); i++) {
            int order = this.mScreenIndexes.get(i).intValue() + 1 + j;
            Logger.d(TAG, "addScreenToDatabase order:" + order + ", workspace child count:" + workspace.getChildCount());
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(order);
            if (cellLayout != null) {
                cellLayout.getPresenter().screenInfo.add(context);
                j++;
            }
        }
        ArrayList<ItemInfo2> allAppItemList = this.mModel.getAllAppItemList();
        ArrayList<ScreenInfo> screens = new ArrayList<>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout cellLayout2 = (CellLayout) workspace.getChildAt(i);
            cellLayout2.setCellCounts(this.mCurrentCountX, this.mCurrentCountY);
            // Rank is the child position, so page order in the saved screens follows the workspace
            // order. commitTempOccupied runs after the screen info is updated.
            ScreenInfo screenInfo = cellLayout2.getPresenter().screenInfo.clone();
            screenInfo.setId(cellLayout2.getScreenId());
            screenInfo.setRank(i);
            Logger.d("Launcher.LayoutSwitchManager.screen", "id:" + cellLayout2.getScreenId() + ",rank:" + i);
            screens.add(screenInfo);
            screenInfo.update(context, screenInfo);
            cellLayout2.commitTempOccupied();
        }
        // Screens are bound with container -100, the same value items are filtered by below.
        this.mModel.bindScreens(screens, -100);
        // Cleared before the locations change, so no visibility entry keyed by an old placement
        // remains.
        this.mModel.getItemVisibilityMap().clear();
        for (int i2 = 0; i2 < allAppItemList.size(); i2++) {
            ItemInfo2 info = allAppItemList.get(i2);
            if (info.getOrderIndex() == -100L) {
                // The new location is a clone of the current one with container, screen and cell
                // taken from its temporary fields, so only the span still differs per item type.
                ItemLocation location = info.getLocation().clone();
                ItemLocation tempLocation = info.getLocation();
                location.setContainer(tempLocation.getTempContainer());
                location.setScreen(tempLocation.getTempScreen());
                location.setCellX(tempLocation.getTempCellX());
                location.setCellY(tempLocation.getTempCellY());
                if (info instanceof LauncherAppWidgetInfo) {
                    int widgetSpanX = info.getSpanX();
                    int widgetSpanY = info.getSpanY();
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                    AppWidgetProviderInfo providerInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(widgetInfo.getAttribute().getAppWidgetId());
                    int[] layoutSpan = RegionPointUtil.getWidgetSpanForGrid(Launcher.getInstance(), providerInfo, this.mCurrentCountX, this.mCurrentCountY);
                    if (layoutSpan[0] != -1 && layoutSpan[1] != -1) {
                        widgetSpanX = layoutSpan[0];
                        widgetSpanY = layoutSpan[1];
                    }
                    // Clamping keeps a widget within the grid. Example: a span of 5 on a 4-column
                    // grid becomes 4.
                    int widgetSpanX2 = Math.min(widgetSpanX, this.mCurrentCountX);
                    int widgetSpanY2 = Math.min(widgetSpanY, this.mCurrentCountY);
                    location.setSpanX(widgetSpanX2);
                    location.setSpanY(widgetSpanY2);
                } else if (info instanceof LauncherActivityViewInfo) {
                    int activitySpanX = info.getSpanX();
                    int activitySpanY = info.getSpanY();
                    LauncherActivityViewInfo activityInfo = (LauncherActivityViewInfo) info;
                    AppWidgetProviderInfo providerInfo2 = SystemServices.getAppWidgetManager().getAppWidgetInfo(activityInfo.getAttribute().getAppWidgetId());
                    int[] layoutSpan2 = RegionPointUtil.getWidgetSpanForGrid(Launcher.getInstance(), providerInfo2, this.mCurrentCountX, this.mCurrentCountY);
                    if (layoutSpan2[0] != -1 && layoutSpan2[1] != -1) {
                        activitySpanX = layoutSpan2[0];
                        activitySpanY = layoutSpan2[1];
                    }
                    int activitySpanX2 = Math.min(activitySpanX, this.mCurrentCountX);
                    int activitySpanY2 = Math.min(activitySpanY, this.mCurrentCountY);
                    location.setSpanX(activitySpanX2);
                    location.setSpanY(activitySpanY2);
                } else {
                    // Icons, folders and other items take the temporary span set during the
                    // switch.
                    location.setSpanX(tempLocation.getTempSpanX());
                    location.setSpanY(tempLocation.getTempSpanY());
                }
                info.updateLocationInMemory(context, location);
            }
        }
        TraceHelper.instance.beginTraceWithResult("updateCylinderEffectParam");
        // Effect and environment cell counts are updated only after every location is rewritten,
        // so the reload sees the new grid and the new positions together.
        EffectManager.getInstance().updateCylinderCount(this.mCurrentCountX);
        TraceHelper.instance.endTraceInstance();
        TraceHelper.instance.beginTraceWithResult("updateWorkspaceLayoutCells");
        LauncherEnvironmentManager.getInstance().updateWorkspaceLayoutCells(this.mCurrentCountX, this.mCurrentCountY);
        TraceHelper.instance.endTraceInstance();
        IconStyleUtil.writeWidgetRadiusOnMainThread();
        startLoaderAndExitLayoutSwitch(false);
        resetCurrentCount();
        TraceHelper.instance.endTraceInstance();
    }

    public void logScreenIndexes() {
        Iterator<Integer> it = this.mScreenIndexes.iterator();
        while (it.hasNext()) {
            Integer index = it.next();
            Logger.d(TAG, "index:" + index);
        }
    }

    /**
     * Rebuilds an item's icon drawable. Folders in origin folder style are delegated to
     * updateFolderIcon. Other folders with a Folder attached get a regenerated default folder
     * icon. Shortcuts with their own bitmap wrap it, and everything else reuses the view's current
     * drawable. Hidden items are drawn gray.
     */
    public void updateIcon(ItemInfo2 itemInfo) {
        if (LauncherEnvironmentManager.getInstance().isOriginFolderStyle() && (itemInfo instanceof FolderInfo)) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            updateFolderIcon(folderInfo);
        } else if (itemInfo != null) {
            ItemIcon icon = itemInfo.getItemIcon();
            if (icon == null) {
                // Items with no icon view are left alone.
                return;
            }
            Drawable iconDrawable = null;
            if (itemInfo instanceof FolderInfo) {
                FolderInfo folderInfo2 = (FolderInfo) itemInfo;
                if (folderInfo2.getFolder() != null) {
                    iconDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(),
                            FolderIconUtilities.getExploreFolderIconDefault(folderInfo2.getFolder().getFolderIcon().getCellAndSpan(),
                            folderInfo2.getFolder().getFolderIcon().getFolderColorIndex(), ThemeUtils.getIconRadiusSetting(),
                            ThemeUtils.getCurrentThemeStyle(), LayoutMetrics.currentLayoutType(), ThemeUtils.getIconSizeSetting(),
                            folderInfo2.getFolder().getFolderIcon().getTitle(), itemInfo.getOrderIndex()));
                }
            }
            if (iconDrawable == null) {
                // The gray conversion applies only to the non-folder path, because a regenerated
                // folder icon leaves iconDrawable non-null.
                iconDrawable = (!(itemInfo instanceof ShortcutItemInfo) || itemInfo.getIcon() == null) ? icon.getIconDrawable() : new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), itemInfo.getIcon());
                if (itemInfo.isHidden()) {
                    iconDrawable = BitmapUtils.toGrayDrawable(iconDrawable);
                }
            }
            // The activate flag is shown or hidden on every call, so it follows the manager's
            // current answer.
            if (AppActivateFlagManager.getInstance().isActivatable(itemInfo)) {
                icon.showActivateFlag();
            } else {
                icon.hideActivateFlag();
            }
            icon.setIcon(iconDrawable, null);
            if (icon instanceof FolderIcon) {
                ((FolderIcon) icon).refreshPreview();
            }
        }
    }

    /**
     * While the launcher is switching, lays the origin folder icon out at the cell and span stored
     * in its FolderInfo; otherwise it uses the icon's own current cell and span. In both cases the
     * folder contents are then split into pages again and laid out.
     */
    public void updateFolderIcon(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        OriginFolderIcon originFolderIcon = folderInfo.getOriginFolderIcon2();
        if (Launcher.getInstance() != null && Launcher.getInstance().isLayoutSwitching()) {
            originFolderIcon.updateLayoutParams(null, new CellLayout2(folderInfo.getCellX(), folderInfo.getCellY(), folderInfo.getSpanX(), folderInfo.getSpanY()));
        } else {
            originFolderIcon.updateLayoutParams(null, originFolderIcon.getCellAndSpan());
        }
        originFolderIcon.getContainerForIconInFolder().resetIconLayouts(
                originFolderIcon.getContainerForIconInFolder().getPresenter().splitPageIcons(folderInfo.getContents()));
    }

    public final void removeEmptyCellLayouts() {
        // The work goes through the data worker queue and is then posted to the launcher handler,
        // so the view changes happen on the main thread.
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Workspace workspace = Launcher.getInstance().getWorkspace();
                        ArrayList<CellLayout> emptyCellLayouts = new ArrayList<>();
                        for (int i = 0; i < workspace.getChildCount(); i++) {
                            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                            if (cellLayout != null && cellLayout.isEmpty2() && cellLayout.getPresenter() != null && cellLayout.getPresenter().screenInfo != null) {
                                // When the workspace has a single page and that page is empty, the
                                // method returns without deleting it, so at least one page always
                                // remains.
                                if (workspace.getChildCount() == 1) {
                                    Logger.w("Launcher.LayoutSwitchManager", "workspace has only one page, remain it.");
                                    return;
                                } else {
                                    // The screen record is deleted here, but the views are removed
                                    // only after the loop, so removing a child does not shift the
                                    // indexes still being scanned.
                                    cellLayout.getPresenter().screenInfo.delete(LauncherApplication.getInstance());
                                    emptyCellLayouts.add(cellLayout);
                                }
                            }
                        }
                        Iterator<CellLayout> it = emptyCellLayouts.iterator();
                        while (it.hasNext()) {
                            CellLayout emptyCellLayout = it.next();
                            workspace.removeView(emptyCellLayout);
                        }
                    }
                });
            }
        });
    }

    public void resetCurrentCount() {
        this.mCurrentCountX = -1;
        this.mCurrentCountY = -1;
    }

    /**
     * Stores the given list reference; the caller's later changes to it are seen by onClickApply.
     */
    public void setScreenIndexes(ArrayList<Integer> screenIndexes) {
        this.mScreenIndexes = screenIndexes;
    }

    /**
     * Besides keeping the counts in memory, writes them through saveLayoutCount.
     */
    public void setCurrentCount(int currentCountX, int currentCountY) {
        this.mCurrentCountX = currentCountX;
        this.mCurrentCountY = currentCountY;
        LauncherUtilities.saveLayoutCount(currentCountX, currentCountY);
    }

    @SuppressLint({"NewApi"})
    public void startLoaderAndExitLayoutSwitch(final boolean immediate) {
        Logger.d(TAG, "start LoaderAndExitLayoutSwitch Mode");
        if (Launcher.getInstance() != null && this.mModel != null) {
            // The drag layer stays at alpha 0 until another component restores it; the delayed
            // check below logs its alpha so a layer left invisible can be seen.
            Launcher.getInstance().getDragLayer().setAlpha(0.0f);
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Handler handler;
                    if (Launcher.getInstance() == null || (handler = Launcher.getInstance().getHandler()) == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Launcher.getInstance() != null) {
                                // immediate passes 0 to setState, while the apply path passes 100.
                                if (immediate) {
                                    Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null, false, 0, false);
                                } else {
                                    TraceHelper.instance.beginTraceWithResult("Launcher.getLauncher().setState");
                                    Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null, false, 100, false);
                                    TraceHelper.instance.endTraceInstance();
                                }
                            }
                        }
                    });
                }
            });
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).startLoaderWithFlags(true, false, false, false, false);
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Handler handler;
                    if (Launcher.getInstance() == null || (handler = Launcher.getInstance().getHandler()) == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null && Launcher.getInstance().getSliderIndicator() != null) {
                                // The indicator's level count is set to the page count at the time
                                // this posted task runs.
                                Launcher.getInstance().getSliderIndicator().setTotalLevel(Launcher.getInstance().getWorkspace().getPageCount());
                            }
                            LayoutSwitchManager.this.resetCurrentCount();
                        }
                    });
                }
            });
            DataWorkerThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Handler handler;
                    if (Launcher.getInstance() == null || (handler = Launcher.getInstance().getHandler()) == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Launcher.getInstance() != null) {
                                LauncherUtilities.checkViewAlpha("startLoaderAndExitLayoutSwitchMode", Launcher.getInstance().getDragLayer());
                            }
                        }
                    });
                }
            }, 2000L);
            LauncherWallpaperManager.getInstance().handleWallpaperChanged();
            removeEmptyCellLayouts();
            return;
        }
        LauncherUtilities.killProcess(android.os.Process.myPid(), "mLauncher or mModel is null ,so kill self");
    }

    /** Set while a grid switch is being applied; an intent during it does not start another. */
    public volatile boolean switching;

    /**
     * Marks a grid switch in progress; while it is set, shouldEnterLayoutSwitch returns false for
     * every intent.
     */
    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public boolean shouldEnterLayoutSwitch(Intent intent) {
        return !switching && isLayoutSwitchIntent(intent);
    }
}
