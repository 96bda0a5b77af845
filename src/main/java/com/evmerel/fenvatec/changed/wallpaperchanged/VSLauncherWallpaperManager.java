package com.evmerel.fenvatec.changed.wallpaperchanged;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.launcher2.util.FileBitmapLoader;
import com.evmerel.fenvatec.LauncherTaskRunner;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.data.event.DataManager;
import com.evmerel.fenvatec.data.event.model.ArrangeEvent;
import com.evmerel.fenvatec.data.event.model.DataChangeEvent;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.memory.BitmapMemoryUtil;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.allapps.VSDrawerContainerView;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.graphics.GraphicsUtils;
import com.evmerel.fenvatec.util.service.InputMethodUtils;
import com.evmerel.fenvatec.util.theme.ThemeUtils;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.util.user.UserIdUtil;
import com.evmerel.fenvatec.xspace.XSpaceUtils;
import com.vivo.common.widget.BlurRenderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VSLauncherWallpaperManager extends BroadcastReceiver {
    /**
     * Built once when the class loads, from the user id current at that moment; saveDesktopBitmap
     * and loadLiveWallpaperSnap both use a path without the id segment for user 0 instead.
     */
    public static final String BACKGROUND_DIR = "/data/bbkcore/background/" + UserIdUtil.getCurrentUserId()
            + "/";
    public static final String WALLPAPER_FILE_PATH = BACKGROUND_DIR + "wallpaper.png";
    /**
     * ARGB value with alpha 1 and zero RGB, a nearly transparent black that is still non-zero, so
     * it is distinct from the 0 that changeNavigationBarColor replaces with it; it is public and
     * not final, so other code can reassign it.
     */
    public static int DEFAULT_NAV_BAR_COLOR = 0x01000000;
    /**
     * Factor applied to the screen size before blurring in getBlurWallpaper: on a 1080×2400 screen
     * the blurred bitmap is 124×276 (1080×0.115 = 124.2 truncated, 2400×0.115 = 276).
     */
    private final float BLUR_SCALE = 0.115f;
    private final int BLUR_RADIUS = 24;
    private static VSLauncherWallpaperManager sInstance = null;
    /**
     * Sizes captured by the constructor, width from the resource display metrics and height from
     * the display's real metrics; they drive cropWallpaperBitmap's scale-up, getWallpaperGray and
     * getScreenRect, while several other methods read sizes from
     * FenvaTecLauncherEnvironmentManager instead.
     */
    private int screenWidth, screenHeight;
    /**
     * Set by refreshLiveWallpaperState from whether WallpaperManager reports a live wallpaper info
     * object.
     */
    private boolean isLiveWallpaper;

    // xSpace
    private XSpaceObserver xSpaceObserver;

    /**
     * Average luminance written by initWallpaper; it stays -1 until the first init finishes, and
     * the navigation-bar helpers compare it with 170 to choose their dark-wallpaper or
     * light-wallpaper branch.
     */
    private int grayValue = -1;
    /**
     * Cached light-area flags: the two bar flags are filled by updateNavigationBarWhiteStyle and
     * updateStatusBarWhiteStyle, the wallpaper flag by updateCellWallpaperColors, and the static
     * bar helpers read them through getInstance.
     */
    private boolean isNavigationBarWhiteStyle = false;
    private boolean isStatusBarWhiteStyle = false;
    private boolean isWallpaperWhiteStyle = false;
    /**
     * Cell colour summary restored from DeviceUtils at construction and rewritten by
     * updateCellWallpaperColors; hasWallpaperColor reports true for any value other than -1.
     */
    private int wallpaperColor = -1;
    private WallpaperManager wallpaperManager;
    /**
     * Written only by initBlurWallpaper; getWallpaperDrawable hands out this same instance, and
     * initWallpaper derives blurColor from it.
     */
    private Drawable blurDrawable = null; // 保存高斯模糊壁纸
    /**
     * Colour of the middle pixel of the blurred wallpaper's navigation-bar strip as found by
     * computeColor; 0 while never computed or when the bar height was unusable.
     */
    private int blurColor = 0;
    private Context context;
    /**
     * Set by getWallpaperGray: true when the wallpaper bitmap is wider than screenWidth, false
     * when it is narrower, equal or missing.
     */
    private boolean isWallpaperWide = true;
    /**
     * Read from another package's meta-data in loadMirafenBlurFlag; keeps true when that lookup
     * fails.
     */
    private boolean isMirafenShowBlurBg = true;

    /**
     * Runs once, through getInstance. The cell-colour state that updateCellWallpaperColors
     * persisted through DeviceUtils is read back at the end, so the styles are known before any
     * wallpaper has been sampled.
     */
    private VSLauncherWallpaperManager() {
        context = LauncherApplication.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        loadMirafenBlurFlag(context);
        Logger.debug("LauncherWallpaperManager", "construct, mIsLiveWallpaper:" + isLiveWallpaper + "  mScreenWidth: " +
                screenWidth + " mScreenHeight: " + screenHeight);
        isWallpaperWhiteStyle = DeviceUtils.getWallpaperWhiteStyle();
        wallpaperColor = DeviceUtils.getWallpaperColor();
    }

    /**
     * 加载动态壁纸的快照
     */
    private BitmapDrawable loadLiveWallpaperSnap() {
        if (Logger.DEBUG) {
            Logger.debug("LauncherWallpaperManager", "loadLiveWallpaperSnap-->");
        }
        // Looks for a snapshot PNG under the background folder (with a user-id segment for
        // non-main users), then under a system path, and returns null when neither decodes or the
        // image has a zero side; getWallpaperSnapshot uses it only while a live wallpaper is
        // active.
        if (context == null) {
            return null;
        }
        Resources mResource = context.getResources();
        DisplayMetrics dm = mResource.getDisplayMetrics();

        // 定义壁纸路径前缀
        String threeDbackgroundPrefix = "/data/bbkcore/background/";

        // 求出系统当前的用户id
        int userId = UserIdUtil.getCurrentUserId();
        // 如果系统用户Id非主用户,则定义另一种壁纸路径前缀
        if (0 != userId) {
            threeDbackgroundPrefix = "/data/bbkcore/background/" + userId + "/";
        }
        Bitmap bitmap = FileBitmapLoader.loadBitmap(threeDbackgroundPrefix + "livewallpaper.png",
                "VSLoadLiveWpSnap_1");
        // 异常情况处理，添加从“/system/etc/livewallpaper.png”取图
        if (bitmap == null) {
            if (Logger.DEBUG) {
                Logger.alert("LauncherWallpaperManager", "Get Live Wallpaper Error : bitmap is null, try to get from another path!!");
            }
            bitmap = FileBitmapLoader.loadBitmap("/system/etc/livewallpaper.png", "VSLoadLiveWpSnap_2");
            // 如果依旧如此，那就表明存储位置不存在livewallpaper.png,返回空
            if (bitmap == null) {
                Logger.alert("LauncherWallpaperManager", "backup path still does not exist live wallpaper bitmap, return");
                return null;
            }
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            if (Logger.DEBUG) {
                Logger.alert("LauncherWallpaperManager", "decode livewallpaper error : width = " + width
                        + "; height = " + height);
            }
            return null;
        } else {
            int small_w = (int) dm.widthPixels;
            int small_h = (int) dm.heightPixels;
            // Each axis is stretched independently to the display metrics, so the aspect ratio is
            // not kept: a 720×1280 snapshot on a 1080×2400 display scales by 1.5 horizontally and
            // 1.875 vertically. The decoded source is recycled once the resized copy exists.
            if ((small_h != height) || (small_w != width)) {
                float scale_x = small_w / ((float) width);
                float scale_y = small_h / ((float) height);
                // 缩放图片动作
                Matrix matrix = new Matrix();
                matrix.postScale(scale_x, scale_y);

                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                bitmap.recycle();
                bitmap = resizeBmp;
            }
            BitmapDrawable drawable = new BitmapIconDrawable(context.getResources(), bitmap);

            drawable.setTargetDensity(dm);
            return drawable;
        }
    }

    // init wallpaper manager
    private void ensureWallpaperManager() {
        // Lazily fetches the WallpaperManager once; every method that calls wallpaperManager
        // directly runs this first, while clearWallpaperCache only acts after something else has
        // created it.
        if (wallpaperManager == null) {
            wallpaperManager = InputMethodUtils.getWallpaperManager();
        }
    }

    /**
     * Schedule update for XSpace wallpaper
     */
    private void scheduleXSpaceUpdate() {
        // The single-thread executor runs XSpace reloads one at a time in submission order, so
        // overlapping observer callbacks never load in parallel.
        executor.execute(this::updateXSpaceWallpaper);
    }

    /**
     * Also records isWallpaperWide as a side effect. The crop starts at the origin and is one
     * screen in size, so on a wide wallpaper only the left screen-width part is averaged; a
     * missing wallpaper or a failed crop gives 0.
     */
    private int getWallpaperGray() {
        Bitmap wallpaperBitmap = getWallpaperBitmap();
        if (null == wallpaperBitmap) {
            isWallpaperWide = false;
        } else {
            isWallpaperWide = wallpaperBitmap.getWidth() > screenWidth;
        }
        Bitmap bitmap = cropWallpaperBitmap(wallpaperBitmap, 0, 0, screenWidth, screenHeight);
        int gray = 0;
        if (bitmap != null) {
            gray = getGrayValue(bitmap);
        }

        return gray;
    }

    /**
     * Stretches the wallpaper to the environment manager's screen size without keeping its aspect
     * ratio, giving getBlurWallpaper a fixed-size input, or null when there is no wallpaper
     * bitmap. The manager is ensured first so the cache release at the end has an instance to act
     * on.
     */
    private Bitmap getToBlurBitmapAfterScale() {
        Bitmap wallpaperBitmap = getWallpaperBitmap();

        if (wallpaperBitmap != null) {
            Logger.debug("LauncherWallpaperManager", "getToBlurBitmapAfterScale width: " + wallpaperBitmap.getWidth()
                    + ", height: " + wallpaperBitmap.getHeight());
        } else {
            Logger.debug("LauncherWallpaperManager", "getToBlurBitmapAfterScale wallpaperBitmap is null ");
        }

        ensureWallpaperManager();
        Bitmap resultBitmap = null;
        int navigationBarWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
        int navigationBarHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();

        if (wallpaperBitmap != null) {
            resultBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, navigationBarWidth, navigationBarHeight, false);
        }

        if (resultBitmap != null) {
            Logger.debug("LauncherWallpaperManager", "getToBlurBitmapAfterScale resultBitmap width: "
                    + resultBitmap.getWidth() + ", height: " + resultBitmap.getHeight());
        }

        // whether to clear cache
        clearWallpaperCache();
        return resultBitmap;
    }

    /**
     * Runs from refreshRunnable after the XSpace observer's delay: it queues the full background
     * recomputation, then sets the wallpaper-changed flag on two other components so they rebuild
     * what depends on the wallpaper.
     */
    private void refreshWallpaperChange() {
        Logger.debug("LauncherWallpaperManager", "refreshWallpaperChange");
        handleWallpaperChanged();
        VSFancyDrawableManager.getInstance().setWallpaperChanged(true);
        VivoLauncherHelper.INSTANCE.get(context).setWallpaperChanged(true);
    }

    // 初始化的时候先异步取灰度值和高斯模糊的解析BitmapDrawable
    private void initWallpaperInternal() {
        // Runs on a LauncherTaskRunner task (see initWallpaperAsync); refreshWallpaper queues
        // initWallpaper as a separate task rather than running it here, while both bar styles are
        // measured right here on this thread.
        refreshWallpaper();

        updateNavigationBarWhiteStyle();
        updateStatusBarWhiteStyle();

        final FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        // Without a launcher or its handler there is nowhere to post view work, so the measured
        // styles simply stay cached for later callers.
        if (launcher == null || launcher.getHandler() == null) {
            return;
        }
        // Blur backgrounds and window bar flags are touched only inside this posted runnable, so
        // they change on the launcher handler's thread, not on the worker.
        launcher.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Drawable blurDrawable = getBlurDrawable();
                if (launcher.getBlurImageView() != null) {
                    Logger.debug("LauncherWallpaperManager", "blur setbackground.");
                    setBlurBackground(launcher.getBlurImageView(), blurDrawable, false);
                }
                if (launcher.getBlurImageView() != null) {
                    Logger.debug("LauncherWallpaperManager", "blur setbackground.");
                    setBlurBackground(launcher.getBlurImageView(), blurDrawable, true);
                }

                setNavigationBarStyle(launcher, isNavigationBarWhiteStyle(), "initWallpaper");
                changeStatusBarWhiteStyle(launcher, isStatusBarWhiteStyle(), "initWallpaper");
            }
        });
    }

    /**
     * Body of the task queued by refreshLiveWallpaperState: the gray average first, then either
     * the blurred drawable or an unblurred snapshot depending on the feature config, and finally
     * the navigation-bar sample colour, taken from whatever blurDrawable holds when it is a
     * BitmapDrawable.
     */
    private void initWallpaper() {
        grayValue = getWallpaperGray();
        if (FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurWallpaperEnabled()) {
            // 基于底图进行高斯模糊
            initBlurWallpaper();
        } else {
            Logger.debug("LauncherWallpaperManager", "init mWallpaperNoScale");
            wallpaperNoScale = getWallpaperSnapshot();
            if (wallpaperNoScale == null) {
                Logger.debug("LauncherWallpaperManager", "init mWallpaperNoScale is null");
            }
        }
        Logger.debug("LauncherWallpaperManager", "init mGray : " + grayValue);

        // 计算blureDrawable的颜色值
        if ((blurDrawable != null) && (blurDrawable instanceof BitmapDrawable)) {
            blurColor = computeColor((BitmapDrawable) blurDrawable);
        }
    }

    /**
     * Per-channel weights used by getGrayValue; INDEX is part of that method's divisor and
     * RIGHT_MOVE is the shift that brings the red byte down in red().
     */
    private static final int FACTOR_RED = 229;
    private static final int FACTOR_GREEN = 587;
    private static final int FACTOR_BLUE = 114;
    private static final int INDEX = 250;
    private static final int RIGHT_MOVE = 16;
    private static int red(int color) {
        return (color >> RIGHT_MOVE) & 0xFF;
    }
    /**
     * Sums the weighted channels over every second column and every second row of a mutable copy,
     * then divides by width × height × 250. Example: a 4×4 all-white bitmap reads 4 pixels of
     * 255×(229+587+114) = 237150 each, and 948600 / 4000 gives 237. The long accumulator keeps
     * large bitmaps from overflowing; null, recycled or uncopyable input returns 128, and the
     * caller's bitmap is left untouched.
     */
    public static int getGrayValue(Bitmap bitmap) {
        long gray = 128;
        if ((bitmap != null) && !bitmap.isRecycled()) {
            Bitmap mBitmap = bitmap.copy(bitmap.getConfig(), true);
            if (mBitmap == null) {
                return (int) gray;
            }
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            gray = 0;
            for (int w = 0; w < width; w = w + 2) {
                for (int h = 0; h < height; h = h + 2) {
                    int pixelColor = mBitmap.getPixel(w, h);
                    gray = gray
                            + (red(pixelColor) * FACTOR_RED + green(pixelColor)
                            * FACTOR_GREEN + blue(pixelColor) * FACTOR_BLUE);
                }
            }
            gray = gray / (width * height * INDEX);

            Logger.debug("LauncherWallpaperManager", "getGrayValue, width:" + width
                    + " height:" + height);

            mBitmap.recycle();
        }
        Logger.debug("LauncherWallpaperManager", "getGrayValue, gray:" + gray);
        return (int) gray;
    }

    // 计算并get导航栏Blur出来的颜色值
    // 如果blurDrawble因为Default壁纸，导致大小不符合尺寸要求的话，就利用canvas来进行放大，再去抓图
    private int computeColor(BitmapDrawable blurDrawable) {
        // Samples a single pixel: the middle column of the middle row of the bottom strip as tall
        // as the navigation bar. With screenWidth 1080 and a bar height of 120, the strip is read
        // from row screenHeight - 120 into a 1080×120 array, and the index is 60×1080 + 540 =
        // 65340. A bar height of 1 or less returns 0.
        int color = 0;
        if (blurDrawable == null) {
            return color;
        }
        Bitmap sourceBp = null;
        if (blurDrawable != null) {
            // get blurDrawable width, height
            int blurWidth = blurDrawable.getIntrinsicWidth();
            int blurHeight = blurDrawable.getIntrinsicHeight();
            int screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
            int screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();

            Logger.debug("LauncherWallpaperManager", "computeColor, blur drawable width=" + blurWidth
                    + ", height=" + blurHeight);
            Logger.debug("LauncherWallpaperManager", "computeColor, blur drawable screenWidth=" + screenWidth
                    + ", screenHeight=" + screenHeight);

            int navKeyHeight = ChangeStateManager.getInstance().getNavigationBarHeight();

            if (navKeyHeight <= 1) {
                Logger.debug("LauncherWallpaperManager", "computeColor, navKeyHeight error!!!" + navKeyHeight);
                return color;
            }

            // load bitmap from BlurDrawable
            if ((blurWidth == screenWidth) && (blurHeight == screenHeight)) {
                sourceBp = blurDrawable.getBitmap();
            } else {
                // build bitmap from default wallpaper
                sourceBp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Rect bounds = new Rect();
                bounds.set(blurDrawable.getBounds());

                Canvas canvas = new Canvas();
                canvas.setBitmap(sourceBp);
                blurDrawable.setBounds(0, 0, screenWidth, screenHeight);
                blurDrawable.draw(canvas);
                blurDrawable.setBounds(bounds);
            }

            // read pixel info from bitmap
            int[] pixels = new int[screenWidth * navKeyHeight];
            // When the bitmap is missing or recycled the array stays zero-filled, so the sampled
            // colour is 0.
            if ((sourceBp != null) && (!sourceBp.isRecycled())) {
                // get real pixels
                sourceBp.getPixels(pixels, 0, screenWidth, 0, screenHeight - navKeyHeight, screenWidth, navKeyHeight);
            }

            // get pixels about half height and half width
            int inPxHeight = navKeyHeight / 2;
            int inPxWidth = screenWidth / 2;
            int offsetNum = inPxHeight * screenWidth + inPxWidth;
            color = pixels[offsetNum];

        }

        Logger.debug("LauncherWallpaperManager", "computeColor, return color = " + color);
        return color;
    }

    /**
     * Double-checked lazy creation; the first call runs the constructor, which reads the
     * application context and the display sizes.
     */
    public static VSLauncherWallpaperManager getInstance() {
        if (sInstance == null) {
            synchronized (VSLauncherWallpaperManager.class) {
                if (sInstance == null) {
                    sInstance = new VSLauncherWallpaperManager();
                }
            }
        }
        return sInstance;
    }
    // 更新DecorView上的Status bar图标颜色
    public static void updateDecorLightStatus(Activity launcher) {
        if (launcher == null) {
            return;
        }
        Window window = launcher.getWindow();
        int statusBarColor = window.getStatusBarColor();
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // A white status bar (at any alpha) gets the light-status-bar flag (dark icons); every
        // other colour clears that flag.
        if ((statusBarColor | 0xff000000) == Color.WHITE) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Does nothing unless ChangeStateManager enables the home indicator; types other than -2 pass
     * through unchanged. The window method is looked up by reflection, on Window for the new
     * window API and on a platform window subclass otherwise, and any lookup or invoke failure,
     * including one caused by a null launcher, is only logged.
     */
    public static void setHomeIndicatorState(Activity launcher, int type, String caller) {
        if (!ChangeStateManager.getInstance().isHomeIndicatorEnabled()) {
            return;
        }
        try {
            // type为-2时根据导航栏样式决定：白色为0，否则为1
            if (type == -2) {
                type = getInstance().isNavigationBarWhiteStyle() ? 0 : 1;
            }
            Logger.info("LauncherWallpaperManager", "setHomeIndicatorState start ====> ! type:" + type + ",caller:" + caller);
            Window window = launcher.getWindow();
            if (DeviceUtils2.isNewWindowApi()) {
                Class<?> clazz = Class.forName("android.view.Window");
                Method method;
                method = clazz.getMethod("setHomeIndicatorState", int.class);
                method.invoke(window, type);
            } else {
                Class clazz = Class.forName("android.view.VivoBaseWindow");
                Method method = clazz.getDeclaredMethod("setHomeIndicatorState", int.class);
                method.invoke(window, type);
            }
        } catch (Exception e) {
            Logger.debug("LauncherWallpaperManager", "setHomeIndicatorState e = ", e);
        }

    }

    /**
     * A color of -2 asks for the default, DEFAULT_NAV_BAR_COLOR on the new system UI and black
     * otherwise. In multi-window mode a gray value under 170, or the old system UI, ends the call
     * early with only the bar colour set; otherwise translucent flags are cleared, the colour is
     * adjusted for immersive white style and the all-apps states, and the status-bar style is
     * re-applied at the end.
     */
    public static void changeNavigationBarColor(Activity launcher, int color, boolean isWhiteStyle, String caller) {
        if ((launcher == null) || launcher.isFinishing()) {
            return;
        }
        int navBarColor = color;
        if (color == -2) {
            navBarColor = DeviceUtils2.isNewSystemUi() ? DEFAULT_NAV_BAR_COLOR : Color.BLACK;
        }
        Logger.debug("LauncherWallpaperManager", "changeNavigationBarColor, caller: " + caller + " color: " + color
                + "; navBarColor: " + navBarColor + ", isWhiteStyle: " + isWhiteStyle);
        Window window = launcher.getWindow();
        final FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getLauncher();
        if (fenvaTecLauncher != null && FenvaTecLauncher.getLauncher().isInMultiWindowMode()) {
            // Darker wallpapers (gray under 170) in multi-window mode: the new system UI gets the
            // default colour, or white while all apps is open or being dragged; the old system UI
            // gets a transparent bar.
            if (getInstance().getGray() < 170) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (DeviceUtils2.isNewSystemUi()) {
                    navBarColor = DEFAULT_NAV_BAR_COLOR;
                    if (FenvaTecLauncher.LauncherState2.ALL_APPS_DRAG.equals(FenvaTecLauncher.getLauncher().getState())
                            || FenvaTecLauncher.getLauncher().isAllAppsState()) {
                        navBarColor = Color.WHITE;
                    }
                    getInstance().setNavigationBarColor(window, navBarColor);
                } else {
                    getInstance().setNavigationBarColor(window, Color.TRANSPARENT);
                }
                return;
            } else if (!DeviceUtils2.isNewSystemUi()) {
                getInstance().setNavigationBarColor(window, Color.TRANSPARENT);
                return;
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Immersive white style on the new system UI keeps the near-transparent default; in every
        // other case the decor visibility is overwritten with the three layout flags alone, which
        // also drops any light-bar flags set earlier, and immersive white style on the old system
        // UI paints the bar white.
        if (isWhiteStyle && DeviceUtils2.isNewSystemUi()
                && ChangeStateManager.getInstance().isImmersiveNavigationBar()) {
            navBarColor = DEFAULT_NAV_BAR_COLOR;
        } else {
            if (isWhiteStyle && ChangeStateManager.getInstance().isImmersiveNavigationBar()) {
                navBarColor = Color.WHITE;
            }
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        // 颜色为0时使用默认的导航栏颜色
        navBarColor = navBarColor != 0 ? navBarColor : DEFAULT_NAV_BAR_COLOR;
        int windowNavBarColor = Color.WHITE;
        // While all apps is shown or dragged, the new system UI uses the default colour and, when
        // immersive, replaces the decor visibility with the light navigation-bar flag plus the
        // light status-bar flag for white style; the old system UI stays white unless the caller
        // name contains RecentsView. Outside all apps the computed colour is used.
        if (FenvaTecLauncher.getLauncher() != null
                && (FenvaTecLauncher.LauncherState2.ALL_APPS_DRAG.equals(FenvaTecLauncher.getLauncher().getState())
                || FenvaTecLauncher.getLauncher().isAllAppsState())) {
            Logger.debug("LauncherWallpaperManager", "changeNavigationBarColor allapp status");
            if (DeviceUtils2.isNewSystemUi()) {
                windowNavBarColor = DEFAULT_NAV_BAR_COLOR;
                if (ChangeStateManager.getInstance().isImmersiveNavigationBar()) {
                    getInstance().updateStatusBarColor(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR,
                            isWhiteStyle, "changeNavigationBarColor");
                }
            } else if (caller != null && caller.contains("RecentsView")) {
                windowNavBarColor = navBarColor;
            }
        } else {
            windowNavBarColor = navBarColor;
        }
        setNavBarDecorFlags(window);
        getInstance().setNavigationBarColor(window, windowNavBarColor);
        // The status bar is forced to white style while all apps is open and its drawer is not
        // animating; otherwise the cached status-bar style is used.
        boolean isWhiteStatusBar = getInstance().isStatusBarWhiteStyle();
        FenvaTecLauncher currentLauncher = FenvaTecLauncher.getLauncher();
        if (currentLauncher != null) {
            VSDrawerContainerView drawerContainer = currentLauncher.getDrawerContainer();
            boolean isAllAppOpen = currentLauncher.isAllAppsState()
                    || currentLauncher.getState() == FenvaTecLauncher.LauncherState2.ALL_APPS_DRAG;
            if (isAllAppOpen && drawerContainer != null && !drawerContainer.isAnimating()) {
                isWhiteStatusBar = true;
            }
        }
        changeStatusBarWhiteStyle(launcher, isWhiteStatusBar, "changeNavigationBarColor");
    }

    /**
     * A color of -2 maps to white or black from isWhiteStyle. Outside multi-window with gray under
     * 170 the same dark-wallpaper colours as changeNavigationBarColor apply; outside multi-window
     * with gray 170 or more the decor visibility is replaced by the light navigation-bar flag
     * alone before colouring; inside multi-window the colour is set as given.
     */
    public static void changeNavigationBarColorInMultiWindowMode(Activity launcher, int color, boolean isWhiteStyle,
                                                                 boolean isInMultiWindowMode, String caller) {
        if ((launcher == null) || launcher.isFinishing()) {
            return;
        }
        int navBarColor = color;
        if (color == -2) {
            navBarColor = isWhiteStyle ? Color.WHITE : Color.BLACK;
        }
        Logger.debug("LauncherWallpaperManager", "changeNavigationBarColorInMultiWindowMode, isWhiteStyle: " + isWhiteStyle);
        Logger.debug("LauncherWallpaperManager", "changeNavigationBarColorInMultiWindowMode, caller: " + caller + " color: " + color
                + "; navBarColor: " + navBarColor);
        Window window = launcher.getWindow();
        if (!isInMultiWindowMode && getInstance().getGray() < 170) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (DeviceUtils2.isNewSystemUi()) {
                navBarColor = DEFAULT_NAV_BAR_COLOR;
                if (FenvaTecLauncher.getLauncher() != null
                        && (FenvaTecLauncher.LauncherState2.ALL_APPS_DRAG.equals(FenvaTecLauncher.getLauncher().getState())
                        || FenvaTecLauncher.getLauncher().isAllAppsState())) {
                    navBarColor = Color.WHITE;
                }
                getInstance().setNavigationBarColor(window, navBarColor);
            } else {
                getInstance().setNavigationBarColor(window, Color.TRANSPARENT);
            }
            return;
        } else if (!isInMultiWindowMode && getInstance().getGray() >= 170) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getInstance().setNavigationBarColor(window, navBarColor);
            return;
        } else if (isInMultiWindowMode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getInstance().setNavigationBarColor(window, navBarColor);
            return;
        }
    }

    /**
     * Always requests the default colour (-2), leaving changeNavigationBarColor to choose the
     * value for the system UI variant.
     */
    public static void setNavigationBarStyle(Activity launcher, boolean isWhiteStyle, String caller) {
        if ((launcher == null) || launcher.isFinishing()) {
            return;
        }

        changeNavigationBarColor(launcher, -2, isWhiteStyle, caller);
    }

    /**
     * Only for an immersive navigation bar: on the new system UI setDecorFitsSystemWindows(false)
     * is invoked by reflection so content extends behind the bars, on the old one the decor
     * visibility is replaced by the stable, hide-navigation and fullscreen layout flags. A null
     * window skips everything and reflection failures are only logged.
     */
    public static void setNavBarDecorFlags(Window window) {
        if (ChangeStateManager.getInstance().isImmersiveNavigationBar() && (window != null)) {
            try {
                if (DeviceUtils2.isNewSystemUi()) {
                    Class<?> clazz = Class.forName("android.view.Window");
                    Method method = clazz.getMethod("setDecorFitsSystemWindows", boolean.class);
                    method.invoke(window, false);
                } else {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );
                }
            } catch (Exception e) {
                Logger.debug("LauncherWallpaperManager", "setHomeDisplayAreaNavBar e = ", e);
            }
        }

    }

    /**
     * Unblurred snapshot stored by initWallpaper when wallpaper blur is disabled; null when the
     * snapshot could not be built.
     */
    private Bitmap wallpaperNoScale = null;

    /**
     * Cached wallpaper bitmap loaded from XSpaceUtils and read by every pixel analysis in this
     * class; getWallpaperBitmap fills it lazily, updateXSpaceWallpaper replaces it only with a
     * non-null result, and onWallpaperDestroy recycles it.
     */
    private Bitmap xSpaceBitmap = null;

    /**
     * Touches a view, so it must run on the launcher's handler thread; updateXSpaceWallpaper posts
     * it there.
     */
    private void updateXSpaceWallpaperView(FenvaTecLauncher launcher) {
        launcher.getWallpaperView().setImageBitmap(xSpaceBitmap);
        Logger.debug("LauncherWallpaperManager", "updateXSpaceWallpaperSync success");
    }

    /**
     * Used when no page holds an icon: the whole layout area, measured from the wallpaper's
     * top-left corner, gets one light-or-dark verdict that is written into every entry of the
     * array.
     */
    private void computeNoCellBackground(VSCellLayout cellLayout, boolean[][] cellBackgroundColors, int mCountX,
                                         int mCountY) {
        Logger.debug("LauncherWallpaperManager", "doNoCellComputeBg");
        if (cellLayout != null) {
            Rect rect = new Rect(0, 0, cellLayout.getWidth(), cellLayout.getHeight());
            boolean isWhiteStyle = isRectWhiteStyle(rect);
            Logger.debug("LauncherWallpaperManager", " isWhiteStyle  " + isWhiteStyle);
            for (int j = 0; j < mCountX; j++) {
                for (int k = 0; k < mCountY; k++) {
                    cellBackgroundColors[j][k] = isWhiteStyle;
                }
            }
        }
    }

    /**
     * Compares every cell with cell (0,0), so a single differing cell anywhere turns the summary
     * into -1. It then re-measures the full screen for isWallpaperWhiteStyle and stores both
     * results through DeviceUtils, where the constructor reads them back.
     */
    private void updateCellWallpaperColors(boolean[][] cellBackgroundColors, int mCountX, int mCountY) {
        // 1 = 全部为白色, 0 = 全部为黑色, -1 = 颜色不一致
        if (cellBackgroundColors[0][0]) {
            wallpaperColor = 1;
        } else {
            wallpaperColor = 0;
        }
        for (int h = 0; h < mCountX; h++) {
            for (int j = 0; j < mCountY; j++) {
                if (cellBackgroundColors[h][j] != cellBackgroundColors[0][0]) {
                    wallpaperColor = -1;
                }
                final boolean value = cellBackgroundColors[h][j] ? true : false;
            }
        }
        isWallpaperWhiteStyle = getInstance().isRectWhiteStyle(getInstance().getScreenRect());
        DeviceUtils.setWallpaperWhiteStyle(isWallpaperWhiteStyle);
        DeviceUtils.setWallpaperColor(wallpaperColor);
    }

    /**
     * GREEN is the shift for the green byte and MAX the one-byte mask used by green() and blue().
     */
    private static final int GREEN = 8;
    private static final int MAX = 0xff;
    private static int green(int color) {
        return (color >> GREEN) & MAX;
    }
    private static int blue(int color) {
        return color & MAX;
    }

    /**
     * 设置状态栏的颜色，新的系统界面调用 updateStatusBarColor方法，否则调用 setStatusBarColor方法
     *
     * @param launcher                      活动界面
     * @param color                         颜色
     * @param isWhiteStyle                  是否白色
     * @param caller                        调用者
     */
    public static void changeStatusBarColor(Activity launcher, int color, boolean isWhiteStyle, String caller) {
        // The -2 default becomes fully transparent white for white style; updateDecorLightStatus
        // ORs in full alpha before comparing, and 0x00ffffff | 0xff000000 equals Color.WHITE, so
        // dark icons are chosen. The color argument, -2 included, is also passed on as the
        // home-indicator type. There is no null check here, so the launcher must be non-null.
        int statusbarColor = color;
        if (color == -2) {
            statusbarColor = isWhiteStyle ? 0x00ffffff : Color.TRANSPARENT;
        }
        Logger.debug("LauncherWallpaperManager", "changeStatusBarColor, isWhiteStyle:"
                + isWhiteStyle + " color:" + color);
        Window window = launcher.getWindow();
        // The new system UI path only toggles the light status-bar bit on the current visibility
        // and leaves the bar colour itself untouched.
        if (DeviceUtils2.isNewSystemUi()) {
            VSLauncherWallpaperManager wallpaperManager = getInstance();
            wallpaperManager.updateStatusBarColor(window, window.getDecorView().getSystemUiVisibility(),
                    isWhiteStyle, "changeStatusBarColor");
        } else {
            window.setStatusBarColor(statusbarColor);
            updateDecorLightStatus(launcher);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setHomeIndicatorState(launcher, color, caller);
    }

    public static void refreshHomeIndicatorState(Activity launcher, String caller) {
        // Re-runs the full navigation-bar styling from the cached navigation style; the home
        // indicator is refreshed along the way through changeStatusBarWhiteStyle, except when
        // changeNavigationBarColor returns early in multi-window mode.
        setNavigationBarStyle(launcher, getInstance().isNavigationBarWhiteStyle(), caller);
    }

    public static void changeStatusBarWhiteStyle(Activity launcher, boolean isWhiteStyle, String caller) {
        if ((launcher == null) || launcher.isFinishing()) {
            return;
        }

        changeStatusBarColor(launcher, -2, isWhiteStyle, caller);
    }

    /**
     * The key defaults to true when absent; a missing package or a null meta-data bundle ends in
     * the catch and leaves the field at its initial true.
     */
    private void loadMirafenBlurFlag(Context context) {
        try {
            ApplicationInfo mMirafenInfo = context.getPackageManager().getApplicationInfo("com.vivo.mirafen", PackageManager.GET_META_DATA);
            isMirafenShowBlurBg = mMirafenInfo.metaData.getBoolean("vivo.mirafen.show.blur.bg", true);
        } catch (Exception e) {
            Logger.info("LauncherWallpaperManager", "get mirafen flag error", e);
        }
    }

    /**
     * 刷新状态栏的颜色
     *
     * @param launcher 活动界面
     * @param caller   调用者
     */
    public static void refreshStatusBarColor(Activity launcher, String caller) {
        // Re-applies the cached status-bar style through the -2 default colour path.
        changeStatusBarWhiteStyle(launcher, getInstance().isStatusBarWhiteStyle(), caller);
    }

    /**
     * True only when the system UI package declares the integer meta-data value 1 for the shadow
     * key; missing info, missing meta-data, any other value or an unknown package all give false.
     */
    public static boolean isStatusBarSupportShadow() {
        ApplicationInfo mSystemUiInfo;
        boolean isStatusBarSupportShadow = false;
        Context context = LauncherApplication.getContext();
        try {
            mSystemUiInfo = context.getPackageManager().getApplicationInfo("com.android.systemui", PackageManager.GET_META_DATA);
            if (mSystemUiInfo == null) {
                Logger.warn("LauncherWallpaperManager", "applicationInfo == null");
                return false;
            }
            if (mSystemUiInfo.metaData == null) {
                Logger.warn("LauncherWallpaperManager", "applicationInfo.metaData == null");
                return false;
            } else {
                int value = mSystemUiInfo.metaData.getInt("statusbar_support_shadow_background",
                        -1);
                isStatusBarSupportShadow = (1 == value);
                return isStatusBarSupportShadow;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("LauncherWallpaperManager", "NameNotFoundException,e.getmessage = ", e);
        }
        return false;
    }

    /**
     * Queues on BackgroundExecutor2's handler a recomputation of the per-cell wallpaper colours,
     * then a DataChangeEvent carrying all four cached style flags, then posts the blur backgrounds
     * to the launcher's handler. Unlike handleWallpaperChanged it neither resamples the wallpaper
     * nor re-measures the bars, so it publishes whatever the last init stored.
     */
    public void finishLoader() {
        Logger.debug("LauncherWallpaperManager", "finishLoader");
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                final VSLauncherWallpaperManager wallpaperManager = VSLauncherWallpaperManager.getInstance();
                wallpaperManager.updateCellBackgroundColors();

                DataChangeEvent dataChangeEvent = new DataChangeEvent(42,
                        ArrangeEvent.EventSource.ALL);
                dataChangeEvent.setNavigationBarWhiteStyle(wallpaperManager.isNavigationBarWhiteStyle());
                dataChangeEvent.setStatusBarWhiteStyle(wallpaperManager.isStatusBarWhiteStyle());
                dataChangeEvent.setWallpaperWhiteStyle(wallpaperManager.isWallpaperWhiteStyle());
                dataChangeEvent.setHasWallpaperColor(wallpaperManager.hasWallpaperColor());
                DataManager.getInstance().postEvent(dataChangeEvent);

                final FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
                if (launcher == null || launcher.getHandler() == null) {
                    return;
                }
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable blurDrawable = getInstance().getBlurDrawable();
                        if (launcher.getBlurImageView() != null) {
                            setBlurBackground(launcher.getBlurImageView(), blurDrawable, false);
                        }
                        if (launcher.getBlurImageView() != null) {
                            setBlurBackground(launcher.getBlurImageView(), blurDrawable, true);
                        }
                    }
                });
            }
        };
        BackgroundExecutor2.getHandler().post(runnable);
    }

    /**
     * Full refresh chain on BackgroundExecutor2's handler: queue the wallpaper re-init, re-measure
     * both bars and the cells, post the style event, then on the launcher's handler push the blur
     * drawable into the blur image view and the drawer's blur view and restyle both bars. While
     * all apps is open both bars are styled white regardless of the wallpaper.
     */
    public void handleWallpaperChanged() {
        Logger.debug("LauncherWallpaperManager", "handleWallpaperChanged start");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final VSLauncherWallpaperManager wallpaperManager = VSLauncherWallpaperManager.getInstance();
                VSLauncherWallpaperManager.getInstance().refreshWallpaper();
                wallpaperManager.updateNavigationBarWhiteStyle();
                wallpaperManager.updateStatusBarWhiteStyle();
                wallpaperManager.updateCellBackgroundColors();
                DataChangeEvent dataChangeEvent = new DataChangeEvent(42,
                        ArrangeEvent.EventSource.ALL);
                dataChangeEvent.setNavigationBarWhiteStyle(wallpaperManager.isNavigationBarWhiteStyle());
                dataChangeEvent.setStatusBarWhiteStyle(wallpaperManager.isStatusBarWhiteStyle());
                dataChangeEvent.setWallpaperWhiteStyle(wallpaperManager.isWallpaperWhiteStyle());
                dataChangeEvent.setHasWallpaperColor(wallpaperManager.hasWallpaperColor());
                DataManager.getInstance().postEvent(dataChangeEvent);
                final FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
                if (launcher == null || launcher.getHandler() == null) {
                    return;
                }
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable blurDrawable = getInstance().getBlurDrawable();

                        if (launcher.getBlurImageView() != null) {
                            setBlurBackground(launcher.getBlurImageView(), blurDrawable, false);
                        }
                        if (launcher.getBlurImageView() != null) {
                            setBlurBackground(launcher.getBlurImageView(), blurDrawable, true);
                        }
                        if (launcher.getDrawerContainer() != null) {
                            if (launcher.getDrawerContainer().getDrawerBlurView() != null) {
                                launcher.getDrawerContainer().getDrawerBlurView().setBackground(blurDrawable);
                            }
                        }
                        boolean isAllAppOpen = launcher.isAllAppsState() || launcher.getState() == FenvaTecLauncher.LauncherState2.ALL_APPS_DRAG;
                        setNavigationBarStyle(launcher, isAllAppOpen || wallpaperManager.isNavigationBarWhiteStyle(), "");
                        changeStatusBarWhiteStyle(launcher, isAllAppOpen || wallpaperManager.isStatusBarWhiteStyle(), "");
                    }
                });
            }
        };
        BackgroundExecutor2.getHandler().post(runnable);
    }

    public int getBlurColor() {
        return blurColor;
    }

    /**
     * 壁纸预览
     */
    public void shootWallpaperPreview() {
        // Captures only in portrait single-window state, or when there is no launcher at all, in
        // which case getDesktopCanvasBitmap returns null and nothing is saved. Views are drawn on
        // the calling thread; only the PNG write moves to BackgroundExecutor2, and
        // saveDesktopBitmap recycles the bitmap afterwards.
        if (Logger.DEBUG) {
            Logger.verbose("LauncherWallpaperManager", "wallpaper preview shoot..", true);
        }
        if ((FenvaTecLauncher.getLauncher() == null) || (!FenvaTecLauncher.getLauncher().isInMultiWindowMode()
                        && !FenvaTecLauncher.getLauncher().isLandscapeOrientation())) {
            final Bitmap bitmap = getDesktopCanvasBitmap();
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        saveDesktopBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Composes a preview of the first workspace page without the status bar: its icons and
     * widgets, the slider indicator and the hotseat are drawn into one bitmap of screen width
     * whose height excludes the status bar. Returns null with no launcher or no pages.
     */
    public Bitmap getDesktopCanvasBitmap() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if (launcher == null) {
            return null;
        }
        FenvaTecWorkspace workspace = FenvaTecLauncher.getLauncher().getWorkspace();
        View sliderIndicator = FenvaTecLauncher.getLauncher().getSliderIndicator();
        View hotseat = FenvaTecLauncher.getLauncher().getHotseat();
        if ((workspace == null) || (workspace.getChildCount() == 0)) {
            return null;
        }

        VSCellLayout cellLayout = (VSCellLayout) workspace.getChildAt(0);
        if (cellLayout == null) {
            return null;
        }
        ShortcutAndWidgetContainer shortcutAndWidgets = cellLayout.getShortcutsAndWidgets();
        Bitmap stitchedBitmap = null;
        int[] cellLayetLocation = new int[2];
        int[] sliderIndicatorLocation = new int[2];
        int[] hotseatLocation = new int[2];

        // Vertical gap that centres the cell layout inside the workspace's padded area: a
        // 2000-pixel workspace with 100 top and 50 bottom padding holding a 1700-pixel layout
        // gives 100 + (2000 - 100 - 50 - 1700) / 2 = 175.
        int workspaceMiddleMiss = workspace.getPaddingTop() + (workspace.getMeasuredHeight() - workspace.getPaddingTop()
                - workspace.getPaddingBottom() - cellLayout.getMeasuredHeight()) / 2;
        // 由于这些View都被包裹在Workspace中，所以它们都是相对Workspace的布局，需要得到相对屏幕的布局
        // 转为屏幕坐标
        cellLayetLocation[0] = workspace.getLeft() + workspace.getPaddingLeft()
                + cellLayout.getPaddingLeft();
        cellLayetLocation[1] = workspace.getTop() + workspaceMiddleMiss
                + cellLayout.getPaddingTop();

        sliderIndicatorLocation[0] = sliderIndicator.getLeft();
        sliderIndicatorLocation[1] = sliderIndicator.getTop();

        hotseatLocation[0] = hotseat.getLeft();
        hotseatLocation[1] = hotseat.getTop();

        int statusBarHeight = FenvaTecLauncherEnvironmentManager.getInstance().getStatusBarHeight();
        // 状态栏高度值在预览中统一扣除
        cellLayetLocation[1] -= statusBarHeight;
        sliderIndicatorLocation[1] -= statusBarHeight;
        hotseatLocation[1] -= statusBarHeight;

        Canvas canvas = new Canvas();

        String errMsg;
        try {
            stitchedBitmap = Bitmap.createBitmap(FenvaTecLauncherEnvironmentManager.getInstance()
                            .getScreenWidth(),
                    FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight() - statusBarHeight,
                    Bitmap.Config.ARGB_8888);
            canvas.setBitmap(stitchedBitmap);
            // 每次平移到下一个View相对上一个View的位置后再绘制
            canvas.translate(cellLayetLocation[0], cellLayetLocation[1]);

            if (null != shortcutAndWidgets) {
                shootView(shortcutAndWidgets, canvas);
            }

            // For example, a cell layout at (40, 300) followed by an indicator at (0, 2000) needs
            // a second translation of (-40, 1700).
            canvas.translate(sliderIndicatorLocation[0] - cellLayetLocation[0],
                    sliderIndicatorLocation[1] - cellLayetLocation[1]);
            shootView(sliderIndicator, canvas);

            canvas.translate(hotseatLocation[0] - sliderIndicatorLocation[0],
                    hotseatLocation[1] - sliderIndicatorLocation[1]);
            shootView(hotseat, canvas);

            canvas.setBitmap(null);
            return stitchedBitmap;
        } catch (Exception e) {
            errMsg = "getDesktopCanvasBitmap e =" + e.toString();
        } catch (java.lang.OutOfMemoryError oom) {
            errMsg = "getDesktopCanvasBitmap wallpaper preview shoot oom!";
        }
        Logger.verbose("LauncherWallpaperManager", errMsg, true);

        return stitchedBitmap;
    }

    /**
     * Returns the input instance itself, not a copy, whenever the requested size equals the bitmap
     * size, whatever x and y are, so callers must not recycle that result. A wallpaper narrower or
     * shorter than the screen is first stretched to exactly screen size. Out-of-range requests
     * give null: on a 1080×2400 screen a 1080×120 strip at y 2280 fits, while the same strip at y
     * 2300 does not.
     */
    public Bitmap cropWallpaperBitmap(Bitmap wallpaperBitmap, int x, int y, int width, int height) {
        Bitmap bitmap = null;
        if (wallpaperBitmap == null) {
            return null;
        }
        try {
            if (width == wallpaperBitmap.getWidth() && height == wallpaperBitmap.getHeight()) {
                bitmap = wallpaperBitmap;
                return bitmap;
            }
            Logger.info("LauncherWallpaperManager", "wWidth:" + wallpaperBitmap.getWidth()
                    + " wHeight:" + wallpaperBitmap.getHeight());

            Bitmap resultBitmap = wallpaperBitmap;
            if ((screenWidth > wallpaperBitmap.getWidth())
                    || (screenHeight > wallpaperBitmap.getHeight())) {
                Logger.verbose("LauncherWallpaperManager", "Need scale up wallpaper");
                float xScale = (float) screenWidth / wallpaperBitmap.getWidth();
                float yScale = (float) screenHeight / wallpaperBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.setScale(xScale, yScale);
                Logger.verbose("LauncherWallpaperManager", "Befor scaling, old bitmap width: "
                        + wallpaperBitmap.getWidth() + " , height: " + wallpaperBitmap.getHeight()
                        + " xScale:" + xScale + " yScale:" + yScale);
                resultBitmap = Bitmap.createBitmap(wallpaperBitmap, 0, 0,
                        wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight(), matrix, true);
                Logger.verbose("LauncherWallpaperManager", "After scaling, new bitmap width: "
                        + resultBitmap.getWidth() + " , height: " + resultBitmap.getHeight());
            }

            if ((x + width > resultBitmap.getWidth())
                    || (y + height > resultBitmap.getHeight())) {
                Logger.verbose("LauncherWallpaperManager", "params error for createBitmap");
                return null;
            }
            if (!resultBitmap.isRecycled()) {
                bitmap = Bitmap.createBitmap(resultBitmap, x, y, width, height);
            } else {
                Logger.verbose("LauncherWallpaperManager", "wallpaperBitmap is Recycled ");
            }
            return bitmap;
        } catch (Exception e) {
            Logger.verbose("LauncherWallpaperManager", "checkWallpaperSize, ex : ", e);
        }
        return bitmap;
    }

    /**
     * Returns the shared blurred drawable, or null for the home screen when home blur is disabled;
     * blurDrawable itself is null until initBlurWallpaper has run.
     */
    public Drawable getWallpaperDrawable(boolean isHome) {
        if (isHome && !FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isHomeBlurEnabled()) {
            return null;
        }
        return blurDrawable;
    }

    /**
     * This and the two methods after registerWallpaperReceiver are thin pass-throughs to
     * WallpaperManager, each ensuring the manager exists first.
     */
    public void setWallpaperOffsetSteps(float stepX, float stepY) {
        ensureWallpaperManager();
        wallpaperManager.setWallpaperOffsetSteps(stepX, stepY);
    }

    // 更新StatusBar的样式，白色背景下，黑色Icon，反之亦然
    public void updateBarColors(Activity launcher, String caller) {
        // The navigation bar is styled from the whole-wallpaper flag rather than the bottom-strip
        // flag used by setNavigationBarStyle callers; the home-indicator call resolves -2 from the
        // cached navigation-bar style.
        changeStatusBarColor(launcher, -2,
                isStatusBarWhiteStyle, caller);
        changeNavigationBarColor(launcher,
                -2, isWallpaperWhiteStyle, caller);
        setHomeIndicatorState(launcher, -2, caller);

    }

    // wallpaper notify
    public void registerWallpaperReceiver(Context context) {
        // Registers this singleton for wallpaper, live-wallpaper and theme broadcasts; onReceive
        // only logs what arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.livewallpaper.changed");
        filter.addAction("com.vivo.action.deformer.livewallpaper.changed");
        filter.addAction("android.intent.action.WALLPAPER_CHANGED");
        filter.addAction("livewallpaper.time.action.PICTURE_CHANGE");
        filter.addAction("com.mediatek.lockscreen.action.WALLPAPER_SET.DONE");
        filter.addAction("intent.action.theme.changed");
        context.registerReceiver(this, filter);
    }

    public void setWallpaperOffsets(IBinder token, float xOffset, float yOffset) {
        ensureWallpaperManager();
        Logger.debug("LauncherWallpaperManager", "setWallpaperOffsets xOffset=" + xOffset);
        wallpaperManager.setWallpaperOffsets(token, xOffset, yOffset);
    }

    public void sendWallpaperCommand(IBinder windowToken, String action, int x, int y, int z,
                                     Bundle extras) {
        ensureWallpaperManager();
        wallpaperManager.sendWallpaperCommand(windowToken, action, x, y, z, extras);

    }

    /**
     * Temporarily forces the view visible and opaque so hidden or faded views still appear in the
     * capture, then restores both. A view that was GONE is re-measured at its last measured size
     * and laid out at its current bounds before drawing.
     */
    public void shootView(View view, final Canvas c) {
        final int visibility = view.getVisibility();
        float alpha = view.getAlpha();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        // The MeasureSpec may no longer be correct if view hasn't been laid out
        // in this hierarchy
        boolean performLayout = (visibility == View.GONE);
        if (performLayout) {
            view.requestLayout();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(),
                    View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        view.draw(c);

        view.setVisibility(visibility);
        view.setAlpha(alpha);

        Logger.verbose("LauncherWallpaperManager", "shootView visible =" + visibility + ", alpha ="
                + alpha, true);
    }

    /**
     * 设置导航栏的颜色
     *
     * @param window 视窗
     * @param color  颜色
     */
    public void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /**
     * 通过 systemUiVisibility 设置状态栏的样式
     *
     * @param window        视窗
     * @param mDecorColor   当前的 systemUiVisibility
     * @param isWhiteStyle  状态栏是否白色
     * @param caller        调用者
     */
    public void updateStatusBarColor(Window window, int mDecorColor, boolean isWhiteStyle, String caller) {
        // Only the light status-bar bit of mDecorColor is changed; all other bits passed in become
        // the decor's entire visibility, so callers decide which flags survive.
        Logger.debug("LauncherWallpaperManager", "updateStatusBarColorBySetSystemUiVisibility mIsStatusBarWhiteStyle = "
                + isStatusBarWhiteStyle + ", isWhiteStyle =" + isWhiteStyle + ", caller =" + caller);
        if (isWhiteStyle) {
            mDecorColor |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            mDecorColor &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(mDecorColor);
    }

    /**
     * 设置搜索模糊效果，搜索界面的模糊效果和抽屉或收索重叠的时候，不使用
     * FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isDynamicBlurStyle() 这个条件
     *
     * @param bkgView    需要设置背景的view
     * @param blurDrawable    想要用作背景的 Drawable
     * @param ignoreDynamicConfig    是否需要忽略动效Item，壁纸色彩的配置，true表示忽略
     */
    public void setBlurBackground(ImageView bkgView, Drawable blurDrawable, boolean ignoreDynamicConfig) {
        // Bitmap-backed drawables are unwrapped, so the view shows the raw bitmap without any
        // color filter set on the drawable; the search tint is then set on the view unless the
        // dynamic blur style is on and ignoreDynamicConfig is false. Other drawables are set as
        // they are, with no tint change, and a null view or drawable does nothing.
        if (bkgView == null || blurDrawable == null) {
            return;
        }
        if (blurDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) blurDrawable).getBitmap();
            if (bitmap != null) {
                bkgView.setImageBitmap(bitmap);
                if (!ignoreDynamicConfig && FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isDynamicBlurStyle()) {
                    return;
                }
                int colorStyleColor = context.getResources().getColor(R.color.search_bg_blur_style_color);
                bkgView.setColorFilter(new PorterDuffColorFilter(colorStyleColor, PorterDuff.Mode.SRC_ATOP));
                return;
            }
        }
        bkgView.setImageDrawable(blurDrawable);
    }

    /**
     * 是一个矩形区域的背景图的主流颜色是白色还是黑色
     *
     * @param left 区域的左边
     * @param top 区域的顶部
     * @param right 区域的右边
     * @param bottom 区域的底部
     * @return     如果图片的主流颜色是白色则返回true，否则返回false。
     */
    public boolean isRegionWhiteStyle(int left, int top, int right, int bottom) {
        // Coordinates refer to the wallpaper bitmap after cropWallpaperBitmap's possible scale-up
        // to screen size; an empty or inverted rectangle, a missing wallpaper or an out-of-range
        // crop all answer false. The verdict itself comes from ColorStyleHelper.isWhiteStyle.
        if (left >= right || top >= bottom) {
            Logger.alert("LauncherWallpaperManager", "illegal argument!");
            return false;
        }
        Bitmap wallpaperBitmap = getWallpaperBitmap();
        Logger.debug("LauncherWallpaperManager", "wallpaperBitmap:  " + wallpaperBitmap);
        Bitmap bitmap = null;
        boolean isWhiteStyle = false;
        if (wallpaperBitmap != null) {
            bitmap = cropWallpaperBitmap(wallpaperBitmap, left, top, right - left, bottom - top);
            Logger.debug("LauncherWallpaperManager", "bitmap:  " + bitmap);
            if (bitmap != null) {
                isWhiteStyle = ColorStyleHelper.isWhiteStyle(bitmap);
            }
        }
        Logger.debug("LauncherWallpaperManager", "isWhiteStyle:  " + isWhiteStyle);
        return isWhiteStyle;
    }

    public boolean isRectWhiteStyle(Rect rect) {
        if (rect == null) {
            Logger.alert("LauncherWallpaperManager", "illegal arguemnt, rect is null!");
            return false;
        }
        return isRegionWhiteStyle(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Pipeline: screen-sized stretch of the wallpaper, downscale by BLUR_SCALE, in-place stack
     * blur, then wrap in a drawable. If the blur call fails, the Throwable is caught and the small
     * unblurred bitmap is used; without a wallpaper bitmap the result is null.
     */
    public Drawable getBlurWallpaper(boolean shouldBlur) {
        // Process wallpaper
        Bitmap wallpaperBitmap = getToBlurBitmapAfterScale();
        int screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
        if (null == wallpaperBitmap) {
            Logger.debug("LauncherWallpaperManager", "get Blur wallpaper return null "
                    + "width :" + screenWidth + ", height:" + screenHeight);
            return null;
        }
        Bitmap b = Bitmap.createScaledBitmap(wallpaperBitmap, (int) (screenWidth * BLUR_SCALE),
                (int) (screenHeight * BLUR_SCALE), false);
        try {
            BlurRenderView.doStackBlur(b, screenWidth, screenHeight, BLUR_RADIUS, 1.0f);
        } catch (Throwable th) {
            Logger.warn("LauncherWallpaperManager",
                    "no implementation found for com.vivo.common.widget.BlurRenderEngine");
        }
        if (b != null) {
            Logger.debug("LauncherWallpaperManager", "getBlurWallpaper: b.getWidth(): " + b.getWidth()
                    + ", b.getHeight(): " + b.getHeight());
        }
        Drawable drawable = new BitmapIconDrawable(context.getResources(), b);
        // Without the dynamic blur style, shouldBlur picks the novice-guide tint and false the
        // search tint; with the dynamic style only shouldBlur adds the dynamic novice-guide tint,
        // and false leaves the drawable untinted.
        PorterDuffColorFilter filter;
        if (!FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isDynamicBlurStyle()) {
            int colorStyleColor = context.getResources().getColor(
                    shouldBlur ? R.color.novice_guide_bg_blur_style_color
                            : R.color.search_bg_blur_style_color);
            filter = new PorterDuffColorFilter(colorStyleColor,
                    PorterDuff.Mode.SRC_ATOP);
            drawable.setColorFilter(filter);
        } else if (shouldBlur) {
            final int dynamicBlureStyleColor =
                    context.getResources().getColor(R.color.novice_guide_bg_dynamic_blur_style_color);
            filter = new PorterDuffColorFilter(dynamicBlureStyleColor,
                    PorterDuff.Mode.SRC_ATOP);
            drawable.setColorFilter(filter);
        }
        Logger.debug("LauncherWallpaperManager", "blur bounds = " + drawable.getBounds());
        return drawable;
    }

    /**
     * Same cropping rules as isRegionWhiteStyle, but returns ColorStyleHelper's style string, or
     * an empty string for an invalid rectangle, a missing wallpaper or a failed crop.
     */
    public String getColorStyleOfRegion(int left, int top, int right, int bottom) {
        if (left >= right || top >= bottom) {
            Logger.alert("LauncherWallpaperManager", "illegal argument!");
            return "";
        }
        Bitmap wallpaperBitmap = getWallpaperBitmap();
        String colorStyle = "";
        if (wallpaperBitmap != null) {
            Bitmap bitmap = cropWallpaperBitmap(wallpaperBitmap, left, top, right - left, bottom - top);
            if (bitmap != null) {
                colorStyle = ColorStyleHelper.getColorStyle(bitmap);
            }
        }
        Logger.debug("LauncherWallpaperManager", "colorStyle:  " + colorStyle);
        return colorStyle;
    }

    public String getColorStyleOfRect(Rect rect) {
        if (rect == null) {
            Logger.alert("LauncherWallpaperManager", "illegal arguemnt, rect is null!");
            return "";
        }
        return getColorStyleOfRegion(rect.left, rect.top, rect.right, rect.bottom);
    }

    /* 判断是否是动态壁纸，并在工作线程中初始化壁纸 */
    public void refreshLiveWallpaperState() {
        // The live-wallpaper flag is read on the calling thread, while everything in initWallpaper
        // is queued on LauncherTaskRunner, so this returns before the gray value and blur are
        // updated.
        ensureWallpaperManager();
        isLiveWallpaper = wallpaperManager.getWallpaperInfo() != null;

        LauncherTaskRunner.runAsync(this::initWallpaper);
    }

    /**
     * Takes ownership of the bitmap: it is recycled in the finally block whether or not the write
     * succeeds, so callers must not reuse it. User 0 writes directly under the background folder,
     * other users under their id subfolder; a shell chmod runs on a newly created folder and on
     * the written file.
     */
    public void saveDesktopBitmap(final Bitmap outPutBitmap) {
        Logger.debug("LauncherWallpaperManager", "write bitmap to dir.");
        Runtime runtime = Runtime.getRuntime();
        String parentPath = BACKGROUND_DIR;
        String filePath = WALLPAPER_FILE_PATH;
        if (UserIdUtil.getCurrentUserId() == 0) {
            parentPath = "/data/bbkcore/background/";
            filePath = "/data/bbkcore/background/wallpaper.png";
        }
        // 判断父文件夹是否存在，如果不存在，则在此处创建
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            try {
                parentFile.mkdir();
                runtime.exec(new String[]{"sh", "-c", "chmod 777 " + parentFile.getAbsolutePath()});
            } catch (IOException e1) {
                Logger.info("LauncherWallpaperManager", "writeDesktopBitmap", e1);
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            String[] cmds = { "sh", "-c", "chmod 777 " + filePath };
            outPutBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            runtime.exec(cmds);
        } catch (Exception e) {
            Logger.info("LauncherWallpaperManager", "writeDesktopBitmap", e);
        } finally {
            DeviceUtils2.closeQuietly(fos);
            if (outPutBitmap != null && !outPutBitmap.isRecycled()) {
                outPutBitmap.recycle();
            }
            if (Logger.DEBUG) {
                Logger.debug("LauncherWallpaperManager", "wallpaper preview shoot end");
            }
        }
    }

    /**
     * Used only for XSpace wallpaper reloads, which therefore run one at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept as one instance so the observer can cancel a pending run with removeCallbacks before
     * re-posting it: three changes within a second lead to a single refresh one second after the
     * last.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshWallpaperChange();
        }
    };

    /**
     * Register an observer for XSpace wallpaper changed
     */
    public void registerXSpaceObserver() {
        // new Handler() binds to the calling thread's Looper, so observer callbacks arrive on that
        // thread; without a Looper the constructor throws and the failure is only logged. Changes
        // to descendant URIs are observed as well.
        if (context != null) {
            try {
                Logger.debug("LauncherWallpaperManager", "registerXSpaceWallpaperObserver");
                xSpaceObserver = new XSpaceObserver(new Handler());
                ContentResolver cr = context.getContentResolver();
                Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_change_wallpaper");
                cr.registerContentObserver(uri, true, xSpaceObserver);
            } catch (Exception e) {
                Logger.debug("LauncherWallpaperManager", "registerXSpaceWallpaperObserver exception:", e);
            }
        }
    }

    public void unregisterXSpaceObserver() {
        if (context != null) {
            try {
                Logger.debug("LauncherWallpaperManager", "unRegisterXSpaceWallpaperObserver");
                ContentResolver cr = context.getContentResolver();
                cr.unregisterContentObserver(xSpaceObserver);
            } catch (Exception e) {
                Logger.debug("LauncherWallpaperManager", "unRegisterXSpaceWallpaperObserver exception:", e);
            }
        }
    }

    // return Bitmap from wallpaperManager
    public Bitmap getWallpaperSnapshot() {
        // Produces a bitmap of the current wallpaper: the stored live-wallpaper snapshot when one
        // is active, otherwise the static wallpaper drawn into a new ARGB_4444 bitmap. The float
        // from getSystemVersion chooses getDrawable (3.0 or lower) or getFastDrawable.
        Bitmap wallpaperSnapshot = null;
        ensureWallpaperManager();
        float wallpaperOpacity = FenvaTecLauncherEnvironmentManager.getInstance().getSystemVersion();

        boolean isWallpaperServiceEnabled = wallpaperManager.getWallpaperInfo() != null;
        Integer releaseFlag = 0;
        Canvas canvas = new Canvas();
        if (isWallpaperServiceEnabled) {
            if (Logger.DEBUG) {
                Logger.warn("LauncherWallpaperManager",
                        "now is using live wallpaper and get live wallpaper snap need some time! open folder maybe more slower");
            }
            BitmapDrawable lwpDrawable = loadLiveWallpaperSnap();
            if (lwpDrawable != null) {
                wallpaperSnapshot = lwpDrawable.getBitmap();
            }
        }

        if (null == wallpaperSnapshot) {
            Drawable wallpaperDrawable = null;
            if (wallpaperOpacity <= 3.0f) {
                wallpaperDrawable = wallpaperManager.getDrawable();
            } else {
                wallpaperDrawable = wallpaperManager.getFastDrawable();
            }

            if (wallpaperDrawable == null) {
                Logger.debug("LauncherWallpaperManager", " getToBlurBitmapBeforeScale wallpaper is null");
            } else {
                int intrinsicHeight = wallpaperDrawable.getIntrinsicHeight();
                int intrinsicWidth = wallpaperDrawable.getIntrinsicWidth();

                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // 壁纸高于屏幕时按屏幕高度等比缩放
                    int screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
                    int screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
                    // On a 1080×2400 screen a 2160×4800 image becomes 1080×2400, while a 4000×2400
                    // image keeps its height and is capped at 2160 wide, so the draw squeezes it
                    // horizontally.
                    if (intrinsicHeight > screenHeight) {
                        intrinsicWidth = intrinsicWidth * screenHeight / intrinsicHeight;
                        intrinsicHeight = screenHeight;
                    }
                    // 宽度最大为屏幕宽度的两倍
                    int maxDimension = 2 * screenWidth;
                    if (intrinsicWidth > maxDimension) {
                        intrinsicWidth = maxDimension;
                    }
                    try {
                        wallpaperSnapshot =
                                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError ex) {
                        Logger.debug("LauncherWallpaperManager",
                                " getToBlurBitmapBeforeScale OutOfMemoryError", ex);
                        intrinsicWidth = Math.min(intrinsicWidth, screenWidth);
                        intrinsicHeight = Math.min(intrinsicHeight, screenHeight);
                        wallpaperSnapshot =
                                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_4444);
                    } catch (Exception ex) {
                        Logger.debug("LauncherWallpaperManager", " getToBlurBitmapBeforeScale Exception",
                                ex);
                        wallpaperSnapshot = GraphicsUtils.drawableToBitmap(wallpaperDrawable);
                    } finally {
                        if (wallpaperSnapshot == null) {
                            Logger.debug("LauncherWallpaperManager",
                                    " getToBlurBitmapBeforeScale wallpaperBitmap == null");
                            wallpaperSnapshot = GraphicsUtils.drawableToBitmap(wallpaperDrawable);
                        }
                        canvas.setBitmap(wallpaperSnapshot);

                        BitmapMemoryUtil.release(releaseFlag);
                        wallpaperDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                        wallpaperDrawable.draw(canvas);
                    }
                }
            }
        }

        // Lets WallpaperManager drop its loaded copy, when the environment asks for that, after
        // the pixels have already been copied into the snapshot.
        clearWallpaperCache();
        return wallpaperSnapshot;
    }

    public int getGray() {
        return this.grayValue;
    }

    /**
     * Built from the constructor's sizes, so its height is the real display height.
     */
    public Rect getScreenRect() {
        Rect r = new Rect();
        r.set(0, 0, screenWidth, screenHeight);
        return r;
    }

    // xSpace
    public Bitmap getWallpaperBitmap() {
        // Returns the shared cached instance; callers must not recycle it, since later analyses
        // reuse it until onWallpaperDestroy or a successful updateXSpaceWallpaper replaces it.
        if (xSpaceBitmap == null) {
            xSpaceBitmap = XSpaceUtils.getXSpaceWallpaper(context);
        }
        return xSpaceBitmap;
    }

    // xSpace
    public Bitmap getXSpaceBitmap() {
        return xSpaceBitmap;
    }

    // xSpace
    public void updateXSpaceWallpaper() {
        // Runs on the single-thread executor from scheduleXSpaceUpdate. A null load keeps the
        // previous bitmap, and the view is refreshed only when a launcher, its wallpaper view and
        // some bitmap all exist.
        Bitmap wallpaperBitmap = XSpaceUtils.getXSpaceWallpaper(context);
        if (wallpaperBitmap != null) {
            xSpaceBitmap = wallpaperBitmap;
        } else {
            Logger.debug("LauncherWallpaperManager", "updateXSpaceWallpaperSync wallpaperBitmap == null");
        }
        final FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if ((launcher == null) || (launcher.getWallpaperView() == null) || xSpaceBitmap == null) {
            return;
        }
        launcher.getHandler().post(() -> updateXSpaceWallpaperView(launcher));
    }

    public boolean isWallpaperWide() {
        return isWallpaperWide;
    }

    /**
     * Classifies the top strip as tall as the status bar: on a 1080-wide screen with an 80-pixel
     * bar the region is (0, 0) to (1080, 80).
     */
    public void updateStatusBarWhiteStyle() {
        isStatusBarSupportShadow();
        boolean isStatusBarSupportRecolorWithShadow = false;

        Logger.debug("LauncherWallpaperManager", "updateStatusBarWhiteStyle "
                + "isStatusBarSupportRecolorWithShadow =" + isStatusBarSupportRecolorWithShadow);
        isStatusBarWhiteStyle = isRegionWhiteStyle(0, 0,
                FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth(),
                FenvaTecLauncherEnvironmentManager.getInstance().getStatusBarHeight());
        Logger.debug("LauncherWallpaperManager", "mIsStatusBarWhiteStyle: " + isStatusBarWhiteStyle + ";"
                + "isStatusBarSupportRecolorWithShadow = " + isStatusBarSupportRecolorWithShadow);
    }

    public boolean isStatusBarWhiteStyle() {
        return this.isStatusBarWhiteStyle;
    }

    /**
     * Classifies the bottom strip as tall as the navigation bar, using the resource display
     * metrics: a height of 2400 with a 120-pixel bar gives rows 2280 to 2400. A bar height of 0
     * makes an empty region, which isRegionWhiteStyle answers with false.
     */
    public void updateNavigationBarWhiteStyle() {
        int screenWidth = LauncherApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = LauncherApplication.getContext().getResources().getDisplayMetrics().heightPixels;
        int navigationBarHeight = ChangeStateManager.getInstance().getNavigationBarHeight();
        Logger.debug("LauncherWallpaperManager", "navigationBarHeight: " + navigationBarHeight);
        isNavigationBarWhiteStyle = isRegionWhiteStyle(0, screenHeight - navigationBarHeight,
                screenWidth, screenHeight);
        Logger.debug("LauncherWallpaperManager",
                "mIsNavigationBarWhiteStyle: " + isNavigationBarWhiteStyle);
    }

    public boolean isNavigationBarWhiteStyle() {
        return this.isNavigationBarWhiteStyle;
    }

    public boolean isWallpaperWhiteStyle() {
        return this.isWallpaperWhiteStyle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only logs: the action, and for a theme change the current theme id.
        String action = intent.getAction();
        Logger.debug("LauncherWallpaperManager", "action: " + action);
        if ("android.intent.action.WALLPAPER_CHANGED".equals(action) ||
                "com.vivo.action.livewallpaper.changed".equals(action) ||
                "livewallpaper.time.action.PICTURE_CHANGE".equals(action) ||
                "com.vivo.action.deformer.livewallpaper.changed".equals(action)) {
        }
        if ("intent.action.theme.changed".equals((action))) {

            long curTheme = ThemeUtils.getCurrentThemeId();
            Logger.debug("LauncherWallpaperManager", "theme change " + "themeID:" + curTheme);
        }

    }

    /**
     * Finds the first icon scanning page by page, then column by column and row by row, uses its
     * on-screen position to anchor a grid of cell-sized rectangles, and classifies each rectangle
     * against the wallpaper. Without a launcher, a workspace or a first page it does nothing; the
     * grid size and cell size always come from the first page.
     */
    public void updateCellBackgroundColors() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        FenvaTecWorkspace workspace = launcher.getWorkspace();
        Rect mDragOutline = new Rect();
        final float mDragOutlineAnims[] = new float[2];

        final int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        int workspaceChildCount = launcher.getWorkspace().getChildCount();
        VSCellLayout firstOnlyCellLayout = (VSCellLayout) launcher.getWorkspace().getChildAt(0);
        if (firstOnlyCellLayout == null) {
            return;
        }
        int mCellWidth = firstOnlyCellLayout.getCellWidth();
        int mCellHeight = firstOnlyCellLayout.getCellHeight();
        int mCountX = firstOnlyCellLayout.getCellCountX();
        int mCountY = firstOnlyCellLayout.getCellCountY();
        boolean isExistItem = false;

        boolean[][] cellBackgroundColors = new boolean[mCountX][mCountY];
        View cell;
        // i and j are set together when an icon is found, so both staying -1 means no page holds a
        // VSItemIcon; cellLayout then ends up pointing at the last page scanned.
        int i = -1;
        int j = -1;

        VSCellLayout cellLayout = firstOnlyCellLayout;
        for (int k = 0; k < workspaceChildCount && !isExistItem; ++k) {

            cellLayout = (VSCellLayout) workspace.getChildAt(k);

            for (int h = 0; h < mCountX && !isExistItem; ++h) {
                for (int l = 0; l < mCountY && !isExistItem; ++l) {

                    if (cellLayout == null || (cellLayout.getCellChild(h, l) == null)) {

                    } else {
                        if (cellLayout.getCellChild(h, l) instanceof VSItemIcon) {
                            i = h;
                            j = l;
                            isExistItem = true;
                        }
                    }
                }
            }

        }

        if ((i != -1) && (j != -1)) {
            cell = cellLayout.getCellChild(i, j);
            if (cell == null) {
                Logger.alert("LauncherWallpaperManager", "updatecBgColors cell is null");
                return;
            }
            VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) cell.getLayoutParams();

            mDragOutlineAnims[0] = lp.getX();
            mDragOutlineAnims[1] = lp.getY();

            boolean condition = false;

            // A child reported at (0,0) while it sits in a cell other than (0,0) means layout has
            // not run yet, so the pass stops rather than sampling the wrong place.
            if (!((i == 0) && (j == 0)) && (lp.getX() == 0 && lp.getY() == 0)) {
                condition = true;
            }
            if (condition) {
                Logger.debug("LauncherWallpaperManager", "cellLayout did not actually add child when device locked,"
                        + " so need recolor title when onResume got called");
                return;
            }

            // Initialize the outline coordinates based on the cell item
            while (true) {
                ViewParent viewParent = cell.getParent();
                if (viewParent instanceof FenvaTecDragLayer) {
                    // stop at DragLayer
                    break;
                } else if (viewParent instanceof View) {
                    cell = (View) viewParent;
                } else {
                    break;
                }
                Matrix matrix = cell.getMatrix();
                matrix.mapPoints(mDragOutlineAnims);
                mDragOutlineAnims[0] = mDragOutlineAnims[0] + cell.getLeft();
                mDragOutlineAnims[1] = mDragOutlineAnims[1] + cell.getTop();
            }

            // Pages after the first sit at multiples of the screen width, and the modulo folds
            // that back: with a 1080 screen an icon at x 2260 maps to 100.
            mDragOutlineAnims[0] = mDragOutlineAnims[0] % FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();

            int left = (int) mDragOutlineAnims[0];
            int top = (int) mDragOutlineAnims[1];

            // Each rectangle covers the part of a cell below the icon (offset by the app_icon_size
            // dimension), inset 50 pixels left and right. With cells 216 wide and the anchor icon
            // in column 1, column 0's rectangle lies 216 pixels left of the anchor's.
            mDragOutline.set(left, top + defaultTextSize, left + mCellWidth, top + mCellHeight);
            for (int imax = 0; imax < mCountX; imax++) {
                for (int jmax = 0; jmax < mCountY; jmax++) {
                    int currentX = (imax - i) * mCellWidth;
                    int currentY = (jmax - j) * mCellHeight;
                    Rect currentRect = new Rect(mDragOutline.left + currentX + 50, mDragOutline.top + currentY,
                            mDragOutline.right + currentX - 50, mDragOutline.bottom + currentY);
                    cellBackgroundColors[imax][jmax] = isRectWhiteStyle(currentRect);
                    Logger.debug("LauncherWallpaperManager", "rect: " + currentRect);
                    Logger.debug("LauncherWallpaperManager", imax + ", " + jmax + ": " + cellBackgroundColors[imax][jmax]);
                }
            }
            updateCellWallpaperColors(cellBackgroundColors, mCountX, mCountY);
        } else {
            computeNoCellBackground(cellLayout, cellBackgroundColors, mCountX, mCountY);
            return;
        }

    }

    // 监听 XSpace 壁纸的变化
    class XSpaceObserver extends ContentObserver {
        public XSpaceObserver(Handler handler) {
            super(handler);
        }

        /**
         * Each change restarts the one-second delay before refreshWallpaperChange and also queues
         * an immediate bitmap reload; nothing happens while there is no launcher.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.debug("LauncherWallpaperManager",
                    "updateXSpaceWallpaperSync onChange == " + (FenvaTecLauncher.getLauncher() != null));
            if (FenvaTecLauncher.getLauncher() != null) {
                if (FenvaTecLauncher.getLauncher().getHandler() != null) {
                    FenvaTecLauncher.getLauncher().getHandler().removeCallbacks(refreshRunnable);
                    FenvaTecLauncher.getLauncher().getHandler().postDelayed(refreshRunnable, 1000);
                }
                scheduleXSpaceUpdate();
            }
        }
    }

    public boolean hasWallpaperColor() {
        return wallpaperColor != -1 ? true : false;
    }

    /**
     * Builds the variant with shouldBlur false and replaces the shared blurDrawable; views already
     * holding the old drawable keep it.
     */
    public void initBlurWallpaper() {
        blurDrawable = getBlurWallpaper(false);
    }

    /**
     * Requests the home-screen variant, so it yields null whenever home blur is disabled, even if
     * blurDrawable exists.
     */
    public Drawable getBlurDrawable() {
        return getWallpaperDrawable(true);
    }

    public void refreshWallpaper() {
        Logger.debug("LauncherWallpaperManager", "refreshWallpaper");
        refreshLiveWallpaperState();
    }

    /**
     * Only acts after ensureWallpaperManager has run; whether forgetLoadedWallpaper is called is
     * decided by the environment manager's static flag.
     */
    public void clearWallpaperCache() {
        if (wallpaperManager != null) {
            FenvaTecLauncherEnvironmentManager.getInstance();
            if (FenvaTecLauncherEnvironmentManager.shouldReleaseWallpaperCache()) {
                wallpaperManager.forgetLoadedWallpaper();
            }
        }
    }

    /**
     * The cache is nulled as well as recycled, so getWallpaperBitmap loads a fresh bitmap on its
     * next call.
     */
    public void onWallpaperDestroy() {
        Logger.debug("LauncherWallpaperManager", "onVSWallpaperDestroy");
        unregisterXSpaceObserver();
        if (null != xSpaceBitmap) {
            xSpaceBitmap.recycle();
            xSpaceBitmap = null;
        }
    }

    /**
     * Runs on BackgroundExecutor2's handler. When the current minimum width and height are equal
     * it suggests twice the screen width by the screen height (2160×2400 on a 1080×2400 screen);
     * otherwise, if they differ from the device profile's default size, it re-suggests the current
     * minimums.
     */
    public void suggestWallpaperSize() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WallpaperManager wallManager = WallpaperManager.getInstance(context);
                int desiredMinimumWidth = wallManager.getDesiredMinimumWidth();
                int desiredMinimumHeight = wallManager.getDesiredMinimumHeight();
                if (desiredMinimumWidth == desiredMinimumHeight) {
                    wallManager.suggestDesiredDimensions(
                            FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth() * 2,
                            FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight());
                } else {
                    final Point requestedWallpaperSize =
                            InvariantDeviceProfile.INSTANCE.get(context).defaultWallpaperSize;
                    if (requestedWallpaperSize.x != desiredMinimumWidth ||
                            requestedWallpaperSize.y != desiredMinimumHeight) {
                        wallManager.suggestDesiredDimensions(
                                desiredMinimumWidth,
                                desiredMinimumHeight);
                    }
                }
            }
        };

        BackgroundExecutor2.getHandler().post(runnable);
    }

    /**
     * Entry point for the first load: the whole init chain, bar sampling included, runs in a
     * LauncherTaskRunner task.
     */
    public void initWallpaperAsync() {

        Logger.debug("LauncherWallpaperManager", "init wallpaper start");
        LauncherTaskRunner.runAsync(this::initWallpaperInternal);

    }
}
