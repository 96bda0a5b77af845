/*
 * Hosts the simple settings screen. On create it sets the content view, installs the toolbar and
 * hands the same toolbar to the fragment found by id, so both use one instance. On back it tells
 * the launcher's config listener that config changed. On destroy it releases the upgrade SDK's
 * dialogs before the activity goes away.
 */
package com.evmerel.launcher2.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.evmerel.launcher2.Launcher;
import com.torviria.widget.toolbar.VToolbar;

import launcher.upgrade.UpgradeSdkManager;

public class LauncherSimpleSettingsPreference extends BasePreferenceActivity {
    @Override
    public void onBackPressed() {
        int enterAnim;
        int exitAnim;
        // The default back handling runs first. The launcher is only notified afterwards, and the
        // close animation is only applied when the launcher reports isWorkspaceState2.
        super.onBackPressed();
        if (Launcher.getInstance() != null && Launcher.getInstance().configListener() != null) {
            Launcher.getInstance().configListener().notifyConfigChanged(false);
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceState2()) {
            // getIdentifier looks up the platform's own close animations by name in the android
            // package. It yields 0 for a name it cannot find, and overridePendingTransition treats
            // 0 as no animation.
            enterAnim = getResources().getIdentifier("activity_close_enter", "anim", "android");
            exitAnim = getResources().getIdentifier("activity_close_exit", "anim", "android");
            finish();
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @SuppressLint({"RestrictedApi"})
    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558590);
        VToolbar vToolbar = (VToolbar) findViewById(2131362871);
        setVToolbar(vToolbar);
        ((LauncherSimplePreferenceFragment) getSupportFragmentManager().findFragmentById(2131362870)).initToolbar(vToolbar);
    }

    @Override 
    public void onDestroy() {
        if (UpgradeSdkManager.getInstance().getSdkDialogInstance() != null) {
            // The dialog's context is cleared before the manager drops the dialog, so the dialog
            // keeps no reference to this destroyed activity.
            UpgradeSdkManager.getInstance().getSdkDialogInstance().setContext(null);
            UpgradeSdkManager.getInstance().setSdkUpgradeDialog(null);
        }
        // Only a dialog that is still showing is dismissed and dropped. One that is not showing
        // stays held by the manager.
        if (UpgradeSdkManager.getInstance().getUpgradeDialogInstance() != null && UpgradeSdkManager.getInstance().getUpgradeDialogInstance().isShowing()) {
            UpgradeSdkManager.getInstance().getUpgradeDialogInstance().dismiss();
            UpgradeSdkManager.getInstance().setUpgradeDialog(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
