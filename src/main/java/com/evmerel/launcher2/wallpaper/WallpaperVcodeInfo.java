/*
 * Holds a wallpaper's resource id, theme type, source package and subtype, read through getters;
 * subtype is also a public field.
 */
package com.evmerel.launcher2.wallpaper;

public class WallpaperVcodeInfo {
    private String resid; // 壁纸资源ID
    private String themetype;
    private String from_pkg;
    public String subtype;

    public String getPkg() {
        return from_pkg;
    }

    public String getResid() {
        return resid;
    }

    public String getSubType() {
        return subtype;
    }

    public String getThemeType() {
        return themetype;
    }
}
