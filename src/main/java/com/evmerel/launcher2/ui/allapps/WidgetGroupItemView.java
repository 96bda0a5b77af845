/*
 * A list row that shows one widget group: a rounded preview image, the group title with the search
 * keyword tinted, and a widget count. bind fills the row from a WidgetGroupInfo, loads the preview
 * on a background executor and posts it back to the icon, and applyTheme picks colors for
 * transparent, night or day style. Touch handling drives a faint mask: a press schedules a fade-in
 * after a short delay, moving past the touch slop cancels it, and a tap without movement plays
 * fade-in then fade-out. onClick reports the result, opens the drawer's widget detail and gives it
 * an adapter over the group's items; onFinishInflate must run first so the child views and detail
 * toolbars exist.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import androidx.core.content.ContextCompat;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.WidgetGroupInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.torviria.widget.toolbar.VToolbar;

import java.util.ArrayList;
import java.util.List;

import anim2.AnimatorCallbackAdapter;
import app.grid.DelayedTask;
import app.grid.WidgetCountUtils;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.uninstall2.AppExecutors;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.wallpaper.WallpaperColorAbsorbManager;

/**
 * 插件（列表页）
 *
 */
public class WidgetGroupItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Easing curve for both mask animators; it is applied to the raw animated fraction inside the
     * update listener rather than set on the animator.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    private static final String TAG = "Launcher.WidgetGroupItemView";
    /**
     * Length of each mask fade in milliseconds; ACTION_UP also uses it to work out how much of a
     * running fade-in is left.
     */
    private static final long ANIMATION_DURATION = 100;
    /**
     * Delay after ACTION_DOWN before the fade-in starts, so a gesture that leaves the slop within
     * this time never shows the mask.
     */
    private static final long PRESS_DELAY_MILLIS = 50;

    private int iconRadius;
    private RelativeLayout containerView;
    private ImageView iconView;
    private TextView titleView;
    private TextView countView;
    private ImageView indicatorView;
    private VToolbar widgetToolbar;
    private VToolbar moreToolbar;

    private Context context;
    private WidgetDetail widgetDetail;
    private MoreWidgetDetail moreWidgetDetail;
    private WidgetDetailAdapter detailAdapter = null;
    /**
     * Providers of the main widget; cleared and refilled in place on each full bind.
     */
    private ArrayList<AppWidgetProviderInfo> providerInfoList = new ArrayList<AppWidgetProviderInfo>();
    private DrawerContainerView drawerContainerView = null;
    private AllWidgetContainerView widgetContainerView = null;
    /**
     * Keyword that applyTheme tints inside the title; replaced on each full bind.
     */
    private String searchKeyword = "";
    private List<WidgetInfo2> widgetInfos = new ArrayList<WidgetInfo2>();

    /**
     * Both animators are built once during construction and reused for every touch; their
     * listeners write to maskView, which is only assigned in onFinishInflate.
     */
    private ValueAnimator showAnimator = createMaskAnimator(true);
    private ValueAnimator hideAnimator = createMaskAnimator(false);
    private FrameLayout maskView;
    private float touchDownX;
    private float touchDownY;
    private int touchSlop;
    /**
     * Set when a fade-in starts; cleared when a fade-out starts or ends, by hideMask, and on each
     * ACTION_DOWN. ACTION_UP reads it to choose between playing only the fade-out or the full
     * in-then-out sequence.
     */
    private boolean isMaskShown = false;
    private WidgetInfo2 mainWidgetInfo;
    /**
     * Wall-clock time the latest fade-in started, used on release to delay the fade-out until that
     * fade-in would finish.
     */
    private long lastUpdateTime;
    /**
     * Set once the finger leaves the touch slop during the current gesture; it blocks the release
     * animation.
     */
    private boolean isMoved = false;
    private AllWidgetSearchRecyclerAdapterOS2.WidgetClickListener widgetClickListener;
    private DelayedTask pressDetector; // 按下延时触发遮罩动画

    public WidgetGroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetGroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Resources res = context.getResources();
        // Read as a pixel offset and used as the corner radius of the icon outline.
        iconRadius = res.getDimensionPixelOffset(2131165400);

        pressDetector = new DelayedTask();
        // When the press delay runs out without a reset, the fade-in starts unless a mask is
        // already shown or the fade-in is already running.
        pressDetector.setListener(new DelayedTask.TimeoutListener() {

            @Override
            public void onTimeout(DelayedTask delayedTask) {
                if (showAnimator != null && !isMaskShown && !showAnimator.isRunning()) {
                    showAnimator.start();
                    Logger.d(TAG, "mPressAnim start");
                }
            }
        });

        // Platform distance in pixels a finger must travel on either axis before the touch counts
        // as a move.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * The outline is computed from the view's width and height each time it is requested, so the
     * rounding follows the icon's current size.
     */
    private void setRoundImageView(final ImageView imageView) {
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, imageView.getWidth(), imageView.getHeight(), iconRadius);
            }
        });
    }

    public WidgetInfo2 getMainWidgetInfoWithApplicationTitle() {
        return mainWidgetInfo;
    }

    /**
     * Drops the mask at once with no fade: a running fade-in is cancelled, then alpha, visibility
     * and the shown flag are reset.
     */
    public final void hideMask() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        isMaskShown = false;
        maskView.setAlpha(0f);
        maskView.setVisibility(INVISIBLE);
    }

    /**
     * Returns a 0-to-1 animator that drives maskView alpha: the show variant rises from 0 to 0.05
     * and the hide variant falls from 0.05 to 0, both shaped by INTERPOLATOR. Example: at an eased
     * value of 0.5, show sets alpha 0.025 and hide sets 0.05 - 0.025 = 0.025.
     */
    public final ValueAnimator createMaskAnimator(final boolean show) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                super.onAnimUpdate(animation);
                float value = valueAnimator.getAnimatedFraction();
                float v = INTERPOLATOR.getInterpolation(value);
                if (show) {
                    maskView.setAlpha(0.05f * v);
                } else {
                    maskView.setAlpha(0.05f - 0.05f * v);
                }
            }
        });
        valueAnimator.addListener(new AnimatorCallbackAdapter() {

            @Override
            public void onAnimEnd(Animator animation) {
                // Only the hide variant resets anything on end; after a fade-in the mask stays
                // visible at 0.05 until a fade-out or hideMask.
                if (!show) {
                    maskView.setAlpha(0f);
                    maskView.setVisibility(INVISIBLE);
                    isMaskShown = false;
                }
            }

            @Override
            public void onAnimStart(Animator animation) {
                // The flag takes the animator's direction at start, so a starting fade-out clears
                // it right away; the mask is made visible in both directions so a fade-out is
                // seen.
                isMaskShown = show;
                maskView.setVisibility(VISIBLE);
                if (show) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        });
        if (show) {
            valueAnimator.setDuration(ANIMATION_DURATION);
        } else {
            valueAnimator.setDuration(ANIMATION_DURATION);
        }
        return valueAnimator;
    }

    /**
     * 绑定数据
     *
     * @param widgetGroupInfo   插件组数据对象
     * @param widgetType    插件类型
     * @param searchKeyword 搜索关键词
     * @param listener      点击回调
     */
    public void bind(WidgetGroupInfo widgetGroupInfo, int widgetType,
                     String searchKeyword, AllWidgetSearchRecyclerAdapterOS2.WidgetClickListener listener) {

        // While a launcher instance exists and is not restoring, the row only clears its icon
        // bitmap and keeps whatever it showed before; the full bind runs only when there is no
        // instance or it is restoring.
        if (Launcher.getInstance() != null && !Launcher.getInstance().isRestoring()) {
            iconView.setImageBitmap(null);
            return;
        }
        widgetClickListener = listener;

        this.searchKeyword = searchKeyword;
        // The group's folder item serves as the main widget: its title, tag, preview and providers
        // stand for the whole row.
        mainWidgetInfo = widgetGroupInfo.getFolderItem();

        widgetInfos = widgetGroupInfo.getItems();
        // 获取主分组下的所有insItem
        int widgetCount = WidgetCountUtils.countUnpairedWidgets(widgetGroupInfo.getAllProviderInfos());

        countView.setText(String.valueOf(widgetCount));
        // The tag records which widget the icon now belongs to; the posted preview callback
        // compares against it, so a preview loaded for an earlier bind is dropped once the row has
        // been rebound.
        iconView.setTag(mainWidgetInfo);
        titleView.setText(mainWidgetInfo.getTitle());

        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The same launcher check as above is repeated on the worker thread, so the
                // preview is only fetched while a launcher exists and is restoring.
                if (Launcher.getInstance() == null || !Launcher.getInstance().isRestoring()) {
                    return;
                }
                // The preview is fetched off the main thread; all view changes happen in the
                // Runnable posted to the icon.
                final Bitmap backgroundIcon = getMainWidgetInfoWithApplicationTitle().getPreview();
                if (backgroundIcon != null && iconView != null) {
                    iconView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (iconView.getTag() != null && iconView.getTag().equals(getMainWidgetInfoWithApplicationTitle())) {
                                // Width and height are read when the post runs; the preview is
                                // resized to them and set as the icon's background, not as its
                                // image bitmap.
                                int iconWidth = iconView.getWidth();
                                int iconHeight = iconView.getHeight();
                                Bitmap resizedBitmap = BitmapUtils.resizeBitmap(backgroundIcon, iconWidth, iconHeight);
                                Drawable drawIcon = new BitmapDrawable(resizedBitmap);
                                iconView.setBackground(drawIcon);
                            }
                        }
                    });
                }
            }
        });
        providerInfoList.clear();
        providerInfoList.addAll(mainWidgetInfo.getProviders());

        Logger.print(TAG, "setWidgetProviderInfoList mWidgetProviderInfoList size = "
                + providerInfoList.size());

        // An adapter exists only after a click has opened the detail, so a rebind refreshes an
        // already open detail.
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
        mainWidgetInfo.setNewlyAdded2(true);

        // Runs after the title text is set, because applyTheme reads that text to place the
        // keyword highlight.
        applyTheme();

        // The description is built from a format string filled with the title joined to another
        // string by a comma, and the group's count.
        setContentDescription(String.format(context.getString(2131887473),
                LauncherUtilities.concatToString(mainWidgetInfo.getTitle(), ",", context.getString(2131887891)),
                widgetGroupInfo.getCount()));
    }

    /**
     * Chooses colors and icons in a fixed order: transparent style wins over night mode, and day
     * is the fallback; the detail toolbars are restyled along with the row. It then tints the
     * first occurrence of the search keyword in the title with the system color.
     */
    public void applyTheme() {
        if (LauncherEnvironmentManager.getInstance().isTransparentStyle()) {
            if (containerView != null) {
                containerView.setBackground(null);
            }
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(2131099696));
            }
            if (moreToolbar != null) {
                moreToolbar.setTitleTextColor(Color.WHITE);
                moreToolbar.setNavigationIcon(2131232740);
            }
            if (widgetToolbar != null) {
                widgetToolbar.setTitleTextColor(Color.WHITE);
                widgetToolbar.setNavigationIcon(2131232740);
            }
            if (countView != null) {
                countView.setTextColor(getResources().getColor(2131099694));
            }
            if (indicatorView != null) {
                indicatorView.setImageResource(2131231628);
            }
        } else if (NightModeHelper.isNightMode()) {
            if (containerView != null) {
                containerView.setBackground(getResources().getDrawable(2131232857));
            }
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(2131099696));
            }

            if (moreToolbar != null) {
                moreToolbar.setTitleTextColor(Color.WHITE);
                moreToolbar.setNavigationIcon(2131232740);
            }
            if (widgetToolbar != null) {
                widgetToolbar.setTitleTextColor(Color.WHITE);
                widgetToolbar.setNavigationIcon(2131232740);
            }

            if (countView != null) {
                countView.setTextColor(getResources().getColor(2131099693));
            }
            if (indicatorView != null) {
                indicatorView.setImageResource(2131231627);
            }
        } else {
            if (containerView != null) {
                containerView.setBackground(getResources().getDrawable(2131232859));
            }
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(2131099695));
            }

            if (moreToolbar != null) {
                moreToolbar.setTitleTextColor(Color.BLACK);
                moreToolbar.setNavigationIcon(2131232738);
            }
            if (widgetToolbar != null) {
                widgetToolbar.setTitleTextColor(Color.BLACK);
                widgetToolbar.setNavigationIcon(2131232738);
            }

            if (countView != null) {
                countView.setTextColor(getResources()
                        .getColor(2131099693));
            }
            if (indicatorView != null) {
                indicatorView.setImageResource(2131231627);
            }
        }
        int systemColor = WallpaperColorAbsorbManager.getSystemColorForMode();
        // A pure white system color is swapped for a color resource from the context before it is
        // used for the highlight.
        if (systemColor == Color.WHITE) {
            systemColor = ContextCompat.getColor(context, 2131100901);
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(systemColor);
        CharSequence charSequence = titleView.getText();
        // Only the first occurrence is tinted. Example: title "Clock Widget" with keyword "Wid"
        // gives start 6 and end 9; with a keyword not in the title, start is -1 and the range
        // collapses to 0..0, so the span covers no characters.
        int start = charSequence.toString().indexOf(searchKeyword);
        int end = start + searchKeyword.length();
        if (start == -1 || start > charSequence.length() || end > charSequence.length()) {
            start = 0;
            end = 0;
        }
        SpannableStringBuilder s = new SpannableStringBuilder(charSequence);
        s.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(s);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // Clicks are ignored without a launcher instance.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (titleView != null) {
            Logger.d(TAG, "AllWidgetItemView onClick, title = "
                    + titleView.getText());
            if (widgetToolbar != null) {
                if (mainWidgetInfo != null && mainWidgetInfo.getTitle() != null) {
                    // The detail toolbar gets the main widget's title at a text size of 16.
                    LauncherUtilities.setToolbarTitle(widgetToolbar, mainWidgetInfo.getTitle().toString(), 16f);
                }

                if (NightModeHelper.isNightMode()) {
                    widgetToolbar.setTitleTextColor(Color.WHITE);
                    widgetToolbar.setNavigationIcon(2131232740);
                } else {
                    widgetToolbar.setTitleTextColor(Color.BLACK);
                    widgetToolbar.setNavigationIcon(2131232738);
                }
                // After 200 ms a hover-enter accessibility event is sent to the toolbar's
                // navigation button and its description is set again.
                launcher.getHandler().postDelayed(new Runnable() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void run() {
                        widgetToolbar.getNavButtonView().sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        widgetToolbar.getNavButtonView().setContentDescription(
                                getContext().getString(2131887277));
                    }
                }, 200);
                if (widgetToolbar.getNavButtonView() != null) {
                    widgetToolbar.getNavButtonView().setContentDescription(
                            getContext().getString(2131887277));
                }
                // The toolbar's description is the row's title text followed by a string resource.
                widgetToolbar.setContentDescription(titleView.getText() +
                        context.getString(2131887472));
            }
        }

        if (widgetContainerView != null) {
            // Tells the widget container a search result was clicked before the detail opens.
            widgetContainerView.markResultClicked();
        }
        DrawerContainerView drawer = launcher.getDrawerContainer();
        if (drawer != null) {
            String MainWidgetTitle = "";
            String widgetLayoutType = "";
            String widgetProviders = "";

            if (mainWidgetInfo != null) {
                // Report fields are filled only when title, binding and provider class name are
                // all present; otherwise they go out as empty strings.
                if (mainWidgetInfo.getTitle() != null
                        && mainWidgetInfo.getBinding() != null
                        && mainWidgetInfo.getBinding().getProviderInfo()
                        .provider.getClassName() != null) {
                    MainWidgetTitle = mainWidgetInfo.getTitle().toString();
                    widgetLayoutType = String.valueOf(mainWidgetInfo.getLayoutType());
                    widgetProviders = mainWidgetInfo.getBinding().getProviderInfo().provider.getClassName();
                }
            } else {
                Logger.d(TAG, "onClick: mMainWidgetInfoWithApplicationTitle is null");
            }

            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportWidgetResult("1", searchKeyword,
                            MainWidgetTitle,
                            widgetLayoutType,
                            widgetProviders);

            // Opens the widget detail, marks the drawer as having entered it, and records the
            // entry source value 7.
            drawer.openWidgetDetail(false, true);
            drawer.setEnterDetail(true);
            Launcher.getInstance().getDrawerContainer().setFrom(7);

            // A new adapter over the group's items is made on every click and handed to the detail
            // pager; later binds notify this adapter.
            detailAdapter = new WidgetDetailAdapter(context, WidgetDetailAdapter.WidgetItemType.NewWidgetItem, widgetInfos);
            if (widgetDetail != null) {
                widgetDetail.setViewPagerAdapter(detailAdapter);
            } else {
                Logger.d(TAG, "onClick ：mWidgetDetail is null");
            }
            // The click listener is called only for a main widget whose activate tip is set.
            if (mainWidgetInfo != null && mainWidgetInfo.isActivateTip() && widgetClickListener != null) {
                widgetClickListener.onWidgetClick(mainWidgetInfo);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies colors and the keyword highlight so they match the current mode.
        applyTheme();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Without a launcher the method returns before any child view is found, leaving views,
        // toolbars and mask null and the row not clickable.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        drawerContainerView = launcher.getDrawerContainer();
        if (drawerContainerView != null) {
            widgetContainerView = drawerContainerView.getWidgetContainerView();
        }

        containerView = (RelativeLayout) findViewById(R.id.container);
        iconView = (ImageView) findViewById(R.id.icon);
        setRoundImageView(iconView);

        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.count);
        indicatorView = (ImageView) findViewById(R.id.indicator);
        // At this point the toolbars are not yet assigned, so this call styles only the row's own
        // views; the toolbars are styled on later calls.
        applyTheme();

        // Without a drawer or widget container yet, the details and toolbars stay null.
        widgetDetail = widgetContainerView == null ? null : widgetContainerView.getWidgetDetail();
        widgetToolbar = widgetDetail == null ? null : widgetDetail.getDetailTitleContent();

        moreWidgetDetail = widgetContainerView == null ? null : widgetContainerView.getMoreWidgetDetail();
        moreToolbar = moreWidgetDetail != null ? moreWidgetDetail.getDetailTitleContent() : null;

        // Taps reach onClick through the click handling that super.onTouchEvent performs.
        setClickable(true);
        setOnClickListener(this);
        maskView = (FrameLayout) findViewById(R.id.widget_group_mask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new press starts clean: flags reset, any pending timer cleared before it
                // is rescheduled, and the down point stored for slop checks.
                isMaskShown = false;
                isMoved = false;
                pressDetector.reset();
                touchDownX = event.getX();
                touchDownY = event.getY();
                pressDetector.schedule(PRESS_DELAY_MILLIS);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the slop on either axis cancels a pending fade-in and removes any mask
                // immediately.
                if (Math.abs(event.getX() - touchDownX) > touchSlop
                        || Math.abs(event.getY() - touchDownY) > touchSlop) {
                    isMoved = true;
                    pressDetector.reset();
                    hideMask();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressDetector.reset();
                // Cancel and up are handled alike; a release outside the slop of the down point
                // hides the mask at once.
                if (Math.abs(event.getX() - touchDownX) > touchSlop
                        || Math.abs(event.getY() - touchDownY) > touchSlop) {
                    hideMask();
                } else {
                    // The release came before the press delay ran out, so no fade-in started; the
                    // full fade-in followed by fade-out is played so even a quick tap shows the
                    // mask.
                    if (!isMaskShown) {
                        if (!isMoved) {
                            AnimatorSet set = new AnimatorSet();
                            set.play(showAnimator).before(hideAnimator);
                            set.start();
                            Logger.d(TAG, "action_up animatorSet  start");
                        }
                    } else {
                        if (!isMoved) {
                            // If the fade-in is still running, the fade-out waits for its
                            // remainder. Example: a fade-in started 30 ms ago gives a delay of 100
                            // - 30 = 70 ms; otherwise the delay is 0.
                            long startDelay = 0;
                            if (showAnimator != null && showAnimator.isRunning()) {
                                startDelay = ANIMATION_DURATION
                                        - (System.currentTimeMillis() - lastUpdateTime);
                            }
                            // No second fade-out is started while one is already running.
                            if (hideAnimator != null && !hideAnimator.isRunning()) {
                                AnimatorSet set = new AnimatorSet();
                                set.play(hideAnimator);
                                set.setStartDelay(startDelay);
                                set.start();
                                Logger.d(TAG, "action_up anim start");
                            }
                        }
                    }
                }
                break;
        }
        // The event always goes on to the superclass, which handles pressed state and click
        // dispatch and supplies the return value.
        return super.onTouchEvent(event);
    }
}
