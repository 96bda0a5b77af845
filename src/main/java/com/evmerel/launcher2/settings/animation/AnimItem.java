/*
 * Draws one selectable animation choice as a text label with an icon above it, plus two optional
 * overlays painted in onDraw: a tinted background square over the icon area when clicked, and a
 * small badge at the icon's bottom-right corner when checked. bind copies the label and icon from
 * an IconItem, and it must run before setClicked, because setClicked reads that item's label for
 * its log line. The clicked and checked flags are independent, and each setter redraws only when
 * its value actually changes.
 */
package com.evmerel.launcher2.settings.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.icon.IconItem;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import app.util3.LauncherUtilities;

public class AnimItem extends TextView {
    /**
     * Side of the square icon in pixels, taken from a separate dimension when
     * LauncherUtilities.isRom11_5() is true; setIcon and both overlays in onDraw size themselves
     * from it.
     */
    public int iconSize;
    public Drawable iconDrawable;
    public boolean checked;
    public boolean clicked;
    public Drawable clickedIcon;
    public Drawable checkIcon;
    public IconItem info;
    public int badgeSize;
    public int badgeMargin;

    public AnimItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();

        if (LauncherUtilities.isRom11_5()) {
            iconSize = res.getDimensionPixelSize(R.dimen.settings_anim_icon_size_11_5);
        } else {
            iconSize = res.getDimensionPixelSize(R.dimen.settings_anim_icon_size);
        }

        checkIcon = res.getDrawable(R.drawable.settings_anim_badge, null);

        if (NightModeHelper.isNightModeForContext(getContext())) {
            // The clicked background is built once, here, from settings_anim_bg with the night or
            // day install color and the clicked color, so a later switch of night mode does not
            // rebuild it.
            clickedIcon = ChangeSVGColor.fillSVGColor(getContext(), R.drawable.settings_anim_bg,
                    getContext().getColor(R.color.animation_bg_color_install_night),
                    getContext().getColor(R.color.anim_bg_color_clicked));
        } else {
            clickedIcon = ChangeSVGColor.fillSVGColor(getContext(), R.drawable.settings_anim_bg,
                    getContext().getColor(R.color.animation_bg_color_install),
                    getContext().getColor(R.color.anim_bg_color_clicked));
        }

        badgeSize = res.getDimensionPixelSize(R.dimen.settings_anim_badge_size);
        badgeMargin = res.getDimensionPixelSize(R.dimen.settings_anim_badge_margin);
    }

    public void bind(IconItem info) {
        this.info = info;
        setTag(info);
        setText(info.getLabel());
        if (NightModeHelper.isNightModeForContext(getContext())) {
            setTextColor(Color.WHITE);
        } else {
            setTextColor(getResources().getColor(R.color.common_text_black_color));
        }
        setIcon(info.getIcon());
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setClicked(boolean clicked) {
        boolean nightModeUsed = LauncherEnvironmentManager.getInstance().isNightModeUsed();
        Logger.d("Launcher.AnimItem", "onCheck title= " + this.info.getLabel()
                + ", mClicked=" + this.clicked + ", clicked=" + clicked + ", isNightMode =" + nightModeUsed);
        if (this.clicked != clicked) {
            this.clicked = clicked;
            // Clicked text takes the install color; unclicked text goes back to white at night or
            // to common_text_color by day, which is not the common_text_black_color that bind
            // uses.
            if (clicked) {
                if (nightModeUsed) {
                    setTextColor(getResources().getColor(R.color.animation_bg_color_install_night));
                } else {
                    setTextColor(getResources().getColor(R.color.animation_bg_color_install));
                }
            } else {
                if (nightModeUsed) {
                    setTextColor(Color.WHITE);
                } else {
                    setTextColor(getResources().getColor(R.color.common_text_color));
                }
            }
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is drawn after super.onDraw, so the square paints over the compound icon; it is
        // centered horizontally from the top padding, where setIcon's top drawable sits. Scroll
        // offsets are added because the canvas is in scrolled coordinates.
        if (clicked) {
            int left = (getWidth() - iconSize) / 2 + getScrollX();
            int top = getPaddingTop() + getScrollY();
            clickedIcon.setBounds(left, top, left + iconSize, top + iconSize);
            clickedIcon.draw(canvas);
        }

        if (checked) {
            // badge sits in the bottom-right corner of the icon
            int left = getWidth() - (getWidth() - iconSize) / 2 + getScrollX();
            left = left - badgeMargin - badgeSize;
            int top = getPaddingTop() + getScrollY() + iconSize - badgeMargin;
            top = top - badgeSize;
            checkIcon.setBounds(left, top, left + badgeSize, top + badgeSize);
            // The badge is drawn opaque whatever alpha checkIcon had before.
            checkIcon.setAlpha(255);
            checkIcon.draw(canvas);
        }
    }

    public void setIcon(Drawable icon) {
        iconDrawable = icon;
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to iconSize
        // first; the top slot puts the icon above the label.
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, iconDrawable, null, null);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.settings_anim_icon_padding));
    }
}
