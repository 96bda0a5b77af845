/*
 * Hosts the widget list of the app drawer and animates the widget detail and more-detail pages
 * sliding over it. onFinishInflate resolves the list here and the detail, shadow and board views
 * inside the drawer container, and prepareOpen starts the first load. loadAllWidgets fetches
 * widgets on ChangeQueue, diffs them against the snapshot in allWidgets, and hands the result to
 * the adapter on the launcher handler. showDetail and showMoreDetail build a fresh ValueAnimator
 * on each call: the lower page moves left and fades while the upper page slides in from the right
 * edge, or the reverse, and detailShow and moreDetailShow record which page is open. Drag
 * callbacks go to the presenter, and most of them dereference it without a check, so it must be
 * set before drags arrive.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.ChangeQueue;
import com.evmerel.fenvatec.data.change.event.DataChangeEvent;
import com.evmerel.fenvatec.data.change.event.ItemEvent;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.WidgetInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.anim.callback.AnimationCallback;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.contract.DragListener;
import com.evmerel.fenvatec.ui.contract.mvp.Presenter;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.quadetix.tablayout.VSTabLayout;
import com.evmerel.fenvatec.ui.menu.MenuManager;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter2;
import com.evmerel.fenvatec.util.log.LogUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.List;

public class VSAllWidgetContainerView extends FrameLayout implements Presenter, DragListener {
    private final String TAG = "Launcher.AllWidgetContainerView";
    private Context context = null;
    /**
     * The list view, found by initViews; stays null if no drawer container was available at
     * inflate time.
     */
    private VSAllWidgetRecyclerView recyclerView = null;
    /**
     * Drawer tab bar owned by the drawer container; it moves and fades together with the drawer
     * page in the detail animation, and may be null, which the detail animation and
     * resetDetailView check.
     */
    private VSTabLayout tabLayout;
    /**
     * Drawer content view that plays the page sliding under the widget detail page in showDetail.
     */
    private VSDrawerViewPager viewPager;
    /**
     * 阴影， 与小部件和小部件详情动画相关
     */
    private FrameLayout shadowSwitch;
    /**
     * 小部件详情页面
     */
    private VSWidgetDetail widgetDetail = null;
    /**
     * 小部件详情分类更多页面的阴影
     */
    private FrameLayout moreShadowSwitch;
    /**
     * More-detail page that slides in over widgetDetail in showMoreDetail.
     */
    private VSMoreWidgetDetailView moreWidgetDetail = null;
    /**
     * Title inside widgetDetail whose top margin updateDetailMargins derives from contentHeight.
     */
    private View detailTitle;
    private View moreDetailTitle;
    //小部件详情分类页的背景板
    private RelativeLayout detailBoard = null;
    /**
     * Board behind the more-detail page; its alpha is animated only when the style config reports
     * board style.
     */
    private RelativeLayout moreDetailBoard = null;
    /**
     * Usable height computed in onFinishInflate; read only by updateDetailMargins.
     */
    private int contentHeight;
    /**
     * Receives attach and drag callbacks; setPresenter requires an AllAppsPresenter2.
     */
    private AllAppsPresenter2 presenter;
    private WidgetAdapter2 adapter = null;
    private GridLayoutManager layoutManager;
    /**
     * Snapshot of the last loaded widget list; loadAllWidgets diffs the new list against it before
     * replacing its contents, and getAllWidgets returns this same list object.
     */
    List<WidgetInfo> allWidgets = new ArrayList();
    /**
     * True while the widget detail page is open, that is after showDetail(false, ...); cleared by
     * resetDetailView.
     */
    private boolean detailShow = false;
    /**
     * True while the more-detail page is open, after showMoreDetail(false, ...); cleared by
     * resetMoreDetailView.
     */
    private boolean moreDetailShow = false;
    //是否已初始化
    private boolean initialized = false;

    /**
     * A running animator is cancelled before a new one replaces it, so only one animator drives
     * the page and detail views at a time.
     */
    private ValueAnimator detailAnimator = null;
    private ValueAnimator moreDetailAnimator = null;

    /**
     * Easing curves applied per property in both animators: one set of four for opening a detail
     * page and another set of four for closing it.
     */
    private static final PathInterpolator ENTER_FAST_OUT = new PathInterpolator(0.19f, 0.14f, 0.25f, 1.0f);
    private static final PathInterpolator EXIT_EASE_IN_OUT = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private static final PathInterpolator ENTER_SOFT_OUT = new PathInterpolator(0.44f, 0.35f, 0.43f, 1.0f);
    private static final PathInterpolator EXIT_SLOW_IN = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private static final PathInterpolator ENTER_DECELERATE = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    private static final PathInterpolator EXIT_FADE = new PathInterpolator(0.3f, 0.0f, 0.3f, 1.0f);
    private static final PathInterpolator ENTER_FADE_SLOW = new PathInterpolator(0.31f, 0.31f, 0.3f, 1.0f);
    private static final PathInterpolator ENTER_FADE = new PathInterpolator(0f, 0.71f, 0f, 1.0f);

    public VSAllWidgetContainerView(Context context) {
        this(context, null);
    }

    public VSAllWidgetContainerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VSAllWidgetContainerView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        this.context = context;
    }

    /**
     * Builds a 0-to-1 animator. When enter is false, it pushes pageView left by translateXDistance
     * and fades it to baseAlpha while detailView slides in from the right edge. When enter is
     * true, it runs the reverse. The start listener places each view at its first-frame position,
     * and the end listener sets the final state.
     */
    private ValueAnimator createDetailAnimator(final boolean enter, final View pageView, final View detailView,
                                               final VSTabLayout tabLayout) {
        final boolean hide = !enter;
        final Context context = LauncherApplication.getContext();
        final float screenWidth = (float) context.getResources().getDisplayMetrics().widthPixels;
        final float translateXDistance = (float) context.getResources().getDimensionPixelSize(R.dimen.all_widget_enter_exit_detail_anim_translate_x);
        // Page opacity when covered: 0.7 when not board style, 0 in board style, so in board style
        // the page fades out completely.
        final float baseAlpha = !FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle() ? 0.7f : 0.0f;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float t1;
                float t2;
                float t3;
                float t4;

                // Each property gets its own curve of the same fraction t, so position and opacity
                // progress at different rates within one run.
                float t = animator.getAnimatedFraction();
                if (hide) {
                    t1 = ENTER_DECELERATE.getInterpolation(t);              // pageView位移
                    t2 = EXIT_FADE.getInterpolation(t);                     // pageView透明度
                    t3 = ENTER_FAST_OUT.getInterpolation(t);                // detailView位移
                    t4 = EXIT_EASE_IN_OUT.getInterpolation(t);                // detailBoard透明度
                } else {
                    t1 = ENTER_FADE_SLOW.getInterpolation(t);               // pageView位移
                    t2 = ENTER_FADE.getInterpolation(t);                    // pageView透明度
                    t3 = ENTER_SOFT_OUT.getInterpolation(t);               // detailView位移
                    t4 = EXIT_SLOW_IN.getInterpolation(t);                   // detailBoard透明度
                }
                if (hide) {
                    // Opening the detail: with baseAlpha 0.7 and t2 at 0.5, page alpha is 1 - 0.3
                    // * 0.5 = 0.85, ending at 0.7 when t2 reaches 1, while translation goes from 0
                    // to -translateXDistance.
                    pageView.setTranslationX(-translateXDistance * t1);
                    pageView.setAlpha(1f - (1f - baseAlpha) * t2);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(-translateXDistance * t1);
                        tabLayout.setAlpha(1f - (1f - baseAlpha) * t2);
                    }
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        shadowSwitch.setAlpha(0.6f * t2);
                        shadowSwitch.setTranslationX(-translateXDistance * t1);
                    }

                    // Detail slides from screenWidth, just past the right edge, to 0 as t3 goes
                    // from 0 to 1.
                    detailView.setTranslationX(screenWidth * (1f - t3));
                    if (FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        detailBoard.setAlpha((1f - t4));
                    }
                } else {
                    // Closing the detail: page translation runs from -translateXDistance back to 0
                    // and alpha from baseAlpha to 1, while the shadow follows the detail page
                    // right and fades from 0.6 to 0.
                    pageView.setTranslationX(translateXDistance * t1 - translateXDistance);
                    pageView.setAlpha(baseAlpha + (1f - baseAlpha) * t2);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(translateXDistance * t1 - translateXDistance);
                        tabLayout.setAlpha(baseAlpha + (1f - baseAlpha) * t2);
                    }
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        shadowSwitch.setAlpha(0.6f - t2 * 0.6f);
                        shadowSwitch.setTranslationX(screenWidth * t3);
                    }

                    // Detail leaves to the right, from 0 to screenWidth.
                    detailView.setTranslationX(screenWidth * t3);
                    if (FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        detailBoard.setAlpha(t4);
                    }
                }
            }
        });
        animator.addListener(new AnimationCallback() {
            @Override
            public void onAnimStart(Animator animation) {
                LogUtils.log(TAG, "hideOrShowDetailAnim onAnimationStart enter = " + enter);
                if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                    shadowSwitch.setVisibility(VISIBLE);
                }
                // Starting positions equal the first frame of each direction, so nothing jumps
                // between start and the first update.
                if (hide) {
                    pageView.setTranslationX(0f);
                    pageView.setVisibility(VISIBLE);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(0f);
                        tabLayout.setVisibility(VISIBLE);
                    }

                    detailView.setTranslationX(screenWidth);
                    detailView.setVisibility(VISIBLE);
                    detailBoard.setVisibility(VISIBLE);
                } else {
                    pageView.setTranslationX(-translateXDistance);
                    pageView.setVisibility(VISIBLE);
                    if (tabLayout != null) {
                        tabLayout.setTranslationX(-translateXDistance);
                        tabLayout.setVisibility(VISIBLE);
                    }

                    detailView.setTranslationX(0f);
                    detailView.setVisibility(VISIBLE);
                    detailBoard.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimEnd(Animator animation) {
                LogUtils.log(TAG, "hideOrShowDetailAnim onAnimationEnd enter = " + enter);
                if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                    shadowSwitch.setVisibility(INVISIBLE);
                }
                // Detail open: the page is left hidden at its shifted position and baseAlpha,
                // which is exactly where a closing run's first frame begins.
                if (hide) {
                    pageView.setTranslationX(-translateXDistance);
                    pageView.setVisibility(INVISIBLE);
                    pageView.setAlpha(baseAlpha);
                    // tabLayout is checked for null here as in the update path.
                    if (tabLayout != null) {
                        tabLayout.setVisibility(INVISIBLE);
                        tabLayout.setAlpha(baseAlpha);
                    }
                    detailView.setTranslationX(0f);
                    detailView.setVisibility(VISIBLE);
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        shadowSwitch.setAlpha(0.6f);
                    }
                    detailBoard.setVisibility(INVISIBLE);
                } else {
                    // Closing finished: resetDetailView restores page, list and tab bar to full
                    // opacity at zero offset, clears detailShow and hides the board.
                    resetDetailView();
                }
            }
        });
        return animator;
    }

    /**
     * Returns early if either view is null. Otherwise it animates, or, when needAnim is false,
     * switches visibility directly: enter true shows the list and hides widgetDetail, enter false
     * the opposite.
     */
    private void animateDetail(boolean enter, View pageView, View detailView, boolean needAnim) {
        if (pageView == null) {
            return;
        }
        if (detailView == null) {
            return;
        }
        if (needAnim) {
            if (detailAnimator != null && detailAnimator.isRunning()) {
                detailAnimator.cancel();
            }

            detailAnimator = createDetailAnimator(enter, pageView, detailView, tabLayout);
            if (detailAnimator == null) {
                return;
            }
            // Closing the detail (enter true) takes 250 ms; opening it takes 350 ms.
            detailAnimator.setDuration(enter ? 250 : 350);
            detailAnimator.start();
        } else {
            recyclerView.setVisibility(enter ? VISIBLE : INVISIBLE);
            widgetDetail.setVisibility(enter ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Same two-way slide as createDetailAnimator, one level deeper: widgetDetailView plays the
     * page, moreDetailView the sliding detail, and moreShadowSwitch and moreDetailBoard replace
     * the shadow and board; the tab bar argument is not moved here.
     */
    private ValueAnimator createMoreDetailAnimator(final boolean enter, final View widgetDetailView, final View moreDetailView,
                                             final VSTabLayout tabLayout) {
        final boolean hide = !enter;
        final Context context = LauncherApplication.getContext();
        final float screenWidth = (float) context.getResources().getDisplayMetrics().widthPixels;
        final float translateXDistance = (float) context.getResources().getDimensionPixelSize(R.dimen.all_widget_enter_exit_detail_anim_translate_x);
        final float baseAlpha = !FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle() ? 0.7f : 0.0f;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onAnimUpdate(ValueAnimator animator) {
                super.onAnimUpdate(animator);

                float t1;
                float t2;
                float t3;
                float t4;

                float t = animator.getAnimatedFraction();
                if (hide) {
                    t1 = ENTER_DECELERATE.getInterpolation(t);              // widgetDetailView位移
                    t2 = EXIT_FADE.getInterpolation(t);                     // widgetDetailView透明度
                    t3 = ENTER_FAST_OUT.getInterpolation(t);                // moreDetailView位移
                    t4 = EXIT_EASE_IN_OUT.getInterpolation(t);                // moreDetailBoard透明度
                } else {
                    t1 = ENTER_FADE_SLOW.getInterpolation(t);               // widgetDetailView位移
                    t2 = ENTER_FADE.getInterpolation(t);                    // widgetDetailView透明度
                    t3 = ENTER_SOFT_OUT.getInterpolation(t);               // moreDetailView位移
                    t4 = EXIT_SLOW_IN.getInterpolation(t);                   // moreDetailBoard透明度
                }
                if (hide) {
                    widgetDetailView.setTranslationX(-translateXDistance * t1);
                    widgetDetailView.setAlpha(1f - (1f - baseAlpha) * t2);
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        moreShadowSwitch.setAlpha(0.6f * t2);
                        moreShadowSwitch.setTranslationX(-translateXDistance * t1);
                    }

                    moreDetailView.setTranslationX(screenWidth * (1f - t3));
                    if (FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        moreDetailBoard.setAlpha((1f - t4));
                    }
                } else {
                    widgetDetailView.setTranslationX(translateXDistance * t1 - translateXDistance);
                    widgetDetailView.setAlpha(baseAlpha + (1f - baseAlpha) * t2);
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        moreShadowSwitch.setAlpha(0.6f - t2 * 0.6f);
                        moreShadowSwitch.setTranslationX(screenWidth * t3);
                    }

                    moreDetailView.setTranslationX(screenWidth * t3);
                    if (FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        moreDetailBoard.setAlpha(t4);
                    }
                }
            }
        });
        animator.addListener(new AnimationCallback() {
            @Override
            public void onAnimStart(Animator animation) {
                LogUtils.log(TAG, "hideOrShowMoreDetailAnim onAnimationStart enter = " + enter);
                if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                    moreShadowSwitch.setVisibility(VISIBLE);
                }
                if (hide) {
                    widgetDetailView.setTranslationX(0f);
                    widgetDetailView.setVisibility(VISIBLE);

                    moreDetailView.setTranslationX(screenWidth);
                    moreDetailView.setVisibility(VISIBLE);
                    moreDetailBoard.setVisibility(VISIBLE);
                } else {
                    widgetDetailView.setTranslationX(-translateXDistance);
                    widgetDetailView.setVisibility(VISIBLE);

                    moreDetailView.setTranslationX(0f);
                    moreDetailView.setVisibility(VISIBLE);
                    moreDetailBoard.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimEnd(Animator animation) {
                LogUtils.log(TAG, "hideOrShowDetailAnim onAnimationEnd enter = " + enter);
                if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                    moreShadowSwitch.setVisibility(INVISIBLE);
                }
                if (hide) {
                    widgetDetailView.setTranslationX(-translateXDistance);
                    widgetDetailView.setVisibility(INVISIBLE);
                    widgetDetailView.setAlpha(baseAlpha);
                    moreDetailView.setTranslationX(0f);
                    moreDetailView.setVisibility(VISIBLE);
                    if (!FenvaTecLauncherEnvironmentManager.getInstance().getStyleConfig().isBoardStyle()) {
                        moreShadowSwitch.setAlpha(0.6f);
                    }
                    moreDetailBoard.setVisibility(INVISIBLE);
                } else {
                    // Closing finished: resetMoreDetailView restores the list and widgetDetail to
                    // full opacity and clears moreDetailShow; widgetDetailView's translation has
                    // already reached 0 on the last frame.
                    resetMoreDetailView();
                }
            }
        });
        return animator;
    }

    /**
     * Same guard and cancel-then-restart pattern as animateDetail; without animation it toggles
     * the list against moreWidgetDetail instead of widgetDetail.
     */
    private void animateMoreDetail(boolean enter, final View widgetDetailView, final View moreDetailView, boolean needAnim) {
        if (widgetDetailView == null) {
            return;
        }
        if (moreDetailView == null) {
            return;
        }
        if (needAnim) {
            if (moreDetailAnimator != null && moreDetailAnimator.isRunning()) {
                moreDetailAnimator.cancel();
            }

            moreDetailAnimator = createMoreDetailAnimator(enter, widgetDetailView, moreDetailView, tabLayout);
            if (moreDetailAnimator == null) {
                return;
            }
            moreDetailAnimator.setDuration(enter ? 250 : 350);
            moreDetailAnimator.start();
        } else {
            recyclerView.setVisibility(enter ? VISIBLE : INVISIBLE);
            moreWidgetDetail.setVisibility(enter ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Sets both detail titles' top margin to a fixed fraction of contentHeight; for contentHeight
     * 2000 the margin is (int) 98.48 = 98 px. Both titles must have been found, so initViews must
     * have run with a drawer container.
     */
    private void updateDetailMargins() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailTitle.getLayoutParams();
        lp.topMargin = (int) (contentHeight * 0.04924F);
        detailTitle.setLayoutParams(lp);
        RelativeLayout.LayoutParams moreLp = (RelativeLayout.LayoutParams) moreDetailTitle.getLayoutParams();
        moreLp.topMargin = (int) (contentHeight * 0.04924F);
        moreDetailTitle.setLayoutParams(moreLp);
    }

    /**
     * Resolves the list from this view and the detail, shadow and board views from the drawer
     * container, which owns them. Without a launcher instance or drawer container, only the nested
     * scroll layout is configured and the other fields stay null.
     */
    private void initViews() {
        VSDrawerContainerView drawerContainer = FenvaTecLauncher.getInstance() != null ? FenvaTecLauncher.getInstance().getDrawerContainer() : null;
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.nested_layout_all_widget);
        nestedScrollLayout.setTopOverScrollEnable(true);

        if (drawerContainer != null) {
            recyclerView = (VSAllWidgetRecyclerView) findViewById(R.id.all_widgets_recycle_view);
            recyclerView.setScrollContainer(false);
            recyclerView.getLayoutParams().width = ConfigManager.getInstance().layoutConfig.getWidgetListWidth();
            recyclerView.requestLayout();
            recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
            // Four-column grid; the span lookup installed in loadAllWidgets decides whether a
            // widget takes half or all of a row.
            layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new WidgetAdapter2(context);
            recyclerView.setAdapter(adapter);

            configureItemAnimator(recyclerView);
            tabLayout = drawerContainer.getTabLayout();
            shadowSwitch = (FrameLayout) drawerContainer.findViewById(R.id.shadow_switch);
            moreShadowSwitch = (FrameLayout) drawerContainer.findViewById(R.id.more_widget_shadow_switch);
            widgetDetail = (VSWidgetDetail) drawerContainer.findViewById(R.id.widget_detail);
            moreWidgetDetail = (VSMoreWidgetDetailView)drawerContainer.findViewById(R.id.more_widget_detail);
            viewPager = (VSDrawerViewPager) drawerContainer.getContentView();
            detailTitle = widgetDetail.findViewById(R.id.widget_detail_title);
            moreDetailTitle = moreWidgetDetail.findViewById(R.id.more_widget_detail_title);
            detailBoard = (RelativeLayout) drawerContainer.findViewById(R.id.widget_detail_board);
            moreDetailBoard = (RelativeLayout) drawerContainer.findViewById(R.id.more_widget_detail_board);
        }
    }

    /**
     * Reload entry point; loadAllWidgets applies the loadStyle gate.
     */
    public void notifyDataSetChanged(int delayMills, int loadStyle, String pkgName) {
        loadAllWidgets(delayMills, loadStyle, pkgName);
    }

    @Override
    public void onLauncherStateChanged(FenvaTecLauncher.LauncherState2 fromState, FenvaTecLauncher.LauncherState2 toState) {

    }

    @Override
    public void onViewAttached(View view) {
        presenter.onViewAttached(view);
    }

    @Override
    public void onItemsChanged(ItemEvent itemEvent) {

    }

    /**
     * Passes 0 to four one-letter methods of the item animator and turns off change animations, so
     * changed rows are rebound in place without a cross-fade. The cast requires the recycler's
     * animator to be a SimpleItemAnimator.
     */
    public void configureItemAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().b(0L);
        recyclerView.getItemAnimator().d(0L);
        recyclerView.getItemAnimator().a(0L);
        recyclerView.getItemAnimator().c(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onWidgetsChanged(DataChangeEvent dataChangeEvent) {

    }

    @Override
    public void onDragStart(DragItem dragItem) {
        // Only drag start tolerates a missing presenter; the other drag callbacks call it
        // directly.
        if (presenter != null) {
            presenter.onDragStart(dragItem);
        }
    }

    @Override
    public void onDragMove(DragObject dragObject, boolean insideDrawer) {
        presenter.onDragMove(dragObject, insideDrawer);
    }

    @Override
    public void onItemsLoaded(ArrayList<ItemInfo> arrayList) {

    }

    /**
     * enter false opens the widget detail over the drawer page and enter true returns to the page,
     * so detailShow is the negation of enter; the flag changes immediately, not when the animation
     * ends.
     */
    public void showDetail(boolean enter, boolean needAnim) {
        detailShow = !enter;
        animateDetail(enter, viewPager, widgetDetail, needAnim);
    }

    public boolean isDetailShow() {
        return detailShow;
    }

    /**
     * Loads widgets on ChangeQueue after delayMills, then applies them on the launcher handler.
     * Styles 2, 3 and 4 are dropped until prepareOpen has marked the view initialized, while style
     * 1, which prepareOpen uses, and any other value pass.
     */
    public void loadAllWidgets(final int delayMills, final int loadStyle, final String pkgName) {
        LogUtils.log(TAG, "notifyDataSetChangedOS2 delay = " + delayMills + ", loadStyle = " + loadStyle + ";pkg " + pkgName + ";init " + initialized);
        if ((loadStyle == 2 || loadStyle == 3 || loadStyle == 4) && !initialized) {
            LogUtils.log(TAG, "notifyDataSetChangedOS2  AllWidgetContainerView has not init.");
            return;
        }
        ChangeQueue.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MenuManager menuManager = MenuManager.getInstance();
                final List<WidgetInfo> widgets = new ArrayList<>();
                final List widgetDetails = new ArrayList<>();
                menuManager.loadWidgets(context, widgets, widgetDetails);
                LogUtils.log(TAG, "notifyDataSetChangedOS2  allWidgets size = " + widgets.size());
                // Spans out of 4: spanType 1 gives 2, two widgets per row, and any other type
                // gives 4, a full row. Positions at or beyond widgets.size() also take the full
                // row; for example, position 3 with three widgets loaded gets 4.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (widgets.size() <= position) {
                            return 4;
                        }

                        int spanSize = widgets.get(position).getSpanType() != 1 ? 4 : 2;
                        return spanSize;
                    }
                });

                adapter.updateItems(widgets);
                adapter.updateItems(widgetDetails);
                // The diff must be computed before allWidgets is overwritten, because the previous
                // list is its old side.
                final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new WidgetDiffCallback(allWidgets, widgets), false);
                allWidgets.clear();
                allWidgets.addAll(widgets);

                // setItems runs before dispatchUpdatesTo, both on the launcher handler, so the
                // adapter already holds the new lists when notified; with no launcher or handler
                // the new lists never reach setItems.
                if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHandler() != null) {
                    FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(widgets, widgetDetails);
                            result.dispatchUpdatesTo(adapter);
                        }
                    });
                }
            }
        }, delayMills);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    @Override
    public void onDragDrop(DragObject dragObject, boolean insideDrawer) {
        presenter.onDragDrop(dragObject, insideDrawer);
    }

    /**
     * Same convention as showDetail, one level deeper: enter false opens the more-detail page over
     * widgetDetail.
     */
    public void showMoreDetail(boolean enter, boolean needAnim) {
        moreDetailShow = !enter;
        animateMoreDetail(enter, widgetDetail, moreWidgetDetail, needAnim);
    }

    public boolean isMoreDetailShow() {
        return moreDetailShow;
    }

    @Override
    public boolean canAcceptDrop(DragItem dragItem) {
        return presenter.canAcceptDrop(dragItem);
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        presenter.onDragExit(dragObject);
    }

    /**
     * Returns the drawer page, list and tab bar to full opacity and zero offset, zeroes the shadow
     * and hides the detail board; widgetDetail's own visibility is not changed here.
     */
    public void resetDetailView() {
        LogUtils.log(TAG, "widgetContainerViewReset.");
        detailShow = false;

        viewPager.setVisibility(VISIBLE);
        viewPager.setAlpha(1f);
        viewPager.setTranslationX(0f);
        recyclerView.setTranslationX(0f);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setAlpha(1f);

        if(tabLayout != null) {
            tabLayout.setTranslationX(0f);
            tabLayout.setAlpha(1f);
            tabLayout.setVisibility(VISIBLE);
        }

        shadowSwitch.setAlpha(0f);
        detailBoard.setVisibility(INVISIBLE);
    }

    /**
     * Undoes a more-detail run: the list and widgetDetail go back to full opacity, the more shadow
     * is cleared, and the more board is hidden.
     */
    public void resetMoreDetailView() {
        LogUtils.log(TAG, "moreWidgetContainerViewReset.");
        moreDetailShow = false;

        recyclerView.setTranslationX(0f);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setAlpha(1f);
        widgetDetail.setAlpha(1f);

        moreShadowSwitch.setAlpha(0f);
        moreDetailBoard.setVisibility(INVISIBLE);
    }

    @Override
    public void onPause() {

    }

    /**
     * Returns the widgets tab to its list state after the drawer closes: both detail pages are
     * hidden, the list is scrolled to the top with no vertical offset, and the adapter state is
     * reset.
     */
    public void onAllAppClosed() {
        LogUtils.log(TAG, "handleEndAfterAllAppClosed");
        recyclerView.setVisibility(VISIBLE);
        widgetDetail.setVisibility(INVISIBLE);
        moreWidgetDetail.setVisibility(INVISIBLE);
        recyclerView.setTranslationY(0f);
        recyclerView.scrollToTopDirect();
        adapter.reset();
    }

    public void refreshTitleMargins() {
        updateDetailMargins();
    }

    public List<WidgetInfo> getAllWidgets() {
        return allWidgets;
    }

    /**
     * Fraction removed from the content height in multi-window mode outside landscape
     * multi-window; see onFinishInflate.
     */
    public float getInMultiWindowScale() {
        float scale = 0.15F;
        return scale;
    }

    @Override
    public ItemInfo getInfo() {
        return null;
    }

    @Override
    public View getItemView() {
        return null;
    }

    public VSMoreWidgetDetailView getMoreWidgetDetail() {
        return moreWidgetDetail;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    public VSAllWidgetRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public VSWidgetDetail getWidgetDetail() {
        return widgetDetail;
    }

    /**
     * Called before the drawer opens. It scrolls the list to the first item unless the environment
     * keeps the scroll position. On the first call after construction or release, it starts an
     * immediate style-1 load, which lets later style 2 to 4 reloads through.
     */
    public void prepareOpen() {
        LogUtils.log(TAG, "prepareOpen init " + initialized);
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isKeepScrollPosition()) {
            if (recyclerView != null) {
                recyclerView.scrollToPositionDirect(0);
            }
        }
        if (!initialized) {
            initialized = true;
            notifyDataSetChanged(0, 1, null);
        }
    }

    /**
     * Empties the recycled view pool and clears initialized, so style 2 to 4 reloads are ignored
     * until the next prepareOpen loads again.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        initialized = false;
        LogUtils.log(TAG, "release");
    }

    /**
     * Any presenter other than an AllAppsPresenter2 makes this cast throw ClassCastException.
     */
    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = (AllAppsPresenter2) presenter;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Computes contentHeight after the views are resolved. It uses the full content height
     * normally, or the landscape multi-window height when that mode is active. In other
     * multi-window cases it subtracts getInMultiWindowScale, so 2000 becomes 2000 - 300 = 1700.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        contentHeight = FenvaTecLauncherEnvironmentManager.getInstance().getContentHeight();
        if (FenvaTecLauncher.getInstance() == null || !FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            // in multi-window mode the content is reduced by the multi-window scale
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
                contentHeight = FenvaTecLauncherEnvironmentManager.getInstance().getContentHeight() - (int) (((float) FenvaTecLauncherEnvironmentManager.getInstance().getContentHeight()) * getInMultiWindowScale());
            }
            return;
        }
        contentHeight = FenvaTecLauncherEnvironmentManager.getInstance().getLandscapeMultiWindowHeight();
    }

    /**
     * Forwards a child's request to stop intercepting only while the list can still scroll up; at
     * the top of the list the request is dropped, so ancestors can still intercept. Requires
     * recyclerView to be non-null.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        boolean canScrollUp = recyclerView.canScrollVertically(-1);
        LogUtils.log(TAG, "requestDisallowInterceptTouchEvent canScrollUp = " + canScrollUp);
        if (canScrollUp) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Lets callers set the flag without running the animation or a reset.
     */
    public void setDetailShow(boolean detailShow) {
        this.detailShow = detailShow;
    }

    public void setMoreDetailShow(boolean moreDetailShow) {
        this.moreDetailShow = moreDetailShow;
    }
}
