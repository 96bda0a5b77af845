/*
 * Wraps a CountIndicator child in a RelativeLayout and exposes it through the LevelView interface
 * and a set of extra methods. The child is looked up by id in onFinishInflate. Almost every method
 * then forwards straight to one CountIndicator method, often under a different name, so callers
 * should read the target method rather than trust the wrapper's name. Only recycle,
 * cancelAnimation, refresh and setHighlight check for a missing child; the other forwarding
 * methods need inflation to have finished first.
 */
package com.evmerel.launcher2.ui.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import animation2.LevelView;

import com.evmerel.launcher2.R;

public class AnimIndicator extends RelativeLayout implements LevelView {
    public CountIndicator countIndicator;
    public Context context;

    public AnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays null until onFinishInflate runs; the null-checking methods below rely on this to
        // do nothing before inflation.
        countIndicator = null;
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a CountIndicator with id countindicator, or the cast
        // fails.
        countIndicator = (CountIndicator) findViewById(R.id.countindicator);
    }

    @Override
    public void setLevelText(int allScreenCount, int currentScreen, String title) {
        // Forwards the total, the current index and the title unchanged; the child decides how
        // they are shown.
        countIndicator.updateIndicator(allScreenCount, currentScreen, title);
    }

    public LinearLayout getIndicatorContainer() {
        return countIndicator.getAnalogContainerLayout();
    }

    public void recycle() {
        if (countIndicator != null) {
            countIndicator.initIndicator();
        }
    }

    public boolean isReady() {
        return countIndicator.isInFolder();
    }

    public boolean isAnimating() {
        return countIndicator.isIndicatorTypeFolder();
    }

    public boolean isVisibleState() {
        return countIndicator.isWidgetDetail();
    }

    public void setProgress(float offset, boolean isAll, boolean isDrawer) {
        countIndicator.doSwitchAnim(offset, isAll, isDrawer);
    }

    public int getCurrentLevel() {
        return countIndicator.getCurrentLevel();
    }

    public ImageView getMirafenIndicator() {
        return countIndicator.getMirafenIndicator();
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

    public int getWholeIndicatorContainerWidth() {
        // Uses the child's measured width, so it is only meaningful after a measure pass and is 0
        // before one.
        return countIndicator.getMeasuredWidth();
    }

    public void setOffset(float offset, boolean reverse) {
        countIndicator.doPressedAnimation(offset, reverse);
    }

    public void setScrolling(boolean reverse) {
        countIndicator.showIndicatorIfNeeded(reverse);
    }

    //side slide
    public void setSlide(float offset, boolean setcount) {
        countIndicator.setAnalogTranslation(offset, setcount);
    }

    public void reset() {
        countIndicator.updateDigitalBackground();
    }

    public void setActiveIndicator(Drawable drawable) {

    }

    @Override
    public void setCurrentLevel(int level) {
        countIndicator.setCurrentLevel(level);
    }

    public void setVisibleState(boolean state) {
        countIndicator.setMirafenVisible(state);
    }

    public void setIndicatorType(int type) {
        countIndicator.setIndicatorType(type);
    }

    public void setNormalIndicator(Drawable normalDrawable) {
        countIndicator.setNormalIndicator(normalDrawable);
    }

    @Override
    public void setTotalLevel(int total) {
        countIndicator.setTotalLevel(total);
    }

    public void show() {
        // Reloads the child's indicator resources; refresh does the same and then also updates the
        // digital background.
        countIndicator.loadIndicatorResources();
    }

    public void hide() {
        countIndicator.updateIndicatorOnFolderOpen();
    }

    /**
     * Stops the indicator's running animation, such as the first-start one.
     */
    public void cancelAnimation() {
        if (countIndicator != null) {
            countIndicator.cancelIndicatorAnimator();
        }
    }

    /**
     * Reloads the indicator drawables and background, e.g. after the layout around it changed.
     */
    public void refresh() {
        if (countIndicator != null) {
            // Resources are reloaded first and the digital background is updated after them, both
            // only once the child exists.
            countIndicator.loadIndicatorResources();
            countIndicator.updateDigitalBackground();
        }
    }

    public void setHighlight(boolean highlight) {
        if (countIndicator != null) {
            // Passes the highlight flag through to redraw the analog drawables, doing nothing
            // before inflation.
            countIndicator.refreshAnalogDrawables(highlight);
        }
    }
}
