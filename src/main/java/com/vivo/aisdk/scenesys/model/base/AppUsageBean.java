/*
 * Mutable holder that pairs a package name with an integer count; nothing checks either value, so
 * null names and negative counts are kept as given.
 */
package com.vivo.aisdk.scenesys.model.base;

public class AppUsageBean {
    private String pkgName;
    private int count;

    public AppUsageBean(String pkgName, int count) {
        this.pkgName = pkgName;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
