/*
 * Reconciles the preference's cached style fields with the current environment. It reads whether
 * the simple style is active, picks which radio item should be checked, and may write a new stored
 * style. It then refreshes the preference view when any field changed, or when a forced check was
 * requested. CheckDoubleStyleTask builds it with the package-installed result and posts it to the
 * preference's mStateHelper.
 */
package com.evmerel.launcher2.settings;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;

public class ApplyStateTask implements Runnable {
    public final CheckDoubleStyleTask task;
    public final boolean smimpleLauncherInstalled;

    public ApplyStateTask(CheckDoubleStyleTask task, boolean smimpleLauncherInstalled) {
        this.task = task;
        this.smimpleLauncherInstalled = smimpleLauncherInstalled;
    }

    @Override
    public void run() {
        boolean upgradedStyle = LauncherEnvironmentManager.getInstance().isSimpleStyle();
        boolean isOldStyleExsit = false;
        int checkedItem = 0;
        // With the package absent, isOldStyleExsit stays false and checkedItem stays 0, so the
        // upgrade item is chosen.
        if (smimpleLauncherInstalled) {
            isOldStyleExsit = task.preference.isSimpleLauncherInstalled();
            // The package being the default home takes priority: style 1 is written and the
            // classic item (1) is checked.
            if (isOldStyleExsit) {
                LauncherEnvironmentManager.getInstance().setStyle(1);
                checkedItem = 1;
            } else {
                if (upgradedStyle) {
                    LauncherEnvironmentManager.getInstance().setStyle(0);
                    checkedItem = 0;
                } else {
                    // Forced checks take the stored style, while ordinary ones keep whatever item
                    // the preference already holds.
                    if (task.checkUpdate) {
                        checkedItem = LauncherEnvironmentManager.getInstance().getStoredStyle();
                    } else {
                        checkedItem = task.preference.mCheckedItem;
                    }
                }
            }
        }
        // Example: the preference caches mCheckedItem 1 but the package is now uninstalled, so
        // checkedItem is 0. The fields are rewritten and initView runs. When all four fields
        // match, initView runs only if checkUpdate is set.
        if (!(upgradedStyle == task.preference.mCanUpgrade && smimpleLauncherInstalled == task.preference.mIsDoubleStyle
                && isOldStyleExsit == task.preference.mIsOldStyleExsit && checkedItem == task.preference.mCheckedItem)) {
            task.preference.mCanUpgrade = upgradedStyle;
            task.preference.mIsDoubleStyle = smimpleLauncherInstalled;
            task.preference.mIsOldStyleExsit = isOldStyleExsit;
            task.preference.mCheckedItem = checkedItem;
            Logger.debug("SimpleSettingsContentPreference", "checkIsStateChange: true");
            task.preference.initView();
        } else if (task.checkUpdate) {
            task.preference.initView();
        }
    }
}
