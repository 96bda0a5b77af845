/*
 * Computes launcher grid geometry and label styling from the current grid size. Static helpers map
 * the column and row counts reported by LauncherEnvironmentManager to a layout code, and several
 * alias getters all return that same code. The text-style helpers set the size and typeface of
 * icon labels. updateMetrics fills the shared singleton's public pixel fields from dimension
 * resources, choosing different resources when the navigation bar is shown or hidden. Callers read
 * those fields after calling updateMetrics; until it runs with a live Launcher they stay at zero.
 */
package app.launcher.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.config.NavBarManager;
import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;

import app.util3.TypefaceHelper;

/**
 * Centralized manager for launcher layout metrics.
 */
public class LayoutMetrics {
    /**
     * Layout codes returned by layoutTypeFor. The values are not contiguous and 0, 2 and 3 are not
     * among them, so switches keyed on these constants and scaleFor's raw numeric cases do not
     * line up.
     */
    public static final int LAYOUT_4X6 = 1;
    public static final int LAYOUT_5X9 = 4;
    public static final int LAYOUT_4X7 = 5;
    public static final int LAYOUT_3X4 = 6;
    /**
     * Lazily created shared instance; volatile so the double-checked locking in getInstance hands
     * other threads a fully built object.
     */
    public static volatile LayoutMetrics instance;

    /**
     * Pixel metrics written only by updateMetrics; as plain ints they all read zero before the
     * first update that finds a Launcher.
     */
    public int iconSize;
    public int iconPadding;
    public int cellHeight;
    public int marginTop;
    public int marginStart;
    public int marginEnd;
    public int labelGap;
    public int dotSize;
    public int pageSpacing;
    public int hotseatHeight;
    public int barHeight;
    public int bottomInset;
    /**
     * Width in pixels for the grid content. updateMetrics derives it from the screen width and a
     * content scale, and when the navigation bar is shown also from the nav bar height and
     * cell_width_refiner.
     */
    public int contentWidth;

    /**
     * Checks instance once without the lock and again inside it, so two threads racing on first
     * use still create only one object.
     */
    public static LayoutMetrics getInstance() {
        if (instance == null) {
            synchronized (LayoutMetrics.class) {
                if (instance == null) {
                    instance = new LayoutMetrics();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the grid's column and row counts fresh on each call and maps them, so the result
     * follows any grid change without caching.
     */
    public static int currentLayoutType() {
        int cellX = LauncherEnvironmentManager.getInstance().getCellCountX();
        int cellY = LauncherEnvironmentManager.getInstance().getCellCountY();
        return layoutTypeFor(cellX, cellY);
    }

    /**
     * The current layout code under the names the callers use: the layout style, size, screen
     * index, type and mode of the launcher all mean the grid's layout code.
     */
    public static int getCurrentLayoutType() {
        return currentLayoutType();
    }

    public static int getLayoutType() {
        return currentLayoutType();
    }

    public static int getLayoutStyle() {
        return currentLayoutType();
    }

    public static int getLayoutSize() {
        return currentLayoutType();
    }

    public static int getLayoutMode() {
        return currentLayoutType();
    }

    public static int getScreenIndex() {
        return currentLayoutType();
    }

    /**
     * Kept as entry points for callers: the default style follows the grid and the custom-style
     * setting, while the workspace style goes straight to applyTitleStyle.
     */
    public static void applyDefaultTitleStyle(TextView textView) {
        applyTextStyle(textView);
    }

    public static void applyWorkspaceTitleStyle(TextView textView) {
        applyTitleStyle(textView);
    }

    /**
     * Only exact matches count. For example, 5 columns by 9 rows gives LAYOUT_5X9 (4). An unlisted
     * grid such as 6 by 6, or the swapped 6 by 4, falls back to LAYOUT_4X7 (5).
     */
    public static int layoutTypeFor(int cellX, int cellY) {
        if (cellX == 4 && cellY == 6) {
            return LAYOUT_4X6;
        } else if (cellX == 5 && cellY == 9) {
            return LAYOUT_5X9;
        } else if (cellX == 4 && cellY == 7) {
            return LAYOUT_4X7;
        } else if (cellX == 3 && cellY == 4) {
            return LAYOUT_3X4;
        } else {
            return LAYOUT_4X7;
        }
    }

    /**
     * Maps raw codes 0 and 2 to 0.90 and 1.05. Code 1, which equals LAYOUT_4X6, keeps the base
     * 1.0, and every other value, including LAYOUT_5X9, LAYOUT_4X7 and LAYOUT_3X4, also yields
     * 1.0.
     */
    public static float scaleFor(int type) {
        float baseScale = 1.0f;
        switch (type) {
            case 0:
                baseScale = 0.90f;
                break;
            case 1:
                break;
            case 2:
                baseScale = 1.05f;
                break;
            default:
                break;
        }
        currentLayoutType();
        return baseScale * 1.0f;
    }

    /**
     * Returns silently on null, so callers can pass a view that may be absent.
     */
    public static void applyTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        Resources res = textView.getContext().getResources();
        int layoutType = currentLayoutType();
        // Limits the label to six ems wide, whatever text size is chosen below.
        textView.setMaxEms(6);
        
        // Every case reads the same icon_text_size dimension, so the grid code does not change the
        // size here; a per-grid size needs only the matching case edited.
        switch (layoutType) {
            case LAYOUT_3X4:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.icon_text_size));
                break;
            case LAYOUT_4X6:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.icon_text_size));
                break;
            case LAYOUT_5X9:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    res.getDimensionPixelSize(R.dimen.icon_text_size));
                break;
            case LAYOUT_4X7:
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.icon_text_size));
                break;
        }
        
        // When the custom text style is enabled, the size and typeface from PelsaLiaManager
        // replace the grid-based size set above.
        if (LauncherEnvironmentManager.getInstance().isCustomTextStyleEnabled()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    PelsaLiaManager.getInstance().getTextSize(true, null, false));
            textView.setTypeface(TypefaceHelper.getTypeface(60, 0));
        }
    }

    /**
     * Unlike applyTextStyle, this always uses the PelsaLiaManager size and typeface, whatever the
     * grid and custom-style setting.
     */
    public static void applyTitleStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setMaxEms(6);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                PelsaLiaManager.getInstance().getTextSize(true, null, false));
        textView.setTypeface(TypefaceHelper.getTypeface(60, 0));
    }

    /**
     * Recomputes every metric field from resources for the current grid and navigation bar state.
     * It uses the Launcher instance as its Context; when there is none it returns without touching
     * any field, leaving the previous values in place.
     */
    public void updateMetrics() {
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        int layoutType = currentLayoutType();
        NavBarManager navBarMgr = NavBarManager.getInstance();

        // Read once up front because the nav-bar branch can add it to contentWidth twice: once
        // inside the unscaled formula and once more in the extra-width case.
        int refiner = res.getDimensionPixelSize(R.dimen.cell_width_refiner);
        if (navBarMgr.isNavBarShown()) {
            // All four cases read the same resource set, so within the nav-bar branch the grid
            // code does not alter any value.
            switch (layoutType) {
                case LAYOUT_3X4:
                    iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
                    iconPadding = res.getDimensionPixelSize(R.dimen.icon_padding);
                    cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
                    marginTop = res.getDimensionPixelOffset(R.dimen.margin_top);
                    marginStart = res.getDimensionPixelOffset(R.dimen.margin_start);
                    marginEnd = res.getDimensionPixelOffset(R.dimen.margin_end);
                    labelGap = res.getDimensionPixelOffset(R.dimen.label_gap);
                    dotSize = res.getDimensionPixelSize(R.dimen.page_indicator_size);
                    pageSpacing = res.getDimensionPixelSize(R.dimen.page_spacing);
                    hotseatHeight = res.getDimensionPixelSize(R.dimen.hotseat_height);
                    barHeight = res.getDimensionPixelSize(R.dimen.nav_bar_height);
                    bottomInset = res.getDimensionPixelSize(R.dimen.nav_bar_bottom_inset);
                    break;
                case LAYOUT_4X6:
                    iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
                    iconPadding = res.getDimensionPixelSize(R.dimen.icon_padding);
                    cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
                    marginTop = res.getDimensionPixelOffset(R.dimen.margin_top);
                    marginStart = res.getDimensionPixelOffset(R.dimen.margin_start);
                    marginEnd = res.getDimensionPixelOffset(R.dimen.margin_end);
                    labelGap = res.getDimensionPixelOffset(R.dimen.label_gap);
                    dotSize = res.getDimensionPixelSize(R.dimen.page_indicator_size);
                    pageSpacing = res.getDimensionPixelSize(R.dimen.page_spacing);
                    hotseatHeight = res.getDimensionPixelSize(R.dimen.hotseat_height);
                    barHeight = res.getDimensionPixelSize(R.dimen.nav_bar_height);
                    bottomInset = res.getDimensionPixelSize(R.dimen.nav_bar_bottom_inset);
                    break;
                case LAYOUT_5X9:
                    iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
                    iconPadding = res.getDimensionPixelSize(R.dimen.icon_padding);
                    cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
                    marginTop = res.getDimensionPixelOffset(R.dimen.margin_top);
                    marginStart = res.getDimensionPixelOffset(R.dimen.margin_start);
                    marginEnd = res.getDimensionPixelOffset(R.dimen.margin_end);
                    labelGap = res.getDimensionPixelOffset(R.dimen.label_gap);
                    dotSize = res.getDimensionPixelSize(R.dimen.page_indicator_size);
                    pageSpacing = res.getDimensionPixelSize(R.dimen.page_spacing);
                    hotseatHeight = res.getDimensionPixelSize(R.dimen.hotseat_height);
                    barHeight = res.getDimensionPixelSize(R.dimen.nav_bar_height);
                    bottomInset = res.getDimensionPixelSize(R.dimen.nav_bar_bottom_inset);
                    break;
                case LAYOUT_4X7:
                default:
                    iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
                    iconPadding = res.getDimensionPixelSize(R.dimen.icon_padding);
                    cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
                    marginTop = res.getDimensionPixelOffset(R.dimen.margin_top);
                    marginStart = res.getDimensionPixelOffset(R.dimen.margin_start);
                    marginEnd = res.getDimensionPixelOffset(R.dimen.margin_end);
                    labelGap = res.getDimensionPixelOffset(R.dimen.label_gap);
                    dotSize = res.getDimensionPixelSize(R.dimen.page_indicator_size);
                    pageSpacing = res.getDimensionPixelSize(R.dimen.page_spacing);
                    hotseatHeight = res.getDimensionPixelSize(R.dimen.hotseat_height);
                    barHeight = res.getDimensionPixelSize(R.dimen.nav_bar_height);
                    bottomInset = res.getDimensionPixelSize(R.dimen.nav_bar_bottom_inset);
                    break;
            }

            // In the scaled branch the nav bar height cancels out: a width of 1080 at scale 0.9
            // gives 972 - nav + nav = 972. In the unscaled branch it is added on top: 1080 * 0.9 =
            // 972, plus a refiner of 10 and a nav height of 120, gives 1102. The screen width
            // comes from the screen-package LayoutMetrics, written fully qualified because this
            // class has the same simple name.
            contentWidth = ((Launcher.getLauncher() != null && Launcher.getLauncher().isContentScaled())
                    ? (int) (app.launcher.screen.LayoutMetrics.getScreenWidth() * Launcher.getLauncher().getContentScale())
                    - navBarMgr.getNavBarHeight()
                    : (int) (app.launcher.screen.LayoutMetrics.getScreenWidth() * LauncherEnvironmentManager.getInstance().getDefaultContentScale())
                    + refiner) + navBarMgr.getNavBarHeight();

            // Adds the refiner a second time only when ScreenScaler reports that scaling is active
            // and the environment asks for extra width. Continuing the example above, 1102 becomes
            // 1112; this applies after either branch.
            if (!ScreenScaler.getInstance().isUnscaled() && LauncherEnvironmentManager.getInstance().needsExtraWidth()) {
                contentWidth += refiner;
            }
        } else {
            // Without the nav bar, marginStart, cellHeight, marginTop, pageSpacing and bottomInset
            // come from the no-nav resources, while the other fields read the same resources as
            // the nav-bar case.
            marginStart = res.getDimensionPixelOffset(R.dimen.margin_start_no_nav);
            marginEnd = res.getDimensionPixelOffset(R.dimen.margin_end);
            iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
            iconPadding = res.getDimensionPixelSize(R.dimen.icon_padding);
            cellHeight = res.getDimensionPixelSize(R.dimen.cell_height_no_nav);
            marginTop = res.getDimensionPixelOffset(R.dimen.margin_top_no_nav);
            labelGap = res.getDimensionPixelOffset(R.dimen.label_gap);
            dotSize = res.getDimensionPixelSize(R.dimen.page_indicator_size);
            pageSpacing = res.getDimensionPixelSize(R.dimen.page_spacing_no_nav);
            hotseatHeight = res.getDimensionPixelSize(R.dimen.hotseat_height);
            barHeight = res.getDimensionPixelSize(R.dimen.nav_bar_height);
            bottomInset = res.getDimensionPixelSize(R.dimen.grid_layout_no_nav_bottom_inset);

            // Here the scaled width is used directly, with no nav bar or refiner terms: 1080 at a
            // scale of 0.9 gives 972.
            contentWidth = (Launcher.getLauncher() != null && Launcher.getLauncher().isContentScaled())
                    ? (int) (app.launcher.screen.LayoutMetrics.getScreenWidth() * Launcher.getLauncher().getContentScale())
                    : (int) (app.launcher.screen.LayoutMetrics.getScreenWidth() * LauncherEnvironmentManager.getInstance().getDefaultContentScale());
        }
    }

    /**
     * Returns the value from the last updateMetrics run that found a Launcher, or zero if none
     * did.
     */
    public int getContentWidth() {
        return this.contentWidth;
    }
}
