/*
 * Shows a batch-sort guide with a title, a Lottie animation and two buttons, one for sorting and
 * one for moving. After inflation it styles both buttons, sizes the sort button, title and
 * animation for multi-window or full-screen mode, and sets the move button's bottom margin from
 * the screen height. It then loads the animation assets on LightThread. Clicks are routed by view
 * id to the ActionListener. refreshLayout and dismissGuide forward to the inherited resume() and
 * pause(), and detaching pauses and drops animationView.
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

public class IconBatchSortGuideView extends NoviceGuideBaseView implements View.OnClickListener {

    public VButton moveButton;
    public VButton sortButton;
    public ActionListener listener;

    public IconBatchSortGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconBatchSortGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public IconBatchSortGuideView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Logger.info2("Launcher.IconBatchSortGuideView", "IconBatchSortGuideView: onFinishInflate");
        Context context = LauncherApplication.getInstance();
        moveButton = findViewById(R.id.guide_action_move_button);
        moveButton.setFollowColor(false);
        sortButton = findViewById(R.id.guide_action_sort_button);
        sortButton.setFollowColor(false);
        // Only the sort button gets draw type 1 and only the move button gets the neutral stroke
        // color, so the two buttons are styled differently.
        sortButton.setDrawType(1);
        if (!LauncherEnvironmentManager.getInstance().isFollowSystemColor()) {
            moveButton.setStrokeColor(context.getColor(R.color.fc_neutral_30));
        }
        moveButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        // Assigned before adjustLayoutMargins, which reads the animation view's layout params.
        animationView = (LottieAnimationView) findViewById(R.id.guide_action_title);
        NightModeHelper.disableNightMode(animationView);
        adjustLayoutMargins();
        adjustButtonMargin();

        // Loading the animation runs on LightThread. The task keeps its own reference, since
        // onDetachedFromWindow may clear animationView before the task runs.
        final LottieAnimationView view = animationView;
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                view.setImageAssetsFolder("batchSortImages");
                view.setAnimation("batchSort.json");
                view.setRenderMode(RenderMode.HARDWARE); // 使用硬件加速渲染
            }
        });
        TalkBackManager.setSelectedDelegate(sortButton,
                context.getString(R.string.talkback_btn),null, false);
        TalkBackManager.setSelectedDelegate(moveButton,
                context.getString(R.string.talkback_btn),null, false);
    }

    public void adjustLayoutMargins() {
        // Guards only on sortButton; animationView must already be assigned when this runs.
        if (sortButton == null || getResources() == null) {
            return;
        }
        Resources res = getResources();
        TextView guideTitle = (TextView) findViewById(androidx.loader.R.id.title);
        ViewGroup.MarginLayoutParams sortBtnLayoutParams = (ViewGroup.MarginLayoutParams) sortButton.getLayoutParams();
        ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams) guideTitle.getLayoutParams();
        RelativeLayout.LayoutParams modeLayoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
        // In multi-window mode the sort button, title and animation take the split dimensions,
        // otherwise the not-split ones; the title margins reuse the batch-move guide's dimensions.
        if (Launcher.getInstance().isInMultiWindow()) {
            sortBtnLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_sort_btn_margin_top_fold_split);
            textLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_move_guide_title_margin_top_fold_split);
            modeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_margin_top_split);
            modeLayoutParams.height = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_height_split);
        } else {
            sortBtnLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_sort_btn_margin_top_not_fold);
            textLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_move_guide_title_margin_top_not_fold);
            modeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_margin_top_not_split);
            modeLayoutParams.height = res.getDimensionPixelSize(R.dimen.icon_batch_sort_guide_title_mode_height_not_split);
        }
        sortButton.setLayoutParams(sortBtnLayoutParams);
        guideTitle.setLayoutParams(textLayoutParams);
        animationView.setLayoutParams(modeLayoutParams);
    }

    public void adjustButtonMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) moveButton.getLayoutParams();
        // Same rule as the batch-move guide: screen height times LayoutMetrics.getTopOffset(),
        // truncated; for example, 2000 px and 0.1 give 200 px.
        layoutParams.bottomMargin = (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getTopOffset());
        moveButton.setLayoutParams(layoutParams);
    }

    /**
     * Each of these two methods forwards to the inherited resume() or pause().
     */
    public void refreshLayout() {
        resume();
    }

    public void dismissGuide() {
        pause();
    }

    public void setOnButtonClickListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id; a press on either button is ignored when no listener is set.
        if (id == R.id.guide_action_move_button) {
            if (listener != null) {
                listener.onMoveClick();
            }
        } else if (id == R.id.guide_action_sort_button) {
            if (listener != null) {
                listener.onSortClick();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // pause() runs while animationView is still set, and only then is the reference cleared.
        pause();
        animationView = null;
    }

    public interface ActionListener {
        // 排序按钮点击事件
        void onSortClick();

        // 移动按钮点击事件
        void onMoveClick();
    }

}
