/*
 * Drawer contract, acting as a drop target and driven by a LauncherPager presenter. It covers
 * opening, toggling and animating the drawer, plus notifications for ready, scroll, open and
 * close. Drawer items are added, removed or replaced through a GestureTracker.
 */
package app.launcher.contract;

import android.view.View;

import app.drag.DropTarget;
import app.gesture.GestureTracker;
import app.uninstall2.PresenterView;

public interface DrawerHost extends DropTarget, PresenterView<LauncherPager> {

    View getDrawerBlurView();

    void updateDrawer(boolean immediate, Runnable runnable);

    void replaceDrawerItem(GestureTracker tracker);

    boolean isScrolling();

    void onDrawerReady();

    void onDrawerScroll();

    void onDrawerOpen();

    void onDrawerClose();

    void scrollToTop();

    boolean canOpen(boolean force, boolean checkUserFolder);

    boolean toggleDrawer(boolean animate);

    void resetDrawer();

    void removeDrawerItem(GestureTracker tracker);

    void addDrawerItem(GestureTracker tracker);

    void updateFilter(boolean type, int page, int position, String text);

    void animateDrawer(boolean startAnim, boolean isShow, boolean isExceedTarget, boolean isOutSide);

    void setAlpha2(float alpha);

    float getContentDeltaY();

    void setDrawerEnabled(boolean drawerEnabled);
}
