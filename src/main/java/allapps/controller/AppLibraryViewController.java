/*
 * Controls the app-library drawer by handing its show, hide, drag and spring animations to an
 * AppLibraryShowOrHideHelper, which is built from a pixel offset computed once in the constructor.
 * Opening runs through updateDrawer, which measures the container and posts the open animation.
 * scrollToTop and setDrawerEnabled then apply the shown and the closed state to the system bars,
 * the content offset and the child views. Back presses and new intents share handleBackPressed,
 * which swallows the key while an animation runs and otherwise closes the innermost open layer
 * first. release() clears the helper, and the null-guarded queries then report false.
 */
package allapps.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Trace;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.LetterSlideBar;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;

import anim.UnLockAnimManager;
import app.drag.DragObject;
import app.drawer.AppLibraryShowOrHideHelper;
import app.gesture.GestureTracker;
import log2.Logger;
import app.launcher.config.NavBarManager;
import app.grid.ViewUtils;
import app.workspace.AllAppsContainerPresenter;

public class AppLibraryViewController extends BaseDrawerController {

    private static final String TAG = "AppLibraryViewController";
    /**
     * Distance in pixels handed to the show/hide helper: the status bar height plus the
     * all_app_feed_view_height dimension minus 50, e.g. 80 + 200 - 50 = 230. It stays 0 when the
     * context or its resources are missing. setDrawerEnabled also uses it as the closed content
     * offset.
     */
    public int drawerOffset;
    public AppLibraryShowOrHideHelper showOrHideHelper;
    /**
     * Vertical content offset reported by getContentDeltaY. setAlpha2 writes it: 0 when the drawer
     * is shown (scrollToTop) and -drawerOffset once it has closed (setDrawerEnabled).
     */
    public float contentDeltaY = 0f;

    public AppLibraryViewController(DrawerContainerView drawerContainer) {
        super(drawerContainer);
        Context context = drawerContainer.getContext();
        AllAppsContainerView mAppContainerView = drawerContainer.getAppContainerView();
        AllWidgetContainerView mWidgetContainerView = drawerContainer.getWidgetContainerView();
        if (mAppContainerView != null) {
            mAppContainerView.showSearchBox();
        }
        if (mWidgetContainerView != null) {
            mWidgetContainerView.updateLayoutMargins();
        }
        // Marks the container as being in the menu all-app state; GlobalWidgetController sets it
        // back to false after this constructor returns.
        drawerContainer.setMenuAllAppState(true);
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                int allAppFeedViewHeight = resources.getDimensionPixelOffset(R.dimen.all_app_feed_view_height);
                drawerOffset = LauncherEnvironmentManager.getInstance().getStatusBarHeight() + allAppFeedViewHeight - 50;
            }
        }
        // The helper is built only after drawerOffset is computed, because the int is passed by
        // value here; later changes to drawerOffset do not reach it.
        showOrHideHelper = new AppLibraryShowOrHideHelper(drawerOffset);

    }

    /**
     * Static accessor that reads the field at call time. The runnable posted by updateDrawer uses
     * it, so a helper that release() cleared in the meantime is seen as null.
     */
    public static AppLibraryShowOrHideHelper getShowOrHideHelper(AppLibraryViewController allAppViewController) {
        return allAppViewController.showOrHideHelper;
    }

    /**
     * Returns the widget list to its top scroll position and clears its search box.
     * handleNewIntent runs this 100 ms after it starts the hide animation.
     */
    public static void resetWidgetView(AllWidgetContainerView mWidgetContainerView) {
        mWidgetContainerView.resetScroll();
        mWidgetContainerView.resetSearchBox();
    }

    /**
     * Reports the helper's show animation. Once release() has cleared the helper, it logs and
     * returns false.
     */
    @Override
    public boolean isCloseRunning() {
        if (showOrHideHelper != null) {
            return showOrHideHelper.isShowAnimating();
        }
        Logger.debug(TAG, "isCloseRunning -> mShowOrHideHelper is null");
        return false;
    }

    @Override
    public void getLocationInParent(ViewParent targetParent, int[] coord) {
    }

    @Override
    public void getHitRect2(Rect outRect) {
    }

    /**
     * Reports the helper's hide animation, or false with a debug log after release(). Together
     * with isCloseRunning it feeds isOpenAnimRunning in the base class.
     */
    @Override
    public boolean isRunning() {
        if (showOrHideHelper != null) {
            return showOrHideHelper.isAnimatingHide();
        }
        Logger.debug(TAG, "isRunning -> mShowOrHideHelper is null");
        return false;
    }

    /**
     * Runs handleNewIntent with the check enabled. It acts directly only when the widget page is
     * shown and no animation runs; otherwise it falls through to handleBackPressed.
     */
    @Override
    public boolean canOpen(boolean isAnim, boolean fromNavBar) {
        return handleNewIntent(isAnim, fromNavBar, false);
    }

    @Override
    public void updateFilter(boolean isAnim, int widgetIndex, int widgetPosition, String className) {
    }

    /**
     * Starts the helper's automatic drag-down from a gesture, except when the environment locks
     * dragging and the presenter allows the lock tip. With no Launcher instance the lock check is
     * skipped and the drag goes ahead.
     */
    @Override
    public void addDrawerItem(GestureTracker gestureTracker) {
        if (Launcher.getInstance() != null) {
            boolean isLockDrag = LauncherEnvironmentManager.getInstance().isLockDrag();
            // The drag layer's presenter must be an AllAppsContainerPresenter, or this cast throws
            // ClassCastException.
            boolean isLockPressed = ((AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter()).isLockDragTipAllowed();
            if (isLockDrag && isLockPressed) {
                Logger.debug(TAG, "showOrHideAnimAuto error isLockDrag and isLockPressed");
                return;
            }
        }
        showOrHideHelper.handleAutoDragDown(gestureTracker);
    }

    /**
     * Expands the drawer through the helper unless the drawer state is already 2 or a show
     * animation is running, so repeated calls do not restart it.
     */
    @Override
    public void onDrawerOpen() {
        if (getDrawerState() == 2) {
            return;
        }
        if (showOrHideHelper != null) {
            if (showOrHideHelper.isShowAnimating()) {
                return;
            }
        }
        Logger.debug(TAG, "---------halfOpen");

        showOrHideHelper.expandDrawer();
    }

    @Override
    public void onDragStart2(DragObject dragObject) {

    }

    /**
     * Delegates to the helper; onDrawerOpen compares the result with 2 and openFull compares it
     * with 1.
     */
    public int getDrawerState() {
        return showOrHideHelper.getDrawerState();
    }

    /**
     * Routes to handleBackPressed with fromNavBar in its first parameter and true in its second.
     */
    @Override
    public boolean toggleDrawer(boolean fromNavBar) {
        return handleBackPressed(fromNavBar, true);
    }

    /**
     * Progress is the helper's current all-app Y span and is not computed here.
     */
    public float getProgress() {
        return showOrHideHelper.getAllAppYSpan();
    }

    @Override
    public void onDrawerClose() {
    }

    /**
     * True only when the container and its app view both exist and the app view has its search
     * content flag set.
     */
    public boolean isAppContainerScrolled() {
        return drawerContainer != null && drawerContainer.getAppContainerView() != null ?
                drawerContainer.getAppContainerView().hasSearchContentFlag() : false;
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
    public boolean cancelSpringAnimation() {
        if (showOrHideHelper != null) {
            return showOrHideHelper.cancelSpringAnimation();
        }
        Logger.debug(TAG, "cancelSpringAnimation -> mShowOrHideHelper is null");
        return false;
    }

    /**
     * Clears the helper reference. The null-guarded methods then log and return false, and the
     * open posted by updateDrawer logs instead of animating.
     */
    @Override
    public void release() {
        showOrHideHelper = null;
    }


    /**
     * Ends the helper's animator set. It dereferences the helper, so it needs the field still set,
     * that is, a call before release().
     */
    @Override
    public void destroy() {
        showOrHideHelper.endAnimatorSet();
    }

    @Override
    public float getContentDeltaY() {
        return contentDeltaY;
    }

    @Override
    public View getDrawerBlurView() {
        return null;
    }

    /**
     * Cancels the helper's running animations without touching visibility or the system bar
     * styles.
     */
    @Override
    public void resetDrawer() {
        showOrHideHelper.cancelAnimations();
    }

    /**
     * Closes the drawer through the helper, passing false as the second flag where the open path
     * in updateDrawer passes true.
     */
    @Override
    public void animateDrawer(boolean isAnim, boolean isChangedState, boolean isFromDrag, boolean isCalledWithoutCheck) {
        Logger.info(TAG, "close isAnim:" + isAnim + ",isChangedState:" + isChangedState + ",isFromDrag:" + isFromDrag);
        // When the configuration disables the close animation, a close that does not come from a
        // drag snaps shut; a close driven by a drag keeps its animation.
        if (LauncherEnvironmentManager.getInstance().getDrawerConfig().isCloseAnimDisabled() && !isFromDrag) {
            isAnim = false;
        }
        showOrHideHelper.animateShowOrHideFromOutside(isAnim, false, false, true, null, false);
    }

    /**
     * Counterpart of onDrawerOpen: collapses the drawer through the helper unless the state is
     * already 1 or a show animation runs.
     */
    public void openFull() {
        if (getDrawerState() == 1) {
            return;
        }
        if (showOrHideHelper != null) {
            if (showOrHideHelper.isShowAnimating()) {
                return;
            }
        }
        showOrHideHelper.collapseDrawer();
    }

    /**
     * Applies the shown state. The container becomes visible with rounded corners, and the
     * navigation and status bars get their open styling. The launcher's pending animation flag is
     * set, the content offset becomes 0, and the app view is notified through onAllAppShown.
     * setDrawerEnabled reverses each of these steps.
     */
    @Override
    public void scrollToTop() {
        drawerContainer.setVisibility(View.VISIBLE);
        drawerContainer.setRoundRadius(true);
        if (Launcher.getInstance() != null) {
            LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(), true, "translateAnimOnOpen");
            // Drawer type 4 only refreshes the status bar color; every other type switches the
            // status bar style to its open variant.
            if (Launcher.getInstance().getDrawerContainer() != null && Launcher.getInstance().getDrawerContainer().getDrawerType() == 4) {
                LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(), "translateAnimOnOpen");
            } else {
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), true, "translateAnimOnOpen");
            }
            Launcher.getInstance().setPendingAnimationFlag(true);
        }
        setAlpha2(0f);
        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        if (appContainerView != null) {
            appContainerView.onAllAppShown();
        }
    }

    @Override
    public void setAlpha2(float alpha) {
        contentDeltaY = alpha;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return false;
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    /**
     * Shows the app view's letter slide bar. It does nothing when the environment disables the bar
     * or the app view is absent.
     */
    @Override
    public void onDrawerScroll() {
        Logger.debug(TAG, "prepareOpenApp");
        if (!LauncherEnvironmentManager.getInstance().isLetterSlideBarEnabled()) {
            return;
        }
        //显示字母索引
        if (drawerContainer.getAppContainerView() != null) {
            drawerContainer.getAppContainerView().getLetterSlideBar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    /**
     * This method and replaceDrawerItem both hand the gesture to the helper's close translation.
     */
    @Override
    public void removeDrawerItem(GestureTracker gestureTracker) {
        showOrHideHelper.translateAnimOnClose(gestureTracker);
    }

    @Override
    public void onDrop(DragObject dragObject) {

    }

    /**
     * Applies the closed state once the drawer has closed. It restores the navigation and status
     * bar styling, clears the pending animation flag and hides the translate blur. It moves the
     * content offset to -drawerOffset and notifies the app and widget views. Only after that
     * notification does it set the container GONE.
     */
    @Override
    public void setDrawerEnabled(boolean isSwipeUpGesture) {
        Logger.debug(TAG, "handleEndAfterDrawerClosed isSwipeUpGesture:" + isSwipeUpGesture);
        if (Launcher.getInstance() != null) {
            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "translateAnimOnClose");
            LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(), "translateAnimOnClose");
            Launcher.getInstance().setPendingAnimationFlag(false);
            if (Launcher.getInstance().getTranslateBlurView() != null) {
                Launcher.getInstance().getTranslateBlurView().hideBlur();
            }
        }
        setAlpha2(-drawerOffset);
        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        AllWidgetContainerView widgetContainerView = drawerContainer.getWidgetContainerView();
        if (appContainerView != null) {
            appContainerView.onAllAppClosed();
        }
        if (widgetContainerView != null) {
            widgetContainerView.handleEndAfterAllAppClosed(isSwipeUpGesture);
        }
        drawerContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the drawer. It first hides both widget detail layers and makes sure the container has
     * a measured size, then shows the letter bar. It prepares the helper unless the launcher is
     * already in MENU_ALL_APPS, and finally posts the open animation with endAction.
     */
    @Override
    public void updateDrawer(boolean isAnim, Runnable endAction) {
        Trace.traceBegin(8, "appLib_open");
        drawerContainer.hideMoreWidgetDetail(true, false);
        drawerContainer.hideWidgetDetail(true, false);
        Logger.debug(TAG, "show allApp list, isAnim: " + isAnim);
        measureLayout(drawerContainer);
        onDrawerScroll();
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getState() != Launcher.LauncherState.MENU_ALL_APPS) {
            showOrHideHelper.prepareOpen();
        }
        // Drawer type 4 delays the open animation by 20 ms. Other types post it with no delay,
        // which still moves it to a later pass of the container's message queue.
        long defer = 0;
        if (drawerContainer.getDrawerType() == 4) {
            defer = 20;
        }
        drawerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-reads the helper when the runnable runs, because release() may have cleared
                // it after the post.
                if (getShowOrHideHelper(AppLibraryViewController.this) != null) {
                    getShowOrHideHelper(AppLibraryViewController.this).
                            animateShowOrHideFromOutside(isAnim, true, false, true, endAction, false);
                } else {
                    Logger.debug(TAG, "open: mShowOrHideHelper is null.");
                }
            }
        }, defer);
        // The trace ends before the posted animation runs, so it covers only the setup above.
        Trace.traceEnd(8);
    }

    @Override
    public void replaceDrawerItem(GestureTracker gestureTracker) {
        showOrHideHelper.translateAnimOnClose(gestureTracker);
    }

    /**
     * Returns true when the back key is consumed. While a show or hide animation runs the key is
     * swallowed, unless the keyguard is locked. Without a Launcher or drawer container it returns
     * false. Otherwise exactly one branch runs, checked in this order: drawer type 4 hides the
     * drawer; a drag state outside drawer type 2 returns the launcher to MENU_ALL_APPS and
     * dismisses dialogs; a shown more-widget detail closes; then a shown widget detail closes; in
     * any other case the drawer hides.
     */
    public final boolean handleBackPressed(boolean isAnim, boolean fromNavBar) {
        boolean isKeyguardLocked = UnLockAnimManager.getInstance().isKeyguardLocked();
        if ((showOrHideHelper.isShowAnimating() || showOrHideHelper.isAnimatingHide()) && !isKeyguardLocked) {
            Logger.debug(TAG, "onBackPressed is opening, return.");
            return true;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getDrawerContainer() == null) {
            return false;
        }
        Trace.traceBegin(8L, "appLib_onBackPressed");
        Logger.debug(TAG, "onBackPressed launcherState:" + launcher.getState());
        // The drawer type is read from the Launcher's container, while the widget detail checks
        // below use this controller's drawerContainer.
        DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
        if (drawerContainerView.getDrawerType() == 4) {
            showOrHideHelper.animateShowOrHideFromOutside(isAnim, false, false, fromNavBar, null, true);
            Logger.debug(TAG, "onBackPressed WORKSPACE");
        } else if (launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS_DRAG && drawerContainerView.getDrawerType() != 2) {
            launcher.setState(Launcher.LauncherState.MENU_ALL_APPS, null);
            launcher.dismissShowingDialogs();
        } else if (drawerContainer.getWidgetContainerView() != null
                && drawerContainer.getWidgetContainerView().isMoreDetailShow()) {
            Logger.debug(TAG, "onBackPressed isMoreDetailShow");
            drawerContainer.hideMoreWidgetDetail(true, true);
        } else if (drawerContainer.getWidgetContainerView() != null
                && drawerContainer.getWidgetContainerView().isDetailShow()) {
            Logger.debug(TAG, "onBackPressed isDetailShow");
            drawerContainer.hideWidgetDetail(true, true);
        } else {
            showOrHideHelper.animateShowOrHideFromOutside(isAnim, false, false, fromNavBar, null, true);
            Logger.debug(TAG, "onBackPressed WORKSPACE");
        }
        Trace.traceEnd(8L);
        return true;
    }

    /**
     * Re-applies layout once the drawer is ready. It sets the content's bottom margin for the
     * navigation bar and a zero-height top placeholder. It sets the letter slide bar's margin and
     * height, then refreshes the layout of each child container that exists.
     */
    @Override
    public void onDrawerReady() {

        NavBarManager NavBarmanager = NavBarManager.getInstance();
        View contentView = drawerContainer.getContentView();
        // Falls back to the application's resources when the container has no content view, so the
        // slide bar sizing below still has resources to read.
        Resources resources = contentView != null ?
                contentView.getContext().getResources() : LauncherApplication.getInstance().getResources();

        if (contentView != null && contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            int neededBottomMargin;
            // With navigation keys shown, the margin is the navigation bar height, or 0 in
            // multi-window mode; without them it is a fixed 20 px.
            if (NavBarmanager.isNavKeyOn()) {
                if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
                    // 分屏时不留出底部间距
                    neededBottomMargin = 0;
                } else {
                    neededBottomMargin = NavBarmanager.getNavHeight();
                }
            } else {
                neededBottomMargin = 20;
            }
            // The layout params are reassigned only when the margin changes, because
            // setLayoutParams requests a new layout.
            if (lp.bottomMargin != neededBottomMargin) {
                lp.bottomMargin = neededBottomMargin;
                contentView.setLayoutParams(lp);
            }
        }
        //all app内容距离顶部规范间距的占位View
        View placeHolder = drawerContainer.getStatusBarPlaceHolder();
        ViewUtils.setViewHeight(placeHolder, 0);

        View letterSlideBar = drawerContainer.getLetterSlideBar();
        if (letterSlideBar != null) {
            int topMargin = resources.getDimensionPixelOffset(R.dimen.ai_01_allapp_list_search_input_height);
            // The cast throws ClassCastException if the slide bar's params are not
            // RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams lpSlideBar = (RelativeLayout.LayoutParams) letterSlideBar.getLayoutParams();
            // Height is 70% of the screen minus the navigation key height and the top margin, e.g.
            // 2400 * 0.70 - 0 - 120 = 1560 px; the int cast drops any fraction.
            int currentLetterHeight = (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * 0.70
                    - NavBarManager.getInstance().getNavKeyHeight() - topMargin);
            if (lpSlideBar.topMargin != topMargin || lpSlideBar.height != currentLetterHeight) {
                lpSlideBar.topMargin = topMargin;
                lpSlideBar.height = currentLetterHeight;
                letterSlideBar.setLayoutParams(lpSlideBar);
            }
            // Translation is reset to 0 on every call, and a LetterSlideBar also has its own view
            // state reset.
            letterSlideBar.setTranslationY(0);
            Logger.debug(TAG, "currentLetterHeight letterSlideBar " + "instanceof LetterSlideBar =" + (letterSlideBar instanceof LetterSlideBar));
            if (letterSlideBar instanceof LetterSlideBar) {
                ((LetterSlideBar) letterSlideBar).resetView();
            }
        }


        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        if (appContainerView != null) {
            appContainerView.showSearchBox();
            appContainerView.updateLayout();
        }
        AllWidgetContainerView widgetAllContainer = drawerContainer.getWidgetContainerView();
        if (widgetAllContainer != null) {
            widgetAllContainer.updateLayoutMargins();
            widgetAllContainer.updateDetailTopMargins();
        }
        AllWidgetDetailContainerView detailContainerView = drawerContainer.getDetailContainerView();
        if (detailContainerView != null) {
            detailContainerView.updateLayout();
        }
        MoreWidgetDetailContainerView moreDetailContainerView = drawerContainer.getMoreWidgetDetailContainerView();
        if (moreDetailContainerView != null) {
            moreDetailContainerView.updateLayout();
        }
    }

    /**
     * Closes the drawer and schedules a widget list reset when the widget page is shown and no
     * animation runs, or whenever isCalledWithoutCheck is true. Every other case goes to
     * handleBackPressed. Returns true when it handles the call itself.
     */
    public boolean handleNewIntent(boolean isAnim, boolean fromNavBar, boolean isCalledWithoutCheck) {

        Launcher launcher = Launcher.getInstance();
        // && binds tighter than ||, so isCalledWithoutCheck alone is enough to take this branch,
        // even with a null Launcher.
        if ((launcher != null && launcher.isWidgetPageShown()) && !(showOrHideHelper.isShowAnimating() || showOrHideHelper.isAnimatingHide()) || isCalledWithoutCheck) {
            Trace.traceBegin(8L, "appLib_onNewIntent");
            Logger.debug(TAG, "onNewIntent " + isAnim + "; " + fromNavBar + "; is HomeKeyOper " + showOrHideHelper.isLetterBarAnimating());
            showOrHideHelper.animateShowOrHideFromOutside(isAnim, false, false, fromNavBar, null, true);
            final AllWidgetContainerView widgetContainer = drawerContainer.getWidgetContainerView();
            if (widgetContainer != null) {
                // The reset runs 100 ms later on the widget container's queue, after the hide
                // animation has started.
                widgetContainer.postDelayed(() -> resetWidgetView(widgetContainer), 100);
            }
            Trace.traceEnd(8L);
            return true;
        }
        return handleBackPressed(isAnim, fromNavBar);
    }


}
