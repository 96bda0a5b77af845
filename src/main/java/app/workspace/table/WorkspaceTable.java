/*
 * Base for named tables that expose a paired DbTable through getTable and create no schema.
 */
package app.workspace.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class WorkspaceTable extends DbTable {
    public abstract DbTable getTable();

    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
    }
}
