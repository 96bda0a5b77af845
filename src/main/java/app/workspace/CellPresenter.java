package app.workspace;

import app.drag.DragView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Launcher.LauncherState;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import anim2.InterruptibleAnimator;
import behavior.BehaviorIconHelper;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import dynamic.DynamicIconConfig;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.grid.CellLayout2;
import iconstyle.IconStyleHelper;
import app.launcher.layout.LayoutMetrics;
import app.layout2.ChangeListener;
import log2.Logger;
import launcher.message.LauncherMessage;
import app.util3.IconLayoutCalculator;
import app.util3.LauncherSpecialConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import android.graphics.Canvas;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsRecyclerView;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceCellLayout;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;
import launcher.message.ThemeStyle;
import app.util3.LauncherUtilities;
import static app.util3.LauncherSpecialConstants.LOG_TAG;
import android.view.ViewGroup;
import com.evmerel.launcher2.data.info.ScreenInfo;
import app.grid.RegionPointUtil;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import app.drag.DragPreviewProvider;
import app.layout2.LayoutObserver;
import app.util3.LauncherConfig;
import java.util.HashSet;
import app.launcher.contract.CellLayoutOps;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import app.drag.DropTarget;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.R;
import app.launcher.accessibility.TalkBackManager;
import app.suggest.widget.SugWidgetRefreshControl;
import launcher.message.LayoutEvent;
import android.annotation.SuppressLint;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import app.launcher.compat.LauncherAppsCompat2;
import app.suggest.util.OblaLinUtils;
import app.theme.ThemeUtils;
import anim2.TipsFrameAnim;
import iconstyle.AppIconAnimParser;
import iconstyle.VivoAnimationUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import java.io.File;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;

/**
 * Presents the data of a CellLayout: keeps its cell bookkeeping and reacts
 * to launcher state changes.
 *
 * Keeps the grid occupancy of a CellLayout and reorders its items while dragging.
 *
 * Presents a cell grid: finds and reserves vacant blocks during drags, rebuilds arrangements, and
 * keeps child layout params and occupancy marks in step with them. Grid arrays here are indexed as
 * [x][y].
 *
 * 单屏布局的业务逻辑，负责网格占位判断、悬停状态同步以及拖拽时图标的推挤排列
 *
 * Reorder and placement logic for one cell layout during a drag. Boolean grids are indexed column
 * first ([x][y]). Region2 endX and endY hold spans. findReorderSolution resets occupancy from
 * occupied before each attempt.
 *
 * Presenter for one screen's cell grid. It finds free areas, moves items and runs the tips icon
 * frame animation. occupied holds the grid state used for drops.
 */
public class CellPresenter implements ScreenLayoutOps {
    public Context context;
    public CellGridView cellLayout;  // 单元格布局的核心视图
    public ShortcutAndWidgetContainer cellGrid;  // 桌面 Item 的外层容器（承载所有图标 / 控件）
    /**
     * Fill color for the highlight paint; the leading ff is full alpha.
     */
    public static final int BACKGROUND_COLOR = Color.parseColor("#fff4f4f4");
    private static final String TAG = "Launcher.CellLayoutPresenter";
    public ImageView dragIcon;
    public AnimationDrawable animationDrawable;  // 拿到动画对象; 图标动画绘制资源

    public boolean animating = true;

    public boolean isAnimating = false;
    public boolean isHovering;  // 当前是否处于悬停状态
    public boolean hasHighlight = false;  // 当前单元格布局是否存在待重排的挂起状态

    public boolean cantDragOut;
    /**
     * blockedCells gates which occupants the forward passes may move, and reservedCells gates the
     * backward passes.
     */
    /**
     * blockedCells and reservedCells are indexed [x][y].
     */
  /**
   * Indexed [x][y]; set and cleared by moveCell.
   */
    public boolean[][] blockedCells;  // 推挤时阻塞的单元格
  /**
   * Indexed [x][y].
   */
    public boolean[][] reservedCells;  // 推挤时需要让出的单元格
    public boolean[][] scratchOccupied;

    /** The pending views (icon/widget) to be arranged */
    public List<View> pendingViews = new ArrayList<View>();

    public int currentMinCellY;
    public int currentMinCellX;

    public int[] cellLocation = new int[2];
    /**
     * performReorder writes this saved drop location and clears it to -100.
     */
    public int[] invalidPosition = new int[2];

    public ArrayList<View> dragViews = new ArrayList<View>();

    public Rect tempRect = new Rect();

    public Paint highlightPaint;

    /** The alpha of each highlight rect */
    public float[] highlightAlphas = new float[4];

    /** The rects of the cell highlights */
    public Rect[] highlightRects = new Rect[highlightAlphas.length];

    /** Fade animators of the highlights */
    public InterruptibleAnimator[] dropVisualizers = new InterruptibleAnimator[highlightRects.length];

    /** count of active animators in this instance */
    public int activeAnimatorCount = 0;

    public TimeInterpolator animInterpolator;

    public final int[] cellBuffer = new int[2];

    public boolean isSorting = false;

    private final static int INIT_INVALID_BUFFER = -100;
    public final int[] cellXY = new int[2];
    public final float cellSpacingFactor;

    public boolean animateOnLayout = false;

    public GridOccupancy occupied;  // 网格单元格占位状态跟踪器，标记已被占用的单元格
    public GridOccupancy tmpOccupied;

    public final Stack<Rect> rectPool = new Stack<Rect>();

    public boolean hasPendingLayout = false;

    public List<ValueAnimator> runningAnimators = new ArrayList<ValueAnimator>();

    public ScreenInfo screenInfo;

    public int dropCellX = 0;
    public int dropCellY = 0;
    public int[] dragOffset;
    public int[] overlapFlags;
    public int cellCountX;
    public int cellCountY;

    public ArrayList<ChangeListener> observers = new ArrayList<ChangeListener>();

    /**
     * The workspace screen that is showing now; null while the launcher or its workspace is not
     * there.
     */
    public final CellLayout getCurrentCellLayout() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null) {
            return null;
        }
        return launcher.getWorkspace().getCurrentScreen();
    }

    public void updateLayoutVisibility(CellLayout layout) {
        CellLayout currentScreen = getCurrentCellLayout();
        if (layout.getParent() instanceof FolderPagedView) {
            // A folder page shows its placeholder only while it is the folder's current page.
            boolean isCurrent = ((FolderPagedView) layout.getParent()).getCurrentScreen() == layout;
            // a folder page only updates while its folder is open
            if (((FolderPagedView) layout.getParent()).getFolder().isOpen()) {
                layout.showPlaceholder(isCurrent);
            }
        } else {
            // Outside folders, only the current workspace screen shows its placeholder.
            layout.showPlaceholder(layout == currentScreen);
        }
    }

    @Override
    public boolean isAreaFree(int x, int y, int spanX, int spanY) {
        // With no occupancy grid, the region is reported as not vacant.
        if (occupied == null) {
            Logger.e(TAG, "isRegionVacant occupied is null.");
            return false;
        }
        return occupied.isRegionVacant(x, y, spanX, spanY);
    }

    /**
     * The region's end fields are its spans, as GridOccupancy.markSpan reads them; it fits when
     * every cell it covers in the occupancy grid is free.
     */
    public boolean isPlaceable(CellLayout2 region) {
        if (occupancy == null) {
            Logger.e(TAG, "isPlaceable occupancy is null.");
            return false;
        }
        return occupancy.isRegionVacant(region.startX, region.startY, region.endX, region.endY);
    }

    /**
     * Finds the nearest free minSpanX by spanY area (at least minSpanX by minSpanY) to the touch
     * point; result gets its cell, and false means none was found (-1,-1).
     */
    public boolean findNearestArea(int[] touchPixelXY, int spanY, int[] result, int minSpanX, int minSpanY) {
        int[] cell = findNearestArea(touchPixelXY[0], touchPixelXY[1], minSpanX, spanY, minSpanX, minSpanY,
                false, result, null);
        return cell[0] >= 0 && cell[1] >= 0;
    }

    public boolean isPreviewShown = false;
    private final static int PREVIEW_DURATION = 900;

    /**
     * Returns the live array, so writes through it change this presenter's highlight alphas.
     */
    public static float[] getHighlightAlphas(CellPresenter cellPresenter) {
        return cellPresenter.highlightAlphas;
    }

    /**
     * Writes hasHighlight and returns value unchanged.
     */
    public static boolean setPreviewShown(CellPresenter cellPresenter,
            boolean value) {
        cellPresenter.hasHighlight = value;
        return value;
    }

    @Override
    public int[] estimatePosition(int targetCell, int targetSpan,
            int dragViewCell, int dragViewSpan, int[] result) {
        return findNearestArea(targetCell, targetSpan, dragViewCell,
                dragViewSpan, dragViewCell, dragViewSpan, false, result, null);
    }

    /** save the LayoutParams */
    public final HashMap<View, CellLayout.LayoutParams> savedLayoutParams = new HashMap<View, CellLayout.LayoutParams>();

    /**
     * The saved layout params keyed by view; the container clears it when it drops all its views.
     */
    public HashMap<View, CellLayout.LayoutParams> getViewCache() {
        return savedLayoutParams;
    }

    /**
     * cellLayout must also be a CellLayout, because initAnimators casts it.
     */
    public CellPresenter(Context context, CellGridView cellLayout) {
        this.context = context;
        this.cellLayout = cellLayout;
        // Registered first, so the layout already holds this presenter when initAnimators and
        // invalidateLayout run below.
        cellLayout.setPresenter(this);
        cellGrid = this.cellLayout.getShortcutAndWidgetContainer();
        // -100 on both axes marks that no invalid position is set yet.
        invalidPosition[0] = INIT_INVALID_BUFFER;
        invalidPosition[1] = INIT_INVALID_BUFFER;

        // Scales with the base cell size; for example, a base of 100 gives 12.
        cellSpacingFactor = LauncherEnvironmentManager
                .getInstance().getCellBaseSize() * 0.12f;

        cellCountX = this.cellLayout.getCellCountX();
        cellCountY = this.cellLayout.getCellCountY();
        // Starts at the last index on each axis; for example, 4 columns give 3.
        currentMinCellX = cellCountX - 1;
        currentMinCellY = cellCountY - 1;
        // Indexed [x][y] and sized once from the counts read above.
        blockedCells = new boolean[cellCountX][cellCountY];
        reservedCells = new boolean[cellCountX][cellCountY];
        scratchOccupied = new boolean[cellCountX][cellCountY];
        initAnimators();
        invalidateLayout();

    }

    public final void initAnimators() {
        // highlightRects and dropVisualizers are sized from highlightAlphas, so all three share
        // one index per highlight slot.
        int highlightCount = highlightRects.length;
        animInterpolator = new DecelerateInterpolator(2.5f);

        // -1 on both axes marks that no cell is buffered.
        cellBuffer[0] = cellBuffer[1] = -1;

        for (int i = 0; i < highlightCount; i++) {
            highlightRects[i] = new Rect(-1, -1, -1, -1);
        }

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(BACKGROUND_COLOR);

        Arrays.fill(highlightAlphas, 0.00f);

        for (int i = 0; i < highlightCount; i++) {
            // Captured per iteration so each listener writes only its own slot.
            final int index = i;
            // Runs from 0 to 102 over PREVIEW_DURATION, and the animated value is stored as that
            // slot's alpha.
            InterruptibleAnimator animator = new InterruptibleAnimator(
                    (CellLayout) cellLayout, PREVIEW_DURATION,
                    0.00f, 102.0f);

            animator.getAnimator().setInterpolator(animInterpolator);
            final InterruptibleAnimator anim = animator;
            animator.getAnimator().addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // stop when the animator was interrupted
                            if (anim.isInterrupted() == false) {
                                animation.cancel();
                            } else {
                                highlightAlphas[index] = ((Float) animation
                                        .getAnimatedValue()).floatValue();
                                cellLayout.invalidate();
                            }
                        }
                    });

            animator.getAnimator().addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Float newAlpha = (Float) ((ValueAnimator) animation)
                                    .getAnimatedValue();
                            // The interrupted flag is cleared only when a run ends at exactly 0. A
                            // highlight that stopped part way, or at 102, keeps the flag set.
                            if (newAlpha.floatValue() == 0f) {
                                anim.setInterrupted(false);
                            }
                        }
                    });
            dropVisualizers[i] = animator;
        }
    }

    @Override
    public int getFreeCellCount() {
        int count = 0;
        // The outer loop walks rows (cellCountY) and the inner loop walks columns, whatever the
        // variable names say. So isOccupied and both arrays are indexed [column][row], which
        // matches the [cellCountX][cellCountY] allocation in the constructor. Unlike the other
        // lookups, this one has no null guard, so occupied must be set. Its dimensions must also
        // not exceed those arrays.
        for (int x = 0; x < occupied.cellCountY; x++) {
            for (int y = 0; y < occupied.cellCountX; y++) {
                // A cell counts only if it is free in occupied and is neither blocked nor
                // reserved. For a 4 x 5 grid with 3 occupied cells and 1 reserved cell, the result
                // is 16.
                if (!occupied.isOccupied(y, x) && !blockedCells[y][x] &&
                        !reservedCells[y][x]) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean findAreaForItem(int[] cellXY, int spanX,
            int spanY) {
        // While occupied is unset, returns false without searching and leaves cellXY as passed in.
        if (occupied == null) {
            Logger.e(TAG, "findCellForSpan occupied is null.");
            return false;
        }
        return findCellForSpanIgnoring(cellXY, null, spanX, spanY,
                -1, -1, null, occupied.occupied, false);
    }

    public boolean ontouch = false;

    @Override
    public void clearLayout() {
        // This removes nothing. For each icon, it writes the cell position held in the layout
        // params back to the model wherever it differs from the view's own cell. Every ItemIcon
        // and OriginFolderIcon child must carry CellLayout.LayoutParams, or the cast throws.
        for (int i = 0; i < cellGrid.getChildCount(); i++) {
            View child = cellGrid.getChildAt(i);
            if (child instanceof ItemIcon) {
                final ItemIcon view = (ItemIcon) child;
                DragViewLayoutParams layoutParams = (CellLayout.LayoutParams) view
                        .getLayoutParams();
                ItemInfo2 itemInfo = view.getPresenter().getInfo();
                // write back the cell position held by the layout params
                if ((layoutParams.getCellX() != view.getCellX() || layoutParams
                        .getCellY() != view.getCellY()) && (itemInfo != null)) {

                    Logger.d(TAG, "synchroCellInformation title="
                            + itemInfo.getTitle()
                            + ", cellXY=("
                            + layoutParams.getCellX()
                            + ", "
                            + layoutParams.getCellY()
                            + ")");

                    // The location is cloned so that only cellX and cellY change and the other
                    // fields keep their stored values. Items with no info are skipped.
                    ItemLocation locationNew = itemInfo.getLocation()
                            .clone();
                    locationNew.setCellX(layoutParams.getCellX());
                    locationNew.setCellY(layoutParams.getCellY());
                    itemInfo.updateLocationInModel(LauncherApplication
                            .getInstance().getApplicationContext(),
                            locationNew);

                }
            }
            if (child instanceof OriginFolderIcon) {
                final OriginFolderIcon view = (OriginFolderIcon) child;
                DragViewLayoutParams layoutParams = (CellLayout.LayoutParams) view
                        .getLayoutParams();
                ItemInfo2 itemInfo = view.getPresenter().getInfo();
                // write back the cell position held by the layout params
                if ((layoutParams.getCellX() != view.getCellX() || layoutParams
                        .getCellY() != view.getCellY()) && (itemInfo != null)) {
                    Logger.d(TAG, "synchroCellInformation title="
                            + itemInfo.getTitle()
                            + ", cellXY=("
                            + layoutParams.getCellX()
                            + ", "
                            + layoutParams.getCellY()
                            + ")");

                    ItemLocation locationNew = itemInfo.getLocation()
                            .clone();
                    locationNew.setCellX(layoutParams.getCellX());
                    locationNew.setCellY(layoutParams.getCellY());
                    itemInfo.updateLocationInModel(LauncherApplication
                            .getInstance().getApplicationContext(),
                            locationNew);

                }
            }
        }
    }

    public void handleDynamicAppChanged(String packageName) {
        int dynamicType;
        try {
            // A package missing from the icon map parses null, which throws NumberFormatException,
            // so the method returns here with no icon touched.
            dynamicType = Integer.parseInt((String) DynamicIconConfig.getInstance().getIconMap().get(packageName));
        } catch (NumberFormatException e) {
            Logger.exception(TAG, "handleDynamicAppChanged:", e);
            return;
        }
        String statusKey = packageName + ".icon.status";
        // A missing setting reads as 0, and any nonzero value turns statusOn on.
        int iconStatus = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), statusKey, 0);
        boolean statusOn;
        if (iconStatus == 0) {
            statusOn = false;
        } else {
            statusOn = true;
        }
        if ("com.android.dialer".equals(packageName)) {
            BehaviorIconHelper.delayUpdate(1100);
        } else if ("com.android.mms".equals(packageName)) {
            BehaviorIconHelper.delayUpdate(1100);
        }
        IconManager.getInstance().setCurrentHaveBehaviorIcon(true);
        Logger.d(TAG, "handleDynamicAppChanged. packageName: " + packageName);
        int childCount = cellGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellGrid.getChildAt(i);
            // Widget host views are skipped entirely, including the flag check.
            if (!(child instanceof LauncherAppWidgetHostView)) {
                // Layout types 0, 1 and 2 update matching icons the same way. Any other type
                // except 3 updates nothing but still feeds the flag check below.
                if (getCellLayoutType() == 1) {
                    if (child instanceof ItemIcon && packageName != null) {
                        ItemIcon icon = (ItemIcon) child;
                        if (icon.getComponentName() != null && packageName.equals(icon.getComponentName().getPackageName())) {
                            icon.updateDynamicIcon();
                        }
                    }
                } else {
                    if (getCellLayoutType() == 3) {
                        // Returns on the first non-widget child. This happens before any icon is
                        // updated and before the onNoBehaviorIcon check at the end.
                        Logger.d(TAG, "folder edit, ignore it");
                        return;
                    }
                    if (getCellLayoutType() == 2) {
                        if (child instanceof ItemIcon && packageName != null) {
                            ItemIcon icon = (ItemIcon) child;
                            if (icon.getComponentName() != null && packageName.equals(icon.getComponentName().getPackageName())) {
                                icon.updateDynamicIcon();
                            }
                        }
                    } else if (getCellLayoutType() == 0 && child instanceof ItemIcon && packageName != null) {
                        ItemIcon icon = (ItemIcon) child;
                        if (icon.getComponentName() != null && packageName.equals(icon.getComponentName().getPackageName())) {
                            icon.updateDynamicIcon();
                        }
                    }
                }
                if (child instanceof ItemIcon && packageName != null) {
                    ItemIcon icon = (ItemIcon) child;
                    // The flag set above stays true only if every ItemIcon with a component name
                    // in this grid belongs to packageName. A single icon of another package turns
                    // it off.
                    if (icon.getComponentName() != null && !packageName.equals(icon.getComponentName().getPackageName())) {
                        IconManager.getInstance().setCurrentHaveBehaviorIcon(false);
                    }
                }
            }
        }
        if (!IconManager.getInstance().getCurrentHaveBehaviorIcon()) {
            BehaviorIconHelper.onNoBehaviorIcon(packageName, "handleDynamicAppChanged");
        }
    }

    public void updateExploreTitle(boolean show, boolean animate) {
        int layoutType = LayoutMetrics.currentLayoutType();
        LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
        int cellWidth = manager.getCellWidth(layoutType);
        int cellHeight = manager.getCellHeight(layoutType);
        int iconSize = IconStyleHelper.getIconSize();
        Launcher launcher = Launcher.getInstance();
        int i = 0;
        boolean isFolderState;
        // isFolderState and the sizes above are used only in the log line below.
        if (launcher != null && Launcher.getInstance().isFolderState(null)) {
            isFolderState = true;
        } else {
            isFolderState = false;
        }
        Logger.d(TAG,
                "layoutType: " + layoutType + " ,cellWidth: " + cellWidth + " ,cellHeight: " + cellHeight
                + " ,iconSize: " + iconSize
                + " leftPaddingWithTitle:" + IconLayoutCalculator.getInstance().getLeftPadding(iconSize, layoutType, isFolderState, true)
                + "leftPaddingWithoutTitle:"
                + IconLayoutCalculator.getInstance().getLeftPadding(iconSize, layoutType, isFolderState, false)
                + ":isFolderState:" + isFolderState);
        int childCount = cellGrid.getChildCount();
        for (; i < childCount; i++) {
            View child = cellGrid.getChildAt(i);
            if (child instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer container = (LauncherActivityViewContainer) child;
                // The flag is set to true even when hiding, before show or hide runs. The type
                // checks are not exclusive, so a child that matches several types is handled once
                // per type.
                container.setExploreTitleShow(true);
                if (show) {
                    container.showTitleAlphaAnim(animate);
                } else {
                    container.hideTitleAlphaAnim(animate);
                }
            }
            if (child instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView widgetView = (LauncherAppWidgetHostView) child;
                widgetView.setExploreTitleShow(true);
                if (show) {
                    widgetView.showExploreTitle(animate);
                } else {
                    widgetView.hideExploreTitle(animate);
                }
            }
            if (child instanceof ItemIcon) {
                ItemIcon icon = (ItemIcon) child;
                icon.setExploreTitleShow(true);
                if (show) {
                    icon.showExploreTitle(animate, "ExploreCellLayoutPresenter");
                } else {
                    icon.hideExploreTitle(animate, "ExploreCellLayoutPresenter");
                }
            }
            if (child instanceof OriginFolderIcon) {
                OriginFolderIcon icon = (OriginFolderIcon) child;
                icon.setExploreTitleShow(true);
                if (show) {
                    icon.showTitleAlphaAnim(animate, "need_anim");
                } else {
                    icon.hideTitleAlphaAnim(animate, "need_anim");
                }
            }
        }
    }

    public final void updateLayoutActive(CellLayout layout, boolean active,
            boolean useCondition, boolean condition) {
        if (useCondition) {
            // With useCondition, the layout is active only when both condition and active are
            // true. Without it, condition is ignored.
            layout.setLayoutActive(condition && active);
        } else {
            layout.setLayoutActive(active);
        }
    }

    public void bindScreenInfo(ScreenInfo info) {
        Logger.d(TAG, "bindScreenInfo...");
        // A null info is logged but still stored, replacing any earlier one.
        if (info == null) {
            Logger.w(TAG, "bindScreenInfo...info is null.");
        }
        screenInfo = info;
    }

    /**
     * Stores the direction opposite to the given delta, one sign per axis.
     */
    public final void computeDirectionVector(int deltaX, int deltaY,
            int[] result) {
        result[0] = 0;
        result[1] = 0;

        // Each component is the sign of the negated delta: (5, -3) gives (-1, 1), and a zero delta
        // gives 0. This overwrites the zeroing above.
        result[0] = (int) Math.signum(-deltaX);
        result[1] = (int) Math.signum(-deltaY);
        Logger.d(TAG, LauncherSpecialConstants.draggingBusiness,
                "computeDirectionVector: directionResult= " + result[0]
                        + ", " + result[1]);
    }

    public void clearCells() {
        // Drops every saved layout param; this method leaves the views themselves in place.
        savedLayoutParams.clear();
    }

    public final void placeChildren(ArrangeState as,
            boolean overLap, List<View> exclusion) {
        ShortcutAndWidgetContainer contain = cellGrid;

        int settleCount = contain.getChildCount();
        View child;
        CellLayout.LayoutParams lp;
        Region2 r;
        int left;
        int right;
        for (int i = 0; i < settleCount; i++) {
            child = contain.getChildAt(i);
            // A null exclusion list means every child is marked.
            if (exclusion == null || !exclusion.contains(child)) {
                lp = (CellLayout.LayoutParams) child.getLayoutParams();
                // When overLap is set, the temporary cell position is read instead of the
                // committed one. Here left and right hold the x and y cell.
                if (overLap) {
                    left = lp.getTmpCellX();
                    right = lp.getTmpCellY();
                } else {
                    left = lp.getCellX();
                    right = lp.getCellY();
                }
                r = (new Region2(left, right, lp.getCellHSpan(), lp.getCellVSpan()));
                as.addPosition(child, r);
            }
        }
    }

    public final void handleLauncherStateChanged(LauncherState newState, LauncherState oldState) {
        if (Launcher.getInstance() != null && !Launcher.getInstance().isFolderState(newState)) {
            Logger.d(TAG, "handleLauncherStateChanged state:  " + newState + ", old state: "
                    + oldState + ",cellLayoutType:" + getCellLayoutType());
        }

        // The drag animation updates for every layout type. Everything after the type check runs
        // only for type 0.
        updateDragAnimation(newState, oldState);
        if (getCellLayoutType() != 0) {
            // only the workspace layout reacts further
            return;
        }
        updateAccessibility(newState, oldState);

        boolean animate = true;
        // Every case that returns skips both the animateMove call and the temporary-coordinate
        // reset after the switch.
        switch (newState) {

            case DRAG:
                if (oldState == LauncherState.WORKSPACE) {
                    return;
                }
                break;

            case WORKSPACE:
                if (oldState == LauncherState.DRAG) {
                    return;
                }

                if (oldState == LauncherState.ALL_APPS) {
                    cellLayout.animateMove(false, newState, oldState);
                    return;
                }

                if (oldState == LauncherState.MENU) {
                    if (Launcher.getInstance() != null &&
                            Launcher.getInstance().getWorkspace() != null &&
                            Launcher.getInstance().getWorkspace()
                                    .getNeedDesktopSettingClock()) {
                        Launcher.getInstance().getWorkspace().setNeedDesktopSettingClock(false);
                    }
                    // While startup is not done, the move back from MENU runs without animation.
                    if (Launcher.getInstance() == null || Launcher.getInstance().isStartupDone()) {
                    } else {
                        Logger.d(TAG, "handleLauncherStateChanged when Launcher not focus");
                        animate = false;
                    }
                    // Running animators are ended, which jumps them to their final values, and the
                    // list is emptied. This happens only when the environment asks for it.
                    if (runningAnimators != null) {
                        if (LauncherEnvironmentManager
                                .getInstance().shouldEndRunningAnimators()) {
                            for (ValueAnimator runningAnimator : runningAnimators) {
                                if (runningAnimator != null) {
                                    runningAnimator.end();
                                }
                            }
                            if (runningAnimators.size() > 0) {
                                runningAnimators.clear();
                            }
                        }
                    }
                }

                break;

            // MENU_HAND never reaches animateMove. It only resets the pivot when entering from
            // WORKSPACE.
            case MENU_HAND:
                if (oldState == LauncherState.WORKSPACE) {
                    ((CellLayout) cellLayout).resetPivotY();
                }
                return;

            case MENU:
                if (oldState == LauncherState.MENU_DRAG || oldState == LauncherState.MENU_FOLDER) {
                    cellLayout.animateMove(false, newState, oldState);
                    return;
                }

                if (oldState == LauncherState.WORKSPACE) {
                    cellLayout.animateMove(true, newState, oldState);
                    return;
                }

                if (oldState == LauncherState.MENU_HAND) {
                    cellLayout.animateMove(false, newState, oldState);
                    return;
                }

                if (oldState == LauncherState.MENU_ALL_APPS || oldState == LauncherState.MENU_ALL_APPS_DRAG) {
                    return;
                }

                break;
            case MENU_FOLDER:
                if (oldState == LauncherState.MENU_FOLDER_DRAG || oldState == LauncherState.MENU) {
                    return;
                }

                break;

            case MENU_FOLDER_DRAG:
                if (oldState == LauncherState.MENU_FOLDER) {
                    return;
                }

                if (oldState == LauncherState.MENU_DRAG) {
                    return;
                }
                break;

            case MENU_DRAG:
                if (oldState == LauncherState.MENU || oldState == LauncherState.MENU_FOLDER) {
                    return;
                } else if (oldState == LauncherState.MENU_FOLDER_DRAG) {
                    cellLayout.animateMove(false, newState, oldState);
                    return;
                }

                break;
            case USER_FOLDER:
                if (oldState == LauncherState.USER_FOLDER_DRAG) {
                    return;
                }
                if (oldState == LauncherState.MENU_FOLDER) {
                    // Coming from MENU_FOLDER, the move still runs, but without animation.
                    animate = false;
                }
                break;

            case USER_FOLDER_DRAG:
                if (oldState == LauncherState.USER_FOLDER) {
                    return;
                }
                break;

            case MENU_ALL_APPS:
            case MENU_ALL_APPS_DRAG:
                return;
            case ALL_APPS:
                if (oldState == LauncherState.WORKSPACE) {
                    cellLayout.animateMove(false, newState, oldState);
                    return;
                }
                break;
            case LAYOUT_SWITCH:
                // Falls through to default, so animateMove still runs after the layout switch.
                ((CellLayout) cellLayout).onLayoutSwitch();
            default:
                break;
        }

        cellLayout.animateMove(animate, newState, oldState);

        // Cleared only after animateMove has been started for this transition.
        if ((oldState == LauncherState.DRAG || oldState == LauncherState.USER_FOLDER_DRAG)
                && newState == LauncherState.WORKSPACE) {
            cellLayout.setUseTempCords(false);
            Logger.d(TAG, "cellLayout :setUseTempCords:false:handleLauncherStateChanged");
        }
    }

    public void arrangeItems(boolean isAnimation) {
        boolean canArrange = canReArrangeItems();
        Logger.d(TAG, "canArrange: " + canArrange);
        Logger.d(TAG, "arrangeItemForCellLayout:" + canArrange);
        // The preview message is sent only after a rearrange has run.
        if (canArrange) {
            arrangeItems2(isAnimation);

            LauncherMessage lm = new LauncherMessage(
                    26, LauncherMessage.Target.WORKSPACEPREVIEW);
            ResponsibilityChainManager.getInstance().sendRequest(lm);
        }
    }
  private static final String LOG_TAG = "Launcher.CellLayoutPresenter";

  /**
   * Duration in milliseconds for moving views while cells are marked.
   */
  private static final int MARK_CELLS_DURATION = 150;
  /**
   * Length of an (x, y) cell pair array.
   */
  private static final int APP_INFO_DIVISION = 2;

  public GridOccupancy occupancy;

  public Context mContext;

  public boolean itemPlacementDirty;
  /**
   * 初始化拖动时替换的参数.
   *
   * @param dropX 拖动释放的x坐标
   * @param dropY 拖动释放的y坐标
   */
  public final void initSwapParam(int dropX, int dropY) {
    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "initSwapParam:");
    // Without a drag object or drag info there is nothing to place, so the method leaves the
    // item's cell values unchanged.
    if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: DragObject or DragInfo is null, return false");
      return;
    }
    ItemInfo2 dragInfo = DragObject.getInstance().getDragInfo();
    if (dragInfo.getScreenId() == this.getScreenId()) {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in same screen swap");
      dragInfo.setTempCellX(dragInfo.getAttributeType());
      dragInfo.setTempCellY(dragInfo.getPriority());

    } else {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in overscreen swap");
      int[] cellXY = new int[APP_INFO_DIVISION];
      int[] existXY = new int[APP_INFO_DIVISION];
      // The item's own span is passed as both the minimum and the wanted size, so the area found
      // always fits it exactly.
      int[] result = findNearestArea(dropX, dropY,
              dragInfo.getSpanX(), dragInfo.getSpanY(),
              dragInfo.getSpanX(), dragInfo.getSpanY(),
              true, cellXY, existXY);
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in overscreen swap: result[0]=" + result[0] + ", result[1]=" + result[1]);
      dragInfo.setTempCellX(result[0]);
      dragInfo.setTempCellY(result[1]);
    }
  }

  @Override
  public void applyOccupancy(int[] targetCell, GridOccupancy savedOccupied) {
    Logger.debug(LOG_TAG, "executeAutoCover---targetCell(" + targetCell[0] + "," + targetCell[1] + ")");
    if (occupied == null) {
      Logger.error(LOG_TAG, "executeAutoFill occupied is null, return.");
      return;
    }
    //当前各个view的位置信息
    ArrangeState currentState = new ArrangeState();
    snapshotCellPositions(currentState, false);
    if (Logger.isLoggable) {
      currentState.dumpPositions();
    }
    // The search works on a copy of the live occupancy, so every move below is tentative until the
    // arrangement is applied and committed at the end.
    GridOccupancy autoCoverOccupancy = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
    occupied.copyTo(autoCoverOccupancy);
    if (savedOccupied != null) {
      savedOccupied.printOccupancy("savedOccupancy");
    }
    autoCoverOccupancy.printOccupancy("autoCoverOccupancy");
    int targetX = targetCell[0];
    int targetY = targetCell[1];
    // A target in the last column has nothing after it in its row, so only the following rows are
    // scanned. Otherwise the rest of the target row is scanned first, then the following rows.
    if (targetX == cellLayout.getCellCountX() - 1) {
      for (int j = targetY + 1; j < cellLayout.getCellCountY(); j++) {
        for (int k = 0; k < cellLayout.getCellCountX(); k++) {
          //先尝试向前补位
          if (autoCoverOccupancy.isOccupied(k, j)) {
            int[]result = new int[APP_INFO_DIVISION];
            if (canCoverCell(targetCell, new int[]{k, j}, result, autoCoverOccupancy, savedOccupied)) {
              View child = cellLayout.getViewAt(k, j);
              Region2 r = null;
              if (child != null && child instanceof ItemIcon) {
                r = currentState.positions.get(child);
                // Only single-cell items move (endX and endY both 1). Larger items, and views
                // missing from the snapshot, stay where they are.
                if (r == null || (r.endX != 1 || r.endY != 1)) {
                  Logger.warn(LOG_TAG, "1. CellAndSpan is null!");
                  continue;
                }
                Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                  + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                  + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
              } else {
                continue;
              }
              // The copy is updated before the next candidate is checked, so later canCoverCell
              // calls see the new cell taken and the old one free. Scanning in row-major order
              // moves items forward in reading order.
              autoCoverOccupancy.markCell(result[0], result[1], true);
              autoCoverOccupancy.markCell(r.startX, r.startY, false);
              r.startX = result[0];
              r.startY = result[1];
            }
          }
        }
      }
    } else {
      for (int i = targetX + 1; i < cellLayout.getCellCountX(); i++) {
        //先尝试向前补位
        if (autoCoverOccupancy.isOccupied(i, targetY)) {
          int[]result = new int[APP_INFO_DIVISION];
          boolean canCover = canCoverCell(targetCell, new int[]{i, targetY},
            result, autoCoverOccupancy, savedOccupied);
          Logger.debug(LOG_TAG, "executeAutoCover re:" + canCover);
          if (canCover) {
            View child = cellLayout.getViewAt(i, targetY);
            Region2 r = null;
            if (child != null && child instanceof ItemIcon) {
              r = currentState.positions.get(child);
              if (r == null || (r.endX != 1 || r.endY != 1)) {
                Logger.warn(LOG_TAG, "2. CellAndSpan is null!");
                continue;
              }
              Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
            } else {
              continue;
            }

            autoCoverOccupancy.markCell(result[0], result[1], true);
            autoCoverOccupancy.markCell(r.startX, r.startY, false);
            r.startX = result[0];
            r.startY = result[1];
          }
        }
      }

      for (int j = targetY + 1; j < cellLayout.getCellCountY(); j++) {
        for (int k = 0; k < cellLayout.getCellCountX(); k++) {
          //先尝试向前补位
          if (autoCoverOccupancy.isOccupied(k, j)) {
            int[]result = new int[APP_INFO_DIVISION];
            if (canCoverCell(targetCell, new int[]{k, j}, result, autoCoverOccupancy, savedOccupied)) {
              View child = cellLayout.getViewAt(k, j);
              Region2 r = null;
              // From the following rows, folder icons move as well as app icons. In the two loops
              // above, only app icons move.
              if (child instanceof ItemIcon || child instanceof OriginFolderIcon) {
                r = currentState.positions.get(child);
                if (r == null || (r.endX != 1 || r.endY != 1)) {
                  Logger.warn(LOG_TAG, "3. CellAndSpan is null!");
                  continue;
                }
                if (child instanceof ItemIcon) {
                  Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                    + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                    + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
                } else if (child instanceof OriginFolderIcon) {
                  Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                    + ((OriginFolderIcon) child).getPresenter().getInfo().getTitle()
                    + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
                }
              } else {
                continue;
              }

              autoCoverOccupancy.markCell(result[0], result[1], true);
              autoCoverOccupancy.markCell(r.startX, r.startY, false);
              r.startX = result[0];
              r.startY = result[1];
            }
          }
        }
      }
    }

    Logger.debug(LOG_TAG, "executeAutoCover after findFirstAvailableVacantCell");
    if (Logger.isLoggable) {
      currentState.dumpPositions();
    }
    //进行动画
    animateItemsToArrangement(currentState, 150);
    applyArrangement(currentState, null);
    commitTempPlacement();
    cellGrid.requestLayout();
  }

  /**
   * 是否存在Tips应用图标
   */
  public boolean hasTipsIcon() {
    final int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View view = cellGrid.getChildAt(i);
      if (view instanceof ItemIcon) {
        final ItemIcon childView = (ItemIcon) view;
        // Only app icons are checked, against a fixed package name.
        if (childView.getComponentName() != null
          && "com.vivo.Tips".equals(childView.getComponentName().getPackageName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The entry is inserted before the first entry it precedes, which keeps the list ordered. An
   * entry with the same start cell is not added again.
   */
  public final void insertCellSorted(ArrayList<Region2> cellList, Region2 inCell) {
    for (int i = 0; i < cellList.size(); i++) {
      Region2 r = cellList.get(i);
      int res = compareCells(inCell.startX, inCell.startY, r.startX, r.startY);
      if (res == -1) {
        //插入左border
        cellList.add(i, inCell);
        break;
      } else if (res == 0) {
        //已经有了
        break;
      }
    }
  }

  /**
   * 根据拖拽来源所在的布局，更新当前布局的占位显示.
   */
  public void updateDragTarget(final DragObject drag) {
    // Layouts of type 1 and extra-space layouts never show a drag placeholder.
    if (getCellLayoutType() == 1
            || cellLayout instanceof XSpaceCellLayout) {
      return;
    }
    CellLayout cell = (CellLayout) cellLayout;
    InfoItemView drapInfo = drag.getCurrentDragItem();
    CellLayout dropTarget = null;
    Workspace dragParent = null;
    // The dragged view sits in a container whose parent is the cell layout the drag started from.
    if (drapInfo != null && drag.getCurrentDragItem().getItemView() != null) {
      View view = (View) drag.getCurrentDragItem().getItemView().getParent();
      if (view instanceof AllAppsRecyclerView) {
        updateLayoutVisibility(cell);
        return;
      } else if (null != view) {
        View parentLayout = (View) view.getParent();
        if (parentLayout instanceof CellLayout) {
          dropTarget = (CellLayout) parentLayout;
          if (dropTarget.getParent() instanceof Workspace) {
            dragParent = (Workspace) dropTarget.getParent();
          }
        }
      }
    } else {
      return;
    }

    if (dropTarget == null) {
      return;
    }
    Launcher.LauncherState state = getDragState();
    // In menu states, only the source layout fades its placeholder. All others are left untouched.
    if (state != null && isMenuState(state)) {
      if (cell == dropTarget) {
        cell.fadeOutPlaceholder(true);
      }
      return;
    }
    Workspace parent = null;
    if (cell.getParent() instanceof Workspace) {
      parent = (Workspace) cell.getParent();
    }
    int sourType = dropTarget.getCellLayoutType();
    int dropType = cell.getCellLayoutType();
    // Placeholder rules by source type. For 1, a type-0 target shows it only on the workspace's
    // current screen. For 0 and 5, a target of the same type shows it only on the source. For 2, a
    // target shows it only when both share the same workspace.
    switch (sourType) {
      case 1:
        if (dropType == 0) {
          if (parent == null) {
            return;
          }

          cell.showPlaceholder(parent.getCurrentScreen() == cell);
        }
        break;

      case 0:
        if (dropType == 0) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;

      case 2:
        if (parent == dragParent) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;
      case 5:
        if (dropType == 5) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;
      default:
        break;
    }
  }

  public void animateToTargetPositions() {
    onPresenterDetached();
    if (itemPlacementDirty) {
      final int count = cellGrid.getChildCount();
      for (int j = 0; j < count; j++) {
        View child = cellGrid.getChildAt(j);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // Only views whose temporary cell drifted from their committed cell are moved back, using
        // a 150 ms layout.
        if (lp.getTmpCellX() != lp.getCellX() || lp.getTmpCellY() != lp.getCellY()) {
          lp.setTmpCellX(lp.getCellX());
          lp.setTmpCellY(lp.getCellY());
          ((CellLayout) cellLayout).animateChildToPosition(child, lp.getCellX(), lp.getCellY(), 150, 0, false, false);
        }
      }
      setItemPlacementDirty(false);
    }
  }

  @Override
  public void moveCell(final int x, final int y, final int width, final int height, boolean move) {
    // A negative origin would index outside blockedCells, so nothing is marked.
    if (x < 0 || y < 0) {
      Logger.error(LOG_TAG, "clearCellTempMark, error cellXY: " + x + "," + y);
      return;
    }
    // A span is clipped to the grid, so a width or height that runs past the edge only marks the
    // cells inside it.
    for (int i = x; (i < x + width) && (i < occupied.cellCountX); i++) {
      for (int j = y; (j < y + height) && (j < occupied.cellCountY); j++) {
        blockedCells[i][j] = move;
      }
    }
  }

  /**
   * 是否有阻塞式child
   */
  public boolean hasBlockingChild() {
    final int count = cellGrid.getChildCount();
    for (int j = 0; j < count; j++) {
      final View view = cellGrid.getChildAt(j);
      if (view instanceof LauncherAppWidgetHostView) {
        return true;
      }
      if (view instanceof LauncherActivityViewContainer) {
        return true;
      }
      // Any app icon that has both a presenter and info counts as blocking, as do widgets and
      // activity containers. An empty layout gives false.
      if (view instanceof ItemIcon) {
        final ItemIcon childView = (ItemIcon) view;
        if (childView.getPresenter() == null) {
          continue;
        }
        ItemInfo2 info = childView.getPresenter().getInfo();
        if (info == null) {
          continue;
        }
        if (info instanceof ComponentGroupInfo) {
          ((ComponentGroupInfo) info).getChildLimit();
        }
        return true;
      }
    }
    return false;
  }

  public void animateItemsToArrangement(final ArrangeState state, int duration) {
    // Clearing only forgets the earlier animators; it does not cancel them.
    if (null != runningAnimators) {
      if (runningAnimators.size() > 0) {
        runningAnimators.clear();
      }
    }
    int childCount = cellGrid.getChildCount();

    for (int i = 0; i < childCount; i++) {
      final View child = cellGrid.getChildAt(i);

      Region2 c = state.positions.get(child);
      final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
      if (c != null) {
        final int oldX = lp.getX();
        final int oldY = lp.getY();

        // We use the temporary coordinates to get the new x,y without modifying the object
        lp.setUseTmpCoords(true);
        lp.isLockedToGrid = true;
        lp.setTmpCellX(c.startX);
        lp.setTmpCellY(c.startY);
        cellGrid.setup(lp);
        // While unlocked from the grid, the view is placed by the lp x and y that the animator
        // writes.
        lp.isLockedToGrid = false;
        lp.setUseTmpCoords(false);

        // Laying out with temporary cells gives the target pixel position. The old x and y are
        // then restored so the view does not jump before the animation.
        final int newX = lp.getX();
        final int newY = lp.getY();
        lp.setX(oldX);
        lp.setY(oldY);
        // Exit early if we're not actually moving the view
        if (oldX == newX && oldY == newY) {
          // A view that does not move is locked back to the grid at once, and no animator is
          // created.
          lp.isLockedToGrid = true;
          continue;
        }

        // Layout type 2 jumps straight to the target unless animating is set. Every other type
        // animates.
        if (animating || getCellLayoutType() != 2) {
          ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
          va.setDuration(duration);

          va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
              float a = (Float) animation.getAnimatedValue();
              // Linear interpolation, for example a=0.5 with oldX=100 and newX=300 gives x=200.
              lp.setX((int) (a * newX + (1 - a) * oldX));
              lp.setY((int) (a * newY + (1 - a) * oldY));
              child.requestLayout();
            }

          });
          va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              lp.isLockedToGrid = true;
              child.requestLayout();
              Logger.debug(LOG_TAG, "animateItemsToArrangeSolution end");
            }
          });
          va.start();
          if (runningAnimators != null) {
            runningAnimators.add(va);
          }
        } else {
          lp.setX(newX);
          lp.setY(newY);
          lp.isLockedToGrid = true;
          child.requestLayout();
        }
      }
    }
  }

  @Override
  public void swapCells(int x, int y) {
    if (cellLayout.getCellLayoutType() == 1) {
      // Both grids are replaced by new, empty x by y grids. Any earlier marks are dropped.
      occupied = new GridOccupancy(x, y);
      occupancy = new GridOccupancy(x, y);
    }

  }

  public final boolean isDragState(Launcher.LauncherState state) {
    // MENU_DRAG and MENU_FOLDER_DRAG count as drag states and also as menu states.
    return state == Launcher.LauncherState.DRAG || state == Launcher.LauncherState.USER_FOLDER_DRAG
            || state == Launcher.LauncherState.MENU_DRAG
            || state == Launcher.LauncherState.MENU_FOLDER_DRAG
            || state == Launcher.LauncherState.ALL_APPS_DRAG;
  }

  @Override
  public void drawLayout(Canvas canvas) {
    if (canvas == null) {
      return;
    }
    if (cellLayout instanceof HotseatCellLayout) {
      return;
    }
    // Nothing is drawn during pre-drag. Highlights appear only once the launcher is in drag state
    // and the controller reports a drag.
    if (DragController.getInstance().isPreDrag2()) {
      return;
    }
    Launcher launcher = Launcher.getInstance();
    if (launcher != null && launcher.isInDragState() && DragController.getInstance().isDragging()) {
      Paint paint = highlightPaint;
      final float radius = LauncherUtilities.getDefaultTitleHeight();
      // highlightRects, highlightAlphas and dropVisualizers are parallel arrays read at the same
      // index.
      for (int i = 0; i < highlightRects.length; i++) {
        float value = highlightAlphas[i];
        float MIN_ALPHA = 0.01f;
        if (value > MIN_ALPHA) {
          Rect rect = highlightRects[i];
          if (dropVisualizers[i].isInterrupted() && rect != null) {
            // Rounds the alpha, for example 127.6 becomes 128.
            paint.setAlpha((int) (value + 0.5f));
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, paint);
          }
        }
      }
    }
  }

  public final boolean isMenuState(Launcher.LauncherState state) {
    return state == Launcher.LauncherState.MENU || state == Launcher.LauncherState.MENU_FOLDER
            || state == Launcher.LauncherState.MENU_HAND
            || state == Launcher.LauncherState.MENU_DRAG
            || state == Launcher.LauncherState.MENU_FOLDER_DRAG
            || state == Launcher.LauncherState.MENU_ALL_APPS
            || state == Launcher.LauncherState.MENU_SETTING
            || state == Launcher.LauncherState.MENU_ALL_APPS_DRAG;
  }

  public final void animateItemsToSolution(ArrangeState state, List<View> ignoreView, boolean markCells) {
    if (occupancy == null) {
      Logger.error(LOG_TAG, "animateItemsToSolution occupied is null.");
      return;
    }
    // Occupancy is rebuilt from scratch, so ignored views and views without a position end up
    // unmarked.
    occupancy.clear();
    int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = cellGrid.getChildAt(i);
      if (ignoreView != null && ignoreView.contains(child)) {
        continue;
      }
      Region2 c = state.positions.get(child);
      if (c != null) {
        if (child instanceof ItemIcon) {
          ItemIcon itemIcon = (ItemIcon) child;
          Logger.debug(LOG_TAG, "animateItemsToSolution:ItemIcon c:" + c + ":" + itemIcon.getTitle());
        } else if (child instanceof OriginFolderIcon) {
          OriginFolderIcon originFolderIcon = (OriginFolderIcon) child;
          Logger.debug(LOG_TAG, "animateItemsToSolution:OriginFolderIcon c:" + c + ":" + originFolderIcon.getTitle());
        }
        ((CellLayout) cellLayout).animateChildToPosition(child, c.startX, c.startY,
          MARK_CELLS_DURATION, 0, false, false);
        occupancy.markArea(c.startX, c.startY, c.endX, c.endY, true);
      }
    }
    // With markCells, the drag region held in the state is also reserved. Without it, the rebuilt
    // grid is pushed to the layout, except during pre-drag.
    if (markCells) {
      occupancy.markArea(state.startX, state.startY, state.endX, state.endY, true);
    } else {
      if (!DragObject.getInstance().isInPreDrag()) {
        cellLayout.setOccupied(occupancy.occupied);
      }
    }
  }

  @Override
  public void onThemeStyleChanged(ThemeStyle inflater) {
    // Children are taken from the layout itself, not from the item container used elsewhere in
    // this class.
    int childCount = cellLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = cellLayout.getChildAt(i);
      if (view instanceof ItemIcon) {
        ((ItemIcon) view).getPresenter().onThemeStyleChanged(inflater);
      } else if (view instanceof ShortcutAndWidgetContainer) {
        ((ShortcutAndWidgetContainer) view).applyPresenterInfo(inflater);
      } else {
        Logger.error(LOG_TAG, "no support view: " + view);
      }
    }
  }

  public final void snapshotCellPositions(ArrangeState state, boolean forDrag) {
    int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = cellGrid.getChildAt(i);
      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
      // A drag snapshot reads the temporary cells of the move in progress. Otherwise it reads the
      // committed cells.
      if (forDrag) {
        state.addPosition(child, new Region2(lp.getTmpCellX(), lp.getTmpCellY(),
          lp.getSpanX(), lp.getSpanY()));
      } else {
        state.addPosition(child, new Region2(lp.getCellX(), lp.getCellY(),
          lp.getSpanX(), lp.getSpanY()));
      }
    }
  }

  /**
   * snapshotCellPositions, with the dragged views added too when they are not children of this
   * grid (items dragged in from elsewhere), each at the cells its layout params give.
   */
  public final void snapshotCellPositionsWithDragViews(ArrangeState state, boolean forDrag, List<View> dragViews) {
    snapshotCellPositions(state, forDrag);
    if (dragViews == null) {
      return;
    }
    for (View dragView : dragViews) {
      if (dragView == null || state.positions.containsKey(dragView)
          || !(dragView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
        continue;
      }
      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getLayoutParams();
      if (forDrag) {
        state.addPosition(dragView, new Region2(lp.getTmpCellX(), lp.getTmpCellY(),
          lp.getSpanX(), lp.getSpanY()));
      } else {
        state.addPosition(dragView, new Region2(lp.getCellX(), lp.getCellY(),
          lp.getSpanX(), lp.getSpanY()));
      }
    }
  }

  public final boolean isWorkspaceState(Launcher.LauncherState state) {
    return state == Launcher.LauncherState.WORKSPACE || state == Launcher.LauncherState.USER_FOLDER || state == Launcher.LauncherState.ALL_APPS;
  }

  /**
   * 累加被标记且被占用的格子中只占一个cell的子view的数量.
   *
   * @param itemViews 生成位置快照时传入的view列表
   * @return 数量
   */
  @Override
  public int countViews(List<View> itemViews) {
    for (int i = 0; i < occupied.cellCountY; i++) {
      for (int j = 0; j < occupied.cellCountX; j++) {
        // reservedCells and occupied are both indexed [x][y]; the outer loop walks rows.
        if (reservedCells[j][i] && occupied.isOccupied(j, i)) {
          ArrangeState arrangeState = new ArrangeState();
          snapshotCellPositionsWithDragViews(arrangeState, true, itemViews);
          View child = findViewAt(j, i, arrangeState);
          Region2 regionSpan = arrangeState.positions.get(child);
          //只计算占一个cell的view
          if (regionSpan != null && regionSpan.endX == 1 && regionSpan.endY == 1) {
            // The count is added to the dropCellX field, which is not reset here, so the result
            // includes whatever it held before the call.
            dropCellX++;
          }
        }
      }
    }
    return dropCellX;
  }
    public boolean returnToOrig;
    public ScreenInfo dragInfo;

    public boolean multiDragCollected = false;

    public boolean isHighlighted = false;

    /**
     * Returns true and zeroes one entry of indexes to restrict the push to one axis. It returns
     * false only for a single-item drag outside the hotseat where neither direction nor free space
     * matches the drag info. With no drag info it returns true and leaves indexes untouched.
     */
    public final boolean isPushAllowed(final int direction, final int availableFreeSpace, final int[] indexes, final ArrayList<View> pl, final ArrangeState pushLayoutState) {
        Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed:");
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: DragObject or DragInfo is null, widget resizing return true");
            return true;
        }
        ItemInfo2 info = DragObject.getInstance().getDragInfo();
        if (DragObject.getInstance().multiDrag) {

            // 判断一下当前是horizontal还是vertical push
            boolean verticle = true;
            // Region end values act as spans here. Views that are null or missing from positions
            // are ignored, so an empty list counts as all 1x1 and clears indexes[1].
            for (View view : pl) {
                if (view == null) continue;
                Region2 myRegion = pushLayoutState.positions.get(view);
                if (myRegion != null && (myRegion.endX != 1 || myRegion.endY != 1)) verticle = false;
            }
            // 全部为1x1时将indexes[1]置为0
            if (verticle) {
                Logger.debugTagged(TAG, LOG_TAG, "pushViewsToTempLocation: multidrag: clear vertical");
                indexes[1] = 0;
            }
            // 否则将indexes[0]置为0
            else {
                Logger.debugTagged(TAG, LOG_TAG, "pushViewsToTempLocation: multidrag: clear horizontal");
                indexes[0] = 0;
            }
            return true;
        } else if (cellLayout instanceof HotseatCellLayout) {
            // The hotseat always allows the push and restricts neither axis.
            return true;
        } else if (direction == info.getAttributeType()) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: is vertical push");
            indexes[0] = 0;
            return true;
        } else if (availableFreeSpace == info.getPriority()) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: is horizontal push");
            indexes[1] = 0;
            return true;
        }

        return false;
    }

    public void commitLayoutParams() {
        // Saved entries must be DragViewLayoutParams or the cast fails. Views whose live params
        // are not CellLayout.LayoutParams are skipped, but their entries are still dropped when
        // the map is cleared.
        if (!savedLayoutParams.isEmpty()) {
            boolean hasChange = false;
            for (Iterator iterator = savedLayoutParams.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<View, CellLayout.LayoutParams> entry = (Map.Entry) iterator.next();
                View layout = (View) entry.getKey();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                if (layoutParams instanceof CellLayout.LayoutParams) {
                    DragViewLayoutParams saved = (DragViewLayoutParams) entry.getValue();
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layoutParams;
                    ItemInfo2 itemInfo = null;

                    if (lp.getCellX() != saved.getCellX() || lp.getCellY() != saved.getCellY()) {
                        lp.setCellX(saved.getCellX());
                        lp.setCellY(saved.getCellY());

                        // Views of any other type, or items with no location, get only the layout
                        // change and no model update.
                        if (layout instanceof ItemIcon) {
                            itemInfo = ((ItemIcon)layout).getPresenter().getInfo();
                        } else if (layout instanceof LauncherAppWidgetHostView) {
                            itemInfo = ((LauncherAppWidgetHostView)layout).getPresenter().getInfo();
                        } else if (layout instanceof LauncherActivityViewContainer) {
                            itemInfo = ((LauncherActivityViewContainer)layout).getInfo();
                        } else if (layout instanceof OriginFolderIcon) {
                            itemInfo = ((OriginFolderIcon)layout).getInfo();
                        }

                        // Update the item's location in the model
                        if (null != itemInfo && null != itemInfo.getLocation()) {
                            // The model receives the new cell together with the spans taken from
                            // the live params.
                            ItemLocation tmpLocation = itemInfo.getLocation().clone();
                            tmpLocation.setCellX(lp.getCellX());
                            tmpLocation.setCellY(lp.getCellY());
                            tmpLocation.setSpanX(lp.getCellHSpan());
                            tmpLocation.setSpanY(lp.getCellVSpan());
                            itemInfo.updateLocationInModel(context, tmpLocation);
                        }

                        hasChange = true;
                    }
                }
            }

            // The map is cleared whether or not anything changed. Placement is marked dirty only
            // if some cell moved, and animateToTargetPositions runs even when the map was empty.
            savedLayoutParams.clear();
            if (hasChange) {
                setItemPlacementDirty(true);
            }
        }

        animateToTargetPositions();
    }

    @Override
    public int[] findNearestSpace(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            List<View> ignoreViews, int[] result, int[] resultSpan, int mode) {
        // Find the best position to drop the item
        int[] bestCell = findNearestArea(pixelX, pixelY, spanX, spanY, spanX, spanY, true, result, null);

        // If the caller passed null, the spans are written to a local array and lost, since only
        // bestCell is returned.
        if (null == resultSpan) resultSpan = new int[2];

        // multiDrag时只收集一次当前CellLayout中被拖动的view
        List<View> myIgnoredViews = ignoreViews;

        // Dragged views that belong to this layout are gathered only on the first call of a
        // multi-drag, and later calls reuse pendingViews. A view counts when its grandparent is
        // this CellLayout.
        if (DragObject.getInstance().multiDrag) {
            if (!multiDragCollected) {
                multiDragCollected = true;
                pendingViews.clear();

                ArrayList<View> views = DragObject.getInstance().getItemViews();
                if (views != null) {
                    for (View v : views) {
                        View widget = null;
                        if (v.getParent() != null && v.getParent().getParent() != null) {
                            widget = (View) v.getParent().getParent();
                        }
                        if ((widget instanceof CellLayout) && cellLayout == ((CellLayout) widget)) {
                            pendingViews.add(v);
                        }
                    }
                }
            }
            // If none of the dragged views lives here, the caller's ignore list is kept.
            if (pendingViews.size() > 0) {
                myIgnoredViews = pendingViews;
            }
        }

        // Reuse the saved location for modes 2, 3 and 4; otherwise compute and save a new one
        if ((mode == 2 || mode == 3 || mode == 4) && invalidPosition[0] != -100) {
            // This branch runs only when an earlier call saved a location; -100 in the first slot
            // means none is saved.
            cellLocation[0] = invalidPosition[0];
            cellLocation[1] = invalidPosition[1];
            // Only modes 2 and 3 clear the saved location, so the next call recomputes it. Mode 4
            // keeps it for reuse, and any other mode recomputes it and overwrites it.
            if (mode == 2 || mode == 3) {
                // Reset the saved location since we now are about to drop the item in |solution|.
                invalidPosition[0] = -100;
                invalidPosition[1] = -100;
            }
        } else {
            prepareDropAlignment(pixelX, pixelY, spanX, spanY, myIgnoredViews, cellLocation);
            // Save the solution.
            invalidPosition[0] = cellLocation[0];
            invalidPosition[1] = cellLocation[1];
        }

        View ignoreView = null;

        // A non-null ignore list must hold at least one view, since only its first element is
        // passed on as the view to ignore.
        if (myIgnoredViews != null) {
            ignoreView = myIgnoredViews.get(0);
        }
        // The block search (true) and the swap search (false) both start from the same
        // cellLocation, each with a fresh state.
        isHighlighted = false;
        hasPendingLayout = false;
        ArrangeState block =
            findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, cellLocation, ignoreView, true,
                    new ArrangeState());
        hasPendingLayout = false;
        ArrangeState swap =
            findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, cellLocation, ignoreView, false,
                    new ArrangeState());
        // Take the swap solution only if it is valid and covers a larger area.
        if (swap.solved && swap.getArea() > block.getArea()) {
            // Swap replaces block only when it is valid and strictly larger, so on equal areas the
            // block result stays.
            block = swap;
        }

        // When the dragged item belongs to another screen, the no-shuffle search runs from pixel
        // (0, 0) instead of the touch point.
        if (DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null &&
            DragObject.getInstance().getDragInfo().getScreenId() != getScreenId()) {
            Logger.debugTagged(TAG, LOG_TAG, "performReorder: changing pixel");
            pixelX = 0;
            pixelY = 0;
        }
        ArrangeState noShuffle = findSolutionFromCells(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
                new ArrangeState());
        Logger.debugTagged(TAG, LOG_TAG, "performReorder: noShuffleSolution=" + noShuffle + ", isSolution=" + noShuffle.solved);

        Logger.debug(TAG, "swapSolution.solved = " + block.solved);
        Logger.debug(TAG, "noShuffleSolution.solved = " + noShuffle.solved);
        Logger.debug(TAG, "swapSolution.area() = " + block.getArea());
        Logger.debug(TAG, "noShuffleSolution.area() = " + noShuffle.getArea());
        // The no-shuffle result replaces the current one when that one is invalid or covers less
        // area; equal areas keep the current one. When neither is valid, bestCell and resultSpan
        // both come back as -1.
        if (!block.solved || block.getArea() < noShuffle.getArea()) {
            if (noShuffle.solved) {
                block = noShuffle;
            }
            else {
                // 两个都没有solution
                block = null;
            }
        }


        cellLayout.setUseTempCords(true);
        boolean success = false;

        if (block != null) {
            success = true;
            if (Logger.isLoggable)
                block.dumpPositions();
            bestCell[0] = block.startX;
            bestCell[1] = block.startY;
            resultSpan[0] = block.endX;
            resultSpan[1] = block.endY;
            // Only modes 1, 2 and 3 move views. Mode 2 passes true to the animation and, like mode
            // 3, commits the temporary placement at once. Other modes only report the cell and
            // span.
            if (mode == 1 || mode == 2 || mode == 3) {
                // Now we animate everything to their new home
                applyLayoutParams(block, myIgnoredViews, true);
                cellLayout.setItemPlacementDirty(true);

                animateItemsToSolution(block, myIgnoredViews, mode == 2);

                if (mode == 2 || mode == 3) {
                    // Commit the temp placments
                    commitTempPlacement();
                    cellLayout.setItemPlacementDirty(false);
                }
            }
            cellLayout.setCellCount(block.startX, block.startY);
        } else {
            resultSpan[0] = resultSpan[1] = -1;
            bestCell[0] = bestCell[1] = -1;
        }

        // Temporary coordinates stay on after a successful reorder in every mode except 2.
        if (mode == 2 || !success) {
            cellLayout.setUseTempCords(false);
        }

        cellLayout.requestLayout();

        return bestCell;
    }

    /**
     * 检测区域是否空闲
     */
    public boolean isRegionVacant(Region2 c) {
        // Before the first onLayoutChanged there is no grid, and every region is reported as
        // taken.
        if (occupied == null) {
            Logger.error(TAG, "isRegionVacant occupied is null.");
            return false;
        }

        return occupied.isRegionVacant(c.startX, c.startY, c.endX, c.endY);
    }

    public void onLayoutChanged() {
        // Both grids are rebuilt empty at the current cell counts, so any marks made earlier are
        // dropped.
        occupied = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
        occupancy = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
    }

    /**
     * Swap is refused without drag info, during a multi-drag and in the hotseat. A 1x1 item may
     * not swap with any view spanning more than one cell; larger items are always allowed.
     */
    public final boolean isSwapAllowed(final ArrayList<View> pl, final ArrangeState pushLayoutState) {
        Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed:");
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: DragObject or DragInfo is null, return false");
            return false;
        }
        if (DragObject.getInstance().multiDrag || cellLayout instanceof HotseatCellLayout) {
            Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: isMultiDrag or Hotseat");
            return false;
        }
        ItemInfo2 info = DragObject.getInstance().getDragInfo();
        int spanX = info.getSpanX();
        int spanY = info.getSpanY();
        int dragViewArea = spanX * spanY;
        if (dragViewArea == 1) {
            for (View view : pl) {
                Region2 myRegion = pushLayoutState.positions.get(view);
                if (myRegion != null) {
                    int viewArea = myRegion.endX * myRegion.endY;
                    if (viewArea > 1) {
                        Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: is icon-widget swap");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final boolean isFolderDrag(Launcher.LauncherState lastState) {
        return (lastState == Launcher.LauncherState.USER_FOLDER_DRAG
                || lastState == Launcher.LauncherState.MENU_FOLDER);
    }

    /**
     * 空闲的free区域
     */
    @Override
    public boolean checkSpace(int direction, int[] freeSpace, int availableFreeSpace, int indexes) {
        // direction is not used; the search runs over reservedCells.
        return findLastFreeSpanStart(freeSpace, reservedCells, availableFreeSpace, indexes);
    }

    @Override
    public int countFreeCells(int x, int y) {
        // Counts free, unblocked cells strictly after (x, y) in row order: the rest of row y past
        // x, plus every full row below. Reserved cells still count. The bottom-right cell has
        // nothing after it, so the result is 0.
        if (x == occupied.cellCountX - 1 && y == occupied.cellCountY - 1)
            return 0;

        int total = 0;

        for (int cx = 0; cx < occupied.cellCountX; cx++) {
            for (int cy = y; cy < occupied.cellCountY; cy++) {
                if (cy == y && cx <= x)
                    // only cells following (x, y)
                    continue;
                if (!occupied.isOccupied(cx, cy) && !blockedCells[cx][cy])
                    total++;
            }
        }

        return total;
    }

    @Override
    public boolean placeItem(int cellX, int cellY, int spanX, int spanY, View dragView, int[] direction,
            boolean commit) {
        int[] pixelXY = new int[2];
        // The solver runs from the pixel center of the requested span, and direction is passed in
        // as the cell location.
        RegionPointUtil.getCellCenterPoint((CellLayout) cellLayout, cellX, cellY, spanX, spanY, pixelXY);

        ArrangeState layout = new ArrangeState();
        isHighlighted = true;
        hasPendingLayout = false;
        findReorderSolution(pixelXY[0], pixelXY[1], spanX, spanY, spanX, spanY, direction, dragView, true, layout);

        // Temporary coordinates are switched on even when no solution is found. Views move and
        // layout is requested only when a solution exists.
        cellLayout.setUseTempCords(true);
        Logger.debug(TAG, "cellLayout :setUseTempCords:true:createAreaForResize");

        if (layout.solved) {
            List<View> views = new ArrayList<>();
            views.add(dragView);
            applyArrangement(layout, views);
            cellLayout.setItemPlacementDirty(true);
            animateItemsToSolution(layout, views, commit);

            // Committing also detaches the presenter before the dirty flag is cleared.
            if (commit) {
                // Commit the temp placments
                commitTempPlacement();
                this.onPresenterDetached();
                cellLayout.setItemPlacementDirty(false);
            }

            cellLayout.requestLayout();

        }

        return layout.solved;
    }

    /**
     * 判断两个view是否有重叠效果
     */
    public final boolean isViewOverlap(Region2 pushRegion, Region2 intersectedRegion, int[] dir) {
        Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: ");
        // The flag array is sized once, to the larger grid dimension or to 7 while there is no
        // grid, and is not resized later. Rows or columns beyond it are skipped.
        if (overlapFlags == null) {
            if (occupied != null) {
                overlapFlags = new int[Math.max(occupied.cellCountX, occupied.cellCountY)];
            } else {
                overlapFlags = new int[7];
            }
        }
        Arrays.fill(overlapFlags, 0);

        if (dir[0] != 0) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: in horizontal");
            for (int i = pushRegion.startY; i < pushRegion.startY + pushRegion.endX; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                overlapFlags[i] = 1;
            }

            for (int i = intersectedRegion.startY; i < intersectedRegion.startY + intersectedRegion.endY; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                if (overlapFlags[i] == 1) {
                    Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: is overlap");
                    return true;
                }
            }
        }

        if (dir[1] != 0) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: in horizontal");
            for (int i = pushRegion.startX; i < pushRegion.startX + pushRegion.endY; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                overlapFlags[i] = 1;
            }

            // Here an index past the array ends the whole check with false, whereas the first axis
            // only stops its loop.
            for (int i = intersectedRegion.startX; i < intersectedRegion.startX + intersectedRegion.endX; i++) {
                if (i >= overlapFlags.length) {
                    return false;
                }
                if (overlapFlags[i] == 1) {
                    Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: is overlap");
                    return true;
                }
            }
        }

        return false;
    }

    public void arrangeInFolder(boolean animi) {
        boolean canRearrangeItems = canReArrangeItems();
        Logger.debug(TAG, "arrangeItemForCellLayoutInFolder: " + canRearrangeItems + ",cellType:" + getCellLayoutType());
        // When rearranging is not possible, only the animating flag is set and no item moves.
        if (canRearrangeItems) {
            arrangeItems2(animi);
        } else {
            animating = true;
        }
    }

    @Override
    public GridOccupancy getTempOccupancy() {
        return occupancy;
    }

    /**
     * Walks backward from the cell just before vecCell and stores in preCell the total-th cell
     * that is neither occupied, blocked nor reserved. Returns false and leaves preCell untouched
     * when fewer such cells exist or total is 0 or less.
     */
    public boolean findVacantCellReverse(int[] vecCell, int total, int[] preCell) {
        int counter = 0;
        for (int y = occupied.cellCountY - 1; y >= 0; y--) {
            for (int x = occupied.cellCountX - 1; x >= 0; x--) {
                if (y > vecCell[1] || (y == vecCell[1] && x >= vecCell[0])) {
                    // only cells before vecCell
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y] && !reservedCells[x][y]) {
                    counter++;
                    if (counter == total) {
                        preCell[0] = x;
                        preCell[1] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resets the current drop visualizer and clears the cell buffer.
     */
    public void clearSolverState() {
        // activeAnimatorCount must be a valid index into dropVisualizers.
        dropVisualizers[activeAnimatorCount].animateBackward();
        cellBuffer[1] = -1;
        cellBuffer[0] = -1;
    }

    public boolean isViewTouchingEdge(Region2 pushRegion, Region2 intersectedRegion, int val) {
        Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: ");

        if (pushRegion == null || intersectedRegion == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: c or lastCAS is null");
            return false;
        }

        // 0x01 and 0x02 test whether the last column or row of pushRegion equals the first of
        // intersectedRegion; 0x04 and 0x08 test the reverse. Example: pushRegion at column 2
        // spanning 2 ends in column 3, so an intersected region starting at column 3 matches 0x01.
        // Any other value, including combined bits, returns false.
        switch (val) {
            case 0x01:
                if (pushRegion.startX + pushRegion.endX - 1 == intersectedRegion.startX) {
                    return true;
                }
                break;
            case 0x02:
                if (pushRegion.startY + pushRegion.endY - 1 == intersectedRegion.startY) {
                    return true;
                }
                break;
            case 0x04:
                if (intersectedRegion.startX + intersectedRegion.endX - 1 == pushRegion.startX) {
                    return true;
                }
                break;
            case 0x08:
                if (intersectedRegion.startY + intersectedRegion.endY - 1 == pushRegion.startY) {
                    return true;
                }
                break;
        }

        Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: views not touching edge");
        return false;
    }

    public final void initRectPool() {
        // Fills the pool once with one Rect per cell, for example 20 for a 4x5 grid. While the
        // pool is non-empty, later calls add nothing even if the grid changed size.
        if (rectPool.isEmpty()) {
            int countX = cellLayout.getCellCountX();
            int countY = cellLayout.getCellCountY();
            for (int i = 0; i < countX * countY; i++) {
                rectPool.push(new Rect());
            }
        }
    }

    public void rearrange() {
        arrangeItems2(false);
    }

    /**
     * Counts free, unblocked cells from vecCell to preCell, both inclusive, in row order. If
     * preCell lies before vecCell the count is 0. The list argument is not read.
     */
    @Override
    public int countFree(int[] vecCell, int[] preCell, List<View> list) {
        int startX = vecCell[0];
        int startY = vecCell[1];
        int endX = preCell[0];
        int endY = preCell[1];

        int total = 0;
        for (int y = 0; y < occupied.cellCountY; y++) {
            for (int x = 0; x < occupied.cellCountX; x++) {
                if (y == startY && x < startX) continue;
                if (y < startY || y > endY) continue;
                if (y == endY && x > endX) continue;
                if (!blockedCells[x][y] && !occupied.isOccupied(x, y)) {
                    total++;
                }
            }
        }
        return total;
    }

    public void applyToViews(ArrayList<View> vl, int[] cellPoint, GridOccupancy states,
                              ArrangeState layout, boolean clear_pl) {
        for (int i = 0, size = vl.size(); i < size; i++) {
            View view = vl.get(i);
            moveViewToNearestSpot(view, cellPoint, states, layout, clear_pl);
        }
    }

    @Override
    public ScreenInfo getItemInfo() {
        return dragInfo;
    }

    // 多选拖动时将单格item依次挪到前面的空位
    public final void multiDragAlign(final ArrangeState res, int x, int y, int spanX, int spanY, boolean onDrop) {
        // Moves 1x1 items that are not being dragged into earlier empty cells. While dragging, it
        // may also pull the drop position forward to the first empty cell. Regions in res are
        // changed in place.
        Logger.debug(TAG, "multiDragAlign");

        res.startX = x;
        res.startY = y;
        int xCount = cellLayout.getCellCountX();
        int yCount = cellLayout.getCellCountY();

        boolean[][] states = (boolean[][]) Array.newInstance(boolean.class, new int[]{xCount, yCount});
        List<View> dropViews = new ArrayList<>();
        DragObject dragObject = DragController.getInstance().getDragObject();
        for (int i = 0; i < dragObject.getDragItemCount(); i++) {
            View item = dragObject.getDragItems()[i].getItemView();
            dropViews.add(item);
        }

        // Outside a drop only the single cell (x, y) is marked, not the whole span. Cells of
        // dragged views are never marked, so their old spots count as empty.
        for (int i = 0; i < cellLayout.getCellCountY(); i++) {
            for (int j = 0; j < cellLayout.getCellCountX(); j++) {
                if (j == x && i == y) {
                    // 对于拖动过程中的位置，置为true
                    states[j][i] = true;
                } else {
                    states[j][i] = false;
                }
            }
        }
        Set<View> views = res.positions.keySet();
        for (Iterator<View> it = views.iterator(); it.hasNext(); ) {
            View key = it.next();
            if (dropViews.contains(key)) {
                continue;
            }
            Region2 value = res.positions.get(key);
            // Spans that run past the grid edge are clipped instead of failing.
            for (int i = value.startX; i < value.startX + value.endX && i < cellLayout.getCellCountX(); i++) {
                for (int j = value.startY; j < value.startY + value.endY && j < cellLayout.getCellCountY(); j++) {
                    states[i][j] = true;
                }
            }
        }
        if (onDrop) {
            for (int i = x; i < x + spanX && i < cellLayout.getCellCountX(); i++) {
                for (int j = y; j < y + spanY && j < cellLayout.getCellCountY(); j++) {
                    // 将放下的区域也置为true
                    states[i][j] = true;
                }
            }
        }

        ArrayList<Region2> emptyCell = new ArrayList<>();
        for (int i = 0; i < cellLayout.getCellCountY(); i++) {
            for (int j = 0; j < cellLayout.getCellCountX(); j++) {
                if (!states[j][i]) {
                    Region2 cell = new Region2();
                    cell.startX = j;
                    cell.startY = i;
                    emptyCell.add(cell);
                }
            }
        }
        if (emptyCell.size() == 0) {
            return;
        }
        ArrayList<View> tleft = new ArrayList<>();
        tleft.addAll(res.positions.keySet());
        // Every view in positions must have a region, or the comparator fails on null. The order
        // is row-major by start cell: on a 4-column grid, cell (1, 2) sorts at 2*4+1 = 9.
        Collections.sort(tleft, new Comparator<View>() {
            @Override
            public int compare(View o1, View o2) {
                Region2 first = res.positions.get(o1);
                Region2 second = res.positions.get(o2);
                int index1 = first.startY * cellLayout.getCellCountX() + first.startX;
                int index2 = second.startY * cellLayout.getCellCountX() + second.startX;
                if (index1 < index2) {
                    return -1;
                } else if (index1 > index2) {
                    return 1;
                }
                return 0;
            }
        });

        for (int i = 0; i < tleft.size() && emptyCell.size() != 0; i++) {
            View sub = tleft.get(i);
            if (dropViews.contains(sub)) {
                continue;
            }
            Region2 subReg = res.positions.get(sub);
            if (subReg.endX > 1 || subReg.endY > 1) {
                continue;
            }
            Region2 emp = emptyCell.get(0);
            // When compareCells returns 1 for the view against the first empty cell, the view
            // takes that cell. Its old cell goes back into the empty list so later views can fill
            // it.
            if (compareCells(subReg.startX, subReg.startY, emp.startX, emp.startY) == 1) {
                Region2 tmp = new Region2();
                tmp.startX = subReg.startX;
                tmp.startY = subReg.startY;
                subReg.startX = emp.startX;
                subReg.startY = emp.startY;
                emptyCell.remove(0);
                insertCellSorted(emptyCell, tmp);
            }
        }
        // During a drop the position stays at (x, y).
        if (emptyCell.size() > 0 && onDrop == false) {
            Region2 birght_res = emptyCell.get(0);
            if (compareCells(birght_res.startX, birght_res.startY, x, y) == -1) {
                res.startX = birght_res.startX;
                res.startY = birght_res.startY;
            }
        }
    }

    public boolean hasMultiSpan;

    /**
     * 从上次找到的位置起，自下而上、自右向左查找可放下spanX*spanY的空位，并做临时标记
     */
    @Override
    public boolean tryMove(int[] dropPos, int spanX, int spanY, List<View> dragViews, int index,
                                              int count, int[] resultStart, int[] resultEnd) {
        // Scans from the last reserved position backward, bottom row first and right to left,
        // treating (cellX, cellY) as the bottom-right corner of a spanX by spanY block. For
        // example, spanX = spanY = 2 at (3, 2) covers x 2..3 and y 1..2. Returns false once the
        // block's top row would go above row 0, so each call can only find positions before the
        // previous one.
        int dropX = dropPos[0];
        int dropY = dropPos[1];
        Logger.debug("Launcher.CellLayoutPresenter",
                "currentMinCellX: " + currentMinCellX + ", currentMinCellY: " + currentMinCellY);
        int cellY = currentMinCellY;
        while (true) {
            int topBound = cellY - spanY;
            int topY = topBound + 1;
            if (topY < 0) {
                return false;
            }
            int cellX = occupied.cellCountX - 1;
            while (true) {
                int leftBound = cellX - spanX;
                int leftX = leftBound + 1;
                // A block that would start left of column 0 cannot fit in this row, so the scan
                // moves up one row.
                if (leftX < 0) {
                    break;
                }
                // A corner is tried only if it is at or before the drop cell in reading order and
                // at or before the last reserved corner. The last reserved corner itself is tried
                // again, but its cells are now reserved, so it fails.
                if ((cellY != dropY || cellX <= dropX) && cellY <= dropY
                        && (cellY != currentMinCellY || cellX <= currentMinCellX)) {
                    // Only the corner cell's blocked flag is checked. The other cells of the block
                    // are checked only for reservation and multi-span items.
                    boolean vacant = !blockedCells[cellX][cellY];
                    int x = cellX;
                    columns:
                    while (x > leftBound) {
                        int y = cellY;
                        while (true) {
                            if (y <= topBound) {
                                x--;
                                continue columns;
                            }
                            // An occupied cell still counts as vacant when its item is a single
                            // cell. A fresh snapshot is taken for each occupied cell so the lookup
                            // includes the dragged views.
                            if (occupied.isOccupied(x, y)) {
                                ArrangeState state = new ArrangeState();
                                snapshotCellPositionsWithDragViews(state, true, dragViews);
                                View view = findViewAt(x, y, state);
                                Region2 region = state.positions.get(view);
                                // Region2 end values are spans here, so a span above 1 marks a
                                // multi-cell item. That item rules out the block. The field keeps
                                // the value of the last cell checked.
                                hasMultiSpan = region != null && (region.endX > 1 || region.endY > 1);
                            } else {
                                hasMultiSpan = false;
                            }
                            if (vacant && !reservedCells[x][y] && !hasMultiSpan) {
                                vacant = true;
                            } else {
                                vacant = false;
                            }
                            if (!vacant) {
                                break;
                            }
                            y--;
                        }
                        break;
                    }
                    // Reserving the block stops later calls from returning overlapping blocks, and
                    // the corner becomes the new starting point for the next call.
                    if (vacant) {
                        for (int m = cellX; m > leftBound; m--) {
                            for (int n = cellY; n > topBound; n--) {
                                reservedCells[m][n] = true;
                                Logger.debug("Launcher.CellLayoutPresenter",
                                        "mTempMarkForMultiDragForward: m: " + m + ", n: " + n);
                            }
                        }
                        currentMinCellX = cellX;
                        currentMinCellY = cellY;
                        // The result arrays are written only for the last view of the drag, index
                        // == count - 1. For other indexes they are left untouched.
                        if (index == count - 1) {
                            resultStart[0] = leftX;
                            resultEnd[0] = leftX;
                            resultStart[1] = cellY;
                            resultEnd[1] = topY;
                        }
                        return true;
                    }
                }
                cellX--;
            }
            cellY--;
        }
    }

    @Override
    public void shiftLeft(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int[] resultPos,
                                     int dragCount, List<View> dragViews) {
        // Without the temp occupancy grid there is nothing to copy from. applyLayoutParams would
        // also fail on it, so the call stops here.
        if (tmpOccupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "makeLinkedVacantArea tmpOccupied is null, return.");
            return;
        }
        ArrangeState vis = new ArrangeState();
        snapshotCellPositionsWithDragViews(vis, true, dragViews);
        // Works on a copy so that filling the vacant area does not change tmpOccupied.
        // applyArrangement later rebuilds that grid from vis.
        GridOccupancy occupied = new GridOccupancy(cellCountX, cellCountY);
        tmpOccupied.copyTo(occupied);
        fillLinkedVacantArea(targetPos, endPos, stopPos, startPos, resultPos, dragCount, vis, occupied);
        // The animation runs from vis before the layout params are rewritten, and requestLayout
        // then places the views at the new cells.
        animateItemsToArrangement(vis, 150);
        applyArrangement(vis, dragViews);
        commitTempPlacement();
        cellGrid.requestLayout();
    }

    public final void dispatchPresenterUpdate(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        int count = cellGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = cellGrid.getChildAt(i);
            if (v instanceof ItemIcon) {
                // Cell layouts of type 1 keep their children's own animate-on-layout setting. Only
                // the state change is forwarded to them.
                if (getCellLayoutType() != 1) {
                    ((ItemIcon) v).setAnimateOnLayout(animateOnLayout);
                }
                ((ItemIcon) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof OriginFolderIcon) {
                if (getCellLayoutType() != 1) {
                    ((OriginFolderIcon) v).setAnimateOnLayout(animateOnLayout);
                }
                ((OriginFolderIcon) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof LauncherAppWidgetHostView) {
                if (getCellLayoutType() != 1) {
                    ((LauncherAppWidgetHostView) v).setAnimateOnLayout(animateOnLayout);
                }
                ((LauncherAppWidgetHostView) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof LauncherActivityViewContainer) {
                if (getCellLayoutType() != 1) {
                    ((LauncherActivityViewContainer) v).setAnimateOnLayout(animateOnLayout);
                }
                ((LauncherActivityViewContainer) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else {
                // Unsupported children are logged and skipped, and the loop goes on.
                Logger.error("Launcher.CellLayoutPresenter", "no support view: " + v);
            }
        }
    }

    public boolean canReArrangeItems() {
        Logger.debug("Launcher.CellLayoutPresenter", "canReArrangeItems");
        // A trial compaction into fresh state. Nothing here calls applyArrangement, so the layout
        // params stay unchanged. isAnimating is reset before the pass, and its value after the
        // pass is the result.
        ArrangeState vis = new ArrangeState();
        snapshotCellPositions(vis, false);
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }
        int[] startPos = {0,0};
        int countX = cellLayout.getCellCountX();
        int countY = cellLayout.getCellCountY();
        GridOccupancy occupied = new GridOccupancy(countX, countY);
        ArrayList<View> sortedChildren = getSortedChildren(null, false, occupied);
        isAnimating = false;
        applyToViews(sortedChildren, startPos, occupied, vis, false);
        Logger.debug("Launcher.CellLayoutPresenter", "canReArrangeItems after loopCompactArrangeItem");
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }
        return isAnimating;
    }

    public void setChildrenFlag(int flag) {
        // Always switches mode without animation.
        setChildrenMode(flag, false);
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // Launcher state is handled before the change is passed on to the children.
        this.handleLauncherStateChanged(oldState, newState);
        this.dispatchPresenterUpdate(oldState, newState);
    }

    public void arrangeItems2(boolean animate) {
        ArrangeState vis = new ArrangeState();
        snapshotCellPositions(vis, false);
        vis.dumpPositions();
        int countX = cellLayout.getCellCountX();
        int countY = cellLayout.getCellCountY();
        GridOccupancy occupied = new GridOccupancy(countX, countY);
        ArrayList<View> sortedChildren = getSortedChildren(null, false, occupied);
        int[] startPos = {0, 0};
        applyToViews(sortedChildren, startPos, occupied, vis, animate);

        // 动画，用已经调整好的vis尺寸进行，vis保存了最终的摆放尺寸
        animateItemsToArrangement(vis, 350);

        Logger.debug("Launcher.CellLayoutPresenter", "arrangeItems after loopCompactArrangeItem");
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }

        // 更新最新位置数据
        applyArrangement(vis, null);
        commitTempPlacement();

        cellGrid.requestLayout();

        // The shake drop bar and preview are refreshed only in menu state and only when the bar
        // exists.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()) {
            if (Launcher.getInstance().getShakeDropTargetBar() != null) {
                Launcher.getInstance().getShakeDropTargetBar().showDefaultHint();
                Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("shake arrange");
            }
        }
    }

    /**
     * Always passes markTempOccupied = false, so no original layout params are saved on this path.
     */
    public final void applyArrangement(ArrangeState vis, List<View> duringDragViews) {
        applyLayoutParams(vis, duringDragViews, false);
    }

    /** The layout's items enter edit mode (any mode other than 0 is an edit mode), animated. */
    public void enterEditMode() {
        setChildrenMode(1, true);
    }

    public void setChildrenMode(int mode, boolean doAnim) {
        int childCount = cellGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = cellGrid.getChildAt(i);
            // Children of other types keep their mode.
            if (view instanceof ItemIcon) {
                ((ItemIcon) view).setIconMode(mode, doAnim);
            } else if (view instanceof OriginFolderIcon) {
                ((OriginFolderIcon) view).setFolderMode(mode, doAnim);
            } else if (view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).setWidgetMode(mode, doAnim);
            }
        }
    }

    @Override
    public void shiftRight(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int fromX,
                                            int fromY, int toX, int toY, List<View> dragViews) {
        if (tmpOccupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "makeLinkedVacantArea tmpOccupied is null, return.");
            return;
        }
        ArrangeState vis = new ArrangeState();
        snapshotCellPositionsWithDragViews(vis, true, dragViews);
        GridOccupancy occupied = new GridOccupancy(cellCountX, cellCountY);
        tmpOccupied.copyTo(occupied);
        fillLinkedVacantAreaInRange(targetPos, endPos, stopPos, startPos, fromX, fromY, toX, toY, vis, occupied);
        animateItemsToArrangement(vis, 150);
        applyArrangement(vis, dragViews);
        commitTempPlacement();
        cellGrid.requestLayout();
    }

    /**
     * 应用最终的Arrangement方案，记录最终位置
     */
    public final void applyLayoutParams(ArrangeState vis, List<View> duringDragViews, boolean markTempOccupied) {
        // tmpOccupied must be non-null. It is rebuilt from scratch, so after this call
        // it reflects only vis and the drag area, not earlier marks.
        tmpOccupied.clear();
        // Layout params are saved only while more than one view is being dragged with temp marking
        // on. Clearing first means the map holds only this pass's originals.
        boolean multiDrag = markTempOccupied && duringDragViews != null && duringDragViews.size() > 1;
        if (multiDrag) {
            savedLayoutParams.clear();
        }
        int count = cellGrid.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = cellGrid.getChildAt(i);
            // Dragged views keep their own layout params and their cells are not marked. The drag
            // area is marked once at the end instead.
            if (duringDragViews != null && duringDragViews.contains(view)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            Region2 r = vis.positions.get(view);
            if (r != null) {
                if (multiDrag) {
                    // Only views whose cell actually changes get a clone of the params taken
                    // before they are overwritten, so those can be restored later.
                    if (lp.getCellX() != r.startX || lp.getCellY() != r.startY) {
                        CellLayout.LayoutParams tmp = new CellLayout.LayoutParams(lp);
                        if (tmp != null) {
                            savedLayoutParams.put(view, tmp);
                        }
                    }
                }
                lp.setCellX(r.startX);
                lp.setCellY(r.startY);
                // Region2 endX and endY are used as spans, not end coordinates.
                lp.setSpanX(r.endX);
                lp.setSpanY(r.endY);
                tmpOccupied.markCells(r.startX, r.startY, r.endX, r.endY, true);
            }
        }

        // The drop area held in vis is reserved so that no other item can be placed into it.
        tmpOccupied.markCells(vis.startX, vis.startY, vis.endX, vis.endY, true);
    }

    public void resetChildren() {
        int childCount = cellGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = cellGrid.getChildAt(i);
            // Only icons and widgets are reset; folders and other children are left unchanged.
            if (view instanceof ItemIcon) {
                ((ItemIcon) view).resetIconState();
            } else if (view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).resetWidgetState();
            }
        }
    }

    @Override
    public void animateView(View dragView, DragPreviewProvider dragPreviewP, int cellX, int cellY, int spanX,
                                      int spanY, boolean resize, DragObject dragObject) {
        final int[] r = cellBuffer;
        final int oldX = r[0];
        final int oldY = r[1];

        // The buffer is read before this early return and left unchanged by it, so the last shown
        // cell stays as it was.
        if (dragPreviewP == null || dragPreviewP.outlineBitmap == null || dragObject == null) {
            Logger.debug("Launcher.Drag", " visualizeDropLocation -return-");
            return;
        }

        int width = cellLayout.getCellWidth();
        int height = cellLayout.getCellHeight();
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        boolean animDiabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        // Nothing is redrawn while the cell stays the same, even if the span or resize flag
        // changes.
        if (cellX != oldX || cellY != oldY) {
            r[0] = cellX;
            r[1] = cellY;

            // Fades out the current outline, then moves to the next slot in a ring sized by
            // highlightRects. dropVisualizers needs at least that many entries.
            final InterruptibleAnimator d = dropVisualizers[activeAnimatorCount];
            d.animateBackward();
            activeAnimatorCount = (activeAnimatorCount + 1) % highlightRects.length;
            final Rect r1 = highlightRects[activeAnimatorCount];
            Rect localRect = r1;

            int gapX, gapY, paddingX, paddingTop, paddingBottom;
            // Types 2 and 5 use their own gap values but the same padding lookups. All other types
            // use the workspace gaps and padding.
            if (cellLayout.getCellLayoutType() == 2) {
                gapX = lem.getFolderCellGapX();
                gapY = lem.getFolderCellGapY();
                paddingX = LauncherConfig.getInstance().getCellPaddingHorizontal(true);
                paddingTop = LauncherConfig.getInstance().getCellPaddingTop(true, animDiabled);
                paddingBottom = LauncherConfig.getInstance().getCellPaddingBottom(true, animDiabled);
            } else if (cellLayout.getCellLayoutType() == 5) {
                gapX = lem.getSimpleCellGapX();
                gapY = lem.getSimpleCellGapY();
                paddingX = LauncherConfig.getInstance().getCellPaddingHorizontal(true);
                paddingTop = LauncherConfig.getInstance().getCellPaddingTop(true, animDiabled);
                paddingBottom = LauncherConfig.getInstance().getCellPaddingBottom(true, animDiabled);
            } else {
                gapX = lem.getWorkspaceCellGapX();
                gapY = lem.getWorkspaceCellGapY();
                paddingX = LauncherConfig.getInstance().getWorkspaceCellPaddingHorizontal();
                paddingTop = LauncherConfig.getInstance().getWorkspaceCellPaddingTop();
                paddingBottom = LauncherConfig.getInstance().getWorkspaceCellPaddingBottom();
            }

            if (resize) {
                RegionPointUtil.getCellSpanRect((CellLayout) cellLayout, cellX, cellY, spanX, spanY, localRect);
            } else {
                final int[] cellXY = this.cellXY;
                RegionPointUtil.getCellTopLeft((CellLayout) cellLayout, cellX, cellY, cellXY);
                int cX = cellXY[0];
                int cY = cellXY[1];
                int left = cX + paddingX + gapX * cellX;
                int top = cY + paddingTop + cellY * gapY;
                // The outline is inset by padding and includes the gaps between spanned cells. For
                // example, cell width 100, gapX 10, paddingX 5 and spanX 2 give a width of 200 +
                // 10 - 10 = 200.
                localRect.set(left, top, width * spanX + (spanX - 1) * gapX - paddingX * 2 + left,
                        height * spanY + (spanY - 1) * gapY - paddingBottom - paddingTop + top);
            }

            this.dropVisualizers[activeAnimatorCount].setInterrupted(dragPreviewP.isOutlineReady());
            this.dropVisualizers[activeAnimatorCount].animateForward();
        }
    }

    /**
     * A view left this layout: the layout observers are told, so the suggestion widgets are
     * refreshed from the new contents.
     */
    public void refreshSugWidget() {
        notifyAndRequestUpdateDecorators();
    }

    public void notifyAndRequestUpdateDecorators() {
        // Only LayoutObserver listeners are notified, and item infos are gathered again for each
        // one. HashMap.get gives null for a type with no entry.
        for (ChangeListener l : observers) {
            if (l instanceof LayoutObserver) {
                HashMap<String, HashSet> itemInfosMap = getItemInfosInCellLayout();
                ((LayoutObserver) l).notifyCellLayoutChanged(cellLayout,
                        itemInfosMap.get(LayoutObserver.TYPE_APP),
                        itemInfosMap.get(LayoutObserver.TYPE_FOLDER),
                        itemInfosMap.get(LayoutObserver.TYPE_SUG_WIDGET));
            }
        }
    }

    /**
     * Scans from endPos back to targetPos in reading order. It moves only single-cell items on
     * cells that are both occupied and blocked, each to the first empty cell found forward from
     * it, up to endPos.
     */
    public void moveOccupiedBackward(int[] targetPos, int[] endPos, ArrangeState vis, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedBackward targetPos("+ targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] +")");

        int targetX = targetPos[0], targetY = targetPos[1];
        int endX = endPos[0], endY = endPos[1];
        for (int i = endY; i >= targetY; i--) {
            for (int j = occupied.cellCountX - 1; j >= 0; j--) {
                if (i == targetY && j < targetX ||
                        i == endY && j > endX) {
                    continue;
                }
                if (occupied.isOccupied(j, i)
                        && blockedCells[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(new int[]{j,i}, endPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                // Marks the new cell before freeing the old one and moves the
                                // region in place, so occupied and vis stay in agreement.
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }

            }
        }
    }

    public void arrangeToTarget(int[] targetPos) {
        applyOccupancy(targetPos, occupied);
    }

    /**
     * Phase one moves single-cell items on unblocked cells within startPos..stopPos forward to
     * empty cells within that range. Phase two then scans the whole grid and moves blocked
     * single-cell items into whatever empty cells between startPos and stopPos remain.
     */
    public void moveOccupiedBackwardBothPhases(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, ArrangeState vis, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedBackward targetPos("+ targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] +")");

        int targetX = targetPos[0], targetY = targetPos[1];
        int endX = endPos[0], endY = endPos[1];
        int stopX = stopPos[0], stopY = stopPos[1];
        int startX = startPos[0], startY = startPos[1];

        for (int i = stopY; i >= startY; i--) {
            for (int j = occupied.cellCountX - 1; j >= 0; j--) {

                if ((i == startY && j < startX) || (i == stopY && j > stopX)) {
                    continue;
                }

                if (occupied.isOccupied(j, i) && !blockedCells[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(new int[]{j, i}, stopPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward first, occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                + ", cas.cellXY(" + cas.startX + "," + cas.startY
                                                + ")-->result(" + result[0] + "," + result[1] + ")"
                                );
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward first, OriginFolderIcon occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }
            }
        }

        // Phase two searches from startPos for every item, not from the item's own cell.
        for (int i = occupied.cellCountY - 1; i >= 0; i--) {
            for (int j = occupied.cellCountX - 1; j >= 0; j--) {
                if (occupied.isOccupied(j, i) && blockedCells[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(startPos, stopPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward second, occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                + ", cas.cellXY(" + cas.startX + "," + cas.startY
                                                + ")-->result(" + result[0] + "," + result[1] + ")"
                                );
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward second, OriginFolderIcon occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts cells in the reading-order range startPos..endPos, both inclusive, that are neither
     * occupied nor reserved. For example, on a 4-column grid with start (2,0) and end (1,1), the
     * cells looked at are (2,0), (3,0), (0,1) and (1,1).
     */
    @Override
    public int countOccupied(int startPos[], int[] endPos, List<View> moveViews) {
        int ex = endPos[0];
        int ey = endPos[1];
        int sx = startPos[0];
        int sy = startPos[1];
        int count = 0;

        for (int i = 0; i < occupied.cellCountY; i++) {
            for (int j = 0; j < occupied.cellCountX; j++) {
                if ((i == ey && j > ex)
                        || (i > ey)
                        || (i < sy)
                        || (i == sy && j < sx)
                        || reservedCells[j][i]) {
                    continue;
                }
                if (!occupied.isOccupied(j, i)) {
                    count++;
                }
            }
        }

        return count;
    }

    // 重置区域状态
    @Override
    public void resizeCell(int cellXPos, int cellYPos, int spanX, int spanY, boolean isTemp) {
        // A negative origin is rejected. Parts of the span past the right or bottom edge are
        // skipped, so an oversized span is clipped. A span of 0 changes nothing.
        if (cellXPos < 0 || cellYPos < 0) {
            Logger.error("Launcher.CellLayoutPresenter", "clearCellTempMarkForward, error cellXY: " + cellXPos + "," + cellYPos);
            return;
        }
        for (int i = cellXPos; i < cellXPos + spanX; i++) {
            if (i >= occupied.cellCountX) {
                continue;
            }
            for (int j = cellYPos; j < cellYPos + spanY; j++) {
                if (j >= occupied.cellCountY) {
                    continue;
                }
                reservedCells[i][j] = isTemp;
            }
        }
    }

    /**
     * 从startPos到网格末尾查找可放下minSpanX*minSpanY的空位，结果（左上）写入result
     */
    public boolean findVacantAreaWholeGrid(int[] startPos, int type, int[] result, int minSpanX, int minSpanY) {
        // The search runs to the bottom-right cell and checks only occupied, not the reserved
        // cells.
        int[] endPos = new int[] {cellLayout.getCellCountX() - 1, cellLayout.getCellCountY() - 1};
        return findFirstEmptySpanBackward(startPos, endPos, result, occupied, minSpanX, minSpanY);
    }


    /**
     * Moves items between targetPos and endPos, in row-major order, to free cells found by
     * findFirstEmptyCellBackward. Each move is written to occupied and cas at once, so later cells
     * in the same scan see the updated grid. If endPos is on an earlier row than targetPos nothing
     * moves.
     */
    public void moveOccupiedForward(int[] targetPos, int[] endPos,
            ArrangeState cas, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedForward targetPos(" + targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] + ")");

        // On one row endPos[0] itself is excluded. Across rows the first row runs from
        // targetPos[0] to the row end, middle rows are scanned whole and the last row stops before
        // endPos[0].
        if ((endPos[1] - targetPos[1]) == 0) { //同一行
            for (int x = targetPos[0]; x < endPos[0]; x++) {
                if (occupied.isOccupied(x, targetPos[1])) {
                    View view = findViewAt(x, targetPos[1], cas);
                    Region2 curCas = cas.positions.get(view);

                    // Only regions whose endX and endY are both at most 1 are moved; a larger one,
                    // or a cell with no view or no recorded position, stays where it is. The same
                    // rule holds in every scan of this class.
                    if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                        continue;
                    }

                    int[] result = new int[2];

                    if (findFirstEmptyCellBackward(targetPos, new int[]{x, targetPos[1]}, result, occupied)) {
                        if (view instanceof ItemIcon) {
                            Logger.debug("Launcher.Drag", "occupiedForward title:"
                                    + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                    + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                    + ")-->result(" + result[0] + "," + result[1] + ")");
                            // An icon moves by taking the new cell, freeing its old start and
                            // updating its region start, so occupied and cas stay in step; a
                            // folder goes through moveCellInfo. A view of any other type is found
                            // but never moved.
                            occupied.markCell(result[0], result[1], true);
                            occupied.markCell(curCas.startX, curCas.startY, false);
                            curCas.startX = result[0];
                            curCas.startY = result[1];
                        } else if (view instanceof OriginFolderIcon) {
                            Logger.debug("Launcher.Drag", "occupiedForward title:"
                                    + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                    + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                    + ")-->result(" + result[0] + "," + result[1] + ")");
                            moveCellInfo(occupied, result, curCas);
                        }
                    }
                }
            }
        } else if ((endPos[1] - targetPos[1]) > 0) {
            for (int y = targetPos[1]; y <= endPos[1]; y++) {
                if (y == targetPos[1]) {
                    for (int x = targetPos[0]; x < occupied.cellCountX; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                } else if (y == endPos[1]) {
                    for (int x = 0; x < endPos[0]; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                } else {
                    for (int x = 0; x < occupied.cellCountX; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setHovering(boolean isHovering) {
        if (this.isHovering != isHovering) {  // 悬停状态发生变化时执行处理
            this.isHovering = isHovering;
            if (isHovering) {  // 悬停状态变为true时，刷新单元格布局状态
                refreshCellLayoutState();
            }
            //item悬浮状态与Launcher悬浮状态同步
            final int childCount = cellGrid.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = cellGrid.getChildAt(i);
                // Icons, widgets and folders take the hover state on their own view.
                if (child instanceof ItemIcon) {  // 处理图标悬停状态
                    child.setHovered(isHovering);
                } else if (child instanceof LauncherAppWidgetHostView) {  // 处理卡片（控件）悬停状态
                    child.setHovered(isHovering);
                } else if (child instanceof OriginFolderIcon) {  // 处理文件夹悬停状态
                    child.setHovered(isHovering);
                }
            }
        }

        // Runs on every call, not only when the state changes, so each setHovering(false) while
        // hasHighlight is set shows the toast again; nothing is shown unless cellLayout is a
        // CellLayout.
        if (cellLayout instanceof CellLayout && !isHovering && hasHighlight) {
            ((CellLayout) cellLayout).showWidgetRemoveToast();
        }
    }

    // 判断当前单元格布局（CellLayout）是否存在待重排的挂起状态
    public boolean isPendingLayout() {
        // The same flag also decides whether setHovering shows the widget removal toast.
        return hasHighlight;
    }

    /**
     * Finds the top-left cell of a free spanX by spanY area in occupiedCells, indexed [x][y], true
     * meaning filled. Here the parameter occupied is an int[] holding a start column and row
     * limit, not the occupancy field; grid size always comes from this.occupied. outVector is
     * written only on success. A span wider or taller than the grid leaves nothing to search and
     * returns false.
     */
    public final boolean findCellForSpanIgnoring(int[] outVector, int[] occupied,
            int spanX, int spanY, int startX, int startY, View ignoredView,
            boolean[][] occupiedCells, boolean cellByRow) {
        int countXLimit = 0;
        int countYLimit = 0;
        // A null or shorter array leaves both limits at 0.
        if (occupied != null && occupied.length >= 2) {
            countXLimit = occupied[0];
            countYLimit = occupied[1];
        }

        final int childCount = cellGrid.getChildCount();
        // With cellByRow the limits are only raised, never lowered: first to the highest cellY
        // among the children, then to the highest cellX on that row. Every child's layout params
        // must be CellLayout.LayoutParams or the cast throws.
        if (cellByRow) {
            //找出最后一行中最靠后的应用位置
            for (int i = 0; i < childCount; i++) {
                final View view = cellGrid.getChildAt(i);
                int tmp = ((CellLayout.LayoutParams) view.getLayoutParams()).getCellY();
                if (tmp > countYLimit) {
                    countYLimit = tmp;
                }
            }
            // Runs only after countYLimit is final, so only children on that last row can raise
            // countXLimit.
            for (int i = 0; i < childCount; i++) {
                final View view = cellGrid.getChildAt(i);
                DragViewLayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                int tmp = lp.getCellX();

                if (lp.getCellY() == countYLimit && tmp > countXLimit) {
                    countXLimit = tmp;
                }
            }
        }

        Logger.debug("Launcher.CellLayoutPresenter", "findCellForSpanThatIntersectsIgnoring lastChildCellX : "
                + countXLimit + ", lastChildCellY : " + countYLimit + ", childCount :" + childCount
                + ", CellCountX : " + this.occupied.cellCountX + ", CellCountY : " + this.occupied.cellCountY);
        boolean findVacantCell = false;
        // 先在 startX/startY 附近查找，找不到时再在整个网格中查找
        while (true) {
            int startXOffset = 0;
            int endXOffset = this.occupied.cellCountX - (spanX - 1);
            if (startX >= 0) {
                startXOffset = Math.max(0, startX - (spanX - 1));
                // For span 1 the extra 1 keeps the window from being empty: startX 3 gives x in
                // [3, 4). For spanX 2, startX 3 and 4 columns the window is [2, min(3, 4)), so
                // only x 2 is tried and the area never runs past the last column.
                endXOffset = Math.min(endXOffset, startX + (spanX - 1) + (spanX == 1 ? 1 : 0));
            }

            // Rows before countYLimit are never searched, in either pass, so with cellByRow the
            // result lies at or after the last child in row-major order.
            int startYOffset = countYLimit;
            int endYOffset = this.occupied.cellCountY - (spanY - 1);
            if (startY >= 0) {
                startYOffset = Math.max(countYLimit, startY - (spanY - 1));
                endYOffset = Math.min(endYOffset, startY + (spanY - 1) + (spanY == 1 ? 1 : 0));
            }

            for (int y = startYOffset; y < endYOffset && !findVacantCell; y++) {
                for (int x = startXOffset; x < endXOffset; x++) {
                    leap : {
                        // On the limit row only columns from countXLimit on are tried; with
                        // startYOffset this skips every cell before (countXLimit, countYLimit) in
                        // row-major order. Example: limits (2, 3) allow (2, 3), (3, 3) and all of
                        // row 4, but not (1, 3).
                        if (y != countYLimit || x >= countXLimit) {
                            for (int xOffset = 0; xOffset < spanX; xOffset++) {
                                for (int yOffset = 0; yOffset < spanY; yOffset++) {
                                    int currentOffset = x + xOffset;
                                    // A filled cell at column currentOffset rules out every start
                                    // up to that column, so x jumps to it and the loop increment
                                    // resumes one column past it. Example: spanX 3 tried at x 2
                                    // with column 3 filled resumes at x 4, skipping x 3.
                                    if (occupiedCells[currentOffset][y + yOffset]) {
                                        x = currentOffset;
                                        break leap;
                                    }
                                }
                            }
                            if (outVector != null) {
                                outVector[0] = x;
                                outVector[1] = y;
                            }

                            findVacantCell = true;
                            break;
                        }
                    }
                }
            }

            if (startX == -1 && startY == -1) {
                if (Logger.isLoggable && outVector != null) {
                    Logger.debug("Launcher.CellLayoutPresenter", "findCellForSpanThatIntersectsIgnoring location : cellX "
                            + outVector[0] + " , cellY " + outVector[1]);
                }
                return findVacantCell;
            }
            startY = -1;
            startX = -1;
        }
    }

    /**
     * Three passes in this order: unblocked items in the target range, reserved items between
     * forwardEndPos and backwardEndPos, then blocked items from the last grid cell back to
     * backwardEndPos. Each pass updates occupied as it goes, so later passes search the grid the
     * earlier ones left. Columns come from this.occupied, so the occupied argument must have the
     * same width.
     */
    public void moveOccupiedAcross(int[] targeBeginPos, int[] targeEndPos,
            int[] forwardEndPos, int[] backwardEndPos, ArrangeState cas, GridOccupancy occupied) {
        int targetPosX = targeBeginPos[0];
        int targetPosY = targeBeginPos[1];
        int targetEndPosX = targeEndPos[0];
        int targetEndPosY = targeEndPos[1];
        int backwardEndPosX = backwardEndPos[0];
        int backwardEndPosY = backwardEndPos[1];
        int forwardEndPosX = forwardEndPos[0];
        int forwardEndPosY = forwardEndPos[1];
        Logger.debug("Launcher.CellLayoutPresenter", "endVacantCellForwardX: " + targetEndPosX
                + ", endVacantCellForwardY: " + targetEndPosY);

        // Iterate over the target occupied region
        // 遍历目标占用区域，将其中的图标推行到空闲的cell
        for (int y = targetPosY; y <= targetEndPosY; y++) {
            // The target range is row-major from targeBeginPos up to but not including
            // targeEndPos. Example: begin (2, 0), end (1, 2) covers row 0 from x 2, all of row 1,
            // and only x 0 on row 2.
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (!((y == targetPosY && x < targetPosX)
                        || (y == targetEndPosY && x >= targetEndPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // 当前cell存在图标且可推行
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, targeEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward firstoccupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward firstoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Iterate over the end region that must be pushed but not blocked
        // 遍历需要让出的区域，将其中的图标推行到空闲的cell
        for (int y = forwardEndPosY; y <= backwardEndPosY; y++) {
            // Unlike the first pass this range includes backwardEndPos itself, and only cells set
            // in reservedCells are moved, blocked or not.
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (!((y == forwardEndPosY && x < forwardEndPosX)
                        || (y == backwardEndPosY && x > backwardEndPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (reservedCells[x][y]) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, backwardEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward secondoccupiedBackward title11:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward secondoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Finally, iterate over the end region that must be pushed and is also
        // blocked
        // 遍历可推行且阻塞的区域
        for (int y = this.occupied.cellCountY - 1; y >= backwardEndPosY; y--) {
            // Walks from the bottom-right cell back to backwardEndPos inclusive; rows above
            // backwardEndPosY are never reached.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (!(y == backwardEndPosY && x < backwardEndPosX)) {
                    if (occupied.isOccupied(x, y)) {
                        if (blockedCells[x][y]) {
                            // 当前cell存在图标且可推行
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, backwardEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward thirdoccupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward thirdoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans from startPos to endPos, both inclusive, in row-major order and returns the first
     * match, writing outPos only then. Returns false with outPos untouched if nothing matches, if
     * endPos is on an earlier row, or, on one row, if endX is below startX. Example: start (2, 1),
     * end (1, 3) checks row 1 from x 2, all of row 2, and x 0 to 1 on row 3.
     */
    public boolean findVacantCellBetween(int[] startPos, int[] endPos, int[] outPos,
            GridOccupancy occupied, GridOccupancy tmpOccupied) {
        int startX = startPos[0];
        int startY = startPos[1];
        int endX = endPos[0];
        int endY = endPos[1];

        // 查找在 occupied 中空闲、且在 tmpOccupied 中被占用的单元格（起点本身只需空闲）
        if ((endY - startY) == 0) {
            for (int x = startX; x <= endX; x++) {
                if (!occupied.isOccupied(x, startY)
                        && (x == startX || tmpOccupied.isOccupied(x, startY))) {
                    outPos[0] = x;
                    outPos[1] = startY;
                    return true;
                }
            }
        } else if ((endY - startY) > 0) {
            for (int y = startY; y <= endY; y++) {
                if (y == startY) {
                    for (int x = startX; x < occupied.cellCountX; x++) {
                        if (!occupied.isOccupied(x, y)
                                && (x == startX || tmpOccupied.isOccupied(x, y))) {
                            outPos[0] = x;
                            outPos[1] = y;
                            return true;
                        }
                    }
                } else if (y == endY) {
                    // The last row includes endX itself; every cell after the start still has to
                    // be taken in tmpOccupied.
                    for (int x = 0; x <= endX; x++) {
                        if (!occupied.isOccupied(x, endY)
                                && tmpOccupied.isOccupied(x, y)) {
                            outPos[0] = x;
                            outPos[1] = endY;
                            return true;
                        }
                    }
                } else {
                    for (int x = 0; x < occupied.cellCountX; x++) {
                        if (!occupied.isOccupied(x, y)
                                && tmpOccupied.isOccupied(x, y)) {
                            outPos[0] = x;
                            outPos[1] = y;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Three passes in this order: unblocked items from forwardPos to backwardPos, unblocked items
     * in the second range walked in reverse, then blocked items anywhere on the grid from the
     * bottom-right. All moves search between forwardPos and backwardPos, and each pass updates
     * occupied as it goes, so later passes see the cells freed or taken by earlier ones.
     */
    public void moveOccupiedBackward(int[] forwardPos, int[] backwardPos, int[] overPos,
            int[] forwardSecondPos, int[] backWardSecondPos, ArrangeState cas, GridOccupancy occupied) {
        int forwardPosX = forwardPos[0];
        int forwardPosY = forwardPos[1];
        int backwardPosX = backwardPos[0];
        int backwardPosY = backwardPos[1];
        int forwardSecondPosX = forwardSecondPos[0];
        int forwardSecondPosY = forwardSecondPos[1];
        int backwardSecondPosX = backWardSecondPos[0];
        int backwardSecondPosY = backWardSecondPos[1];
        int finalPosX = overPos[0];
        int finalPosY = overPos[1];

        // Iterate over the start region that must be pushed but not blocked
        // 遍历可推行但不阻塞的第一个区域
        for (int y = forwardPosY; y <= backwardPosY; y++) {
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                // Both ends of the first range are inclusive.
                if (!((y == forwardPosY && x < forwardPosX) || (y == backwardPosY && x > backwardPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // This icon needs to be pushed
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy ForwardPart, occupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy ForwardPart, OriginFolderIcon occupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Iterate over the end region that must be pushed but not blocked
        // 遍历可推行第二个区域
        for (int y = forwardSecondPosY; y >= backwardSecondPosY; y--) {
            // In the second range forwardSecondPos is the later end: the scan runs right to left
            // from it back to backWardSecondPos, both inclusive. If forwardSecondPosY is smaller
            // than backwardSecondPosY this pass does nothing.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (!((y == backwardSecondPosY && x < backwardSecondPosX) || (y == forwardSecondPosY && x > forwardSecondPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // This icon needs to be pushed
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy endExtraPart, occupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy endExtraPart, OriginFolderIcon occupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Finally, iterate over the end region that must be pushed and is also
        // blocked
        // 遍历可推行且阻塞的区域
        for (int y = this.occupied.cellCountY - 1; y >= 0; y--) {
            // This pass covers the whole grid, including cells the first two ranges already
            // visited, but moves only cells set in blockedCells.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (occupied.isOccupied(x, y)) {
                    if (blockedCells[x][y]) {
                        // This icon needs to be pushed
                        View view = findViewAt(x, y, cas);
                        Region2 curCas = cas.positions.get(view);

                        if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                            continue;
                        }

                        int[] result = new int[2];
                        if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                            if (view instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag", "backward occupy needToPushPart, occupiedBackward title:"
                                        + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                        + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(curCas.startX, curCas.startY, false);
                                curCas.startX = result[0];
                                curCas.startY = result[1];
                            } else if (view instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag", "backward occupy needToPushPart, OriginFolderIcon occupiedBackward title:"
                                        + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                        + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                moveCellInfo(occupied, result, curCas);
                            }
                        }
                    }
                }
            }
        }
    }
    public int interestingViewSize;

    /**
     * Counts occupied, blocked cells whose view spans a single cell and adds that number to
     * dropCellY. dropCellY is not reset here, so repeated calls keep accumulating. The variable x
     * walks rows and y walks columns, because blockedCells and isOccupied are indexed column
     * first. A fresh ArrangeState is built for every matching cell.
     */
    @Override
    public int countHorizontal(List<View> items) {
        for (int x = 0; x < this.occupied.cellCountY; x++) {
            for (int y = 0; y < this.occupied.cellCountX; y++) {
                if (this.blockedCells[y][x] && this.occupied.isOccupied(y, x)) {
                    ArrangeState solution = new ArrangeState();
                    placeChildren(solution, true, items);
                    View child = findViewAt(y, x, solution);
                    Region2 cas = solution.positions.get(child);
                    if (cas != null && cas.endX == 1 && cas.endY == 1) {
                        dropCellY++;
                    }
                }
            }
        }
        return dropCellY;
    }

    /**
     * Tries to free one cell for a multi-item drop by shifting occupants backward or forward.
     * Returns false when there is no drag object, when the layout has fewer rows than dragged
     * items, or when neither direction offers a free cell. The shifts edit back, a copy of
     * occupancy, and solution.
     */
    public final boolean attemptPushForMultiDrag(int y, int x, ArrangeState solution){
        DragObject dragObject1 = DragObject.getInstance();
        if (dragObject1 == null || cellLayout.getRows() < dragObject1.getDragItemCount()) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: DragObject is null or not enough cell");
            return false;
        }
        // The first argument goes into cellXY[0] and is used as the column index for isOccupied.
        int cellXY[] = {y, x};
        int [] freeCank = new int[2];
        GridOccupancy back = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
        occupancy.copyTo(back);
        // A vacant target needs no push and counts as success.
        if(!back.isOccupied(cellXY[0],cellXY[1])){
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: current cell is vacant");
            return true;
        }
        if (((CellLayout)cellLayout).checkFreeCell(cellXY, 1, freeCank)) {
            // cellXY is stepped one cell back before a backward push and one cell forward before a
            // forward push. freeCank, filled by the check, is passed on.
            --cellXY[0];
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: pushing backward");
            moveOccupiedBackward(cellXY, freeCank, solution, back);
            return true;
        } else if (((CellLayout)cellLayout).canPlaceInReverse(cellXY, 1, freeCank)){
            ++cellXY[0];
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: pushing forward");
            moveOccupiedForward(freeCank, cellXY, solution, back);
            return true;
        }else{
            return false;
        }
    }

    /**
     * The span is passed as its own minimum, so the searched area is never smaller than spanX by
     * spanY.
     */
    public final int[] computeCellsFor(int x, int y, int spanX, int spanY, int[] result) {
        return findNearestArea(x, y, spanX, spanY, spanX, spanY, false, result, null);
    }

    /**
     * Moves single-cell items between vacant and pushed, inclusive, to the cell that
     * findNextEmptyCell picks from vacant, at most minSpan of them. It then runs the directional
     * pass when direction is given and the two-phase pass when extra is given. Every move updates
     * both back and the item's Region2 in solution.
     */
    public void pushItemsAside(int[] direction, int[] vacant, int[] pushed, int[] extra,
                               int[] newPushed, int minSpan, ArrangeState solution, GridOccupancy back) {

        int xMin = vacant[0], yMin = vacant[1];
        int xMax = pushed[0], yMax = pushed[1];

        int count = 0;
        for (int i = 0; i < this.occupied.cellCountX; i++) {
            for (int j = 0; j < this.occupied.cellCountY; j++) {
                // A cell is skipped when it lies before vacant or after pushed in reading order
                // (row by row, left to right). Columns are the outer loop, so items inside the
                // range are visited column by column.
                if ((j < yMin)
                        || (j == yMin && i < xMin)
                        || j > yMax
                        || (j == yMax && i > xMax)) {
                    continue;
                }
                if (this.occupied.isOccupied(i, j)) {
                    if (this.blockedCells[i][j]) {
                        View child = (View) findViewAt(i, j, solution);
                        Region2 cas = solution.positions.get(child);
                        int[] result = new int[2];
                        if (child != null && cas != null) {
                            boolean result2 = false;
                            // Items spanning more than one cell are never moved by this pass.
                            if ((cas.endX > 1 || cas.endY > 1)) {
                                continue;
                            }
                            // count is bumped before the empty-cell search. An item whose search
                            // fails, or a view that is neither an ItemIcon nor an
                            // OriginFolderIcon, still uses up one of the minSpan moves.
                            if (++count <= minSpan && findNextEmptyCell(vacant, result, back)) {
                                if (child instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) child;
                                    Logger.debug(
                                            "Launcher.Drag",
                                            ("backward drop direct ,"
                                                    +
                                                    "occupiedBackward title:"
                                                    + ((ItemIcon) itemIcon)
                                                    .getPresenter().getInfo()
                                                    .getTitle()
                                                    +
                                                    ", "
                                                    + "cas.cellXY("
                                                    + cas.startX
                                                    + ","
                                                    + cas.startY
                                                    +
                                                    ")"
                                                    + " --> "
                                                    +
                                                    "result("
                                                    + result[0]
                                                    +
                                                    ","
                                                    + result[1]
                                                    + ")"));
                                    // The old cell is cleared through cas before cas is
                                    // reassigned. Swapping these steps would clear the new cell
                                    // instead of the old one.
                                    back.markCell(result[0], result[1], true);
                                    back.markCell(cas.startX, cas.startY, result2);
                                    cas.startX = result[0];
                                    cas.startY = result[1];
                                } else if (child instanceof OriginFolderIcon) {
                                    OriginFolderIcon folderIcon = (OriginFolderIcon) child;
                                    Logger.debug("Launcher.Drag",
                                            "backward drop direct ,occupiedBackward title:"
                                                    + ((OriginFolderIcon) folderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                    + cas.startX + "," + cas.startY + ") " + "--> result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(back, result,cas);
                                }
                            }
                        }
                    }
                }
            }
        }


        if (direction != null) {
            pushItemsWithDirection(direction, vacant, pushed, extra, newPushed, solution, back);
        }

        if (extra != null) {
            moveOccupiedBackwardBothPhases(vacant, pushed, extra, newPushed, solution, back);
        }
    }

    /**
     * Finds the first area of the given span that is neither occupied nor already marked,
     * marks it and stores its top-left cell in result.
     */
    @Override
    public boolean isCellFree(int[] result, int spanX, int spanY) {
        int y = 0;
        while ((y + spanY) <= this.cellCountY) {
            int x = 0;
            while ((x + spanX) <= this.cellCountX) {
                if (y != 0 || x >= 0) {
                    // scratchOccupied records areas handed out by earlier calls, so successive
                    // calls return distinct areas until the grid runs out. Scanning is row by row
                    // from the top-left, and the loop bounds keep the whole span inside the grid:
                    // with 4 columns and spanX 2, x runs from 0 to 2. When nothing fits, result is
                    // left unchanged.
                    boolean pass = !this.scratchOccupied[x][y] && !this.occupied.isOccupied(x, y);
                    for (int count = x; pass && count < (x + spanX); count++) {
                        for (int bottom = y; bottom < y + spanY; bottom++) {
                            pass = pass && !this.scratchOccupied[count][bottom] && !this.occupied
                                    .isOccupied(count, bottom);
                            if (!pass) {
                                break;
                            }
                        }
                    }
                    if (pass) {
                        for (int m = x; m < x + spanX; m++) {
                            for (int n = y; n < y + spanY; n++) {
                                this.scratchOccupied[m][n] = true;
                                Logger.debug("Launcher.CellLayoutPresenter", "mTempMarkForMultiDragForThumb_m " + m + ", n: " + n);
                            }
                        }
                        result[0] = x;
                        result[1] = y;
                        return true;
                    }
                }
                x++;
            }
            y++;
        }
        return false;
    }

    /**
     * Find a solution such that we can push items over to place view.
     */
    public final ArrangeState findReorderSolution(int pixelX, int pixelY, int minSpanX, int minSpanY,
                                      int spanX, int spanY, int[] direction, View dragView, boolean decX,
                                      ArrangeState solution) {
        if (occupied == null) {
            Logger.error(TAG, "findReorderSolution occupied is null ,return solution.");
            return solution;
        }
        boolean drawCellOccupiedRect = false;
        snapshotCellPositions(solution, drawCellOccupiedRect);
        // occupancy is reset from occupied on every attempt, including each recursive shrink, so
        // each try starts from the real grid.
        this.occupied.copyTo(this.occupancy);
        int[] cellXY = this.computeCellsFor(pixelX, pixelY, spanX, spanY, new int[2]);

        Logger.debug(TAG,"findReorderSolution!!!!");
        if (LauncherEnvironmentManager.getInstance().isAutoArrangeEnabled() == true) {
            if (cellXY[0] >= 0 && cellXY[1] >= 0) {
                Rect currentRegion = new Rect(cellXY[0], cellXY[1], cellXY[0] + spanX, cellXY[1] + spanY);
                Rect fiefDeAction = new Rect();
                for (View child : solution.positions.keySet()) {
                    if (child == dragView) {
                        continue;
                    }
                    Region2 cas = solution.positions.get(child);
                    // endX and endY hold spans, so the rectangle runs from start to start plus
                    // span. With auto-arrange, a target area that overlaps any multi-cell item
                    // other than dragView fails at once, before any push is tried.
                    if (cas.endX > 1 || cas.endY > 1) {
                        fiefDeAction.set(cas.startX, cas.startY, (cas.startX + cas.endX), (cas.startY + cas.endY));
                        if (Rect.intersects(currentRegion, fiefDeAction)) {
                            solution.solved = false;
                            return solution;
                        }
                    }
                }
                // direction is written only when auto-arrange is on, the target cell is valid and
                // an empty cell exists. Otherwise it keeps whatever the caller passed in.
                int[] result1 = {-1, -1};
                boolean findCellResult = this.findAreaForItem(result1, 1, 1);
                if(findCellResult){
                    Logger.debug(TAG, "fisrt empty cell:[" + result1[0] + "," + result1[1] + "]");
                    int compareResult = this.compareCells(result1[0], result1[1], cellXY[0], cellXY[1]);
                    if (compareResult == 0) {
                        // -100 means the first empty cell is the target cell itself.
                        // pushItemsAutoAlign checks for this value and places the item at its cell
                        // without pushing anything.
                        direction[0] = -100;
                    } else {
                        direction[0] = compareResult;
                    }
                }else {
                    Logger.debug(TAG, "can not find empty cell");
                }
            }
        }
        boolean repositioning = this.pushViewsInDirection(pixelX, pixelY, cellXY[0], cellXY[1], spanX, spanY, direction, dragView, solution);

        if (!repositioning) {
            // Shrinking alternates between the axes. A width shrink recurses with decX false, so
            // the next shrink is in height, and a height shrink recurses with decX true. For
            // example, span 3x3 with minimum 1x1 and decX true tries 3x3, 2x3, 2x2, 1x2 and 1x1,
            // then gives up. If decX starts false, height shrinks first.
            if (spanX > minSpanX && decX) {
                if (!this.isHighlighted) {
                    // hasPendingLayout is raised on each shrink unless highlighted, and cleared
                    // when no span fits at all.
                    this.hasPendingLayout = true;
                }
                return this.findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX - 1, spanY,
                        direction, dragView, false, solution);
            } else if (spanY > minSpanY) {
                if (!this.isHighlighted) {
                    this.hasPendingLayout = true;
                }
                return this.findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY - 1,
                        direction, dragView, true, solution);
            } else {
                this.hasPendingLayout = false;
                solution.solved = false;
            }
        } else {
            solution.solved = true;
            boolean z = LauncherEnvironmentManager.getInstance().isAutoArrangeEnabled();
            // With auto-arrange on, startX and startY are not set here. The stored span is the one
            // that worked, which can be smaller than requested after shrinking.
            if (!z) {
                solution.startX = cellXY[0];
                solution.startY = cellXY[1];
            }
            solution.endX = spanX;
            solution.endY = spanY;
        }
        return solution;
    }

    /**
     * Runs up to four passes over single-cell items. Passes one and two scan forward from vacant
     * to the end of the grid and use blockedCells. Passes three and four scan backward from vacant
     * to pushed and use reservedCells. Passes one and three move items with findNextEmptyCell;
     * passes two and four use findPreviousEmptyCell. Each move updates back and the item's
     * Region2.
     */
    public void pushItemsDirectional(int[] direction, int[] vacant, int[] pushed, int[] extra,
                                     int maxCaseY, int operationCountY, int thumbCountY, int minSpan, ArrangeState solution, GridOccupancy back) {

        int xMin = vacant[0], yMin = vacant[1];
        int xMax = pushed[0], yMax = pushed[1];

        int count = 0;
        for (int i = 0; i < this.occupied.cellCountY; i++) {
            for (int j = 0; j < this.occupied.cellCountX; j++) {
                if (i < yMin || (i == yMin && j < xMin)) {
                    continue;
                }
                if (this.occupied.isOccupied(j, i) && this.blockedCells[j][i]) {
                    View child = (View) this.findViewAt(j, i, solution);
                    Region2 cas = (Region2) solution.positions.get(child);
                    int[] result = new int[2];
                    if (child != null && cas != null) {
                        if ((cas.endX > 1 || cas.endY > 1)) {
                            continue;
                        }
                        // Pass one moves at most thumbCountY items. Later items are skipped, but
                        // the scan goes on.
                        if (count + 1 <= thumbCountY) {
                            ++count;
                            if (this.findNextEmptyCell(vacant, result, back)) {
                                if (child instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) child;
                                    Logger.debug(
                                            "Launcher.Drag",
                                            ("first forward find "
                                                    + "forwardPartoccupiedBackward title:"
                                                    + ((ItemIcon) itemIcon)
                                                    .getPresenter().getInfo()
                                                    .getTitle()
                                                    +
                                                    ", "
                                                    + "cas.cellXY("
                                                    + cas.startX
                                                    + ","
                                                    + cas.startY
                                                    +
                                                    ")"
                                                    + " --> "
                                                    +
                                                    "result("
                                                    + result[0]
                                                    +
                                                    ","
                                                    + result[1]
                                                    + ")"));
                                    back.markCell(result[0], result[1], true);
                                    back.markCell(cas.startX, cas.startY,
                                            false);
                                    cas.startX = result[0];
                                    cas.startY = result[1];
                                } else if (child instanceof OriginFolderIcon) {
                                    OriginFolderIcon folderIcon = (OriginFolderIcon) child;
                                    Logger.debug("Launcher.Drag",
                                            "first forward find forwardPartoccupiedBackward title:"
                                                    + ((OriginFolderIcon) folderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                    + cas.startX + "," + cas.startY + ") " + "--> result(" + result[0] + "," + result[1] + ")");
                                    this.moveCellInfo(back, result, cas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Pass two continues the same count and accepts an item while count is at most thumbCountY
        // + minSpan before the increment. With thumbCountY 2 and minSpan 1, a count of 2 after
        // pass one lets pass two handle two more items, taking count to 3 and 4. Items whose
        // search fails still count.
        if (maxCaseY > thumbCountY && minSpan > 0) {
            for (int i = 0; i < this.occupied.cellCountY; i++) {
                for (int j = 0; j < this.occupied.cellCountX; j++) {
                    if (i >= yMin && (i != yMin || j >= xMin) && this.occupied.isOccupied(j, i)) {
                        if (this.blockedCells[j][i]) {
                            View child = (View) this.findViewAt(j, i, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                if (count <= thumbCountY + minSpan) {
                                    ++count;
                                } else {
                                    continue;
                                }
                                if (this.findPreviousEmptyCell(vacant, result, back)) {
                                    boolean result2 = false;
                                    if (child instanceof ItemIcon) {
                                        ItemIcon itemIcon = (ItemIcon) child;
                                        Logger
                                                .debug(
                                                        "Launcher.Drag",
                                                        ("second forward find "
                                                                + "backwardPartoccupiedBackward title:"
                                                                + ((ItemIcon) itemIcon)
                                                                .getPresenter()
                                                                .getInfo().getTitle()
                                                                + ", "
                                                                + "cas.cellXY("
                                                                + cas.startX
                                                                + ","
                                                                + cas.startY
                                                                + ")"
                                                                + " --> "
                                                                + "result("
                                                                + result[0]
                                                                + ","
                                                                + result[1]
                                                                + ")"));
                                        back.markCell(result[0], result[1], true);
                                        back.markCell(cas.startX, cas.startY, result2);
                                        cas.startX = result[0];
                                        cas.startY = result[1];
                                    } else if (child instanceof OriginFolderIcon) {
                                        OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                "second forward find backwardPartoccupiedBackward title:"
                                                        + ((OriginFolderIcon) mFolderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                        + cas.startX + "," + cas.startY + ") " + "--> result("
                                                        + result[0] + "," + result[1] + ")");
                                        this.moveCellInfo(back, result, cas);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        int backwardCount;
        if (thumbCountY > maxCaseY) {
            backwardCount = 0;
            for (int i = this.occupied.cellCountY - 1; i >= 0; i--) {
                for (int j = this.occupied.cellCountX - 1; j >= 0; j--) {
                    // Covers cells from vacant back to pushed, inclusive in reading order,
                    // starting from the bottom-right. The range is empty unless pushed comes at or
                    // before vacant.
                    if (i <= yMin && (i != yMin || j <= xMin) && i >= yMax) {
                        if (i == yMax && j < xMax) {
                            continue;
                        }
                        if (this.occupied.isOccupied(j, i) && this.reservedCells[j][i]) {
                            View child = (View) this.findViewAt(j, i, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                // Passes three and four share a quota of operationCountY -
                                // maxCaseY moves. Pass four only takes what pass three left, and
                                // only when minSpan is positive.
                                if (backwardCount + 1 <= operationCountY - maxCaseY) {
                                    ++backwardCount;
                                    if (this.findNextEmptyCell(vacant, result, back)) {
                                        boolean result2 = false;
                                        if (child instanceof ItemIcon) {
                                            ItemIcon itemIcon = (ItemIcon) child;
                                            Logger.debug("Launcher.Drag",
                                                    ("third backward find "
                                                            + "forwardPartoccupiedBackward title444:"
                                                            + ((ItemIcon) itemIcon)
                                                            .getPresenter()
                                                            .getInfo()
                                                            .getTitle() + ", " + "cas.cellXY("
                                                            + cas.startX + "," + cas.startY + ")"
                                                            + " --> " + "result(" + result[0]
                                                            + "," + result[1] + ")"));
                                            back.markCell(result[0], result[1], true);
                                            back.markCell(cas.startX, cas.startY, result2);
                                            cas.startX = result[0];
                                            cas.startY = result[1];
                                        } else if (child instanceof OriginFolderIcon) {
                                            OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                            Logger.debug("Launcher.Drag",
                                                    "third backward find forwardPartoccupiedBackward title444:" + ((OriginFolderIcon) mFolderIcon).getPresenter()
                                                            .getInfo().getTitle() + ", cas.cellXY("
                                                            + cas.startX + "," + cas.startY + ") "
                                                            + "--> result(" + result[0] + ","
                                                            + result[1] + ")");
                                            this.moveCellInfo(back, result, cas);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // backwardCount stays 0 when pass three is skipped, so pass four then has the full
            // quota.
            backwardCount = 0;
        }

        if (backwardCount < operationCountY - maxCaseY && minSpan > 0) {
            for (int m = this.occupied.cellCountY - 1; m >= 0; m--) {
                for (int n = this.occupied.cellCountX - 1; n >= 0; n--) {
                    if (m <= yMin && (m != yMin || n <= xMin)
                            && m >= yMax && (m != yMax || n >= xMax)) {
                        if (this.occupied.isOccupied(n, m) && this.reservedCells[n][m]) {
                            View child = (View) this.findViewAt(n, m, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                if (backwardCount < operationCountY - maxCaseY) {
                                    ++backwardCount;
                                } else {
                                    continue;
                                }
                                if (this.findPreviousEmptyCell(vacant, result, back)) {
                                    boolean flag = false;
                                    if (child instanceof ItemIcon) {
                                        ItemIcon itemIcon = (ItemIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                ("forth backward find "
                                                        + "backwardPartoccupiedBackward title:"
                                                        + ((ItemIcon) itemIcon).
                                                        getPresenter().getInfo().getTitle()
                                                        + ", " + "cas.cellXY(" + cas.startX + ","
                                                        + cas.startY
                                                        + ")" + " --> " + "result(" + result[0]
                                                        + "," + result[1] + ")"));
                                        back.markCell(result[0], result[1], true);
                                        back.markCell(cas.startX, cas.startY, flag);
                                        cas.startX = result[0];
                                        cas.startY = result[1];
                                    } else if (child instanceof OriginFolderIcon) {
                                        OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                "forth backward find backwardPartoccupiedBackward title:" + ((OriginFolderIcon) mFolderIcon).getPresenter()
                                                        .getInfo().getTitle() + ", cas.cellXY("
                                                        + cas.startX + "," + cas.startY + ") " + "--> result("
                                                        + result[0] + "," + result[1] + ")");
                                        this.moveCellInfo(back, result, cas);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (direction != null) {
            moveOccupiedForwardBothPhases(direction, extra, pushed, vacant, solution, back);
        }
    }

    @Override
    public int getCellLayoutType() {
        // Returns -1 when no cell layout is attached.
        int type = -1;
        if (this.cellLayout != null) {
            type = this.cellLayout.getCellLayoutType();
        }
        return type;
    }

    @Override
    public int getInterestingViewSize() {
        return this.interestingViewSize;
    }

    @Override
    public long getScreenId() {
        // Returns -1 when there is no dragInfo.
        if (this.dragInfo == null) {
            return -1;
        }
        return this.dragInfo.getScreenId();
    }

    @Override
    public int getScreenRank() {
        int rank = -1;
        if (this.dragInfo != null) {
            rank = this.dragInfo.getRank();
        }
        return rank;
    }

    /**
     * During the pre-drag of a single item, outside layout type 1 and XSpace layouts, clears the
     * dragged item's own cells when it sits on this screen, then shows the placeholder from that
     * grid. needUpdateState is set only when the launcher is in a menu state.
     */
    /**
     * Refreshes the cell state after cells were freed, as refreshCellLayoutState does.
     */
    public void refreshState() {
        refreshCellLayoutState();
    }

    public final void refreshCellLayoutState() {
        DragObject dragObj = DragObject.getInstance();
        boolean needUpdateState = false;
        if (dragObj.isInPreDrag() && !dragObj.multiDrag
                && (CellLayout) this.cellLayout != null && getCellLayoutType() != 1) {
            boolean isXSpaceCellLayout = this.cellLayout instanceof XSpaceCellLayout;
            if (!isXSpaceCellLayout && this.occupied != null && this.occupied.occupied != null) {
                if (Launcher.getInstance() != null
                        && isMenuState(Launcher.getInstance().getState())) {
                    needUpdateState = true;
                }
                InfoItemView currentDragItem = DragObject.getInstance().getCurrentDragItem();
                if (currentDragItem != null) {
                    ItemInfo2 info = currentDragItem.getInfo();
                    if (info != null
                            && info.getScreenId() == this.cellLayout.getScreenId()) {
                        // This edits occupied itself, not a copy, so the source cells stay marked
                        // free after the call returns. getPriority() is passed in the second
                        // coordinate position.
                        this.occupied.markCells(info.getCellX(), info.getPriority(),
                                info.getSpanX(), info.getSpanY(), false);
                    }
                }
                ((CellLayout) this.cellLayout).showPlaceholderWithTemp(
                        false,
                        needUpdateState,
                        this.occupied.occupied);
            }
        }

    }

    public final ArrangeState findSolutionFromCells(int x, int y, int spanX, int spanY, int minSpanX,
                                               int minSpanY, ArrangeState solution) {
        int[] result = new int[2];
        int[] spanXY = new int[2];
        int top = 0;
        // For a hotseat, a result is accepted only when both coordinates are at least 1. For other
        // layouts, result starts at -1, so a negative value means no area was found.
        if (this.cellLayout instanceof HotseatCellLayout) {
            top = 1;
        } else {
            Arrays.fill(result, -1);
        }
        findNearestArea(x, y, spanX, spanY, minSpanX, minSpanY, true, result, spanXY);
        if ((result[0] >= top && result[1] >= top)) {
            // On success, the solution records the start cell and the span findNearestArea wrote
            // to spanXY.
            this.snapshotCellPositions(solution, false);
            solution.startX = result[0];
            solution.startY = result[1];
            solution.endX = spanXY[0];
            solution.endY = spanXY[1];
            solution.solved = true;
        } else {
            solution.solved = false;
        }
        return solution;
    }

    /**
     * Sets the drop cell in solution and chain-pushes the views in dragViews one cell at a time.
     * Direction -1 walks backward in reading order; any other value walks forward. Each
     * single-cell view displaced along the way is queued for the next round, until no views
     * remain. Returns false only if the walk runs off the grid while views still need a cell.
     * dragViews is always empty when true is returned.
     */
    public final boolean pushItemsAutoAlign(int[] direction, int itemX, int itemY, int spanX, int spanY,
                                 ArrangeState solution, View ignoreView) {

        Logger.debug(TAG, "pushItemsAutoAlign: direction= " + direction
                + "; cellX= " + itemX + "; cellY= " + itemY + ";spanX=" + spanX + "; spanY= " + spanY
                + "; solution= " + solution + "; ignoreView= " + ignoreView);
        // -100 comes from findReorderSolution when the first empty cell is the target itself, so
        // nothing needs to move.
        if(direction[0]==-100){
            solution.startX = itemX;
            solution.startY = itemY;
        }else{
            Rect itemRect = new Rect(itemX, itemY, itemX + spanX, itemY + spanY);
            Rect mergedRect = new Rect();
            ArrayList<View> tempDragViews = new ArrayList<View>();
            if (this.dragViews.size() > 0) {
                int startX = itemX;
                int startY = itemY;
                while (this.dragViews.size() > 0) {
                    for (int i = 0; i < this.dragViews.size(); i++) {
                        // startX and startY carry over between views and rounds, so each view
                        // takes the next usable cell after the one just used instead of restarting
                        // from the item.
                        while (true) {
                            if (direction[0] == -1) {
                                if (startX - 1 >= 0) {
                                    --startX;
                                } else {
                                    if (startY - 1 < 0) {
                                        if (this.dragViews.size() > 0) {
                                            return false;
                                        }
                                        break;
                                    }
                                    startY -= 1;
                                    // Stepping back from column 0 wraps to the last column of the
                                    // row above: with 4 columns, (0,2) steps to (3,1).
                                    startX = this.cellLayout.getCellCountX() - 1;
                                }
                            } else {
                                int nextX = startX + 1;
                                if (nextX < this.cellLayout.getCellCountX()) {
                                    startX = nextX;
                                } else {
                                    int nextY = startY + 1;
                                    if (nextY >= this.cellLayout.getCellCountY()) {
                                        if (this.dragViews.size() > 0) {
                                            return false;
                                        }
                                        break;
                                    }
                                    startX = 0;
                                    startY = nextY;
                                }
                            }

                            View view = this.dragViews.get(i);
                            View view2 = this.cellGrid.getChildAtCell(startX, startY);
                            mergedRect.set(startX, startY, startX + 1, startY + 1);
                            // Cells inside the item's own area are passed over. A multi-cell
                            // occupant is also passed over by continuing the walk. A single-cell
                            // occupant other than ignoreView is displaced and queued for the next
                            // round.
                            if (!Rect.intersects(itemRect, mergedRect)) {
                                if (view2 != null && view2 != ignoreView) {
                                    // solution.positions is expected to hold an entry for every
                                    // view met here and for every view in dragViews.
                                    Region2 cas = solution.positions.get(view2);
                                    if (cas.endX > 1 || cas.endY > 1) {
                                        continue;
                                    }
                                    tempDragViews.add(view2);
                                }
                                Region2 cas = solution.positions.get(view);
                                cas.startX = startX;
                                cas.startY = startY;
                                break;
                            }
                        }
                    }
                    this.dragViews.clear();
                    this.dragViews.addAll(tempDragViews);
                    tempDragViews.clear();
                }
                DragController dragController = DragController.getInstance();
                DragObject mDragObject = dragController.getDragObject();
                boolean double5 = LauncherEnvironmentManager
                        .getInstance().isAutoArrangeEnabled();
                // With auto-arrange off or a single dragged item, a backward push of a multi-cell
                // item goes through multiDragAlign with its span; otherwise the item keeps its
                // target cell. A multi-item drag with auto-arrange is aligned as 1x1.
                if ((!double5) || (mDragObject == null)
                        || (mDragObject.getDragItemCount() <= 1)) {
                    if (direction[0] == -1
                            && (mDragObject.getDragInfo().getSpanX() > 1 || mDragObject
                            .getDragInfo().getSpanY() > 1)) {
                        multiDragAlign(solution, itemX, itemY,
                                mDragObject.getDragInfo().getSpanX(),
                                mDragObject.getDragInfo().getSpanY(), true);
                    } else {
                        solution.startX = itemX;
                        solution.startY = itemY;
                    }

                } else {
                    multiDragAlign(solution, itemX, itemY, 1, 1, false);
                }
            } else {
                DragController dragController = DragController.getInstance();
                DragObject mDragObject = dragController.getDragObject();
                boolean double6 = LauncherEnvironmentManager
                        .getInstance().isAutoArrangeEnabled();
                if ((!double6) || (mDragObject == null)
                        || (mDragObject.getDragItemCount() <= 1)) {
                    // With nothing to push, a backward direction looks for the nearest vacant area
                    // instead of taking the target cell.
                    if (direction[0] == -1) {
                        findNearestVacant(itemX, itemY, spanX, spanY, ignoreView, solution);
                    } else {
                        solution.startX = itemX;
                        solution.startY = itemY;
                    }
                } else {
                    multiDragAlign(solution, itemX, itemY, 1, 1, false);
                }
            }
        }
        return true;
    }

    public int pushViewCount;

    /**
     * For one push step, a 1 marks a row or column claimed by a pushable view larger than the
     * dragged item.
     */
    public int[] pushArray;

    public int lastSpanX;

    public int lastSpanY;

    /**
     * Moves 1x1 items outside the drop area into earlier vacant cells, and moves the drop
     * target of a 1x1 item to the first vacant cell if that cell comes first.
     */
    public final void fillVacantCells(int cellX, int cellY, int spanX, int spanY, View dragView, ArrangeState state) {
        // The state defaults to the requested cell, so it is unchanged unless the final check
        // finds an earlier vacancy.
        state.startX = cellX;
        state.startY = cellY;
        ArrayList<Region2> vacantCells = new ArrayList<>();
        Rect dropRect = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
        Rect cellRect = new Rect();
        int x = 0;
        int y = 0;
        while (true) {
            View child = cellGrid.getChildAtCell(x, y);
            Region2 cell = new Region2(x, y, 1, 1);
            int nextX = x + 1;
            int nextY = y + 1;
            cellRect.set(x, y, nextX, nextY);
            // Cells inside the drop area are ignored entirely. They are never counted as vacant
            // and their items never move.
            if (!Rect.intersects(dropRect, cellRect)) {
                if (child != null && child != dragView) {
                    if (vacantCells.size() > 0) {
                        Region2 childRegion = state.positions.get(child);
                        // Only 1x1 items move. A larger item stays put and uses up no vacancy.
                        // Every child outside the drop area must have an entry in state.positions.
                        if (childRegion.endX == 1 && childRegion.endY == 1) {
                            // The item's old cell joins the back of the list and the item takes
                            // the oldest vacancy, so items keep their reading order. With 4
                            // columns, (0,0) empty, icons at (1,0) and (2,0), and a drop on (3,0),
                            // the icons move to (0,0) and (1,0), leaving (2,0) first in the list.
                            vacantCells.add(cell);
                            Region2 firstVacant = vacantCells.get(0);
                            childRegion.startX = firstVacant.startX;
                            childRegion.startY = firstVacant.startY;
                            vacantCells.remove(0);
                        }
                    }
                } else {
                    // An empty cell and the cell under the dragged view both count as vacant.
                    vacantCells.add(cell);
                }
            }
            // The scan is row-major. It wraps to column 0 of the next row and ends after the last
            // cell of the last row.
            if (nextX >= cellLayout.getCellCountX()) {
                if (nextY >= cellLayout.getCellCountY()) {
                    // Only a 1x1 drop is moved, and only when compareCells returns -1 for the
                    // first vacancy against the drop cell.
                    if (vacantCells.size() > 0 && spanX == 1 && spanY == 1) {
                        Region2 firstVacant = vacantCells.get(0);
                        if (compareCells(firstVacant.startX, firstVacant.startY, cellX, cellY) == -1) {
                            Logger.debug("Launcher.CellLayoutPresenter",
                                    "move[" + cellX + "," + cellY + "] to [" + firstVacant.startX + "," + firstVacant.startY + "]");
                            state.startX = firstVacant.startX;
                            state.startY = firstVacant.startY;
                        }
                    }
                    return;
                }
                y = nextY;
                nextX = 0;
            }
            x = nextX;
        }
    }

    @Override
    public void invalidateLayout() {
        // This only detaches the presenter as a drag listener. The grid arrays are left as they
        // are.
        DragController.getInstance().removeDragListener(this);
    }

    public final View findViewAt(int x, int y, ArrangeState state) {
        for (View view : state.positions.keySet()) {
            Region2 r = state.positions.get(view);
            // A multi-cell region matches any cell it covers, using a half-open rect. A 1x1 region
            // matches only its own cell. The first match in map order wins, and the result is null
            // when nothing matches.
            if (r != null && (r.endX > 1 || r.endY > 1)) {
                if (new Rect(r.startX, r.startY, r.startX + r.endX, r.startY + r.endY).contains(x, y)) {
                    return view;
                }
            } else if (r != null && x == r.startX && y == r.startY) {
                return view;
            }
        }
        return null;
    }

    public final boolean pushViewsAside(int cellX, int cellY, ArrayList<View> views, Rect dropRect, int[] direction,
            View dragView, ArrangeState state, boolean alignToDragItem) {
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "pushViewsToTempLocation:");
        // Every later step reads DragObject, so there is nothing to push without an active drag.
        if (DragObject.getInstance() == null) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                    "pushViewsToTempLocation: DragObject is null");
            return false;
        }
        EdgeTracker cluster = new EdgeTracker(views, state);
        cluster.refreshBoundingRect();
        int initialEdge;
        // The edge code comes from the push direction: x<0 gives 1, x>0 gives 4, y<0 gives 2, and
        // anything else gives 8. The horizontal direction wins when both components are nonzero,
        // and a zero vector gives 8.
        if (direction[0] < 0) {
            initialEdge = 1;
        } else if (direction[0] > 0) {
            initialEdge = 4;
        } else if (direction[1] < 0) {
            initialEdge = 2;
        } else {
            initialEdge = 8;
        }
        // Alignment offsets are used only when getCellDirection returns 1 or 2. Every other path
        // pushes from the initial edge with no offset.
        int cellDirection = getCellDirection(cellX, cellY);
        int whichEdge;
        int offsetX;
        int offsetY;
        if (cellDirection == 1 || cellDirection == 2) {
            ItemInfo2 dragInfo = DragObject.getInstance().getDragInfo();
            if (dragInfo != null) {
                int itemCellX = dragInfo.getCellX();
                int itemCellY = dragInfo.getCellY();
                int itemSpanX = dragInfo.getSpanX();
                int itemSpanY = dragInfo.getSpanY();
                // When aligning to the dragged item, push from the opposite edge and shift by the overlap.
                if (initialEdge == 1) {
                    // The offset is the dragged item's span minus its distance from the target
                    // cell, floored at zero. A span of 3 at distance 1 gives an offset of 2.
                    int distance = Math.abs(itemCellX - cellX);
                    if (alignToDragItem) {
                        if (itemSpanX > 1) {
                            offsetX = itemSpanX - distance;
                            if (offsetX < 0) {
                                offsetX = 0;
                            }
                        } else {
                            offsetX = 0;
                        }
                        whichEdge = 4;
                    } else {
                        offsetX = 0;
                        whichEdge = initialEdge;
                    }
                    offsetY = 0;
                } else if (initialEdge == 4) {
                    int distance = Math.abs(itemCellX - cellX);
                    if (alignToDragItem) {
                        if (itemSpanX > 1) {
                            // This offset is the negative of (span minus distance). A span of 3 at
                            // distance 1 gives -2.
                            offsetX = -(itemSpanX - distance);
                        } else {
                            offsetX = 0;
                        }
                        whichEdge = 1;
                    } else {
                        offsetX = 0;
                        whichEdge = initialEdge;
                    }
                    offsetY = 0;
                } else if (initialEdge == 2) {
                    int distance = Math.abs(itemCellY - cellY);
                    if (alignToDragItem) {
                        offsetY = itemSpanY - distance;
                        if (offsetY < 0) {
                            offsetY = 0;
                        }
                        whichEdge = 8;
                    } else {
                        offsetY = 0;
                        whichEdge = initialEdge;
                    }
                    offsetX = 0;
                } else {
                    int distance = Math.abs(itemCellY - cellY);
                    if (alignToDragItem) {
                        // The vertical offset is capped at zero, so it can only move regions
                        // upward.
                        offsetY = -(itemSpanY - distance);
                        offsetX = 0;
                        if (offsetY > 0) {
                            offsetY = 0;
                        }
                        whichEdge = 2;
                    } else {
                        offsetX = 0;
                        offsetY = 0;
                        whichEdge = initialEdge;
                    }
                }
            } else {
                offsetX = 0;
                offsetY = 0;
                whichEdge = initialEdge;
            }
        } else {
            offsetX = 0;
            offsetY = 0;
            whichEdge = initialEdge;
        }
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                "pushViewsToTempLocation: whichEdge=" + whichEdge);
        ArrayList<View> multiDragViews;
        // Views in a multi-drag are removed from occupancy and skipped below, so they neither
        // block nor get pushed.
        if (DragObject.getInstance().multiDrag) {
            DragView[] multiDragViewArray = DragObject.getInstance().getMultiDragViews();
            multiDragViews = multiDragViewArray != null
                    ? new ArrayList<View>(java.util.Arrays.asList((View[]) multiDragViewArray)) : null;
            if (multiDragViews != null) {
                for (View child : multiDragViews) {
                    Region2 r = state.positions.get(child);
                    if (r != null) {
                        occupancy.markCells(r.startX, r.startY, r.endX, r.endY, false);
                    }
                }
            }
        } else {
            multiDragViews = null;
        }
        // Grow the cluster until nothing changes. A rescan is needed whenever refreshEdges returns
        // false after an addition, because views checked earlier may now be adjacent.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (View child : state.views) {
                if (multiDragViews != null && multiDragViews.contains(child)) {
                    continue;
                }
                if (!cluster.views.contains(child) && child != dragView && cluster.isViewInBoundingRect(child, dragView, whichEdge)) {
                    cluster.addView2(child);
                    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                            "pushViewsToTempLocation: boundingRect addView:"
                            + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                    if (!cluster.refreshBoundingRect()) {
                        changed = true;
                    }
                }
            }
        }
        for (View child : cluster.views) {
            Region2 r = state.positions.get(child);
            if (r != null) {
                occupancy.markCells(r.startX, r.startY, r.endX, r.endY, false);
            }
        }
        // The snapshot is taken after the cluster's cells are cleared and before any region
        // changes.
        state.saveSolution();
        cluster.sortSolutionViews(whichEdge);
        Rect boundingRect = cluster.getBoundingRect();
        int pushDistance;
        // The overlap depth along the push direction is the number of one-cell steps needed. For
        // example, a leftward push with the cluster's right edge at 4 and the drop's left edge at
        // 2 needs 2 steps.
        if (direction[0] < 0) {
            pushDistance = boundingRect.right - dropRect.left;
        } else if (direction[0] > 0) {
            pushDistance = dropRect.right - boundingRect.left;
        } else if (direction[1] < 0) {
            pushDistance = boundingRect.bottom - dropRect.top;
        } else {
            pushDistance = dropRect.bottom - boundingRect.top;
        }
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                "pushViewsToTempLocation: pushDistance=" + pushDistance);
        // A depth of zero or less means the cluster does not reach the drop area, so nothing
        // moves.
        if (pushDistance <= 0) {
            return false;
        }
        // This is allocated on first use and kept. It has one slot per row or column, so it is
        // sized to the longer side of the grid.
        if (pushArray == null) {
            pushArray = new int[Math.max(cellLayout.getCellCountX(), cellLayout.getCellCountY())];
        }
        boolean failure = false;
        // Each pass moves the cluster by exactly one cell. The loop ends when the overlap is used
        // up, a pass fails, or the cluster is empty.
        while (pushDistance > 0 && !failure && cluster.views.size() != 0) {
            boolean added = true;
            while (added && !failure) {
                added = false;
                for (View child : state.views) {
                    if (multiDragViews != null && multiDragViews.contains(child)) {
                        continue;
                    }
                    if (!cluster.views.contains(child) && child != dragView && cluster.isViewTouchingEdgeOrPath(child, dragView, whichEdge)) {
                        // A touching view that cannot be reordered aborts the whole push instead
                        // of being left in place.
                        if (!((CellLayout.LayoutParams) child.getLayoutParams()).canReorder) {
                            added = true;
                            failure = true;
                            break;
                        }
                        cluster.addView2(child);
                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                "pushViewsToTempLocation: touchingEdge addView:"
                                + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                        Region2 r = state.positions.get(child);
                        if (r != null) {
                            occupancy.markCells(r.startX, r.startY, r.endX, r.endY, false);
                        }
                        added = true;
                    }
                }
            }
            // Pushing continues only for a same-screen drag, a multi-drag, a dragged item larger
            // than 1x1, or a cluster of at most one view. A single 1x1 item dragged in from
            // another screen that would push two or more views fails the whole push.
            if (DragObject.getInstance().getDragInfo().getScreenId() == getScreenId() || DragObject.getInstance().multiDrag
                    || DragObject.getInstance().getDragInfo().getSpanX() != 1
                    || DragObject.getInstance().getDragInfo().getSpanY() != 1 || cluster.views.size() <= 1) {
                cluster.sortViews(whichEdge);
                // The row and column claims apply to a single one-cell step only, so they are
                // cleared before each pass.
                Arrays.fill(pushArray, 0);
                pushViewCount = cluster.views.size();
                boolean smallToBigPush = false;
                for (View child : cluster.views) {
                    Region2 dragRegion = state.positions.get(dragView);
                    if (dragRegion == null) {
                        break;
                    }
                    if (multiDragViews == null || !multiDragViews.contains(child)) {
                        Region2 childRegion = state.positions.get(child);
                        if (childRegion != null && !child.equals(dragView)) {
                            boolean pushable = isViewOverlap(childRegion, dragRegion, direction)
                                    && isViewTouchingEdge(childRegion, dragRegion, whichEdge);
                            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                    "pushViewsToTempLocation: small2BigPush: view:"
                                    + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                            // A row or column already taken by a larger push blocks a smaller view behind it.
                            blocked: {
                                // Horizontal pushes track rows, so a pushable view taller than the
                                // dragged item claims its rows. A view that is not pushable but
                                // sits on a claimed row is a small-to-big conflict. The continue
                                // at the end skips the column check.
                                if (direction[0] != 0) {
                                    for (int row = childRegion.startY; row < childRegion.startY + childRegion.endY
                                            && row < pushArray.length; row++) {
                                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                                "pushViewsToTempLocation: small2BigPush: pushArray[" + row + "] = "
                                                + pushArray[row]);
                                        if (pushable) {
                                            if (dragRegion.endY < childRegion.endY) {
                                                Logger.debugTagged("Launcher.CellLayoutPresenter",
                                                        LauncherSpecialConstants.draggingBusiness,
                                                        "pushViewsToTempLocation: small2BigPush: setting pushArray["
                                                        + row + "] = 1");
                                                pushArray[row] = 1;
                                            }
                                        } else if (pushArray[row] != 0) {
                                            break blocked;
                                        }
                                    }
                                    continue;
                                }
                                // Vertical pushes do the same with columns, comparing the dragged
                                // item's spanX against the child's.
                                if (direction[1] != 0) {
                                    for (int column = childRegion.startX; column < childRegion.startX + childRegion.endX
                                            && column < pushArray.length; column++) {
                                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                                "pushViewsToTempLocation: small2BigPush: pushArray[" + column + "] = "
                                                + pushArray[column]);
                                        if (pushable) {
                                            if (dragRegion.endX < childRegion.endX) {
                                                Logger.debugTagged("Launcher.CellLayoutPresenter",
                                                        LauncherSpecialConstants.draggingBusiness,
                                                        "pushViewsToTempLocation: small2BigPush: setting pushArray["
                                                        + column + "] = 1");
                                                pushArray[column] = 1;
                                            }
                                        } else if (pushArray[column] != 0) {
                                            break blocked;
                                        }
                                    }
                                }
                                continue;
                            }
                            // This line is reached only through "break blocked". One such view
                            // stops the push, and the pass falls through to the failure at the end
                            // of the loop.
                            smallToBigPush = true;
                        }
                    }
                }
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: isSmallToBigPush:" + smallToBigPush);
                if (!smallToBigPush) {
                    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                            "pushViewsToTempLocation: pushViewCount:" + cluster.views.size());
                    pushDistance--;
                    cluster.shiftViews(whichEdge, 1);
                    continue;
                }
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: small2BigPush: break now:");
            } else {
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: over screen drag: 1x1 icon pushing more than 1 other icon");
            }
            failure = true;
            break;
        }
        Rect bounds = cluster.getBoundingRect();
        // Right and bottom are exclusive. With 4 columns, a cluster whose right edge equals 4
        // still fits.
        boolean success = !failure && bounds.left >= 0 && bounds.right <= cellLayout.getCellCountX() && bounds.top >= 0
                && bounds.bottom <= cellLayout.getCellCountY();
        // The drop area is marked occupied first, so a shifted view cannot land on it.
        occupancy.markCells(dropRect.left, dropRect.top, dropRect.right - dropRect.left, dropRect.bottom - dropRect.top, true);
        for (View child : cluster.views) {
            Region2 r = state.positions.get(child);
            if (r == null) {
                continue;
            }
            // The compound assignment changes the stored region in place. Each view is then
            // marked, so later views in the list also collide with earlier ones.
            int newCellX = r.startX += offsetX;
            int newCellY = r.startY += offsetY;
            if (!occupancy.isRegionVacant(newCellX, newCellY, r.endX, r.endY)) {
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: region cellandspan " + r.toString() + " is not vacant");
                success = false;
                break;
            }
            occupancy.markCells(r.startX, r.startY, r.endX, r.endY, true);
        }
        // A failed push puts every region back to the snapshot taken before any view moved.
        if (!success) {
            state.applySolution();
        }
        return success;
    }

    public final void updateDragAnimation(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        CellLayout layout = (CellLayout) this.cellLayout;
        if (layout == null) {
            return;
        }
        // Type 1 and XSpace layouts never take part in these transitions. resetLayoutState applies
        // the same exclusion.
        if (getCellLayoutType() == 1 || (this.cellLayout instanceof XSpaceCellLayout)) {
            return;
        }
        boolean folder;
        boolean current;
        boolean folderOpen;
        // With origin folders enabled, a folder layout has type 5 and current is always false.
        // Otherwise a folder layout has type 2.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
            folder = getCellLayoutType() == 5;
            if (layout.getParent() != null && layout.getParent() instanceof OriginFolderPagedView) {
                OriginFolderPagedView parent = (OriginFolderPagedView) layout.getParent();
                OriginFolder originFolder = parent.getOriginFolder();
                if (originFolder != null) {
                    folderOpen = originFolder.isOpen();
                } else {
                    folderOpen = false;
                }
            } else {
                folderOpen = false;
            }
            current = false;
        } else {
            folder = getCellLayoutType() == 2;
            if (layout.getParent() instanceof Workspace) {
                Workspace workspace = (Workspace) layout.getParent();
                current = workspace.getCurrentScreen() == layout;
                if (workspace instanceof FolderPagedView) {
                    folderOpen = ((FolderPagedView) workspace).getFolder().isOpen();
                } else {
                    folderOpen = false;
                }
            } else {
                current = false;
                folderOpen = false;
            }
        }
        // The branches are tested in order and only the first match runs. A change out of
        // LAYOUT_SWITCH never reaches the drag or menu branches.
        if (newState == Launcher.LauncherState.LAYOUT_SWITCH) {
            if (!layout.isInTransition()) {
                updateCellLayoutState(layout, current, folder, folderOpen);
            }
        } else if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
            updateCellLayoutState(layout, false, folder, folderOpen);
        } else if (isDragState(newState)) {
            if (!DragObject.getInstance().isDragCompleted() && folder && folderOpen) {
                layout.applyPreviewState(current);
            }
        } else if (isMenuState(newState)) {
            if (!layout.isInTransition()) {
                updateCellLayoutState(layout, current, folder, folderOpen);
                if (current) {
                    // The drag background is hidden only on the current screen, when moving
                    // between a menu drag and a folder menu drag in the matching kind of layout.
                    if (folder && newState == Launcher.LauncherState.MENU_FOLDER_DRAG
                            && oldState == Launcher.LauncherState.MENU_DRAG) {
                        layout.showDragBackground(false);
                    } else if (!folder && newState == Launcher.LauncherState.MENU_DRAG
                            && oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                        layout.showDragBackground(false);
                    }
                }
            }
        } else if (isMenuState(oldState) && !isMenuState(newState)) {
            updateCellLayoutState(layout, current, folder, folderOpen);
        } else if (isDragState(oldState) && newState == Launcher.LauncherState.DRAG) {
            if (!folder) {
                layout.applyPreviewState(current);
            }
        } else if (isDragState(oldState) && isWorkspaceState(newState)) {
            updateCellLayoutState(layout, current, folder, folderOpen);
        }
    }

    public final Launcher.LauncherState getDragState() {
        if (Launcher.getLauncher() == null) {
            return null;
        }
        return Launcher.getLauncher().getLauncherState();
    }

    public final boolean pushViewsAsideSimple(ArrayList<View> views, Rect region, int[] direction, View dragView, ArrangeState state) {
        int whichEdge;
        Logger.debug("Launcher.CellLayoutPresenter", "pushViewsToTempLocation");
        EdgeTracker edgeTracker = new EdgeTracker(views, state);
        Rect boundingRect = edgeTracker.getBoundingRect();
        boolean result = false;
        if (direction[0] < 0) {
            whichEdge = 1;
        } else if (direction[0] > 0) {
            whichEdge = 4;
        } else if (direction[1] < 0) {
            whichEdge = 2;
        } else {
            whichEdge = 8;
        }
        boolean failure = false;
        int pushDistance = 0;
        // In this simpler push there is no fixed-point growth and no alignment offset. Every step
        // shifts the tracker by one, whatever it absorbed.
        switch (whichEdge) {
            case 1:
                pushDistance = boundingRect.right - region.left;
                break;
            case 2:
                pushDistance = boundingRect.bottom - region.top;
                break;
            case 4:
                pushDistance = region.right - boundingRect.left;
                break;
            case 8:
                pushDistance = region.bottom - boundingRect.top;
                break;
        }
        if (pushDistance <= 0) {
            return false;
        }
        for (View pushView : views) {
            Region2 r2 = state.positions.get(pushView);
            if (r2 != null) {
                this.occupancy.markCells(r2.startX, r2.startY, r2.endX, r2.endY, false);
            }
        }
        state.saveSolution();
        edgeTracker.sortSolutionViews(whichEdge);
        int pushDistanceT = pushDistance;
        while (pushDistanceT > 0 && !failure) {
            for (View pushCandidate : state.views) {
                if (!edgeTracker.views.contains(pushCandidate) && pushCandidate != dragView
                        && edgeTracker.isViewTouchingEdge(pushCandidate, whichEdge)) {
                    if (!((CellLayout.LayoutParams) pushCandidate.getLayoutParams()).canReorder) {
                        failure = true;
                        break;
                    }
                    edgeTracker.addView2(pushCandidate);
                    Region2 r3 = state.positions.get(pushCandidate);
                    if (r3 != null) {
                        this.occupancy.markCells(r3.startX, r3.startY, r3.endX, r3.endY, false);
                    }
                }
            }
            pushDistanceT--;
            edgeTracker.shiftViews(whichEdge, 1);
        }
        Rect bounds = edgeTracker.getBoundingRect();
        if (!failure && bounds.left >= 0 && bounds.right <= this.cellLayout.getCellCountX() && bounds.top >= 0
                && bounds.bottom <= this.cellLayout.getCellCountY()) {
            result = true;
        } else {
            state.applySolution();
        }
        // Regions are re-marked in both outcomes, at the restored positions after a failure. Every
        // view in the tracker needs an entry in state.positions here.
        for (View v : edgeTracker.views) {
            Region2 r32 = state.positions.get(v);
            this.occupancy.markCells(r32.startX, r32.startY, r32.endX, r32.endY, true);
        }
        return result;
    }

    public void clearHighlight() {
        syncItemsToLayout(false);
    }

    public void resetLayoutState(DragObject dragObject) {
        if (this.multiDragCollected) {
            this.multiDragCollected = false;
            this.pendingViews.clear();
        }
        this.lastSpanY = 0;
        this.lastSpanX = 0;
        // These start one past the largest valid index.
        this.currentMinCellX = this.cellCountX;
        this.currentMinCellY = this.cellCountY;
        this.dropCellX = 0;
        // The arrays are indexed [x][y] and must be at least cellCountX by cellCountY.
        for (int i = 0; i < this.cellCountX; i++) {
            for (int j = 0; j < this.cellCountY; j++) {
                this.blockedCells[i][j] = false;
                this.reservedCells[i][j] = false;
                this.scratchOccupied[i][j] = false;
            }
        }
        if (!(getCellLayoutType() == 1 || (this.cellLayout instanceof XSpaceCellLayout))) {
            CellLayout layout = (CellLayout) this.cellLayout;
            DropTarget target = dragObject.getDragListener();
            // The current screen comes from the drop target when that target is a Workspace, and
            // otherwise from getCurrentCellLayout.
            CellLayout currentWorkspace = target instanceof Workspace ? ((Workspace) target).getCurrentScreen() : getCurrentCellLayout();
            if (currentWorkspace == null) {
                return;
            }
            if (layout == currentWorkspace) {
                // Only the screen that is currently shown reverts its temporary arrangement.
                animateToTargetPositions();
            }
            Launcher.LauncherState state = getDragState();
            // A missing launcher state is treated the same as any state that is not a menu state.
            if (state == null || !isMenuState(state)) {
                layout.resetDragState(currentWorkspace == layout);
            } else if (layout.isInTransition()) {
                layout.finishTransition(false);
            } else if (layout == currentWorkspace) {
                layout.refreshMenuState();
            }
        }
    }

    public final void prepareDropAlignment(int pixelX, int pixelY, int spanX, int spanY, List<View> selectedViews, int[] result) {
        int[] downTargetCell = new int[2];
        findNearestArea(pixelX, pixelY, spanX, spanY, spanX, spanY, false, downTargetCell, null);
        Rect currentDragRect = new Rect();
        RegionPointUtil.getCellRect((CellLayout) this.cellLayout, downTargetCell[0], downTargetCell[1], spanX, spanY, currentDragRect);
        Rect selectedRect = new Rect();
        // selectedRect first holds the cell union of the overlapping views. Its spans are read
        // before the next call overwrites it in pixels.
        collectOverlappingViews(downTargetCell[0], downTargetCell[1], spanX, spanY, selectedViews, selectedRect);
        int selectedSpanX = selectedRect.width();
        int selectedSpanY = selectedRect.height();
        RegionPointUtil.getCellRect((CellLayout) this.cellLayout, selectedRect.left, selectedRect.top, selectedRect.width(),
                selectedRect.height(), selectedRect);
        // The pixel offset from the selection's centre is divided by the drag span, truncating
        // toward zero. A touch at 300 with the centre at 180 and spanX 2 gives 60.
        int nudgeX = (pixelX - selectedRect.centerX()) / spanX;
        int nudgeY = (pixelY - selectedRect.centerY()) / spanY;
        // Nothing can shift along an axis the selection or the dragged item already fills.
        if (selectedSpanX == this.cellLayout.getCellCountX() || spanX == this.cellLayout.getCellCountX()) {
            nudgeX = 0;
        }
        if (selectedSpanY == this.cellLayout.getCellCountY() || spanY == this.cellLayout.getCellCountY()) {
            nudgeY = 0;
        }
        // With no nudge on either axis the result defaults to (1, 0).
        if (nudgeX == 0 && nudgeY == 0) {
            result[0] = 1;
            result[1] = 0;
            return;
        }
        computeDirectionVector(nudgeX, nudgeY, result);
    }

    public boolean spansMultipleCells;

    public final boolean pushViewsInDirection(int column, int row, final int targetX, final int targetY, int width, int height,
        final int[] direction, View dragView, final CellPresenter.ArrangeState state) {
        // A negative target cell cannot be placed, so no push or swap is attempted.
        if (targetX < 0 || targetY < 0) {
            return false;
        }

        Logger.debug(TAG, "direction:" + direction[0]);
        if (LauncherEnvironmentManager.getInstance().isAutoAlignEnabled()) {
            dragViews.clear();
            Rect rectInfo = new Rect(targetX, targetY, targetX + width, targetY + height);

            final Rect potDragPosition = new Rect();
            for (View view1 : state.positions.keySet()) {
                // We don't push ourselves
                if (view1 == dragView) {
                    continue;
                }
                Region2 mappedLayoutRect = state.positions.get(view1);
                int px = mappedLayoutRect.startX;
                int py = mappedLayoutRect.startY;
                // Region2.endX/endY are added to the start, so they act as span widths here, not
                // end coordinates. Rect.intersects needs strict overlap, so a target (2,1,4,3)
                // does not hit an item starting at column 4.
                potDragPosition.set(px, py, px + mappedLayoutRect.endX,
                    py + mappedLayoutRect.endY);
                if (Rect.intersects(rectInfo, potDragPosition)) {
                    dragViews.add(view1);
                    Logger.debug(TAG, "mInterestingViews[" + mappedLayoutRect.startX + "," + mappedLayoutRect.startY + "]");
                }
            }

            // Order the views by cell index, ascending or descending depending on the push direction
            Collections.sort(dragViews, new Comparator<View>() {
                @Override
                public int compare(View lhs, View rhs) {
                    Region2 regionLeft = state.positions.get(lhs);
                    Region2 regionRight = state.positions.get(rhs);
                    int left = regionLeft.startY * cellLayout.getCellCountX()
                        + regionLeft.startX;
                    int right = regionRight.startY * cellLayout.getCellCountX()
                        + regionRight.startX;
                    if (left < right) {
                        return direction[0] * -1;
                    } else if (left > right) {
                        return direction[0];
                    } else {
                        return 0;
                    }
                }
            });

            return pushItemsAutoAlign(direction, targetX, targetY, width, height, state, dragView);
        }
        // Collect the views overlapping the target area, then try pushing them aside or swapping.
        dragViews.clear();
        tempRect.set(targetX, targetY, targetX + width, targetY + height);
        // The dragged view's region in state is moved to the target before collecting, so any
        // later step that reads state sees the dragged item already at the drop position.
        if (dragView != null) {
            Region2 posRec = state.positions.get(dragView);
            if (posRec != null) {
                posRec.startX = targetX;
                posRec.startY = targetY;
            }
        }

        Rect rectInfo = new Rect(targetX, targetY, targetX + width, targetY + height);
        final Rect potDragPosition = new Rect();
        for (View view1 : state.positions.keySet()) {
            // We don't push ourselves
            if (view1 == dragView) {
                continue;
            }
            Region2 mappedLayoutRect = state.positions.get(view1);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view1.getLayoutParams();
            int px = mappedLayoutRect.startX;
            int py = mappedLayoutRect.startY;
            potDragPosition.set(px, py, px + mappedLayoutRect.endX,
                py + mappedLayoutRect.endY);
            if (Rect.intersects(rectInfo, potDragPosition)) {
                // A single overlapping view with visibleFlag unset aborts the whole move. No push
                // and no swap is tried.
                if (!lp.visibleFlag) {
                    return false;
                }
                dragViews.add(view1);
            }
        }
        // While a layout is pending, any overlap at all refuses the move. A drop onto a free area
        // still succeeds.
        if (hasPendingLayout && dragViews.size() != 0) {
            return false;
        }

        // dropCellY holds the number of views overlapping the target, not a row.
        dropCellY = dragViews.size();

        // Swapping below is the fallback. It runs when pushing is not allowed or when every push
        // attempt fails.
        if (isPushAllowed(targetX, targetY, direction, dragViews, state)) {
            if (DragObject.getInstance().multiDrag && direction[0] != 0 && DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null) {
                if (attemptPushForMultiDrag(targetX, targetY, state)) {
                    return true;
                }
            } else if (!(cellLayout instanceof HotseatCellLayout) && DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null) {
                if (attemptPushInDirection(targetX, targetY, dragViews, tempRect, direction, dragView, state)) {
                    return true;
                }
            } else {
                if (attemptPushInDirectionForHotseat(dragViews, tempRect, direction, dragView, state)) {
                    return true;
                }
            }
        }

        // initSwapParam receives the original column/row arguments, not targetX/targetY.
        boolean swap = isSwapAllowed(dragViews, state);
        Logger.debug(TAG, "attemptPushInDirection:swapAllowed:" + swap);
        if (swap) {
            initSwapParam(column, row);
            return attemptSwapToView(dragViews, tempRect, dragView, state);
        }

        return false;
    }

    public final boolean attemptPushInDirection(int column, int row, final ArrayList<View> interestingViews, Rect occupied, final int[] direction,
        View ignoreView, final CellPresenter.ArrangeState state) {
        Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection:");

        // The same arguments are tried again with the final flag set, which pushes in the opposite
        // direction. That second attempt only runs when the main direction fails.
        if (pushViewsAside(column, row, interestingViews, occupied, direction, ignoreView, state, false)) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection main direction success");
            return true;
        }

        // Try pushing in the contrary direction
        Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection main direction success ont the contrary");
        return pushViewsAside(column, row, interestingViews, occupied, direction, ignoreView, state, true);
    }

    public boolean findFirstEmptyCellBackward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        // Only a same-row start after the end is rejected here. A startY greater than endY simply
        // runs no loop and returns false.
        if (startY == endY && startX > endX) {
            Logger.error(TAG, "getFirstAvailableCellBackward illegal param!");
            return false;
        }

        // Despite the name, the scan runs forward in row-major order from allowLocation to
        // location, both inclusive. It skips occupied, blocked and reserved cells.
        for (int i = startY; i <= endY; i++) {
            for (int j = 0; j < this.occupied.cellCountX; j++) {
                if (i == startY && j < startX) {
                    continue;
                }
                if (i == endY && j > endX) {
                    continue;
                }
                if (!occupied.isOccupied(j, i) && !blockedCells[j][i] && !reservedCells[j][i]) {
                    outCell[0] = j;
                    outCell[1] = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All regions are moved into rectPool and the caller's stack is left empty. Popping then
     * pushing reverses their order.
     */
    public final void restorePushedRects(final Stack<Rect> pushedRegions) {
        if (pushedRegions == null) {
            return;
        }
        while (!pushedRegions.isEmpty()) {
            rectPool.push(pushedRegions.pop());
        }
    }

    /**
     * Finds the wantedItemCount-th vacant cell starting from the given position, if any exists.
     */
    public boolean findNextVacantCell(int[] startCell, int wantedItemCount, int[] nearestVacant) {
        // Counting includes startCell itself and proceeds in row-major order. Reserved cells are
        // counted as vacant here.
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];

        // When startCell is the last cell, the result is false even if that cell is vacant.
        if (lastCellX == occupied.cellCountX - 1 && lastCellY == occupied.cellCountY - 1) {
            return false;
        }

        int count = 0;
        for (int y = lastCellY; y < occupied.cellCountY; y++) {
            for (int x = 0; x < occupied.cellCountX; x++) {
                if (y == lastCellY && x < lastCellX) {
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y]) {
                    count++;
                    // A wantedItemCount of zero or less never matches, so the result is false.
                    if (count == wantedItemCount) {
                        nearestVacant[0] = x;
                        nearestVacant[1] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first empty span going backward
     */
    public boolean findFirstEmptySpanBackward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied, int spanX, int spanY) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        if (startY > endY || (startY == endY && startX > endX)) {
            Logger.error(TAG, "getFirstAvailableCellBackward illegal param!");
            return false;
        }
        Logger.debug(TAG, "getFirstAvailableCellBackward: startX=" + startX + "; startY=" + startY + "; endX" + endX + "; endY" + endY + "; spanX=" + spanX + "; spanY=" + spanY);

        // The span exactly fills the rows startY..endY (startY 1, endY 2, spanY 2 gives 2 - 1 - 2
        // + 1 == 0). Only the single row startY can therefore hold its top edge, scanning x from
        // startX to endX.
        if ((endY - startY - spanY + 1) == 0 && (startX + spanX - 1) < endX) {
            for (int x = startX; x <= endX; x++) {
                if (occupied.isRegionVacant(x, startY, spanX, spanY)) {
                    outCell[0] = x;
                    outCell[1] = startY;
                    return true;
                }
            }
            return false;
        }

        // Rows are tried top to bottom, and only rows where the whole span still fits above endY.
        // Only the first row starts at startX; later rows start at column 0.
        if ((endY - startY - spanY + 1) > 0) {
            for (int y = startY; y <= endY - spanY + 1; y++) {
                if (y == startY && (startX + spanX - 1) < endX) {
                    for (int x = startX; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = startY;
                            return true;
                        }
                    }
                } else if (y == endY && (startX + spanX - 1) < endX) {
                    for (int x = 0; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = endY;
                            return true;
                        }
                    }
                } else {
                    for (int x = 0; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = y;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void syncItemsToLayout(boolean synchronizeMap) {
        if (synchronizeMap) {
            occupied.clear();
        }

        int n = cellGrid.getChildCount();
        for (int j = 0; j < n; j++) {
            View view = cellGrid.getChildAt(j);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();

            ItemInfo2 itemInfo;
            if (view instanceof ItemIcon) {
                itemInfo = ((ItemIcon) view).getPresenter().getInfo();
            } else if (view instanceof LauncherAppWidgetHostView) {
                itemInfo = ((LauncherAppWidgetHostView) view).getPresenter().getInfo();
            } else if (view instanceof LauncherActivityViewContainer) {
                itemInfo = ((LauncherActivityViewContainer) view).getInfo();
            } else if (view instanceof OriginFolderIcon) {
                itemInfo = ((OriginFolderIcon) view).getInfo();
            } else {
                itemInfo = null;
            }
            if (itemInfo != null) {
                LauncherListener listener = itemInfo.getItemView();
                boolean isAnimating = false;
                if (listener instanceof MorphIconPresenter) {
                    isAnimating = ((MorphIconPresenter) listener).isPlayingMorphAnim();
                }
                // Items playing a morph animation are skipped, so neither their stored location
                // nor their occupancy marks are updated. With synchronizeMap false, marks are
                // added on top of the existing map.
                if (itemInfo.getLocation() != null && !isAnimating) {
                    ItemLocation pos = itemInfo.getLocation();
                    pos.setCellX(lp.getCellX());
                    pos.setCellY(lp.getCellY());
                    pos.setSpanX(lp.getSpanX());
                    pos.setSpanY(lp.getSpanY());
                    occupied.markCells(lp.getCellX(), lp.getCellY(), lp.getSpanX(), lp.getSpanY(), true);
                }
            }
        }
    }

    public void clearPushStack() {
        while (!rectPool.isEmpty()) {
            rectPool.removeAllElements();
        }
    }

    /**
     * Returns the first marked cell in row-major order. The map is indexed [x][y].
     */
    public boolean findFirstOccupiedCell(int[] outXY, boolean[][] map) {
        for (int j = 0; j < occupied.cellCountY; j++) {
            for (int i = 0; i < occupied.cellCountX; i++) {
                if (map[i][j]) {
                    outXY[0] = i;
                    outXY[1] = j;
                    return true;
                }
            }
        }
        return false;
    }

    public void registerObserver(ChangeListener observer) {
        Logger.debug(TAG, "registerObserver");
        // Monitoring starts only when no unfinished cell layout is pending and this layout is not
        // a folder layout. Adding the same observer again is ignored.
        if (!SugWidgetRefreshControl.getInstance().hasUnfinishedCellLayout() && cellLayout instanceof CellLayout && !((CellLayout) cellLayout).isFolderLayout()) {
            LayoutObserver.getInstance().startMonitoring();
        }

        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public boolean findFirstEmptyCellForward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        // Only a same-row start after the end is rejected. startY > endY falls through to an empty
        // scan.
        if (startY == endY && startX > endX) {
            Logger.error("Launcher.Drag", "getFirstAvailableCellForward illegal param!");
            return false;
        }

        // The scan runs backward from location to allowLocation, both inclusive, and returns the
        // nearest free cell before location. Unlike the forward scan, reserved cells are accepted.
        for (int i = endY; i >= startY; i--) {
            for (int j = this.occupied.cellCountX - 1; j >= 0; j--) {
                if (i == endY && j > endX) {
                    continue;
                }
                if (i == startY && j < startX) {
                    continue;
                }
                if (!occupied.isOccupied(j, i) && !blockedCells[j][i]) {
                    outCell[0] = j;
                    outCell[1] = i;
                    return true;
                }
            }
        }
        return false;
    }

    public void removeObserver(ChangeListener observer) {
        Logger.debug(TAG, "removeObserver");
        observers.remove(observer);
        // This layout is removed from the refresh control before the check below. That way it no
        // longer counts as unfinished when deciding whether to stop monitoring.
        SugWidgetRefreshControl.getInstance().removeCellLayout(cellLayout);
        if (!SugWidgetRefreshControl.getInstance().hasUnfinishedCellLayout() && cellLayout instanceof CellLayout && !((CellLayout) cellLayout).isFolderLayout()) {
            LayoutObserver.getInstance().stopMonitoring();
            SugWidgetRefreshControl.getInstance().clearSuggestionInfos();
        }

    }

    @Override
    public int getCellIndex(int cellX, int cellY) {
        int count = 0;
        // Counts free, unblocked cells strictly before (cellX, cellY) in row-major order. For the
        // last cell the method returns 0 without counting.
        if (cellX == occupied.cellCountX - 1 && cellY == occupied.cellCountY - 1) {
            return 0;
        }
        for (int i = 0; i < this.occupied.cellCountX; i++) {
            for (int j = 0; j <= cellY; j++) {
                if (j == cellY && i >= cellX) {
                    continue;
                }
                if (!this.occupied.isOccupied(i, j) && !blockedCells[i][j]) {
                    count++;
                }
            }
        }
        return count;
    }

    public final void commitTempPlacement() {
        if (occupancy == null) {
            Logger.error(TAG, "commitTempPlacement mTempOccupied is null.");
            return;
        }
        // The temporary occupancy replaces the live map first. Per-child positions are then copied
        // from the temp cell coordinates.
        occupancy.copyTo(occupied);

        int count = cellGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = cellGrid.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();

            ItemInfo2 itemInfo;
            if (child instanceof ItemIcon) {
                itemInfo = ((ItemIcon) child).getPresenter().getInfo();
            } else if (child instanceof LauncherAppWidgetHostView) {
                itemInfo = ((LauncherAppWidgetHostView) child).getPresenter().getInfo();
            } else if (child instanceof LauncherActivityViewContainer) {
                itemInfo = ((LauncherActivityViewContainer) child).getInfo();
            } else if (child instanceof OriginFolderIcon) {
                itemInfo = ((OriginFolderIcon) child).getInfo();
            } else {
                itemInfo = null;
            }

            if (itemInfo != null && itemInfo.getLocation() != null) {
                ItemLocation oldPos = itemInfo.getLocation().clone();
                boolean changed = false;

                // The change is detected against the temp position before lp is overwritten. Only
                // items whose cell or span actually differs are written to the model.
                boolean eqX = oldPos.getCellX() == lp.getTempCellX();
                boolean eqY = oldPos.getCellY() == lp.getTempCellY();
                boolean spanXEq = oldPos.getSpanX() == lp.getSpanX();
                boolean spanYEq = oldPos.getSpanY() == lp.getSpanY();
                changed = !(eqX && eqY && spanXEq && spanYEq);
                lp.setCellX(lp.getTempCellX());
                lp.setCellY(lp.getTempCellY());

                oldPos.setCellX(lp.getCellX());
                oldPos.setCellY(lp.getCellY());
                oldPos.setSpanX(lp.getSpanX());
                oldPos.setSpanY(lp.getSpanY());

                if (changed) {
                    Logger.debug(TAG, "commitTempPlacement locationInfo=" + oldPos.toString());
                    itemInfo.updateLocationInModel(context, oldPos);
                }
            }
        }
    }

    /**
     * Starting in the bottom right, finds the first marked cell and returns the start of the span
     * of the given size that ends there.
     */
    public boolean findLastFreeSpanStart(int[] foundFreeStart, boolean[][] itemMap,
        int minSpanX, int minSpanY) {
        for (int j = occupied.cellCountY - 1; j >= 0; j--) {
            for (int i = occupied.cellCountX - 1; i >= 0; i--) {
                if (itemMap[i][j]) {
                    // The result is not clamped. A marked cell at (1,0) with minSpanX 3 yields
                    // start (-1,0), so callers must range-check it.
                    foundFreeStart[0] = i - (minSpanX - 1);
                    foundFreeStart[1] = j - (minSpanY - 1);
                    return true;
                }
            }
        }
        return false;
    }

    public void setPushing(boolean pushing) {
        this.animating = pushing;
    }

    /**
     * Finds the first empty cell at or after the given position, if any exists.
     */
    public boolean findNextEmptyCell(int[] startCell, int[] nearestVacant, GridOccupancy occupied) {
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];
        // Returns the first free cell at or after startCell in row-major order. Occupied, blocked
        // and reserved cells are all skipped.
        for (int y = 0; y < this.occupied.cellCountY; y++) {
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (y == lastCellY && x < lastCellX) {
                    continue;
                }
                if (y < lastCellY) {
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y]
                    && !reservedCells[x][y]) {
                    nearestVacant[0] = x;
                    nearestVacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public final void updateAccessibility(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The page number is shown one-based in the description. A screen id of -1 means there is
        // no current screen, which never matches, so this layout hides its descendants.
        int currentItem = Launcher.getInstance().getWorkspace().getCurrentPage() + 1;
        long currentScreenId;
        Workspace workspace = launcher.getWorkspace();
        if (workspace != null && workspace.getCurrentScreen() != null) {
            currentScreenId = workspace.getCurrentScreen().getScreenId();
        } else {
            currentScreenId = -1;
        }
        // The layout's accessibility is set according to the state being left, not the state being
        // entered.
        switch (oldState) {
            case WORKSPACE:
                if (cellLayout instanceof CellLayout) {
                    ((CellLayout) cellLayout).setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                break;
            case MENU:
                if (cellLayout instanceof CellLayout) {
                    if (currentScreenId != -1 && getScreenId() == currentScreenId) {
                        ((CellLayout) cellLayout).setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        ((CellLayout) cellLayout).setContentDescription(
                            context.getString(R.string.workspace_screen_information, currentItem));
                        TalkBackManager.setClickAndLongClickDelegate((CellLayout) cellLayout, null,
                            context.getString(R.string.double_click_to_enter_page_editing), null, false);
                    } else {
                        ((CellLayout) cellLayout).setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                break;
            case MENU_ALL_APPS:
                if (cellLayout instanceof CellLayout) {
                    ((CellLayout) cellLayout).setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // Only icons and shortcut/widget containers receive the event. Any other child is logged
        // and skipped.
        int childCount = cellLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellLayout.getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).getPresenter().onLayoutEvent(event);
            } else if (child instanceof ShortcutAndWidgetContainer) {
                ((ShortcutAndWidgetContainer) child).dispatchLayoutEvent(event);
            } else {
                Logger.error(TAG, "no support view: " + child);
            }
        }
    }

    /**
     * Finds the last empty cell at or before the given position, if any exists.
     */
    public boolean findPreviousEmptyCell(int[] startCell, int[] outCell, GridOccupancy occupied) {
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];
        for (int y = this.occupied.cellCountY - 1; y >= 0; y--) {
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                // Returns the last free cell at or before startCell, scanning in reverse row-major
                // order. It uses the same exclusions as findNextEmptyCell.
                if (y <= lastCellY && (y != lastCellY || x <= lastCellX) && !occupied.isOccupied(x, y)
                    && !blockedCells[x][y] && !reservedCells[x][y]) {
                    outCell[0] = x;
                    outCell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public final void updateCellLayoutState(CellLayout cellLayout, boolean show, boolean delayed, boolean animated) {
        // A delayed, non-animated update always hides the placeholder, whatever show says.
        if (delayed) {
            if (animated) {
                cellLayout.showPlaceholder(show);
            } else {
                cellLayout.hidePlaceholder(false);
            }
        } else {
            cellLayout.showPlaceholder(show);
        }
    }

    @Override
    public void release() {
        DragController.getInstance().removeDragListener(this);
    }

    @Override
    public boolean tryResize(final int[] predXY, final int spanX, final int spanY,
        final List<View> ignoreViews, final int minimumSpanX, final int minimumSpanY,
        final int[] result, final int[] resultSpan) {
        int startX = predXY[0];
        int startY = predXY[1];
        Logger.debug(TAG, "currentMaxCellX: " + lastSpanY + ", currentMaxCellY: " + lastSpanX);

        // The scan resumes at row lastSpanX, column lastSpanY, where the previous successful call
        // stopped. Positions before predXY in row-major order are also skipped.
        for (int n = lastSpanX; n + spanY <= occupied.cellCountY; n++) {
            for (int m = 0; m + spanX <= occupied.cellCountX; m++) {
                if (n == startY && m < startX) {
                    continue;
                }
                if (n < startY) {
                    continue;
                }
                if (n == lastSpanX && m < lastSpanY) {
                    continue;
                }
                // A candidate fails if its first cell is blocked. It also fails if any covered
                // cell is blocked or belongs to an item whose region spans more than one cell.
                // Cells held by single-cell items count as usable.
                boolean empty = !blockedCells[m][n];

                for (int i = m; i < m + spanX; i++) {
                    for (int j = n; j < n + spanY; j++) {
                        boolean touchesElement = occupied.isOccupied(i, j);
                        if (touchesElement) {
                            // A fresh ArrangeState is built for every occupied cell inspected.
                            // That cost grows with the span area times the number of candidates.
                            CellPresenter.ArrangeState state = new CellPresenter.ArrangeState();
                            placeChildren(state, true, ignoreViews);
                            View v = findViewAt(i, j, state);
                            Region2 lp = state.positions.get(v);

                            if (lp != null && (lp.endX > 1 || lp.endY > 1)) {
                                spansMultipleCells = true;
                            } else {
                                spansMultipleCells = false;
                            }
                        } else {
                            spansMultipleCells = false;
                        }
                        // Cells taken by single-cell items may be reused; blocked cells and
                        // cells of multi-cell items may not
                        empty = empty && !blockedCells[i][j] && !spansMultipleCells;
                        if (!empty) {
                            break;
                        }
                    }
                    if (!empty) {
                        break;
                    }
                }
                // The accepted region is marked in blockedCells so that later calls cannot hand
                // out the same cells. Its row and column are then stored in lastSpanX and
                // lastSpanY for the next scan.
                if (empty) {
                    for (int i = m; i < m + spanX; i++) {
                        for (int j = n; j < n + spanY; j++) {
                            blockedCells[i][j] = true;
                            Logger.debug(TAG, "mTempMarkBackward_m " + i + ", n: " + j);
                        }
                    }
                    lastSpanX = n;
                    lastSpanY = m;
                    if (minimumSpanX == minimumSpanY - 1) {
                        result[0] = m + spanX - 1;
                        result[1] = n + spanY - 1;
                        resultSpan[0] = m + spanX - 1;
                        resultSpan[1] = n;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int[] findNearestArea(int targetX, int targetY, int spanX, int spanY,
                                 int minSpanX, int minSpanY, boolean ignoreOccupied, int[] result, int[] actualSize) {
        initRectPool();
        int cellCountX = this.cellLayout.getCellCountX();
        int cellCountY = this.cellLayout.getCellCountY();
        int cellWidth = this.cellLayout.getCellWidth();
        int cellHeight = this.cellLayout.getCellHeight();
        int widthGap = this.cellLayout.getWidthGap();
        int heightGap = this.cellLayout.getHeightGap();
        // The target point is taken as the centre of a minSpanX by minSpanY block, so it is
        // shifted back by half the extra span to give the centre of its top-left cell. That point
        // is what each 1x1 cell centre is measured against below. Example: cellWidth 100, widthGap
        // 20 and minSpanX 3 give a shift of (120 * 2) / 2 = 240 px.
        int targetCenterX = targetX - (((cellWidth + widthGap) * (minSpanX - 1)) / 2);
        int targetCenterY = targetY - (((cellHeight + heightGap) * (minSpanY - 1)) / 2);
        double hv = Double.MAX_VALUE;
        double minDistance = hv;
        int[] bestXY = result != null ? result : new int[2];
        Rect bestRect = new Rect(-1, -1, -1, -1);
        Stack<Rect> validRegions = new Stack<>();

        // Non-positive spans, or a minimum span smaller than the requested span, return the
        // caller's array untouched rather than -1,-1. The rect pool was already refilled above.
        if (spanX <= 0 || spanY <= 0 || minSpanX <= 0 || minSpanY <= 0 || minSpanX < spanX || minSpanY < spanY) {
            return bestXY;
        }

        // The loop bounds keep the whole spanX by spanY block inside the grid.
        for (int y = 0; y < cellCountY - (spanY - 1); y++) {
            for (int x = 0; x < cellCountX - (spanX - 1); x++) {
                int spanRight = -1;
                int spanTop = -1;
                // With ignoreOccupied true, any start cell whose block touches an occupied cell is
                // skipped. With it false, occupancy is not checked here.
                if (ignoreOccupied) {
                    boolean fail = false;
                    done:
                    for (int i = 0; i < spanX; i++) {
                        for (int j = 0; j < spanY; j++) {
                            if ((this.occupied != null) && (this.occupied.isOccupied(x + i, y + j))) {
                                fail = true;
                                break done;
                            }
                        }
                    }
                    if (fail) {
                        continue;
                    }
                    spanRight = spanX;
                    spanTop = spanY;
                    boolean[] stop = {spanX >= minSpanX, spanY >= minSpanY};
                    boolean reduceHorizontal = true;
                    // Grows the free block one column, then one row, in turn. Each axis stops when
                    // it reaches its minSpan, hits the grid edge or hits an occupied cell. An axis
                    // that already meets its minSpan starts out stopped.
                    while (stop[0] == false || stop[1] == false) {
                        if (reduceHorizontal && !stop[0]) {
                            for (int j = 0; j < spanTop; j++) {
                                // The column index x + spanRight is the one about to be added, so
                                // anything past cellCountX - 1 lies off the grid.
                                if (x + spanRight > (cellCountX - 1) ||
                                        ((this.occupied != null) && (this.occupied.isOccupied(x + spanRight, y + j)))) {
                                    stop[0] = true;
                                    break;
                                }
                            }
                            if (!stop[0]) {
                                spanRight++;
                            }
                        } else if (!stop[1]) {
                            for (int i = 0; i < spanRight; i++) {
                                if (y + spanTop > (cellCountY - 1) ||
                                        ((this.occupied != null) && (this.occupied.isOccupied(x + i, y + spanTop)))) {
                                    stop[1] = true;
                                    break;
                                }
                            }
                            if (!stop[1]) {
                                spanTop++;
                            }
                        }
                        stop[0] = stop[0] || spanRight >= minSpanX;
                        stop[1] = stop[1] || spanTop >= minSpanY;
                        reduceHorizontal = !reduceHorizontal;
                    }
                }
                RegionPointUtil.getCellCenterPoint((CellLayout) this.cellLayout, x, y, 1, 1, cellXY);
                // Every candidate takes one Rect from the pool. Once the pool is empty, this row
                // is abandoned and later rows find it empty too, so the scan ends early.
                if (!this.rectPool.empty()) {
                    Rect boundRect = this.rectPool.pop();
                    boundRect.set(x, y, x + spanRight, y + spanTop);
                    boolean boundInFlag = false;
                    for (Rect r : validRegions) {
                        if (r.contains(boundRect)) {
                            boundInFlag = true;
                            break;
                        }
                    }
                    validRegions.push(boundRect);
                    double bestDistance = Math.hypot(cellXY[0] - targetCenterX, cellXY[1] - targetCenterY);
                    // A candidate that lies inside an earlier candidate cannot win on distance
                    // alone. A candidate that contains the current best replaces it whatever its
                    // distance.
                    if ((bestDistance < minDistance && !boundInFlag) || boundRect.contains(bestRect)) {
                        minDistance = bestDistance;
                        bestXY[0] = x;
                        bestXY[1] = y;
                        if (actualSize != null) {
                            actualSize[0] = spanRight;
                            actualSize[1] = spanTop;
                        }
                        bestRect.set(boundRect);
                    }
                } else {
                    break;
                }
            }
        }
        // If minDistance never moved from its start value, no candidate was taken, and the result
        // is reported as -1,-1.
        if (minDistance == hv) {
            bestXY[0] = -1;
            bestXY[1] = -1;
        }
        // Every Rect pushed onto validRegions goes back to the pool here. A return path that
        // skipped this would slowly drain the pool.
        restorePushedRects(validRegions);
        return bestXY;
    }

    public boolean isTipsAnimating() {
        return hasHighlight;
    }

    /**
     * Marks the tips frame as finished in global settings and in the environment state, then gives
     * every tips icon its drawable from IconManager. Only children below childCount are visited.
     */
    public final void restoreTipsIcons(int childCount) {
        Settings.Global.putInt(LauncherApplication.getInstance().getContentResolver(),
                "old_project_update_rom12_tips_frame", 1);
        LauncherEnvironmentManager.getInstance().setTipsFrameState(1);
        for (int i = 0; i < childCount; i++) {
            View itemIcon = this.cellGrid.getChildAt(i);
            if (itemIcon instanceof ItemIcon) {
                ItemIcon itemIcon2 = (ItemIcon) itemIcon;
                if (itemIcon2.getComponentName() != null && itemIcon2.getPresenter() != null && "com.vivo.Tips".equals(itemIcon2.getComponentName().getPackageName())) {
                    itemIcon2.setIcon(IconManager.getInstance().getDrawable(itemIcon2.getPresenter().getInfo()), null);
                }
            }
        }
    }

    @Override
    public void setIsCurrentPaged(boolean isCurrent) {
        // Children are told about the page change only when the flag actually changes.
        if (this.animateOnLayout != isCurrent) {
            this.animateOnLayout = isCurrent;
            int childCount = this.cellGrid.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.cellGrid.getChildAt(i);
                if (child instanceof ItemIcon) {
                    ((ItemIcon) child).setInCurrentPage(this.animateOnLayout);
                } else if (child instanceof LauncherAppWidgetHostView) {
                    ((LauncherAppWidgetHostView) child).setInCurrentPage(this.animateOnLayout);
                }
            }
        }
    }

    @Override
    public void setItemPlacementDirty(boolean dirty) {
        this.itemPlacementDirty = dirty;
    }

    public final CellLayout getCurrentScreenLayout() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            return Launcher.getInstance().getWorkspace().getCurrentScreen();
        }
        return null;
    }

    public void stopTipsAnimation() {
        if (animationDrawable != null) {
            animationDrawable.selectDrawable(86);
            animationDrawable.stop();
        }
        hasHighlight = false;
        if (dragIcon != null) {
            dragIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public GridOccupancy getDropState() {
        return this.occupied;
    }

    /**
     * The x match is checked before the y match, so 2 wins when both match. With no drag info the
     * result is 0.
     */
    public final int getCellDirection(int cellX, int cellY) {
        DragObject dragObject = DragObject.getInstance();
        com.evmerel.launcher2.data.info.ItemInfo2 info2 = dragObject.getDragInfo();
        if (info2 != null) {
            if (cellX == info2.getAttributeType()) {
                return 2;
            }
            if (cellY == info2.getPriority()) {
                return 1;
            }
        }
        return 0;
    }

    @SuppressLint("PerformanceDetector")
    public void startTipsAnimation() {
        // Every early exit below calls restoreTipsIcons, so a failed setup always leaves the tips
        // icons showing their normal drawable.
        int childCount = this.cellGrid.getChildCount();
        List<LauncherActivityInfo> activityList = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList("com.vivo.Tips", UserHandleCompat.getMyUser());
        if (activityList != null && !activityList.isEmpty()) {
            for (LauncherActivityInfo launcherActivityInfo : activityList) {
                if (launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || !"com.vivo.Tips".equals(launcherActivityInfo.getComponentName().getPackageName())) {
                    Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.info or ComponentName is null.");
                    restoreTipsIcons(childCount);
                    return;
                }
                IconManager.getInstance().updateIconDrawable(launcherActivityInfo);
            }
            int i;
            try {
                String str = (String) AppIconAnimParser.getInstance().getFrameNumMap().get("com.vivo.Tips");
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.whiteBackground is null. s: " + str);
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.errorWithThrowable("Launcher.CellLayoutPresenter", "tipsFrameAnim:", e);
                restoreTipsIcons(childCount);
                return;
            }
            Bitmap loadWhiteBackground = TipsFrameAnim.loadWhiteBackground();
            if (loadWhiteBackground == null) {
                restoreTipsIcons(childCount);
                return;
            } else if (TipsFrameAnim.loadBeforeUpdateIcon() == null) {
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.whiteBackground is null.");
                restoreTipsIcons(childCount);
                return;
            } else {
                String str2 = ThemeUtils.getAnimIconPath() + "com.vivo.Tips";
                // The theme's animation folder is used when present; otherwise the fixed system
                // folder is used. Frame 0 is decoded first as a probe and also sets the overlay
                // size.
                if (!new File(str2).exists()) {
                    str2 = "/oem/etc/theme/icons/anim/com.vivo.Tips";
                }
                Bitmap decodeFileScaled = BitmapUtils.decodeFileScaled(str2 + "/0.png", "CellPreTipsAnim");
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.tipsBitmapPath: " + str2 + ", tipsBitmap: " + decodeFileScaled);
                if (decodeFileScaled == null) {
                    Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.tipsBitmap is null.");
                    restoreTipsIcons(childCount);
                    return;
                }
                this.dragIcon = new ImageView(LauncherApplication.getInstance());
                float[] exploreFolderIconScale = TipsFrameAnim.getExploreFolderIconScale();
                if (exploreFolderIconScale == null) {
                    restoreTipsIcons(childCount);
                    return;
                }
                int[] iArr = new int[2];
                Resources resources = Launcher.getInstance().getResources();
                Bitmap beforeUpdateIcon = TipsFrameAnim.loadBeforeUpdateIcon();
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.oldTipsBitmap: " + beforeUpdateIcon);
                // This is final so the delayed runnable can animate from the same old drawable.
                final Drawable oldTipsDrawable = new CopyableBitmapDrawable(Launcher.getInstance().getResources(), beforeUpdateIcon);
                for (int i2 = 0; i2 < childCount; i2++) {
                    View childAt = this.cellGrid.getChildAt(i2);
                    if (childAt instanceof ItemIcon) {
                        ItemIcon itemIcon = (ItemIcon) childAt;
                        if (itemIcon.getComponentName() != null && "com.vivo.Tips".equals(itemIcon.getComponentName().getPackageName())) {
                            this.hasHighlight = true;
                            itemIcon.setIconBitmap(loadWhiteBackground, null);
                            itemIcon.getLocationInWindow(iArr);
                            int i3 = iArr[0];
                            int i4 = iArr[1];
                            int x0 = LauncherEnvironmentManager.getInstance().getIconSize() / 2;
                            int intrinsicHeight2 = oldTipsDrawable.getIntrinsicHeight() / 2;
                            // The overlay is frame 0 scaled per axis and centred on the icon.
                            // Example: icon x 100 and icon size 144 give a centre of 172; a 200 px
                            // frame at scale 0.5 is 100 wide, so its left edge is 122.
                            int width = (int) (((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0]);
                            int height = (int) (((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1]);
                            // Frame is centered on the icon's horizontal center and its drawable's vertical center
                            float f = (float) (i3 + x0);
                            int width2 = (int) (f - ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0] / 2.0f);
                            float f2 = (float) (i4 + intrinsicHeight2);
                            int height2 = (int) (f2 - ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1] / 2.0f);
                            int width3 = (int) (f - ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0] / 2.0f + ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0]);
                            int height3 = (int) (f2 - ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1] / 2.0f + ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1]);
                            // There is only one dragIcon. With several matching icons it is
                            // repositioned for each one, so only the last placement stays.
                            VivoAnimationUtils.getInstance().animViews.add(this.dragIcon);
                            this.dragIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(width, height);
                            marginLayoutParams.setMargins(width2, height2, width3, height3);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
                            // Kept in the field too, so that stopTipsAnimation stops it.
                            AnimationDrawable animationDrawable2 = this.animationDrawable = new AnimationDrawable();
                            this.dragIcon.setBackground(null);
                            float translationX = itemIcon.getTranslationX();
                            this.dragIcon.setTranslationX(translationX);
                            // Frames that fail to decode are skipped, so the drawable can hold
                            // fewer than i frames.
                            for (int i5 = 0; i5 < i; i5++) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("/");
                                sb2.append(String.valueOf(i5));
                                sb2.append(".png");
                                Bitmap decodeFileScaled2 = BitmapUtils.decodeFileScaled(str2 + sb2, "CellPreTipsAnim_2");
                                if (decodeFileScaled2 != null) {
                                    // AnimationDrawable takes the frame duration in milliseconds,
                                    // so each frame shows for 33 ms.
                                    animationDrawable2.addFrame(new CopyableBitmapDrawable(resources, decodeFileScaled2), 33);
                                }
                            }
                            animationDrawable2.setOneShot(true);
                            this.dragIcon.setImageDrawable(animationDrawable2);
                            animationDrawable2.start();
                            this.dragIcon.setAlpha(1.0f);
                            this.dragIcon.setVisibility(View.VISIBLE);
                            if (!(Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null)) {
                                // The view is detached first so that addView never receives a view
                                // that is already a child of the drag layer.
                                if (Launcher.getInstance().getDragLayer().indexOfChild(this.dragIcon) >= 0) {
                                    Launcher.getInstance().getDragLayer().removeView(this.dragIcon);
                                }
                                Launcher.getInstance().getDragLayer().addView(this.dragIcon, layoutParams);
                            }
                        }
                    }
                }
                final int i7 = childCount;
                // The restore runs after i frames of 33 ms each, for example 30 frames wait 990
                // ms. The delay counts configured frames, not the frames actually added.
                int i8 = i * 33;
                if (Launcher.getInstance() != null) {
                    // Once all frames have played, restore the real icon with a change animation
                    Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CellPresenter.setPreviewShown(CellPresenter.this, false);
                            for (int i = 0; i < i7; i++) {
                                View childAt = cellGrid.getChildAt(i);
                                if (childAt instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) childAt;
                                    // Only the first matching icon within the captured child count
                                    // is restored, because the loop returns after it.
                                    if (itemIcon.getComponentName() != null && itemIcon.getPresenter() != null && "com.vivo.Tips".equals(itemIcon.getComponentName().getPackageName())) {
                                        itemIcon.setIcon(LauncherApplication.getInstance().getDrawable(2131231960), null);
                                        Drawable drawable = IconManager.getInstance().getDrawable(itemIcon.getPresenter().getInfo());
                                        VivoAnimationUtils.getInstance().hideViewsAndApplyTips(cellGrid, oldTipsDrawable, drawable, VivoAnimationUtils.getInstance().animViews);
                                        return;
                                    }
                                }
                            }
                        }
                    }, (long) i8);
                }
            }
        } else {
            Logger.debug("Launcher.CellLayoutPresenter", "activityInfos is null");
            restoreTipsIcons(childCount);
        }
    }

    /**
     * Returns three sets keyed by LayoutObserver types. Folders add their preview click-icon infos
     * to the app set and themselves to the folder set. Suggest or copilot widgets go into both the
     * app set and the widget set. Component groups add their children to the app set.
     */
    public HashMap<String, HashSet> getItemInfosInCellLayout() {
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        HashMap<String, HashSet> hashMap = new HashMap<>();
        for (int i = 0; i < this.cellGrid.getChildCount(); i++) {
            View childAt = this.cellGrid.getChildAt(i);
            if (childAt instanceof AppIcon) {
                hashSet.add(((AppIcon) childAt).getInfo());
            } else if (childAt instanceof ShortcutIcon) {
                hashSet.add(((ShortcutIcon) childAt).getInfo());
            } else if (childAt instanceof LauncherAppWidgetHostView) {
                com.evmerel.launcher2.data.info.LauncherAppWidgetInfo info = ((LauncherAppWidgetHostView) childAt).getInfo();
                hashSet.add(info);
                if (OblaLinUtils.isSuggestOrCopilot(info)) {
                    hashSet3.add(info);
                }
            } else if (childAt instanceof OriginFolderIcon) {
                OriginFolderIcon originFolderIcon = (OriginFolderIcon) childAt;
                com.evmerel.launcher2.data.info.ItemInfo2 info2 = originFolderIcon.getInfo();
                hashSet.addAll(originFolderIcon.getPreViewOriginFolderClickIconInfos());
                if (info2 instanceof com.evmerel.launcher2.data.info.FolderInfo) {
                    hashSet2.add((com.evmerel.launcher2.data.info.FolderInfo) info2);
                }
            } else if (childAt instanceof ComponentIcon) {
                com.evmerel.launcher2.data.info.ItemInfo2 info3 = ((ComponentIcon) childAt).getInfo();
                if (info3 instanceof com.evmerel.launcher2.data.info.ComponentGroupInfo) {
                    hashSet.addAll(((com.evmerel.launcher2.data.info.ComponentGroupInfo) info3).getChildren());
                }
            }
        }
        hashMap.put(LayoutObserver.TYPE_FOLDER, hashSet2);
        hashMap.put(LayoutObserver.TYPE_SUG_WIDGET, hashSet3);
        hashMap.put(LayoutObserver.TYPE_APP, hashSet);
        Logger.debug("Launcher.CellLayoutPresenter", "getItemInfoInCellLayout app size= " + hashSet.size() + "; folder size = " + hashSet2.size() + "; subWidget size= " + hashSet3.size());
        return hashMap;
    }

    /**
     * Only one cell is marked at the target and one cleared at the old start, so this fits 1x1
     * regions. The region's start is updated after the grid.
     */
    public final void moveCellInfo(GridOccupancy occupied, int[] toXY, Region2 from) {
        occupied.markCell(toXY[0], toXY[1], true);
        occupied.markCell(from.startX, from.startY, false);
        from.startX = toXY[0];
        from.startY = toXY[1];
    }

    public final boolean attemptPushInDirectionForHotseat(ArrayList<View> intersectingViews, Rect occupied, int[] direction, View dragView, ArrangeState solution) {
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat:");
        if (pushViewsAsideSimple(intersectingViews, occupied, direction, dragView, solution)) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat main direction success");
            return true;
        }
        // The direction array is reversed in place and stays reversed after the second attempt,
        // whether it succeeds or not.
        direction[0] = direction[0] * -1;
        direction[1] = direction[1] * -1;
        if (pushViewsAsideSimple(intersectingViews, occupied, direction, dragView, solution)) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat alternative direction success");
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellFree(int cellXY, int[] blockGrid) {
        // The cellXY argument is not used; only blockGrid and blockedCells decide the result.
        return findFirstOccupiedCell(blockGrid, this.blockedCells);
    }

    /**
     * The result list is reused when given and cleared first. When virtualResult is given,
     * multi-cell children are marked in it and left out of the list.
     */
    public ArrayList<View> getSortedChildren(ArrayList<View> result, final boolean isLandscape, GridOccupancy virtualResult) {
        int childCount = this.cellGrid.getChildCount();
        if (result == null) {
            result = new ArrayList<>(childCount);
        } else {
            result.clear();
        }
        for (int i = 0; i < childCount; i++) {
            View child = this.cellGrid.getChildAt(i);
            boolean addToList = true;
            if (virtualResult != null) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                // Multi-cell items are only marked as occupied, not listed
                if (lp.cellHSpan > 1 || lp.cellVSpan > 1) {
                    virtualResult.markCells(lp.getCellX(), lp.getCellY(), lp.cellHSpan, lp.cellVSpan, true);
                    addToList = false;
                }
            }
            if (addToList) {
                result.add(child);
            }
        }
        final int countX = this.cellLayout.getCellCountX();
        final int countY = this.cellLayout.getCellCountY();
        Collections.sort(result, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                CellLayout.LayoutParams alp = (CellLayout.LayoutParams) a.getLayoutParams();
                CellLayout.LayoutParams blp = (CellLayout.LayoutParams) b.getLayoutParams();
                // Children are sorted by x + y * stride. Landscape uses the tmp cells and countX
                // as the stride; portrait uses the real cells and countY. Example: stride 4 and
                // cell (1,2) give a key of 9.
                int reverseA = (isLandscape ? alp.getTmpCellX() : alp.getCellX())
                        + ((isLandscape ? alp.getTmpCellY() : alp.getCellY()) * (isLandscape ? countX : countY));
                int reverseB = (isLandscape ? blp.getTmpCellX() : blp.getCellX())
                        + ((isLandscape ? blp.getTmpCellY() : blp.getCellY()) * (isLandscape ? countX : countY));
                return reverseA - reverseB;
            }
        });
        return result;
    }

    public void onDragEnter(DragObject dragObject) {
        if (occupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "onDragEnter occupied is null, return.");
            return;
        }
        Logger.debug("Launcher.Drag", "onDragEnter...screenId:" + getScreenId() + ", rank:" + getScreenRank());
        Logger.debug("Launcher.Drag", "onDragEnter...availableCellsCount:" + occupied.countVacantCells() + ", dragItemCount:" + dragObject.getDragItemCount());
        if (cellLayout instanceof HotseatCellLayout) {
            ((HotseatCellLayout) cellLayout).handleDragEnter(dragObject);
        }
    }

    @Override
    public boolean findViewsInArea(int pixelX, int pixelY, int minSpanX, int minSpanY, List<View> cells, int[] cellXY) {
        // Occupied cells are not skipped in this search, so the spot found may overlap existing
        // views.
        int[] targetPos = findNearestArea(pixelX, pixelY, minSpanX, minSpanY, minSpanX, minSpanY, false, cellXY, null);
        collectOverlappingViews(targetPos[0], targetPos[1], minSpanX, minSpanY, cells, null);
        // The return value comes from this.dragViews, not from the cells list passed in.
        return !this.dragViews.isEmpty();
    }

    public final void moveViewToNearestSpot(View child, int[] newCellXY, GridOccupancy occupied, ArrangeState solution, boolean alreadyReplan) {
        if (solution == null) {
            return;
        }
        Region2 region2 = solution.positions.get(child);
        if (region2 == null) {
            return;
        }
        int originalX = newCellXY[0];
        int originalY = newCellXY[1];
        int gridWidth = this.cellLayout.getCellCountX();
        int gridHeight = this.cellLayout.getCellCountY();
        boolean cellPlaced = true;
        int startY = originalY;
        // Cells are scanned row by row from newCellXY. On the start row, columns before originalX
        // are skipped unless alreadyReplan is set.
        for (int i = startY; i < gridHeight; i++) {
            for (int j = 0; j < gridWidth; j++) {
                if ((i != startY || j >= originalX || alreadyReplan) && !occupied.isOccupied(j, i)) {
                    // newCellXY is overwritten with each vacant cell visited until one is rejected
                    // for lack of room. After that it keeps that cell, which can differ from where
                    // the region lands.
                    if (cellPlaced) {
                        newCellXY[0] = j;
                        newCellXY[1] = i;
                    }
                    // Region2 endX and endY are used as span sizes here, not end coordinates. A
                    // 1x1 item takes the first vacant cell, even when replanning.
                    if (region2.endX == 1 && region2.endY == 1) {
                        if (region2.startX != j || region2.startY != i) {
                            this.isAnimating = true;
                        }
                        region2.startX = j;
                        region2.startY = i;
                        occupied.markCells(j, i, 1, 1, true);
                        return;
                    } else if (j + region2.endX <= gridWidth && i + region2.endY <= gridHeight && occupied.isRegionVacant(j, i, region2.endX, region2.endY)) {
                        if (!alreadyReplan) {
                            if (region2.startX != j || region2.startY != i) {
                                this.isAnimating = true;
                            }
                            region2.startX = j;
                            region2.startY = i;
                            occupied.markCells(j, i, region2.endX, region2.endY, true);
                            return;
                        } else if (region2.startX == j && region2.startY == i) {
                            region2.startX = j;
                            region2.startY = i;
                            occupied.markCells(j, i, region2.endX, region2.endY, true);
                            return;
                        }
                        // When replanning, only the view's current cell is accepted
                        continue;
                    }
                    cellPlaced = false;
                }
            }
        }
        Logger.error("Launcher.CellLayoutPresenter", "Didn't find position for view : cellXY=(" + region2.startX + ", " + region2.startY + "), spanXY=(" + region2.endX + ", " + region2.endY + "), " + child);
        // No spot was found, so the region keeps its old start and isAnimating is cleared.
        this.isAnimating = false;
    }

    public ShortcutAndWidgetContainer getContainer() {
        return cellGrid;
    }

    public void onDragExit(DragObject object) {
        Logger.debug(TAG, "onDragExit...");
        cellBuffer[1] = -1;
        cellBuffer[0] = -1;

        dropVisualizers[activeAnimatorCount].animateBackward();
        activeAnimatorCount = (activeAnimatorCount + 1) % dropVisualizers.length;

        if (cellLayout instanceof HotseatCellLayout) {
            ((HotseatCellLayout) cellLayout).handleDragExit(object);
            commitTempPlacement();
        } else {
            animateToTargetPositions();
        }

        ((CellLayout) cellLayout).setIsDragOverlapping(false);
    }

    /**
     * Shifts the given views by the offset between the drag info's cell and the new region
     * of the dragged view and checks that they fit there.
     * @param operationList views to shift; views of the solution overlapping them are added
     * @param initialRect new region of the dragged view
     * @param block the dragged view, never added to the list
     * @param solution arrangement that holds the positions
     * @return whether the shifted views fit
     */
    public final boolean attemptSwapToView(ArrayList<View> operationList, Rect initialRect, View block,
                             ArrangeState solution) {
        Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView:");

        if (operationList.size() == 0) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: views.size is 0");
            return true;
        }

        occupied.copyTo(occupancy);

        Rect boundingRect = new Rect();
        solution.getBoundingRectForViews(operationList, boundingRect);

        // Grow the group until no further view of the solution overlaps its bounds.
        boolean flag = true;
        Rect currentRect = new Rect();
        while (flag) {
            flag = false;
            for (View tempView : solution.views) {
                // Ensure that we don't try to add ourselves or a previously-added view
                if (operationList.contains(tempView) || tempView == block) {
                    continue;
                }

                Region2 area = solution.positions.get(tempView);
                if (area == null) {
                    continue;
                }

                currentRect.set(area.startX, area.startY, area.startX + area.endX, area.startY +
                        area.endY);

                if (boundingRect.contains(currentRect) || Rect.intersects(boundingRect,
                        currentRect)) {
                    operationList.add(tempView);
                    Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: " +
                            "boundingRect addView:" + (tempView instanceof ItemIcon
                            ? ((ItemIcon) tempView).getTitle() : getViewLabel(tempView)));
                    // adjust the flag after each change.
                    flag = true;
                    boundingRect.union(currentRect);
                }
            }
        }

        for (View tempView : operationList) {
            Region2 area = solution.positions.get(tempView);
            if (area != null) {
                occupancy.markCells(area.startX, area.startY, area.endX, area.endY, false);
            }
        }

        occupancy.markCells(initialRect.left, initialRect.top, initialRect.width(), initialRect.height(),
                true);

        int[] dragCell = new int[2];
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: DragObject or " +
                    "DragInfo is null");
            return false;
        }
        dragCell[0] = DragObject.getInstance().getDragInfo().getTempCellX();
        dragCell[1] = DragObject.getInstance().getDragInfo().getTempCellY();
        boolean swapPossible = false;
        if (dragCell[0] >= 0 && dragCell[1] >= 0) {
            int differenceX = dragCell[0] - initialRect.left;
            int differenceY = dragCell[1] - initialRect.top;

            boolean originalCellOccupied = false;
            for (View dragView : operationList) {
                Region2 area = solution.positions.get(dragView);
                if (area == null) {
                    continue;
                }

                area.startX += differenceX;
                area.startY += differenceY;

                if (!occupancy.isRegionVacant(area.startX, area.startY, area.endX, area.endY)) {
                    Logger.debug(TAG, "attemptSwapToView: originalCellOccupied, break");
                    originalCellOccupied = true;
                    break;
                }
            }
            swapPossible = !originalCellOccupied;
        }

        for (View dragView : operationList) {
            Region2 area = solution.positions.get(dragView);

            if (area == null) {
                continue;
            }

            // check for overlap using the rearranged Rect
            boolean vacant = occupancy.isRegionVacant(area.startX, area.startY, area.endX, area.endY);
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView:" +
                    " region cellandspan is vacant:" + vacant + ":" + area.toString());
            if (!vacant) {
                return false;
            }
            occupancy.markCells(area.startX, area.startY, area.endX, area.endY, true);
        }

        return swapPossible;
    }

    /**
     * Compares two cells by their index in row-major order.
     *
     * @return 1, 0 or -1 when the first cell comes after, at or before the second
     */
    public final int compareCells(int startX, int startY, int endX, int endY) {
        int startIndex = startY * cellLayout.getCellCountX() + startX;
        int endIndex = endY * cellLayout.getCellCountX() + endX;

        if (startIndex > endIndex) {
            return 1;
        } else if (startIndex == endIndex) {
            return 0;
        } else {
            return -1;
        }
    }

    public final void collectOverlappingViews(int left, int top, int width, int height,
                            List<View> refresh, Rect rect) {
        if (rect != null) {
            rect.set(left, top, left + width, top + height);
        }

        dragViews.clear();

        Rect rectViews = new Rect(left, top, left + width, top + height);
        Rect tempRect = new Rect();
        ShortcutAndWidgetContainer parent = cellGrid;

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (refresh != null && refresh.contains(child)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child
                    .getLayoutParams();

            tempRect.set(lp.getCellX(), lp.getCellY(), lp.getCellX()
                    + lp.getCellHSpan(), lp.getCellY() + lp.getCellVSpan());

            if (Rect.intersects(rectViews, tempRect)) {
                dragViews.add(child);

                if (rect != null) {
                    rect.union(tempRect);
                }
            }
        }
    }


    @Override
    public void clearAll() {
        syncItemsToLayout(true);

        if (Launcher.getInstance() != null && isMenuState(Launcher.getInstance().getState())) {
            ((CellLayout) cellLayout).forcePlaceholderUpdate();
        }
    }

    public void onPresenterDetached() {
    }

    public final String getViewLabel(View view) {
        String label;
        if (view instanceof AppWidgetHostView) {
            AppWidgetHostView hostView = (AppWidgetHostView) view;
            AppWidgetProviderInfo providerInfo = hostView.getAppWidgetInfo();
            label = providerInfo != null ? providerInfo.label : "id:" + hostView.getAppWidgetId();
        } else {
            label = "nu-ll";
        }
        return label;
    }

    /**
     * Tracks the edges of a group of views within an arrangement.
     * Directions are bit flags 1, 2, 4 and 8; 15 marks all edges as pending.
     */
    public class EdgeTracker {
        // 注意数组的角标是坐标，值是单元格位置，如果为-1，表示不存在于此类别的边缘
        public int[] rightEdges;
        public int[] leftEdges;
        public int[] bottomEdges;
        public int[] topEdges;
        public boolean edgesValid;
        public int pendingEdges;
        public ArrayList<View> views;
        public ArrangeState solution;
        public Rect boundingRect = new Rect();
        public CellOrderComparator sorter = new CellOrderComparator();

        /**
         * @param views    views to track; shifting changes their positions in the solution
         * @param solution arrangement that holds the positions
         */
        public EdgeTracker(ArrayList<View> views, ArrangeState solution) {
            this.views = (ArrayList<View>) views.clone();
            this.solution = solution;

            rightEdges = new int[cellLayout.getCellCountY()];
            leftEdges = new int[cellLayout.getCellCountY()];
            bottomEdges = new int[cellLayout.getCellCountX()];
            topEdges = new int[cellLayout.getCellCountX()];

            resetEdges();
        }

        public void addView2(View view) {
            views.add(view);
            resetEdges();
        }

        public void computeEdges(int param) {
            int count = views.size();
            for (int i = 0; i < count; i++) {
                View child = views.get(i);
                Region2 cs = solution.positions.get(child);
                if (cs == null) {
                    Logger.error(TAG, "computeEdge, cs is null");
                    return;
                }
                if (param == 1) {
                    int otherCoordinate = cs.startX;
                    for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                        if (ci >= rightEdges.length) {
                            break;
                        }

                        if (otherCoordinate < rightEdges[ci] || rightEdges[ci] < 0) {
                            rightEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 2) {
                    int otherCoordinate = cs.startY;
                    for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                        if (ci >= bottomEdges.length) {
                            break;
                        }

                        if (otherCoordinate < bottomEdges[ci] || bottomEdges[ci] < 0) {
                            bottomEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 4) {
                    int otherCoordinate = (cs.startX + cs.endX);
                    for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                        if (ci >= leftEdges.length) {
                            break;
                        }

                        if (otherCoordinate > leftEdges[ci]) {
                            leftEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 8) {
                    int otherCoordinate = cs.startY + cs.endY;
                    for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                        if (ci >= topEdges.length) {
                            break;
                        }

                        if (otherCoordinate > topEdges[ci]) {
                            topEdges[ci] = otherCoordinate;
                        }
                    }
                }
            }
        }

        public Rect getBoundingRect() {
            if (edgesValid) {
                solution.getBoundingRectForViews(views, boundingRect);
            }

            return boundingRect;
        }

        public boolean isViewInBoundingRect(View op, View block,
                                                   int param) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInBoundingRect: ");
            Region2 currentPosCAS = solution.positions.get(op);
            Region2 dragPosCAS = solution.positions.get(block);
            if (currentPosCAS == null || dragPosCAS == null) {
                return false;
            }

            Rect P = new Rect();
            Rect S = new Rect();

            P.left = currentPosCAS.startX;
            P.right = currentPosCAS.startX + currentPosCAS.endX;
            P.top = currentPosCAS.startY;
            P.bottom = currentPosCAS.startY + currentPosCAS.endY;

            S.left = boundingRect.left;
            S.right = boundingRect.right;
            S.top = boundingRect.top;
            S.bottom = boundingRect.bottom;

            if (param == 1 || param == 4) {
                S.top = dragPosCAS.startY;
                S.bottom = dragPosCAS.startY + dragPosCAS.endY;
            } else {
                S.left = dragPosCAS.startX;
                S.right = dragPosCAS.startX + dragPosCAS.endX;
            }

            if (S.contains(P) || Rect.intersects(P, S)) {
                return true;
            }

            return false;
        }

        public boolean isViewInPushPath(View op, View block,
                                               int param) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: ");
            Region2 cs = solution.positions.get(op);
            Region2 currentPosCAS = solution.positions.get(block);

            if (cs == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: cs is null");
                return false;
            }

            if (currentPosCAS == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: currentPosCAS is null");
                return false;
            }

            if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewTouchingEdge: DragObject or " +
                        "DragInfo is null");
                return false;
            }

            ItemInfo2 dragInfo = DragObject.getInstance().getDragInfo();
            Rect P = new Rect();
            Rect T = new Rect();

            P.left = cs.startX;
            P.right = cs.startX + cs.endX;
            P.top = cs.startY;
            P.bottom = cs.startY + cs.endY;

            switch (param) {
                case 1:
                    T.left = dragInfo.getAttributeType();
                    T.right = currentPosCAS.startX + currentPosCAS.endX;
                    T.top = currentPosCAS.startY;
                    T.bottom = currentPosCAS.startY + dragInfo.getSpanY();
                    for (int i = T.top; i < T.bottom; i++) {
                        if (rightEdges[i] >= 0) {
                            T.left = Math.min(T.left, rightEdges[i]);
                        }
                    }
                    break;
                case 4:
                    T.left = currentPosCAS.startX;
                    T.right = dragInfo.getAttributeType() + dragInfo.getSpanX();
                    T.top = currentPosCAS.startY;
                    T.bottom = currentPosCAS.startY + dragInfo.getSpanY();
                    for (int i = T.top; i < T.bottom; i++) {
                        if (leftEdges[i] < cellLayout.getCellCountX()) {
                            T.right = Math.max(T.right, leftEdges[i]);
                        }
                    }
                    break;
                case 2:
                    T.left = currentPosCAS.startX;
                    T.right = currentPosCAS.startX + dragInfo.getSpanX();
                    T.top = dragInfo.getPriority();
                    T.bottom = currentPosCAS.startY + currentPosCAS.endY;

                    for (int i = T.left; i < T.right; i++) {
                        if (bottomEdges[i] >= 0) {
                            T.top = Math.min(T.top, bottomEdges[i]);
                        }
                    }
                    break;
                case 8:
                    T.left = currentPosCAS.startX;
                    T.right = currentPosCAS.startX + dragInfo.getSpanX();
                    T.top = currentPosCAS.startY;
                    T.bottom = dragInfo.getPriority() + dragInfo.getSpanY();

                    for (int i = T.left; i < T.right; i++) {
                        if (topEdges[i] < cellLayout.getCellCountY()) {
                            T.bottom = Math.max(T.bottom, topEdges[i]);
                        }
                    }

                    break;
            }

            if (T.contains(P) || Rect.intersects(P, T)) {
                return true;
            }

            return false;
        }

        public boolean isViewTouchingEdge(View view, int param) {
            Region2 cs = solution.positions.get(view);

            if ((pendingEdges & param) == param) {
                computeEdges(param);
                pendingEdges &= ~param;
            }

            if (cs == null) {
                Logger.error(TAG, "isViewTouchingEdge, cs is null");
                return false;
            }

            if (param == 1) {
                for (int i = cs.startY; i < (cs.startY + cs.endY); i++) {
                    if (rightEdges[i] == (cs.startX + cs.endX)) {
                        return true;
                    }
                }
            } else if (param == 2) {
                for (int i = cs.startX; i < (cs.startX + cs.endX); i++) {
                    if (bottomEdges[i] == (cs.startY + cs.endY)) {
                        return true;
                    }
                }
            } else if (param == 4) {
                for (int i = cs.startY; i < (cs.startY + cs.endY); i++) {
                    if (leftEdges[i] == cs.startX) {
                        return true;
                    }
                }
            } else if (param == 8) {
                for (int i = cs.startX; i < (cs.startX + cs.endX); i++) {
                    if (topEdges[i] == cs.startY) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isViewTouchingEdgeOrPath(View view,
                                                       View dragView, int param) {
            Region2 cs = solution.positions.get(view);

            if ((pendingEdges & param) == param) {
                computeEdges(param);
                pendingEdges &= ~param;
            }

            if (cs == null) {
                Logger.error(TAG, "isViewTouchingEdge: cs is null");
                return false;
            }

            if (param == 1) {
                for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                    if (ci >= rightEdges.length) {
                        break;
                    }

                    if (rightEdges[ci] == (cs.startX + cs.endX)) {
                        return true;
                    }
                }
            } else if (param == 2) {
                for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                    if (ci >= bottomEdges.length) {
                        break;
                    }

                    if (bottomEdges[ci] == (cs.startY + cs.endY)) {
                        return true;
                    }
                }
            } else if (param == 4) {
                for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                    if (ci >= leftEdges.length) {
                        break;
                    }

                    if (leftEdges[ci] == cs.startX) {
                        return true;
                    }
                }
            } else if (param == 8) {
                for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                    if (ci >= topEdges.length) {
                        break;
                    }

                    if (topEdges[ci] == cs.startY) {
                        return true;
                    }
                }
            }

            return !DragObject.getInstance().multiDrag && isViewInPushPath(view, dragView, param);
        }

        /**
         * Recomputes the bounding rectangle of the tracked views.
         *
         * @return whether the bounding rectangle stayed the same
         */
        public boolean refreshBoundingRect() {
            Rect bR = new Rect();

            bR.left = boundingRect.left;
            bR.right = boundingRect.right;
            bR.top = boundingRect.top;
            bR.bottom = boundingRect.bottom;

            solution.getBoundingRectForViews(views, boundingRect);

            boolean flag = boundingRect.equals(bR);
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "refreshBoundingRect: flag=" + flag);
            return flag;
        }

        /**
         * Reset the internal state of the edge tracker back to the state when it
         * was first constructed.
         */
        public void resetEdges() {
            for (int c = 0; c < cellLayout.getCellCountX(); c++) {
                bottomEdges[c] = -1;
                topEdges[c] = -1;
            }
            for (int row = 0; row < cellLayout.getCellCountY(); row++) {
                rightEdges[row] = -1;
                leftEdges[row] = -1;
            }
            pendingEdges = 15;
            edgesValid = true;
        }

        /**
         * Shift the stored coordinates of each view in the tracker in the given
         * direction by delta
         *
         * @param direction the direction to shift
         * @param delta     the amount to shift
         */
        public void shiftViews(int direction, int delta) {
            for (View view : views) {
                Region2 cs = solution.positions.get(view);

                if (cs == null) {
                    continue;
                }

                if (direction == 1) {
                    cs.startX -= delta;
                } else if (direction == 4) {
                    cs.startX += delta;
                } else if (direction == 2) {
                    cs.startY -= delta;
                } else {
                    cs.startY += delta;
                }
            }

            resetEdges();
        }

        /**
         * Sort the current views based on the sort mode
         *
         * @param mode direction to sort for
         */
        public void sortViews(int mode) {
            sorter.sortMode = mode;
            Collections.sort(views, sorter);
        }

        public void sortSolutionViews(int mode) {
            sorter.sortMode = mode;
            Collections.sort(solution.views, sorter);
        }

        /**
         * Orders views by their position in the arrangement for the given direction.
         */
        public class CellOrderComparator implements Comparator<View> {
            public int sortMode = 0;

            @Override
            public int compare(View start, View end) {
                Region2 startRegion;
                Region2 otherRegion;
                startRegion = solution.positions.get(start);
                otherRegion = solution.positions.get(end);
                if (startRegion == null || otherRegion == null) {
                    return 0;
                }

                switch (sortMode) {
                    case 1:
                        // We want to sort in such a way that items at the right always come first
                        return otherRegion.startX + otherRegion.endX - (startRegion.startX +
                                startRegion.endX);
                    case 2:
                        // We want to sort in such a way that items at the bottom always come first
                        return otherRegion.startY + otherRegion.endY - (startRegion.startY +
                                startRegion.endY);
                    case 8:
                        return startRegion.startY - otherRegion.startY;
                    case 4:
                        return startRegion.startX - otherRegion.startX;
                    default:
                        return startRegion.startY - otherRegion.startY;
                }
            }
        }
    }

    /**
     * Holds the positions of views for one arrangement, together with a saved copy.
     */
    public static class ArrangeState extends Region2 {
        public HashMap<View, Region2> positions = new HashMap<View, Region2>();
        public HashMap<View, Region2> solutionPositions = new HashMap<View, Region2>();
        public ArrayList<View> views = new ArrayList<View>();
        public boolean solved = false;

        public void addPosition(View view, Region2 cs) {
            positions.put(view, cs);
            solutionPositions.put(view, new Region2());
            views.add(view);
        }

        public int getArea() {
            return endY * endX;
        }

        public void dumpPositions() {
            Iterator<Map.Entry<View, Region2>> iterator = positions.entrySet().iterator();

            Logger.debug(TAG, "start to dump solution position");
            while (iterator.hasNext()) {
                Map.Entry<View, Region2> entry = iterator.next();
                if (entry.getKey() instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) entry.getKey();
                    Logger.debug(TAG, "dump solution position, title: " + (null != itemIcon ? itemIcon.getTitle() : "nu-ll") + ",cellAndSpan:" + entry.getValue());
                } else {
                    Logger.debug(TAG, "dump solution position, cs: " + entry.getKey() + ",title:" + entry.getValue());
                }
            }
        }

        public void getBoundingRectForViews(ArrayList<View> views2, Rect rect) {
            Logger.debug(TAG, "getBoundingRectForViews: ");
            boolean first = true;
            for (View output : views2) {
                Region2 output2 = positions.get(output);
                if (output2 != null) {
                    if (first) {
                        rect.set(output2.startX, output2.startY, output2.startX + output2.endX,
                                output2.startY + output2.endY);
                        first = false;
                    } else {
                        rect.union(output2.startX, output2.startY, output2.startX + output2.endX,
                                output2.startY + output2.endY);
                    }
                }
            }
        }

        /**
         * Copies the saved solution back into the current positions.
         */
        public void applySolution() {
            for (View view : solutionPositions.keySet()) {
                positions.get(view).copyFrom(solutionPositions.get(view));
            }
        }

        public void saveSolution() {
            for (View view : positions.keySet()) {
                solutionPositions.get(view).copyFrom(positions.get(view));
            }
        }

        @Override
        public String toString() {
            dumpPositions();
            return super.toString();
        }
    }
    /** Last drawer state told to this page: 5 drawer opened, 4 drawer closed, 0 none yet. */
    public int presenterState = 0;

    /**
     * Items were moved off this layout: the occupancy is rebuilt from the children that remain and
     * the grid is laid out again.
     */
    public void refreshLayout() {
        syncItemsToLayout(true);
        cellGrid.requestLayout();
    }

    /** Writes the children's current cells back to their items and the occupancy map. */
    public void updateLayoutState() {
        syncItemsToLayout(true);
        refreshCellLayoutState();
    }

    /** Brings the title, text size and title alpha of every icon in the grid up to date. */
    public void refreshIcons() {
        for (int i = 0; i < cellGrid.getChildCount(); i++) {
            View child = cellGrid.getChildAt(i);
            if (child instanceof ItemIcon) {
                ItemIcon icon = (ItemIcon) child;
                icon.refreshIconState();
                icon.updateIconState(false, "refreshIcons");
            }
        }
    }

    /** All items of the layout are bound: the occupancy follows the bound children. */
    public void onBindComplete() {
        syncItemsToLayout(true);
        cellGrid.requestLayout();
    }

    /**
     * Records the drawer state (5 opened, 4 closed). When the drawer closes the page is shown
     * again, so its icons are brought up to date.
     */
    public void setPresenterState(int state) {
        int old = presenterState;
        presenterState = state;
        if (state == 4 && old != 4) {
            refreshIcons();
        }
    }
    /** Reading-order index of cell (x, y) on this grid. */
    private int cellIndexOf(int x, int y) {
        return y * occupied.cellCountX + x;
    }

    /** The cell at a reading-order index, clamped to the grid. */
    private int[] cellAtIndex(int index) {
        int count = occupied.cellCountX * occupied.cellCountY;
        int i = Math.max(0, Math.min(count - 1, index));
        return new int[]{i % occupied.cellCountX, i / occupied.cellCountX};
    }

    /**
     * Moves the single-cell icon or folder at (x, y) of vis into a free cell of lo..hi (reading
     * order, both inclusive): the first free one when towardStart, the last free one otherwise.
     * Returns false when there is no such item or no free cell.
     */
    private boolean relocateSingleCell(int x, int y, int[] lo, int[] hi, boolean towardStart,
            ArrangeState vis, GridOccupancy occ) {
        if (cellIndexOf(lo[0], lo[1]) > cellIndexOf(hi[0], hi[1])) {
            return false;
        }
        View v = findViewAt(x, y, vis);
        Region2 cas = v == null ? null : vis.positions.get(v);
        if (cas == null || cas.endX > 1 || cas.endY > 1
                || !(v instanceof ItemIcon || v instanceof OriginFolderIcon)) {
            return false;
        }
        int[] result = new int[2];
        boolean found = towardStart ? findFirstEmptyCellBackward(lo, hi, result, occ)
                : findFirstEmptyCellForward(lo, hi, result, occ);
        if (!found) {
            return false;
        }
        Logger.debug("Launcher.Drag", "relocateSingleCell (" + cas.startX + "," + cas.startY
                + ")-->(" + result[0] + "," + result[1] + ")");
        moveCellInfo(occ, result, cas);
        return true;
    }

    /**
     * Auto cover: the occupied cell candidate may move back to the first free cell from targetCell
     * up to itself. The free cell must also be free in savedOccupied when one is given, except
     * targetCell itself, which is the cell being covered. result gets the cell.
     */
    public boolean canCoverCell(int[] targetCell, int[] candidate, int[] result,
            GridOccupancy occupancy, GridOccupancy savedOccupied) {
        int from = cellIndexOf(targetCell[0], targetCell[1]);
        int to = cellIndexOf(candidate[0], candidate[1]);
        for (int i = from; i < to; i++) {
            int x = i % occupancy.cellCountX;
            int y = i / occupancy.cellCountX;
            if (occupancy.isOccupied(x, y) || blockedCells[x][y]) {
                continue;
            }
            if (savedOccupied != null && i != from && savedOccupied.isOccupied(x, y)) {
                continue;
            }
            result[0] = x;
            result[1] = y;
            return true;
        }
        return false;
    }

    /**
     * Writes into solution the free cell nearest to (cellX, cellY) for a spanX by spanY item,
     * ignoring ignoreView; the cell itself when none is free.
     */
    public final void findNearestVacant(int cellX, int cellY, int spanX, int spanY, View ignoreView,
            ArrangeState solution) {
        int[] out = new int[2];
        if (findCellForSpanIgnoring(out, null, spanX, spanY, cellX, cellY, ignoreView,
                occupied.occupied, false)) {
            solution.startX = out[0];
            solution.startY = out[1];
        } else {
            solution.startX = cellX;
            solution.startY = cellY;
        }
    }

    /**
     * Mirror of moveOccupiedBackwardBothPhases towards the start. Phase one moves single-cell
     * items on unblocked cells within startPos..stopPos to the first free cell from startPos.
     * Phase two moves blocked single-cell items anywhere into the free cells left in
     * startPos..stopPos.
     */
    public void moveOccupiedForwardBothPhases(int[] targetPos, int[] endPos, int[] stopPos,
            int[] startPos, ArrangeState vis, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedForwardBothPhases targetPos(" + targetPos[0] + ","
                + targetPos[1] + "), endPos(" + endPos[0] + "," + endPos[1] + ")");
        int from = cellIndexOf(startPos[0], startPos[1]);
        int to = cellIndexOf(stopPos[0], stopPos[1]);
        for (int i = from; i <= to; i++) {
            int[] c = cellAtIndex(i);
            if (occupied.isOccupied(c[0], c[1]) && !blockedCells[c[0]][c[1]]) {
                relocateSingleCell(c[0], c[1], startPos, c, true, vis, occupied);
            }
        }
        for (int y = 0; y < occupied.cellCountY; y++) {
            for (int x = 0; x < occupied.cellCountX; x++) {
                if (occupied.isOccupied(x, y) && blockedCells[x][y]) {
                    relocateSingleCell(x, y, startPos, stopPos, true, vis, occupied);
                }
            }
        }
    }

    /**
     * Directional pass of pushItemsAside: single-cell items on reserved cells between vacant and
     * pushed move out of the way, towards the start when direction[0] is -1 and towards the end
     * otherwise, into free cells within vacant..pushed, or vacant..newPushed when given.
     */
    public void pushItemsWithDirection(int[] direction, int[] vacant, int[] pushed, int[] extra,
            int[] newPushed, ArrangeState solution, GridOccupancy back) {
        boolean towardStart = direction[0] == -1;
        int[] limit = newPushed != null ? newPushed : pushed;
        int from = cellIndexOf(vacant[0], vacant[1]);
        int to = cellIndexOf(pushed[0], pushed[1]);
        if (from > to) {
            return;
        }
        if (towardStart) {
            for (int i = from; i <= to; i++) {
                int[] c = cellAtIndex(i);
                if (back.isOccupied(c[0], c[1]) && reservedCells[c[0]][c[1]]) {
                    relocateSingleCell(c[0], c[1], vacant, limit, true, solution, back);
                }
            }
        } else {
            for (int i = to; i >= from; i--) {
                int[] c = cellAtIndex(i);
                if (back.isOccupied(c[0], c[1]) && reservedCells[c[0]][c[1]]) {
                    relocateSingleCell(c[0], c[1], vacant, limit, false, solution, back);
                }
            }
        }
    }

    /**
     * Makes dragCount linked free cells starting at targetPos: single-cell items in that run move
     * to free cells after it up to endPos, or else to free cells in startPos..stopPos before it.
     * resultPos gets the first cell of the run.
     */
    public void fillLinkedVacantArea(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos,
            int[] resultPos, int dragCount, ArrangeState vis, GridOccupancy occupied) {
        int first = cellIndexOf(targetPos[0], targetPos[1]);
        int last = first + Math.max(1, dragCount) - 1;
        int[] runEnd = cellAtIndex(last);
        vacateRun(targetPos, runEnd, endPos, stopPos, startPos, vis, occupied);
        if (resultPos != null) {
            resultPos[0] = targetPos[0];
            resultPos[1] = targetPos[1];
        }
    }

    /**
     * Frees the cells (fromX, fromY)..(toX, toY) in reading order, moving their single-cell items
     * to free cells after the range up to endPos, or else into startPos..stopPos before it.
     */
    public void fillLinkedVacantAreaInRange(int[] targetPos, int[] endPos, int[] stopPos,
            int[] startPos, int fromX, int fromY, int toX, int toY, ArrangeState vis,
            GridOccupancy occupied) {
        vacateRun(new int[]{fromX, fromY}, new int[]{toX, toY}, endPos, stopPos, startPos, vis, occupied);
    }

    private void vacateRun(int[] runStart, int[] runEnd, int[] endPos, int[] stopPos, int[] startPos,
            ArrangeState vis, GridOccupancy occ) {
        int first = cellIndexOf(runStart[0], runStart[1]);
        int last = cellIndexOf(runEnd[0], runEnd[1]);
        int[] after = cellAtIndex(last + 1);
        int before = Math.min(cellIndexOf(stopPos[0], stopPos[1]), first - 1);
        for (int i = first; i <= last; i++) {
            int[] c = cellAtIndex(i);
            if (!occ.isOccupied(c[0], c[1])) {
                continue;
            }
            boolean moved = last + 1 < occ.cellCountX * occ.cellCountY
                    && relocateSingleCell(c[0], c[1], after, endPos, true, vis, occ);
            if (!moved && before >= 0) {
                relocateSingleCell(c[0], c[1], startPos, cellAtIndex(before), false, vis, occ);
            }
        }
    }
    // ScreenLayoutOps / CellLayoutOps entries, mapped onto this presenter's own operations.

    @Override
    public void clearDropState() {
        clearSolverState();
    }

    @Override
    public void clearDragState() {
        clearCells();
    }

    @Override
    public void clearAnimations() {
        animateToTargetPositions();
    }

    @Override
    public void addListener(DragObject dragObject) {
        updateDragTarget(dragObject);
    }

    @Override
    public void removeListener(DragObject dragObject) {
        resetLayoutState(dragObject);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        onDragEnter(dragObject);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        onDragExit(dragObject);
    }

    @Override
    public void setDirty(boolean dirty) {
        setHovering(dirty);
    }

    /** The layout holds no item views. */
    @Override
    public boolean isEmpty() {
        return cellGrid.getChildCount() == 0;
    }

    @Override
    public void clearDirty() {
        commitLayoutParams();
    }

    @Override
    public void onDragEnd() {
        onDragEnd(DragObject.getInstance());
    }

    @Override
    public boolean hasSpace(int[] cellPos, int span, int[] result) {
        return findNextVacantCell(cellPos, span, result);
    }

    @Override
    public boolean findVacantArea(int[] cellPos, int span, int[] result) {
        return findVacantCellReverse(cellPos, span, result);
    }
    /** The live occupancy of this layout's cells. */
    public GridOccupancy getOccupancy() {
        return occupied;
    }

    /** After an item left the layout, the remaining items are arranged again when asked to. */
    public void requestReorder(boolean animate) {
        arrangeItems(animate);
    }

    /**
     * The observer found no suggested widget on this layout, so the layout stops being watched
     * (see removeObserver).
     */
    public void requestRecheck(ChangeListener observer) {
        removeObserver(observer);
    }

    /** Dynamic icons (clock, calendar...) of the layout draw their current state again. */
    public void refreshItems() {
        for (int i = 0; i < cellGrid.getChildCount(); i++) {
            View child = cellGrid.getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).updateDynamicIcon();
            }
        }
    }

    /** Applies the icon mode to the layout's icons; keepEyeProtection is logged only. */
    public void setIconMode(int iconMode, boolean keepEyeProtection) {
        Logger.d(TAG, "setIconMode " + iconMode + " keepEyeProtection " + keepEyeProtection);
        applyIconMode(iconMode);
    }

    /** Every icon of the layout takes the icon mode, without animation. */
    public void applyIconMode(int iconMode) {
        for (int i = 0; i < cellGrid.getChildCount(); i++) {
            View child = cellGrid.getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).setIconMode(iconMode, false);
            }
        }
    }
}
