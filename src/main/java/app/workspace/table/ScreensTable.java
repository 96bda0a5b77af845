/*
 * Names the screens table, paired with TableManager.getHotseatTable.
 */
package app.workspace.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ScreensTable extends WorkspaceTable {

    @Override
    public DbTable getTable() {
        return TableManager.getHotseatTable();
    }

    /**
     * Empty override, so calling onCreateTable on this class creates no screens schema.
     */
    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
    }

    @Override
    public String getTableName() {
        return "screens";
    }
}
