/*
 * Dynamic blur view built on VivoNativeBlurView that follows VivoDynamicBlurView's show, dismiss
 * and wallpaper handling but darkens through a native darken-effect call instead of a foreground
 * scrim. The darkening strength is derived from BlurParamProvider's clarity and foreground alpha
 * together with the blur radius. Async mode is switched on at construction. The optional native
 * features (async and UI-thread modes, below-view invalidation, darkening, optimized algorithm,
 * release when invisible, window scale) are all reached by reflection, with lookup failures logged
 * or printed rather than thrown.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.blur.VivoNativeBlurView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import launcher.util.WallpaperUtils;

import vivo.blur.BlurCornerUtils;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.recents.blur.IVivoBlurView;

public class VivoDynamicNativeBlurView extends VivoNativeBlurView implements IVivoBlurView {

    private static final String TAG = "VivoDynamicAsyncBlurView";
    public static final int BLUR_TYPE_WINDOW = 1;
    public static final int BLUR_TYPE_VIEW = 2;
    private static final String COMMAND_FOLDER = "folderBlurClosed";
    /**
     * Read once from BlurParamProvider when the class loads, so later provider changes do not
     * reach it.
     */
    public static final float MAX_SCRIM_ALPHA = BlurParamProvider.INSTANCE.getBlurForegroundColorAlpha();
    /**
     * Last radius passed to setVivoBlurRadius; here it only backs getVivoBlurRadius.
     */
    private float mVivoBlurRadius = 0f;


    public VivoDynamicNativeBlurView(Context context) {
        super(context);
        init();
        // Async mode is requested for every instance after init; if the method is absent the view
        // keeps its default mode and only a log line records it.
        invokeAsyncModeEnable();
    }

    private void invokeAsyncModeEnable() {
        try {
            Method declaredMethod = VivoNativeBlurView.class.getMethod("setAsyncModeEnable");

            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeAsyncModeEnable exception: " + e);
        }
    }

    /**
     * No-argument reflective call to setBelowViewInvalidated; any failure is logged.
     */
    private void invokeBelowViewInvalidated() {
        try {
            Method setBelowViewInvalidated = VivoNativeBlurView.class.getMethod("setBelowViewInvalidated");
            setBelowViewInvalidated.invoke(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "setBelowViewInvalidated " + e);
        }
    }

    /**
     * percent is passed unchanged to setDarkenEffect; setVivoBlurRadius computes it.
     */
    private void invokeDarkenEffect(float percent) {
        try {
            Method declaredMethod =
                    VivoNativeBlurView.class.getMethod("setDarkenEffect", float.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, percent);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeDarkenEffect exception: " + e);
        }
    }

    private void invokeEnableOptimizedBlurAlgorithm(boolean enable) {
        try {
            Method declaredMethod = VivoNativeBlurView.class
                    .getMethod("enableOptimizedBlurAlgorithm", Boolean.TYPE);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, enable);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeEnableOptimizedBlurAlgorithm exception: " + e);
        }
    }

    private void invokeSetReleaseWhenInvisible(boolean release) {
        try {
            Method declaredMethod = VivoNativeBlurView.class
                    .getMethod("setReleaseWhenInvisible", Boolean.TYPE);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, release);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeSetReleaseWhenInvisible exception: " + e);
        }
    }

    private void invokeUiThreadModeEnable() {
        try {
            Method setUiThreadModeEnable = VivoNativeBlurView.class.getMethod("setUiThreadModeEnable");
            setUiThreadModeEnable.invoke(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeUiThreadModeEnable " + e);
        }
    }

    /**
     * Forwards to the reflective setBelowViewInvalidated call.
     */
    @Override
    public void belowViewInvalidated() {
        invokeBelowViewInvalidated();
    }


    /**
     * Same sequence as VivoDynamicBlurView.dismiss: an already-gone view returns without running
     * r; otherwise the command is sent if attached, the view is hidden, the wallpaper client
     * visibility is set, the colour lock is released, and r runs last.
     */
    @Override
    public void dismiss(boolean animate, Runnable r) {
        if (getVisibility() == View.GONE) {
            return;
        }
        if (getWindowToken() != null) {
            LauncherWallpaperManager.getInstance()
                    .sendWallpaperCommand(getWindowToken(), COMMAND_FOLDER, 0, 0, 0, null);
        }
        setVisibility(View.GONE);
        DynamicIconUpdateManager.getInstance().setBlurShowing(false);
        Launcher launcher = Launcher.getInstance();
        // A missing Launcher is treated as not in all-apps.
        boolean isAllApps = launcher != null ? launcher.isAllAppsState() : false;
        LauncherEnvironmentManager environmentManager =
                LauncherEnvironmentManager.getInstance();
        boolean blurEnabled = environmentManager.getLauncherConfig().isAllAppsBlurEnabled();
        // Only all-apps with all-apps blur enabled keeps the wallpaper client hidden.
        if (isAllApps && blurEnabled) {
            updateWallpaperClientVisibility(false);
        } else {
            // 外显桌面壁纸
            updateWallpaperClientVisibility(true);
        }
        DynamicBlurHelper.get(getContext()).releaseColorLock();
        if (r != null) {
            r.run();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public float getVivoBlurRadius() {
        return mVivoBlurRadius;
    }

    public void init() {
        setBlurType(3);
    }

    @Override
    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnableOptimizedBlurAlgorithm(boolean enable) {
        invokeEnableOptimizedBlurAlgorithm(enable);
    }

    /**
     * Uses the native-view variant of the corner radius helper, matching this base class.
     */
    public void setRadius(float radiusX, float radiusY) {
        BlurCornerUtils.setNativeBlurCornerRadius(this, radiusX, radiusY);
    }

    @Override
    public void setReleasableWhenInvisible(boolean release) {
        invokeSetReleaseWhenInvisible(release);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The darken amount is radius times MAX_SCRIM_ALPHA divided by clarity; for instance, clarity
     * 0.5, MAX_SCRIM_ALPHA 0.15 and radius 1.0 give 0.3. A clarity of zero or below skips the
     * darken call, which avoids dividing by zero and leaves the earlier darkening in place; the
     * radius is still stored and applied.
     */
    public void setVivoBlurRadius(float radius) {
        BlurParamProvider paramProvider = BlurParamProvider.INSTANCE;
        if (paramProvider.getBlurClarity() > 0.0f) {
            invokeDarkenEffect(1.0f / paramProvider.getBlurClarity() * radius * MAX_SCRIM_ALPHA);
        }
        mVivoBlurRadius = radius;
        super.setBlurRadius(radius);
    }

    /**
     * getDeclaredMethod on VivoNativeBlurView finds only a directly declared method; the three
     * checked reflection exceptions are printed, other exceptions from the call propagate.
     */
    public void setWallpaperScale(float scale) {
        try {
            Method declaredMethod =
                    VivoNativeBlurView.class.getDeclaredMethod("setWindowScale", new Class[]{Float.TYPE});
            declaredMethod.invoke(this, new Object[]{Float.valueOf(scale)});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when already visible; otherwise shows, marks blur showing, and hides the
     * wallpaper client unless the wallpaper manager needs to send a message while the one-shot
     * wallpaper is in use.
     */
    @Override
    public void show(boolean animate) {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        DynamicIconUpdateManager.getInstance().setBlurShowing(true);
        if (LauncherWallpaperManager.getInstance().isNeedToSendMsg() && WallpaperUtils.getUseOneShotWallpaper()) {
            return;
        }
        updateWallpaperClientVisibility(false);
    }

    /**
     * Forwards to the reflective no-argument setUiThreadModeEnable; failures are logged.
     */
    @Override
    public void uiThreadModeEnable() {
        invokeUiThreadModeEnable();
    }

    /**
     * Reuses VivoDynamicBlurView's static token so both blur views present the same binder to the
     * window manager; failures are logged.
     */
    @Override
    public void updateWallpaperClientVisibility(boolean visible) {
        LogUtils.i(TAG, "updateWallpaperClientVisibility: visible=" + visible);
        IWindowManager service = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            service.getClass().getDeclaredMethod("updateWallpaperClientVisibility",
                    IBinder.class, Boolean.TYPE)
                    .invoke(service, VivoDynamicBlurView.mBinderDeadToken, visible);

        } catch (Exception e) {
            LogUtils.e(TAG, "updateWallpaperClientVisibility error", e);
        }
    }
}
