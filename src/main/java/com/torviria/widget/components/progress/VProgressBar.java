package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.torviria.core.utils.VThemeIconUtils;

/** A progress bar, spinner or horizontal, tinted with the theme colour or the system colour. */
public class VProgressBar extends ProgressBar implements VThemeIconUtils.ISystemColorRom14 {
    private boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        // The default style is the platform spinner; a horizontal bar needs its style given.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // followSystemColor is already set here, because field initialisers run before the
        // constructor body.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    /** Whether the bar takes the system colour. */
    public void v(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
        VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, this);
    }

    /** Re-tints the bar for the dialog content it shows in. */
    public void x(Context context, int contentResId) {
        // Uses the given context, not the view's own, for the night and theme checks.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    /** Sets the progress out of the given maximum. */
    public void C(int progress, int maxProgress) {
        // Max is set first so that a progress above the old max is not clamped to it.
        setMax(maxProgress);
        setProgress(progress);
    }

    private void tint(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        // Both tints are set, so spinner and horizontal modes match.
        setIndeterminateTintList(tint);
        setProgressTintList(tint);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        tint(colors[2]);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        tint(colors[1]);
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        tint(VThemeIconUtils.getSystemPrimaryColor());
    }

    @Override
    public void setViewDefaultColor() {
        tint(VThemeIconUtils.getThemeMainColor(getContext()));
    }
}
