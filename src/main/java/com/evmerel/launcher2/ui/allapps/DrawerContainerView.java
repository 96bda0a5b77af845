/*
 * Hosts the launcher's app and widget drawer. A ViewPager2 holds one or two pages (app list,
 * widget list), and a TabLayoutMediator ties it to a TabLayout. Around them sit a sort button with
 * its popup, a style-setting button, a close button, a letter index bar and a GradientDrawable
 * background. setDrawerType decides which pages exist and rebuilds the pager adapter, the tab
 * titles and the mediator. The page-change callback then keeps tab colours, accessibility text and
 * toolbar visibility in step with the page being shown. Opening, closing, scrolling and animation
 * are forwarded to the current BaseDrawerController, which setViewController swaps between the
 * plain drawer and the app library; drag-and-drop checks go to the LauncherPager presenter.
 * initViews runs from onFinishInflate and finds the views that the other methods use, so it has to
 * run first.
 */
package com.evmerel.launcher2.ui.allapps;

import app.launcher.contract.DragHandler;
import app.launcher.contract.DrawerHost;
import app.launcher.contract.LauncherPager;

import app.launcher.util.LightThread;

import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.launcher3.R;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.commonelements.colorstyle.CustomVectorDrawable;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.VTipsLayout;
import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torviria.widget.popup.VListPopupWindow;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import app.drag.DragController;
import app.drag.DragObject;

import app.gesture.GestureTracker;

import allapps.controller.AllAppSuggestionsManager;
import allapps.controller.AppLibraryViewController;
import allapps.controller.BaseDrawerController;
import allapps.controller.GlobalWidgetController;
import allapps.controller.LauncherDrawerController;

import app.launcher.accessibility.TalkBackManager;

import app.launcher.base.ResponsibilityChainManager;

import app.workspace.DrawerPresenter;

import app.drawer.DrawerMenuSortAdapter;

import app.nightmode.NightModeHelper;

import app.grid.RegionPointUtil;
import app.grid.ViewUtils;

import app.perf.PerformanceManager;

import app.util3.DensityUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TypefaceHelper;

import app.wallpaper.WallpaperColorAbsorbManager;

import compat.reflection.ConfigurationReflection;

import app.uninstall2.AppExecutors;

import launcher.upgrade.ReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 抽屉容器视图
 */
public class DrawerContainerView extends RelativeLayout implements DrawerHost {

    private static final String TAG = "DrawerContainerView";

    /**
     * 抽屉类型：1-应用和小组件，2、4-仅小组件，3-仅应用
     */
    public int drawerType = -1;

    /**
     * Bar shown only while the app library controller drives the drawer; setDrawerType toggles it
     * and always hides it for type 4.
     */
    public View allAppBar;
    /**
     * Holds the pages that setDrawerType builds; when the app list is present it is page 0.
     */
    public ViewPager2 viewPager;
    public RelativeLayout tabBarContainer;

    public AllAppsContainerView appContainerView;
    public TabLayout tabLayout;
    public ImageView jumpToStyleSetting;
    public ImageView imageClose;
    public VTipsLayout tipsLayout;
    public AllWidgetContainerView widgetContainerView;
    public MoreWidgetDetailContainerView moreWidgetDetailContainerView;
    /**
     * Stays -1 until setFrom is called; this class only stores it and hands it back.
     */
    public int from = -1;
    public DrawerViewPagerAdapter vpAdapter;
    public DrawerSortChangeImageView sortChangeView;

    /**
     * Built once in initSortPopup, given to the app list with the sort button, and recoloured by
     * updateSortChangeIcon when the theme changes.
     */
    public VListPopupWindow sortPopupWindow;

    /**
     * Used as the view's background: setDrawerBackground sets its colour and corner radius, and
     * setOpenProgress sets its alpha.
     */
    public GradientDrawable backgroundDrawable;
    /**
     * Read from LauncherUtilities in initViews; used for the corners of the background and the
     * outline only under the app library controller.
     */
    public float roundRadius;
    /**
     * Last background colour applied, starting at 0; setDrawerBackground compares it with the new
     * colour to skip work when nothing changed.
     */
    public int currentBgColor;
    public LauncherPager presenter;
    public BaseDrawerController viewController;
    /**
     * Plain value that only setTime and getTime touch.
     */
    public long time = 0;
    public TabLayoutMediator tabLayoutMediator;
    /**
     * One title per pager page, in page order; onConfigureTab reads it by position, so
     * setTabTitles has to run before updateTabMediator rebuilds the tabs.
     */
    public List<String> tabTitles = new ArrayList<>();
    public DrawerMenuSortAdapter sortAdapter;
    /**
     * Tab that was selected when the current page drag began; onPageScrolled uses it to choose how
     * to fade the letter bar and the sort icon.
     */
    public int mScrollTabIndex;
    /**
     * True from the end of an open (scrollToTop, onShown, setShowState) until a close
     * (setDrawerEnabled, onHidden); the close path uses it to handle each close only once.
     */
    public boolean mIsDrawerOpened;
    /**
     * Set by animateDrawer; while true, the widget bitmaps are kept until
     * releaseWidgetBitmapOnClosed releases them and clears the flag.
     */
    public boolean mIsSwipeUpGesture;
    /**
     * Window-coordinate strip from the drawer's top down to the pager's top, which holds the tab
     * and toolbar row; filled by updateBoundsRects and empty until then.
     */
    public Rect mAllAppOperableRect = new Rect();
    /**
     * Hit rect in parent coordinates, refreshed by updateBoundsRects.
     */
    public Rect mHitRect = new Rect();
    public boolean mMenuAllAppState = false;  // 是否现在位于菜单列表中
    public boolean mEnterDetail = false;  // 是否进入了详情

    public View statusBarPlaceHolder;
    /**
     * True while the close animation runs; onHideStart sets it, and the open and hide-end paths
     * clear it.
     */
    public boolean mIsClosedRuning = false;

    public LetterSlideBar mLetterSlideBar;
    public FrameLayout mShadowBgContainer;

    /**
     * Area from the pager's window top to this view's bottom; isInDrawerBounds tests points
     * against it.
     */
    public Rect mContentRect = new Rect();
    public AllWidgetDetailContainerView mAllWidgetDetailContainerView;
    /**
     * Holds a start timestamp while the drawer is open; setDrawerEnabled turns it into the open
     * duration on close, and 0 marks that no time was recorded.
     */
    public long mOpenToCloseTime = 0;


    public DrawerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child views exist only after inflation, so they are looked up here and not in the
     * constructors.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @SuppressLint("NewApi")
    private void initSortPopup() {
        int sortStatus = LauncherEnvironmentManager.getInstance().getAppSortType();
        if (sortStatus == 0) {
            sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                    ? R.drawable.toolbar_drawer_sort_a2z_dark : R.drawable.toolbar_drawer_sort_a2z);
        } else if (sortStatus == 1) {
            sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                    ? R.drawable.toolbar_drawer_sort_custom_dark : R.drawable.toolbar_drawer_sort_custom);
        } else if (sortStatus == 2) {
            sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                    ? R.drawable.toolbar_drawer_sort_alphabet_dark : R.drawable.toolbar_drawer_sort_alphabet);
        }
        sortPopupWindow = new VListPopupWindow(getContext());
        // The adapter then gets the sort type read above through setSortStatus.
        sortAdapter = new DrawerMenuSortAdapter(getContext(), 3);
        sortAdapter.setSortStatus(sortStatus);
        sortPopupWindow.setAdapter(sortAdapter);
        sortPopupWindow.setAnchorView(sortChangeView);
        sortPopupWindow.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.menu_arrow_height));
        if (LauncherUtilities.isRtl()) {
            sortPopupWindow.setHorizontalOffset(0);
        } else {
            sortPopupWindow.setHorizontalOffset(-(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.drawer_context_menu_item_item_min_width)
                    - getResources().getDrawable(R.drawable.all_apps_edit_view_context_menu_bg_top, null).getIntrinsicWidth()));
        }
        sortPopupWindow.setModal(true);
        // Minimum and maximum item width are the same dimension, so every menu item gets that one
        // fixed width.
        sortPopupWindow.setMinItemWidth(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.drawer_context_menu_item_item_min_width));
        sortPopupWindow.setMaxItemWidth(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.drawer_context_menu_item_item_min_width));
        Drawable bgTop = NightModeHelper.isNightMode() ? getResources().getDrawable(
                R.drawable.menu_popup_bg_top_dark, null) : getResources().getDrawable(R.drawable.menu_popup_bg_top, null);
        sortPopupWindow.setBackgroundDrawable(bgTop);
        // Closing the popup sends a TalkBack announcement with the talkoff string.
        sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TalkBackManager.getInstance().sendAnnouncement(getContext().getString(R.string.talkoff));
            }
        });
    }

    /**
     * Finds the children, sets their accessibility text and press animators, and wires the pager
     * before the first background, icon and popup setup. Call order matters:
     * registerPageChangeCallback needs viewPager, and initSortPopup needs sortChangeView.
     */
    public void initViews() {
        statusBarPlaceHolder = findViewById(R.id.status_bar_placeholder);
        tabLayout = findViewById(R.id.drawer_tab);
        tabBarContainer = findViewById(R.id.tab_bar_layout);
        tabLayout.setTabRippleColor(null);
        viewPager = findViewById(R.id.drawer_view_pager);
        sortChangeView = findViewById(R.id.sort_change);
        sortChangeView.setContentDescription(getContext().getString(R.string.selector_sort_btn));
        sortChangeView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(LauncherApplication.getInstance(), R.animator.toolbar_btn_animation));

        jumpToStyleSetting = findViewById(R.id.jump_to_style_setting);
        jumpToStyleSetting.setContentDescription(getContext().getString(R.string.selector_style_btn));
        jumpToStyleSetting.setStateListAnimator(AnimatorInflater.loadStateListAnimator(LauncherApplication.getInstance(), R.animator.toolbar_btn_animation));
        imageClose = findViewById(R.id.iv_close);
        tipsLayout = findViewById(R.id.text_tips_view);
        if (tipsLayout != null) {
            // The tips arrow sits at the top, on the left in RTL and on the right otherwise.
            int gravity = Gravity.TOP;
            if (LauncherUtilities.isRtl()) {
                gravity |= Gravity.LEFT;
            } else {
                gravity |= Gravity.RIGHT;
            }
            tipsLayout.setArrowGravity(gravity);
            tipsLayout.setTextContent(getContext().getString(R.string.online_page_title));
        }
        imageClose.setContentDescription(getContext().getString(R.string.string_cancel));
        getResources();
        // On RTL below the SDK level that isAndroidUpOne checks, the whole pager is mirrored by a
        // 180° Y rotation and applyRtlPageTransform turns each page by 180° again. The two turns
        // cancel on the content while page order runs right to left.
        if (LauncherUtilities.isRtl() && !LauncherUtilities.SdkVersion.isAndroidUpOne()) {
            viewPager.setRotationY(180);
            viewPager.setPageTransformer(DrawerContainerView::applyRtlPageTransform);
        }

        // One offscreen page keeps the neighbouring page laid out, so a swipe between the two tabs
        // does not inflate it mid-drag.
        viewPager.setOffscreenPageLimit(1);
        // Overscroll is switched off on the pager's first internal child when one already exists;
        // with no child nothing happens.
        View child0 = viewPager.getChildCount() > 0 ? viewPager.getChildAt(0) : null;
        if (child0 != null) {
            child0.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mShadowBgContainer = findViewById(R.id.all_apps_shadow_bg);
        mLetterSlideBar = findViewById(R.id.letter_side_bar);
        mAllWidgetDetailContainerView = findViewById(R.id.widget_detail_container);
        moreWidgetDetailContainerView = findViewById(R.id.widget_more_detail_container);
        allAppBar = findViewById(R.id.rl_all_app_bar);


        registerPageChangeCallback();
        // The radius and an empty drawable have to exist before postRefreshBackground, whose task
        // reads backgroundDrawable.
        roundRadius = LauncherUtilities.getRoundRadius(getContext());
        backgroundDrawable = new GradientDrawable();

        updateTabIndicatorColorAsync();
        // The background colour is worked out on LightThread, and setDrawerBackground then posts
        // the drawable change to the launcher handler.
        postRefreshBackground();
        updateAllAppBarBackground();
        initSortPopup();
        updateJumpToStyleIcon();
        updateCloseIcon();
    }

    /**
     * These static helpers read or write one field, or call one method, of the given instance; the
     * anonymous Runnables and callbacks below use them. The setters return the value they store.
     */
    public static boolean isMenuAllAppStateOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.mMenuAllAppState;
    }

    public static boolean setSwipeUpGesture(DrawerContainerView drawerContainerView, boolean swipeUpGesture) {
        drawerContainerView.mIsSwipeUpGesture = swipeUpGesture;
        return swipeUpGesture;
    }

    public static float getRoundRadiusOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.roundRadius;
    }

    public static BaseDrawerController getViewControllerOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.viewController;
    }

    public static void refreshBackgroundOf(DrawerContainerView drawerContainerView) {
        drawerContainerView.setDrawerBackground();
    }

    public static GradientDrawable getBackgroundDrawableOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.backgroundDrawable;
    }

    public static AllAppsContainerView getAppContainerOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.appContainerView;
    }

    public static int getBackgroundColorOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.currentBgColor;
    }

    public static TabLayout getTabLayoutOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.tabLayout;
    }

    public static String buildScrollTraceTagOf(DrawerContainerView drawerContainerView, int newState) {
        return drawerContainerView.buildScrollTraceTag(newState);
    }

    public static int setBackgroundColorOf(DrawerContainerView drawerContainerView, int color) {
        drawerContainerView.currentBgColor = color;
        return color;
    }

    public static int getScrollTabIndexOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.mScrollTabIndex;
    }

    public static DrawerSortChangeImageView getSortChangeViewOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.sortChangeView;
    }

    public static int setScrollTabIndex(DrawerContainerView drawerContainerView, int index) {
        drawerContainerView.mScrollTabIndex = index;
        return index;
    }

    public static ImageView getJumpToStyleSettingOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.jumpToStyleSetting;
    }

    public static void updateTabAccessibilityOf(DrawerContainerView drawerContainerView, TabLayout.TabView view, int position, boolean forceUpdate) {
        drawerContainerView.updateTabAccessibility(view, position, forceUpdate);
    }

    public static AllWidgetContainerView getWidgetContainerOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.widgetContainerView;
    }

    public static LetterSlideBar getLetterSlideBarOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.mLetterSlideBar;
    }

    public static List getTabTitlesOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.tabTitles;
    }

    public static int getSelectedTabColorOf(DrawerContainerView drawerContainerView, float positionOffset) {
        return drawerContainerView.getSelectedTabColor(positionOffset);
    }

    public static int getUnselectedTabColorOf(DrawerContainerView drawerContainerView, float positionOffset) {
        return drawerContainerView.getUnselectedTabColor(positionOffset);
    }

    public static boolean isSwipeUpGestureOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.mIsSwipeUpGesture;
    }

    public static DrawerMenuSortAdapter getSortChangeAdapterOf(DrawerContainerView drawerContainerView) {
        return drawerContainerView.sortAdapter;
    }

    /**
     * 处理多窗口横屏时抽屉的关闭与类型切换
     */
    public void processMultiWindowAndLandscape() {
        Logger.debug(TAG, "processMultiWindowAndLandscape...");
        // 首先检测是否需要强制关闭抽屉
        closeIfNeed();
        if (drawerType == 1) {
            Logger.debug(TAG, "processMultiWindowAndLandscape...1");
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.isAllAppsState() && launcher.isInLandscapeMultiWindowMode()) {
                Logger.debug(TAG, "processMultiWindowAndLandscape...2");
                setDrawerType(3);
            }
        }
    }

    public void updateTabColorForPage(int position) {
        // Offset 0 gives the selected tab the full selected colour and every other tab the full
        // unselected colour.
        updateTabTextColors(position, 0);
    }

    public void refresh() {
        refreshDrawerContent(false);
    }

    public void onNestedScrollConsumed(ViewParent target, int[] consumed) {
    }

    public void getLocationInDragLayer(Rect pos) {
        // The rect is filled in drag-layer coordinates; when the launcher has no drag layer, pos
        // is left unchanged.
        DragLayer dl = Launcher.getInstance().getDragLayer();
        if (dl != null) {
            RegionPointUtil.getViewRectInParent(this, dl, pos);
        }
    }

    /**
     * The controller is told first in every case. While the launcher is restoring, a full refresh
     * stops there and a partial one goes on. The widget adapter is only refreshed for a partial
     * refresh or when the launcher is outside all-apps state.
     */
    public void refreshDrawerContent(boolean isPartial) {
        viewController.onDrawerReady();
        if (Launcher.getInstance() != null) {
            if (Launcher.getInstance().isRestoring() && !isPartial) {
                return;
            }
            Launcher.getInstance().setPendingRestore(true);
            if (isPartial || !Launcher.getInstance().isAllAppsState()) {
                if (getWidgetContainerView() != null && getWidgetContainerView().getAdapterOs2() != null) {
                    getWidgetContainerView().getAdapterOs2().notifyDataSetChanged();
                }
            }
        }
    }

    public void clearAppsSearchFocus() {
        if (appContainerView != null) {
            appContainerView.clearSearchFocus();
        }
    }

    public boolean isSlideWidgetEnabled() {
        // True only for the widgets-only type 2 with the slide-widget switch on and the plain
        // LauncherDrawerController in charge.
        if (getDrawerType() == 2 && LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn()
                && getViewController() instanceof LauncherDrawerController) {
            return true;
        }
        return false;
    }

    public void resetOnClose(boolean isSwipeUpGesture) {
        resetPagesOnClose(isSwipeUpGesture);
    }

    /**
     * Whether the drawer is being moved by a swipe-up gesture.
     */
    public boolean isGesture() {
        return mIsSwipeUpGesture;
    }

    /**
     * 恢复pages到初始状态
     */
    public void resetPagesOnClose(boolean isPartial) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        if (appContainerView != null) {
            appContainerView.release();
        }
        if (widgetContainerView != null) {
            widgetContainerView.handleEndAfterAllAppClosed(isPartial);
        }
    }

    public boolean confirmDrop(DragObject d) {
        return presenter.canAccept(d);
    }

    @Override
    public boolean canAccept(DragObject d) {
        return confirmDrop(d);
    }

    @Override
    public void onDragStart2(DragObject d) {
        presenter.onDragStart2(d);
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] offset) {
        RegionPointUtil.toParentCoordinates(this, parent, offset);
    }

    @Override
    public void getHitRect2(Rect outRect) {
        getLocationInDragLayer(outRect);
    }

    /**
     * 根据模式确定是否需要关闭
     */
    public final void closeIfNeed() {
        // Only the apps-only type 3 in multi-window mode is closed here, animated and with a state
        // change. Widget bitmap caches are cleared in every case, including when nothing closes.
        Logger.debug(TAG, "closeIfNeed...");
        if (drawerType == 3) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.isInMultiWindowMode()) {
                Logger.debug(TAG, "close...");
                animateDrawer(true, true, false);
            }
        }
        clearWidgetCaches();
    }

    /**
     * 清除缓存的widget bitmap
     */
    public static void clearWidgetCaches() {
        WidgetPreviewHolder.clearBitmapCache();
        AllWidgetItemView.noop();
    }

    @Override
    public boolean canOpen(boolean checkSelfValid, boolean changedState) {
        return viewController.canOpen(checkSelfValid, changedState);
    }

    public boolean getEnterDetail() {
        return mEnterDetail;
    }

    public void setEnterDetail(boolean enterDetail) {
        mEnterDetail = enterDetail;
    }

    public void releaseWidgetBitmapOnClosed() {
        Logger.debug(TAG, "releaseWidgetBitmapOnClosed--->mIsSwipeUpGesture:" + mIsSwipeUpGesture
                + ",notNull:" + (widgetContainerView != null));
        // The task reads the swipe flag when it runs, not when it is built. It releases the widget
        // list only after a swipe-up close and then clears the flag.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (isSwipeUpGestureOf(DrawerContainerView.this) && (null != getWidgetContainerOf(DrawerContainerView.this))) {
                    getWidgetContainerOf(DrawerContainerView.this).release(false);
                }
                setSwipeUpGesture(DrawerContainerView.this, false);
            }
        };
        // On the main thread the task runs at once; otherwise it is posted to the launcher
        // handler. With no launcher or handler it is dropped and the flag keeps its value.
        if (LauncherUtilities.isMainThread()) {
            task.run();
        } else if ((Launcher.getInstance() != null) && (Launcher.getInstance().getHandler() != null)) {
            Launcher.getInstance().getHandler().post(task);
        }
    }

    public void hideSearchBox() {
        if (null != appContainerView) {
            appContainerView.hideSearchBox();
        }
    }

    public void refreshWidgetContainer() {
        if (widgetContainerView != null) {
            widgetContainerView.refresh();
        }
    }

    public void postRefreshBackground() {
        // The background work starts on LightThread; setDrawerBackground then posts the actual
        // drawable change to the launcher handler.
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                refreshBackgroundOf(DrawerContainerView.this);
            }
        });
    }

    /**
     * Clears the search boxes of both pages, apps first and then widgets.
     */
    public void resetSearchState() {
        resetAppsSearchState();
        resetWidgetSearchState();
    }

    public void refreshBackground() {
        setDrawerBackground();
    }

    public void resetAppsSearchState() {
        if (appContainerView != null) {
            appContainerView.resetSearchBox();
        }
    }

    public void invalidateContainers() {
        if (widgetContainerView != null) {
            widgetContainerView.refresh();
        }
        if (null != appContainerView) {
            appContainerView.updateViewState();
        }
    }

    public void resetWidgetSearchState() {
        if (null != widgetContainerView) {
            widgetContainerView.resetSearchBox();
        }
    }

    /**
     * Drops all tabs and detaches the mediator, which needs updateTabMediator to have run once
     * with an adapter. It then reads PointerIcon's static display listener by reflection,
     * unregisters it from the DisplayManager and sets the static field to null. A failure in
     * either step is logged and the method returns normally.
     */
    public void releaseResources() {
        tabLayout.removeAllTabs();
        tabLayoutMediator.detach();
        ViewCompat.setPointerIcon(tabLayout, null);
        DisplayManager dm = Launcher.getInstance().getSystemService(DisplayManager.class);
        Object displayListener = ReflectUtils.getStaticField("android.view.PointerIcon", "sDisplayListener");
        Logger.debug(TAG, "object = " + displayListener);
        if (displayListener != null) {
            try {
                dm.unregisterDisplayListener((DisplayManager.DisplayListener) displayListener);
                ReflectUtils.setStaticField("android.view.PointerIcon", "sDisplayListener", null);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "DisplayListener release error ", e);
            }
        }
    }

    public void setSelected(int index) {
        if (null == tabLayout) {
            return;
        }
        // The tab switch is posted to the pager's queue as a forced switch with no animation. The
        // sort and style buttons change at once, before the page does.
        viewPager.post(() -> {
            selectTab(index);
        });
        updateSortChangeVisibility(index);
        updateJumpToStyleVisibility(index);
        // Outside the drawer layout style the letter bar is hidden however the tab changes.
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
            mLetterSlideBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sets the corner radius to roundRadius when showing and to 0 otherwise, and writes only when
     * the value differs.
     */
    public void setRoundRadius(boolean isShow) {
        if (null == backgroundDrawable) {
            return;
        }
        if (isShow && (backgroundDrawable.getCornerRadius() != roundRadius)) {
            backgroundDrawable.setCornerRadius(roundRadius);
        } else {
            if (!isShow && (backgroundDrawable.getCornerRadius() != 0)) {
                backgroundDrawable.setCornerRadius(0);
            }
        }
    }

    /**
     * Example: the drawer at window (0,100), 1080 px wide, with the pager at window y=260 gives an
     * operable rect of (0,100,1080,260) and a content rect from y=260 to this view's bottom. With
     * no pager both rects keep their old values; the hit rect is refreshed either way.
     */
    public void updateBoundsRects() {
        int[] coordinates = new int[2];
        getLocationInWindow(coordinates);
        if (null != getContentView()) {
            int[] viewPagerCoordinates = new int[2];
            getContentView().getLocationInWindow(viewPagerCoordinates);
            mAllAppOperableRect.set(coordinates[0], coordinates[1], getWidth(), viewPagerCoordinates[1]);
            mContentRect.set(viewPagerCoordinates[0], viewPagerCoordinates[1], getWidth(), getBottom());
        }
        getHitRect(mHitRect);
    }

    public void setFrom(int from) {
        if (this.from != from) {
            this.from = from;
        }
    }

    public int getFrom() {
        return from;
    }

    public void updateTabMediator() {
        // TabLayoutMediator needs an adapter on the pager when it attaches, so without one the old
        // mediator stays as it is.
        if (viewPager.getAdapter() == null) {
            return;
        }
        // The old mediator is detached so that only one of them drives the tabs.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // A position outside tabTitles is logged and that tab gets no custom view,
                        // which happens when titles and pages get out of step.
                        if (0 > position || position >= tabTitles.size()) {
                            Logger.error(TAG, "mTabLayoutMediator onConfigureTab position invalid! "
                                    + "mTabTitles.size: " + tabTitles.size() + " postion: " + position);
                            return;
                        }
                        TextView textView = new TextView(getContext());
                        // The text colour list pairs the selected state with the selected colour
                        // and every other state with the unselected colour, both taken at offset
                        // 0.
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected},
                                new int[]{}
                        };
                        int[] colors = new int[]{
                                getSelectedTabColorOf(DrawerContainerView.this, 0),
                                getUnselectedTabColorOf(DrawerContainerView.this, 0)
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);

                        textView.setText(tabTitles.get(position));
                        if (TypefaceHelper.isDefaultFontApplied() || TypefaceHelper.isSystemFontApplied()) {
                            textView.setTypeface(TypefaceHelper.getTypeface(75, 0));
                        }
                        int originFL = FontSizeLimitUtils.getCurFontLevel(LauncherApplication.getInstance());
                        // The font level is capped at 5 and used as a 1-based index into
                        // getSysLevel(). Level 1 reads entry 0, and level 7 is cut to 5 and reads
                        // entry 4; the tab dimension is scaled by that entry.
                        int limitFL = Math.min(originFL, 5);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_tab_text_size)
                                * FontSizeLimitUtils.getSysLevel()[limitFL - 1]);
                        textView.setTextColor(colorStateList);
                        tab.setCustomView(textView);
                        // The text view is hidden from accessibility so that the tab view alone
                        // carries the spoken title and role.
                        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (tab.view != null) {
                            updateTabAccessibilityOf(DrawerContainerView.this, tab.view, position, false);
                            // The click listener sends taps through setSelectedTab with animation,
                            // so a tap on the tab already selected scrolls its list to the top.
                            tab.view.setOnClickListener(v -> onTabClick(position, v));
                        }
                    }

                    private void onTabClick(int position, View v) {
                        setSelectedTab(position, true, false);
                    }
                });
        tabLayoutMediator.attach();
    }

    /**
     * Titles follow the page order setDrawerType builds: type 1 gets apps then widgets, type 3
     * apps only and type 2 widgets only. Any other type, 4 included, leaves the list empty.
     */
    public void setTabTitles(int drawerType, String allApps, String allWidgets) {
        tabTitles.clear();
        switch (drawerType) {
            case 1: {
                tabTitles.add(allApps);
                tabTitles.add(allWidgets);
                break;
            }
            case 3: {
                tabTitles.add(allApps);
                break;
            }
            case 2: {
                tabTitles.add(allWidgets);
                break;
            }
            default: {
                break;
            }
        }
    }

    public BaseDrawerController getViewController() {
        return viewController;
    }

    /**
     * 设置ViewController
     */
    public void setViewController(BaseDrawerController controller, boolean needAnimate) {
        // With animation requested, the app list's presenter is first put into drag mode 350.
        if (appContainerView != null && appContainerView.getPresenter() != null && needAnimate) {
            appContainerView.getPresenter().setDragMode(350);
        }
        // 如果是应用库将圆角outline设置好，如果是抽屉则清除圆角outline
        if (controller instanceof AppLibraryViewController) {
            setDrawerOutLine(roundRadius);
        } else {
            setDrawerOutLine(0);
        }

        Logger.debug(TAG, "setViewController");
        // The controller is stored before setImageCloseShow and onDrawerReady run, because both
        // read it.
        this.viewController = controller;
        setImageCloseShow(controller instanceof AppLibraryViewController);
        onDrawerReady();
    }

    public DrawerViewPagerAdapter getVpAdapter() {
        return vpAdapter;
    }

    public void setVpAdapter(DrawerViewPagerAdapter vpAdapter) {
        this.vpAdapter = vpAdapter;
    }

    /**
     * When forced or when the tab changes, the index is checked against the tab count. A move to
     * the widget page clears the widget search of the launcher's drawer container, then the pager
     * switches and both search boxes are reset. Picking the selected tab again only scrolls the
     * list of that page to the top.
     */
    public void setSelectedTab(final int selectedPage, boolean animate, boolean force) {
        Logger.debug(TAG, "setSelected : index = " + selectedPage + ", withAnim = " + animate + ", force = " + force);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || tabLayout == null) {
            return;
        }
        if (force || tabLayout.getSelectedTabPosition() != selectedPage) {
            if (selectedPage < 0 || selectedPage >= tabLayout.getTabCount()) {
                return;
            }
            if (null != Launcher.getInstance()) {
                DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                if (null != drawerContainerView
                        && drawerContainerView.isSelectedAllWidget(selectedPage)) {
                    drawerContainerView.clearWidgetSearch();
                }
            }
            viewPager.setCurrentItem(selectedPage, animate);
            resetSearchState();
        } else {
            // For example, type 1 on tab 0 and type 3 scroll the app list, while type 2 on its
            // single tab scrolls the widget list.
            if (selectedPage == 0) {
                // With a single tab outside apps-only type 3, index 0 is the widget list. Type 2,
                // the only single-tab type that shows widgets, lands here.
                if (tabLayout.getTabCount() == 1 && drawerType != 3) {
                    if (launcher.getDrawerContainer() != null
                            && launcher.getDrawerContainer().getWidgetContainerView() != null
                            && launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView() != null) {
                        launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView().scrollToTopSmooth();
                    }
                } else {
                    if (launcher.getDrawerContainer() != null
                            && launcher.getDrawerContainer().getAppContainerView() != null
                            && launcher.getDrawerContainer().getAppContainerView().getRecyclerView() != null) {
                        launcher.getDrawerContainer().getAppContainerView().getRecyclerView().scrollToTopSmooth();
                    }
                }
            } else if (selectedPage == 1) {
                if (launcher.getDrawerContainer() != null
                        && launcher.getDrawerContainer().getWidgetContainerView() != null
                        && launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView() != null) {
                    launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView().scrollToTopSmooth();
                }
            }
        }
    }

    public boolean isAllAppsInited() {
        // False when there is no app list; otherwise it reports whether the app list's presenter
        // is ready.
        boolean hasInit = appContainerView != null
                ? appContainerView.isPresenterReady()
                : false;
        Logger.debug(TAG, "hasOnceInit " + hasInit);
        return hasInit;
    }

    public void updateOpenState() {
        // The first canOpen flag says whether the view is visible and not fully transparent.
        if (getVisibility() == View.VISIBLE && getAlpha() > 0) {
            canOpen(true, false);
        } else {
            canOpen(false, false);
        }
    }


    @Override
    public void updateDrawer(boolean hasAnim, Runnable postRun) {
        if (appContainerView != null) {
            // A large item view cache is set before opening; setDrawerEnabled brings it back down
            // to 2 on close.
            appContainerView.setItemViewCacheSize(1000);
        }
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setPendingRestore(true);
        }
        if (widgetContainerView != null && widgetContainerView.getAdapterOs2() != null) {
            widgetContainerView.getAdapterOs2().notifyDataSetChanged();
        }
        // Pending restore and the widget adapter refresh come first, and the controller's
        // updateDrawer then runs the open with hasAnim and postRun.
        viewController.updateDrawer(hasAnim, postRun);
    }

    /**
     * Maps the drawer type to a logical page: type 3 gives 0 (apps) and type 2 gives 1 (widgets),
     * even though its pager has a single page at index 0. Type 1 gives the pager's current item,
     * and every other type, or a missing tab layout, gives -1.
     */
    public int getTabLayoutPosition() {
        if (null == tabLayout) {
            return -1;
        }
        switch (drawerType) {
            case 3:
                return 0;
            case 2:
                return 1;
            case 1:
                if (viewPager.getCurrentItem() == 0) {
                    return 0;
                } else if (viewPager.getCurrentItem() == 1) {
                    return 1;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }


    public void prepareAllAppsOpen() {
        if (appContainerView != null) {
            appContainerView.prepareOpen();
        }
    }

    public void setAppContainerView(AllAppsContainerView appContainerView) {
        this.appContainerView = appContainerView;
    }

    /**
     * @return true:正在运行关闭抽屉动画中
     */
    public boolean isCloseAnimating() {
        return mIsClosedRuning;
    }

    public ViewPager2 getContentView() {
        return viewPager;
    }

    public AllAppsContainerView getAppContainerView() {
        return appContainerView;
    }

    public AllWidgetContainerView getWidgetContainerView() {
        return widgetContainerView;
    }

    public void setWidgetContainerView(AllWidgetContainerView widgetContainerView) {
        this.widgetContainerView = widgetContainerView;
    }

    public MoreWidgetDetailContainerView getMoreWidgetDetailContainerView() {
        return moreWidgetDetailContainerView;
    }

    /** The more-widget detail page is shown over the drawer (its container, which holds it, stays visible). */
    public boolean isMoreWidgetVisible() {
        return widgetContainerView != null && widgetContainerView.getMoreWidgetDetail() != null
                && widgetContainerView.getMoreWidgetDetail().isShown();
    }

    /**
     * Leaves the widget detail page for the widget list, if the detail page is showing.
     */
    public void hideWidgetDetail(boolean showList, boolean animate) {
        if (widgetContainerView != null && widgetContainerView.isDetailShow()) {
            widgetContainerView.setDetailVisible(showList, animate);
        }
    }

    /**
     * Opens the widget detail page over the widget list.
     */
    public void openWidgetDetail(boolean showList, boolean animate) {
        if (widgetContainerView != null) {
            widgetContainerView.setDetailVisible(showList, animate);
        }
    }

    /**
     * Opens the "more widgets" detail page over the widget detail page.
     */
    public void openMoreWidgetDetail(boolean showList, boolean animate) {
        if (widgetContainerView != null) {
            widgetContainerView.setMoreDetailVisible(showList, animate);
        }
    }

    /**
     * Leaves the "more widgets" detail page for the widget detail page, if it is showing.
     */
    public void hideMoreWidgetDetail(boolean showList, boolean animate) {
        if (widgetContainerView != null && widgetContainerView.isMoreDetailShow()) {
            widgetContainerView.setMoreDetailVisible(showList, animate);
        }
    }

    public ImageView getSortChange() {
        return sortChangeView;
    }

    public void refreshWidgetContainerCache() {
        if (null != widgetContainerView) {
            widgetContainerView.updateWidgetList();
        }
    }

    public View getStatusBarPlaceHolder() {
        return statusBarPlaceHolder;
    }

    public DrawerMenuSortAdapter getSortChangeAdapter() {
        return sortAdapter;
    }

    public boolean isCloseRunning() {
        return viewController.isCloseRunning();
    }

    /**
     * An animation of the drawer runs and it is not the closing one.
     */
    public boolean isOpenAnimating() {
        // True while the controller runs an animation that is not the close one.
        return viewController.isRunning() && !viewController.isCloseRunning();
    }

    /**
     * The drawer has finished opening and has not been closed since.
     */
    public boolean isOpened() {
        return mIsDrawerOpened;
    }

    public boolean isClosed() {
        return !mIsDrawerOpened;
    }


    /**
     * Calls from layout skip the tab bar, which is shown when isAnimator is true and removed
     * (GONE) when false. The widget container is then updated and refreshed, and the app list
     * updates its view state.
     */
    public void updateAllVisibility(boolean isAnimator, boolean isFromOnLayout) {
        if (!isFromOnLayout) {
            setTabLayoutVisible(isAnimator);
        }
        if (widgetContainerView != null) {
            widgetContainerView.updateAllVisibility(isAnimator, isFromOnLayout);
            widgetContainerView.refresh();
        }

        if (appContainerView != null) {
            appContainerView.updateViewState();
        }
    }

    public void updateDrawerVisibility(boolean isAnimator, boolean isFromOnLayout) {
        if (!isFromOnLayout) {
            setTabLayoutVisible(isAnimator);
        }
        if (widgetContainerView != null) {
            widgetContainerView.updateDrawerVisibility(isAnimator, isFromOnLayout);
        }
    }

    /**
     * True makes the tabs VISIBLE and false makes them GONE, so they take no layout space; the
     * visibility is written only when it changes.
     */
    public final void setTabLayoutVisible(boolean isAnimator) {
        if (null != tabLayout) {
            int visibility = tabLayout.getVisibility();
            if (isAnimator) {
                if (visibility != VISIBLE) {
                    tabLayout.setVisibility(VISIBLE);
                }
            } else {
                if (visibility != GONE) {
                    tabLayout.setVisibility(GONE);
                }
            }
        }

    }

    private void setDrawerOutLine(float roundRadius) {
        // The outline takes the configured drawer style size read now, not the view's measured
        // size, so a later change in that setting needs a new call. Clipping to the outline stays
        // on even with radius 0.
        final int style_height = LauncherEnvironmentManager.getInstance().getDrawerStyleHeight();
        final int style_width = LauncherEnvironmentManager.getInstance().getDrawerStyleWidth();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, style_width, style_height, roundRadius);
            }
        });
        setClipToOutline(true);
    }

    private void selectTab(int selectedPage) {
        setSelectedTab(selectedPage, false, true);
    }

    public final void updateTabAccessibility(TabLayout.TabView tab, int selectedPage, boolean isDelegateUpdate) {
        // Works on a copy of the titles; an index past the end or a null tab changes nothing.
        List<String> tabTitleList = new ArrayList<>(tabTitles);
        if (selectedPage >= tabTitleList.size() || tab == null) return;
        // With two tabs, the selected one is spoken as "selected" plus its title with a button
        // role, and the other one with a tab role.
        if (tabTitleList.size() > 1) {
            if (selectedPage == getTabLayoutPosition()) {
                tab.setContentDescription(getResources().getString(R.string.talkback_selected) + tabTitleList.get(selectedPage));
                TalkBackManager.setSelectedDelegate(tab, getResources().getString(R.string.talkback_role_button), null, false);
                // Delegate updates come from onPageSelected and also reset the other tab of the
                // pair. For page 0 it sets tab 1 and returns early; for page 1 it sets tab 0.
                if (isDelegateUpdate) {
                    if (selectedPage == 0 && tabLayout.getTabAt(selectedPage + 1) != null && tabLayout.getTabAt(selectedPage + 1).view != null) {
                        View nextTab = tabLayout.getTabAt(selectedPage + 1).view;
                        if (nextTab != null) {
                            nextTab.setContentDescription(tabTitleList.get(selectedPage + 1));
                        }
                        TalkBackManager.setSelectedDelegate(nextTab, getResources().getString(R.string.talkback_role_tab), null, false);
                        return;
                    } else if (selectedPage == 1 && tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).view != null) {
                        View preTab = tabLayout.getTabAt(0).view;
                        if (preTab != null) {
                            preTab.setContentDescription(tabTitleList.get(0));
                        }
                        TalkBackManager.setSelectedDelegate(preTab, getResources().getString(R.string.talkback_role_tab), null, false);
                    }
                }
            } else {
                tab.setContentDescription(tabTitleList.get(selectedPage));
                TalkBackManager.setSelectedDelegate(tab, getResources().getString(R.string.talkback_role_tab), null, false);
            }
        } else {
            tab.setContentDescription(tabTitleList.get(selectedPage));
            TalkBackManager.setSelectedDelegate(tab, getResources().getString(R.string.talkback_role_button), null, false);
        }
    }


    public void setTabBottomMarginFromResource() {
        // ViewUtils applies the drawer tab bottom margin from resources; resetTabBottomMargin sets
        // it back to 0.
        ViewUtils.setBottomMargin(tabBarContainer, (int) getResources().getDimension(R.dimen.drawer_tab_bottom_margin));
    }


    @SuppressLint("NewApi")
    public void forceUpdateLayersEnabled(boolean enabled) {
        int currentType = drawerType;
        View currentContainerView = null;
        switch (currentType) {
            case 2:
                currentContainerView = widgetContainerView;
                break;
            case 1:
                int currentTab = tabLayout.getSelectedTabPosition();
                if (currentTab == 0) {
                    currentContainerView = appContainerView;
                } else {
                    currentContainerView = widgetContainerView;
                }
                break;
            default:
                currentContainerView = appContainerView;
                break;
        }
        Logger.debug(TAG, "forceUpdateLayersEnabled, workspaceHW mCurrentType:" + drawerType + ","
                + "currentTab:" + tabLayout.getSelectedTabPosition() + ",currentContainerView:" + currentContainerView);
        if (enabled) {
            if (currentContainerView != null && currentContainerView.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                currentContainerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            if (tabLayout.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                tabLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            if (currentContainerView != null && currentContainerView.getLayerType() != View.LAYER_TYPE_NONE) {
                currentContainerView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            if (tabLayout.getLayerType() != View.LAYER_TYPE_NONE) {
                tabLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public void onDrawerScroll() {
        viewController.onDrawerScroll();
    }

    public void onDragEnter(DragObject d) {
    }

    public void destroy() {
        viewController.destroy();
    }

    public boolean isScrolling() {
        return viewController.isScrolling();
    }

    @Override
    public float getContentDeltaY() {
        return viewController.getContentDeltaY();
    }

    @Override
    public void onDrawerOpen() {
        viewController.onDrawerOpen();
    }

    @Override
    public void onDrawerClose() {
        viewController.onDrawerClose();
    }

    public void updateCloseIcon() {
        // In night mode the close vector is filled with the night folder title colour in both
        // colour slots; otherwise the plain vector is used.
        if (null != imageClose) {
            VectorDrawable mDrawable = NightModeHelper.isNightMode() ? ChangeSVGColor.fillSVGColor(getContext(), R.drawable.sliding_rim_pad_icon_close, getContext().getColor(R.color.launcher_text_expose_nignt_folder_title_color),
                    getContext().getColor(R.color.launcher_text_expose_nignt_folder_title_color)) : CustomVectorDrawable.create(getContext().getResources(), R.drawable.sliding_rim_pad_icon_close);
            imageClose.setImageDrawable(mDrawable);
        }
    }

    public void updateJumpToStyleIcon() {
        if (null != jumpToStyleSetting) {
            jumpToStyleSetting.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle() ? R.drawable.toolbar_customize_button_dark : R.drawable.toolbar_customize_button);
        }
    }

    public void initAppContainerView() {
        // Works only in the drawer layout style; otherwise the app list is left uncreated here.
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
            Logger.debug(TAG, "initAppContainerView but not drawerLayoutStyle so return");
            return;
        }
        if (null == appContainerView) {
            appContainerView = (AllAppsContainerView) LayoutInflater.from(getContext()).inflate(R.layout.all_apps, null);
        }
        // The presenter is made once, and this check keeps repeated calls from registering the
        // drop target, listeners and chain item twice. The cast needs the presenter given to
        // setPresenter to be a DrawerPresenter.
        if (appContainerView.getPresenter() == null) {
            AllAppsPresenter dragController = new AllAppsPresenter(getContext(), appContainerView);
            if (appContainerView.getLetterSlideBar() == null) {
                appContainerView.setLetterSlideBar(mLetterSlideBar, true);
            }
            appContainerView.setPresenter(dragController);
            ((DrawerPresenter) getPresenter()).setDrawerPresenter(dragController);
            // This view becomes a drop target and the new presenter a drag listener, so drags go
            // through confirmDrop and the app presenter.
            DragController.getInstance().addDropTarget(this);
            DragController.getInstance().addDragListener(dragController);
            Launcher.getInstance().setAllAppsContainer(appContainerView);
            if (Launcher.getInstance() != null && Launcher.getInstance().getLetterTextView() != null) {
                appContainerView.setLetterTextView(Launcher.getInstance().getLetterTextView());
                appContainerView.refreshLetterTextView();
            }
            appContainerView.setSortChangeView(sortChangeView, sortPopupWindow, sortAdapter, true);
            ResponsibilityChainManager.getInstance().addItem(dragController);
        }
    }

    public void updateWallpaperForOpen(boolean isIgnoreStateCheck) {
        Launcher launcher = Launcher.getInstance();
        // Runs only in ALL_APPS or ALL_APPS_DRAG state unless told to skip that check. Blur style
        // resets the navigation bar colour; night mode passes false to both bar styles and light
        // mode passes true to both.
        if ((null != launcher && (launcher.getState() == Launcher.LauncherState.ALL_APPS || launcher.getState() == Launcher.LauncherState.ALL_APPS_DRAG))
                || isIgnoreStateCheck) {
            if (LauncherEnvironmentManager.getInstance().isBlurStyle()) {
                LauncherWallpaperManager.getInstance().resetNavigationBarColor(Launcher.getInstance(), "translateAnimOnOpen");
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), false, "translateAnimOnOpen");
            } else if (NightModeHelper.isNightMode()) {
                LauncherWallpaperManager.getInstance().changeNavigationBarStyleIfVisible(Launcher.getInstance(), false, false, "translateAnimOnOpen");
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), false, "translateAnimOnOpen");
            } else {
                LauncherWallpaperManager.getInstance().changeNavigationBarStyleIfVisible(Launcher.getInstance(), true, false, "translateAnimOnOpen");
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), true, "translateAnimOnOpen");
            }
        }
    }

    public Rect getAllAppOperableAreaRect() {
        return mAllAppOperableRect;
    }

    @Override
    public void resetDrawer() {
        viewController.resetDrawer();
    }

    @Override
    public void onDrawerReady() {
        // The controller is told first. In multi-window the letter bar is hidden at once;
        // otherwise the visibility choice is posted to the main looper so it runs after the
        // current message.
        viewController.onDrawerReady();
        if (Launcher.getInstance() == null) {
            return;
        }
        if (Launcher.getInstance().isInMultiWindowMode()) {
            if (mLetterSlideBar != null && mLetterSlideBar.getVisibility() != View.INVISIBLE) {
                mLetterSlideBar.setVisibility(View.INVISIBLE);
            }
        } else if (mLetterSlideBar != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        // Drawer layout style on the app tab: the app library leaves everything as
                        // it is. Sort type 0 shows the letter bar, and types 1 and 2 show it only
                        // in menu state; the style button shows unless in menu mode.
                        if (getTabLayoutOf(DrawerContainerView.this).getSelectedTabPosition() == 0) {
                            if (getSortChangeAdapterOf(DrawerContainerView.this) != null
                                    && getLetterSlideBarOf(DrawerContainerView.this) != null) {
                                if (getViewControllerOf(DrawerContainerView.this) instanceof AppLibraryViewController) {
                                    return;
                                }
                                if (getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 0) {
                                    getLetterSlideBarOf(DrawerContainerView.this).setVisibility(VISIBLE);
                                } else if (getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 1
                                        || getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 2) {
                                    if (Launcher.getInstance() != null
                                            && Launcher.getInstance().isMenuState()) {
                                        getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.VISIBLE);
                                    } else {
                                        getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            setJumpToStyleSettingShow(!isMenuAllAppStateOf(DrawerContainerView.this));
                        } else {
                            if (getSortChangeViewOf(DrawerContainerView.this) != null) {
                                getSortChangeViewOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                            }
                            if (getLetterSlideBarOf(DrawerContainerView.this) != null) {
                                getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                            }
                            setJumpToStyleSettingShow(!isMenuAllAppStateOf(DrawerContainerView.this)
                                    && getWidgetContainerView() != null
                                    && getWidgetContainerView().getContainerType() != 1);
                        }
                    } else {
                        getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                        if (getSortChangeViewOf(DrawerContainerView.this) != null) {
                            getSortChangeViewOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                        }
                        setJumpToStyleSettingShow(!isMenuAllAppStateOf(DrawerContainerView.this)
                                && getWidgetContainerView() != null
                                && getWidgetContainerView().getContainerType() != 1);
                    }
                }
            });
        }
    }


    @Override
    public boolean toggleDrawer(boolean isTriggeredTaskBar) {
        return viewController.toggleDrawer(isTriggeredTaskBar);
    }

    @Override
    public void removeDrawerItem(GestureTracker item) {
        // After the controller drops the item, the widget bitmap caches are cleared.
        viewController.removeDrawerItem(item);
        clearWidgetCaches();
    }

    @Override
    public void addDrawerItem(GestureTracker item) {
        viewController.addDrawerItem(item);
    }

    @Override
    public LauncherPager getPresenter() {
        return presenter;
    }

    /**
     * The pager's first page goes to the widget list, the next page to the widget detail and the
     * last page to the more-widget detail. All three containers must already be set.
     */
    @Override
    public void setPresenter(LauncherPager pager) {
        this.presenter = pager;
        widgetContainerView.setPresenter(presenter.getFirstPage());
        mAllWidgetDetailContainerView.setPresenter(presenter.getNextPage());
        moreWidgetDetailContainerView.setPresenter(presenter.getLastPage());
    }

    /**
     * 根据出入的type类型设置抽屉的类型
     */
    public void setDrawerType(int type) {
        // The widget container is read from the launcher on each call, so a replaced container is
        // picked up here.
        widgetContainerView = Launcher.getInstance().getAllWidgetContainerView();
        // Toolbar buttons are set for the logical page shown before the type changes; on the
        // widget page the style button also stays hidden inside either detail page.
        if (getTabLayoutPosition() == 0) {
            sortChangeView.setVisibility(isMenuAllAppStateOf(this) ? INVISIBLE : VISIBLE);
            jumpToStyleSetting.setVisibility(isMenuAllAppStateOf(this) ? INVISIBLE : VISIBLE);
        } else if (getTabLayoutPosition() == 1) {
            setJumpToStyleSettingShow(!isMenuAllAppStateOf(this)
                    && !widgetContainerView.isInWidgetDetail()
                    && !widgetContainerView.isInMoreWidgetDetail());
        }
        Resources res = getContext().getResources();
        allAppBar.setVisibility(INVISIBLE);
        // The tab row is placed before the sort button (LEFT_OF, or RIGHT_OF in RTL). Under the
        // app library that rule is removed again and the app bar is shown.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        int relative = LauncherUtilities.isRtl() ? RIGHT_OF : LEFT_OF;
        lp.addRule(relative, R.id.sort_change);
        String sAppName;
        String sWidgetName;
        if (getViewController() instanceof AppLibraryViewController) {
            sAppName = res.getString(R.string.app_name_by_type);
            sWidgetName = res.getString(R.string.widgets);
            allAppBar.setVisibility(VISIBLE);
            int relative2 = LauncherUtilities.isRtl() ? RIGHT_OF : LEFT_OF;
            lp.removeRule(relative2);
        } else {
            sAppName = res.getString(R.string.app_name_by_type);
            sWidgetName = res.getString(R.string.widgets);
            allAppBar.setVisibility(INVISIBLE);
        }


        // Type 4 hides the letter bar and the app bar and keeps the tab titles and mediator as
        // they were.
        if (type == 4) {
            mLetterSlideBar.setVisibility(View.INVISIBLE);
            allAppBar.setVisibility(View.INVISIBLE);
        }

        if (type != 4) {
            // Titles, indicator colour and mediator are refreshed on each call for types other
            // than 4, even when the early return below then skips the pager rebuild.
            setTabTitles(type, sAppName, sWidgetName);
            updateTabIndicatorColorAsync();
            updateTabMediator();
        }
        // Same type with the widget container at type 0 means the pages are already right, so the
        // adapter is not rebuilt.
        if (drawerType == type && widgetContainerView != null
                && widgetContainerView.getContainerType() == 0) {
            Logger.debug(TAG, "DrawerContainerView setDrawerType");
            return;
        }
        drawerType = type;
        // The widget container goes back to type 0 and is reset before it is placed in new pages.
        if (widgetContainerView != null) {
            widgetContainerView.setContainerType(0);
            widgetContainerView.resetWidgetContainer();
        }
        Logger.debug(TAG, "setDrawerType current Type = " + drawerType
                + ",type = " + type + " isMenuAllState:" + isMenuAllAppStateOf(this)
                + " getViewController: " + (getViewController() == null ? "null" : getViewController().getClass().getSimpleName()));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Every type except widgets-only 2 needs the app list, so it is inflated once here if
        // missing.
        if (type != 2 && null == appContainerView) {
            appContainerView = (AllAppsContainerView) LayoutInflater.from(getContext()).inflate(R.layout.all_apps, null);
        }


        if (null == widgetContainerView) {
            widgetContainerView = (AllWidgetContainerView) inflater.inflate(R.layout.all_widget_container_view, null);
            Launcher.getInstance().setAllWidgetContainer(widgetContainerView);
        }

        // Types 2 and 4 get a single widget page; type 3 a single app page; type 1 apps then
        // widgets, the order setTabTitles and getTabLayoutPosition expect. The mediator is rebuilt
        // after setAdapter because it needs the adapter. Where the app list is not visible, the
        // letter bar and sort controls are detached from it with false.
        switch (type) {
            case 4:
            case 2: {
                List views = Arrays.asList(new View[]{widgetContainerView});
                List titles = Arrays.asList(new String[]{sWidgetName});
                vpAdapter = new DrawerViewPagerAdapter(views, titles);
                viewPager.setAdapter(vpAdapter);
                updateTabMediator();
                if (appContainerView != null) {
                    appContainerView.setLetterSlideBar(mLetterSlideBar, false);
                    appContainerView.setSortChangeView(sortChangeView, sortPopupWindow, sortAdapter, false);
                }
                widgetContainerView.setJumpSettingView(jumpToStyleSetting, true, true, tipsLayout);
                break;
            }
            case 3: {
                List views = Arrays.asList(new View[]{appContainerView});
                List titles = Arrays.asList(new String[]{sAppName});
                vpAdapter = new DrawerViewPagerAdapter(views, titles);
                viewPager.setAdapter(vpAdapter);
                updateTabMediator();
                appContainerView.setLetterSlideBar(mLetterSlideBar, false);
                appContainerView.setSortChangeView(sortChangeView, sortPopupWindow, sortAdapter, false);
                if (tipsLayout != null) {
                    tipsLayout.setVisibility(GONE);
                }
                widgetContainerView.setJumpSettingView(jumpToStyleSetting, true, false, null);
                break;
            }
            case 1:
                // In the two-tab type the app list owns the letter bar and shadow background, and
                // the sort button is active only outside menu mode.
                List views = Arrays.asList(new View[]{appContainerView, widgetContainerView});
                List titles = Arrays.asList(new String[]{sAppName, sWidgetName});
                vpAdapter = new DrawerViewPagerAdapter(views, titles);
                viewPager.setAdapter(vpAdapter);
                updateTabMediator();
                appContainerView.setShadowBg(mShadowBgContainer);
                appContainerView.setLetterSlideBar(mLetterSlideBar, true);
                appContainerView.setSortChangeView(sortChangeView, sortPopupWindow, sortAdapter, !isMenuAllAppStateOf(this));
                if (tipsLayout != null) {
                    tipsLayout.setVisibility(GONE);
                }
                widgetContainerView.setJumpSettingView(jumpToStyleSetting, true, true, null);
                break;
            default:
                break;
        }
    }

    public AllWidgetDetailContainerView getDetailContainerView() {
        return mAllWidgetDetailContainerView;
    }

    /**
     * Sets the type without rebuilding pages, titles or mediator.
     */
    public void setTypeBySubClass(int type) {
        drawerType = type;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return presenter.acceptsDrop(dragObject);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both clear the widget bitmap caches, since the drawer is no longer
        // drawn.
        if (visibility == View.INVISIBLE
                || visibility == View.GONE) {
            clearWidgetCaches();
        }
    }

    public int getDrawerType() {
        return drawerType;
    }

    public View getAllAppBarView() {
        return allAppBar;
    }

    /**
     * A swipe starting at this point belongs to the drawer (its operable area) and is not taken
     * by the launcher's gesture detector.
     */
    public boolean shouldBlockSwipeAt(int x, int y) {
        return isInOperableArea(x, y);
    }

    /** Closes the drawer, changing the launcher state back. */
    public void close(boolean animate) {
        closeDrawer(animate, true);
    }

    /** Puts another controller (for example the app library) in charge of the drawer. */
    public void switchViewController(BaseDrawerController controller, boolean needAnimate) {
        setViewController(controller, needAnimate);
    }

    public boolean isInOperableArea(int x, int y) {
        // Checks against window coordinates from updateBoundsRects; before that first runs the
        // rect is empty and this returns false.
        return mAllAppOperableRect.contains(x, y);
    }

    public boolean isInHitRect(int x, int y) {
        return mHitRect.contains(x, y);
    }

    public boolean isDrawerTopAtTouch(float touchY) {
        // Starts as true, so a touch above the list (in the toolbar) or on a drawer of another
        // type counts as "at top". Below the list's window top, with the plain drawer not moved
        // down (translationY <= 0) or with the app library, it asks whether that list is scrolled
        // to the top. Example: list top at y=300 and touch at 250 gives true without checking
        // scroll.
        boolean result = true;
        int[] outLocation = new int[2];
        if ((drawerType == 1 && tabLayout.getSelectedTabPosition() == 0) || drawerType == 3) {
            if (appContainerView != null && appContainerView.getRecyclerView() != null) {
                appContainerView.getRecyclerView().getLocationInWindow(outLocation);
                if (touchY > outLocation[1]
                        && (((getViewController() instanceof LauncherDrawerController) && getTranslationY() <= 0)
                        || (getViewController() instanceof AppLibraryViewController))) {
                    result = isAllAppsAtTop();
                }
            }
        } else if ((drawerType == 1 && tabLayout.getSelectedTabPosition() == 1)
                || (drawerType == 2)) {
            if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
                widgetContainerView.getRecyclerView().getLocationInWindow(outLocation);
                if (touchY > outLocation[1] &&
                        (((getViewController() instanceof LauncherDrawerController) && getTranslationY() <= 0)
                                || (getViewController() instanceof AppLibraryViewController))) {
                    result = isWidgetListAtTop();
                }
            }
        }
        Logger.debug(TAG, "isDrawerContainerViewTop translationY "
                + getTranslationY() + "; result " + result
                + ",touchY:" + touchY
                + ",outLocation y:" + outLocation[1]
                + ",mCurrentType:" + drawerType
                + ", selectedTabPosition:" + tabLayout.getSelectedTabPosition());
        return result;
    }

    public final boolean isAllAppsAtTop() {
        if (appContainerView == null) {
            return false;
        }
        // 排序方式为2时应用列表显示在ScrollView中
        boolean usesScrollView = sortAdapter != null && sortAdapter.getSortStatus() == 2;
        View rv = appContainerView.getRecyclerView();
        View sv = appContainerView.getScrollView();
        if (rv != null && !usesScrollView) {
            return !rv.canScrollVertically(-1);
        }
        if (sv != null && usesScrollView) {
            return !sv.canScrollVertically(-1);
        }
        return false;
    }

    public void resetTabBottomMargin() {
        int defaultMargin = DensityUtils.dpToPx(getContext(), 0);
        ViewUtils.setBottomMargin(tabBarContainer, defaultMargin);
    }

    public boolean isSearchBoxNotEmpty() {
        return appContainerView != null && appContainerView.isSearchBoxNotEmpty();
    }

    @Override
    public void replaceDrawerItem(GestureTracker item) {
        viewController.replaceDrawerItem(item);
    }

    public boolean isInDrawerBounds(int x, int y) {
        // Checks against the content rect from updateBoundsRects.
        return mContentRect.contains(x, y);
    }

    public void clearWidgetSearch() {
        if (null != widgetContainerView) {
            widgetContainerView.clearSearch();
        }
    }

    public boolean isWidgetListAtTop() {
        if (widgetContainerView == null) {
            return false;
        }
        View rv = widgetContainerView.getRecyclerView();
        if (rv != null) {
            return !rv.canScrollVertically(-1);
        }
        return false;
    }

    /**
     * Type 1 picks apps on tab 0 and type 3 always does; type 2, 4 and any other type never do.
     */
    public boolean isSelectedAllApp(int currentTabPosition) {
        boolean isSelectedApp;
        switch (drawerType) {
            case 1:
                isSelectedApp = currentTabPosition == 0;
                break;
            case 2:
                isSelectedApp = false;
                break;
            case 3:
                isSelectedApp = true;
                break;
            default:
                isSelectedApp = false;
                break;
        }
        Logger.debug(TAG, "isSelectedAllApp, currentType " + drawerType + "; index " + currentTabPosition + ";isSelectedApp " + isSelectedApp);
        return isSelectedApp;
    }

    /**
     * Type 1 picks widgets on tab 1 and type 2 always does; type 3, 4 and any other type never do.
     */
    public boolean isSelectedAllWidget(int currentTabPosition) {
        boolean isSelectedWidget;
        switch (drawerType) {
            case 1:
                isSelectedWidget = currentTabPosition == 1;
                break;
            case 2:
                isSelectedWidget = true;
                break;
            default:
                isSelectedWidget = false;
                break;
        }
        Logger.debug(TAG, "isSelectedAllWidget, currentType " + drawerType + "; index " + currentTabPosition + ";isSelectedWidget " + isSelectedWidget);
        return isSelectedWidget;
    }

    public boolean cancelDrawerSpring() {
        return viewController.cancelSpringAnimation();
    }

    @Override
    public View getDrawerBlurView() {
        return viewController.getDrawerBlurView();
    }

    @Override
    public void onDragOver(DragObject d) {
        presenter.onDragOver(d);
    }

    @Override
    public void onDrop(DragObject d) {

    }

    @Override
    public void onDragExit(DragObject d) {

    }

    public void notifyDrawerClosed() {
        setDrawerEnabled(false);
    }

    @Override
    public void setDrawerEnabled(boolean isDrawerEnabled) {
        // Close handler. The exposure event is sent only for an open two-tab plain drawer, with
        // the open timestamp as start.
        boolean isSlideWidgetSwitchCheck = isSlideWidgetEnabled();
        Logger.debugWithCallers(TAG, "handleEndAfterDrawerClosed" + " mIsDrawerOpened:" + mIsDrawerOpened
                + ",isSwipeUpGesture:" + isDrawerEnabled + ",getDrawerType():" + getDrawerType() + ","
                + "isSlideWidgetSwitchCheck:" + isSlideWidgetSwitchCheck
                + ", System.currentTimeMillis() - mOpenToCloseTime" + (System.currentTimeMillis() - mOpenToCloseTime)
                + ",  mOpenToCloseTime =" + mOpenToCloseTime);
        if (mIsDrawerOpened && (getDrawerType() == 1)
                && (getViewController() instanceof LauncherDrawerController)) {
            AllAppSuggestionsManager.getInstance().postDrawerExposeEvent(mOpenToCloseTime, System.currentTimeMillis());
        }
        // Slide-widget count logic runs only while the switch is on and its count is below 2. If
        // the drawer was open, mOpenToCloseTime becomes the open duration, and a duration under
        // 800 ms adds one to the count: opened at 10,000 and closed at 10,500 gives 500 and a
        // count increase. A closed drawer with 0 recorded also adds one; any other value is reset
        // to 0.
        if (isSlideWidgetSwitchCheck&&LauncherEnvironmentManager.getInstance().getSlideWidgetSwitchOnCount() < 2) {
            if (mIsDrawerOpened) {
                mOpenToCloseTime = System.currentTimeMillis() - mOpenToCloseTime;
                Logger.debug(TAG, "handleEndAfterDrawerClosed mOpenToCloseTime =" + mOpenToCloseTime);
                if(mOpenToCloseTime < 800){
                    SpProxy.setSlideWidgetComponentSwitchCount(
                            LauncherEnvironmentManager.getInstance().getSlideWidgetSwitchOnCount() + 1);
                }

            } else if (mOpenToCloseTime == 0) {
                SpProxy.setSlideWidgetComponentSwitchCount(
                        LauncherEnvironmentManager.getInstance().getSlideWidgetSwitchOnCount() + 1);
            }else {
                mOpenToCloseTime = 0;
            }
        }

        // A second close with the drawer already closed stops here, after the counting above.
        if (!mIsDrawerOpened) {
            Logger.debug(TAG, "handleEndAfterDrawerOpen is already close");
            return;
        }
        // Marked closed before the controller runs. The item cache shrinks to 2, and under the app
        // library the bounds are measured again for the new position.
        mIsDrawerOpened = false;
        if (appContainerView != null) {
            appContainerView.setItemViewCacheSize(2);
        }
        if (viewController instanceof AppLibraryViewController) {
            updateBoundsRects();
        }
        viewController.setDrawerEnabled(isDrawerEnabled);
        clearWidgetCaches();
        if (Launcher.getInstance() != null) {
            TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "handleEndAfterDrawerClosed");
        }
    }

    @Override
    public void scrollToTop() {
        // Open-end handler: the timestamp is taken only on a closed-to-open change, so repeated
        // calls keep the first one.
        if(!mIsDrawerOpened){
            mOpenToCloseTime = System.currentTimeMillis();
        }
        Logger.debugWithCallers(TAG, "handleEndAfterDrawerOpen" + " mIsDrawerOpened:" + mIsDrawerOpened
                + ", mCurrentType:" + drawerType
                + ", getDrawerType():" + getDrawerType()
                + ", LauncherEnvironmentManager.getInstance().getSlideWidgetSwitchOnCount():"
                + LauncherEnvironmentManager.getInstance().getSlideWidgetSwitchOnCount()
                + ", LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn():"
                + LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn()
                + ", mOpenToCloseTime:" + mOpenToCloseTime
                + mEnterDetail);
        if (Launcher.getInstance() != null && Launcher.getInstance().getTranslateBlurView() != null
                &&  Launcher.getInstance().getTranslateBlurView().isShown()) {
            Launcher.getInstance().getTranslateBlurView().setDrawerSkipBelowViewInvalidate(true);
        }
        // The widget container always gets the base enter event, then at most one more. Classic
        // style in ALL_APPS sends the classic event, classic style in MENU_ALL_APPS sends the menu
        // event, and drawer style in ALL_APPS on tab 1 sends the drawer event.
        if (widgetContainerView != null) {
            widgetContainerView.handleEndAfterDrawerOpen("enter_widget_drawer", getContext());
            if (Launcher.getInstance() != null
                    && Launcher.getInstance().getState() == Launcher.LauncherState.ALL_APPS
                    && !LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                widgetContainerView.handleEndAfterDrawerOpen("enter_widget_drawer_in_classic", getContext());
            } else if (Launcher.getInstance() != null
                    && Launcher.getInstance().getState() == Launcher.LauncherState.MENU_ALL_APPS
                    && !LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                widgetContainerView.handleEndAfterDrawerOpen("enter_widget_drawer_in_menu", getContext());
            } else if (Launcher.getInstance() != null
                    && Launcher.getInstance().getState() == Launcher.LauncherState.ALL_APPS
                    && LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                    && tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
                widgetContainerView.handleEndAfterDrawerOpen("enter_widget_drawer_in_drawer", getContext());
            }
        } else {
            Logger.debug(TAG, "handleEndAfterDrawerOpen: " + " mWidgetContainerView is null");
        }
        // Already open outside menu mode means nothing more is done.
        if (mIsDrawerOpened && !mMenuAllAppState) {
            Logger.debug(TAG, "handleEndAfterDrawerOpen is already open");
            return;
        }
        mIsDrawerOpened = true;
        if (viewController instanceof AppLibraryViewController) {
            updateBoundsRects();
        }
        // mIsDrawerOpened has just been set, so this check passes only in menu mode; outside it
        // the controller's scrollToTop is not reached.
        if (mIsDrawerOpened && !mMenuAllAppState) {
            Logger.debug(TAG, "handleEndAfterDrawerOpen is already open");
            return;
        }
        mIsDrawerOpened = true;
        viewController.scrollToTop();
    }

    public boolean isControllerRunning() {
        if (viewController == null) {
            Logger.error(TAG, "mViewController is null, so return false");
            return false;
        }
        return viewController.isRunning();
    }

    /**
     * 设置可以使用的背景色
     */
    public final void setDrawerBackground() {
        Resources res = getResources();
        if (res == null) {
            Logger.error(TAG, "setDrawerBackground: resources is null!");
            return;
        }
        int color;
        // Colour choice: in multi-window, night gives a grey and otherwise the container colour.
        // Outside multi-window, the default background mode comes first, then night grey, then the
        // container colour. The grey level is 22 - (night level / 100) × 22: night level 50 gives
        // rgb(11,11,11), 0 gives 22 and 100 gives 0.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
            if (NightModeHelper.isNightMode()) {
                int levelValue = (int) ((22 - (ConfigurationReflection.getNightModeLevel(res.getConfiguration()) / 100f) * 22));
                color = Color.rgb(levelValue, levelValue, levelValue);
            } else {
                color = res.getColor(R.color.all_apps_container_color, null);
            }
        } else if (shouldUseDefaultBackground()) {
            color = res.getColor(R.color.apps_container_default_color, null);
        } else if (NightModeHelper.isNightMode()) {
            int levelValue = (int) ((22 - (ConfigurationReflection.getNightModeLevel(res.getConfiguration()) / 100f) * 22));
            color = Color.rgb(levelValue, levelValue, levelValue);
        } else {
            color = res.getColor(R.color.all_apps_container_color, null);
        }
        // Nothing to do when colour and radius already match.
        if (currentBgColor == color && roundRadius == backgroundDrawable.getCornerRadius()) {
            return;
        }
        // The drawable and view are changed on the launcher handler, not on the caller's thread,
        // since postRefreshBackground calls this from LightThread. With no launcher or handler the
        // background stays as it is.
        if (null != Launcher.getInstance() && null != Launcher.getInstance().getHandler()) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    float currentR = getBackgroundDrawableOf(DrawerContainerView.this).getCornerRadius();
                    int currentColor = getBackgroundColorOf(DrawerContainerView.this);
                    if (currentColor != color) {
                        setBackgroundColorOf(DrawerContainerView.this, color);
                    }

                    Logger.debug(TAG, "setDrawerBackground currentR:" + currentR + ""
                            + ",mRoundRadius:" + getRoundRadiusOf(DrawerContainerView.this)
                            + ",mCurrentBgColor:" + Integer.toHexString(getBackgroundColorOf(DrawerContainerView.this))
                            + ",color:" + Integer.toHexString(color));
                    getBackgroundDrawableOf(DrawerContainerView.this).setColor(color);
                    // Rounded corners only under the app library; the plain drawer is square.
                    if (getViewControllerOf(DrawerContainerView.this) instanceof AppLibraryViewController) {
                        getBackgroundDrawableOf(DrawerContainerView.this).setCornerRadius(getRoundRadiusOf(DrawerContainerView.this));
                    } else {
                        getBackgroundDrawableOf(DrawerContainerView.this).setCornerRadius(0);
                    }
                    setBackground(getBackgroundDrawableOf(DrawerContainerView.this));
                }
            });
        }

    }

    /**
     * positionOffset runs from 0 to 1 while a page scrolls. The selected tab's grey goes from 255
     * to 204 in blur style, 255 to 178 at night, and 0 to 178 in light mode (offset 0.5 gives 89).
     * getUnselectedTabColor runs the other way between the same ends, so the two colours swap at
     * offset 1.
     */
    public final int getSelectedTabColor(float positionOffset) {
        if (LauncherEnvironmentManager.getInstance().isBlurStyle()) {
            int textColor = (int) (255 - 51 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        } else if (NightModeHelper.isNightMode()) {
            int textColor = (int) (255 - 77 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        } else {
            int textColor = (int) (178 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        }
    }

    public final int getUnselectedTabColor(float positionOffset) {
        if (LauncherEnvironmentManager.getInstance().isBlurStyle()) {
            int textColor = (int) (204 + 51 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        } else if (NightModeHelper.isNightMode()) {
            int textColor = (int) (178 + 77 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        } else {
            int textColor = (int) (178 - 178 * positionOffset);
            return Color.rgb(textColor, textColor, textColor);
        }
    }


    public void updateTabIndicatorColorAsync() {
        if (null == tabLayout) {
            return;
        }
        // The system colour is read on an executor thread, and updateTabIndicatorColor posts the
        // change back to the tab layout.
        AppExecutors.execute(() -> updateTabIndicatorColor());
    }

    /**
     * The tab at position, the page left of the scroll, gets the selected colour at this offset
     * and all other tabs the unselected one; tabs without a TextView custom view are skipped.
     */
    public void updateTabTextColors(int position, float positionOffset) {
        for (int p = 0; p < tabLayout.getTabCount(); p++) {
            View tabView = tabLayout.getTabAt(p).getCustomView();
            if (tabView instanceof TextView) {
                if (p == position) {
                    ((TextView) tabView).setTextColor(getSelectedTabColor(positionOffset));
                } else {
                    ((TextView) tabView).setTextColor(getUnselectedTabColor(positionOffset));
                }
            }
        }
    }

    public final void updateSortChangeVisibility(int selectedPage) {
        // Only the drawer layout style is handled. On page 0 the buttons show unless in menu mode,
        // and the letter bar shows for sort 0 and hides for sort 1; sort 2 leaves it as it is.
        // Other pages hide the sort button and letter bar.
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
            return;
        }
        if (selectedPage == 0) {
            if (sortChangeView != null) {
                sortChangeView.setVisibility(isMenuAllAppStateOf(this) ? INVISIBLE : VISIBLE);
            }
            if (jumpToStyleSetting != null) {
                jumpToStyleSetting.setVisibility(isMenuAllAppStateOf(this) ? INVISIBLE : VISIBLE);
            }
            if (sortAdapter != null && mLetterSlideBar != null) {
                if (sortAdapter.getSortStatus() == 0) {
                    mLetterSlideBar.setVisibility(View.VISIBLE);
                } else if (sortAdapter.getSortStatus() == 1) {
                    mLetterSlideBar.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (null != sortChangeView) {
                sortChangeView.setVisibility(INVISIBLE);
            }
            if (null != mLetterSlideBar) {
                mLetterSlideBar.setVisibility(INVISIBLE);
            }
        }
    }

    public boolean shouldUseDefaultBackground() {
        Launcher launcher = Launcher.getInstance();
        // Default colour applies only with background mode 0 and the workspace not translated.
        return launcher != null && LauncherEnvironmentManager.getInstance().getDrawerBgMode() == 0
                && !launcher.isWorkspaceTranslated();
    }

    public void updateAllAppBarBackground() {
        if (allAppBar == null) {
            return;
        }
        if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()) {
            allAppBar.setBackground(getResources().getDrawable(R.drawable.all_app_drawer_dark_tab_bg));
        } else {
            allAppBar.setBackground(getResources().getDrawable(R.drawable.all_app_drawer_tab_bg));
        }
    }


    @Override
    public void setAlpha2(float alpha) {
        // This forwards to the controller, unlike setDrawerAlpha, which sets this view's own
        // alpha.
        viewController.setAlpha2(alpha);
    }

    public void setDrawerAlpha(float alpha) {
        setAlpha(alpha);
    }

    @Override
    public void updateFilter(boolean isClosing, int duration, int mode, String info) {
        viewController.updateFilter(isClosing, duration, mode, info);
    }

    public void reloadAppsData() {
        if (getAppContainerView() != null && getAppContainerView().getPresenter() != null) {
            getAppContainerView().getPresenter().endDrag();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // In all-apps state hover events are reported as handled and the default hover handling is
        // skipped.
        if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsState()) {
            return true;
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (Logger.DEBUG_TRACE) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "DrawerCon_Layout");
        }
        super.onLayout(changed, left, top, right, bottom);
        if (Logger.DEBUG_TRACE) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    public void setMenuAllAppState(boolean state) {
        mMenuAllAppState = state;
    }

    private void updateTabIndicatorColor() {
        int color = WallpaperColorAbsorbManager.getSystemColorForMode();
        // The tab layout is copied once so the posted lambda colours the same instance it checked;
        // -1 from the colour lookup means the fallback resource colour.
        TabLayout tabLayoutFinal = tabLayout;
        if (tabLayoutFinal != null) {
            tabLayoutFinal.post(() -> applyTabIndicatorColor(color, tabLayoutFinal));
        }
    }

    @SuppressLint("NewApi")
    public void applyThemeChanges() {
        // The popup is dismissed before its background drawable is swapped. The background, bars
        // and icons are then refreshed, and the tab colours are set for the selected page at
        // offset 0.
        sortPopupWindow.dismiss();
        refreshBackground();
        updateWallpaperForOpen(false);
        updateAllAppBarBackground();
        updateSortChangeIcon();
        updateJumpToStyleIcon();
        updateCloseIcon();
        updateTabColorForPage(tabLayout.getSelectedTabPosition());
        LauncherPager presenter = getPresenter();
        if (presenter != null) {
            DragHandler currentPage = presenter.getCurrentPage();
            if (currentPage != null) {
                currentPage.startDrag();
            }
        }
        if (widgetContainerView != null) {
            widgetContainerView.onThemeChanged();
        }
        if (appContainerView != null) {
            appContainerView.resetSearchAndSlideBar();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            View mBackgroundView = launcher.getBackgroundView();
            if (mBackgroundView != null) {
                // The launcher background view follows the drawer: blur style uses the workspace
                // light or dark colour, and other styles use the same night grey formula or the
                // container colour.
                if (LauncherEnvironmentManager.getInstance().isBlurStyle()) {
                    if (NightModeHelper.isNightMode()) {
                        mBackgroundView.setBackgroundColor(mBackgroundView.getResources().getColor(R.color.workspace_background_color_dark, null));
                    } else {
                        mBackgroundView.setBackgroundColor(mBackgroundView.getResources().getColor(R.color.workspace_background_color_light, null));
                    }
                } else {
                    if (NightModeHelper.isNightMode()) {
                        int levelValue = (int) ((22 - (ConfigurationReflection.getNightModeLevel(mBackgroundView.getResources().getConfiguration()) / 100f) * 22));
                        mBackgroundView.setBackgroundColor(Color.rgb(levelValue, levelValue, levelValue));
                    } else {
                        mBackgroundView.setBackgroundColor(mBackgroundView.getResources().getColor(R.color.all_apps_container_color, null));
                    }
                }
            }
        }
    }

    public void refreshWidgetDetails() {
        if (widgetContainerView != null) {
            if (widgetContainerView.getWidgetDetail() != null) {
                widgetContainerView.getWidgetDetail().refreshTheme();
            }
            if (widgetContainerView.getMoreWidgetDetail() != null) {
                widgetContainerView.getMoreWidgetDetail().refreshByContainerState();
                widgetContainerView.getMoreWidgetDetail().refreshTheme();
            }
            // Under blur style a performance boost is asked for before the detail boards are
            // recoloured and their blur reset.
            if (LauncherEnvironmentManager.getInstance().isBlurStyle()) {
                PerformanceManager.getInstance().requirePerfWithSf(300, true, "updateWidgetDetailBoardSupportBlur");
            }
            widgetContainerView.updateDetailBoardColor();
            widgetContainerView.updateMoreBoardBlur();
            widgetContainerView.resetDetailBlur();
        }

    }

    /**
     * Defaults to no swipe-up gesture, so the widget list is released at once.
     */
    public void animateDrawer(boolean animate, boolean changedState, boolean animateOverviewAlpha) {
        animateDrawer(animate, changedState, animateOverviewAlpha, false);
    }

    @Override
    public void animateDrawer(boolean animate, boolean changedState, boolean animateOverviewAlpha, boolean swipeUpGesture) {
        Logger.debug(TAG, "close-isAnim:" + animate
                + ",isChangedState:" + changedState
                + ",isFromDrag:" + animateOverviewAlpha
                + ",isSwipeUpGesture:" + swipeUpGesture);
        // The controller starts the animation first, then the swipe flag is stored. A non-gesture
        // close releases the widget list now, and a gesture close keeps it until
        // releaseWidgetBitmapOnClosed. Any launcher transition still running ends its animations,
        // and the bitmap caches are cleared.
        viewController.animateDrawer(animate, changedState, animateOverviewAlpha, swipeUpGesture);
        mIsSwipeUpGesture = swipeUpGesture;
        if (!swipeUpGesture && null != widgetContainerView) {
            widgetContainerView.release(false);
        }
        if (null != LauncherTransitionController.getInstance() && LauncherTransitionController.getInstance().isTransitionRunning()
                && LauncherTransitionController.getInstance().getCurrentTarget() != null) {
            LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
        }
        clearWidgetCaches();
    }


    public boolean isAllAppsVisibleInDrawer() {
        Launcher launcher = Launcher.getInstance();
        // True only for the panel type 4 in ALL_APPS state.
        return launcher != null && launcher.getState() == Launcher.LauncherState.ALL_APPS && getDrawerType() == 4;
    }

    public boolean getMenuAllAppState() {
        return mMenuAllAppState;
    }

    /**
     * Dragging maps to the start tag, settling to the fling tag, and every other state, idle
     * included, to the end tag.
     */
    private String buildScrollTraceTag(int scrollState) {
        String traceTags;
        if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
            traceTags = "drawContainer_scrollStart";
        } else if (scrollState == ViewPager2.SCROLL_STATE_SETTLING) {
            traceTags = "drawContainer_scrollFling";
        } else {
            traceTags = "drawContainer_scrollEnd";
        }
        return traceTags;
    }

    public final void updateJumpToStyleVisibility(int selectedPage) {
        // Only the drawer layout style is handled: pages 0 and 1 show the style button outside
        // menu mode, and any other page hides it.
        if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
            return;
        }
        if (selectedPage == 1 || selectedPage == 0) {
            setJumpToStyleSettingShow(!isMenuAllAppStateOf(this));
        } else {
            setJumpToStyleSettingShow(false);
        }
    }

    public boolean isVisibleOnScreen() {
        if (getParent() == null) {
            return false;
        }
        // Visible when translated within [0, parent height) and drawn with alpha above 0. With a
        // parent 2400 px tall, a translation of 2400 counts as off screen; without a parent it is
        // false.
        int screenHeight = ((ViewGroup) getParent()).getHeight();
        return getTranslationY() >= 0
                && getTranslationY() < screenHeight
                && getVisibility() == View.VISIBLE
                && getAlpha() > 0;
    }

    public void updateSortChangeIcon() {
        // The same icon choice as initSortPopup, followed by the popup background and a refresh of
        // the adapter rows for the new theme.
        int sortStatus = LauncherEnvironmentManager.getInstance().getAppSortType();
        if (null != sortChangeView) {
            if (sortStatus == 0) {
                sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                        ? R.drawable.toolbar_drawer_sort_a2z_dark : R.drawable.toolbar_drawer_sort_a2z);
            } else if (sortStatus == 1) {
                sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                        ? R.drawable.toolbar_drawer_sort_custom_dark : R.drawable.toolbar_drawer_sort_custom);
            } else if (sortStatus == 2) {
                sortChangeView.setImageResource(NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isBlurStyle()
                        ? R.drawable.toolbar_drawer_sort_alphabet_dark : R.drawable.toolbar_drawer_sort_alphabet);
            }
            if (sortPopupWindow != null) {
                Drawable bgTop = NightModeHelper.isNightMode() ? getResources().getDrawable(
                        R.drawable.menu_popup_bg_top_dark, null) : getResources().getDrawable(R.drawable.menu_popup_bg_top, null);
                sortPopupWindow.setBackgroundDrawable(bgTop);
            }
            if (sortAdapter != null) {
                sortAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void registerPageChangeCallback() {
        // The callback keeps its own scrolling flag and the last selected page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private boolean scrolling = false;
            private int selectedPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixel);
                // update tab colors
                updateTabTextColors(position, positionOffset);
                if (positionOffsetPixel == 0) {
                    return;
                }

                if (appContainerView == null || tabLayout == null) {
                    return;
                }

                // The letter bar and sort icon alpha follow positionOffset. From tab 0 it is
                // passed as is; from another tab it is passed only while the offset is below 1.
                // Example: halfway from tab 0 gives 0.5.
                if (getScrollTabIndexOf(DrawerContainerView.this) == 0) {
                    appContainerView.updateLetterSlideBarAlpha(positionOffset);
                    appContainerView.updateSortIconAlpha(positionOffset);
                } else {
                    float scrollOffset = 1 - positionOffset;
                    if (scrollOffset > 0) {
                        appContainerView.updateLetterSlideBarAlpha(positionOffset / 1);
                        appContainerView.updateSortIconAlpha(positionOffset / 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // onScrollStarted runs only for the first drag of a gesture, while no scroll is
                // under way.
                if (!scrolling && state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    onScrollStarted(selectedPage);
                }
                scrolling = state != ViewPager2.SCROLL_STATE_IDLE;
                String traceTag = buildScrollTraceTagOf(DrawerContainerView.this, state);
                Logger.debug(TAG, "onPageScrollStateChanged" + " state:" + state + ",traceTag:" + traceTag);
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceTag);
                // At drag start the search keyboard is hidden and the current tab is recorded for
                // onPageScrolled.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) { // start scroll
                    if (getAppContainerOf(DrawerContainerView.this) != null) {
                        getAppContainerOf(DrawerContainerView.this).hideImeForSearch();
                    }
                    if (getTabLayoutOf(DrawerContainerView.this) != null) {
                        setScrollTabIndex(DrawerContainerView.this,
                                getTabLayoutOf(DrawerContainerView.this).getSelectedTabPosition());
                    }
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // At rest in the drawer layout style the toolbar is set again for the selected
                    // tab, with the same rules as onDrawerReady. A widget container of type 1
                    // hides the sort button, and the app library leaves the letter bar alone.
                    if (getSortChangeViewOf(DrawerContainerView.this) != null
                            && getTabLayoutOf(DrawerContainerView.this) != null
                            && LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        if (getTabLayoutOf(DrawerContainerView.this).getSelectedTabPosition() == 0) {
                            if (getWidgetContainerView().getContainerType() != 1) {
                                getSortChangeViewOf(DrawerContainerView.this).setVisibility(isMenuAllAppStateOf(DrawerContainerView.this) ? INVISIBLE : VISIBLE);
                                if (getJumpToStyleSettingOf(DrawerContainerView.this) != null) {
                                    getJumpToStyleSettingOf(DrawerContainerView.this).setVisibility(isMenuAllAppStateOf(DrawerContainerView.this) ? INVISIBLE : VISIBLE);
                                }
                            } else {
                                getSortChangeViewOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                            }
                            if (getSortChangeAdapterOf(DrawerContainerView.this) != null
                                    && !(getViewControllerOf(DrawerContainerView.this) instanceof AppLibraryViewController)) {
                                if (getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 0) {
                                    if (getSortChangeAdapterOf(DrawerContainerView.this) != null
                                            && getLetterSlideBarOf(DrawerContainerView.this) != null) {
                                        getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.VISIBLE);
                                    }
                                } else if (getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 1
                                        || getSortChangeAdapterOf(DrawerContainerView.this).getSortStatus() == 2) {
                                    if (Launcher.getInstance() != null) {
                                        if (getLetterSlideBarOf(DrawerContainerView.this) != null) {
                                            if (Launcher.getInstance().isMenuAllApps()) {
                                                getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.VISIBLE);
                                            } else {
                                                getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            getSortChangeViewOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                            if (getLetterSlideBarOf(DrawerContainerView.this) != null) {
                                getLetterSlideBarOf(DrawerContainerView.this).setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (getLetterSlideBarOf(DrawerContainerView.this) != null
                            && getTabLayoutOf(DrawerContainerView.this) != null
                            && LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        if (getAppContainerOf(DrawerContainerView.this) != null
                                && getAppContainerOf(DrawerContainerView.this).getPresenter() != null) {
                            AllAppsPresenter presenter = (AllAppsPresenter) getAppContainerOf(DrawerContainerView.this).getPresenter();
                            if ((presenter.getSearchResult() && (presenter.getAdapterItems() == null
                                    || presenter.getAdapterItems().size() == 0))
                                    || Launcher.getInstance() != null && Launcher.getInstance().isInLandscapeMultiWindowMode()) {
                                return;
                            }
                        }
                        getLetterSlideBarOf(DrawerContainerView.this).setVisibility(getTabLayoutOf(DrawerContainerView.this).getSelectedTabPosition() ==
                                0 ? View.VISIBLE : View.INVISIBLE);
                    }
                    // The style button hides on the widget tab while a widget detail page is open,
                    // in menu mode, or for a widget container of type 1.
                    if ((getTabLayoutOf(DrawerContainerView.this) != null) && LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                        if (getTabLayoutOf(DrawerContainerView.this).getSelectedTabPosition() == 1) {
                            setJumpToStyleSettingShow(!isMenuAllAppStateOf(DrawerContainerView.this)
                                    && !getWidgetContainerOf(DrawerContainerView.this).isInWidgetDetail()
                                    && !getWidgetContainerOf(DrawerContainerView.this).isInMoreWidgetDetail()
                                    && getWidgetContainerView().getContainerType() != 1);
                        } else {
                            setJumpToStyleSettingShow(!isMenuAllAppStateOf(DrawerContainerView.this)
                                    && getWidgetContainerView() != null
                                    && getWidgetContainerView().getContainerType() != 1);
                        }
                    }
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The new page is recorded first, because the widget and app checks below read
                // selectedPage.
                selectedPage = position;
                StringBuilder sb = new StringBuilder();
                sb.append("drawContainer_selected_");
                if (position == 0) {
                    sb.append("apps");
                } else if (position == 1) {
                    sb.append("widgets");
                } else {
                    sb.append("other");
                }
                Logger.debug(TAG, "onPageSelected" + " traceTag:" + sb.toString());
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, sb.toString());
                // The new tab gets its selected description, the other tab is reset, and TalkBack
                // focus moves to it after a short delay.
                if ((getTabLayoutOf(DrawerContainerView.this) != null)
                        && (getTabLayoutOf(DrawerContainerView.this).getTabAt(position) != null)
                        && (getTabLayoutOf(DrawerContainerView.this).getTabAt(position).view != null)) {
                    updateTabAccessibilityOf(DrawerContainerView.this, getTabLayoutOf(DrawerContainerView.this).getTabAt(position).view,
                            position, true);
                    TalkBackManager.postFocusAndRun(getTabLayoutOf(DrawerContainerView.this).getTabAt(position).view,
                            TalkBackManager.DELAY_SHORT_MS, null);
                }
                DrawerContainerView drawerContainerView;
                if (null != Launcher.getInstance()) {
                    drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainerView != null) {
                        // A move to widgets clears the widget search and the app search focus; a
                        // move to apps refreshes the widget container.
                        if (drawerContainerView.isSelectedAllWidget(selectedPage)) {
                            drawerContainerView.clearWidgetSearch();
                            drawerContainerView.clearAppsSearchFocus();
                        }
                        if (drawerContainerView.isSelectedAllApp(selectedPage)) {
                            drawerContainerView.refreshWidgetContainer();
                        }
                    }
                }

                updateTabColorForPage(position);
                if (null != LauncherTransitionController.getInstance()
                        && LauncherTransitionController.getInstance().isTransitionRunning()) {
                    LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
                }
                // In the drawer layout style, tab 1 in ALL_APPS or MENU_ALL_APPS sends the
                // matching enter event; in classic style any page in MENU_ALL_APPS sends the menu
                // event.
                if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                    if (position == 1 && getWidgetContainerOf(DrawerContainerView.this) != null && Launcher.getInstance() != null
                            && Launcher.getInstance().getState() == Launcher.LauncherState.ALL_APPS) {
                        getWidgetContainerOf(DrawerContainerView.this).handleEndAfterDrawerOpen("enter_widget_drawer_in_drawer",
                                getContext());
                    } else if (position == 1 && getWidgetContainerOf(DrawerContainerView.this) != null && Launcher.getInstance() != null
                            && Launcher.getInstance().getState() == Launcher.LauncherState.MENU_ALL_APPS) {
                        getWidgetContainerOf(DrawerContainerView.this).handleEndAfterDrawerOpen("enter_widget_drawer_in_menu",
                                getContext());
                    }
                } else {
                    if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                            && getWidgetContainerOf(DrawerContainerView.this) != null && Launcher.getInstance() != null
                            && Launcher.getInstance().getState() == Launcher.LauncherState.MENU_ALL_APPS) {
                        getWidgetContainerOf(DrawerContainerView.this).handleEndAfterDrawerOpen("enter_widget_drawer_in_menu",
                                getContext());
                    }
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            private void onScrollStarted(int index) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug(TAG, "dispatchTouchEvent: downEvent:" + ev);
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            Logger.debug(TAG, "dispatchTouchEvent: upEvent:" + ev);
        }

        // When hidden or fully transparent it returns false and the drawer does not take the
        // event.
        if (getVisibility() != View.VISIBLE || getAlpha() <= 0f) {
            return false;
        }
        // An exception from the children is logged and swallowed, and true is still returned, so
        // the rest of the gesture keeps coming here.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "dispatchTouchEvent: ", e);
        }
        return true;
    }

    private void applyTabIndicatorColor(int color, TabLayout tabLayoutFinal) {
        if (color != -1) {
            tabLayoutFinal.setSelectedTabIndicatorColor(color);
        } else {
            tabLayoutFinal.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(getContext(), R.color.tab_indicator_fill_color));
        }
    }

    /**
     * Turns each page back by 180° against the pager's mirror turn from initViews; position is not
     * used.
     */
    public static void applyRtlPageTransform(View page, float position) {
        page.setRotationY(180);
    }

    public void setCloseDrawerContainerAnimationRunning(boolean isClosedRuning) {
        mIsClosedRuning = isClosedRuning;
    }

    public void setImageCloseShow(boolean isShow) {
        Logger.debug(TAG, "setImageCloseShow isShow =" + isShow);
        // The close button is INVISIBLE when not shown and holds a listener only while shown. A
        // tap resets both searches, then hides the global widgets or sends the app library's
        // new-intent handling, depending on the controller.
        if (null != imageClose) {
            imageClose.setVisibility(isShow ? VISIBLE : INVISIBLE);
            if (isShow) {
                imageClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG, "setImageCloseShow onClick mViewController =" + getViewControllerOf(DrawerContainerView.this));
                        if ((getViewControllerOf(DrawerContainerView.this) instanceof GlobalWidgetController) && (GlobalWidgets.getInstance() != null)) {
                            resetSearchState();
                            GlobalWidgets.getInstance().startShowOrHide(false, true);
                        } else if ((getViewControllerOf(DrawerContainerView.this) instanceof AppLibraryViewController)) {
                            resetSearchState();
                            ((AppLibraryViewController) getViewControllerOf(DrawerContainerView.this)).handleNewIntent(true, true, true);
                        }
                    }
                });
            } else {
                imageClose.setOnClickListener(null);
            }
        }
    }

    public void setJumpToStyleSettingShow(boolean isShow) {
        if (null != jumpToStyleSetting) {
            // INVISIBLE keeps the button's layout space, so the tab row does not move when it
            // hides.
            jumpToStyleSetting.setVisibility(isShow ? VISIBLE : INVISIBLE);
        }
    }

    public ImageView getJumpToStyleSetting() {
        return jumpToStyleSetting;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long currentTime) {
        time = currentTime;
    }

    public View getLetterSlideBar() {
        return mLetterSlideBar;
    }

    /** Hides the letter index bar (while an app is dragged out of the drawer). */
    public void hideIndicator() {
        if (mLetterSlideBar != null) {
            mLetterSlideBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The launcher's all-widget container was replaced: the drawer takes the new one, gives it the
     * widget page of its presenter and refreshes it.
     */
    public void onAllWidgetContainerChanged() {
        if (Launcher.getInstance() == null) {
            return;
        }
        widgetContainerView = Launcher.getInstance().getAllWidgetContainerView();
        if (widgetContainerView != null && presenter != null) {
            widgetContainerView.setPresenter(presenter.getFirstPage());
        }
        refreshWidgetContainer();
    }

    /**
     * A drawer animation is still running, so its state must be reset before the drawer is used
     * again.
     */
    public boolean needsReset() {
        return viewController != null && viewController.isRunning();
    }

    public void reset() {
        resetDrawer();
    }

    /**
     * Both this and setDrawerVisible end up in closeDrawer.
     */
    public void hide(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        closeDrawer(isAnim, isChangedState, isFromDrag);
    }

    public void setDrawerVisible(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        closeDrawer(isAnim, isChangedState, isFromDrag);
    }

    public void closeDrawer(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        animateDrawer(isAnim, isChangedState, isFromDrag);
    }

    public void closeDrawer(boolean isAnim, boolean isChangedState) {
        animateDrawer(isAnim, isChangedState, false);
    }

    /**
     * Opening goes through updateDrawer, which gets the app list and widget adapter ready before
     * the controller animates.
     */
    public void openDrawer(boolean isAnim, Runnable endAction) {
        updateDrawer(isAnim, endAction);
    }

    /**
     * Opens the drawer; changedState and fromDrag are the flags of the close that it undoes, the
     * open itself only takes the animation flag.
     */
    public void openDrawer(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        updateDrawer(isAnim, null);
    }

    public void updateState(boolean isAnimator) {
        updateAllVisibility(isAnimator, false);
    }

    /**
     * Menu mode inside the drawer (app library): the drawer shows its menu list, so the sort and
     * style-setting buttons are hidden.
     */
    public void enterMenuMode() {
        // The flag is set first, because later visibility checks read it through
        // isMenuAllAppStateOf.
        setMenuAllAppState(true);
        if (sortChangeView != null) {
            sortChangeView.setVisibility(INVISIBLE);
        }
        setJumpToStyleSettingShow(false);
    }

    public void updateContentDeltaY(float contentDeltaY) {
        // Forwards to the controller's setAlpha2.
        setAlpha2(contentDeltaY);
    }

    /** Stops any drawer spring still running before a new show or hide starts. */
    public void prepareShow() {
        cancelDrawerSpring();
    }

    /** Same as {@link #prepareShow()}; kept for the quick-tix show helper. */
    public void prepareForShow() {
        prepareShow();
    }

    /** Clears search focus and query text of both pages. */
    public void resetContentState() {
        clearAppsSearchFocus();
        resetSearchState();
    }

    /**
     * Records whether the drawer is (about to be) shown. (updateOpenState is the home-press path:
     * through the controller's canOpen it hides the drawer, so it is not called from here.)
     */
    public void setShowState(boolean isShow) {
        // The timestamp is taken only on a closed-to-shown change, so repeated calls with true
        // keep the first open time.
        if (isShow && !mIsDrawerOpened) {
            mOpenToCloseTime = System.currentTimeMillis();
        }
        mIsDrawerOpened = isShow;
    }

    /** The drawer begins to open: the app list is prepared and the close flag is cleared. */
    public void onOpenStart() {
        mIsClosedRuning = false;
        prepareAllAppsOpen();
    }

    /**
     * The panel drawer (type 4) fades with its own fixed timing instead of following the gesture
     * speed.
     */
    public boolean needsDelayedTransition() {
        return getDrawerType() == 4;
    }

    /** The show animation has ended with the drawer open. */
    public void onShown() {
        mIsClosedRuning = false;
        // The flag is set before the controller's onDrawerOpen runs.
        mIsDrawerOpened = true;
        onDrawerOpen();
    }

    /**
     * The hide animation has ended with the drawer closed. (The controller's onDrawerClose opens
     * the widget page, so it is not called from here.)
     */
    public void onHidden() {
        // notifyDrawerClosed runs while mIsDrawerOpened is still true, so setDrawerEnabled does
        // its close work before the flag drops; pages then reset with the stored swipe flag.
        mIsClosedRuning = false;
        notifyDrawerClosed();
        mIsDrawerOpened = false;
        resetOnClose(mIsSwipeUpGesture);
    }

    public void updateBackground() {
        refreshBackground();
    }

    /** Open progress from 0 (closed) to 1 (open); drives the background's alpha. */
    public void setOpenProgress(float progress) {
        // The progress is clamped to [0,1] and scaled to 0–255: 0.4 gives 102 and 1.3 gives 255.
        // Nothing changes without the drawable.
        float p = Math.max(0f, Math.min(1f, progress));
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha((int) (p * 255));
            invalidate();
        }
    }

    /** Hardware layers are used on the visible page while a drawer animation runs. */
    public void setAnimationRunning(boolean running) {
        forceUpdateLayersEnabled(running);
    }

    /** Brings the drawer back to its first page, with no search, before an open animation. */
    public void resetForOpen() {
        // Clears the close flag and both searches, then jumps to page 0 without animation so the
        // open starts on the first page.
        mIsClosedRuning = false;
        resetSearchState();
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
        prepareAllAppsOpen();
    }

    /** The blur clarity follows the drawer only where dynamic blur exists and a blur view is set. */
    public boolean isBlurAnimEnabled() {
        return LauncherEnvironmentManager.getInstance().isDynamicBlurSupported() && getDrawerBlurView() != null;
    }

    public void onShowStart() {
        onOpenStart();
    }

    public void onShowEnd() {
        onShown();
    }

    public void onHideStart() {
        // Only sets the close flag; the close work itself is done by the onHideEnd path.
        setCloseDrawerContainerAnimationRunning(true);
    }

    public void onHideEnd() {
        onHidden();
    }

    public void resetState() {
        reset();
    }

    public void prepareForOpen() {
        resetForOpen();
    }

    /** Puts the page content back at its resting position. */
    public void resetContentPosition() {
        // The pager is moved back to 0, and the controller gets a content delta of 0.
        if (viewPager != null) {
            viewPager.setTranslationY(0f);
        }
        updateContentDeltaY(0f);
    }

    /** A downward drag on the drawer takes the focus (and keyboard) away from the search box. */
    public void onDragDown() {
        clearAppsSearchFocus();
    }

    /** Hardware layers on the visible page while the drawer is moving in a transition. */
    public void setInTransition(boolean inTransition) {
        forceUpdateLayersEnabled(inTransition);
    }

    /** Closes the half-open panel drawer (app library) with animation. */
    public void closeHalfOpenPanel() {
        animateDrawer(true, true, false, false);
    }

    /** Leaves the menu's drawer list and closes the drawer. */
    public void closeMenuDrawer(boolean isAnim, boolean isChangedState) {
        setMenuAllAppState(false);
        closeDrawer(isAnim, isChangedState);
    }

    /** Closes the drawer, keeping the pages as they are. */
    public void hideDrawer(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        hideDrawer(isAnim, isChangedState, isFromDrag, false);
    }

    /** Closes the drawer; resetPages also puts the pages back at once. */
    public void hideDrawer(boolean isAnim, boolean isChangedState, boolean isFromDrag, boolean resetPages) {
        closeDrawer(isAnim, isChangedState, isFromDrag);
        // The pager and containers are reset right after the close call starts, not at the end of
        // the close.
        if (resetPages) {
            resetPagesOnClose(false);
        }
    }

    /** A drag starts from the drawer in menu mode: the tab bar goes away during the drag. */
    public void enterDragMode() {
        // Hides the tabs with GONE and drops search focus.
        setTabLayoutVisible(false);
        clearAppsSearchFocus();
    }

    /** Hides the drawer at once while an item is dragged out of it. */
    public void hideForDrag() {
        // Alpha 0 and INVISIBLE together make dispatchTouchEvent ignore touches, and setVisibility
        // clears the widget caches.
        setDrawerAlpha(0f);
        setVisibility(View.INVISIBLE);
    }

    /** A drag leaves the drawer outside menu mode: the drawer closes. */
    public void exitForDrag(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        closeDrawer(isAnim, isChangedState, isFromDrag);
    }

    /** The installed widgets changed: cached previews and detail pages are refreshed. */
    public void onWidgetsUpdated() {
        // The widget list is reloaded first, then the open detail pages refresh their theme and
        // boards.
        refreshWidgetContainerCache();
        refreshWidgetDetails();
    }

    public void open(boolean isAnim, boolean isChangedState, boolean isFromDrag) {
        openDrawer(isAnim, isChangedState, isFromDrag);
    }

    /** The tab at position shows the widget page for the current drawer type. */
    public boolean isWidgetPage(int position) {
        return isSelectedAllWidget(position);
    }

    /** The widget page became the selected tab: its list is refreshed so it shows current widgets. */
    public void onEnterWidgetPage() {
        refreshWidgetContainer();
    }

    /** Selects the widget page (tab 1 in the two-tab drawer), then runs endAction if given. */
    public void openWidgetPage(boolean animate, Runnable endAction) {
        // Only the two-tab type has a separate widget tab to switch to. endAction is posted to
        // this view's queue whatever the type, so it runs after the switch call returns.
        if (getDrawerType() == 1) {
            setSelectedTab(1, animate, false);
        }
        if (endAction != null) {
            post(endAction);
        }
    }

    /** Shows the widget list, leaving any widget detail page. */
    public void showWidgetList() {
        // The more-widget page is closed first without animation, then the detail page with
        // animation, so the list shows with a single transition.
        hideMoreWidgetDetail(true, false);
        hideWidgetDetail(true, true);
    }

    /** The "more widgets" detail page of the widget container is showing. */
    public boolean isMoreWidgetMode() {
        return widgetContainerView != null && widgetContainerView.isMoreDetailShow();
    }

    /** Ends a running drawer spring at once, so the drawer rests where it was heading. */
    public void endAnim() {
        cancelDrawerSpring();
    }

    /**
     * Scrolls the widget list to widgetIndex and opens the widget detail page; subIndex and label
     * name the widget inside the package's detail page and are logged.
     */
    public void openWidgetDetail(boolean animate, int widgetIndex, int subIndex, String label) {
        Logger.debug(TAG, "openWidgetDetail index " + widgetIndex + ", sub " + subIndex + ", label " + label);
        if (widgetContainerView == null) {
            return;
        }
        // A negative index, or no list, skips the scroll; the detail page opens with showList set
        // to false either way.
        if (widgetIndex >= 0 && widgetContainerView.getRecyclerView() != null) {
            widgetContainerView.getRecyclerView().scrollToPosition(widgetIndex);
        }
        openWidgetDetail(false, animate);
    }
}
