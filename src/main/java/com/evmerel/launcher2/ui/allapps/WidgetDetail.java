/*
 * Shows the widget detail panel of the app drawer. A horizontal ViewPager2 pages through widget
 * provider previews above a slider indicator, and a second display state shows a vertical
 * RecyclerView list instead. Adapters arrive through setViewPagerAdapterWithInfo or
 * setRecyclerViewAdapter, and refreshView then switches visibility between the two states and
 * records currentState, which release later reads. Page selections go through pageChangeCallback,
 * which moves the indicator, sends slide and show reports, and clears the enabled flag of matching
 * smart widgets. The drawer's panel state decides the panel height, top margins and which of the
 * two buttons is visible.
 */
package com.evmerel.launcher2.ui.allapps;

import app.launcher.util.LightThread;
import app.launcher.util.TaskRunner;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import app.grid.PanelStateHolder;
import app.grid.ViewUtils;
import app.grid.WidgetCountUtils;
import app.launcher.accessibility.TalkBackManager;
import app.nightmode.NightModeHelper;
import app.perf.PerformanceManager;
import app.uninstall2.AppExecutors;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.wallpaper.WallpaperColorAbsorbManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetProviderHolder;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.torviria.widget.button.VButton;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import dispatch.ReportParam;

import java.util.List;

import log2.Logger;

import com.vivo.springkit.nestedScroll.NestedListener;

/**
 * Registered as the indicator's click listener in onFinishInflate. Every view field is looked up
 * there, so public methods expect inflation to have finished.
 */
public class WidgetDetail extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "WidgetDetail";
    private VToolbar toolbar = null;
    private ViewPager2 viewPager = null;
    private SliderIndicator indicator;
    private VButton primaryButton;
    private VButton secondaryButton;
    @Nullable
    private WidgetDetailRecyclerView recyclerView = null;
    private WidgetDetailAdapter widgetAdapter;
    /**
     * Set only at the end of refreshView and null before its first call. release uses it to choose
     * which adapter to refresh now and which state to restore after a delay.
     */
    private DisplayState currentState;
    private MoreWidgetDetailAdapter moreWidgetAdapter;
    private NestedScrollLayout nestedLayout;
    /**
     * Last position reported by onPageSelected, or -1 before any selection. refreshIndicator
     * clamps it with Math.max, and handleScrollState compares it with the first and last page.
     */
    private int currentPage = -1;
    /**
     * Delayed refresh that release posts on the launcher handler. It is removed and cleared at the
     * start of the next release, so at most one is queued.
     */
    private Runnable pendingRunnable = null;
    /**
     * Previous selected page, used to detect a user slide. It is null right after a new pager
     * adapter is set, so the selection caused by setting the adapter is not reported as a slide.
     */
    private Integer lastPageIndex = null;
    /**
     * Target page of an indicator-driven scroll, set through setIndicatorScroll. A selection at
     * that index skips the slide report, and any other reported slide resets this back to -1.
     */
    private int indicatorScrollIndex = -1;
    @Nullable
    private NestedScrollLayout topScrollLayout;
    /**
     * Registered on the pager in onFinishInflate and kept for the lifetime of the view.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // The trace section is named after the new state, for example DRAGGING gives
            // widgetDetail_scrollStart, and it is closed at the end of this method.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                    WidgetDetail.this.getScrollTraceName(state));
            super.onPageScrollStateChanged(state);
            Logger.debug(TAG, "onPageScrollStateChanged---state: " + state);
            WidgetDetail.this.handleScrollState(state);
            // nestedLayout is used here without a null check, so the layout must contain
            // R.id.nestedLayout.
            nestedLayout.setPageScrollStateChangeEnd(state == ViewPager2.SCROLL_STATE_IDLE);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Stored before the adapter check, so handleScrollState and refreshIndicator see the
            // newest position even while no adapter is set.
            currentPage = position;
            if (widgetAdapter == null) {
                return;
            }
            Logger.debug(TAG, "onPageChangeCallback nLastPageIndex: " + lastPageIndex
                    + " nIndicatorScrollIndex: " + indicatorScrollIndex
                    + " position: " + position);
            // A slide is reported only when a previous page is known and the position lies inside
            // the list. For example, the first selection after setViewPagerAdapterWithInfo has
            // lastPageIndex null and is skipped.
            if (lastPageIndex != null && position >= 0 && position < widgetAdapter.getItemList().size()) {
                // Pages reached through the indicator are not reported as slides and leave
                // indicatorScrollIndex unchanged.
                if (position != indicatorScrollIndex) {
                    AppWidgetProviderInfo provider = widgetAdapter.getItemList().get(position);
                    if (position > lastPageIndex) {
                        VCodeDataReport.getInstance(getContext()).reportWidgetSlide(provider, "3");
                    } else if (position < lastPageIndex) {
                        VCodeDataReport.getInstance(getContext()).reportWidgetSlide(provider, "3");
                    }
                    indicatorScrollIndex = -1;
                }
            }
            // The indicator update and the show report run for every selection, whether or not a
            // slide was reported.
            updateIndicator(widgetAdapter.getItemCount(), position);
            reportSecondWidgetViewShow(viewPager, position);
            AppWidgetProviderInfo item = widgetAdapter.getItemList().get(position);
            // Only providers listed in smartWidgetProviders go on to the flag clearing. For any
            // other page the position is just remembered.
            if (item == null || !LauncherSpecialConstants.smartWidgetProviders.contains(item.provider)) {
                lastPageIndex = position;
                return;
            }
            // 清除匹配组件的标记
            List<WidgetProviderHolder> widgets = WidgetMenuModel.getInstance().getComponentWidgets();
            // Matches on provider class name and stops at the first match. The preference write
            // through SpProxy happens only when the widget was still enabled, so selecting the
            // page again writes nothing.
            for (WidgetProviderHolder widget : widgets) {
                String name = item.provider.getClassName();
                if (widget != null && widget.getProviderInfo() != null &&
                        name.equals(widget.getProviderInfo().provider.getClassName())) {
                    if (widget.isEnabled()) {
                        widget.setEnabled(false);
                        SpProxy.setWidgetClassNameFlag(name, false);
                    }
                    break;
                }
            }
            // Both exit paths store the position, so the next selection compares against this
            // page.
            lastPageIndex = position;
        }
    };

    /**
     * Used when inflating from XML, and passes default style 0 to the three-argument constructor.
     */
    public WidgetDetail(Context context, AttributeSet bt) {
        this(context, bt, 0);
    }

    public WidgetDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on TaskRunner, so it reads the pager's current item when the task runs. firstVisible is
     * sent only as comp_pos. It returns quietly if the pager holds no WidgetDetailAdapter or the
     * list is empty, and logs any exception instead of throwing.
     */
    public static void reportSecondWidgetViewShow(ViewPager2 viewPager, int firstVisible) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (!(viewPager.getAdapter() instanceof WidgetDetailAdapter)) {
                    return;
                }
                List<AppWidgetProviderInfo> list = ((WidgetDetailAdapter) (viewPager.getAdapter())).getItemList();
                if (list == null || list.size() <= 0) {
                    return;
                }
                try {
                    // The trace begins inside try, so the traceEnd in finally always pairs with
                    // it, even when the report fails.
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "secondWidgetViewShow");
                    // Show state is 2 in small-widget mode and 1 otherwise.
                    int widgetShowState = LauncherEnvironmentManager.getInstance().isSmallWidgetMode() ? 2 : 1;
                    int position = viewPager.getCurrentItem();
                    DrawerContainerView drawerContainer;
                    // The source stays 0 when there is no Launcher instance or no drawer
                    // container.
                    int source = 0;
                    if (Launcher.getInstance() != null
                            && (drawerContainer = Launcher.getInstance().getDrawerContainer()) != null) {
                        source = drawerContainer.getFrom();
                    }
                    AppWidgetProviderInfo info = list.get(position);
                    int widgetType = AppWidgetUtils.getWidgetTypeOf(info);
                    String widgetName = info.label;
                    String widgetClass = info.provider.getClassName();
                    // Widget types 1, 2 and 3 map to mod_type 7, 8 and 9, and any other type sends
                    // -1. For example, getWidgetTypeOf returning 3 reports mod_type 9.
                    int modeType = -1;
                    switch (widgetType) {
                        case 1:
                            modeType = 7;
                            break;
                        case 2:
                            modeType = 8;
                            break;
                        case 3:
                            modeType = 9;
                            break;
                        default:
                            break;
                    }
                    // The event is sent only when the provider has a class name.
                    if (widgetClass != null) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                                "097|33|1|7",
                                ReportParam.of("from_type", source),
                                ReportParam.of("mod_type", modeType),
                                ReportParam.of("mod_name", widgetName),
                                ReportParam.of("mod_title", widgetClass),
                                ReportParam.of("type", widgetShowState),
                                ReportParam.of("comp_pos", firstVisible)
                        );
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "reportSecondWidgetViewShow error:", e);
                } finally {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    /**
     * In dark style the result is always the White resource. Otherwise the system colour for the
     * mode is used unless it is pure Color.WHITE, in which case launcher_global_color takes over,
     * so light style never gets white buttons from here.
     */
    private int getSystemPrimaryColor() {
        int primaryColor = WallpaperColorAbsorbManager.getSystemColorForMode();
        if (LauncherEnvironmentManager.getInstance().isDarkStyle()) {
            return LauncherApplication.getInstance().getResources().getColor(R.color.White, null);
        }
        if (primaryColor != Color.WHITE) {
            return primaryColor;
        }
        return LauncherApplication.getInstance().getResources().getColor(R.color.launcher_global_color, null);
    }

    /**
     * Together with onWindowFocusChanged, this keeps the toolbar background transparent after
     * configuration changes and when focus returns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideToolbarBackground();
    }

    @Override
    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    public void onFinishInflate() {
        // Order matters here: the buttons are looked up before updateToolbarStyle, because
        // updateButtonColor dereferences primaryButton. The pager is looked up before
        // nestedLayout, which reads its first child.
        super.onFinishInflate();
        this.toolbar = findViewById(R.id.detail_widget_header);
        hideToolbarBackground();
        this.viewPager = findViewById(R.id.widget_mul_sel_gridview);

        this.recyclerView = findViewById(R.id.more_widget_detail_recycle_view);

        topScrollLayout = findViewById(R.id.top_scroll_layout);
        if (topScrollLayout != null) {
            topScrollLayout.setTopOverScrollEnable(true);
        }
        nestedLayout = findViewById(R.id.nestedLayout);
        if (nestedLayout != null) {
            // ViewPager2's first child is its internal RecyclerView. The pager snap helper is
            // attached to it and handed to nestedLayout, and the overscroll glow is turned off.
            View viewPagerChild = viewPager.getChildAt(0);
            if (viewPagerChild instanceof RecyclerView) {
                viewPagerChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
                VivoPagerSnapHelper vivoPagerSnapHelper = new VivoPagerSnapHelper();
                vivoPagerSnapHelper.attachToRecyclerView((RecyclerView) viewPagerChild);
                nestedLayout.setVivoPagerSnapHelper(vivoPagerSnapHelper);
            }
        }
        this.primaryButton = this.findViewById(R.id.primary_button);
        this.secondaryButton = this.findViewById(R.id.secondary_button);

        // The optional list is laid out vertically with no overscroll effect.
        if (this.recyclerView != null) {
            this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            this.recyclerView.setLayoutManager(layoutManager);
        }
        updateToolbarStyle();

        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Show reports fire when scrolling comes to rest, and only while the list
                    // holds a MoreWidgetDetailAdapter.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            WidgetDetail.this.recyclerView.getAdapter() instanceof MoreWidgetDetailAdapter) {
                        VCodeDataReport.reportWidgetViewShow(WidgetDetail.this.recyclerView);
                    }
                }
            });
        }
        this.indicator = findViewById(R.id.gridview_indicator);
        this.indicator.setOnClickListener(this);
        this.indicator.setIndicatorType(3);
        // The indicator is bound to the pager before the page callback is registered.
        this.indicator.setViewPager2(this.viewPager);
        this.indicator.adaptLayout();
        this.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Only onScrollStop acts, releasing the main performance boost. The other callbacks are
        // empty.
        nestedLayout.setNestedListener(new NestedListener() {
            @Override
            public void onOverScrollChange(float velocity) {

            }

            @Override
            public void onScrollStop() {
                PerformanceManager.getInstance().releaseMain();
            }

            @Override
            public void onScrollChange(View target, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }

            public void onOverScrollStart() {

            }

            public void onOverScrollEnd() {

            }
        });

        // Gives the back button an accessibility label when the toolbar has one.
        if (toolbar.getNavButtonView() != null) {
            toolbar.getNavButtonView().setContentDescription(getContext().getString(R.string.accessibility_back));
        }
    }

    private void onNavigationClick(View view) {
        // The back arrow closes the whole drawer rather than only this detail page.
        collapseWidgetContainer();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The colour is computed on the calling thread, which is an AppExecutors task when
     * updateButtonColor calls this. Posting to the button applies it on the UI thread.
     */
    private void applyPrimaryColor() {
        int color = getSystemPrimaryColor();
        VButton button = primaryButton;
        if (button != null) {
            button.post(() -> {
                applyButtonColor(button, color);
            });
        }
    }

    /**
     * Text and stroke always get the same colour.
     */
    public static void applyButtonColor(VButton button, int color) {
        button.setTextColor(color);
        button.setStrokeColor(color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideToolbarBackground();
        }
    }

    /**
     * DRAGGING maps to scrollStart and SETTLING to scrollFling. Every other state, idle included,
     * maps to scrollEnd.
     */
    private String getScrollTraceName(int scrollState) {
        String SCROLLSTART = "widgetDetail_scrollStart";
        String SCROLLFLING = "widgetDetail_scrollFling";
        String SCROLLEND = "widgetDetail_scrollEnd";

        if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
            return SCROLLSTART;
        } else if (scrollState == ViewPager2.SCROLL_STATE_SETTLING) {
            return SCROLLFLING;
        }
        return SCROLLEND;
    }

    /**
     * Acts only in dark style and runs on LightThread. Dragging requests a clamp boost of 1200.
     * Idle releases the main boost except on the first or last page: with 5 widgets, resting on
     * page 2 releases it, while resting on page 0 or 4 keeps it. A missing adapter or list also
     * releases it.
     */
    private void handleScrollState(int scrollState) {
        if (LauncherEnvironmentManager.getInstance().isDarkStyle()) {
            LightThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                        PerformanceManager.getInstance().requireClampBoost(1200);
                    } else if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                        if (widgetAdapter != null) {
                            List<AppWidgetProviderInfo> widgetList = widgetAdapter.getItemList();
                            if (widgetList != null) {
                                if (currentPage == widgetList.size() - 1 || currentPage == 0) {

                                } else {
                                    PerformanceManager.getInstance().releaseMain();
                                }
                            } else {
                                PerformanceManager.getInstance().releaseMain();
                            }
                        } else {
                            PerformanceManager.getInstance().releaseMain();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens on page 0 because no provider is given.
     */
    public void setViewPagerAdapter(WidgetDetailAdapter detailAdapter) {
        this.setViewPagerAdapterWithInfo(detailAdapter, null);
    }

    /**
     * Position in the detail pager of the widget whose provider matches the key (its flattened
     * component or its class name), or -1 when it is not listed.
     */
    public int indexOfWidget(String widgetKey) {
        if (widgetAdapter == null || widgetKey == null) {
            return -1;
        }
        List<AppWidgetProviderInfo> list = widgetAdapter.getItemList();
        if (list == null) {
            return -1;
        }
        // Linear scan where the first match wins, so duplicate providers resolve to the lowest
        // index.
        for (int i = 0; i < list.size(); i++) {
            AppWidgetProviderInfo info = list.get(i);
            if (info != null && info.provider != null
                    && (widgetKey.equals(info.provider.flattenToString())
                    || widgetKey.equals(info.provider.getClassName()))) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentItem(int index) {
        // Jumps without animation, and still triggers onPageSelected for the new page.
        this.viewPager.setCurrentItem(index, false);
    }

    /**
     * The drawable is kept and only its alpha is set to 0. Nothing happens when the toolbar has no
     * background.
     */
    public void hideToolbarBackground() {
        if (toolbar != null && toolbar.getBackground() != null) {
            toolbar.setVToolBarBackgroundAlpha(0F);
        }
    }

    /**
     * Slide tracking is reset before setAdapter, so selections caused by this call are not counted
     * as slides. Container layout and indicator margin are applied before the adapter is attached.
     */
    public void setViewPagerAdapterWithInfo(WidgetDetailAdapter detailAdapter, AppWidgetProviderInfo currentInfo) {
        lastPageIndex = null;
        indicatorScrollIndex = -1;
        refreshByContainerState();
        updateIndicatorMargin(indicator);
        this.widgetAdapter = detailAdapter;
        this.viewPager.setAdapter(this.widgetAdapter);
        if (widgetAdapter != null) {
            // The indicator starts at page 0 and is corrected by onPageSelected once
            // setCurrentItem picks the real page.
            this.updateIndicator(widgetAdapter.getItemCount(), 0);
        }

        int viewPagerMargin = getResources().getDimensionPixelOffset(R.dimen.widget_detail_viewpage_margin);
        int arrowMarginH = getResources().getDimensionPixelOffset(R.dimen.widget_page_arrow_margin_h);
        // Keeps two pages on each side built, so neighbouring pages are laid out and can be
        // shifted by the transformer.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // For example, with arrowMarginH 10 and viewPagerMargin 8, the page at position 1
                // moves by -28 px and the page at -1 by +28 px, pulling neighbours toward the
                // centre. In RTL the horizontal sign flips.
                float offset = position * -(arrowMarginH * 2 + viewPagerMargin);
                if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                    if (ViewCompat.getLayoutDirection(viewPager) == ViewPager2.LAYOUT_DIRECTION_RTL) {
                        page.setTranslationX(-offset);
                    } else {
                        page.setTranslationX(offset);
                    }
                } else {
                    page.setTranslationY(offset);
                }
            }
        });
        // The start page is the first item that isSameProvider matches with currentInfo, or 0 when
        // currentInfo is null or nothing matches.
        int position = 0;
        if (currentInfo != null) {
            for (int i = 0; i < detailAdapter.getItemList().size(); i++) {
                if (WidgetCountUtils.isSameProvider(detailAdapter.getItemList().get(i), currentInfo)) {
                    position = i;
                    break;
                }
            }
        }
        this.viewPager.setCurrentItem(position, false);
        refreshView(DisplayState.WidgetDetail);
        // detailAdapter must be non-null: it is dereferenced here and in the loop above without a
        // check.
        widgetAdapter.notifyDataSetChanged();
        hideToolbarBackground();

    }

    /**
     * When the drawer type is 4, the navigation button is hidden and no back icon is set. Night
     * mode or dark style gives white text and the dark icon, anything else black text and the
     * light icon. The method ends by recolouring the buttons.
     */
    public void updateToolbarStyle() {
        Launcher mLauncher = Launcher.getInstance();
        int drawerType = 0;
        if (mLauncher != null && mLauncher.getDrawerContainer() != null) {
            drawerType = mLauncher.getDrawerContainer().getDrawerType();
        }
        if (drawerType == 4) {
            toolbar.setNavigationViewVisiable(View.GONE);
        }
        if (this.toolbar != null) {
            boolean isNightMode = NightModeHelper.isNightMode();
            if (isNightMode || LauncherEnvironmentManager.getInstance().isDarkStyle()) {
                this.toolbar.setTitleTextColor(Color.WHITE);
                this.toolbar.setLeftButtonTextColor(Color.WHITE);
                if (drawerType != 4) {
                    this.toolbar.setNavigationIcon(R.drawable.vigour_back_l_dark);
                }
            } else {
                this.toolbar.setTitleTextColor(Color.BLACK);
                this.toolbar.setLeftButtonTextColor(Color.BLACK);
                if (drawerType != 4) {
                    this.toolbar.setNavigationIcon(R.drawable.vigour_back_l_light);
                }
            }
        }
        updateButtonColor();
    }

    /**
     * Returns -1 without an adapter or for a null or empty class name. Otherwise the adapter's
     * lookup decides.
     */
    public int getPositionOf(final String className) {
        int retIndex = -1;
        if (widgetAdapter == null ||
                TextUtils.isEmpty(className)) {
            return retIndex;
        }
        return widgetAdapter.getPositionForClassName(className);
    }

    /**
     * The detail state shows the pager and hides the top scroll layout. The list state hides the
     * pager, the indicator and both buttons, fills the parent height, and shows the top scroll
     * layout. currentState is recorded only after all view changes.
     */
    private void refreshView(DisplayState state) {
        Logger.debug(TAG, "refreshView state: " + state);

        if (state == DisplayState.WidgetDetail) {
            if (nestedLayout != null) {
                nestedLayout.setVisibility(VISIBLE);
            }

            // The indicator is shown only when there are at least two pages. INVISIBLE keeps its
            // space, so a single widget leaves the layout unchanged.
            indicator.setVisibility(widgetAdapter != null && widgetAdapter.getItemCount() > 1 ? VISIBLE : INVISIBLE);
            indicator.adaptLayout();
            indicator.requestLayout();
            // In half-open mode the secondary button gets its own top margin, before
            // refreshByContainerState sets visibility and height.
            if (!isFullOpen()) {
                int distance = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.half_control_bts_margin_top);
                ViewUtils.setTopMargin(secondaryButton, distance);
            }

            refreshByContainerState();

            if (topScrollLayout != null) {
                topScrollLayout.setVisibility(GONE);
            }
            if (widgetAdapter != null && viewPager != null) {
                indicator.setContentDescription(getResources().getString(R.string.open_widget_detail_with_max_count,
                        viewPager.getCurrentItem() + 1, widgetAdapter.getItemCount()));
            }
        } else {
            if (nestedLayout != null) {
                nestedLayout.setVisibility(View.GONE);
            }
            indicator.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            ViewUtils.setViewHeight(this, ViewGroup.LayoutParams.MATCH_PARENT);
            if (topScrollLayout != null) {
                topScrollLayout.setVisibility(VISIBLE);
            }
        }

        // Positions count from 1: current item 0 of 5 reads as 1 of 5, and the count is 0 when
        // there is no adapter.
        indicator.setContentDescription(getResources().getString(R.string.open_widget_detail_with_max_count,
                viewPager.getCurrentItem() + 1, widgetAdapter == null ? 0 : widgetAdapter.getItemCount()));

        // The TalkBack click hint depends on whether the launcher shows the menu all-apps layout.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps()) {
            TalkBackManager.setClickAndLongClickDelegate(indicator, null, null, getResources().getString(R.string.tb_click_tip_widget_detail), false);
        } else {
            TalkBackManager.setClickAndLongClickDelegate(indicator, null, null, getResources().getString(R.string.tb_click_tip_widget), false);
        }
        currentState = state;
    }

    /**
     * Full-open shows the primary button with full height and the full-mode top margin. Otherwise
     * the secondary button shows and the height comes from getHalfDetailHeight.
     */
    public final void refreshByContainerState() {
        boolean fullOpen = this.isFullOpen();
        Logger.debug(TAG, "refreshByContainerState fullOpen: " + fullOpen);
        if (fullOpen) {
            primaryButton.setVisibility(VISIBLE);
            secondaryButton.setVisibility(View.GONE);
            ViewUtils.setViewHeight(this, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewUtils.setTopMargin(this, (int) getResources().getDimension(R.dimen.widget_detail_top_margin));
        } else {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(VISIBLE);
            ViewUtils.setViewHeight(this, LauncherEnvironmentManager.getInstance().getHalfDetailHeight());
            ViewUtils.setTopMargin(this, (int) getResources().getDimension(R.dimen.half_widget_detail_top_margin));
        }
    }

    /**
     * A closed drawer counts as full open, so layout done while closed uses the full-height
     * settings. Any other drawer state is treated as half open.
     */
    public boolean isFullOpen() {
        return PanelStateHolder.getDrawerState() == PanelStateHolder.DrawerState.FullOpen
                || PanelStateHolder.getDrawerState() == PanelStateHolder.DrawerState.Close;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Uses the nearest DrawerContainerView ancestor. A visible detail is hidden before the drawer
     * closes, and the widget container's scroll is reset last. Nothing happens outside a drawer
     * container.
     */
    public void collapseWidgetContainer() {
        DrawerContainerView drawerContainer = LauncherUtilities.findParentOfType(this, DrawerContainerView.class);
        if (drawerContainer != null) {
            if (drawerContainer.getWidgetContainerView().isDetailShow()) {
                drawerContainer.hideWidgetDetail(true, true);
            }
            drawerContainer.closeDrawer(true, true);
            drawerContainer.getWidgetContainerView().resetScroll();
        }
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Re-applies the theme colours to the buttons and redraws the page indicator. */
    public void refreshTheme() {
        updateButtonColor();
        refreshIndicator();
    }

    public void updateButtonColor() {
        // Follow colour is turned off first so the explicit colours set below stay in place.
        primaryButton.setFollowColor(false);
        // Dark style sets white at once on the calling thread. Other styles compute the colour on
        // AppExecutors and post it back through applyPrimaryColor.
        if (LauncherEnvironmentManager.getInstance().isDarkStyle()) {
            primaryButton.setTextColor(Color.WHITE);
            primaryButton.setStrokeColor(Color.WHITE);
        } else {
            AppExecutors.execute(() -> {
                applyPrimaryColor();
            });
        }
    }

    /**
     * For a MoreWidgetDetail instance, only the pager adapter is refreshed. Otherwise any queued
     * refresh is cancelled, the adapter of the current state refreshes now, and the other state is
     * re-shown 50 ms later. From WidgetDetail, the pager refreshes, then refreshView(WidgetList)
     * runs and the list adapter refreshes, which leaves currentState as WidgetList.
     */
    public void release() {
        Logger.debug(TAG, "release");
        TraceHelper.instance.beginTraceWithResult("WidgetDetail Release");
        if (this instanceof MoreWidgetDetail && this.widgetAdapter != null) {
            this.widgetAdapter.notifyDataSetChanged();
            return;
        }
        Handler handler = Launcher.getInstance() != null ? Launcher.getInstance().getHandler() : null;
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        if (handler != null && currentState == DisplayState.WidgetDetail) {
            if (widgetAdapter != null) {
                widgetAdapter.notifyDataSetChanged();
            }
            if (moreWidgetAdapter != null) {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshView(DisplayState.WidgetList);
                        moreWidgetAdapter.notifyDataSetChanged();
                    }
                };
            }
            handler.postDelayed(pendingRunnable, 50);
        } else if (handler != null && currentState == DisplayState.WidgetList) {
            if (moreWidgetAdapter != null) {
                moreWidgetAdapter.notifyDataSetChanged();
            }
            if (widgetAdapter != null) {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshView(DisplayState.WidgetDetail);
                        widgetAdapter.notifyDataSetChanged();
                    }
                };
            }
            handler.postDelayed(pendingRunnable, 50);
        }
        TraceHelper.instance.endTraceInstance();
    }

    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    /**
     * Does nothing when the layout has no list view.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollTo(0);
        }
    }

    public VToolbar getDetailTitleContent() {
        return toolbar;
    }

    /**
     * Call before the indicator changes the page, so the selection at this index is not reported
     * as a slide.
     */
    public void setIndicatorScroll(int index) {
        indicatorScrollIndex = index;
    }

    /**
     * The adapter is attached only when a top scroll layout exists, but the view always switches
     * to the list state. The adapter must be non-null because it is refreshed without a check.
     */
    public void setRecyclerViewAdapter(MoreWidgetDetailAdapter adapter) {
        this.moreWidgetAdapter = adapter;
        if (topScrollLayout != null) {
            this.recyclerView.setAdapter(this.moreWidgetAdapter);
        }
        refreshView(DisplayState.WidgetList);
        moreWidgetAdapter.notifyDataSetChanged();
    }

    /**
     * Before any selection currentPage is -1, so the indicator is redrawn at page 0.
     */
    public void refreshIndicator() {
        if (widgetAdapter != null) {
            updateIndicator(widgetAdapter.getItemCount(), Math.max(currentPage, 0));
        }
    }

    /**
     * Accepts a current page from 0 to totalPage inclusive. For example, total 3 and current 1
     * sets level 1 and, with TalkBack on, reads 2 of 3. A total of 0 clears the indicator, and
     * negative pages are ignored.
     */
    private void updateIndicator(int totalPage, int currentPage) {
        if (indicator == null) {
            return;
        }
        Logger.debug(TAG, "updateIndicator setTotal and level" + " totalPage:" + totalPage + ",currentPage:" + currentPage);
        if (totalPage > 0 && currentPage >= 0 && currentPage <= totalPage) {
            indicator.setTotalLevel(totalPage);
            indicator.setCurrentLevel(currentPage);
            if (TalkBackManager.getInstance().isEnabled()) {
                indicator.setContentDescription(getResources().getString(R.string.open_widget_detail_with_max_count,
                        currentPage + 1, totalPage));
            }
        } else if (totalPage == 0) {
            indicator.setTotalLevel(0);
        }
    }


    /**
     * The top margin follows the same full or half choice as refreshByContainerState.
     */
    public void updateIndicatorMargin(SliderIndicator indicator) {
        Context context = indicator.getContext();
        if (isFullOpen()) {
            ViewUtils.setTopMargin(indicator, (int) context.getResources().getDimension(R.dimen.widget_indicator_top_margin));
        } else {
            ViewUtils.setTopMargin(indicator, (int) context.getResources().getDimension(R.dimen.half_widget_indicator_top_margin));
        }
    }

    /**
     * Always reports the WidgetDetail content type.
     */
    public ContentType getType() {
        return ContentType.WidgetDetail;
    }

    /**
     * Closes this detail page back to the widget list.
     */
    public void closeDetail() {
        // Goes through the Launcher singleton instead of the view parents and leaves the drawer
        // open, unlike collapseWidgetContainer.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            launcher.getDrawerContainer().hideWidgetDetail(true, true);
        }
    }

    /**
     * Restyles the toolbar first, then forces whichever adapters are attached to rebind.
     */
    public void notifyAdaptersChanged() {
        updateToolbarStyle();
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public WidgetDetailRecyclerView getWidgetDetailRecyclerView() {
        return recyclerView;
    }

    public enum ContentType {
        WidgetDetail,        //展示正常组件选择列表,左右切换
        MoreWidgetDetail    //展示更多组件列表
    }

    /**
     * State passed to refreshView and checked by release to decide what to refresh.
     */
    public enum DisplayState {
        WidgetList,      //展示列表
        WidgetDetail     //展示详情
    }

}
