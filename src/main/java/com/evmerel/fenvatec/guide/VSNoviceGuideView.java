/*
 * Hosts the guide as two pages in a ViewPager. On inflation it places the indicator and shows the
 * cached blurred wallpaper at once, then fetches a fresh blur on a background thread and posts it
 * back to the main thread. It inflates the sort page and the move page and wires their buttons to
 * move the pager or dismiss the launcher's guide, each tap also being reported with the fromWhere
 * page type. In right-to-left layouts the page order is reversed. Pager callbacks keep the
 * indicator and the page animations in step. Detaching ends the blur thread and clears both
 * handlers.
 */
package com.evmerel.fenvatec.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bitmap.BitmapMemoryUtil;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.layout.ScreenUtils;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新手引导界面
 */
public class VSNoviceGuideView extends RelativeLayout {
    /**
     * guide 布局
     */
    private RelativeLayout guideLayout;
    private ViewPager guidePager;
    private VSSimpleIndicator indicator;

    /**
     * Page type for the tap reports. Only 1 and 2 send a report; the default 0 or any other value
     * sends nothing. The listeners read it at tap time, so it can be set after inflation.
     */
    private int fromWhere = 0;

    /**
     * Filled in onFinishInflate with the sort page and then the move page, reversed for RTL. The
     * same list is handed to the adapter, so its indices match pager positions.
     */
    private List<VSNoviceGuideBaseView> guideViews = new ArrayList<>();
    /**
     * The background thread and its handler are created in onFinishInflate only to fetch the
     * blurred wallpaper.
     */
    private HandlerThread blurThread;
    private Handler blurHandler;
    private Activity activity;
    /**
     * Created on the inflating thread, so its posts run where the views can be changed.
     */
    private Handler uiHandler;

    public VSNoviceGuideView(Context context) {
        this(context, null);
    }

    public VSNoviceGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSNoviceGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSNoviceGuideView(Context context, AttributeSet attrs, int defStyle,
                             int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Requires an Activity context, which onFinishInflate also uses to inflate the pages.
        this.activity = (Activity) context;
    }

    public void pauseSortAnimations() {
        // Only VSIconBatchSortGuideView pages are paused; the move page is left untouched.
        if (guideViews != null) {
            for (int i = 0; i < guideViews.size(); i++) {
                if (guideViews.get(i) instanceof VSIconBatchSortGuideView) {
                    LogUtils.d("Launcher.NoviceGuideView", "performScale scale");
                    ((VSIconBatchSortGuideView)guideViews.get(i)).pauseAnimation();
                }
            }
        }
    }

    /**
     * Scales only the sort page, leaving the move page at its current scale.
     */
    public void scaleSortViews(float scaleX, float scaleY) {
        if (guideViews != null) {
            for (int i = 0; i < guideViews.size(); i++) {
                if (guideViews.get(i) instanceof VSIconBatchSortGuideView) {
                    LogUtils.d("Launcher.NoviceGuideView", "performScale scale");
                    guideViews.get(i).setScaleX(scaleX);
                    guideViews.get(i).setScaleY(scaleY);
                }
            }
        }
    }

    public void resumeSortAnimations() {
        if (guideViews != null) {
            for (int i = 0; i < guideViews.size(); i++) {
                if (guideViews.get(i) instanceof VSIconBatchSortGuideView) {
                    LogUtils.d("Launcher.NoviceGuideView", "performScale scale");
                    ((VSIconBatchSortGuideView)guideViews.get(i)).resumeAnimation();
                }
            }
        }
    }

    public void refreshGuideMargins() {
        // Needs exactly two pages. The indices assume the left-to-right order, with sort at 0 and
        // move at 1; each instanceof check skips its page when the order differs.
        if (guideViews.isEmpty() || guideViews.size() != 2) {
            return;
        }

        if (guideViews.get(0) instanceof VSIconBatchSortGuideView) {
            ((VSIconBatchSortGuideView) guideViews.get(0)).adjustTopMargins();
        }
        if (guideViews.get(1) instanceof VSIconBatchMoveGuideView) {
            ((VSIconBatchMoveGuideView) guideViews.get(1)).adjustTopMargins();
        }
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends the blur thread and drops pending work on both handlers, so queued blur fetches or
        // background updates that have not yet run are discarded.
        if (blurThread != null) {
            blurThread.quit();
        }
        if (blurHandler != null) {
            blurHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideLayout = findViewById(R.id.novice_guide_layout);
        guidePager = findViewById(R.id.novice_guide_view);
        indicator = findViewById(R.id.indicator);
        MarginLayoutParams indicatorLayoutParams = (MarginLayoutParams) indicator.getLayoutParams();
        // The indicator margin is the bottom ratio times the indicator's own screen ratio,
        // truncated by the cast, e.g. 0.5 × 101 gives 50.
        indicatorLayoutParams.bottomMargin = (int) (FenvaTecLauncherEnvironmentManager.getInstance().getBottomRatio()
                * ScreenUtils.getIndicatorScreenRatio());
        indicator.setLayoutParams(indicatorLayoutParams);

        // If either view is missing, the background and pages are never set up; the indicator
        // above is used without a check.
        if (guideLayout == null || guidePager == null) {
            return;
        }

        // 先使用已有的模糊壁纸作为背景
        Drawable drawable = VSLauncherWallpaperManager.getInstance().getBlurDrawable();
        // The cached blur is shown at once; the fresh blur fetched below replaces it only if that
        // result is non-null.
        if (drawable != null) {
            guideLayout.setBackground(drawable);
            BitmapMemoryUtil.recycleBackground(guideLayout);
        }

        blurThread = new HandlerThread("get_blur");
        blurThread.start();
        blurHandler = new Handler(blurThread.getLooper());
        uiHandler = new Handler();
        // The fresh blur is fetched on the background thread, and the background is then set
        // through uiHandler, because views may only be changed on the thread that owns them.
        blurHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = VSLauncherWallpaperManager.getInstance().getBlurWallpaper(true);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the cached background, or none, in place.
                        if (drawable != null) {
                            guideLayout.setBackground(drawable);
                        }
                    }
                });
            }
        });


        // 设置排序界面
        VSIconBatchSortGuideView batchSortGuideView = (VSIconBatchSortGuideView)(LayoutInflater
                .from(activity).inflate(R.layout.icon_batch_sort_guide, null));
        batchSortGuideView.setOnButtonClickListener(new VSIconBatchSortGuideView.ButtonClickListener() {
            @Override
            public void onSkip() {
                // The launcher instance and its guide are both null-checked, because a tap can
                // come after either is gone.
                if (FenvaTecLauncher.getInstance() != null
                        && FenvaTecLauncher.getInstance().getGuide() != null) {
                    FenvaTecLauncher.getInstance().getGuide().dismiss();
                }
                // Skip reports btn_name 2; for example, fromWhere 2 sends page_type "2" with
                // btn_name 2.
                switch (fromWhere) {
                    case 1:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(1),
                                        "btn_name",
                                        2, false);
                        break;
                    case 2:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(2),
                                        "btn_name",
                                        2, false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNext() {
                // In RTL the pages are reversed, so the next page sits one position lower. With
                // two pages, RTL goes from 1 to 0 and LTR goes from 0 to 1, with a smooth scroll.
                guidePager.setCurrentItem(DeviceUtils.isLayoutRtl() ?
                        guidePager.getCurrentItem() - 1 : guidePager.getCurrentItem() + 1, true);
                // Next reports btn_name 1, using the same page type mapping as skip.
                switch (fromWhere) {
                    case 1:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(1),
                                        "btn_name",
                                        1, false);
                        break;
                    case 2:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(2),
                                        "btn_name",
                                        1, false);
                        break;
                    default:
                        break;
                }
            }
        });
        guideViews.add(batchSortGuideView);
        // 设置移动界面
        VSIconBatchMoveGuideView batchMoveGuideView = (VSIconBatchMoveGuideView)(LayoutInflater
                .from(activity).inflate(R.layout.icon_batch_move_guide, null));
        batchMoveGuideView.setOnButtonClickListener(new VSIconBatchMoveGuideView.ButtonClickListener() {
            @Override
            public void onKnow() {
                if (FenvaTecLauncher.getInstance() != null
                        && FenvaTecLauncher.getInstance().getGuide() != null) {
                    // Closing the guide from the last page goes through the same checked dismiss
                    // as skip.
                    FenvaTecLauncher.getInstance().getGuide().dismiss();
                }
                // Know reports btn_name 3; any fromWhere other than 1 or 2 sends no report.
                switch (fromWhere) {
                    case 1:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(1),
                                        "btn_name",
                                        3, false);
                        break;
                    case 2:
                        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("016|002|01|097",
                                        false, "page_type",
                                        String.valueOf(2),
                                        "btn_name",
                                        3, false);
                        break;
                    default:
                        break;
                }
            }
        });
        guideViews.add(batchMoveGuideView);

        // Taken before any reversal; with two pages it is 1.
        final int lastIndex = guideViews.size() - 1;
        int position = 0;
        // RTL reverses the list and starts at the last index, so the sort page is still shown
        // first; in LTR it stays at 0.
        if (DeviceUtils.isLayoutRtl()) {
            Collections.reverse(guideViews);
            position = lastIndex;
        }
        VSNoviceGuidePagerAdapter adapter = new VSNoviceGuidePagerAdapter(guideViews);
        guidePager.setAdapter(adapter);
        guidePager.setCurrentItem(position);
        indicator.bindViewPager(guidePager, 0);
        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (DeviceUtils.isLayoutRtl()) {
                    // Maps the pager position back to the logical step, so the indicator counts in
                    // reading order; in RTL, position 1 gives state 0.
                    indicator.setIndicatorState(lastIndex - i);
                } else {
                    indicator.setIndicatorState(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 拖动状态
                if (i == 1) {
                    // State 1 is ViewPager's dragging state: every page's animation is stopped
                    // while the user swipes.
                    for (VSNoviceGuideBaseView view : guideViews) {
                        view.stopAnimation();
                    }
                } else if (i == 0) { // 静止状态
                    // State 0 is idle: only the page that settled restarts. Settling, state 2,
                    // changes nothing.
                    int currentItem = guidePager.getCurrentItem();
                    // currentItem indexes guideViews directly, because the adapter got this same
                    // list after any reversal.
                    VSNoviceGuideBaseView view = guideViews.get(currentItem);
                    if (view != null) {
                        view.startAnimation();
                    }
                }
            }
        });
    }
}
