/*
 * A horizontally paged view that holds an origin folder's pages, each an OriginFolderCellLayout.
 * The pages come from the DrawerPageView presenter, and item binding, space search, filtering,
 * fullness and desired size are delegated to it, so setPresenter must run before those calls. A
 * page move brackets performance requests: onPageBeginMoving requests default performance,
 * onSnapStart asks for a boost tied to the snap duration, and onPageEndMoving releases it.
 * onPageEndMoving then tells the listener, refreshes the folder's tip view and announces the new
 * page to TalkBack. After drags, settled scrolls and page changes, onPageScrollSettling marks on
 * each page's presenter whether it is the current one.
 */
package com.evmerel.launcher2.ui.originfolder;

import java.util.ArrayList;
import app.launcher.contract.DrawerPageView;
import app.launcher.contract.FolderContentView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.drag.GestureListener;
import app.drag.DragObject;
import app.drag.DragController;
import app.grid.ItemFilter;
import app.launcher.accessibility.TalkBackManager;
import app.perf.PerformanceManager;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import app.collection.VersionedList;
import app.workspace.AllAppsContainerPresenter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.ActivePointer;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import drawerview.DrawerViewUtils;

import launcher.appflag.AppActivateFlagManager;

import log2.Logger;

public class OriginFolderPagedView extends PagedView implements FolderContentView, GestureListener,
        DragController.DragListener {
    /**
     * Replaced only through setOriginFolderInfo, and it is the info that hasReachedPageLimit
     * measures.
     */
    public FolderInfo mInfo;
    /**
     * Must be set before a page move ends or a scroll start is judged, since refreshOriginFolder
     * and determineScrollingStart use it.
     */
    public OriginFolder mOriginFolder;
    public DrawerPageView mPresenter;
    public FolderPageListener mScrollListener;

    /**
     * onPageChanged fires once at the end of each page move. onScrollChanged3 fires from
     * computeScroll on every frame while a page moves, and by default does nothing.
     */
    public interface FolderPageListener {
        void onPageChanged();
        default void onScrollChanged3(int i) {}
    }

    public OriginFolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginFolderPagedView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initPagedView();
    }

    public final void initPagedView() {
        // Cycle scrolling is turned off as soon as the view is built.
        setCycleScrollEnable(false);
    }

    /**
     * Runs off the UI thread through AppExecutors. The boost key is the snap duration plus 100, so
     * a 300 ms snap asks for 400. Trace sections open and close only when Logger.isLoggable.
     */
    public final void tracePageScroll(final int i) {
        AppExecutors.execute ( new Runnable ( ) {

            @Override
            public void run() {
                if ( Logger.isLoggable ) {
                    Trace.traceBegin (8, "SF_Perf_OF_" + i );
                }
                PerformanceManager.getInstance().requireResetBoost(i + 100);
                if ( Logger.isLoggable ) {
                    Trace.traceEnd (8 );
                }
            }
        } );
    }

    @Override
    public void snapToPageImmediately(int i) {
        super.snapToPageImmediately(i);
    }

    @Override
    public void addContentView(View view) {
        // Despite its name, this removes the view from every page, walking from the last page down
        // to the first. removeFromAllPages and removeItemView both land here.
        for (int childCount = getChildCount() - 1; childCount >= 0; childCount--) {
            getCellLayout(childCount).removeView(view);
        }
    }

    public void removeFromAllPages(View view) {
        addContentView(view);
    }

    public void setOriginFolderInfo(FolderInfo folderInfo) {
        // Contents are reset only when a different FolderInfo instance arrives. Passing the same
        // instance again keeps its contents as they are.
        if (folderInfo != this.mInfo) {
            this.mInfo = folderInfo;
            folderInfo.resetContents();
        }
        filterItems(this.mInfo.getContents());
    }

    /**
     * Binds the folder's contents: an icon view is built for each item in rank order and the
     * views are laid out over the pages.
     */
    public void bindItems(FolderInfo folderInfo) {
        if (folderInfo == null || this.mPresenter == null) {
            return;
        }
        setOriginFolderInfo(folderInfo);
        // Items with null info, or with no view found by the presenter, are skipped. With 5 items
        // and one unresolved, addViews gets 4 views and the count 4.
        VersionedList<ItemInfo2> contents = filterItems(folderInfo.getContents());
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < contents.size(); i++) {
            ItemInfo2 info = contents.get(i);
            View view = info == null ? null : this.mPresenter.findView(info, false);
            if (view != null) {
                views.add(view);
            }
        }
        this.mPresenter.addViews(views, views.size(), false);
    }

    /**
     * Lays the pages out again after the folder's size or padding changed.
     */
    public void updateLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).requestLayout();
        }
        requestLayout();
    }

    /**
     * No page is moving.
     */
    public boolean isIdle() {
        return !isPageMoving();
    }

    public OriginFolderCellLayout getCellLayoutAt(int index) {
        return getCellLayout(index);
    }

    public void removeItemView(View view) {
        removeFromAllPages(view);
    }

    /**
     * The close animation starts: a page scroll still running is settled on its target page.
     */
    public void onCloseAnimStart() {
        if (isPageMoving()) {
            snapToPageImmediately(getNextPage());
        }
    }

    /**
     * The folder has closed: it opens on its first page next time.
     */
    public void onCloseAnimEnd() {
        if (getCurrentPage() != 0) {
            snapToPageImmediately(0);
        }
    }

    /**
     * A drag starts over the folder: a running page scroll is settled first, so drop cells are
     * measured on a resting page.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        if (isPageMoving()) {
            snapToPageImmediately(getNextPage());
        }
    }

    /**
     * The drag ended: the page presenters learn again which page is current.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        onPageScrollSettling();
    }

    /**
     * A settled scroll re-marks the current page.
     */
    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        onPageScrollSettling();
    }

    /**
     * As the drag scroller: the pages scroll only when there is more than one.
     */
    @Override
    public boolean canScroll(float x, float y) {
        return getChildCount() > 1;
    }

    @Override
    public void onScrollBy(float distanceX, float distanceY) {
        // Only the horizontal distance is used. The vertical one is dropped, so the pages move
        // sideways only.
        scrollBy((int) distanceX, 0);
    }

    @Override
    public void onTouchMove(MotionEvent event, float dx, float dy) {
        // Scrolls against the finger's delta: a move of dx 30 scrolls by -30.
        scrollBy((int) -dx, 0);
    }

    @Override
    public void onTouchFling(float velocityX, float velocityY, int dx, int dy) {
        // A negative velocity aims one page past the target page, and any other velocity aims one
        // page before it.
        flingToPage(velocityX < 0 ? getNextPage() + 1 : getNextPage() - 1, (int) velocityX);
    }

    public void scrollToNextPageIfNeeded() {
        // Animates only when scrollX is not already at the target page's left offset, so a resting
        // page is not scrolled again.
        if (getScrollX() != getPageLeftOffset(getNextPage())) {
            scrollToPageAnimated(getNextPage());
        }
    }

    /**
     * Builds the rect in window coordinates from the view's measured size. isPointInside tests
     * window-space points against this view's own rect.
     */
    public void getViewRectInWindow(View view, Rect rect) {
        int[] iArr = new int[2];
        view.getLocationInWindow(iArr);
        int i = iArr[0];
        int i2 = iArr[1];
        rect.set(i, i2, view.getMeasuredWidth() + i, view.getMeasuredHeight() + i2);
    }

    /**
     * The page marked current is the one at getNextPage, which during a scroll is its target page.
     * Children that are not OriginFolderCellLayout are left alone.
     */
    public void onPageScrollSettling() {
        int childCount = getChildCount();
        OriginFolderCellLayout currentFolderCellLayout = getCurrentFolderCellLayout();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof OriginFolderCellLayout) {
                OriginFolderCellLayout originFolderCellLayout = (OriginFolderCellLayout) childAt;
                if (originFolderCellLayout.equals(currentFolderCellLayout)) {
                    originFolderCellLayout.getPresenter().setIsCurrentPaged(true);
                } else {
                    originFolderCellLayout.getPresenter().setIsCurrentPaged(false);
                }
            }
        }
    }

    /**
     * Each page first updates its padding. Then every cell is read row by row, and each ItemIcon
     * found is asked to refresh its icon state.
     */
    public void reloadItemIcons() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            cellLayout.updatePadding();
            for (int i2 = 0; i2 < cellLayout.getCellCountY(); i2++) {
                for (int i3 = 0; i3 < cellLayout.getCellCountX(); i3++) {
                    View viewAt = cellLayout.getViewAt(i3, i2);
                    if (viewAt instanceof ItemIcon) {
                        ((ItemIcon) viewAt).refreshIconState();
                    }
                }
            }
        }
    }

    /**
     * Searches page by page, then row by row, then column by column, and returns the first match.
     * Views that are not ItemIcon are offered with null info, and empty cells are skipped. Returns
     * null when nothing matches.
     */
    public View findChildView(ItemFilter itemFilter) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            for (int i2 = 0; i2 < cellLayout.getCellCountY(); i2++) {
                for (int i3 = 0; i3 < cellLayout.getCellCountX(); i3++) {
                    View viewAt = cellLayout.getViewAt(i3, i2);
                    ItemInfo2 itemInfo2 = null;
                    if (viewAt instanceof ItemIcon) {
                        itemInfo2 = ((ItemIcon) viewAt).getPresenter().getInfo();
                    }
                    if (viewAt != null && itemFilter.matches(itemInfo2, viewAt)) {
                        return viewAt;
                    }
                }
            }
        }
        return null;
    }

    public boolean isPointInside(float f, float f2) {
        Rect rect = new Rect();
        getViewRectInWindow(this, rect);
        return rect.contains((int) f, (int) f2);
    }

    @Override
    public void onPageBeginMoving() {
        super.onPageBeginMoving();
        // Asks for default performance with value 30 on the executor, so the UI thread is not held
        // up.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                PerformanceManager.getInstance().requireDefaultPerf(30);
            }
        });
    }

    public void setScrollListener(FolderPageListener folderPageListener) {
        this.mScrollListener = folderPageListener;
    }

    @Override
    public void onSnapStart(int i) {
        Logger.d ( "Launcher.OriginFolderPagedView", "onPageBeginScrolling duration:" + i );
        tracePageScroll(i);
    }

    /**
     * Despite its name, this releases the PerformanceManager request on the executor. It is called
     * when a page move ends.
     */
    public final void notifyScrollStarted() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                PerformanceManager.getInstance().release();
            }
        });
    }

    @Override
    public void onPageEndMoving(int i, int i2) {
        // The order is: release performance, tell the listener, update the tip view, then
        // announce. The announcement shows the page number counted from one and the page count, so
        // i2 of 1 among 3 pages reads 2 and 3.
        super.onPageEndMoving(i, i2);
        notifyScrollStarted();
        FolderPageListener folderPageListener = this.mScrollListener;
        if (folderPageListener != null) {
            folderPageListener.onPageChanged();
        }
        refreshOriginFolder();
        String format = String.format(getResources().getString(2131887534), new Object[]{Integer.valueOf(i2 + 1), Integer.valueOf(getPageCount())});
        TalkBackManager instance = TalkBackManager.getInstance();
        instance.sendAnnouncement(format);
    }

    /**
     * Unlike reloadItemIcons, this updates padding and only turns the activate flag on for icons
     * that need it. It does not hide flags here.
     */
    public void updateIconStates() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            cellLayout.updatePadding();
            for (int i2 = 0; i2 < cellLayout.getCellCountY(); i2++) {
                for (int i3 = 0; i3 < cellLayout.getCellCountX(); i3++) {
                    // Cells holding any view type other than an ItemIcon are skipped.
                    View viewAt = cellLayout.getViewAt(i3, i2);
                    ItemIcon itemIcon = viewAt instanceof ItemIcon ? (ItemIcon) viewAt : null;
                    if (itemIcon != null && AppActivateFlagManager.getInstance().shouldShowActivateFlag(itemIcon.getPresenter().getInfo())) {
                        itemIcon.showActivateFlag();
                    }
                }
            }
        }
    }

    public void animateEdgeBounce(int i) {
        // Offset of 7% of the width, direction flipped for RTL layouts
        int width = (int) ((i == 0 ^ LauncherUtilities.isRtl() ? -0.07f : 0.07f) * ((float) getWidth()));
        // Target is the resting page's left offset plus the bounce offset. With width 1000, i 0, a
        // left-to-right layout and a page at rest, the offset is -70, so the view scrolls 70 px
        // over 500 ms with deceleration. A zero distance, such as width 0, starts no scroll.
        int pageLeftOffset = (getPageLeftOffset(getNextPage()) + width) - getScrollX();
        if (pageLeftOffset != 0) {
            this.scroller.setInterpolator(new DecelerateInterpolator());
            this.scroller.startScroll(getScrollX(), 0, pageLeftOffset, 0, 500);
            invalidate();
        }
    }

    public void scrollToPage(long j) {
        // The long is narrowed to int. If the target is already the page being moved to, no
        // animation starts.
        if (j != ((long) getNextPage())) {
            scrollToPageAnimated((int) j);
        }
    }

    public void clearScrollListener(Workspace.WorkspaceListener workspaceListener) {
        // The listener is cleared whatever workspace listener is passed in.
        this.mScrollListener = null;
    }

    public final void refreshOriginFolder() {
        this.mOriginFolder.updateTipViewOnPageScroll();
    }

    @Override
    public boolean isFull() {
        return this.mPresenter.isFull();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The listener gets scrollX on every frame only while a page is moving, not during settled
        // frames.
        if (this.mScrollListener != null && isPageMoving()) {
            this.mScrollListener.onScrollChanged3(getScrollX());
        }
    }

    @Override
    public int findSpace(int i, int i2, int[] iArr) {
        return this.mPresenter.findSpace(i, i2, iArr);
    }

    @Override
    public void determineScrollingStart(MotionEvent motionEvent, ActivePointer activePointer, float f) {
        // While the folder's animation runs, no scroll start is detected, so a swipe during that
        // animation does not move pages.
        if (DrawerViewUtils.isAnimationRunning(this.mOriginFolder)) {
            Logger.d ( "Launcher.OriginFolderPagedView", "determineScrollingStart mOriginFolder isAnimationRunning return" );
        } else {
            super.determineScrollingStart(motionEvent, activePointer, f);
        }
    }

    @Override
    public void applyOverscroll(float f) {
        applyOverscrollX(f);
    }

    @Override
    public OriginFolderCellLayout getCellLayout(int i) {
        return this.mPresenter.getCellLayout(i);
    }

    public void relayoutCellLayouts() {
        for (int i = 0; i < getChildCount(); i++) {
            getCellLayout(i).updatePadding();
        }
    }

    @Override
    public OriginFolderCellLayout getCurrentFolderCellLayout() {
        // Uses getNextPage, so during a scroll this returns the page being scrolled to.
        return getCellLayout(getNextPage());
    }

    @Override
    public int getDesiredHeight() {
        return this.mPresenter.getDesiredHeight();
    }

    @Override
    public int getDesiredWidth() {
        return this.mPresenter.getDesiredWidth();
    }

    /**
     * Returns null when there are no pages. Otherwise the last child index of the current page is
     * turned into a cell position: 7 children with 4 columns gives index 6, at column 2, row 1.
     * Without a positive column count, the last child in order is returned.
     */
    public View getLastItem() {
        if (getChildCount() < 1) {
            return null;
        }
        OriginFolderCellLayout currentFolderCellLayout = getCurrentFolderCellLayout();
        int childCount = currentFolderCellLayout.getChildCount() - 1;
        int countX = LauncherEnvironmentManager.getInstance().getFolderCellCountX();
        if (countX > 0) {
            return currentFolderCellLayout.getViewAt(childCount % countX, childCount / countX);
        }
        return currentFolderCellLayout.getChildAt(childCount);
    }

    public OriginFolder getOriginFolder() {
        return this.mOriginFolder;
    }

    public FolderInfo getOriginFolderInfo() {
        return this.mInfo;
    }

    @Override
    public void scrollToPageAnimated(int i) {
        super.scrollToPageAnimated(i);
    }

    @Override
    public void onChildViewRemoved(View view, View view2) {
        super.onChildViewRemoved(view, view2);
        // A removed page is released as a CellLayout once the base class has handled the removal.
        CellLayout cellLayout = (CellLayout) view2;
        if (cellLayout != null) {
            cellLayout.release();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // In drawer mode with all apps shown, this view never intercepts, so touches stay with its
        // children.
        if (Launcher.getInstance() != null) {
            boolean isDrawerMode = LauncherEnvironmentManager.getInstance().isDrawerMode();
            boolean isDrawerOpened = Launcher.getInstance().isAllAppsVisible();
            if (isDrawerMode && isDrawerOpened) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public boolean hasReachedPageLimit() {
        FolderInfo info = getOriginFolderInfo();
        // Null info counts as not at the limit. Otherwise the limit is reached at 288 items or
        // more.
        return info != null && info.getContents().size() >= 288;
    }

    @Override
    public VersionedList<ItemInfo2> filterItems(VersionedList<ItemInfo2> versionedList) {
        return this.mPresenter.filterItems(versionedList);
    }

    @Override
    public void setCurrentPage(int i) {
        // After the base class moves the page, the presenters learn which page is now current.
        super.setCurrentPage(i);
        onPageScrollSettling();
    }

    public void setOriginFolder(OriginFolder originFolder) {
        this.mOriginFolder = originFolder;
    }

    @Override
    public DrawerPageView getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(DrawerPageView presenter) {
        this.mPresenter = presenter;
    }
}
