/*
 * Holds the tunable animation parameters for app open/close and back-home gestures as public
 * fields, and picks which concrete provider to build. getInstanceBySceneType is the entry point:
 * it refreshes the static isIrregularIcon flag, sets the static scene flags for scene types 0 and
 * 3, then builds a provider through createProvider. createProvider reads the current strategy and
 * createProviderByStrategy maps it to a subclass. The static flags are shared by every instance,
 * and subclass constructors such as OpenSelriLioProvider read them, so they must be set before
 * construction. After construction, applyParams fills the fields: subclass defaults first, then
 * either the portrait or the landscape set.
 */
package selrilio.provider;

import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.selrilio.MultipleWindowAnimProvider;
import com.android.quickstep.gesture.selrilio.RightSideAnimProvider;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import launcher.monster.MonsterModeManager;

/**
 * Concrete subclasses must implement the three abstract apply methods. Every parameter field is
 * public and mutable. The fields with no initializer (startOffset, startScale, maxDistance and the
 * rect damping and stiffness pairs) read 0 until an orientation method assigns them.
 */
public abstract class BaseSelriLioProvider extends SelriLioProvider {


    /**
     * 是否为不规则图标
     */
    public static boolean isIrregularIcon;
    /**
     * 是否窗口化
     */
    public static boolean isSceneWindowed;

    /**
     * 是否为叠加场景
     */
    public static boolean isSceneOverlay;

    /**
     * 起始偏移量
     */
    public float startOffset;

    /**
     * 起始缩放
     */
    public float startScale;

    /**
     * 最大距离
     */
    public float maxDistance;

    /**
     * 矩形中心 X 阻尼
     */
    public float rectCenterXDamping;
    /**
     * 矩形中心 X 刚度
     */
    public float rectCenterXStiffness;
    /**
     * 矩形中心 Y 阻尼
     */
    public float rectCenterYDamping;
    /**
     * 矩形中心 Y 刚度
     */
    public float rectCenterYStiffness;
    /**
     * 矩形宽度阻尼
     */
    public float rectWidthDamping;
    /**
     * 矩形宽度刚度
     */
    public float rectWidthStiffness;
    /**
     * 矩形高度裁剪阻尼
     */
    public float rectHeightClipDamping;
    /**
     * 矩形高度裁剪刚度
     */
    public float rectHeightClipStiffness;
    /**
     * 矩形透明度阻尼
     */
    public float rectAlphaDamping;
    /**
     * 矩形透明度刚度
     */
    public float rectAlphaStiffness;
    /**
     * 圆角半径阻尼
     */
    public float cornerRadiusDamping = 1f;
    /**
     * 圆角半径刚度
     */
    public float cornerRadiusStiffness = 0.9f;
    /**
     * 启动器缩放阻尼
     */
    public float launcherScaleDamping = 1f;
    /**
     * 启动器缩放刚度
     */
    public float launcherScaleStiffness = 0.9f;
    /**
     * 壁纸缩放阻尼
     */
    public float wallpaperScaleDamping = 1f;
    /**
     * 壁纸缩放刚度
     */
    public float wallpaperScaleStiffness = 1f;
    /**
     * 模糊清晰度阻尼
     */
    public float blurClarityDamping = 1f;
    /**
     * 模糊清晰度刚度
     */
    public float blurClarityStiffness = 450f;
    /**
     * 高度裁剪开始比例
     */
    public float heightClipStartRatio = 1f;
    /**
     * 高度裁剪开始延迟
     */
    public float heightClipStartDelay = 450f;
    /**
     * 透明度开始比例
     */
    public float alphaStartRatio = 1f;
    /**
     * 透明度刚度参数
     */
    public float alphaStiffnessParam = 200f;
    /**
     * OpenApp透明度开始比例
     */
    public float openAppAlphaStartRatio = 0.9f;
    /**
     * OpenApp透明度结束比例
     */
    public float openAppAlphaEndRatio = 1f;
    /**
     * CloseApp透明度开始比例
     */
    public float closeAppAlphaStartRatio = 0.9f;
    /**
     * CloseApp透明度结束比例
     */
    public float closeAppAlphaEndRatio = 1f;
    /**
     * 壁纸开始缩放
     */
    public float wallpaperStartScale = 1f;
    /**
     * 模糊清晰度开始
     */
    public float blurClarityStart = 1f;
    /**
     * 圆角半径开始
     */
    public float cornerRadiusStart = 0.88f;
    /**
     * 圆角半径开始延迟
     */
    public float cornerRadiusStartDelay = 150f;
    /**
     * 启动器缩放开始
     */
    public float launcherScaleStart = 0.88f;
    /**
     * 启动器缩放开始延迟
     */
    public float launcherScaleStartDelay = 150f;
    /**
     * 壁纸缩放开始
     */
    public float wallpaperScaleStart = 0.88f;
    /**
     * 壁纸缩放开始延迟
     */
    public float wallpaperScaleStartDelay = 150f;
    /**
     * 矩形偏移Y
     */
    public float rectOffsetY = 0;
    /**
     * 矩形缩放比例Y
     */
    public float rectScaleY = 1f;

    /**
     * 透明度结束
     */
    public float alphaEnd = 1f;
    /**
     * 透明度结束偏移
     */
    public float alphaEndOffset = 0f;
    /**
     * 透明度缩放比例
     */
    public float alphaScale = 1f;


    /**
     * 缩放比例
     */
    public float zoomRatio = 1.15f;
    /**
     * 缩放缩放比例
     */
    public float zoomScale = 1f;
    /**
     * 缩放距离
     */
    public float zoomDistance = 100f;
    /**
     * 缩放延迟
     */
    public float zoomDelay = 150f;
    /**
     * 缩放结束比例
     */
    public float zoomRatioEnd = 1.15f;

    /**
     * 旋转缩放比例
     */
    public float rotationScale = 1f;
    /**
     * 旋转结束比例
     */
    public float rotationEnd = 1f;
    /**
     * 旋转距离
     */
    public float rotationDistance = 100f;

    /**
     * 模糊缩放比例
     */
    public float blurScale = 1f;
    /**
     * 模糊比例
     */
    public float blurRatio = 0.5f;
    /**
     * 模糊结束比例
     */
    public float blurEnd = 1f;
    /**
     * 模糊距离
     */
    public float blurDistance = 140f;

    /**
     * 阴影比例
     */
    public float shadowRatio = 0.5f;
    /**
     * 阴影缩放比例
     */
    public float shadowScale = 1f;
    /**
     * 阴影结束比例
     */
    public float shadowEnd = 1f;
    /**
     * 阴影距离
     */
    public float shadowDistance = 250f;
    /**
     * 阴影偏移
     */
    public float shadowOffset = 0f;

    /**
     * 覆盖缩放比例
     */
    public float overlayScale = 1f;
    /**
     * 覆盖结束比例
     */
    public float overlayEnd = 1f;
    /**
     * 覆盖距离
     */
    public float overlayDistance = 200f;
    /**
     * 覆盖透明度
     */
    public float overlayAlpha = 1f;

    /**
     * 图标偏移
     */
    public float iconOffset = 0f;
    /**
     * 图标比例
     */
    public float iconRatio = 0.85f;
    /**
     * 图标距离
     */
    public float iconDistance = 200f;
    /**
     * 图标起始
     */
    public float iconStart = 0f;
    /**
     * 图标缩放比例
     */
    public float iconScale = 1f;
    /**
     * 图标结束比例
     */
    public float iconRatioEnd = 0.85f;
    /**
     * 图标结束距离
     */
    public float iconDistanceEnd = 200f;

    /**
     * 标题缩放比例
     */
    public float titleScale = 1f;
    /**
     * 标题偏移
     */
    public float titleOffset = 0f;
    /**
     * 标题比例
     */
    public float titleRatio = 0.85f;
    /**
     * 标题距离
     */
    public float titleDistance = 200f;
    /**
     * 标题起始
     */
    public float titleStart = 0f;
    /**
     * 标题结束
     */
    public float titleEnd = 1f;

    /**
     * 结束缩放比例
     */
    public float scaleEnd = 1f;
    /**
     * 结束距离
     */
    public float scaleDistance = 250f;
    /**
     * 缩放开始
     */
    public float scaleStart = 1f;

    /**
     * 暗化偏移
     */
    public float dimOffset = 0f;
    /**
     * 暗化缩放
     */
    public float dimScale = 1f;
    /**
     * 暗化距离
     */
    public float dimDistance = 250f;
    /**
     * 暗化开始
     */
    public float dimStart = 0f;
    /**
     * 暗化结束
     */
    public float dimEnd = 1f;
    /**
     * 暗化比例
     */
    public float dimRatio = 0.88f;
    /**
     * 暗化延迟
     */
    public float dimDelay = 200f;

    /**
     * 淡入缩放
     */
    public float fadeScale = 1f;
    /**
     * 淡入偏移
     */
    public float fadeOffset = 0f;
    /**
     * 淡入比例
     */
    public float fadeRatio = 0.88f;
    /**
     * 淡入距离
     */
    public float fadeDistance = 250f;


    /*
     * App open/close springs read by AppTransitionController: start value, final value, damping
     * ratio and stiffness before display scaling (a stiffness of 0 or less makes the controller
     * fall back to its own value). Wallpaper and blur follow the back-home providers (wallpaper
     * scale 1.15, blur clarity 0.5, launcher scale stiffness 450, wallpaper and blur 300), the
     * launcher scale the launcherScaleStart above.
     */
    /**
     * 壁纸打开
     */
    public float wallpaperOpenStart = 1.0f;
    /**
     * Open and close pairs mirror each other: opening moves the wallpaper scale from 1.0 to 1.15
     * and closing moves it from 1.15 back to 1.0, so the end of one run is the start of the other,
     * and changing one end needs the matching change in the other pair.
     */
    public float wallpaperOpenEnd = 1.15f;
    public float wallpaperOpenDampingRatio = 1.0f;
    /**
     * A damping ratio of 1.0 is critical damping, so the value settles on its end without
     * overshoot; every open and close pair here uses 1.0, and only the drag scale pairs raise
     * stiffness above 300.
     */
    public float wallpaperOpenRawStiffness = 300.0f;
    /**
     * 壁纸关闭
     */
    public float wallpaperCloseStart = 1.15f;
    public float wallpaperCloseEnd = 1.0f;
    public float wallpaperCloseDampingRatio = 1.0f;
    public float wallpaperCloseRawStiffness = 300.0f;
    /**
     * 模糊打开
     */
    public float blurOpenStart = 1.0f;
    /**
     * Blur clarity runs the other way from the wallpaper: opening lowers it from 1.0 to 0.5 and
     * closing raises it from 0.5 back to 1.0.
     */
    public float blurOpenEnd = 0.5f;
    public float blurOpenDampingRatio = 1.0f;
    public float blurOpenRawStiffness = 300.0f;
    /**
     * 模糊关闭
     */
    public float blurCloseStart = 0.5f;
    public float blurCloseEnd = 1.0f;
    public float blurCloseDampingRatio = 1.0f;
    public float blurCloseRawStiffness = 300.0f;
    /**
     * 真实状态栏打开
     */
    public float realStatusBarOpenStart = 0.0f;
    /**
     * The real and fake status bar pairs have swapped ends and identical springs: on open the real
     * bar goes from 0 to 1 while the fake bar goes from 1 to 0, and closing reverses both.
     */
    public float realStatusBarOpenEnd = 1.0f;
    public float realStatusBarOpenDampingRatio = 1.0f;
    public float realStatusBarOpenRawStiffness = 300.0f;
    /**
     * 真实状态栏关闭
     */
    public float realStatusBarCloseStart = 1.0f;
    public float realStatusBarCloseEnd = 0.0f;
    public float realStatusBarCloseDampingRatio = 1.0f;
    public float realStatusBarCloseRawStiffness = 300.0f;
    /**
     * 假状态栏打开
     */
    public float fakeStatusBarOpenStart = 1.0f;
    public float fakeStatusBarOpenEnd = 0.0f;
    public float fakeStatusBarOpenDampingRatio = 1.0f;
    public float fakeStatusBarOpenRawStiffness = 300.0f;
    /**
     * 假状态栏关闭
     */
    public float fakeStatusBarCloseStart = 0.0f;
    public float fakeStatusBarCloseEnd = 1.0f;
    public float fakeStatusBarCloseDampingRatio = 1.0f;
    public float fakeStatusBarCloseRawStiffness = 300.0f;
    /**
     * 真实导航栏打开
     */
    public float realNavBarOpenStart = 0.0f;
    /**
     * Navigation bars follow the same real and fake scheme as the status bars, with the same 1.0
     * damping and 300 stiffness, so changing one bar's springs alone makes the two bars move at
     * different rates.
     */
    public float realNavBarOpenEnd = 1.0f;
    public float realNavBarOpenDampingRatio = 1.0f;
    public float realNavBarOpenRawStiffness = 300.0f;
    /**
     * 真实导航栏关闭
     */
    public float realNavBarCloseStart = 1.0f;
    public float realNavBarCloseEnd = 0.0f;
    public float realNavBarCloseDampingRatio = 1.0f;
    public float realNavBarCloseRawStiffness = 300.0f;
    /**
     * 假导航栏打开
     */
    public float fakeNavBarOpenStart = 1.0f;
    public float fakeNavBarOpenEnd = 0.0f;
    public float fakeNavBarOpenDampingRatio = 1.0f;
    public float fakeNavBarOpenRawStiffness = 300.0f;
    /**
     * 假导航栏关闭
     */
    public float fakeNavBarCloseStart = 0.0f;
    public float fakeNavBarCloseEnd = 1.0f;
    public float fakeNavBarCloseDampingRatio = 1.0f;
    public float fakeNavBarCloseRawStiffness = 300.0f;
    /**
     * 打开时桌面 X 缩放
     */
    public float openDragScaleXStart = 1.0f;
    /**
     * On open the desktop shrinks from 1.0 to 0.88 on both axes, the same 0.88 as
     * launcherScaleStart, with stiffness 450 against 300 for the alpha pair, giving scale about
     * sqrt(450/300) ≈ 1.22 times the natural frequency of the fade.
     */
    public float openDragScaleXEnd = 0.88f;
    public float openDragScaleXDampingRatio = 1.0f;
    public float openDragScaleXRawStiffness = 450.0f;
    /**
     * 打开时桌面 Y 缩放
     */
    public float openDragScaleYStart = 1.0f;
    public float openDragScaleYEnd = 0.88f;
    public float openDragScaleYDampingRatio = 1.0f;
    public float openDragScaleYRawStiffness = 450.0f;
    /**
     * 打开时桌面透明度
     */
    public float openDragAlphaStart = 1.0f;
    /**
     * Desktop alpha goes from fully shown (1.0) to hidden (0.0) while an app opens; the close
     * pairs below reverse both the scale and the alpha.
     */
    public float openDragAlphaEnd = 0.0f;
    public float openDragAlphaDampingRatio = 1.0f;
    public float openDragAlphaRawStiffness = 300.0f;
    /**
     * 关闭时桌面 X 缩放
     */
    public float closeDragScaleXStart = 0.88f;
    public float closeDragScaleXEnd = 1.0f;
    public float closeDragScaleXDampingRatio = 1.0f;
    public float closeDragScaleXRawStiffness = 450.0f;
    /**
     * 关闭时桌面 Y 缩放
     */
    public float closeDragScaleYStart = 0.88f;
    public float closeDragScaleYEnd = 1.0f;
    public float closeDragScaleYDampingRatio = 1.0f;
    public float closeDragScaleYRawStiffness = 450.0f;
    /**
     * 关闭时桌面透明度
     */
    public float closeDragAlphaStart = 0.0f;
    public float closeDragAlphaEnd = 1.0f;
    public float closeDragAlphaDampingRatio = 1.0f;
    public float closeDragAlphaRawStiffness = 300.0f;
    /**
     * 壁纸复位刚度
     */
    public float wallpaperResetRawStiffness = 300f;

    /*
     * Window springs of the open-app rectangle, from the portrait table of the open providers.
     */
    public float windowCenterXDampingRatio = 1.2f;
    /**
     * A damping ratio of 1.2 is above critical, so center and width settle more slowly but never
     * overshoot. The vertical center uses 650 against 550, about sqrt(650/550) ≈ 1.09 times the
     * natural frequency. These values match the rect values that
     * OpenSelriLioProvider.applyPortraitParams assigns.
     */
    public float windowCenterXRawStiffness = 550.0f;
    public float windowCenterYDampingRatio = 1.2f;
    public float windowCenterYRawStiffness = 650.0f;
    public float windowWidthDampingRatio = 1.2f;
    public float windowWidthRawStiffness = 550.0f;
    /**
     * Height clip, alpha and corner radius share critical damping 1.0 and stiffness 550, so they
     * progress at the same rate when started together.
     */
    public float windowHeightClipDampingRatio = 1.0f;
    public float windowHeightClipRawStiffness = 550.0f;
    public float windowAlphaDampingRatio = 1.0f;
    public float windowAlphaRawStiffness = 550.0f;
    public float windowCornerRadiusDampingRatio = 1.0f;
    public float windowCornerRadiusRawStiffness = 550.0f;
    /**
     * 窗口透明度开始延迟
     */
    public float windowAlphaStartDelay = 0f;

    /**
     * 居中打开/关闭时窗口透明度
     */
    public float centerOpenAlphaStart = 0f;
    /**
     * Center open fades the window from 0 to 1 and center close fades it from 1 to 0, mirrored
     * like the other pairs.
     */
    public float centerOpenAlphaEnd = 1.0f;
    public float centerCloseAlphaStart = 1.0f;
    public float centerCloseAlphaEnd = 0f;

    /**
     * 是否为缩放后的图标（文件夹展开时）
     */
    public boolean iconScaled;

    public void setIconScaled(boolean iconScaled) {
        this.iconScaled = iconScaled;
    }

    /**
     * 根据当前策略创建对应的动画参数提供者
     *
     * @return BaseSelriLioProvider 实例
     */
    public static BaseSelriLioProvider createProvider() {
        // Reads the strategy from the BackHomeAnimationHelper singleton for the application on
        // each call and builds a new provider every time; nothing is cached, so a strategy change
        // takes effect on the next call.
        return BaseSelriLioProvider.createProviderByStrategy(
                BackHomeAnimationHelper.getInstance(LauncherApplication.getInstance()).getStrategy());
    }

    /**
     * 根据策略创建对应的动画参数提供者
     *
     * @return BaseSelriLioProvider 实例
     */
    public static BaseSelriLioProvider createProviderByStrategy(int strategy) {
        // 策略：3 = OpenAppAnimParams
        if (strategy == 3) {
            return new OpenAppAnimParams();
        }
        // 策略：2 = RectAnimParams
        if (strategy == 2) {
            return new RectAnimParams();
        }
        // 策略：1 = 根据 Monster 模式或省电模式选择参数
        if (strategy == 1) {
            // 如果是 Monster 模式或省电模式，使用 OpenSelriLioProvider
            if (!MonsterModeManager.getInstance().isMonsterMode() &&
                    !LauncherSettingsObserver.getInstance().isUltraPowerSave()) {
                // RectOpenParams is returned only when neither monster mode nor ultra power save
                // is on. If either is on, the strategy falls back to OpenSelriLioProvider.
                return new RectOpenParams();
            } else {
                // OpenSelriLioProvider's constructor reads isSceneWindowed and isIrregularIcon at
                // this point, so it sees the values set by the latest getInstanceBySceneType call.
                return new OpenSelriLioProvider();
            }
        }
        // 默认返回 RectAnimParams
        return new RectAnimParams();
    }

    /**
     * The return type is SelriLioProvider because scene types 1 and 2 build
     * MultipleWindowAnimProvider or RightSideAnimProvider directly, without going through
     * createProvider.
     */
    public static SelriLioProvider getInstanceBySceneType(int sceneType) {
        // This flag is refreshed before the switch, so every scene type, including 1 and 2,
        // updates the shared flag that provider constructors read.
        isIrregularIcon = IconController.getInstance(LauncherApplication.getInstance()).isIrregularIconType();
        // 根据场景类型返回对应的参数提供者
        switch (sceneType) {
            case 1: // 多窗口场景
                return new MultipleWindowAnimProvider(true);
            case 2: // 右侧场景
                return new RightSideAnimProvider(true);
            case 3: // 窗口化场景
                // Both scene flags are written before createProvider runs because the chosen
                // subclass's constructor reads them. For example, scene type 3 with strategy 1 in
                // monster mode builds an OpenSelriLioProvider that takes its windowed branch.
                isSceneWindowed = true;
                isSceneOverlay = false;
                return BaseSelriLioProvider.createProvider();
            case 0: // 默认场景
                isSceneWindowed = false;
                isSceneOverlay = false;
                return BaseSelriLioProvider.createProvider();
            // Other scene types, like 1 and 2, leave isSceneWindowed and isSceneOverlay as the
            // last type 0 or 3 call set them, or false before any such call, as for any static
            // boolean.
            default:
                return BaseSelriLioProvider.createProvider();
        }
    }

    /**
     * 应用参数到当前提供者
     */
    public void applyParams(boolean isLandscape) {
        // Defaults run first, so for any field a subclass assigns in both steps, the orientation
        // value is the one that stays. Fields that neither step assigns keep their current values,
        // which for a fresh instance are the initializers above.
        applyDefaultParams();
        if (isLandscape) {
            // 横屏
            applyLandscapeParams();
        } else {
            // 竖屏
            applyPortraitParams();
        }
    }

    /**
     * 应用默认组参数（竖屏和横屏都使用）
     */
    public abstract void applyDefaultParams();

    /**
     * 应用竖屏参数
     */
    public abstract void applyPortraitParams();

    /**
     * 应用横屏参数
     */
    public abstract void applyLandscapeParams();
}
