/*
 * Static entry point for the upgrade library. init fills the shared ModuleBridge singleton with
 * the app id and key, info class, URL provider, report and hashing helpers, a cipher and a module
 * class map, then marks ConfigRegistry as initialized so later init calls return early. Check,
 * download, cancel, install and delete calls each hand off to a singleton manager. Overloads
 * without a package name take it from PackageInfoManager. Only initialize and isInited read
 * ConfigRegistry; the other methods go straight to their managers. After setup, an
 * UpgradeReportTask passed to the bridge's task callback runs reportUpgradeSuccess, which compares
 * stored and installed version codes and removes downloaded APKs.
 */
package com.vivo.upgrade.library;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgradelibrary.OverseaReport;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.chain.app.AppRequestManager;
import com.vivo.upgradelibrary.common.chain.app.UpgradeCheckCallbackAdapter;
import com.vivo.upgradelibrary.common.download.DownloadManager;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.PathManager;
import com.vivo.upgradelibrary.common.manager.UnavailableCipher;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.prefs.SharedPrefs;
import com.vivo.upgradelibrary.common.install.InstallManager;
import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.intercept.chain.UpdateChain;
import com.vivo.upgradelibrary.common.interfaces.ICountryCode;
import com.vivo.upgradelibrary.common.interfaces.OnInstallCallback;
import com.vivo.upgradelibrary.common.upgrade.BaseUpgrade;
import com.vivo.upgradelibrary.common.upgrade.NoUiUpgradeManager;
import com.vivo.upgradelibrary.normal.DeviceIdentifierProvider;
import com.vivo.upgradelibrary.normal.HashArithmetic;
import com.vivo.upgradelibrary.normal.NormalAppUpdateInfo;
import com.vivo.upgradelibrary.normal.UrlPathProvider;
import com.vivo.upgradelibrary.normal.request.AppUpdateRequest;
import com.vivo.upgradelibrary.normal.report.ReportFacade;
import com.vivo.upgradelibrary.normal.upgrademode.NoUiDownloadAndUpgrade;
import com.vivo.upgradelibrary.normal.upgrademode.a.a.AppStoreInstallHelper;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;

public final class VivoUpgradeClient {
    public static final String TAG = "VivoUpgradeClient";

    private VivoUpgradeClient() {
    }

    public static void init(Application application) {
        init(application, null);
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Application application, Identifier identifier) {
        initialize(application, identifier);
    }

    /**
     * Returns without doing anything when the application is null, when the registry is already
     * marked, or when bridge.initialize rejects the application. markInitialized comes last, so a
     * failed bridge.initialize leaves the registry unmarked and a later init can try again.
     */
    private static void initialize(Application application, Identifier identifier) {
        if (application == null) {
            return;
        }
        if (ConfigRegistry.getInstance().isInitialized()) {
            return;
        }
        // Passing false selects a non-open type: EX on overseas devices, DOMESTIC otherwise.
        SdkConfig.initAppType(false);
        ModuleBridge bridge = ModuleBridge.getInstance();
        if (!bridge.initialize(application)) {
            return;
        }
        bridge.setAppId("com.vivo.upgrade.library");
        bridge.setAppKey("1.4.2.0");
        bridge.setDefaultVersion();
        bridge.setIdentifier(identifier);
        bridge.setInfoClass(NormalAppUpdateInfo.class);
        bridge.setUrlProvider(new UrlPathProvider());
        bridge.setTaskCallback(new ReportFacade());
        bridge.setTextProcessor(new HashArithmetic());
        bridge.setReporterClass(DeviceIdentifierProvider.class);
        bridge.setUpdateHandlerClass(AppUpdateRequest.class);
        bridge.setDialogListener(AppStoreInstallHelper.getInstance());
        bridge.setCipher(new UnavailableCipher());
        // Only one module class is registered, NoUiDownloadAndUpgrade under key 100.
        HashMap<Integer, Class<? extends BaseUpgrade>> moduleClasses = new HashMap<>();
        moduleClasses.put(100, NoUiDownloadAndUpgrade.class);
        bridge.setModuleClasses(moduleClasses);
        // The report task is handed to the task callback set a few lines above, so setTaskCallback
        // must come before this call or getTaskCallback would not return the ReportFacade.
        bridge.getTaskCallback().runOnUi(new UpgradeReportTask());
        ConfigRegistry.getInstance().markInitialized();
    }

    public static void setCountryCode(ICountryCode countryCode) {
        ModuleBridge.getInstance().setCountryCode(countryCode);
    }

    public static void setSupportReportOverSea(boolean enable) {
        OverseaReport.setReportOverSea(enable);
    }

    /**
     * Overloads that omit the package name use the host package from PackageInfoManager, and those
     * that omit showDialog pass true.
     */
    public static void checkUpgrade(OnCheckUpgradeListener callback) {
        checkUpgrade(PackageInfoManager.getInstance().getPackageName(), callback, true);
    }

    public static void checkUpgrade(String packageName, OnCheckUpgradeListener callback) {
        checkUpgrade(packageName, callback, true);
    }

    public static void checkUpgrade(OnCheckUpgradeListener callback, boolean showDialog) {
        checkUpgrade(PackageInfoManager.getInstance().getPackageName(), callback, showDialog);
    }

    /**
     * Each check first refreshes UpgradeFlags from configure entry 4. It then builds an
     * UpdateChain around the AppRequestManager singleton, wraps the listener in an
     * UpgradeCheckCallbackAdapter, and starts the query on that same manager for the package.
     */
    public static void checkUpgrade(String packageName, OnCheckUpgradeListener callback, boolean showDialog) {
        UpgradeFlags.updateFlags(UpgradeConfigure.getConfigure(4));
        Chain<AppUpdateInfo> chain = new UpdateChain(packageName, AppRequestManager.getInstance(), showDialog);
        chain.setListenerAdapter(new UpgradeCheckCallbackAdapter(callback));
        AppRequestManager.getInstance().startQuery(packageName, chain);
    }

    /**
     * Defaults isWifyPrefer to true before falling through to the host-package overload.
     */
    public static void downloadApk(OnDownloadListener callback, boolean isAsync) {
        downloadApk(callback, true, isAsync);
    }

    public static void downloadApk(OnDownloadListener callback, boolean isWifyPrefer, boolean isAsync) {
        downloadApk(PackageInfoManager.getInstance().getPackageName(), callback, isWifyPrefer, isAsync);
    }

    public static void downloadApk(String packageName, OnDownloadListener callback, boolean isWifyPrefer,
            boolean isAsync) {
        NoUiUpgradeManager.getInstance().startNoUiDownload(packageName, callback, isWifyPrefer, isAsync);
    }

    /**
     * Returns whatever DownloadManager.cancelTask reports for the host package.
     */
    public static boolean cancelDownload() {
        return cancelDownload(PackageInfoManager.getInstance().getPackageName());
    }

    public static boolean cancelDownload(String packageName) {
        return DownloadManager.getInstance().cancelTask(packageName);
    }

    /**
     * The host-package install variants pass true as the final flag, while the overloads that take
     * an explicit package name pass false.
     */
    public static void installApk(OnInstallListener callback) {
        InstallManager.getInstance().installSilently(PackageInfoManager.getInstance().getPackageName(), callback, true);
    }

    public static void installSilent(OnInstallListener callback) {
        InstallManager.getInstance().installWithPolicy(PackageInfoManager.getInstance().getPackageName(), callback,
                true);
    }

    /**
     * installWithCheck receives two true flags, and no overload takes an explicit package name for
     * this path.
     */
    public static void installSystemUidApk(OnInstallListener callback) {
        InstallManager.getInstance().installWithCheck(PackageInfoManager.getInstance().getPackageName(), callback, true,
                true);
    }

    public static void installApk(String packageName, OnInstallListener callback) {
        InstallManager.getInstance().installSilently(packageName, callback, false);
    }

    public static void installSilent(String packageName, OnInstallListener callback) {
        InstallManager.getInstance().installWithPolicy(packageName, callback, false);
    }

    /**
     * The context is only null-checked and is not used otherwise. Both the false and the true
     * variants of buildFileName are deleted for the package.
     */
    public static void deleteApk(Context context, String packageName) {
        if (context == null) {
            return;
        }
        PathManager.getInstance().deleteFile(PathManager.getInstance().buildFileName(packageName, false));
        PathManager.getInstance().deleteFile(PathManager.getInstance().buildFileName(packageName, true));
    }

    /**
     * Looks only at the false variant of buildFileName. An empty path counts as absent before any
     * file lookup.
     */
    public static boolean isApkExists(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        String filePath = PathManager.getInstance().buildFileName(packageName, false);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return PathManager.getInstance().isFileExists(filePath);
    }

    public static void setOnInstallCallback(OnInstallCallback callback) {
        ModuleBridge.getInstance().setInstallCallback(callback);
    }

    public static boolean isInited() {
        return ConfigRegistry.getInstance().isInitialized();
    }

    // Reports a finished upgrade once the installed version code has grown, then cleans up the downloaded files.
    public static void reportUpgradeSuccess() {
        // Both preference keys are per package, and -1 means nothing was stored. Example: stored
        // 10, installed 12, target 12 shows the message and cleans up. Stored 10, installed 11,
        // target 12 cleans up without the message. Stored 12, installed 12 returns at once.
        String packageName = PackageInfoManager.getInstance().getPackageName();
        String prefKey = "vivo_upgrade_version_code_" + packageName;
        String prefTargetKey = "vivo_upgrade_target_version_code_" + packageName;
        int oldVersion = SharedPrefs.getPreferences().getInt(prefKey, -1);
        int targetVersion = SharedPrefs.getPreferences().getInt(prefTargetKey, -1);
        int newVersion = (int) PackageInfoManager.getInstance().getVersionCode();

        LogUtils.info(TAG, "old version: " + oldVersion + " , new version: " + newVersion + " target version: " +
                targetVersion);
        // A missing baseline (for example on first run) or a version code that did not grow exits
        // here, and the preferences stay untouched.
        if (-1 == oldVersion || oldVersion >= newVersion) {
            LogUtils.info(TAG, "do not report : ORIGIN_CODE_UPDATE_SUCCESS");
            return;
        }

        LogUtils.info(TAG, "do report : ORIGIN_CODE_UPDATE_SUCCESS");

        // Only when the installed code equals the stored target does the task callback receive the
        // package name, the target code as text and the stored setup way, which is empty if unset.
        if (newVersion == targetVersion) {
            LogUtils.info(TAG, "upgrade success from sdk");
            ModuleBridge.getInstance().getTaskCallback().showMessageWithTitle(
                    PackageInfoManager.getInstance().getPackageName(),
                    Integer.toString(targetVersion),
                    SharedPrefs.getPreferences().getString("vivo_upgrade_setup_way", ""));
        }

        // Three APK paths are removed: the buildFileName path, and packageName.apk in both the
        // default and the internal download directories.
        String fileName = PathManager.getInstance().getDefaultDownloadDir() + packageName + ".apk";
        String internalFileName = PathManager.getInstance().getInternalDownloadDir() + packageName + ".apk";
        PathManager.getInstance().deleteFile(PathManager.getInstance().buildFileName(packageName, false));
        PathManager.getInstance().deleteFile(fileName);
        PathManager.getInstance().deleteFile(internalFileName);

        // Saving the new code as the baseline makes the next run fail the grow test at the early
        // return, so the cleanup runs once per upgrade. The install error counter is also reset to
        // 0.
        SharedPrefs.getPreferences().putInt(prefKey, newVersion);
        SharedPrefs.getPreferences().putInt("vivo_upgrade_install_error_times", 0);
        LogUtils.info(TAG, "old version: " + oldVersion + " new version: " + newVersion + " update success ");
    }
}
