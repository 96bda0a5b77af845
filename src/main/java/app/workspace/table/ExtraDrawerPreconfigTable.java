/*
 * Configures a LocationTable2 for the location_feb_drawer table with load mode 1, screen mode 0
 * and drawer mode 1, reading extraDrawerIconInfo entries from extra_drawer_preconfig.xml under the
 * system and oem launcher config directories.
 */
package app.workspace.table;

public class ExtraDrawerPreconfigTable extends LocationTable2 {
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
        return 1;
    }

    @Override
    public String getTableName() {
        return "location_feb_drawer";
    }

    @Override
    public String getSystemConfigPath() {
        return "/system/etc/launcher/extra_drawer_preconfig.xml";
    }

    @Override
    public String getOemConfigPath() {
        return "/oem/etc/launcher/extra_drawer_preconfig.xml";
    }

    @Override
    public String getIconInfoTag() {
        return "extraDrawerIconInfo";
    }
}
