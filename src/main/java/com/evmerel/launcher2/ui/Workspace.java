package com.evmerel.launcher2.ui;

import overlay.GlobalSearchOverlay;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Rect;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import app.gesture.GestureTracker;
import android.view.ViewConfiguration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.menu.ScrollEffectManager;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.List;

import app.collection.VersionedList;
import app.crypto.SettingsProviderCall;
import app.drag.DragObject;
import app.drag.GestureListener;
import app.drag.InfoItemView;
import app.layout2.LayoutObserver;
import app.grid.SplineScroller;
import app.launcher.contract.LauncherCallbacks;
import app.launcher.contract.WorkspaceHost2;
import app.widget.PendingAddWidgetInfo;
import app.workspace.CellPresenter;
import log2.Logger;
import presenter.CellLayoutPresenter;
import workspace.WorkspacePresenter;

/**
 * The home screen's pages. Every child is a CellLayout page with its own screen id; icons, folders
 * and widgets are placed, moved and removed through those pages. The model side (loading, binding,
 * dropping, edit states) is the presenter's: the drag and lifecycle calls that reach this view are
 * handed to it. Scrolling is PagedView's; scroll and page changes are reported to the
 * WorkspaceListeners.
 */
public class Workspace extends PagedView implements WorkspaceHost2, GestureListener,
        app.gesture.GestureListener {
    public GlobalSearchOverlay.GlobalSearchCallback globalSearchCallback;

    private static final String TAG = "Launcher.Workspace";

    /**
     * Screen id of the empty page kept at the end while items are dragged.
     */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201L;

    /**
     * Container id of items that sit on workspace pages.
     */
    public static final int CONTAINER_DESKTOP = -100;

    private static final int DEMO_SCROLL_DURATION = 600;

    /**
     * Told about the scroll position and page changes of the workspace.
     */
    public interface WorkspaceListener {
        default void onScrollStart() {
        }

        default void onScrollChanged2(int scrollX) {
        }

        default void onScrollChanged3(int offset) {
        }

        default void onPageChanged() {
        }

        default void onPageEnd(Workspace workspace) {
        }

        default void onPageDelete(Workspace workspace) {
        }
    }

    /**
     * Listens only to scrolling and settling.
     */
    public interface PageScrollListener extends WorkspaceListener {
    }

    public LauncherCallbacks presenter;
    public OverFlowContainerIconView overFlowIconView;
    public WorkspaceIndicatorContainer indicatorContainer;
    public WorkspacePreview workspacePreview;
    public final List<WorkspaceListener> scrollListeners = new ArrayList<>();

    public int defaultPage;
    public int scrollEffect;
    public boolean loading = true;
    public boolean paused;
    public boolean animationEnabled = true;
    public boolean interactive = true;
    public boolean searchDetectable = true;
    public boolean layoutTransitionsDisabled;
    public boolean screensVisible = true;
    public boolean editing;
    public boolean userPresent = true;
    public boolean transitioning;
    public boolean newScreenAnimationComplete = true;
    public boolean beganAnimation;
    public boolean customPageShown;
    public boolean addForPreviewDrag;
    public boolean needDesktopSettingClock;
    public boolean showExploreTitle;
    public boolean demoScrolling;
    public boolean activityState;
    public float xDown;
    public float yDown;
    public String label;
    public boolean labelShown;
    public final Rect tempRect = new Rect();
    public final int[] tempLocation = new int[2];

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    // ------------------------------------------------------------ presenter and companions

    @Override
    public LauncherCallbacks getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(LauncherCallbacks presenter) {
        this.presenter = presenter;
    }

    /**
     * The presenter's flags for explore titles are set.
     */
    public boolean isPresenterFlagSet() {
        return presenter != null && showExploreTitle;
    }

    @Override
    public OverFlowContainerIconView getOverFlowIconView() {
        return overFlowIconView;
    }

    public void setOverFlowContainerIconView(OverFlowContainerIconView view) {
        overFlowIconView = view;
    }

    @Override
    public WorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return indicatorContainer;
    }

    public void setWorkspaceIndicatorContainer(WorkspaceIndicatorContainer container) {
        indicatorContainer = container;
    }

    @Override
    public void setWorkspacePreview(WorkspacePreview preview) {
        workspacePreview = preview;
    }

    /**
     * Called once the launcher has created this view's companions.
     */
    public void onViewsCreated() {
        if (getChildCount() > 0 && getCurrentPage() >= getChildCount()) {
            setCurrentPage(defaultPage);
        }
        updateScreens(false, true);
    }

    @Override
    public void onWorkspaceChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.setScreenRank(i);
            }
        }
        for (WorkspaceListener listener : new ArrayList<>(scrollListeners)) {
            listener.onPageChanged();
        }
        if (indicatorContainer != null) {
            indicatorContainer.requestLayout();
        }
    }

    public void release() {
        scrollListeners.clear();
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.release();
            }
        }
    }

    // ------------------------------------------------------------ pages

    /**
     * The page at index, or null when that child is not a page.
     */
    public CellLayout getScreenLayout(int index) {
        View child = getChildAt(index);
        return child instanceof CellLayout ? (CellLayout) child : null;
    }

    @Override
    public CellLayout getCellLayout(int page) {
        return getScreenLayout(page);
    }

    public CellLayout getCellLayoutAt(int page) {
        return getScreenLayout(page);
    }

    public CellLayout getScreenLayout(long screenId) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null && layout.getScreenId() == screenId) {
                return layout;
            }
        }
        return null;
    }

    public CellLayout getScreenWithId(long screenId) {
        return getScreenLayout(screenId);
    }

    public CellLayout getCellLayoutById(long screenId) {
        return getScreenLayout(screenId);
    }

    public CellLayout getCellLayoutByScreenId(long screenId) {
        return getScreenLayout(screenId);
    }

    @Override
    public CellLayout getScreenById(long screenId) {
        return getScreenLayout(screenId);
    }

    @Override
    public CellLayout findScreen(long screenId) {
        return getScreenLayout(screenId);
    }

    /**
     * The page with the screen id, else the page at index.
     */
    @Override
    public CellLayout getScreen(long screenId, int index) {
        CellLayout layout = getScreenLayout(screenId);
        return layout != null ? layout : getScreenLayout(index);
    }

    @Override
    public int getScreenIndex(long screenId) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null && layout.getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfScreen(long screenId) {
        return getScreenIndex(screenId);
    }

    public int getPageIndexForScreenId(long screenId) {
        return getScreenIndex(screenId);
    }

    public int getPageIndexForScreen(long screenId) {
        return getScreenIndex(screenId);
    }

    public int getPageIndex(long screenId) {
        return getScreenIndex(screenId);
    }

    public long getScreenIdAt(int index) {
        CellLayout layout = getScreenLayout(index);
        return layout != null ? layout.getScreenId() : -1L;
    }

    @Override
    public long getScreenIdByIndex(int index) {
        return getScreenIdAt(index);
    }

    @Override
    public CellLayout getCurrentScreen() {
        return getScreenLayout(getCurrentPage());
    }

    @Override
    public CellLayout getNextScreen() {
        return getScreenLayout(getNextPage());
    }

    @Override
    public CellLayout getFirstScreen() {
        return getScreenLayout(0);
    }

    @Override
    public CellLayout getLastScreen() {
        return getScreenLayout(getChildCount() - 1);
    }

    @Override
    public long getCurrentScreenId() {
        CellLayout layout = getCurrentScreen();
        return layout != null ? layout.getScreenId() : -1L;
    }

    @Override
    public void setCurrentScreenId(long currentScreenId) {
        int index = getScreenIndex(currentScreenId);
        if (index >= 0) {
            setCurrentPage(index);
        }
    }

    /**
     * The page a view sits on, or null.
     */
    @Override
    public CellLayout getParentCellLayout(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof CellLayout)) {
            parent = parent.getParent();
        }
        return parent instanceof CellLayout && ((CellLayout) parent).getParent() == this ? (CellLayout) parent : null;
    }

    public CellLayout getCellLayoutOf(View view) {
        return getParentCellLayout(view);
    }

    @Override
    public boolean isScreenVisible(long screenId) {
        int index = getScreenIndex(screenId);
        return index >= 0 && (index == getCurrentPage() || index == getNextPage());
    }

    @Override
    public boolean isScreenEmpty(long screenId) {
        CellLayout layout = getScreenLayout(screenId);
        return layout == null || layout.isEmpty2();
    }

    public boolean isScreenFull(long screenId) {
        CellLayout layout = getScreenLayout(screenId);
        return layout != null && layout.getFreeCellCount() == 0;
    }

    public boolean isExtraEmptyScreen(long screenId) {
        return screenId == EXTRA_EMPTY_SCREEN_ID;
    }

    public long getExtraEmptyScreenId() {
        return EXTRA_EMPTY_SCREEN_ID;
    }

    @Override
    public int getIdAsContainerId() {
        return CONTAINER_DESKTOP;
    }

    /**
     * A new page for the screen id, with its presenter and the workspace grid.
     */
    public CellLayout createScreen(long screenId) {
        CellLayout layout = new CellLayout(getContext());
        layout.setScreenId(screenId);
        LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
        layout.setGridSize(environment.getCellCountX(), environment.getCellCountY());
        CellPresenter cellPresenter;
        if (environment.useCellLayoutPresenter()) {
            cellPresenter = new CellLayoutPresenter(LauncherApplication.getInstance(), layout);
        } else {
            cellPresenter = new CellPresenter(LauncherApplication.getInstance(), layout);
        }
        layout.setPresenter(cellPresenter);
        return layout;
    }

    /**
     * Adds a page for the screen id at index (the end when index is out of range) and returns it;
     * an existing page with that id is returned as it is.
     */
    public CellLayout addScreen(long screenId, int index) {
        CellLayout existing = getScreenLayout(screenId);
        if (existing != null) {
            return existing;
        }
        CellLayout layout = createScreen(screenId);
        addScreen(layout, index);
        return layout;
    }

    @Override
    public void addScreen(CellLayout screen, int index) {
        if (index < 0 || index > getChildCount()) {
            index = getChildCount();
        }
        addView(screen, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        newScreenAnimationComplete = false;
        onWorkspaceChanged();
        if (workspacePreview != null) {
            workspacePreview.onScreenAdded(screen);
        }
        newScreenAnimationComplete = true;
    }

    /**
     * Adds count pages with new screen ids from insertPosition on.
     */
    @Override
    public void addCellLayout(int count, int insertPosition) {
        for (int i = 0; i < count; i++) {
            addScreen(generateScreenId(), insertPosition < 0 ? -1 : insertPosition + i);
        }
    }

    /**
     * A new screen id from the launcher's settings provider.
     */
    public long generateScreenId() {
        Bundle bundle = SettingsProviderCall.callSettings(getContext().getContentResolver(), "generate_new_screen_id");
        return bundle != null ? bundle.getLong("value") : System.currentTimeMillis();
    }

    /**
     * Adds an empty page at the end (before a custom page) and returns it.
     */
    public CellLayout addNewScreen() {
        int insertPosition = isCustomPage() ? getChildCount() - 1 : getChildCount();
        return addScreen(generateScreenId(), insertPosition);
    }

    /**
     * Makes sure the page for the screen id exists, adding it at the end when it does not.
     */
    public CellLayout prepareScreen(long screenId) {
        return addScreen(screenId, -1);
    }

    /**
     * Adds a new page right after the current one and moves to it, so new items have room.
     */
    public CellLayout prepareNewScreen() {
        CellLayout layout = addScreen(generateScreenId(), getCurrentPage() + 1);
        setCurrentPage(indexOfChild(layout));
        return layout;
    }

    @Override
    public void removeScreen(CellLayout screen) {
        if (screen == null || screen.getParent() != this) {
            return;
        }
        int index = indexOfChild(screen);
        screen.release();
        removeView(screen);
        if (getCurrentPage() >= getChildCount() && getChildCount() > 0) {
            setCurrentPage(getChildCount() - 1);
        } else if (index < getCurrentPage()) {
            setCurrentPage(getCurrentPage() - 1);
        }
        for (WorkspaceListener listener : new ArrayList<>(scrollListeners)) {
            listener.onPageDelete(this);
        }
        onWorkspaceChanged();
    }

    /**
     * Puts the pages in the order of the preview's pages.
     */
    public void syncPagesWithPreview(WorkspacePreview preview) {
        if (preview == null) {
            return;
        }
        List<CellLayout> order = new ArrayList<>();
        for (int i = 0; i < preview.getChildCount(); i++) {
            View child = preview.getChildAt(i);
            if (child instanceof CellLayoutPreview && ((CellLayoutPreview) child).getCellLayout() != null) {
                order.add(((CellLayoutPreview) child).getCellLayout());
            }
        }
        for (int target = 0; target < order.size(); target++) {
            CellLayout layout = order.get(target);
            int current = indexOfChild(layout);
            if (current >= 0 && current != target) {
                removeViewInLayout(layout);
                addViewInLayout(layout, Math.min(target, getChildCount()), layout.getLayoutParams(), true);
            }
        }
        onWorkspaceChanged();
    }

    // ------------------------------------------------------------ items on pages

    /**
     * Places a view on the page with the screen id at the cell and span given; insert puts it first
     * in the drawing order. False when there is no such page or the cell is outside it.
     */
    @Override
    public boolean addViewToScreen(View child, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean insert) {
        CellLayout layout = getScreenLayout(screenId);
        if (layout == null) {
            Logger.w(TAG, "addViewToScreen: no page for screen " + screenId);
            return false;
        }
        CellLayout.LayoutParams lp;
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        }
        if (!layout.addViewToCell(child, insert ? 0 : -1, lp, true)) {
            return false;
        }
        // A page holding a suggestion card is watched by the layout observer, which hands each change of the page to
        // the card's refresh, as the hotseat tells its observers of an added icon.
        if (child instanceof LauncherAppWidgetHostView && ((LauncherAppWidgetHostView) child).isSuggestionWidget()) {
            layout.getPresenter().registerObserver(LayoutObserver.getInstance());
        }
        layout.getPresenter().notifyAndRequestUpdateDecorators();
        return true;
    }

    public boolean acceptDrop(View child, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean insert) {
        return addViewToScreen(child, container, screenId, cellX, cellY, spanX, spanY, insert);
    }

    public boolean addInScreen(View child, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean insert) {
        return addViewToScreen(child, container, screenId, cellX, cellY, spanX, spanY, insert);
    }

    public boolean addItemToScreen(View child, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean insert) {
        return addViewToScreen(child, container, screenId, cellX, cellY, spanX, spanY, insert);
    }

    public boolean addItemAt(View child, int container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean insert) {
        return addViewToScreen(child, container, screenId, cellX, cellY, spanX, spanY, insert);
    }

    @Override
    public void addWidget(LauncherAppWidgetInfo widgetInfo) {
        if (presenter != null) {
            presenter.addWidgetItem(widgetInfo, false, false);
        }
    }

    @Override
    public void bindWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo,
            boolean useAnimation) {
        presenter.bindWidget(appWidgetManager, appWidgetId, widgetInfo, useAnimation);
    }

    @Override
    public void restoreWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo,
            boolean useAnimation) {
        presenter.restoreWidget(appWidgetManager, appWidgetId, widgetInfo, useAnimation);
    }

    @Override
    public int getPendingAddWidgetId() {
        return presenter != null ? presenter.getPendingAddWidgetId() : -1;
    }

    public void clearPendingAddWidgetId() {
        cancelPending();
    }

    public boolean isBindingPending() {
        return getPendingAddWidgetId() != -1;
    }

    @Override
    public void cancelPending() {
        if (presenter != null) {
            presenter.cancelPending();
        }
    }

    /**
     * Pixel size of an item of the span on the current page.
     */
    public int[] estimateItemSize(int spanX, int spanY, PendingAddWidgetInfo info, boolean springLoaded) {
        int[] size = new int[2];
        CellLayout layout = getCurrentScreen();
        if (layout == null) {
            LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
            size[0] = spanX * environment.getCellWidth();
            size[1] = spanY * environment.getCellHeight();
            return size;
        }
        size[0] = spanX * layout.getCellWidth() + (spanX - 1) * layout.getWidthGap();
        size[1] = spanY * layout.getCellHeight() + (spanY - 1) * layout.getHeightGap();
        if (springLoaded) {
            size[0] = (int) (size[0] * getScaleX());
            size[1] = (int) (size[1] * getScaleY());
        }
        return size;
    }

    /**
     * The child under a point given in this view's coordinates on the current page.
     */
    public View getViewAtPoint(float x, float y) {
        CellLayout layout = getCurrentScreen();
        if (layout == null) {
            return null;
        }
        return layout.getChildInRange(x - layout.getLeft() + getScrollX(), y - layout.getTop());
    }

    @Override
    public boolean isFull() {
        int max = LauncherEnvironmentManager.getInstance().getMaxWorkspaceCount(false);
        if (getChildCount() < max) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null && layout.getFreeCellCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds room for an item of the span, page by page from the current one; position receives the
     * cell. Returns the page index, or -1.
     */
    @Override
    public int findSpace(int spanX, int spanY, int[] position) {
        int count = getChildCount();
        for (int offset = 0; offset < count; offset++) {
            int index = (getCurrentPage() + offset) % count;
            CellLayout layout = getScreenLayout(index);
            if (layout != null && layout.findCellForSpan(position, spanX, spanY)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getDesiredWidth() {
        CellLayout layout = getFirstScreen();
        return layout != null ? layout.getDesiredWidth() : getMeasuredWidth();
    }

    @Override
    public int getDesiredHeight() {
        CellLayout layout = getFirstScreen();
        return layout != null ? layout.getDesiredHeight() : getMeasuredHeight();
    }

    // ------------------------------------------------------------ scrolling between pages

    public void snapToPage(int page) {
        scrollToPageAnimated(page);
    }

    public void snapToPage(int page, int duration) {
        snapToPageWithDuration(page, duration);
    }

    public void snapToPageImmediately(int page) {
        scrollToPageImmediately(page);
    }

    public void snapToNearestPage() {
        snapToDestination();
    }

    public void moveToPage(int page) {
        scrollToPageAnimated(page);
    }

    public void scrollToScreenId(long screenId) {
        int index = getScreenIndex(screenId);
        if (index >= 0) {
            scrollToPageAnimated(index);
        }
    }

    /**
     * Scrolls to the page of the screen id, or to page when there is no such page.
     */
    @Override
    public void scrollToScreen(long screenId, int page) {
        int index = getScreenIndex(screenId);
        scrollToPageAnimated(index >= 0 ? index : page);
    }

    @Override
    public void scrollToScreenWithAnim(int screenPage) {
        scrollToPageAnimated(screenPage);
    }

    public void scrollToScreenDelayed(long screenId, int page, int delay) {
        postDelayed(() -> scrollToScreen(screenId, page), delay);
    }

    public void setCurrentPageDelayed(int page, int delay) {
        postDelayed(() -> setCurrentPage(page), delay);
    }

    public void finishScrollAnimation() {
        abortScrollAndSettle();
    }

    /**
     * The scroll position at which the page is shown.
     */
    public int getScrollForPage(int page) {
        return getPageLeftOffset(page);
    }

    @Override
    public int getDefaultPage() {
        return defaultPage;
    }

    @Override
    public void setDefaultPage(int page) {
        defaultPage = page;
    }

    public boolean isOnDefaultPage() {
        return getCurrentPage() == defaultPage;
    }

    public void moveToDefaultScreen(boolean animate) {
        if (animate) {
            scrollToPageAnimated(defaultPage);
        } else {
            scrollToPageImmediately(defaultPage);
        }
    }

    /**
     * Back to the first page: the default page, nothing being edited.
     */
    public void resetPages() {
        resetPages(defaultPage, 0, 0);
    }

    /**
     * Moves to page at once and clears page transforms and scroll offsets.
     */
    public void resetPages(int page, int offsetX, int offsetY) {
        abortScrollAndSettle();
        resetAllPageTransforms();
        if (page >= 0 && page < getChildCount()) {
            setCurrentPage(page);
        }
        setTranslationX(offsetX);
        setTranslationY(offsetY);
    }

    /**
     * The first page is a custom (overlay) page when its screen id is negative and not the extra
     * empty screen.
     */
    public boolean hasLeadingPage() {
        long firstId = getScreenIdAt(0);
        return getChildCount() > 0 && firstId < 0 && firstId != EXTRA_EMPTY_SCREEN_ID;
    }

    public boolean isCustomPage() {
        return hasLeadingPage();
    }

    public boolean isExtraPageEnabled() {
        return hasLeadingPage();
    }

    public void showCustomPage() {
        if (hasLeadingPage()) {
            customPageShown = true;
            scrollToPageAnimated(0);
        }
    }

    /**
     * Restores the pages after the overlay over them was moved.
     */
    public void resetOverlayState(int translationX, int alpha) {
        setTranslationX(translationX);
        setAlpha(alpha == 0 ? 1f : alpha / 255f);
    }

    public void onOverlayMovingEnd() {
        customPageShown = false;
        setTranslationX(0);
        setAlpha(1f);
    }

    // ------------------------------------------------------------ scroll effects

    public void setScrollEffect(int effect) {
        scrollEffect = effect;
        resetAllPageTransforms();
    }

    public int getCurrentScrollEffect() {
        return scrollEffect;
    }

    public void resetAllPageTransforms() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.setTranslationX(0f);
            page.setTranslationY(0f);
            page.setRotation(0f);
            page.setRotationX(0f);
            page.setRotationY(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setAlpha(1f);
        }
    }

    /**
     * Shows the current scroll effect by scrolling to the next page and back; the callback hears
     * the halfway point and the end.
     */
    public void startDemoScroll(SplineScroller.ScrollCallback callback) {
        if (demoScrolling || getChildCount() < 2) {
            if (callback != null) {
                callback.onScrollEnd();
            }
            return;
        }
        demoScrolling = true;
        final int start = getCurrentPage();
        final int target = start + 1 < getChildCount() ? start + 1 : start - 1;
        snapToPageWithDuration(target, DEMO_SCROLL_DURATION);
        postDelayed(() -> {
            if (callback != null) {
                callback.onHalfway();
            }
            snapToPageWithDuration(start, DEMO_SCROLL_DURATION);
            postDelayed(() -> {
                demoScrolling = false;
                if (callback != null) {
                    callback.onScrollEnd();
                }
            }, DEMO_SCROLL_DURATION);
        }, DEMO_SCROLL_DURATION);
    }

    public boolean isDemoScrolling() {
        return demoScrolling;
    }

    public boolean isDemoScrollActive() {
        return demoScrolling && isScrollInProgress();
    }

    // ------------------------------------------------------------ listeners

    public void addScrollListener(WorkspaceListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void registerSlideListener(WorkspaceListener listener) {
        addScrollListener(listener);
    }

    public void removeScrollListener(WorkspaceListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public void onScrollStart() {
        super.onScrollStart();
        for (WorkspaceListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStart();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int offset = l - getPageLeftOffset(getCurrentPage());
        for (WorkspaceListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollChanged2(l);
            listener.onScrollChanged3(offset);
        }
    }

    @Override
    public void onPageEndMoving(int previousIndex, int currentIndex) {
        super.onPageEndMoving(previousIndex, currentIndex);
        onPageEnd(previousIndex, currentIndex);
    }

    /**
     * A scroll settled on currentIndex: pages learn which one is current and listeners are told.
     */
    public void onPageEnd(int previousIndex, int currentIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.setIsCurrentPaged(i == currentIndex);
            }
        }
        for (WorkspaceListener listener : new ArrayList<>(scrollListeners)) {
            listener.onPageEnd(this);
        }
    }

    // ------------------------------------------------------------ states

    @Override
    public WorkspacePresenter.WorkspaceState getState() {
        return presenter != null ? presenter.getState() : null;
    }

    @Override
    public void updateState() {
        if (presenter != null) {
            presenter.updateState();
        }
    }

    @Override
    public float getStateScale() {
        return presenter != null ? presenter.getStateScale() : 1f;
    }

    @Override
    public float getStateTranslationY() {
        return presenter != null ? presenter.getStateTranslationY() : 0f;
    }

    @Override
    public boolean isAnimating() {
        return presenter != null && presenter.isAnimating();
    }

    @Override
    public boolean isInEditState() {
        return editing;
    }

    @Override
    public void setEditState(boolean editing, boolean animate) {
        this.editing = editing;
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                if (editing) {
                    layout.showPlaceholder(i == getCurrentPage());
                } else {
                    layout.hidePlaceholder(animate);
                }
            }
        }
    }

    /**
     * The pages are bound and laid out: loading has finished and there is at least one page.
     */
    public boolean isScreenReady() {
        return !loading && getChildCount() > 0;
    }

    /**
     * The global search overlay that follows the workspace's scroll gestures.
     */
    public void setGlobalSearchOverlay(GlobalSearchOverlay.GlobalSearchCallback callback) {
        globalSearchCallback = callback;
    }

    public GlobalSearchOverlay.GlobalSearchCallback getGlobalSearchOverlay() {
        return globalSearchCallback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadedState(boolean loaded) {
        loading = !loaded;
    }

    @Override
    public boolean isLoaded() {
        return !loading;
    }

    @Override
    public boolean isTransitioning() {
        return transitioning;
    }

    public boolean isInTransition() {
        return transitioning || isPageMoving();
    }

    public boolean isMoving() {
        return isPageMoving();
    }

    @Override
    public boolean isNewScreenAnimationComplete() {
        return newScreenAnimationComplete;
    }

    @Override
    public boolean beganAnimation() {
        return beganAnimation;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean isDraggingEnabled() {
        return interactive && !loading;
    }

    public void setSearchDetectable(boolean detectable) {
        searchDetectable = detectable;
    }

    public boolean isSliderDisabled() {
        return !interactive || demoScrolling;
    }

    @Override
    public void setUserPresent(boolean isPresent) {
        userPresent = isPresent;
    }

    @Override
    public void setActivityState(boolean state) {
        activityState = state;
    }

    public void setForbidClipChildrenProperty(boolean forbid) {
        setClipChildren(!forbid);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).setClipChildren(!forbid);
            }
        }
    }

    public void setCurrentScreenHoverState(boolean hover) {
        CellLayout layout = getCurrentScreen();
        if (layout != null) {
            layout.setIsDragOverlapping(hover);
        }
    }

    public void showCurrentScreenContent() {
        CellLayout layout = getCurrentScreen();
        if (layout != null) {
            layout.setVisibility(VISIBLE);
            layout.setAlpha(1f);
            layout.getShortcutsAndWidgets().setAlpha(1f);
        }
    }

    @Override
    public void setScreensVisible(boolean visible, boolean animate) {
        screensVisible = visible;
        float alpha = visible ? 1f : 0f;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (animate) {
                page.animate().alpha(alpha).setDuration(250).start();
            } else {
                page.setAlpha(alpha);
            }
        }
    }

    @Override
    public void updateScreens(boolean animate, boolean force) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.setScreenRank(i);
                layout.setIsCurrentPaged(i == getCurrentPage());
                if (force) {
                    layout.updatePadding();
                }
            }
        }
    }

    @Override
    public void refreshScreens() {
        updateScreens(false, true);
    }

    public void refreshScreens(boolean animate) {
        updateScreens(animate, true);
    }

    public void refreshLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.onLayoutSwitch();
            }
        }
        requestLayout();
    }

    @Override
    public void showLabel(boolean show, String text) {
        labelShown = show;
        label = text;
        setContentDescription(show ? text : null);
    }

    public void disableLayoutTransitions(String reason) {
        Logger.d(TAG, "disableLayoutTransitions: " + reason);
        layoutTransitionsDisabled = true;
        setLayoutTransition(null);
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.getShortcutsAndWidgets().setLayoutTransition(null);
            }
        }
    }

    public boolean getIsAddForPreviewDrag() {
        return addForPreviewDrag;
    }

    public void setIsAddForPreviewDrag(boolean add) {
        addForPreviewDrag = add;
    }

    public boolean getNeedDesktopSettingClock() {
        return needDesktopSettingClock;
    }

    public void setNeedDesktopSettingClock(boolean need) {
        needDesktopSettingClock = need;
    }

    public boolean isShowExploreTitle() {
        return showExploreTitle;
    }

    public void setShowExploreTitle(boolean show) {
        showExploreTitle = show;
    }

    /**
     * A page is still animating its children, for example after a folder opened or closed.
     */
    public boolean isAboutFolderAnimationRunning() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null && layout.isAnimationRunning()) {
                return true;
            }
        }
        return false;
    }

    public void cancelAnimators() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = getScreenLayout(i);
            if (layout != null) {
                layout.cancelAnimation();
            }
        }
    }

    public void setXDown(float x) {
        xDown = x;
    }

    public void setYDown(float y) {
        yDown = y;
    }

    // ------------------------------------------------------------ touches

    /**
     * Remembers where a touch went down.
     */
    public void resetTouchPosition(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            xDown = ev.getX();
            yDown = ev.getY();
        }
    }

    public boolean interceptWorkspaceTouchEvent(MotionEvent ev) {
        resetTouchPosition(ev);
        return !interactive;
    }

    public boolean handleDispatchTouchEvent(MotionEvent ev) {
        return !interactive && ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    public boolean handleBackTouch(MotionEvent ev) {
        return false;
    }

    public boolean interceptOverScroll(boolean isOverScroll) {
        return isOverScroll && !interactive;
    }

    public boolean isPointInside(float x, float y) {
        getLocationOnScreen(tempLocation);
        return x >= tempLocation[0] && x < tempLocation[0] + getWidth()
                && y >= tempLocation[1] && y < tempLocation[1] + getHeight();
    }

    public boolean isTouchOnCurrentItem(float x, float y) {
        CellLayout layout = getCurrentScreen();
        return layout != null && layout.isTouchOnItem(x, y);
    }

    public void updateWallpaperOffset() {
        if (getChildCount() < 2 || getWindowToken() == null) {
            return;
        }
        float progress = (float) getCurrentPage() / (getChildCount() - 1);
        android.app.WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                Math.max(0f, Math.min(1f, progress)), 0f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handleDispatchTouchEvent(ev) || handleBackTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptWorkspaceTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void applyOverscroll(float amount) {
        if (interceptOverScroll(amount != 0f)) {
            return;
        }
        super.applyOverscroll(amount);
    }

    // ------------------------------------------------------------ GestureListener (drag scroller)

    @Override
    public boolean canScroll(float x, float y) {
        return interactive && getChildCount() > 1;
    }

    @Override
    public void onScrollBy(float distanceX, float distanceY) {
        scrollBy((int) distanceX, 0);
    }

    @Override
    public void onTouchMove(MotionEvent event, float dx, float dy) {
        scrollBy((int) -dx, 0);
    }

    @Override
    public void onTouchFling(float velocityX, float velocityY, int dx, int dy) {
        flingToPage(velocityX < 0 ? getNextPage() + 1 : getNextPage() - 1, (int) velocityX);
    }

    // ------------------------------------------------------------ swipe target of GestureDetector2
    // An upward swipe on the workspace opens the drawer and a downward one closes it from the
    // all-apps state; the drawer follows the finger and settles at the end of the swipe.

    public final DrawerContainerView getSwipeDrawer() {
        Launcher launcher = Launcher.getInstance();
        return launcher == null ? null : launcher.getDrawerContainer();
    }

    /**
     * Result 0 of the detector: a downward swipe; the drawer takes it while all-apps shows.
     */
    @Override
    public boolean shouldInterceptEvent(GestureTracker gestureTracker) {
        Launcher launcher = Launcher.getInstance();
        if (isPullDownSearch(launcher) && launcher.getSearchContainer() != null) {
            // on the home screen the pull brings the launcher's search panel down with the finger
            launcher.getSearchContainer().translateAnim(gestureTracker.getYSpan());
            return true;
        }
        return launcher != null && launcher.isAllAppsState() && getSwipeDrawer() != null;
    }

    /**
     * Result 1 of the detector: an upward swipe; the drawer takes it from the workspace.
     */
    @Override
    public boolean canHandleEvent(GestureTracker gestureTracker) {
        Launcher launcher = Launcher.getInstance();
        return launcher != null && launcher.isWorkspaceState() && getSwipeDrawer() != null;
    }

    @Override
    public boolean isSwipeValid(GestureTracker gestureTracker) {
        return Math.abs(gestureTracker.getYSpan()) > Math.abs(gestureTracker.getXSpan());
    }

    /**
     * The horizontal slide on the hotseat (result 3) is not taken here, so the detector hands it
     * to its own listener.
     */
    @Override
    public boolean onSwipeStart(GestureTracker gestureTracker) {
        return false;
    }

    @Override
    public boolean onSwipeMove(GestureTracker gestureTracker) {
        DrawerContainerView drawer = getSwipeDrawer();
        int result = gestureTracker.getDetectorResult();
        if (drawer == null || (result != 0 && result != 1)) {
            return false;
        }
        drawer.replaceDrawerItem(gestureTracker);
        return true;
    }

    /** A downward pull on the home screen opens the launcher's own search panel while search is detectable. */
    private boolean isPullDownSearch(Launcher launcher) {
        return launcher != null && launcher.isWorkspaceState() && launcher.pullDownSearchEnabled && searchDetectable;
    }

    @Override
    public boolean onSwipeEnd(GestureTracker gestureTracker) {
        Launcher launcher = Launcher.getInstance();
        if (gestureTracker.getDetectorResult() == 0 && isPullDownSearch(launcher) && launcher.searchContainer != null) {
            launcher.searchContainer.onDragEnd(new com.evmerel.launcher2.gesture.GestureEvent(gestureTracker.getYVelocity()));
            return true;
        }
        DrawerContainerView drawer = getSwipeDrawer();
        int result = gestureTracker.getDetectorResult();
        if (drawer == null || (result != 0 && result != 1)) {
            return false;
        }
        drawer.addDrawerItem(gestureTracker);
        return true;
    }

    @Override
    public void getDetectorArea(Rect rect) {
        getHitRect(rect);
    }

    @Override
    public void getLocationInRootView(int[] location) {
        getLocationInWindow(location);
    }

    @Override
    public int getDetectorThresholdValue() {
        return ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean isHotseatVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * The detector asks whether the swipe it found (downward when true) is taken, so that it
     * stops looking for other gestures.
     */
    @Override
    public boolean setInterceptMode(boolean downward) {
        Launcher launcher = Launcher.getInstance();
        if (downward && isPullDownSearch(launcher) && launcher.searchContainer != null) {
            return true;
        }
        if (launcher == null || getSwipeDrawer() == null) {
            return false;
        }
        return downward ? launcher.isAllAppsState() : launcher.isWorkspaceState();
    }

    // ------------------------------------------------------------ model calls, through the presenter

    @Override
    public boolean resetWorkspace(boolean force) {
        return presenter != null && presenter.resetWorkspace(force);
    }

    @Override
    public void loadScreen(VersionedList<ItemInfo2> screenData, boolean needEdit, boolean callback) {
        presenter.loadScreen(screenData, needEdit, callback);
    }

    @Override
    public void loadItems(VersionedList<ScreenInfo> itemsData) {
        presenter.loadItems(itemsData);
    }

    public void bindInfos(VersionedList<ScreenInfo> infos) {
        loadItems(infos);
    }

    public void bindItems(VersionedList<ItemInfo2> items, boolean isUpdateAdd, boolean isUpdateRemove) {
        presenter.onItemsLoaded(items, isUpdateAdd, isUpdateRemove);
    }

    @Override
    public void onActivityAttachedToWindow() {
        if (presenter != null) {
            presenter.onActivityAttachedToWindow();
        }
    }

    @Override
    public void onActivityDestroy() {
        if (presenter != null) {
            presenter.onActivityDestroy();
        }
    }

    @Override
    public void onActivityDetachedFromWindow() {
        if (presenter != null) {
            presenter.onActivityDetachedFromWindow();
        }
    }

    @Override
    public void onActivityPaused() {
        if (presenter != null) {
            presenter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (presenter != null) {
            presenter.onActivityResumed();
        }
    }

    @Override
    public void onActivityStarted() {
        if (presenter != null) {
            presenter.onActivityStarted();
        }
    }

    @Override
    public void onActivityStopped() {
        if (presenter != null) {
            presenter.onActivityStopped();
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        presenter.onDragStart(dragObject);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    @Override
    public void onDragBegin(DragObject object, boolean isInteractive) {
        presenter.onDragBegin(object, isInteractive);
    }

    @Override
    public void onDragFinished(DragObject object, boolean flung) {
        presenter.onDragFinished(object, flung);
    }

    @Override
    public void onDropFinished(DragObject dragObject, boolean isFromLayout) {
        presenter.onDropFinished(dragObject, isFromLayout);
    }

    @Override
    public boolean accept(InfoItemView itemInfo) {
        return presenter.accept(itemInfo);
    }

    @Override
    public void onItemAdded(InfoItemView itemInfo) {
        presenter.onItemAdded(itemInfo);
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        presenter.onItemsChanged(items);
    }

    public void onDragStart2(DragObject dragObject) {
        presenter.onDragStart2(dragObject);
    }

    public boolean canAccept(DragObject dragObject) {
        return presenter.canAccept(dragObject);
    }

    public boolean acceptsDrop(DragObject dragObject) {
        return presenter.acceptsDrop(dragObject);
    }

    public void onDragOver(DragObject dragObject) {
        presenter.onDragOver(dragObject);
    }

    public void onDragExit(DragObject dragObject) {
        presenter.onDragExit(dragObject);
    }

    public void onDrop(DragObject dragObject) {
        presenter.onDrop(dragObject);
    }

    public void getLocationInParent(ViewParent parent, int[] offset) {
        presenter.getLocationInParent(parent, offset);
    }

    public void getHitRect2(Rect outRect) {
        presenter.getHitRect2(outRect);
    }
}
