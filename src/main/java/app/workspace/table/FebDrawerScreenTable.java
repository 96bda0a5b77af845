/*
 * Describes the screen_feb_drawer screen table: widget type 1 and table style 1, so ScreenTable
 * seeds its rows from the drawer layouts.
 */
package app.workspace.table;

public class FebDrawerScreenTable extends ScreenTable {
    @Override
    public String getBaseName() {
        return "febDrawerScreen";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getTableStyle() {
        return 1;
    }

    @Override
    public int getDefaultValue() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "screen_feb_drawer";
    }

}
