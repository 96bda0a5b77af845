/*
 * A scrolling page indicator built from four views found by id after inflation: an image
 * indicator, a digital text indicator, a background and the fake scrolling container that holds
 * them. Call setIndicatorSizes before setPageCount or setCurrentPage, because both resize the
 * container from pageWidth, padding and maxWidth. setTransitionProgress animates the background's
 * alpha and scale and fades and lifts the two indicators by the configured hide offset.
 * setCurrentPage also rewrites the digital text, and it sends an exposure report once a page
 * change has happened and a workspace exists.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.LocaleUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.util.DeviceUtils2;

import java.text.NumberFormat;

/**
 * 滑动指示器自定义控件
 */
public class VSScrollIndicator extends LinearLayout {
    private Context context;
    private int pageCount;
    private int currentPage;
    private int pageWidth;
    private int pageHeight;
    private int padding;
    private int maxWidth;
    private int xOffset;
    private boolean hidden;

    /**
     * Set on a page change and cleared only after a report is sent. If the launcher or its
     * workspace is missing, the report waits for a later setCurrentPage call.
     */
    private boolean needReport = false;
    private View background;
    private ImageView mirafenIndicator;
    private TextView digitalIndicator;
    private RelativeLayout fakeScrollingIndicator;

    /**
     * The image indicator's alpha at progress 0, which falls linearly to 0 at progress 1.
     */
    private float maxIndicatorAlpha = 0.4f;
    /**
     * The value 1 means the digital type, which turns off the paired double-page text.
     */
    private int indicatorType = 0;
    /**
     * updateWidth recomputes scaleXStart, while the Y scale always runs from 0.8 to 1.0.
     */
    private float scaleXStart = 0.8f;
    private float scaleXEnd = 1.0f;
    private float scaleYStart = 0.8f;
    private float scaleYEnd = 1.0f;

    public VSScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * page is zero-based. Output is "current/total", reversed under RTL. In double-page mode,
     * unless the digital type is set, pages pair as "n-(n+1)/total". For example, page 2 of 6
     * gives "3-4/6", or "6/4-3" under RTL. When the count is odd and this is the last page, only
     * "total/total" is shown. Locales needing localized digits go through NumberFormat.
     */
    private String formatIndicatorText(int page) {
        // The country of the first configured locale decides whether the digits go through
        // NumberFormat.
        String globalLocale = this.context.getResources().getConfiguration().getLocales().get(0).getCountry();
        NumberFormat format = NumberFormat.getInstance();
        int indicatorPage = page + 1;
        StringBuilder sb;
        if (FenvaTecLauncherEnvironmentManager.getInstance().isDoublePageMode() && !isDigitalType()) {
            if (!LocaleUtils.needsLocalizedDigits(globalLocale)) {
                int i = pageCount;
                // Example: with 5 pages, page 4 (the fifth) skips the pair and falls through to
                // the end, which builds "5/5".
                if (i % 2 == 0 || page != i - 1) {
                    sb = new StringBuilder();
                    if (!DeviceUtils2.isLayoutRtl()) {
                        sb.append(indicatorPage);
                        sb.append("-");
                        sb.append(indicatorPage + 1);
                        sb.append("/");
                        sb.append(pageCount);
                    } else {
                        sb.append(pageCount);
                        sb.append("/");
                        // The RTL pair names the same partner page, indicatorPage + 1, as the LTR
                        // form, in reverse order.
                        sb.append(indicatorPage + 1);
                        sb.append("-");
                        sb.append(indicatorPage);
                    }
                    return sb.toString();
                }
                sb = new StringBuilder();
                sb.append(pageCount);
            } else {
                int i2 = pageCount;
                if (i2 % 2 == 0 || page != i2 - 1) {
                    sb = new StringBuilder();
                    if (!DeviceUtils2.isLayoutRtl()) {
                        sb.append(format.format((long) indicatorPage));
                        sb.append("-");
                        sb.append(format.format((long) (indicatorPage + 1)));
                        sb.append("/");
                        sb.append(format.format((long) pageCount));
                    } else {
                        sb.append(format.format((long) pageCount));
                        sb.append("/");
                        sb.append(format.format((long) (indicatorPage + 1)));
                        sb.append("-");
                        sb.append(format.format((long) indicatorPage));
                    }
                    return sb.toString();
                }
                sb = new StringBuilder();
                sb.append(format.format((long) pageCount));
                sb.append("/");
                sb.append(format.format((long) pageCount));
                return sb.toString();
            }
        } else if (!LocaleUtils.needsLocalizedDigits(globalLocale)) {
            StringBuilder sb2 = new StringBuilder();
            if (!DeviceUtils2.isLayoutRtl()) {
                sb2.append(indicatorPage);
                sb2.append("/");
                sb2.append(pageCount);
            } else {
                sb2.append(pageCount);
                sb2.append("/");
                sb2.append(indicatorPage);
            }
            return sb2.toString();
        } else {
            StringBuilder sb3 = new StringBuilder();
            if (!DeviceUtils2.isLayoutRtl()) {
                sb3.append(format.format((long) indicatorPage));
                sb3.append("/");
                sb3.append(format.format((long) pageCount));
            } else {
                sb3.append(format.format((long) pageCount));
                sb3.append("/");
                sb3.append(format.format((long) indicatorPage));
            }
            return sb3.toString();
        }
        sb.append("/");
        sb.append(pageCount);
        return sb.toString();
    }

    private void applyAnimationProgress(float progress, boolean isRight, boolean pageChanging) {
        // Both branches give the same scale, start + (end - start) * progress; for example, start
        // 0.8 at progress 0.5 gives 0.9.
        if (isRight) {
            background.setAlpha(progress);
            float scaleX = this.scaleXStart + ((this.scaleXEnd - this.scaleXStart) * progress);
            float scaleY = this.scaleYStart + ((this.scaleYEnd - this.scaleYStart) * progress);
            background.setScaleX(scaleX);
            background.setScaleY(scaleY);
            return;
        }
        background.setAlpha(progress);
        float scaleX2 = this.scaleXEnd + ((this.scaleXStart - this.scaleXEnd) * (1.0f - progress));
        float scaleY2 = this.scaleYEnd + ((this.scaleYStart - this.scaleYEnd) * (1.0f - progress));
        background.setScaleX(scaleX2);
        background.setScaleY(scaleY2);
    }

    private void updateWidth(boolean transitionChanging) {
        // Example: pageWidth 100, padding 10 and maxWidth 200 make the container 120 wide with
        // scaleXStart 100/120 ≈ 0.83. If all sizes are still zero, the division gives NaN.
        int targetWidth = Math.min(this.pageWidth + (this.padding * 2), this.maxWidth);
        this.scaleXStart = (Math.min(this.pageWidth, this.maxWidth) * 1.0f) / targetWidth;
        LinearLayout.LayoutParams lp = (LayoutParams) this.fakeScrollingIndicator.getLayoutParams();
        lp.width = targetWidth;
        this.fakeScrollingIndicator.setLayoutParams(lp);
    }

    public void setTransitionProgress(float progress, boolean isRightSlide, boolean pageChanging) {
        int c = 0;
        applyAnimationProgress(progress, isRightSlide, false);
        // At either end of the transition this removes the -xOffset shift that onFinishInflate
        // applied.
        if (progress == 0.0f || progress == 1.0f) {
            this.mirafenIndicator.setTranslationX(0.0f);
            this.digitalIndicator.setTranslationX(0.0f);
        }
        if (!this.hidden) {
            float hideOffset = ConfigManager.getInstance().getIndicatorConfig().getHideOffset();
            // Example: at progress 0.5 the image alpha is 0.2, and both indicators move up by half
            // the hide offset.
            this.mirafenIndicator.setAlpha((1.0f - progress) * this.maxIndicatorAlpha);
            float taranslateY = hideOffset * (-progress);
            this.mirafenIndicator.setTranslationY(taranslateY);
            this.digitalIndicator.setTranslationY(taranslateY);
            // At progress 0 the image becomes GONE (8). The text becomes VISIBLE (0) after a right
            // slide and GONE otherwise.
            if (progress == 0.0f) {
                this.mirafenIndicator.setVisibility(8);
                TextView textView = this.digitalIndicator;
                if (!isRightSlide) {
                    c = 8;
                }
                textView.setVisibility(c);
            }
        } else {
            this.mirafenIndicator.setVisibility(8);
            this.digitalIndicator.setVisibility(8);
        }
    }

    public void setIndicatorSizes(int pageWidth, int pageHeight, int padding, int maxWidth, boolean hidden) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.padding = padding;
        this.maxWidth = maxWidth;
        this.hidden = hidden;
    }

    public void setPageCount(int pageCount, boolean forceLayout) {
        // Only the count and the layout change here; the digital text picks up the new total on
        // the next setCurrentPage call.
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount;
        }
        updateLayout(forceLayout);
    }

    public void updateLayout(boolean forceLayout) {
        updateWidth(forceLayout);
    }

    public boolean isDigitalType() {
        return this.indicatorType == 1;
    }

    public void setCurrentPage(int currentPage2, boolean forceLayoutChange) {
        if (this.currentPage != currentPage2) {
            this.currentPage = currentPage2;
            this.needReport = true;
        }
        updateLayout(forceLayoutChange);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (this.needReport && launcher != null && launcher.getWorkspace() != null) {
            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAppStoreExposure();
            this.needReport = false;
        }
        // The text is built from the page passed in and the pageCount stored at that moment.
        if (!this.hidden) {
            this.digitalIndicator.setText(formatIndicatorText(currentPage2));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.xOffset = this.context.getResources().getDimensionPixelSize(R.dimen.fake_indicator_x_offset);
        this.fakeScrollingIndicator = findViewById(R.id.fake_scrolling_indicator);
        this.digitalIndicator = findViewById(R.id.fake_digital_indicator);
        this.mirafenIndicator = findViewById(R.id.fake_mirafen_indicator);
        this.background = findViewById(R.id.scrolling_indicator_background);
        // Both indicators start shifted left by xOffset until a transition reaches progress 0 or
        // 1.
        this.mirafenIndicator.setTranslationX((float) (-this.xOffset));
        this.digitalIndicator.setTranslationX((float) (-this.xOffset));
    }

    public void setIndicatorType(int indicatorType2) {
        this.indicatorType = indicatorType2;
    }
}
