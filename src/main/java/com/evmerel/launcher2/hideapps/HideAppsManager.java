/*
 * Keeps the list of hidden apps and shows them in one launcher folder model that is reused across
 * refreshes. Loading runs on the HideAppWorker handler: loadHideApps fills mHideApps from
 * HideAppsHelper. checkUnlockThenCreateFolder then polls every 500 ms until the current workspace
 * table id is non-negative, and posts refreshHideFolders to the launcher handler. That refresh
 * binds a folder icon and lays out the sorted apps page by page. enterHideAppsMode and
 * handleFolderOpen open the folder, going through the secret-lock settings screen first when the
 * gesture and password switches require it. isOriginFolderMode picks between 3x3 pages with an
 * OriginFolderIcon and 4x4 pages with a FolderIcon, and every access to mHideApps in this class
 * locks on the list itself.
 */
package com.evmerel.launcher2.hideapps;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import log2.Logger;

import app.grid.IconFactory;

import app.hide.HideAppWorker;

import app.hide.HideAppsHelper;

import app.launcher.LauncherModel;

import app.launcher.base.ResponsibilityChainManager;

import app.fenvatec.XSpaceHelper;

import app.workspace.FolderPresenter;

import app.workspace.OriginFolderPresenter;

import app.collection.VersionedList;

import dialog.VDialog;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.LauncherUtilities;

public class HideAppsManager extends BroadcastReceiver {

    private static final String TAG = "Launcher.HideAppsManager";
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile HideAppsManager sInstance = null;

    public Context mContext = null;
    public VDialog mTipsDialog = null;

    /**
     * Source list for the folder, filled on the worker thread and read by the refresh posted to
     * the launcher handler. Copy-on-write, so for-each loops walk a snapshot; it is also guarded
     * by synchronized blocks on itself.
     */
    public final CopyOnWriteArrayList<AppShortcutInfo> mHideApps = new CopyOnWriteArrayList<>();
    /**
     * A single folder model for the singleton's lifetime. layoutHideFolderItems rebuilds its
     * contents and page list, and resetHideFolders detaches its views.
     */
    public final FolderInfo mHideFolderInfo = new FolderInfo();
    public FolderIcon mHideFolderIcon = null;
    public OriginFolderIcon mHideOriginFolderIcon = null;

    /**
     * True when the folder was requested by a gesture; only then can enterHideAppsMode demand the
     * password step.
     */
    public boolean mGestureMode = true;

    public String mPackageNameKey = "package_name";

    /**
     * Once true, layoutHideFolderItems no longer rebinds the folder's paged view; this class never
     * sets it back to false.
     */
    public boolean mIsPasswordVerified = false;
    private HideAppsManager() {
        // Uses the application context rather than an activity, so the long-lived singleton does
        // not hold the launcher activity.
        mContext = LauncherApplication.getInstance();
        init();
        mHideFolderInfo.setExpanded(true);
        // The folder always shows expanded, with its title taken from a string resource.
        mHideFolderInfo.setTitle2(mContext.getResources().getString(R.string.xspace_hide_apps));
    }

    public static HideAppsManager getInstance() {
        if (sInstance == null) {
            synchronized (HideAppsManager.class) {
                if (sInstance == null) {
                    sInstance = new HideAppsManager();

                }
            }
        }
        return sInstance;
    }

    public void init() {
    }

    /**
     * 刷新隐藏文件夹内应用信息
     */
    public final void refreshHideFolders() {
        // The icon comes first because layoutHideFolderItems then reaches the folder through
        // mHideFolderInfo.getFolder() or getOriginFolder() and calls into it without a null check.
        bindHideFolderIcon();
        layoutHideFolderItems();
    }

    /**
     * 布局隐藏文件夹内容
     */
    public final void layoutHideFolderItems() {
        // Earlier entries are removed from the LauncherModel collection and the contents and pages
        // are emptied, so each refresh rebuilds from scratch instead of appending.
        VersionedList<ItemInfo2> list = mHideFolderInfo.contents;
        for (int i = 0; i < list.size(); i++) {
            LauncherModel.getInstance(mContext).removeFromCollection(list.get(i));
        }
        list.clear();
        mHideFolderInfo.getCellInfos().clear();
        AppShortcutInfo info;

        synchronized (mHideApps) {
            ScreenInfo screen = null;
            // With no hidden apps the folder keeps the empty contents and pages left from above,
            // and no view is rebound.
            if (mHideApps.size() > 0) {
                // Sorted in place with HideAppComparator before positions are assigned, so page
                // and cell order follow the collated names.
                Collections.sort(mHideApps, new HideAppComparator());
                if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                    for (int i = 0; i < mHideApps.size(); i++) {
                        // Every ninth app opens a new page whose id and rank equal the page index.
                        // Since i starts at 0, screen is set before its first use. Example: app 10
                        // lands on page 1 (10/9), column 1 (10%3), row 0 (10/3%3).
                        if (i % 9 == 0) {
                            screen = new ScreenInfo();
                            screen.setId(i / 9);
                            screen.setRank((int) screen.getScreenId());
                            screen.setContainer(mHideFolderInfo.getId());
                            mHideFolderInfo.getCellInfos().add(screen);
                        }
                        info = mHideApps.get(i);
                        ItemLocation location = info.getLocation();
                        location.setSpan(1, 1);
                        location.setCellPosition(i % 3, i / 3 % 3);
                        location.setScreen(screen.getScreenId());
                        location.setContainer(screen.getContainer());
                        mHideFolderInfo.addItemToContents(info);
                        Logger.d(TAG, "createHideFolder info: " + info);
                    }
                } else {
                    for (int i = 0; i < mHideApps.size(); i++) {
                        // Same scheme with 16 apps per page on a 4x4 grid. Example: app 21 lands
                        // on page 1 (21/16), column 1 (21%4), row 1 (21/4%4, i.e. 5%4).
                        if (i % 16 == 0) {
                            screen = new ScreenInfo();
                            screen.setId(i / 16);
                            screen.setRank((int) screen.getScreenId());
                            screen.setContainer(mHideFolderInfo.getId());
                            mHideFolderInfo.getCellInfos().add(screen);
                        }
                        info = mHideApps.get(i);
                        ItemLocation location = info.getLocation();
                        location.setSpan(1, 1);
                        location.setCellPosition(i % 4, i / 4 % 4);
                        location.setScreen(screen.getScreenId());
                        location.setContainer(screen.getContainer());
                        mHideFolderInfo.addItemToContents(info);
                        Logger.d(TAG, "createHideFolder info: " + info);
                    }
                }
                // Checked only while still unverified, so an earlier success recorded by
                // onVerifySuccess is kept.
                if (!mIsPasswordVerified) {
                    mIsPasswordVerified = XSpaceHelper.isXSpaceOpened(LauncherApplication.getInstance());
                }
                //隐藏空间已开启时不排布文件夹内容
                if (!mIsPasswordVerified) {
                    // The contents and pages above are updated in every case; only this rebinding
                    // of the paged view depends on the flag.
                    if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                        mHideFolderInfo.getOriginFolder().getFolderPagedView().bindItems(mHideFolderInfo);
                    } else {
                        mHideFolderInfo.getFolder().getFolderPagedView().bindFolderInfo(mHideFolderInfo);
                    }
                }
            }
        }
    }
    /**
     * 绑定隐藏文件夹信息
     */
    public final void bindHideFolderIcon() {
        // Only on first use for the active mode are the icon created and bound. On later calls the
        // existing folder's presenter is registered with ResponsibilityChainManager instead, or
        // the method just logs when the folder is missing or the presenter is of another type.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            if (mHideOriginFolderIcon == null) {
                mHideOriginFolderIcon =
                    (OriginFolderIcon) IconFactory.createDefaultOriginFolderIcon(mHideFolderInfo);
                mHideOriginFolderIcon.bind(mHideFolderInfo);
            } else if (mHideOriginFolderIcon.getOriginFolder() != null
                    && (mHideOriginFolderIcon.getOriginFolder().getPresenter()
                    instanceof OriginFolderPresenter)) {
                ResponsibilityChainManager.getInstance().addItem(
                        (OriginFolderPresenter) mHideOriginFolderIcon
                                .getOriginFolder().getPresenter());
            } else {
                Logger.w(TAG, "get OriginFolder: " + mHideOriginFolderIcon.getOriginFolder());
            }
        } else {
            if (mHideFolderIcon == null) {
                mHideFolderIcon = (FolderIcon) IconFactory.createDefaultFolderIcon(mHideFolderInfo);
                mHideFolderIcon.bindFolderInfo(mHideFolderInfo, true);
            } else if (mHideFolderIcon.getFolder() != null
                    && (mHideFolderIcon.getFolder().getPresenter() instanceof FolderPresenter)) {
                ResponsibilityChainManager.getInstance().addItem(
                        (FolderPresenter) mHideFolderIcon.getFolder().getPresenter());
            } else {
                Logger.w(TAG, "getFolder: " + mHideFolderIcon.getFolder());
            }
        }
    }
    /**
     * Detaches folder views and listeners from the shared model, drops both icons and empties
     * mHideApps, so the next bindHideFolderIcon builds new icons. The model's contents are not
     * cleared here; they stay until the next layoutHideFolderItems.
     */
    public void resetHideFolders() {
        if (mHideFolderInfo.getFolder() != null) {
            mHideFolderInfo.getFolder().setFolderIcon(null);
            mHideFolderInfo.clearListeners();
        }
        if (mHideFolderInfo.getOriginFolder() != null) {
            mHideFolderInfo.getOriginFolder().setOriginFolderIcon(null);
            mHideFolderInfo.clearOriginListeners();
        }
        if (mHideFolderIcon != null) {
            mHideFolderIcon = null;
        }
        if (mHideOriginFolderIcon != null) {
            mHideOriginFolderIcon = null;
        }

        mHideFolderInfo.setFolder(null);
        mHideFolderInfo.setOriginFolder(null);
        mHideFolderInfo.setItemView(null);

        mHideFolderInfo.clearListeners();
        mHideFolderInfo.clearOriginListeners();

        synchronized (mHideApps) {
            mHideApps.clear();
        }

    }

    public void dismissHideAppsTips() {
        Logger.d(TAG, "dismissHideAppsTips");
        // Does nothing when there is no dialog or it is not showing.
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
    }

    /**
     * 准备进入隐藏应用模式
     */
    public void enterHideAppsMode(boolean mode) {
        Logger.d(TAG, "enterHideAppsMode gesture = " + mode);
        if (Launcher.getInstance() == null || mContext == null) {
            Logger.w(TAG, "enter hide apps failed.");
            return;
        }
        synchronized (mHideApps) {
            // An empty list ends the call before any state change, so no folder opens and no lock
            // screen appears.
            if (mHideApps != null && mHideApps.size() == 0) {
                Logger.d(TAG, "enter hide apps mHideApps size is 0");
                return;
            }
        }
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager
                .getInstance();

        // An open user folder is first closed back to the workspace.
        if (Launcher.getInstance().isUserFolderOpen()) {
            Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
        }
        mGestureMode = mode;
        if (Logger.isLoggable) {
            Logger.d(TAG, "enter hide apps mHideApps ," +
                    " isOpenGestureSwitch()：" + launcherEnvironmentManager.isOpenGestureSwitch() +
                    ", isOpenNeedPasswdSwitch()：" +
                    launcherEnvironmentManager.isOpenNeedPasswdSwitch() + ", getItemsCount：" + mHideFolderInfo.getContentCount()
                    + ", mHideFolderIcon：" + mHideFolderIcon + ", mHideOriginFolderIcon: " + mHideOriginFolderIcon + ", gesture：" + mode);
        }

        // The lock screen opens only when the gesture flag, gesture switch, password switch, a
        // non-empty folder and an icon are all present. Otherwise the folder opens directly when
        // the request is not a gesture, or when it is a gesture and the gesture switch is on.
        // Example: gesture on, gesture switch on, password switch off opens directly; a gesture
        // with the gesture switch off does nothing.
        if (mGestureMode && launcherEnvironmentManager.isOpenGestureSwitch() &&
                launcherEnvironmentManager.isOpenNeedPasswdSwitch() &&
                mHideFolderInfo.getContentCount() > 0 && (mHideFolderIcon != null || mHideOriginFolderIcon != null)) {
            startSecretLockSettings();
        } else if (!mGestureMode || launcherEnvironmentManager.isOpenGestureSwitch() && mGestureMode) {
            handleFolderOpen();
        }
    }
    /**
     * 获取隐藏应用包名缓存
     */
    public HashMap<String, Integer> getHideAppsCache() {
        return HideAppsHelper.getHideAppPackageMap();
    }
    /**
     * 处理打开隐藏文件夹
     */
    public void handleFolderOpen() {
        Logger.d(TAG, "handleFolderOpen");
        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "open hide apps folder failed.");
            return;
        }
        //在负一屏时主动刷新壁纸
        if (Launcher.getInstance().isWorkspaceTranslated()) {
            // When the new layout is available, its custom container is reset and redrawn before
            // the status bar, navigation bar and wallpaper are refreshed.
            if (LauncherUtilities.isNewLayoutAvailable()) {
                Launcher.getInstance().getCustomLayoutContainer().resetState();
                Launcher.getInstance().getCustomLayoutContainer().invalidate();
            }
            LauncherWallpaperManager.getInstance().updateStatusAndNavigationBar(Launcher.getInstance(),"handleFolderOpen");
            LauncherWallpaperManager.getInstance().refreshWallpaper(false, android.app.WallpaperManager.getInstance(Launcher.getInstance()));
        }

        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            // The folder opens only when the icon, its folder and at least one item exist;
            // otherwise nothing changes apart from the final log. All-apps state is left first, so
            // the state change starts from the workspace.
            if (mHideOriginFolderIcon != null
                    && mHideOriginFolderIcon.getOriginFolder() != null
                    && mHideFolderInfo.getContentCount() > 0) {
                if (Launcher.getInstance().isAllAppsState()) {
                    Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                }
                if (mHideOriginFolderIcon.getOriginFolder().getPresenter()
                        instanceof OriginFolderPresenter) {
                    // The presenter is registered before the switch to USER_FOLDER. A presenter of
                    // another type is only logged, and the folder still opens.
                    ResponsibilityChainManager.getInstance()
                            .addItem((OriginFolderPresenter) mHideOriginFolderIcon
                                            .getOriginFolder().getPresenter());
        } else {
                    Logger.e(TAG, "error origin folder presenter: "
                            + mHideOriginFolderIcon.getOriginFolder().getPresenter());
    }
                Launcher.getInstance().changeState(Launcher.LauncherState.USER_FOLDER, mHideOriginFolderIcon.getOriginFolder());
                }
        } else {
            // Same sequence for the 4x4 folder and its FolderIcon.
            if (mHideFolderIcon != null
                    && mHideFolderIcon.getFolder() != null
                    && mHideFolderInfo.getContentCount() > 0) {
                if (Launcher.getInstance().isAllAppsState()) {
                    Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                }
                if (mHideFolderIcon.getFolder().getPresenter() instanceof FolderPresenter) {
                    ResponsibilityChainManager.getInstance().addItem(
                    (FolderPresenter) mHideFolderIcon.getFolder().getPresenter());
        } else {
                    Logger.e(TAG, "error folder presenter: "
                            + mHideFolderIcon.getFolder().getPresenter());
                }
                Launcher.getInstance().changeState(Launcher.LauncherState.USER_FOLDER, mHideFolderIcon.getFolder());
            }
        }
        Logger.d(TAG, "handleFolderOpen: :mHideFolderIcon:"
                + mHideFolderIcon + ":mHideOriginFolderIcon:" + mHideOriginFolderIcon
                + ":mHideFolderInfo.getItemsCount():" + mHideFolderInfo.getContentCount()
                + ":mHideOriginFolderIcon.getFolder():" + (mHideFolderIcon != null ? mHideFolderIcon.getFolder() : "null")
                + ":mHideOriginFolderIcon.getFolder():" + (mHideOriginFolderIcon != null ? mHideOriginFolderIcon.getOriginFolder() : "null"));
    }
    /**
     * 判断扫描出来的包名是否在隐藏应用集合中
     */
    public boolean isHideApp(String localCachePackageName, int itemType, String caller) {
        Logger.d(TAG, "isHideAppsJudgeByLocal ," +
                " packageName:" + localCachePackageName + ",caller:" + caller + ",itemType:" + itemType);

        synchronized (mHideApps) {
            for (AppShortcutInfo data : mHideApps) {
                Logger.d(TAG, "dump mHideApps , packageName: + "
                        + data.getPackageName3() + ",itemType:" + data.getType());
                // A match needs both the package name and the item type. Entries with a null
                // package name never match, and the first match ends the scan.
                if (data.getPackageName3() != null && data.getPackageName3().equals(localCachePackageName)
                        && data.getType() == itemType) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 加载隐藏应用list
     */
    public final void loadHideApps() {
        Logger.d(TAG, "loadHideApps: ");
        synchronized (mHideApps) {
            // Cleared in its own block before the helper loads, so readers can see an empty list
            // until the new entries are added.
            mHideApps.clear();
        }
        List<ApplicationInfo> apps = HideAppsHelper.loadNormalApps();
        List<ApplicationInfo> hideCloneApps = HideAppsHelper.loadHiddenApps();
        synchronized (mHideApps) {
            if (apps != null && apps.size() > 0) {
                for (ApplicationInfo info : apps) {
                    Logger.d(TAG, "hideApps packageName:" + info.packageName);
                    // An entry without a className is skipped and the loop goes on with the next
                    // one.
                    if (info.className == null) {
                        Logger.d(TAG, "loadHideApps:info.className is null.just return.");
                        continue;
                    }
                    AppShortcutInfo data = new AppShortcutInfo(info, false);
                    mHideApps.add(data);
                }
            }

            if (hideCloneApps != null && hideCloneApps.size() > 0) {
                for (ApplicationInfo info : hideCloneApps) {
                    Logger.d(TAG, "hideCloneApps packageName:" + info.packageName);
                    if (info.className == null) {
                        Logger.d(TAG, "loadHideApps:info.className is null.just return.");
                        continue;
                    }
                    // Entries from the hidden-apps list are built with true as the second
                    // argument; those from the normal list get false.
                    AppShortcutInfo data = new AppShortcutInfo(info, true);
                    mHideApps.add(data);
                }
            }
        }
        synchronized (mHideApps) {
            // A refresh is scheduled only when at least one app was loaded; an empty result leaves
            // the folder's previous contents in place.
            if (mHideApps.size() > 0) {
                checkUnlockThenCreateFolder();
            }
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public synchronized void loadHideAppsAndCreateFolder() {
        loadHideAppsAndCreateFolderAsync(null);
    }

    public synchronized void loadHideAppsAndCreateFolderAsync(Runnable runnable) {
        Logger.d(TAG, "loadHideAppsAndCreateFolder");
        // Pending loads that have not started are dropped so only the newest request runs; a load
        // already running still finishes.
        HideAppWorker.getHandler().removeCallbacksAndMessages(null);

        HideAppWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadHideApps();
                // If the table was ready, loadHideApps has already posted refreshHideFolders to
                // this same launcher handler, so the caller's runnable runs after that refresh. If
                // the table id was still negative, the delayed retry comes later and the runnable
                // runs first.
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null && runnable != null) {
                    Launcher.getInstance().getHandler().post(runnable::run);
                }
            }
        });
    }

    public final void checkUnlockThenCreateFolder() {
        // A negative table id means the workspace table is not ready yet. The check is retried
        // every 500 ms on the launcher handler and stops once the launcher or its handler is gone.
        if (TableManager.getCurrentWorkspaceTable().getTableId() < 0) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkUnlockThenCreateFolder();
                    }
                }, 500);
            }
        } else {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                // The refresh always runs on the launcher handler, whichever thread called this
                // method.
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHideFolders();
                    }
                });
            }
        }
    }
    /**
     * Removes only the first entry matching both package name and item type, then schedules the
     * same refresh as a load does; with no match nothing is refreshed.
     */
    public synchronized void removeHideAppWhenPackageAdd(String localCachePackageName, int itemType) {
        Logger.d(TAG, "removeHideAppWhenPackageAdd packageName = " + localCachePackageName + ", itemType = " + itemType);
        AppShortcutInfo data = null;
        synchronized (mHideApps) {
            for (AppShortcutInfo tmp : mHideApps) {
                if (tmp.getPackageName3() != null && tmp.getPackageName3().equals(localCachePackageName) && tmp.getType() == itemType) {
                    data = tmp;
                    break;
                }
            }

            if (data != null) {
                Logger.d(TAG, "removeHideAppWhenPackageAdd find info in list.");
                mHideApps.remove(data);
                checkUnlockThenCreateFolder();
            }
            Logger.d(TAG, "removeHideAppWhenPackageAdd packageName :" + localCachePackageName + ", mHideApps size is " + (mHideApps != null ? mHideApps.size() : 0));
        }
    }
    /**
     * 启动隐藏应用
     */
    public void sendIntentAsUser(Intent intent, UserHandle user) {
        HideAppsHelper.startHideApp(intent, user);
    }
    /**
     * The secret-lock screen (startSecretLockSettings, request 0) confirmed the password: the
     * hidden folder opens.
     */
    public void onVerifySuccess() {
        mIsPasswordVerified = true;
        handleFolderOpen();
    }

    /**
     * The launcher activity is going away: its tips dialog is closed and the folder icon views,
     * which belong to that activity, are dropped.
     */
    public void release() {
        dismissHideAppsTips();
        mTipsDialog = null;
        mHideFolderIcon = null;
        mHideOriginFolderIcon = null;
    }

    /**
     * 启动隐藏手势密码输入页
     */
    public final void startSecretLockSettings() {
        // Builds an explicit intent for a component in the system settings package and passes this
        // app's package name under mPackageNameKey; request code 0 identifies the result.
        // Launcher.getInstance() is used without a null check, and the only caller here,
        // enterHideAppsMode, has already returned when it is null.
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        intent.putExtra(mPackageNameKey, LauncherApplication.getInstance().getPackageName());
        Launcher.getInstance().startActivityForResult(intent, 0);
    }
    /**
     * 隐藏应用排序
     */
    public class HideAppComparator implements Comparator {
        public final Collator mCollator;
        public HideAppComparator() {
            // Each comparator gets its own Collator, and layoutHideFolderItems creates a new
            // comparator for every sort.
            mCollator = Collator.getInstance(Locale.CHINA);
        }
        @Override
        public int compare(Object object1, Object object2) {
            AppShortcutInfo appInfo1 = (AppShortcutInfo) object1;
            String sortKey1 = appInfo1.getKey();
            AppShortcutInfo appInfo2 = (AppShortcutInfo) object2;
            String sortKey2 = appInfo2.getKey();

            String label1 = String.valueOf(appInfo1.getTitle()).toUpperCase(Locale.getDefault()).trim();
            String label2 = String.valueOf(appInfo2.getTitle()).toUpperCase(Locale.getDefault()).trim();
            if (TextUtils.isEmpty(sortKey1)) {
                sortKey1 = label1;
            }
            if (TextUtils.isEmpty(sortKey2)) {
                sortKey2 = label2;
            }
            return mCollator.compare(sortKey1, sortKey2);
        }
    }
}
