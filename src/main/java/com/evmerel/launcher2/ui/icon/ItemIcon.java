package com.evmerel.launcher2.ui.icon;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import iconstyle.IconStyleChangeAnim;
import app.anim.FakeAnimDrawer;
import app.anim.IconDrawables;
import app.anim.IconPressAnim;
import app.anim.IconScaleAnim;
import app.anim.IconScaleAnimator;
import app.anim.IconWobbleAnim;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.grid.GridSpec;
import anim2.AnimatorCallbackAdapter;
import app.drag.DragController;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.workspace.IconPresenter;
import app.launcher.contract.WorkspaceScreenView;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.quadetix.GlobalAppIconBounds;
import app.iconmask.IconMaskData;
import app.iconmask.IconMaskManager;
import app.theme.ThemeUtils;
import app.workspace.AllAppIconPresenter;
import app.workspace.MorphIconPresenter;
import icon.IconProcessUtil;
import log2.Logger;
import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.vivo.imageprocess.ImageProcessEngine;
import app.badge.NotificationBadgeSwitchManager;
import app.launcher.contract.FolderEditor;
import app.deform.DeformIconStyleManager;
import app.grid.CellLayout2;
import app.util3.BitmapUtils;
import app.util3.FolderIconUtilities;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import anim.TwoFrameAnim;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import app.drag.DragObject;
import app.drag.InfoItemView;
import effect.MorphStateHolder;
import app.grid.BadgeRenderer;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.workspace.AppIconPresenter;
import app.util3.TraceHelper;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import animation.AnimationController;
import launcher.appflag.AppActivateFlagManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import app.launcher.MultiPickManager;
import outoftime.OutOfTimeAppManager;
import app.util3.LauncherSpecialConstants;
import android.view.animation.LinearInterpolator;
import animation.ItemAnimation;
import app.launcher.LauncherModel;
import app.launcher.accessibility.TalkBackManager;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Trace;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import calendar.icon.DynamicCalendarIcon;
import calendar.icon.DynamicWeekIcon;
import app.launcher.style.PelsaLiaManager;
import launcher.transition.LauncherTransitionController;
import app.launcher.contract.LauncherPanel;
import app.folder.FolderIconDrawable;
import app.quadetix.QuadeTixManager;
import app.layout.metrics.OverflowViewDescription;
import android.content.res.ColorStateList;
import com.android.launcher3.util.Executors;
import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import app.clone.CloneAppManager;
import app.launcher.debug.LoadTimeRecord;
import app.iconcache.BitmapCache;
import app.nightmode.NightModeHelper;
import support.IconAttachment;
import app.util3.ComponentUserKey;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.originfolder.ContainerForIconInFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPreview;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import app.drag.DragView;

/**
 * Abstract base for the launcher's icon views; getChildCount is declared abstract further down, so
 * each concrete icon must supply it.
 */
public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    /**
     * Static, so shared by every icon: setProgressRegion sets it to 0 and setProgress subtracts it
     * from defaultStyleId when it works out the clip radius. -1 means no region has been measured
     * yet.
     */
    public static int defaultIndex = -1;
    /**
     * Half the outline width of the last measured progress bitmap, written by setProgressRegion.
     * Being static, the most recent folder-preview item to set its drawable decides the value for
     * all icons.
     */
    public static int defaultStyleId = -1;
    /**
     * Static tint filters built from packed ARGB ints. With SRC_ATOP the colour is painted only
     * over the drawable's opaque pixels, so the icon keeps its outline while it is tinted.
     */
    public static ColorFilter pressedColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter mIcon2MinFilter = new PorterDuffColorFilter(-1191182336, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter mMultiFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    public static final PathInterpolator linearInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1.0f);
    /**
     * Returned by getPhasedInterpolator and used to shape the shrink of removeWithAnimation.
     */
    public static final PathInterpolator phaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public Bitmap iconBitmap;
    public DrawFilter drawFilter;
    public boolean pendingRefresh;
    public boolean pendingRelayout;
    public int badgeOffset;
    /**
     * One animator reused by animToProgress: later calls cancel it and give it new start and end
     * values instead of building another.
     */
    public ValueAnimator progressAnimator;
    public ValueAnimator fadeAnimator;
    /**
     * getDefaultTextColor returns this value; updateCellIcon fills it with the icon radius setting
     * (or 2 for dock items) and the folder preview drawer reads it back for its padding.
     */
    public int badgeCount;
    /**
     * Target title colour chosen by applyTitleColorAndShadow. getTextColor returns it, and the
     * colour animation writes it back at its end so the final colour does not depend on the last
     * frame.
     */
    public int sourceIndex;
    public long progressStartTime;
    public boolean selectedState;

    /**
     * Source of the bound ItemInfo2 and the handler of touches and clicks. Several members
     * (getCellX, getCellY, getItemType, isFolderItem, isInteractive, showActivateAnim) use it
     * without a null check, so it must be set before they run.
     */
    public FolderEditor presenter;
    /**
     * The drawable last installed through updateIcon. The press animation, the scale drawer and
     * the badge drawer all take their image from this field rather than from the compound
     * drawables.
     */
    public Drawable iconDrawable;
    public float touchX;
    public float touchY;
    /**
     * Time of the last ACTION_DOWN. handleTouchEvent sets it to -1 once its own long press fires,
     * which stops the following ACTION_UP from counting as a click.
     */
    public long touchDownTime;
    /**
     * Cleared when setItemIconDrawableAlpha sets alpha 0 on an existing top drawable;
     * setIconPressed plays no press animation while it is false.
     */
    public boolean iconVisible = true;
    public int iconMode = 0;
    public FakeAnimDrawer fakeAnimDrawer = null;
    public boolean hovering = false;
    public boolean pressedDown = false;
    public boolean shortcutInstalled = false;
    public boolean dynamicIconDragging = false;
    /**
     * Built lazily by showNotificationBadge; many badge paths return early while it is null, and
     * resetBadgeIcon drops it.
     */
    public BadgeDrawer notificationBadge = null;
    /**
     * Copy of the notification badge used by the morph badge paths; it takes its count and
     * drawable from notificationBadge each time it is shown.
     */
    public MorphBadgeDrawer badgeView = null;
    public IconWobbleAnim badgeInfo = null;
    public BadgeIcon primaryLayer = null;
    public BadgeIcon secondaryLayer = null;
    public BadgeIcon overlayLayer = null;
    public BadgeIcon underlayLayer = null;
    public IconStyleChangeAnim iconStyleChangeAnim = null;
    /**
     * State of the dynamic icon as set by setDynamicIconType. 6 stops clock refreshes and is only
     * left by type 7; during 4 and 5 isNeedRefreshDynamicClock and needsQuadeTixClockRefresh use
     * their screen or all-app rules instead of the launcher state.
     */
    public int animationState = 0;
    public boolean titleHidden = false;
    public boolean iconHidden = false;
    public TwoFrameAnim twoFrameAnim = null;
    public IconPressAnim iconAnimator = null;
    /**
     * The pick mark shown by showFolderBadge and hidden by hideFolderBadge, setPickedMark and
     * cancelPickState; badge type 1 in setSize, showBadge and finishAllBadgeAnimations.
     */
    public ItemIconTranslator activateBadge = null;
    /**
     * The unpicked hand badge, built by initBadgeIcon; badge type 0 in setSize, showBadge and
     * finishAllBadgeAnimations.
     */
    public ItemIconTranslator hoverTranslator = null;
    public Path mCoolRippleEffectTransform = new Path();
    public int mIsFolderIconIndex = -1;
    public int targetIndex = -1;
    public int dropIndex = -1;
    /**
     * Gate for animToProgress; restartProgressAnimation sets it back to true before it animates.
     */
    public boolean animateProgressEnabled = true;
    /**
     * Last progress target asked of animToProgress, kept even when the call returns early, so
     * restartProgressAnimation can replay it.
     */
    public int iconState = -1;
    public boolean animating = false;
    public boolean titleEnabled = true;
    public boolean picked = false;
    public boolean dropping = false;
    public boolean installing = false;
    public PathInterpolator enterInterpolator = new PathInterpolator(0.25f, 0.1f, 0.2f, 1.0f);
    public PathInterpolator exitInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public long enterDuration = 1000L;
    public long exitDuration = 1000L;
    public boolean progressVisible = false;
    public int progressValue = 0;
    /**
     * Final alpha pair fixed in the constructor: 153 of 255 is 60 percent, 255 is fully opaque.
     */
    public final int dimAlpha;
    public final int fullAlpha;
    public int lastWidth;
    public int lastHeight;
    /**
     * Per-icon string made from the hash code; dynamicUpdateToken points to the same string and is
     * the token for every clock post and removal on the view's Handler.
     */
    public String clockInvalidateToken;
    public boolean clockRegistered;
    public Point iconCenter;
    public Paint bgPaint;
    public boolean bgVisible;
    public ValueAnimator bgAnimator;
    public int iconPadding;
    /**
     * The explore-title flag. While it is set the title keeps its colour in the animated
     * setTextColor path and the scale drawer gets the icon image; getMiniMode, setMiniMode and
     * isDraggable read and write the same field.
     */
    public boolean exploreTitleShow;
    public int titleAlphaStart;
    public int titlePaddingBottom;
    public int iconSpacing;
    public int iconTopMargin;
    public int badgeOffsetX;
    public int titleAlpha;
    public boolean drawTitle;
    public int iconWidth;
    public int iconHeight;
    public int titleOffset;
    public int iconDrawableOffset;
    public int[] tmpLocation;
    public Rect tmpRect;
    public boolean layoutLocked;
    public int[] lastOffset;
    public ValueAnimator.AnimatorUpdateListener progressUpdateListener;
    public float mIconRadius;
    public int dockMargin;
    public int iconLayoutWidth;
    public int mNarrowPadding;
    /**
     * normalScale multiplies 255 when the drawable alpha is restored after a press, so 1.0
     * restores full opacity.
     */
    public float iconScale;
    public float normalScale;
    public View.OnLongClickListener longClickListener;
    public DelayedTask.TimeoutListener longPressAlarmListener;
    /**
     * Maximum title alpha, taken from the alpha of sourceIndex; every title fade multiplies its
     * fraction by this value.
     */
    public int mTextAlpha;
    /**
     * Cleared while the title colour animation runs and set again when it ends.
     */
    public boolean bounceSettled;
    public AnimatorCallbackAdapter textColorAnimListener;
    public boolean needsTitleRefresh;
    public Runnable invalidateRunnable;
    public Runnable delayedRefreshRunnable;
    /**
     * The same object is also stored in gridManager, which the touch code calls; both wrap
     * longClickListener.
     */
    public CheckLongPressHelper longPressHelper;
    /**
     * The same DelayedTask is also stored in alarmHelper; its timeout runs longPressAlarmListener.
     */
    public DelayedTask longPressAlarm;
    public int badgeSize;
    public int titleLeftMargin;
    public int titleRightMargin;
    public TextPaint titlePaint;
    public int badgeMargin;
    public IconScaleAnim morphDrawer;
    public IconScaleAnimator badgeDrawer;

    public ItemIcon(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here. Many fields are given their values in this body instead of at
     * their declarations, so their start values are set here.
     */
    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimAlpha = 153;
        fullAlpha = 255;
        lastWidth = -1;
        lastHeight = -1;
        // Includes hashCode() so each icon has its own token, and removeCallbacksAndMessages on it
        // drops only this icon's clock posts.
        clockInvalidateToken = "DYNAMIC_CLOCK_INVALIDATE_" + hashCode();
        dynamicUpdateToken = clockInvalidateToken;
        clockRegistered = false;
        iconCenter = new Point();
        touchPoint = new Point();
        backgroundPaint = bgPaint = new Paint(); // the group background draws with backgroundPaint
        bgVisible = false;
        bgAnimator = null;
        iconPadding = 0;
        exploreTitleShow = false;
        titleAlphaStart = 0;
        titlePaddingBottom = 0;
        iconSpacing = 0;
        iconTopMargin = 0;
        badgeOffsetX = 0;
        titleAlpha = 0;
        drawTitle = true;
        iconWidth = 0;
        iconHeight = 0;
        titleOffset = 0;
        iconDrawableOffset = 0;
        tmpLocation = new int[2];
        tmpRect = new Rect();
        layoutLocked = false;
        lastOffset = new int[]{0, 0};
        // Each frame stores the animated percent through setProgress, which updates badgeRadius2
        // and the clip radius, then redraws so onDraw clips with the new radius.
        progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int intValue = (Integer) animator.getAnimatedValue();
                ItemIcon.this.setProgress(intValue);
                ItemIcon.this.invalidate();
            }
        };
        mIconRadius = 0.0f;
        dockMargin = 0;
        iconLayoutWidth = 0;
        mNarrowPadding = 0;
        iconScale = 0.6f;
        normalScale = 1.0f;
        // Long click handler given to CheckLongPressHelper. It returns true in every branch, so
        // the long click counts as consumed even when it does nothing.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Logger.debug("Launcher.ItemIcon", "onLongClick... itemIcon:" + view);
                // In the global drawer process any long click goes straight to the presenter.
                if (LauncherApplication.isQuadeTixProcess()) {
                    ItemIcon.this.presenter.dismiss();
                    return true;
                }
                Workspace workspace = LauncherUtilities.findParentOfType(view, Workspace.class);
                Launcher launcher = Launcher.getInstance();
                // A long click while the workspace is still paging is swallowed so no drag starts
                // mid-scroll.
                if (workspace != null && workspace.isPageMoving()) {
                    Logger.warn("Launcher.ItemIcon", "Workspace is moving, return!");
                    return true;
                }
                // Only an idle launcher reacts: not busy, no drag under way and no transition
                // running.
                if (launcher != null && !launcher.isWorkspaceBusy() && !launcher.isDragInProgress() && !launcher.isTransitioning()) {
                    Logger.debug("Launcher.ItemIcon", "Icon long click event (onLongClick)");
                    // Marks the icon as released, so the later setIconPressed(false) plays the up
                    // animation.
                    if (Launcher.getInstance().isMenuMode() || LauncherEnvironmentManager.getInstance().isEditModeEnabled()) {
                        ItemIcon.this.setIsUpState(true);
                    }
                    // The presenter is not told in menu mode.
                    if (ItemIcon.this.presenter != null && !Launcher.getInstance().isMenuMode()) {
                        ItemIcon.this.presenter.dismiss();
                    }
                }
                return true;
            }
        };
        // Timer counterpart of longClickListener: it runs when alarmHelper fires, scheduled for
        // 400 ms in onTouchEvent under a custom long press or for max(850 ms, the system timeout)
        // in handleTouchEvent.
        longPressAlarmListener = new DelayedTask.TimeoutListener() {
            @Override
            public void onTimeout(DelayedTask task) {
                if (LauncherApplication.isQuadeTixProcess()) {
                    FolderEditor iconPresenter = ItemIcon.this.presenter;
                    if (iconPresenter != null) {
                        iconPresenter.dismiss();
                    }
                    return;
                }
                // Unlike longClickListener it does not check for a running drag or a paging
                // workspace.
                if (!Launcher.getInstance().isWorkspaceBusy() && !Launcher.getInstance().isTransitioning()) {
                    Logger.debug("Launcher.ItemIcon", "Icon long click event (onAlarm)");
                    if (ItemIcon.this.presenter != null && !Launcher.getInstance().isMenuMode()) {
                        ItemIcon.this.presenter.dismiss();
                    }
                }
            }
        };
        // Full alpha until the first applyTitleColorAndShadow works out the real value.
        mTextAlpha = 255;
        bounceSettled = true;
        // The text-colour animation clears bounceSettled when it starts and sets it again when it
        // ends. When it ends it also restores the colour from sourceIndex, so the final colour
        // does not depend on the last animated frame.
        // animateTitleColor is handed this listener as colorAnimatorListener.
        colorAnimatorListener = textColorAnimListener = new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animator) {
                super.onAnimEnd(animator);
                ItemIcon.setBouncing(ItemIcon.this, true);
                ItemIcon icon = ItemIcon.this;
                icon.setTextColor(ItemIcon.getTextColor(icon));
                ItemIcon.this.updateTitleAlpha();
            }

            @Override
            public void onAnimStart(Animator animator) {
                super.onAnimStart(animator);
                ItemIcon.setBouncing(ItemIcon.this, false);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animator) {
                super.onAnimUpdate(animator);
                // The animated value is read as an int colour and applied at once, then
                // updateTitleAlpha puts the container's alpha rules back on it.
                int intValue = (Integer) animator.getAnimatedValue();
                ItemIcon.this.setTextColor(intValue);
                ItemIcon.this.updateTitleAlpha();
            }
        };
        needsTitleRefresh = false;
        // Posted for each dynamic update through its alias pendingRunnable. It only invalidates;
        // the redraw reaches dispatchDraw, which calls drawDynamicIcon, which posts the next
        // update.
        invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                ItemIcon.this.invalidate();
            }
        };
        pendingRunnable = invalidateRunnable;
        // Reruns refreshIconState, which resizes the title text.
        delayedRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                ItemIcon.this.refreshIconState();
            }
        };
        // gridManager and longPressHelper are one CheckLongPressHelper that calls
        // longClickListener when the press lasts long enough.
        gridManager = longPressHelper = new CheckLongPressHelper(this, longClickListener);
        (alarmHelper = longPressAlarm = new DelayedTask()).setListener(longPressAlarmListener);
        // Draws the overlay frame set for the current step; the overlay is filled in by the
        // FakeAnimDrawer base class.
        fakeAnimDrawer = new FakeAnimDrawer(this, false) {
            @Override
            public void drawFrame(Canvas canvas, float frameIndex) {
                // Draws the overlay frame set for the current step over the icon.
                if (overlay != null && overlay.drawable != null) {
                    overlay.drawable.draw(canvas);
                }
            }
        };
        // Pixel sizes read from the app's dimension resources; measureIconSize and setIconWithSize
        // use them for the compound drawable padding.
        Resources res = getResources();
        dockMargin = res.getDimensionPixelSize(2131167105);
        iconLayoutWidth = res.getDimensionPixelSize(2131167080);
        mNarrowPadding = res.getDimensionPixelSize(2131167058);
        this.badgeSize = res.getDimensionPixelSize(2131165389);
        this.titleLeftMargin = res.getDimensionPixelSize(2131167086);
        this.titleRightMargin = res.getDimensionPixelSize(2131167085);
        // On tablets the badge size follows the fixed screen scale, e.g. 30 px at a scale of 0.8
        // becomes 24 px.
        if (ScreenScaler.getInstance().isTablet()) {
            this.badgeSize = (int) (ScreenScaler.getInstance().getFixedScale(true) * this.badgeSize);
        }
        // The global drawer process uses its own press animator, which is stored in the same
        // field.
        // getIconPressAnim and dispatchDraw read it as mIconPressAnim.
        this.mIconPressAnim = this.iconAnimator = LauncherApplication.isQuadeTixProcess() ? new GlobalAppIconBounds(this, null) : new IconPressAnim(this, null);
        // getDimension returns a float; the casts truncate, so 11.7 px becomes 11.
        this.iconPadding = (int) res.getDimension(2131166382);
        this.titleAlphaStart = (int) res.getDimension(2131166388);
        this.titlePaddingBottom = (int) res.getDimension(2131166387);
        this.iconSpacing = (int) res.getDimension(2131166371);
        this.iconTopMargin = (int) res.getDimension(2131166370);
        this.badgeOffsetX = (int) res.getDimension(2131166386);
        this.mIconRadius = res.getDimension(2131166389);
        this.iconWidth = (int) res.getDimension(2131166385);
        this.iconHeight = (int) res.getDimension(2131166384);
        (this.titlePaint = new TextPaint()).setAntiAlias(true);
        this.titlePaint.setTextSize(IconTitleManager.getInstance().getTitleTextSize());
        this.titlePaint.setColor(-1);
        this.titleAlpha = 0;
        this.titlePaint.setAlpha(0);
        this.badgeMargin = res.getDimensionPixelOffset(2131166363);
        this.titleOffset = res.getDimensionPixelOffset(2131165872);
        this.iconDrawableOffset = res.getDimensionPixelOffset(2131165873);
        // morphDrawer and iconScaleAnim are one object: the title drawer of the fades and the icon
        // scale drawer of onDraw.
        this.morphDrawer = this.iconScaleAnim = new IconScaleAnim(this, null);
        this.badgeDrawer = new IconScaleAnimator(this, null);
        // Text size first, then refreshIconSize, because the compound padding it sets depends on
        // the title and layout state.
        refreshIconState();
        refreshIconSize();
        // View.NO_ID is -1; an icon without an id gets a generated one so it can be told apart
        // from other views.
        if (getId() == -1) {
            setId(View.generateViewId());
        }
    }

    /**
     * Static setters like this return the value they store so callers can write and use it in one
     * expression.
     */
    public static boolean setAnimating(ItemIcon icon, boolean value) {
        icon.animating = value;
        return value;
    }

    /**
     * Main-thread half of setCompoundDrawablePadding: runs from a posted lambda and skips the call
     * when the padding is already the same.
     */
    private void applyDrawablePadding(int padding) {
        if (getCompoundDrawablePadding() != padding) {
            setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Main-thread half of setCompoundDrawables(Drawable); it goes through the four-argument
     * override so its logging and progress region update still run.
     */
    private void setIconDrawableOnly(Drawable iconDrawable) {
        setCompoundDrawables(null, iconDrawable, null, null);
    }

    /**
     * Only the title text size is refreshed; the compound padding is left alone.
     */
    public void refreshIconState() {
        updateTextSize();
    }

    /**
     * Last step of a removal: the icon leaves the parent captured when the removal started, then
     * the removal action runs.
     */
    private void removeSelfAnimated(ViewGroup parent, Runnable onRemovedAction) {
        // The parent is the one captured when the removal began, so the icon leaves the right
        // group even if getParent() has changed since.
        if (parent != null) {
            parent.removeView(this);
        }
        if (onRemovedAction != null) {
            onRemovedAction.run();
        }
    }

    /**
     * Not forced, so asking for the progress value already reached does nothing.
     */
    public void animateState(int state, int duration) {
        animToProgress(duration, state, false);
    }

    // The icon drawn with the highlight filter, as a picked item in the folder edit view is.
    public void showHighlight() {
        highlighted = true;
        if (iconDrawable != null) {
            // The shared static highlight filter is set on the drawable itself, so the tint stays
            // until hideHighlight clears it.
            iconDrawable.setColorFilter(highlightColorFilter);
        }
        invalidate();
    }

    public void hideHighlight() {
        highlighted = false;
        if (iconDrawable != null) {
            // clearColorFilter removes any filter on the drawable, not only the highlight.
            iconDrawable.clearColorFilter();
        }
        invalidate();
    }

    /**
     * Brings the title and its alpha back in line with the bound info, after the icon was moved
     * into a new parent or its container changed.
     */
    public void updateIconState(boolean animate, String caller) {
        Logger.d(TAG, "updateIconState animate:" + animate + ", caller:" + caller + ", title:" + getTitle());
        // Nothing to refresh until a presenter with info is bound.
        if (presenter == null || presenter.getInfo() == null) {
            return;
        }
        refreshTitle();
        updateTitleAlpha();
    }

    public void updateIconState() {
        updateIconState(false, "updateIconState");
    }

    /**
     * Place of the icon among the items it is shown with.
     */
    @Override
    public void setIndex(int index) {
        targetIndex = index;
    }

    public void showExploreTitle(boolean animate, String caller) {
        animateTitleAlpha(animate, caller);
    }

    public void hideExploreTitle(boolean animate, String caller) {
        hideTitleAlphaAnim(animate, caller);
    }

    public void hideTitleAlpha(boolean animate, String caller) {
        hideTitleAlphaAnim(animate, caller);
    }

    /**
     * Scaled mode: the caller shows the icon at reduced size, and the title is hidden because a
     * shrunk title is not readable.
     */
    public void enterScaledMode(boolean animate) {
        // Fades the title out, animated when animate is true.
        hideTitleAlphaAnim(animate, "enterScaledMode");
    }

    /**
     * Leaves scaled mode: the title shows again.
     */
    public void exitScaledMode(boolean animate) {
        animateTitleAlpha(animate, "exitScaledMode");
    }

    /**
     * The title shows on the pages in view and hides elsewhere, without animation.
     */
    public void setLabelVisible(boolean visible) {
        if (visible) {
            animateTitleAlpha(false, "setLabelVisible");
        } else {
            hideTitleAlphaAnim(false, "setLabelVisible");
        }
    }

    public void hideNotificationBadge(boolean animate, String reason) {
        // Without a badge drawer there is nothing to hide and the show flag is left as it is.
        if (notificationBadge != null) {
            notificationBadge.showOrHideBadge(false, animate);
            // Clearing the flag makes canShowBadge false even if the count is still above zero.
            setShowNotification(false, reason);
            invalidate();
        }
    }

    /**
     * Drops the activate flag and the room its title kept for it.
     */
    public void removeActivateFlag() {
        if (activateAnim != null) {
            activateAnim.showOrHideBadge(false, false);
            activateAnim = null;
        }
        String title = getText().toString();
        // Titles built by setEllipsizedText may start with padding spaces to leave room for the
        // flag; trim also drops trailing spaces, so "  Mail" becomes "Mail".
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    /**
     * A dragged icon leaves its pressed look behind.
     */
    public void prepareForDrag() {
        clearPressedState();
    }

    @Override
    public void hideTitle() {
        // Hides at once, with no fade.
        hideTitleAlphaAnim(false, "hideTitle");
    }

    @Override
    public void setTitleSelected(boolean selected) {
        // The flag is kept alongside TextView's own selected state.
        selectedState = selected;
        setSelected(selected);
    }

    @Override
    public void setDragging(boolean dragging) {
        // Dragging state lives on the presenter; without one the call does nothing.
        if (presenter != null) {
            presenter.setDragging(dragging);
        }
    }

    @Override
    public boolean isLocked() {
        // Without a presenter the icon is never locked.
        return presenter != null && presenter.isLocked();
    }

    public static boolean isMenuHandState() {
        Launcher launcher = Launcher.getInstance();
        // No launcher instance counts as not in menu-hand state.
        return launcher != null && launcher.isMenuHandState();
    }

    // The title-hiding flag: set when the title starts to fade out, cleared when the fade ends.
    public static boolean isDeleteMode(ItemIcon icon) {
        // Read from inside the fade listeners, which use these static accessors to reach the
        // field.
        return icon.titleHiding;
    }

    public static boolean setDeleteMode(ItemIcon icon, boolean value) {
        icon.titleHiding = value;
        return value;
    }

    public boolean isDynamicIcon() {
        // Dynamic-icon tests compare the bound component with DynamicIconBase's components; with
        // no presenter or info each test is false.
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.isDynamicIcon(info.getComponent2()));
    }

    public boolean isDynamicClockIcon() {
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.CLOCK_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isDynamicCalendarIcon() {
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.CALENDAR_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isDynamicWeekIcon() {
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicWeekIcon.WEEK_COMPONENT.equals(info.getComponent2()));
    }

    /**
     * The same test drawDynamicIcon makes before it redraws: the global drawer process asks its
     * own drawer, the launcher asks the screens around the current one.
     */
    public boolean canRefreshDynamic() {
        return LauncherApplication.isQuadeTixProcess() ? needsQuadeTixClockRefresh() : isNeedRefreshDynamicClock();
    }

    /**
     * Shows one badge by type, as setSize numbers them: 0 the unpicked hand badge, 1 the activate
     * badge, 2 the notification badge. A badge that was never built stays hidden.
     */
    public void showBadge(int type) {
        if (type == 0) {
            if (hoverTranslator != null) {
                hoverTranslator.showOrHideBadge(true, false);
            }
        } else if (type == 1) {
            if (activateBadge != null) {
                activateBadge.showOrHideBadge(true, false);
            }
        } else if (type == 2) {
            if (notificationBadge != null) {
                notificationBadge.showOrHideBadge(true, false);
                setShowNotification(true, "showBadge");
            }
        }
    }

    /**
     * Ends the press that ACTION_DOWN started: on release or cancel the icon goes back to its up
     * state, as a move beyond the slop does.
     */
    public void onTouchDownTimeout(int action) {
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setIsUpState(true);
            setIconPressed(false);
        }
    }

    /**
     * Draws what lies over the icon. A plain icon has nothing over its compound drawable; folder
     * icons draw their preview here.
     */
    public void drawForeground(Canvas canvas) {
    }

    /**
     * Title of an activatable app that is out of time: the ellipsized label, with the room the
     * activate flag takes.
     */
    public void applyActivateTitle() {
        CharSequence label = OutOfTimeAppManager.getInstance().getEllipsizedLabel(getTitle());
        setEllipsizedText(label, true);
    }

    /**
     * Padding first, then requestLayout, so the next measure already uses the new padding.
     */
    public void updateTitleLayout() {
        updateCompoundDrawablePadding2();
        requestLayout();
        invalidate();
    }

    /**
     * updateCompoundDrawablePadding for 1080x2520 screens, whose title padding is scaled by the
     * screen's fixed scale before the margins are taken off.
     */
    public final int updateCompoundDrawablePaddingScaled() {
        // A non-negative order index marks the icon as sorted, which changes the title margin
        // chosen.
        boolean isSortedIcon = getInfo() != null && getInfo().getOrderIndex() >= 0L;
        // Example: padding 20 px with a fixed scale of 0.9 gives 18; the cast truncates any
        // fraction.
        int titlePadding = (int) (IconTitleManager.getInstance().getIconTitlePadding()
                * ScreenScaler.getInstance().getFixedScale(true));
        setCompoundDrawablePadding(titlePadding
                - LauncherConfig.getInstance().getTitleMarginWithFlag(isSortedIcon, true)
                - getTitleMargin(LayoutMetrics.currentLayoutType()));
        return titlePadding;
    }

    /**
     * Counterpart of the alpha 0 branch of setItemIconDrawableAlpha: the badge hidden there comes
     * back without animation.
     */
    public void onIconBecameVisible() {
        if (animationHelper != null) {
            animationHelper.showOrHideBadge(true, false);
        }
    }

    public static PathInterpolator getPhasedInterpolator() {
        // Shared static interpolator, not a copy.
        return phaseInterpolator;
    }

    public static void removeFromParent(ItemIcon icon, ViewGroup group, Runnable runnable) {
        // Static bridge so anonymous listeners can run the private removal step.
        icon.removeSelfAnimated(group, runnable);
    }

    public static boolean getMiniMode(ItemIcon icon) {
        // Same field as exploreTitleShow.
        return icon.exploreTitleShow;
    }

    public static boolean setMiniMode(ItemIcon icon, boolean show) {
        icon.exploreTitleShow = show;
        return show;
    }

    public static boolean getExploreStopAutoFolderState() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Launcher.LauncherState currentState = launcher.getState();
        // Only MENU_HAND gives true; every other state, and a missing launcher, gives false.
        switch (currentState) {
            case MENU_HAND:
                return true;
            default:
                return false;
        }
    }

    // Title offset depending on device series, layout type, icon style and title scale index
    private int getMiniChange() {
        // Icon radius setting, used as a style selector in the type 4 branches below.
        int state = ThemeUtils.getIconRadiusforBadge();
        int type = LayoutMetrics.currentLayoutType();
        int limit = IconTitleManager.getInstance().getScaleIndex();
        // Non-Y series: sorted icons and layout type 5 share one table: scale index 0 gives -4, 4
        // gives -9, 6 falls through to -11, others -8.
        if (!LauncherUtilities.isSeriesY()) {
            if (getInfo() != null && getInfo().getOrderIndex() >= 0L || type == 5) {
                if (limit != 6) {
                    if (limit == 0) {
                        return -4;
                    }
                    if (limit == 4) {
                        return -9;
                    }
                    return -8;
                }
            } else {
                // Layout type 4 without the theme or customized layout gives a fixed 10; with
                // them, radius states 0 and 1 share one table and other states use a smaller one.
                if (type == 4) {
                    if (!ThemeUtils.isOriginOsTheme() && !LauncherEnvironmentManager.getInstance().isCustomizedLayout()) {
                        return 10;
                    }
                    // States 0 and 1: scale index 0 or 1 gives -2, 6 gives -6, any other index -5.
                    if (state == 0) {
                        if (limit != 0 && limit != 1) {
                            if (limit == 6) {
                                return -6;
                            }
                            return -5;
                        }
                        return -2;
                    }
                    if (state == 1) {
                        if (limit != 0 && limit != 1) {
                            if (limit == 6) {
                                return -6;
                            }
                            return -5;
                        }
                        return -2;
                    }
                    // Other radius states: 0 or 1 gives 1, 6 gives -3, others -2.
                    if (limit != 0 && limit != 1) {
                        if (limit == 6) {
                            return -3;
                        }
                        return -2;
                    }
                    return 1;
                }
                // Other layout types: 0 gives -4, 6 falls to -11 below, others -8.
                if (limit != 6) {
                    if (limit == 0) {
                        return -4;
                    }
                    return -8;
                }
            }
            return -11;
        }
        // Y series: anything but an unsorted type 4 icon with info takes this table: 0 or 2 gives
        // -5, 6 gives -8, others -6.
        if (getInfo() == null || getInfo().getOrderIndex() >= 0L || type != 4) {
            if (limit != 0 && limit != 2) {
                if (limit == 6) {
                    return -8;
                }
                return -6;
            }
            return -5;
        }
        // Unsorted type 4 on the Y series: radius state 2 gives 1 for index 0, -2 for 3 or 6 and
        // -1 otherwise; other states give -1 for index 0, -4 for 3 or 6 and -3 otherwise; without
        // the theme or customized layout the result is 10.
        if (ThemeUtils.isOriginOsTheme() || LauncherEnvironmentManager.getInstance().isCustomizedLayout()) {
            if (state == 2) {
                if (limit == 0) {
                    return 1;
                }
                if (limit == 3 || limit == 6) {
                    return -2;
                }
            } else if (limit != 0) {
                if (limit != 3 && limit != 6) {
                    return -3;
                }
                return -4;
            }
            return -1;
        }
        return 10;
    }

    public static boolean setBouncing(ItemIcon icon, boolean value) {
        // Written by the title colour animation listener at start and end.
        icon.bounceSettled = value;
        return value;
    }

    public static int getTextColor(ItemIcon icon) {
        // sourceIndex holds the target title colour.
        return icon.sourceIndex;
    }

    public static int getTitleAlpha(ItemIcon icon) {
        return icon.titleAlpha;
    }

    public static int setTitleAlpha(ItemIcon icon, int alpha) {
        icon.titleAlpha = alpha;
        return alpha;
    }

    public static int getMaxAlpha(ItemIcon icon) {
        // Fade animators read the alpha ceiling through this accessor.
        return icon.mTextAlpha;
    }

    private void setPickedBadge(boolean isAllApp) {
        // activateBadge must exist. The isAllApp argument is "not inside a FolderPagedView" at the
        // call sites, and IconDrawables also looks at whether the presenter is an
        // AllAppIconPresenter.
        activateBadge.setBadgeDrawables(IconDrawables.getIconWithFlag(isAllApp, getPresenter() instanceof AllAppIconPresenter), null);
    }

    private static void setProgressRegion(Bitmap bitmap) {
        // Measures the opaque outline of the bitmap and keeps half its width as the clip radius at
        // 100 percent, e.g. a 120 px outline gives 60 px.
        if (bitmap != null) {
            Rect rect = new Rect();
            IconProcessUtil.computeOutlineRect(bitmap, rect);
            defaultStyleId = rect.width() / 2;
            defaultIndex = 0;
            Logger.debug("Launcher.ItemIcon",
                    "setProgressRegion rect:" + rect + ",bm:" + bitmap.getWidth() + "," + bitmap.getHeight()
                    + ",mProgressFinishRadius:" + defaultStyleId);
        }
    }

    private void setUnPickBadge(boolean isAllApp) {
        // hoverTranslator must exist; drawables are chosen as in setPickedBadge.
        hoverTranslator.setBadgeDrawables(IconDrawables.getAltIconWithFlag(isAllApp, getPresenter() instanceof AllAppIconPresenter), null);
    }

    public static IconScaleAnim getTitleDrawer(ItemIcon icon) {
        // The title drawer and iconScaleAnim are one object.
        return icon.morphDrawer;
    }

    public static boolean setDropping(ItemIcon icon, boolean value) {
        icon.dropping = value;
        return value;
    }

    public static int getDefaultTextColor(ItemIcon icon) {
        // Returns badgeCount, which updateCellIcon fills with the icon radius setting.
        return icon.badgeCount;
    }

    public static IconScaleAnimator getBadgeDrawer(ItemIcon icon) {
        return icon.badgeDrawer;
    }

    public static int setDropIndex(ItemIcon icon, int index) {
        icon.dropIndex = index;
        return index;
    }

    public void restartProgressAnimation() {
        // Re-enables progress animation and replays the last target: more than 100 (such as the
        // install value 150) runs for 10 s, anything else for 1 s.
        this.animateProgressEnabled = true;
        int progress = this.iconState;
        animToProgress(progress > 100 ? 10000L : 1000L, progress, false);
    }

    /**
     * Hook for subclasses; nothing is done here.
     */
    public void updateIconDrawable(Drawable drawable, int value) {}

    public boolean canAcceptDrop(ItemInfo2 info, ItemAttribute attr) {
        // Base icons accept no drop; onChangeToVisible calls this with the item's own info and
        // attribute.
        return false;
    }

    public void onStateChange(int state) {
        // State changes animate the progress over 400 ms.
        animateState(state, 400);
    }

    public void bindInfo(ItemInfo2 info) {
        // A null info is only logged.
        if (info == null) {
            Logger.debug("Launcher.ItemIcon", "info is null");
            return;
        }
        // A bitmap on the info wins; otherwise a morph presenter builds the drawable for the
        // icon's cell span; if neither applies the current drawable stays.
        if (info.getBitmap2() != null) {
            setIconDrawable(new CopyableBitmapDrawable(getResources(), info.getBitmap2()), null);
        } else if (getPresenter() instanceof MorphIconPresenter) {
            MorphIconPresenter presenter = (MorphIconPresenter) getPresenter();
            if (info.getItemIcon() != null) {
                Drawable morphDrawable = presenter.getMorphDrawable(info.getItemIcon().getCellAndSpan());
                if (morphDrawable != null) {
                    setIconDrawable(morphDrawable, null);
                }
            }
        }
        // The title is set on every bind, which also reapplies the title colour and shadow through
        // setTitle.
        setTitle(info.getTitle().toString());
        if (titleEnabled && needsTitleRefresh) {
            needsTitleRefresh = false;
        }
    }

    @Override
    public void clearSelection() {
        // Without a hand badge one is built; initBadgeIcon chooses its drawables itself, so
        // nothing more is needed.
        if (hoverTranslator == null) {
            initBadgeIcon();
            return;
        }
        //判断是否在文件夹中
        FolderPagedView folderView = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
        boolean notInFolder = folderView == null;
        // Both badges are rebuilt for where the icon now lives, since folder and non-folder icons
        // use different drawables.
        setUnPickBadge(notInFolder);
        if (activateBadge != null) {
            setPickedBadge(notInFolder);
        }
    }

    public void invalidateDirectly() {
        // Calls View's invalidate directly and skips this class's folder-preview filter.
        super.invalidate();
    }

    public void onItemDropped(ItemInfo2 info, ItemAttribute attr, Drawable drawable) {}

    public final void refreshTitleState() {
        // Only in explore-title mode: the title drawer gets the current icon image and a pending
        // draw, which onDraw then renders through drawIfPending.
        if (this.exploreTitleShow) {
            this.morphDrawer.setDrawPending(true);
            this.morphDrawer.setDrawable(this.iconDrawable);
        }
    }

    public boolean isInteractive() {
        // The presenter must be set before this is queried, or the call throws
        // NullPointerException. A locked item takes no interaction.
        return !presenter.isLocked();
    }

    public IconMaskData getIconCacheEntry(GridSpec spec) {
        // Mask data keyed by grid spec; the map returns null for unknown keys, and callers treat
        // null as zero padding offset.
        String key = LauncherConfig.getInstance().getMaskKey(spec, false);
        return (IconMaskData) IconMaskManager.getInstance().getOuterMaskMap().get(key);
    }

    public boolean isTitleRefreshNeeded() {
        return needsTitleRefresh;
    }

    public void refreshTitle() {
        // An empty or missing title keeps the current text, but the layout refresh still runs.
        if (getPresenter() != null && getPresenter().getInfo() != null
                && !TextUtils.isEmpty(getPresenter().getInfo().getTitle())) {
            setTitle(getPresenter().getInfo().getTitle().toString());
        }
        updateTitleLayout();
    }

    // Copies the notification badge state into the morph badge and starts it
    public final void showMorphBadge(int mode) {
        if (notificationBadge == null) {
            return;
        }
        if (badgeView == null) {
            // Built once with the forAnim flag set; later calls reuse it.
            badgeView = new MorphBadgeDrawer(this, true);
        }
        // The copy takes its count and drawable from the main notification badge every time.
        badgeView.setNotificationNum(notificationBadge.getNotificationNum());
        badgeView.setBadgeListener(notificationBadge.mBadgeDrawable);
        badgeView.computeOffsets(mode);
        badgeView.showOrHideBadge(true, false);
    }
    /**
     * Set by applyTitleColorAndShadow when no update is pending.
     */
    public boolean titleColorApplied;
    /**
     * When false, setIconWithSize and setIconBitmapAnimated drop the new bitmap and only mark
     * default-settings items as newly added.
     */
    public boolean visible = true;

    /**
     * 1 on a white wallpaper (see refreshTitleBackground); a non-zero value selects the dark-title
     * branch of applyTitleColorAndShadow.
     */
    public int titleBgStyle = 0;
    /**
     * Composite badge drawn in onDraw; setItemIconDrawableAlpha hides it when the icon fades to 0
     * and onIconBecameVisible shows it again.
     */
    public BadgeIcon animationHelper = null;
    /**
     * Activate flag drawn by onDraw; offsets of -1 make onDraw place it at getTextPoint.
     */
    public BadgeIcon activateAnim = null;
    public int allAppIconMaskPadding;
    /**
     * Set by setNeedTitleAlphaAnim while the title fade-in runs; with animation disabled
     * setTextColor then passes the colour through unchanged.
     */
    public boolean isLongPressed;
    /**
     * Folder-preview icons redraw while this is set; applyTitleColorAndShadow sets it.
     */
    public boolean dirty = false;
    /**
     * Set by onVisibleCenterStateChanged and passed to the title colour animation as its pending
     * flag.
     */
    public boolean hasPendingUpdate;
    /**
     * Time of the previous dynamic clock draw; drawDynamicIcon measures how late each draw runs
     * from it.
     */
    public long animStartTime;
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1.0f);
    public PathInterpolator accelerateInterpolator = new PathInterpolator(0.25f, 0.1f, 0.2f, 1.0f);
    public static ColorFilter dimColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter highlightColorFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);

    public int[] screenLocation;
    public int[] tempLocation;
    public ValueAnimator.AnimatorUpdateListener alphaUpdateListener;

    public AnimatorCallbackAdapter colorAnimatorListener;

    public Runnable pendingAction;

    // Dimension offset chosen by layout mode and the current title scale index.
    public final int getTitleMargin(int gapMode) {
        // The current title scale index selects the offset within the table for the layout mode.
        int index = IconTitleManager.getInstance().getScaleIndex();
        // Mode 6 and mode 4 have their own tables; every other mode uses the last one. Index
        // values not named in a table fall to its final else.
        if (gapMode == 6) {
            if (index == 0) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 2 || index == 3) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            } else if (index == 5) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165512);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165513);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            }
        } else if (gapMode == 4) {
            if (index == 0 || index == 1) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            }

        } else {
            if (index == 0) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 2 || index == 3) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165513);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            }
        }
    }

    public final void initBadgeView(int duration) {
        // Nothing to copy without a notification badge.
        if (notificationBadge == null) {
            return;
        }

        if (badgeView == null) {
            badgeView = new MorphBadgeDrawer(this, true);
        }
        badgeView.setNotificationNum(notificationBadge.getNotificationNum());
        badgeView.setBadgeListener(notificationBadge.mBadgeDrawable);
        // Unlike showMorphBadge this sets the animation duration and passes true as the second
        // flag.
        badgeView.setAnimDuration(duration);
        badgeView.showOrHideBadge(true, true);
    }

    public void setIconBitmap(Bitmap iconBitmap, ItemInfo2 info) {
        // The info is not used; the bitmap goes through setIconBitmapAnimated with gap mode off.
        setIconBitmapAnimated(iconBitmap, false);
    }

    /** The bitmap form of setIcon: shows iconBitmap as the icon, as setIconBitmap does. */
    public void setIcon(Bitmap iconBitmap, ItemInfo2 info) {
        setIconBitmap(iconBitmap, info);
    }

    public void applyTitleState(int sizeMode) {
        // sizeMode is used as the animation duration of the hide.
        BadgeIcon anim = activateAnim;
        if (anim != null) {
            anim.setAnimDuration(sizeMode);
            activateAnim.showOrHideBadge(false, true);
        }
        // Drops the leading spaces the activate title left for the flag.
        String title = getText().toString();
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    @Override
    public void onRemoved() {
        // Same cleanup as removeActivateFlag: the flag is hidden, dropped, and the title loses its
        // padding spaces.
        BadgeIcon anim = activateAnim;
        if (anim != null) {
            anim.showOrHideBadge(false, false);
            activateAnim = null;
        }
        String tag = getText().toString();
        if (tag.startsWith(" ")) {
            setText(tag.trim());
        }
    }

    public final void onChangeToVisible() {
        final ItemInfo2 info = this.getInfo();
        final Activity activity = Launcher.getInstance();
        // Only default-settings items still marked new are handled; setIconWithSize marks them new
        // when it skips an invisible icon.
        if (activity != null && info != null && info.isDefaultSettings() && info.isNew()) {
            Logger.d("Launcher.ItemIcon", "onChangeToVisible and update dialer or mms icon");
            // Runs on the UI thread; canAcceptDrop is a hook that gives false in this base class.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    info.setNewlyAdded(false);
                    canAcceptDrop(info, info.getAttribute());
                }
            });
        }

    }

    public void hideCompositeFolderAnim(boolean icon) {
        Logger.d("Launcher.ItemIcon", "showCompositeFolderAnim: itemIcon:hide " + icon + ":this:" + this);
        // Without a composite badge there is nothing to hide.
        if (null == animationHelper) {
            return;
        }
        // The badge drawer is prepared from the current icon first; with icon false it also
        // redraws at once.
        applyBadgeAppearance(false, icon);

        // Both branches hide the badge; only the second flag follows the argument.
        if (icon) {
            animationHelper.applyShowOrHide(false, true, true);
        } else {
            animationHelper.applyShowOrHide(false, false, true);
        }
    }

    public void onIconClicked() {
        // The screen position is read on the calling thread before the launch is handed to the UI
        // boost executor.
        final int[] pos = new int[2];
        getLocationOnScreen(pos);
        Executors.UI_BOOST_EXECUTOR.execute(() -> {
            VivoLauncherHelper.INSTANCE.get(getContext()).setOpenAppWaitingRecentsAnim(true);
            ((IconPresenter) presenter).launchApp(pos);
        });
    }

    /**
     * Opens the item as a click on the icon does.
     */
    public void performOpen() {
        onClick(this);
    }

    public void setEnabledTagged(boolean tag, String isCleanable) {
        // The tag string is not used; setEnabled2 hides the notification badge.
        setEnabled2(tag);
    }

    public void setIconDrawable(Drawable icon, ItemInfo2 info) {
        setIconDrawable(icon, false, info);
    }

    public void setIcon(Drawable icon, ItemInfo2 info) {
        setIconDrawable(icon, false, info);
    }

    public void setIcon(Drawable icon) {
        setIcon(icon, getInfo());
    }

    public void updateBadgeVisibility(int duration) {
        // In the main process's menu state the morph badge is hidden and nothing is shown.
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null
                && (Launcher.getInstance().isMenuState2())) {
            if (badgeView != null) {
                badgeView.applyShowOrHide(false, false, false);
            }
            return;
        }
        // Item type 31 is passed to the badge switch as the clone flag.
        boolean isAllAppIcon = presenter != null && (getItemType() == 31);
        ComponentName componentName = getComponentName();
        // The badge shows when the count is above zero, badges are on globally, and either there
        // is no component or its package may show badges.
        if (notificationBadge.getNotificationNum() > 0 && NotificationBadgeSwitchManager.isAllBadgeShown()) {
            if (componentName != null) {
                boolean isShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(componentName.getPackageName(), isAllAppIcon);
                if (isShowBadge) {
                    // setEnabled2(false) hides the plain badge before the morph copy shows, so
                    // only one is drawn.
                    setEnabled2(false);
                    initBadgeView(duration);
                } else if (badgeView != null) {
                    badgeView.applyShowOrHide(false, false, false);
                }
            } else {
                setEnabled2(false);
                initBadgeView(duration);
            }
        } else if (badgeView != null) {
            badgeView.applyShowOrHide(false, false, false);
        }
    }

    public void setIconDrawable(Drawable drawable, int theme, int blur, int animate, boolean updateTheme) {
        Bitmap iconBitmap;
        // BitmapDrawables give their bitmap directly; other drawables are rasterized.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable icon = (BitmapDrawable) drawable;
            iconBitmap = icon.getBitmap();
            // With round icons on, every icon but ComponentIcon is resized; in the reserved
            // environment only folder and shortcut icons in negative containers other than -100
            // and -101 are, and only when the icon animation is off and the item is not an
            // AppShortcutInfo.
            if (LauncherEnvironmentManager.getInstance().isRoundIconEnabled() && !(this instanceof ComponentIcon)) {
                if (LauncherEnvironmentManager.getInstance().isReserved()) {
                    if (this instanceof FolderIcon || this instanceof ShortcutIcon) {
                        if (!IconManager.getInstance().getIconAnim() && getItemContainer() < 0 && getItemContainer() != -100 && getPresenter() != null && !(getPresenter().getInfo() instanceof AppShortcutInfo) && getItemContainer() != -101) {
                            iconBitmap = LauncherUtilities.changeAppIconSize(iconBitmap);
                        }
                    }
                } else {
                    iconBitmap = LauncherUtilities.changeAppIconSize(iconBitmap);
                }
            }
        } else {
            iconBitmap = BitmapUtils.drawableToBitmap(drawable);
        }

        // A failed conversion leaves the current icon in place.
        if (iconBitmap == null) {
            Logger.w("Launcher.ItemIcon", getText() + " setIcon failed!");
            return;
        }

        setIconWithSize(iconBitmap, theme, blur, animate, updateTheme);
    }

    /**
     * Turns a raw bitmap into the drawable for this icon class, container and device, then hands
     * it to updateIcon. Container -101 is the dock (see startCloneAnimator), -107 the hidden
     * container, and -100 or a non-negative id the workspace, as isOnWorkspace counts them.
     */
    public void setIconWithSize(Bitmap iconBitmap, int theme, int blur, int animate, boolean updateTheme) {
        int layoutIndex;
        long container;
        // Invisible icons skip all work; default-settings items are marked newly added so
        // onChangeToVisible can redo it later.
        if (!visible) {
            Logger.w("Launcher.ItemIcon", "setIcon icon drawable is invisible " + getTitle());
            if (getInfo() != null && getInfo().isDefaultSettings()) {
                getInfo().setNewlyAdded(true);
            }
            return;
        }
        layoutIndex = LauncherEnvironmentManager.getInstance().getLayoutIndex();
        container = getItemContainer();
        // measureIconSize also sets the compound padding, so this call changes the layout as well
        // as returning the default drawable height.
        int defaultPadding = getDefaultIconSize();

        if (this instanceof AllWidgetIcon) {
            setCompoundDrawablePadding(badgeSize);
        }

        // All-app icons keep the bitmap as it is; only the padding changes, e.g. a dock margin of
        // 40 with a default height of 30 gives 10.
        if (this instanceof AllAppIcon) {
            setCompoundDrawablePadding(dockMargin - defaultPadding);
        } else if (iconBitmap != null) {
            boolean isTablet = ScreenScaler.getInstance().isTablet();
            boolean isMorphItemIcon = this instanceof MorphItemIcon;
            // Morph icons pass their cell kind to the styling calls; other icons pass 3.
            int iconType = isMorphItemIcon ? getCellAndSpan().getKind() : 3;
            if (isTablet) {
                float tabletScale = ScreenScaler.getInstance().getFixedScale(true);
                int bitmapWidth = iconBitmap.getWidth();
                int bitmapHeight = iconBitmap.getHeight();
                // Tablets redraw explore icons first when DeformIconStyleManager says so.
                if (presenter != null && DeformIconStyleManager.getInstance().needRedrawExploreIcon(presenter.getInfo())) {
                    iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap,
                            this, container >= 0 ?
                                    LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), theme);
                }
                int maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                Logger.d("Launcher.ItemIcon", "getItemContainer: " + container + " ,getItemType: " + getItemType() + " , " + (bitmapWidth < maxBitmapWidth) + " , getTitle: " + getTitle());
                // Item type 40 on the workspace is brought to the icon pixel size. The scale is
                // worked out first, e.g. a target of 144 over a 96 px bitmap gives 1.5.
                if ((container == -100 || container >= 0) && getItemType() == 40) {
                    float scale = (float) (maxBitmapWidth * 1.0 / bitmapWidth);
                    maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                    // For positive ints a % b == a exactly when b > a, so this resizes only when
                    // both bitmap sides exceed the target and the tablet scale is below 1, e.g.
                    // 200x200 becomes 144x144; smaller bitmaps are scaled up instead.
                    if (tabletScale - 1.0F < 0.0F && maxBitmapWidth % bitmapWidth == maxBitmapWidth && maxBitmapWidth % bitmapHeight == maxBitmapWidth) {
                        iconBitmap = BitmapUtils.resizeBitmap(iconBitmap,
                                LauncherEnvironmentManager.getInstance().getIconPixelSize(),
                                LauncherEnvironmentManager.getInstance().getIconPixelSize());
                    } else if (bitmapWidth < maxBitmapWidth && bitmapHeight < maxBitmapWidth) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, scale);
                    }
                } else if (container == -101) {
                    if (getItemType() == 40) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, tabletScale);
                    }
                } else {
                    iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                }
            } else if (container == -101 && !(this instanceof FolderIcon)) {
                int iconStyle;
                if (getInfo() instanceof DefaultHotseatInfo) {
                    animate = 1;
                    iconStyle = 1;
                } else {
                    iconStyle = ThemeUtils.remapIconStyleForEnv(blur);
                }
                // With theme icons on and a component present, the dock bitmap is used as given.
                if (!ThemeUtils.shouldUseThemeIcons() || getComponentName() == null) {
                    iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(iconBitmap,
                            iconType, 2, false, false, 5,
                            animate, iconStyle, null, null, false, false, 0,
                            getPresenter() != null ? getPresenter().getInfo() : null);
                }
            } else if ((!isMorphItemIcon || (this instanceof FolderIcon)) && !(this instanceof ComponentIcon)) {
                if (!(this instanceof FolderIcon)) {
                    // Shortcuts with a component are restyled with their package and class names;
                    // other items only follow the layout scale.
                    if (getInfo() instanceof ShortcutItemInfo && getComponentName() != null) {
                        boolean isComponentIcon = this instanceof ComponentIcon;
                        boolean isUseThemeIcon = isComponentIcon && ThemeUtils.shouldUseThemeIcons();
                        iconBitmap = DeformIconStyleManager.getInstance().createScaledIcon(iconBitmap, iconType,
                                theme, false, true, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                animate, blur, getComponentName().getPackageName(),
                                getComponentName().getClassName(), isUseThemeIcon, false, 0, getInfo(), updateTheme);
                    } else {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                    }
                    // Hidden-container icons are shrunk for the overflow view, which also resets
                    // the padding.
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                } else if (container == -101) {
                    iconBitmap = FolderIconUtilities.createScaleBitmapCanvas(iconBitmap);
                } else {
                    FolderIcon folderIcon = (FolderIcon) this;
                    CellLayout2 folderCellAndSpan = folderIcon.getCellAndSpan();
                    iconBitmap = FolderIconUtilities.createScaleBitmapDefault(iconBitmap, folderCellAndSpan.getKind(),
                            theme, blur, animate, container, updateTheme);
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                }
            } else {
                // Morph icons and component icons are redrawn by the deform style manager at the
                // size for their layout.
                iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmapWithSize(
                        iconBitmap, this, container >= 0 ?
                                LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), theme, blur, animate);
                if (isInHiddenContainer()) {
                    iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                }
            }
        } else {
            Logger.e("Launcher.ItemIcon", "setIcon icon is null, title : " + getTitle());
        }
        // The result is wrapped and handed to updateIcon, which sets its bounds and installs it.
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(getResources(), iconBitmap);
        updateIcon(iconDrawable, false, null);
    }

    /**
     * Same pipeline as setIconWithSize, but the theme, style and size values are read from
     * ThemeUtils here, and gapMode is passed on to updateIcon.
     */
    public void setIconBitmapAnimated(Bitmap iconBitmap, boolean gapMode) {
        int layoutIndex;
        long container;
        if (!visible) {
            Logger.w("Launcher.ItemIcon", "setIcon icon drawable is invisible " + getTitle());
            if (getInfo() != null && getInfo().isDefaultSettings()) {
                getInfo().setNewlyAdded(true);
            }
            return;
        }
        layoutIndex = LauncherEnvironmentManager.getInstance().getLayoutIndex();
        container = getItemContainer();
        // Only the padding side effect of measureIconSize is wanted here; the returned height is
        // discarded.
        getDefaultIconSize();

        if (this instanceof AllWidgetIcon) {
            setCompoundDrawablePadding(badgeSize);
        }


        if (iconBitmap != null) {
            boolean isTablet = ScreenScaler.getInstance().isTablet();
            boolean isMorphItemIcon = this instanceof MorphItemIcon;
            int iconType = isMorphItemIcon ? getCellAndSpan().getKind() : 3;
            // The icon radius setting serves as the theme argument of the styling calls below.
            int defaultBlur = ThemeUtils.getIconRadiusSetting();
            if (isTablet) {
                float tabletScale = ScreenScaler.getInstance().getFixedScale(true);
                int bitmapWidth = iconBitmap.getWidth();
                int bitmapHeight = iconBitmap.getHeight();
                if (presenter != null && DeformIconStyleManager.getInstance().needRedrawExploreIcon(presenter.getInfo())) {
                    iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap,
                            this, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() :
                                    LayoutMetrics.currentLayoutType(),
                            defaultBlur);
                }
                int maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                Logger.d("Launcher.ItemIcon", "getItemContainer: " + container + " ,getItemType: " + getItemType() + " , " + (bitmapWidth < maxBitmapWidth) + " , getTitle: " + getTitle());
                if ((container == -100 || container >= 0) && getItemType() == 40) {
                    float scale = (float) (maxBitmapWidth * 1.0 / bitmapWidth);
                    maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                    if (tabletScale - 1.0F < 0.0F && maxBitmapWidth % bitmapWidth == maxBitmapWidth && maxBitmapWidth % bitmapHeight == maxBitmapWidth) {
                        iconBitmap = BitmapUtils.resizeBitmap(iconBitmap,
                                LauncherEnvironmentManager.getInstance().getIconPixelSize(),
                                LauncherEnvironmentManager.getInstance().getIconPixelSize());
                    } else if (bitmapWidth < maxBitmapWidth && bitmapHeight < maxBitmapWidth) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, scale);
                    }
                } else if (container == -101) {
                    if (getItemType() == 40) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, tabletScale);
                    }
                } else {
                    iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                }
            } else if (container == -101 && !(this instanceof FolderIcon)) {
                // Default hotseat items force both size and style to 1; other dock items remap the
                // current theme style for the environment.
                int scale = ThemeUtils.getIconSizeSetting();
                int themeStyle = ThemeUtils.getCurrentThemeStyle();
                if (getInfo() instanceof DefaultHotseatInfo) {
                    defaultBlur = 1;
                    scale = 1;
                } else {
                    defaultBlur = ThemeUtils.remapIconStyleForEnv(themeStyle);
                }
                // Besides the theme test, dock icons are also restyled when the info is missing or
                // is a folder or settings item.
                if (!ThemeUtils.shouldUseThemeIcons() || getComponentName() == null || getInfo() == null || getInfo().isFolderOrSettings()) {
                    iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(iconBitmap,
                            iconType, 2, false, false, 5,
                            scale, defaultBlur, null, null, false, false, 0,
                            getPresenter() != null ? getPresenter().getInfo() : null);
                }
            } else if ((!isMorphItemIcon || (this instanceof FolderIcon)) && !(this instanceof ComponentIcon)) {
                if (!(this instanceof FolderIcon)) {
                    if (getInfo() instanceof ShortcutItemInfo && getComponentName() != null) {
                        boolean isComponentIcon = this instanceof ComponentIcon;
                        boolean isUseThemeIcon = isComponentIcon && ThemeUtils.shouldUseThemeIcons();
                        iconBitmap = DeformIconStyleManager.getInstance().createScaledIcon(iconBitmap, iconType,
                                defaultBlur, false, true, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconSizeSetting(), ThemeUtils.getCurrentThemeStyle(), getComponentName().getPackageName(),
                                getComponentName().getClassName(), isUseThemeIcon, false, 0, getInfo(),
                                LauncherEnvironmentManager.getInstance().isAnimDisabled());
                    } else {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                    }
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                } else if (container == -101) {
                    iconBitmap = FolderIconUtilities.createScaleBitmapCanvas(iconBitmap);
                } else {
                    FolderIcon folderIcon = (FolderIcon) this;
                    CellLayout2 folderCellAndSpan = folderIcon.getCellAndSpan();
                    iconBitmap = FolderIconUtilities.createScaleBitmapDefault(iconBitmap, folderCellAndSpan.getKind(), ThemeUtils.getIconRadiusSetting(),
                            ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(), container, LauncherEnvironmentManager.getInstance().isAnimDisabled());
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                }
            } else {
                iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap, this,
                        container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), defaultBlur);
                if (isInHiddenContainer()) {
                    iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                }
            }
        } else {
            Logger.e("Launcher.ItemIcon", "setIcon icon is null, title : " + getTitle());
        }
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(getResources(), iconBitmap);
        updateIcon(iconDrawable, gapMode, null);
    }

    public void refreshTitleBackground() {
        // A white wallpaper selects the dark-title background style before the colour is
        // recomputed.
        if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
            setTitleBgStyle(1);
        } else {
            setTitleBgStyle(0);
        }
        applyTitleColorAndShadow(-1);
    }

    // Picks the title text colour and shadow from the wallpaper analysis results.
    public void applyTitleColorAndShadow(int onLayoutChange) {
        // Marking dirty lets a folder-preview icon pass the invalidate filter with its new colour.
        dirty = true;
        if (!hasPendingUpdate) {
            titleColorApplied = true;
        }
        ImageProcessEngine.CalLauncherTitleOutParam param = LauncherWallpaperManager.getInstance().getTitleParam();
        ImageProcessEngine.CalMultiBlock2HistOutParam histParam = LauncherWallpaperManager.getInstance().getWorkspaceHistParam();
        boolean isLiveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaperMode();
        boolean isLargeDevice = LauncherEnvironmentManager.getInstance().isLargeScreen();
        // Large screens use looser wallpaper thresholds and bigger shadows.
        float titleThreshold1 = isLargeDevice ? 0.025f : 0.015f;
        float titleThreshold2 = isLargeDevice ? 0.025f : 0.015f;
        float titleThreshold3 = isLargeDevice ? 0.05f : 0.032f;
        float offsetRatio = isLargeDevice ? 0.4f : 0.25f;
        float offsetRatioLight = isLargeDevice ? 0.5f : 0.3f;
        float shadowSize = isLargeDevice ? 7.0f : 4.0f;
        float shadowSizeLight = isLargeDevice ? 2.5f : 1.3f;
        // Shadow radii are given in dp and multiplied by density, e.g. 1.3 at a density of 3 is a
        // 3.9 px radius.
        float density = getResources().getDisplayMetrics().density;
        Launcher launcher = Launcher.getInstance();
        // Sorted icons take one fixed colour with no shadow, whatever the wallpaper.
        if (getInfo() != null && getInfo().getOrderIndex() >= 0) {
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else if (!isLiveWallpaper && param.titleStyle == 0 && launcher != null && launcher.getState() != Launcher.LauncherState.LAYOUT_SWITCH) {
            if (!(histParam.hist1Percent > histParam.hist2Percent + titleThreshold2)
                    && (ThemeUtils.isKnownThemeVersion() || ThemeUtils.isTitleColorBlack())) {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100062);
            } else {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100061);
            }
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else if (!isLiveWallpaper && (param.titleStyle == 1 || param.titleStyle == 2)) {
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            if (histParam.hist2Percent > titleThreshold1 || histParam.hist1Percent > titleThreshold3) {
                setShadowLayer(shadowSizeLight * density,
                        0.0f, offsetRatioLight, LauncherApplication.getContext().getResources().getColor(2131100068));
            } else {
                setShadowLayer(shadowSize * density,
                        0.0f, offsetRatio, LauncherApplication.getContext().getResources().getColor(2131100064));
            }
        } else if (titleBgStyle != 0 && (Launcher.getInstance() == null || Launcher.getInstance().getState() != Launcher.LauncherState.LAYOUT_SWITCH)) {
            if (ThemeUtils.isKnownThemeVersion() || ThemeUtils.isTitleColorBlack()) {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100062);
            } else {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100061);
            }
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else {
            // Every other case uses the base colour with the light shadow.
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(shadowSizeLight * density,
                    0.0f, offsetRatioLight, LauncherApplication.getContext().getResources().getColor(2131100068));
        }
        // The title fade ceiling follows the colour's alpha; a fully transparent colour counts as
        // 255 so fades are not stuck at 0.
        mTextAlpha = Color.alpha(sourceIndex);
        mTextAlpha = (mTextAlpha == 0) ? 255 : mTextAlpha;
        // Alpha is refreshed unless an update is pending with animation disabled outside a layout
        // switch.
        if (!hasPendingUpdate || !LauncherEnvironmentManager.getInstance().isAnimDisabled()
                || (launcher != null && launcher.getState() == Launcher.LauncherState.LAYOUT_SWITCH)) {
            updateTitleAlpha();
        }
    }

    public void finishAllBadgeAnimations() {
        // Types 0, 1 and 2 match handleBadgeState and setSize, so each badge replays its own
        // state.
        finishBadgeAnimation(hoverTranslator, 0);
        finishBadgeAnimation(activateBadge, 1);
        finishBadgeAnimation(notificationBadge, 2);
    }
    private static final String TAG = "Launcher.ItemIcon";
    /**
     * Touch slop in pixels for both touch handlers: a move beyond it is a drag, not a long press.
     */
    private static final int DRAG_MAX_OFFSET = 60;
    /**
     * Duration of the title hide fade in hideTitleAlphaAnim.
     */
    private static final long DURATION_FADE_TO_GRID = 250L;
    public static int sCachedState = -1;
    public static ColorFilter sPressedColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter sDimColorFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    /**
     * animateIconAlphaIn reads its running value before it restarts, so a fade resumes where it
     * stood.
     */
    public ValueAnimator alphaAnimator;
    public int itemlayoutWidth;
    public float touchDownX;
    public float touchDownY;
    public int iconType = 0;
    public MorphStateHolder morphStateHolder = new MorphStateHolder();
    /**
     * Set by setIsInOriginFolder and returned by isTitleAnimating.
     */
    public boolean dimmed = false;
    public boolean highlighted = false;
    public boolean compactBadge = false;
    public IconPressAnim pressAnim = null;
    public BadgeIcon stateBadge = null;
    public BadgeIcon tempActivateBadge = null;
    public BadgeIcon extraBadge = null;
    /**
     * Last progress percent set through setProgress; the next progress animation starts from here.
     */
    public int badgeRadius2 = -1;
    public int lastIconState = -1;
    /**
     * True from the start of a progress animation until its end listener runs.
     */
    public boolean progressAnimating = false;
    public boolean showNotification = false;
    /**
     * Set while the title fades out; isDeleteMode and setDeleteMode read and write it.
     */
    public boolean titleHiding = false;
    public PathInterpolator scaleInterpolator = new PathInterpolator(0.25F, 0.1F, 0.2F, 1.0F);
    public PathInterpolator alphaInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    /**
     * setDynamicIconType posts an update only while this is false.
     */
    public boolean isRefreshing = false;
    public String dynamicUpdateToken;
    /**
     * Where the last ACTION_UP landed, kept for later use.
     */
    public Point touchPoint;
    public Paint backgroundPaint;
    public float titleScale;
    public boolean pendingDynamic;
    public Runnable pendingRunnable;
    public Runnable clickRunnable;
    public CheckLongPressHelper gridManager;
    public DelayedTask alarmHelper;

    public void cancelDynamicUpdate() {
        // No Handler means the view is not attached and has nothing posted.
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(dynamicUpdateToken);
        }
    }

    /**
     * Same bitmap extraction as the five-argument version, gated by the icon style setting and
     * excluding three more containers. Fake-folder morph icons go through setIconBitmapAnimated
     * with the flag set; all others go through setIconBitmap.
     */
    public void setIconDrawable(Drawable drawable, boolean isFakeFolder, ItemInfo2 info) {
        Bitmap localbitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable iconbitmapdrawable = (BitmapDrawable) drawable;
            localbitmap = iconbitmapdrawable.getBitmap();
            if (LauncherEnvironmentManager.getInstance().isIconStyleEnabled() && !(this instanceof ComponentIcon)) {
                if (LauncherEnvironmentManager.getInstance().isReserved()) {
                    if ((this instanceof FolderIcon || this instanceof ShortcutIcon)
                            && !IconManager.getInstance().getIconAnim()
                            && getItemContainer() < 0L
                            && getItemContainer() != -100L
                            && getPresenter() != null
                            && !(getPresenter().getInfo() instanceof AppShortcutInfo)
                            && getItemContainer() != -101L
                            && getItemContainer() != -107L
                            && getItemContainer() != -120L
                            && getItemContainer() != -121L) {
                        // The resize is wrapped in a named trace section so it can be found in a
                        // system trace.
                        TraceHelper.instance.beginTraceWithResult("setItemIcon_" + getTitle());
                        localbitmap = LauncherUtilities.changeAppIconSize(localbitmap);
                        TraceHelper.instance.endTraceInstance();
                    }
                } else {
                    localbitmap = LauncherUtilities.changeAppIconSize(localbitmap);
                }
            }
        } else {
            localbitmap = BitmapUtils.drawableToBitmap(drawable);
        }
        if (localbitmap == null) {
            Logger.warn(TAG, getText() + " setIcon failed!");
            return;
        }

        if (isFakeFolder && this instanceof MorphItemIcon) {
            setIconBitmapAnimated(localbitmap, isFakeFolder);
        } else {
            setIconBitmap(localbitmap, info);
        }
    }

    public void hideTempActivateFlag(boolean needAnim) {
        // The temporary flag may be missing; the title trim below still runs.
        if (tempActivateBadge != null) {
            Logger.d(TAG, "hideTempActivateFlag");
            tempActivateBadge.showOrHideBadge(false, needAnim);
        }
        String title = getText().toString();
        if (title.startsWith(" ")) {
            title = title.trim();
            setText(title);
        }

    }

    /**
     * Shows the activate flag without animation, as the flag of a drag start is shown.
     */
    public void showActivateFlag() {
        showActivateAnim(0);
    }

    /**
     * Hides the activate flag and drops the room its title kept for it.
     */
    public void hideActivateFlag() {
        if (mActiveFlag != null) {
            mActiveFlag.showOrHideBadge(false, false);
        }
        String title = getText().toString();
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    /**
     * Shows or hides the check mark (the unpicked hand badge) of the multi-pick mode.
     */
    public void setPickedMode(boolean pickedMode) {
        setCheckVisible(pickedMode);
    }

    /**
     * Marks the icon as picked: the picked badge is shown over the check mark.
     */
    public void setPickedMark(boolean mark) {
        // Kept on the view so the picked state outlasts the badge animation.
        picked = mark;
        if (activateBadge != null) {
            activateBadge.showOrHideBadge(mark, false);
        }
        invalidate();
    }

    /**
     * A picked icon is drawn with the highlight filter, as a picked item in the folder edit view
     * is.
     */
    public void updatePickedState(boolean picked) {
        setPickedMark(picked);
        if (picked) {
            showHighlight();
        } else {
            hideHighlight();
        }
    }

    public void setActivateBadgeForAnim() {
        // Flag for the animated badge draw path; resetBadgeState clears it.
        if (activateBadge != null) {
            activateBadge.setForAnim(true);
        }
    }

    public void hideTitleAlphaAnim(boolean needAnim, final String caller) {
        // The log line reads the presenter's info, so presenter and info must be set before this
        // is called.
        Logger.d(TAG, "hideTitleAlphaAnim animated:" + needAnim + ",title:" + getTitle() + ",caller:" + caller + ",screenId:" + getPresenter().getInfo().getScreenId());
        boolean needFade = true;
        titleHiding = true;
        if (needAnim) {
            // The fade starts from full alpha in explore-title mode and from half otherwise, e.g.
            // with mTextAlpha 255 and start 0.5 the first colour has alpha 127.
            float startAlpha = exploreTitleShow ? 1f : 0.5f;
            setTextColor(getTextColors().withAlpha((int) (mTextAlpha * startAlpha)));
            ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, 0f);
            final float finalStartAlpha = startAlpha;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator openOrCloseAnimation) {
                    float value = (Float) openOrCloseAnimation.getAnimatedValue();
                    if (needFade && isDeleteMode(ItemIcon.this)) {
                        setTitleAlpha(ItemIcon.this, (int) (getTitleAlpha(ItemIcon.this) * value));
                    }
                    setTextColor(getTextColors().withAlpha((int) (getMaxAlpha(ItemIcon.this) * value)));
                    // The title drawer's fraction runs from 0 up to the start alpha as the text
                    // fades.
                    getTitleDrawer(ItemIcon.this).setInputFraction(finalStartAlpha - value);
                }
            });
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    // At the end the title is fully transparent and the hiding and dropping flags
                    // are cleared.
                    if (needFade) {
                        setTitleAlpha(ItemIcon.this, 0);
                    }
                    setTextColor(getTextColors().withAlpha(0));
                    setDeleteMode(ItemIcon.this, false);
                    setDropping(ItemIcon.this, false);
                    getTitleDrawer(ItemIcon.this).requestStop();
                }

                @Override
                public void onAnimationCanceled(Animator animation) {
                    // A cancel keeps the drawer running instead of asking it to stop.
                    getTitleDrawer(ItemIcon.this).cancelStop();
                }
            });
            animator.setInterpolator(LauncherUtilities.defaultInterpolator);
            animator.setDuration(DURATION_FADE_TO_GRID);
            animator.start();
            if (exploreTitleShow) {
                applyIconScaleAnim(false, true);
            }
        } else {
            // The immediate path clears the title at once and also leaves explore-title mode,
            // which the animated path does not.
            if (exploreTitleShow) {
                titleAlpha = 0;
            }
            if (exploreTitleShow) {
                applyIconScaleAnim(false, false);
            }
            setTextColor(getTextColors().withAlpha(0));
            titleHiding = false;
            exploreTitleShow = false;
        }
        // Both paths remove the title shadow.
        setShadowLayer(0, 0, 0, getResources().getColor(R.color.shadow_black));
    }

    public void drawOverlay(Canvas canvas) {
    }

    /**
     * The icon shows a notification badge: its flag is on and there is a count to show.
     */
    public boolean canShowBadge() {
        return showNotification && notificationBadge != null && notificationBadge.getNotificationNum() > 0;
    }

    public void setShowNotification(boolean val, String caller) {
        Logger.d(TAG, "setShowNotification show: " + val + ", caller:" + caller);
        showNotification = val;
    }

    public final void animEndWhenRemoveSelf(ViewGroup parentView, Runnable animEnd) {
        Logger.d(TAG, "animEndWhenRemoveSelf animEnd:" + animEnd);
        if (parentView != null) {
            // Leaves the given parent before the workspace check and the callback run.
            parentView.removeView(ItemIcon.this);
        }
        Launcher launcher = Launcher.getInstance();
        // If the launcher is not ready and not in multi-window, the workspace presenter is marked
        // not loaded so it loads again.
        if (launcher != null && !launcher.isLauncherReady() && !launcher.isInMultiWindow()
                && launcher.getWorkspace() != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace.getPresenter() != null) {
                workspace.getPresenter().setLoaded(false);
            }
        }
        if (animEnd != null) {
            animEnd.run();
        }
    }

    public void hideUnPickedHandBadge() {
        Logger.d(TAG, "hideUnPickedHandBadge");
        if (hoverTranslator != null) {
            // A progress of -1 makes the badge's draw override fall back to the base draw.
            hoverTranslator.setProgress2(-1.0f);
        }
    }

    public void updateDynamicIcon() {
        // Nothing runs while animations are off or for a static icon.
        if (!LauncherEnvironmentManager.getInstance().getAnimationSettings().isEnabled() || !isDynamicIcon()) {
            return;
        }
        long delayTime = 0;
        postDynamicUpdate(delayTime);
    }

    public void updateTitleAlpha() {
        Launcher launcher = Launcher.getInstance();
        boolean needUpdateAlpha = LauncherEnvironmentManager.getInstance().isReserved();
        // In explore state, or in the reserved environment, an animated icon shows its title only
        // in explore-title mode; with animation disabled the usual alpha ceiling applies.
        if (launcher != null && launcher.isExploreState() || needUpdateAlpha) {
            if (getPresenter() == null || getPresenter().getInfo() == null) {
                return;
            }
            if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                if (exploreTitleShow) {
                    setTextColor(getTextColors());
                } else {
                    setTextColor(getTextColors().withAlpha(0));
                }
            } else {
                setTextColor(getTextColors().withAlpha(mTextAlpha));
            }
        } else {
            // Everywhere else the title uses the alpha ceiling from the colour rules.
            this.setTextColor(getTextColors().withAlpha(mTextAlpha));
        }
    }

    @Override
    public void setSize(int type, int drawShowSizeType) {
        // The duration is set first so the hide below uses it.
        setProgressByType(type, drawShowSizeType);
        // type 0: unpicked hand badge, 1: activate badge, 2: notification badge
        if (type == 0) {
            if (hoverTranslator != null) {
                // Each type hides its badge and marks it always-show; finishBadgeAnimation later
                // replays the state and clears the mark.
                setInvisible(true);
                hoverTranslator.setAlwaysShow(true);
            }
        } else if (type == 1) {
            if (activateBadge != null) {
                setVisible(true);
                activateBadge.setAlwaysShow(true);
            }
        } else if (type == 2) {
            if (notificationBadge != null) {
                setEnabled2(true);
                notificationBadge.setAlwaysShow(true);
            }
        }
    }

    @Override
    public boolean isFolderItem() {
        // presenter must be set.
        return presenter.isFolderItem();
    }

    public void setDynamicType(int type) {
        setDynamicIconType(type, false);
    }

    public void setDynamicIconType(int type, boolean isDragAnimation) {
        // Static icons ignore the type.
        if (!isDynamicIcon()) {
            return;
        }
        Logger.d(TAG, "currentDynamicIconChangedType " + animationState + "; type " + type + ", isRefreshing =" + isRefreshing + ",Parent:" + getItemContainer());
        // State 6 sticks until type 7 arrives.
        if (animationState == 6 && type != 7) {
            Logger.d(TAG, "need manual open before");
            return;
        }
        // The state is stored even when refresh is not allowed, so the next allowed draw sees it.
        animationState = type;
        if (!canRefreshDynamic()) {
            return;
        }
        if (!isRefreshing) {
            long delayMillis = 0;
            postDynamicUpdateDelay(delayMillis, isDragAnimation);
        }
    }

    public void setDynamicDrawables(Drawable iconDrawable, Drawable badgeDrawable) {
        // A new TwoFrameAnim each time; onDraw draws it until it reports it has ended.
        twoFrameAnim = new TwoFrameAnim();
        twoFrameAnim.attach(this, iconDrawable, badgeDrawable);
    }

    @Override
    public void setVisible(boolean visible) {
        if (activateBadge == null) {
            return;
        }
        // The first flag is always false; only the second follows the argument.
        activateBadge.showOrHideBadge(false, visible);
    }

    /**
     * Touch handling used in the global drawer process, where the alarm also stands in for the
     * long press.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                alarmHelper.reset();
                // The long-press alarm waits at least 850 ms, e.g. a 500 ms system timeout still
                // gives 850.
                alarmHelper.schedule(Math.max(850, ViewConfiguration.getLongPressTimeout()));
                if (handleTouch(event)) {
                    setIconPressed(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A finger held over 400 ms within 60 px of its down point counts as a long press;
                // a move beyond the slop does nothing here.
                if (touchDownTime != -1 && System.currentTimeMillis() - touchDownTime > 400) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int deltaX = (int) Math.abs(x - touchDownX);
                    final int deltaY = (int) Math.abs(y - touchDownY);
                    if (deltaX > DRAG_MAX_OFFSET || deltaY > DRAG_MAX_OFFSET) {
                        // Do nothing.
                    } else {
                        Logger.d(TAG, "onTouchEvent icon long click event.");
                        alarmHelper.reset();
                        // -1 tells ACTION_UP below that the long press already fired.
                        touchDownTime = -1;
                        if (presenter != null) {
                            presenter.dismiss();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                alarmHelper.reset();
                gridManager.cancelLongPress();
                setIconPressed(false);
                break;

            case MotionEvent.ACTION_UP:
                touchPoint.set((int) event.getX(), (int) event.getY());
                long upTime = System.currentTimeMillis();
                boolean isInClickArea = handleTouch(event);
                boolean allowClickEvent = isRemovable();
                Logger.d(TAG, "hookTouchEventForQuadeTix isInClickArea " + isInClickArea + ";allowClickEvent " + allowClickEvent);
                // A click needs no long press before it, a release within 10 ms short of the alarm
                // time (840 ms with the 850 floor), a hit the presenter accepts and a removable
                // item.
                if (touchDownTime != -1 && (upTime - touchDownTime <= Math.max(850, ViewConfiguration.getLongPressTimeout()) - 10) && isInClickArea && allowClickEvent) {
                    onIconClicked();
                }
                setIconPressed(false);
                alarmHelper.reset();
                gridManager.cancelLongPress();
                setIconPressed(false);
                break;

            default:
                break;
        }
        // Every event also reaches TextView, and the event is always consumed.
        super.onTouchEvent(event);
        return true;
    }

    public final void postDynamicUpdate(long delayMillis) {
        postDynamicUpdateDelay(delayMillis, false);
    }

    @SuppressLint("NewApi")
    public void animToProgress(long duration, int state, boolean force) {
        // The target is stored first so restartProgressAnimation can replay it even when this call
        // returns early.
        iconState = state;
        // Same target without force is skipped, and once lastIconState is 150 nothing animates
        // again.
        if (lastIconState == state && !force || lastIconState == 150) {
            return;
        }
        if (!animateProgressEnabled) {
            return;
        }
        if (progressAnimator != null) {
            // cancel() also fires onAnimationEnd, which writes the current value into dropIndex
            // and clears progressAnimating before the restart sets it again.
            progressAnimator.cancel();
            progressAnimator.setIntValues(badgeRadius2, state);
        } else {
            // The animation starts from the last percent, e.g. 40 to 70 over 200 ms.
            progressAnimator = ValueAnimator.ofInt(badgeRadius2, state);
            progressAnimator.addUpdateListener(progressUpdateListener);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animation instanceof ValueAnimator) {
                        // The final value goes to dropIndex, which updateDownloadProgress compares
                        // with the next progress.
                        Integer value = (Integer) ((ValueAnimator) animation).getAnimatedValue();
                        setDropIndex(ItemIcon.this, value);
                    }
                    Logger.d(TAG, "animToProgress end ");
                    ItemIcon.this.progressAnimating = false;
                }
            });
        }
        progressAnimator.setDuration(duration);
        progressAnimating = true;
        progressAnimator.start();
    }

    public final void postDynamicUpdateDelay(long delayMillis, boolean isDragAnimation) {
        // In the main process updates wait until the launcher exists and the workspace has loaded,
        // unless they come from a drag animation.
        if (!LauncherApplication.isQuadeTixProcess() && (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading()) && !isDragAnimation) {
            Logger.d(TAG, "postDynamicUpdateDelay post dynamic update return.");
            return;
        }
        final Handler handler = getHandler();
        if (handler != null) {
            // Earlier posts under the token are removed first, so at most one update waits per
            // icon.
            handler.removeCallbacksAndMessages(dynamicUpdateToken);
            handler.postDelayed(pendingRunnable, dynamicUpdateToken, delayMillis);
        }
    }

    public void refreshTextSize() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return;
        }

        // Off the main thread the work is posted to the launcher's handler; refreshIconState
        // reaches the same updateTextSize.
        if (looper.isCurrentThread()) {
            updateTextSize();
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(this::refreshIconState);
            }
        }
    }

    public boolean canHandleClick() {
        Launcher launcher = Launcher.getInstance();
        // True only in all-apps state for an app icon whose item is not ready in layout mode 2;
        // callers take true as a reason to skip.
        if (launcher != null && Launcher.getInstance().isAllAppsState2()) {
            FolderEditor currentPresenter = presenter;
            if (currentPresenter instanceof AppIconPresenter && currentPresenter.getInfo() != null
                    && !presenter.getInfo().isReady() && LauncherEnvironmentManager.getInstance().getLayoutMode() == 2) {
                return true;
            }
        }
        return false;
    }

    public void drawItemBackground(Canvas canvas, float scale) {
        // Draws the rounded cell background behind the item, sized to its span.
        ItemInfo2 info = getPresenter().getInfo();
        //针对分组控件
        if (info instanceof ComponentGroupInfo) {
            ItemInfo2 groupInfo = (ComponentGroupInfo) info;
            int spanx = groupInfo.getSpanX();
            int spany = groupInfo.getSpanY();
            ScaleConfig sc = ViewDescriptionManager.getInstance().title;
            // Size is one cell plus a step for each extra span, e.g. a 200 px cell with a 220 px
            // step and span 2 gives 420 px; dividing by scale keeps it right on a scaled canvas.
            int width = (int) (sc.getCellWidth() + (spanx - 1) * sc.getStepX());
            int height = (int) (sc.getCellHeight() + (spany - 1) * sc.getStepY());
            backgroundPaint.setStyle(Paint.Style.FILL);
            boolean needGroupDraw = false;
            // A group is highlighted when it is the view being dragged, when it is picked, or
            // while its component icon is merging.
            if (DragController.getInstance().getDragObject() != null && DragController.getInstance().getDragObject().getDragView() != null
                    && DragController.getInstance().isDragging()
                    && DragController.getInstance().getDragObject().getDragView().getItemView() == this) {
                //如果是拖拽过程中的icon、即picked状态的icon，将绘制背景
                needGroupDraw = true;
            } else if (groupInfo.isPicked()) {
                needGroupDraw = true;
            } else if (info.getItemView() instanceof ComponentIcon) {
                //合并中的分组图标也绘制拖拽背景
                ComponentIcon componentIcon = (ComponentIcon) info.getItemView();
                needGroupDraw = componentIcon.getComponentIconMerging();
            }

            // Custom layouts always get the normal colour, at alpha 178 of 255.
            if (needGroupDraw && !LauncherEnvironmentManager.getInstance().isCustomLayout()) {
                backgroundPaint.setColor(getResources().getColor(R.color.view_move_background_color, null));
            } else {
                backgroundPaint.setColor(getResources().getColor(R.color.normal_background_color, null));
                backgroundPaint.setAlpha(178);
            }
            float radius = 6.0F / scale;
            canvas.drawRoundRect(0, 0, (int) (width / scale), (int) (height / scale),
                    radius, radius, backgroundPaint);
        } else {
            ScaleConfig sc = ViewDescriptionManager.getInstance().title;
            int spanx = info.getSpanX();
            int spany = info.getSpanY();
            int width = (int) (sc.getCellWidth() + (spanx - 1) * sc.getStepX());
            int height = (int) (sc.getCellHeight() + (spany - 1) * sc.getStepY());
            boolean needDraw = true;
            boolean needDrawNormal = false;
            DragController dragController = DragController.getInstance();
            DragObject dragObject = dragController.getDragObject();
            app.drag.DragPreviewProvider infoItemView = null;
            if (dragObject != null) {
                DragView[] infoItemViews = dragObject.getDragViews();
                infoItemView = dragObject.getDragView();
                int itemNumInObject = dragObject.getDragViewCount();
                needDrawNormal = dragObject.getSource() instanceof FolderPagedView;
                // Other dragged items hide their background while dragging
                for (int i = 0; i < itemNumInObject; i++) {
                    if (infoItemViews[i].getOriginView() == this
                            && infoItemViews[i].getOriginView() != dragObject.getDragView().getItemView()) {
                        needDraw = !dragController.isDragging();
                    }
                }
            }
            backgroundPaint.setStyle(Paint.Style.FILL);
            boolean needDrawPicked = false;
            // Highlight when picked outside a drag, when it is the folder being dragged from, when
            // a morph icon asks for light, or when it is the main dragged view.
            if ((!dragController.isDragging() && info.isPicked())
                    || (dragController.isDragging() && (info instanceof FolderInfo) && needDrawNormal
                    && ((FolderPagedView) dragObject.getSource()).getFolderInfo() == info)
                    || (info.getItemView() instanceof MorphItemIcon
                    && info.getItemView() == this
                    && ((MorphItemIcon) info.getItemView()).getMorphIconNeedLight())
                    || (dragObject != null && dragObject.getDragView() != null && dragController.isDragging() && infoItemView.getItemView() == this)) {
                needDrawPicked = true;
            }
            if (needDrawPicked && !LauncherEnvironmentManager.getInstance().isCustomLayout()) {
                backgroundPaint.setColor(getResources().getColor(R.color.view_move_background_color, null));
            } else {
                backgroundPaint.setColor(getResources().getColor(R.color.normal_background_color, null));
                backgroundPaint.setAlpha(178);
            }
            if (needDraw) {
                float radius = 6.0F / scale;
                canvas.drawRoundRect(0, 0, width / scale, height / scale,
                        radius, radius, backgroundPaint);
            }
        }
    }

    public final void updateTextSize() {
        // Precedence: hidden container, classified apps in layout 4, all-app icons at 1.1066844
        // times the title size, then the default size.
        if (isInHiddenContainer()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.icon_title_text_size_classify_hidden_area));
        } else if (LayoutMetrics.currentLayoutType() == 4 && getInfo() != null && getInfo().getAttribute().getAppClassification() != null) {
            int fontSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_title_text_size_classify);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().scaleDimension(fontSize));
        } else if (this instanceof AllAppIcon) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().getTitleTextSize() * 1.1066844F);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().getTitleTextSize());
        }
    }

    @Override
    public void setEnabled2(boolean enabled) {
        // The title only labels the log entry.
        final CharSequence title = presenter != null && presenter.getInfo() != null ? presenter.getInfo().getTitle() : null;
        if (notificationBadge != null) {
            // Whatever the argument, the badge is hidden; the argument goes to the second flag.
            notificationBadge.showOrHideBadge(false, enabled);
            setShowNotification(false, title + " hideNotificationBadge");
            invalidate();
        }
    }

    public void showNotificationBadge(int count, boolean animate) {
        if (notificationBadge == null) {
            // Built on first use; later calls reuse it.
            notificationBadge = new BadgeDrawer(this, false);
        }
        notificationBadge.setNotificationNum(count);
        FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(this, FolderPagedView.class);
        boolean isFolder = folderPagedView != null;
        // Folder pages use the launcher index limit as their layout type; other icons use the
        // current layout.
        int type = isFolder ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType();
        // The drawable is rebuilt for each count so the number shown matches.
        notificationBadge.setBadgeDrawables(BadgeRenderer.createBadgeDrawable(count, getContext(), type, false, compactBadge, getParentMorphState(), isSpecialContainer()), null);
        notificationBadge.setAnimDuration(220);
        notificationBadge.showOrHideBadge(true, animate);
        setShowNotification(true, "showNotificationBadge");
    }

    public void clearMorphState() {
        morphStateHolder.clear();
    }

    /**
     * Of the four ids only curScreenId and id are compared; callers pass the left, current and
     * right screen ids, then the icon's own screen id.
     */
    public final boolean isNeedRefreshDynamic(final long curVisibility, final long curScreenId, final long nowScreenId, final long id) {
        View parent = (ViewGroup) getParent();
        ViewGroup grandParent;
        if (parent != null) {
            grandParent = (ViewGroup) parent.getParent();
        } else {
            grandParent = null;
        }
        boolean isOriginFolderClickIcon = this instanceof OriginFolderClickIcon;
        boolean needRefresh = true;
        // Origin-folder click icons skip refresh outside state 1 when their folder or its info is
        // missing.
        if (isOriginFolderClickIcon) {
            if (animationState != 1) {
                OriginFolderClickIcon icon = (OriginFolderClickIcon) this;
                if (icon.getOriginFolderIcon() == null || icon.getOriginFolderIcon().getInfo() == null
                        || icon.getOriginFolderIcon().getInfo().getScreenId() != id) {
                    needRefresh = false;
                }
            }
        } else if (grandParent == null || !(grandParent instanceof HotseatCellLayout) && !(grandParent instanceof OriginFolderIcon)
                && (!(grandParent instanceof CellLayout) && !(grandParent instanceof OblaLinView) && !isInSpecialContainer()
                ? !isInHiddenContainer()
                : animationState != 1 && curScreenId != id)) {
            // Outside hotseat and origin folders, only icons on the target screen are refreshed
            needRefresh = false;
        }

        Logger.d(TAG, "isNeedRefreshDynamic canRefreshInCellLayout"
                + " parent=" + parent + ", grandParent =" + grandParent
                + "instanceof = " + isOriginFolderClickIcon + ", needRefresh =" + needRefresh
                + ", currentWorkspaceScreenId =" + curScreenId + ", screenId =" + id);
        return needRefresh;
    }

    public void setInvisible(boolean visible) {
        // Only the hand badge is hidden; the argument goes to the second flag.
        if (hoverTranslator == null) {
            return;
        }
        hoverTranslator.showOrHideBadge(false, visible);
    }



    /**
     * Cancelled by cancelAnimator, which releaseIcon calls.
     */
    public ValueAnimator mAnimator;

    public int mState = 0;
    public int mShowTitleAlpha;

    public IconWobbleAnim mIconWobbleAnim = null;
    public boolean mFlagI = false;
    /**
     * Guards removeWithAnimation so its end step removes the icon only once.
     */
    public boolean mDragSelf = false;
    public View.OnLongClickListener mOnLongClickListener;

    public boolean mFlagB1;
    /**
     * Recycled and cleared by releaseClockBitmap.
     */
    public Bitmap mDynamicClockBitmap;

    public boolean mFlagD0 = false;
    public boolean mFlagD1;
    public AnimatorCallbackAdapter mAnimatorCallbackAdapter;

    public boolean mFlagT = false;
    public long mTimeInterval = 1000L;
    public long mAnimLongDuration = 1000L;
    public int mFixedF0;

    public long mLastClickTime;

    public CheckLongPressHelper mGridManager;
    public MorphBadgeDrawer mNotificationBadge2 = null;
    public FakeAnimDrawer mIconFakeAnimDrawer = null;
    /**
     * Folder preview badge built by updateCellIcon and dropped by resetCellAnim.
     */
    public BadgeIcon mCellAnim = null;
    /**
     * Activate flag built by showActivateAnim or onDragStart, hidden by hideActivateFlag.
     */
    public BadgeIcon mActiveFlag = null;
    public BadgeIcon mClockCalendarBadge = null;
    public IconPressAnim mIconPressAnim = null;
    public ItemIconTranslator mBadgeView = null;

    public Path mPath = new Path();

    public int mShowedBadgeNum = -1;
    public int mShownBadgeNum2 = -1;


    public final void releaseClockBitmap() {
        // A recycled bitmap is left alone, so a second call does no harm.
        if ((mDynamicClockBitmap != null) && (!mDynamicClockBitmap.isRecycled())) {
            mDynamicClockBitmap.recycle();
            mDynamicClockBitmap = null;
            Logger.d("Launcher.ItemIcon", "releaseClockBitmap -> mDynamicClockBitmap recycled add set null");
        }
        // The draw filter is dropped too, so the next drawMorphIcon builds a new one.
        if (drawFilter != null) {
            drawFilter = null;
        }
    }

    public final void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public boolean isCellAnimRunning() {
        if (mCellAnim == null) {
            return false;
        }
        // Running means the badge still has something to draw.
        return mCellAnim.isNeedDraw();
    }

    public boolean isFolderPreviewType() {
        // Item type 32 marks a folder preview; invalidate and onDraw take their own paths for it.
        return ((presenter != null) && (presenter.getItemType() == 32));
    }

    public void refreshGrid() {
        // Only the pending long press is cancelled.
        gridManager.cancelLongPress();
    }

    @SuppressLint("NewApi")
    public void removeWithAnimation(final boolean confirm, final Runnable onRemovedAction) {
        Logger.d("Launcher.ItemIcon", "removeSelfAnimation");
        clearMorphState();
        // The parent is captured now, because the removal runs after the animation.
        final ViewGroup parent = (ViewGroup) getParent();
        // Only a confirmed removal of a shown icon is animated; otherwise the icon leaves at once.
        if (confirm && isShown()) {
            // The pivot is the centre, so the icon shrinks in place.
            setPivotX(getWidth() / 2.0f);
            setPivotY(getHeight() / 2.0f);
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim.setDuration(250L);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    float progress = anim.getAnimatedFraction();
                    PathInterpolator interpolator = getPhasedInterpolator();
                    progress = interpolator.getInterpolation(progress);
                    // Scale is 1 minus the shaped progress, e.g. an interpolated 0.5 gives half
                    // size.
                    setScaleX(1.0f - 1.0f * progress);
                    setScaleY(1.0f - 1.0f * progress);
                }
            });
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    // The flag makes the removal run once even if the listener fires again.
                    if (!mDragSelf) {
                        mDragSelf = true;
                        removeFromParent(ItemIcon.this, parent, onRemovedAction);
                    }
                }
            };
            anim.addListener(listener);
            anim.start();
        } else {
            if (parent != null) {
                parent.removeView(this);
            }
            if (onRemovedAction != null) {
                onRemovedAction.run();
            }
        }
    }

    public void showActivateAnim(int duration) {
        // Special activities, skipped clicks and hidden-container icons never get the flag.
        ComponentName cn = getComponentName();
        if ((cn != null) && LauncherSpecialConstants.isSpecialActivity(cn.getPackageName(),
                cn.getClassName())) {
            return;
        }
        if (canHandleClick()) {
            return;
        }
        if(isInHiddenContainer()){
            return;
        }
        // Only flag values 1 and 2 may show; presenter and its info must be set here.
        int attributeCount = presenter.getInfo().getActivateFlag();
        if (attributeCount != 1 && attributeCount != 2) {
            return;
        }

        if (!AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
            return;
        }

        // The flag drawer is built once and then reused.
        if (mActiveFlag == null) {
            // The tablet scale is read now and reused for every draw of this drawer.
            final float scaleX = ScreenScaler.getInstance().getFixedScale(false);
            (mActiveFlag = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null) {
                        return;
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();

                    int w = badge.getIntrinsicWidth();
                    int h = badge.getIntrinsicHeight();
                    boolean isTable = ScreenScaler.getInstance().isTablet();
                    if (isTable) {
                        w = (int) (w * scaleX);
                        h = (int) (h * scaleX);
                    }

                    // The badge grows from its centre: with w = h = 40 and animValue 0.5, vw is 20
                    // and l = t = 10, so a 20x20 square is centred; the height also uses vw, so it
                    // stays square.
                    final int vw = (int) (w * animValue);
                    final int l = (w - vw) / 2;
                    final int t = (h - vw) / 2;

                    canvas.save();
                    canvas.translate(fixScrollX + getOffsetX(), scrollY + getOffsetY());
                    canvas.clipRect(new Rect(0, fixTop, w, h));
                    badge.setBounds(l, t + fixTop, l + vw, t + fixTop + vw);
                    badge.draw(canvas);
                    canvas.restore();
                }
            }).setBadgeDrawables(AppActivateFlagManager.getInstance().getDefaultIcon(), null);
        }
        // -1 offsets mark the position as unset.
        mActiveFlag.setOffsetX(-1);
        mActiveFlag.setOffsetY(-1);
        mActiveFlag.setAnimDuration(duration);
        mActiveFlag.showOrHideBadge(true, true);
        // Out-of-time apps get the ellipsized label with extra padding instead of the normal
        // activate title.
        if (presenter != null && presenter.getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(presenter.getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            //显示省略号
            CharSequence lab = OutOfTimeAppManager.getInstance()
                    .getEllipsizedLabel(getTitle());
            setEllipsizedText(lab, true);
            return;
        }
        setActivateText(getText().toString());
    }

    public CellLayout2 getCellAndSpan() {
        // Returns null here; the callers in this file call it only on MorphItemIcon or FolderIcon.
        return null;
    }

    public boolean isSystemType() {

        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.SYSTEM_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isDraggable() {
        // Returns exploreTitleShow.
        return exploreTitleShow;
    }

    public boolean isTypeD() {
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.TYPE_D_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isTypeE() {
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        return (info != null && DynamicIconBase.TYPE_E_COMPONENT.equals(info.getComponent2()));
    }

    public void restoreNotificationBadge() {
        if (notificationBadge == null) {
            return;
        }
        // The badge comes back only when there is a count; the morph copy is hidden either way.
        if (notificationBadge.getNotificationNum() > 0) {
            notificationBadge.showOrHideBadge(true, false);
        }
        if (mNotificationBadge2 == null) {
            return;
        }
        mNotificationBadge2.applyShowOrHide(false, false, false);
    }

    // Treats an up action as a click once the press lasted at least 100 ms.
    public final void handleTouchUp(int action) {
        // Action 1 is MotionEvent.ACTION_UP; the presenter opens the folder for the touched item.
        if (action == 1 && System.currentTimeMillis() - touchDownTime >= 100L) {
            if (presenter != null) {
                presenter.showFolder(false, getTouchDownItemInfo());
            }
        }
    }

    public final void handleBadgeState(int state, boolean anim) {
        // Type 1 shows the pick mark when the item is among the multi-pick copies, 2 the
        // notification badge with the stored count, 0 the hand badge, 4 the activate flag through
        // onDragStart.
        switch (state) {
            case 1:
                // getPresenter() is used here without a null check.
                if (MultiPickManager.getInstance().copyItems().contains(getPresenter().getInfo()))
                    showFolderBadge(anim);
                break;
            case 2:
                if (getPresenter() != null
                        && getPresenter().getInfo() != null
                        && getPresenter().getInfo().getAttribute() != null) {
                    showNotificationBadge2(getPresenter().getInfo().getAttribute()
                            .getNotificationNum(), true);
                }
                break;
            case 0:
                showBadgeAnim(anim);
                break;
            case 4:
                onDragStart();
                break;
            default:
                break;
        }
    }

    public void updateCellIcon(boolean anim) {
        ItemInfo2 info = getPresenter().getInfo();
        if (info == null) {
            return;
        }
        CellLayout2 cellLayout2;
        int colorType = 0;
        // The cell spec comes from the icon class: folder and morph icons use their own span,
        // component icons a zero origin, others the item's attribute type and priority.
        if (this instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) this;
            cellLayout2 = folderIcon.getCellAndSpan();
            colorType = folderIcon.getFolderColorIndex();
        } else if (this instanceof MorphItemIcon) {
            cellLayout2 = ((MorphItemIcon) this).getCellAndSpan();
        } else if (this instanceof ComponentIcon) {
            cellLayout2 = new CellLayout2(0, 0, info.getSpanX(), info.getSpanY());
        } else {
            cellLayout2 = new CellLayout2(info.getAttributeType(), info.getPriority(), info.getSpanX(), info.getSpanY());
        }
        badgeCount = ThemeUtils.getIconRadiusSetting();
        int cornerStyle = ThemeUtils.getCurrentThemeStyle();
        int layoutType = LayoutMetrics.currentLayoutType();
        // Dock items (order index -101) remap the style, and non-folders also use radius 2 and
        // layout 5.
        if (info.getOrderIndex() == -101L) {
            cornerStyle = ThemeUtils.remapIconStyleForEnv(cornerStyle);
            if (!(this instanceof FolderIcon)) {
                badgeCount = 2;
                layoutType = 5;
            }
        }
        Bitmap bitmap = FolderIconUtilities.getExploreFolderIconDefault(cellLayout2, colorType, badgeCount, cornerStyle, layoutType, ThemeUtils.getIconSizeSetting(),null, getItemContainer());
        CopyableBitmapDrawable folderDrawable = new CopyableBitmapDrawable(this.getResources(), bitmap);
        // The preview drawer is built once; later calls only give it a new drawable.
        if (mCellAnim == null) {
            mCellAnim = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null)
                        return;
                    final Drawable drawableTop = ItemIcon.this.getCompoundDrawables()[1];
                    if (drawableTop != null && drawableTop.getBounds() != null && ItemIcon.this.getItemType() == 10) {
                        // Item type 10 hides its real icon while the preview draws: alpha 255 only
                        // at progress 0.
                        drawableTop.setAlpha(animValue == 0.0f ? 0xFF : 0x00);
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();
                    final int w = badge.getIntrinsicWidth();
                    final int h = badge.getIntrinsicHeight();
                    final int iw = ItemIcon.this.getWidth();
                    final int ih = ItemIcon.this.getHeight();
                    final float p1 = FolderIconUtilities.getFolderIconPadding(getDefaultTextColor(ItemIcon.this))
                            * 2.0f * animValue;
                    final int vw = (int) (w + p1);
                    final int vh = (int) (h + p1);
                    // Centred horizontally in the view: l = (iw - vw) / 2.
                    final int l = (int) ((iw - vw) / 2);
                    // Outside the dock the preview is moved down by the deform offset for the
                    // layout and radius.
                    int calendarStyleOffsetY = ItemIcon.this.getItemContainer() != -101L ? DeformIconStyleManager.getInstance()
                        .getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                                getDefaultTextColor(ItemIcon.this)) : 0;
                    final int t = ItemIcon.this.getPaddingTop() - fixTop - (vh - ih) / 2+calendarStyleOffsetY;
                    canvas.save();
                    // The preview is invisible at progress 0 and opaque otherwise, the opposite of
                    // the real icon.
                    badge.setAlpha(animValue == 0.0f ? 0 : 0xFF);
                    canvas.translate(fixScrollX + getOffsetX() + l, scrollY + getOffsetY() + t);
                    canvas.clipRect(new Rect(0, fixTop, vw, vh));
                    badge.setBounds(0, 0 + fixTop, vw, vh);
                    badge.draw(canvas);
                    canvas.restore();

                    // The icon badge drawer follows the same progress on top.
                    getBadgeDrawer(ItemIcon.this).setProgress(animValue);
                    getBadgeDrawer(ItemIcon.this).draw(canvas);
                }
            };

        }
        // The badge drawer is prepared before the preview starts, so both use the current icon.
        applyBadgeAppearance(true, anim);
        mCellAnim.setBadgeDrawables(folderDrawable, null);
        if (anim) {
            mCellAnim.showOrHideBadge(true, true);
        } else {
            mCellAnim.showOrHideBadge(true, false);
        }
    }

    public void onParentMovingStateChanged(boolean start) {
        if (presenter == null) {
            Logger.d("Launcher.ItemIcon","onParentMovingStateChanged mPresenter is null");
            return;
        }
        // Selection follows the moving state of the parent.
        presenter.setSelected(start);
    }

    @Override
    public void onDragStart() {
        ComponentName cn = getComponentName();
        if ((cn != null) && LauncherSpecialConstants.isSpecialActivity(cn.getPackageName(),
                cn.getClassName())) {
            return;
        }
        if (canHandleClick()) {
            return;
        }
        if(isInHiddenContainer()){
            return;
        }
        if (this instanceof SquareIcon) {
            return;
        }

        if (mActiveFlag == null) {
            final float scaleX = ScreenScaler.getInstance().getFixedScale(false);
            (mActiveFlag = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null) {
                        return;
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();

                    int w = badge.getIntrinsicWidth();
                    int h = badge.getIntrinsicHeight();
                    boolean isTable = ScreenScaler.getInstance().isTablet();
                    if (isTable) {
                        w = (int) (w * scaleX);
                        h = (int) (h * scaleX);
                    }

                    final int vw = (int) (w * animValue);
                    final int l = (w - vw) / 2;
                    final int t = (h - vw) / 2;

                    canvas.save();
                    canvas.translate(fixScrollX + getOffsetX(), scrollY + getOffsetY());
                    canvas.clipRect(new Rect(0, fixTop, w, h));
                    badge.setBounds(l, t + fixTop, l + vw, t + fixTop + vw);
                    badge.draw(canvas);
                    canvas.restore();
                }

            }).setBadgeDrawables(AppActivateFlagManager.getInstance().getDefaultIcon(), null);
        }
        mActiveFlag.setOffsetX(-1);
        mActiveFlag.setOffsetY(-1);
        mActiveFlag.showOrHideBadge(true, false);
        // Out-of-time apps get the ellipsized label instead of the activate title.
        if (presenter != null && presenter.getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(presenter.getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            //显示省略号
            CharSequence lab = OutOfTimeAppManager.getInstance()
                    .getEllipsizedLabel(getTitle());
            setEllipsizedText(lab, true);
            return;
        }
        setActivateText(getText().toString());
    }

    public void resetActiveFlag() {
        Logger.d("Launcher.ItemIcon", "resetActiveFlag");
        if (mActiveFlag != null) {
            // -1 offsets mark the flag position as unset.
            mActiveFlag.setOffsetX(-1);
            mActiveFlag.setOffsetY(-1);
        }
    }

    public void showPackageBadge(String packageName, boolean anim, final int count,
            final int offsetY, ItemInfo2 itemInfo, boolean isPlay, ShortcutAndWidgetContainer sawc) {
        // The drawer is built once, so its frame check keeps the packageName of the first call.
        if (mIconFakeAnimDrawer == null) {
            mIconFakeAnimDrawer = new FakeAnimDrawer(this, true) {
                @Override
                public void drawFrame(Canvas canvas, float progress) {
                    // Frames draw only for the matching package, and getComponentName() must be
                    // non-null while they draw.
                    if (packageName.equals(ItemIcon.this.getComponentName().getPackageName())) {
                        Drawable badge = getDynamicDrawable(progress, packageName);
                        if (badge == null) {
                            return;
                        }

                        final int fixScrollX = ItemIcon.this.getScrollX();
                        final int scrollY = ItemIcon.this.getScrollY();

                        final int vw = badge.getIntrinsicWidth();
                        final int vh = badge.getIntrinsicHeight();

                        canvas.save();
                        badge.setAlpha(0xFF);

                        // The frame is drawn at the icon's drawable origin, not at the view
                        // origin.
                        canvas.translate(fixScrollX + ItemIcon.this.getIconToDrawablePaddingLeft(), scrollY
                                + ItemIcon.this.getPaddingTop());

                        canvas.clipRect(new Rect(0, 0, vw, vh));
                        badge.setBounds(0, 0, vw, vh);
                        badge.draw(canvas);
                        canvas.restore();
                    }
                }
            };
        }
        // A fresh overlay is set before every start.
        mIconFakeAnimDrawer.setOverlayDrawable(FakeAnimDrawer.createFakeDrawable());
        mIconFakeAnimDrawer.startAnimation(this, isPlay, anim, offsetY, count, itemInfo, sawc);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children draw first; dynamic frames go on top.
        super.dispatchDraw(canvas);

        boolean dynamicIconEnable = DynamicClockIcon.getInstance(DynamicIconBase.TYPE_E_COMPONENT)
                .isDynamicEnabled();
        // Dynamic frames draw only when no icon style change runs, the type E dynamic icon is
        // enabled and the press animation is idle.
        if (iconStyleChangeAnim == null || iconStyleChangeAnim.isStopped()) {
            if (dynamicIconEnable) {
                if (mIconPressAnim.isReady()) {
                    // In the global drawer process any dynamic icon draws; in the main process
                    // only type E icons do.
                    if (LauncherApplication.isQuadeTixProcess()) {
                        drawIcon(canvas);
                    } else {
                        if (isTypeE()) {
                            if (Launcher.getInstance() == null
                                    || Launcher.getInstance().isWorkspaceLoading()) {
                                Logger.d("Launcher.ItemIcon", "dispatchDraw launcher is on stop ");
                                // While the launcher is missing or loading the frame still draws,
                                // but no next refresh is posted.
                                drawDynamicIcon(canvas, true);
                            } else {
                                drawDynamicIcon(canvas, false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!LauncherApplication.isQuadeTixProcess()) {
            // In the main process an ACTION_UP the presenter accepts clears the menu container's
            // touching flag.
            if (handleTouch(event)) {
                if (event.getAction() == MotionEvent.ACTION_UP && Launcher.getInstance() != null) {
                    Launcher.getInstance().getMenuContainer().setTouching(false);
                }
            }
        }
        // The event always continues to the normal dispatch.
        return super.dispatchTouchEvent(event);
    }

    public void onVisibleCenterStateChanged(boolean state) {
        if (presenter == null) {
            Logger.d("Launcher.ItemIcon","onVisibleCenterStateChanged mPresenter is null");
            return;
        }
        presenter.setDragging(state);
        // Also feeds the pending flag of the title colour animation.
        hasPendingUpdate = state;
    }

    public void resetAlpha() {
        setAlpha(1.0f);
        // View alpha and drawable alpha are both restored; the drawable step also brings back a
        // hidden composite badge.
        setItemIconDrawableAlpha(255);
    }

    /**
     * Puts the icon back to its resting look after an animation: full alpha, no scale, no
     * offset.
     */
    public void resetIconState() {
        resetAlpha();
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
    }

    /**
     * Called before the item's attribute and title are bound again.
     */
    public void resetIcon() {
        resetIconState();
    }

    /**
     * Shows or hides the icon drawable, the title and badges stay.
     */
    public void setIconVisible(boolean visible) {
        setItemIconDrawableAlpha(visible ? 255 : 0);
    }

    /**
     * The icon has its top drawable.
     */
    public boolean isIconLoaded() {
        return getCompoundDrawables()[1] != null;
    }

    /**
     * Shows or hides the check mark (the unpicked hand badge) of the menu states.
     */
    public void setCheckVisible(boolean visible) {
        if (hoverTranslator != null) {
            hoverTranslator.showOrHideBadge(visible, false);
            invalidate();
        }
    }

    public void applyAttribute(ItemAttribute itemAttribute) {
        // The static type picks the ItemAttribute overload, which forwards to the presenter.
        bindInfo(itemAttribute);
    }

    /**
     * Binds the app's icon and title, then its attribute.
     */
    public void bindAppInfo(AppInfo appInfo, ItemAttribute itemAttribute) {
        bindInfo(appInfo);
        bindInfo(itemAttribute);
    }

    public void showNotificationBadge2(int num, boolean anim) {
        // Main-process menu state and running transitions do nothing.
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null
                && Launcher.getInstance().isMenuState2()) {
            return;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isTransitioning()) {
            return;
        }
        int delay = 0;
        // Item type 31 is passed to the badge switch as the clone flag.
        boolean isCloneApp = presenter != null && getItemType() == 31;
        CharSequence title = presenter != null && presenter.getInfo() != null
                ? presenter.getInfo().getTitle() : null;
        Logger.debugIf("Launcher.ItemIcon", LauncherSpecialConstants.DEBUG_BADGE,
                "showNotificationBadgeAlphaAnim notificationNum = " + num + ",  isAnim = " + anim
                + ", isCloneApp = " + isCloneApp + ", title :" + title + ", allBadge : "
                + NotificationBadgeSwitchManager.isAllBadgeShown());
        ComponentName cn = getComponentName();
        // Shown when the count is above zero, badges are on globally, and there is no component or
        // its package may show them.
        if (num > 0 && NotificationBadgeSwitchManager.isAllBadgeShown()
                && (cn == null || NotificationBadgeSwitchManager.getInstance()
                        .isShowBadge(cn.getPackageName(), isCloneApp))) {
            // Delay the badge while the icon drawable is still hidden by a running animation
            if (LauncherTransitionController.getInstance().isAnimRunning() && getCompoundDrawables()[1] != null
                    && getCompoundDrawables()[1].getAlpha() == 0) {
                // Waits 700 ms while a transition runs and the icon drawable is still at alpha 0.
                delay = 700;
            }
            // Without a launcher handler the badge is not shown.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                if (delay <= 0) {
                    showNotificationBadge(num, anim);
                } else {
                    Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ItemIcon.this.showNotificationBadge(num, anim);
                        }
                    }, delay);
                }
            }
            return;
        }
        // Otherwise only the count is stored and the flag cleared; the drawer itself is not
        // hidden.
        if (notificationBadge != null) {
            notificationBadge.setNotificationNum(num);
        }
        setShowNotification(false, "showNotificationBadge2");
    }

    public void clearPressedState() {
        // Runs when either the View or this class thinks it is pressed; iconDrawable must be set.
        if ((isPressed()) || pressed) {
            pressed = false;
            Logger.d("Launcher.ItemIcon","clear pressed state.");
            // Alpha is restored to normalScale times full opacity, e.g. 0.8 gives 204.
            iconDrawable.setAlpha((int) (255 * normalScale));
            // The up animation restores the image after the press.
            applyUpStateAnim();
        }
    }


    public void refreshNotificationBadge(int num) {
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null &&
                Launcher.getInstance().isMenuState2()) {
            if (mNotificationBadge2 != null) {
                mNotificationBadge2.applyShowOrHide(false, false, false);
            }
            return;
        }

        // Item type 31 is the clone flag here too.
        boolean isCloneApp = presenter != null && getItemType() == 31 ? true : false;
        ComponentName cn = getComponentName();
        // notificationBadge is read without a null check, so it must exist before this is called
        // outside menu state.
        if (notificationBadge.getNotificationNum() > 0 &&
                NotificationBadgeSwitchManager.isAllBadgeShown() &&
                (cn == null || NotificationBadgeSwitchManager.getInstance().
                        isShowBadge(cn.getPackageName(), isCloneApp))) {
            // The test uses the stored count, but the badge is rebuilt with num.
            showNotificationBadge(num, true);
        } else {
            if (mNotificationBadge2 != null) {
                mNotificationBadge2.applyShowOrHide(false, false, false);
            }
        }
    }

    public boolean isFlagged() {
        // Set by setHideNotificationBadgeIconAnimStart.
        return flagged;
    }


    /** Leaves multi-pick: the picked mark and the pick badge go away. */
    public void cancelPickState(boolean animate) {
        setPickedMark(false);
        hideFolderBadge(animate);
    }

    /** Back to the normal look after multi-pick: no highlight and fully opaque. */
    public void restorePickStyle(boolean animate) {
        hideHighlight();
        if (animate) {
            // ViewPropertyAnimator fades the view back to opaque over 250 ms.
            animate().alpha(1.0f).setDuration(250L).start();
        } else {
            setAlpha(1.0f);
        }
    }

    /** Binds the app's info and attribute to this icon (see onBindInfo). */
    public void applyAppInfo(AppInfo appInfo, ItemAttribute attribute) {
        onBindInfo(appInfo, attribute);
    }

    public void setAnimatingIn(boolean animatingIn) {
        // isInPressedState returns this flag.
        isAnimatingIn = animatingIn;
    }

    /** Shows or hides the multi-pick check mark. */
    public void setMultiSelectable(boolean selectable) {
        setPickedMode(selectable);
    }

    /** Set while the icon (a folder) is being edited by a drag; it is redrawn either way. */
    public boolean editMode = false;

    public void setEditMode(boolean editMode) {
        // Only the flag and a redraw; the drawing code decides what it means.
        this.editMode = editMode;
        invalidate();
    }

    /** Draws the icon drawable (true) or leaves only the title (false, while a popup drags it). */
    public void setDrawIcon(boolean draw) {
        Drawable icon = getIcon();
        if (icon != null) {
            icon.setAlpha(draw ? 255 : 0);
        }
        invalidate();
    }

    /** Applies the title colour and shadow for the current wallpaper and theme. */
    public void refreshStyle() {
        applyTitleColorAndShadow(-1);
    }

    /** The dynamic icon shows the given type (see setDynamicIconType). */
    public void updateIconType(int type, boolean isDragAnimation) {
        setDynamicIconType(type, isDragAnimation);
    }

    /** Alpha, scale and translation back to rest (see resetIconState). */
    public void restoreIconState() {
        resetIconState();
    }

    /** Hides the notification badge, or shows it again with the item's count. */
    public void setBadgeHidden(boolean hidden, String reason) {
        if (hidden) {
            hideNotificationBadge(false, reason);
        } else if (getPresenter() != null && getPresenter().getInfo() != null) {
            showNotificationBadge2(getPresenter().getInfo().getAttribute().getNotificationNum(), false);
        }
    }



    /** Hides the extra badge drawn beside the activation flag. */
    public void hideExtraBadge(boolean animate) {
        if (extraBadge != null) {
            extraBadge.showOrHideBadge(false, animate);
        }
    }

    /** Hides the activation badge that showBadgeAnim shows. */
    public void hideBadgeAnim(boolean animate) {
        if (activateBadge != null) {
            activateBadge.showOrHideBadge(false, animate);
        }
    }

    /** Hides the pick mark shown by showFolderBadge. */
    public void hideFolderBadge(boolean animate) {
        if (activateBadge != null) {
            activateBadge.showOrHideBadge(false, animate);
        }
    }

    public void showFolderBadge(boolean enter) {
        // Pick marks appear only in menu state and never in restricted mode.
        if (Launcher.getInstance() == null) return;
        if (LauncherEnvironmentManager.getInstance().isRestrictedMode())return;
        if (!Launcher.getInstance().isMenuState()) return;
        if (activateBadge == null) {
            // Built once; its isVisibleInState is false, which changes how BadgeDrawer places and
            // sizes it.
            activateBadge = new ItemIconTranslator(this, false) {
                @Override
                public boolean isVisibleInState() {
                    return false;
                }
            };
            // Folder pages get the folder drawables, other parents the normal ones.
            FolderPagedView parent = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
            setPickedBadge(parent == null);
            activateBadge.setAnimation(250, BadgeIcon.EASE);
        }
        activateBadge.showOrHideBadge(true, enter);
    }

    public int getAllAppIconMaskPadding() {
        return allAppIconMaskPadding;
    }

    @Override
    public int getCellX() {
        // presenter must be set; unlike getComponentName, this does not guard against null.
        return presenter.getCellX();
    }

    @Override
    public int getCellY() {
        return presenter.getCellY();
    }

    @Override
    public ComponentName getComponentName() {
        // Unlike getCellX this one checks for a missing presenter.
        return presenter != null ? presenter.getComponentName() : null;
    }

    public Drawable getIcon() {
        return iconDrawable;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public IconPressAnim getIconPressAnim() {
        return mIconPressAnim;
    }
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1f);
    public FakeAnimDrawer dynamicIconHelper = null;
    public boolean dragging = false;
    public boolean mOfficial = false;
    public BadgeIcon dynamicBadge = null;
    public BadgeIcon cornerBadge = null;
    public int iconStyleChangeAnimId = 0;
    public ItemAnimation itemAnimation = null;
    public Path clipPath = new Path();
    public int badgeRadius = -1;
    public boolean enabled = true;
    public boolean forceInvalidate = false;
    public boolean titleVisible = true;
    public boolean titleAlphaAnimRunning = false;
    public boolean iconAnimRunning;
    public boolean isDragingForComponent;
    public ValueAnimator dragAnimator;
    public boolean resetDirtyOnInvalidate;
    public IconScaleAnim iconScaleAnim;

    public int[] getIconPressAnimOffset() {
        // No press drawable means no offset.
        if (iconAnimator.getDrawable() == null) {
            return new int[]{0, 0};
        }

        // Difference between the bounds kept at press time and the press drawable's bounds, e.g.
        // an original right edge of 120 against 114 gives 6.
        int animOffsetLeft = getOriginBounds().right - iconAnimator.getDrawable().getBounds().right;
        int animOffsetTop = getOriginBounds().top - iconAnimator.getDrawable().getBounds().top;
        int[] animOffset = new int[2];
        animOffset[0] = animOffsetLeft;
        animOffset[1] = animOffsetTop;
        return animOffset;
    }

    public IconScaleAnim getIconScaleAnim() {
        return iconScaleAnim;
    }

    public int getIconStyleChangeAnimId() {
        return this.iconStyleChangeAnimId;
    }

    public int getIconToDrawablePaddingLeft() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable topDrawable = drawables[1];
        if (topDrawable != null) {
            int iconWidth = topDrawable.getIntrinsicWidth();
            // The icon is centred: a 200 px view with a 144 px icon gives 28; without a top
            // drawable the plain left padding is used.
            int iconOffsetLeft = (getWidth() - iconWidth) / 2;
            return iconOffsetLeft;
        } else {
            return getPaddingLeft();
        }
    }

    @Override
    public ItemInfo2 getInfo() {
        // Null when no presenter is bound.
        return getPresenter() != null ? getPresenter().getInfo() : null;
    }

    public boolean getIsIconAnimRunning() {
        return this.iconAnimRunning;
    }

    @Override
    public long getItemContainer() {
        if (presenter != null) {
            return presenter.getItemContainer();
        }
        // -1 when no presenter is bound.
        return -1L;
    }

    @Override
    public int getItemType() {
        // presenter must be set.
        return presenter.getItemType();
    }

    public Rect getLocation() {
        Rect location = new Rect();
        // The drag-layer rect is narrowed to the icon drawable; the top drawable must exist. The
        // returned scale is only logged.
        float scale = Launcher.getInstance().getDragLayer().getLocationInDragLayer(this, location);
        int left = location.left + getIconToDrawablePaddingLeft();
        int top = location.top + getPaddingTop();
        int right = left + getCompoundDrawables()[1].getIntrinsicWidth();
        int bottom = top + getCompoundDrawables()[1].getIntrinsicHeight();
        location.left = left;
        location.top = top;
        location.right = right;
        location.bottom = bottom;
        Logger.d(TAG, "scale:" + scale + "location:" + location);
        return location;
    }

    public BadgeDrawer getNotificationBadgeIcon() {
        return this.notificationBadge;
    }

    public int getNotificationBadgeLocationX() {
        if (notificationBadge != null) {
            return notificationBadge.getOffsetX();
        }
        return 0;
    }

    public int getNotificationBadgeLocationY() {
        if (notificationBadge != null) {
            return notificationBadge.getOffsetY();
        }
        return 0;
    }

    public int getNotificationNumLeftMargin() {
        // Extra left margin used by BadgeDrawer when the density is below 1 and the count is above
        // 9999.
        return 8;
    }

    public int getNotificationNumMax() {
        return 9999;
    }

    public Rect getOriginBounds() {
        return originBounds;
    }

    public int getParentMorphState() {
        // getInfo() must be non-null. The order index is used as a folder id; without an origin
        // folder icon the default 3 is returned.
        long orderIndex = getInfo().getOrderIndex();
        FolderInfo folderInfo = LauncherModel.getInstance(LauncherApplication.getInstance())
                .findFolderById(orderIndex);
        if (folderInfo != null && folderInfo.getOriginFolder() != null) {
            OriginFolderIcon originFolderIcon = folderInfo.getOriginFolder().getOriginFolderIcon();
            if (originFolderIcon != null) {
                return originFolderIcon.getCellAndSpan().getMorphState();
            }
        }
        return 3;
    }

    public float getRealToMaskScale() {
        // Base icons draw unscaled against the mask; subclasses may change this.
        return 1.0f;
    }

    public int getRank() {
        // 0 when no item or attribute is bound.
        if (getInfo() != null && getInfo().getAttribute() != null) {
            return getInfo().getAttribute().getRank();
        }

        return 0;
    }

    /**
     * Where the title's first visible character sits, used to place the activate flag.
     */
    public Point getTextPoint() {
        if (TextUtils.isEmpty(this.getText())) {
            return null;
        }
        int iconWidth;
        int iconHeight;
        int allAppOffsetY = 0;
        int textOffestX = 0;
        Resources resources = LauncherApplication.getInstance().getResources();

        TextPaint textPaint = this.getPaint();
        if (textPaint == null) {
            textPaint = this.titlePaint;
        }

        int itemSpanX = this.getInfo().getSpanX();
        int itemSpanY = this.getInfo().getSpanY();

        int textOffestL = 0;
        // Scale indexes 5 and 6 use the larger offset; RTL flips its sign.
        if (IconTitleManager.getInstance().getScaleIndex() != 6
                && IconTitleManager.getInstance().getScaleIndex() != 5) {
            textOffestL = -resources.getDimensionPixelSize(R.dimen.workspace_icon_text_offest);
        } else {
            textOffestL = -resources.getDimensionPixelSize(R.dimen.workspace_icon_text_offest_max);
        }
        if (LauncherUtilities.isRtl()) {
            textOffestL = -textOffestL;
        }
        // Width and height are the cell size times the span; all-app icons and sorted icons in
        // layout 4 use their own cell sizes.
        iconWidth = LauncherEnvironmentManager.getInstance().getCellWidth() * itemSpanX;
        iconHeight = LauncherEnvironmentManager.getInstance().getCellHeight() * itemSpanY;

        if (this instanceof AllAppIcon) {
            iconWidth = LauncherEnvironmentManager.getInstance().getAllAppCellWidth() * itemSpanX;
            iconHeight = LauncherEnvironmentManager.getInstance().getAllAppCellHeight() * itemSpanY;
        } else if(this.getInfo().getOrderIndex()>= 0 && LayoutMetrics.currentLayoutType() == 4) {
            iconWidth = resources.getDimensionPixelSize(R.dimen.icon_width_4_col) * itemSpanX;
            iconHeight = resources.getDimensionPixelSize(R.dimen.cell_height_4_col) * itemSpanY;
        }

        // The text is capped 10 px short of the cell, then centred: a 200 px cell with 120 px of
        // ellipsized text gives 40.
        float textLimit = iconWidth - 10;
        float textWidth = Math.min(textLimit, textPaint.measureText(this.getText().toString()));

        String title = this.getText().toString();
        int textXPos = (int) ((iconWidth - textPaint.measureText(TextUtils.ellipsize(title, textPaint, textWidth, TextUtils.TruncateAt.END)
                .toString())) / 2.0f);

        title = this.getText().toString().trim();
        double titlePadding = iconWidth - (this.titlePaint.measureText(title)
                + resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL) * 2.5);
        // When the trimmed title overflows and the text starts with two padding spaces, the start
        // moves by the space width, backward in landscape.
        if (titlePadding < 0 && this.getText().toString().startsWith("  ")) {
            textXPos = (int) (LauncherEnvironmentManager.getInstance().isLandscape() ? (textXPos - textPaint.measureText(" "))
                    : (textXPos + textPaint.measureText("  ")));
        }
        // Moves left by 1.5 background paddings, e.g. 8 px padding gives 12.
        textXPos = textXPos - 3 * resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL)
                / 2;

        // Vertically the text centre sits half a text size below the top padding; without top
        // padding it is measured up from the cell bottom instead.
        int textYPos = (int) (this.getTotalPaddingTop() + this.getTextSize() / 2.0f);
        if (this.getTotalPaddingTop() <= 0) {
            if (LauncherEnvironmentManager.getInstance().isLandscape()) {
                allAppOffsetY = resources.getDimensionPixelSize(R.dimen.cell_padding_bottom_4_col);
            } else {
                allAppOffsetY = resources.getDimensionPixelSize(R.dimen.all_app_icon_padding_bottom);
            }

            textYPos = (int) (iconHeight - LauncherConfig.getInstance().getIconTextHeight()
                    + allAppOffsetY + this.getTextSize() / 2.0f);
        }

        // RTL mirrors the position across the cell width.
        if (LauncherUtilities.isRtl()) {
            textXPos = iconWidth - textXPos - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL);

        }
        textXPos += textOffestL;

        // The result is clamped to the view, left edge first and in RTL also the right.
        if (textXPos < 0) {
            textXPos = 0;
        }
        if (LauncherUtilities.isRtl() && textXPos > getWidth() - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL)) {
          textXPos = getWidth() - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL);
        }
      textOffestX =  textXPos;
        return new Point(textOffestX, textYPos);
    }

    @Override
    public String getTitle() {
        // A single space, not null, when no presenter is bound.
        return presenter != null ? presenter.getTitle() : " ";
    }

    public int getTitleBgStyle() {
        return this.titleBgStyle;
    }

    public ItemInfo2 getTouchDownItemInfo() {
        return this.getInfo();
    }

    public boolean isInSpecialContainer() {
        long container = this.getItemContainer();
        // Container -121 is one of the two special containers.
        return container == -121L;
    }

    /**
     * The other special container, -120. Callers test it together with isInSpecialContainer,
     * which covers -121.
     */
    public boolean isSpecialContainer() {
        return getItemContainer() == -120L;
    }

    public void showTitleFadeIn() {
        String str = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("showTitleAlphaAnim ");
        sb.append("getTitle()");
        sb.append(this.getTitle());
        sb.append("getComponentName().getPackageName()");
        sb.append(this.getComponentName() == null ? "" : this.getComponentName().getPackageName());
        Logger.d(str, sb.toString());
        this.titleAlphaAnimRunning = true;
        // Starts transparent and fades to the alpha ceiling over 250 ms.
        this.setTextColor(this.getTextColors().withAlpha(0));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(fadeInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) ((float) animation.getAnimatedValue());
                ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha((int) (anim * ItemIcon.getMaxAlpha(ItemIcon.this))));
            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animation) {
                // Ends exactly at the ceiling whatever the last frame was.
                ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha(ItemIcon.getMaxAlpha(ItemIcon.this)));
                ItemIcon.setDropping(ItemIcon.this, false);
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    public boolean isTitleAnimating() {
        // Returns dimmed, which setIsInOriginFolder sets.
        return this.dimmed;
    }

    public Rect originBounds = new Rect();

    public void animateTitleAlpha(boolean showAnim, String sourceInfo) {
        // Skipped while a component is dragged; setIsDragingForComponent also cancels a running
        // fade.
        if (isDragingForComponent) {
            Logger.d(TAG, "showTitleAlphaAnim return");
            return;
        }
        this.titleAlphaAnimRunning = true;
        if (showAnim) {
            if (this.exploreTitleShow) {
                this.titleAlpha = 0;
            }
            setTextColor(this.getTextColors().withAlpha(0));

            // Starts from 0 in explore-title mode and from half otherwise.
            dragAnimator = ValueAnimator.ofFloat(this.exploreTitleShow ? 0.0f : 0.5F, 1.0F);
            dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float anim = (float) animation.getAnimatedValue();
                    // While the title is marked hiding, titleAlpha follows the fade too.
                    if (ItemIcon.isDeleteMode(ItemIcon.this)) {
                        ItemIcon.setTitleAlpha(ItemIcon.this, (int) (255.0f * anim));
                    }
                    ItemIcon.this.setTextColor(ItemIcon.this.getTextColors()
                            .withAlpha((int) (ItemIcon.getMaxAlpha(ItemIcon.this) * anim)));
                    ItemIcon.getTitleDrawer(ItemIcon.this).setInputFraction(anim);
                }
            });
            dragAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimEnd(Animator animation) {
                    // The long-press flag is set during the fade so the disabled-animation path of
                    // setTextColor passes the colour through.
                    setNeedTitleAlphaAnim(false);
                    if (ItemIcon.isDeleteMode(ItemIcon.this)) {
                        ItemIcon.setTitleAlpha(ItemIcon.this, 255);
                    }
                    ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha(ItemIcon.getMaxAlpha(ItemIcon.this)));
                    ItemIcon.setDropping(ItemIcon.this, false);
                    getTitleDrawer(ItemIcon.this).requestStop();
                }

                @Override
                public void onAnimStart(Animator animation) {
                    getTitleDrawer(ItemIcon.this).cancelStop();
                    setNeedTitleAlphaAnim(true);
                }
            });
            dragAnimator.setInterpolator(LauncherUtilities.DEFAULT_INTERPOLATOR);
            dragAnimator.setDuration(250);
            dragAnimator.start();
            if (this.exploreTitleShow) {
                applyIconScaleAnim(true, true);
            }
        } else {
            // The immediate path goes straight to the alpha ceiling and ends the running flag.
            if (this.exploreTitleShow) {
                this.titleAlpha = 255;
            }
            if (this.exploreTitleShow) {
                applyIconScaleAnim(true, false);
            }
            setTextColor(this.getTextColors().withAlpha(mTextAlpha));
            this.titleAlphaAnimRunning = false;
        }
        Rect location = iconScaleAnim != null ? iconScaleAnim.getBounds() : null;
        // The log reads the presenter's info, so presenter and info must be set.
        Logger.d(TAG, "showTitleAlphaAnim animated:" + showAnim + ",title:" + getTitle() + ",caller:" + sourceInfo + ",screenId:" + getPresenter().getInfo().getScreenId() + ":location:" + location);
    }

    @Override
    public void invalidate() {
        // Ordinary icons invalidate as usual; folder-preview icons redraw only when something
        // needs it.
        if (!isFolderPreviewType()) {
            super.invalidate();
        } else {
            // A badge that still has to draw lets the redraw through.
            if (activateBadge != null && activateBadge.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (hoverTranslator != null && hoverTranslator.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (animationHelper != null && animationHelper.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (titleAlphaAnimRunning) {
                super.invalidate();
                return;
            }
            // Dirty redraws once, and clears itself when resetDirtyOnInvalidate is set.
            if (dirty) {
                super.invalidate();
                if (resetDirtyOnInvalidate) {
                    dirty = false;
                }
                return;
            }
            if (!forceInvalidate) {
                return;
            }
            super.invalidate();
        }
    }

    public void drawClippedIcon(Canvas canvas, Drawable drawable, ColorFilter filter) {
        // Drawn fully with the filter first, then an unfiltered circle of badgeRadius on top, so
        // the clean icon shows through a growing circle.
        drawable.setColorFilter(filter);
        drawable.draw(canvas);
        int saveCount = canvas.save();
        clipPath.reset();
        int layoutType = LayoutMetrics.currentLayoutType();
        int iconRadius = ThemeUtils.getIconRadiusSetting();
        int offsetX = 0;
        if (Launcher.getInstance() != null) {
            // Dock icons use layout 5 with radius 2, folder items the index limit; offsets apply
            // only when the launcher exists.
            if (getItemContainer() == -101L) {
                layoutType = 5;
                iconRadius = 2;
            } else if (getItemContainer() >= 0) {
                layoutType = LauncherUtilities.getLauncherIndexLimit();
            }
            offsetX = DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, iconRadius);
        }
        // The circle centre is the drawable centre moved down by the top padding and the deform
        // offset.
        float centerX = drawable.getIntrinsicWidth() / 2.0f;
        int offsetY = offsetX;
        if (ThemeUtils.shouldUseThemeIcons()) {
            offsetY = DeformIconStyleManager.getInstance().getGlobalTranslateY(layoutType, offsetX, iconRadius);
        }
        float centerY = getPaddingTop()
                + drawable.getIntrinsicHeight() / 2.0f + offsetY;
        clipPath.addCircle(centerX,
                centerY, badgeRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        drawable.setColorFilter(null);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void showBadgeAnim(boolean on) {
        // Folders, dock icons and special containers never show the hand badge.
        if (this instanceof FolderIcon) {

        } else if (getItemContainer() == -101L) {

        } else if (!(this.isSpecialContainer() || this.isInSpecialContainer())) {
            if (!LauncherEnvironmentManager.getInstance().isLockDrag()) {
                // Launcher.getInstance() is used without a null check here.
                if (!(Launcher.getInstance().isWorkspaceState())) {
                    return;
                }
                this.initBadgeIcon();
                this.hoverTranslator.updateBadgeLayout();
                this.hoverTranslator.showOrHideBadge(true, on);
            }
        }
    }

    public void animateIconAlphaIn() {
        float fromAlpha = 0;
        // 判断动画是否正在运行，并获取当前值
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            fromAlpha = (float) alphaAnimator.getAnimatedValue();
            alphaAnimator.cancel();
        }

        // 初始化动画
        alphaAnimator = ValueAnimator.ofFloat(fromAlpha, 1.0f);
        alphaAnimator.setDuration(250);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animation) {
                super.onAnimEnd(animation);
                // 整体渐变，是1.0f
                ItemIcon.this.setAlpha(1.0f);
                ItemIcon.this.setItemIconDrawableAlpha(255);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                if (animation == null ||
                        animation.getAnimatedValue() == null) {
                    return;
                }
                Float value = (Float) animation.getAnimatedValue();
                int valueAlpha = (int) (255 * value);
                // 整体渐变
                ItemIcon.this.setAlpha(value);
                // The drawable alpha follows the view alpha, clamped to 0..255.
                ItemIcon.this.setItemIconDrawableAlpha(Math.max(0, Math.min(255, valueAlpha)));
            }
        });
        alphaAnimator.start();
    }

    /**
     * 分身的时候，起始点需要动态获取
     *
     * @param fromScreen 分身前的screen
     * @param toScreen 分身后的screen
     * @param toX 分身后的x
     * @param toY 分身后的y
     */
    public void startCloneAnimator(int fromScreen, int toScreen, int toX, int toY) {
        // presenter must be set.
        ItemInfo2 info = presenter.getInfo();
        if (info != null) {
            long container = info.getOrderIndex();
            // The item's attribute type and priority serve as its old column and row.
            int fromX = info.getAttributeType();
            int fromY = info.getPriority();
            // Dock 中的图标按最后一行的下一行计算
            animateCloneMove(fromScreen, toScreen, fromX,
                    container == -101L ? LauncherEnvironmentManager.getInstance().getRowCount() + 1 : fromY,
                    toX, toY, LauncherEnvironmentManager.getInstance().getColumnCount(),
                    LauncherEnvironmentManager.getInstance().getRowCount() + 1);
        } else {
            Logger.d(TAG, "startCloneAnimator: itemInfo==null");
        }
    }

    /**
     * 初始化角标
     */
    public final void initBadgeIcon() {
        if (hoverTranslator == null) {
            // Built once; its draw override uses the progress path directly in menu-hand state
            // whenever progress is set.
            hoverTranslator = new ItemIconTranslator(this, false) {
                @Override
                public void draw(Canvas canvas) {
                    if (this.getProgress() != -1.0f && ItemIcon.isMenuHandState()) {
                        drawProgress(canvas, this.getProgress());
                    } else {
                        super.draw(canvas);
                    }
                }
            };
            // Drawables depend on whether the icon lives on a folder page.
            this.setUnPickBadge((FolderPagedView) LauncherUtilities.findParentOfType(((View) ItemIcon.this), FolderPagedView.class) == null);
            this.hoverTranslator.setAnimation(350, BadgeIcon.DEFAULT_INTERPOLATOR);
        }
    }

    /**
     * 图标分身时的倾斜动画
     *
     * @param fromScreen 分身前的screen
     * @param toScreen   分身后的screen
     * @param fromX      图标在原来屏幕内的x
     * @param fromY      图标在原来屏幕内的y
     * @param toX        图标分身后放置在新屏幕的x
     * @param toY        图标分身后放置在新屏幕的y
     * @param maxXLine   横向最大格数
     * @param maxYLine   纵向最大格数
     */
    public void animateCloneMove(int fromScreen, int toScreen, int fromX, int fromY, int toX, int toY, int maxXLine, int maxYLine) {
        int maxLine = Math.max(maxXLine, maxYLine);
        // 平移X坐标的距离 = 平移后的绝对X坐标 - 平移前的绝对X坐标 + 当前图标的屏幕累计偏移量
        int distanceX = (toX - fromX) + (fromScreen - toScreen) * maxXLine;
        // x轴距离限制在 maxXLine 以内
        if (distanceX > maxXLine) {
            distanceX = maxXLine;
        } else if (distanceX < -maxXLine) {
            distanceX = -maxXLine;
        }
        // y轴位移距离
        int distanceY = toY - fromY;
        // 为了消除x轴和y轴不同的百分配效果，故使用相同的距离参照物
        int distance = Math.max(Math.abs(distanceX), Math.abs(distanceY));

        // No movement means no tilt.
        if (distance == 0) {
            Logger.d(TAG, "startCloneAnimator: " + getTitle() + " fromScreen=" + fromScreen
                    + " toScreen=" + toScreen
                    + " fromX=" + fromX
                    + " fromY=" + fromY
                    + " toX=" + toX
                    + " toY=" + toY
                    + " maxXLine=" + maxXLine
                    + " maxYLine=" + maxYLine);
            return;
        }

        // x，y在x、y轴方向的动画百分比
        float percentX = distanceX / (float) distance;
        // Example: distanceX -3 and distanceY 1 give percentX -1 and percentY about 0.33.
        float percentY = distanceY / (float) distance;

        // Runs 0 to 2 over 450 ms: the first half is a sine lobe at double height, the second a
        // single reverse lobe, ending near 0 at 2.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(450);
        animator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                super.onAnimUpdate(animation);
                if (ItemIcon.this.getPresenter().getInfo() == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                float sin;
                if (value <= 1f) {
                    sin = 2 * (float) Math.sin(value * Math.PI);
                } else {
                    sin = (float) Math.sin(value * Math.PI);
                }
                // With percentX -1, rotation Y reaches -50 degrees at 0.5 and swings back to 25 at
                // 1.5.
                ItemIcon.this.setRotationY(25 * percentX * sin);
                ItemIcon.this.setRotationX(-25 * percentY * sin);
            }
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending clock posts are removed so none run for a detached view.
        cancelDynamicUpdate();
    }

    public void resetBadgeState() {
        if (activateBadge != null) {
            // Both badges leave the animated draw path.
            activateBadge.setForAnim(false);
        }
        if (hoverTranslator != null) {
            hoverTranslator.setForAnim(false);
        }
    }

    public void releaseIcon() {
        // The animator stops and the icon is marked disabled.
        cancelAnimator();
        enabled = false;
    }

    public final void applyBadgeAppearance(boolean animate, boolean isDynamic) {
        // The badge drawer takes the current icon image; it redraws at once only when isDynamic is
        // false.
        this.badgeDrawer.setPressed(isDynamic);
        this.badgeDrawer.setAnimating(animate);
        this.badgeDrawer.setDrawable(iconDrawable);
        this.badgeDrawer.updateBounds();
        this.badgeDrawer.reset();
        if (!isDynamic) {
            this.invalidate();
        }
    }

    public final void applyIconScaleAnim(boolean animating, boolean fromDown) {
        // The scale drawer takes the current icon image and redraws at once only when fromDown is
        // false.
        this.iconScaleAnim.setAnimating(fromDown);
        this.iconScaleAnim.setFromDown(animating);
        this.iconScaleAnim.setDrawable(this.iconDrawable);
        this.iconScaleAnim.prepareIcon();
        this.iconScaleAnim.reset();
        if (!fromDown) {
            this.invalidate();
        }
    }

    /**
     * Unlike drawClippedIcon only the clipped circle is drawn, moved to the drawable origin; dock
     * icons get no deform offset.
     */
    public final void drawClippedIconWithOffset(Canvas canvas, Drawable drawable, ColorFilter filter) {
        int saveCount = canvas.save();

        clipPath.reset();
        int layoutType = LayoutMetrics.currentLayoutType();
        int iconRadius = ThemeUtils.getIconRadiusSetting();
        Launcher launcher = Launcher.getInstance();
        int offsetX = 0;
        if (launcher != null && getItemContainer() != -101L) {
            if (getItemContainer() >= 0) {
                layoutType = LauncherUtilities.getLauncherIndexLimit();
            }
            offsetX = DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, iconRadius);
        }
        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());

        float centerX = drawable.getIntrinsicWidth() / 2.0f;
        int offsetY = offsetX;
        if (ThemeUtils.shouldUseThemeIcons()) {
            offsetY = DeformIconStyleManager.getInstance().getGlobalTranslateY(layoutType, offsetX, iconRadius);
        }
        float centerY = getPaddingTop()
                + drawable.getIntrinsicHeight() / 2.0f + offsetY;
        clipPath.addCircle(centerX, centerY, badgeRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        drawable.setColorFilter(filter);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public final boolean isInHiddenContainer() {
        // Container -107 is the hidden container.
        long container = getItemContainer();
        return container == -107L;
    }

    public void startInstallAnim() {
        Logger.d(TAG, "startInstallAnim ");
        // Animates to 150, after which animToProgress refuses further targets.
        animToProgress(1000, 150, false);
    }
    public static ColorFilter dimFilter =
            new PorterDuffColorFilter(-1191182336, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter highlightFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);// 动画插值器
    /**
     * Clock image built once by drawMorphIcon and reused on later draws.
     */
    public Bitmap cachedBitmap;
    /**
     * Drawable used by getMaskedIconDrawable and put back by onDraw when a pressed clock timer
     * icon is seen in a menu state.
     */
    public Drawable originalDrawable;
    /**
     * This class's own press flag, kept beside View's pressed state.
     */
    public boolean pressed = false;
    /**
     * Set by setIsUpState; a release plays the up animation only when it is set.
     */
    public boolean upState = false;
    public boolean iconPressed = false;
    public boolean longPressed = false;
    /**
     * Gates drawForeground and the composite badge in onDraw.
     */
    public boolean foregroundEnabled = true;// 前景可见
    public PathInterpolator decelerateInterpolator = new PathInterpolator(0.25f,0.1f,0.25f,1.f);
    /**
     * Passed to the notification badge as its drag offset on every draw.
     */
    public int[] dragOffset;
    public float dragDuration;
    public int iconSize;
    public boolean quickClickFlag;

    /**
     * Called at the start of every draw; subclasses set up their per-draw state here.
     */
    public void onPrepareDraw() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layers paint in order, so later ones cover earlier ones; folder-preview icons return
        // before the press animation.
        onPrepareDraw();
        if (iconStyleChangeAnim != null && !iconStyleChangeAnim.isStopped()) {
            iconStyleChangeAnim.addIconOrder(this, iconStyleChangeAnimId);
            iconStyleChangeAnim.onDraw(this, canvas);
            // Each draw moves the icon to the next order slot of the style change animation.
            iconStyleChangeAnimId ++;
        }
        if (twoFrameAnim != null && !twoFrameAnim.isEnded()) {
            twoFrameAnim.draw(canvas);
        }

        if (animationHelper != null && this.foregroundEnabled) {
            animationHelper.draw(canvas);
        }
        // Folder previews draw the tinted icon, a clip circle when badgeRadius is set outside
        // explore mode, the two badges and the scale drawer.
        if (isFolderPreviewType()) {
            Drawable iconDrawable = getCompoundDrawables()[1];
            if (iconDrawable == null) {
                return;
            }
            ColorFilter filter = null;
            if (!isPressed()) {
                iconDrawable.setColorFilter(pressedColorFilter);
            } else {
                filter = highlightFilter;
                iconDrawable.setColorFilter(dimFilter);
            }
            super.onDraw(canvas);

            if (badgeRadius != -1) {
                boolean shouldDraw = !exploreTitleShow;
                if (shouldDraw) {
                    boolean inHiddenContainer = isInHiddenContainer();
                    if (inHiddenContainer) {
                        drawCircleClippedIcon(canvas, iconDrawable, filter);
                    } else {
                        drawClippedIconWithOffset(canvas, iconDrawable, filter);
                    }
                }
            }

            if (hoverTranslator != null) {
                hoverTranslator.draw(canvas);
            }

            if (activateBadge != null) {
                activateBadge.draw(canvas);
            }

            if (!iconScaleAnim.isReady()) {
                iconScaleAnim.drawAnim(canvas);
            } else if(exploreTitleShow){
                iconScaleAnim.drawIfPending(canvas);
            }

            return;
        }

        // A recycled original bitmap is only logged; drawing carries on.
        if (originalDrawable != null && originalDrawable instanceof BitmapDrawable
                && ((BitmapDrawable) originalDrawable).getBitmap() != null
                && ((BitmapDrawable) originalDrawable).getBitmap().isRecycled()) {
            String title = "xx";
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                title = getPresenter().getInfo().getTitle().toString();
            }
            Logger.error("Launcher.ItemIcon", "onDraw error! bitmap has been recycled." + title);
        }

        boolean whiteDrawable = false;
        if (getPresenter() != null && getPresenter().getInfo() != null) {
            whiteDrawable = getPresenter().getInfo().isFolderTypeInfo();
        }
        boolean isMCActivity = presenter != null && presenter.getInfo() != null
                && LauncherSpecialConstants.pelsaLiaActivity.getPackageName()
                    .equals(presenter.getInfo().getPackageName3());
        // Outside the menu states, for non-folder items and not for the PelsaLia activity while
        // PelsaLia shows, the press animation draws its frame.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_DRAG
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_FOLDER
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_FOLDER_DRAG
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_HAND
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_ALL_APPS
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_ALL_APPS_DRAG
                && !(PelsaLiaManager.getInstance().isPelsaLiaShowing() && isMCActivity && !(this instanceof ComponentIcon))
                && !whiteDrawable) {
            if (!iconAnimator.isReady()) {
                boolean isAnimatorRunning = LauncherTransitionController.getInstance().isAnyAnimRunning();
                if (isAnimatorRunning) {
                    // Trace sections are opened only while a transition animation runs.
                    Trace.traceBegin(8L, "iconPress_" +
                            (getComponentName() != null ? getComponentName().getPackageName() : "nu-ll"));
                }

                iconAnimator.updateTint(pressed);
                iconAnimator.drawFrame(canvas, pressed);

                if (isAnimatorRunning) {
                    Trace.traceEnd(8L);
                }
            }
        } else if (Launcher.getInstance() != null) {

            // In the menu states the press animation draws only its pressed image.
            iconAnimator.drawPressed(canvas);
        }

        if (Launcher.getInstance() != null) {
            Launcher.LauncherState state = Launcher.getInstance().getState();
            if (state == Launcher.LauncherState.MENU
                    || state == Launcher.LauncherState.MENU_ALL_APPS
                    || state == Launcher.LauncherState.MENU_FOLDER) {
                // A pressed clock timer icon in a menu state is reset to its original drawable.
                if (iconAnimator.isPressed() && getComponentName() != null
                        && LauncherSpecialConstants.clockTimerActivity
                            .getPackageName().equals(getComponentName().getPackageName())
                        && originalDrawable != null) {
                    iconAnimator.setPressed(false);
                    setCompoundDrawables(null, originalDrawable, null, null);
                }
            }
        }

        try {
            // TextView's draw is guarded so a bad drawable is logged instead of crashing.
            super.onDraw(canvas);
        } catch (Exception e) {
            String title = "";
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                title = getPresenter().getInfo().getTitle().toString();
            }
            Logger.errorWithThrowable("Launcher.ItemIcon", "Exception title = " + title,  e);
        }

        if (!iconScaleAnim.isReady()) {
            iconScaleAnim.drawAnim(canvas);
        } else if(exploreTitleShow){
            iconScaleAnim.drawIfPending(canvas);
        }

        if (foregroundEnabled) {
            if (iconStyleChangeAnim == null || iconStyleChangeAnim.isStopped()) {
                drawForeground(canvas);
            }
        }

        if(dynamicIconHelper != null){
            dynamicIconHelper.onDraw(canvas);
        }

        // Badge offsets are worked out on every frame from the item's count and the drag offset.
        if(notificationBadge != null && getPresenter() != null && getPresenter().getInfo() != null) {
            notificationBadge.setBadgeOffsets(getPresenter().getInfo().getAttribute().getNotificationNum(), dragOffset);
            // Inside a CellLayout the badge moves left by a dimension resource.
            if(getParent() != null && getParent().getParent() instanceof CellLayout){
                notificationBadge.setOffsetX(notificationBadge.getOffsetX() - getResources().getDimensionPixelSize(2131166825));
            }
            notificationBadge.draw(canvas);
        }

        if(dynamicBadge != null){
            dynamicBadge.draw(canvas);
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (activateAnim != null && !launcher.isInMultiWindow()) {
            // 未设置偏移量时，使用标题位置作为偏移量
            if (activateAnim.getOffsetX() == -1 || activateAnim.getOffsetY() == -1) {
                Point point = getTextPoint();
                if (point != null) {
                    activateAnim.setOffsetX(point.x);
                    activateAnim.setOffsetY(point.y);
                }
            }
            activateAnim.draw(canvas);
        }
        if (hoverTranslator != null) {
            hoverTranslator.draw(canvas);
        }

        if (activateBadge != null) {
            activateBadge.draw(canvas);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Only ACTION_HOVER_ENTER changes the accessibility text; getInfo() must be non-null.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            String oldDes = "";
            if (!TextUtils.isEmpty(getContentDescription())) {
                oldDes = getContentDescription().toString();
            }
            if (OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getInfo().getPackageName3())) {
                TalkBackManager.setSelectableDelegate(this,
                        getResources().getString(2131887362),
                        getResources().getString(2131887361),
                        getResources().getString(2131887343),
                        false);
            } else if (isDynamicClockIcon()) {
                DynamicClockIcon.getInstance(DynamicIconBase.CLOCK_COMPONENT).updateContentDescription(this);
            } else if (isDynamicCalendarIcon()) {
                DynamicCalendarIcon.getInstance().updateContentDescription(this);
            } else if(isDynamicWeekIcon()){
                DynamicWeekIcon.getInstance(getContext()).updateContentDescription(this);
            } else {
                if (presenter != null
                        && presenter.getInfo().getOrderIndex() == -107L) {
                    String desSuggest = getResources().getString(2131887366);
                    // The prefix is added once; the startsWith test stops it from repeating.
                    if (!oldDes.startsWith(desSuggest)) {
                        oldDes = desSuggest + oldDes;
                        setContentDescription(oldDes);
                    }
                    TalkBackManager.setSelectedDelegate(this,
                            getResources().getString(2131887363),
                            getResources().getString(2131887365) + getTitle(),
                            false);
                }
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (LauncherApplication.isQuadeTixProcess()) {
            // The global drawer process uses its own touch path.
            return handleTouchEvent(event);
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.error("Launcher.ItemIcon", "onTouchEvent launcher is null, so return false");
            // Returning false with no launcher means this gesture's later events do not come here.
            return false;
        }
        final boolean isCustomLongPress = launcher.isCustomLongPress();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                alarmHelper.reset();
                // A custom long press uses the 400 ms alarm; otherwise the helper's own check is
                // posted.
                if (isCustomLongPress) {
                    alarmHelper.schedule(400L);
                } else {
                    gridManager.postCheckForLongPress();
                }
                Logger.debug("Launcher.ItemIcon", "ItemIcon#onTouchEvent ACTION_DOWN customLongPress:"
                        + isCustomLongPress + ",title:" + getTitle());
                if (presenter != null) {
                    presenter.updateInfo(false, getTouchDownItemInfo());
                    presenter.hideFolder();
                }
                // TextView's own long click is turned off so only the helpers start a long press.
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.debug("Launcher.ItemIcon", "ItemIcon#onTouchEvent: ACTION_CANCEL...ACTION_UP title:"
                        + getTitle() + ",action:" + event.getActionMasked());
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touchPoint.set((int) event.getX(), (int) event.getY());
                }
                // Release or cancel plays the up state, then both long-press timers are stopped.
                onTouchDownTimeout(event.getActionMasked());
                alarmHelper.reset();
                gridManager.cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isCustomLongPress) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int deltaX = (int) Math.abs(x - touchDownX);
                    final int deltaY = (int) Math.abs(y - touchDownY);
                    boolean xMoved = deltaX > 60;
                    boolean yMoved = deltaY > 60;
                    // A move over 60 px on either axis cancels the long press and releases the
                    // press.
                    if (xMoved || yMoved) {
                        gridManager.cancelLongPress();
                        setIsUpState(true);
                        setIconPressed(false);
                    }
                }
                super.onTouchEvent(event);
                return true;
        }
        // Every event reaches TextView and is consumed.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (presenter == null) {
            Logger.debug("Launcher.ItemIcon", "mPresenter is null, return false \uff01");
            return false;
        }

        // The presenter decides whether the touch hits the icon.
        return presenter.handleTouch(event);
    }

    public void clearAndRedraw() {
        // twoFrameAnim must be non-null before this is called.
        twoFrameAnim.reset();
        invalidate();
    }

    @Override
    public boolean performClick() {
        // With TalkBack on, clicks are handled here and always consumed.
        if (TalkBackManager.getInstance().isEnabled()) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                if (launcher.isMenuState() && presenter != null) {
                    if (!LauncherEnvironmentManager.getInstance().isLauncherMode()) {
                        Logger.debug("Launcher.ItemIcon", "performClick mExecuteOnPicked:" + animating);
                        // In menu state an animating icon uses up the flag once instead of
                        // refreshing.
                        if (animating) {
                            animating = false;
                        } else {
                            presenter.refresh();
                        }
                    }
                } else if (isInHiddenContainer()) {
                    launcher.getOverflowIcon().handleItemClick();
                } else {
                    onIconClicked();
                }
                return true;
            }
        }
        // Without TalkBack the normal click path runs.
        return super.performClick();
    }

    public final void drawMorphIcon(Canvas canvas) {
        DynamicClockIcon wrapper = DynamicClockIcon.getInstance(DynamicIconBase.appContext);
        // The top drawable must be a BitmapDrawable, or the cast throws.
        BitmapDrawable drawable = (BitmapDrawable)getCompoundDrawables()[1];
        float scale;
        if (iconScaleAnim != null) {
            scale = iconScaleAnim.getScale();
        } else {
            scale = 1.0f;
        }
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (this instanceof MorphItemIcon) {
                MorphItemIcon morphItemIcon = (MorphItemIcon) this;
                ItemInfo2 info = morphItemIcon.getInfo();
                if (info != null) {
                    CellLayout2 cellLayout2 = morphItemIcon.getCellAndSpan();
                    if (cellLayout2 != null) {
                        IconMaskData cacheEntry = getIconCacheEntry(GridSpec.from(info.getSpanX(), info.getSpanY()));
                        int paddingNoMaskValue = cacheEntry != null ?
                                ((int) cacheEntry.mPaddingBottom - (int) cacheEntry.mPaddingTop) / 2 : 0;
                        // The clock image is built once and reused on later draws.
                        if (cachedBitmap == null) {
                            cachedBitmap = wrapper.createIconWithClock(drawable,
                                    rect, true, cellLayout2.getKind(), scale, info,
                                    info.getOrderIndex(),
                                    paddingNoMaskValue);
                        }

                        Drawable bitmapDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), cachedBitmap);
                        // Centres the scaled image, e.g. a 144 px bitmap at scale 0.8 moves 14 px.
                        float dx = (1.0f - scale) * cachedBitmap.getWidth() * 0.5f;
                        float dy = (1.0f - scale) * cachedBitmap.getHeight() * 0.5f;
                        if (drawFilter == null) {
                            drawFilter =
                                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        }

                        int offsetX = (int)dx + getIconToDrawablePaddingLeft() + getScrollX();
                        int offsetY = (int)dy + getPaddingTop() + getScrollY();
                        canvas.save();
                        // The filter adds anti-aliasing and bitmap filtering to the scaled draw.
                        canvas.setDrawFilter(drawFilter);
                        bitmapDrawable.setBounds(offsetX, offsetY,
                                (int)(cachedBitmap.getWidth() * scale) + offsetX,
                                (int)(cachedBitmap.getHeight() * scale) + offsetY);
                        bitmapDrawable.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Finish the badge animation and reset its always-show state.
     */
    public final void finishBadgeAnimation(BadgeIcon badgeIcon, int flag) {
        if(badgeIcon != null){
            // The animation is set to 250 ms; an always-show badge replays its state without
            // animation and loses the mark.
            badgeIcon.setAnimDuration(250);
            if(badgeIcon.isAlwaysShow()) {
                handleBadgeState(flag, false);
                badgeIcon.setAlwaysShow(false);
            }
        }
    }


    /**
     * Judge whether current icon is on workspace.
     */
    public final boolean isOnWorkspace(){
        return getItemContainer() == -100L || getItemContainer() >= 0L || this instanceof ComponentIcon;
    }

    /**
     * @see AllAppIcon
     */
    public Drawable getMaskedIconDrawable() {
        DynamicClockIcon wrapper = DynamicClockIcon.getInstance(DynamicIconBase.appContext);
        // Built from originalDrawable, which must be a BitmapDrawable, and only for morph and
        // all-app icons; other cases give null.
        Drawable drawable = originalDrawable;
        Drawable retDrawable = null;
        float scale = getRealToMaskScale();
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (this instanceof MorphItemIcon ||
                    this instanceof AllAppIcon) {
                ItemInfo2 info = null;
                int kind = 3;
                if (this instanceof MorphItemIcon) {
                    MorphItemIcon morphItemIcon = (MorphItemIcon) this;
                    CellLayout2 cellLayout2 = morphItemIcon.getCellAndSpan();
                    info = morphItemIcon.getInfo();
                    kind = cellLayout2.getKind();
                } else if (this instanceof AllAppIcon) {
                    info = getInfo();
                }

                if (info != null) {
                    IconMaskData cacheEntry = getIconCacheEntry(GridSpec.from(info.getSpanX(), info.getSpanY()));
                    // Half the mask's bottom-minus-top padding is passed as the clock offset, or 0
                    // without mask data.
                    int paddingNoMaskValue = cacheEntry != null ?
                            ((int) cacheEntry.mPaddingBottom - (int) cacheEntry.mPaddingTop) / 2 : 0;
                    Bitmap modifyBitmap = wrapper.createIconWithClock((BitmapDrawable)drawable,
                            rect, true, kind, scale, info,
                            info.getOrderIndex(), paddingNoMaskValue);
                    Drawable bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), modifyBitmap);
                    if (drawFilter == null) {
                        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    }

                    Canvas canvas = new Canvas();
                    canvas.setBitmap(Bitmap.createBitmap(modifyBitmap.getWidth()*1, modifyBitmap.getHeight()*1,
                            Bitmap.Config.ARGB_8888));
                    int offsetX = getIconToDrawablePaddingLeft() + 0 + getScrollX();
                    int offsetY = 0 + getPaddingTop() + getScrollY();
                    canvas.save();
                    canvas.setDrawFilter(drawFilter);
                    bitmapDrawable.setBounds(offsetX, offsetY,
                            modifyBitmap.getWidth() + offsetX,
                            modifyBitmap.getHeight() + offsetY);
                    bitmapDrawable.draw(canvas);
                    canvas.restore();
                    retDrawable = bitmapDrawable;
                }
            }
        }

        return retDrawable;
    }

    /*
     * Decide whether the dynamic clock of this icon needs to be refreshed,
     * according to the animation state, the launcher state and the screen the icon is on.
     * */
    public final boolean isNeedRefreshDynamicClock() {
        if (animationState == 6) {
            Logger.debug("Launcher.ItemIcon", "isNeedRefreshDynamicClock TYPE_MANUAL_CLOSED");
            return false;
        }

        // No item or launcher means no refresh.
        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        if (info == null) {
            return false;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        long folderId = info.getScreenId();
        // Origin-folder icons use their folder's screen; suggestion icons use their cell layout's
        // screen, or -1 without one.
        if (this instanceof OriginFolderClickIcon) {
            folderId = ((OriginFolderClickIcon) this).getOriginFolderIcon().getInfo().getScreenId();
        }
        if (this instanceof SuggestIcon) {
            CellLayout cellLayout = LauncherUtilities.findParentOfType(this, CellLayout.class);
            folderId = cellLayout != null ? cellLayout.getScreenId() : -1L;
        }
        // Without a workspace every screen id stays at Long.MIN_VALUE.
        long leftScreenId = Long.MIN_VALUE;
        long screenId = Long.MIN_VALUE;
        long rightScreenId = Long.MIN_VALUE;
        if (workspace != null) {
            CellLayout layout = workspace.getCurrentScreen();
            screenId = layout != null ? layout.getScreenId() : -1L;
            int screenIndex = workspace.getScreenIndex(screenId);
            leftScreenId = workspace.getScreenIdAt(screenIndex - 1);
            rightScreenId = workspace.getScreenIdAt(screenIndex + 1);
        }

        // 翻页动画过程中的刷新判断
        if (animationState == 4) {
            if (this instanceof AllAppIcon) {
                return true;
            }

            return isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
        } else if (animationState == 5) {
            if (this instanceof AllAppIcon) {
                return true;
            }
            return isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
        }

        // 根据当前launcher状态判断图标能否刷新
        Launcher.LauncherState currentState = launcher.getState();
        boolean isAllAppIcon = this instanceof AllAppIcon;
        Logger.debug("Launcher.ItemIcon", "isNeedRefreshDynamic Clock type currentState" + currentState + ", isAllAppIcon =" + isAllAppIcon);
        boolean needRefresh = false;

        switch (currentState) {
            case DRAG:
            case MENU:
            case USER_FOLDER:
            case LAYOUT_SWITCH:
            case MENU_DRAG:
            case MENU_FOLDER:
            case MENU_HAND:
            case MENU_FOLDER_DRAG:
            case USER_FOLDER_DRAG:
                // Editing, drag and folder states refresh every icon except all-app icons.
                return !isAllAppIcon;

            case WORKSPACE:
                // On the workspace, other icons follow the screen test and all-app icons refresh
                // only while the drawer is open.
                needRefresh = !isAllAppIcon && isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
                if (isAllAppIcon && (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().isOpened())) {
                    needRefresh = true;
                }
                return needRefresh;

            case ALL_APPS:
                // In all-apps state everything refreshes while the drawer controller runs;
                // otherwise only all-app icons.
                return (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().isControllerRunning()) ? true : isAllAppIcon;
            case ALL_APPS_DRAG:
                return isAllAppIcon || isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);

            case MENU_ALL_APPS:
            case MENU_ALL_APPS_DRAG:
            case MENU_SETTING:
                return true;
        }
        // States not listed never refresh.
        return false;
    }

    public final void resetBadgeIcon(){
        Logger.debug("Launcher.ItemIcon", "resetBadgeIcon");
        // References are dropped so each badge is rebuilt lazily on its next use.
        if (activateAnim != null) {
            activateAnim = null;
        }

        if (animationHelper != null) {
            animationHelper = null;
        }

        if (notificationBadge != null) {
            notificationBadge = null;
        }

        if (dynamicIconHelper != null) {
            dynamicIconHelper = null;
        }
    }

    // Set the compound drawable padding from the title padding and return the title padding.
    public final int updateCompoundDrawablePadding() {
        boolean isSortedIcon = getInfo() != null && getInfo().getOrderIndex() >= 0L;
        int titlePadding = IconTitleManager.getInstance().getIconTitlePadding();
        // Example: a title padding of 20 minus a margin of 4 and a title margin of 6 gives 10.
        setCompoundDrawablePadding(titlePadding
                - LauncherConfig.getInstance().getTitleMarginWithFlag(isSortedIcon, true)
                - getTitleMargin(LayoutMetrics.currentLayoutType()));

        return titlePadding;
    }
    public boolean flagged = false;
    public boolean isDeleting = false;
    public boolean isDimmed;
    public boolean isAnimatingIn = false;
    public boolean titleRefreshPending = false;
    public boolean exploreTitleNeedRefresh;



    public boolean dynamicIconEnabled;

    public boolean refreshCausedByOutOfTime;

    /**
     * 绘制文件夹的预览图背景
     * Draw folder preview background
     */
    public final Bitmap drawFolderPreview(Bitmap originIconBitmap) {
        // This must be a FolderIcon, or the cast throws.
        FolderIconDrawable folderIconDrawable = ((FolderIcon) this).getLeftFolderIconDrawable();
        Logger.d("Launcher.ItemIcon", "drawFolderPreview folderIconDrawable: " + folderIconDrawable);
        if (folderIconDrawable != null) {
            Bitmap iconBitmap = Bitmap.createBitmap(originIconBitmap.getWidth(), originIconBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            int translationY = 0;
            LauncherConfig launcherConfig = LauncherConfig.getInstance();
            if (Launcher.getInstance() != null &&
                    DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                translationY = DeformIconStyleManager.getInstance().
                        getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconRadiusSetting());
            }

            int padding = launcherConfig.getFolderPreviewPadding();
            int topPadding = launcherConfig.getFolderPreviewTopPadding();
            Logger.d("Launcher.ItemIcon", "drawFolderPreview translationY:" + translationY + ",padding:" + padding
                    + ",topPadding:" + topPadding);
            Canvas canvas = new Canvas();
            canvas.setBitmap(iconBitmap);
            canvas.save();
            canvas.drawBitmap(originIconBitmap, 0, 0, null);
            // The folder preview is drawn over a copy of the icon at the configured padding;
            // without a preview the original is returned.
            canvas.drawBitmap(folderIconDrawable.getIconBitmap(), padding, topPadding, null);
            canvas.restore();
            return iconBitmap;
        }
        return originIconBitmap;
    }

    /**
     * 判断全局抽屉时钟图标是否需要刷新
     * Whether need to refresh the clock icon in global drawer
     */
    public final boolean needsQuadeTixClockRefresh() {
        // state 6: the global drawer was closed manually
        if (animationState == 6) {
            Logger.d("Launcher.ItemIcon", "isNeedRefreshQuadeTixDynamicClock TYPE_MANUAL_CLOSED");
            return false;
        }
        presenter.getInfo();
        // States 4 and 5 refresh only all-app icons; other states need the drawer container to be
        // visible.
        if (animationState == 4) {
            if (!(this instanceof AllAppIcon)) {
                return false;
            }
        } else if (animationState == 5) {
            if (!(this instanceof AllAppIcon)) {
                return false;
            }
        } else {
            QuadeTixContainerView drawerContainerView = QuadeTixManager.getInstance().getContainer();
            if (drawerContainerView == null) {
                return false;
            }
            View drawerView = drawerContainerView.getDrawerContainerView();
            if (drawerView == null || drawerView.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理抬起的动画
     * Handle the up state animation
     */
    public void applyUpStateAnim() {
        if (this.iconAnimator == null) {
            return;
        }
        this.pressed = false;
        this.upState = true;

        if (this.iconDrawable != null) {
            // The drawable alpha is restored before the up animation takes its image.
            this.iconDrawable.setAlpha((int) (255 * normalScale));
        }

        if (isDynamicIcon()) {
            iconAnimator.refreshIconState();
        } else {
            iconAnimator.setDrawable(this.iconDrawable);
        }
        // Same step order as the release in setIconPressed.
        iconAnimator.startDown();
        iconAnimator.setUpRunning(true);
        iconAnimator.resetUpFrame();
    }

    /**
     * 获取默认大小的icon大小
     * Get the default icon size
     */
    public int getDefaultIconSize() {
        int value = ThemeUtils.getIconRadiusSetting();
        // Also sets the compound padding through measureIconSize.
        return measureIconSize(value);
    }


    /**
     * 设置外部显示的Title, 如果过长需要截断
     * Set external display title, truncated if too long
     */
    public void setActivateText(String text) {
        // Ellipsized without the extra padding.
        setEllipsizedText(text, false);
    }

    /**
     * 设置是否允许点击响应
     * Set whether allowed to click response
     *
     * @param isAllowClickEvent true:允许 false:不允许
     */
    @Override
    public void setAllowClickEvent(boolean isAllowClickEvent) {
        if (presenter != null) {
            presenter.setAllowClickEvent(isAllowClickEvent);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // A zero alpha is logged to trace vanishing icons.
        if (alpha == 0 && getPresenter() != null && getPresenter().getInfo() != null) {
            Logger.dNoNC("Launcher.ItemIcon", "setAlpha title=" + getPresenter().getInfo().getTitle() + ", set alpha 0");
        }
    }

    @Override
    public void setCompoundDrawablePadding(final int pad) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            return;
        }

        // Padding changes only on the main thread and only when the value differs; other threads
        // post the change.
        if (mainLooper.isCurrentThread()) {
            if (getCompoundDrawablePadding() != pad) {
                super.setCompoundDrawablePadding(pad);
            }
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler workspaceHandler = launcher.getHandler();
                if (workspaceHandler != null) {
                    workspaceHandler.post(() -> applyDrawablePadding(pad));
                }
            }
        }
    }

    public void setCompoundDrawables(Drawable drawable) {
        Looper loop = Looper.getMainLooper();
        if (loop == null) {
            return;
        }
        if (loop.isCurrentThread()) {
            // Other threads go through the launcher's handler; without one the drawable is
            // dropped.
            setCompoundDrawables(null, drawable, null, null);
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(() -> setIconDrawableOnly(drawable));
                }
            }
        }
    }

    @Override
    public void setError(CharSequence error, Drawable drawable) {
        super.setError(error, drawable);
    }

    public void setExploreIcon(Drawable icon) {
    }

    /**
     * 设置explore图标的文本大小
     * Set explore icon's title text size
     */
    public void setExploreTitlePaintSize(float textSize) {
        // Only the fallback paint changes, not the TextView's own paint.
        titlePaint.setTextSize(textSize);
    }

    /**
     * 设置explore图标的title显示
     * Set whether the explore title is shown
     */
    public void setExploreTitleShow(boolean show) {
        exploreTitleShow = show;
        // Setting the flag also clears the pending refresh mark.
        exploreTitleNeedRefresh = false;
    }

    public void setHideNotificationBadgeIconAnimStart(boolean go) {
        flagged = go;
    }

    public void setIconPressed(boolean iconPressed) {
        // The icon is registered as the pressed item before any early return.
        VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).setPressedItemIcon(this);
        if (Launcher.getInstance() != null) {
            // Presses are ignored while PelsaLia shows or when there is no top drawable.
            if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                return;
            }
            if (getCompoundDrawables()[1] == null) {
                Logger.d("Launcher.ItemIcon", "setIconPressed。 getCompoundDrawables()[1] is null. " + getTitle());
                return;
            }
            final long containerId = getItemContainer();
            // Presses on icons in a folder that exists but is not open are ignored.
            if (containerId >= 0) {
                // ignore presses on icons inside a folder that is not open
                LauncherPanel openedFolder = Launcher.getInstance().getCustomLayoutContainer2();
                if (openedFolder != null && openedFolder.getFolderInfo() != null
                        && openedFolder.getFolderInfo().getId() == containerId && !openedFolder.isOpen()) {
                    Logger.d("Launcher.ItemIcon", "setIconPressed return ,because pressed itemicon in closed folder," +
                            " icon title : " + getTitle());
                    return;
                }
            }
        }

        // Only a change of state does anything; folder icons and hidden drawables just record it.
        if (iconPressed != pressed) {
            pressed = iconPressed;
            if (iconDrawable != null) {
                if (this instanceof FolderIcon) {
                    return;
                }
                if (!iconVisible) {
                    return;
                }
                boolean isFolder = false;
                if (getPresenter() != null && getPresenter().getInfo() != null) {
                    isFolder = getPresenter().getInfo().isFolderTypeInfo();
                }
                // The notification badge follows the press when the item has a count and its badge
                // may show; getPresenter().getInfo() is used here without a null check.
                if (notificationBadge != null
                        && getPresenter() != null
                        && getPresenter().getInfo().getAttribute().getNotificationCount() > 0) {

                    boolean isCCL = getItemType() == 31;
                    String pkg = getPresenter().getInfo().getPackageName3();
                    if (NotificationBadgeSwitchManager.isAllBadgeShown()
                            && pkg != null
                            && NotificationBadgeSwitchManager.getInstance().isShowBadge(pkg, isCCL)) {
                        notificationBadge.onIconPressedChanged(pressed);
                    }
                }

                if (pressed) {
                    // The resting bounds are kept for getIconPressAnimOffset.
                    setOriginBounds(iconDrawable);
                    if (iconVisible) {
                        if (!isFolder) {
                            if (isDynamicIcon()) {
                                iconAnimator.refreshIconState();
                            } else {
                                iconAnimator.setDrawable(iconDrawable);
                            }
                            iconAnimator.startDown();
                            iconAnimator.resetUpFrame();
                        }
                    }
                } else {
                    // On release the alpha comes back, and the up animation plays only when
                    // upState was set.
                    iconDrawable.setAlpha((int) (255 * normalScale));
                    if (upState) {
                        if (!isFolder) {
                            if (isDynamicIcon()) {
                                iconAnimator.refreshIconState();
                            } else {
                                iconAnimator.setDrawable(iconDrawable);
                            }
                            iconAnimator.startDown();
                            iconAnimator.setUpRunning(true);
                            iconAnimator.resetUpFrame();
                        }
                    }
                }
            }
        }
    }


    public void setIconStyleChangeAnim(IconStyleChangeAnim iconStyleChangeAnim) {
        this.iconStyleChangeAnim = iconStyleChangeAnim;
    }

    public void setIconStyleChangeAnimId(int iconStyleChangeAnimId) {
        this.iconStyleChangeAnimId = iconStyleChangeAnimId;
    }

    /**
     * 设置是否正在被拖拽
     * Set whether the component is being dragged
     */
    public void setIsDragingForComponent(boolean isDragingForComponent) {
        this.isDragingForComponent = isDragingForComponent;
        // Starting a drag cancels a running title fade.
        if (isDragingForComponent && dragAnimator != null) {
            dragAnimator.cancel();
        }
    }

    public void setIsInOriginFolder(boolean isInOriginFolder) {
        dimmed = isInOriginFolder;
    }


    public void setIsUpState(boolean isup) {
        upState = isup;
    }

    /**
     * 设置图标Drawable的透明度
     * Set the alpha of the icon drawable
     */
    public void setItemIconDrawableAlpha(int alpha) {
        Logger.i("Launcher.ItemIcon", getTitle() + " setItemIconDrawableAlpha alpha:" + alpha
                + ", view's alpha: " + getAlpha()
                + ", visibility: " + getVisibility());
        if (alpha == 0) {
            Logger.wNoNC("Launcher.ItemIcon", "setItemIconDrawableAlpha alpha 0");
        }
        // The drawable is invalidated through its callback when that is this view, otherwise
        // directly.
        if (getCompoundDrawables()[1] != null) {
            getCompoundDrawables()[1].setAlpha(alpha);
            Drawable.Callback callback = getCompoundDrawables()[1].getCallback();
            // callback is this
            if (callback == this) {
                 getCompoundDrawables()[1].invalidateSelf();
            } else {
                Logger.d("Launcher.ItemIcon", " setItemIconDrawableAlpha title=" + getTitle() + ", compoundDrawables[1]"
                        + " callback:" + callback + ", this:" + this);
                invalidateDrawable(getCompoundDrawables()[1]);
            }
        } else {
            Logger.e("Launcher.ItemIcon", "setItemIconDrawableAlpha title=" + getTitle() + ", compoundDrawables[1] is null.");
        }

        // Alpha 0 marks the icon hidden and hides the composite badge; coming back from hidden
        // calls onIconBecameVisible.
        if (alpha == 0) {
            Logger.d("Launcher.ItemIcon", "setItemIconDrawableAlpha title=" + getTitle() + ", alpha is 0");
            if (getCompoundDrawables()[1] != null) {
                iconVisible = false;
            }
            if (animationHelper != null) {
                animationHelper.showOrHideBadge(false, false);
            }
        } else {
            if (!iconVisible) {
                onIconBecameVisible();
            }
            iconVisible = true;
        }
    }

    public void setNeedTitleAlphaAnim(boolean isLongPressed) {
        this.isLongPressed = isLongPressed;
    }

    public void setOriginBounds(Drawable drawable) {
        // Copies the bounds, so later changes to the drawable do not move them.
        originBounds.set(drawable.getBounds());
    }

    /**
     * 设置动画进度并计算裁剪半径
     * Set the animation progress and the clip radius
     */
    public void setProgress(int percent) {
        // Radius = (half width - start) * percent / 100 in int maths, e.g. (60 - 0) * 33 / 100 =
        // 19; with no region measured the radius keeps its old value.
        badgeRadius2 = percent;
        if (defaultStyleId != -1 && defaultIndex != -1) {
            badgeRadius = (defaultStyleId - defaultIndex) * percent / 100;
        }
    }

    /**
     * 设置图标刷新是否由过期状态变化引起
     * Set whether the icon refresh is caused by the out-of-time state change
     */
    public void setRefreshCauseByOutOfTimeChanged(boolean refresh) {
        this.refreshCausedByOutOfTime = refresh;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
    }

    public void setShowNotificationBadgeIconAnimStart(boolean go) {
        this.isDeleting = go;
    }

    @Override
    public void setTag(final int key, final Object tag) {
        // Item tags are added to the presenter, which must then be set.
        if ((tag != null) && (tag instanceof ItemInfo2)) {
            presenter.addInfo((ItemInfo2) tag);
        }
        super.setTag(key, tag);
    }

    @Override
    public void setTextColor(int color) {
        // Hidden-container colours go through the ColorStateList override with alpha 0.
        if (isInHiddenContainer()) {
            ColorStateList list = ColorStateList.valueOf(color);
            if (list != null) {
                list = list.withAlpha(0);
                setTextColor(list);
            } else {
                super.setTextColor(color);
            }
        } else {
            super.setTextColor(color);
        }
    }

    public void setTextColorIconSaizeAnim(ColorStateList colors) {
        // Dock colours are made transparent; the ColorStateList override is skipped.
        boolean hiddenWorkspace = getItemContainer() == -101L;
        if (hiddenWorkspace && colors != null) {
            colors = colors.withAlpha(0);
        }
        super.setTextColor(colors);
    }

    @Override
    public void setTitle(String title) {
        // Workspace icons get the title style, others the plain text style.
        if (isOnWorkspace()) {
            LayoutMetrics.applyTitleStyle(this);
        } else {
            LayoutMetrics.applyTextStyle(this);
        }
        refreshTextSize();
        // Dock, hidden and -120 items show no title text.
        if (presenter != null && presenter.getInfo() != null &&
                (presenter.getInfo().getOrderIndex() == -101L
                        || presenter.getInfo().getOrderIndex() == -107L
                        || presenter.getInfo().getOrderIndex() == -120L
                )) {
            setText("");
            return;
        } else if (presenter != null && presenter.getInfo() != null &&
                OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            // Out-of-time apps get an ellipsized label and return before the colour step.
            if (AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
                applyActivateTitle();
            } else {
                setText(OutOfTimeAppManager.getInstance().getEllipsizedLabel(getTitle()));
            }
            return;
        } else if (presenter != null && presenter.getInfo() != null
                && AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
            // Activatable apps get the padded title, and the flag moves to the new text position.
            setActivateText(title);
            Point p = getTextPoint();
            if (activateAnim != null && p != null) {
                activateAnim.setOffsetX(p.x);
                activateAnim.setOffsetY(p.y);
                activateAnim.invalidateBadge();
            }
        } else {
            setText(title);
        }
        // Colour and shadow are worked out again after every title change.
        applyTitleColorAndShadow(-1);
    }


    public void setTitleBgStyle(int style) {
        titleBgStyle = style;
    }


    public void setTitleColor(int color) {
        // The colour argument is not used; the colour is recomputed.
        applyTitleColorAndShadow(-1);
    }


    public void setUseRealTitleColor(boolean value) {
        // Only hidden-container and folder icons can be dimmed.
        isDimmed = value && (isInHiddenContainer() || this instanceof FolderIcon);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 0 is View.VISIBLE; any other value is logged.
        if (visibility != 0 && getPresenter() != null && getPresenter().getInfo() != null) {
            Logger.dNoNC("Launcher.ItemIcon", "setVisibility title=" + getPresenter().getInfo().getTitle() + ", set visibility inVisibility");
        }
    }

    public boolean isStaticIcon() {
        // Base icons report false; drawDynamicIcon uses the value to choose 1 s or 60 s refreshes.
        return false;
    }

    public final Bitmap scaleOverFlowIconAndTitle(Bitmap bitmap, int rowType) {
        ViewDescriptionManager manager = ViewDescriptionManager.getInstance();
        OverflowViewDescription overFlowDescription = manager.getOverflow();
        // Folders get the preview composited first; component icons pick row type 4 when wider
        // than tall and 5 otherwise.
        if (this instanceof FolderIcon) {
            bitmap = drawFolderPreview(bitmap);
        } else if (this instanceof ComponentIcon) {
            ItemInfo2 info = getInfo();
            if (info != null) {
                if (info.getSpanX() > info.getSpanY()) {
                    rowType = 4;
                } else {
                    rowType = 5;
                }
            }
        }
        if (Launcher.getInstance() != null) {
            OverFlowContainerIconView overflowView = Launcher.getInstance().getOverflowIcon();
            if (overflowView != null) {
                // The overflow view receives the preview before it is scaled.
                overflowView.setItemIconPreviewBmp(bitmap);
            }
        }
        float scale = overFlowDescription.computeOverflowIconScale(getPresenter().getInfo(), bitmap, rowType);
        bitmap = BitmapUtils.scaleBitmap(bitmap, scale);
        // The padding is worked out from the current one for the row type.
        int padding = overFlowDescription.resolveOverflowPadding(rowType, getCompoundDrawablePadding());
        setCompoundDrawablePadding(padding);
        Logger.d("Launcher.ItemIcon", "scaleOverFlowIconAndTitle done title : " + getTitle() + ",icon size:" + bitmap.getWidth()
                + "," + bitmap.getHeight() + ",itemIcon size:" + getWidth() + "," + getHeight() + ",overFlowPadding:" + padding);
        return bitmap;
    }

    /**
     * 初始化icon大小
     * Initialize the icon size
     */
    public int refreshIconSize() {
        refreshTextSize();
        // The title size is refreshed before the padding is measured.
        int value = ThemeUtils.getIconRadiusSetting();
        return measureIconSize(value);
    }

    public final void drawCircleClippedIcon(Canvas canvas, Drawable clipDrawable, ColorFilter colorFilter) {
        int save = canvas.save();
        clipPath.reset();
        int translationY = 0;
        if (Launcher.getInstance() != null && DeformIconStyleManager.getInstance().isDeformStyleZero()) {
            translationY = DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting());
        }
        // The deform offset is scaled by the overflow icon scale, e.g. 6 at 0.5 gives 3.
        translationY *= ViewDescriptionManager.getInstance().getOverflow().getIconScale();
        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());
        float x = clipDrawable.getIntrinsicWidth() / 2f;
        float y = clipDrawable.getIntrinsicHeight() / 2f + getPaddingTop();
        clipPath.addCircle(x, y + translationY, badgeRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        clipDrawable.setColorFilter(colorFilter);
        clipDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }


    /**
     * Hides the notification badge with an animation of duration ms, for the out phase of an icon
     * style change. restoreNotificationBadge brings it back when the change is over.
     */
    public void startHideNotificationBadgeIconAnim(int duration) {
        if (notificationBadge == null) {
            return;
        }
        notificationBadge.setAnimDuration(duration);
        notificationBadge.showOrHideBadge(false, true);
    }

    /**
     * Shows the notification badge with an animation of duration ms, for the in phase of an icon
     * style change.
     */
    public void startShowNotificationBadgeIconAnim(int duration) {
        if (notificationBadge == null) {
            return;
        }
        notificationBadge.setAnimDuration(duration);
        notificationBadge.showOrHideBadge(true, true);
    }

    public ValueAnimator titleStyleAnimator;

    /**
     * Fades the title in over duration ms during an icon style change. The style animation calls
     * this on every frame, so a call while the fade runs is ignored.
     */
    public void startTitleShowAnim(int duration) {
        startTitleStyleAnim(true, duration);
    }

    /**
     * Fades the title out over duration ms during an icon style change.
     */
    public void startTitleHideAnim(int duration) {
        startTitleStyleAnim(false, duration);
    }

    private void startTitleStyleAnim(boolean show, int duration) {
        if (titleStyleAnimator != null && titleStyleAnimator.isRunning()) {
            return;
        }
        // A show runs alpha 0 to 1, a hide 1 to 0, both times the alpha ceiling.
        titleStyleAnimator = show ? ValueAnimator.ofFloat(0.0f, 1.0f) : ValueAnimator.ofFloat(1.0f, 0.0f);
        titleStyleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) animation.getAnimatedValue();
                ItemIcon.this.setTextColor(ItemIcon.this.getTextColors()
                        .withAlpha((int) (ItemIcon.getMaxAlpha(ItemIcon.this) * anim)));
            }
        });
        titleStyleAnimator.setInterpolator(LauncherUtilities.DEFAULT_INTERPOLATOR);
        titleStyleAnimator.setDuration(duration);
        titleStyleAnimator.start();
    }

    public boolean isShowNotificationBadgeAnimStart() {
        return isDeleting;
    }

    /**
     * 更新图标与标题的间距
     * Update the padding between icon and title
     */
    public int updateCompoundDrawablePadding2() {
        int totalPadding;
        // Sorted icons in layout 4 take the lazy padding minus the icon area height and title
        // margin; others use updateCompoundDrawablePadding.
        if (LayoutMetrics.currentLayoutType() == 4
                && getInfo() != null && getInfo().getOrderIndex() >= 0) {
            int lazyIconTitlePadding = IconTitleManager.getInstance().getLazyIconTitlePadding();
            int contentPadding = lazyIconTitlePadding - LauncherConfig.getInstance().
                    getIconAreaHeight(true, true)
                    - getTitleMargin(LauncherUtilities.getLauncherIndexLimit());
            setCompoundDrawablePadding(contentPadding);
            totalPadding = lazyIconTitlePadding;
        } else {
            totalPadding = updateCompoundDrawablePadding();
        }
        return totalPadding;
    }

    public boolean isInPressedState() {
        // Returns isAnimatingIn.
        return isAnimatingIn;
    }

    /**
     * 设置TextView文本，超出长度时缩略显示
     * Set the TextView text, ellipsized when beyond the length
     */
    public void setEllipsizedText(CharSequence text, boolean increaseCompoundPadding) {
        if (text == null) {
            return;
        }
        try {
            TextPaint paint = getPaint();
            if (paint == null) {
                paint = titlePaint;
            }
            int textPadding;
            int textWidth;
            ComponentName componentName = getComponentName();
            // Special activities get the text unchanged.
            if (componentName != null && LauncherSpecialConstants.isStkUnicomActivity(componentName.getPackageName(), componentName.getClassName())) {
                setText(text);
                return;
            }
            Resources res = LauncherApplication.getInstance().getResources();
            LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
            boolean isReplaced = getInfo() != null && getInfo().getOrderIndex() >= 0;
            final int layoutType = LayoutMetrics.currentLayoutType();
            textPadding = res.getDimensionPixelSize(2131169202);
            // Sorted icons use the icon width (or the alternate one), other icons the cell width,
            // and all-app icons their own width.
            if (LauncherEnvironmentManager.getInstance().useAlternateIconWidth()) {
                textWidth = manager.getAltIconWidth();
            } else {
                textWidth = manager.getIconWidth();
            }
            if (!isReplaced) {
                textWidth = manager.getCellWidth();
            }
            if (this instanceof AllAppIcon) {
                textWidth = LauncherEnvironmentManager.getInstance().getAllAppsIconWidth();
            }
            // Text fits when the width exceeds its width plus 2.5 paddings, e.g. 200 - (150 + 20)
            // = 30; sorted icons in layout 4 then get one leading space.
            if (textWidth - (paint.measureText(String.valueOf(text)) + textPadding * 2.5) > 0) {
                if (isReplaced && layoutType == 4) {
                    setText(" " + text);
                    return;
                }
                setText(text);
                return;
            }

            // Text that does not fit gets two leading spaces for the flag when the padding is to
            // grow.
            if (increaseCompoundPadding) {
                setText("  ");
                append(text);
            } else if (text instanceof String) {
                if (((String) text).startsWith(" ") || ((String) text).endsWith(" ")) {
                    text = ((String) text).trim();
                }

                // In RTL the text is ellipsized to leave room for two trailing spaces; in LTR it
                // gets two leading ones.
                if (LauncherUtilities.isRtl()) {
                    textWidth -= 10;
                    setText(TextUtils.ellipsize(text, paint,
                            Math.min(textWidth, paint.measureText((String) text)) - paint.measureText("  "),
                            TextUtils.TruncateAt.END)
                            .toString()
                            + "  ");
                } else {
                    setText("  " + text);
                }
            }
        } catch (Exception e) {
            Logger.d("Launcher.ItemIcon", "setActivateText exception " + e);
        }
    }
    public static int sDefaultState = -1;
    /**
     * Lets folder-preview icons always pass the rect invalidate filter.
     */
    public boolean alwaysInvalidate = false;
    /**
     * Clock refresh period and current delay, both worked out in drawDynamicIcon.
     */
    public long shortDuration = 1000L;
    public long longDuration = 1000L;
    public boolean isClockRefreshScheduled = false;
    public int hoverIndex;
    /**
     * Carried in and out of each clock draw through a two-element array.
     */
    public int draggedIndex;
    public boolean hasPendingRefresh;
    public boolean clearDirtyAfterInvalidate;
    public IconAttachment iconAttachment;

    public int measureIconSize(int iconSizeType) {
        int padding;
        int drawableHeight;
        // Layout 6 and 1080x2520 screens return the title padding instead of a drawable height.
        if (LayoutMetrics.currentLayoutType() == 6) {
            return updateCompoundDrawablePadding();
        }
        if (ScreenScaler.getInstance().isScreen1080x2520()) {
            return updateCompoundDrawablePaddingScaled();
        }
        Logger.debug("Launcher.ItemIcon",
                "iconSizeType: " + LauncherEnvironmentManager.getInstance().getIconSizeType());
        int layoutType = LayoutMetrics.currentLayoutType();
        int scaleType = IconTitleManager.getInstance().getScaleIndex();
        // Sorted icons and layout 5 share a table, layout 4 has its own; size type 0 uses the
        // narrow padding, the others the layout width.
        if ((this.getInfo() != null && this.getInfo().getOrderIndex() >= 0L) || layoutType == 5) {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167176);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167175);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167174);
                padding = this.iconLayoutWidth;
            }
        } else if (layoutType == 4) {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167179);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167178);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167177);
                padding = this.iconLayoutWidth;
            }
        } else {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167173);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167172);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167171);
                padding = this.iconLayoutWidth;
            }
        }
        // Example: padding 160 - height 140 + a mini change of -8 gives 12.
        int drawablePadding = (padding - drawableHeight) + getMiniChange();
        int dp6 = IconTitleManager.getInstance().getIconTitlePadding();
        // Sorted icons outside layout 5 pick their title padding from the newer resources by
        // series, scale index and size type.
        if (layoutType != 5 && getInfo() != null && this.getInfo().getOrderIndex() >= 0) {
            boolean isSerise_Y = LauncherUtilities.isSeriesY();
            if (isSerise_Y && scaleType == 4 && iconSizeType == 2) {
                dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
            } else {
                if (iconSizeType == 2) {
                    if (scaleType == 5) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
                    } else if (scaleType == 6) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_3);
                    } else {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new);
                    }
                } else {
                    if (iconSizeType == 1 && scaleType == 6) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
                    } else {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new);
                    }
                }
            }
        }
        // Sets the padding and returns the drawable height, not the padding.
        setCompoundDrawablePadding(drawablePadding + dp6);
        return drawableHeight;
    }

    public void setProgressByType(int changedType, int duration) {
        // Types 0, 1 and 2 match the hand badge, pick mark and notification badge; other values
        // are ignored.
        switch (changedType) {
            case 0:
                if (this.hoverTranslator != null) {
                    this.hoverTranslator.setAnimDuration(duration);
                }
                break;
            case 1:
                if (this.activateBadge != null) {
                    this.activateBadge.setAnimDuration(duration);
                }
                break;
            case 2:
                if (this.notificationBadge != null) {
                    this.notificationBadge.setAnimDuration(duration);
                }
                break;
        }
    }

    public void onItemInfoChanged(AppInfo appInfo, ItemAttribute itemAttribute) {
        // Only the download progress follows the changed info.
        this.updateDownloadProgress(appInfo);
    }

    @Override
    public void setColor(int colorType) {
        // The badge of that type gets a 400 ms duration and is shown animated.
        setProgressByType(colorType, 400);
        handleBadgeState(colorType, true);
    }

    @Override
    public boolean isRemovable() {
        // Without a presenter nothing is removable.
        if (this.presenter != null) {
            return this.presenter.isRemovable();
        } else {
            return false;
        }
    }

    /**
     * Hook for subclasses; nothing is done here.
     */
    public void onBindInfo(ItemInfo2 itemInfo2, ItemAttribute itemAttribute) {
    }

    @Override
    public void bindInfo(ItemAttribute itemAttribute) {
        if (this.presenter != null) {
            // Without a presenter the attribute is dropped.
            this.presenter.bindInfo(itemAttribute);
        }
    }

    public Drawable applyIconDrawable() {
        Drawable resultDrawable = getMaskedIconDrawable();
        if (resultDrawable != null) {
            // The masked drawable is set directly, so iconDrawable keeps its old value.
            setCompoundDrawables(null, resultDrawable, null, null);
            return resultDrawable;
        } else {
            return null;
        }
    }

    /**
     * Draws the dynamic icon if this icon has one.
     * @param canvas the canvas to draw on
     */
    public final void drawIcon(Canvas canvas) {
        if (isDynamicIcon()) {
            boolean pausePosted = false;
            drawDynamicIcon(canvas, pausePosted);
        }
    }

    /**
     * draw clock dynamic icon immediately and schedule the next refresh
     * @param canvas the canvas to draw on
     * @param pausePosted true to skip scheduling the next refresh
     */
    public final void drawDynamicIcon(Canvas canvas, boolean pausePosted) {
        // Cleared first; set again only when a next refresh is posted.
        isClockRefreshScheduled = false;
        int layoutType = LayoutMetrics.currentLayoutType();
        int currentIconRadius = ThemeUtils.getIconRadiusSetting();
        boolean needRefreshDynamic = LauncherApplication.isQuadeTixProcess()
                ? needsQuadeTixClockRefresh() : isNeedRefreshDynamicClock();
        boolean isInFolder = (this instanceof OriginFolderClickIcon);
        // State 6 still draws one frame, but no next refresh is posted.
        if (needRefreshDynamic || animationState == 6) {
            DynamicClockIcon calendarDynamicIcon = DynamicClockIcon
                    .getInstance(DynamicIconBase.DEFAULT_COMPONENT);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getCompoundDrawables()[1];
            long timeWasted = 0L;
            if (this instanceof FolderIcon) {
                timeWasted = System.currentTimeMillis() - animStartTime;
                FolderIcon folderIcon = (FolderIcon) this;
                // Folder icons refresh their preview instead of drawing a clock.
                folderIcon.refreshPreview();
            } else if (bitmapDrawable != null && !exploreTitleShow) {
                if (iconAnimator != null && !iconAnimator.isReady()) {
                    iconAnimRunning = true;
                }
                // While the press animation runs the intrinsic size is used, otherwise the current
                // bounds.
                int iconWidth = iconAnimRunning
                        ? bitmapDrawable.getIntrinsicWidth() : bitmapDrawable.getBounds().width();
                int iconHeight = iconAnimRunning
                        ? bitmapDrawable.getIntrinsicHeight() : bitmapDrawable.getBounds().height();
                int drawableLeft = getIconToDrawablePaddingLeft();
                int drawableTop = getPaddingTop();
                if (getPresenter() == null) { return; }
                ItemInfo2 wsItemInfo = getPresenter().getInfo();
                int maskTop = 0;
                IconMaskData iconCacheEntry = this.getIconCacheEntry(
                        GridSpec.createFromIndex(wsItemInfo.getSpanX(), wsItemInfo.getSpanY()));
                if (iconCacheEntry != null) {
                    int bottompadding = (int) iconCacheEntry.mPaddingBottom;
                    int toppadding = (int) iconCacheEntry.mPaddingTop;
                    maskTop = (bottompadding - toppadding) / 2;
                }
                // The centre is the drawable centre moved up by half the mask padding difference,
                // e.g. left 28, top 20 and width 144 give x 100 and y 92 before the offset;
                // suggestion icons skip the offset.
                int offset = this instanceof SuggestIcon ? 0 : maskTop;
                int halfWidth = iconWidth / 2;
                int halfHeight = iconHeight / 2;
                int drawableX = halfWidth + drawableLeft;
                int drawableY = halfHeight + drawableTop - offset;
                int translateX = drawableX + this.getScrollX();
                int translateY = drawableY + this.getScrollY();
                timeWasted = System.currentTimeMillis() - animStartTime;
                int alpha = bitmapDrawable.getAlpha();
                int[] previousTypes = {this.hoverIndex, this.draggedIndex};
                // Morph icons in the workspace, dock or special containers draw the simple clock
                // for their cell.
                if ((this instanceof MorphItemIcon) && (this.getItemContainer() == -100L
                        || this.getItemContainer() == -101L
                        || this.getItemContainer() == -120L
                        || this.getItemContainer() == -121L
                        || this.getItemContainer() >= 0L)) {
                    int cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    calendarDynamicIcon.setGestureMode(false);
                    calendarDynamicIcon.drawExploreClockSimple(bitmapDrawable, canvas, translateX, translateY, alpha, previousTypes, this.getRealToMaskScale(), cellIndex, this.getItemContainer());
                } else if (isInHiddenContainer()) {
                    int cellIndex = 3;
                    if (this instanceof MorphItemIcon) {
                        cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    }
                    calendarDynamicIcon.setGestureMode(true);
                    calendarDynamicIcon.drawExploreClockSimple(bitmapDrawable, canvas, translateX, translateY, alpha, previousTypes, ViewDescriptionManager.getInstance().getOverflow().getIconScale(), cellIndex, this.getItemContainer());
                } else {
                    calendarDynamicIcon.setGestureMode(false);
                    float realToMaskScale = this.getRealToMaskScale();
                    // Other icons shift by the mask padding, e.g. 8 px gives +4 on x and +12 on y,
                    // then move up by the deform offset.
                    translateX += this.allAppIconMaskPadding >> 1;
                    translateY += this.allAppIconMaskPadding + (this.allAppIconMaskPadding >> 1);
                    translateY -= DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, currentIconRadius);
                    calendarDynamicIcon.updateExploreClock(bitmapDrawable, canvas, translateX, translateY,
                            alpha, previousTypes, realToMaskScale, 3, true, this.getItemContainer(), false,
                            null, false);
                }
                this.hoverIndex = previousTypes[0];
                this.draggedIndex = previousTypes[1];
                if (this.iconAnimator == null || this.iconAnimator.isReady()) {
                    iconAnimRunning = false;
                }
                // The clock bitmap is released after each draw.
                releaseClockBitmap();
            } else {
                if (this.exploreTitleShow) {
                    drawMorphIcon(canvas);
                }
            }
            // One-second refreshes need the clock switch on and a static-icon report outside the
            // hidden container; folder icons and all other cases refresh every 60 s.
            boolean clockSwitch = LauncherEnvironmentManager.getInstance().getClockSettings().isDynamicClockEnabled();
            boolean iconIsCurrentDynamic = this.isStaticIcon();
            if (clockSwitch && iconIsCurrentDynamic && !this.isInHiddenContainer()) {
                shortDuration = 1000L;
                if (isInFolder) {
                    shortDuration = 60000L;
                }
            } else {
                shortDuration = 60000L;
            }
            // Draw lag sets the next delay: with a 1 s period, a draw 1.2 s after the last (0.2 s
            // late) keeps 1 s, 1.5 s halves the current delay, 2 s or more goes back to 1 s.
            if (timeWasted - shortDuration < shortDuration / 3) {
                longDuration = shortDuration;
            } else if (timeWasted - shortDuration < shortDuration) {
                longDuration /= 2L;
            } else {
                longDuration = shortDuration;
            }
            animStartTime = System.currentTimeMillis();
            isClockRefreshScheduled = true;
            // A stopped clock or a paused post does not schedule another draw.
            if (animationState == 6 || pausePosted) {
                Logger.debug("Launcher.ItemIcon", "need to stop refresh clock, currentDynamicIconChangedType " + animationState);
                isClockRefreshScheduled = false;
                return;
            }
            // Align per-second refreshes to the next whole second
            long deltaTime = animStartTime % 1000L;
            // One-second refreshes align to the next whole second, e.g. 250 ms past it posts in
            // 750 ms.
            if (longDuration == 1000L && deltaTime != 0L) {
                postDynamicUpdate(longDuration - deltaTime);
            } else {
                postDynamicUpdate(longDuration);
            }
            Logger.debug("Launcher.ItemIcon",
                    "dynamicClockUpdate mMinClockRefreshThreshold =" + this.longDuration
                            + ", mLastClockTime= " + animStartTime);
        }
    }

    /**
     * update Download Progress
     * @param appInfo the app whose download progress is shown
     * @return true if the progress changed
     */
    public final boolean updateDownloadProgress(AppInfo appInfo) {
        boolean isUpdateDownloadProgress = false;
        // The progress is compared with dropIndex, the value the last progress animation finished
        // on.
        int progress = appInfo.getExtraIndex();
        Logger.debug("Launcher.ItemIcon", "isUpdateDownloadProgress progress: " + progress + ", mPreProgress: " + this.dropIndex);
        if (this.dropIndex != progress) {
            isUpdateDownloadProgress = true;
            // 150 is not animated here.
            if (progress != 150) {
                animToProgress(200L, progress, false);
            }
        } else {
            // An unchanged value just redraws, skipping the folder-preview filter.
            super.invalidate();
        }

        return isUpdateDownloadProgress;
    }

    public void updateIcon(Drawable icon, ItemInfo2 itemInfo) {
        updateIcon(icon, false, itemInfo);
    }

    public void updateIcon(Drawable icon, boolean noUpdate, ItemInfo2 itemInfo) {
        // Hidden-container icons only get intrinsic bounds; all others go through sizing, dimming
        // and caching.
        if (icon != null && !isInHiddenContainer()) {
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                Logger.debug("Launcher.ItemIcon", "updateIcon title=" + this.getPresenter().getInfo().getTitle());
            }
            Logger.debug("Launcher.ItemIcon", "isOriginalDensity " + ScreenScaler.getInstance().isUnscaled()
                            + ",width:" + icon.getIntrinsicWidth() + ",height:" + icon.getIntrinsicHeight()
                            + ",size:" + environmentManager.getMaxIconSize() + ",isBuildinTheme:"
                            + ThemeUtils.isKnownThemeVersion() + " , getMorphIconSizeDefault "
                            + environmentManager.getMorphIconSizeDefault());
            float scale = ScreenScaler.getInstance().getFixedScale(true);
            // Oversized icons on unknown themes are redrawn at the maximum size, except component,
            // widget, morph and shortcut icons; zero-size drawables get the maximum bounds.
            if ((icon.getIntrinsicWidth() != 0 && icon.getIntrinsicHeight() != 0) || (this instanceof ComponentIcon) || (this instanceof AllWidgetIcon)) {
                if (!ThemeUtils.isKnownThemeVersion() && (icon.getIntrinsicWidth() > environmentManager.getMaxIconSize() || icon.getIntrinsicHeight() > environmentManager.getMaxIconSize())
                        && !(this instanceof ComponentIcon) && !(this instanceof AllWidgetIcon)
                        && !(this instanceof MorphItemIcon) && !(this instanceof ShortcutIcon)) {
                    int mIconSize = environmentManager.getMaxIconSize();
                    Bitmap bitmap = BitmapUtils.drawableToBitmapSized(icon, mIconSize, mIconSize);
                    icon = new CopyableBitmapDrawable(getResources(), bitmap);
                    icon.setBounds(0, 0, mIconSize, mIconSize);
                } else {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
            } else {
                icon.setBounds(0, 0, environmentManager.getMaxIconSize(), environmentManager.getMaxIconSize());
            }

            // Out-of-time apps are dimmed, except items in container -120.
            if (getPresenter() != null && getPresenter().getInfo() != null
                    && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())) {
                if (getPresenter().getInfo().getOrderIndex() != -120L) {
                    Drawable drawable = IconProcessUtil.createDimmedDrawable(getContext(), icon);
                    if (drawable instanceof BitmapDrawable) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        icon = drawable;
                    }
                } else {
                    Logger.debug("Launcher.ItemIcon",
                            "updateIcon sug widget icon and out of time icon, packageName:"
                                    + getPresenter().getInfo().getPackageName3());
                }
            }

            boolean isMorphIconStyle = this instanceof MorphItemIcon;
            if (isMorphIconStyle) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else if (this instanceof AllWidgetIcon) {
                // Widget previews use span times widget cell size, capped by the image, e.g. 2 x
                // 200 = 400 capped at 360, then times 0.9 gives 324.
                LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) this.getPresenter().getInfo();
                int width = widgetInfo3.getSpanX() * environmentManager.getWidgetCellWidth();
                int height = widgetInfo3.getSpanY() * environmentManager.getWidgetCellHeight();
                Logger.debug("Launcher.ItemIcon", "updateIcon AllWidgetIcon width = " + width
                        + ", height=" + height + ", icon.getIntrinsicWidth()=" + icon.getIntrinsicWidth()
                        + ", icon.getIntrinsicHeight()=" + icon.getIntrinsicHeight());
                width = Math.min(width, icon.getIntrinsicWidth());
                height = Math.min(height, icon.getIntrinsicHeight());
                if (scale - 1.0f < 0.0f) {
                    width = (int) (width * scale);
                    height = (int) (height * scale);
                }
                icon.setBounds(0, 0, width, height);
            }

            if (getPresenter() != null) {
                ItemInfo2 info = getPresenter().getInfo();
                boolean isCallCallogIcon = false;
                // Item types 30 and 31 on morph icons at cell index 3 in container -100 have their
                // bitmap cached under component and user, with the clone user for type 31.
                if (info.getType() == 30 || info.getType() == 31) {
                    isCallCallogIcon = true;
                }
                ComponentName componentName = info.getAttribute().getComponentName();
                if (componentName != null && isCallCallogIcon && isMorphIconStyle && BitmapCache.getInstance().isCacheEnabled() && !LauncherApplication.isQuadeTixProcess()) {
                    int cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    if (this.getItemContainer() == -100L && cellIndex == 3
                            && !DynamicIconBase.isClockPackage(info.getAttribute().getComponentName()) && icon instanceof CopyableBitmapDrawable) {
                        UserHandleCompat userCompat = info.getType() == 31
                                ? CloneAppManager.getInstance().getCloneUserHandle()
                                : info.getAttribute().getUser();
                        ComponentUserKey cacheKey = new ComponentUserKey(info.getAttribute().getComponentName(), userCompat);
                        Bitmap updateBitmap = ((CopyableBitmapDrawable) icon).getBitmap();
                        BitmapCache.getInstance().put(cacheKey, updateBitmap);
                    }
                }
            }
            // The stored drawable is updated before the title drawer is refreshed from it.
            this.iconDrawable = icon;
            refreshTitleState();
        } else if (icon != null && isInHiddenContainer()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            this.iconDrawable = icon;
        }
        // The compound drawable is set even when icon is null, which clears the top drawable.
        setCompoundDrawables(icon);
    }

    @Override
    public FolderEditor getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(FolderEditor presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTextColor(ColorStateList color) {
        // Origin-folder click icons always hide the title; merge-animation shortcuts pass the
        // colour through; skipped-click icons ignore the call.
        if (this instanceof OriginFolderClickIcon) {
            super.setTextColor(color.withAlpha(0));
            Logger.debug("Launcher.ItemIcon", "hide title by OriginFolderClickIcon");
            return;
        } else if (this instanceof ShortcutIcon && ((ShortcutIcon) this).getHideTitleByMergeRemindAnim()) {
            super.setTextColor(color);
            Logger.debug("Launcher.ItemIcon", "hide title by Merge Anim");
            return;
        } else if (this.canHandleClick()) {
            return;
        }
        // Special containers always get a transparent title with no shadow.
        boolean isSpecialView = this.isSpecialContainer() || this.isInSpecialContainer();
        if (isSpecialView) {
            super.setTextColor(this.getTextColors().withAlpha(0));
            setShadowLayer(0, 0, 0, Color.BLACK);
            return;
        }
        ItemInfo2 itemInfo2 = this.getPresenter() != null ? this.getPresenter().getInfo() : null;
        // Workspace, dock, hidden, folder and app-shortcut items follow the animation setting and
        // explore-title state.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() == -100L
                || itemInfo2.getOrderIndex() == -101L
                || this.isInHiddenContainer() || itemInfo2.getOrderIndex() >= 0 || itemInfo2 instanceof AppShortcutInfo) {
            ColorStateList mTitleColor = this.getTextColors();
            // With animation on, a title outside explore mode keeps its current colours at alpha
            // 0.
            if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                if (mTitleColor != null) {
                    super.setTextColor(!this.exploreTitleShow ? mTitleColor.withAlpha(0) : color);
                } else {
                    super.setTextColor(!this.exploreTitleShow ? color.withAlpha(0) : color);
                }
                setShadowLayer(0, 0, 0, getResources().getColor(R.color.icon_title_shadow_color));
            } else if (!this.isInHiddenContainer() && this.getItemContainer() != -101L) {
                if (isDimmed || isLongPressed) {
                    super.setTextColor(color);
                } else {
                    super.setTextColor(color.withAlpha(this.mTextAlpha));
                }
            } else {
                super.setTextColor(color.withAlpha(0));
            }
            this.invalidate();
            return;
        }
        // All-app titles are opaque when the opaque setting or night mode is on, else alpha 153 of
        // 255.
        if (this instanceof AllAppIcon) {
            boolean isTitleOpaque = LauncherEnvironmentManager.getInstance().isTitleOpaque();
            if (isTitleOpaque) {
                super.setTextColor(color.withAlpha(255));
            } else {
                if (NightModeHelper.isNightMode()) {
                    super.setTextColor(color.withAlpha(255));
                } else {
                    super.setTextColor(color.withAlpha(153));
                }
            }
        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (top != null && top.getAlpha() < 255) {
            Logger.error("Launcher.ItemIcon", "setCompoundDrawables error!! title=" + this.getTitle() + ", alpha=" + top.getAlpha());
        } else if (this.getTitle() != null && top == null) {
            Logger.debug("Launcher.ItemIcon", "setCompoundDrawables top is null. title=" + this.getTitle());
        }
        if (this.presenter != null) {
            ItemInfo2 itemInfo2 = this.presenter.getInfo();
            // For item type 32 the progress region is measured from the new top drawable, so the
            // clip radius follows its outline.
            if (itemInfo2 != null && itemInfo2.getType() == 32) {
                Bitmap clonedIcon = IconProcessUtil.drawableToBitmap(top);
                setProgressRegion(clonedIcon);
            }
        }
        // Loading type 1 records the first screen load time.
        if (LoadTimeRecord.loadingType == 1) {
            LoadTimeRecord.finishFirstScreen(System.currentTimeMillis(), "ItemIcon setCompoundDrawables");
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Same filter as invalidate(), with alwaysInvalidate added and clearDirtyAfterInvalidate
        // deciding whether dirty is cleared.
        if (!isFolderPreviewType()) {
            super.invalidate(l, t, r, b);
        } else if (this.hoverTranslator != null && this.hoverTranslator.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.activateBadge != null && this.activateBadge.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.animationHelper != null && this.animationHelper.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.alwaysInvalidate) {
            super.invalidate(l, t, r, b);
        } else if (this.dirty) {
            super.invalidate(l, t, r, b);
            if (this.clearDirtyAfterInvalidate) {
                this.dirty = false;
            }
        } else if (this.forceInvalidate) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public abstract int getChildCount();
    public boolean scaleIcon = true;
    public IconWobbleAnim wobbleAnim = null;
    public boolean visibleFlag = true;

    public int layoutState;
    public Runnable finishRunnable;
    public int drawState;

    /**
     * Badge drawer for the hand badge and the pick mark; it never treats the state as menu and
     * moves the canvas itself.
     */
    public static class ItemIconTranslator extends BadgeDrawer {
        public int leftOffset = 0;
        public int topOffset = 0;

        public ItemIconTranslator(View mainView, boolean forAnim) {
            super(mainView, forAnim);
            // False here, so the zero-count early return in drawProgress does not stop these
            // badges, which carry no count.
            drawWhenHidden = false;
        }

        @Override
        public boolean isMenuState() {
            return false;
        }

        @Override
        public boolean translateBadgeCanvas(Canvas canvas, float x, float y) {
            // 只有桌面上的图标在该布局下才偏移角标
            boolean translate = true;
            // In layout type 4, workspace items (container -100) of the listed view types are not
            // translated; a drag view uses its origin view's container, or -999 when unknown.
            if (LayoutMetrics.getLayoutType() == 4) {
                if (mMainView instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) mMainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mMainView instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView itemIcon = (LauncherAppWidgetHostView) mMainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mMainView instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer itemIcon = (LauncherActivityViewContainer) mMainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mMainView instanceof DragView) {
                    View view = ((DragView) mMainView).getOriginView();
                    long info = -999;
                    if (view instanceof ItemIcon) {
                        info = ((ItemIcon) view).getInfo() != null ? ((ItemIcon) view).getInfo().getContainer() : -999;
                    } else if (view instanceof LauncherAppWidgetHostView) {
                        info = ((LauncherAppWidgetHostView) view).getInfo() != null ? ((LauncherAppWidgetHostView) view).getInfo().getContainer() : -999;
                    } else if (view instanceof LauncherActivityViewContainer) {
                        info = ((LauncherActivityViewContainer) view).getInfo() != null ? ((LauncherActivityViewContainer) view).getInfo().getContainer() : -999;
                    }
                    translate = info != -100L;
                }
            }
            // All-app icons shift x by -leftOffset and y by +leftOffset; untranslated items shift
            // x by leftOffset and y by -topOffset.
            if (mMainView instanceof AllAppIcon) {
                x = -leftOffset + x;
                y = leftOffset + y;
            } else {
                if (!translate) {
                    x += leftOffset;
                }
                if (!translate) {
                    y -= topOffset;
                }
            }

            canvas.translate(x, y);
            // True tells drawProgress the canvas has already moved.
            return true;
        }
    }

    /**
     * @description 提供图标的角标信息
     */
    public static class MorphBadgeDrawer extends BadgeDrawer {
        public MorphBadgeDrawer(View mainView, boolean forAnim) {
            super(mainView, forAnim);
        }

        @Override
        public boolean isMenuState() {
            return false;
        }

        public void setBadgeListener(BadgeIcon.BadgeDrawable listener) {
            // The morph copy draws with the notification badge's drawable.
            this.mBadgeDrawable = listener;
        }

        public void refreshLayout(boolean forAnim, boolean translate) {
            // Container and badge insets are worked out again before the base shows the badge.
            updateItemContainer();

            //获取AppIcon实例
            AllAppIcon allAppIcon = null;
            if (mMainView instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) mMainView;
            } else if (mMainView instanceof DragView && (((DragView) mMainView).getOriginView()) instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) ((DragView) mMainView).getOriginView();
            }
            if (allAppIcon != null) {
                if (allAppIcon.getPresenter() instanceof AppIconPresenter) {
                    badgeSize[0] = mMainView.getResources().getDimensionPixelSize(2131165386);
                    badgeSize[1] = 0;
                } else {
                    badgeSize[0] = mMainView.getResources().getDimensionPixelSize(2131165385);
                    badgeSize[1] = mMainView.getResources().getDimensionPixelSize(2131165387);
                }
            } else {
                if (translate) {
                    MorphItemIcon.computeDefaultOffset(notificationNum, badgeSize, itemContainer);
                } else {
                    MorphItemIcon.computeOffset(notificationNum, badgeSize, itemContainer, ThemeUtils.getIconSizeValue(), ThemeUtils.getIconRadiusValue() == 1);
                }
            }
            super.applyShowOrHide(forAnim, true, true);
        }
    }

    /**
     * @description 提供图标的角标信息
     */
    public static class BadgeDrawer extends BadgeIcon {
        /**
         * Scale and progress of the host icon's press animation, which the badge follows while
         * the icon is pressed.
         */
        public float pressedScale = 1.0f;
        public float pressedProgress = 0.0f;

        /**
         * Takes the press animation's scale and progress at the time of the press so the badge can
         * follow it.
         */
        public void onIconPressedChanged(boolean pressed) {
            setPressed(pressed);
            if (pressed && mMainView instanceof ItemIcon && ((ItemIcon) mMainView).iconAnimator != null) {
                IconPressAnim pressAnim = ((ItemIcon) mMainView).iconAnimator;
                pressedScale = pressAnim.getScale();
                pressedProgress = pressAnim.progress;
            } else {
                pressedScale = 1.0f;
                pressedProgress = 0.0f;
            }
            invalidateBadge();
        }

        public int notificationNum;
        public long itemContainer;
        public ItemIcon itemIcon;
        public float offsetX2;
        public float offsetY2;

        /**
         * The fixed screen scale, read once when the drawer is built.
         */
        public final float density = ScreenScaler.getInstance().getFixedScale(true);
        /**
         * Badge insets: index 0 from the right edge, index 1 from the top.
         */
        public final int[] badgeSize = new int[2];
        public boolean drawWhenHidden = true;

        public BadgeDrawer(View mainView, boolean forAnim) {
            super(mainView, forAnim);
        }

        @Override
        public void showOrHideBadge(boolean forAnim, boolean immediately) {
            // Container first, then insets by host type, then the base show or hide.
            updateItemContainer();
            //获取AppIcon实例
            AllAppIcon allAppIcon = null;
            ContainerForIconInFolder containerForIconInFolder = null;
            SuggestIcon suggestItemView = null;
            OriginFolderClickIcon originFolderClickIcon = null;
            OriginFolderPreview originFolderPreview = null;

            if (mMainView instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) mMainView;
            } else if (mMainView instanceof DragView && (((DragView) mMainView).getOriginView()) instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) ((DragView) mMainView).getOriginView();
            } else if (mMainView instanceof OriginFolderIcon) {
                // 原生文件夹图标使用默认偏移
            } else if (mMainView instanceof OriginFolderClickIcon) {
                originFolderClickIcon = (OriginFolderClickIcon) mMainView;
            } else if (mMainView instanceof OriginFolderPreview) {
                originFolderPreview = (OriginFolderPreview) mMainView;
            } else if (mMainView instanceof ContainerForIconInFolder) {
                containerForIconInFolder = (ContainerForIconInFolder) mMainView;
            } else if (mMainView instanceof SuggestIcon) {
                suggestItemView = (SuggestIcon) mMainView;
            }
            if (allAppIcon != null) {
                // All-app icons in screen model 2 use a smaller x inset with no y inset.
                if (LauncherEnvironmentManager.getInstance().getScreenModel() == 2) {
                    badgeSize[0] = mMainView.getResources().getDimensionPixelSize(2131165386);
                    badgeSize[1] = 0;
                } else {
                    badgeSize[0] = mMainView.getResources().getDimensionPixelSize(2131165385);
                    if ((mMainView instanceof DragView) && (((DragView) mMainView).getOriginView()) instanceof AllAppIcon) {
                        badgeSize[1] = mMainView.getResources().getDimensionPixelSize(2131166314);
                    } else {
                        badgeSize[1] = mMainView.getResources().getDimensionPixelSize(2131165387);
                    }
                }
            } else if (originFolderClickIcon != null || originFolderPreview != null || containerForIconInFolder != null) {
                // Origin-folder icons, previews, folder containers and suggestions draw with no
                // inset.
                badgeSize[0] = 0;
                badgeSize[1] = 0;
            } else if (suggestItemView != null) {
                badgeSize[0] = 0;
                badgeSize[1] = 0;
            } else {
                MorphItemIcon.computeDefaultOffset(notificationNum, badgeSize, itemContainer);
            }
            super.showOrHideBadge(forAnim, immediately);
        }

        public long getItemContainer2() {
            return itemContainer;
        }

        public int getNotificationNum() {
            return notificationNum;
        }

        public int[] getBadgeSize() {
            return badgeSize;
        }

        public boolean drawCustomBadge(Canvas canvas, Drawable badgeIcon, float progress) {
            return false;
        }

        public boolean isMenuState() {
            Launcher launcher = Launcher.getInstance();
            boolean flag = false;
            if (launcher != null) {
                Launcher.LauncherState state = launcher.getState();
                // The menu states listed here; MENU_HAND is not one of them.
                if ((state == Launcher.LauncherState.MENU) || (state == Launcher.LauncherState.MENU_DRAG) || (state == Launcher.LauncherState.MENU_FOLDER) || (state == Launcher.LauncherState.MENU_FOLDER_DRAG) || (state == Launcher.LauncherState.MENU_ALL_APPS) || (state == Launcher.LauncherState.MENU_ALL_APPS_DRAG)) {
                    flag = true;
                }
            }
            return flag;
        }

        public boolean translateBadgeCanvas(Canvas canvas, float destX, float destY) {
            // False means drawProgress moves the canvas itself.
            return false;
        }

        public void updateItemContainer() {
            // A drag view uses its origin's container; unknown hosts get -999.
            if (mMainView instanceof ItemIcon) {
                itemContainer = ((ItemIcon) mMainView).getItemContainer();
                itemIcon = (ItemIcon) mMainView;
            } else if (mMainView instanceof DragView) {
                View view = ((DragView) mMainView).getOriginView();
                if (view instanceof ItemIcon) {
                    itemContainer = ((ItemIcon) view).getItemContainer();
                    itemIcon = ((ItemIcon) view);
                } else if (view instanceof LauncherAppWidgetHostView) {
                    if (((LauncherAppWidgetHostView) view).getInfo() != null) {
                        itemContainer = ((LauncherAppWidgetHostView) view).getInfo().getContainer();
                    }
                }

            } else if (mMainView instanceof OriginFolderIcon) {
                itemContainer = ((OriginFolderIcon) mMainView).getItemContainer();
            } else {
                itemContainer = -999;
            }
        }

        public void onBadgeVisibilityChanged(boolean visibilityFlag) {

        }

        public void setNotificationNum(int num) {
            notificationNum = num;
        }

        @Override
        public void drawProgress(Canvas canvas, float progress) {
            // 该容器中的图标不绘制角标
            if (itemContainer == -107L) {
                return;
            }
            if (getNotificationNum() <= 0 && drawWhenHidden) {
                if (itemIcon != null) {
                    Logger.debug("Launcher.ItemIcon", "doDraw itemInfo: " + itemIcon.getInfo());
                }
                return;
            }
            Drawable badgeIcon = getBadgeDrawable();
            boolean visibility = isVisibleInState();
            if (badgeIcon == null) {
                Logger.debug("Launcher.ItemIcon", "badgeIcon onDraw return 4 : ");
                return;
            }

            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                Logger.debug("Launcher.ItemIcon", "doDraw : launcher is null");
                return;
            }
            Launcher.LauncherState state = launcher.getState();
            Launcher.LauncherState state2 = launcher.getLastState();
            boolean state2Visibility = ((state2 == Launcher.LauncherState.WORKSPACE) || (state2 == Launcher.LauncherState.USER_FOLDER)) && mForAnim;
            // In a menu state only animated drawers coming from the workspace or a user folder
            // draw.
            if (!(!isMenuState() || state2Visibility)) {
                return;
            }
            final int scrollX = mMainView.getScrollX();
            final int scrollY = mMainView.getScrollY();
            int drawableWidth = badgeIcon.getIntrinsicWidth();
            int drawableHeight = badgeIcon.getIntrinsicHeight();
            if (drawableWidth <= 0 || drawableHeight <= 0) {
                Logger.debug("Launcher.ItemIcon", "badgeIcon onDraw return 6 : ");
                return;
            }
            canvas.save();
            if (!drawCustomBadge(canvas, badgeIcon, progress)) {
                // Alpha follows the progress unless pressed.
                if (!mPressed) {
                    badgeIcon.setAlpha((int) (255 * progress));
                }
            }
            final ItemIcon itemIcon = (mMainView instanceof ItemIcon) ? (ItemIcon) mMainView : null;
            final OriginFolderIcon originFolderIcon = (itemIcon == null && mMainView instanceof OriginFolderIcon) ? (OriginFolderIcon) mMainView : null;
            float badgeScale = 1F;
            int notificationNumLeftMargin = 0;
            float iconScale;
            boolean scale;

            if (itemIcon != null) {
                // The transition scale is used, or the progress while the press animation runs;
                // delete mode, a press and an origin folder in explore mode each take their own
                // scale.
                iconScale = LauncherTransitionController.getInstance().getIconScale();
                scale = !(itemIcon.getIconPressAnim().isPressed() || itemIcon.getIconPressAnim().isUpRunning());
                if (!scale) {
                    iconScale = progress;
                }
                if (isDeleteMode(this.itemIcon)) {
                    iconScale = itemIcon.getIconScaleAnim().getScale();
                }
                if (density - 1.0f < 0 && notificationNum > itemIcon.getNotificationNumMax()) {
                    notificationNumLeftMargin = itemIcon.getNotificationNumLeftMargin();
                }
            } else {
                iconScale = progress;
                scale = false;
            }

            if (mPressed) {
                iconScale = getProgress();
            }
            if (originFolderIcon != null && originFolderIcon.getExploreTitleShow()) {
                iconScale = originFolderIcon.getOriginFolderScaleAnim().getScale();
            }

            float transX = 0;
            float transY = 0;
            if (mMainView instanceof DragView) {
                View originView = ((DragView) mMainView).getOriginView();
                if (originView instanceof ItemIcon) {
                    ItemIcon originIcon = (ItemIcon) originView;
                    // Drag views are larger than their origin, so the badge moves by half the
                    // difference, e.g. 240 against 200 gives 20.
                    transX = (mMainView.getMeasuredWidth() - originView.getMeasuredWidth()) / 2F;
                    transY = (mMainView.getMeasuredHeight() - originView.getMeasuredHeight()) / 2F;
                    if (originIcon.getIconPressAnim() != null && (state == Launcher.LauncherState.DRAG || state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.WORKSPACE || state == Launcher.LauncherState.USER_FOLDER || state == Launcher.LauncherState.ALL_APPS_DRAG)) {
                        badgeScale = originIcon.getIconPressAnim().getScale();
                    }
                }
            } else if ((mMainView instanceof FolderIcon || mMainView instanceof OriginFolderIcon) && itemContainer == -101L
                    && Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                Hotseat hotseat = Launcher.getInstance().getHotseat();
                if (hotseat.getContent() != null) {
                    float hotseatItemScale = hotseat.getContent().getItemScale();
                    float hotseatFolderItemScale = hotseat.getContent().getItemFolderScale();
                    if (hotseatItemScale > 0 && hotseatFolderItemScale > 0) {
                        // Dock folders scale the badge by item scale over folder scale, e.g. 0.9 /
                        // 0.75 = 1.2.
                        badgeScale = hotseatItemScale / hotseatFolderItemScale;
                        visibility = false;
                    }
                }
            }

            float cx = mMainView.getPivotX() / (mMainView.getMeasuredWidth()) * (mMainView.getMeasuredWidth());
            float cy = mMainView.getPivotY() / (mMainView.getMeasuredHeight()) * (mMainView.getMeasuredHeight());

            float offsetScale1 = 1 / pressedScale;

            // While pressed the badge is enlarged by the inverse press scale, e.g. 40 / 0.9 gives
            // 44; other radius settings add 0.1025 to the height factor.
            if (mPressed && pressedScale > 0) {
                drawableWidth = (int) (drawableWidth * offsetScale1);
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    drawableHeight = (int) (drawableHeight * offsetScale1);
                } else {
                    drawableHeight = (int) (drawableHeight * (offsetScale1 + 0.1025F));
                }
            }

            //x坐标
            float badgeX;
            if (mPressed) {
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    badgeX = mMainView.getMeasuredWidth() - transX - drawableWidth - notificationNumLeftMargin - badgeSize[0] * (1f - pressedProgress);
                } else {
                    badgeX = mMainView.getMeasuredWidth() - transX - drawableWidth - notificationNumLeftMargin - badgeSize[0] - 3f;
                }
            } else {
                // Right-aligned: view width minus drag offset, badge width, inset and margin, e.g.
                // 200 - 40 - 10 = 150.
                badgeX = mMainView.getMeasuredWidth() - transX - drawableWidth - badgeSize[0] - notificationNumLeftMargin;
            }
            //y坐标
            float badgeY;
            if (mPressed) {
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    badgeY = mMainView.getPaddingTop() + transY + badgeSize[1] * (1f - pressedProgress);
                } else {
                    badgeY = mMainView.getPaddingTop() + transY + badgeSize[1];
                }
            } else {
                badgeY = mMainView.getPaddingTop() + transY + badgeSize[1];
            }
            offsetX2 = badgeSize[0];
            offsetY2 = badgeSize[1];
            // Scaled around the pivot: x 150 with pivot 100 at scale 0.9 becomes 145; y 10 moves
            // toward pivot 100 by 10 percent to 19.
            if (scale) {
                // 相对于缩放中心点的坐标
                float getScaleCenterX = badgeX - cx;
                // 缩放之后的坐标
                float getScaleLeft = getScaleCenterX * iconScale;
                // 再重置原来的坐标
                badgeX = getScaleLeft + cx;
                float getScaleCenterY = cy - badgeY;
                float getScaleTop = getScaleCenterY * (1f - iconScale);
                badgeY = badgeY + getScaleTop;
            } else if (!visibility) {
                if (mPressed) {
                    badgeX = badgeX + (1f - iconScale) * drawableWidth;
                } else {
                    badgeX = badgeX + (1f - iconScale) * drawableWidth / 2;
                    badgeY = badgeY + (1f - iconScale) * drawableHeight / 2;
                }
            }
            // 按拖拽或底栏缩放比例围绕中心点重新定位，并加上滚动偏移
            float destX = cx + (badgeX - cx) * badgeScale + scrollX;
            float destY = badgeY + (cy - badgeY) * (1f - badgeScale) + scrollY;
            // In the dock the badge undoes the hotseat item scale: 0.8 gives an inverse of 1.25,
            // so a 40 px badge becomes 50 px and moves 10 px left.
            if (itemContainer == -101L && ((mMainView instanceof ItemIcon) || (mMainView instanceof OriginFolderIcon))) {
                float itemScale;
                Hotseat hotseat;
                boolean is47Large;
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                        && (hotseat = Launcher.getInstance().getHotseat()) != null) {
                    itemScale = hotseat.getItemScale();
                    is47Large = hotseat.is47Large();
                } else {
                    itemScale = 1.0f;
                    is47Large = false;
                }
                float viewScaleX = mMainView.getScaleX();
                if ((mMainView instanceof FolderIcon) || (mMainView instanceof OriginFolderIcon)) {
                    // 文件夹图标
                    float offsetScale4 = HotseatCellLayout.getFolderTo47LargeScale();
                    if (is47Large && offsetScale4 != 0) {
                        itemScale = viewScaleX / offsetScale4;
                        if (ThemeUtils.shouldUseThemeIcons()) {
                            itemScale *= HotseatCellLayout.getThirdIconToLargeScale();
                        }
                    }
                } else {
                    //当前是单应用图标
                    if ((!(viewScaleX < itemScale) && !(viewScaleX > 1)) || is47Large) {
                        itemScale = viewScaleX;
                    }
                }
                float inverseScale = 1 / itemScale;
                float scale2 = (inverseScale - 1) * drawableWidth * badgeScale;
                destX = destX - scale2;
                //计算缩放后的角标图标宽高
                drawableWidth = (int) (drawableWidth * inverseScale);
                drawableHeight = (int) (drawableHeight * inverseScale);
            }

            //计算缩放后的角标绘制宽高
            int width = (int) (drawableWidth * badgeScale * iconScale);
            int height = (int) (drawableHeight * badgeScale * iconScale);

            if (!translateBadgeCanvas(canvas, destX, destY)) {
                canvas.translate(destX, destY);
            }
            Rect rect = new Rect(0, 0, drawableWidth, drawableHeight);

            // Drawing is clipped to the badge rect; visible badges are inset by one pixel on each
            // side.
            canvas.clipRect(rect);
            if (visibility) {
                badgeIcon.setBounds(1, 1, drawableWidth - 1, drawableHeight - 1);
            } else {
                badgeIcon.setBounds(0, 0, width, height);
            }
            badgeIcon.draw(canvas);
            canvas.restore();
        }

        @Override
        public void draw(Canvas canvas) {
            // In menu-hand state a set progress draws directly, bypassing the base draw logic.
            if (getProgress() != -1 && ItemIcon.isMenuHandState()) {
                drawProgress(canvas, getProgress());
            } else {
                super.draw(canvas);
            }
        }
    }
    /** The icon is on the page being shown (set by its cell layout). */
    public boolean inCurrentPage = true;
    /** The cell layout animates this icon when it lays it out again. */
    public boolean animateOnLayout = false;

    public void setInCurrentPage(boolean current) {
        inCurrentPage = current;
    }

    public void setAnimateOnLayout(boolean animate) {
        animateOnLayout = animate;
    }

    /** Sets the icon mode given by the cell layout (0 normal) and redraws on a change. */
    public void setIconMode(int mode, boolean animate) {
        if (iconMode != mode) {
            // Redraws only when the mode changes.
            iconMode = mode;
            invalidate();
        }
    }

    /**
     * Stops the cell (folder preview) animation, leaving it at its end when end is set and at its
     * start otherwise; the icon's own drawable is shown again.
     */
    public void resetCellAnim(boolean end) {
        if (mCellAnim == null) {
            return;
        }
        // The preview is forced to its end or start, detached and dropped before the real icon
        // becomes opaque again.
        mCellAnim.forceProgress(end ? 1f : 0f);
        mCellAnim.detach();
        mCellAnim = null;
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            top.setAlpha(255);
        }
        invalidate();
    }
}
