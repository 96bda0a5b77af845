/*
 * Overlays a rounded dynamic blur whose strength is driven by a clarity value, and can hide the
 * live wallpaper while the blur is shown. show and hide toggle both this frame and the inner blur
 * view; show does nothing when the environment disables blur or the view is already visible. When
 * setNeedStopLiveWallPaper(true) has been called, show asks the window manager service to hide the
 * wallpaper client and hide asks it to show it again, both through reflection with this view's own
 * Binder token. hide also resets clarity to 1 when blur is enabled.
 */
package com.evmerel.fenvatec.ui.blur;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.view.IWindowManager;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.blur.VivoDynamicBlurView;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.util.log.Logger;
import com.vivo.blur.VivoBlurView;

import java.lang.reflect.Method;

public class VSTranslateBlurView extends FrameLayout {
    private boolean needStopLiveWallPaper = false;
    private VivoBlurView blurView;
    private float clarity;
    /**
     * A per-instance token passed in every wallpaper visibility call, so the hide and show
     * requests from one view carry the same identity.
     */
    private Binder windowToken = new Binder();

    public VSTranslateBlurView(Context context) {
        this(context, null);
    }

    /**
     * Both this frame and the inner blur view start GONE; only show makes them visible.
     */
    public VSTranslateBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        this.blurView = new VivoDynamicBlurView(context);
        addView(blurView);
        int radius = getResources().getDimensionPixelSize(R.dimen.translate_blur_radius);
        BlurViewHelper.setCornerRadius(blurView, radius, 0f);
        BlurViewHelper.setBlurRatio(blurView, 0.3f);
        blurView.setVisibility(View.GONE);
    }

    private void setWallpaperClientVisible(boolean visible) {
        LogUtils.i("TranslateBlurView", "updateWallpaperClientVisibility: visible=" + visible);
        // Looks up updateWallpaperClientVisibility by reflection on the service's class; any
        // failure, including a missing method, is caught and logged rather than thrown.
        IWindowManager iWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        Method method;
        try {
            method = iWindowManager.getClass()
                    .getDeclaredMethod("updateWallpaperClientVisibility",
                            new Class[]{IBinder.class, boolean.class});
            method.invoke(iWindowManager, new Object[]{this.windowToken, visible});
        } catch (Exception e) {
            LogUtils.e("TranslateBlurView", "updateWallpaperClientVisibility error", e);
        }

    }

    public void show() {
        FenvaTecLauncherEnvironmentManager virtEnvManager = FenvaTecLauncherEnvironmentManager.getInstance();
        if (!virtEnvManager.getEnvironment().isBlurEnabled()) {
            return;
        }

        if (getVisibility() == View.VISIBLE) {
            return;
        }

        // The wallpaper client is hidden before the blur becomes visible.
        if (this.needStopLiveWallPaper) {
            setWallpaperClientVisible(false);
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            Logger.info("TranslateBlurView", "show");
            if (this.blurView != null) {
                this.blurView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        // The wallpaper request runs even when the view is already hidden, unlike show, which
        // returns early when already visible.
        if (this.needStopLiveWallPaper) {
            setWallpaperClientVisible(true);
        }
        Logger.info("TranslateBlurView", "hide");
        setVisibility(View.GONE);
        if (this.blurView != null) {
            this.blurView.setVisibility(View.GONE);
        }
        // Resetting clarity to 1 sets the blur radius to 0 for the next show, provided blur is
        // enabled.
        setClarity(1.0f);
    }

    /**
     * Get the clarity.
     *
     * @return clarity
     */
    public float getClarity() {
        return this.clarity;
    }

    /**
     * Set the new clarity, clamped to the range 0 to 1.
     *
     * @param newClarity the new clarity, which range in 0 to 1.
     */
    public void setClarity(float newClarity) {
        // When blur is disabled or the blur view is null, neither the blur nor the stored clarity
        // changes, so getClarity keeps its last value, 0 before any successful call.
        FenvaTecLauncherEnvironmentManager virtEnvManager = FenvaTecLauncherEnvironmentManager.getInstance();
        if (!virtEnvManager.getEnvironment().isBlurEnabled()) {
            return;
        }
        if (this.blurView == null) {
            return;
        }

        float tempClarity = newClarity;
        if (tempClarity < 0) {
            tempClarity = 0;
        } else if (tempClarity > 1) {
            tempClarity = 1;
        }
        // Clarity and blur radius are complements after clamping: 1.4 becomes 1 and gives radius
        // 0, -0.2 becomes 0 and gives radius 1, and 0.25 gives 0.75.
        float blurRadius = 1f - tempClarity;
        this.blurView.setBlurRadius(blurRadius);
        this.clarity = tempClarity;
    }

    /**
     * Set the corner radius.
     *
     * @param radius the new corner radius
     */
    public void setCornerRadius(int radius) {
        if (this.blurView == null) {
            return;
        }
        BlurViewHelper.setCornerRadius(this.blurView, radius, 0f);
    }

    /**
     * whether to stop play the livewallpaper when show this view.
     *
     * @param stopLiveWallPaper need stop livewallpaper or not
     */
    public void setNeedStopLiveWallPaper(boolean stopLiveWallPaper) {
        this.needStopLiveWallPaper = stopLiveWallPaper;
    }

    /**
     * Set the new radius.
     *
     * @param radius the new radius
     */
    public void setRadius(float radius) {
        if (this.blurView == null) {
            return;
        }
        BlurViewHelper.setCornerRadius(this.blurView, radius, 0f);
    }
}
