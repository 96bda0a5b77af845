/*
 * Draws a tip bubble with a title text next to a page indicator, colours it to contrast with the
 * wallpaper, and shrinks it onto the indicator as it hides. onFinishInflate finds the background
 * and title children, reads the indicator and tip sizes from dimensions, and applies the colours
 * once; updateBackgroundColor and updateTextColor can be called again later. Before the hiding
 * animation, the caller passes the indicator width through setIndicatorBgWidth and records the tip
 * width through measureTipWidth. setIndicatorTipAnim then maps progress 0..1 to a scale from tip
 * size to indicator size and fades the title out.
 */
package com.evmerel.launcher2.ui.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

import app.util3.LauncherUtilities;

import log2.Logger;

public class IndicatorTipView extends FrameLayout {
    public View backgroundView;
    public View titleView;
    public Context context;
    /**
     * Pixel height from indicator_size; the vertical scale target is this divided by tipBgSize.
     */
    public int indicatorBgSize;
    public int indicatorBgWidth;
    public int tipBgSize;
    /**
     * Measured tip width; stays 0 until measureTipWidth runs.
     */
    public int tipBgWidth;
    /**
     * Scale at progress 0; the end scales are recomputed on each progress-0 call.
     */
    public float startScaleX = 1f;
    public float startScaleY = 1f;
    public float endScaleX = 1f;
    public float endScaleY = 1f;

    public IndicatorTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void updateBackgroundColor() {
        if (backgroundView != null) {
            // The dock gray value picks the colour band below; live wallpaper mode ignores it.
            int grayParams = LauncherWallpaperManager.getInstance().getDockGrayParam().grayValue;
            boolean isNight = NightModeHelper.isNightMode();
            int drawableRsId = isNight ? R.color.indicator_bg_widget_normal_color_night : R.color.app_indicator_tip_normal_bg_color;
            if (LauncherWallpaperManager.getInstance().isLiveWallpaperMode()) {
                drawableRsId = R.color.indicator_bg_widget_livewallpaper_color;
            } else {
                // Bands: 190 and up uses the light colour, 140 to 189 middle, 70 to 139 scrim, and
                // below 70 keeps the normal colour chosen above, each with a night variant.
                if (grayParams >= 190) {
                    drawableRsId = isNight ? R.color.indicator_bg_widget_light_color_night : R.color.app_indicator_tip_bg_light_color;
                } else if (grayParams >= 140) {
                    drawableRsId = isNight ? R.color.indicator_bg_widget_middle_color_night : R.color.app_indicator_tip_bg_middle_color;
                } else if (grayParams < 140 && grayParams >= 70) {
                    drawableRsId = isNight ? R.color.indicator_bg_widget_scrim_color_night : R.color.app_indicator_tip_bg_scrim_color;
                }
            }
            int color = ContextCompat.getColor(LauncherApplication.getInstance(), drawableRsId);
            // The cast requires app_indicator_tip_bg to be a gradient shape; it is recoloured and
            // set as the background.
            GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getDrawable(R.drawable.app_indicator_tip_bg);
            drawable.setColor(color);
            backgroundView.setBackground(drawable);
        }
    }

    public void updateTextColor() {
        if(titleView != null ) {
            int textStyle = LauncherWallpaperManager.getInstance().getTitleParam().titleStyle;
            float density = getResources().getDisplayMetrics().density;
            // Night mode wins over the title style; style 0 gets white text, and any other style
            // gets the normal colour plus a shadow of radius 4 dp.
            if (NightModeHelper.isNightMode()) {
                ((TextView) titleView).setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.app_title_text_color));
            } else if (0 == textStyle) {
                ((TextView) titleView).setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.app_title_text_color_white));
            } else {
                ((TextView) titleView).setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.app_title_text_color));
                ((TextView) titleView).setShadowLayer(4 * density, 0, 0, LauncherApplication.getContext().getResources().getColor(R.color.app_title_text_shadow_color));
            }
            invalidate();
        }
    }

    public void setScale(float x, float y) {
        backgroundView.setScaleX(x);
        backgroundView.setScaleY(y);
    }

    public void measureTipWidth() {
        // Needs a completed measure pass; while the width is 0, setIndicatorTipAnim keeps the
        // horizontal end scale at 1.
        tipBgWidth = backgroundView.getMeasuredWidth();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.level_text_background);
        titleView = findViewById(R.id.level_text);
        indicatorBgSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_size);
        tipBgSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_tip_size);
        updateBackgroundColor();
        updateTextColor();
    }

    public void setIndicatorBgWidth(int width) {
        indicatorBgWidth = width;
    }

    public void setIndicatorTipAnim(float progress) {
        if (progress == 0f) {
            // Targets are fixed at progress 0 so the whole run uses one pair, and the zero checks
            // avoid dividing by zero. Example: indicator width 40 and tip width 120 give endScaleX
            // 0.333.
            endScaleX = tipBgWidth == 0 ? 1f : 1f * indicatorBgWidth / tipBgWidth;
            endScaleY = tipBgSize == 0 ? 1f : 1f * indicatorBgSize / tipBgSize;
            Logger.d("IndicatorTipView", "setIndicatorTipAnim mIndicatorBgSize:" + indicatorBgWidth + "," + indicatorBgSize
                    + ",mIndicatorTipBgSize:" + tipBgWidth + "," + tipBgSize
                    + ",endScaleX:" + endScaleX + ",endScaleY:" + endScaleY);
        } else if (progress == 1f) {
            // At the end the whole view is hidden, but the scale and alpha below are still
            // applied.
            setVisibility(View.GONE);
        }
        // Linear interpolation: with start 1 and end 0.333, progress 0.5 gives 1 + (0.333 - 1) *
        // 0.5 ≈ 0.667.
        float sX = startScaleX + (endScaleX - startScaleX) * progress;
        float sY = startScaleY + (endScaleY - startScaleY) * progress;
        sX = LauncherUtilities.sanitizeFloat(sX);
        sY = LauncherUtilities.sanitizeFloat(sY);
        // The pivot is the integer half of the tip width across and tipBgSize down, so the bubble
        // shrinks about its centre column toward that height.
        backgroundView.setPivotX(tipBgWidth / 2);
        backgroundView.setScaleX(sX);
        backgroundView.setPivotY(tipBgSize);
        backgroundView.setScaleY(sY);

        // The title fades as the bubble shrinks and is fully transparent at progress 1.
        setIndicatorTipTextAlpha(1f - progress);
    }

    @SuppressLint("NewApi")
    public void setIndicatorTipTextAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }
}
