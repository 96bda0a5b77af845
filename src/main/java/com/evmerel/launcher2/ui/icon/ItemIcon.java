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

import animator.AnimatorCallbackAdapter;
import animator.DragController;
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

/**
 * Base view for launcher icons. It is a TextView whose top compound drawable is the icon and whose
 * text is the title, and it reacts to clicks, long presses and workspace state changes.
 */
public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    public static int defaultIndex = -1;
    public static int defaultStyleId = -1;
    /**
     * These shared filters are static, so they are built once and reused by every icon. They tint
     * with SRC_ATOP, which colours only the pixels the icon already covers.
     */
    public static ColorFilter pressedColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter mIcon2MinFilter = new PorterDuffColorFilter(-1191182336, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter mMultiFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    public static final PathInterpolator linearInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1.0f);
    public static final PathInterpolator phaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public Bitmap iconBitmap;
    public DrawFilter drawFilter;
    public boolean pendingRefresh;
    public boolean pendingRelayout;
    public int badgeOffset;
    public ValueAnimator progressAnimator;
    public ValueAnimator fadeAnimator;
    public int badgeCount;
    public int sourceIndex;
    public long progressStartTime;
    public boolean selectedState;
    public IconPresenter presenter;
    public Drawable iconDrawable;
    public float touchX;
    public float touchY;
    public long touchDownTime;
    public boolean iconVisible = true;
    public int iconMode = 0;
    public FakeAnimDrawer fakeAnimDrawer = null;
    public boolean hovering = false;
    public boolean pressedDown = false;
    public boolean shortcutInstalled = false;
    public boolean dynamicIconDragging = false;
    public BadgeDrawer notificationBadge = null;
    public MorphBadgeDrawer badgeView = null;
    public IconWobbleAnim badgeInfo = null;
    public BaseDrawer primaryLayer = null;
    public BaseDrawer secondaryLayer = null;
    public BaseDrawer overlayLayer = null;
    public BaseDrawer underlayLayer = null;
    public IconStyleChangeAnim iconStyleChangeAnim = null;
    public int animationState = 0;
    public boolean titleHidden = false;
    public boolean iconHidden = false;
    public DragController dragController = null;
    public IconPressAnim iconAnimator = null;
    public ItemIconTranslator activateBadge = null;
    public ItemIconTranslator hoverTranslator = null;
    public Path mCoolRippleEffectTransform = new Path();
    public int mIsFolderIconIndex = -1;
    public int targetIndex = -1;
    public int dropIndex = -1;
    public boolean animateProgressEnabled = true;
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
     * Both alphas are fixed in the constructor at 153 and 255. 153 is 60% of 255.
     */
    public final int dimAlpha;
    public final int fullAlpha;
    public int lastWidth;
    public int lastHeight;
    public String clockInvalidateToken;
    public boolean clockRegistered;
    public Point iconCenter;
    public Paint bgPaint;
    public boolean bgVisible;
    public ValueAnimator bgAnimator;
    public int iconPadding;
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
    public float iconScale;
    public float normalScale;
    public View.OnLongClickListener longClickListener;
    public DelayedTask.Listener longPressAlarmListener;
    public int mTextAlpha;
    public boolean bounceSettled;
    public AnimatorCallbackAdapter textColorAnimListener;
    public boolean needsTitleRefresh;
    public Runnable invalidateRunnable;
    public Runnable delayedRefreshRunnable;
    public CheckLongPressHelper longPressHelper;
    public DelayedTask longPressAlarm;
    public int badgeSize;
    public int titleLeftMargin;
    public int titleRightMargin;
    public TextPaint titlePaint;
    public int badgeMargin;
    public IconScaleAnim morphDrawer;
    public IconScaleAnimator badgeDrawer;

    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimAlpha = 153;
        fullAlpha = 255;
        lastWidth = -1;
        lastHeight = -1;
        // The token includes hashCode() so that each icon gets its own clock-invalidate key and
        // two icons do not clash on the same key.
        clockInvalidateToken = "DYNAMIC_CLOCK_INVALIDATE_" + hashCode();
        clockRegistered = false;
        iconCenter = new Point();
        bgPaint = new Paint();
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
        // Progress updates arrive as boxed Integers. This listener must only be attached to an int
        // animator, otherwise the cast throws ClassCastException.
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
        // Every path returns true, so the long press is always consumed. Even when nothing
        // happens, the event is not passed on as a click.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Logger.debug("Launcher.ItemIcon", "onLongClick... itemIcon:" + view);
                // In the global drawer process the launcher checks are skipped and the presenter
                // is called directly. This branch does not null-check the presenter, unlike the
                // alarm listener below.
                if (LauncherApplication.isQuadeTixProcess()) {
                    ItemIcon.this.presenter.onIconLongClick();
                    return true;
                }
                Workspace workspace = LauncherUtilities.findParentOfType(view, Workspace.class);
                Launcher launcher = Launcher.getInstance();
                // A long press while the workspace pages are moving is swallowed, so a drag cannot
                // start in the middle of a page scroll.
                if (workspace != null && workspace.isPageMoving()) {
                    Logger.warn("Launcher.ItemIcon", "Workspace is moving, return!");
                    return true;
                }
                // The long click is ignored while the launcher is busy, already dragging or
                // transitioning. This keeps a second drag from starting over one that is already
                // running.
                if (launcher != null && !launcher.isBusy() && !launcher.isDragInProgress() && !launcher.isTransitioning()) {
                    Logger.debug("Launcher.ItemIcon", "Icon long click event (onLongClick)");
                    if (Launcher.getInstance().isMenuMode() || LauncherEnvironmentManager.getInstance().isEditModeEnabled()) {
                        ItemIcon.this.setIsUpState(true);
                    }
                    // In menu mode the icon is only put into the up state and the presenter's
                    // long-click action is not run.
                    if (ItemIcon.this.presenter != null && !Launcher.getInstance().isMenuMode()) {
                        ItemIcon.this.presenter.onIconLongClick();
                    }
                }
                return true;
            }
        };
        longPressAlarmListener = new DelayedTask.Listener() {
            @Override
            public void onAlarm(DelayedTask task) {
                // This is the alarm-driven twin of the listener above. It has no page-moving or
                // drag-in-progress check, and outside the drawer process it calls
                // Launcher.getInstance() without a null check.
                if (LauncherApplication.isQuadeTixProcess()) {
                    IconPresenter iconPresenter = ItemIcon.this.presenter;
                    if (iconPresenter != null) {
                        iconPresenter.onIconLongClick();
                    }
                    return;
                }
                if (!Launcher.getInstance().isBusy() && !Launcher.getInstance().isTransitioning()) {
                    Logger.debug("Launcher.ItemIcon", "Icon long click event (onAlarm)");
                    if (ItemIcon.this.presenter != null && !Launcher.getInstance().isMenuMode()) {
                        ItemIcon.this.presenter.onIconLongClick();
                    }
                }
            }
        };
        mTextAlpha = 255;
        bounceSettled = true;
        // The text-colour animation clears bounceSettled when it starts and sets it again when it
        // ends. When it ends it also restores the colour from sourceIndex, so the final colour
        // does not depend on the last animated frame.
        textColorAnimListener = new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animator) {
                super.onAnimEnd(animator);
                ItemIcon.setBouncing(ItemIcon.this, true);
                ItemIcon icon = ItemIcon.this;
                icon.setTextColor(ItemIcon.getTextColor(icon));
                ItemIcon.this.updateTitleColor();
            }

            @Override
            public void onAnimStart(Animator animator) {
                super.onAnimStart(animator);
                ItemIcon.setBouncing(ItemIcon.this, false);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animator) {
                super.onAnimUpdate(animator);
                int intValue = (Integer) animator.getAnimatedValue();
                ItemIcon.this.setTextColor(intValue);
                ItemIcon.this.updateTitleColor();
            }
        };
        needsTitleRefresh = false;
        invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                ItemIcon.this.invalidate();
            }
        };
        delayedRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                ItemIcon.this.onDelayedRefresh();
            }
        };
        // The long-press helper and the alarm are both wired to listeners created above. They must
        // be constructed after those fields are assigned, or they would receive null.
        longPressHelper = new CheckLongPressHelper(this, longClickListener);
        (longPressAlarm = new DelayedTask()).setListener(longPressAlarmListener);
        fakeAnimDrawer = new FakeAnimDrawer(this);
        Resources res = getResources();
        dockMargin = res.getDimensionPixelSize(2131167105);
        iconLayoutWidth = res.getDimensionPixelSize(2131167080);
        mNarrowPadding = res.getDimensionPixelSize(2131167058);
        this.badgeSize = res.getDimensionPixelSize(2131165389);
        this.titleLeftMargin = res.getDimensionPixelSize(2131167086);
        this.titleRightMargin = res.getDimensionPixelSize(2131167085);
        // On tablets the badge is scaled by the fixed screen scale. For example, a 30 px badge
        // with a scale of 1.2 becomes 36 px, truncated to an int.
        if (ScreenScaler.getInstance().isTablet()) {
            this.badgeSize = (int) (ScreenScaler.getInstance().getFixedScale(true) * this.badgeSize);
        }
        // The global drawer process uses its own press animator, which is stored in the same
        // field.
        this.iconAnimator = LauncherApplication.isQuadeTixProcess() ? new GlobalAppIconBounds(this, null) : new IconPressAnim(this, null);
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
        // The title paint starts white but fully transparent, so the drawn title stays invisible
        // until titleAlpha is raised.
        this.titlePaint.setColor(-1);
        this.titleAlpha = 0;
        this.titlePaint.setAlpha(0);
        this.badgeMargin = res.getDimensionPixelOffset(2131166363);
        this.titleOffset = res.getDimensionPixelOffset(2131165872);
        this.iconDrawableOffset = res.getDimensionPixelOffset(2131165873);
        this.morphDrawer = new IconScaleAnim(this, null);
        this.badgeDrawer = new IconScaleAnimator(this, null);
        // initState and refreshIconSize run last because they may read the dimensions and drawers
        // set above.
        initState();
        refreshIconSize();
        // A view id is generated only when the layout gave none, so views inflated with ids keep
        // them.
        if (getId() == -1) {
            setId(View.generateViewId());
        }
    }

    public static boolean setAnimating(ItemIcon icon, boolean value) {
        icon.animating = value;
        return value;
    }

    /**
     * The padding is set only when it differs, which avoids an unneeded relayout from
     * setCompoundDrawablePadding.
     */
    private void applyDrawablePadding(int padding) {
        if (getCompoundDrawablePadding() != padding) {
            setCompoundDrawablePadding(padding);
        }
    }

    private void setIconDrawableOnly(Drawable iconDrawable) {
        setCompoundDrawables(null, iconDrawable, null, null);
    }

    private void refreshIconState() {
        updateTextSize();
    }

    public static PathInterpolator getPhasedInterpolator() {
        return phaseInterpolator;
    }

    public static void removeFromParent(ItemIcon icon, ViewGroup group, Runnable runnable) {
        icon.removeSelfAnimated(group, runnable);
    }

    public static boolean getMiniMode(ItemIcon icon) {
        return icon.exploreTitleShow;
    }

    public static boolean setMiniMode(ItemIcon icon, boolean show) {
        icon.exploreTitleShow = show;
        return show;
    }

    /**
     * Returns true only in the MENU_HAND state. It also returns false when no Launcher instance
     * exists yet.
     */
    public static boolean getExploreStopAutoFolderState() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Launcher.State currentState = launcher.getState();
        switch (currentState) {
            case MENU_HAND:
                return true;
            default:
                return false;
        }
    }

    // Title offset depending on device series, layout type, icon style and title scale index
    private int getMiniChange() {
        int state = ThemeUtils.getIconRadiusforBadge();
        int type = LayoutMetrics.currentLayoutType();
        int limit = IconTitleManager.getInstance().getScaleIndex();
        if (!LauncherUtilities.isSeriesY()) {
            // Items with an order index of zero or more, or layout type 5, share one table, which
            // gives -11 at scale index 6.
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
                if (type == 4) {
                    if (!ThemeUtils.isOriginOsTheme() && !LauncherEnvironmentManager.getInstance().isCustomizedLayout()) {
                        return 10;
                    }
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
                    if (limit != 0 && limit != 1) {
                        if (limit == 6) {
                            return -3;
                        }
                        return -2;
                    }
                    return 1;
                }
                if (limit != 6) {
                    if (limit == 0) {
                        return -4;
                    }
                    return -8;
                }
            }
            return -11;
        }
        // On Y-series, a null info takes the first branch, so getOrderIndex is never called on
        // null.
        if (getInfo() == null || getInfo().getOrderIndex() >= 0L || type != 4) {
            if (limit != 0 && limit != 2) {
                if (limit == 6) {
                    return -8;
                }
                return -6;
            }
            return -5;
        }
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
        icon.bounceSettled = value;
        return value;
    }

    public static int getTextColor(ItemIcon icon) {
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
        return icon.mTextAlpha;
    }

    private void setPickedBadge(boolean isAllApp) {
        activateBadge.setBadgeDrawables(IconDrawables.getIconWithFlag(isAllApp, getPresenter() instanceof AllAppIconPresenter), null);
    }

    /**
     * Stores half the outline width as the finish radius for every icon, because the fields are
     * static. For example, a 120 px wide outline gives 60. It does nothing for a null bitmap.
     */
    private static void setProgressRegion(Bitmap bitmap) {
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
        hoverTranslator.setBadgeDrawables(IconDrawables.getAltIconWithFlag(isAllApp, getPresenter() instanceof AllAppIconPresenter), null);
    }

    public static IconScaleAnim getTitleDrawer(ItemIcon icon) {
        return icon.morphDrawer;
    }

    public static boolean setDropping(ItemIcon icon, boolean value) {
        icon.dropping = value;
        return value;
    }

    public static int getDefaultTextColor(ItemIcon icon) {
        return icon.badgeCount;
    }

    public static IconScaleAnimator getBadgeDrawer(ItemIcon icon) {
        return icon.badgeDrawer;
    }

    public static int setDropIndex(ItemIcon icon, int index) {
        icon.dropIndex = index;
        return index;
    }

    /**
     * Long progress values over 100 animate over 10 s, and all others animate over 1 s.
     */
    public void restartProgressAnimation() {
        this.animateProgressEnabled = true;
        int progress = this.iconState;
        animToProgress(progress > 100 ? 10000L : 1000L, progress, false);
    }

    public void updateIconDrawable(Drawable drawable, int value) {}

    public boolean canAcceptDrop(ItemInfo2 info, ItemAttribute attr) {
        return false;
    }

    @Override
    public void onStateChange(int state) {
        animateState(state, 400);
    }

    /**
     * A null info is logged and ignored. Otherwise the bitmap is preferred over the morph
     * drawable. If neither is available, the current icon is kept and only the title is updated.
     */
    public void bindInfo(ItemInfo2 info) {
        if (info == null) {
            Logger.debug("Launcher.ItemIcon", "info is null");
            return;
        }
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
        // getTitle() is dereferenced without a check, so info must carry a non-null title.
        setTitle(info.getTitle().toString());
        if (titleEnabled && needsTitleRefresh) {
            needsTitleRefresh = false;
        }
    }

    @Override
    public void clearSelection() {
        // With no translator yet, the badge icons are built fresh instead of being updated.
        if (hoverTranslator == null) {
            initBadgeIcon();
            return;
        }
        //判断是否在文件夹中
        FolderPagedView folderView = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
        boolean notInFolder = folderView == null;
        setUnPickBadge(notInFolder);
        if (activateBadge != null) {
            setPickedBadge(notInFolder);
        }
    }

    public void invalidateDirectly() {
        super.invalidate();
    }

    public void onItemDropped(ItemInfo2 info, ItemAttribute attr, Drawable drawable) {}

    public final void refreshTitleState() {
        if (this.exploreTitleShow) {
            this.morphDrawer.setDrawPending(true);
            this.morphDrawer.setDrawable(this.iconDrawable);
        }
    }

    @Override
    public boolean isInteractive() {
        // The presenter must be set before this is queried, or the call throws
        // NullPointerException.
        return presenter.isInteractive();
    }

    public IconMaskData getIconMaskData(GridSpec spec) {
        String key = LauncherConfig.getInstance().getMaskKey(spec, false);
        // The mask is looked up by the grid's mask key. A missing key yields null.
        return (IconMaskData) IconMaskManager.getInstance().getFullMaskMap().get(key);
    }

    public boolean isTitleRefreshNeeded() {
        return needsTitleRefresh;
    }

    /**
     * An empty or missing title leaves the current text unchanged, but the title layout is still
     * refreshed.
     */
    public void refreshTitle() {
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
            badgeView = new MorphBadgeDrawer(this, true);
        }
        badgeView.setBadgeState(notificationBadge.getBadgeState());
        badgeView.setBadgeValue(notificationBadge.badgeValue);
        badgeView.setMode(mode);
        badgeView.startAnimation(false, false);
    }
}
