/*
 * Names the screens_drawer table, paired with TableManager.getJanDrawerTable, and creates no
 * schema itself.
 */
package app.workspace.table;

public class ScreensDrawerTable extends WorkspaceTable {

    @Override
    public DbTable getTable() {
        return TableManager.getJanDrawerTable();
    }

    @Override
    public String getTableName() {
        return "screens_drawer";
    }
}
