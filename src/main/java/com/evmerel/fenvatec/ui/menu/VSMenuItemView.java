/*
 * A launcher menu item that shows a preview image, a title, an optional size label and a badge,
 * and switches between a highlighted look (background alpha 0.3, content 1.0) and a dimmed look
 * (0.16 and 0.5). onFinishInflate binds the child views by layout id, so the setters and
 * animations can only be used after inflation. The title size is chosen in the constructor and
 * applied after inflation. The scroll highlight fade and the selected-flag fade share one animator
 * field, so starting either one cancels whichever is still running.
 */
package com.evmerel.fenvatec.ui.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.util.DeviceUtils2;

public class VSMenuItemView extends RelativeLayout {
    private ImageView contentView;
    /**
     * Pixel size resolved in the constructor but applied in onFinishInflate, because titleView
     * does not exist until the layout is inflated.
     */
    private int titleFontSize = 0;
    private FrameLayout bgView;

    /**
     * Symmetric ease-in-out curve with control points (0.33, 0) and (0.67, 1), shared by the alpha
     * and fade animations of every item.
     */
    private static final PathInterpolator interpolator = new PathInterpolator(0.33f
            , 0.f, 0.67f, 1.f);

    /**
     * Holds the animator started last by setCurrentScrollEffectFlag or setCurrentWpFlag, so the
     * next call of either can cancel it first.
     */
    private ValueAnimator scrollAnimator = null;

    private ImageView selectedFlagView;

    private ImageView selectedMenuItemView;

    private TextView titleView;

    private TextView behaviorTextView;

    private TextView widgetSizeView;
    private boolean previewMore = false;

    public VSMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Picks the overseas or the default title dimension resource.
        boolean i = DeviceUtils2.isOverseas();
        titleFontSize = context.getResources()
                .getDimensionPixelSize(i ? R.dimen.back_menu_title_font_size_oversea : R.dimen.back_menu_title_font_size);
    }

    /**
     * Builds the highlight or dim animation but does not start it; the caller sets the duration.
     * For example, with scale true and an eased fraction of 0.5, the background alpha becomes 0.16
     * + (0.3 - 0.16) * 0.5 = 0.23 and the content alpha becomes 0.75.
     */
    private ValueAnimator createAlphaAnimator(boolean scale) {
        final float bgAlphaFrom = scale ? 0.16f : 0.3f;
        final float bgAlphaTo = scale ? 0.3f : 0.16f;
        final float contentAlphaFrom = scale ? 0.5f : 1.0f;
        final float contentAlphaTo = scale ? 1.0f : 0.5f;
        // The selected-item overlay is hidden as soon as the animator is built, before it runs.
        selectedMenuItemView.setVisibility(View.INVISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already has the shared curve applied through
                // setInterpolator, so the alpha values move linearly along the eased fraction.
                bgView.setAlpha(bgAlphaFrom + (bgAlphaTo - bgAlphaFrom) * valueAnimator.getAnimatedFraction());
                contentView.setAlpha(contentAlphaFrom + (contentAlphaTo - contentAlphaFrom) * valueAnimator.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgView.setAlpha(bgAlphaFrom);
                contentView.setAlpha(contentAlphaFrom);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bgView.setAlpha(bgAlphaTo);
                contentView.setAlpha(contentAlphaTo);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bgView.setAlpha(bgAlphaFrom);
                contentView.setAlpha(contentAlphaFrom);
            }
        });
        return valueAnimator;
    }

    /**
     * 选中状态变化
     *
     * @param show true 表示显示选中图片，false 表示消失
     */
    private ValueAnimator createFadeAnimator(boolean show, final View view) {
        if (view == null) {
            return null;
        }
        final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = fadeAnimator.getAnimatedFraction();
                float x = show ? interpolator.getInterpolation(f) : (1 - interpolator
                        .getInterpolation(f));
                view.setAlpha(x);
                // The view is forced visible on every frame, so a fade-out can be seen even when
                // the view started invisible.
                view.setVisibility(View.VISIBLE);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The visibility is fixed only at the end: visible after a fade-in, invisible
                // after a fade-out.
                int visibility = show ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return fadeAnimator;
    }


    /**
     * @return the widgit behavior text View
     */
    public TextView getBehaviorTextView() {
        return behaviorTextView;
    }

    public FrameLayout getBgView() {
        return bgView;
    }

    /**
     * @return the widgit view
     */
    public ImageView getContentView() {
        return contentView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (ImageView) findViewById(R.id.back_menu_item_content);
        bgView = (FrameLayout) findViewById(R.id.fl_menu_bg);
        titleView = (TextView) findViewById(R.id.back_menu_item_title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        widgetSizeView = (TextView) findViewById(R.id.menu_item_size);
        selectedFlagView = (ImageView) findViewById(R.id.selectedFlag);
        selectedMenuItemView = (ImageView) findViewById(R.id.selectedMenuItem);
        behaviorTextView = (TextView) findViewById(R.id.behavior_badge_text);
        // Starts at 0.3, the highlighted background level.
        if (bgView != null) {
            bgView.setAlpha(0.3f);
        }
    }

    /**
     * 用于左右滚动时，item 切换 选中效果
     * 本来这个 滚动中，应该是selected 和 unselected 两个，现在默认scale的时候是高亮的（选中），unscale：非选中
     *
     * @param selected selected 和 unselected
     */
    public void setAlphaBySelect(boolean selected) {
        // Applies the same end values as createAlphaAnimator but at once, with no animation.
        if (selected) {
            bgView.setAlpha(0.3f);
            contentView.setAlpha(1.0f);
        } else {
            bgView.setAlpha(0.16f);
            contentView.setAlpha(0.5f);
        }
    }

    public void setContentBitmap(Bitmap bitmap) {

        contentView.setImageBitmap(bitmap);

    }

    /**
     * 设置 滚动时，当前item 和其他item的切换效果。
     *
     * @param scale 这里的scale 并不是指缩放，而是表示选中（true，表示当前item为选中；false表示非选中）
     */
    public void setCurrentScrollEffectFlag(boolean scale) {
        // Cancelling a highlight animation resets its views to that animation's starting alphas
        // before the new one is built.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = createAlphaAnimator(scale);
        if (scrollAnimator == null) {
            return;
        }
        // Both animations here run for 300 ms.
        scrollAnimator.setDuration(300L);
        scrollAnimator.start();

    }

    /**
     * 设置壁纸时选中item之后显示标记
     *
     * @param show true 表示显示选中flag，false 表示消失
     */
    public void setCurrentWpFlag(boolean show) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // Reuses the scroll animator field, so a flag fade and a highlight fade on the same item
        // cannot run together.
        scrollAnimator = createFadeAnimator(show, selectedFlagView);
        if (scrollAnimator == null) {
            return;
        }
        scrollAnimator.setDuration(300L);
        scrollAnimator.start();
    }

    public void setPreviewMore(boolean previewMore) {
        this.previewMore = previewMore;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String titleStr) {
        titleView.setText(titleStr);
    }

    public void setTitleColor(boolean scale) {
        titleView.setTextColor(getResources().getColor(R.color.color_scroll_effect_text_normal, null));
    }

    public void setWidgetSizeInfo(String infoColumnCount) {
        // The size label is made visible before its text is set.
        widgetSizeView.setVisibility(VISIBLE);
        widgetSizeView.setText(infoColumnCount);
    }
}
