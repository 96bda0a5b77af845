/*
 * Switches the launcher between simple mode and normal mode, and keeps the layout, the font state
 * and the default home in step with the mode. A switch starts in setSimpleModeWithOptions, which
 * posts openOrExitSimpleMode to the data worker thread. That method sets and saves the mode flag,
 * asks the system settings provider to start or exit simple mode, and compares the font scale the
 * provider returns with the activity's current one. An unchanged font leads to
 * applyWithoutFontChange, which rebuilds the desktop on the UI thread, and both paths end in
 * applyLauncherChange. The single shared instance holds pendingRestart and the style that
 * setSimpleStyle records for applyStyle.
 */
package simplemode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityOptionsCompat;

import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.OverlayDialogManager;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;

import app.iconmask.IconMaskManager;

import log2.Logger;

import launcher.ffpm.FFPMCollectManager;

import app.launcher.DataWorkerThread;

import app.uninstall2.AppExecutors;

import app.util3.LauncherUtilities;

import launcher.upgrade.CommonUtils;

import launcher.upgrade.LauncherConstants;

public final class SimpleControllerManager {
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so another thread
     * never sees a partly built instance.
     */
    public static volatile SimpleControllerManager instance;
    /**
     * Set to true only when exiting simple mode changes the font scale, then read by isNeedRestart
     * and cleared through setPendingRestart; it is volatile because the switch may write it on the
     * data worker thread.
     */
    public volatile boolean pendingRestart = false;
    /**
     * The style setSimpleStyle records and applyStyle applies.
     */
    public boolean pendingSimpleStyle;
    /**
     * Together with pendingSimpleStyle, setSimpleStyle fills these and applyStyle passes them on
     * as the launcher-start and default-home flags; they stay false until set.
     */
    public boolean pendingStartLauncher;
    public boolean pendingStartDefaultHome;
    public final String TAG = "SimpleControllerManager";

    // Static entry used by the loading dialog callback.
    public static void applyLayout(SimpleControllerManager manager, boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        manager.checkAndApplyLayout(isOpen, isStartLauncher, needStartDefaultHome);
    }

    public static SimpleControllerManager getInstance() {
        if (instance == null) {
            synchronized (SimpleControllerManager.class) {
                if (instance == null) {
                    instance = new SimpleControllerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls the provider's doExitSettings method; any exception, such as an unknown provider
     * authority, is logged and swallowed, so the caller carries on.
     */
    private void callExitSettingsProvider() {
        try {
            LauncherApplication.getInstance().getContentResolver().call(Uri.parse("content://com.vivo.settings.provider.SimpleModeProvider"),
                    "doExitSettings", (String) null, (Bundle) null);
        } catch (Exception e) {
            Logger.error(TAG, "doExitSettings exception:" + e);
        }
    }

    public void exitSimpleModeSettings() {
        // Runs the provider call on AppExecutors, so the caller, such as the loading dialog's
        // dismissal callback, does not block on it.
        AppExecutors.execute(() -> callExitSettingsProvider());
    }

    /**
     * Re-applies a layout that does not match the mode flag. With simple mode on, anything other
     * than the screen_simple table at 3x4 is re-applied and reported with code 1. With it off,
     * either the screen_simple table or a 3x4 grid is enough to re-apply and report code 2.
     * Example: mode off, table screen_simple, grid 4x6 triggers a re-apply; mode on with
     * screen_simple at 3x4 only logs.
     */
    public final void checkAndApplyLayout(boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        Uri simpleUri = Uri.parse("content://com.evmerel.launcher2.settings/screen_simple");
        Uri currentDBUri = LauncherLoadManager.getInstance(LauncherApplication.getContext()).getFavoritesUri();
        int currentCellX = LauncherEnvironmentManager.getInstance().getCurrentCellX();
        int currentCellY = LauncherEnvironmentManager.getInstance().getCurrentCellY();
        // Text forms of the table and the grid, e.g. "3_4", used only for the report and the log;
        // a null table becomes the string "null".
        String currentUri = currentDBUri == null ? "null" : currentDBUri.toString();
        String currentRecordUri = currentCellX + "_" + currentCellY;
        // Simple mode uses the screen_simple table with a 3x4 grid.
        if (LauncherEnvironmentManager.getInstance().isSimpleModeEnabled()) {
            if (!simpleUri.equals(currentDBUri) || currentCellX != 3 || currentCellY != 4) {
                applyWithoutFontChange(isOpen, isStartLauncher, needStartDefaultHome);
                FFPMCollectManager.getInstance().reportSwitchDetail(isOpen, currentUri, currentRecordUri, 1);
            }
        } else if (simpleUri.equals(currentDBUri) || (currentCellX == 3 && currentCellY == 4)) {
            applyWithoutFontChange(isOpen, isStartLauncher, needStartDefaultHome);
            FFPMCollectManager.getInstance().reportSwitchDetail(isOpen, currentUri, currentRecordUri, 2);
        }
        Logger.debug(TAG, "currentDBUri:" + currentUri + " currentCellX:" + currentCellX + " currentCellY:" + currentCellY);
    }

    /**
     * Takes the font scale from the launcher activity's configuration. Returns 0 when there is no
     * activity, resources or configuration, and openOrExitSimpleMode treats 0 as unknown, never as
     * a font change.
     */
    public final float getFontScale() {
        Context context = Launcher.getInstance();
        if (context != null) {
            Resources resource = context.getResources();
            if (resource != null) {
                Configuration configuration = resource.getConfiguration();
                if (configuration != null) {
                    return configuration.fontScale;
                }
            }
        }
        return 0.0f;
    }

    public boolean isNeedRestart() {
        return pendingRestart;
    }

    /**
     * True while the launcher still loads from the drawer table's URI; a null current favorites
     * URI gives false.
     */
    public boolean needReloadData() {
        Uri currentDBUri = LauncherLoadManager.getInstance(LauncherApplication.getContext()).getFavoritesUri();
        Uri newDBUri = TableManager.getInstance().getDrawerTable().getUri();
        Logger.debug(TAG, "isNeedReLoadDataOnSimpleStyleChanged currentDBUri:" + currentDBUri + " newDBUri:" + newDBUri);
        return currentDBUri != null && currentDBUri.equals(newDBUri);
    }

    public void openOrExitSimpleMode(boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        // Without a content resolver nothing changes: the switch is only reported with code 4 and
        // logged.
        if (LauncherApplication.getInstance().getContentResolver() != null) {
            Logger.debug(TAG, "openOrExitSimpleMode isOpen:" + isOpen + " isStartLauncher:" + isStartLauncher + " needStartDefaultHome:" + needStartDefaultHome);
            // Widget listening is stopped before the flag changes and started after it, so
            // listening resumes under the new mode.
            LauncherAppWidgetManager widgetManager = LauncherApplication.getInstance().getAppWidgetManager();
            if (widgetManager != null) {
                widgetManager.stopSimpleModeWidgetListening("openOrExitSimpleMode");
            }
            LauncherEnvironmentManager.getInstance().setSimpleModeFlag(isOpen ? 1 : 0);
            if (widgetManager != null) {
                widgetManager.startWidgetListening("openOrExitSimpleMode");
            }
            LauncherEnvironmentManager.getInstance().saveSimpleModeFlag(isOpen ? 1 : 0);
            if (isOpen) {
                TipsManager.getInstance().hideIconAndTitleTips(false, "openOrExitSimpleMode");
            }
            Bundle returnData = null;
            try {
                // The provider answers with the system and simple-mode font scales. If the call
                // throws, returnData stays null, which falls through to report code 3 and a
                // re-apply without a font change.
                returnData = LauncherApplication.getInstance().getContentResolver().call(Uri.parse("content://com.vivo.settings.provider.SimpleModeProvider"),
                        isOpen ? "doStartSimpleMode" : "doExitSimpleMode", (String) null, (Bundle) null);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "openOrExitSimpleMode exception:", e);
            }
            // The broadcast is sent whether or not the provider call succeeded.
            sendSettingUpdateBroadcast();
            Logger.debug(TAG, "openOrExitSimpleMode returnData:" + returnData);
            if (returnData != null) {
                float activityFontSize = getFontScale();
                float sysFontSize = returnData.getFloat("system_font_size", 0.0f);
                float simpleFontSize = returnData.getFloat("simple_mode_font_size", 0.0f);
                // Example: system 1.0, simple 1.3, activity 1.0. Opening picks 1.3, a change of
                // 0.3, so the font path is taken. Exiting picks 1.0, within 0.001 of the activity
                // scale, so applyWithoutFontChange runs.
                float finalFontSize = isOpen ? simpleFontSize : sysFontSize;
                Logger.debug(TAG, "openOrExitSimpleMode--->sysFontSize:" + sysFontSize + " simpleFontSize:" + simpleFontSize +
                        ",activityFontSize:" + activityFontSize + ",finalFontSize:" + finalFontSize);
                // A zero on either side means the scale is unknown and counts as no change, as
                // does a difference under 0.001 from float rounding.
                if (Math.abs(finalFontSize - activityFontSize) < 0.001 || finalFontSize == 0.0f || activityFontSize == 0.0f) {
                    applyWithoutFontChange(isOpen, isStartLauncher, needStartDefaultHome);
                    return;
                }
                // Only an exit marks a pending restart. Either way this path goes straight to the
                // home change and skips the desktop rebuild that applyWithoutFontChange does.
                if (!isOpen) {
                    pendingRestart = true;
                }
                applyLauncherChange(isStartLauncher, needStartDefaultHome);
                return;
            }
            // Reached when the provider returned nothing: the switch is reported with code 3 and
            // applied as if the font stayed.
            FFPMCollectManager.getInstance().reportSwitch(isOpen, 3);
            applyWithoutFontChange(isOpen, isStartLauncher, needStartDefaultHome);
        } else {
            FFPMCollectManager.getInstance().reportSwitch(isOpen, 4);
            Logger.error(TAG, "openOrExitSimpleMode getContentResolver == null");
        }
    }

    public void setSimpleMode(boolean isOpen) {
        // Shows no dialog, starts the launcher and leaves needStartDefaultHome false; the switch
        // still runs on the data worker thread.
        setSimpleModeWithOptions(isOpen, false, true, false);
    }

    public void setSimpleModeInThread(boolean isOpen, boolean needShowProgressDlg, boolean isStartLauncher) {
        setSimpleModeWithOptions(isOpen, needShowProgressDlg, isStartLauncher, true);
    }

    public void setSimpleModeWithOptions(boolean isOpen, boolean needShowProgressDlg, boolean isStartLauncher, boolean needStartDefaultHome) {
        Logger.debugWithCallers(TAG, "openOrExitSimpleModeInThread isOpen:" + isOpen + ",needShowProgressDlg:" + needShowProgressDlg + ",isStartLauncher:" + isStartLauncher);
        // With the dialog shown, its dismissal exits the settings screen through the provider and
        // runs checkAndApplyLayout, which re-applies a layout that the switch left out of step
        // with the flag.
        if (needShowProgressDlg) {
            OverlayDialogManager.getInstance().postShowLoadingDialog(new OverlayDialogManager.OverlayDialogCallback() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismissed() {
                    exitSimpleModeSettings();
                    applyLayout(SimpleControllerManager.this, isOpen, isStartLauncher, needStartDefaultHome);
                }
            });
        }
        // Icon mask caches are cleared before the switch is queued, so icons are not served from
        // caches built before it.
        IconMaskManager.getInstance().clearCaches();
        // The switch is posted rather than run here, so this method returns before the mode has
        // changed.
        DataWorkerThread.getInstance().post(() -> openOrExitSimpleModeDirect(isOpen, isStartLauncher, needStartDefaultHome));
    }

    public void reloadLauncherData() {
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // resetLoadState runs on the data worker thread, and only when a load manager is
                // returned.
                if (LauncherLoadManager.getInstance(LauncherApplication.getInstance()) != null) {
                    LauncherLoadManager.getInstance(LauncherApplication.getInstance()).resetLoadState();
                }
            }
        });
    }

    public final void sendSettingUpdateBroadcast() {
        try {
            // setPackage limits delivery to one package, and the permission argument restricts it
            // to receivers holding that permission; failures are logged and not rethrown.
            Intent intent = new Intent();
            intent.setAction("vivo.intent.action.SETTING_PARTIAL_UPDATE");
            intent.setPackage("com.vivo.globalsearch");
            intent.putExtra("pkgName", "com.evmerel.launcher2");
            LauncherApplication.getInstance().sendBroadcast(intent, "com.iqoo.secure.permission.SETTING_SIMPLE_MODE_UPDATE");
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "sendBroadcast e : ", e);
        }
    }

    public void setPendingRestart(boolean pendingRestart) {
        this.pendingRestart = pendingRestart;
    }

    public final void applyWithoutFontChange(boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        // The flag is set here as well because checkAndApplyLayout reaches this method without
        // setting it.
        LauncherEnvironmentManager.getInstance().setSimpleModeFlag(isOpen ? 1 : 0);
        LauncherEnvironmentManager.getInstance().setFontUnchanged(true);
        // The font stays, so no configuration change rebuilds the desktop: it is rebuilt here from
        // the mode's tables (screen_simple in simple mode), and the edit menu takes the mode's units.
        Launcher launcher = Launcher.getInstance();
        // With no launcher activity the rebuild is skipped, but the home change below still runs.
        if (launcher != null) {
            launcher.runOnUiThread(() -> {
                launcher.desktopLayoutStyleChanged(0);
                launcher.getMenuRootContainer().initViews();
                LauncherLoadManager.getInstance(launcher).restartLoader(false, false);
            });
        }
        applyLauncherChange(isStartLauncher, needStartDefaultHome);
        Logger.debug(TAG, "openOrExitSimpleMode The font has not changed.");
    }

    private void openOrExitSimpleModeDirect(boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        openOrExitSimpleMode(isOpen, isStartLauncher, needStartDefaultHome);
    }

    private void switchLauncherHome(boolean isOpen, boolean startLauncher) {
        // Used as the AppExecutors task in applyLauncherChange.
        launchLauncher(isOpen, startLauncher);
    }

    /**
     * First argument true makes com.evmerel.launcher2 the default home; false makes the simple
     * launcher the default; either is skipped when already default.
     */
    public final void launchLauncher(boolean isOpen, boolean startLauncher) {
        if (isOpen) {
            if (!CommonUtils.isDefaultHome("com.evmerel.launcher2")) {
                CommonUtils.setDefaultHome(LauncherApplication.getInstance(), LauncherConstants.launcherComponent);
            }
        } else if (!CommonUtils.isDefaultHome("com.vivo.simplelauncher")) {
            ComponentName simpleLauncherComponent = new ComponentName("com.vivo.simplelauncher", "com.vivo.simplelauncher.SimpleMainLauncher");
            CommonUtils.setDefaultHome(LauncherApplication.getInstance(), simpleLauncherComponent);
        }
        // Starts the home activity with the launcher enter and exit animations; a failed start is
        // logged and not rethrown.
        if (startLauncher) {
            try {
                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(270532608);
                ActivityOptionsCompat launcherOptions = ActivityOptionsCompat.makeCustomAnimation(LauncherApplication.getInstance().getApplicationContext(), R.anim.launcher_enter, R.anim.launcher_gravity_out);
                LauncherApplication.getInstance().startActivity(homeIntent, launcherOptions.toBundle());
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "startLauncherActivity e : ", e);
            }
        }
    }

    public void applyLauncherChange(boolean startLauncher, boolean startDefaultHome) {
        // Passes its two flags to launchLauncher as its first and second arguments. Off the main
        // thread that call runs at once. On the main thread it goes to AppExecutors through
        // switchLauncherHome, so the main thread does not wait for the default-home change or the
        // activity start.
        if (!LauncherUtilities.isMainThread()) {
            launchLauncher(startLauncher, startDefaultHome);
        } else {
            AppExecutors.execute(() -> switchLauncherHome(startLauncher, startDefaultHome));
        }
    }

    /**
     * True when the favorites table the launcher loads from matches the mode: screen_simple in
     * simple mode, any other table otherwise (the same table check as checkAndApplyLayout).
     */
    public boolean isSameDbUri() {
        Uri simpleUri = Uri.parse("content://com.evmerel.launcher2.settings/screen_simple");
        Uri currentDBUri = LauncherLoadManager.getInstance(LauncherApplication.getContext()).getFavoritesUri();
        // A null favorites URI counts as not screen_simple, so it matches only while simple mode
        // is off.
        boolean isSimpleUri = simpleUri.equals(currentDBUri);
        return LauncherEnvironmentManager.getInstance().isSimpleModeEnabled() == isSimpleUri;
    }

    /**
     * Switches to simple style (true) or back to the normal one, as after a restore changed it.
     */
    public void updateState(boolean isSimpleStyle) {
        setSimpleMode(isSimpleStyle);
    }

    /**
     * Follows the system simple-style setting (1 is simple) after it changed.
     */
    public void refresh(boolean needShowProgressDlg, boolean isStartLauncher, boolean needStartDefaultHome) {
        // A missing setting reads as 0, which means exit simple mode.
        boolean isOpen = Settings.Secure.getInt(LauncherApplication.getInstance().getContentResolver(),
                "system_simple_style", 0) == 1;
        Logger.debug(TAG, "refresh system_simple_style isOpen:" + isOpen);
        setSimpleModeWithOptions(isOpen, needShowProgressDlg, isStartLauncher, needStartDefaultHome);
    }

    /**
     * Records the style to switch to; applyStyle switches on the calling thread.
     */
    public void setSimpleStyle(boolean isOpen, boolean isStartLauncher, boolean needStartDefaultHome) {
        pendingSimpleStyle = isOpen;
        pendingStartLauncher = isStartLauncher;
        pendingStartDefaultHome = needStartDefaultHome;
    }

    /**
     * Applies the style setSimpleStyle recorded at once, for callers that stop the process next.
     */
    public void applyStyle() {
        // Unlike setSimpleModeWithOptions, this neither clears the icon caches nor posts to the
        // data worker thread; with no earlier setSimpleStyle, all three flags are false.
        openOrExitSimpleMode(pendingSimpleStyle, pendingStartLauncher, pendingStartDefaultHome);
    }

}
