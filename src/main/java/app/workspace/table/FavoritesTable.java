/*
 * Names the favorites table, paired with TableManager.getDefaultWorkspaceTable, and creates no
 * schema itself.
 */
package app.workspace.table;

public class FavoritesTable extends WorkspaceTable {

    @Override
    public DbTable getTable() {
        return TableManager.getDefaultWorkspaceTable();
    }

    @Override
    public String getTableName() {
        return "favorites";
    }
}
