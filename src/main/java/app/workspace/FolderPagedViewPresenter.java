/*
 * Presents a folder's pages of CellLayout grids. It places item views by rank into the first free
 * cell of the right page, adds and drops pages while keeping the folder's screen list in step, and
 * forwards theme, launcher-state and layout events to each page's presenter. A linear rank maps to
 * page and cell as page * mCellsPerPage + row * mColumnCount + column, and findSpace, isOccupied,
 * setSpan and addViews all use that mapping. During a drag, setSpan slides icons toward the drop
 * point and parks their rebinding runnables in mPendingEndActions, which clearViews flushes before
 * each new reorder. onDragStart records the dragged item's container and cell so that onDragBegin
 * can tell whether a drop inside the same folder moved it.
 */
package app.workspace;

import workspace.WorkspacePresenter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Trace;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import app.collection.VersionedList;
import app.crypto.SettingsProviderCall;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.drag.DropTarget;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import app.util3.LauncherUtilities;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.launcher.contract.DrawerPageBase;
import app.launcher.contract.WorkspaceHost2;
import app.launcher.layout.LayoutMetrics;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import dispatch.ReportParam;

import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;

import log2.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderPagedViewPresenter extends WorkspacePresenter implements DrawerPageBase {
    private static final String TAG = "Launcher.FolderPagedViewPresenter";
    /**
     * A cubic Bézier easing curve from (0,0) to (1,1) through the control points (0.25, 0.1) and
     * (0.25, 1).
     */
    public static final PathInterpolator FOLDER_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * Number of rank slots the folder currently lays out. updateCellCount sets it to addViews'
     * maxRank, and findSpace clamps its result to mItemCapacity - 1.
     */
    public int mItemCapacity;
    /**
     * isFull returns this flag, and in setSpan it flips the direction in which an icon on the
     * visible page slides out.
     */
    public boolean mIsReordering = false;
    /**
     * Maps each icon sliding out of the visible page in setSpan to the runnable that resets its
     * translation and rebinds it. The runnable removes its own entry, and clearViews cancels and
     * runs any that are left.
     */
    public ArrayMap<View, Runnable> mPendingEndActions = new ArrayMap<>();
    public HashMap<ItemIcon, List<Integer>> mIconRanks = new HashMap<>();
    public AnimatorSet mReorderAnimator = new AnimatorSet();
    /**
     * Container and cell of the item when the current drag began. onDragStart fills them and
     * onDragBegin compares against them; they stay -1 until a drag with item info starts.
     */
    public long mDragContainerId = -1;
    public int mDragCellX = -1;
    public int mDragCellY = -1;
    /**
     * Orders items by rank, then by row, then by column, returning the sign of the first
     * difference. Example: two items of rank 3 at cells (2,0) and (0,1) compare by row, 0 - 1 =
     * -1, so the one at (2,0) sorts first.
     */
    public static final Comparator<ItemInfo2> RANK_COMPARATOR = new Comparator<ItemInfo2>() {
        @Override
        public int compare(ItemInfo2 obj1, ItemInfo2 obj2) {
            int result = 0;
            ItemLocation location1 = obj1.getLocation();
            ItemLocation location2 = obj2.getLocation();
            ItemAttribute itemAttribute1 = obj1.getAttribute();
            ItemAttribute itemAttribute2 = obj2.getAttribute();

            if (itemAttribute1.getRank() != itemAttribute2.getRank()) {
                result = itemAttribute1.getRank() - itemAttribute2.getRank();
            } else {
                if (location1.getCellY() != location2.getCellY()) {
                    result = location1.getCellY() - location2.getCellY();
                } else {
                    result = location1.getCellX() - location2.getCellX();
                }
            }
            return result;
        }
    };
    public Context mContext;
    public WorkspaceHost2 mPagedView;
    /**
     * The folder grid size is read once from the environment manager in the constructor, and
     * mCellsPerPage is the product of columns and rows. For example, 4 columns by 4 rows gives 16
     * cells per page, the divisor used in every rank-to-page conversion.
     */
    public int mColumnCount;
    public int mRowCount;
    public int mCellsPerPage;

    public FolderPagedViewPresenter(Context context, WorkspaceHost2 pagedView) {
        super(context, pagedView);
        mContext = context;
        mPagedView = pagedView;
        mColumnCount = LauncherEnvironmentManager.getInstance().getFolderCountX();
        mRowCount = LauncherEnvironmentManager.getInstance().getFolderCountY();
        mCellsPerPage = mColumnCount * mRowCount;
    }

    /** Item views on all the folder's pages. */
    /** The first item of a folder just made from several items; the folder opens on its page. */
    public ItemInfo2 anchorItem;

    public void setAnchorItem(ItemInfo2 item) {
        anchorItem = item;
    }

    public ItemInfo2 getAnchorItem() {
        return anchorItem;
    }

    /**
     * Counts item views across all pages by adding up each page container's child count. A page
     * without a layout or a container adds nothing, so a folder with no pages gives 0.
     */
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mPagedView.getChildCount(); i++) {
            CellLayout layout = mPagedView.getCellLayout(i);
            if (layout != null && layout.getShortcutAndWidgetContainer() != null) {
                count += layout.getShortcutAndWidgetContainer().getChildCount();
            }
        }
        return count;
    }

    /** Whether no page of the folder holds an item view. */
    public boolean isPageEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Removes the pages that hold no item view.
     *
     * @param keepOne keep the first page when every page is empty, so the folder still has one
     * @return whether a page was removed
     */
    public boolean removeEmptyPages(boolean keepOne) {
        boolean removed = false;
        // Walks from the last page down, so removing a page never shifts the index of a page still
        // to be visited.
        for (int i = mPagedView.getChildCount() - 1; i >= 0; i--) {
            CellLayout layout = mPagedView.getCellLayout(i);
            if (layout == null || layout.getShortcutAndWidgetContainer() == null
                    || layout.getShortcutAndWidgetContainer().getChildCount() > 0) {
                continue;
            }
            // The break fires only when index 0 is also the sole remaining page. Example with
            // three empty pages and keepOne: pages 2 and 1 are removed and page 0 stays. An empty
            // page 0 next to a filled page 1 is still removed.
            if (keepOne && i == 0 && mPagedView.getChildCount() == 1) {
                break;
            }
            mPagedView.removeScreen(layout);
            removed = true;
        }
        return removed;
    }

    /** Removes the empty pages a drag left behind; the first page always stays. */
    public void removeEmptyScreens() {
        removeEmptyPages(true);
    }

    /**
     * The folder's pages are shown for a drag or for editing: a trailing empty page is added
     * when the last page has no free cell, so an item can be dropped there.
     */
    public void onLoaded() {
        // Only a FolderPagedView host offers the last-non-empty-page query and the trailing empty
        // page, so other hosts are left unchanged.
        if (!(mPagedView instanceof FolderPagedView)) {
            return;
        }
        FolderPagedView pagedView = (FolderPagedView) mPagedView;
        CellLayout last = pagedView.getLastScreenExcludeEmpty();
        int[] cell = new int[2];
        // A page is added only when the last non-empty page has no free 1x1 cell and the page
        // count is below the environment's maximum. With a maximum of 3 and 3 pages, nothing is
        // added even if every cell is taken.
        if (last != null && !last.findCellForSpan(cell, 1, 1)
                && pagedView.getChildCount() < LauncherEnvironmentManager.getInstance().getMaxFolderPageCount(true)) {
            pagedView.addEmptyScreen();
        }
    }

    /**
     * The folder left a drag or edit state: the empty pages are dropped and the ranks follow
     * the remaining pages.
     *
     * @return whether pages were removed, so the folder icon's preview must be drawn again
     */
    public boolean onFolderStateChanged() {
        // Empty pages are removed before refreshScreenRanks, so the ranks are refreshed over the
        // pages that remain.
        boolean removed = removeEmptyPages(true);
        if (mPagedView instanceof FolderPagedView) {
            ((FolderPagedView) mPagedView).refreshScreenRanks();
        }
        return removed;
    }

    /** A drag inside the open folder ended there: the trailing empty page goes away. */
    public void restoreFromDrag() {
        // The trailing page is removed before the ranks are refreshed, in the same order
        // onFolderStateChanged uses.
        if (mPagedView instanceof FolderPagedView) {
            ((FolderPagedView) mPagedView).removeEmptyScreen();
            ((FolderPagedView) mPagedView).refreshScreenRanks();
        }
    }

    /**
     * Static accessor for mPendingEndActions. setSpan's end runnable calls it with
     * FolderPagedViewPresenter.this to drop its own entry.
     */
    public static ArrayMap getPendingEndActions(FolderPagedViewPresenter presenter) {
        return presenter.mPendingEndActions;
    }

    /**
     * A widget item reuses its existing host view, and an activity-view item reuses its
     * presenter's container; both are reset with prepareForReuse. Any other item, or one with no
     * existing view, gets a new view from IconFactory. The layout params are then set from the
     * item's stored cell and span, which addViewForRank later replaces with the first free cell.
     */
    @Override
    public View findView(ItemInfo2 item, boolean autoPlace) {
        View view = null;
        if (item instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetHostView hostView = ((LauncherAppWidgetInfo) item).getHostView();
            if (hostView != null) {
                view = hostView;
                hostView.prepareForReuse();
            }
        } else if (item instanceof LauncherActivityViewInfo && ((LauncherActivityViewInfo) item).getPresenter() instanceof ActivityViewContainerPresenter) {
            ActivityViewContainerPresenter container = (ActivityViewContainerPresenter) ((LauncherActivityViewInfo) item).getPresenter();
            LauncherActivityViewContainer view2 = container.getContainer();
            view = view2;
            if (view2 != null) {
                view2.prepareForReuse();
            }
        }
        if (view == null) {
            view = IconFactory.createItemIcon(item, autoPlace);
            // A freshly created widget or activity-view gets the same prepareForReuse reset as a
            // reused one.
            if (item instanceof LauncherActivityViewInfo && view instanceof LauncherActivityViewContainer) {
                ((LauncherActivityViewContainer) view).prepareForReuse();
            } else if (item instanceof LauncherAppWidgetInfo && view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).prepareForReuse();
            }
        }
        if (item != null && view != null) {
            ItemLocation itemLocation = item.getLocation();
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(itemLocation.getCellX(), itemLocation.getCellY(),
                    itemLocation.getSpanX(), itemLocation.getSpanY());
            view.setLayoutParams(lp);
        }
        return view;
    }

    /**
     * Binds with no AppInfo, so addViewForRank skips both the icon-update flag and the clone
     * animation.
     */
    @Override
    public void bindPageView(View v, ItemInfo2 info) {
        addViewForRank(v, info, null);
    }

    /**
     * Sends the theme style to the presenter of each child that is a CellLayout and skips other
     * children. onWorkspaceStateChanged and dispatchState follow the same pattern.
     */
    @Override
    public void dispatchToScreens(ThemeStyle style) {
        int childCount = mPagedView.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View childAt = mPagedView.getChildAt(j);
            if (childAt instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) childAt;
                cellLayout.getPresenter().onThemeStyleChanged(style);
            }
        }
    }

    @Override
    public void onWorkspaceStateChanged(Launcher.LauncherState prevState, Launcher.LauncherState toState) {
        int childCount = mPagedView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View page = mPagedView.getChildAt(i);
            if (page instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) page;
                cellLayout.getPresenter().onLauncherStateChanged(prevState, toState);
            }
        }
    }

    /**
     * Reports the reorder flag, not whether the grid has free cells.
     */
    @Override
    public boolean isFull() {
        return mIsReordering;
    }

    /**
     * Adds a committed extra screen to the folder's screen list unless a screen with the same id
     * is already listed, so committing one screen twice leaves a single entry. A null screen, or a
     * host that is not a FolderPagedView, changes nothing.
     */
    @Override
    public void onExtraScreenCommitted(ScreenInfo screenInfo) {
        if (screenInfo == null) {
            return;
        }
        if (mPagedView instanceof FolderPagedView) {
            FolderInfo folderInfo = ((FolderPagedView) mPagedView).getFolderInfo();
            if (folderInfo != null) {
                VersionedList<ScreenInfo> wr = folderInfo.getCellInfos();
                boolean exits = false;
                for (int i = 0; i < wr.size(); ++i) {
                    ScreenInfo currInfo = wr.get(i);
                    if (currInfo.getScreenId() == screenInfo.getScreenId()) {
                        exits = true;
                        break;
                    }
                }
                if (!exits) {
                    wr.add(screenInfo);
                }
            }
        }
    }

    /**
     * Returns the folder's item count, not a column number. For a FolderPagedView host this is the
     * folder info's content count; otherwise it is the size of the folder presenter's drawer item
     * list. It returns 0 when the folder or its presenter is missing.
     */
    @Override
    public int getColumnCount() {
        if (getFolder3() == null || getFolder3().getPresenter() == null) {
            Logger.d(TAG, "folder is null or preseneter is null.");
            return 0;
        }
        int itemCount = 0;
        if (mPagedView instanceof FolderPagedView) {
            itemCount = ((FolderPagedView) mPagedView).getFolderInfo().getContentCount();
        } else {
            itemCount = getFolder3().getPresenter().getDrawerItems().size();
        }
        Logger.d(TAG, "itemCount: " + itemCount);
        return itemCount;
    }

    /**
     * Turns a point into a rank on the page being scrolled to. calculateDrop writes the nearest
     * 1x1 cell into cord, and the rank is page * mCellsPerPage + row * mColumnCount + column.
     * Example with 4 columns and 16 cells per page: page 1 with cord (2,3) gives 16 + 12 + 2 = 30,
     * clamped to 24 when mItemCapacity is 25. Returns -1 when the page does not exist.
     */
    @Override
    public int findSpace(int x, int y, int[] cord) {
        int currentPage = ((PagedView) mPagedView).getNextPage();
        CellLayout cellLayout = getCellLayout(currentPage);
        if (cellLayout == null) {
            Logger.error(TAG, "findNearestArea page is null!!" + " pageIndex=" + currentPage);
            return -1;
        }
        cellLayout.calculateDrop(x, y, 1, 1, 1, 1, false, cord, null);
        int itemCapacity = (currentPage * mCellsPerPage) + cord[1] * mColumnCount + cord[0];
        itemCapacity = Math.min(mItemCapacity - 1, itemCapacity);
        return itemCapacity;
    }

    /**
     * Casts the host's child at that index straight to CellLayout, so every page child must be a
     * CellLayout.
     */
    @Override
    public CellLayout getCellLayout(int index) {
        return (CellLayout) mPagedView.getChildAt(index);
    }

    /**
     * The height is the first page's height plus the host's top padding; the width uses the left
     * padding. Both are 0 when there are no pages.
     */
    @Override
    public int getDesiredHeight() {
        return (mPagedView.getChildCount() > 0)
                ? getCellLayout(0).getDesiredHeight() + mPagedView.getPaddingTop() : 0;
    }

    @Override
    public int getDesiredWidth() {
        return (mPagedView.getChildCount() > 0)
                ? getCellLayout(0).getDesiredWidth() + mPagedView.getPaddingLeft() : 0;
    }

    /**
     * The cast happens before the null test. A null host yields null, but a host of another type
     * throws ClassCastException.
     */
    public FolderInfo getFolderInfo() {
        FolderPagedView fpv = (FolderPagedView) mPagedView;
        return fpv != null ? fpv.getFolderInfo() : null;
    }

    /**
     * The folder's id, narrowed to int, for comparison with an item's container.
     */
    @Override
    public int getIdAsContainerId() {
        return (int) ((FolderPagedView) mPagedView).getFolderInfo().getId();
    }

    /** A long press starts a drag of this folder's own items (the page's check, against the folder's id). */
    @Override
    public boolean accept(InfoItemView itemInfo) {
        return itemInfo != null && itemInfo.getInfo() != null && itemInfo.getInfo().getContainer() == getIdAsContainerId();
    }

    /**
     * True when the target rank falls on the page being scrolled to. Example with 16 cells per
     * page: target 20 is on page 1, so the result is true only while the next page is 1.
     */
    @Override
    public boolean isOccupied(int target) {
        int targetPage = target / mCellsPerPage;
        return targetPage == ((FolderPagedView) mPagedView).getNextPage();
    }

    /**
     * Fills outRect with the folder view's bounds in drag-layer coordinates. outRect is left
     * unchanged when there is no drag layer.
     */
    @Override
    public void getHitRect2(Rect outRect) {
        DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(getFolder3(), dragLayer, outRect);
        }
    }

    @Override
    public boolean isSpecialPage() {
        return false;
    }

    /**
     * With layout style 5 and an item inside a collection, the item's existing icon is reused, and
     * a new view is made only if it has none. In every other case findView supplies the view. A
     * view hidden earlier, such as by addCloneAnimation, is made visible again before it is bound.
     */
    @Override
    public View addPageItem(ItemInfo2 item, AppInfo appInfo, boolean autoPlace, boolean isInCollection) {
        View v = null;
        if (isInCollection && LayoutMetrics.getLayoutStyle() == 5) {
            v = item.getItemIcon();
            if (v == null) {
                v = findView(item, autoPlace);
            }
        } else {
            v = findView(item, autoPlace);
        }
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        addViewForRank(v, item, appInfo);
        return v;
    }

    /**
     * Animates an item moving from its cell on fromScreen to location on toScreen. appInfo's own
     * icon runs its clone move, then the bound view is drawn into a cell-sized bitmap and hidden,
     * and a DragView holding that bitmap flies across the drag layer from the source cell's view
     * to the target cell. Nothing runs when appInfo is null. Both column counts are mColumnCount
     * because source and target are pages of the same grid.
     */
    public final void addCloneAnimation(final View view, ItemInfo2 info, final AppInfo appInfo, int fromScreen, int toScreen, ItemLocation location, int duration, FolderPagedView folderPagedView) {
        Logger.d(TAG, "addCloneAnimation, " + appInfo);
        if (appInfo != null) {
            if (appInfo.getItemIcon() != null) {
                ItemIcon itemIcon = appInfo.getItemIcon();
                int fromX = appInfo.getCellX();
                int fromY = appInfo.getCellY();
                int toX = location.getCellX();
                int toY = location.getCellY();
                int fromColumns = mColumnCount;
                int toColumns = mColumnCount;
                itemIcon.animateCloneMove(fromScreen, toScreen, fromX, fromY, toX, toY, fromColumns, toColumns);
            }

            int w = LauncherEnvironmentManager.getInstance().getCellWidth();
            int h = LauncherEnvironmentManager.getInstance().getCellHeight();
            final Bitmap bitmap = LauncherUtilities.getViewBitmap(view, w, h);
            // The bitmap is checked before the view is hidden, so a failed snapshot leaves the
            // view showing.
            if (bitmap == null) {
                Logger.warn(TAG, "addCloneAnimation final bitmap is null");
                return;
            }
            view.setVisibility(View.INVISIBLE);
            final DragView dragView =
                    new DragView(Launcher.getLauncher(), bitmap, 0, 0, 1.0f, 0.0f);
            final View mainAppView = folderPagedView.getCellLayout(fromScreen)
                    .getViewAt(appInfo.getCellX(), appInfo.getCellY());
            // The flight starts from the view at appInfo's cell on fromScreen. If there is no such
            // view, the hidden view is shown again and the animation is skipped.
            if (mainAppView == null) {
                view.setVisibility(View.VISIBLE);
                Logger.warn(TAG, "mainAppView is null");
                return;
            }
            Rect appRect = new Rect();
            DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
            RegionPointUtil.getViewRectInParent(mainAppView, dragLayer, appRect);

            int[] finalPos = new int[2];
            float[] finalScale = new float[2];
            int[] coordinate = new int[2];
            coordinate[0] = location.getCellX();
            coordinate[1] = location.getCellY();
            // Fills finalPos and finalScale with the DragView's end position and scale for the
            // target cell on toScreen.
            RegionPointUtil.computeWidgetAnimationTarget(finalPos, finalScale, dragView, folderPagedView.getCellLayout(toScreen),
                    info, coordinate, false);
            dragView.show(appRect.left, appRect.top, null);

            final Runnable finalAction = new Runnable() {
                @Override
                public void run() {
                    if (appInfo.getItemIcon() != null) {
                        appInfo.getItemIcon().setAlpha(1f);
                    }
                }
            };
            // At the end, the real view is shown, the flying copy is removed, and then the icon's
            // alpha is restored to 1.
            final Runnable cleanUpAction = new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    dragView.remove();
                    if (finalAction != null) {
                        finalAction.run();
                    }
                }
            };

            Logger.warn(TAG, "addCloneAnimation" + "，" + "from" + appRect + ":"
                    + finalPos[0] + ":" + finalPos[1] + ":" + "fromScreen:" + fromScreen + ":"
                    + "toScreen:" + toScreen);
            // Animates from the source cell's top-left corner to finalPos over the caller's
            // duration (350 or 400 ms from addViewForRank), then runs cleanUpAction.
            dragLayer.animateView(
                    dragView, appRect.left, appRect.top, finalPos[0], finalPos[1], 1f, 1f, 1f,
                    finalScale[0], finalScale[1], cleanUpAction, 2, duration, folderPagedView);
        }
    }

    /**
     * Reorders live while a dragged item moves from rank fromIndex to rank toIndex. Items on pages
     * between the source and the visible page are moved across pages first. Then the items on the
     * visible page slide one cell toward the gap. clearViews runs first, so views from the
     * previous reorder have settled before any view is looked up.
     */
    @Override
    public void setSpan(int fromIndex, int toIndex) {
        clearViews();
        final int scrollPageIndex = ((FolderPagedView) mPagedView).getNextPage();
        // Despite the names, lastFromCellIndex is toIndex's page and lastToCellIndex is its cell
        // within that page. Below, fromCellIndex is fromIndex's page, and toCellIndex starts as
        // fromIndex's cell. Example with 16 cells per page and toIndex 20: page 1, cell 4.
        int lastFromCellIndex = toIndex / mCellsPerPage;
        int lastToCellIndex = toIndex % mCellsPerPage;
        // A target off the visible page is only logged; the reorder still runs.
        if (lastFromCellIndex != scrollPageIndex) {
            Logger.error(TAG, "Cannot animate when the target cell is invisible");
        }

        int direction = (toIndex > fromIndex) ? 1 : -1;
        int fromCellIndex = fromIndex / mCellsPerPage;
        int toCellIndex = fromIndex % mCellsPerPage;
        // Equal ranks stop here, after clearViews has already run.
        if (toIndex == fromIndex) {
            return;
        }

        // Items between the source and the visible page are moved across pages first
        int start = fromIndex;
        int end = -1;
        // For a forward move that starts on an earlier page, the walk runs up to the first cell of
        // the visible page, and the on-page shift starts at cell 0. Example with 16 cells per
        // page, visible page 1, fromIndex 5 and toIndex 20: end is 16. If the source is already on
        // or past the visible page, start is set to -1 to equal end, and the cross-page loop is
        // skipped.
        if (toIndex > fromIndex) {
            if (fromCellIndex < scrollPageIndex) {
                end = scrollPageIndex * mCellsPerPage;
                toCellIndex = 0;
            } else {
                start = -1;
            }
        } else {
            // A backward move mirrors this: the walk runs down to the visible page's last cell,
            // and the on-page shift starts at that cell.
            if (fromCellIndex > scrollPageIndex) {
                end = (scrollPageIndex + 1) * mCellsPerPage - 1;
                toCellIndex = mCellsPerPage - 1;
            } else {
                start = -1;
            }
        }

        // Each step takes the view one rank further in the move direction. Off the visible page,
        // the view is detached and rebound, and addViewForRank puts it into the first free cell,
        // which is the gap just left. On the visible page, the view slides out by its width over
        // 230 ms and is rebound when the slide ends. In the example, ranks 6 to 15 are rebound and
        // rank 16 slides out.
        while (start != end) {
            int currentPageIndex = (start + direction) / mCellsPerPage;
            int currentCellIndex = (start + direction) % mCellsPerPage;
            int toX = currentCellIndex % mColumnCount;
            int toY = currentCellIndex / mColumnCount;
            CellLayout cellLayout = getCellLayout(currentPageIndex);
            if (cellLayout != null) {
                View v = cellLayout.getViewAt(toX, toY);
                if (v != null && v instanceof ItemIcon) {
                    if (scrollPageIndex != currentPageIndex) {
                        cellLayout.removeView(v);
                        bindPageView(v, ((ItemIcon) v).getPresenter().getInfo());
                    } else {
                        final float initialTranslation = v.getTranslationX();
                        final View viewCache = v;
                        final Runnable endRunnable = new Runnable() {
                            @Override
                            public void run() {
                                getPendingEndActions(FolderPagedViewPresenter.this).remove(viewCache);
                                viewCache.setTranslationX(initialTranslation);
                                if (viewCache.getParent() != null && viewCache.getParent().getParent() instanceof CellLayout) {
                                    CellLayout layout = (CellLayout) viewCache.getParent().getParent();
                                    layout.removeView(viewCache);
                                }
                                bindPageView(viewCache, ((ItemIcon) viewCache).getPresenter().getInfo());
                            }
                        };
                        // The comparison binds tighter than XOR. A forward move slides left, by
                        // minus the width, unless mIsReordering is set; a backward move slides
                        // right unless it is set.
                        float targetPosition = direction > 0 ^ mIsReordering ? -v.getWidth() : v.getWidth();
                        v.animate().translationXBy(targetPosition)
                                .setDuration(230).setStartDelay(0)
                                .withEndAction(endRunnable);
                        // Stored so that clearViews can finish the move at once if another reorder
                        // starts before the slide ends.
                        mPendingEndActions.put(v, endRunnable);
                    }
                }
            } else {
                Logger.error(TAG, "realTimeReorder page is null.");
            }
            start += direction;
        }

        // x is how far the target lies past the start cell in the move direction; zero or the
        // wrong sign means nothing on the visible page shifts. In the example, x = 4 - 0 = 4.
        int x = lastToCellIndex - toCellIndex;
        if (x * direction <= 0) {
            return;
        }

        // Shift the items on the visible page with a decreasing stagger
        CellLayout cl = getCellLayout(scrollPageIndex);
        cl.setUseTempCords(false);
        Logger.d(TAG, "mCellLayout :setUseTempCords:false:" + "realTimeReorder");
        int delay = 0;
        float delayAmount = 30;
        // The view at cell n + direction moves into cell n, step by step, until the target cell is
        // reached; in the example, the views in cells 1 to 4 move into cells 0 to 3. The start
        // delay grows by a step that shrinks by 10% each time, giving 0, 30, 57 and 81 ms for
        // those four views.
        while (toCellIndex != lastToCellIndex) {
            int temp = toCellIndex + direction;
            int x2 = temp % mColumnCount;
            int y2 = temp / mColumnCount;
            View v = cl.getViewAt(x2, y2);

            if (v != null) {
                int cellX = toCellIndex % mColumnCount;
                int cellY = toCellIndex / mColumnCount;
                cl.animateChildToPosition(v, cellX, cellY, 230, delay, true, true);
            }
            toCellIndex = temp;
            delay += (int) delayAmount;
            delayAmount *= 0.90f;
        }
    }

    /**
     * Places the view in the first free cell of the last page that holds items, or on a new page.
     * It writes that position and the folder id into the item, then adds the view to the page.
     * With appInfo set, a running launcher and an open folder, the item then flies in through
     * addCloneAnimation. A null view or null info does nothing.
     */
    public void addViewForRank(View view, ItemInfo2 info, AppInfo appInfo) {
        if (view == null || info == null) {
            Logger.info(TAG, "addViewForRank view or info is null, so return");
            return;
        }
        ViewGroup.LayoutParams genericLp = view.getLayoutParams();
        // A view whose layout params belong to another layout type is detached from its parent and
        // its params are converted, so it can join a CellLayout.
        if (genericLp != null && !(genericLp instanceof CellLayout.LayoutParams)) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            genericLp = new CellLayout.LayoutParams(genericLp);
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(genericLp);

        CellLayout nextScreen = this.mPagedView.getNextScreen();
        // When there is no next screen, a page is created first so there is somewhere to place the
        // view.
        if (nextScreen == null) {
            createNewScreen();
            Logger.d(TAG, "addViewForRank 1:getChildCount:" + this.mPagedView.getChildCount());
        }
        CellLayout folderCellLayout = this.mPagedView.getLastScreen();
        // The last page counts as an extra empty page while the host is loading or when it holds
        // no item view.
        boolean hasExtraEmptyScreen = this.mPagedView.isLoading()
                || folderCellLayout.getShortcutAndWidgetContainer() != null
                && folderCellLayout.getShortcutAndWidgetContainer().getChildCount() <= 0;
        int lastNotEmptyIndex = -1;
        if (hasExtraEmptyScreen) {
            // Search backwards for the last real screen, skipping the extra empty one (-201)
            for (int j = this.mPagedView.getChildCount() - 1; j >= 0; j--) {
                CellLayout tempLayout = this.mPagedView.getCellLayout(j);
                if (tempLayout.getScreenId() != -201) {
                    // An empty page also sets nextScreen while the walk continues. If every page
                    // is empty, the choice ends on the lowest-index page that is not the extra
                    // one.
                    if (tempLayout.getShortcutAndWidgetContainer().getChildCount() > 0) {
                        nextScreen = tempLayout;
                        lastNotEmptyIndex = j;
                        break;
                    }
                    nextScreen = tempLayout;
                    lastNotEmptyIndex = j;
                }
            }
        } else {
            nextScreen = folderCellLayout;
        }

        if (nextScreen == null) {
            Logger.error(TAG, "addViewForRank has not screen return");
            return;
        }

        int[] firstAvailableCell = new int[2];
        boolean ok = nextScreen.findCellForSpan(firstAvailableCell, info.getSpanX(), info.getSpanY());
        // If the chosen page has no room and there is no extra empty page, a new page is created.
        // If the extra page is present and carries the -201 id, it is committed through the host
        // presenter instead. If the chosen page has room, it becomes the target.
        if (!ok) {
            if (!hasExtraEmptyScreen) {
                folderCellLayout = createNewScreen();
            } else if (folderCellLayout.getScreenId() == -201) {
                this.mPagedView.getPresenter().commitExtraEmptyScreen();
            }
        } else {
            folderCellLayout = nextScreen;
        }

        if (folderCellLayout == null) {
            return;
        }

        Logger.d(TAG, "addViewForRank 2:" + "hasExtraEmptyScreen:" + hasExtraEmptyScreen + ":"
                + "lastNotEmptyIndex:" + lastNotEmptyIndex + ":" + "firstAvailableCell:" + ok + ":"
                + "folderCellLayout:" + folderCellLayout.getScreenId() + ":" + "getChildCount:"
                + this.mPagedView.getChildCount() + "::" + firstAvailableCell[0]);
        // Index of the target page, used later to decide whether the folder must snap before the
        // clone animation.
        int screenIndex = this.mPagedView.getScreenIndex(folderCellLayout.getScreenId());
        lp.setCellX(firstAvailableCell[0]);
        lp.setCellY(firstAvailableCell[1]);
        lp.setSpanX(info.getSpanX());
        lp.setSpanY(info.getSpanY());
        lp.setDropped(false);
        // Clones of the item's attribute and location carry the new cell, span, folder container
        // and screen id into a single updateLocationAndAttribute call; the item's own objects are
        // not edited in place.
        ItemAttribute attribute = info.getAttribute().clone();
        ItemLocation locationMessageClone = info.getLocation().clone();
        locationMessageClone.setCellX(firstAvailableCell[0]);
        locationMessageClone.setCellY(firstAvailableCell[1]);
        locationMessageClone.setSpanX(info.getSpanX());
        locationMessageClone.setSpanY(info.getSpanY());
        FolderPagedView folderPagedView = (FolderPagedView) this.mPagedView;
        FolderInfo folderInfo = folderPagedView.getFolder().getFolderInfo();
        locationMessageClone.setContainer(folderInfo.getId());
        locationMessageClone.setScreenId(folderCellLayout.getScreenId());
        info.updateLocationAndAttribute(mContext, locationMessageClone, attribute);
        // The item is added to its collection only when collections are enabled, and the result is
        // logged.
        if (!LauncherEnvironmentManager.getInstance().isCollectionDisabled()) {
            boolean addSelfToCollection = info.addItem(mContext);
            Logger.d(TAG, "addViewForRank:item:" + info + ":locationMessageClone:" +
                    locationMessageClone + ":getScreenId:" + folderCellLayout.getScreenId() + ":" +
                    "folderInfo.getId():" + folderInfo.getId() + ":" + "folderInfo.getTitle():"
                    + folderInfo.getTitle() + ":" + "getScreenId:" + folderCellLayout.getScreenId()
                    + ":" + "addSelfToCollection:" + addSelfToCollection);
        }
        // Placing a new app in the folder clears its newly-added flag.
        if (info instanceof AppInfo && ((AppInfo) info).isNew()) {
            ((AppInfo) info).setNewlyAdded(false);
        }
        boolean insert = true;
        folderCellLayout.addViewToCellLayout(view, -1, lp, insert);
        Logger.d(TAG, "mFolderPagedView.getChildCount():" + mPagedView.getChildCount() + ":" + folderCellLayout.getPresenter().screenInfo);
        if (view instanceof ItemIcon) {
            ItemIcon itemIcon = (ItemIcon) view;
            // The icon's presenter is told of a transition from the launcher's current state to
            // USER_FOLDER, and the icon takes the item's attribute.
            itemIcon.getPresenter().onLauncherStateChanged(Launcher.getLauncher().getCurrentState(), Launcher.LauncherState.USER_FOLDER);
            itemIcon.applyAttribute(info.getAttribute());
            if (appInfo != null) {
                itemIcon.getPresenter().getInfo().setIconUpdatePending(true);
            }
            if (info instanceof AppInfo) {
                if (info.needsIconRefresh()) {
                    // Icon data is applied through post, so bindAppInfo runs on a later pass of
                    // the UI thread's queue, after the view has been added.
                    view.post(() -> applyIconInfo(view, info));
                }
            }
        }
        // The current page is read before snapToPage, so the animation starts from the page the
        // user sees. A move to another page uses 400 ms instead of 350.
        if (appInfo != null && Launcher.getLauncher() != null) {
            if (!Launcher.getLauncher().isPaused() && folderPagedView.getFolder() != null && folderPagedView.getFolder().isOpen()) {
                int curScreenIndex = folderPagedView.getNextPage();
                int duration = 350;
                if (curScreenIndex != screenIndex) {
                    duration = 400;
                    folderPagedView.snapToPage(screenIndex, duration);
                }
                addCloneAnimation(view, info, appInfo, curScreenIndex, screenIndex, locationMessageClone, duration, folderPagedView);
            }
        }
    }

    /**
     * Callers pass an ItemIcon view and an AppInfo item; any other types throw ClassCastException.
     */
    public static void applyIconInfo(View view, ItemInfo2 info) {
        ItemIcon icon = (ItemIcon) view;
        icon.bindAppInfo((AppInfo) info, info.getAttribute());
    }

    @Override
    public SliderIndicator getPageIndicator() {
        return getFolder3().getIndicator();
    }

    public final Folder getFolder3() {
        return ((FolderPagedView) mPagedView).getFolder();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        super.onDragOver(dragObject);
    }

    /**
     * After the base drop handling, a drop onto a folder's pages that came from the app list or
     * one of the widget lists is reported together with the folder title. When the folder is open
     * and the drop is not a pre-drag, the drag-out area is hidden.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        super.onDrop(dragObject);
        boolean isPreDrag = dragObject != null && dragObject.isPreDrag();
        boolean toRemove = dragObject != null && dragObject.isToRemove();
        if (dragObject != null) {
            if (dragObject.getDropTarget() instanceof FolderPagedView) {
                FolderPagedView fpv = (FolderPagedView) dragObject.getDropTarget();
                String content = fpv.getFolderInfo().getTitle();
                if (dragObject.getDragTarget() instanceof AllAppsContainerView
                        || (dragObject.getDragTarget() instanceof AllWidgetContainerView)
                        || (dragObject.getDragTarget() instanceof AllWidgetDetailContainerView)
                        || (dragObject.getDragTarget() instanceof MoreWidgetDetailContainerView)) {
                    VCodeDataReport.reportDragAction(dragObject, 5, content);
                }
            }
        }
        Folder folder = getFolder3();
        Logger.d(TAG, "onDrop folder open: " + (folder != null ? folder.isOpen() : "nu-ll") + "," +
                "isPreDrag:" + isPreDrag + "," + "isToRemove:" + toRemove);
        if (folder != null) {
            if (folder.isOpen()) {
                if (!isPreDrag) {
                    folder.toggleDragOutAreaVisibility(false, true, true, false, "folderDrop");
                }
            }
        }

    }

    @Override
    public void onDropFinished(DragObject dragObject, boolean success) {
    }

    /**
     * Removes this presenter from the drag controller's drop targets once the base drag-end
     * handling has run.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        super.onDragEnd(dragObject);
        DragController.getInstance().removeDropTarget(this);
    }

    /**
     * If the folder is open, the drag-out area is shown. A selected folder's icon enters picked
     * mode, and its preview is redrawn inside a trace section unless shouldRefreshPreview returns
     * false. The dragged item's container and cell are recorded last, for use by onDragBegin.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        super.onDragStart(dragObject);
        Folder folder = getFolder3();
        Logger.d(TAG, "onDragStart folder open: " + (folder != null ? folder.isOpen() : "nu-ll"));
        if (folder != null) {
            if (folder.isOpen()) {
                folder.toggleDragOutAreaVisibility(true, true, true, false, "folderDragStart");
            }
            if (folder.getFolderIcon() != null) {
                FolderInfo folderInfo = getFolderInfo();
                if (folderInfo != null && folderInfo.isSelected()) {
                    folder.getFolderIcon().setPickedMode(true);
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "dragStart_refreshFolderPreview");
                if (shouldRefreshPreview(dragObject, folder)) {
                    folder.getFolderIcon().refreshPreview();
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

        }
        if ((dragObject != null) && (dragObject.getDragInfo() != null)) {
            mDragContainerId = dragObject.getDragInfo().getContainer();
            mDragCellX = dragObject.getDragInfo().getCellX();
            mDragCellY = dragObject.getDragInfo().getCellY();
        }
    }

    /**
     * Refreshes the folder through its presenter, which must be a FolderPresenter. This happens
     * only when folder refresh is enabled in the environment and both the folder and its presenter
     * exist.
     */
    public final void refreshFolderIfNeeded() {
        if (LauncherEnvironmentManager.getInstance().isFolderRefreshEnabled()) {
            Folder folder = getFolder3();
            if (folder != null) {
                FolderPresenter folderPresenter = (FolderPresenter) folder.getPresenter();
                if (folderPresenter != null) {
                    folderPresenter.refreshFolder();
                }
            }
        }
    }

    /**
     * The preview is left alone only when the drag started from this folder's own pages and the
     * folder is open. Every other case refreshes it, including a host that is not a
     * FolderPagedView. dragObject must be non-null when the host is a FolderPagedView.
     */
    public final boolean shouldRefreshPreview(DragObject dragObject, Folder folder) {
        if (this.mPagedView instanceof FolderPagedView) {
            FolderPagedView folderPagedView = (FolderPagedView) this.mPagedView;
            ItemDragListener dragTarget = dragObject.getDragTarget();
            boolean dragOnCurrentFolder = (dragTarget == folderPagedView);
            Logger.d(TAG, "shouldRefreshPreview dragTarget:" + dragTarget + "," +
                    "folderPagedView:" + folderPagedView + "," +
                    "dragOnCurrentFolder:" + dragOnCurrentFolder);
            if (dragOnCurrentFolder && folder.isOpen()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the completion of a drop, as its log message says. A successful drop onto a target
     * other than the drag source removes the item from this folder's contents and may refresh the
     * folder. A drop outside any folder's pages hides an open folder's drag-out area. An
     * uncancelled drop within the same folder is reported only if the item's container or cell
     * differs from what onDragStart recorded; an item picked up at (1,0) and dropped back at (1,0)
     * sends nothing.
     */
    @Override
    public void onDragBegin(DragObject dragObject, boolean success) {
        super.onDragBegin(dragObject, success);
        if (dragObject != null) {
            ItemDragListener dragListener = dragObject.getDragTarget();
            DropTarget dropTarget = dragObject.getDropTarget();
            Logger.d(TAG, "onDropCompleted success:" + success + "," +
                    "dragTarget:" + dragListener + "," + "dropTarget:" + dropTarget);
            if (dragObject.getDropTarget() != dragObject.getDragTarget() && success) {
                // the item another target took leaves this folder, its row kept and its view taken off the pages
                getFolderInfo().removeItemFromContents(dragObject.getDragInfo(), false, true);
                refreshFolderIfNeeded();
            }

            Folder folder = getFolder3();
            if (!(dropTarget instanceof FolderPagedView)) {
                if (folder != null && folder.isOpen()) {
                    folder.toggleDragOutAreaVisibility(false, true, true, false, "folderDropCompleted");
                }
            }

            if (!dragObject.isCancelled() && (dragListener instanceof FolderPagedView) && (dropTarget instanceof FolderPagedView)) {
                FolderPagedView sourePagedView = (FolderPagedView) dragListener;
                FolderPagedView targetPagedView = (FolderPagedView) dropTarget;
                if (sourePagedView.getFolder() == targetPagedView.getFolder()) {
                    ItemInfo2 item = dragObject.getDragInfo();
                    if (item != null && (item.getContainer() != mDragContainerId || item.getCellX() != mDragCellX || item.getCellY() != mDragCellY)) {
                        final int type = VCodeDataReport.getAppType(item);

                        VCodeDataReport.getInstance(LauncherApplication.getContext()).reportEvent("097|21|3|3289", ReportParam.of("app_type", String.valueOf(type)));
                    }
                }
            }
        }
    }

    /**
     * Lays out viewList in rank order across the pages, reusing existing pages, creating more as
     * needed and removing unused ones. A rank with no view still takes a cell, so the grid keeps
     * gaps. Item positions are written back only when emptyCellDirectLayout is set.
     */
    @Override
    public void addViews(ArrayList<View> viewList, int maxRank, boolean emptyCellDirectLayout) {
        Folder folder = getFolder3();
        SliderIndicator indicator = null;
        if (folder != null) {
            indicator = folder.getIndicator();
        }
        if (indicator != null) {
            // Together the two tests mean maxRank > mCellsPerPage. With 16 cells per page, 16
            // ranks hide the indicator and 17 show it.
            if ((maxRank >= mCellsPerPage) && (maxRank != mCellsPerPage)) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }

        // Every page is emptied and kept in order, so the loop refills them starting from the
        // first.
        ArrayList<CellLayout> pages = new ArrayList<>();
        for (int j = 0; j < mPagedView.getChildCount(); j++) {
            CellLayout page = (CellLayout) mPagedView.getChildAt(j);
            page.removeAllViews();
            pages.add(page);
        }
        // Sets mItemCapacity to maxRank before the pages are filled.
        updateCellCount(maxRank);

        Iterator iterator = pages.iterator();
        int newRank = 0;
        int rank = 0;
        CellLayout pageCellLayout = null;
        // rank counts across all pages, while newRank restarts at 0 on each page. Example with 4
        // columns and 16 cells per page: rank 16 opens the second page at (0,0), and rank 17 goes
        // to (1,0).
        for (int count = 0; count < maxRank; ++count) {
            View itemView = null;
            if (viewList.size() > count) {
                itemView = viewList.get(count);
            }

            if (pageCellLayout == null || newRank >= mCellsPerPage) {
                if (iterator.hasNext()) {
                    pageCellLayout = (CellLayout) iterator.next();
                } else {
                    pageCellLayout = createNewScreen();
                }
                newRank = 0;
            }

            if (itemView != null) {
                int newX = newRank % mColumnCount;
                int newY = newRank / mColumnCount;
                ItemIcon itemIcon = (ItemIcon) itemView;
                ItemInfo2 itemInfo = itemIcon.getPresenter().getInfo();
                ItemLocation location = itemInfo.getLocation();
                ItemAttribute attribute = itemInfo.getAttribute();

                Logger.d(TAG, "arrangeChildren info title : " + itemInfo.getTitle());
                // Only an item whose cell or rank has changed gets clones, so unchanged items are
                // not rewritten.
                if (location.getCellX() != newX || location.getCellY() != newY || attribute.getRank() != rank) {
                    ItemLocation locationClone = location.clone();
                    locationClone.setCellX(newX);
                    locationClone.setCellY(newY);
                    ItemAttribute attributeClone = attribute.clone();
                    attributeClone.setRank(rank);
                    Logger.d(TAG, "arrangeChildren newX = " + newX + ",  newY = " + newY + ",  rank = " + rank + ",  saveChanges = " + emptyCellDirectLayout + ",  " +
                            "FodlerId = " + folder.getFolderInfo().getId() + "，" + " getScreenId = " + pageCellLayout.getScreenId());
                    if (emptyCellDirectLayout) {
                        locationClone.setScreenId(pageCellLayout.getScreenId());
                        locationClone.setContainer(folder.getFolderInfo().getId());
                        itemInfo.updateLocationAndAttribute(mContext, locationClone, attributeClone);
                    }
                }

                // Every view is added as a 1x1 cell.
                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(newX, newY, 1, 1);
                lp.setCellX(newX);
                lp.setCellY(newY);
                boolean value = true;
                pageCellLayout.addViewToCellLayout(itemView, -1, lp, value);

                if ((itemInfo.getPresenter() instanceof IconPresenter)) {
                    itemInfo.setIconUpdatePending(true);
                }
            }

            rank++;
            newRank++;
        }

        // Pages the iterator never reached received no ranks and are removed from the host.
        while (iterator.hasNext()) {
            CellLayout cl = (CellLayout) iterator.next();
            ((FolderPagedView) mPagedView).removeView(cl);
            Logger.d(TAG, "removeCellLayout:" + cl);
        }
    }

    /**
     * Stores the capacity and resets every page to the folder's column and row counts, starting
     * from the last page.
     */
    public void updateCellCount(int maxCount) {
        mItemCapacity = maxCount;
        for (int j = mPagedView.getChildCount() - 1; j >= 0; --j) {
            CellLayout cellLayout = getCellLayout(j);
            cellLayout.setGridSize(mColumnCount, mRowCount);
        }
    }

    @Override
    public void dispatchState(LayoutEvent event) {
        int childCount = mPagedView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View page = mPagedView.getChildAt(i);
            if (page instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) page;
                cellLayout.getPresenter().onLayoutEvent(event);
            }
        }
    }

    /**
     * Creates the view with no AppInfo and outside a collection, passing isFill as the autoPlace
     * flag.
     */
    @Override
    public View createPageView(ItemInfo2 item, boolean isFill) {
        return addPageItem(item, null, isFill, false);
    }

    /** The folder's own screen list already holds a screen with this id. */
    private boolean folderHasScreen(long screenId) {
        // A host that is not a FolderPagedView, or a folder without info or a screen list, reports
        // no match.
        if (!(mPagedView instanceof FolderPagedView)) {
            return false;
        }
        FolderInfo folderInfo = ((FolderPagedView) mPagedView).getFolderInfo();
        if (folderInfo == null || folderInfo.getCellInfos() == null) {
            return false;
        }
        VersionedList<ScreenInfo> screens = folderInfo.getCellInfos();
        for (int i = 0; i < screens.size(); i++) {
            ScreenInfo screen = screens.get(i);
            if (screen != null && screen.getScreenId() == screenId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a fresh screen id from the settings provider and adds a page with that id. The page's
     * ScreenInfo is appended to the folder's screen list and saved with add(mContext) only when no
     * screen with that id is listed yet, so the list never gets a second entry for the same
     * screen.
     */
    public CellLayout createNewScreen() {
        long newScreenId = SettingsProviderCall.callSettings(mContext.getContentResolver(), "generate_new_screen_id").getLong("value");
        CellLayout cellLayout = addScreenWithId(newScreenId);
        ScreenInfo screenInfo = cellLayout.getPresenter().screenInfo;
        if (screenInfo != null && !folderHasScreen(screenInfo.getScreenId())) {
            if (mPagedView instanceof FolderPagedView) {
                FolderInfo folderInfo = ((FolderPagedView) mPagedView).getFolderInfo();
                if (folderInfo != null) {
                    VersionedList<ScreenInfo> wr = folderInfo.getCellInfos();
                    wr.add(screenInfo);
                }
            }
            screenInfo.add(mContext);
        }
        return cellLayout;
    }

    @Override
    public void clearViews() {
        if (!mPendingEndActions.isEmpty()) {
            ArrayMap<View, Runnable> cache = new ArrayMap<View, Runnable>(mPendingEndActions);
            for (Map.Entry<View, Runnable> entry : cache.entrySet()) {
                entry.getKey().animate().cancel();
                entry.getValue().run();
            }
        }
    }
}
