/*
 * The paged container of a folder: a Workspace whose pages are CellLayouts sized to the folder's
 * grid. Page lookup, space search, fullness and desired size are delegated to the presenter set
 * through setPresenter(). bindFolderInfo() hands the folder's screens to the presenter, then
 * places its items through bindItems(), and finally marks the view loaded. The view also scans its
 * pages to remove, find or refresh item views, adds folder bookkeeping to accepted drops, and
 * tells the owning Folder when a page change ends. setPresenter() and setFolder() must run before
 * the methods that read presenter2 or folder.
 */
package com.evmerel.launcher2.ui.folder;

import app.drag.DragObject;
import app.grid.ItemFilter;
import app.launcher.contract.DrawerPageBase;
import app.workspace.FolderPagedViewPresenter;
import app.launcher.contract.LauncherCallbacks;
import app.launcher.contract.WorkspaceHost2;
import app.collection.VersionedList;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.Comparator;

import launcher.appflag.AppActivateFlagManager;

import app.util3.LauncherUtilities;

import log2.Logger;

/**
 *  文件夹：内部的多页面容器
 */
public class FolderPagedView extends Workspace implements WorkspaceHost2{

    private static final String TAG = "Launcher.FolderPagedView";

    /**
     * This is set only in setPresenter(). Until then getCellLayout() returns null and the other
     * delegating methods have no presenter to call.
     */
    public DrawerPageBase presenter2;

    /**
     * The folder currently bound. bindFolderInfo() replaces it, and resets the new folder's
     * contents, only when a different object is passed in.
     */
    public FolderInfo folderInfo;

    public Folder folder;

    /**
     * Orders items by page index, then row, then column, returning the difference of the first
     * values that differ. Example: two items on the same page and row, in columns 3 and 1, give 3
     * - 1 = 2, so the item in column 1 sorts first.
     */
    public static final Comparator<ItemInfo2> ITEM_COMPARATOR = new Comparator<ItemInfo2>() {
        @Override
        public int compare(ItemInfo2 left, ItemInfo2 right) {
            int leftSequence;
            int rightSequence;

            if (left.getScreenIndex() != right.getScreenIndex()) {
                leftSequence = left.getScreenIndex();
                rightSequence = right.getScreenIndex();
            } else if (left.getLocation().getCellY() != right.getLocation().getCellY()) {
                leftSequence = left.getLocation().getCellY();
                rightSequence = right.getLocation().getCellY();
            } else {
                leftSequence = left.getLocation().getCellX();
                rightSequence = right.getLocation().getCellX();
            }
            return leftSequence - rightSequence;
            
        }
    };
    
    public FolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after the Workspace constructor has finished.
        initPagedView();
    }
    
    public final void initPagedView() {
        //文件夹中不支持循环页面
        setCycleScrollEnable(false);
    }

    @Override
    public boolean isFull() {
        return presenter2.isFull();
    }

    @Override
    public void setPresenter(LauncherCallbacks callbacks) {
        // The cast throws ClassCastException unless the callbacks object is a DrawerPageBase.
        this.presenter2 = (DrawerPageBase) callbacks;
        // The workspace's own drag and state calls (accept, onItemAdded, canAccept ...) read its presenter field.
        super.setPresenter(callbacks);
        // A folder rebound after a folder-mode switch gets a new presenter: its pages take the new grid.
        for (int i = 0; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).setGridSize(getPresenter().mColumnCount, getPresenter().mRowCount);
        }
    }

    @Override
    public FolderPagedViewPresenter getPresenter() {
        // FolderPagedViewPresenter is the only DrawerPageBase, so the cast always holds.
        return (FolderPagedViewPresenter) presenter2;
    }

    /** A folder page takes the folder's grid (the folder settings' 3x3 or 4x4), not the desktop's. */
    @Override
    public CellLayout createScreen(long screenId) {
        CellLayout page = super.createScreen(screenId);
        page.setGridSize(getPresenter().mColumnCount, getPresenter().mRowCount);
        return page;
    }

    /** Adds the trailing empty page (EXTRA_EMPTY_SCREEN_ID) a drag can drop on; kept if present. */
    public CellLayout addEmptyScreen() {
        return addScreen(EXTRA_EMPTY_SCREEN_ID, -1);
    }

    /** Removes the trailing empty page, if the folder has one. */
    public void removeEmptyScreen() {
        CellLayout empty = getScreenLayout(EXTRA_EMPTY_SCREEN_ID);
        if (empty != null) {
            removeScreen(empty);
        }
    }

    /** The last page that is not the trailing empty page, or null. */
    public CellLayout getLastScreenExcludeEmpty() {
        // Walks the children from last to first, skipping any child that is not a CellLayout as
        // well as the trailing empty page.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof CellLayout && ((CellLayout) child).getScreenId() != EXTRA_EMPTY_SCREEN_ID) {
                return (CellLayout) child;
            }
        }
        return null;
    }

    /** Gives every page its index as its rank, so ranks follow the page order. */
    public void refreshScreenRanks() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // i counts every child, so a non-CellLayout child still uses up an index. Example:
            // with pages at children 0 and 1, their ranks are 0 and 1.
            if (child instanceof CellLayout) {
                ((CellLayout) child).setScreenRank(i);
            }
        }
    }

    /**
     * Starts the dynamic icons (clock, calendar, week) on the folder's pages. With force every
     * dynamic icon updates; otherwise only the ones that may refresh now.
     */
    public void startDynamicAnim(boolean force) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // Pages without a shortcut-and-widget container are skipped.
            if (!(page instanceof CellLayout) || ((CellLayout) page).getShortcutAndWidgetContainer() == null) {
                continue;
            }
            ViewGroup container = ((CellLayout) page).getShortcutAndWidgetContainer();
            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child instanceof ItemIcon) {
                    ItemIcon icon = (ItemIcon) child;
                    if (icon.isDynamicIcon() && (force || icon.canRefreshDynamic())) {
                        icon.postDynamicUpdate(0L);
                    }
                }
            }
        }
    }

    /** Removes from the folder's pages every view that shows info. */
    public void removeItemInfo(ItemInfo2 info) {
        // A null info is ignored.
        if (info == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (!(page instanceof CellLayout) || ((CellLayout) page).getShortcutAndWidgetContainer() == null) {
                continue;
            }
            ViewGroup container = ((CellLayout) page).getShortcutAndWidgetContainer();
            // The loop runs from the last child to the first, so a removal does not shift the
            // children still to be visited. Matching uses identity (==) on the tag or on the
            // icon's info, not equals().
            for (int j = container.getChildCount() - 1; j >= 0; j--) {
                View child = container.getChildAt(j);
                boolean shows = child.getTag() == info
                        || (child instanceof ItemIcon && ((ItemIcon) child).getInfo() == info);
                if (shows) {
                    container.removeView(child);
                }
            }
        }
    }

    /** Lays the pages out again after the folder's size or padding changed. */
    public void updateLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each page is asked for a new layout as well as this view, so the pages re-measure
            // with the new size.
            getChildAt(i).requestLayout();
        }
        requestLayout();
    }

    @Override
    public boolean isPointInside(float motionX, float motionY) {
        // Check if the point lies inside this view's bounds in the window
        Rect tempRect = new Rect();
        // The rect uses the measured size, so the point must be in window coordinates and the test
        // reflects the last measure pass.
        getViewRectInWindow(this, tempRect);
        return tempRect.contains((int) motionX, (int) motionY);
    }

    /**
     * Nothing happens after a drop here; folder contents are updated in acceptDrop() instead.
     */
    @Override
    public void onDropFinished(DragObject dragObject, boolean success) {
    }

    @Override
    public boolean interceptOverScroll(boolean isOverScroll) {
        return false;
    }

    @Override
    public boolean interceptWorkspaceTouchEvent(MotionEvent ev) {
        // The touch position is reset for each event passed here, and the workspace-level
        // interception is never taken.
        resetTouchPosition(ev);
        return false;
    }

    @Override
    public void bindInfos(VersionedList<ScreenInfo> infos) {
        // The presenter receives the screen list through loadItems(); this view keeps no copy of
        // it.
        getPresenter().loadItems(infos);
    }

    @Override
    public void updateWallpaperOffset() {
    }

    @Override
    public void applyOverscroll(float v) {
        // Only horizontal overscroll is applied.
        applyOverscrollX(v);
    }

    @Override
    public boolean handleDispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean handleBackTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isFull2() {
        // 最后一屏的screenId为-201时，视为未满
        CellLayout no4ThScreen = getLastScreen();
        boolean isMax4thScreenId = no4ThScreen != null && no4ThScreen.getScreenId() == -201L;
        if (isMax4thScreenId) {
            return false;
        }
        int mapOccupiedRowCount = getChildCount();
        int allowOccupiedRowCount = LauncherEnvironmentManager.getInstance().getMaxFolderPageCount(true);
        // The count compared is of child pages, not items. Example: with a maximum of 3 pages, 3
        // children make the folder full and 2 do not.
        return mapOccupiedRowCount < allowOccupiedRowCount ? false : true;
    }

    // 重写的宿主为文件夹的方法；
    @Override
    public void snapToPageImmediately(int whichPage) {
        super.snapToPageImmediately(whichPage);
    }

    @Override
    public WorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        // This requires setFolder() to have run, since the indicator belongs to the owning Folder.
        return folder.getWorkspaceIndicatorContainer();
    }

    @Override
    public boolean isTouchOnCurrentItem(float x, float y) {
        // The page used is the one returned by getNextPage(). If there is no page at that index,
        // the touch counts as not on an item.
        CellLayout tCellLayout = getCurrentFolderCellLayout();
        if (tCellLayout == null) {
            return false;
        }
        return tCellLayout.isTouchOnItem(x, y);
    }

    public void removeItemView(View view) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // Every page, from last to first, is asked to remove the view, so it is removed
            // wherever it sits.
            getCellLayout(i).removeView(view);
        }
    }

    public void removeFromAllPages(View view) {
        removeItemView(view);
    }

    public CellLayout getCurrentFolderCellLayout() {
        return getCellLayout(getNextPage());
    }

    @Override
    public void bindItems(VersionedList<ItemInfo2> items, boolean isUpdateAdd, boolean isUpdateRemove) {
        if (items == null || getPresenter() == null) {
            return;
        }
        // Every item whose view is not on a page yet is placed at its rank, in place of the view a
        // reload left for it. After a removal the remaining views are placed again, so the ranks
        // close up.
        for (ItemInfo2 info : items.getItems()) {
            if (info == null) {
                continue;
            }
            View shown = info.getItemIcon();
            if (shown != null && shown.getParent() != null && !isUpdateRemove) {
                continue;
            }
            // Any existing view for this info is removed first, so placing the item again does not
            // leave a second view for it on another page.
            removeItemInfo(info);
            getPresenter().addPageItem(info, null, isUpdateAdd, false);
        }
    }

    @Override
    public void scrollToPageAnimated(int toPage) {
        super.scrollToPageAnimated(toPage);
    }

    @Override
    public CellLayout getCellLayout(int index) {
        // Pages come from the presenter, so this returns null until setPresenter() has run,
        // whatever the child count.
        return presenter2 != null ? presenter2.getCellLayout(index) : null;
    }

    public void bindFolderInfo(FolderInfo info) {
        if (info != folderInfo) {
            folderInfo = info;
            // Resetting happens only when switching to another FolderInfo; binding the same object
            // again reuses its current contents.
            info.resetContents();
        }
        VersionedList<ScreenInfo> cellInfos = info.getCellInfos();
        // Screens are bound before items, so the presenter has its pages before bindItems() places
        // each item.
        bindInfos(cellInfos);
        VersionedList<ItemInfo2> contents = folderInfo.getContents();

        // The folder and its item titles are logged only when logging is enabled, so the strings
        // are not built otherwise.
        if (Logger.isLoggable) {
            Logger.debug(TAG, "bindScreens:screen:bindData:folderScreen:" + info.getScreenId() + ":name:" + info.getTitle() + ":" + cellInfos.size() + ":" + contents.size() + ":" + this);
            for (int tIndex = 0; tIndex < contents.size(); ++tIndex) {
                ItemInfo2 itemInfo = contents.get(tIndex);
                if (itemInfo instanceof ComponentGroupInfo) {
                    Logger.error(TAG, "bindScreens:screen:bindData:folderAppInfos:Comment:" + ((ComponentGroupInfo) itemInfo).getChildren().size());
                }
                Logger.error(TAG, "bindScreens:screen:bindData:folderAppInfos:" + itemInfo.getTitle());
            }
        }
        bindItems(contents, false, false);
        // Once bound, items added later take a free cell of the last page, or a new page.
        setLoadedState(true);
        
    }

    @Override
    public int findSpace(int itemWidth, int itemHeight, int[] outCoords) {
        return presenter2.findSpace(itemWidth, itemHeight, outCoords);
    }

    @Override
    public void onPageBeginMoving() {
        super.onPageBeginMoving();
    }

    @Override
    public void onPageEnd(int oldCurPage, int curPage) {
        super.onPageEnd(oldCurPage, curPage);
        // Each completed page change is reported to the Folder, which updates its tip view.
        notifyFolderChanged();
    }

    public void snapToCurrentPage() {
        // The scroll starts only when the position is not already at the target page's left edge,
        // so a settled pager does not animate.
        if (getScrollX() != getPageLeftOffset(getNextPage())) {
            this.scrollToPageAnimated(getNextPage());
        }

    }

    /**
     * 将视图的位置转换到窗口；
     */
    public void getViewRectInWindow(View view, Rect rect) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        // The rect is in window coordinates and uses the measured width and height, not the
        // laid-out bounds.
        rect.set(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void refreshIcons() {
        for (int cellLayoutIndex = 0; cellLayoutIndex < getChildCount(); cellLayoutIndex++) {
            CellLayout cellLayout = getCellLayout(cellLayoutIndex);
            // Each page's padding is refreshed before its cells are scanned row by row.
            cellLayout.updatePadding();
            for (int cellYIndex = 0; cellYIndex < cellLayout.getCellCountY(); cellYIndex++) {
                for (int cellXIndex = 0; cellXIndex < cellLayout.getCellCountX(); cellXIndex++) {
                    View tOccupiedView = cellLayout.getViewAt(cellXIndex, cellYIndex);
                    if (tOccupiedView instanceof ItemIcon) {
                        ((ItemIcon) tOccupiedView).refreshIconState();
                    }
                }
            }
        }
    }

    /**
     * Searches pages in order, rows top to bottom and columns left to right, and returns the first
     * view the filter accepts, or null. Empty cells are skipped, and views of other types reach
     * the filter with a null info.
     */
    public View findView(ItemFilter tFilter) {
        for (int cellLayoutIndex = 0; cellLayoutIndex < getChildCount(); cellLayoutIndex++) {
            CellLayout tCellLayout = getCellLayout(cellLayoutIndex);
            for (int cellYIndex = 0; cellYIndex < tCellLayout.getCellCountY(); cellYIndex++) {
                for (int cellXIndex = 0; cellXIndex < tCellLayout.getCellCountX(); cellXIndex++) {
                    View tOccupiedView = tCellLayout.getViewAt(cellXIndex, cellYIndex);
                    ItemInfo2 tCellInfo = null;
                    if (tOccupiedView instanceof ItemIcon) {
                        tCellInfo = ((ItemIcon) tOccupiedView).getPresenter().getInfo();

                    } else if (tOccupiedView instanceof LauncherAppWidgetHostView) {
                        tCellInfo = ((LauncherAppWidgetHostView) tOccupiedView).getPresenter().getInfo();

                    } else if (tOccupiedView instanceof LauncherActivityViewContainer) {
                        tCellInfo = ((LauncherActivityViewContainer) tOccupiedView).getPresenter().getInfo();
                    }
                    if (tOccupiedView != null && tFilter.matches(tCellInfo, tOccupiedView)) {
                        return tOccupiedView;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public boolean acceptDrop(View dragView, long screen, long first, int second, int third, int spanX,
                              int spanY, boolean flag) {
        // Workspace handles the drop itself. Only when it accepts the drop is the dragged item's
        // info added to the bound folder's contents; other view types, or no bound folder, leave
        // the contents unchanged.
        boolean isBoolean = super.acceptDrop(dragView, screen, first, second, third, spanX, spanY, flag);
        if (isBoolean) {
            FolderInfo folderInfo = getFolderInfo();
            if (folderInfo != null) {
                ItemInfo2 itemInfo = null;
                if (dragView instanceof ItemIcon) {
                    itemInfo = ((ItemIcon) dragView).getPresenter().getInfo();

                } else if (dragView instanceof LauncherAppWidgetHostView) {
                    itemInfo = ((LauncherAppWidgetHostView) dragView).getPresenter().getInfo();

                } else if (dragView instanceof LauncherActivityViewContainer) {
                    itemInfo = ((LauncherActivityViewContainer) dragView).getInfo();
                }
                if (itemInfo != null) {
                    folderInfo.addItemToContents(itemInfo);
                }
            }
        }
        return isBoolean;
    }

    public boolean containsInfo(ItemInfo2 itemInfo) {
        // Returns false when no folder is bound; otherwise it returns the result of
        // removeItemSimple() on the folder info as is.
        return getFolderInfo() != null && getFolderInfo().removeItemSimple(itemInfo);
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public Folder getFolder() {
        return folder;
    }

    public void resetIcons() {
        for (int cellLayoutIndex = 0; cellLayoutIndex < getChildCount(); cellLayoutIndex++) {
            CellLayout cellLayout = getCellLayout(cellLayoutIndex);
            // This is the same page-by-page scan as refreshIcons(), but it resets badge state
            // instead.
            cellLayout.updatePadding();
            for (int cellYIndex = 0; cellYIndex < cellLayout.getCellCountY(); cellYIndex++) {
                for (int cellXIndex = 0; cellXIndex < cellLayout.getCellCountX(); cellXIndex++) {
                    View child = cellLayout.getViewAt(cellXIndex, cellYIndex);
                    if (child instanceof ItemIcon) {
                        ((ItemIcon) child).resetBadgeState();
                    }
                }
            }
        }
    }

    public void refreshSelectedIcons() {
        for (int cellLayoutIndex = 0; cellLayoutIndex < getChildCount(); cellLayoutIndex++) {
            CellLayout cellLayout = getCellLayout(cellLayoutIndex);
            cellLayout.updatePadding();
            for (int cellYIndex = 0; cellYIndex < cellLayout.getCellCountY(); cellYIndex++) {
                for (int cellXIndex = 0; cellXIndex < cellLayout.getCellCountX(); cellXIndex++) {
                    View child = cellLayout.getViewAt(cellXIndex, cellYIndex);
                    if (child instanceof ItemIcon) {
                        ItemIcon tItemIcon = (ItemIcon) child;
                        ItemInfo2 item = tItemIcon.getPresenter().getInfo();
                        // Icons whose item is activatable get the flag shown; nothing here hides
                        // the flag on the others.
                        boolean activatable = AppActivateFlagManager.getInstance().isActivatable(item);
                        if (activatable) {
                            tItemIcon.showActivateFlag();
                        }
                    }
                }
            }
        }

    }

    public View getLastItem() {
        if (getChildCount() < 1) {
            return null;
        }
        CellLayout tCellLayout = getCurrentFolderCellLayout();
        // The index of the last child on the current page is mapped to a cell using
        // PREVIEW_COUNT_X columns. Example: with 3 columns and 5 children, index 4 gives row 4 / 3
        // = 1 and column 4 % 3 = 1, so the view at cell (1, 1) is returned. With a non-positive
        // column count, the child at that index is returned instead.
        int childCount = tCellLayout.getChildCount() - 1;
        if (FolderIcon.PREVIEW_COUNT_X > 0) {
            int countY = childCount / FolderIcon.PREVIEW_COUNT_X;
            int countX = childCount % FolderIcon.PREVIEW_COUNT_X;
            return tCellLayout.getViewAt(countX, countY);
        }
        return tCellLayout.getChildAt(childCount);
    }

    @Override
    public int getDesiredWidth() {
        return presenter2.getDesiredWidth();
    }

    @Override
    public int getDesiredHeight() {
        return presenter2.getDesiredHeight();
    }

    public void animateSlide(int distanceToScroll) {
        // The slide is 7% of the width. Its sign is negative when exactly one of "distance is 0"
        // and RTL holds. Example: with width 1000 in LTR, distance 0 gives -70 and a non-zero
        // distance gives +70; RTL swaps the two.
        int screenOff = (int) (((distanceToScroll == 0) ^ LauncherUtilities.isRtl()
                ? -0.07f
                : 0.07f) * getWidth());
        // This is the distance from the current scroll to the target page shifted by that offset,
        // and nothing starts if it is 0. Example: page offset 2000, scrollX 2000 and -70 give a 70
        // px scroll to the left over 500 ms, slowing down as it ends.
        int folderPageLeftOffset = getPageLeftOffset(getNextPage()) + screenOff - getScrollX();
        if (folderPageLeftOffset != 0) {
            scroller.setInterpolator(new DecelerateInterpolator());
            scroller.startScroll(getScrollX(), 0, folderPageLeftOffset, 0, 500);
            invalidate();
        }
    }

    public final void notifyFolderChanged() {
        // This requires setFolder() to have run.
        folder.updateTipViewOnPageScroll();
    }

}
