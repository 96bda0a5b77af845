/*
 * Tracks whether the bottom of the screen shows navigation keys or a gesture bar, and the height
 * of each. init checks for a navigation bar, registers an observer on the navigation_gesture_on
 * secure setting, reads that setting, and then measures both heights. Later changes to the setting
 * arrive on the main looper and are handed to AppExecutors, which re-reads the state and may
 * release launcher views. The on/off flags and heights are static, so every caller sees the last
 * values written by init or an update.
 */
package app.launcher.config;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.style.PelsaLiaManager;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import compat.reflection.WindowManagerReflection;
import iconstyle.IconStyleChangeTask;
import log2.Logger;

import java.lang.reflect.Method;

public final class NavBarManager {
    private static final String TAG = "Launcher.NavBarManager";
    private final Uri mNavGestureUri = Settings.Secure.getUriFor("navigation_gesture_on");
    //单例对象
    private static volatile NavBarManager instance;
    private static int navKeyHeight = 0; // 底部虚拟导航键高度
    private static int navBarHeight = 0; // 底部全面屏手势条高度
    private static boolean navKeyOn;   // Nav key是否开启
    private static boolean navBarOn;   // Nav bar是否开启
    private LauncherApplication mLauncher;
    private ContentObserver mNavGestureObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.d(TAG, "onChange, selfChange = " + selfChange);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    updateNavKeyOnOff();
                    NavBarManager.this.switchNavMode();
                }
            });
        }
    };

    /**
     * Holds the application object, so LauncherApplication must already exist when getInstance is
     * first called for init and the height readers to work.
     */
    private NavBarManager() {
        mLauncher = LauncherApplication.getInstance();
    }

    /**
     * 获取单例
     */
    public static NavBarManager getInstance() {
        // Double-checked locking on the volatile field creates a single instance per process.
        if (instance == null) {
            synchronized (NavBarManager.class) {
                if (instance == null) {
                    instance = new NavBarManager();
                    Logger.d(TAG, "mNavBarManager is " + instance.hashCode());
                }
            }
        }
        return instance;
    }

    private void switchNavMode() {
        // Launcher views are released only when the interaction gesture setting is on, and the
        // release is posted to the launcher's own handler. With no launcher or no handler, nothing
        // happens.
        if (isInteractionGestureEnabled()) {
            Logger.d(TAG, "switch nav mode with interaction...");
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(() -> launcher.releaseViews());
                }
            }
        }
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public int getNavKeyHeight() {
        return navKeyHeight;
    }

    /**
     * Get current navigation height, including navigation key and bar.
     */
    public int getNavHeight() {
        // Keys are checked first, and when neither flag is on the result is 0.
        int result = 0;
        if (isNavKeyOn()) {
            result = getNavKeyHeight();
        } else if (isNavBarOn()) {
            result = getNavBarHeight();
        }
        return result;
    }

    /**
     * 初始化
     */
    public void init() {
        TraceHelper.INSTANCE.beginTraceWithResult("NavBarManager_init");
        // https records whether a navigation bar exists, using the display-specific check when
        // isFeatureI holds. Any exception counts as no bar.
        boolean https = false;
        TraceHelper.INSTANCE.beginTraceWithResult("supportNav");
        try {
            if (LauncherUtilities.FeatureSupport.isFeatureI()) {
                WindowManager wm = (WindowManager) mLauncher.getSystemService(Context.WINDOW_SERVICE);
                int displayId = wm.getDefaultDisplay().getDisplayId();
                https = WindowManagerReflection.hasNavigationBarAt(displayId);
            } else {
                https = WindowManagerReflection.hasNavigationBar();
            }
        } catch (Exception e) {
            Logger.w(TAG, "get windowManagerService failed", e);
            https = false;
        }
        TraceHelper.INSTANCE.endTraceInstance();
        // The observer is registered and the setting read only when a bar exists. Without one,
        // keys are marked off and navBarOn keeps its earlier value.
        if (https) {
            TraceHelper.INSTANCE.beginTraceWithResult("register");
            //将数据库的变更注册给mNavGestureObserver，实现当设置界面的导航键选项变更时，能在Launcher界面得到通知
            mLauncher.getContentResolver().registerContentObserver(mNavGestureUri, true, mNavGestureObserver);
            TraceHelper.INSTANCE.endTraceInstance();

            TraceHelper.INSTANCE.beginTraceWithResult("updateNavKeyOnOff");
            updateNavKeyOnOff();
            TraceHelper.INSTANCE.endTraceInstance();
        } else {
            Logger.d(TAG, "init supportNav is false ! ");
            navKeyOn = false;
        }

        // Both heights are measured whether or not a bar exists.
        TraceHelper.INSTANCE.beginTraceWithResult("initNavKeyHeight");
        initNavKeyHeight();
        TraceHelper.INSTANCE.endTraceInstance();

        TraceHelper.INSTANCE.beginTraceWithResult("initNavBarHeight");
        initNaviGestureHeight();
        TraceHelper.INSTANCE.endTraceInstance();

        Logger.d(TAG, "init, mNavKeyOn: " + navKeyOn + "; mNavKeyHeight: " + navKeyHeight);
        Logger.d(TAG, "init, mNavBarOn : " + navBarOn + ", mNavBarHeight: " + navBarHeight);
        Logger.d(TAG, "Config: " + mLauncher.getResources().getConfiguration());
        TraceHelper.INSTANCE.endTraceInstance();
    }

    private void initNaviGestureHeight() {
        try {
            Class<?> ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method method = ftDeviceInfo.getDeclaredMethod("getGestureBarHeight", Context.class);
            // On failure navBarHeight keeps its previous value, which is 0 before any success, and
            // the finally block logs whatever value it holds.
            navBarHeight = (int) method.invoke(ftDeviceInfo, mLauncher);

        } catch (Exception e) {
            Logger.e(TAG, "[initNaviGestureHeight] get gesture bar height e = ", e);
        } finally {
            Logger.i2(TAG, "[initNaviGestureHeight] get gesture bar height, mNaviGestureHeight = " + navBarHeight);
        }
    }

    private void initNavKeyHeight() {
        boolean hasMenuKey = ViewConfiguration.get(mLauncher).hasPermanentMenuKey();
        int resourceId = mLauncher.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // The platform dimension is used only if it is found and the device has no permanent menu
        // key; otherwise the key height is 0.
        if (resourceId > 0 && !hasMenuKey) {
            navKeyHeight = mLauncher.getResources().getDimensionPixelSize(resourceId);
        } else {
            navKeyHeight = 0;
        }
        Logger.d(TAG, "mNavKeyHeight: " + navKeyHeight);
    }

    private boolean isInteractionGestureEnabled() {
        // A missing setting reads as 0, meaning disabled, and only the value 1 counts as enabled.
        int gestureVer = Settings.Secure.getInt(mLauncher.getContentResolver(), "vivo_interaction_gesture_enabled", 0);
        return (gestureVer == 1);
    }

    public boolean isNavBarOn() {
        return navBarOn;
    }

    public boolean isNavKeyOn() {
        return navKeyOn;
    }

    /**
     * 更新导航按键显示状态
     */
    public void updateNavKeyOnOff() {
        // The setting is read through LauncherApplication directly, with -1 as the default when it
        // is absent.
        int navOnOff = android.provider.Settings.Secure.getInt(LauncherApplication.getInstance().getContentResolver(),
                "navigation_gesture_on",
                -1);
        // 未读取到值时按2处理
        if (navOnOff == -1) {
            Logger.i2(TAG, "updateNavKeyOnOff, navigation_gesture_on:" + 2);
            navOnOff = 2;
        }
        boolean newState = false;
        // 值为0时表示开启导航键
        if (navOnOff == 0) {
            newState = true;
        }
        // changed compares against the previous key state, so the first read after startup counts
        // as a change only when it turns the keys on.
        boolean changed = navKeyOn != newState;
        navKeyOn = newState;
        navBarOn = !newState;
        Logger.d(TAG, "updateNavKeyOnOff, mNavBarOn:" + navBarOn + ", mNavKeyOn:" + navKeyOn + ",changed:" + changed);
        // The hotseat background and desktop icons are refreshed only on a real change and only
        // while a Launcher instance exists.
        if (changed && Launcher.getInstance() != null) {
            LauncherEnvironmentManager.getInstance().loadHotseatBgConfig();
            PelsaLiaManager.updateDesktopIconWithAnimation(
                    IconStyleChangeTask.iconChangeTypeNormal, 0, 2);
        }

        // This runs on every update that finds the keys on, whether or not the state changed.
        if (newState) {
            VivoLauncherHelper.INSTANCE.get(mLauncher).releaseAppCloseInfo();
        }

        Logger.d(TAG, "updateNavKeyOnOff Config: " + mLauncher.getResources().getConfiguration());
    }

    /**
     * isEnabled and isNavBarShown both just report the gesture bar flag.
     */
    public boolean isEnabled() {
        return isNavBarOn();
    }

    public boolean isNavBarShown() {
        return isNavBarOn();
    }

    /** Space the navigation keys take at the bottom of the screen. */
    public int getNavBarInset() {
        // Returns the key height even when the keys are off; getNavHeight gives the height of
        // whatever is actually shown.
        return getNavKeyHeight();
    }

    public boolean isHomeIndicatorSupported() {
        return app.util3.LauncherUtilities.Features.isWindowHomeIndicatorSupported();
    }

    /** Re-reads whether the navigation keys are shown. */
    public void refresh() {
        // Does not re-read the heights or trigger switchNavMode, so only the on/off flags and
        // their side effects are updated.
        updateNavKeyOnOff();
    }
}
