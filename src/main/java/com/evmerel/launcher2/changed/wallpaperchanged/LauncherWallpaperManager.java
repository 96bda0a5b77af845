/*
 * Tracks the current home-screen wallpaper and derives the launcher's look from it, all through
 * one lazily created instance that is also the broadcast receiver for wallpaper changes. An
 * analysis pass loads a bitmap of the static or live wallpaper and crops it to the screen. It then
 * runs native image-engine calls for the title style and gray value, gray-level histograms over
 * the workspace, folder and indicator blocks, and the dock gray value, plus brightness checks on
 * the status-bar, navigation-bar and full-screen strips. Results are stored in public fields read
 * back through getters. loadWallpaperInfo must store the live-wallpaper info before that pass, and
 * the title style must be computed before the histograms whose ranges depend on it. The same state
 * drives the downscaled blur drawable, the window flags and system-bar colors set on activities,
 * debounced refreshes after change broadcasts, and desktop preview PNGs.
 */
package com.evmerel.launcher2.changed.wallpaperchanged;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Trace;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.vivo.common.widget.BlurRenderView;
import com.vivo.imageprocess.ImageProcessEngine;

import app.launcher.base.ResponsibilityChainManager;
import compat.reflection.UserUtils;
import compat.WallpaperReflection;
import app.uninstall2.AppExecutors;
import icon.IconProcessUtil;
import iconstyle.IconStyleChangeTask;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import com.torviria.core.utils.VThemeIconUtils;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.ThemeStyle;
import app.layout.metrics.ViewDescriptionManager;
import app.launcher.config.NavBarManager;
import app.nightmode.NightModeHelper;
import overlay.GlobalSearchOverlay;
import overlay.MirafenOverlay;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.widget.WidgetListenerHelper;
import app.launcher.util.HeavyWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The single instance is both the analysis cache and the receiver passed to registerReceiver, so
 * the fields it fills are the ones every getter and window helper reads.
 */
public final class LauncherWallpaperManager extends BroadcastReceiver {
    private static final String TAG = "LauncherWallpaperManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-constructed instance.
     */
    public static volatile LauncherWallpaperManager instance;
    /**
     * Built once when the class loads, from the user id at that moment; saveWallpaperToFile uses
     * it and wallpaperFilePath only for non-owner users.
     */
    public static final String backgroundDir = "/data/bbkcore/background/" + UserUtils.getUserId() + "/";
    public static final String wallpaperFilePath = backgroundDir + "wallpaper.png";
    /**
     * Black with an alpha of 1 out of 255, so almost fully transparent; it is the nav-bar color
     * chosen under feature flag J and whenever a computed nav-bar color comes out as 0.
     */
    public static int defaultNavBarColor = 0x01000000;
    /**
     * Written by loadWallpaperInfo, possibly on one thread, and read by the analysis pass on an
     * executor thread, hence volatile; null means a static wallpaper.
     */
    public volatile WallpaperInfo liveWallpaperInfo;
    /**
     * Overwritten both by loadWallpaperInfo and as a side effect of every isLiveWallpaper call, so
     * it holds whichever of the two ran last.
     */
    public boolean isLiveWallpaperMode;
    /**
     * Factor applied to the screen-sized bitmap before blurring: on a 1080x2400 screen the blur
     * bitmap is (int)(1080*0.115)=124 by (int)(2400*0.115)=276 pixels.
     */
    public final float blurScale = 0.115f;
    /**
     * Used both as the stack-blur radius in createBlurWallpaper and as the window blur-behind
     * radius in setWallpaperBlur.
     */
    public final int blurRadius = 22;
    /**
     * Stays -1 until an analysis pass copies titleParam.grayValue in; the nav-bar logic compares
     * it with 170 to split dark from light wallpapers.
     */
    public int grayValue = -1;
    public boolean isNavBarWhiteStyle = false;
    public final long versionStamp = 0L;
    public boolean isStatusBarWhiteStyle = false;
    public boolean isCancelOpenTargetBarWhiteStyle = false;
    public boolean isWhiteBackground = false;
    /**
     * Filled only by updateBlurDrawable and handed out by getDrawableIfAllowed; null until a pass
     * runs with blur visible, or when no wallpaper bitmap could be loaded.
     */
    public Drawable blurDrawable = null;
    /**
     * Color of the pixel in the middle of the navigation-bar strip of the blur drawable, as
     * computed by computeNavBarColor.
     */
    public int bgColor = 0;
    /**
     * True only when the analysed wallpaper is wider than the screen; false when it is no wider or
     * could not be loaded.
     */
    public boolean wallpaperCoversScreen = true;
    /**
     * Unscaled wallpaper kept by the analysis pass only when the system config says blur is not
     * visible.
     */
    public Bitmap mWallpaperNoScale = null;
    public boolean isPreviewShooting = false;
    public boolean isShootBlocked = false;
    /**
     * Last color this manager passed to Window.setNavigationBarColor; one value covers every
     * window handed in, and a window is updated only when the requested color differs from it.
     */
    public int navBarColor = 0xFFFFFFFF;
    /**
     * -1 means nothing has been applied yet, so the first call with 0 or 1 reaches the window
     * method; later calls with the same state are skipped.
     */
    public int homeIndicatorState = -1;
    /**
     * Set by onReceive on every broadcast it gets and cleared only through setWallpaperChanged.
     */
    public boolean wallpaperChangedFlag = false;
    public boolean isWideWallpaper = false;
    public boolean isNeedToSendMsg = false;
    /**
     * Only posted when the theme uses simple color change. It asks PelsaLia for hotseat icon color
     * absorption, but only for a static wallpaper, icon color mode 1 and a PelsaLia version of at
     * least 10000042.
     */
    public Runnable simpleColorChangeTask = new Runnable() {
        @Override
        public void run() {
            // isLiveWallpaper asks the platform afresh and also overwrites isLiveWallpaperMode.
            boolean isLive = isLiveWallpaper();
            if (WallpaperColorAbsorbManager.getIconColorMode() == 1
                    && LauncherUtilities.getLongVersionCode("com.vivo.pelsalia") >= 10000042L && !isLive) {
                PelsaLiaManager.getInstance().setWallpaperAbsorbing(true);
                PelsaLiaManager.getInstance().setWallpaperAbsorbRunnable(IconStyleChangeTask.iconChangeTypeHotseat, 0, 100, false, "onReceive wallpaper change");
            }
        }
    };
    /**
     * Held in a field so onReceive can remove the same pending instance before posting it again,
     * which merges a burst of broadcasts into one refresh.
     */
    public Runnable refreshWallpaperChangeTask = new Runnable() {
        @Override
        public void run() {
            LauncherWallpaperManager.callRefreshWallpaperChange(LauncherWallpaperManager.this);
        }
    };
    public Context context;
    /**
     * Width from the application resources' display metrics.
     */
    public int screenWidth;
    /**
     * Height from the real metrics of the default display, so it includes any area the system bars
     * take.
     */
    public int screenHeight;
    /**
     * Last title style and gray value from the native engine; calculateLauncherTitleStyle replaces
     * the whole object on success and edits it in place on failure.
     */
    public ImageProcessEngine.CalLauncherTitleOutParam titleParam;
    /**
     * Each of these holds the last successful native result for its area; a failed call leaves the
     * previous object in place.
     */
    public ImageProcessEngine.CalMultiBlock2HistOutParam workspaceHistParam;
    public ImageProcessEngine.CalMultiBlock2HistOutParam folderHistParam;
    public ImageProcessEngine.CalBlockGrayValueOutParam dockGrayParam;
    public ImageProcessEngine.CalMultiBlock2HistOutParam indicatorHistParam;

    /**
     * Runs once, from getInstance; the screen size read here is fixed for the lifetime of the
     * instance and is what every crop and block calculation compares against.
     */
    private LauncherWallpaperManager() {
        context = LauncherApplication.getInstance();
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        this.screenHeight = dm.heightPixels;

        Logger.debug(TAG, "construct, mIsLiveWallpaper:" + isLiveWallpaperMode
                + "  mScreenWidth: " + this.screenWidth + " mScreenHeight: " + this.screenHeight);
        titleParam = new ImageProcessEngine.CalLauncherTitleOutParam();
        // -1 marks "not analysed yet"; only 0 selects the dark-range branches in the histogram
        // methods, so -1 takes the light branches until a pass succeeds.
        titleParam.titleStyle = -1;

        workspaceHistParam = new ImageProcessEngine.CalMultiBlock2HistOutParam();
        folderHistParam = new ImageProcessEngine.CalMultiBlock2HistOutParam();
        dockGrayParam = new ImageProcessEngine.CalBlockGrayValueOutParam();
        indicatorHistParam = new ImageProcessEngine.CalMultiBlock2HistOutParam();
        // Restored from preferences so isWhiteBackgroundState has the last known answer before the
        // first analysis finishes.
        isWhiteBackground = SpProxy.isWallpaperWhiteStyle();
        Logger.debug(TAG, "create LauncherWallpaperManager, mIsWallpaperWhiteStyle:"
                + isWhiteBackground);
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids the lock on every call once the
     * instance exists, and the second test inside the lock stops two racing threads from both
     * constructing it.
     */
    public static LauncherWallpaperManager getInstance() {
        if (instance == null) {
            synchronized (LauncherWallpaperManager.class) {
                if (instance == null) {
                    instance = new LauncherWallpaperManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static bridge so the Runnable field can call the instance method on the manager it belongs
     * to.
     */
    public static void callRefreshWallpaperChange(LauncherWallpaperManager manager) {
        manager.refreshWallpaperChange();
    }

    /**
     * Runs on an AppExecutors thread: the size suggestion goes to WallpaperManager first, then the
     * full analysis runs synchronously on that same worker thread.
     */
    public void initWallpaperAsync() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                suggestWallpaperSize();
                initWallpaper();
            }
        });
    }

    /**
     * The analysis runs on the calling thread because isSync is true; only after the fields are
     * filled does it post to the launcher handler to push the blur drawable and bar styles to the
     * UI. With no launcher or handler, the results are stored but nothing is applied.
     */
    public void initWallpaper() {
        Logger.debug(TAG, "init wallpaper start");
        refreshWallpaper(true, WallpaperManager.getInstance(LauncherApplication.getInstance()));
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Drawable wallpaper = getWallpaperDrawable();
                    if (launcher.getIconView() != null) {
                        Logger.debug(TAG, "blur setbackground.");
                        // The first call leaves the tint to the system config; the second passes
                        // true, so the view ends with the blur mask tint whatever
                        // isBlurTintDisabled says.
                        applyWallpaperToView(launcher.getIconView(), wallpaper, false);
                    }
                    if (launcher.getIconView() != null) {
                        Logger.debug(TAG, "blur setbackground.");
                        applyWallpaperToView(launcher.getIconView(), wallpaper, true);
                    }

                    // Reads the style fields filled by refreshWallpaper above, which is why this
                    // is posted only after the synchronous analysis.
                    changeNavigationBarStyle(launcher,
                            isNavBarWhiteStyle(), "initWallpaper");
                    setStatusBarStyle(launcher, isStatusBarWhiteStyle(), "initWallpaper");
                }
            });
        }
    }

    /** Analyses the current wallpaper again, off the calling thread. */
    public void updateWallpaper() {
        refreshWallpaper(false, WallpaperManager.getInstance(LauncherApplication.getInstance()));
    }

    /**
     * isSync decides whether the analysis runs on the calling thread or is queued on AppExecutors;
     * in the second case the method returns before any field is updated.
     */
    public void refreshWallpaper(final boolean isSync, final WallpaperManager wallpaperManager) {
        Logger.debug(TAG, "refreshWallpaper");
        loadWallpaperInfo(isSync, wallpaperManager);
    }

    /**
     * One wallpaper bitmap is loaded and shared by every step. The title style goes first because
     * the workspace and indicator steps pick their histogram ranges from titleParam.titleStyle;
     * passing the field here hands them the object just produced. The indicator step recycles only
     * its own crop, never this bitmap, so the bar and background checks after it can still read
     * it.
     */
    private void initWallpaperState(WallpaperManager wallpaperManager) {
        Bitmap wallpaperBitmap = getWallpaperBitmap();
        calculateLauncherTitleStyle(wallpaperBitmap);
        calculateWorkspaceHistPercent(wallpaperBitmap, LauncherEnvironmentManager.getInstance().getLauncherType(), titleParam);
        calculateFolderHist(wallpaperBitmap, LauncherEnvironmentManager.getInstance().getLauncherType());
        calculateDockAreaGrayValue(wallpaperBitmap);
        calculateIndicatorHistPercent(wallpaperBitmap, LauncherEnvironmentManager.getInstance().getLauncherType(), titleParam);
        updateNavigationBarStyle(wallpaperBitmap);
        updateStatusBarStyle(wallpaperBitmap);
        updateCancelOpenTargetBarStyle(wallpaperBitmap);
        updateBackgroundWhiteStyle(wallpaperBitmap);
        TraceHelper.beginSection("isWideWallpaper-init");
        // checkWallpaperWide sits inside the log argument, so it runs, and sets isWideWallpaper,
        // whatever the log level.
        Logger.debug(TAG, "isWideWallpaper: " + checkWallpaperWide(wallpaperBitmap));
        TraceHelper.endSection();
        try {
            // Widgets get the result as a JSON string with the text_style and gray_value keys
            // under listener type 2; a JSON or notify failure is logged and the pass continues.
            JSONObject json = new JSONObject();
            json.put("text_style", titleParam.titleStyle);
            json.put("gray_value", titleParam.grayValue);
            String jsonStr = json.toString();

            Bundle bundle = new Bundle();
            bundle.putString("wallpaper_color_style", jsonStr);
            WidgetListenerHelper.getInstance().notifyWidgetListeners(bundle, 2);
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "wallpaper color error " + e.getMessage(), e);
        }

        grayValue = titleParam.grayValue;
        // With blur visible the blur drawable is rebuilt; otherwise blurDrawable keeps its
        // previous value and the unscaled wallpaper is stored instead.
        if (LauncherEnvironmentManager.getInstance().getSystemConfig().isBlurVisible()) {
            Logger.debug(TAG, "init getShowBlurView");
            updateBlurDrawable();
        } else {
            Logger.debug(TAG, "init mWallpaperNoScale");
            mWallpaperNoScale = getWallpaperBitmapBeforeScale(wallpaperManager);
            if (null == mWallpaperNoScale) {
                Logger.debug(TAG, "init mWallpaperNoScale is null");
            }
        }
        Logger.debug(TAG, "init mGray : " + grayValue);

        // bgColor is recomputed only from a BitmapDrawable; otherwise it keeps its last value.
        if (blurDrawable != null) {
            if (blurDrawable instanceof BitmapDrawable) {
                BitmapDrawable bmpD = (BitmapDrawable) blurDrawable;
                bgColor = computeNavBarColor(bmpD);
            }
        }
    }

    public int getGrayValue() {
        return grayValue;
    }

    /**
     * A null rect yields an empty string rather than an exception, the same answer given for an
     * invalid region.
     */
    public String getColorStyleOfRectArg(Rect rect) {
        if (rect == null) {
            Logger.error(TAG, "illegal arguemnt, rect is null!");
            return "";
        }
        return getColorStyleOfRegion(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Rejects empty or inverted regions with an empty string. Otherwise it loads a fresh wallpaper
     * copy, crops it with width endX-startX and height endY-startY, and returns BitmapUtils'
     * brightness level for the crop; for (0,0,1080,200) the crop is 1080 wide and 200 high. An
     * empty string also comes back when the wallpaper or the crop is null.
     */
    public String getColorStyleOfRegion(int startX, int startY, int endX, int endY) {
        if (startX >= endX || startY >= endY) {
            Logger.error(TAG, "illegal argument!");
            return "";
        }

        String colorStyle = "";
        Bitmap bitmap = getWallpaperBitmap();
        if (bitmap != null) {
            Bitmap bitmap2 = cropWallpaperBitmap(bitmap, startX, startY, endX - startX, endY - startY);
            if (bitmap2 != null) {
                colorStyle = launcher.util.BitmapUtils.getBrightnessLevel(bitmap2);
            }
        }
        Logger.debug(TAG, "colorStyle:  " + colorStyle);
        return colorStyle;
    }

    /**
     * Works on the caller's bitmap and crops it directly, without the screen-to-wallpaper scaling
     * cropWallpaperBitmap does, so rect must already be in the bitmap's pixels. A rect running
     * past the bitmap's right or bottom edge, or a recycled bitmap, gives no crop and an empty
     * string.
     */
    public String getColorStyleOfRect(Bitmap bitmap, Rect rect) {
        if (rect == null || bitmap == null || rect.width() <= 0 || rect.height() <= 0
                || rect.left < 0 || rect.top < 0) {
            Logger.error(TAG, "getWallpaperColorStyle illegal argument!");
            return "";
        }
        int startX = rect.left;
        int startY = rect.top;
        int width = rect.width();
        int height = rect.height();
        Bitmap bitmap2 = null;
        if (startX + width <= bitmap.getWidth() && startY + height <= bitmap.getHeight()) {
            if (!bitmap.isRecycled()) {
                bitmap2 = Bitmap.createBitmap(bitmap, startX, startY, width, height);
            }
        } else {
            Logger.verbose(TAG, "getWallpaperColorStyle params error for createBitmap");
        }

        String colorStyle = "";
        if (bitmap2 != null) {
            colorStyle = launcher.util.BitmapUtils.getBrightnessLevel(bitmap2);
            // createBitmap can hand back the source itself when the rect covers it exactly, so
            // only a distinct crop is recycled and the caller's bitmap stays usable.
            if (bitmap2 != bitmap) {
                bitmap2.recycle();
            }
        }

        Logger.debug(TAG, "getWallpaperColorStyle : colorStyle = " + colorStyle);
        return colorStyle;
    }


    public boolean isShootBlockedState() {
        return isShootBlocked;
    }

    /**
     * Same whiteness test as updateBackgroundWhiteStyle, but it loads the wallpaper itself through
     * isWhiteRect; the result is persisted so the constructor can restore it.
     */
    public void updateBgColors() {
        Logger.debug(TAG, "updateBgColors");
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "computePureBgColor");
        Rect rect = getScreenRect();
        boolean isWhiteFullScreen = isWhiteRect(rect);
        isWhiteBackground = isWhiteFullScreen;
        Logger.debug(TAG, "computeIsPureBgColor isWhiteFullScreen:" + isWhiteFullScreen);
        SpProxy.setWallpaperWhiteStyle(isWhiteBackground);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Checks whether the whole screen area of the given wallpaper is white and stores the result.
     */
    public final void updateBackgroundWhiteStyle(Bitmap bitmap) {
        Logger.debug(TAG, "updateBgColors");
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "computePureBgColor");
        Rect rect = getScreenRect();
        // The screen rect comes from this manager's own width and real height, so the whole screen
        // area of the wallpaper is tested.
        boolean isWhiteFullScreen = isWhiteRegionInBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);
        isWhiteBackground = isWhiteFullScreen;
        Logger.debug(TAG, "computeIsPureBgColor isWhiteFullScreen:" + isWhiteFullScreen);
        SpProxy.setWallpaperWhiteStyle(isWhiteBackground);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Crops the given bitmap to the region, width endX-startX and height endY-startY, and asks
     * BitmapUtils.isBright about the crop. An empty or inverted region, a null bitmap or a failed
     * crop all give false, so unknown is treated as not white.
     */
    public final boolean isWhiteRegionInBitmap(Bitmap bitmap, int startX, int startY, int endX, int endY) {
        if (startX >= endX || startY >= endY) {
            Logger.error(TAG, "illegal argument!");
            return false;
        }

        boolean isWhiteStyle = false;
        if (bitmap != null) {
            Bitmap bitmap2 = cropWallpaperBitmap(bitmap, startX, startY, endX - startX, endY - startY);
            Logger.debug(TAG, "bitmap:  " + bitmap2);
            if (bitmap2 != null) {
                isWhiteStyle = launcher.util.BitmapUtils.isBright(bitmap2);
            }
        }
        Logger.debug(TAG, "isWhiteStyle:  " + isWhiteStyle);
        return isWhiteStyle;
    }

    /**
     * A null rect gives false, matching the result for an invalid region.
     */
    public boolean isWhiteRect(Rect rect) {
        if (rect == null) {
            Logger.error(TAG, "illegal arguemnt, rect is null!");
            return false;
        }
        return isWhiteRegion(rect.left, rect.top, rect.right, rect.bottom);
    }

    public boolean isWhiteBackgroundState() {
        return isWhiteBackground;
    }

    public boolean isWallpaperChanged() {
        return wallpaperChangedFlag;
    }

    public void setWallpaperChanged(boolean changed) {
        wallpaperChangedFlag = changed;
    }

    public boolean isNavBarWhiteStyle() {
        return isNavBarWhiteStyle;
    }

    /**
     * Null when the system config hides the wallpaper, otherwise the last blur drawable, which is
     * itself null until one has been built.
     */
    public Drawable getWallpaperDrawable() {
        return getDrawableIfAllowed(true);
    }

    /**
     * The receiver is this singleton and is registered exported, so wallpaper and theme broadcasts
     * sent by other processes reach onReceive; it is removed with unregisterWallpaperReceiver.
     */
    public void registerWallpaperReceiver(Context mContext) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.livewallpaper.changed");
        filter.addAction("com.vivo.action.deformer.livewallpaper.changed");
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction("livewallpaper.time.action.PICTURE_CHANGE");
        filter.addAction("com.mediatek.lockscreen.action.WALLPAPER_SET.DONE");
        filter.addAction("intent.action.theme.changed");
        mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Tests the strip just below the status bar: with an 80px status bar and a 150px dimension the
     * region is rows 80 to 230 across the full screen width.
     */
    public final void updateCancelOpenTargetBarStyle(Bitmap bitmap) {
        int height = LauncherApplication.getInstance().getResources().
                getDimensionPixelSize(R.dimen.cancel_open_target_bar_height);
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int paddingStatusBarHeight = LauncherEnvironmentManager.getInstance().getStatusBarHeight();
        isCancelOpenTargetBarWhiteStyle = isWhiteRegionInBitmap(bitmap,
                0, paddingStatusBarHeight, screenWidth, paddingStatusBarHeight + height);
        Logger.debug(TAG, "updateCancelOpenTargetBarWhiteStyle mIsCancelOpenTargetBarWhiteStyle: "
                + isCancelOpenTargetBarWhiteStyle);
    }

    public boolean isCancelOpenTargetBarStyle() {
        return isCancelOpenTargetBarWhiteStyle;
    }

    /**
     * The field is set before the post, so the overlay clients that are told to refresh their
     * status-bar color style on the launcher handler see the new value.
     */
    public void updateStatusBarStyle(Bitmap bitmap) {
        isStatusBarWhiteStyle = isWhiteRegionInBitmap(bitmap, 0, 0,
                LauncherEnvironmentManager.getInstance().getScreenWidth(),
                LauncherEnvironmentManager.getInstance().getStatusBarHeight());
        Logger.debug(TAG, "updateStatusBarWhiteStyle mIsStatusBarWhiteStyle:" + isStatusBarWhiteStyle);
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Handler handler = launcher.getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
                            MirafenOverlay.getInstance().getRemoteClient().setStatusBarColorStyle();
                        }
                        if (GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
                            GlobalSearchOverlay.getInstance().getRemoteClient().setCurrentStatusBarColorStyle();
                        }
                    }
                });
            }
        }
    }

    public boolean isWideWallpaperState() {
        return isWideWallpaper;
    }

    /**
     * Same test as isWhiteRegionInBitmap, but against a freshly loaded wallpaper copy.
     */
    public boolean isWhiteRegion(int startX, int startY, int endX, int endY) {
        if (startX >= endX || startY >= endY) {
            Logger.error(TAG, "illegal argument!");
            return false;
        }

        boolean isWhiteStyle = false;
        Bitmap bitmap = getWallpaperBitmap();
        Logger.debug(TAG, "wallpaperBitmap:  " + bitmap);
        if (bitmap != null) {
            Bitmap bitmap2 = cropWallpaperBitmap(bitmap, startX, startY, endX - startX, endY - startY);
            Logger.debug(TAG, "bitmap:  " + bitmap2);
            if (bitmap2 != null) {
                isWhiteStyle = launcher.util.BitmapUtils.isBright(bitmap2);
            }
        }
        Logger.debug(TAG, "isWhiteStyle:  " + isWhiteStyle);
        return isWhiteStyle;
    }

    public boolean isWallpaperCoversScreen() {
        return wallpaperCoversScreen;
    }

    /**
     * Tests the bottom strip the nav bar covers: on a 2400px screen with a 132px nav bar the
     * region is rows 2268 to 2400. A nav height of 0 makes the region empty, so the style comes
     * out as not white.
     */
    public final void updateNavigationBarStyle(Bitmap bitmap) {
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        int navigationBarHeight = NavBarManager.getInstance().getNavHeight();
        Logger.debug(TAG, "navigationBarHeight: " + navigationBarHeight);
        isNavBarWhiteStyle = isWhiteRegionInBitmap(bitmap, 0, screenHeight
                - navigationBarHeight, screenWidth, screenHeight);
        Logger.debug(TAG, "mIsNavigationBarWhiteStyle: "
                + isNavBarWhiteStyle);
    }

    /**
     * Replaces the drawable without tint unless the system config asks for it;
     * getWallpaperDrawable returns it afterwards.
     */
    public void updateBlurDrawable() {
        blurDrawable = createBlurWallpaper(false);
    }

    /**
     * Passing false skips the visibility check and returns the stored blur drawable regardless.
     */
    public Drawable getDrawableIfAllowed(boolean allowedByWallpaper) {
        if (allowedByWallpaper && !LauncherEnvironmentManager.getInstance().getSystemConfig().isWallpaperVisible()) {
            return null;
        }
        return blurDrawable;
    }

    /**
     * Stretches the wallpaper to screen size, shrinks it by blurScale, blurs it in place and wraps
     * it in a drawable. On a 1080x2400 screen the blurred bitmap is 124x276, so the drawable is
     * upscaled when drawn. A Throwable from the blur, such as a missing native implementation, is
     * only logged and the unblurred small bitmap is used. The tint is applied with SRC_ATOP unless
     * the config disables it, in which case it is applied only when isColorFilterNeeded is true.
     */
    public Drawable createBlurWallpaper(boolean isColorFilterNeeded) {
        Bitmap bitmap = getScaledBlurBitmap();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        boolean isNight = NightModeHelper.isNightMode();
        if (bitmap == null) {
            Logger.debug(TAG, "get Blur wallpaper return null width :" + screenWidth + ", height:" + screenHeight);
            return null;
        }
        // Filtering is off; the blur that follows smooths the result anyway.
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, (int) (screenWidth * blurScale), (int) (screenHeight * blurScale), false);
        try {
            BlurRenderView.doStackBlur(bitmap2, screenWidth, screenHeight, blurRadius, 1.0f);
        } catch (Throwable e) {
            Logger.warn(TAG, "no implementation found for com.vivo.common.widget.BlurRenderEngine");
        }
        if (bitmap2 != null) {
            Logger.debug(TAG, "getBlurWallpaper: b.getWidth(): " + bitmap2.getWidth() +
                    ", b.getHeight(): " + bitmap2.getHeight());
        }
        Drawable drawable = new CopyableBitmapDrawable(context.getResources(), bitmap2);

        if (!LauncherEnvironmentManager.getInstance().getSystemConfig().isBlurTintDisabled()) {
            int color = context.getResources().getColor(isNight ?
                    R.color.blur_mask_color_dark : R.color.blur_mask_color);
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        } else {
            if (isColorFilterNeeded) {
                int color = context.getResources().getColor(isNight ?
                        R.color.blur_mask_color_dark : R.color.blur_mask_color);
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        }
        Logger.debug(TAG, "blur bounds = " + drawable.getBounds());
        return drawable;
    }

    /**
     * Stretches the wallpaper to exactly screen width by height, ignoring its aspect ratio; null
     * when no usable wallpaper bitmap exists. The platform's cached wallpaper is then released on
     * a worker thread, since a copy is now held.
     */
    public final Bitmap getScaledBlurBitmap() {
        Bitmap wallpaperBitmap = getWallpaperBitmap();
        if (wallpaperBitmap != null) {
            Logger.debug(TAG, "getToBlurBitmapAfterScale width: " + wallpaperBitmap.getWidth() + ", height: " + wallpaperBitmap.getHeight());
        } else {
            Logger.debug(TAG, "getToBlurBitmapAfterScale wallpaperBitmap is null ");
        }
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        Bitmap bitmap = null;
        if (wallpaperBitmap == null || wallpaperBitmap.isRecycled()) {
            Logger.debug(TAG, "getToBlurBitmapAfterScale: wallpaperBitmap is isRecycled or null.");
        } else {
            bitmap = Bitmap.createScaledBitmap(wallpaperBitmap, screenWidth, screenHeight, false);
        }
        if (bitmap != null) {
            Logger.debug(TAG, "getToBlurBitmapAfterScale resultBitmap width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
        }
        forgetLoadedWallpaperAsync(WallpaperManager.getInstance(LauncherApplication.getInstance()));
        return bitmap;
    }

    public int getStatusBarStyleType() {
        return isStatusBarWhiteStyle ? 1 : 2;
    }

    /**
     * For a live wallpaper a snapshot file is tried first; otherwise, or if that fails, the
     * platform drawable is drawn into a new ARGB_4444 bitmap, half the memory of ARGB_8888.
     * Heights over the screen are scaled to screen height with the width kept in proportion, then
     * the width is capped at twice the screen width: on 1080x2400, a 2160x4800 wallpaper becomes
     * 1080x2400 and a 4000x2400 one becomes 2160x2400.
     */
    public Bitmap getWallpaperBitmapBeforeScale(final WallpaperManager wallpaperManager) {
        float screenDensity = LauncherEnvironmentManager.getInstance().getScreenDensity();
        WallpaperInfo info = liveWallpaperInfo;
        Integer nightModeState = 0;
        boolean isLiveWallpaper = info != null;
        Canvas canvas = new Canvas();
        Bitmap resultBitmap = null;
        if (isLiveWallpaper) {
            if (Logger.isLoggable) {
                Logger.warn(TAG, "now is using live wallpaper and get live wallpaper snap need some time! open folder maybe more slower");
            }
            BitmapDrawable drawable = loadLiveWallpaperSnap();
            if (drawable != null) {
                resultBitmap = drawable.getBitmap();
            }
        }
        if (resultBitmap == null) {
            Drawable drawable = null;
            // Up to density 3.0 the regular drawable is used, above it the fast drawable.
            if (screenDensity <= 3.0f) {
                drawable = wallpaperManager.getDrawable();
            } else {
                drawable = wallpaperManager.getFastDrawable();
            }

            if (drawable != null) {
                int dw = drawable.getIntrinsicWidth();
                int dh = drawable.getIntrinsicHeight();
                if (dw > 0 && dh > 0) {
                    int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
                    int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
                    if (dh > screenHeight) {
                        dw = dw * screenHeight / dh;
                        dh = screenHeight;
                    }
                    if (dw > screenWidth * 2) {
                        dw = screenWidth * 2;
                    }

                    try {
                        try {
                            resultBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_4444);
                        } catch (OutOfMemoryError e) {
                            Logger.debugWithThrowable(TAG, " getToBlurBitmapBeforeScale OutOfMemoryError", e);
                            dw = Math.min(dw, screenWidth);
                            dh = Math.min(dh, screenHeight);
                            resultBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_4444);
                        } catch (Exception e) {
                            Logger.debugWithThrowable(TAG, " getToBlurBitmapBeforeScale Exception", e);
                            resultBitmap = IconProcessUtil.drawableToBitmap(drawable);
                        }
                    } finally {
                        // Runs even when allocation threw, so a bitmap is always obtained from the
                        // drawable before drawing; the drawable's bounds are changed to dw by dh
                        // here and not restored.
                        if (resultBitmap == null) {
                            Logger.debug(TAG, " getToBlurBitmapBeforeScale wallpaperBitmap == null");
                            resultBitmap = IconProcessUtil.drawableToBitmap(drawable);
                        }
                        canvas.setBitmap(resultBitmap);
                        NightModeHelper.disableNightMode(nightModeState);
                        drawable.setBounds(0, 0, dw, dh);
                        drawable.draw(canvas);
                    }
                }
            } else {
                Logger.debug(TAG, " getToBlurBitmapBeforeScale wallpaper is null");
            }
        }
        forgetLoadedWallpaperAsync(wallpaperManager);
        return resultBitmap;
    }

    /**
     * Runs on HeavyWorker so releasing the platform's cached wallpaper never blocks the caller; a
     * null manager is ignored.
     */
    public void forgetLoadedWallpaperAsync(final WallpaperManager wallpaperManager) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                if (wallpaperManager != null) {
                    wallpaperManager.forgetLoadedWallpaper();
                }
            }
        });
    }

    /**
     * Sent from an AppExecutors thread; an IllegalArgumentException, for example from a stale
     * window token, is logged rather than thrown.
     */
    public void sendWallpaperCommand(final IBinder windowToken, final String action, final int x, final int y,
                                     final int z, final Bundle extras) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WallpaperManager.getInstance(LauncherApplication.getInstance())
                            .sendWallpaperCommand(windowToken, action, x, y, z, extras);
                } catch (IllegalArgumentException e) {
                    Logger.errorWithThrowable(TAG, "sendWallpaperCommand error", e);
                }
            }
        });
    }

    /**
     * The owner user reads the snapshot from the background directory itself, other users from a
     * subdirectory named by their user id. When the file is missing or decoding runs out of memory
     * the argument is returned unchanged, so callers pass their current value as the fallback.
     */
    public final Bitmap loadLiveWallpaperFromFile(Bitmap liveWallpaper) {
        final String wallpaperPath;
        if (UserUtils.isOwnerUser()) {
            wallpaperPath = "/data/bbkcore/background/livewallpaper.png";
        } else {
            wallpaperPath = String.format(Locale.ENGLISH, "/data/bbkcore/background/%d/livewallpaper.png",
                    Integer.valueOf(UserUtils.getUserId()));
        }
        File file = new File(wallpaperPath);
        if (file.exists()) {
            try {
                liveWallpaper = BitmapUtils.decodeFileScaledIfLayout(wallpaperPath, "loadLiveWallpaper");
            } catch (OutOfMemoryError e) {
                Logger.warnWithStack(TAG, "Can't decode file", e);
            }
        }
        return liveWallpaper;
    }

    /**
     * For a system app the thumbnail declared by the wallpaper service is tried, then a background
     * image in its assets. For other apps a wallpaper screenshot is taken under feature flag K or
     * J, otherwise a screen-sized launcher blur capture. With null info the argument comes back
     * unchanged.
     */
    public final Bitmap loadLiveWallpaperBitmap(WallpaperInfo info, Bitmap liveWallpaper) {
        if (info != null) {
            final String packageName = info.getPackageName();
            final String className = info.getServiceName();
            boolean isPreInstallApp = LauncherUtilities.isSystemApp(packageName);
            if (isPreInstallApp) {
                liveWallpaper = loadDefaultThumbBitmap(context, packageName, className);
                if (liveWallpaper == null) {
                    liveWallpaper = loadBackgroundThumbFromPackage(context, packageName);
                }
            } else {
                if (LauncherUtilities.isFeatureFlagK() || LauncherUtilities.isFeatureFlagJ()) {
                    liveWallpaper = WindowManagerWrapper.getInstance().screenshotWallpaper();
                } else {
                    liveWallpaper = BlurManager.getLauncherBlur(context, LauncherEnvironmentManager.getInstance().getScreenWidth(), LauncherEnvironmentManager.getInstance().getScreenHeight());
                }
            }
        }
        return liveWallpaper;
    }

    /**
     * Compute the navigation bar color according to the Bitmap.
     */
    public final int computeNavBarColor(BitmapDrawable drawable) {
        if (drawable == null) {
            return 0;
        }
        int color;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        Logger.debug(TAG, "computeColor, blur drawable width=" + width + ", height=" + height);
        Logger.debug(TAG, "computeColor, blur drawable screenWidth=" + screenWidth + ", screenHeight=" + screenHeight);
        int navKeyHeight = NavBarManager.getInstance().getNavHeight();
        if (navKeyHeight <= 1) {
            Logger.debug(TAG, "computeColor, navKeyHeight error!!!" + navKeyHeight);
            return 0;
        }
        if (width == screenWidth && height == screenHeight) {
            Bitmap bitmap = drawable.getBitmap();
            int[] pix = new int[screenWidth * navKeyHeight];
            bitmap.getPixels(pix, 0, screenWidth, 0, screenHeight - navKeyHeight, screenWidth, navKeyHeight);
            int wr = screenWidth / 2;
            int hr = navKeyHeight / 2;
            color = pix[hr * screenWidth + wr];
        } else {
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Rect oldRect = new Rect();
            oldRect.set(drawable.getBounds());
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, screenWidth, screenHeight);
            drawable.draw(canvas);
            drawable.setBounds(oldRect);
            int[] pix = new int[screenWidth * navKeyHeight];
            bitmap.getPixels(pix, 0, screenWidth, 0, screenHeight - navKeyHeight, screenWidth, navKeyHeight);
            int wr = screenWidth / 2;
            int hr = navKeyHeight / 2;
            color = pix[hr * screenWidth + wr];
            bitmap.recycle();
        }
        Logger.debug(TAG, "computeColor, return color = " + color);
        return color;
    }

    /**
     * Calculates the launcher title style and gray value of the wallpaper.
     */
    public void calculateLauncherTitleStyle(Bitmap wallpaperBitmap) {
        ImageProcessEngine.CalLauncherTitleInParam calLauncherTitleInParam =
                new ImageProcessEngine.CalLauncherTitleInParam();
        // False for a null bitmap; true only when the wallpaper is strictly wider than the screen.
        wallpaperCoversScreen = wallpaperBitmap != null && (wallpaperBitmap.getWidth() > screenWidth);
        // Crop width and height are the screen size, so a 2160x2400 wallpaper is cut to its left
        // 1080x2400 part before analysis.
        Bitmap wallpaper = cropWallpaperBitmap(wallpaperBitmap, 0, 0, screenWidth, screenHeight);
        if (wallpaper != null) {
            calLauncherTitleInParam.srcBmp = wallpaper;
            ImageProcessEngine.CalLauncherTitleOutParam calLauncherTitleOutParam =
                    new ImageProcessEngine.CalLauncherTitleOutParam();
            long retErr = ImageProcessEngine.nativeCalLauncherTitleStyle(calLauncherTitleInParam,
                    calLauncherTitleOutParam);
            // A result of 0 means success and replaces the whole titleParam object; otherwise the
            // existing object gets gray 128 and style 2.
            if (retErr == 0) {
                titleParam = calLauncherTitleOutParam;
                Logger.debug(TAG, "nativeCalLauncherTitleStyle titleStyle : "
                        + titleParam.titleStyle + ", grayValue : " + titleParam.grayValue);
            } else {
                titleParam.grayValue = 128;  //Compute 128 if engine is failed
                titleParam.titleStyle = 2;
                Logger.error(TAG, "nativeCalLauncherTitleStyle failed");
            }
        } else {
            // With no wallpaper only the gray value falls back to 128; the title style keeps its
            // previous value.
            titleParam.grayValue = 128;
        }
    }

    /**
     * Calculates the workspace histogram percentages of the wallpaper.
     */
    public void calculateWorkspaceHistPercent(Bitmap wallpaperBitmap, int launcherType,
                                              ImageProcessEngine.CalLauncherTitleOutParam titleParam) {
        // A null titleParam skips the pass and leaves workspaceHistParam unchanged.
        if (titleParam == null) {
            return;
        }
        ImageProcessEngine.CalMultiBlock2HistInParam calMultiBlock2HistInParam =
                new ImageProcessEngine.CalMultiBlock2HistInParam();
        Bitmap wallpaper = cropWallpaperBitmap(wallpaperBitmap, 0, 0,
                screenWidth, screenHeight);
        if (wallpaper != null) {
            calMultiBlock2HistInParam.srcBmp = wallpaper;
            // Area style 0 supplies the blocks as ratios of the cropped wallpaper's size.
            calMultiBlock2HistInParam.coordList =
                    computeShadowPositionList(launcherType,
                            wallpaper.getWidth(), wallpaper.getHeight(), 0);
            // The two gray-level ranges handed to the native histogram call depend on the title
            // style: style 0 uses 0-40 and 60-94, every other style 235-255 and 250-255.
            if (titleParam.titleStyle == 0) {
                calMultiBlock2HistInParam.hist1StartRange = 0;
                calMultiBlock2HistInParam.hist1EndRange = 40;
                calMultiBlock2HistInParam.hist2StartRange = 60;
                calMultiBlock2HistInParam.hist2EndRange = 94;
            } else {
                calMultiBlock2HistInParam.hist1StartRange = 235;
                calMultiBlock2HistInParam.hist1EndRange = 255;
                calMultiBlock2HistInParam.hist2StartRange = 250;
                calMultiBlock2HistInParam.hist2EndRange = 255;
            }
            ImageProcessEngine.CalMultiBlock2HistOutParam calMultiBlockOutParam =
                    new ImageProcessEngine.CalMultiBlock2HistOutParam();
            long retErr = ImageProcessEngine.nativeCalMultiBlock2HistPercent(calMultiBlock2HistInParam,
                    calMultiBlockOutParam);
            // Only a return of 0 replaces workspaceHistParam; a failure keeps the previous result,
            // which getTitleShadowStyle then goes on reading.
            if (retErr == 0) {
                workspaceHistParam = calMultiBlockOutParam;
                Logger.debug(TAG, "nativeCalMultiBlock2HistPercent percent1 : "
                        + workspaceHistParam.hist1Percent + ", percent2 : "
                        + workspaceHistParam.hist2Percent);
            } else {
                Logger.error(TAG, "nativeCalMultiBlock2HistPercent failed");
            }
        } else {
            Logger.error(TAG, "calHistPercentInSpecificInterval failed, "
                    + "because wallpaper is null!");
        }
    }

    /**
     * Computes the block positions of the given area style as ratios of the background size.
     */
    public final ArrayList<ImageProcessEngine.BlockCoordItem> computeShadowPositionList(int launcherType,
                                                                                  int backWidth, int backHeight, int areaStyle) {
        ArrayList<ImageProcessEngine.BlockCoordItem> shadowPositionList = new ArrayList<ImageProcessEngine.BlockCoordItem>();
        if (backWidth <= 0 || backHeight <= 0) {
            Logger.error(TAG, "getShadowPositionList failed,because the background area is null");
            return shadowPositionList;
        }
        int colCount = LauncherEnvironmentManager.getInstance().getCellCountX();
        int rowCount = LauncherEnvironmentManager.getInstance().getCellCountY();
        int lineHeight = LauncherEnvironmentManager.getInstance().getCellHeightOf(launcherType);
        int colWidth = LauncherEnvironmentManager.getInstance().getCellWidthOf(launcherType);
        int paddingY = LauncherEnvironmentManager.getInstance().getHeightGapOf(launcherType);
        int paddingX = LauncherEnvironmentManager.getInstance().getWidthGapOf(launcherType);
        int paddingLeft = LauncherConfig.getInstance().getPaddingX();
        int paddingTop = LauncherConfig.getInstance().getPaddingY();
        int paddingBottom = LauncherConfig.getInstance().getPaddingBottom();
        int bottomPadding = LauncherEnvironmentManager.getInstance().getBottomPadding();
        boolean isInFoldModeExpand = LauncherEnvironmentManager.getInstance().isTabletLayout();
        float regionWidth = colWidth + paddingX;
        float regionHeight = lineHeight + paddingY;
        float startX;
        float startY;
        float stopX;
        float stopY;
        switch (areaStyle) {
            case 0: {
                // With 4 rows of 200px and a 20px gap the extent is 4*200+3*20 = 860px; from a
                // 40px offset on a 1080px background the block spans ratios 40/1080 to 900/1080,
                // about 0.037 to 0.833.
                stopX = lineHeight * rowCount + paddingY * (rowCount - 1);
                stopY = paddingBottom - (isInFoldModeExpand ? LauncherApplication.getInstance()
                        .getResources().getDimensionPixelSize(R.dimen.bottom_distance) : 0);
                startX = ViewDescriptionManager.getInstance().getCellLayout().getGridOffsetX();
                startY = colWidth + ViewDescriptionManager.getInstance().getCellLayout().getGridOffsetY() - paddingBottom;
                if (colCount != 0) {
                    for (int column = 0; column < colCount; column++) {
                        ImageProcessEngine.BlockCoordItem shadowPositionItem = new ImageProcessEngine.BlockCoordItem();
                        // Each column's block is shifted down by column times the cell width plus
                        // gap.
                        float offsetY = column * regionWidth;
                        shadowPositionItem.fBlockUpperLeftXRatio = startX / backWidth;
                        shadowPositionItem.fBlockUpperLeftYRatio = (startY + offsetY) / backHeight;
                        shadowPositionItem.fBlockLowerRightXRatio = (startX + stopX) / backWidth;
                        shadowPositionItem.fBlockLowerRightYRatio = (startY + stopY + offsetY) / backHeight;
                        shadowPositionList.add(shadowPositionItem);
                    }
                }
                break;
            }
            case 1: {
                startX = ViewDescriptionManager.getInstance().getCellLayout().getGridOffsetX() + paddingLeft;
                startY = ViewDescriptionManager.getInstance().getCellLayout().getGridOffsetY() + paddingTop;
                // The per-cell grid is built only for a tablet layout whose background is no wider
                // than the screen; otherwise one block covers the whole grid area.
                if (isInFoldModeExpand && backWidth <= screenWidth) {
                    float cellWidth = lineHeight - paddingLeft * 2;
                    float cellHeight = colWidth - paddingBottom - paddingTop;
                    if (colCount != 0 && rowCount != 0) {
                        for (int column = 0; column < colCount; column++) {
                            for (int row = 0; row < rowCount; row++) {
                                ImageProcessEngine.BlockCoordItem shadowPositionItem = new ImageProcessEngine.BlockCoordItem();
                                float left = row * regionHeight + startX;
                                float top = column * regionWidth + startY;
                                shadowPositionItem.fBlockUpperLeftXRatio = left / backWidth;
                                shadowPositionItem.fBlockUpperLeftYRatio = top / backHeight;
                                shadowPositionItem.fBlockLowerRightXRatio = (left + cellWidth) / backWidth;
                                shadowPositionItem.fBlockLowerRightYRatio = (top + cellHeight) / backHeight;
                                shadowPositionList.add(shadowPositionItem);
                            }
                        }
                    }
                } else {
                    stopX = lineHeight * rowCount + (rowCount - 1) * paddingY - paddingLeft * 2;
                    stopY = colWidth * colCount + paddingX * (colCount - 1) - paddingTop - paddingBottom;
                    ImageProcessEngine.BlockCoordItem shadowPositionItem = new ImageProcessEngine.BlockCoordItem();
                    shadowPositionItem.fBlockUpperLeftXRatio = startX / backWidth;
                    shadowPositionItem.fBlockUpperLeftYRatio = startY / backHeight;
                    shadowPositionItem.fBlockLowerRightXRatio = (startX + stopX) / backWidth;
                    shadowPositionItem.fBlockLowerRightYRatio = (startY + stopY) / backHeight;
                    shadowPositionList.add(shadowPositionItem);
                }
                break;
            }
            case 2: {
                float barWidth = screenWidth;
                // The bar height is one dimension minus twice another, and the bar sits that
                // second dimension above the bottom padding and, when nav keys are on, above the
                // nav-bar inset.
                float barHeight = LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165429)
                        - LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165430) * 2;
                startY = backHeight - bottomPadding
                        - (NavBarManager.getInstance().isNavKeyOn() ? NavBarManager.getInstance().getNavBarInset() : 0)
                        - barHeight - LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165430);
                ImageProcessEngine.BlockCoordItem shadowPositionItem = new ImageProcessEngine.BlockCoordItem();
                shadowPositionItem.fBlockUpperLeftXRatio = 0.0f / backWidth;
                shadowPositionItem.fBlockUpperLeftYRatio = startY / backHeight;
                shadowPositionItem.fBlockLowerRightXRatio = (barWidth + 0.0f) / backWidth;
                shadowPositionItem.fBlockLowerRightYRatio = (startY + barHeight) / backHeight;
                shadowPositionList.add(shadowPositionItem);
                break;
            }
            case 3: {
                float barWidth = screenWidth;
                // With a 2400px background, a 60px bottom padding and a 300px dimension, the bar
                // starts at 2040, giving Y ratios 0.85 to 1.0.
                float barHeight = bottomPadding
                        + LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131165429);
                float height = backHeight;
                startY = height - barHeight;
                ImageProcessEngine.BlockCoordItem shadowPositionItem = new ImageProcessEngine.BlockCoordItem();
                shadowPositionItem.fBlockUpperLeftXRatio = 0.0f / backWidth;
                shadowPositionItem.fBlockUpperLeftYRatio = startY / height;
                shadowPositionItem.fBlockLowerRightXRatio = (barWidth + 0.0f) / backWidth;
                shadowPositionItem.fBlockLowerRightYRatio = (startY + barHeight) / height;
                shadowPositionList.add(shadowPositionItem);
                break;
            }
            default:
                break;
        }
        return shadowPositionList;
    }

    /**
     * A static wallpaper is loaded through WallpaperReflection. For a live wallpaper of the
     * behavior, monster or box kind the snapshot file is tried before the package's own images,
     * and for other live wallpapers the reverse. The result is a copy made with
     * Bitmap.createBitmap; a source without a config is first copied to mutable ARGB_8888.
     */
    public Bitmap getWallpaperBitmap() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getWallpaperBmp");
        Bitmap bitmap;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(LauncherApplication.getInstance());
        WallpaperInfo info = liveWallpaperInfo;
        Logger.debugDisabled(TAG, "getWallpaperGreyValue getWallpaperInfo() = " + info);
        boolean isUseLiveWallpaper = isLiveWallpaper();
        Bitmap liveWallpaperBitmap = null;
        if (!isUseLiveWallpaper) { //static wallpaper
            bitmap = WallpaperReflection.loadWallpaperBitmap(wallpaperManager);
        } else { //live wallpaper
            if (isBehaviorWallpaper(context) || isMonsterWallpaper(context) || isBoxWallpaper(context)) {
                Logger.debug(TAG, "getWallpaperBitmap: isSettingBehaviorWallpaper");
                liveWallpaperBitmap = loadLiveWallpaperFromFile(liveWallpaperBitmap);
                if (liveWallpaperBitmap == null) {
                    Logger.info2(TAG, "loadLiveWallpaperBitmapFromPath wallpaperBitmap is null");
                    liveWallpaperBitmap = loadLiveWallpaperBitmap(info, liveWallpaperBitmap);
                }
            } else {
                liveWallpaperBitmap = loadLiveWallpaperBitmap(info, liveWallpaperBitmap);
                if (liveWallpaperBitmap == null) {
                    Logger.info2(TAG, "loadLiveWallpaperBitmapFromResource wallpaperBitmap is null");
                    liveWallpaperBitmap = loadLiveWallpaperFromFile(liveWallpaperBitmap);
                }
            }
            bitmap = liveWallpaperBitmap;
        }

        Bitmap resultBitmap = null;
        if (bitmap == null || bitmap.isRecycled()) {
            Logger.debug(TAG, "getWallpaperBitmap: wallpaperBitmap == null or isRecycled");
        } else {
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                Logger.debug(TAG, "getWallpaperBitmap: Config == null");
                config = Bitmap.Config.ARGB_8888;
                resultBitmap = Bitmap.createBitmap(bitmap.copy(config, true));
            } else {
                resultBitmap = Bitmap.createBitmap(bitmap);
            }
            // createBitmap can hand back the same object for an immutable source, so the
            // platform's cached wallpaper is released only when a distinct copy exists.
            if (resultBitmap != bitmap) {
                forgetLoadedWallpaperAsync(wallpaperManager);
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        return resultBitmap;
    }

    /**
     * A new Rect on each call, so callers may modify it.
     */
    public Rect getScreenRect() {
        Rect rect = new Rect();
        rect.set(0, 0, screenWidth, screenHeight);
        return rect;
    }

    /**
     * Asks the platform for the colors of the home-screen wallpaper, independent of the launcher's
     * own analysis.
     */
    public WallpaperColors getSystemWallpaperColors() {
        final WallpaperManager wallpaperManager
                = WallpaperManager.getInstance(LauncherApplication.getInstance());
        return wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
    }

    public final void calculateDockAreaGrayValue(Bitmap bitmap) {

        ImageProcessEngine.CalBlockGrayValueInParam calBlockGrayValueInParam =
                new ImageProcessEngine.CalBlockGrayValueInParam();
        // The screen-sized crop is measured with area style 3, the bottom bar; that style yields
        // one block for any positive size, so get(0) has an entry.
        Bitmap wallpaper = cropWallpaperBitmap(bitmap, 0, 0, screenWidth, screenHeight);
        if (wallpaper != null) {
            calBlockGrayValueInParam.srcBmp = wallpaper;
            ArrayList<ImageProcessEngine.BlockCoordItem> shadowPositionList =
                    computeShadowPositionList(LauncherEnvironmentManager.getInstance().getLauncherType(),
                            wallpaper.getWidth(), wallpaper.getHeight(), 3);
            ImageProcessEngine.BlockCoordItem shadowPositionItem = shadowPositionList.get(0);
            if (shadowPositionItem != null) {
                calBlockGrayValueInParam.fBlockUpperLeftXRatio = shadowPositionItem.fBlockUpperLeftXRatio;
                calBlockGrayValueInParam.fBlockUpperLeftYRatio = shadowPositionItem.fBlockUpperLeftYRatio;
                calBlockGrayValueInParam.fBlockLowerRightXRatio = shadowPositionItem.fBlockLowerRightXRatio;
                calBlockGrayValueInParam.fBlockLowerRightYRatio = shadowPositionItem.fBlockLowerRightYRatio;
            }
            ImageProcessEngine.CalBlockGrayValueOutParam calBlockGrayValueOutParam =
                    new ImageProcessEngine.CalBlockGrayValueOutParam();
            long retErr = ImageProcessEngine.nativeCalBlockGrayValue(calBlockGrayValueInParam, calBlockGrayValueOutParam);
            // Success replaces dockGrayParam; a failed native call or a missing wallpaper sets the
            // existing object's gray value to 128.
            if (retErr == 0) {
                dockGrayParam = calBlockGrayValueOutParam;
                Logger.debug(TAG, "calculateDockAreaGrayValue grayValue : " + dockGrayParam.grayValue);
            } else {
                dockGrayParam.grayValue = 128;
                Logger.error(TAG, "calculateDockAreaGrayValue failed");
            }
        } else {
            dockGrayParam.grayValue = 128;
        }
    }


    /**
     * @return ImageProcessEngine.CalBlockGrayValueOutParam
     */
    public ImageProcessEngine.CalBlockGrayValueOutParam getDockGrayParam() {
        return dockGrayParam;
    }

    /**
     * Computes the folder histogram percentages of the current wallpaper.
     */
    public void calculateFolderHistPercent(int folderLayoutType) {
        Bitmap wallpaper = getWallpaperBitmap();
        calculateFolderHist(wallpaper, folderLayoutType);
    }


    /**
     * @return ImageProcessEngine.CalMultiBlock2HistOutParam
     */
    public ImageProcessEngine.CalMultiBlock2HistOutParam getWorkspaceHistParam() {
        return workspaceHistParam;
    }

    /**
     * @return ImageProcessEngine.CalMultiBlock2HistOutParam
     */
    public ImageProcessEngine.CalMultiBlock2HistOutParam getIndicatorHistParam() {
        return indicatorHistParam;
    }

    /**
     * @return ImageProcessEngine.CalMultiBlock2HistOutParam
     */
    public ImageProcessEngine.CalMultiBlock2HistOutParam getFolderHistParam() {
        return folderHistParam;
    }

    /**
     * definition is the layout type handed to the block calculation for area style 1. Night mode
     * measures the gray ranges 82-135 and 135-255, day mode 240-255 and 210-239; a failure keeps
     * the previous folderHistParam.
     */
    public final void calculateFolderHist(Bitmap bitmap, int definition) {

        ImageProcessEngine.CalMultiBlock2HistInParam calMultiBlock2HistInParam =
                new ImageProcessEngine.CalMultiBlock2HistInParam();
        Bitmap wallpaper = cropWallpaperBitmap(bitmap, 0, 0,
                screenWidth, screenHeight);
        if (wallpaper != null) {
            calMultiBlock2HistInParam.srcBmp = wallpaper;
            calMultiBlock2HistInParam.coordList =
                    computeShadowPositionList(definition, wallpaper.getWidth(), wallpaper.getHeight(), 1);
            if (NightModeHelper.isNightMode()) {
                calMultiBlock2HistInParam.hist1StartRange = 82;
                calMultiBlock2HistInParam.hist1EndRange = 135;
                calMultiBlock2HistInParam.hist2StartRange = 135;
                calMultiBlock2HistInParam.hist2EndRange = 255;
            } else {
                calMultiBlock2HistInParam.hist1StartRange = 240;
                calMultiBlock2HistInParam.hist1EndRange = 255;
                calMultiBlock2HistInParam.hist2StartRange = 210;
                calMultiBlock2HistInParam.hist2EndRange = 239;
            }

            ImageProcessEngine.CalMultiBlock2HistOutParam calMultiBlockOutParam =
                    new ImageProcessEngine.CalMultiBlock2HistOutParam();
            long retErr = ImageProcessEngine.nativeCalMultiBlock2HistPercent(calMultiBlock2HistInParam, calMultiBlockOutParam);
            if (retErr == 0) {
                folderHistParam = calMultiBlockOutParam;
                Logger.debug(TAG, "Folder nativeCalMultiBlock2HistPercent percent1 : "
                        + folderHistParam.hist1Percent + ", percent2 : " + folderHistParam.hist2Percent);
            } else {
                Logger.error(TAG, "Folder nativeCalMultiBlock2HistPercent failed");
            }
        } else {
            Logger.error(TAG, "calFolderHistPercentInSpecificInterval failed, "
                    + "because wallpaper is null!");
        }
    }

    /**
     * Same as calculateFolderHistPercent, for the indicator area, with a caller-supplied title
     * parameter.
     */
    public void calculateIndicatorHist(int definition, ImageProcessEngine.CalLauncherTitleOutParam titleParam) {
        Bitmap wallpaper = getWallpaperBitmap();
        calculateIndicatorHistPercent(wallpaper, definition, titleParam);
    }

    /**
     * Computes the indicator histogram percentages of the given wallpaper.
     *
     * @param definition: layout type on the background wallpaper
     * @param titleParam: background style parameters.
     */
    public final void calculateIndicatorHistPercent(Bitmap bitmap, int definition,
                                                    ImageProcessEngine.CalLauncherTitleOutParam titleParam) {

        ImageProcessEngine.CalMultiBlock2HistInParam calMultiBlock2HistInParam =
                new ImageProcessEngine.CalMultiBlock2HistInParam();
        Bitmap wallpaper = cropWallpaperBitmap(bitmap, 0, 0,
                screenWidth, screenHeight);
        if (wallpaper != null) {
            calMultiBlock2HistInParam.srcBmp = wallpaper;
            // Area style 2 is the bar near the bottom; the ranges then follow the same title-style
            // split as the workspace.
            calMultiBlock2HistInParam.coordList = computeShadowPositionList(definition,
                    wallpaper.getWidth(), wallpaper.getHeight(), 2);
            if (titleParam.titleStyle == 0) {
                calMultiBlock2HistInParam.hist1StartRange = 0;
                calMultiBlock2HistInParam.hist1EndRange = 40;
                calMultiBlock2HistInParam.hist2StartRange = 60;
                calMultiBlock2HistInParam.hist2EndRange = 94;
            } else {
                calMultiBlock2HistInParam.hist1StartRange = 235;
                calMultiBlock2HistInParam.hist1EndRange = 255;
                calMultiBlock2HistInParam.hist2StartRange = 250;
                calMultiBlock2HistInParam.hist2EndRange = 255;
            }

            ImageProcessEngine.CalMultiBlock2HistOutParam calMultiBlockOutParam =
                    new ImageProcessEngine.CalMultiBlock2HistOutParam();
            long retErr = ImageProcessEngine.nativeCalMultiBlock2HistPercent(
                    calMultiBlock2HistInParam, calMultiBlockOutParam);
            if (retErr == 0) {
                indicatorHistParam = calMultiBlockOutParam;
                Logger.debug(TAG, "Indicator nativeCalMultiBlock2HistPercent percent1 : "
                        + indicatorHistParam.hist1Percent + ", percent2 : "
                        + indicatorHistParam.hist2Percent);
            } else {
                Logger.error(TAG, "Indicator nativeCalMultiBlock2HistPercent failed");
            }
        } else {
            Logger.error(TAG, "calIndicatorHistPercentInSpecificInterval failed, "
                    + "because wallpaper is null!");
        }
        // Only a crop distinct from the input is recycled: in the analysis pass the input bitmap
        // is still needed by the bar and background checks that follow.
        if (wallpaper != null) {
            if (bitmap != wallpaper) {
                wallpaper.recycle();
            }
        }

    }

    /**
     * Re-applies the stored nav-bar style, for example after the activity's window was recreated.
     */
    public void refreshNavigationBarStyle(Activity activity, String reason) {
        changeNavigationBarStyle(activity, getInstance().isNavBarWhiteStyle(), reason);
    }

    /**
     * -2 tells changeNavigationBarColor to derive the color itself, and the status bar is restyled
     * as well.
     */
    public void changeNavigationBarStyle(Activity activity, boolean isNavWhite, String reason) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        changeNavigationBarColor(activity, -2, isNavWhite, true, reason);
    }

    /**
     * Same as changeNavigationBarStyle, but the caller decides whether the status bar is restyled
     * too.
     */
    public void changeNavigationBarStyleIfVisible(Activity activity, boolean isEnable, boolean isAllAppMode, String reason) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        changeNavigationBarColor(activity, -2, isEnable, isAllAppMode, reason);
    }

    /**
     * A null or finishing activity is ignored, so callers may pass the launcher without checking
     * its state.
     */
    public void setStatusBarStyle(Activity activity, boolean isStatusBarStyle, String reason) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        changeStatusBarColor(activity, -2, isStatusBarStyle, reason);
    }

    /**
     * The nav bar follows the whole-screen whiteness here, not the nav-strip whiteness, and the
     * home indicator is set from the nav style; a repeat of the indicator state already set
     * through changeStatusBarColor is skipped by its cache.
     */
    public void updateStatusAndNavigationBar(Activity activity, String reason) {
        changeStatusBarColor(activity, -2, isStatusBarWhiteStyle, reason);
        changeNavigationBarColor(activity, -2, isWhiteBackground, true, reason);
        applyHomeIndicatorState(activity, -2, reason);
    }

    public void updateStatusBarColor(Activity activity, String reason) {
        setStatusBarStyle(activity, isStatusBarWhiteStyle(), reason);
    }

    public boolean isStatusBarWhiteStyle() {
        return isStatusBarWhiteStyle;
    }

    /**
     * Obtain the title of the launcher color
     *
     * @return ImageProcessEngine.CalLauncherTitleOutParam
     */
    public ImageProcessEngine.CalLauncherTitleOutParam getTitleParam() {
        return titleParam;
    }

    /**
     * color -2 means a default nav-bar color: defaultNavBarColor under feature flag J, opaque
     * black otherwise. In multi-window mode a gray value under 170 ends the method early after its
     * own color choice, and without flag J so does a light wallpaper. Otherwise the bar-background
     * flags are reset, the system UI flags chosen by style, the color chosen by launcher state and
     * written through the cache, and with isAllAppOn the status bar restyled. Every early return
     * ends the trace section first, since begin and end must pair.
     */
    public void changeNavigationBarColor(Activity activity, int color, boolean isWhiteStyle, boolean isAllAppOn, String reason) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "changeNavigationBarColor_" + reason);
        int navBarColor = color;

        if (color == -2) {
            if (LauncherUtilities.isFeatureFlagJ()) {
                navBarColor = defaultNavBarColor;
            } else {
                navBarColor = 0xff000000;
            }
        }
        Logger.debug(TAG, "changeNavigationBarColor, caller: " + reason +
                " color: " + color + "; navBarColor: " + navBarColor + ", isWhiteStyle: " + isWhiteStyle);

        Window window = activity.getWindow();
        Launcher launcher = Launcher.getInstance();
        int targetColor = 0xFFFFFFFF;

        if (launcher != null && Launcher.getInstance().isInMultiWindowMode()) {
            // Dark wallpaper in multi-window mode: flag J shows the near-transparent default
            // outside all apps and white inside it, otherwise the bar becomes fully transparent.
            if (getGrayValue() < 170) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (LauncherUtilities.isFeatureFlagJ()) {
                    setNavigationBarColorIfChanged(window,
                            !Launcher.LauncherState.ALL_APPS_DRAG.equals(Launcher.getInstance().getState())
                                    && !Launcher.getInstance().isAllAppsState() ? defaultNavBarColor : 0xFFFFFFFF);
                } else {
                    setNavigationBarColorIfChanged(window, 0);
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return;
            }
            if (!LauncherUtilities.isFeatureFlagJ()) {
                setNavigationBarColorIfChanged(window, 0);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return;
            }
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setSystemUiVisibility replaces the whole flag set, so the light-nav branch drops the
        // layout flags and the other branch drops the light-nav flag.
        if (isWhiteStyle && LauncherUtilities.isFeatureFlagJ() && NavBarManager.getInstance().isNavKeyOn()) {
            navBarColor = defaultNavBarColor;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            if (isWhiteStyle && NavBarManager.getInstance().isNavKeyOn()) {
                navBarColor = 0xFFFFFFFF;
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // A computed color of 0 becomes the near-transparent default; for example -2 without flag
        // J gives black, and black stays black, but an explicit 0 turns into defaultNavBarColor.
        if (navBarColor == 0) {
            navBarColor = defaultNavBarColor;
        }

        // In all apps with flag J the default color is used and, when nav keys are on, the system
        // UI flags are reset; without flag J only a reason containing "RecentsView" passes the
        // computed color, otherwise the bar is set to opaque white.
        if (Launcher.getInstance() != null && (Launcher.LauncherState.ALL_APPS_DRAG.equals(Launcher.getInstance().getState())
                || Launcher.getInstance().isAllAppsState())) {
            Logger.debug(TAG, "changeNavigationBarColor allapp status");
            if (LauncherUtilities.isFeatureFlagJ()) {
                targetColor = defaultNavBarColor;
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    int uiFlag = NightModeHelper.isNightMode()
                            ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            : View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    setStatusBarStyleBySystemUi(window, uiFlag, isWhiteStyle, "changeNavigationBarColor");
                }
            } else if (reason != null && reason.contains("RecentsView")) {
                targetColor = navBarColor;
            }
        } else {
            targetColor = navBarColor;
        }

        applyWindowDecorFit(window);
        setNavigationBarColorIfChanged(window, targetColor);
        // While the app drawer is open in an all-apps state the status bar is forced to white
        // style; otherwise it follows the stored status-bar style.
        if (isAllAppOn) {
            boolean newStyle = isStatusBarWhiteStyle();
            Launcher l = Launcher.getInstance();
            if (l != null) {
                DrawerContainerView v = l.getDrawerContainer();
                if ((l.isAllAppsState() || l.getState() == Launcher.LauncherState.ALL_APPS_DRAG) && (v != null && !v.isClosed())) {
                    newStyle = true;
                }
            }
            setStatusBarStyle(activity, newStyle, "changeNavigationBarColor");
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Writes an explicit color through the shared cache without any style logic.
     */
    public void changeNavigationBarColorForHibord(Activity activity, int color, String reason) {
        Logger.debug(TAG, "changeNavigationBarColorForHibord, caller: " + reason + " color: " + color);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getInstance().setNavigationBarColorIfChanged(window, color);
    }

    /**
     * Three outcomes: outside all apps on a dark wallpaper (gray under 170) the same choice as
     * changeNavigationBarColor's dark branch; outside all apps on a light one the light-nav flag
     * plus the derived color; in all apps just the derived color. -2 derives opaque white for
     * white style and opaque black otherwise.
     */
    public void changeNavigationBarColorInMultiWindowMode(Activity activity, int color, boolean isWhiteStyle,
                                                          boolean isAllAppOn, String reason) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        int navBarColor;
        if (color == -2) {
            navBarColor = isWhiteStyle ? 0xFFFFFFFF : 0xff000000;
        } else {
            navBarColor = color;
        }
        Logger.debug(TAG, "changeNavigationBarColorInMultiWindowMode, isWhiteStyle: " + isWhiteStyle);
        Logger.debug(TAG, "changeNavigationBarColorInMultiWindowMode, caller: " + reason + " color: " + color
                + "; navBarColor: " + navBarColor);
        Window window = activity.getWindow();
        if (!isAllAppOn && getInstance().getGrayValue() < 170) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (LauncherUtilities.isFeatureFlagJ()) {
                int targetColor = Launcher.getInstance() == null
                        || !Launcher.LauncherState.ALL_APPS_DRAG.equals(Launcher.getInstance().getState())
                        && !Launcher.getInstance().isAllAppsState() ? defaultNavBarColor : 0xFFFFFFFF;
                getInstance().setNavigationBarColorIfChanged(window, targetColor);
            } else {
                getInstance().setNavigationBarColorIfChanged(window, 0);
            }
            return;
        }
        if (!isAllAppOn && getInstance().getGrayValue() >= 170) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getInstance().setNavigationBarColorIfChanged(window, navBarColor);
            return;
        }
        if (isAllAppOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getInstance().setNavigationBarColorIfChanged(window, navBarColor);
        }
    }

    /**
     * Only acts when nav keys are on. Under flag J the window is told through reflection not to
     * fit its decor to the system windows, so content draws behind the bars; otherwise the layout
     * flags do the same. A reflection failure is logged and the window left as it was.
     */
    public void applyWindowDecorFit(Window window) {
        if (!NavBarManager.getInstance().isNavKeyOn() || window == null) {
            return;
        }
        try {
            if (LauncherUtilities.isFeatureFlagJ()) {
                Class<?> cls = Class.forName("android.view.Window");
                Method method = cls.getMethod("setDecorFitsSystemWindows", boolean.class);
                method.invoke(window, Boolean.FALSE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "setHomeDisplayAreaNavBar e = ", e);
        }
    }

    /**
     * -2 becomes 1 for a nav bar that is not white and 0 for a white one. The state is pushed
     * through reflection, on Window when the feature reports support and otherwise on a
     * platform-specific window class. The cache is written only after the invocation succeeds, so
     * a failed call is retried the next time.
     */
    public void applyHomeIndicatorState(Activity activity, int state, String caller) {
        if (!NavBarManager.getInstance().isHomeIndicatorSupported()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setHomeIndicatorState");
        if (state == -2) {
            state = !getInstance().isNavBarWhiteStyle() ? 1 : 0;
        }
        try {
            Logger.info2(TAG, "setHomeIndicatorState start ====> ! type:" + state + ",caller:" + caller);
            Window window = activity.getWindow();
            if (homeIndicatorState != state) {
                if (LauncherUtilities.Features.isWindowHomeIndicatorSupported()) {
                    Class.forName("android.view.Window").getMethod("setHomeIndicatorState", int.class)
                            .invoke(window, state);
                } else {
                    Class.forName("android.view.VivoBaseWindow")
                            .getDeclaredMethod("setHomeIndicatorState", int.class).invoke(window, state);
                }
                homeIndicatorState = state;
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "setHomeIndicatorState e = ", e);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Logs the last four callers so unexpected flips can be traced.
     */
    public void setIsNeedToSendMsg(boolean needToSendMsg) {
        isNeedToSendMsg = needToSendMsg;
        Logger.debug(TAG, "onUnlocked: setIsNeedToSendMsg mIsNeedToSendMsg = " + isNeedToSendMsg
                + "; caller = " + Debug.getCallers(4));
    }

    public boolean isNeedToSendMsg() {
        return isNeedToSendMsg;
    }

    public void setWallpaperOffsetSteps(float xStep, float yStep) {
        WallpaperManager.getInstance(LauncherApplication.getInstance()).setWallpaperOffsetSteps(xStep, yStep);
    }

    public void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
        Logger.debug(TAG, "setWallpaperOffsets xOffset=" + xOffset);
        WallpaperManager.getInstance(LauncherApplication.getInstance()).setWallpaperOffsets(windowToken, xOffset, yOffset);
    }

    /**
     * Sets or clears the light-status-bar bit on the given flags, writes the whole set to the
     * decor view, then passes the same set to the launcher's onDisplayChanged.
     */
    public void setStatusBarStyleBySystemUi(Window window, int uiFlag, boolean isWhiteStyle, String caller) {
        Logger.debug(TAG, "updateStatusBarColorBySetSystemUiVisibility mIsStatusBarWhiteStyle = " + isStatusBarWhiteStyle + ", isWhiteStyle =" + isWhiteStyle + ", caller =" + caller);
        Launcher launcher = Launcher.getInstance();
        if (isWhiteStyle) {
            uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            uiFlag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiFlag);
        if (launcher != null) {
            launcher.onDisplayChanged(uiFlag);
        }
    }

    /**
     * -2 derives a fully transparent color for either style: 0x00ffffff for white, 0 otherwise.
     * The colors differ only in their RGB bits, which updateStatusBarIcons reads; for white,
     * 0x00ffffff & 0x00ffffff equals 0x00ffffff, so the light-icon flag is set. Under flag J the
     * color is not set at all and only the light flag is toggled. The home indicator is updated
     * afterwards with the same color argument.
     */
    public void changeStatusBarColor(Activity activity, int color, boolean isWhiteStyle, String reason) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "changeStatusBarColor_" + reason);
        int statusBarColor = color;
        if (color == -2) {
            statusBarColor = isWhiteStyle ? 0x00ffffff : 0;
        }
        Logger.debug(TAG, "changeStatusBarColor, isWhiteStyle:" + isWhiteStyle + " color:" + color);

        Window window = activity.getWindow();
        if (LauncherUtilities.isFeatureFlagJ()) {
            int uiFlag = window.getDecorView().getSystemUiVisibility();
            setStatusBarStyleBySystemUi(window, uiFlag, isWhiteStyle, "changeStatusBarColor");
        } else {
            window.setStatusBarColor(statusBarColor);
            updateStatusBarIcons(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        applyHomeIndicatorState(activity, color, reason);
    }

    /**
     * A white status bar, opaque or transparent, gets the light flag and any other color has it
     * cleared.
     */
    public void updateStatusBarIcons(Activity activity) {
        if (null == activity) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int statusColor = activity.getWindow().getStatusBarColor();
        int uiFlag = decorView.getSystemUiVisibility();
        if ((statusColor & 0x00ffffff) == 0x00ffffff) {
            uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            uiFlag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(uiFlag);
    }

    public int getBgColor() {
        return bgColor;
    }

    public boolean isLiveWallpaperMode() {
        return isLiveWallpaperMode;
    }

    /**
     * Dims the wallpaper behind the launcher window (as the launcher's dialogs dim: 0.6 at night,
     * 0.3 by day), or stops dimming it.
     */
    public void setWallpaperDim(Activity activity, boolean dim, String reason) {
        if (null == activity) {
            return;
        }
        Logger.debug(TAG, "setWallpaperDim " + dim + ", reason: " + reason);
        Window window = activity.getWindow();
        if (dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(VThemeIconUtils.isNightMode(activity) ? 0.6f : 0.3f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /** Blurs the wallpaper behind the launcher window with the launcher's blur radius, or stops it. */
    public void setWallpaperBlur(Activity activity, boolean blur, String reason) {
        if (null == activity) {
            return;
        }
        Logger.debug(TAG, "setWallpaperBlur " + blur + ", reason: " + reason);
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (blur) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            lp.setBlurBehindRadius(blurRadius);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            lp.setBlurBehindRadius(0);
        }
        window.setAttributes(lp);
    }

    /**
     * Paints the launcher window's background in one color, as under a full-screen page that
     * covers the wallpaper; -2 gives the window back its transparent background.
     */
    public void setWindowBackgroundColor(int color, String reason) {
        Launcher launcher = Launcher.getInstance();
        if (null == launcher || null == launcher.getWindow()) {
            return;
        }
        Logger.debug(TAG, "setWindowBackgroundColor " + color + ", reason: " + reason);
        launcher.getWindow().setBackgroundDrawable(
                new ColorDrawable(color == -2 ? Color.TRANSPARENT : color));
    }

    /** Shows the wallpaper behind the activity's window, or hides it. */
    public static void setWallpaperVisible(Activity activity, boolean visible, String reason) {
        if (null == activity) {
            return;
        }
        Logger.debug(TAG, "setWallpaperVisible " + visible + ", reason: " + reason);
        if (visible) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    /** The wallpaper is shown plain again: no dim and no blur. */
    public void resetWallpaper(Activity activity, String reason) {
        setWallpaperDim(activity, false, reason);
        setWallpaperBlur(activity, false, reason);
    }

    /**
     * Goes through the shared cache, so a window whose color was changed by other code is not
     * rewritten if the cached value already matches.
     */
    public void resetNavigationBarColor(final Activity activity, final String reason) {
        if (null == activity) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (LauncherUtilities.isFeatureFlagJ()) {
            applyWindowDecorFit(window);
            getInstance().setNavigationBarColorIfChanged(window, defaultNavBarColor);
        } else {
            getInstance().setNavigationBarColorIfChanged(window, 0xff000000);
        }
    }

    /**
     * Example: after set(window, 0xff000000), a second request for black does nothing, and a
     * request for white calls the window and updates the cache.
     */
    public void setNavigationBarColorIfChanged(Window window, int color) {
        if (navBarColor != color) {
            window.setNavigationBarColor(color);
            navBarColor = color;
        }
    }

    /**
     * Queries the platform on every call instead of using liveWallpaperInfo, and stores the answer
     * in isLiveWallpaperMode.
     */
    public boolean isLiveWallpaper() {
        TraceHelper.instance.beginTrace("isLiveWallpaper");
        boolean isMode = WallpaperManager.getInstance(LauncherApplication.getInstance()).getWallpaperInfo() != null;
        Logger.debug(TAG, "isLiveWallpaper:" + isMode);
        isLiveWallpaperMode = isMode;
        TraceHelper.instance.endTrace();
        return isMode;
    }

    /**
     * The info is stored before the analysis runs because getWallpaperBitmapBeforeScale and
     * isBehaviorWallpaper read the field during it; when isSync is false the analysis is queued
     * and this returns at once.
     */
    public void loadWallpaperInfo(boolean isSync, final WallpaperManager wallpaperManager) {
        liveWallpaperInfo = wallpaperManager.getWallpaperInfo();
        isLiveWallpaperMode = liveWallpaperInfo != null;
        Logger.debug(TAG, "init isLiveWallpaper:" + isLiveWallpaperMode);
        Runnable runnable = () -> initWallpaperState(wallpaperManager);
        if (isSync) {
            runnable.run();
        } else {
            AppExecutors.execute(runnable);
        }
    }

    /**
     * Whole-screen whiteness is recomputed on HeavyWorker and sent with the bar styles as a
     * ThemeStyle message of type 42; the blur drawable is then pushed to the icon view on the
     * launcher handler. No full analysis pass runs here.
     */
    public void finishLoading() {
        Logger.debug(TAG, "finishLoader");
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "wallpaperFL_updateColor");
                updateBgColors();
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                ThemeStyle msg = new ThemeStyle(42, LauncherMessage.Target.ALL);
                msg.setNavigationWhiteStyle(isNavBarWhiteStyle());
                msg.setStatusBarWhiteStyle(isStatusBarWhiteStyle());
                msg.setWallpaperWhiteStyle(isWhiteBackgroundState());
                msg.setWallpaperDarkStyle(false);
                ResponsibilityChainManager.getInstance().sendRequest(msg);
                final Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getHandler() != null) {
                    launcher.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Drawable wallpaper = getWallpaperDrawable();
                            if (launcher.getIconView() != null) {
                                applyWallpaperToView(launcher.getIconView(), wallpaper, false);
                            }
                            if (launcher.getIconView() != null) {
                                applyWallpaperToView(launcher.getIconView(), wallpaper, true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a BitmapDrawable with a bitmap gets the tint, and only when requested or when the
     * config does not disable tint; other drawables are set as they are, and a filter set earlier
     * on the view is not cleared.
     */
    public void applyWallpaperToView(ImageView view, Drawable wallpaper, boolean isColorFilterNeeded) {
        if (view != null && wallpaper != null) {
            boolean isNight = NightModeHelper.isNightMode();
            if (wallpaper instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) wallpaper).getBitmap();
                if (bm != null) {
                    view.setImageBitmap(bm);
                    if (isColorFilterNeeded || !LauncherEnvironmentManager.getInstance().getSystemConfig().isBlurTintDisabled()) {
                        int color = context.getResources().getColor(isNight ? R.color.blur_mask_color_dark : R.color.blur_mask_color);
                        view.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    }
                } else {
                    view.setImageDrawable(wallpaper);
                }
            } else {
                view.setImageDrawable(wallpaper);
            }
        }
    }

    /**
     * Runs a full synchronous analysis on HeavyWorker, broadcasts the new styles with the
     * dark-style flag set to true, then on the launcher handler updates the icon view, the
     * drawer's blur view, the hotseat background and both bars. In an all-apps state the bars are
     * forced to white style.
     */
    public void handleWallpaperChanged() {
        Logger.debug(TAG, "handleWallpaperChanged start");
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "wallpaperChd_updateColor");
                refreshWallpaper(true, WallpaperManager.getInstance(LauncherApplication.getInstance()));
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                ThemeStyle msg = new ThemeStyle(42, LauncherMessage.Target.ALL);
                msg.setNavigationWhiteStyle(isNavBarWhiteStyle());
                msg.setStatusBarWhiteStyle(isStatusBarWhiteStyle());
                msg.setWallpaperWhiteStyle(isWhiteBackgroundState());
                msg.setWallpaperDarkStyle(true);
                ResponsibilityChainManager.getInstance().sendRequest(msg);


                final Launcher l = Launcher.getInstance();
                if (l != null && l.getHandler() != null) {
                    l.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "refresh launcher blur view");
                            Drawable drawable = getWallpaperDrawable();
                            ImageView view = l.getIconView();
                            if (view != null) {
                                applyWallpaperToView(l.getIconView(), drawable, false);
                            }
                            if (l.getIconView() != null) {
                                applyWallpaperToView(l.getIconView(), drawable, true);
                            }

                            if ((l.getDrawerContainer()) != null && l.getDrawerContainer().getDrawerBlurView() != null) {
                                l.getDrawerContainer().getDrawerBlurView().setBackground(drawable);
                            }
                            if (l.getHotseat() != null && LauncherEnvironmentManager.getInstance().isEnvironmentReady()) {
                                l.getHotseat().updateBackground();
                            }

                            boolean isAllApp = l.isAllAppsState() || (l.getState() == Launcher.LauncherState.ALL_APPS_DRAG);

                            changeNavigationBarStyle(l, isAllApp || isNavBarWhiteStyle(), "");
                            setStatusBarStyle(l, isAllApp || isStatusBarWhiteStyle(), "");
                        }
                    });
                }

            }
        });
    }

    /**
     * Also marks the wallpaper as changed for the icon and recents helpers, and resets PelsaLia
     * color models.
     */
    public final void refreshWallpaperChange() {
        // handleWallpaperChanged only posts its work, so the change flags below are set before the
        // new analysis has finished.
        Logger.debug(TAG, "refreshWallpaperChange");
        handleWallpaperChanged();
        FancyDrawableManager.getInstance().setWallpaperChanged(true);
        VivoLauncherHelper helper = VivoLauncherHelper.INSTANCE.get(context);
        helper.setWallpaperChanged(true);
        VCodeDataReport.getInstance(context).reportWallpaperInfo();
        PelsaLiaManager.getInstance().initColorModels(null);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "onReceive action: " + action);
        // Only these four actions refresh the wallpaper; others only reach the flag at the end.
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)
                || "com.vivo.action.livewallpaper.changed".equals(action)
                || "livewallpaper.time.action.PICTURE_CHANGE".equals(action)
                || "com.vivo.action.deformer.livewallpaper.changed".equals(action)) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                // coalesce bursts of change broadcasts into one refresh
                launcher.getHandler().removeCallbacks(refreshWallpaperChangeTask);
                // Example: broadcasts at 0, 300 and 800 ms cancel each earlier post, so a single
                // refresh runs at 1800 ms. With no launcher or handler the refresh is dropped and
                // only the widget notification below happens.
                launcher.getHandler().postDelayed(refreshWallpaperChangeTask, 1000L);
            } else {
                Logger.debug(TAG, "launcher is " + launcher);
            }
            // The simple color-change task is reposted on HeavyWorker the same way, so repeated
            // broadcasts queue at most one run.
            if (ThemeUtils.isSimpleColorChange()) {
                Logger.debug(TAG, "simpleColorChange because of wallpaper change");
                HeavyWorker.getHandler().removeCallbacks(simpleColorChangeTask);
                HeavyWorker.getHandler().post(simpleColorChangeTask);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("wallpaper_change", 0);
            WidgetListenerHelper.getInstance().notifyWidgetListeners(bundle, 3);
        }
        if ("intent.action.theme.changed".equals(action)) {
            Logger.debug(TAG, "theme change themeID:" + ThemeUtils.getThemeId().longValue());
        }
        // Set for every received action, including the theme change and the actions neither branch
        // handles.
        wallpaperChangedFlag = true;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught and logged so repeated teardown is harmless.
     */
    public void unregisterWallpaperReceiver(final Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "error", e);
        }
    }

    /**
     * Uses the cached info from loadWallpaperInfo and matches the package name by substring, so
     * any package containing that text counts.
     */
    public boolean isBehaviorWallpaper(Context context) {
        boolean result = false;
        WallpaperInfo info = liveWallpaperInfo;
        if (info != null) {
            ComponentName component = info.getComponent();
            if (component != null) {
                String packageName = component.getPackageName();
                if (packageName.contains("com.vivo.livewallpaper.behavior")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Unlike isBehaviorWallpaper, this asks the platform afresh and needs an exact package match.
     */
    public boolean isBoxWallpaper(Context context) {
        boolean result = false;
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wallpaperInfo != null) {
            ComponentName component = wallpaperInfo.getComponent();
            Logger.debug(TAG, "" + component);
            if (component != null) {
                String packageName = component.getPackageName();
                if ("com.vivo.livewallpaper.box".equals(packageName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Matches by substring in the service class name of the cached info; false for a static
     * wallpaper.
     */
    public boolean isDeformerWallpaper() {
        boolean result = false;
        WallpaperInfo info = liveWallpaperInfo;
        if (info != null) {
            String serviceName = info.getServiceName();
            if (serviceName != null && serviceName.contains("com.vivo.deformer")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Requires both the package and the service class to match exactly; the info is fetched from
     * the platform on each call.
     */
    public boolean isMonsterWallpaper(Context context) {
        boolean result = false;
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wallpaperInfo != null) {
            ComponentName component = wallpaperInfo.getComponent();
            Logger.debug(TAG, "" + component);
            String packageName = component.getPackageName();
            String className = component.getClassName();
            if ("com.vivo.livewallpaper.monster".equals(packageName)
                    && "com.vivo.livewallpaper.monster.MonsterWallpaperService".equals(className)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * obtain the glyphs of shadow style
     */
    public String getTitleShadowStyle() {
        ImageProcessEngine.CalLauncherTitleOutParam titleParam =
                LauncherWallpaperManager.getInstance().getTitleParam();
        ImageProcessEngine.CalMultiBlock2HistOutParam wallpaperhsitParam =
                LauncherWallpaperManager.getInstance().getWorkspaceHistParam();
        if (titleParam == null || wallpaperhsitParam == null) {
            return "white_weak_shadow"; // weak white
        }
        getInstance().isLiveWallpaperMode();
        boolean isInFoldModeExpand = LauncherEnvironmentManager.getInstance().isTabletLayout();
        float baseRate = isInFoldModeExpand ? 0.025f : 0.015f;
        float maxRate = isInFoldModeExpand ? 0.025f : 0.015f;
        float totalBaseRate = isInFoldModeExpand ? 0.05f : 0.032f;
        String label;
        if (titleParam.titleStyle == 0) {
            if ((wallpaperhsitParam.hist1Percent > (wallpaperhsitParam.hist2Percent + baseRate))) {
                label = "gray_no_shadow";
            } else {
                label = "alphablack_no_shadow";
            }
        } else {
            if (wallpaperhsitParam.hist2Percent > maxRate
                    || wallpaperhsitParam.hist1Percent > totalBaseRate) {
                label = "white_strong_shadow"; // deep white
            } else {
                label = "white_weak_shadow"; // weak white
            }
        }

        return label;
    }

    /**
     * Opens the wallpaper package's assets through a package context, trying background.jpg and
     * then background.png. An image larger than the thumbnail size in both directions is scaled by
     * the smaller ratio, so one side matches and the other stays at least as large: 1440x3200
     * against 360x640 gives ratios 4 and 5 and a 360x800 result. Any exception while decoding or
     * scaling is logged and whatever bitmap was reached is returned.
     */
    public Bitmap loadBackgroundThumbFromPackage(final Context localContext, final String packageName) {
        Context wpCtx = null;
        try {
            wpCtx = localContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "", e);
        }
        if (wpCtx != null) {
            AssetManager am = wpCtx.getAssets();

            if (am != null) {
                InputStream is = null;
                Bitmap bitmap = null;
                try {
                    try {
                        is = am.open("background.jpg");
                    } catch (IOException e) {
                        Logger.debug(TAG, "loadBackgroundThumb, no  assets/background.jpg");
                        is = null;
                    }

                    if (is == null) {
                        try {
                            is = am.open("background.png");
                        } catch (IOException e) {
                            Logger.debug(TAG, "loadBackgroundThumb1, no  assets/background.png");
                        }
                    }

                    if (is != null) {
                        bitmap = BitmapUtils.decodeStreamWithOptionsTraced(is, null, null, "loadBackgroundThumb");
                        int width = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_thumbnail_width);
                        int height = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_thumbnail_height);
                        if (bitmap.getWidth() > width && bitmap.getHeight() > height) {
                            float xRatio = (float) (bitmap.getWidth()) / width;
                            float yRatio = (float) (bitmap.getHeight()) / height;
                            float maxRatio = Math.min(xRatio, yRatio);
                            Bitmap scaleBm = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / maxRatio),
                                    (int) (bitmap.getHeight() / maxRatio), false);
                            bitmap = scaleBm;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, e.toString());
                } finally {
                    // The asset stream is closed on every path, including when decoding threw.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Logger.errorWithThrowable(TAG, "", e);
                        }
                    }
                }

                return bitmap;
            } else {
                Logger.debug(TAG, "Failed to open asset manager");
                return null;
            }
        } else {
            Logger.debug(TAG, "Fail to get wallpaper context");
            return null;
        }
    }

    /**
     * Reads the per-user snapshot, falling back to a system-wide copy, and stretches it to the
     * display metrics' size, each axis on its own. The decoded original is recycled once a scaled
     * copy exists. Missing files or a zero dimension give null.
     */
    public final BitmapDrawable loadLiveWallpaperSnap() {
        if (Logger.isLoggable) {
            Logger.debug(TAG, "loadLiveWallpaperSnap-->");
        }
        if (context == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final String wallpaperPath = (!UserUtils.isOwnerUser()
                ? "/data/bbkcore/background/" + UserUtils.getUserId() + "/"
                : "/data/bbkcore/background/") + "livewallpaper.png";
        Bitmap bitmap = BitmapUtils.decodeFileScaledIfLayout(wallpaperPath, "loadLiveWpSnap_1");
        if (bitmap == null) {
            if (Logger.isLoggable) {
                Logger.error(TAG, "Get Live Wallpaper Error : bitmap is null, try to get from another path!!");
            }
            bitmap = BitmapUtils.decodeFileScaledIfLayout("/system/etc/livewallpaper.png", "loadLiveWpSnap_2");
            if (bitmap == null) {
                Logger.error(TAG, "backup path still does not exist live wallpaper bitmap, return");
                return null;
            }
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            if (Logger.isLoggable) {
                Logger.error(TAG, "decode livewallpaper error : width = " + width + "; height = " + height);
            }
            return null;
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if ((screenHeight != height) || (screenWidth != width)) {
            float xRatio = ((float) screenWidth) / width;
            float yRatio = ((float) screenHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(xRatio, yRatio);
            Bitmap scaleBm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            bitmap = scaleBm;
        }
        BitmapDrawable drawable = new CopyableBitmapDrawable(context.getResources(), bitmap);
        drawable.setTargetDensity(dm);
        return drawable;
    }

    /**
     * Skipped in multi-window mode. The capture runs on the calling thread with isPreviewShooting
     * true only while it lasts; compressing and writing the PNG happens later on HeavyWorker.
     */
    public void updateWallpaperPreview() {
        if (Logger.isLoggable) {
            Logger.debugAndRecord(TAG, "wallpaper preview shoot..", true);
        }
        if (Launcher.getInstance() != null && (Launcher.getInstance().isInMultiWindowMode()
                || Launcher.getInstance().isInMultiWindowState())) {
            return;
        }
        isPreviewShooting = true;
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updatePreviewUI");
        final Bitmap previewBitmap = captureDesktopBitmap();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        isPreviewShooting = false;
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                if (previewBitmap != null) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updatePreview");
                    saveWallpaperToFile(previewBitmap);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    /**
     * While dragging is enabled no capture is made and isShootBlocked is set. Otherwise the first
     * workspace page, the slider indicator and the hotseat are drawn into a screen-sized bitmap
     * without the status bar, which is why every Y position has the status-bar height subtracted.
     * A later drawing failure still returns the partly drawn bitmap; a failed allocation returns
     * null.
     */
    public Bitmap captureDesktopBitmap() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }
        if (Launcher.getInstance().isDragEnabled()) {
            isShootBlocked = true;
            return null;
        }
        isShootBlocked = false;
        Workspace workspace = Launcher.getInstance().getWorkspace();
        View circle_indicator = Launcher.getInstance().getSliderIndicator();
        View hotseat = Launcher.getInstance().getHotseat();
        Bitmap bitmap = null;
        if (workspace != null && workspace.getChildCount() != 0) {
            CellLayout currentScreen = (CellLayout) workspace.getChildAt(0);
            if (currentScreen == null) {
                return null;
            }
            ShortcutAndWidgetContainer desktop = currentScreen.getShortcutsAndWidgets();
            int[] desktopLocation = new int[2];
            int[] circleIndicatorLocation = new int[2];
            int[] hotseatLocation = new int[2];
            // The page is centered vertically inside the workspace padding: height 2000, paddings
            // 100 and 200 and page height 1500 give 100 + (2000-100-200-1500)/2 = 200.
            int centerLayoutTop = workspace.getPaddingTop()
                    + (workspace.getMeasuredHeight() - workspace.getPaddingTop()
                    - workspace.getPaddingBottom() - currentScreen.getMeasuredHeight()) / 2;
            desktopLocation[0] = workspace.getLeft() + workspace.getPaddingLeft()
                    + currentScreen.getPaddingLeft();
            desktopLocation[1] = workspace.getTop() + centerLayoutTop + currentScreen.getPaddingTop();
            circleIndicatorLocation[0] = circle_indicator.getLeft();
            circleIndicatorLocation[1] = circle_indicator.getTop();
            hotseatLocation[0] = hotseat.getLeft();
            hotseatLocation[1] = hotseat.getTop();

            int statusBarHeight = LauncherEnvironmentManager.getInstance().getStatusBarHeight();
            desktopLocation[1] = desktopLocation[1] - statusBarHeight;
            circleIndicatorLocation[1] = circleIndicatorLocation[1] - statusBarHeight;
            hotseatLocation[1] = hotseatLocation[1] - statusBarHeight;

            Canvas canvas = new Canvas();
            try {
                bitmap = Bitmap.createBitmap(LauncherEnvironmentManager.getInstance().getScreenWidth(),
                        LauncherEnvironmentManager.getInstance().getScreenHeight() - statusBarHeight,
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                //Desktop
                canvas.translate(desktopLocation[0], desktopLocation[1]);
                if (desktop != null) {
                    drawViewToCanvas(desktop, canvas);
                }
                //Circle indicator
                canvas.translate(circleIndicatorLocation[0] - desktopLocation[0],
                        circleIndicatorLocation[1] - desktopLocation[1]);
                drawViewToCanvas(circle_indicator, canvas);
                //Dock
                canvas.translate(hotseatLocation[0] - circleIndicatorLocation[0],
                        hotseatLocation[1] - circleIndicatorLocation[1]);
                drawViewToCanvas(hotseat, canvas);

                canvas.setBitmap(null);
            } catch (Exception e) {
                Logger.debugAndRecord(TAG, "getDesktopCanvasBitmap e =" + e.toString(), true);
            } catch (OutOfMemoryError e) {
                Logger.debugAndRecord(TAG, "getDesktopCanvasBitmap wallpaper preview shoot oom!", true);
            }
            return bitmap;
        }

        return null;
    }

    public boolean isPreviewShooting() {
        return isPreviewShooting;
    }

    /**
     * Draws a view even when it is hidden or faded by forcing it visible and opaque; a view that
     * was GONE is measured and laid out again at its last measured size first. Visibility and
     * alpha are restored afterwards.
     */
    public void drawViewToCanvas(View view, Canvas tempCanvas) {
        int visibleBefore = view.getVisibility();
        float alphaBefore = view.getAlpha();

        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        if (visibleBefore == View.GONE) {
            view.requestLayout();
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view
                    .getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(tempCanvas);
        view.setVisibility(visibleBefore);
        view.setAlpha(alphaBefore);
        Logger.debugAndRecord(TAG, "shootView visible =" + visibleBefore + ", alpha =" + alphaBefore,
                true);
    }

    /**
     * Owner users write into the background directory itself, others into their per-user one,
     * which is created if missing. PNG is lossless, so the 90 quality hint is ignored. The bitmap
     * is recycled in the finally block, so the caller must not use it afterwards.
     */
    public void saveWallpaperToFile(final Bitmap bitmap) {
        Logger.debug(TAG, "write bitmap to dir.");
        String path = null;
        String filePath = null;
        final Runtime runtime = Runtime.getRuntime();
        if (!UserUtils.isOwnerUser()) {
            path = backgroundDir;
            filePath = wallpaperFilePath;
        } else {
            path = "/data/bbkcore/background/";
            filePath = "/data/bbkcore/background/wallpaper.png";
        }
        File dependencyDir = new File(path);
        if (!dependencyDir.exists()) {
            try {
                dependencyDir.mkdir();
                runtime.exec(new String[]{"sh", "-c", "chmod 777 " + dependencyDir.getAbsolutePath()});
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, "", e);
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            String[] command = {"sh", "-c", "chmod 777 " + filePath};
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            runtime.exec(command);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
        } finally {
            LauncherUtilities.closeQuietly(out);
            if (null != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (Logger.isLoggable) {
                Logger.debug(TAG, "wallpaper preview shoot end");
            }
        }
    }

    /**
     * When the platform's desired minimum width equals its height, a size of twice the screen
     * width by the screen height is suggested: 1080x2400 gives 2160x2400. Otherwise, if the device
     * profile's default size differs from the current one, the profile size is suggested, or the
     * current size when the profile's is not positive. Nothing is suggested when the current size
     * is not positive.
     */
    public void suggestWallpaperSize() {
        final WallpaperManager wallPaperManager = WallpaperManager.getInstance(context);
        int w = wallPaperManager.getDesiredMinimumWidth();
        int h = wallPaperManager.getDesiredMinimumHeight();
        if (w == h) {
            int suggestwidth = LauncherEnvironmentManager.getInstance().getScreenWidth() * 2;
            int suggestheight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            if (suggestwidth > 0 && suggestheight > 0) {
                Logger.debug(TAG, "setWallpaperSuggestDesired: w: " + w + "  h: " + h + ":screenWidth:" + suggestwidth + ":screenHeight:" + suggestheight);
                wallPaperManager.suggestDesiredDimensions(suggestwidth, suggestheight);
            } else {
                Logger.debug(TAG, "setWallpaperSuggestDesired: screenWidth: " + suggestwidth + "  screenHeight: " + suggestheight);
            }
        } else {
            Point size = InvariantDeviceProfile.INSTANCE.get(context).defaultWallpaperSize;

            Logger.debug(TAG, "setWallpaperSuggestDesired: w\uff1a" + w + ":h:" + h + " size.x: " + size.x + "  size.y: " + size.y);
            if (size.x != w || size.y != h) {
                if (w > 0 && h > 0) {
                    if (size.x > 0 && size.y > 0) {
                        wallPaperManager.suggestDesiredDimensions(size.x, size.y);
                    } else {
                        wallPaperManager.suggestDesiredDimensions(w, h);
                    }

                } else {
                    Logger.debug(TAG, "setWallpaperSuggestDesired: desiredMinimumWidth: " + w + "  desiredMinimumHeight: " + h);
                }
            }
        }
    }

    /**
     * Recomputes only the dock gray value from a freshly loaded wallpaper copy.
     */
    public void updateDockGrayValue() {
        Bitmap b = getWallpaperBitmap();
        calculateDockAreaGrayValue(b);
    }

    /**
     * Walks every installed live-wallpaper service and builds its WallpaperInfo. The first one
     * with the given package, and the given service class if one is passed, that has a bitmap
     * thumbnail is returned as a mutable copy. Services whose metadata fails to parse are skipped;
     * null means no match.
     */
    public Bitmap loadDefaultThumbBitmap(final Context context, String mWPkgStr, String mSvrCls) {
        Bitmap result = null;
        PackageManager pm = context.getPackageManager();
        Intent liveWallpaperIntent = new Intent(WallpaperService.SERVICE_INTERFACE);
        List<ResolveInfo> liveWallpaperInfo = pm.queryIntentServices(liveWallpaperIntent,
                PackageManager.GET_META_DATA);
        for (ResolveInfo info : liveWallpaperInfo) {
            try {
                WallpaperInfo wpInfo = new WallpaperInfo(context, info);
                if (!TextUtils.isEmpty(mWPkgStr) && mWPkgStr.equals(wpInfo.getPackageName())) {
                    if (TextUtils.isEmpty(mSvrCls) || mSvrCls.equals(wpInfo.getServiceName())) {
                        Drawable thumb = wpInfo.loadThumbnail(pm);
                        if (thumb != null && thumb instanceof BitmapDrawable) {
                            Bitmap bmp = ((BitmapDrawable) thumb).getBitmap();
                            if (bmp == null) {
                                continue;
                            }
                            Logger.debug(TAG, "loadDefaultThumbBitmap done");
                            return bmp.copy(bmp.getConfig(), true);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                Logger.debug(TAG, "Skipping wallpaper " + info.serviceInfo);
            } catch (IOException e) {
                Logger.debug(TAG, "Skipping wallpaper " + info.serviceInfo);
            }
        }
        return result;
    }

    /**
     * Returns the bitmap as it is when it already covers the screen in both directions; otherwise
     * each axis is scaled to the screen on its own, so 720x2400 on 1080x2400 becomes 1080x2400 and
     * 2160x1200 also becomes 1080x2400. An exception returns the original.
     */
    public Bitmap checkWallpaperBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        try {
            Logger.info2(TAG, "checkWallpaperBitmapSize : wWidth = " + bitmap.getWidth() + ",wHeight = "
                    + bitmap.getHeight());
            if (screenWidth <= bitmap.getWidth() && screenHeight <= bitmap.getHeight()) {
                return bitmap;
            }
            float xScale = (float) screenWidth / bitmap.getWidth();
            float yScale = (float) screenHeight / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(xScale, yScale);
            Logger.verbose(TAG, "checkWallpaperBitmapSize : Befor scaling, old bitmap width= " + bitmap.getWidth()
                    + " , height= " + bitmap.getHeight() + " xScale=" + xScale + " yScale=" + yScale);
            Bitmap scaleBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = scaleBm;
            Logger.verbose(TAG, "checkWallpaperBitmapSize : After scaling, new bitmap width= " + bitmap.getWidth()
                    + " , height= " + bitmap.getHeight());
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "checkWallpaperBitmapSize, ex : ", e);
        }
        return bitmap;
    }

    /**
     * The last two parameters are used as width and height: callers pass end minus start. The
     * result can be the source itself (exact full size, bounds failure, or a region outside the
     * screen), a new crop, or null (recycled or null source, or an exception), so callers compare
     * identity before recycling. On a wallpaper smaller than the screen the region is mapped into
     * wallpaper pixels.
     */
    public Bitmap cropWallpaperBitmap(Bitmap wallpaperBitmap, int startX, int startY,
                                      int endX, int endY) {
        Bitmap bitmap = null;
        if (wallpaperBitmap == null || wallpaperBitmap.isRecycled()) {
            return bitmap;
        }
        try {
            // A request for the full bitmap size returns the source uncopied, whatever startX and
            // startY are.
            if (endX == wallpaperBitmap.getWidth() && endY == wallpaperBitmap.getHeight()) {
                return wallpaperBitmap;
            }
            int wWidth = wallpaperBitmap.getWidth();
            int wHeight = wallpaperBitmap.getHeight();
            Logger.info2(TAG, "wWidth:" + wWidth + " wHeight:" + wHeight);
            if (screenWidth <= wWidth && screenHeight <= wHeight) {
                if (startX + endX > wallpaperBitmap.getWidth()
                        || startY + endY > wallpaperBitmap.getHeight()) {
                    Logger.verbose(TAG, "params error for createBitmap");
                    return wallpaperBitmap;
                }
            } else if (startX >= 0 && startX < screenWidth && endX <= screenWidth
                    && startY >= 0 && startY < screenHeight && endY <= screenHeight) {
                // The wallpaper is smaller than the screen: map the screen rect onto the wallpaper.
                float xScale = screenWidth > 0 ? (float) wWidth / screenWidth : 1;
                float yScale = screenHeight > 0 ? (float) wHeight / screenHeight : 1;

                Logger.debugDisabled(TAG, "Befor scaling, wallpaperBitmap width: "
                        + wallpaperBitmap.getWidth() + " , height: " + wallpaperBitmap.getHeight() + " xScale:" + xScale + " yScale:" + yScale);

                Logger.debugDisabled(TAG, "Before scaling1, rect x: " + startX + " , y: " + startY + " width:" + endX + " height:" + endY);
                // Example: a 540x1200 wallpaper on a 1080x2400 screen gives scale 0.5, so the
                // region (0, 2268, 1080, 132) becomes (0, 1134, 540, 66), which fits because
                // 1134+66 = 1200.
                startX = (int) (startX * xScale);
                startY = (int) (startY * yScale);
                endX = (int) (endX * xScale);
                endY = (int) (endY * yScale);

                Logger.debugDisabled(TAG, "Before scaling2, rect x: " + startX + " , y: " + startY + " width:" + endX + " height:" + endY);
                if (wallpaperBitmap.isRecycled()) {
                    return null;
                }
                if (startX + endX <= wallpaperBitmap.getWidth()
                        && startY + endY <= wallpaperBitmap.getHeight()) {
                    bitmap = Bitmap.createBitmap(wallpaperBitmap, startX, startY, endX, endY);
                    Logger.debug(TAG, "After scaling, new bitmap width: " + bitmap.getWidth() + " , height: " + bitmap.getHeight());
                    return bitmap;
                }
            } else {
                Logger.verbose(TAG, "do not in screen region. " + startX + " , y: "
                        + startY + " width:" + endX + " height:" + endY +
                        ", mScreenWidth: " + screenWidth + ", mScreenHeight: "
                        + screenHeight);
                return wallpaperBitmap;
            }

            // Applies to the wallpaper-at-least-screen branch and to a scaled region that did not
            // fit; failing the bounds returns the whole source instead of a crop.
            if (startX + endX > wallpaperBitmap.getWidth()
                    || startY + endY > wallpaperBitmap.getHeight()) {
                Logger.verbose(TAG, "params error for createBitmap");
                return wallpaperBitmap;
            }
            if (wallpaperBitmap.isRecycled()) {
                Logger.verbose(TAG, "wallpaperBitmap is Recycled ");
                return null;
            }
            bitmap = Bitmap.createBitmap(wallpaperBitmap, startX, startY, endX, endY);
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "checkWallpaperSize, ex : ", e);
        }
        return bitmap;
    }

    /**
     * isWideWallpaper changes only for a non-null bitmap; a null bitmap returns false and leaves
     * the stored value as it was.
     */
    public final boolean checkWallpaperWide(Bitmap bitmap) {
        boolean isWide = false;
        if (bitmap != null) {
            if (bitmap.getWidth() > screenWidth) {
                isWide = true;
            }
            isWideWallpaper = isWide;
        }
        return isWide;
    }
}
