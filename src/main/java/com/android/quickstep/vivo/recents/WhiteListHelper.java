/*
 * Keeps in-memory copies of several per-package lists used by recents, and decides through
 * shoulBlur and isSoftwareLockApp which task thumbnails are blurred or treated as locked. A single
 * lazily created instance owns a background HandlerThread. Its Handler H runs every provider query
 * and write, the content observers and the queued list refreshes. Broadcasts arrive in onReceive
 * and are either handled inline or forwarded to H as messages. Speed-up white lists are mirrored
 * to a content provider, privacy lists are kept in SharedPreferences, and config lists come from a
 * unified config provider with XML fallbacks; registered Callback objects are notified on the main
 * thread.
 */
package com.android.quickstep.vivo.recents;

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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.vivo.recents.utils.BlackSwitchersUtils;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.vivo.recents.utils.PrivacyAppsUtils;
import com.android.quickstep.vivo.recents.utils.RecentUtils;
import com.android.quickstep.vivo.recents.utils.UpgradeCompatibility;
import com.android.quickstep.vivo.recents.utils.XmlFileUtils;
import com.evmerel.launcher2.window.WindowAlphaController;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MSG_UPDATE_LIST 需要更新哪个白名单，具体参考后面定义的ARG_ALL，ARG_SPEED_UP_WHITE_LIST等常量
 */
public class WhiteListHelper extends BroadcastReceiver {
    private final static String TAG = "WhiteListHelper";
    private final static String PACKAGENAME_WECHAT = "com.tencent.mm";

    private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
    private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
    private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
    private static final String AUTO_START_DB_PKG_NAME = "pkgname";
    private static final String INDEPENDENT_AUTO_START_DB_PKG_NAME = "pkgname";
    /**
     * Row filter for the permission-manager provider query: only rows whose currentstate is 0 come
     * back as auto-start packages.
     */
    private static final String INDEPENDENT_AUTO_START_DB_SELECTION = "currentstate=0";
    private static final String HIDE_ICON_DB_PKG_NAME = "pkgname";
    private static final String HIDE_ICON_DB_SELECTION = "hided=1";

    /**
     * This column splits one table into three speed-up lists. updateSpeedUpWhiteList queries it
     * with app_type 0, 6 and 5, and every insert and delete sets or matches it.
     */
    private static final String SPEED_UP_DB_APP_TYPE = "app_type";
    private static final int SPEED_UP_APP_TYPE_NORMAL = 0;
    private static final int SPEED_UP_APP_TYPE_DOUBLE_INSTANCE = 5;
    private static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    /**
     * Selector values shared by the speed-up API. 999 selects the clone-app list. Any value other
     * than 999 or SPEED_UP_APP_TYPE_HYBRID falls through to the single-app list, so 0 is just the
     * default case.
     */
    private static final int USER_ID_SINGLE_APP = 0;
    private static final int USER_ID_DOUBLE_APP = 999;

    /**
     * Values for Message.arg1 of MSG_UPDATE_LIST, dispatched by handleUpdateList.
     * ARG_SELF_PRIVACY_LIST is only attached to MSG_REMOVE_FROM_PRIVACY_LIST, and H never reads
     * arg1 for that message.
     */
    private static final int ARG_SPEED_UP_WHITE_LIST = 1;
    private static final int ARG_AUTO_START_LIST = 2;
    private static final int ARG_HIDE_ICON_LIST = 3;
    private static final int ARG_PRIVACY_LIST = 4;
    private static final int ARG_ALL = 5;
    private static final int ARG_SELF_PRIVACY_LIST = 6;

    // Launcher用于从超级隐私获取数据的sp文件
    public static final String SELF_PRIVACY_PREFS_NAME = "upslide_self_privacy_apps";
    public static final String SELF_PRIVACY_COUNT_KEY = "upslide_self_privacy_count";

    private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI = Uri.parse("" +
            "content://com.vivo.upslide.speedup.provider/speedupwhitelist");
    private static final Uri AUTO_START_LIST_CONTENT_URI = Uri.parse("" +
            "content://" + AUTHORITY + "/forbidbgstartappslist");
    private static final Uri AUTO_START_LIST_CONTENT_URI_INDEPENDENCE = Uri.parse("" +
            "content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
    private static final Uri HIDE_ICON_LIST_CONTENT_URI = Uri.parse("" +
            "content://com.android.settings.applications.hideappprovider/hideapps_list");

    private static final String WEATHER_PACKAGE = "com.vivo.weather";
    private static final String WEATHER_EXTRA_PACKAGE = "com.vivo.weather.provider";

    public final static String CONNECTION_STATUS = "status";
    public static final String REGITION_APP = "regition_app";
    public static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth" +
            ".gatt.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action" +
            ".ACL_DISCONNECTED";
    public static final String ACTION_BLE_ACL_DISCONNECTED = "android.bluetooth.adapter.action" +
            ".BLE_ACL_DISCONNECTED";

    /**
     * Message codes for H. The handler matches the first three by their literal values 1000, 1001
     * and 1002, so renumbering these constants also means editing H.handleMessage.
     */
    private static final int MSG_UPDATE_LIST = 1000;
    private static final int MSG_INSERT_TO_SPEED_UP_WHITE_LIST = 1002;
    private static final int MSG_DELETE_FROM_SPEED_UP_WHITE_LIST = 1001;
    private static final int MSG_DO_COMPATIBILITY = 1003;
    private static final int MSG_REMOVE_FROM_PRIVACY_LIST = 1004;

    private static final String MIRACAST_STATE_CONTENT = "vscreen_bg_mirroring";
    private static final int MIRACAST_STATE_OFF = 0;
    private static final int MIRACAST_STATE_ON = 1;

    /**
     * Both are created in startWhiteListThread before anything in the constructor posts to
     * mHandler. Every observer callback and queued update runs on this one thread, so work is
     * processed strictly in send order.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private ContentObserver mSpeedUpWhiteListObserver;
    private ContentObserver mAutoStartListObserver;
    private ContentObserver mHideIconListObserver;
    private ContentObserver mMiraCastObserver;

    /**
     * Replaced wholesale by updateSpeedUpWhiteList from provider rows with app_type 0, 6 and 5
     * respectively. They stay null until the first refresh, and add or remove calls made while a
     * list is null are ignored.
     */
    private List<String> mSpeedUpWhiteList;
    private List<String> mHyBridAppSpeedUpWhiteList;
    private List<String> mDoubleAppSpeedUpWhiteList;
    private List<String> mAutoStartList;
    /**
     * Fixed at construction. It selects which provider and query feed mAutoStartList, and which
     * URI the auto-start observer watches.
     */
    private boolean mIsPermissionManagerAppExisted;
    private List<String> mHideIconList;
    /**
     * Predefined privacy packages from the unified config provider or its XML fallback.
     * getPredefinedPrivacyPkgs strips mClosedRecentBlurPkgList out of this list in place.
     */
    private List<String> mPrivacyList = new ArrayList<>();
    /**
     * Packages the user turned predefined blurring off for, rebuilt from the semicolon-joined
     * string stored under KEY_CLOSED_PRIVACY_PKGS.
     */
    private List<String> mClosedRecentBlurPkgList = new ArrayList<>();

    /**
     * Assigned in recoverPrivacyListFromSp and cachePrivacyList. closePrivacyForPackageByUser and
     * updateClosedRecentBlurPkgList read it directly, so one of those methods must have run first.
     */
    private SharedPreferences mPrivacySp;
    private static final String PRIVACY_SP_NAME = "privacy_apps";
    private static final String KEY_DYNAMIC_PRIVACY_APP_LIST = "dynamic_privacy_app_list";
    private static final String KEY_BLUR_ANYWAY_SET = "blur_anyway_set";
    private static final String KEY_PRIVACY_APP_RECOVERED = "privacy_app_recovered";
    private static final String KEY_DEFAULT_PROTECT_APPS_ADDED = "default_protect_apps_added";
    private static final String KEY_CLOSED_PRIVACY_PKGS = "pkgs_has_closed_privacy";

    private static final String PRIVACY_SETTING_SP_NAME = "privacy_settings";
    private static final String RECENT_DYNAMIC_PRIVACY_SETTING = "recent_dynamic_privacy_setting";

    /**
     * mDynamicPrivacyAppList holds packages marked by HANDLE_PRIVACY_LIST broadcasts that do not
     * come from the software lock. mBlurAnywayList holds packages from the software lock sent with
     * blur_anyway set. cachePrivacyList persists both as string sets.
     */
    private List<String> mDynamicPrivacyAppList = new ArrayList<>();
    private List<String> mBlurAnywayList = new ArrayList<>();

    /**
     * Refreshed from the privacy_settings preferences by updateRecentsSettings, which
     * isRecentsBlurApp calls on every check. Both default to true when their keys are absent.
     */
    private boolean mIsPrivacySettingOn = true;
    private boolean mIsDynamicSettingOn = true;

    private SharedPreferences mSelfPrivacySp;
    /**
     * User-chosen privacy packages. They are loaded from and saved to SELF_PRIVACY_PREFS_NAME as a
     * count plus one entry per index.
     */
    private List<String> mSelfPrivacyList;

    /**
     * mSwitcherBlackList comes from updateProhibitedMenus. mBluePidList holds decimal pid strings
     * reported by Bluetooth connection broadcasts.
     */
    private List<String> mSwitcherBlackList = new ArrayList<>();
    private List<String> mBluePidList = new ArrayList<>();

    private Context mContext;

    private static final Object sLock = new Object();
    private static WhiteListHelper sInstance;

    /**
     * Component names in package/class form. isRecentsBlurApp blurs a task whose top activity
     * equals one of these exactly, but only while the dynamic privacy setting is on.
     */
    private static final List<String> MONEY_ACTIVITIES = Arrays.asList(
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallIndexUIv2",
            "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallWalletUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.WalletBalanceManagerUI",
            "com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.lqt.WalletLqtDetailUI"
    );


    //手机密码应用锁
    public static final String SOFTWARE_LOCK_AUTHORITY = "com.vivo.settings.secretprovider";
    public static final  Uri SOFTWARE_LOCK_LIST_URI = Uri.parse("content://" + SOFTWARE_LOCK_AUTHORITY + "/software_lock_app_list");
    /**
     * mSoftwareLockAppsList mirrors rows with locked=1 from SOFTWARE_LOCK_LIST_URI.
     * mSoftwareLockAppsTempLockList is the copy of mBlurAnywayList that isSoftwareLockApp checks,
     * minus packages reported as temporarily unlocked. With mIsSupportCloneTaskBlur set, entries
     * take the form pkg|dual, e.g. com.example.app|1 for the clone user.
     */
    private List<String>                 mSoftwareLockAppsList;
    private List<String>                 mSoftwareLockAppsTempLockList;
    private List<String>                 mSoftwareLockAppsTempUnlockList;
    private boolean                      mIsSupportCloneTaskBlur;
    private ContentObserver              mSoftwareLockListObserver;

    // 默认保护的包名
    public static final String PKG_LINE = "jp.naver.line.android";

    /**
     * Keyed by the owner object, so registering twice with the same key replaces the earlier
     * callback. The callbacks are invoked through mMainHandler.
     */
    private HashMap<Object, Callback> mCallbackMap = new HashMap<>();

    /**
     * Moves callback delivery from the worker thread or the receiver onto the main looper.
     */
    private Handler                        mMainHandler                    = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, so the singleton does not keep the caller alive. Order
     * matters: the worker thread must exist before processSpeedUpDbCompatibility, the observers
     * and initData use mHandler. Because H handles messages in order, the one-time database
     * migration finishes before the ARG_ALL refresh that initData queues.
     */
    private WhiteListHelper(Context context) {
        mContext = context.getApplicationContext();
        mIsPermissionManagerAppExisted = isPermissionManagerAppExisted();
        LogUtils.d(TAG, "WhiteListHelper >>> mIsPermissionManagerAppExisted = "
                + mIsPermissionManagerAppExisted);

        startWhiteListThread();
        processSpeedUpDbCompatibility();
        // A failure while registering observers is logged and swallowed, so the receiver
        // registration and the initial data load still happen.
        try {
            registerContentObservers();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "Initialization occurs an internal error.");
        }
        registerBroadcastReceiver();
        initData();
    }

    /**
     * Double-checked creation under sLock. Once the instance exists, the Context passed on later
     * calls is ignored.
     */
    public static WhiteListHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new WhiteListHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false while mHideIconList is null; otherwise it is a plain membership test.
     */
    public boolean isPkgHidedInVisitorMode(String pkg) {
        if (mHideIconList == null) {
            return false;
        }
        return mHideIconList.contains(pkg);
    }

    /**
     * arg picks the list. SPEED_UP_APP_TYPE_HYBRID (6) checks the hybrid list, USER_ID_DOUBLE_APP
     * (999) the clone list, and anything else, such as 0, the single-app list. Returns false while
     * the chosen list has not been loaded.
     */
    public boolean isPkgProtected(String pkgName, int arg) {
        if (arg == SPEED_UP_APP_TYPE_HYBRID) { // 多应用
            return mHyBridAppSpeedUpWhiteList != null
                    && mHyBridAppSpeedUpWhiteList.contains(pkgName);
        } else if (arg == USER_ID_DOUBLE_APP) { // 分身应用
            return mDoubleAppSpeedUpWhiteList != null
                    && mDoubleAppSpeedUpWhiteList.contains(pkgName);
        } else { // 单应用
            return mSpeedUpWhiteList != null
                    && mSpeedUpWhiteList.contains(pkgName);
        }
    }

    public List<String> getSpeedUpWhiteList(){
        return mSpeedUpWhiteList;
    }

    public List<String> getSwitcherBlackList() {
        return mSwitcherBlackList;
    }

    /**
     * The pid must be passed as its decimal string, matching how onReceive stores it.
     */
    public boolean isAppWithBlueConnect(String pid) {
        LogUtils.d(TAG, "isAppWithBlueConnect,pid:" + pid + " -- mBluePidList:" + mBluePidList);
        return mBluePidList.contains(pid);
    }

    /**
     * Returns false until the first auto-start refresh has assigned the list.
     */
    public boolean isAutoStartApp(String pkg) {
        if (mAutoStartList == null) {
            return false;
        }
        return mAutoStartList.contains(pkg);
    }

    /**
     * Updates the in-memory list first, so reads see the change at once. It then queues
     * MSG_INSERT_TO_SPEED_UP_WHITE_LIST so the provider write happens on the worker thread.
     * Duplicates and not-yet-loaded lists are skipped and send no message. It is synchronized with
     * removeAppFromSpeedUpWhiteList and updateSpeedUpWhiteList, which replaces these lists.
     */
    public synchronized void addAppToSpeedUpWhiteList(String pkgName, int arg) {
        LogUtils.i(TAG, "addAppToSpeedUpWhiteList >>> pkgName = " + pkgName +
                " userId = " + arg);

        if (arg == SPEED_UP_APP_TYPE_HYBRID) { // 多应用
            if (mHyBridAppSpeedUpWhiteList != null &&
                    !mHyBridAppSpeedUpWhiteList.contains(pkgName)) {
                mHyBridAppSpeedUpWhiteList.add(pkgName);
                Message localMessage = Message.obtain();
                localMessage.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);
            }
        } else if (arg == USER_ID_DOUBLE_APP) { // 分身应用
            if (mDoubleAppSpeedUpWhiteList != null &&
                    !mDoubleAppSpeedUpWhiteList.contains(pkgName)) {
                mDoubleAppSpeedUpWhiteList.add(pkgName);
                Message localMessage = Message.obtain();
                localMessage.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);
            }
        } else { // 单应用
            if (mSpeedUpWhiteList != null && !mSpeedUpWhiteList.contains(pkgName)) {
                mSpeedUpWhiteList.add(pkgName);
                Message localMessage = Message.obtain();
                localMessage.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);

                // 天气的特殊处理
                List<String> specialList = null;
                // Adding WEATHER_PACKAGE also adds WEATHER_EXTRA_PACKAGE. That second message
                // leaves arg1 at 0 from Message.obtain, so H inserts the extra package with
                // SPEED_UP_APP_TYPE_NORMAL.
                if (WEATHER_PACKAGE.equals(pkgName)) {
                    specialList = new ArrayList<>();
                    specialList.add(WEATHER_EXTRA_PACKAGE);
                    mSpeedUpWhiteList.add(WEATHER_EXTRA_PACKAGE);
                }
                if (specialList != null) {
                    Message localMessage2 = Message.obtain();
                    localMessage2.what = MSG_INSERT_TO_SPEED_UP_WHITE_LIST;
                    localMessage2.obj = WEATHER_EXTRA_PACKAGE;
                    mHandler.sendMessage(localMessage2);
                }
            }
        }
    }

    /**
     * Mirrors addAppToSpeedUpWhiteList: it removes the package by index from the selected list and
     * queues MSG_DELETE_FROM_SPEED_UP_WHITE_LIST with the same arg.
     * deleteFromSpeedUpWhiteListDatabase maps that arg back to an app_type. Absent packages and
     * unloaded lists produce no message.
     */
    public synchronized void removeAppFromSpeedUpWhiteList(String pkgName, int arg) {
        LogUtils.i(TAG, "removeAppFromSpeedUpWhiteList >>> pkgName = " + pkgName +
                " userId = " + arg);

        if (arg == SPEED_UP_APP_TYPE_HYBRID) { // 多应用
            if (mHyBridAppSpeedUpWhiteList != null &&
                    mHyBridAppSpeedUpWhiteList.contains(pkgName)) {
                mHyBridAppSpeedUpWhiteList.remove(mHyBridAppSpeedUpWhiteList.indexOf(pkgName));
                Message localMessage = Message.obtain();
                localMessage.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);
            }
        } else if (arg == USER_ID_DOUBLE_APP) { // 分身应用
            if (mDoubleAppSpeedUpWhiteList != null &&
                    mDoubleAppSpeedUpWhiteList.contains(pkgName)) {
                mDoubleAppSpeedUpWhiteList.remove(mDoubleAppSpeedUpWhiteList.indexOf(pkgName));
                Message localMessage = Message.obtain();
                localMessage.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);
            }
        } else { // 单应用
            if (mSpeedUpWhiteList != null && mSpeedUpWhiteList.contains(pkgName)) {
                mSpeedUpWhiteList.remove(mSpeedUpWhiteList.indexOf(pkgName));
                Message localMessage = Message.obtain();
                localMessage.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                localMessage.obj = pkgName;
                localMessage.arg1 = arg;
                mHandler.sendMessage(localMessage);

                // 天气的特殊处理
                List<String> specialList = null;
                // Removing WEATHER_PACKAGE removes WEATHER_EXTRA_PACKAGE too. Its delete message
                // carries arg1 0, so only the app_type 0 row for it is deleted.
                if (WEATHER_PACKAGE.equals(pkgName)) {
                    specialList = new ArrayList<>();
                    specialList.add(WEATHER_EXTRA_PACKAGE);
                    mSpeedUpWhiteList.remove(WEATHER_EXTRA_PACKAGE);
                }
                if (specialList != null) {
                    Message localMessage2 = Message.obtain();
                    localMessage2.what = MSG_DELETE_FROM_SPEED_UP_WHITE_LIST;
                    localMessage2.obj = WEATHER_EXTRA_PACKAGE;
                    mHandler.sendMessage(localMessage2);

                }
            }
        }

    }

    /**
     * Callbacks get onWhiteListChanged after each speed-up refresh and onPrivacyListChanged after
     * HANDLE_PRIVACY_LIST broadcasts, always on the main thread.
     */
    public void registerCallback(Object key, Callback callback) {
        mCallbackMap.put(key, callback);
    }

    public void unregisterCallback(Object key) {
        mCallbackMap.remove(key);
    }

    /**
     * Unregisters the speed-up, auto-start and software-lock observers, then every filter this
     * receiver was registered with. An exception skips the remaining unregister calls, but the
     * thread is still quit. quitSafely lets messages already queued finish before the looper
     * stops.
     */
    public void destroy() {
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.unregisterContentObserver(mSpeedUpWhiteListObserver);
            contentResolver.unregisterContentObserver(mAutoStartListObserver);
            contentResolver.unregisterContentObserver(mSoftwareLockListObserver);
            LogUtils.e(TAG, "destroy");
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "unregisterReceiver occurs an internal error.");
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        int type = -1;
        String action = paramIntent.getAction();
        LogUtils.i(TAG, "blur >>> onReceive >>> action = " + action);
        switch (action) {
            case "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_" +
                    "ControlCentre": // 隐私列表更新
                type = 0;
                break;
            case "vivo.intent.action.PRIVACY_APP_STATE_CHANGE": // 隐私应用状态改变
                type = 1;
                break;
            case "vivo.intent.action.HANDLE_PRIVACY_LIST": // 某个应用隐私状态设置
                type = 2;
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                type = 3;
                break;
            case "android.intent.action.PACKAGE_ADDED":
                type = 4;
                break;
            case "android.intent.action.PACKAGE_CHANGED":
                type = 5;
                break;
            case "android.intent.action.PACKAGE_REPLACED":
                type = 6;
                break;
            case "android.intent.action.BOOT_COMPLETED":
                type = 7;
                break;
            case ACTION_CONNECTION_STATE_CHANGED:
                type = 8;
                break;
            case ACTION_BLE_ACL_DISCONNECTED:
                type = 9;
                break;
            case ACTION_ACL_DISCONNECTED:
                type = 10;
                break;
        }
        Message message;
        switch (type) {
            // The unified config has finished updating, so the predefined privacy apps and
            // prohibited menus are reloaded on the worker thread.
            case 0:
                message = Message.obtain();
                message.what = MSG_UPDATE_LIST;
                message.arg1 = ARG_PRIVACY_LIST;
                mHandler.sendMessage(message);
                break;
            case 1:
                // The extra's key depends on clone support, so in clone mode the entries come in
                // pkg|dual form and match mSoftwareLockAppsTempLockList. A missing extra gives
                // null, which onSoftwareLockAppsStateChanged treats as nothing unlocked.
                mSoftwareLockAppsTempUnlockList = paramIntent.getStringArrayListExtra(
                        mIsSupportCloneTaskBlur ? "unlock_pkg_dual_list" : "unlock_pkg_list");
                LogUtils.d(TAG, "unlock_pkg_list=" + mSoftwareLockAppsTempUnlockList);
                onSoftwareLockAppsStateChanged();
                break;
            case 2:
                boolean fromSoftwareLock = paramIntent.getBooleanExtra("from_software_lock", false);
                List<String> pkgList;
                LogUtils.d(TAG, "mIsSupportCloneTaskBlur = " + mIsSupportCloneTaskBlur + ",fromSoftwareLock=" + fromSoftwareLock);
                // In clone mode, a software-lock sender is read only from package_dual_list.
                // Otherwise package_list is read and an optional single package extra is appended,
                // so an intent carrying only package still yields a one-element list.
                if (mIsSupportCloneTaskBlur && fromSoftwareLock) {
                    pkgList = paramIntent.getStringArrayListExtra("package_dual_list");
                } else {
                    pkgList = paramIntent.getStringArrayListExtra("package_list");
                    if (pkgList == null) {
                        pkgList = new ArrayList<>();
                    }
                    String package1 = paramIntent.getStringExtra("package");
                    if (package1 != null) {
                        pkgList.add(package1);
                    }
                }
                LogUtils.d(TAG, "pkgList = " + pkgList);
                if (pkgList != null && pkgList.size() > 0) {
                    boolean isInsert        = paramIntent.getBooleanExtra("to_insert", false);
                    boolean isPkgBlurAnyway = paramIntent.getBooleanExtra("blur_anyway", false);
                    LogUtils.d(TAG, "blur >>> pkgList=" + pkgList + ", toInsert=" + isInsert + ", blurAnyway=" + isPkgBlurAnyway + ", fromSoftwareLock=" + fromSoftwareLock);

                    // to_insert selects insertion. When the extra is absent it defaults to false,
                    // so the broadcast removes the listed packages.
                    if (isInsert) {
                        insertPrivacyPackage(pkgList, isPkgBlurAnyway, fromSoftwareLock);
                    } else {
                        removePrivacyPackage(pkgList, fromSoftwareLock);
                    }
                }

                // Listeners are notified even when the package list was empty or missing. The loop
                // runs on the main looper.
                if (mCallbackMap != null && mCallbackMap.size() >= 1) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Callback callback : mCallbackMap.values()) {
                                callback.onPrivacyListChanged();
                            }
                        }
                    });
                }
                break;
            case 3: {
                // For a package URI, the scheme-specific part is the package name. The removal is
                // queued for H, which keeps the self-privacy entry when EXTRA_REPLACING marks an
                // update.
                Uri data = paramIntent.getData();
                if (data == null) return;
                String pkg = data.getSchemeSpecificPart();
                boolean replacing = paramIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                message = Message.obtain();
                message.what = MSG_REMOVE_FROM_PRIVACY_LIST;
                message.arg1 = ARG_SELF_PRIVACY_LIST;
                Bundle bundle = new Bundle();
                bundle.putString("pkg", pkg);
                bundle.putBoolean("replacing", replacing);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
            // There is no break after the removed case, so a removal also continues here and
            // RecentsModel.onPackageChanged hears about removed packages as well.
            case 4:
            case 5:
            case 6:
                Intent intent = paramIntent;
                if (intent.getData() != null) {
                    RecentsModel.INSTANCE.get(mContext).onPackageChanged(intent.getData().getSchemeSpecificPart());
                }
                break;
            case 7: // 重启完成刷新自定义隐私列表
                // BOOT_COMPLETED reloads the auto-start list and, through
                // recoverPrivacyListFromSp, the persisted privacy lists. That method restores them
                // only once sys.boot_completed reads 1.
                message = Message.obtain();
                message.what = MSG_UPDATE_LIST;
                message.arg1 = ARG_AUTO_START_LIST;
                mHandler.sendMessage(message);
                break;
            case 8:
                // Status 0 removes the pid; any other status adds it once. An intent without
                // REGITION_APP yields -1 and is ignored. Example: status 2 with pid 1234 adds
                // "1234", and a later status 0 with pid 1234 removes it.
                int status = paramIntent.getIntExtra(CONNECTION_STATUS, 0);
                int bluePid = paramIntent.getIntExtra(REGITION_APP, -1);
                if (bluePid != -1) {
                    String pid = String.valueOf(bluePid);
                    if (status == 0) {
                        mBluePidList.remove(pid);
                    } else {
                        if (!mBluePidList.contains(pid)) {
                            mBluePidList.add(pid);
                        }
                    }
                }
                LogUtils.d(TAG, "BlueConnectionStatus changed:"
                        + status + ",bluePid:" + bluePid);
                break;
            case 9:
            case 10:
                // Either disconnect action clears every tracked pid, whichever device
                // disconnected.
                mBluePidList.clear();
                LogUtils.d(TAG, "clear blue list");
            default:
                break;
        }
    }

    /**
     * Reads a boolean meta-data flag from the settings package manifest. A missing package,
     * missing meta-data or any lookup exception gives false. Together with isServiceSupportDual
     * this decides mIsSupportCloneTaskBlur.
     */
    private static boolean isSettingsSupportDual(Context context) {
        if (context == null) {
            return false;
        }

        boolean isSupported = false;
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo info = pkgManager
                    .getApplicationInfo("com.android.settings",
                            PackageManager.GET_META_DATA);

            if (null != info && null != info.metaData) {
                isSupported = info.metaData.getBoolean(
                        "com.vivo.settings.softwarelock.support.dual", false);
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    /**
     * The same check, run against the daemon service package and its own meta-data key.
     */
    private static boolean isServiceSupportDual(Context context) {
        if (context == null) {
            return false;
        }

        boolean isSupported = false;
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo info = pkgManager
                    .getApplicationInfo("com.vivo.daemonService", PackageManager.GET_META_DATA);

            if (null != info && null != info.metaData) {
                isSupported = info.metaData.getBoolean("vivo.softwarelock.support.dual", false);
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    /**
     * Rebuilds mSoftwareLockAppsList in place from rows with locked=1 and recomputes
     * mIsSupportCloneTaskBlur on each non-null query. It expects recoverPrivacyListFromSp to have
     * created mSoftwareLockAppsList. A null cursor leaves the list empty and the clone flag
     * unchanged.
     */
    private void getSoftwareLockApps() {
        mSoftwareLockAppsList.clear();
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SOFTWARE_LOCK_LIST_URI,
                    null, "locked=?", new String[]{"1"}, null);
            if (cursor != null) {
                final int indexDual = cursor.getColumnIndex("dual");
                final int indexPkg = cursor.getColumnIndex("packagename");
                mIsSupportCloneTaskBlur = isSettingsSupportDual(mContext) && isServiceSupportDual(mContext);
                while (cursor.moveToNext()) {
                    // Clone form appends the dual column, so a row with packagename
                    // com.example.app and dual 1 becomes com.example.app|1. Without clone support
                    // or without that column, only the package name is stored.
                    if (mIsSupportCloneTaskBlur && indexDual > -1) {
                        String pkgName = cursor.getString(indexPkg) + "|" + cursor.getString(indexDual);
                        mSoftwareLockAppsList.add(pkgName);
                    } else {
                        // 依旧用原始逻辑
                        String pkgName = cursor.getString(indexPkg);
                        mSoftwareLockAppsList.add(pkgName);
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
     * Queues the full ARG_ALL refresh instead of running it inline, so the constructor returns
     * without touching any provider.
     */
    private void initData() {
        Message localMessage = Message.obtain();
        localMessage.what = MSG_UPDATE_LIST;
        localMessage.arg1 = ARG_ALL;
        mHandler.sendMessage(localMessage);
    }

    /**
     * All observers are built on mHandler, so their onChange runs on the worker thread in sequence
     * with queued messages. They are registered with notifyForDescendants true, so changes to
     * child URIs also trigger a reload.
     */
    private void registerContentObservers() {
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
                // A setting value of 1 means mirroring is on. Any other value, including the
                // default 0 when unset, is reported as off.
                int miracastState = Settings.Secure.getInt(mContext.getContentResolver(),
                        MIRACAST_STATE_CONTENT, 0);
                LogUtils.d(TAG, "onMiraCastStateChanged: state=" + miracastState);
                onMiraCastStateChanged(miracastState == MIRACAST_STATE_ON);
            }
        };
        // The auto-start observer watches the same provider that updateAutoStartList reads from.
        Uri autoStartListUri = mIsPermissionManagerAppExisted ?
                AUTO_START_LIST_CONTENT_URI_INDEPENDENCE : AUTO_START_LIST_CONTENT_URI;
        ContentResolver contentResolver = mContext.getContentResolver();
        contentResolver.registerContentObserver(SPEED_UP_WHITE_LIST_CONTENT_URI, true,
                mSpeedUpWhiteListObserver);
        contentResolver.registerContentObserver(autoStartListUri, true,
                mAutoStartListObserver);
        contentResolver.registerContentObserver(SOFTWARE_LOCK_LIST_URI, true,
                mSoftwareLockListObserver);
        contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(MIRACAST_STATE_CONTENT), true,
                mMiraCastObserver);
    }

    private void onMiraCastStateChanged(boolean miracastOn) {
        RecentsModel recentsModel = RecentsModel.INSTANCE.get(mContext);
        recentsModel.onMiraCastStateChanged(miracastOn);
    }

    /**
     * Resets the temp lock list from mBlurAnywayList, then subtracts the packages just reported as
     * unlocked. Example: blur-anyway [a, b] with unlock list [b] leaves [a]. RecentsModel is
     * notified only when something is still locked.
     */
    private void onSoftwareLockAppsStateChanged() {
        updateSoftwareLockAppsForRecents();
        if (mSoftwareLockAppsTempLockList != null && !mSoftwareLockAppsTempLockList.isEmpty()) {
            if (mSoftwareLockAppsTempUnlockList != null && !mSoftwareLockAppsTempUnlockList.isEmpty()) {
                for (String pkg : mSoftwareLockAppsTempUnlockList) {
                    mSoftwareLockAppsTempLockList.remove(pkg);
                }
            }
            RecentsModel recentsModel = RecentsModel.INSTANCE.get(mContext);
            recentsModel.onSoftwareLockAppsStateChanged();
        }
    }

    /**
     * The looper is taken right after start, so mHandler is usable as soon as this returns.
     */
    private void startWhiteListThread() {
        HandlerThread localHandlerThread = new HandlerThread("white_list_thread");
        localHandlerThread.start();
        mHandler = new H(localHandlerThread.getLooper());
        mHandlerThread = localHandlerThread;
    }

    /**
     * Queued before any other message, so the migration in H finishes before any list refresh.
     */
    private void processSpeedUpDbCompatibility() {
        Message localMessage = Message.obtain();
        localMessage.what = MSG_DO_COMPATIBILITY;
        mHandler.sendMessage(localMessage);
    }

    /**
     * Runs on white_list_thread. The case labels 1000, 1001 and 1002 are the values of
     * MSG_UPDATE_LIST, MSG_DELETE_FROM_SPEED_UP_WHITE_LIST and MSG_INSERT_TO_SPEED_UP_WHITE_LIST.
     */
    class H extends Handler {
        public H(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            Bundle bundle;
            String pkg;
            boolean replacing;
            switch (paramMessage.what) {
                case 1000:
                    int arg = paramMessage.arg1;
                    handleUpdateList(arg);
                    break;
                case 1001:
                    String pkgName = (String) paramMessage.obj;
                    int arg1 = paramMessage.arg1;
                    deleteFromSpeedUpWhiteListDatabase(pkgName, arg1);
                    break;
                case 1002:
                    String pkgName2 = (String) paramMessage.obj;
                    int arg2 = paramMessage.arg1;
                    // Maps the selector in arg1 to the app_type column: 6 stays 6, 999 becomes
                    // SPEED_UP_APP_TYPE_DOUBLE_INSTANCE (5), and any other value becomes 0. The
                    // package name is also written as the process name.
                    if (arg2 == SPEED_UP_APP_TYPE_HYBRID) {
                        insertToSpeedUpWhiteListDatabase(pkgName2, pkgName2,
                                SPEED_UP_APP_TYPE_HYBRID, arg2);
                    } else {
                        insertToSpeedUpWhiteListDatabase(pkgName2, pkgName2,
                                arg2 == USER_ID_DOUBLE_APP ?
                                        SPEED_UP_APP_TYPE_DOUBLE_INSTANCE :
                                        SPEED_UP_APP_TYPE_NORMAL, arg2);
                    }
                    break;
                case MSG_DO_COMPATIBILITY:
                    SharedPreferences sp = android.preference
                            .PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The has_updated flag in the default preferences makes the table migration
                    // run once per install. The speed-up lists are reloaded on every start
                    // regardless.
                    if (!sp.getBoolean("has_updated", false)) {
                        // 将已有的表名称升级
                        UpgradeCompatibility upgradeCompatibility
                                = new UpgradeCompatibility(mContext);
                        upgradeCompatibility.moveDatabasesIfNeeded();
                        upgradeCompatibility.deleteOldData();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("has_updated", true);
                        editor.apply();
                    }
                    updateSpeedUpWhiteList(true);
                    break;
                case MSG_REMOVE_FROM_PRIVACY_LIST:
                    bundle = paramMessage.getData();
                    // A message without data is dropped. Otherwise the package and replacing flag
                    // copied in onReceive decide whether the self-privacy entry is removed.
                    if (bundle == null) {
                        return;
                    }
                    pkg = bundle.getString("pkg");
                    replacing = bundle.getBoolean("replacing");
                    updateSelfPrivacyList(pkg, replacing);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gathers the string value of every projected column of every row into one list, skipping
     * values already present; a two-column projection therefore yields the union of both columns.
     * It never returns null: a null cursor or a query exception gives an empty list. proj must be
     * non-null because its length drives the column loop.
     */
    @SuppressWarnings("SameParameterValue") private List<String> queryDatabase(Uri uri,
                                                                               String[] proj,
                                                                               String selection,
                                                                               String[] selectionArgs,
                                                                               String sortOrder) {
        LogUtils.d(TAG, "queryDatabase >>> uri = " + uri);
        List<String> pkgList = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, proj, selection, selectionArgs,
                    sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < proj.length; i++) {
                        String pkgName = cursor.getString(i);
                        if (!pkgList.contains(pkgName)) {
                            LogUtils.d(TAG, "queryDatabase >>> insert [" + pkgName + "]"
                                    + " to list");
                            pkgList.add(pkgName);
                        }
                    }
                }
            } else {
                LogUtils.w(TAG, "queryDatabase >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDatabase >>> error!");
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "close cursor >>> error!" + e);
            }
        }
        return pkgList;
    }

    /**
     * Writes one row with the package name in both the package and process columns. Returns true
     * only if the provider returned a row URI. Failures are logged, not rethrown, so the caller's
     * in-memory list still holds the package.
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean insertToSpeedUpWhiteListDatabase(String pkgName,
                                                     String pkgAlias, int type, int userId) {
        boolean result = false;
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        contentValues.put(SPEED_UP_DB_PKG_NAME, pkgName);
        contentValues.put(SPEED_UP_DB_PROCESS_NAME, pkgAlias);
        contentValues.put(SPEED_UP_DB_APP_TYPE, type);
        try {
            if (contentResolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI, contentValues) != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "insertToSpeedUpWhiteListDatabase error!");
            e.printStackTrace();
        }
        LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> pkgName = " + pkgName +
                " userId = " + userId + ", success = " + result);
        return result;
    }

    /**
     * Deletes only rows matching both package name and app_type, so removing the clone entry
     * leaves the single-app row of the same package. Returns the provider's count, or -1 when the
     * delete threw. userId takes the same selectors as isPkgProtected.
     */
    private int deleteFromSpeedUpWhiteListDatabase(String pkgName, int userId) {
        ContentResolver contentResolver = mContext.getContentResolver();
        int res = -1;
        try {
            if (userId == SPEED_UP_APP_TYPE_HYBRID) { // 多应用
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName, String.valueOf(SPEED_UP_APP_TYPE_HYBRID)});
            } else if (userId == USER_ID_DOUBLE_APP) { // 分身应用
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName,
                                String.valueOf(SPEED_UP_APP_TYPE_DOUBLE_INSTANCE)});
            } else { // 单应用
                res = contentResolver.delete(SPEED_UP_WHITE_LIST_CONTENT_URI,
                        SPEED_UP_DB_PKG_NAME + "=? AND " + SPEED_UP_DB_APP_TYPE + "=?",
                        new String[]{pkgName, String.valueOf(SPEED_UP_APP_TYPE_NORMAL)});
            }
            LogUtils.i(TAG, "deleteFromSpeedUpWhiteListDatabase >>> pkgName = "
                    + pkgName + " userId = " + userId + ", result = " + res);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteFromSpeedUpWhiteListDatabase error!");
            e.printStackTrace();
        }
        return res;
    }

    /**
     * When the permission manager is present, its provider is read through
     * getAutoStartPackageList. Otherwise queryDatabase reads package names from the other provider
     * without a filter.
     */
    private void updateAutoStartList() {
        mAutoStartList = mIsPermissionManagerAppExisted
                ? getAutoStartPackageList()
                : queryDatabase(AUTO_START_LIST_CONTENT_URI,
                new String[]{AUTO_START_DB_PKG_NAME}, null, null, null);
    }

    /**
     * Reads only the first column and, unlike queryDatabase, keeps duplicates. An error returns
     * whatever rows were read before it, possibly none.
     */
    private List<String> getAutoStartPackageList() {
        ContentResolver contentResolver = mContext.getContentResolver();
        List<String> autoStartPackageList = new ArrayList<>();
        Cursor cursor = null;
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
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "cursor close error " + e);
            }
        }
        LogUtils.d(TAG, "getAutoStartPackageList >>> autoStartPackageList = "
                + autoStartPackageList);
        return autoStartPackageList;
    }

    private void getDoubleInstancePkgList() {
        DoubleAppUtils.getInstance(mContext).bindQureyService();
    }

    private void updateHideIconList() {
    }

    /**
     * Reads the prohibited switcher list from the unified config provider. It falls back to an XML
     * file through XmlFileUtils only when that returns null. An exception in the fallback leaves
     * the list null.
     */
    public void updateProhibitedMenus() {
        mSwitcherBlackList = BlackSwitchersUtils.getConfig(mContext,
                "content://com.vivo.abe.unifiedconfig.provider/configs",
                "ControlCentre", "1", "1.0.0");
        LogUtils.i(TAG, "updateProhibitedMenus >>> mSwitcherBlackList = " +
                mSwitcherBlackList);
        if (mSwitcherBlackList == null) {
            try {
                mSwitcherBlackList = XmlFileUtils.readXmlDatas(
                        mContext, "com.vivo.upslide_PravacyMenusList.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs three queries filtered on app_type 0, 6 and 5 and replaces all three lists, so each
     * refresh reflects exactly what the provider holds at that moment. Callbacks are posted to the
     * main thread only when doCallback is true and at least one callback is registered.
     */
    private synchronized void updateSpeedUpWhiteList(boolean doCallback) {
        mSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=0", null, null);
        LogUtils.d(TAG, "mSpeedUpWhiteList = " + mSpeedUpWhiteList);
        mHyBridAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=6", null, null);
        LogUtils.d(TAG, "mHyBridAppSpeedUpWhiteList = " + mHyBridAppSpeedUpWhiteList);
        mDoubleAppSpeedUpWhiteList = queryDatabase(SPEED_UP_WHITE_LIST_CONTENT_URI,
                new String[]{SPEED_UP_DB_PKG_NAME}, SPEED_UP_DB_APP_TYPE + "=5", null, null);
        LogUtils.d(TAG, "mDoubleAppSpeedUpWhiteList = " + mDoubleAppSpeedUpWhiteList);
        if (doCallback && mCallbackMap != null && mCallbackMap.size() >= 1) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : mCallbackMap.values()) {
                        callback.onWhiteListChanged();
                    }
                }
            });
        }
    }

    /**
     * Dispatches on the MSG_UPDATE_LIST argument. ARG_AUTO_START_LIST also reloads the persisted
     * privacy lists, which is what the BOOT_COMPLETED path relies on. Unknown arguments do
     * nothing.
     */
    private void handleUpdateList(int arg) {
        switch (arg) {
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
                // Order in ARG_ALL matters. recoverPrivacyListFromSp sets mPrivacySp before
                // updateClosedRecentBlurPkgList reads it. addDefaultProtectPackageList runs after
                // updateSpeedUpWhiteList, so the lists it adds to are already loaded.
                recoverPrivacyListFromSp();
                updateClosedRecentBlurPkgList();
                updateRecentsSettings();
                getDoubleInstancePkgList();
                addDefaultProtectPackageList(); // 默认保护Line
                break;
            default:
                break;
        }

    }

    /**
     * Public and unsynchronized. Replaces mPrivacyList, falling back to an XML file when the
     * config provider returns null.
     */
    public void updatePrivacyAppsList() {
        mPrivacyList = PrivacyAppsUtils.getConfig(mContext,
                "content://com.vivo.abe.unifiedconfig.provider/configs",
                "ControlCentre", "1", "1.0.0");
        LogUtils.d(TAG, "updatePrivacyList >>> mPrivacyList = "
                + mPrivacyList);
        if (mPrivacyList == null) {
            try {
                mPrivacyList = XmlFileUtils.readXmlDatas(mContext,
                        "com.vivo.upslide_PravacyAppList.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Software-lock senders affect only mBlurAnywayList, and only when blur_anyway is set. Other
     * senders add to mDynamicPrivacyAppList. In both cases duplicates are skipped and both lists
     * are persisted afterwards.
     */
    private void insertPrivacyPackage(List<String> pkgList, boolean blurAnyway, boolean fromSoftwareLock) {
        LogUtils.i(TAG, "blur >>> insertPackageToPrivacyList >>> blurAnyway = " + blurAnyway + " fromSoftwareLock = " + fromSoftwareLock + ", pkgList=" + pkgList);
        for (String pkg : pkgList) {
            if (fromSoftwareLock) {
                if (blurAnyway && !mBlurAnywayList.contains(pkg)) {
                    mBlurAnywayList.add(pkg);
                }
            } else {
                if (!mDynamicPrivacyAppList.contains(pkg)) {
                    mDynamicPrivacyAppList.add(pkg);
                }
            }
        }
        // The temp lock list is rebuilt so isSoftwareLockApp sees new entries immediately.
        if (fromSoftwareLock) {
            updateSoftwareLockAppsForRecents();
        }
        cachePrivacyList();
    }

    /**
     * Removes each package from the list that matches its sender and persists both lists; absent
     * packages are ignored. The temp lock list is rebuilt for each software-lock package, which
     * drops temporary unlocks from an earlier PRIVACY_APP_STATE_CHANGE.
     */
    private void removePrivacyPackage(List<String> pkgList, boolean fromSoftwareLock) {
        LogUtils.d(TAG, "blur >>> removePackageFromPrivacyList >>> fromSoftwareLock = " + fromSoftwareLock + ", pkgList=" + pkgList);
        for (String pkg : pkgList) {
            if (fromSoftwareLock) {
                mBlurAnywayList.remove(pkg);
                updateSoftwareLockAppsForRecents();
            } else {
                mDynamicPrivacyAppList.remove(pkg);
            }

        }
        cachePrivacyList();
    }

    /**
     * Lists are stored as string sets, so order is not kept across a restart. New HashSet copies
     * are passed, so later list edits do not affect the values being written.
     */
    private synchronized void cachePrivacyList() {
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrivacySp.edit();
        editor.putStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST, new HashSet<>(mDynamicPrivacyAppList));
        editor.putStringSet(KEY_BLUR_ANYWAY_SET, new HashSet<>(mBlurAnywayList));
        editor.apply();
    }

    @Deprecated
    public void printLists(String from) {
        LogUtils.d(TAG, "blur >>> printList - " + from
                + "\n mBlurAnywayList=" + mBlurAnywayList
                + "\n mSoftwareLockAppsTempUnlockList=" + mSoftwareLockAppsTempUnlockList
                + "\n mSoftwareLockAppsTempLockList=" + mSoftwareLockAppsTempLockList
                + "\n mDynamicPrivacyAppList=" + mDynamicPrivacyAppList
                + "\n mSoftwareLockAppsList=" + mSoftwareLockAppsList
                + "\n mSelfPrivacyList=" + mSelfPrivacyList
                + "\n mPrivacyList=" + mPrivacyList);
    }

    /**
     * One-time seeding guarded by RecentUtils.isSupportDefaultSpeedupList and the
     * KEY_DEFAULT_PROTECT_APPS_ADDED flag. PKG_LINE is added to both the single-app (0) and clone
     * (999) speed-up lists.
     */
    private void addDefaultProtectPackageList() {
        if (!RecentUtils.isSupportDefaultSpeedupList()) {
            return;
        }
        SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean isAdded = defaultSharedPreferences.getBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, false);
        LogUtils.i(TAG, "addDefaultProtectPackageList, isAdded = " + isAdded);
        if (!isAdded) {
            addAppToSpeedUpWhiteList(PKG_LINE, USER_ID_SINGLE_APP); // 默认保护Line, 单应用
            addAppToSpeedUpWhiteList(PKG_LINE, USER_ID_DOUBLE_APP); // 默认保护Line, 分身应用

            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean(KEY_DEFAULT_PROTECT_APPS_ADDED, true);
            editor.apply();
        }
    }

    /**
     * Splits the saved string on semicolons and appends the pieces, so a stored value of a;b adds
     * two entries. mPrivacySp must already be set.
     */
    private void updateClosedRecentBlurPkgList() {
        String str = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
        if (!TextUtils.isEmpty(str)) {
            mClosedRecentBlurPkgList.addAll(Arrays.asList(str.split(";")));
        }
    }

    /**
     * The same receiver is registered three times. HANDLE_PRIVACY_LIST is delivered only from
     * senders holding WRITE_SECURE_SETTINGS. The package actions need the package data scheme, or
     * their intents would not match the filter.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_" +
                "ControlCentre");
        filter.addAction("vivo.intent.action.PRIVACY_APP_STATE_CHANGE");
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(ACTION_ACL_DISCONNECTED);
        filter.addAction(ACTION_BLE_ACL_DISCONNECTED);
        mContext.registerReceiver(this, filter);

        IntentFilter privacyListFilter = new IntentFilter();
        privacyListFilter.addAction("vivo.intent.action.HANDLE_PRIVACY_LIST");
        mContext.registerReceiver(this, privacyListFilter,
                android.Manifest.permission.WRITE_SECURE_SETTINGS, null);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        packageFilter.setPriority(1000); // 要在RecentsView注册的广播之前接收广播
        mContext.registerReceiver(this, packageFilter);
    }

    private boolean isPermissionManagerAppExisted() {
        return RecentUtils.isPackageExist(mContext,
                "com.vivo.permissionmanager");
    }

    /**
     * Reloads the self-privacy and software-lock lists every time. The dynamic and blur-anyway
     * lists are restored only once boot has completed. Before that the whole privacy_apps file is
     * cleared, which also drops KEY_CLOSED_PRIVACY_PKGS.
     */
    private void recoverPrivacyListFromSp() {
        boolean isBootCompleted =
                "1".equals(SystemProperties.get("sys.boot_completed", ""));
        mPrivacySp = mContext.getSharedPreferences(PRIVACY_SP_NAME, Context.MODE_PRIVATE);
        mSelfPrivacySp = mContext.getSharedPreferences
                (SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        mSelfPrivacyList = new ArrayList<>();

        mSelfPrivacyList = getSelfPrivacyPkgnamesFromSharedPrefs();

        mSoftwareLockAppsList = new ArrayList<>();
        // Must run before the clone check below, because it is what computes
        // mIsSupportCloneTaskBlur.
        getSoftwareLockApps();

        if (isBootCompleted) {
            Set<String> dynamicPrivacyAppList
                    = mPrivacySp.getStringSet(KEY_DYNAMIC_PRIVACY_APP_LIST,
                    new ArraySet<>());
            mDynamicPrivacyAppList = new ArrayList<>(dynamicPrivacyAppList);
            Set<String> blurAnywaySet = mPrivacySp.getStringSet(KEY_BLUR_ANYWAY_SET,
                    new ArraySet<>());
            // In clone mode, mBlurAnywayList comes from the software-lock rows, whose pkg|dual
            // form matches isSoftwareLockApp, instead of from the saved set.
            if(mIsSupportCloneTaskBlur){
                mBlurAnywayList = new ArrayList<>(mSoftwareLockAppsList);
            } else {
                mBlurAnywayList = new ArrayList<>(blurAnywaySet);
            }
            LogUtils.i(TAG, "blur >>> Recover privacy list from sp, " +
                    "mDynamicPrivacyAppList = " + Arrays.toString(mDynamicPrivacyAppList.toArray()));
            LogUtils.i(TAG, "blur >>> "+" mBlurAnywayList = "
                    + Arrays.toString(mBlurAnywayList.toArray()));
        } else {
            mPrivacySp.edit().clear().apply();
        }
    }

    /**
     * Missing keys read as true, so privacy and dynamic blurring are on by default.
     */
    private void updateRecentsSettings() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PRIVACY_SETTING_SP_NAME, Context.MODE_PRIVATE);
        mIsPrivacySettingOn = preferences.getBoolean("recent_privacy_setting",
                true);
        mIsDynamicSettingOn = preferences.getBoolean(RECENT_DYNAMIC_PRIVACY_SETTING,
                true);
    }

    /**
     * Treats the caller as the primary user, not the clone user.
     */
    public boolean shoulBlur(String pkg, String mainPkg,boolean isAllAppsShowing, String topActivity) {
        return shoulBlur(pkg, mainPkg,isAllAppsShowing, topActivity, false /*isDualUser*/);
    }

    /**
     * If FenvaTecHelper.isFenvaTec(mainPkg) is true, the result is true at once. Otherwise a task
     * blurs when isRecentsBlurApp matches, or when it is a software-lock app and isAllAppsShowing
     * is false. The lock check is skipped entirely when isAllAppsShowing is true.
     */
    public boolean shoulBlur(String pkg, String mainPkg,boolean isAllAppsShowing, String topActivity, boolean isDualUser) {

        if (FenvaTecHelper.getInstance(mContext).isFenvaTec(mainPkg)) {
            // 当前在虚拟系统应用之上，必定是模糊状态，直接装遮挡的。
            return true;
        }
        boolean isRecentsBlurApp;
        boolean isSoftwareLockApp;

        isRecentsBlurApp = isRecentsBlurApp(pkg, topActivity);
        isSoftwareLockApp = !isAllAppsShowing && isSoftwareLockApp(pkg, isDualUser);

        if (isRecentsBlurApp || isSoftwareLockApp) {
            LogUtils.d(TAG, String.format("blur >>> shouldBlur: isRecentsBlurApp=%s, isSoftwareLockApp=%s, mirroring=%s, pkgName=%s", isRecentsBlurApp, isSoftwareLockApp, isAllAppsShowing, pkg));
        }

        return isRecentsBlurApp || isSoftwareLockApp;
    }

    public boolean isSoftwareLockApp(String pkgName) {
        return isSoftwareLockApp(pkgName, false);
    }

    /**
     * Seeds the temp lock list from mBlurAnywayList on first use. In clone mode the lookup key is
     * pkg|1 for the clone user and pkg|0 otherwise. For example, com.example.app checked for a
     * dual user looks for com.example.app|1.
     */
    public boolean isSoftwareLockApp(String pkgName, boolean isDualUser) {
        if (mSoftwareLockAppsTempLockList == null) {
            mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
        }
        if (mIsSupportCloneTaskBlur) {
            String pkgName2 = pkgName + "|" + (isDualUser ? "1" : "0");
            return mSoftwareLockAppsTempLockList.contains(pkgName2);
        } else {
            return mSoftwareLockAppsTempLockList.contains(pkgName);
        }
    }

    /**
     * Re-reads the settings on each call, then tests in order: predefined, self-chosen, dynamic,
     * then the MONEY_ACTIVITIES rule. The last two apply only with the dynamic setting on. The
     * first match is logged and returns true.
     */
    private boolean isRecentsBlurApp(String pkgName, String topActivity) {
        updateRecentsSettings();

        if (!mIsPrivacySettingOn) {
            return false;
        }

        String reason;
        if (getPredefinedPrivacyPkgs().contains(pkgName)) {
            reason = "predefinePrivacy - " + pkgName;
        } else if (mSelfPrivacyList != null && mSelfPrivacyList.contains(pkgName)) {
            reason = "in selfPrivacyList - " + pkgName;
        } else if (mIsDynamicSettingOn &&
                mDynamicPrivacyAppList != null && mDynamicPrivacyAppList.contains(pkgName)) {
            reason = "is dynamic setting on - " + pkgName;
        } else if (mIsDynamicSettingOn && !TextUtils.isEmpty(topActivity) &&
                MONEY_ACTIVITIES.contains(topActivity)) {
            reason = "is dynamic setting on - topActivity: " + topActivity;
        } else {
            return false;
        }
        LogUtils.d(TAG, "blur >>> isRecentsBlurApp: " + reason);

        return true;
    }


    /**
     * One-time import guarded by KEY_PRIVACY_APP_RECOVERED. The flag is set even when no service
     * is available or the call throws, so the import is not attempted again.
     */
    public void recoverPrivacyListFromUpSlideIfNeeded() {
        SharedPreferences defaultSharedPreferences = android.preference
                .PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean isRecovered = defaultSharedPreferences.getBoolean(KEY_PRIVACY_APP_RECOVERED,
                false);
        LogUtils.i(TAG, "recoverPrivacyListFromUpSlideIfNeeded, isRecovered = " +
                isRecovered);
        if (!isRecovered) {
            IUpSlideServiceForLauncher service = WindowAlphaController.getInstance().getUpSlideService();
            if (service != null) {
                try {
                    List<String> selfPrivacyList = service.getSelfPrivacyList();
                    if (selfPrivacyList != null) {
                        saveSelfPrivacyPkgnames(selfPrivacyList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean(KEY_PRIVACY_APP_RECOVERED, true);
            editor.apply();
        }

    }

    /**
     * Refills mSelfPrivacyList in place from keys "0" to count-1 and returns that same list
     * object, so earlier references see the update. Example: a count of 2 reads keys 0 and 1; a
     * missing key is skipped.
     */
    public List<String> getSelfPrivacyPkgnamesFromSharedPrefs() {
        if (mSelfPrivacyList == null) {
            mSelfPrivacyList = new ArrayList<>();
        }
        if (mSelfPrivacySp == null) {
            mSelfPrivacySp = mContext.getSharedPreferences
                    (SELF_PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        mSelfPrivacyList.clear();
        int count = mSelfPrivacySp.getInt(SELF_PRIVACY_COUNT_KEY, 0);
        for (int i = 0; i < count; i++) {
            String pkgName = mSelfPrivacySp.getString("" + i, null);
            if (pkgName != null) {
                mSelfPrivacyList.add(pkgName);
            }
        }
        LogUtils.d(TAG, "blur >>> getSelfPrivacyPkgnamesFromSharedPrefs: " +
                "mSelfPrivacyList=" + mSelfPrivacyList);

        return mSelfPrivacyList;
    }

    public List<String> getSelfPrivacyList() {
        return mSelfPrivacyList;
    }

    /**
     * Removes closed packages from mPrivacyList itself and returns that list, not a copy. When
     * mPrivacyList is null, a new empty list is returned.
     */
    public List<String> getPredefinedPrivacyPkgs() {
        List<String> predefined = new ArrayList<>();
        if (mPrivacyList != null) {
            mPrivacyList.removeAll(mClosedRecentBlurPkgList);
            predefined = mPrivacyList;
        }

        return predefined;
    }

    /**
     * Appends the package to the semicolon-joined string, so a then b are stored as a;b, and adds
     * it to the in-memory list. mPrivacySp must already be set.
     */
    public void closePrivacyForPackageByUser(String pkg) {
        LogUtils.i(TAG, "blur >>> closePrivacyForPackageByUser pkg = " + pkg);
        String closedPrivacyPkgs = mPrivacySp.getString(KEY_CLOSED_PRIVACY_PKGS, "");
        SharedPreferences.Editor editor = mPrivacySp.edit();
        editor.putString(KEY_CLOSED_PRIVACY_PKGS,
                TextUtils.isEmpty(closedPrivacyPkgs) ? pkg : closedPrivacyPkgs + ";" + pkg);
        editor.apply();
        mClosedRecentBlurPkgList.add(pkg);
    }

    /**
     * A removal that is part of a package update keeps the entry. Otherwise the package is
     * dropped, and the list is rewritten only if it was present.
     */
    private void updateSelfPrivacyList(String pkg, boolean replacing) {
        LogUtils.i(TAG, "blur >>> updateSelfPrivacyList, replacing = " + replacing);
        if (replacing) return;

        if (pkg != null) {
            if (mSelfPrivacyList.contains(pkg)) {
                mSelfPrivacyList.remove(pkg);
                saveSelfPrivacyPkgnames(mSelfPrivacyList);
            }
        }
    }

    public void fetchHideIconListIfNeeded() {
        if (mHideIconList == null || mHideIconList.size() == 0) {
            updateHideIconList();
        }
    }

    /**
     * Keeps the given list object as mSelfPrivacyList and rewrites the file from scratch: a clear,
     * then the count and one key per index, the format getSelfPrivacyPkgnamesFromSharedPrefs
     * reads. Example: [a, b] writes count 2, key 0 = a and key 1 = b.
     */
    public void saveSelfPrivacyPkgnames(List<String> selfPrivacyList) {
        LogUtils.d(TAG, "blur >>> saveSelfPrivacyPkgnames: " + selfPrivacyList);
        mSelfPrivacyList = selfPrivacyList;
        if (mSelfPrivacySp == null) {
            mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSelfPrivacySp.edit();
        editor.clear();
        editor.putInt(SELF_PRIVACY_COUNT_KEY, selfPrivacyList.size());
        for (int i = 0; i < selfPrivacyList.size(); i++) {
            editor.putString("" + i, selfPrivacyList.get(i));
        }
        editor.apply();
    }

    /**
     * Copies the entries into the existing mSelfPrivacyList before persisting it.
     */
    public void setSelfPrivacyListForRestore(List<String> privacyList) {
        if (mSelfPrivacyList == null) {
            mSelfPrivacyList = new ArrayList<>();
        }
        mSelfPrivacyList.clear();
        mSelfPrivacyList.addAll(privacyList);
        saveSelfPrivacyPkgnames(mSelfPrivacyList);
    }

    /**
     * Replaces only the single-app list: every current entry is removed, then each restored
     * package is added, and each change queues its own provider write. Creating the list when it
     * is null lets the adds take effect.
     */
    public void setSpeedUpWhiteListForRestore(List<String> list) {
        if (mSpeedUpWhiteList == null) {
            mSpeedUpWhiteList = new ArrayList<>();
        }
        clearSpeedUpList();
        insertSpeedUpList(list);
    }

    private void insertSpeedUpList(List<String> list) {
        if (list == null || list.isEmpty()) return;
        for (String pkg : list) {
            addAppToSpeedUpWhiteList(pkg, USER_ID_SINGLE_APP);
        }
    }

    /**
     * Iterates over a copy, because removeAppFromSpeedUpWhiteList removes from mSpeedUpWhiteList
     * and iterating that list directly would throw ConcurrentModificationException.
     */
    private void clearSpeedUpList() {
        if (mSpeedUpWhiteList == null || mSpeedUpWhiteList.isEmpty()) return;
        List<String> copy = new ArrayList<>();
        copy.addAll(mSpeedUpWhiteList);
        for (String pkg : copy) {
            removeAppFromSpeedUpWhiteList(pkg, USER_ID_SINGLE_APP);
        }
    }


    /**
     * Takes a snapshot. Later changes to mBlurAnywayList do not reach the lock check until the
     * next rebuild.
     */
    private void updateSoftwareLockAppsForRecents() {
        LogUtils.d(TAG, "blur >>> updateSoftwareLockAppsForRecents");
        mSoftwareLockAppsTempLockList = new CopyOnWriteArrayList<>(mBlurAnywayList);
    }

    /**
     * Self-chosen packages come first, then predefined ones, so the same package can appear twice.
     * Re-reading the preferences also refreshes mSelfPrivacyList.
     */
    public List<String> getAllPrivacyPkgs() {
        List<String> result = new ArrayList<>();

        List<String> selfPrivacy = getSelfPrivacyPkgnamesFromSharedPrefs();
        List<String> predefinedPrivacy = getPredefinedPrivacyPkgs();

        result.addAll(selfPrivacy);
        result.addAll(predefinedPrivacy);

        return result;
    }

    /**
     * Both methods are called on the main thread. onPrivacyListChanged is optional.
     */
    public interface Callback {

        void onWhiteListChanged();

        default void onPrivacyListChanged() {
        }
    }

    private static final int STATE_ALLOWED = 0;
    private static final int STATE_FORBIDDEN = 1;
}
