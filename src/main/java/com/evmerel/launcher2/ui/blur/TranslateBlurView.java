/*
 * Wraps one dynamic blur child view, and both are hidden when built; showBlur and hideBlur switch
 * the pair together. setClarity turns a clarity from 0 to 1 into a blur radius. When
 * needStopLiveWallPaper is set, showing hides the wallpaper client and hiding restores it through
 * a reflective window manager call. Showing and clarity changes do nothing when the feature config
 * lacks extra dynamic blur support.
 */
package com.evmerel.launcher2.ui.blur;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.view.IWindowManager;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import vivo.blur.BlurCornerUtils;

import java.lang.reflect.Method;

public class TranslateBlurView  extends FrameLayout{
    public final VivoDynamicBlurView blurView;
    public boolean needStopLiveWallPaper = false;
    public TranslateBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        blurView = new VivoDynamicBlurView(context);
        addView(blurView);
        // Sets the initial corner radius from a dimension resource, with 0 as the second argument.
        BlurCornerUtils.setBlurCornerRadius(this.blurView, getResources().getDimensionPixelSize(2131169190), 0.0F);
        this.blurView.setEnableOptimizedBlurAlgorithm(false);
        this.blurView.setVisibility(GONE);
    }
    public void hideBlur() {
        if (needStopLiveWallPaper) {
            // Restores the wallpaper client before hiding, then resets clarity to 1, which sets
            // the radius to 0 when blur is supported.
            setWallpaperClientVisibility(true);
        }
        setVisibility(GONE);
        if (this.blurView != null) {
            Logger.debug("TranslateBlurView", "Hide Blur View !");
            blurView.setVisibility(GONE);
        }
        setClarity(1.0F);
    }

    public void showBlur() {
        if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isSupportExtraDynamicBlur()) {
            Logger.error("TranslateBlurView", "Show Error NotSupportExtraDynamicBlur return!");
            return;
        }
        // Returning while already visible keeps repeated shows from repeating the wallpaper call.
        if (getVisibility() == VISIBLE) {
            return;
        }
        if (needStopLiveWallPaper) {
            setWallpaperClientVisibility(false);
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            Logger.info("TranslateBlurView", "show");
            if (blurView != null) {
                blurView.setVisibility(VISIBLE);
            }
        }
    }
    /**
     * Looks the method up by name and (IBinder, boolean) signature on the service proxy's own
     * class. Any exception is logged and swallowed, leaving wallpaper visibility unchanged.
     */
    public final void setWallpaperClientVisibility(boolean b) {
        LogUtils.i("TranslateBlurView", "updateWallpaperClientVisibility: visible=" + b);
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        try {
            Method method = wm.getClass().getDeclaredMethod("updateWallpaperClientVisibility", IBinder.class, boolean.class);
            method.invoke(wm, VivoDynamicBlurView.mBinderDeadToken, b);
        } catch (Exception e) {
            LogUtils.e("TranslateBlurView", "updateWallpaperClientVisibility error", e);
        }
    }

    /**
     * Stores the last radius sent to the blur view, not the clarity passed in, so getClarity
     * returns a value from 0 to 0.9.
     */
    public float clarity;

    public float getClarity() {
        return clarity;
    }

    public void setClarity(float clarity) {
        if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isSupportExtraDynamicBlur()) {
            return;
        }
        if (null == blurView) {
            return;
        }
        // Clamps the input to [0, 1]: clarity 0.5 gives a radius of 0.45, 0 gives 0.9, and 1 gives
        // 0.
        if (clarity < 0) {
            clarity = 0;
        } else if (clarity > 1) {
            clarity = 1;
        }
        float radius = (1.0F - clarity) * 0.9F;
        blurView.setBlurRadius(radius);
        this.clarity = radius;
    }

    /**
     * 动态设置模糊层圆角大小
     *
     * @param topCornerRadius 圆角半径
     */
    public void setCornerRadius(int topCornerRadius) {
        if (null == blurView) {
            return;
        }
        BlurCornerUtils.setBlurCornerRadius(blurView, topCornerRadius, 0.0F);

    }

    public void setDrawerSkipBelowViewInvalidate(boolean skip) {
        if (blurView != null) {
            blurView.setDrawerSkipBelowViewInvalidate(skip);
        }
    }

    public void setNeedStopLiveWallPaper(boolean needStopLiveWallPaper) {
        this.needStopLiveWallPaper = needStopLiveWallPaper;
    }

    /**
     * Sets the same corner radius as setCornerRadius, but takes a float.
     */
    public void setRadius(float radius) {
        if (null == blurView) {
            return;
        }
        BlurCornerUtils.setBlurCornerRadius(blurView, radius, 0.0F);
    }
}
