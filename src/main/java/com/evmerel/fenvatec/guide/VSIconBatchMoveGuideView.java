/*
 * Shows the batch-move step of the guide. After inflation it finds the know button and the
 * animation view, sizes and places them for the current window mode, and posts the loading of the
 * batchMove animation assets to run later on the main thread. Taps on the know button go to a
 * ButtonClickListener that the owner sets. Detaching stops the animation and nulls the view
 * reference, so the posted loader and the base class's start and stop calls skip this page
 * afterwards.
 */
package com.evmerel.fenvatec.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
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
 * 批量移动icon新手引导页面
 */
public class VSIconBatchMoveGuideView extends VSNoviceGuideBaseView implements View.OnClickListener {

    /**
     * Assigned in onFinishInflate. adjustButtonMargin uses it without a null check, so that method
     * must not run before inflation finishes.
     */
    private AnimRoundRectButton mKnowButton;

    /**
     * Optional; while it is null, taps on the know button do nothing.
     */
    private ButtonClickListener mButtonClickListener;

    public VSIconBatchMoveGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSIconBatchMoveGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSIconBatchMoveGuideView(Context context, AttributeSet attrs, int defStyle,
                                      int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void adjustButtonMargin() {
        // The bottom margin is the environment's bottom ratio times the screen ratio, truncated by
        // the int cast; for example, 0.5 × 123 = 61.5 gives a margin of 61.
        MarginLayoutParams myLayoutParams = (MarginLayoutParams) mKnowButton.getLayoutParams();
        myLayoutParams.bottomMargin = (int) (FenvaTecLauncherEnvironmentManager.getInstance().getBottomRatio()
                * ScreenUtils.getScreenRatio());
        mKnowButton.setLayoutParams(myLayoutParams);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            // Only the know button registers this view as its click listener, so every other id
            // falls to default.
            case R.id.know:
                if (mButtonClickListener != null) {
                    mButtonClickListener.onKnow();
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
        // With the field null, the posted asset loader returns early and the base class's start
        // and stop calls leave this page alone.
        animationView = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.d("Launcher.IconBatchMoveGuideView", "IconBatchMoveGuideView: onFinishInflate");
        mKnowButton = findViewById(R.id.know);
        // Outside the default theme the button outline takes its color from the app resources; the
        // default theme keeps the color set in the layout.
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isDefaultTheme()) {
            mKnowButton.setBgLineColor(LauncherApplication.getInstance().getColor(R.color.menu_guide_button_rect));
        }
        mKnowButton.setOnClickListener(this);
        animationView = findViewById(R.id.lottie_animation_view);
        // Both margin passes need mKnowButton and animationView assigned, which is why they run
        // only after the findViewById calls above.
        adjustTopMargins();
        adjustButtonMargin();
        // 加载lottie的json文件
        post(new Runnable() {
            @Override
            public void run() {
                // The page may have been detached, and animationView nulled, before this posted
                // task gets to run.
                if (animationView == null) {
                    return;
                }
                animationView.setImageAssetsFolder("batchMoveImages");
                animationView.setAnimation("batchMove.json");
            }
        });
    }

    public void adjustTopMargins() {
        // Returns early when called before onFinishInflate has found the button. animationView is
        // not checked here and must already be set.
        if (mKnowButton == null || getResources() == null) {
            return;
        }
        Resources resources = getResources();
        TextView title = findViewById(R.id.title);
        MarginLayoutParams titleLayoutParams = (MarginLayoutParams) title.getLayoutParams();
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
        // In multi-window mode the _multi dimension set supplies the title top margin, the image
        // top margin and the image height; otherwise the regular set is used.
        if (FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            titleLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_title_margin_top_multi);
            imageLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_image_margin_top_multi);
            imageLayoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.guide_image_height_multi);
        } else {
            titleLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_title_margin_top);
            imageLayoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.guide_image_margin_top);
            imageLayoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.guide_image_height);
        }
        // Writing the params back makes the parent lay the title and animation out again with the
        // new values.
        title.setLayoutParams(titleLayoutParams);
        animationView.setLayoutParams(imageLayoutParams);
    }

    /**
     * 设置按钮点击事件
     */
    public void setOnButtonClickListener(ButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * 按钮点击事件Listener
     */
    public interface ButtonClickListener {
        /**
         * 知道了按钮
         */
        void onKnow();
    }
}
