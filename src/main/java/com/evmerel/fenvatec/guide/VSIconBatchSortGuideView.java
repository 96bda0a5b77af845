/*
 * Shows the batch-sort step of the guide, with a next button and a skip button. After inflation it
 * finds both buttons and the animation view, sizes and places them for the current window mode,
 * and posts the loading of the batchSort animation assets to run later on the main thread. Button
 * taps are sent to a ButtonClickListener set by the owner, which decides whether to advance or
 * close the guide. pauseAnimation and resumeAnimation let the container stop and restart this
 * page's animation on demand. Detaching stops the animation and nulls the view, so later calls
 * skip it.
 */
package com.evmerel.fenvatec.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.layout.ScreenUtils;
import com.evmerel.fenvatec.util.log.LogUtils;
import com.vivo.vivowidget.AnimRoundRectButton;

/**
 * 批量排序icon新手引导页面
 */
public class VSIconBatchSortGuideView extends VSNoviceGuideBaseView implements View.OnClickListener {

    /**
     * Assigned in onFinishInflate and used without a null check by adjustButtonMargin.
     */
    private AnimRoundRectButton nextButton;
    /**
     * adjustTopMargins checks this field to tell whether inflation has finished.
     */
    private Button skipButton;

    /**
     * Optional; while it is null, both buttons' taps do nothing.
     */
    private ButtonClickListener buttonClickListener;

    public VSIconBatchSortGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSIconBatchSortGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSIconBatchSortGuideView(Context context, AttributeSet attrs, int defStyle,
                                      int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void adjustButtonMargin() {
        // Only the next button gets the bottom margin: the environment's bottom ratio times the
        // screen ratio, truncated by the int cast, so 0.5 × 123 gives 61.
        MarginLayoutParams myLayoutParams = (MarginLayoutParams) nextButton.getLayoutParams();
        myLayoutParams.bottomMargin = (int) (FenvaTecLauncherEnvironmentManager.getInstance().getBottomRatio()
                * ScreenUtils.getScreenRatio());
        nextButton.setLayoutParams(myLayoutParams);
    }

    public void pauseAnimation() {
        // The container calls these through pauseSortAnimations and resumeSortAnimations; they add
        // nothing to the base class's start and stop.
        stopAnimation();
    }

    public void resumeAnimation() {
        startAnimation();
    }

    @Override
    public void onClick(View view) {

        final int id = view.getId();

        switch (id) {
            // The next and skip buttons share this listener, so the view id picks the callback:
            // next_guide calls onNext and skip calls onSkip.
            case R.id.next_guide:
                if (buttonClickListener != null) {
                    buttonClickListener.onNext();
                }
                break;
            case R.id.skip:
                if (buttonClickListener != null) {
                    buttonClickListener.onSkip();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭页面，关闭动画以释放资源
        stopAnimation();
        // With the field null, the posted asset loader and the pause and resume wrappers skip this
        // page.
        animationView = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.d("Launcher.IconBatchSortGuideView", "IconBatchSortGuideView: onFinishInflate");
        nextButton = findViewById(R.id.next_guide);
        skipButton = findViewById(R.id.skip);
        // Outside the default theme only the next button gets the outline color from the app
        // resources; the skip button keeps its layout styling.
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isDefaultTheme()) {
            nextButton.setBgLineColor(LauncherApplication.getInstance().getColor(R.color.menu_guide_button_rect));
        }
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        animationView = findViewById(R.id.lottie_animation_view);
        // The margin passes run after all three findViewById calls because they dereference both
        // buttons and animationView.
        adjustTopMargins();
        adjustButtonMargin();
        // 加载lottie的json文件
        post(new Runnable() {
            @Override
            public void run() {
                // Guards against a detach that nulled animationView before this posted task ran.
                if (animationView == null) {
                    return;
                }
                animationView.setImageAssetsFolder("batchSortImages");
                animationView.setAnimation("batchSort.json");
            }
        });
    }

    public void adjustTopMargins() {
        // Returns early when called before inflation has found the skip button. animationView is
        // dereferenced unchecked and must already be set.
        if (skipButton == null || getResources() == null) {
            return;
        }
        Resources resources = getResources();
        TextView title = findViewById(R.id.title);
        MarginLayoutParams skipLayoutParams = (MarginLayoutParams) skipButton.getLayoutParams();
        MarginLayoutParams titleLayoutParams = (MarginLayoutParams) title.getLayoutParams();
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
        // Multi-window mode also moves the skip button, using the _multi set for its top margin as
        // well as for the title and image; otherwise the regular dimensions apply.
        if (FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            skipLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_skip_button_margin_top_multi);
            titleLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_title_margin_top_multi);
            imageLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_image_margin_top_multi);
            imageLayoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.guide_image_height_multi);
        } else {
            skipLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_skip_button_margin_top);
            titleLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_title_margin_top);
            imageLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_image_margin_top);
            imageLayoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.guide_image_height);
        }
        // All three params are written back so the new margins and height are laid out.
        skipButton.setLayoutParams(skipLayoutParams);
        title.setLayoutParams(titleLayoutParams);
        animationView.setLayoutParams(imageLayoutParams);
    }

    /**
     * 设置按钮点击事件
     */
    public void setOnButtonClickListener(ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * 按钮点击事件Listener
     */
    public interface ButtonClickListener {
        /**
         * 跳过按钮
         */
        void onSkip();

        /**
         * 下一步按钮
         */
        void onNext();
    }
}
