/*
 * Supplies the spring parameters (stiffness, damping ratio, start delays, alpha ratios, scales,
 * blur clarity and start-velocity ratios) for the app-to-home window animation, and picks which
 * concrete subclass to hand out. get combines the BackHomeAnimationHelper strategy with two static
 * flags, mIsShapeIcon and sReturnToCenter. getInstanceBySceneType sets those flags before it calls
 * get, so the flags must be set before get runs. Values live in protected fields that callers read
 * through getters; several getters divide stiffness by GestureConfig.EXIT_APP_VELOCITY_RATIO. The
 * static getFloat, getInt, getLong and getString read system properties only while sDebugParams,
 * refreshed on each get call, is true.
 */
package com.android.quickstep.gesture.selrilio;

import android.content.Context;
import android.util.FtFeature;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.QuickStepDebugConfig;
import com.android.quickstep.gesture.GestureConfig;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.util3.LauncherUtilities;
import app.util3.SystemPropertyUtils;

/**
 * Provide animation parameters and setters
 */
public abstract class SelriLioProvider {
    private static final String TAG = "SelriLioProvider";

    /**
     * Animation version values; get falls back to ANIMA_NORMAL and passes the resolved string to
     * the non-center constructors.
     */
    public static final String ANIMA_SPRING_BACK = "0";
    public static final String ANIMA_NORMAL = "1";
    /**
     * Feature name and attribute key queried through FtFeature in get to choose the animation
     * version string.
     */
    private static final String LAUNCHER_ANIMA_VERSION_FEATURE = "vivo.software.launcher.animationversion";
    private static final String LAUNCHER_ANIMA_VERSION_ATTR = "version";

    /**
     * Returned unchanged by its getter, with no velocity-ratio scaling.
     */
    protected float heightClipProgressMinVisibleChange;

    /**
     * Open-app alpha ratios, stored and returned as set.
     */
    protected float openappAlphaStartRatio;
    protected float openappAlphaEndRatio;

    protected float closeappAlphaStartRatio;
    protected float closeappAlphaEndRatio;

    /**
     * Held unscaled; getRectHeightClipProgressStiffness divides it by EXIT_APP_VELOCITY_RATIO, so
     * the getter does not echo the setter's value.
     */
    protected float rectHeightClipProgressStiffness;
    protected float rectHeightClipProgressDampingRatio;
    protected long rectHeightClipProgressStartDelayTime;

    /**
     * In this block the alpha, corner radius, width, center X, center Y and launcher scale
     * stiffness values are divided by EXIT_APP_VELOCITY_RATIO on read. The wallpaper scale
     * stiffness and all damping ratios are returned as stored.
     */
    protected long rectAlphaStartDelayTime;
    protected float rectAlphaStiffness;
    protected float rectAlphaDampingRatio;
    protected float rectCornerRadiusDest;
    protected float rectCornerRadiusStiffness;
    protected float rectCornerRadiusDampingRatio;
    protected float rectWidthStiffness;
    protected float rectWidthDampingRatio;
    protected float rectCenterXStiffness;
    protected float rectCenterXDampingRatio;
    protected float rectCenterYStiffness;
    protected float rectCenterYDampingRatio;
    protected float rectWallpaperStartScale;
    protected float rectWallpaperScaleStiffness;
    protected float rectWallpaperScaleDampingRatio;
    protected float rectScaleMinimum;
    protected float rectLauncherScaleStiffness;
    protected float rectLauncherScaleDampingRatio;
    /**
     * Starts at 1f, while the other fields begin at Java's zero defaults until a setter writes
     * them.
     */
    protected float rectEndScale = 1f;

    /**
     * Bar alpha stiffness values are returned without velocity-ratio scaling.
     */
    protected float fakeGestureBarAlphaStiffness;
    protected float fakeStatusBarAlphaStiffness;
    protected float alphaStartWidthRatio;

    /**
     * Blur clarity spring values, returned as stored.
     */
    protected float rectDynamicBlurClarityStiffness;
    protected float rectDynamicBlurClarityDumpingRatio;
    protected float rectStartBlurClarity;

    /**
     * Start-velocity ratios for center X, center Y and width, returned as stored.
     */
    protected float rectStartVelocityCenterxRatio;
    protected float rectStartVelocityCenteryRatio;
    protected float rectStartVelocityWidthRatio;

    /**
     * Process-wide flag shared by all instances; when returnToCenter is false and the strategy is
     * 1 to 3, it selects the Irregular subclass in get.
     */
    private static boolean mIsShapeIcon = false;
    /**
     * When true, get returns the ToCenter subclass for strategies 1 to 3, ahead of the shape
     * check. It stays set until setReturnToCenter changes it: scene 0 clears it, scene 3 sets it,
     * and scenes 1 and 2 leave it alone.
     */
    private static boolean sReturnToCenter = false;
    private static float sRecentsBlurClarity;
    /**
     * Copied from LauncherEnvironmentManager.sNormalSelriLioDebug at each get call; before the
     * first get it is false, so the static property readers return their defaults.
     */
    private static boolean sDebugParams;

    /**
     * Get animation parameters instance according to device animation type
     *
     * @param context Context
     * @return Animation parameters instance according to device animation type
     */
    public static SelriLioProvider get(Context context) {
        // Same selection as the two-argument form, with isLongRect fixed to false.
        return get(context, false);
    }

    /**
     * According to device animation type to get animation parameters instance
     *
     * @param context       Context
     * @param isLongRect The icon aspect ratio is long rect type
     * @return Animation parameters instance according to device animation type
     */
    public static SelriLioProvider get(Context context, boolean isLongRect) {
        // The strategy is read fresh on every call, so a changed setting takes effect on the next
        // provider request.
        BackHomeAnimationHelper backHomeAnimationHelper = BackHomeAnimationHelper.getInstance(context);
        int animType = backHomeAnimationHelper.getStrategy();
        // If the feature is unsupported, the version stays ANIMA_NORMAL; if supported, the
        // attribute value is used, with ANIMA_NORMAL as its fallback.
        String launcherAnimaVersion = ANIMA_NORMAL;
        if (FtFeature.isFeatureSupport(LAUNCHER_ANIMA_VERSION_FEATURE)) {
            launcherAnimaVersion = FtFeature.getFeatureAttribute(LAUNCHER_ANIMA_VERSION_FEATURE,
                    LAUNCHER_ANIMA_VERSION_ATTR, ANIMA_NORMAL);
        }
        // Snapshots the static flag so that the log line and the branch below see the same value.
        boolean returnToCenter = sReturnToCenter;
        // Refreshed here, so getFloat, getInt, getLong and getString follow the debug switch as of
        // the latest get call.
        sDebugParams = LauncherEnvironmentManager.sNormalSelriLioDebug;
        String fromTag = "get";
        String message = "animType=" + animType + ", returnToCenter=" + returnToCenter + ", mIsShapeIcon="
                + mIsShapeIcon + ", animaVersion=" + launcherAnimaVersion;
        LogUtils.i(TAG, fromTag + ": " + message);
        // True only when the icon controller reports the regular one-icon type and the platform is
        // Android 14 or later; only the comfort non-shape branch uses it.
        boolean isRegularOneIconType = IconController.getInstance(context).isRegularOneIconType()
                && LauncherUtilities.FeatureSupport.isAndroid14OrLater();
        // 3: comfort, 2: medium, 1: quick; anything else falls back to medium
        if (animType == 3) {
            // Example: animType 2, returnToCenter false and mIsShapeIcon true yields
            // MediumIrregularSelriLioProvider built with the resolved version string.
            if (returnToCenter) {
                return new ComfortToCenterSelriLioProvider();
            }
            if (mIsShapeIcon) {
                return new ComfortIrregularSelriLioProvider(launcherAnimaVersion);
            } else {
                return new ComfortSelriLioProvider(isLongRect,launcherAnimaVersion, isRegularOneIconType);
            }
        } else if (animType == 2) {
            if (returnToCenter) {
                return new MediumToCenterSelriLioProvider();
            }
            if (mIsShapeIcon) {
                return new MediumIrregularSelriLioProvider(launcherAnimaVersion);
            } else {
                return new MediumSelriLioProvider(isLongRect,launcherAnimaVersion);
            }
        } else if (animType == 1) {
            if (returnToCenter) {
                return new QuickToCenterSelriLioProvider();
            }
            if (mIsShapeIcon) {
                return new QuickIrregularSelriLioProvider(launcherAnimaVersion);
            } else {
                return new QuickSelriLioProvider(isLongRect,launcherAnimaVersion);
            }
        } else {
            // Any other strategy value, such as 0 or 4, yields MediumSelriLioProvider and ignores
            // both returnToCenter and mIsShapeIcon.
            return new MediumSelriLioProvider(isLongRect,launcherAnimaVersion);
        }
    }

    /**
     * Maps a scene type to a provider. Scene 0 is the icon path, 1 and 2 build fixed providers
     * without touching the static flags, and 3 is the return-to-center path. Any other type
     * returns null, which callers must handle.
     */
    public static SelriLioProvider getInstanceBySceneType(int type) {
        // Stays null when type matches no case.
        SelriLioProvider provider = null;
        IconController iconController = IconController.getInstance(LauncherApplication.getInstance());
        switch (type) {
            case 0:
                // The flags must be written before get, because get reads them; the icon
                // controller decides both the shape flag and the long-strip/widget argument.
                setIsShapeIcon(iconController.isIrregularIconType());
                // Clears a true value left behind by an earlier scene-3 call, so the icon path
                // does not return a ToCenter provider.
                setReturnToCenter(false);
                provider = get(LauncherApplication.getInstance(), iconController.isLongStripOrWidgetIcon());
                break;
            case 1:
                // The false argument is passed as is; this provider bypasses get, so the strategy
                // and static flags play no part.
                provider = new MultipleWindowAnimProvider(false);
                break;
            case 2:
                provider = new RightSideAnimProvider(false);
                break;
            case 3:
                // Leaves sReturnToCenter true afterwards. The get call uses isLongRect false, and
                // if the strategy is not 1 to 3 it still returns MediumSelriLioProvider.
                setReturnToCenter(true);
                provider = get(LauncherApplication.getInstance());
                break;
            default:
                break;
        }

        return provider;
    }

    /**
     * Returns def unless debug params are on; otherwise it parses the system property with
     * Float.valueOf, and any parse failure returns def. Example: a property of "350" gives 350f,
     * while "abc" gives def.
     */
    public static float getFloat(String src, float def) {
        if (!sDebugParams) {
            return def;
        }
        String value = SystemPropertyUtils.getProperty(src, "");
        try {
            return Float.valueOf(value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same gating as getFloat; Integer.valueOf rejects decimals, so a property of "2.5" returns
     * def.
     */
    public static int getInt(String src, int def) {
        if (!sDebugParams) {
            return def;
        }
        String value = SystemPropertyUtils.getProperty(src, "");
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same gating as getFloat; a value outside the long range or non-numeric text returns def.
     */
    public static long getLong(String src, long def) {
        if (!sDebugParams) {
            return def;
        }
        String value = SystemPropertyUtils.getProperty(src, "");
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * No parsing step, so def is passed as the property default and whatever string the lookup
     * yields is returned.
     */
    public static String getString(String src, String def) {
        if (!sDebugParams) {
            return def;
        }
        String value = SystemPropertyUtils.getProperty(src, def);
        return value;
    }

    public float getHeightClipProgressMinVisibleChange() {
        return heightClipProgressMinVisibleChange;
    }

    public float getCloseappAlphaStartRatio() {
        return closeappAlphaStartRatio;
    }

    public float getCloseappAlphaEndRatio() {
        return closeappAlphaEndRatio;
    }

    public float getOpenappAlphaStartRatio() {
        return openappAlphaStartRatio;
    }

    public float getOpenappAlphaEndRatio() {
        return openappAlphaEndRatio;
    }

    public float getRectHeightClipProgressStiffness() {
        // Example: a stored stiffness of 400 with a ratio of 2 returns 200. Changing
        // EXIT_APP_VELOCITY_RATIO rescales every stiffness getter that divides by it.
        return rectHeightClipProgressStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectHeightClipProgressDampingRatio() {
        return rectHeightClipProgressDampingRatio;
    }

    public long getRectHeightClipProgressStartDelayTime() {
        return rectHeightClipProgressStartDelayTime;
    }

    public long getRectAlphaStartDelayTime() {
        return rectAlphaStartDelayTime;
    }

    public float getRectAlphaDampingRatio() {
        return rectAlphaDampingRatio;
    }

    public float getRectAlphaStiffness() {
        return rectAlphaStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectCornerRadiusDest() {
        return rectCornerRadiusDest;
    }

    public float getRectCornerRadiusStiffness() {
        return rectCornerRadiusStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectCornerRadiusDampingRatio() {
        return rectCornerRadiusDampingRatio;
    }

    public float getRectWidthStiffness() {
        return rectWidthStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectWidthDampingRatio() {
        return rectWidthDampingRatio;
    }

    public float getRectCenterXStiffness() {
        return rectCenterXStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectCenterXDampingRatio() {
        return rectCenterXDampingRatio;
    }

    public float getRectCenterYStiffness() {
        return rectCenterYStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectCenterYDampingRatio() {
        return rectCenterYDampingRatio;
    }

    public float getRectWallpaperStartScale() {
        return rectWallpaperStartScale;
    }

    public float getRectWallpaperScaleStiffness() {
        // Unlike getRectLauncherScaleStiffness, this value is not divided by the velocity ratio.
        return rectWallpaperScaleStiffness;
    }

    public float getRectWallpaperScaleDampingRatio() {
        return rectWallpaperScaleDampingRatio;
    }

    public float getRectScaleMinimum() {
        return rectScaleMinimum;
    }

    public float getRectLauncherScaleStiffness() {
        return rectLauncherScaleStiffness / GestureConfig.EXIT_APP_VELOCITY_RATIO;
    }

    public float getRectLauncherScaleDampingRatio() {
        return rectLauncherScaleDampingRatio;
    }

    public float getFakeGestureBarAlphaStiffness() {
        return fakeGestureBarAlphaStiffness;
    }

    public float getFakeStatusBarAlphaStiffness() {
        return fakeStatusBarAlphaStiffness;
    }

    public float getRectDynamicBlurClarityStiffness() {
        // Returned without velocity-ratio scaling, like the other blur values.
        return rectDynamicBlurClarityStiffness;
    }

    public float getRectDynamicBlurClarityDumpingRatio() {
        return rectDynamicBlurClarityDumpingRatio;
    }

    public float getRectStartVelocityCenterxRatio() {
        return rectStartVelocityCenterxRatio;
    }

    public float getRectStartVelocityCenteryRatio() {
        return rectStartVelocityCenteryRatio;
    }

    public float getRectStartVelocityWidthRatio() {
        return rectStartVelocityWidthRatio;
    }

    public float getRectStartBlurClarity() {
        return rectStartBlurClarity;
    }

    /**
     * Affects only providers created by later get calls; instances already built keep their
     * fields.
     */
    public static void setIsShapeIcon(boolean shapeIcon) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setIsShapeIcon: isShapeIcon=" + shapeIcon);
        }
        mIsShapeIcon = shapeIcon;
    }

    /**
     * Unlike setIsShapeIcon, this setter writes no debug log.
     */
    public static void setReturnToCenter(boolean toCenter) {
        sReturnToCenter = toCenter;
    }

    /**
     * Instance setters store raw values and log only when DEBUG_ANIM_PARAM is on. For scaled
     * stiffness fields, a later getter returns the value divided by the ratio.
     */
    public void setHeightClipProgressMinVisibleChange(float change) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setHeightClipProgressMinVisibleChange: " + change);
        }
        heightClipProgressMinVisibleChange = change;
    }

    public void setOpenappAlphaStartRatio(float start) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setOpenappAlphaStartRatio: " + start);
        }
        openappAlphaStartRatio = start;
    }

    public void setOpenappAlphaEndRatio(float end) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setOpenappAlphaEndRatio: " + end);
        }
        openappAlphaEndRatio = end;
    }

    public void setCloseappAlphaStartRatio(float start) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setCloseappAlphaStartRatio: " + start);
        }
        closeappAlphaStartRatio = start;
    }

    public void setCloseappAlphaEndRatio(float end) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setCloseappAlphaEndRatio: " + end);
        }
        closeappAlphaEndRatio = end;
    }

    /**
     * The log message reads setRectHeightProgressStiffness rather than the method name, so search
     * logs for that text.
     */
    public void setRectHeightClipProgressStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightProgressStiffness: " + stiffness);
        }
        rectHeightClipProgressStiffness = stiffness;
    }

    /**
     * Stored as given; no unit conversion is applied here or in its getter.
     */
    public void setRectHeightClipProgressStartDelayTime(long rectHeightClipProgressStartDelayTime) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightClipProgressStartDelayTime: " + rectHeightClipProgressStartDelayTime);
        }
        this.rectHeightClipProgressStartDelayTime = rectHeightClipProgressStartDelayTime;
    }

    public void setRectHeightClipProgressDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectHeightProgressDampingRatio: " + dampingRatio);
        }
        rectHeightClipProgressDampingRatio = dampingRatio;
    }

    /**
     * Stored as given, like the height clip delay; its getter returns it unchanged.
     */
    public void setRectAlphaStartDelayTime(long rectAlphaStartDelayTime) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaStartDelayTime: " + rectAlphaStartDelayTime);
        }
        this.rectAlphaStartDelayTime = rectAlphaStartDelayTime;
    }

    /**
     * Stored unscaled; getRectAlphaStiffness applies the division.
     */
    public void setRectAlphaStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaStiffness: " + stiffness);
        }
        rectAlphaStiffness = stiffness;
    }

    public void setRectAlphaDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectAlphaDampingRatio: " + dampingRatio);
        }
        rectAlphaDampingRatio = dampingRatio;
    }

    /**
     * The corner radius target is returned exactly as set, with no scaling.
     */
    public void setRectCornerRadiusDest(float dest) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusDest: " + dest);
        }
        rectCornerRadiusDest = dest;
    }

    /**
     * Stored unscaled; getRectCornerRadiusStiffness divides on read.
     */
    public void setRectCornerRadiusStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusStiffness: " + stiffness);
        }
        rectCornerRadiusStiffness = stiffness;
    }

    public void setRectCornerRadiusDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCornerRadiusDampingRatio: " + dampingRatio);
        }
        rectCornerRadiusDampingRatio = dampingRatio;
    }

    /**
     * Stored unscaled; the width, center X and center Y stiffness getters each divide on read.
     */
    public void setRectWidthStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWidthStiffness: " + stiffness);
        }
        rectWidthStiffness = stiffness;
    }

    public void setRectWidthDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWidthDampingRatio: " + dampingRatio);
        }
        rectWidthDampingRatio = dampingRatio;
    }

    public void setRectCenterXStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterXStiffness: " + stiffness);
        }
        rectCenterXStiffness = stiffness;
    }

    public void setRectCenterXDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterXDampingRatio: " + dampingRatio);
        }
        rectCenterXDampingRatio = dampingRatio;
    }

    public void setRectCenterYStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterYStiffness: " + stiffness);
        }
        rectCenterYStiffness = stiffness;
    }

    public void setRectCenterYDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectCenterYDampingRatio: " + dampingRatio);
        }
        rectCenterYDampingRatio = dampingRatio;
    }

    /**
     * The wallpaper start scale and its spring values are all returned unscaled.
     */
    public void setRectWallpaperStartScale(float start) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperStartScale: " + start);
        }
        rectWallpaperStartScale = start;
    }

    public void setRectWallpaperScaleDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperScaleDampingRatio: " + dampingRatio);
        }
        rectWallpaperScaleDampingRatio = dampingRatio;
    }

    public void setRectWallpaperScaleStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectWallpaperScaleStiffness: " + stiffness);
        }
        rectWallpaperScaleStiffness = stiffness;
    }

    /**
     * Stored and returned as given; nothing here clamps the minimum.
     */
    public void setRectScaleMinimum(float minimum) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectScaleMinimum: " + minimum);
        }
        rectScaleMinimum = minimum;
    }

    /**
     * Stored unscaled; getRectLauncherScaleStiffness divides on read, unlike the wallpaper scale
     * stiffness.
     */
    public void setRectLauncherScaleStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectLauncherScaleStiffness: " + stiffness);
        }
        rectLauncherScaleStiffness = stiffness;
    }

    public void setRectLauncherScaleDampingRatio(float dampingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectLauncherScaleDampingRatio: " + dampingRatio);
        }
        rectLauncherScaleDampingRatio = dampingRatio;
    }

    /**
     * The fake gesture bar and status bar alpha stiffness values are read back unscaled.
     */
    public void setFakeGestureBarAlphaStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setFakeGestureBarAlphaStiffness: " + stiffness);
        }
        fakeGestureBarAlphaStiffness = stiffness;
    }

    public void setFakeStatusBarAlphaStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setFakeStatusBarAlphaStiffness: " + stiffness);
        }
        fakeStatusBarAlphaStiffness = stiffness;
    }

    /**
     * The blur clarity spring values are read back unscaled.
     */
    public void setRectDynamicBlurClarityStiffness(float stiffness) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectDynamicBlurClarityStiffness: " + stiffness);
        }
        rectDynamicBlurClarityStiffness = stiffness;
    }

    public void setRectDynamicBlurClarityDumpingRatio(float dumpingRatio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectDynamicBlurClarityDumpingRatio: " + dumpingRatio);
        }
        rectDynamicBlurClarityDumpingRatio = dumpingRatio;
    }

    /**
     * The start-velocity ratios are stored and returned as given.
     */
    public void setRectStartVelocityCenterxRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityCenterxRatio: " + ratio);
        }
        rectStartVelocityCenterxRatio = ratio;
    }

    public void setRectStartVelocityCenteryRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityCenteryRatio: " + ratio);
        }
        rectStartVelocityCenteryRatio = ratio;
    }

    public void setRectStartVelocityWidthRatio(float ratio) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartVelocityWidthRatio: " + ratio);
        }
        rectStartVelocityWidthRatio = ratio;
    }

    /**
     * The start blur clarity is stored and returned as given.
     */
    public void setRectStartBlurClarity(float clarity) {
        if (QuickStepDebugConfig.DEBUG_ANIM_PARAM) {
            LogUtils.i(TAG, "setRectStartBlurClarity: " + clarity);
        }
        rectStartBlurClarity = clarity;
    }
}
