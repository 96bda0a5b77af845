package com.evmerel.launcher2.environment;

import app.workspace.table.TableManager;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import app.deform.DoubleDesktopManager;
import app.util3.SpProxy;
import app.workspace2.DefaultWorkspaceManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;
import home.HomeManager;
import launcher.config.LauncherConfig;

/**
 * The launcher's environment: the screen and grid metrics, the desktop style in use and the
 * switches every part of the launcher reads.
 *
 * One instance lives in each process; LauncherApplication calls init() first. The values are kept
 * in a Bundle that is loaded from the "launcher_environment" preferences: every setter stores its
 * value there and in the preferences, and the getter of the same name reads it back, so a value
 * set once holds across restarts. Values nobody has set read as their default. The screen values
 * come from the display itself; the drag lock is read from the preference its settings write. The object is Parcelable so that the up-slide service
 * (GestureHelper.setEnvironment) sees the same values as the launcher.
 */
public class LauncherEnvironmentManager implements Parcelable {
    private static final String TAG = "Launcher.EnvironmentManager";
    public static final String PREFS_NAME = "launcher_environment";

    /** Index of the first and second desktop, as getStyle(int) and getLauncherStyleAt(int) take it. */
    public static final int LAUNCHER_ONE = 0;
    public static final int LAUNCHER_TWO = 1;

    /** Debug switch of the SelriLio gesture parameters, read once by SelriLioProvider. */
    public static boolean sNormalSelriLioDebug = false;

    private static volatile LauncherEnvironmentManager sInstance;
    private static volatile boolean sDebugMode;

    public Context context;
    private SharedPreferences prefs;
    private final Bundle values = new Bundle();
    private final HashMap<String, Config> sections = new HashMap<>();
    private final HashMap<String, HashMap<String, Integer>> numberMaps = new HashMap<>();
    private final HashMap<String, HashMap<String, Boolean>> flagMaps = new HashMap<>();

    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int densityDpi;
    private float density;

    private WhiteListManager whiteListManager;
    private DefaultWorkspaceManager defaultWorkspaceManager;
    private HomeManager homeManager;

    public static final Creator<LauncherEnvironmentManager> CREATOR = new Creator<LauncherEnvironmentManager>() {
        @Override
        public LauncherEnvironmentManager createFromParcel(Parcel in) {
            return new LauncherEnvironmentManager(in);
        }

        @Override
        public LauncherEnvironmentManager[] newArray(int size) {
            return new LauncherEnvironmentManager[size];
        }
    };

    private LauncherEnvironmentManager(Context context) {
        this.context = context;
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        reload();
    }

    private LauncherEnvironmentManager(Parcel in) {
        screenWidth = in.readInt();
        screenHeight = in.readInt();
        statusBarHeight = in.readInt();
        densityDpi = in.readInt();
        density = in.readFloat();
        Bundle b = in.readBundle(getClass().getClassLoader());
        if (b != null) {
            values.putAll(b);
        }
    }

    /** Creates the process's instance for the application context; later calls keep the first one. */
    public static void init(Context context) {
        synchronized (LauncherEnvironmentManager.class) {
            if (sInstance == null || sInstance.context == null) {
                sInstance = new LauncherEnvironmentManager(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
            }
        }
    }

    /**
     * The process's instance. Code that runs before init() gets an instance without preferences,
     * measured from the system display; init() then replaces it.
     */
    public static LauncherEnvironmentManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherEnvironmentManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherEnvironmentManager((Context) null);
                }
            }
        }
        return sInstance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);
        dest.writeInt(statusBarHeight);
        dest.writeInt(densityDpi);
        dest.writeFloat(density);
        dest.writeBundle(values);
    }

    // ---- the value store ----

    /** Re-reads the stored values and measures the display again. */
    public void reload() {
        if (prefs != null) {
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                putValue(e.getKey(), e.getValue());
            }
        }
        initScreenSize();
    }

    private void putValue(String key, Object v) {
        synchronized (values) {
            if (v instanceof Boolean) {
                values.putBoolean(key, (Boolean) v);
            } else if (v instanceof Integer) {
                values.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                values.putLong(key, (Long) v);
            } else if (v instanceof Float) {
                values.putFloat(key, (Float) v);
            } else if (v == null) {
                values.remove(key);
            } else {
                values.putString(key, String.valueOf(v));
            }
        }
    }

    /** Keeps a value under its key, in memory and in the preferences. */
    public void store(String key, Object v) {
        putValue(key, v);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (v instanceof Boolean) {
            editor.putBoolean(key, (Boolean) v);
        } else if (v instanceof Integer) {
            editor.putInt(key, (Integer) v);
        } else if (v instanceof Long) {
            editor.putLong(key, (Long) v);
        } else if (v instanceof Float) {
            editor.putFloat(key, (Float) v);
        } else if (v == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(v));
        }
        editor.apply();
    }

    private Object raw(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public boolean flag(String key, boolean def) {
        Object v = raw(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            return Boolean.parseBoolean((String) v);
        }
        return def;
    }

    public int number(String key, int def) {
        Object v = raw(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public float fraction(String key, float def) {
        Object v = raw(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof String) {
            try {
                return Float.parseFloat((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public String text(String key, String def) {
        Object v = raw(key);
        return v != null ? String.valueOf(v) : def;
    }

    /** The named group of switches; its members read this manager's values under "group.name". */
    public Config section(String group) {
        synchronized (sections) {
            Config c = sections.get(group);
            if (c == null) {
                c = new Config(group);
                sections.put(group, c);
            }
            return c;
        }
    }

    /** A per-key table kept by name (icon states, badge states); callers fill and read it. */
    public HashMap<String, Integer> mapOf(String name) {
        synchronized (numberMaps) {
            HashMap<String, Integer> map = numberMaps.get(name);
            if (map == null) {
                map = new HashMap<>();
                numberMaps.put(name, map);
            }
            return map;
        }
    }

    public HashMap<String, Boolean> flagMapOf(String name) {
        synchronized (flagMaps) {
            HashMap<String, Boolean> map = flagMaps.get(name);
            if (map == null) {
                map = new HashMap<>();
                flagMaps.put(name, map);
            }
            return map;
        }
    }

    // ---- debug and device ----

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    /** True on devices with less than 4 GB of memory. */
    public static boolean isRamLess4G() {
        LauncherEnvironmentManager env = getInstance();
        if (env.context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) env.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem < 4L * 1024 * 1024 * 1024;
    }

    /** True when the display's smaller side is under 360 dp. */
    public static boolean isSmallScreen() {
        LauncherEnvironmentManager env = getInstance();
        return Math.min(env.screenWidth, env.screenHeight) / env.density < 360;
    }

    /** The density the launcher asks app icons in (a DisplayMetrics density dpi). */
    public static int getIconDensity() {
        LauncherEnvironmentManager env = getInstance();
        if (env.context != null) {
            ActivityManager am = (ActivityManager) env.context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getLauncherLargeIconDensity();
        }
        return env.densityDpi;
    }

    /** The display's density bucket. */
    public static int getDpiBucket() {
        return getInstance().densityDpi;
    }

    public int getAndroidLevel() {
        return Build.VERSION.SDK_INT;
    }

    // ---- the display ----

    /** Measures the display: size, density and the status bar. */
    public void initScreenSize() {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        density = dm.density;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : Math.round(24 * density);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public float getScreenDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getCurrentDensity() {
        return densityDpi;
    }

    public boolean isLandscape() {
        if (context != null) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return screenWidth > screenHeight;
    }

    public boolean isRtl() {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isNightMode() {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isNightModeUsed() {
        return isNightMode();
    }

    // ---- the loading state ----

    private volatile boolean loading;
    private volatile boolean loadCompleted;

    private volatile boolean initialized;

    /** True once the launcher has accepted this environment (Launcher.onCreate sets it). */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean value) {
        initialized = value;
    }

    /** True once init() has given this environment its application context. */
    public boolean isEnvironmentReady() {
        return context != null;
    }

    /** True from startLoader's start of a load until the load ends (startLoader refuses a second start meanwhile). */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        loading = value;
    }

    public boolean isLauncherLoading() {
        return loading;
    }

    public void clearLoadingFlags() {
        loading = false;
    }

    public void markLoadFinished() {
        loading = false;
        loadCompleted = true;
    }

    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    public boolean isLauncherReady() {
        return loadCompleted;
    }

    /** Whether this is the first load after install or a reset; true until saveLoadedState(). */
    public boolean isFirstLoad() {
        return flag("FirstLoad", true);
    }

    public void setFirstLoad(boolean value) {
        store("FirstLoad", value);
    }

    public boolean isFirstLoading() {
        return flag("FirstLoading", false);
    }

    /** Records that the first load has been done, so later starts are not first loads. */
    public void saveLoadedState() {
        store("FirstLoad", false);
    }

    /** Re-reads the first-load mark from the preferences. */
    public void readFirstLoadFromSP() {
        if (prefs != null && prefs.contains("FirstLoad")) {
            putValue("FirstLoad", prefs.getBoolean("FirstLoad", true));
        }
    }

    /** A desktop (re)load starts or ends; the version is the layout version it loads. */
    public void notifyDesktopLoading(boolean value, int version) {
        loading = value;
    }

    // ---- the grid ----

    /** The desktop grid: simple mode's screen is 3x4 (as SimpleControllerManager.checkAndApplyLayout checks), else the chosen one. */
    public int getCellCountX() {
        return isSimpleMode() ? 3 : number("CellCountX", 4);
    }

    public int getCellCountY() {
        return isSimpleMode() ? 4 : number("CellCountY", 6);
    }

    /** The launcher icon size the system gives (ActivityManager), unless one was set. */
    public int getIconSize() {
        int stored = number("IconSize", 0);
        if (stored > 0) {
            return stored;
        }
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getLauncherLargeIconSize();
        }
        return Math.round(48 * density);
    }

    public int getPageMarginStart() {
        return Math.round(fraction("PageMarginStart", 16 * density));
    }

    /** The width of one workspace cell: the page width inside its margins split into columns. */
    public int getCellWidth() {
        int stored = number("CellWidth", 0);
        if (stored > 0) {
            return stored;
        }
        return Math.round((screenWidth - 2 * getPageMarginStart()) / Math.max(1, getCellCountX()));
    }

    public int getCellWidth(int layoutType) {
        return number("CellWidth." + layoutType, getCellWidth());
    }

    /** The height of one workspace cell: the screen below the status bar split into rows plus the dock row. */
    public int getCellHeight() {
        int stored = number("CellHeight", 0);
        if (stored > 0) {
            return stored;
        }
        return (screenHeight - statusBarHeight) / Math.max(1, getCellCountY() + 1);
    }

    public int getCellHeight(int layoutType) {
        return number("CellHeight." + layoutType, getCellHeight());
    }

    // ---- the provider's tables ----

    /** The favourites table of the launcher provider. */
    /** The items' table (intent, type, badge and install columns): the attribute table of the provider. */
    public Uri getFavoritesUri() {
        return TableManager.getDrawerTable().getUri();
    }

    public Uri getContentUri() {
        return getFavoritesUri();
    }

    /** One favourites row. */
    public Uri getItemUri(Object id) {
        return Uri.withAppendedPath(getFavoritesUri(), String.valueOf(id));
    }

    public Uri getFavoriteContentUri(Object id) {
        return getItemUri(id);
    }

    public Uri getScreensUri() {
        return Uri.parse("content://" + LauncherProvider.AUTHORITY + "/screens");
    }

    /** The all-apps attribute table. */
    public Uri getAllAppsContentUri() {
        return Uri.parse("content://" + LauncherProvider.AUTHORITY + "/attribute");
    }

    // ---- the managers this environment holds ----

    /** The favourites provider of this process, when it runs here. */
    public LauncherProvider getLauncherProvider() {
        if (context == null) {
            return null;
        }
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(LauncherProvider.AUTHORITY);
        if (client == null) {
            return null;
        }
        ContentProvider provider = client.getLocalContentProvider();
        client.close();
        return provider instanceof LauncherProvider ? (LauncherProvider) provider : null;
    }

    public synchronized WhiteListManager getWhiteListManager() {
        if (whiteListManager == null) {
            whiteListManager = new WhiteListManager(context);
        }
        return whiteListManager;
    }

    public LauncherConfig getLauncherConfig() {
        return LauncherConfig.getInstance();
    }

    public synchronized DefaultWorkspaceManager getDefaultWorkspaceManager() {
        if (defaultWorkspaceManager == null) {
            defaultWorkspaceManager = new DefaultWorkspaceManager(context);
        }
        return defaultWorkspaceManager;
    }

    /** The default workspace, as the folder and favourite code reads it. */
    public DefaultWorkspaceManager getFolderModel() {
        return getDefaultWorkspaceManager();
    }

    public synchronized HomeManager getHomeManager() {
        if (homeManager == null) {
            homeManager = new HomeManager(context);
        }
        return homeManager;
    }

    public Launcher getLauncher() {
        return Launcher.getInstance();
    }

    /** The manager that hands out the launcher: this environment. */
    public LauncherEnvironmentManager getLauncherManager() {
        return this;
    }

    /** The launcher activity is going away: the white list stops listening for its changes. */
    public void onDestroy() {
        if (whiteListManager != null) {
            whiteListManager.unregisterBroadcastReceiver();
        }
    }

    public LauncherLoadManager getLoadManager() {
        return LauncherLoadManager.getInstance(context);
    }

    /** The desktop takes the mode: the launcher empties its pages and hotseat, as for a layout style change, before the rebind. */
    public void applyDesktopMode(int arg0, boolean arg1, boolean arg2, boolean arg3) {
        store("CurrentDesktopMode", arg0);
        Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.runOnUiThread(() -> launcher.desktopLayoutStyleChanged(0));
        }
    }

    public void applyDeviceState(Object arg0) {
        store("ApplyDeviceState.0", arg0);
    }

    public void applyIconStyle(int arg0) {
        store("ApplyIconStyle.0", arg0);
    }

    /**
     * The style settings apply a style to the desktop in use; the launcher empties its pages and hotseat (in scene
     * arg4) and sets its drawer up for the style, as at its start, and the desktop reloads in it (the loader's style
     * switch), as a folder-mode switch reloads, and the load's end closes the settings' loading dialog.
     */
    public void applyStyle(int arg0, boolean arg1, boolean arg2, boolean arg3, int arg4, boolean arg5) {
        setLauncherStyle(arg0, arg1, arg2, arg3);
        Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.runOnUiThread(() -> {
                launcher.desktopLayoutStyleChanged(arg4);
                launcher.getDrawerContainer().setDrawerType(!isLoadDefaultEnvironment() ? 2 : 1);
                launcher.getDrawerContainer().initAppContainerView();
            });
        }
        getLoadManager().restartLoaderWithSwitches(false, false, true);
    }

    public boolean canOblaLinShow(boolean arg0) {
        return flag("CanOblaLinShow." + arg0, flag("CanOblaLinShow", true));
    }

    public boolean clearSomePresenter() {
        return flag("ClearSomePresenter", false);
    }

    public int getAddAppStyle() {
        return number("AddAppStyle", 0);
    }

    public int getAllAppCellHeight() {
        return number("AllAppCellHeight", 0);
    }

    public int getAllAppCellWidth() {
        return number("AllAppCellWidth", 0);
    }

    public int getAllAppsIconWidth() {
        return number("AllAppsIconWidth", 0);
    }

    public int getAllAppsMode() {
        return number("AllAppsMode", 0);
    }

    public int getAllAppsStyle() {
        return number("AllAppsStyle", 0);
    }

    public int getAllWidgetColumnCount() {
        return number("AllWidgetColumnCount", 0);
    }

    public int getAltGapX() {
        return number("AltGapX", 0);
    }

    public int getAltGapY() {
        return number("AltGapY", 0);
    }

    public int getAltIconHeight() {
        return number("AltIconHeight", 0);
    }

    public int getAltIconWidth() {
        return number("AltIconWidth", 0);
    }

    public Config getAnimConfig() {
        return section("AnimConfig");
    }

    public Config getAnimPolicy() {
        return section("AnimPolicy");
    }

    public Config getAnimationConfig() {
        return section("AnimationConfig");
    }

    public Config getAnimationSettings() {
        return section("AnimationSettings");
    }

    public float getAppIconSize() {
        return fraction("AppIconSize", 0f);
    }

    public int getAppSortType() {
        return number("DrawerSortType", 0);
    }

    public int getAppWidgetHostId() {
        return number("AppWidgetHostId", 0);
    }

    public int getAppWidgetHostId(boolean arg0) {
        return number("AppWidgetHostId." + arg0, number("AppWidgetHostId", 0));
    }

    public int getAuthorityStatus() {
        return number("AuthorityStatus", 0);
    }

    public HashMap<String, Boolean> getBadgeSettings(ItemInfo2 arg0) {
        return flagMapOf("BadgeSettings");
    }

    public HashMap<String, Boolean> getBadgeState(ItemInfo2 arg0) {
        return flagMapOf("BadgeState");
    }

    public HashMap<String, Integer> getBadgeStatusMap() {
        return mapOf("BadgeStatusMap");
    }

    public Config getBlurConfig() {
        return section("BlurConfig");
    }

    public int getBottomPadding() {
        return number("BottomPadding", 0);
    }

    public int getCameraBubbletState() {
        return number("CameraBubbletState", 0);
    }

    public int getCellBaseSize() {
        return number("CellBaseSize", 0);
    }

    public int getCellGap() {
        return number("CellGap", 0);
    }

    public int getCellGapHeight() {
        return number("CellGapHeight", 0);
    }

    public int getCellGapWidth() {
        return number("CellGapWidth", 0);
    }

    public int getCellGapX(int arg0) {
        return number("CellGapX." + arg0, number("CellGapX", 0));
    }

    public int getCellGapY(int arg0) {
        return number("CellGapY." + arg0, number("CellGapY", 0));
    }

    public int getCellHeightByType(int arg0) {
        return number("CellHeightByType." + arg0, number("CellHeightByType", 0));
    }

    public int getCellHeightFor(int arg0) {
        return number("CellHeightFor." + arg0, number("CellHeightFor", 0));
    }

    public int getCellHeightForLayout(int arg0) {
        return number("CellHeightForLayout." + arg0, number("CellHeightForLayout", 0));
    }

    public int getCellHeightOf(int arg0) {
        return number("CellHeightOf." + arg0, number("CellHeightOf", 0));
    }

    public int getCellHeightPx() {
        return number("CellHeightPx", 0);
    }

    public Config getCellHelper() {
        return section("CellHelper");
    }

    public int getCellPaddingHeight(Object arg0) {
        return number("CellPaddingHeight." + arg0, number("CellPaddingHeight", 0));
    }

    public int getCellPaddingWidth(Object arg0) {
        return number("CellPaddingWidth." + arg0, number("CellPaddingWidth", 0));
    }

    public int getCellSize() {
        return number("CellSize", 0);
    }

    public int getCellWidthByType(int arg0) {
        return number("CellWidthByType." + arg0, number("CellWidthByType", 0));
    }

    public int getCellWidthFor(int arg0) {
        return number("CellWidthFor." + arg0, number("CellWidthFor", 0));
    }

    public int getCellWidthForLayout(int arg0) {
        return number("CellWidthForLayout." + arg0, number("CellWidthForLayout", 0));
    }

    public int getCellWidthOf(int arg0) {
        return number("CellWidthOf." + arg0, number("CellWidthOf", 0));
    }

    public int getCellWidthPx() {
        return number("CellWidthPx", 0);
    }

    public Config getClockSettings() {
        return section("ClockSettings");
    }

    public int getCloneTipMode() {
        return number("CloneTipMode", 0);
    }

    public int getColumnCount() {
        return number("ColumnCount", 0);
    }

    public int getColumnGap(int arg0) {
        return number("ColumnGap." + arg0, number("ColumnGap", 0));
    }

    public Config getConfig() {
        return section("Config");
    }

    public Config getConfigHelper() {
        return section("ConfigHelper");
    }

    public Config getConfigManager() {
        return section("ConfigManager");
    }

    public int getCopilotMode() {
        return number("CopilotMode", 0);
    }

    public int getCountX() {
        return number("CountX", 0);
    }

    public int getCountY() {
        return number("CountY", 0);
    }

    public int getCurWorkspaceType() {
        return number("CurWorkspaceType", 0);
    }

    /** The grid in use (simple mode checks it for 3x4). */
    public int getCurrentCellX() {
        return getCellCountX();
    }

    public int getCurrentCellY() {
        return getCellCountY();
    }

    public Config getCurrentConfig() {
        return section("CurrentConfig");
    }

    public int getCurrentDesktopIndex() {
        return number("CurrentDesktopIndex", 0);
    }

    public int getCurrentDesktopMode() {
        return number("CurrentDesktopMode", 0);
    }

    public int getCurrentFolderMode() {
        return number("CurrentFolderMode", 0);
    }

    public int getCurrentIconSize() {
        return number("CurrentIconSize", 0);
    }

    /** The style (0 classic, 1 drawer) of the desktop in use. */
    public int getCurrentLauncherStyle() {
        return getLauncherStyle(DoubleDesktopManager.currentDesktopIndex);
    }

    public int getCurrentOrigin() {
        return number("CurrentOrigin", 0);
    }

    public int getCurrentTableStyle() {
        return getCurrentLauncherStyle();
    }

    public int getCurrentType() {
        return number("CurrentType", 0);
    }

    public int getCurrentWidgetType() {
        return number("CurrentWidgetType", 0);
    }

    public int getCylinderSegmentCount() {
        return number("CylinderSegmentCount", 0);
    }

    public int getDbFolderMode() {
        return number("DbFolderMode", 0);
    }

    public int getDefaultCellX() {
        return number("DefaultCellX", 0);
    }

    public int getDefaultCellY() {
        return number("DefaultCellY", 0);
    }

    public int getDefaultColumnCount() {
        return number("DefaultColumnCount", 0);
    }

    public int getDefaultContentScale() {
        return number("DefaultContentScale", 0);
    }

    public int getDefaultDesktopIndex() {
        return number("DefaultDesktopIndex", 0);
    }

    public int getDefaultIconSize() {
        return number("DefaultIconSize", 0);
    }

    public int getDesiredIconSize() {
        return number("DesiredIconSize", 0);
    }

    public int getDeskStyle() {
        return number("DeskStyle", 0);
    }

    public int getDesktopIndex() {
        return number("DesktopIndex", 0);
    }

    public Config getDesktopModeManager() {
        return section("DesktopModeManager");
    }

    public int getDesktopStateInfo() {
        return number("DesktopStateInfo", 0);
    }

    public int getDesktopStyle() {
        return number("DesktopStyle", 0);
    }

    public int getDesktopStyleKey() {
        return number("DesktopStyleKey", 0);
    }

    public Config getDeviceConfig() {
        return section("DeviceConfig");
    }

    public Config getDeviceInfo() {
        return section("DeviceInfo");
    }

    public int getDeviceLevel() {
        return number("DeviceLevel", 0);
    }

    public Config getDisplayConfig() {
        return section("DisplayConfig");
    }

    public int getDisplayMode() {
        return number("DisplayMode", 0);
    }

    public int getDisplayStyle() {
        return number("DisplayStyle", 0);
    }

    public int getDrawerAppsStyle() {
        return number("DrawerAppsStyle", 0);
    }

    public int getDrawerBgMode() {
        return number("DrawerBgMode", 0);
    }

    public Config getDrawerConfig() {
        return section("DrawerConfig");
    }

    public boolean getDrawerLayoutStyle() {
        return isDrawerStyle();
    }

    public int getDrawerMode() {
        return number("DrawerMode", 0);
    }

    public int getDrawerOpenType() {
        return number("DrawerOpenType", 0);
    }

    public int getDrawerSortType() {
        return number("DrawerSortType", 0);
    }

    /** How the screen flashes for an incoming call; 0 when never set. */
    public int getCallFlashType() {
        return number("CallFlashType", 0);
    }

    /** The status bar style chosen for the desktop; 0 when never set. */
    public int getStatusBarType() {
        return number("StatusBarType", 0);
    }

    /** The desktop deform type applied last; 0 when none was applied. */
    public int getDeformLastType() {
        return number("DeformLastType", 0);
    }

    /** The wallpaper style kept for a deform type; 0 when none was kept. */
    public int getDeformWallpaperStyle(int deformType) {
        return number("DeformWallpaperStyle" + deformType, 0);
    }

    /** Whether apps draw under the display cutout: 1 on, 0 off. */
    public int getDrawUnderState() {
        return number("DrawUnderState", 0);
    }

    /** How apps draw under the display cutout, when getDrawUnderState is on; 0 when never set. */
    public int getDrawUnderMode() {
        return number("DrawUnderMode", 0);
    }

    public int getDrawerStyle() {
        return number("DrawerSortType", 0);
    }

    public int getDrawerStyleChoice() {
        return number("DrawerStyleChoice", 0);
    }

    public int getDrawerStyleHeight() {
        return number("DrawerStyleHeight", 0);
    }

    public int getDrawerStyleWidth() {
        return number("DrawerStyleWidth", 0);
    }

    public Config getDynamicClockConfig() {
        return section("DynamicClockConfig");
    }

    public HashMap<String, Integer> getDynamicIconIndexMap() {
        return mapOf("DynamicIconIndexMap");
    }

    public Config getEnvConfig() {
        return section("EnvConfig");
    }

    public Config getEnvironmentConfig() {
        return section("EnvironmentConfig");
    }

    public Config getFeatureConfig() {
        return section("FeatureConfig");
    }

    public int getFolderCellCountX() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderCellCountY() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderCellGap() {
        return number("FolderCellGap", 0);
    }

    public int getFolderCellGapX() {
        return number("FolderCellGapX", 0);
    }

    public int getFolderCellGapY() {
        return number("FolderCellGapY", 0);
    }

    public int getFolderCellHeight() {
        return number("FolderCellHeight", 0);
    }

    public int getFolderCellWidth() {
        return number("FolderCellWidth", 0);
    }

    public int getFolderColumnCount() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderCountX() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderCountY() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderHeightGap() {
        return number("FolderHeightGap", 0);
    }

    public int getFolderIconHeight() {
        return number("FolderIconHeight", 0);
    }

    public int getFolderIconWidth() {
        return number("FolderIconWidth", 0);
    }

    public int getFolderMode() {
        return number("FolderMode", 0);
    }

    public int getFolderModeSetting() {
        return getFolderMode();
    }

    public int getFolderRowCount() {
        return getFolderMode() == 1 ? 4 : 3;
    }

    public int getFolderStyle() {
        return number("FolderStyle", 0);
    }

    public int getFolderWidthGap() {
        return number("FolderWidthGap", 0);
    }

    public int getGapXDefault() {
        return number("GapXDefault", 0);
    }

    public int getGapXForLayout(int arg0) {
        return number("GapXForLayout." + arg0, number("GapXForLayout", 0));
    }

    public int getGapYDefault() {
        return number("GapYDefault", 0);
    }

    public int getGapYForLayout(int arg0) {
        return number("GapYForLayout." + arg0, number("GapYForLayout", 0));
    }

    public Config getGlobalConfig() {
        return section("GlobalConfig");
    }

    /** The widget detail's height in a half-open panel (dimen all_widget_half_height). */
    public int getHalfDetailHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.all_widget_half_height);
    }

    public int getHeightForSizeStyle(int arg0) {
        return number("HeightForSizeStyle." + arg0, number("HeightForSizeStyle", 0));
    }

    public int getHeightGap() {
        return number("HeightGap", 0);
    }

    public int getHeightGap(int arg0) {
        return number("HeightGap." + arg0, number("HeightGap", 0));
    }

    public int getHeightGapFor(int arg0) {
        return number("HeightGapFor." + arg0, number("HeightGapFor", 0));
    }

    public int getHeightGapOf(int arg0) {
        return number("HeightGapOf." + arg0, number("HeightGapOf", 0));
    }

    public int getHideMode() {
        return number("HideMode", 0);
    }

    public int getHorizontalGap() {
        return number("HorizontalGap", 0);
    }

    public int getHotseatCellHeight() {
        return number("HotseatCellHeight", 0);
    }

    public int getHotseatCellSize() {
        return number("HotseatCellSize", 0);
    }

    public int getHotseatCellWidth() {
        return number("HotseatCellWidth", 0);
    }

    public int getHotseatCountX() {
        return number("HotseatCountX", getCellCountX());
    }

    public int getHotseatCountY() {
        return number("HotseatCountY", 1);
    }

    public int getHotseatIconSize() {
        return number("HotseatIconSize", 0);
    }

    public boolean getHotseatIconStyleMode() {
        return flag("HotseatIconStyleMode", false);
    }

    public int getHotseatIconWidth() {
        return number("HotseatIconWidth", 0);
    }

    public int getHotseatMaxCount() {
        return number("HotseatMaxCount", getHotseatCountX());
    }

    public Config getIconAnimConfig() {
        return section("IconAnimConfig");
    }

    public int getIconAreaHeight() {
        return number("IconAreaHeight", 0);
    }

    public Config getIconBadgeController() {
        return section("IconBadgeController");
    }

    public int getIconHeight() {
        return number("IconHeight", 0);
    }

    public int getIconHeightDefault() {
        return number("IconHeightDefault", getCellHeight());
    }

    public float getIconPadding() {
        return fraction("IconPadding", 0f);
    }

    public int getIconPixelSize() {
        return number("IconPixelSize", 0);
    }

    public int getIconScaleType() {
        return number("IconScaleType", 0);
    }

    public Config getIconShowConfig() {
        return section("IconShowConfig");
    }

    public int getIconSizeLevel() {
        return number("IconSizeLevel", 0);
    }

    public int getIconSizeStyle() {
        return number("IconSizeStyle", 0);
    }

    public int getIconSizeType() {
        return number("IconSizeType", 0);
    }

    public HashMap<String, Integer> getIconStatusMap() {
        return mapOf("IconStatusMap");
    }

    public Config getIconStyleConfig() {
        return section("IconStyleConfig");
    }

    public Config getIconStyleManager() {
        return section("IconStyleManager");
    }

    public int getIconWidth() {
        return number("IconWidth", 0);
    }

    public int getIconWidthDefault() {
        return number("IconWidthDefault", getCellWidth());
    }

    public boolean getIndicatorMenuMode() {
        return flag("IndicatorMenuMode", false);
    }

    public int getIsUpgradeFromOS() {
        return number("IsUpgradeFromOS", 0);
    }

    public int getItemHeight() {
        return number("ItemHeight", 0);
    }

    public int getItemWidth() {
        return number("ItemWidth", 0);
    }

    public int getLandCellHeight() {
        return number("LandCellHeight", 0);
    }

    public int getLandCellWidth() {
        return number("LandCellWidth", 0);
    }

    public int getLandHeightGap() {
        return number("LandHeightGap", 0);
    }

    public int getLandWidthGap() {
        return number("LandWidthGap", 0);
    }

    public int getLandscapeCellHeight() {
        return number("LandscapeCellHeight", 0);
    }

    public int getLandscapeCellWidth() {
        return number("LandscapeCellWidth", 0);
    }

    public int getLandscapeGap() {
        return number("LandscapeGap", 0);
    }

    public int getLandscapeGapX() {
        return number("LandscapeGapX", 0);
    }

    public int getLandscapeGapY() {
        return number("LandscapeGapY", 0);
    }

    public int getLargeIconSize() {
        return number("LargeIconSize", 0);
    }

    public int getLauncherGridType() {
        return number("LauncherGridType", 0);
    }

    public int getLauncherIndex() {
        return number("LauncherIndex", 0);
    }

    public int getLauncherMode() {
        return number("LauncherMode", 0);
    }

    public int getLauncherPosition() {
        return number("LauncherPosition", 0);
    }

    public Config getLauncherSettings() {
        return section("LauncherSettings");
    }

    /** The style of the first or second desktop, as SpProxy stores them (the second defaults to the drawer). */
    public int getLauncherStyle(int arg0) {
        return arg0 == LAUNCHER_TWO ? number("LauncherStyle2", 1) : number("LauncherStyle", 0);
    }

    public int getLauncherStyleAt(int arg0) {
        return number("LauncherStyleAt." + arg0, number("LauncherStyleAt", 0));
    }

    public int getLauncherStyleConfig() {
        return getCurrentLauncherStyle();
    }

    public int getLauncherType() {
        return number("LauncherType", 0);
    }

    public Config getLayerManager() {
        return section("LayerManager");
    }

    public Config getLayoutController() {
        return section("LayoutController");
    }

    public int getLayoutGapX(int arg0) {
        return number("LayoutGapX." + arg0, number("LayoutGapX", 0));
    }

    public int getLayoutGapY(int arg0) {
        return number("LayoutGapY." + arg0, number("LayoutGapY", 0));
    }

    public int getLayoutHeightGap(int arg0) {
        return number("LayoutHeightGap." + arg0, number("LayoutHeightGap", 0));
    }

    public int getLayoutIndex() {
        return number("LayoutIndex", 0);
    }

    public int getLayoutMode() {
        return number("LayoutMode", 0);
    }

    public int getLayoutStepX(int arg0) {
        return number("LayoutStepX." + arg0, number("LayoutStepX", 0));
    }

    public int getLayoutStepY(int arg0) {
        return number("LayoutStepY." + arg0, number("LayoutStepY", 0));
    }

    public int getLayoutStyle() {
        return number("LayoutStyle", 0);
    }

    public int getLayoutWidthGap(int arg0) {
        return number("LayoutWidthGap." + arg0, number("LayoutWidthGap", 0));
    }

    public Config getLoadState() {
        return section("LoadState");
    }

    /** By default a folder takes 288 items, the most FolderSettingsPreference lets a folder hold. */
    public int getMaxFolderCount(boolean arg0) {
        return number("MaxFolderCount." + arg0, number("MaxFolderCount", 288));
    }

    public int getMaxFolderPageCount(boolean arg0) {
        return number("MaxFolderPageCount." + arg0, number("MaxFolderPageCount", 0));
    }

    public int getMaxIconSize() {
        return number("MaxIconSize", getIconSize());
    }

    public int getMaxPageCount(boolean arg0) {
        return number("MaxPageCount." + arg0, number("MaxPageCount", 0));
    }

    public int getMaxPageWidth() {
        return number("MaxPageWidth", 0);
    }

    public int getMaxScreenCount(boolean arg0) {
        return number("MaxScreenCount." + arg0, number("MaxScreenCount", 0));
    }

    public int getMaxWidgetSpan() {
        return number("MaxWidgetSpan", 0);
    }

    public int getMaxWorkspaceCount(boolean arg0) {
        return number("MaxWorkspaceCount." + arg0, number("MaxWorkspaceCount", 0));
    }

    public Config getMenuConfig() {
        return section("MenuConfig");
    }

    public int getMinIconSize() {
        return number("MinIconSize", 0);
    }

    public int getMiraFenSettingType() {
        return number("MiraFenSettingType", 0);
    }

    public int getMirafenScrollMode() {
        return number("MirafenScrollMode", 0);
    }

    public int getMirafenVersion() {
        return number("MirafenVersion", 0);
    }

    public int getMirafenWidth() {
        return number("MirafenWidth", 0);
    }

    public int getMorphIconSizeDefault() {
        return number("MorphIconSizeDefault", 0);
    }

    public int getNotificationMode() {
        return number("NotificationMode", 0);
    }

    public int getOriginFolderCellGap() {
        return number("OriginFolderCellGap", 0);
    }

    public int getOriginFolderCellWidth() {
        return number("OriginFolderCellWidth", 0);
    }

    public int getOriginFolderHeightGap() {
        return number("OriginFolderHeightGap", 0);
    }

    public int getOriginFolderWidthGap() {
        return number("OriginFolderWidthGap", 0);
    }

    public int getOtherIconSize() {
        return number("OtherIconSize", 0);
    }

    public Config getOverlayConfig() {
        return section("OverlayConfig");
    }

    public int getPaddingLeftPx() {
        return number("PaddingLeftPx", 0);
    }

    public int getPaddingTopPx() {
        return number("PaddingTopPx", 0);
    }

    public int getPageGapSize() {
        return number("PageGapSize", 0);
    }

    public int getPageGapY() {
        return number("PageGapY", 0);
    }

    public int getPageWidth() {
        return number("PageWidth", 0);
    }

    public HashMap<String, Integer> getPendingIconChanges() {
        return mapOf("PendingIconChanges");
    }

    public int getPortraitCellWidth() {
        return number("PortraitCellWidth", 0);
    }

    public int getPortraitGap() {
        return number("PortraitGap", 0);
    }

    public int getPreferenceContext() {
        return number("PreferenceContext", 0);
    }

    public int getPreferenceKey() {
        return number("PreferenceKey", 0);
    }

    public int getPrimaryIconSize() {
        return number("PrimaryIconSize", 0);
    }

    public Config getQPGestureFlag() {
        return section("QPGestureFlag");
    }

    public Config getRecentsConfig() {
        return section("RecentsConfig");
    }

    public int getRedrawAppCount() {
        return number("RedrawAppCount", 0);
    }

    public String getRemovedWidgetsKey() {
        return text("RemovedWidgetsKey", "RemovedWidgetsKey");
    }

    public int getReportLevel() {
        return number("ReportLevel", 0);
    }

    public int getRowCount() {
        return number("RowCount", 0);
    }

    public int getRowGap(int arg0) {
        return number("RowGap." + arg0, number("RowGap", 0));
    }

    public int getScreenCellGapX(int arg0) {
        return number("ScreenCellGapX." + arg0, number("ScreenCellGapX", 0));
    }

    public int getScreenCellGapY(int arg0) {
        return number("ScreenCellGapY." + arg0, number("ScreenCellGapY", 0));
    }

    public int getScreenCellHeight(int arg0) {
        return number("ScreenCellHeight." + arg0, number("ScreenCellHeight", 0));
    }

    public int getScreenCellWidth(int arg0) {
        return number("ScreenCellWidth." + arg0, number("ScreenCellWidth", 0));
    }

    public Config getScreenConfig() {
        return section("ScreenConfig");
    }

    public int getScreenMode() {
        return number("ScreenMode", 0);
    }

    public int getScreenModel() {
        return number("ScreenModel", 0);
    }

    public int getScreenScale() {
        return number("ScreenScale", 0);
    }

    public int getScreenScaleValue() {
        return number("ScreenScaleValue", 0);
    }

    public Config getScrollEffectManager() {
        return section("ScrollEffectManager");
    }

    public int getSecondaryIconSize() {
        return number("SecondaryIconSize", 0);
    }

    public int getSettingShortcutState() {
        return number("SettingShortcutState", 0);
    }

    public Config getSettings() {
        return section("Settings");
    }

    public int getShortcutSearchMode() {
        return number("ShortcutSearchMode", 0);
    }

    public boolean getShowFolderTitle(boolean arg0) {
        return flag("ShowFolderTitle." + arg0, flag("ShowFolderTitle", true));
    }

    public boolean getShowHotseatBg() {
        return flag("ShowHotseatBg", true);
    }

    public int getSimpleCellGapX() {
        return number("SimpleCellGapX", 0);
    }

    public int getSimpleCellGapY() {
        return number("SimpleCellGapY", 0);
    }

    public int getSlideDownType() {
        return number("SlideDownType", 0);
    }

    public int getSlideWidgetSwitchOnCount() {
        return number("SlideWidgetSwitchOnCount", 0);
    }

    public float getSliderDownMode() {
        return fraction("SliderDownMode", 0f);
    }

    public int getSliderDownModeValue() {
        return number("SliderDownModeValue", 0);
    }

    public Config getSmallWindowConfig() {
        return section("SmallWindowConfig");
    }

    public int getSortChangeChoice() {
        return number("DrawerSortType", 0);
    }

    public int getSortChoice() {
        return number("DrawerSortType", 0);
    }

    public int getSortType() {
        return number("DrawerSortType", 0);
    }

    public int getSpanGapX() {
        return number("SpanGapX", 0);
    }

    public int getSpanGapY() {
        return number("SpanGapY", 0);
    }

    public int getSpanRangeMax() {
        return number("SpanRangeMax", 0);
    }

    public int getSpanRangeMin() {
        return number("SpanRangeMin", 0);
    }

    public int getSpanStepX() {
        return number("SpanStepX", 0);
    }

    public int getSpanStepY() {
        return number("SpanStepY", 0);
    }

    public boolean getSpringConfig() {
        return flag("SpringConfig", false);
    }

    public int getStoredStyle() {
        return number("StoredStyle", 0);
    }

    public int getStyle(int arg0) {
        return number("Style." + arg0, number("Style", 0));
    }

    public int getSuggestUiState() {
        return number("SuggestUiState", 0);
    }

    public int getSuggestionSwitchState() {
        return number("SuggestionSwitchState", 0);
    }

    public Config getSystemConfig() {
        return section("SystemConfig");
    }

    public Config getSystemInfo() {
        return section("SystemInfo");
    }

    public Config getThemeConfig() {
        return section("ThemeConfig");
    }

    public int getThemeMode() {
        return number("ThemeMode", 0);
    }

    public Config getUXStyleTableManager() {
        return section("UXStyleTableManager");
    }

    public int getUsableWidth() {
        return number("UsableWidth", 0);
    }

    public int getVersionLevel() {
        return number("VersionLevel", 0);
    }

    public float getVerticalGap() {
        return fraction("VerticalGap", 0f);
    }

    public int getViewMode() {
        return number("ViewMode", 0);
    }

    public Config getWallpaperConfig() {
        return section("WallpaperConfig");
    }

    public int getWidgetCellHeight() {
        return number("WidgetCellHeight", 0);
    }

    public int getWidgetCellWidth() {
        return number("WidgetCellWidth", 0);
    }

    public int getWidgetHostId() {
        return number("WidgetHostId", 0);
    }

    public int getWidgetHostId(boolean arg0) {
        return number("WidgetHostId." + arg0, number("WidgetHostId", 0));
    }

    public int getWidthForSizeStyle(int arg0) {
        return number("WidthForSizeStyle." + arg0, number("WidthForSizeStyle", 0));
    }

    public int getWidthGap() {
        return number("WidthGap", 0);
    }

    public int getWidthGap(int arg0) {
        return number("WidthGap." + arg0, number("WidthGap", 0));
    }

    public int getWidthGapFor(int arg0) {
        return number("WidthGapFor." + arg0, number("WidthGapFor", 0));
    }

    public int getWidthGapOf(int arg0) {
        return number("WidthGapOf." + arg0, number("WidthGapOf", 0));
    }

    public int getWorkspaceCellCountX() {
        return number("WorkspaceCellCountX", 0);
    }

    public int getWorkspaceCellCountY() {
        return number("WorkspaceCellCountY", 0);
    }

    public int getWorkspaceCellGapX() {
        return number("WorkspaceCellGapX", 0);
    }

    public int getWorkspaceCellGapY() {
        return number("WorkspaceCellGapY", 0);
    }

    public int getWorkspaceCellWidth() {
        return number("WorkspaceCellWidth", 0);
    }

    public int getWorkspaceHeightGap() {
        return number("WorkspaceHeightGap", 0);
    }

    public int getWorkspaceIconSize() {
        return number("WorkspaceIconSize", 0);
    }

    public boolean getWorkspaceMode() {
        return flag("WorkspaceMode", false);
    }

    public Config getWorkspaceParams() {
        return section("WorkspaceParams");
    }

    public int getWorkspaceTableIndex() {
        return number("WorkspaceTableIndex", 0);
    }

    public int getWorkspaceWidthGap() {
        return number("WorkspaceWidthGap", 0);
    }

    public int getXSpaceCellHeight() {
        return number("XSpaceCellHeight", 0);
    }

    public int getXSpaceCellWidth() {
        return number("XSpaceCellWidth", 0);
    }

    public boolean hasEnterWidgetInClassic() {
        return flag("HasEnterWidgetInClassic", false);
    }

    public boolean hasEnterWidgetInDrawer() {
        return flag("HasEnterWidgetInDrawer", false);
    }

    public boolean hasEnterWidgetInHibroad() {
        return flag("HasEnterWidgetInHibroad", false);
    }

    public boolean hasEnterWidgetInMenu() {
        return flag("HasEnterWidgetInMenu", false);
    }

    public boolean hasEnterWidgetInOther() {
        return flag("HasEnterWidgetInOther", false);
    }

    public void initEnvironmentParams(boolean arg0, boolean arg1, boolean arg2) {
        store("InitEnvironmentParams.0", arg0);
        store("InitEnvironmentParams.1", arg1);
        store("InitEnvironmentParams.2", arg2);
    }

    public void initIconCellParams() {
        reload();
    }

    public void initLauncherCellXY() {
        reload();
    }

    public void initRealtimeResOnInit() {
        reload();
    }

    public void initSettingsConfig() {
        reload();
    }

    public void initVersionConfig() {
        reload();
    }

    public boolean is3DUIStyle() {
        return flag("Is3DUIStyle", false);
    }

    public boolean isAiEngineerEnabled() {
        return flag("AiEngineerEnabled", false);
    }

    public boolean isAiSuggestionOn() {
        return flag("AiSuggestionOn", false);
    }

    public boolean isAieEnable() {
        return isAiEngineerEnabled();
    }

    public boolean isAllAppGuideEnabled() {
        return flag("AllAppGuideEnabled", false);
    }

    public boolean isAllAppGuideFinished() {
        return flag("AllAppGuideFinished", false);
    }

    public boolean isAllAppViewEnabled() {
        return flag("AllAppViewEnabled", false);
    }

    public boolean isAllAppsEnabled() {
        return flag("AllAppsEnabled", false);
    }

    public boolean isAllAppsMode() {
        return flag("AllAppsMode", false);
    }

    public boolean isAllItemsRemovable() {
        return flag("AllItemsRemovable", false);
    }

    public boolean isAllStopMode() {
        return flag("AllStopMode", false);
    }

    public boolean isAllowDuplicateApps() {
        return flag("AllowDuplicateApps", false);
    }

    public boolean isAlphaResetEnabled() {
        return flag("AlphaResetEnabled", false);
    }

    public boolean isAlternateLayout() {
        return flag("AlternateLayout", false);
    }

    public boolean isAnimDisabled() {
        return flag("AnimDisabled", true);
    }

    public boolean isAnimPolicyEnabled() {
        return flag("AnimPolicyEnabled", false);
    }

    public boolean isAnimationDisabled() {
        return flag("AnimationDisabled", false);
    }

    public boolean isAnimationEnabled() {
        return flag("AnimationEnabled", false);
    }

    public boolean isAnimationRefreshEnabled() {
        return flag("AnimationRefreshEnabled", false);
    }

    public boolean isAppClassificationEnabled() {
        return flag("AppClassificationEnabled", false);
    }

    public boolean isAppDrawerEnabled() {
        return flag("AppDrawerEnabled", false);
    }

    public boolean isAppGuideEnabled() {
        return flag("AllAppGuidePaused", false);
    }

    public boolean isAppIconResChanged() {
        return flag("AppIconResChanged", false);
    }

    public boolean isAppUninstallEnabled() {
        return flag("AppUninstallEnabled", false);
    }

    public boolean isAttributeSharingEnabled() {
        return flag("AttributeSharingEnabled", false);
    }

    public boolean isAutoAlignEnabled() {
        return flag("PrefAutoAlign", false);
    }

    public boolean isAutoAlignSwitchOn() {
        return flag("AutoAlignSwitchOn", false);
    }

    public boolean isAutoArrangeEnabled() {
        return flag("AutoArrangeEnabled", false);
    }

    public boolean isAutoCoverEnabled() {
        return flag("AutoCoverEnabled", false);
    }

    public boolean isAutoIconEnabled() {
        return flag("AutoIconEnabled", false);
    }

    public boolean isAutoReorderEnabled() {
        return flag("AutoReorderEnabled", false);
    }

    public boolean isAutoSwitchEnabled() {
        return flag("AutoSwitchEnabled", false);
    }

    public boolean isBadgeEllipsisEnabled() {
        return flag("BadgeEllipsisEnabled", false);
    }

    public boolean isBlurBackgroundDisabled() {
        return flag("BlurBackgroundDisabled", false);
    }

    public boolean isBlurStyle() {
        return flag("BlurStyle", false);
    }

    public boolean isBlurSupported() {
        return flag("BlurSupported", false);
    }

    public boolean isCategoryDrawerEnabled() {
        return flag("CategoryDrawerEnabled", false);
    }

    public boolean isCellPersistEnabled() {
        return flag("CellPersistEnabled", false);
    }

    public boolean isClassicDrawerMode() {
        return flag("ClassicDrawerMode", false);
    }

    public boolean isClickDisabled() {
        return flag("ClickDisabled", false);
    }

    public boolean isCloneTipNeeded() {
        return flag("CloneTipNeeded", false);
    }

    public boolean isCloneWhiteListEnabled() {
        return flag("CloneWhiteListEnabled", false);
    }

    public boolean isCollectionDisabled() {
        return flag("CollectionDisabled", false);
    }

    public boolean isCollectionEnabled() {
        return !isCollectionDisabled();
    }

    public boolean isCommonFunctionStyle() {
        return flag("CommonFunctionStyle", false);
    }

    public boolean isCompactBottomInset() {
        return flag("CompactBottomInset", false);
    }

    public boolean isCompactCellSpacing() {
        return flag("CompactCellSpacing", false);
    }

    public boolean isCompactLayout() {
        return flag("CompactLayout", false);
    }

    public boolean isCompactMode() {
        return flag("CompactMode", false);
    }

    public boolean isComponentUninstallEnabled() {
        return flag("ComponentUninstallEnabled", false);
    }

    public boolean isContainerRemoveMode() {
        return flag("ContainerRemoveMode", false);
    }

    public boolean isContinuousGestureEnabled() {
        return flag("ContinuousGestureEnabled", false);
    }

    public boolean isCopilotAvailable() {
        return flag("CopilotAvailable", false);
    }

    public boolean isCopilotEnabled() {
        return flag("CopilotEnabled", false);
    }

    public boolean isCustomDrawerEnabled() {
        return flag("CustomDrawerEnabled", false);
    }

    public boolean isCustomLayout() {
        return flag("CustomLayout", false);
    }

    public boolean isCustomLayoutEnabled() {
        return flag("CustomLayoutEnabled", false);
    }

    public boolean isCustomNightMode() {
        return flag("CustomNightMode", false);
    }

    public boolean isCustomTextStyleEnabled() {
        return flag("CustomTextStyleEnabled", false);
    }

    public boolean isCustomizedLayout() {
        return flag("CustomizedLayout", false);
    }

    public boolean isCycleWorkspace() {
        return flag("CycleWorkspace", false);
    }

    public boolean isDarkBackground() {
        return flag("DarkBackground", false);
    }

    public boolean isDarkMode() {
        return flag("DarkMode", false);
    }

    public boolean isDarkStyle() {
        return flag("DarkStyle", false);
    }

    public boolean isDarkStyleEnabled() {
        return flag("DarkStyleEnabled", false);
    }

    public boolean isDarkTheme() {
        return flag("DarkTheme", false);
    }

    public boolean isDataMigrating() {
        return flag("DataMigrating", false);
    }

    public boolean isDataReportDisabled() {
        return flag("DataReportDisabled", false);
    }

    public boolean isDataReportSupported() {
        return flag("DataReportSupported", false);
    }

    public boolean isDecoupleEnabled() {
        return flag("DecoupleEnabled", false);
    }

    public boolean isDefaultDrawerType() {
        return flag("DefaultDrawerType", false);
    }

    public boolean isDeformSupported() {
        return SpProxy.isDeformIconStyle(true);
    }

    public boolean isDemoMode() {
        return flag("DemoMode", false);
    }

    public boolean isDensityDpiChanged() {
        return flag("DensityDpiChanged", false);
    }

    public boolean isDeskBMode() {
        return flag("DeskBMode", false);
    }

    public boolean isDesktopLocked() {
        return flag("DesktopLocked", false);
    }

    public boolean isDesktopOnlyMode() {
        return flag("DesktopOnlyMode", false);
    }

    public boolean isDirectDragAnim() {
        return flag("DirectDragAnim", false);
    }

    public boolean isDirectUpdateEnabled() {
        return flag("DirectUpdateEnabled", false);
    }

    public boolean isDisabledByPolicy() {
        return flag("DisabledByPolicy", false);
    }

    public boolean isDisplayP3Enabled() {
        return flag("DisplayP3Enabled", false);
    }

    public boolean isDiyWidgetProvider(Object arg0) {
        return flag("DiyWidgetProvider." + arg0, flag("DiyWidgetProvider", false));
    }

    public boolean isDownloadEnabled() {
        return flag("DownloadEnabled", false);
    }

    public boolean isDragDisabledInAllApps() {
        return flag("DragDisabledInAllApps", false);
    }

    public boolean isDragFromMirafenEnabled() {
        return flag("DragFromMirafenEnabled", false);
    }

    public boolean isDragLocked() {
        return SpProxy.isPrefLockDrag();
    }

    public boolean isDrawerBadgeSupported() {
        return flag("DrawerBadgeSupported", false);
    }

    public boolean isDrawerEnabled() {
        return flag("DrawerEnabled", false);
    }

    public boolean isDrawerFolderMode() {
        return flag("DrawerFolderMode", false);
    }

    public boolean isDrawerLayout() {
        return isDrawerStyle();
    }

    public boolean isDrawerLayoutStyle() {
        return isDrawerStyle();
    }

    public boolean isDrawerMode() {
        return flag("DrawerMode", false);
    }

    public boolean isDrawerModeEnabled() {
        return flag("DrawerModeEnabled", false);
    }

    public boolean isDrawerPathEnabled() {
        return flag("DrawerPathEnabled", false);
    }

    public boolean isDrawerStyle() {
        return getCurrentLauncherStyle() == 1;
    }

    public boolean isDrawerStyleAddAppDrawer() {
        return flag("DrawerStyleAddAppDrawer", false);
    }

    public boolean isDrawerStyleOn() {
        return flag("DrawerStyleOn", false);
    }

    public boolean isDrawerStyleSwitching() {
        return flag("DrawerStyleSwitching", false);
    }

    public boolean isDrawerWaitForAnim() {
        return flag("DrawerWaitForAnim", false);
    }

    public boolean isDynamicAllAppsEnabled() {
        return flag("DynamicAllAppsEnabled", false);
    }

    public boolean isDynamicBlurSupported() {
        return flag("DynamicBlurSupported", false);
    }

    public boolean isDynamicColorEnabled() {
        return flag("DynamicColorEnabled", false);
    }

    public boolean isDynamicIconEnable() {
        return flag("DynamicIconEnable", false);
    }

    public boolean isDynamicIconEnabled() {
        return flag("DynamicIconEnabled", false);
    }

    public boolean isDynamicIconPaused() {
        return flag("DynamicIconPaused", false);
    }

    public boolean isDynamicIconSuppressed() {
        return flag("DynamicIconSuppressed", false);
    }

    public boolean isEditAnimationDisabled() {
        return flag("EditAnimationDisabled", false);
    }

    public boolean isEditModeEnabled() {
        return flag("EditModeEnabled", false);
    }

    public boolean isExIconStyle() {
        return flag("ExIconStyle", false);
    }

    public boolean isExhaleDrawerSupported() {
        return flag("ExhaleDrawerSupported", false);
    }

    public boolean isExitEditOnScrollEnabled() {
        return flag("ExitEditOnScrollEnabled", false);
    }

    public boolean isExitRecentsInterpolatorEnabled() {
        return flag("ExitRecentsInterpolatorEnabled", false);
    }

    public boolean isExploreDesktop() {
        return flag("ExploreDesktop", false);
    }

    public boolean isExploreDesktopMode() {
        return flag("ExploreDesktopMode", false);
    }

    public boolean isExploreEnabled() {
        return flag("ExploreEnabled", false);
    }

    public boolean isExploreMode() {
        return flag("ExploreMode", false);
    }

    public boolean isExtraUpThresholdDisabled() {
        return flag("ExtraUpThresholdDisabled", false);
    }

    /** The drawer style keeps the apps its pages don't hold in the drawer: no extra workspace is bound for them. */
    public boolean isExtraWorkspaceSkipped() {
        return flag("ExtraWorkspaceSkipped", isDrawerStyle());
    }

    public boolean isFavouriteDisabled() {
        return flag("FavouriteDisabled", false);
    }

    public boolean isFavouriteHidden() {
        return flag("FavouriteHidden", false);
    }

    public boolean isFileLayoutLoaded() {
        return flag("FileLayoutLoaded", false);
    }

    public boolean isFirstIndicatorAnim() {
        return flag("FirstIndicatorAnim", false);
    }

    public boolean isFirstShowCopilotAppTips() {
        return flag("FirstShowCopilotAppTips", true);
    }

    public boolean isFixedDensityMode() {
        return flag("FixedDensityMode", false);
    }

    public boolean isFixedStyleMode() {
        return flag("FixedStyleMode", false);
    }

    public boolean isFlatDrawer() {
        return flag("FlatDrawer", false);
    }

    public boolean isFoldDevice() {
        return flag("FoldDevice", false);
    }

    public boolean isFoldLayout() {
        return flag("FoldLayout", false);
    }

    public boolean isFoldScreen() {
        return flag("FoldScreen", false);
    }

    public boolean isFoldableScreen() {
        return flag("FoldableScreen", false);
    }

    public boolean isFolderDropEnabled() {
        return flag("FolderDropEnabled", false);
    }

    public boolean isFolderEnhanced() {
        return flag("FolderEnhanced", false);
    }

    public boolean isFolderMode() {
        return flag("FolderMode", false);
    }

    public boolean isFolderRefreshEnabled() {
        return flag("FolderRefreshEnabled", false);
    }

    public boolean isFolderScreenOpen() {
        return flag("FolderScreenOpen", false);
    }

    public boolean isFolderStyleFixed() {
        return flag("FolderStyleFixed", false);
    }

    public boolean isFolderTitleForceHidden() {
        return flag("FolderTitleForceHidden", false);
    }

    public boolean isFolderTitleRestricted() {
        return flag("FolderTitleRestricted", false);
    }

    public boolean isFolderTitleShow(Object arg0) {
        return flag("FolderTitleShow." + arg0, flag("FolderTitleShow", true));
    }

    public boolean isFollowSystemColor() {
        return flag("FollowSystemColor", false);
    }

    public boolean isForceReturnHomeCenterEnabled() {
        return flag("ForceReturnHomeCenterEnabled", false);
    }

    public boolean isFreeLayoutEnabled() {
        return flag("FreeLayoutEnabled", false);
    }

    public boolean isFullScreen() {
        return flag("FullScreen", false);
    }

    public boolean isGalaxyWallpaperSupported() {
        return flag("GalaxyWallpaperSupported", false);
    }

    public boolean isGlobalSearchEnabled() {
        return flag("GlobalSearchEnabled", false);
    }

    public boolean isGlobalSearchOn() {
        return flag("GlobalSearchOn", false);
    }

    public boolean isGlobalSearchScrolling() {
        return flag("GlobalSearchScrolling", false);
    }

    public boolean isGoogleStyleIcon() {
        return flag("GoogleStyleIcon", false);
    }

    public boolean isGridFolderStyle() {
        return flag("GridFolderStyle", false);
    }

    public boolean isGuideBlocked() {
        return flag("GuideBlocked", false);
    }

    public boolean isHasFirstShowClassificationDrawer() {
        return flag("HasFirstShowClassificationDrawer", true);
    }

    public boolean isHideFullscreenActivityEnabled() {
        return flag("HideFullscreenActivityEnabled", false);
    }

    public boolean isHighRefresh() {
        return flag("HighRefresh", false);
    }

    public boolean isHomeScreenTitleDisplayed() {
        return flag("IconTitleShow", true);
    }

    public boolean isHostAppRemovable() {
        return flag("HostAppRemovable", false);
    }

    public boolean isHotseatBackgroundHidden() {
        return flag("HotseatBackgroundHidden", false);
    }

    public boolean isHotseatEnabled() {
        return flag("HotseatEnabled", false);
    }

    public boolean isHotseatHidden() {
        return flag("HotseatHidden", false);
    }

    public boolean isHotseatIconSupported() {
        return flag("HotseatIconSupported", false);
    }

    public boolean isHotseatVisible() {
        return flag("HotseatVisible", true);
    }

    public boolean isHotspotDevice() {
        return flag("HotspotDevice", false);
    }

    public boolean isIconCacheAllowed() {
        return flag("IconCacheAllowed", false);
    }

    public boolean isIconInDbDirty() {
        return flag("IconInDbDirty", false);
    }

    public boolean isIconOffsetAllowed() {
        return flag("IconOffsetAllowed", false);
    }

    public boolean isIconPreloadEnabled() {
        return flag("IconPreloadEnabled", false);
    }

    public boolean isIconRadiusAdjustable() {
        return flag("IconRadiusAdjustable", false);
    }

    public boolean isIconRedrawEnabled() {
        return flag("IconRedrawEnabled", false);
    }

    public boolean isIconReloadEnabled() {
        return flag("IconReloadEnabled", false);
    }

    public boolean isIconSizeAdjustEnabled() {
        return flag("IconSizeAdjustEnabled", false);
    }

    public boolean isIconStatePending() {
        return flag("IconStatePending", false);
    }

    public boolean isIconStyleCloseTipShown() {
        return flag("IconStyleCloseTipShown", true);
    }

    public boolean isIconStyleEnabled() {
        return flag("IconStyleEnabled", false);
    }

    public boolean isIconStyleMirrored() {
        return flag("IconStyleMirrored", false);
    }

    public boolean isIconTitleRefreshEnabled() {
        return flag("IconTitleRefreshEnabled", false);
    }

    public boolean isIconTitleShow() {
        return flag("IconTitleShow", true);
    }

    public boolean isImmersiveAndOnRightPoseMode() {
        return flag("ImmersiveAndOnRightPoseMode", false);
    }

    public boolean isInPowerSaveMode() {
        return flag("InPowerSaveMode", false);
    }

    public boolean isInTransition() {
        return flag("InTransition", false);
    }

    public boolean isIncompatibleLauncher() {
        return flag("IncompatibleLauncher", false);
    }

    public boolean isIndicatorEnabled() {
        return flag("IndicatorEnabled", false);
    }

    public boolean isIndicatorMenuModeEnabled() {
        return flag("IndicatorMenuModeEnabled", false);
    }

    public boolean isInfiniteScrollingEnabled() {
        return flag("InfiniteScrollingEnabled", false);
    }

    public boolean isInfiniteScrollingSupported() {
        return flag("InfiniteScrollingSupported", false);
    }

    public boolean isInfosScreenOpen() {
        return flag("InfosScreenOpen", false);
    }

    public boolean isInternetAllowed() {
        return isNetworkAllowed();
    }

    public boolean isInternetPermitted() {
        return isNetworkAllowed();
    }

    public boolean isIqooSeries() {
        return flag("IqooSeries", false);
    }

    public boolean isLandscapeLayout() {
        return flag("LandscapeLayout", false);
    }

    public boolean isLargeIcon() {
        return flag("LargeIcon", false);
    }

    public boolean isLargeLayout() {
        return flag("LargeLayout", false);
    }

    public boolean isLargeMode() {
        return flag("LargeMode", false);
    }

    public boolean isLargeScreen() {
        return flag("LargeScreen", false);
    }

    public boolean isLargeScreenLayout() {
        return flag("LargeScreenLayout", false);
    }

    public boolean isLauncherFinishing() {
        return flag("LauncherFinishing", false);
    }

    public boolean isLauncherMode() {
        return flag("LauncherMode", false);
    }

    public boolean isLauncherUpgradeMode() {
        return flag("LauncherUpgradeMode", false);
    }

    public boolean isLayoutDisabled() {
        return flag("LayoutDisabled", false);
    }

    public boolean isLayoutLocked() {
        return flag("LayoutLocked", false);
    }

    public boolean isLayoutRestoring() {
        return flag("LayoutRestoring", false);
    }

    public boolean isLetterBarEnabled() {
        return flag("LetterBarEnabled", false);
    }

    public boolean isLetterSlideBarEnabled() {
        return flag("LetterSlideBarEnabled", false);
    }

    public boolean isLevelTwoDrawer() {
        return flag("LevelTwoDrawer", false);
    }

    public boolean isLightTextStyle() {
        return flag("LightTextStyle", false);
    }

    public boolean isLiteLauncher() {
        return flag("LiteLauncher", false);
    }

    public boolean isLiteMode() {
        return flag("LiteMode", false);
    }

    public boolean isLiveWallpaperFolder() {
        return flag("LiveWallpaperFolder", false);
    }

    public boolean isLoadDefaultEnvironment() {
        return isDrawerStyle();
    }

    public boolean isLoadingDialogEnabled() {
        return flag("LoadingDialogEnabled", false);
    }

    public boolean isLocalScrollMode() {
        return flag("LocalScrollMode", false);
    }

    public boolean isLockDrag() {
        return SpProxy.isPrefLockDrag();
    }

    public boolean isLockDragDialogEnabled() {
        return flag("LockDragDialogEnabled", false);
    }

    public boolean isLockDragDlgEnable() {
        return flag("LockDragDlgEnable", false);
    }

    public boolean isLockScreenFullControlEnabled() {
        return flag("LockScreenFullControlEnabled", false);
    }

    public boolean isLowPerformanceDevice() {
        return flag("LowPerformanceDevice", false);
    }

    public boolean isLowRam() {
        return flag("LowRam", false);
    }

    public boolean isMenuStyleEnabled() {
        return flag("MenuStyleEnabled", false);
    }

    public boolean isMiraFenPermissionExempt() {
        return flag("MiraFenPermissionExempt", false);
    }

    public boolean isMirafenEnabled() {
        return flag("MirafenEnabled", false);
    }

    public boolean isMirafenScrollMode() {
        return flag("MirafenScrollMode", false);
    }

    public boolean isMirafenSupportDownload() {
        return flag("MirafenSupportDownload", false);
    }

    public boolean isMirafenSupported() {
        return flag("MirafenSupported", false);
    }

    public boolean isMirafenTranslationMode() {
        return flag("MirafenTranslationMode", false);
    }

    public boolean isMirafenWidgetDisabled() {
        return flag("MirafenWidgetDisabled", false);
    }

    public boolean isMirafenWidgetSupported() {
        return flag("MirafenWidgetSupported", false);
    }

    public boolean isMultiUserMode() {
        return flag("MultiUserMode", false);
    }

    public boolean isNativeBlurEnabled() {
        return flag("NativeBlurEnabled", false);
    }

    public boolean isNeedRelayout() {
        return flag("NeedRelayout", false);
    }

    public boolean isNetworkAllowed() {
        return flag("NetworkAllowed", false);
    }

    public boolean isNetworkBlocked() {
        return flag("NetworkBlocked", false);
    }

    public boolean isNetworkUsable() {
        return flag("NetworkUsable", false);
    }

    public boolean isNewDragMode() {
        return flag("NewDragMode", false);
    }

    public boolean isNewFolderStyle() {
        return flag("NewFolderStyle", false);
    }

    public boolean isNewLookupEnabled() {
        return flag("NewLookupEnabled", false);
    }

    public boolean isNewPressAnim() {
        return flag("NewPressAnim", false);
    }

    public boolean isNightStyle() {
        return flag("NightStyle", false);
    }

    public boolean isNoDataState() {
        return flag("AllappSuggestionsNodataViewSwitch", false);
    }

    public boolean isNonVisual() {
        return flag("NonVisual", false);
    }

    public boolean isNotificationCountEnabled() {
        return flag("NotificationCountEnabled", false);
    }

    public boolean isOblaLinEnabled() {
        return flag("OblaLinEnabled", false);
    }

    public boolean isOfficialThemeSupported() {
        return flag("OfficialThemeSupported", false);
    }

    public boolean isOpenGestureSwitch() {
        return flag("OpenGestureSwitch", false);
    }

    public boolean isOpenGestureSwitchOn() {
        return flag("OpenGestureSwitchOn", false);
    }

    public boolean isOpenNeedPasswdSwitch() {
        return flag("OpenNeedPasswdSwitch", false);
    }

    public boolean isOriginFolderEnabled() {
        return flag("OriginFolderEnabled", false);
    }

    public boolean isOriginFolderMode() {
        return flag("OriginFolderMode", false);
    }

    public boolean isOriginFolderStyle() {
        return flag("OriginFolderStyle", false);
    }

    public boolean isOriginFolderSupported() {
        return flag("OriginFolderSupported", false);
    }

    public boolean isOversea() {
        return flag("Oversea", false);
    }

    public boolean isOverseas() {
        return flag("Overseas", false);
    }

    public boolean isPad() {
        return flag("Pad", false);
    }

    public boolean isPadMode() {
        return flag("PadMode", false);
    }

    public boolean isPelsaLiaDeletable() {
        return flag("PelsaLiaDeletable", false);
    }

    public boolean isPelsaLiaOpenEnabled() {
        return flag("PelsaLiaOpenEnabled", false);
    }

    public boolean isPendingAutoAlign() {
        return flag("PendingAutoAlign", false);
    }

    public boolean isPickFilterEnabled() {
        return flag("PickFilterEnabled", false);
    }

    public boolean isPreDrawEnabled() {
        return flag("PreDrawEnabled", false);
    }

    public boolean isPrefAutoAlign() {
        return flag("PrefAutoAlign", false);
    }

    public boolean isPrefLockDrag() {
        return SpProxy.isPrefLockDrag();
    }

    public boolean isPrefUninstallIconAutoFill() {
        return flag("PrefUninstallIconAutoFill", false);
    }

    public boolean isPrimaryOffsetMode() {
        return flag("PrimaryOffsetMode", false);
    }

    public boolean isPrimaryProfileSupported() {
        return flag("PrimaryProfileSupported", false);
    }

    public boolean isRankBasedLayout() {
        return flag("RankBasedLayout", false);
    }

    public boolean isRealtimeBlurEnabled() {
        return flag("RealtimeBlurEnabled", false);
    }

    public boolean isRedrawThirdApp() {
        return flag("RedrawThirdApp", false);
    }

    public boolean isRedrawThirdAppChanged() {
        return flag("RedrawThirdAppChanged", false);
    }

    public boolean isRefreshCellsAfterDrop() {
        return flag("RefreshCellsAfterDrop", false);
    }

    public boolean isRefreshNeeded() {
        return flag("RefreshNeeded", false);
    }

    public boolean isRefreshOnMoveEnabled() {
        return flag("RefreshOnMoveEnabled", false);
    }

    public boolean isReplaceIconDefaultOn() {
        return flag("ReplaceIconDefaultOn", false);
    }

    public boolean isReserved() {
        return flag("Reserved", false);
    }

    public boolean isResolutionModeSupported() {
        return flag("ResolutionModeSupported", false);
    }

    public boolean isRestrictedMode() {
        return flag("RestrictedMode", false);
    }

    public boolean isRoundIconEnabled() {
        return flag("RoundIconEnabled", false);
    }

    public boolean isSatelliteLinkEnabled() {
        return flag("SatelliteLinkEnabled", false);
    }

    public boolean isSaveIconEnabled() {
        return flag("SaveIconEnabled", false);
    }

    public boolean isScreenStyleTwo() {
        return number("ScreenStyle", 1) == 2;
    }

    public boolean isSearchRestricted() {
        return flag("SearchRestricted", false);
    }

    public boolean isSecondDesktop() {
        return flag("SecondDesktop", false);
    }

    public boolean isSecondaryOffsetMode() {
        return flag("SecondaryOffsetMode", false);
    }

    public boolean isSelfUpgradeSupported() {
        return flag("SelfUpgradeSupported", true);
    }

    public boolean isServiceSupported() {
        return flag("ServiceSupported", false);
    }

    public boolean isSettingEntryEnabled() {
        return flag("SettingEntryEnabled", false);
    }

    public boolean isSettingsEnable() {
        return android.provider.Settings.System.getInt(context.getContentResolver(), "pref_replace_icon",
                com.evmerel.launcher2.iconprocess.FancyDrawableManager.getInstance().getDefaultReplaceIconValue()) == 1;
    }

    public boolean isSettingsIconEnabled() {
        return flag("SettingsIconEnabled", false);
    }

    public boolean isSfOffsetAllowed() {
        return flag("SfOffsetAllowed", false);
    }

    public boolean isShakeDropEnabled() {
        return flag("ShakeDropEnabled", false);
    }

    public boolean isShortTabletMode() {
        return flag("ShortTabletMode", false);
    }

    public boolean isShortcutAddRestricted() {
        return flag("ShortcutAddRestricted", false);
    }

    public boolean isShowIndicatorArrow() {
        return flag("ShowIndicatorArrow", true);
    }

    public boolean isShowLoadingSurfaceAfterSetupWizard() {
        return flag("ShowLoadingSurfaceAfterSetupWizard", true);
    }

    public boolean isShowTitle() {
        return flag("ShowTitle", true);
    }

    public boolean isSimilarItemCheckDisabled() {
        return flag("SimilarItemCheckDisabled", false);
    }

    public boolean isSimpleFirstLoad() {
        return flag("SimpleFirstLoad", false);
    }

    public boolean isSimpleLauncher() {
        return flag("SimpleLauncher", false);
    }

    public boolean isSimpleMirafenMode() {
        return flag("SimpleMirafenMode", false);
    }

    public boolean isSimpleMode() {
        return flag("SimpleModeFlag", false);
    }

    public boolean isSimpleModeEnabled() {
        return flag("SimpleModeFlag", false);
    }

    public boolean isSimpleStyle() {
        return flag("SimpleModeFlag", false);
    }

    public boolean isSimpleStyleSupported() {
        return flag("SimpleStyleSupported", true);
    }

    public boolean isSimplifiedMode() {
        return flag("SimplifiedMode", false);
    }

    public boolean isSlideDownSupported() {
        return flag("SlideDownSupported", false);
    }

    public boolean isSlideWidgetSwitchOn() {
        return flag("SlideWidgetSwitchOn", false);
    }

    public boolean isSliderAnimating() {
        return flag("SliderAnimating", false);
    }

    public boolean isSmallScreenMode() {
        return flag("SmallScreenMode", false);
    }

    public boolean isSmallWidgetMode() {
        return flag("SmallWidgetMode", false);
    }

    public boolean isSmallWindowEnabled() {
        return flag("SmallWindowEnabled", true);
    }

    public boolean isSmartIconEnabled() {
        return flag("SmartIconEnabled", false);
    }

    public boolean isSpecialIconKeptVisible() {
        return flag("SpecialIconKeptVisible", true);
    }

    public boolean isSpecialLayout() {
        return flag("SpecialLayout", false);
    }

    public boolean isSpecialPackageRuleEnabled() {
        return flag("SpecialPackageRuleEnabled", false);
    }

    public boolean isSpecialTheme() {
        return flag("SpecialTheme", false);
    }

    public boolean isStandardStyle(boolean arg0) {
        return flag("StandardStyle." + arg0, flag("StandardStyle", false));
    }

    public boolean isStyleSwitchVisible() {
        return flag("StyleSwitchVisible", true);
    }

    public boolean isSuggestionAvailable() {
        return flag("SuggestionAvailable", false);
    }

    public boolean isSuggestionDisabled() {
        return flag("AllappSuggestionsAieViewSwitch", false);
    }

    public boolean isSuggestionEnabled() {
        return flag("SuggestionEnabled", false);
    }

    public boolean isSuggestionSupported() {
        return flag("SuggestionSupported", false);
    }

    public boolean isSupportAutoAlign() {
        return flag("SupportAutoAlign", false);
    }

    public boolean isSupportBlurWorkSpaceDrawer() {
        return flag("SupportBlurWorkSpaceDrawer", false);
    }

    public boolean isSupportEnterExitWidgetAnim() {
        return flag("SupportEnterExitWidgetAnim", false);
    }

    public boolean isSupportUninstallable() {
        return flag("SupportUninstallable", false);
    }

    public boolean isSupportedFeature() {
        return flag("SupportedFeature", false);
    }

    public boolean isSwipeGestureEnabled() {
        return flag("SwipeGestureEnabled", false);
    }

    public boolean isSystemAppLoadEnabled() {
        return flag("SystemAppLoadEnabled", false);
    }

    public boolean isSystemAppVisible() {
        return flag("SystemAppVisible", true);
    }

    public boolean isSystemLockEnabled() {
        return flag("SystemLockEnabled", false);
    }

    public boolean isSystemUser() {
        return flag("SystemUser", false);
    }

    public boolean isSystemUserSupported(boolean arg0) {
        return canOblaLinShow(arg0);
    }

    public boolean isSystemWindowAnimationEnabled() {
        return flag("SystemWindowAnimationEnabled", false);
    }

    public boolean isTabletLayout() {
        return flag("TabletLayout", false);
    }

    public boolean isTabletMode() {
        return flag("TabletMode", false);
    }

    public boolean isThemeChanged() {
        return flag("ThemeChanged", false);
    }

    public boolean isThemeEntranceSupported() {
        return flag("ThemeEntranceSupported", false);
    }

    public boolean isThemeSwitching() {
        return flag("ThemeSwitching", false);
    }

    public boolean isTipSuppressed() {
        return flag("TipSuppressed", false);
    }

    public boolean isTipsDisabled() {
        return flag("TipsDisabled", false);
    }

    public boolean isTipsEnabled() {
        return flag("TipsEnabled", false);
    }

    public boolean isTipsIconCustomized() {
        return flag("TipsIconCustomized", false);
    }

    public boolean isTitleAnimationEnabled() {
        return flag("TitleAnimationEnabled", false);
    }

    public boolean isTitleOpaque() {
        return flag("TitleOpaque", false);
    }

    public boolean isTitleShown() {
        return flag("TitleShown", true);
    }

    public boolean isTransitionBlurSupported() {
        return flag("TransitionBlurSupported", false);
    }

    public boolean isTranslatedWallpaperAnimEnabled() {
        return flag("TranslatedWallpaperAnimEnabled", false);
    }

    public boolean isTransparentStyle() {
        return flag("TransparentStyle", false);
    }

    public boolean isUniverseStrategyEnabled() {
        return flag("UniverseStrategyEnabled", false);
    }

    public boolean isUpSlideEnabled() {
        return flag("UpSlideEnabled", false);
    }

    public boolean isUpdateMenuSupported() {
        return flag("UpdateMenuSupported", false);
    }

    public boolean isUpgradeItemEnabled() {
        return flag("UpgradeItemEnabled", false);
    }

    public boolean isUseAppInfoModel() {
        return flag("UseAppInfoModel", false);
    }

    public boolean isUserAllowInternetWork() {
        return isNetworkAllowed();
    }

    public boolean isUserAllowSuggest() {
        return flag("UserAllowSuggest", false);
    }

    public boolean isUserFolderBadgeEnabled() {
        return flag("UserFolderBadgeEnabled", false);
    }

    public boolean isVivoMirafenOnly() {
        return flag("VivoMirafenOnly", false);
    }

    public boolean isWallpaperStyleCloseTipShown() {
        return flag("WallpaperStyleCloseTipShown", true);
    }

    public boolean isWallpaperSyncEnabled() {
        return flag("WallpaperSyncEnabled", false);
    }

    public boolean isWeekdayOnlyMode() {
        return flag("WeekdayOnlyMode", false);
    }

    public boolean isWhiteListCheckSkipped() {
        return flag("WhiteListCheckSkipped", false);
    }

    public boolean isWideColorGamutEnabled() {
        return flag("WideColorGamutEnabled", false);
    }

    public boolean isWideColorGamutSupported() {
        return flag("WideColorGamutSupported", false);
    }

    public boolean isWideScreen() {
        return flag("WideScreen", false);
    }

    public boolean isWidgetAlignIcon(Object arg0) {
        return flag("WidgetAlignIcon." + arg0, flag("WidgetAlignIcon", false));
    }

    public boolean isWidgetAutoDownloadEnabled() {
        return flag("WidgetAutoDownloadEnabled", false);
    }

    public boolean isWidgetDragRestricted() {
        return flag("WidgetDragRestricted", false);
    }

    public boolean isWidgetLoadOptimized() {
        return flag("WidgetLoadOptimized", false);
    }

    public boolean isWidgetUpgradeAllowed() {
        return flag("WidgetUpgradeAllowed", false);
    }

    public boolean isWorkspaceDrawer() {
        return flag("WorkspaceDrawer", false);
    }

    public boolean isWorkspaceDrawerMode() {
        return flag("WorkspaceDrawerMode", false);
    }

    public void loadBadgeVersion() {
        reload();
    }

    public void loadConfig() {
        reload();
    }

    public void loadFolderTitleConfig() {
        reload();
    }

    public void loadHotseatBgConfig() {
        reload();
    }

    public void loadHotseatIconStyleConfig() {
        reload();
    }

    public void loadItemIconTitleShowConfig() {
        reload();
    }

    public void markSolnoVexShown() {
        reload();
    }

    public boolean needUpdateIconDb() {
        return flag("NeedUpdateIconDb", false);
    }

    public boolean needsExtraWidth() {
        return flag("NeedsExtraWidth", false);
    }

    public boolean needsIconCacheReset() {
        return flag("NeedsIconCacheReset", false);
    }

    public boolean needsRecovery() {
        return flag("NeedsRecovery", false);
    }

    public boolean needsScreenRefresh() {
        return flag("NeedsScreenRefresh", false);
    }

    public void notifyScreenOn(boolean arg0) {
        store("NotifyScreenOn.0", arg0);
    }

    public void onDesktopSwitch(boolean arg0, String arg1) {
        reload();
    }

    public void onDesktopSwitched() {
        reload();
    }

    public void prepareSolnoVex() {
        reload();
    }

    public void refreshAiEngineSupport() {
        reload();
    }

    public void refreshAssistantSupport() {
        reload();
    }

    public void refreshLayout(boolean arg0, int arg1) {
        reload();
    }

    public void refreshLayoutCounts() {
        reload();
    }

    public void refreshMirafenEnabled() {
        reload();
    }

    public void refreshMirafenSupport() {
        reload();
    }

    public void refreshMorphConfig() {
        reload();
    }

    public void refreshState() {
        reload();
    }

    public void refreshWidgetPlan(int arg0) {
        store("RefreshWidgetPlan.0", arg0);
    }

    public void reloadConfig() {
        reload();
    }

    public void resetLauncherState() {
        reload();
    }

    public void resetLayoutState() {
        reload();
    }

    public void resetMorphConfig() {
        reload();
    }

    public void saveSimpleModeFlag(Object arg0) {
        store("SimpleModeFlag", arg0);
    }

    public void setAiEngineStatus(int value) {
        store("AiEngineerEnabled", value == 1);
    }

    public void setAiEngineerSwitch(boolean value) {
        store("AiSuggestionOn", value);
    }

    public void setAllAppGuidePaused(boolean value) {
        store("AllAppGuidePaused", value);
    }

    public void setAllappSuggestionsAieViewSwitch(boolean value) {
        store("AllappSuggestionsAieViewSwitch", value);
    }

    public void setAllappSuggestionsLauncherViewSwitch(boolean value) {
        store("AllappSuggestionsLauncherViewSwitch", value);
    }

    public void setAllappSuggestionsNodataViewSwitch(boolean value) {
        store("AllappSuggestionsNodataViewSwitch", value);
    }

    public void setAnimState(int value) {
        store("AnimState", value);
    }

    public void setAssistantAuthStatus(int value) {
        store("AuthorityStatus", value);
    }

    public void setAssistantSwitchStatus(int value) {
        store("AssistantSwitchStatus", value);
    }

    public void setAutoAlign(boolean value) {
        store("PrefAutoAlign", value);
    }

    public void setCurrentIconSize(int value) {
        store("CurrentIconSize", value);
    }

    public void setDeformIconStyle(boolean value) {
        app.util3.SpProxy.setDeformIconStyle(value);
    }

    public void setDeformWallpaperStyle(boolean value) {
        store("DeformWallpaperStyle", value);
        app.util3.SpProxy.setDeformWallpaperStyle(value);
    }

    public void setDemoResetting(boolean value) {
        store("DemoResetting", value);
    }

    public void setDensityDpiChanged(boolean value) {
        store("DensityDpiChanged", value);
    }

    public void setDesktopSlide(int value) {
        store("SliderDownModeValue", value);
    }

    public void setDeviceProvisioned(boolean value) {
        store("DeviceProvisioned", value);
    }

    public void setDrawerAppStyle(int value) {
        store("DrawerAppsStyle", value);
    }

    public void setDrawerAppsSort(int value) {
        store("DrawerSortType", value);
    }

    public void setDrawerAppsStyle(int value) {
        store("DrawerAppsStyle", value);
    }

    public void setDrawerMode(int value) {
        store("DrawerMode", value);
    }

    public void setEnterWidgetInClassic() {
        reload();
    }

    public void setEnterWidgetInDrawer() {
        reload();
    }

    public void setEnterWidgetInHibroad() {
        reload();
    }

    public void setEnterWidgetInMenu() {
        reload();
    }

    public void setEnterWidgetInOther() {
        reload();
    }

    public void setExhaleQuadeTix(boolean value) {
        SpProxy.setExhaleQuadeTix(value);
    }

    public void setFirstIndicatorAnim(boolean value) {
        store("FirstIndicatorAnim", value);
    }

    public void setFirstLoading(boolean value) {
        store("FirstLoading", value);
    }

    public void setFirstShowCopilotAppTips(boolean value) {
        store("FirstShowCopilotAppTips", value);
    }

    public void setFolderMode(int value) {
        store("FolderMode", value);
    }

    public void setFolderTitleShow(boolean value) {
        store("FolderTitleShow", value);
    }

    public void setFontUnchanged(boolean value) {
        store("FontUnchanged", value);
    }

    public void setGlobalSearchOn(boolean value) {
        store("GlobalSearchOn", value);
    }

    public void setGuideStarted(boolean value) {
        store("AllAppGuidePaused", value);
    }

    public void setHasFirstShowClassificationDrawer(boolean value) {
        store("HasFirstShowClassificationDrawer", value);
    }

    public void setHomeScreenTitleDisplayInternal(int value) {
        store("IconTitleShow", value);
    }

    public void setHotseatBackgroundShowValue(boolean value) {
        store("ShowHotseatBg", value);
    }

    public void setHotseatIconStyleMode(boolean value) {
        store("HotseatIconStyleMode", value);
    }

    public void setIconSize(int value) {
        store("IconSize", value);
    }

    public void setIconStatePending(boolean value) {
        store("IconStatePending", value);
    }

    public void setIconStyleChanged(boolean value) {
        store("IconStyleChanged", value);
    }

    public void setIconStyleDeformEnabled(boolean value) {
        setDeformIconStyle(value);
    }

    public void setIconTitleShow(int value) {
        store("IconTitleShow", value);
    }

    public void setIconTitleType(int value) {
        store("IconTitleShow", value);
    }

    public void setIdle(boolean value) {
        store("Idle", value);
    }

    public void setInstallState(int value) {
        store("InstallState", value);
    }

    public void setLauncherAlive(boolean value) {
        store("LauncherAlive", value);
    }

    public void setLauncherStyle(int value) {
        store("LauncherStyle", value);
    }

    /** Sets the style of the desktop in use, where SpProxy keeps it for that desktop. */
    public void setLauncherStyle(int arg0, boolean arg1, boolean arg2, boolean arg3) {
        if (DoubleDesktopManager.currentDesktopIndex == LAUNCHER_TWO) {
            SpProxy.setLauncherStyle2(arg0);
        } else {
            SpProxy.setLauncherStyle(arg0);
        }
    }

    public void setLauncherStyle2(int value) {
        store("LauncherStyle2", value);
    }

    public void setLauncherStyleWithFlags(int arg0, boolean arg1, boolean arg2, boolean arg3, boolean arg4) {
        setLauncherStyle(arg0, arg1, arg2, arg3);
    }

    public void setLayoutMode(int value) {
        store("LayoutMode", value);
    }

    public void setLoadingShown(boolean value) {
        store("FirstLoading", value);
    }

    public void setLoadingState(boolean value) {
        store("LoadingState", value);
    }

    public void setLockDrag(boolean value) {
        SpProxy.setPrefLockDrag(value);
    }

    public void setLockDragDialogEnabled(boolean value) {
        store("LockDragDialogEnabled", value);
    }

    public void setLockDragDlgEnable(boolean value) {
        store("LockDragDlgEnable", value);
    }

    public void setLockScreenEnabled(boolean value) {
        store("SystemLockEnabled", value);
    }

    public void setMiraFenEnabled(boolean value) {
        store("MirafenEnabled", value);
    }

    public void setMirafenVersions(Object arg0, Object arg1) {
        store("MirafenVersions.0", arg0);
        store("MirafenVersions.1", arg1);
    }

    public void setPendingAutoAlign(boolean value) {
        store("PendingAutoAlign", value);
    }

    public void setPendingReport(boolean value) {
        store("PendingReport", value);
    }

    public void setPrefAutoAlign(boolean value) {
        store("PrefAutoAlign", value);
    }

    public void setPrefLockDrag(boolean value) {
        SpProxy.setPrefLockDrag(value);
    }

    public void setPrefUninstallIconAutoFill(boolean value) {
        store("PrefUninstallIconAutoFill", value);
    }

    public void setPressTipsEnable(boolean value) {
        store("TipsEnabled", value);
    }

    public void setPressTipsEnabled(boolean value) {
        store("TipsEnabled", value);
    }

    public void setRedrawThirdApp(boolean value) {
        store("RedrawThirdApp", value);
    }

    public void setScreenMode(int value) {
        store("ScreenMode", value);
    }

    public void setScreenStyle(int value) {
        store("ScreenStyle", value);
    }

    public void setSensitiveNetworkAllowed(boolean value) {
        store("SensitiveNetworkAllowed", value);
    }

    public void setSimpleFirstLoad(boolean value) {
        store("SimpleFirstLoad", value);
    }

    public void setSimpleModeFlag(int value) {
        store("SimpleModeFlag", value);
    }

    public void setSlideDownType(int value) {
        store("SlideDownType", value);
    }

    public void setSlideWidgetComponentSwitch(boolean value) {
        store("SlideWidgetSwitchOn", value);
    }

    public void setSlideWidgetComponentSwitchCount(int value) {
        store("SlideWidgetSwitchOnCount", value);
    }

    public void setSliderDownModeValue(int value) {
        store("SliderDownModeValue", value);
    }

    public void setStyle(int value) {
        store("Style", value);
    }

    public void setSwitchFlagHigh(boolean value) {
        store("SwitchFlagHigh", value);
    }

    public void setSwitchFlagLow(boolean value) {
        store("SwitchFlagLow", value);
    }

    public void setSwitchFlagMid(boolean value) {
        store("SwitchFlagMid", value);
    }

    public void setSwitchingDesktop(boolean value) {
        store("SwitchingDesktop", value);
    }

    public void setThemeChange(boolean value) {
        store("ThemeChanged", value);
    }

    public void setTipsFramePlayed(int value) {
        store("TipsFramePlayed", value);
    }

    public void setTipsFrameState(int value) {
        store("TipsFrameState", value);
    }

    public void setTouchDown(boolean value) {
        store("TouchDown", value);
    }

    public void setUninstallAutoFill(boolean value) {
        store("PrefUninstallIconAutoFill", value);
    }

    public void setUpdatingDb(boolean value) {
        store("UpdatingDb", value);
    }

    public void setWallpaperStyleDeformEnabled(boolean value) {
        setDeformWallpaperStyle(value);
    }

    public void setWidgetAlignIcon(boolean value) {
        store("WidgetAlignIcon", value);
    }

    public boolean shouldAddSpecialApps() {
        return flag("ShouldAddSpecialApps", false);
    }

    public boolean shouldAdjustMenuItemMargin() {
        return flag("ShouldAdjustMenuItemMargin", false);
    }

    public boolean shouldDelayMirafenToLauncher() {
        return flag("ShouldDelayMirafenToLauncher", false);
    }

    public boolean shouldDrawTitle(Object arg0) {
        return flag("ShouldDrawTitle." + arg0, flag("ShouldDrawTitle", false));
    }

    public boolean shouldEndRunningAnimators() {
        return flag("ShouldEndRunningAnimators", false);
    }

    public boolean shouldHideIconTitleSwitch() {
        return flag("ShouldHideIconTitleSwitch", false);
    }

    public boolean shouldHideTitleBackground() {
        return flag("ShouldHideTitleBackground", false);
    }

    public boolean shouldRefreshIcons() {
        return flag("ShouldRefreshIcons", false);
    }

    public boolean shouldRemoveTipsApp() {
        return flag("ShouldRemoveTipsApp", false);
    }

    public boolean shouldResetMirafenScroll() {
        return flag("ShouldResetMirafenScroll", false);
    }

    public boolean shouldResetNavigationBar() {
        return flag("ShouldResetNavigationBar", false);
    }

    public boolean shouldRestoreLayout() {
        return flag("ShouldRestoreLayout", false);
    }

    public boolean shouldShowIndicatorTip() {
        return flag("ShouldShowIndicatorTip", true);
    }

    public boolean shouldShowMirafenDialog() {
        return flag("ShouldShowMirafenDialog", true);
    }

    public boolean shouldSkipAppstoreObserver() {
        return flag("ShouldSkipAppstoreObserver", false);
    }

    public boolean shouldSkipDragRegister() {
        return flag("ShouldSkipDragRegister", false);
    }

    public boolean shouldSkipDrawerRestore() {
        return flag("ShouldSkipDrawerRestore", false);
    }

    public boolean shouldSkipMorph(Object arg0) {
        return flag("ShouldSkipMorph." + arg0, flag("ShouldSkipMorph", false));
    }

    public boolean supportGoogleIconStyle() {
        return flag("SupportGoogleIconStyle", false);
    }

    public boolean supportSpecialIconRefresh() {
        return flag("SupportSpecialIconRefresh", false);
    }

    public boolean supportsFullProviderList() {
        return flag("SupportsFullProviderList", false);
    }

    public void updateAiEngineState() {
        reload();
    }

    public void updateAssistantState() {
        reload();
    }

    public void updateDisplayState() {
        reload();
    }

    public void updateGridSize(Object arg0, Object arg1) {
        store("CellCountX", arg0);
        store("CellCountY", arg1);
    }

    public void updateLayoutState(boolean arg0, Object arg1) {
        store("CurrentOrigin", arg1);
    }

    public void updateMirafenConfig() {
        reload();
    }

    public void updateMirafenState() {
        reload();
    }

    public void updateScreenParams() {
        reload();
    }

    public void updateWidgetState() {
        reload();
    }

    public void updateWorkspaceLayoutCells(int arg0, int arg1) {
        store("CellCountX", arg0);
        store("CellCountY", arg1);
    }

    public boolean useAllAppsList() {
        return flag("UseAllAppsList", false);
    }

    public boolean useAlternateIconWidth() {
        return flag("UseAlternateIconWidth", false);
    }

    public boolean useCellLayoutPresenter() {
        return flag("UseCellLayoutPresenter", true);
    }

    public boolean useFixedFolderName() {
        return flag("UseFixedFolderName", false);
    }

    public boolean useFixedIconPadding() {
        return flag("UseFixedIconPadding", false);
    }

    public boolean useOriginFolder() {
        return flag("UseOriginFolder", false);
    }

    public boolean useStandardPreviewIconSize() {
        return flag("UseStandardPreviewIconSize", false);
    }

    public boolean useVivoDemoPackage() {
        return flag("UseVivoDemoPackage", false);
    }

    public boolean usesLargeDensityBase() {
        return flag("UsesLargeDensityBase", false);
    }

    /**
     * One named group of switches (the feature, animation, device ... configuration). Each member
     * reads this manager's value "group.Name"; a group's values are set with store("group.Name", v).
     */
    public final class Config {
        private final String group;

        Config(String group) {
            this.group = group;
        }

        public String getGroup() {
            return group;
        }

        public void applyAnimType(Object arg0) {
            store(group + ".ApplyAnimType.0", arg0);
        }

        public void clear() {
            reload();
        }

        public boolean doesSupportLauncherMultiWindowAnimation() {
            return flag(group + ".DoesSupportLauncherMultiWindowAnimation", false);
        }

        public boolean endLoading() {
            return flag(group + ".EndLoading", false);
        }

        public int getAnimType() {
            return number(group + ".AnimType", 0);
        }

        public int getAnimationGrade() {
            return number(group + ".AnimationGrade", 0);
        }

        public int getDefaultSnapDuration() {
            return number(group + ".DefaultSnapDuration", 0);
        }

        public int getLaunchAnimStyle() {
            return number(group + ".LaunchAnimStyle", 0);
        }

        public int getLayoutMode() {
            return number(group + ".LayoutMode", 0);
        }

        public int getMaxSnapDuration() {
            return number(group + ".MaxSnapDuration", 0);
        }

        public int getModeType() {
            return number(group + ".ModeType", 0);
        }

        public String getModel() {
            return text(group + ".Model", Build.MODEL);
        }

        public String getProductModel() {
            return text(group + ".ProductModel", Build.MODEL);
        }

        public String getProductModule() {
            return text(group + ".ProductModule", Build.DEVICE);
        }

        public String getProductName() {
            return text(group + ".ProductName", Build.PRODUCT);
        }

        public int getSlideMode() {
            return number(group + ".SlideMode", 0);
        }

        public int getState() {
            return number(group + ".State", 0);
        }

        public int getSupNfc() {
            return number(group + ".SupNfc", 0);
        }

        public int getTransitionStyle() {
            return number(group + ".TransitionStyle", 0);
        }

        public float getVersion() {
            return fraction(group + ".Version", 0f);
        }

        public boolean hasBlurProfileFast() {
            return flag(group + ".HasBlurProfileFast", false);
        }

        public boolean hasBlurProfileScaled() {
            return flag(group + ".HasBlurProfileScaled", false);
        }

        public boolean hasBlurProfileScaledLite() {
            return flag(group + ".HasBlurProfileScaledLite", false);
        }

        public boolean isAnimDisabled() {
            return flag(group + ".AnimDisabled", false);
        }

        public boolean isAnimEnabled() {
            return flag(group + ".AnimEnabled", false);
        }

        public boolean isAnimFlagAllowed() {
            return flag(group + ".AnimFlagAllowed", false);
        }

        public boolean isAnimationReduced() {
            return flag(group + ".AnimationReduced", false);
        }

        public boolean isBaiduQuickSearchHidden() {
            return flag(group + ".BaiduQuickSearchHidden", false);
        }

        public boolean isBigIconEnabled() {
            return flag(group + ".BigIconEnabled", false);
        }

        public boolean isBlurAnimEnabled() {
            return flag(group + ".BlurAnimEnabled", false);
        }

        public boolean isBlurAnimSupported() {
            return flag(group + ".BlurAnimSupported", false);
        }

        public boolean isBlurEnabled() {
            return flag(group + ".BlurEnabled", false);
        }

        public boolean isBlurStyle() {
            return flag(group + ".BlurStyle", false);
        }

        public boolean isBlurSupported() {
            return flag(group + ".BlurSupported", false);
        }

        public boolean isBlurSurfaceEnabled() {
            return flag(group + ".BlurSurfaceEnabled", false);
        }

        public boolean isBlurTintDisabled() {
            return flag(group + ".BlurTintDisabled", false);
        }

        public boolean isBlurVisible() {
            return flag(group + ".BlurVisible", true);
        }

        public boolean isClipBitmapScreen() {
            return flag(group + ".ClipBitmapScreen", false);
        }

        public boolean isCloseAnimDisabled() {
            return flag(group + ".CloseAnimDisabled", false);
        }

        public boolean isCustomTitleDisabled() {
            return flag(group + ".CustomTitleDisabled", false);
        }

        public boolean isDebugGesture() {
            return flag(group + ".DebugGesture", false);
        }

        public boolean isDesktopLayoutSupported() {
            return flag(group + ".DesktopLayoutSupported", false);
        }

        public boolean isDesktopModeEnabled() {
            return flag(group + ".DesktopModeEnabled", false);
        }

        public boolean isDesktopStyleSupported() {
            return flag(group + ".DesktopStyleSupported", false);
        }

        public boolean isDoubleToSleep() {
            return flag(group + ".DoubleToSleep", false);
        }

        public boolean isDrawableBackgroundEnabled() {
            return flag(group + ".DrawableBackgroundEnabled", false);
        }

        public boolean isDropTargetBarEnabled() {
            return flag(group + ".DropTargetBarEnabled", false);
        }

        public boolean isDynamicBlurAllowed() {
            return flag(group + ".DynamicBlurAllowed", false);
        }

        public boolean isDynamicBlurSupported() {
            return flag(group + ".DynamicBlurSupported", false);
        }

        public boolean isDynamicClockEnabled() {
            return flag(group + ".DynamicClockEnabled", false);
        }

        public boolean isDynamicIconSupported() {
            return flag(group + ".DynamicIconSupported", false);
        }

        public boolean isDynamicSecondSupported() {
            return flag(group + ".DynamicSecondSupported", false);
        }

        public boolean isEnabled() {
            return flag(group + ".Enabled", false);
        }

        public boolean isFadeDisabled() {
            return flag(group + ".FadeDisabled", false);
        }

        public boolean isFeatureOn() {
            return flag(group + ".FeatureOn", false);
        }

        public boolean isFloatingIconEnabled() {
            return flag(group + ".FloatingIconEnabled", false);
        }

        public boolean isFlyOutOneByOneSupported() {
            return flag(group + ".FlyOutOneByOneSupported", false);
        }

        public boolean isFoldScreen() {
            return flag(group + ".FoldScreen", false);
        }

        public boolean isGlobalSearchIndependentSupport() {
            return flag(group + ".GlobalSearchIndependentSupport", false);
        }

        public boolean isGoogleOverlaySupported() {
            return flag(group + ".GoogleOverlaySupported", false);
        }

        public boolean isHomeAnimEnabled() {
            return flag(group + ".HomeAnimEnabled", false);
        }

        public boolean isHomeClickSupported() {
            return flag(group + ".HomeClickSupported", false);
        }

        public boolean isIconChangeWithWallpaperSupported() {
            return flag(group + ".IconChangeWithWallpaperSupported", false);
        }

        public boolean isIconDataCheckEnable() {
            return flag(group + ".IconDataCheckEnable", false);
        }

        public boolean isIconRedrawDisabled() {
            return flag(group + ".IconRedrawDisabled", false);
        }

        public boolean isIconTypeSupported() {
            return flag(group + ".IconTypeSupported", false);
        }

        public boolean isLayerFlyOutAnimSupported() {
            return flag(group + ".LayerFlyOutAnimSupported", false);
        }

        public boolean isLayoutSwitchSupported() {
            return flag(group + ".LayoutSwitchSupported", false);
        }

        public boolean isMicroBlurOpen() {
            return flag(group + ".MicroBlurOpen", false);
        }

        public boolean isMiraFenSupported() {
            return flag(group + ".MiraFenSupported", false);
        }

        public boolean isMirafenEnabled() {
            return flag(group + ".MirafenEnabled", false);
        }

        public boolean isMirafenIndependentSupport() {
            return flag(group + ".MirafenIndependentSupport", false);
        }

        public boolean isMirafenSupported() {
            return flag(group + ".MirafenSupported", false);
        }

        public boolean isNeedBlurWallpaper() {
            return flag(group + ".NeedBlurWallpaper", false);
        }

        public boolean isOs4IconStyle() {
            return flag(group + ".Os4IconStyle", false);
        }

        public boolean isPrimaryStyle() {
            return flag(group + ".PrimaryStyle", false);
        }

        public boolean isRecentsAnimSimple() {
            return flag(group + ".RecentsAnimSimple", false);
        }

        public boolean isRecentsAnimationSimple() {
            return flag(group + ".RecentsAnimationSimple", false);
        }

        public boolean isReducedMode() {
            return flag(group + ".ReducedMode", false);
        }

        public boolean isRemoteAnimationEnabled() {
            return flag(group + ".RemoteAnimationEnabled", false);
        }

        public boolean isReplaceIconSupported() {
            return flag(group + ".ReplaceIconSupported", true);
        }

        public boolean isSecondaryStyle() {
            return flag(group + ".SecondaryStyle", false);
        }

        public boolean isSeparateMenuFolder() {
            return flag(group + ".SeparateMenuFolder", false);
        }

        public boolean isShowSwitch() {
            return flag(group + ".ShowSwitch", true);
        }

        public boolean isSimpleAnimEnabled() {
            return flag(group + ".SimpleAnimEnabled", false);
        }

        public boolean isSimpleAnimationEnabled() {
            return flag(group + ".SimpleAnimationEnabled", false);
        }

        public boolean isSimpleRecentsAnimation() {
            return flag(group + ".SimpleRecentsAnimation", false);
        }

        public boolean isSkipAnimation() {
            return flag(group + ".SkipAnimation", false);
        }

        public boolean isSliderDown() {
            return flag(group + ".SliderDown", false);
        }

        public boolean isSpringAnimEnabled() {
            return flag(group + ".SpringAnimEnabled", false);
        }

        public boolean isSupportExtraDynamicBlur() {
            return flag(group + ".SupportExtraDynamicBlur", false);
        }

        public boolean isSupportFlyOutOneByOne() {
            return flag(group + ".SupportFlyOutOneByOne", false);
        }

        public boolean isSupportRegisterAnim() {
            return flag(group + ".SupportRegisterAnim", false);
        }

        public boolean isSupported() {
            return flag(group + ".Supported", false);
        }

        public boolean isSupported(Object arg0) {
            return flag(group + ".Supported." + arg0, flag(group + ".Supported", false));
        }

        public boolean isTertiaryStyle() {
            return flag(group + ".TertiaryStyle", false);
        }

        public boolean isTransitionDisabled() {
            return flag(group + ".TransitionDisabled", false);
        }

        public boolean isTransitionSupported() {
            return flag(group + ".TransitionSupported", false);
        }

        public boolean isUnlockAnimationEnabled() {
            return flag(group + ".UnlockAnimationEnabled", false);
        }

        public boolean isUserFolderHardwareDisabled() {
            return flag(group + ".UserFolderHardwareDisabled", false);
        }

        public boolean isVariableRadiusEnabled() {
            return flag(group + ".VariableRadiusEnabled", false);
        }

        public boolean isVersionChanged() {
            return flag(group + ".VersionChanged", false);
        }

        public boolean isWallpaperAnimDisabled() {
            return flag(group + ".WallpaperAnimDisabled", false);
        }

        public boolean isWallpaperScaleSupported() {
            return flag(group + ".WallpaperScaleSupported", false);
        }

        public boolean isWallpaperVisible() {
            return flag(group + ".WallpaperVisible", true);
        }

        public void onLocaleChanged() {
            reload();
        }

        public void onTranslationUpdate() {
            reload();
        }

        public void refresh() {
            reload();
        }

        public boolean supportAppCloseCallback() {
            return flag(group + ".SupportAppCloseCallback", false);
        }

        public boolean supportAppTransitionCallback() {
            return flag(group + ".SupportAppTransitionCallback", false);
        }

        public boolean supportMirafen() {
            return flag(group + ".SupportMirafen", false);
        }

        public boolean supportOpenAppInFolder() {
            return flag(group + ".SupportOpenAppInFolder", false);
        }

        public boolean supportWallpaperScale() {
            return flag(group + ".SupportWallpaperScale", false);
        }

        public boolean supportsDynamicBlur() {
            return flag(group + ".SupportsDynamicBlur", false);
        }

        public boolean supportsNfc() {
            return flag(group + ".SupportsNfc", false);
        }

        /** The "group.IconShowKeyMap.*" strings, by the key after that prefix. */
        public HashMap<String, String> getIconShowKeyMap() {
            String prefix = group + ".IconShowKeyMap.";
            HashMap<String, String> map = new HashMap<>();
            synchronized (values) {
                for (String k : values.keySet()) {
                    if (k.startsWith(prefix)) {
                        map.put(k.substring(prefix.length()), String.valueOf(values.get(k)));
                    }
                }
            }
            return map;
        }
    }
}
