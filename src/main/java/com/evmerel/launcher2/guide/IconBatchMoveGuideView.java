/*
 * Shows a batch-move guide made of a title, a Lottie animation and one action button. After
 * inflation it styles the button, sizes the title and animation for multi-window or full-screen
 * mode, and sets the button's bottom margin from the screen height. It then loads the animation
 * assets on LightThread. Presses of the action button go to the ActionListener set through
 * setOnButtonClickListener. On detach, the inherited pause() runs and the view drops
 * animationView.
 */
package com.evmerel.launcher2.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.button.VButton;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.screen.LayoutMetrics;
import app.launcher.util.LightThread;
import app.nightmode.NightModeHelper;
import log2.Logger;

public class IconBatchMoveGuideView extends NoviceGuideBaseView implements View.OnClickListener {
    public VButton actionButton;
    public ActionListener listener;

    public IconBatchMoveGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconBatchMoveGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public IconBatchMoveGuideView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Logger.info2("Launcher.IconBatchMoveGuideView", "IconBatchMoveGuideView: onFinishInflate");
        actionButton = (VButton)findViewById(R.id.guide_action_button);
        actionButton.setFollowColor(false);
        actionButton.setIcon(null);
        // Colors are read from the application context, not this view's context; the stroke color
        // is set only when the launcher does not follow the system color.
        Context context = LauncherApplication.getInstance();
        if (!LauncherEnvironmentManager.getInstance().isFollowSystemColor()) {
            actionButton.setStrokeColor(context.getColor(R.color.fc_neutral_30));
        }
        actionButton.setOnClickListener(this);
        // animationView is inherited from NoviceGuideBaseView and filled here.
        animationView = (LottieAnimationView)findViewById(R.id.guide_action_title);
        NightModeHelper.disableNightMode(animationView);
        // This must run after animationView is assigned, because adjustLayoutMargins reads its layout
        // params.
        adjustLayoutMargins();
        adjustButtonMargin();

        // Loading the Lottie animation is posted to a LightThread. In the meantime animationView may
        // be set to null by onDetachedFromWindow, so run() uses a local reference.
        final LottieAnimationView animView = animationView;
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                animView.setImageAssetsFolder("batchMoveImages");
                animView.setAnimation("batchMove.json");
                animView.setRenderMode(RenderMode.HARDWARE); // 使用硬件加速渲染
            }
        });

        TalkBackManager.setSelectedDelegate(actionButton,
                context.getString(R.string.talkback_btn),null, false);
    }

    public void adjustLayoutMargins() {
        // Returns early until actionButton is set, so a call made before onFinishInflate assigns
        // the button changes nothing.
        if (actionButton == null || getResources() == null) {
            return;
        }
        Resources res = getResources();
        TextView guideTitle = (TextView) findViewById(androidx.loader.R.id.title);
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) guideTitle.getLayoutParams();
        RelativeLayout.LayoutParams modeLayoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
        // Multi-window selects the split and fold dimensions, otherwise the not-split set; the
        // title margin and the animation's margin and height change together.
        if (Launcher.getInstance().isInMultiWindow()) {
            titleLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_move_guide_title_margin_top_fold_split);
            modeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_margin_top_split);
            modeLayoutParams.height = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_height_split);
        } else {
            titleLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_move_guide_title_margin_top_not_fold);
            modeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_margin_top_not_split);
            modeLayoutParams.height = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_height_not_split);
        }
        // Setting the params again makes the views lay out with the changed values.
        guideTitle.setLayoutParams(titleLayoutParams);
        animationView.setLayoutParams(modeLayoutParams);
    }

    public void adjustButtonMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
        // Bottom margin is the screen height times LayoutMetrics.getTopOffset(), truncated to int;
        // for example, 2400 px and 0.05 give 120 px.
        layoutParams.bottomMargin = (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getTopOffset());
        actionButton.setLayoutParams(layoutParams);
    }

    public void setOnButtonClickListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are ignored when no listener is set.
        if (id == R.id.guide_action_button && listener != null) {
            listener.onActionClick();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // pause() runs while animationView is still set; only afterwards does the view drop its
        // reference.
        pause();
        animationView = null;
    }

    public interface ActionListener {
        // 动作按钮点击事件
        void onActionClick();
    }
}
