/*
 * Configures a LocationTable2 for the location_jan table with load, screen and drawer modes all 0,
 * reading iconinfo entries from preconfig.xml under the system and oem launcher config
 * directories.
 */
package app.workspace.table;

public class PreconfigTable extends LocationTable2 {
    @Override
    public int getScreenMode() {
        return 0;
    }

    @Override
    public int getDrawerMode() {
        return 0;
    }

    @Override
    public int getLoadMode() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "location_jan";
    }

    @Override
    public String getIconInfoTag() {
        return "iconinfo";
    }

    @Override
    public String getSystemConfigPath() {
        return "/system/etc/launcher/preconfig.xml";
    }

    @Override
    public String getOemConfigPath() {
        return "/oem/etc/launcher/preconfig.xml";
    }
}
