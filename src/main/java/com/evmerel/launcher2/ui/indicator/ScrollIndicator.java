/*
 * Shows the page position as a "current/total" text with an arrow and a tip background, and
 * animates them as a progress value runs from 0 to 1. setLayoutSizes supplies the widths, setTotal
 * and setLevel store the counts and resize the text container through updateWidth, and
 * updateLevelViews drives the tip scale and alpha, the arrow fade and the upward shift of text and
 * arrow. The width pass also rewrites startScaleX and hands the container width to the linked
 * IndicatorTipView, so it should run before the tip animation. updateColor and
 * onConfigurationChanged read the linked AnimIndicator, which setAnimIndicator must provide first.
 */
package com.evmerel.launcher2.ui.indicator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import java.text.NumberFormat;

import app.layout.metrics.ViewDescriptionManager;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public class ScrollIndicator extends LinearLayout {
    public int totalCount;
    public int currentLevel;
    public TextView levelText;
    public ImageView arrowView;
    public int slideOffset;
    public boolean hidden;
    public RelativeLayout widthContainer;
    public int baseWidth;
    public int extraSize;
    public int padding;
    public int maxWidth;
    public IndicatorTipView tipView;
    public View backgroundView;
    public boolean pendingReport = false;
    /**
     * Arrow alpha at progress 0; it falls linearly to 0 at progress 1.
     */
    public float hideAlpha = 0.4f;
    public SliderIndicator sliderIndicator;
    public Context context;
    public AnimIndicator animIndicator;

    /**
     * startScaleX is replaced by tipWidth / width on every width pass; the Y scales stay fixed.
     */
    public float startScaleX = 0.8f;
    public float endScaleX = 1f;
    public float startScaleY = 0.8f;
    public float endScaleY = 1f;

    public ScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The index is zero-based and shown one-based. Example: index 2 and total 5 give "3/5", or
     * "5/3" in RTL. For countries accepted by isCountryCode the numbers go through the default
     * NumberFormat; otherwise they are joined as plain integers.
     */
    public final String formatText(int index) {
        String language = context.getResources().getConfiguration().locale.getCountry();
        NumberFormat nf = NumberFormat.getInstance();
        if (LauncherSpecialConstants.isCountryCode(language)) {
            return LauncherUtilities.isRtl() ? nf.format(totalCount) + "/" + nf.format(index + 1) : nf.format(index + 1) + "/" + nf.format(totalCount);
        } else {
            return LauncherUtilities.isRtl() ? totalCount + "/" + (index + 1) : (index + 1) + "/" + totalCount;
        }
    }

    public void setSliderIndicator(SliderIndicator sliderIndicator) {
        this.sliderIndicator = sliderIndicator;
    }

    public final boolean isSliderVisible() {
        // A missing slider counts as not visible.
        if (sliderIndicator == null) {
            return false;
        }
        return sliderIndicator.isIndicatorVisible();
    }

    public void hideViews() {
        if (isSliderVisible()) {
            arrowView.setVisibility(GONE);
            levelText.setVisibility(GONE);
        }
    }

    public void setLevel(int level, boolean isRtl) {
        // Only a real level change marks a report as pending.
        if (currentLevel != level) {
            currentLevel = level;
            pendingReport = true;
        }
        refreshWidth(isRtl);
        Launcher launcher = Launcher.getInstance();
        // The report is sent once per level change; it stays pending until a call finds both the
        // launcher and its workspace.
        if (pendingReport && launcher != null && launcher.getWorkspace() != null) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportAppStoreExposure();
            pendingReport = false;
        }
        // When hidden, the text keeps its old value.
        if (!hidden) {
            levelText.setText(formatText(level));
        }
    }

    public void updateLevelViews(float progress, boolean expanded, boolean isRtl, boolean bgSimple) {
        updateTipAnim(progress, expanded, bgSimple);

        // The arrow layout applies only when the environment shows the arrow, the isRtl argument
        // is false and no slider is visible; updateWidth uses the same test.
        boolean isNormalScene = LauncherEnvironmentManager.getInstance()
                .isShowIndicatorArrow()
                && !isRtl
                && !isSliderVisible();
        if (isNormalScene) {
            // The horizontal shift changes only at the two ends of the animation, and its
            // direction follows the system RTL flag rather than the isRtl argument.
            if (progress == 0f || progress == 1f) {
                if (LauncherUtilities.isRtl()) {
                    arrowView.setTranslationX(slideOffset);
                    levelText.setTranslationX(slideOffset);
                } else {
                    arrowView.setTranslationX(-slideOffset);
                    levelText.setTranslationX(-slideOffset);
                }
            }
        } else {
            if (progress == 0f || progress == 1f) {
                arrowView.setTranslationX(0f);
                levelText.setTranslationX(0f);

            }
        }
        if (!hidden) {
            float textOffset = ViewDescriptionManager.getInstance().getWorkspace().titleHeight;
            // Example: at progress 0.5 the arrow alpha is 0.4 * 0.5 = 0.2, and with a title height
            // of 40 px both views rise by 20 px.
            arrowView.setAlpha(hideAlpha * (1.0f - progress));
            arrowView.setTranslationY(-progress * textOffset);
            levelText.setTranslationY(-progress * textOffset);
            // Visibility is set only at progress 0 and stays fixed for the rest of the run.
            if (progress == 0f) {
                arrowView.setVisibility(expanded && isNormalScene ? VISIBLE : GONE);
                levelText.setVisibility(expanded ? VISIBLE : GONE);
            }
        } else {
            arrowView.setVisibility(GONE);
            levelText.setVisibility(GONE);
        }
    }

    public void updateColor() {
        int dockColor = LauncherWallpaperManager.getInstance().getDockGrayParam().grayValue;
        boolean isNight = NightModeHelper.isNightMode();
        int drawableRsId = isNight ? R.color.indicator_bg_widget_normal_color_night : R.color.app_indicator_tip_normal_bg_color;
        // Folder colours come first when animIndicator reports the visible state, then the live
        // wallpaper colour, then the gray bands: 190 and up light, 140 to 189 middle, 70 to 139
        // scrim, below 70 normal.
        if (animIndicator.isVisibleState()) {
            if (LauncherEnvironmentManager.getInstance().isLiveWallpaperFolder()) {
                drawableRsId = NightModeHelper.isNightMode() ? (R.color.indicator_bg_widget_livewallpaper_folder_color_night) : (R.color.indicator_bg_widget_livewallpaper_folder_color);
            } else {
                drawableRsId = NightModeHelper.isNightMode() ? (R.color.indicator_bg_widget_folder_color_night) : (R.color.indicator_bg_widget_folder_color);
            }
        } else if (LauncherWallpaperManager.getInstance().isLiveWallpaperMode()) {
            drawableRsId = R.color.indicator_bg_widget_livewallpaper_color;
        } else {
            if (dockColor >= 190) {
                drawableRsId = isNight ? R.color.indicator_bg_widget_light_color_night : R.color.app_indicator_tip_bg_light_color;
            } else if (dockColor >= 140) {
                drawableRsId = isNight ? R.color.indicator_bg_widget_middle_color_night : R.color.app_indicator_tip_bg_middle_color;
            } else if (dockColor < 140 && dockColor >= 70) {
                drawableRsId = isNight ? R.color.indicator_bg_widget_scrim_color_night : R.color.app_indicator_tip_bg_scrim_color;
            }
        }
        int themeColor = ContextCompat
                .getColor(LauncherApplication.getInstance(), drawableRsId);
        if (backgroundView != null) {
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance()
                    .getResources()
                    .getDrawable(R.drawable.app_indicator_tip_bg, null);
            drawable.setColor(themeColor);
            backgroundView.setBackground(drawable);
        }
    }

    public IndicatorTipView getIndicatorTipView() {
        return tipView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        slideOffset = context.getResources().getDimensionPixelSize(
                R.dimen.indicator_text_n_arrow_offset);
        widthContainer = (RelativeLayout) findViewById(R.id.indicator_text_width_array);
        levelText = (TextView) findViewById(R.id.level_text);
        arrowView = (ImageView) findViewById(R.id.arrow);
        backgroundView = findViewById(R.id.level_text_background);
        // The tip background starts invisible, and text and arrow start shifted left by
        // slideOffset to match the left-to-right arrow layout.
        backgroundView.setAlpha(0f);
        arrowView.setTranslationX(-slideOffset);
        levelText.setTranslationX(-slideOffset);
    }

    public void setAnimIndicator(AnimIndicator animIndicator) {
        this.animIndicator = animIndicator;
    }

    public void setIndicatorTipView(IndicatorTipView tipView) {
        this.tipView = tipView;
    }

    public void setLayoutSizes(int baseWidth, int extraSize, int padding, int maxWidth,
            boolean hidden) {
        this.baseWidth = baseWidth;
        this.extraSize = extraSize;
        this.padding = padding;
        this.maxWidth = maxWidth;
        this.hidden = hidden;
    }

    public void setTotal(int total, boolean isRtl) {
        if (totalCount != total) {
            totalCount = total;
        }
        refreshWidth(isRtl);
    }

    public final void updateTipAnim(float progress, boolean expanded, boolean bgSimple) {
        if (bgSimple) {
            updateBackgroundSimple(progress);
            return;
        }
        // Both branches move alpha from 0 to 1 and scale from start to end. The collapsed branch
        // writes it from the end value, end + (start - end) * (1 - progress), which gives the same
        // numbers. Example: start 0.8, end 1 and progress 0.25 give 0.85 in both.
        if (expanded) {
            float startAlpha = 0;
            float endAlpha = 1f;
            backgroundView.setAlpha(startAlpha + (endAlpha - startAlpha) * progress);
            float startScaleX = this.startScaleX;
            float endScaleX = this.endScaleX;
            float startScaleY = this.startScaleY;
            float endScaleY = this.endScaleY;

            float scaleX = startScaleX + (endScaleX - startScaleX) * progress;
            float scaleY = startScaleY + (endScaleY - startScaleY) * progress;
            backgroundView.setScaleX(scaleX);
            backgroundView.setScaleY(scaleY);
        } else {
            backgroundView.setAlpha(progress);

            float endScaleX = this.endScaleX;
            float startScaleX = this.startScaleX;
            float endScaleY = this.endScaleY;
            float startScaleY = this.startScaleY;

            float scaleX = endScaleX + (startScaleX - endScaleX) * (1f - progress);
            float scaleY = endScaleY + (startScaleY - endScaleY) * (1f - progress);
            backgroundView.setScaleX(scaleX);
            backgroundView.setScaleY(scaleY);
        }
    }

    public final void updateBackgroundSimple(float progress) {
        // Simple mode has no in-between state: the background shows at full alpha and scale only
        // at progress 1 and is transparent otherwise.
        if (progress == 1f) {
            backgroundView.setAlpha(progress);

            float scaleX = progress;
            float scaleY = progress;
            backgroundView.setScaleX(scaleX);
            backgroundView.setScaleY(scaleY);
        } else {
            backgroundView.setAlpha(0);
        }
    }

    public final void updateWidth(boolean isRtl) {
        boolean isNormalScene = LauncherEnvironmentManager.getInstance()
                .isShowIndicatorArrow()
                && !isRtl
                && !isSliderVisible();
        int width;
        int tipWidth;
        // The arrow layout reserves one extra padding. Example: base 100 and padding 10 give tip
        // 110, container 130 and startScaleX ≈ 0.846; without the arrow, tip 100 and container 120
        // give ≈ 0.833.
        if (isNormalScene) {
            tipWidth = baseWidth + padding;
            width = baseWidth + padding + padding * 2;
        } else {
            tipWidth = baseWidth;
            width = baseWidth + padding * 2;
        }

        // Both widths are capped at maxWidth, so the ratio reaches 1 once both are clamped to the
        // cap.
        width = Math.min(width, maxWidth);
        tipWidth = Math.min(tipWidth, maxWidth);

        LayoutParams params = (LayoutParams) widthContainer.getLayoutParams();
        params.width = width;
        widthContainer.setLayoutParams(params);

        // Float division, so the tip background starts at the tip width inside the wider
        // container.
        startScaleX = 1f * tipWidth / width;
        if (tipView != null) {
            // The tip view uses this container width as its horizontal scale target.
            tipView.setIndicatorBgWidth(width);
        }
    }

    public void refreshWidth(boolean isRtl) {
        updateWidth(isRtl);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Recolours only in the visible state; in other states the colour is kept until
        // updateColor is called.
        if (animIndicator.isVisibleState()) {
            updateColor();
        }
    }
}
