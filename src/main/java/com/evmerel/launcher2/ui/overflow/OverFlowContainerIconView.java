/*
 * Parks one workspace item (an app icon, a folder, a widget or an activity view) in a small corner
 * holder and flies it back onto the current workspace screen when tapped. Drag, drop, widget and
 * activity-lifecycle calls are forwarded to the WorkspaceListenerAdapter given to setPresenter, so
 * that must be set before any of them arrives. attachView and removeView both go through
 * addViewToOverFlow, which swaps the single child of content, shows the holder through
 * animateToShow and may fade in a tip. Folders, widgets and activity views are then shown as a
 * scaled bitmap in widgetPreviewLayout, with the unscaled bitmap kept in mWidgetPreviewBmp. A tap
 * runs handleItemClick, which needs setWorkspace first: it finds a free cell, rewrites the item's
 * location in the model, adds the view to the workspace and plays a chained fly-in from
 * mOverFlowItemRect before the holder empties itself.
 */
package com.evmerel.launcher2.ui.overflow;

import app.launcher.contract.DrawerView;
import app.launcher.contract.WorkspaceListenerAdapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.drag.DragObject;
import app.drag.DragView;
import app.drag.InfoItemView;

import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.layout.LayoutMetrics;
import app.layout.metrics.OverflowViewDescription;
import app.layout.metrics.ViewDescriptionManager;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.uninstall2.AppExecutors;
import workspace.WorkspacePresenter;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.util3.BitmapUtils;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anim2.AnimatorCallbackAdapter;

public class OverFlowContainerIconView extends FrameLayout implements DrawerView {
    /**
     * The flying copy moves with this interpolator in makeDragViewTranslation; the other
     * interpolators below are shared constants from OverflowViewDescription.
     */
    private static final TimeInterpolator DECELERATE_FAST_INTERPOLATOR = OverflowViewDescription.DECELERATE_FAST_INTERPOLATOR;
    /**
     * Translation and shrink of the flying copy both take 250 ms and run together in
     * doScaleShowViewAnimation. The placed item then grows for SHOW_TIME_DURATION, so a full
     * fly-in lasts 250 + 300 = 550 ms.
     */
    private static final long DRAG_TIME_DURATION = 250L;
    private static final long DRAG_SCALE_TIME_DURATION = 250L;
    private static final long SHOW_TIME_DURATION = 300L;
    private static final TimeInterpolator SHOW_INTERPOLATOR = OverflowViewDescription.EASE_IN_OUT_SMOOTH_INTERPOLATOR;
    /**
     * The tip waits 250 ms and then fades in over 250 ms, so it is fully opaque 500 ms after
     * doTipDragOutAnimation starts.
     */
    private static final long DROP_TIP_SHOW_DELAY_TIME = 250L;
    private static final long DROP_TIP_SHOW_TIME_DURATION = 250L;
    private static final TimeInterpolator DROP_TIP_SHOW_INTERPOLATOR = OverflowViewDescription.EASE_IN_OUT_ALT_INTERPOLATOR;
    /**
     * Most drag, drop, widget and lifecycle methods below dereference this without a null check,
     * so they throw until setPresenter has run.
     */
    public WorkspaceListenerAdapter presenter;
    /**
     * Drives the preview-mode scale between 1 and 1.15. It is kept so that a new request can
     * cancel a run still in progress.
     */
    public ValueAnimator scaleAnimator;
    /**
     * Looked up in onFinishInflate. isEmpty, isFull and hasItem subtract one from its child count,
     * so one child is never counted as an item. updateLayout keeps widgetPreviewLayout when it
     * meets it among these children.
     */
    public FrameLayout content;
    public LinearLayout widgetPreviewLayout;
    public ImageView widgetPreview;
    public TextView titleView;
    /**
     * Unscaled preview of the parked item and the image that animateViewIntoPosition flies. It is
     * handed to the DragView there, or recycled by updateWidgetPreviewOnRemoved, and in both cases
     * the field ends up null.
     */
    public Bitmap mWidgetPreviewBmp;
    /**
     * Set that chains the three animators below. Each of those is rebuilt for every fly-in and
     * only started through this set.
     */
    public AnimatorSet showAnimatorSet;
    public ValueAnimator dragViewScaleAnimator;
    public ValueAnimator itemShowAnimator;
    public ValueAnimator dragViewTranslationAnimator;
    /**
     * Coordinates of the last ACTION_DOWN in this view's space. ACTION_MOVE measures the 60 px
     * slop from them.
     */
    public float lastMotionX;
    public float lastMotionY;
    /**
     * True only when the current gesture went down inside content's hit rect. Every other touch is
     * swallowed without acting.
     */
    public boolean isValidTouch;
    /**
     * Outside drag state the long press comes from this helper. In drag state it comes from the
     * 400 ms longPressTimer, which reports to alarmListener.
     */
    public CheckLongPressHelper longPressHelper;
    public DelayedTask longPressTimer;
    /**
     * The single parked view, or null when nothing is parked. Clicks, long clicks and preview
     * cleanup choose their branch by its runtime type.
     */
    public View overFlowItemIcon;
    /**
     * Last requested shown state. animateToShow returns at once when asked for the state already
     * stored here, so the non-animated paths must keep it in step with visibility.
     */
    public boolean showing;
    /** The running side-to-side shake started by reset(), kept so it can be stopped. */
    public AnimatorSet shakeAnimators;
    /** Whether a drag over the holder plays the mixed (scale and move) animation. */
    public boolean mixedDragAnimation;
    /**
     * Alpha and scale animator for showing or hiding the holder. A new request cancels the one
     * still running.
     */
    public ValueAnimator showAnimator;
    public LinearLayout dropTipLayout;
    public TextView dropTipText;
    /**
     * Pixel size read from resources in initView. adaptLayout adds it to the content width to get
     * the tip's end margin.
     */
    public int tipMargin;
    /**
     * Whether the drop-in and drag-out tips may still appear. Both start true, are reloaded from
     * SpProxy in the background, and are persisted as false once each tip is dismissed.
     */
    public boolean shouldShowDropIn = true;
    public boolean shouldShowDragOut = true;
    /**
     * Time of the last valid ACTION_DOWN, or -1 when none is pending. ACTION_UP counts a tap only
     * against a real press time.
     */
    public long lastClickTime = -1L;
    public Workspace mWorkspace = null;
    /**
     * Widgets to announce in showWidgetRemoveToast. Callers fill it through getRemoveWidgetInfos,
     * and it is emptied each time the toasts are shown.
     */
    public Map<String, ItemInfo2> mRemoveWidgetInfos = new HashMap<>();
    /**
     * Start rectangle of the fly-in, in drag-layer coordinates. handleItemClick fills it from the
     * parked view or the preview layout.
     */
    public Rect mOverFlowItemRect = new Rect();

    public OverFlowContainerIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverFlowContainerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors chain down to this one. initView runs before onFinishInflate, so it
     * sets up only helpers and resources and leaves the child views alone.
     */
    public OverFlowContainerIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    public WorkspaceListenerAdapter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(WorkspaceListenerAdapter presenter) {
        this.presenter = presenter;
    }

    public final void initView() {
        // A ViewGroup skips its own drawing by default; this turns drawing on for the holder.
        setWillNotDraw(false);
        longPressHelper = new CheckLongPressHelper(this, longClickListener);
        longPressTimer = new DelayedTask();
        longPressTimer.setListener(alarmListener);
        // The stored tip flags are read off the main thread. Until this runnable finishes, both
        // flags keep their initial true.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                shouldShowDropIn = SpProxy.isOverflowTip1Show();
                shouldShowDragOut = SpProxy.isOverflowTip2Show();
            }
        });
        tipMargin = getResources().getDimensionPixelSize(2131168469);
    }

    @Override
    public void attachView(View view, ItemInfo2 itemInfo, boolean multiCloud) {
        addViewToOverFlow(view, itemInfo, multiCloud, false);
        if (overFlowItemIcon instanceof OriginFolderIcon
                || overFlowItemIcon instanceof LauncherAppWidgetHostView
                || overFlowItemIcon instanceof LauncherActivityViewContainer) {
            updateWidgetPreview(view, itemInfo, true);
        }
    }

    @Override
    public void removeView(View view, ItemInfo2 itemInfo) {
        addViewToOverFlow(view, itemInfo, false, true);
        if (overFlowItemIcon instanceof OriginFolderIcon
                || overFlowItemIcon instanceof LauncherAppWidgetHostView
                || overFlowItemIcon instanceof LauncherActivityViewContainer) {
            updateWidgetPreview(view, itemInfo, false);
        }
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return presenter.acceptsDrop(dragObject);
    }

    @Override
    public boolean hasItem() {
        // Two children give 2 - 1 = 1 > 0, so this is true; one child gives 0, so it is false.
        int i = content.getChildCount() - 1;
        return i > 0;
    }

    /**
     * The holder is hidden: its last show request was a hide.
     */
    public boolean isHidden() {
        return !showing;
    }

    public boolean isEmpty() {
        // True when content has exactly one child, the one that is never counted as an item.
        return content.getChildCount() - 1 == 0;
    }

    @Override
    public void setScrollable(boolean scrollable, boolean animate) {
        Logger.debug("OverFlowIcon",
                "showOverflowIconViewOnStateChanged show :" + scrollable + ",anim:" + animate + ",isEmpty():" + isEmpty());
        if (animate) {
            if (!isEmpty()) {
                animateToShow(scrollable, true, null);
            }
        } else {
            showing = scrollable;
            if (scrollable) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    /** Shows the holder (when it has an item) or hides it, as the workspace state changes. */
    public void updateVisibility(boolean show, boolean animate) {
        setScrollable(show, animate);
    }

    @Override
    public void setPreviewMode(boolean preview, boolean animate) {
        if (animate) {
            animateToScale(preview);
        } else {
            if (preview) {
                setScaleX(1.15f);
                setScaleY(1.15f);
            } else {
                setScaleX(1.0f);
                setScaleY(1.0f);
            }
        }
    }

    @Override
    public void setDrawerVisible(boolean visible, boolean animate, Runnable runnable) {
        if (animate) {
            if (visible) {
                if (getVisibility() != View.VISIBLE && !isEmpty()) {
                    animateToShow(true, true, runnable);
                }
            } else {
                if (getVisibility() == View.VISIBLE && !isEmpty()) {
                    animateToShow(false, true, runnable);
                }
            }
        } else {
            // The instant path ignores emptiness and the runnable: it writes showing and sets
            // visibility at once.
            showing = visible;
            if (visible) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void hideDrawer(boolean visible, boolean animate, Runnable runnable) {
        if (animate) {
            if (visible) {
                if (getVisibility() != View.VISIBLE) {
                    animateToShow(true, false, runnable);
                }
            } else {
                if (getVisibility() == View.VISIBLE && isEmpty()) {
                    animateToShow(false, false, runnable);
                }
            }
        } else {
            showing = visible;
            if (visible) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showDrawer(boolean visible, boolean animate, Runnable runnable) {
        setDrawerVisible(visible, animate, runnable);
    }

    @Override
    public void setWidgetPreviewState(boolean preview, boolean useAnimation) {
        setPreviewMode(preview, useAnimation);
    }

    @Override
    public void startShakingAnim() {
        reset();
    }

    @Override
    public void stopShakingAnim() {
        if (shakeAnimators != null) {
            shakeAnimators.cancel();
            shakeAnimators = null;
        }
        setTranslationX(0f);
    }

    @Override
    public boolean isShowing() {
        return isDrawerShown();
    }

    /** The holder was last asked to show and is on screen. */
    public boolean isDrawerShown() {
        return showing && getVisibility() == View.VISIBLE;
    }

    /** Every slot holds an item (the holder has getMaxCount() slots). */
    public boolean isFull() {
        // getMaxCount() returns 1, so two children, one of them uncounted, already make the holder
        // full.
        return content.getChildCount() - 1 >= getMaxCount();
    }

    @Override
    public void setDrawerDragAnimation(boolean useMix, boolean animate) {
        mixedDragAnimation = useMix;
        if (!animate && !useMix) {
            stopShakingAnim();
        }
    }

    @Override
    public boolean isAnimating() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike setDrawerVisible, an animated hide here runs whenever the holder is visible, empty or
     * not. An animated show still needs an item.
     */
    public void setVisibleAnimated(boolean visible, boolean animated) {
        if (animated) {
            if (visible) {
                if (getVisibility() != View.VISIBLE && !isEmpty()) {
                    animateToShow(true, true, null);
                }
            } else {
                if (getVisibility() == View.VISIBLE) {
                    animateToShow(false, true, null);
                }
            }
        } else {
            showing = visible;
            if (visible) {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void bind(View view) {
    }

    /**
     * One slot; isFull compares the item count against this.
     */
    public int getMaxCount() {
        return 1;
    }

    @Override
    public void updateLayout() {
        int childCount = content.getChildCount();
        Logger.debug("OverFlowIcon", "clearLastItemView childCount:" + childCount);
        for (int i = 0; i < childCount; i++) {
            View child = content.getChildAt(i);
            Logger.debug("OverFlowIcon", "clearLastItemView child:" + child);
            if (child == widgetPreviewLayout) {
                clearPreviewViews();
            } else {
                content.removeView(child);
            }
        }
    }

    /**
     * Hides the holder at once and forgets the parked view. Content's children are left as they
     * are.
     */
    public void resetOverFlow() {
        hideDrawer(false, false, null);
        overFlowItemIcon = null;
    }

    @Override
    public boolean isViewDraggable(View view, boolean drag) {
        if (view != null && view.getParent() != null && view.getParent() == content) {
            content.removeView(view);
            updateWidgetPreviewOnRemoved();
            overFlowItemIcon = null;
            hideDragOutTip();
            hideDrawer(false, true, null);
            return true;
        }
        // A view that is not a direct child of content is left where it is. The tip and hide
        // requests still run, and the preview bitmap is still recycled.
        Logger.debug("OverFlowIcon",
                "removeViewFromOverFlow removeView:" + view +
                        ",removeView.getParent():" + (view != null ? view.getParent() : "nu-ll"));
        hideDragOutTip();
        hideDrawer(false, true, null);
        updateWidgetPreviewOnRemoved();
        return false;
    }

    @Override
    public int getPendingAddWidgetId() {
        return getPresenter().getPendingAddWidgetId();
    }

    /** Forgets the widget id kept for a pending add (its result has been handled). */
    public void clearPendingAddWidgetId() {
        getPresenter().cancelPending();
    }

    @Override
    public void cancelPending() {
        getPresenter().cancelPending();
    }

    @Override
    public void restoreWidget(AppWidgetManager manager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean multiCloud) {
        getPresenter().restoreWidget(manager, appWidgetId, widgetInfo, multiCloud);
    }

    @Override
    public void bindWidget(AppWidgetManager manager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean multiCloud) {
        getPresenter().bindWidget(manager, appWidgetId, widgetInfo, multiCloud);
    }

    /**
     * updateWidgetPreview with isDrag true leaves this layout GONE. This shows it without
     * rebuilding the bitmap.
     */
    public void showWidgetLayout() {
        Logger.debug("OverFlowIcon", "showWidgetLayout widgetPreviewLayout visibility:" + widgetPreviewLayout.getVisibility());
        widgetPreviewLayout.setVisibility(VISIBLE);
    }

    @Override
    public boolean canAccept(DragObject dragObject){
        return presenter.canAccept(dragObject);
    }

    @Override
    public void onDragStart2(DragObject dragObject){
        presenter.onDragStart2(dragObject);
    }

    @Override
    public void onDragOver(DragObject dragObject){
        presenter.onDragOver(dragObject);
    }

    @Override
    public void onDragExit(DragObject dragObject){
        presenter.onDragExit(dragObject);
    }

    @Override
    public void onDropFinished(DragObject dragObject, boolean success){
        presenter.onDropFinished(dragObject, success);
    }

    @Override
    public void onDrop(DragObject dragObject){
        presenter.onDrop(dragObject);
    }

    @Override
    public void onDragStart(DragObject dragObject){
        presenter.onDragStart(dragObject);
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success){
        presenter.onDragFinished(dragObject, success);
    }

    @Override
    public void onDragEnd(DragObject dragObject){
        presenter.onDragEnd(dragObject);
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean success){
        presenter.onDragBegin(dragObject, success);
    }

    @Override
    public void onItemAdded(InfoItemView infoItemView){
        presenter.onItemAdded(infoItemView);
    }

    @Override
    public boolean accept(InfoItemView view){
        return presenter.accept(view);
    }

    /**
     * Not part of the drag contracts; the presenter's drag start stands for it.
     */
    public void onDragPrepare(DragObject dragObject){
        presenter.onDragStart(dragObject);
    }

    /**
     * handleItemClick, findFreeCell, the add methods and animateViewIntoPosition all use
     * mWorkspace without a null check, so this must run before the first tap.
     */
    public void setWorkspace(Workspace workspace) {
        mWorkspace = workspace;
    }

    /**
     * Each branch reads the item's spans, looks for a free area of that size on the current screen
     * and records the start rectangle. It then either adds the item back or shakes the holder. For
     * example, a 4x2 widget needs a free 4x2 block on the current screen; otherwise the holder
     * shakes. A null item info does nothing.
     */
    public void handleItemClick(){
        if (overFlowItemIcon instanceof ItemIcon) {
            ItemIcon icon = (ItemIcon) overFlowItemIcon;
            ItemInfo2 itemInfo = icon.getPresenter().getInfo();
            if (itemInfo != null) {
                ItemLocation itemLocation = itemInfo.getLocation();
                int spanX = itemLocation.getSpanX();
                int spanY = itemLocation.getSpanY();
                int[] foundCellXY = new int[2]; //找到的空格角标
                // On success foundCellXY holds the top-left cell of the free area that was found.
                boolean found = findFreeCell(foundCellXY,spanX,spanY); //判断是否有空间
                Logger.debug("OverFlowIcon","handleItemClick ItemIcon spanX:" + spanX + ",spanY:" + spanY +
                        ",found:" + found + ",foundCellXY:" + foundCellXY[0] + "," + foundCellXY[1]);
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    // Without a launcher or drag layer the rectangle keeps its previous value, and
                    // the fly-in starts from there.
                    RegionPointUtil.getViewRectInParent(overFlowItemIcon,Launcher.getInstance().getDragLayer(),mOverFlowItemRect);
                }
                Logger.debug("OverFlowIcon","handleItemClick ItemIcon mOverFlowItemRect:" + mOverFlowItemRect);
                if (found){
                    addItemIconToWorkspace(foundCellXY,itemLocation,itemInfo);
                }else{
                    // When no space is found, the spoken toast is shown only while TalkBack is on.
                    // Everyone else sees just the shake.
                    if (TalkBackManager.getInstance().isEnabled()) {
                        ToastUtil.showToast(getContext(),2131886374);
                    }
                    reset();
                }
            }
        }else if (overFlowItemIcon instanceof OriginFolderIcon){
            OriginFolderIcon folderIcon = (OriginFolderIcon) overFlowItemIcon;
            ItemInfo2 itemInfo = folderIcon.getPresenter().getInfo();
            if (itemInfo != null) {
                ItemLocation itemLocation = itemInfo.getLocation();
                int spanX = itemLocation.getSpanX();
                int spanY = itemLocation.getSpanY();
                int[] foundCellXY = new int[2]; //找到的空格角标
                boolean found = findFreeCell(foundCellXY,spanX,spanY); //判断是否有空间
                Logger.debug("OverFlowIcon","handleItemClick OriginFolderIcon spanX:" + spanX + ",spanY:" + spanY +
                        ",found:" + found + ",foundCellXY:" + foundCellXY[0] + "," + foundCellXY[1]);
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    RegionPointUtil.getViewRectInParent(overFlowItemIcon,Launcher.getInstance().getDragLayer(),mOverFlowItemRect);
                }
                Logger.debug("OverFlowIcon","handleItemClick OriginFolderIcon mOverFlowItemRect:" + mOverFlowItemRect);
                if (found){
                    addItemIconToWorkspace(foundCellXY,itemLocation,itemInfo);
                }else{
                    if (TalkBackManager.getInstance().isEnabled()) {
                        ToastUtil.showToast(getContext(),2131886374);
                    }
                    reset();
                }
            }
        }else if (overFlowItemIcon instanceof LauncherAppWidgetHostView){
            LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) overFlowItemIcon;
            ItemInfo2 itemInfo = hostView.getPresenter().getInfo();
            if (itemInfo != null) {
                ItemLocation itemLocation = itemInfo.getLocation();
                int spanX = itemLocation.getSpanX();
                int spanY = itemLocation.getSpanY();
                // The minimum spans are only logged here. The search below uses the full spans.
                int minSpanX = itemLocation.getMinSpanX();
                int minSpanY = itemLocation.getMinSpanY();
                int[] foundCellXY = new int[2];
                boolean found = findFreeCell(foundCellXY,spanX,spanY);
                Logger.debug("OverFlowIcon","handleItemClick widget" +
                        " spanX:" + spanX + ",minSpanX:" + minSpanX + ",spanY:" + spanY +
                        ",minSpanY:" + minSpanY + ",found:" + found + ",foundCellXY:" + foundCellXY[0] + "," + foundCellXY[1]);
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    RegionPointUtil.getViewRectInParent(widgetPreviewLayout,Launcher.getInstance().getDragLayer(),mOverFlowItemRect);
                }
                Logger.debug("OverFlowIcon","handleItemClick widget mWidgetPreviewLayout:" + mOverFlowItemRect);
                if (found){
                    addWidgetToWorkspace(foundCellXY,itemLocation,itemInfo);
                }else{
                    if (TalkBackManager.getInstance().isEnabled()) {
                        ToastUtil.showToast(getContext(),2131886374);
                    }
                    reset();
                }
            }
        }else if (overFlowItemIcon instanceof LauncherActivityViewContainer){
            LauncherActivityViewContainer activityView = (LauncherActivityViewContainer) overFlowItemIcon;
            ItemInfo2 itemInfo = activityView.getPresenter().getInfo();
            if (itemInfo != null) {
                ItemLocation itemLocation = itemInfo.getLocation();
                int spanX = itemLocation.getSpanX();
                int spanY = itemLocation.getSpanY();
                int minSpanX = itemLocation.getMinSpanX();
                int minSpanY = itemLocation.getMinSpanY();
                int[] foundCellXY = new int[2];
                boolean found = findFreeCell(foundCellXY,spanX,spanY);
                Logger.debug("OverFlowIcon","handleItemClick ActivityView" +
                        " spanX:" + spanX + ",minSpanX:" + minSpanX + ",spanY:" + spanY +
                        ",minSpanY:" + minSpanY + ",found:" + found + ",foundCellXY:" + foundCellXY[0] + "," + foundCellXY[1]);
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    RegionPointUtil.getViewRectInParent(widgetPreviewLayout,Launcher.getInstance().getDragLayer(),mOverFlowItemRect);
                }
                Logger.debug("OverFlowIcon","handleItemClick ActivityView mWidgetPreviewLayout:" + mOverFlowItemRect);
                if (found){
                    addActivityViewToWorkspace(foundCellXY,itemLocation,itemInfo);
                }else{
                    if (TalkBackManager.getInstance().isEnabled()) {
                        ToastUtil.showToast(getContext(), 2131886374);
                    }
                    reset();
                }
            }
        }
    }

    /**
     * Asks the workspace's current screen for a free area of spanX by spanY. There is no fallback
     * to other screens, and with no current screen the result is false.
     */
    public final boolean findFreeCell(int[] foundCellXY, int spanX, int spanY) {
        CellLayout cellLayout = mWorkspace.getCurrentScreen();
        if (cellLayout != null) {
            return cellLayout.hasSpace(foundCellXY, spanX, spanY);
        }
        return false;
    }

    /**
     * Builds the new location on the current screen with container -100L, the same value later
     * passed to acceptDrop, and writes it to the model. A fresh icon view is then created, dropped
     * into the cell and flown in, and focus is handed to it for TalkBack.
     */
    public final void addItemIconToWorkspace(int[] cellXY, ItemLocation itemLocation, ItemInfo2 itemInfo) {
        long screenId = mWorkspace.getCurrentScreen().getScreenId();
        Logger.debug("OverFlowIcon","addItemIconToWorkspace screenId:" + screenId +
                ",screenRank:" + mWorkspace.getCurrentScreen().getScreenRank());
        ItemLocation newLocation = itemLocation.clone();
        newLocation.setContainer(-100L);
        newLocation.setScreen(screenId);
        newLocation.setCellX(cellXY[0]);
        newLocation.setCellY(cellXY[1]);
        // The model is updated before the view is created, so IconFactory builds the view from the
        // new location.
        itemInfo.updateLocationInModel(LauncherApplication.getInstance(),newLocation);
        View view = IconFactory.createItemIcon(itemInfo,true);
        if (view != null) {
            mWorkspace.acceptDrop(view, -100L, screenId, cellXY[0], cellXY[1],
                    itemLocation.getSpanX(),itemLocation.getSpanY(), false);
            view.requestLayout(); //重新布局
            animateViewIntoPosition(view, newLocation, itemInfo);
            // The format arguments are cellY + 1 and then cellX + 1. Cell (2, 0) passes 1 and 3.
            TalkBackManager.getInstance().sendAnnouncement(getResources()
                    .getString(2131887364, cellXY[1] + 1, cellXY[0]+ 1));
            TalkBackManager.postFocusAndRun(view, TalkBackManager.DELAY_MEDIUM_MS, null);
            if (view instanceof ItemIcon) {
                ItemIcon itemIcon = (ItemIcon) view;
                itemIcon.refreshIconState();
                itemIcon.applyAttribute(itemInfo.getAttribute());
                itemIcon.setTitle(itemInfo.getTitle().toString());
                // Hidden-group items get their info and title reapplied in a posted runnable. It
                // runs after the setup above and replaces the title with the item's extra key.
                if (itemInfo.isHiddenGroup()) {
                    itemIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            itemIcon.onItemInfoChanged((AppInfo) itemInfo, itemInfo.getAttribute());
                            itemIcon.setTitle(((AppInfo) itemInfo).getExtraKey());
                        }
                    });
                }
            }
        }

    }

    /**
     * Updates the model first, then asks the workspace presenter to add the widget. The host view
     * is read from the widget info only after that call. If there is no host view, the item stays
     * parked, with no animation or announcement.
     */
    public final void addWidgetToWorkspace(int[] cellXY, ItemLocation itemLocation, ItemInfo2 itemInfo) {
        long screenId = mWorkspace.getCurrentScreen().getScreenId();
        Logger.debug("OverFlowIcon","addLauncherAppWidgetToWorkspace screenId:" + screenId +
                ",screenRank:" + mWorkspace.getCurrentScreen().getScreenRank());
        ItemLocation newItemLocation = itemLocation.clone();
        newItemLocation.setContainer(-100L);
        newItemLocation.setScreen(screenId);
        newItemLocation.setCellX(cellXY[0]);
        newItemLocation.setCellY(cellXY[1]);
        itemInfo.updateLocationInModel(LauncherApplication.getInstance(),newItemLocation);
        mWorkspace.getPresenter().addWidgetItem((LauncherAppWidgetInfo) itemInfo,false, true);
        LauncherAppWidgetHostView finalView = ((LauncherAppWidgetInfo) itemInfo).getHostView();
        if (finalView != null) {
            Logger.debug("OverFlowIcon","addLauncherAppWidgetToWorkspace finalView:" + finalView.getTitle()
                    + ",container:" + (finalView.getInfo() != null ? (Object) Long.valueOf(finalView.getInfo().getOrderIndex()) : "null"));
            animateViewIntoPosition(finalView, newItemLocation, itemInfo);
            TalkBackManager.getInstance().sendAnnouncement(getResources()
                    .getString(2131887364, cellXY[1] + 1, cellXY[0] + 1));
            TalkBackManager.postFocusAndRun(finalView, TalkBackManager.DELAY_MEDIUM_MS, null);
        }
    }

    /**
     * Uses addFolderItem for the activity view and reaches the container through the info's item
     * view. Animation happens only when that item view is an ActivityViewContainerPresenter with a
     * container. No TalkBack announcement is sent here.
     */
    public final void addActivityViewToWorkspace(int[] cellXY, ItemLocation itemLocation, ItemInfo2 itemInfo) {
        long screenId = mWorkspace.getCurrentScreen().getScreenId();
        Logger.debug("OverFlowIcon","addLauncherActivityViewToWorkspace screenId:" + screenId +
                ",screenRank:" + mWorkspace.getCurrentScreen().getScreenRank());
        ItemLocation newLocation = itemLocation.clone();
        newLocation.setContainer(-100L);
        newLocation.setScreen(screenId);
        newLocation.setCellX(cellXY[0]);
        newLocation.setCellY(cellXY[1]);
        itemInfo.updateLocationInModel(LauncherApplication.getInstance(),newLocation);
        mWorkspace.getPresenter().addFolderItem((LauncherActivityViewInfo) itemInfo, false, true);
        LauncherListener presenter = itemInfo.getItemView();
        if (presenter instanceof  ActivityViewContainerPresenter) {
            LauncherActivityViewContainer finalView = ((ActivityViewContainerPresenter) presenter).getContainer();
            if (finalView != null) {
                Logger.debug("OverFlowIcon","addLauncherActivityViewToWorkspace finalView:" + finalView.getTitle()
                        + ",container:" + (finalView.getInfo() != null ? (Object) Long.valueOf(finalView.getInfo().getOrderIndex()) : "null"));
                animateViewIntoPosition(finalView, newLocation, itemInfo);
            }
        }
    }

    /**
     * Needs mWidgetPreviewBmp. Without it the method only warns: the placed view stays visible and
     * the holder keeps its item. Otherwise the real view is hidden and a DragView of the bitmap,
     * scaled by the icon scale that scaleBitmapToFit stored, starts at mOverFlowItemRect. The
     * shrink and move are built toward the target computed in the cell layout, and the real view
     * grows in afterwards.
     */
    public final void animateViewIntoPosition(View finalView, ItemLocation itemLocation, ItemInfo2 itemInfo) {
        if (mWidgetPreviewBmp!=null && Launcher.getInstance() != null) {
            ViewDescriptionManager viewDescriptionManager = ViewDescriptionManager.getInstance();
            OverflowViewDescription overflowViewDescription = viewDescriptionManager.getOverflow();
            float scale = overflowViewDescription.getIconScale();
            Logger.debug("OverFlowIcon","animateViewIntoPosition itemInfoSpan:" + itemInfo.getSpanX() + "," + itemInfo.getSpanY() +
                    ",finalBitmapSize:" + mWidgetPreviewBmp.getWidth() + "," + mWidgetPreviewBmp.getHeight() +
                    ",iconScale:" + scale + ",mOverFlowItemRect:" + mOverFlowItemRect);
            finalView.setVisibility(View.INVISIBLE);
            DragView dragView = new DragView(Launcher.getInstance(), mWidgetPreviewBmp, scale, 0f, 0f);
            Rect rect = mOverFlowItemRect;
            int[] finalPos = new int[2];
            float[] scaleXY = new float[2];
            int[] cellXY = new int[2];
            cellXY[0] = itemLocation.getCellX();
            cellXY[1] = itemLocation.getCellY();
            CellLayout cellLayout = mWorkspace.getScreenWithId(itemLocation.getScreen());
            // Fills finalPos with the copy's target position and scaleXY with its target scale for
            // the item's cell on the item's screen.
            RegionPointUtil.computeWidgetAnimationTarget(finalPos, scaleXY, dragView, cellLayout, itemInfo, cellXY, false);
            Logger.debug("OverFlowIcon", "animateViewIntoPosition cloneCell:" + cellXY[0] +  "," + cellXY[1] +
                    ",screenId:" + itemLocation.getScreen() +
                    ",finalPos:" + finalPos[0] + "," + finalPos[1] +
                    ",scaleXY:" + scaleXY[0] + "," + scaleXY[1]);
            dragView.resetPivot();
            dragView.addToLayout(rect.left, rect.top);
            final DragView dragSource = dragView;
            final Bitmap flyingBitmap = mWidgetPreviewBmp;
            Runnable onFinishRunnable = new Runnable() {
                public void run() {
                    Logger.debug("OverFlowIcon","animateViewIntoPosition release dragView");
                    dragSource.removeFromParent();
                    // Runs when the real view has finished growing, so the copy and its bitmap
                    // outlive both earlier animators.
                    flyingBitmap.recycle();
                }
            };
            // The parked view is hidden so that only the flying copy is seen leaving the holder.
            overFlowItemIcon.setVisibility(INVISIBLE);
            // The translation uses the target scale times the icon scale to shift the start point;
            // see makeDragViewTranslation.
            makeDragViewTranslation(dragSource, mWorkspace, scaleXY[0]*scale, rect.left, rect.top, finalPos[0], finalPos[1]);
            startDragViewScaleAnimation(dragSource, scale);
            startItemShowAnimation(finalView, onFinishRunnable);
            doScaleShowViewAnimation(dragSource);
            // Runs last: it clears the preview; the bitmap now belongs to the DragView and is
            // recycled once that copy is removed.
            mWidgetPreviewBmp = null;
            // Removes the parked view from content, clears the preview texts and hides the now
            // empty holder. The bitmap is not recycled here because the field was nulled on the
            // line before.
            isViewDraggable(overFlowItemIcon, true);
        }else{
            Logger.warn("OverFlowIcon","animateViewIntoPosition final bitmap is null.");
        }

    }

    /**
     * Builds the move of dragView from (startLeft, startTop) to (endLeft, endTop) but does not
     * start it; doScaleShowViewAnimation plays it. Each frame the start point is shifted by half
     * the size change the scale implies, then interpolated toward the target.
     */
    public void makeDragViewTranslation(final View dragView, final View scrollContainer,
                                        final float scale, final int startLeft, final int startTop,
                                        final int endLeft, final int endTop) {
        final int initialScrollX = scrollContainer != null ? scrollContainer.getScrollX() : 0;
        final Rect from = new Rect(startLeft, startTop, startLeft + dragView.getMeasuredWidth(),
                startTop + dragView.getMeasuredHeight());
        final Rect to = new Rect(endLeft, endTop, endLeft + dragView.getMeasuredWidth(),
                endTop + dragView.getMeasuredHeight());
        Logger.info("OverFlowIcon","makeDragViewTranslation from :" + from + ",to:" + to);
        dragViewTranslationAnimator = ValueAnimator.ofFloat(0f, 1f);
        dragViewTranslationAnimator.setDuration(DRAG_TIME_DURATION);
        dragViewTranslationAnimator.setInterpolator(DECELERATE_FAST_INTERPOLATOR);
        final float scaleX = dragView.getScaleX();
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("overflow-dragview-translate") {
            private float mCurrentX;
            private float mCurrentY;
            private float mPinchWidthDiff;
            private float mPinchHeightDiff;
            private int mDeltaX;
            private int mDeltaY;

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float t = ((Float) animation.getAnimatedValue()).floatValue();
                final int width = dragView.getMeasuredWidth();
                final int height = dragView.getMeasuredHeight();
                // Example: width 100 and scale * scaleX = 0.5 give a delta of -0.5 and a width
                // diff of -25. Interpolation then begins 25 px left of from.left. At t = 1 the
                // result is to.left exactly, before the scroll offset.
                final float viewScaleDeltaToScreenSpace = (scale * scaleX - 1f);
                mPinchWidthDiff = (viewScaleDeltaToScreenSpace * width / 2f);
                mPinchHeightDiff = (viewScaleDeltaToScreenSpace * height / 2f);
                mCurrentX = from.left + mPinchWidthDiff;
                mCurrentY = from.top + mPinchHeightDiff;
                // Remaining distance from the start point to the target.
                int x = (int) (mCurrentX + Math.round((to.left - mCurrentX) * t));
                int y = (int) (mCurrentY + Math.round((to.top - mCurrentY) * t));
                // In left-to-right layouts the copy follows any workspace scroll since the
                // animation began. If scrollX grew by 10 with scaleX 1, the offset is -10. No such
                // correction is made in RTL.
                int mXOffset = 0;
                if (!LauncherUtilities.isRtl() && scrollContainer != null) {
                    mXOffset = (int) ((initialScrollX - scrollContainer.getScrollX()) *
                            scrollContainer.getScaleX());
                }
                // Translation is relative to the view's own scroll, so that scroll is subtracted
                // to land at x and y.
                mDeltaX = x - dragView.getScrollX() + mXOffset;
                mDeltaY = y - dragView.getScrollY();
                dragView.setTranslationX(mDeltaX);
                dragView.setTranslationY(mDeltaY);

            }
        };
        dragViewTranslationAnimator.addUpdateListener(listener);
        dragViewTranslationAnimator.addListener(listener);
    }

    /**
     * Shrinks view from scale to 0 over 250 ms. Example: a start of 0.8 gives 0.4 when the
     * fraction is 0.5. At the end the view is GONE with scale 0. The animator is only built here;
     * doScaleShowViewAnimation starts it.
     */
    public final void startDragViewScaleAnimation(View view, float scale) {
        float startScale = scale;
        float endScale = 0f;
        dragViewScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        view.resetPivot();
        final float initialScale = startScale;
        final float deltaScale = endScale - initialScale;
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("overflow-dragview-scale") {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float scale = initialScale + (t * deltaScale);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setScaleX(0f);
                view.setScaleY(0f);
            }
        };
        dragViewScaleAnimator.addUpdateListener(listener);
        dragViewScaleAnimator.addListener(listener);
        dragViewScaleAnimator.setDuration(DRAG_SCALE_TIME_DURATION);
        dragViewScaleAnimator.setInterpolator(OverflowViewDescription.EASE_IN_OUT_SHARP_INTERPOLATOR);

    }

    /**
     * Grows the placed view from 0 to 1 over 300 ms. It becomes visible when this animator starts
     * and ends at scale 1 before running onFinishRunnable. Like the others, it is only built here
     * and started through the set.
     */
    public final void startItemShowAnimation(View view, Runnable onFinishRunnable) {
        float startScale = 0f;
        float endScale = 1f;
        itemShowAnimator = ValueAnimator.ofFloat(0f, 1f);
        final float initScale = startScale;
        final float deltaScale = endScale - initScale;
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("overflow-view-show") {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float scale = initScale + (t * deltaScale);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                if (onFinishRunnable != null) {
                    onFinishRunnable.run();
                }
            }
        };
        itemShowAnimator.addUpdateListener(listener);
        itemShowAnimator.addListener(listener);
        itemShowAnimator.setDuration(SHOW_TIME_DURATION);
        itemShowAnimator.setInterpolator(SHOW_INTERPOLATOR);
    }

    /**
     * Cancels any of the shared animators still running, then plays shrink and move together and
     * the growth after the shrink. That gives 250 + 300 ms.
     */
    public final void doScaleShowViewAnimation(final View view) {
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            Logger.debug("OverFlowIcon","doScaleShowViewAnimation cancel mShowAnimatorSet");
            showAnimatorSet.cancel();
        }
        if (dragViewTranslationAnimator != null && dragViewTranslationAnimator.isRunning()) {
            Logger.debug("OverFlowIcon","doScaleShowViewAnimation cancel mDragViewTranslationAnimator");
            dragViewTranslationAnimator.cancel();
        }
        if (dragViewScaleAnimator != null && dragViewScaleAnimator.isRunning()) {
            Logger.debug("OverFlowIcon","doScaleShowViewAnimation cancel mDragViewScaleAnimator");
            dragViewScaleAnimator.cancel();
        }
        if (itemShowAnimator != null && itemShowAnimator.isRunning()) {
            Logger.debug("OverFlowIcon","doScaleShowViewAnimation cancel mItemShowAnimator");
            itemShowAnimator.cancel();
        }
        showAnimatorSet = new AnimatorSet();
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("overflow-show-animSet") {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                Logger.debug("OverFlowIcon",
                        "doScaleShowViewAnimation onLauncherAnimationStart totalDuration:" + animation.getTotalDuration());
                // The drag layer is told how long the fly-in runs. The flying copy uses a hardware
                // layer for the whole set and drops it when the set ends.
                Launcher.getInstance().getDragLayer().notifyAnimationRunning(true,
                        (int)animation.getTotalDuration(),"overFlowFlyAnim");
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Logger.debug("OverFlowIcon", "doScaleShowViewAnimation onLauncherAnimationEnd");
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        };
        showAnimatorSet.addListener(listener);
        showAnimatorSet.play(itemShowAnimator).after(dragViewScaleAnimator);
        showAnimatorSet.play(dragViewScaleAnimator).with(dragViewTranslationAnimator);
        showAnimatorSet.start();
    }

    /**
     * Scales the whole holder toward 1.15 (in) or 1 (out) over 250 ms. The animator's fraction is
     * eased again through EASE_IN_OUT_ALT. Example: from 1 to 1.15 at an eased 0.5, the scale is
     * 1.075. An exact match with the target returns before any animator is touched.
     */
    public final void animateToScale(boolean in) {
        final boolean enter = in;
        float startScale = getScaleX();
        Logger.debug("OverFlowIcon",
                "animateToScale enter :" + enter + ",startScale:" + startScale);
        if (startScale == 1.15f && enter) {
            Logger.debug("OverFlowIcon", "animateToScale scale == end return");
            return;
        } else if (startScale == 1f && !enter) {
            Logger.debug("OverFlowIcon", "animateToScale scale == start return");
            return;
        }
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            Logger.debug("OverFlowIcon", "animateToScale cancel scale animation");
            scaleAnimator.cancel();
        }
        float endScale = in ? 1.15f : 1f;
        final float initialScale = startScale;
        final float deltaScale = endScale - initialScale;
        scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("overflow-drop-scale") {
            private boolean mIsCanceled;

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float interpolatedT = OverflowViewDescription.EASE_IN_OUT_ALT_INTERPOLATOR.getInterpolation(t);
                float scale = initialScale + (interpolatedT * deltaScale);
                setScaleX(scale);
                setScaleY(scale);
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                // A cancelled run must not snap to the end value, so the next run starts from
                // wherever this one stopped.
                mIsCanceled = true;
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Logger.debug("OverFlowIcon", "animateToScale onLauncherAnimationEnd enter:" + enter + ",isCanceled:" + mIsCanceled);
                if (!mIsCanceled) {
                    if (enter) {
                        OverFlowContainerIconView.this.setScaleX(1.15f);
                        OverFlowContainerIconView.this.setScaleY(1.15f);
                    } else {
                        OverFlowContainerIconView.this.setScaleX(1f);
                        OverFlowContainerIconView.this.setScaleY(1f);
                    }
                }
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
            }
        };
        scaleAnimator.addUpdateListener(listener);
        scaleAnimator.addListener(listener);
        scaleAnimator.setDuration(250L);
        scaleAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Logger.error("OverFlowIcon", "onTouchEvent launcher is null, so return false");
            return false;
        }
        boolean tipsInDragState = launcher != null && launcher.isInDragState();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                recordTouchDown(event);
                if (isValidTouch) {
                    lastClickTime = System.currentTimeMillis();
                    longPressTimer.reset();
                    if (tipsInDragState) {
                        // In drag state the long press comes from the 400 ms timer, because the
                        // long-press helper is not used there.
                        longPressTimer.schedule(400L);
                    } else {
                        longPressHelper.postCheckForLongPress();
                    }
                    // The framework's own long click stays off; long presses come only from the
                    // helper or the timer.
                    setLongClickable(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isValidTouch && !tipsInDragState) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int dx = (int) Math.abs(x - lastMotionX);
                    final int dy = (int) Math.abs(y - lastMotionY);
                    // Moving more than 60 px along either axis ends the pending long press. In
                    // drag state movement is not checked.
                    boolean canMove = dx > 60 || dy > 60;
                    if (canMove) {
                        Logger.debug("OverFlowIcon", "onTouchEvent: ACTION_MOVE...");
                        longPressHelper.cancelLongPress();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Logger.debug("OverFlowIcon", "onTouchEvent: ACTION_UP ACTION_CANCEL...");
                if (isValidTouch) {
                    // A tap counts only if the finger lifts within the long-press window minus 10
                    // ms. With a 500 ms system timeout outside drag state that is 490 ms. In drag
                    // state it is max(850, system timeout) - 10, e.g. 840 ms.
                    final int timeout = tipsInDragState ? 850 : 400;
                    final int longPressTimeout = Math.max(timeout, ViewConfiguration.getLongPressTimeout());
                    final long currentClickTime = System.currentTimeMillis();
                    final long delta = currentClickTime - lastClickTime;
                    if (lastClickTime != -1 && delta <= (longPressTimeout - 10)) {
                        boolean isInDragState = launcher != null && launcher.isInDragState();
                        boolean isOnMirafen = launcher != null && launcher.isWorkspaceTranslated();
                        boolean isMiraFenMoving = launcher != null
                                && launcher.getCustomLayoutContainer() != null
                                && launcher.getCustomLayoutContainer().isMoving();
                        Logger.debug("OverFlowIcon", "onTouchEvent isInDragState:" + isInDragState
                                + ",isOnMirafen:" + isOnMirafen
                                + ",isMiraFenMoving =" + isMiraFenMoving);
                        // Taps are ignored while dragging or while the Mirafen is showing or
                        // moving.
                        if (!isInDragState && !isOnMirafen && !isMiraFenMoving) {
                            handleItemClick();
                        }
                    } else {
                        Logger.debug("OverFlowIcon", "onTouchEvent click failed");
                    }
                    // The press time and both long-press triggers are cleared, so nothing from
                    // this gesture carries into the next one.
                    lastClickTime = -1;
                    longPressTimer.reset();
                    longPressHelper.cancelLongPress();
                }
                isValidTouch = false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Logger.error("OverFlowIcon", "onInterceptTouchEvent launcher is null, so return false");
            return false;
        }
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    public void dumpDebugState() {
    }

    @Override
    public void onActivityResumed() {
        presenter.onActivityResumed();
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
    public void onActivityPaused() {
        presenter.onActivityPaused();
    }

    @Override
    public void onActivityDestroy(){
        presenter.onActivityDestroy();
    }

    @Override
    public void onActivityStarted(){
        presenter.onActivityStarted();
    }

    @Override
    public void onActivityStopped(){
        presenter.onActivityStopped();
        if (Logger.isLoggable){
            dumpDebugState();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        content = (FrameLayout) findViewById(R.id.overflow_icon_content);
        dropTipLayout = (LinearLayout) findViewById(R.id.drop_tip);
        dropTipText = (TextView) findViewById(R.id.drop_tip_text);
        widgetPreviewLayout = (LinearLayout) findViewById(R.id.widget_preview_layout);
        widgetPreview = (ImageView) findViewById(R.id.widget_preview);
        titleView = (TextView) findViewById(R.id.title);
        widgetPreviewLayout.setVisibility(GONE);
        widgetPreview.setImageBitmap(null);
        titleView.setText("");

    }

    /**
     * Reads the refreshed overflow description and applies it. The holder gets its bottom and end
     * margins, content gets the size from the cell padding values, and the tip gets an end margin
     * of that width plus tipMargin, e.g. 120 + 16 = 136. All layout params involved must be
     * MarginLayoutParams.
     */
    public void adaptLayout() {
        ViewDescriptionManager manager = ViewDescriptionManager.getInstance();
        manager.refreshAll();
        OverflowViewDescription desc = manager.getOverflow();
        final int bottomMargin = desc.getBottomMargin();
        final int rightMargin = desc.getRightMargin();
        final int outCircleWidth = desc.getCellPaddingStart();
        final int outCircleHeight = desc.getCellPaddingEnd();
        Logger.debug("OverFlowIcon", "adaptLayout bottomMargin:" + bottomMargin +
                ",rightMargin:" + rightMargin +
                ",outCircleWidth:" + outCircleWidth +
                ",outCircleHeight:" + outCircleHeight);
        //调整图标位置
        MarginLayoutParams iconlayoutParams = (MarginLayoutParams) getLayoutParams();
        // Only differing margins are written, but setLayoutParams is still called, which asks for
        // a new layout.
        if (iconlayoutParams.bottomMargin != bottomMargin) {
            iconlayoutParams.bottomMargin = bottomMargin;
        }
        if (iconlayoutParams.getMarginEnd() != rightMargin) {
            iconlayoutParams.setMarginEnd(rightMargin);
        }
        setLayoutParams(iconlayoutParams);
        //调整图标size
        FrameLayout.LayoutParams contentlayoutParams = (LayoutParams) content.getLayoutParams();
        contentlayoutParams.width = outCircleWidth;
        contentlayoutParams.height = outCircleHeight;
        content.setLayoutParams(contentlayoutParams);
        //调整放入提示文字限宽
        int tipWidth = outCircleWidth + tipMargin;
        MarginLayoutParams tiplayoutParams = (MarginLayoutParams) dropTipLayout.getLayoutParams();
        if (tiplayoutParams.getMarginEnd() != tipWidth) {
            tiplayoutParams.setMarginEnd(tipWidth);
        }
        dropTipLayout.setLayoutParams(tiplayoutParams);
    }

    /**
     * Null view or info does nothing. Both branches detach the view from its old parent, clear
     * content, add the view centred at its wrap size and record it as the parked item. Afterwards
     * the title is announced, a hidden holder with an item is shown without the animate flag,
     * which picks the drop-in tip, and the drag-out tip is offered.
     */
    public final void addViewToOverFlow(View view, ItemInfo2 info, boolean shouldAnimate, boolean insertInFront) {
        if (view == null || info == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (view instanceof ItemIcon) {
            Logger.debug("OverFlowIcon", "addViewToOverFlow ItemIcon title:" + info.getTitle());
            if (content != null) {
                removeViewFromParent(view);
                updateLayout();
                content.addView(view, params);
                overFlowItemIcon = view;
            }


        } else {
            Logger.debug("OverFlowIcon", "addViewToOverFlow widget or launcherActivityView title:" + info.getTitle());
            if (content != null) {
                removeViewFromParent(view);
                updateLayout();
                content.addView(view, params);
                overFlowItemIcon = view;
                Logger.debug("OverFlowIcon", "addViewToOverFlow widget or launcherActivityView view.getMeasuredWidth():"
                        + view.getMeasuredWidth() + ",view.getMeasuredHeight():" + view.getMeasuredHeight());

            }

        }
        TalkBackManager.getInstance().sendAnnouncement(getResources().getString(2131887500) + info.getTitle());
        if (!isEmpty() && getVisibility() != View.VISIBLE) {
            // A folder added this way gets its preview only after the show animation ends. The
            // preview is built with isDrag false, so it is fresh and visible.
            if (!shouldAnimate && view instanceof OriginFolderIcon) {
                animateToShow(true, false, new Runnable() {
                    @Override
                    public void run() {
                        updateWidgetPreview(view, info, false);
                    }
                });
            } else {
                animateToShow(true, false, null);
            }
        }
        showTipDragOutAnimation();
    }

    /**
     * Chooses the bitmap: with isDrag, the one already in mWidgetPreviewBmp if any; otherwise a
     * fresh snapshot, which replaces the field. The scaled copy is displayed while the field keeps
     * the unscaled bitmap. The parked view is hidden so that the preview stands in for it,
     * including for accessibility.
     */
    public final void updateWidgetPreview(View hostView, ItemInfo2 itemInfo, boolean isDrag) {
        Logger.debug("OverFlowIcon", "updateWidgetPreview hostView isDrag:" + isDrag + ",info:" + itemInfo);
        Bitmap finalBitmap = null;
        if (isDrag) {
            finalBitmap = mWidgetPreviewBmp;
            if (finalBitmap == null) {
                Logger.debug("OverFlowIcon", "updateWidgetPreview widgetPreviewBmp is null");
                finalBitmap = getPreviewBitmap(hostView, itemInfo, ThemeUtils.getIconRadiusSetting());
                mWidgetPreviewBmp = finalBitmap;
            }
        } else {
            finalBitmap = getPreviewBitmap(hostView, itemInfo, ThemeUtils.getIconRadiusSetting());
            mWidgetPreviewBmp = finalBitmap;
        }
        // Scaling also records the icon scale that animateViewIntoPosition later uses for the
        // flying copy.
        finalBitmap = scaleBitmapToFit(finalBitmap);
        if (isDrag) {
            widgetPreviewLayout.setVisibility(GONE);
        } else {
            widgetPreviewLayout.setVisibility(VISIBLE);
        }
        widgetPreview.setImageBitmap(finalBitmap);
        titleView.setText(itemInfo.getTitle());
        overFlowItemIcon.setVisibility(GONE);
        widgetPreview.setFocusable(true);
        widgetPreview.setFocusableInTouchMode(true);
        String contenDescription = TextUtils.isEmpty(overFlowItemIcon.getContentDescription()) ? "" : overFlowItemIcon.getContentDescription().toString();
        String folderLabel = getResources().getString(2131887366);
        // The prefix is added only once, so repeated calls do not stack it.
        if (!contenDescription.startsWith(folderLabel)) {
            widgetPreview.setContentDescription(folderLabel + contenDescription);
        }
        // The preview gets two labelled accessibility actions, the second carrying the current
        // title, and reports the title view's class name.
        ViewCompat.setAccessibilityDelegate(widgetPreview, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat remove = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, getResources().getString(2131887363));
                AccessibilityNodeInfoCompat.AccessibilityActionCompat rename = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(32, getResources().getString(2131887365) + titleView.getText());
                info.addAction(remove);
                info.addAction(rename);
                info.setClassName(titleView.getAccessibilityClassName());
            }
        });
    }

    /**
     * Set-up once the presenter is attached: the container takes its place on the screen.
     */
    public void init() {
        adaptLayout();
    }

    /**
     * Empties the container; the items stay in the model.
     */
    public void clearIcons() {
        if (content != null) {
            content.removeAllViews();
        }
        overFlowItemIcon = null;
        clearPreviewViews();
    }

    /**
     * Drops what a pending press or tip left running.
     */
    public void release() {
        longPressHelper.cancelLongPress();
        longPressTimer.reset();
        hideDragOutTip();
    }

    /**
     * Clears only the image and the title. The layout's visibility and mWidgetPreviewBmp are left
     * as they are.
     */
    public final void clearPreviewViews() {
        widgetPreview.setImageBitmap(null);
        titleView.setText("");
    }

    /**
     * Must run while overFlowItemIcon still names the departing view, since the branch depends on
     * its type. An ItemIcon leaves the preview layout untouched, but the stored bitmap is recycled
     * whatever the type.
     */
    public final void updateWidgetPreviewOnRemoved() {
        if (overFlowItemIcon instanceof LauncherAppWidgetHostView) {
            widgetPreviewLayout.setVisibility(GONE);
            widgetPreview.setImageBitmap(null);
            titleView.setText("");
        } else if (overFlowItemIcon instanceof LauncherActivityViewContainer) {
            widgetPreviewLayout.setVisibility(GONE);
            widgetPreview.setImageBitmap(null);
            titleView.setText("");
        } else if (overFlowItemIcon instanceof OriginFolderIcon) {
            widgetPreviewLayout.setVisibility(GONE);
            widgetPreview.setImageBitmap(null);
            titleView.setText("");
        }
        if (mWidgetPreviewBmp != null) {
            mWidgetPreviewBmp.recycle();
            mWidgetPreviewBmp = null;
            Logger.debug("OverFlowIcon","updateWidgetPreviewOnRemoved -> mWidgetPreviewBmp recycled add set null");
        }
    }

    /**
     * content's hit rect is in this view's coordinates, the same space as the event's getX and
     * getY, so a direct contains() test decides whether the touch is valid.
     */
    public final void recordTouchDown(MotionEvent e) {
        lastMotionX = e.getX();
        lastMotionY = e.getY();
        Rect contentRect = new Rect();
        content.getHitRect(contentRect);
        isValidTouch = contentRect.contains((int) lastMotionX, (int) lastMotionY);
        Logger.debug("OverFlowIcon","isTouchInContent mLastMotionX:" + lastMotionX +
                ",mLastMotionY:" + lastMotionY +
                ",contentRect:" + contentRect +
                ",mIsValidTouch:" + isValidTouch);
    }

    /**
     * Turns the drag-out tip off for good by persisting false. Every removal of an item calls
     * this.
     */
    public final void hideDragOutTip() {
        shouldShowDragOut = false;
        SpProxy.setOverflowTip2Show(shouldShowDragOut);
        setTipContentBackground(false);
        dropTipLayout.setVisibility(GONE);
    }

    /**
     * Detaches child from where it sits. When its grandparent is a CellLayout, it is removed
     * through that CellLayout instead of its direct parent. The view is left in place when the
     * ancestor five levels up is an AllWidgetContainerView.
     */
    public final void removeViewFromParent(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();
        ViewParent viewParent = null;
        if (parent != null) {
            viewParent =  parent.getParent();
            if (viewParent instanceof CellLayout){
                parent = (ViewGroup) viewParent;
            }
        }

        if (viewParent != null) {
            viewParent = viewParent.getParent();
        }

        if (viewParent != null) {
            viewParent = viewParent.getParent();
        }

        if (viewParent != null) {
            viewParent = viewParent.getParent();
        }
        Logger.debug("OverFlowIcon", "removeViewFromParent parent:" + parent +",viewParent:" + viewParent);
        if (!(viewParent instanceof AllWidgetContainerView)) {
            if (parent != null) {
                parent.removeView(child);
                Logger.debug("OverFlowIcon", "removeViewFromParent child :" + child);
            } else {
                Logger.debug("OverFlowIcon", "removeViewFromParent child : parent is null");
            }
        }
    }
    /**
     * Appears only when an item is parked and the drag-out tip is still allowed. A hidden tip
     * fades in; one already on screen just gets its text and stays visible.
     */
    public void showTipDragOutAnimation() {
        boolean firstAdded = dropTipLayout.getVisibility() != VISIBLE;
        Logger.debug("OverFlowIcon",
                "showTipDragOutAnimation anim :" + firstAdded + ",isEmpty():" + isEmpty() +
                        ",mShouldShowDragOut:" + shouldShowDragOut);
        if (!isEmpty() && shouldShowDragOut) {
            if (firstAdded) {
                doTipDragOutAnimation();
            } else {
                dropTipText.setText(2131887108);
                dropTipLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The background is set to auto-mirror so that it flips in right-to-left layouts. Hiding
     * removes the background.
     */
    private void setTipContentBackground(boolean visible) {
        if (visible) {
            dropTipLayout.setBackground(getResources().getDrawable(2131232482, null));
            Drawable dropInTipBackground = dropTipLayout.getBackground();
            if (dropInTipBackground != null) {
                dropInTipBackground.setAutoMirrored(true);
            }
        } else {
            dropTipLayout.setBackground(null);
        }
    }

    /**
     * Sets the background at once but the text only when the animator starts, after the 250 ms
     * delay. Alpha then goes linearly in the animator's fraction from 0 to 1. The animator is
     * local, so nothing else can cancel it.
     */
    public void doTipDragOutAnimation() {
        setTipContentBackground(true);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        final float initialAlpha = 0f;
        final float finalAlpha = 1f;
        final float deltaAlpha = finalAlpha - initialAlpha;
        AnimatorCallbackAdapter scaleListener = new AnimatorCallbackAdapter("overflow-tip-show") {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                Logger.debug("OverFlowIcon", "doTipDragOutAnimation onLauncherAnimationStart start show tip");
                dropTipText.setText(2131887108);
                dropTipLayout.setVisibility(VISIBLE);
                dropTipLayout.setAlpha(initialAlpha);

            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                dropTipLayout.setAlpha(initialAlpha + deltaAlpha * t);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                dropTipLayout.setAlpha(finalAlpha);
            }

        };
        scaleAnimator.addUpdateListener(scaleListener);
        scaleAnimator.addListener(scaleListener);
        scaleAnimator.setInterpolator(DROP_TIP_SHOW_INTERPOLATOR);
        scaleAnimator.setDuration(DROP_TIP_SHOW_TIME_DURATION);
        scaleAnimator.setStartDelay(DROP_TIP_SHOW_DELAY_TIME);
        scaleAnimator.start();
    }

    /**
     * showing is written first, so a repeat request during a running animation returns at the top.
     * Cancelling a running animator also triggers its end callback. For example, a hide cut short
     * by a show first goes GONE and then passes the visibility check below. A holder already in
     * the target visibility only gets its showing flag updated.
     */
    public final void animateToShow(final boolean toShow, final boolean animate, final Runnable onCompleteRunnable) {
        if (showing == toShow) {
            return;
        }
        showing = toShow;
        if (showAnimator != null && showAnimator.isRunning()) {
            Logger.debug("OverFlowIcon", "animateToShow cancel last running animation");
            showAnimator.cancel();
        }
        int visibility = getVisibility();
        Logger.debug("OverFlowIcon", "animateToShow visibility:" + visibility + ",show:" + toShow);
        if (toShow && visibility == View.VISIBLE) {
            return;
        }
        if (!toShow && visibility != View.VISIBLE) {
            return;
        }

        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                float interpolatedFraction = OverflowViewDescription.EASE_IN_OUT_INTERPOLATOR.getInterpolation(fraction);
                final float initAlpha = toShow ? 0f : 1f;
                // Alpha eases through EASE_IN_OUT: 0 to 1 when showing, 1 to 0 when hiding.
                float alpha = toShow ? initAlpha + 1f * interpolatedFraction : 1f - 1f * interpolatedFraction;
                setAlpha(alpha);

                final float initScale = toShow ? 0.6f : 1f;
                float t = OverflowViewDescription.STANDARD_EASE_INTERPOLATOR
                        .getInterpolation(fraction);
                // Scale eases between 0.6 and 1 through STANDARD_EASE. At t = 0.5 it is 0.8 in
                // either direction; the end callback snaps it to exactly 1.
                float scale = toShow ? initScale + 0.39999998f * t : initScale - 0.39999998f * t;
                setScaleX(scale);
                setScaleY(scale);

            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug("OverFlowIcon", "animateToShow onAnimationStart show:" + toShow);
                if (toShow) {
                    setVisibility(View.VISIBLE);
                    final float initAlpha = 0f;
                    setAlpha(initAlpha);
                    final float initScale = 0.6f;
                    setScaleX(initScale);
                    setScaleY(initScale);
                    refreshTipViewVisibility(true, animate);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("OverFlowIcon", "animateToShow onAnimationEnd show:" + toShow);
                if (toShow) {
                    setAlpha(1);
                    setScaleX(1);
                    setScaleY(1);
                } else {
                    // After a hide the holder is parked at alpha 0 and scale 0.6, the same values
                    // a show starts from.
                    setVisibility(View.GONE);
                    final float initAlpha = 0f;
                    setAlpha(initAlpha);
                    final float initScale = 0.6f;
                    setScaleX(initScale);
                    setScaleY(initScale);
                    refreshTipViewVisibility(false, animate);
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.setDuration(250L);
        showAnimator.start();
    }

    @Override
    public View getOverFlowItemIcon() {
        return overFlowItemIcon;
    }

    /**
     * Bounds in the parent's coordinates, computed afresh on each call.
     */
    public Rect getOverFlowRect() {
        Rect rect = new Rect();
        getHitRect(rect);
        return rect;
    }

    /** The holder keeps its single parked item as it is when the list of items changes. */
    public void bindItems(ArrayList<ItemInfo2> list) {
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        bindItems(items);
    }

    @Override
    public void getLocationInParent(ViewParent newParent, int[] locInParent) {
        presenter.getLocationInParent(newParent, locInParent);
    }

    @Override
    public void getHitRect2(Rect rect) {
        presenter.getHitRect2(rect);
    }

    /**
     * Returns the live map. Entries put here are toasted and removed on the next
     * showWidgetRemoveToast.
     */
    public Map<String, ItemInfo2> getRemoveWidgetInfos() {
        return mRemoveWidgetInfos;
    }

    @Override
    public void setWidgetPreviewBmp(Bitmap widgetPreviewBmp) {
        mWidgetPreviewBmp = widgetPreviewBmp;
    }

    @Override
    public View getWidgetPreviewLayout() {
        return widgetPreviewLayout;
    }

    public Bitmap getWidgetPreviewBmp(){
        return mWidgetPreviewBmp;
    }

    /**
     * Shows one short toast per removed widget and removes each title from the stored list under
     * the current preference key. The list is then saved. Example: stored [A, B] with A removed
     * saves [B]. The map is cleared on every path, including the early returns.
     */
    public void showWidgetRemoveToast() {
        if (mRemoveWidgetInfos.size() > 0) {
            Context context = LauncherApplication.getInstance();
            if (context == null) {
                mRemoveWidgetInfos.clear();
                return;
            }
            List<String> titleString = SpProxy.getRemoveWidgetToast(LauncherEnvironmentManager.getInstance().getPreferenceKey());
            Logger.debug("OverFlowIcon", "showWidgetRemoveToast: titleString size = " + titleString.size()
                    + "mRemoveWidgetInfos size:" + mRemoveWidgetInfos.size());
            Resources resource = context.getResources();
            if (resource == null) {
                mRemoveWidgetInfos.clear();
                return;
            }
            Toast removeToast = null;
            for (ItemInfo2 itemInfo : mRemoveWidgetInfos.values()) {
                if (itemInfo != null) {
                    String title = itemInfo.getTitle().toString();
                    titleString.remove(title);
                    removeToast = Toast.makeText(context,
                            resource.getString(2131887180, itemInfo.getTitle()), Toast.LENGTH_SHORT);
                    removeToast.show();

                }
            }
            SpProxy.setRemoveWidgetToast(LauncherEnvironmentManager.getInstance().getPreferenceKey(),titleString);
        }
        mRemoveWidgetInfos.clear();
    }

    /**
     * Only a parked ItemIcon is rebound with its info, so that it picks up the new layout. Other
     * types are left unchanged.
     */
    public void updateItemIconOnLayoutSwitched() {
        if (overFlowItemIcon instanceof ItemIcon) {
            ItemIcon itemIcon = (ItemIcon) overFlowItemIcon;
            final ItemInfo2 itemInfo = itemIcon.getInfo();
            Logger.debug("OverFlowIcon","updateItemIconOnLayoutSwitched itemInfo title:" + itemInfo.getTitle() +
                    ",layoutType:" + LayoutMetrics.currentLayoutType());
            itemIcon.bindInfo(itemInfo);
        }
    }

    /**
     * On show, the drop-in tip appears when still allowed and the show was not animated. The
     * drag-out tip appears when animated, but only with an item parked. Focus and an announcement
     * follow either way. On hide, only a still-allowed drop-in tip is dismissed, and its flag is
     * persisted as false so that it never comes back.
     */
    public final void refreshTipViewVisibility(boolean visible,boolean animation) {
        Logger.debug("OverFlowIcon",
                "updateTipViewVisibility showOverFlow:" + visible +
                        ",stateChanged:" + animation +
                        ",mShouldShowDropIn:" + shouldShowDropIn +
                        ",mShouldShowDragOut:" + shouldShowDragOut);
        if (visible) {
            if (shouldShowDropIn && !animation) {
                setTipContentBackground(true);
                dropTipLayout.setVisibility(VISIBLE);
            } else if (shouldShowDragOut && animation){
                setTipContentBackground(!isEmpty());
                dropTipLayout.setVisibility(isEmpty() ? GONE : VISIBLE);
            }
            dropTipLayout.setFocusable(true);
            dropTipLayout.setFocusableInTouchMode(true);
            TalkBackManager.getInstance().sendAnnouncement(getResources().getString(2131887503));
        } else if (shouldShowDropIn){
            shouldShowDropIn = false;
            SpProxy.setOverflowTip1Show(shouldShowDropIn);
            setTipContentBackground(false);
            dropTipLayout.setVisibility(GONE);
        }
    }

    public int getItemWidth() {
        return LauncherEnvironmentManager.getInstance().getCellWidth();
    }

    public int getItemHeight() {
        return LauncherEnvironmentManager.getInstance().getCellHeight();
    }

    @Override
    public FrameLayout getContent() {
        return content;
    }

    @Override
    public WorkspacePresenter.WorkspaceState getWorkspaceState() {
        WorkspacePresenter.WorkspaceState state = WorkspacePresenter.WorkspaceState.NORMAL;
        if (mWorkspace != null){
            state = mWorkspace.getState();
        }
        return state;
    }

    @Override
    public void reset() {
        OverflowViewDescription desc = ViewDescriptionManager.getInstance().getOverflow();
        AnimatorSet animators = shakeAnimators = new AnimatorSet();
        ObjectAnimator drag1 = ObjectAnimator.ofFloat(this, "translationX", desc.getOverflowInset());
        drag1.setDuration(115);
        drag1.setInterpolator(OverflowViewDescription.OVERSHOOT_SOFT_INTERPOLATOR);
        ObjectAnimator drag2 = ObjectAnimator.ofFloat(this, "translationX", desc.getOverflowInsetTop());
        drag2.setDuration(106);
        drag2.setInterpolator(OverflowViewDescription.OVERSHOOT_MEDIUM_INTERPOLATOR);
        ObjectAnimator drag3 = ObjectAnimator.ofFloat(this, "translationX", desc.getOverflowInsetBottom());
        drag3.setDuration(115);
        drag3.setInterpolator(OverflowViewDescription.OVERSHOOT_STRONG_INTERPOLATOR);
        ObjectAnimator drag4 = ObjectAnimator.ofFloat(this, "translationX", desc.getOverflowHeight());
        drag4.setDuration(106);
        drag4.setInterpolator(OverflowViewDescription.OVERSHOOT_STRONGER_INTERPOLATOR);
        ObjectAnimator drag5 = ObjectAnimator.ofFloat(this, "translationX", desc.getOverflowWidth());
        drag5.setDuration(148);
        drag5.setInterpolator(OverflowViewDescription.EASE_OUT_QUICK_INTERPOLATOR);
        animators.play(drag2).after(drag1);
        animators.play(drag3).after(drag2);
        animators.play(drag4).after(drag3);
        animators.play(drag5).after(drag4);
        animators.start();
        Logger.debug("OverFlowIcon", "doShakeHeadAnimation start");
    }

    //长按监听
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Logger.info("OverFlowIcon", "onLongClick...");
            if (LauncherApplication.isQuadeTixProcess()) {
                handleItemLongClick();
                return true;
            }
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                if (!launcher.isLayoutSwitching() && !launcher.isInDragState() && !launcher.isInteractionLocked()) {
                    Logger.debug("OverFlowIcon",
                            "Icon long click event (onLongClick)");
                    if (!Launcher.getInstance().isWorkspaceBusy()) {
                        handleItemLongClick();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Each item type has its own long-press action; nothing happens when the holder is empty.
     */
    public final void handleItemLongClick() {
        Logger.debug("OverFlowIcon", "handleItemLongClick mOverFlowItemIcon:" + overFlowItemIcon);
        if (overFlowItemIcon instanceof ItemIcon) {
            ((ItemIcon) overFlowItemIcon).getPresenter().dismiss();
        }else if (overFlowItemIcon instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) overFlowItemIcon).getPresenter().onAttach();
        }else if (overFlowItemIcon instanceof LauncherActivityViewContainer) {
            ((LauncherActivityViewContainer) overFlowItemIcon).longClickListener.onLongClick(overFlowItemIcon);
        }else if (overFlowItemIcon instanceof OriginFolderIcon){
            ((OriginFolderIcon) overFlowItemIcon).getPresenter().dismiss();
        }
    }

    /**
     * Fires 400 ms after a down made in drag state. It checks layout switching, locking and
     * busyness but not drag state, and reads Launcher.getInstance() without a null check.
     */
    public DelayedTask.TimeoutListener alarmListener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask task) {
            if (LauncherApplication.isQuadeTixProcess()) {
                handleItemLongClick();
                return;
            }
            if (!Launcher.getInstance().isLayoutSwitching() && !Launcher.getInstance().isInteractionLocked()) {
                Logger.debug("OverFlowIcon",
                        "Icon long click event (onAlarm)");
                if (!Launcher.getInstance().isWorkspaceBusy()) {
                    handleItemLongClick();
                }
            }
        }
    };

    /**
     * Scales the bitmap so that its longer side equals the overflow internal icon size, and stores
     * that scale. Example: a 400x200 bitmap with an internal size of 100 gives a scale of 0.25 and
     * a 100x50 result. A null bitmap is returned as it is.
     */
    public final Bitmap scaleBitmapToFit(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() >= 0 && bitmap.getHeight() >= 0) {
            ViewDescriptionManager desc = ViewDescriptionManager.getInstance();
            OverflowViewDescription overflowViewDescription = desc.getOverflow();
            float originalSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int targetSize = overflowViewDescription.getInternalIconSize();
            float scale = targetSize / originalSize;
            overflowViewDescription.setIconScale(scale);
            Bitmap scaleBitmap = BitmapUtils.scaleBitmap(bitmap, scale);
            return scaleBitmap;

        }
        return bitmap;
    }

    /**
     * Builds a preview bitmap by type. Widget and activity snapshots are centred on a canvas of
     * cell size times span; a 200x240 cell with span 2x1 gives 400x240. A folder is measured
     * unconstrained, laid out at the origin and drawn with its title hidden. Any other view gives
     * null.
     */
    public static Bitmap getPreviewBitmap(View view, ItemInfo2 itemInfo, int radius) {
        Bitmap previewBitmap = null;
        boolean isAnimationDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        if (view instanceof LauncherAppWidgetHostView) {
            Bitmap widgetBitmap = ((LauncherAppWidgetHostView) view).createPreviewBitmap(
                    false,
                    radius,
                    LayoutMetrics.currentLayoutType(),
                    isAnimationDisabled);
            if (widgetBitmap != null) {
                Logger.debug("OverFlowIcon", "getWidgetPreviewByItemInfo origin widget icon size:" + widgetBitmap.getWidth() + "," + widgetBitmap.getHeight());
            }
            int finalWidth = LauncherEnvironmentManager.getInstance().getCellWidth() * itemInfo.getSpanX();
            int finalHeight = LauncherEnvironmentManager.getInstance().getCellHeight() * itemInfo.getSpanY();
            previewBitmap = FolderIconUtilities.createBitmapCentered(finalWidth, finalHeight, widgetBitmap);
            if (previewBitmap != null) {
                Logger.debug("OverFlowIcon", "getWidgetPreviewByItemInfo scaled widget icon size:" + previewBitmap.getWidth() + "," + previewBitmap.getHeight());
            }
        } else if (view instanceof LauncherActivityViewContainer) {
            Bitmap widgetBitmap = ((LauncherActivityViewContainer) view).getBitmap();
            if (widgetBitmap != null) {
                Logger.debug("OverFlowIcon", "getWidgetPreviewByItemInfo origin activityView icon size:" + widgetBitmap.getWidth() + "," + widgetBitmap.getHeight());
            }
            int finalWidth = LauncherEnvironmentManager.getInstance().getCellWidth() * itemInfo.getSpanX();
            int finalHeight = LauncherEnvironmentManager.getInstance().getCellHeight() * itemInfo.getSpanY();
            previewBitmap = FolderIconUtilities.createBitmapCentered(finalWidth, finalHeight, widgetBitmap);
            if (previewBitmap != null) {
                Logger.debug("OverFlowIcon", "getWidgetPreviewByItemInfo scaled activityView icon size:" + previewBitmap.getWidth() + "," + previewBitmap.getHeight());
            }
        }else if (view instanceof OriginFolderIcon){
            OriginFolderIcon folderIcon = (OriginFolderIcon) view;
            folderIcon.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            folderIcon.layout(0,0,folderIcon.getMeasuredWidth(),folderIcon.getMeasuredHeight());
            // The title stays GONE on the folder view after the snapshot; nothing here restores
            // it.
            folderIcon.getTitleView().setVisibility(GONE);
            previewBitmap = LauncherUtilities.getViewBitmap(folderIcon,folderIcon.getMeasuredWidth(),folderIcon.getMeasuredHeight());
            if (previewBitmap != null) {
                Logger.debug("OverFlowIcon", "getOriginFolderIconPreviewByItemInfo scaled originFolder icon size:" + previewBitmap.getWidth() + "," + previewBitmap.getHeight());
            }
        }
        return previewBitmap;
    }

    /**
     * Stores a bitmap made from the whole given bitmap for the next fly-in. A null argument leaves
     * the field unchanged.
     */
    public void setItemIconPreviewBmp(Bitmap bitmap){
        if (bitmap != null) {
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Logger.info("OverFlowIcon", "setItemIconPreviewBmp done widgetPreview size:" + tempBitmap.getWidth() + "," + tempBitmap.getHeight());
            mWidgetPreviewBmp = tempBitmap;
        }
    }
}
