/*
 * Controls the global widget drawer as a subclass of the app-library controller. Its constructor
 * first runs the parent's, then turns the menu all-app state back off and builds a
 * DrawerShowOrHideHelper2 from a widgetOffset computed with the same formula. updateFilter opens
 * the widget detail through that helper and may page it later, and toggleDrawer closes through the
 * GlobalWidgets singleton. Most other drawer callbacks are no-ops. The inherited showOrHideHelper
 * still answers isRunning, isCloseRunning and cancelSpringAnimation, and it drives the inherited
 * animateDrawer and openFull.
 */
package allapps.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

import app.drag.DragObject;
import app.drawer.DrawerShowOrHideHelper;
import app.drawer.DrawerShowOrHideHelper2;
import app.gesture.GestureTracker;
import log2.Logger;

public class GlobalWidgetController extends AppLibraryViewController {

    private static final String TAG = "GlobalAllWidget.Controller";
    /**
     * Helper for showing and hiding the widget drawer, separate from the inherited
     * showOrHideHelper that the parent's animation queries use.
     */
    public DrawerShowOrHideHelper widgetHelper;
    /**
     * Status bar height plus all_app_feed_view_height minus 50, e.g. 80 + 200 - 50 = 230; it stays
     * 0 when the context or resources are missing.
     */
    public int widgetOffset;

    public GlobalWidgetController(DrawerContainerView drawerContainer) {
        super(drawerContainer);
        Context context = drawerContainer.getContext();
        AllWidgetContainerView mWidgetContainerView = drawerContainer.getWidgetContainerView();
        if (mWidgetContainerView != null) {
            mWidgetContainerView.updateLayoutMargins();
        }
        // Runs after the parent constructor set this state to true, so a global widget controller
        // ends with it false.
        drawerContainer.setMenuAllAppState(false);
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                int allAppFeedViewHeight = resources.getDimensionPixelOffset(R.dimen.all_app_feed_view_height);
                widgetOffset = LauncherEnvironmentManager.getInstance().getStatusBarHeight() + allAppFeedViewHeight - 50;
            }
        }
        widgetHelper = new DrawerShowOrHideHelper2(widgetOffset);
    }

    @Override
    public void getLocationInParent(ViewParent targetParent, int[] coord) {
    }

    @Override
    public void getHitRect2(Rect outRect) {
    }

    /**
     * Never opens from a new intent, unlike the parent, which runs handleNewIntent here.
     */
    @Override
    public boolean canOpen(boolean isAnim, boolean fromNavBar) {
        return false;
    }

    /**
     * Opens the widget detail at widgetIndex through widgetHelper with its check bypassed. For a
     * widgetPosition above 0, it pages the detail's ViewPager2 to that item with smooth scrolling
     * 600 ms later, if the detail and pager exist by then. A position of 0 or below posts nothing.
     * shortcutText is only logged.
     */
    @Override
    public void updateFilter(boolean isAnim, int widgetIndex, int widgetPosition, String shortcutText) {

        Logger.debug(TAG, "openWidgetDetail isAnim:" + isAnim + ",widgetIndex:" + widgetIndex +
                ",widgetPosition:" + widgetPosition + ",className:" + shortcutText);
        boolean isCalledWithoutCheck = true;
        widgetHelper.showOrHideDrawerWidget(isAnim, true, false,
                true, null, false, isCalledWithoutCheck, widgetIndex);
        if (widgetPosition > 0) {
            drawerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (drawerContainer.getWidgetContainerView().getWidgetDetail() != null
                            && drawerContainer.getWidgetContainerView().getWidgetDetail().getViewPager2() != null) {
                        drawerContainer.getWidgetContainerView().
                                getWidgetDetail().getViewPager2().setCurrentItem(widgetPosition,
                                true);
                    }
                }
            }, 600);
        }
    }

    @Override
    public void addDrawerItem(GestureTracker gestureTracker) {
    }

    @Override
    public void onDrawerOpen() {
    }

    @Override
    public void onDragStart2(DragObject dragObject) {

    }

    /**
     * Routes to handleGlobalBackPressed instead of the parent's handleBackPressed.
     */
    @Override
    public boolean toggleDrawer(boolean fromNavBar) {
        return handleGlobalBackPressed(fromNavBar, true);
    }

    @Override
    public void onDrawerClose() {

    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        return false;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public void onDrawerReady() {
        super.onDrawerReady();
    }

    /**
     * Returns 0 here. Because setAlpha2 is a no-op, the inherited setDrawerEnabled does not move
     * the content offset either.
     */
    @Override
    public float getContentDeltaY() {
        return 0f;
    }

    @Override
    public View getDrawerBlurView() {
        return null;
    }

    @Override
    public void resetDrawer() {
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public void setAlpha2(float alpha) {

    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return false;
    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public void onDrawerScroll() {

    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public void removeDrawerItem(GestureTracker gestureTracker) {

    }

    @Override
    public void onDrop(DragObject dragObject) {

    }

    @Override
    public void updateDrawer(boolean isAnim, Runnable endAction) {

    }

    @Override
    public void replaceDrawerItem(GestureTracker gestureTracker) {
        //do nothing
    }


    /**
     * Returns false only when there is no GlobalWidgets instance, so the back key is not consumed;
     * a missing Launcher or drawer container still returns true. Otherwise drawer type 4 hides the
     * global widgets, a shown widget detail closes, and any remaining case hides the global
     * widgets.
     */
    private boolean handleGlobalBackPressed(boolean isAnim, boolean fromNavBar) {

        if (GlobalWidgets.getInstance() == null) {
            return false;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getDrawerContainer() == null) {
            return true;
        }
        if (launcher.getDrawerContainer().getDrawerType() == 4) {
            Logger.debug(TAG, "onBackPressed mirafen");
            GlobalWidgets.getInstance().startShowOrHide(false, true);
        } else if (drawerContainer.getWidgetContainerView().isDetailShow()) {
            Logger.debug(TAG, "onBackPressed isDetailShow");
            drawerContainer.hideWidgetDetail(true, true);
        } else if (GlobalWidgets.getInstance() != null) {
            GlobalWidgets.getInstance().startShowOrHide(false, true);
            Logger.debug(TAG, "onBackPressed GlobalWidgets hide");
        }
        return true;
    }

}
