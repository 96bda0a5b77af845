/*
 * Configures a LocationTable2 for the location_feb table with load mode 1 and screen and drawer
 * modes 0, reading febIconInfo entries from extra_preconfig.xml under the system and oem launcher
 * config directories.
 */
package app.workspace.table;

public class FebPreconfigTable extends LocationTable2 {
    @Override
    public int getLoadMode() {
        return 1;
    }

    @Override
    public int getScreenMode() {
        return 0;
    }

    @Override
    public int getDrawerMode() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "location_feb";
    }

    @Override
    public String getSystemConfigPath() {
        return "/system/etc/launcher/extra_preconfig.xml";
    }

    @Override
    public String getOemConfigPath() {
        return "/oem/etc/launcher/extra_preconfig.xml";
    }

    @Override
    public String getIconInfoTag() {
        return "febIconInfo";
    }
}
