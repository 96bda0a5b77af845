/*
 * Shows the virtual system's wallpaper as a splash screen, then hands control to FenvaTecLauncher
 * and finishes itself. onCreate picks the window transition from whether the launcher is running
 * and from the intent's "animation_action" and "from_source" extras. It then shows either a
 * welcome image (launcher not running) or the launcher's captured bitmap (running). The launch
 * comes from onEnterAnimationComplete for every action except 1; action 1 is handled by a delayed
 * task posted in onResume. onNewIntent keeps the current intent up to date, because both of those
 * callbacks read the action from it later.
 */
package com.evmerel.fenvatec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.ui.VSAnimContainer;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.xspace.XSpaceUtils;

/**
 * 虚拟系统开屏activity，显示壁纸并启动虚拟系统
 */
public class FenvaTecSplashActivity extends Activity {
    // 虚拟系统动画容器
    VSAnimContainer animContainer;

    // 是否重新启动
    private boolean restarted = false;
    private boolean launchPending = false;

    /**
     * Replaces the activity's intent only when a different object arrives, so later getIntent()
     * calls read the newest extras.
     */
    private void updateIntent(Intent intent) {
        if (intent != getIntent()) {
            setIntent(intent);
        }
    }

    // 启动虚拟系统Activity
    private void startFenvaTecActivity(boolean finish) {
        // Builds an explicit HOME-category intent aimed at FenvaTecLauncher and closes this
        // activity in every case; the argument only chooses between the exit animation and no
        // transition at all.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VSStartL");
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "startFenvaTecActivity:" + finish);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage("com.evmerel.launcher2");
        intent.setClassName("com.evmerel.launcher2", "com.evmerel.fenvatec.FenvaTecLauncher");
        // Copies every extra of the current intent, so flags such as "animation_action" and
        // "from_source" reach the launcher too.
        intent.putExtras(getIntent());
        startActivity(intent);
        if (finish) {
            overridePendingTransition(0, R.anim.virtual_system_open_exit);
        } else {
            overridePendingTransition(0, 0);
        }
        finish();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * The image is sized and offset from top by dimension resources and centred horizontally
     * inside the animation container.
     */
    private void addWelcomeAnimView() {
        ImageView welcomeAnimView = new ImageView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.virtual_system_welcome_anim_width),
                (int) LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.virtual_system_welcome_anim_height));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.virtual_system_welcome_anim_margin_top);
        welcomeAnimView.setImageResource(R.drawable.welcome_1_00087);
        welcomeAnimView.setLayoutParams(lp);

        animContainer.addView(welcomeAnimView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On devices without XSpace support only the base onCreate runs, so no layout is set and
        // animContainer stays null.
        if (!XSpaceUtils.isSupported(this)) {
            super.onCreate(savedInstanceState);
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VSSCreate");
        int animAction = getIntent().getIntExtra("animation_action", 0);
        String fromSource = getIntent().getStringExtra("from_source");
        //虚拟系统是否运行
        boolean isVSRunning = isFenvaTecRunning();

        // The transition is chosen before super.onCreate. Not running uses the simple entrance
        // pair. Running with from_source "7" launches at once with no animation. Running with
        // action 0 uses the maximize pair. Any other action makes the window translucent where
        // supported.
        if (!isVSRunning) {
            overridePendingTransition(R.anim.virtual_system_open_other_entrance_enter_simple, R.anim.virtual_system_open_other_entrance_exit_simple);
        } else {
            if (fromSource != null && fromSource.equals("7")) {
                // finish() is called here, yet the rest of onCreate still runs and builds the
                // views.
                startFenvaTecActivity(false);
            } else {
                if (animAction == 0) {
                    overridePendingTransition(R.anim.virtual_system_maximize, R.anim.virtual_system_maximize_exit);
                } else {
                    if (DeviceUtils.isSupportTranslucent()) {
                        try {
                            // 将窗口转换为透明
                            convertToTranslucent(null, null);
                        } catch (Exception e) {
                            // A failure to convert the window is only logged; the splash carries
                            // on with an opaque window.
                            Logger.e("FenvaTecSplashActivity", "Method call error", e);
                        }
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);
        Logger.info("FenvaTecSplashActivity", "onCreate fromSource：" + fromSource + ":fenvaTecRunning:" + isVSRunning);
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Lets content draw under the system bars and into short-edge display cutouts, so the
        // wallpaper fills the whole screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_anim_sp);
        ImageView agileWallpaperView = (ImageView) findViewById(R.id.virtual_system_wallpaper_sp);
        agileWallpaperView.setImageDrawable(getWallpaperDrawable());
        animContainer = (VSAnimContainer) findViewById(R.id.anim_container);
        // When the launcher is running, no welcome image is added; updateContentBitmap below puts
        // the launcher's captured bitmap in the container instead.
        if (!isVSRunning) {
            addWelcomeAnimView();
        }
        updateStatusBar();
        updateContentBitmap();
        updateIntent(getIntent());
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "onCreate");
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Any action other than 1, including the default 0, starts the launcher with the exit
        // animation once the enter animation ends.
        int animAction = getIntent().getIntExtra("animation_action", 0);
        if (animAction != 1) {
            startFenvaTecActivity(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateIntent(intent);
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "onPause");
    }

    /**
     * Counts as running only when an instance exists, is neither destroyed nor finishing, and has
     * no home animation pending; any failing check returns false.
     */
    private boolean isFenvaTecRunning() {
        FenvaTecLauncher instance = FenvaTecLauncher.getInstance();
        if (instance == null) {
            return false;
        } else {
            if (instance.isDestroyed() || instance.isFinishing()) {
                return false;
            } else {
                if (instance.isHomeAnimPending()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "onRestart");
        restarted = true;
        // On return to this activity the maximize transition is applied and, if the launcher is
        // running, the container's bitmap is refreshed from a new capture.
        overridePendingTransition(R.anim.virtual_system_maximize, R.anim.virtual_system_maximize_exit);
        //判断当前VS是否处于运行状态
        if (isFenvaTecRunning()) {
            animContainer.setContentBitmap(FenvaTecLauncher.getInstance().getCaptureBitmap());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.trace("FenvaTecSplashActivity", AppConstants.VS_TRACE, "onResume");
        // Runs on every resume. With translucency support the check runs on the next frame (0 ms),
        // otherwise after 20 ms. Action 1 goes through launchHome instead of startFenvaTecActivity
        // and then finishes.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int action = getIntent().getIntExtra("animation_action", 0);
                if (action == 1) {
                    FenvaTecLauncher.launchHome(FenvaTecSplashActivity.this);
                    finish();
                }
            }
        }, DeviceUtils.isSupportTranslucent() ? 0 : 20);
    }

    private void updateContentBitmap() {
        if (isFenvaTecRunning()) {
            animContainer.setContentBitmap(FenvaTecLauncher.getInstance().getCaptureBitmap());
        }
    }

    private void updateStatusBar() {
        Window window = getWindow();
        // Clears fullscreen and resets system UI visibility to 0 first, so flags left from an
        // earlier state do not persist; the layout flags are added back only on
        // translucent-capable devices.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(0);
        if (DeviceUtils.isSupportTranslucent()) {
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // A light navigation bar is requested only when the wallpaper is judged white and the
            // light style is enabled; either one false keeps the default.
            boolean isWhite = VSLauncherWallpaperManager.getInstance().isWallpaperWhiteStyle()
                    && ChangeStateManager.getInstance().isLightStyleEnabled();
            if (isWhite) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            VSLauncherWallpaperManager.getInstance().updateStatusBarColor(window, visibility,
                    VSLauncherWallpaperManager.getInstance().isStatusBarWhiteStyle()
                    , "updateStatusBar");
            VSLauncherWallpaperManager.getInstance().setNavBarDecorFlags(window);
        }
    }

    /**
     * Wraps the XSpace wallpaper bitmap in a BitmapIconDrawable. When no bitmap is returned, the
     * bundled bg_virtual_system drawable is used.
     */
    public Drawable getWallpaperDrawable() {
        Bitmap bitmap = XSpaceUtils.getWallpaperBitmap(getApplicationContext());
        if (bitmap != null) {
            return new BitmapIconDrawable(getResources(), bitmap);
        } else {
            return getResources().getDrawable(R.drawable.bg_virtual_system, null);
        }
    }
}
