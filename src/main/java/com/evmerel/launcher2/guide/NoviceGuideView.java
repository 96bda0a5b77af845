/*
 * A two-page guide shown in a ViewPager with a dot indicator. Its background starts as the current
 * wallpaper and is replaced by a blurred copy built on a background thread. onFinishInflate sets
 * everything up: it inflates the sort and move pages, reverses them for right-to-left layouts, and
 * wires their buttons to advance the pager or dismiss the guide through the drag controller.
 * Button clicks send a report whose page_type comes from fromWhere. When the pager starts a drag,
 * every page's animation pauses, and when it settles, the current page's animation resumes.
 * mHander is shared with onDetachedFromWindow, which drops its pending posts.
 */
package com.evmerel.launcher2.guide;

import app.launcher.util.LightThread;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.nightmode.NightModeHelper;

import app.launcher.screen.LayoutMetrics;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import log2.Logger;

import app.util3.LauncherUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoviceGuideView extends RelativeLayout {
    public Activity activity;
    /**
     * This is 0 by default. Only 1 and 2 produce click reports, and the value becomes the report's
     * page_type.
     */
    public int fromWhere;
    /**
     * The order is sort page then move page, reversed under RTL; a list index equals the pager
     * position because the adapter wraps this same list.
     */
    public List<NoviceGuideBaseView> guideViews;
    public SimpleIndicator indicator;
    /**
     * This stays null until onFinishInflate gets past its null checks.
     */
    public Handler mHander;
    public RelativeLayout mRoot;
    public ViewPager viewPager;

    public NoviceGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoviceGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public NoviceGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.fromWhere = 0;
        this.guideViews = new ArrayList();
        this.activity = (Activity) context;
    }

    public void scaleGuides() {
        if (this.guideViews != null) {
            for (int i2 = 0; i2 < this.guideViews.size(); i2++) {
                if (this.guideViews.get(i2) instanceof IconBatchSortGuideView) {
                    Logger.i("Launcher.NoviceGuideView", "performScale scale");
                    ((IconBatchSortGuideView) this.guideViews.get(i2)).refreshLayout();
                }
            }
        }
    }

    /**
     * Only sort pages are scaled; the move page keeps its scale.
     */
    public void setGuideScale(float scaleX, float scaleY) {
        if (this.guideViews != null) {
            for (int i2 = 0; i2 < this.guideViews.size(); i2++) {
                if (this.guideViews.get(i2) instanceof IconBatchSortGuideView) {
                    Logger.i("Launcher.NoviceGuideView", "performScale scale");
                    this.guideViews.get(i2).setScaleX(scaleX);
                    this.guideViews.get(i2).setScaleY(scaleY);
                }
            }
        }
    }

    /**
     * This runs only when exactly two pages exist. The type checks expect the left-to-right order
     * (sort at index 0, move at 1); after the RTL reversal neither check matches and nothing is
     * adjusted.
     */
    public void playGuideAnimations() {
        if (this.guideViews.isEmpty() || this.guideViews.size() != 2) {
            return;
        }
        if (this.guideViews.get(0) instanceof IconBatchSortGuideView) {
            ((IconBatchSortGuideView) this.guideViews.get(0)).adjustLayoutMargins();
        }
        if (this.guideViews.get(1) instanceof IconBatchMoveGuideView) {
            ((IconBatchMoveGuideView) this.guideViews.get(1)).adjustLayoutMargins();
        }
    }

    public void restoreGuideScale() {
        if (this.guideViews != null) {
            for (int i2 = 0; i2 < this.guideViews.size(); i2++) {
                if (this.guideViews.get(i2) instanceof IconBatchSortGuideView) {
                    Logger.i("Launcher.NoviceGuideView", "performScale scale");
                    ((IconBatchSortGuideView) this.guideViews.get(i2)).dismissGuide();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Handler handler = this.mHander;
        if (handler != null) {
            // A null token removes every pending callback and message, including a queued
            // blurred-background post, so mRoot is not touched after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mRoot = (RelativeLayout) findViewById(R.id.novice_guide_root);
        this.viewPager = (ViewPager) findViewById(R.id.novice_guide_viewpager);
        this.indicator = (SimpleIndicator) findViewById(R.id.indicator);
        ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) this.indicator.getLayoutParams();
        // The margin is a fraction of the screen height; for example, 2400 px × 0.05 = 120 px if
        // getIconOffset returned 0.05.
        indicatorParams.bottomMargin = (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getIconOffset());
        this.indicator.setLayoutParams(indicatorParams);
        // The indicator is used above without a check, so it must exist. A missing root or pager
        // stops setup here, before any page is built or the handler is created.
        if (this.mRoot == null || this.viewPager == null) {
            return;
        }
        final Drawable original = LauncherWallpaperManager.getInstance().getWallpaperDrawable();
        if (original != null) {
            // The sharp wallpaper is shown at once, and night mode is turned off on the root so
            // its background is not darkened.
            this.mRoot.setBackground(original);
            NightModeHelper.disableNightMode(this.mRoot);
        }
        // A no-argument Handler binds to the looper of the thread running onFinishInflate, so
        // posts through it return to that thread.
        this.mHander = new Handler();
        // Build the blurred wallpaper off the main thread, then apply it on the UI thread
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The blur is built on the LightThread, and the result is handed back through
                // mHander so that mRoot is only changed on its own thread.
                final Drawable blurWallpaper = LauncherWallpaperManager.getInstance().createBlurWallpaper(true);
                NoviceGuideView.this.mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = blurWallpaper;
                        // When no blurred copy is produced, the sharp wallpaper stays.
                        if (drawable != null) {
                            NoviceGuideView.this.mRoot.setBackground(drawable);
                        }
                    }
                });
            }
        });
        final IconBatchSortGuideView batchSortView = (IconBatchSortGuideView) LayoutInflater.from(this.activity).inflate(R.layout.icon_batch_sort_guide, (ViewGroup) null);
        // The sort page's sort button dismisses the guide, and its move button goes to the move
        // page; the reports use btn_name 2 and 1.
        batchSortView.setOnButtonClickListener(new IconBatchSortGuideView.ActionListener() {
            @Override
            public void onSortClick() {
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragController() != null) {
                    Launcher.getInstance().getDragController().dismissGuide();
                }
                int i2 = NoviceGuideView.this.fromWhere;
                // fromWhere 1 reports page_type "1", 2 reports "2", and any other value sends no
                // report.
                if (i2 != 1) {
                    if (i2 == 2) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(2), "btn_name", 2, false);
                        return;
                    }
                    return;
                }
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(1), "btn_name", 2, false);
            }

            @Override
            public void onMoveClick() {
                // The pager steps one page in reading order. For LTR, 0 goes to 1; under RTL the
                // list is reversed, so the sort page sits at 1 and going to 0 reaches the move
                // page.
                NoviceGuideView.this.viewPager.setCurrentItem(LauncherUtilities.isRtl() ? NoviceGuideView.this.viewPager.getCurrentItem() - 1 : NoviceGuideView.this.viewPager.getCurrentItem() + 1, true);
                int i2 = NoviceGuideView.this.fromWhere;
                if (i2 != 1) {
                    if (i2 == 2) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(2), "btn_name", 1, false);
                        return;
                    }
                    return;
                }
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(1), "btn_name", 1, false);
            }
        });
        this.guideViews.add(batchSortView);
        IconBatchMoveGuideView batchMoveGuide = (IconBatchMoveGuideView) LayoutInflater.from(this.activity).inflate(R.layout.icon_batch_move_guide, (ViewGroup) null);
        batchMoveGuide.setOnButtonClickListener(new IconBatchMoveGuideView.ActionListener() {
            @Override
            public void onActionClick() {
                // The move page's button dismisses the guide the same way, reporting btn_name 3.
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragController() != null) {
                    Launcher.getInstance().getDragController().dismissGuide();
                }
                int i2 = NoviceGuideView.this.fromWhere;
                if (i2 != 1) {
                    if (i2 == 2) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(2), "btn_name", 3, false);
                        return;
                    }
                    return;
                }
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("016|002|01|097", false, "page_type", String.valueOf(1), "btn_name", 3, false);
            }
        });
        this.guideViews.add(batchMoveGuide);
        // With two pages lastIndex is 1. It is captured for the RTL position mapping in the
        // listener below.
        final int lastIndex = this.guideViews.size() - 1;
        int firstIndex = 0;
        // Right-to-left layouts show the pages in reverse order, starting from the last one
        if (LauncherUtilities.isRtl()) {
            // After reversal the sort page is at index 1, so firstIndex = 1 keeps it as the first
            // page shown.
            Collections.reverse(this.guideViews);
            firstIndex = lastIndex;
        }
        final NoviceGuidePagerAdapter adapter = new NoviceGuidePagerAdapter(this.guideViews);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setCurrentItem(firstIndex);
        this.indicator.bindViewPager(this.viewPager, 0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (LauncherUtilities.isRtl()) {
                    // Under RTL the pager position is mirrored back to a dot index: position 1
                    // (sort) becomes 1 − 1 = 0 and position 0 becomes 1.
                    NoviceGuideView.this.indicator.setIndicatorState(lastIndex - position);
                } else {
                    NoviceGuideView.this.indicator.setIndicatorState(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state and 0 its idle state. The settling state
                // changes nothing, so animations stay paused until the pager comes to rest.
                if (state == 1) {
                    for (NoviceGuideBaseView view : NoviceGuideView.this.guideViews) {
                        view.pause();
                    }
                } else if (state == 0) {
                    int currentPosition = NoviceGuideView.this.viewPager.getCurrentItem();
                    // The pager position indexes guideViews directly because the adapter uses this
                    // same list.
                    NoviceGuideBaseView view2 = (NoviceGuideBaseView) NoviceGuideView.this.guideViews.get(currentPosition);
                    if (view2 != null) {
                        view2.resume();
                    }
                }
            }
        });
    }

    /**
     * This must be called before a button is clicked for that click to be reported.
     */
    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }
}
