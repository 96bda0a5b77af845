/*
 * Names the favorites_drawer table, paired with TableManager.getJanWorkspaceTable, and creates no
 * schema itself.
 */
package app.workspace.table;

public class FavoritesDrawerTable extends WorkspaceTable {

    @Override
    public DbTable getTable() {
        return TableManager.getJanWorkspaceTable();
    }

    @Override
    public String getTableName() {
        return "favorites_drawer";
    }
}
