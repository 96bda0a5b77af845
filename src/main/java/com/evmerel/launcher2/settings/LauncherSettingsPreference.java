/*
 * The top-level launcher settings activity: it sets up the toolbar with back navigation, keeps a
 * static reference to the live instance for getInstance, and reports a view event on each resume.
 * When it closes, it runs the launcher's pending config change callbacks. On destroy it clears the
 * static reference and releases the upgrade SDK dialogs held by UpgradeSdkManager.
 */
package com.evmerel.launcher2.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.launcher.accessibility.TalkBackManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.torviria.widget.toolbar.VToolbar;
import launcher.upgrade.UpgradeSdkManager;

/**
 * 设置Activity
 */
public class LauncherSettingsPreference extends BasePreferenceActivity {
    /**
     * 单例LauncherSettingsPreference
     */
    public static volatile LauncherSettingsPreference instance = null;

    /**
     * 获取LauncherSettingsPreference实例
     *
     * @return LauncherSettingsPreference实例
     */
    public static LauncherSettingsPreference getInstance() {
        // Returns null before onCreate finishes and after onDestroy, so callers must check for
        // null.
        return instance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After leaving settings, the config change callbacks are run when a launcher and its
        // dispatcher exist.
        if (Launcher.getInstance() != null && Launcher.getInstance().getConfigChangeDispatcher() != null) {
            Launcher.getInstance().getConfigChangeDispatcher().runConfigChangeCallbacks();
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceState2()) {
            // Looks up the framework's close animations by name; a missing one resolves to 0,
            // which means no animation for that side.
            int id = getResources().getIdentifier("activity_close_enter", "anim", "android");
            int id2 = getResources().getIdentifier("activity_close_exit", "anim", "android");
            finish();
            overridePendingTransition(id, id2);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558584);
        VToolbar vToolbar = findViewById(R.id.toolbar);
        setVToolbar(vToolbar);
        showVToolBackButton();
        setTitle(getTitle());
        TalkBackManager.setClickDescription(vToolbar.getNavButtonView(),
                getString(2131887458), getString(2131887449));
        // The instance is published only after the toolbar is fully set up.
        instance = this;

    }

    @Override
    public void onDestroy() {
        // 设置该LauncherSettingsPreference实例为空
        instance = null;

        // The SDK dialog's context is cleared and the manager's reference is dropped, so neither
        // keeps pointing at this activity.
        if (UpgradeSdkManager.getInstance().getSdkDialogInstance() != null) {
            UpgradeSdkManager.getInstance().getSdkDialogInstance().setContext(null);
            UpgradeSdkManager.getInstance().setSdkDialog(null);
        }

        // The upgrade dialog is dismissed and dropped only if it is showing; a dialog that is not
        // showing is left in place.
        if (UpgradeSdkManager.getInstance().getUpgradeDialogInstance() != null
                && UpgradeSdkManager.getInstance().getUpgradeDialogInstance().isShowing()) {
            UpgradeSdkManager.getInstance().getUpgradeDialogInstance().dismiss();
            UpgradeSdkManager.getInstance().setUpgradeDialog(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a view event each time the settings screen comes to the foreground.
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportEventWithUser("004|005|02|097", false);
    }
}
