/*
 * Draws a thin line as a View whose background comes from a global-theme drawable, else a color
 * set in code, else a non-default layout color, else a system palette color. The constructor reads
 * color, thickness and orientation with style and resource fallbacks, looks up the global
 * drawable, then paints once. Visibility and configuration changes repaint, and onMeasure fixes
 * one dimension to dividerHeight.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.R;

public class VDivider extends View {
    public final Context context;
    public int attrColor;
    public int dividerColor;
    public int dividerHeight;
    public int orientation;
    public boolean globalThemeApplied = false;
    /**
     * Nonzero after the constructor's lookup means refreshBackground uses this drawable and
     * ignores every color.
     */
    public int globalDrawableId = 0;
    /**
     * Passed to setSystemColorOS4 on each refresh; setFollowColor changes it and repaints.
     */
    public boolean followColor = true;
    public int uiMode;
    /**
     * Zero when the attribute is missing or a literal color, in which case onConfigurationChanged
     * leaves attrColor unchanged.
     */
    private int attrColorResId;

    public VDivider(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VDivider(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        VLogUtils.d("vcomponents_4.1.0.6", "new instance");
        VReflectionUtils.setNightMode(this, 0);
        // Stored so onConfigurationChanged reloads the color only when the mode bits actually
        // change.
        uiMode = getResources().getConfiguration().uiMode;
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.VDivider, 0, R.style.VDivider_Default);
        attrColor = typedArray.getColor(R.styleable.VDivider_dividerColor, context.getResources().getColor(R.color.torviria_divider_default_rom13_0));
        attrColorResId = typedArray.getResourceId(R.styleable.VDivider_dividerColor, 0);
        dividerHeight = typedArray.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight, context.getResources().getDimensionPixelOffset(R.dimen.torviria_divider_default_height_rom13_0));
        // 0 lays the line horizontally, with width from the parent spec and height fixed to
        // dividerHeight; any other value swaps the two.
        orientation = typedArray.getInt(R.styleable.VDivider_android_orientation, 0);
        typedArray.recycle();
        boolean applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        globalThemeApplied = applyGlobalTheme;
        globalDrawableId = VGlobalThemeUtils.getGlobalIdentifier(context, globalDrawableId, applyGlobalTheme, "vigour_linear_view_divider_light", "drawable", "vivo");
        refreshBackground();
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // 0 is View.VISIBLE, so the colors are re-applied every time the divider is shown.
        if (visibility == 0) {
            refreshBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int newUiMode = configuration.uiMode;
        if (uiMode != newUiMode) {
            uiMode = newUiMode;
            // The color resource read from the layout or default style is resolved again so that
            // it picks its value for the new mode; a literal color is kept as it is.
            if (attrColorResId != 0) {
                attrColor = context.getResources().getColor(attrColorResId);
            }
        }
        refreshBackground();
    }

    // Global theme drawable first, then an explicit color, then a custom attribute color, else the system color.
    public final void refreshBackground() {
        if (globalDrawableId != 0) {
            setBackground(VResUtils.getDrawable(getContext(), globalDrawableId));
            return;
        }
        // dividerColor stays 0 until setDividerColor gets a nonzero value, so a transparent 0
        // cannot act as an explicit color and the attribute path runs instead.
        if (dividerColor != 0) {
            setBackgroundColor(this.dividerColor);
        } else {
            // If the layout sets a color whose value equals the default resource color, it counts
            // as default and the system palette is used; any other value is painted as is.
            if (attrColor != context.getResources().getColor(R.color.torviria_divider_default_rom13_0)) {
                setBackgroundColor(attrColor);
                return;
            }
            VThemeIconUtils.setSystemColorOS4(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setSystemColorNightModeRom14(int[] colors) {
                    VDivider.this.setBackgroundColor(colors[6]);
                }

                @Override
                public void setSystemColorByDayModeRom14(int[] colors) {
                    VDivider.this.setBackgroundColor(colors[12]);
                }

                @Override
                public void setSystemColorRom13AndLess(float value) {
                    // The float is ignored; this path shows attrColor.
                    setViewDefaultColor();
                }

                @Override
                public void setViewDefaultColor() {
                    VDivider vDivider = VDivider.this;
                    vDivider.setBackgroundColor(vDivider.attrColor);
                }
            });
        }
    }

    public void setDividerColor(int color) {
        if (dividerColor != color) {
            dividerColor = color;
            // Paints directly without refreshBackground, so a global drawable is replaced until
            // the next visibility or configuration repaint restores it.
            setBackgroundColor(color);
        }
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            // Both orientation and thickness feed onMeasure, so a new layout pass is needed.
            requestLayout();
        }
    }

    public void setDividerHeight(int dividerHeight) {
        if (this.dividerHeight != dividerHeight) {
            this.dividerHeight = dividerHeight;
            requestLayout();
        }
    }

    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        refreshBackground();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.getSize ignores the mode: with orientation 0, a width spec of 1080 and
        // dividerHeight 2, the view measures 1080 by 2 even under AT_MOST.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (orientation == 0) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), dividerHeight);
        } else {
            setMeasuredDimension(dividerHeight, View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
