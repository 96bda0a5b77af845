/*
 * Column names for widget plug-in rows. They cover plug-in and host app packages, minimum app and
 * desk version codes, current and old version codes, extras, download time and an activation tip.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSWidgetsColumn extends VSBaseColumn {
    String PACKAGE_NAME = "pkgName";
    String APP_PACKAGE_NAME = "appPkgName";
    String APP_MIN_VERSION_CODE = "appMinVerCode";

    String PLUGIN_VERSION_CODE = "pluginVersionCode";
    String OLD_PLUGIN_VERSION_CODE = "oldPluginVersionCode";
    String EXT = "ext";
    String DESK_MIN_VERSION_CODE = "deskMinVerCode";
    String DOWNLOAD_TIME = "time";//下载时间戳
    String ACTIVATE_TIP = "activateTip";
    String OLD_VERSION_CODE = "oldVersionCode";
}
