/*
 * XSpace is a FrameLayout holding two children: a one-cell XSpaceCellLayout, which shows either a
 * static shortcut icon or an animation view, and an XSpaceLine drawn over it. It is also a drop
 * target. canAccept and acceptsDrop screen a dragged item. onDrop flies the drag view into the
 * cell and then calls finishMoveToXSpace, which hands the item to XSpaceManager, while a delayed
 * runnable plays the closing animation. animateXSpaceIcon steps through open and close states kept
 * in mAnimState, swapping the cell's child between the icon and mLottieView.
 * updateCellLayoutSizeAndLocation scales the cell and resizes the line from computeLineLayout,
 * either at once or through mLayoutAnimator.
 */
package com.evmerel.launcher2.ui.hotseat.xspace;

import app.launcher.contract.LauncherMarker;
import app.launcher.contract.ScreenStateListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drag.DragObject;
import app.drag.DragView;
import app.drag.InfoItemView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;

import app.launcher.base.ResponsibilityChainManager;

import log2.Logger;

import app.xspace.XSpacePresenter;
import app.xspace.LayoutScaleUtil;

import java.util.ArrayList;
import java.util.Arrays;

import app.launcher.settings.ScreenScaler;

import app.grid.IconFactory;
import app.grid.RegionPointUtil;

import app.fenvatec.XSpaceManager;

import app.launcher.LauncherModel;

import app.util3.LauncherUtilities;

import app.launcher.config.NavBarManager;

import app.launcher.layout.LayoutMetrics;

import app.theme.ThemeUtils;

import sysutil.SystemServices;

import anim2.AnimatorCallbackAdapter;

public class XSpace extends FrameLayout implements ScreenStateListener, View.OnClickListener {
    public static final PathInterpolator fastOutSlowInInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * easeInterpolator shapes both the scale and the translation in animateDragViewToRect, so
     * changing it changes the curve of the drop fly-in.
     */
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    /**
     * The first child added in init; replaceChild keeps it to at most one view at cell (0,0), and
     * its scale is read by getHitRect2 and getDropLocation and written by
     * updateCellLayoutSizeAndLocation.
     */
    public XSpaceCellLayout mXSpaceCellLayout;

    /**
     * Created once in init and reused: replaceChild swaps it in and out of the cell, and onClick
     * forwards taps on the animation view to it, so both casts to ShortcutIcon depend on
     * IconFactory returning that type.
     */
    public View mXSpaceIcon;

    /**
     * Created lazily by startLottieAnimation and set back to null when the close animation ends,
     * so every reader must null-check it; this view is its click listener.
     */
    public XSpaceLottieAnimationView mLottieView;

    // width, height, right margin and bottom margin of the XSpace line
    public int[] mLineLayout;

    /**
     * Kept so a later updateCellLayoutSizeAndLocation call can cancel an unfinished resize before
     * starting another; otherwise two animators would write the same LayoutParams.
     */
    public ValueAnimator mLayoutAnimator;

    /**
     * Built in init with this view; it sits in ResponsibilityChainManager only between
     * onAttachedToWindow and onDetachedFromWindow.
     */
    public XSpacePresenter mXSpacePresenter;

    /**
     * Only stored and returned through the two accessors below; nothing else in this class reads
     * it.
     */
    public LauncherMarker mPresenter;

    /**
     * The delayed close posted by onDrop, kept so that a second drop or a detach can remove the
     * pending one first.
     */
    public Runnable mCloseRunnable;

    /**
     * Added after the cell, so it draws on top of it; its LayoutParams width, height, right margin
     * and bottom margin are the four values computeLineLayout produces.
     */
    public XSpaceLine mXSpaceLine;

    // 0: idle, 1: opened, 2: closing
    public int mAnimState;

    @Override
    public LauncherMarker getPresenter() {
        return this.mPresenter;
    }

    @Override
    public void setPresenter(LauncherMarker launcherMarker) {
        this.mPresenter = launcherMarker;
    }

    /**
     * Every constructor resets mAnimState and then calls init, so a view made in code and one
     * inflated from XML build the same children.
     */
    public XSpace(Context context) {
        super(context);
        this.mAnimState = 0;
        init();
    }

    public XSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAnimState = 0;
        init();
    }

    public XSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mAnimState = 0;
        init();
    }

    /**
     * Builds the children in a fixed order, cell layout first and line second. Clipping is turned
     * off so scaled or animated children can draw past their bounds. The icon is created and given
     * its drawable here, but it only enters the cell later through replaceChild. The presenter is
     * made last, once the children it may reach exist.
     */
    public final void init() {
        setClipChildren(false);
        XSpaceCellLayout xSpaceCellLayout = new XSpaceCellLayout(getContext());
        this.mXSpaceCellLayout = xSpaceCellLayout;
        addView(xSpaceCellLayout);
        this.mXSpaceIcon = IconFactory.createDefaultItemIcon(new DefaultHotseatInfo());
        setXSpaceIconDrawable(2131232154);
        XSpaceLine xSpaceLine = new XSpaceLine(getContext());
        this.mXSpaceLine = xSpaceLine;
        addView(xSpaceLine);
        this.mLineLayout = new int[4];
        XSpacePresenter xSpaceEventListener = new XSpacePresenter(getContext(), this);
        this.mXSpacePresenter = xSpaceEventListener;
    }

    /**
     * The cast throws ClassCastException if mXSpaceIcon is not a ShortcutIcon; the drawable is
     * loaded without a theme.
     */
    public void setXSpaceIconDrawable(int drawable) {
        ((ShortcutIcon) this.mXSpaceIcon).updateIcon(getResources().getDrawable(drawable, null), null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mXSpaceCellLayout.getLayoutParams();
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager.getInstance();
        // Cell size comes from LauncherEnvironmentManager; on tablets both sides are multiplied by
        // the fixed scale and truncated, e.g. 200x160 at scale 1.25 becomes 250x200.
        layoutParams.height = launcherEnvironmentManager.getXSpaceCellHeight();
        layoutParams.width = launcherEnvironmentManager.getXSpaceCellWidth();
        // The line below and updateCellLayoutSizeAndLocation set this same gravity value, so both
        // children share one anchor and the line's margins are measured from it.
        layoutParams.gravity = 8388693;
        if (ScreenScaler.getInstance().isTablet()) {
            float fixedScale = ScreenScaler.getInstance().getFixedScale(true);
            layoutParams.height = (int) (layoutParams.height * fixedScale);
            layoutParams.width = (int) (layoutParams.width * fixedScale);
        }
        this.mXSpaceCellLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) this.mXSpaceLine.getLayoutParams();
        layoutParams2.gravity = 8388693;
        this.mXSpaceLine.setLayoutParams(layoutParams2);
    }

    public XSpaceCellLayout getXSpaceCellLayout() {
        return this.mXSpaceCellLayout;
    }

    public XSpaceLine getxSpaceLine() {
        return this.mXSpaceLine;
    }

    /**
     * Does nothing when mLottieView was never created, has been cleared, or is not running.
     */
    public final void cancelLottieAnimation() {
        XSpaceLottieAnimationView xSpaceLottieAnimationView = this.mLottieView;
        if (xSpaceLottieAnimationView != null && xSpaceLottieAnimationView.isAnimating()) {
            this.mLottieView.cancelAnimation();
        }
    }

    /**
     * Empties the cell before adding, so swapping between the icon and the animation view never
     * stacks the two; the new view always occupies the single 1x1 span at (0,0).
     */
    public final void replaceChild(View view) {
        this.mXSpaceCellLayout.removeAllViews();
        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(0, 0, 1, 1);
        this.mXSpaceCellLayout.addViewToCell(view, 0, layoutParams, true);
    }

    /**
     * Puts the XSpace icon into the cell, in place of whatever the cell held.
     */
    public final void addIconToCellLayout() {
        replaceChild(this.mXSpaceIcon);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the presenter is in the chain only
        // while this view is attached.
        ResponsibilityChainManager.getInstance().addItem(this.mXSpacePresenter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a running animation and drops any close still pending from onDrop, so no
        // callback touches the cell after the view has left the window.
        cancelLottieAnimation();
        ResponsibilityChainManager.getInstance().removeItem(this.mXSpacePresenter);
        if (this.mCloseRunnable != null) {
            removeCallbacks(this.mCloseRunnable);
        }
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        // A null drag info is rejected, and only types 30 and 31 pass; acceptsDrop adds further
        // checks before a drop lands.
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        return dragInfo != null && (dragInfo.getType() == 30 || dragInfo.getType() == 31);
    }

    @Override
    public boolean accept(InfoItemView infoItemView) {
        // Every item view is accepted here; the filtering happens in canAccept and acceptsDrop.
        return true;
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragStart(DragObject dragObject) {
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {
    }

    @Override
    public void onItemAdded(InfoItemView infoItemView) {
        // Toast duration 0 is the short length.
        Toast.makeText(getContext(), getResources().getString(2131887771), 0).show();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean animate) {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void getLocationInParent(ViewParent viewParent, int[] iArr) {
        // RegionPointUtil fills iArr with this view's position mapped into viewParent's
        // coordinates.
        RegionPointUtil.toParentCoordinates(this, viewParent, iArr);
    }

    @Override
    public void getHitRect2(Rect rect) {
        // With no drag layer the rect is left as given. Otherwise the rect is taken in drag-layer
        // coordinates and shifted right by half the width the cell loses to its scale, e.g. a
        // width of 200 at scaleX 0.8 gives (0.2 * 200) / 2 = 20 px.
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(this, dragLayer, rect);
            rect.offset((int) (((1.0f - getXSpaceCellLayout().getScaleX()) * getXSpaceCellLayout().getWidth()) / 2.0f), 0);
        }
    }

    /**
     * Moves dragView so that the point at its pivot fraction in startRect ends at the same
     * fraction of endRect, while scaling it from its current scaleX to the value passed as
     * finalAlpha. onDrop passes 0, so the view shrinks away as it arrives. The starting pivot,
     * scale and translation are captured once, and each frame is computed from them rather than
     * from the view's current state.
     */
    public final void animateDragViewToRect(final DragView dragView, Rect startRect, Rect endRect, final float finalAlpha, Runnable onAnimationEndRunnable) {
        float pivotX = dragView.getPivotX() / dragView.getMeasuredWidth();
        float pivotY = dragView.getPivotY() / dragView.getMeasuredHeight();
        final float startPivotX = dragView.getPivotX();
        final float startPivotY = dragView.getPivotY();
        // t1 and t2 are the distances between the pivot points of the two rects; e.g. with pivot
        // fraction 0.5, startRect left 100 width 80 and endRect left 400 width 40, t1 = (400 + 20)
        // - (100 + 40) = 280.
        final int t1 = (int) ((endRect.left + ((endRect.right - endRect.left) * pivotX)) - (startRect.left + ((startRect.right - startRect.left) * pivotX)));
        final int t2 = (int) ((endRect.top + ((endRect.bottom - endRect.top) * pivotY)) - (startRect.top + ((startRect.bottom - startRect.top) * pivotY)));
        final float startScaleX = dragView.getScaleX();
        final float startTranslationX = dragView.getTranslationX();
        final float startTranslationY = dragView.getTranslationY();
        // Scale and translation use the same eased fraction, so the view reaches the target point
        // exactly when it reaches the end scale.
        ValueAnimator.AnimatorUpdateListener updateVal = new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (Float) valueAnimator.getAnimatedValue();
                XSpace.easeInterpolator.getInterpolation(animatedValue);
                float interpolation = XSpace.easeInterpolator.getInterpolation(animatedValue);
                float number = startScaleX + (finalAlpha - startScaleX) * interpolation;
                // The pivot is set again on every frame so the scaling stays centred on the
                // original pivot even if something else changes it during the run.
                dragView.setPivotX(startPivotX);
                dragView.setPivotY(startPivotY);
                dragView.setScaleX(number);
                dragView.setScaleY(number);
                dragView.setTranslationX(startTranslationX + (t1 * interpolation));
                dragView.setTranslationY(startTranslationY + (t2 * interpolation));
            }

        };
        // The run lasts 450 ms; onAnimationEndRunnable is handed to the drag layer as the
        // completion callback, and for onDrop that callback is finishMoveToXSpace.
        Launcher.getInstance().getDragLayer().animateViewWithCallback(dragView, updateVal, 450, null, onAnimationEndRunnable, 0, null, null);
    }

    /**
     * animateXSpaceIcon(false) does nothing while the state is 0 or 2, or while the hotseat
     * reports an XSpace transition.
     */
    private void playCloseAnimation() {
        animateXSpaceIcon(false);
    }

    /**
     * Reuses a single animation view: it cancels any run in progress, creates the view once with
     * this as its click listener, and otherwise strips old listeners so callbacks from an earlier
     * run cannot fire again. The view is put into the cell only when playback starts. When it
     * ends, the icon comes back unless remainEnd is set, and endRunnable runs after that swap.
     */
    public void startLottieAnimation(String lottieAnimationUrl, int playDirection, Boolean enlargeBg, Drawable backgroundDefault, final boolean remainEnd, @Nullable final Runnable endRunnable) {
        cancelLottieAnimation();
        if (this.mLottieView == null) {
            this.mLottieView = new XSpaceLottieAnimationView(getContext());
            this.mLottieView.setOnClickListener(this);
        } else {
            this.mLottieView.removeAllAnimatorListeners();
        }
        this.mLottieView.clearAnimation();
        Logger.debug("XSpace", "addXSpaceIcon---mXSpaceIcon:remainEnd:" + remainEnd);
        this.mLottieView.setAnimation(lottieAnimationUrl);
        this.mLottieView.setEnlargeBg(enlargeBg);
        this.mLottieView.setBackgroundDefault(backgroundDefault);
        this.mLottieView.setPlayDirection(playDirection);
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // remainEnd keeps the animation view in the cell: the open call passes true so the
                // opened state stays visible, and the close call passes false so the static icon
                // returns.
                if (!remainEnd) {
                    replaceChild(mXSpaceIcon);
                }
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Playback start clears the default background and inserts the view only if it has
                // no parent, so a view already shown by an earlier open is not removed and added
                // again.
                if (mLottieView != null) {
                    mLottieView.setBackgroundDefault(null);
                    if (mLottieView.getParent() == null) {
                        replaceChild(mLottieView);
                    }
                } else {
                    Logger.debug("XSpace", "startLottieAnimation:mLottieAnimationViewUnLocking is null");
                }
            }

        };
        this.mLottieView.addAnimatorListener(listener);
        this.mLottieView.playAnimation();
    }

    /**
     * Every caller in this class gets play direction 1.
     */
    public void playLottieAnimation(String lottieAnimationUrl, Boolean enlargeBg, Drawable backgroundDefault, boolean remainEnd, @Nullable Runnable endRunnable) {
        startLottieAnimation(lottieAnimationUrl, 1, enlargeBg, backgroundDefault, remainEnd, endRunnable);
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        // The toast shows whenever canDropToXSpace fails, even when the transition check would
        // refuse the drop anyway. While the hotseat reports an XSpace transition the drop is
        // refused whatever the checks say; with no launcher or no hotseat, canDropToXSpace alone
        // decides.
        boolean canDropXSpace = canDropToXSpace(dragObject);
        if (!canDropXSpace) {
            Toast.makeText(getContext(), getResources().getString(2131886204), 0).show();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getHotseat() == null || !launcher.getHotseat().isXSpaceTransitioning()) {
            return canDropXSpace;
        }
        return false;
    }

    /**
     * Starts two timers at once: the 450 ms fly-in, whose end calls finishMoveToXSpace, and the
     * close animation posted after 350 ms, so closing begins before the fly-in ends.
     */
    @Override
    public void onDrop(final DragObject dragObject) {
        final ItemInfo2 dragInfo = dragObject.getDragInfo();
        dragInfo.getPackageName();
        Logger.debug("Launcher.Drag", "moveToXSpace---onDrop--------");
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        Runnable onAnimationEndRunnable = new Runnable(){

            @Override
            public void run() {
                XSpace.this.finishMoveToXSpace(dragInfo, dragObject);
            }

        };
        // Both rects keep their left and top and are cut on the right and bottom by the part the
        // scale removes, e.g. a 120x120 drag view at scale 0.5 becomes 60x60.
        Rect newContainerRect = getDropLocation(dragObject);
        Rect oldContainerRect = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragObject.getCurrentDragView(), oldContainerRect);
        oldContainerRect.right = (int) (oldContainerRect.right - (oldContainerRect.width() * (1.0f - dragObject.getCurrentDragView().getScaleX())));
        oldContainerRect.bottom = (int) (oldContainerRect.bottom - (oldContainerRect.height() * (1.0f - dragObject.getCurrentDragView().getScaleY())));
        animateDragViewToRect(dragObject.getCurrentDragView(), oldContainerRect, newContainerRect, 0.0f, onAnimationEndRunnable);
        // Removes any close still pending from an earlier drop, so only one is ever queued.
        if (this.mCloseRunnable != null) {
            removeCallbacks(this.mCloseRunnable);
        }
        this.mCloseRunnable = new Runnable(){

            @Override
            public void run() {
                playCloseAnimation();
            }

        };
        postDelayed(this.mCloseRunnable, 350L);
    }

    /**
     * An item counts as a success only if it is an AppInfo whose isAvailable is true. Otherwise
     * its view is removed from the nearest CellLayout above it, or failing that from its direct
     * parent, and the item is deleted. In every case the item is passed to
     * XSpaceManager.moveToXSpace afterwards.
     */
    private void finishMoveToXSpace(ItemInfo2 itemInfo2, DragObject dragObject) {
        Logger.debug("Launcher.Drag", "moveToXSpace---onAnimationEndRunnable, moveToXSpace");
        boolean isSuccess;
        if (!(itemInfo2 instanceof AppInfo) || !((AppInfo) itemInfo2).isAvailable()) {
            isSuccess = false;
        } else {
            isSuccess = true;
        }
        if (!isSuccess) {
            View view = dragObject.getCurrentDragItem().getItemView();
            CellLayout cellLayout = LauncherUtilities.findParentOfType(view, CellLayout.class);
            if (cellLayout != null) {
                cellLayout.removeView(view);
            } else {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
            itemInfo2.deleteItem(getContext());
        }
        XSpaceManager.getInstance().moveToXSpace(itemInfo2);
    }

    /**
     * Returns the cell's rect in drag-layer coordinates, cut to its scaled size; e.g. 200x200 at
     * scale 0.75 loses 200 * 0.25 = 50 px off the right and the bottom.
     */
    public Rect getDropLocation(DragObject dragObject) {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        Rect xSpaceCellRect = new Rect();
        dragLayer.getViewRectRelativeToSelf(this.mXSpaceCellLayout, xSpaceCellRect);
        Logger.debug("Launcher.Drag", "moveToXSpace---onDrop-----location-1--:to:" + xSpaceCellRect);
        xSpaceCellRect.right = (int) (xSpaceCellRect.right - xSpaceCellRect.width() * (1.0f - this.mXSpaceCellLayout.getScaleX()));
        xSpaceCellRect.bottom = (int) (xSpaceCellRect.bottom - xSpaceCellRect.height() * (1.0f - this.mXSpaceCellLayout.getScaleY()));
        Logger.debug("Launcher.Drag", "moveToXSpace---onDrop-----location-11--:to:" + xSpaceCellRect);
        return xSpaceCellRect;
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    /**
     * True only for a single, non-multi drag whose info has type 30 or 31 and a non-null package
     * name, where LauncherModel does not report a system app and where either XSpaceManager
     * supports XSpace or hasNoClassName is false for that package. A null dragObject or a null
     * info yields false.
     */
    public boolean canDropToXSpace(DragObject dragObject) {
        ItemInfo2 dragInfo;
        boolean isConditionOk = false;
        if (dragObject != null) {
            boolean isAppOrFolder = false;
            dragInfo = dragObject.getDragInfo();
            if (!dragObject.multiDrag && dragInfo != null && (dragInfo.getType() == 30 || dragInfo.getType() == 31)) {
                isAppOrFolder = true;
            }
            if (dragInfo != null) {
                String str = dragInfo.getPackageName();
                if (isAppOrFolder && str != null) {
                    Logger.debug("XSpace", "XSpace drag :dragInfo.getPackageName():" + str);
                    PackageManager pm = SystemServices.getPackageManager();
                    if (!LauncherModel.isSystemApp(pm, str) && (XSpaceManager.getInstance().isXSpaceSupported() || !LauncherModel.hasNoClassName(pm, str))) {
                        isConditionOk = true;
                    }
                }
            }
        }
        return isConditionOk;
    }

    @Override
    public void onClick(View view) {
        // Only taps on the animation view are handled, and they are forwarded to the icon's
        // performOpen, so tapping the animated view does what tapping the icon does.
        if (view == this.mLottieView && this.mXSpaceIcon != null) {
            ((ShortcutIcon) this.mXSpaceIcon).performOpen();
        }
    }

    /**
     * Does nothing while the hotseat reports an XSpace transition. Passing true opens only from a
     * state other than 1, sets it to 1 and keeps the last frame. Passing false closes only from
     * state 1: it sets 2, and when the animation ends it returns to 0 and drops mLottieView, so
     * the next open builds a fresh view. Repeating a call in the same direction is ignored.
     */
    public void animateXSpaceIcon(boolean animate) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHotseat() != null && launcher.getHotseat().isXSpaceTransitioning()) {
            Logger.debug("XSpace", "verify animation is running, return.");
            return;
        }
        if (animate) {
            if (this.mAnimState == 1) {
                return;
            }
            this.mAnimState = 1;
            playLottieAnimation("virtual_system_open_icon.json", true, null, true, null);
            return;
        }
        if (this.mAnimState != 2) {
            if (this.mAnimState != 0) {
                this.mAnimState = 2;
                // The close run passes a background drawable and remainEnd false, so the static
                // icon replaces the animation view once the run ends.
                playLottieAnimation("virtual_system_close_icon.json", false, getResources().getDrawable(2131232155, null), false, new Runnable(){

                    @Override
                    public void run() {
                        mAnimState = 0;
                        if (mLottieView != null) {
                            mLottieView = null;
                        }
                    }

                });
            }
        }
    }

    /**
     * Any unfinished resize is cancelled first. The target cell scale comes from LayoutScaleUtil
     * and the line's four values from computeLineLayout, and nothing changes when all five already
     * match. Without animate, the cell is scaled about the centre of its LayoutParams size and the
     * line is set at once. With animate, each value is interpolated linearly over duration ms and
     * snapped exactly to its target in onEnd.
     */
    public void updateCellLayoutSizeAndLocation(int xSpaceCellLayoutChildCount, float cellLayoutTop, boolean animate, int duration) {
        final float scale;
        final int[] margin;
        final FrameLayout.LayoutParams layoutParams;
        if (this.mLayoutAnimator != null) {
            this.mLayoutAnimator.cancel();
        }
        scale = LayoutScaleUtil.getWidthScale(xSpaceCellLayoutChildCount, cellLayoutTop);
        // margin is the mLineLayout array itself, so the animator's callbacks read whatever values
        // that array holds when they run.
        margin = this.computeLineLayout(xSpaceCellLayoutChildCount);
        layoutParams = (FrameLayout.LayoutParams) this.mXSpaceLine.getLayoutParams();
        if (this.mXSpaceCellLayout.getScaleX() != scale || layoutParams.width != margin[0] || layoutParams.height != margin[1] || layoutParams.rightMargin != margin[2] || layoutParams.bottomMargin != margin[3]) {
            if (!animate) {
                this.mXSpaceCellLayout.setPivotX(this.mXSpaceCellLayout.getLayoutParams().width / 2.0f);
                this.mXSpaceCellLayout.setPivotY(this.mXSpaceCellLayout.getLayoutParams().height / 2.0f);
                this.mXSpaceCellLayout.setScaleX(scale);
                this.mXSpaceCellLayout.setScaleY(scale);
                layoutParams.width = margin[0];
                layoutParams.height = margin[1];
                layoutParams.rightMargin = margin[2];
                // rightMargin and the relative end margin are given the same value each time so
                // the two stay in step.
                layoutParams.setMarginEnd(margin[2]);
                layoutParams.bottomMargin = margin[3];
                layoutParams.gravity = 8388693;
                this.mXSpaceLine.setLayoutParams(layoutParams);
                Logger.debug("XSpace", "updateCellLayoutSizeAndLocation :setChildLayout:" + Arrays.toString(margin));
            } else {
                layoutParams.gravity = 8388693;
                final float startScaleX = this.mXSpaceCellLayout.getScaleX();
                final float startScaleY = this.mXSpaceCellLayout.getScaleY();
                final float startWidth = layoutParams.width;
                final float startHeight = layoutParams.height;
                // A zero rightMargin is filled from the end margin, so the animation starts from
                // the end margin when only that one is non-zero.
                if (layoutParams.rightMargin == 0) {
                    layoutParams.rightMargin = layoutParams.getMarginEnd();
                }
                final float startRightMargin = layoutParams.rightMargin;
                final float startBottomMargin = layoutParams.bottomMargin;
                this.mLayoutAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.mLayoutAnimator.setDuration(duration);
                AnimatorCallbackAdapter animatorCallback = new AnimatorCallbackAdapter() {

                    @Override
                    public void onStart(Animator animator) {
                    }

                    @Override
                    public void onUpdate(ValueAnimator valueAnimator) {
                        float animatedValue = (Float) valueAnimator.getAnimatedValue();
                        mXSpaceCellLayout.setScaleX(startScaleX + (scale - startScaleX) * animatedValue);
                        mXSpaceCellLayout.setScaleY(startScaleY + (scale - startScaleY) * animatedValue);
                        // Each value is rounded per frame, e.g. a width going from 40 to 60 at
                        // fraction 0.25 gives round(40 + 20 * 0.25) = 45.
                        layoutParams.width = Math.round(startWidth + (margin[0] - startWidth) * animatedValue);
                        layoutParams.height = Math.round(startHeight + (margin[1] - startHeight) * animatedValue);
                        layoutParams.rightMargin = Math.round(startRightMargin + (margin[2] - startRightMargin) * animatedValue);
                        layoutParams.bottomMargin = Math.round(startBottomMargin + (margin[3] - startBottomMargin) * animatedValue);
                        layoutParams.setMarginEnd(layoutParams.rightMargin);
                        mXSpaceLine.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onEnd(Animator animator) {
                        mXSpaceCellLayout.setScaleX(scale);
                        mXSpaceCellLayout.setScaleY(scale);
                        layoutParams.width = margin[0];
                        layoutParams.height = margin[1];
                        layoutParams.rightMargin = margin[2];
                        layoutParams.bottomMargin = margin[3];
                        layoutParams.setMarginEnd(margin[2]);
                        mXSpaceLine.setLayoutParams(layoutParams);
                        Logger.debug("XSpace", "updateCellLayoutSizeAndLocation :setChildLayout:" + Arrays.toString(margin)
                                + ":startRightMargin:" + startRightMargin + ":startBottomMargin:" + startBottomMargin);
                    }

                };
                this.mLayoutAnimator.addListener(animatorCallback);
                this.mLayoutAnimator.addUpdateListener(animatorCallback);
                this.mLayoutAnimator.start();
            }
        }
    }

    // Fills width, height, right margin and bottom margin of the XSpace line for the given item count.
    @NonNull
    public final int[] computeLineLayout(int i) {
        int layoutType;
        Hotseat hotseat = Launcher.getInstance().getHotseat();
        if (hotseat != null) {
            if (hotseat.getContent() != null) {
                layoutType = LayoutMetrics.currentLayoutType();
                ThemeUtils.getIconRadiusSetting();
                boolean isNavBarOn = NavBarManager.getInstance().isNavBarOn();
                boolean isDisableAnim = LauncherEnvironmentManager.getInstance().isAnimDisabled();
                Resources resources = getResources();
                this.mLineLayout[0] = Math.round(resources.getDimension(2131168912));
                this.mLineLayout[1] = Math.round(resources.getDimension(2131168904));
                if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantC) {
                    if (isNavBarOn) {
                        if (layoutType != 5 && layoutType != 1) {
                            // i is the item count from updateCellLayoutSizeAndLocation; five or
                            // more picks the first set of dimensions, four or fewer the second.
                            if (i > 4) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168820));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168750));
                            } else {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                            }
                        } else {
                            if (i > 4) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168820));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                            } else {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                            }
                        }
                    } else {
                        if (layoutType != 5 && layoutType != 1) {
                            if (i > 4) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168822));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168798));
                            } else if (isDisableAnim) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168832));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168802));
                            } else {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168799));
                            }
                        } else {
                            if (i > 4) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168820));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168802));
                            } else {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168802));
                            }
                        }
                    }
                } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
                    if (layoutType != 5 && layoutType != 1) {
                        if (i > 4) {
                            this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                            this.mLineLayout[2] = Math.round(resources.getDimension(2131168820));
                            this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                        } else {
                            this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                            this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                            this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                        }
                    } else {
                        if (i > 4) {
                            this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                            this.mLineLayout[2] = Math.round(resources.getDimension(2131168820));
                            this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                        } else {
                            this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                            this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                            this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                        }
                    }
                } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
                    if (layoutType != 5 && layoutType != 1) {
                        // In variant B, layout type 4 is handled apart from the group of types 5
                        // and 1.
                        if (layoutType == 4) {
                            if (i > 4) {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168895));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168819));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168756));
                            } else {
                                this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                                this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                                this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                            }
                        }
                    } else if (i > 4) {
                        this.mLineLayout[1] = Math.round(resources.getDimension(2131168895));
                        this.mLineLayout[2] = Math.round(resources.getDimension(2131168819));
                        this.mLineLayout[3] = Math.round(resources.getDimension(2131168756));
                    } else {
                        this.mLineLayout[1] = Math.round(resources.getDimension(2131168893));
                        this.mLineLayout[2] = Math.round(resources.getDimension(2131168831));
                        this.mLineLayout[3] = Math.round(resources.getDimension(2131168757));
                    }
                }
                // Layout type 6 replaces height and right margin whatever the icon style, and
                // picks the bottom margin by nav bar state.
                if (layoutType == 6) {
                    this.mLineLayout[1] = Math.round(resources.getDimension(2131168895));
                    this.mLineLayout[2] = Math.round(resources.getDimension(2131168838));
                    if (isNavBarOn) {
                        this.mLineLayout[3] = Math.round(resources.getDimension(2131168788));
                    } else {
                        this.mLineLayout[3] = Math.round(resources.getDimension(2131168819));
                    }
                }
                // The tablet scale truncates each value, e.g. 30 px at 1.25 gives 37.
                if (ScreenScaler.getInstance().isTablet()) {
                    float screenScale = ScreenScaler.getInstance().getFixedScale(true);
                    this.mLineLayout[0] = (int) (this.mLineLayout[0] * screenScale);
                    this.mLineLayout[1] = (int) (this.mLineLayout[1] * screenScale);
                    this.mLineLayout[2] = (int) (this.mLineLayout[2] * screenScale);
                    this.mLineLayout[3] = (int) (this.mLineLayout[3] * screenScale);
                }
                this.mLineLayout[3] = this.mLineLayout[3] + 0;
                return this.mLineLayout;
            }
        }
        return this.mLineLayout;
    }

    /**
     * Performs the same swap as addIconToCellLayout, putting the static icon back and removing any
     * animation view from the cell.
     */
    public void showXSpaceIcon() {
        replaceChild(this.mXSpaceIcon);
    }
}
