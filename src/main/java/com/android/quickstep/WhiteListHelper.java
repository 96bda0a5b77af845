/*
 * Keeps in-memory copies of several package lists that recents asks about: the speed-up white
 * list, split by app type; the auto-start list; the predefined, user-defined and dynamic privacy
 * lists; the software-lock lists; and the pids that have a bluetooth connection. It answers
 * membership queries such as whether a task should be blurred. A lazily created singleton starts a
 * background HandlerThread, and its H handler does the content-provider reads and writes. Content
 * observers and a broadcast receiver feed changes into the lists, mostly by posting messages to
 * that handler. Privacy state is kept in several SharedPreferences files and restored once boot
 * has completed. Registered callbacks are notified on the main looper, and destroy() unregisters
 * the receiver and observers and quits the thread.
 */
package com.android.quickstep;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.vivo.recents.utils.BlackSwitchersUtils;
import com.android.quickstep.recents.utils.PrivacyAppsUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.UpgradeCompatibility;
import com.android.quickstep.recents.utils.XmlFileUtils;
import com.android.quickstep.utils.BlurAppChangedUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.evmerel.launcher2.data.info.AppInfo;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.launcher.LauncherModel;

import app.collection.VersionedList;

import launcher.upslide.UpSlideServiceManager;

import app.util3.SystemPropertyUtils;

import log2.Logger;

/**
 * Registers itself as a receiver for three intent filters. Because no handler is passed to
 * registerReceiver, onReceive runs on the main thread, while list refreshes run on the handler
 * thread, so the same lists are touched from both threads.
 */
public final class WhiteListHelper extends BroadcastReceiver {

    private static final String TAG = "WhiteListHelper";
    private List<String> mDoubleAppList;
    private ContentObserver mHideIconListObserver;
    private List<String> mHideIconList;
    private ContentObserver mAutoStartListObserver;
    /**
     * Set by updateAutoStartList from one of two providers. It stays null until the first refresh,
     * and isAutoStartApp treats null as not listed.
     */
    private List<String> mAutoStartList;
    /**
     * Holds the package names stored with app_type 5. It is looked up when userId is
     * USER_ID_DOUBLE_APP.
     */
    private List<String> mDoubleAppSpeedUpWhiteList;
    /**
     * Holds the package names stored with app_type 6. It is looked up when the userId argument
     * equals SPEED_UP_APP_TYPE_HYBRID, which is 6.
     */
    private List<String> mHyBridAppSpeedUpWhiteList;
    private Context mContext;
    /**
     * Created in startWhiteListThread, which the constructor calls before any message is sent, so
     * every sendMessage in this class finds it non-null.
     */
    public Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Computed once in the constructor. It decides which auto-start provider URI is observed and
     * queried.
     */
    private boolean mIsPermissionManagerAppExisted;
    /**
     * Predefined privacy packages, loaded from the unified config provider or the bundled XML
     * fallback. It can remain null if both sources fail.
     */
    private List<String> mPrivacyList = new ArrayList<>();
    /**
     * Packages the user has turned blur off for. getPredefinedPrivacyPkgs subtracts them from
     * mPrivacyList, so they only override the predefined list, not the self or dynamic lists.
     */
    private List<String> mClosedRecentBlurPkgList = new ArrayList<>();
    /**
     * Holds the package names stored with app_type 0. Any userId other than 6 or 999 uses this
     * list. It is null until updateSpeedUpWhiteList first runs on the handler thread.
     */
    private List<String> mSpeedUpWhiteList;
    private ContentObserver mSpeedUpWhiteListObserver;

    private List<String> mSwitcherBlackList = new ArrayList<>();
    /**
     * Guards only the singleton creation in getInstance.
     */
    private static final Object S_LOCK = new Object();

    // 动态防窥应用列表
    private List<String> mDynamicPrivacyAppList = new ArrayList<>();

    // 强制模糊应用列表
    private List<String> mBlurAnywayList = new ArrayList<>();

    // callback Map
    private HashMap<Object, Callback> mCallbackMap = new HashMap<>();
    /**
     * Callback notifications are posted here, so Callback methods always run on the main looper,
     * whichever thread changed the list.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 动态防窥设置
    private boolean mIsPrivacySettingOn = true;
    /**
     * Both switches default to true until updateRecentsSettings reads the privacy_settings
     * preferences.
     */
    private boolean mIsDynamicSettingOn = true;
    /**
     * It is initialised to true and no method here assigns it. isRecentsBlurApp therefore checks
     * the dynamic list before the privacy switch, so dynamic blur applies even when the privacy
     * switch is off.
     */
    private boolean mIsRecentAppHideNewStyle = true;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile WhiteListHelper sInstance;

    private ContentObserver mMiraCastObserver;
    /**
     * MIRACAST_STATE_CONTENT is a Settings.Secure key. The observer treats the value 1 as
     * mirroring on and any other value, including the default 0, as off.
     */
    private static final int MIRACAST_STATE_ON = 1;
    private static final int MIRACAST_STATE_OFF = 0;
    private static final String MIRACAST_STATE_CONTENT = "vscreen_bg_mirroring";

    /**
     * Handler messages
     */
    private static final int MSG_UPDATE_LIST = 1000;
    /**
     * The what-codes handled by H. Insert and delete messages carry the package in obj, a userId
     * in arg1 and, for inserts, a lockType in arg2.
     */
    private static final int MSG_DELETE_FROM_SPEED_UP_WHITE_LIST = 1001;
    private static final int MSG_INSERT_TO_SPEED_UP_WHITE_LIST = 1002;
    private static final int MSG_DO_COMPATIBILITY = 1003;
    private static final int MSG_REMOVE_FROM_PRIVACY_LIST = 1004;

    /**
     * Which lists MSG_UPDATE_LIST refreshes
     */
    private static final int ARG_SPEED_UP_WHITE_LIST = 1;
    private static final int ARG_AUTO_START_LIST = 2;
    private static final int ARG_HIDE_ICON_LIST = 3;
    private static final int ARG_PRIVACY_LIST = 4;
    /**
     * ARG_ALL runs every refresh in a fixed order inside handleUpdateList. The other values
     * refresh one list or a small group of lists.
     */
    private static final int ARG_ALL = 5;
    private static final int ARG_SELF_PRIVACY_LIST = 6;

    /**
     * Runs on white_list_thread. All provider and preference work that is posted by message
     * happens here in FIFO order, so a compatibility pass sent before ARG_ALL always finishes
     * first.
     */
    public class H extends Handler {

        public H(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    handleUpdateList(msg.arg1);
                    break;
                case MSG_INSERT_TO_SPEED_UP_WHITE_LIST:

                    String updatePkgName = (String) msg.obj;
                    // arg1 carries the userId from addAppToSpeedUpWhiteList. It is compared with
                    // both SPEED_UP_APP_TYPE_HYBRID and USER_ID_DOUBLE_APP: userId 6 stores
                    // app_type 6, userId 999 stores app_type 5, and any other value stores
                    // app_type 0.
                    int userId = msg.arg1;
                    // The hybrid path in addAppToSpeedUpWhiteList never sets arg2, and an obtained
                    // Message starts with arg2 at 0, so hybrid inserts always carry lockType 0.
                    int lockType = msg.arg2;
                    if (userId == SPEED_UP_APP_TYPE_HYBRID) {
                        // The package name is passed as the process name too, so every row
                        // inserted here has pkgname equal to proname.
                        insertToSpeedUpWhiteListDatabase(updatePkgName, updatePkgName, SPEED_UP_APP_TYPE_HYBRID, lockType, userId);
                    } else if (userId == USER_ID_DOUBLE_APP) {
                        insertToSpeedUpWhiteListDatabase(updatePkgName, updatePkgName, SPEED_UP_APP_TYPE_DOUBLE_INSTANCE, lockType, userId);
                    } else {
                        insertToSpeedUpWhiteListDatabase(updatePkgName, updatePkgName, SPEED_UP_APP_TYPE_NORMAL, lockType, userId);
                    }
                    break;
                case MSG_DELETE_FROM_SPEED_UP_WHITE_LIST:
                    String deletePkgName = (String) msg.obj;
                    deleteFromSpeedUpWhiteListDatabase(deletePkgName, msg.arg1);
                    break;
                case MSG_DO_COMPATIBILITY:
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The has_updated flag makes the database move and old-data deletion a
                    // one-time step per preferences file. The speed-up reload below still runs on
                    // every start.
                    if (!prefs.getBoolean("has_updated", false)) {
                        UpgradeCompatibility upgradeCompatibility = new UpgradeCompatibility(mContext);
                        upgradeCompatibility.moveDatabasesIfNeeded();
                        upgradeCompatibility.deleteOldData();

                        SharedPreferences.Editor spEditor = prefs.edit();
                        spEditor.putBoolean("has_updated", true);
                        spEditor.apply();
                    }
                    // Loads the three speed-up lists and notifies callbacks on the main thread.
                    // Because the constructor queues this first, the lists are filled before the
                    // ARG_ALL refresh runs.
                    updateSpeedUpWhiteList(true);
                    break;
                case MSG_REMOVE_FROM_PRIVACY_LIST:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // The receiver packs the package name and the replacing flag into the Bundle
                    // under the keys "pkg" and "replacing". updateSelfPrivacyList ignores the
                    // message when replacing is true.
                    String packageName = bundle.getString("pkg");
                    boolean isReplacing =  bundle.getBoolean("replacing");
                    updateSelfPrivacyList(packageName, isReplacing);
                    break;
                default:
                    break;
            }
        }
    }

    // 存自定义防窥应用的SharedPreferences
    private SharedPreferences mSelfPrivacySp;

    /**
     * The self-privacy file stores its list as a count under SELF_PRIVACY_COUNT_KEY plus one
     * string per index key "0", "1", …, "count-1".
     */
    public static final String SELF_PRIVACY_PREFS_NAME = "upslide_self_privacy_apps"; //定义一个保存数据的文件名
    public static final String SELF_PRIVACY_COUNT_KEY = "upslide_self_privacy_count"; //定义一个保存数据的变量名
    public static final int MAX_LOCKED_APP_COUNT = Integer.MAX_VALUE;

    // 自定义添加的防窥模糊应用
    private List<String> mSelfPrivacyList = new ArrayList<>();

    // 有bt连接的pid
    private List<String> mBluePidList = new ArrayList<>();

    // 用于专门控制中心存储模糊列表
    private SharedPreferences mPrivacySp;
    private static final String PRIVACY_SP_NAME = "privacy_apps";

    // 已经被取消模糊的应用列表
    private static final String KEY_CLOSED_PRIVACY_PKGS = "pkgs_has_closed_privacy";

    // 防窥settings
    private static final String PRIVACY_SETTING_SP_NAME = "privacy_settings";
    private static final String RECENT_DYNAMIC_PRIVACY_SETTING = "recent_dynamic_privacy_setting";

    // 控制中心，动态列表key in SP
    private static final String KEY_DYNAMIC_PRIVACY_APP_LIST = "dynamic_privacy_app_list";

    // 强制模糊列表key in SP
    private static final String KEY_BLUR_ANYWAY_SET = "blur_anyway_set";

    // 是否已从UpSlide恢复自定义防窥列表
    private static final String KEY_PRIVACY_APP_RECOVERED = "privacy_app_recovered";

    /**
     * Marks in the default preferences that addDefaultProtectPackageList has already added its
     * packages, so they are added once only.
     */
    private static final String KEY_DEFAULT_PROTECT_APPS_ADDED = "default_protect_apps_added";

    // PD1832F_EX 增加line到保护
    public static final String PKG_LINE = "jp.naver.line.android";

    /**
     * Recomputed on each getSoftwareLockApps query. It is true only when both the settings package
     * and the daemon package declare the dual metadata flag. When true, software-lock entries take
     * the form "package|dual".
     */
    private boolean mIsSupportCloneTaskBlur = false;

    /**
     * blue status report parm
     */
    public static final String CONNECTION_STATUS = "status";
    public static final String REGITION_APP = "regition_app";

    /**
     * protected bluetooth action
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.gatt.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
    public static final String ACTION_BLE_ACL_DISCONNECTED = "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED";

    /**
     * Entries are "package/activity" component strings. isDynamicPrivacyBlurApp compares them with
     * the task's top activity name, so a match blurs the task even when its package is not in any
     * list.
     */
    private static final List<String> MONEY_ACTIVITIES = Arrays.asList(
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallIndexUIv2",
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallWalletUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.WalletBalanceManagerUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.lqt.WalletLqtDetailUI");

    /**
     * Provider for speed up menu items
     */
    private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
    private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
    private static final String SPEED_UP_DB_APP_TYPE = "app_type";
    private static final String SPEED_UP_DB_LOCK_TYPE = "lock_type";

    private static final int SPEED_UP_APP_TYPE_NORMAL = 0;
    // 分身 app type值
    private static final int SPEED_UP_APP_TYPE_DOUBLE_INSTANCE = 5;
    /**
     * These app_type values select the row group in the speed-up provider: 0 for normal, 5 for
     * double-instance and 6 for hybrid.
     */
    private static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    public static final int SPEED_UP_APP_FROM_OLD_LIST = 0;
    public static final int SPEED_UP_APP_FROM_RECENT = 1;
    public static final int SPEED_UP_APP_FROM_SETTINGS = 2;

    /**
     * A userId of 999 routes calls to the double-instance list and the app_type 5 rows. A userId
     * of 0 is the value the restore and default paths pass for normal apps.
     */
    public static final int USER_ID_DOUBLE_APP = 999;
    public static final int USER_ID_SINGLE_APP = 0;

    /**
     * Auto start list
     */
    private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
    private static final String AUTO_START_DB_PKG_NAME = "pkgname";

    private static final int STATE_ALLOWED = 0;
    private static final int STATE_FORBIDDEN = 1;

    /**
     * Hide icon
     */
    private static final String HIDE_ICON_DB_PKG_NAME = "pkgname";
    /**
     * These selections keep only hidden rows and, for the independent auto-start provider, rows
     * whose currentstate is 0.
     */
    private static final String HIDE_ICON_DB_SELECTION = "hided" + "=1";

    private static final String INDEPENDENT_AUTO_START_DB_PKG_NAME = "pkgname";
    private static final String INDEPENDENT_AUTO_START_DB_SELECTION = "currentstate" + "=0";

    /**
     * Weather package
     */
    private static final String WEATHER_PACKAGE = "com.vivo.weather";
    /**
     * Adding or removing WEATHER_PACKAGE in the normal speed-up list also adds or removes
     * WEATHER_EXTRA_PACKAGE, and sends its own database message.
     */
    private static final String WEATHER_EXTRA_PACKAGE = "com.vivo.weather.provider";

    private static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    /**
     * This speed-up provider is observed and is the target of every insert, delete and update in
     * this class.
     */
    private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI =
            Uri.parse("content://com.vivo.upslide.speedup.provider/" + "speedupwhitelist");

    private static final Uri AUTO_START_LIST_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + "forbidbgstartappslist");
    /**
     * Used instead of AUTO_START_LIST_CONTENT_URI whenever mIsPermissionManagerAppExisted is true.
     */
    private static final Uri AUTO_START_LIST_CONTENT_URI_INDEPENDENCE =
            Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + "bg_start_up_apps");

    private static final Uri HIDE_ICON_LIST_CONTENT_URI =
            Uri.parse("content://com.android.settings.applications.hideappprovider/" + "hideapps_list");

    /**
     * Reloads mSoftwareLockAppsList from SOFTWARE_LOCK_LIST_URI on every change, running on the
     * handler thread.
     */
    private ContentObserver mSoftwareLockListObserver;

    // 软件锁应该模糊的应用列表，用于在recents判断是否模糊
    private List<String> mSoftwareLockAppsList;

    // 软件锁临时加锁的应用列表，用于在recents判断是否模糊
    private List<String> mSoftwareLockAppsTempLockList;

    // 软件锁临时解锁的应用列表，由软件锁状态改变广播上报
    private List<String> mSoftwareLockAppsTempUnlockList;

    public static final String SOFTWARE_LOCK_AUTHORITY = "com.vivo.settings.secretprovider";

    /**
     * Rows here have "packagename", "dual" and "locked" columns, which getSoftwareLockApps reads
     * with the selection locked=1.
     */
    public static final Uri SOFTWARE_LOCK_LIST_URI =
            Uri.parse("content://" + SOFTWARE_LOCK_AUTHORITY + "/" + "software_lock_app_list");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every registered action is handled here. An action that matches no case falls to the
        // default and is ignored.
        String action = intent.getAction();
        LogUtils.i(TAG, "blur >>> onReceive >>> action = " + action);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_CHANGED:
                if (intent.getData() != null) {
                    // Any package add, remove, replace or change first tells RecentsModel which
                    // package changed, using the scheme-specific part of the package: URI.
                    RecentsModel.INSTANCE.get(mContext).onPackageChanged(intent.getData().getSchemeSpecificPart());
                }
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    String pkgName = uri.getSchemeSpecificPart();
                    // EXTRA_REPLACING is true when a removal is part of an update. The
                    // self-privacy entry is kept in that case, so updated apps stay blurred.
                    boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    Message msg = Message.obtain();
                    msg.what = MSG_REMOVE_FROM_PRIVACY_LIST;
                    msg.arg1 = ARG_SELF_PRIVACY_LIST;
                    Bundle bd = new Bundle();
                    bd.putString("pkg", pkgName);
                    bd.putBoolean("replacing", isReplacing);
                    msg.setData(bd);
                    // The removal is handed to the handler thread, so updateSelfPrivacyList and
                    // its SharedPreferences write run off the main thread.
                    mHandler.sendMessage(msg);
                }
                break;

            // A unified-config update triggers ARG_PRIVACY_LIST, which reloads both the predefined
            // privacy list and the prohibited menus.
            case "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_ControlCentre": {
                Message updateMsg = Message.obtain();
                updateMsg.what = MSG_UPDATE_LIST;
                updateMsg.arg1 = ARG_PRIVACY_LIST;
                mHandler.sendMessage(updateMsg);
                break;
            }
            // Boot completed triggers ARG_AUTO_START_LIST, which also runs
            // recoverPrivacyListFromSp. By then sys.boot_completed is expected to be "1", so the
            // dynamic and blur-anyway lists are restored rather than cleared.
            case Intent.ACTION_BOOT_COMPLETED:
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_LIST;
                msg.arg1 = ARG_AUTO_START_LIST;
                mHandler.sendMessage(msg);
                break;
            case ACTION_CONNECTION_STATE_CHANGED:
                // A missing status extra counts as disconnected, and a missing pid (-1) leaves the
                // list untouched. Duplicates are skipped, so each pid appears at most once.
                int connectionStatus = intent.getIntExtra(CONNECTION_STATUS, BluetoothProfile.STATE_DISCONNECTED);
                int newAppPid = intent.getIntExtra(REGITION_APP, -1);
                if (newAppPid != -1) {
                    String bluePid = String.valueOf(newAppPid);
                    if (connectionStatus == BluetoothProfile.STATE_DISCONNECTED) {
                        mBluePidList.remove(bluePid);
                    } else {
                        if (!mBluePidList.contains(bluePid)) {
                            mBluePidList.add(bluePid);
                        }
                    }
                }
                LogUtils.d(TAG, "BlueConnectionStatus changed:" + connectionStatus + ",bluePid:" + newAppPid);
                break;
            case ACTION_ACL_DISCONNECTED:
            case ACTION_BLE_ACL_DISCONNECTED:
                // Any ACL or BLE ACL disconnect clears every pid at once, not only those of one
                // device.
                mBluePidList.clear();
                LogUtils.d(TAG, "clear blue list");
                break;
            case "vivo.intent.action.HANDLE_PRIVACY_LIST":
                List<String> packages;
                boolean fromSoftwareLock = intent.getBooleanExtra("from_software_lock", false);
                LogUtils.d(TAG, "mIsSupportCloneTaskBlur = " + mIsSupportCloneTaskBlur + ",fromSoftwareLock=" + fromSoftwareLock);
                // With clone-task blur and a software-lock sender, only the dual list is read, and
                // it may be null. Otherwise the list extra and the single "package" extra are
                // merged, so either one alone is accepted.
                if (mIsSupportCloneTaskBlur && fromSoftwareLock) {
                    packages = intent.getStringArrayListExtra("package_dual_list");
                } else {
                    packages = intent.getStringArrayListExtra("package_list");
                    if (packages == null) {
                        packages = new ArrayList<>();
                    }
                    String packageName = intent.getStringExtra("package");
                    if (packageName != null) {
                        packages.add(packageName);
                    }
                }
                LogUtils.d(TAG, "pkgList = " + packages);
                // Nothing is inserted or removed when both extras are absent. Callbacks are still
                // notified below in that case.
                if (packages != null && packages.size() > 0) {
                    boolean toInsert = intent.getBooleanExtra("to_insert", false);
                    boolean blurAnyway = intent.getBooleanExtra("blur_anyway", false);
                    LogUtils.d(TAG, "blur >>> " + "pkgList=" + packages + ", toInsert=" + toInsert + ", blurAnyway=" + blurAnyway + ", fromSoftwareLock=" + fromSoftwareLock);
                    if (toInsert) {
                        insertPrivacyPackage(packages, blurAnyway, fromSoftwareLock);
                    } else {
                        removePrivacyPackage(packages, fromSoftwareLock);
                    }
                }

                // onPrivacyListChanged is posted for every HANDLE_PRIVACY_LIST broadcast, whether
                // or not the list changed.
                if (mCallbackMap != null && mCallbackMap.size() >= 1) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Callback cb : mCallbackMap.values()) {
                                cb.onPrivacyListChanged();
                            }
                        }
                    });
                }
                break;
            case "vivo.intent.action.PRIVACY_APP_STATE_CHANGE":
                if (mIsSupportCloneTaskBlur) {
                    // Each broadcast replaces the previous temporary unlock list.
                    // onSoftwareLockAppsStateChanged then removes these entries from a fresh copy
                    // of the blur-anyway list.
                    mSoftwareLockAppsTempUnlockList = intent.getStringArrayListExtra("unlock_pkg_dual_list");
                } else {
                    mSoftwareLockAppsTempUnlockList = intent.getStringArrayListExtra("unlock_pkg_list");
                }
                LogUtils.d(TAG, "unlock_pkg_list=" + mSoftwareLockAppsTempUnlockList);
                onSoftwareLockAppsStateChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads both switches from preferences on every call. The checks are the dynamic list
     * (first, while the new style is on), then the privacy switch, the predefined list and the
     * self list. The dynamic list comes last only when the new style is off.
     */
    private boolean isRecentsBlurApp(String pkgName, String topActivity) {
        updateRecentsSettings();
        if (mIsRecentAppHideNewStyle) {
            // 动态防窥开关
            if (isDynamicPrivacyBlurApp(pkgName, topActivity)) {
                return true;
            }
        }

        // 防窥开关
        if (!mIsPrivacySettingOn) {
            return false;
        }

        // 预定义列表
        List<String> predefinePrivacyList = getPredefinedPrivacyPkgs();
        // getPredefinedPrivacyPkgs also removes user-closed packages from mPrivacyList as a side
        // effect. A package closed by the user therefore fails this check from then on.
        if (predefinePrivacyList.contains(pkgName)) {
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: " + "predefinePrivacy - " + pkgName);
            return true;
        }

        // 用户自定义列表
        if (mSelfPrivacyList != null && mSelfPrivacyList.contains(pkgName)) {
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: " + "in selfPrivacyList - " + pkgName);
            return true;
        }

        if (!mIsRecentAppHideNewStyle) {
            if (isDynamicPrivacyBlurApp(pkgName, topActivity)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the dynamic switch is on and either the package is in the dynamic list or
     * the top activity matches an entry in MONEY_ACTIVITIES. An empty or null topActivity can only
     * match through the package list.
     */
    private boolean isDynamicPrivacyBlurApp(String pkgName, String topActivity) {
        if (!mIsDynamicSettingOn) {
            return false;
        }
        if (mDynamicPrivacyAppList != null && mDynamicPrivacyAppList.contains(pkgName)) {
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: is dynamic setting on - " + pkgName);
            return true;
        }
        if (!TextUtils.isEmpty(topActivity) && MONEY_ACTIVITIES.contains(topActivity)) {
            LogUtils.d(TAG, "blur >>> isRecentsBlurApp: is dynamic setting on - topActivity: " + topActivity);
            return true;
        }
        return false;
    }

    /**
     * Builds the temporary lock list from mBlurAnywayList on first use. With clone-task blur the
     * lookup key is "package|1" or "package|0", chosen by isDual. Otherwise the bare package name
     * is matched.
     */
    public boolean isSoftwareLockApp(String pkgName, boolean isDual) {
        if (mSoftwareLockAppsTempLockList == null) {
            mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
        }
        if (mIsSupportCloneTaskBlur) {
            return mSoftwareLockAppsTempLockList.contains(pkgName + "|" + (isDual ? "1" : "0"));
        } else {
            return mSoftwareLockAppsTempLockList.contains(pkgName);
        }
    }

    public boolean isSpeedUpBlackList(final String pkgName) {
        return false;
    }

    public static WhiteListHelper getInstance(final Context context) {
        // Double-checked locking: the unsynchronised read avoids locking after creation. Only the
        // first context passed in is used, and its application context is kept.
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new WhiteListHelper(context);
                }
            }
        }
        return sInstance;
    }

    private static boolean isServiceSupportDual(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean supportLockDual = false;
        try {
            // A missing package, missing metadata or any exception all give false. Both this flag
            // and the settings flag must be true before dual software-lock entries are used.
            ApplicationInfo appInfo = pm.getApplicationInfo("com.vivo.daemonService", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                supportLockDual = appInfo.metaData.getBoolean("vivo.softwarelock.support.dual", false);
            }
        } catch (Exception e) {
            supportLockDual = false;
        }
        return supportLockDual;
    }

    private static boolean isSettingsSupportDual(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean supportLockDual = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                supportLockDual = appInfo.metaData.getBoolean("com.vivo.settings.softwarelock.support.dual", false);
            }
        } catch (Exception e) {
            supportLockDual = false;
        }
        return supportLockDual;
    }

    /**
     * The two fixed package names always return true. Any other package must appear in the
     * launcher's all-apps list, checked by a linear scan. An empty or null list gives false.
     */
    private boolean isSupportLock(String pkgName) {
        if (TextUtils.equals(pkgName, "com.quickapp.center") || TextUtils.equals(pkgName, "com.vivo.minigamecenter")) {
            return true;
        }
        VersionedList<AppInfo> appList = LauncherModel.getInstance(mContext).getAllApps();
        if (appList == null || appList.size() == 0) {
            LogUtils.i(TAG, "isSupportLock: get app list is null, return false");
            return false;
        }
        int size = appList.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(appList.get(i).getPackageName(), pkgName)) {
                return true;
            }
        }
        LogUtils.i(TAG, "isSupportLock: false");
        return false;
    }

    /**
     * The unified config provider is tried first. The XML asset is read only when the provider
     * returns null. If that also throws, mPrivacyList stays null and predefined checks match
     * nothing.
     */
    public void updatePrivacyAppsList() {
        mPrivacyList = PrivacyAppsUtils.getConfig(mContext, "content://com.vivo.abe.unifiedconfig.provider/configs",
                "ControlCentre", "1", "1.0.0");
        LogUtils.d(TAG, "updatePrivacyList >>> mPrivacyList = " + mPrivacyList);
        if (mPrivacyList == null) {
            try {
                mPrivacyList = XmlFileUtils.readXmlDatas(mContext,
                        "com.vivo.upslide_PravacyAppList.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateProhibitedMenus() {
        // Follows the same provider-then-XML fallback as updatePrivacyAppsList, filling the list
        // that getSwitcherBlackList returns.
        mSwitcherBlackList = BlackSwitchersUtils.getConfig(mContext,
                "content://com.vivo.abe.unifiedconfig.provider/configs", "ControlCentre", "1", "1.0.0");
        LogUtils.i(TAG, "updateProhibitedMenus >>> mSwitcherBlackList = " + mSwitcherBlackList);
        if (mSwitcherBlackList == null) {
            try {
                // Loads xml at lastly as a backup plan.
                mSwitcherBlackList = XmlFileUtils.readXmlDatas(mContext,
                        "com.vivo.upslide_PravacyMenusList.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onMiraCastStateChanged(boolean isOn) {
        RecentsModel.INSTANCE.get(mContext).onMiraCastStateChanged(isOn);
    }

    private void onSoftwareLockAppsStateChanged() {
        // Rebuilds the temporary lock list from mBlurAnywayList, then removes the temporarily
        // unlocked entries. For example, ["a","b"] with unlock ["b"] leaves ["a"]. Listeners are
        // notified only when the lock list is non-empty.
        updateSoftwareLockAppsForRecents();
        if (mSoftwareLockAppsTempLockList != null && !mSoftwareLockAppsTempLockList.isEmpty()) {
            if (mSoftwareLockAppsTempUnlockList != null && !mSoftwareLockAppsTempUnlockList.isEmpty()) {
                for (String pkgName : mSoftwareLockAppsTempUnlockList) {
                    mSoftwareLockAppsTempLockList.remove(pkgName);
                }
            }
            BlurAppChangedUtils.getInstance().notifyBlurAppChanged(106);
            RecentsModel.INSTANCE.get(mContext).onSoftwareLockAppsStateChanged();
        }
    }

    // 是否应该模糊显示
    public boolean shoulBlur(String pkgName, String userTaskPkgName, boolean isMiraCasting, String topActivityName) {
        return shoulBlur(pkgName, userTaskPkgName, isMiraCasting, topActivityName, false);
    }

    /**
     * A task whose user package is one the FenvaTecHelper matches always blurs. Otherwise the
     * result is the privacy decision OR the software-lock decision. For example, a predefined
     * privacy package blurs even while mirroring.
     */
    public boolean shoulBlur(String pkgName, String userTaskPkgName, boolean isMiraCasting, String topActivityName, boolean isThirdApp) {
        if (FenvaTecHelper.getInstance(mContext).isFenvaTec(userTaskPkgName)) {
            return true;
        }
        boolean isRecentsBlurApp = isRecentsBlurApp(pkgName, topActivityName);
        boolean isSoftwareLockApp = false;
        // While mirroring, software-lock state is ignored, so only the privacy lists can blur the
        // task.
        if (!isMiraCasting && isSoftwareLockApp(pkgName, isThirdApp)) {
            isSoftwareLockApp = true;
        }
        if (isRecentsBlurApp || isSoftwareLockApp) {
            LogUtils.d(TAG, String.format(Locale.getDefault(), "blur >>> shouldBlur: " + "isRecentsBlurApp=%s, isSoftwareLockApp=%s, mirroring=%s, pkgName=%s", isRecentsBlurApp, isSoftwareLockApp, isMiraCasting, pkgName));
        }
        return isRecentsBlurApp || isSoftwareLockApp;
    }

    public List<String> getSwitcherBlackList() {
        return mSwitcherBlackList;
    }

    // 控制中心取消应用强制隐藏，只有预定义防窥才生效
    public List<String> getPredefinedPrivacyPkgs() {
        List<String> predefinedPrivacy = new ArrayList<>();
        if (mPrivacyList != null) {
            mPrivacyList.removeAll(mClosedRecentBlurPkgList);
            predefinedPrivacy = mPrivacyList;
        }
        return predefinedPrivacy;
    }

    public List<String> getSelfPrivacyPkgnamesFromSharedPrefs() {
        // Re-reads the list from preferences into the same list object, so references held by
        // callers see the refreshed contents. Null entries are skipped.
        if (mSelfPrivacyList == null) {
            mSelfPrivacyList = new ArrayList<>();
        }
        if (mSelfPrivacySp == null) {
            mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        mSelfPrivacyList.clear();
        int count = mSelfPrivacySp.getInt(SELF_PRIVACY_COUNT_KEY, 0);
        for (int i = 0; i < count; i++) {
            String pkgName = mSelfPrivacySp.getString(i + "", null);
            if (pkgName != null) {
                mSelfPrivacyList.add(pkgName);
            }
        }
        return mSelfPrivacyList;
    }

    /**
     * Keeps the given list object as mSelfPrivacyList, clears the file and writes the count plus
     * the indexed keys. For example, ["a","b"] becomes count 2, "0"→a, "1"→b.
     */
    public void saveSelfPrivacyPkgnames(List<String> packageList) {
        // Logs the caller stack so that unexpected writers of the self list can be traced.
        LogUtils.d(TAG, "blur >>> saveSelfPrivacyPkgnames: " + packageList.size() + "\n" + Debug.getCallers(8));
        mSelfPrivacyList = packageList;
        if (mSelfPrivacySp == null) {
            mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSelfPrivacySp.edit();
        editor.clear();
        editor.putInt(SELF_PRIVACY_COUNT_KEY, packageList.size());
        for (int i = 0; i < packageList.size(); i++) {
            editor.putString("" + i, packageList.get(i));
        }
        editor.apply();
        BlurAppChangedUtils.getInstance().notifyBlurAppChanged(101);
    }

    public boolean getIsPrivacySettingOn() {
        return mIsPrivacySettingOn;
    }

    public boolean getIsDynamicSettingOn() {
        return mIsDynamicSettingOn;
    }

    /**
     * The order matters: the handler thread must exist before processSpeedUpDbCompatibility and
     * initData post to it, and the compatibility message is queued ahead of the ARG_ALL refresh.
     */
    private WhiteListHelper(final Context context) {
        mContext = context.getApplicationContext();
        mIsPermissionManagerAppExisted = isPermissionManagerAppExisted();
        LogUtils.d(TAG, "WhiteListHelper >>> " + "mIsPermissionManagerAppExisted = "
                + mIsPermissionManagerAppExisted);
        startWhiteListThread();
        // move old data to the database if needed
        processSpeedUpDbCompatibility();
        try {
            // A failure while registering observers is logged, and the broadcast registration and
            // the initial refresh still run.
            registerContentObservers();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "Initialization occurs an internal error.");
        }
        registerBroadcastReceiver();
        initData();
    }

    private boolean isPermissionManagerAppExisted() {
        return RecentsUtils.isPackageExist(mContext, "com.vivo.permissionmanager");
    }

    private void processSpeedUpDbCompatibility() {
        Message msg = Message.obtain();
        msg.what = MSG_DO_COMPATIBILITY;
        mHandler.sendMessage(msg);
    }

    private void startWhiteListThread() {
        HandlerThread handlerThread = new HandlerThread("white_list_thread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mHandler = new H(looper);
        mHandlerThread = handlerThread;
    }

    public Handler getWhiteListHandler() {
        return mHandler;
    }

    private void registerContentObservers() {
        // Every observer is built on mHandler, so its onChange callbacks run on white_list_thread,
        // the thread that also handles messages.
        mSpeedUpWhiteListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateSpeedUpWhiteList(true);
            }
        };

        mAutoStartListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateAutoStartList();
            }
        };
        mSoftwareLockListObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                getSoftwareLockApps();
            }
        };

        mMiraCastObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                int state = Settings.Secure.getInt(mContext.getContentResolver(), MIRACAST_STATE_CONTENT, 0);
                LogUtils.d(TAG, "onMiraCastStateChanged: state=" + state);
                onMiraCastStateChanged(state == MIRACAST_STATE_ON);
            }
        };

        // Observes the same auto-start provider that updateAutoStartList queries, chosen by
        // mIsPermissionManagerAppExisted.
        Uri autoStartUri = mIsPermissionManagerAppExisted ? AUTO_START_LIST_CONTENT_URI_INDEPENDENCE
                : AUTO_START_LIST_CONTENT_URI;
        final ContentResolver resolver = mContext.getContentResolver();
        // notifyForDescendants is true, so changes to any sub-URI of these paths also fire the
        // observers.
        resolver.registerContentObserver(SPEED_UP_WHITE_LIST_CONTENT_URI, true, mSpeedUpWhiteListObserver);
        resolver.registerContentObserver(autoStartUri, true, mAutoStartListObserver);
        resolver.registerContentObserver(SOFTWARE_LOCK_LIST_URI, true, mSoftwareLockListObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor(MIRACAST_STATE_CONTENT), true, mMiraCastObserver);
    }

    private void registerBroadcastReceiver() {
        final IntentFilter blueInfoIntentFilter = new IntentFilter();
        blueInfoIntentFilter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_ControlCentre");
        blueInfoIntentFilter.addAction("vivo.intent.action.PRIVACY_APP_STATE_CHANGE");
        blueInfoIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        blueInfoIntentFilter.addAction(ACTION_CONNECTION_STATE_CHANGED);
        blueInfoIntentFilter.addAction(ACTION_ACL_DISCONNECTED);
        blueInfoIntentFilter.addAction(ACTION_BLE_ACL_DISCONNECTED);
        // Unified-config, software-lock state, boot and bluetooth actions share one filter. The
        // privacy-list action below is registered separately so that its senders must hold
        // WRITE_SECURE_SETTINGS.
        mContext.registerReceiver(this, blueInfoIntentFilter, Context.RECEIVER_EXPORTED);
        final IntentFilter privacyListFilter = new IntentFilter("vivo.intent.action.HANDLE_PRIVACY_LIST");
        mContext.registerReceiver(this, privacyListFilter,
                android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
        // Register the BRCVR for package management.
        final IntentFilter packageChangeFilter = new IntentFilter();
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageChangeFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageChangeFilter.addDataScheme("package");
        // Package events are received at system-high priority, and the filter matches only the
        // package: data scheme.
        packageChangeFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mContext.registerReceiver(this, packageChangeFilter, Context.RECEIVER_EXPORTED);
    }

    private void initData() {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_LIST;
        msg.arg1 = ARG_ALL;
        mHandler.sendMessage(msg);
    }

    /**
     * ARG_ALL runs recoverPrivacyListFromSp before updateClosedRecentBlurPkgList because the
     * latter reads mPrivacySp, which recovery assigns.
     */
    private void handleUpdateList(int action) {
        switch (action) {
            case ARG_SPEED_UP_WHITE_LIST:
                updateSpeedUpWhiteList(true);
                break;
            case ARG_AUTO_START_LIST:
                updateAutoStartList();
                recoverPrivacyListFromSp();
                break;
            case ARG_HIDE_ICON_LIST:
                updateHideIconList();
                break;
            case ARG_PRIVACY_LIST:
                updatePrivacyAppsList();
                updateProhibitedMenus();
                break;
            case ARG_ALL:
                updateSpeedUpWhiteList(true);
                updateAutoStartList();
                updateHideIconList();
                updatePrivacyAppsList();
                updateProhibitedMenus();
                recoverPrivacyListFromSp();
                updateClosedRecentBlurPkgList();
                updateRecentsSettings();
                addDefaultProtectPackageList();
                updateHybridAppType();
                break;
            default:
                break;
        }
    }

    /**
     * Splits the stored string on ';' and appends the parts. For example, "a;b" adds a and b to
     * mClosedRecentBlurPkgList.
     */
    private void updateClosedRecentBlurPkgList() {
        // 读取用户关闭模糊的应用
        String closedBluredPkgs = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
        if(!TextUtils.isEmpty(closedBluredPkgs)) {
            String[] pkgs = closedBluredPkgs.split(";");
            mClosedRecentBlurPkgList.addAll(Arrays.asList(pkgs));
        }
    }

    private void recoverPrivacyListFromSp() {
        // Before boot completes, the stored dynamic and blur-anyway sets are deleted rather than
        // restored. They are rebuilt by broadcasts, and the boot broadcast runs this method again.
        boolean isBootCompleted = "1".equals(SystemPropertyUtils.get("sys.boot_completed", ""));
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        mSelfPrivacyList = new ArrayList<>();
        mSelfPrivacyList = getSelfPrivacyPkgnamesFromSharedPrefs();
        mSoftwareLockAppsList = new ArrayList<>();
        // Loads the software-lock rows and sets mIsSupportCloneTaskBlur, which the branch below
        // depends on.
        getSoftwareLockApps();
        if (isBootCompleted) {
            Set<String> privacyPkgs = mPrivacySp.getStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST, new ArraySet<>());
            mDynamicPrivacyAppList = new ArrayList<>(privacyPkgs);

            Set<String> privacyAnywayPkgs = mPrivacySp.getStringSet(KEY_BLUR_ANYWAY_SET, new ArraySet<>());

            // With clone-task blur, the blur-anyway list is taken from the software-lock provider
            // ("package|dual" entries). Otherwise it comes from the stored set.
            if (mIsSupportCloneTaskBlur) {
                mBlurAnywayList = new ArrayList<String>(mSoftwareLockAppsList);
            } else {
                mBlurAnywayList = new ArrayList<>(privacyAnywayPkgs);
            }
            LogUtils.i(TAG, "blur >>> Recover privacy list from sp, mDynamicPrivacyAppList = "
                    + Arrays.toString(mDynamicPrivacyAppList.toArray()));
            LogUtils.i(TAG, "blur >>>  mBlurAnywayList = "
                    + Arrays.toString(mBlurAnywayList.toArray()));
        } else {
            // 开机未完成时清空防窥列表，等待开机广播刷新
            SharedPreferences.Editor editor = mPrivacySp.edit();
            editor.remove(KEY_DYNAMIC_PRIVACY_APP_LIST).remove(KEY_BLUR_ANYWAY_SET).apply();
        }
    }

    /**
     * Copies the self-privacy list from the service once. The recovered flag is set even when the
     * service is null or the call throws, so the copy is never retried.
     */
    public void recoverPrivacyListFromUpSlideIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isRecovered = prefs.getBoolean(KEY_PRIVACY_APP_RECOVERED, false);
        LogUtils.i(TAG, "recoverPrivacyListFromUpSlideIfNeeded, isRecovered = " + isRecovered);
        if (!isRecovered) {
            IUpSlideServiceForLauncher upSlideService = UpSlideServiceManager.getInstance().getService();
            if (upSlideService != null) {
                try {
                    List<String> selfPrivacyPkgs = upSlideService.getSelfPrivacyPkgnames();
                    if (selfPrivacyPkgs != null) {
                        saveSelfPrivacyPkgnames(selfPrivacyPkgs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putBoolean(KEY_PRIVACY_APP_RECOVERED, true);
            spEditor.apply();
        }
    }

    /**
     * Callbacks are keyed by listener, so registering the same listener again replaces its
     * callback.
     */
    public void unregisterCallback(Object listener) {
        mCallbackMap.remove(listener);
    }

    public void registerCallback(Object listener, Callback cb) {
        mCallbackMap.put(listener, cb);
    }

    public interface Callback {
        void onWhiteListChanged();
        default void onPrivacyListChanged(){}
    }

    /**
     * Both switches default to true when the preference is absent.
     */
    public void updateRecentsSettings() {
        mIsPrivacySettingOn = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME, Context.MODE_PRIVATE).
                getBoolean("recent_privacy_setting", true); // 默认开启防窥保护
        mIsDynamicSettingOn = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME, Context.MODE_PRIVATE).
                getBoolean(RECENT_DYNAMIC_PRIVACY_SETTING, true);
        // 默认开启动态保护
    }

    /**
     * Only writes the preferences. The fields change the next time updateRecentsSettings() runs,
     * which isRecentsBlurApp does on every query.
     */
    public void updateRecentsSettings(boolean isPrivacySettingOn, boolean isDynamicSetting) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("recent_privacy_setting", isPrivacySettingOn);
        editor.putBoolean(RECENT_DYNAMIC_PRIVACY_SETTING, isDynamicSetting).apply();
    }

    public List<String> getSelfPrivacyList() {
        if (mSelfPrivacyList == null) {
            mSelfPrivacyList = new ArrayList<>();
        }
        return mSelfPrivacyList;
    }

    /**
     * Concatenates the freshly reloaded self list and the predefined list. A package in both
     * appears twice.
     */
    public List<String> getAllPrivacyPkgs() {
        List<String> allPrivacyPkgs = new ArrayList<>();
        allPrivacyPkgs.addAll(getSelfPrivacyPkgnamesFromSharedPrefs());
        allPrivacyPkgs.addAll(getPredefinedPrivacyPkgs());
        return allPrivacyPkgs;
    }

    /**
     * Replaces the contents in place and then persists them through saveSelfPrivacyPkgnames.
     */
    public void setSelfPrivacyListForRestore(List<String> list) {
        if (mSelfPrivacyList == null)
            mSelfPrivacyList = new ArrayList<>();
        mSelfPrivacyList.clear();
        mSelfPrivacyList.addAll(list);
        saveSelfPrivacyPkgnames(mSelfPrivacyList);
    }

    /**
     * Queries the provider that matches mIsPermissionManagerAppExisted. Both paths return a list,
     * empty on error, never null.
     */
    private void updateAutoStartList() {
        if (mIsPermissionManagerAppExisted) {
            mAutoStartList = getAutoStartPackageList();
        } else {
            mAutoStartList = queryDatabase(AUTO_START_LIST_CONTENT_URI, new String[]{AUTO_START_DB_PKG_NAME}, null, null, null);
        }
    }

    private void updateHideIconList() {
    }

    /**
     * Collects the first column of every row where currentstate is 0. Query errors are logged, and
     * the list gathered so far is returned.
     */
    private List<String> getAutoStartPackageList() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        List<String> autoStartPackageList = new ArrayList<String>();
        try {
            cursor = contentResolver.query(
                    AUTO_START_LIST_CONTENT_URI_INDEPENDENCE,
                    new String[]{INDEPENDENT_AUTO_START_DB_PKG_NAME},
                    INDEPENDENT_AUTO_START_DB_SELECTION,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    autoStartPackageList.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "cursor close error " + e);
                }
            }
        }
        LogUtils.d(TAG, "getAutoStartPackageList >>> autoStartPackageList = "
                + autoStartPackageList);
        return autoStartPackageList;
    }

    /**
     * A software-lock sender adds to the blur-anyway list only when blurAnyway is set, then
     * rebuilds the temporary lock list. Other senders add to the dynamic list. Both skip
     * duplicates, notify with 106 or 105 respectively, and persist both lists.
     */
    private void insertPrivacyPackage(List<String> pkgs, boolean blurAnyway, boolean fromSoftwareLock) {
        LogUtils.i(TAG, "blur >>> insertPackageToPrivacyList >>> " + "blurAnyway = " + blurAnyway + " fromSoftwareLock = " + fromSoftwareLock + ", pkgList=" + pkgs);
        if (fromSoftwareLock) {
            for (String pkg : pkgs) {
                if (blurAnyway) {
                    if (!mBlurAnywayList.contains(pkg)) {
                        mBlurAnywayList.add(pkg);
                    }
                }
            }
            updateSoftwareLockAppsForRecents();
        } else {
            for (String pkg : pkgs) {
                if (!mDynamicPrivacyAppList.contains(pkg)) {
                    mDynamicPrivacyAppList.add(pkg);
                }
            }
        }
        if (fromSoftwareLock) {
            BlurAppChangedUtils.getInstance().notifyBlurAppChanged(106);
        } else {
            BlurAppChangedUtils.getInstance().notifyBlurAppChanged(105);
        }
        cachePrivacyList();
    }

    private void removePrivacyPackage(List<String> pkgs, boolean fromSoftwareLock) {
        LogUtils.d(TAG, "blur >>> removePackageFromPrivacyList >>> fromSoftwareLock = " + fromSoftwareLock + ", pkgList=" + pkgs);
        for (String pkg : pkgs) {
            if (fromSoftwareLock) {
                // Each software-lock removal rebuilds the temporary lock list, which drops any
                // temporary unlock state.
                mBlurAnywayList.remove(pkg);
                updateSoftwareLockAppsForRecents();
            } else {
                mDynamicPrivacyAppList.remove(pkg);
            }
        }
        if (fromSoftwareLock) {
            BlurAppChangedUtils.getInstance().notifyBlurAppChanged(106);
        } else {
            BlurAppChangedUtils.getInstance().notifyBlurAppChanged(105);
        }
        cachePrivacyList();
    }

    /**
     * Synchronised so that concurrent callers write consistent snapshots. The lists are stored as
     * string sets, so order and duplicates are not kept.
     */
    private synchronized void cachePrivacyList() {
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrivacySp.edit();
        editor.putStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST, new HashSet<>(mDynamicPrivacyAppList));
        editor.putStringSet(KEY_BLUR_ANYWAY_SET, new HashSet<>(mBlurAnywayList));
        editor.apply();
    }

    public List<String> getSpeedUpWhiteList() {
        return mSpeedUpWhiteList;
    }

    /**
     * The in-memory list is updated first and the provider insert is queued on the handler.
     * Nothing happens when the list is still null or already holds the package. For example,
     * adding the weather package with userId 0 inserts it and its extra provider package.
     */
    public synchronized void addAppToSpeedUpWhiteList(String pkgName, int userId, int lockType) {
        LogUtils.i(TAG, "addAppToSpeedUpWhiteList >>> " + "pkgName = "
                + pkgName + " userId = " + userId + " lockType = " + lockType);
        if (userId == SPEED_UP_APP_TYPE_HYBRID) {
            if (mHyBridAppSpeedUpWhiteList != null && !mHyBridAppSpeedUpWhiteList.contains(pkgName)) {
                mHyBridAppSpeedUpWhiteList.add(pkgName);
                Message msg = Message.obtain();
                msg.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                mHandler.sendMessage(msg);
            }
        } else if (userId == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList != null && !mDoubleAppSpeedUpWhiteList.contains(pkgName)) {
                mDoubleAppSpeedUpWhiteList.add(pkgName);
                Message msg = Message.obtain();
                msg.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                msg.arg2 = lockType;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mSpeedUpWhiteList != null && !mSpeedUpWhiteList.contains(pkgName)) {
                mSpeedUpWhiteList.add(pkgName);
                Message msg = Message.obtain();
                msg.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                msg.arg2 = lockType;
                mHandler.sendMessage(msg);
            } else {
                return;
            }
            String extraPackage = null;
            if (WEATHER_PACKAGE.equals(pkgName)) {
                extraPackage = WEATHER_EXTRA_PACKAGE;
                mSpeedUpWhiteList.add(WEATHER_EXTRA_PACKAGE);
            }

            if (extraPackage != null) {
                Message extraMsg = Message.obtain();
                extraMsg.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                extraMsg.obj = extraPackage;
                extraMsg.arg1 = userId;
                extraMsg.arg2 = lockType;
                mHandler.sendMessage(extraMsg);
            }
        }
    }

    /**
     * Mirrors addAppToSpeedUpWhiteList: the entry is removed from memory first and the provider
     * delete is queued. Nothing happens when the list is null or lacks the package.
     */
    public synchronized void removeAppFromSpeedUpWhiteList(String pkgName, int userId) {
        LogUtils.i(TAG, "removeAppFromSpeedUpWhiteList >>> " + "pkgName = "
                + pkgName + " userId = " + userId);
        if (userId == SPEED_UP_APP_TYPE_HYBRID) {
            if (mHyBridAppSpeedUpWhiteList != null && mHyBridAppSpeedUpWhiteList.contains(pkgName)) {
                int index = mHyBridAppSpeedUpWhiteList.indexOf(pkgName);
                mHyBridAppSpeedUpWhiteList.remove(index);
                Message msg = Message.obtain();
                msg.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                mHandler.sendMessage(msg);
            }
        } else if (userId == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList != null && mDoubleAppSpeedUpWhiteList.contains(pkgName)) {
                int index = mDoubleAppSpeedUpWhiteList.indexOf(pkgName);
                mDoubleAppSpeedUpWhiteList.remove(index);
                Message msg = Message.obtain();
                msg.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mSpeedUpWhiteList != null && mSpeedUpWhiteList.contains(pkgName)) {
                int index = mSpeedUpWhiteList.indexOf(pkgName);
                mSpeedUpWhiteList.remove(index);
                Message msg = Message.obtain();
                msg.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                msg.obj = pkgName;
                msg.arg1 = userId;
                mHandler.sendMessage(msg);
            } else {
                return;
            }
            String extraPackage = null;
            if (WEATHER_PACKAGE.equals(pkgName)) {
                extraPackage = WEATHER_EXTRA_PACKAGE;
                mSpeedUpWhiteList.remove(WEATHER_EXTRA_PACKAGE);
            }

            if (extraPackage != null) {
                Message extraMsg = Message.obtain();
                extraMsg.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                // The extra message leaves arg1 at 0, so deleteFromSpeedUpWhiteListDatabase
                // removes the app_type 0 row for the extra package.
                extraMsg.obj = extraPackage;
                mHandler.sendMessage(extraMsg);
            }
        }
    }

    /**
     * Builds one row of pkgname, proname, app_type and lock_type. A non-null returned URI counts
     * as success, and an exception gives false.
     */
    private boolean insertToSpeedUpWhiteListDatabase(String pkgName, String proName, int appType,
                                                     int lockType, int userId) {
        final ContentValues values = new ContentValues();
        final ContentResolver contentResolver = mContext.getContentResolver();
        values.put(SPEED_UP_DB_PKG_NAME, pkgName);
        values.put(SPEED_UP_DB_PROCESS_NAME, proName);
        values.put(SPEED_UP_DB_APP_TYPE, appType);
        values.put(SPEED_UP_DB_LOCK_TYPE, lockType);
        boolean success = false;
        try {
            success = (contentResolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI, values) != null);
        } catch (Exception e) {
            LogUtils.e(TAG, "insertToSpeedUpWhiteListDatabase error!");
            e.printStackTrace();
        }
        LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> " + "pkgName = "
                + pkgName + " userId = " + userId + ", success = " + success);
        return success;
    }

    /**
     * Deletes rows matching both the package and the app_type chosen from userId (6→6, 999→5,
     * otherwise 0). Returns the row count, or -1 when the delete throws.
     */
    private int deleteFromSpeedUpWhiteListDatabase(String pkgName, int userId) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        int result = -1;
        try {
            if (userId == SPEED_UP_APP_TYPE_HYBRID) {
                result = contentResolver.delete(
                        SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName, String.valueOf(SPEED_UP_APP_TYPE_HYBRID)});
            } else if (userId == USER_ID_DOUBLE_APP) {
                result = contentResolver.delete(
                        SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName, String.valueOf(SPEED_UP_APP_TYPE_DOUBLE_INSTANCE)});
            } else {
                result = contentResolver.delete(
                        SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName, String.valueOf(SPEED_UP_APP_TYPE_NORMAL)});
            }

            LogUtils.i(TAG, "deleteFromSpeedUpWhiteListDatabase >>> " + "pkgName = "
                    + pkgName + " userId = " + userId + ", result = " + result);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteFromSpeedUpWhiteListDatabase error!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the three lists with fresh provider results on each call, so entries added in
     * memory but not yet inserted can be dropped by an overlapping refresh.
     */
    private synchronized void updateSpeedUpWhiteList(boolean needNotify) {
        mSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=0", null,
                null);
        LogUtils.d(TAG, "mSpeedUpWhiteList = " + mSpeedUpWhiteList);
        mHyBridAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=" + SPEED_UP_APP_TYPE_HYBRID, null,
                null);
        LogUtils.d(TAG, "mHyBridAppSpeedUpWhiteList = " + mHyBridAppSpeedUpWhiteList);
        mDoubleAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=" + SPEED_UP_APP_TYPE_DOUBLE_INSTANCE, null,
                null);
        LogUtils.d(TAG, "mDoubleAppSpeedUpWhiteList = " + mDoubleAppSpeedUpWhiteList);

        // Callbacks are posted to the main looper, and only when needNotify is set and at least
        // one is registered.
        if (needNotify && mCallbackMap != null && mCallbackMap.size() >= 1) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback cb : mCallbackMap.values()) {
                        cb.onWhiteListChanged();
                    }
                }
            });

        }
    }

    /**
     * Chooses the list the same way as add and remove: userId 6 for hybrid, 999 for
     * double-instance, otherwise normal. A list that has not loaded yet gives false.
     */
    public boolean isPkgProtected(String pkgName, int userId) {
        if (userId == SPEED_UP_APP_TYPE_HYBRID) {
            if (mHyBridAppSpeedUpWhiteList == null) {
                return false;
            }
            return mHyBridAppSpeedUpWhiteList.contains(pkgName);
        } else if (userId == USER_ID_DOUBLE_APP) {
            if (mDoubleAppSpeedUpWhiteList == null) {
                return false;
            }
            return mDoubleAppSpeedUpWhiteList.contains(pkgName);
        } else {
            if (mSpeedUpWhiteList == null) {
                return false;
            }
            return mSpeedUpWhiteList.contains(pkgName);
        }
    }

    public boolean isAutoStartApp(String pkgName) {
        if (mAutoStartList == null) {
            return false;
        }
        return mAutoStartList.contains(pkgName);
    }

    public boolean isPkgHidedInVisitorMode(String pkgName) {
        if (mHideIconList == null) {
            return false;
        }
        return mHideIconList.contains(pkgName);
    }

    public void destroy() {
        try {
            final ContentResolver resolver = mContext.getContentResolver();
            resolver.unregisterContentObserver(mSpeedUpWhiteListObserver);
            resolver.unregisterContentObserver(mAutoStartListObserver);
            resolver.unregisterContentObserver(mSoftwareLockListObserver);
            LogUtils.e(TAG, "destroy");
            // A single unregisterReceiver call covers all three filters this object was registered
            // with.
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "unregisterReceiver occurs an internal error.");
        }

        if (mHandlerThread != null) {
            // quitSafely lets messages already due finish before the handler thread stops.
            mHandlerThread.quitSafely();
        }
    }

    private void getSoftwareLockApps() {
        // Clears the existing list object rather than replacing it, so mBlurAnywayList built from
        // it earlier keeps its own copy.
        if (mSoftwareLockAppsList == null) {
            LogUtils.d(TAG, "getSoftwareLockApps mSoftwareLockAppsList is null");
            mSoftwareLockAppsList = new ArrayList<>();
        } else {
            mSoftwareLockAppsList.clear();
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            String selection = "locked=?";
            String[] selectionArgs = {"1"};
            cursor = contentResolver.query(SOFTWARE_LOCK_LIST_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                int dualColumnIndex = cursor.getColumnIndex("dual");
                int packageNameColumnIndex = cursor.getColumnIndex("packagename");
                mIsSupportCloneTaskBlur = isSettingsSupportDual(mContext) && isServiceSupportDual(mContext);
                while (cursor.moveToNext()) {
                    // Entries become, for example, "pkg|1" when clone-task blur is supported and
                    // both columns exist. Otherwise only the package name is stored, and rows
                    // without a packagename column are skipped.
                    if (mIsSupportCloneTaskBlur && dualColumnIndex > -1 && packageNameColumnIndex > -1) {
                        mSoftwareLockAppsList.add(cursor.getString(packageNameColumnIndex) + "|" + cursor.getString(dualColumnIndex));
                    } else {
                        if (packageNameColumnIndex > -1) {
                            mSoftwareLockAppsList.add(cursor.getString(packageNameColumnIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called for package removals. Updates are ignored, and a removed package is dropped from the
     * self list and the list is re-saved.
     */
    private void updateSelfPrivacyList(String packageName, boolean isReplacing) {
        LogUtils.i(TAG, "blur >>> updateSelfPrivacyList, replacing = " + isReplacing);
        if (isReplacing) {
            return;
        }
        if (packageName != null && mSelfPrivacyList.contains(packageName)) {
            mSelfPrivacyList.remove(packageName);
            saveSelfPrivacyPkgnames(mSelfPrivacyList);
        }
    }

    private void insertSpeedUpList(List<String> pkgNameList) {
        if (pkgNameList != null && !pkgNameList.isEmpty()) {
            for (String pkgName : pkgNameList) {
                addAppToSpeedUpWhiteList(pkgName, USER_ID_SINGLE_APP, 0);
            }
        }
    }

    /**
     * Iterates over a copy because removeAppFromSpeedUpWhiteList removes from mSpeedUpWhiteList
     * during the loop.
     */
    private void clearSpeedUpList() {
        if (mSpeedUpWhiteList != null && !mSpeedUpWhiteList.isEmpty()) {
            List<String> tempList = new ArrayList<>();
            tempList.addAll(mSpeedUpWhiteList);
            for (String pkgName : tempList) {
                removeAppFromSpeedUpWhiteList(pkgName, USER_ID_SINGLE_APP);
            }
        }
    }

    /**
     * Restores the normal list by deleting every current entry and inserting the given ones, each
     * through the in-memory list and queued provider writes.
     */
    public void setSpeedUpWhiteListForRestore(List<String> list) {
        if (mSpeedUpWhiteList == null) {
            mSpeedUpWhiteList = new ArrayList<>();
        }
        clearSpeedUpList();
        insertSpeedUpList(list);
    }

    public boolean isSoftwareLockApp(String pkgName) {
        return isSoftwareLockApp(pkgName, false);
    }

    private void updateSoftwareLockAppsForRecents() {
        LogUtils.d(TAG, "blur >>> updateSoftwareLockAppsForRecents");
        // A CopyOnWriteArrayList so that isSoftwareLockApp can read it while the unlock loop
        // removes entries.
        mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
    }

    /**
     * Returns an empty list when nothing is built yet. A later rebuild replaces the field, so a
     * returned list is not updated afterwards.
     */
    public List<String> getSoftwareLockAppsTempLockList() {
        if (mSoftwareLockAppsTempLockList == null) {
            mSoftwareLockAppsTempLockList = new ArrayList<>();
        }
        return mSoftwareLockAppsTempLockList;
    }

    /**
     * 打印防窥相关列表
     */
    @Deprecated
    public void printLists(String tag) {
        LogUtils.d(TAG, "blur >>> printList - " + tag
                + "\n mBlurAnywayList=" + mBlurAnywayList
                + "\n mSoftwareLockAppsTempUnlockList=" + mSoftwareLockAppsTempUnlockList
                + "\n mSoftwareLockAppsTempLockList=" + mSoftwareLockAppsTempLockList
                + "\n mDynamicPrivacyAppList=" + mDynamicPrivacyAppList
                + "\n mSoftwareLockAppsList=" + mSoftwareLockAppsList
                + "\n mSelfPrivacyList=" + mSelfPrivacyList
                + "\n mPrivacyList=" + mPrivacyList);
    }

    public void fetchHideIconListIfNeeded() {
        if (mHideIconList == null || mHideIconList.size() == 0) {
            updateHideIconList();
        }
    }

    public List<String> getmDynamicPrivacyAppList() {
        return mDynamicPrivacyAppList;
    }

    /**
     * Compares the pid as a string against the pids recorded from bluetooth connection broadcasts.
     */
    public boolean isAppWithBlueConnect(String pid) {
        LogUtils.d(TAG, "isAppWithBlueConnect,pid:" + pid + " -- mBluePidList:" + mBluePidList);
        return mBluePidList.contains(pid);
    }

    public List<String> getClosedRecentBlurPkgList() {
        if (mClosedRecentBlurPkgList == null) {
            mClosedRecentBlurPkgList = new ArrayList<>();
        }
        return mClosedRecentBlurPkgList;
    }

    /**
     * Appends the package to the ';'-joined string, so an empty value "" plus "a" gives "a" and
     * then "a;b". It also adds the package to memory, so the next predefined lookup drops it.
     */
    public void closePrivacyForPackageByUser(String pkgName) {
        LogUtils.i(TAG, "blur >>> closePrivacyForPackageByUser pkg = " + pkgName);
        String closedPrivacyPkgs = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
        SharedPreferences.Editor editor = mPrivacySp.edit();
        if(TextUtils.isEmpty(closedPrivacyPkgs)) {
            closedPrivacyPkgs = pkgName;
        } else {
            closedPrivacyPkgs = closedPrivacyPkgs + ";" + pkgName;
        }
        editor.putString(KEY_CLOSED_PRIVACY_PKGS, closedPrivacyPkgs);
        editor.apply();
        mClosedRecentBlurPkgList.add(pkgName);
    }

    private void addDefaultProtectPackageList() {
        // Runs only where FeatureUtils reports support for this model. It adds PKG_LINE to both
        // the normal and double-instance lists once, guarded by a preference flag.
        if (!FeatureUtils.isSupportDefaultSpeedupList("PD1832F_EX")) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean isAdded = prefs.getBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, false);
        LogUtils.i(TAG, "addDefaultProtectPackageList, isAdded = " + isAdded);
        if (!isAdded) {
            addAppToSpeedUpWhiteList(PKG_LINE, USER_ID_SINGLE_APP, 0);
            addAppToSpeedUpWhiteList(PKG_LINE, USER_ID_DOUBLE_APP, 0);
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, true);
            spEditor.apply();
        }
    }

    /**
     * When the query returns a cursor, every row for the quick-app package is set to app_type 6.
     * An update of 0 rows, meaning no such row, is only logged.
     */
    private void updateHybridAppType() {
        final ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        try {
            cursor = contentResolver.query(
                    SPEED_UP_WHITE_LIST_CONTENT_URI,
                    null,
                    SPEED_UP_DB_PKG_NAME + "=?",
                    new String[]{"com.quickapp.center"},
                    null);
            if (cursor != null) {
                values.put(SPEED_UP_DB_APP_TYPE, SPEED_UP_APP_TYPE_HYBRID);
                if (contentResolver.update(
                        SPEED_UP_WHITE_LIST_CONTENT_URI,
                        values,
                        SPEED_UP_DB_PKG_NAME + "=?",
                        new String[]{"com.quickapp.center"})
                        == 0) {
                    Logger.debug(TAG, "hybrid appType update fail");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects each projected column of every row, skipping values already present. For example,
     * rows a, b, a give [a, b]. Errors are logged and the list so far is returned, so the result
     * is never null.
     */
    private List<String> queryDatabase(Uri url, String[] projection,
                                       String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.d(TAG, "queryDatabase >>> uri = " + url);
        final List<String> list = new ArrayList<String>();
        final ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(url, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < projection.length; i++) {
                        String item = cursor.getString(i);
                        if (!list.contains(item)) {
                            LogUtils.d(TAG, "queryDatabase >>> insert [" + item + "] to list");
                            list.add(item);
                        }
                    }
                }
            } else {
                LogUtils.w(TAG, "queryDatabase >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDatabase >>> error!");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close cursor >>> error!" + e);
                }
            }
        }
        return list;
    }
}
