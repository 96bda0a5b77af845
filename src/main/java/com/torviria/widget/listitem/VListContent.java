/*
 * A list row that builds its icon, title, subtitle, badge, summary and arrow children in code,
 * links them with ConstraintLayout anchors and two barriers, and fills them from optional XML
 * attributes. The constructor calls setters that use these children, so they already exist once
 * the super constructor returns. onMeasure runs a first measure pass, splits the free width
 * between the title column and the summary, picks the vertical padding and minimum height, and
 * then measures again. setSubtitle calls updateTitleLayout, which switches title and subtitle
 * between each centred alone and a packed vertical chain.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;

import java.util.ArrayList;
import java.util.List;

import drawable.ItemBackgroundDrawable;

public class VListContent extends VListBase {

    /**
     * When true, onMeasure skips the small minimum height and, if the first pass height differs,
     * re-measures with fixedHeight as an EXACTLY height spec.
     */
    public boolean singleLineFixed = false;
    /**
     * Height in pixels, used as the EXACTLY spec in onMeasure while singleLineFixed is set.
     */
    public int fixedHeight = 0;
    /**
     * When true, onMeasure leaves the current top and bottom padding alone instead of setting its
     * computed value.
     */
    public boolean paddingFixed = false;
    /**
     * When true, onMeasure does not call setMinHeight, so any minimum height set elsewhere stays.
     */
    public boolean minHeightFixed = false;

    /**
     * Icon edge lengths in dp that setIconSize accepts; any other value makes it throw.
     */
    public List<Integer> iconSizes = new ArrayList<>();
    /**
     * Padding and minimum heights below are pixels, converted from dp once in the constructor, and
     * read on each onMeasure.
     */
    public int multiLinePadding;
    public int singleLinePadding;
    public int minHeightSmall;
    public int minHeightMedium;
    public int minHeightLarge;

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The allowed sizes are filled before any attribute is read, because the icon_size
        // attribute below goes through setIconSize, which checks this list.
        iconSizes.add(24);
        iconSizes.add(30);
        iconSizes.add(36);
        iconSizes.add(48);
        iconSizes.add(64);

        multiLinePadding = VPixelUtils.dp2Px(12);
        singleLinePadding = VPixelUtils.dp2Px(19);
        minHeightSmall = VPixelUtils.dp2Px(46);
        minHeightMedium = VPixelUtils.dp2Px(50);
        minHeightLarge = VPixelUtils.dp2Px(74);

        // Only defStyleAttr is passed as the style default; the defStyleRes argument is used by
        // the super constructor alone.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, 0);

        // 装饰图标
        if (typedArray.hasValue(R.styleable.VListContent_icon)) {
            int resId = typedArray.getResourceId(R.styleable.VListContent_icon, 0);
            setIcon(VResUtils.getDrawable(this.context, resId));
        }
        // 装饰图标大小
        if (typedArray.hasValue(R.styleable.VListContent_icon_size)) {
            // A missing or non-positive size is skipped; a positive size outside iconSizes still
            // reaches setIconSize and throws IllegalArgumentException.
            int size = typedArray.getInt(R.styleable.VListContent_icon_size, -1);
            if (size > 0) {
                setIconSize(size);
            }
        }

        // 标题文字
        if (typedArray.hasValue(R.styleable.VListContent_title)) {
            setTitle(typedArray.getText(R.styleable.VListContent_title));
        }

        // 副标题文字
        if (typedArray.hasValue(R.styleable.VListContent_subtitle)) {
            setSubtitle(typedArray.getText(R.styleable.VListContent_subtitle));
        }

        // 标题红点是否显示
        setBadgeVisible(typedArray.getBoolean(R.styleable.VListContent_showBadge, false));

        // 右侧文字
        if (typedArray.hasValue(R.styleable.VListContent_summary)) {
            setSummary(typedArray.getText(R.styleable.VListContent_summary));
        }

        // 右侧自定义控件
        if (typedArray.hasValue(R.styleable.VListContent_contentWidgetType)) {
            // Type 4 inflates a custom widget, and only when widgetLayout is also given; with 4
            // and no layout nothing happens. Any other value goes to setWidgetType. The default 1
            // is never used, because hasValue was checked first.
            int type = typedArray.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (type == 4) {
                if (typedArray.hasValue(R.styleable.VListContent_widgetLayout)) {
                    inflateWidget(type, typedArray.getResourceId(R.styleable.VListContent_widgetLayout, 0));
                }
            } else {
                setWidgetType(type);
            }
        }

        // item点击效果
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelector)) {
            if (typedArray.getBoolean(R.styleable.VListContent_showItemSelector, false)) {
                showItemSelector();
            }
        }
        // The colour is passed as is, so an attribute value that equals -1 picks the default
        // selector drawable, the same as showItemSelector.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            setItemSelectorColor(typedArray.getColor(R.styleable.VListContent_showItemSelectorColor, -1));
        }

        // The TypedArray must be recycled after the last read; no attribute may be read from it
        // after this line.
        typedArray.recycle();
    }

    @Override
    public boolean useGuideline() {
        return false;
    }

    @Override
    public void initViews() {
        // Read first, because the ensure methods pass enabledFlag to getGlobalIdentifier when they
        // pick colours and the arrow image.
        enabledFlag = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Children are added in this order. Each ensure call creates its view only once; a repeat
        // call on an existing view only re-applies its anchors.
        ensureIconView();
        ensureTitleView();
        ensureSubtitleView();
        ensureLeftBarrier();
        ensureBadgeView();
        ensureSummaryView();
        ensureArrowView();
        ensureRightBarrier();
    }

    /**
     * Returns the base class's switchView field as it stands.
     */
    public View getSwitchView() {
        View view = switchView;
        return view;
    }

    @Override
    public void updateTitleLayout() {
        // Both params are cast to ConstraintLayout.LayoutParams, so updateTitleLayout needs both
        // text views to exist with params already set.
        ConstraintLayout.LayoutParams titleParam = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        ConstraintLayout.LayoutParams subtitleParam = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
        // Example: title visible and subtitle GONE gives false, so the title centres on the parent
        // alone. With both visible, the title's bottom goes to the subtitle's top, the subtitle's
        // top goes to the title's bottom, and the packed chain centres the pair. -1 clears a
        // constraint.
        boolean showTwoLine = titleView.getVisibility() == View.VISIBLE && subtitleView.getVisibility() == View.VISIBLE;
        // 调整title、subtitle布局位置
        titleParam.bottomToBottom = showTwoLine ? -1 : LayoutParams.PARENT_ID;
        titleParam.bottomToTop = showTwoLine ? R.id.subtitle : -1;
        titleParam.verticalChainStyle = showTwoLine ? LayoutParams.CHAIN_PACKED : -1;
        subtitleParam.topToTop = showTwoLine ? -1 : LayoutParams.PARENT_ID;
        subtitleParam.topToBottom = showTwoLine ? R.id.title : -1;
        // A 3dp gap between the two lines only when both show.
        subtitleParam.topMargin = showTwoLine ? VPixelUtils.dp2Px(3) : 0;

        // Setting the params again is what makes the edited constraints take effect on the next
        // layout.
        titleView.setLayoutParams(titleParam);
        subtitleView.setLayoutParams(subtitleParam);
    }

    /**
     * Creates the hidden arrow, pinned to the parent's end and centred vertically with a 24dp end
     * margin. The image resource depends on isRom14OrLater. The themed lookup is used when
     * enabledFlag is set or the merged ROM version is below 13.
     */
    public final void ensureArrowView() {
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(View.GONE);
            int resId = isRom14OrLater() ? R.drawable.torviria_vlistitem_content_icon_arrow_right_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            boolean useGlobal = enabledFlag || VRomVersionUtils.getMergedRomVersion(context) < 13f;
            int identifier = VGlobalThemeUtils.getGlobalIdentifier(context, resId, useGlobal, "vigour_ic_btn_arrow_light", "drawable", "vivo");
            arrowView.setImageResource(identifier);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.endToEnd = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.setMarginEnd(VPixelUtils.dp2Px(24));
            addView(arrowView, params);
        } else {
            // Only the parent anchors are re-applied here; the end margin and image stay as they
            // were.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) arrowView.getLayoutParams();
            if (params == null) return;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The badge is an 8dp square placed after the title with an 8dp start gap and centred on the
     * title's height; onMeasure adds its width plus that gap to the title width while it is
     * visible.
     */
    public final void ensureBadgeView() {
        if (headIconView == null) {
            headIconView = new ImageView(context);
            headIconView.setId(R.id.badge);
            headIconView.setVisibility(View.GONE);
            headIconView.setImageResource(R.drawable.torviria_vlistitem_badge_background_rom13_0);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(VPixelUtils.dp2Px(8), VPixelUtils.dp2Px(8));
            params.startToEnd = R.id.title;
            params.topToTop = R.id.title;
            params.bottomToBottom = R.id.title;
            params.setMarginStart(VPixelUtils.dp2Px(8));
            addView(headIconView, params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headIconView.getLayoutParams();
            if (params == null) return;
            params.topToTop = R.id.title;
            params.bottomToBottom = R.id.title;
        }
    }

    /**
     * The icon's start is pinned to the parent with a 24dp margin. Title and subtitle anchor their
     * start to this view's id, so their own goneStartMargin applies when it is GONE.
     */
    public final void ensureIconView() {
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            iconView.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.goneStartMargin = VPixelUtils.dp2Px(24);
            params.setMarginStart(VPixelUtils.dp2Px(24));
            addView(iconView, params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            if (params == null) return;
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The barrier follows the end edge of whichever of title and subtitle reaches further. With no
     * else branch, repeat calls leave the existing barrier untouched.
     */
    public final void ensureLeftBarrier() {
        if (leftBarrier == null) {
            leftBarrier = new Barrier(context);
            leftBarrier.setId(R.id.left_barrier);
            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            leftBarrier.setReferencedIds(new int[]{R.id.title, R.id.subtitle});
            leftBarrier.setType(Barrier.END);
            addView(leftBarrier, params);
        }
    }

    /**
     * The barrier follows the start edge of the switch and arrow ids; the summary's end is
     * anchored to it, so the summary sits just before whichever of them reaches furthest toward
     * the start.
     */
    public final void ensureRightBarrier() {
        if (rightBarrier == null) {
            rightBarrier = new Barrier(context);
            rightBarrier.setId(R.id.right_barrier);
            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            rightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow});
            rightBarrier.setType(Barrier.START);
            addView(rightBarrier, params);
        }
    }

    @Override
    public void onMeasure(int wms, int hms) {
        // The first pass gives getMeasuredWidth(), from which the free width below is computed.
        // The second pass at the end applies the new max widths, padding and minimum height.
        super.onMeasure(wms, hms);
        // A 0 spec is UNSPECIFIED, so these calls measure with no width limit.
        titleView.measure(0, 0);
        subtitleView.measure(0, 0);
        summaryView.measure(0, 0);

        // 计算容纳标题占用的总宽度
        int headIconViewWidth = 0;
        if (headIconView.getVisibility() == View.VISIBLE) {
            MarginLayoutParams headIconViewParam = (LayoutParams) headIconView.getLayoutParams();
            headIconViewWidth = headIconView.getMeasuredWidth() + headIconViewParam.getMarginStart();
        }
        // Widths are the full text measured as one unbroken line, so a long string counts as wider
        // than the row even if it could wrap. The badge width and gap are added to the title width
        // only.
        int titleWidth = titleView.getVisibility() == View.VISIBLE ? (int) (titleView.getPaint().measureText(titleView.getText().toString())) + headIconViewWidth : 0;
        int subtitleWidth = subtitleView.getVisibility() == View.VISIBLE ? (int) subtitleView.getPaint().measureText(subtitleView.getText().toString()) : 0;
        int summaryWidth = summaryView.getVisibility() == View.VISIBLE ? (int) (summaryView.getPaint().measureText(summaryView.getText().toString())) : 0;
        int leftWidth = Math.max(titleWidth, subtitleWidth);

        int iconWidth = 0;
        if (iconView.getVisibility() == View.VISIBLE) {
            MarginLayoutParams iconViewParams = (LayoutParams) iconView.getLayoutParams();
            iconWidth = iconView.getMeasuredWidth() + iconViewParams.getMarginStart();
        }

        LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
        int titleStartMargin = iconView.getVisibility() == View.GONE ? titleParams.goneStartMargin : titleParams.getMarginStart();
        // getWidgetWidth gives the width kept for the right-hand widget.
        int arrowWidth = getWidgetWidth();
        int summaryEndMargin = 0;
        if (summaryView.getVisibility() == View.VISIBLE) {
            LayoutParams summaryParams = (LayoutParams) summaryView.getLayoutParams();
            // With widgetType 1 the summary's goneEndMargin (24dp) is counted; otherwise its 10dp
            // end margin is.
            summaryEndMargin = widgetType == 1 ? summaryParams.goneEndMargin : summaryParams.getMarginEnd();
        }
        // Besides the measured pieces, 20dp more is kept free. Example: icon 48+24, title gap 12,
        // widget 0, summary margin 24 gives 128 plus 20dp.
        int occupiedWidth = iconWidth + titleStartMargin + arrowWidth + summaryEndMargin + VPixelUtils.dp2Px(20);// 计算容纳标题占用的总宽度
        // 根据可用空间重新分配标题、右侧文字容器的最大宽度
        int availableSpace = getMeasuredWidth() - occupiedWidth;
        // Despite the name this is 35% of the free width, rounded; for 600 free pixels it is 210.
        int oneFourthWidth = Math.round(0.35f * availableSpace);
        // Example with 600 free: left 700 and summary 100 is an overflow. Left 400 and summary 300
        // also exceed 600, but neither reaches 600 alone, so they go to handleWithinBoundsWidth.
        if (leftWidth + summaryWidth > availableSpace && (leftWidth >= availableSpace || summaryWidth >= availableSpace)) {// 超出最大可用空间，且至少一方占满空间，需考虑挤压另一方宽度
            handleOverflowWidth(availableSpace, leftWidth, summaryWidth, oneFourthWidth);
        } else {
            handleWithinBoundsWidth(availableSpace, leftWidth, summaryWidth);
        }

        // With no icon, widgetType 1 or 2 and singleLineFixed false, the smaller 46dp minimum is
        // used; otherwise 50dp. A visible subtitle raises it to 74dp below.
        int height = iconView.getVisibility() == View.GONE && (widgetType == 1 || widgetType == 2) && !singleLineFixed ? minHeightSmall : minHeightMedium;
        int padding = multiLinePadding;
        if (subtitleView.getVisibility() == View.VISIBLE) {
            height = minHeightLarge;
            padding = multiLinePadding;
            // When both sides fit side by side, the larger 19dp padding is used unless title,
            // subtitle or summary reports more than one line.
            if (leftWidth + summaryWidth <= availableSpace) {// 左右不是满屏，都不做两行处理
                padding = singleLinePadding;
                // getLineCount reflects each view's current text layout, which may come from the
                // unconstrained measure above rather than from the new max widths.
                if (titleView.getVisibility() == View.VISIBLE && titleView.getLineCount() > 1) {
                    padding = multiLinePadding;
                } else if (subtitleView.getVisibility() == View.VISIBLE && subtitleView.getLineCount() > 1) {
                    padding = multiLinePadding;
                } else if (summaryView.getVisibility() == View.VISIBLE && summaryView.getLineCount() > 1) {
                    padding = multiLinePadding;
                }
            }
        }

        if (!paddingFixed) {
            // Only top and bottom change; start and end padding keep their current values.
            setPaddingRelative(getPaddingStart(), padding, getPaddingEnd(), padding);
        }
        if (!minHeightFixed) {
            setMinHeight(height);
        }
        int hms2 = hms;
        // getMeasuredHeight() here comes from the first super pass, so the EXACTLY spec is built
        // only when that height differs from fixedHeight.
        if (singleLineFixed && getMeasuredHeight() != fixedHeight) {
            hms2 = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        // This second pass is what makes the max widths, padding and minimum height set above
        // count in the reported size.
        super.onMeasure(wms, hms2);
    }

    /**
     * Called when the two sides fit together, or when they overflow but neither fills the free
     * width alone. The wider side gets at most half; the narrower keeps its natural width and the
     * wider takes the rest. Example with 600 free: left 400, summary 350 gives summary 300, left
     * 300. Left 200, summary 100 gives summary 100, left 500.
     */
    private void handleWithinBoundsWidth(int availableSpace, int leftWidth, int summaryWidth) {
        boolean onlyOneHalf = leftWidth >= summaryWidth;
        int oneHalfWidth = Math.round(0.5f * availableSpace);
        if (onlyOneHalf) {// 左侧不窄于右侧时，右侧最多占一半宽度，左侧取剩余空间
            if (summaryWidth >= oneHalfWidth) {
                summaryView.setMaxWidth(oneHalfWidth);
                // When the half rounds to 0, nothing is subtracted and the title column keeps the
                // whole free value.
                availableSpace = oneHalfWidth == 0 ? availableSpace : availableSpace - oneHalfWidth;// 右侧撑满时，左侧宽度应减去右侧宽度
            } else {
                availableSpace = availableSpace - summaryWidth;
                summaryView.setMaxWidth(summaryWidth);
            }
            titleView.setMaxWidth(availableSpace);
            subtitleView.setMaxWidth(availableSpace);
        } else {
            // Left is narrower than the summary here; the same half rule applies with the sides
            // swapped, and the summary gets whatever is left over.
            if (leftWidth > oneHalfWidth) {
                titleView.setMaxWidth(oneHalfWidth);
                subtitleView.setMaxWidth(oneHalfWidth);
                availableSpace = oneHalfWidth == 0 ? availableSpace : availableSpace - oneHalfWidth;// 左侧撑满时，右侧宽度应减去左侧宽度
            } else {
                availableSpace = availableSpace - leftWidth;
                titleView.setMaxWidth(leftWidth);
                subtitleView.setMaxWidth(leftWidth);
            }
            summaryView.setMaxWidth(availableSpace);
        }
    }

    /**
     * Both sides full gives each half. Otherwise the side that fits keeps its width unless the
     * other would wrap past two rows. In that case the fitting side is cut to oneFourthWidth if it
     * is wider, and the other side gets the rest.
     */
    private void handleOverflowWidth(int availableSpace, int leftWidth, int summaryWidth, int oneFourthWidth) {
        if (leftWidth >= availableSpace && summaryWidth >= availableSpace) {// 左右都占满时，各取一半
            int oneHalfWidth = Math.round(0.5f * availableSpace);
            titleView.setMaxWidth(oneHalfWidth);
            subtitleView.setMaxWidth(oneHalfWidth);
            summaryView.setMaxWidth(oneHalfWidth);
        } else if (leftWidth < availableSpace) {// 若左侧小于最大可用宽度，厚右侧可变宽
            // This is above zero because leftWidth < availableSpace, so the division below cannot
            // be by zero.
            int maxWidth = availableSpace - leftWidth;
            int totalRow = summaryWidth / maxWidth;
            int remainder = summaryWidth % maxWidth;
            // True when the summary needs more than two rows at maxWidth. Example with 600 free:
            // left 250, summary 800 gives maxWidth 350, 800/350 = 2 with remainder 100. Since 250
            // > 210, the left side is capped at 210 and the summary gets 390.
            if (totalRow > 2 || totalRow == 2 && remainder != 0) {
                if (leftWidth > oneFourthWidth) {
                    titleView.setMaxWidth(oneFourthWidth);
                    subtitleView.setMaxWidth(oneFourthWidth);
                    int dif = availableSpace - oneFourthWidth;
                    summaryView.setMaxWidth(dif);
                } else {
                    titleView.setMaxWidth(leftWidth);
                    subtitleView.setMaxWidth(leftWidth);
                    summaryView.setMaxWidth(maxWidth);
                }
            } else {
                summaryView.setMaxWidth(maxWidth);
                titleView.setMaxWidth(leftWidth);
                subtitleView.setMaxWidth(leftWidth);
            }
        } else {
            // In this branch leftWidth ≥ availableSpace, and the summary is below availableSpace
            // because the first branch did not match, so maxWidth is positive.
            int maxWidth = availableSpace - summaryWidth;
            int totalRow = leftWidth / maxWidth;
            int remainder = leftWidth % maxWidth;
            // Example with 600 free: left 1000, summary 300 gives maxWidth 300 and 3 rows. The
            // summary is capped at 210 and the title column gets 390. With summary 100, maxWidth
            // is 500 and 1000/500 is exactly 2 rows, so both keep 100 and 500.
            if (totalRow > 2 || totalRow == 2 && remainder != 0) {
                if (summaryWidth > oneFourthWidth) {//右侧修改
                    summaryView.setMaxWidth(oneFourthWidth);
                    maxWidth = availableSpace - oneFourthWidth;
                } else {
                    summaryView.setMaxWidth(summaryWidth);
                }
                titleView.setMaxWidth(maxWidth);
                subtitleView.setMaxWidth(maxWidth);
            } else {
                summaryView.setMaxWidth(summaryWidth);
                titleView.setMaxWidth(maxWidth);
                subtitleView.setMaxWidth(maxWidth);
            }
        }

    }

    /**
     * The subtitle is 11sp, starts 12dp after the icon, or 24dp from the parent when the icon is
     * GONE, and is centred vertically until updateTitleLayout chains it under the title.
     */
    public final void ensureSubtitleView() {
        if (subtitleView == null) {
            subtitleView = new TextView(context);
            subtitleView.setId(R.id.subtitle);
            subtitleView.setVisibility(View.GONE);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int identifier = VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vlistitem_subtitle_color_rom13_0, enabledFlag, "vigour_text_color_secondary_light", "color", "vivo");
            subtitleView.setTextColor(VResUtils.getColor(context, identifier));
            VTextWeightUtils.setTextWeight55(subtitleView);
            subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.startToEnd = android.R.id.icon;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.setMarginStart(VPixelUtils.dp2Px(12));
            params.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(subtitleView, params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
            if (params == null) return;
            // Only the parent anchors are re-applied; any topToBottom set by updateTitleLayout
            // stays in the params.
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The summary is 13sp with end gravity, and its end is anchored 10dp before the right barrier.
     * onMeasure reads goneEndMargin instead of that margin when widgetType is 1.
     */
    public final void ensureSummaryView() {
        if (summaryView == null) {
            summaryView = new TextView(context);
            summaryView.setId(R.id.summary);
            summaryView.setVisibility(View.GONE);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int identifier = VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vlistitem_summary_color_rom13_0, enabledFlag, "preference_summary_text_color", "color", "vivo");
            summaryView.setTextColor(VResUtils.getColor(context, identifier));
            VTextWeightUtils.setTextWeight55(summaryView);
            summaryView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.endToStart = R.id.right_barrier;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.setMarginEnd(VPixelUtils.dp2Px(10));
            params.goneEndMargin = VPixelUtils.dp2Px(24);
            addView(summaryView, params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) summaryView.getLayoutParams();
            if (params == null) return;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The title is 16sp; its colour resource depends on isRom14OrLater, then goes through the
     * themed lookup.
     */
    public final void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(context);
            titleView.setId(R.id.title);
            titleView.setVisibility(View.GONE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int resId = isRom14OrLater() ? R.color.torviria_vlistitem_content_title_color_rom14_0 : R.color.torviria_vlistitem_content_title_color_rom13_0;
            int identifier = VGlobalThemeUtils.getGlobalIdentifier(context, resId, enabledFlag, "vigour_text_color_primary_light", "color", "vivo");
            titleView.setTextColor(VResUtils.getColor(context, identifier));
            VTextWeightUtils.setTextWeight60(titleView);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.startToEnd = android.R.id.icon;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.setMarginStart(VPixelUtils.dp2Px(12));
            params.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(titleView, params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            if (params == null) return;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * Passes -1, which setItemSelectorColor takes as using the drawable's default colour.
     */
    public void showItemSelector() {
        setItemSelectorColor(-1);
    }

    public void setBadgeVisible(boolean show) {
        // Needs headIconView to exist already; the constructor calls this only after the base has
        // set up the children.
        headIconView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when no icon view exists. Otherwise the old view is removed and the new one is
     * made visible and given fresh params matching the default icon's anchors and 24dp margin,
     * replacing any params it had.
     */
    public void setCustomIconView(ImageView view) {
        if (iconView != null) {
            removeView(iconView);
            iconView = view;
            // A view with no id (-1) gets android.R.id.icon. The title and subtitle startToEnd
            // anchors are pointed at the icon's id.
            view.setId(view.getId() == -1 ? android.R.id.icon : view.getId());
            iconView.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams titleAnchor = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            // Uses the final id, so a view that keeps its own id is still what title and subtitle
            // attach to.
            titleAnchor.startToEnd = view.getId();
            titleView.setLayoutParams(titleAnchor);
            ConstraintLayout.LayoutParams subtitleAnchor = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
            subtitleAnchor.startToEnd = view.getId();
            subtitleView.setLayoutParams(subtitleAnchor);

            ConstraintLayout.LayoutParams params = generateDefaultLayoutParams();
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            params.goneStartMargin = VPixelUtils.dp2Px(24);
            params.setMarginStart(VPixelUtils.dp2Px(24));
            addView(iconView, params);
        }
    }

    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon, so title and subtitle fall back to their 24dp
        // goneStartMargin.
        iconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(drawable);
    }

    public void setIconSize(int size) {
        // Example: 40 throws, while 48 sets both width and height to 48dp converted to pixels.
        if (!iconSizes.contains(size)) {
            throw new IllegalArgumentException("size must be one of 24,30,36,48,64");
        }
        if (iconView != null) {
            MarginLayoutParams params = (LayoutParams) iconView.getLayoutParams();
            params.height = params.width = VResUtils.dp2Px(size);
            iconView.setLayoutParams(params);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // Null or empty text hides the subtitle. updateTitleLayout then re-chains or un-chains the
        // title to match.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle);
        updateTitleLayout();
    }

    public void setTitleViewEllipsize(TextUtils.TruncateAt where) {
        if (titleView != null) {
            // 单行设置省略号需先setMaxLines
            titleView.setMaxLines(1);
            titleView.setEllipsize(where);
        }
    }

    public void setItemSelectorColor(int color) {
        // Makes the row clickable so the background's pressed state can show. A color of -1 (the
        // int value of opaque white) gets the default drawable; any other value gets a drawable
        // built with that colour.
        setClickable(true);
        setBackground(color == -1 ? new ItemBackgroundDrawable(context) : new ItemBackgroundDrawable(context, color));
    }
}
