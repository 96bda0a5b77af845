/*
 * Configures a LocationTable2 for the location_jan_drawer table with load mode 0, screen mode 0
 * and drawer mode 1, reading drawericoninfo entries from drawer_preconfig.xml under the system and
 * oem launcher config directories.
 */
package app.workspace.table;

public class DrawerPreconfigTable extends LocationTable2 {
    @Override
    public int getLoadMode() {
        return 0;
    }

    @Override
    public int getScreenMode() {
        return 0;
    }

    @Override
    public int getDrawerMode() {
        return 1;
    }

    @Override
    public String getTableName() {
        return "location_jan_drawer";
    }

    @Override
    public String getSystemConfigPath() {
        return "/system/etc/launcher/drawer_preconfig.xml";
    }

    @Override
    public String getOemConfigPath() {
        return "/oem/etc/launcher/drawer_preconfig.xml";
    }

    @Override
    public String getIconInfoTag() {
        return "drawericoninfo";
    }
}
