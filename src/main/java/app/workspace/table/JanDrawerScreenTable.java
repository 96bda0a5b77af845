/*
 * Configures the screen_jan_drawer table with widget type 0 and style 1, so the inherited config
 * loading reads its screens from the drawer layouts.
 */
package app.workspace.table;

public class JanDrawerScreenTable extends ScreenTable {
    @Override
    public String getBaseName() {
        return "drawerscreen";
    }

    @Override
    public int getWidgetType() {
        return 0;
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
        return "screen_jan_drawer";
    }
}
