/*
 * A guide bubble pinned to an anchor view inside the launcher's drag layer. inflate picks a top or
 * bottom layout, and the chained setters store the text, the anchor rect, the position and the
 * vertical offset. show adds the bubble to the drag layer with margins computed from the anchor
 * rect, fades it in and starts a bounce that loops while animating is true. dismiss stops that
 * loop, fades the bubble out and removes it when the fade completes. setText needs onFinishInflate
 * to have run, and setAnchor needs the launcher's drag layer whenever the anchor is non-null.
 */
package com.evmerel.launcher2.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.anim.Interpolators;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

public class UseSkillGuidePopup extends RelativeLayout {
    private static final String TAG = "UseSkillGuidePopup";
    public static int POSITION_ABOVE = 0;
    public static int POSITION_BELOW = 1;

    public TextView messageText;
    public LinearLayout contentLayout;
    public ImageView arrowImage;
    public ImageView iconImage;
    public View anchorView;
    public int arrowWidth;
    public int arrowHeight;
    public Rect anchorRect;
    public int verticalOffset;
    public int position = POSITION_ABOVE;
    /**
     * Set true by animateShow and false only when the dismiss fade completes, so a show call
     * during that fade is ignored.
     */
    public boolean shown;

    /**
     * Cleared only by animateDismiss; while it is true the bounce set restarts each time it
     * completes.
     */
    public boolean animating;
    public AnimatorSet bounceAnimator;

    /**
     * Drives the downward bounce phase, while settleInterpolator drives the return phase.
     */
    public final PathInterpolator bounceInterpolator = new PathInterpolator(0.25f, 0.24f, 0.25f, 1f);
    public final PathInterpolator settleInterpolator = new PathInterpolator(0.17f, 0f, 0.34f, 1f);

    public UseSkillGuidePopup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        anchorRect = new Rect();
    }

    /**
     * A priority of 0 selects the bottom layout, and a null item or any other priority selects the
     * top one.
     */
    public static UseSkillGuidePopup inflate(Context context, ItemInfo2 itemInfo2) {
        if (itemInfo2 == null) {
            return (UseSkillGuidePopup) inflate(context, R.layout.use_skill_guide_popup_top, null);
        }
        if (itemInfo2.getPriority() == 0) {
            return (UseSkillGuidePopup) inflate(context, R.layout.use_skill_guide_popup_bottom, null);
        }
        return (UseSkillGuidePopup) inflate(context, R.layout.use_skill_guide_popup_top, null);
    }

    public final void updateAnchorRect() {
        if (anchorView != null) {
            // Fills anchorRect with the anchor's bounds in drag-layer coordinates; with no anchor
            // the rect keeps its earlier value, which is empty from the constructor.
            Launcher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(anchorView, anchorRect);
        }
    }

    public void dismiss() {
        animateDismiss();
    }

    public final void animateDismiss() {
        if (bounceAnimator != null) {
            // animating is cleared before the cancel so that, if the completion listener is
            // reached, it does not restart the loop.
            animating = false;
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
        // The fade always starts from full opacity, whatever the current alpha is.
        ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        dismissAnimator.setInterpolator(Interpolators.USE_SKILL_GUIDE_SHOW_AND_DISMISS);
        dismissAnimator.setDuration(300L);
        dismissAnimator.start();
        dismissAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationComplete(Animator animator) {
                // The view is removed only if the launcher and its drag layer still exist, but
                // shown is reset either way.
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    Launcher.getInstance().getDragLayer().removeView(UseSkillGuidePopup.this);
                }
                shown = false;
            }
        });
    }

    @SuppressLint("NewApi")
    public final void startBounceAnimation() {
        animating = true;
        bounceAnimator = new AnimatorSet();
        ValueAnimator bounceAnim = ValueAnimator.ofFloat(0f, 1f);
        bounceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // In the bounce phase the fraction runs from 0 to 1, moving the content and arrow
                // down by up to 21 px and shrinking the arrow's height and the icon to 85%; at 0.5
                // that is 10.5 px and a scale of 0.925.
                float fraction = animation.getAnimatedFraction();
                contentLayout.setTranslationY(21f * fraction);
                arrowImage.setTranslationY(21f * fraction);
                arrowImage.setScaleY((float) (1.0 - fraction * 0.15));
                iconImage.setScaleX((float) (1.0 - fraction * 0.15));
                iconImage.setScaleY((float) (1.0 - fraction * 0.15));
            }
        });
        bounceAnim.setDuration(600L);
        bounceAnim.setInterpolator(bounceInterpolator);

        ValueAnimator settleAnim = ValueAnimator.ofFloat(0f, 1f);
        settleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // In the settle phase the fraction runs from 1 back to 0, returning to no offset
                // and full scale.
                float fraction = 1f - animation.getAnimatedFraction();
                contentLayout.setTranslationY(21f * fraction);
                arrowImage.setTranslationY(21f * fraction);
                arrowImage.setScaleY((float) (1.0 - fraction * 0.15));
                iconImage.setScaleX((float) (1.0 - fraction * 0.15));
                iconImage.setScaleY((float) (1.0 - fraction * 0.15));
            }
        });
        settleAnim.setDuration(700L);
        settleAnim.setInterpolator(settleInterpolator);

        // The 600 ms bounce plays before the 700 ms settle, so one cycle lasts 1300 ms.
        bounceAnimator.play(bounceAnim).before(settleAnim);
        bounceAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationComplete(Animator animator) {
                // Restarting the whole set on each completion keeps the loop going until
                // animateDismiss clears animating.
                if (animating) {
                    bounceAnimator.start();
                }
            }
        });
        bounceAnimator.start();
    }

    public final void animateShow() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alphaAnimator.setInterpolator(Interpolators.USE_SKILL_GUIDE_SHOW_AND_DISMISS);
        alphaAnimator.setDuration(300L);
        alphaAnimator.start();
        Logger.debug(TAG, "doShowAnim");
        // shown becomes true at once, not after the fade finishes.
        shown = true;
    }

    public boolean isShowing() {
        return shown;
    }

    public UseSkillGuidePopup setAnchor(View view) {
        anchorView = view;
        // The rect is captured now, and show uses it as it stands, so it reflects where the anchor
        // was when this was called.
        updateAnchorRect();
        return this;
    }

    public UseSkillGuidePopup setPosition(int pos) {
        // Any value other than the two constants leaves topMargin at 0 in show.
        position = pos;
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        messageText = (TextView) findViewById(R.id.use_skill_guide_text);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        iconImage = (ImageView) findViewById(R.id.use_skill_guide_icon);
        contentLayout = (LinearLayout) findViewById(R.id.use_skill_guide_content);
        // The arrow size in pixels is used by show to center the bubble horizontally and to lift
        // it above the anchor.
        arrowWidth = getResources().getDimensionPixelOffset(R.dimen.use_skill_guide_popup_arrow_width);
        arrowHeight = getResources().getDimensionPixelOffset(R.dimen.use_skill_guide_popup_arrow_height);
    }

    public UseSkillGuidePopup setText(String text) {
        messageText.setText(text);
        return this;
    }

    public UseSkillGuidePopup setVerticalOffset(int offset) {
        verticalOffset = offset;
        return this;
    }

    /**
     * The shown guard stops a second addView while the bubble is attached or still fading out.
     */
    public void show() {
        if (!shown) {
            Launcher.getInstance().getDragLayer().addView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            // Anchor center minus half the arrow width: an anchor from 100 to 300 with an arrow
            // width of 40 gives 200 − 20 = 180.
            layoutParams.leftMargin = (anchorRect.left + anchorRect.right) / 2 - arrowWidth / 2;
            if (position == POSITION_ABOVE) {
                // Above: the anchor top minus the arrow height plus the offset, so a top of 500,
                // an arrow height of 30 and an offset of 10 give 480; below, the offset is
                // subtracted from the anchor bottom.
                layoutParams.topMargin = (anchorRect.top - arrowHeight + verticalOffset);
            } else if (position == POSITION_BELOW) {
                layoutParams.topMargin = anchorRect.bottom - verticalOffset;
            }
            setLayoutParams(layoutParams);
            Logger.debug(TAG, "lp topMargin :" + layoutParams.topMargin);
            Logger.debug(TAG, "lp leftMargin:" + layoutParams.leftMargin);
            animateShow();
            startBounceAnimation();
        }
    }
}
