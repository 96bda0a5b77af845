/*
 * Positions and animates a floating popup that points at an icon inside the launcher's drag layer.
 * showAt attaches the view to the container and then calls positionPopup. positionPopup measures
 * the view and gets the icon bounds from the subclass through computeIconBounds. It picks left or
 * right alignment and a place above or below the icon, then writes the result into X and
 * FrameLayout margins. updatePivot anchors scaling at the arrow apex, so animateShow grows the
 * popup out of the icon and animateHide shrinks it back, while open and currentAnimator are shared
 * so a running set is cancelled before the next one starts.
 */
package com.evmerel.fenvatec.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.shortcuts.VSCustomDeepShortcutView;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.animation.listener.AnimationCallback;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.anim.ViewProperties;

import java.util.ArrayList;
import java.util.Collections;

public abstract class VSArrowPopup extends VSAbstractFloatingView {
    protected final LayoutInflater inflater;
    protected final boolean isRtl;
    protected final Context popupContext;
    /**
     * The enter curve drives the grow-in scale and the fade; the exit curve drives the settle from
     * 1.02 back to 1.
     */
    final PathInterpolator enterInterpolator = new PathInterpolator(0.3f, 0.1f, 0.3f, 1f);
    final PathInterpolator exitInterpolator = new PathInterpolator(0.3f, 0.0f, 0.3f, 1f);
    protected Animator currentAnimator;
    protected boolean hideOnAnimationEnd;
    /**
     * True when the popup sits above the icon: positionPopup then anchors it with BOTTOM gravity,
     * and updatePivot puts the pivot on its bottom edge.
     */
    protected boolean arrowBelow;
    /**
     * True when the popup's left edge follows the icon's left edge; it decides which side the
     * pivot's apexOffset is measured from.
     */
    protected boolean leftAligned;
    protected int yPosition;
    protected int xPosition;
    private final float backgroundRadius;
    private final Rect iconRect = new Rect();
    private final Rect popupRect = new Rect();
    private final Rect paddingRect = new Rect();
    /**
     * Exposed through getSpringBackSize; subclasses may assign another value.
     */
    protected int springBackSize = 9;
    private int arrowPopupHeight;
    /**
     * Gravity bits set in onLayout when the popup overflows the container width; positionPopup
     * resets this to 0 each time it runs.
     */
    private int gravity;
    private int apexOffset;
    private int edgeOffset;

    public VSArrowPopup(Context context) {
        this(context, null, 0);
    }

    public VSArrowPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSArrowPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        backgroundRadius = getResources().getDimension(R.dimen.bg_round_rect_radius);
        popupContext = context;
        isRtl = DeviceUtils2.isRtl();
        Resources res = getResources();
        apexOffset = res.getDimensionPixelSize(R.dimen.pop_arrow_apex_short_side_horizontal_offset);
        edgeOffset = res.getDimensionPixelOffset(R.dimen.pop_offset_edge);
    }

    /**
     * Must fill outBounds with the icon's bounds in the same coordinates as the popup container,
     * since positionPopup compares them with the container's edges.
     */
    protected abstract void computeIconBounds(Rect outBounds);

    /**
     * Fallback used when the popup fits neither above nor below the icon. It places the popup one
     * icon size below the container's top and sets arrowBelow, so the popup is anchored by its
     * bottom margin.
     */
    private int computeAdapterY(ViewGroup shortcutsContainer, Rect margin, int iconSize, int popupHeight) {
        arrowBelow = true;
        int y = shortcutsContainer.getTop() + margin.top + iconSize;
        LogUtils2.Logger.log("ArrowPopup", "adapterLongBubblePolicy: y = " + y);
        return y;
    }

    /**
     * Hook that lets subclasses add their own animators to the hide set before it starts; the
     * default adds none.
     */
    protected void prepareAnimations(AnimatorSet animation) {}

    @Override
    protected void animateClose(boolean animated) {
        if (animated) {
            animateHide();
        } else {
            hideImmediately();
        }
    }

    /**
     * Clamps the animated alpha at 1, so setAlpha never receives more than full opacity.
     */
    private void onHideAlphaUpdate(ValueAnimator animation){
        float alpha = (float) animation.getAnimatedValue();
        if (alpha > 1.0f){
            alpha = 1.0f;
        }
        setAlpha(alpha);
    }

    private void onShowAlphaUpdate(ValueAnimator animation){
        float alpha = (float) animation.getAnimatedValue();
        if (alpha > 1.0f){
            alpha = 1.0f;
        }
        setAlpha(alpha);
    }

    private void reorderShortcutChildren(View child, int targetIndex){
        if (!(child instanceof VSCustomDeepShortcutView)){
            return;
        }
        VSCustomDeepShortcutView shortcutsContainer = (VSCustomDeepShortcutView) child;
        final int count = shortcutsContainer.getChildCount();
        final ArrayList<View> viewList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (i == targetIndex){
                Collections.reverse(viewList);
            }
            final View shortcut = shortcutsContainer.getChildAt(i);
            viewList.add(shortcut);
        }
        Collections.reverse(viewList);
        shortcutsContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = viewList.get(i);
            LinearLayout.LayoutParams lp;
            if (view instanceof TextView){
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_height));
            }
            else if (view instanceof LinearLayout){
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.divider_height));
                lp.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_divider_new);
                lp.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_divider_new);
            }
            shortcutsContainer.addView(viewList.get(i), lp);
        }
    }

    protected void positionPopup() {
        // Align it with the original icon.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int width = getMeasuredWidth();
        LogUtils2.Logger.log("ArrowPopup", "width = " + width);
        final Resources res = getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.popup_vertical_padding);
        // This full height, padding included, decides placement above or below the icon, while the
        // bottom margin later uses the bare measured height.
        final int height = getMeasuredHeight() + padding;
        arrowPopupHeight = height;
        final int iconSize = res.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size);
        computeIconBounds(iconRect);
        ViewGroup shortcutsContainer = getPopupContainer();
        final Rect spaceRect = new Rect();

        int x1 = iconRect.left;
        int x2 = iconRect.right - width;
        xPosition = x1;

        LogUtils2.Logger.log("ArrowPopup", "x1 = " + xPosition);

        final int iconWidth = iconRect.width();
        LogUtils2.Logger.log("ArrowPopup", "iconWidth = " + iconWidth);
        // Shifts the popup so the arrow apex, apexOffset in from the popup's edge, lands on the
        // icon's centre. Example: an icon 100 px wide with apexOffset 20 gives xOffset 30.
        int xOffset = iconWidth / 2 - apexOffset;
        LogUtils2.Logger.log("ArrowPopup", "xOffset = " + xOffset);
        LogUtils2.Logger.log("ArrowPopup", "dragLayer right = " + shortcutsContainer.getRight());
        int leftBarrier = shortcutsContainer.getLeft() + spaceRect.left + edgeOffset;
        int rightBarrier = shortcutsContainer.getRight() - spaceRect.right - edgeOffset;
        final int rightEdgeIfLeftAligned = x1 + width + spaceRect.left + xOffset;
        final int leftEdgeIfRightAligned = x2 - xOffset;
        // Example: icon left 100 and right 200, popup width 300 and xOffset 30 give a right edge
        // of 430. A container right of 1080 with edgeOffset 24 puts the barrier at 1056, so left
        // alignment fits and xPosition ends at 130.
        boolean canBeLeftAligned = rightEdgeIfLeftAligned < rightBarrier;
        boolean canBeRightAligned = leftEdgeIfRightAligned > leftBarrier;
        LogUtils2.Logger.log("ArrowPopup", "horizontal align info: leftBarrier = " + leftBarrier + ","
                + "rightBarrier = " + rightBarrier + ",rightEdgeIfLeftAligned = " + rightEdgeIfLeftAligned + ","
                + "leftEdgeIfRightAligned = " + leftEdgeIfRightAligned + "," + "canBeLeftAligned = "
                + canBeLeftAligned + ",canBeRightAligned = " + canBeRightAligned);
        // Right alignment is chosen when left alignment would cross the right barrier, or in RTL
        // whenever right alignment fits.
        if (!canBeLeftAligned || isRtl && canBeRightAligned) {
            // The arrow points to the right side, align the right edge of the popup with the right edge of the icon
            xPosition = x2;
        }
        leftAligned = xPosition == x1;
        // The offset moves the popup toward the icon's centre: to the right when left-aligned and
        // to the left when right-aligned.
        xPosition += leftAligned ? xOffset : -xOffset;

        LogUtils2.Logger.log("ArrowPopup", "x2 = " + xPosition);

        final int iconHeight = iconRect.height();
        int y = iconRect.top - height;
        // Above the icon is preferred, but only if the popup's top stays more than one icon size
        // below the container's top. Otherwise the popup goes below the icon, with both paddings
        // as a gap.
        arrowBelow = y > shortcutsContainer.getTop() + spaceRect.top + iconSize;

        if (!arrowBelow) {
            y = iconRect.top + iconHeight + padding // top padding
                    + getResources().getDimensionPixelSize(R.dimen.popup_vertical_below_padding);
        }
        xPosition -= spaceRect.left;
        yPosition = y - spaceRect.top;
        int insetBottom = spaceRect.bottom;
        gravity = 0;
        // If even the below position runs past the container's bottom, computeAdapterY replaces
        // it.
        if (yPosition + height > shortcutsContainer.getBottom() - insetBottom) {
            LogUtils2.Logger.log("ArrowPopup", "can't place on icon above or below,adapter...");
            yPosition = computeAdapterY(shortcutsContainer, spaceRect, iconSize, height);
        }

        LogUtils2.Logger.log("ArrowPopup", "x3 = " + xPosition);

        setX(xPosition);
        if (Gravity.isVertical(gravity)) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // An above placement is pinned by its distance from the container's bottom and a below
        // placement by its distance from the top, so the popup edge nearest the icon stays fixed.
        if (arrowBelow) {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = getPopupContainer().getHeight()
                    - yPosition - getMeasuredHeight() - spaceRect.top;
        } else {
            lp.gravity = Gravity.TOP;
            lp.topMargin = yPosition + spaceRect.top;
        }
        applyBackground();
    }

    protected void onPreShow(boolean animate) {}

    /**
     * Shows and animates in this popup when calling showAt(). Override this if you want
     * new or greater animations.
     */
    protected void animateShow() {
        setVisibility(View.VISIBLE);
        // 进场放大效果
        AnimatorSet animatorSet = new AnimatorSet();
        // The pivot must be set before scaling so the popup grows out of the arrow apex.
        updatePivot();
        float targetScale = 1.02f;
        float startScale = 0f;
        ValueAnimator scaleShowAnimator = ObjectAnimator.ofFloat(this, ViewProperties.SCALE, startScale,
                targetScale);
        scaleShowAnimator.setDuration(250);
        scaleShowAnimator.setInterpolator(enterInterpolator);

        float startScaleSecond = 1.02f;
        float targetScaleSecond = 1.0f;
        ValueAnimator scaleShowSecondAnimator = ObjectAnimator.ofFloat(this, ViewProperties.SCALE,
                startScaleSecond, targetScaleSecond);
        scaleShowSecondAnimator.setDuration(250);
        scaleShowSecondAnimator.setInterpolator(exitInterpolator);

        // 淡入效果
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setDuration(250);
        fadeInAnimator.setInterpolator(enterInterpolator);
        fadeInAnimator.addUpdateListener(this::onShowAlphaUpdate);

        animatorSet.addListener(new AnimationCallback() {
            @Override
            public void onStart(Animator animation) {
                super.onStart(animation);
            }

            @Override
            public void onEnd(Animator animation) {
                super.onEnd(animation);
                onCloseComplete();
                // Clearing currentAnimator means a later hide does not try to cancel a finished
                // set; alpha is forced to exactly 1 at the end.
                currentAnimator = null;
                setAlpha(1);
            }
        });

        currentAnimator = animatorSet;
        // The fade and the grow to 1.02 run together for 250 ms, then the settle to 1.0 runs for
        // another 250 ms, so a full show takes 500 ms.
        animatorSet.play(fadeInAnimator).with(scaleShowAnimator);
        animatorSet.play(scaleShowSecondAnimator).after(scaleShowAnimator);
        animatorSet.start();
    }

    protected void animateHide() {
        // open is cleared before the set starts, so a second call during the fade returns here.
        if (!open) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        open = false;
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator hideInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        updatePivot();
        ObjectAnimator startScaleHideAnimator = ObjectAnimator.ofFloat(this, ViewProperties.SCALE, 1, 0);
        startScaleHideAnimator.setDuration(250);
        startScaleHideAnimator.setInterpolator(hideInterpolator);

        // Fading from the current alpha avoids a jump when a hide interrupts a show that has not
        // finished fading in.
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(getAlpha(), 0.0f);
        fadeOutAnimator.setDuration(250);
        fadeOutAnimator.setInterpolator(hideInterpolator);
        fadeOutAnimator.addUpdateListener(this::onHideAlphaUpdate);

        prepareAnimations(animatorSet);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                // With hideOnAnimationEnd the view stays attached but invisible; otherwise
                // hideImmediately removes it from the container.
                if (hideOnAnimationEnd) {
                    setVisibility(INVISIBLE);
                } else {
                    hideImmediately();
                }
            }
        });

        currentAnimator = animatorSet;
        animatorSet.play(fadeOutAnimator).with(startScaleHideAnimator);
        animatorSet.start();
    }

    public void showAt(int flags) {
        // Kept invisible until animateShow, so the popup is not drawn at an unpositioned spot.
        setVisibility(INVISIBLE);
        open = true;
        // Add the popup to dragLayer and measure so that we can get the width for positioning.
        ViewParent parent = getParent();
        // A view that already has a parent cannot be added again, so it is first detached from a
        // previous drag layer.
        if (parent instanceof FenvaTecDragLayer) {
            ((FenvaTecDragLayer) parent).removeView(this);
        }
        getPopupContainer().addView(this);

        // Must run after addView, because positionPopup casts the layout params the container
        // assigned.
        positionPopup();

        View child = getChildAt(0);
        if (child instanceof VSCustomDeepShortcutView) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int tempMargin = lp.bottomMargin;
            lp.bottomMargin = lp.topMargin;
            lp.topMargin = tempMargin;
        }

        onPreShow(false);
        animateShow();
    }

    /**
     * Hide the popup immediately.
     */
    protected void hideImmediately() {
        // Cancels any running show or hide and resets both flags; removal tolerates a missing
        // container.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        open = false;
        hideOnAnimationEnd = false;
        ViewGroup shortcutsContainer = getPopupContainer();
        if (shortcutsContainer != null) {
            shortcutsContainer.removeView(this);
        }
    }

    public <T extends View> T inflateChild(int resId, ViewGroup viewGroup) {
        // Inflating with attachToRoot false still uses viewGroup to build the layout params.
        // Because of the unchecked cast, a wrong T fails at the caller.
        View v = inflater.inflate(resId, viewGroup, false);
        viewGroup.addView(v);
        return (T) v;
    }

    private void updatePivot() {
        // The pivot sits on the arrow apex: apexOffset in from the aligned side, on the bottom
        // edge when the popup is above the icon and on the top edge otherwise. Example: width 300,
        // apexOffset 20 and right alignment give pivot X 280.
        int posX = leftAligned ? apexOffset : getMeasuredWidth() - apexOffset;
        int posY = arrowBelow ? getMeasuredHeight() : 0;

        setPivotX(posX);
        setPivotY(posY);
    }

    /**
     * Applies the background directly on the popup container
     */
    private void applyBackground() {
        setBackgroundResource(R.drawable.pop_background);
    }

    public int getArrowPopupHeight() {
        return arrowPopupHeight;
    }

    protected ViewGroup getPopupContainer() {
        if (FenvaTecLauncher.getInstance() != null){
            return FenvaTecLauncher.getInstance().getDragLayer();
        }
        return null;
    }

    public int getSpringBackSize() {
        return springBackSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewGroup shortcutsContainer = getPopupContainer();
        // Translation plus the layout bounds gives the on-screen edges; if either edge leaves the
        // container, the popup is centred horizontally. Example: a container 1080 wide and a popup
        // 400 wide give X 340.
        if (getTranslationX() + left < 0 || getTranslationX() + right > shortcutsContainer.getWidth()) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if (Gravity.isHorizontal(gravity)) {
            setX(shortcutsContainer.getWidth() / 2 - getMeasuredWidth() / 2);
        }
        if (Gravity.isVertical(gravity)) {
            setY(shortcutsContainer.getHeight() / 2 - getMeasuredHeight() / 2);
        }
    }
}
