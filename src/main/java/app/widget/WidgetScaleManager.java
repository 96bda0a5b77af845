/*
 * Supplies scale factors and cell-based pixel sizes for workspace widgets. loadDimens fills a
 * table of calibration scales keyed by a hash of layout type, icon radius setting and immersive
 * mode. getScale reads that table, with fixed overrides for one time-and-weather widget, and
 * getScaleForWidget gathers its inputs from global launcher state. computeWidgetSize turns a
 * column and row span into pixels from cell sizes, gaps and paddings for portrait or landscape.
 * Until loadDimens runs, the table is empty, so getScale returns 1 except for the time-and-weather
 * overrides.
 */
package app.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.LinkedHashSet;

import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;

public class WidgetScaleManager {
    /**
     * Filled once in the static initializer and kept in insertion order.
     */
    public static final LinkedHashSet<ComponentName> PURE_SEARCH_COMPONENTS = new LinkedHashSet<>();
    public static final LinkedHashSet<String> VIVO_WIDGET_PKG = new LinkedHashSet<>();
    public static volatile WidgetScaleManager sManager;
    public final ComponentName TIME_WEATHER_WIDGET = new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timeweatherwidget.TimeWeatherWidgetProvider");
    public SparseArray<Float> mCalibrationScales;
    public boolean mEnabled = true;
    /**
     * Step sizes come from resources. Because these are sets, equal dimensions collapse into one
     * entry and repeated loadDimens calls add nothing new.
     */
    public LinkedHashSet<Integer> mHeightSizes;
    public LinkedHashSet<Integer> mWidthSizes;

    static {
        PURE_SEARCH_COMPONENTS.add(new ComponentName("com.vivo.puresearch", "com.vivo.puresearch.originos.provider.PureSearchStyleOneToFourWidgetProvider"));
        PURE_SEARCH_COMPONENTS.add(new ComponentName("com.vivo.puresearch", "com.vivo.puresearch.originos.provider.PureSearchStyleOneToThreeWidgetProvider"));
        PURE_SEARCH_COMPONENTS.add(new ComponentName("com.vivo.puresearch", "com.vivo.puresearch.originos.provider.PureSearchStyleOneToTwoWidgetProvider"));
        VIVO_WIDGET_PKG.add("com.sina.news.vivo.widget");
        VIVO_WIDGET_PKG.add("com.tongcheng.vivo");
        VIVO_WIDGET_PKG.add("com.bilibili.atomicwidget");
        VIVO_WIDGET_PKG.add("com.sina.weibo.vivocard");
        VIVO_WIDGET_PKG.add("com.chaozh.iReader.widget");
        VIVO_WIDGET_PKG.add("com.gtgj.widget");
        VIVO_WIDGET_PKG.add("cn.com.omronhealthcare.omronplus.vivo");
        VIVO_WIDGET_PKG.add("com.alipay.android.phone.vendor");
        VIVO_WIDGET_PKG.add("com.taobao.widgetvivo");
        VIVO_WIDGET_PKG.add("com.youku.widget.vivo");
        VIVO_WIDGET_PKG.add("com.tencent.qqlive.widget");
        VIVO_WIDGET_PKG.add("com.youdao.dict.widget.vivo");
        VIVO_WIDGET_PKG.add("com.tme.vivowidget");
        VIVO_WIDGET_PKG.add("cn.wps.widget_vivo");
        VIVO_WIDGET_PKG.add("com.baidu.BaiduMap.widget.commute");
        VIVO_WIDGET_PKG.add("com.baidu.BaiduMap.widget.yongche");
        VIVO_WIDGET_PKG.add("com.baidu.BaiduMap.widget.bus");
    }

    public static WidgetScaleManager getInstance() {
        if (sManager == null) {
            synchronized (WidgetScaleManager.class) {
                if (sManager == null) {
                    sManager = new WidgetScaleManager();
                }
            }
        }
        return sManager;
    }

    public WidgetScaleManager() {
        this.mWidthSizes = new LinkedHashSet<>(20);
        this.mHeightSizes = new LinkedHashSet<>(20);
        // Keys are scaleKey hashes rather than small indices, which SparseArray handles as sparse
        // int keys.
        this.mCalibrationScales = new SparseArray<>(54);
    }

    public void loadDimens(Context context) {
        Resources resources = context.getResources();
        this.mWidthSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_1_width)));
        this.mWidthSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_2_width)));
        this.mWidthSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_3_width)));
        this.mWidthSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_4_width)));
        this.mHeightSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_1_height)));
        this.mHeightSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_2_height)));
        this.mHeightSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_3_height)));
        this.mHeightSizes.add(Integer.valueOf(resources.getDimensionPixelSize(R.dimen.widget_3d_step_4_height)));
        // Only layout types 1, 5 and 4 with icon radius 0 to 2 are stored, each for immersive and
        // non-immersive. Every key uses isLand false, and any other combination falls back to 1.0
        // in getScale.
        this.mCalibrationScales.put(scaleKey(false, 1, 2, true), Float.valueOf(0.96f));
        this.mCalibrationScales.put(scaleKey(false, 1, 1, true), Float.valueOf(0.93f));
        this.mCalibrationScales.put(scaleKey(false, 1, 0, true), Float.valueOf(0.92f));
        this.mCalibrationScales.put(scaleKey(false, 1, 2, false), Float.valueOf(0.99f));
        this.mCalibrationScales.put(scaleKey(false, 1, 1, false), Float.valueOf(0.96f));
        this.mCalibrationScales.put(scaleKey(false, 1, 0, false), Float.valueOf(0.93f));
        this.mCalibrationScales.put(scaleKey(false, 5, 2, true), Float.valueOf(0.95f));
        this.mCalibrationScales.put(scaleKey(false, 5, 1, true), Float.valueOf(0.92f));
        this.mCalibrationScales.put(scaleKey(false, 5, 0, true), Float.valueOf(0.90f));
        this.mCalibrationScales.put(scaleKey(false, 5, 2, false), Float.valueOf(1f));
        this.mCalibrationScales.put(scaleKey(false, 5, 1, false), Float.valueOf(0.95f));
        this.mCalibrationScales.put(scaleKey(false, 5, 0, false), Float.valueOf(0.92f));
        this.mCalibrationScales.put(scaleKey(false, 4, 2, true), Float.valueOf(0.77f));
        this.mCalibrationScales.put(scaleKey(false, 4, 1, true), Float.valueOf(0.76f));
        this.mCalibrationScales.put(scaleKey(false, 4, 0, true), Float.valueOf(0.75f));
        this.mCalibrationScales.put(scaleKey(false, 4, 2, false), Float.valueOf(0.8f));
        this.mCalibrationScales.put(scaleKey(false, 4, 1, false), Float.valueOf(0.77f));
        this.mCalibrationScales.put(scaleKey(false, 4, 0, false), Float.valueOf(0.76f));
    }

    /**
     * The time-and-weather widget has fixed scales for types 5, 4 and 1; for other types it uses
     * the table like any other widget. curLand is not part of the key, so portrait and landscape
     * share a scale.
     */
    public float getScale(int launcherType, int iconRadius, boolean immersivePage, boolean curLand, ComponentName componentName) {
        if (this.TIME_WEATHER_WIDGET.equals(componentName)) {
            if (launcherType == 5) {
                return 0.89f;
            }
            if (launcherType == 4) {
                return 0.71f;
            }
            if (launcherType == 1) {
                return 0.92f;
            }
        }
        Float f = this.mCalibrationScales.get(scaleKey(false, launcherType, iconRadius, immersivePage));
        // A missing or non-positive entry yields 1.0, meaning no scaling.
        return (f == null || f.floatValue() <= 0.0f) ? 1.0f : f.floatValue();
    }

    public float getScaleForWidget(boolean isLand, ComponentName componentName, boolean isWidgetSize) {
        int currentLayoutType;
        if (isWidgetSize) {
            // When isWidgetSize is set, the launcher index limit is used as the layout type
            // instead of the current layout type.
            currentLayoutType = LauncherUtilities.getLauncherIndexLimit();
        } else {
            currentLayoutType = LayoutMetrics.currentLayoutType();
        }
        return getScale(currentLayoutType, ThemeUtils.getIconRadiusSetting(), LauncherEnvironmentManager.getInstance().isImmersiveAndOnRightPoseMode(), isLand, componentName);
    }

    /**
     * Combines the inputs as a base-31 hash. Example: scaleKey(false, 1, 2, true) =
     * (((0+31)*31+1)*31+2)*31+1 = 924545. Keys stay distinct while iconRadius is below 31 and the
     * last term is 0 or 1.
     */
    public static int scaleKey(boolean isLand, int launcherType, int iconRadius, boolean immersivePage) {
        return (((((((isLand ? 1 : 0) + 31) * 31) + launcherType) * 31) + iconRadius) * 31) + (immersivePage ? 1 : 0);
    }

    public int[] getWidgetSize(int columns, int rows, boolean isLand) {
        // Reads immersive mode from global state, whereas computeWidgetSize lets the caller pass
        // it in.
        boolean isImmersive = LauncherEnvironmentManager.getInstance().isImmersiveAndOnRightPoseMode();
        return computeWidgetSize(columns, rows, isLand, isImmersive);
    }

    public int[] computeWidgetSize(int columns, int rows, boolean isLand, boolean isImmersiveAndOnRightPoseMode) {
        int[] widgetSizeForWorkspace = new int[2];
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        LauncherConfig appConfig = LauncherConfig.getInstance();
        int xGap = isLand ? env.getLandWidthGap() : env.getWidthGap();
        int yGap = isLand ? env.getLandHeightGap() : env.getHeightGap();
        int cellWidth = isLand ? env.getLandCellWidth() : env.getCellWidth();
        int cellHeight = isLand ? env.getLandCellHeight() : env.getCellHeight();
        int pl = appConfig.getWidgetHorizontalPadding(isLand);
        int pt = appConfig.getWidgetTopPadding(isLand, isImmersiveAndOnRightPoseMode);
        // Width is the span's cells plus the gaps between them, minus the horizontal padding on
        // both sides. Example: 2 columns, cell 100, gap 10 and padding 5 give 10 + 200 - 10 = 200
        // px.
        widgetSizeForWorkspace[0] = (xGap * (columns - 1)) + (cellWidth * columns) - pl - pl;
        // Height subtracts top and bottom paddings that can differ from each other and that depend
        // on the immersive flag.
        widgetSizeForWorkspace[1] = (yGap * (rows - 1)) + (cellHeight * rows) - pt - appConfig.getWidgetBottomPadding(isLand, isImmersiveAndOnRightPoseMode);
        return widgetSizeForWorkspace;
    }

    public boolean isEnabled() {
        // No code in this class changes mEnabled, so the value returned here depends on outside
        // writes to the public field.
        return this.mEnabled;
    }
}
