/*
 * Sets up each launcher process and holds process-wide state in static fields. attachBaseContext
 * runs first: it ends the process if the platform is unsupported, swaps in a configuration context
 * with an adjusted density, classifies the process by name and installs the crash handler in the
 * main process. onCreate then uses those process flags to pick what to start, ending with receiver
 * registration on the main thread and a heavier batch posted to a worker. onConfigurationChanged
 * diffs against the snapshot taken near the end of onCreate and kills the process when density
 * moves.
 */
package com.evmerel.launcher2;

import app.launcher.debug.LazyLoadManager;
import app.launcher.debug.LoadTimeRecord;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import app.workspace.table.TableManager;

import com.evmerel.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.evmerel.launcher2.apkinstallcompact.ApkInstallCompatUtils;
import com.evmerel.launcher2.cbs.VgcBroadcastReceiver;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.changed.systembroadcastchanged.SystemBroadcastManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.custom.UserSwitchedReceiver;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.FlowWarningManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.homekey.HomeKeyManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.scene.SceneHomeManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.ffpmcollect.runtimecheck.RuntimeCheckManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.settings.othersettings.launcherwidgets.LauncherWidgetUpgradeManager;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.changed.ChangedManager;
import app.launcher.DataWorkerThread;
import app.launcher.util.HeavyWorker;
import app.badge.NotificationBadgeSwitchManager;
import app.gartario.GartaRioMonitor;
import app.iconcache.IconCache;
import app.clone.CloneAppManager;
import app.fenvatec.XSpaceManager;
import app.launcher.style.PelsaLiaManager;

import appinit.AppInitHelper;

import compat.DebugHook;

import config.RuntimeConfig;

import crash.ExceptionHandler;

import crash.CrashHandler;

import sysutil.SystemServices;

import iconstyle.VivoAnimationUtils;

import executor.ExecutorHolder;

import app.util3.ConfigDiffUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.util3.DraverioHelper;

import launcher.backup.BackupRestoreHandlerImpl;
import launcher.easytransfer.EasyTransferManager;
import launcher.transition.LauncherTransitionController;
import launcher.upslide.UpSlideServiceManager;
import launcher.upgrade.AutoUpgradeManager;

import app.crash.widget.CustomWidgetCrashHelper;

import log2.LoadTimer;
import log2.Logger;

import java.util.Locale;

public class LauncherApplication extends MultiDexApplication implements ExceptionHandler {
    private static final String TAG = "Launcher.LauncherApplication";
    public static boolean debugFlag;
    /**
     * Set in attachBaseContext, again in onCreate, or by setLauncherApplication; null before
     * attachBaseContext runs.
     */
    public static LauncherApplication instance;
    /**
     * The base context exactly as passed to attachBaseContext, captured before any density
     * override is applied.
     */
    public static Context context;
    /**
     * Both process flags stay false until checkCurrentProcess runs in attachBaseContext; in a
     * process that is neither the main one nor the :quadeTix one, both remain false.
     */
    public static boolean isQuadeTixProcess;
    public static boolean isMainLauncherProcess;
    /**
     * Filled in onCreate from PackageManager.isDeviceUpgrading, and false when that call throws.
     */
    public static boolean sDeviceUpgrading;

    public boolean inited;
    /**
     * Created on the data worker thread by startWidgetListening, so it is null until that task
     * runs and stays null outside the main process.
     */
    public LauncherAppWidgetManager appWidgetManager;
    private final ExtensionManager extensionManager = new ExtensionManager();

    /**
     * Returns null until the first onConfigurationChanged sets locale, because onCreate never
     * fills it.
     */
    public Locale getLocale() {
        Logger.v(TAG, "getLocale= " + locale);
        return locale;
    }

    /**
     * Copy of the resources' configuration taken near the end of onCreate; onConfigurationChanged
     * diffs each new configuration against it and then overwrites it.
     */
    public Configuration configuration;

    /**
     * The configuration density read in attachBaseContext before any override, 0 until then;
     * onConfigurationChanged kills the process when a new density differs from it.
     */
    public int densityDpi = 0;
    /**
     * Volatile so a read on another thread sees the value onCreate sets early in startup.
     */
    public volatile boolean ready = false;

    public static boolean isDeviceUpgrading() {
        return sDeviceUpgrading;
    }

    public static void setDeviceUpgrading(boolean flag) {
        sDeviceUpgrading = flag;
    }

    public Locale locale = null;

    /**
     * Sets the main launcher application instance.
     *
     * @param app application instance
     */
    public static void setLauncherApplication(LauncherApplication app) {
        Logger.d(TAG, "setLauncherApplication application :" + app);
        instance = app;
    }

    @Override
    public void onBlackScreen(Throwable e) {
        Logger.d(TAG, "onMayBeBlackScreen");
    }


    @Override
    public void attachBaseContext(Context base) {
        LoadTimeRecord.record(System.currentTimeMillis(), 4);
        TraceHelper.INSTANCE.beginTraceWithResult("Application_attach_VC");
        // On an unsupported platform the app asks to uninstall itself and then ends the process.
        if (!ApkInstallCompatUtils.isSupportCurrentPlatform(base)) {
            Logger.e(TAG, "LauncherApplication unSupportCurrentPlatform");
            ApkInstallCompatUtils.unInstallLauncherSelf(base);
            System.exit(0);
            TraceHelper.INSTANCE.endTraceInstance();
            return;
        }
        TraceHelper.INSTANCE.endTraceInstance();

        TraceHelper.INSTANCE.beginTraceWithResult("Application_attach_CF");
        // Assigned before the override below, so getContext returns the unadjusted context.
        context = base;
        Resources resources = base.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Logger.d(TAG, "attachBaseContext: currentDensityDp: " + configuration.densityDpi + " widthPixels: "
                + metrics.widthPixels + " heightPixels: " + metrics.heightPixels + " deviceDefault: "
                + DisplayMetrics.DENSITY_DEVICE_STABLE);
        densityDpi = configuration.densityDpi;
        // A stable density of exactly 440 always becomes 480 without checking the current metrics,
        // and screenWidthDp is left as reported.
        if (DisplayMetrics.DENSITY_DEVICE_STABLE == 440) {
            configuration.densityDpi = 480;
            base = base.createConfigurationContext(configuration);
        } else if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            if (Math.min(metrics.widthPixels, metrics.heightPixels) == 1440) {
                configuration.densityDpi = 640;
            } else if (Math.min(metrics.widthPixels, metrics.heightPixels) == 1080) {
                configuration.densityDpi = 480;
            } else if (Math.min(metrics.widthPixels, metrics.heightPixels) == 1260) {
                configuration.densityDpi = 560;
            } else {
                // Any other short side falls back to the stable density itself.
                configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            // The scale is the density over 160 as a float, so 480 dpi gives 3.0 and 440 dpi 2.75.
            // The value is 0 only if the stable density is 0, and that case leaves screenWidthDp
            // unchanged.
            float originalDensity = configuration.densityDpi / 160f;
            if (originalDensity != 0) {
                // Worked example: 1080 px wide at 480 dpi gives 1080 / 3.0 = 360 dp.
                configuration.screenWidthDp = (int) (metrics.widthPixels / originalDensity);
            }

            Logger.d(TAG, "originalDensity:" + originalDensity + " ,screenWidthDp:" + configuration.screenWidthDp);
            Logger.d(TAG, "attachBaseContext: result: " + configuration.densityDpi);
            // createConfigurationContext returns a new context, so base is replaced to hand it to
            // super.
            base = base.createConfigurationContext(configuration);
        }
        TraceHelper.INSTANCE.endTraceInstance();

        TraceHelper.INSTANCE.beginTraceWithResult("Application_attach_super");
        // MultiDexApplication installs the secondary dex files during this call, so code outside
        // the main dex is reachable only after it.
        super.attachBaseContext(base);
        TraceHelper.INSTANCE.endTraceInstance();

        // Runs before onCreate because onCreate and the lines below branch on the flags it sets.
        checkCurrentProcess();
        Logger.d(TAG, "attachBaseContext--->sQuadeTixProcess:" + isQuadeTixProcess + ",sMainLauncherProcess:"
                + isMainLauncherProcess);
        if (isMainLauncherProcess) {
            // Only the main launcher process gets the crash handler; onTerminate uninstalls it
            // under the same condition.
            CrashHandler.install();
        }
        instance = this;
    }

    @Override
    public void onUncaughtException(Thread thread, Throwable throwable, boolean isSafeMode) {
        long start = System.currentTimeMillis();
        Logger.d(TAG, "onCaughtException, throwable = " + throwable + " isSafeMode =  " + isSafeMode);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e(TAG, "onCaughtException, launcher is null");
            return;
        }
        LauncherAppWidgetManager widgetManager = launcher.getLauncherAppWidgetManager();
        if (widgetManager == null) {
            Logger.e(TAG, "onCaughtException, appWidgetManager is null");
            return;
        }
        AppWidgetHost appWidgetHost = widgetManager.getAppWidgetHost();
        if (appWidgetHost == null) {
            Logger.e(TAG, "onCaughtException, appWidgetHost is null");
            return;
        }
        CustomWidgetCrashHelper.processCustomWidgetException(appWidgetHost);
        Logger.d(TAG, "onCaughtException cost " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void enterSafeMode() {
        Logger.d(TAG, "onEnterSafeMode");
    }

    public final void checkCurrentProcess() {
        // An exact match with the package name marks the main process and the package name plus
        // ":quadeTix" marks the other; any other name leaves both flags false.
        TraceHelper.INSTANCE.beginTraceWithResult("checkCurrentProcess");
        String processName = DebugHook.getCurrentProcessName();
        String packageName = getPackageName();
        Logger.d(TAG, "checkCurrentProcess debugHook processName:" + processName + ",packageName:" + packageName);

        isQuadeTixProcess = processName.equals(packageName + ":quadeTix");
        isMainLauncherProcess = processName.equals(packageName);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public static boolean isQuadeTixProcess() {
        return isQuadeTixProcess;
    }

    /** Whether this process runs the global drawer (the popups read it under this name). */
    public static boolean isQuadeTixMode() {
        return isQuadeTixProcess();
    }

    public static boolean isMainLauncherProcess() {
        return isMainLauncherProcess;
    }

    /**
     * A build customised for a customer type (the policy receiver has read one); such builds keep
     * folder badges where the launcher would otherwise hide them.
     */
    public static boolean isSpecialEdition() {
        return PolicyStateChangeReceiver.hasCustomType();
    }

    /** The environment asks for apps' live system labels in place of their stored titles. */
    public static boolean isSystemLabelEnabled() {
        return LauncherEnvironmentManager.getInstance().flag("SystemLabelEnabled", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "LauncherApplication onCreate");
        TraceHelper.INSTANCE.beginTraceWithResult("LauncherApplication onCreate");
        RuntimeConfig.setEnabled(true);

        LoadTimer.markStart();
        // instance is set again and ready raised before any module starts, so code reached from
        // the calls below can find the application through getInstance.
        instance = this;
        setReady(true);

        // SystemServices comes first because later steps, such as the PackageManager lookup below,
        // fetch services through it.
        SystemServices.init(this);

        LauncherUtilities.init();

        AppInitHelper.initSystemProperties();

        AppInitHelper.initFeatureConfig();

        logConfiguration();

        // The environment manager is initialised before the steps below that call its getInstance,
        // including initEnvironment and loadConfig.
        LauncherEnvironmentManager.init(getApplicationContext());
        LauncherLoadManager.getInstance(this).removeDataForPackage("Application_Create");

        // Settings config and widget listening start only in the main process; the widget manager
        // itself is built later on the data worker thread.
        if (isMainLauncherProcess) {
            initEnvironment();
            startWidgetListening();
        }
        LauncherEnvironmentManager.getInstance().loadConfig();
        PackageManager pm = SystemServices.getPackageManager();
        // Defaults to false so a failing lookup counts as no upgrade.
        boolean isDeviceUpgrading = false;
        try {
            isDeviceUpgrading = pm.isDeviceUpgrading();
        } catch (Exception e) {
            Logger.w(TAG, "isDeviceUpgrading error");
        }
        setDeviceUpgrading(isDeviceUpgrading);

        // In debug mode a data-thread task checks the attribute database for the simple launcher
        // package and, when found, writes 1 under that package's smart-show key in secure
        // settings; debug mode is cleared right after posting, before the task itself runs.
        if (LauncherEnvironmentManager.isDebugMode()) {
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    boolean hasSimpleLauncher = LauncherUtilities.isDbContainsPackageName("com.vivo.simplelauncher");
                    if (hasSimpleLauncher) {
                        Logger.d(TAG, "onCreate: found simple launcher in attribute db when db upgrade");
                        String mSmartShowIconKey = SmartShowIconManager.getSmartShowKey("com.vivo.simplelauncher");
                        Settings.Secure.putInt(LauncherApplication.this.getContentResolver(), mSmartShowIconKey, 1);
                    }
                }
            });
            LauncherEnvironmentManager.setDebugMode(false);
        }

        // The :quadeTix process only loads the badge setting and rebuilds the locale index; every
        // other process, not just the main one, runs the auto-upgrade check and the easy-transfer
        // restore.
        if (isQuadeTixProcess) {
            NotificationBadgeSwitchManager.getInstance().loadShowAllBadgeSetting();
            LocaleIndexer.getInstance().onLanguageChanged("ApplicationCreate_gdp");
        } else {
            AutoUpgradeManager.getInstance().checkAndStartLauncher();
            EasyTransferManager.getInstance().restoreLauncherToNormal(this);
        }
        LauncherSpecialConstants.initFolderTitles();
        TipsManager.getInstance();
        LauncherTransitionController.preload();
        IconCache.getInstance().updateIconCache(false, "LauncherApplicationCreate");
        IconManager.getInstance();
        LauncherEnvironmentManager.getInstance().initVersionConfig();

        // The mask icon scale is computed on the data worker thread rather than inside onCreate.
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LauncherUtilities.computeMaskIconScale("ApplicationCreate");
            }
        });
        TraceHelper.INSTANCE.beginTraceWithResult("bindUpSlideService");
        // The up-slide service is bound in every process except :quadeTix.
        if (!isQuadeTixProcess) {
            UpSlideServiceManager.getInstance().bindService();
        }
        TraceHelper.INSTANCE.endTraceInstance();

        XSpaceManager.getInstance();

        LazyLoadManager.getInstance().loadSettingsAsync();
        TraceHelper.INSTANCE.endTraceInstance();
        // A copy, so later setTo calls in onConfigurationChanged never write into the resources'
        // own configuration object.
        configuration = new Configuration(getResources().getConfiguration());
        // Registers the application's backup and restore handler with the cloud backup SDK, then
        // calls its debug method.
        BackupRestoreHandlerImpl backupRestoreHandler = new BackupRestoreHandlerImpl(this);
        BBKCloudBackupSDK.getInstance().registerDataHandler(backupRestoreHandler);
        BBKCloudBackupSDK.getInstance().debug();
        DraverioHelper.initDraveRio(this);
        // The main process's modules and change receivers listen for the system's broadcasts from here on.
        if (isMainLauncherProcess) {
            initFunctionModules();
            ChangedManager.getInstance(this).initAndRegisterChangedRequest();
            // The heavier registrations run later on the HeavyWorker thread, so they may not yet
            // be active when onCreate returns.
            HeavyWorker.post2(this::initFunctionModulesInHeavyWorker);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
        LauncherWidgetUpgradeManager.getInstance().unregister();

        if (isMainLauncherProcess) {
            PelsaLiaManager.getInstance().unregisterIconColorListener();
        }
        if (isMainLauncherProcess) {
            CrashHandler.uninstall();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(TAG + LauncherSpecialConstants.TAG_SUFFIX, "onConfigurationChanged---newConfig:" + newConfig);
        TraceHelper.INSTANCE.beginTraceWithResult("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        int diff = ConfigDiffUtils.diffConfig(newConfig, configuration);
        String skdDesc = ConfigDiffUtils.describeConfigChanges(diff);
        Logger.d(TAG + LauncherSpecialConstants.TAG_SUFFIX, "onConfigurationChanged---configDiff:" + diff + ",configChanges:" + skdDesc);
        configuration.setTo(newConfig);
        // A density change seen by either the environment manager or the value recorded in
        // attachBaseContext clears the saved screen pixel and kills this process so it restarts
        // with resources for the new density; e.g. a move from 480 to 440 triggers it.
        if (LauncherEnvironmentManager.getInstance().getDensityDpi() != newConfig.densityDpi
                || densityDpi != newConfig.densityDpi) {
            Logger.d(TAG, "densityDpi has changed, restart process. old: "
                    + LauncherEnvironmentManager.getInstance().getDensityDpi() + " new: " + newConfig.densityDpi + " mDensityDpi: " + densityDpi);
            SpProxy.clearLastScreenPixel(TableManager.getInstance().getScreenPixel());
            LauncherUtilities.killProcess(android.os.Process.myPid(), "display size changed");
        }
        // Refreshed on every change, so from the first change onward getLocale reflects the latest
        // locale.
        locale = newConfig.locale;
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public final void logConfiguration() {
        Logger.d(TAG, "configuration :: " + getResources().getConfiguration());
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * getInstance, getAppContext and getLauncherContext all return the same static instance, which
     * is null before attachBaseContext runs.
     */
    public static LauncherApplication getInstance() {
        return instance;
    }

    /** The application context, as the code outside the activity reaches it. */
    public static LauncherApplication getAppContext() {
        return instance;
    }

    public static LauncherApplication getLauncherContext() {
        return instance;
    }

    public final void startWidgetListening() {
        // The manager is built and initialised on the data worker thread, and appWidgetManager
        // stays null until then.
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                appWidgetManager = new LauncherAppWidgetManager();
                Logger.d(TAG, "startWidgetListeningOnDataWorkThread");
                appWidgetManager.init();
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public LauncherAppWidgetManager getAppWidgetManager() {
        return appWidgetManager;
    }

    public ExtensionManager getExtensionManager() {
        return extensionManager;
    }

    /**
     * Initialize the function module.
     */
    public void initFunctionModules() {
        // Runs on the calling thread, which is onCreate's, and registers receivers with the
        // application as context; the inner TalkBack trace closes before the outer one so the
        // sections nest.
        long start = LoadTimer.logStart("initOrRegisterFunctionModule");
        TraceHelper.INSTANCE.beginTraceWithResult("initOrRegisterFunctionModule");
        FancyDrawableManager.getInstance().registerWallpaperToneReceiver(getInstance());
        SmartShowIconManager.getInstance().registerReceiver(getInstance());
        CtsUserManager.getInstance().register(getInstance());
        SystemBroadcastManager.getInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("TalkBackManager.getInstance().registerTalkbackManager");
        TalkBackManager.getInstance().init(getInstance());
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.endTraceInstance();
        LoadTimer.logEnd("initOrRegisterFunctionModule", start);
    }

    /**
     * Initialize the function module in heavy worker.
     */
    public void initFunctionModulesInHeavyWorker() {
        // Posted from onCreate to HeavyWorker; the work is split into trace sections, the last two
        // both labelled p2, and the outer section and the load timer close only after all of them.
        long start = LoadTimer.logStart("initOrRegisterFunctionModuleInHeavyWorker");
        TraceHelper.INSTANCE.beginTraceWithResult("initOrRegisterFunctionModuleInHeavyWorker");
        TraceHelper.INSTANCE.beginTraceWithResult("initOrRegisterFunctionModuleInHeavyWorker-p1");
        CloneAppManager.getInstance().bindQueryService(getInstance());
        VivoAnimationUtils.getInstance().initAnimation();
        FlowWarningManager.getInstance().registerReceiver();
        ShakeChangedManager.getInstance().register(getInstance());
        UserSwitchedReceiver.getInstance().register(getInstance());
        GartaRioMonitor.getInstance();     // 初始化折叠态监听
        VCodeDataReport.getInstance(getInstance()).registerDateReceivers();
        TraceHelper.INSTANCE.endTraceInstance();

        TraceHelper.INSTANCE.beginTraceWithResult("initOrRegisterFunctionModuleInHeavyWorker-p2");
        RuntimeCheckManager.getInstance().registerTimeReceiver();
        AutoUpgradeManager.getInstance().registerReceivers();
        SceneHomeManager.getInstance().register(getInstance());
        LauncherSettingsObserver.getInstance().registerObservers();
        LauncherSettingsObserver.getInstance().registerSystemSimpleStyleObserver();
        HomeKeyManager.getInstance().register(getInstance());
        ExecutorHolder.getInstance().init();
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("initOrRegisterFunctionModuleInHeavyWorker-p2");
        VgcBroadcastReceiver.getInstance().register(getInstance());
        LauncherTransitionController.getInstance();
        HideAppsManager.getInstance().init();

        // 监听策略改变，区分客户类型
        if (PolicyStateChangeReceiver.hasCustomType()) {
            PolicyStateChangeReceiver resetDebugModeReceiver = PolicyStateChangeReceiver.getInstance();
            resetDebugModeReceiver.register(getApplicationContext());
            resetDebugModeReceiver.refreshPolicyState();
        }
        TraceHelper.INSTANCE.endTraceInstance();

        TraceHelper.INSTANCE.endTraceInstance();
        LoadTimer.logEnd("initOrRegisterFunctionModuleInHeavyWorker", start);
    }

    /**
     * Called only from onCreate in the main process.
     */
    public final void initEnvironment() {
        LauncherEnvironmentManager.getInstance().initSettingsConfig();
    }

    /**
     * Releases the change handler, and destroys the widget manager only if startWidgetListening's
     * task has created it.
     */
    public final void releaseResources() {
        ChangedManager.getInstance(this).releaseChangedHandler();
        WidgetPackageManager.getInstance().registerListeners();
        LauncherAppWidgetManager appWidgetManager = this.appWidgetManager;
        if (appWidgetManager != null) {
            appWidgetManager.destroySelf(this);
        }
    }

}
