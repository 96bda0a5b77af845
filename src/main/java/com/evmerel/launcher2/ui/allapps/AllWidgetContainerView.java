/*
 * Hosts the widget drawer: a four-column grid of widget groups with a search box, plus two sliding
 * detail pages (widget detail and the "more" page). The detail pages, tab bar and dim layers
 * belong to the surrounding drawer container and are wired in by setupBrotherView. Widget data
 * comes from the menu model through loadWidgetsFromMenu or loadSimpleWidgetsFromMenu, is sorted,
 * diffed against displayedWidgets, and the adapter update is posted to the launcher's main
 * handler. Searches run on an executor and come back through applySearchResult, which swaps in the
 * search adapter; clearSearch and refreshAdapter swap the list adapter back. State such as
 * initialized, detailShow, searchQuery and the search-report flags is shared by these paths and
 * cleared again by release, the reset methods and reportSearchEnd.
 */
package com.evmerel.launcher2.ui.allapps;

import app.launcher.contract.LauncherView;

import app.launcher.util.LightThread;
import app.launcher.util.WidgetLoader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewRootImpl;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import com.android.internal.graphics.drawable.BackgroundBlurDrawable;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetGroupInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.InternetReminderView;
import com.evmerel.launcher2.ui.VTipsLayout;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import com.google.android.material.tabs.TabLayout;
import com.torviria.widget.toolbar.VToolbar;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;
import app.nightmode.NightModeHelper;
import app.perf.PerformanceManager;
import app.uninstall2.AppExecutors;
import app.uninstall2.PresenterView;
import app.workspace.AllWidgetsPresenter;
import allapps.controller.AppLibraryViewController;
import anim2.AnimatorCallbackAdapter;
import compat.reflection.ConfigurationReflection;
import dispatch.ReportParam;
import launcher.search.SearchShortCutAndWidgetManager;
import launcher.transition.FrameDetector;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import sysutil.SystemServices;
import widget2.WidgetsModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Drag callbacks are forwarded to the AllWidgetsPresenter given to setPresenter. onDragStart,
 * onDragEnd, accept, onDragFinished and onDragBegin use it without a null check, so a presenter
 * must be set before drags reach this view. onItemAdded and onLauncherStateChanged skip the call
 * when it is null.
 */
public class AllWidgetContainerView extends FrameLayout implements PresenterView, LauncherView {
    private static final String TAG = "Launcher.AllWidgetContainerView";
    /**
     * Length in milliseconds of the settings-icon fade animator built in setupJumpSettingFade.
     */
    private static final long JUMP_SETTING_FADE_DURATION = 250L;
    /**
     * Converted from dp to pixels in updateLayoutMargins and used as the reminder bar's base top
     * margin, before the search box height is added to it.
     */
    private static final int MARGIN_LARGE = 16;

    /**
     * Each curve comes in a pair. When the detail page opens ("hiding" in the animators), the _IN
     * curve of a pair is used; when the list comes back, the _OUT curve is used. SCALE_IN and
     * SCALE_OUT shape the detail page's own slide across the screen.
     */
    public static final PathInterpolator SCALE_IN = new PathInterpolator(0.19f, 0.14f, 0.25f, 1.0f);
    public static final PathInterpolator FADE_IN = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public static final PathInterpolator SCALE_OUT = new PathInterpolator(0.44f, 0.35f, 0.43f, 1.0f);
    public static final PathInterpolator FADE_OUT = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * SLIDE_IN and SLIDE_OUT shape the parallax shift of the list, tab bar, settings icon and dim
     * layer. The fades of the chrome and dim layer use ALPHA_IN while the detail opens and LINE_IN
     * while it closes. JUMP_FADE times the settings-icon fade.
     */
    public static final PathInterpolator SLIDE_IN = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator ALPHA_IN = new PathInterpolator(0.30f, 0.00f, 0.30f, 1.00f);
    public static final PathInterpolator SLIDE_OUT = new PathInterpolator(0.31f, 0.31f, 0.30f, 1.00f);
    public static final PathInterpolator LINE_IN = new PathInterpolator(0.00f, 0.71f, 0.00f, 1.00f);
    public static final PathInterpolator JUMP_FADE = new PathInterpolator(0.25f, 0.10f, 0.25f, 1.00f);

    /**
     * Sets the direction of the settings-icon fade. With true, the animator's 1→0 value is applied
     * as is, so the icon fades out and ends at alpha 0. With false, the value is inverted, so the
     * icon fades in and ends at 1.
     */
    public boolean jumpSettingVisible = true;
    /**
     * Filled in onFinishInflate. screenWidth sets the search box padding in updateLayoutMargins,
     * and screenHeight sets the detail toolbar top margin in updateDetailTopMargins.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * -1 means the enter animation has not been looked up yet. The first settings click resolves
     * the platform "activity_open_enter" animation id and caches it here for later clicks.
     */
    public int openEnterAnim = -1;

    /**
     * Only the listener from the latest applyNativeBlur call is kept here. Each call removes it
     * from the new target before it installs a fresh one.
     */
    public View.OnAttachStateChangeListener blurAttachListener;

    /**
     * Set by markFromOther and consumed by the next handleEndAfterDrawerOpen, which clears it and
     * treats that entry as coming from "enter_widget_drawer_in_other".
     */
    public boolean fromOther;
    /**
     * The constructor's context. It is used to build the adapters, blur views and report
     * instances, so it must outlive them.
     */
    public Context hostContext = null;
    public AllAppViewGroup allAppView = null;
    public AllWidgetRecyclerView widgetRecyclerView = null;
    /**
     * The detail pages and their boards do not come from this view's own layout. setupBrotherView
     * looks them up in the drawer container, so they stay null until a container is available, and
     * release(true) clears them again.
     */
    public WidgetDetail widgetDetail = null;
    public MoreWidgetDetail moreWidgetDetail = null;
    public RelativeLayout widgetDetailBoard = null;
    public RelativeLayout moreWidgetDetailBoard = null;
    /**
     * emptyIcon and emptyContainer form the "no results" state. The icon's background is cast to
     * AnimatedVectorDrawable and restarted whenever the empty state is shown or re-themed.
     */
    public ImageView emptyIcon;
    public LinearLayout emptyContainer;
    public SearchWidgetsBox searchBox;

    public AllWidgetContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllWidgetContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;

        // A copy is taken rather than a reference, because onConfigurationChanged diffs incoming
        // configurations against this snapshot and then overwrites it.
        lastConfig = new Configuration(getResources().getConfiguration());
    }

    /**
     * Acts only before prepareOpen has set initialized. It queues an immediate load with loadStyle
     * 1, which notifyDataChanged never filters out, and then wires the sibling views. It does not
     * set initialized itself, so each call before the first open repeats this work.
     */
    public void prepareWidgetDetail() {
        if (!isInitialized()) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Logger.debug(TAG, "initWidgetDetail");
                DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
                notifyDataChanged(0, 1, null);
                setupBrotherView(drawerContainerView);
            }
        }
    }

    /**
     * Runs when a search finishes. An empty result shows the empty state and starts its animation;
     * otherwise the empty state is hidden. A span lookup for the result groups is installed, the
     * search adapter gets the data and replaces the list's adapter, and the flags that
     * reportSearchEnd reads are set.
     */
    public void applySearchResult(final List<WidgetGroupInfo> groups, String query) {
        if (groups.size() == 0) {
            emptyContainer.setVisibility(VISIBLE);
            // The cast assumes updateSearchIcon has put an AnimatedVectorDrawable on the icon. A
            // null background only skips the animation.
            AnimatedVectorDrawable animatedVector = (AnimatedVectorDrawable) emptyIcon.getBackground();
            if (animatedVector != null){
                animatedVector.start();
                Logger.debug(TAG, "doSearch  animatedVector start");
            }

        } else {
            emptyContainer.setVisibility(GONE);
        }

        // The grid has 4 spans. A checked or expanded group fills the row (4), a collapsed group
        // takes half (2), and positions past the list end also get 2. Example: groups [collapsed,
        // expanded, collapsed] give spans 2, 4, 2, so the first and third each sit alone on a row
        // next to empty space. The lookup reads the captured list, so later changes to that list
        // change the spans.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(groups.size() <= i){
                    Logger.debug(TAG, "showWidgetSearchResult:  result");
                    return 2;
                }
                if(groups.get(i).isChecked() || groups.get(i).isExpanded() ){
                    return 4;
                }

                return 2;
            }
        });
        mSearchAdapter.updateData(groups, query);
        mSearchAdapter.updateData(groups, query);
        mDecoration.resetSearchStart();

        // The list now shows mSearchAdapter. clearSearch and refreshAdapter(true) put
        // widgetAdapter back.
        if (widgetRecyclerView != null) {
            widgetRecyclerView.setAdapter(mSearchAdapter);
        }

        // These three flags drive reportSearchEnd. A search with results that nobody clicked
        // reports "1", and a search with no results reports "0". resultClicked starts false and
        // only markResultClicked sets it.
        searchActive = true;
        resultClicked = false;
        searchHasResult = groups.size() != 0;
    }

    public SearchWidgetsBox getSearchWidgetBox() {
        return searchBox;
    }

    /**
     * A null view returns at once and leaves the previous icon and tips layout in place.
     * initListener builds the fade animator and the click handler; the visibility is applied in
     * both cases.
     */
    public void setJumpSettingView(ImageView jumpSettingView,
                                   boolean jumpSettingVisible,
                                   boolean initListener, VTipsLayout vTipsLayout) {
        if (jumpSettingView == null) {
            return;
        }
        this.jumpSettingIcon = jumpSettingView;
        this.tipsLayout = vTipsLayout;
        if (initListener) {
            setJumpSettingListener();
        }
        setJumpSettingIconVisible(jumpSettingVisible);
    }

    /**
     * Marks that the drawer has been entered from the given source. Each known source string sets
     * its own flag in LauncherEnvironmentManager, and hasFirstEnterWidget reads the same flags
     * back. Unknown strings record nothing.
     */
    public void recordWidgetDrawerEnter(String from) {
        // 记录
        if ("enter_widget_drawer_in_classic".equals(from)) {
            LauncherEnvironmentManager.getInstance().setEnterWidgetInClassic();
        } else if ("enter_widget_drawer_in_drawer".equals(from)) {
            LauncherEnvironmentManager.getInstance().setEnterWidgetInDrawer();
        } else if ("enter_widget_drawer_in_menu".equals(from)) {
            LauncherEnvironmentManager.getInstance().setEnterWidgetInMenu();
        } else if ("enter_widget_drawer_in_hibroad".equals(from)) {
            LauncherEnvironmentManager.getInstance().setEnterWidgetInHibroad();
        } else if ("enter_widget_drawer_in_other".equals(from)) {
            LauncherEnvironmentManager.getInstance().setEnterWidgetInOther();
        }
    }

    /**
     * Clean-up once the drawer has closed. The running search is reported, the search box is
     * emptied, both detail pages are hidden, and the list is made visible, moved back into place
     * and scrolled to its top. A swipe-up close skips re-attaching the adapter.
     */
    public void handleEndAfterAllAppClosed(boolean isSwipeUpGesture) {
        Logger.debug(TAG, "handleEndAfterAllAppClosed isSwipeUpGesture:" + isSwipeUpGesture);
        reportSearchEnd();
        // searchBox is used without a check. initViews sets it during onFinishInflate, so this
        // method must only run after inflation.
        searchBox.hideInput();
        searchBox.clearSearchInput();
        searchBox.switchToNormalMode();
        if (widgetDetail != null) {
            widgetDetail.setVisibility(INVISIBLE);
        }
        if (moreWidgetDetail != null) {
            moreWidgetDetail.setVisibility(INVISIBLE);
        }
        if (widgetRecyclerView != null) {
            widgetRecyclerView.setVisibility(VISIBLE);
            widgetRecyclerView.setTranslationY(0);
            widgetRecyclerView.scrollToTopDirect();
        }
        if (widgetAdapter != null) {
            widgetAdapter.refreshActiveTips();
        }
        if (jumpSettingIcon != null) {
            jumpSettingIcon.setAlpha(1f);
        }
        // refreshAdapter(true) puts widgetAdapter back on the list, replacing any search adapter
        // left there, and tells the launcher the restore is done.
        if (!isSwipeUpGesture) {
            refreshAdapter(true);
        }
    }

    /**
     * Chooses one of three network-permission paths. If network use is not allowed and this source
     * has never been entered, the entry is recorded, any visible reminder bar is hidden, and the
     * permission dialog is shown. If it is not allowed but the source has been seen, the reminder
     * bar is shown. If it is allowed, a visible bar is hidden. Example: source
     * "enter_widget_drawer_in_menu", not allowed, no menu entry recorded → dialog.
     */
    public void handleEndAfterDrawerOpen(String from, Context context) {
        Logger.debug(TAG, "handleEndAfterDrawerOpen= " + from
                + "; mIsFromOther = " + fromOther + "; isUserAllowInternetWork= " +
                LauncherEnvironmentManager.getInstance().isUserAllowInternetWork());
        // A pending markFromOther replaces the caller's source, and it is used only once.
        if (fromOther) {
            from = "enter_widget_drawer_in_other";
            fromOther = false;
        }
        if (!LauncherEnvironmentManager.getInstance().isUserAllowInternetWork() && !hasFirstEnterWidget(from)) {
            if (internetReminder != null && internetReminder.getVisibility() != GONE) {
                internetReminder.setVisibility(GONE);
                updateInternetReminder(false);
                updateLayoutMargins();
            }
            // Both runnables are handed to showAllowNetworkDialog. actionCustom leaves the
            // reminder bar showing. actionCancel hides it and asks every widget package to check
            // for updates.
            Runnable actionCustom = new Runnable() {
                @Override
                public void run() {
                    updateInternetReminder(true);
                }
            };
            Runnable actionCancel = new Runnable() {
                @Override
                public void run() {
                    updateInternetReminder(false);
                    WidgetPackageManager.getInstance().pluginCheckUpdateByPackageAll("permission agree when drawer Open");
                }
            };
            // The entry is recorded before the dialog appears. The next entry from the same source
            // then takes the reminder-bar branch instead of opening a second dialog.
            recordWidgetDrawerEnter(from);
            LauncherUtilities.showAllowNetworkDialog(context, true, actionCancel, actionCustom);
        } else if (!LauncherEnvironmentManager.getInstance().isUserAllowInternetWork()) {
            updateInternetReminder(true);
        } else {
            if (internetReminder != null && internetReminder.getVisibility() != GONE) {
                updateInternetReminder(false);
            }
        }
    }

    /**
     * Returns the stored "entered before" flag for a known source string. Unknown or null sources
     * give false, which keeps handleEndAfterDrawerOpen on its dialog branch for them.
     */
    public boolean hasFirstEnterWidget(String from) {
        boolean result = false;
        if ("enter_widget_drawer_in_classic".equals(from)) {
            result = LauncherEnvironmentManager.getInstance().hasEnterWidgetInClassic();
        } else if ("enter_widget_drawer_in_drawer".equals(from)) {
            result = LauncherEnvironmentManager.getInstance().hasEnterWidgetInDrawer();
        } else if ("enter_widget_drawer_in_menu".equals(from)) {
            result = LauncherEnvironmentManager.getInstance().hasEnterWidgetInMenu();
        } else if ("enter_widget_drawer_in_hibroad".equals(from)) {
            result = LauncherEnvironmentManager.getInstance().hasEnterWidgetInHibroad();
        } else if ("enter_widget_drawer_in_other".equals(from)) {
            result = LauncherEnvironmentManager.getInstance().hasEnterWidgetInOther();
        } else {
            result = false;
        }
        Logger.debug(TAG, "hasFirstEnterWidget caller= " + from + "; hasFirstEnterWidget= " + result);
        return result;
    }

    /**
     * Night mode and native blur both use the night empty-state drawable; otherwise the light one
     * is used. setBackground installs a new drawable, which does not play by itself, so the
     * animation is restarted if the empty state is currently visible.
     */
    public final void updateSearchIcon() {
        if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
            if (emptyIcon != null) {
                emptyIcon.setBackground(getResources().getDrawable(R.drawable.allapps_widget_search_empty_night, null));
            }
        } else {
            if (emptyIcon != null) {
                emptyIcon.setBackground(getResources().getDrawable(R.drawable.allapps_widget_search_empty, null));
                emptyIcon.invalidateDrawable(getResources().getDrawable(R.drawable.allapps_widget_search_empty, null));
            }
        }
        if(emptyContainer != null && emptyContainer.getVisibility() == VISIBLE && emptyIcon != null) {
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) emptyIcon.getBackground();
            if (animatedVectorDrawable != null){
                animatedVectorDrawable.start();
                Logger.debug(TAG, "animatedVectorDrawable  start");
            }
        }
    }

    public void resetSearchBox() {
        if(searchBox != null) {
            searchBox.clearSearchInput();
            searchBox.switchToNormalMode();
        }
    }

    public void resetSearchBoxIfEmpty() {
        if(searchBox != null)searchBox.resetIfEmpty();
    }

    public void showSearchBox() {
        // Only a GONE box is made visible; an INVISIBLE one stays as it is.
        if (searchBox != null && searchBox.getVisibility() == GONE) {
            searchBox.setVisibility(VISIBLE);
        }
    }

    /**
     * Called from onFinishInflate. The grid, both adapters and mGridLayoutManager are created only
     * when the launcher already has a drawer container. Otherwise they stay null, and clearSearch,
     * applySearchResult and refreshAdapter, which use them without checks, rely on this branch
     * having run.
     */
    public final void initViews() {
        DrawerContainerView mDrawerContainerView = null;
        if(Launcher.getInstance() != null) {
            mDrawerContainerView = Launcher.getInstance().getDrawerContainer();
        }
        searchBox = findViewById(R.id.all_widget_searchbox);

        // Both taps expand the drawer to full only when its controller is an
        // AppLibraryViewController; other controller types ignore them. A clear tap also empties
        // the input, but only on that same path.
        searchBox.setSearchOnLisener(new SearchWidgetsBox.OnSearchListener() {
            @Override
            public void onSearchBoxClicked() {
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    DrawerContainerView localDrawerContainerView = launcher.getDrawerContainer();
                    Logger.debug(TAG, "initAllWidgetContainerViewOS2 onClick localDrawerContainerView =" + localDrawerContainerView);
                    if ((localDrawerContainerView != null)
                            && (localDrawerContainerView.getViewController() instanceof AppLibraryViewController)) {
                        Logger.debug(TAG, "initAllWidgetContainerViewOS2 onClick localDrawerContainerView end");
                        ((AppLibraryViewController) localDrawerContainerView.getViewController()).openFull();
                    }
                }
            }

            @Override
            public void onClearClicked() {

                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    DrawerContainerView localDrawerContainerView = launcher.getDrawerContainer();
                    Logger.debug(TAG, "initAllWidgetContainerViewOS2 onClearBtnClick =" + localDrawerContainerView);
                    if ((localDrawerContainerView != null)
                            && (localDrawerContainerView.getViewController() instanceof AppLibraryViewController)) {
                        Logger.debug(TAG, "initAllWidgetContainerViewOS2 onClearBtnClick end");
                        ((AppLibraryViewController) localDrawerContainerView.getViewController()).openFull();
                        searchBox.clearSearchInput();
                    }
                }
            }
        });

        emptyContainer = findViewById(R.id.allwidget_empty);
        emptyIcon = findViewById(R.id.all_widget_search_empty_icon);
        // The empty state stays hidden until a search comes back with no groups.
        emptyContainer.setVisibility(View.GONE);
        allAppView = findViewById(R.id.allapp_layout);
        mNestedScrollLayout = findViewById(R.id.allwidget_scroll_layout);
        mNestedScrollLayout.setTopOverScrollEnable(true);
        if (mDrawerContainerView != null) {
            widgetRecyclerView = findViewById(R.id.all_widget_list);
            widgetRecyclerView.setScrollContainer(false);
            widgetRecyclerView.requestLayout();
            widgetRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // A vertical grid with 4 spans. The span lookups installed later decide whether an
            // item fills a row (4) or half of it (2).
            mGridLayoutManager = new GridLayoutManager(hostContext, 4, GridLayoutManager.VERTICAL, false);
            widgetRecyclerView.setLayoutManager(mGridLayoutManager);
            // Both adapters are created once and swapped on the same list: widgetAdapter for the
            // normal list and mSearchAdapter for search results.
            widgetAdapter = new AllWidgetRecyclerAdapterOS2(hostContext);
            mSearchAdapter = new AllWidgetSearchRecyclerAdapterOS2(hostContext);
            widgetRecyclerView.addItemDecoration(mDecoration);
            widgetRecyclerView.setAdapter(widgetAdapter);
            // Zero durations and no change animations mean DiffUtil updates and adapter swaps
            // redraw items in place, without fades or moves.
            disableItemAnimations(widgetRecyclerView);

            // The sibling views are wired first because widgetDetail, which gets the outline
            // below, comes from the drawer container.
            setupBrotherView(mDrawerContainerView);
            updateSearchIcon();

            if (widgetDetail != null) {
                // The outline is recomputed from the view's current size and clips the detail page
                // to a rounded rectangle with the app-wide corner radius.
                widgetDetail.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (view != null) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                                    LauncherUtilities.getRoundRadius(LauncherApplication.getAppContext()));
                        }
                    }
                });
                widgetDetail.setClipToOutline(true);
            }
        }
        // A touch ending anywhere in the list area hides the soft keyboard through this view's
        // window token.
        allAppView.setOnTouchScrollListener(new AllAppViewGroup.OnTouchScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTouchEnd(float mFx, float mFy) {
                // 触摸UI通知输入法隐藏
                SystemServices.getInputMethodManager().hideSoftInputFromWindow(AllWidgetContainerView.this.getWindowToken(), 0);
            }
        });
    }

    /**
     * Assumes the list has an item animator that is a SimpleItemAnimator, which the default
     * animator of RecyclerView is. A null or different animator would throw here.
     */
    public void disableItemAnimations(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The order matters: initViews must run first so widgetRecyclerView exists for the scroll
     * listener, and the screen size must be known before the reminder calls updateLayoutMargins.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();

        // In landscape, screenHeight is taken from getScreenWidth. In multi-window mode, 15% of
        // the screen height is removed; example: height 2400 gives 2400 − (int)(2400 × 0.15) =
        // 2040.
        if(Launcher.getInstance()!=null && Launcher.getInstance().isLandscape()){
            screenHeight = LauncherEnvironmentManager.getInstance().getScreenWidth();
        }else if(Launcher.getInstance()!=null && Launcher.getInstance().isInMultiWindowMode()){
            float multiWindowScale = getInMultiWindowScale();
            int statusbarHeight = (int)(LauncherEnvironmentManager.getInstance().getScreenHeight() * multiWindowScale);
            screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight() - statusbarHeight;
        }
        // Frame-drop detection runs from the start of a drag until the list is idle again, and
        // each state change is wrapped in a trace section named by getScrollTraceName.
        if(widgetRecyclerView != null)widgetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    FrameDetector.getInstance().resetState("allWidgets_scroll");
                    FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.WidgetScroll);
                }
                String traceName = getScrollTraceName(newState);
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceName);
                Logger.debug(TAG, "onScrollStateChanged,newState:" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Widget exposure is reported only when scrolling settles, for the items
                    // visible at that moment.
                    AllWidgetRecyclerView view = widgetRecyclerView;
                    VCodeDataReport.reportWidgetExposure(view);
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                  FrameDetector.getInstance().endDetect("com.evmerel.launcher2", FrameDetector.AnimType.WidgetScroll);
                }
            }
        });
        // 滑动误差检测
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 添加网络提醒
        internetReminder = findViewById(R.id.allwidget_internet_reminder);
        // A tap on the reminder opens the network dialog inside GlobalWidgets when that screen has
        // been resumed, and otherwise inside this view's context. The dialog's action is posted to
        // the launcher handler, where it recomputes the margins and starts an update check of all
        // widget packages.
        if (internetReminder != null) {
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    final Launcher launcher = Launcher.getInstance();
                    if ((launcher != null) && (launcher.getHandler() != null)) {
                        launcher.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayoutMargins();
                                WidgetPackageManager.getInstance().pluginCheckUpdateByPackageAll("permission agree when click");
                            }
                        });
                    }
                }
            };
            internetReminder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalWidgets object = GlobalWidgets.getInstance();
                    boolean isAdded = object != null && object.hasBeenResumed();
                    if (isAdded) {
                       LauncherUtilities.showAllowNetworkDialog(object, false, action, null);
                    } else {
                        LauncherUtilities.showAllowNetworkDialog(getContext(), false, action, null);
                    }
                }
            });
            internetReminder.setSpannedString(getContext().getText(R.string.widget_internet_reminder));
            internetReminder.setReminderTextColor(Color.WHITE);
            // The reminder starts with its show flag off, and this call also lays out the margins
            // for that state.
            updateInternetReminder(false);
        }
    }

    /**
     * Called when a search result is tapped, so reportSearchEnd does not send the "no click"
     * report for this search.
     */
    public void markResultClicked(){
        resultClicked = true;
    }

    /**
     * Reports only if a search was active. Results without a click report "1", no results report
     * "0", and a clicked result reports nothing here. All four fields are reset in every case, so
     * a second call right after reports nothing.
     */
    public void reportSearchEnd(){
        if(searchActive){
            if(searchHasResult && !resultClicked){
                VCodeDataReport.getInstance(hostContext).reportWidgetSearch("1", lastSearchQuery, "null",
                        "null", "null");
            }
            if(!searchHasResult){
                VCodeDataReport.getInstance(hostContext).reportWidgetSearch("0", lastSearchQuery, "null",
                        "null", "null");
            }
        }
        searchActive = false;
        searchHasResult = false;
        resultClicked = false;
        lastSearchQuery = "";
    }

    /**
     * Dragging maps to "scrollStart" and settling to "scrollFling"; idle and any other state map
     * to "scrollEnd".
     */
    public final String getScrollTraceName(int newState){
        if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
            return "allWidgets_scrollStart";
        }
        return newState == RecyclerView.SCROLL_STATE_SETTLING ? "allWidgets_scrollFling" : "allWidgets_scrollEnd";
    }

    /**
     * enter=true brings the list back and enter=false opens the detail page, as setDetailVisible
     * passes it. The animated path cancels a running detail animator first, so two animators never
     * drive the same translations. The instant path only toggles visibility, and when the detail
     * opens with native blur it puts a fresh blur view on the board.
     */
    public final void showDetailAnim(final boolean enter, final View effectiveViews, final View effectiveViewm, boolean withAnimation) {
        if (effectiveViews == null || effectiveViewm == null) {
            return;
        }
        updateDetailBoardColor();

        if (withAnimation) {
            //取消之前的动画
            if (detailAnimator != null && detailAnimator.isRunning()) {
                detailAnimator.cancel();
            }
            detailAnimator = createDetailAnimator(enter, effectiveViews, effectiveViewm, tabLayout);

            if(detailAnimator != null) {
                if(!enter){
                    detailAnimator.setDuration(450);
                } else {
                    detailAnimator.setDuration(450);
                }
                detailAnimator.start();
            }
        } else {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showDetailAnimP1_" + enter);
            if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled() && !enter) {
                if (widgetDetailBoard != null) {
                    // 打开显示模糊背景
                    widgetDetailBoard.setVisibility(VISIBLE);
                    View blurView = new View(hostContext);
                    applyNativeBlur(blurView, hostContext.getResources().getColor(R.color.global_widget_blur_color, null));
                    widgetDetailBoard.removeAllViews();
                    widgetDetailBoard.addView(blurView);
                }
            }

            if (contentPager != null) {
                contentPager.setVisibility(enter ? VISIBLE : INVISIBLE);
            }
            if (widgetDetail != null) {
                widgetDetail.setVisibility(enter ? INVISIBLE : VISIBLE);
                if(!enter){
                    widgetDetail.setAlpha(1);
                }
            }
        }

        // The keyboard is hidden whenever the detail page opens. While a query is live, the search
        // box's input focus is enabled on that side and blocked when the list comes back.
        if (!enter) {
            searchBox.hideInput();
            if(searchQuery != null) searchBox.enableInputFocus();
        } else {
            if(searchQuery != null) searchBox.blockInputFocus();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void hideSearchInput(){
        searchBox.hideInput();
    }

    /**
     * True when the pager is still shifted sideways, for example after an interrupted slide.
     * exitDetail uses this to close the detail page even when detailShow is already false.
     */
    public boolean isDetailTranslated(){
        if(contentPager != null){
            return contentPager.getTranslationX() != 0.0f;
        }
        return false;
    }

    public boolean isDetailShow() {
        return detailShow;
    }

    /**
     * Reads the reminder's show flag, not its actual visibility. A missing reminder logs and
     * returns false.
     */
    public boolean isInternetReminderShown() {
        if (internetReminder == null) {
            Logger.info2(TAG, "updateInternetReminderView is null");
            return false;
        }
        return internetReminder.isShow();
    }

    /**
     * The query is stored twice: searchQuery is cleared by clearSearch, and lastSearchQuery by
     * reportSearchEnd. WidgetLoadTask gets this view and runs on an AppExecutors thread, so
     * nothing here touches the views.
     */
    public void doSearch(String query) {
        searchQuery = query;
        lastSearchQuery = query;
        Logger.debug(TAG, "doSearch mQueryStr =" + searchQuery + ", getContainerType() =" + getContainerType());
        AppExecutors.execute(new WidgetLoadTask(this, query));
    }

    /**
     * Leaves search mode. The normal span lookup over the live displayedWidgets is restored:
     * layout type 1 takes half a row, other types and out-of-range positions take the full row.
     * Example: types [2, 1, 1, 2] give spans 4, 2, 2, 4. The empty state is hidden and the list
     * returns to its top with widgetAdapter.
     */
    public void clearSearch() {
        searchQuery = null;
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(displayedWidgets.size() <= i){
                    return 4;
                }
                if(displayedWidgets.get(i).getLayoutType() != 1){
                    return 4;
                }

                return 2;
            }
        });

        emptyContainer.setVisibility(View.GONE);
        widgetRecyclerView.scrollToTopDirect();
        widgetRecyclerView.setAdapter(widgetAdapter);
    }

    /**
     * After a theme change, the search box colours, the detail page and the empty-state icon are
     * refreshed.
     */
    public void resetDetailState(){
        if(searchBox != null) searchBox.updateColors();

        if(widgetDetail != null) {
            widgetDetail.refreshTheme();
        }
        updateSearchIcon();
    }

    /**
     * Nothing is drawn at once, because the view root only exists after the target is attached. On
     * attach, reflection takes the target's ViewRootImpl, creates a background blur drawable with
     * the given colour, radius 200 and full alpha, sets it as the background, and then switches on
     * an optimized blur mode. Any reflective failure is logged and leaves the target without a
     * blur background. Detach does nothing, so the listener stays and runs again on every
     * re-attach.
     */
    public void applyNativeBlur(final View target, final int color) {
        if (target == null) {
            Logger.error(TAG, "getNativeBlur view is null !");
            return;
        }
        if (blurAttachListener != null) {
            target.removeOnAttachStateChangeListener(blurAttachListener);
        }
        blurAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Method getViewRootImplMethod;
                try {
                    Class<?> viewClazz = Class.forName("android.view.View");
                    getViewRootImplMethod = viewClazz.getMethod("getViewRootImpl");
                    if (getViewRootImplMethod != null) {
                        getViewRootImplMethod.setAccessible(true);

                        ViewRootImpl viewRootImpl = (ViewRootImpl) getViewRootImplMethod.invoke(target);
                        if (viewRootImpl != null) {
                            Class<?> viewRootImplClazz = Class.forName("android.view.ViewRootImpl");
                            Method drawableMethod = viewRootImplClazz.getDeclaredMethod("createBackgroundBlurDrawable");
                            if (drawableMethod != null) {
                                drawableMethod.setAccessible(true);

                                BackgroundBlurDrawable d = (BackgroundBlurDrawable) drawableMethod.invoke(viewRootImpl);
                                d.setColor(color);
                                d.setBlurRadius(200);
                                d.setAlpha(0xFF);
                                target.setBackground(d);
                            }

                            Method method = viewRootImplClazz.getDeclaredMethod("enableOptimizedKawaseBlur");
                            if (method != null) {
                                method.setAccessible(true);
                                method.invoke(viewRootImpl);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "ViewRootImpl enableOptimizedKawaseBlur() failed", e);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };

        target.addOnAttachStateChangeListener(blurAttachListener);
    }

    /**
     * The colour is computed on LightThread and applied on the launcher handler. Native blur gives
     * a dark transparent colour. Night mode gives a grey that darkens as the night-mode level
     * rises: base = (int)(22 − level/100 × 22), so level 50 gives rgb(11, 11, 11) and level 100
     * gives black. Otherwise a light transparent colour is used.
     */
    public void updateDetailBoardColor() {
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                if (res == null) {
                    Logger.error(TAG, "updateWidgetDetailBoardColor: res is null!");
                    return;
                }

                int color = 0;
                if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
                    color = res.getColor(R.color.h_widget_drawer_children_transparent_color_dark);
                } else if (NightModeHelper.isNightMode()) {
                    final int base = (int) (22.0f - ConfigurationReflection.getNightModeLevel(res.getConfiguration()) / 100.0f * 22.0f);
                    color = Color.rgb(base, base, base);
                } else {
                    color = res.getColor(R.color.widget_drawer_children_transparent_color);
                }

                // Skips work when the colour equals the last applied one. setupBrotherView resets
                // bgColor to TRANSPARENT, so a fresh wiring applies its colour unless the computed
                // colour is transparent.
                if (bgColor == color) {
                    return;
                }

                if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
                    return;
                }
                final int finalColor = color;
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Both boards must exist. Otherwise neither is painted and bgColor keeps
                        // its old value, so the next call tries again.
                        if (widgetDetailBoard == null || moreWidgetDetailBoard == null) {
                            return;
                        }

                        if (bgColor != finalColor) {
                            bgColor = finalColor;
                        }

                        widgetDetailBoard.setBackgroundColor(finalColor);
                        moreWidgetDetailBoard.setBackgroundColor(finalColor);
                    }
                });
            }
        });
    }

    /**
     * Builds the detail slide but does not start it; showDetailAnim sets its duration and starts
     * it. hiding is true while the detail page opens. effectiveViews is the list side (the content
     * pager) and effectiveViewm is the detail page. dimLayer is used without a check on the blur
     * path and in onStart, so setupBrotherView must have run.
     */
    @SuppressLint("ResourceAsColor")
    public final ValueAnimator createDetailAnimator(final boolean enter, final View effectiveViews, final View effectiveViewm,
            final TabLayout tabLayout) {

        final boolean isAppLibraryViewController = Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null
                && Launcher.getInstance().getDrawerContainer().getViewController() instanceof AppLibraryViewController;

        final boolean hiding = !enter;
        Context context = LauncherApplication.getAppContext();

        // The detail page travels between the full screen width (off-screen right) and 0, while
        // the list side shifts only by the smaller parallax distance slideDistance.
        final float newTranslationX = LauncherEnvironmentManager.getInstance().getScreenWidth();
        final float slideDistance = context.getResources().getDimensionPixelSize(R.dimen.h_widget_detail_translationx);

        Logger.debug(TAG, "hideOrShowDetailAnim: newTranslationX = " + newTranslationX);

        // The lowest alpha the tab bar and settings icon fade to: 0.7 normally, or 0 when the
        // display config disables fading.
        final float localfadeOutAlphaValue = LauncherEnvironmentManager.getInstance().getDisplayConfig().isFadeDisabled() ? 0 : 0.70f;

        if(widgetDetailBoard != null) widgetDetailBoard.removeAllViews();
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showDetailAnimStart_" + enter);
        // With native blur, a 600 ms boost is requested, a blur view is placed on the board, and
        // the dim layer is shown at full alpha. Without blur, a 450 ms single boost is requested.
        // onEnd releases the boost in both cases.
        if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
            PerformanceManager.getInstance().requirePerfWithSf(600, true, TAG);
            // 打开显示模糊背景
            if (widgetDetailBoard != null) {
                widgetDetailBoard.setVisibility(VISIBLE);
                View blurView = new View(hostContext);
                applyNativeBlur(blurView, hostContext.getResources().getColor(R.color.global_widget_blur_color, null));

                widgetDetailBoard.removeAllViews();
                widgetDetailBoard.addView(blurView);
            }
            dimLayer.setVisibility(VISIBLE);
            dimLayer.setAlpha(1);
        } else {
            PerformanceManager.getInstance().requireSingleBoost(450);
        }
        if (widgetDetail != null) {
            widgetDetail.refreshByContainerState();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        final ValueAnimator localDetailAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Each curve reshapes the same raw fraction. Opening: the list, tab bar, icon and dim
        // layer move left by slideDistance × slideFraction, and the detail page moves by width ×
        // (1 − scaleFraction). Example: width 1080, slideDistance 300, slide and scale fractions
        // 0.5 → list at −150, detail at 540. The chrome alpha is 1 − 0.3 × alphaFraction, ending
        // at 0.7, and the dim alpha rises from 0 to 0.3.
        localDetailAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onUpdate(ValueAnimator widgetDetailAnimator) {
                float rawFraction = localDetailAnimator.getAnimatedFraction();

                float slideFraction = hiding ? SLIDE_IN.getInterpolation(rawFraction) : SLIDE_OUT.getInterpolation(rawFraction);
                float alphaFraction = hiding ? ALPHA_IN.getInterpolation(rawFraction) : LINE_IN.getInterpolation(rawFraction);
                float scaleFraction = hiding ? SCALE_IN.getInterpolation(rawFraction) : SCALE_OUT.getInterpolation(rawFraction);
                float fadeFraction = hiding ? FADE_IN.getInterpolation(rawFraction) : FADE_OUT.getInterpolation(rawFraction);

                if (hiding) {
                    effectiveViews.setTranslationX(-slideDistance * slideFraction);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(-slideDistance * slideFraction);
                        tabLayout.setAlpha(1.0f - (1.0f - localfadeOutAlphaValue) * alphaFraction);
                    }
                    // When the drawer is run by an AppLibraryViewController, the settings icon is
                    // left out of every phase of this animation.
                    if (jumpSettingIcon != null && !isAppLibraryViewController) {
                        jumpSettingIcon.setTranslationX(-slideDistance * slideFraction);
                        jumpSettingIcon.setAlpha(1.0f - (1.0f - localfadeOutAlphaValue) * alphaFraction);
                    }
                    getDimLayerOf(AllWidgetContainerView.this).setAlpha(alphaFraction * 0.3f);
                    getDimLayerOf(AllWidgetContainerView.this).setTranslationX(-slideDistance * slideFraction);
                    effectiveViewm.setTranslationX(newTranslationX * (1 - scaleFraction));
                } else {
                    effectiveViews.setTranslationX(slideDistance * slideFraction - slideDistance);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(slideDistance * slideFraction - slideDistance);
                        tabLayout.setAlpha(localfadeOutAlphaValue + (1.0f - localfadeOutAlphaValue) * alphaFraction);
                    }
                    if (jumpSettingIcon != null && !isAppLibraryViewController) {
                        jumpSettingIcon.setTranslationX(slideDistance * slideFraction - slideDistance);
                        jumpSettingIcon.setAlpha(localfadeOutAlphaValue + (1.0f - localfadeOutAlphaValue) * alphaFraction);
                    }
                    getDimLayerOf(AllWidgetContainerView.this).setAlpha(0.3f - alphaFraction * 0.3f);
                    getDimLayerOf(AllWidgetContainerView.this).setTranslationX(slideFraction * slideDistance - slideDistance);
                    effectiveViewm.setTranslationX(newTranslationX * scaleFraction);
                }
            }
        });

        localDetailAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onStart(Animator animation) {
                Logger.debug(TAG, "hideOrShowDetailAnim onAnimationStart enter = " + hiding);
                dimLayer.setVisibility(VISIBLE);
                if (hiding) {
                    effectiveViews.setTranslationX(0);
                    effectiveViews.setVisibility(VISIBLE);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(0);
                        tabLayout.setVisibility(VISIBLE);
                    }
                    if (jumpSettingIcon != null && !isAppLibraryViewController) {
                        jumpSettingIcon.setTranslationX(0);
                        setJumpSettingIconVisible(true);
                    }
                    if (!enter) {
                        closeTips();
                    }
                    effectiveViewm.setAlpha(1f);
                    effectiveViewm.setTranslationX(newTranslationX);
                } else {
                    effectiveViews.setTranslationX(-slideDistance);
                    effectiveViews.setVisibility(VISIBLE);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(-slideDistance);
                        tabLayout.setVisibility(VISIBLE);
                    }
                    if (jumpSettingIcon != null && !isAppLibraryViewController) {
                        jumpSettingIcon.setTranslationX(-slideDistance);
                        setJumpSettingIconVisible(true);
                    }
                    effectiveViewm.setTranslationX(0);

                    Logger.debug(TAG, "AllWidgetContainerView out alpha before reset:" + widgetDetailBoard.getAlpha());
                }
                // On the simple launcher, the shake drop-target bar is told which way the detail
                // slide is going.
                if (Launcher.getInstance() != null && LauncherEnvironmentManager.getInstance().isSimpleLauncher()) {
                    Launcher.getInstance().getShakeDropTargetBar().onWidgetDetailAnimStart(hiding);
                }
                effectiveViewm.setVisibility(VISIBLE);
                if (widgetDetailBoard != null) {
                    widgetDetailBoard.setAlpha(1f);
                    widgetDetailBoard.setVisibility(VISIBLE);
                }

            }

            @Override
            public void onEnd(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showDetailAnimEnd");
                Logger.debug(TAG, "hideOrShowDetailAnim onAnimationEnd enter = " + hiding);
                dimLayer.setVisibility(INVISIBLE);
                if (!hiding) {
                    if (widgetDetailBoard != null) {
                        widgetDetailBoard.removeAllViews();
                    }
                }

                PerformanceManager.getInstance().release();
                if (hiding) {
                    effectiveViews.setTranslationX(-slideDistance);
                    effectiveViews.setVisibility(INVISIBLE);
                    // tabLayout is checked for null here as in onUpdate and onStart.
                    if (tabLayout != null) {
                        tabLayout.setVisibility(INVISIBLE);
                        tabLayout.setAlpha(localfadeOutAlphaValue);
                    }
                    effectiveViewm.setTranslationX(0);
                    effectiveViewm.setVisibility(VISIBLE);
                    effectiveViewm.setAlpha(1f);
                    if(dimLayer != null) dimLayer.setAlpha(0.6f);
                } else {
                    resetWidgetContainer();
                }

                if (jumpSettingIcon != null && !isAppLibraryViewController) {
                    setJumpSettingIconVisible(enter);
                }

                if(enter) {
                    showTips();
                }

                // Page-time accounting. Each reporting branch sends the time since the drawer's
                // stored timestamp, sets the current page name (a fixed name or one taken from the
                // detail page) and restarts the timestamp. The branch is chosen by the direction
                // and by whether the detail list shows a MoreWidgetDetailAdapter. Opening onto
                // that adapter reports exposure instead.
                DrawerContainerView localDrawerContainerView = null;
                if(Launcher.getInstance() != null) {
                    localDrawerContainerView = Launcher.getInstance().getDrawerContainer();
                }
                if(localDrawerContainerView != null && effectiveViewm instanceof WidgetDetail) {
                    RecyclerView outRv = ((WidgetDetail)effectiveViewm).getWidgetDetailRecyclerView();
                    if(!enter) {
                        if(outRv != null && outRv.getAdapter() instanceof MoreWidgetDetailAdapter) {
                            VCodeDataReport.reportWidgetExposure(outRv);
                        } else {
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportPageDuration(System.currentTimeMillis() - localDrawerContainerView.getTime());
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).setCurrentPage("first_widget_page");
                            localDrawerContainerView.setTime(System.currentTimeMillis());
                        }
                    } else {
                        if(outRv != null && !(outRv.getAdapter() instanceof MoreWidgetDetailAdapter)) {
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportPageDuration(System.currentTimeMillis() - localDrawerContainerView.getTime());
                            String pgName = VCodeDataReport.getInstance(LauncherApplication.getAppContext()).getPageName((WidgetDetail)effectiveViewm);
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).setCurrentPage(pgName);
                            localDrawerContainerView.setTime(System.currentTimeMillis());
                        }
                    }
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
        return localDetailAnimator;
    }

    /**
     * Same structure as showDetailAnim, for the "more" page: setMoreDetailVisible passes
     * widgetDetail as the list side. The instant path does not use the parameters. It toggles
     * widgetRecyclerView and moreWidgetDetail directly and, on opening with blur, only requests
     * the boost.
     */
    public final void showMoreDetailAnim(final boolean enter, final View effectiveViews, final View effectiveViewm, boolean withAnimation) {
        if (effectiveViews == null || effectiveViewm == null) {
            return;
        }

        updateDetailBoardColor();

        if (withAnimation) {
            //取消之前的动画
            if (moreDetailAnimator != null && moreDetailAnimator.isRunning()) {
                moreDetailAnimator.cancel();
            }
            moreDetailAnimator = createMoreDetailAnimator(enter, effectiveViews, effectiveViewm, tabLayout);

            if(moreDetailAnimator != null) {
                if(!enter){
                    moreDetailAnimator.setDuration(450);
                } else {
                    moreDetailAnimator.setDuration(450);
                }
                moreDetailAnimator.start();
            }
        } else {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showMoreDetailAnimP1_" + enter);
            if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled() && !enter) {
                PerformanceManager.getInstance().requirePerfWithSf(600, true, TAG);
            }

            if (widgetRecyclerView != null) {
                widgetRecyclerView.setVisibility(enter ? VISIBLE : INVISIBLE);
            }
            if (moreWidgetDetail != null) {
                moreWidgetDetail.setVisibility(enter ? INVISIBLE : VISIBLE);
                if(!enter){
                    moreWidgetDetail.setAlpha(1);
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * A reduced copy of createDetailAnimator. Only the list side, the "more" page and moreDimLayer
     * move; there is no tab bar, settings icon or chrome fade. moreDimLayer is reached through
     * getMoreDimLayerOf without a check, so setupBrotherView must have found it. The position and
     * alpha formulas match the detail animator.
     */
    public final ValueAnimator createMoreDetailAnimator(final boolean enter, final View effectiveViews, final View effectiveViewm, final TabLayout tabLayout) {
        final boolean hiding = !enter;
        Context context = LauncherApplication.getAppContext();
        final float newTranslationX = LauncherEnvironmentManager.getInstance().getScreenWidth();
        final float slideDistance = context.getResources().getDimensionPixelSize(R.dimen.h_widget_detail_translationx);

        Logger.debug(TAG, "hideOrShowMoreDetailAnim: newTranslationX = " + newTranslationX);

        if(moreWidgetDetailBoard != null) moreWidgetDetailBoard.removeAllViews();
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showMoreDetailAnimStart_" + enter);
        if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
            PerformanceManager.getInstance().requirePerfWithSf(600, true, TAG);
            // 打开显示模糊背景
            if (moreWidgetDetailBoard != null) {
                moreWidgetDetailBoard.setVisibility(VISIBLE);
                View blurView = new View(hostContext);
                applyNativeBlur(blurView, hostContext.getResources().getColor(R.color.global_widget_blur_color, null));

                moreWidgetDetailBoard.removeAllViews();
                moreWidgetDetailBoard.addView(blurView);
            }
        } else {
            PerformanceManager.getInstance().requireSingleBoost(450);
        }
        if (moreWidgetDetail != null) {
            moreWidgetDetail.refreshByContainerState();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        final ValueAnimator localDetailAnimator = ValueAnimator.ofFloat(0f, 1f);
        localDetailAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onUpdate(ValueAnimator widgetDetailAnimator) {
                super.onUpdate(widgetDetailAnimator);
                float rawRate = localDetailAnimator.getAnimatedFraction();
                float slideRate = hiding ? SLIDE_IN.getInterpolation(rawRate) : SLIDE_OUT.getInterpolation(rawRate);
                float alphaRate = hiding ? ALPHA_IN.getInterpolation(rawRate) : LINE_IN.getInterpolation(rawRate);
                float scaleRate = hiding ? SCALE_IN.getInterpolation(rawRate) : SCALE_OUT.getInterpolation(rawRate);
                float fadeRate = hiding ? FADE_IN.getInterpolation(rawRate) : FADE_OUT.getInterpolation(rawRate);

                if (hiding) {
                    effectiveViews.setTranslationX(-slideDistance * slideRate);
                    getMoreDimLayerOf(AllWidgetContainerView.this).setAlpha(alphaRate * 0.3f);
                    getMoreDimLayerOf(AllWidgetContainerView.this).setTranslationX(-slideDistance * slideRate);
                    effectiveViewm.setTranslationX(newTranslationX * (1 - scaleRate));
                } else {
                    effectiveViews.setTranslationX(slideDistance * slideRate - slideDistance);
                    getMoreDimLayerOf(AllWidgetContainerView.this).setAlpha(0.3f - alphaRate * 0.3f);
                    getMoreDimLayerOf(AllWidgetContainerView.this).setTranslationX(slideRate * slideDistance - slideDistance);
                    effectiveViewm.setTranslationX(newTranslationX * scaleRate);
                }
            }
        });

        // As in the detail animator, the start positions are set explicitly, and the board is
        // shown so the blur view added above is visible during the slide.
        localDetailAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onStart(Animator animation) {
                Logger.debug(TAG, "hideOrShowMoreDetailAnim onAnimationStart enter = " + hiding);
                getMoreDimLayerOf(AllWidgetContainerView.this).setVisibility(VISIBLE);
                if (hiding) {
                    effectiveViews.setTranslationX(0);
                    effectiveViews.setVisibility(VISIBLE);
                    effectiveViewm.setTranslationX(newTranslationX);
                    effectiveViewm.setAlpha(1f);
                } else {
                    effectiveViews.setTranslationX(-slideDistance);
                    effectiveViews.setVisibility(VISIBLE);
                    effectiveViewm.setTranslationX(0);
                }

                effectiveViewm.setVisibility(VISIBLE);

                if (moreWidgetDetailBoard != null) {
                    moreWidgetDetailBoard.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onEnd(Animator animation) {
                // A close ends in resetMoreWidgetDetail, which also clears moreDetailShow. An
                // opening leaves the list side parked off to the left and invisible.
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "showMoreDetailAnimEnd");
                Logger.debug(TAG, "hideOrShowDetailAnim onAnimationEnd enter = " + hiding);
                getMoreDimLayerOf(AllWidgetContainerView.this).setVisibility(INVISIBLE);
                if (!hiding) {
                    if (moreWidgetDetailBoard != null) {
                        moreWidgetDetailBoard.removeAllViews();
                    }
                }

                PerformanceManager.getInstance().release();
                if (hiding) {
                    effectiveViews.setTranslationX(-slideDistance);
                    effectiveViews.setVisibility(INVISIBLE);
                    effectiveViewm.setTranslationX(0);
                    effectiveViewm.setVisibility(VISIBLE);
                    effectiveViewm.setAlpha(1f);
                    getMoreDimLayerOf(AllWidgetContainerView.this).setAlpha(0.6f);
                } else {
                    resetMoreWidgetDetail();
                }

                DrawerContainerView localDrawerContainerView = null;
                if (Launcher.getInstance() != null) {
                    localDrawerContainerView = Launcher.getInstance().getDrawerContainer();
                }
                // Page time is accounted only when the "more" page's inner list exists. Opening
                // names the page from the "more" page; closing names it "first_widget_page".
                if (localDrawerContainerView != null && effectiveViewm instanceof MoreWidgetDetail) {
                    RecyclerView outRv = ((MoreWidgetDetail)effectiveViewm).getWidgetDetailRecyclerView();
                    if (outRv != null) {
                        if (enter) {
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportPageDuration(System.currentTimeMillis() - localDrawerContainerView.getTime());
                            String pgName = VCodeDataReport.getInstance(LauncherApplication.getAppContext()).getPageName((MoreWidgetDetail) effectiveViewm);
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).setCurrentPage(pgName);
                            localDrawerContainerView.setTime(System.currentTimeMillis());
                        } else {
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportPageDuration(System.currentTimeMillis() - localDrawerContainerView.getTime());
                            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).setCurrentPage("first_widget_page");
                            localDrawerContainerView.setTime(System.currentTimeMillis());
                        }
                    }
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });

        return localDetailAnimator;
    }

    public void markFromOther() {
        fromOther = true;
    }

    /**
     * The adapter of the normal list, created in initViews. Its display mode is also this
     * container's type.
     */
    public AllWidgetRecyclerAdapterOS2 widgetAdapter = null;
    public AllWidgetRecyclerAdapterOS2 getAdapterOs2() {
        return widgetAdapter;
    }

    public AllWidgetSearchRecyclerAdapterOS2 getSearchAdapterOs2() {
        return mSearchAdapter;
    }

    /**
     * Returns the adapter's display mode, or −1 before initViews has made an adapter. Mode 1 makes
     * notifyAllWidgetsChanged and doGlobalSearchWidget use globalWidgets; any other mode uses
     * appWidgets and the "more" list.
     */
    public int getContainerType() {
        if (widgetAdapter != null) {
            return widgetAdapter.getDisplayMode();
        }
        return -1;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Set by the first prepareOpen and cleared by release. While false, notifyDataChanged drops
     * loadStyle 2–4, and prepareWidgetDetail may load early.
     */
    public boolean initialized = false;

    /**
     * The platform touch slop, read in onFinishInflate, by which sideways movement must exceed
     * vertical movement in dispatchTouchEvent.
     */
    public int mTouchSlop;

    //记录控件Recyclerview的数据源
    public List<WidgetInfo2> displayedWidgets = new ArrayList<>();//最终集合
    /**
     * displayedWidgets is the list the adapter shows and the old side of each DiffUtil run.
     * appWidgets and globalWidgets cache the last non-empty loads of each kind. moreWidgets holds
     * the extra list handed to the adapter. All four are changed in place, never replaced.
     */
    public List<WidgetInfo2> appWidgets = new ArrayList<>();//APP集合
    public List<WidgetInfo2> globalWidgets = new ArrayList<>();//GLOBAL集合
    public List<WidgetInfo2> moreWidgets = new ArrayList<>();//更多软件集合

    /** Work waiting for the next list update (for example locating a widget); run once, then dropped. */
    public Runnable pendingCallback;

    /**
     * A static accessor for pendingCallback.
     */
    public static Runnable getPendingCallback(AllWidgetContainerView thiz) {
        return thiz.pendingCallback;
    }

    public void setPendingCallback(Runnable callback) {
        pendingCallback = callback;
    }

    /** Runs the callback waiting for the list update and forgets it. */
    public void applyCallback(Runnable callback) {
        // The field is cleared before the run, so a callback that registers a new one through
        // setPendingCallback keeps it.
        pendingCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    public List<WidgetInfo2> getAllWidgets() {
        // Returns the live list, not a copy; every load clears and refills it.
        return displayedWidgets;
    }

    /** A widget package changed (downloaded, removed, updated): the list reloads after the delay. */
    public void notifyWidgetChanged(int delay, int loadStyle, String packageName) {
        // Forwards unchanged to notifyDataChanged, so loadStyle 2–4 is dropped until the container
        // has been initialized.
        notifyDataChanged(delay, loadStyle, packageName);
    }

    /** Loads the widget list before the drawer first shows it (the list is still empty). */
    public void preloadWidgets() {
        loadWidgetsFromMenu();
    }

    /** The lighter load, used when the environment asks for optimized widget loading. */
    public void loadWidgetsOptimized() {
        loadSimpleWidgetsFromMenu();
    }

    /** The full load of every widget group. */
    public void loadWidgetsNormally() {
        loadWidgetsFromMenu();
    }

    /** Detail pages closed, search cleared and the list scrolled back to its top. */
    public void resetWidgetList() {
        resetState();
    }

    /**
     * Does not load anything itself; it asks WidgetLoader's handler for message 0 after delay ms.
     * Requests merge: while a message 0 is waiting, new ones are dropped even when their delay is
     * shorter, and packageName is only logged. Example: a call with 500 and then one with 0 → one
     * load at about 500 ms. loadStyle 2, 3 and 4 are refused before initialization; every other
     * style passes.
     */
    public void notifyDataChanged(int delay, int loadStyle, String packageName) {
        Logger.debugWithCallers(TAG, "notifyDataSetChanged delay = " + delay + ", loadStyle = " + loadStyle + ";pkg " + packageName + ";init " + initialized);
        if((loadStyle == 2 || loadStyle == 3 || loadStyle == 4) && !initialized){
            Logger.debug(TAG, "notifyDataSetChanged  AllWidgetContainerView has not init.");
            return;
        }
        if (!WidgetLoader.getInstance().getHandler().hasMessages(0)) {
            WidgetLoader.getInstance().getHandler().sendEmptyMessageDelayed(0, delay);
        }
    }

    /**
     * The menu model fills the lists, and they reach notifyAllWidgetsChanged in this order:
     * globalList becomes appWidgets, largeWidgetsList becomes globalWidgets, and appendWidgetInfos
     * becomes moreWidgets. The component library call adds to globalList after loadAllWidgets has
     * filled it.
     */
    public void loadWidgetsFromMenu() {
        WidgetMenuModel model = WidgetMenuModel.getInstance();
        ArrayList<WidgetInfo2> globalList = new ArrayList<>();
        ArrayList<WidgetInfo2> largeWidgetsList = new ArrayList<>();
        ArrayList<WidgetInfo2> appendWidgetInfos = new ArrayList<>();
        model.loadAllWidgets(hostContext, globalList, appendWidgetInfos);
        model.loadComponentLibraryWidgets(globalList, largeWidgetsList);
        notifyAllWidgetsChanged(globalList, largeWidgetsList, appendWidgetInfos);
    }

    /**
     * The lighter load: a single simple list goes through setMoreWidgets and replaces everything
     * shown.
     */
    public void loadSimpleWidgetsFromMenu() {
        WidgetMenuModel model = WidgetMenuModel.getInstance();
        ArrayList<WidgetInfo2> simpleWidgetsList = new ArrayList<>();
        model.loadSimpleWidgets(hostContext, simpleWidgetsList);
        setMoreWidgets(simpleWidgetsList);
    }

    /**
     * Both caches are emptied first, even when the input is null, in which case the shown list
     * stays as it was. The input is copied and sorted, and outside search every item takes the
     * full row.
     */
    public void setMoreWidgets(final List<WidgetInfo2> moreWidgets) {
        if (appWidgets != null) {
            appWidgets.clear();
        }
        if (globalWidgets != null) {
            globalWidgets.clear();
        }
        if(moreWidgets == null){
            return;
        }
        Logger.debug(TAG, ",moreWidgets size:" + moreWidgets.size());
        final List<WidgetInfo2> allWidgets = new ArrayList<>(moreWidgets);
        if (null != widgetAdapter) {
            widgetAdapter.sortWidgets(allWidgets);
        }

        Logger.debug(TAG, ",moreWidgets:" + this.moreWidgets.size() + ",getContainerType()=" + getContainerType());
        if(searchQuery == null && mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 4;
                }
            });
        }

        // The diff must be computed before displayedWidgets is cleared, because the callback reads
        // that list as the old data. Moves are not detected.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new AllWidgetDiffCallback(displayedWidgets, allWidgets), false);

        displayedWidgets.clear();
        // The field this.moreWidgets is cleared, while the posted runnable hands the method's
        // parameter of the same name to initWidgetLists.
        this.moreWidgets.clear();
        displayedWidgets.addAll(allWidgets);

        Launcher launcher = Launcher.getInstance();
        if ((null != launcher) && (null != launcher.getHandler())) {
            // Adapter changes happen on the launcher's main handler. The lists and the diff are
            // captured, and both the adapter and the list are checked again there because they may
            // be missing at run time.
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (widgetAdapter != null && widgetRecyclerView != null) {
                        widgetAdapter.initWidgetLists(allWidgets, moreWidgets);
                        result.dispatchUpdatesTo(widgetAdapter);
                        widgetRecyclerView.scrollToTopDirectIfAtTop();
                    }
                }
            });
        }
    }

    /**
     * 整理小部件数据并反馈到小部件列表中
     */
    public void notifyAllWidgetsChanged(List<WidgetInfo2> appWidgets,
                                        List<WidgetInfo2> globalWidgets, List<WidgetInfo2> moreWidgets) {
        // Null or empty inputs keep the previous caches, so a load that returns nothing for one
        // kind does not blank it. Mode 1 shows globalWidgets and other modes show appWidgets; with
        // loadWidgetsFromMenu that means the component-library large widgets in mode 1.
        if (appWidgets != null && appWidgets.size() > 0) {
            this.appWidgets.clear();
            this.appWidgets.addAll(appWidgets);
        }
        if (globalWidgets != null && globalWidgets.size() > 0) {
            this.globalWidgets.clear();
            this.globalWidgets.addAll(globalWidgets);
        }
        final List<WidgetInfo2> allWidgets = new ArrayList<>();
        if (getContainerType() == 1) {
            allWidgets.addAll(this.globalWidgets);
        } else {
            allWidgets.addAll(this.appWidgets);
        }

        Logger.debug(TAG, "notifyDataSetChangedImpl allWidgets size:" + allWidgets.size()
                + ",moreWidgets size:" + ((moreWidgets != null)? moreWidgets.size() : "null")
                + ",globalWidgets size:" +  ((globalWidgets != null)? globalWidgets.size() : "null"));

        // The span rule for normal mode, installed only outside search so a reload does not break
        // the results layout: layout type 1 takes half a row (2 of 4 spans), and other types take
        // the full row.
        if(searchQuery == null && mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if(allWidgets.size() <= i){
                        return 4;
                    }
                    if(allWidgets.get(i).getLayoutType() != 1){
                        return 4;
                    }

                    return 2;
                }
            });
        }
        // Both lists are sorted in place before they are shared, so the search manager and the
        // adapter see the same order.
        if(null != widgetAdapter) {
            widgetAdapter.sortWidgets(allWidgets);
            widgetAdapter.sortWidgets(moreWidgets);
        }

        SearchShortCutAndWidgetManager.getInstance().postWidgetUpdate(allWidgets, moreWidgets);

        // As in setMoreWidgets, the diff reads the old displayedWidgets, so it must run before the
        // list is replaced.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new AllWidgetDiffCallback(displayedWidgets, allWidgets), false);
        displayedWidgets.clear();
        displayedWidgets.addAll(allWidgets);

        // The "more" list is replaced only by a non-empty list, just like the two caches above.
        if (moreWidgets != null && moreWidgets.size() > 0) {
            this.moreWidgets.clear();
            this.moreWidgets.addAll(moreWidgets);
        }

        Logger.debug(TAG, "notifyWidgetDataSetChanged mAllWidgets:" + displayedWidgets.size() + ",allWidgets:" + allWidgets.size()
                + ",moreWidgets:" + this.moreWidgets.size() + ",getContainerType()=" + getContainerType());

        // The adapter update needs the launcher's main handler. DiffUpdater gets the new list and
        // the precomputed diff and applies them there.
        if ((Launcher.getInstance() == null) || (Launcher.getInstance().getHandler() == null)) {
            return;
        }
        Launcher.getInstance().getHandler().post(new DiffUpdater(this, allWidgets, result));
    }

    /**
     * Finds the widget group that an outside search points at and opens its detail page. First, a
     * layout-type-2 group of mainPkgName. Then a type-2 group whose ids contain pkgName, or whose
     * package is pkgName. Then a group holding a provider from the package that WidgetsModel maps
     * pkgName to. Last, the local "more" list. A provider whose class equals className becomes the
     * target. Without a match, openWidgetDetail returns without opening anything.
     */
    public void doGlobalSearchWidget(String mainPkgName, String pkgName, String className, String shareSrc) {
        Logger.debug(TAG, "doGlobalSearchWidget: type = " + shareSrc + ",mainPkg = " + mainPkgName + ", pkg = " + pkgName + ", className = " + className);
        List<WidgetInfo2> findWidgets = new ArrayList<>();
        List<WidgetInfo2> allWidget = new ArrayList<>();
        List<WidgetInfo2> localMore = new ArrayList<>();
        boolean findMore = false;
        boolean findCanUse = false;
        //找到的目的控件
        AppWidgetProviderInfo find = null;
        // Mode 1 searches only globalWidgets and leaves localMore empty, so the last stage can add
        // nothing there.
        if(getContainerType() == 1) {
            if(globalWidgets != null) {
                allWidget.addAll(globalWidgets);
            }
        } else {
            if(displayedWidgets != null) {
                allWidget.addAll(displayedWidgets);
            }
            if(moreWidgets != null) {
                localMore.addAll(moreWidgets);
            }
        }

        //首先查找目前已经安装的控件
        for(WidgetInfo2 info : allWidget) {
            // Only the first type-2 group of mainPkgName is checked; the break below ends the loop
            // whether or not it is accepted. shareSrc "0" accepts the group even when no provider
            // class matches.
            if(info.getLayoutType() == 2 && mainPkgName != null && mainPkgName.equals(info.getPackageName2())) {
                boolean providerFound = false;
                for(AppWidgetProviderInfo appWidgetProviderInfo : info.getProviders()) {
                    if(appWidgetProviderInfo == null) {
                        continue;
                    }
                    ComponentName provider = appWidgetProviderInfo.provider;
                    if(provider != null && provider.getClassName() != null &&
                            appWidgetProviderInfo.provider.getClassName().equals(className)) {
                        find = appWidgetProviderInfo;
                        providerFound = true;
                        break;
                    }
                }
                if("0".equals(shareSrc) || providerFound) {
                    findWidgets.add(info);
                    findMore = true;
                    findCanUse = true;
                }
                break;
            }
        }
        Logger.debug(TAG, "findMoreWidget " + findMore);
        // Stage two runs only when stage one added nothing. pkgName is used with equals here, so
        // it must be non-null once this loop sees a type-2 group.
        if(!findMore) {
            for (WidgetInfo2 info : allWidget) {
                if(info.getLayoutType() == 2) {
                    List<String> name = info.getIds();
                    for (int i = 0; i < name.size(); i++) {
                        if(name.get(i).equals(pkgName)) {
                            boolean providerFound = false;
                            for(AppWidgetProviderInfo appWidgetProviderInfo : info.getProviders()) {
                                if(appWidgetProviderInfo == null) {
                                    continue;
                                }
                                ComponentName provider = appWidgetProviderInfo.provider;
                                if(provider != null && provider.getClassName() != null &&
                                        appWidgetProviderInfo.provider.getClassName().equals(className)) {
                                    find = appWidgetProviderInfo;
                                    providerFound = true;
                                    break;
                                }
                            }

                            if("0".equals(shareSrc) || providerFound) {
                                findWidgets.add(info);
                                findCanUse = true;
                            }
                            break;
                        }
                    }

                    // A type-2 group whose own package is pkgName is accepted, when nothing
                    // matched yet, with its first provider as the target. This assumes its
                    // provider list is not empty.
                    if(pkgName.equals(info.getPackageName2()) && !findCanUse) {
                        findWidgets.add(info);
                        find = info.getProviders().get(0);
                        findCanUse = true;
                        break;
                    }
                }
            }

        }
        // Stage three maps pkgName to a package through WidgetsModel and takes the first group
        // whose ids include that package and which owns a provider from it.
        if(!findCanUse) {
            String destPkgName = WidgetsModel.getInstance().getPkgName(pkgName);
            for (WidgetInfo2 info : allWidget) {
                List<String> name = info.getIds();
                for (int i = 0; i < name.size(); i++) {
                    if(destPkgName != null && destPkgName.equals(name.get(i))) {
                        for(AppWidgetProviderInfo appWidgetProviderInfo : info.getProviders()) {
                            if(appWidgetProviderInfo != null) {
                                ComponentName provider = appWidgetProviderInfo.provider;
                                if(provider != null && provider.getPackageName() != null &&
                                        appWidgetProviderInfo.provider.getPackageName().equals(destPkgName)) {
                                    findWidgets.add(info);
                                    find = appWidgetProviderInfo;
                                    findCanUse = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if(findCanUse) {
                    break;
                }
            }
        }

        //在本地更多控件列表中查找
        if(!findCanUse) {
            for(WidgetInfo2 info : localMore) {
                if(mainPkgName != null && mainPkgName.equals(info.getPackageName2())) {
                    boolean providerFound = false;
                    for (AppWidgetProviderInfo appWidgetProviderInfo : info.getProviders()) {
                        if (appWidgetProviderInfo == null) {
                            continue;
                        }
                        ComponentName provider = appWidgetProviderInfo.provider;
                        if (provider != null && provider.getClassName() != null &&
                                appWidgetProviderInfo.provider.getClassName().equals(className)) {
                            find = appWidgetProviderInfo;
                            providerFound = true;
                            break;
                        }
                    }
                    if ("0".equals(shareSrc) || providerFound) {
                        findWidgets.add(info);
                    }
                    break;
                }
            }
        }
        Logger.debug(TAG, "resul " + findWidgets + ",target " + find);
        openWidgetDetail(findWidgets, find);
    }

    /**
     * Fills the detail page for the given groups: title from the first group, a detail adapter
     * over all of them, and the target provider passed to the pager. An empty list returns before
     * anything changes. The drawer's tab layout is hidden and enter-detail is flagged before
     * widgetDetail is checked. This method neither sets detailShow nor starts the slide.
     */
    public void openWidgetDetail(final List<WidgetInfo2> widgetInfos, final AppWidgetProviderInfo targetWidgetProvider) {

        Logger.debug(TAG, "openWidgetDetail: applicationTitle size = "
                + widgetInfos.size() + ", info = " + targetWidgetProvider);
        if(widgetInfos.size() <= 0) {
            return;
        }

        int source = 0;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (drawerContainerView != null) {
                drawerContainerView.setTabLayoutVisible(false);
                drawerContainerView.setEnterDetail(true);
                source = drawerContainerView.getDrawerType();
            }
        }

        if (widgetDetail == null) {
            Logger.debug(TAG, "openWidgetDetail: mWidgetDetail is null");
            return;
        }
        widgetDetail.setTranslationX(0f);

        VToolbar toolbar = widgetDetail.getDetailTitleContent();
        if (toolbar != null) {
            LauncherUtilities.setToolbarTitle(toolbar, widgetInfos.get(0).getTitle(), 16f);
        }

        // Drawer type 4 keeps its toolbar navigation icon; other types get the back icon that
        // matches night mode.
        if (toolbar != null && source != 4) {
            if (NightModeHelper.isNightMode()) {
                toolbar.setNavigationIcon(R.drawable.widget_detail_title_back_night);
            } else {
                toolbar.setNavigationIcon(R.drawable.widget_detail_title_back);
            }
        }

        WidgetDetailAdapter adapter = new WidgetDetailAdapter(hostContext, WidgetDetailAdapter.WidgetItemType.NewWidgetItem, widgetInfos);
        widgetDetail.setViewPagerAdapterWithInfo(adapter, targetWidgetProvider);

        // The callback fires only for drawer type 4, after the page has its adapter.
        final WidgetContainerCallback finalCallback = openMoreWidgetCallback;
        if (finalCallback != null && source == 4) {
            finalCallback.onDetailOpened();
        }
    }

    /**
     * jumpSettingIcon and tipsLayout are supplied through setJumpSettingView and stay null until
     * then; every use checks them.
     */
    public ImageView jumpSettingIcon;
    public VTipsLayout tipsLayout;
    /**
     * These flags record the intended state, not the state on screen. The setDetailVisible methods
     * set them before any animation starts, and the reset methods clear them.
     */
    public boolean detailShow = false;
    public boolean moreDetailShow = false;

    public WidgetContainerCallback openMoreWidgetCallback = null;

    public interface WidgetContainerCallback {
        void onDetailOpened();
    }

    /**
     * null means normal list mode. setMoreWidgets and notifyAllWidgetsChanged install their span
     * lookups only while it is null, so reloads do not overwrite the search layout.
     */
    public String searchQuery = null;

    public void setContainerType(int type) {
        if (widgetAdapter != null) {
            widgetAdapter.setDisplayMode(type);
        }
    }

    /**
     * Every release empties the recycled view pool, resets the scroll, clears initialized, sets
     * the display mode to −1 and cancels the detail animator. With destroyView, the "more"
     * animator is also cancelled and every sibling reference is dropped, and only setupBrotherView
     * restores them. The next prepareOpen initializes again and queues a load.
     */
    public void release(boolean destroyView) {
        Logger.debug(TAG, "release");
        if (this.widgetRecyclerView != null) {
            this.widgetRecyclerView.getRecycledViewPool().clear();
            this.widgetRecyclerView.resetScroll();
        }
        this.initialized = false;
        setContainerType(-1);
        if (this.detailAnimator != null) {
            if (this.detailAnimator.isRunning()) {
                this.detailAnimator.cancel();
            }
            this.detailAnimator = null;
        }
        if (destroyView) {
            if (this.moreDetailAnimator != null) {
                if (this.moreDetailAnimator.isRunning()) {
                    this.moreDetailAnimator.cancel();
                }
                this.moreDetailAnimator = null;
            }
            this.contentPager = null;
            this.moreWidgetDetail = null;
            this.tabLayout = null;
            this.dimLayer = null;
            this.moreDimLayer = null;
            this.widgetDetail = null;
            this.detailTopView = null;
            this.moreDetailTopView = null;
            this.widgetDetailBoard = null;
            this.moreWidgetDetailBoard = null;
            this.openMoreWidgetCallback = null;
        }
    }

    /**
     * Puts the "more" page state back: flag cleared, its animation cancelled, list and detail page
     * fully opaque and in place, dim layer transparent, "more" page and board hidden.
     */
    public void resetMoreWidgetDetail() {
        Logger.debug(TAG, "moreWidgetContainerViewReset.");
        moreDetailShow = false;
        if (moreDetailAnimator != null && moreDetailAnimator.isRunning()) {
            moreDetailAnimator.cancel();
        }
        if (widgetRecyclerView != null) {
            widgetRecyclerView.setTranslationX(0f);
            widgetRecyclerView.setVisibility(View.VISIBLE);
            widgetRecyclerView.setAlpha(1f);
        }
        if (widgetDetail != null) {
            widgetDetail.setAlpha(1f);
        }
        if(moreDimLayer != null) {
            moreDimLayer.setAlpha(0f);
        }
        if (moreWidgetDetailBoard != null) {
            moreWidgetDetailBoard.setVisibility(View.INVISIBLE);
        }
        if (moreWidgetDetail != null) {
            moreWidgetDetail.setVisibility(View.INVISIBLE);
        }
        if(jumpSettingIcon != null) {
            jumpSettingIcon.setTranslationX(0f);
        }
    }

    /**
     * Puts the main detail state back: flag cleared, animation cancelled, pager, list and tab bar
     * visible, opaque and in place, dim layer transparent, detail page and board hidden.
     */
    public void resetWidgetContainer() {
        Logger.debug(TAG, "widgetContainerViewReset.");
        detailShow = false;
        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }
        if (contentPager != null) {
            contentPager.setVisibility(View.VISIBLE);
            contentPager.setAlpha(1f);
            contentPager.setTranslationX(0f);
        }
        if (widgetRecyclerView != null) {
            widgetRecyclerView.setTranslationX(0f);
            widgetRecyclerView.setVisibility(View.VISIBLE);
            widgetRecyclerView.setAlpha(1f);
        }
        if (tabLayout != null) {
            tabLayout.setTranslationX(0f);
            tabLayout.setAlpha(1f);
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (jumpSettingIcon != null) {
            jumpSettingIcon.setTranslationX(0f);
        }
        if (dimLayer != null) {
            dimLayer.setAlpha(0f);
        }
        if (widgetDetailBoard != null) {
            widgetDetailBoard.setVisibility(View.INVISIBLE);
        }
        if (widgetDetail != null) {
            widgetDetail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        presenterImpl.onDragStart(dragObject);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenterImpl.onDragEnd(dragObject);
    }

    @Override
    public boolean accept(InfoItemView object) {
        return presenterImpl.accept(object);
    }

    @Override
    public void onItemAdded(InfoItemView v) {
        AllWidgetsPresenter localPresenter = this.presenterImpl;
        if (localPresenter != null)
            localPresenter.onItemAdded(v);
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean isFling) {
        presenterImpl.onDragFinished(dragObject, isFling);
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean dropTarget) {
        presenterImpl.onDragBegin(dragObject, dropTarget);
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        if (presenterImpl != null) {
            presenterImpl.onLauncherStateChanged(oldState, state);
        }
    }

    @Override
    public void onAttachView(View view) {
    }

    public AllWidgetRecyclerView getRecyclerView() {
        return widgetRecyclerView;
    }

    /**
     * Runs as the drawer opens. A one-level drawer reports the open and jumps the list to position
     * 0. The first open initializes and queues an immediate load; later opens reset the detail
     * state unless a detail page is showing. The sibling views come from the nearest
     * DrawerContainerView ancestor, except when the launcher has resumed, the open type is 0 and
     * the launcher's own container is a different one; then the launcher's container is used.
     */
    public void prepareOpen() {
        int type = LauncherEnvironmentManager.getInstance().getDrawerOpenType();
        Launcher launcher = Launcher.getInstance();
        boolean hasBeenResumed = false;
        if (launcher != null) {
            hasBeenResumed = launcher.hasBeenResumed();
        } else {
            Logger.error(TAG, "prepareOpen launcher is null.");
        }
        Logger.debug(TAG, "prepareOpen init " + initialized + ", drawerOpenType:"
                + type + ", hasBeenResumed:" + hasBeenResumed);

        if (!LauncherEnvironmentManager.getInstance().isLevelTwoDrawer()) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null) {
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportWidgetDrawerOpen();
            }
            if (widgetRecyclerView != null) {
                int POSITION = 0;
                widgetRecyclerView.scrollToPositionDirect(POSITION);
            }
        }
        if (!initialized) {
            initialized = true;
            notifyDataChanged(0, 1, null);
        } else if (!detailShow) {
            resetWidgetContainer();
        }
        DrawerContainerView drawerContainerView = LauncherUtilities.findParentOfType(this, DrawerContainerView.class);

        if (launcher != null && hasBeenResumed && type == 0
                && launcher.getDrawerContainer() != null && launcher.getDrawerContainer() != drawerContainerView) {
            Logger.debug(TAG, "prepareOpen findTargetLayout drawerContainerView:" + drawerContainerView + ", launcher drawerContainerView:"
                    + launcher.getDrawerContainer() + ", :" + ((drawerContainerView != null)? drawerContainerView.isAllAppsInited() : null));
            drawerContainerView = launcher.getDrawerContainer();
        }
        setupBrotherView(drawerContainerView);
    }

    public boolean isMoreDetailShow() {
        return this.moreDetailShow;
    }

    public boolean isInMoreWidgetDetail() {
        return isMoreDetailShow();
    }

    public boolean isInWidgetDetail() {
        return isDetailShow();
    }

    /**
     * Scrolls the widget list back to its start.
     */
    public void resetScroll() {
        if (this.widgetRecyclerView != null) {
            this.widgetRecyclerView.resetScroll();
        }
    }

    public boolean isMoreDetailAnimRunning() {
        // True only while the "more" slide is actually running, not merely while it is created or
        // finished.
        return moreDetailAnimator != null && moreDetailAnimator.isRunning();
    }

    public ValueAnimator moreDetailAnimator = null;

    /**
     * These setters change only the flags; no view moves or changes visibility.
     */
    public void setDetailShow(boolean detailShow) {
        this.detailShow = detailShow;
    }

    public void setMoreDetailShow(boolean show) {
        this.moreDetailShow = show;
    }

    public void setOpenMoreWidgetCallBack(WidgetContainerCallback callback) {
        this.openMoreWidgetCallback = callback;
    }

    /**
     * showAllApps=true returns to the list and false opens the detail page. The flag is set before
     * the animation so isDetailOpening and showTips see the target state.
     */
    public void setDetailVisible(boolean showAllApps, boolean animate) {
        detailShow = !showAllApps;
        showDetailAnim(showAllApps, contentPager, widgetDetail, animate);
    }

    /**
     * The "more" page slides over the widget detail page, which is why widgetDetail is passed as
     * the list side.
     */
    public void setMoreDetailVisible(boolean showAllApps, boolean animate) {
        moreDetailShow = !showAllApps;
        showMoreDetailAnim(showAllApps, widgetDetail, moreWidgetDetail, animate);
    }

    /**
     * With restoreMarker, widgetAdapter goes back on the list without a null check on the list, so
     * initViews must have created it. The launcher's pending restore is cleared in both cases.
     */
    public void refreshAdapter(boolean restoreMarker) {
        if (restoreMarker) {
            widgetRecyclerView.setAdapter(widgetAdapter);
        }
        if(Launcher.getInstance() != null){
            Launcher.getInstance().setPendingRestore(false);
            Launcher.getInstance().onAdapterRestored();
        }
    }

    /**
     * The cast requires an AllWidgetsPresenter, and searchBox must already exist because the
     * presenter is passed on to it.
     */
    public void setPresenter(LauncherView presenter) {
        this.presenterImpl = (AllWidgetsPresenter) presenter;
        searchBox.setPresenter(presenterImpl);
    }

    @Override
    public ItemInfo2 getInfo() {
        return null;
    }

    @Override
    public LauncherView getPresenter() {
        return presenterImpl;
    }

    @Override
    public void setPresenter(Object presenter) {
        // The Object overload casts to LauncherView and then to AllWidgetsPresenter, so any other
        // type throws.
        setPresenter((LauncherView) presenter);
    }

    @Override
    public View getItemView() {
        return null;
    }

    /**
     * A UI-mode change, such as a night-mode switch, recomputes the board colour 450 ms later on
     * the launcher handler. lastConfig is updated after the diff so the next change is compared
     * with this one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int configDiff = newConfig.diff(lastConfig);

        //更新控件详情页模糊背景
        if (((configDiff & ActivityInfo.CONFIG_UI_MODE) != 0) &&
                (Launcher.getInstance() != null) && (Launcher.getInstance().getHandler() != null)) {
            Launcher.getInstance().getHandler().postDelayed(this::updateDetailBoardColor, 450);
        }

        lastConfig.setTo(newConfig);
    }

    public float getInMultiWindowScale() {
        // The share of screen height that onFinishInflate removes in multi-window mode: 0.15.
        return 0.15f;
    }

    public Configuration lastConfig;
    public AllAppNestedScrollLayout mNestedScrollLayout;
    public FrameLayout moreDimLayer;
    public GridLayoutManager mGridLayoutManager;
    public ValueAnimator detailAnimator = null;
    /**
     * A single decoration, created with the view and added once in initViews. Search results reset
     * its search start point.
     */
    public AllWidgetContainerDecoration mDecoration = new AllWidgetContainerDecoration();
    public AllWidgetSearchRecyclerAdapterOS2 mSearchAdapter = null;
    public FrameLayout dimLayer;
    public ViewPager2 contentPager;
    public TabLayout tabLayout;

    public AllWidgetsPresenter presenterImpl;

    public MoreWidgetDetail getMoreWidgetDetail() {
        return moreWidgetDetail;
    }

    public RelativeLayout getMoreWidgetDetailBoard() {
        return moreWidgetDetailBoard;
    }

    public WidgetDetail getWidgetDetail() {
        return widgetDetail;
    }

    public RelativeLayout getWidgetDetailBoard() {
        return widgetDetailBoard;
    }

    //是否为搜索态标志
    public boolean searchHasResult = false;
    /**
     * Search-report state for reportSearchEnd. searchActive and searchHasResult come from
     * applySearchResult, resultClicked from markResultClicked, and lastSearchQuery from doSearch.
     */
    public boolean searchActive = false;
    public String lastSearchQuery = "";
    public boolean resultClicked = false;

    /**
     * Built, or rebuilt, by setupJumpSettingFade each time the click listener is installed.
     */
    public ValueAnimator jumpSettingFadeAnimator;

    /**
     * Builds the fade animator and the click handler together; a missing icon skips both.
     */
    public void setJumpSettingListener() {
        Logger.debug(TAG, "setJumpSettingListener ");
        if (jumpSettingIcon == null) {
            return;
        }
        setupJumpSettingFade();
        jumpSettingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getOpenEnterAnimOf(AllWidgetContainerView.this) == -1){
                    // The platform animation id is resolved only once and then cached.
                    // getIdentifier returns 0 when the name is missing, and that 0 is cached in
                    // the same way.
                    setOpenEnterAnimOf(AllWidgetContainerView.this, getResources().getIdentifier("activity_open_enter", "anim", "android"));
                }

                try {
                    Logger.debug(TAG, "mJumpSetting onClick");
                    // Level 2 reports a two-level drawer and level 1 any other. The from type
                    // stays 0 without a drawer container.
                    int drawerLevel = 1;
                    if (LauncherEnvironmentManager.getInstance().isLevelTwoDrawer()) {
                        drawerLevel = 2;
                    }

                    int fromType = 0;
                    if(Launcher.getInstance() != null) {
                        DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                        if(drawerContainerView != null) {
                            fromType = drawerContainerView.getFrom();
                        }
                    }

                    VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportClickEvent("097|32|1|10", ReportParam.ofInt("mod_type", -1),
                            ReportParam.ofInt("from_type", fromType),
                            ReportParam.ofInt("type", drawerLevel), ReportParam.ofString("mod_name", "setting"),
                            ReportParam.ofString("mod_title", ""),
                            ReportParam.ofString("span_size", ""));

                    Intent mSettingIntent = new Intent();
                    mSettingIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
                    mSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mSettingIntent.putExtra("open_source", 1);
                    // With the tips showing, the settings screen is told which entry to open, the
                    // tips close, and the switch count is written as 3, the same value the tips'
                    // close button writes.
                    if (tipsLayout != null && tipsLayout.getVisibility() == VISIBLE) {
                        // 表示跳转进入控件库切换列表项
                        mSettingIntent.putExtra(":settings:fragment_args_key", "pref_slide_widget_component_switch");
                        closeTips();
                        SpProxy.setSlideWidgetComponentSwitchCount(3);
                    }

                    // The remote launch animations are removed before the style activity starts,
                    // so the overridePendingTransition pair right after controls the transition.
                    // Exceptions are only logged.
                    mSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (Launcher.getInstance() != null) {
                        LauncherTransitionController.getInstance().unregisterRemoteAnimations("startStyleSettingFromDrawer");
                        Launcher.getInstance().startActivity(mSettingIntent);
                        Launcher.getInstance().overridePendingTransition(getOpenEnterAnimOf(AllWidgetContainerView.this), R.anim.close_exit);
                    }
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, e.toString(), e);
                }
            }
        });
    }

    /**
     * Showing also resets alpha to 1, undoing a finished fade-out. Hiding leaves alpha untouched.
     */
    public final void setJumpSettingIconVisible(boolean visible) {
        if (jumpSettingIcon != null) {
            if (visible) {
                jumpSettingIcon.setVisibility(VISIBLE);
                jumpSettingIcon.setAlpha(1.0f);
            } else {
                jumpSettingIcon.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The last colour applied to the detail boards, compared in updateDetailBoardColor to skip
     * repaints.
     */
    public int bgColor;

    /**
     * The value runs from 1 to 0 over JUMP_SETTING_FADE_DURATION. With jumpSettingVisible the icon
     * alpha follows it down to 0; without it, 1 − value brings the alpha up to 1. onEnd writes the
     * final alpha once more. Each call creates a new animator; the old one is left as it was.
     */
    public final void setupJumpSettingFade() {
        jumpSettingFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        jumpSettingFadeAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onUpdate(ValueAnimator animator) {
                float f = (float) animator.getAnimatedValue();
                if (!jumpSettingVisible) {
                    f = 1.0f - f;
                }
                final ImageView icon = jumpSettingIcon;
                if (icon != null) {
                    icon.setAlpha(f);
                }
            }
        });
        jumpSettingFadeAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onEnd(Animator animation) {
                Logger.info2(TAG, "mJumpSettingFade = " + jumpSettingVisible);
                final ImageView icon = jumpSettingIcon;
                if (icon != null) {
                    icon.setAlpha(jumpSettingVisible ? 0.0f : 1.0f);
                }
            }
        });
        jumpSettingFadeAnimator.setDuration(JUMP_SETTING_FADE_DURATION);
        jumpSettingFadeAnimator.setInterpolator(JUMP_FADE);
    }

    /**
     * Takes the tab layout, both dim layers, both detail pages and the content pager from the
     * drawer container. The toolbar container and board are found inside each detail page by the
     * same ids. Both detail pages are used without checks, so the container must hold them.
     * bgColor is reset so the board colour is applied again.
     */
    public void setupBrotherView(DrawerContainerView drawerContainerView) {
        if (drawerContainerView != null) {
            tabLayout = drawerContainerView.getTabLayout();
            dimLayer = drawerContainerView.findViewById(R.id.widgetdrawer_dim_layer);
            moreDimLayer = drawerContainerView.findViewById(R.id.morewidgetdrawer_dim_layer);
            widgetDetail = drawerContainerView.findViewById(R.id.widget_detail);
            moreWidgetDetail = drawerContainerView.findViewById(R.id.more_widget_detail);
            contentPager = drawerContainerView.getContentView();
            detailTopView = widgetDetail.findViewById(R.id.widget_detial_toolbar_container);
            moreDetailTopView = moreWidgetDetail.findViewById(R.id.widget_detial_toolbar_container);
            widgetDetailBoard = widgetDetail.findViewById(R.id.widget_detail_board);
            moreWidgetDetailBoard = moreWidgetDetail.findViewById(R.id.widget_detail_board);
            bgColor = Color.TRANSPARENT;
            updateDetailBoardColor();
        } else {
            Logger.debug(TAG, "AllWidgetContainerView initBrotherView is null ");
        }
    }

    public View detailTopView;
    public View moreDetailTopView;

    /**
     * The top margin of both detail toolbars is 4.924% of screenHeight; example: 2400 gives (int)
     * 118.18 = 118. Layout params are set again only when the value changes.
     */
    public final void updateDetailTopMargins() {
        if (detailTopView != null && moreDetailTopView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailTopView.getLayoutParams();
            RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreDetailTopView.getLayoutParams();
            final float ratio = 0.04924f;
            int margin = (int) (screenHeight * ratio);
            if (params.topMargin != margin) {
                params.topMargin = margin;
                detailTopView.setLayoutParams(params);
            }

            if (moreParams.topMargin != margin) {
                moreParams.topMargin = margin;
                moreDetailTopView.setLayoutParams(moreParams);
            }
        }
    }

    public InternetReminderView internetReminder = null;

    /**
     * DOWN records the raw position and keeps ancestors from intercepting. On MOVE, in a two-level
     * drawer, sideways movement that beats vertical movement by more than the slop is released to
     * the parent; example: slop 24, dx 100, dy 50 → 76 > 50. An active launcher drag is also
     * released to the parent. UP ends any drag, and UP and CANCEL both release the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch(ev.getAction()) {
            case  MotionEvent.ACTION_DOWN :
                touchDownX = (int)ev.getRawX();
                touchDownY = (int)ev.getRawY();

                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE :
                int touchMoveX = (int)ev.getRawX();
                int touchMoveY = (int)ev.getRawY();
                int intervalX = Math.abs(touchMoveX - touchDownX);
                int intervalY = Math.abs(touchMoveY - touchDownY);
                // 滑动误差检测
                if(intervalX - mTouchSlop > intervalY && LauncherEnvironmentManager.getInstance().isLevelTwoDrawer()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else{
                    if (Launcher.getInstance() != null && Launcher.getInstance().isInDragState()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP :
                if (DragController.getInstance().isDragging()) {
                    DragController.getInstance().endDrag();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (widgetRecyclerView.canScrollVertically(-1)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 更新网络提醒控件的颜色
     */
    public void updateReminderTextColor() {
        // Drawer open type 0 uses white text under native blur or on a dark background, and black
        // otherwise. Other open types ignore blur and choose only by background.
        if (internetReminder == null) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().getDrawerOpenType() == 0) {
            if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
                internetReminder.setReminderTextColor(Color.WHITE);
            } else if (LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                internetReminder.setReminderTextColor(Color.WHITE);
            } else {
                internetReminder.setReminderTextColor(getContext().getColor(R.color.black));
            }
        } else {
            if (LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                internetReminder.setReminderTextColor(Color.WHITE);
            } else {
                internetReminder.setReminderTextColor(getContext().getColor(R.color.black));
            }
        }
    }

    /**
     * The show flag is stored first, and then the margins are laid out on the main thread:
     * directly when already there, otherwise posted to the launcher handler. Without a launcher or
     * handler, the margins are not updated from another thread.
     */
    public void updateInternetReminder(final boolean isShow) {
        if (internetReminder == null) {
            Logger.info2(TAG, "updateInternetReminderView is null");
            return;
        }
        internetReminder.setShow(isShow);
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateLayoutMargins();
        } else {
            // 需要在主线程执行
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayoutMargins();
                        }
                    });
                }
            }
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN. MOVE events measure their distance from this
     * point.
     */
    public int touchDownX;
    public int touchDownY;

    /**
     * With native blur, the "more" board is shown with a fresh blur view replacing its children;
     * otherwise the board is emptied.
     */
    public void updateMoreBoardBlur() {
        if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
            if (moreWidgetDetailBoard != null) {
                // 打开显示模糊背景
                moreWidgetDetailBoard.setVisibility(View.VISIBLE);
                View blurView = new View(hostContext);
                applyNativeBlur(blurView, hostContext.getResources().getColor(R.color.global_widget_blur_color, null));
                moreWidgetDetailBoard.removeAllViews();
                moreWidgetDetailBoard.addView(blurView);
            }
        } else {
            if (moreWidgetDetailBoard != null) {
                moreWidgetDetailBoard.removeAllViews();
            }
        }
    }

    /**
     * Needs the list and a launcher. The search box padding is width × 0.0667; example: 1080 gives
     * 72. A visible search box moves the app view down by its own height and the list by 25 dp. A
     * visible reminder bar sits 16 dp plus the search height from the top and pushes both down by
     * half its own height. Example: search 150 px, bar 100 px → app view margin 200. Layout params
     * change only when a value differs.
     */
    public void updateLayoutMargins() {
        Launcher launcher = Launcher.getInstance();
        if ((widgetRecyclerView != null) && (launcher != null)) {
            // 调整控件库详情界面 margin
            updateDetailTopMargins();
            // 调整搜索框左右内边距
            float ratio = 0.06666667f;
            int margin = (int) (screenWidth * ratio);
            searchBox.setPadding(margin, searchBox.getPaddingTop(),
                    margin, searchBox.getPaddingBottom());

            FrameLayout.LayoutParams allAppViewParam = (FrameLayout.LayoutParams) allAppView.getLayoutParams();
            LinearLayout.LayoutParams recyclerParam = (LinearLayout.LayoutParams) widgetRecyclerView.getLayoutParams();
            int recyclerViewTopMargin = 0;
            int allAppViewTopMargin = 0;
            if (searchBox.getVisibility() == VISIBLE) {
                int height = searchBox.getHeight();
                allAppViewTopMargin = height;
                recyclerViewTopMargin = RecentsUtils.dpToPx(getContext(), 25f);
            }

            Logger.debug(TAG, "isUserAllowInternetWork= " + LauncherEnvironmentManager.getInstance().isUserAllowInternetWork() +
                    "; isShow= " + internetReminder.isShow() +
                    "; isSimple= " + LauncherEnvironmentManager.getInstance().isSimpleLauncher());
            if (!LauncherEnvironmentManager.getInstance().isUserAllowInternetWork() && internetReminder.isShow()
                    && !LauncherEnvironmentManager.getInstance().isSimpleLauncher()) {
                // 用户不允许联网，网络提醒栏展示，且不为简约桌面
                if (internetReminder != null) {
                    internetReminder.setVisibility(View.VISIBLE);
                    updateReminderTextColor();
                    ViewGroup.LayoutParams layoutParams = internetReminder.getLayoutParams();
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                        params.topMargin = RecentsUtils.dpToPx(getContext(), MARGIN_LARGE) + allAppViewTopMargin;
                        params.bottomMargin = 0;
                        internetReminder.setLayoutParams(params);
                    }
                    // 网络栏展示时 内容需要下拉 搜索栏高度 + 网络栏高度的一半（居中显示）
                    float offsetFloat = internetReminder.getHeight();
                    // Before layout, getHeight is 0, so the reminder's own getViewHeight is used
                    // to get a non-zero offset.
                    float mReminderHeight = (offsetFloat == 0 ? internetReminder.getViewHeight() : offsetFloat) / 2f;
                    // The compound assignment narrows float to int; example: 200 + 50.5 stores
                    // 250.
                    allAppViewTopMargin += mReminderHeight;
                    recyclerViewTopMargin += mReminderHeight;
                }
            } else {
                // 用户允许联网，网络提醒栏消失，或者为简约桌面
                if (internetReminder != null) {
                    internetReminder.setVisibility(View.GONE);
                }
            }

            if (allAppViewParam.topMargin != allAppViewTopMargin) {
                allAppViewParam.topMargin = allAppViewTopMargin;
                allAppView.setLayoutParams(allAppViewParam);
            }

            if (recyclerParam.topMargin != recyclerViewTopMargin) {
                recyclerParam.topMargin = recyclerViewTopMargin;
                widgetRecyclerView.setLayoutParams(recyclerParam);
            }

        } else {
            Logger.debug(TAG, "AllWidgetContainerView mWidgetRecyclerView is null ");
        }
    }

    /**
     * The same blur-or-empty rule as updateMoreBoardBlur, applied to the main detail board.
     */
    public void resetDetailBlur() {
        if (LauncherEnvironmentManager.getInstance().isNativeBlurEnabled()) {
            if (widgetDetailBoard != null) {
                // 打开显示模糊背景
                widgetDetailBoard.setVisibility(View.VISIBLE);
                View blurView = new View(hostContext);
                applyNativeBlur(blurView, hostContext.getResources().getColor(R.color.global_widget_blur_color, null));
                widgetDetailBoard.removeAllViews();
                widgetDetailBoard.addView(blurView);
            }
        } else {
            if (widgetDetailBoard != null) {
                widgetDetailBoard.removeAllViews();
            }
        }
    }

    /**
     * Tips show only when the slide-widget switch is on, the drawer has one level, a tips layout
     * exists, the version level is 2, and no detail page is open; otherwise they are closed.
     * getDrawerContainer is used without a null check. The close button writes count 3 and closes
     * the tips.
     */
    public void showTips() {
        boolean isNeedCount = LauncherEnvironmentManager.getInstance().getVersionLevel() == 2;
        boolean isSlideWidgetSwitchCheck = false;
        if (Launcher.getInstance() != null) {
            isSlideWidgetSwitchCheck = Launcher.getInstance().getDrawerContainer().isSlideWidgetEnabled();
        }
        Logger.debug(TAG, "showTips isNeedCount =" + isNeedCount + ", mVTipsLayout = " + tipsLayout + ", isSlideWidgetSwitchCheck" + isSlideWidgetSwitchCheck + ", mDetailShow =" + detailShow + ", mMoreDetailShow =" + moreDetailShow);
        if (isSlideWidgetSwitchCheck && !LauncherEnvironmentManager.getInstance().isLevelTwoDrawer()
                && tipsLayout != null && isNeedCount && !detailShow && !moreDetailShow) {
            tipsLayout.setVisibility(VISIBLE);
            tipsLayout.startShow();
            tipsLayout.setCloseLisener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpProxy.setSlideWidgetComponentSwitchCount(3);
                    closeTips();
                }
            });
        } else {
            closeTips();
        }

    }

    /**
     * GONE rather than INVISIBLE, so the tips take no space and the settings click handler reads
     * them as not visible.
     */
    public void closeTips() {
        Logger.debug(TAG, "closeTips mVTipsLayout =" + tipsLayout);
        if (tipsLayout != null) {
            tipsLayout.setVisibility(GONE);
        }
    }

    /**
     * Static accessors that read or write one field of the given instance. The animator callbacks
     * use getDimLayerOf, getMoreDimLayerOf, getOpenEnterAnimOf and setOpenEnterAnimOf; the setters
     * return the value they stored.
     */
    public static VTipsLayout getTipsLayoutOf(AllWidgetContainerView thiz) {
        return thiz.tipsLayout;
    }

    public static FrameLayout getDimLayerOf(AllWidgetContainerView thiz) {
        return thiz.dimLayer;
    }

    public static RelativeLayout getWidgetDetailBoardOf(AllWidgetContainerView thiz) {
        return thiz.widgetDetailBoard;
    }

    public static AllWidgetRecyclerAdapterOS2 getWidgetAdapterOf(AllWidgetContainerView thiz) {
        return thiz.widgetAdapter;
    }

    public static int setBgColorOf(AllWidgetContainerView thiz, int newValue) {
        thiz.bgColor = newValue;
        return newValue;
    }

    public static String getSearchQueryOf(AllWidgetContainerView thiz) {
        return thiz.searchQuery;
    }

    public static int getOpenEnterAnimOf(AllWidgetContainerView thiz) {
        return thiz.openEnterAnim;
    }

    /**
     * The static interpolator getters return the shared curve instances, not copies.
     */
    public static PathInterpolator getSlideInInterpolator() {
        return SLIDE_IN;
    }

    public static FrameLayout getMoreDimLayerOf(AllWidgetContainerView thiz) {
        return thiz.moreDimLayer;
    }

    public static PathInterpolator getSlideOutInterpolator() {
        return SLIDE_OUT;
    }

    public static RelativeLayout getMoreWidgetDetailBoardOf(AllWidgetContainerView thiz) {
        return thiz.moreWidgetDetailBoard;
    }

    public static PathInterpolator getAlphaInInterpolator() {
        return ALPHA_IN;
    }

    public static PathInterpolator getLineInInterpolator() {
        return LINE_IN;
    }

    public static String getScrollTraceNameOf(AllWidgetContainerView thiz, int newState) {
        return thiz.getScrollTraceName(newState);
    }

    public static PathInterpolator getScaleInInterpolator() {
        return SCALE_IN;
    }

    public static AllWidgetRecyclerView getRecyclerOf(AllWidgetContainerView thiz) {
        return thiz.widgetRecyclerView;
    }

    public static PathInterpolator getScaleOutInterpolator() {
        return SCALE_OUT;
    }

    public static int setOpenEnterAnimOf(AllWidgetContainerView thiz, int newValue) {
        thiz.openEnterAnim = newValue;
        return newValue;
    }

    public static void setJumpSettingIconVisibleOf(AllWidgetContainerView thiz, boolean visible) {
        thiz.setJumpSettingIconVisible(visible);
    }

    public static int getBgColorOf(AllWidgetContainerView thiz) {
        return thiz.bgColor;
    }

    public static PathInterpolator getFadeInInterpolator() {
        return FADE_IN;
    }

    public static PathInterpolator getFadeOutInterpolator() {
        return FADE_OUT;
    }
    /**
     * Fades the container to the given visibility (View.VISIBLE, INVISIBLE or GONE) over duration
     * ms, then runs endAction if given.
     */
    public void animateVisibility(int duration, final int visibility, final Runnable endAction) {
        // Fading in makes the view visible first so the alpha change can be seen; fading out keeps
        // it visible until the end. The previous property animation is cancelled, and its end
        // action does not run after a cancel. The target visibility and endAction are applied only
        // when this animation completes.
        final boolean show = visibility == View.VISIBLE;
        if (show) {
            setVisibility(View.VISIBLE);
        }
        animate().cancel();
        animate().alpha(show ? 1f : 0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(visibility);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    /** Leaves the widget detail page for the list at once. */
    public void exitDetail() {
        // Closes at once, without animation: the "more" page first, then the detail page.
        // isDetailTranslated also catches a pager left shifted after detailShow was cleared.
        if (isMoreDetailShow()) {
            setMoreDetailVisible(true, false);
        }
        if (isDetailShow() || isDetailTranslated()) {
            setDetailVisible(true, false);
        }
    }

    /** Leaves the widget detail page for the list, animated. */
    public void hideDetail() {
        setDetailVisible(true, true);
    }

    /** Leaves the "more widgets" page for the widget detail page, animated. */
    public void hideMoreDetail() {
        setMoreDetailVisible(true, true);
    }

    /** The detail page animation is running towards the detail page. */
    public boolean isDetailOpening() {
        // True only while the detail slide runs with detailShow set, that is, while it moves
        // towards the detail page.
        return detailAnimator != null && detailAnimator.isRunning() && detailShow;
    }

    /** A widget load is queued. */
    public boolean isLoading() {
        // Checks for the same message 0 that notifyDataChanged posts. It is true only while a load
        // waits in the queue, not while it runs.
        return WidgetLoader.getInstance().getHandler().hasMessages(0);
    }

    public boolean isMoreWidgetDetailShowing() {
        return isMoreDetailShow();
    }

    public boolean isWidgetDetailShowing() {
        return isDetailShow();
    }

    /** The search box shows a query, so the list holds search results. */
    public boolean isSearchShowing() {
        // All three must hold: a visible box, a non-null query and a non-empty query.
        return searchBox != null && searchBox.getVisibility() == View.VISIBLE
                && searchQuery != null && searchQuery.length() > 0;
    }

    /**
     * Scrolls the list to the widget of hostPkg; among the package's widgets the one whose
     * component class is cmpName (or whose title is label) is preferred. cmpType is logged only.
     */
    public void locateWidget(String cmpName, String hostPkg, String label, String cmpType) {
        // Scans displayedWidgets for groups of hostPkg. The first group whose component class
        // (plain or short flattened form) or title matches wins; otherwise the package's first
        // group is used. Example: [A:x, B:y, C:y with class Foo], hostPkg y, cmpName Foo →
        // position 2; cmpName Bar → 1. No group of the package means no scroll.
        if (hostPkg == null || widgetRecyclerView == null) {
            return;
        }
        int first = -1;
        int match = -1;
        for (int i = 0; i < displayedWidgets.size(); i++) {
            WidgetInfo2 info = displayedWidgets.get(i);
            if (info == null || !hostPkg.equals(info.getPackageName2())) {
                continue;
            }
            if (first < 0) {
                first = i;
            }
            ComponentName cn = info.getComponentName();
            boolean sameClass = cmpName != null && cn != null
                    && (cmpName.equals(cn.getClassName()) || cmpName.equals(cn.flattenToShortString()));
            // contentEquals lets the title be any CharSequence, so styled titles compare by their
            // characters.
            boolean sameLabel = label != null && info.getTitle() != null
                    && label.contentEquals(info.getTitle());
            if (sameClass || sameLabel) {
                match = i;
                break;
            }
        }
        int target = match >= 0 ? match : first;
        Logger.debug(TAG, "locateWidget " + hostPkg + "/" + cmpName + " type " + cmpType + " -> " + target);
        if (target >= 0) {
            widgetRecyclerView.scrollToPosition(target);
        }
    }

    /** Puts the list, detail pages and search back as they are when the drawer opens. */
    public void reset() {
        // The "more" page is reset first, because it sits on top of the detail page that
        // resetWidgetContainer hides.
        resetMoreWidgetDetail();
        resetWidgetContainer();
    }

    /** Called when the container is hidden: the search input is closed and the scroll reset. */
    public void onHide() {
        hideSearchInput();
        resetScroll();
    }

    /** Re-attaches the list adapter and redraws its items. */
    public void refresh() {
        // Re-attaching swaps out any search adapter, and the full data-set notify then rebinds
        // every item.
        refreshAdapter(true);
        if (widgetRecyclerView != null && widgetRecyclerView.getAdapter() != null) {
            widgetRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void resetList() {
        resetScroll();
    }

    public void resetPosition() {
        // Clears any translation left by drawer gestures before the list scroll is reset.
        setTranslationX(0f);
        setTranslationY(0f);
        resetScroll();
    }

    /** Detail pages closed, search cleared and the list back at its top. */
    public void resetState() {
        // Detail pages are reset, the search input is emptied and set back to normal mode, and the
        // list scroll is reset. The adapter and the search-report state stay as they are.
        reset();
        resetSearchBox();
        resetScroll();
    }

    /** Scrolls the list to the first widget of the package. */
    public void scrollToPackage(String hostPkg) {
        // Passing no class or label makes locateWidget pick the package's first group.
        locateWidget(null, hostPkg, null, null);
    }

    /** Enables or disables touches on the container and its list. */
    public void setContainerEnabled(boolean enabled) {
        // Only the enabled flags change; touches still reach dispatchTouchEvent, which sets the
        // intercept rules.
        setEnabled(enabled);
        if (widgetRecyclerView != null) {
            widgetRecyclerView.setEnabled(enabled);
        }
    }

    /**
     * The drawer's chrome is shown (true) or hidden: the jump-to-style icon follows it. Calls
     * made while laying out leave the icon as it is.
     */
    public void updateDrawerVisibility(boolean visible, boolean isFromOnLayout) {
        // Calls made from layout leave the settings icon unchanged. Other calls set its
        // visibility, and showing it also resets its alpha to 1.
        if (!isFromOnLayout) {
            setJumpSettingIconVisible(visible);
        }
    }

    /** As updateDrawerVisibility, and the list margins are laid out again. */
    public void updateAllVisibility(boolean visible, boolean isFromOnLayout) {
        updateDrawerVisibility(visible, isFromOnLayout);
        // Margins are laid out again even for layout-time calls, in which the icon is left
        // unchanged.
        updateLayoutMargins();
    }

    /** The theme changed: reminder text, detail boards and list items take the new colours. */
    public void onThemeChanged() {
        // The reminder text, the board colours (computed on LightThread) and the list items are
        // refreshed. refresh also puts widgetAdapter back if search results were showing.
        updateReminderTextColor();
        updateDetailBoardColor();
        refresh();
    }

    /** Reloads the widget list. */
    public void updateWidgetList() {
        // loadStyle 1 always passes notifyDataChanged's initialization check, but it still merges
        // with a load already waiting.
        notifyDataChanged(0, 1, null);
    }

    /** The hosting activity resumed: the widget list is reloaded and the detail blur redrawn. */
    public void updateOnResume() {
        updateWidgetList();
        // The reload is only queued, while the "more" board's blur is redrawn at once.
        updateMoreBoardBlur();
    }

    /** Runs the current search again, so its results follow the reloaded widgets. */
    public void updateSearchList() {
        // A null or empty query does nothing; otherwise the search runs again with the same text
        // and updates both query fields.
        if (searchQuery != null && searchQuery.length() > 0) {
            doSearch(searchQuery);
        }
    }

}
