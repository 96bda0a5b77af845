/*
 * A blur surface view that hides the system wallpaper client while it is visible and shows it
 * again otherwise. setVisibility forwards each change to setWallpaperClientVisible, which reaches
 * the window manager service through reflection and identifies this view by its own binder token.
 * The presenter field is only stored and returned here.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.view.IWindowManager;
import android.view.View;

import app.workspace.BlurSurfacePresenter;

import com.android.launcher3.util.LogUtils;
import com.vivo.blur.VivoBlurSurfaceView;

import java.lang.reflect.Method;

public class LauncherBlurSurfaceView extends VivoBlurSurfaceView {
    public BlurSurfacePresenter presenter;
    /**
     * One token per view instance, so every visibility change from this view is reported under the
     * same identity.
     */
    public Binder mToken = new Binder();

    public LauncherBlurSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setWallpaperClientVisible(boolean visible) {
        LogUtils.i("Launcher.LauncherBlurSurfaceView", "updateWallpaperClientVisibility: visible=" + visible);
        IWindowManager mWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            // The method is looked up by reflection on the service proxy's class; if it is missing
            // or the call throws, the error is logged and wallpaper visibility is left as it was.
            Method method = mWindowManager.getClass().getDeclaredMethod("updateWallpaperClientVisibility",
                    IBinder.class, boolean.class);
            method.invoke(mWindowManager, mToken, visible);
        } catch (Exception e) {
            LogUtils.e("Launcher.LauncherBlurSurfaceView", "updateWallpaperClientVisibility error", e);
        }
    }

    public BlurSurfacePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(BlurSurfacePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // update wallpaper surface visibility
        if (visibility == View.VISIBLE) {
            setWallpaperClientVisible(false);
        } else {
            setWallpaperClientVisible(true);
        }
    }
}
