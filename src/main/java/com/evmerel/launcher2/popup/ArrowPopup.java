/*
 * Positions and animates a floating popup anchored to an icon. reorderAndShow attaches the view to
 * the container from getPopupContainer and waits for a pre-draw pass, when the view's size is
 * known. It then runs updatePosition, which reads the icon bounds from the subclass's
 * fillIconBounds, chooses left or right alignment and above or below placement, clamps to the edge
 * margins and sets layout params. animateShow then scales and fades the popup in. The alignment
 * flags stored by updatePosition drive updatePivot, so scaling grows from the icon side; closing
 * runs through handleClose to animateClose or finishClose, and opening and closing switch
 * accessibility importance of the launcher surface behind the popup.
 */
package com.evmerel.launcher2.popup;

import app.launcher.contract.LauncherPanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Launcher.LauncherState;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;

import app.suggest.SuggestAnimManager;
import app.suggest.widget.SugWidgetRefreshControl;
import app.quadetix.QuadeTixManager;
import app.util3.LauncherUtilities;
import app.util3.LauncherConfig;

import com.android.launcher3.LauncherAnimUtils;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

public abstract class ArrowPopup extends AbstractFloatingView {
    public final Context context;
    /**
     * Set from the RTL check; in updatePosition it both prefers right alignment and makes the
     * final x go through setTranslationX instead of setX.
     */
    public final boolean useTranslationX;
    /**
     * Popup height plus the vertical padding dimension, stored by each updatePosition run.
     */
    public int arrowPopupHeight;

    /**
     * The running show or close set; cleared when either finishes, and checked so animateShow does
     * not restart a running animation.
     */
    public Animator openCloseAnimator;
    public final LayoutInflater inflater;

    public final float cornerRadius;

    /**
     * Spring back size of the popup.
     */
    public int springBackSize = 9;

    /**
     * Container coordinates computed by updatePosition; popupY ends as the top edge used for the
     * layout margins.
     */
    public int popupX;
    public int popupY;

    /**
     * When true, a finished close animation only makes the view invisible and keeps it attached;
     * finishClose resets it to false.
     */
    public boolean shouldHideOnClose;
    /**
     * Written by updatePosition and computeAdapterLongBubbleY, read by updatePivot and the layout
     * gravity choice.
     */
    public boolean isAboveIcon;
    public boolean isLeftAligned;

    /**
     * Horizontal offset from the icon edge, used for alignment and as pivot.
     */
    public int iconCenterOffset;

    /**
     * Minimum horizontal distance between the popup and the container edges.
     */
    public int edgeMargin;

    /**
     * Reset to 0 by each updatePosition; onLayout may add CENTER_HORIZONTAL, which then recenters
     * the popup on every layout until the next reset.
     */
    public int gravity;

    /**
     * Cubic Bézier easing for the fade-in and the first scale phase of the show.
     */
    public final PathInterpolator openInterpolator = new PathInterpolator(0.3f, 0.1f, 0.3f, 1f);
    /**
     * Used for the settle phase of the show (1.02 back to 1); the close animation builds its own
     * interpolator.
     */
    public final PathInterpolator closeInterpolator = new PathInterpolator(0.3f, 0.0f, 0.3f, 1f);

    public ArrowPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /***
     * construction
     *
     * @param context   context
     * @param attrs     attrs
     * @param defStyle  defStyle
     */
    public ArrowPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        cornerRadius = getResources().getDimension(R.dimen.bg_round_rect_radius);
        this.context = context;
        // Read once here, so a direction change after construction is not picked up by this view.
        useTranslationX = LauncherUtilities.isRtl();

        Resources res = getResources();
        // The offset dimension depends on the environment style; the same offset sets both the
        // horizontal shift in updatePosition and the pivot in updatePivot.
        if (LauncherEnvironmentManager.getInstance().isCommonFunctionStyle()) {
            iconCenterOffset = res.getDimensionPixelSize(R.dimen.deep_shortcut_icon_x_offset_cn);
        } else {
            iconCenterOffset = res.getDimensionPixelSize(R.dimen.deep_shortcut_icon_x_offset_os);
        }

        edgeMargin = res.getDimensionPixelOffset(R.dimen.deep_shortcuts_fixing_margin);
    }

    /**
     * Wall-clock millis stamped on each pre-draw handled by reorderAndShow's listener.
     */
    public long lastPreDrawTime;

    /**
     * show arrow popup
     */
    public void reorderAndShow(final int beginDelay) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "arrowPopup_ReorderAndShow");
        // Hidden until the show animation sets it visible, so the unpositioned first frame is not
        // seen.
        setVisibility(INVISIBLE);
        mIsOpen = true;
        ViewParent parent = this.getParent();
        // Removing and re-adding makes the popup the container's last child, drawn above its
        // siblings.
        if (parent instanceof DragLayer) {
            DragLayer dragLayer = (DragLayer) parent;
            dragLayer.removeView(this);
        }
        getPopupContainer().addView(this);
        final ViewTreeObserver vto = getViewTreeObserver();
        // The width and height that updatePosition needs are only valid after layout, which is why
        // positioning waits for a pre-draw pass.
        class Reorder implements ViewTreeObserver.OnPreDrawListener {

            @Override
            public boolean onPreDraw() {
                updatePosition();
                lastPreDrawTime = System.currentTimeMillis();
                onPreShow(false);

                final ViewTreeObserver.OnPreDrawListener listener = this;
                // The listener stays registered until this posted runnable runs, so further
                // pre-draws can reposition again; the extra animateShow posts return early while
                // the show set is running.
                post(new Runnable() {

                    @Override
                    public void run() {
                        animateShow();
                        vto.removeOnPreDrawListener(listener);
                    }
                });
                return true;
            }
        }
        vto.addOnPreDrawListener(new Reorder());
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * update popup position
     */
    public void updatePosition() {
        Resources res = getResources();

        int arrowVerticalOffset = res.getDimensionPixelSize(R.dimen.popup_vertical_padding);
        int width = getWidth();
        // The arrow padding is counted in the height, so an above-icon popup leaves that gap
        // between itself and the icon.
        int height = getHeight() + arrowVerticalOffset;
        if (Launcher.getInstance() != null) {
            Logger.d("ArrowPopup", "state: " + Launcher.getInstance().getState() + ", width :"
                    + width + ", height:" + height + ":" + this);
        }
        arrowPopupHeight = height;
        int shortcutIconSize = res.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size);
        fillIconBounds(tempRect);
        ViewGroup viewGroup = getPopupContainer();
        // This rect is never filled, so every insets term below adds zero.
        Rect insets = new Rect();
        int x1 = tempRect.left;
        int x2 = tempRect.right - width;
        popupX = x1;

        Logger.d("ArrowPopup", "x1 = " + popupX);

        int iconWidth = tempRect.width();
        Logger.d("ArrowPopup", "iconWidth = " + iconWidth);
        // Shift that moves the popup so the point iconCenterOffset in from its edge sits at the
        // icon centre; e.g. icon width 120 and offset 30 give xOffset 30.
        int xOffset = iconWidth / 2 - iconCenterOffset;
        Logger.d("ArrowPopup", "xOffset = " + xOffset);

        int dragLayerRight = viewGroup.getRight();
        int dragLayerLeft = viewGroup.getLeft();
        Logger.d("ArrowPopup", "dragLayer left: " + dragLayerLeft
                + ", right: " + dragLayerRight);
        int leftBorder = dragLayerLeft + insets.left + edgeMargin;
        int rightBorder = dragLayerRight - insets.right - edgeMargin;

        // Left alignment fits if the popup's right edge stays inside rightBorder. Example: icon
        // 100..220, width 400, xOffset 30, container 0..1080, margin 24 give 530 < 1056, so true;
        // right alignment gives -180 - 30 = -210, not > 24, so false.
        boolean canBeLeftAligned = x1 + width + insets.left + xOffset < rightBorder;
        boolean canBeRightAligned = x2 - xOffset > leftBorder;

        Logger.d("ArrowPopup", "horizontal align info: leftBarrier = " + leftBorder
                + "," + "rightBarrier = " + rightBorder + "," + "rightEdgeIfLeftAligned = "
                + (x1 + width + insets.left + xOffset) + "," + "leftEdgeIfRightAligned = "
                + (x2 - xOffset) + "," + "canBeLeftAligned = " + canBeLeftAligned + ","
                + "canBeRightAligned = " + canBeRightAligned);

        // align icon lef or right side.
        if (!canBeLeftAligned || (useTranslationX && canBeRightAligned)) {
            popupX = x2;
        }

        // Align the bubble horizontally with the icon.
        isLeftAligned = popupX == x1;
        popupX += isLeftAligned ? xOffset : -xOffset;

        Logger.d("ArrowPopup", "x2 = " + popupX);

        // Visually line up the popup with the icon
        popupY = tempRect.top - height;
        int iconHeight = tempRect.height();
        // Adjust if the item went off the top of the screen.
        final boolean isOutsideDragLayerTop = popupY <= viewGroup.getTop() + insets.top + shortcutIconSize;
        isAboveIcon = !isOutsideDragLayerTop;

        // Not enough room above the icon: place the popup below it.
        if (!isAboveIcon) {
            int gapToshortcutHeight = getResources()
                    .getDimensionPixelSize(R.dimen.gap_to_shortcuthost);

            // Below placement: icon bottom plus arrow padding plus the host gap.
            popupY = tempRect.top + iconHeight + arrowVerticalOffset + gapToshortcutHeight;
        }

        popupX -= insets.left;
        popupY -= insets.top;

        // Adjust the vertical gap of the popup by the margin offsets.
        if (LauncherEnvironmentManager.getInstance().isCommonFunctionStyle()) {
            if (isAboveIcon) {
                popupY = popupY + LauncherConfig.getInstance().getTopMarginOffset()
                        - getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding_more);
            } else {
                popupY = popupY - LauncherConfig.getInstance().getBottomMarginOffset()
                        + getResources().getDimensionPixelSize(R.dimen.popup_vertical_padding_more);
            }
        }
        gravity = 0;
        // Neither above nor below fits inside the container bottom, so the fixed top position is
        // used and the popup is treated as above.
        if (popupY + height > viewGroup.getBottom() - insets.bottom) {
            Logger.d("ArrowPopup", "can't place on icon above or below,adapter...");
            popupY = computeAdapterLongBubbleY(viewGroup, insets, shortcutIconSize, height);
        }

        // Keep the popup inside the horizontal margins.
        if (popupX < edgeMargin) {
            popupX = edgeMargin;
        } else if (dragLayerRight - dragLayerLeft - popupX - width < edgeMargin) {
            popupX = dragLayerRight - dragLayerLeft - edgeMargin - width;
        }

        // setX writes translationX as x minus the layout left, so the RTL branch gives the same
        // position only while the layout left is zero.
        if (useTranslationX) {
            setTranslationX(popupX);
        } else {
            setX(popupX);
        }
        if (Gravity.isVertical(gravity)) {
            return;
        }
        // Vertical position comes from gravity and margins rather than setY.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (isAboveIcon) {
            lp.gravity = Gravity.BOTTOM;
            // With bottom gravity this margin puts the popup's bottom at popupY plus its height.
            // Example: container height 2000, popupY 800, height 300 give a margin of 900, so the
            // popup spans 800 to 1100.
            lp.bottomMargin = getPopupContainer().getHeight() - popupY
                    - getMeasuredHeight() - insets.top;
        } else {
            lp.gravity = Gravity.TOP;
            lp.topMargin = popupY + insets.top;
        }
        setLayoutParams(lp);
        Logger.d("ArrowPopup", "x3 = " + popupX + ":" + "y:" + popupY + ":" + "lp "
                + "gravity:" + lp.gravity + ":" + "lp bottomMargin:" + lp.bottomMargin + ":" + "mIsAboveIcon:"
                + isAboveIcon + ":" + "mTempRect:" + tempRect);
        // Runs on every reposition, reinstalling the background, outline and elevation.
        setupBackground();
    }

    /**
     * Reused icon bounds buffer filled by fillIconBounds on each updatePosition, so no Rect is
     * allocated per pass.
     */
    public final Rect tempRect = new Rect();
    public final Rect cachedRect = new Rect();
    public final Rect cachedRect2 = new Rect();

    /**
     * Places the popup above the icon at a fixed offset from the top of the container.
     */
    public final int computeAdapterLongBubbleY(ViewGroup viewGroup, Rect insets, int shortcutIconSize, int popupHeight) {
        // Forces above-icon handling, so the layout uses bottom gravity and the pivot sits at the
        // popup's bottom; popupHeight does not change the result.
        isAboveIcon = true;
        int popupY = viewGroup.getTop() + insets.top + shortcutIconSize;
        Logger.d("ArrowPopup", "adapterLongBubblePolicy: y = " + popupY);
        return popupY;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("ArrowPopup", "ArrowPopup onAttachedToWindow..."
                + ":" + "getWidth:"
                + getWidth() + ":" + "getHeight:" + getHeight()
                + ":" + "getAlpha:" + getAlpha() + ":" + "this:" + this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d("ArrowPopup", "onLayout:  changed = " + changed + " l = "
                + l + " t = " + t + " r = " + r + " b = " + b);

        ViewGroup mParent = getPopupContainer();
        // Center the popup horizontally if it overflows the container.
        if (getTranslationX() + l < 0 || getTranslationX() + r > mParent.getWidth()) {
            gravity = gravity | Gravity.CENTER_HORIZONTAL;
        }
        if (Gravity.isHorizontal(gravity)) {
            // Example: container width 1080 and measured width 400 give x = 540 - 200 = 340.
            setX(mParent.getWidth() / 2 - getMeasuredWidth() / 2);
        }
        if (Gravity.isVertical(gravity)) {
            setY(mParent.getHeight() / 2 - getMeasuredHeight() / 2);
        }
    }

    public <T extends View> T inflateAndAddView(int resID, ViewGroup parent) {
        // Inflating with attachToRoot false still builds layout params from parent; the unchecked
        // cast fails at the caller's assignment if the inflated view is not a T.
        T view = (T) inflater.inflate(resID, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Hook to run before the popup is shown.
     */
    public void onPreShow(boolean isRotation) {
    }

    /**
     * The pivot is the point on the popup nearest the icon: iconCenterOffset in from the aligned
     * side, at the bottom edge when above the icon and the top edge when below.
     */
    public final void updatePivot() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int pivotX = isLeftAligned ? iconCenterOffset : width - iconCenterOffset;
        int pivotY = isAboveIcon ? height : 0;
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    @SuppressLint("NewApi")
    public void animateShow() {
        // Prevents a second show from stacking on a running open or close animation.
        if (openCloseAnimator != null && openCloseAnimator.isRunning()) {
            Logger.d("ArrowPopup", "mOpenCloseAnimator is running");
            return;
        }
        setVisibility(View.VISIBLE);

        AnimatorSet anim = new AnimatorSet();
        // Must run before the scale animators start so scaling grows from the icon.
        updatePivot();

        ObjectAnimator scaleValueAnim1 = ObjectAnimator.ofFloat(this, LauncherAnimUtils.SCALE_PROPERTY,
                0.0f, 1.02f);
        scaleValueAnim1.setDuration(250);
        scaleValueAnim1.setInterpolator(openInterpolator);

        ObjectAnimator scaleValueAnim2 = ObjectAnimator.ofFloat(this, LauncherAnimUtils.SCALE_PROPERTY,
                1.02f, 1.0f);
        scaleValueAnim2.setDuration(250);
        scaleValueAnim2.setInterpolator(closeInterpolator);

        ValueAnimator alphaValueAnim = ValueAnimator.ofFloat(0, 1);
        alphaValueAnim.setDuration(250);
        alphaValueAnim.setInterpolator(openInterpolator);
        alphaValueAnim.addUpdateListener(this::onOpenAnimUpdate);

        // When the show ends, alpha is pinned to 1 in case the last update stopped short, and the
        // surface behind is hidden from accessibility.
        anim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStarted(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "arrowPopup_show_animStart");
                super.onAnimationStarted(animation);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onAnimationFinished(Animator animator) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "arrowPopup_show_animEnd");
                super.onAnimationFinished(animator);
                announceAccessibilityChanges();
                openCloseAnimator = null;
                setAlpha(1);
                updatePopupImportant(ArrowPopup.this, true);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
        openCloseAnimator = anim;
        // Fade and the overshoot to 1.02 run together for 250 ms, then the settle to 1.0 follows,
        // so the whole show takes 500 ms.
        anim.play(alphaValueAnim).with(scaleValueAnim1);
        anim.play(scaleValueAnim2).after(scaleValueAnim1);
        anim.start();
    }

    private void onOpenAnimUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // Clamp keeps any animated value above 1 from being passed as alpha.
        setAlpha(value > 1 ? 1 : value);
    }

    @SuppressLint("NewApi")
    public void animateClose() {
        // A second close, or a close of a popup never opened, does nothing.
        if (!mIsOpen) {
            return;
        }
        if (openCloseAnimator != null) {
            // A show still in progress is stopped so the close starts from the current scale and
            // alpha.
            openCloseAnimator.cancel();
        }
        mIsOpen = false;

        AnimatorSet anim = new AnimatorSet();

        PathInterpolator closingInterpolator =
                new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

        updatePivot();
        // Starting from the current scale and alpha lets a close that interrupts a show shrink
        // smoothly from wherever the show stopped.
        ObjectAnimator scaleOut = ObjectAnimator.ofFloat(this, LauncherAnimUtils.SCALE_PROPERTY, getScaleX(), 0f);
        scaleOut.setDuration(250);
        scaleOut.setInterpolator(closingInterpolator);

        ValueAnimator alphaValueAnim = ValueAnimator.ofFloat(getAlpha(), 0f);
        alphaValueAnim.setDuration(250);
        alphaValueAnim.setInterpolator(closingInterpolator);
        alphaValueAnim.addUpdateListener(this::onCloseAnimUpdate);

        // Subclasses add their animators before the listener and start, so they run within the
        // same set.
        addExtraCloseAnimations(anim);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "arrowPopup_close_animStart");
                super.onAnimationStart(animation);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "arrowPopup_close_animEnd");
                openCloseAnimator = null;
                // A hiding close keeps the view attached and invisible for reuse; otherwise
                // finishClose detaches it.
                if (shouldHideOnClose) {
                    setVisibility(INVISIBLE);
                } else {
                    finishClose();
                }
                updatePopupImportant(ArrowPopup.this, false);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
        openCloseAnimator = anim;
        anim.play(alphaValueAnim).with(scaleOut);
        anim.start();
    }

    /**
     * Hook for subclasses to add animations to the close animation set.
     */
    public void addExtraCloseAnimations(AnimatorSet anim) {
    }

    /**
     * Detaches the popup at once. Cancelling a running close set fires its end listener, which
     * clears openCloseAnimator and may enter finishClose again before this call continues.
     */
    public void finishClose() {
        // Finish animation
        if (openCloseAnimator != null) {
            openCloseAnimator.cancel();
            openCloseAnimator = null;
            updatePopupImportant(this, false);
        }

        mIsOpen = false;
        shouldHideOnClose = false;
        ViewGroup parent = getPopupContainer();
        if (parent != null) {
            parent.removeView(this);
        }
        // Tips are shown again only while a Launcher instance exists.
        if (Launcher.getInstance() != null) {
            TipsManager.getInstance().showIconAndTitleTips(true,
                    Launcher.getInstance().getState(), "closeComplete");
        }
    }

    @Override
    public void handleClose(boolean animate) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Logger.debugWithCallers("ArrowPopup", "handleClose animate:"
                    + animate + ",state:" + launcher.getState());

            // The suggestion highlight animation is requested only outside drag state, and before
            // the close starts.
            if (!launcher.isInDragState()) {
                SuggestAnimManager.getInstance()
                        .showHighLightAnim(SuggestAnimManager.getInstance().getPendingWidget(),
                                SugWidgetRefreshControl.getInstance().getNotSuggestionItem(),
                                false);
            }
        }

        if (animate) {
            animateClose();
        } else {
            finishClose();
        }
    }

    private void onCloseAnimUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // Values run from the starting alpha down to 0.
        setAlpha(value > 1 ? 1 : value);
    }

    /**
     * Returns the popup height stored by the last position update.
     */
    public int getArrowPopupHeight() {
        return arrowPopupHeight;
    }

    /**
     * Container that hosts the popup.
     */
    public ViewGroup getPopupContainer() {
        // In the QuadeTix process the popup lives in that manager's container; otherwise it uses
        // the Launcher drag layer, or null when no Launcher instance exists.
        if (LauncherApplication.isQuadeTixProcess()) {
            return QuadeTixManager.getInstance().getContainer();
        }
        return (Launcher.getInstance() != null)
                ? Launcher.getInstance().getDragLayer() : null;
    }

    public final void setupBackground() {
        setBackgroundResource(R.color.deep_shortcuts_container_bg);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline reads the view's size on each query, so it follows later resizes;
                // its corner radius comes from the elevation dimension.
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), getResources().getDimensionPixelSize(
                                R.dimen.deep_shortcuts_elevation));
            }
        });
        setElevation(getResources().getDimensionPixelSize(R.dimen.deep_shortcuts_elevation));
    }

    /**
     * Spring back size of the popup.
     */
    public int getSpringBackSize() {
        return springBackSize;
    }

    /**
     * Fills the given rect with the bounds of the icon from which this popup was launched.
     */
    public abstract void fillIconBounds(Rect bounds);

    /**
     * Static entry used from the animation listeners and finishClose with this popup.
     */
    public static void updatePopupImportant(ArrowPopup popup, boolean visible) {
        popup.setPopupImportant(visible);
    }

    private void setPopupImportant(boolean visible) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // Opening hides the background surface and its descendants from accessibility so focus
        // stays on the popup; the state checks run in the same order in both branches, all apps
        // first, then open or dragged folder, then workspace.
        if (visible) {
            // In all apps only the drawer is hidden.
            if (launcher.isAllAppsState()) {
                DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
                if (drawerContainerView != null) {
                    ViewCompat.setImportantForAccessibility(drawerContainerView,
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            } else if (launcher.isUserFolderOpen()
                    || launcher.getState() == LauncherState.USER_FOLDER_DRAG) {
                LauncherPanel launcherPanel = launcher.getCustomLayoutContainer2();
                if (launcherPanel != null) {
                    ViewCompat.setImportantForAccessibility((View) launcherPanel,
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            } else if (launcher.isWorkspaceState2()) {
                // In workspace state the workspace, hotseat and page indicator are all hidden.
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    ViewCompat.setImportantForAccessibility(workspace,
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                Hotseat hotseat = launcher.getHotseat();
                if (hotseat != null) {
                    ViewCompat.setImportantForAccessibility(hotseat,
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if (sliderIndicator != null) {
                    ViewCompat.setImportantForAccessibility(sliderIndicator,
                            IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        } else {
            // The view restored is chosen from the launcher state at the time of this call, not
            // the state when the popup opened.
            if (launcher.isAllAppsState()) {
                DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
                if (drawerContainerView != null) {
                    ViewCompat.setImportantForAccessibility(drawerContainerView,
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else if (launcher.isUserFolderOpen()
                    || launcher.getState() == LauncherState.USER_FOLDER_DRAG) {
                LauncherPanel launcherPanel = launcher.getCustomLayoutContainer2();
                if (launcherPanel != null) {
                    ViewCompat.setImportantForAccessibility((View) launcherPanel,
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else if (launcher.isWorkspaceState2()) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    ViewCompat.setImportantForAccessibility(workspace,
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                Hotseat hotseat = launcher.getHotseat();
                if (hotseat != null) {
                    ViewCompat.setImportantForAccessibility(hotseat,
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if (sliderIndicator != null) {
                    ViewCompat.setImportantForAccessibility(sliderIndicator,
                            IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
        }
    }
}
