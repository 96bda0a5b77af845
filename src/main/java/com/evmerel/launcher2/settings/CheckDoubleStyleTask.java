/*
 * Asks the package manager whether the package named below is installed, then passes the answer to
 * an ApplyStateTask queued on the preference's mStateHelper.
 */
package com.evmerel.launcher2.settings;

import android.content.pm.ApplicationInfo;

import com.evmerel.launcher2.LauncherApplication;
import log2.Logger;

public class CheckDoubleStyleTask implements Runnable {
    public final SimpleSettingsContentPreference preference;
    public final boolean checkUpdate;


    public CheckDoubleStyleTask(SimpleSettingsContentPreference preference, boolean checkUpdate) {
        this.preference = preference;
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void run() {
        ApplicationInfo applicationInfo = null;
        boolean isDoubleStyle;
        try {
            applicationInfo = LauncherApplication.getInstance().getPackageManager().getApplicationInfo("com.vivo.simplelauncher", 0);
            isDoubleStyle = (applicationInfo != null);
        } catch (Exception e) {
            isDoubleStyle = false;
            Logger.error("SimpleSettingsContentPreference", "checkIsDoubleStyle can't find the ApplicationInfo");
        }
        ApplyStateTask applyStateTask = new ApplyStateTask(this, isDoubleStyle);
        preference.mStateHelper.postTask(applyStateTask);
    }
}
