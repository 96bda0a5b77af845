/*
 * Builds SeekBar drawables in code. The layer builders tag their layers with the background,
 * secondaryProgress and progress ids, so a ProgressBar can find those layers and drive them
 * through their level. Both layer builders take a height in pixels and fall back to the
 * seekbar_gear_width dimension when it is zero or negative. The gear builder makes its solid
 * rectangles with createGradientDrawable. Separate helpers build state-list selectors, recolor
 * vector drawables, convert units, fade colors and read system properties.
 */
package seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.VVectorDrawableCompatInternal;

import com.torviria.widget.vgearseekbar.R;

import java.lang.reflect.Method;

/**
 * seekBar的Drawable处理工具类， 用于动态创建 SeekBar 的 Drawable
 */
public class SeekBarDrawables {
    // 静态方法，创建挡位SeekBar的progressDrawable
    public static LayerDrawable createSeekBarGearDrawable(Context context, int backgroundColor, int gradientStart, int gradientEnd) {
        // The dimension is always positive here, so createGearDrawable never needs its own
        // fallback on this path.
        int gearHeightPx = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        return createGearDrawable(context, backgroundColor, gradientStart, gradientEnd, gearHeightPx);
    }


    public static LayerDrawable createGearDrawable(Context context, int backgroundColor, int gradientStart, int gradientEnd, int gearHeightPx) {
        // 计算实际高度
        int height = gearHeightPx > 0 ? gearHeightPx : context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        // 创建背景Drawable
        GradientDrawable bg = createGradientDrawable(
                GRADIENT_WIDTH_UNCHANGE, GRADIENT_HEIGHT_UNCHANGE, backgroundColor, true, 0);


        // 创建次要进度Drawable
        GradientDrawable progressColor = createGradientDrawable(
                GRADIENT_WIDTH_UNCHANGE, GRADIENT_HEIGHT_UNCHANGE, gradientEnd, true, 0);
        // ProgressBar sets levels from 0 to 10000. A scaleWidth of 1 with Gravity.LEFT narrows the
        // shape to level/10000 of the width, anchored left, so level 2500 draws a quarter-width
        // bar. A scaleHeight of -1 leaves the height unscaled.
        ScaleDrawable secondProgressReverse = new ScaleDrawable(progressColor, Gravity.LEFT, 1, GRADIENT_HEIGHT_UNCHANGE);
        // The clip wrapper passes the same level on to the ScaleDrawable and cuts off the part to
        // the right of that fraction.
        ClipDrawable secondProgress = new ClipDrawable(secondProgressReverse, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // 创建主要进度Drawable
        GradientDrawable primaryDrawable = createGradientDrawable(
                GRADIENT_WIDTH_UNCHANGE, GRADIENT_HEIGHT_UNCHANGE, gradientStart, true, 0);
        // Only the disabled color is derived from gradientStart. For example, 0xFF3366CC becomes
        // 0x663366CC when disabled.
        ColorStateList primaryColorState = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // 禁用状态
                        new int[]{android.R.attr.state_enabled},  // 启用状态
                },
                new int[]{
                        withAlpha(gradientStart, 0.4f), // 禁用时颜色（alpha乘以0.4）
                        gradientStart,                 // 启用时原颜色
                }
        );
        // This replaces the solid color that createGradientDrawable set, so the primary bar fades
        // whenever the SeekBar is disabled.
        primaryDrawable.setColor(primaryColorState);
        ScaleDrawable primaryProgressReverse = new ScaleDrawable(primaryDrawable, Gravity.LEFT, 1, GRADIENT_HEIGHT_UNCHANGE);
        ClipDrawable primaryProgress = new ClipDrawable(primaryProgressReverse, Gravity.LEFT, ClipDrawable.HORIZONTAL);


        // Array order is draw order: the background is painted first and the primary progress
        // last, on top.
        LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{bg, secondProgress, primaryProgress});
        // ProgressBar finds these layers by id, not by position, so the ids must match the layer
        // contents.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.secondaryProgress);
        progressDrawable.setId(2, android.R.id.progress);
        // Only the background track is held to the fixed height and centred. The two progress
        // layers fill the full bounds.
        progressDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
        progressDrawable.setLayerHeight(0, height);
        return progressDrawable;
    }


    // 辅助方法：降低颜色透明度
    public static int withAlpha(int color, float alpha) {
        // The cast applies to the scaled alpha before the shift, and the low 24 RGB bits are kept.
        // Factors from 0 to 1 keep the result within 0–255. For example, alpha 255 × 0.4 becomes
        // 102, which is 0x66 in the top byte.
        return (int) (Color.alpha(color) * alpha) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * 创建一个包含三个层级的 LayerDrawable，用于自定义 SeekBar 的进度条样式。
     *
     * @param context           上下文，用于获取资源。
     * @param backgroundDrawable 背景 Drawable，表示 SeekBar 的轨道背景。
     * @param progressDrawable   进度 Drawable，表示主进度条。
     * @param secondaryDrawable  次要进度 Drawable，表示次要进度条（如缓冲进度）。
     * @return 配置好的 LayerDrawable，如果输入参数无效则返回 null。
     */
    public static LayerDrawable createLayerDrawable(Context context, Drawable backgroundDrawable, Drawable progressDrawable, Drawable secondaryDrawable) {
        // This passes the positive dimension explicitly, the same way createSeekBarGearDrawable
        // does.
        int gearHeightPx = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        return createSeekBarLayerDrawable(context, backgroundDrawable, progressDrawable, secondaryDrawable, gearHeightPx);
    }


    public static LayerDrawable createSeekBarLayerDrawable(Context context, Drawable bgDrawable, Drawable progressDrawable, Drawable secondaryDrawable, int gearHeightPx) {
        // A missing track or a missing primary drawable gives no layer at all. A missing secondary
        // drawable is tolerated.
        if (bgDrawable == null || progressDrawable == null) {
            return null;
        }
        // 计算实际高度
        int height = gearHeightPx > 0 ? gearHeightPx : context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);

        // 创建进度Drawable
        ScaleDrawable progress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, GRADIENT_HEIGHT_UNCHANGE);

        // 创建次要进度Drawable（默认使用背景Drawable）
        if (secondaryDrawable == null) {
            // A fresh instance is built from the track's ConstantState, because one Drawable
            // instance has a single set of bounds and callback and cannot serve as two layers. If
            // the track has no constant state, the secondary layer wraps null.
            Drawable.ConstantState bgState = bgDrawable.getConstantState();
            secondaryDrawable = bgState != null ? bgState.newDrawable(context.getResources()) : null;
        }
        // No ClipDrawable is used in this builder, so the progress layers are only narrowed by
        // level through scaling.
        ScaleDrawable secondProgress = new ScaleDrawable(secondaryDrawable, Gravity.LEFT, 1, GRADIENT_HEIGHT_UNCHANGE);

        // Because array order is draw order, the secondary layer here is painted over the primary
        // one.
        LayerDrawable progressLayer = new LayerDrawable(new Drawable[]{
                bgDrawable,  // 背景轨道
                progress,    // 主要进度条
                secondProgress // 次要进度条（缓冲进度等）
        });

        // The ids follow the array order given above, so progress is layer 1 and secondaryProgress
        // is layer 2.
        progressLayer.setId(0, android.R.id.background);
        progressLayer.setId(1, android.R.id.progress);
        progressLayer.setId(2, android.R.id.secondaryProgress);

        progressLayer.setLayerGravity(0, Gravity.CENTER_VERTICAL);
        progressLayer.setLayerGravity(1, Gravity.CENTER_VERTICAL);
        progressLayer.setLayerGravity(2, Gravity.CENTER_VERTICAL);

        // Unlike the gear builder, all three layers are held to the same centred height.
        progressLayer.setLayerHeight(0, height);
        progressLayer.setLayerHeight(1, height);
        progressLayer.setLayerHeight(2, height);

        return progressLayer;
    }


    /**
     * Sentinel meaning "no size"; every call in this class passes it for both dimensions, so the
     * shapes have no intrinsic size and stretch to their layer bounds.
     */
    private static final int GRADIENT_WIDTH_UNCHANGE = -1;
    private static final int GRADIENT_HEIGHT_UNCHANGE = -1;

    /**
     * 创建纯色形状的 GradientDrawable。
     * @param width  宽度，单位为像素，-1表示不设置。
     * @param height 高度，单位为像素，-1表示不设置。
     * @param color  填充颜色。
     * @param coner  是否为圆角矩形，否则为椭圆。
     * @param radius 圆角半径，仅在 coner 为 true 时生效。
     * @return 配置好的 GradientDrawable。
     */
    public static GradientDrawable createGradientDrawable(int width, int height, int color, boolean coner, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        // 设置宽度和高度
        if (width != GRADIENT_WIDTH_UNCHANGE && height != GRADIENT_HEIGHT_UNCHANGE) { // -1表示不更改
            // A size is set only when both dimensions are given. With a width of 20 and a height
            // of -1, no size is applied.
            drawable.setSize(width, height);
        }
        // 设置为矩形形状
        if (coner) {
            // The radius only matters for rectangles. With the 0 used throughout this class, the
            // corners are square.
            drawable.setShape(GradientDrawable.RECTANGLE);
            // 设置圆角
            drawable.setCornerRadius(radius);
        } else {
            drawable.setShape(GradientDrawable.OVAL);
        }
        // 设置颜色
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 将 dp 单位转换为像素值。
     * @param context 上下文，用于获取屏幕密度。
     * @param dp      要转换的 dp 值。
     * @return 转换后的像素值。
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 3 dp at density 2.625 gives 7.875 + 0.5, which truncates to 8.
        return (int) (dp * density + 0.5f);
    }

    // 辅助方法：创建禁用/默认两种状态的Drawable
    public static StateListDrawable createStateListDrawable(Context context, Drawable normalDrawable, Drawable disabledDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the disabled entry must come
        // before the catch-all entry.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable); // 禁用状态
        // An empty state set matches every state, so this entry must stay last.
        drawable.addState(new int[]{}, normalDrawable); // 默认状态
        return drawable;
    }



    public static StateListDrawable createStateDrawable(Drawable defaultDrawable, Drawable pressedDrawable, Drawable checkedDrawable) {
        // Without a default drawable there is nothing to fall back on, so the caller gets null.
        if (defaultDrawable == null) {
            return null;
        }
        // 创建状态选择器
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed is checked before selected. A view that is both pressed and selected therefore
        // shows pressedDrawable.
        if (pressedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (checkedDrawable != null) {
            // checkedDrawable is shown for the selected state, not the checked state.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        }
        // 默认状态
        stateListDrawable.addState(new int[]{}, defaultDrawable);
        return stateListDrawable;
    }



    /**
     * 获取系统属性值，如果属性未设置或读取失败，则返回默认值
     *
     * @param key          系统属性的键名
     * @param defaultValue 属性未设置时的默认值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // The SystemProperties class is reached by reflection. Its get method is static, so
            // invoke takes a null receiver.
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Any failure, such as a missing class or method, denied access or an invocation
            // error, yields defaultValue, just as an unset key does.
            return defaultValue;
        }
    }


    public static VVectorDrawableCompatInternal createVectorDrawable(Context context, int style, @DrawableRes int id) {
        // Wrapping the context with the style lets theme attributes referenced by the vector
        // resource resolve against that style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, style);
        // Calling mutate gives this instance its own state, so the color changes made by the
        // setters below stay on this drawable.
        return (VVectorDrawableCompatInternal) VVectorDrawableCompatInternal
                .create(context.getResources(), id, contextThemeWrapper.getTheme()).mutate();
    }

    //Looks up the named path in the vectorDrawable and modifies its FillColor
    public static Drawable setVectorFillColor(Context context, @DrawableRes int resId, String name, int fillColor) {
        VVectorDrawableCompatInternal vectorDrawableCompat = createVectorDrawable(context, 0, resId);
        if (vectorDrawableCompat != null) {
            Object target = vectorDrawableCompat.getTargetByName(name);
            // Only full paths are recolored. A group, or a name that is not found, leaves the
            // drawable unchanged.
            if (target instanceof VVectorDrawableCompatInternal.VFullPath) {
                ((VVectorDrawableCompatInternal.VFullPath) target).setFillColor(fillColor);
            }
        }
        // The drawable is returned whether or not the named path was found.
        return vectorDrawableCompat;
    }



    //Looks up the named path in the vectorDrawable and modifies its StrokeColor
    public static Drawable setVectorStrokeColor(Context context, @DrawableRes int resId, String name, int strokeColor) {
        VVectorDrawableCompatInternal vectorDrawableCompat = createVectorDrawable(context, 0, resId);
        if (vectorDrawableCompat != null) {
            Object target = vectorDrawableCompat.getTargetByName(name);
            if (target instanceof VVectorDrawableCompatInternal.VFullPath) {
                ((VVectorDrawableCompatInternal.VFullPath) target).setStrokeColor(strokeColor);
            }
        }
        return vectorDrawableCompat;
    }


}
