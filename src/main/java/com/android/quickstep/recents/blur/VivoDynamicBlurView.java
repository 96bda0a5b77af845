/*
 * A live blur view built on a library blur class. The constructor turns on both window and view
 * blur and adds a grey foreground scrim at alpha 0; setVivoBlurRadius raises the scrim alpha in
 * step with the radius. show and dismiss change visibility and keep two other parties in line: the
 * icon update manager learns whether blur is showing, and the window manager is told through
 * reflection, with this view's own token, that the wallpaper client is visible exactly when the
 * blur is not. Reflective calls catch their exceptions, so a missing hidden method only logs.
 */
package com.android.quickstep.recents.blur;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.ui.blur.BlurRadiusHelper;
import com.vivo.blur.VivoBlurView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoDynamicBlurView extends VivoBlurView implements IVivoBlurView {
    private static final String TAG = "VivoDynamicBlurView";

    public static final float MAX_SCRIM_ALPHA = 0.42f;
    private static final int FOREGROUND_COLOR = Color.parseColor("#565656");

    public static final int BLUR_TYPE_WINDOW = 1;
    public static final int BLUR_TYPE_VIEW = 2;

    private static final String COMMAND_FOLDER = "folderBlurClosed";
    private float mVivoBlurRadius = 0f;
    /**
     * The same drawable is installed as the foreground and later changed by setVivoBlurRadius, so
     * alpha changes show up without setting the foreground again.
     */
    private ColorDrawable mScrim = new ColorDrawable(FOREGROUND_COLOR);
    /**
     * One token per view instance, sent with every wallpaper-visibility update, so the show and
     * dismiss calls from one view carry the same identity.
     */
    private Binder mBinderDeadToken = new Binder();

    public VivoDynamicBlurView(Context context) {
        super(context);
        init();
        // Starts fully transparent so there is no grey tint until a radius is set.
        mScrim.setAlpha(0);
        setForeground(mScrim);
    }

    private void invokeSetReleaseWhenInvisible(boolean releaseWhenInvisible) {
        try {
            // The method is looked up on every call. If it is missing or throws, the error is only
            // logged and the release setting stays unchanged.
            Method setReleaseWhenInvisible = VivoBlurView.class.getMethod("setReleaseWhenInvisible", boolean.class);
            setReleaseWhenInvisible.setAccessible(true);
            setReleaseWhenInvisible.invoke(this, releaseWhenInvisible);
        } catch (Exception e) {
            LogUtils.e(TAG, "invokeSetReleaseWhenInvisible exception: " + e);
        }
    }

    @Override
    public void dismiss(boolean animate, Runnable endAction) {
        // A second dismiss is a no-op: no command is sent, no state is updated, and endAction is
        // not run.
        if (getVisibility() == View.GONE) {
            return;
        }
        try {
            // The wallpaper command needs a window token, so it is sent only while attached. Any
            // exception is printed and the dismissal still finishes.
            if (getWindowToken() != null) {
                LauncherWallpaperManager.getInstance().sendWallpaperCommand(getWindowToken(), COMMAND_FOLDER, 0, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisibility(View.GONE);
        DynamicIconUpdateManager.getInstance().setBlurShowing(false);
        // Reverses the false sent in show, making the wallpaper client visible again once the blur
        // is gone.
        updateWallpaperClientVisibility(true);
        // 移除颜色锁
        DynamicBlurHelper.get(getContext()).releaseColorLock();
        if (endAction != null) {
            endAction.run();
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
        // Sets both flags at once: 1 | 2 = 3.
        setBlurType(BLUR_TYPE_WINDOW | BLUR_TYPE_VIEW);
    }

    @Override
    public boolean isHidden() {
        // True for both INVISIBLE and GONE, not just GONE.
        return getVisibility() != View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setRadius(float windowRadius, float viewRadius) {
        BlurRadiusHelper.setRadius(this, windowRadius, viewRadius);
    }

    @Override
    public void setReleasableWhenInvisible(boolean releasable) {
        invokeSetReleaseWhenInvisible(releasable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setVivoBlurRadius(float blurRadius) {
        // The scrim alpha grows linearly with the radius. Radius 1 gives 0.42 * 1 * 255 = 107.1,
        // cast to 107; radius 0.5 gives 53.
        int c = (int) (MAX_SCRIM_ALPHA * blurRadius * 255);
        mScrim.setAlpha(c);
        mVivoBlurRadius = blurRadius;
        super.setBlurRadius(blurRadius);
    }

    public void setWallpaperScale(float scale){
        try {
            // Reflective call with no setAccessible. Lookup or invoke failures are printed and the
            // window scale is left as it was.
            Method method = VivoBlurView.class.getDeclaredMethod("setWindowScale", float.class);
            method.invoke(this, scale);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(boolean animate) {
        // Returns early if already visible, so the blur-showing flag and the wallpaper update fire
        // only on a real change of visibility. The animate flag is not used.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        DynamicIconUpdateManager.getInstance().setBlurShowing(true);
        updateWallpaperClientVisibility(false);
    }

    public void updateWallpaperClientVisibility(boolean visibility) {
        LogUtils.i(TAG, "updateWallpaperClientVisibility: visible=" + visibility);
        // Fetches the window manager binder on each call. Any failure, including a null proxy or a
        // missing method, is caught and logged.
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            Class<?> c = wm.getClass();
            Method method = c.getDeclaredMethod("updateWallpaperClientVisibility", new Class[]{IBinder.class, boolean.class});
            method.invoke(wm, new Object[]{this.mBinderDeadToken, visibility});
        } catch (Exception exception) {
            LogUtils.e(TAG, "updateWallpaperClientVisibility error", exception);
        }
    }
}
