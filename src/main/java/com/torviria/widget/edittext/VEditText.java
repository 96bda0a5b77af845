/*
 * A text field that rounds the corners of a GradientDrawable background and tints its cursor and
 * text highlight from system or theme colors. It does this at construction and after every
 * configuration change. init reads both follow-system flags, then runs applyFillet and
 * applySystemColor. applySystemColor hands this view to VThemeIconUtils as the ISystemColorRom14
 * receiver, whose four methods below pick a color. Every color path ends in setCursorTint, which
 * skips the re-tint when the new default color equals the last one applied.
 */
package com.torviria.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

public class VEditText extends EditText implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Read from VThemeIconUtils in init; changing it through setFollowSystemColor reapplies the
     * colors at once.
     */
    public boolean followSystemColor;
    public boolean followSystemFillet;
    /**
     * setViewDefaultColor fills this with the theme main color. setCursorTint stores here only
     * when isNeedRefresh is true, and every call in this class passes false.
     */
    public ColorStateList tintColor;
    public Context context;
    // last cursor color applied, -1 when none
    public int defaultColor;

    public VEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context is set before init because applySystemColor and setViewDefaultColor read it.
        this.context = context;
        init();
    }

    public VEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Maps a fillet level to a corner radius: 0 gives 3dp, 2 gives 11dp, 3 gives 15dp, and any
     * other level gives 8dp, including the 1 that applyFillet uses when not following the system.
     * Only a GradientDrawable background takes the radius; a null or other background is left as
     * it is.
     */
    private void setFillet(int mFillet) {
        float value;
        switch (mFillet) {
            case 0:
                value = VResUtils.dp2Px(3);
                break;
            case 2:
                value = VResUtils.dp2Px(11);
                break;
            case 3:
                value = VResUtils.dp2Px(15);
                break;
            default:
                value = VResUtils.dp2Px(8);
                break;
        }
        if (getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) getBackground();
            if (gd != null) {
                gd.setCornerRadius(value);
                setBackground(gd);
            }
        }
    }

    public final void applySystemColor() {
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    /**
     * Uses the system fillet level only while followSystemFillet is true; otherwise it passes
     * level 1, which setFillet turns into 8dp.
     */
    public final void applyFillet() {
        setFillet(followSystemFillet ? VThemeIconUtils.getSystemFilletLevel() : 1);
    }

    /**
     * Both flags must be read before applyFillet and applySystemColor run, because those two
     * methods depend on them.
     */
    public final void init() {
        VReflectionUtils.setNightMode(this, 0);
        followSystemFillet = VThemeIconUtils.getFollowSystemFillet();
        followSystemColor = VThemeIconUtils.getFollowSystemColor();
        applyFillet();
        applySystemColor();
    }


    /**
     * Tints the current cursor drawable with the given color and mode, then records the tint's
     * default color in defaultColor, or -1 for a null tint. The tintColor field changes only when
     * isNeedRefresh is true, so system-color calls do not overwrite a stored tint.
     */
    public final void setCursorTint(ColorStateList tintColor,
                               PorterDuff.Mode tintMode, boolean isNeedRefresh) {
        // A null tint always passes this check. For example, two calls with the same primary
        // color: the second finds defaultColor already equal and does nothing.
        if (tintColor == null || tintColor.getDefaultColor() != defaultColor) {
            setTextCursorDrawable(VViewUtils.tintDrawableColor(getTextCursorDrawable(), tintColor, tintMode));
            if (isNeedRefresh) {
                this.tintColor = tintColor;
            }
            defaultColor = tintColor == null ? -1 : tintColor.getDefaultColor();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The corner radius and colors are applied again because the system fillet level and
        // colors read through VThemeIconUtils may differ under the new configuration.
        super.onConfigurationChanged(newConfig);
        applyFillet();
        applySystemColor();
    }

    /**
     * The colors are reapplied only when the flag actually changes; passing the current value does
     * nothing.
     */
    public void setFollowSystemColor(boolean follow) {
        if (followSystemColor != follow) {
            this.followSystemColor = follow;
            applySystemColor();
        }
    }

    /**
     * The corner radius is reapplied only when the flag changes; passing the current value does
     * nothing.
     */
    public void setFollowSystemFillet(boolean follow) {
        if (followSystemFillet != follow) {
            this.followSystemFillet = follow;
            applyFillet();
        }
    }

    /**
     * Day mode uses entry 2 of allPressColor for both the cursor and the highlight, so the array
     * needs at least three entries.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] allPressColor) {
        setCursorTint(ColorStateList.valueOf(allPressColor[2]), PorterDuff.Mode.SRC_IN, false);
        //设置文本高亮颜色
        setHighlightColor(allPressColor[2]);
    }

    /**
     * Night mode uses entry 1 of allPressColor for both the cursor and the highlight, so the array
     * needs at least two entries.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] allPressColor) {
        setCursorTint(ColorStateList.valueOf(allPressColor[1]), PorterDuff.Mode.SRC_IN, false);
        //设置文本高亮颜色
        setHighlightColor(allPressColor[1]);
    }

    @Override
    public void setSystemColorRom13AndLess(float topAlpha) {
        int currentColor = VThemeIconUtils.getSystemPrimaryColor();
        if (currentColor == -1) {
            return;
        }
        setCursorTint(ColorStateList.valueOf(currentColor), PorterDuff.Mode.SRC_IN, false);
        //设置文本高亮颜色
        setHighlightColor(currentColor);
    }

    @Override
    public void setViewDefaultColor() {
        if (tintColor == null || tintColor.getDefaultColor() == -1) {
            tintColor = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(context));
        }
        setCursorTint(tintColor, PorterDuff.Mode.SRC_IN, false);
        //设置文本高亮颜色
        setHighlightColor(VThemeIconUtils.getThemeMainColor(context));
    }
}
