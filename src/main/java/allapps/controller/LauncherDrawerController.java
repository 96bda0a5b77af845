/*
 * Runs the launcher drawer that holds the app list and widget pages. It adapts the drawer
 * container's layout and passes open, close, gesture and back requests to a
 * DrawerShowOrHideHelper, which is built from an offset computed in the constructor. Methods that
 * open the drawer hide detail pages and measure the layout. When the launcher is not in ALL_APPS
 * they also call prepareOpenApp before asking the helper to show the drawer. Back handling exits
 * the drag state, then the more-detail page, then the detail page, and only then hides the drawer.
 * contentDeltaY is written only through setAlpha2: -drawerOffset when preparing or finishing, and
 * 0 in scrollToTop.
 */
package allapps.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;

import app.drag.DragObject;
import app.drawer.DrawerShowOrHideHelper;
import app.gesture.GestureTracker;
import app.grid.ViewUtils;
import app.launcher.config.NavBarManager;
import app.workspace.AllAppsContainerPresenter;
import log2.Logger;

/**
 * drawerContainer and measureLayout are not declared here, so they come from BaseDrawerController.
 */
public class LauncherDrawerController extends BaseDrawerController {
    private static final String TAG = "LauncherDrawerController";
    // 获取画笔
    public static final Paint sPaint = new Paint();
    /**
     * Helper that runs the drawer's show/hide animations and gesture tracking. It is created at
     * the end of the constructor and set to null by release(). onDrawerScroll, isRunning,
     * isCloseRunning, isScrolling and cancelSpringAnimation check it for null before using it.
     */
    public DrawerShowOrHideHelper stateController = null;
    /**
     * Vertical content shift that is stored by setAlpha2 and read back by getContentDeltaY. This
     * class only stores the value and never applies it to a view itself.
     */
    public float contentDeltaY = 0;
    /**
     * Pixel offset computed once in the constructor and also passed to the helper. It stays 0 when
     * the context or its resources are null. Example: a dimension of 300 and a status bar of 60
     * give 300 + 60 - 50 = 310.
     */
    public int drawerOffset;

    /**
     * Builds the helper last because it takes drawerOffset by value; creating it earlier would
     * hand it 0.
     */
    public LauncherDrawerController(DrawerContainerView drawerContainerView) {
        super(drawerContainerView);
        Context context = drawerContainerView.getContext();

        AllAppsContainerView appsView = drawerContainerView.getAppContainerView();
        AllWidgetContainerView widgetContainerView = drawerContainerView.getWidgetContainerView();

        // 给 drawerContainer 中的 View 设置 padding
        applyZeroPadding(drawerContainerView);
        if (appsView != null) {
            appsView.showSearchBox();
        }
        if (widgetContainerView != null) {
            widgetContainerView.updateLayoutMargins();
        }

        drawerContainerView.setMenuAllAppState(false);

        // Both null checks only guard the offset calculation; the helper is still created with
        // drawerOffset at 0.
        if (context != null) {
            Resources r = context.getResources();
            if (r != null) {
                // 抽屉偏移量 = 资源尺寸 + 状态栏高度 - 50
                drawerOffset = r.getDimensionPixelOffset(2131166330)
                        + LauncherEnvironmentManager.getInstance().getStatusBarHeight() - 50;
            }
        }

        // 创建一个 DrawerShowOrHideHelper 对象，传入参数drawerOffset
        stateController = new DrawerShowOrHideHelper(drawerOffset);
    }

    /**
     * Resets the detail state before refreshing. It is static so the delayed lambda in canOpen can
     * call it with the container it captured.
     */
    public static void refreshWidgetContainer(AllWidgetContainerView container) {
        container.resetDetailState();
        container.refresh();
    }

    /**
     * destroy() reads stateController, so it has to run before this method clears the reference.
     */
    @Override
    public void release() {
        stateController = null;
    }

    @Override
    public void destroy() {
        stateController.releaseClassificationCache();
    }

    /**
     * Re-applies the full drawer geometry in this order: full-screen size, content bottom margin,
     * status bar spacer height, letter bar position, then each child container's own layout. Most
     * layout params are written back only when a value differs.
     */
    @Override
    public void onDrawerReady() {
        Logger.debug(TAG, "adapterLayout...");

        // 设置 drawer 宽高为全屏
        ViewGroup.LayoutParams params = drawerContainer.getLayoutParams();
        if (params != null) {
            // setLayoutParams is called only on a real change, so repeated calls with the same
            // values do not request another layout pass.
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT ||
                    params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                drawerContainer.setLayoutParams(params);
            }
        }

        // 导航键实例对象
        NavBarManager navBarManager = NavBarManager.getInstance();

        // 设置 drawerContainer 内容布局在Y轴上的位置
        View contentView = drawerContainer.getContentView();
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) lp;
                int bottomMargin = 0;
                // Bottom margin cases: nav keys on and not in multi-window gives the nav height;
                // nav keys on in multi-window gives 0; nav keys off gives 20. A null Launcher
                // counts as not in multi-window.
                if (navBarManager.isNavKeyOn()) {
                    // 导航键开启时，分栏模式下 margin 为 0，否则为导航栏高度
                    if (Launcher.getInstance() == null || !Launcher.getInstance().isInMultiWindowMode()) {
                        bottomMargin = navBarManager.getNavHeight();
                    }
                } else {
                    bottomMargin = 20;
                }
                if (contentViewLp.bottomMargin != bottomMargin) {
                    contentViewLp.bottomMargin = bottomMargin;
                    contentView.setLayoutParams(contentViewLp);
                }
            }
        }

        // 设置 statusBarPlaceHolder 高度为 statusbar 高度
        Context context = drawerContainer.getContext();
        Resources res = context.getResources();
        View statusBarPlaceHolder = drawerContainer.getStatusBarPlaceHolder();
        // 设置statusbar高度。其中getStatusBarHeight获取的值是 statusbar 高度
        ViewUtils.setViewHeight(statusBarPlaceHolder, LauncherEnvironmentManager.getInstance().getStatusBarHeight());

        // 字母索引条：顶部 margin 和高度
        final View letterSlideBar = drawerContainer.getLetterSlideBar();
        if (letterSlideBar != null) {
            int topMargin = res.getDimensionPixelOffset(2131165562);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letterSlideBar.getLayoutParams();
            // Letter bar fills the screen below its top margin and above the nav keys. Example:
            // 2400 - 120 - 200 = 2080 for a 2400 screen, 120 nav keys and a 200 margin.
            int height = LauncherEnvironmentManager.getInstance().getScreenHeight()
                    - NavBarManager.getInstance().getNavKeyHeight()
                    - topMargin;
            if (lp.topMargin != topMargin || lp.height != height) {
                lp.topMargin = topMargin;
                lp.height = height;
                letterSlideBar.setLayoutParams(lp);
            }
        }

        // 各子容器重新适配布局
        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        // Children adapt after the parent margins above are set, so they measure against the final
        // content area.
        if (appContainerView != null) {
            appContainerView.showSearchBox();
            appContainerView.adapterLayout();
        }

        AllWidgetContainerView widgetContainerView = drawerContainer.getWidgetContainerView();
        if (widgetContainerView != null) {
            widgetContainerView.updateLayoutMargins();
            widgetContainerView.updateDetailTopMargins();
        }
        AllWidgetDetailContainerView detailContainerView = drawerContainer.getDetailContainerView();
        if (detailContainerView != null) {
            detailContainerView.adapterLayout();
        }

        MoreWidgetDetailContainerView moreWidgetDetailContainerView = drawerContainer.getMoreWidgetDetailContainerView();
        if (moreWidgetDetailContainerView != null) {
            moreWidgetDetailContainerView.adapterLayout();
        }
    }

    /**
     * 清除内容、详情和更多详情视图的 padding
     */
    public final void applyZeroPadding(DrawerContainerView drawerContainerView) {
        if (drawerContainerView == null) {
            return;
        }

        final View content = drawerContainerView.getContentView();
        final View detail = drawerContainerView.getDetailContainerView();
        final View more = drawerContainerView.getMoreWidgetDetailContainerView();
        if (content == null || detail == null || more == null) {
            return;
        }
        content.setPadding(0, 0, 0, 0);
        detail.setPadding(0, 0, 0, 0);
        more.setPadding(0, 0, 0, 0);
    }

    /**
     * Leaves size unchanged. getHitRect2 below likewise leaves outRect as passed.
     */
    @Override
    public void getLocationInParent(ViewParent parentView, int[] size) {
    }

    @Override
    public void getHitRect2(Rect outRect) {
    }

    @Override
    public void addDrawerItem(GestureTracker gestureTracker) {
        // With no Launcher instance both flags stay false, so the gesture is always forwarded.
        boolean lockDrag = false;
        boolean lockIsPressed = false;
        if (Launcher.getInstance() != null) {
            lockDrag = LauncherEnvironmentManager.getInstance().isLockDrag();
            lockIsPressed = ((AllAppsContainerPresenter) Launcher.getInstance().getAllAppsContainer().getPresenter()).isLockDragTipAllowed();
        }
        // 锁定拖动且锁定按下时，不执行
        if (lockDrag && lockIsPressed) {
            Logger.debug(TAG, "showOrHideAnimAuto error isLockDrag and isLockPressed");
            return;
        }

        stateController.handleGestureEvent(gestureTracker);
    }

    @Override
    public void onDrawerOpen() {
    }

    /**
     * Despite the name, this shows the drawer. It switches to the widget page, hides widget detail
     * and asks the helper to show the drawer.
     */
    @Override
    public void onDrawerClose() {
        Trace.traceBegin(8L, "drawer_openAllWidget");
        Logger.info2("LauncherDrawerController", "open for all widget");

        drawerContainer.openWidgetPage(false, null);
        drawerContainer.hideWidgetDetail(true, false);
        measureLayout(drawerContainer);
        // Cancels any running helper animation before the show request below starts a new one.
        stateController.cancelAnimations();

        // Preparation is skipped when the launcher is already in ALL_APPS or there is no Launcher
        // instance.
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            stateController.prepareOpenApp();
        }

        stateController.showOrHideDrawer(true, true, false, true, null, false);
        Trace.traceEnd(8L);
    }

    /**
     * Opens the drawer on widget detail for widgetIndex. pageIndex is used only as a flag (greater
     * than -1) to select widgetKey's page later.
     */
    @Override
    public void updateFilter(boolean isAnim, int widgetIndex, int pageIndex, String widgetKey) {
        Trace.traceBegin(8L, "drawer_openWidgetDetail");
        // Detail pages stay as they are only when getFrom() is 3 and widget detail is already
        // shown; in every other case both are hidden.
        if (drawerContainer.getFrom() != 3 || drawerContainer.getWidgetContainerView() == null
                || !drawerContainer.getWidgetContainerView().isDetailShow()) {
            drawerContainer.hideMoreWidgetDetail(true, false);
            drawerContainer.hideWidgetDetail(true, false);
        }
        Logger.debug(TAG, "openWidgetDetail, isAnim: " + isAnim + ", widgetIndex: " + widgetIndex);
        measureLayout(drawerContainer);
        // Unlike onDrawerClose and updateDrawer, animations are cancelled here only inside this
        // state check.
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            stateController.cancelAnimations();
            stateController.prepareOpenApp();
        }
        stateController.showOrHideDrawerWidget(isAnim, true, false, true, null, false, true, widgetIndex);
        if (pageIndex > -1) {
            // 延迟切换到指定组件所在的详情页
            drawerContainer.postDelayed(() -> {
                if (drawerContainer.getWidgetContainerView().getWidgetDetail() != null
                        && drawerContainer.getWidgetContainerView().getWidgetDetail().getViewPager2() != null) {
                    int index = drawerContainer.getWidgetContainerView().getWidgetDetail().indexOfWidget(widgetKey);
                    // indexOfWidget returning -1 means the key was not found, and the pager stays
                    // on its current page.
                    if (index > -1) {
                        drawerContainer.getWidgetContainerView().getWidgetDetail().getViewPager2()
                                .setCurrentItem(index, true);
                    }
                }
            }, 600L);
        }
        Trace.traceEnd(8L);
    }

    /**
     * Prepares the drawer for an opening drag. Animations are cancelled whenever a helper exists.
     * When the app drawer is disabled nothing else happens. Otherwise it resets the widget list to
     * position 0, re-lays-out the apps view and sets contentDeltaY to -drawerOffset.
     */
    @Override
    public void onDrawerScroll() {
        if (stateController == null || drawerContainer == null) {
            return;
        }
        stateController.cancelAnimations();
        if (!LauncherEnvironmentManager.getInstance().isAppDrawerEnabled()) {
            return;
        }
        Logger.debug(TAG, "prepareOpenApp");
        stateController.prepareOpenApp();
        if (drawerContainer.getWidgetContainerView() != null
                && drawerContainer.getWidgetContainerView().getRecyclerView() != null) {
            drawerContainer.getWidgetContainerView().getRecyclerView().scrollToPositionDirect(0);
        }
        if (drawerContainer.getAppContainerView() != null) {
            drawerContainer.getAppContainerView().adapterLayout();
            drawerContainer.getAppContainerView().prepareOpenApp();
        }
        setAlpha2(-drawerOffset);
    }

    /**
     * isRunning reports isTransitioning and isCloseRunning reports isAnimating; both report false
     * once the helper is released.
     */
    @Override
    public boolean isRunning() {
        if (stateController != null) {
            return stateController.isTransitioning();
        }
        return false;
    }

    @Override
    public boolean isCloseRunning() {
        if (stateController != null) {
            return stateController.isAnimating();
        }
        return false;
    }

    /**
     * When the launcher has been resumed and no open animation is running, this makes the same
     * showOrHideDrawer call as the close branch of handleBackPressed, then refreshes the widget
     * container, and returns true. In every other case it falls through to back handling.
     */
    @Override
    public boolean canOpen(boolean isAnim, boolean isOpera) {
        if (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed()) {
            if (!stateController.isOpenAnimRunning()) {
                Trace.traceBegin(8L, "drawer_onNewIntent");
                Logger.debugWithCallers(TAG, "onNewIntent " + isAnim + "; " + isOpera
                        + "; is transitioning " + stateController.isTransitioning());
                // 将Launcher主界面显示出来
                stateController.showOrHideDrawer(isAnim, false, false, isOpera, null, true);
                final AllWidgetContainerView container = drawerContainer.getWidgetContainerView();
                if (container != null) {
                    // The refresh is delayed 100 ms on the container captured here, so it still
                    // targets that view even if the getter later returns another.
                    container.postDelayed(() -> refreshWidgetContainer(container), 100L);
                }
                Trace.traceEnd(8L);
                return true;
            }
        }
        return handleBackPressed(isAnim, isOpera);
    }

    /**
     * 处理返回：依次退出抽屉拖动状态、更多详情页、详情页，否则关闭抽屉
     * @param displayAnim 是否显示动画
     * @return 是否已处理
     */
    public final boolean handleBackPressed(boolean displayAnim, boolean isOpera) {
        // A running open animation consumes the back press without any change. The only false
        // result is when there is no Launcher instance.
        if (stateController.isOpenAnimRunning()) {
            Logger.debug(TAG, "onBackPressed is opening, return.");
            return true;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Trace.traceBegin(8L, "drawer_onBackPressed");
        Logger.debugWithCallers(TAG, "onBackPressed LauncherState:" + launcher.getState());
        // Only one branch runs per press, so repeated presses unwind drag state, then more-detail,
        // then detail, then the drawer itself.
        if (launcher.getState() == Launcher.LauncherState.ALL_APPS_DRAG) { // 抽屉拖动状态
            launcher.changeState(Launcher.LauncherState.ALL_APPS, null);
            launcher.exitDragMode();
        }
        else if (drawerContainer.getWidgetContainerView() != null
                && drawerContainer.getWidgetContainerView().isMoreDetailShow()) { // 组件更多详情页是否显示
            Logger.debug(TAG, "onBackPressed isMoreDetailShow");
            drawerContainer.hideMoreWidgetDetail(true, true);
        }
        else if (drawerContainer.getWidgetContainerView() != null
                && drawerContainer.getWidgetContainerView().isDetailShow()) { // 组件详情是否显示
            Logger.debug(TAG, "onBackPressed isDetailShow");
            drawerContainer.hideWidgetDetail(true, true);
        }
        else { // 退出当前模式
            Logger.debug(TAG, "onBackPressed WORKSPACE");
            // 关闭抽屉
            stateController.showOrHideDrawer(displayAnim, false, false, isOpera, null, true);
        }
        // Every path that began the trace section reaches this end call.
        Trace.traceEnd(8L);
        return true;
    }

    /**
     * Routes the toggle through back handling with isOpera set to true.
     */
    @Override
    public boolean toggleDrawer(boolean isAnim) {
        Logger.debug(TAG, "onBackPressed anim " + isAnim);
        return handleBackPressed(isAnim, true);
    }

    /**
     * 打开抽屉并显示组件列表
     * @param isAnim 是否显示动画
     * @param action 传给打开流程的回调
     */
    @Override
    public void updateDrawer(boolean isAnim, Runnable action) {
        Trace.traceBegin(8L, "drawer_open"); // 抽屉打开
        drawerContainer.hideMoreWidgetDetail(true, false);
        drawerContainer.hideWidgetDetail(true, false);
        Logger.debug(TAG, "show allWidget list, isAnim: " + isAnim);

        measureLayout(drawerContainer);
        stateController.cancelAnimations();

        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            stateController.prepareOpenApp();
        }

        stateController.showOrHideDrawer(isAnim, true, false, true, action, false);
        Trace.traceEnd(8L);
    }

    /**
     * Despite the name, this finishes a close. It restores the wallpaper offset, removes wallpaper
     * and view blur, clears the pending-animation flag, resets contentDeltaY, notifies both child
     * containers and finally hides the drawer. scrollToTop undoes each of its visibility, flag and
     * offset changes.
     */
    @Override
    public void setDrawerEnabled(boolean isSwipeUpGesture) {
        Logger.debug(TAG, "handleEndAfterDrawerClosed isSwipeUpGesture:"+ isSwipeUpGesture);
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().getWorkspace() != null) {
                Launcher.getInstance().getWorkspace().updateWallpaperOffset();
            }
            LauncherWallpaperManager.getInstance().setWallpaperBlur(Launcher.getInstance(), false, "translateAnimOnClose");
            Launcher.getInstance().setPendingAnimationFlag(false);
            if (Launcher.getInstance().getTranslateBlurView() != null) {
                Launcher.getInstance().getTranslateBlurView().hideBlur();
            }
        }

        setAlpha2(-drawerOffset);
        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        AllWidgetContainerView widgetContainerView = drawerContainer.getWidgetContainerView();
        if (appContainerView != null) {
            appContainerView.onCloseEnd();
        }
        if (widgetContainerView != null) {
            widgetContainerView.handleEndAfterAllAppClosed(isSwipeUpGesture);
        }
        // GONE is applied last, after the children have been told the close ended.
        drawerContainer.setVisibility(View.GONE);
    }
    
    @Override
    public View getDrawerBlurView() {
        return null;
    }

    /**
     * Only cancels helper animations; layout and visibility are left as they are.
     */
    @Override
    public void resetDrawer() {
        stateController.cancelAnimations();
    }

    @Override
    public boolean isScrolling() {
        return stateController != null ? stateController.isSimpleAnimRunning() : false;
    }

    @Override
    public boolean cancelSpringAnimation() {
        return stateController != null ? stateController.cancelSpringAnimation() : false;
    }

    @Override
    public float getContentDeltaY() {
        return contentDeltaY;
    }

    /**
     * Despite the name, no alpha changes; this only stores the shift value.
     */
    @Override
    public void setAlpha2(float contentDeltaY) {
        this.contentDeltaY = contentDeltaY;
    }

    /**
     * 关闭抽屉
     * @param isAnim 是否显示动画
     */
    @Override
    public void animateDrawer(boolean isAnim, boolean fromBack, boolean fromGesture, boolean changeMode) {
        // Example: with debug gestures enabled, a call with isAnim true and fromGesture false
        // closes without animation.
        Logger.debug(TAG, "close-isAnim:" + isAnim);

        boolean debugGesture = LauncherEnvironmentManager.getInstance().getConfig().isDebugGesture();
        // 是否执行动画
        boolean animate = isAnim;
        if (debugGesture && !fromGesture) {
            animate = false;
        }
        stateController.hideAnimSimple(animate, fromBack, fromGesture, changeMode);
    }

    /**
     * Hides both detail pages before the close gesture animation, so the drawer closes on the
     * widget list.
     */
    @Override
    public void removeDrawerItem(GestureTracker gestureTracker) {
        drawerContainer.hideMoreWidgetDetail(true, false);
        drawerContainer.hideWidgetDetail(true, false);
        stateController.translateAnimOnClose(gestureTracker);
    }

    /**
     * acceptsDrop and canAccept both return false and the drag callbacks below are empty, so this
     * controller takes no drops.
     */
    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return false;
    }

    /**
     * Hands the gesture to the helper's opening translation; no detail pages are hidden here.
     */
    @Override
    public void replaceDrawerItem(GestureTracker gestureTracker) {
        stateController.translateAnimOnOpen(gestureTracker);
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        return false;
    }

    @Override
    public void onDrop(DragObject dragObject) {
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
    }

    /**
     * Despite the name, this prepares an opening. It makes the drawer visible, sets the
     * pending-animation flag, zeroes contentDeltaY, notifies the apps view and then sets header
     * control alpha.
     */
    @Override
    public void scrollToTop() {
        drawerContainer.setVisibility(View.VISIBLE);
        drawerContainer.setRoundRadius(false);
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setPendingAnimationFlag(true);
        }
        setAlpha2(0);
        AllAppsContainerView appContainerView = drawerContainer.getAppContainerView();
        if (appContainerView != null) {
            appContainerView.onOpenStart();
        }
        // -1 means no tab position, and nothing changes. For drawer type 1, tab 1 hides the sort
        // control and shows the style button, and tab 0 shows both. Other drawer types keep their
        // alpha.
        if (drawerContainer.getTabLayoutPosition() != -1) {
            int tabPos = drawerContainer.getTabLayoutPosition();
            if (drawerContainer.getDrawerType() == 1 && tabPos == 1) {
                if (drawerContainer.getSortChange() != null) {
                    drawerContainer.getSortChange().setAlpha(0.0f);
                }
                if (drawerContainer.getJumpToStyleSetting() != null) {
                    drawerContainer.getJumpToStyleSetting().setAlpha(1.0f);
                }
            }
            if (drawerContainer.getDrawerType() == 1 && tabPos == 0) {
                if (drawerContainer.getSortChange() != null) {
                    drawerContainer.getSortChange().setAlpha(1.0f);
                }
                if (drawerContainer.getJumpToStyleSetting() != null) {
                    drawerContainer.getJumpToStyleSetting().setAlpha(1.0f);
                }
            }
        }
    }
}
