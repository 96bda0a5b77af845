/*
 * Keeps a paged strip of LauncherIndicator children, one per Workspace screen followed by one per
 * OriginFolderPagedView page, and controls how that strip appears, tracks the current screen and
 * reacts to drags. rebuildIndicators and addIndicatorForLayout create the children.
 * updateCurrentIndicator marks the child whose CellLayout is the workspace's next page and pages
 * the strip to it, and updateScrollFade blends dot alpha while the workspace scrolls.
 * createShowHideAnimator writes spread positions into translationsX and collapsed positions into
 * targetTranslations, and records lastChildCount and offsetX for the next call; its returned
 * animator reads those fields frame by frame. Drag, drop, item and activity lifecycle callbacks
 * are handed to the IndicatorHost presenter. setWorkspace, setIndicatorText and setPresenter have
 * to run before showing, because those paths dereference the workspace, the label and the
 * presenter.
 */
package com.evmerel.launcher2.ui;

import app.launcher.contract.IndicatorHost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;

import bezier.BezierUtils;

import animation2.Interpolators2;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.layout.LayoutMetrics;
import app.layout.metrics.ViewDescriptionManager;
import app.uninstall2.PresenterView;
import app.workspace.IndicatorPresenterImpl;
import workspace.WorkspacePresenter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.indicator.LauncherIndicator;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import java.text.NumberFormat;
import java.util.ArrayList;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import log2.Logger;

/**
 * The drop-target, drag and lifecycle interfaces are thin forwards to presenter. The class's own
 * work is laying out the indicator strip inside PagedItemsView paging, where pageItemCount
 * indicators share one page and pageGap and pagedItemWidth set their spacing.
 */
public class WorkspaceIndicatorContainer extends PagedItemsView implements Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener, PresenterView, View.OnClickListener, LauncherIndicator.DragListener, PagedView.PageSwitchListener {
    public static Path interpolatorPath = BezierUtils.createPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1f));
    /**
     * Receives every forwarded callback. The drag and drop forwards tolerate null, but the
     * activity lifecycle forwards call it directly. It therefore has to be set before the launcher
     * reports lifecycle events to this view.
     */
    public IndicatorHost presenter;
    /**
     * Weight of each preview by its distance from the drag position, used to share the push
     * offset among the previews before and after it; every preview weighs the same.
     */
    public int[] pageItemCounts = new int[0];
    public int indicatorType = 0;
    /**
     * Width in pixels of the leftRect and rightRect edge strips, read once in onFinishInflate. A
     * width of zero leaves both rects empty, and onMeasure then recomputes them on every pass.
     */
    public int indicatorWidth;
    /**
     * Kept for formatPageText, which reads the configured locale's country from it.
     */
    public Context context;
    /**
     * Layer type last requested through setPreviewsLayerType. addIndicatorForLayout applies it to
     * each indicator it inserts; rebuildIndicators does not set a layer type on the indicators it
     * inflates.
     */
    public int previewsLayerType;
    /**
     * Left edge strip, indicatorWidth wide and the full height, exposed through getLeftRect;
     * rightRect is the same strip at the right edge.
     */
    public Rect leftRect;
    public Rect rightRect;
    /**
     * Spread-out position of each child: a gap-based offset around the middle of its strip page.
     * It is resized to childCount on every show, extended on hide when screens were added, and
     * read by the running show/hide animator through getCurrentTranslations.
     */
    public float[] translationsX;
    /**
     * Child count recorded when the strip was last shown. The hide path compares it with the
     * current count to tell added from removed screens, and to pick the label and removal-image
     * animations.
     */
    public int lastChildCount;
    /**
     * Uniform collapsed offset chosen on show and adjusted on hide, so a hide after screens were
     * removed starts from the offset the show used.
     */
    public float offsetX;
    /**
     * Collapsed position of each child: the show animation starts from it and the hide animation
     * ends on it. fillTargetTranslations and computeTargetTranslations replace the whole array
     * with one sized to the child count.
     */
    public float[] targetTranslations;
    /**
     * Read with getDimensionPixelSize, so it holds a pixel size; it is only returned by
     * getFinalScaleDps.
     */
    public float finalScaleDps;
    /**
     * Single 0-to-1 animator reused by every animatePreviewPush call; each call cancels it and
     * replaces its listeners. createShowHideAnimator declares its own local animator and does not
     * touch this one.
     */
    public ValueAnimator animator;
    public Workspace workspace;
    public OriginFolderPagedView originFolderPagedView;
    /**
     * Set by createShowHideAnimator to the requested state. It gates addIndicatorForLayout and
     * onPageSwitched, and asking for the state already held makes createShowHideAnimator return
     * null.
     */
    public boolean previewVisible = false;
    public boolean isAnimating = false;
    /**
     * Page label such as 3/7, shown when the children overflow one page. The show, hide and update
     * paths dereference it without a check, so setIndicatorText must be called first.
     */
    public TextView indicatorText;
    /**
     * Extra image moved and faded alongside the first indicator during an animated show or hide.
     * It is used only when the strip belongs to the launcher's own workspace.
     */
    public ImageView animMirafenIndicator;
    /**
     * animIndicatorFst and animIndicatorSec slide and fade for one or two removed screens while a
     * hide animation collapses the strip. Their positions come from lastChildCount and the new
     * child count.
     */
    public ImageView animIndicatorFst;
    public ImageView animIndicatorSec;

    public WorkspaceIndicatorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * translationsX and targetTranslations start as ten zeros until the first show or target
     * computation replaces them. The animator runs 0 to 1 and gets its duration, interpolator and
     * listeners per push animation.
     */
    public WorkspaceIndicatorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        leftRect = new Rect();
        rightRect = new Rect();
        translationsX = new float[10];
        lastChildCount = 0;
        offsetX = 0f;
        targetTranslations = new float[10];
        animator = ValueAnimator.ofFloat(0f, 1f);
        this.context = context;
    }

    /**
     * Entry point from PresenterView. The cast makes any object that is not an IndicatorHost throw
     * ClassCastException before the null check in the typed overload runs.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((IndicatorHost) presenter);
    }

    /**
     * Rejects null through checkNotNull, so this method never clears an existing presenter.
     */
    public void setPresenter(IndicatorHost presenter) {
        LauncherUtilities.checkNotNull(presenter, "presenter in WorkspacePreview");
        this.presenter = presenter;
    }

    @Override
    public IndicatorHost getPresenter() {
        return presenter;
    }

    /**
     * Adjacent screens do not fade and the first page is laid out centered. The edge-strip width
     * used by onMeasure and the final scale size are read here, after inflation.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setFadeInAdjacentScreens(false);
        setFirstPageLayoutCenter(true);
        final Resources resources = getResources();
        indicatorWidth = resources.getDimensionPixelSize(R.dimen.indicator_with);
        finalScaleDps = resources.getDimensionPixelSize(R.dimen.indicator_final_scale_dp);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The edge rects are computed only while one of them is empty, so after the first usable
        // measure they keep that size even if the view later measures differently. Example: width
        // 1080, indicatorWidth 60 and height 100 give left 0..60 and right 1020..1080.
        if (leftRect.width() <= 0 || leftRect.height() <= 0 || rightRect.width() <= 0 || rightRect.height() <= 0) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            leftRect.set(0, 0, indicatorWidth, h);
            rightRect.set(w - indicatorWidth, 0, w, h);
        }
    }

    /**
     * Applies the layer type to the inner container of every current child. Each child must be a
     * LauncherIndicator or the cast throws.
     */
    public void setPreviewsLayerType(final int layerType) {
        this.previewsLayerType = layerType;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            LauncherIndicator pagedPreview = (LauncherIndicator) getChildAt(i);
            pagedPreview.getContainer().setLayerType(layerType, null);
        }
    }

    /**
     * Inserts one indicator for a newly added screen, but only while the strip is shown and
     * VISIBLE. When the strip is hidden nothing happens, and the next show rebuilds all children
     * through rebuildIndicators anyway.
     */
    public void addIndicatorForLayout(final CellLayout cellLayout) {
        if (previewVisible && getVisibility() == VISIBLE) {
            // The index comes from the workspace's child order, and addView below reuses it so the
            // strip stays in screen order.
            final int screenIndex = getWorkspace().indexOfChild(cellLayout);
            // A negative index means the layout is not a child of the workspace; the method logs
            // and returns, leaving the strip unchanged.
            if (screenIndex < 0) {
                if (Logger.isLoggable) {
                    Logger.error("Launcher.WorkspaceIndicatorContainer", "on screen added, but cant't get screen index. " + cellLayout.getScreenId());
                }
                return;
            }
            LauncherIndicator pagedPreview = (LauncherIndicator) LayoutInflater.from(Launcher.getInstance()).inflate(R.layout.launcher_indicator, this, false);
            pagedPreview.setCellLayout(cellLayout);
            pagedPreview.setOnClickListener(this);
            pagedPreview.getContainer().setLayerType(previewsLayerType, null);
            pagedPreview.setHapticFeedbackEnabled(false);
            WorkspacePreviewInfo workspacePreviewInfo = new WorkspacePreviewInfo();
            workspacePreviewInfo.setIndex(screenIndex);
            workspacePreviewInfo.setCreationTime(cellLayout.getScreenId());
            pagedPreview.setTag(workspacePreviewInfo);
            pagedPreview.setPresenter(new IndicatorPresenterImpl(workspacePreviewInfo, pagedPreview));
            // The new dot starts fully transparent until a later alpha pass reaches it, such as
            // updateScrollFade or the hide animation's per-frame update.
            pagedPreview.getIndicator().setAlpha(0f);
            addView(pagedPreview, screenIndex, new PagedItemsView.LayoutParams(pagedPreview.getLayoutParams()));
            boolean isRTL = LauncherUtilities.isRtl();
            // In right-to-left layout, a child that lands alone on a new page marks children as
            // changed and requests a layout. Example: five per page, the sixth child gives 6 % 5
            // == 1.
            if (isRTL && (getChildCount() % getPageItemCount() == 1)) {
                childrenChanged = true;
                requestLayout();
            }
        }
    }

    /**
     * Discards all indicators and builds them again: first one per workspace screen, then one per
     * folder page. All are appended to this one container, so folder indicators follow the
     * workspace ones.
     */
    public void rebuildIndicators() {
        clearIndicators();
        final Launcher launcher = Launcher.getInstance();
        // With no launcher the strip stays empty, because clearIndicators has already run.
        if (launcher == null) {
            Logger.d("Launcher.WorkspaceIndicatorContainer", "launcher == null so return");
            return;
        }

        // workspace
        ViewGroup workspace = getWorkspace();
        if (workspace != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(launcher);
            int screens = workspace.getChildCount();
            for (int i = 0; i < screens; i++) {
                CellLayout layout = (CellLayout) workspace.getChildAt(i);
                LauncherIndicator pagedPreview = (LauncherIndicator) layoutInflater.inflate(R.layout.launcher_indicator, this, false);
                pagedPreview.setCellLayout(layout);
                pagedPreview.setOnClickListener(this);
                pagedPreview.setHapticFeedbackEnabled(false);
                WorkspacePreviewInfo workspacePreviewInfo = new WorkspacePreviewInfo();
                // The info records the child position as index and the screen id through
                // setCreationTime. The IndicatorPresenterImpl built below works from this same
                // object.
                workspacePreviewInfo.setIndex(i);
                workspacePreviewInfo.setCreationTime(layout.getScreenId());
                pagedPreview.setTag(workspacePreviewInfo);
                pagedPreview.setPresenter(new IndicatorPresenterImpl(workspacePreviewInfo, pagedPreview));
                PagedItemsView.LayoutParams params = new PagedItemsView.LayoutParams(pagedPreview.getLayoutParams());
                // Every child carries the total screen count as its item count; the folder loop
                // below uses the folder's own page count.
                params.setItemCount(screens);
                addView(pagedPreview, params);
                // The description is based on getCurrentPage at build time and is not refreshed
                // here when the current page later changes.
                setIndicatorDescription(pagedPreview, i, false);
                pagedPreview.setLongClickable(true);
            }
            // Runs before the folder indicators are appended, so its child scan and page label see
            // the workspace indicators only.
            updateCurrentIndicator(false);
        }

        // folder
        if (originFolderPagedView != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(launcher);
            int screens = originFolderPagedView.getChildCount();
            for (int i = 0; i < screens; i++) {
                CellLayout layout = (CellLayout) originFolderPagedView.getChildAt(i);
                LauncherIndicator pagedPreview = (LauncherIndicator) layoutInflater.inflate(R.layout.launcher_indicator, this, false);
                pagedPreview.setCellLayout(layout);
                pagedPreview.setOnClickListener(this);
                pagedPreview.setHapticFeedbackEnabled(false);
                WorkspacePreviewInfo workspacePreviewInfo = new WorkspacePreviewInfo();
                workspacePreviewInfo.setIndex(i);
                workspacePreviewInfo.setCreationTime(layout.getScreenId());
                pagedPreview.setTag(workspacePreviewInfo);
                pagedPreview.setPresenter(new IndicatorPresenterImpl(workspacePreviewInfo, pagedPreview));
                PagedItemsView.LayoutParams params = new PagedItemsView.LayoutParams(pagedPreview.getLayoutParams());
                params.setItemCount(screens);
                addView(pagedPreview, params);
                setIndicatorDescription(pagedPreview, i, false);
                pagedPreview.setLongClickable(true);
            }
        }
    }

    /**
     * Builds the spoken text from a current-or-select prefix plus a page phrase with a 1-based
     * number, so child 0 reads as page 1. It also registers the long-click accessibility labels.
     */
    public final void setIndicatorDescription(LauncherIndicator pagedPreview, int i, boolean z) {
        // 无障碍播报
        pagedPreview.setContentDescription(new StringBuilder().append((getCurrentPage() == i) ? getContext().getString(R.string.accessibility_is_current) : getContext().getString(R.string.accessibility_tap_to_select)).append(String.format(getContext().getString(R.string.accessibility_transition_to_page), i + 1)).toString());
        TalkBackManager.setLongClickDelegate(pagedPreview,
                getContext().getString(R.string.execute_default_action),
                getContext().getString(R.string.accessibility_move_screen), false);
    }

    public OriginFolderPagedView getOriginFolderPagedView() {
        return originFolderPagedView;
    }

    public void setOriginFolderPagedView(final OriginFolderPagedView originFolderPagedView) {
        this.originFolderPagedView = originFolderPagedView;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The limit depends on whether the attached workspace is a FolderPagedView. The same query
     * decides the hide label count in createShowHideAnimator.
     */
    @Override
    public int getMaxScreenCount() {
        return LauncherEnvironmentManager.getInstance().getMaxScreenCount(getWorkspace() instanceof FolderPagedView);
    }

    public Rect getLeftRect() {
        return leftRect;
    }

    public Rect getRightRect() {
        return rightRect;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(final int indicatorType) {
        this.indicatorType = indicatorType;
    }

    /**
     * With no presenter, outRect is left as the caller passed it.
     */
    @Override
    public void getHitRect2(Rect outRect) {
        if (presenter != null) {
            presenter.getHitRect2(outRect);
        }
    }

    @Override
    public void getLocationInParent(ViewParent draggedViewParent, int[] coord) {
        if (presenter != null) {
            presenter.getLocationInParent(draggedViewParent, coord);
        }
    }

    /**
     * With no presenter every drop is refused; canAccept below follows the same rule.
     */
    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return presenter != null && presenter.acceptsDrop(dragObject);
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        DropTarget dropTarget = presenter;
        return dropTarget != null && dropTarget.canAccept(dragObject);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        DragController.DragListener dl = presenter;
        if (dl != null) {
            dl.onDragEnd(dragObject);
        }
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragStart2(dragObject);
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        DropTarget dropTarget = presenter;
        if (dropTarget != null) {
            dropTarget.onDragExit(dragObject);
        }
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean isInteractive) {
        ItemDragListener listener = presenter;
        if (listener != null) {
            listener.onDragBegin(dragObject, isInteractive);
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {
        this.presenter.onDragFinished(dragObject, success);
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean success) {
        ItemDragListener listener = presenter;
        if (listener != null) {
            listener.onDropCompleted(dragObject, success);
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        DropTarget dropTarget = presenter;
        if (dropTarget != null) {
            dropTarget.onDragOver(dragObject);
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        DragController.DragListener dl = presenter;
        if (dl != null) {
            dl.onDragStart(dragObject);
        }
    }

    /**
     * An indicator starting its own drag is handed to the presenter through setIndicator, not
     * through the DragObject forwards above.
     */
    @Override
    public void onDragStart(LauncherIndicator launcherIndicator) {
        IndicatorHost ip = presenter;
        if (ip != null) {
            ip.setIndicator(launcherIndicator);
        }
    }

    @Override
    public void onDrop(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDrop(dragObject);
        }
    }

    //----------------------------------功能函数---------------------------------------
    @Override
    public void onPageSwitched(View outView, int newPage, boolean vertical) {
        if (Launcher.getInstance() == null || !previewVisible || getWorkspace().getPresenter().isSwitching()) {
            Logger.d("Launcher.WorkspaceIndicatorContainer", "page switch return.");
            return;
        }
        updateCurrentIndicator(vertical);
    }

    /**
     * Finds the CellLayout at the workspace's next page, flags the matching indicator as current
     * and clears the rest. It then brings the strip to the page holding that indicator, scrolling
     * when animate is set and jumping otherwise.
     */
    public void updateCurrentIndicator(final boolean animate) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }

        // Uses getNextPage rather than the current page, so during a workspace scroll the
        // destination screen's indicator is the one marked.
        CellLayout currentLayout = (CellLayout) workspace.getChildAt(workspace.getNextPage());

        int count = getChildCount();
        int currentPage = 0;
        for (int i = 0; i < count; i++) {
            LauncherIndicator pagedPreview = (LauncherIndicator) getChildAt(i);
            boolean isRTL = LauncherUtilities.isRtl();
            if (isRTL) {
                if (pagedPreview.getCellLayout() == currentLayout) {
                    pagedPreview.setCurrently(true);
                    // In right-to-left layout the page index is mirrored: with three strip pages,
                    // an indicator on page 0 yields page 2.
                    int index = getPageIndexOfChild(i);
                    currentPage = getPageCount() - 1 - index;
                } else {
                    pagedPreview.setCurrently(false);
                }
            } else {
                if (pagedPreview.getCellLayout() == currentLayout) {
                    pagedPreview.setCurrently(true);
                    currentPage = getPageIndexOfChild(i);
                } else {
                    pagedPreview.setCurrently(false);
                }
            }
        }
        // The label updates only once the children fill at least one page. Its total is the child
        // count here, and its position is the workspace's next page.
        if (count >= pageItemCount) {
            indicatorText.setText(formatPageText(getNextPageByWorkspace(), count));
        }

        // No scroll is requested when the strip is already heading to that page.
        if (currentPage != getNextPage()) {
            if (animate) {
                scrollToPage(currentPage);
            } else {
                setCurrentPage(currentPage);
            }
        }
    }

    /**
     * Falls back to the strip's own next page when no workspace is attached.
     */
    public int getNextPageByWorkspace() {
        if (getWorkspace() != null) {
            return getWorkspace().getNextPage();
        }
        return getNextPage();
    }

    public void setAnimMirafenIndicator(final ImageView animMirafenIndicator) {
        this.animMirafenIndicator = animMirafenIndicator;
    }

    public void setAnimIndicatorFst(final ImageView animIndicatorFst) {
        this.animIndicatorFst = animIndicatorFst;
    }

    public void setAnimIndicatorSec(final ImageView animIndicatorSec) {
        this.animIndicatorSec = animIndicatorSec;
    }

    /**
     * Without a presenter nothing is accepted.
     */
    @Override
    public boolean accept(InfoItemView objInfo) {
        if (presenter != null) {
            return presenter.accept(objInfo);
        }
        return false;
    }

    @Override
    public void onItemAdded(InfoItemView view) {
        if (presenter != null) {
            presenter.onItemAdded(view);
        }
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> itemInfoList) {
    }

    /**
     * release runs on every indicator before removeAllViews, so each child is released once per
     * rebuild or per hide end.
     */
    public void clearIndicators() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            LauncherIndicator indicator = (LauncherIndicator) getChildAt(i);
            indicator.release();
        }
        removeAllViews();
    }

    //-----------------------------------拖拽动画------------------------------------
    public void animatePreviewPush(boolean pushingIn, int dragoverIndex) {
        Logger.d("Launcher.WorkspaceIndicatorContainer", "previewAnimationPushing push:" + pushingIn + " dragoverIndex:" + dragoverIndex);
        int childCount = getChildCount();
        if (dragoverIndex < 0 || dragoverIndex >= childCount) {
            return;
        }

        float[] originalTrans = new float[childCount];
        final float[] targetTrans = new float[childCount];

        // The weights are reallocated and filled with 1 only when the array is shorter than a
        // page; a longer array keeps whatever weights it holds.
        if (pageItemCounts.length < pageItemCount) {
            pageItemCounts = new int[pageItemCount];
            java.util.Arrays.fill(pageItemCounts, 1);
        }
        // baseItemIndex is the strip page of the dragged-over child. The last page can hold fewer
        // children: with seven children, five per page and page 1 last, page 1 holds two.
        int baseItemIndex = dragoverIndex / pageItemCount;
        final int childItems;
        if (baseItemIndex == getPageCount() - 1) {
            childItems = childCount - baseItemIndex * pageItemCount;
        } else {
            childItems = pageItemCount;
        }

        // Targets center the page on its middle. Four items get -1.5, -0.5, 0.5 and 1.5 gaps; five
        // items get -2, -1, 0, 1 and 2 gaps, each times the layout direction sign. Entries for
        // other pages stay 0 in both arrays.
        int midIndex = baseItemIndex * pageItemCount + childItems / 2;
        for (int childIndex = baseItemIndex * pageItemCount; childIndex < baseItemIndex * pageItemCount + childItems; childIndex++) {
            originalTrans[childIndex] = getChildAt(childIndex).getTranslationX();
            if (childItems % 2 == 0) {
                if (childIndex < midIndex) {
                    if (childIndex == midIndex - 1) {
                        targetTrans[childIndex] = -1 * LauncherUtilities.getLayoutDirectionSign() * pageGap / 2f;
                    } else {
                        targetTrans[childIndex] = (-1 * (midIndex - childIndex - 1) * pageGap - pageGap / 2f) * LauncherUtilities.getLayoutDirectionSign();
                    }
                } else {
                    if (childIndex == midIndex) {
                        targetTrans[childIndex] = LauncherUtilities.getLayoutDirectionSign() * pageGap / 2f;
                    } else {
                        targetTrans[childIndex] = ((childIndex - midIndex) * pageGap + pageGap / 2f) * LauncherUtilities.getLayoutDirectionSign();
                    }
                }
            } else {
                if (childIndex < midIndex) {
                    targetTrans[childIndex] = -1 * pageGap * (midIndex - childIndex) * LauncherUtilities.getLayoutDirectionSign();
                } else {
                    if (childIndex == midIndex) {
                        targetTrans[childIndex] = 0;
                    } else {
                        targetTrans[childIndex] = (LauncherUtilities.getLayoutDirectionSign() * pageGap * (childIndex - midIndex));
                    }
                }
            }
        }

        if (pushingIn) {
            //插入位置前相对于自身滞后Item的偏移量
            if (dragoverIndex - baseItemIndex * pageItemCount > 1) {
                // Previews between the page start and the drag position get (pageGap +
                // pagedItemWidth) times their page slot minus the weighted running sum. With all
                // weights 1, avgItemOff equals pageGap + pagedItemWidth, the running sum matches,
                // and the correction is 0.
                float total = (dragoverIndex - pageItemCount * baseItemIndex) * (pageGap + pagedItemWidth);
                int itemSum = 0;
                for (int previewIndex = 1; previewIndex <= dragoverIndex - baseItemIndex * pageItemCount; previewIndex++) {
                    itemSum += pageItemCounts[previewIndex];
                }
                int offSum = 0;
                // A zero weight sum gives a zero share instead of a division by zero.
                float avgItemOff = itemSum == 0 ? 0 : total / itemSum;
                for (int previewIndex = baseItemIndex * pageItemCount + 1; previewIndex < dragoverIndex; previewIndex++) {
                    // offSum is truncated to int at every step, so fractional shares are dropped
                    // as it accumulates.
                    offSum = (int) (offSum + pageItemCounts[previewIndex % pageItemCount] * avgItemOff);
                    targetTrans[previewIndex] -= LauncherUtilities.getLayoutDirectionSign() * ((pageGap + pagedItemWidth) * (previewIndex % pageItemCount) - offSum);
                }
            }

            //插入位置后相对于自身滞后Item的偏移量
            int maxPreviewIndex = childItems + pageItemCount * baseItemIndex - 1;
            // The mirror pass covers previews after the drag position, walking back from the
            // page's last preview and reading the weights by distance from that end. A zero weight
            // sum returns from the method before the animator is touched, so no animation runs.
            if (maxPreviewIndex - dragoverIndex > 1) {
                int total = (maxPreviewIndex - dragoverIndex) * (pageGap + pagedItemWidth);
                int itemSum = 0;
                for (int previewIndex = 1; previewIndex <= maxPreviewIndex - dragoverIndex; previewIndex++) {
                    itemSum += pageItemCounts[previewIndex];
                }
                if (itemSum == 0) {
                    return;
                }
                int offSum = 0;
                float avgItemOff = total / (float) itemSum;
                for (int previewIndex = maxPreviewIndex - 1; previewIndex > dragoverIndex; previewIndex--) {
                    offSum = (int) (offSum + pageItemCounts[maxPreviewIndex - previewIndex] * avgItemOff);
                    targetTrans[previewIndex] += LauncherUtilities.getLayoutDirectionSign() * ((pageGap + pagedItemWidth) * (maxPreviewIndex - previewIndex) - offSum);
                }
            }
        }

        // originalTrans was read before this cancel. Cancelling a running ValueAnimator also
        // delivers the previous end callback, which snaps that run's children to its own targets.
        // The first new frame then interpolates from the positions captured earlier.
        if (animator.isRunning()) {
            animator.cancel();
        }
        // 移除上一次拖拽动画的监听，避免重复叠加
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        if (pushingIn) {
            animator.setInterpolator(Interpolators2.standardInterpolator);
        } else {
            animator.setInterpolator(Interpolators2.emphasizedInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Linear blend per frame: step 0 keeps each child where it was and step 1 puts it
                // on its target; the interpolator shapes step.
                float step = (Float) animation.getAnimatedValue();
                for (int itemIndex = baseItemIndex * pageItemCount; itemIndex < baseItemIndex * pageItemCount + childItems; itemIndex++) {
                    View item = getChildAt(itemIndex);
                    if (item != null) {
                        item.setTranslationX(originalTrans[itemIndex] * (1 - step) + targetTrans[itemIndex] * step);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // On end, children are placed exactly on their targets. Children removed in the
                // meantime come back as null from getChildAt and are skipped.
                int maxItem = baseItemIndex * pageItemCount + childItems;
                for (int itemIndex = baseItemIndex * pageItemCount; itemIndex < maxItem; itemIndex++) {
                    View item = getChildAt(itemIndex);
                    if (item != null) {
                        item.setTranslationX(targetTrans[itemIndex]);
                    }
                }
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.setDuration(150);
        animator.start();
    }

    //---------------------------------显示/隐藏动画---------------------------------
    public void finishHide() {
        Animation hideAnim = getAnimation();
        if (hideAnim != null) {
            hideAnim.setAnimationListener(null);
            hideAnim.cancel();
            clearAnimation();
        }
        this.setVisibility(GONE);
    }

    /**
     * Does nothing while detached or already VISIBLE. If no animator comes back (state already
     * shown, launcher or workspace missing, or fromUserFolder false), the container is made
     * visible directly. Otherwise the set runs for 300 ms and sets VISIBLE at its end.
     */
    public void showWorkspacePreview(final boolean fromUserFolder, final boolean slide) {
        if (!isAttachedToWindow()) {
            return;
        }

        Logger.d("Launcher.WorkspaceIndicatorContainer", "showWorkspacePreviewAnimation animated:" + fromUserFolder + ",menu:" + slide + ",getVisibility:" + getVisibility());

        if (getVisibility() == VISIBLE) {
            return;
        }

        clearAnimation();
        final AnimatorSet showAnimatorSet = new AnimatorSet();
        Animator showAnimator = createShowHideAnimator(true, fromUserFolder, slide, 0, Interpolators2.standardInterpolator, Interpolators2.standardInterpolator);
        if (showAnimator == null) {
            setVisibility(VISIBLE);
            return;
        }

        showAnimatorSet.play(showAnimator);
        // The duration set on the AnimatorSet applies to its child animator.
        showAnimatorSet.setDuration(300);

        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });

        showAnimatorSet.start();
    }

    /**
     * Counterpart of showWorkspacePreview: does nothing while detached or not VISIBLE, uses the
     * emphasized and ease-in-out interpolators, and ends in finishHide, either at once or when the
     * 300 ms set ends.
     */
    public void hideWorkspacePreview(final boolean fromUserFolder, final boolean slide) {
        if (!isAttachedToWindow()) {
            return;
        }

        Logger.d("Launcher.WorkspaceIndicatorContainer", "hideWorkspacePreviewAnimation animated:" + fromUserFolder + ",menu:" + slide + ",getVisibility:" + getVisibility());

        if (getVisibility() != VISIBLE) {
            return;
        }

        clearAnimation();
        final AnimatorSet hideAnimatorSet = new AnimatorSet();
        Animator hideAnimator = createShowHideAnimator(false, fromUserFolder, slide, 0, Interpolators2.emphasizedInterpolator, Interpolators2.easeInOutInterpolator);
        if (hideAnimator == null) {
            finishHide();
            return;
        }

        hideAnimatorSet.play(hideAnimator);
        hideAnimatorSet.setDuration(300);

        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                finishHide();
            }
        });

        hideAnimatorSet.start();
    }

    /**
     * Shows or hides the previews at once, or through the show/hide animation when animate is
     * set.
     */
    public void setVisibleIndicators(boolean visible, boolean animate) {
        if (animate) {
            if (visible) {
                // Passing fromUserFolder false means createShowHideAnimator builds no
                // ValueAnimator. It applies the end positions and visibility itself and returns
                // null, and the show and hide methods then set the final visibility directly.
                showWorkspacePreview(false, false);
            } else {
                hideWorkspacePreview(false, false);
            }
            return;
        }
        if (visible) {
            // An immediate show stops any legacy view Animation before making the container
            // visible; an immediate hide gets the same cleanup through finishHide.
            clearAnimation();
            setVisibility(VISIBLE);
        } else {
            finishHide();
        }
    }

    public void setIndicatorText(TextView indicatorText) {
        this.indicatorText = indicatorText;
    }

    /**
     * Prepares a show or hide of the strip and returns its animator or null. On show it rebuilds
     * the children, sizes translationsX and computes collapsed targets; on hide it reuses the
     * show-time positions against the new child count. With fromUserFolder set, the returned
     * 0-to-1 animator moves children, label and extra images every frame; without it the end state
     * is applied here. previewVisible is updated before returning, whether or not the animator is
     * ever started.
     */
    public Animator createShowHideAnimator(final boolean show, boolean fromUserFolder, boolean verticalTouch, int delay, TimeInterpolator startInterpolator, TimeInterpolator endInterpolator) {
        // Because && binds tighter than ||, the last test returns null only when both the
        // workspace and the folder view are missing.
        if (previewVisible == show || Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null || getWorkspace() == null && getOriginFolderPagedView() == null) {
            return null;
        }

        // This local animator hides the field of the same name. It is created only when
        // fromUserFolder is set, so every other caller gets null back.
        ValueAnimator animator = null;
        if (fromUserFolder) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
        Resources resources = getResources();
        // True only for the launcher's own workspace, outside MENU_WORKSPACE, with indicators
        // enabled. It switches on the Mirafen image, the half-item offsets and the adjusted end
        // positions below.
        boolean isWorkspaceIndicator = LauncherEnvironmentManager.getInstance().isIndicatorEnabled() &&
                Launcher.getInstance().getWorkspace().getState() != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE &&
                workspace == Launcher.getInstance().getWorkspace();
        int previewBottomMargin = getResources().getDimensionPixelOffset(R.dimen.workspace_preview_bubble_margin_bottom);
        Logger.d("Launcher.WorkspaceIndicatorContainer", "getShowHideAnim previewBottomMargin:" + previewBottomMargin);
        // Half the space between the dots row height and the dot diameter; it is subtracted from
        // the preview margin. Example: a 24 px row and an 8 px dot give 8 px.
        int indicatorBottomOffset = (resources.getDimensionPixelSize(R.dimen.workspace_dots_layout_height) -
                resources.getDimensionPixelOffset(R.dimen.workspace_dots_diameter_without_stroke)) / 2;
        boolean is6Layout = (LayoutMetrics.currentLayoutType() == 6);
        previewBottomMargin = previewBottomMargin - indicatorBottomOffset;

        if (show) {
            final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // Only the launcher's own workspace gets the standard bottom margin, and requestLayout
            // runs only when the margin changed.
            if (lp.bottomMargin != previewBottomMargin && workspace == Launcher.getInstance().getWorkspace()) {
                lp.bottomMargin = previewBottomMargin;
                requestLayout();
            }

            // Reached when the first check did not set the margin. While a launch is pending, the
            // margin comes from the pending dimension in layout type 6 or the standard one
            // otherwise, again minus the dot offset.
            if (lp.bottomMargin != previewBottomMargin && Launcher.getInstance().isLaunchPending()) {
                lp.bottomMargin = (is6Layout ? resources.getDimensionPixelOffset(R.dimen.workspace_preview_bubble_margin_bottom_pendingd) : resources.getDimensionPixelOffset(R.dimen.workspace_preview_bubble_margin_bottom)) - indicatorBottomOffset;
                requestLayout();
            }

            // Children are rebuilt before childCount is read, so the counts below describe the
            // current screens.
            rebuildIndicators();
        }

        final int childCount = getChildCount();
        if (show) {
            // A fresh array on every show; the spread loop further down fills it.
            translationsX = new float[childCount];
            // 记录子view当前的数量
            lastChildCount = childCount;
        } else if (translationsX.length < childCount) {
            // On hide after screens were added, missing entries continue the last step: [-30, -10,
            // 10] grown to five becomes [-30, -10, 10, 30, 50]. With one known entry the following
            // ones copy it, and with none they all stay 0.
            float[] tt = new float[childCount];
            // 数组拷贝，计算缺少项的的translateX的值
            for (int i = 0; i < childCount; i++) {
                if (i < translationsX.length) {
                    tt[i] = translationsX[i];
                } else if (i >= 1) {
                    float lastDistance = 0;
                    if (i >= 2) {
                        lastDistance = tt[i - 1] - tt[i - 2];
                    }
                    tt[i] = tt[i - 1] + lastDistance;
                }
            }

            translationsX = tt;
        }

        // Half an item width for the workspace indicator, 0 otherwise. The label slides between
        // this horizontal offset and 0 during the animation.
        float workspaceMenuOffsetX = isWorkspaceIndicator ? (pagedItemWidth / 2f) : 0;
        if (show) {
            // Show targets. In MENU_WORKSPACE the offset is 0. Otherwise up to one page collapses
            // by a full item width for the workspace indicator or half a width for others, exactly
            // one extra child collapses by half a width or 0, and more children get per-page
            // positions. Example: width 40, five per page, three children, workspace indicator:
            // every target is 40 times the direction sign.
            if (Launcher.getInstance().getWorkspace().getState() == WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
                offsetX = 0;
                if (childCount <= pageItemCount) {
                    fillTargetTranslations(childCount, 0);
                } else {
                    computeTargetTranslations(childCount, false, true);
                }
            } else {
                if (childCount <= pageItemCount) {
                    offsetX = isWorkspaceIndicator ? pagedItemWidth : (pagedItemWidth / 2f);
                    fillTargetTranslations(childCount, offsetX);
                } else if (childCount == pageItemCount + 1) {
                    offsetX = isWorkspaceIndicator ? (pagedItemWidth / 2f) : 0;
                    fillTargetTranslations(childCount, offsetX);
                } else {
                    offsetX = isWorkspaceIndicator ? (pagedItemWidth / 2f) : 0;
                    computeTargetTranslations(childCount, isWorkspaceIndicator, true);
                }
            }
        } else {
            // Hide targets in MENU_WORKSPACE. More than a page uses per-page positions for the
            // current count. Otherwise the offset is 0, moved back by half a width when screens
            // were added since the show.
            if (Launcher.getInstance().getWorkspace().getState() == WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
                if (childCount > pageItemCount) {
                    computeTargetTranslations(childCount, false, true);
                } else {
                    offsetX = 0f;
                    if (childCount > lastChildCount && childCount <= pageItemCount) {
                        offsetX -= pagedItemWidth / 2f;
                    }

                    fillTargetTranslations(childCount, offsetX);
                }
            } else {
                // Hide targets outside the menu: more than a page uses per-page positions, with
                // the last page sized by the items it showed before removal.
                if (childCount > pageItemCount) {
                    computeTargetTranslations(childCount, isWorkspaceIndicator, false);
                } else {
                    // After removals, the offset changes by half a width for each removed screen
                    // beyond the first. Example: width 40, offset 40, five shown and three left
                    // gives 60; one removed keeps 40; equal counts give 20. Dropping from more
                    // than P+1 to exactly P on the workspace indicator resets it to half a width.
                    if (offsetX != 0f && childCount <= lastChildCount) {
                        if (isWorkspaceIndicator && lastChildCount > pageItemCount + 1 && childCount == pageItemCount) {
                            offsetX = pagedItemWidth / 2f;
                        } else {
                            offsetX += (lastChildCount - childCount - 1) * pagedItemWidth / 2f;
                        }
                    }

                    fillTargetTranslations(childCount, offsetX);
                }

                // A negative offset is clamped to 0 and the targets are refilled with it.
                if (offsetX < 0) {
                    offsetX = 0f;
                    fillTargetTranslations(childCount, offsetX);
                }
            }
        }

        // Title height. A vertical touch lifts the label by this amount through translationY, and
        // the show/hide animation moves the label by distanceY.
        final int distanceY = ViewDescriptionManager.getInstance().getWorkspace().titleHeight;
        float translationY = verticalTouch ? -distanceY : 0;

        // 没有超过一页时，不显示页标
        if (show && childCount > pageItemCount || Launcher.getInstance().getWorkspace().getState() == WorkspacePresenter.WorkspaceState.MENU_WORKSPACE &&
                childCount > pageItemCount && lastChildCount <= pageItemCount && !show) {
            // Reached when showing more than a page, or when hiding in MENU_WORKSPACE after the
            // count grew past a page, since && binds before ||. The label is measured with
            // unspecified specs to get its natural height for the margin below.
            indicatorText.setText(formatPageText(getNextPageByWorkspace(), childCount));
            final int wm = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int hm = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            indicatorText.measure(wm, hm);

            if (workspace == Launcher.getInstance().getWorkspace()) {
                // 计算页标的底边距
                MarginLayoutParams textLp = (MarginLayoutParams) indicatorText.getLayoutParams();
                // Centers the label within the dots row above the preview margin and lifts it by
                // half the drawable padding. Example: margin 40, row 24, text 20 and padding 4
                // give 40 + 2 - 2 = 40.
                float indicatorTextMargin = previewBottomMargin + (resources.getDimensionPixelSize(R.dimen.workspace_dots_layout_height) - indicatorText.getMeasuredHeight()) / 2f - resources.getDimension(R.dimen.automatic_add_icon_drawable_padding) / 2f;
                if (textLp.bottomMargin != (int) indicatorTextMargin) {
                    textLp.bottomMargin = (int) indicatorTextMargin;
                    indicatorText.requestLayout();
                }
            }
        }

        // On hide with at least a page of children, the label total is childCount either at the
        // maximum screen count or when both launcher-state conditions hold; otherwise it is one
        // more. Example: WORKSPACE state, own workspace, six children, maximum nine: the first
        // condition fails, so the label shows seven.
        if (!show && Launcher.getInstance() != null && childCount >= pageItemCount) {
            // 设置页标数字
            int count = childCount == LauncherEnvironmentManager.getInstance().getMaxScreenCount(workspace instanceof FolderPagedView)
                    || (Launcher.getInstance().getState() != Launcher.LauncherState.WORKSPACE || getWorkspace() != Launcher.getInstance().getWorkspace())
                    && (Launcher.getInstance().getState() != Launcher.LauncherState.USER_FOLDER || getWorkspace() == Launcher.getInstance().getWorkspace())
                    ? childCount : childCount + 1;
            indicatorText.setText(formatPageText(getNextPageByWorkspace(), count));
            indicatorText.requestLayout();
        }

        float mirafenStartX;
        float mirafenEndX;
        // Start and end positions for the Mirafen image exist only for the workspace indicator.
        // The -1 values in the other case are never applied, because every use checks
        // isWorkspaceIndicator.
        if (isWorkspaceIndicator) {
            if (show) {
                if (childCount <= pageItemCount + 1) {
                    // Show with up to P+1 children. Start centers the children packed without
                    // gaps; end is one slot (width plus gap) before the left edge of the spread
                    // row. Example: screen 1080, width 40, gap 20, three children: start 480, end
                    // 460 - 60 = 400, each times the direction sign.
                    mirafenStartX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() - pagedItemWidth * childCount) / 2f;
                    mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - (pagedItemWidth * childCount + pageGap * (childCount - 1))) / 2f - (pagedItemWidth + pageGap));
                } else {
                    mirafenStartX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() - (leftPadding + rightPadding) - pagedItemWidth) / 2f;
                    // On the last, partly filled strip page only the remaining children size the
                    // row; full pages use pageItemCount.
                    if (getNextPageByWorkspace() / pageItemCount == getPageCount() - 1 && childCount % pageItemCount != 0) {
                        mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - ((childCount % pageItemCount) * pagedItemWidth + (childCount % pageItemCount - 1) * pageGap)) / 2f - (pagedItemWidth + pageGap));
                    } else {
                        mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - (pageItemCount * pagedItemWidth + (pageItemCount - 1) * pageGap)) / 2f - (pagedItemWidth + pageGap));
                    }
                }
            } else {
                if (childCount <= pageItemCount) {
                    // Hide with a page or less. Start centers childCount + 1 packed items; end
                    // uses the spread row of lastChildCount, one slot before its edge.
                    mirafenStartX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() - (childCount + 1) * pagedItemWidth) / 2f;
                    mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - lastChildCount * pagedItemWidth - (lastChildCount - 1) * pageGap) / 2f - pagedItemWidth - pageGap);
                } else {
                    mirafenStartX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() - (leftPadding + rightPadding) - pagedItemWidth) / 2f;
                    if (getNextPageByWorkspace() / pageItemCount == getPageCount() - 1 && childCount % pageItemCount != 0) {
                        // pageChildItems counts what the last page held before removal, capped at
                        // a page. Example: two left plus two removed, five per page, gives 4.
                        int visualChangeChildItems = lastChildCount - childCount;
                        int pageChildItems = Math.min(childCount % pageItemCount + visualChangeChildItems, pageItemCount);
                        mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - pageChildItems * pagedItemWidth - (pageChildItems - 1) * pageGap) / 2f - pagedItemWidth - pageGap);
                    } else {
                        mirafenEndX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - pageItemCount * pagedItemWidth - (pageItemCount - 1) * pageGap) / 2f - pagedItemWidth - pageGap);
                    }
                }
            }
        } else {
            mirafenStartX = -1;
            mirafenEndX = -1;
        }

        if (isWorkspaceIndicator && show) {
            // 设置animMirafenIndicator的底边距
            final int mirafenIndicatorHeight = resources.getDimensionPixelSize(R.dimen.workspace_dots_layout_height);
            final int sdotsImgHeight = resources.getDimensionPixelSize(R.dimen.workspace_wide_dots_diameter);
            final MarginLayoutParams sLp = (MarginLayoutParams) animMirafenIndicator.getLayoutParams();
            // Centers the wide dot within the dots row above the preview margin. Example: margin
            // 40, row 24 and dot 12 give 46.
            int indicatorBottomMargin = (int) (previewBottomMargin + (mirafenIndicatorHeight - sdotsImgHeight) / 2f);
            if (sLp.bottomMargin != indicatorBottomMargin) {
                sLp.bottomMargin = indicatorBottomMargin;
                animMirafenIndicator.requestLayout();
            }
        }

        if (show) {
            for (int i = 0; i < childCount; i++) {
                // Same spread rule as animatePreviewPush, applied over every page, with the last
                // page using only its remaining children. Example: seven children, five per page:
                // the last two get -0.5 and 0.5 gaps.
                int baseItemIndex = i / pageItemCount;
                int childItems;
                if (baseItemIndex == getPageCount() - 1) {
                    childItems = childCount - baseItemIndex * pageItemCount;
                } else {
                    childItems = pageItemCount;
                }

                int midIndex = baseItemIndex * pageItemCount + childItems / 2;
                Logger.d("Launcher.WorkspaceIndicatorContainer", "child index：" + i + " page index：" + baseItemIndex + " page items：" + childItems + " middle：" + midIndex);
                if (childItems % 2 == 0) {
                    if (i < midIndex) {
                        if (i == midIndex - 1) {
                            translationsX[i] = -1 * LauncherUtilities.getLayoutDirectionSign() * pageGap / 2f;
                        } else {
                            translationsX[i] = (-1 * (midIndex - i - 1) * pageGap - pageGap / 2f) * LauncherUtilities.getLayoutDirectionSign();
                        }
                    } else {
                        if (i == midIndex) {
                            translationsX[i] = LauncherUtilities.getLayoutDirectionSign() * pageGap / 2f;
                        } else {
                            translationsX[i] = ((i - midIndex) * pageGap + pageGap / 2f) * LauncherUtilities.getLayoutDirectionSign();
                        }
                    }
                } else {
                    if (i < midIndex) {
                        translationsX[i] = -1 * pageGap * (midIndex - i) * LauncherUtilities.getLayoutDirectionSign();
                    } else {
                        if (i == midIndex) {
                            translationsX[i] = 0f;
                        } else {
                            translationsX[i] = (LauncherUtilities.getLayoutDirectionSign() * pageGap * (i - midIndex));
                        }
                    }
                }
            }
        }

        // A single or double removal animation runs only on hide, outside MENU_WORKSPACE, when
        // exactly one or two screens disappeared from a strip that fitted one page.
        boolean singleAnimIndicatorEnabled = !show && lastChildCount - childCount == 1 &&
                lastChildCount <= pageItemCount && Launcher.getInstance().getWorkspace().getState() !=
                WorkspacePresenter.WorkspaceState.MENU_WORKSPACE;
        boolean doubleAnimIndicatorEnabled = !show && lastChildCount - childCount == 2 &&
                lastChildCount <= pageItemCount && Launcher.getInstance().getWorkspace().getState() !=
                WorkspacePresenter.WorkspaceState.MENU_WORKSPACE;
        float fstStartX;
        float fstEndX;
        float secStartX;
        float secEndX;
        if (singleAnimIndicatorEnabled) {
            // animIndicatorFst控制动效
            if (animIndicatorFst != null) {
                final int indicatorItemHeight = resources.getDimensionPixelSize(R.dimen.workspace_dots_layout_height);
                final int indicatorItemImgHeight = resources.getDimensionPixelSize(R.dimen.workspace_wide_dots_diameter);
                final MarginLayoutParams fLp = (MarginLayoutParams) animIndicatorFst.getLayoutParams();
                int indicatorBettomMargin = (int) (previewBottomMargin + (indicatorItemHeight - indicatorItemImgHeight) / 2f);
                if (fLp.bottomMargin != indicatorBettomMargin) {
                    fLp.bottomMargin = indicatorBettomMargin;
                    animIndicatorFst.requestLayout();
                }
            }
            // fstEndX is the right edge of the packed new row, counting one extra item for the
            // workspace indicator. fstStartX is the left edge of the old spread row's last slot.
            // Example: screen 1080, width 40, gap 20, four shown, three left, workspace indicator:
            // end 620, start 650 - 40 = 610.
            int realChildCount = isWorkspaceIndicator ? childCount + 1 : childCount;
            fstEndX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() + realChildCount * pagedItemWidth) / 2f;
            fstStartX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() + lastChildCount * pagedItemWidth + (lastChildCount - 1) * pageGap) / 2f - pagedItemWidth);
            secStartX = 0f;
            secEndX = 0f;
        } else if (doubleAnimIndicatorEnabled) {
            // animIndicatorFst,animIndicatorSec控制动效
            if (animIndicatorFst != null && animIndicatorSec != null) {
                final int indicatorItemHeight = resources.getDimensionPixelSize(R.dimen.workspace_dots_layout_height);
                final int indicatorItemImgHeight = resources.getDimensionPixelSize(R.dimen.workspace_wide_dots_diameter);
                final MarginLayoutParams fLp = (MarginLayoutParams) animIndicatorFst.getLayoutParams();
                final MarginLayoutParams sLp = (MarginLayoutParams) animIndicatorSec.getLayoutParams();
                int indicatorBettomMargin = (int) (previewBottomMargin + (indicatorItemHeight - indicatorItemImgHeight) / 2f);
                if (fLp.bottomMargin != indicatorBettomMargin) {
                    fLp.bottomMargin = indicatorBettomMargin;
                    animIndicatorFst.requestLayout();
                }
                if (sLp.bottomMargin != indicatorBettomMargin) {
                    sLp.bottomMargin = indicatorBettomMargin;
                    animIndicatorSec.requestLayout();
                }
            }
            int realChildCount = isWorkspaceIndicator ? childCount + 1 : childCount;
            fstEndX = LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() + realChildCount * pagedItemWidth) / 2f;
            // animIndicatorSec ends one item width past animIndicatorFst and starts one slot
            // (width plus gap) past it, so the two move together.
            secEndX = LauncherUtilities.getLayoutDirectionSign() * pagedItemWidth + fstEndX;
            fstStartX = LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() + lastChildCount * pagedItemWidth + (lastChildCount - 1) * pageGap) / 2f - pagedItemWidth * 2f - pageGap);
            secStartX = LauncherUtilities.getLayoutDirectionSign() * (pagedItemWidth + pageGap) + fstStartX;
        } else {
            fstStartX = 0f;
            fstEndX = 0f;
            secStartX = 0f;
            secEndX = 0f;
        }

        if (fromUserFolder) {
            // Hardware layers are built before the first frame so that per-frame translation and
            // alpha changes work on the cached layers. The end listener sets the layers back to
            // none.
            setLayerType(LAYER_TYPE_HARDWARE, null);
            buildLayer();

            if (Launcher.getInstance() != null &&
                    ((childCount > pageItemCount && show) || (childCount >= pageItemCount && !show))) {
                indicatorText.setLayerType(LAYER_TYPE_HARDWARE, null);
                indicatorText.buildLayer();
            }

            if (isWorkspaceIndicator && Launcher.getInstance() != null) {
                animMirafenIndicator.setLayerType(LAYER_TYPE_HARDWARE, null);
                animMirafenIndicator.buildLayer();
            }

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // Both curves read the same 0-to-1 fraction: endScale from startInterpolator
                    // drives positions, and alphaScale from endInterpolator drives fades.
                    float endScale = startInterpolator.getInterpolation((Float) animation.getAnimatedValue());
                    float alphaScale = endInterpolator.getInterpolation((Float) animation.getAnimatedValue());
                    int currentChildCount = getChildCount();
                    if (currentChildCount > 0) {
                        // The arrays are fetched through the static accessors on every frame, so
                        // replacing translationsX or targetTranslations during the run changes
                        // later frames. The loop stops at the shorter of the child count and
                        // translationsX.
                        for (int i = 0; i < currentChildCount && i < getCurrentTranslations(WorkspaceIndicatorContainer.this).length; i++) {
                            if (show) {
                                // On show, each child travels from its collapsed target to its
                                // spread position.
                                getChildAt(i).setTranslationX(getTargetTranslations(WorkspaceIndicatorContainer.this)[i] * (1 - endScale) + getCurrentTranslations(WorkspaceIndicatorContainer.this)[i] * endScale);
                                if (i == 0 && isWorkspaceIndicator && Launcher.getInstance() != null) {
                                    if (animMirafenIndicator != null) {
                                        animMirafenIndicator.setTranslationX(mirafenStartX * (1 - endScale) + mirafenEndX * endScale);
                                        animMirafenIndicator.setAlpha(0.4f * (1 - alphaScale));
                                    }
                                }
                                // With a page or less, the last dot fades in to 0.5 along
                                // alphaScale. When the launcher or its workspace is missing, or
                                // the workspace is not NORMAL, continue skips just that fade.
                                if (i == currentChildCount - 1 && currentChildCount <= pageItemCount) {
                                    if (Launcher.getInstance() == null) {
                                        continue;
                                    }
                                    if (Launcher.getInstance().getWorkspace() == null || Launcher.getInstance().getWorkspace().getState() != WorkspacePresenter.WorkspaceState.NORMAL) {
                                        continue;
                                    }
                                    // 没有超过一页时，最后一个指示点随动画渐显
                                    LauncherIndicator lastPagedPreview = (LauncherIndicator) getChildAt(i);
                                    lastPagedPreview.getIndicator().setAlpha(0.5f * alphaScale);
                                }
                            } else {
                                if (getWorkspace() != null) {
                                    LauncherIndicator pagedPreview = (LauncherIndicator) getChildAt(i);
                                    int nextPage = getWorkspace().getNextPage();
                                    // During hide, the workspace's next page is held at alpha 1
                                    // and every other dot at 0.5. Values are compared first, so
                                    // dots that already match are not set again.
                                    if (nextPage == i && pagedPreview.getIndicator().getAlpha() != 1f) {
                                        pagedPreview.getIndicator().setAlpha(1f);
                                    } else if (nextPage != i && pagedPreview.getIndicator().getAlpha() != 0.5f) {
                                        pagedPreview.getIndicator().setAlpha(0.5f);
                                    }
                                }

                                // Children at or beyond lastChildCount slide from their
                                // extrapolated spread position to 0 rather than to a target.
                                if (i >= getLastChildCount(WorkspaceIndicatorContainer.this)) {
                                    //新添项才移动
                                    getChildAt(i).setTranslationX(getCurrentTranslations(WorkspaceIndicatorContainer.this)[i] * (1 - endScale));
                                } else {
                                    getChildAt(i).setTranslationX(getCurrentTranslations(WorkspaceIndicatorContainer.this)[i] * (1 - endScale) + getTargetTranslations(WorkspaceIndicatorContainer.this)[i] * endScale);

                                    //删除界面显示的底部单个变化的预览动效
                                    if (i == (currentChildCount - 1)) {
                                        if (Launcher.getInstance() != null) {
                                            if (animIndicatorFst != null) {
                                                if (singleAnimIndicatorEnabled) {
                                                    animIndicatorFst.setTranslationX(fstStartX * (1 - endScale) + fstEndX * endScale);
                                                    animIndicatorFst.setAlpha((0.5f) * (1 - alphaScale));
                                                } else if (doubleAnimIndicatorEnabled && animIndicatorSec != null) {
                                                    animIndicatorFst.setTranslationX(fstStartX * (1 - endScale) + fstEndX * endScale);
                                                    animIndicatorSec.setTranslationX(secStartX * (1 - endScale) + secEndX * endScale);
                                                    animIndicatorFst.setAlpha((0.5f) * (1 - alphaScale));
                                                    animIndicatorSec.setAlpha((0.5f) * (1 - alphaScale));
                                                }
                                            }
                                        }
                                    }
                                }

                                if (i == 0 && isWorkspaceIndicator && Launcher.getInstance() != null) {
                                    if (animMirafenIndicator != null) {
                                        // On hide the Mirafen image runs its show path backwards
                                        // and fades in to 0.4.
                                        animMirafenIndicator.setTranslationX(mirafenEndX * (1 - endScale) + mirafenStartX * endScale);
                                        animMirafenIndicator.setAlpha(0.4f * alphaScale);
                                    }
                                }
                            }
                        }
                    }

                    if (show) {
                        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                            if (Launcher.getInstance().getWorkspace().getState() != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
                                // Show label. With exactly P+1 children only the label fades in;
                                // with more, the whole container fades in. In both cases the label
                                // slides from workspaceMenuOffsetX to 0 and from translationY to
                                // distanceY + translationY.
                                if (currentChildCount == pageItemCount + 1) {
                                    indicatorText.setAlpha(1f * alphaScale);
                                    indicatorText.setTranslationX(workspaceMenuOffsetX * (1 - endScale) * LauncherUtilities.getLayoutDirectionSign());
                                    indicatorText.setTranslationY(distanceY * endScale + translationY);
                                } else if (currentChildCount > pageItemCount) {
                                    setAlpha(1f * alphaScale);
                                    indicatorText.setTranslationX(workspaceMenuOffsetX * (1 - endScale) * LauncherUtilities.getLayoutDirectionSign());
                                    indicatorText.setTranslationY(distanceY * endScale + translationY);
                                }
                            } else if (currentChildCount > pageItemCount) {
                                setAlpha(1f * alphaScale);
                                indicatorText.setTranslationX(workspaceMenuOffsetX * (1 - endScale) * LauncherUtilities.getLayoutDirectionSign());
                                indicatorText.setTranslationY(distanceY * endScale + translationY);
                            }
                        }
                    } else {
                        if (Launcher.getInstance() != null) {
                            // With more than a page both before and after, the first half keeps (1
                            // - alphaScale) * 2 at or above 1. Past 0.5 the text is replaced with
                            // the new count and both alphas climb from 0 to 1, while the label
                            // moves back to its unshown offsets.
                            if (getLastChildCount(WorkspaceIndicatorContainer.this) > pageItemCount && currentChildCount > pageItemCount) {
                                //5-10页切换时
                                if (alphaScale <= 0.5f) {
                                    setAlpha((1 - alphaScale) * 2);
                                    indicatorText.setAlpha((1 - alphaScale) * 2);
                                } else {
                                    indicatorText.setText(formatIndicatorText(WorkspaceIndicatorContainer.this, getNextPageByWorkspace(), currentChildCount));
                                    setAlpha((alphaScale - 0.5f) * 2);
                                    indicatorText.setAlpha((alphaScale - 0.5f) * 2);
                                }
                                indicatorText.setTranslationX(workspaceMenuOffsetX * endScale * LauncherUtilities.getLayoutDirectionSign());
                                indicatorText.setTranslationY(distanceY * (1 - endScale) + translationY);
                            } else if (getLastChildCount(WorkspaceIndicatorContainer.this) > pageItemCount && currentChildCount <= pageItemCount) {
                                //10-4页切换时
                                indicatorText.setAlpha((1 - alphaScale) * 1);
                                // Shrinking below a page fades the label out; growing past a page,
                                // in the next branch, fades the container out instead.
                                indicatorText.setTranslationX(workspaceMenuOffsetX * endScale * LauncherUtilities.getLayoutDirectionSign());
                                indicatorText.setTranslationY(distanceY * (1 - endScale) + translationY);
                            } else if (getLastChildCount(WorkspaceIndicatorContainer.this) <= pageItemCount && currentChildCount > pageItemCount) {
                                //4-10页切换时
                                setAlpha((1 - alphaScale) * 1);
                                indicatorText.setTranslationX(workspaceMenuOffsetX * endScale * LauncherUtilities.getLayoutDirectionSign());
                                indicatorText.setTranslationY(distanceY * (1 - endScale) + translationY);
                            }
                        }
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // Set by onAnimationCancel, so a cancelled run skips all end cleanup and leaves
                // layers, visibilities and children as the last frame left them.
                public boolean cancelled = false;

                @Override
                public void onAnimationCancel(final Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (cancelled) {
                        return;
                    }

                    // Normal end: hardware layers off, label alpha back to 1 and the Mirafen image
                    // gone. A hide also clears the indicators and hides the container, label and
                    // removal images. Container alpha is reset to 1 in both cases.
                    WorkspaceIndicatorContainer.this.setLayerType(LAYER_TYPE_NONE, null);
                    if (Launcher.getInstance() != null) {
                        if (indicatorText != null) {
                            indicatorText.setLayerType(LAYER_TYPE_NONE, null);
                            indicatorText.setAlpha(1f);
                            if (animMirafenIndicator != null) {
                                animMirafenIndicator.setLayerType(LAYER_TYPE_NONE, null);
                                animMirafenIndicator.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (!show) {
                        isAnimating = false;
                        clearIndicators();
                        WorkspaceIndicatorContainer.this.setVisibility(GONE);
                        if (Launcher.getInstance() != null) {
                            if (indicatorText != null) {
                                indicatorText.setVisibility(GONE);
                                if (animIndicatorFst != null && animIndicatorSec != null) {
                                    animIndicatorFst.setVisibility(GONE);
                                    animIndicatorSec.setVisibility(GONE);
                                }
                            }
                        }
                    }
                    setAlpha(1f);
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    // On start the container becomes visible and label visibility is chosen by
                    // comparing child counts with a page. When the launcher workspace exists, the
                    // second block overrides that choice, using lastChildCount outside the menu
                    // and childCount inside it.
                    setVisibility(View.VISIBLE);
                    if (Launcher.getInstance() != null) {
                        if (show) {
                            if (childCount <= pageItemCount) {
                                indicatorText.setVisibility(View.GONE);
                            } else {
                                indicatorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childCount <= pageItemCount && getLastChildCount(WorkspaceIndicatorContainer.this) <= pageItemCount) {
                                indicatorText.setVisibility(View.GONE);
                            } else if (childCount > pageItemCount && getLastChildCount(WorkspaceIndicatorContainer.this) > pageItemCount) {
                                indicatorText.setVisibility(View.VISIBLE);
                            } else if (getLastChildCount(WorkspaceIndicatorContainer.this) > pageItemCount && childCount <= pageItemCount) {
                                //10-4页切换时
                                indicatorText.setVisibility(View.VISIBLE);
                            } else if (getLastChildCount(WorkspaceIndicatorContainer.this) <= pageItemCount && childCount > pageItemCount) {
                                //4-10页切换时
                                indicatorText.setVisibility(View.VISIBLE);
                            } else {
                                indicatorText.setVisibility(View.GONE);
                            }
                        }
                        if (Launcher.getInstance().getWorkspace() != null) {
                            if (Launcher.getInstance().getWorkspace().getState() != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
                                if (getLastChildCount(WorkspaceIndicatorContainer.this) <= pageItemCount) {
                                    indicatorText.setVisibility(View.GONE);
                                } else {
                                    indicatorText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (childCount <= pageItemCount) {
                                    indicatorText.setVisibility(View.GONE);
                                } else {
                                    indicatorText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (animMirafenIndicator != null) {
                            if (isWorkspaceIndicator) {
                                animMirafenIndicator.setVisibility(VISIBLE);
                            } else {
                                animMirafenIndicator.setVisibility(GONE);
                            }
                        }

                        // The removal images appear only for the matching single or double case,
                        // and only when both image views are set.
                        if (animIndicatorFst != null && animIndicatorSec != null) {
                            if (doubleAnimIndicatorEnabled) {
                                animIndicatorFst.setVisibility(View.VISIBLE);
                                animIndicatorSec.setVisibility(View.VISIBLE);
                            } else if (singleAnimIndicatorEnabled) {
                                animIndicatorFst.setVisibility(View.VISIBLE);
                                animIndicatorSec.setVisibility(View.GONE);
                            } else {
                                animIndicatorFst.setVisibility(View.GONE);
                                animIndicatorSec.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        } else {
            // Without an animator the end state is applied at once: spread positions on show, zero
            // on hide, full alpha and matching visibility.
            for (int i = 0; i < childCount && i < translationsX.length; i++) {
                if (show) {
                    getChildAt(i).setTranslationX(translationsX[i]);
                } else {
                    getChildAt(i).setTranslationX(0);
                }
            }
            setAlpha(1.0f);
            this.setVisibility(show ? VISIBLE : GONE);

            // Once the children fill a page, the label follows the container's visibility, with
            // its horizontal offset reset and only the touch lift kept.
            if (childCount >= pageItemCount && Launcher.getInstance() != null) {
                indicatorText.setVisibility(show ? VISIBLE : GONE);
                indicatorText.setTranslationX(0);
                indicatorText.setTranslationY(translationY);
            }
        }

        // Recorded as soon as the animator is prepared, so a repeated call for the same state
        // returns null even if the returned animator was never started.
        previewVisible = show;
        return animator;
    }

    /**
     * Lifts both the container and the label by the title height for a vertical touch, or returns
     * both to 0.
     */
    public void setPreviewTranslationY(boolean verticalTouch) {
        final int translationYDistance = ViewDescriptionManager.getInstance().getWorkspace().titleHeight;
        float translationY = verticalTouch ? -translationYDistance : 0;
        this.setTranslationY(translationY);
        if (Launcher.getInstance() != null) {
            indicatorText.setTranslationY(translationY);
        }
    }

    /**
     * Static accessors used from the listener classes. They read the field at call time, so they
     * return whichever array is current.
     */
    public static int getLastChildCount(WorkspaceIndicatorContainer container) {
        return container.lastChildCount;
    }

    public static float[] getTargetTranslations(WorkspaceIndicatorContainer container) {
        return container.targetTranslations;
    }

    public static String formatIndicatorText(WorkspaceIndicatorContainer container, int i, int i2) {
        return container.formatPageText(i, i2);
    }

    /**
     * Gives every child the same offset, multiplied by the layout direction sign so right-to-left
     * strips collapse the other way.
     */
    public final void fillTargetTranslations(int count, float targetX) {
        targetTranslations = new float[count];
        for (int i = 0; i < count; ++i) {
            targetTranslations[i] = LauncherUtilities.getLayoutDirectionSign() * targetX;
        }
    }

    // 超过一页时按页计算每个指示点的目标偏移
    public final void computeTargetTranslations(int count, boolean workspaceIndicator, boolean useCurrentCount) {
        // Each target is startX minus half the page's free width and the item's page slot.
        // Example: screen 1080, no padding, width 40, five per page, workspace indicator: startX
        // 520; on a full page, item 0 gets 80 and item 4 gets -80; on a last page holding two, the
        // items get 20 and -20.
        targetTranslations = new float[count];
        float startX = workspaceIndicator
                ? LauncherUtilities.getLayoutDirectionSign() * (LauncherEnvironmentManager.getInstance().getScreenWidth() - (leftPadding + rightPadding) - pagedItemWidth) / 2f
                : LauncherUtilities.getLayoutDirectionSign() * ((LauncherEnvironmentManager.getInstance().getScreenWidth() - (leftPadding + rightPadding)) / 2f - pagedItemWidth);
        for (int i = 0; i < count; i++) {
            float pageSpace;
            if (i / pageItemCount == getPageCount() - 1 && count % pageItemCount != 0) {
                if (useCurrentCount) {
                    pageSpace = LauncherEnvironmentManager.getInstance().getScreenWidth() - pagedItemWidth * (count % pageItemCount);
                } else {
                    // Without useCurrentCount, the last page is sized by the items it held before
                    // removal, capped at a page.
                    int visualChangeChildItems = lastChildCount - count;
                    int pageChildItems = Math.min(count % pageItemCount + visualChangeChildItems, pageItemCount);
                    pageSpace = LauncherEnvironmentManager.getInstance().getScreenWidth() - pagedItemWidth * pageChildItems;
                }
            } else {
                pageSpace = LauncherEnvironmentManager.getInstance().getScreenWidth() - pagedItemWidth * pageItemCount;
            }
            float halfSpace = pageSpace / 2f;
            targetTranslations[i] = startX - LauncherUtilities.getLayoutDirectionSign() * (halfSpace + pagedItemWidth * (i % pageItemCount));
        }
    }

    public static float[] getCurrentTranslations(WorkspaceIndicatorContainer container) {
        return container.translationsX;
    }

    public float getFinalScaleDps() {
        return finalScaleDps;
    }

    /**
     * Draws only children inside the visible range, clipped to the scrolled bounds, and marks the
     * rest INVISIBLE. If either end of the range is -1, nothing is drawn, not even through super.
     * In right-to-left layout every child is drawn; forceDrawAll is cleared after each pass, so a
     * request lasts one frame.
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        int childCount = getChildCount();
        if (childCount > 0) {
            computeVisibleRange(visibleRange);
            int leftChildIndex = visibleRange[0];
            int rightChildIndex = visibleRange[1];
            if (leftChildIndex == -1 || rightChildIndex == -1) {
                return;
            }

            long drawingTime = getDrawingTime();
            canvas.save();
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            int right = scrollX + getRight() - getLeft();
            int bottom = scrollY + getBottom() - getTop();
            canvas.clipRect(scrollX, scrollY, right, bottom);

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                boolean isRTL = LauncherUtilities.isRtl();
                if (isRTL) {
                    forceDrawAll = true;
                }
                if (forceDrawAll || (leftChildIndex <= i && i <= rightChildIndex && isChildVisible(child))) {
                    child.setVisibility(VISIBLE);
                    drawChild(canvas, child, drawingTime);
                } else {
                    child.setVisibility(INVISIBLE);
                }
            }
            forceDrawAll = false;
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * getChildAt gives null for an out-of-range index and the instanceof test then fails, so
     * callers may pass next + 1 past the end and get null.
     */
    public final LauncherIndicator getPreviewAt(int pageIndex) {
        View child = getChildAt(pageIndex);
        if (child instanceof LauncherIndicator) {
            LauncherIndicator indicator = (LauncherIndicator) child;
            return indicator;
        }
        return null;
    }

    // 当滚动workspace时不改变indicator底下对应的缩略图透明度，只改变其它缩略图的透明度
    public void updateScrollFade(int scrollX, int screenWidth) {
        // Skips when hidden, for a non-positive width, at or before the first screen, at or past
        // the last one, or exactly on a page boundary.
        if (getVisibility() != VISIBLE || screenWidth <= 0 || scrollX <= 0
                || (scrollX >= ((getChildCount() - 1) * screenWidth))) {
            return;
        } else {
            // next is the screen being left and the remainder is the distance into the following
            // one; progress scales that fraction to 0..99. Example: width 1080 and scrollX 1620
            // give next 1, remainder 540 and progress 49.
            int next = scrollX / screenWidth;
            int nextScrollx = scrollX % screenWidth;
            if ((nextScrollx) == 0) {
                // 不翻页
                return;
            }
            final float scale = 0.5f;
            float scaleRatio = nextScrollx / (1f * screenWidth);
            int progress = (int) (scaleRatio * (100 - 1));

            if (LauncherUtilities.isRtl()) {

                // Right-to-left mirrors the pair: with five children and next 1, left is 3 and the
                // pair is children 2 and 3. The lower index is clamped at 0, and here the lower
                // child takes the non-showUp curve.
                int left = getChildCount() - 1 - next;
                int rightIndex = left - 1;
                if (rightIndex < 0) {
                    // 右边索引小于0，设置为0
                    rightIndex = 0;
                }

                for (int index = 0; index < getChildCount(); index++) {
                    // 遍历所有缩略图，改变其它的缩略图颜色为0.5f透明
                    if (index != rightIndex && index != rightIndex + 1) {
                        LauncherIndicator pagedPreview = getPreviewAt(index);
                        if (pagedPreview != null && pagedPreview.getIndicator().getAlpha() != scale) {
                            pagedPreview.getIndicator().setAlpha(scale);
                        }
                    }
                }
                // 设置左边view的透明度，为变更后的透明度
                applyIndicatorAlpha(rightIndex, progress, false);
                // 设置右边view的透明度，为变更后的透明度
                applyIndicatorAlpha(rightIndex + 1, progress, true);
            } else {
                // Left-to-right: every child except next and next + 1 is set to 0.5; then next
                // takes the showUp curve and next + 1 the other.
                for (int i = 0; i < getChildCount(); i++) {
                    // 遍历所有缩略图，改变其它的缩略图颜色为0.5f透明
                    if (i != next && i != next + 1) {
                        LauncherIndicator pagedPreview = getPreviewAt(i);
                        if (pagedPreview != null && pagedPreview.getIndicator().getAlpha() != scale) {
                            pagedPreview.getIndicator().setAlpha(scale);
                        }
                    }
                }
                // 设置左边view的透明度，为变更后的透明度
                applyIndicatorAlpha(next, progress, true);
                // 设置右边view的透明度，为变更后的透明度
                applyIndicatorAlpha(next + 1, progress, false);
            }
        }
    }

    // 处理indicator透明度变化
    public final void applyIndicatorAlpha(final int index, final int progress, final boolean showUp) {
        // Missing children are skipped; the alpha comes from LauncherUtilities.computeScaleRatio
        // for the given progress and direction.
        LauncherIndicator preview = getPreviewAt(index);
        if (preview != null) {
            preview.getIndicator().setAlpha(LauncherUtilities.computeScaleRatio(progress, showUp));
        }
    }

    /**
     * Builds a 1-based current/total label: page 2 of 7 gives 3/7, reversed to 7/3 in
     * right-to-left layout. For country codes that isCountryCode accepts, the numbers go through
     * the default-locale NumberFormat; otherwise plain String.valueOf is used.
     */
    public final String formatPageText(int currentPage, int childCount) {
        String countryCode = context.getResources().getConfiguration().locale.getCountry();
        NumberFormat numberFormat = NumberFormat.getInstance();

        if (LauncherSpecialConstants.isCountryCode(countryCode)) {
            return LauncherUtilities.isRtl() ? numberFormat.format(childCount) + "/" + numberFormat.format(currentPage + 1) : numberFormat.format(currentPage + 1) + "/" + numberFormat.format(childCount);
        }
        return LauncherUtilities.isRtl() ? String.valueOf(childCount) + "/" + String.valueOf(currentPage + 1) : String.valueOf(currentPage + 1) + "/" + String.valueOf(childCount);
    }

    /**
     * Ignored without a launcher or workspace, or while the workspace is switching. The clicked
     * indicator's screen id is mapped back to a workspace index, so the target does not depend on
     * the indicator's position in this strip. The workspace then scrolls there and the index is
     * reported.
     */
    @Override
    public void onClick(final View v) {
        Workspace workspace = getWorkspace();
        if (Launcher.getInstance() == null || workspace == null || workspace.getPresenter().isSwitching()) {
            return;
        }
        if ((v instanceof LauncherIndicator)) {
            LauncherIndicator indicator = (LauncherIndicator) v;
            CellLayout cellLayout = indicator.getCellLayout();
            if (cellLayout != null) {
                // 根据点击后的布局id找到下标
                int screenIndex = workspace.getScreenIndex(cellLayout.getScreenId());
                workspace.scrollToPageAnimated(screenIndex);
                // 遥测上报
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportScreenEvent("010|003|01|097", screenIndex);
            }
        }
    }

    /**
     * Each lifecycle callback is passed straight to the presenter, so setPresenter must have run
     * first.
     */
    @Override
    public void onActivityDestroy() {
        presenter.onActivityDestroy();
    }

    @Override
    public void onActivityPaused() {
        presenter.onActivityPaused();
    }

    @Override
    public void onActivityResumed() {
        presenter.onActivityResumed();
    }

    @Override
    public void onActivityStopped() {
        presenter.onActivityStopped();
    }

    @Override
    public void onActivityAttachedToWindow() {
        presenter.onActivityAttachedToWindow();
    }

    @Override
    public void onActivityDetachedFromWindow() {
        presenter.onActivityDetachedFromWindow();
    }

    @Override
    public void onActivityStarted() {
        presenter.onActivityStarted();
    }

    /**
     * Scrolls the folder paged view to the given page when one is set; otherwise nothing happens.
     */
    public void scrollFolderToPage(int pinitem) {
        if (originFolderPagedView != null) {
            originFolderPagedView.scrollToPage(pinitem);
        }
    }

    /**
     * Passes the value on as a screen id to scrollToScreenId; nothing happens without a workspace.
     */
    public void setWorkspaceTimeOffset(long items) {
        Workspace ws = getWorkspace();
        if (ws != null) {
            ws.scrollToScreenId(items);
        }
    }
}
