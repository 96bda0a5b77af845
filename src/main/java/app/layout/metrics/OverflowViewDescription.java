/*
 * Loads the dimensions used to lay out an overflow view and keeps them in public fields: cell
 * widths, paddings, icon sizes, title offsets and badge positions. The constructor calls
 * reloadDimensions, which reads them from dimension resources. It then calls updateTitleLayout,
 * which sets the inherited offset and height for the title from the layout type and the navigation
 * bar state. The remaining methods choose among the stored values by layout type, compact or large
 * mode and border style. computeOverflowIconScale derives an icon scale from a bitmap and stores
 * it.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.config.NavBarManager;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;

import java.util.HashMap;
import java.util.Map;

public class OverflowViewDescription extends BaseViewDescription {
    private static final String TAG = "Launcher.OverFlowDescription";

    /**
     * Each interpolator is a cubic Bézier curve from (0,0) to (1,1) with the two given control
     * points. When the second control point's y is above 1, as in the overshoot curves, the
     * animated value passes its target before settling.
     */
    public static final PathInterpolator STANDARD_EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.07f, 0.25f, 1.0f);
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator EASE_IN_OUT_ALT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator OVERSHOOT_SOFT_INTERPOLATOR = new PathInterpolator(0.25f, 0.22f, 0.72f, 1.16f);
    public static final PathInterpolator OVERSHOOT_MEDIUM_INTERPOLATOR = new PathInterpolator(0.22f, 0.07f, 0.68f, 1.09f);
    public static final PathInterpolator OVERSHOOT_STRONG_INTERPOLATOR = new PathInterpolator(0.27f, 0.09f, 0.59f, 1.08f);
    public static final PathInterpolator OVERSHOOT_STRONGER_INTERPOLATOR = new PathInterpolator(0.35f, 0.08f, 0.59f, 1.05f);
    public static final PathInterpolator EASE_OUT_QUICK_INTERPOLATOR = new PathInterpolator(0.16f, 0.08f, 0.25f, 1f);
    public static final PathInterpolator EASE_IN_OUT_SOFT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator DECELERATE_FAST_INTERPOLATOR = new PathInterpolator(0.17f, 0.17f, 0.2f, 1f);
    public static final PathInterpolator EASE_IN_OUT_SHARP_INTERPOLATOR = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.0f);
    public static final PathInterpolator EASE_IN_OUT_SMOOTH_INTERPOLATOR = new PathInterpolator(0.3f, 0.00f, 0.3f, 1f);

    public OverflowViewDescription(Context context) {
        reloadDimensions(context);
    }

    /**
     * The last scale stored by computeOverflowIconScale or setIconScale. It stays at zero until
     * one of them runs.
     */
    public float iconScale;
    public int badgeOffsetX;
    public int badgeSize;
    public int labelPaddingA;
    public int labelPaddingB;
    public int labelPaddingC;
    public int labelPaddingD;
    public int cellWidthA;
    public int cellWidthC;
    public int cellWidthB;
    public int dotTopMargin;
    public int largeCellPaddingStart;
    public int largeCellPaddingEnd;
    public int titleOffsetA;
    public int titleOffsetC;
    public int foldTitleOffset;
    public int iconTopMargin;
    public int titleSizeB;
    public int overflowPadding;
    public int cellPaddingStart;
    public int cellPaddingEnd;
    public int overflowInset;
    public int overflowInsetBottom;
    public int getOverflowInsetBottom() {
        return overflowInsetBottom;    }


    public int overflowBottom;
    public int overflowInsetTop;
    public int badgeOffsetY;
    public int badgeMarginX;
    public int overflowHeight;
    public int overflowWidth;
    public int internalIconSize;
    public int largeInternalIconSize;
    public int largeTitleBottomMargin;
    public int titleBottomMargin;
    public int titleTopMargin;
    public int largeTitleTopMargin;
    public int largeIconTopMargin;
    public int titleOffsetB;
    public int titleHeight;
    public int badgeOffset;

    public int getOverflowHeight() {
        return overflowHeight;
    }

    public int getOverflowWidth() {
        return overflowWidth;
    }

    public void reloadDimensions(Context context) {
        // Without a context or a live Launcher, every field keeps its earlier value (zero on first
        // construction), the padding map is left as it was, and the title layout is not
        // recomputed.
        if (context == null || Launcher.getInstance() == null) {
            Logger.debug(TAG, new StringBuilder().append("context is null:").append(context == null).append(", or Launcher is null:").append(Launcher.getInstance()).append(", so return !").toString());
            return;
        }
        Resources res = context.getResources();

        // Each getDimensionPixelSize call converts a dimension resource to whole pixels for the
        // current configuration, so a later call picks up values for a new configuration.
        overflowInset = res.getDimensionPixelSize(2131168471);
        overflowInsetTop = res.getDimensionPixelSize(2131168472);
        overflowInsetBottom = res.getDimensionPixelSize(2131168473);
        overflowHeight = res.getDimensionPixelSize(2131168474);
        overflowWidth = res.getDimensionPixelSize(2131168475);
        cellPaddingStart = res.getDimensionPixelSize(2131168493);
        cellPaddingEnd = res.getDimensionPixelSize(2131168491);
        internalIconSize = res.getDimensionPixelSize(2131168476);
        titleTopMargin = res.getDimensionPixelSize(2131168487);
        titleBottomMargin = res.getDimensionPixelSize(2131168485);
        iconTopMargin = res.getDimensionPixelSize(2131168482);
        titleHeight = res.getDimensionPixelSize(2131168489);
        badgeSize = res.getDimensionPixelSize(2131168459);

        badgeOffset = res.getDimensionPixelSize(2131168463);
        badgeOffsetX = res.getDimensionPixelSize(2131168464);
        badgeOffsetY = res.getDimensionPixelSize(2131168461);
        badgeMarginX = res.getDimensionPixelSize(2131168462);
        labelPaddingB = res.getDimensionPixelSize(2131168466);
        labelPaddingA = res.getDimensionPixelSize(2131168465);
        labelPaddingC = res.getDimensionPixelSize(2131168468);
        labelPaddingD = res.getDimensionPixelSize(2131168467);
        cellWidthA = res.getDimensionPixelSize(2131168456);
        cellWidthB = res.getDimensionPixelSize(2131168458);
        cellWidthC = res.getDimensionPixelSize(2131168457);
        dotTopMargin = res.getDimensionPixelSize(2131168460);
        // These large variants replace the normal cell paddings and the internal icon size in the
        // getters when the layout type is 4.
        largeCellPaddingStart = res.getDimensionPixelSize(2131168494);
        largeCellPaddingEnd = res.getDimensionPixelSize(2131168492);
        largeInternalIconSize = res.getDimensionPixelSize(2131168477);
        largeTitleTopMargin = res.getDimensionPixelSize(2131168488);
        largeTitleBottomMargin = res.getDimensionPixelSize(2131168486);
        largeIconTopMargin = res.getDimensionPixelSize(2131168483);
        titleSizeB = res.getDimensionPixelSize(2131168490);

        overflowPadding = res.getDimensionPixelSize(2131168470);
        titleOffsetA = res.getDimensionPixelSize(2131168484);
        foldTitleOffset = res.getDimensionPixelSize(2131168480);
        titleOffsetC = res.getDimensionPixelSize(2131168479);
        titleOffsetB = res.getDimensionPixelSize(2131168481);

        // The map is cleared and refilled on each successful reload, so stale keys never survive.
        // Its keys follow the pattern built by buildPaddingKey: three layout codes, three radius
        // variants and an optional Title suffix, giving eighteen entries.
        Map<String, Integer> paddingMap = overflowPaddingByKey;
        paddingMap.clear();
        paddingMap.put("appTitlePaddingIcon47", res.getDimensionPixelSize(2131168444));
        paddingMap.put("appTitlePaddingIcon47Title", res.getDimensionPixelSize(2131168449));
        paddingMap.put("appTitlePaddingIcon47Medium", res.getDimensionPixelSize(2131168447));
        paddingMap.put("appTitlePaddingIcon47MediumTitle", res.getDimensionPixelSize(2131168448));
        paddingMap.put("appTitlePaddingIcon47Large", res.getDimensionPixelSize(2131168445));
        paddingMap.put("appTitlePaddingIcon47LargeTitle", res.getDimensionPixelSize(2131168446));
        paddingMap.put("appTitlePaddingIcon59", res.getDimensionPixelSize(2131168450));
        paddingMap.put("appTitlePaddingIcon59Title", res.getDimensionPixelSize(2131168455));
        paddingMap.put("appTitlePaddingIcon59Medium", res.getDimensionPixelSize(2131168453));
        paddingMap.put("appTitlePaddingIcon59MediumTitle", res.getDimensionPixelSize(2131168454));
        paddingMap.put("appTitlePaddingIcon59Large", res.getDimensionPixelSize(2131168451));
        paddingMap.put("appTitlePaddingIcon59LargeTitle", res.getDimensionPixelSize(2131168452));
        paddingMap.put("appTitlePaddingIcon46", res.getDimensionPixelSize(2131168438));
        paddingMap.put("appTitlePaddingIcon46Title", res.getDimensionPixelSize(2131168443));
        paddingMap.put("appTitlePaddingIcon46Medium", res.getDimensionPixelSize(2131168441));
        paddingMap.put("appTitlePaddingIcon46MediumTitle", res.getDimensionPixelSize(2131168442));
        paddingMap.put("appTitlePaddingIcon46Large", res.getDimensionPixelSize(2131168439));
        paddingMap.put("appTitlePaddingIcon46LargeTitle", res.getDimensionPixelSize(2131168440));

        // This call has to come last because it reads foldTitleOffset, titleOffsetB, titleOffsetC,
        // titleHeight and titleSizeB, which are loaded above.
        updateTitleLayout();
    }

    // 计算overflow文件夹各控件位移
    public float[] computeOffsets(int leaveBorderStyle, int length) {
        // Returns {y, length / 2}, where y starts at 0. In compact mode, styles 4 and 5 keep y at
        // 0, style 6 uses the overflow padding, and any other style uses half the length. Outside
        // compact mode, style 3 uses half the length and every other style uses the overflow
        // padding. For example, non-compact style 3 with length 120 gives {60, 60}.
        float y = 0;
        if (LayoutMetrics.currentLayoutType() == 5) {
            if (LauncherEnvironmentManager.getInstance().isCompactMode()) {
                switch (leaveBorderStyle) {
                    case 4:
                    case 5:
                        break;
                    case 6:
                        y = getOverflowPadding();
                        break;
                    default:
                        y = length * .5f;
                        break;
                }
            } else {
                switch (leaveBorderStyle) {
                    case 3:
                        y = length * .5f;
                        break;
                    default:
                        y = getOverflowPadding();
                        break;
                }
            }
        } else {
            if (LauncherEnvironmentManager.getInstance().isCompactMode()) {
                switch (leaveBorderStyle) {
                    case 4:
                    case 5:
                        break;
                    case 6:
                        y = getOverflowPadding();
                        break;
                    default:
                        y = length * .5f;
                        break;
                }
            } else {
                switch (leaveBorderStyle) {
                    case 3:
                        y = length * .5f;
                        break;
                    default:
                        y = getOverflowPadding();
                        break;
                }
            }
        }
        return new float[]{y, .5f * length};
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    /**
     * Sets the inherited offset and height used for the title. Layout type 5 starts from
     * foldTitleOffset, type 4 from titleOffsetB, and any other type from titleOffsetC. When
     * navigation keys are on, a fraction of the navigation bar height is added, and the fraction
     * is smaller when animation is disabled. Height is titleSizeB for type 4 and titleHeight
     * otherwise.
     */
    public final void updateTitleLayout() {
        NavBarManager nb = NavBarManager.getInstance();
        int currentLayoutType = LayoutMetrics.currentLayoutType();
        boolean animDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        boolean navigationBarOn = NavBarManager.getInstance().isNavKeyOn();
        if (currentLayoutType == 5) {
            offset = foldTitleOffset;
            if (navigationBarOn) {
                if (animDisabled) {
                    // The int cast truncates the added part. With a 126 px bar this adds 126 /
                    // 5.25 = 24 px, and the animated branch below adds 126 / 2.33 ≈ 54.08, so 54
                    // px.
                    offset = foldTitleOffset + (int) (nb.getNavHeight() / 5.25);
                } else {
                    offset = foldTitleOffset + (int) (nb.getNavHeight() / 2.33);
                }
            }
            height = titleHeight;
        } else if (LayoutMetrics.currentLayoutType() == 4) {
            offset = titleOffsetB;
            if (navigationBarOn) {
                if (animDisabled) {
                    offset = titleOffsetB + (int) (nb.getNavHeight() / 5.25);
                } else {
                    // With a 126 px bar this adds 126 / 2.8 = 45 px, or 126 / 5.25 = 24 px when
                    // animation is disabled.
                    offset = titleOffsetB + (int) (nb.getNavHeight() / 2.8);
                }
            }
            height = titleSizeB;
        } else {
            offset = titleOffsetC;
            if (navigationBarOn) {
                if (animDisabled) {
                    offset = titleOffsetC + (int) (nb.getNavHeight() / 4.2);
                } else {
                    // With a 126 px bar this adds 126 / 2.625 = 48 px, or 126 / 4.2 = 30 px when
                    // animation is disabled.
                    offset = titleOffsetC + (int) (nb.getNavHeight() / 2.625);
                }
            }
            height = titleHeight;
        }
    }

    public int getCellWidthA() {
        return cellWidthA;
    }

    public int getCellWidthC() {
        return cellWidthC;
    }

    public int getCellWidthB() {
        return cellWidthB;
    }

    public int getLabelPaddingA() {
        return labelPaddingA;
    }

    public int getLabelPaddingB() {
        return labelPaddingB;
    }

    public int getLabelPaddingD() {
        return labelPaddingD;
    }

    public int getLabelPaddingC() {
        return labelPaddingC;
    }

    public float getIconScale() {
        return iconScale;
    }

    public int getOverflowPadding() {
        return overflowPadding;
    }

    public int getOverflowInset() {
        return overflowInset;
    }

    /**
     * Layout type 4 uses the large end padding, and every other type uses the normal one;
     * getCellPaddingStart below follows the same rule.
     */
    public int getCellPaddingEnd() {
        if (LayoutMetrics.currentLayoutType() == 4) {
            return largeCellPaddingEnd;
        }
        return cellPaddingEnd;
    }

    public int getCellPaddingStart() {
        if (LayoutMetrics.currentLayoutType() == 4) {
            return largeCellPaddingStart;
        }
        return cellPaddingStart;
    }

    public int getOverflowInsetTop() {
        return overflowInsetTop;
    }

    /**
     * Holds the padding for each key built by buildPaddingKey. reloadDimensions fills it and
     * resolveOverflowPadding reads it. It stays empty until reloadDimensions gets past its null
     * checks.
     */
    public Map<String, Integer> overflowPaddingByKey = new HashMap<>();
    /**
     * Chooses a padding by border style. Style 3 looks up the key for the current layout type,
     * icon radius setting and animation state. Styles 4 and 5 pick a label padding by compact
     * mode. Any other style picks a cell width by compact and large mode. The incoming
     * badgePadding is returned only as the fallback when the style-3 key is missing.
     */
    public int resolveOverflowPadding(int leaveBorderStyle, int badgePadding) {
        switch (leaveBorderStyle) {
            case 3:
                String key = buildPaddingKey(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting(), LauncherEnvironmentManager.getInstance().isAnimDisabled());
                // getOrDefault keeps the caller's value when the map has no entry for the key, for
                // example before the first successful reload.
                badgePadding = overflowPaddingByKey.getOrDefault(key, badgePadding);
                Logger.debug(TAG, "1*1 overFlowPadding: " + badgePadding);
                break;
            case 4:
                if (LauncherEnvironmentManager.getInstance().isCompactMode()) {
                    badgePadding = getLabelPaddingB();
                } else {
                    badgePadding = getLabelPaddingA();
                }
                break;
            case 5:
                if (LauncherEnvironmentManager.getInstance().isCompactMode()) {
                    badgePadding = getLabelPaddingC();
                } else {
                    badgePadding = getLabelPaddingD();
                }
                break;
            default:
                if (LauncherEnvironmentManager.getInstance().isCompactMode()) {
                    badgePadding = getCellWidthA();
                } else {
                    // Large mode is checked only outside compact mode, so compact mode wins when
                    // both are set.
                    badgePadding = LauncherEnvironmentManager.getInstance().isLargeMode() ? getCellWidthB(): getCellWidthC();
                }
                break;
        }
        return badgePadding;
    }

    /**
     * Computes the scale that maps the bitmap's visible icon size to the internal icon size,
     * stores it in iconScale and returns it. The visible size is the larger bitmap side minus
     * configured insets. A span wider than it is tall subtracts the horizontal inset twice;
     * otherwise the top and bottom insets are subtracted.
     */
    public float computeOverflowIconScale(ItemInfo2 si, Bitmap tb, int iconRadiusSetting) {
        float iconWidth = Math.max(tb.getWidth(), tb.getHeight());
        int w = si.getSpanX()
                * LauncherEnvironmentManager.getInstance().getCellWidth()
                + LauncherEnvironmentManager.getInstance().getCellPaddingWidth(
                LayoutMetrics.currentLayoutType());
        int h = si.getSpanY()
                * LauncherEnvironmentManager.getInstance().getCellHeight()
                + LauncherEnvironmentManager.getInstance().getCellPaddingHeight(
                LayoutMetrics.currentLayoutType());
        float iconSize;
        int finalIconSize;
        // w and h are used only in this comparison and in the log below. Each is the item's span
        // times the cell size plus the cell padding for the current layout type.
        if (w > h) {
            iconSize = iconWidth - LauncherConfig.getInstance().getHorizontalInset() * 2.0f;
        } else {
            iconSize = iconWidth - LauncherConfig.getInstance().getTopInset() - LauncherConfig.getInstance().getBottomInset();
        }

        if (LayoutMetrics.currentLayoutType() == 4) {
            finalIconSize = largeInternalIconSize;
        } else {
            finalIconSize = internalIconSize;
        }
        // For example, a 192 px bitmap with 16 px horizontal insets on a wide span leaves 160 px,
        // and an internal size of 120 px gives a scale of 0.75. If the insets consume the whole
        // bitmap, float division gives an infinite or negative scale.
        float scale = finalIconSize
                / iconSize;
        Logger.debug(TAG, "getOverFlowIconScale overflow icon :" + tb.getWidth() + "," + tb.getHeight() +
                ",morphState:" + iconRadiusSetting + ",cellWidth:" + w + ",cellHeight:" + h
                + ",iconSize:" + iconSize + ",internalIconSize:" + finalIconSize + ",scale:" + scale);
        iconScale = scale;
        return scale;
    }

    /**
     * Follows the same rule as the cell padding getters: layout type 4 returns the large size, and
     * every other type returns the normal one.
     */
    public int getInternalIconSize() {
        if (LayoutMetrics.currentLayoutType() == 4) {
            return largeInternalIconSize;
        }

        return internalIconSize;
    }

    /**
     * Builds a padding map key. Layout type 5 contributes 47, type 1 contributes 46, and any other
     * type contributes 59. Radius setting 1 adds Medium, 2 adds Large, and any other value adds
     * nothing. Disabled animation appends Title. For example, layout type 4, radius 2 and disabled
     * animation give appTitlePaddingIcon59LargeTitle.
     */
    public final String buildPaddingKey(int layoutType, int iconRadiusSetting, boolean isAnimDisabled) {
        String layoutTypeStr = "";
        String radiusStr = "";
        String disTypeStr = "";

        switch (layoutType) {
            case 5:
                layoutTypeStr = "47";
                break;
            case 1:
                layoutTypeStr = "46";
                break;
            default:
                layoutTypeStr = "59";
                break;
        }

        switch (iconRadiusSetting) {
            case 1:
                radiusStr = "Medium";
                break;
            case 2:
                radiusStr = "Large";
                break;
            default:
                radiusStr = "";
                break;
        }
        if(isAnimDisabled){
            disTypeStr = "Title";
        }
        return new StringBuffer("appTitlePaddingIcon").append(layoutTypeStr).append(radiusStr).append(disTypeStr).toString();
    }
}
