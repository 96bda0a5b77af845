/*
 * Moves launcher settings and home-screen layouts between devices as one JSON document. When
 * sending, collectLauncherSettings snapshots system settings, preferences and color state into the
 * public fields, then generateLayoutJson writes them and every layout table into jsonObject. When
 * receiving, saveJsonData keeps the text. restoreLauncherSettings then runs on the data worker
 * thread: it calls parseJsonData (which also applies theme, icon and color settings and builds
 * layoutInfoList), writes the remaining settings, backs up the database, commits the layouts and
 * reloads. On failure it rolls the database back and kills the process. One shared instance holds
 * all this state, and volatile flags expose restore progress to other threads.
 */
package launcher.easytransfer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import launcher.appflag.AppActivateFlagManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import format.ColorFormatter;
import app.compat.DeviceCompatInfo;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.crypto.IntArrayConstants;
import app.crypto.SettingsProviderCall;
import app.deform.DeformIconStyleManager;
import app.deform.DoubleDesktopManager;
import effect.EffectManager;
import dispatch.ReportParam;
import launcher.ffpm.FFPMCollectManager;
import simplemode.SimpleControllerManager;
import home.HomeManager;
import app.iconcache.IconCache;
import iconstyle.IconStyleUtil;
import app.launcher.debug.DataItem;
import codes.LayoutInfo;
import log2.Logger;
import app.launcher.style.PelsaLiaManager;
import app.launcher.style.PelsaLiaWallpaperManager;
import app.nightmode.NightModeHelper;
import app.grid.FailureReporter;
import app.launcher.settings.ScreenScaler;
import sysutil.SystemServices;
import app.suggest.util.OblaLinUtils;
import app.workspace.table.CompanionTable;
import app.workspace.table.TableManager;
import app.theme.ThemeUtils;
import anim.UnLockAnimManager;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.SpecialAiIconUtils;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.launcher.util.HeavyWorker;
import app.workspace2.ItemInfo2;
import app.workspace2.DefaultWorkspaceManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EasyTransferManager {

    private static final String TAG = "Launcher.EasyTransferManager";

    /**
     * Created lazily by getInstance. Every method reaches shared state through this one object,
     * including worker-thread runnables that call getInstance instead of capturing this.
     */
    public static EasyTransferManager sInstance;

    /**
     * Fields named restore* hold values parsed from incoming JSON by parseJsonData and written to
     * settings by restoreLauncherSettings. Their unprefixed counterparts, such as replaceIcon,
     * lockDrag and scrollEffect, hold this device's values captured by collectLauncherSettings for
     * export. Some fields, such as showHotseatBg, folderMode and the count arrays, serve both
     * directions, so an export after a restore sees the restored values.
     */
    public int restoreReplaceIconValue;//还原替换图标
    public int systemColorPrimary;             // 系统主色
    public int systemColorSecondary;           // 系统辅助色
    public int restoreWallpaperChangeEnable;
    public int restoreRedrawThirdApp;
    public MaterialColorModel materialColorModel;
    public boolean restoreAutoAlign;
    public boolean restoreAutoFill;
    public boolean restoreLockDrag;
    public int showDeform;
    public int filletLevel;               // 取色圆角
    public int showUpSlide;
    public int restoreShowDeform;
    public int restoreShowUpSlide;
    public boolean drawerSuggestion;
    public int restoreDesktopSlide;
    public int restoreScrollEffect;
    public int restoreScrollEffectLauncherTwo;
    public int restoreInfiniteScrolling;
    /**
     * Hotseat rows of the two table-0 hotseat tables, serialized by loadLayoutsFromDb. In this
     * class they are only stored and handed back through the getters.
     */
    public JSONArray classicJsonArray;
    public JSONArray drawerJsonArray;
    public int systemSimpleStyle;
    public int systemMirafenEnabled;
    public int systemSimpleMirafenEnabled;
    public boolean lockDrag;
    public int scrollEffect;
    public int scrollEffectLauncherTwo;
    /**
     * Built fresh by each generateLayoutJson call. getJsonObject returns the latest one, or null
     * before the first export.
     */
    public JSONObject jsonObject;
    public int wallpaperChangeEnable;
    /**
     * Incoming JSON text set by saveJsonData. When it is empty, parseJsonData falls back to the
     * hc_json_data.ext cache file.
     */
    public String jsonData;
    public int redrawThirdApp;
    public boolean autoAlign;
    public boolean autoFill;
    public int desktopSlide;
    public boolean hotseatIconStyle;
    public boolean showHotseatBg;
    public boolean showFolderTitle;
    public int folderMode;
    public int selfUpgradeWlanAuto;
    public int infiniteScrollingEnable;
    public int restoreMirafenStatus;
    public int restoreSimpleMirafenStatus;
    public int commonElementsFollowTheme;
    public int iconColorMode;
    public boolean slideWidgetSwitch;
    public String iconsSimpleColor;         // 图标取色结果
    /**
     * Boxed so that a missing value stays null. restoreLauncherSettings stores 0 for null and 3
     * for any non-null count.
     */
    public Integer slideWidgetSwitchCount;
    public String iconsSimpleColorAttr;     // 图标取色属性
    public int replaceIcon;//替换图标状态值
    public int systemColorMode;
    /**
     * Set from system_launcher_version in incoming JSON. parseJsonData refuses anything above 14
     * and uses the value for folder-mode and icon-size defaults and for the desktop-loading
     * notification.
     */
    public int systemLauncherVersion = 0;
    public int systemLauncherVersionCode = 0;
    public String systemLauncherVersionName = "";
    public DeviceCompatInfo deviceCompatInfo = null;
    /**
     * Exported by collectLauncherSettings and read back by parseJsonData, which turns both values
     * into the secure operate_delete_launcher_layout flag when more than one desktop was
     * transferred.
     */
    public boolean hasDoubleDesktopData = false;
    public int hasDeleteLayout = 0;
    /**
     * Null means the incoming JSON had no slide-widget switch, in which case
     * restoreLauncherSettings stores true.
     */
    public Boolean restoreSlideWidgetSwitch = null;
    /**
     * Number of desktops. A value of 1 selects the single-desktop restore paths and the two-grid
     * count save; any larger value selects restoreClassicLayouts and saves all four grids.
     */
    public int desktopCount = 1;
    /**
     * Index of the sender's desktop, read from the key desktop_ num. A value of 0 routes style
     * restoration through launcher one; any other value routes it through launcher two.
     */
    public int deskNum = 0;
    /**
     * Set through setNewPhoneLayoutFlag. When true, parsing keeps this device's grid sizes,
     * current style and current desktop instead of the sender's, and restoreAllLayouts is used for
     * a single desktop.
     */
    public boolean newPhoneLayout = false;
    public boolean newLayoutFlag = false;
    /**
     * Each counts array is {columns, rows}. The classic and drawer arrays belong to table number 0
     * and the Feb arrays to table number 1, matching the loadLayoutCounts(tableStyle, tableNum)
     * calls that fill them.
     */
    public int[] countsClassic = new int[2];
    public int[] countsDrawer = new int[2];
    public int[] countsClassicFeb = new int[2];
    public int[] countsDrawerFeb = new int[2];
    /**
     * Items read from the workspace tables by readFromDeskStyle, keyed by item id. The
     * drawer-table pass then updates matching entries in place.
     */
    public LongSparseArray<DataItem> classicItemCache = new LongSparseArray<>();
    public LongSparseArray<DataItem> drawerItemCache = new LongSparseArray<>();
    /**
     * Layouts parsed from the incoming JSON. The list is cleared and rebuilt by each parseJsonData
     * call and consumed by the restore*Layouts methods and the copilot check.
     */
    public List<LayoutInfo> layoutInfoList = new ArrayList<>();
    /**
     * Used when the JSON lacks the animation keys. 2 is also what a transferred -1 becomes on ROM
     * 12 or later.
     */
    public int enterExitAppAnim = 2;
    public int unlockEnterAnim = 0;
    /**
     * Packages treated as disabled while a transfer is running. addExcludedApps appends without
     * duplicates, and getExcludedApps returns this live list.
     */
    public List<String> excludedApps = new ArrayList<>();
    /**
     * For each component, a map from old position to new position, filled by putComponentCount.
     */
    public HashMap<ComponentName, HashMap<Integer, Integer>> componentCountMap = new HashMap<>();
    public int pelsaLiaIconSize = 0;      // 主题图标大小
    /**
     * Volatile because it is written on the data worker thread and read from other threads through
     * isRestoring.
     */
    public volatile boolean restoringFlag = false;
    public volatile boolean updatingFlag = false;
    /**
     * When true, restoreLauncherSettings waits one second before starting. Its finally block
     * clears the flag.
     */
    public volatile boolean shortcutRestoring = false;
    public int themeIconsStyle = 0;
    public int themeIconsRadiusStyle = 0;
    public int itemIconTitleShow = 0;
    public boolean systemTheme = true;              // 是否应用系统主题
    public boolean systemNight = false;
    public boolean nostaticWallpaper = false;
    public int deviceType = 0;
    public int desktopVersion = 0;              // 桌面包版本号
    public String romVersion = "";
    public String androidVersion = "";
    public boolean supportUninstallable = false;
    /**
     * Whether this device already shows suggestion widgets. restoreLauncherSettings clears it when
     * the matching old layout already contained the copilot widget.
     */
    public volatile boolean newContainCopilot = false;
    /**
     * Mirrors the global device_provisioned setting once initDeviceProvision runs. The initial 1
     * keeps isProvisionPending false until then.
     */
    public int transferStyle = 1;
    /**
     * Filled by getShortcutPermissionList before parsing, passed to every LayoutInfo.readFromJson
     * call, and cleared right after the layouts are built.
     */
    public HashMap<String, Integer> nameIndexMap = new HashMap<>();
    /**
     * Posted to HeavyWorker by the parsing code, so wallpaper color picking on the blurred bitmap
     * runs off the calling thread.
     */
    public Runnable applyIconColorRunnable = () -> cacheWallpaperBitmapAlt();
    public Runnable applyColorRunnable = () -> cacheWallpaperBitmap();
    /**
     * The application context, used for content resolvers, the cache and files directories, and
     * layout count lookups.
     */
    public Context context = LauncherApplication.getInstance();
    public List<ItemInfo2> widgetList = new ArrayList<>();
    public boolean skipRestore = false;

    /**
     * Picks system colors from the blurred wallpaper. If the first pick reports failure it tries
     * exactly once more and ignores the second result.
     */
    public static void cacheWallpaperBitmap() {
        Bitmap wallpaper = PelsaLiaWallpaperManager.getInstance().getBlurBitmap();
        if (!WallpaperColorAbsorbManager.pickSystemColor(wallpaper)) {
            WallpaperColorAbsorbManager.pickSystemColor(wallpaper);
        }
    }

    /**
     * Same single-retry pattern as cacheWallpaperBitmap, but for icon colors. It runs through
     * applyIconColorRunnable when icon color mode 1 is restored.
     */
    public static void cacheWallpaperBitmapAlt() {
        Bitmap wallpaper = PelsaLiaWallpaperManager.getInstance().getBlurBitmap();
        if (!WallpaperColorAbsorbManager.pickIconColor(wallpaper)) {
            WallpaperColorAbsorbManager.pickIconColor(wallpaper);
        }
    }

    /**
     * get single Instance
     * @return EasyTransferManager sInstance
     */
    public static EasyTransferManager getInstance() {
        // Double-checked creation. The unlocked test skips the class lock once the instance
        // exists, and the second test under the lock stops two racing first callers from each
        // creating an instance.
        if (sInstance == null) {
            synchronized (EasyTransferManager.class) {
                if (sInstance == null) {
                    sInstance = new EasyTransferManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 检查数据是否需要恢复
     *
     * @param origin 原机记录
     * @param fromPad 当前记录
     * @return 位置、桌面索引与样式是否一致
     */
    public boolean isNeedRestore(ItemInfo2 origin, com.evmerel.launcher2.data.info.ItemInfo2 fromPad) {
        Logger.debug(TAG, "isNeedRestore favorite desktop index " + origin.getState()
                + " current destop index " + DoubleDesktopManager.getInstance().getCurrentDesktopIndex()
                        + "favorite style " + origin.getStateCode()
                        + " current style " + DoubleDesktopManager.getInstance().getCurrentDesktopType()
                    + " provider " + origin.getIntent()  + " fragment style " + LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle());
        // Compares the origin record with fromPad field by field: container with order index,
        // screen with screen id, spans with spans, X with attribute type and Y with priority. The
        // origin's state must also equal the current desktop index, and every comparison must
        // hold.
        boolean isLoactionRight = origin.getContainer() == fromPad.getOrderIndex() && origin.getScreen() == fromPad.getScreenId()
                && origin.getSpanX() == fromPad.getSpanX() && origin.getSpanY() == fromPad.getSpanY()
                && origin.getX() == fromPad.getAttributeType() && origin.getY() == fromPad.getPriority()
                && origin.getState() == DoubleDesktopManager.getInstance().getCurrentDesktopIndex();

        // A record with state 1 returns the location result alone, so a style mismatch only blocks
        // records in other states.
        boolean isStyleRight = origin.getStateCode() == LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
        if (origin.getState() == 1) {
            return isLoactionRight;
        }

        Logger.debug(TAG, "isLoactionAndDesktopIndexRight=" + isLoactionRight + ",isStyleRight=" + isStyleRight);
        return isLoactionRight && isStyleRight;
    }

    /**
     * @return 设备是否尚未完成开机激活
     */
    public boolean isProvisionPending() {
        // Any device_provisioned value other than 1 counts as pending. Before initDeviceProvision
        // runs, transferStyle is 1, so this returns false.
        return transferStyle != 1;
    }

    /**
     * 判断微信是否被禁用
     * @param packageName pkg名称
     * @return 微信是否被禁用
     */
    public final boolean isWeChatDisabled(String packageName) {
        // Every other package returns false without touching PackageManager.
        if (!"com.tencent.mm".equals(packageName)) {
            return false;
        }

        PackageManager pm = SystemServices.getPackageManager();
        try {
            boolean isWeChatInstalled = pm.getPackageInfo("com.tencent.mm", 0) != null;
            // True only when the hard-coded package is installed and explicitly disabled. An
            // uninstalled package throws NameNotFoundException and falls through to false.
            boolean isWeChatDisabled = pm.getApplicationEnabledSetting("com.tencent.mm")
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            Logger.debug(TAG, "wxDisabled is " + isWeChatDisabled + " wxInstalled is " + isWeChatInstalled);
            return (isWeChatDisabled && isWeChatInstalled);
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        return false;
    }

    public void refreshLauncherWorkspace() {
        // Runs on the data worker thread, then hops to the UI handler for the state switch and to
        // the responsibility-chain handler for the reload, so neither runs on the caller's thread.
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The state switch is only posted when a launcher with a handler exists and is not
                // already in the workspace state. The loader restart below is posted in every
                // case.
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null
                        && !Launcher.getInstance().isWorkspaceState2()) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted runnable, because the launcher may
                            // be gone by the time the UI thread runs it.
                            if (Launcher.getInstance() != null) {
                                Launcher.getInstance().switchState(Launcher.LauncherState.WORKSPACE, null);
                            }
                        }
                    });
                    Launcher.getInstance().getHandler().sendEmptyMessage(3);
                }

                ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Restarts loading with the flags true and false, then announces a desktop
                        // load for the transferred launcher version.
                        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).restartLoader(true, false);
                        LauncherEnvironmentManager.getInstance().notifyDesktopLoading(true, systemLauncherVersion);
                    }
                });
            }
        });
    }

    /**
     * 将桌面设置与布局数据写入 JSON
     *
     * @param progress progress.
     */
    public void generateLayoutJson(ProgressCallBack progress) {
        // Replaces any previous export. Every key written here must match the key parseJsonData
        // reads, including the space inside desktop_ num.
        jsonObject = new JSONObject();
        ContentResolver resolver = context.getContentResolver();
        int result = 0;
        try {
            // The version fields are fixed values. A receiver running parseJsonData refuses a
            // system_launcher_version above 14.
            jsonObject.put("device_compat_info", new DeviceCompatInfo().toJson());
            jsonObject.put("system_launcher_version", "14");
            jsonObject.put("launcher_system_version_code_new", 141000240);
            jsonObject.put("launcher_system_version_name_new", "14.1.0.240");
            jsonObject.put("system_simple_style", systemSimpleStyle);
            jsonObject.put("mirafen_enabled", systemMirafenEnabled);
            jsonObject.put("simple_mirafen_enabled", systemSimpleMirafenEnabled);
            jsonObject.put("pref_replace_icon", replaceIcon);
            jsonObject.put("pref_lock_drag", lockDrag);
            jsonObject.put("launcher.scroll_effect", scrollEffect);
            jsonObject.put("launcher_two.scroll_effect", scrollEffectLauncherTwo);
            jsonObject.put("change_launcher_wallpaper_enable", wallpaperChangeEnable);
            jsonObject.put("pref_redraw_third_app", redrawThirdApp);
            jsonObject.put("pref_auto_align", autoAlign);
            jsonObject.put("pref_uninstall_icon_auto_fill", autoFill);
            jsonObject.put("pref_desktop_slide", desktopSlide);
            jsonObject.put("pref_hotseat_background_show", showHotseatBg);
            jsonObject.put("pref_folder_title_show", showFolderTitle);
            jsonObject.put("launcher_drawer_suggestion_value", drawerSuggestion);
            jsonObject.put("pref_folder_mode", folderMode);
            jsonObject.put("self_upgrade_wlan_auto", selfUpgradeWlanAuto);
            jsonObject.put("device_type", 0);
            jsonObject.put("desktop_version", desktopVersion);
            jsonObject.put("rom_version", romVersion);
            jsonObject.put("android_version", androidVersion);

            // Grid sizes come from the arrays loadLayoutCounts filled in collectLauncherSettings:
            // index 0 is columns and index 1 is rows.
            jsonObject.put("countX", countsClassic[0]);
            jsonObject.put("countY", countsClassic[1]);
            jsonObject.put("countX_drawer", countsDrawer[0]);
            jsonObject.put("countY_drawer", countsDrawer[1]);

            jsonObject.put("countX_feb", countsClassicFeb[0]);
            jsonObject.put("countY_feb", countsClassicFeb[1]);
            jsonObject.put("countX_drawer_feb", countsDrawerFeb[0]);
            jsonObject.put("countY_drawer_feb", countsDrawerFeb[1]);

            jsonObject.put("desktop_count", desktopCount);
            jsonObject.put("desktop_ num", LauncherEnvironmentManager.getInstance().getLauncherIndex());
            jsonObject.put("launcher_style", LauncherEnvironmentManager.getInstance().getStyle(0));
            jsonObject.put("launcher_style_2", LauncherEnvironmentManager.getInstance().getStyle(1));
            Logger.debug(TAG, "loadLauncherLayoutFromDatabase, " +
                    "LauncherEnvironmentManager.getInstance().getStyle(LauncherEnvironmentManager.LAUNCHER_ONE) = "
                    + LauncherEnvironmentManager.getInstance().getStyle(0)
                    + " LauncherEnvironmentManager.getInstance().getStyle(LauncherEnvironmentManager.LAUNCHER_TWO) = "
                    + LauncherEnvironmentManager.getInstance().getStyle(1)
                    + " mDeskCount " + desktopCount
                    + " LauncherEnvironmentManager.getInstance().getLauncherIndex() " + LauncherEnvironmentManager.getInstance().getLauncherIndex());

            //无限滑动
            jsonObject.put("launcher_infinite_scrolling_enable", infiniteScrollingEnable);

            int anim;
            int unlockAnim;
            // When power_save_type reads 1, which is also the default if it is unset, the live
            // animation settings are exported. Any other value exports the last animation types
            // the settings observer remembered.
            if (Settings.System.getInt(resolver, "power_save_type", 1) == 1) {
                anim = Settings.System.getInt(resolver, "enter_exit_app_animation", 2);
                unlockAnim = LauncherSettingsObserver.getUnlockEnterLauncherAnim(resolver);
            } else {
                anim = LauncherSettingsObserver.getInstance().getLastEnterExitAppAnimType();
                unlockAnim = LauncherSettingsObserver.getInstance().getLastUnlockAnimType();
            }

            jsonObject.put("enter_exit_app_animation", anim);
            jsonObject.put("unlock_enter_launcher_animation", unlockAnim);
            jsonObject.put("pref_show_deform", showDeform);
            jsonObject.put("pref_show_up_slide", showUpSlide);
            // The key is only written when supported, so the receiver's has() check reads a
            // missing key as false.
            if (LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
                jsonObject.put("isSupportUninstallable", true);
            }
            jsonObject.put("operate_delete_launcher_layout", hasDeleteLayout);
            jsonObject.put("has_double_desktop_data", hasDoubleDesktopData);
            jsonObject.put("pref_slide_widget_component_switch", slideWidgetSwitch);
            jsonObject.put("pref_slide_widget_component_switch_count", slideWidgetSwitchCount);

            jsonObject.put("deform_icons_size_explore", pelsaLiaIconSize);
            jsonObject.put("theme_icons_style_explore", themeIconsStyle);
            jsonObject.put("explore_theme_icons_radius_style", themeIconsRadiusStyle);
            jsonObject.put("item_icon_title_show", itemIconTitleShow);
            jsonObject.put("pelsalia_common_elements_follow_theme", commonElementsFollowTheme);
            jsonObject.put("icon_color_mode", iconColorMode);
            jsonObject.put("icons_simple_color", iconsSimpleColor);
            jsonObject.put("icons_simple_color_attr", iconsSimpleColorAttr);
            jsonObject.put("theme_custom_system_color_mode", systemColorMode);
            jsonObject.put("theme_custom_primary_color", systemColorPrimary);
            jsonObject.put("theme_custom_secondary_color", systemColorSecondary);
            jsonObject.put("system_theme", systemTheme);
            jsonObject.put("system_night", systemNight);
            jsonObject.put("system_nostatic_wallpaper", nostaticWallpaper);
            // The material color model is exported only under feature flag M and only when
            // collectLauncherSettings built one. Gson serializes it as a nested string that
            // parseSystemColor deserializes.
            if (LauncherUtilities.isFeatureFlagM() && materialColorModel != null) {
                String data = new Gson().toJson(materialColorModel, MaterialColorModel.class);
                jsonObject.put("theme_material", data);
            }
            jsonObject.put("theme_custom_fillet_level", filletLevel);

            // The item count sets the progress total. syncTables adds each layout table to
            // jsonObject and returns a negative value on failure, which is reported here while
            // onFinish still runs.
            int fav = TableManager.countItems();
            result = TableManager.syncTables(resolver, progress, fav, 2, jsonObject);

            progress.onProgressCount(fav, 2);
            if (result < 0) {
                Logger.error(TAG, "generateJsonFromTable failed result: " + result);
                Map<Integer, String> detaiList = new HashMap<>();
                detaiList.put(1, "easy_transfer");
                FFPMCollectManager.getInstance().collectBySubType("10015_8", 1, detaiList);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Desktop items loading interrupted:", e);
            String exceptionDescription = FailureReporter.stackTraceToString(e);
            Map<Integer, String> detaiList = new HashMap<>();
            detaiList.put(1, "easy_transfer");
            detaiList.put(2, exceptionDescription);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 1, detaiList);
        } finally {
            // onFinish runs on every path, including after an exception, and receives result.
            progress.onFinish(result);
        }
    }

    /**
     * Applies and commits every non-null layout in list order, returning false at the first commit
     * that fails; layouts applied earlier stay applied. A missing provider counts every commit as
     * successful. The desktop count is set to 2 only after a full pass.
     */
    public final boolean restoreClassicLayouts() {
        LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
        for (LayoutInfo info : layoutInfoList) {
            if (info == null) {
                continue;
            }
            applyLayoutToProvider(info);
            boolean result = provider == null || provider.commitLayout(info);
            if (!result) {
                return false;
            }
        }
        DoubleDesktopManager.getInstance().setDesktopCount(2);
        return true;
    }

    /**
     * Single-desktop restore. It takes the last style-one layout and the last other layout from
     * layoutInfoList, and returns false when no other layout exists.
     */
    public final boolean restoreLayoutsByStyle() {

        LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
        int index = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
        LayoutInfo tableStyleTwoInfo = null;
        LayoutInfo tableStyleOneInfo = null;
        for (LayoutInfo info : layoutInfoList) {
            if (info == null) {
                continue;
            }
            if (info.isTableStyleOne()) {
                tableStyleOneInfo = info;
            } else {
                tableStyleTwoInfo = info;
            }
        }
        if (tableStyleTwoInfo == null) {
            return false;
        }
        // The drawer half is handled when a style-one layout was transferred or the current
        // launcher style is 1.
        boolean isEnableDrawer = tableStyleOneInfo != null || index == 1;
        Logger.debug(TAG, "style:" + index + ", isDrawerStyle:" + isEnableDrawer);
        // The classic table is cleared before the non-style-one layout is applied, so
        // prepareLayout works only on transferred items.
        cleanDatabase(false);
        applyLayoutToProvider(tableStyleTwoInfo);
        // A null provider makes result2 false, which is why provider needs no null check inside
        // the block below.
        boolean result2 = provider != null && provider.prepareLayout(tableStyleTwoInfo, false);
        if (result2) {
            if (isEnableDrawer) {
                // With the drawer enabled but no style-one layout, only the change notification is
                // sent.
                if (tableStyleOneInfo != null) {
                    cleanDatabase(true);
                    applyLayoutToProvider(tableStyleOneInfo);
                }
                provider.notifyLayoutChanged(false,true);
            }
        }

        return result2;
    }

    /**
     * Same commit loop as restoreClassicLayouts, but it leaves the desktop count unchanged.
     * restoreLauncherSettings uses it for single-desktop restores under newPhoneLayout.
     */
    public final boolean restoreAllLayouts() {
        LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
        for (LayoutInfo info : layoutInfoList) {
            if (info == null) {
                continue;
            }
            applyLayoutToProvider(info);
            boolean result = provider == null || provider.commitLayout(info);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Restores system color state from the transferred JSON. The path depends on feature flag M,
     * the sender's Android version, whether both sides use the system theme, and the wallpaper
     * type; every exception is caught and logged below.
     */
    public final void parseSystemColor(JSONObject json) {
        try {
            if (json.has("android_version")) {
                androidVersion = json.getString("android_version");
            }

            if (json.has("system_theme")) {
                systemTheme = json.getBoolean("system_theme");
            }

            if (json.has("system_night")) {
                systemNight = json.getBoolean("system_night");
            }

            if (json.has("system_nostatic_wallpaper")) {
                nostaticWallpaper = json.getBoolean("system_nostatic_wallpaper");
            }
            boolean liveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaper();
            boolean deformerWallpaper = LauncherWallpaperManager.getInstance().isDeformerWallpaper();
            Logger.debug(TAG, "parserJsonData mChangeFollowSystemStyle = " + commonElementsFollowTheme
                    + ", mIsShowItemIconTitle =" + itemIconTitleShow + ", mAndroidVersion =" + androidVersion
                    + ", Utilities.isAtLeastT13() =" + LauncherUtilities.isFeatureFlagM() + ", mIsOsTheme =" + systemTheme + ", mIsNightMode =" + systemNight
                    + ", mIsNostaticWallpaperAndDeformer =" + nostaticWallpaper + ", isLiveWallpaper =" + liveWallpaper + ", isDeformerWallpaper =" + deformerWallpaper);

            // Integer.valueOf is only evaluated when flag M is off. A version string that is not a
            // plain integer throws, and the outer catch then skips everything after it, including
            // the fillet level. For example, flag off with version "12" takes this branch.
            if (!LauncherUtilities.isFeatureFlagM() && Integer.valueOf(androidVersion) < 13) {
                //Android 13以下系统取色模式
                if (json.has("theme_custom_system_color_mode")) {
                    systemColorMode = json.getInt("theme_custom_system_color_mode");
                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                }
                Logger.debug(TAG, "parseSystemColor 1 mSystemColorMode: " + systemColorMode);

                // Mode 1 derives colors from the wallpaper on a background thread. Mode 2 applies
                // the transferred pair only when both color keys exist; otherwise the stored mode
                // stays as set.
                if (systemColorMode == 1) {
                    HeavyWorker.post(applyColorRunnable);
                } else if (systemColorMode == 2 && json.has("theme_custom_primary_color")
                        && json.has("theme_custom_secondary_color")) {
                    systemColorPrimary = json.getInt("theme_custom_primary_color");
                    systemColorSecondary = json.getInt("theme_custom_secondary_color");
                    WallpaperColorAbsorbManager.setSystemColors(systemColorPrimary, systemColorSecondary);
                }
            } else if (systemTheme && ThemeUtils.isOriginOsTheme()) {
                // For a live wallpaper that is not a deformer wallpaper, mode 2 is accepted only
                // if some OS color model has exactly the transferred primary and secondary colors.
                if (liveWallpaper && !deformerWallpaper) {
                    systemColorMode = 0;
                    if (json.has("theme_custom_system_color_mode")) {
                        systemColorMode = json.getInt("theme_custom_system_color_mode");
                    }
                    Logger.debug(TAG, "parseSystemColor 2 mSystemColorMode: " + systemColorMode);
                    if (systemColorMode == 2) {
                        if (json.has("theme_custom_primary_color") && json.has("theme_custom_secondary_color")) {
                            systemColorPrimary = json.getInt("theme_custom_primary_color");
                            systemColorSecondary = json.getInt("theme_custom_secondary_color");
                        }
                        // The first model whose two colors both match wins. With no match, the
                        // mode resets to 0 rather than applying a pair that this device's OS
                        // models lack.
                        boolean isFind = false;
                        for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                            MaterialColorModel model = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                            if (model.getPrimaryColor() == systemColorPrimary && model.getSecondaryColor() == systemColorSecondary) {
                                materialColorModel = model;
                                isFind = true;
                                break;
                            }
                        }
                        Logger.info(TAG, "parseSystemColor isFind: " + isFind);
                        Logger.debug(TAG, "parseSystemColor mSystemColorPrimary: " + ColorFormatter.format(systemColorPrimary)
                                + ", mSystemColorSecondary: " + ColorFormatter.format(systemColorSecondary));
                        if (isFind) {
                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                            // Flag M devices apply the whole matched model as a color wheel; other
                            // devices apply only its two colors.
                            if (LauncherUtilities.isFeatureFlagM()) {
                                WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                            } else {
                                WallpaperColorAbsorbManager.setSystemColors(materialColorModel.getPrimaryColor(),
                                        materialColorModel.getSecondaryColor());
                            }
                        } else {
                            systemColorMode = 0;
                            WallpaperColorAbsorbManager.setSystemColorMode(0);
                        }
                    } else if (systemColorMode == 0) {
                        systemColorMode = 0;
                        WallpaperColorAbsorbManager.setSystemColorMode(0);
                    }
                } else {
                    MaterialColorModel themeColorSpecialModel = null;
                    // Flag M with a sender on Android 13 or later: the serialized theme_material
                    // model drives the match, and mode and model are reset first so that missing
                    // keys yield mode 0 and no model.
                    if (LauncherUtilities.isFeatureFlagM() && Integer.valueOf(androidVersion) >= 13) {
                        systemColorMode = 0;
                        materialColorModel = null;
                        if (json.has("theme_custom_system_color_mode")) {
                            systemColorMode = json.getInt("theme_custom_system_color_mode");
                        }
                        if (json.has("theme_material")) {
                            materialColorModel = new Gson().fromJson(json.getString("theme_material"), MaterialColorModel.class);
                        }
                        Logger.debug(TAG, "parseSystemColor 3 mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel);

                        // Without a transferred model, the transferred mode is applied unchanged,
                        // and mode 1 also triggers the wallpaper pick.
                        if (materialColorModel != null) {
                            boolean isFind = false;
                            if (systemColorMode == 2) {
                                for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                    MaterialColorModel model = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                    // isSameColorModel decides the match. This device's own
                                    // instance then replaces the parsed one, so the color wheel
                                    // receives a model from the device's list.
                                    if (PelsaLiaManager.getInstance().isSameColorModel(materialColorModel, model)) {
                                        materialColorModel = model;
                                        isFind = true;
                                        break;
                                    }
                                }
                                if (isFind) {
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                                } else {
                                    systemColorMode = 0;
                                    WallpaperColorAbsorbManager.setSystemColorMode(0);
                                }
                            } else if (systemColorMode == 3) {
                                for (int i = 0; i < PelsaLiaManager.getInstance().getWallpaperColorModels().size(); i++) {
                                    MaterialColorModel model = PelsaLiaManager.getInstance().getWallpaperColorModels().get(i);
                                    if (materialColorModel != null && model.getColorIndex() == 1
                                            && materialColorModel.getThemeStyle().equals(model.getThemeStyle())) {
                                        themeColorSpecialModel = model;
                                    }
                                    if (materialColorModel != null && materialColorModel.getThemeStyle().equals(model.getThemeStyle())
                                            && materialColorModel.getColorIndex() == model.getColorIndex()
                                            && materialColorModel.getSystemPalette() == model.getSystemPalette()) {
                                        materialColorModel = model;
                                        isFind = true;
                                        break;
                                    }
                                }
                                // 未找到相同色卡时使用同风格的默认色卡
                                if (!isFind) {
                                    materialColorModel = themeColorSpecialModel;
                                }
                                Logger.debug(TAG, "isEquals =" + isFind);
                                // Mode 3 is set and applied whether or not an exact match was
                                // found.
                                WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                            }
                        } else {
                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                            if (systemColorMode == 1) {
                                HeavyWorker.post(applyColorRunnable);
                            }
                        }
                    } else if (LauncherUtilities.isFeatureFlagM() && Integer.valueOf(androidVersion) < 13) {
                        if (json.has("theme_custom_system_color_mode")) {
                            systemColorMode = json.getInt("theme_custom_system_color_mode");
                        }
                        Logger.debug(TAG, "parseSystemColor 4 mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel);
                        if (systemColorMode == 2) {
                            if (json.has("theme_custom_primary_color") && json.has("theme_custom_secondary_color")) {
                                systemColorPrimary = json.getInt("theme_custom_primary_color");
                                systemColorSecondary = json.getInt("theme_custom_secondary_color");
                            }
                            boolean isFind = false;
                            for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                MaterialColorModel model = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                if (model.getColorFrom().equals("os_color_basic") && model.getPrimaryColor() == systemColorPrimary && model.getSecondaryColor() == systemColorSecondary) {
                                    materialColorModel = model;
                                    isFind = true;
                                    break;
                                }
                            }
                            if (isFind) {
                                WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                            } else {
                                systemColorMode = 0;
                                WallpaperColorAbsorbManager.setSystemColorMode(0);
                            }
                            Logger.debug(TAG, "mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel + ",end");
                        } else {
                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                            if (systemColorMode == 1) {
                                HeavyWorker.post(applyColorRunnable);
                            }
                        }
                    } else {
                        // Reached only with flag M off and a sender on Android 13 or later,
                        // because flag-off senders below 13 already took the first branch of the
                        // outer chain.
                        systemColorMode = 0;
                        materialColorModel = null;
                        if (json.has("theme_custom_system_color_mode")) {
                            systemColorMode = json.getInt("theme_custom_system_color_mode");
                        }
                        if (json.has("theme_material")) {
                            materialColorModel = new Gson().fromJson(json.getString("theme_material"), MaterialColorModel.class);
                        }
                        Logger.debug(TAG, "parseSystemColor 5 mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel);
                        if (systemColorMode == 2) {
                            // A mode 2 model must come from os_color_basic and equal one of the OS
                            // models. Only then are its primary and secondary colors applied;
                            // otherwise the mode resets to 0.
                            if (materialColorModel != null && materialColorModel.getColorFrom().equals("os_color_basic")) {
                                boolean isFind = false;
                                for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                    MaterialColorModel model = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                    if (PelsaLiaManager.getInstance().isSameColorModel(materialColorModel, model)) {
                                        isFind = true;
                                        break;
                                    }
                                }
                                if (isFind) {
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    WallpaperColorAbsorbManager.setSystemColors(materialColorModel.getPrimaryColor(),
                                            materialColorModel.getSecondaryColor());
                                } else {
                                    systemColorMode = 0;
                                    WallpaperColorAbsorbManager.setSystemColorMode(0);
                                }
                            } else {
                                systemColorMode = 0;
                                WallpaperColorAbsorbManager.setSystemColorMode(0);
                            }
                        } else {
                            // This path maps mode 3 to 1, so the colors are picked from the
                            // wallpaper instead. Example: a transferred 3 is applied as 1, and
                            // applyColorRunnable is posted.
                            if (systemColorMode == 3) {
                                systemColorMode = 1;
                            }
                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                            if (systemColorMode == 1) {
                                HeavyWorker.post(applyColorRunnable);
                            }
                        }
                    }
                }
            } else {
                systemColorMode = 0;
                WallpaperColorAbsorbManager.setSystemColorMode(0);
            }
            // The fillet level is applied after any of the color paths, unless an exception
            // stopped the method earlier.
            if (json.has("theme_custom_fillet_level")) {
                filletLevel = json.getInt("theme_custom_fillet_level");
                WallpaperColorAbsorbManager.setFillet(filletLevel, WallpaperColorAbsorbManager.getFilletDimension(filletLevel));
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "parseSystemColor", e);
        }
    }

    /**
     * 解析迁移过来的 JSON 数据
     *
     * @return 是否解析成功
     */
    public boolean parseJsonData(ProgressCallBack progress) {
        // The in-memory text takes priority. The cache file is read only when jsonData is empty,
        // which covers the case where saveJsonData was not called in this process.
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = readContentOfFile("hc_json_data.ext");
            if (TextUtils.isEmpty(jsonData)) {
                Logger.error(TAG, "mJsonData is null, cannot parserJsonData");
                return false;
            }
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            newContainCopilot = OblaLinUtils.hasSuggestWidgets();
            Logger.debug(TAG, "parserJsonData newContainCopilot:" + newContainCopilot);

            // Reset before parsing so a refused document cannot leave an older version behind.
            systemLauncherVersion = 0;
            if (json.has("device_type")) {
                deviceType = json.getInt("device_type");
            }
            // Any non-zero device_type is refused. A missing key keeps the field's current value,
            // which is 0 unless an earlier parse changed it.
            if (deviceType != 0) {
                return false;
            }

            if (json.has("device_compat_info")) {
                deviceCompatInfo = new DeviceCompatInfo(json.getString("device_compat_info"));
            }
            if (json.has("system_launcher_version")) {
                systemLauncherVersion = json.getInt("system_launcher_version");
            } else {
                systemLauncherVersion = 0;
            }
            // A sender newer than 14 is refused before any setting is written. For example, a
            // value of 15 returns false here.
            if (systemLauncherVersion > Integer.parseInt("14")) {
                Logger.info(TAG, "parserJsonData. mSystemRomVersion easyshare new to old ,return ");
                return false;
            }

            // Failures reading the version code or name are only logged, and the field keeps its
            // prior value.
            if (json.has("launcher_system_version_code_new")) {
                try {
                    systemLauncherVersionCode = json.getInt("launcher_system_version_code_new");
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "getInt mSystemLauncherVersionCode", e);
                }
            } else {
                systemLauncherVersionCode = 0;
            }
            if (json.has("launcher_system_version_name_new")) {
                try {
                    systemLauncherVersionName = json.getString("launcher_system_version_name_new");
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "getString mSystemLauncherVersionName", e);
                }
            } else {
                systemLauncherVersionName = "";
            }
            Logger.info(TAG, "SystemLauncherVersionCode: " + systemLauncherVersionCode + ", SystemLauncherVersionName: " + systemLauncherVersionName);

            // Report parameters first capture this device's desktop state, gain the desk number
            // and styles further down, and are sent once after the style is applied.
            List<ReportParam> params = new ArrayList<>();
            params.add(ReportParam.of("DesktopCount", DoubleDesktopManager.getInstance().getDesktopCount()));
            params.add(ReportParam.of("CurrentDesktopIndex", LauncherEnvironmentManager.getInstance().getLauncherIndex()));
            params.add(ReportParam.of("CurrentLauncherStyle", LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle()));
            params.add(ReportParam.of("ALauncherStyle", SpProxy.getLauncherStyle(0)));
            params.add(ReportParam.of("BLauncherStyle", SpProxy.getLauncherStyle2(1)));
            params.add(ReportParam.ofText("useNewPhoneLayout", String.valueOf(newPhoneLayout)));

            if (json.has("mirafen_enabled")) {
                restoreMirafenStatus = json.getInt("mirafen_enabled");
            }

            if (json.has("simple_mirafen_enabled")) {
                restoreSimpleMirafenStatus = json.getInt("simple_mirafen_enabled");
            }

            // Both deform keys must be present to be used. Otherwise both values come from this
            // device's current LauncherModel.
            if (json.has("pref_show_deform") && json.has("pref_show_up_slide")) {
                restoreShowDeform = json.getInt("pref_show_deform");
                restoreShowUpSlide = json.getInt("pref_show_up_slide");
            } else {
                LauncherModel launcherModel = LauncherModel.getInstance(context);
                restoreShowDeform = launcherModel.getDeformSwitch();
                restoreShowUpSlide = launcherModel.getDeformSetting();

            }
            if (json.has("isSupportUninstallable")) {
                supportUninstallable = json.getBoolean("isSupportUninstallable");
            } else {
                supportUninstallable = false;
            }

            if (json.has("pref_replace_icon")) {
                restoreReplaceIconValue = json.getInt("pref_replace_icon");
            }

            if (json.has("pref_lock_drag")) {
                restoreLockDrag = json.getBoolean("pref_lock_drag");
            }
            if (json.has("launcher_infinite_scrolling_enable")) {
                restoreInfiniteScrolling = json.getInt("launcher_infinite_scrolling_enable");
            }

            if (json.has("launcher.scroll_effect")) {
                restoreScrollEffect = json.getInt("launcher.scroll_effect");
            }

            if (json.has("launcher_two.scroll_effect")) {
                restoreScrollEffectLauncherTwo = json.getInt("launcher_two.scroll_effect");
            }

            if (json.has("change_launcher_wallpaper_enable")) {
                restoreWallpaperChangeEnable = json.getInt("change_launcher_wallpaper_enable");
            }

            if (json.has("pref_redraw_third_app")) {
                restoreRedrawThirdApp = json.getInt("pref_redraw_third_app");
            }

            if (json.has("pref_auto_align")) {
                restoreAutoAlign = json.getBoolean("pref_auto_align");
            }

            if (json.has("pref_uninstall_icon_auto_fill")) {
                restoreAutoFill = json.getBoolean("pref_uninstall_icon_auto_fill");
            }

            if (json.has("pref_desktop_slide")) {
                restoreDesktopSlide = json.getInt("pref_desktop_slide");
            }
            if (json.has("pref_hotseat_background_show")) {
                showHotseatBg = json.getBoolean("pref_hotseat_background_show");
            }
            if (json.has("pref_folder_title_show")) {
                showFolderTitle = json.getBoolean("pref_folder_title_show");
            }
            // A missing key keeps this device's current AI engineer switch value.
            if (json.has("launcher_drawer_suggestion_value")) {
                drawerSuggestion = json.getBoolean("launcher_drawer_suggestion_value");
            } else {
                drawerSuggestion = SpProxy.isAiEngineerSwitch();
            }

            if (json.has("pref_slide_widget_component_switch")) {
                restoreSlideWidgetSwitch = json.getBoolean("pref_slide_widget_component_switch");
            }
            if (json.has("pref_slide_widget_component_switch_count")) {
                slideWidgetSwitchCount = json.getInt("pref_slide_widget_component_switch_count");
            }

            // A missing folder mode defaults to 1 for a version 11 sender and to 0 for any other
            // version.
            if (json.has("pref_folder_mode")) {
                folderMode = json.getInt("pref_folder_mode");
            } else {
                if (systemLauncherVersion == Integer.parseInt("11")) {
                    folderMode = 1;
                } else {
                    folderMode = 0;
                }
            }

            // A missing simple-style state falls back to whether this device is in simple style
            // now. restoreLauncherSettings later compares the two to decide how to reload.
            if (json.has("system_simple_style")) {
                systemSimpleStyle = json.getInt("system_simple_style");
                Logger.debug(TAG, "mSimpleStyleState: " + systemSimpleStyle);
            } else {
                systemSimpleStyle = LauncherEnvironmentManager.getInstance().isSimpleStyle() ? 1 : 0;
            }

            // 旧机的 4x5 调整为 4x6，5x6、5x7 调整为 5x9
            if (json.has("countX") && json.has("countY")) {
                // Under newPhoneLayout the sender's counts are replaced by this device's saved
                // counts. When the keys are missing, the grid is 4x7, or this device's counts
                // under newPhoneLayout.
                countsClassic[0] = json.getInt("countX");
                countsClassic[1] = json.getInt("countY");
                if (newPhoneLayout) {
                    countsClassic = loadLayoutCounts(0, 0);
                } else if (countsClassic[0] == 4 && countsClassic[1] == 5) {
                    countsClassic[0] = 4;
                    countsClassic[1] = 6;
                } else if (countsClassic[0] == 5 && countsClassic[1] == 6
                        || countsClassic[0] == 5 && countsClassic[1] == 7) {
                    countsClassic[0] = 5;
                    countsClassic[1] = 9;
                }
            } else {
                Logger.debug(TAG, "When the easy transfer is restored, countX or countY do not exist.");
                if (newPhoneLayout) {
                    countsClassic = loadLayoutCounts(0, 0);
                } else {
                    countsClassic[0] = 4;
                    countsClassic[1] = 7;
                }
            }

            // Runs after the remap, so a 4x5 sender on a 1080x2520 screen ends at 4x7: 4x5 becomes
            // 4x6, then 4x6 becomes 4x7.
            if (countsClassic[0] == 4 && countsClassic[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                countsClassic[0] = 4;
                countsClassic[1] = 7;
            }

            // Drawer counts use the same remap. Missing keys take the counts LauncherUtilities
            // returns instead of a fixed size.
            if (json.has("countX_drawer") && json.has("countY_drawer")) {
                countsDrawer[0] = json.getInt("countX_drawer");
                countsDrawer[1] = json.getInt("countY_drawer");
                if (newPhoneLayout) {
                    countsDrawer = loadLayoutCounts(1, 0);
                } else if (countsDrawer[0] == 4 && countsDrawer[1] == 5) {
                    countsDrawer[0] = 4;
                    countsDrawer[1] = 6;
                } else if (countsDrawer[0] == 5 && countsDrawer[1] == 6
                        || countsDrawer[0] == 5 && countsDrawer[1] == 7) {
                    countsDrawer[0] = 5;
                    countsDrawer[1] = 9;
                }
            } else {
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                if (newPhoneLayout) {
                    countsDrawer = loadLayoutCounts(1, 0);
                } else {
                    int[] defaultLayoutCount = LauncherUtilities.getLayoutCountsForIndex(context, 0, 0);
                    countsDrawer[0] = defaultLayoutCount[0];
                    countsDrawer[1] = defaultLayoutCount[1];
                }
            }

            if (countsDrawer[0] == 4 && countsDrawer[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                countsDrawer[0] = 4;
                countsDrawer[1] = 7;
            }

            if (json.has("countX_drawer_feb") && json.has("countY_drawer_feb")) {
                countsClassicFeb[0] = json.getInt("countX_feb");
                countsClassicFeb[1] = json.getInt("countY_feb");
                if (newPhoneLayout) {
                    countsClassicFeb = loadLayoutCounts(0, 1);
                } else if (countsClassicFeb[0] == 4 && countsClassicFeb[1] == 5) {
                    countsClassicFeb[0] = 4;
                    countsClassicFeb[1] = 6;
                } else if (countsClassicFeb[0] == 5 && countsClassicFeb[1] == 6
                        || countsClassicFeb[0] == 5 && countsClassicFeb[1] == 7) {
                    countsClassicFeb[0] = 5;
                    countsClassicFeb[1] = 9;
                }
            } else {
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                if (newPhoneLayout) {
                    countsClassicFeb = loadLayoutCounts(0, 1);
                } else {
                    int[] defaultLayoutCount = LauncherUtilities.getLayoutCountsForIndex(context, 0, 1);
                    countsClassicFeb[0] = defaultLayoutCount[0];
                    countsClassicFeb[1] = defaultLayoutCount[1];
                }
            }

            // Same screen-size adjustment for the table-number-1 classic grid.
            if (countsClassicFeb[0] == 4 && countsClassicFeb[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                countsClassicFeb[0] = 4;
                countsClassicFeb[1] = 7;
            }

            // Table-number-1 drawer counts are remapped and adjusted in the same way as the other
            // three grids.
            if (json.has("countX_drawer_feb") && json.has("countY_drawer_feb")) {
                countsDrawerFeb[0] = json.getInt("countX_drawer_feb");
                countsDrawerFeb[1] = json.getInt("countY_drawer_feb");
                if (newPhoneLayout) {
                    countsDrawerFeb = loadLayoutCounts(1, 1);
                } else if (countsDrawerFeb[0] == 4 && countsDrawerFeb[1] == 5) {
                    countsDrawerFeb[0] = 4;
                    countsDrawerFeb[1] = 6;
                } else if (countsDrawerFeb[0] == 5 && countsDrawerFeb[1] == 6
                        || countsDrawerFeb[0] == 5 && countsDrawerFeb[1] == 7) {
                    countsDrawerFeb[0] = 5;
                    countsDrawerFeb[1] = 9;
                }
            } else {
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                if (newPhoneLayout) {
                    countsDrawerFeb = loadLayoutCounts(1, 1);
                } else {
                    int[] defaultLayoutCount = LauncherUtilities.getLayoutCountsForIndex(context, 1, 1);
                    countsDrawerFeb[0] = defaultLayoutCount[0];
                    countsDrawerFeb[1] = defaultLayoutCount[1];
                }
            }

            if (countsDrawerFeb[0] == 4 && countsDrawerFeb[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                countsDrawerFeb[0] = 4;
                countsDrawerFeb[1] = 7;
            }


            // A missing desktop_count means one desktop, which later selects the single-desktop
            // restore paths.
            if (json.has("desktop_count")) {
                desktopCount = json.getInt("desktop_count");
            } else {
                desktopCount = 1;
            }

            if (json.has("desktop_ num")) {
                deskNum = json.getInt("desktop_ num");
            } else {
                deskNum = 0;
            }
            params.add(ReportParam.of("desktop_ num", deskNum));
            Logger.debug(TAG, "mSystemLauncherVersionCode = " + systemLauncherVersion + ", mDeskNum = " + deskNum);

            // The icon size is written and reloaded immediately. Without the key, a sender below
            // version 11 on desk 1 gets size 2; in any other case the size is left as it was.
            if (json.has("deform_icons_size_explore")) {
                pelsaLiaIconSize = json.getInt("deform_icons_size_explore");
                IconStyleUtil.writeDeformIconSize(pelsaLiaIconSize);
                PelsaLiaManager.getInstance().loadIconSize();
            } else if (systemLauncherVersion < Integer.parseInt("11") && deskNum == 1) {
                pelsaLiaIconSize = 2;
                IconStyleUtil.writeDeformIconSize(2);
                PelsaLiaManager.getInstance().loadIconSize();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconSize = " + pelsaLiaIconSize);

            // Setting the icon color mode also clears the icon cache, so later icon loads use the
            // new mode.
            if (json.has("icon_color_mode")) {
                iconColorMode = json.getInt("icon_color_mode");
                WallpaperColorAbsorbManager.setIconColorMode(iconColorMode);
                IconCache.getInstance().clearCache();
            }
            Logger.debug(TAG, "parserJsonData mIconColorMode = " + iconColorMode);

            // Mode 2 expects three colors and two flags in the comma-separated form
            // collectLauncherSettings writes, e.g. "#ff102030,#ff405060,#ff708090" and
            // "true,false". Mode 1 re-derives the icon colors from the wallpaper instead.
            if (iconColorMode == 2) {
                if (json.has("icons_simple_color") && json.has("icons_simple_color_attr")) {
                    iconsSimpleColor = json.getString("icons_simple_color");
                    int[] colors = PelsaLiaManager.getInstance().parseColorArray(iconsSimpleColor);
                    iconsSimpleColorAttr = json.getString("icons_simple_color_attr");
                    boolean[] colorAttrs = PelsaLiaManager.getInstance().parseBooleanArray(iconsSimpleColorAttr);
                    WallpaperColorAbsorbManager.setIconColor(colors[0], colors[1], colors[2], colorAttrs[0], colorAttrs[1]);
                }
            } else if (iconColorMode == 1) {
                HeavyWorker.post(applyIconColorRunnable);
            }

            // The style and radius values are written to system settings before PelsaLiaManager
            // reloads them, so the reload reads the transferred values.
            if (json.has("theme_icons_style_explore")) {
                themeIconsStyle = json.getInt("theme_icons_style_explore");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                        "theme_icons_style_explore", themeIconsStyle);
                PelsaLiaManager.getInstance().loadIconStyle();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconType = " + themeIconsStyle);

            // 图标形状
            if (json.has("explore_theme_icons_radius_style")) {
                themeIconsRadiusStyle = json.getInt("explore_theme_icons_radius_style");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                        "explore_theme_icons_radius_style", themeIconsRadiusStyle);
                PelsaLiaManager.getInstance().loadIconRadiusStyle();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconShape = " + themeIconsRadiusStyle);

            // 显示图标名称
            if (json.has("item_icon_title_show")) {
                itemIconTitleShow = json.getInt("item_icon_title_show");
            } else {
                // Without the key, icon titles show only when the icon size is 0.
                if (pelsaLiaIconSize == 0) {
                    itemIconTitleShow = 1;
                } else {
                    itemIconTitleShow = 0;
                }
            }
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                    "item_icon_title_show", itemIconTitleShow);
            LauncherEnvironmentManager.getInstance().loadItemIconTitleShowConfig();

            // 通用元素跟随系统
            if (json.has("pelsalia_common_elements_follow_theme")) {
                commonElementsFollowTheme = json.getInt("pelsalia_common_elements_follow_theme");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                        "pelsalia_common_elements_follow_theme", commonElementsFollowTheme);
            }

            // parseSystemColor runs inside the callback given to initColorModels, and it reads the
            // OS and wallpaper color model lists from this same PelsaLiaManager.
            PelsaLiaManager.getInstance().initColorModels(new Runnable() {
                @Override
                public void run() {
                    parseSystemColor(json);
                }
            });

            int mCurLaucherIndex = LauncherEnvironmentManager.getInstance().getLauncherIndex();
            Logger.debug(TAG, "parserJsonData mNewInfo = " + newPhoneLayout + "mDeskNum : " + deskNum
                    + ", current index: " + DoubleDesktopManager.getInstance().getCurrentDesktopIndex());

            // The target desktop is the current one under newPhoneLayout; otherwise it is the
            // sender's desk number.
            if (newPhoneLayout) {
                DoubleDesktopManager.getInstance().setEasyTransferDesktop(DoubleDesktopManager.getInstance().getCurrentDesktopIndex());
            } else {
                DoubleDesktopManager.getInstance().setEasyTransferDesktop(deskNum);
            }

            // The launcher's widget manager is torn down before the style change below.
            if (Launcher.getInstance() != null) {
                LauncherAppWidgetManager widgetManager = Launcher.getInstance().getLauncherAppWidgetManager();
                if (widgetManager != null) {
                    widgetManager.destroySelf(Launcher.getInstance());
                }
            }
            int orderLauncherStyle;
            // Desk 0 applies launcher_style as the live style (this device's current style under
            // newPhoneLayout, or classic style 0 when the key is absent) and only stores
            // launcher_style_2. Any other desk stores launcher_style and applies launcher_style_2,
            // or style 1 when that key is absent.
            if (deskNum == 0) {
                if (json.has("launcher_style")) {
                    orderLauncherStyle = json.getInt("launcher_style");
                    if (newPhoneLayout) {
                        orderLauncherStyle = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
                    }
                    params.add(ReportParam.of("launcher_style", orderLauncherStyle));
                    Logger.debug(TAG, "has restore launcher one style " + orderLauncherStyle);
                    LauncherEnvironmentManager.getInstance().setLauncherStyle(orderLauncherStyle, false, false, true);
                } else {
                    if (newPhoneLayout) {
                        orderLauncherStyle = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
                        Logger.debug(TAG, "has restore launcher one style. mNewInfo: " + newPhoneLayout + ", style: " + orderLauncherStyle);
                        LauncherEnvironmentManager.getInstance().setLauncherStyle(orderLauncherStyle, false, false, true);
                    } else {
                        params.add(ReportParam.of("launcher_style", 0));
                        Logger.debug(TAG, "has restore launcher one style STYLE_CLASSIC ");
                        LauncherEnvironmentManager.getInstance().setLauncherStyle(0, false, false, true);
                        orderLauncherStyle = 0;
                    }
                }

                if (json.has("launcher_style_2")) {
                    int style2 = json.getInt("launcher_style_2");
                    params.add(ReportParam.of("launcher_style_2", style2));
                    SpProxy.setLauncherStyle2(style2);
                }
            } else {
                if (json.has("launcher_style")) {
                    SpProxy.setLauncherStyle(json.getInt("launcher_style"));
                    params.add(ReportParam.of("launcher_style", 0));
                }
                if (json.has("launcher_style_2")) {
                    orderLauncherStyle = json.getInt("launcher_style_2");
                    Logger.debug(TAG, "has restore launcher two style " + orderLauncherStyle);
                    params.add(ReportParam.of("launcher_style_2", 0));
                    LauncherEnvironmentManager.getInstance().setLauncherStyle(orderLauncherStyle, false, true, true);
                } else {
                    Logger.debug(TAG, "has restore launcher drawer style STYLE_DRAWER ");
                    LauncherEnvironmentManager.getInstance().setLauncherStyle(1, false, true, true);
                    orderLauncherStyle = 0;
                }
            }

            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventList("097|44|1|3431", params);

            // Provision state is refreshed here so that isProvisionPending reflects this device's
            // setting.
            initDeviceProvision();

            if (SpecialAiIconUtils.shouldAddCopilotIcon(true)) {
                //when the easyshare finish,should add the Copilot icon
                SpProxy.setEasyshareAddAiIcon(true);
            }

            if (SpecialAiIconUtils.shouldAddCopilotWidget(true)) {
                //when the easyshare finish,should add the Copilot widget
                SpProxy.setEasyshareAddAiWidget(true);
            }

            try {
                if (json.has("enter_exit_app_animation")) {
                    final ContentResolver contentResolver = context.getContentResolver();
                    enterExitAppAnim = json.getInt("enter_exit_app_animation");
                    // On ROM 12 or later, a transferred -1 becomes 2 before it is stored in the
                    // observer and in system settings.
                    if (LauncherUtilities.isRom12OrLater() && enterExitAppAnim == -1) {
                        enterExitAppAnim = 2;
                    }
                    LauncherSettingsObserver.getInstance().setEnterExitAppAnimType(enterExitAppAnim);
                    LauncherSettingsObserver.getInstance().setLastEnterExitAppAnimType(enterExitAppAnim);

                    Settings.System.putInt(contentResolver, "enter_exit_app_animation", enterExitAppAnim);
                    Logger.debug(TAG, "parserJsonData mEnterExitAppAnimValue=" + enterExitAppAnim);
                } else {
                    Logger.debug(TAG, "parserJsonData mEnterExitAppAnimValue= not exist");
                }

                if (json.has("unlock_enter_launcher_animation")) {
                    unlockEnterAnim = json.getInt("unlock_enter_launcher_animation");
                    // Unlock animation 4 is dropped on devices that cannot fly icons out one by
                    // one. Any other value is written, the layout is locked, and the next unlock
                    // animation is skipped.
                    if (unlockEnterAnim == 4
                            && !LauncherEnvironmentManager.getInstance().getFeatureConfig().isSupportFlyOutOneByOne()) {
                        Logger.debug(TAG, "parserJsonData unSupport FlyOutOneByOne do noting!");
                    } else {
                        Settings.System.putInt(context.getContentResolver(), "unlock_enter_launcher_animation", unlockEnterAnim);
                        UnLockAnimManager.getInstance().lockLayout();
                        UnLockAnimManager.setSkipUnlockAnim(true);
                        Logger.debug(TAG, "parserJsonData mUnlockAnimValue=" + unlockEnterAnim);
                    }
                }
            } catch (IllegalArgumentException ex) {
                // Settings writes that throw IllegalArgumentException are only logged, so the
                // layout parsing below still runs.
                Logger.warnWithThrowable(TAG, "Cannot keep settings in the secure settings.", ex);
            }

            List<CompanionTable> easyTransfers = TableManager.getLayoutTables();
            // The progress total is 2 plus the entry count of every layout table present in the
            // JSON. Example: tables with 30 and 12 entries give 44, announced before any
            // LayoutInfo reads.
            int totalQueueCION = 2;
            for (int j = 0; j < easyTransfers.size(); j++) {
                String key = easyTransfers.get(j).getTableName();
                if (json.has(key)) {
                    totalQueueCION += json.getJSONArray(key).length();
                }
            }
            progress.onProgressCount(totalQueueCION, 2);
            int[] subTypes = IntArrayConstants.alternateIndexes;
            int[] tableNumToType = IntArrayConstants.defaultIndexes;
            layoutInfoList.clear();
            for (int subType = 0; subType < subTypes.length; subType++) {
                for (int tableNum = 0; tableNum < tableNumToType.length; tableNum++) {
                    // Parsed as (subType != 2 && tableNum != 2) || subType == tableNum, so pairs
                    // without index 2 are read, plus (2, 2). Example: (0, 1) is read while (0, 2)
                    // and (2, 1) are skipped. Only layouts whose readFromJson returns true are
                    // kept.
                    if (subType != 2 && tableNum != 2 || subType == tableNum) {
                        LayoutInfo layoutInfo = new LayoutInfo(tableNumToType[tableNum], subTypes[subType], totalQueueCION, progress);
                        if (layoutInfo.readFromJson(json, 2, countsClassic, countsDrawer, countsClassicFeb,
                                countsDrawerFeb, newPhoneLayout, orderLauncherStyle, subTypes[subType], nameIndexMap, mCurLaucherIndex)) {
                            layoutInfo.logFavorites();
                            layoutInfoList.add(layoutInfo);
                        }
                    }
                }
            }

            // The model's item list is emptied after parsing. Under newPhoneLayout, owner ids are
            // removed as well.
            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();

            if (newPhoneLayout) {
                LauncherModel.getInstance(context).removeAllOwnerIds();
            }

            // nameIndexMap was only needed by the readFromJson calls above.
            if (nameIndexMap != null) {
                nameIndexMap.clear();
            }

            if (json.has("operate_delete_launcher_layout")) {
                hasDeleteLayout = json.getInt("operate_delete_launcher_layout");
            }

            if (json.has("has_double_desktop_data")) {
                hasDoubleDesktopData = json.getBoolean("has_double_desktop_data");
            }

            Logger.info(TAG, "mHasDeleteLayout:" + hasDeleteLayout + ",mDeskCount:" + desktopCount
                    + ",mHasDoubleDesktopData:" + hasDoubleDesktopData);
            // With several desktops, the secure delete flag becomes 1 for any non-zero
            // hasDeleteLayout and 0 otherwise. A transferred has_double_desktop_data of true, or a
            // missing key, forces it back to 0. Example: hasDeleteLayout 3 with the key false
            // leaves 1. With one desktop, only false is stored for double-desktop data.
            if (desktopCount > 1) {
                if (hasDeleteLayout == 0) {
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout",
                            0);
                } else {
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout",
                            1);
                }

                if (json.has("has_double_desktop_data")) {
                    SpProxy.setDoubleDesktopDataSecure(hasDoubleDesktopData);
                    if (hasDoubleDesktopData) {
                        Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout",
                                0);
                    }
                } else {
                    SpProxy.setDoubleDesktopDataSecure(true);
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout",
                            0);
                }
            } else {
                SpProxy.setDoubleDesktopDataSecure(false);
            }
            return true;
        } catch (Exception e) {
            // Any failure is logged and reported to both failure channels. Settings written
            // earlier in this method stay written.
            Logger.warnWithThrowable(TAG, "parserJsonData", e);
            String exceptionDescription = FailureReporter.stackTraceToString(e);
            FailureReporter.reportEasyTransferFailure(exceptionDescription);

            Map<Integer, String> detaiList = new HashMap<>();
            detaiList.put(1, "easy_transfer");
            detaiList.put(2, exceptionDescription);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 2, detaiList);

            Logger.warn(TAG, "parserJsonData failed.");
            return false;
        }
    }

    /**
     * Reads a cache-dir file into one string. Lines are joined without separators, which leaves
     * JSON unchanged. A missing or unreadable file returns null, which parseJsonData treats as
     * empty.
     */
    @Nullable
    public final String readContentOfFile(@NonNull String fileName) {
        StringBuilder builder = null;
        String data = null;
        FileInputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            File file = new File(LauncherApplication.getInstance().getCacheDir(), fileName);
            inputStream = new FileInputStream(file);
            streamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(streamReader);

            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            data = builder.toString();
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "readContentOfFile error!", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "readContentOfFile reader close error!", e);
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "readContentOfFile streamReader close error!", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "readContentOfFile inputStream close error!", e);
                }
            }
        }
        Logger.debug(TAG, "readContentOfFile content " + (data == null ? "is null" : "length is " + data.length()));
        return data;
    }

    /**
     * 读取首页或抽屉的行列数，未设置时取默认值并保存
     */
    public int[] loadLayoutCounts(int tableStyle, int tableNum) {
        // A -1 in either dimension means the grid is unset. Both values are then replaced with the
        // environment defaults and saved back, so later reads return them. Example: {-1, 6}
        // becomes {defaultX, defaultY}.
        int[] counts = LauncherUtilities.getLayoutCountsForIndex(context, tableStyle, tableNum);
        if (counts[0] == -1 || counts[1] == -1) {
            counts[0] = LauncherEnvironmentManager.getInstance().getDefaultCellX();
            counts[1] = LauncherEnvironmentManager.getInstance().getDefaultCellY();
            LauncherUtilities.saveLayoutCount(context, counts, tableStyle,
                    tableNum);
        }
        return counts;
    }

    /**
     * Fills classicItemCache (tableStyle 0) or drawerItemCache (tableStyle 1) from the workspace
     * table for the given style and number. It then uses drawer-table rows of types 30 to 32 to
     * update the location of the cached item with the same type and intent.
     */
    public void readFromDeskStyle(Context context, int tableStyle, int tableNum) {
        Uri hotseatDataUri = TableManager.getDrawerTable().getUri();
        Uri workspaceDataUri = TableManager.findWorkspaceTable(tableStyle, tableNum).getUri();
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor workspaceCursor = null;
        Cursor hotseatCursor = null;
        try {
            workspaceCursor = contentResolver.query(workspaceDataUri, null, null, null, null);
            DataItem dataItem = null;
            while (workspaceCursor != null && workspaceCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Each row is copied into ContentValues so DataItem can read columns by name.
                DatabaseUtils.cursorRowToContentValues(workspaceCursor, values);
                int itemType = values.getAsInteger("itemType");
                switch (itemType) {
                    case 10:
                    case 20:
                    case 21:
                    case 30:
                    case 31:
                    case 32:
                    case 36:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        dataItem = new DataItem();
                        // An item whose location values cannot be read is not cached.
                        if (!dataItem.readLocationValues(values)) {
                            dataItem = null;
                        }
                        break;
                    default:
                        Logger.debug(TAG, "find illegal item.");
                        break;
                }

                if (dataItem != null) {
                    Logger.debug(TAG, "EasyTransferManager.readFromDeskStyle dbItem: " + dataItem.getTitle() + ", tableStyle:" + tableStyle);
                    if (tableStyle == 0) {
                        classicItemCache.append(dataItem.getId(), dataItem);
                    }
                    if (tableStyle == 1) {
                        drawerItemCache.append(dataItem.getId(), dataItem);
                    }
                }
            }

            hotseatCursor = contentResolver.query(hotseatDataUri, null, null, null, null);
            while (hotseatCursor != null && hotseatCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(hotseatCursor, values);
                int itemType = values.getAsInteger("itemType");
                String intent = values.getAsString("intent");
                switch (itemType) {
                    case 30:
                    case 31:
                    case 32:
                        // A drawer-table row with no matching cached item is skipped. A matching
                        // item is updated in place, so the cache ends up holding the drawer-table
                        // location.
                        DataItem cachedItem = findDataItem(itemType, intent, tableStyle);
                        if (cachedItem == null) {
                            continue;
                        }
                        if (!cachedItem.readLocationValues(values)) {
                            Logger.debug(TAG, "find the illegal item.");
                        }
                        Logger.debug(TAG, "EasyTransferManager.readFromDeskStyle dbItem: " + cachedItem.getTitle());
                        break;
                    default:
                        Logger.debug(TAG, "find illegal item.");
                        break;
                }
            }
        } catch (Exception ex) {
            // Errors are reported together with the table style and number. The finally block
            // closes both cursors whether or not they were opened.
            Logger.errorWithThrowable(TAG, " readFromDeskStyle,there has an Exception:", ex);
            String exceptionDescription = FailureReporter.stackTraceToString(ex);
            FailureReporter.reportEasyTransferFailure(exceptionDescription);

            Map<Integer, String> detaiList = new HashMap<>();
            detaiList.put(1, "easy_transfer");
            detaiList.put(2, exceptionDescription);
            detaiList.put(3, "table_style: " + tableStyle);
            detaiList.put(4, "table_num: " + tableNum);
            FFPMCollectManager.getInstance().collectBySubType("10015_8", 3, detaiList);
        } finally {
            LauncherUtilities.closeQuietly(workspaceCursor);
            LauncherUtilities.closeQuietly(hotseatCursor);
        }
    }

    public void clearRestoringFlag() {
        restoringFlag = false;
    }

    /**
     * 恢复数据库
     */
    public void restoreDatabase() {
        Logger.debug(TAG, "restoreDatabase start.");
        // Replaces the live database with the backup made by backupDatabase. If no backup exists,
        // the live file is kept.
        if (!new File("/data/user_de/0/com.evmerel.launcher2/launcher.db").exists()) {
            Logger.warn(TAG, "restoreDatabase backup file missing.");
            return;
        }
        // The live file is deleted first, so the copy writes a fresh file instead of writing over
        // the old one.
        File rawDb = new File("/data/user_de/0/com.evmerel.launcher2/databases/launcher.db");
        if (rawDb.exists()) {
            rawDb.delete();
        }
        copyDatabase("/data/user_de/0/com.evmerel.launcher2/launcher.db",
                "/data/user_de/0/com.evmerel.launcher2/databases/launcher.db");
        Logger.debug(TAG, "restoreDatabase end -- success.");
    }

    public void restoreLauncherSettings(final ProgressCallBack progress) {
        // Set before scheduling, so isRestoring is already true during the delay. Every failure
        // path clears it; a successful restore leaves it set until clearRestoringFlag or
        // setRestoringFlag(false) is called.
        restoringFlag = true;

        long delay;
        // Waits one second when a shortcut restore is in progress, as the log explains.
        if (shortcutRestoring) {
            Logger.debug(TAG, "restoreLauncherSettings: is restore shortcut in easyshare, delay for onShortcutUpdated finish");
            delay = 1000L;
        } else {
            delay = 0L;
        }
        DataWorkerThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasRestored = false;
                try {
                    EasyTransferManager.getInstance().deleteFile("restore_widget_info");

                    // Fills nameIndexMap before parsing, because the LayoutInfo.readFromJson calls
                    // inside parseJsonData consume it.
                    LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getShortcutPermissionList(nameIndexMap);

                    if (parseJsonData(progress)) {
                        Logger.debug(TAG, "mSystemRomVersion = " + systemLauncherVersion
                                + " mRestoreInfiniteScrollingStatus = " + restoreInfiniteScrolling
                                + "restoreLauncherSettings, mRestoreMirafenStatus = " + restoreMirafenStatus
                                + " mRestoreSimpleMirafenStatus" + restoreSimpleMirafenStatus
                                + " mRestoreReplaceIcon = " + restoreReplaceIconValue
                                + " mRestoreLockDrag = " + restoreLockDrag
                                + " mRestoreScrollEffect = " + restoreScrollEffect
                                + " mRestoreScrollEffectLauncherTwo " + restoreScrollEffectLauncherTwo
                                + " mWallpaperChangeEnable = " + wallpaperChangeEnable
                                + " mRestoreRedrawThirdApp = " + restoreRedrawThirdApp
                                + " mRestoreAutoAlign = " + restoreAutoAlign
                                + " mRestoreAutoFill = " + restoreAutoFill
                                + " mRestoreDesktopSlide = " + restoreDesktopSlide
                                + " mSelfUpgradeWlanAuto = " + selfUpgradeWlanAuto
                                + ", mHotseatIconStyle = " + hotseatIconStyle
                                + ", mIsShowHotseatBg = " + showHotseatBg
                                + ", mIsShowFolderTitle: " + showFolderTitle
                                + ", mFolderMode " + folderMode
                                + ", mSimpleStyleState " + systemSimpleStyle
                                + "restoreLauncherSettings mRestoreSlideWidgetComponentSwitch =" + restoreSlideWidgetSwitch
                                + ", mSlideWidgetComponentSwitchCount =" + slideWidgetSwitchCount);

                        final ContentResolver contentResolver = context.getContentResolver();
                        // The parsed values are written back in bulk, before any layout is
                        // committed, so a later layout failure leaves these settings in place.
                        Settings.System.putInt(contentResolver, "mirafen_enabled", restoreMirafenStatus);

                        Settings.Secure.putInt(contentResolver, "simple_mirafen_enabled",
                                restoreSimpleMirafenStatus);
                        LauncherModel launcherModel = LauncherModel.getInstance(context);

                        launcherModel.changeSwitchSetting("pref_show_deform", restoreShowDeform);
                        // Where this device supports uninstallable apps, the up-slide value is
                        // applied through the deform wallpaper style only when the sender lacked
                        // that support. Otherwise it goes through LauncherModel.
                        if (LauncherEnvironmentManager.getInstance() != null && LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
                            if (!supportUninstallable) {
                                LauncherUtilities.setDeformWallpaperStyle(restoreShowUpSlide == 1,
                                        LauncherSpecialConstants.UPSLIDE_RECENTS.getPackageName());
                            }
                        } else {
                            launcherModel.changeSwitchSetting("pref_show_up_slide", restoreShowUpSlide);
                        }

                        Settings.System.putInt(contentResolver, "launcher_infinite_scrolling_enable",
                                restoreInfiniteScrolling);
                        Settings.System.putInt(contentResolver, "pref_replace_icon", restoreReplaceIconValue);
                        Settings.System.putInt(contentResolver, "change_launcher_wallpaper_enable",
                                restoreWallpaperChangeEnable);
                        Settings.System.putInt(contentResolver, "pref_redraw_third_app", restoreRedrawThirdApp);

                        SpProxy.setPrefLockDrag(restoreLockDrag);
                        SpProxy.setLauncherScrollEffect(restoreScrollEffect);
                        SpProxy.setLauncherTwoScrollEffect(restoreScrollEffectLauncherTwo);
                        SpProxy.setPrefAutoAlign(restoreAutoAlign);
                        SpProxy.setPrefUninstallIconAutoFill(restoreAutoFill);
                        SpProxy.setHotseatBackgroundShow(showHotseatBg);
                        SpProxy.setFolderTitleShow(showFolderTitle);
                        SpProxy.setFolderMode(folderMode);

                        // A missing switch becomes true. Any transferred count becomes 3, and a
                        // missing count becomes 0.
                        if (restoreSlideWidgetSwitch != null) {
                            SpProxy.setSlideWidgetComponentSwitch(restoreSlideWidgetSwitch);
                        } else {
                            SpProxy.setSlideWidgetComponentSwitch(true);
                        }
                        if (slideWidgetSwitchCount == null) {
                            SpProxy.setSlideWidgetComponentSwitchCount(0);
                        } else {
                            SpProxy.setSlideWidgetComponentSwitchCount(3);
                        }
                        SpProxy.setAiEngineerSwitch(drawerSuggestion);

                        LauncherEnvironmentManager.getInstance().setDesktopSlide(restoreDesktopSlide);
                        ChangedManager.getInstance(context).enableChangedHandler("EasyShareRestoreData");

                        LauncherApplication application = LauncherApplication.getInstance();
                        // With one desktop, only the active launcher's pair is stored through
                        // saveLayoutCountForDrawer: launcher index 0 uses the table-0 grids, and
                        // any other index uses the Feb grids. With several desktops, all four
                        // grids are saved.
                        if (desktopCount == 1) {
                            if (LauncherEnvironmentManager.getInstance().getLauncherIndex() == 0) {
                                LauncherUtilities.saveLayoutCountForDrawer(application, countsClassic, false);
                                LauncherUtilities.saveLayoutCountForDrawer(application, countsDrawer, true);
                            } else {
                                LauncherUtilities.saveLayoutCountForDrawer(application, countsClassicFeb, false);
                                LauncherUtilities.saveLayoutCountForDrawer(application, countsDrawerFeb, true);
                            }
                        } else {
                            LauncherUtilities.saveLayoutCount(application, countsClassic, 0, 0);
                            LauncherUtilities.saveLayoutCount(application, countsDrawer, 1, 0);

                            LauncherUtilities.saveLayoutCount(application, countsClassicFeb, 0, 1);
                            LauncherUtilities.saveLayoutCount(application, countsDrawerFeb, 1, 1);
                        }
                        applyScrollEffect();
                        // The database is backed up before any layout is written, so
                        // restoreDatabase can roll back a failed commit.
                        if (layoutInfoList != null && !layoutInfoList.isEmpty()) {
                            backupDatabase();
                            AppActivateFlagManager.getInstance().collectActivateFlags(application);

                            boolean result;
                            // One desktop uses restoreAllLayouts under newPhoneLayout and
                            // restoreLayoutsByStyle otherwise. Several desktops use
                            // restoreClassicLayouts.
                            if (desktopCount == 1) {
                                if (layoutInfoList.size() > 2) {
                                    Logger.debug(TAG, "layoutInfoList error");
                                }
                                if (newPhoneLayout) {
                                    result = restoreAllLayouts();
                                } else {
                                     result = restoreLayoutsByStyle();
                                }
                            } else {
                                result = restoreClassicLayouts();
                            }
                            // The last layout matching the current desktop index and launcher
                            // style supplies the old favorites for the copilot check.
                            int style = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
                            int launcherStyle = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
                            LayoutInfo matched = null;
                            for (LayoutInfo layoutInfo : layoutInfoList) {
                                if (layoutInfo.getTableNum() == style && layoutInfo.getTableStyle() == launcherStyle) {
                                    matched = layoutInfo;
                                }
                            }
                            Collection<ItemInfo2> favorites = matched == null ? null : matched.getFavorites();

                            if (favorites != null) {
                                boolean oldContainCopilot = favorites.stream().anyMatch(this::isCopilotItem);

                                Logger.debug(TAG, "old phone container Copilot? oldContainCopilot:" + oldContainCopilot);
                                // Copilot counts as new only if this device has it and the old
                                // layout did not. Example: new true and old true gives false.
                                newContainCopilot = newContainCopilot && !oldContainCopilot;
                            }

                            if (!result) {
                                Map<Integer, String> detaiList = new HashMap<>();
                                detaiList.put(1, "easy_transfer");
                                FFPMCollectManager.getInstance().collectBySubType("10015_8", 4, detaiList);
                            }
                            if (result) {
                                // On success the backup is dropped, the UI returns to the
                                // workspace, the hotseat presenter is cleared, grid and icon
                                // parameters are reset, and a reload is posted.
                                deleteBackupDb();

                                if (Launcher.getInstance() != null && !Launcher.getInstance().isWorkspaceState2()) {
                                   Launcher.getInstance().getHandler().post(new Runnable() {
                                       @Override
                                       public void run() {
                                           Launcher.getInstance().switchState(Launcher.LauncherState.WORKSPACE, null);
                                       }
                                   });
                                   Launcher.getInstance().getHandler().sendEmptyMessage(3);
                                }

                                if (Launcher.getInstance() != null) {
                                    Launcher.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Hotseat hotseat = Launcher.getInstance().getHotseat();
                                            if (hotseat != null && hotseat.getPresenter() != null) {
                                                hotseat.getPresenter().clear();
                                            }
                                        }
                                    });
                                }
                                LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager.getInstance();
                                launcherEnvironmentManager.resetLauncherState();
                                launcherEnvironmentManager.initLauncherCellXY();
                                launcherEnvironmentManager.initIconCellParams();
                                launcherEnvironmentManager.notifyDesktopLoading(true, systemLauncherVersion);

                                DeformIconStyleManager.getInstance().initFolderLayout("Launcher.EasyTransferManager_restoreLauncherSettings");
                                launcherEnvironmentManager.setFirstLoad(false);

                                ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandler("restoreLauncherSettings");

                                ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Switching between simple and normal style goes through
                                        // SimpleControllerManager. Otherwise the loader is restarted only if
                                        // a Launcher exists.
                                        boolean isSimpleStyle = (systemSimpleStyle == 1);
                                        boolean curSimpleStyle = LauncherEnvironmentManager.getInstance().isSimpleStyle();
                                        if ((curSimpleStyle && !isSimpleStyle) || (!curSimpleStyle && isSimpleStyle)) {
                                            SimpleControllerManager.getInstance().updateState(isSimpleStyle);
                                        } else if (Launcher.getInstance() != null) {
                                            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).restartLoader(true, false);
                                        } else {
                                            Logger.error(TAG, "launcher is null");
                                        }
                                    }
                                });
                                hasRestored = true;
                            } else {
                                Logger.warn(TAG, "restore layout failed.");
                                // On failure the database is rolled back from the backup, -1 is
                                // reported, the flag is cleared, and this process is killed.
                                restoreDatabase();
                                progress.onFinish(-1);
                                restoringFlag = false;
                                LauncherUtilities.killProcess(android.os.Process.myPid(), "restoreLauncherSettings");
                            }
                        } else {
                            restoringFlag = false;
                            Logger.debug(TAG, "layoutInfo is null!");
                        }
                    } else {
                        restoringFlag = false;
                        Logger.debug(TAG, "parser data failed!");
                    }
                } catch (Exception e) {
                    restoringFlag = false;
                    Logger.errorWithThrowable(TAG, "restore launcher failed! ", e);
                    String exceptionDescription = FailureReporter.stackTraceToString(e);
                    FailureReporter.reportEasyTransferFailure(exceptionDescription);
                    Map<Integer, String> detaiList = new HashMap<>();
                    detaiList.put(1, "easy_transfer");
                    detaiList.put(2, exceptionDescription);
                    FFPMCollectManager.getInstance().collectBySubType("10015_8", 3, detaiList);
                } finally {
                    // Runs on every path. hasRestored chooses between 0 and -1, the change handler
                    // is disabled, the shortcut flag is cleared and the JSON cache file is
                    // deleted; jsonData itself stays in memory.
                    progress.onFinish(hasRestored ? 0 : -1);
                    ChangedManager.getInstance(context).disableChangedHandlerInApplication();
                    shortcutRestoring = false;
                    deleteJsonCacheFile();
                }
            }

            // Matches an item by package and class name against the copilot widget provider. A
            // null item never matches.
            private boolean isCopilotItem(ItemInfo2 info2) {
                return info2 != null
                        && AppWidgetUtils.copilotWidgetProvider.getPackageName().equals(info2.getPackageName())
                        && AppWidgetUtils.copilotWidgetProvider.getClassName().equals(info2.getClassName());
            }
        }, delay);
    }

    public void restoreLauncherToNormal(Context context) {
        // Only clears the transferring preference that isEasyShareTransferring and
        // isAppDisabledByEasyShare read.
        SpProxy.setEasyShareTransferring(false);
        Logger.debug(TAG, "restoreLauncherToNormal");
    }

    /**
     * save this content to cache dir file.
     *
     * @param fileName
     * @param content
     */
    public final void saveContentToFile(@NonNull String fileName, String content) {
        // Overwrites the named cache-dir file using the platform default charset, the same charset
        // readContentOfFile decodes with. A write failure deletes the JSON cache file, so a
        // partial document is not read back later.
        FileOutputStream outputStream = null;
        try {
            File file = new File(LauncherApplication.getInstance().getCacheDir(), fileName);
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "saveAsFileWriter error!", e);
            deleteJsonCacheFile();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, "saveAsFileWriter close error!", e);
            }
        }
        Logger.debug(TAG, "saveContentToFile content " + (content == null ? "is null" : "length is " + content.length()));
    }

    /**
     * 保存旧widget信息到本地
     * @param widgetList
     * @param saveFilePath
     */
    public synchronized void saveOldWidgetInfo(List<ItemInfo2> widgetList, String saveFilePath) {
        // Synchronized with getOldWidgetInfo on this instance, so a read cannot interleave with a
        // write made through this method. Gson's default output is a single line, which
        // getOldWidgetInfo relies on by reading one line.
        FileOutputStream outputStream = null;
        String favoriteListStr = new Gson().toJson(widgetList, new TypeToken<List<ItemInfo2>>(){}.getType());
        Logger.debug(TAG, "saveOldWidgetInfo mContext " + (context == null) + " favoriteListStr " + favoriteListStr);

        try {
            if (context == null) {
                return;
            }
            outputStream = new FileOutputStream(new File(context.getFilesDir(), saveFilePath));
            byte[] bytes = favoriteListStr.getBytes();
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "write bytes ", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "write bytes ", e);
            }
        }
    }

    /**
     * 备份数据库文件
     */
    public void backupDatabase() {
        Logger.debug(TAG, "backupDatabase start.");
        // Copies the live database to the backup path that restoreDatabase reads and
        // deleteBackupDb removes. Copy errors are only logged inside copyDatabase, so the end log
        // is written either way.
        copyDatabase("/data/user_de/0/com.evmerel.launcher2/databases/launcher.db",
                "/data/user_de/0/com.evmerel.launcher2/launcher.db");
        Logger.debug(TAG, "backupDatabase end -- success.");
    }

    public void setSkipRestore(boolean newSkip) {
        skipRestore = newSkip;
    }

    /**
     * Asks the settings provider call to clear the current drawer table or classic table.
     * restoreLayoutsByStyle clears the classic table before applying, and the drawer table only
     * when a style-one layout exists.
     */
    public void cleanDatabase(boolean isDrawerLayoutStyle) {
        Logger.debug(TAG, "cleanDatabase start.isDrawerLayoutStyle:" + isDrawerLayoutStyle);
        ContentResolver contentResolver = context.getContentResolver();
        if (isDrawerLayoutStyle) {
            SettingsProviderCall.callSettings(contentResolver, "clean_current_drawer_table");
        } else {
            SettingsProviderCall.callSettings(contentResolver, "clean_current_classic_table");
        }
        Logger.debug(TAG, "cleanDatabase end -- success.");
    }

    public void setUpdatingFlag(boolean isUpdating) {
        updatingFlag = isUpdating;
    }

    /**
     * 删除json缓存
     */
    public void deleteJsonCacheFile() {
        try {
            // A missing file is only logged. Exceptions are caught, so the call inside
            // restoreLauncherSettings' finally block cannot interrupt it.
            File file = new File(LauncherApplication.getInstance().getCacheDir(), "hc_json_data.ext");
            if (file.exists()) {
                boolean deleteResult = file.delete();
                Logger.debug(TAG, "this file delete " + (deleteResult ? "success." : "fail."));
            } else {
                Logger.debug(TAG, "this file not exist\uff0cso not need delete.");
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "cleanJsonCacheFile exception.", e);
        }
    }

    public void setRestoringFlag(boolean isRestoring) {
        restoringFlag = isRestoring;
    }

    /**
     * Streams the file in 1 KB chunks until read returns nothing more. Errors are only logged, and
     * the destination is flushed before both streams are closed.
     */
    public void copyDatabase(String sourcePath, String destPath) {
        InputStream from = null;
        OutputStream to = null;
        try {
            Logger.debug(TAG, "the db path:" + sourcePath);
            Logger.debug(TAG, "the backup path:" + destPath);
            from = new FileInputStream(sourcePath);
            to = new FileOutputStream(destPath);

            byte[] buffer = new byte[1024];
            int count;
            while ((count = from.read(buffer)) > 0) {
                to.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "", e);
        } finally {
            if (to != null) {
                try {
                    to.flush();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "", e);
                }
                LauncherUtilities.closeQuietly(to);
            }
            LauncherUtilities.closeQuietly(from);
        }
    }

    /**
     * Appends each package that is not already present, and ignores a null list. The contains
     * check is linear, so adding n names to m existing ones costs about n times m comparisons.
     */
    public void addExcludedApps(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!excludedApps.contains(list.get(i))) {
                    excludedApps.add(list.get(i));
                }
            }
        }
    }

    /**
     * restoreLauncherSettings calls this only after a successful layout restore, so after a failed
     * one the backup is still there for restoreDatabase.
     */
    public void deleteBackupDb() {
        Logger.debug(TAG, "deleteBackupDb start.");
        File tempBackDb = new File("/data/user_de/0/com.evmerel.launcher2/launcher.db");
        if (tempBackDb.exists()) {
            tempBackDb.delete();
        }
        Logger.debug(TAG, "deleteBackupDb end -- success.");
    }

    /**
     * Keeps the text in memory and replaces the cache file, so parseJsonData can fall back to the
     * file when jsonData is empty.
     */
    public void saveJsonData(String data) {
        jsonData = data;
        deleteJsonCacheFile();
        saveContentToFile("hc_json_data.ext", data);
    }

    /**
     * Deletes from the files directory, whereas the JSON cache helpers use the cache directory.
     */
    public void deleteFile(String fileName) {
        if (context != null) {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            } else {
                Logger.debug(TAG, "The file to be deleted does not exist.");
            }
        }
    }

    public void setHasNewLayout(boolean newDesk) {
        newLayoutFlag = newDesk;
    }

    /**
     * Linear search over the cache for tableStyle 0 or 1, returning the first item with the same
     * item type and intent. Any other style, or an empty cache, returns null.
     */
    public final DataItem findDataItem(int itemType, String intent, int tableStyle) {
        int index = 0;
        if (tableStyle == 0) {
            if (classicItemCache != null && classicItemCache.size() > 0) {
                for (; index < classicItemCache.size(); index++) {
                    DataItem dataItem = classicItemCache.valueAt(index);
                    if (dataItem.getItemType() == itemType && intent.equals(dataItem.getIntent())) {
                        return dataItem;
                    }
                }
                return null;
            }
        }
        if (tableStyle == 1) {
            if (drawerItemCache != null && drawerItemCache.size() > 0) {
                for (; index < drawerItemCache.size(); index++) {
                    DataItem dataItem = drawerItemCache.valueAt(index);
                    if (dataItem.getItemType() == itemType && intent.equals(dataItem.getIntent())) {
                        return dataItem;
                    }
                }
            }
        }
        return null;
    }

    public void setNewContainCopilot(boolean isContainCopilot) {
        newContainCopilot = isContainCopilot;
    }

    public LongSparseArray<DataItem> getClassicItemCache() {
        return classicItemCache;
    }

    public void setNewPhoneLayoutFlag(boolean isNewPhone) {
        newPhoneLayout = isNewPhone;
    }

    public void setWidgetList(List<ItemInfo2> info) {
        widgetList = info;
    }

    /**
     * Returns the live map, so changes made by callers are visible to putComponentCount.
     */
    public HashMap<ComponentName, HashMap<Integer, Integer>> getComponentCountMap() {
        return componentCountMap;
    }

    public void setShortcutRestoring(boolean isRestoring) {
        shortcutRestoring = isRestoring;
    }

    public List<String> getExcludedApps() {
        return excludedApps;
    }

    public void setClassicJsonArray(JSONArray classicJsonArray) {
        this.classicJsonArray = classicJsonArray;
    }

    /**
     * @return JSONObject
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setDrawerJsonArray(JSONArray drawerJSONArray) {
        drawerJsonArray = drawerJSONArray;
    }

    /**
     * 读取当前桌面设置并生成迁移数据
     */
    public void collectLauncherSettings(ProgressCallBack progress) {
        // Snapshots this device's settings into the export fields and ends with
        // generateLayoutJson, so jsonObject is complete only after this call returns.
        ContentResolver contentResolver = context.getContentResolver();
        systemSimpleStyle = Settings.Secure.getInt(contentResolver, "system_simple_style", 0);
        systemMirafenEnabled = Settings.System.getInt(contentResolver, "mirafen_enabled", 0);
        systemSimpleMirafenEnabled = Settings.Secure.getInt(contentResolver, "simple_mirafen_enabled", 0);
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        showDeform = launcherModel.getDeformSwitch();
        // Where uninstallable apps are supported, up-slide counts as on when the recents package
        // has a launch intent.
        if (LauncherEnvironmentManager.getInstance() != null && LauncherEnvironmentManager.getInstance().isSupportUninstallable()) {
            PackageManager pm = SystemServices.getPackageManager();
            if (pm != null && pm.getLaunchIntentForPackage(LauncherSpecialConstants.UPSLIDE_RECENTS.getPackageName()) != null) {
                showUpSlide = 1;
            } else {
                showUpSlide = 0;
            }
        } else {
            showUpSlide = launcherModel.getDeformSetting();
        }
        replaceIcon = Settings.System.getInt(contentResolver, "pref_replace_icon", 0);
        wallpaperChangeEnable = Settings.System.getInt(contentResolver, "change_launcher_wallpaper_enable", 0);
        redrawThirdApp = Settings.System.getInt(contentResolver, "pref_redraw_third_app", 1);
        lockDrag = SpProxy.getBoolean("pref_lock_drag", false);
        scrollEffect = SpProxy.getLauncherScrollEffect(0);
        scrollEffectLauncherTwo = SpProxy.getLauncherTwoScrollEffect(0);
        // Reads the secure setting first, then falls back to the system setting, then to 0.
        hasDeleteLayout = Settings.Secure.getInt(contentResolver, "operate_delete_launcher_layout",
                Settings.System.getInt(contentResolver, "operate_delete_launcher_layout", 0));
        hasDoubleDesktopData = SpProxy.hasDoubleDesktopData(false);
        autoAlign = SpProxy.getBoolean("pref_auto_align", false);
        autoFill = SpProxy.getBoolean("pref_uninstall_icon_auto_fill", false);
        desktopSlide = SpProxy.getDesktopSlide();
        showHotseatBg = SpProxy.isHotseatBackgroundShow();
        showFolderTitle = SpProxy.isFolderTitleShow();
        folderMode = SpProxy.getFolderMode();
        selfUpgradeWlanAuto = SpProxy.getSelfUpgradeWlanAuto(1);
        slideWidgetSwitch = SpProxy.isSlideWidgetComponentSwitch();
        slideWidgetSwitchCount = SpProxy.getSlideWidgetComponentSwitchCount();
        drawerSuggestion = SpProxy.isAiEngineerSwitch();
        Logger.debug(TAG, "getLauncherSettings, mSimpleStyleState = " + systemSimpleStyle + " mMirafenStatus = " + systemMirafenEnabled
                + "mSimpleMirafenStatus = " + systemSimpleMirafenEnabled + " mReplaceIcon = " + replaceIcon
                + " mLockDrag = " + lockDrag + " mScrollEffect = " + scrollEffect
                + " mWallpaperChangeEnable = " + wallpaperChangeEnable + " mRedrawThirdApp = " + redrawThirdApp
                + " mAutoAlign = " + autoAlign + " mAutoFill = " + autoFill + " mDesktopSlide = " + desktopSlide
                + " mSelfUpgradeWlanAuto = " + selfUpgradeWlanAuto + ",mHasDeleteLayout:" + hasDeleteLayout
                + ",mHasDoubleDesktopData:" + hasDoubleDesktopData + ", mHotseatIconStyle: " + hotseatIconStyle
                + ", mIsShowHotseatBg: " + showHotseatBg + ", mIsShowFolderTitle: " + showFolderTitle
                + ", mFolderMode: " + folderMode + ",mSlideWidgetComponentSwitch:" + slideWidgetSwitch
                + ",mSlideWidgetComponentSwitchCount:" + slideWidgetSwitchCount
                + ", mRestoreAIEngineerSwitch: " + drawerSuggestion);
        // Infinite scrolling is always exported as 0, whatever this device's setting is.
        infiniteScrollingEnable = 0;
        desktopCount = DoubleDesktopManager.getInstance().getDesktopCount();
        // As a side effect of exporting, loadLayoutCounts may save default sizes for grids that
        // were never set.
        countsClassic = loadLayoutCounts(0, 0);
        countsDrawer = loadLayoutCounts(1, 0);
        countsClassicFeb = loadLayoutCounts(0, 1);
        countsDrawerFeb = loadLayoutCounts(1, 1);
        pelsaLiaIconSize = IconStyleUtil.readIconSize();
        themeIconsStyle = Settings.System.getInt(contentResolver, "theme_icons_style_explore", 1);
        themeIconsRadiusStyle = Settings.System.getInt(contentResolver, "explore_theme_icons_radius_style", 1);
        itemIconTitleShow = Settings.System.getInt(contentResolver, "item_icon_title_show", 1);
        commonElementsFollowTheme = Settings.System.getInt(contentResolver, "pelsalia_common_elements_follow_theme", 1);
        iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
        // Colors are written as hex strings without zero padding, for example 0xff102030 becomes
        // "#ff102030". parseColorArray on the receiver reads them back in the same back, fore,
        // main order.
        iconsSimpleColor = "#" + Integer.toHexString(WallpaperColorAbsorbManager.getIconBackColor())
                + ",#" + Integer.toHexString(WallpaperColorAbsorbManager.getIconForeColor())
                + ",#" + Integer.toHexString(WallpaperColorAbsorbManager.getIconMainColor());
        iconsSimpleColorAttr = WallpaperColorAbsorbManager.getIconIsBackColorBright() + ","
                + WallpaperColorAbsorbManager.getIconIsMonoStyle();
        systemColorMode = WallpaperColorAbsorbManager.getSystemColorMode();
        systemColorPrimary = WallpaperColorAbsorbManager.getSystemColors()[0];
        systemColorSecondary = WallpaperColorAbsorbManager.getSystemColors()[1];
        systemTheme = ThemeUtils.isOriginOsTheme();
        systemNight = NightModeHelper.isNightMode();
        boolean liveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        boolean deformerWallpaper = LauncherWallpaperManager.getInstance().isDeformerWallpaper();
        // True only for a live wallpaper that is not a deformer wallpaper, the same test
        // parseSystemColor uses to choose its live-wallpaper branch.
        nostaticWallpaper = liveWallpaper && !deformerWallpaper;
        if (LauncherUtilities.isFeatureFlagM()) {
            materialColorModel = WallpaperColorAbsorbManager.buildMaterialColorModel(systemColorPrimary,
                    systemColorSecondary, systemColorMode);
        }
        filletLevel = WallpaperColorAbsorbManager.getFilletLevel();
        // Fixed version values are exported instead of being read from the installed package.
        desktopVersion = 141000240;
        romVersion = "demo_rom_14_1";
        androidVersion = Build.VERSION.RELEASE;
        Logger.debug(TAG, "getLauncherSettings mPelsaLiaIconSize = " + pelsaLiaIconSize + ", mPelsaLiaIconType\uff1a" + themeIconsStyle
                + ", mPelsaLiaIconShape: " + themeIconsRadiusStyle + ", mIsShowItemIconTitle: " + itemIconTitleShow
                + ", mChangeFollowSystemStyle: " + commonElementsFollowTheme
                + ", mIconColorMode: " + iconColorMode + ", mPelsaLiaIconSimpleColor: " + iconsSimpleColor
                + ", mPelsaLiaIconSimpleAttr: " + iconsSimpleColorAttr
                + ", mSystemColorPrimary: " + systemColorPrimary + ", mSystemColorSecondary: " + systemColorSecondary
                + ", mSystemColorMode: " + systemColorMode
                + ", mSystemCornerLevel: " + filletLevel + ", materialColorModel =" + materialColorModel
                + ", mAndroidVersion =" + androidVersion
                + ", mRomVersion =" + romVersion + ", mIsOsTheme =" + systemTheme + ", mIsNightMode =" + systemNight
                + ", isLiveWallpaper =" + liveWallpaper
                + ", isDeformer =" + deformerWallpaper + ", mIsNostaticWallpaperAndDeformer =" + nostaticWallpaper);
        generateLayoutJson(progress);
    }

    /**
     * Records an old-to-new position pair for each component. A repeated old position replaces its
     * earlier new position. Example: (1, 4) then (1, 5) leaves {1=5}.
     */
    public void putComponentCount(int oldPosition, int newPosition, ComponentName name) {
        HashMap<Integer, Integer> map = new HashMap<>();
        if (componentCountMap.containsKey(name)) {
            map = componentCountMap.get(name);
            map.put(oldPosition, newPosition);
        } else {
            map.put(oldPosition, newPosition);
        }
        componentCountMap.put(name, map);
    }

    public boolean hasNewLayout() {
        return newLayoutFlag;
    }

    /**
     * Table style 2 goes to HomeManager. Every other style goes to the folder model together with
     * the style-one flag. Both paths log the favorites and run repairFavoriteComponents before
     * applying.
     */
    public final void applyLayoutToProvider(LayoutInfo info) {
        if (info.getTableStyle() == 2) {
            HomeManager homeManager = LauncherEnvironmentManager.getInstance().getHomeManager();
            info.logFavorites();
            info.repairFavoriteComponents(context);
            homeManager.applyLayout(info);
        } else {
            DefaultWorkspaceManager layoutManager = LauncherEnvironmentManager.getInstance().getFolderModel();
            info.logFavorites();
            info.repairFavoriteComponents(context);
            layoutManager.updateLayoutInfo(info, info.isTableStyleOne());
        }
    }

    public List<ItemInfo2> getWidgetList() {
        return widgetList;
    }

    /**
     * 获取OldWidgetInfo
     */
    public synchronized List<ItemInfo2> getOldWidgetInfo(String filePath) {
        // A missing file or a parse failure gives null. Only the first line is parsed, which
        // matches the single-line Gson output of saveOldWidgetInfo.
        File file = new File(context.getFilesDir(), filePath);
        BufferedReader bufferedReader = null;
        try {
            if (!file.exists()) {
                return null;
            }
            bufferedReader = new BufferedReader(new FileReader(file));
            String content = bufferedReader.readLine();
            return new Gson().fromJson(content, new TypeToken<List<ItemInfo2>>(){}.getType());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getOldWidgetInfoToFavoriteList", e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, "getOldWidgetInfoToFavoriteList close", e);
            }
        }
        return null;
    }

    /**
     * 构造widget的bundle
     */
    public Bundle buildWidgetBundle(ItemInfo2 itemInfo2, LauncherActivityViewInfo launcherActivityViewInfo) {
        // Null inputs, or a view without attributes, give null. The old id comes from componentId
        // cast to int, which keeps only the low 32 bits, and scene is fixed at 4.
        if (itemInfo2 == null || launcherActivityViewInfo == null || launcherActivityViewInfo.getAttribute() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("old_widget_id", (int) itemInfo2.componentId);
        bundle.putInt("new_widget_id", launcherActivityViewInfo.getAppWidgetId());
        bundle.putInt("scene", 4);
        return bundle;
    }

    public int getSystemLauncherVersionCode() {
        return systemLauncherVersionCode;
    }

    public int getSystemRomVersion() {
        return systemLauncherVersion;
    }

    public JSONArray getClassicJsonArray() {
        return classicJsonArray;
    }

    public JSONArray getDrawerJsonArray() {
        return drawerJsonArray;
    }

    public LongSparseArray<DataItem> getDrawerItemCache() {
        return drawerItemCache;
    }

    /**
     * Reads device_provisioned, using 0 when it is unset. A failure is only logged and keeps the
     * previous transferStyle, so isProvisionPending keeps its last answer.
     */
    public void initDeviceProvision() {
        try {
            transferStyle = Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), "device_provisioned", 0);
            Logger.info(TAG, "initDeviceProvision. mIsTransferStyle " + transferStyle);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, " initDeviceProvision,there has an Exception:", e);
        }
    }

    /**
     * On the data worker thread, exports both table-0 hotseat tables to JSON arrays, then clears
     * both item caches and refills them. Each readFromDeskStyle call fills and updates only the
     * cache for its own style.
     */
    public void loadLayoutsFromDb() {
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JSONArray classicJsonArray = TableManager.findHotseatTable(0, 0)
                        .queryToJsonArray(LauncherApplication.getInstance().getContentResolver(), true);
                JSONArray drawerJsonArray = TableManager.findHotseatTable(1, 0)
                        .queryToJsonArray(LauncherApplication.getInstance().getContentResolver(), true);
                EasyTransferManager.getInstance().setClassicJsonArray(classicJsonArray);
                EasyTransferManager.getInstance().setDrawerJsonArray(drawerJsonArray);
                classicItemCache.clear();
                drawerItemCache.clear();
                EasyTransferManager.this.readFromDeskStyle(LauncherApplication.getInstance(), 0, 0);
                EasyTransferManager.this.readFromDeskStyle(LauncherApplication.getInstance(), 1, 0);
            }
        });
    }

    /**
     * Does nothing without a launcher or workspace. Otherwise it reloads the effect, so the
     * workspace uses the scroll effect just written to preferences.
     */
    public final void applyScrollEffect() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Workspace ws = launcher.getWorkspace();
        if (ws == null) {
            return;
        }
        EffectManager.getInstance().reloadEffect();
        ws.setScrollEffect(EffectManager.getInstance().getCurrentEffect());
    }

    /**
     * 判断某个应用是否因迁移而被禁用
     *
     * @param packageName
     * @return
     */
    public boolean isAppDisabledByEasyShare(Context context, String packageName) {
        // With a custom policy type, only the exclusion list counts, and only while a transfer is
        // running. Without one, the exclusion list applies during a transfer and the hard-coded
        // package check applies otherwise.
        boolean isEasyShareDataTransferring = SpProxy.isEasyShareTransferring(false);
        Logger.debug(TAG, "isAppDisabledByEasyShare isEasyShareDataTransferring:" + isEasyShareDataTransferring);
        if (PolicyStateChangeReceiver.hasCustomType()) {
            if (isEasyShareDataTransferring && excludedApps != null) {
                return excludedApps.contains(packageName);
            }
            return false;
        }
        if (isEasyShareDataTransferring && excludedApps != null) {
            return excludedApps.contains(packageName);
        }
        return isWeChatDisabled(packageName);
    }

    /**
     * 判断是否在迁移
     *
     * @return isEasyShareTransferring
     */
    public boolean isEasyShareTransferring() {
        boolean isEasyShareDataTransferring = SpProxy.isEasyShareTransferring(false);
        Logger.debug(TAG, "isAppDisabledByEasyShare isEasyShareDataTransferring:" + isEasyShareDataTransferring);
        return isEasyShareDataTransferring;
    }

    public boolean isSkipRestore() {
        return skipRestore;
    }

    public boolean isUpdating() {
        return updatingFlag;
    }

    public boolean isRestoring() {
        return restoringFlag;
    }

    public boolean isNewContainCopilot() {
        return newContainCopilot;
    }

    // The names other callers use.

    public boolean isEasyTransferring() {
        return isEasyShareTransferring();
    }

    public void setShortcutRestoringFlag(boolean isRestoring) {
        setShortcutRestoring(isRestoring);
    }

    public void setNewContainCopilotFlag(boolean isContainCopilot) {
        setNewContainCopilot(isContainCopilot);
    }

    public boolean isContainCopilot() {
        return isNewContainCopilot();
    }

    /**
     * Alias of loadLayoutCounts, so it can also save default sizes for unset grids.
     */
    public int[] loadCountsOrDefault(int tableStyle, int tableNum) {
        return loadLayoutCounts(tableStyle, tableNum);
    }

    public LongSparseArray<DataItem> getClassicItemCacheMap() {
        return getClassicItemCache();
    }

    public LongSparseArray<DataItem> getDrawerItemCacheMap() {
        return getDrawerItemCache();
    }

    public void loadLauncherSettings(ProgressCallBack progress) {
        collectLauncherSettings(progress);
    }
}
