/*
 * A horizontal strip of TextView tabs kept in step with a ViewPager2. During a swipe,
 * pageChangeCallback drives doScroll, which uses getScale and getTextColor to scale and fade the
 * two tabs either side of the scroll position. The same callback notifies every TabScrollListener.
 * When a page is selected it updates currentPos, the accessibility text and launcher reporting.
 * For a programmatic switch between tabs 0 and 1, the ValueAnimator built in setupAnimator drives
 * doScroll itself. viewPager and tabStateCallback must be assigned before that animator starts,
 * because its start callback calls both.
 */
package com.evmerel.launcher2.ui.quadetix.tablayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;

import app.launcher.accessibility.TalkBackManager;

import log2.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util3.LauncherUtilities;

import anim2.AnimatorCallbackAdapter;

import dispatch.ReportParam;

@Deprecated
public class TabLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "TabLayout";

    public int currentPos = 0;
    /**
     * Selected and unselected sizes fall back to 1 rather than 0, which keeps the divisions in
     * getScale finite when the attribute is absent.
     */
    public float selectedTextSize = 1; //px
    public int selectedTextColor = 0;
    public int rtlSelectedColor = 0;
    public int rtlUnselectedColor = 0;

    public float unselectedTextSize = 1;
    public int unselectedTextColor = 0;

    public int scrollState = ViewPager2.SCROLL_STATE_IDLE;

    public float sizeOffset = 0;
    public boolean scrolling = false;
    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * unspecified.
     */
    public Set<TabScrollListener> listeners = new HashSet<>();
    /**
     * Easing curve shared by every instance; it is applied to the 450 ms tab-switch animation.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.00f, 0.40f, 0.45f, 1f);
    public ValueAnimator animator;
    public ViewPager2 viewPager;
    public List<String> tabTitles;
    /**
     * True from the start of the tab animation until the delayed re-registration runs; while true,
     * ViewPager events do not reach this strip.
     */
    public boolean pageListenerDetached = false;
    public boolean isRtl = false;

    TabStateCallback tabStateCallback;

    public float tabStartOffset;
    public float tabEndOffset;

    public final Paint paint = new Paint();

    /**
     * Receivers of tab motion: the animation target, the raw swipe fraction and ViewPager
     * scroll-state changes.
     */
    public interface TabScrollListener {
        void onAnimationStart(int nextPos);
        void onPageOffset(float percent);
        void onScrollStateChanged(int state);
    }

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // scrolling gates onPageScrolled below, so offsets reported while the pager is idle
            // are not animated.
            scrolling = state != ViewPager2.SCROLL_STATE_IDLE;
            Logger.d(TAG, "state = " + state);
            for (TabScrollListener listener : listeners) {
                listener.onScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // An offset of 0 means the page has settled exactly, and doScroll would only restate
            // the resting scales.
            if (positionOffset == 0 || !scrolling) {
                return;
            }
            doScroll(position, positionOffset);
            for (TabScrollListener listener : listeners) {
                listener.onPageOffset(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            Logger.d(TAG, "onPageSelected = " + position);
            // The title is announced only when titles are set and the index is in range, so a
            // pager with more pages than titles stays silent here.
            if (tabTitles != null && position < tabTitles.size()) {
                TalkBackManager.getInstance().sendAnnouncement(getContext().getString(R.string.has_chosen_tab_desc_prefix) + tabTitles.get(position));
            }
            // Reports an exposure event each time the first page is selected.
            if (position == 0) {//上报曝光
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|2|7", ReportParam.of("exposure", String.valueOf(1)));
            }
            // currentPos must change before updateContentDescriptions so that the chosen-tab
            // prefix moves to the new tab.
            currentPos = position;
            updateContentDescriptions();
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
                if (drawerContainerView != null) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageSwitch();
                    // Entering the widget page stamps the time, and leaving it reports the elapsed
                    // time since that stamp along with a page view. The widget list itself is
                    // reported only when the drawer's getFrom() is 1 or 4.
                    if (drawerContainerView.isWidgetPage(currentPos)) {
                        drawerContainerView.onEnterWidgetPage();
                        if(drawerContainerView.getFrom() == 1 || drawerContainerView.getFrom() == 4) {
                            if (drawerContainerView.getWidgetContainerView() != null && drawerContainerView.getWidgetContainerView().getRecyclerView() != null) {
                                VCodeDataReport.reportWidgetViewShow(drawerContainerView.getWidgetContainerView().getRecyclerView());
                            }
                        }
                        drawerContainerView.setTime(System.currentTimeMillis());
                    } else {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).setDurationText(System.currentTimeMillis() - drawerContainerView.getTime());
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView("first_widget_page");
                    }
                }
            }
        }
    };

    public boolean dirty = false;
    public Handler mainHandler;
    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Attributes missing from the layout fall back to size 1 px and colour 0 (fully
        // transparent).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);

        selectedTextSize = array.getDimension(R.styleable.TabLayout_selectedTextSize, 1);
        selectedTextColor = array.getColor(R.styleable.TabLayout_selectedTextColor, 0);

        unselectedTextSize = array.getDimension(R.styleable.TabLayout_unselectedTextSize, 1);
        unselectedTextColor = array.getColor(R.styleable.TabLayout_unselectedTextColor, 0);

        Logger.i(TAG, "selectedTextSize = " + selectedTextSize + ",unselectedTextSize = " + unselectedTextSize);

        sizeOffset = array.getDimension(R.styleable.TabLayout_tabSizeOffset, 0);
        array.recycle();
        setupAnimator();
        // Main-looper handler used to re-register the page callback 250 ms after the tab animation
        // starts.
        mainHandler = new Handler(Looper.getMainLooper());

        Resources res = getResources();
        if (res != null) {
            // The RTL colours loaded here are the ones getTextColor uses in night mode. The RTL
            // flag flips the scale pivots in doScroll.
            isRtl = LauncherUtilities.initRtl(res);
            tabStartOffset = res.getDimensionPixelOffset(R.dimen.tab_start_offset);
            tabEndOffset = res.getDimensionPixelOffset(R.dimen.tab_end_offset);
            rtlSelectedColor = res.getColor(R.color.rtl_tab_selelcted, null);
            rtlUnselectedColor = res.getColor(R.color.rtl_tab_unselelcted, null);
        }

        setOnClickListener(this);
    }

    public int getCurrentPos() {
        return currentPos;
    }

    private void setBigFontOffset(TextView textView) {
        int vertical = (int) getContext().getResources().getDimension(R.dimen.big_font_tab_vertical_padding);
        textView.setPadding(0, vertical, 0, vertical);
    }

    private void setTextSafely(List<String> tabTitles) {
        for (int index = 0; index < getChildCount(); index ++) {
            View view = getChildAt(index);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence textInView = textView.getText();
                // Calls setText only when the text differs. Callers must pass a list at least as
                // long as the child count, because index goes up to getChildCount() - 1.
                if (textInView == null || !textInView.equals(tabTitles.get(index))) {
                    textView.setText(tabTitles.get(index));
                }
                String temp = tabTitles.get(index);
                String description;
                // The selected tab gets the chosen prefix. Every tab's description is then passed
                // through the tab_unselected format string.
                if (index == currentPos) {
                    temp = getResources().getString(R.string.has_chosen_tab_desc_prefix) + temp;
                    description = temp;
                } else {
                    description = temp;
                }
                textView.setContentDescription(String.format(getResources().getString(R.string.tab_unselected), description));
            }
        }
    }

    /**
     * Tab 0 is scaled as if laid out at selectedTextSize, while other tabs are scaled as if laid
     * out at unselectedTextSize. With selected 20 and unselected 16, tab 0 gives 0.8 at percent 0
     * and 1.0 at percent 1.
     */
    public final float getScale(float percent, int position) {
        if (position == 0) {
            float denominator = selectedTextSize;
            float numerator = unselectedTextSize;
            return (denominator - (denominator - numerator) * (1 - percent)) / denominator;
        }
        // Other tabs give 1.0 at percent 0 and 20/16 = 1.25 at percent 1, so both end at the
        // selected size when fully chosen.
        return 1 + percent * (selectedTextSize / unselectedTextSize - 1);
    }

    /**
     * 将百分比换算成对应颜色
     */
    public final int getTextColor(float percent) {
        // Only alpha is interpolated, and the RGB always comes from the selected colour. Night
        // mode swaps in the RTL colour pair.
        if (NightModeHelper.isNightMode()) {
            int minAlpha = Color.alpha(rtlUnselectedColor);
            int maxAlpha = Color.alpha(rtlSelectedColor);
            // Example: with minAlpha 128, maxAlpha 255 and percent 0.5, the alpha is (int)(63.5 +
            // 128) = 191.
            int alpha = (int) ((maxAlpha - minAlpha) * percent + minAlpha);
            Logger.i(TAG, "percent = " + percent + ",alpha = " + alpha + ",minAlpha = " + minAlpha + ",maxAlpha = " + maxAlpha);
            return Color.argb(alpha, Color.red(rtlSelectedColor), Color.green(rtlSelectedColor), Color.blue(rtlSelectedColor));
        } else {
            int minAlpha = Color.alpha(unselectedTextColor);
            int maxAlpha = Color.alpha(selectedTextColor);
            int alpha = (int) ((maxAlpha - minAlpha) * percent + minAlpha);
            Logger.i(TAG, "percent = " + percent + ",alpha = " + alpha + ",minAlpha = " + minAlpha + ",maxAlpha = " + maxAlpha);
            return Color.argb(alpha, Color.red(selectedTextColor), Color.green(selectedTextColor), Color.blue(selectedTextColor));
        }
    }

    @Override
    public void onClick(View v) {
        Launcher launcher = Launcher.getInstance();
        // A click anywhere on the strip smooth-scrolls the widget list to its top. This happens
        // only when scrollState equals 1 and every drawer link in the chain is non-null.
        if (scrollState == 1 && launcher.getDrawerContainer() != null
                && launcher.getDrawerContainer().getWidgetContainerView() != null && launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView() != null) {
            launcher.getDrawerContainer().getWidgetContainerView().getRecyclerView().scrollToTopSmooth();
        }
    }

    /**
     * The tab at position is given weight 1 - offset and the next tab is given weight offset. For
     * example, at position 0 with offset 0.25 and sizes 20/16, the left tab scales to 0.95 and the
     * right tab to 1.0625. A child that is not a TextView would fail the casts.
     */
    public final void doScroll(int position, float offset) {
        TextView leftTab = (TextView) getChildAt(position);
        TextView rightTab = (TextView) getChildAt(position + 1);
        Logger.d(TAG, "doScroll: offset = " + offset + ",position = " + position + ",rtl = " + isRtl);
        if (leftTab != null) {
            // The left tab is pinned at its start edge and the right tab at its end edge, so
            // scaling grows each tab away from the other. In RTL the edges are swapped.
            leftTab.setPivotX(isRtl ? leftTab.getWidth() : 0);
            leftTab.setPivotY(1f * leftTab.getHeight() / 2);
            float leftOffset = 1 - offset;
            float scale = getScale(leftOffset, position);
            Logger.i(TAG, "leftTab = " + position + ",scale = " + scale);
            leftTab.setScaleX(scale);
            leftTab.setScaleY(scale);
            leftTab.setTextColor(getTextColor(leftOffset));
        }
        if (rightTab != null) {
            rightTab.setPivotX(isRtl ? 0: rightTab.getWidth());
            rightTab.setPivotY(1f * rightTab.getHeight() / 2);
            float scale = getScale(offset, position + 1);
            Logger.i(TAG, "rightTab = " + (position + 1) + ",scale = " + scale);
            rightTab.setScaleX(scale);
            rightTab.setScaleY(scale);
            rightTab.setTextColor(getTextColor(offset));
        }
    }

    public final void setupAnimator() {
        // The animator drives the first two tabs only, always calling doScroll at position 0.
        animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // currentPos is the destination here. When it is 0, percent runs from 1 to 0 so
                // tab 0 grows and tab 1 shrinks; otherwise tab 1 grows.
                if (currentPos == 0) {
                    percent = 1 - percent;
                }
                Logger.d(TAG, "onLauncherAnimationUpdate mCurrentPos = " + currentPos + ",percent = " + percent);
                doScroll(0, percent);
            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                Logger.d(TAG, "onLauncherAnimationStart: start animation with remove vp listener...");
                // The pager's own callback is detached so that its scroll events cannot drive
                // doScroll at the same time as the animator.
                viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
                pageListenerDetached = true;
                // The callback is re-attached after 250 ms, which is before the 450 ms animation
                // finishes.
                mainHandler.postDelayed(() -> {
                    registerPageListener();
                    }, 250);
                for (TabScrollListener listener : listeners) {
                    listener.onAnimationStart(currentPos);
                }
                // Every listener receives the destination index, and tabStateCallback is told
                // whether that destination is tab 1.
                tabStateCallback.doStartAnimation(currentPos == 1);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                // resetViewPager runs when the animation ends, provided a callback is set.
                if (tabStateCallback != null) {
                    tabStateCallback.resetViewPager();
                }
            }

            private void registerPageListener() {
                Logger.d(TAG, "onLauncherAnimationStart: add vp listener...");
                viewPager.registerOnPageChangeCallback(pageChangeCallback);
                pageListenerDetached = false;
            }
        });
        animator.setInterpolator(interpolator);
        animator.setDuration(450);
    }

    public final void updateContentDescriptions() {
        // The method does nothing until titles exist and match the number of children one-for-one.
        if (tabTitles == null || tabTitles.size() != getChildCount()) {
            return;
        }
        for (int index = 0; index < getChildCount(); index ++) {
            View view = getChildAt(index);
            if (view instanceof TextView) {
                String temp = tabTitles.get(index);
                String base;
                if (index == currentPos) {
                    temp = getResources().getString(R.string.has_chosen_tab_desc_prefix) + temp;
                    base = temp;
                } else {
                    base = temp;
                }
                ((TextView) view).setContentDescription(String.format(getResources().getString(R.string.tab_unselected), base));
            }
        }
    }

    public void setTabTitle(List<String> tabTitles) {
        // A null list, or one whose size differs from the current child count, is ignored, so the
        // tab views must already be added.
        if (tabTitles != null && tabTitles.size() == getChildCount()) {
            this.tabTitles = tabTitles;
            setTextSafely(tabTitles);
        }
    }
    /**
     * The host supplies this callback: doStartAnimation runs as the tab animation starts, and
     * resetViewPager runs when it ends.
     */
    public interface TabStateCallback {
        void doStartAnimation(boolean toWidgetPage);

        void resetViewPager();
    }
}
