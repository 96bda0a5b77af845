/*
 * Hosts a widget view: it measures the widget to a fixed nominal size, then after layout scales it
 * to fit its grid or folder cell and clips it to a rounded outline. onMeasure takes the exact size
 * either from WidgetScaleManager divided by the per-widget scale, or from resource cell dimensions
 * times span minus widgetPadding on both sides. Each onLayout runs adaptWidgetSize, which compares
 * the nominal size with the space the cell offers and applies one uniform scale. It also computes
 * edge offsets for non-square spans, stores them in the public fields and installs a
 * WidgetOutlineProvider. setBindWidgetInfo must supply the info first; until then measuring keeps
 * the incoming specs and adaptWidgetSize returns early.
 */
package com.evmerel.launcher2.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.WidgetOutlineProvider;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderPagedView;

import app.deform.DeformIconStyleManager;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.DeviceUtils2;
import app.util3.LauncherConfig;
import app.widget.WidgetScaleManager;

import log2.Logger;

public class LauncherAppWidgetViewParent extends FrameLayout {

    private static final String TAG = "LauncherAppWidgetViewParent";
    /**
     * Static and shared by every instance; both onMeasure's normal branch and adaptWidgetSize
     * subtract it on each side.
     */
    public static int widgetPadding = 21;

    public LauncherAppWidgetViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LauncherAppWidgetViewParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LauncherAppWidgetViewParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Path clipPath = new Path();
    public final Canvas clipCanvas = new Canvas();
    public boolean clipEnabledTop = false;
    public boolean clipEnabledBottom = false;
    public int cornerOffset = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int scaleOffset = 0;
    public int offsetX = 0;
    public int translationY = 0;
    public float scale = 1f;
    public boolean hasCustomPadding = false;
    public ItemInfo2 widgetInfo;
    public boolean isLaidOut = false;
    public int horizontalOffset = 0;
    public float radius = 48.0f;
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    /**
     * Re-reads resources on each call and picks one of two dimensions depending on whether the
     * current layout type is 4.
     */
    public static int getDefaultWidgetPadding() {
        Resources res = LauncherApplication.getInstance().getResources();
        final boolean isBubbletEnabled = LayoutMetrics.currentLayoutType() == 4;
        return isBubbletEnabled
                ? res.getDimensionPixelSize(2131169391)
                : res.getDimensionPixelSize(2131169388);
    }

    public void adaptWidgetSize(int l, int t, int r, int b) {

        // Needs a bound info, a laid-out view with positive size and a Launcher instance;
        // otherwise scale, offsets and outline keep their previous values.
        if (widgetInfo == null || getHeight() <= 0 || getWidth() <= 0 || Launcher.getInstance() == null) {
            Logger.d(TAG, "adaptWidgetSize. widgetInfo is null, so return");
            return;
        }
        FolderPagedView folderPagedView = DeviceUtils2.findParentOfType(this, FolderPagedView.class);
        //标记是否处于文件夹中
        boolean isInFolder = widgetInfo.getLocation().getContainer() >= 0L && folderPagedView != null;
        //单个item宽高信息
        int cellWidth = isInFolder ? LauncherEnvironmentManager.getInstance().getFolderCellWidth() : LauncherEnvironmentManager.getInstance().getCellWidth();
        int cellHeight = isInFolder ? LauncherEnvironmentManager.getInstance().getFolderCellHeight() : LauncherEnvironmentManager.getInstance().getCellHeight();
        //默认内边距
        int defaultPadding = LauncherAppWidgetViewParent.widgetPadding;
        int cellOriginWidth = Launcher.getInstance().getResources().getDimensionPixelSize(2131169472);
        int cellOriginHeight = Launcher.getInstance().getResources().getDimensionPixelSize(2131169428);
        // Same nominal size as onMeasure's normal branch, so the scale below maps that size onto
        // the cell. Example: dimensions 200 by 220 for a 2x1 span with padding 21 give 358 by 178.
        int measuredWidthScale = cellOriginWidth * widgetInfo.getSpanX() - defaultPadding * 2;
        int measuredHeightScale = cellOriginHeight * widgetInfo.getSpanY() - defaultPadding * 2;

        int measuredWidth = measuredWidthScale;
        int measuredHeight = measuredHeightScale;
        //气泡布局（非文件夹）下按0.8倍宽度计算水平偏移，其余情况使用默认内边距
        int paddingOffset = defaultPadding;

        if (!isInFolder && LayoutMetrics.currentLayoutType() == 4) {
            // Example: cellWidth 180, spanX 2, measuredWidth 358 gives (360 - 286.4) / 2 = 36.8,
            // truncated to 36.
            paddingOffset = (int) ((cellWidth * widgetInfo.getSpanX() - 0.8f * measuredWidth) / 2);
        }
        horizontalOffset = paddingOffset;
        float pageGap = LauncherConfig.getInstance().getPageGap(isInFolder);
        float doublePageGap = 2 * pageGap;

        //计算缩放比例，需要考虑间距
        float contentWidth = widgetInfo.getSpanX() * (cellWidth - doublePageGap) + (widgetInfo.getSpanX() - 1) * 2 * pageGap;
        float contentHeight = widgetInfo.getSpanY() * (cellHeight - doublePageGap) + (widgetInfo.getSpanY() - 1) * 2 * pageGap;
        // Scales along the longer span axis, and a square span uses width. With the numbers above,
        // 344 / 358 ≈ 0.961, applied to both axes so the aspect ratio is kept.
        float scale = (widgetInfo.getSpanX() >= widgetInfo.getSpanY()) ? contentWidth / measuredWidth : contentHeight / measuredHeight;
        setScaleX(scale);
        setScaleY(scale);
        this.scale = scale;

        // Square spans leave both offsets at 0 and enable no clipping.
        int gapOffset = 0;
        int scaleOffset = 0;
        boolean topEnabled = false;
        //底部是否允许裁切
        boolean bottomEnabled = false;
        int span_x = widgetInfo.getSpanX();
        int span_y = widgetInfo.getSpanY();
        boolean isButtetEnable = !isInFolder && LayoutMetrics.currentLayoutType() == 4;

        // Every layout and style branch below uses the same arithmetic. Example for a 2x1 span:
        // measuredHeight 178, scale 0.961, contentHeight 164 gives gapOffset round(3.53) = 4 and
        // scaleOffset round(3.47) = 3, with bottom clipping.
        if (isButtetEnable) {
            //==============气泡布局适配
            if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            } else if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            } else {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            }
        } else {
            if (DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            } else if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            } else {
                if (span_x != span_y) {
                    //宽>高时按高度方向计算偏移，否则按宽度方向
                    if (span_x > span_y) {
                        gapOffset = Math.round((measuredHeight * scale - contentHeight) / 2.0f);
                        scaleOffset = Math.round((measuredHeight - measuredHeight * scale) / 2.0f);
                        bottomEnabled = true;
                    } else {
                        gapOffset = Math.round((measuredWidth * scale - contentWidth) / 2.0f);
                        scaleOffset = Math.round((measuredWidth - measuredWidth * scale) / 2.0f);
                        topEnabled = true;
                    }
                }
            }
        }

        //气泡布局嵌套样式0下额外偏移2像素
        int cornerOffset;
        if (!isInFolder && LayoutMetrics.currentLayoutType() == 4 && DeformIconStyleManager.getInstance().isDeformStyleZero()) {
            cornerOffset = gapOffset + 2;
        } else {
            cornerOffset = gapOffset;
        }

        int curLayoutType = LayoutMetrics.currentLayoutType();
        if (isInFolder) {
            // Inside a folder, the value from getLauncherIndexLimit replaces the layout type for
            // the translation and radius lookups.
            curLayoutType = DeviceUtils2.getLauncherIndexLimit();
        }
        int deformTranslateX = DeformIconStyleManager.getInstance().getDeformTranslateX(curLayoutType, ThemeUtils.getIconRadiusSetting());
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Outside a folder the recomputation below uses the same layout type as curLayoutType. The
        // stored field and the applied translation therefore match in both cases.
        int translationY = deformTranslateX;

        radius = DeviceUtils2.getCellHeight(
                ThemeUtils.getIconSizeSetting(),
                ThemeUtils.getIconRadiusSetting(),
                curLayoutType
        );

        this.scaleOffset = scaleOffset;
        this.clipEnabledTop = topEnabled;
        this.clipEnabledBottom = bottomEnabled;
        this.cornerOffset = cornerOffset;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Reset to 0 on every pass.
        this.offsetX = 0;
        this.translationY = translationY;

        if (!isInFolder) {
            translationY = DeformIconStyleManager.getInstance().getDeformTranslateX(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting());
        }

        // The outline uses the actual laid-out size, not the nominal measured size, together with
        // the clip flags and offsets computed above.
        WidgetOutlineProvider provider = new WidgetOutlineProvider(viewWidth, viewHeight, cornerOffset,
                radius, topEnabled, bottomEnabled, 0, isInFolder);
        setOutlineProvider(provider);
        setClipToOutline(true);
        setTranslationY(translationY);
    }

    /**
     * Only LauncherAppWidgetInfo can be adaptable; any other info counts as not large.
     */
    public boolean isLargeWidget() {
        if (widgetInfo instanceof LauncherAppWidgetInfo) {
            return ((LauncherAppWidgetInfo) widgetInfo).isAdaptable();
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so that getWidth and getHeight reflect the final bounds.
        adaptWidgetSize(l, t, r, b);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike adaptWidgetSize, this checks only for a folder ancestor and ignores the item's
        // container.
        boolean isInFolder = DeviceUtils2.findParentOfType(this, FolderPagedView.class) != null;
        // This branch needs no Launcher instance, and the instanceof check already excludes a null
        // info.
        if (widgetInfo instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) widgetInfo).isLargeLayout()) {
            // 非常规小部件的适配逻辑
            int[] size = WidgetScaleManager.getInstance().getWidgetSize(widgetInfo.getSpanX(), widgetInfo.getSpanY(), isInFolder);
            float appScale = WidgetScaleManager.getInstance().getScaleForWidget(isLargeWidget(), widgetInfo.getComponent2(), isInFolder);
            // Dividing by the scale enlarges the nominal size. For example, 400 with appScale 0.8
            // measures 500, and the int cast truncates fractions.
            measuredWidth = (int) (size[0] / appScale);
            measuredHeight = (int) (size[1] / appScale);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        } else if (Launcher.getInstance() != null && widgetInfo != null) {
            // 一般情况下的处理逻辑
            int spanX = widgetInfo.getSpanX();
            int spanY = widgetInfo.getSpanY();
            int mCellWidth = Launcher.getInstance().getResources().getDimensionPixelSize(2131169472);
            int mCellHeight = Launcher.getInstance().getResources().getDimensionPixelSize(2131169428);
            // Keep this in step with the nominal size in adaptWidgetSize, because the scale there
            // is computed against that formula, not against these fields.
            measuredWidth = (mCellWidth * spanX) - (widgetPadding * 2);
            measuredHeight = (mCellHeight * spanY) - (widgetPadding * 2);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBindWidgetInfo(ItemInfo2 info) {
        this.widgetInfo = info;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Like LauncherAppWidgetViewLoadingParent, this subtracts the default padding from every
        // side.
        int leftPadding = getDefaultWidgetPadding();
        super.setPadding(left - leftPadding, top - leftPadding, right - leftPadding, bottom - leftPadding);
    }

}
