/*
 * Implements the launcher's hotseat (dock) view: a FrameLayout that wraps a VSHotseatCellLayout,
 * an optional explore-mode background and an "add widget" hint, and passes drag-and-drop and
 * lifecycle events on to a HotseatContract presenter. onFinishInflate wires the inner cell layout,
 * its cell presenter and the hint controller, so it must run before any other method that touches
 * contentLayout or addWidgetController. Item additions go through addViewToHotseat into the cell
 * layout and then notify the presenter. Layout sizing takes two steps: computeCellMetrics picks
 * margins from screen class, explore mode, item count and orientation, and
 * updateCellLayoutSizeAndLocation applies them to the cell layout, animated or at once.
 * adaptLayout sizes the whole hotseat from the ConfigManager layout spec.
 */
package com.evmerel.fenvatec.ui.hotseat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.scale.DeviceScaleEnvironment;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.contract.BadgeContract;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.presenter.ExploreCellPresenter;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.VSAllAppButtonFrame;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.VSWorkspaceIndicatorContainer;
import com.evmerel.fenvatec.ui.animation.callback.AnimationCallback;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.LayoutSpec;
import com.evmerel.fenvatec.ui.contract.HotseatContract;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.overflow.VSOverFlowContainerIconView;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.ArrayList;

public class FenvaTecHotseat extends FrameLayout implements HotseatContract.HotseatView, BadgeContract.BadgeListener {
    /**
     * Inner cell grid found under R.id.layout in onFinishInflate; most methods use it without a
     * null check, so they need inflation to have finished.
     */
    private VSHotseatCellLayout contentLayout;
    private VSOverFlowContainerIconView overFlowIconView;
    private VSAllAppButtonFrame allAppButton = null;
    private VSWorkspaceIndicatorContainer workspaceIndicator;
    /**
     * Set from outside through setPresenter; every drag, drop and lifecycle callback forwards to
     * it without a null check, so it must be set before those events arrive.
     */
    private HotseatContract.HotseatPresenter presenter;
    private boolean needUpdateSlideUpIndicate = true;
    /**
     * Explore-mode background behind the cells; updateCellLayoutForChildCount shows it only when
     * the cell layout reports explore counting.
     */
    private RelativeLayout exploreBgLayout;

    //添加小部件的提示文案
    private AddWidgetController addWidgetController;

    public FenvaTecHotseat(Context context) {
        this(context, null);
    }

    public FenvaTecHotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenvaTecHotseat(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FenvaTecHotseat(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        enableDrawing();
    }

    /**
     * Sizes the explore background for the current screen class and sets its drawable. On large
     * screens the base box is grown by offset on every side: width and height each gain 2*offset
     * and the bottom margin loses offset, so the edges move out evenly. For example, offset 10,
     * width 1000 and bottom margin 50 give width 1020 and bottom margin 40. The caller must still
     * apply lp to the view afterwards.
     */
    private void adjustExploreBackground(int childCount, FrameLayout.LayoutParams lp) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
            int offset = Math.round(getResources().getDimension(R.dimen.hotseat_bg_offset_12px));
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.size_xxhdpi_60px);
            lp.width = (int) getResources().getDimension(R.dimen.size_xxhdpi_1416px);
            lp.height = (int) getResources().getDimension(R.dimen.hotseat_cell_height_explore_228px);
            lp.height += offset * 2;
            lp.width += offset * 2;
            lp.bottomMargin -= offset;
            exploreBgLayout.setBackgroundResource(R.drawable.dock_common_bg);
        } else {
            lp.height = (int) getResources().getDimension(R.dimen.size_xxhdpi_270px);
            lp.width = (int) getResources().getDimension(R.dimen.size_xxhdpi_1008px);
            lp.bottomMargin = (int) getResources().getDimension(R.dimen
                    .size_xxhdpi_30px_47_close_has_bg_bg_background);
            exploreBgLayout.setBackgroundResource(R.drawable.dock_close_has_bg_47);
        }
    }

    /**
     * Depth-first walk over every descendant of v. Each BadgeListener found gets the state and is
     * still recursed into, so nested listeners are reached too. The walk starts at v's children
     * and never calls v itself, so setChildrenState on this hotseat can call it without recursing
     * into itself.
     */
    private void dispatchStateToChildren(View v, int state) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof BadgeContract.BadgeListener) {
                    BadgeContract.BadgeListener ws = (BadgeContract.BadgeListener) child;
                    ws.setChildrenState(state);
                }
                dispatchStateToChildren(child, state);
            }
        }
    }

    /**
     * Puts an icon into the cell grid at the cell and span stored in the item's CellInfo.
     * insert=true uses addItemDirectly. Otherwise animated=true inserts at cellX, moving others,
     * and animated=false uses addItem. Only on success are the icon's presenter and the hotseat
     * presenter notified and the grid rescaled. A null icon or item returns with no change.
     */
    private void addViewToHotseat(VSItemIcon newEntry, ItemInfo item, boolean animated, boolean insert) {
        if (newEntry == null || item == null) {
            return;
        }
        CellInfo cellInfo = item.getCellInfo();
        int cellX = cellInfo.getCellX();
        int cellY = cellInfo.getCellY();
        int spanX = cellInfo.getSpanX();
        int spanY = cellInfo.getSpanY();

        ViewGroup.LayoutParams genericLp = newEntry.getLayoutParams();
        VSCellLayout.LayoutParams lp;
        // Existing params are reused and rewritten in place only when they are already cell-layout
        // params; any other kind, or none, is replaced by new params built from the cell info.
        if (genericLp == null || !(genericLp instanceof VSCellLayout.LayoutParams)) {
            lp = new VSCellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        } else {
            lp = (VSCellLayout.LayoutParams) genericLp;
            lp.setCellX(cellX);
            lp.setCellY(cellY);
            lp.setSpanX(spanX);
            lp.setSpanY(spanY);
        }

        if (null != contentLayout) {
            boolean r;
            if (insert) {
                r = contentLayout.addItemDirectly(newEntry, lp, false);
            } else {
                if (animated) {
                    r = contentLayout.insertItemAt(newEntry, cellX, lp, true);
                } else {
                    r = contentLayout.addItem(newEntry, lp, true);
                }
            }

            if (!r) {
                Logger.warn("FenvaTecHotseat", "Failed to add to item at (" + lp.getCellX() + "," + lp.getCellY() +
                        ") to Hotseat");
            } else {
                newEntry.getPresenter().onItemAdded();
                onItemViewAdded(newEntry);
                int count = contentLayout.getShortcutAndWidgetContainer().getChildCount();
                contentLayout.scaleOnEnterOrExit(true, false);
                Logger.debug("FenvaTecHotseat", "addViewToHotseat  child count=" + count);
                // A download still in progress gets its download state bound later, through post,
                // so the call runs on the UI thread after the add has returned.
                if ((item instanceof DownloadInfo) && item.isDownloading()) {
                    newEntry.post(() -> bindIconInfo(newEntry, item));
                }
            }
        }
    }

    /**
     * Requires itemInfo to be a DownloadInfo; the only caller checks this before posting.
     */
    private static void bindIconInfo(VSItemIcon icon, ItemInfo itemInfo) {
        icon.onDownloadInfoChanged((DownloadInfo) itemInfo, itemInfo.getDownloadState());
    }

    private void enableDrawing() {
        setWillNotDraw(false);
    }

    /**
     * Rescales the hotseat items without animation. It takes the larger of the real child count
     * and the drag item count, so an item that is being dragged still counts toward the size.
     */
    private void refreshCellLayout() {
        int childCount = Math.max(contentLayout.getShortcutAndWidgetContainer().getChildCount(),
                contentLayout.getDragItemsCount());
        contentLayout.scaleHotseatItems(childCount, false,
                false);
    }

    /**
     * Hit-tests the item icons against a point given in window coordinates, because each icon's
     * origin comes from getLocationInWindow. Edges are inclusive: an icon at left 100 and width 50
     * matches x from 100 to 150. The first icon in child order that matches is returned, and null
     * if none does or the child is not a VSItemIcon.
     */
    public View getChildAtPoint(float x, float y) {
        VSHotseatCellLayout cellLayout = getContent();
        ShortcutAndWidgetContainer container = cellLayout.getShortcutAndWidgetContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);

            if (v instanceof VSItemIcon) {
                VSItemIcon vsItemIcon = (VSItemIcon) v;
                int[] location = new int[2];
                vsItemIcon.getLocationInWindow(location);
                float left = location[0];
                float top = location[1];
                float right = vsItemIcon.getWidth();
                float bottom = vsItemIcon.getHeight();
                if (x >= left && x <= left + right && y >= top && y <= top + bottom) {
                    if (Logger.DEBUG) {
                        Logger.debug("FenvaTecHotseat", "Hotseat getInRangeChild------ItemIcon-----");
                    }
                    return vsItemIcon;
                }
            }
        }
        return null;
    }

    /**
     * Returns null with a warning when the cell layout is not yet inflated; otherwise the lookup
     * is left to the cell layout.
     */
    public VSItemIcon getItemIcon(ItemInfo itemInfo) {
        VSHotseatCellLayout hotSeatCellLayout = contentLayout;
        if (hotSeatCellLayout == null) {
            Logger.warn("FenvaTecHotseat", "mContent is null!");
            return null;
        }
        return hotSeatCellLayout.findItemIcon(itemInfo);
    }

    @Override
    public void onReset() {
    }

    /**
     * The count parameter is only handed to adjustExploreBackground. The background's params are
     * adjusted before the background config is applied, and only then set back on the view, so the
     * new size takes effect in one layout pass.
     */
    public void updateCellLayoutForChildCount(int count, boolean animation) {
        if (contentLayout.applyCellCountForType()) {
            exploreBgLayout.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) exploreBgLayout.getLayoutParams();
            adjustExploreBackground(count, lp);
            ConfigManager.getInstance().getBackgroundConfig().apply(FenvaTecLauncher.getInstance());
            exploreBgLayout.setLayoutParams(lp);
        } else {
            exploreBgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDragBounds(Rect bounds) {
        presenter.setDragBounds(bounds);
    }

    @Override
    public void addItemView(View view) {
        contentLayout.addItemView(view);
    }

    @Override
    public void computeDropPosition(ViewParent current, int[] xy) {
        presenter.computeDropPosition(current, xy);
    }

    @Override
    public void setDragItem(DragItem dragItem) {
        presenter.setDragItem(dragItem);
    }

    @Override
    public void onDragEnd(DragObject dragObject, boolean animated) {
        presenter.onDragEnd(dragObject, animated);
    }

    /**
     * Swaps a folder view in the grid for a single icon in the same cell. The old view must be a
     * VSItemIcon (it is cast without a check) and must carry cell-layout params, or the method
     * only logs. The presenter's replacing-folder flag is raised before replaceItem is called, and
     * the presenter is told of the new view only when the replacement succeeds. Nothing happens if
     * either the cell layout or the presenter is null.
     */
    public void replaceFolderWithItem(VSItemIcon newIcon, View tofolderView) {
        if (newIcon == null || tofolderView == null) {
            return;
        }
        String newInfoTitle = newIcon.getTitle();
        VSItemIcon oldFolderView = (VSItemIcon) tofolderView;
        Logger.info("FenvaTecHotseat", "replaceFolderToItem newIcon:" + newInfoTitle + " oldIcon:" +
                oldFolderView.getTitle());

        if (tofolderView.getLayoutParams() instanceof VSCellLayout.LayoutParams) {
            VSCellLayout.LayoutParams cellLayoutLayoutParams = (VSCellLayout.LayoutParams) tofolderView.getLayoutParams();
            Logger.debug("FenvaTecHotseat", "replaceFolderToItem item at (" + cellLayoutLayoutParams.getCellX() +
                    "," + cellLayoutLayoutParams.getCellY() + ") to Hotseat");

            if (null != contentLayout) {
                if (null != presenter) {
                    presenter.setReplacingFolder(true);
                    if (!contentLayout.replaceItem(newIcon, oldFolderView, cellLayoutLayoutParams, true)) {
                        Logger.warn("FenvaTecHotseat", "Failed to add to item at (" + cellLayoutLayoutParams.getCellX() +
                                "," + cellLayoutLayoutParams.getCellY() + ") to Hotseat");
                    } else {
                        onItemViewAdded(newIcon);
                    }
                }
            }
        } else {
            Logger.debug("FenvaTecHotseat", "replaceFolderToItem item lp is null return;");
        }
    }

    /**
     * Non-animated add that goes through addItemDirectly.
     */
    @Override
    public void addIcon(VSItemIcon shortcut, ItemInfo item) {
        addViewToHotseat(shortcut, item, false, true);
    }

    @Override
    public void addIconWithAnimation(VSItemIcon shortcut, ItemInfo item, boolean animation) {
        addViewToHotseat(shortcut, item, animation, false);
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> shortcuts) {
    }

    @Override
    public void setContentEnabled(boolean isEnabled) {
        if (getContent() != null) {
            getContent().setContentEnabled(isEnabled);
        }
    }

    /**
     * Accepts only a view whose parent's parent is this hotseat's cell layout, that is, a view one
     * container below it. The final decision is left to the cell layout's acceptDrop. A null view
     * or a detached view is rejected.
     */
    @Override
    public boolean acceptDropView(View view, boolean mustAccept) {
        if ((view == null) || view.getParent() == null) {
            return false;
        }
        ViewParent v = view.getParent().getParent();
        if (v == contentLayout) {
            if (contentLayout.acceptDrop(view, null, mustAccept, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {leftMargin, bottomMargin} in pixels for the cell layout. The choice depends on four
     * things: large screen or not, explore counting (applyCellCountForType), whether cellCount is
     * at most 4 or above, and on large screens landscape or portrait. Only the non-explore
     * branches add the ChangeStateManager bottom offset. Both values are rounded dimension
     * resources and may be negative.
     */
    public int[] computeCellMetrics(int cellCount) {
        boolean explore = contentLayout.applyCellCountForType();
        int leftMargin = 0;
        int bottomMargin = 0;
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
            if (!explore) {
                if (cellCount <= 4) {
                    bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_6px));
                    leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_60px));
                } else {
                    bottomMargin = -Math.round(getResources().getDimension(R.dimen.size_xxhdpi_13px));
                    leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_44px));
                }
                bottomMargin += ChangeStateManager.getInstance().getBottomOffset();
            } else {
                if (cellCount <= 4) {
                    bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_51px));
                    leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_75px));
                } else {
                    bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_48px));
                    leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_63px));
                }
            }
        } else {
            boolean isHorizontal;
            // Landscape counts as false when the launcher instance is not available yet.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeOrientation()) {
                isHorizontal = true;
            } else {
                isHorizontal = false;
            }
            if (!explore) {
                if (cellCount <= 4) {
                    if (isHorizontal) {
                        bottomMargin = -Math.round(getResources().getDimension(R.dimen.size_xxhdpi_18px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_663px));
                    } else {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_30px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_538_5px));
                    }
                } else {
                    if (isHorizontal) {
                        bottomMargin = -Math.round(getResources().getDimension(R.dimen.size_xxhdpi_18px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_555px));
                    } else {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_30px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_432px));
                    }
                }
                bottomMargin += ChangeStateManager.getInstance().getBottomOffset();
            } else {
                if (cellCount <= 4) {
                    if (isHorizontal) {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_66px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_663px));
                    } else {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_69px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_501px));
                    }
                } else {
                    if (isHorizontal) {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_66px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_552px));
                    } else {
                        bottomMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_69px));
                        leftMargin = Math.round(getResources().getDimension(R.dimen.size_xxhdpi_384px));
                    }
                }
            }
        }
        // Compound assignment on an int truncates the scaled result back to an int, so each
        // multiply here rounds toward zero.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isHotseatEnlarged()) {
            leftMargin *= 1.0888889f;
        }
        if (DeviceScaleEnvironment.getInstance().isScaleEnabled()) {
            // With scale 0.9, a left of 60 becomes 54 and a bottom of -13 becomes -11, since
            // truncation goes toward zero.
            float scale = DeviceScaleEnvironment.getInstance().getScale(true);
            leftMargin *= scale;
            bottomMargin *= scale;
        }
        return new int[]{leftMargin, bottomMargin};
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    /**
     * Moves and resizes the cell layout for a given item count. It sets the height by screen
     * class, or to the hotseat length in landscape multi-window. It then takes margins from
     * computeCellMetrics and either applies them at once or animates from the current margins. The
     * add-widget hint offset is updated on both paths.
     */
    public void updateCellLayoutSizeAndLocation(int count, boolean animation) {
        final MarginLayoutParams lp = (MarginLayoutParams) contentLayout.getLayoutParams();
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
            lp.height = (int) getResources().getDimension(R.dimen.hotseat_cell_height_explore);
        } else {
            lp.height = (int) getResources().getDimension(R.dimen.hotseat_cell_height_explore_fold_out);
        }
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            lp.height = FenvaTecLauncherEnvironmentManager.getInstance().getHotseatLength();
        }
        int[] computeCellMetrics = computeCellMetrics(count);
        int widthGap = contentLayout.getWidthGap();
        // With four or fewer items the gap is taken from the four-item scale, so small docks share
        // one gap. The target left margin is the metric minus that gap: a metric of 120 and a gap
        // of 20 give 100.
        if (count <= 4) {
            widthGap = Math.round(contentLayout.calculateCellScaleAndGap(4)[1]);
        }
        final int targetLeftMargin = computeCellMetrics[0] - widthGap;
        final int targetBottomMargin = computeCellMetrics[1];

        Logger.debug("FenvaTecHotseat", "updateCellLayoutSizeAndLocation "
                + ":onChildCount:" + count + ":layoutParams.leftMargin:" + lp.leftMargin
                + ":leftMargin:" + computeCellMetrics[0]
                + ":bottomMargin:" + computeCellMetrics[1]
                + ":widthGap:" + widthGap
                + ":mContent.widthGap:" + contentLayout.getWidthGap());
        // Cancels any running move first, so two animators never write the same params object.
        if (cellAnimator != null) {
            cellAnimator.cancel();
        }
        // A left margin of 0 is replaced by the margin start value, so oldLeft and the animation
        // start from that value.
        if (lp.leftMargin == 0) {
            lp.leftMargin = lp.getMarginStart();
        }
        final int oldLeft = lp.leftMargin;
        final int oldBottom = lp.bottomMargin;
        final int oldWidth = contentLayout.getMeasuredWidth();
        lp.leftMargin = targetLeftMargin;
        lp.bottomMargin = targetBottomMargin;
        lp.setMarginStart(lp.leftMargin);

        // On fold devices the width is set to fit the cells exactly: count cells plus count+1
        // gaps. For example, cell width 150, 4 cells and gap 20 give 600+100=700.
        if (DeviceUtils2.isFoldDevice()) {
            float[] cellMetrics = contentLayout.calculateCellScaleAndGap(count);
            int resultWidth = Math.round(FenvaTecLauncherEnvironmentManager.getInstance().getHotseatCellWidth() * (1f)
                    * count + cellMetrics[1] * (count + 1));
            lp.width = resultWidth;
        }
        // Centers the hint vertically within the cell layout's current height, raised by the new
        // bottom margin. For example, bottom 30, height 200 and hint 60 give 30+70=100.
        int slideUpHeight = lp.bottomMargin + (contentLayout.getHeight() - addWidgetController.getHintHeight()) / 2;
        addWidgetController.setBottomOffset(slideUpHeight);
        final int targetWidth = lp.width;
        // Animates only when asked to and when the left or bottom margin moves by more than 1 px;
        // otherwise the params are applied at once.
        if (animation && (Math.abs(oldLeft - lp.leftMargin) > 1 || Math.abs(oldBottom - lp.bottomMargin) > 1)) {
            cellAnimator = ValueAnimator.ofFloat(0, 1);
            cellAnimator.setDuration(200);

            AnimationCallback launcherAnimationCallback = (AnimationCallback) new AnimationCallback() {
                @Override
                public void onLauncherAnimationStart(Animator animator) {
                }

                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    lp.leftMargin = (int) (oldLeft + (targetLeftMargin - oldLeft) * value);
                    lp.setMarginStart(lp.leftMargin);
                    lp.bottomMargin = (int) (oldBottom + (targetBottomMargin - oldBottom) * value);
                    if (DeviceUtils2.isFoldDevice()) {
                        lp.width = (int) (oldWidth + (targetWidth - oldWidth) * value);
                    }
                    contentLayout.setLayoutParams(lp);
                }

                @Override
                public void onLauncherAnimationEnd(android.animation.Animator animator) {
                    lp.leftMargin = targetLeftMargin;
                    lp.bottomMargin = targetBottomMargin;
                    lp.setMarginStart(lp.leftMargin);
                    if (DeviceUtils2.isFoldDevice()) {
                        lp.width = targetWidth;
                    }
                    contentLayout.setLayoutParams(lp);
                    Logger.debug("FenvaTecHotseat", "updateCellLayoutSizeAndLocation "
                            + "onLauncherAnimationEnd"
                            + ":leftMargin:" + lp.leftMargin
                            + ":bottomMargin:" + lp.bottomMargin);
                }
            };
            cellAnimator.addListener(launcherAnimationCallback);
            cellAnimator.addUpdateListener(launcherAnimationCallback);
            cellAnimator.start();
        } else {
            contentLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onItemViewAdded(View view) {
        if (null != presenter) {
            presenter.onItemViewAdded(view);
        }
    }

    @Override
    public void onDrop(DragObject dragObject) {
        presenter.onDrop(dragObject);
    }

    @Override
    public void onDropFinished(DragObject dragObject, boolean animated) {
        presenter.onDropFinished(dragObject, animated);
    }

    /**
     * Relayouts for the current child count without animation; any animation is left to
     * scaleOnEnterOrExit.
     */
    public void refreshLayout(boolean animated) {
        updateCellLayoutSizeAndLocation(contentLayout.getShortcutAndWidgetContainer().getChildCount(), false);
        contentLayout.scaleOnEnterOrExit(null, animated);
    }

    @Override
    public boolean acceptDragItem(DragItem dragItem) {
        return presenter.acceptDragItem(dragItem);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        presenter.onDragStart(dragObject);
    }

    @Override
    public void onResume() {
        presenter.onResume();
    }

    /**
     * Passes the state to every badge-listening descendant, clears horizontal translation and
     * snaps the cell layout to its resting position with no animation.
     */
    @Override
    public void setChildrenState(int state) {
        dispatchStateToChildren(this, state);
        setTranslationX(0);
        updateCellLayoutSizeAndLocation(contentLayout.getShortcutAndWidgetContainer().getChildCount(), false);
    }

    /**
     * Turns hardware layers on or off together for the visible explore background, the hint if it
     * is showing and the cell content, so all of them are switched at the same time.
     */
    public void updateChildLayers(boolean enableChildrenLayers) {
        Logger.debug("FenvaTecHotseat", "workspaceHW forceUpdateChildrenLayersEnabled enableChildrenLayers:" +
                enableChildrenLayers);
        if (enableChildrenLayers) {
            if (exploreBgLayout != null && exploreBgLayout.getVisibility() == View.VISIBLE) {
                exploreBgLayout.setLayerType(View.LAYER_TYPE_HARDWARE, VSHotseatCellLayout.getPaint());
            }
            if (addWidgetController != null && addWidgetController.isShowing()) {
                addWidgetController.getHintView().setLayerType(View.LAYER_TYPE_HARDWARE, VSHotseatCellLayout.getPaint());
            }
            contentLayout.enableHardwareLayers();
        } else {
            if (exploreBgLayout != null && exploreBgLayout.getVisibility() == View.VISIBLE) {
                exploreBgLayout.setLayerType(View.LAYER_TYPE_NONE, VSHotseatCellLayout.getPaint());
            }
            if (addWidgetController != null && addWidgetController.isShowing()) {
                addWidgetController.getHintView().setLayerType(View.LAYER_TYPE_NONE, VSHotseatCellLayout.getPaint());
            }
            contentLayout.disableHardwareLayersForce();
        }
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return presenter.acceptDrop(dragObject);
    }

    @Override
    public void hideAllAppButton() {
        if (null != allAppButton) {
            allAppButton.hide();
        }
        presenter.hideAllAppButton();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        presenter.onDragOver(dragObject);
    }

    @Override
    public void onPostResume() {
        presenter.onPostResume();
        if (Logger.DEBUG) {
            logChildItems();
        }
    }

    /**
     * The add-widget hint is hidden as soon as a drag enters, so it does not cover the drop area.
     */
    @Override
    public void onDragEnter(DragObject dragObject) {
        presenter.onDragEnter(dragObject);
        if (null != addWidgetController && addWidgetController.isShowing()) {
            Logger.debug("FenvaTecHotseat", "onDragEnter mAddAppWidget.show.false");
            addWidgetController.setShow(false);
        }
    }

    @Override
    public void onStart() {
        presenter.onStart();
    }

    @Override
    public void onDropCompleted(DragObject dragObject) {
        presenter.onDropCompleted(dragObject);
    }

    @Override
    public void onStop() {
        presenter.onStop();
    }

    /**
     * After the presenter handles the exit, a hidden hint is shown again only if the grid has at
     * most one cell and no drag items remain.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        presenter.onDragExit(dragObject);
        if (null != addWidgetController && !addWidgetController.isShowing()) {
            boolean show = (contentLayout.getCellCount() <= 1 && contentLayout.getDragItemsCount() <= 0);
            Logger.info("FenvaTecHotseat", "onDragExit mAddAppWidget.show=" + show + ",getCellCount" +
                    contentLayout.getCellCount());
            if (show) {
                addWidgetController.setShow(true);
            }
        }
    }

    @Override
    public VSHotseatCellLayout getContent() {
        return contentLayout;
    }

    public Rect getHotseatRect() {
        Rect rect = new Rect();
        this.getHitRect(rect);
        return rect;
    }

    public int getItemHeight() {
        return FenvaTecLauncherEnvironmentManager.getInstance().getHotseatItemHeight();
    }

    public int getItemWidth() {
        return FenvaTecLauncherEnvironmentManager.getInstance().getHotseatItemWidth();
    }

    public int getMaxCount() {
        return FenvaTecLauncherEnvironmentManager.getInstance().getHotseatMaxCount();
    }

    @Override
    public VSOverFlowContainerIconView getOverFlowIconView() {
        return overFlowIconView;
    }

    @Override
    public HotseatContract.HotseatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public VSWorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return workspaceIndicator;
    }

    @Override
    public void onDragOutside() {
        presenter.onDragOutside();
    }

    @Override
    public boolean isDropTargetFor(DragObject dragObject) {
        return presenter.isDropTargetFor(dragObject);
    }

    /**
     * Also reports full when the grid or its container is missing, so callers will not try to add
     * into a hotseat that is not ready. Otherwise it is full only when the child count equals the
     * configured maximum.
     */
    @Override
    public boolean isFull() {
        FenvaTecLauncherEnvironmentManager environmentMgr = FenvaTecLauncherEnvironmentManager.getInstance();
        return contentLayout == null || contentLayout.getShortcutAndWidgetContainer() == null ||
                contentLayout.getShortcutAndWidgetContainer().getChildCount() == environmentMgr.getHotseatMaxCount();
    }

    /**
     * Reloads the layout spec and sizes the hotseat itself. In landscape multi-window it becomes a
     * strip on the right: its width is the spec's hotseat height and its height is the hotseat
     * length. Otherwise it is a bar at the bottom with the spec's height and bottom margin. The
     * cell layout is then refreshed and rescaled for the larger of the child and drag item counts.
     */
    public void adaptLayout() {
        ConfigManager config = ConfigManager.getInstance();
        config.refresh();
        LayoutSpec spec = config.getLayoutSpec();

        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance()
                .isLandscapeMultiWindow()) {
            layoutParams.leftMargin = 0;
            layoutParams.width = spec.getHotseatHeight();
            layoutParams.bottomMargin = 0;
            layoutParams.height = FenvaTecLauncherEnvironmentManager.getInstance().getHotseatLength();
        } else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.height = spec.getHotseatHeight();
            layoutParams.bottomMargin = spec.getHotseatBottomMargin();
            layoutParams.width = FenvaTecLauncherEnvironmentManager.getInstance().getHotseatLength();
        }
        Logger.debug("FenvaTecHotseat", "adaptLayout: hotSeatCellLayout ");
        this.setLayoutParams(layoutParams);
        // Re-reads the params as FrameLayout params to set gravity, so the parent must lay this
        // view out with FrameLayout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance()
                .isLandscapeMultiWindow()) {
            lp.gravity = Gravity.RIGHT;
        } else {
            lp.gravity = Gravity.BOTTOM;
        }
        setLayoutParams(lp);

        boolean isLandscapeMultiWindow = false;
        if (FenvaTecLauncher.getInstance() != null) {
            isLandscapeMultiWindow = FenvaTecLauncher.getInstance().isLandscapeMultiWindow();
        }
        setPadding(0, spec.getHotseatPaddingTop(), 0, spec.getHotseatPaddingBottom());

        VSHotseatCellLayout hotSeatCellLayout = this.contentLayout;
        if (hotSeatCellLayout != null) {
            hotSeatCellLayout.updateCellParams();
            hotSeatCellLayout.applyPaddingAndBackground();
            ShortcutAndWidgetContainer shortcutsAndWidgets = hotSeatCellLayout.getShortcutAndWidgetContainer();
            if (shortcutsAndWidgets != null) {
                hotSeatCellLayout.animateHotseatScale(
                        Math.max(shortcutsAndWidgets.getChildCount(), hotSeatCellLayout.getDragItemsCount()), false);
                hotSeatCellLayout.scaleOnEnterOrExit(false, false);
            }
        }
    }

    /**
     * Debug dump of each item's cell position; every child is cast to VSItemIcon with cell-layout
     * params. It is called from onPostResume only when Logger.DEBUG is set.
     */
    public void logChildItems() {
        if (contentLayout == null || contentLayout.getShortcutAndWidgetContainer() == null) {
            return;
        }
        int count = contentLayout.getShortcutAndWidgetContainer().getChildCount();
        for (int i = 0; i < count; i++) {
            VSItemIcon icon = (VSItemIcon) contentLayout.getShortcutAndWidgetContainer().getChildAt(i);
            VSCellLayout.LayoutParams cellLayoutLayoutParams = (VSCellLayout.LayoutParams) icon.getLayoutParams();
            Logger.debug("FenvaTecHotseat", "item:" + icon.getPresenter().getInfo().getTitle() + " x:"
                    + icon.getCellX() + " lp "
                    + "[cellX:" + cellLayoutLayoutParams.getCellX() + ",TmpCellX:" + cellLayoutLayoutParams
                    .getTmpCellX() + ",isUseTmpCoords:" + cellLayoutLayoutParams.isUseTmpCoords() + "]");
        }
    }

    public void clearBackground() {
        this.setBackground(null);
    }

    /**
     * Wires the children after inflation. The cell presenter type depends on explore-desktop mode;
     * if the launcher instance is not available yet, the presenter stays null and null is passed
     * on. The grid is set to the hotseat max count by the Y count.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        VSHotseatCellLayout layout = (VSHotseatCellLayout) findViewById(R.id.layout);
        contentLayout = layout;
        layout.setHotSeat(this);
        CellPresenter presenter = null;
        if (FenvaTecLauncher.getInstance() != null) {
            if (FenvaTecLauncherEnvironmentManager.getInstance().isExploreDesktop()) {
                presenter = new ExploreCellPresenter(LauncherApplication.getInstance(), contentLayout);
            } else {
                presenter = new CellPresenter(LauncherApplication.getInstance(), contentLayout);
            }

        }

        layout.setPresenter(presenter);
        layout.setGridSize(FenvaTecLauncherEnvironmentManager.getInstance().getHotseatMaxCount(),
                FenvaTecLauncherEnvironmentManager.getInstance().getHotseatCountY());
        exploreBgLayout = findViewById(R.id.hotset_explore_bg);

        // The hint controller has to exist before the first onLayout, which calls updatePosition
        // on it without a null check.
        addWidgetController = new AddWidgetController(this);
        contentLayout.setOnCellCountChangeListener(new VSCellLayout.OnCellCountChangeListener() {
            @Override
            public void onCellCountChanged(boolean onEnter, int currentChildCount, View itemIconView) {
                addWidgetController.setShow(currentChildCount <= 0);
            }
        });
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        addWidgetController.updatePosition();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug("FenvaTecHotseat", "hotseat onVisibilityChanged " + visibility + ", changedView " + changedView);
        // Only this view becoming visible triggers a rescale, not changes in an ancestor's
        // visibility.
        if (changedView == this && visibility == View.VISIBLE && null != contentLayout) {
            refreshCellLayout();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.debug("FenvaTecHotseat", "hotseat hasWindowFocus " + hasWindowFocus);
        // Rescales when the window regains focus while the hotseat is visible, using the same rule
        // as the visibility change.
        if (hasWindowFocus && getVisibility() == View.VISIBLE && null != contentLayout) {
            refreshCellLayout();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * Read only by the debug log in setTranslationX.
     */
    public void setNeedUpdateSlideUpIndicate(boolean need) {
        needUpdateSlideUpIndicate = need;
    }

    public void setOverFlowContainerIconView(VSOverFlowContainerIconView overFlowIconView) {
        this.overFlowIconView = overFlowIconView;
    }

    @Override
    public void setPresenter(HotseatContract.HotseatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTranslationX(float x) {
        super.setTranslationX(x);
        if (FenvaTecLauncher.getInstance() != null) {
            Logger.debug("FenvaTecHotseat", "isNeedUpdateSlideUpIndicate " + needUpdateSlideUpIndicate +
                    ", current state " + FenvaTecLauncher.getInstance().getState().name());
        }
    }

    @Override
    public void setTranslationY(float y) {
        super.setTranslationY(y);
        if (FenvaTecLauncher.getInstance() != null) {
            Logger.debug("FenvaTecHotseat", "hotseat setTranslationY" + y +
                    ", current state " + FenvaTecLauncher.getInstance().getState());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWorkspaceIndicatorContainer(VSWorkspaceIndicatorContainer indicatorContainer) {
        workspaceIndicator = indicatorContainer;
    }

    /**
     * Current margin animator for updateCellLayoutSizeAndLocation; kept so that a new call can
     * cancel a move that is still running.
     */
    private ValueAnimator cellAnimator;
}
