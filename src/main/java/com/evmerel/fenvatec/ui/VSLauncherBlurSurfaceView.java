/*
 * A blur surface view that, whenever its visibility is set, tells the system window manager
 * through a reflected call to show or hide the wallpaper client registered under this view's own
 * Binder token. The presenter is only stored and handed back to callers.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.view.IWindowManager;

import com.android.launcher3.util.LogUtils;
import com.evmerel.fenvatec.ui.presenter.BlurSurfaceViewPresenter;
import com.vivo.blur.VivoBlurSurfaceView;

import java.lang.reflect.Method;

public class VSLauncherBlurSurfaceView extends VivoBlurSurfaceView {
    private BlurSurfaceViewPresenter presenter;
    /**
     * A new Binder per instance, passed as the token on every call, so each view is identified by
     * the same object for its whole life.
     */
    private Binder windowToken = new Binder();

    public VSLauncherBlurSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurSurfaceViewPresenter getPresenter() {
        return this.presenter;
    }

    public void setPresenter(BlurSurfaceViewPresenter presenter) {
        this.presenter = presenter;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 0 is View.VISIBLE, so the flag passed is true for INVISIBLE or GONE and false only when
        // the view is shown.
        applyWallpaperClientVisibility(visibility != 0);
    }

    // Calls the hidden IWindowManager method through reflection.
    private void applyWallpaperClientVisibility(boolean hiding) {
        String str = "Launcher.LauncherBlurSurfaceView";
        LogUtils.i(str, "updateWallpaperClientVisibility: visible=" + hiding);
        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            // The method is looked up on the proxy's runtime class, so a window manager without it
            // throws here, and the catch logs that instead of propagating it.
            Method blurBgMethod = windowManager.getClass().getDeclaredMethod("updateWallpaperClientVisibility", IBinder.class, Boolean.TYPE);
            blurBgMethod.invoke(windowManager, this.windowToken, hiding);
        } catch (Exception e) {
            LogUtils.e(str, "updateWallpaperClientVisibility error", e);
        }
    }
}
