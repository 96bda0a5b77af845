/*
 * Holds one update-check result as public mutable fields (status, version, download and patch
 * URLs, sizes, SHA-256 strings, upgrade level, silent-install settings and dialog flags), which
 * callers fill and read directly. Subclasses must supply downGradeLevel and newInstance.
 * getRealSize picks the size to report from whether a patch URL is present. The three toString
 * methods build log text joined by one static separator, which is shared by every instance and
 * both nested classes.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.text.TextUtils;

import java.util.List;

/**
 * App更新信息类。
 */
public abstract class AppUpdateInfo {
    /**
     * Static, so a single value serves all three toString methods of every instance; the
     * one-argument String constructor replaces it globally, including for objects built earlier.
     */
    protected static String separator = ", ";
    /**
     * 请求检测返回的状态值。
     */
    public int stat = -1;
    /**
     * 请求检测返回的信息。
     */
    public String msg = null;
    /**
     * 文件名。
     */
    public String filename = null;
    /**
     * 版本号。
     */
    public int vercode = 0;
    /**
     * 版本名称。
     */
    public String vername = null;
    /**
     * 版本下载路径。
     */
    public String durl = null;
    /**
     * 增量更新下载地址。
     */
    public String patch = null;

    /**
     * Stays 0 unless a caller assigns it; no code here reads it.
     */
    public int allowSiUpdate = 0;

    public int silentUpgradeNetConfig = 0;

    public int appstoreUpdate;

    private String pkgName;

    public int silentDownUpgradeReason;

    public int showSilentGuide;
    /**
     * 版本大小。
     */
    public int size = -1;

    /**
     * 增量更新版本大小。
     */
    public int patchSize = -1;

    /**
     * 升级级别。
     */
    public int level = -1;

    /**
     * 原始升级级别。
     */
    public int originalLevel = -1;

    /**
     * May stay null; toString checks for that and prints null instead of calling sic.toString().
     */
    public SilentInstallConfig sic;

    public long silentDownloadTime;

    public long silentCurrentDownTime;

    public int showAppstoreGuide;
    /**
     * 版本更新描述。
     */
    public String description = null;
    /**
     * patch版本
     */
    public int patchVersion = -1;
    /**
     * 补丁属性信息。
     */
    public PatchProperty patchProperties = null;
    /**
     * 是否需要更新
     */
    public boolean needUpdate = false;
    /**
     * 是否需要更新弹窗
     */
    public boolean willShowDialog = false;
    /**
     * 是否已经提示过
     */
    public boolean haveToasted = false;

    /**
     * 静默安装配置
     */
    public static class SilentInstallConfig {
        /**
         * Defaults to true, so a config built without this value set counts as met.
         */
        public boolean condition = true;
        public int regainCount = 0;
        public int regainTime = 0;
        /**
         * 安装时机
         */
        public static class InstallTime {
            public int insTiming;//安装时机
            public int insExtra;//时机额外参数
        }
        /**
         * 安装时机列表
         */
        public List<InstallTime> insTime = null;

        @Override
        public String toString() {
            // 60 is only a starting capacity; the builder grows when the install-time list makes
            // the text longer.
            StringBuilder sb = new StringBuilder(60);
            sb.append("[").append("condition:").append(condition).append(separator);
            sb.append("regainCount:").append(regainCount).append(separator);
            sb.append("regainTime:").append(regainTime).append(separator);
            // A null list drops the parenthesised group entirely, while an empty list prints "()".
            if (insTime != null) {
                sb.append("(");
                for (InstallTime it : insTime) {
                    // A null element prints "null" for both values instead of throwing, because
                    // the ternary boxes the int.
                    sb.append("insTime:").append(it == null ? null : it.insTiming).append(separator);
                    sb.append("insExtra:").append(it == null ? null : it.insExtra).append(separator);
                }
                sb.append(")");
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * 补丁属性信息。
     */
    public static class PatchProperty {
        public int newVersionCode;

        public int oldVersionCode;

        public long patchSize;

        public long patchSha256;

        public long oldSha256;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(60);
            sb.append("[").append("newVersionCode:").append(newVersionCode).append(separator);
            sb.append("oldVersionCode:").append(oldVersionCode).append(separator);
            sb.append("patchSize:").append(patchSize).append(separator);
            sb.append("patchMd5Hash:").append(patchSha256).append(separator);
            // Unlike the other toString methods, a separator is left before the closing bracket
            // here.
            sb.append("oldMd5Hash:").append(oldSha256).append(separator).append("]");
            return sb.toString();
        }
    }

    /**
     * 验证SHA256(patch)。
     */
    public String patchMd5 = null;
    /**
     * 验证方案：进行sha256方式验证。
     */
    public String md5 = null;

    /**
     * Read only through the final getThParam, so subclasses cannot change what callers receive.
     */
    protected String thParam;

    protected boolean jumpToStore;

    public boolean isSlient = false;

    /**
     * 是否为用户模式更新
     */
    public boolean userMode = false;

    /**
     * 被标记为模式更新的标识
     */
    public int modeFlag = 0;

    /**
     * AppUpdateInfo构造函数。
     */
    public AppUpdateInfo() {
    }

    /**
     * Assigns the static separator, so creating one instance this way changes the log format of
     * all others.
     */
    public AppUpdateInfo(String sparator) {
        AppUpdateInfo.separator = sparator;
    }

    /**
     * 带状态的构造函数。
     * @param stat 升级信息状态。
     */
    public AppUpdateInfo(int stat) {
        this.stat = stat;
    }

    /**
     * 返回验证SHA256(patch)。
     * @return String 验证SHA256(patch)。
     */
    public String getPatchSha256() {
        // The SHA-256 of the patch is stored in the field named patchMd5; setPatchSha256 writes
        // the same field.
        return patchMd5;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * 获取文件大小。
     * @return size 有增量patch使用增量patch的大小，没有返回全量更新包的大小。
     */
    public long getRealSize() {
        // TextUtils.isEmpty treats both null and "" as no patch. Example: patch "p.diff",
        // patchSize 300, size 5000 gives 300; patch null gives 5000. An unset size returns -1,
        // widened to long.
        return !TextUtils.isEmpty(patch) ? patchSize : size;
    }

    /**
     * 返回验证sha256。
     * @return String 验证sha256。
     */
    public String getSha256() {
        // The full-package SHA-256 lives in the field named md5; toString reads it through this
        // getter, so an override here also changes the log.
        return md5;
    }

    public final String getThParam() {
        return thParam;
    }

    public final boolean isJumpToStore() {
        return jumpToStore;
    }

    /**
     * 降级更新级别
     */
    public abstract void downGradeLevel(int level);

    public void setJumpToStore(boolean jumpToStore) {
        this.jumpToStore = jumpToStore;
    }

    /**
     * 设置验证增量文件patch的SHA256
     */
    public void setPatchSha256(String md5) {
        this.patchMd5 = md5;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * 设置验证升级文件SHA256。
     */
    public void setSha256(String md5) {
        this.md5 = md5;
    }

    public void setThParam(String th_param) {
        this.thParam = th_param;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("[");
        sb.append("stat:").append(stat).append(separator);
        sb.append("msg:").append(msg).append(separator);
        sb.append("filename:").append(filename).append(separator);
        sb.append("vercode:").append(vercode).append(separator);
        sb.append("vername:").append(vername).append(separator);
        sb.append("durl:").append(durl).append(separator);
        sb.append("patch:").append(patch).append(separator);
        // StringBuilder.append(Object) prints "null" for a missing PatchProperty, so no null check
        // is needed here.
        sb.append("patchProperties:").append(patchProperties).append(separator);
        sb.append("size:").append(size).append(separator);
        sb.append("md5:").append(getSha256()).append(separator);
        sb.append("patchSize:").append(patchSize).append(separator);
        sb.append("patchMd5:").append(getPatchSha256()).append(separator);
        sb.append("level:").append(level).append(separator);
        sb.append("description:").append(description).append(separator);
        sb.append("isSlient:").append(isSlient).append(separator);
        // isInstallOptimal is declared at the end of the class; field order does not affect this
        // read.
        sb.append("isInstallOptimal:").append(isInstallOptimal).append(separator);
        sb.append("appstoreUpdate:").append(appstoreUpdate).append(separator);
        sb.append("isJumpToStore:").append(jumpToStore).append(separator);
        sb.append("th_param:").append(thParam).append(separator);
        sb.append("showSilentGuide:").append(showSilentGuide).append(separator);
        // The explicit null check matters because sic.toString() is called directly.
        sb.append("sic:").append(sic == null ? null : sic.toString()).append(separator);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Each subclass supplies its own fresh object of its concrete type.
     */
    public abstract AppUpdateInfo newInstance();

    public boolean isInstallOptimal;
}
