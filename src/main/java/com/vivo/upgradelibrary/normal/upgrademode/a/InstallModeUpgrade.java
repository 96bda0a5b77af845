/*
 * Thin final subclass that takes all install behaviour from ManagerInstall and only passes the
 * context and update info to its constructor.
 */
package com.vivo.upgradelibrary.normal.upgrademode.a;

import android.content.Context;

import com.vivo.upgradelibrary.common.install.ManagerInstall;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public final class InstallModeUpgrade extends ManagerInstall {
    public InstallModeUpgrade(Context ctx, AppUpdateInfo info) {
        super(ctx, info);
    }
}
