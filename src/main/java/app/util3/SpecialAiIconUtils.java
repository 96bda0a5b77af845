/*
 * Decides whether the launcher should place an AI app icon and an AI widget on the workspace, adds
 * them to a workspace item list, and shows a one-time tip pointing at a settings icon. The
 * shouldAddCopilotIcon and shouldAddCopilotWidget checks take one path during a restore run by
 * EasyTransferManager, which uses the source system's versions. Otherwise they use persisted flags
 * read once through SpProxy and the launcher version cached in romVersion. The add methods consult
 * those checks and skip items that are already present. Results are cached in volatile static
 * fields, and refreshState and resetCopilotFlags clear or overwrite them; all state is static and
 * shared by every caller.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.layout.LayoutMetrics;
import app.launcher.LauncherModel;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.suggest.util.OblaLinUtils;
import sysutil.SystemServices;
import app.uninstall2.AppExecutors;
import anim.UnLockAnimManager;
import launcher.easytransfer.EasyTransferManager;
import log2.Logger;
import lorvovio.LorvoVioWindow;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SpecialAiIconUtils {
    /**
     * Provider of the AI widget; its package name is also what the installed-provider queries
     * filter on.
     */
    public static final ComponentName copilotComponent = new ComponentName("com.vivo.launchercopilot",
            "com.vivo.launchercopilot.CopilotWidgetProvider");
    public static final ConcurrentHashMap<ComponentName, Bitmap> iconCache = new ConcurrentHashMap();
    /**
     * Null means the persisted flag has not been read yet. shouldAddCopilotIcon loads it once,
     * resetCopilotFlags sets it to FALSE, and refreshState sets it back to null.
     */
    public static volatile Boolean cachedCopilotAddFlag = null;
    /**
     * Same three states as the field above, used by shouldAddCopilotWidget.
     */
    public static volatile Boolean cachedCopilotWidgetFlag = null;
    /**
     * Null means unknown; isCopilotWidgetInstalled and refreshAiWidgetExist fill it from the
     * installed widget providers.
     */
    public static volatile Boolean aiWidgetExistCache = null;
    /**
     * Launcher version shared by isLowerCurrentVersion, isUpgradeFromOS3 and isUpgradeFromOS4.
     * Each loads it from SpProxy with 141000240 as the default when it is null, and with that
     * default all three return false.
     */
    public static volatile Long romVersion;
    /**
     * The single tip window. showPointToSettingsIcon replaces it, dismissTipPopup closes it, and
     * clearTipPopup only drops the reference.
     */
    @SuppressLint("StaticFieldLeak")
    public static LorvoVioWindow tipPopup;
    public static InputStream widgetStream = null;

    public static LorvoVioWindow getTipPopup() {
        return tipPopup;
    }

    public static LorvoVioWindow setTipPopup(LorvoVioWindow tipPopup) {
        SpecialAiIconUtils.tipPopup = tipPopup;
        return tipPopup;
    }

    /**
     * Does nothing without a Launcher instance. Allocates a widget id from the launcher's host,
     * asks to bind it to the AI provider, and adds a 2x2 widget item with a 2x2 minimum to the
     * list. The bind result is only logged, so the item is added whether or not the bind was
     * allowed.
     */
    public static void addCopilotWidget(VersionedList<ItemInfo2> mWorkspaceItems) {
        Launcher singleLauncher;
        if ((singleLauncher = Launcher.getInstance()) == null) {
            return;
        }
        int aliId = singleLauncher.getAppWidgetHost().allocateAppWidgetId();
        boolean onAliBindAppWidgetId = SystemServices.getAppWidgetManager().bindAppWidgetIdIfAllowed(aliId, copilotComponent);
        AppWidgetProviderInfo appWidgetInfo = SystemServices.getAppWidgetManager().getAppWidgetInfo(aliId);
        LauncherAppWidgetInfo aliAppWidgetInfo = new LauncherAppWidgetInfo(aliId, copilotComponent,
                false, appWidgetInfo, false);
        aliAppWidgetInfo.setSpan(2, 2);
        aliAppWidgetInfo.setMinSpanX(2);
        aliAppWidgetInfo.setMinSpanY(2);
        mWorkspaceItems.add(aliAppWidgetInfo);
        aliAppWidgetInfo.updateIconCache(LauncherApplication.getInstance());
        Logger.debug("SpecialAiIconUtils", "add extra appWidget: " + aliAppWidgetInfo + ", bind: " + onAliBindAppWidgetId);
    }

    /**
     * Runs only when shouldAddCopilotIcon(false) holds and the AI app has a launcher activity for
     * the current user; the first activity in the list is the one used.
     */
    public static void addAiIconToOccupiedItems(VersionedList<ItemInfo2> mWorkspaceItems) {
        if (shouldAddCopilotIcon(false)) {
            List<LauncherActivityInfo> occupiedActivityList = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                    .getActivityList("com.vivo.ai.copilot", UserHandleCompat.getMyUser());
            if (occupiedActivityList != null && !occupiedActivityList.isEmpty()) {
                LauncherActivityInfo occupiedInfo = occupiedActivityList.get(0);
                // Returns early if any item already has that component, so repeated calls never
                // add a second icon.
                for (int i = 0; i < mWorkspaceItems.size(); ++i) {
                    ItemInfo2 item = mWorkspaceItems.get(i);
                    if (occupiedInfo != null && occupiedInfo.getComponentName() != null &&
                            occupiedInfo.getComponentName().equals(item.getComponent2())) {
                        Logger.info2("SpecialAiIconUtils", "find ai icon in occupied items, don`t need to add again!");
                        return;
                    }
                }
                if (occupiedInfo != null && occupiedInfo.getComponentName() != null) {
                    AppInfo appInfo = new AppInfo(new LauncherActivityWrapper(occupiedInfo), UserHandleCompat.getMyUser(),
                            false, false, false);
                    mWorkspaceItems.add(appInfo);
                    Logger.info2("SpecialAiIconUtils", "add ai icon to occupied items " + appInfo);
                }
            }
        }
    }

    /**
     * Adds the AI widget through addCopilotWidget when shouldAddCopilotWidget(false) holds,
     * hasSuggestWidgets reports none, and the system rom version is below 14.0. When
     * hasSuggestWidgets reports one, it clears the restore's contain-copilot flag and adds
     * nothing.
     */
    public static void addCopilotIconIfNeeded(VersionedList<ItemInfo2> mWorkspaceItems) {
        if (shouldAddCopilotWidget(false)) {
            boolean isCopilotExist = OblaLinUtils.hasSuggestWidgets();
            if (isCopilotExist) {
                Logger.info2("SpecialAiIconUtils", "isCopilotExist, do not add again!");
                EasyTransferManager.getInstance().setNewContainCopilotFlag(false);
                return;
            }
            if (EasyTransferManager.getInstance().getSystemRomVersion() < 14.0) {
                addCopilotWidget(mWorkspaceItems);
                return;
            }
        }

    }

    /**
     * Acts only when isLowerCurrentVersion holds, that is for launcher versions 140002150 and
     * 140002151. Even then it acts only if the empty launcher activity is found disabled, and it
     * requests state 1 for it.
     */
    public static void enableCopilotComponentIfNeeded() {
        if (isLowerCurrentVersion()) {
            PackageManager pm = SystemServices.getPackageManager();
            if (!isComponentEnabled(pm, LauncherSpecialConstants.copilotEmptyLauncherActivity)) {
                setWidgetComponentState(LauncherSpecialConstants.copilotEmptyLauncherActivity, 1);
            }
        }
    }

    /**
     * Drops the reference without dismissing the window, so a showing window stays on screen;
     * dismissTipPopup is the call that closes it.
     */
    public static void clearTipPopup() {
        tipPopup = null;
    }

    /**
     * Leaves tipPopup set, so getTipPopup still returns the dismissed window.
     */
    public static void dismissTipPopup() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    /**
     * DONT_KILL_APP keeps the owning app running after the change. A failure, for example a
     * permission refusal, is logged and swallowed, so callers get no signal.
     */
    public static void setWidgetComponentState(ComponentName mCn, int newState) {
        Logger.debug("SpecialAiIconUtils", "enableOrDisableWidgets componentName:" + mCn + ", newState:" + newState);
        try {
            SystemServices.getPackageManager().setComponentEnabledSetting(mCn, newState, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Logger.errorWithThrowable("SpecialAiIconUtils", "enableOrDisableWidgets exception:", e);
        }
    }

    /**
     * During a restore the answer depends on the source launcher's version code, and && binds
     * tighter than ||. Codes in [140500000, 140501221) or below 140002150 fall through to
     * isCopilotAppInstalled, and any other code gives false. For example, 140501000 qualifies but
     * 140300000 does not.
     */
    public static boolean shouldAddCopilotIcon(boolean isFromShortCutUe) {
        if (EasyTransferManager.getInstance().isRestoring()) {
            if (EasyTransferManager.getInstance().getSystemLauncherVersionCode() < 140501221 &&
                    EasyTransferManager.getInstance().getSystemLauncherVersionCode() >= 140500000
                    || EasyTransferManager.getInstance().getSystemLauncherVersionCode() < 140002150)
                return isCopilotAppInstalled();
            else
                return false;
        } else {
            // Outside a restore, a true persisted flag returns true unless the call comes from the
            // shortcut path, which skips the flag.
            if (!isFromShortCutUe) {
                if (cachedCopilotAddFlag == null) {
                    cachedCopilotAddFlag = SpProxy.isEasyshareAddAiIcon();
                }
                if (cachedCopilotAddFlag) {
                    return true;
                }
            }

            // Otherwise the cached launcher version decides: any version below 140002150 adds the
            // icon if the AI app is installed. For example, romVersion 140001000 fails
            // isUpgradeFromOS3 but passes isUpgradeFromOS4.
            if (isUpgradeFromOS3())
                return isCopilotAppInstalled();
            if (isUpgradeFromOS4())
                return isCopilotAppInstalled();
            return false;
        }
    }

    /**
     * Restore path: if the source rom version is below 14.0 and either the contain-copilot flag is
     * set or provisioning is pending, the answer is whether the widget is installed. Otherwise the
     * contain-copilot flag is cleared and the method returns false.
     */
    public static boolean shouldAddCopilotWidget(boolean isFromShortCutUe) {
        if (EasyTransferManager.getInstance().isRestoring()) {
            Logger.info2("SpecialAiIconUtils", "isAddAiWidget, in EasyShare, romVersion: " + EasyTransferManager.getInstance().getSystemRomVersion() +
                    "isNeedAddCopilot: " + EasyTransferManager.getInstance().isContainCopilot() +
                    ", isSetUpWizardTransfer: " + EasyTransferManager.getInstance().isProvisionPending());
            if (EasyTransferManager.getInstance().getSystemRomVersion() < 14.0 &&
                    EasyTransferManager.getInstance().isContainCopilot()) {
                return isCopilotWidgetInstalled();
            } else if (EasyTransferManager.getInstance().getSystemRomVersion() < 14.0 && EasyTransferManager.getInstance().isProvisionPending()) {
                return isCopilotWidgetInstalled();
            } else {
                EasyTransferManager.getInstance().setNewContainCopilotFlag(false);
                return false;
            }
        } else {
            // Outside a restore, the persisted widget flag works the same way as in
            // shouldAddCopilotIcon.
            if (!isFromShortCutUe) {
                if (cachedCopilotWidgetFlag == null) {
                    cachedCopilotWidgetFlag = SpProxy.isEasyshareAddAiWidget();
                }
                if (cachedCopilotWidgetFlag) {
                    return true;
                }
            }

            // Unlike the icon check, only versions below 140000000 qualify here; the
            // isUpgradeFromOS4 range does not.
            if (isUpgradeFromOS3()) {
                return isCopilotWidgetInstalled();
            }

            return false;
        }
    }

    /**
     * True when the AI app package has at least one launcher activity for the current user.
     */
    public static boolean isCopilotAppInstalled() {
        List<LauncherActivityInfo> occupiedActivityList = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance())
                .getActivityList("com.vivo.ai.copilot", UserHandleCompat.getMyUser());
        return occupiedActivityList != null && !occupiedActivityList.isEmpty();
    }

    /**
     * Returns false without querying or caching while the user is locked.
     */
    public static boolean isCopilotWidgetInstalled() {
        boolean isUser = SystemServices.isUserUnlocked();
        if (isUser) {
            // Once the user is unlocked, a cached answer is returned as is, whichever method
            // stored it.
            if (aiWidgetExistCache != null) {
                Logger.info2("SpecialAiIconUtils", "isAiWidgetExist: " + aiWidgetExistCache);
                return aiWidgetExistCache;
            }
            List<AppWidgetProviderInfo> installedProviders = AppWidgetManager.getInstance(LauncherApplication.getInstance())
                    .getInstalledProvidersForPackage(copilotComponent.getPackageName(),
                            UserHandleCompat.getMyUser().getUserHandle());
            if (installedProviders == null || installedProviders.isEmpty()) {
                aiWidgetExistCache = Boolean.FALSE;
                Logger.info2("SpecialAiIconUtils", "installedProviders empty!");
                return aiWidgetExistCache;
            }
            // A non-empty provider list without the AI provider returns false without caching, so
            // the next call queries again.
            for (AppWidgetProviderInfo k : installedProviders) {
                if (k != null && (copilotComponent.equals(k.provider))) {
                    aiWidgetExistCache = Boolean.TRUE;
                    return true;
                }
            }
        }
        Logger.debug("SpecialAiIconUtils", "isAiWidgetExist, isUserUnlocked: " + SystemServices.isUserUnlocked());
        return false;
    }

    /**
     * Null arguments give false. Only COMPONENT_ENABLED_STATE_DISABLED counts as disabled; any
     * other state, including the 0 left by a failed query, counts as enabled.
     */
    public static boolean isComponentEnabled(PackageManager pm, ComponentName cn) {
        if (pm == null || cn == null) {
            return false;
        }

        int appState = 0;
        try {
            appState = pm.getComponentEnabledSetting(cn);
        } catch (Exception e) {
            Logger.errorWithThrowable("SpecialAiIconUtils", "error", e);
        }
        Logger.debug("SpecialAiIconUtils", "cn: " + cn + "appState: " + appState);
        return appState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * True only for launcher versions 140002150 and 140002151.
     */
    public static boolean isLowerCurrentVersion() {
        if (romVersion == null) {
            romVersion = SpProxy.getLauncherVersion(141000240L);
        }
        Logger.info2("SpecialAiIconUtils", "isLowerCurrentVersion :" + romVersion);
        return romVersion >= 140002150L && romVersion < 140002152L;
    }

    /**
     * True for launcher versions below 140000000.
     */
    public static boolean isUpgradeFromOS3() {
        if (romVersion == null) {
            romVersion = SpProxy.getLauncherVersion(141000240L);
        }
        Logger.info2("SpecialAiIconUtils", "isUpgradeFromOS3_0 :" + romVersion);
        return romVersion < 140000000L;
    }

    /**
     * True for launcher versions from 140000000 up to but not including 140002150, so it never
     * overlaps isUpgradeFromOS3 or isLowerCurrentVersion.
     */
    public static boolean isUpgradeFromOS4() {
        if (romVersion == null) {
            romVersion = SpProxy.getLauncherVersion(141000240L);
        }
        Logger.info2("SpecialAiIconUtils", "isUpgradeFromOS4_0 :" + romVersion);
        return romVersion >= 140000000L && romVersion < 140002150L;
    }

    /**
     * Sets both caches to FALSE rather than null, so later checks do not reread the stored flags,
     * and stores false for both flags.
     */
    public static void resetCopilotFlags() {
        cachedCopilotAddFlag = Boolean.FALSE;
        cachedCopilotWidgetFlag = Boolean.FALSE;
        SpProxy.setEasyshareAddAiIcon(false);
        SpProxy.setEasyshareAddAiWidget(false);
    }

    /**
     * Queries the providers without the unlock check that isCopilotWidgetInstalled makes. A match
     * sets TRUE, while FALSE is written only on an empty list or when the cache was still null. A
     * TRUE stored earlier therefore survives a miss, which is why refreshState nulls the cache
     * first.
     */
    public static boolean refreshAiWidgetExist() {
        List<AppWidgetProviderInfo> installedProviders = AppWidgetManager.getInstance(LauncherApplication.getInstance())
                .getInstalledProvidersForPackage(copilotComponent.getPackageName(),
                        UserHandleCompat.getMyUser().getUserHandle());
        if (installedProviders == null || installedProviders.isEmpty()) {
            aiWidgetExistCache = Boolean.FALSE;
            Logger.info2("SpecialAiIconUtils", "installedProviders empty!");
            return aiWidgetExistCache;
        }
        for (AppWidgetProviderInfo k : installedProviders) {
            if (k != null && (copilotComponent.equals(k.provider))) {
                aiWidgetExistCache = Boolean.TRUE;
            }
        }
        if (aiWidgetExistCache == null) {
            aiWidgetExistCache = Boolean.FALSE;
        }
        Logger.info2("SpecialAiIconUtils", "setAiWidgetExist " + aiWidgetExistCache);
        return aiWidgetExistCache;
    }

    /**
     * Overrides the cached version in memory only; unlike markStartupStage, it stores nothing
     * through SpProxy.
     */
    public static void setRomVersion(long version) {
        romVersion = version;
    }

    /**
     * Shows the tip at most once. It returns early unless the first-show flag is set and none of
     * these is active: loading, the first-loading window, the post-setup loading surface, or the
     * unlock animation.
     */
    public static void showPointToSettingsIcon(boolean workspaceAnimating) {
        if (!LauncherEnvironmentManager.getInstance().isFirstShowCopilotAppTips()) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug("SpecialAiIconUtils", "isLauncherLoading! ");
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && Launcher.getDataHolder(launcher) != null && Launcher.getDataHolder(launcher).isShowing()) {
            Logger.debug("SpecialAiIconUtils", "FirstLoadingPopWindow is showing! ");
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isShowLoadingSurfaceAfterSetupWizard()) {
            Logger.debug("SpecialAiIconUtils", "isShowLoadingSurfaceAfterSetupWizard! ");
            return;
        }
        if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
            Logger.debug("SpecialAiIconUtils", "isUnlockAnimRunning! ");
            return;
        }
        // The item-cache scan runs through AppExecutors.execute, and the window work is then
        // posted to the launcher's handler.
        AppExecutors.execute(new Runnable() {
            public void run() {
                VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                ItemIcon settingsIcon = null;
                ItemInfo2 info = null;
                // Looks for the app item of the empty launcher activity with type 30. After the
                // loop, info holds the last scanned item, but settingsIcon is set only on the
                // break, so info is the match whenever settingsIcon is non-null.
                for (int i = 0; i < itemCache.size(); ++i) {
                    info = itemCache.valueAt(i);
                    if (info instanceof AppInfo && LauncherSpecialConstants.copilotEmptyLauncherActivity.equals(info.getComponent2())) {
                        if (info.getType() == 30) {
                            Logger.debug("SpecialAiIconUtils", "info: " + info);
                            settingsIcon = info.getItemIcon();
                            Logger.debug("SpecialAiIconUtils", "settingsIcon: " + settingsIcon);
                            break;
                        }
                    }
                }
                if (settingsIcon != null) {
                    Launcher singleLauncher = Launcher.getInstance();
                    if (singleLauncher == null) {
                        return;
                    }

                    // An item whose order index is positive while the launcher is not in the
                    // workspace state gets no tip. The first-show flag is cleared, so the tip is
                    // never shown.
                    if (info.getOrderIndex() > 0L && !singleLauncher.isWorkspaceState2()) {
                        LauncherEnvironmentManager.getInstance().setFirstShowCopilotAppTips(false);
                        return;
                    }

                    final Workspace workspace = singleLauncher.getWorkspace();
                    if (workspace == null) {
                        return;
                    }
                    final CellLayout currentCellLayout = workspace.getCurrentScreen();
                    if (currentCellLayout == null) {
                        return;
                    }
                    // A 500 ms delay lets a running workspace animation finish; below, a running
                    // unlock animation replaces it with its own duration.
                    long delay = 0L;
                    if (workspaceAnimating) {
                        delay = 500L;
                    }

                    final long containerId = info.getOrderIndex();
                    final long targetScreenId = info.getScreenId();

                    // the icon sits on another desktop page: switch to it first
                    if (currentCellLayout.getScreenId() != targetScreenId && containerId == -100L) {
                        if (singleLauncher.getHandler() != null) {
                            singleLauncher.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("SpecialAiIconUtils", "run: not in current page, snapping to " + targetScreenId);
                                    workspace.scrollToScreenId(targetScreenId);
                                }
                            }, delay);
                        }
                        // Returns without showing the tip. The first-show flag stays set, so a
                        // later call can show the tip on the new page.
                        return;
                    }

                    if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
                        delay = UnLockAnimManager.getInstance().getAnimDuration();
                    }

                    final ItemIcon finalSettingsIcon = settingsIcon;

                    if (singleLauncher.getHandler() != null) {
                        singleLauncher.getHandler().postDelayed(new Runnable() {
                            public void run() {
                                // A new window is built on every run and stored in tipPopup before
                                // use.
                                setTipPopup(new LorvoVioWindow(singleLauncher));
                                final LorvoVioWindow tipWindow = SpecialAiIconUtils.getTipPopup();
                                if (tipWindow != null) {
                                    tipWindow.createTipView(singleLauncher.getResources().getString(R.string.aicopilot_touch_the_icon));

                                    Logger.debug("SpecialAiIconUtils", "finalSettingsIcon.getCellX(): " + finalSettingsIcon.getCellX());
                                    // Layout types 1 and 5 give column 0 the 8388659/8388691 pair,
                                    // while other layout types give that pair to columns 0 and 1.
                                    // Columns 3 and 4 get 8388661/8388693, and any other column
                                    // gets 48/80. Within each pair, a row below 2 with container
                                    // id -100 picks the first value. For example, column 1, row 0,
                                    // container -100 gives 48 under layout type 1 but 8388659
                                    // under layout type 2.
                                    int currentLayoutType = LayoutMetrics.currentLayoutType();
                                    if (currentLayoutType == 1 || currentLayoutType == 5) {
                                        int cellX = finalSettingsIcon.getCellX();
                                        if (cellX == 0) {
                                            if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                                tipWindow.setGravity(8388659);
                                            } else {
                                                tipWindow.setGravity(8388691);
                                            }
                                        } else if (cellX == 3 || cellX == 4) {
                                            if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                                tipWindow.setGravity(8388661);
                                            } else {
                                                tipWindow.setGravity(8388693);
                                            }
                                        } else if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                            tipWindow.setGravity(48);
                                        } else {
                                            tipWindow.setGravity(80);
                                        }
                                    } else {
                                        int cellX = finalSettingsIcon.getCellX();
                                        if (cellX != 0 && cellX != 1) {
                                            if (cellX == 3 || cellX == 4) {
                                                if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                                    tipWindow.setGravity(8388661);
                                                } else {
                                                    tipWindow.setGravity(8388693);
                                                }
                                            } else if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                                tipWindow.setGravity(48);
                                            } else {
                                                tipWindow.setGravity(80);
                                            }
                                        } else if (finalSettingsIcon.getCellY() < 2 && containerId == -100L) {
                                            tipWindow.setGravity(8388659);
                                        } else {
                                            tipWindow.setGravity(8388691);
                                        }
                                    }

                                    // Shows the tip only if the window is not already showing, the
                                    // flag was not cleared while the post waited, and the icon has
                                    // a non-zero size. Clearing the flag afterwards limits the tip
                                    // to a single showing.
                                    if (!tipWindow.isShowing() && LauncherEnvironmentManager.getInstance().isFirstShowCopilotAppTips() &&
                                            finalSettingsIcon.getWidth() != 0 && finalSettingsIcon.getHeight() != 0) {
                                        Logger.debug("SpecialAiIconUtils", "showPointTo");
                                        tipWindow.showAnchored(finalSettingsIcon);
                                        LauncherEnvironmentManager.getInstance().setFirstShowCopilotAppTips(false);
                                    }
                                }
                            }
                        }, delay);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ names the callers use

    public static final SpecialAiIconUtils INSTANCE = new SpecialAiIconUtils();

    /**
     * All members are static, so the shared instance carries no state of its own.
     */
    public static SpecialAiIconUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Records the launcher version the finished startup ran with; later checks of the AI icon
     * (isLowerCurrentVersion, isUpgradeFromOS3_0) compare against it.
     */
    public static void markStartupStage(long launcherVersion) {
        SpProxy.setLauncherVersion(launcherVersion);
        // Also cached here, so the version checks in this process use it without a lazy load.
        romVersion = launcherVersion;
    }

    /** After startup the cached AI icon and widget states are read again. */
    public static void onStartupFinished() {
        refreshState();
    }

    /** Drops the cached flags and re-queries whether the AI widget is installed. */
    public static void refreshState() {
        // Nulling the two flags makes the next shouldAdd call reread the stored values. The widget
        // cache must be null before refreshAiWidgetExist runs, because that method writes FALSE on
        // a miss only in that case.
        cachedCopilotAddFlag = null;
        cachedCopilotWidgetFlag = null;
        aiWidgetExistCache = null;
        refreshAiWidgetExist();
    }
}
