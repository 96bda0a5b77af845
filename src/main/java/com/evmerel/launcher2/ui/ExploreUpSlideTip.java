/*
 * Shows a guidance bubble over the launcher in one of two modes. The up-slide mode places the
 * bubble at a fixed fraction of the screen height, pops it in, and pulses two circles. The deform
 * mode places the bubble next to a grid cell and hides both circles. onFinishInflate looks up the
 * bubble and circle children by id, and each show method builds new animators, stores them in
 * fields and starts them. Each hide method first cancels every stored animator through
 * cancelAllAnimators, then plays the show animation in reverse. A 250 ms close set then makes the
 * view INVISIBLE when it ends. The cell coordinates and screen id are only stored here for
 * callers.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.R;
import app.launcher.config.NavBarManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import property.ViewProperties;
import log2.Logger;

/**
 * 上滑新功能引导
 */
public class ExploreUpSlideTip extends RelativeLayout {
    private static final String TAG = "Launcher.ExploreUpSlideTip";
    /**
     * Pixel offset added to the bubble's measured width, and used as the vertical overlap against
     * the cell, in adjustDeformMargin.
     */
    private static final int DEFORM_TIP_OFFSET = 27;
    /**
     * Fraction of this view's height that the bubble starts below its resting place while it pops
     * in.
     */
    private static final float HALF_RATIO = 0.5f;

    private RelativeLayout popView;
    private ImageView circleOutView;
    private ImageView circleInView;

    private long screenId;

    /**
     * Shared by every instance; popInterpolator drives the show animations and repeatInterpolator
     * drives the pulsing and closing ones.
     */
    private static PathInterpolator popInterpolator = new PathInterpolator(0.25f, 0.07f, 0.25f, 1f);
    private static PathInterpolator fadeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static PathInterpolator repeatInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1f);

    /**
     * Each create or hide method overwrites its own field, so cancelAllAnimators can only reach
     * the most recently built animator of each kind.
     */
    private AnimatorSet closeAnimatorSet = null;
    private ObjectAnimator circleTopScaleRepeat = null;
    private ObjectAnimator circleBottomScale = null;
    private ObjectAnimator circleBottomAlpha = null;
    private AnimatorSet topCircleAniSet = null;
    private AnimatorSet popAniSet = null;
    //形变弹框动画集合
    private AnimatorSet deformShowAniSet = null;
    private AnimatorSet deformCloseAniSet = null;

    /**
     * Stays -1 until a caller sets the cell through setCellX and setCellY.
     */
    private int cellX = -1;
    private int cellY = -1;

    public ExploreUpSlideTip(Context context) {
        super(context);
    }

    public ExploreUpSlideTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExploreUpSlideTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 上滑引导气泡中圆圈动效
     */
    public AnimatorSet createCircleAnimator(ImageView circleInView, ImageView circleOutView) {
        // The first 250 ms scale the inner circle from 0 to 1 while the outer circle is held at
        // alpha 0. After that, three infinite 1000 ms loops run: the inner circle pulses 1→1.1→1,
        // and the outer circle grows from 0.53 to 1 while fading from 1 to 0. Because the loops
        // never end, the set keeps running until it is cancelled.
        topCircleAniSet = new AnimatorSet();
        ObjectAnimator show = ObjectAnimator.ofFloat(circleInView, ViewProperties.SCALE, new float[]{0f, 1f});
        show.setDuration(250L);
        show.setInterpolator(popInterpolator);
        // A 0→0 alpha keeps the outer ring hidden during the intro rather than fading it.
        ObjectAnimator hide = ObjectAnimator.ofFloat(circleOutView, View.ALPHA, new float[]{0f, 0f});
        hide.setDuration(250L);
        circleTopScaleRepeat = ObjectAnimator.ofFloat(circleInView, ViewProperties.SCALE, new float[]{1f, 1.1f, 1f});
        circleTopScaleRepeat.setDuration(1000L).setRepeatCount(-1);
        circleTopScaleRepeat.setInterpolator(repeatInterpolator);
        circleTopScaleRepeat.setRepeatMode(ValueAnimator.RESTART);

        circleBottomScale = ObjectAnimator.ofFloat(circleOutView, ViewProperties.SCALE, new float[]{0.53f, 1f});
        circleBottomScale.setDuration(1000L).setRepeatCount(-1);
        circleBottomScale.setRepeatMode(ValueAnimator.RESTART);
        circleBottomScale.setInterpolator(repeatInterpolator);

        circleBottomAlpha = ObjectAnimator.ofFloat(circleOutView, View.ALPHA, new float[]{1f, 0f});
        circleBottomAlpha.setDuration(1000L).setRepeatCount(-1);
        circleBottomAlpha.setRepeatMode(ValueAnimator.RESTART);
        circleBottomAlpha.setInterpolator(repeatInterpolator);

        // The first line orders intro before the inner loop; playTogether then attaches the two
        // outer-circle loops to that same loop, so all three start together after the intro.
        topCircleAniSet.play(show).with(hide).before(circleTopScaleRepeat);
        topCircleAniSet.playTogether(circleTopScaleRepeat, circleBottomScale, circleBottomAlpha);
        // hideExploreTip fades the inner circle to alpha 0, so without this reset the next show
        // would scale an invisible circle.
        topCircleAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                circleInView.setAlpha(1.f);
            }
        });
        return topCircleAniSet;
    }


    /**
     * 上滑引导气泡出现动效
     */
    public AnimatorSet createPopAnimator(final RelativeLayout popView) {
        // Fades and scales the bubble from 0 to 1 over 250 ms, and also slides it up into place.
        // Reversing the set plays it backwards, which is how the hide methods close the bubble.
        popAniSet = new AnimatorSet();
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(popView, View.ALPHA,
                new float[]{0f, 1f});
        final ObjectAnimator scaleObjectAnimator = ObjectAnimator.ofFloat(popView, ViewProperties.SCALE, new float[]{0f, 1f});
        scaleObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = animation.getAnimatedFraction();
                // Offset shrinks to 0 as the fraction reaches 1; e.g. with a height of 200, it is
                // 100 px below at fraction 0 and 50 px below at fraction 0.5.
                float translation = getHeight() * HALF_RATIO * (1 - value);
                popView.setTranslationY(translation);
            }
        });
        popAniSet.setDuration(250L);
        popAniSet.setInterpolator(popInterpolator);
        popAniSet.playTogether(fadeAnimator, scaleObjectAnimator);
        return popAniSet;
    }

    /**
     * 更新上滑引导气泡的上边距
     */
    public void updateTopMargin() {
        // Returns before anything is laid out if the view has no layout params yet, for example
        // before it is attached to a parent.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // iconSize starts as the full screen height and becomes the base the ratio is applied to.
        int iconSize = LauncherEnvironmentManager.getInstance().getScreenHeight();

        final float topRatio;
        if (NavBarManager.getInstance().isNavKeyOn()) {
            topRatio = 0.832f;
            // While the navigation keys are shown, their height is removed first and a slightly
            // larger ratio is used.
            iconSize -= NavBarManager.getInstance().getNavKeyHeight();
        } else {
            topRatio = 0.82f;
        }
        // Example: a 2400 px screen with no navigation keys gives 2400 * 0.82 = 1968; with 120 px
        // keys shown, it gives 2280 * 0.832 = 1896.96, truncated to 1896.
        int topMargin = (int) (iconSize * topRatio);

        layoutParams.topMargin = topMargin;
        // Reassigning the params makes the new margin take effect on the next layout.
        setLayoutParams(layoutParams);
    }

    /**
     * 适配形变弹窗在不同位置的显示效果
     */
    public void adjustDeformMargin(int coverX, int coverY) {
        // Positions the bubble from a cell's column and row. Horizontally, it starts at the cell's
        // left edge (cell width × column) and shifts by half a cell minus one third or two thirds
        // of the widened bubble. Vertically, in row 0 the bubble is placed under the cell, and in
        // every other row it is lifted by its own height so it sits above the cell. Each branch
        // also chooses a background drawable to match that placement.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popView.getLayoutParams();
        if (LauncherEnvironmentManager.getInstance() == null) {
            return;
        }
        try {
            // Measured with UNSPECIFIED specs to get the bubble's natural size, even if it has not
            // been laid out yet.
            popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popView.getMeasuredWidth();
            int applyWidth = popView.getMeasuredWidth();
            final int popViewDeformWidth = applyWidth + DEFORM_TIP_OFFSET;
            final int result = popView.getMeasuredHeight();

            //获取单元格宽高px
            final int screenWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
            final int cellHeightPx = LauncherEnvironmentManager.getInstance().getCellHeight();
            //初始mark点的x，y坐标值
            int x = coverX;
            int y = coverY;
            int width = screenWidth * x;
            int marginStart;
            int marginTop = -DEFORM_TIP_OFFSET;
            //如果图标在第一列且不在第一行
            if (coverX == 0 && coverY > 0) {
                popView.setBackground(getResources().getDrawable(R.drawable.icon_deform_tip_x_zero_bg));
                // Integer math; e.g. a 273 px bubble gives a widened width of 300, and with a 200
                // px cell the shift is 100 - 100 = 0.
                marginStart = screenWidth / 2 - (popViewDeformWidth * 1 / 3);
                marginTop = -result + DEFORM_TIP_OFFSET;
            } else if (coverY == 0 && coverX > 0) {
                //如果图标在第一行且不在第一列
                popView.setBackground(getResources().getDrawable(R.drawable.icon_deform_tip_y_zero_bg));
                marginStart = screenWidth / 2 - (popViewDeformWidth * 2 / 3);
                // Moving to the next row puts the bubble's top just below the icon cell,
                // overlapping it by DEFORM_TIP_OFFSET.
                y++;
                marginTop = -DEFORM_TIP_OFFSET;
            } else if (coverX == 0 && coverY == 0) {
                //如果图标在第一行第一列
                popView.setBackground(getResources().getDrawable(R.drawable.icon_deform_tip_y_zero_x_zero_bg));
                // Only the top-left case clamps at 0, keeping the bubble from starting left of the
                // grid.
                marginStart = Math.max(0, screenWidth / 2 - (popViewDeformWidth * 1 / 3));
                y++;
                marginTop = -DEFORM_TIP_OFFSET;
            } else {
                //非第一行第一列
                marginStart = screenWidth / 2 - (popViewDeformWidth * 2 / 3);
                marginTop = -result + DEFORM_TIP_OFFSET;
            }
            // Example for column 2, row 3 with a 200 px cell and a 300 px widened width: start =
            // 100 - 200 + 400 = 300, and top = 27 - height + 3 × cell height.
            lp.setMarginStart(marginStart + width);
            lp.topMargin = marginTop + y * cellHeightPx;
            Logger.debug(TAG, "adapterDeformMaginTop: width= " + width + "; height= " + coverY * cellHeightPx);
        } catch (Exception e) {
            // Any failure while measuring or reading cell sizes is only logged, and the margins
            // keep whatever values were set before.
            Logger.error(TAG, "adapterDeformMaginTop: " + e);
        }
    }

    /**
     * 创建形变显示动效
     */
    public AnimatorSet createDeformShowAnimator(final RelativeLayout popView) {
        // Same fade and scale as the pop animation but without the upward slide, because the
        // deform bubble is anchored to a cell.
        deformShowAniSet = new AnimatorSet();
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(popView, View.ALPHA,
                new float[]{0f, 1f});
        final ObjectAnimator scaleObjectAnimator = ObjectAnimator.ofFloat(popView, ViewProperties.SCALE, new float[]{0f, 1f});
        deformShowAniSet.setDuration(250L);
        deformShowAniSet.setInterpolator(popInterpolator);
        deformShowAniSet.playTogether(fadeAnimator, scaleObjectAnimator);
        return deformShowAniSet;
    }

    /**
     * 上滑引导弹窗显示，气泡缩放
     */
    public void startExploreTipAnimation() {
        // The top margin is recomputed on every start so that changes to the navigation keys since
        // inflation are picked up.
        Logger.debug(TAG, "start explore tip animation");
        updateTopMargin();
        setVisibility(View.VISIBLE);
        createPopAnimator(popView).start();
        createCircleAnimator(circleInView, circleOutView).start();
    }

    /**
     * 形变引导弹窗显示
     */
    public void showDeformTip() {
        // The position comes from whatever adjustDeformMargin last wrote, so that call belongs
        // before this one.
        Logger.debug(TAG, "start explore tip animation");
        setVisibility(View.VISIBLE);
        createDeformShowAnimator(popView).start();
        circleInView.setVisibility(View.GONE);
        circleOutView.setVisibility(View.GONE);
    }

    /**
     * 结束上滑引导弹窗动画
     */
    public void hideExploreTip() {
        // A close already in progress is left to finish, so repeated hide calls do not restart it.
        if (closeAnimatorSet != null && closeAnimatorSet.isRunning()) {
            return;
        }
        cancelAllAnimators();
        closeAnimatorSet = new AnimatorSet();
        final AnimatorSet popAnimatorlSet = createPopAnimator(popView);
        // reverse() starts the pop animation on its own, from its end values back to 0, and runs
        // alongside closeAnimatorSet.
        popAnimatorlSet.reverse();

        final ObjectAnimator topCircleScale = ObjectAnimator.ofFloat(circleInView, ViewProperties.SCALE,
                new float[]{getScaleX(), 0f});
        final ObjectAnimator topCircleAlpha = ObjectAnimator.ofFloat(circleInView, View.ALPHA,
                new float[]{1f, 0f});
        final ObjectAnimator bottomCircleAlpha = ObjectAnimator.ofFloat(circleOutView, View.ALPHA,
                new float[]{circleOutView.getAlpha(), 0f});

        // Circles collapse in parallel with the bubble; both use 250 ms, so they finish together.
        closeAnimatorSet.playTogether(topCircleScale, topCircleAlpha, bottomCircleAlpha);
        closeAnimatorSet.setDuration(250L);
        closeAnimatorSet.setInterpolator(repeatInterpolator);

        closeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
                setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "close explore tip animation");
            }
        });
        closeAnimatorSet.start();
    }

    /**
     * 结束形变引导弹窗动画
     */
    public void hideDeformTip() {
        // Guard against restarting a close that is already running, as in hideExploreTip.
        if (deformCloseAniSet != null && deformCloseAniSet.isRunning()) {
            return;
        }
        cancelAllAnimators();
        deformCloseAniSet = new AnimatorSet();
        final AnimatorSet popAnimatorlSet = createDeformShowAnimator(popView);
        popAnimatorlSet.reverse();

        // A plain 0→1 animator acts as a 250 ms timer, so the end listener hides the view once the
        // reversed show animation has had time to finish.
        deformCloseAniSet.play(ValueAnimator.ofFloat(0f, 1f));
        deformCloseAniSet.setDuration(250L);
        deformCloseAniSet.setInterpolator(repeatInterpolator);

        deformCloseAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "close deform tip animation");
            }
        });
        deformCloseAniSet.start();
    }

    /**
     * Stops only animators that exist and are running. The infinite circle loops are cancelled
     * both one by one and through their parent set, and cancelling a running close set still fires
     * its end callback, which makes the view INVISIBLE.
     */
    public void cancelAllAnimators() {
        Logger.debug(TAG, "cancel all exploreTipsAni");
        //取消所有动效
        if (circleTopScaleRepeat != null && circleTopScaleRepeat.isRunning()) {
            Logger.debug(TAG, "mCircleTopScaleRepeat cancel");
            circleTopScaleRepeat.cancel();
        }
        if (circleBottomScale != null && circleBottomScale.isRunning()) {
            Logger.debug(TAG, "mCircleBottomScale cancel");
            circleBottomScale.cancel();
        }
        if (circleBottomAlpha != null && circleBottomAlpha.isRunning()) {
            Logger.debug(TAG, "mCircleBottomAlpha cancel");
            circleBottomAlpha.cancel();
        }
        if (topCircleAniSet != null && topCircleAniSet.isRunning()) {
            Logger.debug(TAG, "mTopCircleAniSet cancel");
            topCircleAniSet.cancel();
        }
        if (popAniSet != null && popAniSet.isRunning()) {
            Logger.debug(TAG, "mPopAniSet cancel");
            popAniSet.cancel();
        }
        if (closeAnimatorSet != null && closeAnimatorSet.isRunning()) {
            Logger.debug(TAG, "mExploreUpSlideTipCloseAnimatorSet cancel");
            closeAnimatorSet.cancel();
        }

        if (deformShowAniSet != null && deformShowAniSet.isRunning()) {
            Logger.debug(TAG, "mDeformShowAniSet cancel");
            deformShowAniSet.cancel();
        }
        if (deformCloseAniSet != null && deformCloseAniSet.isRunning()) {
            Logger.debug(TAG, "mDeformCloseAniSet cancel");
            deformCloseAniSet.cancel();
        }
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public long getScreenId() {
        return screenId;
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen here because the children exist only once inflation is complete;
        // the margin is then set once from the current screen state.
        super.onFinishInflate();
        popView = findViewById(R.id.explore_tip_pop);
        circleOutView = findViewById(R.id.explore_tip_circle_out);
        circleInView = findViewById(R.id.explore_tip_circle_in);
        updateTopMargin();
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

}
