/*
 * Backs up and restores the launcher's settings and home-screen layouts through one JSON string
 * stored in a CloudDataInfo bundle. For a backup, loadLauncherSettings reads the current values
 * from system settings, SpProxy preferences and the color managers into fields, then calls
 * buildCloudData, which serializes those fields and the layout tables under cloudDataKey. For a
 * restore, restoreLauncherSettings marks the restore and calls parseCloudData, which rejects
 * unsuitable data, overwrites the fields, applies some settings at once and builds layoutInfoList.
 * The rest then runs as one task on DataWorkerThread, reading those fields: it writes the
 * settings, backs up the database, applies the layouts, and either refreshes the launcher or
 * copies the backup back and kills the process. The instance fields are shared by all of these
 * steps, so parseCloudData must finish before the worker task reads them.
 */
package app.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;

import anim.UnLockAnimManager;

import launcher.appflag.AppActivateFlagManager;

import app.launcher.base.ResponsibilityChainManager;

import app.launcher.changed.ChangedManager;

import app.wallpaper.WallpaperColorAbsorbManager;

import com.evmerel.cloud.sdk.CloudDataInfo;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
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

import app.compat.DeviceCompatInfo;

import app.launcher.DataWorkerThread;

import app.deform.DeformIconStyleManager;
import app.deform.DoubleDesktopManager;

import launcher.easytransfer.EasyTransferManager;

import effect.EffectManager;

import app.grid.FailureReporter;

import simplemode.SimpleControllerManager;
import home.HomeManager;

import app.iconcache.IconCache;

import iconstyle.IconStyleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import codes.LayoutInfo;

import log2.Logger;

import app.launcher.style.PelsaLiaManager;
import app.launcher.style.PelsaLiaWallpaperManager;

import app.nightmode.NightModeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.crypto.IntArrayConstants;
import app.crypto.SettingsProviderCall;

import dispatch.ReportParam;

import app.launcher.settings.ScreenScaler;

import app.workspace.table.CompanionTable;
import app.workspace.table.TableManager;

import app.theme.ThemeUtils;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import app.launcher.util.HeavyWorker;

import app.workspace2.DefaultWorkspaceManager;
import app.workspace2.ItemInfo2;

/**
 * A single shared instance is reached through getInstance. The constructor is public, so a
 * separately built instance would hold its own copy of every settings field and layout list.
 */
public final class LauncherCloudManager {
    private static final String TAG = "LauncherCloudManager";
    /**
     * The live database is copied here by backupDatabase before a restore clears any layout table.
     * deleteBackupDb removes it after a successful restore, and restoreDatabase copies it back
     * after a failed one.
     */
    final String backupDatabasePath = "/data/user_de/0/com.evmerel.launcher2/launcher.db";
    /**
     * The whole backup is stored as a single JSON string under this one key, by buildCloudData and
     * read by parseCloudData. Renaming it on one side only would make every restore fail.
     */
    final String cloudDataKey = "cloud_data";
    private final String drawerIconTableName = "drawericoninfo";
    private final String drawerScreenTableName = "drawerscreen";
    private final String iconTableName = "iconinfo";
    //基础表
    private final String screenTableName = "screen";
    /**
     * This is the live database that copyDatabase reads for a backup and overwrites in
     * restoreDatabase.
     */
    final String databasePath = "/data/user_de/0/com.evmerel.launcher2/databases/launcher.db";
    /**
     * Parsed from "system_launcher_version" and reset to 0 at the start of each parse. It is
     * compared with LAUNCHER_VERSION to refuse backups from a newer launcher. A value of 11
     * changes the default folder mode, and values below 11 change the default icon size. It is
     * also passed to refreshLayout once a restore has succeeded.
     */
    private int systemLauncherVersionCode = 0;
    private int launcherVersionCode = 0;
    private String launcherVersionName = "";
    /**
     * Fields named with Status, State or Value hold this device's settings as read by
     * loadLauncherSettings for a backup. The plain-named fields further down (autoAlign,
     * desktopSlide, replaceIcon and the like) hold values parsed from a backup for the restore
     * task. Some fields, such as simpleStyleState, mFolderMode, mIsShowHotseatBg and the icon
     * style fields, are used in both directions, so a parse overwrites what a load stored.
     */
    private int simpleStyleState;
    private int mirafenStatus;
    private int simpleMirafenStatus;
    private int infiniteScrollingStatus;
    private int replaceIconStatus;
    private int wallpaperChangeEnableStatus;
    private int redrawThirdAppStatus;
    private boolean lockDrag;
    private int scrollEffectValue;
    private int scrollEffectTwoValue;
    private boolean autoAlignState;
    private boolean autoFillState;
    private int desktopSlideState;
    private int selfUpgradeWlanAuto;
    /**
     * Stored as 0 or 1. During a restore with more than one desktop it is written to the secure
     * setting "operate_delete_launcher_layout", unless double-desktop data forces that setting to
     * 0.
     */
    private int hasDeleteLayout = 0;
    /**
     * Read from SpProxy for a backup. During a restore with more than one desktop it is written
     * back through SpProxy.setDoubleDesktopDataSecure, and a true value clears the delete-layout
     * flag.
     */
    private boolean hasDoubleDesktopData = false;
    /**
     * These are the restore-side copies. parseCloudData sets each one only when its key is
     * present, and the worker task in restoreLauncherSettings writes them to settings and
     * preferences. A missing key leaves the value from any earlier parse, or the Java default.
     */
    private boolean autoAlign;
    private boolean autoFill;
    private int desktopSlide;
    private int wallpaperChangeEnable;
    private int infiniteScrollingEnable;
    private int widgetDownload;
    private int widgetAssociateStartUpHost;
    private boolean widgetAutoAlignIcon;
    private boolean launcherDrawerSuggestion;
    private boolean slideWidgetSwitchFlag;
    /**
     * Each array holds [columns, rows] for one grid. From the getCellCount calls: countXY is type
     * 0 index 0, drawerCountXY type 1 index 0, febCountXY type 0 index 1, and drawerFebCountXY
     * type 1 index 1. loadLauncherSettings replaces the arrays outright, while parseCloudData
     * changes their elements in place.
     */
    private int[] countXY = new int[2];
    private int[] drawerCountXY = new int[2];
    private int[] febCountXY = new int[2];
    private int[] drawerFebCountXY = new int[2];

    private int layoutCountX;
    private int layoutCountY;
    private int drawerLayoutCountX;
    private int drawerLayoutCountY;

    /**
     * A value of 1 means one desktop. It decides whether the restore saves two or four grid sizes
     * and whether it applies the layouts through applyDrawerLayout or applyClassicLayout. It
     * defaults to 1 when the backup has no "desktop_count".
     */
    private int desktopCount = 1;
    /**
     * This is the zero-based index of the desktop that was active when the backup was made. It
     * chooses which of "launcher_style" and "launcher_style_2" becomes the current style, and it
     * is also handed to DoubleDesktopManager as the easy-transfer desktop.
     */
    private int deskNum = 0;
    /**
     * Holds the restored enter/exit animation. It starts at VER_ANIMATION_ZOOM, so a backup
     * without the key leaves the field at that value.
     */
    private int enterExitAppAnim = VER_ANIMATION_ZOOM;
    private int unlockEnterAnim = 0;

    private final static int VER_ANIMATION_ZOOM = 2;
    /**
     * This is the launcher generation written into every backup. parseCloudData turns it into an
     * int and rejects a backup whose value is higher: 15 is rejected, while 14 or a missing key
     * (0) is accepted.
     */
    private final static String LAUNCHER_VERSION = "14";
    /**
     * Written both as "launcher_system_version_code_new" and, through deskVersion, as
     * "desktop_version". VERSION_NAME_NEW is the dotted form of the same number.
     */
    private final static int VERSION_CODE_NEW = 141000240;
    private final static String VERSION_NAME_NEW = "14.1.0.240";

    /**
     * Written to the icon-size store during a restore. When the backup has no
     * "item_icon_title_show", a size of 0 turns icon titles on and any other size turns them off.
     */
    private int pelsaLiaIconSize = 0;
    private int pelsaLiaIconType;
    private int pelsaLiaIconShape;
    private int itemIconTitleShow;
    private int followSystemStyle = 0;
    private int iconColorMode;
    private String iconSimpleColor;
    private String iconSimpleColorAttr;
    private int systemColorMode = 0;
    /**
     * These three flags come from this device during a backup and from the JSON during a restore.
     * parseSystemColor compares them with the live device to pick a branch.
     */
    private boolean systemTheme = true;
    private boolean systemNight = false;
    private boolean nostaticWallpaper = false;
    /**
     * Fillet level for rounded corners. The restore passes it to WallpaperColorAbsorbManager
     * together with the dimension derived from it.
     */
    private int systemCornerLevel;

    private int systemColorPrimary;
    private int systemColorSecondary;
    /**
     * It is built only on Android 13 or later during a backup, so on older devices it stays null
     * and "theme_material" is left out. During a restore it may be replaced by the matching model
     * taken from PelsaLiaManager's lists.
     */
    private MaterialColorModel materialColorModel;
    private int mIsHotseatIconStyle;
    private boolean mIsShowHotseatBg;
    private boolean mIsShowFolderTitle;
    private int mFolderMode;
    private int mWLANAutoDownload;
    private int mWidgetAssociateStartUpHost;
    private boolean mWidgetAutoAlignIcon;
    /**
     * This is null until the backup supplies "pref_slide_widget_component_switch". The restore
     * task then writes true in place of a null.
     */
    private Boolean mRestoreSlideWidgetComponentSwitch = null;
    /**
     * Boxed so it can be null when the restore task checks it. The task tests only whether it is
     * null.
     */
    private Integer mSlideWidgetComponentSwitchCount;

    /**
     * Any value other than 0 in the backup rejects the restore. buildCloudData always writes 0.
     */
    private int deviceType = 0;

    private int deskVersion = 0;
    private String romVersion = "";
    /**
     * For a backup this is this device's Build.VERSION.RELEASE. For a restore it is the backup's
     * value, which parseSystemColor parses as an integer to compare against 13.
     */
    private String androidVersion = "";

    /**
     * This becomes true when the backup's desktop index or launcher style differs from the current
     * one. After a successful restore it makes the widget manager destroy itself before the
     * reload.
     */
    private boolean layoutChanged = false;
    /**
     * It is null unless the backup has "device_compat_info". While it is null, the restore task
     * skips its check of the device-type difference.
     */
    private DeviceCompatInfo deviceCompatInfo = null;

    private int mirafenEnabled;
    private int simpleMirafenEnabled;
    private boolean lockDragState;
    private int replaceIcon;
    private int scrollEffect;
    private int scrollEffectTwo;
    private int redrawThirdApp;

    /**
     * parseCloudData clears this list and then fills it with every LayoutInfo that readFromJson
     * accepts. The restore task consumes it through applyDrawerLayout or applyClassicLayout, and
     * an empty list means only settings are restored.
     */
    private List<LayoutInfo> layoutInfoList = new ArrayList<>();

    /**
     * Exposed through getLayoutList and setLayoutList, and emptied when each restore starts.
     */
    private List<ItemInfo2> layoutList = new ArrayList<>();

    /**
     * Emptied once parseCloudData has read the layouts, so a later restore starts from an empty
     * map.
     */
    private HashMap<String, Integer> layoutDescriptorMap = new HashMap<>();

    private static LauncherCloudManager instance = null;
    /**
     * Posted to HeavyWorker when the restored icon color mode is 1. colorTask is posted when the
     * restored system color mode resolves to 1. Both recompute colors from the current wallpaper
     * blur rather than from backup values.
     */
    private Runnable iconColorTask = () -> {
        // 刷新图标取色
        refreshWallpaperBlur();
    };
    private Runnable colorTask = () -> {
        // 刷新系统取色
        refreshWallpaperDim();
    };
    /**
     * The application context is taken when the instance is built. Every settings read and write
     * in this class goes through its ContentResolver.
     */
    private Context context = LauncherApplication.getInstance();
    /**
     * Set to true when restoreLauncherSettings starts, and reported by isRestoring. Within this
     * class only setRestoring changes it.
     */
    private boolean restoring = false;
    /**
     * Each call to buildCloudData builds a new object. Its string form is what gets stored in the
     * bundle.
     */
    private JSONObject cloudJson;

    public LauncherCloudManager() {

    }

    /**
     * Uses double-checked locking. The second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static LauncherCloudManager getInstance() {
        if (instance == null) {
            synchronized (LauncherCloudManager.class) {
                if (instance == null) {
                    instance = new LauncherCloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the current wallpaper blur bitmap and extracts icon colors from it. If pickIconColor
     * reports failure, it retries once with the same bitmap and ignores the second result.
     */
    public static void refreshWallpaperBlur() {
        // 刷新图标取色
        Bitmap bitmap = PelsaLiaWallpaperManager.getInstance().getBlurBitmap();
        if (!WallpaperColorAbsorbManager.pickIconColor(bitmap)) {
            // retry if failed
            WallpaperColorAbsorbManager.pickIconColor(bitmap);
        }
    }

    /**
     * Works the same way as refreshWallpaperBlur, but extracts the system colors through
     * pickSystemColor. Again there is one retry on the same bitmap, and its result is not checked.
     */
    public static void refreshWallpaperDim() {
        // 刷新系统取色
        Bitmap bitmap = PelsaLiaWallpaperManager.getInstance().getBlurBitmap();
        if (!WallpaperColorAbsorbManager.pickSystemColor(bitmap)) {
            // retry if failed
            WallpaperColorAbsorbManager.pickSystemColor(bitmap);
        }
    }

    /**
     * Copies the live database over the backup path. copyDatabase returns nothing, so a failed
     * copy shows only in its debug log and not in the end message.
     */
    public void backupDatabase() {
        Logger.debug(TAG, "backupDatabase start.");
        // 将db文件拷贝为备份文件
        copyDatabase(databasePath, backupDatabasePath);
        Logger.debug(TAG, "backupDatabase end -- success.");
    }

    /**
     * Sends the settings provider a call to empty either the drawer table (true) or the classic
     * table (false) of the current layout. applyDrawerLayout calls it just before writing each
     * layout, so the new items do not mix with the old ones.
     */
    public void cleanDatabase(boolean isDrawerLayoutStyle) {
        Logger.debug(TAG, "cleanDatabase start." + "isDrawerLayoutStyle:" + isDrawerLayoutStyle);
        ContentResolver contentResolver = context.getContentResolver();
        if (isDrawerLayoutStyle) {
            SettingsProviderCall.callSettings(contentResolver, "clean_current_drawer_table");
        } else {
            SettingsProviderCall.callSettings(contentResolver, "clean_current_classic_table");
        }
        Logger.debug(TAG, "cleanDatabase end -- success.");
    }

    /**
     * The null check is needed because setLayoutList accepts whatever list it is given, including
     * null.
     */
    public void clearLayoutList() {
        if (layoutList != null) {
            layoutList.clear();
        }
    }

    /**
     * Streams srcPath into destPath in 1024-byte chunks. FileOutputStream creates or truncates the
     * destination first. If the source is missing, the FileNotFoundException is caught as an
     * IOException before the output stream is opened, so the destination is left untouched. An
     * error part way through is only logged and leaves a partial copy.
     */
    private void copyDatabase(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            Logger.debug(TAG, "the db path:" + srcPath);
            Logger.debug(TAG, "the backup path:" + destPath);
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[1024];
            int count;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "copyDatabase e = ", e);
        } finally {
            if (out != null) {
                // flush failures are ignored, the stream is closed anyway
                try {
                    out.flush();
                } catch (IOException ignored) {
                }
                LauncherUtilities.closeQuietly(out);
            }
            LauncherUtilities.closeQuietly(in);
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays there without any
     * warning.
     */
    private void deleteBackupDb() {
        Logger.debug(TAG, "deleteBackupDb start.");
        File backupFile = new File(backupDatabasePath);
        if (backupFile.exists()) {
            backupFile.delete();
        }
        Logger.debug(TAG, "deleteBackupDb end -- success.");
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller are seen here.
     */
    public List<ItemInfo2> getLayoutList() {
        return layoutList;
    }

    /**
     * Items of a cloud restore still waiting to be placed; the loader keeps one pending list for
     * easy-transfer and cloud restores alike. The restore ends once it is empty.
     */
    public List<com.evmerel.launcher2.data.info.ItemInfo2> getPendingItems() {
        return LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingItems();
    }

    /**
     * Collects this device's current launcher state into the backup fields and then calls
     * buildCloudData, which writes the JSON into data. Each getInt default applies when a setting
     * has never been written: for example "pref_redraw_third_app" falls back to 1 and
     * "mirafen_enabled" to 0. buildCloudData only serializes fields, so every read must come
     * before the call at the end.
     */
    public void loadLauncherSettings(CloudDataInfo data) {

        ContentResolver resolver = context.getContentResolver();
        simpleStyleState = Settings.Secure.getInt(resolver, "system_simple_style", 0);
        mirafenStatus = Settings.System.getInt(resolver, "mirafen_enabled", 0);
        simpleMirafenStatus = Settings.Secure.getInt(resolver, "simple_mirafen_enabled", 0);
        replaceIconStatus = android.provider.Settings.System.getInt(resolver, "pref_replace_icon", 0);
        wallpaperChangeEnableStatus = Settings.System.getInt(resolver, "change_launcher_wallpaper_enable", 0);
        redrawThirdAppStatus = android.provider.Settings.System.getInt(resolver, "pref_redraw_third_app", 1);

        lockDrag = SpProxy.getPrefFlag("pref_lock_drag", false);
        scrollEffectValue = SpProxy.getLauncherScrollEffect(0);
        scrollEffectTwoValue = SpProxy.getLauncherTwoScrollEffect(0);
        autoAlignState = SpProxy.getPrefFlag("pref_auto_align", false);
        autoFillState = SpProxy.getPrefFlag("pref_uninstall_icon_auto_fill", false);
        desktopSlideState = SpProxy.getPrefDesktopSlide();
        mIsShowHotseatBg = SpProxy.isHotseatBackgroundShow();
        mIsShowFolderTitle = SpProxy.isFolderTitleShow();
        itemIconTitleShow = android.provider.Settings.System.getInt(resolver, "item_icon_title_show", 1);
        selfUpgradeWlanAuto = SpProxy.getSelfUpgradeConfig(1);
        // The secure setting takes priority. When it is absent, the system setting of the same
        // name is used, and when that is also absent, 0.
        hasDeleteLayout = Settings.Secure.getInt(resolver, "operate_delete_launcher_layout", Settings.System.getInt(resolver, "operate_delete_launcher_layout", 0));
        hasDoubleDesktopData = SpProxy.hasDoubleDesktopDataSecure();
        mWLANAutoDownload = SpProxy.getPrefWidgetDownload(1);
        mWidgetAssociateStartUpHost = Settings.System.getInt(resolver, "current_origin_widget_associate_switch", 1);
        mWidgetAutoAlignIcon = SpProxy.isPrefWidgetAlignIcon(true);
        slideWidgetSwitchFlag = SpProxy.isSlideWidgetComponentSwitch();
        mSlideWidgetComponentSwitchCount = SpProxy.getSlideWidgetComponentSwitchCount();
        infiniteScrollingStatus = 0;
        desktopCount = DoubleDesktopManager.getInstance().getDesktopCount();
        // Type and index select the grid: (0,0) classic, (1,0) drawer, (0,1) and (1,1) the second
        // desktop's pair. An unset grid is replaced by the defaults and saved as a side effect.
        countXY = getCellCount(0, 0);
        drawerCountXY = getCellCount(1, 0);
        febCountXY = getCellCount(0, 1);
        drawerFebCountXY = getCellCount(1, 1);

        pelsaLiaIconSize = IconStyleUtil.readIconSize();
        pelsaLiaIconType = Settings.System.getInt(resolver, "theme_icons_style_explore", 1);
        pelsaLiaIconShape = Settings.System.getInt(resolver, "explore_theme_icons_radius_style", 1);
        itemIconTitleShow = android.provider.Settings.System.getInt(resolver, "item_icon_title_show", 1);
        mFolderMode = SpProxy.getFolderIconMode();
        launcherDrawerSuggestion = SpProxy.isAiEngineerSwitch();

        followSystemStyle = Settings.System.getInt(resolver, "pelsalia_common_elements_follow_theme", 1);

        iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
        // Joins three colors as hex strings, each prefixed with '#', separated by commas.
        // toHexString does not pad, so 0xFF112233 becomes "ff112233", while a color with zero
        // alpha such as 0x0000FF00 shrinks to "ff00". The restore splits the string back apart
        // with PelsaLiaManager.parseColorArray.
        iconSimpleColor = "#" + Integer.toHexString(WallpaperColorAbsorbManager.getIconBackColor()) + ",#"
                + Integer.toHexString(WallpaperColorAbsorbManager.getIconForeColor()) + ",#"
                + Integer.toHexString(WallpaperColorAbsorbManager.getIconMainColor());
        // Stored as two booleans joined by a comma, for example "true,false". The restore reads
        // them back with parseBooleanArray as attrs[0] and attrs[1].
        iconSimpleColorAttr = WallpaperColorAbsorbManager.getIconIsBackColorBright() + ","
                + WallpaperColorAbsorbManager.getIconIsMonoStyle();
        systemColorMode = WallpaperColorAbsorbManager.getSystemColorMode();
        // Index 0 of getSystemColors is the primary color and index 1 the secondary.
        systemColorPrimary = WallpaperColorAbsorbManager.getSystemColors()[0];
        systemColorSecondary = WallpaperColorAbsorbManager.getSystemColors()[1];
        systemTheme = ThemeUtils.isOriginOsTheme();
        systemNight = NightModeHelper.isNightMode();
        boolean isLiveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaper();
        boolean isDeformerWallpaper = LauncherWallpaperManager.getInstance().isDeformerWallpaper();
        // True only for a live wallpaper that is not a deformer wallpaper. parseSystemColor
        // applies the same test on the target device to choose the primary/secondary color branch.
        nostaticWallpaper = (isLiveWallpaper && !isDeformerWallpaper);
        // On devices older than Android 13 the field keeps its earlier value. buildCloudData also
        // checks the version before writing "theme_material".
        if (LauncherUtilities.isAtLeastT13()) {
            materialColorModel = WallpaperColorAbsorbManager.buildMaterialColorModel(
                systemColorPrimary, systemColorSecondary, systemColorMode);
        }
        systemCornerLevel = WallpaperColorAbsorbManager.getFilletLevel();

        deskVersion = VERSION_CODE_NEW;
        romVersion = "iqoo_rom_14_1";
        // This release string is what parseSystemColor later parses with Integer.valueOf, for
        // example "13".
        androidVersion = Build.VERSION.RELEASE;
        // Must stay last among the reads, because buildCloudData takes every value from the fields
        // set above.
        buildCloudData(data);

        Logger.debug(TAG, "getLauncherSettings, mSimpleStyleState = " + simpleStyleState
                + " mMirafenStatus = " + mirafenStatus + "mSimpleMirafenStatus = " + simpleMirafenStatus
                + ", mInfiniteScrollingStatus = " + infiniteScrollingStatus + ",mLayoutCountX:" + layoutCountX + ",mLayoutCountY:" + layoutCountY + ",mDrawerLayoutCountX:" + drawerLayoutCountX + ",mDrawerLayoutCountY:" + drawerLayoutCountY
                + " mReplaceIcon: " + replaceIconStatus + " mLockDrag: " + lockDrag + " mScrollEffect: " + scrollEffectValue
                + " mScrollEffectLauncherTwo " + scrollEffectTwoValue + " mWallpaperChangeEnable = " + wallpaperChangeEnableStatus + " mRedrawThirdApp: " + redrawThirdAppStatus
                + " mAutoAlign = " + autoAlignState + " mAutoFill = " + autoFillState + " mDesktopSlide = " + desktopSlideState + " mSelfUpgradeWlanAuto: " + selfUpgradeWlanAuto + ",mHasDeleteLayout:" + hasDeleteLayout + ",mHasDoubleDesktopData:" + hasDoubleDesktopData + ", mWLANAutoDownload: " + mWLANAutoDownload + ",mWidgetAssociateStartUpHost:" + mWidgetAssociateStartUpHost + ",mWidgetAutoAlignIcon:" + mWidgetAutoAlignIcon
                + ", mHotseatIconStyle: " + mIsHotseatIconStyle
                + ", mIsShowHotseatBg: " + mIsShowHotseatBg
                + ", mIsShowFolderTitle: " + mIsShowFolderTitle
                + ", mPelsaLiaIconSize: " + pelsaLiaIconSize
                + ", mPelsaLiaIconType: " + pelsaLiaIconType
                + ", mPelsaLiaIconShape: " + pelsaLiaIconShape
                + ", mIsShowItemIconTitle: " + itemIconTitleShow
                + ", mChangeFollowSystemStyle: " + followSystemStyle
                + ", mIconColorMode: " + iconColorMode
                + ", mPelsaLiaIconSimpleColor: " + iconSimpleColor
                + ", mPelsaLiaIconSimpleAttr: " + iconSimpleColorAttr
                + ", mSystemColorPrimary: " + systemColorPrimary
                + ", mSystemColorSecondary: " + systemColorSecondary
                + ", mSystemColorMode: " + systemColorMode
                + ", mSystemCornerLevel: " + systemCornerLevel
                + ", materialColorModel =" + materialColorModel
                + ", mAndroidVersion =" + androidVersion
                + ", mRomVersion =" + romVersion
                + ", mIsOsTheme =" + systemTheme
                + ", mIsNightMode =" + systemNight
                + ", isLiveWallpaper =" + isLiveWallpaper
                + ", isDeformer =" + isDeformerWallpaper
                + ", mFolderMode =" + mFolderMode
                + ",mSlideWidgetComponentSwitch:" + slideWidgetSwitchFlag
                + ",mSlideWidgetComponentSwitchCount:" + mSlideWidgetComponentSwitchCount
                + desktopSlide
        );
    }

    /**
     * Reloads the scroll effect from preferences and hands it to the workspace. It does nothing
     * when there is no Launcher or workspace yet. The restore task calls it after writing the
     * restored scroll-effect preferences, so the reloaded effect reflects them.
     */
    private void applyScrollEffect() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        EffectManager.getInstance().reloadEffect();
        workspace.setScrollEffect(EffectManager.getInstance().getCurrentEffect());
    }

    public boolean isRestoring() {
        return restoring;
    }

    /**
     * Serializes the backup fields and the layout tables into a fresh JSONObject and stores its
     * string under cloudDataKey. The fields are expected to be filled by loadLauncherSettings
     * first. Any exception aborts the whole build before data.put runs, so the bundle gets no
     * partial JSON; the exception is logged only when Logger.DEBUG is set.
     */
    public void buildCloudData(CloudDataInfo data) {
        Logger.debug(TAG, "load launcher layout data.");
        cloudJson = new JSONObject();
        ContentResolver resolver = context.getContentResolver();
        try {
            // A fresh DeviceCompatInfo describes this device. The restore compares its deviceType
            // with the target's and stops when they differ by more than 1.
            cloudJson.put("device_compat_info", (new DeviceCompatInfo()).toJson());
            // Written as the string "14". parseCloudData reads it with getInt, and org.json
            // converts numeric strings, so the comparison still works.
            cloudJson.put("system_launcher_version", LAUNCHER_VERSION);
            cloudJson.put("launcher_system_version_code_new", VERSION_CODE_NEW);
            cloudJson.put("launcher_system_version_name_new", VERSION_NAME_NEW);
            cloudJson.put("system_simple_style", simpleStyleState);
            cloudJson.put("mirafen_enabled", mirafenStatus);
            cloudJson.put("simple_mirafen_enabled", simpleMirafenStatus);
            cloudJson.put("pref_replace_icon", replaceIconStatus);
            cloudJson.put("pref_lock_drag", lockDrag);
            cloudJson.put("launcher.scroll_effect", scrollEffectValue);
            cloudJson.put("launcher_two.scroll_effect", scrollEffectTwoValue);
            cloudJson.put("change_launcher_wallpaper_enable", wallpaperChangeEnableStatus);
            cloudJson.put("pref_redraw_third_app", redrawThirdAppStatus);
            cloudJson.put("pref_auto_align", autoAlignState);
            cloudJson.put("pref_uninstall_icon_auto_fill", autoFillState);
            cloudJson.put("pref_desktop_slide", desktopSlideState);
            cloudJson.put("pref_hotseat_background_show", mIsShowHotseatBg);
            cloudJson.put("pref_folder_title_show", mIsShowFolderTitle);
            cloudJson.put("pref_folder_mode", mFolderMode);
            cloudJson.put("launcher_drawer_suggestion_value", launcherDrawerSuggestion);
            cloudJson.put("self_upgrade_wlan_auto", selfUpgradeWlanAuto);
            cloudJson.put("operate_delete_launcher_layout", hasDeleteLayout);
            cloudJson.put("has_double_desktop_data", hasDoubleDesktopData);
            cloudJson.put("device_type", 0);
            cloudJson.put("desktop_version", deskVersion);
            cloudJson.put("rom_version", romVersion);
            cloudJson.put("android_version", androidVersion);
            cloudJson.put("pref_widget_download", mWLANAutoDownload);
            cloudJson.put("pref_widget_associate_startup_host", mWidgetAssociateStartUpHost);
            cloudJson.put("pref_widget_auto_align_icon", mWidgetAutoAlignIcon);
            cloudJson.put("pref_slide_widget_component_switch", slideWidgetSwitchFlag);
            // org.json's put removes the key when the value is null, so a null count leaves the
            // key out and the restore keeps its own value.
            cloudJson.put("pref_slide_widget_component_switch_count", mSlideWidgetComponentSwitchCount);
            cloudJson.put("countX", countXY[0]);
            cloudJson.put("countY", countXY[1]);
            //抽屉式首页
            cloudJson.put("countX_drawer", drawerCountXY[0]);
            cloudJson.put("countY_drawer", drawerCountXY[1]);
            //双首页
            cloudJson.put("countX_feb", febCountXY[0]);
            cloudJson.put("countY_feb", febCountXY[1]);
            //双首页抽屉
            cloudJson.put("countX_drawer_feb", drawerFebCountXY[0]);
            cloudJson.put("countY_drawer_feb", drawerFebCountXY[1]);

            cloudJson.put("desktop_count", desktopCount);
            // The key contains a space, and parseCloudData reads exactly the same spelling.
            // Changing it on one side only would make every restore fall back to desktop 0.
            cloudJson.put("desktop_ num", LauncherEnvironmentManager.getInstance().getCurrentDesktopIndex());

            // Both desktops' styles are saved by index so that the restore can swap them according
            // to "desktop_ num".
            cloudJson.put("launcher_style", LauncherEnvironmentManager.getInstance().getLauncherStyleAt(0));
            cloudJson.put("launcher_style_2", LauncherEnvironmentManager.getInstance().getLauncherStyleAt(1));
            cloudJson.put("launcher_infinite_scrolling_enable", infiniteScrollingStatus);

            int enterExitAppAnimValue;
            int unlockAnimValue;
            // The source of the animation values depends on "power_save_type" (default 1). When it
            // equals 1, they are read from system settings, with the enter/exit animation
            // defaulting to VER_ANIMATION_ZOOM. Otherwise they come from the in-memory types held
            // by LauncherSettingsObserver.
            if (Settings.System.getInt(resolver, "power_save_type", 1) == 1) {
                enterExitAppAnimValue = Settings.System.getInt(resolver, "enter_exit_app_animation", VER_ANIMATION_ZOOM);
                unlockAnimValue = LauncherSettingsObserver.getUnlockEnterLauncherAnim(resolver);
            } else {
                enterExitAppAnimValue = LauncherSettingsObserver.getInstance().getEnterExitAppAnimType();
                unlockAnimValue = LauncherSettingsObserver.getInstance().getUnlockAnimType();
            }
            cloudJson.put("enter_exit_app_animation", enterExitAppAnimValue);
            cloudJson.put("unlock_enter_launcher_animation", unlockAnimValue);

            cloudJson.put("deform_icons_size_explore", pelsaLiaIconSize);
            cloudJson.put("theme_icons_style_explore", pelsaLiaIconType);
            cloudJson.put("explore_theme_icons_radius_style", pelsaLiaIconShape);
            cloudJson.put("item_icon_title_show", itemIconTitleShow);

            cloudJson.put("pelsalia_common_elements_follow_theme", followSystemStyle);
            cloudJson.put("icon_color_mode", iconColorMode);
            cloudJson.put("icons_simple_color", iconSimpleColor);
            cloudJson.put("icons_simple_color_attr", iconSimpleColorAttr);
            cloudJson.put("theme_custom_system_color_mode", systemColorMode);
            cloudJson.put("theme_custom_primary_color", systemColorPrimary);
            cloudJson.put("theme_custom_secondary_color", systemColorSecondary);
            cloudJson.put("system_theme", systemTheme);
            cloudJson.put("system_night", systemNight);
            cloudJson.put("system_nostatic_wallpaper", nostaticWallpaper);
            if (LauncherUtilities.isAtLeastT13() && materialColorModel != null) {
                Gson gson = new Gson();
                String json = gson.toJson(materialColorModel, MaterialColorModel.class);
                // The model is stored as a Gson JSON string nested inside the object, not as a
                // JSON object. parseSystemColor reads it with getString and then Gson.fromJson.
                cloudJson.put("theme_material", json);
            }
            cloudJson.put("theme_custom_fillet_level", systemCornerLevel);
            //拿到后台构建的表，添加图标的信息
            TableManager.syncTables(resolver, null, TableManager.countItems(), 2, cloudJson);
            data.put(cloudDataKey, cloudJson.toString());
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.warnWithThrowable(TAG, "Desktop items loading interrupted:", e);
            }
        }
    }

    /**
     * Used when the backup has more than one desktop. Each non-null layout is pushed into the
     * workspace model and then saved by the provider. The first failed save returns false at once,
     * leaving earlier layouts saved and the desktop count unchanged. Without a provider the saves
     * are skipped, and the method still sets two desktops and returns true.
     */
    private boolean applyClassicLayout() {
        LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
        for (LayoutInfo layout : layoutInfoList) {
            if (layout == null) {
                continue;
            }
            applyLayoutItem(layout);
            if (provider != null && !provider.saveLayoutInfo(layout)) {
                return false;
            }
        }
        DoubleDesktopManager.getInstance().setDesktopCount(2);
        return true;
    }

    /**
     * Used for a single-desktop backup. It picks the classic layout and, if there is one, the
     * drawer layout, and returns false when there is no classic layout. The classic table is
     * always emptied and rewritten. The drawer table is emptied and rewritten only if the provider
     * accepted the classic layout and drawer style applies. Example: one classic layout, no drawer
     * layout, current style 0: only the classic layout is applied and no change notification is
     * sent.
     */
    private boolean applyDrawerLayout() {
        LauncherProvider provider = LauncherEnvironmentManager.getInstance().getLauncherProvider();
        boolean result = false;
        boolean isDrawerStyle = false;
        int currentStyle = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
        LayoutInfo classicInfo = null;
        LayoutInfo drawerInfo = null;

        // 分类型抽屉、经典
        for (LayoutInfo layout : layoutInfoList) {
            if (layout == null) {
                continue;
            }
            // A later layout of the same kind replaces an earlier one, so only the last drawer
            // layout and the last classic layout in the list are used.
            if (layout.isTableStyleOne()) {
                drawerInfo = layout;
            } else {
                classicInfo = layout;
            }
        }
        if (classicInfo == null) {
            return false;
        }
        // Drawer handling applies when the backup carries a drawer layout or the current style is
        // 1. In the second case, with no drawer layout, only the change notification is sent.
        if (drawerInfo != null || currentStyle == 1) {
            isDrawerStyle = true;
        }
        Logger.debug(TAG, "style:" + currentStyle + ", isDrawerStyle:" + isDrawerStyle);
        cleanDatabase(false);
        applyLayoutItem(classicInfo);
        if (provider != null) {
            result = provider.applyLayoutInfo(classicInfo, false);
        }
        if (result && isDrawerStyle) {
            if (drawerInfo != null) {
                cleanDatabase(true);
                applyLayoutItem(drawerInfo);
            }

            provider.notifyLayoutChanged(false, true);

        }
        // The result reflects only the classic layout's applyLayoutInfo call. It is false when the
        // provider is absent.
        return result;
    }

    /**
     * Restores the system color mode, the colors, the material model and the corner level, and
     * picks a branch from the Android version of the backup and of this device. A saved OS color
     * is applied only if an equal model exists in PelsaLiaManager's lists; otherwise the mode
     * drops to 0. Mode 1 recomputes colors from the wallpaper through colorTask. Any exception is
     * caught and logged, and the steps after it, including the fillet level, are skipped.
     */
    private void parseSystemColor(JSONObject object) {
        try {
            if (object.has("android_version")) {
                androidVersion = object.getString("android_version");
            }
            if (object.has("system_theme")) {
                systemTheme = object.getBoolean("system_theme");
            }
            if (object.has("system_night")) {
                systemNight = object.getBoolean("system_night");
            }
            if (object.has("system_nostatic_wallpaper")) {
                nostaticWallpaper = object.getBoolean("system_nostatic_wallpaper");
            }
            boolean isLiveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaper();
            boolean isDeformerWallpaper = LauncherWallpaperManager.getInstance().isDeformerWallpaper();
            Logger.debug(TAG, "parserJsonData mChangeFollowSystemStyle = " + followSystemStyle
                    + ", mIsShowItemIconTitle =" + itemIconTitleShow
                    + ", mAndroidVersion =" + androidVersion
                    + ", Utilities.isAtLeastT13() =" + LauncherUtilities.isAtLeastT13()
                    + ", mIsOsTheme =" + systemTheme
                    + ", mIsNightMode =" + systemNight
                    + ", mIsNostaticWallpaperAndDeformer =" + nostaticWallpaper
                    + ", isLiveWallpaper =" + isLiveWallpaper
                    + ", isDeformerWallpaper =" + isDeformerWallpaper
            );
            // The check short-circuits, so on an Android 13+ device the backup's version string is
            // not parsed here. Otherwise a release string that is not a plain integer, such as
            // "8.1.0", throws NumberFormatException, and the outer catch skips the rest of the
            // method.
            if ((LauncherUtilities.isAtLeastT13() || (Integer.valueOf(androidVersion) >= 13))) {
                boolean validOsColor;
                // If either the backup or this device is not on the OS theme, saved theme colors
                // are not applied and the mode is reset to 0.
                if (!systemTheme || !ThemeUtils.isOriginOsTheme()) {
                    systemColorMode = 0;
                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                } else {
                    // This device shows a live, non-deformer wallpaper, so only the saved
                    // primary/secondary pair can be applied. Mode 2 needs an exact pair match,
                    // mode 0 is applied as it is, and any other mode only changes the field.
                    if (isLiveWallpaper && !isDeformerWallpaper) {
                        systemColorMode = 0;
                        if (object.has("theme_custom_system_color_mode")) {
                            systemColorMode = object.getInt("theme_custom_system_color_mode");
                        }
                        Logger.debug(TAG, "parseSystemColor 2 mSystemColorMode: " + systemColorMode);
                        if (systemColorMode == 2) {
                            validOsColor = false;
                            if (object.has("theme_custom_primary_color") &&
                                    object.has("theme_custom_secondary_color")) {
                                systemColorPrimary = object.getInt("theme_custom_primary_color");
                                systemColorSecondary = object.getInt("theme_custom_secondary_color");
                            }
                            // Linear search in which the first OS model whose primary and
                            // secondary both equal the saved pair wins. If the backup lacks either
                            // color, the pair already in the fields is compared.
                            for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                MaterialColorModel tempModel = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                boolean isEquals = tempModel.getPrimaryColor() == systemColorPrimary
                                        && tempModel.getSecondaryColor() == systemColorSecondary;
                                if (isEquals) {
                                    validOsColor = true;
                                    materialColorModel = tempModel;
                                    break;
                                }
                            }
                            if (validOsColor) {
                                WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                // On Android 13+ the whole matched color wheel is applied. On an
                                // older device, reached when only the backup is 13+, just its two
                                // colors are set.
                                if (LauncherUtilities.isAtLeastT13()) {
                                    WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                                } else {
                                    WallpaperColorAbsorbManager.setSystemColors(materialColorModel.getPrimaryColor(),
                                            materialColorModel.getSecondaryColor());
                                }
                            } else {
                                systemColorMode = 0;
                                WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                            }
                        } else if (systemColorMode == 0) {
                            systemColorMode = 0;
                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                        }
                    } else {
                        // Both sides are Android 13+, so the saved material model is used
                        // directly. The model is reset first, so a backup without "theme_material"
                        // falls into the branch for no model.
                        if (LauncherUtilities.isAtLeastT13() && (Integer.valueOf(androidVersion) >= 13)) {
                            systemColorMode = 0;
                            materialColorModel = null;
                            if (object.has("theme_custom_system_color_mode")) {
                                systemColorMode = object.getInt("theme_custom_system_color_mode");
                            }
                            if (object.has("theme_material")) {
                                String jsonByMaterial = object.getString("theme_material");
                                Gson gson = new Gson();
                                materialColorModel = gson.fromJson(jsonByMaterial, MaterialColorModel.class);
                            }
                            Logger.debug(TAG, "parseSystemColor 3 mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel);
                            boolean isEquals = false;
                            if (materialColorModel != null) {
                                // Mode 2 accepts the saved model only if isSameColorModel finds it
                                // among the OS models. The matched list entry then replaces the
                                // deserialized copy before it is applied.
                                if (systemColorMode == 2) {
                                    for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                        MaterialColorModel tempModel =
                                                PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                        isEquals = PelsaLiaManager.getInstance().isSameColorModel(materialColorModel, tempModel);
                                        if (isEquals) {
                                            materialColorModel = tempModel;
                                            break;
                                        }
                                    }
                                    if (isEquals) {
                                        WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                        WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                                    } else {
                                        systemColorMode = 0;
                                        WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    }
                                } else if (systemColorMode == 3) {
                                    MaterialColorModel wallpaperColorModel = null;
                                    for (int i = 0; i < PelsaLiaManager.getInstance().getWallpaperColorModels().
                                            size(); i++) {
                                        MaterialColorModel tempModel =
                                                PelsaLiaManager.getInstance().getWallpaperColorModels().get(i);
                                        if (materialColorModel != null && (tempModel.getColorIndex() == 1) &&
                                                materialColorModel.getThemeStyle().equals(tempModel.getThemeStyle())) {
                                            wallpaperColorModel = tempModel;
                                        }
                                        isEquals = materialColorModel != null && materialColorModel.getThemeStyle().
                                                equals(tempModel.getThemeStyle()) &&
                                                materialColorModel.getColorIndex() == tempModel.getColorIndex() &&
                                                materialColorModel.getSystemPalette() == tempModel.getSystemPalette();
                                        if (isEquals) {
                                            materialColorModel = tempModel;
                                            break;
                                        }
                                    }
                                    if (!isEquals) {
                                        materialColorModel = wallpaperColorModel;
                                    }
                                    Logger.debug(TAG, "isEquals =" + isEquals);
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                                }
                            } else {
                                // There is no saved model, so the mode is applied as it is, and
                                // mode 1 recomputes colors from the current wallpaper on
                                // HeavyWorker.
                                WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                if(systemColorMode == 1) {
                                    HeavyWorker.post(colorTask);
                                }
                            }
                        } else {
                            // This device is Android 13+ but the backup is older, so the backup
                            // has no material model. A mode 2 pair must match an "os_color_basic"
                            // model exactly, or the mode falls to 0. materialColorModel is not
                            // reset in this branch.
                            if (LauncherUtilities.isAtLeastT13() && (Integer.valueOf(androidVersion) < 13)) {
                                if (object.has("theme_custom_system_color_mode")) {
                                    systemColorMode = object.getInt("theme_custom_system_color_mode");
                                }
                                Logger.debug(TAG, "parseSystemColor 4 mSystemColorMode: " + systemColorMode +
                                        ", mMaterialColorModel =" + materialColorModel);
                                if (systemColorMode == 2) {
                                    validOsColor = false;
                                    if (object.has("theme_custom_primary_color") &&
                                            object.has("theme_custom_secondary_color")) {
                                        systemColorPrimary = object.getInt("theme_custom_primary_color");
                                        systemColorSecondary = object.getInt("theme_custom_secondary_color");
                                    }
                                    for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                        MaterialColorModel tempModel = PelsaLiaManager.getInstance().getOsColorModels().get(i);
                                        boolean isEquals = tempModel.getColorFrom().equals("os_color_basic") &&
                                                tempModel.getPrimaryColor() == systemColorPrimary &&
                                                tempModel.getSecondaryColor() == systemColorSecondary;
                                        if (isEquals) {
                                            validOsColor = true;
                                            materialColorModel = tempModel;
                                            break;
                                        }
                                    }
                                    if (validOsColor) {
                                        WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                        WallpaperColorAbsorbManager.applyColorWheel(materialColorModel);
                                    } else {
                                        systemColorMode = 0;
                                        WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    }
                                    Logger.debug(TAG, "mSystemColorMode: " + systemColorMode + ", mMaterialColorModel =" + materialColorModel + ",end");
                                } else {
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    if(systemColorMode == 1) {
                                        HeavyWorker.post(colorTask);
                                    }
                                }
                            } else {
                                // Reached when this device is older than Android 13 and the backup
                                // is 13+. Mode 2 is honoured only for an "os_color_basic" model
                                // that equals one in the OS list, and then only its two colors are
                                // set. Mode 3 is turned into 1 before being applied.
                                systemColorMode = 0;
                                materialColorModel = null;
                                if (object.has("theme_custom_system_color_mode")) {
                                    systemColorMode = object.getInt("theme_custom_system_color_mode");
                                }
                                if (object.has("theme_material")) {
                                    String origOsColorJson = object.getString("theme_material");
                                    Gson gson = new Gson();
                                    materialColorModel = gson.fromJson(origOsColorJson, MaterialColorModel.class);
                                }
                                Logger.debug(TAG, "parseSystemColor 5 mSystemColorMode: " + systemColorMode +
                                        ", mMaterialColorModel =" + materialColorModel);
                                if (systemColorMode == 2 &&
                                        materialColorModel != null && materialColorModel.getColorFrom().
                                        equals("os_color_basic")) {
                                    for (int i = 0; i < PelsaLiaManager.getInstance().getOsColorModels().size(); i++) {
                                        MaterialColorModel tempModel = PelsaLiaManager.getInstance().
                                                getOsColorModels().get(i);
                                        boolean isEquals = PelsaLiaManager.getInstance().
                                                isSameColorModel(materialColorModel, tempModel);
                                        if (isEquals) {
                                            WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                            WallpaperColorAbsorbManager.setSystemColors(materialColorModel.
                                                    getPrimaryColor(), materialColorModel.getSecondaryColor());
                                            break;
                                        }
                                    }
                                } else if (systemColorMode == 2) {
                                    systemColorMode = 0;
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                } else {
                                    if(systemColorMode == 3) {
                                        systemColorMode = 1;
                                    }
                                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                                    if(systemColorMode == 1) {
                                        HeavyWorker.post(colorTask);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Neither side is Android 13+. The saved mode is applied only when present, mode 1
                // recomputes from the wallpaper, and mode 2 sets the two saved colors directly
                // without any model matching.
                if (object.has("theme_custom_system_color_mode")) {
                    systemColorMode = object.getInt("theme_custom_system_color_mode");
                    WallpaperColorAbsorbManager.setSystemColorMode(systemColorMode);
                }
                Logger.debug(TAG, "parseSystemColor 1 mSystemColorMode: " + systemColorMode);
                if (systemColorMode == 1) {
                    HeavyWorker.post(colorTask);
                } else if (systemColorMode == 2 && object.has("theme_custom_primary_color")
                        && object.has("theme_custom_secondary_color")) {
                    systemColorPrimary = object.getInt("theme_custom_primary_color");
                    systemColorSecondary = object.getInt("theme_custom_secondary_color");
                    WallpaperColorAbsorbManager.setSystemColors(systemColorPrimary, systemColorSecondary);
                }
            }
            // Runs after every branch, unless an exception has already left the try block.
            if (object.has("theme_custom_fillet_level")) {
                systemCornerLevel = object.getInt("theme_custom_fillet_level");
                WallpaperColorAbsorbManager.setFillet(systemCornerLevel,
                        WallpaperColorAbsorbManager.getFilletDimension(systemCornerLevel));
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "parseSystemColor", e);
        }
    }

    /**
     * Reads the backup JSON into the restore fields, applies some settings at once and rebuilds
     * layoutInfoList. It returns false when the key is missing or its JSON is malformed, when
     * device_type is not 0, when the backup's launcher version is newer, or on any exception;
     * exceptions are also reported through FailureReporter. Settings already written before a
     * failure, such as the launcher style or animations, stay written.
     */
    public boolean parseCloudData(CloudDataInfo data) {
        Logger.debug(TAG, "parser json data.");
        try {
            // A missing key makes data.get return null, and the NullPointerException ends in the
            // catch below, which returns false.
            JSONObject object = new JSONObject(data.get(cloudDataKey).toString());
            // Reset before reading, so a backup without the key counts as version 0 instead of
            // keeping a value from an earlier parse.
            systemLauncherVersionCode = 0;
            if (object.has("device_type")) {
                deviceType = object.getInt("device_type");
            }
            if (deviceType != 0) {
                return false;
            }

            if (object.has("device_compat_info")) {
                deviceCompatInfo = new DeviceCompatInfo(object.getString("device_compat_info"));
            }

            // 从新至旧的控制不允许
            if (object.has("system_launcher_version")) {
                systemLauncherVersionCode = object.getInt("system_launcher_version");
            } else {
                systemLauncherVersionCode = 0;
            }
            if (systemLauncherVersionCode > Integer.parseInt(LAUNCHER_VERSION)) {
                Logger.info(TAG, "parserJsonData. mSystemLauncherVersionCode cloud new to old ,return ");
                return false;
            }
            // The inner try means a value that cannot be read as an int is only logged and leaves
            // the previous launcherVersionCode. The name field is handled the same way below.
            if (object.has("launcher_system_version_code_new")) {
                try {
                    launcherVersionCode = object.getInt("launcher_system_version_code_new");
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "getInt mSystemLauncherVersionCode", e);
                }
            } else {
                launcherVersionCode = 0;
            }
            if (object.has("launcher_system_version_name_new")) {
                try {
                    launcherVersionName = object.getString("launcher_system_version_name_new");
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "getString mSystemLauncherVersionName", e);
                }
            } else {
                launcherVersionName = "";
            }
            Logger.info(TAG, "SystemLauncherVersionCode: " + launcherVersionCode + ", SystemLauncherVersionName: " + launcherVersionName);
            // These parameters record the state before the restore. Values parsed below are added,
            // and the whole list is sent as one event further down.
            List<ReportParam> params = new ArrayList<>();
            params.add(ReportParam.of("DesktopCount", DoubleDesktopManager.getInstance().getDesktopCount()));
            params.add(ReportParam.of("CurrentDesktopIndex", LauncherEnvironmentManager.getInstance().getCurrentDesktopIndex()));
            params.add(ReportParam.of("CurrentLauncherStyle", LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle()));
            params.add(ReportParam.of("ALauncherStyle", SpProxy.getLauncherStyle(0)));
            params.add(ReportParam.of("BLauncherStyle", SpProxy.getLauncherStyle2(1)));
            if (object.has("mirafen_enabled")) {
                mirafenEnabled = object.getInt("mirafen_enabled");
            }
            if (object.has("simple_mirafen_enabled")) {
                simpleMirafenEnabled = object.getInt("simple_mirafen_enabled");
            }
            if (object.has("launcher_infinite_scrolling_enable")) {
                infiniteScrollingEnable = object.getInt("launcher_infinite_scrolling_enable");
            }
            if (object.has("pref_lock_drag")) {
                lockDragState = object.getBoolean("pref_lock_drag");
            }
            if (object.has("launcher.scroll_effect")) {
                scrollEffect = object.getInt("launcher.scroll_effect");
            }
            if (object.has("launcher_two.scroll_effect")) {
                scrollEffectTwo = object.getInt("launcher_two.scroll_effect");
            }
            if (object.has("pref_replace_icon")) {
                replaceIcon = object.getInt("pref_replace_icon");
            }
            if (object.has("change_launcher_wallpaper_enable")) {
                wallpaperChangeEnable = object.getInt("change_launcher_wallpaper_enable");
            }
            if (object.has("pref_redraw_third_app")) {
                redrawThirdApp = object.getInt("pref_redraw_third_app");
            }
            if (object.has("pref_auto_align")) {
                autoAlign = object.getBoolean("pref_auto_align");
            }
            if (object.has("pref_uninstall_icon_auto_fill")) {
                autoFill = object.getBoolean("pref_uninstall_icon_auto_fill");
            }
            if (object.has("pref_desktop_slide")) {
                desktopSlide = object.getInt("pref_desktop_slide");
            }
            if (object.has("pref_hotseat_background_show")) {
                mIsShowHotseatBg = object.getBoolean("pref_hotseat_background_show");
            }
            if (object.has("pref_folder_title_show")) {
                mIsShowFolderTitle = object.getBoolean("pref_folder_title_show");
            }
            if (object.has("system_simple_style")) {
                simpleStyleState = object.getInt("system_simple_style");
                Logger.debug(TAG, "mSimpleStyleState: " + simpleStyleState);
            } else {
                // Without the key, the current simple-style state is kept. The comparison after
                // the restore then sees no change and restarts the loader instead of switching
                // style.
                simpleStyleState = LauncherEnvironmentManager.getInstance().isSimpleStyle() ? 1 : 0;
            }
            if (object.has("pref_widget_download")) {
                widgetDownload = object.getInt("pref_widget_download");
            }
            if (object.has("pref_widget_associate_startup_host")) {
                widgetAssociateStartUpHost = object.getInt("pref_widget_associate_startup_host");
            }
            if (object.has("pref_widget_auto_align_icon")) {
                widgetAutoAlignIcon = object.getBoolean("pref_widget_auto_align_icon");
            }
            if (object.has("pref_slide_widget_component_switch")) {
                mRestoreSlideWidgetComponentSwitch = object.getBoolean("pref_slide_widget_component_switch");
            }
            if (object.has("pref_slide_widget_component_switch_count")) {
                mSlideWidgetComponentSwitchCount = object.getInt("pref_slide_widget_component_switch_count");
            }
            if (object.has("launcher_drawer_suggestion_value")) {
                launcherDrawerSuggestion = object.getBoolean("launcher_drawer_suggestion_value");
            } else {
                launcherDrawerSuggestion = SpProxy.isAiEngineerSwitch();
            }
            //文件夹样式选择
            if (object.has("pref_folder_mode")) {
                mFolderMode = object.getInt("pref_folder_mode");
            } else {
                // Backups from launcher version 11 with no stored folder mode default to mode 1;
                // all others default to 0.
                if (systemLauncherVersionCode == Integer.parseInt("11")) {
                    mFolderMode = 1;
                } else {
                    mFolderMode = 0;
                }
            }
            // Older grid sizes are mapped to current ones: 4x5 becomes 4x6, and 5x6 or 5x7 become
            // 5x9. A backup without counts gets 4x7. After that, 4x6 becomes 4x7 on a 1080x2520
            // screen, so a 4x5 backup restored there goes 4x5 to 4x6 to 4x7.
            if (object.has("countX") && object.has("countY")) {
                countXY[0] = object.getInt("countX");
                countXY[1] = object.getInt("countY");
                if (countXY[0] == 4 && countXY[1] == 5) {
                    countXY[0] = 4;
                    countXY[1] = 6;
                } else if ((countXY[0] == 5 && countXY[1] == 6) || (countXY[0] == 5 && countXY[1] == 7)) {
                    countXY[0] = 5;
                    countXY[1] = 9;
                }
            } else {
                //兼容易转移，恢复时，没有文件
                Logger.debug(TAG, "When the easy transfer is restored, countX or countY do not exist.");
                countXY[0] = 4;
                countXY[1] = 7;
            }
            if (countXY[0] == 4 && countXY[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                countXY[0] = 4;
                countXY[1] = 7;
            }
            //首页内部抽屉
            if (object.has("countX_drawer") && object.has("countY_drawer")) {
                drawerCountXY[0] = object.getInt("countX_drawer");
                drawerCountXY[1] = object.getInt("countY_drawer");
                if (drawerCountXY[0] == 4 && drawerCountXY[1] == 5) {
                    drawerCountXY[0] = 4;
                    drawerCountXY[1] = 6;
                } else if ((drawerCountXY[0] == 5 && drawerCountXY[1] == 6) || (drawerCountXY[0] == 5 && drawerCountXY[1] == 7)) {
                    drawerCountXY[0] = 5;
                    drawerCountXY[1] = 9;
                }
            } else {
                //兼容易转移
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                // Unlike getCellCount, this fallback does not check for -1, so an unset stored
                // drawer size is copied into the array as it is.
                final int[] defaultDrawerCountXYArr = LauncherUtilities.getLayoutCountsForIndex(context, 1, 0);

                drawerCountXY[0] = defaultDrawerCountXYArr[0];
                drawerCountXY[1] = defaultDrawerCountXYArr[1];
            }
            if (drawerCountXY[0] == 4 && drawerCountXY[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                drawerCountXY[0] = 4;
                drawerCountXY[1] = 7;
            }
            //双首页
            if (object.has("countX_drawer_feb") && object.has("countY_drawer_feb")) {
                febCountXY[0] = object.getInt("countX_feb");
                febCountXY[1] = object.getInt("countY_feb");
                if (febCountXY[0] == 4 && febCountXY[1] == 5) {
                    febCountXY[0] = 4;
                    febCountXY[1] = 6;
                } else if ((febCountXY[0] == 5 && febCountXY[1] == 6) || (febCountXY[0] == 5 && febCountXY[1] == 7)) {
                    febCountXY[0] = 5;
                    febCountXY[1] = 9;
                }
            } else {
                //兼容易转移
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                final int[] defCountXYArr = LauncherUtilities.getLayoutCountsForIndex(context, 0, 1);

                febCountXY[0] = defCountXYArr[0];
                febCountXY[1] = defCountXYArr[1];
            }
            if (febCountXY[0] == 4 && febCountXY[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                febCountXY[0] = 4;
                febCountXY[1] = 7;
            }
            //双首页抽屉
            if (object.has("countX_drawer_feb") && object.has("countY_drawer_feb")) {
                drawerFebCountXY[0] = object.getInt("countX_drawer_feb");
                drawerFebCountXY[1] = object.getInt("countY_drawer_feb");
                if (drawerFebCountXY[0] == 4 && drawerFebCountXY[1] == 5) {
                    drawerFebCountXY[0] = 4;
                    drawerFebCountXY[1] = 6;
                } else if ((drawerFebCountXY[0] == 5 && drawerFebCountXY[1] == 6) || (drawerFebCountXY[0] == 5 && drawerFebCountXY[1] == 7)) {
                    drawerFebCountXY[0] = 5;
                    drawerFebCountXY[1] = 9;
                }
            } else {
                //兼容易转移
                Logger.debug(TAG, "When the easy transfer is restored, countX_drawer or countY_drawer do not exist.");
                final int[] defFebCountXYArr = LauncherUtilities.getLayoutCountsForIndex(context, 1, 1);
                drawerFebCountXY[0] = defFebCountXYArr[0];
                drawerFebCountXY[1] = defFebCountXYArr[1];
            }
            if (drawerFebCountXY[0] == 4 && drawerFebCountXY[1] == 6 && ScreenScaler.getInstance().isScreen1080x2520()) {
                drawerFebCountXY[0] = 4;
                drawerFebCountXY[1] = 7;
            }

            if (object.has("desktop_ num")) {
                deskNum = object.getInt("desktop_ num");
            } else {
                //deskNum是从0开始的
                deskNum = 0;
            }

            params.add(ReportParam.of("desktop_ num", deskNum));
            // The desktop that is restored is the one that was active at backup time.
            // layoutChanged records whether that differs from the desktop now shown.
            DoubleDesktopManager.getInstance().setEasyTransferDesktop(deskNum);
            layoutChanged = DoubleDesktopManager.getInstance().getCurrentDesktopIndex() != deskNum;

            int currentStyle = LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle();
            int launcherStyle;
            // For desktop 0, "launcher_style" becomes the live style and "launcher_style_2" is
            // only stored for the other desktop. For desktop 1 the two roles swap. The local
            // launcherStyle is later compared with the current style and passed to readFromJson.
            if (deskNum == 0) {

                if (object.has("launcher_style")) {
                    launcherStyle = object.getInt("launcher_style");
                    Logger.debug(TAG, "has restore launcher one style " + launcherStyle);
                    params.add(ReportParam.of("launcher_style", launcherStyle));
                    LauncherEnvironmentManager.getInstance().setLauncherStyleWithFlags(launcherStyle, false, false, false, true);
                } else {
                    Logger.debug(TAG, "has restore launcher one style STYLE_CLASSIC ");
                    LauncherEnvironmentManager.getInstance().setLauncherStyleWithFlags(0, false, false, false, true);
                    launcherStyle = 0;
                }

                if (object.has("launcher_style_2")) {
                    int otherLauncherStyle = object.getInt("launcher_style_2");
                    SpProxy.setLauncherStyle2(otherLauncherStyle);
                    params.add(ReportParam.of("launcher_style_2", otherLauncherStyle));
                    Logger.debug(TAG, "has restore launcher one otherLauncherStyle " + otherLauncherStyle);
                }
            } else {
                if (object.has("launcher_style_2")) {
                    launcherStyle = object.getInt("launcher_style_2");
                    Logger.debug(TAG, "has restore launcher two style 1: " + launcherStyle);
                    params.add(ReportParam.of("launcher_style_2", launcherStyle));
                    LauncherEnvironmentManager.getInstance().setLauncherStyleWithFlags(launcherStyle, false, false, false, true);
                } else {
                    Logger.debug(TAG, "has restore launcher two style STYLE_DRAWER ");
                    LauncherEnvironmentManager.getInstance().setLauncherStyleWithFlags(1, false, false, false, true);
                    launcherStyle = 0;
                }
                if (object.has("launcher_style")) {
                    int otherLauncherStyle = object.getInt("launcher_style");
                    SpProxy.setLauncherStyle(otherLauncherStyle);
                    params.add(ReportParam.of("launcher_style", otherLauncherStyle));
                    Logger.debug(TAG, "has restore launcher two style 2: " + otherLauncherStyle);
                }
            }
            // A style change also counts as a layout change, which makes the widget manager
            // rebuild after the restore.
            if (currentStyle != launcherStyle) {
                layoutChanged = true;
            }
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventList("097|45|1|3431", params);

            // Only IllegalArgumentException from the settings writes is caught here, so the rest
            // of the restore continues when an animation value cannot be stored.
            try {
                if (object.has("enter_exit_app_animation")) {
                    ContentResolver resolver = context.getContentResolver();
                    enterExitAppAnim = object.getInt("enter_exit_app_animation");
                    // On ROM 12 or later a stored -1 is replaced by 2, which is the value of
                    // VER_ANIMATION_ZOOM.
                    if (LauncherUtilities.isRom12OrLater() && enterExitAppAnim == -1) {
                        enterExitAppAnim = 2;
                    }
                    // Entering and leaving apps share one animation setting.
                    LauncherSettingsObserver.getInstance().setEnterExitAppAnimType(enterExitAppAnim);
                    Settings.System.putInt(resolver, "enter_exit_app_animation", enterExitAppAnim);
                    Logger.debug(TAG, "parserJsonData mEnterExitAppAnimValue=" + enterExitAppAnim);
                }
                if (object.has("unlock_enter_launcher_animation")) {
                    unlockEnterAnim = object.getInt("unlock_enter_launcher_animation");
                    // Animation 4 is written only when the animation config supports fly-out one
                    // by one; otherwise the setting is left unchanged. When it is written, the
                    // unlock layout is locked and the next unlock animation is skipped.
                    if (unlockEnterAnim == 4
                            && !LauncherEnvironmentManager.getInstance().getAnimConfig().isFlyOutOneByOneSupported()) {
                        Logger.debug(TAG, "parserJsonData unSupport FlyOutOneByOne do noting!");
                    } else {
                        Settings.System.putInt(context.getContentResolver(), "unlock_enter_launcher_animation", unlockEnterAnim);
                        UnLockAnimManager.getInstance().lockLayout();
                        UnLockAnimManager.setSkipUnlockAnim(true);
                        Logger.debug(TAG, "parserJsonData mUnlockAnimValue=" + unlockEnterAnim);
                    }
                }
            } catch (IllegalArgumentException e) {
                Logger.warnWithThrowable(TAG, "Cannot keep settings in the secure settings.", e);
            }

            if (object.has("desktop_count")) {
                desktopCount = object.getInt("desktop_count");
            } else {
                desktopCount = 1;
            }

            Logger.debug(TAG, "mSystemLauncherVersionCode = " + systemLauncherVersionCode
                    + ", mDeskNum = " + deskNum);

            // The icon size is written and reloaded right away. Backups older than version 11 that
            // restore desktop 1 and carry no size get size 2, while other backups without the key
            // keep the current size.
            if (object.has("deform_icons_size_explore")) {
                pelsaLiaIconSize = object.getInt("deform_icons_size_explore");
                IconStyleUtil.writeDeformIconSize(pelsaLiaIconSize);
                PelsaLiaManager.getInstance().loadIconSize();
            } else if (systemLauncherVersionCode < Integer.parseInt("11") && deskNum == 1) {
                pelsaLiaIconSize = 2;
                IconStyleUtil.writeDeformIconSize(2);
                PelsaLiaManager.getInstance().loadIconSize();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconSize = " + pelsaLiaIconSize);

            // Changing the color mode clears the icon cache so icons are redrawn in the new mode.
            // Without the key, the following checks use whatever iconColorMode already holds.
            if (object.has("icon_color_mode")) {
                iconColorMode = object.getInt("icon_color_mode");
                WallpaperColorAbsorbManager.setIconColorMode(iconColorMode);
                IconCache.getInstance().clearCache(); // 切换时，清理缓存
            }
            Logger.debug(TAG, "parserJsonData mIconColorMode = " + iconColorMode);
            // Mode 2 needs both the color string and the attribute string. It sets the back, fore
            // and main colors from indexes 0 to 2 together with the two flags. Mode 1 recomputes
            // icon colors from the wallpaper on HeavyWorker instead of using saved values.
            if (iconColorMode == 2) {
                // 单色
                if (object.has("icons_simple_color") &&
                        object.has("icons_simple_color_attr")) {
                    iconSimpleColor = object.getString("icons_simple_color");
                    int[] colors = PelsaLiaManager.getInstance().parseColorArray(iconSimpleColor);
                    iconSimpleColorAttr = object.getString("icons_simple_color_attr");
                    boolean[] attrs = PelsaLiaManager.getInstance().parseBooleanArray(iconSimpleColorAttr);
                    WallpaperColorAbsorbManager.setIconColor(colors[0], colors[1], colors[2], attrs[0], attrs[1]);
                }
            } else if (iconColorMode == 1) {
                // 动态
                HeavyWorker.post(iconColorTask);
            }

            if (object.has("theme_icons_style_explore")) {
                pelsaLiaIconType = object.getInt("theme_icons_style_explore");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "theme_icons_style_explore", pelsaLiaIconType);
                PelsaLiaManager.getInstance().loadIconStyle();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconType = " + pelsaLiaIconType);

            if (object.has("explore_theme_icons_radius_style")) {
                pelsaLiaIconShape = object.getInt("explore_theme_icons_radius_style");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "explore_theme_icons_radius_style", pelsaLiaIconShape);
                PelsaLiaManager.getInstance().loadIconRadiusStyle();
            }
            Logger.debug(TAG, "parserJsonData mPelsaLiaIconShape = " + pelsaLiaIconShape);

            // Unlike the settings above, this value is always written and its config reloaded,
            // whether or not the backup carries the key.
            if (object.has("item_icon_title_show")) {
                itemIconTitleShow = object.getInt("item_icon_title_show");
            } else {
                if (pelsaLiaIconSize == 0) {
                    itemIconTitleShow = 1;
                } else {
                    itemIconTitleShow = 0;
                }
            }
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "item_icon_title_show", itemIconTitleShow);
            LauncherEnvironmentManager.getInstance().loadItemIconTitleShowConfig();
            Logger.debug(TAG, "parserJsonData mIsShowItemIconTitle = " + itemIconTitleShow);

            if (object.has("pelsalia_common_elements_follow_theme")) {
                followSystemStyle = object.getInt("pelsalia_common_elements_follow_theme");
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "pelsalia_common_elements_follow_theme", followSystemStyle);
            }
            Logger.debug(TAG, "parserJsonData mChangeFollowSystemStyle = " + followSystemStyle);

            // This runs after "pelsalia_common_elements_follow_theme" has been written, and before
            // the layouts are read.
            parseSystemColor(object);
            //拿到后台构建的表，添加图标的信息
            List<CompanionTable> tables = TableManager.getLayoutTables();
            int version = 2;

            // The starting value of 2 is increased by the row count of each layout table found in
            // the backup. For example, two tables with 10 and 5 rows give 17, which is passed to
            // every LayoutInfo built below.
            int tableCount = 2;
            for (int i = 0; i < tables.size(); i++) {
                String tableName = tables.get(i).getTableName();
                if (object.has(tableName)) {
                    JSONArray dataArray = object.getJSONArray(tableName);
                    tableCount = tableCount + dataArray.length();
                }
            }
            int[] desktopTableStyle = IntArrayConstants.alternateIndexes;
            int[] desktopDescriptors = IntArrayConstants.defaultIndexes;

            int currentDesktopIndex = LauncherEnvironmentManager.getInstance().getCurrentDesktopIndex();
            layoutInfoList.clear();
            // Every style index is paired with every descriptor index, except that a pair
            // involving index 2 on either side is kept only when both indexes are 2. With three
            // entries per array, the pairs tried are (0,0), (0,1), (1,0), (1,1) and (2,2). Only
            // layouts that readFromJson accepts are added to the list.
            for (int desktopTableStyleIndex = 0; desktopTableStyleIndex < desktopTableStyle.length; desktopTableStyleIndex++) {
                for (int desktopDescriptorsIndex = 0; desktopDescriptorsIndex < desktopDescriptors.length; desktopDescriptorsIndex++) {
                    if (desktopTableStyleIndex == 2 || desktopDescriptorsIndex == 2) {
                        if (desktopTableStyleIndex != desktopDescriptorsIndex) {
                            continue;
                        }
                    }
                    LayoutInfo layoutInfo = new LayoutInfo(desktopDescriptors[desktopDescriptorsIndex], desktopTableStyle[desktopTableStyleIndex], tableCount, null);
                    if (layoutInfo.readFromJson(object, version, countXY, drawerCountXY, febCountXY, drawerFebCountXY, false, launcherStyle, desktopTableStyle[desktopTableStyleIndex], layoutDescriptorMap, currentDesktopIndex)) {
                        layoutInfo.logFavorites();
                        layoutInfoList.add(layoutInfo);
                    }
                }
            }

            if (layoutDescriptorMap != null) {
                layoutDescriptorMap.clear();
            }

            if (object.has("operate_delete_launcher_layout")) {
                hasDeleteLayout = object.getInt("operate_delete_launcher_layout");
            }
            if (object.has("has_double_desktop_data")) {
                hasDoubleDesktopData = object.getBoolean("has_double_desktop_data");
            }
            Logger.info(TAG, "mHasDeleteLayout:" + hasDeleteLayout + ",mDeskCount:" + desktopCount + ",mHasDoubleDesktopData:" + hasDoubleDesktopData);
            // With more than one desktop, the secure delete-layout flag first mirrors the backup.
            // It is then forced to 0 when the backup had double-desktop data or carries no such
            // key, and a missing key also records double-desktop data as true. With a single
            // desktop the double-desktop flag is cleared.
            if (desktopCount > 1) {
                if (hasDeleteLayout == 0) {
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout", 0);
                } else {
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout", 1);
                }

                if (object.has("has_double_desktop_data")) {
                    SpProxy.setDoubleDesktopDataSecure(hasDoubleDesktopData);
                    if (hasDoubleDesktopData) {
                        Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout", 0);
                    }
                } else {
                    SpProxy.setDoubleDesktopDataSecure(true);
                    Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout", 0);
                }

            } else {
                SpProxy.setDoubleDesktopDataSecure(false);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "parserJsonData", e);
            FailureReporter.reportCloudRestoreFailure(FailureReporter.stackTraceToString(e));
            Logger.warn(TAG, "parserJsonData failed.");
            return false;
        }
        return true;
    }

    /**
     * Returns [columns, rows] for the given type and index. A stored -1 in either slot means the
     * grid was never saved, so both slots take the environment's default cell counts and are
     * saved, and later calls read the stored values. The returned array is the one from
     * getLayoutCountsForIndex, changed in place.
     */
    public int[] getCellCount(int countType, int countIndex) {
        final int[] cellCount = LauncherUtilities.getLayoutCountsForIndex(context, countType, countIndex);
        if (cellCount[0] == -1 || cellCount[1] == -1) {
            cellCount[0] = LauncherEnvironmentManager.getInstance().getDefaultCellX();
            cellCount[1] = LauncherEnvironmentManager.getInstance().getDefaultCellY();
            LauncherUtilities.saveLayoutCount(context, cellCount, countType, countIndex);
        }
        return cellCount;
    }

    /**
     * The live database is deleted before the copy. If the backup file is missing, the live
     * database is kept.
     */
    public void restoreDatabase() {
        Logger.debug(TAG, "restoreDatabase start.");
        if (!new File(backupDatabasePath).exists()) {
            Logger.warn(TAG, "restoreDatabase backup file missing.");
            return;
        }
        File dbFile = new File(databasePath);
        if (dbFile.exists()) {
            //先删除db文件
            dbFile.delete();
        }
        //将备份文件拷贝为db文件
        copyDatabase(backupDatabasePath, databasePath);
        Logger.debug(TAG, "restoreDatabase end -- success.");
    }

    /**
     * Returns only the outcome of parseCloudData. The settings writes and the layout application
     * happen later on DataWorkerThread, so true means the data was parsed and the task was queued,
     * not that the layout was applied. The shortcut permission map must be filled before
     * parseCloudData, because readFromJson consults it.
     */
    public boolean restoreLauncherSettings(CloudDataInfo data) {
        Logger.debug(TAG, "read restore launcher settings.");
        //恢复标志位
        setRestoring(true);
        clearLayoutList();
        // The loader fills the map with the stored shortcut permissions, keyed by intent, which
        // LayoutInfo.readFromJson then reads while parseCloudData restores the layouts (the same
        // step the easy-transfer restore takes).
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getShortcutPermissionList(layoutDescriptorMap);
        if (parseCloudData(data)) {
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        EasyTransferManager.getInstance().deleteFile("cloud_restore_widget_info");
                        DeviceCompatInfo deviceInfo = new DeviceCompatInfo();
                        if (deviceCompatInfo != null) {
                            final int DIFF_DIR = 1;
                            // When the backup and this device differ in device type by more than 1
                            // (for example 0 and 2), the task returns before writing any setting;
                            // a difference of 1 continues. Whatever parseCloudData already applied
                            // stays in place.
                            if (Math.abs(deviceCompatInfo.deviceType - deviceInfo.deviceType) > DIFF_DIR) {
                                Logger.info(TAG, "could not transfer layout between pad and phone(include fold) ,return ");
                                return;
                            }
                        }
                        // Each write uses the parsed restore fields. A key missing from the backup
                        // therefore writes the field's earlier value or its Java default, not the
                        // device's current setting.
                        ContentResolver resolver = context.getContentResolver();
                        Settings.System.putInt(resolver, "mirafen_enabled", mirafenEnabled);
                        Settings.Secure.putInt(resolver, "simple_mirafen_enabled", simpleMirafenEnabled);
                        Settings.System.putInt(resolver, "launcher_infinite_scrolling_enable", infiniteScrollingEnable);
                        Settings.System.putInt(resolver, "pref_replace_icon", replaceIcon);
                        Settings.System.putInt(resolver, "change_launcher_wallpaper_enable", wallpaperChangeEnable);
                        Settings.System.putInt(resolver, "pref_redraw_third_app", redrawThirdApp);
                        Settings.System.putInt(resolver, "item_icon_title_show", itemIconTitleShow);

                        //sp设置
                        SpProxy.setPrefLockDrag(lockDragState);
                        SpProxy.setLauncherScrollEffect(scrollEffect);
                        SpProxy.setLauncherTwoScrollEffect(scrollEffectTwo);
                        SpProxy.setPrefAutoAlign(autoAlign);
                        SpProxy.setPrefUninstallIconAutoFill(autoFill);
                        SpProxy.setHotseatBackgroundShow(mIsShowHotseatBg);
                        SpProxy.setFolderTitleShow(mIsShowFolderTitle);
                        SpProxy.setFolderMode(mFolderMode);
                        SpProxy.setPrefWidgetDownload(widgetDownload);

                        Settings.System.putInt(resolver, "current_origin_widget_associate_switch", widgetAssociateStartUpHost);
                        SpProxy.setWidgetAlignIcon(widgetAutoAlignIcon);

                        if (mRestoreSlideWidgetComponentSwitch != null) {
                            SpProxy.setSlideWidgetComponentSwitch(mRestoreSlideWidgetComponentSwitch);
                        } else {
                            SpProxy.setSlideWidgetComponentSwitch(true);
                        }

                        if (mSlideWidgetComponentSwitchCount == null) {
                            SpProxy.setSlideWidgetComponentSwitchCount(0);
                        } else {
                            SpProxy.setSlideWidgetComponentSwitchCount(3);
                        }
                        Logger.debug(TAG, "restoreLauncherSettings mRestoreSlideWidgetComponentSwitch ="
                                + mRestoreSlideWidgetComponentSwitch + ", mSlideWidgetComponentSwitchCount ="
                                + mSlideWidgetComponentSwitchCount);
                        SpProxy.setAiEngineerSwitch(launcherDrawerSuggestion);
                        LauncherEnvironmentManager.getInstance().setDesktopSlide(desktopSlide);

                        LauncherApplication application = LauncherApplication.getInstance();
                        // A single-desktop restore saves only the classic and drawer sizes through
                        // the drawer-aware helper. Otherwise all four type/index pairs are saved,
                        // matching the getCellCount mapping used for the backup.
                        if (desktopCount == 1) {
                            LauncherUtilities.saveLayoutCountForDrawer(application, countXY, false);
                            LauncherUtilities.saveLayoutCountForDrawer(application, drawerCountXY, true);
                        } else {
                            LauncherUtilities.saveLayoutCount(application, countXY, 0, 0);
                            LauncherUtilities.saveLayoutCount(application, drawerCountXY, 1, 0);
                            LauncherUtilities.saveLayoutCount(application, febCountXY, 0, 1);
                            LauncherUtilities.saveLayoutCount(application, drawerFebCountXY, 1, 1);
                        }

                        applyScrollEffect();
                        // Without any parsed layouts only the settings are restored, and the
                        // database is not touched.
                        if (layoutInfoList == null || layoutInfoList.isEmpty()) {
                            Logger.debug(TAG, "layoutInfo is null!");
                            return;
                        }
                        //先备份
                        backupDatabase();
                        //收集激活信息
                        AppActivateFlagManager.getInstance().collectActivateFlags(application);
                        boolean res = false;
                        // A single desktop goes through the drawer path, which uses one classic
                        // layout and at most one drawer layout. A longer list is only logged.
                        if (desktopCount == 1) {
                            if (layoutInfoList.size() > 2) {
                                Logger.debug(TAG, "layoutInfoList error");
                            }
                            res = applyDrawerLayout();
                        } else {
                            res = applyClassicLayout();
                        }
                        if (res) {
                            //删除备份
                            deleteBackupDb();
                            // The Launcher is switched back to the workspace state on its UI
                            // handler when it is not already there.
                            if (Launcher.getInstance() != null && !Launcher.getInstance().isWorkspaceState2()) {
                                Launcher.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                                    }
                                });
                                Launcher.getInstance().getHandler().sendEmptyMessage(3);
                            }
                            //清除Hotseat的数据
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
                            LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
                            // The layout state, cell counts and icon parameters are reset from the
                            // grid sizes saved above before refreshLayout runs with the backup's
                            // launcher version.
                            manager.resetLayoutState();
                            manager.initLauncherCellXY();
                            manager.initIconCellParams();
                            //刷新
                            manager.refreshLayout(true, systemLauncherVersionCode);
                            DeformIconStyleManager.getInstance().initFolderLayout("LauncherCloudManager_restoreLauncherSettings");
                            manager.setFirstLoad(false);
                            ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(0L, "restoreLauncherSettings");
                            // Posted to the responsibility-chain handler after the environment
                            // refresh. When the simple-style state changes,
                            // SimpleControllerManager handles the switch; otherwise the loader is
                            // restarted to read the new database contents.
                            ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (layoutChanged) {
                                        Logger.debug(TAG, "widgetHostIdChanged launcherAppWidgetManager destroySelf.");
                                        Launcher launcherSelf = Launcher.getInstance();
                                        if (launcherSelf != null) {
                                            LauncherAppWidgetManager launcherAppWidgetManager = launcherSelf.getLauncherAppWidgetManager();
                                            if (launcherAppWidgetManager != null) {
                                                launcherAppWidgetManager.destroySelf(launcherSelf);
                                            }
                                        }
                                    }
                                    boolean curSimpleState = false;
                                    if (simpleStyleState == 1) {
                                        curSimpleState = true;
                                    }
                                    boolean oldSimpleState = LauncherEnvironmentManager.getInstance().isSimpleStyle();
                                    if ((oldSimpleState && !curSimpleState) || (!oldSimpleState && curSimpleState)) {
                                        SimpleControllerManager.getInstance().updateState(curSimpleState);
                                    } else {
                                        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).restartLoader(true, false);
                                    }
                                }
                            });
                        } else {
                            Logger.warn(TAG, "restore layout failed.");
                            //恢复备份
                            restoreDatabase();
                            LauncherUtilities.killProcess(android.os.Process.myPid(), "restoreLauncherSettings");
                        }
                    } catch (Exception e) {
                        // Exceptions are only logged. If one is thrown after backupDatabase, the
                        // backup file is left where it is.
                        Logger.debugWithThrowable(TAG, "restore data failed ", e);
                    }
                }
            });
        } else {
            Logger.debug(TAG, "parser data faild");
            return false;
        }
        return true;
    }

    public void setRestoring(boolean state) {
        restoring = state;
    }

    /**
     * Stores the given reference without copying it; null is accepted, which is why
     * clearLayoutList checks for it.
     */
    public void setLayoutList(List<ItemInfo2> layoutList) {
        this.layoutList = layoutList;
    }

    /**
     * Layouts with table style 2 go to HomeManager, and all others to the workspace model, with
     * isTableStyleOne marking the drawer form. In both paths the favorite components are repaired
     * against this device before the layout is handed over.
     */
    private void applyLayoutItem(LayoutInfo layoutInfo) {
        if (layoutInfo.getTableStyle() == 2) {
            HomeManager homeManager = LauncherEnvironmentManager.getInstance().getHomeManager();
            layoutInfo.logFavorites();
            layoutInfo.repairFavoriteComponents(context);
            homeManager.applyLayoutInfo(layoutInfo);
        } else {
            DefaultWorkspaceManager folderModel = LauncherEnvironmentManager.getInstance().getFolderModel();
            layoutInfo.logFavorites();
            layoutInfo.repairFavoriteComponents(context);
            folderModel.updateLayoutInfo(layoutInfo, layoutInfo.isTableStyleOne());
        }
    }

}
