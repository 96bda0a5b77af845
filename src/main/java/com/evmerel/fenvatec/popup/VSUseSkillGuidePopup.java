/*
 * Shows a looping guide bubble next to an anchor view in the drag layer. create inflates one of
 * two layouts depending on the item's row. The fluent setters record the anchor, offset, position
 * and title, and show adds the view with margins computed from the anchor rectangle. While the
 * bubble is shown, an up-then-down motion of the title and icon repeats until dismiss cancels it,
 * fades the view out and removes it.
 */
package com.evmerel.fenvatec.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.ui.animation.listener.AnimationCallback;
import com.evmerel.fenvatec.util.LogUtils2;

public class VSUseSkillGuidePopup extends RelativeLayout {
    /** top anchor to show this popup */
    public static int POSITION_TOP = 0;
    /** bottom anchor to show this popup */
    public static int POSITION_BOTTOM = 1;
    /**
     * showInterpolator drives the outward half of the loop, and hideInterpolator drives the return
     * half.
     */
    private final PathInterpolator showInterpolator = new PathInterpolator(0.25f, 0.24f, 0.25f, 1f);
    private final PathInterpolator hideInterpolator = new PathInterpolator(0.17f, 0.00f, 0.34f, 1f);
    private TextView titleView;
    private ImageView iconView;
    private ImageView iconShadowView;
    private LinearLayout titleLayout;
    /** the anchor view to show this popup */
    private View anchorView;
    /** 气泡宽 */
    private int popupWidth;
    /** 气泡高 */
    private int popupHeight;
    /**
     * Added to the top margin for POSITION_TOP and subtracted for POSITION_BOTTOM, so a positive
     * value pulls the bubble toward the anchor in both cases.
     */
    private int anchorOffset;
    /**
     * While this is true, the loop set restarts itself each time it ends.
     */
    private boolean animating;
    private AnimatorSet animatorSet;
    private int position = POSITION_TOP;
    private boolean shown;
    /**
     * Anchor bounds in drag-layer coordinates, captured by attachToAnchor; they stay empty if no
     * anchor was set.
     */
    private Rect anchorRect = new Rect();

    public VSUseSkillGuidePopup(Context context) {
        this(context, null);
    }

    public VSUseSkillGuidePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static VSUseSkillGuidePopup create(Context context, ItemInfo info) {
        // Items in row 0 get the _bottom layout; every other item, and a null info, gets the
        // default one. The layout's root must be this class for the cast to succeed.
        if (info != null && info.getCellY() == 0) {
            return (VSUseSkillGuidePopup) View.inflate(context, R.layout.virtual_system_use_skill_guide_bottom, null);
        } else {
            return (VSUseSkillGuidePopup) View.inflate(context, R.layout.virtual_system_use_skill_guide, null);
        }
    }

    private void attachToAnchor() {
        if (anchorView != null) {
            // Captured once, when the anchor is set, so the anchor must already be laid out, and
            // later moves are not followed.
            FenvaTecLauncher.getInstance().getDragLayer().getRectInDragLayer(anchorView, anchorRect);
        }
    }

    private void startLoopAnimation() {
        animating = true;
        animatorSet = new AnimatorSet();
        // First half: over 600 ms the title and icon translate from 0 to 21 px, while the icon's Y
        // scale and the shadow's scale shrink from 1 to 0.85. Example: at fraction 0.5 the
        // translation is 10.5 and the scale 0.925.
        ValueAnimator upAnimator = ValueAnimator.<Float>ofFloat(0f, 1f);
        double scale = 0.15;
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float aFloat = animation.getAnimatedFraction();

                titleLayout.setTranslationY(21 * aFloat);
                iconView.setTranslationY(21 * aFloat);
                float s = (float) (1f - aFloat * scale);
                iconView.setScaleY(s);
                iconShadowView.setScaleX(s);
                iconShadowView.setScaleY(s);
            }
        });
        upAnimator.setDuration(600);
        upAnimator.setInterpolator(showInterpolator);

        // The second half mirrors the first over 700 ms, returning the translation to 0 and the
        // scale to 1.
        ValueAnimator downAnimator = ValueAnimator.<Float>ofFloat(0f, 1f);
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float aFloat = animation.getAnimatedFraction();

                titleLayout.setTranslationY(21 * (1 - aFloat));

                iconView.setTranslationY(21 * (1 - aFloat));

                float s = (float) (1f - (1 - aFloat) * scale);
                iconView.setScaleY(s);
                iconShadowView.setScaleX(s);
                iconShadowView.setScaleY(s);
            }
        });
        downAnimator.setDuration(700);
        downAnimator.setInterpolator(hideInterpolator);

        animatorSet.play(upAnimator).before(downAnimator);
        // animateDismiss clears animating before cancelling, so any end callback fired by the
        // cancel does not restart the loop.
        animatorSet.addListener(new AnimationCallback() {
            @Override
            public void onEnd(Animator animation) {
                if (animating) {
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();
    }

    private void animateDismiss() {
        if (animatorSet != null) {
            animating = false;
            animatorSet.cancel();
            animatorSet = null;
        }
        // The view is removed and shown cleared only after the 300 ms fade, so show calls made
        // during the fade are ignored.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1f, 0f });
        anim.setInterpolator(Interpolators.USE_SKILL_GUIDE_SHOW_AND_DISMISS);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new AnimationCallback() {
            @Override
            public void onEnd(Animator animation) {
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null) {
                    FenvaTecLauncher.getInstance().getDragLayer().removeView(VSUseSkillGuidePopup.this);
                }
                shown = false;
            }
        });
    }

    private void animateShow() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0f, 1f });
        anim.setInterpolator(Interpolators.USE_SKILL_GUIDE_SHOW_AND_DISMISS);
        anim.setDuration(300);
        anim.start();

        // shown is set as the fade starts, not when it finishes.
        shown = true;
    }

    public VSUseSkillGuidePopup setAnchorOffset(int anchorOffset) {
        this.anchorOffset = anchorOffset;
        return this;
    }

    public VSUseSkillGuidePopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        attachToAnchor();
        return this;
    }

    public VSUseSkillGuidePopup setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public void show() {
        if (shown) {
            return;
        }
        // 添加到dragLayer
        FenvaTecLauncher.getInstance().getDragLayer().addView(this);
        // 设置位置
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the bubble over the anchor using the fixed popupWidth rather than a measured
        // width. Example: an anchor spanning 200 to 300 with width 160 gives leftMargin 170.
        lp.leftMargin = (anchorRect.left + anchorRect.right) / 2 - popupWidth / 2;
        if (position == POSITION_TOP) {
            // The bubble's bottom sits at the anchor's top, shifted down by anchorOffset. Example:
            // anchor top 500, popupHeight 120 and offset 10 give 390. A position other than the
            // two constants leaves topMargin at 0.
            lp.topMargin = anchorRect.top - popupHeight + anchorOffset;
        } else if (position == POSITION_BOTTOM) {
            lp.topMargin = anchorRect.bottom - anchorOffset;
        }
        setLayoutParams(lp);
        LogUtils2.Logger.log("UseSkillGuidePopup", "lp topMargin :" + lp.topMargin);
        LogUtils2.Logger.log("UseSkillGuidePopup", "lp leftMargin:" + lp.leftMargin);

        animateShow();
        startLoopAnimation();
    }

    public VSUseSkillGuidePopup setPosition(int position) {
        this.position = position;
        return this;
    }

    public void dismiss() {
        animateDismiss();
    }

    public boolean isGuideShown() {
        return shown;
    }

    /**
     * Caches the child views and the fixed size after inflation. setTitle and the animations rely
     * on these, so instances must come from inflation such as create.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.use_skill_guide_title);
        iconView = (ImageView) findViewById(R.id.use_skill_guide_icon);
        iconShadowView = (ImageView) findViewById(R.id.use_skill_guide_icon_shadow);
        titleLayout = (LinearLayout) findViewById(R.id.use_skill_guide_title_ll);

        popupWidth = getResources().getDimensionPixelOffset(R.dimen.use_skill_guide_popup_width);
        popupHeight = getResources().getDimensionPixelOffset(R.dimen.use_skill_guide_popup_height);
    }
}
