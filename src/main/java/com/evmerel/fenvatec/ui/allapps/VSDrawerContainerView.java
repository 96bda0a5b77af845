/*
 * Hosts the launcher's app drawer as a rounded panel: a tab strip and view pager whose pages are
 * an all-apps list, a widget list or both, plus a sort button with its popup menu and a letter
 * slide bar. onFinishInflate wires the child views, background, clipping outline and sort popup.
 * setDrawerType then builds the pager pages. setPresenter and setViewController must come after
 * that, since both reach into the app container it creates. Opening, closing, touch, back and
 * alpha calls are forwarded to the current AllAppsViewController. Drag queries go to the
 * presenter. Most of the remaining code keeps the sort button and letter slide bar visible only on
 * the app tab, in the states where they apply.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Utilities;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.AllAppsPresenter;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.allapps.controller.AddAppViewController;
import com.evmerel.fenvatec.ui.allapps.controller.AllAppsViewController;
import com.evmerel.fenvatec.ui.allapps.controller.NormalViewController;
import com.evmerel.fenvatec.ui.contract.drawer.DrawerPresenter;
import com.evmerel.fenvatec.ui.contract.drawer.DrawerView;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.quadetix.tablayout.VSTabLayout;
import com.evmerel.fenvatec.ui.util.DragLayerUtils;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.Arrays;

/**
 * Acts as the DrawerView for the drawer, so callers talk to this view rather than to the pager
 * pages or the controller directly.
 */
public class VSDrawerContainerView extends RelativeLayout implements DrawerView {

    private static final String TAG = "DrawerContainerView";
    public static float DEFAULT_ALPHA = 0.4F;

    /**
     * Read from the device in initViews; used both for the background corners and for the clipping
     * outline.
     */
    private float cornerRadius;
    /**
     * Tab index captured when a pager drag starts (scroll state 1); onScroll uses it to pick which
     * alpha formula applies during that drag.
     */
    private int tabPosition;
    /**
     * Written only by updateHitRects; the getter hands out this same instance, so holders of it
     * see later updates.
     */
    private Rect allAppOperableAreaRect = new Rect();
    private Rect hitRect = new Rect();
    private Rect contentHitRect = new Rect();
    /**
     * Starts at -1 so the first setDrawerType call with any of the known types never takes the
     * titles-only early return.
     */
    private int drawerType = -1;

    private VSTabLayout tabLayout;
    private VSDrawerViewPager viewPager;

    private DrawerPagerAdapter drawerAdapter;
    private VSAllAppsContainerView appContainerView;
    private VSAllWidgetContainerView widgetContainerView;
    private VSDrawerSortChangeImageView sortChange;
    private ListPopupWindow sortPopupWindow;
    private VSLetterSlideBar letterSlideBar;
    private FrameLayout shadowBackground;
    private GradientDrawable background;
    private VSAllWidgetDetailContainerView detailContainerView;
    private VSMoreWidgetDetailContainerView moreWidgetDetailContainerView;
    private DrawerPresenter presenter;
    private SortChangeAdapter sortChangeAdapter;
    private View allAppBarView;

    /**
     * While true, the sort button stays invisible even on the app tab, and case 1 of setDrawerType
     * passes false to setDrawerSortViews.
     */
    private boolean isMenuAllState = false;
    /**
     * Set through setViewController; every forwarding method below dereferences it, so they throw
     * if called before a controller is set.
     */
    private AllAppsViewController viewController;

    public VSDrawerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSDrawerContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VSDrawerContainerView(Context context) {
        super(context);
    }

    public Rect getAllAppOperableAreaRect() {
        return allAppOperableAreaRect;
    }

    public VSAllAppsContainerView getAppContainerView() {
        return appContainerView;
    }

    // type: 1 应用+小组件, 2 仅小组件, 3 仅应用
    private void setTabTitles(int type, String title1, String title2) {
        // Only changes the tab titles and leaves the pager adapter alone; an unknown type leaves
        // the titles unchanged.
        switch (type) {
            case 3:
                tabLayout.setTabTitle(Arrays.asList(title1));
                break;
            case 1:
                tabLayout.setTabTitle(Arrays.asList(title1, title2));
                break;
            case 2:
                tabLayout.setTabTitle(Arrays.asList(title2));
                break;
            default:
                break;
        }
    }

    @Override
    public float getContentDeltaY() {
        return viewController.getContentDeltaY();
    }

    public View getContentView() {
        return viewPager;
    }

    public VSAllWidgetDetailContainerView getDetailContainerView() {
        return detailContainerView;
    }

    @Override
    public View getDrawerBlurView() {
        return viewController.getDrawerBlurView();
    }

    public View getLetterSlideBar() {
        return letterSlideBar;
    }

    public VSMoreWidgetDetailContainerView getMoreWidgetDetailContainerView() {
        return moreWidgetDetailContainerView;
    }

    @Override
    public DrawerPresenter getPresenter() {
        return presenter;
    }

    public ImageView getSortChange() {
        return sortChange;
    }

    public SortChangeAdapter getSortChangeAdapter() {
        return sortChangeAdapter;
    }

    public VSTabLayout getTabLayout() {
        return tabLayout;
    }

    public AllAppsViewController getViewController() {
        return viewController;
    }

    public VSAllWidgetContainerView getWidgetContainerView() {
        return widgetContainerView;
    }

    @Override
    public void refreshContent() {
        // The add-app controller depends on fresh hit rectangles, so they are recomputed before it
        // refreshes or closes.
        if (viewController instanceof AddAppViewController) {
            updateHitRects();
        }
        viewController.refreshContent();
    }

    @Override
    public void onClosed() {
        if (viewController instanceof AddAppViewController) {
            updateHitRects();
        }
        viewController.onClosed();
    }

    @Override
    public void onResumed() {
        viewController.onResumed();
    }

    public void refreshWidgetContainer() {
        if (widgetContainerView != null) {
            widgetContainerView.prepareOpen();
        }
    }

    /**
     * Returns the pager to page 0, tells the app container its section is empty, and releases the
     * widget container; each step is skipped if that view does not exist yet.
     */
    public void resetToFirstPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }

        if (appContainerView != null) {
            appContainerView.onEmptySection();
        }

        if (widgetContainerView != null) {
            widgetContainerView.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setDrawerType(int type) {
        // On the first tab with tabs enabled, the sort button is synced to the menu-all state
        // before the type is checked, so this runs even when the type does not change.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled() && getTabLayout() != null && getTabLayout().getCurrentPos() == 0) {
            sortChange.setVisibility(isMenuAllState ? INVISIBLE : VISIBLE);
        }
        Logger.debug(TAG, "setDrawerType : ,current Type = " + drawerType + ",type = " + type + " isMenuAllState:" + isMenuAllState);
        String appTitle = getContext().getResources().getString(R.string.drawer_tab_title_app);
        String widgetTitle = getContext().getResources().getString(R.string.drawer_tab_title_widget);
        // The bar is hidden by default and shown only under the add-app controller, whose own tab
        // titles replace the default app and widget titles.
        allAppBarView.setVisibility(INVISIBLE);
        if (getViewController() instanceof AddAppViewController) {
            appTitle = getContext().getResources().getString(R.string.all_app_add_application);
            widgetTitle = getContext().getResources().getString(R.string.all_app_add_app_widget);
            allAppBarView.setVisibility(VISIBLE);
        }
        // When the type is unchanged, only the titles are re-applied and the pages are kept. A
        // controller switch therefore relabels tabs without rebuilding the adapter.
        if (type == drawerType) {
            setTabTitles(type, appTitle, widgetTitle);
            return;
        }
        // Recorded before the switch below, so an unknown type is still stored even though no
        // adapter is built for it.
        drawerType = type;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Both containers are inflated once and reused across later type changes; the drag service
        // is initialised only on that first inflation of the app container.
        if (appContainerView == null) {
            appContainerView = (VSAllAppsContainerView) inflater.inflate(R.layout.virtual_system_all_apps, null);
            // 初始化拖拽服务
            com.evmerel.fenvatec.ui.dragndrop.DragManager.init();
        }

        if (widgetContainerView == null) {
            widgetContainerView = (VSAllWidgetContainerView) inflater.inflate(R.layout.virtual_system_all_widgets, null);
        }

        // Each known type gets a fresh adapter, bound to the pager and tab strip. Only type 1
        // shows the letter slide bar and lets the sort views show (unless in menu-all state).
        // Types 2 and 3 hide the bar and disable the sort views.
        switch (type) {
            case 1:
                drawerAdapter = new DrawerPagerAdapter(Arrays.asList((View) appContainerView, (View) widgetContainerView), Arrays
                        .asList(appTitle, widgetTitle));
                viewPager.setAdapter(drawerAdapter);
                tabLayout.setViewPager(viewPager);
                appContainerView.setShadowBg(shadowBackground);
                // The letter text view from the launcher is attached only when a launcher instance
                // and that view both exist.
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getLetterTopView() != null) {
                    appContainerView.setLetterTextView(FenvaTecLauncher.getInstance().getLetterTopView());
                }
                appContainerView.setLetterSlideBarVisible(letterSlideBar, true);
                appContainerView.setDrawerSortViews(sortChange, sortPopupWindow, sortChangeAdapter, !isMenuAllState);
                break;
            case 3:
                drawerAdapter = new DrawerPagerAdapter(Arrays.asList((View) appContainerView), Arrays.asList(appTitle));
                viewPager.setAdapter(drawerAdapter);
                tabLayout.setViewPager(viewPager);
                appContainerView.setLetterSlideBarVisible(letterSlideBar, false);
                appContainerView.setDrawerSortViews(sortChange, sortPopupWindow, sortChangeAdapter, false);
                break;
            case 2:
                drawerAdapter = new DrawerPagerAdapter(Arrays.asList((View) widgetContainerView), Arrays.asList(widgetTitle));
                viewPager.setAdapter(drawerAdapter);
                tabLayout.setViewPager(viewPager);
                appContainerView.setLetterSlideBarVisible(letterSlideBar, false);
                appContainerView.setDrawerSortViews(sortChange, sortPopupWindow, sortChangeAdapter, false);
                break;
            default:
                break;
        }
    }

    public void setMenuAllAppState(boolean menuAllAppState) {
        this.isMenuAllState = menuAllAppState;
    }

    @Override
    public void setPresenter(DrawerPresenter presenter) {
        this.presenter = presenter;
        // All four containers must be non-null here. The app and widget containers exist only
        // after setDrawerType has run at least once.
        appContainerView.setPresenter(presenter.getAppsPresenter());
        widgetContainerView.setPresenter(presenter.getWidgetsPresenter());
        detailContainerView.setPresenter(presenter.getWidgetDetailPresenter());
        moreWidgetDetailContainerView.setPresenter(presenter.getMoreWidgetDetailPresenter());
    }

    /**
     * true restores the stored corner radius and false squares the corners. Each branch writes
     * only when the value differs. The clipping outline from initViews keeps cornerRadius either
     * way.
     */
    public void setRoundRadius(boolean animation) {
        if (background == null) {
            return;
        }
        if (animation && background.getCornerRadius() != cornerRadius) {
            background.setCornerRadius(cornerRadius);
            return;
        }
        if (!animation && background.getCornerRadius() != 0) {
            background.setCornerRadius(0);
        }
    }

    public void setSelected(final int position) {
        if (viewPager != null && tabLayout != null) {
            // The tab switch is posted to run after the current UI message, but the sort and
            // letter visibility is updated right away for the target position.
            viewPager.post(() -> selectTab(position));
            updateSortAndLetterVisibility(position);
            if (!FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled()) {
                letterSlideBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        Logger.debug(TAG, "setTranslationY " + translationY);
    }

    public void setViewController(AllAppsViewController viewController) {
        // The app presenter is told before the field is replaced. This needs appContainerView, so
        // setDrawerType must already have run.
        if (appContainerView.getPresenter() != null) {
            appContainerView.getPresenter().onViewChanged();
        }
        this.viewController = viewController;
    }

    /**
     * First closes an apps-only drawer that is no longer in landscape. Then, for an
     * apps-and-widgets drawer shown in the launcher's all-apps state in landscape multi-window, it
     * drops the widget tab by switching to apps only.
     */
    public void processMultiWindowAndLandscape() {
        Logger.debug(TAG, "processMultiWindowAndLandscape...");
        closeIfNeed();
        if (drawerType == 1) {
            Logger.debug(TAG, "processMultiWindowAndLandscape...1");
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null && launcher.isAllAppsState()) {
                if (launcher.isLandscapeMultiWindow()) {
                    Logger.debug(TAG, "processMultiWindowAndLandscape...2");
                    setDrawerType(3);
                }
            }
        }
    }

    public boolean isSelectedAllWidget(int position) {
        // Example: drawerType 1 with position 1 gives true, drawerType 2 gives true for any
        // position, drawerType 3 always gives false.
        boolean isSelectedWidget = drawerType == 1 && position == 1 || drawerType == 2;
        Logger.debug(TAG, "isSelectedAllWidget, currentType " + drawerType + "; index " + position + ";isSelectedWidget " + isSelectedWidget);
        return isSelectedWidget;
    }

    @Override
    public boolean consumeBackPress(boolean linkState) {
        return viewController.consumeBackPress(linkState);
    }

    public boolean isAnimating() {
        // Reports the controller's interactive flag, not a separate animation state.
        return viewController.isInteractive();
    }

    /**
     * During initial setup (initVisibility true) the tab strip is left as it is; otherwise it
     * follows the flag before the widget container shows or hides its detail.
     */
    public void setWidgetTabVisible(boolean visibility, boolean initVisibility) {
        if (!initVisibility) {
            setTabLayoutVisible(visibility);
        }
        if (widgetContainerView != null) {
            widgetContainerView.showMoreDetail(visibility, initVisibility);
        }
    }

    /**
     * Without animation the tab strip is set straight away to isOpened; with animation only the
     * widget container is told.
     */
    public void setWidgetDetailState(boolean isOpened, boolean animated) {
        if (!animated) {
            setTabLayoutVisible(isOpened);
        }
        if (widgetContainerView != null) {
            widgetContainerView.showDetail(isOpened, animated);
        }
    }


    public void resetAppContainer() {
        if (appContainerView != null) {
            appContainerView.saveSortModeAndPause();
        }
    }

    /**
     * touchY 点击位置在窗口中的纵坐标
     */
    public boolean isDrawerContainerViewTop(float touchY) {
        // Starts as true, meaning the list counts as at its top. It is only tested when the touch
        // is below the top of the app list in window coordinates and the drawer is in a checked
        // state. Example: touchY 300 with the list top at 200, type 1 on tab 1, gives whether the
        // widget list can still scroll up. Type 2 always keeps true.
        boolean result = true;
        if (appContainerView != null && appContainerView.getRecyclerView() != null) {
            int[] outLocation = new int[2];
            appContainerView.getRecyclerView().getLocationInWindow(outLocation);

            // && binds tighter than ||, so this reads: below the list top, and either a normal
            // controller with translationY at or above zero offset, or an add-app controller at
            // any translation.
            if (touchY > outLocation[1] && (getViewController() instanceof NormalViewController && getTranslationY() <= 0 || getViewController() instanceof AddAppViewController)) {
                if (this.drawerType == 1) {
                    if (this.tabLayout.getCurrentPos() == 0) {
                        result = isAppListAtTop();
                    } else if (this.tabLayout.getCurrentPos() == 1) {
                        result = isWidgetListAtTop();
                    }
                } else if (this.drawerType == 3) {
                    result = isAppListAtTop();
                }
            }
            Logger.debug(TAG, "isDrawerContainerViewTop touchY " + touchY + "; outLocation y " + outLocation[1]);
        }
        Logger.debug(TAG, "isDrawerContainerViewTop translationY " + getTranslationY() + "; result " + result);
        return result;
    }

    /**
     * Does nothing when tabs are disabled. On tab 0, sort index 0 shows the letter bar and index 1
     * hides it; any other index leaves the bar as it is. Other tabs hide both views.
     */
    private void updateSortAndLetterVisibility(int position) {
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled()) {
            return;
        }
        if (position == 0) {
            if (sortChange != null) {
                sortChange.setVisibility(isMenuAllState ? INVISIBLE : VISIBLE);
            }
            if (sortChangeAdapter == null || letterSlideBar == null) {
                return;
            }
            if (sortChangeAdapter.getSelectedIndex() == 0) {
                letterSlideBar.setVisibility(View.VISIBLE);
            } else if (sortChangeAdapter.getSelectedIndex() == 1) {
                letterSlideBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (sortChange != null) {
                sortChange.setVisibility(View.INVISIBLE);
            }
            if (letterSlideBar == null) {
                return;
            }
            letterSlideBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden tab strip gives up its layout space;
     * visibility is written only when it actually changes.
     */
    private void setTabLayoutVisible(boolean visibility) {
        if (tabLayout != null) {
            int tabVisibility = tabLayout.getVisibility();
            if (visibility && tabVisibility != View.VISIBLE) {
                tabLayout.setVisibility(View.VISIBLE);
            } else if (!visibility && tabVisibility != View.GONE) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    private void selectTab(int position) {
        tabLayout.selectTabAndReset(position, false, true);
    }

    private void initViews() {
        tabLayout = findViewById(R.id.drawer_title);
        viewPager = findViewById(R.id.drawer_vp);
        sortChange = findViewById(R.id.drawer_sort_change);

        Resources res = getResources();
        // In RTL the whole pager is mirrored by a 180 degree Y rotation so page order runs right
        // to left. flipView rotates every page by 180 again, which cancels the mirror for page
        // content.
        if (Utilities.isRtl(res)) {
            viewPager.setRotationY(180);
            viewPager.setPageTransformer(false, (page, position) -> flipView(page, position));
        }
        shadowBackground = findViewById(R.id.shadow_background);
        letterSlideBar = findViewById(R.id.alphabet_indexer);
        detailContainerView = findViewById(R.id.all_widget_detail_container);
        moreWidgetDetailContainerView = findViewById(R.id.more_widget_detail_container);
        allAppBarView = findViewById(R.id.all_app_bar_view);

        setupTabListeners();

        // The fill colour depends on the alpha setting at inflate time; changing that setting
        // later does not recolour an existing drawer.
        cornerRadius = DeviceUtils2.getCornerRadius(getContext());
        background = new GradientDrawable();
        int color = res.getColor(FenvaTecLauncherEnvironmentManager.getInstance().getSettings().isAlphaEnabled() ? R.color
                .drawer_layout_bg_with_alpha : R.color.drawer_layout_bg, null);
        background.setColor(color);
        background.setCornerRadius(cornerRadius);
        setBackground(background);
        initSortPopup();

        // The outline uses the drawer size from the environment manager captured here, not the
        // view's measured size; the view is clipped to that rounded rectangle.
        int drawerHeight = FenvaTecLauncherEnvironmentManager.getInstance().getDrawerHeight();
        final int drawerWidth = FenvaTecLauncherEnvironmentManager.getInstance().getDrawerWidth();

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, drawerWidth, drawerHeight, cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * The position argument is ignored; every page gets the same counter-rotation.
     */
    private static void flipView(View view, float position) {
        view.setRotationY(180);
    }

    private void initSortPopup() {

        // Sort modes 0, 1 and 2 each pick a button icon; any other mode leaves the icon from the
        // layout. The same mode becomes the selected row of the three-entry adapter.
        int sortModel = DeviceUtils.getSortMode();
        if (sortModel == 0) {
            sortChange.setImageResource(R.drawable.all_app_azsort_normal);
        } else if (sortModel == 1) {
            sortChange.setImageResource(R.drawable.all_app_frequency_normal);
        } else if (sortModel == 2) {
            sortChange.setImageResource(R.drawable.all_app_app_normal);
        }
        sortPopupWindow = new ListPopupWindow(getContext());
        sortChangeAdapter = new SortChangeAdapter(getContext(), 3);
        sortChangeAdapter.setSelectedIndex(sortModel);
        sortPopupWindow.setAdapter(sortChangeAdapter);
        sortPopupWindow.setAnchorView(sortChange);
        // The negative vertical offset lifts the popup upward by the configured top dimension.
        sortPopupWindow.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.drawer_popup_window_top));

        // In LTR the popup is shifted left by its width minus the icon width, so its right edge
        // lines up with the icon's right edge. Example: a 200 px popup and a 48 px icon give an
        // offset of -152.
        if (Utilities.isRtl(getResources())) {
            sortPopupWindow.setHorizontalOffset(0);
        } else {
            sortPopupWindow.setHorizontalOffset(-(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R
                    .dimen.drawer_popup_window_width) - getResources().getDrawable(R.drawable.ic_icon_appbar_frequency, null)
                    .getIntrinsicWidth()));
        }

        // The animation style is looked up by name in another package; getIdentifier returns 0
        // when no such style exists.
        int style = getResources().getIdentifier("vigour_list_popwindow_animation", "style", "vivo");
        sortPopupWindow.setAnimationStyle(style);
        // A modal ListPopupWindow takes focus, so touches outside it dismiss it instead of
        // reaching the drawer.
        sortPopupWindow.setModal(true);
        sortPopupWindow.setWidth(LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.drawer_popup_window_width));
        Drawable bgDrawable = getResources().getDrawable(R.drawable.launcher_vigour_popup_background, null);
        sortPopupWindow.setBackgroundDrawable(bgDrawable);
    }

    private void setupTabListeners() {
        tabLayout.addScrollListener(new VSTabLayout.TabScrollListener() {

            private void scrollPage(int position) {
                viewPager.scrollToPage(position, true);
            }

            @Override
            public void onScroll(float position) {
                if (appContainerView != null && tabLayout != null) {
                    // Starting from tab 0, the app container follows the whole drag. Starting from
                    // another tab, it is only used while 1 - position is above 0.6, that is while
                    // position is below 0.4.
                    VSAllAppsContainerView containerView = tabPosition == 0 ? appContainerView : (1 - position > 0.6f) ? appContainerView : null;
                    if (containerView != null) {
                        // From tab 0 the alpha is the raw position. From another tab it is scaled
                        // by 1/0.4. Example: position 0.2 gives an alpha of 0.5.
                        float f = (tabPosition == 0 ? position : position / (1 - 0.6f));
                        containerView.setLetterSlideBarAlpha(f);
                        containerView.setSortChangeAlpha(f);
                    }
                }
            }

            @Override
            public void onTabSelected(final int position) {
                Logger.debug(TAG, "position = " + position + ",current position = " + viewPager.getCurrentItem());
                // The page scroll is posted so it runs after the tab selection has been handled.
                viewPager.post(() -> scrollPage(position));
                if (appContainerView != null) {
                    // Leaving tab 0 fades out the sort button and letter bar; returning to it
                    // fades them back. The search keyboard is hidden on any tab change.
                    appContainerView.setSortChangeFade(position != 0);
                    appContainerView.setLetterSlideBarFade(position != 0);
                    appContainerView.hideImmForSearch();
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                // 1: 拖动中, 0: 空闲
                if (state == 1) {
                    if (appContainerView != null) {
                        appContainerView.hideImmForSearch();
                    }
                    if (tabLayout != null) {
                        // Snapshot read by onScroll for the rest of this drag.
                        tabPosition = tabLayout.getCurrentPos();
                    }
                } else if (state == 0) {
                    // When the pager goes idle on tab 0, the sort button follows the menu-all
                    // state. The letter bar is shown for sort index 0. For indices 1 and 2 it is
                    // shown only in the launcher's menu-all-apps state, and otherwise falls
                    // through to the hide below. Under the add-app controller the letter bar is
                    // left unchanged.
                    if (sortChange != null && tabLayout != null && FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled()) {
                        if (tabLayout.getCurrentPos() == 0) {
                            sortChange.setVisibility(isMenuAllState ? INVISIBLE : VISIBLE);
                            if (sortChangeAdapter == null) {
                                return;
                            }
                            if (viewController instanceof AddAppViewController) {
                                return;
                            }
                            if (sortChangeAdapter.getSelectedIndex() == 0) {
                                if (sortChangeAdapter == null || letterSlideBar == null) {
                                    return;
                                }
                                letterSlideBar.setVisibility(View.VISIBLE);
                                return;
                            } else if (sortChangeAdapter.getSelectedIndex() == 1 || sortChangeAdapter.getSelectedIndex() == 2) {
                                if (FenvaTecLauncher.getInstance() == null) {
                                    return;
                                }
                                if (FenvaTecLauncher.getInstance().isMenuAllAppsState()) {
                                    letterSlideBar.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            // On any other tab the sort button is hidden, and the line after hides
                            // the letter bar too.
                            sortChange.setVisibility(View.INVISIBLE);
                        }
                        letterSlideBar.setVisibility(View.INVISIBLE);
                    } else if (letterSlideBar != null && tabLayout != null && FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled()) {
                        if (appContainerView != null && appContainerView.getPresenter() != null) {
                            AllAppsPresenter allAppsPresenter = (AllAppsPresenter) appContainerView.getPresenter();
                            if ((allAppsPresenter.isFilterActive() && (allAppsPresenter.getAppList() == null || allAppsPresenter.getAppList().size() == 0))
                                    || (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow())) {
                                return;
                            }
                        }
                        letterSlideBar.setVisibility(tabLayout.getCurrentPos() == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        });
        tabLayout.addTabSwitchListener(new VSTabLayout.TabSwitchListener() {
            @Override
            public void onAnimationStart() {
                // At the start of a tab switch, a hidden letter bar is brought back unless sort
                // index 1 is selected or the app list is empty. Under the add-app controller this
                // happens only when its mode is not 2. The empty-list return also skips the sort
                // button step below.
                if (letterSlideBar != null && letterSlideBar.getVisibility() != View.VISIBLE) {
                    if (sortChangeAdapter != null && sortChangeAdapter.getSelectedIndex() != 1) {
                        if (appContainerView != null && appContainerView.getPresenter() != null) {
                            AllAppsPresenter allAppsPresenter = (AllAppsPresenter) appContainerView.getPresenter();
                            if (allAppsPresenter.getAppList() == null || allAppsPresenter.getAppList().size() == 0) {
                                return;
                            }
                        }
                        if (viewController != null && !(viewController instanceof AddAppViewController)) {
                            letterSlideBar.setVisibility(View.VISIBLE);
                        }
                        if (viewController != null && viewController instanceof AddAppViewController) {
                            AddAppViewController addAppViewController = (AddAppViewController) viewController;
                            if (addAppViewController.getMode() != 2) {
                                letterSlideBar.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }

                // A hidden sort button is brought back, subject to menu-all state, unless the
                // adapter is missing or the app list is empty.
                if (sortChange != null && sortChange.getVisibility() != View.VISIBLE) {
                    if (sortChangeAdapter == null) {
                        return;
                    }
                    if (appContainerView != null && appContainerView.getPresenter() != null) {
                        AllAppsPresenter allAppsPresenter = (AllAppsPresenter) appContainerView
                                .getPresenter();
                        if (allAppsPresenter.getAppList() == null || allAppsPresenter.getAppList().size() == 0) {
                            return;
                        }
                    }
                    sortChange.setVisibility(isMenuAllState ? INVISIBLE : VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(int pos) {
                // Ending a switch on page 1 hides both the letter bar and the sort button if
                // either is still showing.
                if (pos == 1 && letterSlideBar != null && letterSlideBar.getVisibility() != View.INVISIBLE) {
                    letterSlideBar.setVisibility(View.INVISIBLE);
                }
                if (pos == 1 && sortChange != null && sortChange.getVisibility() != View.INVISIBLE) {
                    sortChange.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Only an apps-only drawer is closed, animated, and only when the launcher is no longer in
     * landscape.
     */
    private void closeIfNeed() {
        Logger.debug(TAG, "closeIfNeed...");
        if (drawerType == 3) {
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null && !launcher.isLandscapeOrientation()) {
                Logger.debug(TAG, "close...");
                setDrawerState(true, true, false);
            }
        }
    }

    /**
     * canScrollVertically(-1) is false when the list cannot scroll up, which means it is at its
     * top. A missing container or list counts as not at the top.
     */
    private boolean isAppListAtTop() {
        if (appContainerView == null) {
            return false;
        }
        RecyclerView recyclerView = appContainerView.getRecyclerView();
        if (recyclerView != null) {
            return !recyclerView.canScrollVertically(-1);
        }
        return false;
    }

    private boolean isWidgetListAtTop() {
        if (widgetContainerView == null) {
            return false;
        }
        RecyclerView recyclerView = widgetContainerView.getRecyclerView();
        if (recyclerView != null) {
            return !recyclerView.canScrollVertically(-1);
        }
        return false;
    }

    /**
     * The operable area spans from the container's window position down to the top of the pager,
     * with the container width as its right edge. contentHitRect starts at the pager's window
     * position and ends at the container's bottom. hitRect takes the bounds in the parent.
     */
    public void updateHitRects() {
        int[] loc = new int[2];
        getLocationInWindow(loc);

        if (getContentView() != null) {
            int[] topRectLoc = new int[2];
            getContentView().getLocationInWindow(topRectLoc);
            allAppOperableAreaRect.set(loc[0], loc[1], getWidth(), topRectLoc[1]);
            // 内容区域
            contentHitRect.set(topRectLoc[0], topRectLoc[1], getWidth(), getBottom());
        }
        getHitRect(hitRect);
    }

    @Override
    public void setLetterSlideAlpha(float alpha) {
        viewController.setLetterSlideAlpha(alpha);
    }

    @Override
    public void fillDragRect(android.graphics.Rect rect) {
        // Converts this view's bounds into drag-layer coordinates; rect is left unchanged when the
        // launcher has no drag layer.
        FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        if (dragLayer != null) {
            DragLayerUtils.getRectInDragLayer(this, dragLayer, rect);
        }
    }


    @Override
    public void computeOffset(ViewParent parent, int[] offset) {

    }

    @Override
    public void animateDrawer(boolean toOpen, int reason) {
        viewController.animateDrawer(toOpen, reason);
    }

    @Override
    public void animateDrawerEnd(boolean toOpen, Runnable endAction) {
        viewController.animateDrawerEnd(toOpen, endAction);
    }

    @Override
    public void setDrawerState(boolean open, boolean anim, boolean immediately) {
        viewController.setDrawerState(open, anim, immediately);
    }


    @Override
    public boolean handleTouch(boolean handle, boolean animateIn) {
        return viewController.handleTouch(handle, animateIn);
    }

    @Override
    public void cancelAnimation() {
        viewController.cancelAnimation();
    }

    @Override
    public void onDragEnterDrawer(DragObject dragObject) {
        // Only entering is forwarded to the presenter; exit, over and end events are ignored here.
        presenter.onDragEnterDrawer(dragObject);

    }

    @Override
    public void onDragExitDrawer(DragObject dragObject) {

    }

    @Override
    public void onDragOverDrawer(DragObject dragObjec) {

    }

    @Override
    public boolean canAcceptDrag(DragObject dragObject) {
        return presenter.canAcceptDrag(dragObject);
    }

    @Override
    public void clearDragState() {
        presenter.clearDragState();
    }

    @Override
    public void updateSortIndicator() {
        // The controller's indicator is updated first. In multi-window mode the letter bar is
        // hidden at once. Otherwise the visibility is decided in a task posted to the main looper,
        // so it reflects state after pending UI work.
        viewController.updateIndicator();
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        if (FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            if (letterSlideBar != null && letterSlideBar.getVisibility() != View.INVISIBLE) {
                letterSlideBar.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (letterSlideBar != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (FenvaTecLauncherEnvironmentManager.getInstance().isTabEnabled()) {
                        if (tabLayout.getCurrentPos() == 0) {
                            if (sortChangeAdapter == null || letterSlideBar == null) {
                                return;
                            }
                            if (viewController instanceof AddAppViewController) {
                                return;
                            }
                            // Same rules as the idle-scroll branch, except that indices 1 and 2
                            // show the bar in any menu state rather than only the menu-all-apps
                            // state.
                            if (sortChangeAdapter.getSelectedIndex() == 0) {
                                letterSlideBar.setVisibility(View.VISIBLE);
                                return;
                            } else if (sortChangeAdapter.getSelectedIndex() == 1 || sortChangeAdapter.getSelectedIndex() == 2) {
                                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isAnyMenuState()) {
                                    letterSlideBar.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            if (sortChange != null) {
                                sortChange.setVisibility(View.INVISIBLE);
                            }
                            if (letterSlideBar == null) {
                                return;
                            }
                        }
                        letterSlideBar.setVisibility(View.INVISIBLE);
                    } else {
                        letterSlideBar.setVisibility(View.INVISIBLE);
                        if (sortChange != null) {
                            sortChange.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDragEndDrawer(DragObject dragObject) {

    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return presenter.acceptDrop(dragObject);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.debug(TAG, "dispatchTouchEvent: ev " + ev);
        // An invisible or fully transparent drawer returns false so touches reach the views
        // beneath it. Otherwise the event is always reported as consumed even if no child handled
        // it, and exceptions thrown while dispatching to children are logged instead of
        // propagating.
        if (getVisibility() != VISIBLE || getAlpha() <= 0) {
            return false;
        }
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.error(TAG, "dispatchTouchEvent: ", e);
        }
        return true;
    }

}
