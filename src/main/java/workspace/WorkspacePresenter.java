package workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.collection.VersionedList;
import app.crypto.SettingsProviderCall;
import app.drag.DragObject;
import app.drag.DragController;
import app.drag.DragState;
import app.grid.RegionPointUtil;
import app.uninstall2.PresenterView;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import app.drag.DragView;
import app.drag.InfoItemView;
import app.grid.IconFactory;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.LauncherCallbacks;
import app.launcher.contract.WorkspaceHost2;
import app.util3.LauncherUtilities;
import app.workspace.CellPresenter;
import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import launcher.message.StateChangeMessage;
import launcher.message.ThemeStyle;
import launcher.message.WidgetMessage;
import log2.Logger;

/**
 * The presenter of the home screen's Workspace. The view keeps its pages (CellLayouts) and hands
 * the model side to this class: binding screens and items, adding and removing icons and widgets,
 * the drag and drop onto the pages, the edit (menu) state with its scale, and the messages of the
 * responsibility chain addressed to the workspace. FolderPagedViewPresenter extends it for the
 * pages of an open folder.
 */
public class WorkspacePresenter extends ResponsibilityItem implements LauncherCallbacks {
    private static final String TAG = "Launcher.WorkspacePresenter";

    /** Container id of the desktop pages. */
    public static final long CONTAINER_DESKTOP = -100L;

    /**
     * The two states of the workspace: the normal home screen and the shrunk edit (menu) screen.
     */
    public enum WorkspaceState {
        NORMAL,
        MENU_WORKSPACE
    }

    /**
     * Run once by the page animations (anim.AbstractAnim) when they finish.
     */
    public interface AnimationCallback {
        void execute();
    }

    /**
     * Fits an item's span into a grid: the workspace grid, or the folder grid when the item goes
     * into a folder. resize tells through getResult whether the item fits; the expected span is
     * the span it takes there, the minimum span the smallest it may be shrunk to.
     */
    public static class CellSpanResolver {
        public final int cellX;
        public final int cellY;
        public final int spanX;
        public final int spanY;
        public int expectSpanX;
        public int expectSpanY;
        public int minSpanX;
        public int minSpanY;
        public boolean result;

        public CellSpanResolver(int cellX, int cellY, int spanX, int spanY) {
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = Math.max(1, spanX);
            this.spanY = Math.max(1, spanY);
            this.expectSpanX = this.spanX;
            this.expectSpanY = this.spanY;
            this.minSpanX = this.spanX;
            this.minSpanY = this.spanY;
        }

        /**
         * inFolder picks the folder grid instead of the workspace grid; shrink lets a span that
         * is too large be cut down to the grid instead of failing.
         */
        public CellSpanResolver resize(boolean inFolder, boolean shrink) {
            LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
            int countX = inFolder ? environment.getFolderCountX() : environment.getCellCountX();
            int countY = inFolder ? environment.getFolderCountY() : environment.getCellCountY();
            boolean fits = spanX <= countX && spanY <= countY;
            if (fits) {
                expectSpanX = spanX;
                expectSpanY = spanY;
            } else if (shrink) {
                expectSpanX = Math.min(spanX, countX);
                expectSpanY = Math.min(spanY, countY);
                fits = true;
            }
            minSpanX = Math.min(minSpanX, expectSpanX);
            minSpanY = Math.min(minSpanY, expectSpanY);
            result = fits;
            return this;
        }

        public boolean getResult() {
            return result;
        }

        public int getExpectSpanX() {
            return expectSpanX;
        }

        public int getExpectSpanY() {
            return expectSpanY;
        }

        public int getMinSpanX() {
            return minSpanX;
        }

        public int getMinSpanY() {
            return minSpanY;
        }

        @Override
        public String toString() {
            return "CellSpanResolver{cell=" + cellX + "," + cellY + ", span=" + spanX + "x" + spanY
                    + ", expect=" + expectSpanX + "x" + expectSpanY + ", min=" + minSpanX + "x" + minSpanY
                    + ", result=" + result + "}";
        }
    }

    public Context context;
    public WorkspaceHost2 workspace;
    public WorkspaceState state = WorkspaceState.NORMAL;
    public Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;

    public boolean editing;
    public boolean loaded;
    public boolean activityState;
    public boolean paused;
    public boolean interceptFromDesktop;
    public boolean installing;
    public boolean addForPreviewDrag;
    public boolean dragging;
    public int defaultPage;
    public long currentScreenId = -1L;
    public int itemHeight;

    // the flags the drop targets set while an item of this workspace is dragged over them
    public boolean uninstallSucceeded;
    public boolean dropHandled;
    public boolean removeAnimationEnabled = true;
    public boolean inUninstallDrop;
    public boolean keepDroppedItem = true;

    // a widget waiting for the bind permission or its configuration activity
    public int pendingAddWidgetId = -1;
    public LauncherAppWidgetInfo pendingAddWidgetInfo;

    public final float menuScale = LauncherUtilities.getDefaultWorkspaceScale();
    public float scale = 1f;

    // the views of this workspace being dragged, hidden while the drag lasts
    public final ArrayList<View> dragViews = new ArrayList<>();
    public final ArrayList<Animator> runningAnimators = new ArrayList<>();
    public final HashMap<Integer, Bundle> postedCards = new HashMap<>();
    public CellLayout dragTargetLayout;
    public final int[] targetCell = new int[]{-1, -1};
    public final float[] dragCenter = new float[2];

    public WorkspacePresenter(Context context, WorkspaceHost2 workspace) {
        this.context = context;
        this.workspace = workspace;
    }

    public ViewGroup getPagedView() {
        return (ViewGroup) workspace;
    }

    // ------------------------------------------------------------ state and scale

    @Override
    public WorkspaceState getState() {
        return state;
    }

    /**
     * The workspace state follows the launcher state: every menu state shows the edit screen.
     */
    @Override
    public void updateState() {
        WorkspaceState newState = isMenuState(launcherState) ? WorkspaceState.MENU_WORKSPACE : WorkspaceState.NORMAL;
        if (newState != state) {
            Logger.d(TAG, "updateState " + state + " -> " + newState);
            state = newState;
            scale = getStateScale();
        }
    }

    public static boolean isMenuState(Launcher.LauncherState launcherState) {
        return launcherState != null && launcherState.name().startsWith("MENU");
    }

    @Override
    public float getStateScale() {
        return state == WorkspaceState.MENU_WORKSPACE ? menuScale : 1f;
    }

    /**
     * The edit screen is shrunk around the page centre and lifted by half of what it lost, so it
     * stays below the status bar.
     */
    @Override
    public float getStateTranslationY() {
        if (state != WorkspaceState.MENU_WORKSPACE) {
            return 0f;
        }
        View view = getPagedView();
        return -view.getHeight() * (1f - menuScale) / 2f;
    }

    public float getMenuScale() {
        return menuScale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Measured on the first screen: its cell width over cell width plus gap. 0.8 until a screen
     * has been laid out, the ratio the layout metrics assume by default.
     */
    @Override
    public float getCellWidthRatio() {
        CellLayout layout = getScreenCount() > 0 ? workspace.getCellLayout(0) : null;
        if (layout == null || layout.getCellWidth() <= 0) {
            return 0.8f;
        }
        return layout.getCellWidth() / (float) (layout.getCellWidth() + Math.max(0, layout.getWidthGap()));
    }

    @Override
    public float getWorkspaceScale() {
        View view = getPagedView();
        return view.getScaleX() != 1f ? view.getScaleX() : scale;
    }

    @Override
    public boolean isAnimating() {
        for (Animator animator : runningAnimators) {
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scale the icons are drawn at in the current state.
     */
    public float getIconScaleFactor() {
        return getStateScale();
    }

    /**
     * The workspace is between states or pages: drop animations run or the pages move.
     */
    public boolean isSwitching() {
        return isAnimating() || isPageMoving();
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Extra events of the launcher: 40 the unlock animation starts, 41 it has ended. The pages
     * take no touches while it runs.
     */
    public void onExtras(int what, Bundle extras) {
        Logger.d(TAG, "onExtras " + what);
        if (!(workspace instanceof Workspace)) {
            return;
        }
        if (what == 40) {
            ((Workspace) workspace).setInteractive(false);
        } else if (what == 41) {
            ((Workspace) workspace).setInteractive(true);
        }
    }

    public void refreshScreens(boolean animate) {
        workspace.updateScreens(animate, true);
    }

    /**
     * Shows or hides the workspace's label; caller names who asked, for the log.
     */
    public void showTitle(String caller, boolean show) {
        Logger.d(TAG, "showTitle " + show + " from " + caller);
        workspace.showLabel(show, workspace instanceof Workspace ? ((Workspace) workspace).label : null);
    }

    public CellLayout getCellLayoutByScreenId(long screenId) {
        return getScreenById(screenId);
    }

    public CellLayout getScreenLayout(long screenId) {
        return getScreenById(screenId);
    }

    @Override
    public boolean isInEditState() {
        return editing || state == WorkspaceState.MENU_WORKSPACE;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;
            workspace.setEditState(editing, true);
        }
    }

    @Override
    public boolean isPageMoving() {
        return workspace instanceof Workspace && ((Workspace) workspace).isPageMoving();
    }

    @Override
    public boolean isDraggingEnabled() {
        return loaded && !isAnimating() && !isPageMoving();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setActivityState(boolean state) {
        activityState = state;
    }

    @Override
    public int getDefaultPage() {
        return defaultPage;
    }

    @Override
    public void setDefaultPage(int page) {
        defaultPage = page;
    }

    @Override
    public long getCurrentScreenId() {
        CellLayout current = workspace.getCurrentScreen();
        return current != null ? current.getScreenId() : currentScreenId;
    }

    @Override
    public void setCurrentScreenId(long currentScreenId) {
        this.currentScreenId = currentScreenId;
        int index = getScreenIndex(currentScreenId);
        if (index >= 0 && workspace instanceof Workspace) {
            ((Workspace) workspace).setCurrentPage(index);
        }
    }

    @Override
    public boolean getIsAddForPreviewDrag() {
        return addForPreviewDrag;
    }

    public void setIsAddForPreviewDrag(boolean add) {
        addForPreviewDrag = add;
    }

    @Override
    public boolean isInstalling() {
        return installing;
    }

    @Override
    public int getIdAsContainerId() {
        return (int) CONTAINER_DESKTOP;
    }

    @Override
    public void setWorkspacePreview(WorkspacePreview preview) {
        if (workspace instanceof Workspace) {
            ((Workspace) workspace).workspacePreview = preview;
        }
    }

    // ------------------------------------------------------------ screens

    public int getScreenCount() {
        return getPagedView().getChildCount();
    }

    @Override
    public CellLayout getScreen(long screenId, int index) {
        CellLayout layout = getScreenById(screenId);
        if (layout == null && index >= 0 && index < getScreenCount()) {
            layout = workspace.getCellLayout(index);
        }
        return layout;
    }

    @Override
    public CellLayout getScreenById(long screenId) {
        for (int i = 0; i < getScreenCount(); i++) {
            View child = getPagedView().getChildAt(i);
            if (child instanceof CellLayout && ((CellLayout) child).getScreenId() == screenId) {
                return (CellLayout) child;
            }
        }
        return null;
    }

    @Override
    public CellLayout findScreen(long screenId) {
        return getScreenById(screenId);
    }

    @Override
    public int getScreenIndex(long screenId) {
        CellLayout layout = getScreenById(screenId);
        return layout != null ? getPagedView().indexOfChild(layout) : -1;
    }

    @Override
    public long getScreenIdByIndex(int index) {
        if (index < 0 || index >= getScreenCount()) {
            return -1L;
        }
        View child = getPagedView().getChildAt(index);
        return child instanceof CellLayout ? ((CellLayout) child).getScreenId() : -1L;
    }

    @Override
    public boolean isScreenEmpty(long screenId) {
        CellLayout layout = getScreenById(screenId);
        return layout == null || layout.getShortcutAndWidgetContainer().getChildCount() == 0;
    }

    @Override
    public void addCellLayout(int count, int insertPosition) {
        if (workspace instanceof Workspace) {
            ((Workspace) workspace).addCellLayout(count, insertPosition);
        }
    }

    /**
     * The page with the screen id, added at the end when the workspace does not have it yet.
     */
    public CellLayout ensureScreen(long screenId) {
        CellLayout layout = getScreenById(screenId);
        if (layout == null && workspace instanceof Workspace) {
            layout = ((Workspace) workspace).prepareScreen(screenId);
        }
        return layout;
    }

    /**
     * Adds a page with the screen id at the end, with the grid of the pages already there.
     */
    public CellLayout addScreenWithId(long screenId) {
        if (workspace instanceof Workspace) {
            return ((Workspace) workspace).addScreen(screenId, -1);
        }
        CellLayout existing = getScreenById(screenId);
        if (existing != null) {
            return existing;
        }
        CellLayout layout = new CellLayout(context);
        layout.setScreenId(screenId);
        CellLayout first = getScreenCount() > 0 ? workspace.getCellLayout(0) : null;
        if (first != null) {
            layout.setGridSize(first.getCellCountX(), first.getCellCountY());
        } else {
            LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
            layout.setGridSize(environment.getCellCountX(), environment.getCellCountY());
        }
        layout.setPresenter(new CellPresenter(context, layout));
        workspace.addScreen(layout, -1);
        return layout;
    }

    /**
     * The extra empty page kept at the end while dragging becomes a real page: it gets a new
     * screen id.
     */
    public void commitExtraEmptyScreen() {
        CellLayout extra = getScreenById(Workspace.EXTRA_EMPTY_SCREEN_ID);
        if (extra == null) {
            return;
        }
        Bundle bundle = SettingsProviderCall.callSettings(context.getContentResolver(), "generate_new_screen_id");
        long newId = bundle != null ? bundle.getLong("value") : System.currentTimeMillis();
        extra.setScreenId(newId);
        onExtraScreenCommitted(new ScreenInfo(newId, getPagedView().indexOfChild(extra)));
    }

    /**
     * A committed extra page is now an ordinary page: the pages are renumbered.
     */
    public void onExtraScreenCommitted(ScreenInfo screenInfo) {
        Logger.d(TAG, "onExtraScreenCommitted " + (screenInfo != null ? screenInfo.id : -1L));
        workspace.onWorkspaceChanged();
    }

    /**
     * The current page is the extra empty page added for a drag.
     */
    public boolean isSpecialPage() {
        CellLayout current = workspace.getCurrentScreen();
        return current != null && current.getScreenId() == Workspace.EXTRA_EMPTY_SCREEN_ID;
    }

    public SliderIndicator getPageIndicator() {
        return Launcher.getInstance().getSliderIndicator();
    }

    /**
     * Empties every page; with force the pages themselves are removed too.
     */
    @Override
    public boolean resetWorkspace(boolean force) {
        Logger.d(TAG, "resetWorkspace force: " + force);
        for (int i = getScreenCount() - 1; i >= 0; i--) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout == null) {
                continue;
            }
            layout.getShortcutAndWidgetContainer().removeAllViews();
            layout.clearCells();
            if (force) {
                workspace.removeScreen(layout);
            }
        }
        loaded = false;
        return true;
    }

    // ------------------------------------------------------------ binding

    /**
     * Binds the screens: a page for each desktop screen id (container -100 or -999), in rank order;
     * the hotseat's and the folders' screens are not pages of the workspace.
     */
    @Override
    public void loadItems(VersionedList<ScreenInfo> itemsData) {
        if (itemsData == null) {
            return;
        }
        ArrayList<ScreenInfo> screens = new ArrayList<>(itemsData.getItems());
        screens.sort((a, b) -> a.rank - b.rank);
        for (ScreenInfo screen : screens) {
            if (screen.getContainer() != -100L && screen.getContainer() != -999L) {
                continue;
            }
            CellLayout page = getScreenById(screen.id);
            if (page == null && workspace instanceof Workspace) {
                page = ((Workspace) workspace).addScreen(screen.id, -1);
            }
            if (page != null) {
                page.getPresenter().bindScreenInfo(screen);
            }
        }
        workspace.onWorkspaceChanged();
    }

    @Override
    public void loadScreen(VersionedList<ItemInfo2> screenData, boolean needEdit, boolean callback) {
        bindItems(screenData, false);
        if (needEdit) {
            workspace.setEditState(editing, false);
        }
        if (callback) {
            loaded = true;
            workspace.onWorkspaceChanged();
        }
    }

    @Override
    public void onItemsLoaded(VersionedList<ItemInfo2> items, boolean animate, boolean isSync) {
        bindItems(items, animate);
        if (isSync) {
            workspace.refreshScreens();
        }
        loaded = true;
    }

    /**
     * Creates and places the view of every desktop item; an item already shown is updated in
     * place, an item on no page yet (a new download) gets a free cell.
     */
    public void bindItems(VersionedList<ItemInfo2> items, boolean animate) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (ItemInfo2 info : items.getItems()) {
            if (info == null || info.getContainer() != CONTAINER_DESKTOP) {
                continue;
            }
            View shown = info instanceof LauncherAppWidgetInfo ? ((LauncherAppWidgetInfo) info).getHostView() : info.getItemIcon();
            if (shown != null && shown.getParent() != null) {
                continue;
            }
            if (info.getScreenId() < 0) {
                addItem(info, animate);
                continue;
            }
            bindItem(info, animate);
        }
    }

    public View bindItem(ItemInfo2 info, boolean animate) {
        View view = info instanceof LauncherAppWidgetInfo
                ? IconFactory.createWidgetIcon((LauncherAppWidgetInfo) info, animate)
                : IconFactory.createItemIconBasic(info, animate);
        if (view == null) {
            Logger.w(TAG, "bindItem: no view for " + info);
            return null;
        }
        CellLayout layout = ensureScreen(info.getScreenId());
        if (layout == null) {
            Logger.w(TAG, "bindItem: no page for " + info);
            return null;
        }
        workspace.addViewToScreen(view, CONTAINER_DESKTOP, info.getScreenId(), info.getCellX(), info.getCellY(),
                info.getSpanX(), info.getSpanY(), false);
        return view;
    }

    /**
     * Places a new item: at its own cell when that is free, else in the first free cell from the
     * current page on; a new page is added when every page is full.
     */
    @Override
    public boolean addItem(ItemInfo2 item, boolean isInstalled) {
        if (item == null) {
            return false;
        }
        ItemLocation location = item.getLocation().clone();
        location.setContainer(CONTAINER_DESKTOP);
        CellLayout own = getScreenById(location.getScreenId());
        int[] cell = new int[]{location.getCellX(), location.getCellY()};
        boolean placed = own != null && cell[0] >= 0 && cell[1] >= 0
                && own.isAreaFree(cell, Math.max(1, location.getSpanX()), Math.max(1, location.getSpanY()));
        if (!placed) {
            int current = workspace instanceof Workspace ? ((Workspace) workspace).getCurrentPage() : 0;
            placed = findAvailableCell(location, 0, current, getScreenCount() - 1);
        }
        if (!placed && workspace instanceof Workspace) {
            CellLayout layout = ((Workspace) workspace).addNewScreen();
            location.setScreenId(layout.getScreenId());
            location.setCellPosition(0, 0);
            placed = true;
        }
        if (!placed) {
            return false;
        }
        item.updateLocationInModel(context, location);
        installing = isInstalled;
        View view = bindItem(item, isInstalled);
        installing = false;
        return view != null;
    }

    @Override
    public boolean addWidgetItem(LauncherAppWidgetInfo widgetItem, boolean itemDuplicate, boolean isOpen) {
        if (widgetItem == null) {
            return false;
        }
        if (!itemDuplicate && widgetItem.getItemIcon() != null && widgetItem.getItemIcon().getParent() != null) {
            return false;
        }
        // A widget added anew (not a duplicate of a shown one, no id yet) is allocated an id bound
        // to its provider when its view is made, then stored and taken into the model's collection.
        boolean isNew = !itemDuplicate && widgetItem.getAttribute().getAppWidgetId() == -1;
        boolean added = addItem(widgetItem, isNew);
        if (added && isNew) {
            widgetItem.addItem(context);
        }
        if (added && isOpen) {
            workspace.scrollToScreen(widgetItem.getScreenId(), getScreenIndex(widgetItem.getScreenId()));
        }
        return added;
    }

    @Override
    public boolean addFolderItem(LauncherActivityViewInfo view, boolean folderOrAtlas, boolean isNormal) {
        return addItem(view, !isNormal);
    }

    /**
     * Finds a free cell for the span of the location between the pages startPage and endPage and
     * writes the page's screen id and the cell into it. mode 0 looks from the first cell, any
     * other mode from the last one backwards.
     */
    public boolean findAvailableCell(ItemLocation location, int mode, int startPage, int endPage) {
        int spanX = Math.max(1, location.getSpanX());
        int spanY = Math.max(1, location.getSpanY());
        int last = Math.min(Math.max(startPage, endPage), getScreenCount() - 1);
        int first = Math.max(0, startPage);
        for (int page = first; page <= last; page++) {
            CellLayout layout = workspace.getCellLayout(page);
            if (layout == null) {
                continue;
            }
            int[] cell = new int[2];
            boolean found = mode == 0 ? layout.findCellForSpan(cell, spanX, spanY)
                    : layout.canPlaceInReverse(new int[]{layout.getCellCountX() - 1, layout.getCellCountY() - 1}, spanX, cell);
            if (found) {
                location.setScreenId(layout.getScreenId());
                location.setCellPosition(cell[0], cell[1]);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getWidgetScreenIndex(LauncherAppWidgetInfo widgetInfo, boolean isNew) {
        if (widgetInfo == null) {
            return -1;
        }
        if (!isNew) {
            return getScreenIndex(widgetInfo.getScreenId());
        }
        ItemLocation location = widgetInfo.getLocation().clone();
        int current = workspace instanceof Workspace ? ((Workspace) workspace).getCurrentPage() : 0;
        return findAvailableCell(location, 0, current, getScreenCount() - 1) ? getScreenIndex(location.getScreenId()) : -1;
    }

    @Override
    public void bindWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation) {
        ComponentName provider = widgetInfo.getProvider();
        if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
            pendingAddWidgetId = -1;
            pendingAddWidgetInfo = null;
            addWidgetItem(widgetInfo, false, useAnimation);
        } else {
            // the user has to grant the bind permission first; the result comes back through
            // handleActivityResult
            pendingAddWidgetId = appWidgetId;
            pendingAddWidgetInfo = widgetInfo;
        }
    }

    @Override
    public void restoreWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation) {
        if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
            bindWidget(appWidgetManager, appWidgetId, widgetInfo, useAnimation);
        } else {
            ItemIcon icon = widgetInfo.getItemIcon();
            if (icon == null || icon.getParent() == null) {
                bindItem(widgetInfo, useAnimation);
            }
        }
    }

    @Override
    public int getPendingAddWidgetId() {
        return pendingAddWidgetId;
    }

    @Override
    public void cancelPending() {
        pendingAddWidgetId = -1;
        pendingAddWidgetInfo = null;
    }

    /**
     * Request code, data and result code from the bind or configure activity of a pending
     * widget: a granted result adds the widget, any other cancels it.
     */
    @Override
    public void handleActivityResult(int reqCode, Bundle data, int resCode, int eventId) {
        Logger.d(TAG, "handleActivityResult req: " + reqCode + ", res: " + resCode + ", event: " + eventId);
        if (pendingAddWidgetInfo == null) {
            return;
        }
        if (resCode == android.app.Activity.RESULT_OK) {
            addWidgetItem(pendingAddWidgetInfo, false, true);
        }
        cancelPending();
    }

    @Override
    public void onPreviewResult(int requestCode, Bundle data, int resultCode) {
        handleActivityResult(requestCode, data, resultCode, -1);
    }

    @Override
    public void postCards(int reqCode, Bundle bundle) {
        postedCards.put(reqCode, bundle);
    }

    @Override
    public void bindResizeCompleted(int appWidgetId, int spanX, boolean resized, int spanY, int status, boolean hasExit) {
        Logger.d(TAG, "bindResizeCompleted id: " + appWidgetId + " span " + spanX + "x" + spanY + " resized: " + resized
                + " status: " + status + " exit: " + hasExit);
        if (resized) {
            workspace.refreshScreens();
        }
    }

    @Override
    public void resetFolderLayout(int x, int y, int index, long screenId) {
        CellLayout layout = getScreen(screenId, index);
        if (layout != null) {
            View child = layout.getViewAt(x, y);
            if (child != null) {
                layout.setOccupiedCell(child);
                child.requestLayout();
            }
        }
    }

    @Override
    public void setItemHeight(int height, int animate) {
        itemHeight = height;
        refreshLayout();
    }

    @Override
    public void refreshLayout() {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout != null) {
                layout.requestLayout();
            }
        }
    }

    @Override
    public void updateViews() {
        workspace.updateScreens(false, true);
    }

    @Override
    public void onPackageChanged(String packageName, boolean available) {
        for (ItemInfo2 info : getItemInfos()) {
            if (packageName != null && packageName.equals(info.getPackageName()) && info.getItemIcon() != null) {
                info.getItemIcon().setAlpha(available ? 1f : 0.5f);
            }
        }
    }

    @Override
    public boolean shakeBack() {
        if (state == WorkspaceState.MENU_WORKSPACE || editing) {
            setEditing(false);
            return true;
        }
        return false;
    }

    @Override
    public void onPreBackPressed() {
        if (editing) {
            setEditing(false);
        }
    }

    @Override
    public void onInterceptFromDesktop(boolean interceptFlag) {
        interceptFromDesktop = interceptFlag;
    }

    @Override
    public void onReportWhenResume() {
        Logger.d(TAG, "onReportWhenResume pages: " + getScreenCount() + ", items: " + getItemInfos().size());
    }

    @Override
    public void hideBlur() {
        View view = getPagedView();
        view.setAlpha(1f);
    }

    /**
     * The items whose views are on the pages.
     */
    public HashSet<ItemInfo2> getItemInfos() {
        HashSet<ItemInfo2> infos = new HashSet<>();
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout == null) {
                continue;
            }
            ViewGroup container = layout.getShortcutAndWidgetContainer();
            for (int j = 0; j < container.getChildCount(); j++) {
                Object tag = container.getChildAt(j).getTag();
                if (tag instanceof ItemInfo2) {
                    infos.add((ItemInfo2) tag);
                }
            }
        }
        return infos;
    }

    // ------------------------------------------------------------ updates and removal

    public boolean updateIconsInWorkspace(HashMap<ItemAttribute, ItemInfo2> items, boolean isFirstTimeBind) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        HashMap<ItemAttribute, ItemInfo2> left = new HashMap<>(items);
        for (Map.Entry<ItemAttribute, ItemInfo2> entry : items.entrySet()) {
            ItemInfo2 info = entry.getValue();
            if (info.getContainer() != CONTAINER_DESKTOP) {
                continue;
            }
            ItemIcon icon = info.getItemIcon();
            CellLayout layout = getScreenById(info.getScreenId());
            if (icon != null && layout != null) {
                if (isFirstTimeBind) {
                    icon.startInstallAnim();
                }
                layout.updateItemIcon(info, icon, entry.getKey());
            }
            info.updateAttributeInModel(context, entry.getKey());
            left.remove(entry.getKey());
        }
        return left.isEmpty();
    }

    public boolean updateIconsInWorkspace(ArrayList<ItemInfo2> items, boolean isFirstTimeBind) {
        HashMap<ItemAttribute, ItemInfo2> map = new HashMap<>();
        for (ItemInfo2 info : items) {
            map.put(info.getAttribute(), info);
        }
        return updateIconsInWorkspace(map, isFirstTimeBind);
    }

    public boolean updateDownloadProgress(HashMap<ItemAttribute, ItemInfo2> items) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (Map.Entry<ItemAttribute, ItemInfo2> entry : items.entrySet()) {
            ItemInfo2 info = entry.getValue();
            if (info instanceof AppInfo && info.getItemIcon() != null) {
                info.getItemIcon().onItemInfoChanged((AppInfo) info, entry.getKey());
            }
        }
        return true;
    }

    /**
     * Removes the views of the items from their pages; with animate they fade out first.
     * onRemoved runs once they are gone.
     */
    public boolean removeItems(ArrayList<ItemInfo2> items, boolean animate, boolean deleteFromModel, Runnable onRemoved) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        boolean all = true;
        for (ItemInfo2 info : items) {
            ItemIcon icon = info.getItemIcon();
            CellLayout layout = getScreenById(info.getScreenId());
            if (icon == null || layout == null) {
                all = false;
                continue;
            }
            layout.removeItemView(icon, null, animate && removeAnimationEnabled, true);
            if (deleteFromModel) {
                info.deleteItem(context);
            }
        }
        workspace.onWorkspaceChanged();
        if (onRemoved != null) {
            onRemoved.run();
        }
        return all;
    }

    public boolean deleteIcons(ArrayList<ItemInfo2> items, boolean animate) {
        return removeItems(items, animate, true, null);
    }

    // ------------------------------------------------------------ LauncherListener

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        dispatchState(event);
    }

    /**
     * A layout change goes to the presenter of every page.
     */
    public void dispatchState(LayoutEvent event) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout != null && layout.getPresenter() != null) {
                layout.getPresenter().onLayoutEvent(event);
            }
        }
        refreshLayout();
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        dispatchToScreens(themeStyle);
    }

    /**
     * A theme change redraws every page and its items.
     */
    public void dispatchToScreens(ThemeStyle style) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout == null) {
                continue;
            }
            ViewGroup container = layout.getShortcutAndWidgetContainer();
            for (int j = 0; j < container.getChildCount(); j++) {
                container.getChildAt(j).invalidate();
            }
            layout.invalidate();
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        launcherState = state;
        updateState();
        if (state == Launcher.LauncherState.WORKSPACE && editing) {
            setEditing(false);
        }
        onWorkspaceStateChanged(oldState, state);
    }

    /**
     * The state change goes to the presenter of every page.
     */
    public void onWorkspaceStateChanged(Launcher.LauncherState prevState, Launcher.LauncherState toState) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayout(i);
            if (layout != null && layout.getPresenter() != null) {
                layout.getPresenter().dispatchPresenterUpdate(prevState, toState);
            }
        }
    }

    // ------------------------------------------------------------ activity lifecycle

    @Override
    public void onActivityAttachedToWindow() {
        workspace.updateScreens(false, false);
    }

    @Override
    public void onActivityDestroy() {
        resetAnimation();
        recycleDragViews();
        postedCards.clear();
        cancelPending();
    }

    @Override
    public void onActivityDetachedFromWindow() {
        resetAnimation();
    }

    @Override
    public void onActivityPaused() {
        paused = true;
    }

    @Override
    public void onActivityResumed() {
        paused = false;
        onReportWhenResume();
    }

    @Override
    public void onActivityStarted() {
        activityState = true;
    }

    @Override
    public void onActivityStopped() {
        activityState = false;
    }

    // ------------------------------------------------------------ drag: source side

    public void setUninstallSucceeded(boolean succeeded) {
        uninstallSucceeded = succeeded;
    }

    public void setDropHandled(boolean handled) {
        dropHandled = handled;
    }

    public void setRemoveAnimationEnabled(boolean enabled) {
        removeAnimationEnabled = enabled;
    }

    public void setInUninstallDrop(boolean inUninstallDrop) {
        this.inUninstallDrop = inUninstallDrop;
    }

    public void setKeepDroppedItem(boolean keep) {
        keepDroppedItem = keep;
    }

    /**
     * A drag of items of this workspace begins: their views are hidden and their cells freed, as
     * HotseatPresenter.onDragStart hides the hotseat's.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        dragging = true;
        dropHandled = false;
        uninstallSucceeded = false;
        inUninstallDrop = false;
        keepDroppedItem = true;
        dragViews.clear();
        if (dragObject == null) {
            return;
        }
        for (View view : dragObject.getItemViews()) {
            CellLayout layout = workspace.getParentCellLayout(view);
            if (layout == null) {
                continue;
            }
            layout.clearCellOccupied(view);
            view.setVisibility(View.INVISIBLE);
            dragViews.add(view);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        dragging = false;
        dragTargetLayout = null;
        targetCell[0] = -1;
        targetCell[1] = -1;
    }

    /**
     * DragController reports a single item's drop result here (HotseatPresenter logs it as
     * onDropCompleted) and a multi-item drag's through onDragFinished; both settle the same way.
     */
    @Override
    public void onDragBegin(DragObject object, boolean isInteractive) {
        onDragFinished(object, isInteractive);
    }

    /**
     * The drag of items of this workspace is over: an item uninstalled or not kept is removed, as is
     * one another target took (the hotseat), as HotseatPresenter.onDragBegin removes its own view;
     * one that no target took goes back to its cell.
     */
    @Override
    public void onDragFinished(DragObject object, boolean accepted) {
        boolean takenElsewhere = accepted && !dropHandled && object.getDragListener() != workspace;
        for (View view : new ArrayList<>(dragViews)) {
            CellLayout layout = workspace.getParentCellLayout(view);
            if (uninstallSucceeded || !keepDroppedItem || takenElsewhere) {
                if (layout != null) {
                    layout.removeItemView(view, null, removeAnimationEnabled, true);
                }
            } else if (!dropHandled && layout != null) {
                layout.setOccupiedCell(view);
                view.setVisibility(View.VISIBLE);
            }
        }
        if (uninstallSucceeded || !keepDroppedItem) {
            workspace.onWorkspaceChanged();
        }
        recycleDragViews();
    }

    @Override
    public boolean accept(InfoItemView itemInfo) {
        return itemInfo != null && itemInfo.getInfo() != null && itemInfo.getInfo().getContainer() == CONTAINER_DESKTOP;
    }

    /**
     * preStartDrag: the long-pressed icon of a page (IconPresenter.onAttachView) begins a drag with
     * this workspace as its source, as HotseatPresenter.onItemAdded does for the hotseat's icons.
     */
    @Override
    public void onItemAdded(InfoItemView itemInfo) {
        View itemView = itemInfo == null ? null : itemInfo.getItemView();
        if (itemView == null || workspace.getParentCellLayout(itemView) == null) {
            Logger.d(TAG, "preStartDrag but can not drag: " + itemView);
            return;
        }
        DragState dragState = new DragState();
        DragObject dragObject = DragController.getInstance().startDragFromItem(workspace, itemInfo, dragState);
        if (dragObject == null) {
            return;
        }
        PopupAnimRunnable popupAnimRunnable = null;
        if (!Launcher.getInstance().isMenuHandState() && itemView instanceof PresenterView) {
            popupAnimRunnable = new PopupAnimRunnable();
            PopupContainerWithArrow popup = PopupContainerWithArrow.showForIcon((PresenterView) itemView,
                    itemInfo.getInfo(), null, true, popupAnimRunnable);
            if (popup != null) {
                dragState.listener = popup.createPreDragCondition();
            }
        }
        DragController.getInstance().startDrag(dragObject, popupAnimRunnable);
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        updateIconsInWorkspace(items, false);
    }

    /**
     * The hidden source views are shown again and forgotten.
     */
    public void recycleDragViews() {
        for (View view : dragViews) {
            if (view.getVisibility() != View.VISIBLE && view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        dragViews.clear();
    }

    /**
     * Ends the drop animations still running.
     */
    public void resetAnimation() {
        for (Animator animator : new ArrayList<>(runningAnimators)) {
            animator.end();
        }
        runningAnimators.clear();
    }

    /**
     * True when the dragged items and the page's items share a component, which a page holds
     * once. withSelf counts the dragged items' own views too.
     */
    public boolean checkDuplicateComponent(DragObject dragObject, boolean withSelf) {
        if (dragObject == null) {
            return false;
        }
        HashSet<ComponentName> components = new HashSet<>();
        for (ItemInfo2 info : getItemInfos()) {
            if (!withSelf && dragObject.getItemViews().contains(info.getItemIcon())) {
                continue;
            }
            if (info.getComponentName() != null) {
                components.add(info.getComponentName());
            }
        }
        HashSet<ComponentName> dragged = new HashSet<>();
        for (ItemInfo2 info : dragObject.getDragInfos()) {
            if (info == null || info.getComponentName() == null) {
                continue;
            }
            if (components.contains(info.getComponentName()) && info.getContainer() != CONTAINER_DESKTOP
                    || !dragged.add(info.getComponentName())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------ drag: target side

    @Override
    public void onDragStart2(DragObject dragObject) {
        dragTargetLayout = workspace.getCurrentScreen();
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        return dragObject != null && dragObject.getDragInfo() != null && !dragObject.isDragDisabled();
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (!canAccept(dragObject)) {
            return false;
        }
        CellLayout layout = workspace.getCurrentScreen();
        if (layout == null) {
            return false;
        }
        ItemInfo2 info = dragObject.getDragInfo();
        if (dragViews.contains(info.getItemIcon())) {
            return true;
        }
        return layout.findCellForSpan(new int[2], Math.max(1, info.getSpanX()), Math.max(1, info.getSpanY()));
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return;
        }
        dragTargetLayout = workspace.getCurrentScreen();
        if (dragTargetLayout == null) {
            return;
        }
        findDropCell(dragObject, dragTargetLayout, targetCell);
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        dragTargetLayout = null;
        targetCell[0] = -1;
        targetCell[1] = -1;
    }

    /**
     * The drag centre, in the page's coordinates, decides the cell: the nearest free one for the
     * item's span.
     */
    public int[] findDropCell(DragObject dragObject, CellLayout layout, int[] result) {
        dragObject.getDragCenter(dragCenter);
        // the drag object's position is in the workspace's coordinates (getLocationInParent)
        int[] location = {layout.getLeft(), layout.getTop()};
        ItemInfo2 info = dragObject.getDragInfo();
        int spanX = Math.max(1, info.getSpanX());
        int spanY = Math.max(1, info.getSpanY());
        List<View> ignore = new ArrayList<>(dragViews);
        return layout.computeDrop((int) dragCenter[0] - location[0], (int) dragCenter[1] - location[1],
                spanX, spanY, spanX, spanY, ignore, result, null, 0);
    }

    /**
     * Puts the dragged item into the cell under the drag on the current page: a view of this
     * workspace moves there, any other gets a new view. The model location follows.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        // a press released in pre-drag never left its cell: it stays there, as FolderPresenter.onDrop keeps the folder
        if (dragObject == null || dragObject.getDragInfo() == null || dragObject.isInPreDrag()) {
            return;
        }
        CellLayout layout = dragTargetLayout != null ? dragTargetLayout : workspace.getCurrentScreen();
        if (layout == null) {
            return;
        }
        ItemInfo2 info = dragObject.getDragInfo();
        View dropOverView = findDropOverView(dragObject, layout);
        if (createUserFolderIfNecessary(dragObject, layout, dropOverView)
                || addToExistingFolderIfNecessary(dragObject, dropOverView)) {
            dropHandled = true;
            return;
        }
        int[] cell = findDropCell(dragObject, layout, new int[2]);
        if (cell[0] < 0 || cell[1] < 0) {
            Logger.w(TAG, "onDrop: no room on page " + layout.getScreenId());
            dragObject.setAllowDrop(false);
            return;
        }
        ItemLocation location = info.getLocation().clone();
        location.setContainer(getIdAsContainerId());
        location.setScreenId(layout.getScreenId());
        location.setCellPosition(cell[0], cell[1]);
        info.updateLocationInModel(context, location);

        View view = info.getItemIcon();
        if (view != null && dragViews.contains(view)) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            dragViews.remove(view);
        } else {
            view = info instanceof LauncherAppWidgetInfo
                    ? IconFactory.createWidgetIcon((LauncherAppWidgetInfo) info, true)
                    : IconFactory.createItemIconBasic(info, true);
        }
        if (view == null) {
            return;
        }
        workspace.addViewToScreen(view, CONTAINER_DESKTOP, layout.getScreenId(), cell[0], cell[1],
                Math.max(1, info.getSpanX()), Math.max(1, info.getSpanY()), false);
        // a new item (a widget from the widget list, its id allocated with its view) is stored, as addWidgetItem stores one
        if (!LauncherModel.getInstance(context).isInCollection(info)) {
            info.addItem(context);
        }
        dropHandled = true;
        DragView dragView = dragObject.getCurrentDragView();
        if (dragView != null) {
            view.setVisibility(View.INVISIBLE);
            animateToCell(dragView, view, 300, null);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        layout.markChildDropped(view);
    }

    /** The other icon of the page under the drag centre, onto which a drop makes or fills a folder. */
    public View findDropOverView(DragObject dragObject, CellLayout layout) {
        dragObject.getDragCenter(dragCenter);
        View view = layout.getChildInRange(dragCenter[0] - layout.getLeft(), dragCenter[1] - layout.getTop());
        return view == null || dragViews.contains(view) || view == dragObject.getDragInfo().getItemIcon() ? null : view;
    }

    /**
     * A single app dropped onto another app of the page: a new folder takes the other app's cell
     * and both apps, as HotseatPresenter.createUserFolderIfNecessary does in the hotseat.
     */
    public boolean createUserFolderIfNecessary(DragObject d, CellLayout layout, View dropOverView) {
        DragView dragView = d.getCurrentDragView();
        ItemInfo2 dragInfo = d.getDragInfo();
        if (d.multiDrag || dragView == null || !(dropOverView instanceof ShortcutIcon) || dropOverView instanceof FolderIcon
                || !(dragInfo.getItemIcon() instanceof ShortcutIcon) || dragInfo.getItemIcon() instanceof FolderIcon) {
            return false;
        }
        ItemInfo2 destInfo = ((ShortcutIcon) dropOverView).getPresenter().getInfo();
        int[] loc = new int[2];
        float scale = Launcher.getInstance().getDragLayer().getLocationInDragLayer(dropOverView, loc);
        Rect folderLocation = new Rect(loc[0], loc[1], (int) (loc[0] + dropOverView.getMeasuredWidth() * scale),
                (int) (loc[1] + dropOverView.getMeasuredHeight() * scale));
        View folderIcon = LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()
                ? IconFactory.createOriginFolderFromItems(destInfo, dragInfo) : IconFactory.createFolderFromItems(destInfo, dragInfo);
        FolderInfo folderInfo = folderIcon instanceof FolderIcon ? ((FolderIcon) folderIcon).getFolder().getFolderInfo()
                : folderIcon instanceof OriginFolderIcon ? ((OriginFolderIcon) folderIcon).getOriginFolder().getFolderInfo() : null;
        if (folderInfo == null) {
            return false;
        }
        ItemLocation destLocation = destInfo.getLocation();
        layout.clearCellOccupied(dropOverView);
        layout.removeItemView(dropOverView, null, false, true);
        workspace.addViewToScreen(folderIcon, CONTAINER_DESKTOP, layout.getScreenId(), destLocation.getCellX(),
                destLocation.getCellY(), 1, 1, false);
        folderInfo.addItem(context);
        View dragged = dragInfo.getItemIcon();
        if (dragged != null && dragged.getParent() instanceof ViewGroup) {
            ((ViewGroup) dragged.getParent()).removeView(dragged);
        }
        dragViews.remove(dragged);
        if (folderIcon instanceof FolderIcon) {
            ((FolderIcon) folderIcon).animateCreateFolder(null, dropOverView, destInfo, d, new ItemInfo2[] {dragInfo},
                    new DragView[] {dragView}, folderLocation, scale, d.getPostDropAction());
        } else {
            ((OriginFolderIcon) folderIcon).dropWithChildren(null, dropOverView, destInfo, d, new ItemInfo2[] {dragInfo},
                    new DragView[] {dragView}, folderLocation, scale, d.getPostDropAction());
        }
        return true;
    }

    /** Apps dropped onto a folder of the page go into it, as HotseatPresenter.addToExistingFolderIfNecessary. */
    public boolean addToExistingFolderIfNecessary(DragObject d, View dropOverView) {
        boolean added = false;
        if (dropOverView instanceof FolderIcon && ((FolderIcon) dropOverView).canAddItems(d.getDragItems())) {
            ((FolderIcon) dropOverView).animateDropItem(d);
            added = true;
        } else if (dropOverView instanceof OriginFolderIcon && ((OriginFolderIcon) dropOverView).checkFolderSpace(d.getDragItems())) {
            ((OriginFolderIcon) dropOverView).dropItem(d, false);
            added = true;
        }
        if (added) {
            for (InfoItemView item : d.getDragItems()) {
                View dragged = item.getItemView();
                if (dragged != null && dragged.getParent() instanceof ViewGroup) {
                    ((ViewGroup) dragged.getParent()).removeView(dragged);
                }
                dragViews.remove(dragged);
            }
        }
        return added;
    }

    @Override
    /** Maps the point given in the parent's coordinates into the workspace's, as HotseatPresenter does. */
    public void getLocationInParent(ViewParent parent, int[] offset) {
        RegionPointUtil.toParentCoordinates(getPagedView(), parent, offset);
    }

    @Override
    public void getHitRect2(Rect outRect) {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        dragLayer.getDescendantRectRelativeToSelf(getPagedView(), outRect);
    }

    // ------------------------------------------------------------ drop animations

    /**
     * The drag view flies to the cell view and goes; the cell view shows when it arrives.
     */
    public void animateToCell(DragView dragView, View view, int duration, Runnable onComplete) {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        dragLayer.animateChildToDragLayer(dragView, view, duration, onComplete, getPagedView());
    }

    /**
     * The drag view moves onto the view in the page: x eased by xInterpolator, y and scale by
     * yInterpolator, fading to finalAlpha; then the view shows and onComplete runs.
     */
    public void animateDropToLayout(final DragView dragView, final View view, int duration, final float finalAlpha,
            final Interpolator xInterpolator, final Interpolator yInterpolator, final Runnable onComplete) {
        if (dragView == null || view == null) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        int[] to = new int[2];
        float toScale = dragLayer.getDescendantCoordRelativeToSelf(view, to);
        final float fromX = dragView.getTranslationX();
        final float fromY = dragView.getTranslationY();
        final float fromScale = dragView.getScaleX();
        final float fromAlpha = dragView.getAlpha();
        final float dx = to[0] - dragView.getLeft() - fromX;
        final float dy = to[1] - dragView.getTop() - fromY;
        final float endScale = toScale;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            float tx = xInterpolator != null ? xInterpolator.getInterpolation(t) : t;
            float ty = yInterpolator != null ? yInterpolator.getInterpolation(t) : t;
            dragView.setTranslationX(fromX + dx * tx);
            dragView.setTranslationY(fromY + dy * ty);
            float s = fromScale + (endScale - fromScale) * ty;
            dragView.setScaleX(s);
            dragView.setScaleY(s);
            dragView.setAlpha(fromAlpha + (finalAlpha - fromAlpha) * t);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimators.remove(animator);
                view.setVisibility(View.VISIBLE);
                dragView.removeFromParent();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        runningAnimators.add(animator);
        animator.start();
    }

    // ------------------------------------------------------------ responsibility chain

    @Override
    public boolean canHandle(LauncherMessage message) {
        LauncherMessage.Target target = message.target;
        return target == LauncherMessage.Target.ALL || target == LauncherMessage.Target.WORKSPACE;
    }

    /**
     * 0 binds screens and items, 2 and 21 add new items on free cells and store them, 22 updates
     * icons, 23 deletes them, 28 updates download progress, 40 follows a launcher state change.
     */
    @Override
    public boolean handleItem(LauncherMessage request) {
        Logger.debug(TAG, "handleRequest: " + request);
        int type = request.getType();
        if (type == 0 && request instanceof WidgetMessage) {
            WidgetMessage message = (WidgetMessage) request;
            if (message.getScreens() != null) {
                loadItems(message.getScreens());
            }
            onItemsLoaded(message.getItems(), false, false);
            message.setBound(true);
            if (message.getListener() != null) {
                message.getListener().onBindScreenFinish(message.firstScreenBind);
            }
            return true;
        } else if ((type == 21 || type == 2) && request instanceof WidgetMessage) {
            boolean added = false;
            for (ItemInfo2 item : ((WidgetMessage) request).getItems().getItems()) {
                // the model refuses an item it already has; one it takes is stored, then placed
                added |= item.addItem(context) && addItem(item, true);
            }
            return added;
        } else if (type == 22 && request instanceof HashMessage) {
            return updateIconsInWorkspace(((HashMessage) request).getItemMap(), false);
        } else if (type == 23 && request instanceof AppListMessage) {
            AppListMessage message = (AppListMessage) request;
            boolean removed = removeItems(message.getItemList(), message.isAnimate(), true, null);
            message.invokeCallback();
            return removed;
        } else if (type == 28 && request instanceof HashMessage) {
            return updateDownloadProgress(((HashMessage) request).getItemMap());
        } else if (type == 40 && request instanceof StateChangeMessage) {
            StateChangeMessage message = (StateChangeMessage) request;
            onLauncherStateChanged(message.getOldState(), message.getNewState());
            return false;
        }
        return false;
    }
}
