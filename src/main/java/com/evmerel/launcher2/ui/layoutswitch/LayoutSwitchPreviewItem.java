/*
 * A single layout-size preview cell that holds its description, a backup flag and whether it is
 * the layout in use. setCurrently shows a rounded, stroked GradientDrawable as the background
 * while the item is current and removes it otherwise. The constructor builds that drawable before
 * reading the position dimensions.
 */
package com.evmerel.launcher2.ui.layoutswitch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmerel.launcher2.R;

/**
 * Phone布局设置界面的layout列表每一个页面独立的背景
 *
 */
public class LayoutSwitchPreviewItem extends TextView {

    private String layoutDes;

    private GradientDrawable background;

    /**
     * Starts false, so a new item has no background from setCurrently until it is first marked
     * current.
     */
    private boolean currently;

    private int bgLeft = -1;

    private int bgTop = -1;

    private int bgRight = -1;

    private int bgBottom = -1;

    private int columnCount = 5;

    /**
     * LayoutSwitchPreview reads this flag through isBackup: backup items are never marked current
     * by description and are passed on to applyLayout.
     */
    boolean backup = false;


    public LayoutSwitchPreviewItem(Context context) {
        this(context, null);
    }

    public LayoutSwitchPreviewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public LayoutSwitchPreviewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        Resources resources = context.getResources();

        background = new GradientDrawable();
        initBackground(context);

        bgLeft = resources.getDimensionPixelSize(R.dimen.layout_switch_preview_currentbg_left);
        bgTop = resources.getDimensionPixelSize(R.dimen.layout_switch_preview_currentbg_top);
        bgRight = resources.getDimensionPixelSize(R.dimen.layout_switch_preview_currentbg_right);
        bgBottom = resources.getDimensionPixelSize(R.dimen.layout_switch_preview_currentbg_bottom);

    }

    private void initBackground(Context context) {
        Resources resources = context.getResources();

        int radius = resources.getDimensionPixelOffset(R.dimen.layout_switch_preview_bg_radius);
        // Eight values, an x and y radius for each corner, all the same, give evenly rounded
        // corners.
        background.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
        background.setStroke(resources.getDimensionPixelOffset(R.dimen.layout_switch_preview_bg_storke_width),
                resources.getColor(R.color.layout_switch_preview_bg_color, null));
    }

    public boolean isBackup() {
        return backup;
    }

    public boolean getCurrently() {
        return currently;
    }

    public String getLayoutDes() {
        return layoutDes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currently) {
            GradientDrawable drawable = background;
        }
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public void setCurrently(boolean currently) {
        // Comparing first means setBackground runs only on a real change, so repeated marking does
        // no extra work.
        if (this.currently != currently) {
            this.currently = currently;
            Drawable drawable = this.currently ? background : null;
            setBackground(drawable);

        }
    }

    public void setLayoutDes(String des) {
        layoutDes = des;
    }

}
