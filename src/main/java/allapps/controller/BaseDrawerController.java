/*
 * Base for drawer controllers that implements DrawerHost by forwarding padding, child, invalidate
 * and layout calls to the DrawerContainerView given to the constructor. Subclasses supply the
 * animation state and lifecycle methods. It keeps no presenter: getPresenter returns null and
 * setPresenter ignores its argument. measureLayout forces a measure pass so that a container which
 * has never been measured gets a size.
 */
package allapps.controller;

import app.launcher.contract.DrawerHost;
import app.launcher.contract.LauncherPager;

import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;

public abstract class BaseDrawerController implements DrawerHost {

    /**
     * Shared with subclasses. The forwarding methods dereference it without a check, so the
     * constructor needs a non-null container.
     */
    public DrawerContainerView drawerContainer;

    public BaseDrawerController(DrawerContainerView drawerContainer) {
        this.drawerContainer = drawerContainer;
    }

    public abstract boolean isCloseRunning();

    public abstract boolean isRunning();

    public abstract boolean cancelSpringAnimation();

    public abstract void release();

    public abstract void destroy();

    /**
     * An animation of the drawer runs and it is not the closing one.
     */
    public boolean isOpenAnimRunning() {
        return isRunning() && !isCloseRunning();
    }


    @Override
    public LauncherPager getPresenter() {
        return null;
    }

    /**
     * The controller keeps no presenter of its own (getPresenter gives null); the view calls below
     * go to the drawer container it controls.
     */
    @Override
    public void setPresenter(LauncherPager presenter) {
    }

    @Override
    public int getPaddingTop() {
        return drawerContainer.getPaddingTop();
    }

    @Override
    public int getPaddingLeft() {
        return drawerContainer.getPaddingLeft();
    }

    @Override
    public void invalidate() {
        drawerContainer.invalidate();
    }

    @Override
    public void requestLayout() {
        drawerContainer.requestLayout();
    }

    @Override
    public View getChildAt(int index) {
        return drawerContainer.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return drawerContainer.getChildCount();
    }

    /**
     * Returns at once when there is no Launcher or the host already has a measured height.
     * Otherwise it makes the host VISIBLE so that a GONE host takes part in measuring, and marks
     * it for layout. It measures the whole drag layer with EXACTLY specs at its current measured
     * size, for example 1080 x 2400, then restores the host's visibility. Only measure runs here;
     * no layout pass is started directly.
     */
    public void measureLayout(View host) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && host != null) {
            if (host.getMeasuredHeight() > 0) {
                return;
            }
            int originalVisibility = host.getVisibility();
            host.setVisibility(View.VISIBLE);
            host.forceLayout();
            int dragLayerWidth = View.MeasureSpec
                    .makeMeasureSpec(launcher.getDragLayer().getMeasuredWidth(),
                            View.MeasureSpec.EXACTLY);
            int dragLayerHeight = View.MeasureSpec
                    .makeMeasureSpec(launcher.getDragLayer().getMeasuredHeight(),
                            View.MeasureSpec.EXACTLY);
            launcher.getDragLayer().measure(dragLayerWidth, dragLayerHeight);
            host.setVisibility(originalVisibility);
        }
    }
}
