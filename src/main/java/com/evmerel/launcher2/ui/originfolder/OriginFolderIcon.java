/*
 * Draws a launcher folder as one view: a grid preview of the folder's apps, a title, a
 * notification badge, a count of picked items and a round button that starts a resize (morph) of
 * the folder's span. dispatchTouchEvent sorts each touch between the morph button, the long-press
 * timers and a click, and a click goes through handFolderIconClickEvent to a launcher state change
 * that opens the folder. A drop runs from the drop entry points to onDropInFolder, which adds the
 * item to folderInfo, then to animateViewToFolder, which shrinks the drag view into the icon and
 * later calls refreshByAnim to rebuild the preview and scale the new icons in. These paths share
 * the presenter, folderInfo, the container child and the dropItems list. onFinishInflate must have
 * bound container and titleView, and setOriginFolder must come before bind, before most other
 * methods are used.
 */
package com.evmerel.launcher2.ui.originfolder;

import app.launcher.contract.FolderEditor;
import app.launcher.contract.LauncherItem;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.WorkspaceScreenView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import app.deform.DoubleDesktopManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.vivo.imageprocess.ImageProcessEngine;

import log2.Logger;

import iconstyle.OriginFolderIconStyleChangeAnim;
import iconstyle.VivoAnimationUtils;

import app.anim.IconPressAnim;
import app.anim.OriginFolderIconScaleAnim;

import app.folder2.FolderPagingHelper;
import folder.OriginFolderParams;

import dispatch.ReportParam;

import app.workspace.CellPresenter;
import app.workspace.IconPresenter;
import app.workspace.IconItemPresenter;
import app.workspace.OriginFolderIconPresenter;
import workspace.WorkspacePresenter;

import app.grid.BadgeRenderer;
import app.grid.CellAndSpan;
import app.grid.CellLayout2;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.grid.Region2;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.drag.InfoItemView;


import app.badge.NotificationBadgeSwitchManager;
import app.indicator.PageIndicatorAdapter;
import app.iconmask.IconMaskParams;
import app.launcher.LauncherModel;
import app.launcher.MultiPickManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.morph.MorphController;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.iconcache.IconCache;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import multiwindow.MultiWindowManager;

import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import allapps.controller.AppLibraryViewController;
import allapps.controller.BaseDrawerController;

import anim2.AnimatorCallbackAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The view holds three inflated children (the preview container, a fake item image and the title)
 * plus views it adds itself: a background view behind the preview and the morph button. Most
 * WorkspaceScreenView members here forward to the presenter and return a neutral value while it is
 * null.
 */
public class OriginFolderIcon extends RelativeLayout implements WorkspaceScreenView {

    private static final String TAG = "Launcher.OriginFolderIcon";

    /**
     * Ease curve used by makeDragViewScaleAnimator. The copy below has the same control points and
     * drives the shrink in removeSelfAnimation, so the two uses never share one interpolator
     * object.
     */
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    public static final PathInterpolator EASE_INTERPOLATOR_COPY = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);

    /**
     * Preview grid bounds of three by three, assigned once in the static block below and fixed
     * from then on.
     */
    public static final int PREVIEW_ROWS;
    public static final int PREVIEW_COLUMNS;

    static {
        PREVIEW_ROWS = 3;
        PREVIEW_COLUMNS = 3;
    }

    /** 用来判断单次的remove是否执行过 */
    public boolean removeDone = false;
    /**
     * Arms a single deferred show of the morph button: showMorphBtnIfNeeded clears it and shows
     * the button only while it is true, so one setNeedDraw(true) allows one show.
     */
    public boolean needDraw = false;

    /**
     * Filled by updateClickLocation, in drag-layer coordinates when a drag layer exists and in
     * screen coordinates otherwise. getClickLocation returns this same array, so callers see every
     * later update.
     */
    public int[] clickLocation = new int[2];
    /**
     * Most LauncherItem getters below delegate to this presenter and fall back to -1, a single
     * space or null while it is null. getPresenter casts it to OriginFolderIconPresenter, so any
     * other editor type fails at that cast.
     */
    public FolderEditor presenter;

    public Context context;
    public TextView titleView;

    /**
     * showCompositeFolder sets this before anything else. hideCompositeFolder only does work while
     * it is true and clears it at once, even when its shrink animation is still running.
     */
    public boolean compositeAnimating = false;

    /**
     * The child with id icon, bound in onFinishInflate. It holds the preview icons and the folder
     * background drawable, and many animations scale or fade it.
     */
    public ContainerForIconInFolder container;

    public FolderInfo folderInfo;

    /** 所属文件夹 */
    public OriginFolder originFolder;

    /**
     * Items dropped since the last preview refresh. animateViewToFolder appends each one;
     * refreshByAnim animates a snapshot of the list and then clears it, and resetDropRunnable
     * clears it 800 ms after the latest drop.
     */
    public List<ItemInfo2> dropItems = new ArrayList<>();

    /**
     * Paging helper linked both ways with the container in onFinishInflate; it becomes the
     * container's presenter that splits the contents into pages.
     */
    public FolderPagingHelper folderPresenter;

    /**
     * The scale-in set started by refreshByAnim. A new refresh cancels a running set before
     * starting its own, so two sets never animate the same icons at once.
     */
    public AnimatorSet previewAnimatorSet;

    /**
     * Draws the title show and hide transitions in onDraw. showTitleAlphaAnim and
     * hideTitleAlphaAnim feed its input fraction, and setTitleStyleAnim prepares it.
     */
    public OriginFolderIconScaleAnim scaleAnim;

    /** 重置落入状态 */
    public Runnable resetDropRunnable = new Runnable() {
        // Posted by postResetDropState with an 800 ms delay. Each post first removes a pending
        // copy, so the reset runs 800 ms after the last drop rather than after the first.
        @Override
        public void run() {
            Logger.d(TAG, "mResetDropAnimRunnable resetState");
            resetDropState();
        }
    };

    /**
     * Built in the constructor around longClickListener. On ACTION_DOWN outside edit mode it posts
     * a long-press check; once it reports a long press performed, dispatchTouchEvent consumes
     * every later event of the gesture.
     */
    public CheckLongPressHelper touchHandler;

    public ImageView fakeView;

    /**
     * Refreshed from ThemeUtils each time a composite background is built. showCompositeFolder
     * also uses it to size how far the background grows.
     */
    public int folderIconColor;

    /**
     * Id passed to the style change animation. onDraw registers this icon under the current id and
     * then increments it, once per drawn frame while that animation runs.
     */
    public int styleChangeAnimId = 0;
    public OriginFolderIconStyleChangeAnim mIconStyleChangeAnim = null;
    public boolean needTitleAlphaAnim;
    public boolean folderChangedInCurrentScreen;
    public boolean useRealTitleColor;

    /**
     * Set to 1 by updateTitleBgStyle on a white background and 0 otherwise. In updateTitleStyle's
     * last branch a nonzero value selects the dark or white title color instead of the light one.
     */
    public int titleBgStyle = 0;
    /**
     * The folder_morph_item_offset dimension. It is added to the morph button's position both in
     * onMeasure and in showMorphBtn.
     */
    public int paddingOffset;

    /**
     * Created on first use by showNotificationBadge and drawn by dispatchDraw on top of the
     * children. A null value means no badge has been shown yet.
     */
    public ItemIcon.BadgeDrawer notificationBadgeIcon = null;
    public IconPressAnim clickAnimator = null;
    public boolean showNotification = false;
    /**
     * Badge that shows how many of the folder's items are picked, in menu state only.
     * showPickedBadge creates it on first use.
     */
    public ItemIcon.ItemIconTranslator pickedBadgeIcon = null;
    public ItemIcon.ItemIconTranslator secondaryTranslator = null;
    /**
     * Result of startMorphWithSpread in animateViewToFolder. While true, the fly-in target is cut
     * down to the folder's first cell. The preview refresh at the end of the drop clears it.
     */
    public boolean doMorphAnim = false;
    public boolean isDropAnimating = false;
    /**
     * Set to the createFolder flag when the drop's preview refresh runs. It goes back to false
     * when the scale-in animator ends or is cancelled, and in resetDropState.
     */
    public boolean wasDropping;

    /**
     * Mirrors the last setDragging value. It is passed to the title color animation and, while
     * true, keeps updateTitleStyle from calling refreshTitleColor.
     */
    public boolean visibleCenterState;
    public boolean iconPressed = false;
    public boolean isUpState = false;

    /**
     * ACTION_DOWN coordinates in this view's own space. They are used for the morph button hit
     * test and as the origin of the 60 px move slop.
     */
    public float touchDownX;
    public float touchDownY;
    public boolean warningNoFolderSpace;
    /**
     * One-shot listener. closeOpenCallback calls it with a null task and then drops it, so each
     * listener set here fires at most once.
     */
    public DelayedTask.TimeoutListener onOpenCallback;
    /**
     * Timer scheduled for 800 ms when an app or shortcut is dragged over the icon; when it fires,
     * openAlarmListener runs. It is reset on drop, on drag exit and when the folder opens.
     */
    public DelayedTask openAlarm = new DelayedTask();

    /**
     * The button's drawn area, padded by badgeMargin on every side and recomputed in each
     * onMeasure.
     */
    public Rect morphBtnRect = new Rect();
    /**
     * The rect dispatchTouchEvent tests on ACTION_DOWN; it is the same as morphBtnRect.
     */
    public Rect morphBtnClickRect = new Rect();
    /**
     * A variant of the click rect for a scaled-down icon in menu state. Only its left and top
     * edges move; see onMeasure.
     */
    public Rect morphBtnClickRectWithShrinkOffset = new Rect();

    /**
     * Cleared each time showMorphBtn goes on to show the button.
     */
    public boolean shouldHideBeforeDragEnd = false;
    /**
     * True for 300 ms after a folder click. onClickMorphBtn does not start a morph inside that
     * window, so a tap that opens the folder does not also resize it.
     */
    public boolean clickedApp;
    public boolean morphBtnPressed;
    /**
     * The folder_morph_item_offset_for_click_layer dimension, used to pad the morph rects on each
     * side.
     */
    public int badgeMargin;
    /** 大圆点图标宽度大小 */
    public int morphBtnSize;
    /**
     * Created and added by showMorphBtn on first use. hideMorphBtnDirect, showMorphBtnDirect and
     * setMorphVisible use it without a null check, so they need showMorphBtn to have run first;
     * hideMorphBtn and isMorphBtnShow do check.
     */
    public View morphBtnView;
    /**
     * The button's logical state. It changes before any show or hide animation finishes, and touch
     * routing reads it together with the click rect.
     */
    public boolean morphBtnShown = false;

    /** 大圆点显隐动画 */
    public ValueAnimator morphAnimator = null;
    /**
     * The running shrink of the morph button. hideMorphBtn cancels it without listeners before
     * starting a new one.
     */
    public ValueAnimator morphHideAnimator = null;
    /** 展开之后的背景图 */
    public View backgroundView = null;
    /** 展开到显示文件夹背景的动画 */
    public ValueAnimator compositeShowAnimator = null;
    /** 折叠文件夹背景动画 */
    public ValueAnimator compositeHideAnimator = null;
    public boolean exploreTitleShow = false;
    public int pendingState = 0;
    /**
     * True while a title alpha animation runs; the hide path's instant branch also clears it.
     */
    public boolean titleAnimating = false;
    /**
     * Title shift used while the explore title shows. hideTitleAlphaAnim scales it toward 0 each
     * frame and sets it to 0 at the end.
     */
    public int titleOffset = 0;
    /**
     * At most one folder color change runs at a time: animateColorChange cancels the previous
     * animator before starting.
     */
    public ValueAnimator colorAnimator = null;
    /**
     * Fade-in of the preview container. startContainerAlphaAnim restarts it from the current
     * value.
     */
    public ValueAnimator containerAlphaAnimator;

    /**
     * The title color picked by updateTitleStyle. The title color animation moves toward it, and
     * titleColorListener sets it exactly when the animation ends.
     */
    public int titleTextColor;
    public boolean hideBadgeAnimStart = false;
    public boolean showBadgeAnimStart = false;
    public boolean morphAnimRunning = false;
    /**
     * The click report deferred by handFolderIconClickEvent. runPendingRunnable runs it once and
     * clears it; a second click before that replaces it, so only the later report is sent.
     */
    public Runnable pendingRunnable = null;
    /**
     * The default color ids this icon last saw; updateDefaultColors compares the current theme ids
     * against these two.
     */
    public int lastDefaultItemId = PageIndicatorAdapter.defaultColorId;
    public int lastSelectedDefaultId = PageIndicatorAdapter.defaultSelectedColorId;
    /**
     * Alpha from 0 to 255 applied to title colors. updateTitleStyle maps a fully transparent title
     * color to 255.
     */
    public int titleAlpha = 255;

    /**
     * Long click outside edit mode. When nothing blocks it, it only dismisses the presenter; it
     * returns true in every case, so the framework never treats the long click as unhandled.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Logger.d(TAG, "onLongClick... OriginFolderIcon");
            // Walks up the view parents to the workspace; the result is null when the icon is not
            // inside one.
            Workspace workspace = LauncherUtilities.findParent(view, Workspace.class);
            Launcher launcher = Launcher.getInstance();

            // A long press while the workspace page is moving is consumed and ignored.
            if (workspace != null && workspace.isMoving()) {
                Logger.w(TAG, "Workspace is moving, return!");
                return true;
            }
            if (launcher != null && !launcher.isLayoutSwitching() && !launcher.isEditMode()
                    && !launcher.isMenuSettingState()) {
                Logger.d(TAG, "Icon long click event (onLongClick)");
                // The dismiss is skipped while a drag is in progress, so a drag that started from
                // this long press keeps its state.
                if (presenter != null && !Launcher.getInstance().isDragInProgress()) {
                    presenter.dismiss();
                }
            }
            return true;
        }
    };

    /**
     * Long press in edit mode, driven by the 400 ms longPressAlarm started on ACTION_DOWN. Unlike
     * the click listener above, it does not check for a moving workspace or for edit mode.
     */
    public DelayedTask.TimeoutListener longPressListener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask task) {
            if (!Launcher.getInstance().isLayoutSwitching() && !Launcher.getInstance().isMenuSettingState()) {
                Logger.d(TAG, "Icon long click event (onAlarm)");
                if (presenter != null && !Launcher.getInstance().isDragInProgress()) {
                    presenter.dismiss();
                }
            }
        }
    };

    /**
     * Fires when a dragged app or shortcut hovers for 800 ms: the open callback is released with
     * state false and the enlarged drop background is hidden without animation.
     */
    public DelayedTask.TimeoutListener openAlarmListener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask task) {
            closeOpenCallback(false);
            hideCompositeFolder(false);
        }
    };

    /** 标题变色动画 */
    public AnimatorCallbackAdapter titleColorListener = new AnimatorCallbackAdapter() {
        // Each frame of the title color animation sets the color and then lets refreshTitleColor
        // apply the alpha rules; at the end the exact target color is set, so rounding in the last
        // frame does not stay.
        @Override
        public void onLauncherAnimationUpdate(ValueAnimator anim) {
            super.onLauncherAnimationUpdate(anim);
            int color = (Integer) anim.getAnimatedValue();
            if (titleView != null) {
                titleView.setTextColor(color);
            }
            refreshTitleColor();
        }

        @Override
        public void onLauncherAnimationEnd(Animator animation) {
            super.onLauncherAnimationEnd(animation);
            if (titleView != null) {
                titleView.setTextColor(titleTextColor);
            }
            refreshTitleColor();
        }
    };

    /**
     * The edit-mode long press timer; its listener is set in the constructor, and
     * dispatchTouchEvent schedules and resets it.
     */
    public DelayedTask longPressAlarm;

    /**
     * Both shorter constructors pass zero defaults on to the four-argument constructor, which does
     * all setup.
     */
    public OriginFolderIcon(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public OriginFolderIcon(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    /**
     * Stored as the broader FolderEditor type; getPresenter below narrows it by a cast.
     */
    @Override
    public void setPresenter(FolderEditor presenter) {
        this.presenter = presenter;
    }

    @Override
    public OriginFolderIconPresenter getPresenter() {
        return (OriginFolderIconPresenter) presenter;
    }

    /**
     * Reads the morph dimensions, builds the long-press helper and timer, and routes every click
     * to onClickFolder. Children are not bound yet; that happens in onFinishInflate.
     */
    public OriginFolderIcon(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        this.context = context;
        // A RelativeLayout is a ViewGroup, which by default skips onDraw; turning this off lets
        // onDraw draw the style change and title scale animations.
        setWillNotDraw(false);
        Resources res = context.getResources();
        paddingOffset = res.getDimensionPixelSize(R.dimen.folder_morph_item_offset);
        badgeMargin = res.getDimensionPixelSize(R.dimen.folder_morph_item_offset_for_click_layer);
        morphBtnSize = res.getDimensionPixelSize(R.dimen.morph_btn_icon_size);
        touchHandler = new CheckLongPressHelper(this, longClickListener);
        longPressAlarm = new DelayedTask();
        longPressAlarm.setListener(longPressListener);
        scaleAnim = new OriginFolderIconScaleAnim(this, null);
        // A plain click enters handFolderIconClickEvent with the event label "1", which later goes
        // into the click report.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFolder("1");
            }
        });
        // 如果id不存在，则进行设置
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    /**
     * Binds the inflated children and wires the container and paging helper to each other. Any
     * method that touches container or titleView needs this to have run.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        container = (ContainerForIconInFolder) findViewById(R.id.icon);
        container.setOriginFolderIcon(this);
        folderPresenter = new FolderPagingHelper();
        container.setPresenter(folderPresenter);
        folderPresenter.setContainer(container);
        fakeView = (ImageView) findViewById(R.id.fake_item);
        titleView = (TextView) findViewById(R.id.title);
        // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so the manager's value is taken as pixels.
        titleView.setTextSize(0, PelsaLiaManager.getInstance().getTitleTextSize(false, titleView, false));
        titleView.setTypeface(TypefaceHelper.getTypeface(60, 0));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title follows the global title setting. When titles are off it stays INVISIBLE
        // rather than GONE, so it still takes part in the layout.
        if (LauncherEnvironmentManager.getInstance().isTitleShown()) {
            titleView.setVisibility(VISIBLE);
            titleView.setAlpha(1f);
        } else {
            titleView.setVisibility(INVISIBLE);
            titleView.setAlpha(0f);
        }
    }

    /** 计算大圆点的显示区域与点击区域 */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The button size comes from the open drawable's intrinsic size, and its offsets from
        // config. Example: icon 200x220, button 40x40, horizontal margin 10, bottom offset 20,
        // paddingOffset 4, badgeMargin 6 gives left 154, top 164, right 194, bottom 204, padded to
        // (148,158,200,210).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable dSize = getResources().getDrawable(R.drawable.branch_btn_open, null).mutate();
        int morphBtnWidth = dSize.getIntrinsicWidth();
        int morphBtnHeight = dSize.getIntrinsicHeight();
        int offset = LauncherConfig.getInstance().getBottomOffset();
        int offsetHorizontal = LauncherConfig.getInstance().getFolderLeftMargin();

        int folderIconWidth = this.getMeasuredWidth();
        int folderIconHeight = this.getMeasuredHeight();
        int maskViewW;
        int maskViewH;

        // In MENU or MENU_ALL_APPS the workspace is drawn scaled, so the mask size and both
        // offsets shrink by the menu scale.
        Launcher launcher = Launcher.getInstance();
        WorkspacePresenter workspacePresenter;
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU
                || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS)
                && (workspacePresenter = launcher.getWorkspacePresenter()) != null) {
            float menuScale = workspacePresenter.getMenuScale();
            maskViewW = (int) (folderIconWidth * menuScale);
            maskViewH = (int) (folderIconHeight * menuScale);
            offset = (int) (offset * menuScale);
            offsetHorizontal = (int) (offsetHorizontal * menuScale);
        } else {
            maskViewW = folderIconWidth;
            maskViewH = folderIconHeight;
        }
        int offsetLeft = folderIconWidth - offsetHorizontal - morphBtnWidth + paddingOffset;
        int offsetTop = folderIconHeight - offset - morphBtnHeight + paddingOffset;
        int offsetRight = morphBtnWidth + offsetLeft;
        int offsetBottom = morphBtnHeight + offsetTop;
        morphBtnRect.set(offsetLeft - badgeMargin, offsetTop - badgeMargin, offsetRight + badgeMargin, badgeMargin + offsetBottom);
        // 设置大圆点点击区域
        morphBtnClickRect.set(offsetLeft - badgeMargin, offsetTop - badgeMargin, offsetRight + badgeMargin, badgeMargin + offsetBottom);

        // 设置大圆点点击区域，在编辑态缩放场景下使用
        int shrinkOffsetLeft = offsetLeft - folderIconWidth + maskViewW - badgeMargin;
        int shrinkOffsetTop = offsetTop - folderIconHeight + maskViewH - badgeMargin;
        morphBtnClickRectWithShrinkOffset.set(shrinkOffsetLeft, shrinkOffsetTop, offsetRight + badgeMargin, offsetBottom + badgeMargin);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && Launcher.getInstance() != null) {
            AbstractFloatingView arrowContainer = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance());
            if (arrowContainer != null && arrowContainer.isOpen()) {
                arrowContainer.close(true);
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A 1x1 folder takes every touch for itself, so its preview children never see touches;
        // the same holds in MENU state.
        if (folderInfo != null && folderInfo.getSpanX() == 1 && folderInfo.getSpanY() == 1) {
            return true;
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().getState() == Launcher.LauncherState.MENU) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns whether the drag is accepted. A multi-drag is accepted if any child has one of the
     * accepted item types; it shows the enlarged background but schedules no auto-open. A single
     * item is accepted only while the folder is not already opening, and also arms the open timer.
     */
    public boolean onDragEnter(DragObject dragObject) {
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragObject.isMultiDrag) {
            InfoItemView[] childs = dragObject.getDragChildren();
            for (InfoItemView info : childs) {
                if (isNotificationItemType(info.getInfo())) {
                    showCompositeFolder(true);
                    return true;
                }
            }
            return false;
        }
        if (isNotificationItemType(dragInfo) && !originFolder.isOpening()) {
            showCompositeFolder(true);
            setOpenAlarm(dragInfo);
            return true;
        }
        return false;
    }

    public boolean isDragging() {
        return getPresenter() != null && getPresenter().isDragging();
    }

    /**
     * True for seven listed type codes read through getItemType. isVisibleInFolder below reads
     * getType instead, also rejects hidden items, and its list does not include 42.
     */
    public final boolean isNotificationItemType(ItemInfo2 info) {
        int type = info.getItemType();
        return type == 30 || type == 31 || type == 32 || type == 41 || type == 40 || type == 42 || type == 35;
    }

    /**
     * The listener is set in every case, but the timer is only scheduled for AppInfo and
     * ShortcutItemInfo; other accepted types get the background without a timed open.
     */
    private void setOpenAlarm(ItemInfo2 dragInfo) {
        openAlarm.setListener(openAlarmListener);
        if (dragInfo instanceof AppInfo || dragInfo instanceof ShortcutItemInfo) {
            openAlarm.schedule(800L);
        }
    }

    /**
     * In explore state, or while the infos screen is open, the title needs presenter info. With
     * titles switched off it stays transparent unless the explore title is showing; otherwise
     * titleAlpha is applied. setTextColor then filters further by container.
     */
    public void refreshTitleColor() {
        if (titleView == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        boolean isInfosScreenOpen = LauncherEnvironmentManager.getInstance().isInfosScreenOpen();
        if ((launcher != null && launcher.isExploreState()) || isInfosScreenOpen) {
            if (getPresenter() == null || getPresenter().getInfo() == null) {
                return;
            }
            if (!LauncherEnvironmentManager.getInstance().isTitleShown()) {
                setTextColor(exploreTitleShow ? titleView.getTextColors() : titleView.getTextColors().withAlpha(0));
            } else {
                setTextColor(titleView.getTextColors().withAlpha(titleAlpha));
            }
        } else {
            setTextColor(titleView.getTextColors().withAlpha(titleAlpha));
        }
    }

    @Override
    public void setAllowClickEvent(boolean clickEvent) {
    }

    /**
     * The presenter moves the morph to the given cell and span, with this view as the icon.
     */
    public void moveToCell(CellLayout2 cellAndspan) {
        getPresenter().moveMorphToIcon(cellAndspan, this);
    }

    /**
     * Cell position comes from the presenter, not from folderInfo; -1 means no presenter yet.
     */
    @Override
    public int getCellX() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getCellX();
        }
        return -1;
    }

    @Override
    public int getCellY() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getCellY();
        }
        return -1;
    }

    /**
     * Cell from the presenter, span from folderInfo. folderInfo must already be bound, or this
     * throws.
     */
    public CellAndSpan getCellAndSpan() {
        return new CellAndSpan(getCellX(), getCellY(), folderInfo.getSpanX(), folderInfo.getSpanY());
    }

    @Override
    public int getItemType() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getItemType();
        }
        return -1;
    }

    @Override
    public long getItemContainer() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getItemContainer();
        }
        return -1L;
    }

    @Override
    public String getTitle() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getTitle();
        }
        // A single space, not an empty string, stands in for the title when there is no presenter.
        return " ";
    }

    @Override
    public ComponentName getComponentName() {
        LauncherItem item = presenter;
        if (item != null) {
            return item.getComponentName();
        }
        return null;
    }

    public void cancelPendingAnim() {
    }

    /**
     * A chain of early returns drops the click while something else is moving: screen or morph
     * animation, explore title on desktop index 1, a moving workspace, a folder animation, layout
     * switch or menu settings. Contents that point to another container are then purged. Last, the
     * launcher state is mapped to a folder state and changed, and the report is deferred.
     */
    public void handFolderIconClickEvent(boolean rename, String event) {
        Logger.d(TAG, "handFolderIconClickEvent rename =" + rename);
        // A click during a screen or morph animation is dropped, so a folder cannot open under a
        // running morph.
        if (VivoAnimationUtils.getInstance().isCurrentScreenAnimating() || getPresenter().isPlayingMorphAnim()) {
            Logger.d(TAG, "handFolderIconClickEvent: return" + getPresenter().isPlayingMorphAnim());
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (launcher.getWorkspace() != null && launcher.getWorkspace().isShowExploreTitle()
                && DoubleDesktopManager.getInstance().getCurrentDesktopIndex() == 1) {
            Logger.d(TAG, "handFolderIconClickEvent explore workspace is show title, return");
            return;
        }
        // When the workspace is moving and the workspace is translated or the custom layout
        // container is moving, the container is asked to restore the click later and this click
        // ends here.
        boolean isOnHib = launcher.isWorkspaceTranslated();
        boolean isHibMoving = launcher.getCustomLayoutContainer() != null && launcher.getCustomLayoutContainer().isMoving();
        if (launcher.getWorkspace() != null && launcher.getWorkspace().isMoving() && (isOnHib || isHibMoving)) {
            Logger.d(TAG, "isOnHib: " + isOnHib + "isHibMoving:" + isHibMoving);
            if (launcher.getCustomLayoutContainer() != null) {
                launcher.getCustomLayoutContainer().postRestoreIconClick();
            }
            Logger.d(TAG, "handFolderIconClickEvent workspace is moving and inMirafen, return");
            return;
        }
        if (launcher.getFolderPanel() != null && launcher.getFolderPanel().isFolderAnimRunning()) {
            Logger.d(TAG, "folder anim is running");
            return;
        }

        if (launcher.isLayoutSwitching()) {
            return;
        } else if (launcher.isMenuSettingState()) {
            Logger.d(TAG, "handFolderIconClickEvent launcher.isMenuSettingState");
            return;
        }
        // 在抽屉打开或关闭过程中，拦截文件夹的点击事件
        DrawerContainerView drawer = launcher.getDrawerContainerView();
        if (drawer != null) {
            BaseDrawerController controller = drawer.getViewController();
            if (controller instanceof AppLibraryViewController) {
                if (drawer.isOpenAnimating()) {
                    Logger.d(TAG, "handFolderIconClickEvent drawerContainerView openRunning");
                    drawer.cancelDrawerSpring();
                    drawer.resetDrawer();
                    ((AppLibraryViewController) controller).onDrawerOpen();
                    return;
                }
                if (drawer.isCloseRunning()) {
                    Logger.d(TAG, "handFolderIconClickEvent drawerContainerView closeRunning");
                    drawer.cancelDrawerSpring();
                    drawer.resetDrawer();
                }
            }
        }
        // Every item whose container id differs from the folder's id is removed from the contents
        // and collected. If any was found, the folder does not open. Example: folder id 12 holding
        // an item with container 7 loses that item and ignores this click.
        VersionedList<ItemInfo2> contentList = null;
        if (folderInfo != null) {
            Iterator<ItemInfo2> iterator = folderInfo.contents.iterator();
            while (iterator.hasNext()) {
                ItemInfo2 i = iterator.next();
                if (null != i && i.getContainer() != folderInfo.getId()) {
                    if (contentList == null) {
                        contentList = new VersionedList<>();
                    }
                    folderInfo.removeItemFromContents(i, true, true);
                    contentList.add(i);
                }
            }
        }
        if (contentList != null && contentList.size() > 0) {
            Logger.d(TAG, "error item in folder, dismiss." + contentList.get(0));
            return;
        }

        // Another folder still running its close animation has it cancelled before this one opens.
        LauncherPanel openPanel = launcher.getFolderPanel();
        if (openPanel != null && openPanel != originFolder && openPanel.isFolderAnimRunning()) {
            Logger.d(TAG, "handFolderIconClickEvent cancelFolderCloseAnim");
            openPanel.cancelFolderAnim();
        }
        // Each launcher state maps to its folder counterpart: DRAG to USER_FOLDER_DRAG, WORKSPACE
        // to USER_FOLDER, MENU to MENU_FOLDER, MENU_DRAG to MENU_FOLDER_DRAG. MENU_ALL_APPS first
        // returns to MENU and then opens MENU_FOLDER. Any other state requests WORKSPACE.
        Launcher.LauncherState targetState = Launcher.LauncherState.WORKSPACE;
        switch (launcher.getState()) {
            case DRAG:
                targetState = Launcher.LauncherState.USER_FOLDER_DRAG;
                break;

            case WORKSPACE:
                targetState = Launcher.LauncherState.USER_FOLDER;
                break;

            case MENU:
                targetState = Launcher.LauncherState.MENU_FOLDER;
                break;
            case MENU_DRAG:
                targetState = Launcher.LauncherState.MENU_FOLDER_DRAG;
                break;
            case MENU_ALL_APPS:
                launcher.changeState(Launcher.LauncherState.MENU, null, false, rename, 0, false);
                targetState = Launcher.LauncherState.MENU_FOLDER;
                break;
            default:
                break;
        }

        // The origin folder goes in as the state's target panel; rename is passed through, so the
        // same path can open the folder with its name in edit.
        launcher.changeState(targetState, originFolder, false, rename, 0, false);
        // 点击文件夹的数据上报延后执行
        pendingRunnable = () -> reportFolderClickEvent(event);
    }

    /**
     * Only direct ItemIcon children of the container get the badge state; other child types are
     * skipped.
     */
    public void setItemIconsHighlight(int highlight1, boolean set) {
        if (getContainerForIconInFolder() != null) {
            ViewGroup currentFolderPanel = getContainerForIconInFolder();
            int itemCount = currentFolderPanel.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View folderIconView = currentFolderPanel.getChildAt(i);
                if (folderIconView instanceof ItemIcon) {
                    ((ItemIcon) folderIconView).handleBadgeState(highlight1, set);
                }
            }
        }
    }

    /** 点击文件夹之后的数据上报 */
    private void reportFolderClickEvent(String event) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppIcon(originFolder.getFolderInfo(), event);
    }

    /**
     * Opens a 300 ms window in which onClickMorphBtn will not start a morph, then forwards the
     * click unless the skill guide popup is showing. The window opens even when the popup then
     * swallows the click.
     */
    public void onClickFolder(String caller) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            clickedApp = true;
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickedApp = false;
                }
            }, 300L);
        }

        if (Launcher.getInstance() != null
                && Launcher.getInstance().getSkillGuidePopup() != null
                && Launcher.getInstance().getSkillGuidePopup().isShowing()) {
            return;
        }
        handFolderIconClickEvent(false, caller);
    }

    /**
     * Shortcut to onDropInFolder with a fixed 350 ms duration, default interpolators and animation
     * on. cellIndex and both flags are passed through unchanged.
     */
    public void dropWithAnim(ItemInfo2 tmpItem, View animateV, Rect finalRect,
                             float scaleI, int cellIndex, Runnable animEnd, boolean shouldRefreshPreviewIcons,
                             boolean createFolder) {
        onDropInFolder(tmpItem, animateV, finalRect, scaleI, cellIndex, null, null, 350, animEnd,
                shouldRefreshPreviewIcons, createFolder, true);
    }

    /**
     * An item wider or taller than one cell is first cut to 1x1 in the model and marked for an
     * icon update. It is then added through folderInfo.addItem; if that returns null, its
     * container is set to the folder in the model directly. Example: a 2x2 item arrives as 1x1.
     * The fly-in is called with createFolder false.
     */
    public void onDropInFolder(ItemInfo2 info, View animateView, Rect finalRect,
                               float scaleRelativeToDragLayer, int cellIndex, Interpolator moveInterpolator,
                               Interpolator alphaInterpolator, int duration, Runnable postAnimRunnable,
                               boolean shouldRefreshPreviewIcons, boolean createFolder, boolean animated) {
        ItemInfo2 tempItem = info;
        if (info.getSpanY() * info.getSpanX() > 1) {
            ItemLocation location = info.getLocation().clone();
            location.setSpan(1, 1);
            info.updateLocationInModel(LauncherApplication.getInstance(), location);
            info.setIconUpdatePending(true);
        }

        // A non-null result replaces the dropped info as the item that is animated and refreshed.
        ItemInfo2 addInfo = addItemToFolder(info, true, true, createFolder);
        if (null != addInfo) {
            tempItem = addInfo;
        } else if (folderInfo != null) {
            Logger.d(TAG, "onDrop in origin :" + folderInfo);
            ItemLocation location = info.getLocation().clone();
            location.setContainer(folderInfo.getId());
            info.updateLocationInModel(Launcher.getInstance(), location);
        }

        // The added item's presenter enters drag start before the fly-in begins.
        if (tempItem.getPresenter() instanceof IconPresenter) {
            ((IconPresenter) tempItem.getPresenter()).onDragStart();
        }
        refreshNotificationBadge();
        animateViewToFolder(tempItem, animateView, finalRect, scaleRelativeToDragLayer, moveInterpolator, alphaInterpolator,
                duration, postAnimRunnable, shouldRefreshPreviewIcons, false, animated);
    }

    /**
     * Same add as onDropInFolder, but with no span cut and no model fallback when addItem returns
     * null. The fly-in is always animated and gets createFolder true.
     */
    public void animateItemIntoFolder(ItemInfo2 info, View animateView, Rect finalRect,
                                      float scaleRelativeToDragLayer, int cellIndex, Interpolator moveInterpolator,
                                      Interpolator alphaInterpolator, int duration, Runnable postAnimRunnable,
                                      boolean shouldRefreshPreviewIcons, boolean createFolder) {
        ItemInfo2 tempItem = info;

        ItemInfo2 addInfo = addItemToFolder(info, true, true, createFolder);
        if (null != addInfo) {
            tempItem = addInfo;
        }
        if (tempItem != null && tempItem.getPresenter() instanceof OriginFolderIconPresenter) {
            ((OriginFolderIconPresenter) tempItem.getPresenter()).onDragStart();
        }
        animateViewToFolder(tempItem, animateView, finalRect, scaleRelativeToDragLayer, moveInterpolator, alphaInterpolator,
                duration, postAnimRunnable, shouldRefreshPreviewIcons, true, true);
    }

    /** 检查拖拽时是否到达最大存放数量上限 */
    public boolean checkFolderSpace(InfoItemView[] dragChlidren) {
        // Returns false at once if any dragged item is itself a folder. Otherwise items of the
        // accepted types are counted, and the sum with the current contents may not pass 288.
        // Example: 286 items plus 2 dragged gives 288 and passes; plus 3 gives 289, fails and
        // shows the full toast.
        boolean lt = false;
        int count = 0;
        for (InfoItemView info : dragChlidren) {
            if (info.getInfo() instanceof FolderInfo) {
                // 不允许嵌套文件夹
                return false;
            }
            if (isNotificationItemType(info.getInfo())) {
                count++;
            }
        }
        if (count + originFolder.getFolderInfo().getContentCount() <= 288) {
            lt = true;
        }
        if (!lt) {
            setWarningNoFolderSpace(true);
        }
        return lt;
    }

    /** 文件夹已满时提示 */
    public void setWarningNoFolderSpace(boolean value) {
        // The flag goes back to false right after the toast, so each call with true shows a new
        // toast.
        if (warningNoFolderSpace != value) {
            warningNoFolderSpace = value;
            if (value) {
                ToastUtil.showToastOnMainThread(context, R.string.folder_full);
                warningNoFolderSpace = false;
            }
        }
    }

    /**
     * Normal drop path: never a merge, always animated.
     */
    public void dropItemWithInterpolator(DragObject dragObject, Interpolator moveInterpolator,
                                         Interpolator alphaInterpolator, int duration, boolean createFolder) {
        dropToFolder(dragObject, moveInterpolator, alphaInterpolator, duration, createFolder, false);
    }

    /**
     * Default 350 ms drop without custom interpolators.
     */
    public void dropItem(DragObject dragObject, boolean createFolder) {
        dropItemWithInterpolator(dragObject, null, null, 350, createFolder);
    }

    /**
     * A drop from the drag framework always asks for a new folder.
     */
    public void onDrop(DragObject dragObject) {
        dropItem(dragObject, true);
    }

    /**
     * Animated variant of handleDropWithView; mergeFolder is passed on.
     */
    public void dropToFolder(DragObject dragObject, Interpolator moveInterpolator,
                             Interpolator alphaInterpolator, int duration, boolean createFolder, boolean mergeFolder) {
        handleDropWithView(dragObject, moveInterpolator, alphaInterpolator, duration, createFolder, mergeFolder, true);
    }

    /**
     * Cancels the parent folder's pending open, skips merges of items already inside, decides
     * createFolder for multi-drags and hands the item to the matching drop path. Afterwards it
     * fixes the item's title, resets the open timer and forces the icon visible. folderInfo must
     * be bound, because its size is read on both paths.
     */
    public void handleDropWithView(DragObject dragObject, Interpolator moveInterpolator,
                                   Interpolator alphaInterpolator, int duration, boolean createFolder, boolean mergeFolder, boolean animated) {
        final ItemInfo2 info = dragObject.getDragInfo();
        if (originFolder != null && originFolder.getPresenter() != null) {
            originFolder.getPresenter().cancelOpenAlarm();
        }
        FolderInfo origin = null;
        if (originFolder != null) {
            origin = originFolder.getFolderInfo();
        }
        // When merging, an item already in the folder's contents needs no move, so the drop ends
        // here.
        if (mergeFolder && origin != null && origin.contents.contains(info)) {
            return;
        }

        InfoItemView target = null;
        // The children are scanned from last to first for the first one that may stand in a
        // folder; when merging, it must also point to this folder and not be in its contents yet.
        // createFolder then holds only if that child is the main child. Example: children A, B, C
        // with C hidden and B eligible picks B, so a drag led by A gets false.
        if (dragObject.isMultiDrag && createFolder) {
            InfoItemView[] childs = dragObject.getDragChildren();
            if (childs != null) {
                for (int i = childs.length - 1; i >= 0; i--) {
                    if (childs[i] != null) {
                        ItemInfo2 childInfo = childs[i].getInfo();
                        if (childInfo != null) {
                            if (mergeFolder) {
                                if (isVisibleInFolder(childInfo) && origin != null && origin.getId() == childInfo.getContainer()
                                        && !origin.contents.contains(childInfo)) {
                                    target = childs[i];
                                    break;
                                }
                            } else if (isVisibleInFolder(childInfo)) {
                                target = childs[i];
                                break;
                            }
                        }
                    }
                }
            }
            createFolder = (dragObject.getMainChild() == target);
        }

        // Binds the folder info to its origin folder before the item is added.
        if (origin != null) {
            Logger.d(TAG, "current origin info : " + origin);
            origin.setOriginFolder(originFolder);
        }

        // A drop from a notification marks the app and goes through dropWithAnim. On both paths
        // the local createFolder is passed as shouldRefreshPreviewIcons and isMultiDrag as
        // createFolder.
        if (dragObject.getDropParams() != null && dragObject.getDropParams().fromNotification && info instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) info;
            appInfo.setFromNotification(true);
            dropWithAnim(appInfo, dragObject.getCurrentDragView(), null, 1.0f,
                    folderInfo.contents.size(), dragObject.getPostDropRunnable(), createFolder, dragObject.isMultiDrag);
        } else if (info != null) {
            onDropInFolder(info, dragObject.getCurrentDragView(), null, 1.0f,
                    folderInfo.contents.size(), moveInterpolator, alphaInterpolator, duration,
                    dragObject.getPostDropRunnable(), createFolder, dragObject.isMultiDrag, animated);
        }
        Logger.d("Launcher.FolderInfo.NotificationNumChange", "onDrop itemViewAttributeMessage: " + folderInfo.getAttribute());
        if (info != null) {
            // The title is pushed at once. When it still needs an update, the info and download
            // title are applied again on the icon's next message-queue turn, after the drop
            // animation has started.
            final ItemIcon finalArcIcon = info.getItemIcon();
            if (finalArcIcon != null) {
                finalArcIcon.setTitle(info.getTitle().toString());
            }
            if (info.needUpdateTitle() && finalArcIcon != null) {
                finalArcIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.needUpdateTitle() && finalArcIcon != null) {
                            Logger.d(TAG, "onDrop setTitle" + ((AppInfo) info).getTitle());
                            finalArcIcon.applyAppInfo((AppInfo) info, info.getAttribute());
                            finalArcIcon.setTitle(((AppInfo) info).getDownloadTitle());
                        }
                    }
                });
            }
        }

        // A drop ends any pending auto-open, and a drop must not leave the folder icon hidden or
        // faded.
        openAlarm.reset();
        checkFolderIconVisible();
    }

    /**
     * 如果被拖动的图标排在预览图的最后一个之后，返回预览图最后一个图标
     */
    public final ItemInfo2 findLastPreviewItem(List<ItemInfo2> items, OriginFolderParams params) {
        // A size type 3 icon has no such item. The lowest rank among the dragged items is compared
        // with params.lastRank, starting from contents count minus one, and each dragged icon's
        // pivot is reset along the way. Example: 10 items, dragged ranks 8 and 9 gives 8, so the
        // lookup happens only when lastRank is 8.
        if (getCellAndSpan().getSizeType() == 3) {
            return null;
        }
        int dropIndex = folderInfo.getContentCount() - 1;
        for (ItemInfo2 i : items) {
            if (null != i) {
                if (i.getIconView() != null) {
                    i.getIconView().resetPivot();
                }
                dropIndex = Math.min(dropIndex, i.getAttribute().getRank());
            }
        }
        if (dropIndex == params.lastRank) {
            return folderInfo.findContentById(params.lastRank - 1);
        }
        return null;
    }

    /**
     * With the flag set and the icon shown, the icon shrinks about its center for 250 ms before it
     * is removed. Otherwise it is removed at once and the callback runs without the screen refresh
     * that animEndWhenRemoveSelf does.
     */
    @SuppressLint("NewApi")
    public void removeSelfAnimation(boolean playSuccessAnim, Runnable afterRemove) {
        Logger.d(TAG, "removeSelfAnimation");
        onRemoveStart();
        final ViewGroup currentParent = (ViewGroup) getParent();
        if (playSuccessAnim && isShown()) {
            setPivotX(getWidth() / 2.0F);
            setPivotY(getHeight() / 2.0F);
            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            shrinkAnimator.setDuration(250L);
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float percent = valueAnimator.getAnimatedFraction();
                    float scale = EASE_INTERPOLATOR_COPY.getInterpolation(percent);
                    // The eased fraction rises from 0 to 1, so the scale falls from 1 to 0.
                    scale = 1 - (1f * scale);
                    setScaleX(scale);
                    setScaleY(scale);
                }
            });
            shrinkAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    // removeDone makes the removal run once even if the end callback is delivered
                    // again.
                    if (!removeDone) {
                        removeDone = true;
                        animEndWhenRemoveSelf(currentParent, afterRemove);
                    }
                }
            });
            shrinkAnimator.start();
        } else {
            if (null != currentParent) {
                currentParent.removeView(this);
            }
            if (afterRemove != null) {
                afterRemove.run();
            }
        }
    }

    /**
     * Removes the view, refreshes the workspace screens only outside edit mode and transitions,
     * and then runs the callback.
     */
    public final void animEndWhenRemoveSelf(ViewGroup parent, Runnable animEnd) {
        Logger.d(TAG, "animEndWhenRemoveSelf animEnd:" + animEnd);
        if (null != parent) {
            parent.removeView(this);
        }

        Launcher launcher = Launcher.getInstance();
        if (null != launcher && !launcher.isEditMode() && !launcher.isTransitioning() && null != launcher.getWorkspace()) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace.getPresenter() != null) {
                workspace.getPresenter().refreshScreens(false);
            }
        }

        if (animEnd != null) {
            animEnd.run();
        }
    }

    public void onRemoveStart() {
    }

    /**
     * Lets the preview draw past its outline, such as during an animation that scales it up.
     */
    public void disableClipToOutline() {
        container.setClipToOutline(false);
    }

    /**
     * The background style must be set before updateTitleStyle, because that method reads
     * titleBgStyle in its last branch.
     */
    public void updateTitleBgStyle() {
        if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
            setTitleBgStyle(1);
        } else {
            setTitleBgStyle(0);
        }
        updateTitleStyle();
    }

    /**
     * Badges are drawn after the children so they sit on top: notification badge first, then the
     * secondary translator, then the picked badge as the topmost.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (null != notificationBadgeIcon && getPresenter() != null
                && getPresenter().getInfo() != null) {
            // The badge offsets are set from the current count on every draw, before any shift
            // below is applied.
            notificationBadgeIcon.setBadgeOffsets(getPresenter().getInfo().getAttribute().getNotificationNum(), new int[]{0, 0});
            // Inside a CellLayout the badge is lifted by a dimension.
            if (null != getParent() && getParent().getParent() instanceof CellLayout) {
                BadgeIcon badge = notificationBadgeIcon;
                badge.setOffsetY(badge.getOffsetY()
                        - getResources().getDimensionPixelSize(R.dimen.minus_offset_top_of_notification_badge_translate_y));
            }
            notificationBadgeIcon.draw(canvas);
        }

        ItemIcon.BadgeDrawer secondary = secondaryTranslator;
        if (secondary != null) {
            secondary.draw(canvas);
        }

        ItemIcon.BadgeDrawer secondary1 = pickedBadgeIcon;
        if (secondary1 != null) {
            secondary1.draw(canvas);
        }
    }

    /**
     * Touches are refused without a launcher. A down during screen or morph animation is
     * swallowed, and with the style panel shown nothing is handled. The switch then tracks the
     * morph button, the long-press timers and the move slop before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.w(TAG, "onTouchEvent launcher is null, so return false");
            return false;
        }
        if ((VivoAnimationUtils.getInstance().isCurrentScreenAnimating() || getPresenter().isPlayingMorphAnim())
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Logger.d(TAG, "dispatchTouchEvent: return isPlayingMorphAnim " + getPresenter().isPlayingMorphAnim());
            return true;
        }
        if (PelsaLiaManager.getInstance().isShow()) {
            Logger.d(TAG, "dispatchTouchEvent PelsaLia isShow:" + PelsaLiaManager.getInstance().isShow());
            return false;
        }
        boolean editMode = launcher.isEditMode();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // A down inside the button's click rect, while the button is shown, is taken
                // whole; UP or CANCEL below then ends it without reaching children.
                if (morphBtnClickRect.contains((int) touchDownX, (int) touchDownY) && morphBtnShown) {
                    morphBtnPressed = true;
                    return true;
                }
                // Edit mode uses the 400 ms alarm, and other modes use the helper's long-press
                // check; only one of them runs per gesture.
                longPressAlarm.reset();
                if (editMode) {
                    longPressAlarm.schedule(400L);
                } else {
                    touchHandler.postCheckForLongPress();
                }
                // The view's own long click stays off, so long press comes only from the helper or
                // the alarm.
                setLongClickable(false);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!editMode) {
                    int mOldXoff = (int) Math.abs(event.getX() - touchDownX);
                    int mOldYoff = (int) Math.abs(event.getY() - touchDownY);
                    // Moving more than 60 px on either axis cancels the long press and releases
                    // the pressed look. Example: a 61 px drift cancels, 60 px does not.
                    int longPressSlop = 60;
                    if (mOldXoff > longPressSlop || mOldYoff > longPressSlop) {
                        touchHandler.cancelLongPress();
                        setIsUpState(true);
                        setIconPressed(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (morphBtnPressed && morphBtnShown) {
                    // If the folder cannot morph in the space around it, a release on the button
                    // shows the limit toast. The gesture is consumed either way, and nothing here
                    // starts the morph.
                    if (!getPresenter().canRoundSpaceMorph(getCellAndSpan()) && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        ToastUtil.showToastWithDuration(context, context.getString(R.string.explore_max_exceeded), 0);
                    }
                    morphBtnPressed = false;
                    return true;
                }
                longPressAlarm.reset();
                touchHandler.cancelLongPress();
                break;
            default:
                break;
        }

        // After the helper reports a long press, the rest of the gesture stays with this view and
        // children never get the release as a click.
        if (touchHandler.isLongPressPerformed()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setDragging(boolean dragging) {
        LauncherItem item = presenter;
        if (null == item) {
            Logger.d(TAG, "onVisibleCenterStateChanged mPresenter is null");
            return;
        }
        item.setDragging(dragging);
        visibleCenterState = dragging;
    }

    /** 隐藏文件夹展开背景 */
    public void hideCompositeFolder(boolean anim) {
        // Works only while the enlarged background is showing. It takes the background view's
        // drawable, or builds a new one. Animated: for 100 ms the background scales from its
        // current scale back to 1, then the drawable returns to the container. Example: a scale of
        // 1.1 goes down to 1.0.
        ItemInfo2 info = getPresenter().getInfo();
        if (info != null && compositeAnimating && backgroundView != null) {
            Drawable background = backgroundView.getBackground();
            if (background == null) {
                CellAndSpan cellAndSpanFolder = getCellAndSpan();
                int colorFolder = getFolderColorIndex();
                folderIconColor = ThemeUtils.getFolderIconColor();
                int shape = ThemeUtils.getIconShape();
                int size = LayoutMetrics.getLayoutSize();
                // Container -101 uses the rounded form of the theme's icon shape; others use the
                // shape as it is.
                int compositeBG = info.getContainer() == -101L ? ThemeUtils.getRoundedShape(shape) : shape;
                Bitmap b = FolderIconUtilities.createCompositeBackground(cellAndSpanFolder, colorFolder, folderIconColor,
                        compositeBG, size, ThemeUtils.getDarkMode(), null, getItemContainer());
                background = new CopyableBitmapDrawable(getResources(), b);
            }
            if (anim) {
                if (compositeHideAnimator != null) {
                    compositeHideAnimator.removeAllListeners();
                    compositeHideAnimator.cancel();
                    compositeHideAnimator = null;
                }
                final float sorceScaleX = backgroundView.getScaleX();
                final float sorceScaleY = backgroundView.getScaleY();
                compositeHideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                compositeHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progressValue = BadgeIcon.DEFAULT_INTERPOLATOR.getInterpolation(animation.getAnimatedFraction());
                        // The fraction runs from 0 to 1, so the scale goes from its value at the
                        // start toward 1.
                        backgroundView.setScaleX((1.0f - sorceScaleX) * progressValue + sorceScaleX);
                        backgroundView.setScaleY((1.0f - sorceScaleY) * progressValue + sorceScaleY);
                        // The container is held at scale 1; only the background view changes.
                        float containerScale = progressValue * 0.0f + 1.0f;
                        container.setScaleX(containerScale);
                        container.setScaleY(containerScale);
                    }
                });
                final Drawable finalBackground = background;
                compositeHideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        container.setBackgroundIconDrawable(finalBackground);
                        resetCompositeScale();
                        Logger.d(TAG, "hideCompositeFolderAnim onAnimationEnd");
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        Logger.d(TAG, "hideCompositeFolderAnim onAnimationStart");
                        backgroundView.setVisibility(VISIBLE);
                    }
                });
                compositeHideAnimator.setDuration(100L);
                compositeHideAnimator.start();
            } else {
                container.setBackgroundIconDrawable(background);
                resetCompositeScale();
            }
            // Cleared right away, so a second call during the 100 ms shrink does nothing.
            compositeAnimating = false;
        }
    }

    /**
     * Needs the origin folder and its presenter; without them neither the state nor the callback
     * is touched.
     */
    public void closeOpenCallback(boolean state) {
        if (originFolder != null && originFolder.getPresenter() != null) {
            originFolder.getPresenter().setFolderOpened(state);
            if (onOpenCallback != null) {
                onOpenCallback.onTimeout(null);
                onOpenCallback = null;
            }
        }
    }

    /** 显示文件夹展开背景 */
    @SuppressLint("NewApi")
    public void showCompositeFolder(boolean anim) {
        // Marked before the info check, so even when it returns early a later hide will run if the
        // background view exists.
        compositeAnimating = true;
        ItemInfo2 info = getPresenter().getInfo();
        if (info == null) {
            return;
        }

        folderIconColor = ThemeUtils.getFolderIconColor();
        // The container's own drawable is reused; a new one is built only when the container has
        // none.
        Drawable backgrounddraw = container.getBackgroundIconDrawable();
        if (backgrounddraw == null) {
            CellAndSpan cellAndSpanFolder = getCellAndSpan();
            int colorFolder = getFolderColorIndex();
            int shape = ThemeUtils.getIconShape();
            int size = LayoutMetrics.getLayoutSize();
            int compositeBG = info.getContainer() == -101L ? ThemeUtils.getRoundedShape(shape) : shape;
            Bitmap b = FolderIconUtilities.createCompositeBackground(cellAndSpanFolder, colorFolder, folderIconColor,
                    compositeBG, size, ThemeUtils.getDarkMode(), null, getItemContainer());
            backgrounddraw = new CopyableBitmapDrawable(getResources(), b);
        }
        final int originWidth = backgrounddraw.getIntrinsicWidth();
        final int originHeight = backgrounddraw.getIntrinsicHeight();
        // The background view is created once and put at index 0, so it draws below the preview.
        if (backgroundView == null) {
            backgroundView = new View(getContext());
            addView(backgroundView, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originWidth, originHeight);
        // For container -101 the background is centered with no margins; elsewhere it takes the
        // folder margins from config.
        if (null != folderInfo && folderInfo.getContainer() == -101L) {
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.topMargin = LauncherConfig.getInstance().getFolderTopMargin();
            layoutParams.leftMargin = LauncherConfig.getInstance().getFolderLeftMargin();
        }
        Logger.d(TAG, "showMorphBtn layoutParams =" + layoutParams.topMargin + ", layoutParams.leftMargin ="
                + layoutParams.leftMargin + ", layoutParams.width =" + layoutParams.width + ", layoutParams.height =" + layoutParams.height);
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setBackground(backgrounddraw);

        // The container stops drawing its background, so only the enlarged copy shows.
        container.setBackgroundIconDrawable(null);
        if (anim) {
            // The background grows by twice the composite range per axis, with the pixel size
            // truncated. Example: width 180 and range 6.4 give 180+12.8 cut to 192, scale 192/180
            // ≈ 1.067.
            float addRange = FolderIconUtilities.getCompositeRange(folderIconColor) * 2.0F;
            final float scaleX = (int) (originWidth + addRange) * 1.0f / originWidth;
            final float scaleY = (int) (addRange + originHeight) * 1.0f / originHeight;

            // A running show is cancelled without its update listener so it cannot fight the new
            // one.
            if (compositeShowAnimator != null) {
                compositeShowAnimator.removeAllUpdateListeners();
                compositeShowAnimator.cancel();
                compositeShowAnimator = null;
            }
            compositeShowAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            compositeShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progressValue = BadgeIcon.DEFAULT_INTERPOLATOR.getInterpolation(animation.getAnimatedFraction());
                    backgroundView.setVisibility(VISIBLE);
                    backgroundView.setScaleX((scaleX - 1.0f) * progressValue + 1.0f);
                    backgroundView.setScaleY((scaleY - 1.0f) * progressValue + 1.0f);
                    float containerScale = progressValue * 0.0f + 1.0f;
                    container.setScaleX(containerScale);
                    container.setScaleY(containerScale);
                }
            });
            compositeShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setCompositeScale(scaleX, scaleY);
                    Logger.d(TAG, "showCompositeFolderAnim onAnimationEnd");
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Logger.d(TAG, "showCompositeFolderAnim onAnimationStart");
                    backgroundView.setVisibility(VISIBLE);
                    backgroundView.setScaleX(1.0f);
                    backgroundView.setScaleY(1.0f);
                    container.setScaleX(1.0f);
                    container.setScaleY(1.0f);
                }
            });
            compositeShowAnimator.setDuration(100L);
            compositeShowAnimator.start();
        } else {
            float addRange = FolderIconUtilities.getCompositeRange(folderIconColor) * 2.0F;
            float scaleX = (int) (originWidth + addRange) * 1.0f / originWidth;
            float scaleY = (int) (addRange + originHeight) * 1.0f / originHeight;
            setCompositeScale(scaleX, scaleY);
        }
    }

    /**
     * Keeps the background at its enlarged scale and pins the container at 1.
     */
    public final void setCompositeScale(float scaleX, float scaleY) {
        if (backgroundView != null) {
            backgroundView.setScaleX(scaleX);
            backgroundView.setScaleY(scaleY);
        }
        if (container != null) {
            container.setScaleX(1.0f);
            container.setScaleY(1.0f);
        }
    }

    /**
     * Hides the background view again after returning it to scale 1.
     */
    public final void resetCompositeScale() {
        if (backgroundView != null) {
            backgroundView.setScaleX(1.0f);
            backgroundView.setScaleY(1.0f);
            backgroundView.setVisibility(GONE);
        }
        if (container != null) {
            container.setScaleX(1.0f);
            container.setScaleY(1.0f);
        }
    }

    /**
     * Leaving the icon during a drag shrinks the background and stops the auto-open.
     */
    public void onDragExit() {
        hideCompositeFolder(true);
        openAlarm.reset();
    }

    public void setIsUpState(boolean isUpState) {
        this.isUpState = isUpState;
    }

    /**
     * Passes the dynamic-icon state on to the item icons drawn inside the folder icon, as
     * ItemIcon.updateIconType does for a single icon.
     */
    public void updateIconType(int type, boolean isDragAnimation) {
        // Only direct ItemIcon children of the container are updated.
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).updateIconType(type, isDragAnimation);
            }
        }
    }

    public void setIconPressed(boolean iconPressed) {
        this.iconPressed = iconPressed;
    }

    /**
     * The folder's background drawable lives on the container, not on this view.
     */
    public Drawable getIconDrawable() {
        if (container == null) {
            return null;
        }
        return container.getBackgroundIconDrawable();
    }

    /**
     * Type 1 only redraws bitmaps and animates badges. Type 0 rebuilds the preview: cached icons
     * are released when set is true. During a morph only the layout is updated, which keeps the
     * icons in place; otherwise the grid is sized, icons are split into pages, cleared, laid out
     * and added back. Other types do nothing.
     */
    public void refreshPreviewByType(int type, boolean set) {
        VersionedList<ItemInfo2> list = folderInfo.getContents();
        if (type != 0) {
            if (type == 1) {
                LongSparseArray<ItemInfo2> anim = container.getPresenter().splitPageIcons(list);
                container.refreshIconBitmaps(list);
                showNotificationBadgeByInfoContent(true);
            }
        } else {
            if (set) {
                releasePreview();
            }
            if (morphAnimRunning) {
                if (getInfo() != null && getInfo().getContainer() == -101L) {
                    updateSpecialPreviewLayout();
                } else {
                    updatePreviewLayout();
                }
                Logger.e(TAG, "refresh folder, but morph anim is running!");
            } else {
                // Preview rows and columns come from the folder's span, so a larger folder shows a
                // larger grid.
                container.getPresenter().setGridSize(LauncherUtilities.getPreviewColumns(folderInfo.getSpanX(), folderInfo.getSpanY()),
                        LauncherUtilities.getPreviewRows(folderInfo.getSpanX(), folderInfo.getSpanY()));
                LongSparseArray<ItemInfo2> anim = container.getPresenter().splitPageIcons(list);
                container.clearIcons();
                if (getInfo() != null && getInfo().getContainer() == -101L) {
                    updateSpecialPreviewLayout();
                } else {
                    updatePreviewLayout();
                }
                container.updateCellSize();
                container.addIcons(anim);
                container.requestLayout();
            }
            showNotificationBadgeByInfoContent(false);
        }
    }

    /** 执行隐藏大圆点之后的操作 */
    public final void hideMorphBtnDirect(String caller) {
        // morphBtnView must exist here. The hidden state is recorded in the data report together
        // with the caller.
        morphBtnView.setVisibility(View.GONE);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord(getTitle(), false, false, caller + ": " + this);
    }

    /**
     * Hides the title, grows the whole icon from scale 0 to 1 (450 ms animated, 250 ms otherwise),
     * and only then fades the title back in over 250 ms; the set plays the grow before the fade.
     */
    public void setMorphBtnMarkers(boolean isAnim) {
        setTextColor(titleView.getTextColors().withAlpha(0));
        AnimatorSet markerAnim = new AnimatorSet();
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        ValueAnimator borderAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
        borderAnim.setDuration(isAnim ? 450L : 250L);
        borderAnim.setInterpolator(interpolator);
        borderAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });
        borderAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Logger.d(TAG, "performCreateScaleAnimation animationEnd isAnim:" + isAnim);
            }
        });
        ValueAnimator textAnim = ValueAnimator.ofFloat(0F, 1F);
        AnimatorCallbackAdapter updateListener = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                setTextColor(titleView.getTextColors().withAlpha(titleAlpha));
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                setTextColor(titleView.getTextColors().withAlpha(0));
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setTextColor(titleView.getTextColors().withAlpha((int) (alpha * titleAlpha)));
            }
        };
        textAnim.addUpdateListener(updateListener);
        textAnim.addListener(updateListener);
        textAnim.setDuration(250L);
        textAnim.setInterpolator(interpolator);
        markerAnim.play(borderAnim).before(textAnim);
        markerAnim.start();
    }

    /**
     * The bottom margin is icon-to-title padding minus title height minus title padding, plus half
     * the unused title height plus one, plus the offset from getTitleOffset. Example: padding 10,
     * title padding 4, height 40, text 30 gives diff 6 and margin -28 plus the offset.
     */
    public void updateTitleMargin() {
        int origin = IconTitleManager.getInstance().getIconTitlePadding();
        int iconToDrawablePadding = LauncherConfig.getInstance().getIconToTitlePadding(false, true);
        int titleHeight = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.title_height);
        int diff = (int) ((titleHeight - titleView.getTextSize()) / 2f) + 1;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.bottomMargin = iconToDrawablePadding - titleHeight - origin + diff + getTitleOffset(getInfo());
        titleView.setLayoutParams(lp);
    }

    /**
     * Picks one of the titleDrop dimensions by large screen or not, layout size, a negative
     * container and the title scale index e1, and returns 0 when info is null or nothing matches.
     * Example: not a large screen, size 6, e1 2 gives titleDrop2.
     */
    public final int getTitleOffset(ItemInfo2 info) {
        if (info != null) {
            int launcherSize = LayoutMetrics.getLayoutSize();
            int e1 = IconTitleManager.getInstance().getScaleIndex();
            if (!LauncherUtilities.isLargeScreen()) {
                if (launcherSize == 6) {
                    if (e1 == 0) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                    }
                    if (e1 == 1 || e1 == 5 || e1 == 6) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                    }
                    if (e1 == 2) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                    }
                } else if (info.getContainer() < 0L && launcherSize != 5) {
                    if (launcherSize == 4) {
                        if (e1 == 1) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                        }
                        if (e1 == 2) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                        }
                        // For size 4, e1 1 gives titleDrop3, 2 gives titleDrop1, and 3, 4 or 6
                        // give titleDrop2; 0 and 5 fall through to 0.
                        if (e1 != 0 && e1 != 5) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                        }
                    } else {
                        if (e1 == 0) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                        }
                        if (e1 == 1 || e1 == 6) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                        }
                        if (e1 == 2) {
                            return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                        }
                    }
                } else {
                    if (e1 == 0) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                    }
                    if (e1 == 1) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop4);
                    }
                    if (e1 == 2 || e1 == 4) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                    }
                    if (e1 == 6) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                    }
                }
            } else if (launcherSize == 6) {
                if (e1 == 0) {
                    return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                }
                if (e1 == 1 || e1 == 5 || e1 == 6) {
                    return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                }
                if (e1 == 2) {
                    return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                }
            } else if (info.getContainer() < 0L && launcherSize != 5) {
                if (launcherSize == 4) {
                    if (e1 == 0) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop3);
                    }
                    if (e1 == 3) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                    }
                } else {
                    if (e1 == 1) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                    }
                    if (e1 == 6) {
                        return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                    }
                }
            } else {
                if (e1 == 1) {
                    return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop2);
                }
                if (e1 == 6) {
                    return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.titleDrop1);
                }
            }
        }
        return 0;
    }

    /**
     * Only records the flag and logs the caller; the badge itself is drawn and hidden elsewhere.
     */
    public void setShowNotification(boolean showNotification, String string) {
        Logger.d(TAG, "setShowNotification show: " + showNotification + ", caller:" + string);
        this.showNotification = showNotification;
    }

    /**
     * 开始图标动画：角标显示
     */
    public void showNotificationBadgeAnim(int num, boolean animate) {
        // Only size type 3 folders carry their own badge. The hidden-badge setting suppresses it
        // outside the special edition. A count of zero or less stores the count and hides the
        // badge. A positive count shows it when the global switch is on and the package allows
        // badges, or when there is no component.
        updateContentDescription();
        if (getCellAndSpan().getSizeType() != 3) {
            return;
        }
        if (!LauncherApplication.isSpecialEdition() && Launcher.getInstance() != null && Launcher.getInstance().isBadgeHidden()) {
            return;
        }

        if (num <= 0) {
            if (notificationBadgeIcon != null) {
                notificationBadgeIcon.setNotificationNum(num);
            }
            hideNotificationBadge(false);
            return;
        }

        // The flag is true when the presenter's item type is 31.
        boolean isHomePage = presenter != null && getItemType() == 31;
        if (presenter != null && presenter.getInfo() != null) {
            presenter.getInfo().getTitle();
        }
        Logger.d(TAG, "showNotificationBadgeAlphaAnim notificationNum = " + num);
        ComponentName componentName = getComponentName();
        if (num > 0 && NotificationBadgeSwitchManager.isShowAllBadge() && (componentName == null
                || NotificationBadgeSwitchManager.getInstance().isShowBadge(componentName.getPackageName(), isHomePage))) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                showNotificationBadge(num, animate);
            }
            return;
        }
        hideNotificationBadge(false);
    }

    /**
     * 更新文件夹预览区域布局和背景
     */
    public void layoutPreview(IconMaskParams maskParams, int index) {
        // Margins and size come from the mask params. A background is built with the color at
        // index in PageIndicatorAdapter.colorIds, so index must be within that array. Grid setup
        // is skipped during a morph. The title is applied again at the end.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.rightMargin = lp.leftMargin = maskParams.paddingLeftAndRight;
        lp.topMargin = maskParams.paddingTop;
        lp.bottomMargin = maskParams.paddingBottom;
        lp.width = maskParams.iconWidth;
        lp.height = maskParams.iconHeight;
        CellAndSpan tResult = new CellAndSpan(1, 1, maskParams.cellCountX, maskParams.cellCountY);
        int darkMode = ThemeUtils.getDarkMode();
        int colorId = PageIndicatorAdapter.colorIds[index];
        Bitmap b = FolderIconUtilities.createFolderBackground(tResult, LauncherApplication.getInstance().getColor(colorId),
                ThemeUtils.getFolderIconColor(), maskParams.rowCount, maskParams.iconStyle, darkMode,
                LauncherEnvironmentManager.getInstance().isTitleShown(), false);
        CopyableBitmapDrawable backgrounddraw = new CopyableBitmapDrawable(getResources(), b);
        container.setBackgroundIconDrawable(backgrounddraw);
        if (!morphAnimRunning) {
            container.setupGrid(tResult.getSizeType(), maskParams.iconStyle,
                    LauncherEnvironmentManager.getInstance().isTitleShown(), maskParams.rowCount);
        }
        container.setLayoutParams(lp);
        setTitle(folderInfo.getTitle());
    }

    /**
     * Centers the drawable horizontally. Example: view width 200 and drawable 160 give 20; with no
     * drawable the left padding is used.
     */
    public int getIconToDrawablePaddingLeft() {
        if (getIconDrawable() != null) {
            return (getWidth() - getIconDrawable().getIntrinsicWidth()) / 2;
        }
        return this.getPaddingLeft();
    }

    /**
     * Only flag 2 hides anything. The badges on the folder and on its preview are hidden with
     * animation and marked pending, so refreshBadge can bring them back afterwards; the preview
     * must exist here.
     */
    public void hideBadgeIconForFolderAnim(int itemType) {
        setBadgeAnimDuration(itemType, 400);
        if (itemType == 2 && null != notificationBadgeIcon) {
            hideNotificationBadge(true);
            container.getOriginFolderPreview().hideNotificationBadge(true);
            notificationBadgeIcon.setAnimPending(true);
            container.getOriginFolderPreview().getNotificationBadgeIcon().setAnimPending(true);
        }
    }

    /**
     * Shows the badge for the flag with a 400 ms duration.
     */
    public void showBadgeIconForFolderAnim(int itemType) {
        Logger.d(TAG, "showBadgeIconForFolderAnim: title = " + getTitle() + ",badgeFlag = " + itemType);
        setBadgeAnimDuration(itemType, 400);
        applyBadgeFlag(itemType, true);
    }

    /**
     * The folder starts to open from this icon: a pending open is dropped and the press released.
     */
    public void onFolderOpen() {
        openAlarm.reset();
        setIconPressed(false);
    }

    /**
     * The folder now covers this icon: its morph handle is taken down.
     */
    public void onFolderShown() {
        if (isMorphBtnShow()) {
            hideMorphBtnDirect("onFolderShown");
        }
    }

    public void onFolderOpenChanged(boolean isOpen) {
    }

    /**
     * Flag 0 goes to the default badge, 1 to the picked badge, but only for a picked folder, 2 to
     * both notification badges and 4 to the recommend hook. Other values do nothing.
     */
    public final void applyBadgeFlag(int flag1, boolean set) {
        if (flag1 == 0) {
            showDefaultBadge(set);
        } else if (flag1 == 1) {
            if (!MultiPickManager.getInstance().isPicked(getPresenter().getInfo())) {
                return;
            }
            showPickedBadge(set);
        } else if (flag1 == 2) {
            if (getPresenter().getInfo() != null && getPresenter().getInfo().getAttribute() != null) {
                showNotificationBadgeAnim(getPresenter().getInfo().getAttribute().getNotificationNum(), true);
            }
            // The preview's badge gets the folder's full notification count here.
            if (container.getOriginFolderPreview() != null && container.getOriginFolderPreview().getNotificationBadgeIcon() != null) {
                container.getOriginFolderPreview().showNotificationBadge(getPresenter().getInfo().getAttribute().getNotificationNum(), true);
            }
        } else if (flag1 == 4) {
            onRecommendBadge();
        }
    }

    /**
     * Shown only outside simple mode, in menu state, and with at least one flagged item. countX
     * and countY are only logged. The drawable is rebuilt from the current count on every call.
     */
    public void showPickedBadge(boolean animRecover) {
        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return;
        }
        if (!Launcher.getInstance().isMenuState()) {
            return;
        }

        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        int countX = lem.getCountX();
        int countY = lem.getCountY();
        int pickedNumber = folderInfo.countFlaggedContents();
        Logger.d(TAG, "showPickedBadge title:" + getTitle() + ",countX:" + countX + ",countY:" + countY + ",animated:"
                + animRecover + ",pickedCount:" + pickedNumber);
        if (pickedNumber <= 0) {
            Logger.d(TAG, "FolderIcon pickedCount is zero");
            return;
        }

        if (pickedBadgeIcon == null) {
            pickedBadgeIcon = new ItemIcon.ItemIconTranslator(this, false) {
            };
            pickedBadgeIcon.setAnimation(250, BadgeIcon.DEFAULT_INTERPOLATOR);
        }
        // The flag passed to the badge renderer is true when this folder sits in container -101.
        boolean isFolderIcon = getInfo() != null && getInfo().getContainer() == -101L;
        pickedBadgeIcon.setBadgeDrawables(BadgeRenderer.createDefaultBadgeDrawable(pickedNumber, getContext(), false, true, isFolderIcon), null);
        pickedBadgeIcon.setVisible(true, animRecover);
    }

    public void showDefaultBadge(boolean animRecover) {
        if (getItemContainer() == -101L) {
            return;
        }

        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return;
        }
        Launcher.getInstance().isMenuState();
    }

    /**
     * Nothing to hide before a picked badge was ever created.
     */
    public void hidePickedBadge(boolean animRecover) {
        ItemIcon.BadgeDrawer badge = pickedBadgeIcon;
        if (badge == null) {
            return;
        }
        badge.setVisible(false, animRecover);
    }

    /**
     * Skipped while a style change animation runs. The count sums notifications of visible AppInfo
     * items whose package allows badges; bigNum only adds items at rank maxBigIconNumber-1 or
     * higher. Example: with 4 big icons, ranks 3 and up count toward bigNum. Size type 3 shows the
     * total on the folder and hides the preview badge; other sizes show bigNum on the preview.
     */
    public void showNotificationBadgeByInfoContent(boolean animated) {
        if (folderInfo == null) {
            Logger.d(TAG, "showNotificationBadgeByInfoContent mInfo is null");
            return;
        }

        OriginFolderIconStyleChangeAnim styleAnim = mIconStyleChangeAnim;
        if (styleAnim != null && !styleAnim.isStopped()) {
            return;
        }
        VersionedList<ItemInfo2> infos = folderInfo.contents;
        int num = 0;
        int bigNum = 0;
        for (int i = 0; i < infos.size(); i++) {
            ItemInfo2 info = infos.get(i);
            if (info instanceof AppInfo && info.getItemIcon() != null && info.getItemIcon().getVisibility() == View.VISIBLE) {
                boolean isFolderIcon = info.getItemType() == 31;
                if (NotificationBadgeSwitchManager.getInstance().isShowBadge(info.getPackageName(), isFolderIcon)) {
                    num += info.getAttribute().getNotificationNum();
                    if (info.getAttribute().getRank() >= container.getMaxBigIconNumber() - 1) {
                        bigNum += info.getAttribute().getNotificationNum();
                    }
                }
            }
        }
        if (getCellAndSpan().getSizeType() == 3) {
            showNotificationBadgeAnim(num, animated);
        }
        if (getCellAndSpan().getSizeType() != 3) {
            container.getOriginFolderPreview().showNotificationBadge(bigNum, animated);
        } else {
            container.getOriginFolderPreview().hideNotificationBadge(animated);
        }
        updateContentDescription();
        Logger.d(TAG, "showNotificationBadgeByInfoContent num : " + num + "， mInfo.getTitle() =" + folderInfo.getTitle());
    }

    /**
     * A plain recount without animation.
     */
    public void refreshNotificationBadge() {
        showNotificationBadgeByInfoContent(false);
    }

    /**
     * Returns whatever folderInfo.addItem returns, which may be null; the item's icon then gets
     * its window mode updated for the folder.
     */
    public ItemInfo2 addItemToFolder(ItemInfo2 item, boolean insertAtFirst, boolean async, boolean createNew) {
        ItemInfo2 i = folderInfo.addItem(item, async, createNew);
        MultiWindowManager.getInstance().updateIconWindowMode(item.getItemIcon(), true, "OriginFolderIcon-addItem");
        return i;
    }

    /**
     * Synchronous add that never creates a new folder.
     */
    public void addItem(ItemInfo2 item, boolean insertAtFirst) {
        addItemToFolder(item, insertAtFirst, false, false);
    }

    /**
     * Resets the button scale that an animation may have left, shows it and records the shown
     * state in the data report.
     */
    public final void showMorphBtnDirect(String caller) {
        morphBtnView.setScaleX(1f);
        morphBtnView.setScaleY(1f);
        morphBtnView.setVisibility(View.VISIBLE);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord(getTitle(), true, false, caller + ": " + this);
    }

    /**
     * Shows the button only once per arming; see needDraw.
     */
    public void showMorphBtnIfNeeded(boolean upgrade, String caller) {
        if (needDraw) {
            needDraw = false;
            showMorphBtn(upgrade, caller);
        }
    }

    public void onScreenChanged(int srcPage, int desPage) {
    }

    /** 修改文件夹颜色后执行一个渐变过渡动画 */
    @SuppressLint("NewApi")
    public void animateColorChange(int oldColorIndex, int newColorIndex, String scene) {
        // When both indices are 0 the start colors come from the default ids. Every frame builds a
        // new background bitmap at the ArgbEvaluator blend of start and end, and the preview's
        // selected background too when a preview exists. Start and end frames use the exact
        // colors. Theme values are captured once, so a theme change during the 150 ms is not seen.
        // Example: at progress 0.5 each channel is halfway.
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
        int isDefault = oldColorIndex == 0 && newColorIndex == 0 ? 1 : 0;
        int colorId = isDefault != 0 ? PageIndicatorAdapter.defaultColorId : PageIndicatorAdapter.colorIds[oldColorIndex];
        int startColor = LauncherApplication.getInstance().getColor(colorId);
        int endColor = LauncherApplication.getInstance().getColor(PageIndicatorAdapter.colorIds[newColorIndex]);
        int selectedId = isDefault != 0 ? PageIndicatorAdapter.defaultSelectedColorId : PageIndicatorAdapter.selectedColorIds[oldColorIndex];
        int startSelectedColor = LauncherApplication.getInstance().getColor(selectedId);
        int endSelectedColor = LauncherApplication.getInstance().getColor(PageIndicatorAdapter.selectedColorIds[newColorIndex]);

        Logger.d(TAG, "updateOriginFolderColor oldColorIndex:" + oldColorIndex + ",newColorIndex:"
                + newColorIndex + ",caller:" + scene);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        colorAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        OriginFolderPreview preview = container.getOriginFolderPreview();
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("OFolderColorTitle") {

            public Bitmap bitmap = null;
            public final int iconColor = ThemeUtils.getFolderIconColor();
            public final int shape = ThemeUtils.getIconShape();
            public final int size = LayoutMetrics.getLayoutSize();
            public final int darkMode = ThemeUtils.getDarkMode();
            public final CellAndSpan tResult = new CellAndSpan(1, 1, folderInfo.getSpanX(), folderInfo.getSpanY());
            public final boolean titleShown = LauncherEnvironmentManager.getInstance().isTitleShown();
            public final boolean hasPreview = preview != null;

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Trace.traceBegin(8L, "updateOriginFolderColorE_" + scene);
                if ((bitmap = FolderIconUtilities.createFolderBackground(tResult, endColor,
                        iconColor, shape, size, darkMode, titleShown, false)) == null) {
                    Logger.d(TAG, "onLauncherAnimationEnd bitmap is null");
                } else {
                    Logger.d(TAG, "onLauncherAnimationEnd bitmap =" + bitmap.getWidth() + ", bitmap.getHeight()" + bitmap.getHeight());
                }
                container.setBackgroundIconDrawable(new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), bitmap));
                if (hasPreview) {
                    Bitmap midBackground = FolderIconUtilities.createSelectedBackground(tResult, endSelectedColor, iconColor, shape, darkMode, titleShown);
                    CopyableBitmapDrawable selected = new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), midBackground);
                    preview.getContainerForPreviewInFolder().setBackgroundPreviewDrawable(selected);
                }
                Trace.traceEnd(8L);
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                Trace.traceBegin(8L, "updateOriginFolderColorS_" + scene);
                bitmap = FolderIconUtilities.createFolderBackground(tResult, startColor,
                        iconColor, shape, size, darkMode, titleShown, false);
                container.setBackgroundIconDrawable(new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), bitmap));
                if (hasPreview) {
                    Bitmap midBackground = FolderIconUtilities.createSelectedBackground(tResult, startSelectedColor, iconColor, shape, darkMode, titleShown);
                    CopyableBitmapDrawable selected = new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), midBackground);
                    preview.getContainerForPreviewInFolder().setBackgroundPreviewDrawable(selected);
                }
                Trace.traceEnd(8L);
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float progressValue = (Float) animation.getAnimatedValue();
                int color = (Integer) evaluator.evaluate(progressValue, startColor,
                        LauncherApplication.getInstance().getColor(PageIndicatorAdapter.colorIds[newColorIndex]));
                int selectedColor = (Integer) evaluator.evaluate(progressValue, startSelectedColor,
                        LauncherApplication.getInstance().getColor(PageIndicatorAdapter.selectedColorIds[newColorIndex]));
                bitmap = FolderIconUtilities.createFolderBackground(tResult, color,
                        iconColor, shape, size, darkMode, titleShown, false);
                container.setBackgroundIconDrawable(new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), bitmap));

                if (hasPreview) {
                    Bitmap midBackground = FolderIconUtilities.createSelectedBackground(tResult, selectedColor, iconColor, shape, darkMode, titleShown);
                    CopyableBitmapDrawable selected = new CopyableBitmapDrawable(OriginFolderIcon.this.getResources(), midBackground);
                    preview.getContainerForPreviewInFolder().setBackgroundPreviewDrawable(selected);
                }
            }
        };

        colorAnimator.addUpdateListener(listener);
        colorAnimator.addListener(listener);
        colorAnimator.setDuration(150L);
        colorAnimator.start();
    }

    /**
     * A running style change animation draws first and advances its id. The title scale animation
     * draws while active, or its pending frame while the explore title shows, before the normal
     * draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        OriginFolderIconStyleChangeAnim styleAnim = mIconStyleChangeAnim;
        if (styleAnim != null && !styleAnim.isStopped()) {
            styleAnim.addIconStyleId(this, styleChangeAnimId);
            styleAnim.onDraw(this, canvas);
            styleChangeAnimId++;
        }
        if (scaleAnim.animating) {
            scaleAnim.drawAnim(canvas);
        } else if (exploreTitleShow) {
            scaleAnim.drawIfPending(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * A null info is ignored. setOriginFolder must have been called first, as the folder is linked
     * here. Then the title is applied, default colors are checked and the preview is fully
     * rebuilt.
     */
    public void bind(FolderInfo override) {
        if (null == override) {
            return;
        }
        folderInfo = override;
        setTitle(override.getTitle());
        originFolder.setOriginFolderIcon(this);
        originFolder.bindInfo(override);
        updateDefaultColors();
        refreshPreviewByType(0, false);
    }

    public void setOriginFolder(OriginFolder folder) {
        originFolder = folder;
    }

    public ContainerForIconInFolder getContainerForIconInFolder() {
        return container;
    }

    /**
     * 预览区域居中布局
     */
    public void updateLayoutCentered(IconMaskParams maskParams, int index) {
        // Unlike layoutPreview, margins are zeroed, the preview is centered and the title is set
        // GONE.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.width = maskParams.iconWidth;
        lp.height = maskParams.iconHeight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        CellAndSpan tResult = new CellAndSpan(1, 1, maskParams.cellCountX, maskParams.cellCountY);
        int darkMode = ThemeUtils.getDarkMode();
        int colorId = PageIndicatorAdapter.colorIds[index];
        Bitmap b = FolderIconUtilities.createFolderBackground(tResult, LauncherApplication.getInstance().getColor(colorId),
                ThemeUtils.getFolderIconColor(), maskParams.rowCount, maskParams.iconStyle, darkMode,
                LauncherEnvironmentManager.getInstance().isTitleShown(), false);
        CopyableBitmapDrawable backgrounddraw = new CopyableBitmapDrawable(getResources(), b);
        container.setBackgroundIconDrawable(backgrounddraw);
        if (!morphAnimRunning) {
            container.setupGrid(tResult.getSizeType(), maskParams.iconStyle,
                    LauncherEnvironmentManager.getInstance().isTitleShown(), maskParams.rowCount);
        }
        container.setLayoutParams(lp);
        getTextView().setVisibility(View.GONE);
    }

    /**
     * The title style depends on whether the icon sits on the workspace or inside a folder.
     * Container -101 gets empty text and skips color and margin work. While the folder changed on
     * the current screen, the margin update waits for its animation.
     */
    @Override
    public void setTitle(String title) {
        if (isOnWorkspaceOrFolder()) {
            LayoutMetrics.applyWorkspaceTitleStyle(titleView);
        } else {
            LayoutMetrics.applyDefaultTitleStyle(titleView);
        }
        titleView.setTextSize(0, IconTitleManager.getInstance().getTitleTextSize());
        FolderEditor item = presenter;
        if (null != item && item.getInfo() != null
                && presenter.getInfo().getContainer() == -101L) {
            setText("");
            return;
        }
        setText(title);
        refreshTitleColor();
        if (!folderChangedInCurrentScreen) {
            updateTitleMargin();
        } else {
            Logger.d(TAG, "setTitle wait to update with anim");
        }
    }

    private void setText(CharSequence text) {
        TextView view = titleView;
        if (view != null) {
            view.setText(text);
        }
    }

    /** 隐藏大圆点 */
    @SuppressLint("NewApi")
    public void hideMorphBtn(boolean morphAnim, String caller) {
        // morphBtnShown is cleared first, even when the view does not exist yet. The shrink runs
        // only for a visible button, over 250 ms; otherwise the button is hidden at once.
        Logger.d(TAG, "hideMorphBth, isAnim: " + morphAnim + "，title= " + getTitle() + "; caller= " + caller);
        morphBtnShown = false;
        if (morphBtnView == null) {
            Logger.d(TAG, "hideMorphBth, mMorphBtnIcon == null");
            return;
        }
        TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "hideMorphBth");
        // A running hide is cancelled without its listeners, so its end does not hide again on top
        // of this one.
        if (morphAnim && morphBtnView.getVisibility() == View.VISIBLE) {
            if (morphHideAnimator != null) {
                morphHideAnimator.removeAllListeners();
                morphHideAnimator.cancel();
                morphHideAnimator = null;
            }
            morphHideAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
            morphHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progressValue = BadgeIcon.DEFAULT_INTERPOLATOR.getInterpolation(animation.getAnimatedFraction());
                    morphBtnView.setScaleX(1 - progressValue);
                    morphBtnView.setScaleY(1 - progressValue);
                }
            });
            morphHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.d(TAG, "onAnimationEnd");
                    hideMorphBtnDirect(caller + "_anim");
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Logger.d(TAG, "onAnimationStart");
                    morphBtnView.setVisibility(View.VISIBLE);
                    morphBtnView.setScaleX(1.0F);
                    morphBtnView.setScaleY(1.0F);
                }
            });
            morphHideAnimator.setDuration(250L);
            morphHideAnimator.start();
        } else {
            hideMorphBtnDirect(caller);
        }
    }

    /**
     * False until the button view exists, whatever morphBtnShown says.
     */
    public boolean isMorphBtnShow() {
        if (morphBtnView == null) {
            Logger.d(TAG, "isMorphBtnShow: mMorphItemIcon == null ");
            return false;
        }
        return morphBtnShown;
    }

    /** 拖入的图标飞入文件夹的动画 */
    public final void animateViewToFolder(ItemInfo2 trueInfo, @Nullable View view, Rect rect, float rf,
                                          Interpolator moveInterpolator, Interpolator alphaInterpolator, int duration, Runnable postAnimRunnable,
                                          final boolean shouldRefreshPreviewIcons, final boolean createFolder, final boolean animated) {
        // Start rect: for the folder's first content with a given rect, the drag view is scaled to
        // the icon's drag-layer scale, and a folder not of size type 3 may start a morph;
        // otherwise the view's current rect is read. The target is the given rect or the icon
        // bounds, cut to one cell during a morph, and then collapsed to its center, so the view
        // shrinks to nothing there.
        if (view == null) {
            return;
        }
        Logger.d(TAG, "animateViewToFolder dropped itemTitle:" + trueInfo.getTitle() + ",refreshPreview:" + shouldRefreshPreviewIcons
                + ",createFolder:" + createFolder + ",finalRect:" + rect);
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        DragLayer dragLayer = launcher.getDragLayer();
        Rect animFrom = new Rect();
        new CellAndSpan(trueInfo.getCellX(), trueInfo.getCellY(), trueInfo.getSpanX(), trueInfo.getSpanY());
        ItemInfo2 folderIconInfo = getPresenter().getInfo();
        CellAndSpan folderIconPlace = getCellAndSpan();
        CellAndSpan cellAndSpanFolder = new CellAndSpan(getCellX(), getCellY(),
                folderIconPlace != null ? folderIconPlace.spanX : folderIconInfo.getSpanX(),
                folderIconPlace != null ? folderIconPlace.spanY : folderIconInfo.getSpanY());
        FolderInfo info = getOriginFolder().getFolderInfo();
        // Holds when the dropped item is first in the contents and a rect was given.
        if (info != null && info.getContents().size() > 0 && info.getContents().get(0) == trueInfo && rect != null) {
            float scale = dragLayer.getDescendantCoordRelativeToSelf(this, new int[2]);
            view.setPivotX(0f);
            view.setPivotY(0f);
            view.setScaleX(view.getScaleX() * scale);
            view.setScaleY(view.getScaleY() * scale);

            animFrom.set(rect);

            Logger.d(TAG, "onDrop: animate: folder cellAndSpanFolder: " + cellAndSpanFolder);
            if (cellAndSpanFolder.getSizeType() != 3) {
                cellAndSpanFolder.spanX = 1;
                cellAndSpanFolder.spanY = 1;
                float addrange = FolderIconUtilities.getCompositeRange(ThemeUtils.getFolderIconColor());
                MorphController.getInstance().startFolderMorph(this);
                // If the spread morph does not start and the folder is wider or taller than 2, its
                // span is set to 1x1 in the model.
                if (!(doMorphAnim = getPresenter().startMorphWithSpread(cellAndSpanFolder, duration, addrange))
                        && (info.getSpanX() > 2 || info.getSpanY() > 2)) {
                    ItemLocation loc = info.getLocation().clone();
                    loc.setSpan(1, 1);
                    info.updateLocationInModel(this.context, loc);
                }
            }
        } else {
            // The rect is read with the pivot at the top-left, and the old pivot is put back right
            // after.
            float sX = view.getPivotX();
            float sY = view.getPivotY();
            view.setPivotX(0.0F);
            view.setPivotY(0.0F);
            dragLayer.getViewRectRelativeToSelf(view, animFrom);
            view.setPivotX(sX);
            view.setPivotY(sY);
        }

        // rect为空时，以文件夹图标区域作为目标区域
        Rect toRect;
        // Without a rect the target is this icon's measured bounds, scaled by its drag-layer
        // scale.
        if (rect == null) {
            toRect = new Rect();
            int[] loc = new int[2];
            float scale = dragLayer.getDescendantCoordRelativeToSelf(this, loc);
            int x = loc[0];
            toRect.set(x, loc[1], (int) (x + getMeasuredWidth() * scale), (int) (loc[1] + scale * getMeasuredHeight()));
        } else {
            toRect = new Rect(rect);
        }

        Logger.d(TAG, "animateViewToFolder toRect: " + toRect + ",mDoMorphAnim:" + doMorphAnim);
        // During a morph only the first cell of the span is used. Example: a 400 px wide target
        // with spanX 2 gets right = left + 200.
        if (doMorphAnim) {
            int left = toRect.left;
            int top = toRect.top;
            int right = (toRect.right - left) / folderIconInfo.getSpanX() + left;
            int top1 = toRect.top;
            toRect.set(left, top, right, top1 + (toRect.bottom - top1) / folderIconInfo.getSpanY());
        }

        // 缩小为目标区域中心点
        {
            int centerX = toRect.left + (toRect.right - toRect.left) / 2;
            int centerY = toRect.top + (toRect.bottom - toRect.top) / 2;
            toRect.set(centerX, centerY, centerX, centerY);
        }

        final float startRelativeScaleX = view.getScaleX();
        // The target has zero width, so the end scale is 0. Example: target (100,200,300,400)
        // collapses to the point (200,300).
        final float endRelativeScaleX = ((float) (toRect.right - toRect.left))
                / (animFrom.right - animFrom.left);
        final int startTranslationX = (int) (view.getTranslationX() + 0.5f);
        final int startTranslationY = (int) (view.getTranslationY() + 0.5f);
        final float pivotXDisPercent = view.getPivotX() / view.getMeasuredWidth();
        final float pivotYDisPercent = view.getPivotY() / view.getMeasuredHeight();
        final float pivotX = view.getPivotX();
        final float pivotY = view.getPivotY();
        // How far the view's pivot point must travel to reach the target point. Example: start
        // (0,0,100,100) with a 50% pivot and target point (200,300) gives offsets 150 and 250.
        final int centerOffsetX = (int) (toRect.left + (toRect.right - toRect.left) * pivotXDisPercent
                - (animFrom.left + (animFrom.right - animFrom.left) * pivotXDisPercent));
        final int centerOffsetY = (int) (toRect.top + (toRect.bottom - toRect.top) * pivotYDisPercent
                - (animFrom.top + (animFrom.bottom - animFrom.top) * pivotYDisPercent));

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // value is the animated scale; var3 the animation's fraction, as logged below.
                float value = (float) animation.getAnimatedValue();
                float var3 = animation.getAnimatedFraction();
                // process is the share of the scale change done so far. Example: start 1, end 0,
                // value 0.25 gives 0.75; it is capped at 1.
                float process = Math.min(1.0f, (value - startRelativeScaleX) / (endRelativeScaleX - startRelativeScaleX));
                TimeInterpolator alphaInterp = alphaInterpolator;
                float alphaProcess;
                if (alphaInterp == null) {
                    alphaProcess = process;
                } else {
                    alphaProcess = alphaInterp.getInterpolation(process);
                }
                TimeInterpolator moveInterp = moveInterpolator;
                float scaleProcess;
                if (moveInterp == null) {
                    scaleProcess = process;
                } else {
                    scaleProcess = moveInterp.getInterpolation(process);
                }

                view.setPivotX(pivotX);
                view.setPivotY(pivotY);

                view.setTranslationX(startTranslationX + centerOffsetX * scaleProcess);
                view.setTranslationY(startTranslationY + centerOffsetY * scaleProcess);

                Logger.d(TAG, "onDrop: animate: onAnimationUpdate::animateView:" + String.valueOf(view) + ":getScaleX:" + view.getScaleX()
                        + ":getTranslationX:" + view.getTranslationX() + ":getTranslationY:" + view.getTranslationY()
                        + ":centerOffsetX:" + centerOffsetX + ":centerOffsetY:" + centerOffsetY + ":value:" + value
                        + ":process:" + process + ":var3:" + var3 + ":scaleProcess:" + scaleProcess + ":alphaProcess:" + alphaProcess
                        + ":startTranslationX:" + startTranslationX + ":startTranslationY:" + startTranslationY + ":getScaleX:" + view.getScaleX()
                        + ":getPivotX:" + view.getPivotX() + ":getPivotY:" + view.getPivotY() + ":getAlpha:" + view.getAlpha()
                        + ":getVisibility:" + view.getVisibility() + ":getParent:" + view.getParent());

                // Alpha is only set when an alpha interpolator was given; without one the view
                // keeps its alpha.
                if (alphaInterpolator != null) {
                    view.setAlpha(alphaProcess * 1.0f);
                }
            }
        };

        // Recorded before the animation so the refresh at its end scales this item in too.
        dropItems.add(trueInfo);

        // 落入文件夹后刷新预览
        Runnable endRunnable = shouldRefreshPreviewIcons ? new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "animateViewToFolder scaleDown end refresh preview dropped itemTitle:" + trueInfo.getTitle());
                wasDropping = createFolder;
                refreshByAnim(trueInfo);
                doMorphAnim = false;
                if (LauncherEnvironmentManager.getInstance().isRefreshCellsAfterDrop() && launcher.getWorkspace() != null) {
                    int pageCount = launcher.getWorkspace().getPageCount();
                    for (int i = 0; i < pageCount; i++) {
                        CellLayout cl = (CellLayout) launcher.getWorkspace().getChildAt(i);
                        if (cl != null && cl.getPresenter() instanceof CellPresenter) {
                            ((CellPresenter) cl.getPresenter()).refreshIcons();
                        }
                    }
                }
            }
        } : null;

        // Nothing is animated when the start rect has no width; then neither the refresh nor the
        // reset timer runs, and the item stays in dropItems until a later refresh or reset.
        if (animFrom.width() > 0) {
            postResetDropState();
            dragLayer.animateView(view, startRelativeScaleX, endRelativeScaleX,
                    animated ? updateListener : null, postAnimRunnable, endRunnable, 0, originFolder);
        }
    }

    public final void checkFolderIconVisible() {
        // Logs the state and then forces the icon shown and fully opaque.
        Logger.d(TAG, "title" + this.getTitle() + "checkFolderIconVisible visible : " + getVisibility() + ", alpha: " + getAlpha());
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (getAlpha() != 1.0f) {
            setAlpha(1.0f);
        }
    }

    @SuppressLint("NewApi")
    public final void postResetDropState() {
        if (Launcher.getInstance() == null) {
            return;
        }
        if (Launcher.getInstance().getHandler().hasCallbacks(resetDropRunnable)) {
            Launcher.getInstance().getHandler().removeCallbacks(resetDropRunnable);
        }
        Launcher.getInstance().getHandler().postDelayed(resetDropRunnable, 800);
    }

    /**
     * Forgets pending drops so a later refresh does not animate them again.
     */
    public final void resetDropState() {
        dropItems.clear();
        wasDropping = false;
    }

    /**
     * Builds a 250 ms eased animator. At its start the dropped icons are put at scale 0, and made
     * visible when in range. The last preview item, if any, shrinks from 1 to the cell-to-real
     * size ratio while the preview fades in. On end or cancel every scale and pivot is restored
     * and the icons are split into pages again.
     */
    public final ValueAnimator makeDragViewScaleAnimator(List<ItemInfo2> infos) {
        container.updateCellSize();
        container.requestLayout();
        final ValueAnimator originScaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        final OriginFolderParams originParams = container.getOriginFolderParams();
        final ItemInfo2 downScaleInfo = findLastPreviewItem(infos, originParams);
        final ItemIcon previewItemIcon = downScaleInfo == null ? null : downScaleInfo.getIconView();
        final int realWidth = originParams.realWidth;
        final int cellWidth = originParams.cellWidth;
        final int realHeight = originParams.realHeight;
        final int cellHeight = originParams.cellHeight;
        // Example: cellWidth 60 and realWidth 150 give sW 0.4.
        final float sW = cellWidth * 1.0F / realWidth;
        final float sH = cellHeight * 1.0F / realHeight;
        Logger.d(TAG, "downScaleInfo: " + (downScaleInfo == null ? "is null!" : "id = " + downScaleInfo.getId() + ", title = " + downScaleInfo.getTitle())
                + ", previewItemIcon = " + previewItemIcon);
        Animator.AnimatorListener originScaleAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (null != previewItemIcon) {
                    // A pivot of margin/(1-s) makes the left edge land at margin after scaling by
                    // s. Example: realWidth 150, cellWidth 60, gap 10 give margin 10 and pivot
                    // 10/0.6 ≈ 16.7.
                    int margin0 = (realWidth - cellWidth * 2 - originParams.horizontalGap) / 2;
                    int margin1 = (realHeight - cellHeight * 2 - originParams.verticalGap) / 2;
                    // 以左上角为缩放中心
                    previewItemIcon.setPivotX(margin0 / (1.0F - sW));
                    previewItemIcon.setPivotY(margin1 / (1.0F - sH));
                    previewItemIcon.setScaleX(1.0F);
                    previewItemIcon.setScaleY(1.0F);
                    container.getOriginFolderPreview().setAlpha(0.0F);
                }
                for (ItemInfo2 itemIcon : infos) {
                    if (null != itemIcon && itemIcon.getIconView() != null) {
                        if (isItemVisible(itemIcon)) {
                            itemIcon.getIconView().setVisibility(View.VISIBLE);
                        }
                        itemIcon.getIconView().setScaleX(0.0F);
                        itemIcon.getIconView().setScaleY(0.0F);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.e(TAG, "makeDragViewScaleAnimator onAnimationCancel : infos size = " + infos.size());
                for (ItemInfo2 itemIcon : infos) {
                    if (null != itemIcon && itemIcon.getIconView() != null) {
                        itemIcon.getIconView().setScaleX(1.0f);
                        itemIcon.getIconView().setScaleY(1.0f);
                    }
                }
                wasDropping = false;

                if (null != previewItemIcon) {
                    previewItemIcon.resetPivot();
                    previewItemIcon.setScaleX(1.0F);
                    previewItemIcon.setScaleY(1.0F);
                    container.getOriginFolderPreview().setAlpha(1.0F);
                }

                container.updateIcon(downScaleInfo);
                container.getPresenter().splitPageIcons(folderInfo.getContents());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.e(TAG, "makeDragViewScaleAnimator onLauncherAnimationEnd : infos size = " + infos.size());
                for (ItemInfo2 itemIcon : infos) {
                    if (null != itemIcon && itemIcon.getIconView() != null) {
                        itemIcon.getIconView().setScaleX(1.0f);
                        itemIcon.getIconView().setScaleY(1.0f);
                    }
                }
                wasDropping = false;

                if (null != previewItemIcon) {
                    previewItemIcon.resetPivot();
                    previewItemIcon.setScaleX(1.0F);
                    previewItemIcon.setScaleY(1.0F);
                    container.getOriginFolderPreview().setAlpha(1.0F);
                }

                container.updateIcon(downScaleInfo);
                container.getPresenter().splitPageIcons(folderInfo.getContents());
            }
        };
        originScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progressValue = animation.getAnimatedFraction();
                float previewFrom = 0f;
                // With previewFrom at 0, alpha equals progress, and it is used both for the
                // preview fade and for the dropped icons' scale.
                float alpha = previewFrom + (1.0f - previewFrom) * progressValue;
                if (null != previewItemIcon) {
                    previewItemIcon.setScaleX((sW - 1.0f) * progressValue + 1.0f);
                    previewItemIcon.setScaleY((sH - 1.0f) * progressValue + 1.0f);
                    container.getOriginFolderPreview().setAlpha(alpha);
                }
                for (ItemInfo2 itemIcon : infos) {
                    if (null != itemIcon && itemIcon.getIconView() != null) {
                        itemIcon.getIconView().setScaleX(alpha);
                        itemIcon.getIconView().setScaleY(alpha);
                    }
                }
            }
        });
        originScaleAnimator.addListener(originScaleAnimatorListener);
        originScaleAnimator.setDuration(250L);
        originScaleAnimator.setInterpolator(EASE_INTERPOLATOR);
        return originScaleAnimator;
    }

    /**
     * Items ranked from the last child index up to the drop rank, and below 12, get single preview
     * icons. Example: 5 children and drop rank 6 add ranks 4, 5 and 6. Layouts are then reset,
     * badges recounted, any running scale-in cancelled, and a new one started on a copy of
     * dropItems before the list is cleared.
     */
    public void refreshByAnim(ItemInfo2 info) {
        if (info == null) {
            return;
        }
        int dropRank = info.getAttribute().getRank();
        int lastIndex = container.getChildCount() - 1;
        VersionedList<ItemInfo2> list = folderInfo.getContents();
        for (int i = 0; i < list.size(); i++) {
            ItemInfo2 item = list.get(i);
            if (item != null) {
                int rank = item.getAttribute().getRank();
                if (rank >= lastIndex && rank <= dropRank && rank < 12) {
                    if (item.getPreviewView() instanceof IconItemPresenter) {
                        ((IconItemPresenter) item.getPreviewView()).setPosition(0);
                    }
                    container.addSingleItemIcon(item);
                    container.getPresenter().splitPageIcons(list);
                }
            }
        }
        container.resetIconLayouts(container.getPresenter().splitPageIcons(list));
        refreshNotificationBadge();
        AnimatorSet animatorSet = previewAnimatorSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            Logger.d(TAG, "refreshByAnim cancel mOriginPreviewAnimatorSet");
            previewAnimatorSet.cancel();
        }
        previewAnimatorSet = new AnimatorSet();
        previewAnimatorSet.play(makeDragViewScaleAnimator(new ArrayList<>(dropItems)));
        previewAnimatorSet.start();
        Logger.d(TAG, "mOriginPreviewAnimatorSet start");
        dropItems.clear();
    }

    /**
     * Drives the picked-count badge only.
     */
    public void updateBadgeVisibility(boolean hasBadge, boolean animated) {
        if (hasBadge) {
            showPickedBadge(animated);
        } else {
            hidePickedBadge(animated);
        }
    }

    /**
     * A smaller folder whose preview shows a badge hides that one; otherwise the folder's own
     * badge is hidden.
     */
    public void hideBadgeOrPreview() {
        if (getCellAndSpan().getSizeType() != 3 && container.getOriginFolderPreview().isShowNotification()) {
            container.getOriginFolderPreview().hideNotificationBadge(false);
        } else {
            hideNotificationBadge(false);
        }
    }

    public ItemIcon.BadgeDrawer getNotificationBadgeIcon() {
        return notificationBadgeIcon;
    }

    /**
     * The larger index must be below the color table length; example with 8 entries: 7 passes, 8
     * returns. The model gets a cloned attribute with the new index before the animation starts.
     */
    public void changeFolderColor(int oldColorIndex, int newColorIndex) {
        if (Math.max(oldColorIndex, newColorIndex) >= PageIndicatorAdapter.colorIds.length) {
            return;
        }
        Logger.d(TAG, "updateOriginFolderColor oldColorIndex =" + oldColorIndex + ",newColorIndex =" + newColorIndex);
        ItemAttribute mAttrs = folderInfo.getAttribute().clone();
        mAttrs.setFolderColorIndex(newColorIndex);
        folderInfo.updateAttributeInModel(context, mAttrs);
        animateColorChange(oldColorIndex, newColorIndex, "OFonClickColor");
    }

    public OriginFolder getOriginFolder() {
        return originFolder;
    }

    /**
     * Runs the stored runnable once, then clears it.
     */
    public void runPendingRunnable() {
        Runnable runnable = this.pendingRunnable;
        if (null != runnable) {
            runnable.run();
            this.pendingRunnable = null;
        }
    }

    /**
     * The click is reported every time; the morph only starts outside the 300 ms window after a
     * folder click.
     */
    public void onClickMorphBtn(String caller) {
        Logger.d(TAG, "onClickMorphBtn, caller: " + caller + ", mClickApp: " + clickedApp);
        reportMorphBtnClick();
        if (!clickedApp) {
            getPresenter().startMorphAnimation();
        }
    }

    /**
     * Null info counts as not visible.
     */
    public boolean isItemVisible(ItemInfo2 info) {
        if (info != null) {
            return isVisiblePosition(info.getAttribute().getRank());
        }
        return false;
    }

    /**
     * Visible means 0 ≤ rank < visible icon count. Example: 4 visible gives ranks 0 to 3.
     */
    public boolean isVisiblePosition(int position) {
        ContainerForIconInFolder view = container;
        return view != null && position >= 0 && position < view.getVisibleIconNumber();
    }

    /**
     * With a preview bitmap, the main item flies from a new DragView placed at finalRect's corner;
     * otherwise from the given view. It is dropped without a preview refresh. Children then drop
     * in order, and only the last visible one asks for a refresh, so the preview rebuilds once.
     */
    public void dropWithChildren(Bitmap preview, View view, ItemInfo2 dragMoveInfo, DragObject object, ItemInfo2[] childInfos,
                                 DragView[] dragChilds, Rect finalRect, float rf, Runnable postAnim) {
        View animateTarget;
        if (dragMoveInfo != null && preview != null) {
            DragView dragView = new DragView(Launcher.getInstance(), preview, view.getScaleX(), 0.0F, 0.0F);
            dragView.setDragPosition(finalRect.left, finalRect.top);
            animateTarget = dragView;
        } else {
            animateTarget = view;
        }
        dropWithAnim(dragMoveInfo, animateTarget, finalRect, rf, 0, postAnim, false, object.isMultiDrag);

        int lastVisibleChildIndex = -1;
        if (childInfos != null) {
            for (int i = childInfos.length - 1; i >= 0; i--) {
                if (childInfos[i] != null && isVisibleInFolder(childInfos[i])) {
                    lastVisibleChildIndex = i;
                    break;
                }
            }
        }

        // childInfos, dragChilds and the drag children are read by the same index, so the three
        // arrays must line up.
        for (int j = 0; j < childInfos.length; j++) {
            if (object.isMultiDrag) {
                object.dropChildCount++;
            }
            ItemInfo2 childInfo = childInfos[j];
            View animateView = object.getDragChildren()[j].getItemView();
            // A downloading app under direct drag animation flies back to its own view instead of
            // into the folder.
            if (LauncherEnvironmentManager.getInstance().isDirectDragAnim() && (childInfo instanceof AppInfo && ((AppInfo) childInfo).isDownloading())) {
                Launcher.getInstance().getDragLayer().animateDragViewToTarget(dragChilds[j], animateView, -1, null, null);
            } else {
                boolean isLasDragView = (j == lastVisibleChildIndex);
                dropWithAnim(childInfo, dragChilds[j], finalRect, rf, 1, postAnim, isLasDragView, object.isMultiDrag);
            }
        }
    }

    public void setContainerForIconInFolderAlpha(float alpha) {
        View view = container;
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Fades the title in over 250 ms, with the scale animation's fraction following the alpha. The
     * title style animation starts at the same time.
     */
    @SuppressLint("NewApi")
    public void showTitleAlphaAnim(boolean isOpen, String from) {
        Logger.d(TAG, "showTitleAlphaAnim getTitle()" + getTitle() + "getComponentName().getPackageName()"
                + (getComponentName() == null ? "" : getComponentName().getPackageName()));
        titleAnimating = true;
        setTextColor(titleView.getTextColors().withAlpha(0));
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
        alphaAnim.setInterpolator(ItemIcon.fadeInterpolator);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setTextColor(titleView.getTextColors().withAlpha((int) (titleAlpha * alpha)));
                titleView.setAlpha(alpha);
                scaleAnim.setInputFraction(alpha);
            }
        });
        alphaAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                setTextColor(titleView.getTextColors().withAlpha(titleAlpha));
                titleAnimating = false;
                scaleAnim.setAnimating(false);
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                titleView.setVisibility(View.VISIBLE);
                scaleAnim.setAnimating(true);
            }
        });
        alphaAnim.setDuration(250L);
        alphaAnim.start();
        setTitleStyleAnim(true, true);
    }

    /**
     * Closing animates from 1 (explore title shown) or 0.5 down to 0 over 250 ms and ends with the
     * title INVISIBLE; otherwise the title goes transparent at once. The shadow is cleared in both
     * cases.
     */
    @SuppressLint("NewApi")
    public void hideTitleAlphaAnim(boolean isNeedClose, String from) {
        Logger.d(TAG, "hideTitleAlphaAnim animated:" + isNeedClose + ",title:" + getTitle() + ",caller:" + from + ","
                + "screenId:" + getPresenter().getInfo().getScreenId());
        titleAnimating = true;
        if (isNeedClose) {
            // Example: titleAlpha 255 with 0.5 starts the fade at 127.
            float textAlpha = exploreTitleShow ? 1.0f : 0.5f;
            setTextColor(titleView.getTextColors().withAlpha((int) (titleAlpha * textAlpha)));
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(textAlpha, 0.0F);
            final float backAlpha = textAlpha;
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    if (exploreTitleShow) {
                        titleOffset = (int) (titleOffset * alpha);
                    }
                    setTextColor(titleView.getTextColors().withAlpha((int) (titleAlpha * alpha)));
                    titleView.setAlpha(alpha);
                    scaleAnim.setInputFraction(backAlpha - alpha);
                }
            });
            alphaAnim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    titleOffset = 0;
                    setTextColor(titleView.getTextColors().withAlpha(0));
                    exploreTitleShow = false;
                    titleAnimating = false;
                    scaleAnim.setAnimating(false);
                    titleView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    scaleAnim.setAnimating(true);
                }
            });
            alphaAnim.setInterpolator(LauncherUtilities.EASE_OUT_INTERPOLATOR);
            alphaAnim.setDuration(250L);
            alphaAnim.start();

            if (exploreTitleShow) {
                setTitleStyleAnim(false, true);
            }
        } else {
            boolean show = exploreTitleShow;
            if (show) {
                titleOffset = 0;
            }
            if (show) {
                setTitleStyleAnim(false, false);
            }
            setTextColor(titleView.getTextColors().withAlpha(0));
            titleAnimating = false;
            exploreTitleShow = false;
        }
        setTitleShadow(0f, 0f, 0f, getResources().getColor(R.color.trans));
    }

    /**
     * Only type 2 (notification) badges change; both the folder's and the preview's get the
     * duration.
     */
    public void setBadgeAnimDuration(int animType, int duration) {
        if (animType == 2) {
            BadgeIcon badge = notificationBadgeIcon;
            if (badge != null) {
                badge.setAnimDuration(duration);
            }
            if (container.getOriginFolderPreview() != null
                    && container.getOriginFolderPreview().getNotificationBadgeIcon() != null) {
                container.getOriginFolderPreview().getNotificationBadgeIcon().setAnimDuration(duration);
            }
        }
    }

    /**
     * Prepares the scale animation on the container, from below when hiding. Hiding also redraws
     * this view.
     */
    public final void setTitleStyleAnim(boolean isAnim, boolean show) {
        if (null == container) {
            return;
        }
        scaleAnim.setFromDown(!show);
        scaleAnim.setNeedAnim(isAnim ? "need_anim" : null);
        scaleAnim.setView(container);
        scaleAnim.prepareFolder();
        scaleAnim.setAnimating(isAnim);
        container.invalidate();
        if (!show) {
            invalidate();
        }
    }

    /**
     * A hidden group opens from the screen center instead. Example: width 1080 gives x 540.
     */
    public void updateClickLocation() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().getLocationInDragLayer(this, clickLocation);
        } else {
            getLocationOnScreen(clickLocation);
        }
        if (originFolder.getFolderInfo().isHiddenGroup()) {
            clickLocation[0] = LauncherEnvironmentManager.getInstance().getScreenWidth() / 2;
            clickLocation[1] = LauncherEnvironmentManager.getInstance().getScreenHeight() / 2;
        }
    }

    public int[] getClickLocation() {
        return clickLocation;
    }

    /**
     * Outline size follows the span: icon size plus one cell per extra span. Example: iconWidth
     * 150, cellWidth 200, span 2 give 350. The accept color is used when the drop target and drag
     * source fit, outside simple mode.
     */
    public void drawPreviewOutline(Canvas c, float scale) {
        ItemInfo2 info = getPresenter().getInfo();
        Paint p = new Paint();
        IconMaskParams rules = new IconMaskParams(1, 1);
        int w = info.getSpanX();
        int h = info.getSpanY();
        int tw = (int) (rules.iconWidth + (w - 1) * rules.cellWidth);
        int th = (int) (rules.iconHeight + (h - 1) * rules.cellHeight);
        DragController dragController = DragController.getInstance();
        DragObject dragObject = dragController.getDragObject();
        InfoItemView mainChild;
        boolean isOriginFolder;
        int shrink;
        if (dragObject != null) {
            InfoItemView[] children = dragObject.getDragChildren();
            mainChild = dragObject.getMainChild();
            int count = dragObject.getChildCount();
            isOriginFolder = dragObject.getDragSource() instanceof FolderPagedView;
            shrink = 1;
            for (int i = 0; i < count; i++) {
                // When this view is a non-main child of the drag and the last target is an
                // OriginFolder, no outline is drawn.
                if (children[i].getItemView() == this && children[i].getItemView() != dragObject.getMainChild().getItemView()) {
                    shrink = (dragController.getLastDropTarget() instanceof OriginFolder) ? 0 : 1;
                }
            }
        } else {
            mainChild = null;
            shrink = 1;
            isOriginFolder = false;
        }

        p.setStyle(Paint.Style.FILL);
        if ((info.isFolderTypeInfo() && !(dragController.getLastDropTarget() instanceof OriginFolder)
                || (dragController.getLastDropTarget() instanceof OriginFolder) && info instanceof FolderInfo && isOriginFolder
                && ((OriginFolderPagedView) dragObject.getDragSource()).getOriginFolderInfo() == info
                || mainChild != null && (dragController.getLastDropTarget() instanceof OriginFolder) && mainChild.getItemView() == this)
                && !LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            p.setColor(getResources().getColor(R.color.original_focused_accept_color, null));
        } else {
            p.setColor(getResources().getColor(R.color.original_focused_not_accept, null));
            // 178 of 255 gives about 70% opacity to the not-accepted color.
            p.setAlpha(178);
        }

        if (shrink != 0) {
            float radius = 6.0F / scale;
            // Radius and size are divided by scale so the outline keeps its on-screen size.
            c.drawRoundRect(0.0F, 0.0F, tw / scale, th / scale, radius, radius, p);
        }
    }

    public boolean getExploreTitleShow() {
        return exploreTitleShow;
    }

    public void refreshPreview() {
        Logger.d(TAG, "refresh folderIcon refreshPreview 1");
        refreshPreviewByType(0, false);
    }

    /**
     * On a static wallpaper with title style 0, outside layout switch, a dark or white color is
     * picked from the wallpaper histogram and theme. Styles 1 and 2 use the light color with a
     * shadow picked by the histogram. Otherwise titleBgStyle decides. The thresholds are larger on
     * large layouts.
     */
    public void updateTitleStyle() {
        if (null == titleView) {
            return;
        }
        ImageProcessEngine.CalLauncherTitleOutParam calLauncherTitleOutParam = LauncherWallpaperManager.getInstance().getTitleParam();
        ImageProcessEngine.CalMultiBlock2HistOutParam calHistOutParam = LauncherWallpaperManager.getInstance().getWorkspaceHistParam();
        boolean isLiveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        boolean isNewLayout = LauncherEnvironmentManager.getInstance().isLargeLayout();
        float diffhistUpper = 0.025f;
        float diffhist = isNewLayout ? 0.025f : 0.015f;
        if (!isNewLayout) {
            diffhistUpper = 0.015f;
        }
        float diffhistUpper1 = isNewLayout ? 0.05f : 0.032f;
        float diffhistUpper2 = isNewLayout ? 0.4f : 0.25f;
        float shadowBottom = isNewLayout ? 0.5f : 0.3f;
        float hadowRadius = isNewLayout ? 7.0f : 4.0f;
        float switchRadius = isNewLayout ? 2.5f : 1.3f;
        float convert = getResources().getDisplayMetrics().density;

        if (!isLiveWallpaper && calLauncherTitleOutParam.titleStyle == 0
                && null != Launcher.getInstance() && Launcher.getInstance().getState() != Launcher.LauncherState.LAYOUT_SWITCH) {
            // The dark color is used when hist1 is not above hist2 plus diffhist and the wallpaper
            // or theme is dark.
            if (!(calHistOutParam.hist1Percent > calHistOutParam.hist2Percent + diffhist)
                    && (ThemeUtils.isDarkWallpaper() || ThemeUtils.isDarkTheme())) {
                titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_dark_title_style);
            } else {
                titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_white_title_style);
            }
            TextView btnTitle = titleView;
            LauncherUtilities.animateTextColor(btnTitle, btnTitle.getCurrentTextColor(), titleTextColor, titleColorListener, visibleCenterState);
            setTitleShadow(0f, 0f, 0f, LauncherApplication.getAppContext().getResources().getColor(2131100063));
        } else if (!isLiveWallpaper && (calLauncherTitleOutParam.titleStyle == 1 || calLauncherTitleOutParam.titleStyle == 2)) {
            titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_light_title_style);
            TextView btnTitle = titleView;
            LauncherUtilities.animateTextColor(btnTitle, btnTitle.getCurrentTextColor(), titleTextColor, titleColorListener, visibleCenterState);
            // Example on a large layout: hist2 0.02 ≤ 0.025 and hist1 0.04 ≤ 0.05 give the side
            // shadow with radius 7 times density.
            if (!(calHistOutParam.hist2Percent > diffhistUpper) && !(calHistOutParam.hist1Percent > diffhistUpper1)) {
                setTitleShadow(hadowRadius * convert, 0f, diffhistUpper2, LauncherApplication.getAppContext().getResources().getColor(R.color.color_side_shadow));
            } else {
                setTitleShadow(switchRadius * convert, 0f, shadowBottom, LauncherApplication.getAppContext().getResources().getColor(R.color.color_topitle_shadow));
            }
        } else {
            if (titleBgStyle != 0 && (Launcher.getInstance() == null || Launcher.getInstance().getState() != Launcher.LauncherState.LAYOUT_SWITCH)) {
                if (!ThemeUtils.isDarkWallpaper() && !ThemeUtils.isDarkTheme()) {
                    titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_white_title_style);
                } else {
                    titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_dark_title_style);
                }
                TextView btnTitle = titleView;
                LauncherUtilities.animateTextColor(btnTitle, btnTitle.getCurrentTextColor(), titleTextColor, titleColorListener, visibleCenterState);
                setTitleShadow(0f, 0f, 0f, LauncherApplication.getAppContext().getResources().getColor(2131100063));
            } else {
                titleTextColor = LauncherApplication.getAppContext().getResources().getColor(R.color.color_light_title_style);
                TextView btnTitle = titleView;
                LauncherUtilities.animateTextColor(btnTitle, btnTitle.getCurrentTextColor(), titleTextColor, titleColorListener, visibleCenterState);
                setTitleShadow(switchRadius * convert, 0f, shadowBottom, LauncherApplication.getAppContext().getResources().getColor(R.color.color_topitle_shadow));
            }
        }
        // A fully transparent title color maps to 255; example: alpha 200 stays 200.
        int alpha = Color.alpha(titleTextColor);
        titleAlpha = alpha;
        titleAlpha = alpha == 0 ? 255 : alpha;

        if (!visibleCenterState) {
            refreshTitleColor();
        }
    }

    /** 给文字阴影赋值 */
    public void setTitleShadow(float radius, float dx, float dy, int color) {
        TextView view = titleView;
        if (null != view) {
            view.setShadowLayer(radius, dx, dy, color);
        }
    }

    public void setExploreTitleShow(boolean exploreTitleShow) {
        this.exploreTitleShow = exploreTitleShow;
    }

    /**
     * The container gets the same flag, and grid setup is skipped while it is true.
     */
    public void setMorphAnimRunning(boolean ma) {
        morphAnimRunning = ma;
        container.setMorphAnimRunning(ma);
    }

    public void setFolderChangedInCurrentScreen(boolean folderChangedInCurrentScreen) {
        this.folderChangedInCurrentScreen = folderChangedInCurrentScreen;
    }

    public boolean isFolderChangedInCurrentScreen() {
        return folderChangedInCurrentScreen;
    }

    /** 设置隐藏通知角标动画开始状态 */
    public void setHideNotificationBadgeIconAnimStart(boolean hideNotificationBadgeIconAnimStart) {
        this.hideBadgeAnimStart = hideNotificationBadgeIconAnimStart;
    }

    /** 返回隐藏通知角标动画开始状态 */
    public boolean isHideNotificationBadgeIconAnimStart() {
        return hideBadgeAnimStart;
    }

    /** 设置显示通知角标动画开始状态 */
    public void setShowNotificationBadgeIconAnimStart(boolean showNotificationBadgeIconAnimStart) {
        this.showBadgeAnimStart = showNotificationBadgeIconAnimStart;
    }

    /** 返回显示通知角标动画开始状态 */
    public boolean isShowNotificationBadgeIconAnimStart() {
        return showBadgeAnimStart;
    }

    public void setTitleBgStyle(int titleBgStyle) {
        this.titleBgStyle = titleBgStyle;
    }

    /**
     * Shown only when the presenter supports morphing and MorphController holds this icon. The
     * position is the span's bottom-right corner less the button size and margins, clamped inside
     * the span. Example: cellWidth 100, gap 20, spanX 2 give width 220; button 40, offset 4,
     * margin 10, gap 6 give left 180, which fits.
     */
    @SuppressLint("NewApi")
    public void showMorphBtn(boolean isAnim, String caller) {
        Logger.d(TAG, "showMorphBtn isAnim" + isAnim + "，title= " + getTitle() + "，caller= " + caller);
        if (!getPresenter().isSupportMorph()) {
            Logger.d(TAG, "not supportMorph");
            return;
        }

        if (MorphController.getInstance().getOriginFolderIcon() != this) {
            Logger.w(TAG, "showMorphBtn != this");
            return;
        }
        shouldHideBeforeDragEnd = false;
        morphBtnShown = true;
        if (morphBtnView == null) {
            morphBtnView = new View(getContext());
            addView(morphBtnView);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(morphBtnSize, morphBtnSize);
        boolean isTitleShown = LauncherEnvironmentManager.getInstance().isTitleShown();
        int gestureNavigationRightIndicatorMargin = LauncherConfig.getInstance().getRightIndicatorMargin(false);
        int morphBottomIndicatorMargin = LauncherConfig.getInstance().getIconToTitlePadding(false, isTitleShown);
        int layoutSize = LayoutMetrics.getLayoutSize();
        int iconColumnGap = LauncherEnvironmentManager.getInstance().getColumnGap(layoutSize);
        int iconRowGap = LauncherEnvironmentManager.getInstance().getRowGap(layoutSize);
        int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(layoutSize);
        int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(layoutSize);
        // 根据文件夹图标占位计算大圆点所在位置
        ItemInfo2 info = getPresenter().getInfo();
        int folderIconW = info.getSpanX();
        int folderIconH = info.getSpanY();
        int foldertW = cellWidth * folderIconW + iconColumnGap * (folderIconW - 1);
        int foldertH = cellHeight * folderIconH + iconRowGap * (folderIconH - 1);
        int morphViewGap = LauncherConfig.getInstance().getMorphViewGap();
        int foldertMT = layoutParams.topMargin = paddingOffset + foldertH - morphBtnSize - morphBottomIndicatorMargin + morphViewGap;
        layoutParams.leftMargin = paddingOffset + foldertW - morphBtnSize - gestureNavigationRightIndicatorMargin + morphViewGap;
        if (layoutParams.leftMargin + morphBtnSize > foldertW) {
            layoutParams.leftMargin = foldertW - morphBtnSize;
        }
        if (foldertMT + morphBtnSize > foldertH) {
            layoutParams.topMargin = foldertH - morphBtnSize;
        }
        Logger.d(TAG, "showMorphBtn layoutParams =" + layoutParams.topMargin + ", layoutParams.leftMargin ="
                + layoutParams.leftMargin + ", layoutParams.width =" + layoutParams.width + ", layoutParams.height =" + layoutParams.height
                + ", spanX =" + folderIconW + ", spanY =" + folderIconH
                + ", getPaddingRight" + getPaddingRight() + "， getWidth()" + getWidth() + ", cellWidth =" + foldertW);
        morphBtnView.setLayoutParams(layoutParams);

        // The open drawable shows when there is room to morph, the closed one otherwise.
        if (getPresenter().canRoundSpaceMorph(getCellAndSpan())) {
            morphBtnView.setBackground(getResources().getDrawable(R.drawable.branch_btn_open, null).mutate());
        } else {
            morphBtnView.setBackground(getResources().getDrawable(R.drawable.branch_btn_close, null).mutate());
        }

        // The button starts hidden, appears on the first update, grows from scale 0, and the show
        // is recorded when the animation ends.
        if (isAnim) {
            if (morphAnimator != null) {
                morphAnimator.cancel();
                morphAnimator = null;
            }
            morphAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            morphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progressValue = BadgeIcon.DEFAULT_INTERPOLATOR.getInterpolation(animation.getAnimatedFraction());
                    morphBtnView.setVisibility(View.VISIBLE);
                    morphBtnView.setScaleX(progressValue);
                    morphBtnView.setScaleY(progressValue);
                }
            });
            morphAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showMorphBtnDirect(caller + "_anim");
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    morphBtnView.setVisibility(View.GONE);
                }
            });
            morphAnimator.setDuration(250L);
            morphAnimator.start();
        } else {
            showMorphBtnDirect(caller);
        }
    }

    /**
     * The badge is created on first use. Inside an OriginFolderPagedView the folder's layout size
     * is used for the drawable. The badge appears over 220 ms and the shown flag is set.
     */
    public void showNotificationBadge(int count, boolean animated) {
        if (null == notificationBadgeIcon) {
            notificationBadgeIcon = new ItemIcon.BadgeDrawer(this, false);
        }
        notificationBadgeIcon.setNotificationNum(count);
        OriginFolderPagedView out = LauncherUtilities.findParent(this, OriginFolderPagedView.class);
        notificationBadgeIcon.setBadgeDrawables(BadgeRenderer.createBadgeDrawable(count, getContext(),
                out != null ? LauncherUtilities.getFolderLayoutSize() : LayoutMetrics.getLayoutSize(),
                false, true, getCellAndSpan().getSizeType(), false), null);
        notificationBadgeIcon.setAnimDuration(220);
        notificationBadgeIcon.setVisible(true, animated);
        setShowNotification(true, "showNotificationBadge");
    }

    /**
     * False for an expanded folder. Unless the contents are full, the last big slot is left for
     * the preview. Example: 4 big slots give ranks 0 to 2, or 0 to 3 when full.
     */
    public boolean isInPreviewRange(int position) {
        ContainerForIconInFolder view = container;
        boolean result = false;
        if (view != null && !isExpandedPreview()) {
            int maxBigIconNumber = container.getMaxBigIconNumber();
            int visibileIconNum = !isContentFull() ? maxBigIconNumber - 1 : maxBigIconNumber;
            if (position >= 0 && position < visibileIconNum) {
                result = true;
            }
        }
        return result;
    }

    public boolean isItemInPreviewRange(ItemInfo2 info) {
        if (info != null) {
            return isInPreviewRange(info.getAttribute().getRank());
        }
        return false;
    }

    /**
     * A folder whose icon grid has no preview container: every big cell then holds an icon and
     * none is kept back for the preview.
     */
    public boolean isFolderPreviewType() {
        return container != null && container.originFolderParams != null
                && container.originFolderParams.previewHidden;
    }

    /**
     * False while no folder info is bound.
     */
    public boolean isExpandedPreview() {
        return folderInfo != null && folderInfo.isExpanded();
    }

    /**
     * Full means the content count equals the big icon count exactly.
     */
    public boolean isContentFull() {
        return getInfo() instanceof FolderInfo && container != null && ((FolderInfo) getInfo()).getContents() != null
                && ((FolderInfo) getInfo()).getContents().size() == container.getMaxBigIconNumber();
    }

    public void setNeedTitleAlphaAnim(boolean needTitleAlphaAnim) {
        this.needTitleAlphaAnim = needTitleAlphaAnim;
    }

    public Rect getMorphBtnClickRect() {
        return morphBtnClickRect;
    }

    public Rect getMorphBtnClickRectWithShrinkOffset() {
        return morphBtnClickRectWithShrinkOffset;
    }

    public Rect getMorphBtnRect() {
        return morphBtnRect;
    }

    public ImageView getFakeView() {
        return fakeView;
    }

    /**
     * Returns false in every case; the title is shown unless the item sits in container -101.
     */
    public boolean updateTitleVisibility(ItemInfo2 item, ItemAttribute attr) {
        if (item.getContainer() != -101L) {
            setTitleAlpha(true);
        }
        return false;
    }

    /** 显示或者隐藏文件夹标题 */
    public void setTitleAlpha(boolean showTitle) {
        // The title is hidden with GONE here, unlike INVISIBLE in onFinishInflate, so a hidden
        // title no longer takes space.
        if (LauncherEnvironmentManager.getInstance().isTitleShown() && showTitle) {
            titleView.setVisibility(VISIBLE);
            titleView.setAlpha(1f);
        } else {
            titleView.setVisibility(GONE);
            titleView.setAlpha(0f);
        }
    }

    /**
     * Notification badges use flag 2.
     */
    public void refreshBadgeIcon() {
        refreshBadge(notificationBadgeIcon, 2);
    }

    /**
     * Acts only when the badge was marked pending: the flag is applied once more and the mark is
     * cleared.
     */
    public final void refreshBadge(BadgeIcon badgeIcon, int badgeFlag) {
        if (badgeIcon != null) {
            badgeIcon.setAnimDuration(250);
            if (badgeIcon.isAnimPending()) {
                applyBadgeFlag(badgeFlag, false);
                badgeIcon.setAnimPending(false);
            }
        }
    }

    public void setShouldHideBeforeDragEnd(boolean ste) {
        shouldHideBeforeDragEnd = ste;
    }

    /**
     * Infos of the direct click-icon children, in child order; null infos are left out.
     */
    public ArrayList<ItemInfo2> getOriginFolderClickIconInfos() {
        ArrayList<ItemInfo2> result = new ArrayList<>();
        ViewGroup group = container;
        if (null != group) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view instanceof OriginFolderClickIcon) {
                    ItemInfo2 info = ((OriginFolderClickIcon) view).getInfo();
                    if (null != info) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /**
     * As above, but only ranks inside the preview range are kept.
     */
    public ArrayList<ItemInfo2> getPreViewOriginFolderClickIconInfos() {
        ArrayList<ItemInfo2> result = new ArrayList<>();
        ViewGroup group = container;
        if (null != group) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view instanceof OriginFolderClickIcon) {
                    ItemInfo2 info = ((OriginFolderClickIcon) view).getInfo();
                    if (null != info && isInPreviewRange(info.getAttribute().getRank())) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Drops each click icon's preview bitmap; loadPreviewBitmaps can later rebuild them.
     */
    public void clearPreviewBitmaps() {
        ViewGroup group = container;
        if (null != group) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view instanceof OriginFolderClickIcon) {
                    ((OriginFolderClickIcon) view).setPreviewBitmap(null);
                }
            }
        }
    }

    /**
     * Only icons without a preview bitmap load one: the cached folder icon, or the themed drawable
     * converted to a bitmap. The icon bitmap is then built with the current theme settings.
     */
    public void loadPreviewBitmaps() {
        ViewGroup group = container;
        if (null != group) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view instanceof OriginFolderClickIcon) {
                    OriginFolderClickIcon icon = (OriginFolderClickIcon) view;
                    ItemInfo2 info = icon.getInfo();
                    if (icon.getPreviewBitmap() == null) {
                        Bitmap bitmap = IconCache.getInstance().getOriginFolderIcon(info);
                        Bitmap source = bitmap == null
                                ? BitmapUtils.drawableToBitmap(IconCache.getInstance().getItemDrawableWithTheme(info, true))
                                : bitmap;
                        icon.setPreviewBitmap(source);
                        icon.createIconBitmap(source, ThemeUtils.getIconRadiusSetting(),
                                ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(),
                                LauncherEnvironmentManager.getInstance().isAnimDisabled());
                    }
                }
            }
        }
    }

    /**
     * Clears the paging helper's cached icons when both container and helper exist.
     */
    public void releasePreview() {
        ContainerForIconInFolder view = container;
        if (view != null && view.getPresenter() != null) {
            container.getPresenter().clearCachedIcons();
        }
    }

    public void releaseFolderResources() {
    }

    /**
     * Whether the item can stand in a folder: one of the app and shortcut types a folder takes,
     * and not hidden.
     */
    public static boolean isVisibleInFolder(ItemInfo2 info) {
        // Reads getType and accepts six listed codes; null or hidden items never qualify.
        if (info == null || info.isHidden()) {
            return false;
        }
        int type = info.getType();
        return type == 30 || type == 31 || type == 40 || type == 32 || type == 41 || type == 35;
    }

    /** The cell layout animates this icon when it lays it out again. */
    public boolean animateOnLayout = false;
    /** The folder mode given by the cell layout (0 normal). */
    public int folderMode = 0;

    public void setAnimateOnLayout(boolean animate) {
        animateOnLayout = animate;
    }

    /**
     * Sets the folder mode given by the cell layout and redraws on a change.
     */
    public void setFolderMode(int mode, boolean animate) {
        if (folderMode != mode) {
            folderMode = mode;
            invalidate();
        }
    }

    /**
     * Shows or hides the morph (resize) handle at once, without animation.
     */
    public void setMorphVisible(boolean visible) {
        if (visible) {
            showMorphBtnDirect("setMorphVisible");
        } else {
            hideMorphBtnDirect("setMorphVisible");
        }
    }

    /**
     * The index this icon is headed for while icons are rearranged.
     */
    public int targetIndex;

    /**
     * Shows or hides the folder's notification badge, without animation.
     */
    @Override
    public void setVisible(boolean visible) {
        // updateBadgeVisibility shows or hides the picked-count badge.
        updateBadgeVisibility(visible, false);
    }

    /**
     * As on ItemIcon, the badge of the given type gets the 400 ms animation duration.
     */
    @Override
    public void setColor(int colorType) {
        setBadgeAnimDuration(colorType, 400);
    }

    @Override
    public void setTitleSelected(boolean selected) {
        setSelected(selected);
    }

    /**
     * Drops the picked badge and shows the badges of the folder's current state again.
     */
    @Override
    public void clearSelection() {
        // The notification badge only comes back if it was marked pending.
        hidePickedBadge(false);
        refreshBadgeIcon();
    }

    @Override
    public void hideTitle() {
        hideTitleAlphaAnim(false, "hideTitle");
    }

    /**
     * Sets the animation duration of the badge of the given type.
     */
    @Override
    public void setSize(int type, int duration) {
        setBadgeAnimDuration(type, duration);
    }

    @Override
    public void setIndex(int index) {
        targetIndex = index;
    }

    @Override
    public boolean isFolderItem() {
        return presenter != null && presenter.isFolderItem();
    }

    @Override
    public void bindInfo(ItemAttribute info) {
        if (presenter != null) {
            presenter.bindInfo(info);
        }
    }

    @Override
    public void onDragStart() {
        if (presenter != null) {
            presenter.onDragStart();
        }
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        return presenter != null && presenter.handleTouch(ev);
    }

    @Override
    public boolean isRemovable() {
        return presenter != null && presenter.isRemovable();
    }

    @Override
    public boolean isLocked() {
        return presenter != null && presenter.isLocked();
    }

    /**
     * The icon left its cell: the notification badge and the picked badge are taken down.
     */
    @Override
    public void onRemoved() {
        // Both badges are hidden without animation.
        hideNotificationBadge(false);
        hidePickedBadge(false);
    }

    /**
     * Whether this folder currently shows its notification badge.
     */
    public boolean isBadgeEnabled() {
        return showNotification;
    }

    /**
     * Shows or hides the folder's preview drawable; the title and badges stay.
     */
    public void setIconVisible(boolean visible) {
        // Passes 255 or 0 to setItemIconDrawableAlpha, which hands it to the container's setAlpha.
        setItemIconDrawableAlpha(visible ? 255 : 0);
    }

    /**
     * Drops the title's shadow layer, or gives it back by reapplying the title style.
     */
    public void setTitleShadowHidden(boolean hidden) {
        // Restoring runs the whole style pick again, which may also animate the text color.
        if (hidden) {
            setTitleShadow(0f, 0f, 0f, 0);
        } else {
            updateTitleStyle();
        }
    }

    /**
     * Edit (menu) mode shows the morph handle where the icon allows it; leaving it hides it.
     */
    public void setEditMode(boolean editMode) {
        // Entering edit mode shows the button only if setNeedDraw armed it.
        if (editMode) {
            showMorphBtnIfNeeded(false, "setEditMode");
        } else if (isMorphBtnShow()) {
            hideMorphBtn(false, "setEditMode");
        }
    }

    /**
     * Reapplies the title's shown state from the settings, animated when asked.
     */
    public void refreshTitle(boolean animate) {
        setTitleStyleAnim(animate, LauncherEnvironmentManager.getInstance().isTitleShown());
    }

    /**
     * After a morph the preview drawable is shown again and laid out for the new span.
     */
    public void restoreAfterMorph() {
        setIconVisible(true);
        updatePreviewLayout();
    }

    /**
     * As on ItemIcon: hides the notification badge, animated when the flag is set.
     */
    public void setEnabled2(boolean animated) {
        hideNotificationBadge(animated);
    }

    /**
     * The content description is updated even when no badge was ever created.
     */
    public void hideNotificationBadge(boolean animated) {
        FolderEditor item = presenter;
        CharSequence sequence = item != null && item.getInfo() != null ? presenter.getInfo().getTitle() : null;
        ItemIcon.BadgeDrawer badge = notificationBadgeIcon;
        if (badge != null) {
            badge.setVisible(false, animated);
            setShowNotification(false, sequence + " hideNotificationBadge");
            invalidate();
        }
        updateContentDescription();
    }

    public void onRecommendBadge() {
    }

    /**
     * The title is followed by a plural-form count of items, with a variant carrying the
     * notification count when it is above zero. In menu state only the title is used. The TalkBack
     * delegate gets different action strings in menu state.
     */
    public void updateContentDescription() {
        if (folderInfo == null) {
            Logger.w(TAG, "setContentDescription error: mInfo==null");
            return;
        }
        String quantityString = getResources().getQuantityString(2131755014, folderInfo.contents.size(),
                Integer.valueOf(folderInfo.contents.size()));
        String description = String.format(getContext().getString(2131887329), folderInfo.getTitle() + quantityString);
        if (folderInfo.getAttribute().getNotificationNum() > 0) {
            description = String.format(getContext().getString(2131887328), folderInfo.getTitle() + quantityString,
                    Integer.valueOf(folderInfo.getAttribute().getNotificationNum()));
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()) {
            description = String.format(getContext().getString(2131887329), folderInfo.getTitle());
            TalkBackManager.setDelegate(this, getContext().getString(2131887540),
                    getContext().getString(2131887495), false);
        } else {
            TalkBackManager.setDelegate(this, getContext().getString(2131887540),
                    getContext().getString(2131887343), false);
        }
        setContentDescription(description);
    }

    /**
     * Links the bound folder info back to its origin folder, if any.
     */
    public void bindFolderToInfo() {
        FolderInfo info = folderInfo;
        if (info != null) {
            info.setOriginFolder(originFolder);
        }
    }

    /**
     * Sends the morph button click report. site is 1 for a negative container and 2 otherwise; for
     * site 2 the screen and folder name come from the parent folder, and the name is null if no
     * parent is found. Screen numbers are reported from 1: index 0 gives 1, an unknown -1 gives 0.
     */
    public final void reportMorphBtnClick() {
        ItemInfo2 info = getInfo();
        String folderName = "";
        String packageName = info != null ? info.getPackageName() : "";
        LauncherItem item = presenter;
        String conName = item != null ? item.getTitle() : "";
        Workspace workspace;
        if (Launcher.getInstance() != null) {
            workspace = Launcher.getInstance().getWorkspace();
        } else {
            workspace = null;
        }
        int screenIndex = workspace != null && info != null ? workspace.getScreenIndex(info.getScreenId()) : -1;
        if (info instanceof FolderInfo) {
            conName = ((FolderInfo) info).getTitle();
        }
        long itemContainer = getItemContainer();
        int site;
        if (itemContainer >= 0L) {
            // Only a folder holds other items, so the parent is looked up among the model's folders.
            ItemInfo2 parent = LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderById(itemContainer);
            if (parent instanceof FolderInfo && Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                screenIndex = Launcher.getInstance().getWorkspace().getScreenIndex(parent.getScreenId());
                folderName = ((FolderInfo) parent).getTitle();
            } else {
                folderName = null;
            }
            site = 2;
        } else {
            site = 1;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportEvent("030|001|01|097", ReportParam.ofString("app_package", packageName), ReportParam.ofString("con_name", conName),
                        ReportParam.ofInt("screen_no", screenIndex + 1), ReportParam.ofInt("site", site),
                        ReportParam.ofString("folder_name", folderName));
    }

    public boolean isHideBadgeAnimStart() {
        return hideBadgeAnimStart;
    }

    /**
     * Container -100 or any non-negative container counts.
     */
    public final boolean isOnWorkspaceOrFolder() {
        return getItemContainer() == -100L || getItemContainer() >= 0L;
    }

    /** 更新默认颜色，返回颜色是否发生变化 */
    public boolean updateDefaultColors() {
        // Slot 0 of both shared color tables gets the current defaults on every call. It returns
        // false when they match the ids seen last. On a change the shared default ids take the ids
        // this icon saw last, and the new ones are kept for the next call.
        int defaultColor = FolderIconUtilities.getDefaultColorId();
        int defaultSelectedColor = FolderIconUtilities.getDefaultSelectedColorId();
        PageIndicatorAdapter.colorIds[0] = defaultColor;
        PageIndicatorAdapter.selectedColorIds[0] = defaultSelectedColor;
        int lastDefault = this.lastDefaultItemId;
        if (lastDefault == defaultColor && lastSelectedDefaultId == defaultSelectedColor) {
            return false;
        }
        PageIndicatorAdapter.defaultColorId = lastDefault;
        PageIndicatorAdapter.defaultSelectedColorId = lastSelectedDefaultId;
        this.lastDefaultItemId = defaultColor;
        lastSelectedDefaultId = defaultSelectedColor;
        return true;
    }

    /**
     * The region's endX and endY are used as spans. New CellLayout params are made when the
     * current ones are of another type, and the preview is then laid out again.
     */
    public void updateLayoutParams(Drawable drawable, Region2 region) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        CellLayout.LayoutParams params;
        if (!(layoutParams instanceof CellLayout.LayoutParams)) {
            params = new CellLayout.LayoutParams(region.startX, region.startY, region.endX, region.endY);
        } else {
            params = (CellLayout.LayoutParams) layoutParams;
            params.setCellX(region.startX);
            params.setCellY(region.startY);
            params.setSpanX(region.endX);
            params.setSpanY(region.endY);
        }
        setLayoutParams(params);
        updatePreviewLayout();
        container.updateCellSize();
        container.requestLayout();
    }

    /**
     * Restarts from the running value. Example: cancelled at 0.6, the new animation runs from 0.6
     * to 1 over a full 250 ms.
     */
    public void startContainerAlphaAnim() {
        ValueAnimator animator = this.containerAlphaAnimator;
        float floatValue;
        if (animator != null && animator.isRunning()) {
            floatValue = (Float) this.containerAlphaAnimator.getAnimatedValue();
            this.containerAlphaAnimator.cancel();
        } else {
            floatValue = 0.0F;
        }
        this.containerAlphaAnimator = ValueAnimator.ofFloat(floatValue, 1.0F);
        this.containerAlphaAnimator.setDuration(250L);
        this.containerAlphaAnimator.setInterpolator(new LinearInterpolator());
        this.containerAlphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                if (container != null) {
                    container.setAlpha(1.0F);
                }
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() != null) {
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    if (container != null) {
                        container.setAlpha(animatedValue);
                    }
                }
            }
        });
        this.containerAlphaAnimator.start();
    }

    /**
     * Does nothing until info is bound. Container -101 takes the centered layout, others the
     * span-based one.
     */
    public void updatePreviewLayout() {
        if (folderInfo == null) {
            return;
        }
        if (getItemContainer() == -101L) {
            updateSpecialPreviewLayout();
            return;
        }
        int colorIndex = folderInfo.getAttribute().getFolderColorIndex();
        int spanX = folderInfo.getSpanX();
        int spanY = folderInfo.getSpanY();
        layoutPreview(new IconMaskParams(spanX, spanY), colorIndex);
    }

    /**
     * Centered layout sized from the folder's span.
     */
    public void updateSpecialPreviewLayout() {
        ItemInfo2 info = folderInfo;
        if (info == null) {
            return;
        }
        int colorIndex = info.getAttribute().getFolderColorIndex();
        int spanX = folderInfo.getSpanX();
        int spanY = folderInfo.getSpanY();
        updateLayoutCentered(new IconMaskParams(spanX, spanY), colorIndex);
    }

    /**
     * Workspace look: the title shows as the settings say and the preview fills the icon's span.
     */
    public void applyWorkspaceStyle() {
        updateTitleBgStyle();
        setTitleAlpha(true);
        updatePreviewLayout();
    }

    /**
     * Hotseat look: no title, and the preview takes the hotseat's own layout.
     */
    public void applyHotseatStyle() {
        setTitleAlpha(false);
        updateSpecialPreviewLayout();
    }

    /**
     * The centered layout followed by a fresh page split and cell sizing.
     */
    public void refreshSpecialFolderPreview() {
        updateSpecialPreviewLayout();
        container.resetIconLayouts(container.getPresenter().splitPageIcons(folderInfo.getContents()));
        container.updateCellSize();
        container.requestLayout();
    }

    /**
     * The span-based layout followed by a fresh page split and cell sizing.
     */
    public void refreshFolderPreview() {
        updatePreviewLayout();
        container.resetIconLayouts(container.getPresenter().splitPageIcons(folderInfo.getContents()));
        container.updateCellSize();
        container.requestLayout();
    }

    /**
     * Throws unless folderInfo is bound.
     */
    public int getFolderColorIndex() {
        return folderInfo.getAttribute().getFolderColorIndex();
    }

    public int getIconStyleChangeAnimId() {
        return styleChangeAnimId;
    }

    @Override
    public ItemInfo2 getInfo() {
        return folderInfo;
    }

    public OriginFolderIconScaleAnim getOriginFolderScaleAnim() {
        return scaleAnim;
    }

    public TextView getTextView() {
        return titleView;
    }

    public int getTitleBgStyle() {
        return titleBgStyle;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only alpha 0 and 1 are logged.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0.0F) {
            Logger.i(TAG, "alpha: " + alpha);
        }
        if (alpha == 1.0F) {
            Logger.i(TAG, "setAlpha alpha:" + alpha);
        }
    }

    public void setIconStyleChangeAnim(OriginFolderIconStyleChangeAnim anim) {
        mIconStyleChangeAnim = anim;
    }

    public void setIconStyleChangeAnimId(int id) {
        styleChangeAnimId = id;
    }

    /**
     * Logs the call and warns loudly on 0, then hands the value to the container.
     */
    public void setItemIconDrawableAlpha(int alpha) {
        Logger.v(TAG, getTitle() + " setItemIconDrawableAlpha alpha:" + alpha + ", view's alpha: " + getAlpha()
                + ", visibility: " + getVisibility());
        if (alpha == 0) {
            Logger.wtf(TAG, "setItemIconDrawableAlpha alpha 0");
        }
        View view = container;
        if (view != null) {
            view.setAlpha(alpha);
        } else {
            Logger.w(TAG, "setItemIconDrawableAlpha title=" + getTitle() + ", compoundDrawables[1] is null.");
        }
        if (alpha == 0) {
            Logger.d(TAG, "setItemIconDrawableAlpha title=" + getTitle() + ", alpha is 0");
        }
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    public void setOnOpenCallbackListener(DelayedTask.TimeoutListener listener) {
        onOpenCallback = listener;
    }

    /**
     * Items in other negative containers, not widgets, take the list as it is. With titles off the
     * title stays transparent unless the explore title shows, and its shadow is cleared. Outside
     * containers -107 and -101, titleAlpha applies unless the real color or the alpha animation is
     * asked for. Anything else is transparent. The view is redrawn in every case.
     */
    public void setTextColor(ColorStateList list) {
        if (titleView != null) {
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                ItemInfo2 info = getPresenter().getInfo();
                if (info.getContainer() != -100L && info.getContainer() != -101L && getItemContainer() != -107L
                        && info.getContainer() < 0L && !(info instanceof LauncherAppWidgetInfo)) {
                    titleView.setTextColor(list);
                    return;
                }
            }
            ColorStateList textColors = titleView.getTextColors();
            if (!LauncherEnvironmentManager.getInstance().isTitleShown()) {
                if (textColors != null) {
                    titleView.setTextColor(!exploreTitleShow ? textColors.withAlpha(0) : list);
                } else {
                    titleView.setTextColor(!exploreTitleShow ? list.withAlpha(0) : list);
                }
                setTitleShadow(0.0F, 0.0F, 0.0F, getResources().getColor(R.color.trans));
            } else if (getItemContainer() != -107L && getItemContainer() != -101L) {
                if (!useRealTitleColor && !needTitleAlphaAnim) {
                    titleView.setTextColor(list.withAlpha(titleAlpha));
                } else {
                    titleView.setTextColor(list);
                }
            } else {
                titleView.setTextColor(list.withAlpha(0));
            }
        }
        invalidate();
    }

    public void setTitleColor(int color) {
    }

    public void setUseRealTitleColor(boolean useRealTitleColor) {
        this.useRealTitleColor = useRealTitleColor;
    }

    /**
     * INVISIBLE and GONE are logged.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == INVISIBLE) {
            Logger.i(TAG, "visibility: " + visibility);
        }
        if (visibility == GONE || visibility == INVISIBLE) {
            Logger.i(TAG, "setVisibility visibility:INVISIBLE or GONE ：" + visibility);
        }
    }
}
