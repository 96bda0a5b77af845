/*
 * Holds one parsed rule entry, a float version plus a type code, which processVersionResult reads
 * to decide how that entry is compared with the device version.
 */
package com.evmerel.launcher2.apkinstallcompact;

public class ApkInstallCompatVersionInfo {

    public static final int BEFORE_TYPE = 2; //小于版本
    public static final int EXCEPT_TYPE = 4; //除XXX版本
    public static final int LAST_TYPE = 3; //大于版本
    public static final int NORMAL_TYPE = 1; //等于版本
    private float mVersion;
    private int mVersionType;

    public float getVersion() {
        return this.mVersion;
    }

    public int getVersionType() {
        return this.mVersionType;
    }

    public void setVersion(float version) {
        this.mVersion = version;
    }

    public void setVersionType(int type) {
        this.mVersionType = type;
    }
}
