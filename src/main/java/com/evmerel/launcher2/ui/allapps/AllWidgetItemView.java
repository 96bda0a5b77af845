/*
 * Renders one entry of the launcher's widget drawer and opens the widget detail pages when the
 * entry is tapped. The entry shows a rounded preview image, a title, a count from WidgetCountUtils
 * and a faint press mask. onFinishInflate looks up the child views and, through Launcher, the
 * drawer, the detail pages and their toolbars. bindWidget then fills the entry and loads the
 * preview bitmap off the main thread. onTouchEvent, a DelayedTask and two alpha animators share
 * the detailOpened, touchMoved and animStartTime fields to fade the mask in and out. onClick picks
 * the first-level or the "more" detail page and gives it a new WidgetDetailAdapter, and
 * updateTheme recolours the entry and both toolbars for dark style, night mode or light mode.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.grid.DelayedTask;
import app.grid.WidgetCountUtils;
import app.nightmode.NightModeHelper;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.torviria.widget.toolbar.VToolbar;

import java.util.ArrayList;

import app.util3.LauncherSpecialConstants;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

/**
 * The item is its own click listener, set in onFinishInflate. Most fields are public and are
 * filled in stages: the views in onFinishInflate, the drawer and detail references in bindDrawer,
 * and the widget data in bindWidget.
 */
public class AllWidgetItemView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "Launcher.AllWidgetItemView";
    /**
     * One shared cubic-bezier easing curve. Every mask animator of every item uses it to turn
     * linear progress into eased progress.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.45f, 0.3f, 1);
    /**
     * Holds the providers of the bound widget. bindWidget clears and refills it each time, and
     * openWidgetDetail copies it to log the count.
     */
    public ArrayList<AppWidgetProviderInfo> mWidgetProviderInfos = new ArrayList<>();
    public ImageView mPreviewImage;
    public TextView mTitleView;
    /**
     * Null until onFinishInflate or bindDrawer finds a drawer. onClick and openWidgetDetail
     * re-resolve it from the view hierarchy.
     */
    public DrawerContainerView mDrawerContainer = null;
    public AllWidgetContainerView mWidgetContainerView = null;
    public Context mContext;
    /**
     * mToolbar is the title bar of the first-level detail page and mMoreToolbar the title bar of
     * the "more" detail page. Either may stay null if its detail page was not found.
     */
    public VToolbar mToolbar, mMoreToolbar;
    public WidgetDetail mWidgetDetail;
    public WidgetDetailAdapter mDetailAdapter = null;
    public View mContentBackground;
    public TextView mCountView;
    public ImageView mIconView;
    public MoreWidgetDetail mMoreWidgetDetail;
    /**
     * True when the last click came from inside a WidgetDetailRecyclerView. It then selects the
     * "more" page in onClick and item value 3 instead of 2 in openWidgetDetail. If neither toolbar
     * branch runs, the previous value is kept.
     */
    public boolean needIntoMoreDetail;
    public FrameLayout mMaskLayout;
    public float mDownX;
    public float mDownY;
    /**
     * Corner radius in pixels for the preview outline, read once from resources in the
     * constructor.
     */
    public int roundRadius;
    /**
     * Wall-clock time when the open animator last started. onTouchEvent uses it to delay the close
     * fade until the open fade has had its 100 ms.
     */
    public long animStartTime;
    /**
     * Press timer. ACTION_DOWN arms it and MOVE, UP and CANCEL reset it, so the mask only fades in
     * after a press has been held briefly.
     */
    public DelayedTask mPressHandler;
    /**
     * Both animators are built in field initializers, before the constructor body runs. Their
     * listeners read mMaskLayout only when they fire, so they do nothing visible until
     * onFinishInflate has found the mask.
     */
    public ValueAnimator mOpenAnimator = createAlphaAnimator(true);
    public ValueAnimator mCloseAnimator = createAlphaAnimator(false);
    /**
     * Set when an animator starts (true for open, false for close) and cleared on ACTION_DOWN, on
     * reset, and at the end of the close fade. onTouchEvent reads it to tell whether the press
     * timer already fired.
     */
    public boolean detailOpened = false;
    /**
     * Becomes true once a gesture moves past touchSlop and stays true until the next ACTION_DOWN.
     * A release after that never plays the mask animation.
     */
    public boolean touchMoved = false;
    public WidgetInfo2 widgetInfo;
    public int touchSlop;//按下滑动距离的系统默认判定值
    /**
     * Told by onClick when a tapped first-level widget carries an activation tip or is a newly
     * added smart widget. Set by bindWidget.
     */
    public AllWidgetRecyclerAdapterOS2.ActiveTipListener listener;

    public AllWidgetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllWidgetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Resolved once here because the outline provider reads roundRadius on every outline pass.
        roundRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.icon_background_rect_rounded);

        // When the timer fires after a held press, the open fade starts, unless the mask is
        // already open or fading in.
        mPressHandler = new DelayedTask();
        mPressHandler.setListener(new DelayedTask.TimeoutListener() {
            @Override
            public void onTimeout(DelayedTask task) {
                // Both guards keep a second timeout from restarting a running fade or reopening a
                // mask that is already shown.
                if (mOpenAnimator != null && !detailOpened && !mOpenAnimator.isRunning()) {
                    mOpenAnimator.start();
                }
            }
        });
        // Scaled to the display density, so the move threshold is in pixels for this screen.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public static void noop() {
    }

    /**
     * Clips the image to a rounded rectangle. The outline is computed from the view's current
     * width and height at each outline pass, so it follows later size changes.
     */
    private void setRoundImageView(ImageView imageView) {
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // For example, a 200x120 image with roundRadius 16 is clipped to a 200x120
                // rectangle with 16 px corners.
                outline.setRoundRect(0, 0, imageView.getWidth(), imageView.getHeight(), roundRadius);
            }
        });
    }

    /**
     * Returns the WidgetInfo2 stored by bindWidget. It stays null if bindWidget returned early or
     * has never been called.
     */
    public WidgetInfo2 getWidgetInfoWithApplicationTitle() {
        return widgetInfo;
    }

    /**
     * 复位按下状态
     */
    public final void resetDetailState() {
        // Cancelling instead of ending stops the open fade at once. Its end listener does nothing
        // for show, so the mask state is set by hand below.
        if (mOpenAnimator != null && mOpenAnimator.isRunning()) {
            mOpenAnimator.cancel();
        }
        // The mask is forced fully clear and hidden, whatever point either fade had reached.
        detailOpened = false;
        if (mMaskLayout != null) {
            mMaskLayout.setAlpha(0f);
            mMaskLayout.setVisibility(INVISIBLE);
        }
    }


    /**
     * Highlight shows the press mask; clearing it puts the row back as it was before any press.
     */
    public void setHighlight(boolean highlight) {
        if (highlight) {
            // Only the fade-in runs here. Nothing schedules the close fade, so the mask stays at
            // 5% until setHighlight(false) or another reset.
            mOpenAnimator.start();
        } else {
            resetDetailState();
        }
    }

    /**
     * 按住动画
     */
    public final ValueAnimator createAlphaAnimator(final boolean show) {
        // The animator runs over 0..1. The actual mask alpha is computed in the update listener
        // from the eased fraction, not from the animated value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onUpdate(ValueAnimator valueAnimator) {
                super.onUpdate(valueAnimator);
                // The fraction is read from the captured animator, which is the same object as
                // valueAnimator.
                float progress = animator.getAnimatedFraction();
                float interpolatedProgress = INTERPOLATOR.getInterpolation(progress);
                if (mMaskLayout != null) {
                    if (show) {
                        // Fade-in maps eased progress to alpha between 0 and 0.05. For example,
                        // eased 0.5 gives alpha 0.025.
                        mMaskLayout.setAlpha(0.05f * interpolatedProgress);
                    } else {
                        // Fade-out mirrors it: eased 0.5 gives 0.05 - 0.025 = 0.025, and eased 1
                        // gives 0.
                        mMaskLayout.setAlpha(0.05f - 0.05f * interpolatedProgress);
                    }
                }
            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animation) {
                // Only the close fade ends by hiding the mask. The open fade leaves it visible at
                // 0.05 until a close fade or a reset.
                if (!show) {
                    if (mMaskLayout != null) {
                        mMaskLayout.setAlpha(0);
                        mMaskLayout.setVisibility(INVISIBLE);
                    }
                    detailOpened = false;
                }
            }

            @Override
            public void onAnimStart(Animator animation) {
                // The flag is set when the animation starts, not when it ends. So for the whole
                // 100 ms fade-in, onTouchEvent already sees the mask as opened.
                detailOpened = show;
                if (mMaskLayout != null) {
                    mMaskLayout.setVisibility(VISIBLE);
                }
                if (show) {
                    // Recorded only for the fade-in. The close delay in onTouchEvent is measured
                    // from this time.
                    animStartTime = System.currentTimeMillis();
                }
            }
        });
        // Both branches set the same 100 ms. That is the same 100 ms onTouchEvent subtracts
        // elapsed time from.
        if (show) {
            animator.setDuration(100);
        } else {
            animator.setDuration(100);
        }
        return animator;
    }

    /**
     * When the drawer passed in is null, the container bound by an earlier call is used. The
     * detail is looked up only once some container is bound.
     */
    public void bindDrawer(DrawerContainerView drawerContainerView) {
        // The field is overwritten even with null. The container view, detail and toolbar keep the
        // values from an earlier call, because each later step only overwrites on a non-null
        // source.
        this.mDrawerContainer = drawerContainerView;
        if (this.mDrawerContainer != null) {
            // Each lookup runs only when the previous one succeeded, so a missing container leaves
            // every later reference unchanged. mMoreToolbar is not refreshed here; only
            // onFinishInflate sets it.
            mWidgetContainerView = mDrawerContainer.getWidgetContainerView();
        }
        if (mWidgetContainerView != null) {
            mWidgetDetail = mWidgetContainerView.getWidgetDetail();
        }
        if (mWidgetDetail != null) {
            mToolbar = mWidgetDetail.getDetailTitleContent();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick.");
        // Without a launcher instance the click does nothing, not even logging the title.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The drawer is found by walking up from the clicked view. This refreshes the detail
        // references even if onFinishInflate ran before the drawer existed.
        DrawerContainerView drawerContainerView = LauncherUtilities.findParentOfType(v, DrawerContainerView.class);
        bindDrawer(drawerContainerView);
        if (mTitleView != null) {
            Logger.debug(TAG, "onClick, title = " + mTitleView.getText() + " parent: "
                    + getParent().getClass().getSimpleName());
            // A parent of WidgetDetailRecyclerView means this item sits inside a detail page, so
            // the tap leads to the second-level "more" page. Any other parent leads to the
            // first-level page.
            if (getParent() instanceof WidgetDetailRecyclerView) {
                if (mMoreToolbar != null) {
                    // The tap is ignored when the first-level detail is not showing or the
                    // more-detail open animation is still running. This keeps the "more" page from
                    // opening twice or over a closed first level.
                    if (mWidgetContainerView != null && (!mWidgetContainerView.isDetailShow() || mWidgetContainerView.isMoreDetailAnimRunning())) {
                        Logger.info2(TAG, "mWidgetContainerView mDetailShow is false or more Details Open Anim Running");
                        return;
                    }
                    // Set before the toolbar is styled; the branch below reads it to choose the
                    // "more" page and item value 3.
                    needIntoMoreDetail = true;
                    // The toolbar gets the item's title, with 16 passed through to
                    // setToolbarTitle. Dark style or night mode gives white text and a dark back
                    // icon; otherwise black text and a light one.
                    LauncherUtilities.setToolbarTitle(mMoreToolbar, mTitleView.getText(), 16);
                    if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkStyle()) {
                        mMoreToolbar.setTitleTextColor(Color.WHITE);
                        mMoreToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
                    } else {
                        mMoreToolbar.setTitleTextColor(Color.BLACK);
                        mMoreToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_light_os2);
                    }
                    // After 200 ms, a hover-enter accessibility event is sent to the back button
                    // and its description is set. Both act on the toolbar as it is at that moment.
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        @SuppressLint("RestrictedApi")
                        public void run() {
                            mMoreToolbar.getNavButtonView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                            mMoreToolbar.getNavButtonView().setContentDescription(getContext().getString(R.string.drawer_navigation_button_desc));
                        }
                    }, 200);
                    mMoreToolbar.setContentDescription(mTitleView.getText());
                }
            } else {
                // First-level path. needIntoMoreDetail is cleared here, so a later
                // openWidgetDetail uses item value 2.
                if (mToolbar != null) {
                    needIntoMoreDetail = false;
                    LauncherUtilities.setToolbarTitle(mToolbar, mTitleView.getText(), 16);
                    if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkStyle()) {
                        mToolbar.setTitleTextColor(Color.WHITE);
                        mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
                    } else {
                        mToolbar.setTitleTextColor(Color.BLACK);
                        mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_light_os2);
                    }
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        @SuppressLint("RestrictedApi")
                        public void run() {
                            // Same delayed hover event as the "more" path, but no content
                            // description is set on the first-level back button.
                            mToolbar.getNavButtonView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        }
                    }, 200);
                    mToolbar.setContentDescription(mTitleView.getText());
                }
            }
        }
        Logger.debug(TAG, "isNeedIntoMoreDetail：" + needIntoMoreDetail);
        // Without a drawer ancestor no detail page opens, though the toolbar may already have been
        // retitled above.
        if (drawerContainerView != null) {
            if (mWidgetContainerView != null) {
                // The container prepares the detail before either page is opened.
                mWidgetContainerView.prepareWidgetDetail();
            }
            // Both branches report widget exposure, open a page without its first flag, set the
            // enter-detail flag, and attach a fresh adapter. They differ in the page, the flag
            // value, the item type and the final argument (3 or 2).
            if (needIntoMoreDetail) {//判断一级页面还是二级页面
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetExposure(widgetInfo);
                drawerContainerView.openMoreWidgetDetail(false, true);
                drawerContainerView.setEnterDetail(false);
                new ArrayList<>().addAll(mWidgetProviderInfos);
                // Each tap builds a new adapter, replacing the one an earlier click or
                // openWidgetDetail stored in mDetailAdapter.
                mDetailAdapter = new WidgetDetailAdapter(mContext, WidgetDetailAdapter.WidgetItemType.MoreWidgetItem,
                        widgetInfo, Integer.valueOf(3));
                mMoreWidgetDetail.setViewPagerAdapter(mDetailAdapter);
            } else {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetExposure(widgetInfo);
                drawerContainerView.openWidgetDetail(false, true);
                drawerContainerView.setEnterDetail(true);
                new ArrayList<>().addAll(mWidgetProviderInfos);
                // The first-level adapter goes to mWidgetDetail only when it was found. Otherwise
                // the adapter is built but not attached, and a debug line records it.
                mDetailAdapter = new WidgetDetailAdapter(mContext, WidgetDetailAdapter.WidgetItemType.AllWidgetItem,
                        widgetInfo, Integer.valueOf(2));
                if (mWidgetDetail != null) {
                    mWidgetDetail.setViewPagerAdapter(mDetailAdapter);
                } else {
                    Logger.debug(TAG, "onClick ：mWidgetDetail is null");
                }
                // The tip callback fires when the widget is flagged with an activation tip, or
                // when its package is a listed smart widget package and the widget is marked newly
                // added.
                if (widgetInfo != null && listener != null) {
                    if (widgetInfo.isActivateTip()
                            || (LauncherSpecialConstants.smartWidgetPackages.contains(widgetInfo.getPackageName2()) && widgetInfo.isNewlyAdded2())) {
                        listener.onActiveTip(widgetInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTheme();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // With no launcher instance this returns before any findViewById. Every view field then
        // stays null, and the item gets no click listener.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The drawer comes from the launcher, not from the view hierarchy, because the item may
        // not be attached yet at inflate time.
        mDrawerContainer = launcher.getDrawerContainer();
        // The drawer is bound before the child views are looked up. The details are looked up
        // only once some container is bound.
        bindDrawer(mDrawerContainer);
        // Repeats the container lookup bindDrawer has just done. Only this method also fetches
        // mMoreWidgetDetail and its toolbar below.
        if (mDrawerContainer != null) {
            mWidgetContainerView = mDrawerContainer.getWidgetContainerView();
        }
        mPreviewImage = (ImageView) findViewById(R.id.all_widget_preview);
        setRoundImageView(mPreviewImage);
        mTitleView = (TextView) findViewById(R.id.all_widget_preview_title);
        mContentBackground = findViewById(R.id.preview_title_background);
        mCountView = (TextView) findViewById(R.id.widget_count);
        mIconView = (ImageView) findViewById(R.id.widget_icon);
        // Both detail pages come from the same container. Each toolbar is looked up only if its
        // page was found.
        if (mWidgetContainerView != null) {
            mWidgetDetail = mWidgetContainerView.getWidgetDetail();
            mMoreWidgetDetail = mWidgetContainerView.getMoreWidgetDetail();
        }
        if (mWidgetDetail != null) {
            mToolbar = mWidgetDetail.getDetailTitleContent();
        }
        if (mMoreWidgetDetail != null) {
            mMoreToolbar = mMoreWidgetDetail.getDetailTitleContent();
        }
        // updateTheme runs after the views and toolbars are found, so it styles whichever of them
        // exist. The mask is looked up after it, since theming does not use the mask.
        updateTheme();
        setClickable(true);
        setOnClickListener(this);
        // Until this line runs, both animators change nothing visible.
        mMaskLayout = (FrameLayout) findViewById(R.id.widget_mask_layout);
    }

    /**
     * TOUCH事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent still runs for every action, so click handling is unchanged. This
        // switch only drives the mask animation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts clean: the timer from the last press is cleared and
                // re-armed, and the down position is kept for slop checks.
                detailOpened = false;
                touchMoved = false;
                mPressHandler.reset();
                mDownX = event.getX();
                mDownY = event.getY();
                // The mask fades in only if the press lasts 50 ms without moving past slop or
                // lifting.
                mPressHandler.schedule(50);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement on either axis beyond touchSlop counts as a scroll: the timer is
                // cancelled and the mask cleared at once.
                if (Math.abs(event.getX() - mDownX) > touchSlop
                        || Math.abs(event.getY() - mDownY) > touchSlop) {
                    touchMoved = true;
                    mPressHandler.reset();
                    resetDetailState();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //移除播放动画的异步消息
                mPressHandler.reset();
                //判断是否触发屏幕滚动，滚动了就恢复到初始状态，屏幕按下不滚动就正常打开详情。
                if (Math.abs(event.getX() - mDownX) > touchSlop ||
                        Math.abs(event.getY() - mDownY) > touchSlop) {
                    // A release or cancel outside slop also clears the mask. This also covers a
                    // gesture whose last MOVE stayed within slop.
                    resetDetailState();
                } else {
                    // detailOpened false means the 50 ms timer never fired (a quick tap). The full
                    // fade-in then fade-out is played as one sequence so the tap still flashes the
                    // mask.
                    if (!detailOpened) {
                        if (!touchMoved) {
                            // play(open).before(close) runs the two 100 ms fades back to back,
                            // about 200 ms in all.
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.play(mOpenAnimator).before(mCloseAnimator);
                            animatorSet.start();
                            Logger.debug(TAG, " animatorSet start");
                        }
                    } else {
                        // The mask is opening or open, so only the close fade is needed.
                        if (!touchMoved) {
                            // If the open fade is still running, the close waits for the rest of
                            // its 100 ms. For example, 30 ms after it started, startDelay is 100 -
                            // 30 = 70 ms. If it has finished, startDelay stays 0.
                            long startDelay = 0;
                            if (mOpenAnimator != null && mOpenAnimator.isRunning()) {
                                startDelay = 100 - (System.currentTimeMillis() - animStartTime);
                            }

                            // A close already running is left alone, so it is not restarted
                            // mid-fade.
                            if (mCloseAnimator != null && !mCloseAnimator.isRunning()) {
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.play(mCloseAnimator);
                                animatorSet.setStartDelay(startDelay);
                                animatorSet.start();
                                Logger.debug(TAG, "animator start");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Consumption of the event is left to RelativeLayout, which handles the click because
        // setClickable(true) is set.
        return super.onTouchEvent(event);
    }

    /**
     * Opens only the first-level detail page for this item. Unlike onClick, it styles only the
     * title and back icon, not the title colour, and it reports no exposure.
     */
    public void openWidgetDetail(boolean isAnim) {
        Logger.debug(TAG, "openWidgetDetail isAnim " + isAnim);
        if (mTitleView != null) {
            Logger.debug(TAG, "openWidgetDetail widget preview title = " + mTitleView.getText());
        }
        // The drawer is found from this view rather than a clicked child, then bound so the detail
        // references are current.
        DrawerContainerView drawerContainerView = LauncherUtilities.findParentOfType(this, DrawerContainerView.class);
        bindDrawer(drawerContainerView);
        if (drawerContainerView != null) {
            drawerContainerView.openWidgetDetail(false, isAnim);
        }
        // drawerType stays 0 without a launcher or drawer. Type 4 skips the back icon here,
        // matching updateTheme, which hides the navigation view for that type.
        int drawerType = 0;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            drawerType = launcher.getDrawerContainer().getDrawerType();
        }
        if (mToolbar != null && mTitleView != null) {
            LauncherUtilities.setToolbarTitle(mToolbar, mTitleView.getText(), 16);
        }
        // The back icon follows dark style or night mode, light otherwise.
        if (mToolbar != null && drawerType != 4) {
            if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkStyle()) {
                mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
            } else {
                mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_light_os2);
            }
        }
        // The provider list is copied only to log its size.
        ArrayList<AppWidgetProviderInfo> widgetProviderInfoList = new ArrayList<>();
        if (mWidgetProviderInfos != null) {
            widgetProviderInfoList.addAll(mWidgetProviderInfos);
            Logger.debug(TAG, "openWidgetDetail = " + mWidgetProviderInfos.size());
        }
        // The item type is always AllWidgetItem here. The last argument follows the last click: 3
        // after a click from inside a detail list, otherwise 2.
        mDetailAdapter = new WidgetDetailAdapter(mContext, WidgetDetailAdapter.WidgetItemType.AllWidgetItem,
                widgetInfo, Integer.valueOf(needIntoMoreDetail ? 3 : 2));
        if (mWidgetDetail != null) {
            mWidgetDetail.setViewPagerAdapter(mDetailAdapter);
        } else {
            Logger.debug(TAG, "openWidgetDetail ：mWidgetDetail is null");
        }
    }

    /**
     * Caps the title width at the preview width from resources, minus the title background when
     * that background is shown.
     */
    public final void updateTitleMaxWidth(boolean localCustomTitle) {
        if (mTitleView != null) {
            // 设置小部件标题文字最大宽度
            int widgetTitleMaxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.widget_preview_width);
            // For example, a 300 px preview width and a 60 px background give a 240 px cap. Before
            // layout, getWidth returns 0, so the full 300 px applies.
            if (localCustomTitle) {
                widgetTitleMaxWidth = widgetTitleMaxWidth - mContentBackground.getWidth();
            }
            mTitleView.setMaxWidth(widgetTitleMaxWidth);
        }
    }

    /**
     * 绑定小组件
     *
     * @param item           小组件
     * @param drawerType     抽屉类型
     * @param widgetListener 点击回调
     */
    public void bindWidget(WidgetInfo2 item, int drawerType, AllWidgetRecyclerAdapterOS2.ActiveTipListener widgetListener) {
        // Binding goes ahead only when no launcher instance exists or the launcher reports
        // isRestoring(). Otherwise the preview is cleared and all other fields keep their old
        // values.
        if (Launcher.getInstance() != null && !Launcher.getInstance().isRestoring()) {
            mPreviewImage.setImageBitmap(null);
            return;
        }
        // The listener and widget are stored first; every later step of this method reads
        // widgetInfo.
        listener = widgetListener;
        widgetInfo = item;
        // The badge shows the number returned by countUnpairedWidgets for the widget's providers.
        int count = WidgetCountUtils.countUnpairedWidgets(widgetInfo.getProviders());
        mCountView.setText(String.valueOf(count));
        // Drawer type 3, or the environment's hide setting, removes the title background and skips
        // the width cap.
        if (drawerType == 3 || LauncherEnvironmentManager.getInstance().shouldHideTitleBackground()) {
            mContentBackground.setVisibility(View.GONE);
        } else {
            // The background shows for a widget with an activation tip, or for a newly added
            // smart-package widget. The width cap subtracts the background only for the activation
            // tip case.
            boolean localCustomTitle = widgetInfo.isActivateTip();
            if (widgetInfo != null && LauncherSpecialConstants.smartWidgetPackages.contains(widgetInfo.getPackageName2()) && widgetInfo.isNewlyAdded2()) {
                mContentBackground.setVisibility(View.VISIBLE);
            } else {
                mContentBackground.setVisibility(localCustomTitle ? View.VISIBLE : View.GONE);
            }
            updateTitleMaxWidth(localCustomTitle);
        }

        // The tag records which item this view is showing. The async loader checks it so a
        // recycled view does not get an older widget's bitmap.
        mPreviewImage.setTag(item);
        mTitleView.setText(widgetInfo.getTitle());
        // The preview bitmap is fetched on an executor thread and set on the main thread through
        // post. It is fetched only while the launcher is still restoring when the task runs.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null && Launcher.getInstance().isRestoring()) {
                    final Bitmap bitmap = widgetInfo.getPreview();
                    if (bitmap != null && mPreviewImage != null) {
                        mPreviewImage.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the view has been rebound since, the tag no longer equals
                                // item and the bitmap is dropped.
                                if (mPreviewImage.getTag() != null && mPreviewImage.getTag().equals(item)) {
                                    mPreviewImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            }
        });
        // Cleared first so providers from a previously bound widget never remain.
        mWidgetProviderInfos.clear();
        mWidgetProviderInfos.addAll(widgetInfo.getProviders());
        Logger.debugDisabled(TAG, "setWidgetProviderInfoList mWidgetProviderInfoList size = " + mWidgetProviderInfos.size());

        // An adapter built by an earlier click or openWidgetDetail is told to refresh. It is not
        // rebuilt.
        if (mDetailAdapter != null) {
            mDetailAdapter.notifyDataSetChanged();
        }
        // The newly-added flag is set on the widget after the background and tip checks above have
        // read it.
        widgetInfo.setNewlyAdded2(true);
        updateTheme();
        // The spoken description fills widget_description_12 with the title and the provider
        // count.
        this.setContentDescription(String.format(mContext.getString(R.string.widget_description_12), item.getTitle(), widgetInfo.getProviderCount()));
    }

    /**
     * Three palettes. Dark style is checked first, so it wins over night mode. Dark style and
     * night mode differ only in the count colour (text_02 vs text_03) and the selection icon.
     */
    public void updateTheme() {
        Launcher launcher = Launcher.getInstance();
        int drawerType = 0;
        // Drawer type 4 hides the first-level back button and keeps every branch below from
        // setting its icon. mMoreToolbar always gets its icon.
        if (launcher != null && launcher.getDrawerContainer() != null) {
            drawerType = launcher.getDrawerContainer().getDrawerType();
        }
        if (mToolbar != null && drawerType == 4) {
            mToolbar.setNavigationViewVisiable(GONE);
        }
        // 日夜间模式有差异。
        if (LauncherEnvironmentManager.getInstance().isDarkStyle()) {
            // Each view is null-checked because updateTheme can run from onConfigurationChanged
            // before inflation has found the views.
            if (mTitleView != null) {
                mTitleView.setTextColor(getResources().getColor(R.color.os2_white_theme_text_04));
            }
            if (mMoreToolbar != null) {
                mMoreToolbar.setTitleTextColor(Color.WHITE);
                mMoreToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
            }
            if (mToolbar != null) {
                mToolbar.setTitleTextColor(Color.WHITE);
                if (drawerType != 4) {
                    mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
                }
            }
            if (mContentBackground != null) {
                mContentBackground.setBackground(getResources().getDrawable(R.drawable
                        .preview_title_background_night_os2));
            }
            if (mCountView != null) {
                mCountView.setTextColor(getResources().getColor(R.color.os2_white_theme_text_02));
            }
            if (mIconView != null) {
                mIconView.setImageResource(R.drawable.widget_select_icon_os2);
            }
        } else if (NightModeHelper.isNightMode()) {
            //深色模式下部分icon不变
            if (mTitleView != null) {
                mTitleView.setTextColor(getResources().getColor(R.color.os2_white_theme_text_04));
            }
            if (mMoreToolbar != null) {
                mMoreToolbar.setTitleTextColor(Color.WHITE);
                mMoreToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
            }
            if (mToolbar != null) {
                mToolbar.setTitleTextColor(Color.WHITE);
                if (drawerType != 4) {
                    mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_dark_os2);
                }
            }
            if (mContentBackground != null) {
                mContentBackground.setBackground(getResources().getDrawable(R.drawable
                        .preview_title_background_night_os2));
            }
            if (mCountView != null) {
                mCountView.setTextColor(getResources().getColor(R.color.os2_white_theme_text_03));
            }
            if (mIconView != null) {
                mIconView.setImageResource(R.drawable.widget_select_icon_night_os2);
            }
        } else {
            // Light mode gives black toolbar titles and light back icons. The selection icon is
            // the same as in night mode.
            if (mTitleView != null) {
                mTitleView.setTextColor(getResources().getColor(R.color.os2_widget_titile_os5));
            }
            if (mMoreToolbar != null) {
                mMoreToolbar.setTitleTextColor(Color.BLACK);
                mMoreToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_light_os2);
            }
            if (mToolbar != null) {
                mToolbar.setTitleTextColor(Color.BLACK);
                if (drawerType != 4) {
                    mToolbar.setNavigationIcon(R.drawable.vigour_dialog_title_back_light_os2);
                }
            }
            if (mContentBackground != null) {
                mContentBackground.setBackground(getResources().getDrawable(R.drawable
                        .preview_title_background_os2));
            }
            if (mCountView != null) {
                mCountView.setTextColor(getResources().getColor(R.color.os2_white_theme_text_03));
            }
            if (mIconView != null) {
                mIconView.setImageResource(R.drawable.widget_select_icon_night_os2);
            }
        }
    }
}
