/*
 * A FrameLayout that forces its size to a widget's cell footprint and clips itself to a rounded
 * outline. onMeasure reads the bound item's spans and, for the current layout type, the cell size
 * and gaps from LauncherEnvironmentManager. It subtracts the widget padding on both horizontal
 * sides and the top and bottom insets, and stores the result in finalRealWidth and
 * finalRealHeight. Each onLayout then builds a WidgetOutlineProvider from those fields and a
 * radius from DeviceUtils2. setInfo must be called before measuring, or the parent's specs pass
 * through unchanged.
 */
package com.evmerel.launcher2.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evmerel.launcher2.bubblet.WidgetOutlineProvider;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.deform.DeformIconStyleManager;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.DeviceUtils2;
import app.util3.LauncherConfig;

import log2.Logger;

public class LauncherAppWidgetViewLoadingParent extends FrameLayout {

    private static final String TAG = "LauncherAppWidgetViewLoadingParent";
    public int cornerOffset = 0;
    public int gapOffset = 0;
    public ItemInfo2 info;

    public LauncherAppWidgetViewLoadingParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LauncherAppWidgetViewLoadingParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Path clipPath = new Path();
    public final Canvas clipCanvas = new Canvas();
    /**
     * Starts at 21 but is replaced from LauncherConfig on every measure pass.
     */
    public int defaultPadding = 21;
    public boolean clipEnabledTop = false;
    public boolean clipEnabledBottom = false;
    public int measuredOffset = 0;
    public int offsetX = 0;
    public int translationY = 0;
    public float scale = 1f;
    public boolean hasCustomPadding = false;
    public boolean isLaidOut = false;
    public int horizontalOffset = 0;
    public int padding = 0;
    public float radius = 48.0f;
    /**
     * Written by onMeasure and read by applyWidgetOutline; both stay 0 until an info has been
     * measured.
     */
    public int finalRealWidth = 0;
    public int finalRealHeight = 0;

    /**
     * The outline is sized from the last measured finalRealWidth and finalRealHeight, not from the
     * layout bounds passed in.
     */
    public final void applyWidgetOutline(int left, int top, int right, int bottom) {
        int currentLayoutType = LayoutMetrics.currentLayoutType();
        // Replaces the 48 default on every layout, computed from the icon size, icon radius
        // setting and layout type.
        radius = DeviceUtils2.getCellHeight(
                ThemeUtils.getIconSizeSetting(),
                ThemeUtils.getIconRadiusSetting(),
                currentLayoutType
        );

        Logger.dr(TAG, "title= " + (info != null ? info.getTitle() : "null") + "; mDefaultPadding= " + defaultPadding + "; mRadius= " + radius + "; finalRealWidth= " + finalRealWidth + "; finalRealHeight= " + finalRealHeight);
        WidgetOutlineProvider provider = new WidgetOutlineProvider(finalRealWidth, finalRealHeight,
                0, radius,false,true,0,false);
        setOutlineProvider(provider);
        setClipToOutline(true);
        // The value from getDeformTranslateX is applied as a vertical translation.
        setTranslationY(DeformIconStyleManager.getInstance().getDeformTranslateX(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting()));
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        applyWidgetOutline(l, t, r, b);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        defaultPadding = LauncherConfig.getInstance().getWidgetPadding();
        int bottomInsert = LauncherConfig.getInstance().getBottomInset();
        int RpTopInsert = LauncherConfig.getInstance().getTopInset();

        int curLayoutType = LayoutMetrics.currentLayoutType();

        // Without an environment or a bound info, the original measure specs are used.
        if (LauncherEnvironmentManager.getInstance() != null && info != null) {
            int spanX = info.getSpanX();
            int spanY = info.getSpanY();
            int mCellWidth = LauncherEnvironmentManager.getInstance().getCellWidthFor(curLayoutType);
            int mCellHeight = LauncherEnvironmentManager.getInstance().getCellHeightFor(curLayoutType);
            int heightGap = LauncherEnvironmentManager.getInstance().getHeightGapFor(curLayoutType);
            int widthGap = LauncherEnvironmentManager.getInstance().getWidthGapFor(curLayoutType);
            // Example: cell width 200, spanX 2, widthGap 10, padding 21 gives 400 + 10 - 42 = 368.
            // With spanX 1 the gap term is 0.
            finalRealWidth = (mCellWidth * spanX) + widthGap * (spanX - 1) - (defaultPadding * 2);
            // Example: cell height 220, spanY 2, heightGap 20, top inset 12, bottom inset 8 gives
            // 440 + 20 - 20 = 440.
            finalRealHeight = (mCellHeight * spanY) + heightGap * (spanY - 1) - RpTopInsert - bottomInsert;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(finalRealWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalRealHeight, MeasureSpec.EXACTLY);
            Logger.dr(TAG, "title= " + info.getTitle() + "; cellWidth= " + mCellWidth + "; cellHeight= " + mCellHeight + "; heightGap= " + heightGap + "; widthGap= " + widthGap);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInfo(ItemInfo2 info) {
        this.info = info;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Subtracts the default widget padding from all four sides. For example, 30 on each side
        // with a default of 21 becomes 9 each.
        int leftPadding = LauncherAppWidgetViewParent.getDefaultWidgetPadding();
        super.setPadding(left - leftPadding, top - leftPadding, right - leftPadding, bottom - leftPadding);
    }
}
