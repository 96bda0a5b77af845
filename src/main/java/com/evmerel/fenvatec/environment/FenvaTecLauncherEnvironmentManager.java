/*
 * Holds one process-wide launcher environment: screen size, grid and cell sizes, icon sizing and a
 * set of switches read from system settings, system properties and resources. initApplication and
 * initEnvironment each do some work on the caller's thread and hand the rest to DataExecutor.
 * initEnvironment checks the first-load and version state, loads settings through
 * initConfigBySystemSettings, fixes the grid in initLauncherCellXY and derives pixel sizes in
 * initIconCellParams, in that order. One ContentObserver keeps the observed settings current until
 * destroy unregisters it. The computed layout values can be copied across processes as a
 * Parcelable, and the field order in writeToParcel must match the Parcel constructor exactly.
 */
package com.evmerel.fenvatec.environment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.FtFeature;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.PackageUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.anim.AnimConfigManager;
import com.evmerel.fenvatec.badge.BadgeContract;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconRenderer;
import com.evmerel.fenvatec.changed.dynamicicon.DynamicIconType;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.changed.systembroadcastchanged.VSSystemBroadcastManager;
import com.evmerel.fenvatec.data.DataExecutor;
import com.evmerel.fenvatec.data.dispatch.DataManager;
import com.evmerel.fenvatec.data.dispatch.event.ArrangeEvent;
import com.evmerel.fenvatec.data.dispatch.event.IconStyleEvent;
import com.evmerel.fenvatec.data.dispatch.event.LayoutEvent;
import com.evmerel.fenvatec.data.info.ProjectItemInfo;
import com.evmerel.fenvatec.data.provider.FenvaTecLauncherProvider;
import com.evmerel.fenvatec.data.provider.uri.UriProvider;
import com.evmerel.fenvatec.environment.cell.CellConfig;
import com.evmerel.fenvatec.environment.db.helper.LauncherDbHelper;
import com.evmerel.fenvatec.environment.settings.SettingsCache;
import com.evmerel.fenvatec.environment.whitelist.VSWhiteListManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.iconProcess.IconSettingsManager;
import com.evmerel.fenvatec.iconProcess.VSFancyDrawableManager;
import com.evmerel.fenvatec.init.AppEnvInitializer;
import com.evmerel.fenvatec.keyguardstatechanged.animation.UnlockAnimManager;
import com.evmerel.fenvatec.resource.init.ResourceInitializer;
import com.evmerel.fenvatec.screen.ScreenUtils;
import com.evmerel.fenvatec.text.EditModeManager;
import com.evmerel.fenvatec.ui.CellSizeHelper;
import com.evmerel.fenvatec.ui.desktop.DesktopLayoutHelper;
import com.evmerel.fenvatec.ui.icon.PackageOverlayLayer;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.widget.WidgetManager;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.AppInitUtils;
import com.evmerel.fenvatec.util.DeviceConfigManager;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.log.PerfTracer;
import com.evmerel.fenvatec.util.system.InputMethodUtils;
import com.evmerel.fenvatec.util.system.SystemPropertyUtil;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.widgetdownload.VSWidgetPackageManager;
import com.evmerel.fenvatec.widgetdownload.config.WidgetDownloadConfig;
import com.evmerel.fenvatec.xspace.XSpaceManager;
import com.evmerel.fenvatec.xspace.XSpaceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the launcher environment configuration loaded from system settings, properties and resources.
 */
public class FenvaTecLauncherEnvironmentManager implements Parcelable {

    private static final String TAG = "LauncherEnvironmentManager";

    /**
     * System property read as the fallback source for customizeFlag when the first property holds
     * the default "N".
     */
    public static final String OP_ENTRY_PROPERTY = "ro.vivo.op.entry";

    /**
     * Passed as the default to DeviceUtils.getCustomizeVersion; getting this marker back means no
     * customize version has been stored yet.
     */
    public static final String FIRST_READ = "FIRST_READ";

    private static int sReservedFlag;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private volatile static FenvaTecLauncherEnvironmentManager sInstance;

    /**
     * Weak so that this singleton does not keep the content provider alive; getLauncherProvider
     * returns whatever the reference still holds.
     */
    private static WeakReference<FenvaTecLauncherProvider> sLauncherProviderRef;

    /**
     * Shared by all instances and replaced by setAppContext or setLauncherProvider; the private
     * constructor falls back to the LauncherApplication when it is still null.
     */
    private static Context appContext;

    /**
     * Starts at 480 and is recomputed from the icon size by computeDensityDpi near the end of
     * initEnvironment; read through getDensityDpi.
     */
    private static int sDensityDpi = 480;

    /**
     * Rebuilds an instance through the Parcel constructor, which reads the fields back in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<FenvaTecLauncherEnvironmentManager> CREATOR = new Parcelable.Creator<FenvaTecLauncherEnvironmentManager>() {
        @Override
        public FenvaTecLauncherEnvironmentManager createFromParcel(Parcel source) {
            return new FenvaTecLauncherEnvironmentManager(source);
        }

        @Override
        public FenvaTecLauncherEnvironmentManager[] newArray(int size) {
            return new FenvaTecLauncherEnvironmentManager[size];
        }
    };

    private int widgetCellWidth;

    private int widgetCellHeight;

    private int widgetTitleHeight;

    private int widgetMaxSize;

    /**
     * Read from settings in loadDefaultDesktop; 0 and 1 are the values the demo-mode rule switches
     * between.
     */
    private int desktopType = 0;

    /**
     * Mirrors the widget switch setting; loadDefaultWidgetDefendSwitch resets it to 1 when the
     * stored value is not valid.
     */
    private int defaultWidgetDefendSwitch = 1;

    /**
     * Mark the Launcher is ready
     */
    private boolean launcherReady = false;

    /**
     * Mark the Launcher is loading
     */
    private volatile boolean loading = false;

    /**
     * True only while an initEnvironment run that began as a first load is in progress; the run
     * sets it back to false at its end.
     */
    private boolean firstLoad = false;

    /**
     * Filled by initCustomizeFlag and compared with the stored version in checkVersionChanged; "N"
     * means neither property gave a value.
     */
    private String customizeFlag = null;

    /**
     * Grid size of the cell layout; initLauncherCellXY sets it to 4 by 6 and setCellLayoutCellXY
     * changes it, and the cell sizing branches on it.
     */
    private int cellLayoutCellX = 4;

    private int cellLayoutCellY = 6;

    private int defaultCellX = 4;

    private int defaultCellY = 4;

    /**
     * Copies of the cell counts kept by the settings cache, refreshed at the end of
     * initLauncherCellXY.
     */
    private int cellCountXCurrent = 4;

    private int cellCountYCurrent = 6;

    /**
     * 1 on ROM12 projects, else read from the global setting that setShouldEditIconDataWhenUpdate
     * also writes.
     */
    private int shouldEditIconDataWhenUpdate = 0;

    private int shouldTipsFrameWhenUpdate = 0;

    /**
     * 0 whenever deform icons are not supported; see loadDeformIconSize.
     */
    private int deformIconSize = 0;

    private int deformIconRadius = 1;

    private boolean pelsaLiaInstalled = false;

    /**
     * Pixel size of the app icon from resources; getIconSize scales it and computeDensityDpi maps
     * it to a density bucket.
     */
    private int appIconSize = 180;

    private int morphIconSizeDefault = 240;

    private int morphIconSizeSmall = 198;

    private int morphIconSizeMedium = 246;

    private int morphIconSizeLarge = 282;

    private int iconMinWidth = 60;

    /**
     * -1 means not yet loaded; getIconSizeLevel fills it lazily from defaultStyleId.
     */
    private int iconSizeLevel = -1;

    /**
     * -1 until loadIconSizeLevel runs, which replaces a missing settings value with 1.
     */
    private int defaultStyleId = -1;

    private int workspaceColumns = 4;

    private int workspaceRows = 5;

    private int hotseatCount = 5;

    private int drawerColumns = 1;

    private int layoutMode = 0;

    /**
     * Raw setting value; isCycleScrollEnabled still answers false under a custom layout whatever
     * this holds.
     */
    private boolean cycleScrollEnabled = false;

    private boolean isFullScreenMode = false;

    private boolean lockDrag = false;

    private boolean showWorkspaceLabel = true;

    private boolean hasSettingsSwitch = true;

    private boolean showDrawerIcon = true;

    private boolean isHotseatHidden = false;

    private int sliderDownConfig = 0;

    private boolean seeFromDesktop = false;

    private boolean nightModeUsed = false;

    private boolean requirePassword = true;

    private boolean isNewDesktopEnabled = true;

    private boolean enhancedDynamicEffects = true;

    private boolean realtimeBlurEnabled = true;

    private int style = -1;

    private boolean isDefaultStyle = true;

    private boolean isDemoMode = false;

    private boolean isDemoDesktopB = false;

    private boolean flagD = false;

    private boolean flagE = false;

    private boolean flagF = false;

    /**
     * Latest value of each "<package>.icon.status" system setting, keyed by that full setting name
     * and filled by initIconStatus and the observer.
     */
    private HashMap<String, Integer> appIconStatusMap = new HashMap<>();

    /**
     * Animation types held back for a package while the launcher is paused, keyed by package name;
     * the observer fills it and returns it by reference.
     */
    private HashMap<String, Integer> appIconAnimMap = new HashMap<>();

    private boolean isLoadingIcons = false;

    private boolean isOverseas = false;

    private boolean isCurvedScreen = false;

    private boolean isNotSupportBlurWallpaper = false;

    private int iconStyleCode = 1;

    private boolean workspaceAnimEnabled = true;

    private boolean drawerAnimEnabled = true;

    /**
     * Packages whose icon status setting has changed since the last initEnvironment, which clears
     * it; duplicates are skipped when adding.
     */
    private CopyOnWriteArrayList<String> changedIconKeys = new CopyOnWriteArrayList<>();

    private boolean isCotaEnabled = false;

    private boolean flagX = false;

    private int defaultWidgetCellWidth = 240;

    private int defaultWidgetCellHeight = 240;

    private boolean homeScreenLocked = false;
    private boolean searchEnabled = false;
    private boolean overlayAllowed = true;
    private boolean blurDisabled = false;
    /**
     * Read from a secure setting at the end of initEnvironment, with 2 when the setting is absent.
     */
    private int densityIndex = 2;

    /**
     * Runs on BackgroundExecutor2's handler and sorts each change by a substring of its URI; the
     * first matching name wins, so order matters. URIs that match no named setting are taken as
     * per-app icon status changes, and only when deform icons are supported.
     */
    private final ContentObserver settingsObserver = new ContentObserver(BackgroundExecutor2.getHandler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String uriStr = uri.toString();
            if (uriStr == null) {
                return;
            }
            if (uriStr.contains("launcher_infinite_scrolling_enable")) {
                loadCycleScrollConfig(true);
            } else if (uriStr.contains("see_from_desktop")) {
                loadSeeFromDesktop();
            } else if (uriStr.contains("require_password")) {
                loadRequirePassword();
            } else if (uriStr.contains("vivo_nightmode_used")) {
                loadNightModeConfig(true);
            } else if (uriStr.contains("enhanced_dynamic_effects")) {
                loadEnhancedDynamicEffects();
            } else if (uriStr.contains("realtime_blur_state")) {
                loadRealtimeBlurState();
            } else if (DisplayUtils.isDeformIconSupported()) {
                // Each entry maps a package name to its animation type as text; an entry whose
                // value does not parse is skipped and the rest are still checked.
                HashMap<String, String> newAppIconAnimMap = IconSettingsManager.getInstance().getAppIconAnimMap();
                Logger.debug(TAG, "mBehaviorIconSettingChangeObserver onChange, uriStr: " + uriStr
                        + ", appIconAnimMap: " + newAppIconAnimMap);
                if (newAppIconAnimMap == null) {
                    return;
                }
                for (Map.Entry<String, String> animMapItem : newAppIconAnimMap.entrySet()) {
                    String packageName = animMapItem.getKey();
                    int animType;
                    try {
                        animType = Integer.parseInt(animMapItem.getValue());
                    } catch (Exception e) {
                        Logger.debug(TAG, "mBehaviorIconSettingChangeObserver onChange, value is error. ");
                        continue;
                    }

                    // The per-app setting name is the package name plus ".icon.status", for
                    // example "com.example.app.icon.status", which is the key initIconStatus
                    // registered the observer for.
                    String appStatusChange = packageName + ".icon.status";
                    Logger.debug(TAG, "mBehaviorIconSettingChangeObserver onChange, appStatusChange: " + appStatusChange);
                    if (uriStr.contains(appStatusChange)) {
                        if (appIconStatusMap.isEmpty()) {
                            // Reads the current value with 0 when absent and stores it under the
                            // full setting name, replacing any earlier value.
                            int statusValue = Settings.System.getInt(LauncherApplication.getApplication().getContentResolver(),
                                    appStatusChange, 0);
                            Logger.debug(TAG, "mBehaviorIconSettingChangeObserver mAppIconStatus is empty, statusValue: " + statusValue);
                            appIconStatusMap.put(appStatusChange, statusValue);
                        } else {
                            int statusValue = Settings.System.getInt(LauncherApplication.getApplication().getContentResolver(),
                                    appStatusChange, 0);
                            appIconStatusMap.put(appStatusChange, statusValue);
                            Logger.debug(TAG, "mBehaviorIconSettingChangeObserver onChange, statusValue: " + statusValue);
                        }
                        // Records the package once so later readers can tell which icons changed.
                        if (changedIconKeys != null && !changedIconKeys.contains(packageName)) {
                            changedIconKeys.add(packageName);
                        }

                        // Dialer and mms animations are deferred while the launcher is paused
                        if ("com.android.dialer".equals(packageName) || "com.android.mms".equals(packageName)) {
                            // While the launcher is paused the animation is not started; the
                            // loading flag is raised and the type is kept in appIconAnimMap for
                            // later use.
                            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isPaused()) {
                                FenvaTecLauncherEnvironmentManager.getInstance().setLoadingIcons(true);
                                FenvaTecLauncherEnvironmentManager.getInstance().getAppIconAnimMap().put(packageName, animType);
                                continue;
                            }
                        }
                        // Every other package, and the two deferred ones while the launcher is not
                        // paused, starts its icon animation right away.
                        PackageOverlayLayer.startIconAnim(packageName, animType, false);
                    }
                }
            }
        }
    };

    private CellConfig cellConfig;

    private SettingsCache settingsCache;

    private VSWhiteListManager whiteListManager;

    /**
     * Screen width
     */
    private int screenWidth;

    /**
     * Screen height
     */
    private int screenHeight;

    private int wallpaperBlurHeight;

    /**
     * Display density
     */
    private float displayDensity;

    private int titleFontSize;

    private int backIconTitlePadding;

    private int cellWidth;

    private int cellHeight;

    private int widthGap;

    private int heightGap;

    private int workspaceCellWidth;

    private int allAppIconWidth;

    private int allAppIconHeight;

    private int folderCellWidth;

    private int hotseatGapX;

    private int hotseatGapY;

    private int folderColumnWidth;

    private int folderCellHeight;

    private int folderGapLeftRight;

    private int folderCellGapHeight;

    private int hotseatCellWidth;

    private int hotseatCellHeight;

    private int hotseatOffset;

    /**
     * Status bar height
     */
    private int statusBarHeight;

    private int fullscreenHeight;

    private String deviceModel;

    private boolean layoutDirty;

    /**
     * Reached only through getInstance. Builds the helpers from appContext and reads the screen
     * size at once, so the screen fields are set before any init method runs.
     */
    private FenvaTecLauncherEnvironmentManager() {
        if (appContext == null) {
            appContext = LauncherApplication.getApplication();
        }
        cellConfig = new CellConfig(appContext);
        settingsCache = new SettingsCache(appContext);
        whiteListManager = new VSWhiteListManager(appContext);
        initScreenParams(appContext);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; moving, adding or removing a read
     * without the matching write shifts every later value. Helpers such as settingsCache are not
     * rebuilt here and stay null.
     */
    protected FenvaTecLauncherEnvironmentManager(Parcel in) {
        launcherReady = in.readByte() != 0;
        loading = in.readByte() != 0;
        firstLoad = in.readByte() != 0;
        customizeFlag = in.readString();
        screenWidth = in.readInt();
        screenHeight = in.readInt();
        wallpaperBlurHeight = in.readInt();
        displayDensity = in.readFloat();
        cellLayoutCellX = in.readInt();
        cellLayoutCellY = in.readInt();
        defaultCellX = in.readInt();
        defaultCellY = in.readInt();
        titleFontSize = in.readInt();
        appIconSize = in.readInt();
        iconSizeLevel = in.readInt();
        defaultStyleId = in.readInt();
        backIconTitlePadding = in.readInt();
        cellWidth = in.readInt();
        cellHeight = in.readInt();
        widthGap = in.readInt();
        heightGap = in.readInt();
        workspaceCellWidth = in.readInt();
        allAppIconWidth = in.readInt();
        allAppIconHeight = in.readInt();
        folderCellWidth = in.readInt();
        hotseatGapX = in.readInt();
        hotseatGapY = in.readInt();
        workspaceColumns = in.readInt();
        workspaceRows = in.readInt();
        folderColumnWidth = in.readInt();
        folderCellHeight = in.readInt();
        folderGapLeftRight = in.readInt();
        folderCellGapHeight = in.readInt();
        hotseatCount = in.readInt();
        drawerColumns = in.readInt();
        hotseatCellWidth = in.readInt();
        hotseatCellHeight = in.readInt();
        hotseatOffset = in.readInt();
        statusBarHeight = in.readInt();
        fullscreenHeight = in.readInt();
        layoutMode = in.readInt();
        cycleScrollEnabled = in.readByte() != 0;
        isFullScreenMode = in.readByte() != 0;
        lockDrag = in.readByte() != 0;
        showWorkspaceLabel = in.readByte() != 0;
        hasSettingsSwitch = in.readByte() != 0;
        showDrawerIcon = in.readByte() != 0;
        isHotseatHidden = in.readByte() != 0;
        seeFromDesktop = in.readByte() != 0;
        nightModeUsed = in.readByte() != 0;
        enhancedDynamicEffects = in.readByte() != 0;
        requirePassword = in.readByte() != 0;
        isNewDesktopEnabled = in.readByte() != 0;
        style = in.readInt();
        isDefaultStyle = in.readByte() != 0;
        isDemoMode = in.readByte() != 0;
        isDemoDesktopB = in.readByte() != 0;
        flagE = in.readByte() != 0;
        flagF = in.readByte() != 0;
        deviceModel = in.readString();
        isOverseas = in.readByte() != 0;
        isCurvedScreen = in.readByte() != 0;
        isNotSupportBlurWallpaper = in.readByte() != 0;
        iconStyleCode = in.readInt();
        layoutDirty = in.readByte() != 0;
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * threads from each building one.
     */
    public static FenvaTecLauncherEnvironmentManager getInstance() {
        if (sInstance == null) {
            synchronized (FenvaTecLauncherEnvironmentManager.class) {
                if (sInstance == null) {
                    sInstance = new FenvaTecLauncherEnvironmentManager();
                }
            }
        }
        return sInstance;
    }

    public static void setAppContext(Context appContext) {
        FenvaTecLauncherEnvironmentManager.appContext = appContext;
    }

    /**
     * Keeps the provider only weakly and switches appContext to its application context. A second
     * call is logged as critical but still replaces the reference, and a null provider throws at
     * getContext.
     */
    public static void setLauncherProvider(FenvaTecLauncherProvider provider) {
        if (sLauncherProviderRef != null) {
            Logger.critical(TAG, "setLauncherProvider called twice! old="
                    + sLauncherProviderRef.get() + " new=" + provider);
        }
        sLauncherProviderRef = new WeakReference<>(provider);
        // should use application context to avoid memory leak
        appContext = provider.getContext().getApplicationContext();
    }

    /**
     * The result is the first property when it is set, else the second property, else "N"; a
     * second property of "no" is also turned into "N".
     */
    private void initCustomizeFlag() {
        this.customizeFlag = SystemPropertyUtil.get("ro.product.customize.bbk", "N");
        if (Logger.isDebug) {
            Logger.debug(TAG, "the value ro.product.customize.bbk is:" + customizeFlag);
        }

        if (this.customizeFlag.equals("N")) {
            this.customizeFlag = SystemPropertyUtil.get(OP_ENTRY_PROPERTY, "N");
            Logger.debug(TAG, "the value " + OP_ENTRY_PROPERTY + " is:" + customizeFlag);

            if (this.customizeFlag.equals("no")) {
                this.customizeFlag = "N";
            }
        }
    }

    /**
     * Must run after initCustomizeFlag, since it compares the stored version with customizeFlag.
     * The marker case counts as a change but keeps the database; a stored null or a different
     * value deletes the launcher database file and saves the new flag. For example, stored "A" and
     * current "B" deletes and stores "B".
     */
    private boolean checkVersionChanged() {
        boolean versionChanged = false;

        String deviceFromDB = DeviceUtils.getCustomizeVersion(FIRST_READ);
        if (FIRST_READ.equals(deviceFromDB)) {
            versionChanged = true;
            Logger.debug(TAG, " Version first read.");
        } else if (deviceFromDB == null || !deviceFromDB.equals(customizeFlag)) {
            versionChanged = true;
            Logger.debug(TAG, "Version delete db");
            appContext.deleteDatabase("virtual_system_launcher.db");
            DeviceUtils.saveCustomizeVersion(customizeFlag);
        }

        return versionChanged;
    }

    /**
     * getInstance is called first so the singleton and its SettingsCache exist before the static
     * mode query runs.
     */
    public static boolean isSettingsModeEnabled() {
        getInstance().getSettingsCache();
        return SettingsCache.isModeEnabled();
    }

    /**
     * Method-used to initialize the screen parameters
     *
     * @param currentContext
     */
    private void initScreenParams(Context currentContext) {
        // the retrieval screen width, full screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (currentContext == null) {
            currentContext = appContext;
        }
        WindowManager wm = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // get status bar height
        int resourceId = currentContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = currentContext.getResources().getDimensionPixelSize(resourceId);
        Logger.debug(TAG, "screenWidth=" + screenWidth + ", creenHeight=" + screenHeight + ", statusBarHeight=" + statusBarHeight);

        // reverse width & height depend on screen direction
        if (!BadgeContract.getInstance().isLandscapeSupported()) {
            if (screenWidth > screenHeight) {
                int mid = screenWidth;
                screenWidth = screenHeight;
                screenHeight = mid;
            }
        }

    }

    /**
     * The default desktop setting wins when present; otherwise the settings cache gives it, and in
     * demo mode with desktop B a default of 0 becomes 1. A current desktop setting then overrides
     * either, except in that demo case. The demo flags are refreshed only when the default setting
     * is absent.
     */
    private void loadDefaultDesktop() {
        Logger.debug(TAG, "loadDefaultDesktop A");
        ContentResolver resolver = LauncherApplication.getApplication().getContentResolver();
        desktopType = Settings.System.getInt(resolver, "default_desktop_type", -1);
        if (desktopType == -1) {
            desktopType = settingsCache.getDefaultDesktopType();
            isDemoMode = "1".equals(SystemPropertyUtil.get("ro.device.demo", "0"));
            isDemoDesktopB = "1".equals(SystemPropertyUtil.get("sys.demo.desktopb", "0"));
            // 增加对于展示机模式下的 保护性逻辑
            if (isDemoMode && isDemoDesktopB && desktopType == 0) {
                Logger.info(TAG, "loadDefaultDesktop demo mode , change to B ");
                desktopType = 1;
            }
        }
        int currentDesktop = Settings.System.getInt(resolver, "current_desktop_type", -1);
        Logger.warn(TAG, "loadDefaultDesktop currentDesktop:" + currentDesktop);
        if (currentDesktop != -1 && !(isDemoMode && isDemoDesktopB)) {
            desktopType = currentDesktop;
        }
    }

    private void loadFullScreenMode() {
        isFullScreenMode = DeviceUtils.isFullScreenMode();
    }

    private void loadLockDrag() {
        lockDrag = DeviceUtils.isLockDrag();
    }

    private void loadShowWorkspaceLabel() {
        showWorkspaceLabel = DeviceUtils.isShowWorkspaceLabel();
    }

    private void loadShowDrawerIcon() {
        showDrawerIcon = DeviceUtils.isShowDrawerIcon(true);
    }

    private void loadHotseatHidden() {
        isHotseatHidden = DeviceUtils.isHotseatHidden();
    }

    private void loadSliderDownConfig() {
        sliderDownConfig = DeviceUtils.getSliderDownConfig();
        Logger.debug(TAG, "loadSliderDownConfig mSliderDown = " + sliderDownConfig);
    }

    /**
     * Secure setting with 0 when absent, so it is off unless explicitly set to 1.
     */
    private void loadSeeFromDesktop() {
        seeFromDesktop = Settings.Secure.getInt(appContext.getContentResolver(),
                "see_from_desktop", 0) == 1;
    }

    /**
     * Secure setting with 1 when absent, so a password is required unless it is explicitly set to
     * another value.
     */
    private void loadRequirePassword() {
        requirePassword = Settings.Secure.getInt(appContext.getContentResolver(),
                "require_password", 1) == 1;
    }

    /**
     * The cache is reloaded and then given the value just read, so that value is the last one
     * written to it. Dynamic icons of every type are then refreshed to match.
     */
    private void loadEnhancedDynamicEffects() {
        enhancedDynamicEffects = Settings.System.getInt(appContext.getContentResolver(),
                "enhanced_dynamic_effects", 1) == 1;
        settingsCache.reload();
        settingsCache.setEnhancedDynamicEffects(enhancedDynamicEffects);
        DynamicIconRenderer.get(DynamicIconType.ALL).refresh();
    }

    private void loadRealtimeBlurState() {
        realtimeBlurEnabled = Settings.System.getInt(appContext.getContentResolver(),
                "realtime_blur_state", 1) == 1;
        Logger.debug(TAG, "mSettingRealTimeBlurEnabled: " + realtimeBlurEnabled);
        settingsCache.reload();
    }

    /**
     * Any stored size is forced to 0 when deform icons are not supported. A failed read only logs,
     * and the previous value stays.
     */
    private void loadDeformIconSize() {
        ContentResolver resolver = appContext.getContentResolver();
        try {
            deformIconSize = Settings.System.getInt(resolver, "deform_icons_size_explore", 0);
            if (!DisplayUtils.isDeformIconSupported()) {
                deformIconSize = 0;
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadDeformIconSize exception = ", e);
        }
    }

    /**
     * Absent setting gives 1; on failure the previous radius is kept.
     */
    private void loadDeformIconRadius() {
        ContentResolver resolver = appContext.getContentResolver();
        try {
            deformIconRadius = Settings.System.getInt(resolver, "explore_theme_icons_radius_style", 1);
            Logger.debug(TAG, "loadDeformIconRadius mDeformIconRadius: " + deformIconRadius);
        } catch (Exception e) {
            Logger.error(TAG, "loadDeformIconRadius exception = ", e);
        }
    }

    /**
     * Does nothing without a launcher instance. The final size is a square cell of 210 px when
     * landscape is supported, else 240, and the resource values read just above are replaced by
     * it.
     */
    private void initHotseatCellParams() {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        Resources resources = FenvaTecLauncher.getInstance().getResources();

        // 初始化偏移量
        hotseatOffset = 0;
        hotseatCellWidth = resources.getDimensionPixelSize(R.dimen.hotseat_cell_width_explore);
        hotseatCellHeight = resources.getDimensionPixelSize(R.dimen.hotseat_cell_height_explore);

        int cellXY = getInstance().isLandscapeSupported() ? 210 : 240;
        hotseatCellHeight = cellXY;
        hotseatCellWidth = cellXY;
    }

    /**
     * Needs cellHeight and screenWidth already set, so it runs after initIconCellParams has sized
     * the cells. With a 1080 px screen, 40 px side padding and a 20 px gap, the column width is
     * (1080 - 80 - 60) / 4 = 235.
     */
    private void initFolderCellParams() {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        Resources resources = FenvaTecLauncher.getInstance().getResources();

        int cellPaddingLeft = resources.getDimensionPixelSize(R.dimen.cell_layout_left_padding_port_4X5);
        folderGapLeftRight = resources.getDimensionPixelSize(R.dimen.folder_edit_celllayout_padding_left_right_width_gap);

        // Four columns leave three gaps between them.
        int totalWidthGap = 3 * folderGapLeftRight;
        folderColumnWidth = (screenWidth - 2 * cellPaddingLeft - totalWidthGap) / workspaceColumns;

        // Copies cellHeight as it stands after any workspace adaptation, before the reset to 210
        // or 240 at the end of this method.
        folderCellHeight = cellHeight;
        folderCellGapHeight = resources.getDimensionPixelSize(R.dimen.back_folder_edit_cell_height_gap);

        workspaceCellWidth = folderCellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        allAppIconWidth = allAppIconHeight = resources.getDimensionPixelSize(R.dimen.all_app_icon_width_explore);
        hotseatGapX = 0;
        hotseatGapY = 0;

        int cellXY = isLandscapeSupported() ? 210 : 240;
        cellHeight = cellXY;
        cellWidth = cellXY;
    }

    private void loadIconStyleCode() {
        iconStyleCode = DeviceUtils.getIconStyleCode(1);
    }

    private void loadAnimEnabled() {
        workspaceAnimEnabled = DeviceUtils.isWorkspaceAnimEnabled(true);
        drawerAnimEnabled = DeviceUtils.isDrawerAnimEnabled(true);
    }

    /**
     * Reads an integer meta-data flag from another installed package and answers true only for 1.
     * A missing package or missing meta-data ends in the catch and gives false.
     */
    private boolean isTimeManagerIgnoreDragList() {
        try {
            ApplicationInfo appInfo =
                    InputMethodUtils.getPackageManager().getApplicationInfo(
                            "com.vivo.widget.timemanager", PackageManager.GET_META_DATA);
            int value = appInfo.metaData.getInt("com.vivo.origin.ignore_drag_list");
            Logger.debug(TAG, "isTimeManagerIgnoreDragList " + value);
            if (value == 1) {
                return true;
            }
        } catch (Exception e) {
            if (Logger.isDebug) {
                Logger.warn(TAG, "get info from timemanager, catch NameNotFoundException");
            }
            return false;
        }
        return false;
    }

    /**
     * Picks the smallest density bucket whose 48 dp base icon reaches the given pixel size; a
     * bucket scales 48 dp by dpi / 160. The loop runs from high to low, so the last match left
     * standing is the smallest. For 144 px, 640 gives 192 and 480 gives 144, so the answer is 480;
     * 180 px gives 640. Anything above 192 keeps 640.
     */
    private void computeDensityDpi(int currentIconSize) {
        int[] baseDpiLevel = {120, 160, 213, 240, 320, 480, 640};
        int baseWidth = 48;
        int baseDpi = 160;
        sDensityDpi = 640;
        for (int i = 6; i >= 0; i--) {
            if (baseDpiLevel[i] * (float) baseWidth / (float) baseDpi >= currentIconSize) {
                sDensityDpi = baseDpiLevel[i];
            }
        }
    }

    /**
     * resetItems is false for the first load from initConfigBySystemSettings and true from the
     * observer. Only a live change under a non-custom layout dispatches layout event 44 so the
     * workspace items are rearranged.
     */
    private void loadCycleScrollConfig(boolean resetItems) {
        cycleScrollEnabled = Settings.System.getInt(appContext.getContentResolver(),
                "launcher_infinite_scrolling_enable", 0) == 1;
        Logger.debug(TAG, "loadCycleScrollConfig mCycleScrollEnabled: " + cycleScrollEnabled);
        if (resetItems && !DeviceUtils2.isCustomLayout()) {
            LayoutEvent layoutEventBase = new LayoutEvent(44, ArrangeEvent.EventSource.WORKSPACE);
            DataManager.getInstance().dispatch(layoutEventBase);
        }
    }

    public static int getDensityDpi() {
        return sDensityDpi;
    }

    public boolean isShowDrawerIcon() {
        return showDrawerIcon;
    }

    public boolean isHotseatHidden() {
        return isHotseatHidden;
    }

    public int getSliderDownConfig() {
        return sliderDownConfig;
    }

    public boolean isNightModeUsed() {
        return nightModeUsed;
    }

    public boolean isEnhancedDynamicEffects() {
        return enhancedDynamicEffects;
    }

    public boolean isRealtimeBlurEnabled() {
        return realtimeBlurEnabled;
    }

    public boolean isNewDesktopEnabled() {
        return isNewDesktopEnabled;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    public boolean isSupported() {
        return true;
    }

    public int getStyle() {
        return 0;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

    public int getHotseatCount() {
        return hotseatCount;
    }

    public int getDrawerColumns() {
        return drawerColumns;
    }

    public int getHotseatCellWidth() {
        return hotseatCellWidth;
    }

    public int getHotseatCellHeight() {
        return hotseatCellHeight;
    }

    public int getHotseatOffset() {
        return hotseatOffset;
    }

    public int getWorkspaceCellWidth() {
        return workspaceCellWidth;
    }

    public int getAllAppIconWidth() {
        return allAppIconWidth;
    }

    public int getAllAppIconHeight() {
        return allAppIconHeight;
    }

    public int getFolderCellWidth() {
        return folderCellWidth;
    }

    public int getFolderColumnWidth() {
        return folderColumnWidth;
    }

    public int getFolderCellHeight() {
        return folderCellHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setDeformIconSize(int deformIconSize) {
        this.deformIconSize = deformIconSize;
    }

    /**
     * The workspace, when one exists, gets the new counts before the cell pixel sizes are
     * recomputed for them.
     */
    public void setCellLayoutCellXY(int cellX, int cellY) {
        cellLayoutCellX = cellX;
        cellLayoutCellY = cellY;

        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null) {
            FenvaTecLauncher.getInstance().getWorkspace().setCellCount(cellLayoutCellX, cellLayoutCellY);
        }

        initIconCellParams();
    }

    /**
     * Screen size is re-read before BadgeContract sees the new configuration, so the portrait
     * check inside initScreenParams uses the landscape support known before this change.
     */
    public void onConfigurationChanged(Configuration configuration, Context context) {
        initScreenParams(context);
        BadgeContract.getInstance().onConfigurationChanged(configuration);
    }

    /**
     * The whitelist is initialised on the caller's thread and the rest runs on DataExecutor, so
     * callers return before it finishes; launcherReady tells when the sizing is done. The argument
     * is not read.
     */
    public void initEnvironment(boolean value) {
        whiteListManager.init();
        Runnable init = new Runnable() {
            @Override
            public void run() {
                long start = PerfTracer.begin("initEnvironment");
                Logger.debug(TAG, "start init launcher environment.");
                long begin = System.currentTimeMillis();

                DisplayUtils.init();

                DeviceConfigManager.getInstance().init();

                DeviceUtils2.initRestoreConfig();
                // 清除状态
                changedIconKeys.clear();

                IconProcessManager.getInstance().clear();

                DeviceUtils2.loadIconBounds(LauncherApplication.getApplication().getResources());

                ContentResolver cr = appContext.getContentResolver();
                // This local shadows the field; the field is set from it only after
                // checkVersionChanged, whose result is only logged.
                boolean firstLoad = DeviceUtils.isFirstLoad(true);
                Logger.info(TAG, "initEnvironment firstLoad = " + firstLoad);

                initCustomizeFlag();

                boolean versionChanged = checkVersionChanged();
                FenvaTecLauncherEnvironmentManager.this.firstLoad = firstLoad;

                whiteListManager.load();
                AnimConfigManager.getInstance().load();
                DisplayConfig.getInstance().init();
                initConfigBySystemSettings();

                Logger.record(TAG, "initEnvironment: firstLoad " + firstLoad + " versionChanged " + versionChanged, true);

                // On a first load the device state is reset and CellConfig is loaded before the
                // grid and cell sizes are worked out below.
                if (FenvaTecLauncherEnvironmentManager.this.firstLoad) {
                    DeviceUtils.resetOnFirstLoad();
                    cellConfig.load();
                }

                // 加载样式配置
                style = getStyle();
                Logger.debug(TAG, "load mStyle: " + style);

                // 加载默认样式
                isDefaultStyle = DeviceUtils.isDefaultStyle(FenvaTecLauncherEnvironmentManager.this.firstLoad,
                        settingsCache.getDefaultStyleConfig());
                // Grid size must be fixed before cell pixel sizes, which branch on cellLayoutCellX
                // and cellLayoutCellY.
                initLauncherCellXY();

                initIconCellParams();

                // appIconSize is still the default 180 if initIconCellParams returned early for
                // lack of a launcher instance, which gives 640.
                computeDensityDpi(appIconSize);

                // 表示 初始化结束
                launcherReady = true;

                boolean isUpgradeDrawer = false;
                Logger.record(TAG, "isUpgradeDrawer: " + isUpgradeDrawer, true);
                // First load only: save the customize flag, clear the stored first-load flag, then
                // ask the provider to delete its database and load the default favorites, in that
                // order.
                if (FenvaTecLauncherEnvironmentManager.this.firstLoad) {
                    DeviceUtils.saveCustomizeVersion(customizeFlag);
                    if (firstLoad) {
                        DeviceUtils.setFirstLoad(false);
                    }

                    Logger.debug(TAG, "initEnvironment: resetting launcher database");
                    LauncherDbHelper.call(cr, "delete_db");

                    Logger.debug(TAG, "initEnvironment: loading default favorites");
                    LauncherDbHelper.call(cr, "load_default_favorites");
                }

                // After all operations about init are end.
                LauncherDbHelper.call(cr, "environment_end_init");

                densityIndex = Settings.Secure.getInt(cr, "vivo_settings_density_index", 2);

                // The launcher is told to continue its own init only if it already exists.
                if (FenvaTecLauncher.getInstance() != null) {
                    Logger.debug(TAG, "sendMessageToInit: send");
                    FenvaTecLauncher.getInstance().sendMessageToInit();
                }

                XSpaceManager.getInstance().init(appContext);

                long end = System.currentTimeMillis();
                Logger.debug(TAG, "init launcher environment end it takes " + (end - begin) + " ms.");
                PerfTracer.end("initEnvironment", start);
                // Reset here so later calls see a normal, not first, load.
                FenvaTecLauncherEnvironmentManager.this.firstLoad = false;

                setOverlayAllowed(DeviceUtils.isOverlayAllowed());
                setBlurDisabled(XSpaceUtils.isBlurDisabled(appContext));
            }
        };
        DataExecutor.getInstance().execute(init);
    }

    /**
     * setLauncherProvider must have run first, or this throws on the null reference; afterwards it
     * returns null once the provider has been collected.
     */
    public FenvaTecLauncherProvider getLauncherProvider() {
        return sLauncherProviderRef.get();
    }

    public int getDesktopType() {
        return desktopType;
    }

    /**
     * True when the project name contains any of the four listed IDs; a null name gives false.
     */
    public boolean isSpecifiedProject() {
        String projectId = getInstance().getSettingsCache().getProjectName();
        if (projectId != null && (projectId.contains("PD1924") || projectId
                .contains("PD1923") ||
                projectId.contains("PD1950") || projectId.contains("PD2069"))) {
            return true;
        }
        return false;
    }

    public boolean isFeatureSupported() {
        return true;
    }

    /**
     * The three display modes match display levels 0, 1 and 2; any other level makes all three
     * false.
     */
    public boolean isDisplayModeSmall() {
        return DisplayUtils.getDisplayLevel() == 0;
    }

    public boolean isDisplayModeMedium() {
        return DisplayUtils.getDisplayLevel() == 1;
    }

    public boolean isDisplayModeLarge() {
        return DisplayUtils.getDisplayLevel() == 2;
    }

    /**
     * Swaps screen width and height so that width is the longer side when landscape is true
     * and the shorter side otherwise.
     *
     * @param landscape true for landscape
     */
    public void updateScreenOrientation(boolean landscape) {
        if (((landscape && screenWidth >= screenHeight) || (!landscape && screenWidth <= screenHeight)) ? false : true) {
            int mid = screenWidth;
            screenWidth = screenHeight;
            screenHeight = mid;
        }
    }

    /**
     * The dispatcher, widget manager and utilities are set up on the caller's thread, while the
     * settings cache init and default desktop load go to DataExecutor and may finish later than
     * this method.
     */
    public void initApplication() {
        Logger.debug(TAG, "initApplication");
        VSWidgetPackageManager.getInstance().init();

        // init changeDispatcher
        AppChangeDispatcher.getInstance(LauncherApplication.getApplication()).init();
        AppChangeDispatcher.getInstance(LauncherApplication.getApplication()).dispatch(0L, "initApplication");

        WidgetManager.getInstance(LauncherApplication.getApplication());
        AppInitUtils.init();
        DeviceUtils.init();
        VSSystemBroadcastManager.getInstance();

        Runnable init = new Runnable() {
            @Override
            public void run() {
                DisplayUtils.init();

                // loadDefaultDesktop reads the settings cache, so the cache is initialised first;
                // the first-load check here only adds a log line.
                if (settingsCache != null) {
                    settingsCache.init();

                    loadDefaultDesktop();
                    boolean firstLoad = DeviceUtils.isFirstLoad(true);
                    int defaultDesktop = getDesktopType();

                    if (firstLoad) {
                        Logger.debug(TAG, "defaultDesktop:" + defaultDesktop);
                    }
                }

                ResourceInitializer.init(LauncherApplication.getApplication());
            }
        };
        DataExecutor.getInstance().execute(init);


        Logger.debug(TAG, "application init unlock anim changed : " + UnlockAnimManager.isUnlockAnimChanged());
        if (UnlockAnimManager.isUnlockAnimChanged()) {
            UnlockAnimManager.getInstance().applyChange();
        }
        // Absent property reads as "no", so any other value marks the device as overseas.
        isOverseas = !"no".equals(SystemPropertyUtil.get("ro.vivo.product.overseas", "no"));
        isCurvedScreen = FtFeature.isFeatureSupport("vivo.hardware.curvedscreen");
        isNotSupportBlurWallpaper = checkNotSupportBlurWallpaper();

        isCotaEnabled = "1".equals(SystemPropertyUtil.get("ro.vivo.cota.enable", "0"));

        // 时间管家 忽略拖拽图标
        if (isTimeManagerIgnoreDragList()) {
            // 初始化应用忽略状态
            AppConstants.initIgnoreDragList();
        }
    }

    /**
     * Also persisted to a global setting, which initConfigBySystemSettings reads back on non-ROM12
     * projects.
     */
    public void setShouldEditIconDataWhenUpdate(int shouldEditIconDataWhenUpdate) {
        this.shouldEditIconDataWhenUpdate = shouldEditIconDataWhenUpdate;
        Settings.Global.putInt(LauncherApplication.getApplication().getContentResolver(),
                "old_project_update_rom12", shouldEditIconDataWhenUpdate);
    }

    /**
     * Kept in memory only; initConfigBySystemSettings reloads it from its own global setting.
     */
    public void setShouldTipsFrameWhenUpdate(int shouldTipsFrameWhenUpdate) {
        this.shouldTipsFrameWhenUpdate = shouldTipsFrameWhenUpdate;
    }

    /**
     * Loads lazily on the first call while the value is still -1, using whatever defaultStyleId
     * holds at that point.
     */
    public int getIconSizeLevel() {
        if (iconSizeLevel == -1) {
            iconSizeLevel = DeviceUtils.getIconSizeLevel(defaultStyleId);
        }
        return iconSizeLevel;
    }

    public boolean isDrawerStyle() {
        return getStyle() == 1;
    }

    public boolean isIqooOs() {
        return !"no".equals(SystemPropertyUtil.get("ro.iqoo.os.build.display.id", "no"));
    }

    /**
     * Each observed setting is read once and then registered with settingsObserver, which reloads
     * it on later changes. Night mode is registered here and first read by
     * loadNightModeConfig(false) at the end. The loaders after the ROM12 check fill the rest of
     * the switches from DeviceUtils and settings.
     */
    public void initConfigBySystemSettings() {
        LauncherApplication application = LauncherApplication.getApplication();
        if (null != application) {
            AppEnvInitializer.init(application);
        }

        deviceModel = SystemPropertyUtil.get("ro.product.model.bbk", "unknown");

        pelsaLiaInstalled = PackageUtils.isPackageInstalled(appContext, "com.vivo.pelsalia");

        ContentResolver cr = appContext.getContentResolver();
        Uri infiniteScrolling = Settings.System.getUriFor("launcher_infinite_scrolling_enable");
        loadCycleScrollConfig(false);
        cr.registerContentObserver(infiniteScrolling, true, settingsObserver);

        Uri seeFromDesktop = Settings.Secure.getUriFor("see_from_desktop");
        loadSeeFromDesktop();
        cr.registerContentObserver(seeFromDesktop, true, settingsObserver);

        Uri requirePassword = Settings.Secure.getUriFor("require_password");
        loadRequirePassword();
        cr.registerContentObserver(requirePassword, true, settingsObserver);

        Uri enhancedDynamicEffects = Settings.System.getUriFor("enhanced_dynamic_effects");
        loadEnhancedDynamicEffects();
        cr.registerContentObserver(enhancedDynamicEffects, true, settingsObserver);

        Uri realTimeBlur = Settings.System.getUriFor("realtime_blur_state");
        loadRealtimeBlurState();
        cr.registerContentObserver(realTimeBlur, true, settingsObserver);

        cr.registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), true, settingsObserver);

        // ROM12 projects always turn both update flags on; other projects read them from global
        // settings with 0 when absent.
        if (DeviceUtils2.isRom12Project()) {
            shouldEditIconDataWhenUpdate = 1;
            shouldTipsFrameWhenUpdate = 1;
        } else {
            shouldEditIconDataWhenUpdate = Settings.Global.getInt(LauncherApplication.getApplication().getContentResolver(), "old_project_update_rom12", 0);
            shouldTipsFrameWhenUpdate = Settings.Global.getInt(LauncherApplication.getApplication().getContentResolver(), "old_project_update_rom12_tips_frame", 0);
        }
        Logger.debug(TAG, "initConfigBySystemSettings." +
                " mShouldEditIconDataWhenUpdate: " + shouldEditIconDataWhenUpdate +
                ", mShouldTipsFrameWhenUpdate: " + shouldTipsFrameWhenUpdate);

        loadFullScreenMode();

        loadLockDrag();

        loadShowWorkspaceLabel();

        loadShowDrawerIcon();

        loadHotseatHidden();

        loadSliderDownConfig();

        loadIconSizeLevel();

        loadDeformIconSize();

        loadDeformIconRadius();

        loadIconStyleCode();

        loadAnimEnabled();

        loadNightModeConfig(false);

        loadDefaultWidgetDefendSwitch();
    }

    public void setHasSettingsSwitch(boolean hasSettingsSwitch) {
        this.hasSettingsSwitch = hasSettingsSwitch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * autoRefresh is true only from the observer. After a 500 ms delay on the launcher's handler
     * it dispatches icon style event 47 and updates the wallpaper drawable; without a launcher or
     * handler only the flag changes.
     */
    public void loadNightModeConfig(boolean autoRefresh) {
        nightModeUsed = Settings.System.getInt(appContext.getContentResolver(),
                "vivo_nightmode_used", 0) == 1;
        if (autoRefresh && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance()
                .getHandler() != null) {
            FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IconStyleEvent iconStyleEvent = new IconStyleEvent(47, ArrangeEvent.EventSource.WORKSPACE);
                    DataManager.getInstance().dispatch(iconStyleEvent);
                    VSFancyDrawableManager.getInstance().update(LauncherApplication.getApplication(),
                            VSFancyDrawableManager.TYPE_WALLPAPER);
                }
            }, 500L);
        }
    }

    /**
     * A default style id of -1 from the cache becomes 1 before the size level is looked up.
     */
    public void loadIconSizeLevel() {
        defaultStyleId = getSettingsCache().getDefaultStyleId() != -1 ? getSettingsCache().getDefaultStyleId() : 1;
        iconSizeLevel = DeviceUtils.getIconSizeLevel(defaultStyleId);
    }

    public void setShowDrawerIcon(boolean showDrawerIcon) {
        this.showDrawerIcon = showDrawerIcon;
    }

    /**
     * Returns 11 when compact is true and 27 otherwise.
     */
    public int getModeValue(boolean compact) {
        return compact ? 11 : 27;
    }

    /**
     * Load default widget defend switch from system settings
     */
    public void loadDefaultWidgetDefendSwitch() {
        ContentResolver cr = appContext.getContentResolver();
        try {
            int settingsValue = Settings.System.getInt(cr, "current_origin_widget_associate_switch", -1);
            if (!WidgetDownloadConfig.getInstance().isValidSwitch(settingsValue)) {
                defaultWidgetDefendSwitch = 1;
                WidgetDownloadConfig.getInstance().setSwitch(true, true);
            } else {
                defaultWidgetDefendSwitch = settingsValue;
                WidgetDownloadConfig.getInstance().setSwitch(defaultWidgetDefendSwitch == 1, false);
            }
            Logger.debug(TAG, "loadDefaultWidgetDefendSwitch mDefaultWidgetDefendSwitch: " +
                    defaultWidgetDefendSwitch + "; " + settingsValue);
        } catch (Exception e) {
            Logger.error(TAG, "loadDefaultWidgetDefendSwitch exception = ", e);
        }
    }

    /**
     * Reads the saved counts for the current style. A 5-column grid is saved with 9 rows and a
     * 4-column grid with 7, and a -1 in either count is replaced by the CellConfig defaults for
     * that style.
     */
    public void initLauncherCellXY() {
        int[] xy = DeviceUtils2.getCellXY(isDrawerStyle());

        int countX = xy[0];
        int countY = xy[1];
        if (isDrawerStyle()) {
            Logger.debug(TAG, "initLauncherCellXY" + "  drawer" + " countX = " + countX + ",  countY = " + countY);
            if (countX == 5) {
                countY = 9;
                xy[1] = countY;
                DeviceUtils2.saveCellXY(appContext, xy, true);
                countX = xy[0];
                countY = xy[1];
            }
            if (countX == 4) {
                countY = 7;
                xy[1] = countY;
                DeviceUtils2.saveCellXY(appContext, xy, true);
                countX = xy[0];
                countY = xy[1];
            }
            // regular validation
            boolean xyLegal = countX != -1 && countY != -1;
            if (!xyLegal) {
                cellConfig.load();
                countX = cellConfig.getDrawerCellX();
                countY = cellConfig.getDrawerCellY();
                int[] defaultXY = {countX, countY};
                DeviceUtils2.saveCellXY(appContext, defaultXY, true);
            }
        } else {
            if (countX == 5) {
                countY = 9;
                xy[1] = countY;
                DeviceUtils2.saveCellXY(appContext, xy, false);
                countX = xy[0];
                countY = xy[1];
            }
            if (countX == 4) {
                countY = 7;
                xy[1] = countY;
                DeviceUtils2.saveCellXY(appContext, xy, false);
                countX = xy[0];
                countY = xy[1];
            }
            Logger.debug(TAG, "initLauncherCellXY" + " classic" + " countX = " + countX + ",  countY = " + countY);

            boolean xyLegal = countX != -1 && countY != -1;
            if (!xyLegal) {
                cellConfig.load();
                countX = cellConfig.getClassicCellX();
                countY = cellConfig.getClassicCellY();
                int[] defaultXY = {countX, countY};
                DeviceUtils2.saveCellXY(appContext, defaultXY, false);
            }
        }
        // The counts are saved again as 4 x 7 or 5 x 9, and then 4 x 6 is saved for the current
        // style and becomes the cell layout size, whatever the earlier steps stored.
        if (countX == 4) {
            xy[0] = 4;
            xy[1] = 7;
            DeviceUtils2.saveCellXY(appContext, xy, isDrawerStyle());
        }
        if (countX == 5) {
            xy[0] = 5;
            xy[1] = 9;
            DeviceUtils2.saveCellXY(appContext, xy, isDrawerStyle());
        }
        xy[0] = 4;
        xy[1] = 6;
        DeviceUtils2.saveCellXY(appContext, xy, isDrawerStyle());
        cellLayoutCellX = 4;
        cellLayoutCellY = 6;

        Logger.debug(TAG, "mCellLayoutCellX:" + cellLayoutCellX + ",mCellLayoutCellY:" + cellLayoutCellY);

        // The 4 x 6 values are published to DeviceUtils2, and DesktopLayoutHelper gets the 4
        // columns.
        DeviceUtils2.setCellXY(xy[0], xy[1]);

        int curCountX = settingsCache.getCellCountX();
        int curCountY = settingsCache.getCellCountY();
        cellCountXCurrent = curCountX;
        cellCountYCurrent = curCountY;
        DesktopLayoutHelper.getInstance().setCellCountX(cellLayoutCellX);
    }

    public void setLayoutDirty(boolean layoutDirty) {
        this.layoutDirty = layoutDirty;
    }

    /**
     * Initialize the height and width of each icon and spacing
     */
    public void initIconCellParams() {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        Resources resources = LauncherApplication.getApplication().getResources();

        int cellXY;
        if (cellLayoutCellX == 5 && cellLayoutCellY == 9) {
            Logger.critical(TAG, "initIconCellParams not B home ,but is 5*9");
            cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_explore_5_9);
            cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height_explore_5_9);
            cellXY = isLandscapeSupported() ? 168 : 192;
        } else {
            cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
            cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
            cellXY = getInstance().isLandscapeSupported() ? 210 : 240;
        }

        cellHeight = cellXY;
        cellWidth = cellXY;
        CellSizeHelper.getInstance().update();
        widthGap = 0;
        heightGap = 0;

        backIconTitlePadding = resources.getDimensionPixelSize(R.dimen.back_icon_title_padding);
        // In multi-window mode heights scale the window height, not the screen height; with a
        // ratio of 0.5 and 2400 px the result is 1200.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            fullscreenHeight = (int) (ScreenUtils.getFullscreenRatio()
                    * FenvaTecLauncher.getInstance().getMultiWindowHeight());
            wallpaperBlurHeight = (int) (ScreenUtils.getWallpaperBlurRatio()
                    * FenvaTecLauncher.getInstance().getMultiWindowHeight());
        } else {
            fullscreenHeight = (int) (ScreenUtils.getFullscreenRatio() * screenHeight);
            wallpaperBlurHeight = (int) (ScreenUtils.getWallpaperBlurRatio() * screenHeight);
        }

        if (ChangeStateManager.getInstance().isNavBarOn()) {
            backIconTitlePadding = resources.getDimensionPixelSize(R.dimen.back_icon_title_padding_with_nav_bar_on);
        }
        // Display level 0 takes the title size from EditModeManager; other levels use the fixed
        // resource.
        if (DisplayUtils.getDisplayLevel() == 0) {
            titleFontSize = EditModeManager.getInstance().getTitleTextSize(true, (TextView) null);
        } else {
            titleFontSize = resources.getDimensionPixelSize(R.dimen.app_title_font_size_explore);
        }

        appIconSize = resources.getDimensionPixelSize(R.dimen.app_icon_size);
        morphIconSizeDefault = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        displayDensity = resources.getDisplayMetrics().density;

        // Workspace adaptation can change cell height and gaps before the hotseat, folder and
        // widget sizes are derived below, and the folder step copies the adapted height.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().shouldAdaptCellParams()) {
            initWorkspaceCellParams();
        }


        Logger.debug(TAG, "mCellWidth: " + cellWidth
                + ", mWidthGap: " + widthGap
                + ", mCellHeight: " + cellHeight
                + ", mHeightGap: " + heightGap
                + " , mMorphIconSizeDefault " + morphIconSizeDefault);

        initHotseatCellParams();

        initFolderCellParams();

        initAllWidgetCell();
    }

    public void setLoadingIcons(boolean isLoadingIcons) {
        this.isLoadingIcons = isLoadingIcons;
    }

    /**
     * Sets gaps and cell height from three nav states: nav keys on, neither on, or nav bar on. The
     * width comes from the grid size. With a 1080 px screen, 50 px padding and a 20 px gap, a 4 x
     * 6 grid gives (1080 - 100 - 60) / 4 = 230; a 5 x 6 grid divides (1080 - 2 x padding) by 5
     * with no gap term.
     */
    public void initWorkspaceCellParams() {
        if (FenvaTecLauncher.getInstance() != null) {
            Resources resources = FenvaTecLauncher.getInstance().getResources();
            widthGap = resources.getDimensionPixelSize(R.dimen.workspace_width_gap);

            if (ChangeStateManager.getInstance().isNavKeyOn()) {
                cellHeight = resources.getDimensionPixelSize(R.dimen.back_cell_height_with_nav_key_on);
                if (cellLayoutCellX == 5 && cellLayoutCellY == 6) {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_nav_key_on_5X6);
                } else if (cellLayoutCellX == 4 && cellLayoutCellY == 6) {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_nav_key_on_4X6);
                } else {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_nav_key_on_4X5);
                    cellHeight = resources.getDimensionPixelSize(R.dimen.back_cell_height_with_nav_key_on_4X5);
                }
            } else if (!ChangeStateManager.getInstance().isNavBarOn()) {
                cellHeight = resources.getDimensionPixelSize(R.dimen.back_cell_height);
                // With no nav keys and no nav bar, only a 5-row grid gets a height gap; all others
                // get 0.
                heightGap = cellLayoutCellY == 5 ? resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_4X5) : 0;
            } else {
                cellHeight = resources.getDimensionPixelSize(R.dimen.back_cell_height_with_nav_bar_on);
                if (cellLayoutCellX == 5 && cellLayoutCellY == 6) {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_5X6);
                } else if (cellLayoutCellX == 4 && cellLayoutCellY == 6) {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_4X6);
                } else {
                    heightGap = resources.getDimensionPixelSize(R.dimen.back_cell_height_gap_4X5);
                    cellHeight = resources.getDimensionPixelSize(R.dimen.back_cell_height_with_nav_bar_on_4X5);
                }
            }

            // 设置 密度
            displayDensity = resources.getDisplayMetrics().density;
            // 5x6的workspace不同处理
            if (cellLayoutCellX == 5 && cellLayoutCellY == 6) {
                int paddingLeftRight = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_5X6_Offset);
                cellWidth = (screenWidth - 2 * paddingLeftRight) / cellLayoutCellX;
                widthGap = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_width_gap_5X6);
            } else if (cellLayoutCellX == 4 && cellLayoutCellY == 6) {
                int paddingLeftRight = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_4X6_Offset);
                widthGap = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_width_gap_4X6);
                cellWidth = (screenWidth - 2 * paddingLeftRight - 3 * widthGap) / cellLayoutCellX;
            } else {
                int paddingLeftRight = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_4X5_Offset);
                widthGap = resources.getDimensionPixelSize(R.dimen.celllayout_padding_left_right_width_gap_4X5);
                // 计算 CellWidth
                cellWidth = (screenWidth - 2 * paddingLeftRight - 3 * widthGap) / cellLayoutCellX;
            }
        }

    }

    public boolean isFeatureEnabled() {
        return false;
    }

    /**
     * 读取每个App的图标状态
     */
    public void initIconStatus() {
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = appContext.getContentResolver();
                IconSettingsManager.getInstance().load(DisplayUtils.getIconAnimConfig());
                ContentResolver cr = LauncherApplication.getApplication().getContentResolver();
                HashMap<String, String> iconMap = IconSettingsManager.getInstance().getAppIconAnimMap();
                if (iconMap != null) {
                    Logger.debug(TAG, "initIconStatus:  " + iconMap.isEmpty());
                    for (Map.Entry<String, String> iconMapItem : iconMap.entrySet()) {
                        String appStatusChange = iconMapItem.getKey() + ".icon.status";
                        resolver.registerContentObserver(Settings.System.getUriFor(appStatusChange), true, settingsObserver);
                        int statusValue = Settings.System.getInt(cr, appStatusChange, 0);
                        Logger.debug(TAG, "initIconStatus, appStatusChange: " + appStatusChange
                                + " statusValue==" + statusValue);
                        appIconStatusMap.put(appStatusChange, statusValue);
                    }
                }
            }
        });
    }

    /**
     * Returns the live map, so callers see and share later updates.
     */
    public HashMap<String, Integer> getAppIconStatusMap() {
        return appIconStatusMap;
    }

    public HashMap<String, Integer> getAppIconAnimMap() {
        return appIconAnimMap;
    }

    public boolean isLoadingIcons() {
        return isLoadingIcons;
    }

    /**
     * Compares the installed launcher version with the saved one (0 when none) and saves the new
     * value, so a change is reported once and the next call returns false.
     */
    public boolean isPackageVersionChanged() {
        long savePackageVersion = DeviceUtils.getSavedPackageVersion(0L);
        long currentPackageVersion = DeviceUtils2.getPackageVersion("com.evmerel.launcher2");
        if (currentPackageVersion != savePackageVersion) {
            DeviceUtils.savePackageVersion(currentPackageVersion);
            return true;
        }

        return false;
    }

    public int getFeatureFlags() {
        return 1028;
    }

    public int getDefaultWidgetCellWidth() {
        return defaultWidgetCellWidth;
    }

    public int getDefaultWidgetCellHeight() {
        return defaultWidgetCellHeight;
    }

    public boolean isLandscapeSupported() {
        return BadgeContract.getInstance().isLandscapeSupported();
    }

    public boolean isFeatureActive() {
        return false;
    }

    public boolean isHomeScreenLocked() {
        return homeScreenLocked;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isOverlayAllowed() {
        return overlayAllowed;
    }

    public boolean isBlurDisabled() {
        return blurDisabled;
    }

    public int getDensityIndex() {
        return densityIndex;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getWidgetCellWidth() {
        return widgetCellWidth;
    }

    public int getWidgetCellHeight() {
        return widgetCellHeight;
    }

    public int getWidgetTitleHeight() {
        return widgetTitleHeight;
    }

    public int getWidgetMaxSize() {
        return widgetMaxSize;
    }

    /**
     * 获取图标大小
     *
     * @return
     */
    public int getIconSize() {
        // The scale for the current level multiplies the base size and the result is truncated;
        // 180 px at a scale of 1.1 gives 198.
        return (int) (appIconSize * LayoutSwitchHelper.getScale(iconSizeLevel));
    }

    public int getMorphIconSizeDefault() {
        return morphIconSizeDefault;
    }

    /**
     * In folder state the cell width comes from the resource value, not the computed cellWidth,
     * with the same level scaling.
     */
    public int getScaledCellWidth() {
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isFolderState((FenvaTecLauncher.LauncherState2) null)) {
            return getExploreCellWidth();
        }
        return (int) (cellWidth * LayoutSwitchHelper.getScale(iconSizeLevel));
    }

    public int getScaledCellHeight() {
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isFolderState((FenvaTecLauncher.LauncherState2) null)) {
            return getExploreCellHeight();
        }
        return (int) (cellHeight * LayoutSwitchHelper.getScale(iconSizeLevel));
    }

    public int getExploreCellWidth() {
        int cellWidth = LauncherApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width_explore);
        return (int) (cellWidth * LayoutSwitchHelper.getScale(iconSizeLevel));
    }

    public int getExploreCellHeight() {
        int cellHeight = LauncherApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.workspace_cell_height_explore);
        return (int) (cellHeight * LayoutSwitchHelper.getScale(iconSizeLevel));
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public float getDisplayDensity() {
        return displayDensity;
    }

    /**
     * 是否出海
     *
     * @return
     */
    public boolean isOverseas() {
        return isOverseas;
    }

    public boolean isCurvedScreen() {
        return isCurvedScreen;
    }

    public Uri getContentUri() {
        return UriProvider.getInstance().getContentUri();
    }

    public boolean isLauncherReady() {
        return launcherReady;
    }

    /**
     * Clears the ready and loading flags and stops observing settings; a later
     * initConfigBySystemSettings registers the observer again.
     */
    public void destroy() {
        launcherReady = false;
        endLoading();
        whiteListManager.release();
        appContext.getContentResolver().unregisterContentObserver(settingsObserver);
        WidgetManager.getInstance(appContext).release();
    }

    /**
     * True only when the cache holds a non-empty layout item map.
     */
    public boolean hasLayoutItems() {
        HashMap<Integer, List<ProjectItemInfo>> map = getInstance().getSettingsCache().getLayoutItemMap();
        return map != null && map.size() > 0;
    }

    /**
     * Takes characters 2 to 5 of the project name as a number; names under 6 characters give
     * false. The result is true below 1950 except 1938, and true for exactly 1990. "XY1920" gives
     * true, "XY1938" and "XY2069" give false, and a non-numeric part gives false.
     */
    public boolean isOldProject() {
        String projectId = getInstance().getSettingsCache().getProjectName();
        if (projectId != null && projectId.length() >= 6) {
            String projectStr = projectId.substring(2, 6);
            Logger.debug(TAG, "projectStr: " + projectStr);
            try {
                int projectInt = Integer.valueOf(projectStr);
                if (projectInt < 1950 && projectInt != 1938
                        || projectInt == 1990) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.warn(TAG, "integer valueOf", e);
                return false;
            }

        }
        return false;
    }

    /**
     * True only when the named package carries the boolean meta-data set to true; a missing
     * package or missing meta-data gives false.
     */
    public boolean checkNotSupportBlurWallpaper() {
        try {
            ApplicationInfo appInfo =
                    InputMethodUtils.getPackageManager().getApplicationInfo(
                            "com.vivo.mirafen", PackageManager.GET_META_DATA);
            boolean value = appInfo.metaData.getBoolean("vivo.mirafen.support.wallpaper");
            Logger.debug(TAG, "isNotSupportBlurWallpaper " + value);
            if (value == true) {
                return true;
            }
        } catch (Exception e) {
            if (Logger.isDebug) {
                Logger.warn(TAG, "get info from package, catch NameNotFoundException");
            }
        }
        return false;
    }

    /**
     * Widget cells and default widget cells are square, each side taken from one resource
     * dimension.
     */
    public void initAllWidgetCell() {
        if (LauncherApplication.getApplication() == null) {
            Logger.info(TAG, "initAllWidgetCell LauncherApplication.getApplication() == null");
            return;
        }
        Resources resources = LauncherApplication.getApplication().getResources();
        widgetCellHeight = widgetCellWidth = resources.getDimensionPixelSize(R.dimen.all_widget_cell_width);

        defaultWidgetCellHeight = defaultWidgetCellWidth = resources.getDimensionPixelSize(R.dimen.default_cellLayout_width_for_widget_spanXY);

        widgetTitleHeight = resources.getDimensionPixelSize(R.dimen.all_widget_title_height);
        widgetMaxSize = resources.getDimensionPixelSize(R.dimen.all_widget_max_size);
        Logger.debug(TAG, "initAllWidgetCell mWidgetCellWidth = " + widgetCellWidth
                + ", mWidgetCellHeight = " + widgetCellHeight
                + ", mWidgetMaxSize = " + widgetMaxSize);
    }

    public void setHomeScreenLocked(boolean homeScreenLocked) {
        this.homeScreenLocked = homeScreenLocked;
    }

    public VSWhiteListManager getWhiteListManager() {
        return whiteListManager;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public SettingsCache getSettingsCache() {
        return settingsCache;
    }

    public void setOverlayAllowed(boolean overlayAllowed) {
        this.overlayAllowed = overlayAllowed;
    }

    public CellConfig getCellConfig() {
        return cellConfig;
    }

    public void setBlurDisabled(boolean blurDisabled) {
        this.blurDisabled = blurDisabled;
    }

    /**
     * The loading flag is volatile, so its value is visible at once to threads polling isLoading.
     */
    public void endLoading() {
        Logger.debug(TAG, "endLoading");
        loading = false;
    }

    public void startLoading() {
        Logger.debug(TAG, "startLoading");
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getCellLayoutCellX() {
        return cellLayoutCellX;
    }

    public int getCellLayoutCellY() {
        return cellLayoutCellY;
    }

    public int getDefaultCellX() {
        return defaultCellX;
    }

    public int getDefaultCellY() {
        return defaultCellY;
    }

    public int getWorkspaceColumns() {
        return workspaceColumns;
    }

    public int getWorkspaceRows() {
        return workspaceRows;
    }

    public int getSettingsCellCountX() {
        return settingsCache.getCellCountX();
    }

    /**
     * Must write the same fields in the same order and widths as the Parcel constructor reads:
     * booleans as one byte each, density as a float, strings as strings. A field added to one side
     * must be added at the same position on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (launcherReady ? 1 : 0));
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeByte((byte) (firstLoad ? 1 : 0));
        dest.writeString(customizeFlag);
        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);
        dest.writeInt(wallpaperBlurHeight);
        dest.writeFloat(displayDensity);
        dest.writeInt(cellLayoutCellX);
        dest.writeInt(cellLayoutCellY);
        dest.writeInt(defaultCellX);
        dest.writeInt(defaultCellY);
        dest.writeInt(titleFontSize);
        dest.writeInt(appIconSize);
        dest.writeInt(iconSizeLevel);
        dest.writeInt(defaultStyleId);
        dest.writeInt(backIconTitlePadding);
        dest.writeInt(cellWidth);
        dest.writeInt(cellHeight);
        dest.writeInt(widthGap);
        dest.writeInt(heightGap);
        dest.writeInt(workspaceCellWidth);
        dest.writeInt(allAppIconWidth);
        dest.writeInt(allAppIconHeight);
        dest.writeInt(folderCellWidth);
        dest.writeInt(hotseatGapX);
        dest.writeInt(hotseatGapY);
        dest.writeInt(workspaceColumns);
        dest.writeInt(workspaceRows);
        dest.writeInt(folderColumnWidth);
        dest.writeInt(folderCellHeight);
        dest.writeInt(folderGapLeftRight);
        dest.writeInt(folderCellGapHeight);
        dest.writeInt(hotseatCount);
        dest.writeInt(drawerColumns);
        dest.writeInt(hotseatCellWidth);
        dest.writeInt(hotseatCellHeight);
        dest.writeInt(hotseatOffset);
        dest.writeInt(statusBarHeight);
        dest.writeInt(fullscreenHeight);
        dest.writeInt(layoutMode);
        dest.writeByte((byte) (cycleScrollEnabled ? 1 : 0));
        dest.writeByte((byte) (isFullScreenMode ? 1 : 0));
        dest.writeByte((byte) (lockDrag ? 1 : 0));
        dest.writeByte((byte) (showWorkspaceLabel ? 1 : 0));
        dest.writeByte((byte) (hasSettingsSwitch ? 1 : 0));
        dest.writeByte((byte) (showDrawerIcon ? 1 : 0));
        dest.writeByte((byte) (isHotseatHidden ? 1 : 0));
        dest.writeByte((byte) (seeFromDesktop ? 1 : 0));
        dest.writeByte((byte) (nightModeUsed ? 1 : 0));
        dest.writeByte((byte) (enhancedDynamicEffects ? 1 : 0));
        dest.writeByte((byte) (requirePassword ? 1 : 0));
        dest.writeByte((byte) (isNewDesktopEnabled ? 1 : 0));
        dest.writeInt(style);
        dest.writeByte((byte) (isDefaultStyle ? 1 : 0));
        dest.writeByte((byte) (isDemoMode ? 1 : 0));
        dest.writeByte((byte) (isDemoDesktopB ? 1 : 0));
        dest.writeByte((byte) (flagE ? 1 : 0));
        dest.writeByte((byte) (flagF ? 1 : 0));
        dest.writeString(deviceModel);
        dest.writeByte((byte) (isOverseas ? 1 : 0));
        dest.writeByte((byte) (isCurvedScreen ? 1 : 0));
        dest.writeByte((byte) (isNotSupportBlurWallpaper ? 1 : 0));
        dest.writeInt(iconStyleCode);
        dest.writeByte((byte) (layoutDirty ? 1 : 0));
    }

    /**
     * A custom layout turns cycle scrolling off whatever the setting says.
     */
    public boolean isCycleScrollEnabled() {
        if (DeviceUtils2.isCustomLayout()) {
            return false;
        }
        return cycleScrollEnabled;
    }

    public boolean isFullScreenMode() {
        return isFullScreenMode;
    }

    public boolean isLockDrag() {
        Logger.debug(TAG, "isLockDrag " + lockDrag);
        return lockDrag;
    }
}
