/*
 * Column names for widget records: package names, extra data, current and previous version codes,
 * minimum version codes, download time and an activation tip.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface WidgetsColumn extends BaseColumn {
    String PACKAGE_NAME = "pkgName";

    String EXT = "ext";

    String APP_PACKAGE_NAME = "appPkgName";

    String OLD_VERSION_CODE = "oldVersionCode";

    String PLUGIN_VERSION_CODE = "pluginVersionCode";

    String OLD_PLUGIN_VERSION_CODE = "oldPluginVersionCode";

    String APP_MIN_VERSION_CODE = "appMinVerCode";

    String DESK_MIN_VERSION_CODE = "deskMinVerCode";

    String DOWNLOAD_TIME = "time";

    String ACTIVATE_TIP = "activateTip";
}
