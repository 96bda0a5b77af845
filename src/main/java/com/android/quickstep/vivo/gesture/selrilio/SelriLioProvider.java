/*
 * Holds the tuning values for the spring and interpolator animation that restores the window rect
 * and icon on the way home, and picks a concrete provider for the current animation strategy. The
 * static get reads the strategy from BackHomeAnimationHelper, the non-visual flag from
 * LauncherEnvironmentManager, and two static flags set by setReturnToCenter and setIsShapeIcon, so
 * those two setters must run before get for the choice to reflect them. Apart from the
 * interpolator defaults and rectEndScale, every field starts at zero here and gets its value only
 * from code that assigns it, such as a subclass, or from a setter. Getters hand the values to the
 * animation, and the rect and launcher stiffness getters divide by
 * GestureConfig.EXIT_APP_VELOCITY_RATIO on every read. getFloat and getLong turn system properties
 * into numbers and fall back to a default when parsing fails.
 */
package com.android.quickstep.vivo.gesture.selrilio;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickStepDebugConfig;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.gesture.GestureConfig;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.util.SystemPropertiesUtils;

/**
 * 手势插值器参数提供类
 */
public abstract class SelriLioProvider {
    private static final String TAG = "SelriLioProvider";

    /**
     * Static, so one value is shared by all providers and persists until changed; get reads it
     * only when return-to-center is off.
     */
    private static boolean mIsShapeIcon;
    /**
     * Static and checked first in get, so while true every strategy yields its ToCenter provider
     * whatever the icon shape is.
     */
    private static boolean sReturnToCenter;

    protected float iconWeightDefaultSquare; // 默认高宽比（1:1）时，开始恢复图标时width方向的插值比例的权重
    protected float iconWeightVerticalRectangle; // 竖直方向长方形时，开始恢复图标时width方向的插值比例的权重
    protected float iconWeightHorizontalRectangle; // 水平方向长方形时，开始恢复图标时width方向的插值比例的权重
    protected float iconWeightBiggerSquare; // 比默认（1:1）正方形还大的正方形时，开始恢复图标时width方向的插值比例的权重
    /**
     * The defaults put both control points on the diagonal from (0,0) to (1,1). A cubic Bézier
     * with such control points is a straight line, so until a setter or subclass changes them,
     * icon progress follows the raw progress linearly.
     */
    protected float iconProgressPathInterpolatorX1 = 0.0F, iconProgressPathInterpolatorY1 = 0.0F,
            iconProgressPathInterpolatorX2 = 1.0F, iconProgressPathInterpolatorY2 = 1.0F; // iconProgress插值参数
    protected float rectStartVelocityWidthRatio; // rect width 开始恢复初速度比例
    protected float rectStartVelocityCenterxRatio; // rect center x 开始恢复初速度比例
    protected float rectStartVelocityCenteryRatio; // rect center y 开始恢复初速度比例
    protected float rectAlphaStartDelay; // rect开始渐变的时机（距离开始参照物 x 的长度）
    protected float rectCornerRadiusDest; // rect恢复过程的圆角大小
    protected float rectScreenEdgeDistance; // rect与屏幕边缘的保留距离
    protected float rectStartBlurClarity; // 开始恢复时背景的模糊透明度
    /**
     * Stored raw. All six getters for these divide by EXIT_APP_VELOCITY_RATIO, so the value a
     * caller reads is not the value that was set.
     */
    protected float rectCenterXStiffness, rectCenterYStiffness, rectWidthStiffness,
            rectHeightClipProgressStiffness, rectAlphaStiffness, rectCornerRadiusStiffness;
    /**
     * Unlike the stiffnesses above, the damping ratios are returned exactly as stored.
     */
    protected float rectCenterXDampingRatio, rectCenterYDampingRatio, rectWidthDampingRatio,
            rectHeightClipProgressDampingRatio, rectAlphaDampingRatio, rectCornerRadiusDampingRatio;
    /**
     * The 1.0 default means no extra scale at the end of the restore unless a subclass or
     * setRectEndScale overrides it.
     */
    protected float rectEndScale = 1.0F; // 恢复结束时应该选择的缩放值
    /**
     * The wallpaper stiffness is returned unscaled, unlike the rect stiffness fields, so the two
     * groups are not in the same units as read.
     */
    protected float rectWallpaperStartScale, rectWallpaperScaleStiffness, rectWallpaperScaleDampingRatio; // 壁纸缩放参数
    /**
     * Kept as long and returned unchanged; nothing in this class converts or checks their unit or
     * sign.
     */
    protected long rectAlphaStartDelayTime, rectHeightClipProgressStartDelayTime; // rect alpha延迟渐变时机，rect height clip progress延迟开始插值时机
    /**
     * Both dynamic blur spring values are returned unscaled.
     */
    protected float rectDynamicBlurClarityStiffness, rectDynamicBlurClarityDumpingRatio; // rect动态模糊透明度参数
    protected float rectScaleMinimum; // rect缩放的最小值
    protected float alphaStartWidthRatio; // 返回首页过程中开始对图标从合并原本形状修改成原始形状（缓慢复原）所需要的进度的正负偏差范围
    /**
     * The launcher stiffness is divided by EXIT_APP_VELOCITY_RATIO on read, but its damping ratio
     * is not.
     */
    protected float rectLauncherScaleStiffness, rectLauncherScaleDampingRatio; // 恢复过程中首页缩放变化参数

    /**
     * 获取相应的AnimParamProvider类
     * @param context 上下文
     * @return SelriLioProvider类
     */
    public static SelriLioProvider get(Context context) {
        // Delegates with isForTask false. Irregular and ToCenter providers ignore that flag
        // anyway, so it only matters for the plain providers.
        return get(context, false);
    }

    /**
     * 获取恢复正常插值器
     * @param context 上下文
     * @param isForTask true 为 task 版本
     * @return 对应动画类型的参数提供类
     */
    public static SelriLioProvider get(Context context, boolean isForTask) {
        // The strategy is read afresh on every call, and each call builds a new instance. A caller
        // that keeps an old provider will not see later strategy changes, and setter overrides
        // made on one instance are not carried into the next.
        int animType = BackHomeAnimationHelper.getInstance(context).getStrategy();
        boolean isNonVisual = LauncherEnvironmentManager.getInstance().isNonVisual();
        // A local copy of the static flag, used by both the log line and the branches below.
        boolean returnToCenter = sReturnToCenter;
        LogUtils.i(TAG, "get: animType=" + animType + ", returnToCenter=" + returnToCenter + ", mIsShapeIcon=" + mIsShapeIcon);

        // Within each strategy, return-to-center wins over shape icon, which wins over the plain
        // provider. ToCenter providers take no arguments, irregular ones take only isNonVisual,
        // and plain ones take both flags. For example, with animType 2, return-to-center false and
        // shape icon true, the result is MediumIrregularSelriLioProvider(isNonVisual), and
        // isForTask is dropped.
        if (animType == 3) { // comfort
            if (returnToCenter) {
                return new ComfortToCenterSelriLioProvider();
            } else if (mIsShapeIcon) {
                return new ComfortIrregularSelriLioProvider(isNonVisual);
            } else {
                return new ComfortSelriLioProvider(isForTask, isNonVisual);
            }
        } else if (animType == 2) { // medium
            if (returnToCenter) {
                return new MediumToCenterSelriLioProvider();
            } else if (mIsShapeIcon) {
                return new MediumIrregularSelriLioProvider(isNonVisual);
            } else {
                return new MediumSelriLioProvider(isForTask, isNonVisual);
            }
        } else if (animType == 1) { // quick
            if (returnToCenter) {
                return new QuickToCenterSelriLioProvider();
            } else if (mIsShapeIcon) {
                return new QuickIrregularSelriLioProvider(isNonVisual);
            }
            // Reached in the quick branch only when neither static flag is set.
            return new QuickSelriLioProvider(isForTask, isNonVisual);
        }
        // Any other strategy value, for example 0, falls back to the plain medium provider. It
        // ignores both static flags, so return-to-center and shape icon have no effect in that
        // case.
        return new MediumSelriLioProvider(isForTask, isNonVisual);
    }

    /**
     * 获取配置参数的float值
     * @param key 配置参数名
     * @param defValue 默认值
     * @return 解析得到的值，解析失败时返回defValue
     */
    public static float getFloat(String key, float defValue) {
        // A missing property yields the empty default. Float.valueOf throws NumberFormatException
        // on it, so the catch returns defValue. "0.5" parses to 0.5f, while text such as "NaN" or
        // "Infinity" also parses and is passed through rather than replaced. A null from the
        // lookup would raise NullPointerException, which the broad catch maps to defValue as well.
        String sp = SystemPropertiesUtils.get(key, "");
        try{
            return Float.valueOf(sp);
        }catch (Exception e){
            return defValue;
        }
    }

    /**
     * 获取相应配置参数
     */
    public static long getLong(String key, long defValue) {
        // Long.valueOf accepts only whole decimal numbers. "200" gives 200, but "1.5", an empty
        // string, or a value beyond the long range throws, and the catch returns defValue.
        String sp = SystemPropertiesUtils.get(key, "");
        try {
            return Long.valueOf(sp);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 设置icon形状
     * @param isShapeIcon icon形状是异性icon true or 圆形/方形 false
     */
    public static void setIsShapeIcon(boolean isShapeIcon) {
        // Only the logging depends on the debug flag; the assignment below always happens.
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIsShapeIcon: isShapeIcon=" + isShapeIcon);
        }
        // Changes only what later get calls build. Providers already created keep the values they
        // were built with.
        mIsShapeIcon = isShapeIcon;
    }

    /**
     * 设置是否需要回到中间
     */
    public static void setReturnToCenter(boolean returnToCenterIn) {
        // Unlike the other setters, this one does not log. The flag takes precedence over the
        // shape icon flag in get.
        sReturnToCenter = returnToCenterIn;
    }

    /**
     * 设置iconProgress插值参数x1
     */
    public void setIconProgressPathInterpolatorX1(float x1) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconProgressPathInterpolatorX1: " + x1);
        }
        // Instance setters change only this object. Because get always returns a fresh instance,
        // any runtime override must be applied again to each provider in use.
        iconProgressPathInterpolatorX1 = x1;
    }

    /**
     * 设置iconProgress插值参数y1
     */
    public void setIconProgressPathInterpolatorY1(float y1) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconProgressPathInterpolatorY1: " + y1);
        }
        iconProgressPathInterpolatorY1 = y1;
    }

    /**
     * 设置iconProgress插值参数x2
     */
    public void setIconProgressPathInterpolatorX2(float x2) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconProgressPathInterpolatorX2: " + x2);
        }
        iconProgressPathInterpolatorX2 = x2;
    }

    /**
     * 设置iconProgress插值参数y2
     */
    public void setIconProgressPathInterpolatorY2(float y2) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconProgressPathInterpolatorY2: " + y2);
        }
        iconProgressPathInterpolatorY2 = y2;
    }

    /**
     * 设置默认高宽比（1:1）时，开始恢复图标时width方向的插值比例的权重
     */
    public void setIconWeightDefaultSquare(float weight) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconWeightDefaultSquare: " + weight);
        }
        iconWeightDefaultSquare = weight;
    }

    /**
     * 设置竖直方向长方形时，开始恢复图标时width方向的插值比例的权重
     */
    public void setIconWeightVerticalRectangle(float weight) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconWeightVerticalRectangle: " + weight);
        }
        iconWeightVerticalRectangle = weight;
    }

    /**
     * 设置水平方向长方形时，开始恢复图标时width方向的插值比例的权重
     */
    public void setIconWeightHorizontalRectangle(float weight) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconWeightHorizontalRectangle: " + weight);
        }
        iconWeightHorizontalRectangle = weight;
    }

    /**
     * 设置比默认（1:1）正方形还大的正方形时，开始恢复图标时width方向的插值比例的权重
     */
    public void setIconWeightBiggerSquare(float weight) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIconWeightBiggerSquare: " + weight);
        }
        iconWeightBiggerSquare = weight;
    }

    /**
     * 设置rect width开始恢复初速度比例
     */
    public void setRectStartVelocityWidthRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityWidthRatio: " + ratio);
        }
        rectStartVelocityWidthRatio = ratio;
    }

    /**
     * 设置rect center x开始恢复初速度比例
     */
    public void setRectStartVelocityCenterxRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityCenterxRatio: " + ratio);
        }
        rectStartVelocityCenterxRatio = ratio;
    }

    /**
     * 设置rect center y开始恢复初速度比例
     */
    public void setRectStartVelocityCenteryRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityCenteryRatio: " + ratio);
        }
        rectStartVelocityCenteryRatio = ratio;
    }

    /**
     * 设置开始渐变的时机（距离开始参照物 x 的长度）
     */
    public void setRectAlphaStartDelay(float delay) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaStartDelay: " + delay);
        }
        rectAlphaStartDelay = delay;
    }

    /**
     * 设置恢复过程的圆角大小
     */
    public void setRectCornerRadiusDest(float radius) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusDest: " + radius);
        }
        rectCornerRadiusDest = radius;
    }

    /**
     * 设置rect与屏幕边缘的保留距离
     */
    public void setRectScreenEdgeDistance(float distance) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectScreenEdgeDistance: " + distance);
        }
        rectScreenEdgeDistance = distance;
    }

    /**
     * 设置开始恢复时背景的模糊透明度
     */
    public void setRectStartBlurClarity(float clarity) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartBlurClarity: " + clarity);
        }
        rectStartBlurClarity = clarity;
    }

    /**
     * 设置弹簧参数
     */
    public void setRectCenterXStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterXStiffness: " + stiffness);
        }
        // Stores the raw value. The getter returns it divided by EXIT_APP_VELOCITY_RATIO, so
        // setting 400 makes getRectCenterXStiffness return 400 / EXIT_APP_VELOCITY_RATIO.
        rectCenterXStiffness = stiffness;
    }
    public void setRectCenterYStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterYStiffness: " + stiffness);
        }
        rectCenterYStiffness = stiffness;
    }
    public void setRectWidthStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWidthStiffness: " + stiffness);
        }
        // Like the other rect stiffness setters, this stores the raw value and the division
        // happens on read.
        rectWidthStiffness = stiffness;
    }
    public void setRectHeightClipProgressStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightProgressStiffness: " + stiffness);
        }
        rectHeightClipProgressStiffness = stiffness;
    }
    public void setRectAlphaStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaStiffness: " + stiffness);
        }
        rectAlphaStiffness = stiffness;
    }
    public void setRectCornerRadiusStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusStiffness: " + stiffness);
        }
        rectCornerRadiusStiffness = stiffness;
    }
    public void setRectCenterXDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterXDampingRatio: " + ratio);
        }
        // Damping ratios are stored and later returned unchanged, with no scaling on either side.
        rectCenterXDampingRatio = ratio;
    }
    public void setRectCenterYDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterYDampingRatio: " + ratio);
        }
        rectCenterYDampingRatio = ratio;
    }
    public void setRectWidthDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWidthDampingRatio: " + ratio);
        }
        rectWidthDampingRatio = ratio;
    }
    public void setRectHeightClipProgressDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightProgressDampingRatio: " + ratio);
        }
        rectHeightClipProgressDampingRatio = ratio;
    }
    public void setRectAlphaDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaDampingRatio: " + ratio);
        }
        rectAlphaDampingRatio = ratio;
    }
    public void setRectCornerRadiusDampingRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusDampingRatio: " + ratio);
        }
        rectCornerRadiusDampingRatio = ratio;
    }

    /**
     * 设置恢复结束时应该选择的缩放值
     */
    public void setRectEndScale(float endScale) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.d(TAG, "setRectEndScale: " + endScale);
        }
        // Overrides the 1.0 default for this instance only.
        rectEndScale = endScale;
    }

    /**
     * 设置壁纸缩放开始恢复时的缩放值
     */
    public void setRectWallpaperStartScale(float startScale) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperStartScale: " + startScale);
        }
        rectWallpaperStartScale = startScale;
    }

    /**
     * 设置壁纸缩放弹簧K
     */
    public void setRectWallpaperScaleStiffness(float scaleStiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperScaleStiffness: " + scaleStiffness);
        }
        // Stored and later returned without the velocity ratio division applied to the rect
        // stiffnesses.
        rectWallpaperScaleStiffness = scaleStiffness;
    }

    /**
     * 设置壁纸缩放弹簧阻尼
     */
    public void setRectWallpaperScaleDampingRatio(float scaleDampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperScaleDampingRatio: " + scaleDampingRatio);
        }
        rectWallpaperScaleDampingRatio = scaleDampingRatio;
    }

    /**
     * 设置rect alpha延迟渐变时机
     */
    public void setRectAlphaStartDelayTime(long alphaStartDelayTime) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaStartDelayTime: " + alphaStartDelayTime);
        }
        // Stored as given; this class does not reject negative delays.
        rectAlphaStartDelayTime = alphaStartDelayTime;
    }

    /**
     * 设置rect height clip progress延迟开始插值时机
     */
    public void setRectHeightClipProgressStartDelayTime(long heightClipProgressStartDelayTime) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightClipProgressStartDelayTime: " + heightClipProgressStartDelayTime);
        }
        rectHeightClipProgressStartDelayTime = heightClipProgressStartDelayTime;
    }

    /**
     * 设置rect动态模糊透明度的弹簧参数
     */
    public void setRectDynamicBlurClarityStiffness(float clarityStiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectDynamicBlurClarityStiffness: " + clarityStiffness);
        }
        // The blur spring values round-trip unchanged through their getters.
        rectDynamicBlurClarityStiffness = clarityStiffness;
    }
    public void setRectDynamicBlurClarityDumpingRatio(float clarityDampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectDynamicBlurClarityDumpingRatio: " + clarityDampingRatio);
        }
        rectDynamicBlurClarityDumpingRatio = clarityDampingRatio;
    }

    /**
     * 设置rect缩放的最小值
     */
    public void setRectScaleMinimum(float scaleMinimum) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectScaleMinimum: " + scaleMinimum);
        }
        // Stored as given; this class does not clamp it against rectEndScale or any other scale.
        rectScaleMinimum = scaleMinimum;
    }

    /**
     * 设置开始对图标从合并原本形状修改成原始形状（缓慢复原）所需要的进度的正负偏差范围
     */
    public void setAlphaStartWidthRatio(float alphaStartWidthRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setAlphaStartWidthRatio: " + alphaStartWidthRatio);
        }
        // The this. qualifier is needed because the parameter has the same name as the field.
        this.alphaStartWidthRatio = alphaStartWidthRatio;
    }

    /**
     * 设置首页缩放变化弹簧参数
     */
    public void setRectLauncherScaleStiffness(float launcherScaleStiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectLauncherScaleStiffness: " + launcherScaleStiffness);
        }
        // Stored raw; getRectLauncherScaleStiffness divides it by EXIT_APP_VELOCITY_RATIO.
        rectLauncherScaleStiffness = launcherScaleStiffness;
    }
    public void setRectLauncherScaleDampingRatio(float launcherScaleDampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectLauncherScaleDampingRatio: " + launcherScaleDampingRatio);
        }
        rectLauncherScaleDampingRatio = launcherScaleDampingRatio;
    }

    /**
     * 获取默认高宽比（1:1）时，开始恢复图标时width方向的插值比例的权重
     */
    public float getIconWeightDefaultSquare() {
        // The icon weight and interpolator getters return stored values directly, either the field
        // defaults or whatever was last assigned.
        return iconWeightDefaultSquare;
    }

    /**
     * 获取竖直方向长方形时，开始恢复图标时width方向的插值比例的权重
     */
    public float getIconWeightVerticalRectangle() {
        return iconWeightVerticalRectangle;
    }

    /**
     * 获取水平方向长方形时，开始恢复图标时width方向的插值比例的权重
     */
    public float getIconWeightHorizontalRectangle() {
        return iconWeightHorizontalRectangle;
    }

    /**
     * 获取比默认（1:1）正方形还大的正方形时，开始恢复图标时width方向的插值比例的权重
     */
    public float getIconWeightBiggerSquare() {
        return iconWeightBiggerSquare;
    }

    /**
     * 获取iconProgress插值参数x1
     */
    public float getIconProgressPathInterpolatorX1() {
        return iconProgressPathInterpolatorX1;
    }

    /**
     * 获取iconProgress插值参数y1
     */
    public float getIconProgressPathInterpolatorY1() {
        return iconProgressPathInterpolatorY1;
    }

    /**
     * 获取iconProgress插值参数x2
     */
    public float getIconProgressPathInterpolatorX2() {
        return iconProgressPathInterpolatorX2;
    }

    /**
     * 获取iconProgress插值参数y2
     */
    public float getIconProgressPathInterpolatorY2() {
        return iconProgressPathInterpolatorY2;
    }

    /**
     * rect width开始恢复初速度比例
     */
    public float getRectStartVelocityWidthRatio() {
        // The velocity ratio getters return the stored ratio as is; applying it to an actual
        // velocity is left to the caller.
        return rectStartVelocityWidthRatio;
    }

    /**
     * rect center x开始恢复初速度比例
     */
    public float getRectStartVelocityCenterxRatio() {
        return rectStartVelocityCenterxRatio;
    }

    /**
     * rect center y开始恢复初速度比例
     */
    public float getRectStartVelocityCenteryRatio() {
        return rectStartVelocityCenteryRatio;
    }

    /**
     * 获取开始渐变的时机
     */
    public float getRectAlphaStartDelay() {
        return rectAlphaStartDelay;
    }

    /**
     * 获取恢复过程的圆角大小
     */
    public float getRectCornerRadiusDest() {
        return rectCornerRadiusDest;
    }

    /**
     * 获取圆角动态化参数稳定刚度
     */
    public float getRectCornerRadiusStiffness() {
        // Divides on every read, so a caller sees the stored value scaled by the exit velocity
        // ratio rather than what setRectCornerRadiusStiffness received.
        return rectCornerRadiusStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    /**
     * 获取rect与屏幕边缘的保留距离
     * @return rect屏幕边缘保留距离
     */
    public float getRectScreenEdgeDistance() {
        return rectScreenEdgeDistance;
    }

    /**
     * 获取开始恢复时背景的模糊透明度
     * @return 模糊透明度
     */
    public float getRectStartBlurClarity() {
        return rectStartBlurClarity;
    }

    /**
     * 获取弹簧参数
     * @return 弹簧特征参数
     */
    public float getRectCenterXStiffness() {
        // The five rect stiffness getters from here on share the corner radius getter's rule:
        // stored value divided by EXIT_APP_VELOCITY_RATIO.
        return rectCenterXStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    public float getRectCenterYStiffness() {
        return rectCenterYStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    public float getRectWidthStiffness() {
        return rectWidthStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    public float getRectHeightClipProgressStiffness() {
        return rectHeightClipProgressStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    public float getRectAlphaStiffness() {
        return rectAlphaStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    /**
     * The damping ratio getters return stored values unscaled, so only stiffness is adjusted by
     * the velocity ratio.
     */
    public float getRectCenterXDampingRatio() {
        return rectCenterXDampingRatio;
    }
    public float getRectCenterYDampingRatio() {
        return rectCenterYDampingRatio;
    }
    public float getRectWidthDampingRatio() {
        return rectWidthDampingRatio;
    }
    public float getRectHeightClipProgressDampingRatio() {
        return rectHeightClipProgressDampingRatio;
    }
    public float getRectAlphaDampingRatio() {
        return rectAlphaDampingRatio;
    }
    public float getRectCornerRadiusDampingRatio() {
        return rectCornerRadiusDampingRatio;
    }
    /**
     * 获取恢复结束时应该选择的缩放值
     * @return rect缩放值
     */
    public float getRectEndScale() {
        // Returns 1.0 unless overridden.
        return rectEndScale;
    }

    /**
     * 获取壁纸缩放开始恢复时的缩放值
     * @return 缩放值
     */
    public float getRectWallpaperStartScale() {
        return rectWallpaperStartScale;
    }

    /**
     * 获取壁纸缩放弹簧K
     * @return 弹簧K
     */
    public float getRectWallpaperScaleStiffness() {
        // Unlike getRectCenterXStiffness and the other rect stiffness getters, this one applies no
        // velocity ratio division.
        return rectWallpaperScaleStiffness;
    }

    /**
     * 获取壁纸缩放弹簧阻尼
     * @return 壁纸缩放阻尼
     */
    public float getRectWallpaperScaleDampingRatio() {
        return rectWallpaperScaleDampingRatio;
    }

    /**
     * 获取rect alpha延迟渐变时机
     */
    public long getRectAlphaStartDelayTime() {
        // Returned as the long that was stored; callers supply the time unit.
        return rectAlphaStartDelayTime;
    }

    /**
     * 获取rect height clip progress延迟开始插值时机
     * @return 延迟时间
     */
    public long getRectHeightClipProgressStartDelayTime() {
        return rectHeightClipProgressStartDelayTime;
    }

    /**
     * 获取rect动态模糊透明度的弹簧参数
     */
    public float getRectDynamicBlurClarityStiffness() {
        // Returned unscaled, unlike the rect and launcher stiffness getters.
        return rectDynamicBlurClarityStiffness;
    }
    public float getRectDynamicBlurClarityDumpingRatio() {
        return rectDynamicBlurClarityDumpingRatio;
    }

    /**
     * 获取rect缩放的最小值
     */
    public float getRectScaleMinimum() {
        // Returns zero unless assigned, since the field has no default here.
        return rectScaleMinimum;
    }

    /**
     * 获取开始对图标从合并原本形状修改成原始形状（缓慢复原）所需要的进度的正负偏差范围
     */
    public float getAlphaStartWidthRatio() {
        return alphaStartWidthRatio;
    }

    /**
     * 获取首页缩放变化弹簧参数
     */
    public float getRectLauncherScaleStiffness() {
        // Divided by the same ratio as the rect stiffnesses, while the matching damping ratio
        // below is returned as stored.
        return rectLauncherScaleStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }
    public float getRectLauncherScaleDampingRatio() {
        return rectLauncherScaleDampingRatio;
    }
}
