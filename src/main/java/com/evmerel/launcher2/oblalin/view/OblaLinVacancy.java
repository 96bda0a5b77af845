/*
 * A relative layout that shows prompt, fallback or loading states, each with its own set of
 * visible children, and sends its button to different external activities according to
 * vacancyState. Background drawing goes through applyBackground. It skips the work when the colour
 * and mask parameters are unchanged and no show is requested; otherwise it hands a BackgroundTask
 * to AppExecutors, and the bitmap comes back through BackgroundApplyTask. applyScaledLayout
 * derives margins, maximum widths and scale from IconMaskParams, or from a default built from
 * gridWidth and gridHeight. onFinishInflate must run before the show methods and the scaling
 * calls, because the child fields start null.
 */
package com.evmerel.launcher2.oblalin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nightmode.NightModeHelper;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.torviria.widget.button.VBaseButton;

import log2.Logger;

import app.iconmask.IconMaskParams;

import app.suggest.util.OblaLinUtils;

import app.grid.CellLayout2;

import app.widget.WidgetScaleManager;

import app.uninstall2.AppExecutors;

import app.util3.AppWidgetUtils;
import app.util3.TypefaceHelper;

import dispatch.SugWidgetReporter;

public class OblaLinVacancy extends RelativeLayout {
    private static final String TAG = "OblaLinVacancy";

    public VBaseButton actionButton;
    public TextView descText;
    public ImageView iconImage;
    public TextView titleText;
    public ImageView placeholderImage;
    /**
     * Last colour sent for drawing, compared in applyBackground to skip redundant redraws; starts
     * at 0.
     */
    public int bgColor;
    /**
     * Mask parameters of the last redraw; null until applyBackground first gets past its early
     * return.
     */
    public IconMaskParams iconMaskParams;
    public TextView extraText;
    public RelativeLayout contentLayout;
    /**
     * Chooses the button target in onButtonClick: 2 opens a guide deep link, 1 and 3 open the AI
     * engine settings, 4 opens the assistant main page, and any other value only reports.
     */
    public int vacancyState = 0;

    /**
     * Cell span used for default IconMaskParams and for the block drawn as background; 4 by 2 when
     * built through the two- or three-argument constructors.
     */
    public int gridWidth;
    public int gridHeight;

    public OblaLinVacancy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OblaLinVacancy(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, 4, 2);
    }

    public OblaLinVacancy(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int gridWidth, int gridHeight) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    /**
     * Passes isFullBg as false, so in night mode the dark colour is chosen.
     */
    public void refreshBackground(boolean newTask, View task, IconMaskParams iconMaskParams) {
        applyBackground(newTask, task, false, iconMaskParams);
    }

    /**
     * 异步绘制背景.
     */
    public void applyBackground(boolean showVacancy, View task, boolean isFullBg, IconMaskParams params) {
        // The dark colour is used only when night mode is on and isFullBg is false; a full
        // background always gets the normal colour.
        int bgColor;
        if (NightModeHelper.isNightMode() && !isFullBg) {
            bgColor = LauncherApplication.getInstance().getColor(R.color.sw_normal_bg_color_dark);
        } else {
            bgColor = LauncherApplication.getInstance().getColor(R.color.sw_normal_bg_color);
        }

        // 没有默认给一个
        if (params == null) {
            params = new IconMaskParams(gridWidth, gridHeight);
        }
        boolean maskChanged = !params.equals(iconMaskParams);

        Logger.debugDisabled(TAG, "adapterBackground, mBgColor: " + this.bgColor + " ,swNormalBgColor: "
                + bgColor + " iconMaskParams has changed ? " + maskChanged);
        // Returns early when neither colour nor mask changed and no show is requested; showVacancy
        // true always redraws, because the apply step is what makes the vacancy visible.
        if (this.bgColor == bgColor && !maskChanged && !showVacancy) {
            return;
        }

        // State is stored before the asynchronous work, so an identical call made before the
        // bitmap arrives is already skipped.
        this.bgColor = bgColor;
        this.iconMaskParams = params;

        CellLayout2 rectBlock = new CellLayout2(0, 0, gridWidth, gridHeight);
        BackgroundTask bgTask = new BackgroundTask(this, rectBlock, bgColor, params, showVacancy, task);
        // Only the bitmap is produced on the executor; the view itself is touched in
        // BackgroundApplyTask.
        AppExecutors.execute(bgTask);
    }


    /**
     * Margins scale with iconHeight and maximum widths with iconWidth, truncated by the int casts.
     * For example, iconHeight 300 gives desc top 99, button bottom 30, icon top and title bottom
     * 60, content start 21 and content top 12; iconWidth 400 gives maximum widths of 340.
     */
    public final void applyScaledLayout(IconMaskParams params) {
        if (params == null) {
            params = new IconMaskParams(gridWidth, gridHeight);
        }
        int px = params.iconHeight;
        int icon = params.iconWidth;

        setTopMargin(descText, (int) (px * 0.33f));


        setBottomMargin(actionButton, (int) (px * 0.1f));

        int topMargin = (int) (px * 0.2f);
        setTopMargin(iconImage, topMargin);

        setBottomMargin(titleText, topMargin);

        setMarginStart(contentLayout, (int) (px * 0.07f));
        setTopMargin(contentLayout, (int) (px * 0.04f));

        if (descText != null) {
            descText.setMaxWidth((int) (icon * 0.85f));
        }
        if (iconImage != null) {
            iconImage.setMaxWidth((int) (icon * 0.85f));
        }
        applyTextColors();


        // Unlike the margin steps above, these calls have no null checks and need the views bound
        // in onFinishInflate. Text views get a horizontal text stretch via setTextScaleX plus a
        // vertical view scale, while the button, icon and content layout get full view scaling.
        float scaleValue = WidgetScaleManager.getInstance().getScaleForWidget(true, AppWidgetUtils.oblaLinProvider, false);
        actionButton.setScaleX(scaleValue);
        actionButton.setScaleY(scaleValue);

        descText.setTextScaleX(scaleValue);
        descText.setScaleY(scaleValue);
        contentLayout.setScaleX(scaleValue);
        contentLayout.setScaleY(scaleValue);

        titleText.setTextScaleX(scaleValue);
        titleText.setScaleY(scaleValue);

        iconImage.setScaleX(scaleValue);
        iconImage.setScaleY(scaleValue);
    }

    /**
     * Chooses the night or day colour on each call, so calling it again after a mode switch
     * updates the text.
     */
    public void applyTextColors() {
        Context app = LauncherApplication.getInstance();
        if (descText != null) {
            descText.setTextColor(NightModeHelper.isNightMode() ? app.getColor(R.color.sw_desc_color_dark)
                    : app.getColor(R.color.sw_desc_color));
        }
        if (extraText != null) {
            extraText.setTextColor(NightModeHelper.isNightMode() ? app.getColor(R.color.sw_text_extra_color_dark)
                    : app.getColor(R.color.sw_text_extra_color));
        }
    }

    /**
     * The background is redrawn only while this view is visible, but the layout is always
     * rescaled.
     */
    public void onMaskParamsChanged(IconMaskParams iconMaskParams) {
        if (this.getVisibility() == View.VISIBLE) {
            refreshBackground(false, null, iconMaskParams);
        }
        applyScaledLayout(iconMaskParams);
    }

    /**
     * Same as onMaskParamsChanged, but with default parameters built from the grid span.
     */
    public void reset() {
        if (this.getVisibility() == View.VISIBLE) {
            refreshBackground(false, null, null);
        }
        applyScaledLayout(null);
    }

    /**
     * The shared intent is only filled in for states 1, 3 and 4; every branch reports
     * vacancyState, including unknown values.
     */
    public void onButtonClick() {
        Logger.debug(TAG, "onClickButton= " + vacancyState);
        Intent intent = new Intent();
        switch (vacancyState) {
            case 2:
                Intent launchAssistant = OblaLinUtils.buildViewIntent("com.vivo.assistant",
                        "assistant://vivo.com/guide?to=homesettingsactivity&from=&parm=0");
                launchAssistant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OblaLinUtils.startActivitySafely(launchAssistant);
                SugWidgetReporter.getInstance().reportPageType(vacancyState);
                break;
            case 1:
            case 3:
                // 打开 AI 引擎设置页
                intent.setPackage("com.vivo.aiengine");
                intent.setAction("com.vivo.aiengine.action.AIE_SETTINGS_ACTIVITY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OblaLinUtils.startActivitySafely(intent);
                SugWidgetReporter.getInstance().reportPageType(vacancyState);
                break;
            case 4:
                intent.setAction("com.vivo.assistant.action.ENTER_MAIN_PAGE");
                intent.setPackage("com.vivo.assistant");
                intent.putExtra("comeFrom", "launcher2");
                // Looks up the framework open animations by name; getIdentifier yields 0 when a
                // name is not found.
                int enterID = getResources().getIdentifier("activity_open_enter", "anim", "android");
                int exitID = getResources().getIdentifier("activity_open_exit", "anim", "android");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OblaLinUtils.startActivityWithAnim(intent, enterID, exitID);
                SugWidgetReporter.getInstance().reportPageType(vacancyState);
                break;
            default:
                SugWidgetReporter.getInstance().reportPageType(vacancyState);
                break;
        }
    }

    /**
     * Does nothing for a null view, for layout params without margins, or when the value is
     * already set. It edits the params in place without requesting layout, so the change shows on
     * the next layout pass.
     */
    public final void setBottomMargin(View view, int bottomMargin) {
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            if (lp.bottomMargin == bottomMargin) {
                return;
            }
            lp.bottomMargin = bottomMargin;
        }
    }

    public final void setMarginStart(View view, int marginStart) {
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            if (lp.getMarginStart() == marginStart) {
                return;
            }
            lp.setMarginStart(marginStart);
        }
    }

    public final void setTopMargin(View view, int topMargin) {
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            if (lp.topMargin == topMargin) {
                return;
            }
            lp.topMargin = topMargin;
        }
    }

    /**
     * Each show method sets visibility for the same children; install and enable reuse the
     * recommend button text and differ only in the description.
     */
    public void showAddPrompt() {
        actionButton.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        actionButton.setText(LauncherApplication.getInstance().getString(R.string.no_card_acton_text_add_task));
        iconImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        descText.setText(R.string.no_card_add_task_desc);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void showRecommendPrompt() {
        actionButton.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        actionButton.setText(LauncherApplication.getInstance().getString(R.string.no_card_acton_text_recommend));
        descText.setText(R.string.no_card_recommend_desc);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void showInstallPrompt() {
        actionButton.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        actionButton.setText(LauncherApplication.getInstance().getString(R.string.no_card_acton_text_recommend));
        descText.setText(R.string.no_card_install_desc);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void showEnablePrompt() {
        actionButton.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        actionButton.setText(LauncherApplication.getInstance().getString(R.string.no_card_acton_text_recommend));
        descText.setText(R.string.no_card_enable_desc);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon and a title only, hiding the button, description and content block.
     */
    public void showFallbackTextA() {
        actionButton.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        iconImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.no_card_fallback_text_a);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the children, then sets colours and the same cached typeface on the three text views.
     * Only the description colour follows night mode here, and the title colour is fixed. It then
     * applies the default scaled layout, caps font sizes and wires the button to onButtonClick.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        iconImage = findViewById(R.id.sw_icon);
        titleText = findViewById(R.id.sw_title);
        actionButton = findViewById(R.id.sw_button);
        descText = findViewById(R.id.sw_text);
        placeholderImage = findViewById(R.id.icon_placeholder);
        Context app = LauncherApplication.getInstance();

        titleText.setTextColor(app.getColor(R.color.sw_title_color));
        descText.setTextColor(app.getColor(NightModeHelper.isNightMode() ? R.color.sw_desc_color_dark
                : R.color.sw_desc_color));

        titleText.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
        descText.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
        // The description is drawn at 40% opacity on top of its colour.
        descText.setAlpha(0.4f);

        extraText = findViewById(R.id.sw_text_extra);
        extraText.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
        contentLayout = findViewById(R.id.sw_content);

        // Runs only after every field above is bound, since applyScaledLayout dereferences them
        // without checks.
        applyScaledLayout(null);
        FontSizeLimitUtils.resetFontsizeIfneeded(app, new TextView[]{extraText, titleText, descText}, 5);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
    }

    public void showFallbackTextB() {
        actionButton.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        iconImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.no_card_fallback_text_b);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * The placeholder appears only if the loading drawable resolves; the other children are hidden
     * either way. The content layout is left as it is, and no other show method hides the
     * placeholder again.
     */
    public void showPlaceholder() {
        Drawable drawable;
        if (LauncherApplication.getInstance() != null && LauncherApplication.getInstance().getResources() != null
                && (drawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.miniprogram_loading)) != null) {
            placeholderImage.setImageDrawable(drawable);
            placeholderImage.setScaleType(ImageView.ScaleType.CENTER);
            placeholderImage.setBackgroundColor(Color.argb(255, 255, 255, 255));
            placeholderImage.setVisibility(View.VISIBLE);
        }

        descText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    /**
     * Logs every background, including those posted by BackgroundApplyTask, before delegating.
     */
    @Override
    public void setBackground(Drawable background) {
        Logger.debug(TAG, "setBackground= " + background);
        super.setBackground(background);
    }

    /**
     * Changes no view; it only affects where the next button click goes.
     */
    public void setVacancyState(int vacancyState) {
        this.vacancyState = vacancyState;
    }

}
