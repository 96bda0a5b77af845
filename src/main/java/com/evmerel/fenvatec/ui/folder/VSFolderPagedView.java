/*
 * Shows a folder's items as horizontally paged grids, built on the workspace pager. bindFolderInfo
 * pulls pages and items from FolderInfo and passes them through bindPages and bindItems to the
 * presenter, which also supplies the page views and the desired size. setPresenter and setFolder
 * must run before binding, page lookup or snapping, because presenter2 and folder are used without
 * null checks. Cycle scrolling is turned off, several touch and scroll hooks return false, and
 * each snap calls back into the folder. The page-walking helpers visit every cell of every page,
 * reapply padding and then act on each icon.
 */
package com.evmerel.fenvatec.ui.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.data.list.DataList;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.PageInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.VSWorkspaceIndicatorContainer;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.theme.HomeIconTheme;
import com.evmerel.fenvatec.ui.contract.BasePresenterContract;
import com.evmerel.fenvatec.ui.contract.PagedPresenterContract;
import com.evmerel.fenvatec.ui.matcher.ChildMatcher;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import java.util.Comparator;

public class VSFolderPagedView extends FenvaTecWorkspace implements PagedPresenterContract.Listener {

    /**
     * Sorts by screen index, then by row, then by column. For example, two items on screen 0 at
     * cells (2,1) and (0,1) share screen and row, so diff = 2 - 0 = 2 and the first one sorts
     * after the second.
     */
    public static final Comparator<ItemInfo> ITEM_ORDER_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo o1, ItemInfo o2) {
            return compareItems(o1, o2);
        }

        private int compareItems(ItemInfo o1, ItemInfo o2) {
            int diff = 0;
            if (o1.getScreenInfo().getIndex() != o2.getScreenInfo().getIndex()) {
                diff = o1.getScreenInfo().getIndex() - o2.getScreenInfo().getIndex();
            } else {
                if (o1.getCellInfo().getCellY() != o2.getCellInfo().getCellY()) {
                    diff = o1.getCellInfo().getCellY() - o2.getCellInfo().getCellY();
                } else {
                    diff = o1.getCellInfo().getCellX() - o2.getCellInfo().getCellX();
                }
            }
            return diff;
        }
    };

    public VSFolderPagedView(Context context) {
        this(context, null);
    }

    public VSFolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFolderPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With cycling off, swiping past the last page does not wrap around to the first.
        disableCycleScroll();
    }

    /**
     * The folder that owns this view, set by setFolder. It receives the snap callback and supplies
     * the indicator container.
     */
    private VSFolder folder;
    /**
     * Set by setPresenter. Page lookup, binding, state checks, line sizes and desired size are all
     * delegated to it.
     */
    private PagedPresenterContract.Presenter presenter2;
    // 文件夹数据
    private FolderInfo folderInfo;

    private void disableCycleScroll(){
        setCycleScrollEnable(false);
    }

    /**
     * Called after every snap so the folder can react to the newly settled page.
     */
    private void clearFolder() {
        folder.onPageSnapped();
    }

    @Override
    public boolean isStateValid() {
        return  presenter2.isStateValid();
    }

    @Override
    public int calculateLineSize(int page, int size, int[] lineSize) {
        return  presenter2.calculateLineSize(page, size, lineSize);
    }

    /**
     * Scans pages in order, then rows from top to bottom, then columns from left to right, and
     * returns the first child the matcher accepts, or null. Views of other types are still passed
     * to the matcher, with a null info.
     */
    public View findMatchingChild(ChildMatcher childMatcher) {
        int pageCount = getChildCount();
        for (int i= 0 ; i < pageCount ; i++) {
            VSCellLayout cellLayout = getPageAt(i);
            int cellXCount = cellLayout.getCellCountX();
            int cellYCount = cellLayout.getCellCountY();
            for (int y = 0; y < cellYCount; ++y) {
                for (int x = 0; x < cellXCount; ++x) {
                    View child = cellLayout.getViewAtCell(x, y);
                    if (child != null) {
                        ItemInfo info = null;
                        if (child instanceof VSItemIcon) {
                            info = ((VSItemIcon) child).getPresenter().getInfo();
                        } else if (child instanceof VSLauncherAppWidgetHostView) {
                            info = ((VSLauncherAppWidgetHostView) child).getPresenter().getInfo();
                        } else if (child instanceof VSLauncherActivityViewContainer) {
                            info = ((VSLauncherActivityViewContainer) child).getPresenter().getInfo();
                        }
                        if (child != null && childMatcher.matches(info, child)) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public VSCellLayout getPageAt(int screen) {
        return presenter2.getPageAt(screen);
    }

    @Override
    protected void setOverscrollAmount(float amount) {
            applyOverscroll(amount);
    }

    /**
     * Fills r with window coordinates and the measured size, so the result reflects the last
     * measure pass.
     */
    public void getViewRectInWindow(View v, Rect r) {
        int[] loc2d = new int[2];
        v.getLocationInWindow(loc2d);
        int x= loc2d[0];
        int y= loc2d[1];
        r.set(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
    }

    @Override
    public void bindPages(DataList<PageInfo> pageInfos) {
        presenter2.bindPages(pageInfos);;
    }

    @Override
    public void bindItems(DataList<ItemInfo> items, boolean addItemAsync, boolean isShortcutDrag) {
        presenter2.bindItems(items, addItemAsync,isShortcutDrag);
    }

    /**
     * prepareData runs only when a different FolderInfo instance is bound. Rebinding the same
     * instance skips it, but its pages and then its items are still bound again.
     */
    public void bindFolderInfo(FolderInfo folderInfo) {
        if (folderInfo != this.folderInfo) {
            this.folderInfo = folderInfo;
            folderInfo.prepareData();
        }
        DataList<PageInfo> pageInfos = folderInfo.getPageInfos();
        bindPages(pageInfos);
        DataList<ItemInfo>  folderAppInfos = this.folderInfo.getItems();
        // The logging below runs only when debug logging is on. It prints counts, comment counts
        // for component items and a log string for each item.
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("BackLauncher.FolderPagedView", "bindScreens:screen:bindData:"
                    + "folderScreen:" + folderInfo.getScreen() + ":name:"
                    + folderInfo.getName() + ":" + pageInfos.size() + ":"
                    + folderAppInfos.size() + ":" + this);
            for (int i = 0; i < folderAppInfos.size(); i++) {
                ItemInfo itemInfo = folderAppInfos.get(i);
                if (itemInfo instanceof ComponentInfo) {
                    ComponentInfo info = (ComponentInfo) itemInfo;
                    LogUtils2.Logger.detail("BackLauncher.FolderPagedView", "bindScreens:screen:bindData:"
                            + "folderAppInfos:Comment:" + info.getComments().size());
                }
                LogUtils2.Logger.detail("BackLauncher.FolderPagedView", "bindScreens:screen:bindData:"
                        + "folderAppInfos:" + itemInfo.toLogString());
            }
        }
        // Items are added synchronously and are not treated as a shortcut drag.
        bindItems(folderAppInfos, false,false);
    }

    @Override
    public boolean addItemToScreen(View child, long itemId, long screenId,
                           int modifyX, int modifyY, int cellx,
                           int celly, boolean insert) {
        // Only when the base class places the view does the item's info go into the folder data as
        // well. Activity containers supply it through getItemInfo instead of their presenter.
        boolean flag = super.addItemToScreen(child, itemId, screenId, modifyX, modifyY, cellx, celly, insert);
        if (flag) {
            FolderInfo folderInfo = getFolderInfo();
            if (folderInfo != null) {
                ItemInfo info = null;
                if (child instanceof VSItemIcon) {
                    info = ((VSItemIcon) child).getPresenter().getInfo();
                } else if (child instanceof VSLauncherAppWidgetHostView) {
                    info = ((VSLauncherAppWidgetHostView) child).getPresenter().getInfo();
                } else if (child instanceof VSLauncherActivityViewContainer) {
                    info = ((VSLauncherActivityViewContainer) child).getItemInfo();
                }
                if (info != null) {
                    folderInfo.addItem(info);
                }
            }
        }
        return flag;
    }

    /**
     * Returns false when no folder is bound.
     */
    public boolean containsItem(ItemInfo item) {
        boolean containsItem = false;
        if (getFolderInfo() != null) {
            containsItem = getFolderInfo().contains(item);
        }
        return containsItem;
    }

    /**
     * Returns false when the last screen has id -201. Otherwise it returns true when the page
     * count reaches the environment's limit; for example, 3 pages with a limit of 2 gives true,
     * and 1 page gives false.
     */
    public boolean refreshAllAppsController() {
        VSCellLayout child = getLastScreen();
        if ((child != null && child.getScreenId() == -201l)) {
            return false;
        }
        FenvaTecLauncherEnvironmentManager mLauncherEnvironmentManager = FenvaTecLauncherEnvironmentManager
                .getInstance();

        final int pageCount = this.getChildCount();
        int pageCountMin = mLauncherEnvironmentManager.getPageCountLimit(true);
        boolean flag = true;
        flag =  pageCount >= pageCountMin;
        return  flag;
    }

    public void disableChildDrawingCache() {
        // If the scroll offset is not at the target page's offset, for example in the middle of a
        // swipe, this jumps straight to that page.
        if (getScrollX() != getScrollXForPage(getNextPage())) {
            scrollToPageDelegate(getNextPage());
        }
    }

    /**
     * Reapplies padding on each page, then hides the unpicked and selected badges on each icon in
     * the grid.
     */
    public void cancelPageAnimator() {
        final int page_count = getChildCount();

        for (int i = 0; i < page_count; ++i) {
            final VSCellLayout cellPage = getPageAt(i);
            cellPage.applyPaddingAndBackground();
            int i_count_x = cellPage.getCellCountX();
            int i_count_y = cellPage.getCellCountY();
            for (int j = 0; j < i_count_y; ++j) {
                for (int k = 0; k < i_count_x; ++k) {
                    final View child = cellPage.getViewAtCell(k, j);
                    if (child instanceof VSItemIcon) {
                        final VSItemIcon vsItemIcon = (VSItemIcon) child;
                        vsItemIcon.hideUnPickedAndSelectedBadges();
                    }
                }
            }
        }
    }

    /**
     * Same walk as cancelPageAnimator, but each icon is refreshed instead.
     */
    public void setupLayoutTransition() {
        final int page_count = getChildCount();

        for (int i = 0; i < page_count; ++i) {
            final VSCellLayout cellPage = getPageAt(i);
            cellPage.applyPaddingAndBackground();
            int i_count_x = cellPage.getCellCountX();
            int i_count_y = cellPage.getCellCountY();
            for (int j = 0; j < i_count_y; ++j) {
                for (int k = 0; k < i_count_x; ++k) {
                    final View child = cellPage.getViewAtCell(k, j);
                    if (child instanceof VSItemIcon) {
                        final VSItemIcon vsItemIcon = (VSItemIcon) child;
                        vsItemIcon.refreshIcon();
                    }
                }
            }
        }
    }

    /**
     * Same walk again, but an icon is reloaded only when the icon theme reports its info as
     * changed.
     */
    public void updateChangedIcons() {
        final int page_count = getChildCount();

        for (int i = 0; i < page_count; ++i) {
            final VSCellLayout cellPage = getPageAt(i);
            cellPage.applyPaddingAndBackground();
            int i_count_x = cellPage.getCellCountX();
            int i_count_y = cellPage.getCellCountY();
            for (int j = 0; j < i_count_y; ++j) {
                for (int k = 0; k < i_count_x; ++k) {
                    final View child = cellPage.getViewAtCell(k, j);
                    if (child instanceof VSItemIcon) {
                        final VSItemIcon vsItemIcon = (VSItemIcon) child;
                        if (HomeIconTheme.getInstance().isIconChanged(vsItemIcon.getPresenter().getInfo())) {
                            vsItemIcon.reloadIcon();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getPageView(int page) {
        return getPageAt(page);
    }

    /**
     * Returns true when the point lies inside this view's bounds in window coordinates.
     */
    @Override
    public boolean isTouchOutsideDragLayer(float t_x, float t_y) {
        Rect rect = new Rect();
        getViewRectInWindow(this, rect);
        return  rect.contains((int) t_x, (int) t_y);
    }


    /**
     * Folders ignore touch during a scroll, as well as the widget, controller and scroll hooks
     * below, which all return false.
     */
    @Override
    protected boolean handleTouchWhileScrolling(MotionEvent ev) {
        return  false;
    }

    public void removeFromAllScreens(View v) {
        final int count = getChildCount();

        // Goes from the last page to the first, asking each page to remove v.
        for (int i = count - 1; i >= 0; --i) {
            VSCellLayout screen = getPageAt(i);
            screen.removeView(v);
        }
    }

    @Override
    protected boolean interceptTouchForWidget(MotionEvent ev) {
        return false;
    }

    /**
     * The folder is notified only after the base snap has started.
     */
    @Override
    protected void snapToPageWithDuration(int whichPage, int duration) {
        super.snapToPageWithDuration(whichPage, duration);
        clearFolder();
    }

    @Override
    protected boolean handleTouchForController(MotionEvent ev) {
        return false;
    }

    @Override
    public void scrollToPageDelegate(int whichPage) {
        super.scrollToPageDelegate(whichPage);
    }

    @Override
    public void snapToPage(int whichPage) {
        super.snapToPage(whichPage);
    }

    @Override
    protected boolean shouldHandleScroll(boolean isRightHanded) {
        return false;
    }

    /**
     * getNextPage is the page being scrolled to, so during a swipe this is the target page rather
     * than the one under the finger.
     */
    public VSCellLayout getCurrentFolderCellLayout() {
        return getPageAt(getNextPage());
    }

    @Override
    public int getDesiredHeight() {
        return  presenter2.getDesiredHeight();
    }

    @Override
    public int getDesiredWidth() {
        return  presenter2.getDesiredWidth();
    }

    public VSFolder getFolder(){
        return folder;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /**
     * Returns null when there are no pages. On the current page, the last child index maps to a
     * cell with column = index % previewRows and row = index / previewRows. For example, 7
     * children with previewRows 3 give index 6 and cell (0,2). If previewRows is not positive,
     * plain child order is used.
     */
    public View getLastItem() {
        if (getChildCount() < 1) {
            return null;
        }

        VSCellLayout lastPage = getCurrentFolderCellLayout();
        int index = lastPage.getChildCount() - 1;
        int hint = VSFolderIcon.previewRows;
        if (hint > 0) {
            int mod = index % hint;
            int absLines = index / hint;
            return lastPage.getViewAtCell(mod, absLines);
        }
        return lastPage.getChildAt(index);
    }

    @Override
    public PagedPresenterContract.Presenter getPresenter() {
        return presenter2;
    }

    @Override
    public VSWorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return folder.getWorkspaceIndicatorContainer();
    }

    public void animateScrollOffset(int type) {
        int xValue = 0;
        // == binds tighter than ^, so type 0 in a left-to-right layout, or a non-zero type in a
        // right-to-left layout, nudges by -7% of the width. Any other combination nudges by +7%.
        if (type == 0 ^ DeviceUtils2.isLayoutRtl()) {
            // scroll left 为0
            xValue = (int) (getWidth() * -0.07f);
        } else {
            xValue = (int) (getWidth() * 0.07f);
        }
        // The target is the offset of the settled page plus the nudge, measured from the current
        // scroll. For example, width 1000, page offset 2000, current scroll 2000 and type 0
        // left-to-right give delta = -70 + 2000 - 2000 = -70, run over 500 ms with deceleration. A
        // delta of zero starts no scroll.
        int delta = xValue + getScrollXForPage(getNextPage()) - getScrollX();

        if (delta != 0) {
            scroller.setInterpolator(new DecelerateInterpolator());
            scroller.startScroll(getScrollX(), 0, delta, 0, 500);
            invalidate();
        }
    }

    @Override
    protected void cancelPendingLongPress() {
        super.cancelPendingLongPress();
    }

    public void setFolder(VSFolder folder) {
        this.folder = folder;
    }

    /**
     * A presenter that does not implement PagedPresenterContract.Presenter fails this cast with a
     * ClassCastException.
     */
    @Override
    public void setPresenter(BasePresenterContract.Presenter presenter) {
        presenter2 = (PagedPresenterContract.Presenter) presenter;
    }
}
