/*
 * Configures the screen_feb table with widget type 1 and style 0, which makes ScreenTable seed it
 * from the classic layouts.
 */
package app.workspace.table;

/**
 * FebScreenTable
 */

public class FebScreenTable extends ScreenTable {
    @Override
    public String getBaseName() {
        return "febScreen";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getTableStyle() {
        return 0;
    }

    @Override
    public int getDefaultValue() {
        return 0;
    }

    @Override
    public String getTableName() {
        return "screen_feb";
    }

}
