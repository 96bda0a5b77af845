/*
 * Builds a list heading row on a ConstraintLayout: a title and an optional summary share the start
 * side, while an optional loading spinner, an arrow and a tailing widget sit at the end. The
 * constructor reads XML attributes and feeds them to the setters. The initViews override creates
 * the children, each centered vertically on a horizontal guideline at 55% of the height, with two
 * barriers that track the start edge of the end-side views. onMeasure measures once, caps the
 * title and summary widths so both fit beside the end-side views, then measures again.
 * refreshColor tints the text widget and the blue arrow widget from system colors or from the
 * stored color lists.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import com.torviria.widget.components.progress.VProgressBar;

/**
 * Summary：列表标题项
 * 1、支持标题leading文本
 * 2、支持提示summary文本
 * 3、支持箭头arrow
 * 4、支持tailing功能，tailing功能支持设置自定义widget或者预设的常用widget。
 */
public class VListHeading extends VListBase {
    /**
     * Blue right-arrow tailing widget; only createWidgetView for type 16 assigns it, and while it
     * is null setArrowBlueWidgetColor and tintArrowIcon do nothing.
     */
    public ImageView arrowWidget;
    /**
     * Text tailing widget; only createWidgetView for type 19 assigns it, and applyTextWidgetTint
     * skips it while it is null or not visible.
     */
    public TextView textWidget;
    //text_widget颜色
    public ColorStateList textWidgetColor;
    /**
     * Null until setArrowBlueWidgetColor runs, so the default color path hands null to
     * tintArrowIcon.
     */
    public ColorStateList arrowWidgetColor;

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // With the guideline at 55%, a row of exactly 40dp centers its children 22dp from the top.
        setMinHeight(VPixelUtils.dp2Px(40.0f));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading,
                defStyle, 0);
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_showLoading,
                    false));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        // Read only when the attribute is present, so the default of 1 given to getInt never
        // applies here.
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            final int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType,
                    1);
            // Types 16 to 19 are built here and installed at index 4; a null result means the type
            // is handled by the base class.
            View view = createWidgetView(widgetType, typedArray);
            if (view != null) {
                super.applyWidgetType(4, view);
            } else {
                // Type 4 inflates the widgetLayout resource and does nothing if that attribute is
                // missing; any other type goes to the base setWidgetType.
                if (widgetType == 4) {
                    if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                        super.inflateWidget(widgetType,
                                typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0));
                    }
                } else {
                    super.setWidgetType(widgetType);
                }
            }
        }
        typedArray.recycle();
        // The text widget color is read after recycle, so it does not depend on the TypedArray. It
        // may resolve to a global theme color when enabledFlag is set.
        textWidgetColor = VResUtils.getColorStateList(this.context, VGlobalThemeUtils.getGlobalIdentifier
                (this.context, R.color.torviria_vlist_text_type_color_rom13_0, enabledFlag,
                        "vigour_title_btn_text_internet_dark"));
    }

    /**
     * Headings always report that they are not selectable.
     */
    public boolean isSelectable() {
        return false;
    }

    /**
     * Every child of a heading is centered on the 55% guideline, the custom widget too.
     */
    @Override
    public boolean useGuideline() {
        return true;
    }

    /**
     * The title is a single line beside the summary; a new title only changes the widths that
     * onMeasure shares out, so the row is measured again.
     */
    @Override
    public void updateTitleLayout() {
        requestLayout();
    }

    @Override
    public void initViews() {
        // enabledFlag is set first because ensureTitleView, ensureArrowView and ensureSummaryView
        // read it to choose global theme resources; the guideline is added before the children
        // that constrain to it.
        enabledFlag = VGlobalThemeUtils.isApplyGlobalTheme(context);
        ensureGuideline();
        ensureTitleView();
        ensureArrowView();
        ensureRightBarrier();
        ensureSummaryView();
        ensureLeftBarrier();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // applyTextWidgetTint skips a text widget that is not visible, so colors are applied again
        // once the row becomes visible.
        if (visibility == View.VISIBLE) {
            refreshColor();
        }
    }

    /**
     * Installs any view at the given index through the base class, without going through
     * createWidgetView.
     */
    public void setWidgetView(int widgetIndex, View widget) {
        super.applyWidgetType(widgetIndex, widget);
    }

    public void onThemeChanged() {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass provides getMeasuredWidth for startWidth and a measured width for the
        // loading spinner.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caps left from the previous pass are cleared so the unspecified measures below return
        // each text's natural width.
        titleView.setMaxWidth(Integer.MAX_VALUE);
        summaryView.setMaxWidth(Integer.MAX_VALUE);
        titleView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        summaryView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // A GONE view takes no space, so its width counts as 0 in the split below.
        final int titleViewWidth = titleView.getVisibility() == View.GONE ?
                0 : titleView.getMeasuredWidth();
        final int summaryViewWidth = summaryView.getVisibility() == View.GONE ? 0 : summaryView.getMeasuredWidth();
        int loadingViewWidth = 0;
        // The counted spinner margin matches the side ensureLoadingView sets: the start margin
        // below ROM 14, where the spinner follows the title, and the end margin from 14 on, where
        // it is pinned to the parent end.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams loadingViewParams = (ConstraintLayout.LayoutParams) loadingView.getLayoutParams();
            loadingViewWidth = loadingView.getMeasuredWidth() + (VRomVersionUtils.getMergedRomVersion(context) < 14.0f
                    ? loadingViewParams.getMarginStart() : loadingViewParams.getMarginEnd());
        }
        ConstraintLayout.LayoutParams titleLayoutParams =
                (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // End-side space is the spinner, the title's 24dp start margin and the base widget width.
        int widgetsWidth = loadingViewWidth + titleLayoutParams.getMarginStart() + getWidgetWidth();
        if (summaryView.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams summaryViewLayoutParams =
                    (ConstraintLayout.LayoutParams) summaryView.getLayoutParams();
            // With widget type 1 the summary's 24dp gone end margin is counted, otherwise its 10dp
            // end margin.
            widgetsWidth += widgetType == 1 ?
                    summaryViewLayoutParams.goneEndMargin
                    : summaryViewLayoutParams.getMarginEnd();
        }
        // startWidth is what remains for title plus summary after the end-side space and a further
        // 20dp.
        final int endWidth = widgetsWidth + VPixelUtils.dp2Px(20.0f);
        final int startWidth = getMeasuredWidth() - endWidth;
        // A 35% cap used when one text is very long; a startWidth of 300 gives 105.
        final int summaryViewMaxWidth = Math.round(0.35f * startWidth);
        // First case: the texts overflow together and at least one of them alone fills the space.
        if (titleViewWidth + summaryViewWidth > startWidth
                && (titleViewWidth >= startWidth || summaryViewWidth >= startWidth)) {
            // Both too long: each gets half, so a startWidth of 300 gives 150 each.
            if (titleViewWidth >= startWidth && summaryViewWidth >= startWidth) {
                int maxWidth = Math.round(startWidth * 0.5f);
                titleView.setMaxWidth(maxWidth);
                summaryView.setMaxWidth(maxWidth);
            } else {
                if (titleViewWidth >= startWidth) {
                    // The title gets what the summary leaves; if it would span more than two such
                    // widths and the summary exceeds the 35% cap, the summary is capped to give
                    // the title more room. E.g. startWidth 300, summary 150, title 400: remaining
                    // 150, span 2 with remainder 100, so the summary is capped to 105 and the
                    // title to 195.
                    int remainingWidth = startWidth - summaryViewWidth;
                    int titleViewSpan = titleViewWidth / remainingWidth;
                    int titleViewRemainder = titleViewWidth % remainingWidth;
                    if ((titleViewSpan > 2 || titleViewSpan == 2 && titleViewRemainder != 0) && summaryViewWidth > summaryViewMaxWidth) {
                        summaryView.setMaxWidth(summaryViewMaxWidth);
                        remainingWidth = startWidth - summaryViewMaxWidth;
                    }
                    titleView.setMaxWidth(remainingWidth);
                } else {
                    // The same rule with roles swapped; the cap put on the title here is the same
                    // 35% value.
                    int remainingWidth = startWidth - titleViewWidth;
                    int summaryViewSpan = summaryViewWidth / remainingWidth;
                    int summaryViewRemainder = summaryViewWidth % remainingWidth;
                    if ((summaryViewSpan > 2 || summaryViewSpan == 2 && summaryViewRemainder != 0) && titleViewWidth > summaryViewMaxWidth) {
                        titleView.setMaxWidth(summaryViewMaxWidth);
                        remainingWidth = startWidth - summaryViewMaxWidth;
                    }
                    summaryView.setMaxWidth(remainingWidth);
                }
            }
        } else if (titleViewWidth >= summaryViewWidth) {
            // Reached when the texts fit, or overflow while neither alone fills startWidth. The
            // narrower summary is capped at half only if it is wider than half, and the title
            // takes the rest. E.g. startWidth 300, title 200, summary 80 gives a title max of 220;
            // title 200, summary 200 gives 150 each.
            int maxWidth = Math.round(startWidth * 0.5f);
            if (summaryViewWidth > maxWidth) {
                summaryView.setMaxWidth(maxWidth);
                titleView.setMaxWidth(startWidth - maxWidth);
            } else {
                titleView.setMaxWidth(startWidth - summaryViewWidth);
            }
        } else {
            // Summary is wider: the same rule with the title as the narrower text.
            int maxWidth = Math.round(startWidth * 0.5f);
            if (titleViewWidth > maxWidth) {
                titleView.setMaxWidth(maxWidth);
                summaryView.setMaxWidth(startWidth - maxWidth);
            } else {
                summaryView.setMaxWidth(startWidth - titleViewWidth);
            }
        }
        // The second pass applies the new max widths; without it the first measurement would
        // stand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextWidgetColor(ColorStateList textWidgetColor) {
        // Acts only when the base custom widget is a TextView; null restores the default resource
        // color, and the stored list is what the default color path uses.
        if (this.customWidget != null && this.customWidget instanceof TextView) {
            this.textWidgetColor = textWidgetColor == null ? VResUtils.getColorStateList(context,
                    R.color.torviria_vlist_text_type_color_rom13_0) : textWidgetColor;
            refreshColor();
        }
    }

    public void setTextWidgetStr(@Nullable String textWidgetStr) {
        // Does nothing unless the base custom widget is a TextView.
        if (this.customWidget != null && this.customWidget instanceof TextView) {
            ((TextView) this.customWidget).setText(textWidgetStr);
        }
    }

    public void setArrowBlueWidgetColor(ColorStateList arrowBlueWidgetColor) {
        // Needs a type 16 arrow widget; null restores the default resource color.
        if (arrowWidget != null) {
            this.arrowWidgetColor = arrowBlueWidgetColor == null ? VResUtils.getColorStateList(context,
                    R.color.torviria_vlist_text_type_color_rom13_0) : arrowBlueWidgetColor;
            refreshColor();
        }
    }

    @Override
    public void setWidgetType(int widgetType) {
        // Called with no TypedArray, so a type 19 text widget made here starts with no text.
        final View view = createWidgetView(widgetType, null);
        if (view != null) {
            super.applyWidgetType(4, view);
        } else {
            super.setWidgetType(widgetType);
        }
    }

    public void setLoadingVisible(final boolean visible) {
        ensureLoadingView();
        // The spinner is created on the first call, so this also works before it exists.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshColor() {
        // VThemeIconUtils chooses which callback runs based on followSystemColor; the three system
        // paths ignore their arguments and use getSystemColorStateList, while the default path
        // uses the stored lists.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                applyTextWidgetTint(getSystemColorStateList());
                tintArrowIcon(getSystemColorStateList());
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColors) {
                applyTextWidgetTint(getSystemColorStateList());
                tintArrowIcon(getSystemColorStateList());
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColors) {
                applyTextWidgetTint(getSystemColorStateList());
                tintArrowIcon(getSystemColorStateList());
            }

            @Override
            public void setViewDefaultColor() {
                applyTextWidgetTint(textWidgetColor);
                tintArrowIcon(arrowWidgetColor);
            }
        });
    }

    public final void ensureLoadingView() {
        // Created once and hidden; later calls reuse the same spinner.
        if (loadingView == null) {
            loadingView = new VProgressBar(context);
            loadingView.setId(R.id.loading);
            loadingView.setVisibility(View.GONE);
            final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(VPixelUtils.dp2Px(24.0f),
                    VPixelUtils.dp2Px(24.0f));
            layoutParams.topToTop = R.id.guideline;
            layoutParams.bottomToBottom = R.id.guideline;
            // Below ROM 14 the spinner follows the title, with bias 0 keeping it against the title
            // in the gap up to the left barrier; from 14 on it is pinned 24dp from the parent end.
            if (VRomVersionUtils.getMergedRomVersion(context) < 14.0f) {
                layoutParams.startToEnd = R.id.title;
                layoutParams.endToStart = R.id.left_barrier;
                layoutParams.horizontalBias = 0.0f;
                layoutParams.setMarginStart(VPixelUtils.dp2Px(10.0f));
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(20.0f));
            } else {
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.setMarginEnd(VPixelUtils.dp2Px(24.0f));
            }
            addView(loadingView, layoutParams);

        }
    }

    /**
     * Returns null for any type other than 16 to 19, which callers treat as a cue for base
     * handling; each call builds a new view and overwrites textWidget or arrowWidget for its type.
     */
    public final View createWidgetView(int widgetType, TypedArray array) {
        View widgetView = null;
        ConstraintLayout.LayoutParams widgetLayoutParams = generateDefaultLayoutParams();
        switch (widgetType) {
            // Clickable 13sp text widget, 40dp tall, with text from the XML attribute only when an
            // array is given.
            case 19:
                textWidget = new TextView(context);
                textWidget.setClickable(true);
                textWidget.setGravity(Gravity.CENTER_VERTICAL);
                textWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        13.0f);
                VTextWeightUtils.setTextWeight65(textWidget);
                if (array != null && array.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    textWidget.setText(array.getString(R.styleable.VListHeading_textWidgetStr));
                }
                widgetLayoutParams.height = VPixelUtils.dp2Px(40.0f);
                textWidget.setLayoutParams(widgetLayoutParams);
                widgetView = textWidget;
                break;
            // Blue right arrow, 46 by 40dp with a 10dp end margin; the icon depends on the ROM 14
            // check.
            case 16:
                arrowWidget = new ImageView(context);
                arrowWidget.setImageResource(isRom14OrLater() ? R.drawable.torviria_vlistitem_icon_arrow_right_blue_rom14_0
                        : R.drawable.torviria_vlistitem_icon_arrow_right_blue_rom13_5);
                arrowWidget.setClickable(true);
                arrowWidget.setScaleType(ImageView.ScaleType.CENTER);
                widgetLayoutParams.height = VPixelUtils.dp2Px(40.0f);
                widgetLayoutParams.width = VPixelUtils.dp2Px(46.0f);
                widgetLayoutParams.setMarginEnd(VPixelUtils.dp2Px(10.0f));
                arrowWidget.setLayoutParams(widgetLayoutParams);
                widgetView = arrowWidget;
                break;
            // The up and down arrows share the 46 by 40dp size but use a 6dp end margin and are
            // stored in no field.
            case 17:
                ImageView upArrowView = new ImageView(context);
                upArrowView.setImageResource(isRom14OrLater() ? R.drawable.torviria_vlistitem_icon_arrow_up_rom14_0
                        : R.drawable.torviria_vlistitem_icon_arrow_up_rom13_5);
                upArrowView.setClickable(true);
                upArrowView.setScaleType(ImageView.ScaleType.CENTER);
                widgetLayoutParams.height = VPixelUtils.dp2Px(40.0f);
                widgetLayoutParams.width = VPixelUtils.dp2Px(46.0f);
                widgetLayoutParams.setMarginEnd(VPixelUtils.dp2Px(6.0f));
                upArrowView.setLayoutParams(widgetLayoutParams);
                widgetView = upArrowView;
                break;
            case 18:
                ImageView downArrowView = new ImageView(context);
                downArrowView.setClickable(true);
                downArrowView.setScaleType(ImageView.ScaleType.CENTER);
                downArrowView.setImageResource(isRom14OrLater() ? R.drawable.torviria_vlistitem_icon_arrow_down_rom14_0
                        : R.drawable.torviria_vlistitem_icon_arrow_down_rom13_5);
                widgetLayoutParams.height = VPixelUtils.dp2Px(40.0f);
                widgetLayoutParams.width = VPixelUtils.dp2Px(46.0f);
                widgetLayoutParams.setMarginEnd(VPixelUtils.dp2Px(6.0f));
                downArrowView.setLayoutParams(widgetLayoutParams);
                widgetView = downArrowView;
                break;
        }
        return widgetView;

    }

    public final void ensureArrowView() {
        // New arrows start hidden, centered on the guideline and pinned 24dp from the parent end;
        // an existing arrow is only pinned to the parent end again.
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(View.GONE);
            int arrowResId = isRom14OrLater() ?
                    R.drawable.torviria_vlistitem_heading_icon_arrow_right_rom14_0
                    : R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            // Below ROM 13, the global theme icon is looked up even when enabledFlag is off.
            boolean useGlobal = enabledFlag || (
                    VRomVersionUtils.getMergedRomVersion(context) < 13.0f);
            int globalResId = VGlobalThemeUtils.getGlobalIdentifier(context, arrowResId,
                    useGlobal, "vigour_ic_btn_arrow_light", "drawable",
                    "vivo");
            arrowView.setImageResource(globalResId);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.topToTop = R.id.guideline;
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24.0f));
            addView(arrowView, layoutParams);
        } else {
            ((ConstraintLayout.LayoutParams) arrowView.getLayoutParams()).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }

    public final void ensureGuideline() {
        // Horizontal guideline at 55% of the height; children tie both top and bottom to it, so
        // they center on it.
        final Guideline guideline = new Guideline(context);
        guideline.setId(R.id.guideline);
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
        layoutParams.guidePercent = 0.55f;
        addView(guideline, layoutParams);
    }

    public final void ensureLeftBarrier() {
        // Tracks the leftmost start edge among the arrow, widget and summary; the spinner ends at
        // it below ROM 14.
        if (leftBarrier == null) {
            leftBarrier = new Barrier(context);
            leftBarrier.setId(R.id.left_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            leftBarrier.setReferencedIds(new int[]{R.id.arrow, R.id.widget, R.id.summary});
            leftBarrier.setType(Barrier.START);
            addView(leftBarrier, layoutParams);
        }
    }

    // 确保右边的栅栏的一些设置
    public final void ensureRightBarrier() {
        // Tracks the start edge of the arrow and widget only; the summary ends at it with a 10dp
        // margin.
        if (rightBarrier == null) {
            rightBarrier = new Barrier(context);
            rightBarrier.setId(R.id.right_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            rightBarrier.setReferencedIds(new int[]{R.id.arrow, R.id.widget});
            rightBarrier.setType(Barrier.START);
            addView(rightBarrier, layoutParams);
        }
    }

    public final void ensureSummaryView() {
        // The 90dp max width set here is temporary: onMeasure resets it and sets its own cap on
        // every pass.
        if (summaryView == null) {
            summaryView = new TextView(context);
            summaryView.setId(R.id.summary);
            summaryView.setVisibility(View.GONE);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    12.0f);
            int summaryTextColorId =
                    VGlobalThemeUtils.getGlobalIdentifier(context,
                            R.color.torviria_vlistitem_summary_color_rom13_0, enabledFlag,
                            "preference_summary_text_color", "color",
                            "vivo");
            summaryView.setTextColor(VResUtils.getColor(context, summaryTextColorId));
            VTextWeightUtils.setTextWeight55(summaryView);
            summaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            summaryView.setMaxWidth(VPixelUtils.dp2Px(90.0f));
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.topToTop = R.id.guideline;
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.endToStart = R.id.right_barrier;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10.0f));
            // The 10dp end margin and this 24dp gone margin are the two values onMeasure picks
            // between by widget type.
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(24.0f);
            addView(summaryView, layoutParams);
        }
    }

    public final void ensureTitleView() {
        // Width 0 lets the constraints size the title; its 24dp start margin is counted by
        // onMeasure as end-side space.
        if (titleView == null) {
            titleView = new TextView(context);
            titleView.setId(R.id.title);
            titleView.setVisibility(View.GONE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    13.0f);
            int titleTextColorId =
                    VGlobalThemeUtils.getGlobalIdentifier(context,
                            R.color.torviria_vlistitem_heading_title_color_rom13_0, enabledFlag,
                            "vigour_text_color_primary_light", "color",
                            "vivo");
            titleView.setTextColor(VResUtils.getColor(context, titleTextColorId));
            VTextWeightUtils.setTextWeight65(titleView);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.width = 0;
            layoutParams.topToTop = R.id.guideline;
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(20.0f);
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24.0f));
            addView(titleView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            // Without layout params there is nothing to pin to the parent start.
            if (layoutParams == null) {
                return;
            }
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }

    private ColorStateList getSystemColorStateList() {
        // Starts from textWidgetColor and replaces it only when a system color mode is active and
        // the primary color is not -1.
        ColorStateList textColorList = textWidgetColor;
        if (VThemeIconUtils.getSystemColorMode() >= 1) {
            int systemColor = VThemeIconUtils.getSystemPrimaryColor();
            if (systemColor != -1) {
                // Pressed and enabled uses the color with alpha 77; the empty state set matches
                // every other state, so it must stay last because a ColorStateList takes the first
                // matching entry.
                int[][] states = new int[][]{new int[]{android.R.attr.state_enabled,
                        android.R.attr.state_pressed}, new int[]{}};
                int[] colors = new int[]{
                        VResUtils.setAlphaComponent(systemColor, 77),
                        systemColor};
                textColorList = new ColorStateList(states, colors);
            }
        }
        return textColorList;
    }

    public final void applyTextWidgetTint(ColorStateList colorStateList) {
        // Only a visible text widget is tinted, which is why onVisibilityChanged refreshes colors.
        if (textWidget != null && textWidget.getVisibility() == View.VISIBLE) {
            textWidget.setTextColor(colorStateList);
        }
    }

    public final void tintArrowIcon(ColorStateList colorStateList) {
        if (arrowWidget != null) {
            // falls back to the current system/text colors when no arrow color was set
            ColorStateList tint = colorStateList != null ? colorStateList : getSystemColorStateList();
            Drawable drawable = VViewUtils.tintDrawableColor(arrowWidget.getDrawable(),
                    tint, PorterDuff.Mode.SRC_IN);
            arrowWidget.setImageDrawable(drawable);
        }
    }
}
