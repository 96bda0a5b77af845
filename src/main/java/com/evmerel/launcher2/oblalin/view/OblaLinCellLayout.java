/*
 * Lays out a grid of app icons, two-cell shortcut icons and multi-cell service cards, four columns
 * by two rows by default, over a rounded background bitmap. calculateIconLayout derives the icon
 * size, outer paddings and gaps from the icon mask data, and onMeasure and onLayout then size
 * every child from its LayoutParams and place it by rank or, for service cards, by margins. The
 * nested IconAnimator takes each new data set, assigns grid cells, compares it with the ranks it
 * last applied, and animates additions, removals and moves. When an update finishes, the shown
 * data is written to the parent view's presenter and the child views are matched to the new data.
 */
package com.evmerel.launcher2.oblalin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import log2.Logger;

import app.oblalin.IconLayoutMetrics;

import anim2.AnimatorCallbackAdapter;

import app.iconmask.IconMaskData;
import app.iconmask.IconMaskParams;

import app.launcher.layout.LayoutMetrics;

import app.copilot.AieResponseState;
import app.copilot.ShortcutServiceInfo;

import app.grid.CellLayout2;
import app.grid.IconFactory;

import app.servicecard.ServiceItemInfo;

import app.suggest.util.IconBitmapFactory;
import app.suggest.util.OblaLinUtils;

import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Implements IconLayoutMetrics from the fields that calculateIconLayout fills in, and passes
 * itself to IconFactory and NewSuggestIcon so those calls can read the current metrics.
 */
public class OblaLinCellLayout extends ViewGroup implements IconLayoutMetrics {

    private static final String TAG = "OblaLinCellLayout";
    /**
     * Corner radius in dp for service card bitmaps, turned into pixels with dpToPx before it is
     * passed to NewSuggestIcon.
     */
    private static final int ICON_RADIU_DP = 10;
    /**
     * Share of the base size that the icons of one column take. calculateIconLayout multiplies the
     * base size by it and divides by the row count, so a base of 400 over 2 rows gives icons of
     * 170.
     */
    private static final float HYPOTHESIS_ICON_PERCENTAGE_OF_STANDARD = 0.85f;
    /**
     * Ratio that selects a padding-to-gap split of 2:1 in calculatePaddingAndGap. The vertical
     * call passes exactly this value; any other ratio gives 1:1.
     */
    private static final float PADDING_GAP_DEFAULT_RATIO = 0.5f;
    /**
     * calculatePaddingAndGap redistributes space only when the gap is at least this many times the
     * padding.
     */
    private static final float RATIO_GAP_PADDING_THRESHOLD = 2.0f;

    // 4*2排列布局结构
    public int spanX;
    public int spanY;
    /**
     * Outer paddings and gaps in pixels. All four are written only by calculateIconLayout and read
     * by generatePointByRank, calculateLayoutParams and the add methods.
     */
    public int paddingX;
    public int paddingY;
    /**
     * Side of one grid cell in pixels. Every cell-based width, height and offset is a multiple of
     * it plus gaps.
     */
    public int iconSize;
    /**
     * Inset on each side of a cell, taken from the mask's content padding. Service cards are
     * shrunk by it on both sides and shifted inward by it.
     */
    public int iconWidthPadding;
    public int iconHeightPadding;
    public int gapX;
    public int gapY;
    /**
     * Last background colour applied. updateBackground compares against it so the bitmap is
     * rebuilt only when the colour or mask parameters change.
     */
    public int bgColor;
    /**
     * Mask parameters the current background was built from. The first background build stores
     * them, and later calls compare against them.
     */
    public IconMaskParams iconMaskParams;
    /**
     * Owns the diff-and-animate state for this layout. It is created in the constructor before any
     * data can arrive.
     */
    public final IconAnimator iconAnimator;

    public OblaLinCellLayout(Context context) {
        this(context, null);
    }

    public OblaLinCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The two-argument XML path ends here and falls back to a 4 by 2 grid with no default style
     * resource.
     */
    public OblaLinCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0, 4, 2);
    }

    /**
     * The spans must be set before calculateIconLayout and updateBackground, because both read
     * spanX and spanY. Passing null to each makes them build default IconMaskParams for the grid.
     */
    public OblaLinCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int spanX, int spanY) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.spanX = spanX;
        this.spanY = spanY;
        iconAnimator = new IconAnimator(this);
        calculateIconLayout(this.spanX, this.spanY, null);
        updateBackground(null);
    }

    /**
     * Builds a background bitmap only when needed. A null argument is replaced by default
     * parameters for the current spans. On the first call this.iconMaskParams is still null, so by
     * the equals contract the comparison differs and a bitmap is always built.
     */
    public void updateBackground(IconMaskParams iconMaskParams) {
        // 获取背景色
        Bitmap bgBitmap;
        int swNormalBgColor = IconBitmapFactory.getIconBackgroundColor();
        if (iconMaskParams == null) {
            iconMaskParams = new IconMaskParams(spanX, spanY);
        }
        Logger.debugDisabled(TAG, "adapterBackground, mBgColor: " + bgColor
                + " ,swNormalBgColor: " + swNormalBgColor
                + " iconMaskParams has changed ? " + !iconMaskParams.equals(this.iconMaskParams));
        // Both conditions are checked together, so a new global icon background colour triggers a
        // rebuild even when the mask parameters are unchanged.
        if (bgColor != swNormalBgColor || !iconMaskParams.equals(this.iconMaskParams)) {
            bgColor = swNormalBgColor;
            this.iconMaskParams = iconMaskParams;
            // The bitmap spec starts at cell 0,0 and spans the whole grid, so one drawable covers
            // the entire layout.
            bgBitmap = IconBitmapFactory.createIconBitmapFromSpec(new CellLayout2(0, 0, spanX, spanY), swNormalBgColor, iconMaskParams, false);
            this.setBackground(new CopyableBitmapDrawable(getResources(), bgBitmap));
        }
    }

    /**
     * Order matters here: the metrics are recomputed first so that the background and the rebound
     * children see the new icon size, paddings and gaps.
     */
    public void onIconStyleChange(IconMaskParams iconMaskParams) {
        Logger.debugDisabled(TAG, "adapterIconStyleChange");
        calculateIconLayout(spanX, spanY, iconMaskParams);
        updateBackground(iconMaskParams);
        adaptChildIcons();
        invalidate();
    }

    /**
     * Same sequence as onIconStyleChange but with default mask parameters. Square icons reload
     * asynchronously here instead of being rebound.
     */
    public void refreshLayout() {
        Logger.debugDisabled(TAG, "adapterLayout");
        calculateIconLayout(spanX, spanY, null);
        updateBackground(null);
        refreshIconsLayout();
        invalidate();
    }

    /**
     * 刷新icon布局
     */
    public final void refreshIconsLayout() {
        // Service cards get fresh LayoutParams and a new card bitmap sized to them, because their
        // width and height come from the current iconSize and gaps.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof SquareIcon) {
                ((SquareIcon) childView).reloadIconAsync();
            } else if (childView instanceof NewSuggestIcon) {
                NewSuggestIcon newSuggestIcon = (NewSuggestIcon) childView;
                ServiceItemInfo itemInfo = newSuggestIcon.getItemInfo();
                // Starts from a zero-sized LayoutParams; calculateLayoutParams overwrites its
                // width, height and margins from the card's span and cell.
                LayoutParams layoutParams = new LayoutParams(0, 0);
                calculateLayoutParams(layoutParams, itemInfo);
                newSuggestIcon.setLayoutParams(layoutParams);
                newSuggestIcon.updateCardBitmap(itemInfo, dpToPx(ICON_RADIU_DP), layoutParams.width, layoutParams.height);
                newSuggestIcon.updateChildrenLayout(this);
            }
        }
    }

    @Override
    public int getIconSize() {
        return iconSize;
    }

    public int getIconWidthPadding() {
        return iconWidthPadding;
    }

    public int getIconHeightPadding() {
        return iconHeightPadding;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    @Override
    public int getGapX() {
        return gapX;
    }

    public int getGapY() {
        return gapY;
    }

    /**
     * Cell size scaled by the configured content scale and rounded. For example, iconSize 170 with
     * scale 0.9 gives 153.
     */
    @Override
    public int getIconContentSize() {
        LauncherConfig config = LauncherConfig.getInstance();
        float contentScale = config.getContentScale();
        // 获取真正的显示大小
        return Math.round(iconSize * contentScale);
    }

    /**
     * Uses the same rounded content size as getIconContentSize, then scales it by factor over
     * divisor.
     */
    @Override
    public float getIconContentRadius() {
        LauncherConfig config = LauncherConfig.getInstance();
        // 根据比例数获取圆角大小
        float contentScale = config.getContentScale();
        float radiusFactor = config.getRadiusFactor();
        int radiusDivisor = config.getRadiusDivisor();
        // For example, content size 153, factor 1 and divisor 4 give a radius of 38.25. The
        // multiplication happens before the integer divisor is applied, so the result stays a
        // float.
        return radiusFactor * Math.round(iconSize * contentScale) / radiusDivisor;
    }

    /**
     * Rebinds square icons to their current info and resizes service cards to the current metrics.
     * Children of other types are left untouched.
     */
    public final void adaptChildIcons() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof SquareIcon) {
                SquareIcon squareIcon = (SquareIcon) childView;
                ItemInfo2 itemInfo = squareIcon.getInfo();
                if (itemInfo != null) {
                    Logger.debug(TAG, "adapterChildIconDirectly itemInfo is: " + itemInfo.getTitle());
                    squareIcon.bindInfo(itemInfo);
                }
            } else if (childView instanceof NewSuggestIcon) {
                NewSuggestIcon newSuggestIcon = (NewSuggestIcon) childView;
                ServiceItemInfo itemInfo = newSuggestIcon.getItemInfo();
                LayoutParams layoutParams = new LayoutParams(0, 0);
                calculateLayoutParams(layoutParams, itemInfo);
                ViewGroup.LayoutParams originParams = newSuggestIcon.getLayoutParams();
                // LayoutParams are replaced and child layout redone only when the card's size
                // changed. updateSizeAndChildren below runs in every case.
                if (layoutParams.width != originParams.width || layoutParams.height != originParams.height) {
                    newSuggestIcon.setLayoutParams(layoutParams);
                    newSuggestIcon.updateChildrenLayout(this);
                }
                newSuggestIcon.updateSizeAndChildren(layoutParams.width, layoutParams.height);
            }
        }
    }

    /**
     * Converts a card's span and cell into pixel size and start/top margins, which onLayout uses
     * for NewSuggestIcon children instead of rank. A null LayoutParams is logged and ignored.
     */
    public final void calculateLayoutParams(LayoutParams layoutParams, ServiceItemInfo itemInfo) {
        if (layoutParams == null) {
            Logger.warn("copilotUpdateIcon", "adapterIconParamsByCell error");
            return;
        }
        int cellSpanX = itemInfo.getSpanX();
        int cellSpanY = itemInfo.getSpanY();
        int cellX = itemInfo.getCellX();
        int cellY = itemInfo.getCellY();
        // Spans include the gaps between cells, minus the cell inset on both sides. For example,
        // span 2, iconSize 170, gap 24 and inset 5 give 340 + 24 − 10 = 354.
        int iconWidth = cellSpanX * getIconSize() + (cellSpanX - 1) * getGapX() - this.iconWidthPadding * 2;
        int iconHeight = cellSpanY * getIconSize() + (cellSpanY - 1) * getGapY() - iconHeightPadding * 2;
        // 设置图标的NewSuggestIcon对应逻辑宽高
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;

        // Each cell step is one icon plus one gap, offset by the outer padding and the cell inset.
        // For example, cellX 2, paddingX 24 and inset 5 give 24 + 5 + 2 × 194 = 417.
        int topMargin = getPaddingY() + iconHeightPadding + cellY * getIconSize() + cellY * getGapY();
        int marginStart = getPaddingX() + iconWidthPadding + cellX * getIconSize() + cellX * getGapX();
        layoutParams.topMargin = topMargin;
        layoutParams.setMarginStart(marginStart);
    }

    /**
     * A null data set is ignored, and the animator's rank map is left as it was.
     */
    public void updateData(String dataId, SparseArray<ItemInfo2> data) {
        if (data == null) {
            return;
        }
        iconAnimator.updateData(dataId, data);
    }

    public void clearLayout() {
        iconAnimator.clear();
    }

    /**
     * Fills every cell with a plain view that shares a single rounded bitmap. These become the
     * loading views that the first updateData cross-fades away while the parent reports data
     * loading.
     */
    public void addPlaceholderViews() {
        int contentSize = getIconContentSize();
        float cornerRadius = getIconContentRadius();
        Bitmap roundedBitmap = IconBitmapFactory.createRoundedIconBitmap(contentSize, iconSize, cornerRadius);
        // Ranks run row by row from 0 to spanX × spanY − 1, so generatePointByRank places one
        // placeholder in each cell.
        int cellCount = spanX * spanY;
        for (int i = 0; i < cellCount; i++) {
            LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
            layoutParams.rank = i;

            View view = new View(getContext());
            // 放置占位的view
            view.setBackground(new BitmapDrawable(getResources(), roundedBitmap));
            addView(view, layoutParams);
        }
    }

    /**
     * Adds 0.5 to the scaled value but returns a float without truncating it, so 10 dp at density
     * 3 yields 30.5.
     */
    public final float dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }

    /**
     * Keeps the item-to-rank map of the last applied data set and the currently running
     * AnimatorSet. updateData diffs against the map, and clear resets both.
     */
    public static class IconAnimator {
        /**
         * Set that is currently running, if any. A new updateData or clear cancels it before
         * touching the views.
         */
        public AnimatorSet mAnimatorSet;
        public final OblaLinCellLayout mLayout;
        /**
         * Item-to-rank entries last passed through updateData. It is replaced at the end of every
         * updateData call, even while that call's animation is still running.
         */
        public final HashMap<ItemInfo2, Integer> rankMap = new HashMap<>();

        /**
         * Cubic Bezier curves used as animation timing. The first drives the loading cross-fade
         * and the second drives the fade-and-scale of changed icons.
         */
        public static final PathInterpolator sAccelerateInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);

        public static final PathInterpolator sEaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

        public static final PathInterpolator sStandardInterpolator = new PathInterpolator(0.4f, 0, 0.2f, 1);

        public IconAnimator(OblaLinCellLayout layout) {
            this.mLayout = layout;
        }

        /**
         * Applies a new rank-keyed data set. An empty rankMap means a first load, which either
         * cross-fades out of the loading placeholders or adds views directly. Otherwise the added,
         * removed and moved items are animated when the layout is visible and the workspace has
         * finished loading, or applied at once when it is not.
         */
        public void updateData(String dataId, SparseArray<ItemInfo2> data) {
            HashMap<ItemInfo2, Integer> itemInfoMap;
            // Cancelling an AnimatorSet also delivers its end callback, so the previous update's
            // save and reconciliation run before this one changes views.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            Logger.debug(TAG, "new data  : " + Arrays.toString(IntStream.range(0, data.size())
                    .filter(i -> data.valueAt(i) != null)
                    .mapToObj(i -> data.valueAt(i).getTitle() + " : " + data.keyAt(i))
                    .toArray()));

            // Cell placement runs before anything reads keys from data. Both the item map and the
            // views created below use the keys as they are after placement.
            calculateInfoCells(data);

            Logger.debug(TAG, "new data  after caculateInfoCell: " + Arrays.toString(IntStream.range(0, data.size())
                    .filter(i -> data.valueAt(i) != null)
                    .mapToObj(i -> data.valueAt(i).getTitle() + " : " + data.keyAt(i))
                    .toArray()));

            AnimatorSet animatorSet = new AnimatorSet();
            // Inverts data into item-to-rank form so it can be compared with rankMap. If the same
            // item appears under two ranks, only the last rank is kept.
            itemInfoMap = new HashMap<>();
            for (int i = 0; i < data.size(); i++) {
                itemInfoMap.put(data.valueAt(i), data.keyAt(i));
            }
            Logger.debug(TAG, "rankMap data  : " + rankMap.entrySet().stream()
                    .filter(e -> e.getKey() != null && e.getValue() != null)
                    .map(e -> e.getKey().getTitle() + " : " + e.getValue())
                    .collect(Collectors.joining(", ")));

            // 初始内容为空，填充响应的内容
            if (rankMap.isEmpty()) {
                // The first-load path does anything only when the direct parent is an OblaLinView.
                // With any other parent no view is added, although rankMap is still filled at the
                // end.
                if (this.mLayout.getParent() instanceof OblaLinView) {
                    OblaLinView parent = (OblaLinView) this.mLayout.getParent();
                    // While the parent reports loading, every current child, such as the
                    // placeholders from addPlaceholderViews, is collected as a loading view. The
                    // new icons are added alongside them and faded in as the loading views fade
                    // out.
                    if (parent.isDataLoading()) {
                        ArrayList<View> viewsList = new ArrayList<>();
                        ArrayList<View> viewLoadingList = new ArrayList<>();
                        for (int i = 0; i < this.mLayout.getChildCount(); i++) {
                            viewLoadingList.add(this.mLayout.getChildAt(i));
                        }
                        for (int i = 0; i < data.size(); i++) {
                            ItemInfo2 itemInfo = data.valueAt(i);
                            if (itemInfo != null) {
                                View view;
                                if (itemInfo instanceof ShortcutServiceInfo) {
                                    view = this.mLayout.addShortcutServiceIcon((ShortcutServiceInfo) itemInfo, data.keyAt(i));
                                } else if (itemInfo instanceof ServiceItemInfo) {
                                    view = this.mLayout.addServiceContainer((ServiceItemInfo) itemInfo, data.keyAt(i));
                                } else {
                                    view = this.mLayout.addAppIcon(itemInfo, data.keyAt(i));
                                }
                                if (view != null) {
                                    viewsList.add(view);
                                }
                            }
                        }
                        // Saving and reconciliation are deferred to the end listener, so the
                        // parent records the new data only after the cross-fade completes or is
                        // cancelled.
                        ValueAnimator valueAnimator = createLoadingAnimator(viewsList, viewLoadingList, parent);
                        mAnimatorSet = new AnimatorSet();
                        mAnimatorSet.addListener(
                                new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                Logger.debug(TAG, "mAnimatorSet onAnimationEnd");
                                saveDataToParent(dataId, data);
                                refreshChildIcons(itemInfoMap);
                            }
                        });

                        mAnimatorSet.play(valueAnimator);
                        mAnimatorSet.start();
                    } else {
                        // No loading state to fade from, so old children are dropped and the new
                        // icons are shown immediately with no animation.
                        this.mLayout.removeAllViews();
                        Logger.debug(TAG, " add icon view in first loading content");
                        for (int i = 0; i < data.size(); i++) {
                            ItemInfo2 itemInfo = data.valueAt(i);
                            if (itemInfo != null) {
                                if (itemInfo instanceof ShortcutServiceInfo) {
                                    this.mLayout.addShortcutServiceIcon((ShortcutServiceInfo) itemInfo, data.keyAt(i));
                                } else if (itemInfo instanceof ServiceItemInfo) {
                                    this.mLayout.addServiceContainer((ServiceItemInfo) itemInfo, data.keyAt(i));
                                } else {
                                    this.mLayout.addAppIcon(itemInfo, data.keyAt(i));
                                }
                            }
                        }
                        parent.setContentPage(5);
                        saveDataToParent(dataId, data);
                        refreshChildIcons(itemInfoMap);
                    }
                }
            } else {

                ArrayList<Animator> generateFadeScaleAnimList = new ArrayList<>();

                // Each diff value is an old-rank/new-rank pair: added entries read the new rank
                // from index 1, and moved entries read index 0 as the old rank.
                Map<ItemInfo2, Integer[]> addedItems = OblaLinUtils.diffAddedItems(rankMap, itemInfoMap);
                Map<ItemInfo2, Integer[]> removeItems = OblaLinUtils.diffRemovedItems(rankMap, itemInfoMap);
                Map<ItemInfo2, Integer[]> rankChanges = OblaLinUtils.diffChangedItems(rankMap, itemInfoMap);
                // Items whose rank holds an equivalent shortcut in both the old and new data are
                // put in separate lists. They only switch alpha at the animation's start and end,
                // with no scale or fade.
                Set<ItemInfo2> noAnimItems = findNoAnimItems(itemInfoMap);

                boolean hasAdded = !addedItems.isEmpty();
                boolean hasRemoved = !removeItems.isEmpty();
                boolean hasRankChanged = !rankChanges.isEmpty();

                Logger.debug(TAG, "OblaLin "
                        + "Added ItemInfo: " + addedItems.entrySet().stream()
                        .filter(e -> e.getKey() != null && e.getValue() != null)
                        .map(e -> e.getKey().getTitle() + ": " + e.getValue()[0] + "," + e.getValue()[1])
                        .collect(Collectors.joining(" / "))
                        + " deleted ItemInfo: " + removeItems.entrySet().stream()
                        .filter(e -> e.getKey() != null && e.getValue() != null)
                        .map(e -> e.getKey().getTitle() + ": " + e.getValue()[0] + "," + e.getValue()[1])
                        .collect(Collectors.joining(" / "))
                        + "changed ItemInfo: " + rankChanges.entrySet().stream()
                        .filter(e -> e.getKey() != null && e.getValue() != null)
                        .map(e -> e.getKey().getTitle() + ": " + e.getValue()[0] + "," + e.getValue()[1])
                        .collect(Collectors.joining(" / "))
                        + "noAnim ItemInfo: " + noAnimItems.stream()
                        .map(ItemInfo2::getTitle)
                        .collect(Collectors.joining(", ")));

                ArrayList<View> addedViewsList = new ArrayList<>();
                ArrayList<View> noAnimAddedViewsList = new ArrayList<>();
                ArrayList<View> removedViewsList = new ArrayList<>();
                ArrayList<View> noAnimRemovedViewsList = new ArrayList<>();

                if (hasAdded) {
                    for (Map.Entry<ItemInfo2, Integer[]> entry : addedItems.entrySet()) {
                        ItemInfo2 itemInfo = entry.getKey();
                        int rank = entry.getValue()[1];
                        if (itemInfo != null) {
                            View iconView;
                            if (itemInfo instanceof ShortcutServiceInfo) {
                                this.mLayout.addShortcutServiceIcon((ShortcutServiceInfo) itemInfo, rank);
                                iconView = itemInfo.getItemIcon();
                            } else if (itemInfo instanceof ServiceItemInfo) {
                                this.mLayout.addServiceContainer((ServiceItemInfo) itemInfo, rank);
                                iconView = ((ServiceItemInfo) itemInfo).getSuggestIcon();
                            } else {
                                this.mLayout.addAppIcon(itemInfo, rank);
                                iconView = itemInfo.getItemIcon();
                            }
                            if (iconView != null) {
                                // New icons start invisible so they do not appear at full opacity
                                // before the show animation or the immediate path sets their
                                // alpha.
                                iconView.setAlpha(0.0f);
                                if (noAnimItems.contains(itemInfo)) {
                                    noAnimAddedViewsList.add(iconView);
                                } else {
                                    addedViewsList.add(iconView);
                                }
                            }
                        }
                    }
                }
                // Removed items keep their existing views. Those views are removed from the layout
                // only by the hide animation's end callback or by the immediate path below.
                if (hasRemoved) {
                    for (Map.Entry<ItemInfo2, Integer[]> entry : removeItems.entrySet()) {
                        ItemInfo2 itemInfo = entry.getKey();
                        if (itemInfo != null) {
                            View iconView;
                            if (itemInfo instanceof ServiceItemInfo) {
                                iconView = ((ServiceItemInfo) itemInfo).getSuggestIcon();
                            } else {
                                iconView = itemInfo.getItemIcon();
                            }
                            if (iconView != null) {
                                if (noAnimItems.contains(itemInfo)) {
                                    noAnimRemovedViewsList.add(iconView);
                                } else {
                                    removedViewsList.add(iconView);
                                }
                            }
                        }
                    }
                }
                if (hasRankChanged) {
                    for (Map.Entry<ItemInfo2, Integer[]> entry : rankChanges.entrySet()) {
                        ItemInfo2 itemInfo = entry.getKey();
                        Integer[] rankValue = entry.getValue();
                        int oldRank = rankValue[0];
                        int newRank = rankValue[1];
                        if (itemInfo != null) {
                            View iconView;
                            if (itemInfo instanceof ServiceItemInfo) {
                                iconView = ((ServiceItemInfo) itemInfo).getSuggestIcon();
                            } else {
                                iconView = itemInfo.getItemIcon();
                            }
                            // A snapshot view is placed at the old rank and joins the removal list
                            // to fade out, while the real view is hidden, moved to the new rank
                            // and faded back in with the additions.
                            removedViewsList.add(createFakeAnimView(iconView, oldRank));

                            iconView.setAlpha(0.0f);

                            // Layout params are mutated in place. For service cards the margins
                            // are then recomputed from the card's own cell, because onLayout
                            // positions NewSuggestIcon children by margins rather than by rank.
                            LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                            if (params != null && params.rank != newRank) {
                                params.rank = newRank;
                                iconView.setLayoutParams(params);
                                if (itemInfo instanceof ServiceItemInfo) {
                                    this.mLayout.calculateLayoutParams(params, (ServiceItemInfo) itemInfo);
                                }
                            }

                            addedViewsList.add(iconView);
                        }
                    }
                }
                Launcher launcher = Launcher.getInstance();
                boolean isInCurrentScreen = this.mLayout.isInCellLayoutScreen();
                // Animations run only when a Launcher instance exists, its workspace is not
                // loading, and isInCellLayoutScreen holds. Otherwise the diff is applied without
                // animation.
                boolean needAnim = launcher != null && !launcher.isWorkspaceLoading() && isInCurrentScreen;
                boolean needRefresh = !addedViewsList.isEmpty() || !noAnimAddedViewsList.isEmpty()
                        || !removedViewsList.isEmpty() || !noAnimRemovedViewsList.isEmpty();
                Logger.debug(TAG, "oblaLin try refresh newData, needRefresh: " + needRefresh + " ,needAnim: " + needAnim
                        + " ,isInCurrentScreen: " + isInCurrentScreen);
                if (needRefresh) {
                    // When none of the four lists has a view, nothing is changed and the parent's
                    // shown data is left as it was.
                    if (needAnim) {
                        // 添加图标动画
                        generateFadeScaleAnimList.add(createFadeScaleAnimator(addedViewsList, noAnimAddedViewsList, true));
                        // 移除旧数据图标动画
                        generateFadeScaleAnimList.add(createFadeScaleAnimator(removedViewsList, noAnimRemovedViewsList, false));

                        // Show and hide animators run in one set. The show animator's start delay
                        // makes the removals begin first.
                        animatorSet.playTogether(generateFadeScaleAnimList);
                        mAnimatorSet = animatorSet;
                        mAnimatorSet.addListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        saveDataToParent(dataId, data);
                                        refreshChildIcons(itemInfoMap);
                                    }
                                });
                        mAnimatorSet.start();
                    } else {
                        // The immediate path makes every added view fully opaque and removes every
                        // removed view, including the snapshot views of moved items, then saves
                        // and reconciles right away.
                        ArrayList<View> addViews = concatList(addedViewsList, noAnimAddedViewsList);
                        ArrayList<View> removedViews = concatList(removedViewsList, noAnimRemovedViewsList);
                        for (View view : addViews) {
                            view.setAlpha(1.0f);
                        }
                        for (View view : removedViews) {
                            this.mLayout.removeView(view);
                        }
                        saveDataToParent(dataId, data);
                        refreshChildIcons(itemInfoMap);
                    }
                }
            }
            // Stores the new ranks as the baseline for the next diff, whichever branch ran above.
            rankMap.clear();
            rankMap.putAll(itemInfoMap);

        }

        /**
         * Returns a new list with the elements of first followed by those of second; neither input
         * is modified.
         */
        public final <T> ArrayList<T> concatList(ArrayList<T> first, ArrayList<T> second) {
            ArrayList<T> arrayList = new ArrayList<>();
            arrayList.addAll(first);
            arrayList.addAll(second);
            return arrayList;
        }

        /**
         * Marks cells in a fixed 2-row by 4-column occupancy grid while each item is placed in
         * data order. Earlier items therefore claim cells before later ones.
         */
        public final void calculateInfoCells(SparseArray<ItemInfo2> data) {
            int dataSize = data.size();
            // Array.newInstance with the dimensions 2 and 4 yields boolean[2][4], read as 2 rows
            // of 4 columns, independent of spanX and spanY.
            boolean[][] occupiedCells = (boolean[][]) Array.newInstance(boolean.class, 2, 4);

            for (int i = 0; i < dataSize; i++) {
                ItemInfo2 itemInfo2 = data.valueAt(i);
                int cellSpanX;
                int cellSpanY;
                if (itemInfo2 instanceof ServiceItemInfo) {
                    ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo2;
                    Logger.debug(TAG, "serviceItemInfo card size= " + serviceItemInfo.getCardSize());
                    // Card size 2 or 21 maps to 2 cells wide by 1 high, 22 maps to 2 by 2, and
                    // every other service card size maps to a span of 0 by 0. Non-service items
                    // take one cell.
                    if (serviceItemInfo.getCardSize() == 2 || serviceItemInfo.getCardSize() == 21) {
                        cellSpanX = 2;
                        cellSpanY = 1;
                    } else if (serviceItemInfo.getCardSize() == 22) {
                        cellSpanX = 2;
                        cellSpanY = 2;
                    } else {
                        cellSpanX = 0;
                        cellSpanY = 0;
                    }
                } else {
                    cellSpanX = 1;
                    cellSpanY = 1;
                }
                OblaLinUtils.placeItemOnGrid(occupiedCells, cellSpanX, cellSpanY, itemInfo2, data);
            }
        }

        /**
         * Records the data id and data set as shown on the presenter's widget state. It does
         * nothing if the parent is not an OblaLinView or if the presenter or its widget info is
         * null.
         */
        public final void saveDataToParent(String dataId, SparseArray<ItemInfo2> data) {
            if (this.mLayout.getParent() instanceof OblaLinView) {
                OblaLinView parent = (OblaLinView) this.mLayout.getParent();
                if (parent.getPresenter() == null || parent.getPresenter().getWidgetInfo() == null) {
                    return;
                }
                AieResponseState responseState = parent.getPresenter().getWidgetInfo();
                responseState.setShownDataId(dataId);
                responseState.setShownWidgets(data);
            }
        }

        public final void refreshChildIcons(HashMap<ItemInfo2, Integer> itemInfoMap) {
            // 剩余未处理完成的Info信息列表
            List<ItemInfo2> infoList = new ArrayList<>(itemInfoMap.keySet());
            // 寻找已经添加的view，进行相关删除；倒序遍历，移除view不会影响尚未遍历的下标
            int childCount = mLayout.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View childView = mLayout.getChildAt(i);
                // Only ItemIcon and NewSuggestIcon children are checked. Plain views, such as
                // placeholders and snapshot views, are neither kept nor removed here. Matching
                // uses the map's key equality.
                if (childView instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) childView;
                    // 获取到ItemIcon关联的ItemInfo
                    ItemInfo2 associatedItemInfo = itemIcon.getInfo();
                    if (itemInfoMap.containsKey(associatedItemInfo)) {
                        // 数据未变，从剩余列表中删除关联的ItemInfo
                        infoList.remove(associatedItemInfo);
                    } else {
                        // 不包含关联的ItemInfo，说明数据有变化，移除ItemIcon的View
                        mLayout.removeView(itemIcon);
                    }
                } else if (childView instanceof NewSuggestIcon) {
                    NewSuggestIcon newSuggestIcon = (NewSuggestIcon) childView;
                    ServiceItemInfo serviceItemInfo = newSuggestIcon.getItemInfo();
                    if (itemInfoMap.containsKey(serviceItemInfo)) {
                        // 删除已处理的ItemInfo
                        infoList.remove(serviceItemInfo);
                    } else {
                        // 不包含关联的ItemInfo，说明数据有变化，移除NewSuggestIcon
                        mLayout.removeView(newSuggestIcon);
                    }
                }
            }
            // Whatever was not matched to an existing view is created at its rank. An item with a
            // null rank is skipped.
            for (ItemInfo2 itemInfo : infoList) {
                Integer rankValue = itemInfoMap.get(itemInfo);
                if (rankValue != null) {
                    int rank = rankValue;
                    if (itemInfo instanceof ShortcutServiceInfo) {
                        mLayout.addShortcutServiceIcon((ShortcutServiceInfo) itemInfo, rank);
                    } else if (itemInfo instanceof ServiceItemInfo) {
                        mLayout.addServiceContainer((ServiceItemInfo) itemInfo, rank);
                    } else {
                        mLayout.addAppIcon(itemInfo, rank);
                    }
                }
            }
        }

        /**
         * Emptying rankMap makes the next updateData take the first-load path again.
         */
        public void clear() {
            Logger.debug(TAG, "OblaLinCellLayout clear");
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            this.mLayout.removeAllViews();
            mAnimatorSet = null;
            rankMap.clear();
        }

        /**
         * Animates one group of views from 0 to 1 when showing, or from 1 to 0 when hiding, using
         * the same value for scale and alpha. The other group only jumps to the start alpha and
         * then to the end alpha. Hidden views are removed from the layout when the animator ends.
         */
        public ValueAnimator createFadeScaleAnimator(ArrayList<View> views, ArrayList<View> otherViews, boolean isShow) {
            ValueAnimator fadeScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            float startValue = isShow ? 0.0f : 1.0f;
            float endValue = isShow ? 1.0f : 0.0f;
            fadeScaleAnimator.setDuration(240L);
            fadeScaleAnimator.setInterpolator(sEaseInterpolator);
            // The show animator waits 130 ms, so with the 240 ms duration it runs from 130 ms to
            // 370 ms, while the hide animator runs from 0 ms to 240 ms.
            fadeScaleAnimator.setStartDelay(isShow ? 130 : 0);
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // The animated fraction already includes the ease interpolator. When showing
                    // at fraction 0.5, the scale and alpha are both 0.5.
                    float interpolatedScale = lerp(startValue, endValue, fraction);
                    float interpolatedAlpha = lerp(startValue, endValue, fraction);
                    for (View view : views) {
                        view.setScaleX(interpolatedScale);
                        view.setScaleY(interpolatedScale);
                        view.setAlpha(interpolatedAlpha);
                    }
                }

                // Hardware layers are enabled only for the animated group and turned off in the
                // end callback.
                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    for (View view : views) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        view.setScaleX(startValue);
                        view.setScaleY(startValue);
                        view.setAlpha(startValue);
                    }
                    for (View otherView : otherViews) {
                        otherView.setAlpha(startValue);
                    }
                }

                // Final values are set explicitly so a cancelled animation still leaves the views
                // fully shown or removed.
                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    for (View view : views) {
                        view.setAlpha(endValue);
                        view.setScaleX(endValue);
                        view.setScaleY(endValue);
                        // When hiding, views are detached here, which is why removed and snapshot
                        // views are not removed elsewhere on the animated path.
                        if (!isShow) {
                            mLayout.removeView(view);
                        }
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    for (View otherView : otherViews) {
                        otherView.setAlpha(endValue);
                        if (!isShow) {
                            mLayout.removeView(otherView);
                        }
                    }
                    // Clears the listeners so this animator cannot call back into views it has
                    // already finished with.
                    fadeScaleAnimator.removeAllUpdateListeners();
                    fadeScaleAnimator.removeAllListeners();
                }
            };
            fadeScaleAnimator.addListener(listener);
            fadeScaleAnimator.addUpdateListener(listener);
            return fadeScaleAnimator;
        }

        public final View createFakeAnimView(@NonNull View oldIconView, int index) {
            Context appContext = LauncherApplication.getInstance();
            View view = new View(appContext);
            LayoutParams layoutParams = new LayoutParams(oldIconView.getWidth(), oldIconView.getHeight());
            if (oldIconView instanceof ItemIcon) {
                ItemIcon itemIcon = (ItemIcon) oldIconView;
                // Index 1 of getCompoundDrawables is the top drawable. A new drawable is made from
                // its constant state, so the copy does not share state with the original.
                Drawable iconDrawable = itemIcon.getCompoundDrawables()[1];
                Drawable.ConstantState iconState = iconDrawable != null ? iconDrawable.getConstantState() : null;
                view.setBackground(iconState != null ? iconState.newDrawable() : null);
            } else {
                // 创建一个与 oldIconView 相同大小的空白 Bitmap
                Bitmap bitmap = Bitmap.createBitmap(oldIconView.getWidth(), oldIconView.getHeight(), Bitmap.Config.ARGB_8888);
                // Draws the view's current appearance into the ARGB_8888 bitmap. Detaching the
                // bitmap from the canvas afterwards leaves the bitmap intact for the background
                // drawable.
                Canvas canvas = new Canvas(bitmap);
                oldIconView.draw(canvas);

                // 清理资源
                canvas.setBitmap(null);

                // 获取Application实例
                Context context = LauncherApplication.getInstance();
                if (context.getResources() != null) {
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                } else {
                    Logger.debug(TAG, "generateFakeAnimView: application getResource is null");
                }
            }

            // The snapshot is a plain View, so onLayout positions it by rank and measureChild
            // keeps the width and height copied from the old view.
            layoutParams.rank = index;
            mLayout.addView(view, layoutParams);
            return view;
        }

        /**
         * Cross-fades over 150 ms: the loading views go from alpha 1 to 0 and the new views from 0
         * to 1. When it ends, the loading views are removed and the parent's content page is set
         * to 5.
         */
        public final ValueAnimator createLoadingAnimator(ArrayList<View> newViews, ArrayList<View> loadingViews, OblaLinView oblaLinView) {
            float gLoadingToNormalStartAlpha = 0f;
            float gLoadingToNormalEndAlpha = 1f;
            ValueAnimator loadingAnimator = ValueAnimator.ofFloat(gLoadingToNormalStartAlpha, gLoadingToNormalEndAlpha);
            loadingAnimator.setDuration(150L);
            loadingAnimator.setInterpolator(sAccelerateInterpolator);
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // The two values always sum to 1. At fraction 0.25 the loading views are at
                    // 0.75 and the new views at 0.25.
                    float interpolatedAlpha = lerp(gLoadingToNormalEndAlpha, gLoadingToNormalStartAlpha, fraction);
                    float reverseInterpolatedAlpha = lerp(gLoadingToNormalStartAlpha, gLoadingToNormalEndAlpha, fraction);
                    for (View view : loadingViews) {
                        view.setAlpha(interpolatedAlpha);
                    }
                    for (View newView : newViews) {
                        newView.setAlpha(reverseInterpolatedAlpha);
                    }
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.debug(TAG, "generateLoadingToNormalAnim onLauncherAnimationEnd");
                    for (View view : loadingViews) {
                        view.setAlpha(gLoadingToNormalStartAlpha);
                        mLayout.removeView(view);
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    for (View newView : newViews) {
                        newView.setAlpha(gLoadingToNormalEndAlpha);
                        newView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    // The page switch happens only after the loading views are gone, matching the
                    // page set directly on the non-animated first-load path.
                    oblaLinView.setContentPage(5);
                    loadingAnimator.removeAllUpdateListeners();
                    loadingAnimator.removeAllListeners();
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    Logger.debug(TAG, "generateLoadingToNormalAnim onLauncherAnimationStart");
                    for (View view : loadingViews) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        view.setAlpha(gLoadingToNormalEndAlpha);
                    }
                    for (View newView : newViews) {
                        newView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        newView.setAlpha(gLoadingToNormalStartAlpha);
                    }
                }
            };
            loadingAnimator.addListener(listener);
            loadingAnimator.addUpdateListener(listener);
            return loadingAnimator;
        }

        /**
         * Compares the item at each rank in the new map with the item at the same rank in rankMap.
         * When isSameItem matches them, both objects are returned so the animation can skip them.
         */
        public final Set<ItemInfo2> findNoAnimItems(Map<ItemInfo2, Integer> itemInfoMap) {
            Set<ItemInfo2> noAnimItems = new HashSet<>();
            Map<Integer, ItemInfo2> newRankMap = invertMap(itemInfoMap);
            Map<Integer, ItemInfo2> oldRankMap = invertMap(rankMap);
            // Checks ranks 0 through the new map's size inclusive. A missing rank yields null, and
            // isSameItem returns false for null.
            for (int i = 0; i <= newRankMap.size(); i++) {
                ItemInfo2 newItemInfo = newRankMap.get(i);
                ItemInfo2 oldItemInfo = oldRankMap.get(i);
                ItemInfo2 itemInfo = oldItemInfo;
                if (isSameItem(newItemInfo, itemInfo)) {
                    noAnimItems.add(newItemInfo);
                    noAnimItems.add(itemInfo);
                }
            }
            return noAnimItems;
        }

        /**
         * Swaps keys and values. If two keys share a value, only the entry iterated last remains,
         * and HashMap iteration order is unspecified.
         */
        public final <K, V> Map<V, K> invertMap(Map<K, V> itemInfoMap) {
            Map<V, K> invertedMap = new HashMap<>();

            for (Map.Entry<K, V> entry : itemInfoMap.entrySet()) {
                K key = entry.getKey();
                V value = entry.getValue();
                invertedMap.put(value, key);
            }

            return invertedMap;
        }

        public boolean isSameItem(ItemInfo2 newItemInfo, ItemInfo2 itemInfo) {
            // True only for two distinct ShortcutServiceInfo objects with equal service titles,
            // service ids and app titles. Identical references and other types return false.
            if (newItemInfo instanceof ShortcutServiceInfo && itemInfo instanceof ShortcutServiceInfo && newItemInfo != itemInfo) {
                ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) newItemInfo;
                ShortcutServiceInfo serviceInfo = (ShortcutServiceInfo) itemInfo;
                return Objects.equals(shortcutServiceInfo.getServiceTitle(), serviceInfo.getServiceTitle())
                        && Objects.equals(shortcutServiceInfo.getServiceId(), serviceInfo.getServiceId())
                        && Objects.equals(shortcutServiceInfo.getTitle(), serviceInfo.getTitle());
            }
            return false;
        }

        /**
         * Linear interpolation: start 1, end 0 and fraction 0.25 give 0.75.
         */
        public final float lerp(float start, float end, float fraction) {
            return start + fraction * (end - start);
        }

    }

    /**
     * True only when an ancestor CellLayout exists and that layout's isEmpty returns true.
     * updateData uses it as one condition for animating.
     */
    public final boolean isInCellLayoutScreen() {
        CellLayout cellLayout = LauncherUtilities.findParentOfType(this, CellLayout.class);
        return cellLayout != null && cellLayout.isEmpty();
    }

    /**
     * Sizes icons to fit the mask's width and height, then splits the leftover space into paddings
     * and gaps. For example, with 4 columns, 2 rows and an 800 by 400 area: base 400, icon 170,
     * padding 24, gapX 24 and gapY 12. The cell insets come from the mask's content padding.
     */
    public void calculateIconLayout(int iconColumns, int iconRows, IconMaskParams iconMaskParams) {
        IconMaskData iconMaskData;
        if (iconMaskParams == null) {
            iconMaskParams = new IconMaskParams(iconColumns, iconRows);
        }
        iconMaskData = LauncherConfig.getInstance().buildIconMaskData(
                iconMaskParams.rowCount,
                LayoutMetrics.currentLayoutType(),
                iconMaskParams.columnCount,
                iconMaskParams.iconStyle,
                iconMaskParams.isLandscape);
        float contentWidth = iconMaskData.getWidth();
        float widthFactor = (contentWidth - iconMaskData.mPaddingLeft - iconMaskData.mPaddingRight) / contentWidth;

        float contentHeight = iconMaskData.getHeight();
        float heightFactor = (contentHeight - iconMaskData.mPaddingTop - iconMaskData.mPaddingBottom) / contentHeight;
        // 算出图标的对应大小逻辑
        int width = iconMaskParams.iconWidth;
        int height = iconMaskParams.iconHeight;
        // The grid's ideal aspect ratio is columns over rows, so 4 by 2 gives 2.0. Comparing it
        // with the area's ratio picks whichever dimension limits the grid.
        float defaultSpaceRatio = (float) iconColumns / iconRows;
        float availableWidthRatio = (float) width / height;
        int baseIconWidth;
        // With 800 by 400 the ratios are equal and the height of 400 is used. With 700 by 400 the
        // ratio is 1.75, so the base becomes 700 / 2 = 350.
        if (availableWidthRatio >= defaultSpaceRatio) {
            // 宽度比例超高高度比例，说明高度有余量，所以是按高度算图片的大小
            baseIconWidth = height;
        } else {
            // 宽度比例小于高度比例，说明宽度有余量，所以是按宽度算图片的大小
            baseIconWidth = (int) ((float) width / defaultSpaceRatio);

        }
        // Truncated to whole pixels: 400 × 0.85 / 2 = 170.
        int newIconSize = (int) (baseIconWidth * HYPOTHESIS_ICON_PERCENTAGE_OF_STANDARD / (float) iconRows);
        // 根据逻辑算出X轴，Y轴占据的大小
        int spanXSize = iconColumns * newIconSize;
        int spanYSize = iconRows * newIconSize;

        final float paddingMultiplierX = 1.0f;
        final float gapMultiplierX = 1.0f;
        // Horizontal space is split into two paddings plus one unit per gap, so 4 columns give 5
        // units. Vertically each gap counts as half a unit, so 2 rows give 2.5 units.
        final float totalPaddingAndGapX = paddingMultiplierX * 2 + gapMultiplierX * (iconColumns - 1);
        final float paddingMultiplierY = 1.0f;
        final float gapMultiplierY = 0.5f;
        final float totalPaddingAndGapY = paddingMultiplierY * 2 + gapMultiplierY * (iconRows - 1);

        // 算出X轴，Y轴的左右padding设置多大，让无空白
        int maxPaddingX = (int) ((width - spanXSize) / totalPaddingAndGapX);
        // Each axis suggests an equal unit size: (800 − 680) / 5 = 24 and (400 − 340) / 2.5 = 24.
        // The smaller value becomes the common padding for both axes.
        int maxPaddingY = (int) ((height - spanYSize) / totalPaddingAndGapY);
        int calculatedPadding = Math.min(maxPaddingX, maxPaddingY);

        int availableSpaceX = width - (2 * calculatedPadding) - spanXSize;
        // 算出X轴每个图标间距gapX多大
        int gapXStep = availableSpaceX / (iconColumns - 1);
        // Integer division leaves a remainder that calculatePaddingOffset moves into the padding
        // or gap so no pixels are lost. With 72 pixels over 3 gaps the remainder is 0 and nothing
        // changes.
        int[] gapXOffsetArray = calculatePaddingOffset(iconColumns - 1, availableSpaceX % (iconColumns - 1));
        int paddingX = calculatedPadding + gapXOffsetArray[0];
        int adjustGapX = gapXStep + gapXOffsetArray[1];

        int availableSpaceY = height - (2 * calculatedPadding) - spanYSize;
        // 算出Y轴每个图标间距gapY多大
        int gapYStep = availableSpaceY / (iconRows - 1);
        // With 2 rows there is one gap, so the remainder is always 0 and the offsets are 0.
        int[] gapYOffsetArray = calculatePaddingOffset(iconRows - 1, availableSpaceY % (iconRows - 1));
        int paddingY = calculatedPadding + gapYOffsetArray[0];
        int adjustGapY = gapYStep + gapYOffsetArray[1];

        // Columns use a ratio of 1.0, giving a 1:1 padding-to-gap split, and rows use the half
        // ratio, giving 2:1. Both apply only when the gap is at least double the padding.
        int[] adjustedPaddingAndGapX = calculatePaddingAndGap(paddingX, adjustGapX, iconColumns, 1.0f);
        paddingX = adjustedPaddingAndGapX[0];
        adjustGapX = adjustedPaddingAndGapX[1];

        int[] adjustedPaddingAndGapY = calculatePaddingAndGap(paddingY, adjustGapY, iconRows, gapMultiplierY);
        paddingY = adjustedPaddingAndGapY[0];
        adjustGapY = adjustedPaddingAndGapY[1];
        // 经过运算的参数赋值到系统参数中
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.gapX = adjustGapX;
        this.gapY = adjustGapY;
        this.iconSize = newIconSize;

        // Cell inset from the mask's horizontal content padding. For example, a 100-wide mask with
        // 10 px of padding on each side gives a factor of 0.8, so 170 × 0.2 / 2 = 17.
        iconWidthPadding = (int) (newIconSize * (1 - widthFactor) / 2);

        iconHeightPadding = (int) (newIconSize * (1 - heightFactor) / 2);

        Logger.debugDisabled(TAG, " width : " + width + " height : " + height
                + " mIconSize : " + iconSize
                + " ,mPaddingX : " + paddingX
                + " ,mGapX : " + gapX
                + " ,mPaddingY : " + paddingY
                + " ,mGapY : " + gapY
                + ";  mIconWidthPadding= " + iconWidthPadding
                + "; mIconHeightPadding= " + iconHeightPadding);
    }


    /**
     * When the gap is at least twice the padding, the total 2 × padding + gaps × gap is
     * redistributed into units of adjustValue for padding and 1 for the gap. The remainder is then
     * spread so the total stays the same for 4 columns with a ratio of 1.0 and for 2 columns with
     * the half ratio. Otherwise the inputs are returned unchanged.
     */
    @NonNull
    public int[] calculatePaddingAndGap(int paddingX, int gapX, int cellColumnCount, float paddingGapRatio) {
        int newPaddingX = paddingX;
        int newGapX = gapX;
        // The adjustValue sets the padding's share per unit: 2 for the half ratio and 1 otherwise.
        int adjustValue = paddingGapRatio == PADDING_GAP_DEFAULT_RATIO ? 2 : 1;
        int gapNumber = cellColumnCount - 1;
        int otherDiff = adjustValue * 2 + gapNumber * 1;
        // Float division of the gap by the padding. For example, gap 30 and padding 10 give 3,
        // which meets the threshold.
        if ((float) gapX / paddingX >= RATIO_GAP_PADDING_THRESHOLD) {
            // For example, padding 10, gap 31 and 4 columns give a total of 20 + 93 = 113. Units
            // of 5 give 22 with remainder 3, so padding is 22 and the gap is 23, and 44 + 69 = 113
            // preserves the total.
            int oldWidth = paddingX * 2 + gapNumber * gapX;
            int lineNumber = oldWidth / otherDiff;
            int diff = oldWidth % otherDiff;
            newPaddingX = lineNumber * adjustValue;
            newGapX = lineNumber * 1;
            // Each remainder case adds exactly that many pixels back to the total: for 4 columns
            // one padding pixel counts twice and one gap pixel three times. For example, remainder
            // 1 gives −2 + 3 = +1.
            if (cellColumnCount == 4) {
                if (diff == 1) {
                    newPaddingX--;
                    newGapX++;
                } else if (diff == 2) {
                    newPaddingX++;
                } else if (diff == 3) {
                    newGapX++;
                } else if (diff == 4) {
                    newPaddingX += 2;
                }
            } else if (cellColumnCount == 2) {
                if (diff == 1) {
                    newPaddingX++;
                    newGapX--;
                } else if (diff == 2) {
                    newPaddingX++;
                } else if (diff == 3) {
                    newPaddingX++;
                    newGapX++;
                } else if (diff == 4) {
                    newPaddingX += 2;
                }
            }
        }
        Logger.debugDisabled(TAG, "padding: " + newPaddingX + " ,gap: " + newGapX);
        return new int[]{newPaddingX, newGapX};
    }
    /**
     * Absorbs the remainder left when dividing the leftover space among 3 gaps, without changing
     * the total. Remainder 1 moves a pixel from each padding into each gap (−2 + 3). Remainder 2
     * adds a pixel to each padding. Any other gap count returns zeros.
     */
    @NonNull
    public int[] calculatePaddingOffset(int gapXNumbers, int leftXSpace) {
        int paddingOffset = 0;
        int gapOffset = 0;
        if (gapXNumbers == 3) {
            if (leftXSpace == 1) {
                paddingOffset--;
                gapOffset++;
            } else if (leftXSpace == 2) {
                paddingOffset++;
            }
        }
        Logger.debugDisabled(TAG, "paddingOffset: " + paddingOffset + " ,gapOffset: " + gapOffset);
        return new int[]{paddingOffset, gapOffset};
    }

    /**
     * Returns null for null info. Otherwise it adds a one-cell icon at the given rank and returns
     * it, so updateData can cross-fade it.
     */
    public final ItemIcon addAppIcon(ItemInfo2 info, int rank) {
        if (info == null) {
            return null;
        }
        // 设置图标的LayoutParams
        LayoutParams lp = new OblaLinCellLayout.LayoutParams(iconSize, iconSize);
        lp.rank = rank;
        ItemIcon itemIcon = IconFactory.createSuggestIcon(info, this);
        addView(itemIcon, lp);
        return itemIcon;

    }


    /**
     * Shortcut icons are two cells plus the gap between them wide and one cell high; with icon 170
     * and gap 24 that is 364 by 170.
     */
    public final ItemIcon addShortcutServiceIcon(ShortcutServiceInfo itemInfo, int rank) {
        if (itemInfo == null) {
            return null;
        }
        // 设置图标的LayoutParams
        LayoutParams lp = new OblaLinCellLayout.LayoutParams(iconSize * 2 + gapX, iconSize);
        lp.rank = rank;
        ItemIcon itemIcon = IconFactory.createShortcutServiceIcon(itemInfo, this);
        addView(itemIcon, lp);
        return itemIcon;
    }

    /**
     * Service cards are sized and positioned from their own cell and span via
     * calculateLayoutParams, not from rank.
     */
    public final View addServiceContainer(ServiceItemInfo itemInfo, int rank) {
        Logger.debug(TAG, "addServiceContainer, itemInfo= " + itemInfo);
        // 设置图标的LayoutParams
        LayoutParams lp = new OblaLinCellLayout.LayoutParams(0, 0);
        lp.rank = rank;
        calculateLayoutParams(lp, itemInfo);
        // Inflated with the application context and no parent, so the view's layout comes only
        // from the LayoutParams passed to addView below.
        NewSuggestIcon newSuggestIcon = (NewSuggestIcon) LayoutInflater.from(LauncherApplication.getInstance())
                .inflate(R.layout.new_suggest_icon, null);
        newSuggestIcon.updateCardBitmap(itemInfo, dpToPx(ICON_RADIU_DP), lp.width, lp.height);
        newSuggestIcon.updateAccessibility(itemInfo, this);
        // Linking the view to its info is what lets IconAnimator later find this card through
        // getSuggestIcon for fading, moving or removal.
        itemInfo.setSuggestIcon(newSuggestIcon);
        addView(newSuggestIcon, lp);
        return newSuggestIcon;
    }

    /**
     * Places each non-GONE child at the size stored in its LayoutParams, not its measured size.
     * Service cards use their margins, and all other children use their rank's cell origin.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x;
            int y;

            if (child instanceof NewSuggestIcon) {
                x = lp.getMarginStart();
                y = lp.topMargin;
            } else {
                // Calculate the child's position based on its rank
                Point point = generatePointByRank(lp.rank);
                x = point.x;
                y = point.y;
            }
            child.layout(x, y, x + lp.width, y + lp.height);
        }
    }

    /**
     * Converts a rank into the top-left point of its cell, row by row. With spanX 4, rank 5 is
     * column 1, row 1, which gives x = 24 + 194 = 218 and y = 24 + 182 = 206 in the 800 by 400
     * example. A zero spanX is logged and yields point 0,0.
     */
    @NonNull
    public final Point generatePointByRank(int rank) {
        Point point = new Point();
        if (spanX != 0) {
            int col = rank % spanX;
            int row = rank / spanX;
            // 布局位置计算，paddingX是左边
            point.x = paddingX + col * (gapX + iconSize);
            point.y = paddingY + row * (gapY + iconSize);
        } else {
            Logger.warn(TAG, "generatePointByRank error! mSpanX == 0 ");
        }
        return point;
    }


    /**
     * Measures each child exactly at its LayoutParams size, logging and skipping any child whose
     * measurement throws. The layout itself takes the size given in each spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            try {
                measureChild(childView);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "add view error ", e);
            }
        }
        // Passing the spec's own size to resolveSizeAndState returns that size for every spec
        // mode, so the layout never sizes itself to its children.
        int width = resolveSizeAndState(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec, 0);
        int height = resolveSizeAndState(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    /**
     * Writes the cell-based size back into the LayoutParams of SuggestIcon and ShortcutServiceIcon
     * children, so later metric changes also resize them. Other children keep their stored size. A
     * child without LayoutParams is not measured.
     */
    public void measureChild(View child) {
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        final int newWidth;
        final int newHeight;

        if (layoutParams != null) {
            // Initialize newWidth and newHeight based on the type of View
            if (child instanceof SuggestIcon) {
                newWidth = iconSize;
                newHeight = iconSize;
            } else if (child instanceof ShortcutServiceIcon) {
                // The ShortcutServiceIcon takes up two cells in width and one cell in height
                newWidth = iconSize * 2 + gapX;
                newHeight = iconSize;
            } else {
                // Default case if the view type is unknown
                newWidth = layoutParams.width;
                newHeight = layoutParams.height;
            }
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            // Directly measure the child with the calculated specs

            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Pushes each service card's current LayoutParams size into the card through refreshSize.
     * Other children are ignored.
     */
    public void updateChildrenSize() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof NewSuggestIcon) {
                NewSuggestIcon newSuggestIcon = (NewSuggestIcon) child;
                ViewGroup.LayoutParams layoutParams = newSuggestIcon.getLayoutParams();
                newSuggestIcon.refreshSize(layoutParams.width, layoutParams.height);
            }
        }
    }


    /**
     * Margin-based params with an added rank. onLayout uses the margins for service cards and the
     * rank for every other child.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Cell index counted row by row from 0, so with spanX 4, rank 6 is row 1, column 2.
         */
        public int rank;

    }

}
