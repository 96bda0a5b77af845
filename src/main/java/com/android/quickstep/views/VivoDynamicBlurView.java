/*
 * Dynamic blur view built on VivoBlurView that adds a black ColorDrawable scrim as its foreground,
 * with the scrim alpha tied to the blur radius and to night mode. show and dismiss toggle
 * visibility, tell DynamicIconUpdateManager whether blur is showing, and switch the wallpaper
 * client's visibility through the window manager service. Several optional VivoBlurView features
 * are reached by reflection, and each such call logs or prints lookup failures instead of
 * throwing, so a missing method leaves that setting unchanged.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.blur.VivoBlurView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.nightmode.NightModeHelper;

import launcher.util.WallpaperUtils;

import vivo.blur.BlurCornerUtils;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.recents.blur.IVivoBlurView;

public class VivoDynamicBlurView extends VivoBlurView implements IVivoBlurView {
    public static final float MAX_SCRIM_ALPHA_NIGHT = 0.2f;
    public static final float MAX_SCRIM_ALPHA = 0.15f;
    private static final String TAG = "VivoDynamicBlurView";
    public static final int BLUR_TYPE_WINDOW = 1;
    public static final int BLUR_TYPE_VIEW = 2;
    /**
     * Parsed once per class load; the scrim starts with this colour and subclasses may replace it.
     */
    private static final int FOREGROUND_COLOR = Color.parseColor("#000000");

    /**
     * One shared token for every wallpaper visibility call; VivoDynamicNativeBlurView passes this
     * same instance, so both views present one binder to the service.
     */
    public static final Binder mBinderDeadToken = new Binder();
    private static final String COMMAND_FOLDER = "folderBlurClosed";

    /**
     * Drawn over the blurred content as the view's foreground; the constructor sets alpha 0, so it
     * shows nothing until a radius is set.
     */
    protected ColorDrawable mScrim = new ColorDrawable(FOREGROUND_COLOR);
    /**
     * Last radius given to setVivoBlurRadius, kept so updateDynamicBlurViewColor can recompute the
     * scrim alpha later.
     */
    protected float mVivoBlurRadius = 0f;

    public VivoDynamicBlurView(Context context) {
        super(context);
        init();
        mScrim.setAlpha(0);
        setForeground(mScrim);
    }

    /**
     * Looks up the public method on VivoBlurView by name and calls it on this view; any lookup or
     * call failure is caught and logged.
     */
    private void invokeEnableOptimizedBlurAlgorithm(boolean enable) {
        try {
            Method declaredMethod = VivoBlurView.class
                    .getMethod("enableOptimizedBlurAlgorithm", new Class[]{Boolean.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, new Object[]{Boolean.valueOf(enable)});
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeEnableOptimizedBlurAlgorithm exception: " + e);
        }
    }

    /**
     * Same reflective pattern for setReleaseWhenInvisible; a failure is only logged.
     */
    private void invokeSetReleaseWhenInvisible(boolean release) {
        try {
            Method declaredMethod = VivoBlurView.class
                    .getMethod("setReleaseWhenInvisible", new Class[]{Boolean.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, new Object[]{Boolean.valueOf(release)});
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeSetReleaseWhenInvisible exception: " + e);
        }
    }

    /**
     * Same reflective pattern for setSkipBelowViewInvalidate; a failure is only logged.
     */
    private void invokeSetSkipBelowViewInvalidate(boolean skip) {
        try {
            Method declaredMethod = VivoBlurView.class
                    .getMethod("setSkipBelowViewInvalidate", new Class[]{Boolean.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, new Object[]{Boolean.valueOf(skip)});
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeSetSkipBelowViewInvalidate exception: " + e);
        }
    }

    /**
     * An already-gone view returns at once and r is not run in that case. Otherwise the order is:
     * send the folderBlurClosed command if attached, hide, mark blur not showing, set wallpaper
     * client visibility, release the colour lock, and only then run r.
     */
    @Override
    public void dismiss(boolean animate, Runnable r) {
        if (getVisibility() == View.GONE) {
            return;
        }
        // The wallpaper command needs a window token, so a detached view skips it but is still
        // hidden.
        if (getWindowToken() != null) {
            LauncherWallpaperManager.getInstance()
                    .sendWallpaperCommand(getWindowToken(), COMMAND_FOLDER, 0, 0, 0, null);
        }
        setVisibility(View.GONE);
        DynamicIconUpdateManager.getInstance().setBlurShowing(false);
        Launcher launcher = Launcher.getInstance();
        // A null Launcher counts as not in all-apps, which leads to the wallpaper client being
        // shown.
        boolean isAllApps = launcher != null ? launcher.isAllAppsState() : false;
        LauncherEnvironmentManager environmentManager =
                LauncherEnvironmentManager.getInstance();
        boolean blurEnabled = environmentManager.getLauncherConfig().isAllAppsBlurEnabled();
        // The wallpaper client stays hidden only when the launcher is in all-apps and all-apps
        // blur is enabled; every other case shows it again.
        if (isAllApps && blurEnabled) {
            updateWallpaperClientVisibility(false);
        } else {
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

    /**
     * Called from the constructor, before the scrim alpha and foreground are set.
     */
    public void init() {
        setBlurType(3);
    }

    @Override
    public boolean isHidden() {
        // INVISIBLE as well as GONE counts as hidden.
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
    public void setDrawerSkipBelowViewInvalidate(boolean skip) {
        invokeSetSkipBelowViewInvalidate(skip);
    }

    @Override
    public void setEnableOptimizedBlurAlgorithm(boolean enable) {
        invokeEnableOptimizedBlurAlgorithm(enable);
    }

    public void setRadius(float radiusX, float radiusY) {
        BlurCornerUtils.setBlurCornerRadius(this, radiusX, radiusY);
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
     * Scrim alpha is radius times the maximum times 255, truncated to int: radius 1.0 gives 51 at
     * night (0.2) and 38 by day (0.15 × 255 = 38.25). The radius is stored before the base blur
     * receives it.
     */
    public void setVivoBlurRadius(float radius) {
        float NIGHT_ALPHA = NightModeHelper.isNightMode()
                ? MAX_SCRIM_ALPHA_NIGHT
                : MAX_SCRIM_ALPHA;
        mScrim.setAlpha((int) (radius * NIGHT_ALPHA * 255f));
        mVivoBlurRadius = radius;
        super.setBlurRadius(radius);
    }

    /**
     * Uses getDeclaredMethod, so only a method declared directly on VivoBlurView is found; the
     * three listed exceptions are printed, while any other exception from the call propagates.
     */
    public void setWallpaperScale(float scale) {
        try {
            Method declaredMethod =
                    VivoBlurView.class.getDeclaredMethod("setWindowScale", new Class[]{Float.TYPE});
            declaredMethod.invoke(this, new Object[]{Float.valueOf(scale)});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * An already-visible view returns at once. When the wallpaper manager needs to send a message
     * and the one-shot wallpaper is in use, the view is shown but the wallpaper client is left
     * unchanged; otherwise the wallpaper client is hidden.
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
     * Recomputes the scrim alpha from the stored radius with the current night-mode maximum, so a
     * mode switch can show without a new radius.
     */
    public void updateDynamicBlurViewColor() {
        float NIGHT_ALPHA = NightModeHelper.isNightMode()
                ? MAX_SCRIM_ALPHA_NIGHT
                : MAX_SCRIM_ALPHA;
        mScrim.setAlpha((int) (mVivoBlurRadius * NIGHT_ALPHA * 255f));
    }

    /**
     * Fetches the window manager binder through ServiceManager and invokes
     * updateWallpaperClientVisibility(IBinder, boolean) by reflection on the proxy's own class; a
     * missing method or a failing call is caught and logged.
     */
    @Override
    public void updateWallpaperClientVisibility(boolean visible) {
        LogUtils.i(TAG, "updateWallpaperClientVisibility: visible=" + visible);
        IWindowManager service = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            service.getClass().getDeclaredMethod("updateWallpaperClientVisibility",
                    new Class[]{IBinder.class, Boolean.TYPE})
                    .invoke(service, new Object[]{mBinderDeadToken, Boolean.valueOf(visible)});
        } catch (Exception e) {
            LogUtils.e(TAG, "updateWallpaperClientVisibility error", e);
        }
    }

}
