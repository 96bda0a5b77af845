/*
 * Extends RecyclerView with helpers for reading first and last visible positions under linear and
 * staggered layout managers, briefly highlighting one item's background, and scrolling back by the
 * distance scrolled so far. onScrolled keeps running totals of scroll deltas that
 * restoreScrollOffset reverses. highlightItem validates the position, then either fades the
 * visible item's background in and out or, if the item is off screen, smooth-scrolls to it and
 * calls itself again once scrolling settles. The highlight fields are shared by all calls, and the
 * delayed tasks and animator listeners read them when they run.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;

public class VRecyclerView extends RecyclerView {

    private static final String TAG = "VRecyclerView";

    /**
     * Duration in ms of the animated scroll in scrollToOffset.
     */
    public int scrollDuration = 1000;
    /**
     * Running sums of every dx and dy reported to onScrolled; scrolling back reduces them, e.g.
     * 300 down then 100 up leaves scrolledDy at 200.
     */
    public int scrolledDx;
    public int scrolledDy;

    /**
     * Wait in ms before highlightItemDelayed starts a highlight.
     */
    public long highlightDelay = 600;

    /**
     * Fade-in and fade-out lengths in ms; with animations off, their sum, 700 by default, is how
     * long the static highlight stays.
     */
    public long fadeInDuration = 350;
    public long fadeOutDuration = 350;
    /**
     * Background the highlighted view had before the highlight, put back when the highlight ends.
     */
    public Drawable originalBackground = null;
    public int highlightStartColor = 0;
    public int highlightEndColor = 0;
    /**
     * Created by the first animation frame or by the no-animation path, then recolored in place by
     * later frames and calls.
     */
    public ColorDrawable highlightDrawable = null;
    public View highlightedItemView = null;

    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledDx += dx;
        scrolledDy += dy;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * 支持的布局管理器 LinearLayoutManager StaggeredGridLayoutManager
     *
     * @return -1 表示数据为空或者布局管理器异常
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so it takes this branch too; an empty
            // list yields RecyclerView.NO_POSITION, which is -1.
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the layout manager allocate an array with one entry per span;
            // index 0, the first span, is taken, with -1 as the fallback.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            return VCollectionUtils.getItem(firstPositions, 0, -1);
        }
        return -1;
    }

    /**
     * 支持的布局管理器 LinearLayoutManager StaggeredGridLayoutManager
     * @return -1 表示数据为空或者布局管理器异常
     */
    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] fastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            return VCollectionUtils.getItem(fastPositions, 0, -1);
        }
        return -1;
    }

    /**
     * Replaces the alpha byte of color with alpha scaled to 0..255 and clamped; e.g. alpha 0.2 and
     * 0xFF3366CC give 51 (0x33) and return 0x333366CC. Adding works like OR because the two parts
     * share no bits.
     */
    public int blendAlpha(float alpha, int color) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255F))) << 24;
        int rgb = 0x00ffffff & color;
        return a + rgb;
    }

    /**
     * 获取主题色给定的默认的高亮色
     *
     * @return 高亮色
     */
    public int getDefaultHightColor() {
        // Looks up a highlight color by name in another package first, and falls back to this
        // module's own highlight color when that resource is not available.
        int highlightDefaultRes = VResUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color", "vivo");
        if (!VResUtils.isAvailableResId(highlightDefaultRes)) {
            highlightDefaultRes = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
        }
        return VResUtils.getColor(getContext(), highlightDefaultRes);
    }

    /**
     * Returns the reverse flag of a linear or staggered layout manager and false for anything
     * else, so the offset scroller picks matching snap sides.
     */
    public boolean getReverseLayout() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
          return ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
          return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }

    public int getScrolledDx() {
        return scrolledDx;
    }
    public int getScrolledDy() {
        return scrolledDy;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightItemDelayed(int position) {
        // Passes 0 as the color, so highlightItem uses the default highlight color once
        // highlightDelay ms have passed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                highlightItem(position, 0);
            }
        }, highlightDelay);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightItem(final int position, @ColorInt  final int highlightColor) {
        Adapter<ViewHolder> adapter = getAdapter();
        // A missing or empty adapter, an out-of-range position and an unsupported layout manager
        // each end the call with a log and no highlight.
        if (adapter == null || adapter.getItemCount() <= 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return;
        }
        if (position < 0 || adapter.getItemCount() <= position) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + position);
            return;
        }
        int firstVisibleItemPosition = getFirstVisiblePosition();
        int lastVisibleItemPosition = getLastVisiblePosition();
        // Negative values mean the layout manager is neither linear nor staggered, or no item is
        // laid out.
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your layoutMananger【" + VStringUtils.getObjectSimpleName(getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
            return;
        }
        if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
            // The item view is looked up by adapter position through the layout manager, since
            // child order need not follow adapter order.
            int childIndex = position - firstVisibleItemPosition;
            if (childIndex < 0) {
                VLogUtils.w(TAG, "hidlightBackgroundInternal: cur posItemView is not  visiable，" +
                        " and scroll To  this position;");
                return;
            }
            highlightedItemView = getLayoutManager().findViewByPosition(position);
            // Null when the layout manager has no view for that position; the call ends without
            // highlighting.
            if (highlightedItemView == null) {
                VLogUtils.d(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
                return;
            }
            // 未指定高亮色时使用默认高亮色
            int color = highlightColor != 0 ? highlightColor : getDefaultHightColor();
            // Start is the color at zero alpha and end is the same color at 20 percent alpha, so
            // the fade runs from transparent to a light tint.
            highlightStartColor = blendAlpha(0, color);
            highlightEndColor = blendAlpha(0.2F, color);
            // Captured before any change so both the no-animation path and the end of the fade-out
            // can restore it.
            originalBackground = highlightedItemView.getBackground();
            boolean animatorDurationScaleDisable = isAnimatorDurationScaleDisabled();
            VLogUtils.i(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = "
                    + animatorDurationScaleDisable + ";mHighlightColorStart = " + highlightStartColor +
                    ";mHighlightColorEnd = " + highlightEndColor
            );
            // 系统关闭动画时直接设置高亮背景，延时后恢复原背景
            if (animatorDurationScaleDisable) {
                highlightDrawable = new ColorDrawable(highlightEndColor);
                VViewUtils.setBackground(highlightedItemView, highlightDrawable);
                // Restores after fadeInDuration + fadeOutDuration, 700 ms by default, matching the
                // animated path's total length.
                highlightedItemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VViewUtils.setBackground(highlightedItemView, originalBackground);
                    }
                }, fadeInDuration + fadeOutDuration);
                return;
            }
            PathInterpolator pathInterpolator1 = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
            // ofArgb interpolates each channel separately, so the tint fades smoothly instead of
            // stepping through unrelated int values.
            ValueAnimator positiveAnimator = ValueAnimator.ofArgb(highlightStartColor, highlightEndColor);
            positiveAnimator.setInterpolator(pathInterpolator1);
            positiveAnimator.setDuration(fadeInDuration);
            positiveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (highlightDrawable == null) {
                        highlightDrawable = new ColorDrawable((int) animator.getAnimatedValue());
                    } else {
                        highlightDrawable.setColor((int) animator.getAnimatedValue());
                    }
                    highlightedItemView.setBackground(highlightDrawable);
                }
            });
    
            PathInterpolator pathInterpolator2 = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
            ValueAnimator reverseAnimator = ValueAnimator.ofArgb(highlightEndColor, highlightStartColor);
            reverseAnimator.setInterpolator(pathInterpolator2);
            reverseAnimator.setDuration(fadeOutDuration);
            reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (highlightDrawable == null) {
                        highlightDrawable = new ColorDrawable((int) animator.getAnimatedValue());
                    } else {
                        highlightDrawable.setColor((int) animator.getAnimatedValue());
                    }
                    highlightedItemView.setBackground(highlightDrawable);
                }
            });
            // Only the end callback acts: the original background returns once the fade-out
            // finishes.
            reverseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }
    
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    highlightedItemView.setBackground(originalBackground);
                }
    
                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
    
                }
    
                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
    
                }
            });
    
            AnimatorSet animatorSet = new AnimatorSet();
            // Fade-in runs fully before fade-out starts, 700 ms in all by default.
            animatorSet.playSequentially(positiveAnimator, reverseAnimator);
            animatorSet.start();
        } else {
            //此时position item不可见，先滚动到此位置，之后再高亮显示
            smoothScrollToPositionWithOffset(position, 0);
            OnScrollListener onScrollListener = new OnScrollListener() {
    
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    VLogUtils.i(TAG, "onScrollStateChanged: newState = " + newState);
                    //等待滑到目标位置再高亮显示
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    //滑动完成后移除监听
                    removeOnScrollListener(this);
                    //此时已经显示position item了，重新高亮
                    highlightItem(position, highlightColor);
                }
            };
            // The scroll above uses offset 0; this listener ignores every state until
            // SCROLL_STATE_IDLE, then removes itself and calls highlightItem again with the same
            // arguments, which re-checks visibility.
            addOnScrollListener(onScrollListener);
        }
    }
    
    /**
     * 判断系统动画时长是否为 0，判断系统 寄存器animator_duration_scale 的值是否为 0，若系统设置了无动画，
     * 则 animator_duration_scale 的值为 0。
     *
     * @return boolean true-系统设置了无动画，false-系统设置了动画
     */
    public final boolean isAnimatorDurationScaleDisabled() {
        // A scale of zero counts as disabled; a missing setting counts as enabled.
        return Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    /**
     * 恢复scroll offset
     *
     * @param smoothScroller 是否进行smoothScroller滚动
     */
    public void restoreScrollOffset(boolean smoothScroller) {
        // Passes the running totals, which the smooth branch scrolls by in negative; e.g.
        // scrolledDy 200 leads to smoothScrollBy(0, -200), and onScrolled then brings the totals
        // back toward 0.
        scrollToOffset(smoothScroller, scrolledDx, scrolledDy);
    }

    /**
     * 滚动到预期的偏移量
     *
     * @param smoothScroller true需要smoothScroller滚动动画
     * @param dx 水平偏移量
     * @param dy 垂直偏移量
     */
    public void scrollToOffset(boolean smoothScroller, int dx, int dy) {
        if (!smoothScroller) {
            // When no animation is requested, this branch smooth-scrolls to position 0 with offset
            // 0 and does not use dx or dy.
            smoothScrollToPositionWithOffset(0, 0);
        }else{
            final PathInterpolator pathInterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1f);
            // Moves by -dx and -dy over scrollDuration ms along a decelerating curve.
            smoothScrollBy(-dx, -dy, pathInterpolator, scrollDuration);
        }
    }

    /**
     * 滚动到指定item位置的偏移量
     *
     * @param position item索引下标
     * @param offset   偏移量
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        // A new scroller per call, since a RecyclerView smooth scroller is meant to run once; the
        // reverse flag is copied so snap sides follow the layout direction.
        LinearSmoothScrollerOffset offsetSmoothScroller = new LinearSmoothScrollerOffset(getContext());
        offsetSmoothScroller.setOffset(offset);
        offsetSmoothScroller.setReverseLayout(getReverseLayout());
        offsetSmoothScroller.setTargetPosition(position);
        // Needs a layout manager; getLayoutManager() is dereferenced without a null check.
        getLayoutManager().startSmoothScroll(offsetSmoothScroller);
    }
}
