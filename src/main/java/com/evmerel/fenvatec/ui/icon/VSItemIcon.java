/*
 * Serves as the abstract base TextView for launcher item icons. It draws the icon as the top
 * compound drawable with its title, and layers extra visuals over it: a download progress reveal,
 * press and scale animations, deform and dual-icon transitions, a live clock face, and several
 * badges drawn through BadgeDrawer subclasses. Most behavior goes through an
 * IconContract.Presenter set after construction, and many getters and touch paths call it
 * directly, so it must be set before the icon is bound or touched. Bitmaps flow from bindItemInfo
 * or setIcon(Drawable) through setIcon(Bitmap), which reshapes them per container and subclass, to
 * updateIcon, which fixes bounds and installs them. onDraw composes every layer in a fixed order,
 * while dispatchDraw drives clock redraws through a handler token unique to each instance.
 */
package com.evmerel.fenvatec.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.android.launcher3.views.FloatingIconView;
import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.accessibility.SpeechAnnouncer;
import com.evmerel.fenvatec.anim.AnimationState;
import com.evmerel.fenvatec.badge.BadgeContract;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconRenderer;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconType;
import com.evmerel.fenvatec.changed.notificationbadge.BadgeManager;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.AppInfo;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.HideAppItem;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.state.IconAnimConfig;
import com.evmerel.fenvatec.edit.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.smartshowicon.SmartIconRegistry;
import com.evmerel.fenvatec.ui.DeviceTitleConfig;
import com.evmerel.fenvatec.ui.ItemAnimCallback;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.DeviceProfile2;
import com.evmerel.fenvatec.ui.config.IconLayoutConfig;
import com.evmerel.fenvatec.ui.contract.IconContract;
import com.evmerel.fenvatec.ui.contract.IconPresenterListener;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.deformer.IconDeformer;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.folder.VSFolder;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.hotseat.VSHotseatCellLayout;
import com.evmerel.fenvatec.ui.hotseat.FenvaTecHotseat;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.AppGroupPresenter;
import com.evmerel.fenvatec.ui.theme.HomeIconTheme;
import com.evmerel.fenvatec.ui.util.Alarm;
import com.evmerel.fenvatec.ui.util.BadgeFactory;
import com.evmerel.fenvatec.ui.util.CellAndSpan;
import com.evmerel.fenvatec.ui.util.LongPressHelper;
import com.evmerel.fenvatec.ui.util.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.util.anim.DualIconAnimator;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.graphics.ColorUtils;
import com.evmerel.fenvatec.util.graphics.GraphicsUtils;
import com.evmerel.fenvatec.util.log.LogUtils;
import com.common.text.TitleFormatter;

/**
 * ItemIcon base class.
 */
public abstract class VSItemIcon extends TextView implements View.OnClickListener, BadgeContract.BadgeListener,
        IconPresenterListener {

    /**
     * Shared easing for title alpha fades, public so other classes can match the same curve;
     * playTitleFadeInAnim maps its 0 to 1 fraction through it.
     */
    public static final PathInterpolator alphaInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1f);
    /**
     * Eases the shrink in removeSelfAnimation, where an interpolated fraction f gives scale 1 - f,
     * so the view reaches scale 0 at the end.
     */
    private static final PathInterpolator scaleInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * Darkening filters used for item type 32. SRC_ATOP paints the translucent black only over the
     * icon's opaque pixels. The normal filter dims the idle icon and the pressed one dims it
     * further. The overlay filter tints the disc revealed inside the progress circle while the
     * icon is pressed.
     */
    private static ColorFilter normalColorFilter = new PorterDuffColorFilter(0x89000000, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter pressedColorFilter = new PorterDuffColorFilter(0xB9000000, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter pressedOverlayColorFilter = new PorterDuffColorFilter(0x6f000000, PorterDuff.Mode.SRC_ATOP);
    /**
     * Static, so every instance shares them. setProgressRegion fills them from the last type-32
     * bitmap installed; -1 means not yet measured, and then setProgress leaves progressRadius
     * unchanged.
     */
    private static int progressStartRadius = -1;
    private static int progressFinishRadius = -1;
    /**
     * Alpha factors from 0 to 1, turned into 0-255 drawable alpha; normalAlpha 1f restores an
     * opaque icon on release, since 1f * 255 = 255.
     */
    protected float pressedAlpha = 0.6f;
    protected float normalAlpha = 1f;
    /**
     * Only becomes true when requested for container -107 items or folder icons (see
     * setUseRealTitleColor). When true, setTextColor keeps the caller's alpha instead of forcing
     * 255.
     */
    private boolean useRealTitleColor;
    /**
     * Reused for each progress clip, so drawing does not allocate a Path per frame; it is reset
     * before every use.
     */
    private Path clipPath = new Path();
    /**
     * Radius in pixels of the reveal circle drawn over a type-32 icon; -1 means no circle is
     * drawn. setProgress derives it from the progress value.
     */
    private int progressRadius = -1;
    /**
     * progress is the value the animator last pushed, previousProgress is the last target an
     * animation was started for, and targetProgress is the most recent requested target. The
     * target is kept even while paused, so resumeProgressAnim can continue to it.
     */
    private int progress = -1;
    private int previousProgress = -1;
    /**
     * Cleared by pauseProgress; while false, animateDownloadProgress only records the target.
     */
    private boolean progressEnabled = true;
    private int targetProgress = -1;
    /**
     * Starts true and is cleared in initTitleColor when the brightness of the styled title color
     * is below 180.
     */
    private boolean titleIsLight = true;
    /**
     * Either 0 or 1, chosen from the wallpaper's dark-title flag; 1 selects the black-style title
     * color and no shadow in updateTitleStyle.
     */
    private int titleBgStyle = 0;
    protected IconContract.Presenter presenter;
    /**
     * The drawable installed by updateIcon; press, scale and overlay animations all draw from this
     * reference.
     */
    protected Drawable icon;
    /**
     * Last ACTION_UP position in view coordinates, kept for subclasses and callers.
     */
    protected Point touchPoint = new Point();
    /**
     * ACTION_DOWN position and time; moves are measured against this position to cancel a long
     * press after 60 px.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * When true, a release through setIconPressed(false) plays the press animator's release. It is
     * set after a large move, after a long click in landscape multi-window or detach mode, or by
     * releasePressAnim.
     */
    protected boolean upState = false;
    /**
     * Guards the end handler of removeSelfAnimation, so the removal and the callback run once even
     * if the animator ends again.
     */
    protected boolean removing = false;
    /**
     * Two long-press paths share one gesture. In drag states, longPressTimer is an Alarm armed for
     * 400 ms that fires alarmListener. Otherwise longPressDetector runs the ordinary check and
     * calls longClickListener.
     */
    private Alarm longPressTimer;
    private LongPressHelper longPressDetector;
    /**
     * Always consumes the long click. While the parent workspace pages are moving, it does nothing
     * else. Otherwise, outside layout-switch, drag and menu-setting states, it hands the long
     * press to the presenter; in landscape multi-window only upState is set.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "onLongClick... itemIcon:" + view);
            FenvaTecWorkspace workspace = DeviceUtils2.findParent(view, FenvaTecWorkspace.class);
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (workspace != null && workspace.isPageMoving()) {
                LogUtils.warn("Launcher.FenvaTecItemIcon", "Workspace is moving, return!");
                return true;
            }
            // Without a launcher instance this block is skipped, so the long click is consumed
            // with no effect.
            if (launcher != null && !launcher.isLayoutSwitchState() && !launcher.isAnyDragState()
                    && !launcher.isMenuSettingState()) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "Icon long click event (onLongClick)");
                // Marks the touch as released, so a later unpress plays the release animation even
                // though the finger may still be down.
                if (FenvaTecLauncher.getInstance().isLandscapeMultiWindow()
                        || FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
                    setIsUpState(true);
                }
                if (presenter != null && !FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                    presenter.onItemLongClick();
                }
            }
            return true;
        }
    };
    /**
     * Press state as tracked by setIconPressed, separate from View.isPressed; clearPressedState
     * checks both.
     */
    protected boolean pressed = false;
    /**
     * Drives the icon scale that goes with explore-title show and hide; onDraw draws it whenever
     * it is not finished.
     */
    private IconScaleAnimator scaleAnim;
    /**
     * Checkbox badge for selected items in menu states, created lazily in showSelectedBadge.
     */
    protected OffsetBadge selectedBadge = null;
    /**
     * Fires when longPressTimer elapses after a drag-state ACTION_DOWN. It forwards a long click
     * to the presenter under the same state checks as longClickListener, but without the
     * workspace-moving check and without touching upState.
     */
    Alarm.AlarmListener alarmListener = new Alarm.AlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            if (!FenvaTecLauncher.getInstance().isLayoutSwitchState()
                    && !FenvaTecLauncher.getInstance().isMenuSettingState()) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "Icon long click event (onAlarm)");
                if (presenter != null && !FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                    presenter.onItemLongClick();
                }
            }
        }
    };
    /**
     * Non-null from construction. While it is not idle it draws the deform transition, and the
     * clock face and the overlay hook are suppressed.
     */
    protected IconDeformer deformer = null;
    /**
     * Drawn by onDraw after the deformer whenever it is present and not idle.
     */
    private DeformerManager.DeformerLayer deformerLayer = null;
    /**
     * Cross-fade from an old icon to a new one; onDraw draws it until it finishes.
     */
    protected DualIconAnimator doubleIconAnim = null;
    private IconAnimHelper animHelper = null;
    private IconPressAnimator pressAnim = null;
    /**
     * True from the start of a progress animation until it ends; it lets type-32 icons pass the
     * invalidate gate.
     */
    private boolean animating = false;
    private ValueAnimator progressAnimator;
    private PackageOverlayLayer packageOverlay = null;
    /**
     * On each frame, converts the animated int into a reveal radius through setProgress, then
     * requests a redraw.
     */
    private ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animator is built with int values, so the animated value is an Integer.
            int newProgress = (Integer) valueAnimator.getAnimatedValue();
            setProgress(newProgress);
            invalidate();
        }
    };
    /**
     * Badge fields are created lazily by their show methods and dropped by resetBadgeIcon; a null
     * field means that badge is not drawn.
     */
    protected NotificationBadge notificationBadge = null;
    private BadgeDrawer folderBadge = null;
    private BadgeDrawer customBadge = null;
    private BadgeDrawer activateBadge = null;
    /**
     * Set from outside through setRefreshCauseByOutOfTimeChanged, and cleared by bindItemInfo once
     * the icon is visible.
     */
    private boolean refreshByOutOfTime = false;
    private OffsetBadge unPickedBadge = null;
    /**
     * False after setItemIconDrawableAlpha(0). Until a nonzero alpha is set, it blocks setIcon,
     * press handling, the overlay hook and the folder background badge.
     */
    private boolean iconVisible = true;
    private boolean showNotification = false;
    /**
     * True while a title fade runs; together with badge and progress animations it lets type-32
     * icons redraw.
     */
    private boolean titleAnimating = false;
    ValueAnimator titleAnimator = null;
    private PathInterpolator titleEaseOut = new PathInterpolator(0.25f, 0.1f, 0.2f, 1f);
    private PathInterpolator titleEaseIn = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Wall-clock time of the last clock draw, used to measure how late the next one is.
     */
    private long lastRefreshTime;
    /**
     * clockInterval is the nominal period: 1000 ms with a second hand, otherwise 60000 ms.
     * clockRefreshInterval is the delay actually scheduled, which is halved when frames come late.
     */
    private long clockInterval = 1000;
    private long clockRefreshInterval = 1000;
    /**
     * True from a clock draw that scheduled the next frame until the start of that next draw;
     * setDynamicIconType checks it so it does not post a second refresh.
     */
    private boolean clockRefreshing = false;
    /**
     * Clock refresh mode, set through setDynamicIconType. The code treats 6 as manually closed: no
     * refresh, and only 7 reopens it. Modes 4 and 5 follow one rule, and 1 lets desktop icons tick
     * on any cell layout page. Other values fall back to the launcher state.
     */
    private int dynamicIconChangedType = 0;
    /**
     * Offsets the clock renderer returns through an in/out array; they are fed back on the next
     * draw, and are -1 before the first one.
     */
    private int clockX = -1;
    private int clockY = -1;
    /**
     * Handler token unique to this instance, so removeCallbacksAndMessages cancels only this
     * icon's pending clock invalidations.
     */
    private String dynamicClockToken = "DYNAMIC_CLOCK_INVALIDATE_" + this.hashCode();
    // the clock is drawn at the pressed size while the press animation runs
    private boolean clockFollowPress = false;
    /**
     * Reused for the drop highlight round rect; its color and alpha are reset on every call.
     */
    private Paint highlightPaint = new Paint();
    private int titleColor;
    /**
     * titleAlphaReset is set by resetExploreTitle and cleared by setExploreTitleShow.
     * exploreTitleShow makes title fades start from 0 and drive the icon scale animation.
     */
    private boolean titleAlphaReset = true;
    private boolean exploreTitleShow = false;
    /**
     * Alpha from 0 to 255 for the explore title, updated by the title show and hide animators.
     */
    private int titleAlpha = 0;
    /**
     * Separate paint for explore titles. It is created transparent, measures text in
     * setActivateText, and stands in when getPaint returns null.
     */
    private TextPaint titlePaint;
    /**
     * Dimensions for explore title shadows and padding, read once in the constructor.
     */
    private int shadowBgWidth = 0;
    private int shadowBgHeight = 0;
    private int widgetPadding;
    private int folderPaddingMedium;
    private int folderPaddingLarge;
    private int titleShadowStart = 0;
    private int titleShadowEnd = 0;
    private int folderShadowStart = 0;
    private int folderShadowEnd = 0;
    private int titleShadowBottom = 0;
    private int titleBottom = 0;
    /**
     * Pixel offsets from resources, protected so subclasses can place the title.
     */
    protected int titleOffsetX = 0;
    protected int titleOffsetY = 0;
    /**
     * Icon bounds captured when a press starts, so getIconPressAnimOffset can report how far the
     * pressed drawable has moved from them.
     */
    private Rect originBounds = new Rect();
    private int edgeTransparentWidth;
    /**
     * While true, showTitleAlphaAnim does nothing; setting it through setIsDraggingForComponent
     * cancels a running title animator.
     */
    boolean draggingComponent = false;
    private float titleShadowRadius = 0;
    /**
     * Icon style level set by showCompositeFolderAnim and read by the folder badge's draw to size
     * its expansion; forced to 2 for non-folder items in container -101.
     */
    private int iconBlurLevel;
    /**
     * Posted with dynamicClockToken to trigger the next clock frame as a plain redraw.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private Runnable clearPressedRunnable = new Runnable() {
        @Override
        public void run() {
            clearPressedState();
        }
    };
    /**
     * Drawable paddings by icon size. In setIcon, smallPadding minus the title padding becomes the
     * all-apps icon padding.
     */
    private int smallPadding = 0;
    private int mediumPadding = 0;
    private int largePadding = 0;

    public VSItemIcon(Context context) {
        this(context, null);
    }

    /**
     * Sets the text size from the title config and reads the title color at styleable index 1,
     * defaulting to -1 (opaque white). The long-press helpers, animHelper and pressAnim are
     * created here, after initDeformer, so onDraw and the touch paths find them set.
     */
    public VSItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        float indicateSize = DeviceTitleConfig.getInstance().getTitleTextSize();
        setTextSize(indicateSize);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.ItemIcon);
        titleColor = a.getColor(1, -1);
        a.recycle();
        // The helper calls longClickListener when its own long-press check fires.
        longPressDetector = new LongPressHelper(this, longClickListener);
        longPressTimer = new Alarm();
        longPressTimer.setOnAlarmListener(alarmListener);
        animHelper = new IconAnimHelper(this);
        Resources resources = getResources();
        smallPadding = resources.getDimensionPixelSize(R.dimen.icon_small_workspace_drawable_padding);
        mediumPadding = resources.getDimensionPixelSize(R.dimen.icon_medium_workspace_drawable_padding);
        largePadding = resources.getDimensionPixelSize(R.dimen.icon_large_workspace_drawable_padding);
        widgetPadding = resources.getDimensionPixelSize(R.dimen.all_widget_icon_padding);
        folderPaddingMedium = resources.getDimensionPixelSize(R.dimen.icon_size_medium_workspace_drawable_padding);
        folderPaddingLarge = resources.getDimensionPixelSize(R.dimen.icon_size_large_workspace_drawable_padding);
        initTitleColor();
        initDeformer();
        pressAnim = new IconPressAnimator(this, null);

        // Explore title and shadow geometry, truncated to whole pixels.
        titleBottom = (int) resources.getDimension(R.dimen.explore_icon_title_bottom);
        titleShadowStart = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_padding_start);
        titleShadowEnd = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_padding_end);
        folderShadowStart = (int) resources.getDimension(R.dimen.explore_folder_icon_title_shadow_padding_start);
        folderShadowEnd = (int) resources.getDimension(R.dimen.explore_folder_icon_title_shadow_padding_end);
        titleShadowBottom = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_padding_bottom);
        titleShadowRadius = resources.getDimension(R.dimen.explore_icon_title_shadow_radio);
        shadowBgWidth = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_bg_width);
        shadowBgHeight = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_bg_height);

        // The explore title paint starts fully transparent; title animations raise titleAlpha from
        // 0.
        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(indicateSize);
        titlePaint.setColor(-1);
        titleAlpha = 0;
        titlePaint.setAlpha(0);

        // Width of the transparent edge used for explore all-apps fading, read once.
        edgeTransparentWidth = resources.getDimensionPixelOffset(R.dimen.explore_all_app_edge_transparent_width);
        titleOffsetX = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_4X7);
        titleOffsetY = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_5X9);
        scaleAnim = new IconScaleAnimator(this, null);
    }

    /**
     * Measures the visible content of the bitmap and sets the shared radii: finish is half the
     * content width and start is 0. For content 120 px wide, the reveal ends at radius 60. A null
     * bitmap leaves both unchanged.
     */
    private static void setProgressRegion(Bitmap bitmap) {
        if (bitmap != null) {
            Rect bounds = new Rect();
            GraphicsUtils.getContentBounds(bitmap, bounds);
            progressFinishRadius = bounds.width() / 2;
            progressStartRadius = 0;
            LogUtils.debug("Launcher.FenvaTecItemIcon", "setProgressRegion rect:" + bounds + ",bm:"
                    + bitmap.getWidth() + "," + bitmap.getHeight() + ",mProgressFinishRadius:" + progressFinishRadius);
        }
    }

    public void initDeformer() {
        deformer = new IconDeformer();
    }

    /**
     * True when the presenter reports container -107. Without a presenter getItemContainer gives
     * -1, so this is false.
     */
    private boolean isOverflowContainer() {
        return getItemContainer() == -107L;
    }

    /**
     * True only in all-apps or drag states, for a collapsed AppGroupPresenter item, when the
     * all-apps layout mode is 2. In that mode setTextColor drops changes and showActivateFlag
     * shows nothing.
     */
    private boolean isCompactTitleMode() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null && FenvaTecLauncher.getInstance().isAllAppsOrDragState()) {
            return presenter instanceof AppGroupPresenter && presenter.getInfo() != null
                    && !presenter.getInfo().isExpanded() && DeviceUtils.getAllAppsLayoutMode() == 2;
        }
        return false;
    }

    /**
     * Rescales the icon to the configured size for this item and layout, and changes the compound
     * drawable padding as a side effect so the title follows the smaller icon. Needs a presenter
     * with info.
     */
    private Bitmap scaleOverflowIconAndTitle(Bitmap icon, int layoutType) {
        IconLayoutConfig launcherConfig = ConfigManager.getInstance().getIconLayoutConfig();
        Bitmap target = BitmapUtils.scaleBitmap(icon,
                launcherConfig.getOverflowIconSize(getPresenter().getInfo(), icon, layoutType));
        int padding = launcherConfig.getOverflowDrawablePadding(layoutType, getCompoundDrawablePadding());
        setCompoundDrawablePadding(padding);
        LogUtils.debug("Launcher.FenvaTecItemIcon", "scaleOverFlowIconAndTitle done title : "
                + getTitle() + ",icon size:" + target.getWidth() + "," + target.getHeight()
                + ",itemIcon size:" + getWidth() + "," + getHeight()
                + ",overFlowPadding:" + padding);
        return target;
    }

    //重新刷新动态时钟
    public void refreshDynamicClockIfNeeded() {
        // Forces an immediate clock redraw when the clock config enables a second hand and this
        // item is the clock component; the next dispatchDraw then reschedules itself.
        if (FenvaTecLauncherEnvironmentManager.getInstance().getClockConfig().isSecondHandEnabled()
                && isDynamicClockIcon()) {
            postDynamicRefresh(0);
        }
    }

    /**
     * Normal scheduling, which respects the launcher's stopped state.
     */
    private void postDynamicRefresh(final long delay) {
        postDynamicRefreshDelayed(delay, false);
    }

    /**
     * Replaces any pending clock invalidation of this icon with one after delay ms. Java
     * precedence reads the condition as (launcher present and not stopped) or force, so force
     * posts even while stopped. With no handler, as when the view is detached, nothing is posted.
     */
    private void postDynamicRefreshDelayed(final long delay, boolean force) {
        if (FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isStopped() || force) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(dynamicClockToken);
                handler.postDelayed(invalidateRunnable, dynamicClockToken, delay);
            }
        } else {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "post dynamic update return.");
        }
    }

    /**
     * Redraws the icon clipped to a circle of progressRadius with overlayFilter, over the dimmed
     * icon super.onDraw already drew, so progress shows as a growing revealed disc. The vertical
     * offset comes from DeformerManager for the current layout and style level, scaled by the icon
     * scale; it is 0 without a launcher or when deforming is off.
     */
    private void drawPressedIcon(Canvas canvas, Drawable icon, ColorFilter overlayFilter) {
        int saveCount = canvas.save();

        clipPath.reset();
        int yOffset = (int) ((FenvaTecLauncher.getInstance() != null && DeformerManager.getInstance().isEnabled()
                ? DeformerManager.getInstance().getIconOffsetY(LayoutSwitchHelper.getCurrentLayoutType(),
                DisplayUtils.getIconStyleLevel()) : 0)
                * ConfigManager.getInstance().getIconLayoutConfig().getIconScale());

        // Moves the origin to the icon's top-left corner; the circle center below is relative to
        // it.
        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());
        float centerX = icon.getIntrinsicWidth() / 2.0f;
        float centerY = getPaddingTop() + icon.getIntrinsicHeight() / 2.0f + yOffset;

        // The circle grows with progress; at radius 0 nothing is revealed.
        clipPath.addCircle(centerX, centerY, progressRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        icon.setColorFilter(overlayFilter);

        icon.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    //绘制动态时钟图标
    private void dynamicClockUpdate(Canvas canvas, boolean launcherOutOfTime) {
        // Runs at most once per frame, from dispatchDraw. clockRefreshing is cleared first, so
        // setDynamicIconType can post a refresh if this pass ends without rescheduling.
        clockRefreshing = false;
        boolean needRefresh = isNeedRefreshDynamicClock();
        LogUtils.debug("Launcher.FenvaTecItemIcon", "dynamicClockUpdate needRefresh : " + needRefresh
                + ";mCurrentDynamicIconChangedType " + dynamicIconChangedType);
        // Mode 6 also enters, only so the bookkeeping below runs; it then returns without
        // rescheduling.
        if (needRefresh || dynamicIconChangedType == 6) {
            DynamicIconRenderer dynamicIconRenderer = DynamicIconRenderer.getInstance(DynamicIconType.sInstance);
            // The clock face is drawn over the top compound drawable, which is assumed to be a
            // BitmapDrawable.
            BitmapDrawable compound = (BitmapDrawable) getCompoundDrawables()[1];
            long timeDiff;
            // Folder icons refresh the clocks of their children instead of drawing a face here.
            if (this instanceof VSFolderIcon) {
                timeDiff = System.currentTimeMillis() - lastRefreshTime;
                ((VSFolderIcon) this).refreshDynamicIcons();
            } else if (compound != null) {
                // While the press animation runs, the face is drawn at intrinsic size scaled by
                // the press scale, so the hands shrink with the pressed icon.
                if (pressAnim != null && !pressAnim.isFinished()) {
                    clockFollowPress = true;
                }
                int compoundDrawableWidth = clockFollowPress ? compound.getIntrinsicWidth()
                        : compound.getBounds().width();
                int compoundDrawableHeight = clockFollowPress ? compound.getIntrinsicHeight()
                        : compound.getBounds().height();
                int extraPaddingX = getIconToDrawablePaddingLeft();
                int extraPaddingY = getPaddingTop();
                // Center of the compound drawable in view coordinates: a 200 px wide view with a
                // 120 px icon gives a left padding of 40 and a center x of 100, plus scroll.
                int iconOffsetX = extraPaddingX + compoundDrawableWidth / 2;
                int iconOffsetY = extraPaddingY + compoundDrawableHeight / 2;
                iconOffsetX += getScrollX();
                iconOffsetY += getScrollY();
                timeDiff = System.currentTimeMillis() - lastRefreshTime;
                int alpha = compound.getAlpha();
                // Passed in and read back out, so the renderer's offsets persist between frames.
                int[] offset = new int[]{clockX, clockY};
                // Morph icons in container -100, -101 or a folder id (>= 0) use the span-aware
                // renderer; all others use the plain draw.
                if (this instanceof VSMorphItemIcon && (getItemContainer() == -100L
                        || getItemContainer() == -101L || getItemContainer() >= 0L)) {
                    int cellSpan = ((VSMorphItemIcon) this).getCellAndSpan().getSpanX();

                    // When explore titles show, the face follows the title scale animation instead
                    // of the press scale.
                    if (exploreTitleShow) {
                        dynamicIconRenderer.drawForSpan(compound, canvas, iconOffsetX,
                                iconOffsetY, alpha, offset,
                                scaleAnim != null ? scaleAnim.getScale() : 1f,
                                cellSpan);
                    } else {
                        dynamicIconRenderer.drawForSpan(compound, canvas, iconOffsetX,
                                iconOffsetY, alpha, offset,
                                (clockFollowPress && pressAnim != null) ? pressAnim.getPressScale() : 1f,
                                cellSpan);
                    }
                } else {
                    if (exploreTitleShow) {
                        dynamicIconRenderer.draw(compound, canvas, iconOffsetX,
                                iconOffsetY, alpha, offset,
                                scaleAnim != null ? scaleAnim.getScale() : 1f);
                    } else {
                        dynamicIconRenderer.draw(compound, canvas, iconOffsetX,
                                iconOffsetY, alpha, offset,
                                (clockFollowPress && pressAnim != null) ? pressAnim.getPressScale() : 1f);
                    }
                }
                clockX = offset[0];
                clockY = offset[1];
                // Keeps following the press until the press animation is done, so the face does
                // not jump mid-animation.
                if (pressAnim == null || pressAnim.isFinished()) {
                    clockFollowPress = false;
                }
            } else {
                // With no drawable, timeDiff is 0, which resets the delay to the full period
                // below.
                timeDiff = 0L;
            }
            boolean secondHandEnabled = FenvaTecLauncherEnvironmentManager.getInstance()
                    .getClockConfig().isSecondHandEnabled();
            // Only morph icons whose span the renderer supports can get a one-second period; every
            // other icon ticks once a minute.
            boolean inAllowCellAndSpanFilter = this instanceof VSMorphItemIcon
                    ? dynamicIconRenderer.isSpanSupported(((VSMorphItemIcon) this).getCellAndSpan().getSpanX())
                    : false;
            if (secondHandEnabled && inAllowCellAndSpanFilter) {
                clockInterval = 1000;
            } else {
                clockInterval = 60000;
            }
            // refresh faster when the last frame came late
            if (timeDiff - clockInterval >= (clockInterval / 3)
                    && timeDiff - clockInterval < clockInterval) {
                // A frame late by at least a third of the period, but by less than a full period,
                // halves the delay; otherwise the delay resets to the period. With a 1000 ms
                // period, timeDiff 1500 is 500 ms late, so the delay drops from 1000 to 500.
                // timeDiff 1200 is only 200 ms late and keeps 1000.
                clockRefreshInterval = clockRefreshInterval / 2;
            } else {
                clockRefreshInterval = clockInterval;
            }
            long currentTime = System.currentTimeMillis();
            // Recorded before the stop check, so a later restart measures lateness from this
            // frame.
            lastRefreshTime = currentTime;
            clockRefreshing = true;
            // When manually closed (6) or the launcher is stopped, scheduling stops until
            // refreshDynamicClockIfNeeded or setDynamicIconType posts again.
            if (dynamicIconChangedType == 6 || launcherOutOfTime) {
                LogUtils.debug("Launcher.FenvaTecItemIcon",
                        "need to stop refresh clock, currentDynamicIconChangedType " + dynamicIconChangedType);
                clockRefreshing = false;
                return;
            }
            // align the next refresh to the start of a second
            long millisecond = currentTime % 1000;
            if (clockRefreshInterval == 1000 && millisecond != 0) {
                // Only an exact 1000 ms delay is aligned. If the current time's millisecond part
                // is 237, the next frame is posted in 763 ms. Halved or one-minute delays are
                // posted unchanged.
                postDynamicRefresh(clockRefreshInterval - millisecond);
            } else {
                postDynamicRefresh(clockRefreshInterval);
            }
        }
    }

    /**
     * Final step of an animated removal. It detaches from the parent, lets the workspace presenter
     * refresh unless a drag or menu state is active, and runs the caller's callback last, so the
     * callback sees the view already removed.
     */
    private void animEndWhenRemoveSelf(ViewGroup parent, Runnable animEnd) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "animEndWhenRemoveSelf animEnd:" + animEnd);
        if (parent != null) {
            parent.removeView(this);
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null && !launcher.isAnyDragState() && !launcher.isMenuState()
                && launcher.getWorkspace() != null) {
            // The refresh needs a workspace that has a presenter; otherwise only the callback
            // runs.
            FenvaTecWorkspace workspace = launcher.getWorkspace();
            if (workspace.getPresenter() != null) {
                workspace.getPresenter().refreshAfterItemRemoved(false);
            }
        }
        if (animEnd != null) {
            animEnd.run();
        }
    }

    /**
     * Item type 32 gets the dimmed-icon-with-progress drawing path and the gated invalidation.
     */
    private boolean isSpecialItemType() {
        return presenter != null && presenter.getItemType() == 32;
    }

    /**
     * Compares the reported download progress with the last started target. A change starts a 200
     * ms animation and returns true; the exception is 150, the install target used by
     * startInstallAnim, which is not animated here. No change calls View's invalidate directly,
     * skipping this class's type-32 gate, and returns false.
     */
    private boolean isUpdateDownloadProgress(DownloadInfo info) {
        int newProgress = info.getProgress();
        LogUtils.debug("Launcher.FenvaTecItemIcon",
                "isUpdateDownloadProgress progress: " + newProgress + ", mPreProgress: " + previousProgress);
        if (previousProgress != newProgress) {
            if (newProgress != 150) {
                animateDownloadProgress(200L, newProgress, false);
            }
            return true;
        }
        super.invalidate();
        return false;
    }

    /**
     * Restores the default duration. If hideBadgeIconForFolderAnim marked the badge for restore,
     * it shows it again without animation, using the flag mapping of showBadgeIconForFlag, and
     * clears the mark. A null badge is ignored.
     */
    private void dismissBadge(BadgeDrawer badgeIcon, int badgeFlag) {
        if (badgeIcon != null) {
            badgeIcon.setDuration(BadgeDrawer.DURATION_DEFAULT);
            if (badgeIcon.isRestoreNeeded()) {
                showBadgeIconForFlag(badgeFlag, false);
                badgeIcon.setRestoreNeeded(false);
            }
        }
    }

    /**
     * Fills a round rect the size of the item's span. Width is cellWidth + (spanX - 1) *
     * cellStepX, so two columns of 100 px cells at a 120 px step give 220 px. Sizes and the 6 px
     * radius are divided by scale so the rect keeps its on-screen size under a scaled canvas. A
     * strong color at alpha 229 marks the active item and a faint one at 127 the rest; detach mode
     * always uses the faint fill.
     */
    public void drawDropHighlight(Canvas canvas, float scale) {
        ItemInfo info = getPresenter().getInfo();
        if (info instanceof ComponentInfo) {
            ComponentInfo componentInfo = (ComponentInfo) info;
            int cellX = componentInfo.getSpanX();
            int cellY = componentInfo.getSpanY();
            DeviceProfile2 profile = ConfigManager.getInstance().deviceProfile;
            final int width = (int) (profile.getCellWidth() + (cellX - 1) * profile.getCellStepX());
            final int height = (int) (profile.getCellHeight() + (cellY - 1) * profile.getCellStepY());
            highlightPaint.setStyle(Paint.Style.FILL);

            // Component items get the strong highlight when this view is the top item of an active
            // drag, when the component is flagged highlighted, or when its bound component icon is
            // merging.
            if ((DragManager.getInstance().getDragObject() != null
                    && DragManager.getInstance().getDragObject().getTopItem() != null
                    && DragManager.getInstance().isDragging()
                    && DragManager.getInstance().getDragObject().getTopItem().getItemView() == this
                    || componentInfo.isHighlighted()
                    || info.getBoundView() instanceof VSComponentIcon
                    && ((VSComponentIcon) info.getBoundView()).getComponentIconMerging())
                    && !FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
                highlightPaint.setColor(getResources().getColor(R.color.drop_target_button_text_color_pressed, null));
                highlightPaint.setAlpha(229);
            } else {
                highlightPaint.setColor(getResources().getColor(R.color.tab_menu_handle_text_color, null));
                highlightPaint.setAlpha(127);
            }
            canvas.drawRoundRect(0, 0, (int) (width / scale),
                    (int) (height / scale),
                    6 / scale, 6 / scale, highlightPaint);
        } else {
            DeviceProfile2 profile = ConfigManager.getInstance().deviceProfile;
            int cellX = info.getSpanX();
            int cellY = info.getSpanY();
            final int width = (int) (profile.getCellWidth() + (cellX - 1) * profile.getCellStepX());
            final int height = (int) (profile.getCellHeight() + (cellY - 1) * profile.getCellStepY());
            DragManager dragManager = DragManager.getInstance();
            DragObject dragObject = dragManager.getDragObject();
            boolean canShowHighlight = true;
            DragItem topItem = null;
            boolean isFolderPage = false;
            // A view that is part of a running drag but not its top item draws no highlight, so
            // only the top item shows one.
            if (dragObject != null) {
                DragItem[] dragingItems = dragObject.getItems();
                topItem = dragObject.getTopItem();
                int dragSize = dragObject.getItemCount();
                isFolderPage = (dragObject.getDragSource() instanceof VSFolderPagedView);
                // Assumes the drag has a top item whenever it has items, since its view is
                // compared on each pass.
                for (int i = 0; i < dragSize; i++) {
                    if (dragingItems[i].getItemView() == this
                            && dragingItems[i].getItemView() != dragObject.getTopItem().getItemView()) {
                        canShowHighlight = !dragManager.isDragging();
                    }
                }
            }
            highlightPaint.setStyle(Paint.Style.FILL);
            // Other items get the strong highlight for four cases: a highlighted item with no drag
            // running, the folder whose paged view is the drag source, this morph icon when it
            // asks for light, or this view as the drag's top item.
            if ((info.isHighlighted() && !dragManager.isDragging()
                    || dragManager.isDragging() && info instanceof FolderInfo && isFolderPage
                    && ((VSFolderPagedView) dragObject.getDragSource()).getFolderInfo() == info
                    || info.getBoundView() instanceof VSMorphItemIcon
                    && info.getBoundView() == this && ((VSMorphItemIcon) info.getBoundView()).getMorphIconNeedLight()
                    || dragObject != null && dragObject.getTopItem() != null && dragManager.isDragging()
                    && topItem.getItemView() == this)
                    && !FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
                highlightPaint.setColor(getResources().getColor(R.color.drop_target_button_text_color_pressed, null));
                highlightPaint.setAlpha(229);
            } else {
                highlightPaint.setColor(getResources().getColor(R.color.tab_menu_handle_text_color, null));
                highlightPaint.setAlpha(127);
            }
            if (canShowHighlight) {
                canvas.drawRoundRect(0, 0, width / scale,
                        height / scale, 6 / scale, 6 / scale,
                        highlightPaint);
            }
        }
    }

    /**
     * Container -100 or any folder id (>= 0); setTitle picks the desktop title style for these.
     */
    private boolean isInDesktopOrFolder() {
        return getItemContainer() == -100L || getItemContainer() >= 0;
    }

    /**
     * Drops the activate, folder and notification badges and the package overlay, so the next show
     * call rebuilds them. The unpicked, selected and custom badges are kept.
     */
    private void resetBadgeIcon() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "resetBadgeIcon");
        if (activateBadge != null) {
            activateBadge = null;
        }
        if (folderBadge != null) {
            folderBadge = null;
        }
        if (notificationBadge != null) {
            notificationBadge = null;
        }
        if (packageOverlay != null) {
            packageOverlay = null;
        }
    }

    /**
     * Brightness below 180 marks the title as dark; the default color -1 is white, which keeps
     * titleIsLight true.
     */
    private void initTitleColor() {
        setTitleColor(titleColor);
        if (ColorUtils.getBrightness(titleColor) < 180) {
            titleIsLight = false;
        }
    }

    /**
     * Zeroes the explore title alpha, then reapplies the current colors through setTextColor so
     * the visibility rules there decide the alpha again.
     */
    public void resetExploreTitle() {
        titleAlphaReset = true;
        titleAlpha = 0;
        this.setTextColor(this.getTextColors());
    }

    /**
     * Builds the unpicked checkbox once. In MENU_HAND state with a hand progress set, it draws at
     * that progress; otherwise it draws normally.
     */
    private void ensureUnPickedBadge() {
        if (unPickedBadge == null) {
            unPickedBadge = new OffsetBadge(this, false) {
                @Override
                public void draw(Canvas canvas) {
                    if (getHandProgress() != -1 && VSItemIcon.this.isMenuHandState()) {
                        drawBadge(canvas, getHandProgress());
                    } else {
                        super.draw(canvas);
                    }
                }
            };
            Resources resources;
            int drawableId;
            // The 5x9 checkbox is used only when the icon is not inside a folder paged view and
            // the layout type is 4.
            if ((VSFolderPagedView) DeviceUtils2.findParent(this, VSFolderPagedView.class) == null
                    && LayoutSwitchHelper.getCurrentLayoutType() == 4) {
                resources = LauncherApplication.getInstance().getResources();
                drawableId = R.drawable.ic_checkbox_deskedit_normal_5x9;
            } else {
                resources = LauncherApplication.getInstance().getResources();
                drawableId = R.drawable.ic_checkbox_deskedit_normal;
            }
            // mutate() gives this badge its own drawable state, so its alpha and bounds changes do
            // not leak to other users of the same resource.
            Drawable drawable = resources.getDrawable(drawableId, null).mutate();
            unPickedBadge.setDrawable(drawable, null);
            unPickedBadge.setDurations(350, BadgeDrawer.DURATION_UNPICKED);
        }
    }

    /**
     * Stops the running animation and blocks new ones until resumeProgressAnim.
     */
    public void pauseProgress() {
        cancelProgressAnim();
        progressEnabled = false;
    }

    private void cancelProgressAnim() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /**
     * Draws the same reveal as drawPressedIcon, but looks up the deformer offset for the icon's
     * own container. Container -101 uses style index 2 and layout 5, folder ids (>= 0) use layout
     * 5, and others use the current layout. Half the offset moves the canvas and half shifts the
     * circle center: an offset of 10 translates by 5 and adds 5 to the center y.
     */
    private void drawPressedIconWithDeformer(Canvas canvas, Drawable icon, ColorFilter overlayFilter) {
        int saveCount = canvas.save();

        clipPath.reset();
        int yOffset;
        if (FenvaTecLauncher.getInstance() != null && DeformerManager.getInstance().isEnabled()) {
            int layoutSwitchType = LayoutSwitchHelper.getCurrentLayoutType();
            int index = DisplayUtils.getIconStyleLevel();
            if (getItemContainer() == -101L) {
                index = 2;
                layoutSwitchType = 5;
            } else if (getItemContainer() >= 0) {
                layoutSwitchType = 5;
            }
            yOffset = DeformerManager.getInstance().getIconOffsetY(layoutSwitchType, index);
        } else {
            yOffset = 0;
        }

        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY() + yOffset / 2);
        float centerX = icon.getIntrinsicWidth() / 2.0f;
        float centerY = getPaddingTop() + icon.getIntrinsicHeight() / 2.0f + yOffset / 2.0f;
        clipPath.addCircle(centerX, centerY, progressRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        icon.setColorFilter(overlayFilter);
        icon.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Decides whether this clock should keep ticking. It needs a presenter, and returns false
     * without info or a launcher. Modes 4 and 5 share a rule: all-app icons always tick, and
     * others only when placed as isInHotseatOrCellLayout says. Otherwise the launcher state
     * decides; for example, in WORKSPACE only non-all-app icons on a layout tick, and in ALL_APPS
     * only all-app icons do.
     */
    private boolean isNeedRefreshDynamicClock() {
        if (dynamicIconChangedType == 6) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "isNeedRefreshDynamicClock TYPE_MANUAL_CLOSED");
            return false;
        }
        boolean needRefreshDynamicClock = false;
        ItemInfo info = presenter.getInfo();
        if (info == null) {
            return false;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }

        FenvaTecWorkspace workspace = launcher.getWorkspace();
        long screenIdInInfo = info.getScreenId();
        long prevScreenId = Long.MIN_VALUE;
        long nextScreenId;
        long currentScreenId;
        // The current screen id comes from the workspace's current cell layout, or -1 when there
        // is none.
        if (workspace != null) {
            final VSCellLayout cellLayout = workspace.getCurrentScreen();
            currentScreenId = cellLayout != null ? cellLayout.getScreenId() : -1;
            final int index = workspace.getPageIndexForScreenId(currentScreenId);
            prevScreenId = workspace.getScreenIdForPageIndex(index - 1);
            nextScreenId = workspace.getScreenIdForPageIndex(index + 1);
        } else {
            currentScreenId = Long.MIN_VALUE;
            nextScreenId = Long.MIN_VALUE;
        }
        if (dynamicIconChangedType == 4) {
            if (!(this instanceof VSAllAppIcon)) {
                needRefreshDynamicClock = isInHotseatOrCellLayout(prevScreenId, currentScreenId, nextScreenId,
                        screenIdInInfo);
            } else {
                needRefreshDynamicClock = true;
            }
        } else if (dynamicIconChangedType == 5) {
            if (!(this instanceof VSAllAppIcon)) {
                needRefreshDynamicClock = isInHotseatOrCellLayout(prevScreenId, currentScreenId, nextScreenId,
                        screenIdInInfo);
            } else {
                needRefreshDynamicClock = true;
            }
        } else {
            // For other modes the launcher state picks the rule; states not listed leave the
            // result false.
            FenvaTecLauncher.LauncherState2 state = launcher.getState();
            switch (state) {
                case WORKSPACE:
                    if (this instanceof VSAllAppIcon) {
                        needRefreshDynamicClock = false;
                    } else {
                        needRefreshDynamicClock = isInHotseatOrCellLayout(prevScreenId, currentScreenId,
                                nextScreenId, screenIdInInfo);
                    }
                    break;
                case ALL_APPS:
                    if (this instanceof VSAllAppIcon) {
                        needRefreshDynamicClock = true;
                    } else {
                        needRefreshDynamicClock = false;
                    }
                    break;
                // In menu, drag, folder and layout-switch states, desktop icons tick wherever they
                // sit and all-app icons stop.
                case MENU:
                case MENU_HAND:
                case DRAG:
                case USER_FOLDER:
                case USER_FOLDER_DRAG:
                case LAYOUT_SWITCH:
                case MENU_DRAG:
                case MENU_FOLDER:
                case MENU_FOLDER_DRAG:
                    if (this instanceof VSAllAppIcon) {
                        needRefreshDynamicClock = false;
                    } else {
                        needRefreshDynamicClock = true;
                    }
                    break;
                case ALL_APPS_DRAG:
                    if (this instanceof VSAllAppIcon) {
                        needRefreshDynamicClock = true;
                    } else {
                        needRefreshDynamicClock = isInHotseatOrCellLayout(prevScreenId, currentScreenId,
                                nextScreenId, screenIdInInfo);
                    }
                    break;
                // Menu all-apps states let every clock tick.
                case MENU_ALL_APPS:
                case MENU_ALL_APPS_DRAG:
                    needRefreshDynamicClock = true;
                    break;
                default:
                    break;
            }
        }

        return needRefreshDynamicClock;

    }

    /**
     * The parent is a wrapper and the grandparent is the layout. Returns true for any hotseat cell
     * layout, or for a VSCellLayout when the mode is 1 or the item's screen id equals the current
     * one; returns false when detached.
     */
    private boolean isInHotseatOrCellLayout(long prevScreenId, long screenId,
                                            long nextScreenId, long screenIdInInfo) {
        ViewGroup wrapper = (ViewGroup) getParent();
        ViewGroup cellLayoutOrHotseat = null;
        if (wrapper != null) {
            cellLayoutOrHotseat = (ViewGroup) wrapper.getParent();
        }
        return cellLayoutOrHotseat != null
                && (cellLayoutOrHotseat instanceof VSHotseatCellLayout
                || cellLayoutOrHotseat instanceof VSCellLayout
                && (dynamicIconChangedType == 1 || screenId == screenIdInInfo));
    }

    /**
     * True only when the presenter's info names the clock component DynamicIconType.sInstance;
     * folders and items without info return false.
     */
    private boolean isDynamicClockIcon() {
        ItemInfo info = null;
        if (presenter != null) {
            info = presenter.getInfo();
        }
        if (info != null) {
            if (DynamicIconType.sInstance.equals(info.getComponentName())) {
                return true;
            } else if (this instanceof VSFolderIcon) {
                return false;
            }
        }
        return false;
    }

    /**
     * Draws the clock face after the children, so it sits above the icon drawn in onDraw; it is
     * skipped while a deform runs. A stopped or missing launcher still draws the face once, but
     * passes true so no further refresh is scheduled.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean checkAllowChange = DynamicIconRenderer.getInstance(DynamicIconType.sInstance).isAllowChange();
        if ((deformer == null || deformer.isIdle())
                && checkAllowChange && isDynamicClockIcon()) {
            if (FenvaTecLauncher.getInstance() == null
                    || FenvaTecLauncher.getInstance().isStopped()) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "dispatchDraw launcher is on stop ");
                dynamicClockUpdate(canvas, true);
            } else {
                dynamicClockUpdate(canvas, false);
            }
        }
    }

    /**
     * The presenter sees every event first. When it handles an ACTION_UP, the launcher manager's
     * touch-handled flag is cleared. The event then always continues to the normal TextView
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchPresenterTouch(ev)
                && ev.getAction() == MotionEvent.ACTION_UP) {
            if (FenvaTecLauncher.getInstance() != null) {
                FenvaTecLauncher.getInstance().getLauncherManager().setTouchHandled(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cancels pending clock frames. Posting again needs an attached handler, which dispatchDraw
     * finds on the next draw.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDynamicRefresh();
    }

    /**
     * Draws layers bottom to top: deform, deform layer and dual-icon transitions, and the folder
     * background badge; then text and icon via super.onDraw; then the scale animation, overlay,
     * package overlay and badges. Type-32 items take a shorter path and return before the
     * notification and activate badges.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (deformer != null && !deformer.isIdle()) {
            deformer.draw(canvas);
        }
        if (deformerLayer != null && !deformerLayer.isIdle()) {
            deformerLayer.draw(canvas);
        }
        if (doubleIconAnim != null && !doubleIconAnim.isFinished()) {
            doubleIconAnim.draw(canvas);
        }
        if (folderBadge != null && iconVisible) {
            folderBadge.draw(canvas);
        }

        boolean isSpecialItemType = isSpecialItemType();

        // Type-32 icons are always dimmed, darker when pressed. When a progress radius exists and
        // explore titles are hidden, the disc inside it is redrawn with the overlay filter, which
        // is null (no tint) when not pressed.
        if (isSpecialItemType) {
            Drawable drawable = getCompoundDrawables()[1];
            if (drawable == null) {
                // Without a top drawable nothing else is drawn for a type-32 item, not even the
                // title.
                return;
            }
            ColorFilter colorFilter;
            ColorFilter overlayFilter;
            if (!isPressed()) {
                colorFilter = normalColorFilter;
                overlayFilter = null;
            } else {
                colorFilter = pressedColorFilter;
                overlayFilter = pressedOverlayColorFilter;
            }

            drawable.setColorFilter(colorFilter);

            super.onDraw(canvas);

            if (progressRadius != -1 && !isExploreTitleShow()) {
                if (isOverflowContainer()) {
                    drawPressedIcon(canvas, drawable, overlayFilter);
                } else {
                    drawPressedIconWithDeformer(canvas, drawable, overlayFilter);
                }
            }
            if (unPickedBadge != null) {
                unPickedBadge.draw(canvas);
            }
            if (selectedBadge != null) {
                selectedBadge.draw(canvas);
            }

            if (!scaleAnim.isFinished()) {
                scaleAnim.draw(canvas);
            }
            return;
        }

        // A recycled bitmap is only logged; drawing continues.
        if (icon != null && icon instanceof BitmapDrawable) {
            if (((BitmapDrawable) icon).getBitmap() != null
                    && ((BitmapDrawable) icon).getBitmap().isRecycled()) {
                LogUtils.warn("Launcher.FenvaTecItemIcon",
                        "onDraw error! bitmap has been recycled."
                                + (getPresenter() != null && getPresenter().getInfo() != null
                                ? getPresenter().getInfo().getTitle().toString()
                                : "xx"));
            }
        }

        boolean isTopBar = presenter != null
                && presenter.getInfo() != null
                && AppConstants.TOP_BAR_COMPONENT.getPackageName().equals(presenter.getInfo().getPackageName());

        // In any menu state, and for the top-bar package while editing (except component icons),
        // the press animator draws every frame. Elsewhere it draws only while a press or release
        // runs. Without a launcher it is not drawn at all.
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
            if (state == FenvaTecLauncher.LauncherState2.MENU
                    || state == FenvaTecLauncher.LauncherState2.MENU_DRAG
                    || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER
                    || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG
                    || state == FenvaTecLauncher.LauncherState2.MENU_HAND
                    || state == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS
                    || state == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS_DRAG
                    || ((EditModeManager.getInstance().isEditing() && isTopBar)
                    && !(this instanceof VSComponentIcon))) {
                pressAnim.draw(canvas);
            } else {
                if (!pressAnim.isFinished()) {
                    pressAnim.setPressed(pressed);
                    pressAnim.drawPressed(canvas, pressed);
                }
            }
        }

        super.onDraw(canvas);
        if (!scaleAnim.isFinished()) {
            scaleAnim.draw(canvas);
        }
        // The overlay hook is skipped while the icon is hidden or deforming.
        if (iconVisible && deformer.isIdle()) {
            drawOverlay(canvas);
        }
        if (packageOverlay != null) {
            packageOverlay.draw(canvas);
        }
        // Refreshes the badge count from the bind options on every draw. Inside a VSCellLayout
        // grandparent, the badge's x is moved left by the folder-edit offset before drawing.
        if (notificationBadge != null && getPresenter() != null && getPresenter().getInfo() != null) {
            notificationBadge.updateNotificationNum(
                    getPresenter().getInfo().getBindOptions().getNotificationCount(), new int[]{0, 0});
            if (getParent() != null && getParent().getParent() instanceof VSCellLayout) {
                notificationBadge.setLocationX(notificationBadge.getLocationX()
                        - getResources().getDimensionPixelSize(R.dimen.folderedit_badge_offsetX));
            }
            notificationBadge.draw(canvas);
        }
        if (customBadge != null) {
            customBadge.draw(canvas);
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        // A location of -1 means the flag has not been placed since showActivateFlag or
        // resetActiveFlag. It is placed once from getTextPoint, or left unplaced when the title is
        // empty. The flag is hidden in explore desktop mode.
        if (activateBadge != null && !launcher.isExploreDesktop()) {
            if (activateBadge.getLocationX() == -1
                    || activateBadge.getLocationY() == -1) {
                Point textPnt = getTextPoint();
                if (textPnt != null) {
                    LogUtils.debug("Launcher.FenvaTecItemIcon", "textPnt:" + textPnt.toString()
                            + " title\uff1a" + getText());
                    activateBadge.setLocationX(textPnt.x);
                    activateBadge.setLocationY(textPnt.y);
                }
            }
            activateBadge.draw(canvas);
        }

        if (unPickedBadge != null) {
            unPickedBadge.draw(canvas);
        }
        if (selectedBadge != null) {
            selectedBadge.draw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns false only without a launcher, which ends the gesture for this view; otherwise it
     * always consumes. ACTION_DOWN starts a 400 ms alarm in drag states, or the helper's
     * long-press check elsewhere. setLongClickable(false) keeps TextView's own long click from
     * firing alongside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            LogUtils.warn("Launcher.FenvaTecItemIcon", "onTouchEvent launcher is null, so return false");
            return false;
        }
        boolean customLongPress = launcher.isAnyDragState();

        LogUtils.debug("Launcher.FenvaTecItemIcon",
                "ItemIcon onTouchEvent, customLongPress: " + customLongPress);
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = evt.getX();
                touchDownY = evt.getY();
                touchDownTime = System.currentTimeMillis();
                if (customLongPress) {
                    longPressTimer.cancelAlarm();
                    longPressTimer.setAlarm(400L);
                } else {
                    longPressTimer.cancelAlarm();
                    longPressDetector.postCheckForLongPress();
                }
                this.setLongClickable(false);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!customLongPress) {
                    float x = evt.getX();
                    float y = evt.getY();
                    // Down at (10, 10) and a move to (80, 20) give dx 70 > 60, so the long press
                    // is cancelled and the press released with the release animation.
                    int distanceX = (int) Math.abs(x - touchDownX);
                    int distanceY = (int) Math.abs(y - touchDownY);
                    if ((distanceX > 60)
                            || (distanceY > 60)) {
                        LogUtils.debug("Launcher.FenvaTecItemIcon", "onTouchEvent: ACTION_MOVE...");
                        longPressDetector.cancelLongPress();
                        setIsUpState(true);
                        setIconPressed(false);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Records the lift point before cancelling both long-press paths.
                touchPoint.set((int) evt.getX(), (int) evt.getY());
                LogUtils.debug("Launcher.FenvaTecItemIcon", "onTouchEvent: ACTION_CANCEL...");
                longPressTimer.cancelAlarm();
                longPressDetector.cancelLongPress();
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.debug("Launcher.FenvaTecItemIcon", "onTouchEvent: ACTION_CANCEL...");
                longPressTimer.cancelAlarm();
                longPressDetector.cancelLongPress();
                break;
            default:
                break;
        }
        // super still sees every event, so click and pressed-state handling in TextView keep
        // working.
        super.onTouchEvent(evt);
        return true;
    }

    /**
     * With TalkBack, a click in a menu state goes to the presenter as an item click (except in
     * detach mode), and elsewhere to onTalkBackClick. Either way, TalkBack clicks never reach
     * TextView's performClick.
     */
    @Override
    public boolean performClick() {
        if (SpeechAnnouncer.getInstance().isTalkBackEnabled()) {
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null && launcher.isMenuState() && presenter != null) {
                if (!FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
                    presenter.performItemClick();
                }
            } else {
                onTalkBackClick();
            }
            return true;
        }
        return super.performClick();
    }

    /**
     * Empty hook for TalkBack clicks outside menu states.
     */
    public void onTalkBackClick() {
    }

    /**
     * Base icons have no cell span, so callers must handle null; subclasses that track one return
     * it.
     */
    public CellAndSpan getCellAndSpan() {
        return null;
    }

    /**
     * Needs a presenter; unlike getItemContainer, there is no fallback.
     */
    @Override
    public int getCellX() {
        return presenter.getCellX();
    }

    @Override
    public int getCellY() {
        return presenter.getCellY();
    }

    @Override
    public ComponentName getComponentName() {
        if (presenter != null) {
            return presenter.getComponentName();
        }
        return null;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getIconDrawable() {
        return icon;
    }

    public IconPressAnimator getIconPressAnim() {
        return pressAnim;
    }

    /**
     * Offset of the pressed drawable from the bounds captured when the press began: the difference
     * of right edges and of top edges. Origin right 120 and pressed right 114 give 6; origin top 0
     * and pressed top 3 give -3. Returns {0, 0} before the press animator has a drawable.
     */
    public int[] getIconPressAnimOffset() {
        if (pressAnim.getDrawable() == null) {
            return new int[]{0, 0};
        }
        int[] offset = new int[2];
        int offsetX = getOriginBounds().right - pressAnim.getDrawable().getBounds().right;
        int offsetY = getOriginBounds().top - pressAnim.getDrawable().getBounds().top;
        offset[0] = offsetX;
        offset[1] = offsetY;
        return offset;
    }

    public IconScaleAnimator getIconScaleAnim() {
        return scaleAnim;
    }

    /**
     * Centers the top drawable horizontally with (view width - icon width) / 2, so (200 - 120) / 2
     * = 40. Without a drawable it falls back to the left padding.
     */
    public int getIconToDrawablePaddingLeft() {
        Drawable drawable = getCompoundDrawables()[1];
        if (drawable != null) {
            return (getWidth() - drawable.getIntrinsicWidth()) / 2;
        }
        return getPaddingLeft();
    }

    public ItemInfo getInfo() {
        return getPresenter() != null ? getPresenter().getInfo() : null;
    }

    /**
     * Returns -1 when no presenter is set; callers compare this value against container ids.
     */
    @Override
    public long getItemContainer() {
        if (presenter != null) {
            return presenter.getItemContainer();
        }
        return -1L;
    }

    @Override
    public int getItemType() {
        return presenter.getItemType();
    }

    /**
     * Returns 0 when no badge exists, for both coordinates.
     */
    public int getNotificationBadgeLocationX() {
        if (notificationBadge != null) {
            return notificationBadge.getLocationX();
        } else {
            return 0;
        }
    }

    public int getNotificationBadgeLocationY() {
        if (notificationBadge != null) {
            return notificationBadge.getLocationY();
        } else {
            return 0;
        }
    }

    //返回图标距离左上角的值和这个的大小
    public Rect getLocation() {
        // Icon rect in drag layer coordinates: the view's rect, offset by the centered left
        // padding and the top padding, sized to the top drawable's intrinsic size. Needs a
        // launcher, a drag layer and a top drawable; the returned scale is only logged.
        Rect outRect = new Rect();
        float scale = FenvaTecLauncher.getInstance().getDragLayer()
                .getDescendantRectRelativeToSelf(this, outRect);
        outRect.left = outRect.left + getIconToDrawablePaddingLeft();
        outRect.top = outRect.top + getPaddingTop();
        outRect.right = outRect.left + getCompoundDrawables()[1].getIntrinsicWidth();
        outRect.bottom = outRect.top + getCompoundDrawables()[1].getIntrinsicHeight();
        LogUtils.debug("Launcher.FenvaTecItemIcon",
                "scale:" + scale + "location:" + outRect);
        return outRect;
    }

    public Rect getOriginBounds() {
        return originBounds;
    }

    /**
     * Copies the drawable's current bounds; setIconPressed calls it when a press starts.
     */
    public void setOriginBounds(Drawable drawable) {
        originBounds.set(drawable.getBounds());
    }

    /**
     * Margin and count threshold that NotificationBadge reads when a count exceeds the maximum.
     */
    public int getNotificationNumLeftMargin() {
        return 8;
    }

    public int getNotificationNumMax() {
        return 9999;
    }

    @Override
    public IconContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * setPresenter(Object) casts and delegates here; passing a non-presenter object throws
     * ClassCastException.
     */
    public void setPresenter(IconContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        setPresenter((IconContract.Presenter) presenter);
    }

    /**
     * Returns the top-left position of the activate flag, relative to an item span of cellWidth *
     * spanX (all-apps cell sizes for all-app icons). The title is ellipsized to at most the span
     * width minus 16. A title that fits is centered; a shortened one is shifted by the width of
     * two spaces. The flag sits 1.5 flag widths left of the title: span 200, text 120 and flag 16
     * give (200 - 120) / 2 - 24 = 16. Returns null for an empty title.
     */
    protected Point getTextPoint() {
        if (TextUtils.isEmpty(getText())) {
            return null;
        }

        Resources resources = LauncherApplication.getInstance().getResources();
        TextPaint textPaint = getPaint();
        if (textPaint == null) {
            textPaint = titlePaint;
        }
        int cellXIcon = getInfo().getSpanX();
        int cellYIcon = getInfo().getSpanY();
        int iconWidth = FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth() * cellXIcon;
        int iconHeight = FenvaTecLauncherEnvironmentManager.getInstance().getCellHeight() * cellYIcon;
        if (this instanceof VSAllAppIcon) {
            iconWidth = FenvaTecLauncherEnvironmentManager.getInstance().getAllAppsCellWidth() * cellXIcon;
            iconHeight = FenvaTecLauncherEnvironmentManager.getInstance().getAllAppsCellHeight() * cellYIcon;
        }
        // When the title is narrower than the span, fw equals its own width and ellipsize leaves
        // it unchanged.
        float fw = Math.min(iconWidth - 16, textPaint.measureText(getText().toString()));
        String des = TextUtils.ellipsize(getText().toString(),
                textPaint, fw, TextUtils.TruncateAt.END).toString();
        // the activate flag sits left of the centered title
        int textPointX = (int) (des.contentEquals(getText()) ? (iconWidth - textPaint.measureText(des)) / 2.0f
                : (iconWidth - textPaint.measureText(des)) / 2.0f + textPaint.measureText("  "))
                - resources.getDimensionPixelSize(R.dimen.unclicked_flag_size) * 3 / 2;
        // Vertically at half the text size below the top padding. With no top padding, it is
        // placed from the bottom of the cell using the text area height.
        int textPointY = (int) (getTotalPaddingTop() + getTextSize() / 2);
        if (getTotalPaddingTop() <= 0) {
            textPointY = (int) (iconHeight
                    - DisplayConfig.getInstance().getTextAreaHeight()
                    + resources.getDimensionPixelSize(R.dimen.icon_small_top_offset)
                    + getTextSize() / 2);
        }
        // Mirrors x for right-to-left layouts; in the example, 200 - 16 - 16 = 168. x is then
        // clamped at 0, and for right-to-left also at width minus the flag size.
        if (DeviceUtils2.isRtl()) {
            textPointX = iconWidth - textPointX - resources.getDimensionPixelSize(R.dimen.unclicked_flag_size);
        }
        if (textPointX < 0) {
            textPointX = 0;
        }
        if (DeviceUtils2.isRtl()) {
            if (textPointX > getWidth()
                    - resources.getDimensionPixelSize(R.dimen.unclicked_flag_size)) {
                textPointX = getWidth()
                        - resources.getDimensionPixelSize(R.dimen.unclicked_flag_size);
            }
        }
        return new Point(textPointX, textPointY);
    }

    /**
     * Returns a single space, not null, when no presenter is set.
     */
    @Override
    public String getTitle() {
        if (presenter != null) {
            return presenter.getTitle();
        }
        return " ";
    }

    public int getTitleBgStyle() {
        return titleBgStyle;
    }

    public void setTitleBgStyle(int titleBgStyle) {
        this.titleBgStyle = titleBgStyle;
    }

    /**
     * Placeholder items only redraw while a badge, the title or the progress is animating.
     */
    @Override
    public void invalidate() {
        // The gate reads the animation flags set by animateDownloadProgress and the title
        // animations; isUpdateDownloadProgress calls View's invalidate to go around it.
        if (isSpecialItemType()) {
            if ((unPickedBadge != null && unPickedBadge.isRunning())
                    || (selectedBadge != null && selectedBadge.isRunning())
                    || (folderBadge != null && folderBadge.isRunning())
                    || titleAnimating || animating) {
                super.invalidate();
            }
        } else {
            super.invalidate();
        }
    }

    /**
     * Placeholder items only redraw while a badge, the title or the progress is animating.
     */
    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        // Applies the same gate to partial redraws.
        if (isSpecialItemType()) {
            if ((unPickedBadge != null && unPickedBadge.isRunning())
                    || (selectedBadge != null && selectedBadge.isRunning())
                    || (folderBadge != null && folderBadge.isRunning())
                    || titleAnimating || animating) {
                super.invalidate(left, top, right, bottom);
            }
        } else {
            super.invalidate(left, top, right, bottom);
        }
    }

    /**
     * Restores badges hidden for a folder animation, using flag 0 for unpicked, 1 for selected and
     * 2 for notification.
     */
    @Override
    public void dismissEditBadges() {
        dismissBadge(unPickedBadge, 0);
        dismissBadge(selectedBadge, 1);
        dismissBadge(notificationBadge, 2);
    }

    /**
     * Derives both the title background style and the wallpaper color code: -1 when the wallpaper
     * color is not available, otherwise 1 for dark title style and 0 for light.
     */
    public void updateTitleStyleByWallpaper() {
        setTitleBgStyle(VSLauncherWallpaperManager.getInstance().isDarkTitleStyle() ? 1 : 0);
        updateTitleStyle(VSLauncherWallpaperManager.getInstance().isWallpaperColorAvailable()
                ? VSLauncherWallpaperManager.getInstance().isDarkTitleStyle() ? 1 : 0 : -1);
    }

    /**
     * Sets the base text color from the background style. A 12 px white-glow shadow is used only
     * for style 0 when the code is -1 or 0; every other case gets a zero-radius shadow.
     * updateTitleColor then reapplies the alpha rules.
     */
    public void updateTitleStyle(int wallpaperColor) {
        if (titleBgStyle == 0) {
            setTextColor(getContext().getResources().getColor(R.color.icon_title_color));
        } else {
            setTextColor(getContext().getResources().getColor(R.color.icon_title_color_black_style));
        }
        if (wallpaperColor == -1 || wallpaperColor == 0) {
            if (titleBgStyle == 0) {
                setShadowLayer(12, 0, 0, getContext().getResources()
                        .getColor(R.color.icon_title_shadow_white_color));
            } else {
                setShadowLayer(0, 0, 0, getContext().getResources()
                        .getColor(R.color.icon_title_shadow_color));
            }
        } else {
            setShadowLayer(0, 0, 0, getContext().getResources()
                    .getColor(R.color.icon_title_shadow_color));
        }
        updateTitleColor();
    }

    /**
     * Chooses the title alpha. In explore desktop mode (current or enabled), titles are
     * transparent unless titles are shown globally or exploreTitleShow is set, and without
     * presenter info nothing changes. Otherwise titles are opaque. The result still passes through
     * the setTextColor override, which may change the alpha again.
     */
    public void updateTitleColor() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        boolean exploreDesktopEnabled = FenvaTecLauncherEnvironmentManager.getInstance()
                .isExploreDesktopEnabled();
        ColorStateList colors;
        if (launcher != null && launcher.isExploreDesktop() || exploreDesktopEnabled) {
            if (getPresenter() == null || getPresenter().getInfo() == null) {
                return;
            }
            if (!FenvaTecLauncherEnvironmentManager.getInstance().isShowIconTitle()) {
                colors = exploreTitleShow ? getTextColors() : getTextColors().withAlpha(0);
            } else {
                colors = getTextColors().withAlpha(255);
            }
        } else {
            colors = getTextColors().withAlpha(255);
        }
        setTextColor(colors);
    }

    @Override
    public void hideActivateFlag() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "hideActivateFlag");
        if (activateBadge != null) {
            activateBadge.setVisible(false, false);
            activateBadge = null;
        }
        String title = getText().toString();
        // Only titles starting with a space are trimmed, so a title without the prefix keeps its
        // text.
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    /**
     * Makes onDraw recompute the flag position from the title on the next frame.
     */
    public void resetActiveFlag() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "resetActiveFlag");
        if (activateBadge != null) {
            activateBadge.setLocationX(-1);
            activateBadge.setLocationY(-1);
        }
    }

    @Override
    public boolean isPresenterActive() {
        if (presenter != null) {
            return presenter.isActive();
        }
        return false;
    }

    public void setDynamicIconTypeDefault(int type) {
        setDynamicIconType(type, false);
    }

    /**
     * Only clock icons react. After storing the mode, it posts an immediate redraw when the clock
     * should tick and no frame is already scheduled; force posts even while the launcher is
     * stopped.
     */
    public void setDynamicIconType(int type, boolean force) {
        if (isDynamicClockIcon()) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "currentDynamicIconChangedType "
                    + this.dynamicIconChangedType + "; type " + type);
            // once closed manually, only a manual open is accepted
            if (this.dynamicIconChangedType == 6 && type != 7) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "need manual open before");
                return;
            }
            this.dynamicIconChangedType = type;
            if (isNeedRefreshDynamicClock() && !clockRefreshing) {
                postDynamicRefreshDelayed(0, force);
            }
        }
    }

    /**
     * With no handler, as when detached, there is nothing to remove.
     */
    public void cancelDynamicRefresh() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(dynamicClockToken);
        }
    }

    /**
     * caller is only logged; the flag records whether the notification badge is meant to be
     * visible.
     */
    protected void setShowNotification(boolean show, String caller) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "setShowNotification show: " + show + ", caller:" + caller);
        showNotification = show;
    }

    /**
     * Shows the badge for a positive count when badges are enabled and allowed for the package;
     * item type 31 is passed as the clone flag, and items without a component are allowed. Menu,
     * drag and menu all-apps states return with no change. A nonpositive or disallowed count hides
     * the badge. Showing needs the launcher's handler; without it, nothing is shown or hidden.
     */
    public void showNotificationBadgeAlphaAnim(final int notificationNum, final boolean isAnim) {
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMenuOrDragState()) {
            return;
        }
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMenuAllAppsState()) {
            return;
        }
        boolean isCloneApp = presenter != null && getItemType() == 31;
        CharSequence title = presenter != null && presenter.getInfo() != null ? presenter.getInfo().getTitle() : null;
        LogUtils.debugWithTag("Launcher.FenvaTecItemIcon", AppConstants.NOTIFICATION_TAG,
                "showNotificationBadgeAlphaAnim notificationNum = " + notificationNum
                        + ",  isAnim = " + isAnim
                        + ", isCloneApp = " + isCloneApp
                        + ", title :" + title
                        + ", allBadge : " + BadgeManager.isBadgeEnabled());
        ComponentName cn = getComponentName();
        if (notificationNum > 0 && BadgeManager.isBadgeEnabled()
                && (cn == null || BadgeManager.getInstance().isBadgeAllowed(cn.getPackageName(), isCloneApp))) {
            // 如果当前应用图标的背景是渐变状态，桌面图标的消息角标要延迟700ms再出现
            int delay = 0;
            if (AnimationState.getInstance().isIconFadeAnimating() && getCompoundDrawables()[1] != null
                    && getCompoundDrawables()[1].getAlpha() == 0) {
                delay = 700;
            }
            if (FenvaTecLauncher.getInstance() != null
                    && FenvaTecLauncher.getInstance().getHandler() != null) {
                if (delay <= 0) {
                    showNotificationBadge(notificationNum, isAnim);
                } else {
                    FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VSItemIcon.this.showNotificationBadge(notificationNum, isAnim);
                        }
                    }, delay);
                }
            }
            return;
        }
        hideNotificationBadge(false);
    }

    /**
     * Creates the badge once. It draws at hand progress in MENU_HAND and is skipped in all other
     * menu states.
     */
    public void showNotificationBadge(int notificationNum, boolean animated) {
        if (notificationBadge == null) {
            notificationBadge = new NotificationBadge(this, false) {
                @Override
                public void draw(Canvas canvas) {
                    if (getHandProgress() != -1.0F && VSItemIcon.this.isMenuHandState()) {
                        drawBadge(canvas, getHandProgress());
                    } else {
                        super.draw(canvas);
                    }
                }

                @Override
                protected boolean shouldSkipDraw() {
                    FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
                    return state == FenvaTecLauncher.LauncherState2.MENU
                            || state == FenvaTecLauncher.LauncherState2.MENU_DRAG
                            || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER
                            || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG
                            || state == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS
                            || state == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS_DRAG;
                }
            };
        }
        // The drawable is rebuilt on every call for the new count, using layout type 5 inside a
        // folder paged view, and shown with a 220 ms fade.
        notificationBadge.setNotificationNum(notificationNum);
        VSFolderPagedView view = DeviceUtils2.findParent(this, VSFolderPagedView.class);
        notificationBadge.setDrawable(BadgeFactory.createNotificationBadge(notificationNum, getContext(), false,
                view != null ? 5 : LayoutSwitchHelper.getCurrentLayoutType()), null);
        notificationBadge.setDuration(220);
        notificationBadge.setVisible(true, animated);
        setShowNotification(true, "showNotificationBadge");
    }

    public void hideNotificationBadgeWithCaller(boolean animated, String caller) {
        LogUtils.debugWithTag("Launcher.FenvaTecItemIcon", AppConstants.NOTIFICATION_TAG,
                "hideNotificationBadge caller : " + caller);
        hideNotificationBadge(animated);
    }

    /**
     * Hides the badge with or without animation, clears the visibility flag and redraws; it only
     * logs when no badge exists.
     */
    @Override
    public void hideNotificationBadge(boolean animated) {
        CharSequence title = presenter != null && presenter.getInfo() != null ? presenter.getInfo().getTitle() : null;
        if (notificationBadge != null) {
            notificationBadge.setVisible(false, animated);
            setShowNotification(false, title + " hideNotificationBadge");
            invalidate();
        } else {
            LogUtils.debugWithTag("Launcher.FenvaTecItemIcon", AppConstants.NOTIFICATION_TAG,
                    "hideNotificationBadge badge icon is null");
        }
    }

    /**
     * Animates the reveal to 150 over 1000 ms. After that, animateDownloadProgress ignores further
     * targets, because previousProgress stays 150.
     */
    public void startInstallAnim() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "startInstallAnim ");
        animateDownloadProgress(1000, 150, false);
    }

    /**
     * Stores the target first, then returns when it equals the last started target (unless
     * forceEnqueue) or when progress already reached 150. A running animation is cancelled and
     * restarted from the current progress, so targets 30 then 60 animate from 30 to 60 without a
     * jump.
     */
    public void animateDownloadProgress(long duration, final int target, boolean forceEnqueue) {
        this.targetProgress = target;
        if ((previousProgress == target && !forceEnqueue)
                || previousProgress == 150) {
            return;
        }
        // While progress is paused only targetProgress is stored, so resumeProgressAnim can
        // continue to it.
        if (!progressEnabled) {
            return;
        }
        previousProgress = target;
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.setIntValues(progress, target);
        } else {
            progressAnimator = ValueAnimator.ofInt(progress, target);
            progressAnimator.addUpdateListener(progressUpdateListener);
        }
        // animating stays true until the animator ends, which keeps type-32 invalidation open for
        // every frame.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        progressAnimator.setDuration(duration);
        animating = true;
        progressAnimator.start();
    }

    /**
     * Re-enables progress and continues to the stored target, over 10000 ms when the target is
     * above 100 (such as 150) and 1000 ms otherwise. If the target equals the last started one,
     * nothing restarts.
     */
    public void resumeProgressAnim() {
        progressEnabled = true;
        long duration = (targetProgress > 100) ? 10000 : 1000;
        animateDownloadProgress(duration, targetProgress, false);
    }

    /**
     * Maps progress 0-100 linearly onto the shared radii with radius = (finish - start) * value /
     * 100. With finish 60 and start 0, value 50 gives 30 and value 150 gives 90; integer math
     * truncates. Without measured radii only progress is stored.
     */
    public void setProgress(int value) {
        progress = value;
        if (progressFinishRadius != -1) {
            if (progressStartRadius != -1) {
                progressRadius = (progressFinishRadius - progressStartRadius) * value / 100;
            }
        }
    }

    /**
     * Empty hook drawn after the icon when it is visible and the deformer is idle.
     */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Switches the selected badge to its active look; deactivateEditBadges turns both checkboxes
     * back.
     */
    public void activateSelectedBadge() {
        if (selectedBadge != null) {
            selectedBadge.setActive(true);
        }
    }

    public void deactivateEditBadges() {
        if (unPickedBadge != null) {
            unPickedBadge.setActive(false);
        }
        if (selectedBadge != null) {
            selectedBadge.setActive(false);
        }
    }

    /**
     * Maps flags to badges: 0 unpicked; 1 selected, only if the item is in the selected set; 2
     * notification, using the count from the bind options; 4 activate flag. Other values do
     * nothing.
     */
    private void showBadgeIconForFlag(int badgeFlag, boolean isAnim) {
        if (badgeFlag == 0) {
            showUnPickedBadge(isAnim);
        } else if (badgeFlag == 1) {
            if (!AppDataManager2.getInstance().getSelectedItems().contains(getPresenter().getInfo())) {
                return;
            }
            showSelectedBadge(isAnim);
        } else if (badgeFlag == 2) {
            if (getPresenter().getInfo() != null && getPresenter().getInfo().getBindOptions() != null) {
                showNotificationBadgeAlphaAnim(getPresenter().getInfo().getBindOptions().getNotificationCount(), true);
            }
        } else if (badgeFlag == 4) {
            showActivateFlag();
        }
    }

    /**
     * Sets a 400 ms duration, hides the badge for the flag with animation and marks it for
     * restore, so dismissEditBadges shows it again later. A missing badge is left alone.
     */
    @Override
    public void hideBadgeIconForFolderAnim(int badgeFlag) {
        setBadgeAnimValue(badgeFlag, 400);
        switch (badgeFlag) {
            case 0:
                if (unPickedBadge == null) {
                    return;
                }
                hideUnPickedBadge(true);
                unPickedBadge.setRestoreNeeded(true);
                break;
            case 1:
                if (selectedBadge == null) {
                    return;
                }
                hideSelectedBadge(true);
                selectedBadge.setRestoreNeeded(true);
                break;
            case 2:
                if (notificationBadge == null) {
                    return;
                }
                hideNotificationBadge(true);
                notificationBadge.setRestoreNeeded(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the flagged badge with a 400 ms animation, without checking restore marks.
     */
    @Override
    public void showBadgeIconForFolderAnim(int badgeFlag) {
        LogUtils.debug("Launcher.FenvaTecItemIcon",
                "showBadgeIconForFolderAnim: title = " + getTitle() + ",badgeFlag = " + badgeFlag);
        setBadgeAnimValue(badgeFlag, 400);
        showBadgeIconForFlag(badgeFlag, true);
    }

    /**
     * Hides the flag but keeps the object, so showActivateFlag can reuse it.
     */
    public void hideTempActivateFlag(boolean animated) {
        if (activateBadge != null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "hideTempActivateFlag");
            activateBadge.setVisible(false, animated);
        }
        String title = getText().toString();
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    /**
     * A hand progress of -1 turns off the hand-progress drawing of the unpicked badge.
     */
    public void hideUnPickedHandBadge() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "hideUnPickedHandBadge");
        if (unPickedBadge != null) {
            unPickedBadge.setHandProgress(-1.0F);
        }
    }

    public boolean isMenuHandState() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }
        FenvaTecLauncher.LauncherState2 state = launcher.getState();
        switch (state) {
            case MENU_HAND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets durations for flags 0, 1 and 2; flag 4 and other values are ignored.
     */
    public void setBadgeAnimValue(int badgeFlag, int duration) {
        switch (badgeFlag) {
            case 0:
                if (unPickedBadge != null) {
                    unPickedBadge.setDuration(duration);
                }
                break;
            case 1:
                if (selectedBadge != null) {
                    selectedBadge.setDuration(duration);
                }
                break;
            case 2:
                if (notificationBadge != null) {
                    notificationBadge.setDuration(duration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the badge at the stored location with alpha (1 - r) * 255, so it fades from opaque at
     * r = 0 to invisible at r = 1; r 0.25 gives alpha 191. When r reaches 1, the badge hides
     * itself and clears customBadge, so the next call builds a new one.
     */
    public void showFadeOutBadge(final Drawable badge, int duration) {
        if (customBadge == null) {
            customBadge = new BadgeDrawer(this, false) {
                @Override
                public void drawBadge(Canvas canvas, float r) {
                    Drawable drawable = getDrawable();
                    if (drawable == null) {
                        return;
                    }
                    int scrollX = VSItemIcon.this.getScrollX();
                    int scrollY = VSItemIcon.this.getScrollY();
                    int w = badge.getIntrinsicWidth();
                    int h = badge.getIntrinsicHeight();
                    canvas.save();
                    drawable.setAlpha((int) ((1 - r) * 255));
                    canvas.translate(getLocationX() + scrollX, getLocationY() + scrollY);
                    canvas.clipRect(new Rect(0, 0, w, h));
                    // Drawn as a square with the badge's intrinsic width on each side.
                    int size = w * 1 + 0;
                    drawable.setBounds(0, 0, size, size);
                    drawable.draw(canvas);
                    canvas.restore();
                    if (r == 1) {
                        VSItemIcon.this.customBadge.setVisible(false, false);
                        VSItemIcon.this.customBadge = null;
                    }
                }
            };
            customBadge.setDrawable(badge, null);
        }
        customBadge.setDuration(duration);
        customBadge.setVisible(true, true);
    }

    /**
     * Needs a presenter.
     */
    @Override
    public boolean isInteractive() {
        return presenter.isInteractive();
    }

    /**
     * Shows the flag unless the component is special, titles are compact, or the item is in
     * container -107. The badge is built once with the theme's flag drawable, and its location is
     * reset to -1 so onDraw places it from the title. Smart-show packages get a formatted title
     * instead; others go through setActivateText.
     */
    @Override
    public void showActivateFlag() {
        ComponentName componentName = getComponentName();
        if (componentName != null
                && AppConstants.isSpecialApp(componentName.getPackageName(), componentName.getClassName())) {
            return;
        }

        if (isCompactTitleMode()) {
            return;
        }

        if (isOverflowContainer()) {
            return;
        }

        if (activateBadge == null) {
            activateBadge = new BadgeDrawer(this, false) {
                // Scales the flag by size inside its intrinsic box, centered: for w 40 and size
                // 0.5, w2 is 20 and both offsets are 10. The height uses w2 too, so the scaled
                // flag is square.
                @Override
                public void drawBadge(Canvas canvas, float size) {
                    Drawable drawable = getDrawable();
                    if (drawable == null) {
                        return;
                    }
                    int scrollX = VSItemIcon.this.getScrollX();
                    int scrollY = VSItemIcon.this.getScrollY();
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();
                    int w2 = (int) (w * size);
                    int offsetX = (w - w2) / 2;
                    int offsetY = (h - w2) / 2;
                    canvas.save();
                    canvas.translate(getLocationX() + scrollX, getLocationY() + scrollY);
                    canvas.clipRect(new Rect(0, 0, w, h));
                    drawable.setBounds(offsetX, offsetY, offsetX + w2, w2 + offsetY);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
            activateBadge.setDrawable(HomeIconTheme.getInstance().getActivateFlagDrawable(), null);
        }
        activateBadge.setLocationX(-1);
        activateBadge.setLocationY(-1);
        activateBadge.setVisible(true, false);

        if (presenter != null && presenter.getInfo() != null && SmartIconRegistry.getInstance().getPackages()
                .contains(presenter.getInfo().getPackageName())) {
            setText(TitleFormatter.format(getContext(), getTitle(), 30,
                    VSLauncherWallpaperManager.getInstance().isDarkTitleStyle()));
            return;
        }
        setActivateText(getText().toString());
    }

    /**
     * Special apps get the text as is. For others, when the title plus 2.5 flag widths is wider
     * than the cell, two spaces are prefixed after trimming to leave room for the flag. With cell
     * 200, title 170 and flag 16, 170 + 40 = 210 > 200, so the prefix is added. A null text is
     * ignored.
     */
    public void setActivateText(String text) {
        if (text == null) {
            return;
        }
        ComponentName componentName = getComponentName();
        if (componentName != null
                && AppConstants.isSpecialApp(componentName.getPackageName(), componentName.getClassName())) {
            setText(text);
            return;
        }
        Resources resources = LauncherApplication.getInstance().getResources();
        int cellWidth = FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        // leave room for the activate flag when the title is too wide
        if ((this instanceof VSAllAppIcon ? FenvaTecLauncherEnvironmentManager.getInstance().getAllAppsCellWidth()
                : cellWidth) - (titlePaint.measureText(text)
                + resources.getDimensionPixelSize(R.dimen.unclicked_flag_size) * 2.5) < 0.0) {
            if (text.startsWith(" ")) {
                text = text.trim();
            }
            text = "  " + text;
        }
        setText(text);
    }

    /**
     * Fades the title from transparent to opaque over 250 ms with alphaInterpolator. The end
     * handler sets full alpha in case the last frame stopped short, and titleAnimating lets
     * type-32 items redraw meanwhile.
     */
    public void playTitleFadeInAnim() {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "showTitleAlphaAnim getTitle()" + getTitle()
                + "getComponentName().getPackageName()"
                + (getComponentName() == null ? "" : getComponentName().getPackageName()));
        titleAnimating = true;
        setTextColor(getTextColors().withAlpha(0));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(alphaInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                setTextColor(getTextColors().withAlpha((int) (r * 255)));
            }
        });
        animator.addListener(new AnimationCallback() {
            @Override
            public void onEnd(Animator animation) {
                setTextColor(getTextColors().withAlpha(255));
                titleAnimating = false;
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Shows the title, animated over 250 ms or at once. Normal titles fade from alpha 0.5; explore
     * titles start from 0 and also drive titleAlpha and the icon scale animation. Does nothing
     * while a component is being dragged. Needs presenter info for the log line.
     */
    public void showTitleAlphaAnim(boolean shouldAnimate, String caller) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "showTitleAlphaAnim animated:" + shouldAnimate
                + ",title:" + getTitle() + ",caller:" + caller + ",screenId:" + getPresenter().getInfo().getScreenId());
        if (draggingComponent) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "showTitleAlphaAnim return");
            return;
        }
        titleAnimating = true;
        boolean doTitleScaleAnim = exploreTitleShow;
        if (shouldAnimate) {
            if (doTitleScaleAnim) {
                titleAlpha = 0;
            }
            this.setTextColor(this.getTextColors().withAlpha(0));
            // The color jumps to alpha 0 first, and the first frame sets about 127 for normal
            // titles, so they appear half-visible from the start.
            titleAnimator = ValueAnimator.ofFloat(exploreTitleShow ? 0.0f : 0.5f, 1.0f);
            titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (Float) animation.getAnimatedValue();
                    // Each frame updates titleAlpha only for explore titles, and always moves the
                    // scale animation's progress with r.
                    if (exploreTitleShow) {
                        titleAlpha = (int) (r * 255);
                    }
                    setTextColor(getTextColors().withAlpha((int) (255 * r)));
                    scaleAnim.setProgress(r);
                }
            });
            titleAnimator.addListener(new AnimationCallback() {
                @Override
                public void onStart(Animator animation) {
                    scaleAnim.onAnimStart();
                }

                @Override
                public void onEnd(Animator animation) {
                    if (exploreTitleShow) {
                        titleAlpha = 255;
                    }
                    setTextColor(getTextColors().withAlpha(255));
                    titleAnimating = false;
                    scaleAnim.onAnimEnd();
                }
            });
            titleAnimator.setInterpolator(DeviceUtils2.EASE_INTERPOLATOR);
            titleAnimator.setDuration(250);
            titleAnimator.start();
            if (exploreTitleShow) {
                updateIconScaleAnim(true, shouldAnimate);
            }
        } else {
            if (doTitleScaleAnim) {
                titleAlpha = 255;
            }
            if (exploreTitleShow) {
                updateIconScaleAnim(true, shouldAnimate);
            }
            this.setTextColor(this.getTextColors().withAlpha(255));
            titleAnimating = false;
        }
    }

    /**
     * Configures the scale animator on the current icon and starts it; without animation it
     * invalidates so the final state is drawn at once.
     */
    private void updateIconScaleAnim(boolean appear, boolean animate) {
        scaleAnim.setAnimate(animate);
        scaleAnim.setShow(appear);
        scaleAnim.setDrawable(icon);
        scaleAnim.prepare();
        scaleAnim.start();
        if (!animate) {
            invalidate();
        }
    }

    @Override
    public void onParentMovingStateChanged(boolean moving) {
        if (presenter == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "onParentMovingStateChanged mPresenter is null");
            return;
        }
        presenter.onParentMovingStateChanged(moving);
    }

    /**
     * Re-runs isAcceptingInfo on the current info, which the base class rejects. Needs presenter
     * info.
     */
    @Override
    public void refreshBindInfo(int type) {
        isAcceptingInfo(getPresenter().getInfo(), getPresenter().getInfo().getBindOptions());
    }

    @Override
    public void onVisibleCenterStateChanged(boolean scrolling) {
        if (presenter == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "onVisibleCenterStateChanged mPresenter is null");
            return;
        }
        presenter.onVisibleCenterStateChanged(scrolling);
    }

    @Override
    public void onBindOptionsChanged(BindOptions options) {
        if (presenter != null) {
            presenter.onBindOptionsChanged(options);
        }
    }

    /**
     * Returns false without a presenter, which also skips the touch-handled reset in
     * dispatchTouchEvent.
     */
    @Override
    public boolean dispatchPresenterTouch(MotionEvent event) {
        if (presenter == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "mPresenter is null, return false \uff01");
            return false;
        }
        return presenter.onTouch(event);
    }

    /**
     * Hides the title. When animated, it starts at alpha 1 for explore titles or 0.5 otherwise and
     * runs to 0 over 250 ms. The scale progress is start - r, so start 1 and r 0.25 give 0.75.
     * Both paths end with exploreTitleShow false and, below, a zero-radius shadow.
     */
    public void hideTitleAlphaAnim(boolean toBackground, String caller) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "hideTitleAlphaAnim animated:" + toBackground
                + ",title:" + getTitle() + ",caller:" + caller + ",screenId:" + getPresenter().getInfo().getScreenId());
        titleAnimating = true;
        if (toBackground) {
            float currentAlpha;
            if (exploreTitleShow) {
                currentAlpha = 1.0f;
            } else {
                currentAlpha = 0.5f;
            }
            this.setTextColor(this.getTextColors().withAlpha((int) (255 * currentAlpha)));
            ValueAnimator titleAnimator = ValueAnimator.ofFloat(currentAlpha, 0.0f);
            final float finalCurrentAlpha = currentAlpha;
            titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (Float) animation.getAnimatedValue();
                    if (exploreTitleShow) {
                        // titleAlpha is multiplied by r on every frame, so it falls faster than r
                        // itself: 255 at r 0.5 gives 127, and then r 0.4 gives 50.
                        titleAlpha = (int) (titleAlpha * r);
                    }
                    setTextColor(getTextColors().withAlpha((int) (255 * r)));
                    scaleAnim.setProgress(finalCurrentAlpha - r);
                }
            });
            titleAnimator.addListener(new AnimationCallback() {
                @Override
                public void onStart(Animator animation) {
                    scaleAnim.onAnimStart();
                }

                @Override
                public void onEnd(Animator animation) {
                    titleAlpha = 0;
                    setTextColor(getTextColors().withAlpha(0));
                    // Clearing the explore flag at the end means the next show fades normal titles
                    // from 0.5 unless setExploreTitleShow sets it again.
                    exploreTitleShow = false;
                    titleAnimating = false;
                    scaleAnim.onAnimEnd();
                }
            });
            titleAnimator.setInterpolator(DeviceUtils2.EASE_INTERPOLATOR);
            titleAnimator.setDuration(250);
            titleAnimator.start();
            if (exploreTitleShow) {
                updateIconScaleAnim(false, toBackground);
            }
        } else {
            if (exploreTitleShow) {
                titleAlpha = 0;
            }
            if (exploreTitleShow) {
                updateIconScaleAnim(false, toBackground);
            }
            this.setTextColor(this.getTextColors().withAlpha(0));
            titleAnimating = false;
            exploreTitleShow = false;
        }
        // The shadow is cleared on both paths, even before an animated hide finishes.
        setShadowLayer(0, 0, 0, getResources()
                .getColor(R.color.icon_title_shadow_color_multi_window));
    }

    /**
     * Bypasses the setTextColor override, so the title turns transparent regardless of container
     * and title settings.
     */
    public void hideTitleText() {
        super.setTextColor(getTextColors().withAlpha(0));
    }

    public boolean isExploreTitleShow() {
        return exploreTitleShow;
    }

    /**
     * True only while a folder background badge exists and reports showing.
     */
    public boolean isBadgeShowing() {
        if (folderBadge == null) {
            return false;
        }
        return folderBadge.isShowing();
    }

    /**
     * Renders a folder background bitmap for this item's cell span and shows it as folderBadge,
     * animated or not. Folder icons pass their folder color and others color 0. Component icons
     * use their span at cell 0,0.
     */
    public void showCompositeFolderAnim(boolean anim) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "showCompositeFolderAnim: itemIcon:show "
                + anim + ":this:" + this);
        ItemInfo info = getPresenter().getInfo();
        if (info == null) {
            return;
        }
        boolean isFolder = this instanceof VSFolderIcon;
        CellAndSpan cellAndSpan;
        int folderColor;
        if (isFolder) {
            cellAndSpan = ((VSMorphItemIcon) this).getCellAndSpan();
            folderColor = ((VSFolderIcon) this).getFolderColor();
        } else {
            cellAndSpan = this instanceof VSMorphItemIcon ? ((VSMorphItemIcon) this).getCellAndSpan()
                    : this instanceof VSComponentIcon ? new CellAndSpan(0, 0, info.getSpanX(), info.getSpanY())
                    : new CellAndSpan(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY());
            folderColor = 0;
        }
        iconBlurLevel = DisplayUtils.getIconStyleLevel();
        int layoutType = DisplayUtils.getLayoutType();
        int currentLayoutSwitchType = LayoutSwitchHelper.getCurrentLayoutType();
        // In container -101, the layout type goes through getHotseatLayoutType, and non-folder
        // items also use style level 2 and layout switch type 5.
        if (info.getContainer() == -101L) {
            layoutType = DisplayUtils.getHotseatLayoutType(layoutType);
            if (!isFolder) {
                iconBlurLevel = 2;
                currentLayoutSwitchType = 5;
            }
        }
        Bitmap bitmap = LayoutUtils2.createFolderBackground(cellAndSpan, folderColor, iconBlurLevel, layoutType,
                currentLayoutSwitchType, DisplayUtils.getIconShapeType(), null, getItemContainer());
        BitmapIconDrawable iconDrawable = new BitmapIconDrawable(getResources(), bitmap);
        if (folderBadge == null) {
            folderBadge = new BadgeDrawer(this, false) {
                // Grows the background by getExpandSize(level) * 2 * r and centers it in the view.
                // With w 120, expand 8 and r 0.5, the offset is 8, w2 is 128, and a 200 px view
                // gives an x padding of 36.
                @Override
                public void drawBadge(Canvas canvas, float r) {
                    Drawable compoundDrawable = getDrawable();
                    if (compoundDrawable == null) {
                        return;
                    }
                    Drawable iconCompoundDrawable = VSItemIcon.this.getCompoundDrawables()[1];
                    int alpha = 255;
                    int iconScrollY;
                    if (iconCompoundDrawable != null && iconCompoundDrawable.getBounds() != null) {
                        if (iconCompoundDrawable.getBounds() != null) {
                            int iconOriginHeight = iconCompoundDrawable.getIntrinsicHeight();
                            int iconOriginWidth = iconCompoundDrawable.getIntrinsicWidth();
                            int boundHeight = iconCompoundDrawable.getBounds().height();
                            int boundWidth = iconCompoundDrawable.getBounds().width();
                            iconScrollY = (iconOriginHeight - boundHeight) / 2;
                            int iconScrollX = (iconOriginWidth - boundWidth) / 2;
                        } else {
                            iconScrollY = 0;
                        }
                        // Item type 10 hides its own icon whenever r is not 0, so only the
                        // background shows during the animation.
                        if (VSItemIcon.this.getItemType() == 10) {
                            iconCompoundDrawable.setAlpha(r == 0 ? 255 : 0);
                        }
                    } else {
                        iconScrollY = 0;
                    }

                    int scrollX = VSItemIcon.this.getScrollX();
                    int scrollY = VSItemIcon.this.getScrollY();
                    int w = compoundDrawable.getIntrinsicWidth();
                    int h = compoundDrawable.getIntrinsicHeight();
                    int containerWidth = VSItemIcon.this.getWidth();
                    int containerHeight = VSItemIcon.this.getHeight();

                    float offset = LayoutUtils2.getExpandSize(VSItemIcon.this.iconBlurLevel) * 2 * r;

                    int w2 = (int) (w + offset);
                    int h2 = (int) (h + offset);
                    int extraPaddingX = (containerWidth - w2) / 2;
                    int diffPaddingY = VSItemIcon.this.getItemContainer() != -101L
                            ? DeformerManager.getInstance().getIconOffsetY(LayoutSwitchHelper.getCurrentLayoutType(),
                            VSItemIcon.this.iconBlurLevel) : 0;
                    // The y position starts at the top padding, corrects for a shrunken icon and
                    // for the size difference with the view, and adds the deformer offset outside
                    // container -101.
                    int extraPaddingY = VSItemIcon.this.getPaddingTop() - iconScrollY
                            - (h2 - containerHeight) / 2 + diffPaddingY;
                    canvas.save();
                    // At r = 0 the background is transparent; any other r draws it opaque.
                    compoundDrawable.setAlpha(r == 0 ? 0 : alpha);
                    canvas.translate(getLocationX() + scrollX + extraPaddingX,
                            getLocationY() + scrollY + extraPaddingY);
                    canvas.clipRect(new Rect(0, 0, w2, h2));
                    compoundDrawable.setBounds(0, 0, w2, h2);
                    compoundDrawable.draw(canvas);
                    canvas.restore();
                }
            };
        }
        folderBadge.setDrawable(iconDrawable, null);
        if (anim) {
            folderBadge.setVisible(true, true);
        } else {
            folderBadge.setVisible(true, false);
        }
    }

    /**
     * Hides the folder badge; immediately selects the non-animated path of changeVisibility. With
     * no badge there is no effect.
     */
    public void hideCompositeFolderAnim(boolean immediately) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "showCompositeFolderAnim: itemIcon:hide "
                + immediately + ":this:" + this);
        if (folderBadge == null) {
            return;
        }

        if (immediately) {
            folderBadge.changeVisibility(false, true, true);
        } else {
            folderBadge.changeVisibility(false, false, true);
        }
    }

    /**
     * Starting a component drag cancels a running title animator, so the title stops mid-fade.
     */
    public void setIsDraggingForComponent(boolean isDraggingForComponent) {
        draggingComponent = isDraggingForComponent;
        if (isDraggingForComponent) {
            if (titleAnimator != null) {
                titleAnimator.cancel();
            }
        }
    }

    /**
     * Replaces any current dual-icon animation with a new one from oldIcon to newIcon.
     */
    public void startDoubleIconAnim(Drawable oldIcon, Drawable newIcon) {
        DualIconAnimator anim = new DualIconAnimator();
        doubleIconAnim = anim;
        if (anim != null) {
            anim.start(this, oldIcon, newIcon);
        }
    }

    /**
     * Needs startDoubleIconAnim to have run; stops the animation and redraws.
     */
    public void stopDoubleIconAnim() {
        doubleIconAnim.stop();
        invalidate();
    }

    /**
     * Replaces the deformer with a fresh one and starts it. Morph icons pass their span and others
     * use span 3. isClock tells the deformer whether this is the clock component, whose face
     * dispatchDraw skips while the deform runs.
     */
    public void startDeformAnim(Drawable oldIcon, Drawable newIcon, boolean isAll) {
        deformer = new IconDeformer();
        int cellSpan;
        boolean isMorph;
        if (this instanceof VSMorphItemIcon) {
            cellSpan = ((VSMorphItemIcon) this).getCellAndSpan().getSpanX();
            isMorph = true;
        } else {
            cellSpan = 3;
            isMorph = false;
        }
        boolean isClock = false;
        if (getPresenter() != null) {
            isClock = DynamicIconType.sInstance.equals(getPresenter().getComponentName());
        }
        if (deformer != null) {
            deformer.start(this, oldIcon, newIcon, isClock, isMorph, cellSpan, isAll);
        }
    }

    /**
     * Forwards all parameters unchanged to the current deformer.
     */
    public void applyFancyParams(boolean layoutIsSwitchType,
                                 boolean layoutSwitchAnimateDrawableDeform,
                                 boolean doAdapterAnim, boolean fancyAnimateShowTitle,
                                 boolean workspaceCellLayoutInvalidate,
                                 boolean hasVC, int clipH,
                                 boolean originViewAlphaAnimate, int menuDrawPadding,
                                 int startX, VSFancyDrawableManager.AnimViewLists anims,
                                 boolean useNewArcStartAngle,
                                 VSFancyDrawableManager.AnimViewLists newDeformAnims,
                                 boolean folderAlphaAnimate, long dismissDelay) {
        deformer.applyFancyParams(layoutIsSwitchType,
                layoutSwitchAnimateDrawableDeform,
                doAdapterAnim, fancyAnimateShowTitle,
                workspaceCellLayoutInvalidate,
                hasVC, clipH,
                originViewAlphaAnimate, menuDrawPadding,
                startX, anims,
                useNewArcStartAngle,
                newDeformAnims,
                folderAlphaAnimate, dismissDelay);
    }

    /**
     * Tilts the view toward a move. distanceX adds one maxOffsetX per screen crossed, then is
     * clamped. With maxOffsetX 100, the same screen, dx 30 and dy 40, offsetX is 30 and the
     * direction is (0.75, 1).
     */
    public void startTiltAnim(int targetScreen, int sourceScreen, int fromX, int fromY, int toX, int toY,
                              int maxOffsetX, int maxOffsetY) {
        Math.max(maxOffsetX, maxOffsetY);
        // horizontal distance is clamped to [-maxOffsetX, maxOffsetX]
        int distanceX = toX - fromX + (targetScreen - sourceScreen) * maxOffsetX;
        // Clamping keeps values inside the range and caps the rest: distanceX 250 gives 100, and
        // -250 gives -100.
        int offsetX = maxOffsetX;
        if (distanceX <= offsetX) {
            offsetX = -offsetX;
            if (distanceX >= offsetX) {
                offsetX = distanceX;
            }
        }
        int offsetY = toY - fromY;
        float maxOffset = Math.max(Math.abs(offsetX), Math.abs(offsetY));
        final float directionX = offsetX / maxOffset;
        final float directionY = offsetY / maxOffset;
        // Over 450 ms the value runs from 0 to 2. The amplitude is 2 sin(pi v) up to v = 1 and
        // sin(pi v) after, so it peaks at 2, dips to -1 and ends at 0. In the example, rotationY
        // reaches 0.75 * 25 * 2 = 37.5 degrees, then swings to -18.75.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 2.0f);
        animator.setDuration(450L);
        animator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onUpdate(ValueAnimator animation) {
                super.onUpdate(animation);
                // Frames are skipped while the presenter has no info.
                if (VSItemIcon.this.getPresenter().getInfo() == null) {
                    return;
                }
                float value = (Float) animation.getAnimatedValue();
                double angle = value * Math.PI;
                float amplitude;
                if (value <= 1.0f) {
                    amplitude = (float) Math.sin(angle) * 2.0f;
                } else {
                    amplitude = (float) Math.sin(angle);
                }
                VSItemIcon.this.setRotationY(directionX * 25.0f * amplitude);
                // Vertical movement tilts around the x axis with the sign reversed, so a downward
                // move tips the top of the icon toward the viewer.
                VSItemIcon.this.setRotationX(-directionY * 25.0f * amplitude);
            }
        });
        animator.start();
    }

    public void setUseRealTitleColor(boolean useRealTitleColor) {
        // The request is ignored outside container -107 and for non-folder icons.
        this.useRealTitleColor = useRealTitleColor && (isOverflowContainer() || this instanceof VSFolderIcon);
    }

    public void setIsUpState(boolean upState) {
        this.upState = upState;
    }

    /**
     * Reshapes a raw bitmap for where this icon sits, then installs it through updateIcon. Does
     * nothing while the icon is hidden by alpha 0. The title padding is applied first; all-widget
     * icons then use the widget padding, and all-app icons smallPadding minus the title padding.
     */
    public void setIcon(Bitmap icon) {
        Bitmap result = icon;
        if (!iconVisible) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "setIcon icon drawable is visible " + getTitle());
            return;
        }
        int layoutSwitchType = FenvaTecLauncherEnvironmentManager.getInstance().getLayoutSwitchType();
        long itemContainer = getItemContainer();
        int padding = applyDrawablePadding();
        if (this instanceof VSAllWidgetIcon) {
            setCompoundDrawablePadding(widgetPadding);
        }
        // All-app icons keep the raw bitmap; only their padding changes.
        if (this instanceof VSAllAppIcon) {
            setCompoundDrawablePadding(smallPadding - padding);
        } else if (icon != null) {
            int defaultSpan = 3;
            // Non-folder icons in container -101 go through the hotseat deformer. Both deform
            // flags come from the hotseat setting, and style level 2 and layout 5 are fixed.
            if (itemContainer == -101L && !(this instanceof VSFolderIcon)) {
                int shapeType = DisplayUtils.getIconShapeType();
                int layoutType = DisplayUtils.getHotseatLayoutType(DisplayUtils.getLayoutType());
                ComponentName componentName = getComponentName();
                String className;
                String packageName;
                if (componentName != null) {
                    packageName = componentName.getPackageName();
                    className = componentName.getClassName();
                } else {
                    packageName = null;
                    className = null;
                }
                int cellSpan = this instanceof VSMorphItemIcon ? getCellAndSpan().getSpanX() : 3;
                boolean deformEnabled = FenvaTecLauncherEnvironmentManager.getInstance().isHotseatDeformEnabled();
                DeformerManager deformerManager;
                boolean themeIcon;
                if (DisplayUtils.isThemeIconEnabled() && getComponentName() != null) {
                    deformerManager = DeformerManager.getInstance();
                    themeIcon = true;
                } else {
                    deformerManager = DeformerManager.getInstance();
                    themeIcon = false;
                }
                result = deformerManager.deformHotseatIcon(icon, cellSpan, 2, false, deformEnabled, deformEnabled,
                        5, shapeType, layoutType, packageName, className, false, themeIcon);
            } else {
                boolean isMorph = this instanceof VSMorphItemIcon;
                int menuLayoutType = 5;
                // Morph and app icons go through deformIcon, with the current layout for negative
                // containers and layout 5 for folder ids. Other non-folders are scaled to the
                // layout icon size. Container -107 results are scaled down again.
                if (isMorph && !(this instanceof VSFolderIcon)) {
                    result = DeformerManager.getInstance().deformIcon(icon, this,
                            itemContainer < 0 ? LayoutSwitchHelper.getCurrentLayoutType() : menuLayoutType);
                    if (isOverflowContainer()) {
                        result = scaleOverflowIconAndTitle(result, getCellAndSpan().getSpanX());
                    }
                } else if (!(this instanceof VSFolderIcon)) {
                    if (getInfo() instanceof AppInfo) {
                        result = DeformerManager.getInstance().deformIcon(icon, this,
                                itemContainer < 0 ? LayoutSwitchHelper.getCurrentLayoutType() : menuLayoutType);
                    } else {
                        result = BitmapUtils.scaleBitmap(icon, LayoutSwitchHelper.getIconSize(layoutSwitchType));
                    }
                    if (isOverflowContainer()) {
                        result = scaleOverflowIconAndTitle(result,
                                getCellAndSpan() != null ? getCellAndSpan().getSpanX() : defaultSpan);
                    }
                } else if (itemContainer == -101L) {
                    // Folders get hotseat folder art in container -101 and regular folder art
                    // elsewhere, sized by their span.
                    result = LayoutUtils2.createHotseatFolderIcon(icon);
                } else {
                    result = LayoutUtils2.createFolderIcon(icon,
                            ((VSFolderIcon) this).getCellAndSpan().getSpanX(),
                            DisplayUtils.getIconStyleLevel(), DisplayUtils.getLayoutType(),
                            DisplayUtils.getIconShapeType(), itemContainer);
                    if (isOverflowContainer()) {
                        result = scaleOverflowIconAndTitle(result, getCellAndSpan().getSpanX());
                    }
                }
            }
        } else {
            LogUtils.warn("Launcher.FenvaTecItemIcon", "setIcon icon is null, title : " + getTitle());
        }

        BitmapIconDrawable bitmapIconDrawable = new BitmapIconDrawable(getResources(), result);
        updateIcon(bitmapIconDrawable);
    }

    /**
     * Takes the bitmap of a BitmapDrawable and runs theme processing when it is enabled and the
     * icon is not a component icon. Beyond that, either explore desktop must be off, or this must
     * be a folder or shortcut icon outside animation, in a negative container other than -100 and
     * -101, and not a hidden app.
     */
    public void setIcon(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            FenvaTecLauncherEnvironmentManager environment = FenvaTecLauncherEnvironmentManager.getInstance();
            if (environment.isThemeIconProcessEnabled() && !(this instanceof VSComponentIcon)
                    && (!environment.isExploreDesktopEnabled()
                    || (this instanceof VSFolderIcon || this instanceof VSShortcutIcon)
                    && !IconAnimConfig.getInstance().isAnimating()
                    && getItemContainer() < 0L && getItemContainer() != -100L && getPresenter() != null
                    && !(getPresenter().getInfo() instanceof HideAppItem)
                    && getItemContainer() != -101L)) {
                bitmap = DeviceUtils2.processThemeIcon(bitmap);
            }
        } else {
            // Other drawables are rasterized. A null bitmap is logged and the current icon stays.
            bitmap = BitmapUtils.toBitmap(drawable);
        }
        if (bitmap == null) {
            LogUtils.error("Launcher.FenvaTecItemIcon", getText() + " setIcon failed!");
            return;
        }
        setIcon(bitmap);
    }

    /**
     * Ignores null info. Sets the icon only when the info has one, always sets the title, then
     * clears the out-of-time flag when the icon is visible.
     */
    public void bindItemInfo(ItemInfo info) {
        if (info == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "info is null");
            return;
        }
        if (info.getIcon() != null) {
            setIcon(new BitmapIconDrawable(getResources(), info.getIcon()));
        } else {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "icon is null");
        }
        setTitle(info.getTitle().toString());
        if (iconVisible && refreshByOutOfTime) {
            refreshByOutOfTime = false;
        }
    }

    public void updateDownloadProgress(DownloadInfo info, BindOptions options) {
        isUpdateDownloadProgress(info);
    }

    public void updateBadgeIcon(Drawable drawable, int badgeType) {
    }

    /**
     * Builds the overlay layer once and starts it with the default config. It paints only while
     * the package name it was built with matches this icon's component package, at the icon's
     * position and intrinsic size, fully opaque.
     */
    public void showPackageOverlay(final String packageName, boolean showing, int fromValue, int toValue,
                                   ItemInfo info, boolean animate, ItemAnimCallback callback) {
        if (packageOverlay == null) {
            packageOverlay = new PackageOverlayLayer(this, true) {
                @Override
                public void drawBadge(Canvas canvas, float r) {
                    if (packageName.equals(VSItemIcon.this.getComponentName().getPackageName())) {
                        Drawable drawable = getOverlayDrawable(r, packageName);
                        if (drawable == null) {
                            return;
                        }
                        int scrollX = VSItemIcon.this.getScrollX();
                        int scrollY = VSItemIcon.this.getScrollY();
                        int w = drawable.getIntrinsicWidth();
                        int h = drawable.getIntrinsicHeight();
                        canvas.save();
                        drawable.setAlpha(255);
                        canvas.translate(VSItemIcon.this.getIconToDrawablePaddingLeft() + scrollX,
                                VSItemIcon.this.getPaddingTop() + scrollY);
                        canvas.clipRect(new Rect(0, 0, w, h));
                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(canvas);
                        canvas.restore();
                    }
                }
            };
        }
        packageOverlay.setConfig(PackageOverlayLayer.getDefaultConfig());
        packageOverlay.start(this, animate, showing, toValue, fromValue, info, callback);
    }

    /**
     * Cancels icon animations first. When animated and shown, the view shrinks to 0 about its
     * center over 250 ms and finishes through animEndWhenRemoveSelf. Otherwise it is removed at
     * once and the callback runs, without the workspace refresh.
     */
    public void removeSelfAnimation(boolean animate, final Runnable animEnd) {
        LogUtils.debug("Launcher.FenvaTecItemIcon", "removeSelfAnimation");
        cancelIconAnims();
        final ViewGroup parent = (ViewGroup) getParent();
        if (animate && isShown()) {
            setPivotX(getWidth() / 2.0f);
            setPivotY(getHeight() / 2.0f);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedFraction = animation.getAnimatedFraction();
                    float interpolation = VSItemIcon.scaleInterpolator.getInterpolation(animatedFraction);
                    float scale = 1.0f - interpolation * 1.0f;
                    VSItemIcon.this.setScaleX(scale);
                    VSItemIcon.this.setScaleY(scale);
                }
            });
            animator.addListener(new AnimationCallback() {
                @Override
                public void onEnd(Animator animation) {
                    if (!VSItemIcon.this.removing) {
                        VSItemIcon.this.removing = true;
                        VSItemIcon.this.animEndWhenRemoveSelf(parent, animEnd);
                    }
                }
            });
            animator.start();
        } else {
            if (parent != null) {
                parent.removeView(this);
            }
            if (animEnd != null) {
                animEnd.run();
            }
        }
    }

    public void setRefreshCauseByOutOfTimeChanged(boolean refreshByOutOfTimeChanged) {
        refreshByOutOfTime = refreshByOutOfTimeChanged;
    }

    /**
     * Base icons accept nothing; subclasses override this.
     */
    public boolean isAcceptingInfo(ItemInfo info, BindOptions options) {
        return false;
    }

    /**
     * Sets the top drawable's alpha. 0 marks the icon hidden: it also hides the folder background
     * badge and blocks setIcon and press effects. Any other value shows it again.
     */
    public void setItemIconDrawableAlpha(int alpha) {
        LogUtils.info("Launcher.FenvaTecItemIcon", getTitle()
                + " setItemIconDrawableAlpha alpha:" + alpha + ", view's alpha: " + getAlpha()
                + ", visibility: " + getVisibility());
        if (alpha == 0) {
            LogUtils.verbose("Launcher.FenvaTecItemIcon", "setItemIconDrawableAlpha alpha 0");
        }
        if (getCompoundDrawables()[1] != null) {
            getCompoundDrawables()[1].setAlpha(alpha);
            getCompoundDrawables()[1].invalidateSelf();
        } else {
            LogUtils.warn("Launcher.FenvaTecItemIcon",
                    "setItemIconDrawableAlpha title=" + getTitle()
                            + ", compoundDrawables[1] is null.");
        }
        if (alpha == 0) {
            LogUtils.debug("Launcher.FenvaTecItemIcon",
                    "setItemIconDrawableAlpha title=" + getTitle() + ", alpha is 0");
            iconVisible = false;
            if (folderBadge != null) {
                folderBadge.setVisible(false, false);
            }
        } else {
            iconVisible = true;
        }
    }

    /**
     * Applies the configured title padding and returns it, so setIcon can derive other paddings
     * from it.
     */
    public int applyDrawablePadding() {
        int padding = DeviceTitleConfig.getInstance().getDrawablePadding();
        setCompoundDrawablePadding(padding);
        return padding;
    }

    /**
     * Fixes bounds and installs the drawable as the top compound. Outside container -107, known
     * intrinsic sizes keep intrinsic bounds, and a 0 size falls back to a square of the configured
     * size. Container -107 icons keep intrinsic bounds. A null icon clears the top drawable but
     * leaves the icon field.
     */
    protected void updateIcon(Drawable icon) {
        if (icon != null && !isOverflowContainer()) {
            FenvaTecLauncherEnvironmentManager environment =
                    FenvaTecLauncherEnvironmentManager.getInstance();
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                LogUtils.debug("Launcher.FenvaTecItemIcon",
                        "updateIcon title=" + getPresenter().getInfo().getTitle());
            }
            LogUtils.debug("Launcher.FenvaTecItemIcon", "width:" + icon.getIntrinsicWidth()
                    + ",height:" + icon.getIntrinsicHeight()
                    + ",size:" + environment.getIconSize()
                    + ",isBuildinTheme:" + DisplayUtils.isBuiltinTheme() + " , getMorphIconSizeDefault "
                    + environment.getMorphIconSizeDefault());
            getItemContainer();
            int width;
            int height;
            if (icon.getIntrinsicWidth() != 0 && icon.getIntrinsicHeight() != 0
                    || this instanceof VSComponentIcon
                    || this instanceof VSAllWidgetIcon) {
                // Under a non-builtin theme, plain icons (not morph, component, all-widget or
                // shortcut) larger than the configured size are redrawn into a square of that
                // size.
                if (!DisplayUtils.isBuiltinTheme()
                        && (icon.getIntrinsicWidth() > environment.getIconSize()
                        || icon.getIntrinsicHeight() > environment.getIconSize())
                        && !(this instanceof VSComponentIcon)
                        && !(this instanceof VSAllWidgetIcon)
                        && !(this instanceof VSMorphItemIcon)
                        && !(this instanceof VSShortcutIcon)) {
                    Bitmap bmp = BitmapUtils.createBitmap(icon, environment.getIconSize(), environment.getIconSize());
                    Drawable scaled = new BitmapIconDrawable(getResources(), bmp);
                    scaled.setBounds(0, 0, environment.getIconSize(), environment.getIconSize());
                    icon = scaled;
                } else {
                    width = icon.getIntrinsicWidth();
                    height = icon.getIntrinsicHeight();
                    icon.setBounds(0, 0, width, height);
                }
            } else {
                //拿不到Drawable大小的时候，使用默认的大小
                width = environment.getIconSize();
                height = environment.getIconSize();
                icon.setBounds(0, 0, width, height);
            }

            // Smart-show packages are restyled, and the result is kept only when it is a
            // BitmapDrawable.
            if (getPresenter() != null && getPresenter().getInfo() != null
                    && SmartIconRegistry.getInstance().getPackages().contains(getPresenter().getInfo().getPackageName())) {
                Drawable tmp = GraphicsUtils.applySmartShowStyle(getContext(), icon);
                if (tmp instanceof BitmapDrawable) {
                    tmp.setBounds(0, 0, tmp.getIntrinsicWidth(), tmp.getIntrinsicHeight());
                    icon = tmp;
                }
            }

            if (this instanceof VSMorphItemIcon) {
                width = icon.getIntrinsicWidth();
                height = icon.getIntrinsicHeight();
                icon.setBounds(0, 0, width, height);
            } else if (this instanceof VSAllWidgetIcon) {
                AllWidgetInfo info = (AllWidgetInfo) getPresenter().getInfo();
                int iconX = info.getSpanX() * environment.getWidgetCellWidth();
                int iconY = info.getSpanY() * environment.getWidgetCellHeight();

                LogUtils.debug("Launcher.FenvaTecItemIcon", "updateIcon "
                        + "AllWidgetIcon width = " + iconX + ", height=" + iconY
                        + ", icon.getIntrinsicWidth()=" + icon.getIntrinsicWidth()
                        + ", icon.getIntrinsicHeight()=" + icon.getIntrinsicHeight());

                // All-widget previews are capped at span times widget cell size: a 2x1 span with
                // 100x120 cells and a 250x90 preview gives 200x90.
                width = Math.min(iconX, icon.getIntrinsicWidth());
                height = Math.min(iconY, icon.getIntrinsicHeight());
                icon.setBounds(0, 0, width, height);
            }
            this.icon = icon;
        } else if (icon != null && isOverflowContainer()) {
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            icon.setBounds(0, 0, width, height);
            this.icon = icon;
        }

        setCompoundDrawables(null, icon, null, null);

    }

    @Override
    public void hideUnPickedBadge(boolean anim) {
        if (unPickedBadge == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon", "hideUnPickedBadge: mUnPickedBadge == null");
            return;
        }
        unPickedBadge.setVisible(false, anim);
    }

    /**
     * Shows the unpicked checkbox only in menu states, outside container -101 and detach mode, and
     * never on folder icons; reset() restarts its state before showing. Needs a launcher instance.
     */
    public void showUnPickedBadge(boolean animated) {
        if (this instanceof VSFolderIcon) {
            return;
        }
        if (getItemContainer() == -101L) {
            return;
        }
        if (FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
            return;
        }
        if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
            return;
        }
        ensureUnPickedBadge();
        unPickedBadge.reset();
        unPickedBadge.setVisible(true, animated);
    }

    /**
     * Shows the selected checkbox in menu states outside detach mode, building it once. The 5x9
     * drawable is used outside a folder paged view when the layout type is 4. isTop returns false,
     * so the badge takes the scaled, centered drawing path.
     */
    public void showSelectedBadge(boolean shouldAnimate) {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        if (FenvaTecLauncherEnvironmentManager.getInstance().isDetachMode()) {
            return;
        }
        if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
            return;
        }
        if (selectedBadge == null) {
            selectedBadge = new OffsetBadge(this, false) {
                @Override
                public boolean isTop() {
                    return false;
                }
            };
            Resources resources;
            int drawableId;
            if ((VSFolderPagedView) DeviceUtils2.findParent(this, VSFolderPagedView.class) == null
                    && LayoutSwitchHelper.getCurrentLayoutType() == 4) {
                resources = getResources();
                drawableId = R.drawable.ic_checkbox_deskedit_selected_5x9;
            } else {
                resources = getResources();
                drawableId = R.drawable.ic_checkbox_deskedit_selected;
            }
            Drawable drawable = resources.getDrawable(drawableId, null).mutate();
            selectedBadge.setDrawable(drawable, null);
            selectedBadge.setDurations(BadgeDrawer.DURATION_DEFAULT, BadgeDrawer.DURATION_SELECTED);
        }
        selectedBadge.setVisible(true, shouldAnimate);
    }

    @Override
    public void hideSelectedBadge(boolean shouldAnimate) {
        if (selectedBadge == null) {
            return;
        }
        selectedBadge.setVisible(false, shouldAnimate);
    }

    /**
     * Rebinds the title when the info has a nonempty one, then drops the badges that the show
     * methods rebuild.
     */
    public void refreshTitle() {
        if (getPresenter() != null && getPresenter().getInfo() != null
                && !TextUtils.isEmpty(getPresenter().getInfo().getTitle())) {
            setTitle(getPresenter().getInfo().getTitle().toString());
        }
        resetBadgeIcon();
    }

    /**
     * Acts when either press flag is set: restores the icon's alpha and plays the release. Needs
     * an icon.
     */
    public void clearPressedState() {
        if (isPressed() || pressed) {
            pressed = false;
            LogUtils.debug("Launcher.FenvaTecItemIcon", "clear pressed state.");
            icon.setAlpha((int) (normalAlpha * 255.0f));
            releasePressAnim();
        }
    }

    /**
     * Forces upState so the release always plays, and gives the animator the current icon.
     */
    public void releasePressAnim() {
        if (pressAnim != null) {
            pressed = false;
            upState = true;
            if (icon != null) {
                icon.setAlpha((int) (normalAlpha * 255.0f));
            }
            pressAnim.setDrawable(icon);
            pressAnim.prepare();
            pressAnim.setRelease(true);
            pressAnim.start();
        }
    }

    @Override
    public void setAllowClickEvent(boolean allow) {
        if (presenter != null) {
            presenter.setAllowClickEvent(allow);
        }
    }

    /**
     * Only adds a log line when an item becomes fully transparent.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0.0f && getPresenter() != null && getPresenter().getInfo() != null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon",
                    "setAlpha title=" + getPresenter().getInfo().getTitle() + ", set alpha 0");
        }
    }

    /**
     * For item type 32, each new top drawable re-measures the shared progress radii from its
     * bitmap, which changes them for every icon.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (top != null && top.getAlpha() < 255) {
            LogUtils.warn("Launcher.FenvaTecItemIcon",
                    "setCompoundDrawables error!! title=" + getTitle() + ", alpha=" + top.getAlpha());
        } else if (getTitle() != null && top == null) {
            LogUtils.debug("Launcher.FenvaTecItemIcon",
                    "setCompoundDrawables top is null. title=" + getTitle());
        }
        if (presenter != null) {
            ItemInfo info = presenter.getInfo();
            if (info != null && info.getItemType() == 32) {
                setProgressRegion(GraphicsUtils.getBitmap(top));
            }
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
    }

    /**
     * Empty hook for subclasses.
     */
    public void setExploreIcon(Drawable drawable) {
    }

    protected void setExploreTitlePaintSize(float size) {
        titlePaint.setTextSize(size);
    }

    public void setExploreTitleShow(boolean show) {
        this.exploreTitleShow = show;
        titleAlphaReset = false;
    }

    /**
     * Ignored while editing, and for icons in a folder that is not open. Acts only on a change of
     * state.
     */
    public void setIconPressed(boolean pressed) {
        if (FenvaTecLauncher.getInstance() != null) {
            if (EditModeManager.getInstance().isEditing()) {
                return;
            }
            long itemContainer = getItemContainer();
            if (itemContainer >= 0L) {
                VSFolder folder = FenvaTecLauncher.getInstance().getFolder();
                if (folder != null && folder.getFolderInfo() != null
                        && folder.getFolderInfo().getId() == itemContainer && !folder.isOpen()) {
                    LogUtils.debug("Launcher.FenvaTecItemIcon",
                            "setIconPressed return ,because pressed itemicon in closed folder, icon title : "
                                    + getTitle());
                    return;
                }
            }
        }
        if (pressed != this.pressed) {
            this.pressed = pressed;
            if (icon != null) {
                // Folder icons and hidden icons record the state and stop there.
                if (this instanceof VSFolderIcon) {
                    return;
                }
                if (!iconVisible) {
                    return;
                }
                // The notification badge follows the press only when its count is positive and
                // badges are allowed for the package.
                if (notificationBadge != null && getPresenter() != null
                        && getPresenter().getInfo().getBindOptions().getNotificationCount() > 0) {
                    boolean isCloneApp = getItemType() == 31;
                    if (BadgeManager.isBadgeEnabled() && getPresenter().getInfo().getPackageName() != null
                            && BadgeManager.getInstance().isBadgeAllowed(getPresenter().getInfo().getPackageName(),
                            isCloneApp)) {
                        notificationBadge.setPressed(this.pressed);
                    }
                }
                // Press captures the origin bounds and starts the press. Release restores alpha
                // and plays the release only when upState is set.
                if (this.pressed) {
                    setOriginBounds(icon);
                    if (!iconVisible) {
                        return;
                    }
                    pressAnim.setDrawable(icon);
                    pressAnim.prepare();
                } else {
                    icon.setAlpha((int) (this.normalAlpha * 255.0f));
                    if (!upState) {
                        return;
                    }
                    pressAnim.setDrawable(icon);
                    pressAnim.prepare();
                    pressAnim.setRelease(true);
                }
                pressAnim.start();
            }
        }
    }

    /**
     * An ItemInfo tag is also pushed into the presenter, which must be set.
     */
    @Override
    public void setTag(int key, Object tag) {
        if (tag != null && tag instanceof ItemInfo) {
            presenter.setInfo((ItemInfo) tag);
        }
        super.setTag(key, tag);
    }

    /**
     * Filters every color change. During a shortcut merge animation colors pass through, and in
     * compact title mode changes are dropped. Items in negative containers other than -100, -101
     * and -107, and not hidden apps, also pass through.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        if (this instanceof VSShortcutIcon && ((VSShortcutIcon) this).isMergeAnimRunning()) {
            super.setTextColor(colors);
            LogUtils.debug("Launcher.FenvaTecItemIcon", "hide title by Merge Anim");
            return;
        }
        if (isCompactTitleMode()) {
            return;
        }
        if (getPresenter() != null && getPresenter().getInfo() != null) {
            ItemInfo info = getPresenter().getInfo();
            if (info.getContainer() != -100L && info.getContainer() != -101L && !isOverflowContainer()
                    && info.getContainer() < 0L && !(info instanceof HideAppItem)) {
                super.setTextColor(colors);
                return;
            }
        }
        ColorStateList textColors = getTextColors();
        // With titles globally hidden, the alpha becomes 0 unless an explore title shows, and the
        // shadow is cleared.
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isShowIconTitle()) {
            if (textColors != null) {
                if (!exploreTitleShow) {
                    colors = textColors.withAlpha(0);
                }
            } else if (!exploreTitleShow) {
                colors = colors.withAlpha(0);
            }
            super.setTextColor(colors);
            setShadowLayer(0, 0, 0, getResources().getColor(R.color.icon_title_shadow_color_multi_window));
        } else {
            // With titles shown, the alpha becomes 255 (or is kept when useRealTitleColor is set),
            // but becomes 0 in containers -107 and -101.
            if (!isOverflowContainer() && getItemContainer() != -101L) {
                if (!useRealTitleColor) {
                    colors = colors.withAlpha(255);
                }
            } else {
                colors = colors.withAlpha(0);
            }
            super.setTextColor(colors);
        }
        invalidate();
    }

    /**
     * Bypasses the override: container -101 gets a transparent title and others the given colors.
     * A null value passes through.
     */
    public void setTextColorIconSaizeAnim(ColorStateList colors) {
        super.setTextColor(getItemContainer() == -101L && colors != null ? colors.withAlpha(0) : colors);
    }

    /**
     * Applies the desktop or general title style, and smaller fonts for special apps and container
     * -107. Container -101 shows no text and returns before the color update. Items with activate
     * flag 1 go through setActivateText.
     */
    public void setTitle(String title) {
        if (isInDesktopOrFolder()) {
            LayoutSwitchHelper.applyDesktopTitleStyle(this);
        } else {
            LayoutSwitchHelper.applyTitleStyle(this);
        }
        ComponentName componentName = getComponentName();
        if (componentName != null
                && AppConstants.isSpecialApp(componentName.getPackageName(), componentName.getClassName())) {
            setTextSize(0, getResources().getDimensionPixelSize(R.dimen.app_title_font_size_small));
        }
        if (isOverflowContainer()) {
            setTextSize(0, getResources().getDimensionPixelSize(R.dimen.overflow_app_title_font_size_small));
        }
        if (presenter != null && presenter.getInfo() != null && presenter.getInfo().getContainer() == -101L) {
            setText("");
            return;
        }
        if (presenter != null && presenter.getInfo() != null && presenter.getInfo().getActivateFlag() == 1) {
            setActivateText(title);
        } else {
            setText(title);
        }
        updateTitleColor();
    }

    /**
     * Goes to TextView's int overload.
     */
    public void setTitleColor(int color) {
        setTextColor(color);
    }

    public void cancelLongPress() {
        longPressDetector.cancelLongPress();
    }

    /**
     * Cancels animations run by animHelper; removeSelfAnimation calls it first.
     */
    public void cancelIconAnims() {
        animHelper.cancelAnimations();
    }

    /**
     * Edit checkbox badge, placed like a notification badge but shifted left and down by
     * general_badge_offset instead of the default translate.
     */
    public static class OffsetBadge extends NotificationBadge {

        private int offsetX;

        private int offsetY;

        public OffsetBadge(View itemView, boolean top) {
            super(itemView, top);
            offsetX = hostView.getResources().getDimensionPixelSize(R.dimen.general_badge_offset);
            offsetY = hostView.getResources().getDimensionPixelSize(R.dimen.general_badge_offset);
        }

        /**
         * Returning true tells drawBadge the canvas is already translated.
         */
        @Override
        protected boolean translateBadgeCanvas(Canvas canvas, float x, float y) {
            canvas.translate(x - offsetX, y + offsetY);
            return true;
        }
    }

    /**
     * Badge anchored at the host's top-right, used both on item icons and on drag or floating
     * copies of them. setVisible must run before drawBadge, since it resolves the original item
     * view and computes badgeOffset.
     */
    public static class NotificationBadge extends BadgeDrawer {
        private final float scale;
        private final int[] badgeOffset;
        private int notificationNum;
        /**
         * Original item icon and its container, resolved in setVisible; the container is -999 when
         * the host is none of the handled view types.
         */
        private VSItemIcon itemView;
        private long itemContainer;

        public NotificationBadge(View itemView, boolean top) {
            super(itemView, top);
            scale = 1.0f;
            badgeOffset = new int[2];
        }

        public void setNotificationNum(int num) {
            notificationNum = num;
        }

        /**
         * Hooks: return true to take over translation or alpha, or to skip drawing in chosen
         * states.
         */
        protected boolean translateBadgeCanvas(Canvas canvas, float x, float y) {
            return false;
        }

        protected boolean applyCustomDraw(Canvas canvas, Drawable icon, float anim) {
            return false;
        }

        protected boolean shouldSkipDraw() {
            return false;
        }

        public void onBadgeHidden(boolean animate) {
        }

        /**
         * Draws at alpha 255 * r (r 0.5 gives 127) unless applyCustomDraw handled it. Container
         * -107, a missing drawable or an empty size draws nothing.
         */
        @Override
        public void drawBadge(Canvas canvas, float r) {
            if (itemContainer == -107L) {
                return;
            }

            Drawable badgeIcon = getDrawable();
            boolean top = isTop();
            if (badgeIcon == null) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "badgeIcon onDraw return 4 : ");
                return;
            }
            FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
            if (shouldSkipDraw()) {
                return;
            }

            int scrollX = hostView.getScrollX();
            int scrollY = hostView.getScrollY();
            int w = badgeIcon.getIntrinsicWidth();
            int h = badgeIcon.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                LogUtils.debug("Launcher.FenvaTecItemIcon", "badgeIcon onDraw return 6 : ");
                return;
            }
            canvas.save();
            if (!applyCustomDraw(canvas, badgeIcon, r)) {
                badgeIcon.setAlpha((int) (255 * r));
            }
            VSItemIcon itemIcon = null;
            if (hostView instanceof VSItemIcon) {
                itemIcon = (VSItemIcon) hostView;
            }
            float drawScale;
            boolean translateSelf;
            int extraWidth;
            // The draw scale is the global badge scale while the press animation runs, and r
            // otherwise; explore titles use the icon scale animation instead.
            if (itemIcon != null) {
                drawScale = AnimationState.getInstance().getBadgeScale();
                translateSelf = !itemIcon.getIconPressAnim().isFinished();
                if (!translateSelf) {
                    drawScale = r;
                }
                if (itemView.exploreTitleShow) {
                    drawScale = itemIcon.getIconScaleAnim().getScale();
                }
                extraWidth = scale - 1 < 0 && notificationNum > itemIcon.getNotificationNumMax()
                        ? itemIcon.getNotificationNumLeftMargin() : 0;
            } else {
                drawScale = r;
                extraWidth = 0;
                translateSelf = false;
            }
            float valueXOffset = 0f;
            float valueYOffset = 0f;
            float folderScale = 1.0f;
            // Drag and floating copies are larger than the original icon. Half the size difference
            // centers the badge on the original, and the copy's press or view scale becomes
            // folderScale.
            if (hostView instanceof DragView) {
                View view = ((DragView) hostView).getOriginView();
                if (view instanceof VSItemIcon) {
                    VSItemIcon originIcon = (VSItemIcon) view;
                    valueXOffset = (hostView.getMeasuredWidth() - view.getMeasuredWidth()) / 2.0f;
                    valueYOffset = (hostView.getMeasuredHeight() - view.getMeasuredHeight()) / 2.0f;
                    if (originIcon.getIconPressAnim() != null
                            && originIcon.getIconPressAnim().getDrawable() != null
                            && (state == FenvaTecLauncher.LauncherState2.DRAG
                            || state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG
                            || state == FenvaTecLauncher.LauncherState2.WORKSPACE
                            || state == FenvaTecLauncher.LauncherState2.USER_FOLDER)) {
                        folderScale = originIcon.getIconPressAnim().getScale();
                    }
                }
            } else if (hostView instanceof FloatingIconView) {
                View originalIcon = ((FloatingIconView) hostView).getOriginalIcon();
                if (originalIcon != null) {
                    valueXOffset = (hostView.getMeasuredWidth() - originalIcon.getMeasuredWidth()) / 2.0f;
                    valueYOffset = (hostView.getMeasuredHeight() - originalIcon.getMeasuredHeight()) / 2.0f;
                    folderScale = originalIcon.getScaleX();
                    if (originalIcon instanceof VSAllAppIcon) {
                        Drawable iconDrawable = ((VSAllAppIcon) originalIcon).getCompoundDrawables()[1];
                        valueYOffset = (originalIcon.getHeight() - iconDrawable.getBounds().height()) / 2.0f
                                + valueYOffset;
                    }
                }
            } else if (hostView instanceof VSFolderIcon && itemContainer == -101L
                    && FenvaTecLauncher.getInstance() != null
                    && FenvaTecLauncher.getInstance().getHotseat() != null) {
                FenvaTecHotseat hotseat = FenvaTecLauncher.getInstance().getHotseat();
                if (hotseat.getContent() != null) {
                    float itemScale = hotseat.getContent().getItemScale();
                    float folderRelativeScale = hotseat.getContent().getItemFolderScale();
                    // A hotseat folder uses itemScale / folderScale when both are positive;
                    // otherwise folderScale stays 1.
                    if (itemScale > 0 && folderRelativeScale > 0) {
                        folderScale = itemScale / folderRelativeScale;
                    }
                }
            }

            float pivotX = hostView.getPivotX() / hostView.getMeasuredWidth() * hostView.getMeasuredWidth();
            float pivotY = hostView.getPivotY() / hostView.getMeasuredHeight() * hostView.getMeasuredHeight();

            // Right-aligned: width 200 and icon 40 with no offsets give x 160. While pressing, the
            // position is pulled toward the pivot: pivot 100 and scale 0.9 give (160 - 100) * 0.9
            // + 100 = 154. Otherwise a shrunken non-top badge stays centered: scale 0.5 and w 40
            // add 10.
            float translateX = hostView.getMeasuredWidth() - valueXOffset - w - badgeOffset[0] - extraWidth;
            float translateY = hostView.getPaddingTop() + valueYOffset + badgeOffset[1];
            if (translateSelf) {
                translateX = (translateX - pivotX) * drawScale + pivotX;
                translateY += (pivotY - translateY) * (1 - drawScale);
            } else if (!top) {
                float shrink = 1 - drawScale;
                translateX += w * shrink / 2.0f;
                translateY += h * shrink / 2.0f;
            }
            // folderScale pulls the position toward the pivot the same way, then the scroll
            // offsets are added.
            float tx = pivotX + (translateX - pivotX) * folderScale + scrollX;
            float ty = translateY + (pivotY - translateY) * (1f - folderScale) + scrollY;

            int w2 = (int) (w * folderScale * drawScale);
            int h2 = (int) (h * folderScale * drawScale);

            // Drag views nudge the badge one pixel up and left.
            if (hostView instanceof DragView) {
                tx -= 1;
                ty -= 1;
            }
            if (!translateBadgeCanvas(canvas, tx, ty)) {
                canvas.translate(tx, ty);
            }
            // The clip stays at full intrinsic size; only non-top badges use the scaled bounds.
            canvas.clipRect(new Rect(0, 0, w, h));
            if (top) {
                badgeIcon.setBounds(0, 0, w, h);
            } else {
                badgeIcon.setBounds(0, 0, w2 + 0, h2 + 0);
            }
            badgeIcon.draw(canvas);
            canvas.restore();
        }

        /**
         * All-app icons, directly or behind a drag or floating copy, use dimension offsets, with a
         * different right padding for grouped apps. Others get offsets from VSMorphItemIcon by
         * count and container.
         */
        @Override
        public void setVisible(boolean show, boolean shouldAnimate) {
            resolveItemView();
            VSAllAppIcon allAppIcon = null;
            if (hostView instanceof VSAllAppIcon) {
                allAppIcon = (VSAllAppIcon) hostView;
            } else if (hostView instanceof DragView) {
                if (((DragView) hostView).getOriginView() instanceof VSAllAppIcon) {
                    allAppIcon = (VSAllAppIcon) ((DragView) hostView).getOriginView();
                }
            } else if (hostView instanceof FloatingIconView) {
                if (((FloatingIconView) hostView).getOriginalIcon() instanceof VSAllAppIcon) {
                    allAppIcon = (VSAllAppIcon) ((FloatingIconView) hostView).getOriginalIcon();
                }
            }
            if (allAppIcon != null) {
                if (allAppIcon.getPresenter() instanceof AppGroupPresenter) {
                    badgeOffset[0] = hostView.getResources()
                            .getDimensionPixelSize(R.dimen.all_widget_icon_badge_padding_right_group);
                    badgeOffset[1] = hostView.getResources()
                            .getDimensionPixelSize(R.dimen.all_widget_icon_badge_padding_top);
                } else {
                    badgeOffset[0] = hostView.getResources()
                            .getDimensionPixelSize(R.dimen.all_widget_icon_badge_padding_right);
                    badgeOffset[1] = hostView.getResources()
                            .getDimensionPixelSize(R.dimen.all_widget_icon_badge_padding_top);
                }
            } else {
                VSMorphItemIcon.computeBadgeOffset(notificationNum, badgeOffset, itemContainer);
            }

            super.setVisible(show, shouldAnimate);
        }

        /**
         * Finds the item icon behind the host, either the host itself or the original of a drag or
         * floating copy, and caches its container.
         */
        private void resolveItemView() {
            if (hostView instanceof VSItemIcon) {
                itemContainer = ((VSItemIcon) hostView).getItemContainer();
                itemView = (VSItemIcon) hostView;
            } else if (hostView instanceof DragView) {
                View view = ((DragView) hostView).getOriginView();
                if (view instanceof VSItemIcon) {
                    itemContainer = ((VSItemIcon) view).getItemContainer();
                    itemView = (VSItemIcon) view;
                }
            } else if (hostView instanceof FloatingIconView) {
                View originView = ((FloatingIconView) hostView).getOriginalIcon();
                if (originView instanceof VSItemIcon) {
                    itemContainer = ((VSItemIcon) originView).getItemContainer();
                    itemView = (VSItemIcon) originView;
                }
            } else {
                itemContainer = -999;
            }
        }
    }
}
