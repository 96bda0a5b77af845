/*
 * Most calls go straight through to one child VSCountIndicator, which this RelativeLayout looks up
 * by id once inflation finishes; the child holds the level, page and visibility state and does the
 * drawing. Callers set levels, labels and swipe progress through IndicatorListener and the public
 * methods here, and read sizes back from the child. Call nothing before onFinishInflate has run:
 * the forwarding methods use the child without a null check.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.R;

public class VSAnimIndicator extends RelativeLayout implements IndicatorListener {

    private Context context;
    /**
     * Stays null until onFinishInflate finds the child, so any forwarding call made earlier throws
     * a NullPointerException.
     */
    private VSCountIndicator countIndicator = null;

    public VSAnimIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public VSAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setProgress(float progress, boolean pageChange) {
        countIndicator.applyPressedAlpha(progress, pageChange);
    }

    public void setProgressWithDirection(float progress, boolean direction, boolean zoomIn) {
        countIndicator.switchIndicator(progress, direction, zoomIn);
    }

    @Override
    public void setLevelLabel(int level, int totalLevel, String levelLabel) {
        countIndicator.updateIndicator(level, totalLevel, levelLabel);
    }

    public boolean isAnalogMode() {
        return countIndicator.isInFolder();
    }

    public void resetIndicator() {
        countIndicator.updateVisibility();
        countIndicator.refreshDigitalText();
    }

    public void setOffset(float offset, boolean direction) {
        countIndicator.applyIndicatorProgress(offset, direction);
    }

    public void refresh() {
        countIndicator.refreshAnalogIndicator();
    }

    public LinearLayout getIndicatorContainer() {
        return countIndicator.getAnalogIndicatorContainer();
    }

    public void finishAnimation() {
        countIndicator.updateOnFolderOpen();
    }

    public int getCurrentLevel() {
        return countIndicator.getCurrentLevel();
    }

    public int getIndicatorContainerWidth() {
        return countIndicator.getAnalogIndicatorContainerWidth();
    }

    public int getPerIndicatorWidth() {
        return countIndicator.getPerIndicatorWidth();
    }

    public int getTotalLevel() {
        return countIndicator.getTotalLevel();
    }

    public boolean getUsingAnalogIndicator() {
        return countIndicator.getUsingAnalogIndicator();
    }

    /**
     * Returns the measured width of the whole child, not just its analog container as
     * getIndicatorContainerWidth does, so it is 0 until the child has been measured.
     */
    public int getWholeIndicatorContainerWidth() {
        return countIndicator.getMeasuredWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the inflated layout has no view with this id, countIndicator stays null and every
        // forwarding method fails.
        countIndicator = findViewById(R.id.slider_count_indicator);
    }

    public void setActiveIndicator(Drawable drawable) {
    }

    @Override
    public void setCurrentLevel(int level) {
        countIndicator.setCurrentLevel(level);
    }

    public void setIndicatorType(int type) {
        countIndicator.setIndicatorType(type);
    }

    public void setNormalIndicator(Drawable drawable) {
        countIndicator.setNormalIndicator(drawable);
    }

    @Override
    public void setTotalLevel(int num) {
        countIndicator.setTotalLevel(num);
    }
}
