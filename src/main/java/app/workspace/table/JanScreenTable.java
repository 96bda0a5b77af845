/*
 * Configures the screen_jan table with widget type 0 and style 0; ScreenTable seeds it from the
 * classic layouts, keeping only style-0 screens.
 */
package app.workspace.table;

/**
 * LauncherTable(classicScreen)
 */
public class JanScreenTable extends ScreenTable {
    @Override
    public String getBaseName() {
        return "screen";
    }

    @Override
    public int getWidgetType() {
        return 0;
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
        return "screen_jan";
    }
}
