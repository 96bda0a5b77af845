package app.workspace;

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
import com.evmerel.launcher2.data.info.ScreenInfo;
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
import iconsize.IconSizeHelper;
import app.launcher.layout.LayoutMetrics;
import app.layout2.ChangeListener;
import log2.Logger;
import launcher.message.LauncherMessage;
import util.IconLayoutHelper;
import app.util3.LauncherSpecialConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Presents the data of a CellLayout: keeps its cell bookkeeping and reacts
 * to launcher state changes.
 */
public class CellPresenter implements ScreenLayoutOps {
    public Context context;
    public CellGridView cellLayout;
    public ShortcutAndWidgetContainer cellGrid;
    /**
     * Fill color for the highlight paint; the leading ff is full alpha.
     */
    public static final int BACKGROUND_COLOR = Color.parseColor("#fff4f4f4");
    private static final String TAG = "Launcher.CellLayoutPresenter";
    public ImageView dragIcon;
    public AnimationDrawable animationDrawable;

    public boolean animating = true;

    public boolean isAnimating = false;
    public boolean isHovering;
    public boolean hasHighlight = false;

    public boolean cantDragOut;
    public boolean[][] blockedCells;
    public boolean[][] reservedCells;
    public boolean[][] scratchOccupied;

    /** The pending views (icon/widget) to be arranged */
    public List<View> pendingViews = new ArrayList<View>();

    public int currentMinCellY;
    public int currentMinCellX;

    public int[] cellLocation = new int[2];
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

    public GridOccupancy occupied;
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
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        // With no occupancy grid, the region is reported as not vacant.
        if (occupied == null) {
            Logger.e(TAG, "isRegionVacant mOccupied is null.");
            return false;
        }
        return occupied.isRegionVacant(x, y, spanX, spanY);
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
    public int[] computeOffsets(int targetCell, int targetSpan,
            int dragViewCell, int dragViewSpan, int[] result) {
        return findNearestArea(targetCell, targetSpan, dragViewCell,
                dragViewSpan, dragViewCell, dragViewSpan, false, result, null);
    }

    /** save the LayoutParams */
    public final HashMap<View, CellLayout.LayoutParams> savedLayoutParams = new HashMap<View, CellLayout.LayoutParams>();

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
    public int countVacantCells() {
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
    public boolean findCellForSpan(int[] cellXY, int spanX,
            int spanY) {
        // While occupied is unset, returns false without searching and leaves cellXY as passed in.
        if (occupied == null) {
            Logger.e(TAG, "findCellForSpan occupied is null.");
            return false;
        }
        return findVacantCell(cellXY, null, spanX, spanY,
                -1, -1, null, occupied.cells, false);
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
                ItemInfo itemInfo = view.getPresenter().getInfo();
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
                ItemInfo itemInfo = view.getPresenter().getInfo();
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
                            icon.updateDynamicIcon(packageName, true, dynamicType, iconStatus, icon.getPresenter().getInfo(), statusOn, cellGrid);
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
                                icon.updateDynamicIcon(packageName, true, dynamicType, iconStatus, icon.getPresenter().getInfo(), statusOn, cellGrid);
                            }
                        }
                    } else if (getCellLayoutType() == 0 && child instanceof ItemIcon && packageName != null) {
                        ItemIcon icon = (ItemIcon) child;
                        if (icon.getComponentName() != null && packageName.equals(icon.getComponentName().getPackageName())) {
                            icon.updateDynamicIcon(packageName, true, dynamicType, iconStatus, icon.getPresenter().getInfo(), statusOn, cellGrid);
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
        int iconSize = IconSizeHelper.getIconSize();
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
                + " leftPaddingWithTitle:" + IconLayoutHelper.getInstance().getLeftPadding(iconSize, layoutType, isFolderState, true)
                + "leftPaddingWithoutTitle:"
                + IconLayoutHelper.getInstance().getLeftPadding(iconSize, layoutType, isFolderState, false)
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
                    container.showExploreTitle(animate);
                } else {
                    container.hideExploreTitle(animate);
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
                    icon.showExploreTitle(animate, "need_anim");
                } else {
                    icon.hideExploreTitle(animate, "need_anim");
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

    @Override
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
                as.markView(child, r);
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
                cellLayout.onLayoutSwitch();
            default:
                break;
        }

        cellLayout.animateMove(animate, newState, oldState);

        // Cleared only after animateMove has been started for this transition.
        if ((oldState == LauncherState.DRAG || oldState == LauncherState.USER_FOLDER_DRAG)
                && newState == LauncherState.WORKSPACE) {
            cellLayout.setUseTempCords(false);
            Logger.d(TAG, "mCellLayout :setUseTempCords:false:handleLauncherStateChanged");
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
}
