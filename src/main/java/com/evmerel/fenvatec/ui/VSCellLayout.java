package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.BubbleItemData;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.overlay.OverlayController;
import com.evmerel.fenvatec.screen.ScreenUtils;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.allapps.VSAllWidgetContainerView;
import com.evmerel.fenvatec.ui.config.CellLayoutBackgroundOffset;
import com.evmerel.fenvatec.ui.config.CellLayoutPadding;
import com.evmerel.fenvatec.ui.config.CellSpan;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.FolderLayoutConfig;
import com.evmerel.fenvatec.ui.contract.ActivityViewContract;
import com.evmerel.fenvatec.ui.contract.CellLayoutPresenter;
import com.evmerel.fenvatec.ui.contract.IconPresenter;
import com.evmerel.fenvatec.ui.contract.WidgetContract;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragSource;
import com.evmerel.fenvatec.ui.dragndrop.VSDragViewLayoutParams;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.helper.DragLayerUtils;
import com.evmerel.fenvatec.ui.helper.GridOccupancy;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.ui.helper.anim.AnimUtils;
import com.evmerel.fenvatec.ui.helper.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.icon.VSAllWidgetIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.icon.VSShortcutIcon;
import com.evmerel.fenvatec.ui.presenter.AppIconPresenter;
import com.evmerel.fenvatec.ui.presenter.VSCellLayoutPresenter;
import com.evmerel.fenvatec.ui.presenter.WorkspacePresenter;
import com.evmerel.fenvatec.ui.widget.ResizeFrame;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.toast.ToastUtils;
import com.vivo.animation.SpringAnimBuilder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VSCellLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, CellLayoutPresenter.CellLayoutView {

    /**
     * Each PathInterpolator here is a cubic Bezier easing curve from (0,0) to (1,1), shaped by the
     * two control points given as (x1, y1, x2, y2).
     */
    private static final PathInterpolator SHARP_INTERPOLATOR = new PathInterpolator(0.48f, 0.01f, 0.04f, 1f);
    /**
     * Used twice: to shape the placeholder alpha tables built in initPlaceholderAnimation, and as
     * the whole-set interpolator when the state animation targets WORKSPACE.
     */
    private static final PathInterpolator PLACEHOLDER_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    //动画插补器---慢慢
    public static final PathInterpolator SLOW_IN_INTERPOLATOR = new PathInterpolator(0.35f, 0f, 0.1f, 1f);
    /**
     * Applied per animator to the translation and scale animators when the target state is MENU,
     * MENU_SETTING or LAYOUT_SWITCH.
     */
    public static final PathInterpolator STANDARD_INTERPOLATOR = new PathInterpolator(0.25f, 0.10f, 0.25f, 1.00f);
    /**
     * Used for the background alpha animator in the same three states that take
     * STANDARD_INTERPOLATOR for movement.
     */
    private static final PathInterpolator ALPHA_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    /**
     * Installed by setPresenter; most grid queries below call it without a null check, and
     * setCellCount ignores new counts while it is still null.
     */
    protected CellLayoutPresenter.Presenter presenter;
    private Drawable backgroundDrawable;
    private Drawable layoutSwitchBackground;
    private Drawable homeBackgroundDrawable;
    /**
     * Both original paddings start at -1 as a "not captured" marker; onMeasure records them once,
     * on the first measure pass where either is still -1.
     */
    protected int origPaddingTop = -1;
    protected int origPaddingLeft = -1;
    /**
     * Bounds for the background drawable in onDraw, recomputed in onSizeChanged and
     * setLayoutPaddingAndBackground as roughly the top 80 percent of the layout height.
     */
    private Rect backgroundRect;
    protected int cellCountX;
    protected int cellCountY;
    protected int widthGap;
    protected int heightGap;
    protected int cellWidth;
    protected int cellHeight;
    /**
     * Set by updateCellParams once it gets past its early return; the shown code never sets it
     * back to false.
     */
    protected boolean cellParamsReady = false;
    /**
     * Raised when the shrink scale animation starts and lowered when the title fade-in ends; while
     * raised, playShrinkAnim returns at once, so a second shrink cannot overlap the first.
     */
    private boolean shortcutsFading;
    private Context context;
    /**
     * Background opacity from 0 to 1; onDraw multiplies it by 255 for the drawable. The state
     * animation targets it under the property name backgroundAlpha.
     */
    private float backgroundAlphaValue = 0.0f;
    /**
     * Selects the grid flavour and takes one of 0 to 4: 1 takes hotseat sizes from the
     * environment, 2 explore dimensions and the folder preview counts, 3 app item sizes, 4 dock
     * sizes, and 0 or anything else workspace sizes.
     */
    protected int cellLayoutType = 0;
    /**
     * enterAnimator holds the shrink set from playShrinkAnim and exitAnimator the fade-back set
     * from showTitleFadeIn; each call replaces the previous instance.
     */
    AnimatorSet enterAnimator;
    AnimatorSet exitAnimator;
    /**
     * Kept so that a later non-animated state change can cancel a state animation that is still
     * running before it writes the final values.
     */
    private AnimatorSet stateAnimator;

    /**
     * The single grid content child. getShortcutsAndWidgets assumes it sits at index 0, which
     * holds because the constructor adds it before any resize frame.
     */
    protected ShortcutAndWidgetContainer shortcutsContainer;
    /**
     * Keyed by the child's LayoutParams so a new animateChildToPosition call can cancel the
     * previous move of the same child; only the ValueAnimator branch registers entries here.
     */
    private HashMap<VSCellLayout.LayoutParams, Animator> widgetAnimators = new HashMap<>();
    private boolean interactive = false;
    public LongPressHelper longPressHelper;
    private boolean isDragOverlapping = false;

    /**
     * One Paint shared by every instance for hardware layers; clearLayerTypes and
     * disableHardwareLayersForce reset it, which also affects other layouts that passed it to
     * setLayerType.
     */
    private static final Paint LAYER_PAINT = new Paint();

    private boolean isWarmingNoSpace = false;

    /**
     * Filled by callers through getRemoveWidgetInfos; clearRemovedWidgetToasts shows one toast per
     * stored entry and then empties the map.
     */
    private Map<String, ItemInfo> mRemovedWidgetInfos = new HashMap<>();

    /**
     * Resolves the ItemInfo through the presenter of the three view kinds that carry one; any
     * other view type, or a view whose presenter is null, yields null.
     */
    public static ItemInfo getInfoOfView(View child) {
        ItemInfo info = null;
        if (child == null)
            return null;
        if (child instanceof VSItemIcon) {
            IconPresenter.Presenter presenter = ((VSItemIcon) child).getPresenter();
            if (presenter != null) {
                info = presenter.getInfo();
            }
        } else if (child instanceof VSLauncherAppWidgetHostView) {
            WidgetContract.Presenter presenter = ((VSLauncherAppWidgetHostView) child).getPresenter();
            if (presenter != null) {
                info = presenter.getInfo();
            }
        } else if (child instanceof VSLauncherActivityViewContainer) {
            ActivityViewContract.Presenter presenter = ((VSLauncherActivityViewContainer) child).getPresenter();
            if (presenter != null) {
                info = presenter.getInfo();
            }
        }

        return info;
    }

    /**
     * 获取图标区域
     */
    public static View getViewOfInfo(ItemInfo info) {
        // AllWidgetInfo returns its own item view, LauncherAppWidgetInfo goes through its bubble
        // data's container view (null when there is no bubble data), and any other info asks for
        // its icon view.
        View view;
        if (info instanceof AllWidgetInfo) {
            view = ((AllWidgetInfo) info).getItemView();
        } else if (info instanceof LauncherAppWidgetInfo) {
            BubbleItemData itemData = (BubbleItemData) ((LauncherAppWidgetInfo) info).getBubbleData();
            view = itemData != null ? itemData.getContainerView() : null;
        } else {
            view = info.getIconView();
        }
        return view;
    }

    /**
     * Pairs a child view with the screen rectangle of its drawable area. The Rect object is
     * created first and filled in place, so an entry stored in itemDrawableRects from a background
     * thread receives its bounds later, once the posted runnable runs on the UI thread.
     */
    class ChildDrawableRect {
        Rect rect = new Rect();
        View view;

        public ChildDrawableRect(View view) {
            this.view = view;
            // On the main thread the rect is filled synchronously; elsewhere it is posted, and if
            // no launcher instance exists it stays empty.
            if (DeviceUtils2.isMainThread()) {
                computeRect(rect);
            } else if (FenvaTecLauncher.getInstance() != null) {
                FenvaTecLauncher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        computeRect(rect);
                    }
                });
            }
        }

        /**
         * Starts from the view's post-scale screen position and adds span times cell size, then
         * shrinks by the icon insets. Example at scale 1: position (100,200), cell 200x240, span
         * 2x1, side inset 20, top 10, bottom 30 gives left 120, top 210, right 500-20=480, bottom
         * 440-30=410.
         */
        public void computeRect(Rect r) {
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (view == null || launcher == null || launcher.getDragLayer() == null) {
                return;
            }
            int bottomInset = DisplayConfig.getInstance().getIconBottomPadding();
            int sideInset = DisplayConfig.getInstance().getIconSidePadding();
            int topInset = DisplayConfig.getInstance().getIconTopPadding();

            WorkspacePresenter workspace = launcher.getWorkspacePresenter();
            // In MENU and MENU_DRAG the workspace is scaled, so cell size and insets are
            // multiplied by the menu scale as well; with scale 0.8 a 200 px cell counts as 160 px
            // and a 20 px inset as 16 px.
            float scale = 1.0f;
            if (launcher.getState() == FenvaTecLauncher.LauncherState2.MENU
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_DRAG) {
                scale = workspace.getMenuScale();
                bottomInset = (int) (DisplayConfig.getInstance().getIconBottomPadding() * scale);
                sideInset = (int) (DisplayConfig.getInstance().getIconSidePadding() * scale);
                topInset = (int) (DisplayConfig.getInstance().getIconTopPadding() * scale);
            }

            //获取的位置和宽高度都是经过scale后的
            view.getLocationOnScreen(tempLocation);
            int cellWidth = (int) (getCellWidth() * scale);
            int cellHeight = (int) (getCellHeight() * scale);

            // When no ItemInfo can be resolved the rect is left untouched, which for a fresh
            // ChildDrawableRect means an empty rect.
            ItemInfo info = getInfoOfView(view);
            if (info != null) {
                int right = tempLocation[0] + info.getSpanX() * cellWidth;
                int bottom = tempLocation[1] + info.getSpanY() * cellHeight;
                r.set(tempLocation[0] + sideInset, tempLocation[1] + topInset, right - sideInset, bottom - bottomInset);
            }
        }
    }

    /**
     * Rebuilt from scratch by updateItemDrawableRects, one entry per container child.
     */
    protected ArrayMap<View, Rect> itemDrawableRects = new ArrayMap<>();

    /**
     * Snapshot taken by getCurrentScreenItemDrawableRectMaps; it holds the same Rect instances as
     * itemDrawableRects, not copies of them.
     */
    ArrayMap<View, Rect> currentScreenRects = new ArrayMap<>();

    /**
     * Called from the hierarchy listener installed in onAttachedToWindow, with isAdd telling
     * direction and childCount read from the container at that moment.
     */
    public interface OnCellCountChangeListener {
        void onCellCountChanged(boolean isAdd, int childCount, View child);
    }

    /**
     * Resize frames are direct children of this layout, beside the container; the list is what hit
     * testing, hiding and clearing iterate over.
     */
    private final ArrayList<ResizeFrame> resizeFrames = new ArrayList<>();
    private View.OnTouchListener onInterceptTouchListener;
    private OnCellCountChangeListener onCellCountChangeListener;

    /**
     * The listener choice uses the raw argument while the stored type is clamped afterwards.
     * Example: type 7 installs no long-click listener yet is stored as 0, which is the only type
     * that otherwise gets one.
     */
    public void setCellLayoutType(int type) {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "setCellLayoutType\uff1a" + type);
        if (type == 0) {
            setOnLongClickListener(this);
        } else {
            setOnLongClickListener(null);
        }
        cellLayoutType = (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) ? type : 0;
    }

    /**
     * This group of grid queries forwards to the presenter unchanged; the view keeps no occupancy
     * of its own apart from the drawn placeholder matrix.
     */
    public int findFreeCells(List<View> ignoreViews) {
        return presenter.findFreeCells(ignoreViews);
    }

    public int findNearestCell(int[] pixX, int[] pixY, List<View> ignoreViews) {
        return presenter.findNearestCell(pixX, pixY, ignoreViews);
    }

    public int findNearestEmptyCell(int[] pixX, int[] pixY, List<View> ignoreViews) {
        return presenter.findNearestEmptyCell(pixX, pixY, ignoreViews);
    }

    public int countVacantCells(List<View> ignoreViews) {
        return presenter.countVacantCells(ignoreViews);
    }

    /**
     * Shows one short toast per non-null stored info, formatted with its title through
     * remove_widget_tips.
     */
    public void clearRemovedWidgetToasts() {
        if (mRemovedWidgetInfos.size() > 0) {
            LauncherApplication application = LauncherApplication.getInstance();
            if (application != null) {
                Resources res = application.getResources();
                if (res != null) {
                    for (ItemInfo info : mRemovedWidgetInfos.values()) {
                        if (info != null) {
                            Toast.makeText(application, res.getString(R.string.remove_widget_tips, info.getTitle()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // The map is emptied even when no application or resources were available, so entries
            // that could not be announced are dropped too.
            mRemovedWidgetInfos.clear();
        }
    }

    public boolean isVacantCell(int checkType, int[] cells) {
        return presenter.isVacantCell(checkType, cells);
    }

    @Override
    public int[] findNearestAreaIgnoringViews(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
                                              List<View> ignoreViews, int[] result, int[] resultSpan, int mode) {
        return presenter.findNearestAreaIgnoringViews(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
                ignoreViews, result, resultSpan, mode);
    }

    @Override
    public int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
                                 boolean ignoreOccupied, int[] result, int[] resultSpan) {
        return presenter.findNearestArea(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, ignoreOccupied, result, resultSpan);
    }

    public int[] findNearestPosition(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        return presenter.findNearestPosition(pixelX, pixelY, spanX, spanY, result);
    }

    @Override
    public CellLayoutPresenter.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void computeIntersectCells(int[] cell, int[] span, int[] occupiedCellsX, int[] occupiedCellsY,
                                      int occupiedX, int occupiedY, int countX, int countY, List<View> intersectViews) {
        presenter.computeIntersectCells(cell, span, occupiedCellsX, occupiedCellsY, occupiedX, occupiedY,
                countX, countY, intersectViews);
    }

    @Override
    public void computeIntersectCellsInDirection(int[] cell, int[] span, int[] direction, int[] occupiedCellsX,
                                                 int[] occupiedCellsY, int count, List<View> intersectViews) {
        presenter.computeIntersectCellsInDirection(cell, span, direction, occupiedCellsX, occupiedCellsY, count, intersectViews);
    }

    @Override
    public boolean findCellForSpan(int[] result, int hSpan, int vSpan) {
        return presenter.findCellForSpan(result, hSpan, vSpan);
    }

    /**
     * Recomputes cell width, height and gaps for the current type. It bails out only when the
     * configuration is not ready and the launcher is in the layout-switch state; otherwise it runs
     * even with an unready configuration.
     */
    public void updateCellParams() {
        FenvaTecLauncherEnvironmentManager env = FenvaTecLauncherEnvironmentManager.getInstance();
        if (!env.isConfigReady() && FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().isLayoutSwitchState()) {
            return;
        }
        // Marks that cell parameters were computed at least once.
        cellParamsReady = true;

        // The hotseat branch sets only the width gap, so heightGap keeps whatever value it had
        // before.
        if (cellLayoutType == 1) {
            cellWidth = env.getHotseatCellWidth();
            cellHeight = env.getHotseatCellHeight();
            widthGap = env.getHotseatWidthGap();
        } else if (cellLayoutType == 3) {
            // App item grids read their size from the configuration, loading it first, and start
            // with zero gaps.
            ConfigManager configManager = ConfigManager.getInstance();
            configManager.ensureLoaded();
            CellSpan span = configManager.getAppItemCellSize();
            cellWidth = span.getWidth();
            cellHeight = span.getHeight();
            widthGap = 0;
            heightGap = 0;
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                cellWidth = env.getMultiWindowAppItemCellWidth();
                cellHeight = env.getMultiWindowAppItemCellHeight();
                // A gap of -1 tells onMeasure to derive the spacing from leftover width or height.
                // Example: 1000 px of content width, 4 cells of 200 px give 200 px spare and a gap
                // of 200/3 = 66 px.
                widthGap = -1;
                heightGap = -1;
            }
        } else {
            // Types 0, 2 and 4 fall in this branch, so they are the ones that also refresh padding
            // and the background rect below.
            if (cellLayoutType == 2) {
                ConfigManager.getInstance().ensureLoaded();

                Resources res = FenvaTecLauncher.getInstance().getResources();
                cellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
                cellHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height_explore);

                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                    widthGap = env.getMultiWindowWidthGap();
                    heightGap = env.getMultiWindowHeightGap();
                }
            } else if (cellLayoutType == 4) {
                cellWidth = env.getDockCellWidth();
                cellHeight = env.getDockCellHeight();
            } else {
                cellWidth = env.getWorkspaceCellWidth();
                cellHeight = env.getWorkspaceCellHeight();

                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                    widthGap = env.getMultiWindowWidthGap();
                    heightGap = env.getMultiWindowHeightGap();
                }
            }

            // Padding is reapplied here on each measure pass, since onMeasure calls
            // updateCellParams first.
            setLayoutPaddingAndBackground();
        }
        // The container receives a vertical gap of 0 here whatever heightGap holds; only the
        // multi-window branch of onMeasure passes a non-zero vertical gap.
        updateChildSpacing(widthGap, 0);
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Celllayout setCellParams-----" +
                    ":type:" + cellLayoutType + ":mWidthGap:" + widthGap + ":mCellWidth:" + cellWidth +
                    ":mCellHeight:" + cellHeight);
        }
    }

    public boolean isWithinRange(float x, float y, int[] startCell, int[] span, float dragRegionDist) {
        return DragLayerUtils.isPointWithinRegion(this, x, y, startCell[0], startCell[1], span[0], span[1], dragRegionDist);
    }

    public float getDistanceFromCell(float x, float y, int[] cell) {
        return getDistanceFromCell(x, y, cell, null);
    }

    /**
     * Returns the Euclidean distance from (x, y) to the pixel centre of the cell region. A span
     * with a zero or negative side is treated as 1x1. Example: centre (300,400) and point
     * (330,440) give 50.
     */
    public float getDistanceFromCell(float x, float y, int[] cell, int[] span) {
        int[] center = new int[2];
        if (span != null && (span[0] <= 0 || span[1] <= 0)) {
            span = null;
        }
        DragLayerUtils.cellToCenterPoint(this, cell[0], cell[1], span != null ? span[0] : 1, span != null ? span[1] : 1, center);
        return (float) Math.hypot(x - center[0], y - center[1]);
    }

    public VSCellLayout(Context context) {
        this(context, null);
    }

    public VSCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Order matters: the placeholder tables are built first, the type comes from the styled
     * attributes before the container is created (its flag depends on type 1), and the listeners
     * come after the container exists.
     */
    public VSCellLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        setWillNotDraw(false);
        initPlaceholderAnimation();
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.back_cellLayout);
        setCellLayoutType(a.getInt(0, 0));
        // The presenter is still null at this point, so setCellCount leaves the counts at zero;
        // the counts that take effect arrive when setPresenter calls applyCellCountForType.
        setCellCount(a.getInt(1, 0), a.getInt(2, 0));
        a.recycle();

        // Added as the first child; the dock type gets explicit MATCH_PARENT params, matching
        // onLayout, which for type 4 lets the container use the full height.
        shortcutsContainer = new ShortcutAndWidgetContainer(context, this, cellLayoutType == 1);
        if (cellLayoutType == 4) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(shortcutsContainer, layoutParams);
        } else {
            addView(shortcutsContainer);
        }

        // Long presses on empty grid space fire after 500 ms; onTouchEvent posts and cancels the
        // check.
        longPressHelper = new LongPressHelper(this, this);
        longPressHelper.setLongPressTimeout(500);

        // The click handler only reacts in MENU state, where it acts as a back press.
        setOnClickListener(this);

        // The layout-switch background is a separate drawable loaded from the same resource;
        // onDraw swaps it in while the launcher is in layout-switch state.
        backgroundDrawable = getResources().getDrawable(R.drawable.vigour_dialog_full_light, null);
        layoutSwitchBackground = getResources().getDrawable(R.drawable.vigour_dialog_full_light, null);
        homeBackgroundDrawable = getResources().getDrawable(R.drawable.homescreen_bg_no_space, null);
        homeBackgroundDrawable.setFilterBitmap(true);
        backgroundRect = new Rect();
        backgroundRectOffset = getResources().getDimensionPixelSize(R.dimen.cell_layout_background_rect_offset);
    }

    private int backgroundRectOffset = 0;

    /**
     * Settable only for type 2 layouts; when true, the presenter's drag outline is not drawn and
     * the placeholder fade is rebuilt for 50 ms instead of 167 ms.
     */
    private boolean hideDragOutline;
    private int placeholderFrameCount;
    /**
     * Per-frame alphas for the plain fade, ascending from 0 at index 0 to the maximum at the last
     * index, so fading in walks up and fading out walks down.
     */
    private int[] placeholderAlphas;
    /**
     * The maximum placeholder alpha is this ratio of 255, which rounds to 51.
     */
    private static float PLACEHOLDER_ALPHA_RATIO = 0.2f;
    /**
     * Alpha used in the most recent placeholder draw; the fade animator starts from it so a
     * reversed fade continues from the current brightness instead of jumping.
     */
    private int placeholderCurrentAlpha = 0;
    /**
     * Together these decide whether drawPlaceholder keeps invalidating: repainting continues while
     * a fade-in is not finished, while fading out, or while the animator is running.
     */
    private boolean placeholderFadeIn = true;
    private boolean placeholderFadeDone = true;

    private int placeholderInnerSize;//用于绘制占位格子的大小

    private int placeholderOffsetX;
    private int placeholderOffsetY;
    /**
     * Indices into placeholderAlphas, advanced one step per drawn frame: the fade-in index counts
     * up and the fade-out index counts down.
     */
    private int placeholderFadeInIndex = 0;
    private int placeholderFadeOutIndex = 0;
    private static final int PLACEHOLDER_STROKE_COLOR = Color.parseColor("#fff4f4f4");
    private float placeholderRadius;
    /**
     * True from showPlaceholder until hidePlaceholder; drawingPlaceholder below stays true during
     * the fade-out that follows.
     */
    private boolean placeholderVisible;
    private boolean drawingPlaceholder;
    private PlaceholderAnimator placeholderAnimator = new PlaceholderAnimator();
    private Paint placeholderPaint;
    /**
     * Copy of the drawn matrix reference kept by saveOccupiedCells and setOccupiedCells so
     * restoreOccupiedCells can put it back.
     */
    private boolean[][] savedOccupiedCells;

    /**
     * Matrix indexed [x][y] that the placeholder draws from; null means the next draw takes the
     * presenter's occupancy cells and keeps that reference.
     */
    private volatile boolean[][] occupiedCells;

    /**
     * State of an ongoing resize gesture: the frame being dragged and the touch-down point that
     * resize deltas are measured from.
     */
    private ResizeFrame currentResizeFrame;
    private int touchDownX, touchDownY;

    // Steps the placeholder alpha through the shared frame values for fade in / fade out.
    private static class PlaceholderAnimator {
        /**
         * Static, so the table is shared by every layout and replaced whenever any instance
         * rebuilds it. Values ascend from 26 to 51, so a fade driven by this animator never goes
         * below 26.
         */
        private static int[] frameValues;
        private boolean animating = false;
        private boolean fadingIn = false;
        private boolean fadingOut = false;
        private int mode = 0;
        private int fadeIndex = -1;
        private int currentIndex = -1;

        /**
         * Mode 1 is fade-in. The start index is found from the current alpha so the fade resumes
         * where it is instead of restarting.
         */
        private void startFadeIn(int startAlpha) {
            animating = true;
            fadingIn = true;
            fadingOut = false;
            mode = 1;
            seekIndex(startAlpha);
        }

        /**
         * Mode 2 is fade-out, searched from the top of the table down to the nearest value at or
         * below the current alpha.
         */
        private void startFadeOut(int startAlpha) {
            animating = true;
            fadingOut = true;
            fadingIn = false;
            mode = 2;
            seekIndex(startAlpha);
        }

        private boolean isRunning() {
            return animating && (fadingIn || fadingOut);
        }

        /**
         * Fade-in picks the first frame at or above startAlpha, fade-out the last frame at or
         * below it. With no match, fade-in falls back to index 0 and fade-out to the last index.
         * Example: fade-out from alpha 10, below every value, starts at the top frame, 51.
         */
        private void seekIndex(int startAlpha) {
            if (fadingIn) {
                fadeIndex = 0;
                int i;
                for (i = 0; i < frameValues.length; i++) {
                    if (startAlpha <= frameValues[i]) {
                        fadeIndex = i;
                        break;
                    }
                }
            } else if (fadingOut) {
                fadeIndex = frameValues.length - 1;
                int i;
                for (i = frameValues.length - 1; i >= 0; i--) {
                    if (startAlpha >= frameValues[i]) {
                        fadeIndex = i;
                        break;
                    }
                }
            }
            currentIndex = fadeIndex;
        }

        /**
         * The mode stays 2 after a fade-out finishes, because stepBackward clears only fadingOut;
         * it returns to 0 only through reset.
         */
        private boolean isFadeOutMode() {
            return mode == 2;
        }

        private void reset() {
            mode = 0;
            animating = false;
            fadingIn = false;
            fadingOut = false;
            fadeIndex = -1;
            currentIndex = -1;
        }

        /**
         * Advances one frame until the last one, then clears fadingIn but keeps returning the last
         * value. Returns -1 only while no start index was sought.
         */
        private int stepForward() {
            if (currentIndex < frameValues.length - 1) {
                currentIndex++;
            } else {
                fadingIn = false;
            }
            if (currentIndex < 0) {
                return -1;
            } else {
                return frameValues[currentIndex];
            }
        }

        /**
         * Steps down to index 0 and then stops at that frame's value, which is the table minimum
         * of 26 rather than zero.
         */
        private int stepBackward() {
            if (currentIndex > 0) {
                currentIndex--;
            } else {
                fadingOut = false;
            }
            if (currentIndex < 0) {
                return -1;
            } else {
                return frameValues[currentIndex];
            }
        }

        /**
         * Returns -1 once neither direction is active; advancePlaceholderFade ignores values
         * outside 0 to 255 and keeps the current alpha.
         */
        private int nextAlpha() {
            if (fadingIn) {
                return stepForward();
            } else if (fadingOut) {
                return stepBackward();
            }
            return -1;
        }
    }

    private void initPlaceholderAnimation() {
        // Frame count is fade time divided by one display frame, rounded. Example: with a frame of
        // about 16.7 ms, 167 ms gives 10 frames and 50 ms gives 3; with about 8.3 ms per frame,
        // 167 ms gives 20.
        int frameCount = Math.round((hideDragOutline ? 50 : 167) / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        if (frameCount == placeholderFrameCount) {
            //如果保存的等于本次的，那就不需要重新计算
            return;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "initPlaceholderAnimProgress");
        placeholderFrameCount = frameCount;
        placeholderAlphas = new int[frameCount];
        PlaceholderAnimator.frameValues = new int[frameCount];

        // The animator table ends at round(25.5f) = 26 while placeholderAlphas runs down to 0, so
        // only the plain fade reaches full transparency.
        final int endAlpha = Math.round(25.5f);
        final int maxAlphaValue = Math.round(PLACEHOLDER_ALPHA_RATIO * 255);
        for (int i = 0; i < placeholderFrameCount; i++) {
            // Progress runs over i/(n-1) and both tables are filled from the back, so index n-1
            // receives progress 0 (the maximum alpha) and index 0 receives progress 1 (the
            // minimum).
            float progress = PLACEHOLDER_INTERPOLATOR.getInterpolation(i * 1.0f / (placeholderFrameCount - 1));
            placeholderAlphas[placeholderFrameCount - 1 - i] = Math.round(maxAlphaValue * (1 - progress));
            PlaceholderAnimator.frameValues[placeholderFrameCount - 1 - i] = Math.round((1 - progress) * (maxAlphaValue - endAlpha)) + endAlpha;
        }
    }

    /**
     * Picks the grid dimensions for the current type once the environment configuration is ready;
     * setCellCount then drops non-positive or unchanged counts.
     */
    private void applyCellCountForType() {
        FenvaTecLauncherEnvironmentManager env = FenvaTecLauncherEnvironmentManager.getInstance();
        if (!env.isConfigReady()) {
            return;
        }

        int countX;
        int countY = 1;

        // The hotseat grid is a single row; only its column count comes from the environment.
        if (cellLayoutType == 1) {
            countX = env.getHotseatCellCountX();
        } else if (cellLayoutType == 3) {
            countX = env.getAppItemCellCountX();
            countY = env.getAppItemCellCountY();
        } else if (cellLayoutType == 2) {
            // For type 2 the column count is taken from previewRows and the row count from
            // previewColumns, exactly as written.
            countX = VSFolderIcon.previewRows;
            countY = VSFolderIcon.previewColumns;
        } else if (cellLayoutType == 4) {
            countX = env.getDockConfig().getCellCountX();
            countY = env.getDockConfig().getCellCountY();
        } else {
            countX = env.getWorkspaceCellCountX();
            countY = env.getWorkspaceCellCountY();
        }

        setCellCount(countX, countY);
    }

    public static Paint getPaint() {
        return LAYER_PAINT;
    }

    public boolean isPlaceholderFadingOut() {
        return placeholderAnimator.isFadeOutMode();
    }

    /**
     * Rebuilds the placeholder tables because the fade length depends on this flag; cellLayoutDrop
     * turns it back off after each drop.
     */
    public void setHideCellLayoutDragOutline(boolean hidden) {
        if (getCellLayoutType() == 2) {
            hideDragOutline = hidden;
            initPlaceholderAnimation();
        }
    }

    /**
     * Inserts a child at its cell. Returns false without touching the child when its origin cell
     * lies outside the grid; a negative span is widened to the full grid extent.
     */
    public boolean addViewInCellLayout(View child, int index, LayoutParams params, boolean markCells) {
        if (params.getCellX() >= 0 && params.getCellX() < cellCountX && params.getCellY() >= 0 && params.getCellY() < cellCountY) {
            // If the horizontal or vertical span is set to -1, it is taken to
            // mean that it spans the extent of the CellLayout
            if (params.cellVSpan < 0) params.cellVSpan = cellCountY;
            if (params.cellHSpan < 0) params.cellHSpan = cellCountX;

            // The child is first detached from its old parent. If that parent sits inside another
            // VSCellLayout, removal goes through that layout's removeView so its occupancy marks
            // are cleared too.
            ViewGroup parent = (ViewGroup) child.getParent();
            ViewParent ancestor = null;
            if (parent != null) {
                ancestor = parent.getParent();
                if (ancestor instanceof VSCellLayout) {
                    parent = (ViewGroup) ancestor;
                }
            }
            if (ancestor != null) {
                ancestor = ancestor.getParent();
            }
            if (ancestor != null) {
                ancestor = ancestor.getParent();
            }
            // Views still hosted by the all-widget list are not detached here
            if (!((ancestor != null ? ancestor.getParent() : null) instanceof VSAllWidgetContainerView)) {
                String msg;
                if (parent != null) {
                    parent.removeView(child);
                    msg = "removeViewFromCellLayout child :" + child;
                } else {
                    msg = "removeViewFromCellLayout child : parent is null";
                }
                LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", msg);
            }
            // With markCells, any view already covering the origin cell is taken straight out of
            // the container before the new child goes in.
            if (markCells) {
                View existing = getViewAtCell(params.getCellX(), params.getCellY());
                if (existing != null) {
                    shortcutsContainer.removeView(existing);
                }
            }
            // Clamps the index to the child count. Example: index 9 with 5 children inserts at 5,
            // the end; ViewGroup also treats -1 as "append".
            int insertIndex = Math.min(index, shortcutsContainer.getChildCount());
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "addViewToCellLayout child:" + child + ",params:" + params);
            shortcutsContainer.addView(child, insertIndex, params);
            // Marking must come after addView because setCellOccupied acts only on views whose
            // parent is already the container.
            if (markCells) markCellOccupied(child);

            // Icons are refreshed unless the launcher is in multi-window mode and the item's
            // container id is -100.
            if (child instanceof VSItemIcon) {
                VSItemIcon icon = (VSItemIcon) child;
                if (FenvaTecLauncher.getInstance() == null || !FenvaTecLauncher.getInstance().isInMultiWindowMode()
                        || icon.getPresenter() == null || icon.getPresenter().getInfo() == null
                        || icon.getPresenter().getInfo().getContainer() != -100L) {
                    icon.refreshIcon(false, "CellLayout");
                }
                // In landscape multi-window, icons are shown at 70 percent scale.
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                    icon.setScaleX(0.7f);
                    icon.setScaleY(0.7f);
                }
                // In edit state, badges are hidden; newly installed app icons also lose their
                // update tag.
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInEditState()
                        && !(child instanceof VSAllWidgetIcon)) {
                    if (icon.getPresenter() instanceof AppIconPresenter && icon.getPresenter().getInfo() != null
                            && icon.getPresenter().getInfo().isNewInstall()) {
                        icon.setBadgeVisible(false);
                        icon.setUpdateTagVisible(false);
                    } else {
                        icon.setBadgeVisible(false);
                    }
                }
                // New icons pick up the presenter's current idle state so they match their
                // neighbours.
                icon.setIdleState(presenter.isIdle());
            }
            updateBackWorkspacePreview(500);
            return true;
        }
        return false;
    }

    /**
     * includeWidgets puts hardware layers only on widget hosts whose provider AppConstants flags
     * for it. includeApp layers every direct child (container and resize frames) and this view;
     * otherwise only the container is layered, and only while the launcher is not paused.
     */
    public void updateChildLayerTypes(boolean includeWidgets, boolean includeApp) {
        if (includeWidgets) {
            int count = shortcutsContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = shortcutsContainer.getChildAt(i);
                if (v != null && v instanceof VSLauncherAppWidgetHostView) {
                    VSLauncherAppWidgetHostView hostView = (VSLauncherAppWidgetHostView) v;
                    if (hostView.getLauncherAppWidgetView() != null) {
                        AppWidgetProviderInfo info = hostView.getLauncherAppWidgetView().getAppWidgetInfo();
                        if (info != null && AppConstants.isHardwareLayerWidget(info.provider)) {
                            hostView.setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
                        }
                    }
                }
            }
        }

        if (includeApp) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v != null) {
                    v.setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
                }
            }
            setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
        } else {
            if (FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isPaused()) {
                shortcutsContainer.setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
            }
        }
    }

    /**
     * The info is handed to the icon first; an icon that has no parent yet, or a null icon, is
     * then reported in the error log.
     */
    public void bindInfoToIcon(ItemInfo info, VSItemIcon icon, BindOptions options) {
        String errorTag;
        if (icon != null) {
            icon.isAcceptingInfo(info, options);
            if (icon.getParent() != null) {
                return;
            }
            errorTag = icon.getTitle() + " is not add in cellLayout!!!";
        } else {
            errorTag = "icon is null!";
        }
        LogUtils2.Logger.error("Launcher.FenvaTecCellLayout", errorTag);
    }

    /**
     * Delegates to the container, which owns the cell-based measuring; a null child only logs a
     * warning.
     */
    @Override
    public void measureChild(View child) {
        if (child == null) {
            com.evmerel.launcher2.util.LogUtils.Logger.warn("Launcher.FenvaTecCellLayout", "measureChild child is null return");
            return;
        }

        shortcutsContainer.measureChild(child);
    }

    @Override
    public void updateDragState(boolean dragging) {
        presenter.updateDragState(dragging);
    }

    public void setChildrenOffset(boolean enabled, int offsetX, int offsetY) {
        shortcutsContainer.setChildrenOffset(enabled, offsetX, offsetY);
    }

    /**
     * Invalidates only on an actual change, so repeated animator frames with the same value cause
     * no redraw.
     */
    protected void setBackgroundAlpha(float alpha) {
        if (backgroundAlphaValue != alpha) {
            backgroundAlphaValue = alpha;
            invalidate();
        }
    }

    /**
     * Transitions between WORKSPACE and USER_FOLDER, in either direction, keep the current
     * transform; any other state change resets pivot and horizontal offset.
     */
    private void resetOnStateChange(FenvaTecLauncher.LauncherState2 state, FenvaTecLauncher.LauncherState2 oldState) {
        if (state == FenvaTecLauncher.LauncherState2.WORKSPACE && oldState == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
            return;
        }
        if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER && oldState == FenvaTecLauncher.LauncherState2.WORKSPACE) {
            return;
        }
        resetTransform();
    }

    /**
     * Pivot at top centre, so later scaling shrinks the page toward its top edge; translationY is
     * left for the caller to set.
     */
    public void resetTransform() {
        setPivotX(getMeasuredWidth() / 2f);
        setPivotY(0f);
        setTranslationX(0f);
    }

    /**
     * Only widgets whose provider AppConstants marks as redraw widgets count. Their window rect is
     * shrunk on every side by the sum of two dimensions. Example: a host at (100,300) sized
     * 400x400 with an inset of 40 matches x from 140 to 460 and y from 340 to 660.
     */
    public boolean isInLeftRightScrollReDrawWidgetArea(float globalTouchX, float globalTouchY) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isInLeftRightScrollReDrawWidgetArea-----------");
        }
        if (shortcutsContainer == null) return false;
        int childCount = shortcutsContainer.getChildCount();
        int offsetY = getResources().getDimensionPixelSize(R.dimen.widget_padding_top_explore) + getResources().getDimensionPixelSize(R.dimen.redraw_widget_touch_ignore_distance);
        for (int i = 0; i < childCount; i++) {
            View child = shortcutsContainer.getChildAt(i);
            if (child instanceof VSLauncherAppWidgetHostView) {
                VSLauncherAppWidgetHostView launcherAppWidgetHost = (VSLauncherAppWidgetHostView) child;
                if (launcherAppWidgetHost.getLauncherAppWidgetView() != null
                        && launcherAppWidgetHost.getLauncherAppWidgetView().getAppWidgetInfo() != null
                        && AppConstants.isRedrawWidget(launcherAppWidgetHost.getLauncherAppWidgetView().getAppWidgetInfo().provider)) {
                    int[] ltWidgetPosition = new int[2];
                    launcherAppWidgetHost.getLocationInWindow(ltWidgetPosition);
                    float iconX = ltWidgetPosition[0];
                    float iconY = ltWidgetPosition[1];
                    float iconWidth = launcherAppWidgetHost.getWidth();
                    float iconHeight = launcherAppWidgetHost.getHeight();
                    if (globalTouchX >= iconX + offsetY && globalTouchX <= iconX + iconWidth - offsetY && globalTouchY >= iconY + offsetY && globalTouchY <= iconY + iconHeight - offsetY) {
                        if (LogUtils2.Logger.DEBUG) {
                            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isInLeftRightScrollReDrawWidgetArea------true-----");
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any widget host matches, with inclusive edges and window coordinates; the inner widget view
     * is consulted only for logging.
     */
    public boolean isRangeWidget(float globalTouchX, float globalTouchY) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isRangeWidget-----------");
        }
        if (shortcutsContainer == null) return false;
        int childCount = shortcutsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View dragViewT = shortcutsContainer.getChildAt(i);
            if (dragViewT instanceof VSLauncherAppWidgetHostView) {
                VSLauncherAppWidgetHostView launcherAppWidgetHost = (VSLauncherAppWidgetHostView) dragViewT;
                int[] ltWidgetPosition = new int[2];
                launcherAppWidgetHost.getLocationInWindow(ltWidgetPosition);
                float iconX = ltWidgetPosition[0];
                float iconY = ltWidgetPosition[1];
                float iconWidth = launcherAppWidgetHost.getWidth();
                float iconHeight = launcherAppWidgetHost.getHeight();

                if (globalTouchX >= iconX && globalTouchX <= iconX + iconWidth && globalTouchY >= iconY && globalTouchY <= iconY + iconHeight) {
                    if (launcherAppWidgetHost.getLauncherAppWidgetView() != null) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isRangeWidget------true-----" +
                                "iconX =" + iconX + "," + "iconY =" + iconY + "," +
                                "iconWidth =" + iconWidth + "," + "iconHeight =" + iconHeight + "," +
                                "ComponentName =" + (launcherAppWidgetHost.getLauncherAppWidgetView().getAppWidgetInfo() == null ? "null" : launcherAppWidgetHost.getLauncherAppWidgetView().getAppWidgetInfo().provider));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same inclusive window-coordinate test as isRangeWidget, widened to icon views; the first
     * matching child in container order decides.
     */
    public boolean isRangeWidgetOrAppView(float globalTouchX, float globalTouchY) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isRangeWidgetOrAppView-----------");
        }
        if (shortcutsContainer == null) return false;
        int childCount = shortcutsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View dragViewT = shortcutsContainer.getChildAt(i);
            if (dragViewT instanceof VSItemIcon) {
                VSItemIcon icon = (VSItemIcon) dragViewT;
                int[] ltWidgetPosition = new int[2];
                icon.getLocationInWindow(ltWidgetPosition);
                float iconX = ltWidgetPosition[0];
                float iconY = ltWidgetPosition[1];
                float iconWidth = icon.getWidth();
                float iconHeight = icon.getHeight();

                if (globalTouchX >= iconX && globalTouchX <= iconX + iconWidth && globalTouchY >= iconY && globalTouchY <= iconY + iconHeight) {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isRangeWidgetOrAppView------true-----");
                    }
                    return true;
                }
            } else if (dragViewT instanceof VSLauncherAppWidgetHostView) {
                VSLauncherAppWidgetHostView launcherAppWidgetHost = (VSLauncherAppWidgetHostView) dragViewT;
                int[] ltWidgetPosition = new int[2];
                launcherAppWidgetHost.getLocationInWindow(ltWidgetPosition);
                float iconX = ltWidgetPosition[0];
                float iconY = ltWidgetPosition[1];
                float iconWidth = launcherAppWidgetHost.getWidth();
                float iconHeight = launcherAppWidgetHost.getHeight();

                if (globalTouchX >= iconX && globalTouchX <= iconX + iconWidth && globalTouchY >= iconY && globalTouchY <= iconY + iconHeight) {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isRangeWidgetOrAppView------true-----");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first container child, in child order, whose window rect contains the point;
     * only widget hosts and icons are tested.
     */
    public View getInRangeChild(float globalTouchX, float globalTouchY) {
        if (shortcutsContainer == null) return null;
        int childCount = shortcutsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = shortcutsContainer.getChildAt(i);
            int[] location = new int[2];
            if (child instanceof VSLauncherAppWidgetHostView) {
                VSLauncherAppWidgetHostView launcherAppWidgetHost = (VSLauncherAppWidgetHostView) child;
                launcherAppWidgetHost.getLocationInWindow(location);
                float iconX = location[0];
                float iconY = location[1];
                float iconWidth = launcherAppWidgetHost.getWidth();
                float iconHeight = launcherAppWidgetHost.getHeight();
                if (globalTouchX >= iconX && globalTouchX <= iconX + iconWidth && globalTouchY >= iconY && globalTouchY <= iconY + iconHeight) {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Celllayout getInRangeChild------LauncherAppWidgetHostView-----");
                    }
                    return launcherAppWidgetHost;
                }
            } else if (child instanceof VSItemIcon) {
                VSItemIcon icon = (VSItemIcon) child;
                icon.getLocationInWindow(location);
                float iconX = location[0];
                float iconY = location[1];
                float iconWidth = icon.getWidth();
                float iconHeight = icon.getHeight();
                if (globalTouchX >= iconX && globalTouchX <= iconX + iconWidth && globalTouchY >= iconY && globalTouchY <= iconY + iconHeight) {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Celllayout getInRangeChild------ItemIcon-----");
                    }
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * Moves this page to the transform of the target launcher state: translationY, scaleX, scaleY
     * and background alpha are animated over 350 ms, or set at once when isAnimAndAlpha is false.
     */
    @Override
    public void playStateChangedAnim(boolean isAnimAndAlpha, final FenvaTecLauncher.LauncherState2 state, FenvaTecLauncher.LauncherState2 oldState) {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "playStateChangedAnim isAnim = " + isAnimAndAlpha + ", state = " + state + ", oldState = " + oldState);
        // clearAnimation stops only a legacy view Animation; a running stateAnimator is cancelled
        // only on the non-animated path below.
        clearAnimation();

        AnimatorSet set = new AnimatorSet();

        // Runs before the current transform is read, so outside the WORKSPACE and USER_FOLDER pair
        // the animation starts from translationX 0.
        resetOnStateChange(state, oldState);
        float startScale;
        // Menu states scale to the workspace's menu scale, falling back to 0.8 when the workspace
        // or its presenter is missing.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null
                && FenvaTecLauncher.getInstance().getWorkspace().getPresenter() != null) {
            startScale = FenvaTecLauncher.getInstance().getWorkspace().getPresenter().getMenuScale();
        } else {
            startScale = 0.8f;
        }
        // Local target alpha that shadows the field; states that keep this default end with a 20
        // percent background.
        float backgroundAlphaValue = 0.2f;
        float scaleY = 1.0f;
        int pageOffset;
        float startTransTion;
        int state_offset;
        // Each case fixes the scale targets, the vertical offset, pageOffset (used to push pages
        // left and right of the current one) and state_offset (the side-page offset when returning
        // to WORKSPACE).
        switch (state) {
            case WORKSPACE:
                state_offset = getResources().getDimensionPixelSize(R.dimen.menu_mode_page_space);
                startScale = 1.0f;
                pageOffset = 0;
                backgroundAlphaValue = 0f;
                startTransTion = 0f;
                break;
            // The vertical drop is the menu translation ratio times the available height. Example:
            // a ratio of 0.05 with a 2400 px screen gives 120 px; in multi-window the window
            // height is used.
            case MENU_DRAG:
            case MENU_ALL_APPS_DRAG: {
                float ratio;
                int height;
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                    ratio = ScreenUtils.getMenuTranslationRatio();
                    height = FenvaTecLauncher.getInstance().getMultiWindowHeight();
                } else {
                    ratio = ScreenUtils.getMenuTranslationRatio();
                    height = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
                }
                startTransTion = ratio * height;
                scaleY = startScale;
                pageOffset = 0;
                state_offset = 0;
                break;
            }
            // Same drop as the drag states, plus a side-page push and a snapshot of item rects for
            // the current screen.
            case MENU: {
                pageOffset = getResources().getDimensionPixelSize(R.dimen.menu_mode_page_space);
                float ratio;
                int height;
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                    ratio = ScreenUtils.getMenuTranslationRatio();
                    height = FenvaTecLauncher.getInstance().getMultiWindowHeight();
                } else {
                    ratio = ScreenUtils.getMenuTranslationRatio();
                    height = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
                }
                startTransTion = ratio * height;
                // The snapshot is taken here, before the animation moves anything, and is read
                // later through getCurrentScreenItemRectMap.
                getCurrentScreenItemDrawableRectMaps();
                scaleY = startScale;
                state_offset = 0;
                break;
            }
            // Unscaled, but keeps the 20 percent background alpha default.
            case MENU_SETTING:
                state_offset = getResources().getDimensionPixelSize(R.dimen.menu_mode_page_space);
                startScale = 1.0f;
                pageOffset = 0;
                startTransTion = 0f;
                break;
            // Layout switch scales both axes by the workspace's layout-switch constant.
            case LAYOUT_SWITCH:
                FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
                ScreenUtils.getScreenWidth();
                startScale = WorkspacePresenter.LAYOUT_SWITCH_SCALE;
                scaleY = WorkspacePresenter.LAYOUT_SWITCH_SCALE;
                state_offset = getResources().getDimensionPixelSize(R.dimen.menu_mode_page_space);
                pageOffset = 0;
                startTransTion = 0f;
                break;
            // Scales the page to nothing and clears its background.
            case MENU_FOLDER_DRAG:
                startScale = 0f;
                pageOffset = 0;
                backgroundAlphaValue = 0f;
                startTransTion = 0f;
                scaleY = 0f;
                state_offset = 0;
                break;
            // Any other state returns the page to identity with no background.
            default:
                startScale = 1.0f;
                pageOffset = 0;
                backgroundAlphaValue = 0f;
                startTransTion = 0f;
                state_offset = 0;
                break;
        }

        if (isAnimAndAlpha) {
            // The animated path does nothing at all for the WORKSPACE and USER_FOLDER pair,
            // leaving the page as it is.
            if ((state == FenvaTecLauncher.LauncherState2.WORKSPACE && oldState == FenvaTecLauncher.LauncherState2.USER_FOLDER)
                    || (state == FenvaTecLauncher.LauncherState2.USER_FOLDER && oldState == FenvaTecLauncher.LauncherState2.WORKSPACE)) {
                return;
            }

            // Postpones the overlay controller for 400 ms, slightly longer than the 350 ms
            // animation.
            OverlayController.getInstance().postponeFor(400);

            // Current values are the animation start points so that an interrupted transition
            // continues from where it stopped.
            float oldTransitionX = getTranslationX();
            float oldTransitionY = getTranslationY();
            float oldScaleX = getScaleX();
            float oldScaleY = getScaleY();
            float oldBackgroundAlphaValue = getBackgroundAlpha();

            // whichNow is this page's index and curPageIndex the workspace's target page;
            // comparing them tells which side of the current page this one sits on.
            int whichNow = FenvaTecLauncher.getInstance().getWorkspace().scrollToPageDelegate(getScreenId());
            int curPageIndex = FenvaTecLauncher.getInstance().getWorkspace().getNextPage();
            // Side pages start pageOffset times 4 further out, signed by layout direction, so RTL
            // flips the side. Example: a 30 px page space starts a left page 120 px further left.
            // Returning to WORKSPACE instead pivots on the inner edge and starts at 2.2 times
            // state_offset.
            if (whichNow < curPageIndex) {//左侧
                oldTransitionX -= (float) (DeviceUtils2.getLayoutDirectionSign() * pageOffset * 4);
                if (state == FenvaTecLauncher.LauncherState2.WORKSPACE) {
                    setPivotX(getMeasuredWidth());
                    oldTransitionX = -DeviceUtils2.getLayoutDirectionSign() * state_offset * 2.2f;
                }
            } else if (whichNow > curPageIndex) {//右侧
                oldTransitionX += (float) (DeviceUtils2.getLayoutDirectionSign() * pageOffset * 4);
                if (state == FenvaTecLauncher.LauncherState2.WORKSPACE) {
                    setPivotX(0f);
                    oldTransitionX = DeviceUtils2.getLayoutDirectionSign() * state_offset * 2.2f;
                }
            }

            // Horizontal offset always animates to 0; the other four animate to the targets chosen
            // in the switch.
            ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", oldTransitionX, 0f);
            ObjectAnimator transY = ObjectAnimator.ofFloat(this, "translationY", oldTransitionY, startTransTion);
            ObjectAnimator scX = ObjectAnimator.ofFloat(this, "scaleX", oldScaleX, startScale);
            ObjectAnimator scY = ObjectAnimator.ofFloat(this, "scaleY", oldScaleY, scaleY);
            ObjectAnimator scAlpha = ObjectAnimator.ofFloat(this, "backgroundAlpha", oldBackgroundAlphaValue, backgroundAlphaValue);

            set.setDuration(350L);
            // States other than MENU, MENU_SETTING and LAYOUT_SWITCH use one interpolator for the
            // whole set; those three get per-animator curves, with the alpha on its own curve.
            if (state != FenvaTecLauncher.LauncherState2.MENU
                    && state != FenvaTecLauncher.LauncherState2.MENU_SETTING
                    && state != FenvaTecLauncher.LauncherState2.LAYOUT_SWITCH) {
                if (state == FenvaTecLauncher.LauncherState2.WORKSPACE) {
                    set.setInterpolator(PLACEHOLDER_INTERPOLATOR);
                } else {
                    set.setInterpolator(AnimUtils.DEFAULT_INTERPOLATOR);
                }
            } else {
                transX.setInterpolator(STANDARD_INTERPOLATOR);
                transY.setInterpolator(STANDARD_INTERPOLATOR);
                scX.setInterpolator(STANDARD_INTERPOLATOR);
                scY.setInterpolator(STANDARD_INTERPOLATOR);
                scAlpha.setInterpolator(ALPHA_INTERPOLATOR);
            }

            // In layout switch while the presenter is not idle, the page is hidden for the
            // duration of the animation and made visible at its end.
            final boolean clearAlpha = state == FenvaTecLauncher.LauncherState2.LAYOUT_SWITCH && !presenter.isIdle();

            // All five animators start together and share the set's 350 ms duration.
            set.play(scX).with(scY).with(transX).with(transY).with(scAlpha);

            set.addListener(new AnimationCallback() {
                @Override
                public void onLauncherAnimationStart(Animator animator) {
                    if (clearAlpha) {
                        VSCellLayout.this.setAlpha(0f);
                    }
                }

                @Override
                public void onLauncherAnimationEnd(Animator animator) {
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onLauncherAnimationEnd");
                    if (clearAlpha) {
                        VSCellLayout.this.setAlpha(1f);
                    }
                    // Returning to WORKSPACE forces exact identity values at the end, so the page
                    // is left unscaled and untranslated.
                    if (state == FenvaTecLauncher.LauncherState2.WORKSPACE) {
                        VSCellLayout.this.setTranslationX(0f);
                        VSCellLayout.this.setBackgroundAlpha(0f);
                        VSCellLayout.this.setScaleX(1.0f);
                        VSCellLayout.this.setScaleY(1.0f);
                    }
                }

                @Override
                public void onLauncherAnimationCancel(Animator animator) {
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "HomeNotNormal playStateChangedAnim: onAnimationCancel");
                }
            });
            // Stored so a later non-animated call can cancel it before writing values.
            stateAnimator = set;
            set.start();
        } else {
            // Cancelling first stops a running state animation from overwriting the values written
            // next.
            if (stateAnimator != null) {
                stateAnimator.cancel();
            }

            // Unlike the animated path, this branch applies the targets even for the WORKSPACE and
            // USER_FOLDER pair.
            setTranslationX(0f);
            setTranslationY(startTransTion);
            setScaleX(startScale);
            setScaleY(scaleY);
            setBackgroundAlpha(backgroundAlphaValue);
        }
    }

    @Override
    public void applyOccupancy(int[] cell, GridOccupancy occupancy) {
        presenter.applyOccupancy(cell, occupancy);
    }

    /**
     * Shrinks shortcut and folder icons of this layout's container from scale 1 to 0.6 over 400 ms
     * while fading them to transparent over 300 ms; when the scale part ends, new drawables are
     * swapped in and showTitleFadeIn brings the icons back.
     */
    public void playShrinkAnim(boolean isPush) {
        if (shortcutsFading) return;
        // Cleared before a new round, so icons can only receive drawables gathered for this
        // shrink.
        newDrawableCache.clear();

        enterAnimator = new AnimatorSet();
        final ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        if (container == null)
            return;
        // Scale and alpha run as separate value animators that write to the children on each
        // frame, which lets applyIconScale filter children by container id.
        ValueAnimator scAnim = ValueAnimator.ofFloat(1f, 0.6f);
        scAnim.setDuration(400L);
        scAnim.setInterpolator(SLOW_IN_INTERPOLATOR);
        scAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scaleValue = (Float) valueAnimator.getAnimatedValue();
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = container.getChildAt(i);
                    if (child != null && child instanceof VSShortcutIcon) {
                        VSShortcutIcon icon = (VSShortcutIcon) child;
                        applyIconScale(icon, scaleValue);
                    } else if (child != null && child instanceof VSFolderIcon) {
                        VSFolderIcon folderIcon = (VSFolderIcon) child;
                        applyIconScale(folderIcon, scaleValue);
                    }
                }
            }
        });
        // The end callback also runs after a cancel, since ValueAnimator reports onAnimationEnd
        // after cancellation, so the fade-back still follows.
        scAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Replacement icons come from VSFancyDrawableManager once the icons are small and
                // invisible; folder icons also rebuild their previews after the swap.
                newDrawableCache = VSFancyDrawableManager.getInstance().getNewDrawableCache();
                if (newDrawableCache != null && newDrawableCache.size() > 0) {
                    for (Map.Entry<VSItemIcon, Drawable> entry : newDrawableCache.entrySet()) {
                        VSItemIcon key = entry.getKey();
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "mNewDrawableCache update icon :" + (key != null ? key.getTitle() : "NULL"));
                        Drawable value = entry.getValue();
                        if (key != null) {
                            key.setIcon(value);
                        }
                        if (key instanceof VSFolderIcon) {
                            ((VSFolderIcon) key).refreshPreview();
                        }
                    }
                }
                showTitleFadeIn();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Raised on start rather than on call, so the guard in playShrinkAnim takes effect
                // once the animation has begun.
                shortcutsFading = true;
            }
        });
        // The alpha part ends 100 ms before the scale part, so icons are fully transparent before
        // the drawables are swapped.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1f, 0f);
        alphaAnim.setDuration(300L);
        alphaAnim.setInterpolator(SLOW_IN_INTERPOLATOR);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (Float) valueAnimator.getAnimatedValue();
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = container.getChildAt(i);
                    if (child != null && child instanceof VSShortcutIcon) {
                        ((VSShortcutIcon) child).setAlpha(alpha);
                    } else if (child != null && child instanceof VSFolderIcon) {
                        ((VSFolderIcon) child).setAlpha(alpha);
                    }
                }
            }
        });
        enterAnimator.play(scAnim).with(alphaAnim);
        enterAnimator.start();
    }

    /**
     * Scales only folder icons whose container id matches this layout: -101 for type 1 layouts,
     * -100 for the others. Other folders keep their scale.
     */
    private void applyIconScale(VSFolderIcon icon, float scale) {
        if (getCellLayoutType() == 1 ? icon.getPresenter().getInfo().getContainer() == -101L
                : icon.getPresenter().getInfo().getContainer() == -100L) {
            icon.setScaleX(scale);
            icon.setScaleY(scale);
        }
    }

    /**
     * Same container-id filter as the folder overload, applied to shortcut icons.
     */
    private void applyIconScale(VSShortcutIcon icon, float scale) {
        if (getCellLayoutType() == 1 ? icon.getPresenter().getInfo().getContainer() == -101L
                : icon.getPresenter().getInfo().getContainer() == -100L) {
            icon.setScaleX(scale);
            icon.setScaleY(scale);
        }
    }

    /**
     * Scans occupied[i][countY - 1] for i from 0 to countX - 1 and returns true only when none is
     * set. Example: countX 4, countY 5 and occupied[2][4] true give false.
     */
    public boolean isColumnEmpty(int countX, int countY, boolean[][] occupied) {
        boolean found = false;
        for (int i = 0; i < countX; i++) {
            if (found || occupied[i][countY - 1]) {
                found = true;
            }
        }
        return !found;
    }

    /**
     * Scans occupied[countX - 1][j] for j from 0 to countY - 1 and returns true only when none is
     * set.
     */
    public boolean isRowEmpty(int countX, int countY, boolean[][] occupied) {
        boolean found = false;
        for (int j = 0; j < countY; j++) {
            if (found || occupied[countX - 1][j]) {
                found = true;
            }
        }
        return !found;
    }

    public boolean isVacantSpan(int checkType, int[] cells, int spanX, int spanY) {
        return presenter.isVacantSpan(checkType, cells, spanX, spanY);
    }

    // 占用当前Item的cellX,cellY
    public void markCellOccupied(View child) {
        // Has effect only once the child's parent is the container; see setCellOccupied.
        setCellOccupied(child, true);
    }

    /**
     * Pushes the current cell size together with the given gaps; does nothing while the container
     * does not exist yet.
     */
    protected void updateChildSpacing(int widthGap, int heightGap) {
        if (shortcutsContainer != null) {
            shortcutsContainer.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap);
        }
    }

    /**
     * When true, shows the "not enough space" toast and reports an event if a launcher exists,
     * then drops the flag again, so every later call with true repeats the toast and calls with
     * false change nothing.
     */
    public void setWarmingNoSpace(boolean state) {
        if (isWarmingNoSpace != state) {
            isWarmingNoSpace = state;
            if (state) {
                FenvaTecLauncher vmain = FenvaTecLauncher.getInstance();
                if (vmain != null) {
                    ToastUtils.show(vmain, R.string.current_page_not_enough_space);
                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).report("014|001|02|097", false, true);
                }
                isWarmingNoSpace = false;
            }
        }
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        shortcutsContainer.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        shortcutsContainer.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Drops layers on widget hosts in the container, on every direct child and on this view.
     */
    public void clearLayerTypes() {
        int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = shortcutsContainer.getChildAt(i);
            if (v != null && v instanceof VSLauncherAppWidgetHostView) {
                ((VSLauncherAppWidgetHostView) v).setLayerType(LAYER_TYPE_NONE, LAYER_PAINT);
            }
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v != null) {
                v.setLayerType(LAYER_TYPE_NONE, LAYER_PAINT);
            }
        }
        // Resetting the shared paint affects every layout that uses it.
        setLayerType(LAYER_TYPE_NONE, LAYER_PAINT);
        if (LAYER_PAINT != null)
            LAYER_PAINT.reset();
    }

    /**
     * Layers every direct child, the container and any resize frames included, plus this view.
     */
    public void forceEnableHardwareLayers() {
        int childCount = getChildCount();
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "workspaceHW forceEnableHardwareLayers disable HW screen:" + getScreenRank() + ",childCount:" + childCount + ",cellLayoutType:" + getCellLayoutType());
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v != null) {
                v.setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
            }
        }
        setLayerType(LAYER_TYPE_HARDWARE, LAYER_PAINT);
        // The container's layer type is written into a trace section name, with a separate name
        // for hotseat layouts; the section is begun and ended at once, so it acts as a marker.
        int type = shortcutsContainer.getLayerType();
        if (getCellLayoutType() == 1) {
            Trace.traceBegin(8L, "shortCutLayerHot_" + type);
        } else {
            Trace.traceBegin(8L, "shortCutLayer_" + type);
        }
        Trace.traceEnd(8L);
    }

    /**
     * Mirrors forceEnableHardwareLayers with LAYER_TYPE_NONE and also resets the shared paint.
     */
    public void disableHardwareLayersForce() {
        int childCount = getChildCount();
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "workspaceHW forceDisableHardwareLayers disable HW screen:" + getScreenRank() + ",childCount:" + childCount + ",cellLayoutType:" + getCellLayoutType());
        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            if (v != null) {
                v.setLayerType(LAYER_TYPE_NONE, LAYER_PAINT);
            }
        }
        setLayerType(LAYER_TYPE_NONE, LAYER_PAINT);
        if (LAYER_PAINT != null)
            LAYER_PAINT.reset();
    }

    /**
     * View.buildLayer renders the container into its layer right away; it has no effect while the
     * container's layer type is NONE.
     */
    public void buildShortcutsLayer() {
        shortcutsContainer.buildLayer();
    }

    @Override
    public int cellToIndex(int cellX, int cellY) {
        return presenter.cellToIndex(cellX, cellY);
    }

    @Override
    public int cellToRank(int cellX, int cellY) {
        return presenter.cellToRank(cellX, cellY);
    }

    public boolean isHardwareLayerActive() {
        return shortcutsContainer.getLayerType() == LAYER_TYPE_HARDWARE;
    }

    /**
     * Acts only on children that sit in the container, and marks the region at their committed
     * cellX/cellY with their spans, never the temporary coordinates.
     */
    private void setCellOccupied(View child, boolean occupied) {
        if (child != null && child.getParent() == shortcutsContainer) {
            VSCellLayout.LayoutParams layoutParams = (VSCellLayout.LayoutParams) child.getLayoutParams();
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "setCellOccupied :" + child + ":params:" + layoutParams.hashCode() + ":params:" + layoutParams + ":occupied:" + occupied);
            presenter.getOccupancy().markCells(layoutParams.getCellX(), layoutParams.getCellY(), layoutParams.getCellHSpan(), layoutParams.getCellVSpan(), occupied);
        }
    }

    /**
     * Same guard as setCellOccupied, but frees the region through the presenter's markCells
     * instead of writing the occupancy directly.
     */
    public void releaseCells(View child) {
        if (child != null && child.getParent() == shortcutsContainer) {
            VSCellLayout.LayoutParams layoutParams = (VSCellLayout.LayoutParams) child.getLayoutParams();
            presenter.markCells(layoutParams.getCellX(), layoutParams.getCellY(), layoutParams.getCellHSpan(), layoutParams.getCellVSpan(), false);
        }
    }

    /**
     * Frees the child's region in the presenter's temporary occupancy, leaving the committed grid
     * untouched.
     */
    public void releaseTempCells(View child) {
        if (child != null && child.getParent() == shortcutsContainer) {
            VSCellLayout.LayoutParams layoutParams = (VSCellLayout.LayoutParams) child.getLayoutParams();
            presenter.markTempCells(layoutParams.getCellX(), layoutParams.getCellY(), layoutParams.getCellHSpan(), layoutParams.getCellVSpan(), false);
        }
    }

    /**
     * Placement test with no offset; false when the presenter has no occupancy.
     */
    public boolean canPlaceAt(int[] position, int hSpan, int vSpan) {
        return isVacantAt(position, hSpan, vSpan, 0, 0);
    }

    /**
     * A missing occupancy counts as "not vacant".
     */
    public boolean isVacantAt(int[] position, int hSpan, int vSpan, int offsetX, int offsetY) {
        GridOccupancy occupancy = presenter.getOccupancy();
        return occupancy != null && occupancy.isVacantAt(position, hSpan, vSpan, offsetX, offsetY);
    }

    public boolean isVacantFrom(int[] position, int hSpan, int vSpan) {
        GridOccupancy occupancy = presenter.getOccupancy();
        return occupancy == null ? false : occupancy.isVacantFrom(position, hSpan, vSpan, 0, 0);
    }

    public boolean findVacantCell(int[] result, int hSpan, int vSpan) {
        GridOccupancy occupancy = presenter.getOccupancy();
        return occupancy == null ? false : occupancy.findVacantCell(result, hSpan, vSpan);
    }

    public boolean canPlaceWithViews(int[] position, int hSpan, int verSpan, List<View> ignoreViews,
                                     int countX, int countY, int[] realOccupiedX,
                                     int[] realOccupiedY) {
        return presenter.canPlaceWithViews(position, hSpan, verSpan, ignoreViews, countX, countY, realOccupiedX, realOccupiedY);
    }

    public boolean canPlaceWithViewsAt(int[] position, int hSpan, int verSpan, List<View> ignoreViews,
                                       int countX, int countY, int[] realOccupiedX,
                                       int[] realOccupiedY) {
        return presenter.canPlaceWithViewsAt(position, hSpan, verSpan, ignoreViews, countX, countY, realOccupiedX, realOccupiedY);
    }

    /**
     * Both of these consult the presenter's temporary occupancy instead of the committed grid.
     */
    public boolean isVacantAlong(int[] pos, int spanX, int[] spanXY) {
        return presenter.getTempOccupancy().isVacantAlong(pos, spanX, spanXY);
    }

    public boolean isVacantWithin(int[] pos, int spanX, int[] spanXY) {
        return presenter.getTempOccupancy().isVacantWithin(pos, spanX, spanXY);
    }

    @Override
    public boolean isVacantBefore(int[] pos, int spanX, int[] spanXY) {
        return presenter.isVacantBefore(pos, spanX, spanXY);
    }

    @Override
    public boolean isVacantAfter(int[] pos, int spanX, int[] spanXY) {
        return presenter.isVacantAfter(pos, spanX, spanXY);
    }

    @Override
    public int getScreenRank() {
        return presenter.getScreenRank();
    }

    @Override
    public long getScreenId() {
        return presenter.getScreenId();
    }

    @Override
    public boolean isIdle() {
        return presenter.isIdle();
    }

    /**
     * Invalidates only when the flag actually changes.
     */
    public void setIsDragOverlapping(boolean isOverlapping) {
        if (isDragOverlapping != isOverlapping) {
            isDragOverlapping = isOverlapping;
            invalidate();
        }
    }

    /**
     * Applies only to shortcut icons: hiding sets an empty title, showing restores the app label.
     */
    public void setTitleVisible(boolean show) {
        ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        if (container == null) return;

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child != null && child instanceof VSShortcutIcon) {
                VSShortcutIcon icon = (VSShortcutIcon) child;
                icon.setTitle(!show ? "" : icon.getPresenter().getInfo().getAppData().getLabel().toString());
            }
        }
    }

    /**
     * Restores icons after playShrinkAnim: one animator scales them from 0.6 back to 1 and another
     * fades them from 0 to 1, both after a 230 ms delay; the end callback resets scale and alpha
     * exactly, replays notification badges and releases the shrink guard.
     */
    public void showTitleFadeIn() {
        final ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        if (container == null)
            return;
        exitAnimator = new AnimatorSet();
        // Its animated value is passed to applyIconScale, so it drives scale even though it is
        // named for fading.
        ValueAnimator fadeAnimation = ValueAnimator.ofFloat(0.6f, 1f);
        fadeAnimation.setDuration(450L);
        fadeAnimation.setStartDelay(230L);
        fadeAnimation.setInterpolator(SLOW_IN_INTERPOLATOR);
        fadeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float textAlpha = (Float) valueAnimator.getAnimatedValue();
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = container.getChildAt(i);
                    if (child != null && child instanceof VSShortcutIcon) {
                        VSShortcutIcon icon = (VSShortcutIcon) child;
                        applyIconScale(icon, textAlpha);
                    } else if (child != null && child instanceof VSFolderIcon) {
                        VSFolderIcon folderIcon = (VSFolderIcon) child;
                        applyIconScale(folderIcon, textAlpha);
                    }
                }
            }
        });
        fadeAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the guard here lets playShrinkAnim run again.
                shortcutsFading = false;
                int count = container.getChildCount();
                int notificationcount = 0;
                for (int i = 0; i < count; i++) {
                    final View child = container.getChildAt(i);
                    if (child != null && child instanceof VSShortcutIcon) {
                        VSShortcutIcon icon = (VSShortcutIcon) child;
                        applyIconScale(icon, 1f);
                        icon.setAlpha(1f);
                        if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null && icon.getPresenter().getInfo().getAppData() != null) {
                            notificationcount = icon.getPresenter().getInfo().getAppData().getNotificationCount();
                        }
                        icon.showNotificationBadgeAlphaAnim(notificationcount, false);
                    } else if (child != null && child instanceof VSFolderIcon) {
                        VSFolderIcon icon = (VSFolderIcon) child;
                        applyIconScale(icon, 1f);
                        icon.setAlpha(1f);
                        if (icon.getPresenter() != null && icon.getPresenter().getInfo() != null && icon.getPresenter().getInfo().getAppData() != null) {
                            notificationcount = icon.getPresenter().getInfo().getAppData().getNotificationCount();
                        }
                        icon.showNotificationBadgeAlphaAnim(notificationcount, false);
                    }
                }
                // Clears the drawable map that the shrink end callback assigned.
                newDrawableCache.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        // Alpha is written only to shortcut and folder icons, the same children the shrink faded
        // out.
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimation.setDuration(450L);
        alphaAnimation.setStartDelay(230L);
        alphaAnimation.setInterpolator(SLOW_IN_INTERPOLATOR);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float alpha = (Float) valueAnimator.getAnimatedValue();
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = container.getChildAt(i);
                    if (child != null && child instanceof VSShortcutIcon) {
                        ((VSShortcutIcon) child).setAlpha(alpha);
                    } else if (child != null && child instanceof VSFolderIcon) {
                        ((VSFolderIcon) child).setAlpha(alpha);
                    }
                }
            }
        });

        // AnimatorSet.setDuration and setInterpolator replace the values on every child animation,
        // so both children run 900 ms with this interpolator; their 230 ms start delays are kept.
        exitAnimator.setInterpolator(SLOW_IN_INTERPOLATOR);
        exitAnimator.setDuration(900L);
        exitAnimator.play(fadeAnimation).with(alphaAnimation);
        exitAnimator.start();
    }

    @Override
    public void setItemPlacementDirty(boolean dirty) {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "setItemPlacementDirty dirty:" + dirty);
        presenter.setItemPlacementDirty(dirty);
    }

    public Map<String, ItemInfo> getRemoveWidgetInfos() {
        return mRemovedWidgetInfos;
    }

    public boolean isEmpty() {
        return shortcutsContainer.getChildCount() == 0;
    }

    /**
     * Ignores calls that change nothing, that come before a presenter exists, or that carry a zero
     * or negative count. Example: (0,6) is dropped, while (4,6) over (4,5) is stored and the
     * presenter is told the grid size changed.
     */
    public void setCellCount(int cellCountX, int cellCountY) {
        if (this.cellCountX == cellCountX && this.cellCountY == cellCountY) return;
        if (presenter != null && cellCountX > 0 && cellCountY > 0) {
            this.cellCountX = cellCountX;
            this.cellCountY = cellCountY;
            presenter.onGridSizeChanged();
        }
    }

    @Override
    public int getCellLayoutType() {
        return cellLayoutType;
    }

    @Override
    public int getCellCountX() {
        return cellCountX;
    }

    @Override
    public int getCellCountY() {
        return cellCountY;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellCount() {
        return shortcutsContainer.getChildCount();
    }

    /**
     * Returns the base cell size for the type straight from resources, config and environment,
     * without the multi-window overrides, so it is usable before any measure pass.
     */
    public int[] getCellWidthHeightBeforeMeasure() {
        int[] size = new int[2];
        FenvaTecLauncherEnvironmentManager env = FenvaTecLauncherEnvironmentManager.getInstance();
        if (cellLayoutType == 2) {
            Resources res = FenvaTecLauncher.getInstance().getResources();
            size[0] = res.getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
            size[1] = res.getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
        } else if (cellLayoutType == 1) {
            size[0] = env.getHotseatCellWidth();
            size[1] = env.getHotseatCellHeight();
        } else if (cellLayoutType == 3) {
            ConfigManager configManager = ConfigManager.getInstance();
            configManager.ensureLoaded();
            CellSpan span = configManager.getAppItemCellSize();
            size[0] = span.getWidth();
            size[1] = span.getHeight();
        } else if (cellLayoutType == 4) {
            size[0] = env.getDockCellWidth();
            size[1] = env.getDockCellHeight();
        } else {
            size[0] = env.getWorkspaceCellWidth();
            size[1] = env.getWorkspaceCellHeight();
        }
        return size;
    }

    /**
     * Gaps are not included. Example: top and bottom padding 20 each, 6 rows of 240 px give 1480.
     */
    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + cellCountY * cellHeight;
    }

    /**
     * Gaps are not included. Example: side padding 20 each, 4 columns of 200 px give 840.
     */
    public int getDesiredWidth() {
        return getPaddingLeft() + getPaddingRight() + cellCountX * cellWidth;
    }

    public int getHeightGap() {
        return heightGap;
    }

    /**
     * Does nothing when there is no launcher or no back workspace preview.
     */
    public void updateBackWorkspacePreview(int scrollX) {
        FenvaTecLauncher vmain = FenvaTecLauncher.getInstance();
        if (vmain != null && vmain.getBackWorkspacePreview() != null) {
            vmain.getBackWorkspacePreview().update(this, scrollX);
        }
    }

    private float getBackgroundAlpha() {
        return backgroundAlphaValue;
    }

    /**
     * Returns child 0 cast to the container type, or null when the layout has no children at all.
     */
    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        if (getChildCount() > 0) {
            return (ShortcutAndWidgetContainer) getChildAt(0);
        }
        return null;
    }

    @Override
    public ShortcutAndWidgetContainer getShortcutAndWidgetContainer() {
        return shortcutsContainer;
    }

    /**
     * Returns the first child whose committed cell rectangle covers the cell. Example: a child at
     * (1,2) spanning 2x2 covers columns 1 and 2 and rows 2 and 3, so (2,3) finds it.
     */
    @Override
    public View getViewAtCell(int cellX, int cellY) {
        int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = shortcutsContainer.getChildAt(i);
            if (child != null) {
                VSCellLayout.LayoutParams params = (VSCellLayout.LayoutParams) child.getLayoutParams();
                if (params.getCellX() <= cellX && cellX < (params.getCellX() + params.cellHSpan) &&
                        (params.getCellY() <= cellY) && (cellY < params.getCellY() + params.cellVSpan)) {
                    return child;
                }
            }
        }
        return null;
    }

    public VSItemIcon findIconForInfo(ItemInfo info) {
        int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = shortcutsContainer.getChildAt(i);
            if (child instanceof VSItemIcon) {
                VSItemIcon icon = (VSItemIcon) child;
                if (icon.getPresenter().getInfo() == info) {
                    return icon;
                }
                if (info != null) {
                    return info.getIconView();
                }
            }
        }
        return null;
    }

    /**
     * Applies configuration padding and recomputes the background rect; both depend on the type
     * and on whether pages mirror their padding.
     */
    public void setLayoutPaddingAndBackground() {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.ensureLoaded();
        // Folder grids take only a left padding from the folder config, leave the others at zero
        // and skip the background rect.
        if (cellLayoutType == 2) {
            FolderLayoutConfig folderConfig = configManager.getFolderConfig();
            setPadding(folderConfig.getPaddingLeft(), 0, 0, 0);
            requestLayout();
            if (LogUtils2.Logger.DEBUG) {
                LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Celllayout adapterLayout-----:" +
                        "type:" + cellLayoutType + ":folderCelllayoutPadWidth:" + folderConfig.getPaddingLeft() +
                        ":getPadTop:" + folderConfig.getPaddingTop() + ":getPaddingBottom:" + getPaddingBottom());
            }
            return;
        }
        CellLayoutPadding layoutPadding = configManager.getCellLayoutPadding();
        CellLayoutBackgroundOffset layoutBackgroundOffset = configManager.getBackgroundOffset();
        int paddingLeft = layoutPadding.getLeft();
        int paddingRight = layoutPadding.getRight();
        int paddingTop = layoutPadding.getTop();
        int paddingBottom = layoutPadding.getBottom();

        // The dock uses the background offsets as side padding instead of the normal cell layout
        // padding.
        if (cellLayoutType == 4) {
            paddingRight = layoutBackgroundOffset.getRightOffset();
            paddingLeft = layoutBackgroundOffset.getLeftOffset();
        }
        setPadding(paddingLeft, 0, paddingRight, 0);

        // With mirrored padding, pages alternate which side gets the left value, and RTL flips the
        // pattern. Example: left 30 and right 50 on page index 0 in LTR give 50 on the left and 30
        // on the right; index 1 keeps 30 and 50.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isMirroredPagePadding()) {
            if (getParent() instanceof FenvaTecWorkspace) {
                int pageIndex = ((FenvaTecWorkspace) getParent()).indexOfChild(this) % 2;
                if (DeviceUtils2.isRtl() ^ (pageIndex == 0)) {
                    setPadding(paddingRight, paddingTop - 0, paddingLeft, paddingBottom - 0);
                } else {
                    setPadding(paddingLeft, paddingTop - 0, paddingRight, paddingBottom - 0);
                }
            }
        } else {
            setPadding(paddingLeft, paddingTop - 0, paddingRight, paddingBottom - 0);
        }

        // Outside multi-window the rect covers 80 percent of the height, shifted by the
        // environment top offset. Example: height 2000 with offset 100 gives top 100 and bottom
        // 1700. In multi-window a key- or bar-specific dimension is added to the height before
        // taking 80 percent.
        if (FenvaTecLauncher.getInstance() == null
                || !FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            backgroundRect.set(0, FenvaTecLauncherEnvironmentManager.getInstance().getBackgroundTopOffset(), getWidth(), (int) (getHeight() * 0.8) + FenvaTecLauncherEnvironmentManager.getInstance().getBackgroundTopOffset());
        } else {
            if (ChangeStateManager.getInstance().isNavigationKeyMode()) {
                backgroundRect.set(0, 0, getWidth(), (int) ((getHeight() + getResources().getDimensionPixelSize(R.dimen.cell_layout_background_offset_key)) * 0.8));
            } else {
                backgroundRect.set(0, 0, getWidth(), (int) ((getHeight() + getResources().getDimensionPixelSize(R.dimen.cell_layout_background_offset_bar)) * 0.8));
            }
        }

        requestLayout();
    }

    /**
     * Uses super.removeView because this class's removeView handles only container children and
     * would ignore the frame.
     */
    public void removeResizeFrame(ResizeFrame resizeFrame) {
        resizeFrame.getWidgetHostView().setResizeFrame(null);
        resizeFrames.remove(resizeFrame);
        super.removeView(resizeFrame);
    }

    /**
     * Walks the list backwards because removeResizeFrame removes each frame from the same list.
     */
    public void clearAllResizeFrames() {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "CellLayout clearAllResizeFrames");
        }
        int count = resizeFrames.size();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                ResizeFrame resizeFrame = resizeFrames.get(i);
                resizeFrame.getWidgetHostView().setResizeFrame(null);
                removeResizeFrame(resizeFrame);
            }
            resizeFrames.clear();
        }
    }

    /**
     * A host gets at most one frame; the frame is added directly to this layout, not to the
     * container, and starts inactive.
     */
    public void addResizeFrame(VSLauncherAppWidgetHostView hostView) {
        if (hostView.getResizeFrame() != null) return;

        ResizeFrame resizeFrame = new ResizeFrame(context, hostView, this);
        final FenvaTecDragLayer.LayoutParams lp = new FenvaTecDragLayer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // customPosition makes onLayout place the frame at its own x, y, width and height instead
        // of the content box.
        lp.customPosition = true;

        addView(resizeFrame, lp);
        resizeFrames.add(resizeFrame);

        resizeFrame.setActive(false);

        hostView.setResizeFrame(resizeFrame);
    }

    /**
     * Clears occupancy and empties the container; the container itself and any resize frames stay
     * attached.
     */
    @Override
    public void removeAllViews() {
        if (presenter != null && presenter.getOccupancy() != null) {
            presenter.getOccupancy().clear();
        }
        shortcutsContainer.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (presenter != null && presenter.getOccupancy() != null) {
            presenter.getOccupancy().clear();
        }
        shortcutsContainer.removeAllViewsInLayout();
    }

    /**
     * Handles only children of the container; any other view, resize frames included, is left
     * where it is.
     */
    @Override
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        ViewParent p = view.getParent();
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "removeView from cellLayout.:view:" + view + ":parent:" + view.getParent() + ":content:" + shortcutsContainer);
        if (p != null && p == shortcutsContainer) {
            clearCellOccupied(view);
            // The enclosing folder page is looked up before removal because the parent chain is
            // gone afterwards.
            VSFolderPagedView folderView = DeviceUtils2.findParentOfType(view, VSFolderPagedView.class);
            shortcutsContainer.removeView(view);
            // The folder is told only when the view was really detached and an ItemInfo can still
            // be resolved.
            if (p != null && view.getParent() == null && folderView != null) {
                ItemInfo itemInfo = getInfoOfView(view);
                if (itemInfo != null) {
                    folderView.onItemRemoved(itemInfo);
                }
            }
        }
    }

    /**
     * The index refers to the container's children, not this layout's.
     */
    @Override
    public void removeViewAt(int index) {
        clearCellOccupied(shortcutsContainer.getChildAt(index));
        shortcutsContainer.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        clearCellOccupied(view);
        shortcutsContainer.removeViewInLayout(view);
    }

    /**
     * Occupancy is cleared while the children are still attached, because setCellOccupied acts
     * only on views whose parent is the container.
     */
    @Override
    public void removeViews(int start, int count) {
        for (int i = start; i < (start + count); i++) {
            clearCellOccupied(shortcutsContainer.getChildAt(i));
        }
        shortcutsContainer.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < (start + count); i++) {
            clearCellOccupied(shortcutsContainer.getChildAt(i));
        }
        shortcutsContainer.removeViews(start, count);
    }

    /**
     * Widget hosts and activity containers remove themselves at once whatever anim says; a
     * menu-drag removal treats the child as an icon without checking membership; otherwise only an
     * icon found in the container is removed, and false is returned when none is found.
     */
    public boolean removeViewFromCellLayout(View child, Runnable runnable, boolean anim, boolean isMenuDragRemove) {
        if (child == null) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "removeViewFromCellLayout child == null");
            return false;
        }
        int childCount = shortcutsContainer.getChildCount();
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "removeViewFromCellLayout anim =" + anim + " ,isMenuDragRemove =" + isMenuDragRemove + " ,childCount =" + childCount);
        // Widget hosts and activity containers receive no runnable here; only the icon paths pass
        // it on.
        if (child instanceof VSLauncherAppWidgetHostView) {
            ((VSLauncherAppWidgetHostView) child).removeFromParent(false);
            return true;
        }
        if (child instanceof VSLauncherActivityViewContainer) {
            ((VSLauncherActivityViewContainer) child).removeFromParent(false);
            return true;
        }
        if (isMenuDragRemove) {
            ((VSItemIcon) child).removeWithAnimation(anim, runnable);
            return true;
        }
        for (int i = 0; i < childCount; i++) {
            View view = shortcutsContainer.getChildAt(i);
            if (child instanceof VSItemIcon && view.equals(child)) {
                ((VSItemIcon) child).removeWithAnimation(anim, runnable);
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the host's own removal with the given animation flag and runnable; returns
     * false only for a null child.
     */
    public boolean removeWidgetViewFromCellLayout(VSLauncherAppWidgetHostView child, Runnable runnable, boolean anim) {
        if (child == null) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "removeWidgetViewFromCellLayout child == null");
            return false;
        }
        child.removeWidget(anim, false, runnable, false);
        return true;
    }

    @Override
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        return presenter.isRegionVacant(x, y, spanX, spanY);
    }

    @Override
    public boolean canPushViews(int cellX, int cellY, int spanX, int spanY, View dragView, int[] direction, boolean commit) {
        return presenter.canPushViews(cellX, cellY, spanX, spanY, dragView, direction, commit);
    }

    @Override
    public boolean findIntersectingViews(int cellX, int cellY, int spanX, int spanY, List<View> views, int[] result) {
        return presenter.findIntersectingViews(cellX, cellY, spanX, spanY, views, result);
    }

    @Override
    public void onDropChild(View view, DragSource source, int cellX, int cellY, int spanX, int spanY, boolean external,
                            DragObject dragObject) {
        presenter.onDropChild(view, source, cellX, cellY, spanX, spanY, external, dragObject);
    }

    /**
     * Forced restart without fade-in, drawing from the presenter's occupancy because no matrix is
     * passed.
     */
    public void forcePlaceholderUpdate() {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Force update Placeholder");
        showPlaceholder(false, true, null);
    }

    /**
     * 在指定的行和列的上的占域矩阵进行占域或者还原.
     */
    private void fillOccupiedRect(int countX, int countY, int cellX, int cellY, int spanX, int spanY, boolean[][] occupiedRect, boolean flag) {
        // A negative origin marks nothing, and the region is clipped at the grid edge. Example: in
        // a 4-column grid, cell (3,0) with span 2x1 marks only x = 3.
        if (cellX >= 0 && cellY >= 0) {
            for (int x = cellX; x < (cellX + spanX) && x < countX; x++) {
                for (int y = cellY; y < (cellY + spanY) && y < countY; y++) {
                    occupiedRect[x][y] = flag;
                }
            }
        }
    }

    /**
     * Builds a fresh [countX][countY] matrix, the same shape as new boolean[countX][countY],
     * marked from each info's cell and span.
     */
    public boolean[][] buildOccupiedCells(int countX, int countY, ArrayList<ItemInfo> infos) {
        int[] dimensions = new int[2];
        dimensions[1] = countY;
        dimensions[0] = countX;
        boolean[][] cells = (boolean[][]) Array.newInstance(boolean.class, dimensions);
        for (ItemInfo info : infos) {
            fillOccupiedRect(countX, countY, info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY(), cells, true);
        }
        return cells;
    }

    /**
     * Cells outside the grid count as occupied; otherwise a child view at the cell decides first
     * and the presenter's occupancy decides when there is none.
     */
    public boolean IsOccupied(int cellX, int cellY) {
        if (cellX < 0 || cellY < 0 || cellX >= getCellCountX() || cellY >= getCellCountY()) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "isOccupied mCellCountX =" + cellCountX + "mCellCountY =" + cellCountY);
            return true;
        }
        View view = shortcutsContainer.getChildAtCell(cellX, cellY);
        if (view == null) {
            return presenter.getOccupancy().isOccupied(cellX, cellY);
        } else {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "current position is Occupied.");
            return true;
        }
    }

    /**
     * Reports 0 when the presenter has no occupancy.
     */
    @Override
    public int getOccupiedCount() {
        GridOccupancy occupancy = presenter.getOccupancy();
        return occupancy == null ? 0 : occupancy.getOccupiedCount();
    }

    @Override
    public int getVacantCellCount() {
        return presenter.getVacantCellCount();
    }

    public void showPlaceholderDefault(boolean isFadeIn) {
        showPlaceholder(isFadeIn, false, null);
    }

    public void showPlaceholderWithCells(boolean isFadeIn, boolean force, boolean[][] cells) {
        showPlaceholder(isFadeIn, force, cells);
    }

    /**
     * Starts showing the vacant-cell outline. A second call while visible is ignored unless
     * forced.
     */
    private void showPlaceholder(boolean isFadeIn, boolean force, boolean[][] oOccpuiedCells) {
        if (placeholderVisible && !force) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "The placeholder is already showing");
            return;
        }
        // A fade-in resumes from where an interrupted fade-out stopped, through
        // getPlaceholderIndex; without fade it starts at the last, fully visible frame.
        placeholderFadeInIndex = isFadeIn ? getPlaceholderIndex(true) : placeholderFrameCount - 1;
        placeholderVisible = true;
        placeholderFadeIn = true;
        placeholderFadeDone = false;
        placeholderAnimator.reset();
        // A null matrix makes drawPlaceholderCells fall back to the presenter's occupancy.
        occupiedCells = oOccpuiedCells;
        invalidate();
    }

    @Override
    public void resetLayoutNewFlag() {
        presenter.resetLayoutNewFlag();
    }

    @Override
    public void onCellSizeChanged(int width, int height) {
    }

    @Override
    public void onDragExit() {
        presenter.onDragExit();
    }

    /**
     * Starts hiding the outline; the fade-out resumes from the fade-in position when fading is
     * requested and system animations are enabled.
     */
    public void hidePlaceholder(boolean isFadeOut) {
        if (!placeholderVisible) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "The placeholder is hiding or has been hidden");
            return;
        }
        // Otherwise the index is 0, which draws one last frame at alpha 0 and then stops.
        if (isFadeOut && !DeviceUtils2.isAnimationDisabled()) {
            placeholderFadeOutIndex = getPlaceholderIndex(false);
        } else {
            placeholderFadeOutIndex = 0;
        }
        placeholderVisible = false;
        placeholderFadeDone = true;
        placeholderFadeIn = false;
        occupiedCells = null;
        placeholderAnimator.reset();
        invalidate();
    }

    /**
     * Each direction starts from the other direction's current index, with out-of-range values
     * falling back to the start of that direction. Example: a completed fade-in leaves the index
     * at 10 of 10 frames, so the fade-out starts at 9 and uses all ten frames.
     */
    private int getPlaceholderIndex(boolean isEnterAnim) {
        int index;
        if (isEnterAnim) {
            index = placeholderFadeOutIndex;
            if (index < 0 || index >= placeholderFrameCount) {
                index = 0;
            }
        } else {
            index = placeholderFadeInIndex;
            if (index < 0 || index >= placeholderFrameCount) {
                index = placeholderFrameCount - 1;
            }
        }
        return index;
    }

    /**
     * Hands the fade to the frame animator from the current alpha and returns the drawing to the
     * presenter's occupancy; does nothing while hidden.
     */
    public void fadeInPlaceholder() {
        if (!placeholderVisible) {
            return;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Placeholder Fade --- > Visible ");
        occupiedCells = null;
        placeholderAnimator.startFadeIn(placeholderCurrentAlpha);
        invalidate();
    }

    /**
     * Dims the outline through the animator while it stays visible; the animator's table stops at
     * 26, not 0.
     */
    public void fadeOutPlaceholder() {
        if (!placeholderVisible) {
            return;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "Placeholder Visible --- > fade ");
        placeholderAnimator.startFadeOut(placeholderCurrentAlpha);
        invalidate();
    }

    /**
     * No invalidate here; the matrix appears on the next draw.
     */
    @Override
    public void setDrawOccupiedCells(boolean[][] cells) {
        occupiedCells = cells;
    }

    public void saveOccupiedCells() {
        savedOccupiedCells = occupiedCells;
    }

    /**
     * The current matrix is saved first so restoreOccupiedCells can return to it.
     */
    public void setOccupiedCells(boolean[][] oOccupiedCells, boolean animate) {
        savedOccupiedCells = occupiedCells;
        // showPlaceholder ignores calls while already visible, so with animate the new matrix is
        // taken only when the placeholder was hidden.
        if (animate) {
            showPlaceholder(false, false, oOccupiedCells);
        } else {
            occupiedCells = oOccupiedCells;
        }
    }

    /**
     * Puts the saved matrix back both for drawing and as the presenter occupancy's cells array, so
     * the two share one array afterwards.
     */
    public void restoreOccupiedCells() {
        if (savedOccupiedCells != null && savedOccupiedCells.length > 0) {
            occupiedCells = savedOccupiedCells;
            presenter.getOccupancy().cells = savedOccupiedCells;
        }
    }

    /**
     * Reuses the presenter's onDetached, which is also what onDetachedFromWindow calls.
     */
    public void cancelPresenterAnimation() {
        if (presenter != null) {
            presenter.onDetached();
        }
    }

    /**
     * Rebuilds the map from scratch, one ChildDrawableRect per container child.
     */
    public void updateItemDrawableRects() {
        int count = shortcutsContainer.getChildCount();
        itemDrawableRects.clear();
        for (int i = 0; i < count; i++) {
            View child = shortcutsContainer.getChildAt(i);
            if (child != null) {
                ChildDrawableRect childDrawableRect = new ChildDrawableRect(child);
                itemDrawableRects.put(childDrawableRect.view, childDrawableRect.rect);
            }
        }
    }

    /**
     * Shared output buffer for getLocationOnScreen in ChildDrawableRect.computeRect.
     */
    private int[] tempLocation = new int[2];

    public Collection<Rect> getCurrentScreenItemDrawableRect() {
        return currentScreenRects.values();
    }

    public ArrayMap<View, Rect> getCurrentScreenItemRectMap() {
        return currentScreenRects;
    }

    /**
     * Recomputes the item rects and copies the entries into currentScreenRects; the copied entries
     * point to the same Rect objects.
     */
    public void getCurrentScreenItemDrawableRectMaps() {
        currentScreenRects.clear();
        updateItemDrawableRects();
        ArrayMap<View, Rect> itemDrawableRectInfoMap = getItemDrawableRectInfoMap();
        currentScreenRects.putAll(itemDrawableRectInfoMap);
    }

    /**
     * Maps icons to replacement drawables during a shrink; replaced by the manager's map when the
     * shrink ends and cleared when the fade-back ends.
     */
    HashMap<VSItemIcon, Drawable> newDrawableCache = new HashMap<>();

    // 清除之前占用的cellX,cellY
    public void clearCellOccupied(View view) {
        setCellOccupied(view, false);
    }

    /**
     * Children with drag-layer params (the resize frames) are placed at their own coordinates; the
     * container fills the content box.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof FenvaTecDragLayer.LayoutParams) {
                FenvaTecDragLayer.LayoutParams lp = (FenvaTecDragLayer.LayoutParams) params;
                // A drag-layer child whose customPosition is false is not laid out at all here.
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            } else if (cellLayoutType == 4) {
                // The dock's container spans the full height, ignoring top and bottom padding,
                // matching its MATCH_PARENT params.
                child.layout(getPaddingLeft(), 0, r - l - getPaddingRight(), b - t);
            } else {
                child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so cell size and gaps are current before the spacing below is derived from
        // them.
        updateCellParams();

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Content box size: the measure spec size minus padding.
        int scrollWidth = widthSpecSize - getPaddingLeft() - getPaddingRight();
        int scrollHeight = heightSpecSize - getPaddingTop() - getPaddingBottom();

        if (cellLayoutType == 4) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        }

        // Captured once, on the first pass where either value is still the -1 marker.
        if (origPaddingLeft == -1 || origPaddingTop == -1) {
            origPaddingLeft = getPaddingLeft();
            origPaddingTop = getPaddingTop();
        }
        if (shortcutsContainer != null && shortcutsContainer.isDebugEnabled()) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onMeasure...mWidthGap=" + widthGap + ", mHeightGap=" + heightGap);
        }

        // Resolves the -1 width gap into even spacing across the leftover width; a single column
        // gets 0.
        if (widthGap == -1) {
            final int hSpace = scrollWidth - cellWidth * cellCountX;
            updateChildSpacing(cellCountX > 1 ? hSpace / (cellCountX - 1) : 0, 0);
        }

        // In landscape multi-window both gaps are recomputed from leftover space, and the final
        // call overrides the earlier vertical-only one. Example: 900 px content height, 4 rows of
        // 200 px give 100 px spare and a vertical gap of 33 px.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            if (heightGap == -1) {
                final int vSpace = scrollHeight - cellHeight * cellCountY;
                int vGap = cellCountY > 1 ? vSpace / (cellCountY - 1) : 0;
                updateChildSpacing(widthGap, vGap);
            }
            final int hSpace = scrollWidth - cellWidth * cellCountX;
            int hGap = cellCountX > 1 ? hSpace / (cellCountX - 1) : 0;
            final int vSpace = scrollHeight - cellHeight * cellCountY;
            updateChildSpacing(hGap, cellCountY > 1 ? vSpace / (cellCountY - 1) : 0);
        }

        // Every direct child, the container and resize frames alike, is measured exactly to the
        // content box.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(scrollWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Recomputes the background rect for the new size with the same rules as
     * setLayoutPaddingAndBackground.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (FenvaTecLauncher.getInstance() == null
                || !FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            backgroundRect.set(0, FenvaTecLauncherEnvironmentManager.getInstance().getBackgroundTopOffset(), w, (int) (h * 0.8) + FenvaTecLauncherEnvironmentManager.getInstance().getBackgroundTopOffset());
        } else {
            if (ChangeStateManager.getInstance().isNavigationKeyMode()) {
                backgroundRect.set(0, 0, w, (int) ((h + getResources().getDimensionPixelSize(R.dimen.cell_layout_background_offset_key)) * 0.8));
            } else {
                backgroundRect.set(0, 0, w, (int) ((h + getResources().getDimensionPixelSize(R.dimen.cell_layout_background_offset_bar)) * 0.8));
            }
        }
    }

    /**
     * Looks for a resize frame whose edge was touched; on a hit it records the frame and
     * touch-down point, marks the host as resizing, stops ancestors from intercepting and hides
     * the other frames.
     */
    private boolean hitTestResizeFrame(MotionEvent ev) {
        Rect hitRect = new Rect();

        int tx = (int) ev.getX(), ty = (int) ev.getY();
        for (ResizeFrame frame : resizeFrames) {
            frame.getHitRect(hitRect);
            // Rect.inset with negative values grows the rect: by the left padding on each
            // horizontal side and by the right padding on each vertical side.
            hitRect.inset(-getPaddingLeft(), -getPaddingRight());
            Rect hostViewRect = frame.getWidgetHostView().getDeleteBtnRectInCellLayout();
            // Touches on the host's delete button are excluded, and the edge test takes
            // coordinates relative to the frame's own top-left corner.
            if (hitRect.contains(tx, ty) && !hostViewRect.contains((int) ev.getX(), (int) ev.getY()) && frame.isHitOnEdge(tx - frame.getLeft(), ty - frame.getTop())) {
                currentResizeFrame = frame;
                frame.getWidgetHostView().setResizing(true);
                touchDownX = tx;
                touchDownY = ty;

                // Keeps the parent from stealing the rest of the resize gesture.
                requestDisallowInterceptTouchEvent(true);
                hideOtherResizeFrames(frame);
                return true;
            }
        }
        return false;
    }

    /**
     * Other frames are removed from sight with GONE while one frame is being resized.
     */
    private void hideOtherResizeFrames(ResizeFrame currentResizeFrame) {
        for (ResizeFrame frame : resizeFrames) {
            if (frame != currentResizeFrame) {
                frame.setVisibility(GONE);
            }
        }
    }

    /**
     * Brings the other frames back inactive once a resize finishes.
     */
    private void showOtherResizeFrames(ResizeFrame currentResizeFrame) {
        for (ResizeFrame frame : resizeFrames) {
            if (frame != currentResizeFrame) {
                frame.setActive(false);
                frame.setVisibility(VISIBLE);
            }
        }
    }

    public void cancelCellLongPress() {
        longPressHelper.cancelLongPress();
    }

    /**
     * On ACTION_DOWN a resize-frame edge hit claims the gesture so the following events reach
     * onTouchEvent; otherwise the workspace refreshes its cell layouts before the default
     * decision.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "CellLayout onInterceptTouchEvent ACTION_DOWN");
            if (hitTestResizeFrame(event)) {
                LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "CellLayout intercept event return true");
                return true;
            }
            // Runs on each ACTION_DOWN that does not hit a resize frame.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null) {
                FenvaTecLauncher.getInstance().getWorkspace().refreshCellLayouts();
            }
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "CellLayout intercept event return super function.");
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Handles long press on empty space and drives resize gestures; without a launcher instance
     * nothing is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        boolean handled = false;
        // The long-press check is not posted while an explore-desktop icon is morphing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            VSMorphItemIcon icon = ExploreDesktopManager.getInstance().getMorphingIcon();
            if (icon == null || !icon.isMorphing()) {
                setLongClickable(false);
                longPressHelper.postCheckForLongPress();
            }
        }

        // A second finger going down counts as an end of the long press, just like lifting or
        // cancelling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            longPressHelper.cancelLongPress();
        }

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }

        // A touch inside the hotseat rect cancels the pending long press.
        if (launcher.getHotseat() != null
                && launcher.getHotseat().getHotseatRect().contains((int) ev.getX(), (int) ev.getY())) {
            LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "long click hotseat rect, cancel long click event.");
            longPressHelper.cancelLongPress();
        }

        // Outside drag states and without an active resize, the event goes straight to the default
        // handling.
        if (!launcher.isAnyDragState() && currentResizeFrame == null) {
            return super.onTouchEvent(ev);
        }
        // A resize can also start from onTouchEvent when the down event reaches it directly.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && hitTestResizeFrame(ev)) {
            longPressHelper.cancelLongPress();
            return true;
        }

        int tx = (int) ev.getX(), ty = (int) ev.getY();
        // Move events resize by the offset from touch-down. Example: down at (300,500) and move to
        // (340,460) call onResize(40, -40). Up or cancel apply the last offset, commit and finish
        // the resize, then restore the other frames.
        if (currentResizeFrame != null) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currentResizeFrame.onResize(tx - touchDownX, ty - touchDownY);
                    currentResizeFrame.commitResize();
                    currentResizeFrame.finishResize();
                    currentResizeFrame.getWidgetHostView().setResizing(false);
                    showOtherResizeFrames(currentResizeFrame);
                    currentResizeFrame = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentResizeFrame.onResize(tx - touchDownX, ty - touchDownY);
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled ? true : super.onTouchEvent(ev);
    }

    public int getWidthGap() {
        return widthGap;
    }

    public void markLayoutDirty(View child) {
        if (child != null) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof VSCellLayout.LayoutParams)) {
                if (lp != null) {
                    new LayoutParams(lp).dropped = true;
                }
            } else {
                ((LayoutParams) lp).dropped = true;
            }
            child.requestLayout();
        }
    }

    /**
     * Returns false so the long click is not consumed; it is registered only for type 0.
     */
    @Override
    public boolean onLongClick(View v) {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onLongClick..." + v);
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onLongClick is IS_ENABLE_MENU_SETTING=false");
        return false;
    }

    /**
     * In MENU state a tap on the grid acts as a back press; in other states it does nothing.
     */
    @Override
    public void onClick(View v) {
        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onClick..." + v);
        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) return;

        if (launcher.getState() == FenvaTecLauncher.LauncherState2.MENU) {
            launcher.onBackPressed();
        }
    }

    /**
     * Attaches the presenter and forwards every container child add or remove to the cell-count
     * listener when one is set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getPresenter() instanceof VSCellLayoutPresenter) {
            ((VSCellLayoutPresenter) getPresenter()).onAttached();
        }

        // The listener sits on the container, not on this layout, so resize frames do not trigger
        // it.
        shortcutsContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (parent instanceof ShortcutAndWidgetContainer) {
                    ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) parent;
                    if (onCellCountChangeListener != null) {
                        onCellCountChangeListener.onCellCountChanged(true, container.getChildCount(), child);
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent instanceof ShortcutAndWidgetContainer) {
                    ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) parent;
                    if (onCellCountChangeListener != null) {
                        onCellCountChangeListener.onCellCountChanged(false, container.getChildCount(), child);
                    }
                }
            }
        });
    }

    /**
     * Mirrors onAttachedToWindow: detaches the presenter and removes the hierarchy listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getPresenter() instanceof VSCellLayoutPresenter) {
            ((VSCellLayoutPresenter) getPresenter()).onDetached();
        }
        shortcutsContainer.setOnHierarchyChangeListener(null);
    }

    /**
     * Draw order is background, drag outline, then placeholder. Children are drawn afterwards by
     * dispatchDraw, so all three appear beneath the icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Only type 0 layouts draw the background, and only while its alpha is above zero.
        if (presenter.getCellLayoutType() == 0) {
            Drawable bg = backgroundDrawable;
            if (bg != null && backgroundAlphaValue > 0.0f) {
                if (FenvaTecLauncher.getInstance().isLayoutSwitchState()) {
                    bg = layoutSwitchBackground;
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "onDraw layout switch state tx:" + getTranslationX() + ",x:" + getX());
                }
                bg.setAlpha((int) (backgroundAlphaValue * 255));
                bg.setBounds(backgroundRect);
                bg.draw(canvas);
            }
        }
        // The drag outline is skipped while the outline is hidden for type 2.
        if (!hideDragOutline) {
            presenter.drawDragOutline(canvas);
        }
        // Runs on every draw; it decides itself whether anything is shown and whether another
        // frame is needed.
        drawPlaceholder(canvas);
    }

    // 充满属性占域
    private void drawPlaceholder(Canvas c) {
        // While visible, the animator supplies the alpha when active; otherwise the plain table
        // advances one index per frame until the end, where the fade is marked done.
        if (placeholderVisible) {
            // The index is clamped up to 0 before use, since callers can leave it negative.
            if (!advancePlaceholderFade()) {
                if (placeholderFadeInIndex < 0) {
                    placeholderFadeInIndex = 0;
                }
                if (placeholderFadeInIndex < placeholderFrameCount) {
                    final int[] alphas = placeholderAlphas;
                    placeholderCurrentAlpha = alphas[placeholderFadeInIndex++];
                } else {
                    placeholderFadeDone = true;
                }
            }
            drawPlaceholderCells(c, placeholderCurrentAlpha);
            drawingPlaceholder = true;
        } else {
            if (placeholderFadeOutIndex >= placeholderFrameCount) {
                placeholderFadeOutIndex = placeholderFrameCount - 1;
            }
            if (placeholderFadeOutIndex >= 0) {
                final int[] alphas = placeholderAlphas;
                placeholderCurrentAlpha = alphas[placeholderFadeOutIndex--];
            } else {
                placeholderFadeIn = true;
                drawingPlaceholder = false;
            }
            if (drawingPlaceholder) {
                drawPlaceholderCells(c, placeholderCurrentAlpha);
            }
        }
        // Keeps requesting frames while a fade is in progress in either direction or the animator
        // runs; a finished fade-in stops the loop.
        if (drawingPlaceholder && (!placeholderFadeIn || !placeholderFadeDone || placeholderAnimator.isRunning())) {
            invalidate();
        }
    }

    /**
     * Returns true whenever the animator was started, even after it reached its last frame, so the
     * plain table fade stays paused until reset.
     */
    private boolean advancePlaceholderFade() {
        if (placeholderAnimator.animating) {
            int alpha = placeholderAnimator.nextAlpha();
            if ((alpha >= 0) && (alpha <= 255)) {
                placeholderCurrentAlpha = alpha;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws a rounded square outline over each vacant cell using the given alpha.
     */
    private void drawPlaceholderCells(Canvas c, int whichAlpha) {
        // The presenter's cells are kept in occupiedCells, so later draws reuse that array until
        // it is replaced or set to null.
        if (occupiedCells == null) {
            occupiedCells = presenter.getOccupancy().cells;
        }
        // Created once: anti-aliased 1 dp stroke; setAlpha below replaces the colour's own alpha
        // on every call.
        if (placeholderPaint == null) {
            placeholderPaint = new Paint();
            placeholderPaint.setAntiAlias(true);
            placeholderPaint.setStyle(Paint.Style.STROKE);
            placeholderPaint.setStrokeWidth(RecentsUtils.dpToPx(context, 1.0f));
            placeholderPaint.setColor(PLACEHOLDER_STROKE_COLOR);
        }
        // Folder grids take their offsets from the deformer for the column count; other grids use
        // the icon offset and the icon top padding.
        if (cellLayoutType == 2) {
            placeholderOffsetX = DeformerManager.getInstance().getFolderOffsetX(cellCountX);
            placeholderOffsetY = DeformerManager.getInstance().getFolderOffsetY(cellCountX);
        } else {
            placeholderOffsetX = DeformerManager.getInstance().getIconOffset(1, 1);
            placeholderOffsetY = DisplayConfig.getInstance().getIconTopPadding();
        }
        // The square's side is the cell width minus both horizontal offsets, and the same side is
        // used vertically. Example: cell 200x240, offset 30, left padding 20, offset y 10 plus top
        // padding 40: cell (1,2) draws from (250,530) to (390,670).
        placeholderInnerSize = cellWidth - placeholderOffsetX * 2;
        placeholderOffsetX += getPaddingLeft();
        placeholderOffsetY += getPaddingTop();
        placeholderRadius = DeviceUtils2.getPlaceholderRadius();
        placeholderPaint.setAlpha(whichAlpha);
        // Loops stop at the matrix bounds, so a matrix smaller than the grid just draws fewer
        // squares; gaps are not added to cell positions.
        for (int i = 0; i < cellCountX; i++) {
            int cx1 = cellWidth * i + placeholderOffsetX;
            if (i >= occupiedCells.length) {
                break;
            }
            boolean[] columnOccupied = occupiedCells[i];
            for (int j = 0; j < cellCountY; j++) {
                if (j < columnOccupied.length) {
                    int cy1 = placeholderOffsetY + cellHeight * j;
                    int cx = cx1 + placeholderInnerSize;
                    int cy = placeholderInnerSize + cy1;
                    if (!columnOccupied[j]) {
                        c.drawRoundRect(cx1, cy1, cx, cy, placeholderRadius, placeholderRadius, placeholderPaint);
                    }
                }
            }
        }
    }

    /**
     * 移动Item的坐标
     */
    @Override
    public void animateChildToPosition(final View iconView, int cellX, int cellY,
                                       int duration, int delay, boolean permanent, boolean adjustOccupied) {
        // Moves a container child to another cell; children outside the container are ignored.
        ShortcutAndWidgetContainer clc = getShortcutsAndWidgets();
        if (clc == null || clc.indexOfChild(iconView) == -1) {
            return;
        }
        final VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) iconView.getLayoutParams();
        final ItemInfo info = iconView instanceof VSItemIcon ? ((VSItemIcon) iconView).getPresenter().getInfo() : null;
        // A previous ValueAnimator move of the same child is cancelled before a new one starts.
        if (widgetAnimators.containsKey(lp)) {
            widgetAnimators.get(lp).cancel();
            widgetAnimators.remove(lp);
        }
        final int oldX = lp.getX();
        final int oldY = lp.getY();
        // Occupancy moves with the child: permanent moves update the committed grid, temporary
        // moves the temporary grid.
        if (adjustOccupied) {
            GridOccupancy occupancy;
            if (permanent) {
                occupancy = presenter.getOccupancy();
            } else {
                occupancy = presenter.getTempOccupancy();
            }
            occupancy.markCells(lp.getCellX(), lp.getCellY(), lp.getCellHSpan(), lp.getCellVSpan(), false);
            occupancy.markCells(cellX, cellY, lp.getCellHSpan(), lp.getCellVSpan(), true);
        }
        // Locking makes setup compute the new pixel position; items with info and a permanent move
        // change their real cell, anything else changes the temporary cell.
        lp.isLockedToGrid = true;
        if (permanent && info != null) {
            lp.setCellX(cellX);
            lp.setCellY(cellY);
        } else {
            lp.setTmpCellX(cellX);
            lp.setTmpCellY(cellY);
        }
        // The container's setup writes the target pixel position into lp, which is read into newX
        // and newY next.
        clc.setup(lp);

        lp.isLockedToGrid = false;
        final int newX = lp.getX();
        final int newY = lp.getY();

        // The old pixel position is restored and the grid lock released, so setup leaves x and y
        // to the animation until it locks them again at the end.
        lp.setX(oldX);
        lp.setY(oldY);

        // When nothing moves on screen the lock is restored and no animation runs.
        if (oldX == newX && oldY == newY) {
            lp.isLockedToGrid = true;
            return;
        }
        // Items with info outside container -101 spring to place; the spring ignores duration and
        // delay and is not tracked in widgetAnimators.
        if (info != null && info.getContainer() != -101L) {
            startSpringReset(iconView, 0.75f, 400f);

            SpringForce spring = new SpringForce(1f)
                    .setDampingRatio(0.75f)
                    .setStiffness(400f);

            final SpringAnimation sprA = new SpringAnimation(new FloatValueHolder(0f));
            // The spring drives a progress value from 0 toward 1 that interpolates between old and
            // new pixel positions. Example: from x 100 to 300, progress 0.25 gives 150.
            sprA.setStartValue(0f).setMinimumVisibleChange(0.002f).setSpring(spring).addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    float vImgProgress = 1f - value;
                    int currentX = (int) (oldX * vImgProgress + newX * value);
                    int currentY = (int) (vImgProgress * oldY + value * newY);
                    lp.setX(currentX);
                    lp.setY(currentY);
                    iconView.requestLayout();
                }
            }).addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    if (!canceled) {
                        lp.isLockedToGrid = true;
                        iconView.requestLayout();
                    }
                }
            });
            sprA.start();
        } else {
            // Other children, and items in container -101, use a timed animation with the given
            // duration and delay.
            ValueAnimator va = AnimUtils.ofFloat(0f, 1f);
            va.setDuration(duration);
            widgetAnimators.put(lp, va);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = animation.getAnimatedFraction();
                    float vImgProgress = 1f - r;
                    int currentX = (int) (oldX * vImgProgress + newX * r);
                    int currentY = (int) (vImgProgress * oldY + newY * r);
                    lp.setX(currentX);
                    lp.setY(currentY);
                    iconView.requestLayout();
                    if (info != null && "\u76f8\u673a".contentEquals(info.getTitle())) {
                        LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout", "animateChildToPosition\uff1aonAnimationUpdate::x:" + currentX + ":oldX:" + oldX + ":newX:" + newX + ":progress:" + r);
                    }
                }
            });
            // A cancelled run leaves the grid unlocked for the next move to take over; the map
            // entry is dropped either way.
            va.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        lp.isLockedToGrid = true;
                        iconView.requestLayout();
                    }
                    if (widgetAnimators.containsKey(lp)) {
                        widgetAnimators.remove(lp);
                    }
                }
            });
            va.setStartDelay(delay);
            va.start();
        }
    }

    /**
     * Stops workspace animations on the view and springs its translation back to zero on both
     * axes.
     */
    private void startSpringReset(View view, float dampingRatio, float stiffness) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            WorkspacePresenter workspacePresenter = launcher.getWorkspacePresenter();
            if (workspacePresenter != null) {
                workspacePresenter.stopViewAnimation(view);
            }
        }
        SpringAnimBuilder.with(view)
                .addSpring(View.TRANSLATION_Y, 0f, stiffness, dampingRatio)
                .addSpring(View.TRANSLATION_X, 0f, stiffness, dampingRatio)
                .start();
    }

    /**
     * Lets the presenter handle the drop, then turns the outline back on; that second call has an
     * effect only for type 2.
     */
    @Override
    public void cellLayoutDrop(DragObject dragObject) {
        presenter.onDrop(dragObject);
        setHideCellLayoutDragOutline(false);
    }

    @Override
    public void cellLayoutDragEnterOrOver(DragObject dragObject) {
        presenter.onDragEnterOrOver(dragObject);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * An empty container answers false without asking the occupancy.
     */
    public boolean hasWidgetOverlap() {
        if (shortcutsContainer.getChildCount() == 0)
            return false;
        return presenter.getOccupancy().hasOverlap();
    }

    //获取当前cellLayout 子view的rect
    public ArrayMap<View, Rect> getItemDrawableRectInfoMap() {
        return itemDrawableRects;
    }

    /**
     * Applies to direct children, which means the container as a whole plus any resize frames.
     */
    public void setShortcutAndWidgetAlpha(float alpha) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    @Override
    public void setIsCurrentPaged(boolean isCurrentPaged) {
        presenter.setIsCurrentPaged(isCurrentPaged);
    }

    public void setOnCellCountChangeListener(OnCellCountChangeListener listener) {
        onCellCountChangeListener = listener;
    }

    public void setOnOnInterceptTouchListener(View.OnTouchListener listener) {
        onInterceptTouchListener = listener;
    }

    /**
     * The presenter must be stored before applyCellCountForType, because setCellCount drops counts
     * while no presenter is set.
     */
    @Override
    public void setPresenter(CellLayoutPresenter.Presenter presenter) {
        DeviceUtils2.checkNotNull(presenter, "presenter in cellLayout");
        this.presenter = presenter;
        applyCellCountForType();
    }

    /**
     * Switches every container child between committed and temporary coordinates; see
     * setUseTmpCoords for the copy made when switching on.
     */
    @Override
    public void setUseTempCords(boolean useTempCoords) {
        int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ((VSCellLayout.LayoutParams) shortcutsContainer.getChildAt(i).getLayoutParams()).setUseTmpCoords(useTempCoords);
        }
    }

    /**
     * Carries a child's cell, span and temporary cell; setup converts them into the pixel x, y,
     * width and height used for layout.
     */
    public static class LayoutParams extends VSDragViewLayoutParams {
        /**
         * Set by markLayoutDirty; here it only appears in toString.
         */
        boolean dropped;
        private int tmpCellX;
        private int tmpCellY;
        private boolean useTmpCoords;
        /**
         * When false, setup leaves the pixel fields alone so an animation can drive x and y
         * directly.
         */
        public boolean isLockedToGrid = true;
        public boolean canReorder = true;
        public boolean isFullscreen = false;
        public int cellHSpan;
        public int cellVSpan;

        /**
         * MATCH_PARENT is only a starting size; setup overwrites width and height from the spans.
         */
        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Spans default to 1x1 when wrapping plain params.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public int getCellHSpan() {
            return cellHSpan;
        }

        public void setCellHSpan(int cellHSpan) {
            this.cellHSpan = cellHSpan;
        }

        // Computes the pixel bounds of the child from its (tmp) cell coordinates
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int paddingTop, int paddingLeft, boolean applyGap) {
            // Example without multi-window, zero margins and applyGap: cell 200x240, gaps 20 and
            // 10, padding top 40 and left 30, cell (2,1) spanning 2x1 give width 420, height 240,
            // x = 20 + 220*2 + 30 = 490 and y = 250 + 40 = 290.
            if (isLockedToGrid) {
                int hSpan = cellHSpan;
                int vSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                width = hSpan * cellWidth + (hSpan - 1) * widthGap - leftMargin - rightMargin;
                height = vSpan * cellHeight + (vSpan - 1) * heightGap - topMargin - bottomMargin;
                int top;
                // In landscape multi-window with applyGap, the axes are swapped: x comes from the
                // cell row and y from the cell column, each with the other axis's gap.
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow() && applyGap) {
                    x = (cellWidth + heightGap) * myCellY + leftMargin + paddingLeft;
                    top = (cellHeight + widthGap) * myCellX + widthGap;
                } else {
                    x = (applyGap ? widthGap : 0) + (cellWidth + widthGap) * myCellX + leftMargin + paddingLeft;
                    top = (cellHeight + heightGap) * myCellY;
                }
                y = top + topMargin + paddingTop;
                if (applyGap) {
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout",
                            "setup x->" + x + " widthGap->" + widthGap + " myCellX->" + myCellX + " cellWidth->" + cellWidth);
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout",
                            "setup leftMargin->" + leftMargin + " paddingLeft->" + paddingLeft + " myCellY->" + myCellY
                                    + " cellHeight->" + cellHeight);
                    LogUtils2.Logger.debug("Launcher.FenvaTecCellLayout",
                            "setup y->" + y + " heightGap->" + heightGap + " topMargin->" + topMargin + " paddingTop->" + paddingTop);
                }
            }
        }

        /**
         * Variant without a vertical gap. Example without multi-window and with applyGap: cell
         * width 200, gap 20, left padding 30, cell (1,0) give x = 20 + 220 + 30 = 270 and y equal
         * to the top padding plus margin.
         */
        public void setup(int cellWidth, int cellHeight, int widthGap, int paddingTop, int paddingLeft, boolean applyGap) {
            if (isLockedToGrid) {
                int hSpan = cellHSpan;
                int vSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                width = hSpan * cellWidth + (hSpan - 1) * widthGap - leftMargin - rightMargin;
                height = vSpan * cellHeight - topMargin - bottomMargin;
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow() && applyGap) {
                    x = myCellY * cellWidth + leftMargin + paddingLeft;
                    y = widthGap + myCellX * (cellHeight + widthGap) + topMargin + paddingTop;
                } else {
                    // Without applyGap the gap is dropped from the position, so cells sit directly
                    // next to each other.
                    if (!applyGap) {
                        widthGap = 0;
                    }
                    x = (applyGap ? widthGap : 0) + myCellX * (cellWidth + widthGap) + leftMargin + paddingLeft;
                    y = myCellY * cellHeight + topMargin + paddingTop;
                }
            }
        }

        /**
         * Switching on copies the committed cell into the temporary one so temporary moves start
         * from the current cell; switching off keeps the temporary values.
         */
        public void setUseTmpCoords(boolean useTmpCoords) {
            if (useTmpCoords != this.useTmpCoords && useTmpCoords) {
                tmpCellX = cellX;
                tmpCellY = cellY;
            }
            this.useTmpCoords = useTmpCoords;
        }

        public int getCellVSpan() {
            return cellVSpan;
        }

        public void setCellVSpan(int cellVSpan) {
            this.cellVSpan = cellVSpan;
        }

        public int getTmpCellX() {
            return tmpCellX;
        }

        public void setTmpCellX(int tmpCellX) {
            this.tmpCellX = tmpCellX;
        }

        public int getTmpCellY() {
            return tmpCellY;
        }

        public void setTmpCellY(int tmpCellY) {
            this.tmpCellY = tmpCellY;
        }

        public boolean isUseTmpCoords() {
            return useTmpCoords;
        }

        @Override
        public String toString() {
            return "CellLayout.LayoutParams:dropped=" + dropped + ", x=" + x + ", y=" + y + ", width=" + width + ", height="
                    + height + " cellX:" + cellX + " cellY:" + cellY + " isLockedToGrid:" + isLockedToGrid + " cellHSpan:" + cellHSpan
                    + " cellVSpan:" + cellVSpan + " tmpCellX:" + tmpCellX + " tmpCellY:" + tmpCellY + " useTmpCoords:" + useTmpCoords;
        }
    }
}
