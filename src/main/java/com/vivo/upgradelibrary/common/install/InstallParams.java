/*
 * Mutable set of per-install settings that InstallManager fills before passing it to a worker
 * task; installers read it through the getters.
 */
package com.vivo.upgradelibrary.common.install;

import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.SystemUtils;

public final class InstallParams {
    /**
     * Path of the package file to install, taken from PathManager.buildFileName; ManagerInstall
     * refuses an empty one.
     */
    private String filePath;
    private boolean autoInstall;
    /**
     * Per-package keys set by InstallManager: a fixed prefix plus the package name.
     */
    private String versionCodeKey;
    private String targetVersionCodeKey;
    private String pkgName;
    private int status = -1;

    private boolean supportsSilent;

    /**
     * Silent support defaults to whether the app runs under the system uid; installWithCheck
     * overwrites it with its own argument through setSupportsSilent.
     */
    public InstallParams() {
        supportsSilent = SystemUtils.isSystemUid(ModuleBridge.getInstance().getContext());
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final boolean isAutoInstall() {
        return this.autoInstall;
    }

    public final String getVersionCodeKey() {
        return this.versionCodeKey;
    }

    public final String getTargetVersionCodeKey() {
        return this.targetVersionCodeKey;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public final boolean isSupportsSilent() {
        return this.supportsSilent;
    }

    public final void setFilePath(String str) {
        this.filePath = str;
    }

    public final void setVersionCodeKey(String str) {
        this.versionCodeKey = str;
    }

    public final void setTargetVersionCodeKey(String str) {
        this.targetVersionCodeKey = str;
    }

    public final void setPkgName(String str) {
        this.pkgName = str;
    }

    public final void setAutoInstall(boolean z) {
        this.autoInstall = z;
    }

    public final void setSupportsSilent(boolean z) {
        this.supportsSilent = z;
    }
}
